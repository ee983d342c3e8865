package com.millennialmedia.android;

import android.app.Activity;
import android.view.View;

import java.util.Hashtable;

/**
 * Stand-in for the Millennial Media SDK's ad view: there is no ad service here, so callForAd
 * answers its listener that no ad came.
 */
public class MMAdView extends View {
	private MMAdListener listener;

	public MMAdView(Activity activity, String apid, String adType, boolean testMode, Hashtable<String, String> metaValues) {
		super(activity);
	}

	public void setListener(MMAdListener listener) {
		this.listener = listener;
	}

	public void callForAd() {
		listener.MMAdFailed(this);
	}

	/** Ad events */
	public interface MMAdListener {
		void MMAdReturned(MMAdView adView);

		void MMAdFailed(MMAdView adView);

		void MMAdClickedToNewBrowser(MMAdView adView);

		void MMAdClickedToOverlay(MMAdView adView);

		void MMAdOverlayLaunched(MMAdView adView);

		void MMAdRequestIsCaching(MMAdView adView);
	}
}
