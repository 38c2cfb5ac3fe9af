/*
 * Runs the game's canvas and its single game thread. start() launches run(), which goes through
 * these stages in order: it waits until this canvas is on screen, shows the sound-choice and logo
 * screens, then loads images, fonts, tables and sound while drawing a progress bar, and finally
 * loops a frame at a time until gameCycle is cleared. UI callbacks for keys and touches only push
 * entries into two small synchronized queues. The loop drains one entry from each queue per frame,
 * so game fields are changed on the game thread. paintProc picks what to draw from game_state and
 * the orientation flag. Static flags shared with painting and with other classes end the busy-wait
 * loops in run().
 */
package com.jalrorel.game.artofwar2.s2;

import android.util.Log;

import com.jalrorel.game.artofwar2.Application;
import com.jalrorel.game.artofwar2.Command;
import com.jalrorel.game.artofwar2.CommandListener;
import com.jalrorel.game.artofwar2.Displayable;
import com.jalrorel.game.artofwar2.Font;
import com.jalrorel.game.artofwar2.Graphics;
import com.jalrorel.game.artofwar2.Image;
import com.jalrorel.game.artofwar2.MIDlet;
import com.jalrorel.game.artofwar2.TextBox;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.NoSuchElementException;

public class GreatCanvas extends BaseCanvas implements Runnable, CommandListener {

	/**
	 * Compile-time switches: because they are static final, a changed value takes effect only
	 * after recompiling, and branches on them are fixed for the build.
	 */
	final static boolean DEBUG = false;
	final static boolean DEBUG_FPS = false;
	final static boolean DEBUG_MEM = false;
	final static boolean DEBUG_TOUCH_SCREEN = false;
	final static boolean DEBUG_STRING = false;
	final static boolean DEBUG_TOUCH_PRESS = false;
	final static String LANG = "ru";

	final static String PACK_CAST = "touch";
	final static boolean PACK_CAST_BOOLEAN = false;
	final static boolean PORT_HALFPERU = false;
	final static boolean PORT_TRANSPARENT_RADAR_ALWAYS = false;
	final static boolean PORT_IMG_CAST = false;
	final static boolean PORT_HUGE = false;
	final static boolean PORT_INFANTRY_3 = false;
	final static boolean PORT_CORRECT_FILLRECT = false;
	final static boolean PORT_NO_DRAWREGION = false;

	public static final boolean FULL_SCREEN = true;
	/**
	 * Always true in this build, so run() always drains the touch queue and always takes the
	 * touch-result path when the last input came from the pointer.
	 */
	public static final boolean PORT_TOUCH_SCREEN = true;
	public static final boolean TOUCH_BUFFER = true;
	public static final boolean DISABLE_BACK_BUFFERS = false;
	final static boolean PORT_PERU = true;

	final static boolean SOUND_MIDI = true;
	final static boolean PORT_FUNNEL = true;

	final static boolean PORT_ZOOM = true;

	final static String PORT_TYPE = "5800";

	final static boolean SMS_DEBUG = false;
	public static final boolean DEBUG_DEFENCE = false;

	final static boolean CHEAT_MODE = false;

	public final static boolean HTTP_ENABLED = true;

	final static byte MIDP = 2;

	static final byte PHONE_DEFAULT_VOLUME = 2;

	/**
	 * Row indices into ANDROID_CRC_DEFENCE_MESSAGES; the header row is index 0.
	 */
	public static final int ANDROID_CRC_DEFENCE_MESS_IND_SMS_OK_MESSAGE = 1;
	public static final int ANDROID_CRC_DEFENCE_MESS_IND_SMS_FAIL_MESSAGE = 2;
	public static final int ANDROID_CRC_DEFENCE_MESS_IND_BUTTON = 3;
	public static final int ANDROID_CRC_DEFENCE_MESS_IND_HEADER = 0;

	// ////////////////////////////////////////////////////////////////////
	// //////////////////////CHINA/MOBILE/////////////////////////////////
	// ////////////////////////////////////////////////////////////////////
	public int tick = 0;

	/**
	 * Values of g10086_state: the first selects the sound prompt in paintG10086_Logo, the second
	 * selects the animated logo that advances g10086_logoTimer.
	 */
	public static final int g10086_logo1 = -111;
	public static final int g10086_logo2 = -112;
	/**
	 * A game_state value, negative and distinct from STATE_NONE..STATE_MINIMAP, so paintProc can
	 * route it to paintG10086_Logo.
	 */
	static final int g10086_sounSel = -3;
	public boolean g10086_IsOver = false;
	/**
	 * Read once at the end of run(): when true, message 1 is sent to Application.handler instead
	 * of destroying the MIDlet.
	 */
	public static boolean gotowebView = false;
	/**
	 * When set, paintG10086_Logo starts the logo sound, and run() copies it into
	 * SoundManager.SoundIsOn before initSound, so the answer to the prompt carries into the game.
	 */
	public static boolean logo_sound_play = false;
	static Font font = Font.getDefaultFont();
	/**
	 * Counts passes of the g10086_logo2 loop in run(); paintG10086_Logo ends that stage once it
	 * passes 50.
	 */
	static int g10086_logoTimer = 0;
	/**
	 * Keeps run()'s first logo loop spinning; cleared only by paintG10086_Logo when the timer
	 * expires.
	 */
	public static boolean g10086_Lister = true;
	public static int g10086_state = 0;
	/**
	 * game_state value for the exit screen, routed by paintProc to paintG10086_Exit.
	 */
	static final int g10086_exit = -4;
	/**
	 * Set true just before run()'s exit loop, which keeps calling drawLogos("Exit") until this
	 * flag turns false.
	 */
	public static boolean g10086_exitstate = false;
	private long DEBUG_FPS_time = System.currentTimeMillis();

	private boolean DEBUG_MEM_gc = false;
	private boolean DEBUG_MEM_pause = false;

	/**
	 * Three off-screen images, indexed by BUF_G_BACK, BUF_G_DYN and BUF_G_RADAR; run() creates
	 * them after the screen metrics are known.
	 */
	Image buf_img[] = new Image[3];

	/**
	 * Graphics of the matching buf_img entries; processSplash and renderProgress draw into the
	 * BUF_G_DYN one, which paintMain then copies to the screen.
	 */
	Graphics buf_g[] = new Graphics[3];

	public static long l_DEBUG_DEFENCE_TimeToDefence = 9999999l;

	public static String DEBUG_STRING_str = null;

	final byte SND_LEVEL_MAX = 5;
	static final byte SND_LEVEL_DEFUALT = 2;

	/**
	 * 0xff >> 1 gives 127.
	 */
	static final int snd_loop = 0xff >> 1;

	/**
	 * Volatile because stop() may clear it from another thread while the game thread also creates
	 * and destroys it.
	 */
	private volatile SoundManager soundManager = null;

	/**
	 * Soft-key codes, filled from properties by initVars (defaults -6 for the left, -7 for the
	 * right); getCode tests them before digit keys.
	 */
	public static int LSK1 = 0;
	public static int LSK2 = 0;
	public static int RSK1 = 0;
	public static int RSK2 = 0;

	/**
	 * Orientation rule from the ORIENT property: 1 rejects a canvas wider than tall, 2 rejects one
	 * taller than wide, and any other value accepts both.
	 */
	private volatile static int iCtrlDisplayOrient = 0;
	/**
	 * Written by checkOrientation on every size change; checkWrongOrientation blocks the game
	 * thread while it is true and paintProc shows the warning image.
	 */
	private volatile static boolean bWrongDisplayOrient = false;
	private volatile static Image imgWrongDisplayOrient = null;
	private volatile static int iCanvasW = 0;
	private volatile static int iCanvasH = 0;

	public static Command Soft1Command = null;
	public static Command Soft2Command = null;
	public static String strBannerURL = null;

	public static boolean bJustToPause = false;
	public static boolean bNowPause = false;

	/**
	 * Set by drawLogos to a third of the canvas width, or to a third of a positive property value
	 * (300 gives 100), and passed to each verification call.
	 */
	public static int iDefence_xorParam = 0;
	/**
	 * Multiplied by 125 in each start(), so after one start it holds 250.
	 */
	public static int iDefenceSMSXorer = 2;

	// -------------------------------------------------------
	// TRIAL LOGIC
	// -------------------------------------------------------
	public static final long[] TRIAL_LOGIC_ARR = { 95, 34, -55, 39, 66, 454,
			95, -54, 565, 454, 0, -546767 };
	/**
	 * Indices into TRIAL_LOGIC_ARR used by initGreatCanvas, run() and getTrialLogicResult.
	 */
	public static final int TRIAL_LOGIC_FAKE_INDEX_1 = 0;
	public static final int TRIAL_LOGIC_FAKE_INDEX_2 = 9;
	public static final int TRIAL_LOGIC_MAX_LEVEL_INDEX = 2;
	public static final int TRIAL_LOGIC_RETURN_INDEX = 10;
	/**
	 * Lazily filled by getTrialLogicResult with the first value of the table it is given, then
	 * reused as the key on every later call.
	 */
	public static Object trialLogicHTKey = null;
	public static Object trialLogicHTKeyArr = new byte[] { '1', '8', '7' };
	/**
	 * Byte rows selected by the ANDROID_CRC_DEFENCE_MESS_IND_* constants.
	 */
	public static final byte[][] ANDROID_CRC_DEFENCE_MESSAGES = {
			new byte[] { 0, 0 },
			new byte[] { 0, -69, 84, 72, 65, 78, 75, 32, 89, 79, 85, 32, 70,
					79, 82, 32, 80, 85, 82, 67, 72, 65, 83, 73, 78, 71, 32, 84,
					72, 73, 83, 32, 71, 65, 77, 69, 44, 32, 89, 79, 85, 32, 87,
					73, 76, 76, 32, 70, 73, 78, 68, 32, 65, 32, 68, 79, 87, 78,
					76, 79, 65, 68, 32, 76, 73, 78, 75, 32, 73, 78, 32, 84, 72,
					69, 32, 83, 77, 83, 32, 87, 69, 39, 82, 69, 32, 83, 69, 78,
					68, 73, 78, 71, 32, 89, 79, 85, 32, 78, 79, 87, 46, 32, 80,
					76, 69, 65, 83, 69, 44, 32, 85, 78, 73, 78, 83, 84, 65, 76,
					76, 32, 84, 72, 73, 83, 32, 86, 69, 82, 83, 73, 79, 78, 32,
					79, 70, 32, 84, 72, 69, 32, 71, 65, 77, 69, 32, 66, 69, 70,
					79, 82, 69, 32, 68, 79, 87, 78, 76, 79, 65, 68, 73, 78, 71,
					32, 65, 78, 68, 32, 73, 78, 83, 84, 65, 76, 76, 73, 78, 71,
					32, 65, 32, 78, 69, 87, 32, 79, 78, 69, 46 },
			new byte[] { 0, 127, 73, 39, 77, 32, 65, 32, 80, 73, 82, 65, 84,
					69, 68, 32, 67, 79, 80, 89, 44, 32, 73, 32, 87, 79, 78, 39,
					84, 32, 87, 79, 82, 75, 32, 65, 78, 89, 32, 77, 79, 82, 69,
					44, 32, 80, 76, 69, 65, 83, 69, 32, 85, 78, 73, 78, 83, 84,
					65, 76, 76, 32, 84, 72, 73, 83, 32, 86, 69, 82, 83, 73, 79,
					78, 32, 65, 78, 68, 32, 66, 85, 89, 32, 65, 32, 76, 69, 71,
					65, 76, 32, 86, 69, 82, 83, 73, 79, 78, 32, 79, 70, 32, 77,
					69, 32, 70, 82, 79, 77, 32, 84, 72, 69, 32, 65, 78, 68, 82,
					79, 73, 68, 32, 77, 65, 82, 75, 69, 84, 46 },
			new byte[] { 0, 2, 79, 75 } };

	byte[] snd_arr;
	static short[] snd_stream_start;
	static short[] snd_stream_len;
	static byte[] snd_stream;
	static byte snd_cur;
	static byte snd_old;
	private final static short SND_LEN = 26616;
	private static final byte SND_COUNT = 1;

	final static short OBJ_START = 128;
	/**
	 * Unit fields are laid out as consecutive blocks of 101 entries, one per unit slot
	 * (UNIT_ALL_COUNT is 101), so a field's value for unit n sits at the block start plus n.
	 */
	final static short MISH_DATA_UN_X = 0;
	final static short MISH_DATA_UN_Y = 101;
	final static short MISH_DATA_UN_DX = 202;
	final static short MISH_DATA_UN_DY = 303;
	final static short MISH_DATA_UN_ORIENT = 404;
	final static short MISH_DATA_UN_ORIENT_2 = 505;
	final static short MISH_DATA_UN_ORIENT_3 = 606;
	final static short MISH_DATA_UN_ORIENT_TO = 707;
	final static short MISH_DATA_UN_ORIENT_TO_2 = 808;
	final static short MISH_DATA_UN_ORIENT_TO_3 = 909;
	final static short MISH_DATA_UN_PATH_POS = 1010;
	final static short MISH_DATA_UN_PATH_LEN = 1111;
	final static short MISH_DATA_UN_STEP_CUR = 1212;
	final static short MISH_DATA_UN_SCEN_STEP = 1313;
	final static short MISH_DATA_UN_SCEN = 1414;
	final static short MISH_DATA_UN_FORCED = 1515;
	final static short MISH_DATA_UN_LIFE = 1616;
	final static short MISH_DATA_UN_OBJ_X = 1717;
	final static short MISH_DATA_UN_OBJ_Y = 1818;
	final static short MISH_DATA_UN_OBJ = 1919;
	final static short MISH_DATA_UN_OBJ_1 = 2020;
	final static short MISH_DATA_UN_OBJ_2 = 2121;
	final static short MISH_DATA_UN_OBJ_3 = 2222;
	final static short MISH_DATA_UN_TYPE = 2323;
	final static short MISH_DATA_UN_THINK = 2424;
	final static short MISH_DATA_UN_FIRE_TICK = 2525;
	final static short MISH_DATA_UN_FIRE_TICK_2 = 2626;
	final static short MISH_DATA_UN_FIRE_TICK_3 = 2727;
	final static short MISH_DATA_UN_FLAG = 2828;
	final static short MISH_DATA_UN_FLAG_1 = 2929;
	final static short MISH_DATA_UN_ADD_ID = 3030;
	final static short MISH_DATA_UN_OBJ_ADD_ID = 3131;
	final static short MISH_DATA_UN_OBJ_ADD_ID_1 = 3232;
	final static short MISH_DATA_UN_OBJ_ADD_ID_2 = 3333;
	final static short MISH_DATA_UN_OBJ_ADD_ID_3 = 3434;
	final static short MISH_DATA_UN_RALLY_X = 3535;
	final static short MISH_DATA_UN_RALLY_Y = 3636;
	final static short MISH_DATA_UN_RALLY_COUNT = 4545;
	final static short MISH_DATA_UN_RALLY_CUR = 4646;
	final static short MISH_DATA_UN_FIREBAT_ORIENT = 4747;
	final static short MISH_DATA_UN_BASE = 4848;
	final static short MISH_DATA_UN_DYN_CUR = 4949;
	final static short MISH_DATA_UN_DYN_NEXT = 5050;
	final static short MISH_DATA_UN_RADAR_TICK = 5151;

	/**
	 * Building fields continue the same 101-stride layout from 5252, which equals UN_SIZE, up to
	 * 7171; the last block ends at 7272, which is BU_SIZE and the length allocated for un.
	 */
	final static short MISH_DATA_BU_X = 5252;
	final static short MISH_DATA_BU_Y = 5353;
	final static short MISH_DATA_BU_LIFE = 5454;
	final static short MISH_DATA_BU_ATTACKED = 5555;
	final static short MISH_DATA_BU_TYPE = 5656;
	final static short MISH_DATA_BU_OBJ = 5757;
	final static short MISH_DATA_BU_ADD_ID = 5858;
	final static short MISH_DATA_BU_OBJ_ADD_ID = 5959;
	final static short MISH_DATA_BU_FLAG = 6060;
	final static short MISH_DATA_BU_RALLY_X = 6161;
	final static short MISH_DATA_BU_RALLY_Y = 6262;
	final static short MISH_DATA_BU_LT_X = 6363;
	final static short MISH_DATA_BU_LT_Y = 6464;
	final static short MISH_DATA_BU_COUNTER = 6565;
	final static short MISH_DATA_BU_BASE = 6666;
	final static short MISH_DATA_BU_UN_ORDER_CUR = 6767;
	final static short MISH_DATA_BU_UN_ORDER_TYPE_CUR = 6868;
	final static short MISH_DATA_BU_FIRE_TICK = 6969;
	final static short MISH_DATA_BU_ORIENT = 7070;
	final static short MISH_DATA_BU_ENERGY = 7171;

	/**
	 * Extra screen offset, in half-scale units, added by paintMain when PORT_DOUBLE_PAINT is on;
	 * paintMain zeroes it after every paint.
	 */
	int draw_dx;
	int draw_dy;
	/**
	 * Set in initVars from the PRODY property and clamped there between minPRODUCTIVITY and
	 * maxPRODUCTIVITY.
	 */
	byte PRODUCTIVITY;
	public byte maxPRODUCTIVITY;
	public byte minPRODUCTIVITY;
	boolean cheat_invulnerability;
	byte[] wall_life = new byte[2];

	/**
	 * Row indices into funnel, which initGreatCanvas's caller allocates as FUNNEL_COUNT rows of
	 * FUNNEL_MAX columns, so indices run from 0 to FUNNEL_COUNT - 1.
	 */
	final static byte FUNNEL_X = 0;
	final static byte FUNNEL_Y = 1;
	final static byte FUNNEL_DX = 2;
	final static byte FUNNEL_DY = 3;
	final static byte FUNNEL_TICK = 4;
	final static byte FUNNEL_TYPE = 5;
	final static byte FUNNEL_STAGE = 6;
	final static byte FUNNEL_COUNT = 7;

	final static byte FUNNEL_TYPE_BIG = 7;
	final static byte FUNNEL_TYPE_DERBIS = 6;
	final static byte FUNNEL_TYPE_MEDIUM = 8;
	final static byte FUNNEL_TYPE_SMALL = 9;

	final static short WALL_LIFE_BASE = 2;
	final static short WALL_LIFE_UPG = 2;

	final static byte TERRITORY_AS_AIM = 127;
	final static byte WALL_AS_AIM = 126;
	/**
	 * Wall ids form two ranges of 100 each, 1001..1100 and 1101..1200, so WALL_CLAN_COUNT works
	 * out to 100.
	 */
	final static short WALL1_START = 1001;
	final static short WALL1_END = 1100;
	final static short WALL2_START = 1101;
	final static short WALL2_END = 1200;
	final static short WALL_CLAN_COUNT = WALL1_END - WALL1_START + 1;
	final static byte CLAN_COUNT = 2;
	final static byte GROUP_COUNT = 4;
	final static byte RALLY_MAX = 5;
	/**
	 * Column indices 0..10 of each clan_stat row; STAT_COUNT sets the row length.
	 */
	final static byte STAT_COUNT = 11;
	final static byte STAT_UNIT_COUNT = 0;
	final static byte STAT_BU_COUNT = 1;
	final static byte STAT_ENERGY_DEMAND = 2;
	final static byte STAT_ENERGY_SUPPLY = 3;
	final static byte STAT_BANK = 4;
	final static byte STAT_KILLED = 5;
	final static byte STAT_RAISED = 6;
	final static byte STAT_CASUALTY = 7;
	final static byte STAT_RUINED = 8;
	final static byte STAT_POINTS = 9;
	final static byte STAT_POINTS_CAMP = 10;

	final static byte FUNNEL_STATE_LENGTH = 30;
	final static byte FUNNEL_MAX = 90;
	final static byte FUNNEL_BOOM_DEC = 15;

	/**
	 * Row indices of booms; BOOM_X_OVER and BOOM_Y_OVER reuse rows 3 and 2, the same rows as
	 * BOOM_Y and BOOM_X, in swapped order.
	 */
	final static byte BOOM_TYPE = 0;
	final static byte BOOM_TICK = 1;
	final static byte BOOM_X = 2;
	final static byte BOOM_Y = 3;
	final static byte BOOM_X_OVER = 3;
	final static byte BOOM_Y_OVER = 2;
	final static byte BOOM_DX = 4;
	final static byte BOOM_DY = 5;
	final static byte BOOM_COUNT = 7;
	final static byte BOOM_NEXT = 6;
	final static byte BOOM_MAX = 50;

	/**
	 * Row indices for death records, with DEATH_COUNT rows in all.
	 */
	final static byte DEATH_X = 0;
	final static byte DEATH_Y = 1;
	final static byte DEATH_DX = 2;
	final static byte DEATH_DY = 3;
	final static byte DEATH_TICK = 4;
	final static byte DEATH_UN_ID = 5;
	final static byte DEATH_COUNT = 6;

	/**
	 * Rows of fire_data (FIRE_DATA_COUNT by FIRE_TYPE_COUNT) and, below, of un_data (UN_DATA_COUNT
	 * by UN_TYPE_COUNT).
	 */
	final static byte FIRE_DATA_DAMAGE = 0;
	final static byte FIRE_DATA_DISTANCE = 1;
	final static byte FIRE_DATA_TICK_LIMIT = 2;
	final static byte FIRE_DATA_COUNT = 3;
	final static byte FIRE_TYPE_COUNT = 25;
	final static byte UN_DATA_SPEED = 0;
	final static byte UN_DATA_SIGHT = 1;
	final static byte UN_DATA_ARMOR = 2;
	final static byte UN_DATA_UNDERGO = 3;
	final static byte UN_DATA_DAMAGE = 4;
	final static byte UN_DATA_COUNT = 5;
	final static byte UN_TYPE_COUNT = 19;
	final static byte UN_3_ARRAY_LEN = 2;

	byte[][] arr_i_byte;
	short[][] arr_i_short;
	byte[][] map_funnel;
	byte[] funnel_next;

	byte[][] funnel;

	int[][][] dark_fog;

	byte lang_cur, game_state, game_war_state;

	final static byte UN_PATH_X = 0, UN_PATH_Y = 1;

	/* UNITS OFF */
	final static byte UNIT_CLOSED = 126;
	/**
	 * These markers use byte values 121..127, and UNIT_MINIMAP_DARK is negative, so none of them
	 * overlaps the unit slots 1..100.
	 */
	final static byte UNIT_CLOSED_FOREST = 125;
	final static byte UNIT_CLOSED_WATER = 124;
	final static byte UNIT_DUMMY = 127;
	final static byte UNIT_MINE_LIZARD = 123;
	final static byte UNIT_MINE_FROG = 122;
	final static byte UNIT_MINE_SCORPIO = 121;
	final static byte UNIT_MINIMAP_DARK = -101;
	int lsk_next;

	int[][] dark_fog_cast;

	boolean PORT_DOUBLE_PAINT;
	boolean PORT_DOUBLE_MENU;
	boolean PORT_PANEL_ANIM;

	boolean PORT_SHADOWS;
	boolean PORT_TRANSPARENT_RADAR;
	boolean PORT_TRANSPARENT_PANELS;
	boolean PORT_UNIT_SELECTION;
	byte PORT_FOG;

	boolean gameCycle;
	static final byte BU_CLAN_COUNT = 50;
	static final byte UNIT_CLAN_COUNT = 50;
	static final byte UNIT_CLAN1_START = 1;
	/**
	 * Clan 1 units use slots 1..50 and clan 2 units use 51..100; slot 0 lies in neither range, and
	 * UNIT_ALL_COUNT is 101.
	 */
	static final byte UNIT_CLAN1_END = UNIT_CLAN1_START + UNIT_CLAN_COUNT - 1;
	static final byte UNIT_CLAN2_START = 51;
	static final byte UNIT_CLAN2_END = UNIT_CLAN2_START + UNIT_CLAN_COUNT - 1;
	static final byte UNIT_ALL_COUNT = UNIT_CLAN2_END + 1;
	static final byte BU_CLAN1_START = 1;
	static final byte BU_CLAN1_END = BU_CLAN1_START + BU_CLAN_COUNT - 1;
	/**
	 * Derived from UNIT_CLAN1_END, giving 51..100 for clan 2 buildings, so the building ranges
	 * mirror the unit ranges only while both clan counts stay equal.
	 */
	static final byte BU_CLAN2_START = UNIT_CLAN1_END + 1;
	static final byte BU_CLAN2_END = BU_CLAN2_START + BU_CLAN_COUNT - 1;
	static final byte BU_ALL_COUNT = BU_CLAN2_END + 1;

	final static byte UNIT_PATH_MAX = 50;

	short[][] map_fire;
	byte[][] map_boom;
	/**
	 * MAP_W and MAP_H are declared further down, but as compile-time constants they are already
	 * usable in these field initializers.
	 */
	byte[][] map_back = new byte[MAP_W][MAP_H];
	short[][] map_dynamic = new short[MAP_W][MAP_H];
	/**
	 * One larger than GROUP_COUNT and UNIT_CLAN_COUNT in each dimension, so indices equal to those
	 * counts are in range.
	 */
	byte[][] un_groups = new byte[GROUP_COUNT + 1][UNIT_CLAN_COUNT + 1];
	byte[] un = new byte[7272];
	byte[][] booms = new byte[BOOM_COUNT][BOOM_MAX];
	short[][] clan_stat = new short[CLAN_COUNT][STAT_COUNT];
	byte[][] un_data = new byte[UN_DATA_COUNT][UN_TYPE_COUNT];
	byte[][] fire_data = new byte[FIRE_DATA_COUNT][FIRE_TYPE_COUNT];
	byte[][] map_death_first;
	byte[] map_death_next;
	byte[][] un_death;
	short[] un_death_scen;

	final static int MAP_W = 128;
	final static int MAP_H = 128;

	/**
	 * Logical width 240; the active area is 480, and the buffer width is 480 + 60 = 540, leaving a
	 * 30-pixel margin on each side.
	 */
	static final short SSZ_W = 240;
	static final short SSZ_ACTIVE_W = SSZ_W * 2;
	/**
	 * Filled by initMetrixConst from the canvas height, so they are valid only after run() has
	 * called it.
	 */
	static short SSZ_H, SSZ_ACTIVE_H;
	static int SSZ_H_BUF;
	static final int SSZ_W_BUF = SSZ_W * 2 + 60;

	static byte scr_h;
	static final byte scr_w = 8;

	/**
	 * Margins in half-scale units; doubled to 30 and 20 they are the amount paintMain shifts the
	 * buffer left and up, hiding its border.
	 */
	static final byte S_DY = 10;
	static final byte S_DX = 15;

	static final byte S_DY_BUF = S_DY * 2;
	static final byte S_DX_BUF = S_DX * 2;
	/**
	 * Codes 0..9 match keypad digits, so getCode maps KEY_NUMn to n; codes stay below 32 because
	 * they are used as shift counts in 1 << key_code.
	 */
	static final byte PRESSED_NOTHING = -1;
	static final byte PRESSED_0 = 0;
	static final byte PRESSED_1 = 1;
	static final byte PRESSED_UP = 2;
	static final byte PRESSED_3 = 3;
	static final byte PRESSED_LEFT = 4;
	static final byte PRESSED_FIRE = 5;
	static final byte PRESSED_RIGHT = 6;
	static final byte PRESSED_7 = 7;
	static final byte PRESSED_DOWN = 8;
	static final byte PRESSED_9 = 9;
	static final byte PRESSED_LSK = 10;
	static final byte PRESSED_RSK = 11;
	/**
	 * EL_W also sets the number of shorts read into each locations_off row by initLocations.
	 */
	static final byte EL_W = 30;
	static final byte EL_H = 20;
	static final byte EL_PW = 15;
	static final byte EL_PH = 10;

	/**
	 * The same values that keyPressedProcProcess and pointerPressedProcess write into click_count
	 * as literals 6 and 7.
	 */
	static final byte DOUBLECLICK_LENGTH = 6;
	static final byte DOUBLECLICKED = 7;
	static final byte FIREHOLD_LENGTH = 4;
	static final byte RUN_PAUSE = 100;

	/**
	 * game_state values; the g10086_* constants extend this set with -3 and -4.
	 */
	static final byte STATE_NONE = -2;
	static final byte STATE_LOGO = -1;
	static final byte STATE_MENU = 0;
	static final byte STATE_GAME = 1;
	static final byte STATE_MINIMAP = 2;

	/**
	 * Allocated and filled by loadData: mish_data_off and misc_data_off hold cumulative start
	 * offsets into mish_data and misc_data.
	 */
	short[] mish_data, misc_data_off, mish_data_off;
	/**
	 * loadMap_ writes into it without a bound; a longer resource throws inside its read loop, the
	 * exception is swallowed, and map_load_length stays at 20000.
	 */
	byte[] map_load_data = new byte[20000];
	byte[] misc_data;

	int map_load_length;
	Ai ai;
	int global_tick;

	private long run_start_all;

	Render rend;

	int gai_clan;
	byte own_clan;
	byte curr_add_id;
	byte scr_x_init, scr_y_init;
	short[][] locations, locations_off;

	private InputStream is;
	private DataInputStream dis;
	private byte[] xor1 = { 0, 0, 0, 0, 0, 0, 0, 0 };
	final static byte SET_ALPHA = 2;

	/**
	 * Bit mask tested with 1 << key_code: a key whose bit is clear loses its code on release once
	 * it has been counted, while a key whose bit is set keeps its code.
	 */
	private static final short key_on_release = 3754;
	/**
	 * -1 equals PRESSED_NOTHING; many paths reset it to -1 to drop input that arrived while the
	 * game was waiting.
	 */
	byte key_code;
	boolean key_released, keycode_is_key;

	int key_count;
	byte click_count;// для двойного клика

	private int pack_data_count;

	String version_cur;
	/**
	 * Only entry 0 is read: initLoadImagesBlock reads one list file of up to 43 images, each with
	 * an optional mask entry.
	 */
	private byte[] IMG_LIST_LEN = { 43, 43, 43 };

	static final byte BUF_G_BACK = 0;

	static final byte BUF_G_DYN = 1;
	static final byte BUF_G_RADAR = 2;
	/**
	 * Side of the square radar buffer, in pixels.
	 */
	private static final byte RADAR_WH = 102;

	Image img[][];
	private byte old_graphics;
	private byte msg_cur;
	private boolean pause_flip;
	private long pause_time;
	private long snd_pos_restart;
	private int sens_x, sens_y;

	long time_start, time_cur, time_start_d_paint;
	long delta_time, delta_d_paint;
	private long fps, fps_last_time, fps_interval;
	private long last_time, current_time;

	/**
	 * Number of byte arrays read from /d0 by initLoadPackerData before its 18 short arrays.
	 */
	private final byte PARAM_COUNT = 26;
	private final int flip_h = 256;
	static final byte UN_ITEMS_COUNT = 72;
	static final byte UN_ITEMS_ONLY_COUNT = 52;

	DrawText text_new_;
	/**
	 * Five stacked rectangles form the progress bar: layer 0 is a 100x5 frame, layer 1 a 98-wide
	 * inset, and layers 2..4 are 1-high bars whose width renderProgress sets to the current
	 * percent.
	 */
	private byte[] progrees_h = { 5, 3, 1, 1, 1 };

	private byte[] progrees_w = { 100, 98, 0, 0, 0 };

	private byte[] progrees_dy = { 0, 1, 1, 2, 3 };

	private byte[] progrees_dx = { 0, 1, 1, 1, 1 };

	private int[] progress_color = { 0, 5251341, 16704820, 16033043,
			12010496 };

	/**
	 * Left edge of the bar in half-scale units; progress_y is set to SSZ_H - 8 in initMetrixConst.
	 */
	static final short progress_x = 85;
	static final byte progress_dy = 8;
	static short progress_y;

	final static short BU_SIZE = 7272;

	final static short UN_SIZE = 5252;

	byte sms_hash, sms_res1, sms_res2, sms_res3;
	boolean cheat_map_open;

	/**
	 * Fields rather than locals, reused by processKeyboard on every frame.
	 */
	int kb_key;
	int kb_state;
	int kb_i;

	/**
	 * Stored by stop() and opened with platformRequest after run()'s loop ends.
	 */
	private String strExitURL = null;
	public long lApplicationStartTime = System.currentTimeMillis();
	/**
	 * Holds the previous frame's game_state, so the long-frame check only triggers between two
	 * consecutive game frames.
	 */
	private byte last_game_state = STATE_NONE;

	private final static int TB_STAT_WAIT = 0;
	private final static int TB_STAT_OK = 1;
	private final static int TB_STAT_CANCEL = 2;

	private TextBox tbEnterSMSNumber = null;
	private Command cmdOK = null;
	private Command cmdCancel = null;
	/**
	 * Written by commandAction on the UI side and polled by getEnteredSMSNumber, hence volatile.
	 */
	private volatile int iInputFormStatus = TB_STAT_WAIT;
	private String strEnterSMSNumberNum = null;

	/**
	 * Sound resources handed to SoundManager; SND_MENU_MELODY is index 0 into this array.
	 */
	private final String[] strSounds = { "s0" };
	private final int SND_MENU_MELODY = 0;

	aow2 midlet;

	/**
	 * Only prepares fields; no thread runs until start() is called.
	 */
	public GreatCanvas(aow2 midlet) {
		super();
		setFullScreenMode(true);
		this.midlet = midlet;
		initGreatCanvas();

	}

	/**
	 * Restores every per-game field to its starting value. It also writes the static
	 * TRIAL_LOGIC_ARR, so creating another canvas resets those entries for all users of the array.
	 */
	void initGreatCanvas() {
		this.gameCycle = false;

		this.sms_res1 = 0;
		this.sms_res2 = 0;
		this.sms_res3 = 0;
		this.sms_hash = 0;
		this.cheat_invulnerability = false;
		this.cheat_map_open = false;

		this.time_start = 0;
		this.time_cur = 0;

		this.draw_dx = 0;
		this.draw_dy = 0;

		this.PRODUCTIVITY = 2;

		this.snd_cur = 0;
		this.snd_old = 0;

		this.game_war_state = 0;

		this.lsk_next = 0;

		this.PORT_DOUBLE_PAINT = true;
		this.PORT_DOUBLE_MENU = true;

		this.PORT_PANEL_ANIM = true;

		this.PORT_SHADOWS = true;
		this.PORT_TRANSPARENT_RADAR = true;
		this.PORT_TRANSPARENT_PANELS = true;
		this.PORT_UNIT_SELECTION = true;
		this.PORT_FOG = 0;

		this.scr_x_init = 0;
		this.scr_y_init = 0;
		this.curr_add_id = 0;
		this.game_state = STATE_NONE;
		this.map_load_length = 0;
		this.own_clan = 0;
		// XOR with 1 picks the other clan: own clan 0 gives opponent 1.
		this.gai_clan = this.own_clan ^ 1;
		this.global_tick = 0;
		this.lang_cur = 0;
		this.version_cur = "";

		this.fps = 0;
		this.fps_last_time = 0;
		this.fps_interval = 0;

		this.key_code = -1;
		this.key_released = true;
		this.key_count = 0;
		this.click_count = 0;

		this.pack_data_count = 0;
		// Starting values for the trial counters; run() adjusts them once after the logos are
		// shown.
		GreatCanvas.TRIAL_LOGIC_ARR[0] = 0;
		GreatCanvas.TRIAL_LOGIC_ARR[2] = 11;
		GreatCanvas.TRIAL_LOGIC_ARR[9] = 10;

		this.pause_flip = false;
		this.old_graphics = 0;
		this.msg_cur = 0;
		this.pause_time = 0;
		this.snd_pos_restart = 0;
		this.current_time = 0;
		this.last_time = 0;
		this.run_start_all = 0;
		this.sens_x = 0;
		this.sens_y = 0;

	}

	/**
	 * The game thread gets maximum priority because it does all logic, loading and frame pacing.
	 */
	public void start() {
		Thread t = new Thread(this);
		t.setPriority(Thread.MAX_PRIORITY);

		iDefenceSMSXorer = iDefenceSMSXorer * 125;

		t.start();
	}

	/**
	 * Clearing gameCycle ends run()'s loop at its next check. run() also checks soundManager for
	 * null before destroying it, so the sound is not destroyed twice.
	 */
	public void stop(String _strExitURL) {
		gameCycle = false;
		strExitURL = _strExitURL;

		if (soundManager != null) {
			soundManager.destroy();
			soundManager = null;
		}
	}

	/**
	 * Must run after the orientation is settled and before run() creates the buffers, because
	 * SSZ_H_BUF sizes them. Example: height 640 gives SSZ_H 320, scr_h (319 / 20) + 1 = 16,
	 * SSZ_ACTIVE_H 640, and SSZ_H_BUF 640 + 40 = 680.
	 */
	private void initMetrixConst() {
		/* EVAL CONSTS */
		SSZ_H = (short) (getHeight() / 2);
		// Integer ceiling of SSZ_H / S_DY_BUF, so a partly covered row is still counted.
		scr_h = (byte) ((SSZ_H - 1) / S_DY_BUF + 1);
		SSZ_ACTIVE_H = (short) (2 * SSZ_H);

		// SSZ_ACTIVE_H is twice SSZ_H, so for any positive height the first branch is taken.
		SSZ_H_BUF = (SSZ_H < SSZ_ACTIVE_H + 4 * S_DY) ? SSZ_ACTIVE_H + 4 * S_DY
				: SSZ_H;

		// Two extra rows beyond scr_h; map_boom below uses the same row count.
		map_fire = new short[scr_h + 2][10];

		progress_y = (short) (SSZ_H - progress_dy);

		map_boom = new byte[scr_h + 2][11];

	}

	/**
	 * Reads the porting properties that steer input and speed. run() calls it before the
	 * sound-choice loop and again after it.
	 */
	private void initVars() {

		LSK1 = Porting.getProperty("LSK1", -6);
		LSK2 = Porting.getProperty("LSK2", -6);
		RSK1 = Porting.getProperty("RSK1", -7);
		RSK2 = Porting.getProperty("RSK2", -7);

		// The property is masked to its low byte and then cast to a signed byte, so 200 becomes
		// -56 before the clamp.
		PRODUCTIVITY = (byte) (Porting.getProperty("PRODY", 2) & 0xFF);
		maxPRODUCTIVITY = (byte) (Porting.getProperty("PRODMAX", 2) & 0xFF);
		minPRODUCTIVITY = (byte) (Porting.getProperty("PRODMIN", 0) & 0xFF);

		// Example: PRODY 5 with PRODMAX 2 leaves PRODUCTIVITY at 2; a value below PRODMIN is
		// raised to PRODMIN.
		if (PRODUCTIVITY > maxPRODUCTIVITY) {
			PRODUCTIVITY = maxPRODUCTIVITY;
		} else if (PRODUCTIVITY < minPRODUCTIVITY) {
			PRODUCTIVITY = minPRODUCTIVITY;
		}

		// Re-evaluates the orientation rule against the current canvas size as soon as the rule is
		// known.
		iCtrlDisplayOrient = Porting.getProperty("ORIENT", 0);

		checkOrientation();
	}

	/**
	 * The "10086" and "Exit" modes set game_state, redraw once and store a verification result;
	 * run() calls them over and over from its loops. The "Game" mode plays the logo images, fading
	 * the background between colours, and returns only after the whole sequence.
	 */
	private void drawLogos(String logo_type) {
		String[] strLogoPaths;
		int[] logoBgColors;
		Image imgTmpLogo;
		int prev_color;
		int cur_color;
		int cur_color_r, cur_color_g, cur_color_b;
		int prev_color_r, prev_color_g, prev_color_b;
		int color_step_r, color_step_g, color_step_b;

		if (logo_type.equals("10086")) {
			// Canvas width 480 gives 160 here; a positive property value replaces it with a third
			// of that value.
			iDefence_xorParam = (int) (iCanvasW / 3);
			String keyByName = new String(new byte[] { 'W', 'W', '3' });
			int prop = Porting.getProperty(keyByName, 0);
			if (prop > 0) {
				iDefence_xorParam = prop / 3;
			}
			game_state = g10086_sounSel;
			redraw();
			Porting.gc();
			ImageFont.iDefenceParam[0] = Render.eVerifyVendor(midlet,
					Porting.strman_items,
					new String(ImageFont.Vendor_DEFENCE_PARAM),
					iDefence_xorParam);
		} else if (logo_type.equals("Exit")) {
			iDefence_xorParam = (int) (iCanvasW / 3);
			String keyByName = new String(new byte[] { 'W', 'W', '3' });
			int prop = Porting.getProperty(keyByName, 0);
			if (prop > 0) {
				iDefence_xorParam = prop / 3;
			}
			game_state = g10086_exit;
			redraw();
			Porting.gc();
			ImageFont.iDefenceParam[0] = Render.eVerifyVendor(midlet,
					Porting.strman_items,
					new String(ImageFont.Vendor_DEFENCE_PARAM),
					iDefence_xorParam);
		} else if (logo_type.equals("Game")) {
			iDefence_xorParam = (int) (iCanvasW / 3);
			String keyByName = new String(new byte[] { 'W', 'W', '3' });
			int prop = Porting.getProperty(keyByName, 0);
			if (prop > 0) {
				iDefence_xorParam = prop / 3;
			}
			strLogoPaths = new String[] { "/prov.png", "/prov2.png", "/gg",
					"/hc" };
			logoBgColors = new int[] { Porting.getProperty("ProvColor", 0xFFFFFF),
					Porting.getProperty("ProvColor2", 0xFFFFFF), 0x103C, 0 };
			game_state = STATE_LOGO;

			prev_color = iLogoColor;
			// A missing image is skipped and leaves prev_color unchanged, so the next fade starts
			// from the last colour actually shown.
			for (int i = 0; i < strLogoPaths.length; i++) {
				imgTmpLogo = null;
				// Cleared before each fade, so the fade frames paint only the background colour.
				imgLogo = imgTmpLogo;
				try {
					imgTmpLogo = Image.createImage(strLogoPaths[i]);
				} catch (IOException ioexc_) {
				}

				if (imgTmpLogo != null) {
					if (prev_color > -1) {
						cur_color = logoBgColors[i];
						cur_color_r = (cur_color >> 16) & 0xFF;
						cur_color_g = (cur_color >> 8) & 0xFF;
						cur_color_b = cur_color & 0xFF;

						prev_color_r = (prev_color >> 16) & 0xFF;
						prev_color_g = (prev_color >> 8) & 0xFF;
						prev_color_b = prev_color & 0xFF;

						// Each channel moves by a fifteenth of its difference, truncated: from
						// black to white the step is 17, showing 0, 17, ... 238. The exact target
						// is then set when the image is shown.
						color_step_r = (cur_color_r - prev_color_r) / 15;
						color_step_g = (cur_color_g - prev_color_g) / 15;
						color_step_b = (cur_color_b - prev_color_b) / 15;

						for (int c = 0; c < 15; c++) {
							iLogoColor = (prev_color_r << 16)
									| (prev_color_g << 8) | prev_color_b;
							redraw();
							Porting.pause(16);
							prev_color_r += color_step_r;
							prev_color_g += color_step_g;
							prev_color_b += color_step_b;
						}
					} else {
						// FADE IN
						iLogoColor = logoBgColors[i];
						redraw();
						Porting.pause(280);
					}

					// SHOW
					imgLogo = imgTmpLogo;
					iLogoColor = logoBgColors[i];
					redraw();
					Porting.pause(1600);

					prev_color = iLogoColor;
				}
			}

			// Ends the sequence on a black screen with no image before verification runs.
			imgLogo = null;
			iLogoColor = 0;
			redraw();
			Porting.gc();

			ImageFont.iDefenceParam[0] = Render.eVerifyVendor(midlet,
					Porting.strman_items,
					new String(ImageFont.Vendor_DEFENCE_PARAM),
					iDefence_xorParam);
		}

	}

	/**
	 * Draws into the dynamic buffer, so it must run after buf_g[BUF_G_DYN] exists. The /l2 image
	 * is centred on black and stays in the buffer until renderProgress draws over it.
	 */
	void processSplash() {
		// logo2
		ImageFont.iDefenceParam[1] = hVerifyMEPlatform(midlet,
				Porting.strman_items,
				new String(ImageFont.MEP_DEFENCE_PARAM), iDefence_xorParam);
		try {
			imgLogo = Image.createImage("/l2");
		} catch (IOException ioexc) {

		}
		buf_g[BUF_G_DYN].setColor(0x0);
		buf_g[BUF_G_DYN].fillRect(0, 0, SSZ_W_BUF, SSZ_H_BUF);
		if (imgLogo != null)
			buf_g[BUF_G_DYN]
					.drawImage(imgLogo, SSZ_W_BUF / 2, SSZ_H_BUF / 2,
							Graphics.VCENTER | Graphics.HCENTER);
		Porting.getProperty("KPSPLSH", false);
		imgLogo = null;
	}

	/**
	 * Capped at 98 so the bars, which start one unit in, never extend past the 98-wide inner
	 * layer. Example: 50 sets layers 2..4 to width 50; layer 2 is filled at x (85 + 1) << 1 = 172
	 * with width 100 and height 2, because all coordinates are doubled for the buffer.
	 */
	void renderProgress(int load_progress) {
		if (load_progress > 98)
			load_progress = 98;

		progrees_w[3] = progrees_w[4] = progrees_w[2] = (byte) load_progress;
		for (int i = 0; i < 5; i++) {
			buf_g[BUF_G_DYN].setColor(progress_color[i]);
			buf_g[BUF_G_DYN].fillRect(
					(progress_x + progrees_dx[i]) << 1,
					(progress_y + progrees_dy[i]) << 1,
					(progrees_w[i]) << 1,
					(progrees_h[i]) << 1);
		}

		redraw();

	}

	/**
	 * Reads /a as 139 records, each a 16-bit little-endian length followed by that many bytes
	 * packed into misc_data, then 9 mish blocks of little-endian shorts. Reads /d as a 4-byte
	 * header and three fixed-size records. Any error is swallowed, leaving whatever was read so
	 * far.
	 */
	void loadData() {
		Porting.gc();

		this.misc_data = new byte[5500];
		this.misc_data_off = new short[142];
		this.mish_data = new short[1000];
		this.mish_data_off = new short[9];
		int i;
		dis = null;
		try {
			/* MISC DATA */
			dis = Porting.getDataInputStream(Porting
					.getResourceAsStream("/a"));
			if (dis != null) {
				for (this.misc_data_off[0] = 0, i = 0; i < 139; i++) {
					int l = (dis.read() & 0xFF);
					int h = (dis.read() & 0xFF);
					// Little-endian: bytes 0x10 then 0x02 give 16 + 512 = 528.
					l += (h << 8);
					// Each offset is the previous one plus this record's length, so record i
					// occupies misc_data_off[i] up to misc_data_off[i + 1].
					this.misc_data_off[i + 1] = (short) (this.misc_data_off[i] + l);
					if (l > 0)
						dis.readFully(this.misc_data,
								this.misc_data_off[i], l);
				}
				this.misc_data[this.misc_data_off[82] + 1] = 0;

				/* MISH DATA */
				for (i = 0; i < 9; i++) {
					int l = (dis.read() & 0xFF);
					int h = (dis.read() & 0xFF);
					l += (h << 8);
					// mish_data_off has only 9 slots, so the end of the last block is not stored.
					if (i < 8)
						this.mish_data_off[i + 1] = (short) (this.mish_data_off[i] + l);
					for (int j = 0; j < l; j++) {
						h = (dis.read() & 0xFF);
						this.mish_data[this.mish_data_off[i] + j] = (short) (h + ((dis
								.read() & 0xFF) << 8));
					}
				}

				dis.close();
			}
			dis = null;
			dis = Porting.getDataInputStream(Porting
					.getResourceAsStream("/d"));

			if (dis != null) {
				// skip the 4-byte header
				for (i = 0; i < 4; i++)
					dis.read();
				// Records 139..141 have fixed lengths 33, 32 and 95 and are spaced 10 bytes apart:
				// misc_data_off[140] = [139] + 43 and [141] = [140] + 42. Offset 139 is the end of
				// the /a records.
				for (i = 139; i < 142; i++) {
					int l = 33;
					switch (i) {
					case 140:
						l = 32;
						break;
					case 141:
						l = 95;
						break;
					}
					if (i < 141)
						this.misc_data_off[i + 1] = (short) (this.misc_data_off[i]
								+ l + 10);
					if (l > 0)
						dis.readFully(this.misc_data, this.misc_data_off[i],
								l);
				}

				dis.close();
			}
			dis = null;
		} catch (Throwable e) {
		}
		if (dis != null) {
			try {
				dis.close();
			} catch (Exception ioexc) {
			}
			dis = null;
		}
		Porting.gc();
	}

	/**
	 * Reads the named resource byte by byte into map_load_data and sets map_load_length to the
	 * count read. If the resource cannot be opened, the previous length is kept.
	 */
	void loadMap_(String map_name) {
		Porting.gc();
		is = null;
		try {
			is = Porting.getResourceAsStream(map_name);
			if (is != null) {
				try {
					map_load_length = 0;
					int c;
					while ((c = is.read()) != -1) {
						map_load_data[map_load_length] = (byte) c;
						map_load_length++;
					}
				} catch (Exception exc) {
				}
				is.close();
			}
			is = null;
		} catch (IOException exc) {
		}
		if (is != null) {
			try {
				is.close();
			} catch (Exception ioexc) {
			}
			is = null;
		}
		Porting.gc();
	}

	/**
	 * Links the renderer, Ai and text objects to each other, so it must run after all three are
	 * constructed.
	 */
	void setClassParams() {
		rend.ai = ai;
		rend.text_new_ = text_new_;
		ai.rend = rend;

	}

	/**
	 * Blocks the game thread while the orientation is wrong, repainting every 50 ms until
	 * sizeChanged clears the flag. The warning image is loaded once, and key_code is reset each
	 * pass so presses made during the wait are dropped.
	 */
	private void checkWrongOrientation() {
		while (bWrongDisplayOrient) {
			if (imgWrongDisplayOrient == null) {
				try {
					imgWrongDisplayOrient = Image.createImage("/wd");
				} catch (IOException ioexcwd_img_) {
				}
			}
			redraw();
			Porting.pause(50);
			key_code = -1;
		}
	}

	public void run() {
		Thread.yield();
		// waiting while MIDlet activates

		do {
			// Repaints until the display reports this canvas as current, so nothing loads before
			// the canvas is visible.
			redraw();
			Porting.pause(15);
		} while (midlet.display.getCurrent() != this);

		try {
			Porting.strman_init("/sn8p", true, "SO");
		} catch (IOException e) {
			// A failed string-table load ends the game thread with an unchecked exception.
			throw new RuntimeException("stm init er!");
		}

		Porting.setProperty(new String(Render.str_c2AndroidCRC), ""
				+ (-Render.getRandomDelay()));

		// Records the real canvas size, and with it the orientation state, before the logo stage
		// runs.
		sizeChanged(getWidth(), getHeight());
		com.jalrorel.game.artofwar2.chinaMobile.SoundManager.creatSound();

		g10086_state = g10086_logo1;

		Porting.gc();

		initVars();
		Application.logo_init();

		g10086_logoTimer = 0;
		// No pause here; each pass redraws through drawLogos. paintG10086_Logo clears
		// g10086_Lister only in the g10086_logo2 state, the only state in which the timer
		// advances, so this loop lasts until g10086_state is switched to that state.
		while (g10086_Lister) {
			switch (g10086_state) {
			case g10086_logo1:
				drawLogos("10086");
				break;
			case g10086_logo2:
				drawLogos("10086");
				g10086_logoTimer++;
				break;
			}
		}

		Porting.gc();

		initVars();
		drawLogos("Game");

		// Waits for an acceptable orientation before initMetrixConst reads the height.
		checkWrongOrientation();

		initMetrixConst();

		// Starting from 0, 11 and 10 as set in initGreatCanvas, these steps leave index 0 at 1,
		// index 2 at 11 - 10 = 1, and index 9 at 10 + 1 = 11.
		GreatCanvas.TRIAL_LOGIC_ARR[GreatCanvas.TRIAL_LOGIC_FAKE_INDEX_1]++;
		GreatCanvas.TRIAL_LOGIC_ARR[GreatCanvas.TRIAL_LOGIC_MAX_LEVEL_INDEX] -= GreatCanvas.TRIAL_LOGIC_ARR[GreatCanvas.TRIAL_LOGIC_FAKE_INDEX_2];
		GreatCanvas.TRIAL_LOGIC_ARR[GreatCanvas.TRIAL_LOGIC_FAKE_INDEX_2] += GreatCanvas.TRIAL_LOGIC_ARR[GreatCanvas.TRIAL_LOGIC_FAKE_INDEX_1];

		key_code = -1;

		try {
			bDrawProgress = true;
			// The dynamic buffer is created first, because processSplash and every renderProgress
			// call draw into it.
			buf_img[BUF_G_DYN] = Image.createImage(SSZ_W_BUF, SSZ_H_BUF);
			buf_g[BUF_G_DYN] = buf_img[BUF_G_DYN].getGraphics();
			processSplash();
			// From here paintProc uses paintMain, so the splash and progress bar in the buffer
			// become visible.
			game_state = STATE_MENU;
			Porting.gc();
			renderProgress(5);

			buf_img[BUF_G_BACK] = Image.createImage(SSZ_W_BUF, SSZ_H_BUF);
			buf_g[BUF_G_BACK] = buf_img[BUF_G_BACK].getGraphics();

			buf_img[BUF_G_RADAR] = Image.createImage(RADAR_WH, RADAR_WH);
			buf_g[BUF_G_RADAR] = buf_img[BUF_G_RADAR].getGraphics();

			Porting.initGameTexts();
			renderProgress(12);

			initCommandListener();
			renderProgress(15);

			Porting.gc();
			init();

			renderProgress(50);

			this.map_funnel = new byte[MAP_W][MAP_H];
			this.funnel_next = new byte[FUNNEL_MAX];
			this.funnel = new byte[FUNNEL_COUNT][FUNNEL_MAX];

			// PORT_FOG is 0 after initGreatCanvas, so the fog arrays are allocated.
			if (PORT_FOG < 2)
				dark_fog = new int[2][4][MAP_H];

			Porting.initVersion();
			renderProgress(55);

			Porting.initConnectionParams();
			// Integer.parseInt throws on a non-numeric port or product id, which jumps to the
			// outer catch and skips the game loop.
			if (Porting.bShowServerAd) {
				ServerAd.init(Porting.getProperty("SSADURL"), "aow2sad",
						iCanvasW, iCanvasH, Integer.parseInt(Porting.strPortID),
						Integer.parseInt(Porting.strProductID), 0, 0);
				Porting.gc();

				Porting.pause(50);
			}
			renderProgress(60);
			loadData();
			renderProgress(65);

			// The renderer, Ai and text objects are built only after data and images are loaded;
			// setClassParams links them afterwards.
			rend = new Render(this);
			renderProgress(70);
			ai = new Ai(this);
			renderProgress(75);
			text_new_ = new DrawText(this);
			renderProgress(80);
			// The sound stays as the music prompt answered (Render's initRender has started the
			// music on "yes"), so initSound plays nothing more here.
			SoundManager.SoundIsOn = logo_sound_play;
			initSound();
			renderProgress(85);
			setClassParams();
			renderProgress(90);
			rend.loadSettings();
			renderProgress(100);
			Porting.gc();
			gameCycle = true;

			imgLogo = null;
			Porting.gc();

			Porting.pause(100);
			bDrawProgress = false;
			// Drops touches queued during loading, so they do not fire in the first frame.
			pointerStateIndex = -1;

			key_code = -1;
			time_start = System.currentTimeMillis();
			while (gameCycle) {
				checkWrongOrientation();
				ai.lDefencePlusChek = (time_start >> 1);
				verifyPause();

				// Saves the scroll position before this frame's input changes it.
				scr_x_init = ai.scr_x;
				scr_y_init = ai.scr_y;

				if (PACK_CAST_BOOLEAN || PORT_TOUCH_SCREEN) {
					processTouch();
				}

				processKeyboard();

				/* PROCESS CLASS METHODS (like ONE_MORE) */
				if (!keycode_is_key && PORT_TOUCH_SCREEN) {
					rend.touchMiscActions();
					rend.touchDragResult();

					key_code = (PORT_TOUCH_SCREEN) ? rend.touch_key_code
							: key_code;

					rend.touch_key_taken = true;
				}
				rend.performKey();
				// If performKey left key_code different from the touch code it consumed, and
				// rend.touch_key_taken is still true, the new code is copied back into the
				// renderer for the next frame.
				if (!keycode_is_key && PORT_TOUCH_SCREEN
						&& key_code != rend.touch_key_code)
					if (rend.touch_key_taken) {
						rend.touch_key_code = key_code;
					}
				/* END ONE_MORE */

				/* PAINT */
				switch (game_state) {
				case STATE_MENU:
					Log.d("TAG", new StringBuilder(String.valueOf(rend.menu_curr)).toString());
					rend.renderMenu();
					break;
				case STATE_GAME:
					// An exception in one game step is ignored, so a single bad frame does not end
					// the loop.
					try {
						ai.performPeople();
						rend.renderDynamic(true);
					} catch (Exception exc_) {
					}
					break;
				case STATE_MINIMAP:
					rend.renderMinimap();
					break;
				}

				redraw();

				/* SET PAUSE */
				time_cur = System.currentTimeMillis();
				// Measured from the end of the previous frame's pause, so it covers input, logic
				// and painting.
				delta_time = time_cur - time_start;

				// In game with double painting, a 100 ms frame is split into two 50 ms halves; the
				// second half moves shots and repaints. Example: a 30 ms first half pauses 20 ms.
				// Outside the game, the frame is padded to 100 ms.
				if (PORT_DOUBLE_PAINT && game_state == STATE_GAME) {
					Porting.pause(50 - delta_time);
					time_start_d_paint = System.currentTimeMillis();
					ai.processShots(false);
					ai.generateMapFire();
					rend.renderDynamic(true);
					redraw();
					Porting.pause(
							50 - (System.currentTimeMillis() - time_start_d_paint));
				} else {
					Porting.pause(100 - delta_time);
				}

				// A frame that took over 3 seconds, such as after the app was suspended, opens the
				// pause menu; requiring the previous frame to be in game too skips the first frame
				// after entering play.
				if (game_state == STATE_GAME && last_game_state == STATE_GAME
						&& (System.currentTimeMillis() - time_start) > 3000) {
					rend.setPauseMenu();
				}

				time_start = System.currentTimeMillis();
				last_game_state = game_state;

			}
		} catch (Exception exc_) {
			// Any uncaught exception ends the loop but still runs the shutdown steps below.
			Log.e("GreatCanvas", "game loop terminated", exc_);
		}
		Log.d("TAG", "sample_dev==>" + last_game_state);

		if (soundManager != null) {
			soundManager.destroy();
			soundManager = null;
		}
		// Opens the URL stored by stop(), if any, before the exit screen.
		if (strExitURL != null) {
			Porting.platformRequest(strExitURL);
		}

		if (Porting.bSupportPause) {
			Porting.pause(3000);
		}

		// Spins on drawLogos("Exit") until g10086_exitstate is cleared.
		g10086_exitstate = true;
		while (g10086_exitstate) {
			drawLogos("Exit");
		}

		// The second condition is the negation of the first, so exactly one of the two branches
		// runs.
		if (gotowebView) {
			Application.handler.sendEmptyMessage(1);
		} else if (!gotowebView) {
			Porting.destroy();
			midlet.destroyApp(false);
			midlet.notifyDestroyed();
		}
	}

	/**
	 * The order of the checks matters: STATE_NONE (used while the phone-number box is up) wins,
	 * and a wrong orientation hides every other screen.
	 */
	protected void paintProc(Graphics g) {
		if (game_state == STATE_NONE) {
			paintNone(g);
		} else if (bWrongDisplayOrient) {
			paintWrongOrientation(g);
		} else if (game_state == STATE_LOGO) {
			paintLogo(g);
		} else if (game_state == g10086_sounSel) {
			paintG10086_Logo(g);
		} else if (game_state == g10086_exit) {
			paintG10086_Exit(g);
		} else {
			paintMain(g);
		}
	}

	private final void paintDebugString(Graphics g) {

	}

	/**
	 * Fills twice the canvas size with the current logo colour; paint errors are ignored.
	 */
	private final void paintNone(Graphics g) {
		try {
			int w = getWidth() * 2;
			int h = getHeight() * 2;
			g.setClip(0, 0, w, h);
			g.setColor(iLogoColor);
			g.fillRect(0, 0, w, h);
		} catch (Throwable thr_) {
		}
	}

	/**
	 * The first state shows the game logo, one label in each bottom corner and a centred prompt.
	 * The second state draws the animated logos. Painting in the second state also starts the logo
	 * sound and, after the timer passes 50, stops it and clears g10086_Lister, which ends run()'s
	 * loop.
	 */
	private final void paintG10086_Logo(Graphics g) {
		try {
			int w = iCanvasW;
			int h = iCanvasH;

			g.setColor(0x000000);
			g.setClip(0, 0, w, h);
			g.fillRect(0, 0, w, h);

			switch (g10086_state) {
			case g10086_logo1:
				g.drawImage(Application.gamelogoImg, iCanvasW >> 1,
						iCanvasH >> 1, Graphics.HCENTER | Graphics.VCENTER);

				g.setColor(0xFFFFFFFF);
				String yes = "\u662f";
				String no = "\u5426";
				// The left label sits 5 pixels in from the left and bottom; the right one is
				// placed by measuring its width so it ends 5 pixels from the right edge.
				g.drawString(yes, 5, h - font.getHeight() - 5, 0);
				g.drawString(no, w - font.stringWidth(no) - 5, h - font
						.getHeight() - 5, 0);

				g.drawString("\u662f\u5426\u5f00\u542f\u97f3\u4e50\uff1f", w >> 1, h - font.getHeight() * 5,
						Graphics.HCENTER | Graphics.TOP);

				break;
			case g10086_logo2:
				g.drawImage(Application.cgLogo.backGround, w / 2, h / 2,
						Graphics.HCENTER | Graphics.VCENTER);
				draw(g, w, h);
				if (logo_sound_play) {
					com.jalrorel.game.artofwar2.chinaMobile.SoundManager.startSound();
				}
				if (g10086_logoTimer > 50) {
					g10086_Lister = false;
					com.jalrorel.game.artofwar2.chinaMobile.SoundManager.StopSound();
				}

				break;
			}

		} catch (Exception e) {
		}
	}

	/**
	 * Black screen with the exit image centred and two corner labels laid out as on the sound
	 * prompt.
	 */
	private final void paintG10086_Exit(Graphics g) {
		int w = iCanvasW;
		int h = iCanvasH;

		g.setColor(0x000000);
		g.setClip(0, 0, w, h);
		g.fillRect(0, 0, w, h);

		g.drawImage(Application.cgLogo.exit, iCanvasW >> 1, iCanvasH >> 1,
				Graphics.HCENTER | Graphics.VCENTER);

		g.setColor(0xFFFFFFFF);
		String yes = "\u786e\u5b9a";
		String no = "\u9000\u51fa";
		g.drawString(yes, 5, h - font.getHeight() - 5, 0);
		g.drawString(no, w - font.stringWidth(no) - 5, h - font
				.getHeight() - 5, 0);

	}

	/**
	 * Paints black until the warning image is loaded, then shows it centred.
	 */
	private final void paintWrongOrientation(Graphics g) {
		try {
			int w = iCanvasW;
			int h = iCanvasH;
			g.setColor(0x000000);
			g.setClip(0, 0, w, h);
			g.fillRect(0, 0, w, h);

			if (imgWrongDisplayOrient != null) {
				g.drawImage(imgWrongDisplayOrient, w >> 1, h >> 1,
						Graphics.HCENTER | Graphics.VCENTER);
			}
		} catch (Throwable thr_) {
		}
	}

	private final void paintLogo(Graphics g) {
		g.setClip(0, 0, iCanvasW, iCanvasH);
		// A negative iLogoColor skips the fill, leaving the previous frame's background behind the
		// image.
		if (iLogoColor > -1) {
			g.setColor(iLogoColor);
			g.fillRect(0, 0, iCanvasW, iCanvasH);
		}
		if (imgLogo != null) {
			g.drawImage(imgLogo, iCanvasW >> 1, iCanvasH >> 1,
					Graphics.HCENTER | Graphics.VCENTER);
		}
	}

	/**
	 * The buffer is drawn 30 pixels left and 20 pixels up so its margin is off screen; with double
	 * painting the doubled draw_dx and draw_dy are added to that shift.
	 */
	private final void paintMain(Graphics g) {
		if (PORT_DOUBLE_PAINT) {
			g.drawImage(buf_img[BUF_G_DYN], draw_dx * 2 - S_DX_BUF, draw_dy
					* 2 - S_DY_BUF, 0);
		} else {
			g.drawImage(buf_img[BUF_G_DYN], -S_DX_BUF, -S_DY_BUF, 0);
		}
		if (game_state == STATE_MENU && Porting.bShowServerAd) {
			ServerAd.draw(g);
		}
		draw_dx = draw_dy = 0;
	}

	/**
	 * Only queues the press; keyPressedProcProcess handles it later on the game thread.
	 */
	protected void keyPressedProc(int keyCodeP) {
		addKeyboardState(keyCodeP, KEYBOARD_STATE_PRESSED);
	}

	protected final void keyPressedProcProcess(int keyCodeP) {
		byte key_code_old = key_code;
		key_code = getCode(keyCodeP);

		if (game_state == STATE_GAME) {
			// In game, soft keys become queued taps near the bottom-left or bottom-right corner.
			// The right one is queued only while a panel is open or a building is selected. Either
			// way the key itself is dropped.
			if (key_code == PRESSED_LSK) {
				pointerPressed(2, SSZ_ACTIVE_H - 2);
				pointerReleased(2, SSZ_ACTIVE_H - 2);

				key_code = -1;
				return;
			}
			if (key_code == PRESSED_RSK) {
				if (rend.panel_curr != -1 || rend.cur_bu >= 0) {
					pointerPressed(SSZ_ACTIVE_W - 2, SSZ_ACTIVE_H - 2);
					pointerReleased(SSZ_ACTIVE_W - 2, SSZ_ACTIVE_H - 2);
				}
				key_code = -1;
				return;
			}
		}

		/* BASE DOUBLE CLICK HOTKEY */

		if ((key_code == PRESSED_3 || key_code == PRESSED_1
				|| key_code == PRESSED_7 || key_code == PRESSED_9 || key_code == PRESSED_FIRE)
				&& (game_state == STATE_GAME)) {
			// The first press sets 6 and a second press while still non-zero sets 7
			// (DOUBLECLICKED); only corner digits and fire count.
			if (click_count == 0)
				click_count = 6;
			else
				click_count = 7;
		}
		/* END BASE DOUBLE CLICK HOTKEY */

		if (key_code != PRESSED_NOTHING) {
			key_released = false;
			key_count = 0;
		} else {
			// A key that maps to nothing leaves the previous code in place.
			key_code = key_code_old;
		}

		// Marks keys as the last input, so run() skips the touch-result path on this frame.
		keycode_is_key = true;
	}

	protected void keyReleasedProc(int keyCodeP) {
		addKeyboardState(keyCodeP, KEYBOARD_STATE_RELEASED);
	}

	protected final void keyReleasedProcProcess(int keyCodeP) {
		// Only a release of the key currently held counts. Example: for PRESSED_UP (2), 1 << 2 is
		// 4 and 3754 & 4 is 0, so once key_count has grown the code is cleared to PRESSED_NOTHING.
		if (key_code == getCode(keyCodeP)) {
			key_released = true;
			if (key_count > 0 && key_code != PRESSED_NOTHING
					&& ((1 << key_code) & key_on_release) == 0) {
				key_code = PRESSED_NOTHING;
			}
		}
	}

	/**
	 * Maps a platform key code to a PRESSED_* value: soft keys first, then keypad digits, then the
	 * game action. Anything unmatched, or a failing getGameAction, returns -1.
	 */
	byte getCode(int keyCodeP) {

		byte code = 4;

		if (keyCodeP == LSK1 || keyCodeP == LSK2)
			code = 10;
		else if (keyCodeP == RSK1 || keyCodeP == RSK2)
			code = 11;
		else {
			switch (keyCodeP) {
			case KEY_NUM0:
				code = PRESSED_0;
				break;
			case KEY_NUM1:
				code = PRESSED_1;
				break;
			case KEY_NUM2:
				code = PRESSED_UP;
				break;
			case KEY_NUM3:
				code = PRESSED_3;
				break;
			case KEY_NUM4:
				code = PRESSED_LEFT;
				break;
			case KEY_NUM5:
				code = PRESSED_FIRE;
				break;
			case KEY_NUM6:
				code = PRESSED_RIGHT;
				break;
			case KEY_NUM7:
				code = PRESSED_7;
				break;
			case KEY_NUM8:
				code = PRESSED_DOWN;
				break;
			case KEY_NUM9:
				code = PRESSED_9;
				break;
			default:
				code = -1;
				break;
			}

			if (code == -1) {
				try {
					int action = getGameAction(keyCodeP);

					if (action == FIRE) {
						code = PRESSED_FIRE;
					} else if (action == UP) {
						code = PRESSED_UP;
					} else if (action == DOWN) {
						code = PRESSED_DOWN;
					} else if (action == LEFT) {
						code = PRESSED_LEFT;
					} else if (action == RIGHT) {
						code = PRESSED_RIGHT;
					}
				} catch (Exception e) {
					code = -1;
				}
			}
		}

		return code;
	}

	private final static String IMG_LIST_NAME = "/i";

	/**
	 * Loads images, fonts, packed tables and locations in that order, advancing the progress bar
	 * from 25 to 45.
	 */
	void init() {
		initLoadImagesBlock();
		Porting.gc();
		renderProgress(25);

		initImageFonts();

		Porting.gc();
		renderProgress(35);
		// Filled only once, so a second init keeps the first array.
		if (Ai.strDefenceParamID == null) {
			Ai.strDefenceParamID = new String[] { new String(Render.str_b1Vendor),
					new String(Render.str_b4Platform), new String(Render.str_b7JarSize),
					new String(Render.str_b8JarURL), new String(Render.activateURLRes) };
		}
		initLoadPackerData();

		Porting.gc();
		renderProgress(40);

		initLocations();

		Porting.gc();
		renderProgress(45);

	}

	/**
	 * Registers no listener: it stores two verification results in ImageFont.iDefenceParam slots 2
	 * and 3.
	 */
	private void initCommandListener() {
		ImageFont.iDefenceParam[2] = DrawText.mVerifyJarSize(midlet,
				Porting.strman_items,
				new String(ImageFont.JarSize_DEFENCE_PARAM), iDefence_xorParam);
		ImageFont.iDefenceParam[3] = Porting.qVerifyURL();
	}

	/**
	 * For the phone-number box, OK with non-empty trimmed text sets the status to OK; OK with
	 * empty text keeps the status at waiting, so the box stays up. Cancel clears the number.
	 * Commands on other screens are replayed through keyPressed as the left or right soft key.
	 */
	public void commandAction(Command cmd, Displayable disp) {
		if (disp == tbEnterSMSNumber) {
			Log.d("D", "sample_dev");
			if (cmd == cmdOK) {
				strEnterSMSNumberNum = tbEnterSMSNumber.getString().trim();
				if (strEnterSMSNumberNum.length() > 0)
					iInputFormStatus = TB_STAT_OK;
			} else if (cmd == cmdCancel) {
				strEnterSMSNumberNum = null;
				iInputFormStatus = TB_STAT_CANCEL;
			}
		} else {
			if (cmd == Soft1Command) {
				keyPressed(LSK1);
			} else if (cmd == Soft2Command) {
				keyPressed(RSK1);
			}
		}
	}

	/**
	 * The vertical shift depends only on the first font's height: with the default font taller
	 * than 18 every font gets -7, otherwise -5. Image fonts shift only the first two by -1 or -3.
	 * The default branch needs at least four fonts for its colours.
	 */
	private void initImageFonts() {
		int i;
		for (i = 0; i < DrawText.imageFonts.length; i++) {
			DrawText.imageFonts[i] = ImageFont.createImageFont("/f" + i, 0, 2);
		}
		if (ImageFont.defaultFont) {
			int k;
			if (DrawText.imageFonts[0].getHeight() > 18) {
				k = 7;
			} else {
				k = 5;
			}
			for (i = 0; i < DrawText.imageFonts.length; i++) {
				DrawText.imageFonts[i].y_shift = -k;
			}
			DrawText.imageFonts[0].color = 0xC3FFFF;
			DrawText.imageFonts[1].color = 0xFFD52B;
			DrawText.imageFonts[2].color = 0x00C9DD;
			DrawText.imageFonts[3].color = 0xFFD52B; // Цвет для SMS
														// диалога.
		} else {
			int i1;
			if (DrawText.imageFonts[0].getHeight() > 18) {
				i1 = 1;
			} else {
				i1 = 3;
			}
			DrawText.imageFonts[0].y_shift = -i1;
			DrawText.imageFonts[1].y_shift = -i1;
		}
	}

	/**
	 * Reads list file /i0 as entries with a 3-byte big-endian length. Even entries are images; odd
	 * entries are masks whose low byte of each pixel becomes the alpha of the image before them.
	 * An entry too large for the 99000-byte buffer throws and ends the file early.
	 */
	void initLoadImagesBlock() {
		int great_h_len = 1;
		this.img = new Image[1][IMG_LIST_LEN[0]];
		int great_img_count = IMG_LIST_LEN[0];

		int rgb_data[] = new int[1];
		byte a_data[] = new byte[1];
		byte great_txt_date[] = new byte[99000];
		int great_img_cur = 0;
		int great_img_file = 0;
		while (great_img_file < great_h_len) {
			DataInputStream stm_in = null;
			try {
				stm_in = Porting.getDataInputStream(Porting
						.getResourceAsStream(IMG_LIST_NAME + great_img_file));

				for (int i = 0; i < great_img_count * 2; i++, great_img_cur++) {
					// Halfway through the 86 possible entries the bar moves to 20.
					if (great_img_cur == great_img_count)
						renderProgress(20);
					int great_b0 = stm_in.readByte() & 0xff;
					// 0xff marks the end of the image list
					if (great_b0 == 0xff)
						break;
					int great_b1 = stm_in.readByte() & 0xff;
					int great_b2 = stm_in.readByte() & 0xff;
					int great_txt_len = great_b0 << 16 | great_b1 << 8
							| great_b2;
					if (great_txt_len > 0)
						stm_in.readFully(great_txt_date, 0, great_txt_len);
					// An empty entry decodes nothing but still advances great_img_cur, so images
					// and masks keep their even/odd pairing.
					if ((great_txt_len > 0)) {
						try {
							if ((great_img_cur & 1) != 0) {
								// odd entries hold the alpha mask of the
								// preceding image
								int w, h;
								Image img_alpha = Image.createImage(great_txt_date,
										0, great_txt_len);
								w = img[0][great_img_cur >> 1].getWidth();
								h = img[0][great_img_cur >> 1].getHeight();
								rgb_data = new int[w * h];
								a_data = new byte[w * h];
								img_alpha.getRGB(rgb_data, 0, w, 0, 0, w, h);
								for (int j = 0; j < w * h; j++) {
									a_data[j] = (byte) rgb_data[j];
								}

								img[0][great_img_cur >> 1].getRGB(rgb_data, 0,
										w, 0, 0, w, h);
								for (int j = 0; j < w * h; j++) {
									// The signed mask byte shifted by 24 lands in the top byte: a
									// mask pixel 0x80 gives alpha 0x80 over the original colour.
									rgb_data[j] = (a_data[j] << 24)
											| (rgb_data[j] & 0xffffff);
								}
								// The old image is released and memory collected before the RGB
								// copy is built.
								img[0][great_img_cur >> 1] = null;
								System.gc();
								Porting.pause(20);

								img[0][great_img_cur >> 1] = Image.createRGBImage(
										rgb_data, w, h, true);
							} else {
								img[0][great_img_cur >> 1] = Image
										.createImage(great_txt_date, 0,
												great_txt_len);
							}
						} catch (Exception exc_) {

						}
					}
					System.gc();
					Thread.yield();
				}
				Porting.gc();
			} catch (Exception exc_) {

			} finally {
				if (stm_in != null) {
					try {
						stm_in.close();
					} catch (Exception ioexc) {
					}
				}
			}
			System.gc();
			great_img_file++;

		}
	}

	/**
	 * Reads /d0 as big-endian data: 26 byte arrays and then 18 short arrays, each preceded by a
	 * short length. An error, such as a negative length, stops reading and leaves the remaining
	 * entries null.
	 */
	void initLoadPackerData() {
		DataInputStream in = null;
		try {
			in = Porting.getDataInputStream(Porting
					.getResourceAsStream("/d0"));

			arr_i_byte = new byte[PARAM_COUNT][];

			arr_i_short = new short[18][];

			short len;
			for (int i = 0; i < PARAM_COUNT;) {
				len = in.readShort();
				arr_i_byte[i] = new byte[len];
				for (int j = 0; j < len; j++) {
					arr_i_byte[i][j] = in.readByte();
				}
				i++;
			}

			short len2;

			for (short i = 0; i < 18; i++) {
				len2 = in.readShort();
				arr_i_short[i] = new short[len2];
				for (int j = 0; j < len2; j++) {
					arr_i_short[i][j] = in.readShort();
				}
			}
			Thread.yield();

		} catch (Exception e) {

		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}

		}

	}

	/**
	 * Reads /ml as a byte count followed, per location, by a short length, that many shorts, and
	 * EL_W more shorts for locations_off. The count is a signed byte, so values above 127 throw
	 * and leave the arrays unset.
	 */
	void initLocations() {
		DataInputStream dis = null;
		try {
			dis = Porting.getDataInputStream(Porting
					.getResourceAsStream("/ml"));

			byte count = dis.readByte();
			locations = new short[count][];
			locations_off = new short[count][EL_W];
			for (int i = 0; i < count; i++) {
				short len = dis.readShort();
				locations[i] = new short[len];
				for (int j = 0; j < len; j++) {
					locations[i][j] = dis.readShort();
				}
				for (int j = 0; j < EL_W; j++) {
					locations_off[i][j] = dis.readShort();
				}
			}
		} catch (Exception exc_) {
		} finally {
			if (dis != null) {
				try {
					dis.close();
				} catch (IOException ioexc) {
				}
			}
		}
		Porting.gc();
	}

	public void hideNotify() {
		hide();
	}

	public void showNotify() {
		show();
	}

	/**
	 * Acts only on the first hide of a pause: it frees the sound and raises both flags, which
	 * verifyPause then handles on the game thread.
	 */
	public void hide() {
		if (!bJustToPause && !bNowPause) {
			bNowPause = true;
			nullSound();
			key_code = -1;
			bJustToPause = true;
		}
	}

	/**
	 * Clearing bNowPause releases verifyPause's wait loop.
	 */
	public void show() {
		key_code = -1;
		bNowPause = false;
	}

	void startSound() {
		SoundManager.SoundIsOn = true;
		initSound();
	}

	void stopSound() {

		if (soundManager != null) {
			soundManager.stop();
		}
	}

	/**
	 * Creates the sound manager once and applies the optional priority and volume properties. It
	 * starts the menu melody with loop count -1 only if sound is on and nothing is playing. Errors
	 * are ignored, so the game continues without sound.
	 */
	void initSound() {
		try {

			if (soundManager == null) {
				soundManager = new SoundManager(strSounds, Porting
						.getProperty("SMTYPE", 0));

				Thread.yield();
				soundManager.setPriority(Porting.getProperty("SMPRIOR"));
				Porting.pause(20);

				int iSetSoundLevel = Porting.getProperty("SMLEVEL", -1);
				if (iSetSoundLevel > -1) {
					soundManager.setVolume(iSetSoundLevel);
				}
			}

			if (SoundManager.SoundIsOn && soundManager.isPlayed() == false) {
				soundManager.play(SND_MENU_MELODY, -1);
			}

		} catch (Exception ignore) {
		}
	}

	/**
	 * Destroys the manager and drops the reference, so the next initSound builds a new one.
	 */
	void nullSound() {
		if (soundManager != null) {
			try {
				soundManager.destroy();
				soundManager = null;
				Porting.gc();
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Runs on the game thread each frame and needs rend to exist. After a hide it opens the pause
	 * menu, frees the sound, blocks until show(), waits 300 ms, and restarts sound unless another
	 * hide arrived in the meantime.
	 */
	void verifyPause() {
		if (bJustToPause) {
			bJustToPause = false;
			rend.setPauseMenu();

			nullSound();

			while (bNowPause) {
				Porting.pause(30);
			}

			Porting.pause(300);
			if (!bJustToPause)
				initSound();

			key_code = -1;
		}
	}

	/**
	 * A false _break recurses once with true; the check runs only when i is non-zero and jar_end
	 * is positive.
	 */
	public void checkLevelDefence(int i, int jar_end, boolean _break) {
		if (_break) {
			if (i != 0 && jar_end > 0) {
				ai.checkCRCDefence();
			}
			return;
		}

		checkLevelDefence(i, jar_end, true);
	}

	/**
	 * In the menu, a tap on the server banner is consumed and its URL stored until handled. Other
	 * taps are halved to renderer units, and in game with no panel open they count toward a double
	 * click.
	 */
	protected void pointerPressedProcess(int x, int y) {
		if (rend != null) {
			if (Porting.bShowServerAd && game_state == STATE_MENU && strBannerURL == null) {
				strBannerURL = ServerAd.testTouchPoint(x, y);
				if (strBannerURL != null)
					return;
			}
			x /= 2;
			y /= 2;
			rend.pointerPressed_(x, y);
			if (game_state == STATE_GAME && rend.panel_curr == -1) {
				// аналог двойного клика
				if (click_count == 0)
					click_count = 6;
				else
					click_count = 7;
			}

			key_released = false;
			key_count = 0;

			// Marks the pointer as the last input, so run() uses the renderer's touch result.
			keycode_is_key = false;
		}
	}

	protected void pointerReleasedProcess(int x, int y) {
		if (rend != null) {
			x /= 2;
			y /= 2;
			rend.pointerReleased_(x, y);
			key_released = true;

			// Uses the same on-release rule as keyReleasedProcProcess, applied to the current key
			// code.
			if (key_count > 0 && key_code != PRESSED_NOTHING
					&& ((1 << key_code) & key_on_release) == 0) {
				key_code = PRESSED_NOTHING;
			}
		}
	}

	protected void pointerDraggedProcess(int x, int y) {
		if (rend != null) {
			x /= 2;
			y /= 2;

			key_released = false;

			rend.pointerDragged_(x, y);
		}
	}

	private int last_pointer_x = -1;
	private int last_pointer_y = -1;

	/**
	 * Remembering the point lets pointerDragged measure movement from it.
	 */
	protected void pointerPressed(int x, int y) {
		addPointerState(x, y, POINTER_STATE_PRESSED);

		last_pointer_x = x;
		last_pointer_y = y;
	}

	protected void pointerReleased(int x, int y) {
		addPointerState(x, y, POINTER_STATE_RELEASED);

		last_pointer_x = -1;
		last_pointer_y = -1;
	}

	protected void pointerDragged(int x, int y) {
		boolean addState = true;
		// small moves are skipped
		if (last_pointer_x != -1 && last_pointer_y != -1) {
			if (Math.abs(x - last_pointer_x) > 10
					|| Math.abs(y - last_pointer_y) > 10) {
			} else {
				addState = false;
			}
		}
		if (addState) {
			addPointerState(x, y, POINTER_STATE_DRAGGED);

			last_pointer_x = x;
			last_pointer_y = y;
		}
	}

	private final static int POINTER_BUFF_SIZE = 20;

	private final static int POINTER_STATE_PRESSED = 0;

	private final static int POINTER_STATE_RELEASED = 1;

	private final static int POINTER_STATE_DRAGGED = 2;

	private final static int KEYBOARD_STATE_PRESSED = 0;
	private final static int KEYBOARD_STATE_RELEASED = 1;

	private final static int KEYBOARD_BUFF_SIZE = 20;

	private int pointerState[][] = new int[POINTER_BUFF_SIZE][3];
	protected int pointerStateIndex = -1;

	private int keyboardState[][] = new int[KEYBOARD_BUFF_SIZE][2];
	private int keyboardStateIndex = -1;

	int pt_x, pt_y, pt_state, pt_i;

	/**
	 * Takes the oldest entry, shifts the rest down under the lock and handles it outside the lock,
	 * so UI callbacks can keep queueing. Only one event is handled per frame.
	 */
	public final void processTouch() {
		if (pointerStateIndex > -1) {
			synchronized (pointerState) {
				pt_x = pointerState[0][0];
				pt_y = pointerState[0][1];
				pt_state = pointerState[0][2];
				for (pt_i = 0; pt_i < pointerStateIndex; pt_i++) {
					pointerState[pt_i][0] = pointerState[pt_i + 1][0];
					pointerState[pt_i][1] = pointerState[pt_i + 1][1];
					pointerState[pt_i][2] = pointerState[pt_i + 1][2];
				}
				pointerStateIndex--;
			}

			switch (pt_state) {
			case POINTER_STATE_PRESSED:
				pointerPressedProcess(pt_x, pt_y);
				break;
			case POINTER_STATE_RELEASED:
				pointerReleasedProcess(pt_x, pt_y);
				break;
			case POINTER_STATE_DRAGGED:
				pointerDraggedProcess(pt_x, pt_y);
				break;
			}
		}
	}

	/**
	 * A drag right after a drag overwrites that entry instead of adding one, so bursts of drags
	 * collapse into the latest. When the 20 slots are full, only a release is kept, overwriting
	 * the last slot so a release is not lost.
	 */
	private final void addPointerState(int x, int y, int state) {
		synchronized (pointerState) {
			if (pointerStateIndex < POINTER_BUFF_SIZE - 1) {
				if (state != POINTER_STATE_DRAGGED || pointerStateIndex == -1
						|| pointerState[pointerStateIndex][2] != POINTER_STATE_DRAGGED) {
					pointerStateIndex++;
				}
				pointerState[pointerStateIndex][0] = x;
				pointerState[pointerStateIndex][1] = y;
				pointerState[pointerStateIndex][2] = state;
			} else {
				if (state == POINTER_STATE_RELEASED) {
					pointerState[POINTER_BUFF_SIZE - 1][0] = x;
					pointerState[POINTER_BUFF_SIZE - 1][1] = y;
					pointerState[POINTER_BUFF_SIZE - 1][2] = state;
				}
			}
		}
	}

	/**
	 * Same one-per-frame queue handling as processTouch, applied to key events.
	 */
	public final void processKeyboard() {
		if (keyboardStateIndex > -1) {
			synchronized (keyboardState) {
				kb_key = keyboardState[0][0];
				kb_state = keyboardState[0][1];
				for (kb_i = 0; kb_i < keyboardStateIndex; kb_i++) {
					keyboardState[kb_i][0] = keyboardState[kb_i + 1][0];
					keyboardState[kb_i][1] = keyboardState[kb_i + 1][1];
				}
				keyboardStateIndex--;
			}

			switch (kb_state) {
			case KEYBOARD_STATE_PRESSED:
				keyPressedProcProcess(kb_key);
				break;

			case KEYBOARD_STATE_RELEASED:
				keyReleasedProcProcess(kb_key);
				break;
			}
		}
	}

	/**
	 * Unlike the pointer queue, repeated events are not merged; a full queue keeps only a release,
	 * in the last slot.
	 */
	private final void addKeyboardState(int key, int state) {
		synchronized (keyboardState) {
			if (keyboardStateIndex < KEYBOARD_BUFF_SIZE - 1) {
				keyboardStateIndex++;
				keyboardState[keyboardStateIndex][0] = key;
				keyboardState[keyboardStateIndex][1] = state;
			} else {
				if (state == KEYBOARD_STATE_RELEASED) {
					keyboardState[KEYBOARD_BUFF_SIZE - 1][0] = key;
					keyboardState[KEYBOARD_BUFF_SIZE - 1][1] = state;
				}
			}
		}
	}

	/**
	 * Stores the new size and re-evaluates orientation; run() also calls it once with the initial
	 * size.
	 */
	protected void sizeChanged(int w, int h) {
		iCanvasW = w;
		iCanvasH = h;
		checkOrientation();
	}

	private final static void checkOrientation() {
		if (((iCtrlDisplayOrient == 1) && (iCanvasW > iCanvasH))
				|| ((iCtrlDisplayOrient == 2) && (iCanvasH > iCanvasW))) {
			bWrongDisplayOrient = true;
		} else {
			bWrongDisplayOrient = false;
		}
	}

	private int iLogoColor = 0;
	private boolean bDrawProgress = false;

	private Image imgLogo = null;

	/**
	 * Shows a phone-number box and blocks the caller, polling every 30 ms, until commandAction
	 * sets OK or CANCEL. Meanwhile game_state is STATE_NONE, so the canvas paints only a plain
	 * fill. The previous state is restored afterwards; the result is null on cancel.
	 */
	public String getEnteredSMSNumber() {
		iInputFormStatus = TB_STAT_WAIT;
		// 3 = phone number input
		tbEnterSMSNumber = new TextBox(DrawText.textsAll[3][4], "", 12, 3);
		cmdOK = new Command(DrawText.textsAll[3][2], Command.OK, 1);
		cmdCancel = new Command(DrawText.textsAll[3][3], Command.CANCEL, 2);
		tbEnterSMSNumber.addCommand(cmdOK);
		tbEnterSMSNumber.addCommand(cmdCancel);
		tbEnterSMSNumber.setCommandListener(this);
		byte iPrevGS = game_state;
		game_state = STATE_NONE;
		midlet.display.setCurrent(tbEnterSMSNumber);
		while (iInputFormStatus == TB_STAT_WAIT) {
			Porting.pause(30);
		}
		midlet.display.setCurrent(this);
		tbEnterSMSNumber = null;
		cmdCancel = null;
		cmdOK = null;
		Porting.gc();
		game_state = iPrevGS;
		return strEnterSMSNumberNum;
	}

	// Checks the platform property against the stored values and records the
	// result in keys.
	static int hVerifyMEPlatform(MIDlet midlet, Hashtable keys, String id,
			int standart) {
		// Starts from a random delay value; a value negated when the check passes is what gets
		// recorded.
		int iRet = Render.getRandomDelay();
		try {
			String strMEP = System
					.getProperty(new String(Render.str_b4Platform));
			String strVER = midlet
					.getAppProperty(new String(Render.str_b5Version));
			if (strMEP == null) {
				strMEP = strVER;
			}
			String strPropertyValue = (String) Porting.strman_items.get(id);
			// The stored value is looked up in Porting.strman_items rather than in keys. When it
			// is absent, the negated value is recorded under the platform key.
			if (strPropertyValue == null) {
				iRet = -iRet;
				keys.put(new String(Render.str_b4Platform), "" + iRet);
			} else {
				if (strPropertyValue == null) {
					String strMEPTemp = new String(
							YourCraft.hexToBytes(strPropertyValue, standart, false));
					String[] strMEPEtalon = Porting.splitValue(strMEPTemp, '@');

					boolean isCorrect = false;
					int i = 0;

					for (i = 0; i < strMEPEtalon.length - 1; i++) {
						if (strMEP.startsWith(strMEPEtalon[i])) {
							isCorrect = true;
							break;
						}
					}

					if (!isCorrect) {
						for (i = 0; i < strMEPEtalon.length; i++) {
							if (strMEPEtalon[i].equals(strMEP)) {
								isCorrect = true;
								break;
							}
						}
					}
					if (isCorrect) {
						iRet = -iRet;
						keys.put(new String(Render.str_b4Platform), "" + iRet);
					}
					String strProp = new String(Render.str_b2NoUse1);
					if (strMEP.equals(midlet.getAppProperty(strProp))) {
						return Render.getRandomDelay();
					} else {
						keys.put(strVER, "" + iRet);
					}
				}
			}
		} catch (Exception ignore) {
		}
		return iRet;
	}

	/**
	 * The first call caches the first value of the table as its key, throwing a RuntimeException
	 * if the table is empty, and waits for the string table to load. Every call then stores the
	 * incremented TRIAL_LOGIC_ARR[10] under that key as a Long.
	 */
	public static boolean getTrialLogicResult(Object midlet1) {
		if (trialLogicHTKey == null) {
			try {
				trialLogicHTKey = ((Hashtable) midlet1).elements()
						.nextElement();
			} catch (NoSuchElementException exc) {
				String s = exc + " " + Render.setDemoVersion();
				throw new RuntimeException(s);
			}
			while (Porting.strman_items == null)
				Porting.pause(40);
		}
		Hashtable hashtable = (Hashtable) midlet1;
		hashtable.put(trialLogicHTKey, new Long(++TRIAL_LOGIC_ARR[TRIAL_LOGIC_RETURN_INDEX]));

		boolean bRet = midlet1 == null && trialLogicHTKey == null;

		return bRet;
	}

	/**
	 * Each call advances tick: ticks 1..4 draw the static row of logos, and later ticks draw the
	 * falling animation, which reports 1 once tick passes 55.
	 */
	public int draw(Graphics g, int w, int h) {
	    tick++;
	    if (tick >= 0 && tick < 5) {
			return drawPhase1(g, w, h);
		} else {
			return drawPhase2(g, w, h);
		}
	}

	/**
	 * Three images sit 49, 120 and 191 pixels from the background's left edge and bounce inside a
	 * clip band 60 high until they settle. A settled image is swapped for its final picture with a
	 * 100-high band: dy1 30 settles at tick 40, dy3 45 at tick 30, and dy2 60 at tick 25.
	 */
	private int drawPhase2(Graphics g, int w, int h) {
		final int y = Application.SCREEN_Y + h / 2
				+ Application.cgLogo.backGround.getHeight()/ 2;
		final int x1 = Application.SCREEN_X + w / 2
				- Application.cgLogo.backGround.getWidth() / 2 + 49;
		final int x2 = Application.SCREEN_X + w / 2
				- Application.cgLogo.backGround.getWidth() / 2 + 120;
		final int x3 = Application.SCREEN_X + w / 2
				- Application.cgLogo.backGround.getWidth() / 2 + 191;
		final int dy1 = 30;
		final int dy2 = 60;
		final int dy3 = 45;
		final int bias = 60;
		final int total = 900;

		int offSet1 = y + getOffSet(dy1, tick-10, total, bias);
		int offSet2 = y + getOffSet(dy2, tick-10, total, bias);
		int offSet3 = y + getOffSet(dy3, tick-10, total, bias);
		int initHeight1 = bias;
		Image img1 = Application.cgLogo.fuzzy;
		if ((tick - 10) * dy1 >= total) {
			initHeight1 = 100;
			img1 = Application.cgLogo.MG;
		}
		int initHeight2 = bias;
		Image img2 = Application.cgLogo.fuzzy;
		if ((tick - 10) * dy2 >= total) {
			initHeight2 = 100;
			img2 = Application.cgLogo.logo;
		}
		int initHeight3 = bias;
		Image img3 = Application.cgLogo.fuzzy;
		if ((tick - 10) * dy3 >= total) {
			initHeight3 = 100;
			img3 = Application.cgLogo.kongzhong;
		}
		g.setClip(Application.SCREEN_X, y - 40, w,
				initHeight1);
		g.drawImage(img1, x1, offSet1, Graphics.VCENTER | Graphics.HCENTER);
		g.setClip(Application.SCREEN_X, y - 40, w,
				initHeight2);
		g.drawImage(img2, x2, offSet2, Graphics.VCENTER | Graphics.HCENTER);
		g.setClip(Application.SCREEN_X, y - 40, w,
				initHeight3);
		g.drawImage(img3, x3, offSet3, Graphics.VCENTER | Graphics.HCENTER);

		if (tick > 55)
			return 1;
		else
			return 0;
	}
	
	/**
	 * Draws the three starting images on the vertical centre line, at the same x positions
	 * drawPhase2 uses.
	 */
	private int drawPhase1(Graphics g, int w, int h) {
		int y = Application.SCREEN_Y + h / 2;
		int x1 = Application.SCREEN_X + w / 2
				- Application.cgLogo.backGround.getWidth() / 2 + 49;
		int x2 = Application.SCREEN_X + w / 2
				- Application.cgLogo.backGround.getWidth() / 2 + 120;
		int x3 = Application.SCREEN_X + w / 2
				- Application.cgLogo.backGround.getWidth() / 2 + 191;
		g.drawImage(Application.cgLogo.logo, x1, y, Graphics.HCENTER
				| Graphics.VCENTER);
		g.drawImage(Application.cgLogo.cmcc1, x2, y, Graphics.HCENTER
				| Graphics.VCENTER);
		g.drawImage(Application.cgLogo.cmcc2, x3, y, Graphics.HCENTER
				| Graphics.VCENTER);
		
		return 0;

	}

	/**
	 * Returns 0 once speed * time passes total; otherwise bias minus (speed * time) mod 120. Speed
	 * 30 at time 3 gives 60 - 90 = -30. At exactly 900, 900 mod 120 is 60, which also gives 0. A
	 * negative time (ticks 5..9) gives a negative remainder, so -150 yields 60 + 30 = 90.
	 */
	private int getOffSet(int speed, int time, int total, int bias) {
		if (time * speed > total) {
			return 0;
		}
		return bias - (speed*time)%(2*bias);
	}
}
