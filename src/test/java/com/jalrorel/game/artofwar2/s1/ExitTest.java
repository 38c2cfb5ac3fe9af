package com.jalrorel.game.artofwar2.s1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jalrorel.game.artofwar2.AppCtrl;
import com.jalrorel.game.artofwar2.ExitTrap;
import com.jalrorel.game.artofwar2.GameDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Main menu Exit, then the bottom-right box of the exit prompt: the app quits. */
@RunWith(RobolectricTestRunner.class)
public class ExitTest {
	@Test
	public void exitPromptQuits() {
		GameDriver game = GameDriver.start(320, 480);
		assertTrue("music prompt", game.waitUntil(() -> GreatCanvas.g10086_state == GreatCanvas.g10086_logo1, 60000));
		game.tap(-25, -25);
		assertTrue("main menu", game.waitUntil(MainMenuTest::atMainMenu, 120000));
		MainMenuTest.moveTo(game, 5);
		assertTrue("exit prompt", game.press(23, () -> GreatCanvas.g10086_exitstate));
		game.tap(-25, -25);
		assertTrue("activity finishes", game.waitUntil(() -> game.activity.isFinishing(), 10000));
		assertNull("midlet destroyed", AppCtrl.midlet);
		// The system then destroys the activity, and AppCtrl ends the process.
		assertEquals("process ends", Integer.valueOf(0), ExitTrap.exitStatus(() -> game.controller.pause().stop().destroy()));
	}
}
