package com.jalrorel.game.artofwar2.s1;

import static org.junit.Assert.assertTrue;

import com.jalrorel.game.artofwar2.QuietBitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** Mission 0 won: the result with points, then mission 1 stops at the trial gate. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = QuietBitmap.class)
public class CampaignTest {
	@Test
	public void winLeadsToLockedMission1() {
		Play p = new Play(320, 480);
		p.startMission0();
		// Won through the game's own cheat: the result with points, then mission 1 asks to be unlocked.
		p.cheat(9);
		p.await("result", () -> p.c.game_state == 0 && (p.r.menu_curr == 18 || p.r.menu_curr == 25), 10000);
		p.pageDialog();
		p.await("victory", () -> p.r.menu_curr == 25, 3000);
		p.press("statistics", p::lsk, () -> p.r.menu_curr == 12);
		assertTrue("points", p.c.clan_stat[0][GreatCanvas.STAT_POINTS] > 0);
		p.press("mission 1 briefing", p::lsk, () -> p.r.menu_curr == 9 && p.r.level_curr == 1);
		p.press("mission 1 preview", p::lsk, () -> p.r.menu_curr == 16);
		p.lsk();
		p.await("unlock dialog", () -> ShadowAlertDialog.getLatestDialog() != null && ShadowAlertDialog.getLatestDialog().isShowing(), 5000);
		p.game.dialog(true);
		p.await("main menu", () -> p.r.menu_curr == 0, 5000);
	}
}
