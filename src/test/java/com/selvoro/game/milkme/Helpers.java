package com.selvoro.game.milkme;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;

import org.robolectric.Robolectric;

/** Test helpers: real time for the game's timers and threads, the start screen, a picture, and a local server behind the HTTP proxy. */
public final class Helpers {
	/** Lets millis of real time pass while the main looper runs what the timers post. */
	public static void run(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The start screen, built as Android starts it, with its request for the pre-roll ad taken. */
	public static StartActivity startScreen() {
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		shadowOf(start).getNextStartedActivity();
		return start;
	}

	/** A 400x300 red PNG, as a photo or an ad image. */
	public static byte[] png() {
		Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** Serves body for every request, records each request's URI, and sends all HTTP traffic to it. */
	public static HttpServer server(final byte[] body, final List<String> requests) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			requests.add(exchange.getRequestURI().toString());
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		return server;
	}

	public static void stop(HttpServer server) {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop(0);
	}
}
