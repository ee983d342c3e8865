/*
 * Checks MilkPot, Zitze and FileManager directly, each against one ImageView made on the
 * Robolectric application, by reading back the resource id of the drawable each one sets.
 * stretched counts the stretch callbacks a Zitze reports.
 */
package com.selvoro.game.milkme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.ImageView;

import java.io.File;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the milking and the saved pictures rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final ImageView imageView = new ImageView(context);
	/**
	 * Incremented by the listener set in the Zitze test; it starts at 0 because JUnit makes a new
	 * instance for each test.
	 */
	private int stretched;

	private int shown() {
		return shadowOf(imageView.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void potRisesOneLevelPerSixDropsIsFullAtThirtyAndStartsOver() {
		MilkPot milkPot = new MilkPot(imageView);
		int[] levels = { R.drawable.milk0, R.drawable.milk1, R.drawable.milk2, R.drawable.milk3, R.drawable.milk4, R.drawable.milk5 };
		// After drop n the pot shows levels[n / 6]: drop 5 shows milk0, drop 6 milk1, drop 30
		// milk5, and only drop 30 counts as full.
		for (int drop = 1; drop <= 30; drop++) {
			milkPot.increaseCounter();
			assertEquals(levels[drop / 6], shown());
			assertEquals(drop == 30, milkPot.isMilkPotFull());
		}
		// The 31st drop starts over at milk0 and the pot is no longer full.
		milkPot.increaseCounter();
		assertEquals(R.drawable.milk0, shown());
		assertFalse(milkPot.isMilkPotFull());
		// Twelve more drops raise the level; reset returns it to milk0 whatever the count.
		for (int drop = 0; drop < 12; drop++) {
			milkPot.increaseCounter();
		}
		milkPot.reset();
		assertEquals(R.drawable.milk0, shown());
	}

	@Test
	public void teatClampsAtFullStretchAndReportsOnlyWhenReachingItForward() throws Exception {
		Zitze zitze = new Zitze(imageView, Zitze.RIGHT, 1);
		zitze.setOnStretchListener(site -> stretched++);
		assertEquals(R.drawable.z_1_0_r, shown());
		// Position 9 is clamped to 6, the full stretch, and reaching it reports once.
		zitze.setPosition(9);
		assertEquals(R.drawable.z_1_6_r, shown());
		assertEquals(1, stretched);
		// Setting 6 again while at 6 reports nothing, nor does moving back to 3; moving forward to
		// 6 from there reports the second time.
		zitze.setPosition(6);
		zitze.setPosition(3);
		assertEquals(R.drawable.z_1_3_r, shown());
		assertEquals(1, stretched);
		zitze.setPosition(6);
		assertEquals(2, stretched);
		// backward runs back to position 0 within 800 ms and reports no stretch.
		zitze.backward();
		Helpers.run(800);
		assertEquals(R.drawable.z_1_0_r, shown());
		assertEquals(2, stretched);

		// A second stroke's backward while the first still runs leaves no timer behind.
		Set<Thread> threads = Thread.getAllStackTraces().keySet();
		zitze.setPosition(5);
		zitze.backward();
		Helpers.run(100);
		zitze.backward();
		Helpers.run(800);
		assertEquals(R.drawable.z_1_0_r, shown());
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			assertFalse(thread.getName(), thread.getName().startsWith("Timer") && !threads.contains(thread));
		}
	}

	@Test
	public void nextPictureNameFollowsTheHighestNumberOfItsPrefix() throws Exception {
		// Names take a four-digit number, starting at 0001 in an empty folder.
		assertEquals("UserImage0001", FileManager.getNextFilename(context, "UserImage").getName());
		for (String name : new String[] { "UserImage0001", "UserImage0003", "Other0009" }) {
			assertTrue(new File(context.getFilesDir(), name).createNewFile());
		}
		// The highest UserImage number is 3, so the next is 0004: gaps such as 0002 are not filled
		// and Other0009 is ignored.
		assertEquals(new File(context.getFilesDir(), "UserImage0004"), FileManager.getNextFilename(context, "UserImage"));
		assertEquals(2, FileManager.getFiles(context, "UserImage").length);
		File first = new File(context.getFilesDir(), "UserImage0001");
		// deleteFile returns true when it removes the file and false once the file is gone.
		assertTrue(FileManager.deleteFile(context, first));
		assertFalse(first.exists());
		assertFalse(FileManager.deleteFile(context, first));
	}
}
