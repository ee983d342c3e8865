/*
 * Shows a grid of tappable views, one for each Play Store link in AD_FIRST_LINK, plus a close view
 * that ends the activity. onCreate finds each view by a generated resource name and gives them all
 * one shared listener. The listener maps the tapped view back to its array index and opens that
 * link wrapped in a redirect URL.
 */
package com.selvoro.marketing;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.selvoro.game.milkme.R;

import java.net.URLEncoder;

public class FirstAd extends Activity {

	private final String[] AD_FIRST_LINK = { 

			"market://details?id=com.selvoro.talking.baum.TalkingJohnDogandSoundboard",
			"market://details?id=com.selvoro.talking.baum.TalkingPenguandPengaPenguin",
			"market://details?id=com.selvoro.talking.baum.TalkingJamesSquirrel",
			"market://details?id=com.selvoro.talking.baum.TalkingSmilingSimon", 
			"market://details?id=com.selvoro.talking.baum.TalkingCatandBackgroundDog", 
				"market://details?id=com.selvoro.talking.baum.TalkingDonaldDonkey", 
				"market://details?id=com.selvoro.talking.baum.TalkingGeorgetheGiraffe", 
				"market://details?id=com.selvoro.talking.baum.TalkingJoeOstrich", 
				"market://details?id=com.selvoro.talking.account1.TalkingandAnsweringJennaBot", 
				"market://details?id=com.selvoro.talking.baum.TalkingLuisLion", 
				"market://details?id=com.selvoro.talking.baum.TalkingDiditheDodo", 
				"market://details?id=com.selvoro.talking.baum.TalkingOrk" 
	};
	/**
	 * Sizes the view array, so the layout must hold one view per link, named "ViewFirstAdAd" with
	 * a 1-based suffix.
	 */
	private final int ADS = AD_FIRST_LINK.length;
	private View viewClose;
	private View[] view = new View[ADS];
	private View.OnClickListener adClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The listener is shared, so it finds the tapped view's position by comparing IDs; the
			// view named "ViewFirstAdAd3" matches at i = 2 and opens the third link.
			int viewId = v.getId();
			for (int i = 0; i < ADS; i++) {
				if (view[i].getId() == viewId) {
					// The market URL is URL-encoded so its ':', '?' and '=' stay inside the value
					// of the url parameter.
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse("http://redirect.android.adserver.example/android/data/redirect/redirect_url.pl?friendsgallery&url=" + URLEncoder.encode(AD_FIRST_LINK[i])));
					// FLAG_ACTIVITY_NO_HISTORY keeps the opened activity off the back stack once
					// the user leaves it.
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
					startActivity(intent);
					break;
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.first_ad);

		viewClose = findViewById(R.id.ViewFirstAdClose);

		for (int i = 0; i < ADS; i++) {
			// The names are resolved at runtime with i + 1 because they are 1-based; a name
			// missing from the layout yields a null view and the next line throws.
			view[i] = findViewById(getResources().getIdentifier("ViewFirstAdAd" + (i + 1), "id", getPackageName()));
			view[i].setOnClickListener(adClickListener);
		}
		viewClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}
