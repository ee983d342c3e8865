/*
 * Plays numbered drawable frame animations on one ImageView. The constructor scans the resources
 * into frame-id lists indexed by animation id. play copies one list, and a Timer posts a frame
 * step every 150 ms through a Handler, so the view is updated on the thread that built this
 * object. Only the idle animation loops; the others end by calling the OnFinishedListener, which
 * needs to be set before play.
 */
package com.selvoro.game.milkme;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**Generic frame animation
 * 
 * 
 */
public class FrameAnimation {
	public static final int		FRAMEANIMATION_RANDOM1	= 0;		/** Random Animation 1 **/
	public static final int		FRAMEANIMATION_RANDOM2	= 1;		/** Random Animation 2 **/
	public static final int		FRAMEANIMATION_WAIT		= 2;		/** Idle Animation **/
	public static final int		FRAMEANIMATION_WIN		= 3;		/** Win Animation **/
	public static final int		FRAMEANIMATION_RANDOM3	= 4;		/** Random Animation 3 **/
	public static final int		FRAMEANIMATION_RANDOM4	= 5;		/** Random Animation 4 **/

	private OnFinishedListener	onFinishedListener;
	/**
	 * These are the ids that random draws from, so the idle and win animations are never chosen.
	 */
	private final int[]			randomPool				= { FRAMEANIMATION_RANDOM1, FRAMEANIMATION_RANDOM2, FRAMEANIMATION_RANDOM3, FRAMEANIMATION_RANDOM4 };
	private final int			randomPoolLength		= randomPool.length;
	private Context				context;
	private Handler				handler;
	private Timer				timer;
	private BitmapFactory.Options						bitmapFactoryOptions;
	private ArrayList<ArrayList<Integer>>	imagePool				= new ArrayList<ArrayList<Integer>>();	/** Image Pool **/
	private HashMap<Integer, Boolean>	animationLoop			= new HashMap<Integer, Boolean>();		/** Animation state loop or not? */
	private ImageView	imageView;
	/**
	 * Set by invisible. While true, frames still advance and callbacks still fire, but no bitmap
	 * is decoded.
	 */
	private boolean		invisible				= false;
	public boolean		stretched				= false;

	FrameAnimation(ImageView imageView) {
		handler = new Handler();

		this.imageView = imageView;
		this.context = imageView.getContext();

		bitmapFactoryOptions = new BitmapFactory.Options();
		// Turns off density scaling so frames decode at their stored pixel size.
		bitmapFactoryOptions.inScaled = false;

		loadResource();
	}

	/**Load animation frames from drawable resources
	 * R.drawable.a<animation>_<frame>
	 */
	private void loadResource() {
		ArrayList<Integer> imagePoolChild;
		int prefixZeros; // number of digits of the frame number: 1, 01, 001

		// Animations are numbered from 0 with no gaps. The first id that has no frame 0 ends
		// loading, so an animation's index in imagePool equals its id.
		for (int animation = 0; animation < 999; animation++) {
			imagePoolChild = new ArrayList<Integer>();
			prefixZeros = 0;

			for (int frame = 0; frame < 999; frame++) {
				// The digit width is found once per animation from frame 0, trying widths 1 to 3.
				// For example, if a2_00 exists, width 2 is used and later frames are looked up as
				// a2_01, a2_02 and so on.
				if (prefixZeros == 0) {
					for (prefixZeros = 1; prefixZeros < 4; prefixZeros++) {
						if (context.getResources().getIdentifier("a" + animation + "_" + String.format("%0" + prefixZeros + "d", frame), "drawable", context.getPackageName()) > 0) {
							break; // Resource Found -> break
						}
					}
				}
				int resId = context.getResources().getIdentifier("a" + animation + "_" + String.format("%0" + prefixZeros + "d", frame), "drawable", context.getPackageName());
				if (resId > 0) {
					imagePoolChild.add(resId); // Add Resource
				} else {
					break; // no more resources
				}
			}
			if (imagePoolChild.size() == 0) {
				return; //no more Animation Frames...
			}
			// Only the idle animation repeats; every other animation plays once.
			if (animation == FRAMEANIMATION_WAIT) {
				animationLoop.put(animation, true); // Animation loops
			} else {
				animationLoop.put(animation, false);
			}
			imagePool.add(animation, imagePoolChild);
		}
	}

	/**Play Animation
	 * @param animationId
	 */
	public void play(final int animationId) {
		if (imagePool.get(animationId).size() == 0) { // Animation not found?
			return;
		}

		// The frame ids are copied so the runnable works on its own list.
		final ArrayList<Integer> imagePoolAnimation = new ArrayList<Integer>(imagePool.get(animationId).size());
		for (int frame : imagePool.get(animationId)) {
			imagePoolAnimation.add(frame);
		}

		// Cancelling the previous timer keeps two animations from drawing into the same view.
		if (timer != null) {
			timer.cancel();
		}

		final Runnable runnable = new Runnable() {
			final private int	sizeAnimation	= imagePoolAnimation.size();
			private int			framePosition	= 0;

			public void run() {
				// A value of -1 marks a finished one-shot animation. The timer keeps firing, but
				// nothing more is drawn until play or stop cancels it.
				if (framePosition > -1) {
					if (!invisible) {
						imageView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), imagePoolAnimation.get(framePosition), bitmapFactoryOptions));
					}

					framePosition++;
					if (framePosition >= sizeAnimation) {
						framePosition = 0;
						if (!animationLoop.get(animationId)) {
							framePosition = -1;
							// Animation ended...
							onFinishedListener.onFinish(animationId);
						}
					}
				}
			}
		};

		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// A TimerTask runs on a background thread, so each step is posted to the Handler
				// created in the constructor.
				handler.post(runnable);
			}
		}, 0, 150);
	}

	/**Return a random Animation
	 * @return random AnimationId
	 */
	int random() {
		// Picks one of the four pool entries with equal chance.
		return randomPool[new Random().nextInt(randomPoolLength)];
	}

	/**Stop current Animation
	 */
	void stop() {
		if (timer != null) {
			timer.cancel();
		}
	}

	/**Make cow hidden
	 * 
	 */

	void invisible() {
		imageView.setVisibility(View.INVISIBLE);
		invisible = true;
	}

	/** Animation Listener */
	public void setOnFinishedListener(OnFinishedListener onFinishedListener) {
		this.onFinishedListener = onFinishedListener;
	}

	/**
	 * 
	 * Fired an animation Event
	 *
	 */
	public interface OnFinishedListener {
		public void onFinish(int animationId);
	}
}
