/*
 * Plays a seven-frame milk jump for one side on an ImageView. play combines the side fixed at
 * construction with an animation id that picks one of three frame rows. A Timer then posts a step
 * every 150 ms through a Handler. The OnAnimationListener, which needs to be set before play, is
 * told when the middle frame shows and again after the last one. stop cancels the timer and shows
 * a fixed resting frame.
 */
package com.selvoro.game.milkme;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**Animation to transport a drop of milk
 * 
 */
public class MilkAnimation {
	public static final int		ANIMATION_LEFT	= 0;	/** Milk jump to left */
	public static final int		ANIMATION_RIGHT	= 1;	/** Milk jump to right */

	/**
	 * Indexed as [site][animationId][frame]: site 0 uses the _l drawables and site 1 the _r
	 * drawables, each with three animations of seven frames.
	 */
	private final int[][][]		imagePool		= {
											{	{ R.drawable.m_0_0_l, R.drawable.m_0_1_l, R.drawable.m_0_2_l, R.drawable.m_0_3_l, R.drawable.m_0_4_l, R.drawable.m_0_5_l, R.drawable.m_0_6_l },
												{ R.drawable.m_1_0_l, R.drawable.m_1_1_l, R.drawable.m_1_2_l, R.drawable.m_1_3_l, R.drawable.m_1_4_l, R.drawable.m_1_5_l, R.drawable.m_1_6_l },
												{ R.drawable.m_2_0_l, R.drawable.m_2_1_l, R.drawable.m_2_2_l, R.drawable.m_2_3_l, R.drawable.m_2_4_l, R.drawable.m_2_5_l, R.drawable.m_2_6_l } },
											{	{ R.drawable.m_0_0_r, R.drawable.m_0_1_r, R.drawable.m_0_2_r, R.drawable.m_0_3_r, R.drawable.m_0_4_r, R.drawable.m_0_5_r, R.drawable.m_0_6_r },
												{ R.drawable.m_1_0_r, R.drawable.m_1_1_r, R.drawable.m_1_2_r, R.drawable.m_1_3_r, R.drawable.m_1_4_r, R.drawable.m_1_5_r, R.drawable.m_1_6_r },
												{ R.drawable.m_2_0_r, R.drawable.m_2_1_r, R.drawable.m_2_2_r, R.drawable.m_2_3_r, R.drawable.m_2_4_r, R.drawable.m_2_5_r, R.drawable.m_2_6_r } } };

	private OnAnimationListener onAnimationListener;
	private Handler				handler			= new Handler();

	private Context				context;
	private BitmapFactory.Options		bitmapFactoryOptions;
	private Timer				timer;
	private ImageView			imageView;
	/**
	 * The imagePool row chosen at construction. The callbacks pass it back so the listener knows
	 * which side fired.
	 */
	private int					site;

	MilkAnimation(ImageView imageView, int site) {
		this.imageView = imageView;
		this.site = site;
		this.context = imageView.getContext();

		bitmapFactoryOptions = new BitmapFactory.Options();
		bitmapFactoryOptions.inScaled = false;
	}

	/**Animate Milk jump
	 * @param animationId
	 */
	public void play(final int animationId) {
		if (imagePool[site][animationId].length == 0) { // Animation not found?
			return;
		}

		// Animation Frames bundle...
		final ArrayList<Integer> imagePoolAnimation = new ArrayList<Integer>(imagePool[site][animationId].length);
		for (int frame : imagePool[site][animationId]) {
			imagePoolAnimation.add(frame);
		}

		// Cancels any running timer before a new one starts, and also briefly shows the resting
		// frame.
		stop();

		final Runnable runnable = new Runnable() {
			// With seven frames, halfAnimation is 7/2 = 3, so onHalfPlayed fires while the fourth
			// frame is on screen.
			final private int	sizeAnimation	= imagePoolAnimation.size(), halfAnimation = sizeAnimation / 2;
			private int			framePosition	= 0;

			// Jump one Frame
			public void run() {
				if (framePosition > -1) {
					imageView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), imagePoolAnimation.get(framePosition), bitmapFactoryOptions));

					if (framePosition == halfAnimation) {
						// Fire Event in the middle of Animation
						onAnimationListener.onHalfPlayed(site);
					}

					framePosition++;
					if (framePosition >= sizeAnimation) {
						// Setting -1 stops ticks that are already queued from drawing. stop then
						// cancels the timer and resets the image before the listener is told.
						framePosition = -1;
						// the animation ends
						stop();
						onAnimationListener.onFullPlayed(site);
					}
				}
			}

		};

		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Posting to the Handler moves the view update off the timer thread.
				handler.post(runnable);
			}
		}, 0, 150);
	}

	/** Stop current Animation */
	void stop() {
		if (timer != null) {
			timer.cancel();
		}
		// The resting image is the first frame of the third right-side animation, whichever side
		// this object drives.
		imageView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), imagePool[1][2][0], bitmapFactoryOptions));

	}

	/** Animation Listener */
	public void setOnAnimationListener(OnAnimationListener onAnimationListener) {
		this.onAnimationListener = onAnimationListener;
	}

	/**
	 * 
	 * Fired Animation events
	 *
	 */
	public interface OnAnimationListener {
		public void onHalfPlayed(int site);

		public void onFullPlayed(int site);
	}
}
