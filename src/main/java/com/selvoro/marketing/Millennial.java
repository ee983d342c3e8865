/*
 * Shows a Millennial Media full-screen ad, then forwards to the activity whose class name arrives
 * in EXTRA_TEXT of the launching intent. onCreate points that intent at the named class, the first
 * onStart requests the ad, and a later onStart or a failed ad calls nextActivity.
 */
package com.selvoro.marketing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.millennialmedia.android.MMAdView;

import java.util.Hashtable;

public class Millennial extends Activity implements MMAdView.MMAdListener {

	private static MMAdView interAdView;
	private static final String MILLENNIAL_ID = "YOUR_MILLENNIAL_APID";
	/**
	 * Static, so it counts onStart calls across every instance in the process; the value 1
	 * requests an ad and any higher value forwards.
	 */
	private static int startInitialise = 0;
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(getResources().getIdentifier("millennial", "layout", getPackageName()));

		intent = getIntent();
		// Reusing the incoming intent carries its extras on to the target activity.
		intent.setClassName(this, getIntent().getStringExtra(Intent.EXTRA_TEXT));

		interAdView = new MMAdView(this, MILLENNIAL_ID, "MMFullScreenAdTransition", true, new Hashtable<String, String>());
		interAdView.setId(1897808290);
		interAdView.setListener(this);

	}

	@Override
	protected void onStart() {
		super.onStart();
		startInitialise++;
		switch (startInitialise) {
		case 1:
			interAdView.callForAd();
			break;
		default:
			nextActivity();
		}
	}

	private void nextActivity() {
		startActivity(intent);
		finish();
	}

	@Override
	public void MMAdClickedToNewBrowser(MMAdView adView) {
	}

	@Override
	public void MMAdClickedToOverlay(MMAdView adView) {
	}

	@Override
	public void MMAdFailed(MMAdView adView) {
		nextActivity();
	}

	@Override
	public void MMAdOverlayLaunched(MMAdView adView) {
	}

	@Override
	public void MMAdRequestIsCaching(MMAdView adView) {
	}

	@Override
	public void MMAdReturned(MMAdView adView) {
	}
}
