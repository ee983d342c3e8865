/*
 * Checks the activities of com.selvoro.marketing: the Pread preroll, the twelve FirstAd tiles, the
 * Millennial handoff to the game and the Rating form. Tests that need the network start a local
 * HttpServer through Helpers.server, which points the http proxy properties at it, so the requests
 * the activities make land there and their URIs collect in requests. stopServer clears the proxy
 * and stops the server after each test, and shownPread waits a second so the preroll's request and
 * image can arrive.
 */
package com.selvoro.marketing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.selvoro.game.milkme.Helpers;
import com.selvoro.game.milkme.MilkMeActivity;
import com.selvoro.game.milkme.R;
import com.selvoro.game.milkme.StartActivity;
import com.sun.net.httpserver.HttpServer;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MarketingTest {
	private static final String AD_HOST = "http://title.android.adserver.example/android/ad/pread/";
	/**
	 * The server's handler thread adds to this list while the test thread reads it, hence a
	 * copy-on-write list.
	 */
	private final List<String> requests = new CopyOnWriteArrayList<String>();
	private HttpServer server;

	@After
	public void stopServer() {
		if (server != null) {
			Helpers.stop(server);
		}
	}

	private Pread shownPread() throws Exception {
		Pread pread = Robolectric.buildActivity(Pread.class).setup().get();
		Helpers.run(1000);
		return pread;
	}

	@Test
	public void prerollShowsServedImageYesOpensRedirectNoOnlyCloses() throws Exception {
		// Every request gets the 400x300 PNG, so the shown bitmap is 400 wide and Pread sets
		// RESULT_OK. Yes starts ACTION_VIEW on redirect.pl and finishes.
		server = Helpers.server(Helpers.png(), requests);
		Pread yes = shownPread();
		assertTrue(requests.get(0).startsWith(AD_HOST + "pread.pl?app_name=MilkMe%21&"));
		assertEquals(400, ((BitmapDrawable) ((ImageView) yes.findViewById(R.id.ImageViewPread)).getDrawable()).getBitmap().getWidth());
		assertEquals(Activity.RESULT_OK, shadowOf(yes).getResultCode());
		yes.findViewById(R.id.ViewPreadYes).performClick();
		Intent redirect = shadowOf(yes).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, redirect.getAction());
		assertTrue(redirect.getDataString().startsWith(AD_HOST + "redirect.pl?app_name=MilkMe%21&"));
		assertTrue(yes.isFinishing());

		// Back keeps RESULT_OK and finishes; No finishes without starting anything.
		Pread back = shownPread();
		back.onBackPressed();
		assertEquals(Activity.RESULT_OK, shadowOf(back).getResultCode());
		assertTrue(back.isFinishing());

		Pread no = shownPread();
		no.findViewById(R.id.ViewPreadNo).performClick();
		assertNull(shadowOf(no).getNextStartedActivity());
		assertTrue(no.isFinishing());
	}

	@Test
	public void prerollWithoutImageClosesCanceled() throws Exception {
		// No server is started here, so no image arrives and within the second Pread finishes with
		// RESULT_CANCELED.
		Pread pread = shownPread();
		assertTrue(pread.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(pread).getResultCode());
	}

	@Test
	public void promotionTilesOpenTheirMarketLinksAndCloseTileCloses() {
		FirstAd firstAd = Robolectric.buildActivity(FirstAd.class).setup().get();
		Set<String> links = new HashSet<String>();
		// Tiles are looked up by name, ViewFirstAdAd1 to ViewFirstAdAd12; each starts a NO_HISTORY
		// intent through the redirect URL, and the set proves all twelve links differ. Tile clicks
		// do not finish the screen; only the close view does.
		for (int i = 1; i <= 12; i++) {
			firstAd.findViewById(firstAd.getResources().getIdentifier("ViewFirstAdAd" + i, "id", firstAd.getPackageName())).performClick();
			Intent intent = shadowOf(firstAd).getNextStartedActivity();
			assertEquals(Intent.FLAG_ACTIVITY_NO_HISTORY, intent.getFlags());
			assertTrue(intent.getDataString().startsWith("http://redirect.android.adserver.example/android/data/redirect/redirect_url.pl?friendsgallery&url=market%3A%2F%2Fdetails%3Fid%3Dcom.selvoro."));
			links.add(intent.getDataString());
		}
		assertEquals(12, links.size());
		assertFalse(firstAd.isFinishing());
		firstAd.findViewById(R.id.ViewFirstAdClose).performClick();
		assertTrue(firstAd.isFinishing());
	}

	@Test
	public void startImageGoesThroughInterstitialToMilking() {
		StartActivity start = Helpers.startScreen();
		start.findViewById(R.id.ImageViewStart).performClick();
		// The test adds ZitzenID 1 itself to check that Millennial passes it on to MilkMeActivity
		// before finishing.
		Intent interstitial = shadowOf(start).getNextStartedActivity().putExtra("ZitzenID", 1);
		assertEquals(Millennial.class.getName(), interstitial.getComponent().getClassName());

		Millennial millennial = Robolectric.buildActivity(Millennial.class, interstitial).setup().get();
		Intent next = shadowOf(millennial).getNextStartedActivity();
		assertEquals(MilkMeActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1, next.getIntExtra("ZitzenID", 0));
		assertTrue(millennial.isFinishing());
	}

	/**
	 * Sets the stars and text and presses send; the request is sent from another thread, so
	 * callers wait before reading requests.
	 */
	private Rating rate(float stars, String text) throws Exception {
		Rating rating = Robolectric.buildActivity(Rating.class).setup().get();
		((RatingBar) rating.findViewById(R.id.RatingBarRating)).setRating(stars);
		((EditText) rating.findViewById(R.id.EditTextRating)).setText(text);
		rating.findViewById(R.id.ButtonRatingSend).performClick();
		return rating;
	}

	/**
	 * Expected request prefix: the text must be passed form-encoded, as in "Nice+cow", and the
	 * type is 1 for the first send and 2 for the follow-up comment.
	 */
	private String sent(int type, String text, int stars) {
		return "http://milkme.android.adserver.example/android/rating/talking.pl?type=" + type + "&text=" + text + "&rating=" + stars + "&app_name=MilkMe%21&";
	}

	@Test
	public void goodRatingIsSentAndAsksForTheMarket() throws Exception {
		// Five stars sends a type 1 request and asks about the store; yes starts the store page
		// and leaves the rating screen open.
		server = Helpers.server(new byte[0], requests);
		Rating rating = rate(5, "Nice cow");
		Helpers.run(500);
		assertTrue(requests.get(0).startsWith(sent(1, "Nice+cow", 5)));
		AlertDialog market = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(rating.getString(R.string.rating_text_market), shadowOf(market).getMessage());
		market.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Helpers.run(50);
		assertEquals("market://details?id=com.selvoro.game.milkme", shadowOf(rating).getNextStartedActivity().getDataString());
		assertFalse(rating.isFinishing());

		// Without a store app, yes leaves the rating screen open.
		shadowOf(rating.getApplication()).checkActivities(true);
		rating.findViewById(R.id.ButtonRatingSend).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Helpers.run(50);
		assertNull(shadowOf(rating).getNextStartedActivity());
		assertFalse(rating.isFinishing());

		// No finishes the rating screen without starting anything.
		rating.findViewById(R.id.ButtonRatingSend).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Helpers.run(50);
		assertNull(shadowOf(rating).getNextStartedActivity());
		assertTrue(rating.isFinishing());
	}

	@Test
	public void poorRatingSwitchesToCommentFormAndSecondSendCloses() throws Exception {
		server = Helpers.server(new byte[0], requests);
		// The comment is read before the form clears it, however its send thread is scheduled.
		for (int i = 0; i < 10; i++) {
			// Ten extra sends each add a request; all eleven must carry the typed text, however
			// their send threads run.
			rate(2, "Too few cows");
		}
		Rating rating = rate(2, "Too few cows");
		Helpers.run(500);
		for (String request : requests) {
			assertTrue(request, request.startsWith(sent(1, "Too+few+cows", 2)));
		}
		// After a poor rating the stars and comment label are hidden, the intro switches to
		// rating_text_intro2 and the text field is cleared for a comment.
		assertEquals(View.GONE, rating.findViewById(R.id.RatingBarRating).getVisibility());
		assertEquals(View.GONE, rating.findViewById(R.id.TextViewRatingComment).getVisibility());
		assertEquals(rating.getString(R.string.rating_text_intro2), ((TextView) rating.findViewById(R.id.TextViewRatingIntro)).getText().toString());
		EditText editText = (EditText) rating.findViewById(R.id.EditTextRating);
		assertEquals("", editText.getText().toString());
		assertFalse(rating.isFinishing());

		editText.setText("More cows");
		rating.findViewById(R.id.ButtonRatingSend).performClick();
		Helpers.run(500);
		// Index 11 is the twelfth request, after the eleven from the rate calls; it is type 2 and
		// keeps the 2 stars, and this second send closes the screen.
		assertTrue(requests.get(11).startsWith(sent(2, "More+cows", 2)));
		assertTrue(rating.isFinishing());

		Rating closed = Robolectric.buildActivity(Rating.class).setup().get();
		// The close button finishes the form without sending.
		closed.findViewById(R.id.ButtonRatingClose).performClick();
		assertTrue(closed.isFinishing());
	}
}
