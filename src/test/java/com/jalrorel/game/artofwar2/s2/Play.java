package com.jalrorel.game.artofwar2.s2;

import static org.junit.Assert.assertTrue;

import com.jalrorel.game.artofwar2.GameDriver;

import java.util.function.BooleanSupplier;

/**
 * Plays campaign mission 0 by touch from the program's start (helpers of the mission tests).
 * Map cells are 30 x 20 game px; the screen shows the game scaled by scale().
 */
final class Play {
	static final short UN_X = GreatCanvas.MISH_DATA_UN_X, UN_Y = GreatCanvas.MISH_DATA_UN_Y;
	static final short UN_LIFE = GreatCanvas.MISH_DATA_UN_LIFE, UN_TYPE = GreatCanvas.MISH_DATA_UN_TYPE;
	static final short UN_OBJ = GreatCanvas.MISH_DATA_UN_OBJ, UN_SCEN = GreatCanvas.MISH_DATA_UN_SCEN;
	static final short BU_LIFE = GreatCanvas.MISH_DATA_BU_LIFE, BU_TYPE = GreatCanvas.MISH_DATA_BU_TYPE;
	static final short BU_X = GreatCanvas.MISH_DATA_BU_X, BU_Y = GreatCanvas.MISH_DATA_BU_Y;

	final GameDriver game;
	Render r;
	Ai ai;
	GreatCanvas c;
	byte[] un;

	Play(int width, int height) {
		game = GameDriver.start(width, height);
	}

	void await(String what, BooleanSupplier cond, long ms) {
		assertTrue(what, game.waitUntil(cond, ms));
	}

	int scale() {
		return game.view.getWidth() / GreatCanvas.SSZ_W;
	}

	/** Taps a point given in game px. */
	void tapGame(int x, int y) {
		game.tap(x * scale(), y * scale());
	}

	/** Taps the centre of touch cell k (soft keys, arrows, radar, group buttons). */
	void tapCell(int k) {
		tapGame(r.touch_coords[0][k] + r.touch_coords[2][k] / 2, r.touch_coords[1][k] + r.touch_coords[3][k] / 2);
	}

	void lsk() {
		game.tap(30, -12);
	}

	void rsk() {
		game.tap(-30, -12);
	}

	/** Main menu -> Campaign -> Normal -> no tutorial -> briefing -> preview: mission 0 runs. */
	void startMission0() {
		await("music prompt", () -> GreatCanvas.g10086_state == GreatCanvas.g10086_logo1, 60000);
		game.tap(-25, -25);
		await("main menu", () -> Render.myRender != null && Render.myRender.canv.gameCycle && Render.myRender.menu_curr == 0
				&& Render.myRender.menuimg != null, 120000);
		r = Render.myRender;
		ai = r.ai;
		c = r.canv;
		un = c.un;
		game.waitMs(500);
		press("difficulty", () -> menuItem(0), () -> r.menu_curr == 10);
		press("tutorial question", () -> menuItem(0), () -> r.menu_curr == 28);
		press("briefing", this::rsk, () -> r.menu_curr == 9);
		press("preview", this::lsk, () -> r.menu_curr == 16);
		press("mission 0 loaded", this::lsk, () -> ai.map_w == 32 && r.menu_curr == 18);
		closeDialog();
	}

	/**
	 * Taps until done holds: a menu drops keys while it opens or animates, so the tap is repeated
	 * while the same menu stays on screen.
	 */
	void press(String what, Runnable tap, BooleanSupplier done) {
		int menu = r.menu_curr;
		for (int i = 0; i < 8 && r.menu_curr == menu && c.game_state == 0; i++) {
			tap.run();
			if (game.waitUntil(done, 1000)) {
				return;
			}
		}
		await(what, done, 10000);
	}

	/** Taps line i of the list menu on screen. */
	void menuItem(int i) {
		tapGame(GreatCanvas.SSZ_W / 2, r.menu_y - 4 + (i - r.menu_first_line) * Render.MENU_INTERVAL + Render.MENU_INTERVAL / 2);
	}

	/** Pages through the dialog on screen by tapping its text. */
	void pageDialog() {
		for (int i = 0; i < 10 && c.game_state == 0 && r.menu_curr == 18; i++) {
			game.waitUntil(() -> r.dialog_tick == 0, 3000);
			tapGame(GreatCanvas.SSZ_W / 2, GreatCanvas.SSZ_H / 2);
			game.waitMs(300);
		}
	}

	void closeDialog() {
		pageDialog();
		await("game runs", () -> c.game_state == 1, 3000);
	}

	/** Drags the map until cell (x, y) is shown away from the screen edges. */
	void show(int x, int y) {
		int cols = GreatCanvas.scr_w;
		for (int i = 0; i < 6; i++) {
			int dx = Math.max(Math.min(x - cols / 2 - ai.scr_x, ai.map_w - cols - ai.scr_x), -ai.scr_x);
			int dy = Math.max(Math.min(y - ai.scr_h_curr / 2 - ai.scr_y, ai.map_h - ai.scr_h_curr - ai.scr_y), -ai.scr_y);
			dx = Math.max(-4, Math.min(4, dx));
			dy = Math.max(-4, Math.min(4, dy));
			if (dx == 0 && dy == 0) {
				return;
			}
			int cx = GreatCanvas.SSZ_W / 2, cy = GreatCanvas.SSZ_H / 2;
			game.drag(cx * scale(), cy * scale(), (cx - dx * 30) * scale(), (cy - dy * 20) * scale());
		}
	}

	/** Waits until the panel has opened (its touch cells are set when it is drawn). */
	void openPanel(int panel) {
		await("panel " + panel, () -> r.panel_curr == panel && r.panel_anim < 0, 3000);
		game.waitMs(300);
	}

	/** Taps map cell (x, y), which must be on screen. */
	void tapMap(int x, int y) {
		tapGame((x - ai.scr_x) * 30 + 15, (y - ai.scr_y) * 20 + 10);
	}

	/** The game's own cheat: keys 3, 7, 7, 9, then k (1 invulnerable, 3 open map, 7 money, 9 win). */
	void cheat(int k) {
		for (int key : new int[] {3, 7, 7, 9, k}) {
			c.key_code = (byte) key;
			r.verifyCheat();
		}
	}

	boolean alive(int u) {
		return un[u + UN_LIFE] > 0 && un[u + UN_SCEN] < 10;
	}

	/** The first standing building of a type of the clan (0 own, 1 enemy), or 0. */
	int building(int clan, int type) {
		for (int b = clan * 50 + 1; b <= clan * 50 + 50; b++) {
			int life = un[b + BU_LIFE] & 255; // 255 marks ruins
			if (life != 0 && life != 255 && un[b + BU_TYPE] == type) {
				return b;
			}
		}
		return 0;
	}

	/** Own buildings of a type (standing or under construction). */
	int buildings(int type) {
		int n = 0;
		for (int b = 1; b <= 50; b++) {
			if (un[b + BU_LIFE] != 0 && un[b + BU_TYPE] == type) {
				n++;
			}
		}
		return n;
	}

	boolean free(int x, int y) {
		return x >= 0 && y >= 0 && x < ai.map_w && y < ai.map_h && c.map_dynamic[y][x] == 0 && c.map_back[y][x] < 24;
	}

	/** The top-left cell nearest to (x, y) of a free n x n area with a free cell around it. */
	int[] freeArea(int x, int y, int n) {
		for (int r = 0; r < 8; r++) {
			for (int ly = y - r; ly <= y + r; ly++) {
				for (int lx = x - r; lx <= x + r; lx++) {
					boolean ok = true;
					for (int j = ly - 1; j <= ly + n && ok; j++) {
						for (int i = lx - 1; i <= lx + n && ok; i++) {
							ok = free(i, j);
						}
					}
					if (ok) {
						return new int[] {lx, ly};
					}
				}
			}
		}
		throw new AssertionError("no free area near " + x + "," + y);
	}

	/** Own living units (ids 1..50). */
	int units() {
		int n = 0;
		for (int u = 1; u <= 50; u++) {
			if (alive(u)) {
				n++;
			}
		}
		return n;
	}
}
