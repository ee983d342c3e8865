package com.selvoro.marketing;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.selvoro.game.milkme.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Diese Klasse mixt eine Anzeige von Google Ad und selbst geschaltete Werbung aus unserer Werbemanagement Seite.
 */
public class Ad {

	private static final String ADMOB_ID = "YOUR_ADMOB_PUBLISHER_ID";
	private AdView adView;
	private StringBuilder paramUrl;
	private String appNameUrl;
	private Timer timer;
	private Handler handler = new Handler();
	private boolean runLoad;
	private static final int AD_INTERVAL = 30000;
	private WebView webView;
	private Activity activity;

	/**
	 * Dies ist der Konstruktor der Klasse und er erwartet eine Activity und einen LinearLayout darauf.
	 * 
	 * @param activity Activity, in der die Werbung angezeigt wird
	 * @param linearLayout LinearLayout für die Darstellung
	 */
	public Ad(Activity activity, LinearLayout linearLayout) {
		this.activity = activity;
		paramUrl = UserInfos.UserParams(activity.getApplicationContext());
		appNameUrl = activity.getApplicationContext().getString(R.string.app_name).toLowerCase().replaceAll("[^a-z0-9]", "");

		// WebView für eigene Werbung
		webView = new WebView(activity);
		webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		webView.setWebViewClient(new LinkWebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setBackgroundColor(0);
		webView.setVisibility(View.GONE);
		linearLayout.addView(webView);

		// AdView für Werbebanner
		adView = new AdView(activity, AdSize.BANNER, ADMOB_ID);
		linearLayout.addView(adView);
		adView.loadAd(new AdRequest());

	}

	/**
	 * Startet den regelmäßigen Wechsel der Anzeigen.
	 */
	public void start() {
		// Anzeigen zeigen
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						runLoad = true;
						webView.stopLoading();
						webView.setVisibility(View.GONE);

						// URL zusammenbauen
						String url = "http://" + appNameUrl + ".android.adserver.example/android/ad/talking/ad_top.pl" + "?" +
								paramUrl + "&" + System.currentTimeMillis();
						webView.loadUrl(url);
					}
				});
			}
		}, 0, AD_INTERVAL);
	}

	/**
	 * Stoppt die Ads.
	 */
	public void stop() {
		if (timer != null) {
			timer.cancel();
		}
		webView.stopLoading();
	}

	/**
	 * Löscht den WebViewCache, führt ein Stop aus und gibt WebView und AdView frei.
	 */
	public void destroy() {
		stop();
		webView.clearCache(true);
		webView.destroy();
		adView.destroy();
	}

	/**
	 * Klasse für den WebViewClient.
	 */
	private class LinkWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView webView, String url) {
			// Link abfangen und Intent standardmäßig öffnen
			if (!url.startsWith("http://" + appNameUrl + ".")) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				activity.startActivity(intent);
			} else {
				webView.loadUrl(url);
			}
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			if (runLoad) {
				// Wenn im HTML die Seite "noad.html" angezeigt werden soll:
				// Anzeigen des AdViews, Verstecken des WebViews
				if (url.contains("noad.html")) {
					webView.setVisibility(View.GONE);
					adView.setVisibility(View.VISIBLE);
				} else {
					webView.setVisibility(View.VISIBLE);
					adView.setVisibility(View.GONE);
				}
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// Bei einem Fehler wird das AdView angezeigt
			runLoad = false;
			webView.setVisibility(View.GONE);
			adView.setVisibility(View.VISIBLE);
		}

	}

}
