/*
 * Raises the music stream to an app volume while the game runs and puts the user's volume back
 * afterwards, so initialize and release belong together as a pair.
 */
package com.selvoro.game.milkme;

import android.content.Context;
import android.media.AudioManager;

public class Audio {
	private int					volumeUser, volumeApp;
	private static AudioManager	audioManager;

	Audio(Context context) {
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		volumeUser = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		// The app volume is 80 percent of the maximum. For example, a maximum of 15 gives
		// 15*80/100 = 12, and a louder user setting is kept instead.
		volumeApp = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 80 / 100;
		if (volumeUser > volumeApp) {
			volumeApp = volumeUser;
		}
	}

	private void setVolume(int volume) {
		if (volume != audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)) {
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_PLAY_SOUND);
		}
	}

	void initialize() {
		setVolume(volumeApp);
	}

	void release() {
		setVolume(volumeUser);
	}
}
