/*
 * Drives MilkMeActivity under Robolectric by sending touch events to its teat views, letting real
 * time pass with Helpers.run so the game's timers post their frames to the main looper, and then
 * reading which drawable each image view shows and which raw sound its SoundPool played. The game
 * field holds the activity that start built, and touch, shown and played all read it, so start
 * must run first in each test. shown turns a drawable back into its resource entry name, so the
 * assertions compare names such as "z_0_3_l" rather than ids.
 */
package com.selvoro.game.milkme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MilkMeTest {
	/**
	 * Set only by start and read by every helper below; it is null until start runs.
	 */
	private MilkMeActivity game;

	/**
	 * setup() takes the activity through create, start and resume and makes it visible before it
	 * is stored.
	 */
	private MilkMeActivity start(ActivityController<MilkMeActivity> controller) {
		game = controller.setup().get();
		return game;
	}

	/**
	 * The event is at x=10 with down and event time 0. The return value is whether the view
	 * consumed it, which is how the tests show that a view ignores touches.
	 */
	private boolean touch(int viewId, int action, int y) {
		return game.findViewById(viewId).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, y, 0));
	}

	/** Name of the resource an image view shows, as set by resource or decoded from one. */
	private String shown(int imageViewId) {
		ImageView imageView = (ImageView) game.findViewById(imageViewId);
		if (imageView.getDrawable() == null) {
			return null;
		}
		// A BitmapDrawable made from a decoded bitmap reports no resource of its own (0 or less),
		// so the bitmap's shadow is asked instead; any other drawable answers for itself.
		int resId = imageView.getDrawable() instanceof BitmapDrawable && shadowOf(imageView.getDrawable()).getCreatedFromResId() <= 0
				? shadowOf(((BitmapDrawable) imageView.getDrawable()).getBitmap()).getCreatedFromResId() : shadowOf(imageView.getDrawable()).getCreatedFromResId();
		// Only the entry name is returned, without package or type, e.g. "milk3" for
		// R.drawable.milk3.
		return game.getResources().getResourceEntryName(resId);
	}

	private boolean played(String sound) throws Exception {
		// These strings must match the private field names in MilkMeActivity and SoundFX; if
		// either is renamed, getDeclaredField throws NoSuchFieldException.
		Field soundFX = MilkMeActivity.class.getDeclaredField("soundFX"), soundPool = SoundFX.class.getDeclaredField("soundPool");
		soundFX.setAccessible(true);
		soundPool.setAccessible(true);
		// The sound is looked up as a raw resource by name, so "a0" checks the clip that belongs
		// to the a0_ animation frames.
		return shadowOf((SoundPool) soundPool.get(soundFX.get(game))).wasResourcePlayed(game.getResources().getIdentifier(sound, "raw", game.getPackageName()));
	}

	/**
	 * A whole stroke at full stretch: the move to y=36 is position 6, since each position is 6
	 * pixels. The 1200 ms wait is the time after which the first test finds the drop's sound
	 * played.
	 */
	private void stroke(int viewId) throws Exception {
		touch(viewId, MotionEvent.ACTION_DOWN, 0);
		touch(viewId, MotionEvent.ACTION_MOVE, 6 * 6);
		touch(viewId, MotionEvent.ACTION_UP, 6 * 6);
		Helpers.run(1200);
	}

	@Test
	public void strokesStretchTheTeatFillThePotAndAFullPotWins() throws Exception {
		// Starting from a known music volume of 2 lets the test check both the raise on start and
		// the restore on stop.
		AudioManager audioManager = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 2, 0);
		ActivityController<MilkMeActivity> controller = Robolectric.buildActivity(MilkMeActivity.class);
		start(controller);
		// Integer arithmetic: a maximum of 15, for example, gives 15 * 80 / 100 = 12.
		assertEquals(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 80 / 100, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
		// The banner WebView is the ad layout's first child; the second child is the fallback view
		// checked in the last test.
		WebView banner = (WebView) ((LinearLayout) game.findViewById(R.id.LinearLayoutMilkMeAd)).getChildAt(0);
		Helpers.run(300);
		String firstBanner = shadowOf(banner).getLastLoadedUrl();
		// The app name is URL-encoded in the query, with "!" as %21.
		assertTrue(firstBanner.startsWith("http://milkme.android.adserver.example/android/ad/talking/ad_top.pl?app_name=MilkMe%21&"));
		// Before any touch the cow shows an a2_ frame, the same series it returns to after a
		// stroke and after a full pot.
		assertTrue(shown(R.id.ImageViewAnimationCow).startsWith("a2_"));

		// the first stroke, frame by frame: a random animation with its sound, then the drop at full stretch
		assertTrue(touch(R.id.ViewZitzeLeft, MotionEvent.ACTION_DOWN, 0));
		Helpers.run(200);
		String random = shown(R.id.ImageViewAnimationCow);
		// A down event starts one of the a0, a1, a4 or a5 animations; the name is the failure
		// message, and its first two characters name the sound that must have played.
		assertTrue(random, random.matches("a[0145]_\\d+"));
		assertTrue(played(random.substring(0, 2)));
		// Each 6 pixels of movement moves the teat one position, and the frame name carries the
		// teat id 0, the position and the side "l".
		for (int position = 1; position <= 6; position++) {
			touch(R.id.ViewZitzeLeft, MotionEvent.ACTION_MOVE, position * 6);
			assertEquals("z_0_" + position + "_l", shown(R.id.ImageViewZitzeLeft));
		}
		Helpers.run(450);
		// After full stretch a drop animation runs; within 450 ms one of its frames m_0_2_l to
		// m_0_4_l is showing.
		assertTrue(shown(R.id.ImageViewAnimationMilk).matches("m_0_[2-4]_l"));
		Helpers.run(750);
		assertTrue(played("m0"));
		// With no up event the teat still returns to rest and the cow to its a2_ frames on its
		// own.
		Helpers.run(2500);
		assertEquals("z_0_0_l", shown(R.id.ImageViewZitzeLeft));
		assertTrue(shown(R.id.ImageViewAnimationCow).startsWith("a2_"));

		// one level per six drops, both teats
		for (int drop = 2; drop <= 29; drop++) {
			stroke(drop % 2 == 0 ? R.id.ViewZitzeRight : R.id.ViewZitzeLeft);
			assertEquals("milk" + drop / 6, shown(R.id.ImageViewMilkPot));
		}
		assertFalse(played("a3"));
		// The 30th drop fills the pot: milk5 shows, the a3 animation and sound start, and both
		// teat images are cleared.
		stroke(R.id.ViewZitzeRight);
		assertEquals("milk5", shown(R.id.ImageViewMilkPot));
		assertTrue(played("a3"));
		assertTrue(shown(R.id.ImageViewAnimationCow).startsWith("a3_"));
		assertNull(shown(R.id.ImageViewZitzeLeft));
		assertNull(shown(R.id.ImageViewZitzeRight));
		// Within 7 seconds the pot empties to milk0, the cow returns to a2_ and the banner loads a
		// URL other than the first.
		Helpers.run(7000);
		assertEquals("milk0", shown(R.id.ImageViewMilkPot));
		assertTrue(shown(R.id.ImageViewAnimationCow).startsWith("a2_"));
		assertNotEquals(firstBanner, shadowOf(banner).getLastLoadedUrl());

		// Pausing and stopping puts back the volume of 2 set before the game started.
		controller.pause().stop();
		assertEquals(2, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void withTeatTwoTheRightTeatDoesNothing() {
		// Teat set 2 leaves the right teat inert: it consumes no touches and keeps its rest frame,
		// while the left teat still moves to position 1 at y=6.
		start(Robolectric.buildActivity(MilkMeActivity.class, new Intent().putExtra(ZitzenActivity.EXTRA_ZITZEN_ID, 2)));
		assertFalse(touch(R.id.ViewZitzeRight, MotionEvent.ACTION_DOWN, 0));
		assertFalse(touch(R.id.ViewZitzeRight, MotionEvent.ACTION_MOVE, 6 * 6));
		assertEquals("z_2_0_r", shown(R.id.ImageViewZitzeRight));
		assertTrue(touch(R.id.ViewZitzeLeft, MotionEvent.ACTION_DOWN, 0));
		assertTrue(touch(R.id.ViewZitzeLeft, MotionEvent.ACTION_MOVE, 6));
		assertEquals("z_2_1_l", shown(R.id.ImageViewZitzeLeft));
	}

	@Test
	public void bannerFallsBackToAdViewOnNoAdPageOrError() throws Exception {
		// The 100 ms let the posts from setup run before the WebViewClient callbacks are called
		// directly.
		start(Robolectric.buildActivity(MilkMeActivity.class));
		Helpers.run(100);
		LinearLayout adLayout = (LinearLayout) game.findViewById(R.id.LinearLayoutMilkMeAd);
		WebView webView = (WebView) adLayout.getChildAt(0);
		View adView = adLayout.getChildAt(1);
		WebViewClient client = shadowOf(webView).getWebViewClient();

		// Finishing the ad_top.pl page shows the WebView and hides the fallback view; finishing
		// noad.html swaps them.
		client.onPageFinished(webView, "http://milkme.android.adserver.example/android/ad/talking/ad_top.pl");
		assertEquals(View.VISIBLE, webView.getVisibility());
		assertEquals(View.GONE, adView.getVisibility());
		client.onPageFinished(webView, "http://milkme.android.adserver.example/android/ad/talking/noad.html");
		assertEquals(View.GONE, webView.getVisibility());
		assertEquals(View.VISIBLE, adView.getVisibility());

		client.onPageFinished(webView, "http://milkme.android.adserver.example/android/ad/talking/ad_top.pl");
		// A load error also swaps to the fallback view; -2 is the error code, "x" the failing URL.
		client.onReceivedError(webView, -2, "no host", "x");
		assertEquals(View.GONE, webView.getVisibility());
		assertEquals(View.VISIBLE, adView.getVisibility());
		// after an error only the next load may show the page again
		client.onPageFinished(webView, "http://milkme.android.adserver.example/android/ad/talking/ad_top.pl");
		assertEquals(View.GONE, webView.getVisibility());
	}
}
