/*
 * Keeps one shared MediaPlayer for the logo sound. creatSound must run before startSound, which
 * plays it once if it is not already playing, and StopSound releases and clears the player, so
 * creatSound is needed again before any reuse.
 */
package com.jalrorel.game.artofwar2.chinaMobile;

import android.media.MediaPlayer;

import com.jalrorel.game.artofwar2.Application;
import com.jalrorel.game.artofwar2.R;

public final class SoundManager {
	public static MediaPlayer logoPlayer;

	public static void creatSound() {
		logoPlayer = MediaPlayer.create(Application.app, R.raw.logo);
	}

	public static void startSound() {
		if (!logoPlayer.isPlaying()) {
			/** 不循环播放 */
			logoPlayer.setLooping(false);
			/** 开始播放 */
			logoPlayer.start();
		}
	}

	public static void StopSound() {
		logoPlayer.stop();
		logoPlayer.release();
		logoPlayer = null;
	}
}
