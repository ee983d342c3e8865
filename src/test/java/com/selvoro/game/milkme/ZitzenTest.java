/*
 * Follows the player's pictures through StartActivity's Gallery and ZitzenActivity: the first
 * gallery item opens ZitzenActivity, a chosen teat and a picked image fill a WebView preview, and
 * saving writes UserImage0001 and starts MilkMeActivity with it. Saved pictures then appear in the
 * gallery, where a click opens them through Millennial and a long press offers deletion. Each
 * startScreen call replaces start and gallery, so later lookups reach the newest screen. pick
 * answers the ACTION_PICK request with a PNG written into the cache folder.
 */
package com.selvoro.game.milkme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.Gallery;
import android.widget.ImageView;

import com.selvoro.marketing.Millennial;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The player's own pictures: made with a chosen teat, listed on the start screen, milked and deleted. */
@RunWith(RobolectricTestRunner.class)
public class ZitzenTest {
	private StartActivity start;
	private Gallery gallery;

	/**
	 * A new StartActivity is built on each call; the gallery only lists pictures that exist when
	 * the screen is built.
	 */
	private void startScreen() {
		start = Helpers.startScreen();
		gallery = (Gallery) start.findViewById(R.id.GalleryStart);
	}

	/**
	 * Writes the 400x300 red PNG from Helpers under the given name and returns the file.
	 */
	private File picture(File folder, String name) throws Exception {
		File file = new File(folder, name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(Helpers.png());
		}
		return file;
	}

	/**
	 * Takes the pending request for a result, answers it with RESULT_OK and the file's Uri, then
	 * waits 100 ms so the work the result posts can run. The returned intent lets callers compare
	 * its Uri with the preview's src.
	 */
	private Intent pick(ZitzenActivity zitzen, String name) throws Exception {
		Intent picker = shadowOf(zitzen).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, picker.getAction());
		Intent picked = new Intent().setData(Uri.fromFile(picture(zitzen.getCacheDir(), name)));
		shadowOf(zitzen).receiveResult(picker, Activity.RESULT_OK, picked);
		Helpers.run(100);
		return picked;
	}

	@Test
	public void pictureWithChosenTeatIsPreviewedRotatedSavedAndMilked() throws Exception {
		startScreen();
		// Position 0 is the entry that starts ZitzenActivity; its intent is then used to build
		// that activity.
		gallery.performItemClick(gallery, 0, 0);
		ZitzenActivity zitzen = Robolectric.buildActivity(ZitzenActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
		// The preview stays hidden until an image has been picked.
		assertEquals(View.GONE, zitzen.findViewById(R.id.FrameLayoutZitzenPreview).getVisibility());

		// This choice shows the zitzen1 preview, is saved as teat id 1 and gives the z_1_ frames
		// in the game below.
		zitzen.findViewById(R.id.LinearLayoutZitzenZitze2).performClick();
		Intent photo = pick(zitzen, "photo.png");
		assertEquals(View.VISIBLE, zitzen.findViewById(R.id.FrameLayoutZitzenPreview).getVisibility());
		assertEquals(View.GONE, zitzen.findViewById(R.id.LinearLayoutZitzenZitzen).getVisibility());
		ImageView teat = (ImageView) zitzen.findViewById(R.id.ImageViewZitzenPreview);
		assertEquals(R.drawable.zitzen1, shadowOf(teat.getDrawable()).getCreatedFromResId());
		WebView webView = (WebView) zitzen.findViewById(R.id.WebViewZitzenPreview);
		// The preview HTML rotates the picked image by CSS; each rotate click adds 90 degrees.
		assertTrue(shadowOf(webView).getLastLoadData().data.contains("rotate(0deg)"));
		assertTrue(shadowOf(webView).getLastLoadData().data.contains("src='" + photo.getDataString() + "'"));
		zitzen.findViewById(R.id.ImageButtonZitzenRotate).performClick();
		assertTrue(shadowOf(webView).getLastLoadData().data.contains("rotate(90deg)"));

		zitzen.findViewById(R.id.ButtonZitzenChangeImage).performClick();
		Intent other = pick(zitzen, "other.png");
		// Picking another image resets the rotation to 0 degrees.
		assertTrue(shadowOf(webView).getLastLoadData().data.contains("rotate(0deg)"));
		assertTrue(shadowOf(webView).getLastLoadData().data.contains("src='" + other.getDataString() + "'"));

		// A picked image that can't be opened keeps the preview as it was.
		zitzen.findViewById(R.id.ButtonZitzenChangeImage).performClick();
		Intent picker = shadowOf(zitzen).getNextStartedActivityForResult().intent;
		// missing.png is never written, so decoding it fails.
		shadowOf(zitzen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(zitzen.getCacheDir(), "missing.png"))));
		Helpers.run(100);
		assertTrue(shadowOf(webView).getLastLoadData().data.contains("src='" + other.getDataString() + "'"));

		zitzen.findViewById(R.id.ButtonZitzenSave).performClick();
		File saved = new File(zitzen.getFilesDir(), "UserImage0001");
		// Saving scales the 400-pixel-wide picture to 320 pixels and stores teat id 1 under the
		// file's name in AppPreferences.
		assertEquals(320, BitmapFactory.decodeFile(saved.getPath()).getWidth());
		assertEquals(1, new AppPreferences(zitzen).read("UserImage0001"));
		Intent milk = shadowOf(zitzen).getNextStartedActivity();
		// The game is started with the saved file's absolute path, and the picture screen
		// finishes.
		assertEquals(saved.getAbsolutePath(), milk.getStringExtra(ZitzenActivity.EXTRA_ZITZEN_IMAGE));
		assertTrue(zitzen.isFinishing());

		// With a user picture the game draws it as background, hides the cow and shows the teat
		// set chosen when saving.
		MilkMeActivity game = Robolectric.buildActivity(MilkMeActivity.class, milk).setup().get();
		assertEquals(320, ((BitmapDrawable) ((ImageView) game.findViewById(R.id.ImageViewMilkMeBackground)).getDrawable()).getBitmap().getWidth());
		assertEquals(View.INVISIBLE, game.findViewById(R.id.ImageViewAnimationCow).getVisibility());
		assertEquals(R.drawable.z_1_0_l, shadowOf(((ImageView) game.findViewById(R.id.ImageViewZitzeLeft)).getDrawable()).getCreatedFromResId());
	}

	/**
	 * A saved picture opens through Millennial, which carries MilkMeActivity's class name in
	 * EXTRA_TEXT as the activity to start next.
	 */
	private Intent open(int position) {
		gallery.performItemClick(gallery, position, position);
		Intent intent = shadowOf(start).getNextStartedActivity();
		assertEquals(Millennial.class.getName(), intent.getComponent().getClassName());
		assertEquals(MilkMeActivity.class.getName(), intent.getStringExtra(Intent.EXTRA_TEXT));
		return intent;
	}

	/**
	 * The long-click listener is called directly; getLatestAlertDialog returns null when no dialog
	 * was shown.
	 */
	private AlertDialog longPress(int position) {
		gallery.getOnItemLongClickListener().onItemLongClick(gallery, gallery, position, position);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void savedPicturesAreListedNewestFirstOpenedWithTheirTeatAndDeletedOnYes() throws Exception {
		startScreen();
		// Files and preference entries, with teat ids 1 and 2, are made before the second
		// startScreen so the new gallery lists them.
		File older = picture(start.getFilesDir(), "UserImage0001"), newer = picture(start.getFilesDir(), "UserImage0002");
		AppPreferences preferences = new AppPreferences(start);
		preferences.save(older.getName(), 1);
		preferences.save(newer.getName(), 2);
		startScreen();
		// Three items: the entry at position 0 plus both pictures, with the higher number,
		// UserImage0002, first at position 1.
		assertEquals(3, gallery.getCount());
		Intent intent = open(1);
		assertEquals(newer.getAbsolutePath(), intent.getStringExtra(ZitzenActivity.EXTRA_ZITZEN_IMAGE));
		assertEquals(2, intent.getIntExtra(ZitzenActivity.EXTRA_ZITZEN_ID, 0));

		// The entry at position 0 offers no deletion.
		assertNull(longPress(0));
		// The negative button keeps both the file and its teat id; the positive one below deletes
		// the file, sets its preference to 0, shrinks the gallery to 2 and moves the older picture
		// to position 1.
		longPress(1).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Helpers.run(50);
		assertTrue(newer.exists());
		assertEquals(2, preferences.read(newer.getName()));
		longPress(1).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Helpers.run(50);
		assertFalse(newer.exists());
		assertEquals(0, preferences.read(newer.getName()));
		assertEquals(2, gallery.getCount());
		assertEquals(older.getAbsolutePath(), open(1).getStringExtra(ZitzenActivity.EXTRA_ZITZEN_IMAGE));
	}
}
