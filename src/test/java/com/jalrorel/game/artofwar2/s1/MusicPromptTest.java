package com.jalrorel.game.artofwar2.s1;

import static org.junit.Assert.assertTrue;

import com.jalrorel.game.artofwar2.GameDriver;
import com.jalrorel.game.artofwar2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MusicPromptTest {
	@Test
	public void yesPlaysLogoSoundThenMusic() {
		GameDriver game = GameDriver.start(320, 480);
		assertTrue("music prompt", game.waitUntil(() -> GreatCanvas.g10086_state == GreatCanvas.g10086_logo1, 60000));
		game.tap(25, -25);
		assertTrue("prompt over", game.waitUntil(() -> !GreatCanvas.g10086_Lister, 60000));
		assertTrue("logo sound", game.heard(R.raw.logo));
		assertTrue("main menu", game.waitUntil(MainMenuTest::atMainMenu, 120000));
		assertTrue("game music", game.playing(R.raw.s0m));
	}
}
