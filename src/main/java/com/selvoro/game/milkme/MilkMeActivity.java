/*
 * Runs the milking game screen. Touches on two areas drive Zitze objects. When a Zitze reports a
 * stretch, that side's MilkAnimation plays; its midpoint adds to the MilkPot with a sound, and its
 * end either releases the teat or, with a full pot, starts the win animation. runCow chooses the
 * cow animations, and their finish callback picks the next one. touchLocked blocks input from a
 * stretch until the milk jump or the win sequence ends.
 */
package com.selvoro.game.milkme;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selvoro.marketing.Ad;

/**Kühe Melken 
 *
 */
public class MilkMeActivity extends Activity implements View.OnTouchListener, Zitze.OnStretchListener, FrameAnimation.OnFinishedListener, MilkAnimation.OnAnimationListener {
	private MilkPot				milkPot;
	private Zitze[]				zitzen			= new Zitze[2];
	private View[]				view			= new View[2];
	private MilkAnimation[]		milkAnimation	= new MilkAnimation[2];
	private Ad					ad;
	private FrameAnimation		frameAnimation;
	private Audio				audio;
	private SoundFX				soundFX;
	private BitmapFactory.Options		bitmapFactoryOptions;
	private ImageView			imageViewBackground;

	private int					zitzenID, startY, zitzeWay;
	/**
	 * userImage is true when the intent supplies an image path. In that case the cow animation is
	 * hidden and its random sounds are skipped.
	 */
	private boolean				touchLocked, stretching, userImage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.milk_me);
		imageViewBackground = (ImageView) findViewById(R.id.ImageViewMilkMeBackground);
		view[0] = findViewById(R.id.ViewZitzeLeft);
		view[1] = findViewById(R.id.ViewZitzeRight);

		// Controllers initialisieren
		bitmapFactoryOptions = new BitmapFactory.Options();
		bitmapFactoryOptions.inScaled = false;

		// Without the path extra the bundled background is shown; with it, the image file at that
		// path is decoded.
		String userImagePath = getIntent().getStringExtra(ZitzenActivity.EXTRA_ZITZEN_IMAGE);
		if (userImagePath == null) {
			imageViewBackground.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.background, bitmapFactoryOptions));
			userImage = false;
		} else {
			imageViewBackground.setImageBitmap(BitmapFactory.decodeFile(userImagePath, bitmapFactoryOptions));
			userImage = true;
		}

		audio = new Audio(this);
		soundFX = new SoundFX(this);
		frameAnimation = new FrameAnimation((ImageView) findViewById(R.id.ImageViewAnimationCow));
		frameAnimation.setOnFinishedListener(this);
		// Both MilkAnimation objects draw into the same ImageView, one for each side.
		milkAnimation[0] = new MilkAnimation((ImageView) findViewById(R.id.ImageViewAnimationMilk), MilkAnimation.ANIMATION_LEFT);
		milkAnimation[0].setOnAnimationListener(this);
		milkAnimation[1] = new MilkAnimation((ImageView) findViewById(R.id.ImageViewAnimationMilk), MilkAnimation.ANIMATION_RIGHT);
		milkAnimation[1].setOnAnimationListener(this);
		milkPot = new MilkPot((ImageView) findViewById(R.id.ImageViewMilkPot));

		// Zitzen vorbereiten
		zitzenID = getIntent().getIntExtra(ZitzenActivity.EXTRA_ZITZEN_ID, 0);
		zitzen[0] = new Zitze((ImageView) findViewById(R.id.ImageViewZitzeLeft), Zitze.LEFT, zitzenID);
		zitzen[0].setOnStretchListener(this);
		zitzen[1] = new Zitze((ImageView) findViewById(R.id.ImageViewZitzeRight), Zitze.RIGHT, zitzenID);
		zitzen[1].setOnStretchListener(this);

		// Listener an Zitze binden
		for (View v : view) {
			v.setOnTouchListener(this);
		}

		// get the way of drag and drop (Ziehen und Loslassen)
		Display display = getWindowManager().getDefaultDisplay();
		// A drag step is a seventieth of the screen height. For example, a 1280 px display gives
		// touchWay 128 and zitzeWay 128/7 = 18 px.
		int touchWay = display.getHeight() / 10;
		zitzeWay = touchWay / 7;

		ad = new Ad(this, (LinearLayout) findViewById(R.id.LinearLayoutMilkMeAd));
	}

	@Override
	protected void onStart() {
		super.onStart();
		ad.start();
		audio.initialize();
		stretching = false;
		touchLocked = false;
		// State is reset on every start, so returning to the screen begins with an empty pot and
		// released teats.
		milkPot.reset();
		if (userImage) {
			frameAnimation.invisible();
		} else {
			frameAnimation.play(FrameAnimation.FRAMEANIMATION_WAIT);
		}
		for (Zitze zitze : zitzen) {
			zitze.reset();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Alle Sounds stoppen
		soundFX.stopAll(99);
		// Zitzen-Animationen stoppen
		for (Zitze zitze : zitzen) {
			zitze.stop();
		}
		for (MilkAnimation mAnimation : milkAnimation) {
			mAnimation.stop();
		}
		frameAnimation.stop();
		audio.release();
		ad.stop();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		soundFX.destroy();
		ad.destroy();
	}

	/**Run some animation on cows
	 * @param animation
	 */
	private void runCow(int animation) {
		soundFX.stopAll(SoundFX.SOUND_MILK);
		// depending on the animation, sound and displays set...
		switch (animation) {
			case FrameAnimation.FRAMEANIMATION_RANDOM1:
				if (!userImage) {
					soundFX.play(SoundFX.SOUND_RANDOM1);
				}
				break;
			case FrameAnimation.FRAMEANIMATION_RANDOM2:
				if (!userImage) {
					soundFX.play(SoundFX.SOUND_RANDOM2);
				}
				break;
			case FrameAnimation.FRAMEANIMATION_RANDOM3:
				if (!userImage) {
					soundFX.play(SoundFX.SOUND_RANDOM3);
				}
				break;
			case FrameAnimation.FRAMEANIMATION_RANDOM4:
				if (!userImage) {
					soundFX.play(SoundFX.SOUND_RANDOM4);
				}
				break;
			case FrameAnimation.FRAMEANIMATION_WAIT: // the cow waits
				break;
			case FrameAnimation.FRAMEANIMATION_WIN: // the cow wins
				// With a user image the teats stay visible and a separate win sound plays; with
				// the cow shown, both teats are hidden.
				if (userImage) {
					soundFX.play(SoundFX.SOUND_WIN_USER);
				} else {
					zitzen[0].invisible();
					zitzen[1].invisible();
					soundFX.play(SoundFX.SOUND_WIN);
				}
				break;
		}

		// Starting a new animation cancels the current cow animation, so the cancelled one never
		// reports a finish.
		frameAnimation.play(animation); // run Animation
	}

	// Listener Methods
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean consumed = false;
		int site = (v.getId() == R.id.ViewZitzeLeft) ? Zitze.LEFT : Zitze.RIGHT;

		// when freak and zitze right pressed do nothing
		if (zitzenID == 2 && site == Zitze.RIGHT) {
		} // touch lock set? (current animation)
		else if (touchLocked) {
		} else {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					runCow(frameAnimation.random()); // run a random animation
					stretching = true;
					startY = (int) event.getRawY(); // Record start position
					// Returning true for DOWN and MOVE keeps the rest of the gesture's events
					// coming to this view.
					consumed = true;
					break;
				case MotionEvent.ACTION_MOVE:
					if (stretching) {
						int way = (int) event.getRawY() - startY;
						// Only downward drags move the teat, in whole steps. For example, 54 px
						// with zitzeWay 18 gives position 3.
						if (way > 0) {
							zitzen[site].setPosition(way / zitzeWay); // Set position of Zitze
						}
					}
					consumed = true;
					break;
				case MotionEvent.ACTION_UP:
					// Stop stretching and backward if necessary
					if (stretching) {
						stretching = false;
						zitzen[site].backward();
					}
					break;
				default:
					break;
			}
		}
		return consumed;
	}

	@Override
	public void onStreched(int site) {
		// Called through the Zitze stretch listener. touchLocked stays set until onFullPlayed or
		// onFinish clears it.
		milkAnimation[site].play(zitzenID);	// Play animation for the teat ID 
		touchLocked = true; // block touch until the end of the current animation
	}

	@Override
	public void onHalfPlayed(int site) {
		milkPot.increaseCounter(); // fill the milk pot
		soundFX.play(SoundFX.SOUND_MILK); // play milk sound
	}

	@Override
	public void onFullPlayed(int site) {
		stretching = false;
		// With the cow shown, touch stays locked until the win animation reaches onFinish; with a
		// user image the teat is released and touch unlocked at once.
		if (milkPot.isMilkPotFull()) {
			if (userImage) {
				zitzen[site].backward(); // Animation backward
				touchLocked = false;
			}
			runCow(FrameAnimation.FRAMEANIMATION_WIN);
		} else {
			zitzen[site].backward(); // Animation backward
			touchLocked = false;
		}
	}

	@Override
	public void onFinish(int animation) {
		// Only the win animation resets the pot and unlocks touch here.
		if (animation == FrameAnimation.FRAMEANIMATION_WIN) {
			milkPot.reset(); // Cow winning..., reset milk pot
			touchLocked = false;
		}
		// While a drag is still held, a finished one-shot animation is followed by another random
		// one; otherwise the looping idle animation plays.
		if (stretching) {
			runCow(frameAnimation.random());
		} else {
			runCow(FrameAnimation.FRAMEANIMATION_WAIT);
		}
	}
}
