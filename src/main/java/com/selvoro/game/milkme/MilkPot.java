package com.selvoro.game.milkme;

import android.widget.ImageView;

/**Handling of Milk Pot
 * 
 *
 */
public class MilkPot {
	private final int	milkPotFull	= 30;

	private final int[]	imagePool	= { R.drawable.milk0, R.drawable.milk1, R.drawable.milk2, R.drawable.milk3, R.drawable.milk4, R.drawable.milk5 };
	/**
	 * milkPotDivider is 30 / 6 + 1 = 6, so counter 6 shows milk1 and 30 shows milk5, the full
	 * image.
	 */
	private final int	imagePoolLength	= imagePool.length, milkPotDivider = milkPotFull / imagePoolLength + 1;
	private ImageView	imageView;
	private int			counter, position;
	private boolean		isMilkPotFull;

	MilkPot(ImageView imageView) {
		this.imageView = imageView;
		reset();
	}

	/** Increase milk counter, starting over when the pot was full */
	void increaseCounter() {
		// The counter starts over on the first drop after the pot is full, so the next value is 1.
		if (counter >= milkPotFull) {
			reset();
		}
		counter++;

		int positionNew = counter / milkPotDivider;
		if (positionNew != position) {
			setPosition(positionNew);
		}
	}

	/**Set Position
	 * @param position
	 */
	private void setPosition(int position) {
		this.position = position;
		imageView.setImageResource(imagePool[this.position]); // Set Image Resource
		if ((this.position + 1) == imagePoolLength) {
			isMilkPotFull = true;
		}
	}

	/**Pot full or not?
	 * @return TRUE when is full, else FALSE
	 */
	boolean isMilkPotFull() {
		return isMilkPotFull;
	}

	void reset() {
		isMilkPotFull = false;
		counter = 0;
		setPosition(0);
	}
}
