package com.jalrorel.game.artofwar2.s2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalrorel.game.artofwar2.QuietBitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Rules of a running mission (energy, production, paths, building damage, win and loss), checked on
 * the game's own Ai and Render once mission 0 has been started through the program's start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = QuietBitmap.class)
public class RulesTest {
	@Test
	public void missionRules() {
		Play p = new Play(480, 800);
		p.startMission0();
		byte[] un = p.un;
		short[] own = p.c.clan_stat[0];
		p.cheat(1);

		// Energy: headquarters (+5) and power plant (+6) supply the barracks (-2); without them the
		// barracks is unpowered and trains at half speed.
		assertEquals("supply", 11, own[GreatCanvas.STAT_ENERGY_SUPPLY]);
		assertEquals("demand", 2, own[GreatCanvas.STAT_ENERGY_DEMAND]);
		int hq = p.building(0, 0), plant = p.building(0, 5), barracks = p.building(0, 2);
		// A tap on the power plant asks to demolish it, under the power plant's own name.
		p.show(un[plant + Play.BU_X], un[plant + Play.BU_Y]);
		p.tapMap(un[plant + Play.BU_X], un[plant + Play.BU_Y]);
		p.await("demolish prompt", () -> p.r.bu_erase_shown, 3000);
		assertEquals("prompt header", "Power plant", DrawText.textsAll[0][63 + un[-p.r.cur_dyn + Play.BU_TYPE]]);
		p.rsk();
		p.await("prompt closed", () -> !p.r.bu_erase_shown, 3000);
		demolish(p, plant);
		assertEquals("supply without the power plant", 5, own[GreatCanvas.STAT_ENERGY_SUPPLY]);
		demolish(p, hq);
		assertEquals("supply without the headquarters", 0, own[GreatCanvas.STAT_ENERGY_SUPPLY]);
		assertEquals("barracks unpowered", 0, un[barracks + GreatCanvas.MISH_DATA_BU_ENERGY]);

		// Production: the price is paid when training starts; unpowered it takes twice the base time.
		p.show(un[barracks + Play.BU_X], un[barracks + Play.BU_Y]);
		p.tapMap(un[barracks + Play.BU_X], un[barracks + Play.BU_Y]);
		p.openPanel(135);
		int bank = own[GreatCanvas.STAT_BANK], units = p.units();
		p.tapCell(2);
		p.lsk();
		p.await("training started", () -> own[GreatCanvas.STAT_BANK] < bank, 3000);
		int start = p.c.global_tick;
		assertEquals("price", p.c.mish_data[p.c.mish_data_off[5]], bank - own[GreatCanvas.STAT_BANK]);
		int[] done = {-1};

		// Path: a rifleman ordered (as Render orders a move) across the northern pond walks around
		// it, never onto water.
		int tx = 18, ty = 3, u = 1;
		while (!p.free(un[u] - 1, un[u + Play.UN_Y]) && !p.free(un[u] + 1, un[u + Play.UN_Y]) && !p.free(un[u], un[u + Play.UN_Y] - 1)
				&& !p.free(un[u], un[u + Play.UN_Y] + 1)) {
			u++; // one that can step out of the group
		}
		boolean across = false;
		for (int i = 0; i <= 32; i++) {
			across |= p.c.map_back[un[u + Play.UN_Y] + (ty - un[u + Play.UN_Y]) * i / 32][un[u] + (tx - un[u]) * i / 32] >= 24;
		}
		assertTrue("the straight way crosses water", across);
		un[u + GreatCanvas.MISH_DATA_UN_OBJ_X] = (byte) tx;
		un[u + GreatCanvas.MISH_DATA_UN_OBJ_Y] = (byte) ty;
		un[u + Play.UN_OBJ] = 0;
		un[u + GreatCanvas.MISH_DATA_UN_PATH_LEN] = 0;
		un[u + GreatCanvas.MISH_DATA_UN_RALLY_COUNT] = 0;
		un[u + GreatCanvas.MISH_DATA_UN_FORCED] = 1;
		boolean[] wet = new boolean[1];
		int v = u;
		boolean arrived = p.game.waitUntil(() -> {
			wet[0] |= p.c.map_back[un[v + Play.UN_Y]][un[v]] >= 24;
			if (done[0] < 0 && p.units() > units) {
				done[0] = p.c.global_tick;
			}
			return un[v] == tx && un[v + Play.UN_Y] == ty;
		}, 20000);
		assertTrue("arrived, at " + un[v] + "," + un[v + Play.UN_Y], arrived);
		assertFalse("walked on water", wet[0]);
		p.await("rifleman trained", () -> {
			if (done[0] < 0 && p.units() > units) {
				done[0] = p.c.global_tick;
			}
			return done[0] >= 0;
		}, 10000);
		int base = p.c.misc_data[p.c.misc_data_off[42]];
		assertTrue("half speed: " + (done[0] - start), done[0] - start >= 2 * base - 2);

		// Building damage: hits take life; at none left the building is a ruin that still blocks.
		int b = p.building(1, 13), life = un[b + Play.BU_LIFE] & 255;
		p.ai.generateShotDamageBu(b, 10);
		assertEquals(life - 10, un[b + Play.BU_LIFE] & 255);
		p.ai.generateShotDamageBu(b, life);
		assertEquals("ruin", -1, un[b + Play.BU_LIFE]);
		assertEquals("footprint kept", -b, p.c.map_dynamic[un[b + GreatCanvas.MISH_DATA_BU_LT_Y]][un[b + GreatCanvas.MISH_DATA_BU_LT_X]]);

		// Win and loss: no win while enemy buildings stand; the player loses with no buildings left.
		p.ai.win_cond = 1;
		p.ai.loss_cond = 1;
		p.game.waitMs(1500);
		assertEquals("no win yet", 0, p.ai.win_status);
		demolish(p, barracks);
		p.await("lost", () -> p.ai.win_status == 2, 3000);
		p.await("lose screen", () -> p.r.menu_curr == 26, 10000);
	}

	/** Demolishes own building b as Render's demolish order does: damage of its whole life. */
	private static void demolish(Play p, int b) {
		p.ai.generateShotDamageBu(b, p.un[b + Play.BU_LIFE] & 255);
		assertEquals("demolished", -1, p.un[b + Play.BU_LIFE]);
	}
}
