/*
 * Runs one battle tick at a time. performPeople updates buildings, then units, then shots, then
 * income every 100 ticks, the enemy planner on ticks ending in 5, the mission script, upgrade
 * availability and the win check; after that it ages booms and craters, refreshes fog and rebuilds
 * the shot grid. The state sits in arrays shared with GreatCanvas: un packs every unit and
 * building field as runs of 101 bytes indexed by id 1..100, 50 ids per clan. objs, a per-clan list
 * of live ids, is rebuilt by fillHash and kept in step by createUnit, killUnit and damageBuilding.
 * levelInit must run before a level's first tick, and rend must be set before ticking, because
 * several paths set rend.draw_back without a null check.
 */
package com.jalrorel.game.artofwar2.s2;

import java.util.Random;

/**
 * Game logic: one tick of the battle (units, buildings, shots, booms, craters, fog, economy), the
 * enemy side and its mission script, win and loss. Render draws what is kept here and in the
 * shared GreatCanvas arrays, and writes the player's orders into un. The data layout of the
 * tables read here is described in tools/assets/ai-data.md.
 */
class Ai {
	// ---- protection (see Render.performKey, Porting.getProperty, GreatCanvas.init) ----
	static String[] strDefenceParamID;
	static boolean bDEFENCE111;
	static String strNULL;
	static byte scr_dh;
	long lDefencePlusChek;

	// ---- misc_data chunks read only here ----
	private static final int MISC_UN_DATA = 2; // 2..6: un_data rows, 19 bytes each
	/**
	 * Copied the same way into fire_data rows by resetEffects, indexed by fire type.
	 */
	private static final int MISC_FIRE_DATA = 35; // 35..37: fire_data rows, 25 bytes each
	private static final int MISC_FIRE_FUNNEL = 47; // crater type per fire type
	private static final int MISC_FIRE_BOOM = 50; // impact boom animation per fire type
	private static final int MISC_UN_BOOM = 51; // death boom animation per unit type
	private static final int MISC_BU_BOOM = 56; // destruction boom animation per building type
	private static final int MISC_BU_SIGHT = 62; // sight radius per building type
	/**
	 * income adds ten times this value to the bank every 100 ticks for each finished, powered
	 * building: a table value of 3 yields 30 per building.
	 */
	private static final int MISC_BU_INCOME = 63; // income per 100 ticks / 10, per building type
	private static final int MISC_UN_PRESET = 92; // unit menu item -> unit type, 19 per preset
	private static final int MISC_BU_PRESET = 93; // building menu item -> building type, 15 per preset
	/**
	 * calcAllowed reads the prerequisite at MISC_UPG_KIND + 3, and a prerequisite outside 0..47
	 * counts as none.
	 */
	private static final int MISC_UPG_KIND = 110; // 110..113: upgrade effect kind, target, value, prerequisite
	private static final int MISC_UPG_LEVEL = 114; // first level where an upgrade may be bought
	/**
	 * levelInit multiplies this by 100 after lifting negatives to 0: a value of 15 starts the
	 * enemy with 1500.
	 */
	private static final int MISC_GAI_BANK = 133; // enemy start bank / 100, per level (0..7)
	/**
	 * A value of 0 or less falls back to 10, and difficulty adds 2 per step; hit scales enemy
	 * damage by coeff / 10, so damage 8 at coeff 12 becomes 9.
	 */
	private static final int MISC_GAI_COEFF = 134; // enemy damage factor in tenths, per level (0..7)

	// un field offsets (GreatCanvas.MISH_DATA_*)
	private static final short UN_ADD_ID = GreatCanvas.MISH_DATA_UN_ADD_ID, UN_BASE = GreatCanvas.MISH_DATA_UN_BASE;
	private static final short UN_DX = GreatCanvas.MISH_DATA_UN_DX, UN_DY = GreatCanvas.MISH_DATA_UN_DY;
	private static final short UN_FIRE_TICK = GreatCanvas.MISH_DATA_UN_FIRE_TICK, UN_FLAG = GreatCanvas.MISH_DATA_UN_FLAG;
	private static final short UN_FLAG_1 = GreatCanvas.MISH_DATA_UN_FLAG_1, UN_FORCED = GreatCanvas.MISH_DATA_UN_FORCED;
	private static final short UN_LIFE = GreatCanvas.MISH_DATA_UN_LIFE, UN_OBJ = GreatCanvas.MISH_DATA_UN_OBJ;
	private static final short UN_OBJ_ADD_ID = GreatCanvas.MISH_DATA_UN_OBJ_ADD_ID, UN_OBJ_X = GreatCanvas.MISH_DATA_UN_OBJ_X;
	private static final short UN_OBJ_Y = GreatCanvas.MISH_DATA_UN_OBJ_Y, UN_ORIENT = GreatCanvas.MISH_DATA_UN_ORIENT;
	private static final short UN_ORIENT_TO = GreatCanvas.MISH_DATA_UN_ORIENT_TO;
	private static final short UN_PATH_LEN = GreatCanvas.MISH_DATA_UN_PATH_LEN, UN_PATH_POS = GreatCanvas.MISH_DATA_UN_PATH_POS;
	private static final short UN_RADAR_TICK = GreatCanvas.MISH_DATA_UN_RADAR_TICK;
	private static final short UN_RALLY_COUNT = GreatCanvas.MISH_DATA_UN_RALLY_COUNT;
	private static final short UN_RALLY_CUR = GreatCanvas.MISH_DATA_UN_RALLY_CUR, UN_RALLY_X = GreatCanvas.MISH_DATA_UN_RALLY_X;
	private static final short UN_RALLY_Y = GreatCanvas.MISH_DATA_UN_RALLY_Y, UN_SCEN = GreatCanvas.MISH_DATA_UN_SCEN;
	private static final short UN_SCEN_STEP = GreatCanvas.MISH_DATA_UN_SCEN_STEP;
	private static final short UN_STEP_CUR = GreatCanvas.MISH_DATA_UN_STEP_CUR, UN_THINK = GreatCanvas.MISH_DATA_UN_THINK;
	private static final short UN_TYPE = GreatCanvas.MISH_DATA_UN_TYPE, UN_Y = GreatCanvas.MISH_DATA_UN_Y;
	private static final short BU_ADD_ID = GreatCanvas.MISH_DATA_BU_ADD_ID, BU_ATTACKED = GreatCanvas.MISH_DATA_BU_ATTACKED;
	private static final short BU_BASE = GreatCanvas.MISH_DATA_BU_BASE, BU_COUNTER = GreatCanvas.MISH_DATA_BU_COUNTER;
	private static final short BU_ENERGY = GreatCanvas.MISH_DATA_BU_ENERGY, BU_FIRE_TICK = GreatCanvas.MISH_DATA_BU_FIRE_TICK;
	private static final short BU_FLAG = GreatCanvas.MISH_DATA_BU_FLAG, BU_LIFE = GreatCanvas.MISH_DATA_BU_LIFE;
	private static final short BU_LT_X = GreatCanvas.MISH_DATA_BU_LT_X, BU_LT_Y = GreatCanvas.MISH_DATA_BU_LT_Y;
	private static final short BU_OBJ = GreatCanvas.MISH_DATA_BU_OBJ, BU_OBJ_ADD_ID = GreatCanvas.MISH_DATA_BU_OBJ_ADD_ID;
	private static final short BU_ORIENT = GreatCanvas.MISH_DATA_BU_ORIENT, BU_RALLY_X = GreatCanvas.MISH_DATA_BU_RALLY_X;
	private static final short BU_RALLY_Y = GreatCanvas.MISH_DATA_BU_RALLY_Y, BU_TYPE = GreatCanvas.MISH_DATA_BU_TYPE;
	private static final short BU_UN_ORDER_CUR = GreatCanvas.MISH_DATA_BU_UN_ORDER_CUR;
	private static final short BU_UN_ORDER_TYPE_CUR = GreatCanvas.MISH_DATA_BU_UN_ORDER_TYPE_CUR;
	private static final short BU_X = GreatCanvas.MISH_DATA_BU_X, BU_Y = GreatCanvas.MISH_DATA_BU_Y;

	/**
	 * Number of shot slots; every fire_* array is parallel, and a slot is free while its fire_type
	 * is -1.
	 */
	private static final int FIRE_MAX = 400;
	/**
	 * Production queue slots shared by all buildings of both clans; a building owns a contiguous
	 * run of them that starts at its BU_UN_ORDER_CUR.
	 */
	private static final int QUEUE_MAX = 60;
	private static final byte[] SHOT_SPEED = { 14, 10, 8, 10 }; // pixels per step by render kind
	/**
	 * A dying unit's life runs from -1 down to -25 before its cell and slot are freed.
	 */
	private static final int DYING_TICKS = 25;
	/**
	 * Ticks that ruins stay on the map before their footprint is cleared.
	 */
	private static final int RUINS_TICKS = 100;
	private static final int FUNNEL_STAGES = 4;
	/**
	 * getFunnel adds four sprites per crater type to this base.
	 */
	private static final int FUNNEL_SPRITE = 1470;

	GreatCanvas canv;
	/**
	 * Set from outside after construction; levelInit, setUpgrade and flash tolerate null, but the
	 * draw_back updates do not.
	 */
	Render rend;
	Random rand_ = new Random();

	/**
	 * Aliases of GreatCanvas arrays taken once in the constructor; a later replacement of one of
	 * those arrays in GreatCanvas would not reach this class.
	 */
	private byte[] un;
	private short[][] map_dynamic;
	private byte[][] un_groups;
	private byte[][] booms;
	private byte[][] map_boom;
	private byte[][] un_data;
	private byte[][] fire_data;
	private byte[] misc_data;
	private short[] misc_data_off, mish_data, mish_data_off;

	// ---- view ----
	byte scr_x, scr_y, scr_h_curr, map_w, map_h;

	// ---- shots ----
	int fire_from, fire_count;
	byte[] fire_x = new byte[FIRE_MAX], fire_y = new byte[FIRE_MAX];
	byte[] fire_dx = new byte[FIRE_MAX], fire_dy = new byte[FIRE_MAX];
	byte[] fire_vel_x = new byte[FIRE_MAX], fire_vel_y = new byte[FIRE_MAX];
	byte[] fire_step = new byte[FIRE_MAX], fire_length = new byte[FIRE_MAX];
	byte[] fire_height = new byte[FIRE_MAX], fire_orient = new byte[FIRE_MAX];
	byte[] fire_type = new byte[FIRE_MAX];
	byte[] fire_subj = new byte[FIRE_MAX], fire_obj = new byte[FIRE_MAX], fire_obj_add_id = new byte[FIRE_MAX];
	/**
	 * Trail of the last four steps, indexed [x or y][age][slot]; only shots of render kind 2 fill
	 * it.
	 */
	byte[][][] fire_trace = new byte[2][4][FIRE_MAX];
	/**
	 * Chains shots that share a map_fire cell; -1 ends the chain.
	 */
	short[] fire_next = new short[FIRE_MAX];
	/**
	 * View-relative grid shifted by one cell, holding the first shot of each cell or -1;
	 * generateMapFire rebuilds it.
	 */
	short[][] map_fire;

	// ---- production, catalogue, upgrades ----
	byte[] bu_queue_bu = new byte[QUEUE_MAX], bu_queue_type = new byte[QUEUE_MAX], bu_queue_count = new byte[QUEUE_MAX];
	/**
	 * Production list position -> unit type, filled by setPreset.
	 */
	byte[] un_types_curr = new byte[GreatCanvas.UN_TYPE_COUNT];
	byte[] bu_types_curr = new byte[15];
	/**
	 * Production time factor in tenths per create set: 10 keeps the table time, and 8 turns 40
	 * ticks into 32.
	 */
	byte[] bu_counter_limit = new byte[6];
	/**
	 * One-element price factor in tenths, shared by both clans.
	 */
	byte[] un_price_decr = new byte[1];
	byte[] bu_type_sight = new byte[15];
	/**
	 * Bit i stands for upgrade i: 0..23 belong to clan 0 and 24..47 to clan 1.
	 */
	long upgrades_made, upgrades_allowed, upgrades_forbidden;
	byte troop_coeff_own, troop_coeff_gai;

	// ---- result ----
	byte win_status, win_tick, win_cond, loss_cond, objectives_curr;

	// ---- enemy ----
	byte[][][] gai_base_coords = new byte[2][3][21];
	/**
	 * Build list of up to 50 building types per base, with its length at index 50.
	 */
	byte[][] gai_base_bu = new byte[3][51];
	byte[][] gai_mine_coords = new byte[3][41], gai_wall_coords = new byte[3][41];
	/**
	 * Per base, route r's x, y pairs lie between byte offsets gai_rally_points_off[r] and [r + 1],
	 * read unsigned.
	 */
	byte[] gai_rally_points_count = new byte[3];
	byte[][] gai_rally_points = new byte[3][256], gai_rally_points_off = new byte[3][256];
	/**
	 * Up to four x, y pairs per base, with the count at index 8; spawnUnit sends new enemy units
	 * to one of them at random.
	 */
	byte[][] gai_gather_points = new byte[3][9];
	/**
	 * Up to two rectangles per base, with the count at index 8; an intruding player unit triggers
	 * the defence in enemyThink.
	 */
	byte[][] gai_basearea_coords = new byte[3][9];
	/**
	 * Indexed [field][record]: six fields per record and up to 256 records.
	 */
	byte[][] gai_script = new byte[6][256];
	int gai_script_count;
	boolean[] gai_base_finished = new boolean[3], gai_is_building_walls = new boolean[3], gai_basearea_intrusion = new boolean[3];
	/**
	 * gai_attack_set holds the route to use; 127, or any value not below the route count, makes
	 * sendWave pick one at random.
	 */
	byte[] gai_base_type = new byte[3], gai_cc_count = new byte[3], gai_attack_set = new byte[3];
	/**
	 * [0] holds the first production list position and [1] the count of positions the base's army
	 * may use; a count of 0 or less means every position from the first.
	 */
	byte[][] gai_army_set = new byte[2][3];
	int[] gai_next_attack_tick = new int[3], gai_attack_wait_tick = new int[3], gai_next_order_tick = new int[3];
	/**
	 * gai_troop_min is the idle unit count that starts a wave; gai_attack_full_wait counts
	 * deferred wave checks over all bases, and the 13th sends whatever is idle.
	 */
	byte gai_script_pos, gai_troop_min, gai_attack_full_wait;
	/**
	 * gai_script_loop counts jumps of script command 9; gai_last_command_tick is the tick of the
	 * last record passed, which command 1 waits from.
	 */
	int gai_script_loop, gai_last_command_tick;

	// ---- private state ----
	/** Path cells per unit id: [UN_PATH_X / UN_PATH_Y][id][step]. */
	private byte[][][] un_path = new byte[2][GreatCanvas.UNIT_ALL_COUNT][GreatCanvas.UNIT_PATH_MAX];
	/** Live objects per clan (+unit id, -building id): the spatial index that fillHash rebuilds. */
	private short[][] objs = new short[2][GreatCanvas.UNIT_CLAN_COUNT * 2];
	private int[] objs_count = new int[2];
	/**
	 * BFS buffers sized to the full map; a cell counts as visited only when bfs_mark equals the
	 * current bfs_gen, so no search needs to clear them.
	 */
	private int[] bfs_queue = new int[GreatCanvas.MAP_W * GreatCanvas.MAP_H];
	private short[] bfs_from = new short[GreatCanvas.MAP_W * GreatCanvas.MAP_H];
	private int[] bfs_mark = new int[GreatCanvas.MAP_W * GreatCanvas.MAP_H];
	private int bfs_gen;
	/**
	 * Remembers the last energy state of the player so the shortage warning flashes only when a
	 * shortage begins.
	 */
	private boolean energy_short;

	Ai(GreatCanvas canv) {
		// misc_data and its offsets are stored before resetEffects, which reads them; the shot
		// slots are marked free before generateMapFire builds its grid from them.
		this.canv = canv;
		un = canv.un;
		map_dynamic = canv.map_dynamic;
		un_groups = canv.un_groups;
		booms = canv.booms;
		map_boom = canv.map_boom;
		map_fire = canv.map_fire;
		un_data = canv.un_data;
		fire_data = canv.fire_data;
		misc_data = canv.misc_data;
		misc_data_off = canv.misc_data_off;
		mish_data = canv.mish_data;
		mish_data_off = canv.mish_data_off;
		scr_h_curr = GreatCanvas.scr_h;
		resetEffects();
		for (int i = 0; i < FIRE_MAX; i++)
			fire_type[i] = -1;
		fire_from = fire_count = 0;
		generateMapFire();
		resetBoomsFunnels();
		setPreset(0);
	}

	/**
	 * Clamps v into min..max: (70, 0, 60) gives 60 and (-3, 0, 60) gives 0.
	 */
	int putInConstraints(int v, int min, int max) {
		return v < min ? min : (v > max ? max : v);
	}

	private byte misc(int chunk, int i) {
		// Byte i of table chunk chunk, signed; callers mask with 255 where the table holds values
		// above 127.
		return misc_data[misc_data_off[chunk] + i];
	}

	// =====================================================================================
	// Level lifecycle
	// =====================================================================================

	void levelInit() {
		// Clears every map, unit, group, queue, fog, boom and shot, resets the enemy planner and
		// the result, then rebuilds upgrades, tables and both banks for the current level.
		Render.lTimeFromStart = System.currentTimeMillis() - canv.lApplicationStartTime;
		for (int i = 0; i < un.length; i++)
			un[i] = 0;
		for (int y = 0; y < GreatCanvas.MAP_H; y++)
			for (int x = 0; x < GreatCanvas.MAP_W; x++) {
				map_dynamic[y][x] = 0;
				// map_back is cleared together with map_dynamic, so the new level's map must be
				// loaded after this runs.
				canv.map_back[y][x] = 0;
			}
		for (int g = 0; g < un_groups.length; g++)
			for (int i = 0; i < un_groups[g].length; i++)
				un_groups[g][i] = 0;
		// Only the first ten statistics of each clan are reset.
		for (int c = 0; c < 2; c++)
			for (int i = 0; i < 10; i++)
				canv.clan_stat[c][i] = 0;
		for (int q = 0; q < QUEUE_MAX; q++)
			bu_queue_bu[q] = bu_queue_type[q] = bu_queue_count[q] = 0;
		if (canv.dark_fog != null)
			for (int k = 0; k < 2; k++)
				for (int i = 0; i < 4; i++)
					for (int j = 0; j < GreatCanvas.MAP_H; j++)
						canv.dark_fog[k][i][j] = 0;
		if (canv.dark_fog_cast != null)
			for (int i = 0; i < canv.dark_fog_cast.length; i++)
				for (int j = 0; j < canv.dark_fog_cast[i].length; j++)
					canv.dark_fog_cast[i][j] = 0;
		resetBoomsFunnels();
		for (int i = 0; i < FIRE_MAX; i++)
			fire_type[i] = -1;
		fire_from = fire_count = 0;
		generateMapFire();
		objs_count[0] = objs_count[1] = 0;

		// Emptying a base's build list takes only its count at index 50.
		for (int b = 0; b < 3; b++) {
			gai_base_finished[b] = gai_is_building_walls[b] = gai_basearea_intrusion[b] = false;
			gai_base_type[b] = gai_cc_count[b] = gai_attack_set[b] = 0;
			gai_army_set[0][b] = gai_army_set[1][b] = 0;
			gai_next_attack_tick[b] = gai_attack_wait_tick[b] = gai_next_order_tick[b] = 0;
			gai_base_bu[b][50] = 0;
		}
		gai_script_count = 0;
		gai_script_pos = 0;
		gai_script_loop = 0;
		gai_last_command_tick = 0;
		// Default wave size until a script command 3 sets another.
		gai_troop_min = 3;
		gai_attack_full_wait = 0;

		win_status = win_tick = objectives_curr = 0;
		win_cond = loss_cond = 0;
		// The level selects entries of the eight-entry enemy tables: level 9 uses entry 7, and a
		// missing rend uses entry 0.
		int lvl = Math.min(Math.max(rend == null ? 0 : rend.level_curr, 0), 7);
		// Upgrades stay for the rest of a campaign (levelInit_c applies them again); they start
		// empty with the campaign's first mission and in single missions.
		if (rend == null || rend.level_curr <= 0 || rend.game_type_curr != 0)
			upgrades_made = 0;
		// An upgrade becomes forbidden when its first allowed level is above the current one: with
		// a table value of 3 at level 1 it cannot be researched.
		upgrades_allowed = upgrades_forbidden = 0;
		for (int i = 0; i < 48; i++)
			if (rend != null && rend.level_curr < misc(MISC_UPG_LEVEL, i))
				upgrades_forbidden |= 1L << i;
		setPreset(0);
		// resetEffects restores the table values after the preset, so no upgrade effect survives
		// here even though upgrades_made may.
		resetEffects();
		canv.clan_stat[canv.gai_clan][GreatCanvas.STAT_BANK] = (short) (Math.max(misc(MISC_GAI_BANK, lvl), 0) * 100);
		troop_coeff_own = 10;
		// Example: a table value of 0 gives 10, and difficulty 2 then adds 4 for 14, so enemy
		// shots deal 1.4 times their damage.
		troop_coeff_gai = (byte) (misc(MISC_GAI_COEFF, lvl) > 0 ? misc(MISC_GAI_COEFF, lvl) : 10);
		if (rend != null)
			troop_coeff_gai += (byte) (rend.difficulty * 2);
		// Cleared so that a shortage at the level's start still flashes.
		energy_short = false;
	}

	/** Base values of everything setUpgrade changes. */
	private void resetEffects() {
		// Reloads the unit and weapon rows from the tables, undoing every setUpgrade change, since
		// un_data and fire_data are per type and shared by both clans.
		for (int r = 0; r < GreatCanvas.UN_DATA_COUNT; r++)
			for (int t = 0; t < GreatCanvas.UN_TYPE_COUNT; t++)
				un_data[r][t] = misc(MISC_UN_DATA + r, t);
		for (int r = 0; r < GreatCanvas.FIRE_DATA_COUNT; r++)
			for (int t = 0; t < GreatCanvas.FIRE_TYPE_COUNT; t++)
				fire_data[r][t] = misc(MISC_FIRE_DATA + r, t);
		// 10 tenths keeps each table's production time.
		for (int i = 0; i < bu_counter_limit.length; i++)
			bu_counter_limit[i] = 10;
		un_price_decr[0] = 10;
		for (int t = 0; t < bu_type_sight.length; t++)
			bu_type_sight[t] = misc(MISC_BU_SIGHT, t);
		canv.wall_life[0] = canv.wall_life[1] = (byte) GreatCanvas.WALL_LIFE_BASE;
	}

	private void resetBoomsFunnels() {
		// A boom slot is free while its tick is -1, a crater slot while its type is 0; the
		// per-cell heads start at -1, meaning empty.
		for (int i = 0; i < GreatCanvas.BOOM_MAX; i++)
			booms[GreatCanvas.BOOM_TICK][i] = booms[GreatCanvas.BOOM_NEXT][i] = -1;
		for (int y = 0; y < map_boom.length; y++)
			for (int x = 0; x < map_boom[y].length; x++)
				map_boom[y][x] = -1;
		if (canv.map_funnel != null) {
			for (int y = 0; y < GreatCanvas.MAP_H; y++)
				for (int x = 0; x < GreatCanvas.MAP_W; x++)
					canv.map_funnel[y][x] = -1;
			for (int i = 0; i < GreatCanvas.FUNNEL_MAX; i++) {
				canv.funnel_next[i] = -1;
				canv.funnel[GreatCanvas.FUNNEL_TYPE][i] = 0;
			}
		}
	}

	void setPreset(int preset) {
		// Preset p reads the entries from p * length onward in both tables, so the tables hold one
		// full run per preset.
		for (int i = 0; i < un_types_curr.length; i++)
			un_types_curr[i] = misc(MISC_UN_PRESET, preset * un_types_curr.length + i);
		for (int i = 0; i < bu_types_curr.length; i++)
			bu_types_curr[i] = misc(MISC_BU_PRESET, preset * bu_types_curr.length + i);
	}

	/** Applies upgrade i (0..23 clan 0, 24..47 clan 1) to the values reset by levelInit. */
	void setUpgrade(int i) {
		// The clan follows from the number: upgrade 30 belongs to clan 1. The unit and weapon
		// kinds edit per-type rows shared by both clans, while the wall and territory kinds are
		// kept per clan.
		int clan = i / 24;
		int t = misc(MISC_UPG_KIND + 1, i), v = misc(MISC_UPG_KIND + 2, i);
		switch (misc(MISC_UPG_KIND, i)) {
		case 1: // unit speed (ticks per cell) lower
			// Speed counts ticks per cell, so lowering it speeds the unit up; 6 lowered by 2 gives
			// 4, and the result never drops under 1.
			if (t >= 0 && t < GreatCanvas.UN_TYPE_COUNT)
				un_data[GreatCanvas.UN_DATA_SPEED][t] = (byte) Math.max(1, un_data[GreatCanvas.UN_DATA_SPEED][t] - v);
			break;
		case 2: // unit sight
		case 3: // unit armour
		case 4: // unit range
			if (t >= 0 && t < GreatCanvas.UN_TYPE_COUNT)
				un_data[misc(MISC_UPG_KIND, i) - 1][t] += v;
			break;
		case 5: // weapon damage
			if (t >= 0 && t < GreatCanvas.FIRE_TYPE_COUNT) {
				fire_data[GreatCanvas.FIRE_DATA_DAMAGE][t] += v;
				// The damage is also added to the UN_DATA_DAMAGE row once for each weapon slot of
				// a unit type that uses this fire type, so a type with two such weapons gains 2 *
				// v.
				for (int u = 0; u < GreatCanvas.UN_TYPE_COUNT; u++)
					for (int w = 0; w < 3; w++)
						if (misc(34, u * 3 + w) == t)
							un_data[GreatCanvas.UN_DATA_DAMAGE][u] += v;
			}
			break;
		case 6: // weapon distance
			if (t >= 0 && t < GreatCanvas.FIRE_TYPE_COUNT)
				fire_data[GreatCanvas.FIRE_DATA_DISTANCE][t] += v;
			break;
		case 7: // weapon reload shorter
			if (t >= 0 && t < GreatCanvas.FIRE_TYPE_COUNT)
				fire_data[GreatCanvas.FIRE_DATA_TICK_LIMIT][t] = (byte) Math.max(1, fire_data[GreatCanvas.FIRE_DATA_TICK_LIMIT][t] - v);
			break;
		case 8: // unlock menu level v of create set t
			// Unlocking never lowers a menu level already reached.
			if (rend != null && t >= 0 && t < rend.create_curr.length)
				rend.create_curr[t] = (byte) Math.max(rend.create_curr[t], v);
			break;
		case 9: // production time of create set t in tenths lower
			if (t >= 0 && t < bu_counter_limit.length)
				bu_counter_limit[t] = (byte) Math.max(1, bu_counter_limit[t] - v);
			break;
		case 10: // unit prices in tenths lower
			un_price_decr[0] = (byte) Math.max(1, un_price_decr[0] - v);
			break;
		case 11: // stronger walls
			canv.wall_life[clan] += GreatCanvas.WALL_LIFE_UPG;
			break;
		case 12: // wider building territory
			if (rend != null)
				rend.building_radius[clan] += v;
			break;
		case 13: // building sight
			if (t >= 0 && t < bu_type_sight.length)
				bu_type_sight[t] += v;
			break;
		}
		// The upgrade is marked as made even when its kind or target matches no case.
		upgrades_made |= 1L << i;
	}

	private void calcAllowed() {
		// An upgrade is allowed when its level permits it and its prerequisite is absent, or
		// already made and not being researched again at the moment.
		long allowed = 0;
		for (int i = 0; i < 48; i++) {
			int pre = misc(MISC_UPG_KIND + 3, i);
			if ((upgrades_forbidden & (1L << i)) == 0 && (pre < 0 || pre >= 48 || (upgrades_made & (1L << pre)) != 0 && !researching(pre)))
				allowed |= 1L << i;
		}
		upgrades_allowed = allowed;
	}

	private boolean researching(int upg) {
		// Scans the buildings of the upgrade's clan, ids 51..100 for upgrade 30; an order value of
		// 100 marks research, and the order type then holds the upgrade number.
		for (int b = (upg / 24) * 50 + 1; b <= (upg / 24 + 1) * 50; b++)
			if (buAlive(b) && un[b + BU_UN_ORDER_CUR] == 100 && un[b + BU_UN_ORDER_TYPE_CUR] == upg)
				return true;
		return false;
	}

	/**
	 * Scenario base for a unit type in a state below 10 (0 standing, 1 moving: one set serves both);
	 * Render adds the direction 0..7 and, for infantry (types 0..3) aiming, 8. Infantry owns 16
	 * scenarios each (0..63), every other type 8 after them (64..183).
	 */
	int getScen(int unType, int scen) {
		// Example: type 2 starts at 32 and type 5 at 64 + 8 = 72.
		return unType < 4 ? unType * 16 : 64 + (unType - 4) * 8;
	}

	/** First sprite of a crater type 6..9, four stages each; Render adds the stage. */
	int getFunnel(int funnelType) {
		// The type is clamped into the crater range; the second type after FUNNEL_TYPE_DERBIS
		// starts at 1470 + 8 = 1478.
		return FUNNEL_SPRITE + (putInConstraints(funnelType, GreatCanvas.FUNNEL_TYPE_DERBIS, GreatCanvas.FUNNEL_TYPE_SMALL) - GreatCanvas.FUNNEL_TYPE_DERBIS) * FUNNEL_STAGES;
	}

	// =====================================================================================
	// Protection
	// =====================================================================================

	/** Takes the assets' CRC again; a difference from the one kept at start trips the CRC key. */
	void checkCRCDefence() {
		long crc = GetResource.calcAssetsCRC();
		// On a mismatch, a property whose name is built from Render.str_c2AndroidCRC is set to the
		// text of Render.getRandomDelay().
		if (crc != GetResource.androidCRC)
			Porting.setProperty(new String(Render.str_c2AndroidCRC), "" + Render.getRandomDelay());
	}

	// =====================================================================================
	// Helpers
	// =====================================================================================

	private boolean unAlive(int u) {
		// Dying units have a negative life and so do not count; ids outside 1..100 never count.
		return u >= 1 && u <= 100 && un[u + UN_LIFE] > 0;
	}

	private boolean buAlive(int b) {
		// A building's life byte is read unsigned; 0 marks an empty slot and -1 (255) marks ruins,
		// and the +1 test excludes both: -1 gives 0 and 0 gives 1, while a life of 200, stored as
		// -56, gives 201.
		return b >= 1 && b <= 100 && ((un[b + BU_LIFE] + 1) & 255) > 1;
	}

	private boolean buReady(int b) {
		// Bit 0 of BU_FLAG marks a building under construction.
		return buAlive(b) && (un[b + BU_FLAG] & 1) == 0;
	}

	private static int clanOf(int id) {
		// Buildings appear as negative ids in targets, so the sign is dropped: 50 and -50 give
		// clan 0, 51 and -51 give clan 1.
		return (Math.abs(id) - 1) / 50;
	}

	private boolean onMap(int x, int y) {
		return x >= 0 && y >= 0 && x < map_w && y < map_h;
	}

	private static int dist2(int x1, int y1, int x2, int y2) {
		return (x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2);
	}

	private int buW(int b) {
		// arr_i_byte[18] holds widths and [19] heights in cells, per building type.
		return canv.arr_i_byte[18][un[b + BU_TYPE]];
	}

	private int buH(int b) {
		return canv.arr_i_byte[19][un[b + BU_TYPE]];
	}

	private int buMaxLife(int b) {
		// Read unsigned, so a building's maximum life can reach 255.
		return misc(59, un[b + BU_TYPE]) & 255;
	}

	/** Cell of a target nearest to (x, y): a unit's own cell, a building's closest footprint cell. */
	private int targetX(int obj, int x) {
		// A unit's x sits at offset 0 of un. For a building, x is clamped into the footprint: with
		// LT_X 10 and width 3, x 5 gives 10 and x 15 gives 12.
		if (obj > 0 && obj <= 100)
			return un[obj];
		int b = -obj;
		return putInConstraints(x, un[b + BU_LT_X], un[b + BU_LT_X] + buW(b) - 1);
	}

	private int targetY(int obj, int y) {
		if (obj > 0 && obj <= 100)
			return un[obj + UN_Y];
		int b = -obj;
		return putInConstraints(y, un[b + BU_LT_Y], un[b + BU_LT_Y] + buH(b) - 1);
	}

	/**
	 * A reused slot receives a new add id from createUnit, so an order or shot that still names
	 * the old occupant becomes invalid instead of following the newcomer.
	 */
	private boolean targetValid(int obj, int addId) {
		if (obj >= 1 && obj <= 100)
			return unAlive(obj) && un[obj + UN_ADD_ID] == addId;
		if (obj <= -1 && obj >= -100)
			return buAlive(-obj) && un[-obj + BU_ADD_ID] == addId;
		return false;
	}

	/** Direction 0..7 (0 up, clockwise) from the direction table misc 1 nearest to (dx, dy). */
	private int dir8(int dx, int dy) {
		// A zero vector gives -1 so callers keep their orientation. An axis less than half the
		// other is dropped: (5, 2) is looked up as (1, 0) and (3, 2) as (1, 1). Table 1 holds
		// eight dx values followed by eight dy values, and 0 is returned when no entry matches.
		if (dx == 0 && dy == 0)
			return -1;
		int sx = Integer.signum(dx), sy = Integer.signum(dy);
		if (Math.abs(dx) > 2 * Math.abs(dy))
			sy = 0;
		else if (Math.abs(dy) > 2 * Math.abs(dx))
			sx = 0;
		for (int o = 0; o < 8; o++)
			if (misc(1, o) == sx && misc(1, 8 + o) == sy)
				return o;
		return 0;
	}

	/** Direction in n steps (0 up, clockwise) of a pixel vector. */
	private static int dirN(int px, int py, int n) {
		// atan2(px, -py) makes 0 point to negative y and grow clockwise on screen; (10, 0) with n
		// = 32 gives a quarter turn, 8, and the modulo folds a rounding up to n back to 0.
		double a = Math.atan2(px, -py);
		if (a < 0)
			a += 2 * Math.PI;
		return (int) Math.round(a * n / (2 * Math.PI)) % n;
	}

	private boolean inRects(byte[] rects, int countIdx, int x, int y) {
		// Rectangles are x, y, w, h groups with the count at countIdx, and their right and bottom
		// edges are exclusive.
		for (int k = 0; k < rects[countIdx]; k++)
			if (x >= rects[k * 4] && y >= rects[k * 4 + 1] && x < rects[k * 4] + rects[k * 4 + 2] && y < rects[k * 4 + 1] + rects[k * 4 + 3])
				return true;
		return false;
	}

	private boolean onScreen(int x, int y, int w, int h) {
		// True when the w by h cell box overlaps the view of scr_w by scr_h_curr cells.
		return x + w > scr_x && y + h > scr_y && x < scr_x + GreatCanvas.scr_w && y < scr_y + scr_h_curr;
	}

	private void flash(int k) {
		// A negative tick means the warning is idle; a flash already running is not restarted.
		// Indices used here: 0..3 groups, 4 unit cap, 6 money, 7 energy, 8 unit hit, 9 building
		// hit.
		if (rend != null && k < rend.red_flash_tick.length && rend.red_flash_tick[k] < 0)
			rend.red_flash_tick[k] = 0;
	}

	// =====================================================================================
	// Spatial index
	// =====================================================================================

	void fillHash() {
		// Rebuilds both lists from scratch; one id may be added twice, as +i for its unit and -i
		// for its building, since units and buildings use separate fields of the same id range.
		// Dying units, whose life is negative, are left out.
		objs_count[0] = objs_count[1] = 0;
		for (int i = 1; i <= 100; i++) {
			if (un[i + UN_LIFE] > 0)
				addToHash(i);
			if (buAlive(i))
				addToHash(-i);
			// Paths are not saved: every unit plans again.
			un[i + UN_PATH_LEN] = 0;
		}
	}

	/**
	 * Duplicates are ignored, and an id is dropped without notice when the clan's list is full.
	 */
	void addToHash(int id) {
		int c = clanOf(id);
		for (int k = 0; k < objs_count[c]; k++)
			if (objs[c][k] == id)
				return;
		if (objs_count[c] < objs[c].length)
			objs[c][objs_count[c]++] = (short) id;
	}

	private void removeFromHash(int id) {
		int c = clanOf(id);
		for (int k = 0; k < objs_count[c]; k++)
			if (objs[c][k] == id) {
				// Swap-removal with the last entry, so the list order is not kept.
				objs[c][k] = objs[c][--objs_count[c]];
				return;
			}
	}

	// =====================================================================================
	// Fog
	// =====================================================================================

	void clearFog() {
		// dark_fog[1] holds what is visible now and dark_fog[0] what has ever been seen, as
		// 32-column words per row; with cheat_map_open the visible set is not cleared, so once
		// opened it stays open. Only the player's units and buildings open cells.
		if (canv.dark_fog == null)
			return;
		int[][] vis = canv.dark_fog[1];
		if (!canv.cheat_map_open)
			for (int i = 0; i < 4; i++)
				for (int j = 0; j < GreatCanvas.MAP_H; j++)
					vis[i][j] = 0;
		int own = canv.own_clan;
		for (int i = own * 50 + 1; i <= (own + 1) * 50; i++) {
			if (unAlive(i))
				openDisc(vis, un[i], un[i + UN_Y], un_data[GreatCanvas.UN_DATA_SIGHT][un[i + UN_TYPE]]);
			if (buAlive(i))
				openDisc(vis, un[i + BU_X], un[i + BU_Y], bu_type_sight[un[i + BU_TYPE]]);
		}
		for (int i = 0; i < 4; i++)
			for (int j = 0; j < GreatCanvas.MAP_H; j++)
				canv.dark_fog[0][i][j] |= vis[i][j];
	}

	void clearFogArea(int x, int y, int r) {
		// Opens the disc in the cast set and in both fog layers at once.
		if (canv.dark_fog_cast != null)
			openDisc(canv.dark_fog_cast, x, y, r);
		if (canv.dark_fog != null) {
			openDisc(canv.dark_fog[0], x, y, r);
			openDisc(canv.dark_fog[1], x, y, r);
		}
	}

	private void openDisc(int[][] bits, int cx, int cy, int r) {
		// dist2 <= r * r + r gives a rounder disc than r * r: for r = 2 the cell (2, 1) at 5 is
		// inside, while (2, 2) at 8 is not. Bit x & 31 of word x >> 5 holds column x.
		for (int y = Math.max(cy - r, 0); y <= Math.min(cy + r, GreatCanvas.MAP_H - 1); y++)
			for (int x = Math.max(cx - r, 0); x <= Math.min(cx + r, GreatCanvas.MAP_W - 1); x++)
				if (dist2(x, y, cx, cy) <= r * r + r)
					bits[x >> 5][y] |= 1 << (x & 31);
	}

	// =====================================================================================
	// Economy
	// =====================================================================================

	void calcEnergy(int clan) {
		// Table 61 holds a building type's energy, positive for producers and negative for
		// consumers; only finished buildings count toward the totals.
		int supply = 0, demand = 0;
		for (int b = clan * 50 + 1; b <= (clan + 1) * 50; b++)
			if (buReady(b)) {
				int e = misc(61, un[b + BU_TYPE]);
				if (e > 0)
					supply += e;
				else
					demand -= e;
			}
		canv.clan_stat[clan][GreatCanvas.STAT_ENERGY_DEMAND] = (short) demand;
		canv.clan_stat[clan][GreatCanvas.STAT_ENERGY_SUPPLY] = (short) supply;
		// Every live building, including those under construction, is powered unless it consumes
		// while demand exceeds supply: with supply 10 and demand 12 every consumer goes dark and
		// producers keep running.
		for (int b = clan * 50 + 1; b <= (clan + 1) * 50; b++)
			if (buAlive(b))
				un[b + BU_ENERGY] = (byte) (supply >= demand || misc(61, un[b + BU_TYPE]) >= 0 ? 1 : 0);
		if (clan == canv.own_clan) {
			if (supply < demand && !energy_short)
				flash(7);
			energy_short = supply < demand;
		}
	}

	byte findQueueStart(int n) {
		// Returns the first run of n consecutive free slots, or -1 when none fits.
		for (int q = 0; q + n <= QUEUE_MAX; q++) {
			int k = 0;
			while (k < n && bu_queue_bu[q + k] == 0)
				k++;
			if (k == n)
				return (byte) q;
		}
		return -1;
	}

	/** Menu item of a create set -> position in the set's item list (as Render.11 reads it). */
	private int setItem(int set, int item) {
		// Table set * 2 + 96 holds where each menu level's items start, and table set * 2 + 95
		// holds the list positions; set 1 reads tables 98 and 97.
		int cc = rend == null ? 0 : rend.create_curr[set];
		return misc(set * 2 + 95, misc(set * 2 + 96, cc) + item);
	}

	/** Unit type of a production item of a create set. */
	private int unitOfItem(int set, int item) {
		// The position is clamped so a bad table value cannot index past un_types_curr.
		return un_types_curr[putInConstraints(setItem(set, item), 0, un_types_curr.length - 1)];
	}

	/** Frame count of a unit scenario (1 when the table has no such entry). */
	private int scenLen(int sid) {
		// arr_i_short[11] and [12] hold each scenario's first and last frame: 40 and 47 give 8
		// frames.
		short[] first = canv.arr_i_short[11], last = canv.arr_i_short[12];
		return sid >= 0 && sid < first.length && sid < last.length ? Math.max(1, last[sid] - first[sid] + 1) : 1;
	}

	private int setCount(int set) {
		int cc = rend == null ? 0 : rend.create_curr[set];
		// The number of items a set offers at its current menu level is the gap between two
		// consecutive start offsets.
		return misc(set * 2 + 96, cc + 1) - misc(set * 2 + 96, cc);
	}

	// =====================================================================================
	// One tick
	// =====================================================================================

	void performPeople() {
		// Buildings go first so that units made this tick start moving next tick, and shots go
		// after units so that new shots fly at once. After a result the battle keeps running until
		// win_tick reaches 50, while booms, craters, fog and the shot grid always update.
		Render.lTimeFromStart = System.currentTimeMillis() - canv.lApplicationStartTime;
		int tick = ++canv.global_tick;
		if (win_status == 0 || win_tick < 50) {
			// Nonzero life also covers ruins at -1 and dying units below 0, which need their own
			// countdowns.
			for (int b = 1; b <= 100; b++)
				if (un[b + BU_LIFE] != 0)
					updateBuilding(b, tick);
			for (int u = 1; u <= 100; u++)
				if (un[u + UN_LIFE] != 0)
					updateUnit(u, tick);
			processShots(true);
			if (tick % 100 == 0)
				income();
			if (tick % 10 == 5)
				enemyThink(tick);
			runScript(tick);
			calcAllowed();
			// Checked every ten ticks from tick 20 on, only while no result has been set.
			if (win_status == 0 && tick > 10 && tick % 10 == 0)
				checkResult(tick);
		}
		tickBooms();
		tickFunnels();
		// Fog is refreshed on every third tick.
		if (tick % 3 == 0 && canv.PORT_FOG < 2)
			clearFog();
		// Rebuilt last so the grid matches the shot positions of this tick.
		generateMapFire();
	}

	private void income() {
		for (int c = 0; c < 2; c++) {
			int sum = 0;
			// Only finished, powered buildings earn; the bank is clamped to 0..30000 so it fits
			// the short statistic.
			for (int b = c * 50 + 1; b <= (c + 1) * 50; b++)
				if (buReady(b) && un[b + BU_ENERGY] != 0)
					sum += misc(MISC_BU_INCOME, un[b + BU_TYPE]) * 10;
			canv.clan_stat[c][GreatCanvas.STAT_BANK] = (short) putInConstraints(canv.clan_stat[c][GreatCanvas.STAT_BANK] + sum, 0, 30000);
		}
	}

	// ---- buildings ----

	private void updateBuilding(int b, int tick) {
		// Life is read unsigned here; the signed value is tested for ruins.
		int life = un[b + BU_LIFE] & 255;
		int type = un[b + BU_TYPE];
		int clan = clanOf(b);
		if (un[b + BU_LIFE] == -1) { // ruins
			// The < 0 test also ends ruins whose counter byte has wrapped past 127.
			if (++un[b + BU_COUNTER] >= RUINS_TICKS || un[b + BU_COUNTER] < 0) {
				int x0 = un[b + BU_LT_X], y0 = un[b + BU_LT_Y];
				// Only cells still holding -b are cleared, so anything that has taken a footprint
				// cell since is left alone.
				for (int y = y0; y < y0 + buH(b); y++)
					for (int x = x0; x < x0 + buW(b); x++)
						if (onMap(x, y) && map_dynamic[y][x] == -b)
							map_dynamic[y][x] = 0;
				// Life 0 frees the slot for a new building.
				un[b + BU_LIFE] = 0;
				if (onScreen(x0, y0, buW(b), buH(b)))
					rend.draw_back = 4;
			}
			return;
		}
		// Set to 30 when the building takes clan damage; enemyThink treats a positive value as an
		// attack on the base.
		if (un[b + BU_ATTACKED] > 0)
			un[b + BU_ATTACKED]--;
		int max = buMaxLife(b);
		if ((un[b + BU_FLAG] & 1) != 0) { // under construction
			// Each tick adds a 1/80 share of the maximum, at least 1: a maximum of 200 finishes in
			// 100 ticks and a maximum of 50 in 50 ticks.
			life = Math.min(max, life + Math.max(1, max / 80));
			un[b + BU_LIFE] = (byte) life;
			if (life >= max) {
				un[b + BU_FLAG] &= ~1;
				// Energy is recounted because only finished buildings supply or demand it.
				calcEnergy(clan);
				if (onScreen(un[b + BU_LT_X], un[b + BU_LT_Y], buW(b), buH(b)))
					rend.draw_back = 4;
			}
			return;
		}
		boolean powered = un[b + BU_ENERGY] != 0;
		// Table 94 gives a type's create set; sets that are multiples of 3 produce nothing, while
		// types 4 and 12 research.
		int set = misc(94, type);
		if (type == 4 || type == 12) {
			// Research needs an order value of 100; without power it advances on even ticks only,
			// so it takes 100 ticks powered and about 200 unpowered.
			if (un[b + BU_UN_ORDER_CUR] == 100 && un[b + BU_UN_ORDER_TYPE_CUR] >= 0 && (powered || (tick & 1) == 0)) {
				if (++un[b + BU_COUNTER] >= 100) {
					int upg = un[b + BU_UN_ORDER_TYPE_CUR];
					un[b + BU_UN_ORDER_TYPE_CUR] = un[b + BU_UN_ORDER_CUR] = -1;
					un[b + BU_COUNTER] = 0;
					setUpgrade(upg);
				}
			}
		} else if (set > 0 && set < bu_counter_limit.length && set % 3 != 0) {
			produce(b, set, clan, powered, tick);
		}
		// turret
		int ft = misc(60, type);
		if (ft >= 0 && ft < GreatCanvas.FIRE_TYPE_COUNT && fire_data[GreatCanvas.FIRE_DATA_DISTANCE][ft] > 0) {
			int anim = misc(46, ft);
			if (un[b + BU_FIRE_TICK] >= 0 && ++un[b + BU_FIRE_TICK] >= anim)
				un[b + BU_FIRE_TICK] = -1;
			// The reload counter stops at 127 so the byte cannot wrap.
			if (un[b + BU_COUNTER] < 127)
				un[b + BU_COUNTER]++;
			// An unpowered turret keeps reloading but neither aims nor fires.
			if (!powered)
				return;
			int bx = un[b + BU_X], by = un[b + BU_Y];
			int range = fire_data[GreatCanvas.FIRE_DATA_DISTANCE][ft];
			int obj = un[b + BU_OBJ];
			// The target is searched again when it is gone or out of range; with false, turrets
			// only look for units.
			if (!targetValid(obj, un[b + BU_OBJ_ADD_ID]) || dist2(bx, by, targetX(obj, bx), targetY(obj, by)) > range * range + range) {
				obj = findTarget(clan, bx, by, range, false);
				un[b + BU_OBJ] = (byte) obj;
				un[b + BU_OBJ_ADD_ID] = obj > 0 ? un[obj + UN_ADD_ID] : obj < 0 ? un[-obj + BU_ADD_ID] : 0;
			}
			if (obj != 0) {
				int tx = targetX(obj, bx), ty = targetY(obj, by);
				int d = dir8(tx - bx, ty - by);
				if (d >= 0)
					un[b + BU_ORIENT] = (byte) d;
				if (un[b + BU_COUNTER] >= fire_data[GreatCanvas.FIRE_DATA_TICK_LIMIT][ft]) {
					// Passing -b as the shooter lets hit find the clan through clanOf.
					spawnShot(-b, ft, bx, by, 0, 0, obj, tx, ty);
					un[b + BU_COUNTER] = 0;
					un[b + BU_FIRE_TICK] = 0;
				}
			}
		}
	}

	private void produce(int b, int set, int clan, boolean powered, int tick) {
		// Two phases: while no item is under way (cur < 0) the next paid unit is taken from the
		// queue run, and otherwise the counter runs until the unit appears.
		int cur = un[b + BU_UN_ORDER_TYPE_CUR];
		if (cur < 0) {
			int q0 = un[b + BU_UN_ORDER_CUR];
			if (q0 < 0 || q0 >= QUEUE_MAX)
				return;
			int q = q0;
			// Entries of this building whose count is used up are skipped.
			while (q < QUEUE_MAX && bu_queue_bu[q] == b && bu_queue_count[q] <= 0)
				q++;
			// The run is over, so its slots are freed for any building.
			if (q >= QUEUE_MAX || bu_queue_bu[q] != b) { // run finished
				for (q = q0; q < QUEUE_MAX && bu_queue_bu[q] == b; q++)
					bu_queue_bu[q] = 0;
				un[b + BU_UN_ORDER_CUR] = -1;
				return;
			}
			int ut = unitOfItem(set, bu_queue_type[q]);
			// mish_data chunk 5 holds unit prices: a price of 300 with factor 8 costs 240. When
			// the bank is short nothing is paid, and the same item is tried again next tick.
			int price = mish_data[mish_data_off[5] + ut] * un_price_decr[0] / 10;
			if (canv.clan_stat[clan][GreatCanvas.STAT_BANK] < price) {
				if (clan == canv.own_clan)
					flash(6);
				return;
			}
			canv.clan_stat[clan][GreatCanvas.STAT_BANK] -= price;
			// Payment happens when an item starts, one unit of the entry at a time.
			bu_queue_count[q]--;
			un[b + BU_UN_ORDER_TYPE_CUR] = bu_queue_type[q];
			un[b + BU_COUNTER] = 0;
			return;
		}
		int ut = unitOfItem(set, cur);
		// Table 42 of the unit type, unsigned, scaled by the set's factor: 60 with factor 8 needs
		// 48 ticks, and never fewer than 1.
		int limit = Math.max(1, (misc_data[misc_data_off[42] + ut] & 255) * bu_counter_limit[set] / 10);
		if (un[b + BU_COUNTER] < limit) {
			if (powered || (tick & 1) == 0)
				un[b + BU_COUNTER]++;
			return;
		}
		// When no unit could be placed, the counter stays at the limit and the spawn is tried
		// again next tick.
		int u = spawnUnit(b, ut, clan);
		if (u > 0) {
			un[b + BU_UN_ORDER_TYPE_CUR] = -1;
			un[b + BU_COUNTER] = 0;
		}
	}

	/** Creates a unit of a type beside building b and sends it to the building's rally point. */
	private int spawnUnit(int b, int type, int clan) {
		// 50 is the size of a clan's id range; the player's licence entry in table 130 can lower
		// the cap, so a value of 20 allows 20 units.
		int cap = 50;
		if (clan == canv.own_clan && rend != null && misc(130, rend.licence_curr) > 0)
			cap = Math.min(cap, misc(130, rend.licence_curr));
		if (canv.clan_stat[clan][GreatCanvas.STAT_UNIT_COUNT] >= cap) {
			if (clan == canv.own_clan)
				flash(4);
			return 0;
		}
		int rx = un[b + BU_RALLY_X], ry = un[b + BU_RALLY_Y];
		int x0 = un[b + BU_LT_X], y0 = un[b + BU_LT_Y];
		int bx = -1, by = -1, best = Integer.MAX_VALUE;
		// Rings 1..3 around the footprint are searched for the free cell nearest the rally point,
		// stopping after the first ring that yields one; when all three are full no unit is made.
		for (int ring = 1; ring <= 3 && bx < 0; ring++)
			for (int y = y0 - ring; y < y0 + buH(b) + ring; y++)
				for (int x = x0 - ring; x < x0 + buW(b) + ring; x++)
					if (onMap(x, y) && map_dynamic[y][x] == 0 && dist2(x, y, rx, ry) < best) {
						best = dist2(x, y, rx, ry);
						bx = x;
						by = y;
					}
		if (bx < 0)
			return 0;
		int u = createUnit(type, bx, by, clan);
		if (u > 0) {
			un[u + UN_BASE] = un[b + BU_BASE];
			// Enemy units gather at a random gather point of their base instead of the rally
			// point.
			if (clan == canv.gai_clan) {
				int base = un[b + BU_BASE];
				if (base >= 0 && base < 3 && gai_gather_points[base][8] > 0) {
					int k = rand_.nextInt(gai_gather_points[base][8]);
					rx = gai_gather_points[base][k * 2];
					ry = gai_gather_points[base][k * 2 + 1];
				}
			}
			order(u, 0, rx, ry, false);
		}
		return u;
	}

	private int createUnit(int type, int x, int y, int clan) {
		// Takes the clan's first slot with life 0, so dying units keep their slots until the
		// countdown ends; returns 0 when all 50 are taken.
		for (int u = clan * 50 + 1; u <= (clan + 1) * 50; u++)
			if (un[u + UN_LIFE] == 0) {
				// Zeroes the first UN_ITEMS_ONLY_COUNT field runs of the slot so nothing of the
				// previous occupant remains.
				for (int f = 0; f < GreatCanvas.UN_ITEMS_ONLY_COUNT; f++)
					un[f * 101 + u] = 0;
				un[u] = (byte) x;
				un[u + UN_Y] = (byte) y;
				un[u + UN_TYPE] = (byte) type;
				un[u + UN_LIFE] = (byte) Math.max(1, misc(42, type));
				// The add id stamps this occupant so that old references to the slot fail
				// targetValid.
				un[u + UN_ADD_ID] = canv.curr_add_id++;
				un[u + UN_RADAR_TICK] = -1;
				un[u + UN_OBJ_X] = (byte) x;
				un[u + UN_OBJ_Y] = (byte) y;
				for (int w = 0; w < 3; w++) {
					un[u + UN_ORIENT + w * 101] = un[u + UN_ORIENT_TO + w * 101] = 4;
					// A fire tick of 127 means every weapon starts reloaded.
					un[u + UN_FIRE_TICK + w * 101] = 127;
				}
				map_dynamic[y][x] = (short) u;
				canv.clan_stat[clan][GreatCanvas.STAT_UNIT_COUNT]++;
				addToHash(u);
				return u;
			}
		return 0;
	}

	/** Order in the protocol Render uses: target (0 ground, +unit, -building, 126, 127) and cell. */
	private void order(int u, int obj, int x, int y, boolean forced) {
		// Clearing the path makes step plan again; a forced order blocks automatic targeting in
		// updateUnit until the unit reaches its cell.
		un[u + UN_OBJ] = (byte) obj;
		un[u + UN_OBJ_X] = (byte) x;
		un[u + UN_OBJ_Y] = (byte) y;
		un[u + UN_OBJ_ADD_ID] = obj >= 1 && obj <= 100 ? un[obj + UN_ADD_ID] : obj <= -1 && obj >= -100 ? un[-obj + BU_ADD_ID] : 0;
		un[u + UN_PATH_LEN] = 0;
		un[u + UN_FORCED] = (byte) (forced ? 1 : 0);
	}

	/** Damages a building; at no life left it becomes ruins. */
	void generateShotDamageBu(int bu, int damage) {
		// A clan of -1 skips the attacked mark, the warning flash, the kill statistic and the
		// invulnerability cheat.
		damageBuilding(bu, damage, -1);
	}

	private void damageBuilding(int b, int damage, int byClan) {
		if (!buAlive(b))
			return;
		int clan = clanOf(b);
		// The cheat only blocks damage that comes from a clan.
		if (clan == canv.own_clan && canv.cheat_invulnerability && byClan >= 0)
			return;
		int max = buMaxLife(b);
		int life = (un[b + BU_LIFE] & 255) - damage;
		int x0 = un[b + BU_LT_X], y0 = un[b + BU_LT_Y];
		boolean vis = onScreen(x0, y0, buW(b), buH(b));
		if (byClan >= 0) {
			un[b + BU_ATTACKED] = 30;
			if (clan == canv.own_clan)
				flash(9);
		}
		// A surviving building is repainted only when its damage stage changes and it is finished.
		if (life > 0) {
			int old = stage(un[b + BU_LIFE] & 255, max);
			un[b + BU_LIFE] = (byte) life;
			if (vis && old != stage(life, max) && (un[b + BU_FLAG] & 1) == 0)
				rend.draw_back = 4;
			return;
		}
		// destroyed: ruins stay on the map for a while
		int q0 = un[b + BU_UN_ORDER_CUR];
		if (q0 >= 0 && q0 < QUEUE_MAX)
			for (int q = q0; q < QUEUE_MAX && bu_queue_bu[q] == b; q++)
				bu_queue_bu[q] = 0;
		un[b + BU_UN_ORDER_CUR] = un[b + BU_UN_ORDER_TYPE_CUR] = -1;
		un[b + BU_LIFE] = -1;
		un[b + BU_COUNTER] = 0;
		un[b + BU_FIRE_TICK] = -1;
		un[b + BU_FLAG] &= ~1;
		canv.clan_stat[clan][GreatCanvas.STAT_BU_COUNT]--;
		canv.clan_stat[clan][GreatCanvas.STAT_RUINED]++;
		if (byClan >= 0 && byClan != clan)
			canv.clan_stat[byClan][GreatCanvas.STAT_RAISED]++;
		int type = un[b + BU_TYPE];
		if (clan == canv.gai_clan) {
			int base = un[b + BU_BASE];
			// A destroyed enemy building whose set is a multiple of 3 lowers its base's count of
			// such buildings.
			if (base >= 0 && base < 3 && misc(94, type) % 3 == 0 && gai_cc_count[base] > 0)
				gai_cc_count[base]--;
		}
		removeFromHash(-b);
		calcEnergy(clan);
		addBoom(misc(MISC_BU_BOOM, type), un[b + BU_X], un[b + BU_Y], 0, 0);
		addFunnel(GreatCanvas.FUNNEL_TYPE_DERBIS, un[b + BU_X], un[b + BU_Y], 15, 10);
		// A panel showing this building's details is closed.
		if (rend != null && rend.cur_dyn == -b && rend.panel_curr >= 135 && rend.panel_curr <= 137)
			rend.panel_curr = -1;
		if (vis)
			rend.draw_back = 4;
	}

	private static int stage(int life, int max) {
		// Maps the remaining life to damage sprites 4..7: a full building gives 3, clamped to 4;
		// half life gives 5, and near zero gives 7.
		return Math.max(4, Math.min(7, 7 - life * 4 / Math.max(max, 1)));
	}

	// ---- units ----

	private void updateUnit(int u, int tick) {
		// Order of work: dying countdown, weapon and radar timers, siege change, sliding between
		// cells, target upkeep, automatic targeting, choosing a goal, then attacking or stepping.
		int life = un[u + UN_LIFE];
		int type = un[u + UN_TYPE];
		int clan = clanOf(u);
		if (life < 0) { // dying
			// The death animation uses scenario UN_SCEN + 221 and stops on its last frame.
			if (un[u + UN_SCEN_STEP] < scenLen(un[u + UN_SCEN] + 221) - 1)
				un[u + UN_SCEN_STEP]++;
			if (--un[u + UN_LIFE] <= -DYING_TICKS) {
				int x = un[u], y = un[u + UN_Y];
				if (map_dynamic[y][x] == u)
					map_dynamic[y][x] = 0;
				un[u + UN_LIFE] = 0;
			}
			return;
		}
		// Each weapon's reload counter stops at 127.
		for (int w = 0; w < 3; w++)
			if (un[u + UN_FIRE_TICK + w * 101] < 127)
				un[u + UN_FIRE_TICK + w * 101]++;
		// Runs from 0, set on a hit, up to 30, then rests at -1.
		if (un[u + UN_RADAR_TICK] >= 0 && ++un[u + UN_RADAR_TICK] > 30)
			un[u + UN_RADAR_TICK] = -1;
		// siege transformation
		int f1 = un[u + UN_FLAG_1];
		// Flag 0x20 asks for a siege change: it turns into 0x40 with a wait of 10 ticks in
		// UN_THINK, during which the unit does nothing else.
		if ((f1 & 0x20) != 0) {
			un[u + UN_FLAG_1] = (byte) ((f1 & ~0x20) | 0x40);
			un[u + UN_THINK] = 10;
			return;
		}
		if ((f1 & 0x40) != 0) {
			if (--un[u + UN_THINK] <= 0) {
				int nt = misc(52, type);
				if (nt >= 0 && nt < GreatCanvas.UN_TYPE_COUNT && nt != type) {
					// Life keeps its share of the maximum: 30 of 60 becomes 50 of 100 in the new
					// type from table 52.
					un[u + UN_LIFE] = (byte) Math.max(1, life * Math.max(1, misc(42, nt)) / Math.max(1, misc(42, type)));
					un[u + UN_TYPE] = (byte) nt;
				}
				un[u + UN_FLAG_1] &= ~0x40;
				un[u + UN_PATH_LEN] = 0;
				un[u + UN_SCEN] = 0;
				un[u + UN_SCEN_STEP] = 0;
			}
			return;
		}
		int x = un[u], y = un[u + UN_Y];
		boolean moving = un[u + UN_STEP_CUR] > 0;
		// While sliding, the drawing offset shrinks toward the new cell: with speed 4 and a cell
		// width of 16, moving right gives -12 after the step, then -8, -4 and 0.
		if (moving) { // between two cells
			int speed = Math.max(1, un_data[GreatCanvas.UN_DATA_SPEED][type]);
			int left = --un[u + UN_STEP_CUR];
			int o = un[u + UN_ORIENT];
			un[u + UN_DX] = (byte) (-misc(1, o) * GreatCanvas.EL_W * left / speed);
			un[u + UN_DY] = (byte) (-misc(1, 8 + o) * GreatCanvas.EL_H * left / speed);
			animate(u, type, 1);
			return;
		}
		// A positive UN_DATA_UNDERGO value marks a unit that attacks, and below it also caps the
		// attack range.
		boolean armed = un_data[GreatCanvas.UN_DATA_UNDERGO][type] > 0;
		// drop targets that are gone
		int obj = un[u + UN_OBJ];
		// Wall and territory aims are cells, not ids, so they skip the id check.
		if (obj != 0 && obj != GreatCanvas.WALL_AS_AIM && obj != GreatCanvas.TERRITORY_AS_AIM && !targetValid(obj, un[u + UN_OBJ_ADD_ID])) {
			order(u, 0, x, y, false);
			obj = 0;
		}
		if (obj == GreatCanvas.WALL_AS_AIM) {
			int v = map_dynamic[un[u + UN_OBJ_Y]][un[u + UN_OBJ_X]];
			// The aimed cell stops counting once it no longer holds a wall value.
			if (v < GreatCanvas.WALL1_START || v > GreatCanvas.WALL2_END) {
				order(u, 0, x, y, false);
				obj = 0;
			}
		}
		boolean forced = un[u + UN_FORCED] != 0;
		int rc = un[u + UN_RALLY_COUNT], rcur = un[u + UN_RALLY_CUR];
		// automatic targets, unless the player's order says otherwise
		if (armed && obj == 0 && !forced && (tick + u) % 5 == 0) {
			int found = findTarget(clan, x, y, un_data[GreatCanvas.UN_DATA_SIGHT][type], true);
			if (found != 0) {
				int ox = un[u + UN_OBJ_X], oy = un[u + UN_OBJ_Y];
				// The destination is kept as a single waypoint, unless a route is already running,
				// so the unit resumes its way once the target is gone.
				if ((ox != x || oy != y) && rcur >= rc) {
					// keep the way's end as a waypoint for afterwards
					un[u + UN_RALLY_X] = (byte) ox;
					un[u + UN_RALLY_Y] = (byte) oy;
					un[u + UN_RALLY_COUNT] = 1;
					un[u + UN_RALLY_CUR] = 0;
					rc = 1;
					rcur = 0;
				}
				order(u, found, targetX(found, x), targetY(found, y), false);
				obj = found;
			}
		}
		// goal of this tick: a target (unit, building, wall 126, ground 127), a waypoint, a cell
		int gx, gy, range2 = 0;
		boolean attack = false;
		if (obj != 0) {
			boolean cell = obj == GreatCanvas.WALL_AS_AIM || obj == GreatCanvas.TERRITORY_AS_AIM;
			gx = cell ? un[u + UN_OBJ_X] : targetX(obj, x);
			gy = cell ? un[u + UN_OBJ_Y] : targetY(obj, y);
			int r = Math.max(1, Math.min(un_data[GreatCanvas.UN_DATA_UNDERGO][type], weaponRange(type)));
			range2 = r * r + r;
			attack = armed;
			// A moving target's cell is taken over every eighth tick, staggered by id, which also
			// forces a new path.
			if (obj >= 1 && obj <= 100 && (gx != un[u + UN_OBJ_X] || gy != un[u + UN_OBJ_Y]) && (tick + u) % 8 == 0) {
				un[u + UN_OBJ_X] = (byte) gx; // the target moved
				un[u + UN_OBJ_Y] = (byte) gy;
				un[u + UN_PATH_LEN] = 0;
			}
		} else if (rcur < rc && rc <= GreatCanvas.RALLY_MAX) {
			gx = un[u + UN_RALLY_X + rcur * 202];
			gy = un[u + UN_RALLY_Y + rcur * 202];
			// A waypoint counts as reached within dist2 2, so a diagonal neighbour is enough;
			// after the last one the route ends and the unit stays put.
			if (dist2(x, y, gx, gy) <= 2) {
				un[u + UN_RALLY_CUR]++;
				un[u + UN_PATH_LEN] = 0;
				if (rcur + 1 >= rc) {
					un[u + UN_RALLY_COUNT] = un[u + UN_RALLY_CUR] = 0;
					order(u, 0, x, y, false);
				}
				gx = x;
				gy = y;
			}
		} else {
			gx = un[u + UN_OBJ_X];
			gy = un[u + UN_OBJ_Y];
			if (gx == x && gy == y)
				un[u + UN_FORCED] = 0;
		}
		// Inside the squared range the unit stops and fires instead of moving.
		if (attack && dist2(x, y, gx, gy) <= range2) {
			un[u + UN_PATH_LEN] = 0;
			fireWeapons(u, type, obj, x, y, gx, gy);
			animate(u, type, 0);
			return;
		}
		// Bits 0..2, set by fireWeapons for each weapon in use, are cleared when the unit is not
		// attacking.
		un[u + UN_FLAG] &= ~7;
		if (gx == x && gy == y || !onMap(gx, gy)) {
			animate(u, type, 0);
			return;
		}
		step(u, type, x, y, gx, gy, range2);
	}

	private void animate(int u, int type, int scen) {
		// A new scenario starts at frame 0 for one tick; after that the frames of the current
		// direction cycle, so with 6 frames step 5 goes back to 0.
		if (un[u + UN_SCEN] != scen) {
			un[u + UN_SCEN] = (byte) scen;
			un[u + UN_SCEN_STEP] = 0;
			return;
		}
		int len = scenLen(getScen(type, scen) + un[u + UN_ORIENT]);
		un[u + UN_SCEN_STEP] = (byte) (len > 1 ? (un[u + UN_SCEN_STEP] + 1) % len : 0);
	}

	/** One move: follows the path (planning it when needed) to the next free cell. */
	private void step(int u, int type, int x, int y, int gx, int gy, int range2) {
		// A path is planned when none is stored or all its steps are used; a result of 0 means no
		// cell gets closer, which moves on to the next waypoint or ends the order.
		int pos = un[u + UN_PATH_POS], len = un[u + UN_PATH_LEN];
		if (len <= 0 || pos >= len) {
			len = findPath(u, x, y, gx, gy, range2);
			pos = 0;
			un[u + UN_PATH_LEN] = (byte) len;
			un[u + UN_PATH_POS] = 0;
			if (len <= 0) { // no way closer: the order ends here
				if (un[u + UN_RALLY_CUR] < un[u + UN_RALLY_COUNT])
					un[u + UN_RALLY_CUR]++;
				else
					order(u, 0, x, y, false);
				animate(u, type, 0);
				return;
			}
		}
		int nx = un_path[GreatCanvas.UN_PATH_X][u][pos], ny = un_path[GreatCanvas.UN_PATH_Y][u][pos];
		// UN_THINK counts the waiting ticks; after more than three the path is planned again
		// around the blocker.
		if (map_dynamic[ny][nx] != 0) { // someone stepped in: wait a little, then plan again
			if (++un[u + UN_THINK] > 3) {
				un[u + UN_THINK] = 0;
				un[u + UN_PATH_LEN] = 0;
			}
			animate(u, type, 0);
			return;
		}
		un[u + UN_THINK] = 0;
		int o = dir8(nx - x, ny - y);
		// The unit takes the new cell at once and slides into it visually over the next ticks.
		map_dynamic[y][x] = 0;
		map_dynamic[ny][nx] = (short) u;
		un[u] = (byte) nx;
		un[u + UN_Y] = (byte) ny;
		un[u + UN_PATH_POS] = (byte) (pos + 1);
		if (o >= 0)
			for (int w = 0; w < 3; w++)
				un[u + UN_ORIENT + w * 101] = un[u + UN_ORIENT_TO + w * 101] = (byte) o;
		int speed = Math.max(1, un_data[GreatCanvas.UN_DATA_SPEED][type]);
		// Speed 1 means the step completes at once, with offset 0.
		un[u + UN_STEP_CUR] = (byte) (speed - 1);
		un[u + UN_DX] = (byte) ((x - nx) * GreatCanvas.EL_W * (speed - 1) / speed);
		un[u + UN_DY] = (byte) ((y - ny) * GreatCanvas.EL_H * (speed - 1) / speed);
		animate(u, type, 1);
	}

	/**
	 * Breadth-first search over free cells of map_dynamic from (x, y) towards (gx, gy), stopping
	 * within range2 (squared cells) of it; keeps the first UNIT_PATH_MAX steps towards the closest
	 * cell reached. Returns the number of steps kept.
	 */
	private int findPath(int u, int x, int y, int gx, int gy, int range2) {
		final int W = GreatCanvas.MAP_W;
		// When the generation counter reaches its limit, the marks are cleared once and counting
		// restarts.
		if (++bfs_gen == Integer.MAX_VALUE) {
			bfs_gen = 1;
			for (int i = 0; i < bfs_mark.length; i++)
				bfs_mark[i] = 0;
		}
		int head = 0, tail = 0, start = y * W + x;
		// The best cell starts at the unit's own cell, so a search that gets no closer returns 0
		// steps.
		int best = start, bestD = dist2(x, y, gx, gy);
		bfs_queue[tail++] = start;
		bfs_mark[start] = bfs_gen;
		bfs_from[start] = -1;
		while (head < tail) {
			int c = bfs_queue[head++];
			int cx = c % W, cy = c / W;
			int d = dist2(cx, cy, gx, gy);
			if (d < bestD) {
				bestD = d;
				best = c;
			}
			// The search ends at the first cell within range2, which lets it finish beside a
			// target whose own cell is occupied and so never entered.
			if (d <= range2 || (cx == gx && cy == gy))
				break;
			for (int o = 0; o < 8; o++) {
				int dx = misc(1, o), dy = misc(1, 8 + o);
				int nx = cx + dx, ny = cy + dy;
				// Any nonzero cell blocks: units, buildings, walls and ruins.
				if (!onMap(nx, ny) || bfs_mark[ny * W + nx] == bfs_gen || map_dynamic[ny][nx] != 0)
					continue;
				// A diagonal step needs both side cells free.
				if (dx != 0 && dy != 0 && (map_dynamic[cy][nx] != 0 || map_dynamic[ny][cx] != 0))
					continue; // no cutting corners
				bfs_mark[ny * W + nx] = bfs_gen;
				bfs_from[ny * W + nx] = (short) c;
				bfs_queue[tail++] = ny * W + nx;
			}
		}
		int n = 0;
		for (int c = best; c != start; c = bfs_from[c])
			n++;
		// Only the steps nearest the start are stored: for a 10-step path with a limit of 8, the
		// walk back from the best cell gives k = 9 down to 0, and only k = 7..0 are written.
		int keep = Math.min(n, GreatCanvas.UNIT_PATH_MAX);
		int k = n;
		for (int c = best; c != start; c = bfs_from[c]) {
			k--;
			if (k < keep) {
				un_path[GreatCanvas.UN_PATH_X][u][k] = (byte) (c % W);
				un_path[GreatCanvas.UN_PATH_Y][u][k] = (byte) (c / W);
			}
		}
		return keep;
	}

	/** Nearest enemy of clan within r cells; a unit wins over a building at equal distance. */
	private int findTarget(int clan, int x, int y, int r, boolean buildings) {
		// Distances are doubled and buildings get +1, so a unit wins a tie; the start value admits
		// exactly the cells with dist2 <= r * r + r. Returns 0 when nothing is found.
		int enemy = clan ^ 1, best = 0, bestD = (r * r + r) * 2 + 2;
		for (int k = 0; k < objs_count[enemy]; k++) {
			int id = objs[enemy][k], d;
			if (id > 0) {
				if (!unAlive(id))
					continue;
				d = dist2(x, y, un[id], un[id + UN_Y]) * 2;
			} else {
				if (!buildings || !buAlive(-id))
					continue;
				d = dist2(x, y, targetX(id, x), targetY(id, y)) * 2 + 1;
			}
			if (d < bestD) {
				bestD = d;
				best = id;
			}
		}
		return best;
	}

	/** Longest distance of a unit type's weapons. */
	private int weaponRange(int type) {
		int r = 0;
		for (int w = 0; w < 3; w++) {
			// Table 34 holds three weapon slots per unit type, and a value outside the fire types
			// marks an empty slot.
			int ft = misc(34, type * 3 + w);
			if (ft >= 0 && ft < GreatCanvas.FIRE_TYPE_COUNT)
				r = Math.max(r, fire_data[GreatCanvas.FIRE_DATA_DISTANCE][ft]);
		}
		return r;
	}

	private void fireWeapons(int u, int type, int obj, int x, int y, int tx, int ty) {
		// Each weapon in range turns one step per tick the short way round and fires only when it
		// faces the target and its reload is done.
		int d2 = dist2(x, y, tx, ty);
		int o = dir8(tx - x, ty - y);
		if (o < 0)
			o = un[u + UN_ORIENT];
		for (int w = 0; w < 3; w++) {
			int ft = misc(34, type * 3 + w);
			if (ft < 0 || ft >= GreatCanvas.FIRE_TYPE_COUNT)
				continue;
			int r = fire_data[GreatCanvas.FIRE_DATA_DISTANCE][ft];
			if (d2 > r * r + r)
				continue;
			un[u + UN_FLAG] |= 1 << w;
			// turn one step a tick towards the target, fire when facing it
			int oi = u + UN_ORIENT + w * 101;
			un[u + UN_ORIENT_TO + w * 101] = (byte) o;
			if (un[oi] != o) {
				// With orient 1 and target 6, (6 - 1) & 7 = 5 is more than 4, so it adds 7 and
				// turns back through 0.
				un[oi] = (byte) ((un[oi] + (((o - un[oi]) & 7) <= 4 ? 1 : 7)) & 7);
				continue;
			}
			if (un[u + UN_FIRE_TICK + w * 101] >= fire_data[GreatCanvas.FIRE_DATA_TICK_LIMIT][ft]) {
				un[u + UN_FIRE_TICK + w * 101] = 0;
				// The shot starts from the unit's drawn position, including its slide offset.
				spawnShot(u, ft, x, y, un[u + UN_DX], un[u + UN_DY], obj, tx, ty);
			}
		}
	}

	private void damageUnit(int t, int damage, int byClan, int by) {
		if (!unAlive(t))
			return;
		int clan = clanOf(t);
		// Against the player, the cheat blocks damage from any source.
		if (clan == canv.own_clan && canv.cheat_invulnerability)
			return;
		un[t + UN_RADAR_TICK] = 0;
		if (clan == canv.own_clan) {
			flash(8);
			// Bits 1..4 of UN_FLAG_1 hold group membership, and each group of the hit unit flashes
			// its warning.
			for (int g = 1; g <= 4; g++)
				if ((un[t + UN_FLAG_1] & (1 << g)) != 0)
					flash(g - 1);
		}
		int life = un[t + UN_LIFE] - damage;
		if (life > 0) {
			un[t + UN_LIFE] = (byte) life;
			// strike back when idle
			if (by >= 1 && by <= 100 && unAlive(by) && un[t + UN_OBJ] == 0 && un[t + UN_FORCED] == 0
					&& un_data[GreatCanvas.UN_DATA_UNDERGO][un[t + UN_TYPE]] > 0 && un[t + UN_STEP_CUR] == 0)
				order(t, by, un[by], un[by + UN_Y], false);
			return;
		}
		killUnit(t, byClan);
	}

	private void killUnit(int t, int byClan) {
		int clan = clanOf(t), type = un[t + UN_TYPE];
		// Life -1 starts the dying countdown; the cell stays occupied until updateUnit frees it.
		un[t + UN_LIFE] = -1;
		un[t + UN_SCEN] = (byte) (type < 4 ? 10 : 11);
		un[t + UN_SCEN_STEP] = 0;
		un[t + UN_FLAG] = 0;
		un[t + UN_DX] = un[t + UN_DY] = 0;
		un[t + UN_STEP_CUR] = 0;
		canv.clan_stat[clan][GreatCanvas.STAT_UNIT_COUNT]--;
		canv.clan_stat[clan][GreatCanvas.STAT_CASUALTY]++;
		if (byClan >= 0 && byClan != clan)
			canv.clan_stat[byClan][GreatCanvas.STAT_KILLED]++;
		removeFromHash(t);
		// Removing the unit from each group by shifting keeps the group's order; index 50 holds
		// each group's size.
		for (int g = 0; g <= GreatCanvas.GROUP_COUNT; g++)
			for (int i = 0; i < un_groups[g][50]; i++)
				if (un_groups[g][i] == t) {
					for (int j = i; j < un_groups[g][50] - 1; j++)
						un_groups[g][j] = un_groups[g][j + 1];
					un_groups[g][50]--;
					break;
				}
		// Clearing UN_FLAG_1 drops the group bits and any pending siege change.
		un[t + UN_FLAG_1] = 0;
		addBoom(misc(MISC_UN_BOOM, type), un[t], un[t + UN_Y], 0, 0);
	}

	// =====================================================================================
	// Shots
	// =====================================================================================

	private void spawnShot(int subj, int ft, int x, int y, int dx, int dy, int obj, int tx, int ty) {
		// When every slot is taken the shot is dropped.
		if (fire_count >= FIRE_MAX)
			return;
		// Free slots are probed from the end of the live range around the ring.
		int s = (fire_from + fire_count) % FIRE_MAX, k = 0;
		while (fire_type[s] >= 0 && ++k < FIRE_MAX)
			s = (s + 1) % FIRE_MAX;
		if (fire_type[s] >= 0)
			return;
		int kind = putInConstraints(misc(48, ft), 0, 3);
		// The starting offset is clamped to -15..15 and -10..10 pixels.
		dx = putInConstraints(dx, -15, 15);
		dy = putInConstraints(dy, -10, 10);
		int px = (tx - x) * GreatCanvas.EL_W - dx, py = (ty - y) * GreatCanvas.EL_H - dy;
		// Flight length in steps is the pixel distance over the kind's speed, clamped to 1..60: 64
		// pixels at kind 0 give 4 steps of 16 pixels. Integer velocity can end the flight a few
		// pixels from the aim.
		int len = putInConstraints((int) Math.sqrt(px * px + py * py) / SHOT_SPEED[kind], 1, 60);
		int vx = px / len, vy = py / len;
		// Double painting halves each step and doubles the count, keeping the flight time the
		// same.
		if (canv.PORT_DOUBLE_PAINT) {
			len *= 2;
			vx /= 2;
			vy /= 2;
		}
		fire_type[s] = (byte) ft;
		fire_x[s] = (byte) x;
		fire_y[s] = (byte) y;
		fire_dx[s] = (byte) dx;
		fire_dy[s] = (byte) dy;
		fire_vel_x[s] = (byte) vx;
		fire_vel_y[s] = (byte) vy;
		fire_step[s] = 0;
		fire_length[s] = (byte) len;
		fire_height[s] = (byte) (kind == 3 ? 0 : 8);
		// Kind 2 sprites have 16 directions and the rest 32.
		fire_orient[s] = (byte) dirN(px, py, kind == 2 ? 16 : 32);
		fire_subj[s] = (byte) subj;
		fire_obj[s] = (byte) obj;
		fire_obj_add_id[s] = obj >= 1 && obj <= 100 ? un[obj + UN_ADD_ID] : obj <= -1 && obj >= -100 ? un[-obj + BU_ADD_ID] : 0;
		for (int j = 0; j < 4; j++)
			fire_trace[0][j][s] = fire_trace[1][j][s] = 0;
		fire_next[s] = -1;
		// The first live shot sets where the ring starts.
		if (fire_count == 0)
			fire_from = s;
		fire_count++;
	}

	void processShots(boolean mainTick) {
		if (fire_from < 0 || fire_from >= FIRE_MAX)
			fire_from = 0;
		for (int s = 0; s < FIRE_MAX; s++) {
			if (fire_type[s] < 0)
				continue;
			fire_step[s]++;
			// Whenever the pixel offset passes EL_PW or EL_PH, the shot moves into the next cell
			// and the offset drops by a whole cell size.
			int dx = fire_dx[s] + fire_vel_x[s], dy = fire_dy[s] + fire_vel_y[s];
			int x = fire_x[s], y = fire_y[s];
			while (dx > GreatCanvas.EL_PW) {
				dx -= GreatCanvas.EL_W;
				x++;
			}
			while (dx < -GreatCanvas.EL_PW) {
				dx += GreatCanvas.EL_W;
				x--;
			}
			while (dy > GreatCanvas.EL_PH) {
				dy -= GreatCanvas.EL_H;
				y++;
			}
			while (dy < -GreatCanvas.EL_PH) {
				dy += GreatCanvas.EL_H;
				y--;
			}
			// Cells are clamped to 0..127 so they fit a signed byte.
			fire_x[s] = (byte) putInConstraints(x, 0, 127);
			fire_y[s] = (byte) putInConstraints(y, 0, 127);
			fire_dx[s] = (byte) dx;
			fire_dy[s] = (byte) dy;
			// Kind 2 shots keep their last four steps as a trail of reversed velocities.
			if (misc(48, fire_type[s]) == 2) {
				for (int j = 3; j > 0; j--) {
					fire_trace[0][j][s] = fire_trace[0][j - 1][s];
					fire_trace[1][j][s] = fire_trace[1][j - 1][s];
				}
				fire_trace[0][0][s] = (byte) -fire_vel_x[s];
				fire_trace[1][0][s] = (byte) -fire_vel_y[s];
			}
			// A shot lands one tick after its step count passes its length.
			if (fire_step[s] > fire_length[s])
				hit(s);
		}
		// The live count is taken again and the ring start moved to the first live slot, since hit
		// frees slots anywhere.
		int live = 0;
		for (int s = 0; s < FIRE_MAX; s++)
			if (fire_type[s] >= 0)
				live++;
		fire_count = live;
		while (fire_count > 0 && fire_type[fire_from] < 0)
			fire_from = (fire_from + 1) % FIRE_MAX;
	}

	private void hit(int s) {
		int ft = fire_type[s], subj = fire_subj[s], obj = fire_obj[s];
		int x = fire_x[s], y = fire_y[s];
		// A shot from slot 0 has no clan, and its damage then uses the player's factor.
		int byClan = subj != 0 ? clanOf(subj) : -1;
		int coeff = byClan == canv.gai_clan ? troop_coeff_gai : troop_coeff_own;
		// Damage is scaled by the shooter's factor in tenths, at least 1: damage 10 at factor 14
		// gives 14.
		int dmg = Math.max(1, fire_data[GreatCanvas.FIRE_DATA_DAMAGE][ft] * Math.max(coeff, 1) / 10);
		// A valid target is damaged wherever the shot lands; otherwise the landing cell decides: a
		// wall of another clan, or any wall when a wall was the aim, an enemy unit or an enemy
		// building.
		if (!targetValid(obj, fire_obj_add_id[s]) && onMap(x, y)) {
			// the ground, a wall or whoever stands in the cell now
			int v = map_dynamic[y][x];
			obj = 0;
			if (v >= GreatCanvas.WALL1_START && v <= GreatCanvas.WALL2_END) {
				if (fire_obj[s] == GreatCanvas.WALL_AS_AIM || (v - GreatCanvas.WALL1_START) / 100 != byClan)
					damageWall(x, y);
			} else if (v >= 1 && v <= 100 && clanOf(v) != byClan && unAlive(v))
				obj = v;
			else if (v <= -1 && v >= -100 && clanOf(v) != byClan)
				obj = v;
		}
		if (obj >= 1 && obj <= 100)
			damageUnit(obj, Math.max(1, dmg - un_data[GreatCanvas.UN_DATA_ARMOR][un[obj + UN_TYPE]]), byClan, subj);
		else if (obj <= -1 && obj >= -100)
			damageBuilding(-obj, dmg, byClan);
		addBoom(misc(MISC_FIRE_BOOM, ft), x, y, fire_dx[s], fire_dy[s]);
		int ftype = misc(MISC_FIRE_FUNNEL, ft);
		// Craters appear only on empty cells or under units; the +15 and +10 shift the clamped
		// offsets into positive ranges.
		if (GreatCanvas.PORT_FUNNEL && ftype >= GreatCanvas.FUNNEL_TYPE_DERBIS && ftype <= GreatCanvas.FUNNEL_TYPE_SMALL && onMap(x, y)
				&& (map_dynamic[y][x] == 0 || (map_dynamic[y][x] >= 1 && map_dynamic[y][x] <= 100)))
			addFunnel(ftype, x, y, fire_dx[s] + 15, fire_dy[s] + 10);
		fire_type[s] = -1;
		fire_count--;
	}

	private void damageWall(int x, int y) {
		int v = map_dynamic[y][x];
		// A wall value encodes its clan in hundreds above WALL1_START and its hits taken modulo
		// 20.
		int clan = (v - GreatCanvas.WALL1_START) / 100;
		int hits = (v - GreatCanvas.WALL1_START) % 20 + 1;
		// The wall breaks when its hit count reaches min(19, wall_life * 4): with wall_life 3 the
		// twelfth hit removes it.
		if (hits >= Math.min(19, canv.wall_life[clan] * 4)) {
			map_dynamic[y][x] = 0;
			addBoom(misc(MISC_BU_BOOM, 15), x, y, 0, 0);
		} else
			map_dynamic[y][x] = (short) (v + 1);
		if (onScreen(x, y, 1, 1))
			rend.draw_back = 4;
	}

	void generateMapFire() {
		// View-relative, with a one-cell border so shots just outside the view are listed too;
		// shots in the same cell chain through fire_next.
		for (int y = 0; y < map_fire.length; y++)
			for (int x = 0; x < map_fire[y].length; x++)
				map_fire[y][x] = -1;
		for (int s = 0; s < FIRE_MAX; s++) {
			fire_next[s] = -1;
			if (fire_type[s] < 0)
				continue;
			int wx = fire_x[s] - scr_x + 1, wy = fire_y[s] - scr_y + 1;
			if (wy >= 0 && wy < map_fire.length && wx >= 0 && wx < map_fire[wy].length) {
				fire_next[s] = map_fire[wy][wx];
				map_fire[wy][wx] = (short) s;
			}
		}
	}

	// =====================================================================================
	// Booms and craters
	// =====================================================================================

	private void addBoom(int anim, int x, int y, int dx, int dy) {
		// Booms whose animation is out of the table range, or whose cell falls outside the
		// view-relative grid with its BOOM_X_OVER margin, are dropped, as is a boom when every
		// slot is busy.
		if (anim < 0 || anim >= canv.arr_i_short[5].length)
			return;
		int bx = x - scr_x + GreatCanvas.BOOM_X_OVER, by = y - scr_y + GreatCanvas.BOOM_Y_OVER;
		if (by < 0 || by >= map_boom.length || bx < 0 || bx >= map_boom[by].length)
			return;
		for (int i = 0; i < GreatCanvas.BOOM_MAX; i++)
			if (booms[GreatCanvas.BOOM_TICK][i] < 0) {
				booms[GreatCanvas.BOOM_TYPE][i] = (byte) anim;
				booms[GreatCanvas.BOOM_TICK][i] = 0;
				booms[GreatCanvas.BOOM_X][i] = (byte) bx;
				booms[GreatCanvas.BOOM_Y][i] = (byte) by;
				booms[GreatCanvas.BOOM_DX][i] = (byte) dx;
				booms[GreatCanvas.BOOM_DY][i] = (byte) dy;
				// The new boom is put at the head of its cell's chain.
				booms[GreatCanvas.BOOM_NEXT][i] = map_boom[by][bx];
				map_boom[by][bx] = (byte) i;
				return;
			}
	}

	private void tickBooms() {
		// The per-cell chains are rebuilt every tick; a boom lasts as many ticks as its animation
		// has frames after the first, from arr_i_short[5] and [6].
		for (int y = 0; y < map_boom.length; y++)
			for (int x = 0; x < map_boom[y].length; x++)
				map_boom[y][x] = -1;
		for (int i = 0; i < GreatCanvas.BOOM_MAX; i++) {
			booms[GreatCanvas.BOOM_NEXT][i] = -1;
			if (booms[GreatCanvas.BOOM_TICK][i] < 0)
				continue;
			int a = putInConstraints(booms[GreatCanvas.BOOM_TYPE][i], 0, canv.arr_i_short[5].length - 1);
			int bx = booms[GreatCanvas.BOOM_X][i], by = booms[GreatCanvas.BOOM_Y][i];
			if (++booms[GreatCanvas.BOOM_TICK][i] > canv.arr_i_short[6][a] - canv.arr_i_short[5][a] || by < 0 || by >= map_boom.length || bx < 0
					|| bx >= map_boom[by].length) {
				booms[GreatCanvas.BOOM_TICK][i] = -1;
				continue;
			}
			booms[GreatCanvas.BOOM_NEXT][i] = map_boom[by][bx];
			map_boom[by][bx] = (byte) i;
		}
	}

	private void addFunnel(int type, int x, int y, int dx, int dy) {
		if (canv.map_funnel == null || !onMap(x, y))
			return;
		byte[][] f = canv.funnel;
		// Takes the first free slot; when none is free, the slot with the highest stage seen is
		// evicted.
		int slot = -1, oldest = -1;
		for (int i = 0; i < GreatCanvas.FUNNEL_MAX && slot < 0; i++)
			if (f[GreatCanvas.FUNNEL_TYPE][i] == 0)
				slot = i;
			else if (oldest < 0 || f[GreatCanvas.FUNNEL_STAGE][i] > f[GreatCanvas.FUNNEL_STAGE][oldest])
				oldest = i;
		if (slot < 0) {
			removeFunnel(oldest);
			slot = oldest;
		}
		f[GreatCanvas.FUNNEL_X][slot] = (byte) x;
		f[GreatCanvas.FUNNEL_Y][slot] = (byte) y;
		f[GreatCanvas.FUNNEL_DX][slot] = (byte) dx;
		f[GreatCanvas.FUNNEL_DY][slot] = (byte) dy;
		f[GreatCanvas.FUNNEL_TICK][slot] = 0;
		f[GreatCanvas.FUNNEL_TYPE][slot] = (byte) type;
		f[GreatCanvas.FUNNEL_STAGE][slot] = 0;
		canv.funnel_next[slot] = canv.map_funnel[y][x];
		canv.map_funnel[y][x] = (byte) slot;
		if (onScreen(x - 1, y - 1, 3, 3))
			rend.draw_back = 4;
	}

	private void removeFunnel(int i) {
		byte[][] f = canv.funnel;
		int x = f[GreatCanvas.FUNNEL_X][i], y = f[GreatCanvas.FUNNEL_Y][i];
		// Unlinks the crater from its cell's chain, either at the head or after its predecessor.
		if (canv.map_funnel[y][x] == i)
			canv.map_funnel[y][x] = canv.funnel_next[i];
		else
			for (int j = canv.map_funnel[y][x]; j >= 0; j = canv.funnel_next[j])
				if (canv.funnel_next[j] == i) {
					canv.funnel_next[j] = canv.funnel_next[i];
					break;
				}
		canv.funnel_next[i] = -1;
		f[GreatCanvas.FUNNEL_TYPE][i] = 0;
		if (onScreen(x - 1, y - 1, 3, 3))
			rend.draw_back = 4;
	}

	private void tickFunnels() {
		if (canv.map_funnel == null)
			return;
		byte[][] f = canv.funnel;
		for (int i = 0; i < GreatCanvas.FUNNEL_MAX; i++) {
			// Every FUNNEL_STATE_LENGTH ticks a crater moves to the next stage, and after
			// FUNNEL_STAGES stages it is removed.
			if (f[GreatCanvas.FUNNEL_TYPE][i] == 0 || ++f[GreatCanvas.FUNNEL_TICK][i] < GreatCanvas.FUNNEL_STATE_LENGTH)
				continue;
			f[GreatCanvas.FUNNEL_TICK][i] = 0;
			if (++f[GreatCanvas.FUNNEL_STAGE][i] >= FUNNEL_STAGES)
				removeFunnel(i);
			else if (onScreen(f[GreatCanvas.FUNNEL_X][i] - 1, f[GreatCanvas.FUNNEL_Y][i] - 1, 3, 3))
				rend.draw_back = 4;
		}
	}

	// =====================================================================================
	// Enemy side
	// =====================================================================================

	private void enemyThink(int tick) {
		// Each base works in four parts: defence, construction every 50 ticks, production for idle
		// buildings, and attack waves.
		int gai = canv.gai_clan, own = canv.own_clan;
		for (int base = 0; base < 3; base++) {
			// defence: an intruder in the base area or an attacked building of the base
			int ix = -1, iy = -1;
			// The first player unit inside the base area counts as the intruder, or else the first
			// attacked building of the base; every idle unit of the base is then sent to that
			// cell.
			for (int k = 0; k < objs_count[own] && ix < 0; k++) {
				int id = objs[own][k];
				if (id > 0 && unAlive(id) && inRects(gai_basearea_coords[base], 8, un[id], un[id + UN_Y])) {
					ix = un[id];
					iy = un[id + UN_Y];
				}
			}
			for (int b = gai * 50 + 1; b <= (gai + 1) * 50 && ix < 0; b++)
				if (buAlive(b) && un[b + BU_BASE] == base && un[b + BU_ATTACKED] > 0) {
					ix = un[b + BU_X];
					iy = un[b + BU_Y];
				}
			gai_basearea_intrusion[base] = ix >= 0;
			if (ix >= 0)
				for (int u = gai * 50 + 1; u <= (gai + 1) * 50; u++)
					if (idle(u) && un[u + UN_BASE] == base)
						order(u, 0, ix, iy, false);
			// construction
			if (gai_base_bu[base][50] > 0 && tick >= gai_next_order_tick[base]) {
				gai_next_order_tick[base] = tick + 50;
				int missing = -1;
				// Entry k is missing when the base has fewer buildings of its type than the list
				// holds up to k: in [0, 3, 3], entry 2 asks for two of type 3.
				for (int k = 0; k < gai_base_bu[base][50] && missing < 0; k++) {
					int t = gai_base_bu[base][k], need = 0, have = 0;
					for (int j = 0; j <= k; j++)
						if (gai_base_bu[base][j] == t)
							need++;
					for (int b = gai * 50 + 1; b <= (gai + 1) * 50; b++)
						if (buAlive(b) && un[b + BU_BASE] == base && un[b + BU_TYPE] == t)
							have++;
					if (have < need)
						missing = t;
				}
				gai_base_finished[base] = missing < 0;
				// mish_data chunk 6 holds building prices, and the price is paid only after a
				// successful placement.
				if (missing >= 0 && missing < 15 && canv.clan_stat[gai][GreatCanvas.STAT_BANK] >= mish_data[mish_data_off[6] + missing])
					if (placeBuilding(missing, base))
						canv.clan_stat[gai][GreatCanvas.STAT_BANK] -= mish_data[mish_data_off[6] + missing];
			}
			// production: one unit at a time per building
			for (int b = gai * 50 + 1; b <= (gai + 1) * 50; b++) {
				// Only finished buildings of this base with no queue run and no item under way get
				// a new one-unit entry.
				if (!buReady(b) || un[b + BU_BASE] != base || un[b + BU_UN_ORDER_CUR] >= 0
						|| un[b + BU_UN_ORDER_TYPE_CUR] >= 0)
					continue;
				int set = misc(94, un[b + BU_TYPE]);
				if (set <= 0 || set >= bu_counter_limit.length || set % 3 == 0 || un[b + BU_TYPE] == 4 || un[b + BU_TYPE] == 12)
					continue;
				int n = setCount(set);
				if (n <= 0 || canv.clan_stat[gai][GreatCanvas.STAT_UNIT_COUNT] >= 50)
					continue;
				byte q = findQueueStart(1);
				if (q < 0)
					continue;
				// a random item of the list whose production position lies in the base's army range
				int first = gai_army_set[0][base], cnt = gai_army_set[1][base], item = -1, seen = 0;
				for (int k = 0; k < n; k++) {
					int pos = setItem(set, k);
					// Reservoir choice: every list item whose position is in the army range has an
					// equal chance, a third each when three qualify, and when none qualifies any
					// item is taken.
					if (cnt <= 0 ? pos >= first : pos >= first && pos < first + cnt)
						if (rand_.nextInt(++seen) == 0)
							item = k;
				}
				if (item < 0)
					item = rand_.nextInt(n);
				bu_queue_bu[q] = (byte) b;
				bu_queue_type[q] = (byte) item;
				bu_queue_count[q] = 1;
				un[b + BU_UN_ORDER_CUR] = q;
			}
			// attack waves along the base's route
			if (gai_next_attack_tick[base] > 0 && tick >= gai_next_attack_tick[base]) {
				int n = 0;
				for (int u = gai * 50 + 1; u <= (gai + 1) * 50; u++)
					if (idle(u) && un[u + UN_BASE] == base)
						n++;
				// A wave leaves with at least gai_troop_min idle units, or with whatever is idle
				// after 13 deferred checks; the next wave waits at least 100 ticks, and a deferred
				// check comes back in 50.
				if (n > 0 && (n >= gai_troop_min || ++gai_attack_full_wait > 12)) {
					gai_attack_full_wait = 0;
					for (int u = gai * 50 + 1; u <= (gai + 1) * 50; u++)
						if (idle(u) && un[u + UN_BASE] == base)
							sendWave(u, base);
					gai_next_attack_tick[base] = tick + Math.max(gai_attack_wait_tick[base], 100);
				} else
					gai_next_attack_tick[base] = tick + 50;
			}
		}
	}

	private boolean idle(int u) {
		// Idle means alive, armed, without a target, not between cells, with its route done,
		// standing on its destination and not changing siege form.
		return unAlive(u) && un[u + UN_OBJ] == 0 && un[u + UN_STEP_CUR] == 0
				&& un[u + UN_RALLY_CUR] >= un[u + UN_RALLY_COUNT]
				&& un[u + UN_OBJ_X] == un[u] && un[u + UN_OBJ_Y] == un[u + UN_Y]
				&& (un[u + UN_FLAG_1] & 0x60) == 0 && un_data[GreatCanvas.UN_DATA_UNDERGO][un[u + UN_TYPE]] > 0;
	}

	/**
	 * Sends a unit along one of its base's rally routes (route b of the base: x, y pairs between
	 * two offsets; at most 4 of its points are kept), then attack-moving to the player's building
	 * nearest to the route's end.
	 */
	private void sendWave(int u, int base) {
		int x = un[u], y = un[u + UN_Y];
		int n = 0;
		int routes = base >= 0 && base < 3 ? gai_rally_points_count[base] : 0;
		if (routes > 0) {
			// A route index not below the route count, such as 127, falls back to a random route.
			int r = gai_attack_set[base] < routes ? gai_attack_set[base] : rand_.nextInt(routes);
			int from = gai_rally_points_off[base][r] & 255, pts = ((gai_rally_points_off[base][r + 1] & 255) - from) / 2;
			// One waypoint slot is left for the final target.
			int keep = Math.min(pts, GreatCanvas.RALLY_MAX - 1);
			for (int k = 0; k < keep; k++) {
				// The points are spread evenly including both ends: 10 points kept as 3 gives
				// indices 0, 4 and 9, and keeping 1 gives the last point.
				int p = from + (keep > 1 ? k * (pts - 1) / (keep - 1) : pts - 1) * 2;
				un[u + UN_RALLY_X + n * 202] = gai_rally_points[base][p];
				un[u + UN_RALLY_Y + n * 202] = gai_rally_points[base][p + 1];
				n++;
			}
		}
		int fx = n > 0 ? un[u + UN_RALLY_X + (n - 1) * 202] : x;
		int fy = n > 0 ? un[u + UN_RALLY_Y + (n - 1) * 202] : y;
		// Without any player building, the final target is the route's end, or the unit's own cell
		// when there is no route.
		int best = Integer.MAX_VALUE, tx = fx, ty = fy;
		for (int b = canv.own_clan * 50 + 1; b <= (canv.own_clan + 1) * 50; b++)
			if (buAlive(b) && dist2(fx, fy, un[b + BU_X], un[b + BU_Y]) < best) {
				best = dist2(fx, fy, un[b + BU_X], un[b + BU_Y]);
				tx = un[b + BU_X];
				ty = un[b + BU_Y];
			}
		un[u + UN_RALLY_X + n * 202] = (byte) tx;
		un[u + UN_RALLY_Y + n * 202] = (byte) ty;
		// A ground order with a route count of n + 1 makes updateUnit walk the waypoints first and
		// the final target last.
		order(u, 0, tx, ty, false);
		un[u + UN_RALLY_COUNT] = (byte) (n + 1);
		un[u + UN_RALLY_CUR] = 0;
	}

	/** Places a building of the enemy in a free spot of the base's rectangles, inside territory. */
	private boolean placeBuilding(int type, int base) {
		int gai = canv.gai_clan;
		byte[] rects = gai_base_coords[gai][base];
		int w = canv.arr_i_byte[18][type], h = canv.arr_i_byte[19][type];
		int rad = rend.building_radius[gai];
		// Scans each rectangle row by row for the first fit.
		for (int k = 0; k < rects[20]; k++)
			for (int y = rects[k * 4 + 1]; y + h <= rects[k * 4 + 1] + rects[k * 4 + 3]; y++)
				for (int x = rects[k * 4]; x + w <= rects[k * 4] + rects[k * 4 + 2]; x++) {
					boolean free = true;
					for (int yy = y - 1; yy <= y + h && free; yy++) // the footprint free, no building next to it
						for (int xx = x - 1; xx <= x + w && free; xx++) {
							boolean foot = xx >= x && yy >= y && xx < x + w && yy < y + h;
							// Footprint cells must be on the map and empty; the surrounding ring
							// may hold anything but a building, and off-map ring cells are fine.
							free = foot ? onMap(xx, yy) && map_dynamic[yy][xx] == 0 : !onMap(xx, yy) || map_dynamic[yy][xx] >= 0;
						}
					if (!free)
						continue;
					boolean inside = false;
					for (int b = gai * 50 + 1; b <= (gai + 1) * 50 && !inside; b++)
						if (buReady(b) && misc(94, un[b + BU_TYPE]) % 3 == 0)
							inside = dist2(x + w / 2, y + h / 2, un[b + BU_X], un[b + BU_Y]) <= rad * rad;
					if (inside)
						return rend.createBuilding((byte) type, x, y, gai, base, false);
				}
		return false;
	}

	/**
	 * Mission script: 6-byte records (command, a, b, c, d, e), run in order from gai_script_pos;
	 * see tools/assets/ai-data.md.
	 */
	private void runScript(int tick) {
		// At most 16 records run per tick, and any waiting command returns early to try again next
		// tick.
		for (int guard = 0; guard < 16; guard++) {
			int pos = gai_script_pos & 255;
			if (pos >= gai_script_count)
				return;
			int cmd = gai_script[0][pos], a = gai_script[1][pos], b = gai_script[2][pos], c = gai_script[3][pos], d = gai_script[4][pos], e = gai_script[5][pos];
			int base = putInConstraints(a, 0, 2);
			switch (cmd) {
			case 1: // wait a seconds
				if (tick - gai_last_command_tick < (a & 255) * 10)
					return;
				break;
			case 2: // base a builds list b (misc 107/108)
				gai_base_type[base] = (byte) b;
				gai_base_bu[base][50] = 0;
				if (b > 0) {
					int from = misc(108, b), n = misc(108, b + 1) - from;
					for (int k = 0; k < n && k < 50; k++)
						gai_base_bu[base][k] = bu_types_curr[putInConstraints(misc(107, from + k), 0, bu_types_curr.length - 1)];
					gai_base_bu[base][50] = (byte) Math.max(0, Math.min(n, 50));
				}
				break;
			case 3: // army of base a: menu items b .. b+c-1, wave size d
				gai_army_set[0][base] = (byte) b;
				gai_army_set[1][base] = (byte) c;
				if (d > 0)
					gai_troop_min = (byte) d;
				break;
			case 4: // base a attacks along its route b (-1: any) every c*10 ticks, first after d*10 ticks
				gai_attack_set[base] = (byte) (b < 0 ? 127 : b);
				gai_attack_wait_tick[base] = (c & 255) * 10;
				// c and d both 0 turn waves off; the +1 keeps the scheduled tick above 0, which
				// enemyThink reads as active.
				gai_next_attack_tick[base] = c > 0 || d > 0 ? tick + (d & 255) * 10 + 1 : 0;
				break;
			case 5: // dialog a of this mission
				// A dialog waits until no dialog is showing.
				if (rend.dialog_curr >= 0)
					return;
				rend.dialog_curr = (byte) (rend.dialog_off_ + a);
				break;
			case 6: // objective text a
				objectives_curr = (byte) a;
				break;
			case 7: // win and loss conditions
				win_cond = (byte) a;
				loss_cond = (byte) b;
				break;
			case 8: // money: clan a gets b*100
				canv.clan_stat[a & 1][GreatCanvas.STAT_BANK] = (short) putInConstraints(canv.clan_stat[a & 1][GreatCanvas.STAT_BANK] + b * 100, 0, 30000);
				break;
			case 9: // go to record a, b times (0: always)
				// One loop counter serves every jump; b = 0 jumps forever, and a jump resets the
				// wait clock.
				if (b == 0 || gai_script_loop < b) {
					gai_script_loop++;
					gai_script_pos = (byte) a;
					gai_last_command_tick = tick;
					continue;
				}
				gai_script_loop = 0;
				break;
			case 10: // wait until a condition holds
				if (!condition(a, b, c, d, e))
					return;
				break;
			case 11: // dialog a after victory
				rend.dialog_final = (byte) (rend.dialog_off_ + a);
				break;
			case 12: // enemy upgrade a (0..23)
				if (a >= 0 && a < 24 && (upgrades_made & (1L << (24 + a))) == 0)
					setUpgrade(24 + a);
				break;
			case 13: // victory
				if (win_status == 0) {
					win_status = 1;
					win_tick = 0;
				}
				break;
			case 14: // defeat
				if (win_status == 0) {
					win_status = 2;
					win_tick = 0;
				}
				break;
			case 15: // units: a = clan + 2 * base, b type, c count, at (d, e)
				for (int k = 0; k < c; k++)
					spawnNear(a & 1, a >> 1, b, d, e);
				break;
			default: // 0: end of script
				return;
			}
			gai_script_pos = (byte) (pos + 1);
			gai_last_command_tick = tick;
		}
	}

	/** Places a unit on the free cell nearest to (x, y). */
	private void spawnNear(int clan, int base, int type, int x, int y) {
		// Searches squares of growing radius 0..7 row by row and takes the first free cell found;
		// nothing is placed beyond radius 7 or above 50 units.
		if (type < 0 || type >= GreatCanvas.UN_TYPE_COUNT || canv.clan_stat[clan][GreatCanvas.STAT_UNIT_COUNT] >= 50)
			return;
		for (int r = 0; r < 8; r++)
			for (int yy = y - r; yy <= y + r; yy++)
				for (int xx = x - r; xx <= x + r; xx++)
					if (onMap(xx, yy) && map_dynamic[yy][xx] == 0) {
						int u = createUnit(type, xx, yy, clan);
						if (u > 0)
							un[u + UN_BASE] = (byte) base;
						return;
					}
	}

	private boolean condition(int kind, int b, int c, int d, int e) {
		int own = canv.own_clan, gai = canv.gai_clan;
		switch (kind) {
		case 1: // a player unit inside rectangle (b, c, d, e)
			for (int u = own * 50 + 1; u <= (own + 1) * 50; u++)
				if (unAlive(u) && un[u] >= b && un[u + UN_Y] >= c && un[u] < b + d && un[u + UN_Y] < c + e)
					return true;
			return false;
		case 2: // enemy buildings at most b
			return canv.clan_stat[gai][GreatCanvas.STAT_BU_COUNT] <= b;
		case 3: // player buildings at least b
			return canv.clan_stat[own][GreatCanvas.STAT_BU_COUNT] >= b;
		case 4: // enemy units at most b
			return canv.clan_stat[gai][GreatCanvas.STAT_UNIT_COUNT] <= b;
		case 5: // player units at least b
			return canv.clan_stat[own][GreatCanvas.STAT_UNIT_COUNT] >= b;
		case 6: // enemy units killed at least b
			return canv.clan_stat[own][GreatCanvas.STAT_KILLED] >= b;
		}
		// An unknown kind holds at once, so its wait passes.
		return true;
	}

	/** win_cond / loss_cond: 0 nothing left, 1 no buildings left, n >= 2: n minutes pass. */
	private void checkResult(int tick) {
		int own = canv.own_clan, gai = canv.gai_clan;
		// Victory is checked first, and defeat only when there is no victory.
		boolean won = winLoss(win_cond, gai, tick);
		boolean lost = !won && winLoss(loss_cond, own, tick);
		if (won || lost) {
			win_status = (byte) (won ? 1 : 2);
			win_tick = 0;
		}
	}

	private boolean winLoss(int cond, int clan, int tick) {
		// Time conditions count 600 ticks a minute: a value of 5 holds from tick 3000.
		if (cond >= 2)
			return tick >= cond * 600;
		int units = 0, bus = 0;
		for (int i = clan * 50 + 1; i <= (clan + 1) * 50; i++) {
			if (unAlive(i))
				units++;
			if (buAlive(i))
				bus++;
		}
		// Condition 1 holds when the clan has no building left, condition 0 when it also has no
		// unit left.
		return bus == 0 && (cond == 1 || units == 0);
	}
}
