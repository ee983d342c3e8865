/*
 * Launches the game through the package manager's launch intent and checks what the start screen
 * does: its two ad WebViews and their load URLs, the preroll Pread request and the FirstAd screen
 * that follows a canceled result, how the ad WebViewClient handles links and errors, and the
 * Rating screen that back opens only once. Helpers.startScreen takes the preroll request, so in
 * the later tests the next started activity is the one the test itself triggered.
 */
package com.selvoro.game.milkme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selvoro.marketing.FirstAd;
import com.selvoro.marketing.Pread;
import com.selvoro.marketing.Rating;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Starts the game the way Android does: the manifest's MAIN/LAUNCHER activity. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	/**
	 * Host and path prefix of both ad pages; the regular expressions below append to it unescaped.
	 */
	private static final String AD_HOST = "http://milkme.android.ads.example/android/";

	@Test
	@SuppressWarnings("unchecked")
	public void launcherShowsStartScreenAndAsksForPreroll() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// The activity class is loaded by name from the intent's component, so the test follows
		// whatever the manifest names; the cast is unchecked, hence the suppression.
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

		assertTrue(activity instanceof StartActivity);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ImageViewStart).getVisibility());
		// Escaped dots match the file name literally, and ".*" lets the query parameters between
		// app_name and disp_ver vary.
		assertTrue(shadowOf((WebView) activity.findViewById(R.id.WebViewAdMain1)).getLastLoadedUrl().matches(AD_HOST + "ad_inside\\.pl\\?app_name=MilkMe%21&.*&disp_ver=2&ad_show=all"));
		assertTrue(shadowOf((WebView) activity.findViewById(R.id.WebViewAdMain2)).getLastLoadedUrl().matches(AD_HOST + "marketing/milkme/default\\.pl\\?app_name=MilkMe%21&.*&disp_ver=2"));

		// Pread is started for a result with request code 1; a RESULT_CANCELED answer makes the
		// start screen start FirstAd next.
		ShadowActivity.IntentForResult preroll = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Pread.class.getName(), preroll.intent.getComponent().getClassName());
		assertEquals(1, preroll.requestCode);
		shadowOf(activity).receiveResult(preroll.intent, Activity.RESULT_CANCELED, null);
		assertEquals(FirstAd.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void adLinksOfOwnHostStayInViewOthersOpenOutsideAndErrorsShowNotice() {
		StartActivity start = Helpers.startScreen();
		WebView first = (WebView) start.findViewById(R.id.WebViewAdMain1);
		WebView second = (WebView) start.findViewById(R.id.WebViewAdMain2);
		WebViewClient client = shadowOf(first).getWebViewClient();

		// Both URLs are handled by the app, so the method returns true: the http URL on the ad
		// host loads in the same WebView and starts nothing, while the https URL of the same host
		// counts as outside and goes out as ACTION_VIEW.
		assertTrue(client.shouldOverrideUrlLoading(first, "http://milkme.android.ads.example/more.pl"));
		assertEquals("http://milkme.android.ads.example/more.pl", shadowOf(first).getLastLoadedUrl());
		assertNull(shadowOf(start).getNextStartedActivity());
		assertTrue(client.shouldOverrideUrlLoading(first, "https://milkme.android.ads.example/more.pl"));
		Intent outside = shadowOf(start).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, outside.getAction());
		assertEquals("https://milkme.android.ads.example/more.pl", outside.getDataString());

		// The two WebViews fail differently: the first is hidden, the second stays visible and
		// loads HTML containing the no_conn text.
		client.onReceivedError(first, -2, "no host", "x");
		assertEquals(View.GONE, first.getVisibility());
		client.onReceivedError(second, -2, "no host", "x");
		assertEquals(View.VISIBLE, second.getVisibility());
		assertTrue(shadowOf(second).getLastLoadData().data.contains(start.getString(R.string.no_conn)));
	}

	@Test
	public void backOpensRatingOnlyTheFirstTime() {
		// The first back starts Rating with FLAG_ACTIVITY_NO_HISTORY as its only flag and
		// finishes; a second StartActivity sees that this happened and starts nothing, so the
		// record outlives the activity.
		StartActivity first = Helpers.startScreen();
		first.onBackPressed();
		Intent rating = shadowOf(first).getNextStartedActivity();
		assertEquals(Rating.class.getName(), rating.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_NO_HISTORY, rating.getFlags());
		assertTrue(first.isFinishing());

		StartActivity second = Helpers.startScreen();
		second.onBackPressed();
		assertNull(shadowOf(second).getNextStartedActivity());
		assertTrue(second.isFinishing());
	}
}
