/*
 * Answers the music prompt with the tap at (-25, -25) and waits for the main menu. It then checks
 * that neither the logo sound nor the game music was heard.
 */
package com.jalrorel.game.artofwar2.s2;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalrorel.game.artofwar2.GameDriver;
import com.jalrorel.game.artofwar2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MusicPromptTest {
	@Test
	public void noPlaysNoSound() {
		GameDriver game = GameDriver.start(480, 800);
		assertTrue("music prompt", game.waitUntil(() -> GreatCanvas.g10086_state == GreatCanvas.g10086_logo1, 60000));
		game.tap(-25, -25);
		assertTrue("main menu", game.waitUntil(MainMenuTest::atMainMenu, 120000));
		assertFalse("logo sound", game.heard(R.raw.logo));
		assertFalse("game music", game.heard(R.raw.s0m));
	}
}
