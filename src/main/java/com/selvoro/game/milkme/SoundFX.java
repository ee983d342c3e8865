/*
 * Loads a fixed list of raw sound resources into one SoundPool and plays or stops them by index,
 * keeping the last stream started for each sound so stop and stopAll can halt it.
 */
package com.selvoro.game.milkme;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

public class SoundFX {
	public static final int SOUND_RANDOM1 = 0;
	public static final int SOUND_RANDOM2 = 1;
	public static final int SOUND_WIN = 2;
	public static final int SOUND_RANDOM3 = 3;
	public static final int SOUND_RANDOM4 = 4;
	public static final int SOUND_MILK = 5;
	public static final int SOUND_WIN_USER = 6;
	
	/**
	 * Order matters: each SOUND_ constant is an index into this array and into soundId and
	 * streamId.
	 */
	private final int[] sounds = { R.raw.a0, R.raw.a1, R.raw.a3, R.raw.a4, R.raw.a5, R.raw.m0, R.raw.win_user };
	private final int soundsLength = sounds.length;
	private int[] soundId = new int[soundsLength];
	private int[] streamId = new int[soundsLength];
	private SoundPool soundPool;
	
	SoundFX(Context context) {
		// One stream slot per sound lets every sound play at the same time.
		soundPool = new SoundPool(soundsLength, AudioManager.STREAM_MUSIC, 100);
		
		for (int i=0; i<soundsLength; i++) {
			soundId[i] = soundPool.load(context, sounds[i], 1);
		}
	}
	
	protected void play(int item) {
		// Overwrites the saved stream, so stop only halts this sound's most recent play.
		streamId[item] = soundPool.play(soundId[item], 1, 1, 1, 0, 1f); 
	}
	protected void stop(int item) {
		soundPool.stop(streamId[item]);
	}
	/**
	 * An index outside 0 to 6, such as -1, stops every sound.
	 */
	protected void stopAll(int exceptItem) {
		for (int i=0; i<soundsLength; i++) {
			if (i != exceptItem) {
				soundPool.stop(streamId[i]);
			}
		}
	}
	protected void destroy() {
		soundPool.release();
	}
}
