/*
 * Starts the game, answers the music prompt and waits for the main menu, checking that
 * AppCtrl.index is then 1. atMainMenu and moveTo are shared by the other s1 tests.
 */
package com.jalrorel.game.artofwar2.s1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalrorel.game.artofwar2.AppCtrl;
import com.jalrorel.game.artofwar2.GameDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
	/** The game loop runs and shows menu 0, the main menu, with its art loaded. */
	static boolean atMainMenu() {
		Render r = Render.myRender;
		return r != null && r.canv.gameCycle && r.canv.game_state == GreatCanvas.STATE_MENU && r.menu_curr == 0
				&& r.menuimg != null;
	}

	/** Moves the menu cursor to pos with the D-pad. */
	static void moveTo(GameDriver game, int pos) {
		// At most 10 key presses, so a cursor that never reaches pos ends the loop instead of
		// hanging; the caller's next press then fails.
		for (int i = 0; i < 10 && Render.myRender.menu_pos != pos; i++) {
			int from = Render.myRender.menu_pos;
			game.key(from < pos ? 20 : 19);
			// Each key waits for menu_pos to change, so keys are not sent faster than the cursor
			// moves. A timeout here is not asserted.
			game.waitUntil(() -> Render.myRender.menu_pos != from, 1000);
		}
	}

	@Test
	public void startReachesMainMenu() {
		GameDriver game = GameDriver.start(320, 480);
		assertTrue("music prompt", game.waitUntil(() -> GreatCanvas.g10086_state == GreatCanvas.g10086_logo1, 60000));
		assertEquals(1, AppCtrl.index);
		game.tap(-25, -25);
		assertTrue("main menu", game.waitUntil(MainMenuTest::atMainMenu, 120000));
	}
}
