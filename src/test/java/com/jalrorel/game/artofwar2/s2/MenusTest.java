/*
 * Starts from the main menu with mission 0 marked as won. It toggles music in the settings and
 * leaves by Back, then pages the longest help text to its end and back by keys and drags, and
 * opens about. Last it starts single play, whose list must hold just the one won mission.
 */
package com.jalrorel.game.artofwar2.s2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalrorel.game.artofwar2.GameDriver;
import com.jalrorel.game.artofwar2.QuietBitmap;
import com.jalrorel.game.artofwar2.R;
import com.jalrorel.game.artofwar2.Stores;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Sound in the settings, Back, help paging, about, and single play of a mission won before. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = QuietBitmap.class)
public class MenusTest {
	@Test
	public void menusFromMainMenu() throws Exception {
		GameDriver game = GameDriver.start(480, 800);
		assertTrue("music prompt", game.waitUntil(() -> GreatCanvas.g10086_state == GreatCanvas.g10086_logo1, 60000));
		// Marked before the tap that leads on to the main menu.
		Stores.wonMissions(0);
		game.tap(-25, -25);
		assertTrue("main menu", game.waitUntil(MainMenuTest::atMainMenu, 120000));
		Render r = Render.myRender;

		MainMenuTest.moveTo(game, 2);
		assertTrue("settings", game.press(23, () -> r.menu_curr == 11));
		// The same key turns music on, then off, and each state is checked through the sound that
		// is playing.
		assertTrue("music on", game.press(23, () -> game.playing(R.raw.s0m)));
		assertTrue("music off", game.press(23, () -> !game.playing(R.raw.s0m)));
		assertTrue("back", game.press(4, () -> r.menu_curr == 0));

		MainMenuTest.moveTo(game, 3);
		assertTrue("help", game.press(23, () -> r.menu_curr == 14));
		MainMenuTest.moveTo(game, 4);
		// Help and about both draw into this one text object, so t is reused for the about check
		// too.
		DrawText t = r.text_new_;
		assertTrue("help text", game.press(23, () -> r.menu_curr == 13 && t.rawtext_lines_count > 0));
		// The longest help text: longer than this screen only where the font is wide (native graphics).
		int last = Math.max(0, t.rawtext_lines_count - t.rawtext_lines_on_screen);
		for (int i = 0; i <= last; i++) {
			game.key(20);
		}
		game.drag(240, 700, 240, 300);
		game.waitMs(500);
		assertTrue("end", t.rawtext_first_line == last && t.txt_end);
		for (int i = 0; i <= last; i++) {
			game.key(19);
		}
		game.drag(240, 300, 240, 700);
		game.waitMs(500);
		assertTrue("start", t.rawtext_first_line == 0 && t.txt_start);
		// Back goes from the help text to the help list (14), and again to the main menu (0).
		assertTrue("back", game.press(4, () -> r.menu_curr == 14));
		assertTrue("back", game.press(4, () -> r.menu_curr == 0));

		MainMenuTest.moveTo(game, 4);
		assertTrue("about", game.press(23, () -> r.menu_curr == 3 && t.rawtext_lines_count > 0));
		assertTrue("back", game.press(4, () -> r.menu_curr == 0));

		MainMenuTest.moveTo(game, 1);
		assertTrue("single play", game.press(23, () -> r.menu_curr == Render.MENU_HC_CUSTOM_MENU));
		assertTrue("missions won", game.press(23, () -> r.iHCCustomMenuType == Render.MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_PLAY));
		// Only the one won mission is listed, under text 87.
		assertArrayEquals(new String[] {DrawText.textsAll[0][87]}, Render.mnuHCCustomMenu);
		// Up to eight presses of key 23 pass the screens before the mission runs.
		for (int i = 0; i < 8 && r.canv.game_state != GreatCanvas.STATE_GAME; i++) {
			game.press(23, () -> r.canv.game_state == GreatCanvas.STATE_GAME);
		}
		// level_curr counts from 0, so 0 is the first mission.
		assertEquals("mission 1", 0, r.level_curr);
		assertEquals("single play", 1, r.game_type_curr);
	}
}
