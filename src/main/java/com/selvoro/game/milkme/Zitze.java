/*
 * Animates one zitze image through seven frames chosen by side (LEFT or RIGHT), zitze index (0–2)
 * and frame (0–6). setPosition clamps the frame to 6, swaps the drawable only when the frame
 * changes, and tells the listener when frame 6 is reached by a forward move. backward steps the
 * frame down to 0 from a timer, posting through the handler. stop, reset and invisible cancel any
 * running timer first. setOnStretchListener must be called before a forward move reaches frame 6,
 * because setPosition calls the listener directly.
 */
package com.selvoro.game.milkme;

import android.os.Handler;
import android.widget.ImageView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * ZitzenGame<br>
 * 
 * Animation
 */
public class Zitze {

	private OnStretchListener onStretchListener;

	private final int limitStretch = 6;
	/**
	 * Indexed [site][zitze][frame], giving 2 × 3 × 7 drawables.
	 */
	private final int[][][] imagePoolZitzen = {
			{
			{ R.drawable.z_0_0_l, R.drawable.z_0_1_l, R.drawable.z_0_2_l, R.drawable.z_0_3_l, R.drawable.z_0_4_l, R.drawable.z_0_5_l, R.drawable.z_0_6_l },
			{ R.drawable.z_1_0_l, R.drawable.z_1_1_l, R.drawable.z_1_2_l, R.drawable.z_1_3_l, R.drawable.z_1_4_l, R.drawable.z_1_5_l, R.drawable.z_1_6_l },
			{ R.drawable.z_2_0_l, R.drawable.z_2_1_l, R.drawable.z_2_2_l, R.drawable.z_2_3_l, R.drawable.z_2_4_l, R.drawable.z_2_5_l, R.drawable.z_2_6_l } },

			{
			{ R.drawable.z_0_0_r, R.drawable.z_0_1_r, R.drawable.z_0_2_r, R.drawable.z_0_3_r, R.drawable.z_0_4_r, R.drawable.z_0_5_r, R.drawable.z_0_6_r },
			{ R.drawable.z_1_0_r, R.drawable.z_1_1_r, R.drawable.z_1_2_r, R.drawable.z_1_3_r, R.drawable.z_1_4_r, R.drawable.z_1_5_r, R.drawable.z_1_6_r },
			{ R.drawable.z_2_0_r, R.drawable.z_2_1_r, R.drawable.z_2_2_r, R.drawable.z_2_3_r, R.drawable.z_2_4_r, R.drawable.z_2_5_r, R.drawable.z_2_6_r } } };

	public static final int LEFT = 0;
	public static final int RIGHT = 1;
	public static final int TOTAL = 7;

	private ImageView imageView;
	private int site, zitze;

	/**
	 * Starts at -1 so that the first reset, setPosition(0), counts as a change and actually sets
	 * the drawable.
	 */
	private int position = -1;
	private Timer timer;
	private boolean timerStopp;

	private final Handler handler = new Handler();

	Zitze(ImageView imageView, int site, int zitze) {
		this.imageView = imageView;
		this.site = site;
		this.zitze = zitze;

		reset();
	}

	public void setPosition(int p) {

		if (p > limitStretch) {
			p = limitStretch;
		}

		if (position != p) {
			// Compared before position is overwritten. For example, 5 → 6 fires the listener, 6 →
			// 6 does nothing, and 9 is clamped to 6 first.
			boolean goForward = p > position;
			position = p;
			imageView.setImageResource(imagePoolZitzen[site][zitze][position]);

			if (goForward && p == limitStretch) {
				this.onStretchListener.onStreched(site);
			}

		}

	}

	public void backward() {

		stop();
		// Cleared after stop so the new timer's posted steps are not blocked by the flag stop just
		// set.
		timerStopp = false;
		timer = new Timer();
		// Steps back one frame every 80 ms on the handler's thread, e.g. from 6 to 0 in about 480
		// ms. stop() cancels the timer at once.
		timer.schedule(new TimerTask() {

			@Override
			public void run() {

				handler.post(new Runnable() {

					@Override
					public void run() {

						// The flag is checked on the handler's thread because stop may run while a
						// step is still queued; such a step cancels the timer instead of moving
						// the frame.
						if (timerStopp == false && position > 0) {
							setPosition(position - 1);
						} else {
							timer.cancel();
						}
					}
				});
			}
		}, 0, 80);
	}

	public void reset() {
		stop();
		setPosition(0);
	}

	public void stop() {
		timerStopp = true;
		if (timer != null) {
			timer.cancel();
		}
	}

	public void invisible() {
		stop();
		// Resource id 0 clears the drawable; the frame counter keeps its value.
		imageView.setImageResource(0);
	}

	public void setOnStretchListener(OnStretchListener onStretchListener) {
		this.onStretchListener = onStretchListener;
	}

	public interface OnStretchListener {
		void onStreched(int site);
	}

}
