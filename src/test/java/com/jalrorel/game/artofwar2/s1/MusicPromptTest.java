/*
 * Answers yes at the music prompt and checks that the logo sound, the game music and the sound
 * setting follow. The music must still play after a few seconds at the main menu. The main
 * looper's message queue must not pile up meanwhile.
 */
package com.jalrorel.game.artofwar2.s1;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.jalrorel.game.artofwar2.GameDriver;
import com.jalrorel.game.artofwar2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedMessageQueue;

@RunWith(RobolectricTestRunner.class)
public class MusicPromptTest {
	@Test
	public void yesPlaysLogoSoundThenMusic() {
		GameDriver game = GameDriver.start(320, 480);
		assertTrue("music prompt", game.waitUntil(() -> GreatCanvas.g10086_state == GreatCanvas.g10086_logo1, 60000));
		// (25, -25) is the yes box, unlike the (-25, -25) tap the other tests use.
		game.tap(25, -25);
		assertTrue("prompt over", game.waitUntil(() -> !GreatCanvas.g10086_Lister, 60000));
		assertTrue("logo sound", game.heard(R.raw.logo));
		assertTrue("main menu", game.waitUntil(MainMenuTest::atMainMenu, 120000));
		assertTrue("game music", game.playing(R.raw.s0m));
		assertTrue("sound on in the settings", SoundManager.SoundIsOn);
		// Some seconds at the main menu with the looping music: the main looper's queue stays short.
		ShadowPausedMessageQueue queue = Shadow.extract(Looper.getMainLooper().getQueue());
		// waitUntil returns false only if the queue never passed 1000 messages during the 5
		// seconds.
		assertFalse("main looper flooded", game.waitUntil(() -> queue.internalGetSize() > 1000, 5000));
		assertTrue("music still on", game.playing(R.raw.s0m));
	}
}
