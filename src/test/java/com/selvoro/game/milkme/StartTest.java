package com.selvoro.game.milkme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.selvoro.marketing.Pread;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Starts the game the way Android does: the manifest's MAIN/LAUNCHER activity. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	@SuppressWarnings("unchecked")
	public void launcherShowsStartScreenAndAsksForPreroll() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

		assertTrue(activity instanceof StartActivity);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ImageViewStart).getVisibility());
		ShadowActivity.IntentForResult preroll = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Pread.class.getName(), preroll.intent.getComponent().getClassName());
		assertEquals(1, preroll.requestCode);
	}
}
