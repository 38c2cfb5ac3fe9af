package com.jalrorel.game.artofwar2.s2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalrorel.game.artofwar2.QuietBitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Campaign mission 0 started and played by touch. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = QuietBitmap.class)
public class MissionTest {
	@Test
	public void playMission0() {
		Play p = new Play(480, 800);
		p.startMission0();
		byte[] un = p.un;
		assertEquals(0, p.r.level_curr);
		assertTrue("own units", p.units() > 0);
		int tick = p.c.global_tick;
		p.await("game ticks", () -> p.c.global_tick > tick + 5, 3000);

		// The headquarters builds a laboratory (the fourth item of its list).
		int hq = p.building(0, 0), hx = un[hq + Play.BU_X], hy = un[hq + Play.BU_Y];
		int[] at = p.freeArea(hx, hy - 3, 2);
		p.show(hx, (hy + at[1]) / 2);
		p.tapMap(hx, hy);
		p.openPanel(136);
		for (int i = 0; i < 3; i++) {
			p.tapCell(6);
		}
		p.lsk();
		p.await("placing", () -> p.r.cur_bu >= 0, 3000);
		assertEquals("laboratory", 4, p.r.cur_bu);
		int bank = p.c.clan_stat[0][GreatCanvas.STAT_BANK];
		// A tap centres the footprint on the cell; a tap inside it builds.
		p.tapMap(at[0] + 1, at[1] + 1);
		p.tapMap(at[0] + 1, at[1] + 1);
		p.await("laboratory placed", () -> p.buildings(4) == 1, 3000);
		assertTrue("paid", p.c.clan_stat[0][GreatCanvas.STAT_BANK] < bank);

		// A tapped unit is selected and walks to the tapped place.
		int[] to = p.freeArea(un[1] - 2, un[1 + Play.UN_Y] + 2, 1);
		p.show((un[1] + to[0]) / 2, (un[1 + Play.UN_Y] + to[1]) / 2);
		p.tapMap(un[1], un[1 + Play.UN_Y]);
		p.await("rifleman selected", () -> p.c.un_groups[0][50] == 1 && p.c.un_groups[0][0] == 1, 2000);
		p.tapMap(to[0], to[1]);
		p.await("rifleman walked", () -> un[1] == to[0] && un[1 + Play.UN_Y] == to[1], 15000);
		p.rsk();

		// Ordered onto an enemy, the jeep fires until that enemy dies; the enemy fights back on its own.
		p.cheat(3);
		p.cheat(1);
		int jeep = 1;
		while (un[jeep + Play.UN_TYPE] != 6) {
			jeep++;
		}
		int j = jeep, enemy = 51, life = un[enemy + Play.UN_LIFE];
		p.show(un[j], un[j + Play.UN_Y]);
		p.tapMap(un[j], un[j + Play.UN_Y]);
		p.await("jeep selected", () -> p.c.un_groups[0][50] == 1 && p.c.un_groups[0][0] == j, 2000);
		p.show(un[enemy] - 2, un[enemy + Play.UN_Y]);
		for (int i = 0; i < 3 && un[j + Play.UN_OBJ] != enemy; i++) {
			p.tapMap(un[enemy], un[enemy + Play.UN_Y]);
		}
		assertEquals("attack order", enemy, un[j + Play.UN_OBJ]);
		p.await("enemy hit", () -> un[enemy + Play.UN_LIFE] < life, 20000);
		p.await("enemy dead", () -> !p.alive(enemy), 30000);
		p.await("enemy attacks", () -> {
			for (int u = 52; u <= 100; u++) {
				if (p.alive(u) && un[u + Play.UN_OBJ] >= 1 && un[u + Play.UN_OBJ] <= 50) {
					return true;
				}
			}
			return false;
		}, 20000);
		p.rsk();

		// The barracks trains a rifleman, who goes to its rally point.
		int b = p.building(0, 2);
		p.show(un[b + Play.BU_X], un[b + Play.BU_Y]);
		p.tapMap(un[b + Play.BU_X], un[b + Play.BU_Y]);
		p.openPanel(135);
		int units = p.units();
		boolean[] had = new boolean[51];
		for (int i = 1; i <= 50; i++) {
			had[i] = p.alive(i);
		}
		p.tapCell(2);
		p.lsk();
		p.await("rifleman trained", () -> p.units() > units, 15000);
		int u = 1;
		while (had[u] || !p.alive(u)) {
			u++;
		}
		int nu = u;
		p.await("at the rally point", () -> Math.abs(un[nu] - un[b + GreatCanvas.MISH_DATA_BU_RALLY_X]) <= 1
				&& Math.abs(un[nu + Play.UN_Y] - un[b + GreatCanvas.MISH_DATA_BU_RALLY_Y]) <= 1, 5000);

		// The minimap opens and closes; the left soft key pauses and resumes.
		p.rsk();
		p.tapCell(9);
		p.await("minimap", () -> p.c.game_state == 2, 3000);
		p.rsk();
		p.await("minimap closed", () -> p.c.game_state == 1, 3000);
		p.lsk();
		p.await("pause menu", () -> p.c.game_state == 0 && p.r.menu_curr == 1, 3000);
		p.lsk();
		p.await("resumed", () -> p.c.game_state == 1, 3000);

		// The finished laboratory sells its first upgrade.
		int lab = p.building(0, 4);
		p.await("laboratory built", () -> (un[lab + Play.BU_LIFE] & 255) == (p.c.misc_data[p.c.misc_data_off[59] + 4] & 255), 20000);
		p.show(un[lab + Play.BU_X], un[lab + Play.BU_Y]);
		p.tapMap(un[lab + Play.BU_X], un[lab + Play.BU_Y]);
		p.openPanel(137);
		int money = p.c.clan_stat[0][GreatCanvas.STAT_BANK];
		p.lsk();
		p.await("upgrade bought", () -> (p.ai.upgrades_made & 1) != 0, 3000);
		assertEquals("price", p.c.mish_data[p.c.mish_data_off[7]], money - p.c.clan_stat[0][GreatCanvas.STAT_BANK], 20);

		// At productivity 1 the map lies under a 15 px strip; the release keeps the pressed cell.
		p.rsk();
		p.r.setProductivity(p.c.PRODUCTIVITY, 1);
		int cx = p.ai.scr_x + 3, cy = p.ai.scr_y + 3;
		p.tapGame((cx - p.ai.scr_x) * 30 + 15, (cy - p.ai.scr_y) * 20 + 10 + 15);
		assertEquals("pressed row", cy, p.r.touch_y);
		assertEquals("released row", cy, p.r.cur_y);
	}
}
