package com.jalrorel.game.artofwar2.s2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import com.jalrorel.game.artofwar2.GameDriver;
import com.jalrorel.game.artofwar2.QuietBitmap;
import com.jalrorel.game.artofwar2.Stores;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Mission 0 paused with the activity, the detail level set and the game saved (refused behind the
 * protection first); after a restart both are back and Continue resumes the mission.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = QuietBitmap.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveTest {
	private static final String KEPT = "aow2.s2.SaveTest";

	@Test
	public void a_pauseAndSave() throws Exception {
		Play p = new Play(480, 800);
		p.startMission0();
		GameDriver game = p.game;
		Render r = p.r;
		game.controller.pause().stop();
		assertTrue("pause menu", game.waitUntil(() -> r.canv.game_state == GreatCanvas.STATE_MENU && r.menu_curr == 1, 5000));
		game.waitMs(500);
		int frames = game.frames();
		game.waitMs(1000);
		assertEquals("no frames while paused", frames, game.frames());
		game.controller.start().resume();
		assertTrue("drawn again", game.waitUntil(() -> game.frames() > frames, 5000));

		MainMenuTest.moveTo(game, 4);
		assertTrue("settings", game.press(23, () -> r.menu_curr == 11));
		byte detail = r.canv.PRODUCTIVITY;
		MainMenuTest.moveTo(game, 1);
		assertTrue("detail", game.press(23, () -> r.canv.PRODUCTIVITY != detail));
		assertTrue("back", game.press(4, () -> r.menu_curr == 1));

		MainMenuTest.moveTo(game, 2);
		assertTrue("save?", game.press(23, () -> r.menu_curr == 21));
		assertTrue("save refused", game.press(23, () -> r.menu_curr == 1) && !Stores.has("aow211"));
		Porting.setProperty(new String(Render.activateURLRes), "-1");
		MainMenuTest.moveTo(game, 2);
		assertTrue("save?", game.press(23, () -> r.menu_curr == 21));
		assertTrue("saved", game.press(23, () -> r.menu_curr == 1) && Stores.has("aow211"));
		System.setProperty(KEPT + ".detail", "" + r.canv.PRODUCTIVITY);
		System.setProperty(KEPT + ".tick", "" + r.canv.global_tick);
		Stores.keep(KEPT);
		game.controller.pause();
	}

	@Test
	@Config(instrumentedPackages = "com.jalrorel.game.artofwar2.restart") // a new sandbox: a new process
	public void b_restartAndContinue() throws Exception {
		assumeTrue("a_pauseAndSave ran", Stores.bringBack(KEPT));
		GameDriver game = GameDriver.start(480, 800);
		assertTrue("music prompt", game.waitUntil(() -> GreatCanvas.g10086_state == GreatCanvas.g10086_logo1, 60000));
		game.tap(-25, -25);
		assertTrue("main menu", game.waitUntil(MainMenuTest::atMainMenu, 120000));
		Render r = Render.myRender;
		assertEquals("detail kept", System.getProperty(KEPT + ".detail"), "" + r.canv.PRODUCTIVITY);
		assertTrue("campaign", game.press(23, () -> r.menu_curr == 4));
		assertTrue("continue", game.press(23, () -> r.canv.game_state == GreatCanvas.STATE_GAME));
		assertEquals("saved tick", Integer.parseInt(System.getProperty(KEPT + ".tick")), r.canv.global_tick, 20);
	}
}
