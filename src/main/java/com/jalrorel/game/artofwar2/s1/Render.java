package com.jalrorel.game.artofwar2.s1;
import com.jalrorel.game.artofwar2.Image;
import com.jalrorel.game.artofwar2.RecordStore;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;
import java.util.Random;
import com.jalrorel.game.artofwar2.Graphics;
import java.util.Vector;
import android.util.Log;
import cn.emagsoftware.gamebilling.api.GameInterface;
import com.jalrorel.game.artofwar2.Application;
import com.jalrorel.game.artofwar2.payConfig;
import java.io.IOException;
import com.jalrorel.game.artofwar2.RecordStoreFullException;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import com.jalrorel.game.artofwar2.MIDlet;

/**
 * Most constants here are compile-time constants, so javac copies their values into every class
 * that reads them. After changing one, rebuild every class that uses it, not just this file.
 *
 * Draws the map and its dynamic objects, and keeps the cursor, selection-frame and unit-group
 * state that drawing and input share.
 *
 * Holds map placement, record-store persistence and the bit-packed array helpers; several helpers
 * keep their stream and bit state in fields between calls.
 */
public class Render
{
	/**
	 * These flags are compile-time constant false, so javac drops any code inside an if on them.
	 * Setting one to true changes which code is built, not just a runtime setting.
	 */
	private static final boolean PORT_NO_DRAWREGION_ = false;
	private static final boolean PORT_ZOOM_ = false;
	static final int timeDelay = 297987;
	static final int timeMinimumDelay = 199876;

	private static final boolean PORT_CORRECT_FILLRECT_ = false;
	private static final byte MIDP_ = 2;
        static final String AchievementID = "1073556862";
        static final String LeadboardID = "916952762";
        static final String LeadboardID_1 = "916953082";
        public static final int DWR_NONE = 0;
        public static final int DWR_LSK = 1;
        public static final int DWR_RSK = 2;
        /**
         * -1 lies outside the dialog codes 0 to 14 below, so it can mean that no dialog is set.
         * New codes must never reuse -1.
         */
        public static final int DW_NONE = -1;
        public static final int DW_COMMON = 0;
        public static final int DW_COMMON_SND = 1;
        public static final int DW_DEAD_END_aka_DEFENCE = 2;
        public static final int DW_SEND_SMS_COMMON = 3;
        public static final int DW_DOWNLOAD_MAP = 4;
        public static final int DW_DELETE_MAP = 6;
        public static final int DW_SUPPORT = 7;
        public static final int DW_JUST_ADDED_MONEY = 8;
        public static final int DW_SERVER_CHECK_ACHIEV = 9;
        public static final int DW_BACK_FROM_YC = 10;
        public static final int DW_REPEAT_YC = 11;
        public static final int DW_PASS_RECOVERY = 12;
        public static final int DW_SERVER_SYNCH_ACHIEV = 13;
        public static final int DW_DEAD_END2_aka_ANDROID_CRC_DEFENCE = 14;
        /**
         * A constant false, so any code guarded by it is left out of the build.
         */
        private static final boolean DEBUG = false;
        static final byte DEBUG_SYSTEM_VERSION = 0x00;
        static final boolean DEBUG_BUGLOAD = false;
        static final boolean DEBUG_2LEVELS = false;
        static final boolean DEBUG_MAPLOAD = false;

	/**
	 * This is an int because 340 does not fit in a byte, which only holds -128 to 127.
	 */
	static final int key_code_arrow = 340;
	// HC menu ids are numbered upward from 100
	private static byte hc_mnu_ind = 100;
	/**
	 * Ids from 100 up keep these menus apart from the game's numbered menus. The check menu_curr
	 * >= MENU_HC relies on this.
	 */
	/**
	 * Ids are handed out from 100 upward in declaration order, so MENU_HC is 100 and
	 * MENU_HC_CUSTOM_MENU_YOUR_CRAFT is 112. Inserting or reordering a line shifts every id after
	 * it. hc_mnu_ind must stay declared above these lines, since static fields initialise in
	 * textual order.
	 */
	static final byte MENU_HC = hc_mnu_ind++;
	static final byte MENU_HC_QUESTION = hc_mnu_ind++;
	static final byte MENU_HC_ABOUT_DEFENCE = hc_mnu_ind++;
	static final byte MENU_HC_CUSTOM_MENU = hc_mnu_ind++;
	static final byte MENU_HC_CUSTOM_MENU_LOGIN_OR_REGISTER = hc_mnu_ind++;
	static final byte MENU_HC_CUSTOM_MENU_SELECT_DOWNLOAD_LEVEL = hc_mnu_ind++;
	static final byte MENU_HC_CUSTOM_MENU_LOGIN = hc_mnu_ind++;
	static final byte MENU_HC_BACK = hc_mnu_ind++;
	static final byte MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_PLAY = hc_mnu_ind++;
	static final byte MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_DELETE = hc_mnu_ind++;
	static final byte MENU_HC_CUSTOM_MENU_CUSTOM_NEW = hc_mnu_ind++;
	static final byte MENU_HC_CUSTOM_MENU_SELECT_OPEN_LEVEL = hc_mnu_ind++;
	static final byte MENU_HC_CUSTOM_MENU_YOUR_CRAFT = hc_mnu_ind++;
	//Custom menu
        public static String[] mnuHCCustomMenu;
        public static Object oHCCustomMenuData;
        public static int[] iHCCustomMenuToMenu;
        public static String strHCCustomMenuHeader;
        public static int iHCCustomMenuType;
        public static boolean bHCCustomMenuLSK;
        public static boolean bHCCustomMenuRSK;
	/**
	 * This starts at -1, which is outside any valid array index.
	 */
	public static int iHCCustomMenuSelectedItem = -1;
	static byte MENU_INTERVAL = 40;
	private static String ICO_GREEN_CHECK = "{";
	private static String ICO_YELOW_CHECK = "}";
	private static String ICO_DOWNLOADABLE = "√";
	private static String ENTER = "&";
	private static final byte T_ELEMENT = 0;
	private static final byte T_SPRITE = 1;
	private static final byte T_ANIMATION = 2;
	private static final byte T_UNIT = 3;
	private static final byte T_UNIT_SCRIPT = 4;
        public static long lTimeFromStart;
        static final byte BOOM_LENGTH = 5;

        static public long lDefencePlusCrashTime;
        static final byte CHEAT_LENGTH = 4;
        static final byte MAX_NICKNAME_LENGTH = 12;

        /**
         * If every dump buffer is allocated, they take DUMPS_COUNT × DUMPS_LENGTH = 5 × 17000 =
         * 85,000 bytes.
         */
        static final int DUMPS_LENGTH = 17000;
        static final byte DUMPS_COUNT = 5;
        static final int DUMP_INTERVAL = 150;

        static final byte SETTING_VERSION = (byte)2;

	public static boolean bDWForward;
	public static Render myRender;

    private static final byte SP_S = 0;
    private static final byte SP_E = 1;
    private static final byte SP_I_ID = 2;
    private static final byte SP_I_X = 3;
    private static final byte SP_I_Y = 4;
    private static final byte SP_I_TYPE = 6;
    static final byte AN_S = 5;
    static final byte AN_E = 6;
    private static final byte AN_I_ID = 7;
    private static final byte AN_I_X = 7;
    private static final byte AN_I_Y = 8;
    private static final byte AN_I_TYPE = 9;
    private static final byte EL_ID = 0;
    private static final byte EL_X = 1;
    private static final byte EL_Y = 2;
    private static final byte EL_W_ = 3;
    private static final byte EL_H_ = 4;
    private static final byte EL_COLOR = 5;
    static final byte UNS_S = 11;
    static final byte UNS_E = 12;
    private static final byte UNS_I_ID = 13;
    private static final byte UNS_I_X = 15;
    private static final byte UNS_I_Y = 16;
    private static final byte UNS_I_TYPE = 17;
    static final byte UNS_ORIENT_COUNT = 14;
    private static final byte UN_S = 8;
    private static final byte UN_E = 9;
    private static final byte UN_I_ID = 10;
    private static final byte UN_I_X = 10;
    private static final byte UN_I_Y = 11;
    private static final byte UN_I_TYPE = 12;
    private static final byte UN_I_BODY_TYPE = 13;
    /**
     * Body-part codes run from 0 to 5 with no gaps.
     */
    private static final byte BODY_TYPE_HEAD = 0;
    private static final byte BODY_TYPE_BODY = 1;
    private static final byte BODY_TYPE_HAND = 2;
    private static final byte BODY_TYPE_FOOT = 3;
    private static final byte BODY_TYPE_HAT = 4;
    private static final byte BODY_TYPE_CARGO = 5;
    private static final byte OBJ_S = 14;
    private static final byte OBJ_E = 15;
    static final byte OBJ_H = 19;
    static final byte OBJ_W = 18;
    private static final byte OBJ_I_ID = 16;
    private static final byte OBJ_I_X = 17;
    private static final byte OBJ_I_Y = 20;
    private static final byte OBJ_I_XX = 21;
    private static final byte OBJ_I_YY = 22;
    private static final byte OBJ_I_TYPE = 23;
    
    //-----------------------------------------------
	// application property keys
	static byte[] str_b0NoUse0 = { (byte) 'M', (byte) 'I', (byte) 'D', (byte) 'l', (byte) 'e', (byte) 't', (byte) '-',
			(byte) 'H', (byte) 'e', (byte) 'a', (byte) 'p', (byte) '-', (byte) 'S', (byte) 'i', (byte) 'z', (byte) 'e' };
	static byte[] str_b1Vendor = { (byte) 'M', (byte) 'I', (byte) 'D', (byte) 'l', (byte) 'e', (byte) 't', (byte) '-',
			(byte) 'V', (byte) 'e', (byte) 'n', (byte) 'd', (byte) 'o', (byte) 'r' };
	static byte[] str_b2NoUse1 = { (byte) 'M', (byte) 'i', (byte) 'c', (byte) 'r', (byte) 'o', (byte) 'E', (byte) 'd',
			(byte) 'i', (byte) 't', (byte) 'i', (byte) 'o', (byte) 'n', (byte) '.', (byte) 'V', (byte) 'e', (byte) 'r', (byte) 's',
			(byte) 'i', (byte) 'o', (byte) 'n' };
	static byte[] str_b3NoUse2 = { (byte) 'M', (byte) 'i', (byte) 'c', (byte) 'r', (byte) 'o', (byte) 'E', (byte) 'd',
			(byte) 'i', (byte) 't', (byte) 'i', (byte) 'o', (byte) 'n', (byte) '.', (byte) 'S', (byte) 'D', (byte) 'K' };
	static byte[] str_b4Platform = { (byte) 'm', (byte) 'i', (byte) 'c', (byte) 'r', (byte) 'o', (byte) 'e', (byte) 'd',
			(byte) 'i', (byte) 't', (byte) 'i', (byte) 'o', (byte) 'n', (byte) '.', (byte) 'p', (byte) 'l', (byte) 'a', (byte) 't',
			(byte) 'f', (byte) 'o', (byte) 'r', (byte) 'm' };
	static byte[] str_b5Version = { (byte) 'M', (byte) 'I', (byte) 'D', (byte) 'l', (byte) 'e', (byte) 't', (byte) '-',
			(byte) 'V', (byte) 'e', (byte) 'r', (byte) 's', (byte) 'i', (byte) 'o', (byte) 'n' };
	static byte[] str_b6NoUse3 = { (byte) 'M', (byte) 'I', (byte) 'D', (byte) 'l', (byte) 'e', (byte) 't', (byte) '-',
			(byte) 'C', (byte) 'L', (byte) 'D', (byte) 'C' };
	static byte[] str_b7JarSize = { (byte) 'M', (byte) 'I', (byte) 'D', (byte) 'l', (byte) 'e', (byte) 't', (byte) '-',
			(byte) 'J', (byte) 'a', (byte) 'r', (byte) '-', (byte) 'S', (byte) 'i', (byte) 'z', (byte) 'e' };
	static byte[] str_b8JarURL = { (byte) 'M', (byte) 'I', (byte) 'D', (byte) 'l', (byte) 'e', (byte) 't', (byte) '-',
			(byte) 'J', (byte) 'a', (byte) 'r', (byte) '-', (byte) 'U', (byte) 'R', (byte) 'L' };
	static byte[] str_b9NoUse4 = { (byte) 'M', (byte) 'I', (byte) 'D', (byte) 'l', (byte) 'e', (byte) 't', (byte) '-',
			(byte) 'M', (byte) 'I', (byte) 'D', (byte) 'P' };
	static final byte[] activateURLRes = { (byte) 15, (byte) 18, (byte) 81, (byte) 9, (byte) 14, (byte) 21, (byte) 34, (byte) 30,
			(byte) 97, (byte) 17 };
	static byte[] str_baMANIFEST_Path = { (byte) '/', (byte) 'M', (byte) 'E', (byte) 'T', (byte) 'A', (byte) '-', (byte) 'I',
			(byte) 'N', (byte) 'F', (byte) '/', (byte) 'M', (byte) 'A', (byte) 'N', (byte) 'I', (byte) 'F', (byte) 'E', (byte) 'S',
			(byte) 'T', (byte) '.', (byte) 'M', (byte) 'F' };
	static byte[] str_bbFileSlash = { (byte) 'f', (byte) 'i', (byte) 'l', (byte) 'e', (byte) ':', (byte) '/', (byte) '/' };
	static byte[] str_httpSlash = { (byte) 'h', (byte) 't', (byte) 't', (byte) 'p', (byte) ':', (byte) '/', (byte) '/' };
	static byte[] str_httpsSlash = { (byte) 'h', (byte) 't', (byte) 't', (byte) 'p', (byte) 's', (byte) ':', (byte) '/', (byte) '/' };
	static byte[] str_c2AndroidCRC = { (byte) 'K', (byte) 'E', (byte) 'Y', (byte) '0', (byte) '1' };
    /**
     * One Random is shared by every user of this class. It is created once, and its sequence
     * depends on how many calls came before.
     */
	/**
	 * The generator is seeded with the current time, so its sequence differs from run to run.
	 */
	public static final Random rand = new Random(System.currentTimeMillis());

	public static String strAndroidDefenceCRCKey = "XYZ";
	public static int[] FILE_ERRORS = new int[] { 5490, 3434, 110, 4903 };
    public static Hashtable htMain;

    public static int bSMSStatus;
    public static String strSMSNumber;
    public static String strSMSText;
    public static String strSMSQuestion;
    public static int iSMSType;
    /**
     * A status starts as SMS_STATUS_NONE (0). The two results, OK and FAIL, must stay different
     * from it.
     */
    public static final int SMS_STATUS_NONE = 0;
    public static final int SMS_STATUS_OK = 1;
    public static final int SMS_STATUS_FAIL = 2;
    public static final int SMS_TYPE_COMMON = 0;
    public static final int SMS_TYPE_OPEN_LEVEL = 1;
    public static final int SMS_TYPE_TO_FRIEND = 2;
    public static final int SMS_TYPE_ADD_MONEY = 3;
    static final byte SMS_LICENCE = 3;

    static final byte LEVEL_CAMPAIGN_MAX = (byte)6;
    static final byte MAP_MAX = (byte)100;
    static final byte GAME_TYPE_CAMPAIGN = 0;
    static final byte GAME_TYPE_CUSTOM = 1;
    static final byte LICENCE_0 = 0;
    static final byte LICENCE_1 = 1;
    static final byte LICENCE_2 = 2;
    static final byte KEY_PARAM = 1;
    /**
     * The building strings follow the unit strings directly, since STR_UNITS_ + STR_UNITS_COUNT =
     * 12 + 14 = 26 = STR_BUILDINGS_. Eight buildings take indices 26 to 33. Changing the unit
     * count moves this start.
     */
    private static final byte STR_BUILDINGS_COUNT = (byte)8;
    static final byte STR_UNITS_ = 12;
    private static final byte STR_BUILDINGS_ = 26;
    static final byte MINIMAP_TYPE_COUNT = (byte)15;
    /**
     * The menu ids below, including the group declared out of order further down, cover every
     * value from 0 to 64 exactly once. A new menu needs an id of 65 or more, and at most 127 so it
     * still fits in a byte.
     */
    private static final byte MENU_MAIN = 0;
    public static final byte MENU_PAUSE = 1;
    static final byte MENU_HELP = 2;
    static final byte MENU_ABOUT = 3;
    static final byte MENU_CAMPAIGN = 4;
    static final byte MENU_LEVEL_PREVIEW = 9;
    static final byte MENU_DIFFICULTY = 10;
    static final byte MENU_SETTINGS = 11;
    static final byte MENU_SEND_RESULT = 13;
    static final byte MENU_LEVEL_STAT = 12;
    static final byte MENU_LEGEND = 15;
    static final byte MENU_LEVEL_ANIM = 16;
    static final byte MENU_OBJECTIVES = 17;
    static final byte MENU_DIALOG = 18;
    static final byte MENU_QUEST_SAVE = 21;
    static final byte MENU_QUEST_LOAD = 22;
    static final byte MENU_QUEST_NEWGAME = 23;
    static final byte MENU_QUEST_REPLAY = 24;
    static final byte MENU_QUEST_WIN = 25;
    static final byte MENU_QUEST_LOSS = 26;
    static final byte MENU_QUEST_SOUND = 27;
    static final byte MENU_QUEST_TUTORIAL = 28;
    static final byte MENU_QUEST_LICENCE = 30;
    static final byte MENU_LICENCE_BEST = 31;
    static final byte MENU_MAPLOAD_UNAVAIL = 32;
    static final byte MENU_QUEST_POINTS = 33;
    static final byte MENU_QUEST_SEND = 34;
    static final byte MENU_SMS_ERROR_LICENCE = 35;
    static final byte MENU_SMS_ERROR_MAP = 36;
    static final byte MENU_SMS_SUCC_LICENCE = 37;
    static final byte MENU_SMS_SUCC_MAP = 38;
    static final byte MENU_QUEST_FULL = 39;
    static final byte MENU_SMS_SUCC_POINTS = 40;
    static final byte MENU_SMS_ERROR_POINTS = 41;
    static final byte MENU_QUEST_POINTS_RESEND = 42;
    static final byte MENU_QUEST_NAME = 43;
    static final byte MENU_NO_CUSTOM = 44;
    static final byte MENU_OPTION_UNAVAIL = 45;
    static final byte MENU_FINAL = 47;
    static final byte MENU_COUNTRY = 48;
    static final byte MENU_ERROR = 49;
    static final byte MENU_RENEW_VERSION = 50;
    static final byte MENU_RESELECT_COUNTRY = 52;
    static final byte MENU_WAIT = 53;
    static final byte MENU_QUEST_MAP_DOWNLOAD = 54;
    static final byte MENU_QUEST_MAP_DELETE = 58;
    static final byte MENU_BALANCE = 59;
    static final byte MENU_QUEST_COUNTRY = 60;
    static final byte MENU_CONNECT_UNAVAIL = 61;
    static final byte MENU_MARKET = 62;
    static final byte MENU_COUNTRY_WARN = 63;
    static final byte MENU_LICENCE_CONFIRM = 64;
    /**
     * These ids fill the gaps in the list above (5, 6, 7, 8, 14, 19, 20, 29, 46, 51, 55, 56, 57).
     * They must not be taken again for another menu.
     */
    static final byte MENU_CUSTOM = 5;
    static final byte MENU_CUSTOM_NEW = 6;
    static final byte MENU_CUSTOM_LOAD = 8;
    private static final byte MENU_HELP_SELECT = 14;
    static final byte MENU_QUEST_EXIT2 = 20;
    static final byte MENU_QUEST_EXIT1 = 19;
    static final byte MENU_CUSTOM_LEVEL = 7;
    static final byte MENU_NAME = 46;
    static final byte MENU_LICENCE_LEVEL = 29;
    static final byte MENU_DOWNLOAD_VERSION = 51;
    static final byte MENU_MAP_DOWNLOADED = 55;
    static final byte MENU_NOT_ENOUGH_HEAP = 56;
    static final byte MENU_DELETE_MAP = 57;
    static final byte MENU_FRAME_DY = 8;
    static final byte MENU_UNIT_MAX = 50;
    /**
     * Actions are negative, from -2 to -18, so a single byte can hold either a menu id (0 or more)
     * or an action, and the sign tells them apart.
     */
    static final byte MENU_ACTION_LOAD = -2;
    static final byte MENU_ACTION_SAVE = -3;
    static final byte MENU_ACTION_SUPPORT = -4;
    static final byte MENU_ACTION_EXIT = -5;
    static final byte MENU_ACTION_NEWGAME = -6;
    static final byte MENU_ACTION_CONTINUE = -7;
    static final byte MENU_ACTION_SOUND = -8;
    static final byte MENU_ACTION_PROD = -9;
    static final byte MENU_ACTION_SEND_SMS = -10;
    static final byte MENU_ACTION_SEND_POINTS = -11;
    static final byte MENU_ACTION_BACK = -12;
    static final byte MENU_ACTION_TABLE = -13;
    static final byte MENU_ACTION_NEXT = -14;
    static final byte MENU_ACTION_DOWNLOAD = -15;
    static final byte MENU_ACTION_MAP = -16;
    static final byte MENU_ACTION_DELETE_MAP = -17;
    static final byte MENU_ACTION_MTOG = -18;
    static final byte FIRE_SPRITE_DX = 90;
    static final byte FIRE_SPRITE_DY = 60;
    /**
     * Worked out at compile time: 60 / 6 = 10. The result must stay within byte range, or the line
     * will not compile.
     */
    static final byte FIRE_HEIGHT = FIRE_SPRITE_DY / 6;
    static final short DIALOG_COUNT_OVER = 10;
    static final short TEXT_OVER = 1000;
    static final short DIALOG_PHRASE_OVER = 20;
    static final short DIALOG_OVER = 2000;
    static final byte TXT_ABOUT = 0;
    static final byte TXT_HELP_ = 1;
    static final byte TXT_HELP_COUNT = 2;
    static final byte TXT_QUESTION = 3;
    static final byte TXT_QUEST_COUNT = 6;
    /**
     * 1 + 2 + 6 = 9. The upgrade texts start after the help and quest texts, and TXT_UPG_COUNT =
     * 24 makes them run from 9 to 32.
     */
    static final byte TXT_UPGRADE = TXT_HELP_ + TXT_HELP_COUNT + TXT_QUEST_COUNT;
    private static final byte TXT_UPG_COUNT = 24;
    /**
     * Touch zones are numbered 0 to 11: the digits 0 to 9 take their own values, then the two soft
     * keys take 10 and 11.
     */
    static final byte TOUCH_COUNT = 12;
    static final byte TOUCH_LSK = 10;
    static final byte TOUCH_RSK = 11;
    /**
     * Subtracting '0' turns a keypad character into its digit, so '2' becomes 2. The directions
     * keep the keypad layout: 2 up, 8 down, 4 left, 6 right, 5 fire.
     */
    static final byte TOUCH_UP = '2'-'0';
    static final byte TOUCH_DOWN = '8'-'0';
    static final byte TOUCH_LEFT = '4'-'0';
    static final byte TOUCH_RIGHT = '6'-'0';
    static final byte TOUCH_FIRE = '5'-'0';
    static final byte TOUCH_1 = '1'-'0';
    static final byte TOUCH_3 = '3'-'0';
    static final byte TOUCH_7 = '7'-'0';
    static final byte TOUCH_9 = '9'-'0';
    static final byte TOUCH_ZERO = 0;
	/**
	 * This copies DrawText.RAWTEXT_DY once, at class initialisation. Later changes to RAWTEXT_DY
	 * do not carry over.
	 */
	static byte TOUCH_DRAG_SPEED_TEXT = DrawText.RAWTEXT_DY;
	/**
	 * This takes MENU_INTERVAL's value at class initialisation, which is 40. MENU_INTERVAL is not
	 * final, so later changes to it are not reflected here.
	 */
	static final byte TOUCH_DRAG_SPEED_MENU = MENU_INTERVAL;
    static final byte TOUCH_DRAG_SPEED_UNIT_TYPE = 30;
    static final byte TOUCH_DRAG_SPEED_UNIT_COUNT = 10;
    /**
     * NONE is -1, so 0 (vertical) still counts as a real direction.
     */
    static final byte TOUCH_DRAG_DIR_HOR = 1;
    static final byte TOUCH_DRAG_DIR_VERT = 0;
    static final byte TOUCH_DRAG_DIR_NONE = -1;
    private static final byte CELLS_OF_EDGE_UP = 3;
    static final byte CELLS_OF_EDGE_DOWN = 2;
    static final byte CELLS_OF_EDGE = 1;
    static final byte CELLS_OVERDRAW_OBJ_UP = 4;
    static final byte CELLS_OVERDRAW_OBJ_LEFT = 4;
    static final byte CELLS_OVERDRAW_OBJ_DOWN = 2;
    static final byte CELLS_OVERDRAW = 1;
    static final byte BUILDING_ELLIPSIS_COUNT = 20;
    static final byte BUILDING_RADIUS_INIT = 20;
    static final byte BUILDING_RADIUS_UPG = 25;
    /**
     * -1 means nothing is drawn. The directions use 0 to 3, and 4 means the full area.
     */
    static final byte DRAW_NOTHING = -1;
    static final byte DRAW_LEFT = 0;
    static final byte DRAW_RIGHT = 1;
    static final byte DRAW_UP = 2;
    static final byte DRAW_DOWN = 3;
    static final byte DRAW_FULL = 4;
    static final byte TILE_GRASS_LIGHT = 0;
    static final byte TILE_GRASS_DARK = 1;
    static final byte TILE_GROUND_LIGHT = 2;
    static final byte TILE_GROUND_DARK = 3;
    static final byte TILE_WATER = 4;
    static final byte TILE_GRASS_DL = 5;
    static final byte TILE_GRASS_GROUND = 6;
    static final byte TILE_GRASS_WATER = 7;
    static final byte TILE_SWAMP = 8;
    static final byte TILE_GRASS_SAND = 9;
    static final byte TILE_GRASS_DIRT = 10;
    static final byte TILE_GRASS_DARK_DIRT = 11;
    static final byte TILE_SAND_DIRT = 12;
    static final byte TILE_STONES = 13;
    static final byte TILE_DYNAMIC = 14;
    static final byte TILE_TREES = 15;
    static final byte TILE_PASS = 16;
    static final byte TILE_COUNT = 30;
    /**
     * The red and blue flash codes share one range, 0 to 9. The arrows follow at 10 to 13, and the
     * soft keys at 14 and 15.
     */
    static final byte BLUE_FLASH_MONEY = 7;
    static final byte BLUE_FLASH_UNITS = 6;
    static final byte BLUE_FLASH_ENERGY = 8;
    static final byte RED_FLASH_GROUP1 = 0;
    static final byte RED_FLASH_GROUP3 = 1;
    static final byte RED_FLASH_GROUP7 = 2;
    static final byte RED_FLASH_GROUP9 = 3;
    static final byte RED_FLASH_MONEY = 5;
    static final byte RED_FLASH_UNITS = 4;
    static final byte RED_FLASH_ATTACK = 9;
    static final byte FLASH_ARROW_LEFT = 10;
    /**
     * LEFT + 1 is an int expression, but it is allowed here because its constant value, 11, fits
     * in a byte.
     */
    static final byte FLASH_ARROW_RIGHT = FLASH_ARROW_LEFT + 1;
    static final byte FLASH_ARROW_UP = FLASH_ARROW_LEFT + 2;
    static final byte FLASH_ARROW_DOWN = FLASH_ARROW_LEFT + 3;
    
    /**
     * These continue straight after FLASH_ARROW_DOWN (13), so the flash codes run from 0 to 15
     * with no overlap.
     */
    static final byte FLASH_LSK = 14;
    static final byte FLASH_RSK = 15;
    
    static final byte PROGRESS_UNIT_W = 52;
    private static final int ACHIEVEMENT_CAMPAIGN = 0;
    private static final int ACHIEVEMENT_SINGLE = 1;
    
	private static final byte[] tmpAchievements = new byte[2];
    static final String AchievementID_1 = "1073557422";
    static final String AchievementID_2 = "1073557432";
    static final String AchievementID_3 = "1073557442";
    static final String AchievementID_4 = "1073557452";
    static final String AchievementID_5 = "1073557462";
    static final String AchievementID_6 = "1073557472";
    static final String AchievementID_7 = "1073557482";
    static final String AchievementID_8 = "1073557492";
	private static final byte[] bbSingleLevels = new byte[15];
    static final String AchievementID_9 = "1073557502";
    static final byte MAPS_ON_SCREEN = 3;
    /**
     * This is an int because 440 is too big for a byte.
     */
    private static final int MINIMAP_W = 440;
    private static final byte IPHONE_CUSTOM_COUNT = 15;
    private static final byte I_LAYER_TYPE = 24;
    static final byte I_SLOT = 25;
    private static final byte STR_UNITS_COUNT = 14;
    static final byte CONTEXT_H = 21;
    static final byte CONTEXT_W = 27;
    /**
     * Unlike MINIMAP_W, this is not final, so it can be set while the game runs.
     */
    private static int MINIMAP_H;
    private static final byte SOFT_ZONE = 15;

    private static final int L2D_ID = 0;
    private static final int L2D_NAME = 1;
    private static final int L2D_PRICE = 2;
    private static final int L2D_PURCHASED = 3;
    private static final int YC_LOGIN_ACT_YC = 0;
    private static final int YC_LOGIN_ACT_CHECK_ACHIEV = 1;
    private static final int YC_LOGIN_ACT_SHOW_ACHIEV = 2;

    boolean level_primary_init;
    /**
     * The cursor position is stored in bytes, so it must stay between -128 and 127. A larger value
     * would wrap around to a negative number.
     */
    byte cur_x;
    byte cur_y;
    byte cur_x_old;
    byte cur_y_old;
    boolean NO_MICROPAY;
    private int debug_i;
    private int debug_j;
    private long debug_l;
    private int f_k;
    int map_count;
    byte dialog_next;
    byte dialog_pos;
    byte dialog_off_;
    static final byte STR_MENU_COUNT = 12;
	/** Currently rendering buffer number */
    byte buf_cur;

	/**
	 * This is evaluated once when the class initialises, and both entries of DEMO_TEST hold that
	 * same value.
	 */
	private static final int DEMO_VAL = getRandomDelay();
    
	private static final int DEMO_TEST[] = new int[] { DEMO_VAL, DEMO_VAL };

    // Reference to game data
    Ai ai;
    int life_type;

    byte[][] debug_dumps;
    int[] debug_dumps_count;
    private DataOutputStream das;
    private DataInputStream dis;
    
    int dump_curr;
    boolean back_is_menu;
    byte draw_back;
    short cur_dyn_sel_anim;
    short cur_anim;
    // misc render information
    short cur_dyn;
    short cur_dyn_anim;
    short cur_dyn_saved;
    byte cur_anim_tick;
    byte cur_dyn_tick;
    byte cur_dyn_x;
    byte cur_dyn_y;
    byte cur_anim_x;
    byte cur_anim_y;
    boolean bu_erase_shown;
    byte block_count;
    byte block_curr;
    int block_len;
    boolean block_next_parse;
    int block_pos;
    byte cheat_pos;
    int create_set_save;
    byte context_moves_to_siege;
    boolean context_menu_open;
    byte cur_bu;
    short cur_bu_rally;
    int dly;
    int game_type_curr;

    byte boom_tick;
    int life_w;
    int life_x;
    int life_y;
    byte dialog_tick;

    byte dialog_curr;
    String debug_phone_model;
    String debug_comment;
    byte dialog_final;
    long last_version_check;
    String balance_curr;

    short[] location;
    short[] location_off;
    int difficulty;
    
    int level_curr;
    int level_to_send;
    int group_curr;
    // selection frame
    byte group_x;
    byte group_y;
    byte group_count;
    private RecordStore managerRms;    
    byte licence_updated;
    boolean is_checking_last_version;
    boolean is_cur_bu_set;

    boolean level_unit_lic_shown;
    int licence_curr;
    boolean licence_shown;
    int create_set_curr;
    boolean cursor_territory_as_aim;
    byte[] debug_save_data;
    int debug_save_data_length;
    private byte[] map_death_next;
    private byte[][] map_death_first;
    int mapload_off;
    int market_curr;
    Image market_img;
    int menu_count;

    int context_type;
    int context_x;
    int context_y;

    // Dynamic
    int dyn_dx, dyn_dy;
    int draw_cur_dx;
    int draw_cur_dy;
    private boolean draw_setclip_restr;
    private boolean draw_zoom;
    
    int curr_char_x;

    byte[] key_chars, key_char_offsets;

    long last_char_time;
    int last_radar_tick;

    private String[] iphone_custom_names;
    private byte[] iphone_order_sound;
    boolean iphone_rsk_real;
    private byte[] iphone_settings;
    private String[][] iphone_settings_str;

	int saved_overplay, saved_level_cust, started_level_camp, text_curr, text_w, text_h, saved_level_camp,
			saved_diff_camp, saved_diff_cust, saved_tick, menu_pos, menu_next_pos_total, menu_next_total,
			menu_prev_pos_, menu_prev_pos_total, menu_prev_total, menu_first_line, menu_prev_first_line, menu_prev_,
			menu_on_screen_count, menu_pos_w, menu_ddir, points_length, points_param, points_u_param,
			points_send_type, menu_curr, text_x, text_y, minimap_x, minimap_y, minimap_w, minimap_h, minimap_dx,
			minimap_dy, minimap_scale, minimap_cur_x, minimap_cur_y, radar_x, radar_y, sms_result, touch_drag_x, touch_drag_y,
			touch_drag_x_diff, touch_drag_y_diff, touch_drag_count, touch_drag_count_diff, touch_coord_x, touch_coord_y,
			touch_rect_x1, touch_rect_x2, touch_rect_y1, touch_rect_y2, menu_y, midlet_id;

	private int sba_i, sba_j, sba_k, sba_mask;
	private long sba_l;

	byte nickname_curr_char, nickname_curr_char_off, nickname_length, peru_tick, peru_stage, nums_stage,
			touch_drag_dir, touch_x, touch_y, touch_pause, touch_key_code;

	private byte tmp_buf_cur;

	short panel_curr, panel_prev, panel_anim;

	byte panel_anim_tick;

	/**
	 * This capacity of 100 is shared with map_names, map_id, map_get and each row of map_info.
	 * Keep these sizes in step if any one changes.
	 */
	short[] map_loaded = new short[100];
	String[] map_names = new String[100];
	String[] rek_list;

	byte[] red_flash_tick = new byte[16];
	byte[] create_curr = new byte[6];
	byte[] menu_unit_count = new byte[5];
	byte[] create_icons_ = new byte[7];
	byte[] bu_create_icons_ = new byte[16];
	byte[] wall_obj = new byte[2];
	byte[] building_radius = new byte[2];

	byte[] nickname = new byte[12];

	byte[] points = new byte[30];

	short[] map_id = new short[100];
	byte[] map_get = new byte[100];

	String[][] map_info = new String[3][100];
	String str_error_header;

    //////////////////////////
    // dynamic parts rendering
    //////////////////////////
	boolean text_to_built, menu_to_built, panel_is_text, tutorial,
	move_element, minimap_set_cur, touch_dragged, touch_siege_mode, touch_centry_on_group, touch_key_taken,
	touch_group_x_set;

	int[][] touch_coords;

	GreatCanvas canv;

    // Misc
	private byte[] misc_data;
	private short[] misc_data_off;
	private short[] mish_data;
	private short[] mish_data_off;
    // 2 top row, 3 bottom rows, 4 whole screen
	private Graphics buf_g[];
    /**
     * Flat per-object table: each field is read at a fixed offset plus the object id, e.g. un[id +
     * 1616] > 0 is taken as alive.
     */
	private byte[] un;
    /**
     * Row 0 is the current selection and rows 1..4 are saved groups. Slot 50 holds the member
     * count and is also the next free index; bit (1 << row) in un[id + 2929] marks membership.
     */
	private byte[][] un_groups;
	private byte[][] booms;
	private byte[][] map_boom;
	private byte[][] un_data;
	private byte[][] fire_data;
	private byte[][] map_back;
	private short[][] map_dynamic;
	private byte[][] map_funnel;
	private byte[] funnel_next;
	private byte[][] funnel;
	DrawText text_new_;

	private byte[][] un_death;
	private short[] un_death_scen;

	private Vector vActionsTMP;
	private Vector vItemsTMP;

	private short[][] fire_smoke_coords = new short[2][7];

	private int x_from, y_from, x_to, y_to, z;

	private byte[] xor_c = { (byte) 'X', (byte) 'O', (byte) 'R', (byte) '_', (byte) 'K', (byte) 'E', (byte) 'Y', (byte) '0' };

	private int sc_x = 0, sc_y = 0, sc_w = 0, sc_h = 0;

	private boolean rifle_img_change = false;

	private int firebat_anim_x = -1000;
	private byte firebat_anim_orient = 0;

	boolean aDEFENCE1 = false, iDEFENCE2 = false, zDEFENCE3 = false, sDEFENCE4 = false;

	private boolean bOpenedCustomLevels[] = new boolean[7];

	private Vector vDownloadedCustomLevels = new Vector(15);

	private String strCurrentDownloadedLevelName = null;

	private String[][] strLevels2DownloadOnServer = null;

	private boolean bRankUp = false;

	private String strDialogWindowText = null;
	private String strDialogWindowHeader = null;

	private int iDialogWindowPrevMenu = -1;

	private boolean bDialogWindowLSK = false;
	private boolean bDialogWindowRSK = false;
	private int iDialogWindowProc = -1;
	private boolean bDialogWindowMenuBack = true;
	private byte iDialogWindowGameState = 0;
	private Object oDialogWindowData = null;

	public int iDialogWindowResult = 0;

	private int iHCMenuMoreGamesPos, iHCMenuTellAFriendPos, iHCMenuAchievementsPos, iCurrentMenuWidth;
	private String strCurrentMenuItem;

	public int iTrialPlusParam = 0;

	private boolean bVerifyBuildingArea = true;

	int menu_pos_orig = -1;
	int score = 315;
	private Vector vMenuStack = new Vector(4);
	private String POW_DELIMITER = "/";
	Image menuimg = null;
	private int[] iClipBackup = new int[4];
	private boolean bDragAllow = true;
	private boolean bSoft = false;
	private boolean bMove = false;
	private int iYCLoginAct = 0;

	String url_new_version;
	String url_points;
	private int iDefence = 0;
	/**
	 * The initial value must be a numeric string, because the constructor parses it as an int.
	 */
	private Object GreatCanvas_trialLogicHTKeyArr_ref = "186";
	public int TRIAL_LOGIC_RETURN_INDEX = 3;

	public Render(GreatCanvas canv_) {
		// This is set before initRender, so anything reaching the renderer through myRender during
		// setup already gets this instance.
		myRender = this;
		canv = canv_;
		// This replaces the static default on every construction, so each new Render resets the
		// key from str_c2AndroidCRC.
		strAndroidDefenceCRCKey = new String(str_c2AndroidCRC);
		// This runs before the canvas arrays below are copied in, so during initRender misc_data,
		// un, map_back and the rest of those fields are still null.
		initRender();
		// The field starts each instance as "186", so after this line it holds "187". The cast is
		// needed because the field is typed Object, and a non-numeric value here would throw
		// NumberFormatException out of the constructor.
		GreatCanvas_trialLogicHTKeyArr_ref = "" + (Integer.parseInt((String) GreatCanvas_trialLogicHTKeyArr_ref) + 1);
		// These assignments copy array references, not contents, so the renderer and the canvas
		// share the same arrays. If the canvas later replaces an array, this side keeps the old
		// one.
		misc_data = canv.misc_data;
		misc_data_off = canv.misc_data_off;
		mish_data = canv.mish_data;
		mish_data_off = canv.mish_data_off;
		Porting.strDefenceWapUrl = Ai.strNULL;
		buf_g = canv.buf_g;
		un = canv.un;
		un_groups = canv.un_groups;
		booms = canv.booms;
		map_boom = canv.map_boom;
		un_data = canv.un_data;
		fire_data = canv.fire_data;
		map_back = canv.map_back;
		map_dynamic = canv.map_dynamic;
		// defence checks on application properties, interleaved with the setup
		aDEFENCE1 = Porting.getProperty(new String(str_b1Vendor), 66666) > 0;
		map_funnel = canv.map_funnel;
		funnel_next = canv.funnel_next;
		funnel = canv.funnel;
		iDEFENCE2 = Porting.getProperty(new String(str_b4Platform), getRandomDelay()) > 0;
		// New byte arrays start at 0, so every slot is set to -1 explicitly.
		for (int i = 0; i < red_flash_tick.length; i++) {
			red_flash_tick[i] = -1;
		}
		// The default passed here is the delay shifted left by one, which doubles it.
		zDEFENCE3 = Porting.getProperty(new String(str_b7JarSize), getRandomDelay() << 1) > 0;
		text_curr = 20;
		// The OR short-circuits, so the second property lookup only happens when the first result
		// is not above zero.
		sDEFENCE4 = Porting.getProperty(new String(str_b8JarURL), 99999) > 0
				|| Porting.getProperty(new String(activateURLRes), 9843) > 0;
		// This allocates 4 rows of 12 coordinates each.
		touch_coords = new int[4][12];
		// Byte fields default to 0, so these start at -1 to differ from that default.
		touch_pause = -1;
		touch_key_code = -1;
		touch_key_taken = true;
		touch_group_x_set = false;
	}
    
    /**
     * Resets the render and menu state to its starting values, and sets the static MINIMAP_H
     * shared by all instances.
     */
    void initRender() {
        // Rounds the screen height down to a whole multiple of 40. Subtracting 1 first means an
        // exact multiple loses one step: SSZ_H 320 gives 319 / 40 * 40 = 280, and 330 gives 320.
        MINIMAP_H = (GreatCanvas.SSZ_H - 1) / 40 * 40;

        last_version_check = 0;
        is_checking_last_version = false;
        midlet_id = 0;
        saved_level_camp = 0;
        started_level_camp = 0;
        saved_level_cust = 0;
        level_curr = 0;
        saved_diff_camp = 0;
        saved_diff_cust = 0;
        saved_tick = 0;
        saved_overplay = 0;
        licence_curr = 0;
        licence_shown = false;
        level_unit_lic_shown = false;
        game_type_curr = 0;
        difficulty=0;
        points_param=0;
        points_u_param=0;
        level_primary_init = true;
        tutorial = false;
        peru_tick = -1;
        peru_stage = 0;
        level_to_send = 0;
        NO_MICROPAY = true;
        points_send_type = 0;
        market_curr = 0;
        TRIAL_LOGIC_RETURN_INDEX = 10;

        draw_back = 4;

        cur_x = 0;
        cur_y = 0;
        cur_dyn_x = 0;
        cur_dyn_y = 0;
        cur_dyn_tick = 0;
        cur_dyn = 0;
        cur_dyn_saved = 0;
        cur_dyn_anim = 0;
        cur_dyn_sel_anim = 0;
        draw_cur_dx = 0;
        draw_cur_dy = 0;
        cur_anim_x = 0;
        cur_anim_y = 0;
        cur_anim_tick = 0;
        cur_bu = 0;
        is_cur_bu_set = false;
        cur_anim = 0;
        buf_cur = 0;
        panel_curr = 0;
        panel_prev = 0;
        panel_anim_tick = 0;
        panel_is_text = false;
        panel_anim = -1;
        life_x = 0;
        life_y = 0;
        life_w = 0;
        life_type = 0;
        cur_bu_rally = 0;
        create_set_curr = 0;
        create_set_save = 0;
        menu_pos = 0;
        menu_count = 0;
        context_type = 0;
        menu_y = 0;
        menu_first_line = 0;
        menu_on_screen_count = 0;
        menu_pos_w = 0;
        menu_prev_ = -1;
        menu_prev_pos_ = -1;
        menu_prev_first_line = 0;
        menu_ddir = 0;
        menu_prev_total = 0;
        menu_prev_pos_total = 0;
        menu_next_total = 0;
        menu_next_pos_total = 0;
        menu_curr = 0;
        menu_to_built = true;
        back_is_menu = true;
        context_x = 0;
        context_y = 0;
        text_to_built = true;
        text_x = 0;
        text_y = 0;
        text_w = 0;
        text_h = 0;
        text_curr = 0;
        group_x = 0;
        group_y = 0;
        group_count = 0;
        group_curr = 0;
        boom_tick = 0;
        move_element = false;
        context_moves_to_siege=0;
        dyn_dx = 0;
        dyn_dy = 0;
        minimap_w = 0;
        minimap_h = 0;
        minimap_x = 0;
        minimap_y = 0;
        minimap_dx = 0;
        minimap_dy = 0;
        minimap_cur_x = 0;
        minimap_cur_y = 0;
        minimap_scale = 2;
        minimap_set_cur = true;
        dialog_curr = 0;
        dialog_pos = 0;
        dialog_tick = 0;
        dialog_off_ = 0;
        dialog_final = 0;
        dialog_next = 0;
        last_radar_tick = 0;
        debug_save_data_length = 0;
        dump_curr = 0;
        debug_phone_model = "k790";
        debug_comment = "no comment";
        nickname_length = 0;
        nickname_curr_char = -1;
        nickname_curr_char_off = 0;
        last_char_time = 0L;
        curr_char_x = 0;
        balance_curr = "";
        map_count = 0;

        sms_result = 0;
        mapload_off = 0;
        points_length = 0;
        radar_x = 0;
        radar_y = 0;


        block_count = 0;
        block_curr = 0;
        block_pos = 0;
        block_len = 0;
        block_next_parse = true;
        
        
        balance_curr = "";
        map_count = 0;
        nums_stage = 0;
        licence_updated = 0;
        str_error_header = "";
        url_new_version = "";
        url_points = "";

        cheat_pos = 0;
        sba_i = 0;
        sba_j = 0;
        sba_k = 0;
        sba_mask = 0;
        sba_l = 0L;

        debug_l = 0L;
        debug_i = 0;
        debug_j = 0;
        z = 0;
        touch_x = 0;
        touch_y = 0;
        touch_pause = 0;
        touch_rect_x1 = 0;
        touch_rect_y1 = 0;
        touch_rect_x2 = 0;
        touch_rect_y2 = 0;
        touch_coord_x = 0;
        touch_coord_y = 0;
        touch_dragged = false;

        // Sound starts only after every field has been reset.
        if (GreatCanvas.logo_sound_play)
            canv.startSound();
    } //end initRender

    /**
     * Returns true only when the mission opened; otherwise it shows an error dialog and leaves the
     * level state untouched.
     */
    boolean levelInit_c() {
        int i;
        boolean res = false;

        ai.levelInit();
        
        iTrialPlusParam = 5;
        boolean opened = openMission(level_curr);

        if (opened) {
            level_to_send = 0;
            // tamper check: breaks the game state on purpose
            if (lTimeFromStart > lDefencePlusCrashTime && (Porting.strDefenceWapUrl != null || aDEFENCE1 || iDEFENCE2 || zDEFENCE3 || sDEFENCE4 || Ai.strDefenceParamID == null)) {
                GreatCanvas.SSZ_ACTIVE_H = 5;
                GreatCanvas.SSZ_H = 5;
                canv = null;
            }
            for (i = 0; i < 6; i++)
                create_curr[i] = 0;
            // Levels above 7 all use the entry for level 7.
            create_curr[0] = misc_data[misc_data_off[129] + (level_curr > 7 ? 7 : level_curr)];

            create_set_save = 0;
            for (i = 0; i < create_icons_.length; i++)
                create_icons_[i] = misc_data[misc_data_off[124] + i];
            for (i = 0; i < bu_create_icons_.length; i++)
                bu_create_icons_[i] = misc_data[misc_data_off[125] + i];

            points_u_param = 2;
            points_param = 2;

            cur_anim = -1;
            cur_dyn_tick = -1;
            cur_dyn_sel_anim = -1;
            cur_dyn_saved = 0;
            cur_dyn = 0;

            group_curr = 0;

            panel_curr = -1;
            panel_anim = -1;
            cur_bu = -1;

            cur_x = un[5253];
            cur_y = un[5354];
            centryScreenByCursor();

            group_x = -1;
            for (i = 0; i < red_flash_tick.length; i++)
                red_flash_tick[i] = -1;
            cur_bu_rally = 0;
            boom_tick = -1;

            canv.clan_stat[canv.own_clan][4] = 1000;

            dialog_next = -1;
            dialog_final = -1;
            dialog_curr = -1;
            panel_prev = -1;
            building_radius[0] = building_radius[1] = 20;
            wall_obj[0] = 15;
            wall_obj[1] = 25;

            // Upgrades are reapplied only on the first init of a level. The 1L keeps the shift
            // 64-bit, since an int shift would wrap past bit 31.
            if (level_primary_init) {
                for (i = 0; i < 48; i++) {
                    if ((ai.upgrades_made & (1L << i)) != 0L) {
                        ai.setUpgrade(i);
                    }
                }
            }

            // Levels 7 and up use 5 + 26 + 1 = 32.
            switch (level_curr) {
            default:
                dialog_off_ = 5 + 26 + 1;
                break;
            case 0:
                dialog_off_ = 1;
                break;
            case 1:
                dialog_off_ = 11;
                break;
            case 2:
                dialog_off_ = 15;
                break;
            case 3:
                dialog_off_ = 17 + 1;
                break;
            case 4:
                dialog_off_ = 16 + 4;
                break;
            case 5:
                dialog_off_ = 5 + 12 + 9;//26
                break;
            case 6:
                dialog_off_ = 28;
                break;
            }

            level_unit_lic_shown = false;

            if (lTimeFromStart > lDefencePlusCrashTime && (ImageFont.iDefenceParam[0] > 0 || ImageFont.iDefenceParam[1] > 0 || ImageFont.iDefenceParam[2] > 0 || ImageFont.iDefenceParam[3] > 0)) {
                canv = null;
                ai = null;
            }
            
            canv.global_tick = 0;
            last_radar_tick = -100;
            context_type = 0;
            cursor_territory_as_aim = false;

            res = true;
        } else {
            // The code is built by string concatenation: FILE_ERRORS[2] = 3 shows "103".
            enableDialogWindow(DrawText.textsAll[3][18], Integer.toString(10) + FILE_ERRORS[2], 0, false, true, 0, false, true);
        }

        return res;
    } //end levelInit

    /**
     * Returns false if the map or its data cannot be read.
     */
    boolean openMission(int m) {
        int i;
        
        if (Porting.bShowServerAd) ServerAd.deinit();
        
        // The random delay is doubled by the shift.
        lDefencePlusCrashTime = getRandomDelay() << 1;
        
        // The trial counter grows by m + 14 when m is above the stored limit and shrinks by 5
        // otherwise. With the 5 set in levelInit_c, the net change is m + 19 or 0; m = 8 above the
        // limit gives 27.
        if (m > ((long[])htMain.get(GreatCanvas_trialLogicHTKeyArr_ref))[2]) {
            iTrialPlusParam += m + 14;
        } else {
            iTrialPlusParam -= 5;
        }

        // Missions 0..6 load by resource name, while higher ones go through loadMap, which can
        // fail.
        if (m <= 6) {
            canv.loadMap_("mi" + m);
        } else {
            if (loadMap(m) == false)
                return false;
        }
        
        ((long[])htMain.get(GreatCanvas_trialLogicHTKeyArr_ref))[TRIAL_LOGIC_RETURN_INDEX] += (long) iTrialPlusParam;

        Porting.gc();

        // Map Delivery
        mapload_off = 0;
        // The mission data starts with a one-byte base map id.
        int map_load_id = getMaploadInt(1);
        boolean result = false;
        try {
            // The id is cast to a signed byte, so stored values 128..255 turn negative and mean no
            // base map: 255 gives -1, and the map is then read from the mission data itself.
            int map_idx = (byte) map_load_id;
            if (map_idx >= 0) {
                // Loads the base map's data and reads its map from offset 0, then reloads the
                // mission data. The offset is set to 1 so reading resumes right after the map id
                // byte already taken.
                canv.loadMap_("m" + map_idx);
                mapload_off = 0;
                openMap();
                if (m <= 6) {
                    canv.loadMap_("mi" + m);
                } else if (!loadMap(m)) {
                    return false;
                }
                mapload_off = 1;
            } else {
                openMap();
            }

            int bus_count = getMaploadInt(1);
            // rows: type, x, y, base; bus[0][50] holds the count
            byte[][] bus = new byte[4][51];
            bus[0][50] = 0;
            for (i = 0; i < bus_count; i++) {
                int t = getMaploadInt(1);
                int bx = getMaploadInt(1);
                int by = getMaploadInt(1);
                int bc = getMaploadInt(1);
                if (bx >= 0 && by >= 0 && bx < ai.map_w && by < ai.map_h) {
                    if (level_primary_init) {
                        if (t >= 15) {
                            // Types 15 and up become dynamic map codes rather than buildings. t =
                            // 27 gives 1001 + 1 * 100 + 2 * 20 = 1141, and t = 15 gives 1001.
                            map_dynamic[by][bx] = (short) (1001 + ((t - 15) / 10) * 100 + ((t - 15) % 5) * 20);
                        } else {
                            // Types 0..7 belong to clan 0 and 8..14 to clan 1, by t / 8.
                            createBuilding((byte) t, bx, by, t / 8, bc, true);
                        }
                    }
                    // This runs even when level_primary_init is false, so the AI base lists are
                    // rebuilt on every load. Only buildings of gai_clan are kept, and there is
                    // room for 50.
                    if (t < 15  && t / 8 == canv.gai_clan) {
                        bus[0][bus[0][50]] = (byte) t;
                        bus[1][bus[0][50]] = (byte) bx;
                        bus[2][bus[0][50]] = (byte) by;
                        bus[3][bus[0][50]] = (byte) bc;
                        bus[0][50]++;
                    }
                }
            }

            int j, k, l;
            for (i = 0; i < 2; i++) {
                for (j = 0; j < 3; j++) {
                    // Each side (2) and base (3) keeps its rectangle count at index 20, so it
                    // holds up to 5 rectangles of x, y, w, h.
                    ai.gai_base_coords[i][j][20] = (byte) getMaploadInt(1);
                    for (k = 0; k < ai.gai_base_coords[i][j][20]; k++) {
                        for (l = 0; l < 4; l++) {
                            ai.gai_base_coords[i][j][k * 4 + l] = (byte) getMaploadInt(1);
                        }
                    }
                }
            }
            // The per-base building counts live at index 50 and are cleared before the list is
            // refilled.
            ai.gai_base_bu[2][50] = 0;
            ai.gai_base_bu[1][50] = 0;
            ai.gai_base_bu[0][50] = 0;
            for (i = 0; i < bus[0][50]; i++) {
                int side = misc_data[misc_data_off[109] + bus[0][i]];
                for (j = 0; j < ai.gai_base_coords[side][bus[3][i]][20]; j++) {
                    // The building counts as inside when x <= bx < x + w and y <= by < y + h, so
                    // the right and bottom edges are excluded.
                    if (bus[1][i] >= ai.gai_base_coords[side][bus[3][i]][j * 4]
                        && bus[2][i] >= ai.gai_base_coords[side][bus[3][i]][j * 4 + 1]
                        && bus[1][i] < ai.gai_base_coords[side][bus[3][i]][j * 4] + ai.gai_base_coords[side][bus[3][i]][j * 4 + 2]
                        && bus[2][i] < ai.gai_base_coords[side][bus[3][i]][j * 4 + 1] + ai.gai_base_coords[side][bus[3][i]][j * 4 + 3]) {
                        int bu_pos = ai.gai_base_bu[bus[3][i]][50];
                        ai.gai_base_bu[bus[3][i]][bu_pos] = bus[0][i];
                        ai.gai_base_bu[bus[3][i]][50]++;
                        // Only the first matching rectangle counts, so a building is listed for
                        // its base once.
                        break;
                    }
                }
                // j equals the count only when no rectangle held the building; on the primary init
                // this marks the un entry for side-1 buildings. The index follows i, the position
                // in the gai_clan list, not in all buildings.
                if (side == 1 && level_primary_init && j >= ai.gai_base_coords[side][bus[3][i]][20]) {
                    un[6666 + i + canv.gai_clan * 50 + 1] = 3;
                }
            }
            for (i = 0; i < 3; i++) {
                // Mine rectangles keep their count at index 40, so at most 10 rectangles of 4
                // bytes fit. The same layout is used for walls.
                ai.gai_mine_coords[i][40] = (byte) getMaploadInt(1);
                for (j = 0; j < ai.gai_mine_coords[i][40]; j++) {
                    for (k = 0; k < 4; k++) {
                        ai.gai_mine_coords[i][j * 4 + k] = (byte) getMaploadInt(1);
                    }
                }
            }
            for (i = 0; i < 3; i++) {
                ai.gai_wall_coords[i][40] = (byte) getMaploadInt(1);
                for (j = 0; j < ai.gai_wall_coords[i][40]; j++) {
                    for (k = 0; k < 4; k++) {
                        ai.gai_wall_coords[i][j * 4 + k] = (byte) getMaploadInt(1);
                    }
                }
            }
            for (i = 0; i < 3; i++) {
                ai.gai_rally_points_count[i] = (byte) getMaploadInt(1);
                int allpoints = getMaploadInt(1);
                for (j = 0; j < allpoints; j++) {
                    ai.gai_rally_points[i][j] = (byte) getMaploadInt(1);
                }
                // There is one more offset than rally points.
                for (j = 0; j < ai.gai_rally_points_count[i] + 1; j++) {
                    ai.gai_rally_points_off[i][j] = (byte) getMaploadInt(1);
                }
            }
            for (i = 0; i < 3; i++) {
                // Gather points keep their count at index 8, allowing up to 4 x, y pairs. Base
                // areas below use index 8 with 4 bytes each, allowing up to 2 rectangles.
                ai.gai_gather_points[i][8] = (byte) getMaploadInt(1);
                for (j = 0; j < ai.gai_gather_points[i][8]; j++) {
                    for (k = 0; k < 2; k++) {
                        ai.gai_gather_points[i][j * 2 + k] = (byte) getMaploadInt(1);
                    }
                }
            }
            for (i = 0; i < 3; i++) {
                ai.gai_basearea_coords[i][8] = (byte) getMaploadInt(1);
                for (j = 0; j < ai.gai_basearea_coords[i][8]; j++) {
                    for (k = 0; k < 4; k++) {
                        ai.gai_basearea_coords[i][j * 4 + k] = (byte) getMaploadInt(1);
                    }
                }
            }

            ai.gai_script_count = getMaploadInt(1);
            for (j = 0; j < ai.gai_script_count; j++) {
                for (k = 0; k < 6; k++) {
                    // Scripts are stored by field first: gai_script[field][script], with 6 fields
                    // each.
                    ai.gai_script[k][j] = (byte) getMaploadInt(1);
                }
            }


            if (m > 6) {
                // Only maps past 6 carry their own dialogs, with 2-byte counts. They are written
                // from slot 32, which matches the default dialog_off_ of 32 set in levelInit_c for
                // those levels.
                int dlg_count = getMaploadInt(2);
                int all_phrases_len = getMaploadInt(2);
                // Dialog starts are stored with 95 added, and there is one more start than there
                // are dialogs.
                for (j = 0; j < dlg_count + 1; j++) misc_data[misc_data_off[139] + 32 + j] = (byte) (getMaploadInt(1) + 95);
                for (j = 0; j < dlg_count; j++) misc_data[misc_data_off[140] + 32 + j] = (byte) getMaploadInt(1);
                for (j = 0; j < all_phrases_len; j++) misc_data[misc_data_off[141] + 95 + j] = (byte) getMaploadInt(1);
            }

            result = true;
        } catch (Exception e) {
        }
        return result;
    } //end openMission

   void openMap() {
      // The read order is fixed by the data: width, height, location set, tile runs, objects, then
      // per-row masks.
      this.ai.map_w = (byte)this.getMaploadInt(1);
      this.ai.map_h = (byte)this.getMaploadInt(1);

      int i;
      // Only the map_w by map_h area is reset, which clears whatever the previous map left there.
      for(i = 0; i < this.ai.map_h; ++i) {
         for(int j = 0; j < this.ai.map_w; ++j) {
            this.map_dynamic[i][j] = 124;
            this.map_back[i][j] = 0;
         }
      }

      int n = this.getMaploadInt(1);
      this.location = this.canv.locations[n];
      this.location_off = this.canv.locations_off[n];

      // background tiles, run-length encoded: count, tile id
      n = this.getMaploadInt(2);
      // Runs fill the map row by row, and a run may carry over from the end of one row to the
      // start of the next.
      int y = 0;
      int x = 0;

      for(i = 0; i < n; ++i) {
         int m = this.getMaploadInt(1);
         int id_ = this.getMaploadInt(1);

         for(int j = 0; j < m; ++j) {
            this.map_back[y][x] = (byte)id_;

            // pick a random variant within the tile's group
            for(int k = 0; k < 5; ++k) {
               if (this.map_back[y][x] >= this.location_off[k] && this.map_back[y][x] < this.location_off[k + 1]) {
                  // Example: with location_off[k] = 10 and location_off[k + 1] = 14, ids 10..13
                  // become 10 + r % 4. The & 0xffff keeps r non-negative, so the result stays
                  // inside the group. Only groups 0..4 are varied.
                  this.map_back[y][x] = (byte)(this.location_off[k] + (this.ai.rand_.nextInt() & 0xffff) % (this.location_off[k + 1] - this.location_off[k]));
                  break;
               }
            }

            if (this.map_back[y][x] >= this.location_off[13]) {
               this.map_dynamic[y][x] = 126;
            }

            ++x;
            if (x >= this.ai.map_w) {
               x -= this.ai.map_w;
               ++y;
            }
         }
      }

      // static objects: id, x, y
      n = this.getMaploadInt(2);

      for(i = 0; i < n; ++i) {
         int id_ = this.getMaploadInt(1);
         x = this.getMaploadInt(1);
         y = this.getMaploadInt(1);
         // Object ids in the data are relative to location_off[14].
         id_ += this.location_off[14];
         if (x >= 0 && y >= 0 && x < this.ai.map_w && y < this.ai.map_h) {
            // The footprint is arr_i_byte[18] wide and arr_i_byte[19] high from the anchor. Only
            // the anchor is bounds-checked, so a stored object must fit inside the map.
            for(int x1 = x; x1 < this.canv.arr_i_byte[18][this.location[id_]] + x; ++x1) {
               for(int y1 = y; y1 < this.canv.arr_i_byte[19][this.location[id_]] + y; ++y1) {
                  this.map_dynamic[y1][x1] = id_ >= this.location_off[13] && id_ < this.location_off[15] ? (short)126 : (short)125;
               }
            }

            // The anchor is written last so it holds id + 128 instead of the 125/126 footprint
            // marker.
            this.map_dynamic[y][x] = (short)(id_ + 128);
         }
      }

      // per-row bit masks, 32 cells per int; a cleared bit frees the cell
      for(i = 0; i < this.ai.map_h; ++i) {
         // Each row uses (map_w - 1) / 32 + 1 ints, so map_w = 40 needs 2. Cell j * 32 maps to bit
         // 31, so cells go from the most significant bit down.
         for(int j = 0; j < (this.ai.map_w - 1) / 32 + 1; ++j) {
            int id_ = this.getMaploadInt(4);

            for(int k = j * 32; k < (j + 1) * 32 && k < this.ai.map_w; ++k) {
               // Only values 101..1000 are freed: markers and object anchors. Empty cells and
               // codes from 1001 up are left alone.
               if ((1 << (j + 1) * 32 - 1 - k & id_) == 0 && this.map_dynamic[i][k] > 100 && this.map_dynamic[i][k] < 1001) {
                  this.map_dynamic[i][k] = 0;
               }
            }
         }
      }

   }

   // reads a big-endian unsigned value of the given byte size from the map data
   int getMaploadInt(int size) {
      int i = 0;

      // Example: bytes 0x01 0x2C with size 2 give 1 * 256 + 44 = 300. The offset then moves on by
      // size, so callers must read fields in exactly the stored order. With size 4 a set top bit
      // gives a negative int, which is fine for the bit masks.
      for(int j = 0; j < size; ++j) {
         i += (this.canv.map_load_data[this.mapload_off + j] & 255) << (size - 1 - j) * 8;
      }

      this.mapload_off += size;
      return i;
   }

   void performKey() {
      this.dly = getRandomDelay();

      int i;
      // Each stored counter above zero drops by 100 per call and is written back as text. It is
      // not counted down while its own dialog (2 or 14 over menu 99) or menu 101 is on screen.
      for(i = 0; i < Ai.strDefenceParamID.length; ++i) {
         int defenceParam = Porting.getProperty(Ai.strDefenceParamID[i], this.dly);
         if (defenceParam > 0 && (this.iDialogWindowProc != 2 && this.iDialogWindowProc != 14 || this.canv.game_state != 0 || this.menu_curr != MENU_HC_QUESTION) && (this.canv.game_state != 0 || this.menu_curr != MENU_HC_ABOUT_DEFENCE)) {
            defenceParam -= 100;
            if (defenceParam <= 0) {
               Ai.bDEFENCE111 = true;
               // On reaching zero the counter restarts from a quarter of a fresh random delay.
               defenceParam = getRandomDelay() >> 2;
               this.canv.game_state = 0;
               this.menu_curr = -1;

               try {
                  // Dialog type 14 is used for the entry keyed by strAndroidDefenceCRCKey, and
                  // type 2 for the rest. If the dialog throws, menu 101 is shown instead.
                  this.enableDialogWindow(Porting.defenceSMSParams[0], Porting.defenceSMSParams[1], -1, Porting.defenceSMSParams[4] != null, Porting.defenceSMSParams[5] != null, Ai.strDefenceParamID[i].equals(strAndroidDefenceCRCKey) ? 14 : 2, true, true);
               } catch (Throwable e) {
                  this.setMenu(MENU_HC_ABOUT_DEFENCE, true);
               }

               Porting.pause(499L);
               this.canv.key_code = -1;
               Porting.strman_items.put(Ai.strDefenceParamID[i], "" + defenceParam);
               Porting.strDefenceWapUrl = Porting.getPropertyNoEmpty(Porting.strUMGD);
               // Returning here skips the rest of this frame's update.
               return;
            }

            Porting.strman_items.put(Ai.strDefenceParamID[i], "" + defenceParam);
         }
      }

      if (Porting.bShowServerAd && GreatCanvas.strBannerURL != null) {
         this.enableDialogWindow(null, DrawText.textsAll[3][9], this.menu_curr, false, true, 1, true, true);
         Porting.gc();
         Log.i("this is it........", "this is it........");
         if (Porting.platformRequest(GreatCanvas.strBannerURL)) {
            this.canv.stop(null);
         }

         // The URL is cleared so the banner dialog opens only once.
         GreatCanvas.strBannerURL = null;
      }

      // While touch_pause is 0 or more the whole update is skipped. Counting from 0, it resumes
      // after four calls.
      if (this.touch_pause < 0) {
         this.performKey1();
         // The result screen follows 50 ticks after win_status becomes non-zero.
         if (this.ai.win_status != 0 && this.canv.game_state == 1) {
            ++this.ai.win_tick;
            if (this.ai.win_tick >= 50) {
               this.performKey2();
            }
         }

         // Flash slots 10..15 run in every state, while slots 0..9 run only in game, in
         // performKey3. -1 marks an idle slot, and misc table 126 gives each slot's length.
         for(i = 10; i < this.red_flash_tick.length; ++i) {
            if (this.red_flash_tick[i] >= 0) {
               ++this.red_flash_tick[i];
               if (this.red_flash_tick[i] >= this.misc_data[this.misc_data_off[126] + i]) {
                  this.red_flash_tick[i] = -1;
               }
            }
         }

         if (this.canv.game_state == 0) {
            if (this.dialog_tick != 0) {
               this.performKey5();
            }

            this.performKeyMenu();
         } else if (this.canv.game_state == 1) {
            this.performKey3();
            if (this.dialog_curr >= 0) {
               this.performKey4();
               this.canv.key_code = -1;
            } else if (this.panel_anim < 0) {
               // The panel takes input when one is open, or when a context menu is open and input
               // came from a key.
               if (this.panel_curr == -1 && (this.context_type <= 0 || !this.context_menu_open || !this.canv.keycode_is_key)) {
                  this.performKeyGame();
               } else {
                  this.performKeyPanel();
               }
            }
         } else if (this.canv.game_state == 2) {
            this.performKeyMinimap();
         }

         if (this.ai.lDefencePlusChek > 0L) {
            this.ai = null;
         }

         if (this.panel_anim >= 0) {
         }

         // key_count counts the frames a key is held. A released key is still counted once, then
         // dropped.
         if (this.canv.key_code != -1) {
            ++this.canv.key_count;
            if (this.canv.key_released) {
               this.canv.key_code = -1;
               return;
            }
         }

         return;
      }

      ++this.touch_pause;
      if (this.touch_pause > 3) {
         this.touch_pause = -1;
      }

   }

   void performKey1() {
      // Values 1..6 fall by one per tick. Value 7 stays until performKeyGame uses it as a repeated
      // group-key press.
      if (this.canv.click_count > 0 && this.canv.click_count < 7) {
         --this.canv.click_count;
      }

      if (this.panel_anim >= 0) {
         ++this.panel_anim_tick;
         // An animation lasts arr_i_short[6] - arr_i_short[5] ticks.
         if (this.panel_anim_tick > this.canv.arr_i_short[6][this.panel_anim] - this.canv.arr_i_short[5][this.panel_anim]) {
            // Closing animation 271 ending in menu state returns to the game and restores the
            // panel saved by performKey4.
            if (this.canv.game_state == 0 && this.panel_anim == 271) {
               this.canv.game_state = 1;
               this.draw_back = 4;
               if (this.panel_prev >= 0) {
                  if (this.canv.PORT_PANEL_ANIM) {
                     this.panel_anim = 270;
                     this.panel_anim_tick = 0;
                  }

                  this.panel_curr = this.panel_prev;
                  this.panel_prev = -1;
                  this.cur_dyn = (short)this.menu_prev_total;
                  this.menu_pos = this.menu_prev_pos_total;
                  if (this.panel_curr == 137) {
                     this.text_to_built = true;
                  }
               }

               this.canv.pointerStateIndex = -1;
               this.canv.key_code = -1;
            }

            this.panel_anim = -1;
         }
      }

      if (this.canv.game_state == 1 && this.canv.global_tick % 300 == 0) {
         this.saved_tick = this.canv.global_tick;
      }
   }

   void performKey2() {
      if (this.ai.win_status == 1) {
         // The bonus is ten per clan_stat[6] minus five per clan_stat[8]. The result is clamped to
         // 0..points_u_param * 100, or to 100000 when there is no par.
         this.canv.clan_stat[this.canv.own_clan][9] += this.canv.clan_stat[this.canv.own_clan][6] * 10 - this.canv.clan_stat[this.canv.own_clan][8] * 5;
         int unit_points = this.ai.putInConstraints(this.canv.clan_stat[this.canv.own_clan][9], 0, this.points_param > 0 ? this.points_u_param * 100 : 100000);
         // Example: points_param 3 at tick 20000 gives 1500 - 1000 = 500. It never goes below 0.
         int time_points = Math.max(this.points_param * 500 - this.canv.global_tick / 20, 0);

         this.canv.checkLevelDefence(-(this.level_curr + 10), this.level_curr, true);
         if (this.saved_overplay > 0) {
            for(int i = 0; i < this.saved_overplay; ++i) {
               // Each replay cuts time points by 10%: 1000 becomes 900, then 810.
               time_points = time_points * 9 / 10;
            }
         }

         if (this.points_param > 0) {
            // Example: time 1000 with unit points at the cap gives 500 + 1000 = 1500. That is
            // halved at difficulty 0 and kept at difficulty 1. difficulty must stay below 2, and
            // the short cast wraps above 32767.
            this.canv.clan_stat[this.canv.own_clan][9] = (short)((time_points / 2 * unit_points / (this.points_u_param * 100) + time_points) / (2 - this.difficulty));
         } else {
            this.canv.clan_stat[this.canv.own_clan][9] = (short)(unit_points / (2 - this.difficulty));
         }

         if (this.game_type_curr == 0) {
            this.canv.clan_stat[this.canv.own_clan][10] += this.canv.clan_stat[this.canv.own_clan][9];
         } else if (this.level_curr > 6) {
            this.level_to_send = this.level_curr;
            this.saveSettings();
         }

         this.saved_tick = 0;
         this.saved_overplay = 0;
         this.saveTick();
      }

      if (this.ai.win_status == 1 && this.game_type_curr == 0) {
         // The for update runs only after the body, so bRankUp is set only when the licence
         // actually rises. It is capped at 2.
         for(this.bOpenedCustomLevels[this.level_curr] = true; this.misc_data[this.misc_data_off[132] + this.licence_curr] < this.level_curr + 1 && this.licence_curr < 2; this.bRankUp = true) {
            ++this.licence_curr;
         }

         // Level 6 is the last campaign level. Winning it clears the campaign to -1.
         if (this.level_curr < 6) {
            ++this.level_curr;
            this.started_level_camp = this.level_curr;
         } else {
            this.started_level_camp = this.level_curr = -1;
            this.saved_level_camp = -1;
         }

         this.saveSettings();
      }

      this.canv.game_state = 0;
      this.draw_back = 4;
      this.menu_curr = -1;
      if (this.dialog_final >= 0 && this.ai.win_status == 1) {
         this.setMenu(18, true);
         this.dialog_pos = 0;
         this.dialog_tick = 1;
         this.dialog_curr = this.dialog_final;
         this.text_curr = this.misc_data[this.misc_data_off[139] + this.dialog_final];
         this.dialog_final = -1;
      } else {
         // Menus 25, 26 and so on are chosen by win_status.
         this.setMenu(this.ai.win_status + 25 - 1, true);
      }

      if (this.canv.PORT_PANEL_ANIM) {
         this.panel_anim = 270;
         this.panel_anim_tick = 0;
      }

      this.text_to_built = true;
   }

   void performKey3() {
      if (this.cur_anim >= 0) {
         ++this.cur_anim_tick;
         if (this.cur_anim_tick > this.canv.arr_i_short[6][this.cur_anim] - this.canv.arr_i_short[5][this.cur_anim]) {
            this.cur_anim = -1;
         }
      }

      if (this.menu_curr == MENU_HC_ABOUT_DEFENCE) {
         this.canv.stop(null);
         this.canv = null;
      }

      if (this.boom_tick >= 0) {
         ++this.boom_tick;
         if (this.boom_tick >= 5) {
            this.boom_tick = -1;
         }
      }

      for(int i = 0; i < 10; ++i) {
         if (this.red_flash_tick[i] >= 0) {
            ++this.red_flash_tick[i];
            if (this.red_flash_tick[i] >= this.misc_data[this.misc_data_off[126] + i]) {
               this.red_flash_tick[i] = -1;
            }
         }
      }

      if (this.cur_dyn_tick >= 0 && this.cur_dyn_sel_anim >= 0) {
         ++this.cur_dyn_tick;
         if (this.cur_dyn_tick > this.canv.arr_i_short[6][this.cur_dyn_sel_anim] - this.canv.arr_i_short[5][this.cur_dyn_sel_anim]) {
            this.cur_dyn_tick = -1;
            // When a selection animation ends, units move to the animation four below. Others move
            // to 2062 or 2070.
            this.cur_dyn_sel_anim = (short)(this.cur_dyn > 0 ? this.cur_dyn_sel_anim - 4 : this.cur_dyn_sel_anim == 261 ? 2062 : 2070);
         }
      }

      boolean is_our;
      if (this.cur_bu_rally != 0 || this.cur_bu >= 0 || this.group_x >= 0 || this.panel_curr != -1) {
         is_our = true;
      } else {
         is_our = this.getCursorDynamic();
      }

      int anim;
      if (this.cur_bu_rally != 0 || this.cursor_territory_as_aim) {
         anim = 249;
      } else if (is_our) {
         if (this.un_groups[0][50] > 0) {
            anim = 251;
         } else {
            anim = 250;
         }
      } else {
         anim = 252;
      }

      this.cur_dyn_anim = (short)anim;
      // The selection animation is only recomputed when the cursor target changes. Base 257/259 is
      // for positive targets and 261/265 for negative ones, plus 1 when the type's bit is outside
      // mask 0x403f.
      if (this.cur_dyn_saved != this.cur_dyn) {
         if (this.cur_dyn != 0 && (is_our || this.un_groups[0][50] > 0)) {
            this.cur_dyn_sel_anim = (short)((this.cur_dyn > 0 && (1 << this.un[this.cur_dyn + 2323] & 0x403f) == 0 ? 1 : 0) + (this.cur_dyn < 0 ? is_our ? 261 : 265 : is_our ? 257 : 259));
            this.cur_dyn_tick = 0;
         } else {
            this.cur_dyn_tick = -1;
            this.cur_dyn_sel_anim = -1;
         }

         this.cur_dyn_saved = this.cur_dyn;
      }

   }

   void performKey4() {
      if (this.panel_anim < 0) {
         if (this.panel_curr >= 0) {
            if (this.bu_erase_shown) {
               if (this.panel_prev >= 0) {
                  this.panel_curr = this.panel_prev;
               } else {
                  this.panel_curr = -1;
               }

               this.bu_erase_shown = false;
            }

            if (this.panel_curr >= 0) {
               // The open panel, target and position are saved so performKey1 or performKey5 can
               // restore them after the dialog.
               this.panel_prev = this.panel_curr;
               this.menu_prev_total = this.cur_dyn;
               this.menu_next_total = this.menu_prev_total;
               this.menu_prev_pos_total = this.menu_pos;
               this.menu_next_pos_total = this.menu_prev_pos_total;
               if (this.canv.PORT_PANEL_ANIM) {
                  this.panel_anim = 271;
                  this.panel_anim_tick = 0;
               }

               this.panel_curr = -1;
            }
         }

         if (this.panel_anim < 0 && this.panel_curr < 0) {
            this.canv.game_state = 0;
            this.menu_curr = -1;
            // Dialogs below 50 show the text menu 18. Others show menu 17.
            if (this.dialog_curr < 50) {
               this.setMenu(18, true);
               this.dialog_pos = 0;
               this.dialog_tick = 1;
               this.text_curr = this.misc_data[this.misc_data_off[139] + this.dialog_curr];
            } else {
               this.setMenu(17, true);
            }

            if (this.canv.PORT_PANEL_ANIM) {
               this.panel_anim = 270;
               this.panel_anim_tick = 0;
            }

            this.text_to_built = true;
         }
      }

   }

   void performKey5() {
      // A negative tick counts down through closing animation 287, and a positive one counts up
      // through opening animation 291.
      if (this.dialog_tick < 0) {
         --this.dialog_tick;
         if (-this.dialog_tick - 1 > this.canv.arr_i_short[6][287] - this.canv.arr_i_short[5][287]) {
            ++this.dialog_pos;
            // Lines for a dialog run from its table-139 entry to the next one: entries 4 and 7
            // give three lines.
            if (this.dialog_pos < this.misc_data[this.misc_data_off[139] + this.dialog_curr + 1] - this.misc_data[this.misc_data_off[139] + this.dialog_curr]) {
               this.dialog_tick = 1;
               this.text_curr = this.misc_data[this.misc_data_off[139] + this.dialog_curr] + this.dialog_pos;
               this.text_to_built = true;
            } else if (this.dialog_next >= 0) {
               this.dialog_curr = this.dialog_next;
               this.dialog_next = -1;
               this.menu_curr = -1;
               this.setMenu(17, true);
               this.text_to_built = true;
               this.dialog_tick = 0;
            } else if (this.ai.win_tick >= 50) {
               this.setMenu(this.ai.win_status + 25 - 1, true);
               this.dialog_curr = -1;
               this.dialog_tick = 0;
            } else {
               if (this.canv.PORT_PANEL_ANIM) {
                  this.panel_anim = 271;
                  this.panel_anim_tick = 0;
               } else {
                  this.canv.game_state = 1;
                  this.draw_back = 4;
                  if (this.panel_prev >= 0) {
                     this.panel_curr = this.panel_prev;
                     this.panel_prev = -1;
                     this.cur_dyn = (short)this.menu_prev_total;
                     this.menu_pos = this.menu_prev_pos_total;
                  }
               }

               this.dialog_curr = -1;
               this.dialog_tick = 0;
               return;
            }
         }
      } else {
         ++this.dialog_tick;
         if (this.dialog_tick - 1 > this.canv.arr_i_short[6][291] - this.canv.arr_i_short[5][291]) {
            this.dialog_tick = 0;
         }
      }

   }

   void performKeyGame() {
      // while placing a building, arrow keys move the cursor only every second tick
      if ((this.canv.key_code == 4 || this.canv.key_code == 6 || this.canv.key_code == 2 || this.canv.key_code == 8) && this.cur_bu >= 0 && (this.canv.key_count & 1) == 0) {
         return;
      } else {
         switch(this.canv.key_code) {
         case -1:
            if (!this.bVerifyBuildingArea) {
               return;
            }
            break;
         default:
            break;
         case 1:
         case 3:
         case 7:
         case 9:
            // Group keys are ignored while a rally point, building or frame is being placed.
            if (this.cur_bu_rally != 0 || this.cur_bu >= 0 || this.group_x >= 0) {
               this.canv.click_count = 0;
               this.canv.key_code = -1;
               break;
            } else {
               // A repeated press on the current group centres the screen on it.
               if (this.canv.click_count == 7) {
                  if (this.group_curr == this.misc_data[this.misc_data_off[67] + this.canv.key_code]) {
                     this.centryScreenOnGroup();
                  }

                  this.canv.click_count = 0;
                  this.canv.key_code = -1;
                  break;
               }

               // Holding for four counted frames calls saveGroup(0, g), and releasing earlier
               // calls saveGroup(g, 0), where g comes from misc table 67.
               if (this.canv.key_count >= 4) {
                  this.saveGroup(0, this.misc_data[this.misc_data_off[67] + this.canv.key_code]);
                  this.canv.key_code = -1;
                  break;
               }

               if (this.canv.key_released) {
                  this.saveGroup(this.misc_data[this.misc_data_off[67] + this.canv.key_code], 0);
                  this.canv.key_code = -1;
                  break;
               }
            }
            break;
         case 2:
            this.moveCursorYDecr();
            this.calcUnitsUnderFrame();
            break;
         case 4:
            this.moveCursorXDecr();
            this.calcUnitsUnderFrame();
            break;
         case 5:
            this.performKeyGame1();
            break;
         case 6:
            this.moveCursorXInc();
            this.calcUnitsUnderFrame();
            break;
         case 8:
            this.moveCursorYInc();
            this.calcUnitsUnderFrame();
            break;
         case 10:
            this.canv.game_state = 2;
            this.draw_back = 4;
            this.canv.key_code = -1;
            break;
         case 11:
            this.performKeyGame2();
            this.canv.key_code = -1;
         }

         // The placement check reruns after each cursor move or when requested.
         if (this.cur_bu >= 0 && (this.bVerifyBuildingArea || this.canv.key_code == 4 || this.canv.key_code == 6 || this.canv.key_code == 2 || this.canv.key_code == 8)) {
            this.verifyBuildingArea();
            this.bVerifyBuildingArea = false;
         }

      }
   }

   // the building spot is valid if its centre lies within the radius of one of the own clan's qualifying units
   void verifyBuildingArea() {
      this.is_cur_bu_set = false;

      // Own units sit at indices own_clan * 50 + 1 to (own_clan + 1) * 50, so clan 1 uses 51..100.
      // The loop stops at the first match.
      for(int i = this.canv.own_clan * 50 + 1; i <= (this.canv.own_clan + 1) * 50 && !this.is_cur_bu_set; ++i) {
         // (v + 1) & 255 > 1 excludes both 0 and -1.
         if ((this.un[i + 5454] + 1 & 255) > 1 && (this.un[i + 6060] & 1) == 0 && this.misc_data[this.misc_data_off[94] + this.un[i + 5656]] % 3 == 0) {
            // The centre uses integer halves: width 3 at x 10 gives 11. Squared distances are
            // compared, so no root is taken.
            this.is_cur_bu_set = (this.cur_x + this.canv.arr_i_byte[18][this.cur_bu] / 2 - this.un[i + 5252]) * (this.cur_x + this.canv.arr_i_byte[18][this.cur_bu] / 2 - this.un[i + 5252]) + (this.cur_y + this.canv.arr_i_byte[19][this.cur_bu] / 2 - this.un[i + 5353]) * (this.cur_y + this.canv.arr_i_byte[19][this.cur_bu] / 2 - this.un[i + 5353]) <= this.building_radius[this.canv.own_clan] * this.building_radius[this.canv.own_clan];
         }
      }

   }

   void performKeyGame1() {
      if (this.cur_bu < 0 && this.cur_bu_rally == 0) {
         this.keyGameFire();
      } else if (this.cur_bu_rally != 0) {
         // cur_bu_rally is negated to index, so it is negative for a selected building.
         this.un[-this.cur_bu_rally + 6161] = this.cur_x;
         this.un[-this.cur_bu_rally + 6262] = this.cur_y;
         this.cur_dyn = this.cur_bu_rally;
         this.cur_bu_rally = 0;
         this.panel_curr = 135;
         if (this.canv.PORT_PANEL_ANIM) {
            this.panel_anim = 270;
            this.panel_anim_tick = 0;
         }

         this.canv.key_code = -1;
      } else if (this.cur_bu >= 0) {
         // Types below 15 are refused once clan_stat[1] reaches 50.
         if (this.canv.clan_stat[this.canv.own_clan][1] < 50 || this.cur_bu >= 15) {
            if (this.canv.clan_stat[this.canv.own_clan][4] >= this.mish_data[this.mish_data_off[6] + this.cur_bu]) {
               if (this.checkTerritory(this.cur_x, this.cur_y, this.cur_bu)) {
                  // The cost is only taken after checkTerritory passes. Without enough funds,
                  // flash slot 5 starts.
                  this.canv.clan_stat[this.canv.own_clan][4] -= this.mish_data[this.mish_data_off[6] + this.cur_bu];
                  if (this.cur_bu < 15) {
                     this.createBuilding(this.cur_bu, this.cur_x, this.cur_y, 0, 0, false);
                  } else {
                     // Example: clan 1 writes 1101, which lies above the range the load masks
                     // clear.
                     this.map_dynamic[this.cur_y][this.cur_x] = (short)(this.canv.own_clan * 100 + 1001);
                     this.draw_back = 4;
                  }
               }
            } else {
               this.red_flash_tick[5] = 0;
            }
         }

         this.canv.key_code = -1;
      }

   }

   void performKeyGame2() {
      // Cancel goes in order: rally point, then building, then group. Without iphone_rsk_real it
      // saves the tick and opens menu 1.
      if (this.iphone_rsk_real) {
         if (this.cur_bu_rally != 0) {
            this.cur_dyn = this.cur_bu_rally;
            this.cur_bu_rally = 0;
            this.panel_curr = 135;
            if (this.canv.PORT_PANEL_ANIM) {
               this.panel_anim = 270;
               this.panel_anim_tick = 0;
            }
         } else if (this.cur_bu >= 0) {
            this.cur_bu = -1;
         } else if (this.group_x >= 0 || this.un_groups[0][50] > 0) {
            this.group_x = -1;
            this.clearCurrentGroup(0);
         }
      } else {
         this.saved_tick = this.canv.global_tick;
         this.saveTick();
         this.canv.game_state = 0;
         this.menu_curr = -1;
         this.setMenu(1, true);
         if (this.canv.PORT_PANEL_ANIM) {
            this.panel_anim = 270;
            this.panel_anim_tick = 0;
         }
      }

   }

    void setPauseMenu() {
        // Pausing only happens from game_state 1. The tick is saved before the state changes.
        if (this.canv.game_state == 1) {
            this.saved_tick = this.canv.global_tick;
            saveTick();
            this.canv.game_state = 0;
            this.menu_curr = -1;
            this.panel_prev = -1;
            this.panel_curr = -1;
            this.bu_erase_shown = false;
            this.licence_shown = false;
            setMenu(1, true);
        }
    }

    void moveCursorXDecr() {
        if (this.cur_x > 0) {
            this.cur_x--;
            if (this.cur_x < this.ai.scr_x + 1 && this.ai.scr_x > 0) {
                this.ai.scr_x--;
                // Copies from the high column down so that no column is overwritten before it is
                // read. Column 0 is then cleared for the newly visible strip.
                for (int i = 18; i > 0; i--) {
                    for (int j = 0; j < GreatCanvas.scr_h + 2; j++) {
                        this.map_boom[j][i] = this.map_boom[j][i - 1];
                    }
                }
                for (int j2 = 0; j2 < GreatCanvas.scr_h + 2; j2++) {
                    this.map_boom[j2][0] = -1;
                }
                int i = 0;
                while (i < 50) {
                    if (this.booms[1][i] != -1) {
                        byte[] bArr = this.booms[2];
                        bArr[i] = (byte) (bArr[i] + 1);
                        // booms[2] is the column relative to the view. An explosion pushed past
                        // column 18 is dropped by setting slots 1 and 6 to -1.
                        if (this.booms[2][i] >= 19) {
                            this.booms[6][i] = -1;
                            this.booms[1][i] = -1;
                        }
                    }
                    i++;
                }
                if (this.canv.PORT_DOUBLE_PAINT) {
                    this.canv.draw_dx = -15;
                }
                // Codes 0–3 give the scroll direction. A second scroll before the redraw sets 4
                // instead.
                this.draw_back = this.draw_back != (byte) -1 ? (byte) 4 : (byte) 0;
            }
            if (this.canv.PORT_DOUBLE_PAINT) {
                this.draw_cur_dx = -15;
            }
        }
    }

    void moveCursorXInc() {
        if ((this.cur_x + (this.cur_bu >= (byte) 0 ? this.canv.arr_i_byte[18][this.cur_bu] - 1 : 0)) < this.ai.map_w - 1) {
            this.cur_x = (byte) (this.cur_x + 1);
            // Counts the footprint's right edge when placing. With a view 16 columns wide,
            // scrolling starts at column scr_x+15. Example: scr_x 0, width 2, cur_x 14 gives
            // 14+1=15, so the view scrolls if map_w exceeds 16.
            if ((this.cur_x + (this.cur_bu >= (byte) 0 ? this.canv.arr_i_byte[18][this.cur_bu] - 1 : 0)) >= (this.ai.scr_x + 16) - 1 && this.ai.scr_x + 16 < this.ai.map_w) {
                this.ai.scr_x++;
                // Copies in ascending order here for the same reason, and column 18 is cleared.
                for (int i = 0; i < 18; i++) {
                    for (int j = 0; j < GreatCanvas.scr_h + 2; j++) {
                        this.map_boom[j][i] = this.map_boom[j][i + 1];
                    }
                }
                for (int j2 = 0; j2 < GreatCanvas.scr_h + 2; j2++) {
                    this.map_boom[j2][18] = -1;
                }
                int i2 = 0;
                while (i2 < 50) {
                    if (this.booms[1][i2] != -1) {
                        byte[] bArr = this.booms[2];
                        bArr[i2] = (byte) (bArr[i2] - 1);
                        if (this.booms[2][i2] < (byte) 0) {
                            this.booms[6][i2] = -1;
                            this.booms[1][i2] = -1;
                        }
                    }
                    i2++;
                }
                if (this.canv.PORT_DOUBLE_PAINT) {
                    this.canv.draw_dx = 15;
                }
                this.draw_back = this.draw_back != (byte) -1 ? (byte) 4 : (byte) 1;
            }
            if (this.canv.PORT_DOUBLE_PAINT) {
                this.draw_cur_dx = 15;
            }
        }
    }

    void moveCursorYDecr() {
        if (this.cur_y > 0) {
            this.cur_y--;
            // The top scroll margin is 3 rows, while moveCursorYInc uses 2 rows above the bottom
            // of scr_h_curr.
            if (this.cur_y < this.ai.scr_y + 3 && this.ai.scr_y > 0) {
                this.ai.scr_y--;
                for (int i = 0; i < 19; i++) {
                    for (int j = (GreatCanvas.scr_h + 2) - 1; j > 0; j--) {
                        this.map_boom[j][i] = this.map_boom[j - 1][i];
                    }
                }
                for (int j2 = 0; j2 < 19; j2++) {
                    this.map_boom[0][j2] = -1;
                }
                int i2 = 0;
                while (i2 < 50) {
                    if (this.booms[1][i2] != -1) {
                        byte[] bArr = this.booms[3];
                        bArr[i2] = (byte) (bArr[i2] + 1);
                        if (this.booms[3][i2] >= GreatCanvas.scr_h + 2) {
                            this.booms[6][i2] = -1;
                            this.booms[1][i2] = -1;
                        }
                    }
                    i2++;
                }
                if (this.canv.PORT_DOUBLE_PAINT) {
                    this.canv.draw_dy = -10;
                }
                this.draw_back = this.draw_back != (byte) -1 ? (byte) 4 : (byte) 2;
            }
            if (this.canv.PORT_DOUBLE_PAINT) {
                this.draw_cur_dy = -10;
            }
        }
    }

    void moveCursorYInc() {
        if ((this.cur_y + (this.cur_bu >= (byte) 0 ? this.canv.arr_i_byte[19][this.cur_bu] - 1 : 0)) < this.ai.map_h - 1) {
            this.cur_y = (byte) (this.cur_y + 1);
            if ((this.cur_y + (this.cur_bu >= (byte) 0 ? this.canv.arr_i_byte[19][this.cur_bu] - 1 : 0)) >= (this.ai.scr_y + this.ai.scr_h_curr) - 2 && this.ai.scr_y + this.ai.scr_h_curr < this.ai.map_h) {
                this.ai.scr_y++;
                for (int i = 0; i < 19; i++) {
                    for (int j = 0; j < (GreatCanvas.scr_h + 2) - 1; j++) {
                        this.map_boom[j][i] = this.map_boom[j + 1][i];
                    }
                }
                for (int j2 = 0; j2 < 19; j2++) {
                    this.map_boom[(GreatCanvas.scr_h + 2) - 1][j2] = -1;
                }
                int i2 = 0;
                while (i2 < 50) {
                    if (this.booms[1][i2] != -1) {
                        byte[] bArr = this.booms[3];
                        bArr[i2] = (byte) (bArr[i2] - 1);
                        if (this.booms[3][i2] < (byte) 0) {
                            this.booms[6][i2] = -1;
                            this.booms[1][i2] = -1;
                        }
                    }
                    i2++;
                }
                if (this.canv.PORT_DOUBLE_PAINT) {
                    this.canv.draw_dy = 10;
                }
                this.draw_back = this.draw_back != (byte) -1 ? (byte) 4 : (byte) 3;
            }
            if (this.canv.PORT_DOUBLE_PAINT) {
                this.draw_cur_dy = 10;
            }
        }
    }

    /**
     * Handles a key on an open panel. Keys are acted on only when key_count is 0 or above 2, so
     * counts 1 and 2 do nothing. The labeled blocks route the keys: "break eraseKey" goes to the
     * erase check, "break digitKeys" goes to the digit-entry check, and a plain "break" out of the
     * switch goes to the confirm step.
     */
    void performKeyPanel() {
        if (this.canv.key_count < 1 || this.canv.key_count > 2) {
            digitKeys: {
                eraseKey: {
                    switch (this.canv.key_code) {
                        case 0:
                            performKeyPanel1();
                            this.canv.key_code = -1;
                            return;
                        case 1:
                            if (this.panel_curr == 135) {
                                this.cur_bu_rally = this.cur_dyn;
                                this.canv.key_code = -1;
                                if (this.canv.PORT_PANEL_ANIM) {
                                    this.panel_anim = (short) 271;
                                    this.panel_anim_tick = (byte) 0;
                                }
                                this.panel_curr = (short) -1;
                                return;
                            }
                            break eraseKey;
                        case 2:
                            // With no panel open, up and down only move menu_pos between 2 and 3.
                            if (this.panel_curr == (short) -1) {
                                this.menu_pos++;
                                if (this.menu_pos > 3) {
                                    this.menu_pos = 3;
                                }
                            }
                            if (!this.text_new_.txt_start) {
                                this.text_new_.rawtext_first_line--;
                            }
                            if (this.panel_curr == 135 && this.menu_unit_count[this.menu_pos] < this.misc_data[this.misc_data_off[130] + this.licence_curr]) {
                                byte[] bArr = this.menu_unit_count;
                                int i = this.menu_pos;
                                bArr[i] = (byte) (bArr[i] + 1);
                            }
                            // Setting a flash counter to 0 restarts the flash for that key.
                            this.red_flash_tick[12] = (byte) 0;
                            return;
                        case 3:
                            break eraseKey;
                        case 4:
                            if (this.panel_curr == 137) {
                                // cur_dyn holds a negated building index here. un keeps
                                // per-building fields at fixed bases (5454, 6565, 6767, 6868) plus
                                // that index. Left and right step through upgrades only while the
                                // 6868 field is negative.
                                if (this.un[-this.cur_dyn + 6868] < (byte) 0 && keyUpgradeNext(this.menu_pos, -1) >= 0) {
                                    this.menu_pos = keyUpgradeNext(this.menu_pos, -1);
                                    this.text_to_built = true;
                                }
                            } else if (!this.bu_erase_shown && this.panel_curr >= (short) 0 && this.menu_pos > 0) {
                                this.menu_pos--;
                            }
                            this.red_flash_tick[10] = (byte) 0;
                            return;
                        case 5:
                            if (!this.bu_erase_shown) {
                                if (this.panel_curr == 145) {
                                    keyPanelFire();
                                }
                                break;
                            }
                            return;
                        case 6:
                            if (this.panel_curr == 137) {
                                if (this.un[-this.cur_dyn + 6868] < (byte) 0 && keyUpgradeNext(this.menu_pos, 1) >= 0) {
                                    this.menu_pos = keyUpgradeNext(this.menu_pos, 1);
                                    this.text_to_built = true;
                                }
                            } else if (!this.bu_erase_shown && this.panel_curr >= (short) 0 && this.menu_pos < this.menu_count - 1) {
                                this.menu_pos++;
                            }
                            this.red_flash_tick[11] = (byte) 0;
                            return;
                        case 7:
                        case 9:
                            break digitKeys;
                        case 8:
                            if (this.panel_curr == (short) -1) {
                                this.menu_pos--;
                                if (this.menu_pos < 2) {
                                    this.menu_pos = 2;
                                }
                            }
                            if (!this.text_new_.txt_end) {
                                this.text_new_.rawtext_first_line++;
                            }
                            if (this.panel_curr == 135 && this.menu_unit_count[this.menu_pos] > (byte) 0) {
                                byte[] bArr2 = this.menu_unit_count;
                                int i2 = this.menu_pos;
                                bArr2[i2] = (byte) (bArr2[i2] - 1);
                            }
                            this.red_flash_tick[13] = (byte) 0;
                            return;
                        case 10:
                            break;
                        case 11:
                            performKeyPanel4();
                            this.canv.key_code = -1;
                            return;
                        default:
                            return;
                    }
                    // confirm the selected panel entry
                    if (performKeyPanel2() || performKeyPanel3()) {
                        return;
                    }
                    performKeyPanel4();
                    this.canv.key_code = -1;
                    return;
                }
                // ask for confirmation before erasing the building
                if (this.canv.key_code == 3 && (this.panel_curr == 135 || this.panel_curr == 136 || this.panel_curr == 137)) {
                    this.panel_is_text = true;
                    this.menu_curr = -1;
                    this.panel_prev = this.panel_curr;
                    this.panel_curr = (short) 139;
                    this.text_curr = 125;
                    this.menu_next_pos_total = this.menu_prev_pos_total = this.panel_curr;
                    this.bu_erase_shown = true;
                    this.text_to_built = true;
                    this.canv.key_code = -1;
                    return;
                }
            }
            // Reached by keys 7 and 9, by key 1 off panel 135, and by key 3 on any panel that
            // cannot be erased. The table at misc_data_off[67] maps a key code to a 1-based entry
            // number, and the key is used only if that entry exists.
            if (this.panel_curr == 145 && this.misc_data[this.misc_data_off[67] + this.canv.key_code] <= this.menu_count) {
                this.menu_pos = this.misc_data[this.misc_data_off[67] + this.canv.key_code] - 1;
                keyPanelFire();
                this.panel_curr = (short) -1;
            }
            this.canv.key_code = -1;
        }
    }

    void performKeyPanel1() {
        this.text_curr = -1;
        // Two-level lookup. The table at set*2+96 gives the start of the current create list
        // inside the table at set*2+95, and menu_pos then selects the item.
        int item = this.misc_data[this.misc_data_off[(this.create_set_curr * 2) + 95] + this.misc_data[this.misc_data_off[(this.create_set_curr * 2) + 96] + this.create_curr[this.create_set_curr]] + this.menu_pos];
        switch (this.panel_curr) {
            case 135:
                this.text_curr = item + 94;
                break;
            case 136:
                // Items above 8 all share text 93.
                this.text_curr = Math.min(item, 8) + 85;
                break;
            case 137:
                this.text_curr = this.menu_pos + 101;
                break;
            default:
                break;
        }
        this.menu_curr = -1;
        // Panels other than 135, 136 and 137 leave text_curr at -1 and open nothing. The saved
        // panel, position and cur_dyn let the text screen return to this panel.
        if (this.text_curr >= 0) {
            this.panel_prev = this.panel_curr;
            this.menu_prev_pos_total = this.menu_pos;
            this.menu_prev_total = this.cur_dyn;
            this.menu_curr = -1;
            this.text_to_built = true;
            this.panel_is_text = true;
            setMenu(2, true);
            this.canv.game_state = 0;
        }
    }

    boolean performKeyPanel2() {
        if (this.bu_erase_shown) {
            // A confirmed erase passes the unsigned 5454 field to generateShotDamageBu. Clearing
            // panel_prev makes performKeyPanel4 close the panel instead of going back to the
            // building panel.
            this.ai.generateShotDamageBu((byte) (-this.cur_dyn), this.un[-this.cur_dyn + 5454] & 0xff);
            this.panel_prev = (short) -1;
        }
        if (this.panel_curr == 136) {
            this.cur_bu = this.ai.bu_types_curr[this.misc_data[this.misc_data_off[(this.create_set_curr * 2) + 95] + this.misc_data[this.misc_data_off[(this.create_set_curr * 2) + 96] + this.create_curr[this.create_set_curr]] + this.menu_pos]];
            // Types below 15 are refused once clan_stat[..][1] reaches the licence limit (text
            // 30). Between 50 and that limit they are refused with text 37. Types 15 and up always
            // go on to placement.
            if (this.cur_bu < (byte) 15 && this.canv.clan_stat[this.canv.own_clan][1] >= this.misc_data[this.misc_data_off[131] + this.licence_curr]) {
                this.cur_bu = (byte) -1;
                this.panel_is_text = true;
                this.menu_curr = -1;
                this.panel_curr = (short) 139;
                this.text_curr = 30;
                this.menu_prev_pos_total = 136;
                this.menu_next_pos_total = 136;
                this.licence_shown = true;
                this.text_to_built = true;
                return true;
            } else if (this.cur_bu >= (byte) 15 || this.canv.clan_stat[this.canv.own_clan][1] < 50) {
                this.un[-this.cur_dyn + 6868] = (byte) this.menu_pos;
                this.is_cur_bu_set = true;
                // Keeps the building footprint one cell inside the view. Example: scr_x 10 and
                // width 3 clamp cur_x to 11..22.
                this.cur_x = (byte) this.ai.putInConstraints(this.cur_x, this.ai.scr_x + 1, (this.ai.scr_x + 16) - this.canv.arr_i_byte[18][this.cur_bu] - 1);
                this.cur_y = (byte) this.ai.putInConstraints(this.cur_y, this.ai.scr_y + 1, (this.ai.scr_y + this.ai.scr_h_curr) - this.canv.arr_i_byte[19][this.cur_bu] - 1);
                // Returns false so that performKeyPanel4 closes the panel and placement can begin.
                return false;
            } else {
                this.cur_bu = (byte) -1;
                this.panel_is_text = true;
                this.menu_curr = -1;
                this.panel_curr = (short) 139;
                this.text_curr = 37;
                this.text_to_built = true;
                return true;
            }
        }
        return false;
    }

    boolean performKeyPanel3() {
        if (this.panel_curr == 135) {
            if (this.un[-this.cur_dyn + 6767] >= (byte) 0) {
                // Drops this building's old order before adding a new one. The loop clears
                // consecutive slots from its recorded start and stops at slot 60 or at the first
                // slot owned by another building.
                for (int i = this.un[-this.cur_dyn + 6767]; i < 60 && this.ai.bu_queue_bu[i] == -this.cur_dyn; i++) {
                    this.ai.bu_queue_bu[i] = (byte) 0;
                }
                this.un[-this.cur_dyn + 6767] = (byte) -1;
            }
            int n = 0;
            for (int j = 0; j < this.menu_count; j++) {
                if (this.menu_unit_count[j] > (byte) 0) {
                    n++;
                }
            }
            if (n > 0) {
                // Asks for n adjacent slots, one for each unit type with a nonzero count, written
                // in menu order. If k is negative, no slot is recorded and the order is lost.
                byte k = this.ai.findQueueStart(n);
                if (k >= (byte) 0) {
                    n = 0;
                    for (byte j = (byte) 0; j < this.menu_count; j++) {
                        if (this.menu_unit_count[j] > (byte) 0) {
                            this.ai.bu_queue_bu[k + n] = (byte) (-this.cur_dyn);
                            this.ai.bu_queue_type[k + n] = j;
                            this.ai.bu_queue_count[k + n] = this.menu_unit_count[j];
                            n++;
                        }
                    }
                    this.un[-this.cur_dyn + 6767] = k;
                }
            } else if (this.un[-this.cur_dyn + 6868] >= (byte) 0) {
                byte k = this.ai.findQueueStart(1);
                if (k >= (byte) 0) {
                    this.ai.bu_queue_bu[k] = (byte) (-this.cur_dyn);
                    this.ai.bu_queue_type[k] = this.un[-this.cur_dyn + 6868];
                    this.ai.bu_queue_count[k] = (byte) 0;
                    this.un[-this.cur_dyn + 6767] = k;
                }
            }
        }
        if (this.panel_curr == 137) {
            // Both masks are longs indexed by menu_pos, so menu_pos must stay below 64. An upgrade
            // already made or not allowed returns true, which keeps the panel open.
            if ((this.ai.upgrades_made & 1L << this.menu_pos) != 0L || (this.ai.upgrades_allowed & 1L << this.menu_pos) == 0L) {
                return true;
            }
            // Cost comes from mish_data and is checked against clan_stat[..][4]. If the clan
            // cannot afford it, flash slot 5 restarts and the panel stays open.
            if (this.canv.clan_stat[this.canv.own_clan][4] < this.mish_data[this.mish_data_off[7] + this.menu_pos]) {
                this.red_flash_tick[5] = (byte) 0;
                return true;
            }
            this.un[-this.cur_dyn + 6868] = (byte) this.menu_pos;
            this.un[-this.cur_dyn + 6767] = (byte) 100;
            this.un[-this.cur_dyn + 6565] = (byte) 0;
            this.ai.upgrades_made |= 1L << this.menu_pos;
            this.canv.clan_stat[this.canv.own_clan][4] -= this.mish_data[this.mish_data_off[7] + this.menu_pos];
        }
        return false;
    }

    void performKeyPanel4() {
        this.licence_shown = false;
        // While no upgrade is in progress, the highlighted upgrade is kept in the 6565 field.
        if (this.panel_curr == 137 && this.un[-this.cur_dyn + 6868] < (byte) 0) {
            this.un[-this.cur_dyn + 6565] = (byte) this.menu_pos;
        }
        if (this.panel_prev >= (short) 0) {
            // Coming back from a message to the unit panel resets the selection, unless the
            // message was the erase prompt.
            if (this.panel_curr == 139 && this.panel_prev == 135 && !this.bu_erase_shown) {
                this.menu_pos = 0;
            }
            this.panel_curr = this.panel_prev;
            this.panel_prev = (short) -1;
            this.text_to_built = true;
            this.bu_erase_shown = false;
            this.canv.key_code = -1;
            return;
        }
        // Panel 145 closes without the slide animation.
        if (this.panel_curr != 145) {
            if (this.canv.PORT_PANEL_ANIM) {
                this.panel_anim = (short) 271;
                this.panel_anim_tick = (byte) 0;
            }
            this.bu_erase_shown = false;
        }
        this.panel_curr = (short) -1;
    }

    void performKeyMinimap() {
        int scr_x_old;
        int scr_y_old;
        switch (this.canv.key_code) {
            case 1:
            case 3:
                // Key 1 gives scale 1 and key 3 gives scale 2, because (1+1)/2=1 and (3+1)/2=2.
                this.minimap_scale = (this.canv.key_code + 1) / 2;
                this.draw_back = 4;
                this.canv.key_code = -1;
                return;
            case 2:
                if (this.minimap_cur_y > 0) {
                    // A held key (key_count not 0) moves two cells at a time.
                    this.minimap_cur_y = Math.max(this.minimap_cur_y - (this.canv.key_count != 0 ? 2 : 1), 0);
                    if (this.minimap_dy > 0 && this.minimap_cur_y - this.minimap_dy < 5) {
                        this.minimap_dy -= 20;
                        this.draw_back = 2;
                    }
                }
                return;
            case 4:
                if (this.minimap_cur_x > 0) {
                    this.minimap_cur_x = Math.max(this.minimap_cur_x - (this.canv.key_count != 0 ? 2 : 1), 0);
                    if (this.minimap_dx > 0 && this.minimap_cur_x - this.minimap_dx < 5) {
                        this.minimap_dx -= 20;
                        this.draw_back = 0;
                    }
                }
                return;
            case 5:
            case 10:
            case 11:
                // select: move the map view to the minimap cursor, then leave the minimap
                if (this.canv.key_code != 11) {
                    this.cur_x = (byte) this.minimap_cur_x;
                    this.cur_y = (byte) this.minimap_cur_y;
                    scr_x_old = this.ai.scr_x;
                    scr_y_old = this.ai.scr_y;
                    // Centres the view on the cursor and clamps it to the map. Example: cur_x 5
                    // gives scr_x 0, and cur_x 30 on a 40-wide map gives 22, not 24.
                    this.ai.scr_x = (byte) this.ai.putInConstraints(this.cur_x - 8, 0, this.ai.map_w - 16);
                    this.ai.scr_y = (byte) this.ai.putInConstraints(this.cur_y - (this.ai.scr_h_curr / 2), 0, this.ai.map_h - this.ai.scr_h_curr);
                    scr_x_old = this.ai.scr_x - scr_x_old;
                    scr_y_old = this.ai.scr_y - scr_y_old;
                    // Shifts existing explosions by the distance the view actually moved.
                    moveBooms(scr_x_old, scr_y_old);
                    calcUnitsUnderFrame();
                    if (this.cur_bu >= (byte) 0) {
                        verifyBuildingArea();
                    }
                }
                this.draw_back = 4;
                this.canv.game_state = 1;
                this.minimap_set_cur = true;
                this.canv.key_code = -1;
                return;
            case 6:
                if (this.minimap_cur_x < this.ai.map_w - 1) {
                    this.minimap_cur_x = Math.min(this.minimap_cur_x + (this.canv.key_count != 0 ? 2 : 1), this.ai.map_w - 1);
                    // The window moves by 20 once the cursor is within 5 cells of the visible
                    // edge. The visible width is minimap_w / minimap_scale.
                    if (this.minimap_dx < this.ai.map_w - (this.minimap_w / this.minimap_scale) && (this.minimap_dx + (this.minimap_w / this.minimap_scale)) - this.minimap_cur_x < 5) {
                        this.minimap_dx += 20;
                        this.draw_back = 1;
                    }
                }
                return;
            case 8:
                if (this.minimap_cur_y < this.ai.map_h - 1) {
                    this.minimap_cur_y = Math.min(this.minimap_cur_y + (this.canv.key_count != 0 ? 2 : 1), this.ai.map_h - 1);
                    if (this.minimap_dy < this.ai.map_h - (this.minimap_h / this.minimap_scale) && (this.minimap_dy + (this.minimap_h / this.minimap_scale)) - this.minimap_cur_y < 5) {
                        this.minimap_dy += 20;
                        this.draw_back = 3;
                    }
                }
                return;
            default:
                return;
        }
    }

    /**
     * Main-menu entries that exist only when their feature is on. If the chosen entry is one of
     * them, it is handled here and the key is cleared. Otherwise menu_pos is lowered by one for
     * each such entry above it, so it indexes the fixed entries, and the last entry gets one back.
     */
    boolean performKeyMenuHC() {
        boolean handled = false;
        if (this.menu_curr == 0) {
            int posSub = 0;
            if (Porting.strWapUrl != null) {
                if (this.menu_pos == this.iHCMenuMoreGamesPos) {
                    handled = true;
                    Porting.gc();
                } else if (this.menu_pos > this.iHCMenuMoreGamesPos) {
                    posSub--;
                }
            }
            if (Porting.strTellAFriendSMSText != null) {
                if (this.menu_pos == this.iHCMenuTellAFriendPos) {
                    handled = true;
                    toSMSDialog(DrawText.textsAll[3][1], "", Porting.strTellAFriendSMSText, 2);
                } else if (this.menu_pos > this.iHCMenuTellAFriendPos) {
                    posSub--;
                }
            }
            if (YourCraft.enabled()) {
                if (this.menu_pos == this.iHCMenuAchievementsPos) {
                    handled = true;
                    YCAction(2);
                } else if (this.menu_pos > this.iHCMenuAchievementsPos) {
                    posSub--;
                }
            }
            if (!handled) {
                if (this.menu_pos == this.menu_count - 1) {
                    posSub++;
                }
                this.menu_pos += posSub;
            }
        }
        if (handled) {
            this.canv.key_code = -1;
        }
        return handled;
    }

/*****************************************************************************************************************************/

void performKeyMenu() {
	boolean menu_full;
	boolean menu_texted;
	// Counts of 1 or 2 in key_count drop the press; performKeyMenu1 also swallows keys while an
	// animation, a dialog exit or a stage sequence runs.
	if (performKeyMenu1() || (canv.key_count >= 1 && canv.key_count <= 2)) return;
  /**
   * menu_full == false: The submenu does not contain items themselves, but contains only the links to submenu items 
   * menu_full == true: The menu contains only the submenu items.
   */
  menu_full = (misc_data[misc_data_off[81] + menu_curr + 1] - misc_data[misc_data_off[81] + menu_curr] > 0);
  	/**
	 * True if the menu contains text instead of items
	 */
  	menu_texted = ((misc_data[misc_data_off[89] + (menu_curr >> 3)] & (1 << (menu_curr & 7))) != 0);
  	switch (canv.key_code) {
  	case 2: /* up */
  		if (!menu_texted) {
  			if (menu_pos > 0) {
  				if ((--menu_pos) < menu_first_line) menu_first_line = menu_pos;
  				menu_ddir = canv.PORT_DOUBLE_MENU ? 1 : 0;
  			}
  		} else {
 			if (!text_new_.txt_start) --text_new_.rawtext_first_line;
  		}
  		red_flash_tick[12] = 0;
  		break;
  	case 8: /* down */
  		if (!menu_texted) {
  			if (menu_pos < (menu_count - 1)) {
  				if ((++menu_pos) >= (menu_first_line + menu_on_screen_count)) menu_first_line = menu_pos - menu_on_screen_count + 1;
  				menu_ddir = canv.PORT_DOUBLE_MENU ? -1 : 0;
  			}
  		} else {
  			if (!text_new_.txt_end) ++text_new_.rawtext_first_line;
  		}
  		red_flash_tick[13] = 0;
  		break;
  	case 3:
  	case 7:
  	case 9:
  		canv.key_code = -1;
  		break;
  	case 5:
  	case 10:
  		red_flash_tick[14] = 0;
  		if (menu_curr == MENU_HC_CUSTOM_MENU) {
  			performKeyMenuHCCustom(true);
  			break;
  		} else if (menu_curr == MENU_HC_QUESTION) {
  			performKeyMenuDialogWindow(true);
  			break;
  		} else if (menu_curr == MENU_HC_ABOUT_DEFENCE) {
  			canv.stop(null);
  			break;
  		}
  		// Menu 0's cursor is saved here and restored on every exit path below, so a handler that
  		// passes through other menus returns to the same item. -1 means nothing is saved.
  		menu_pos_orig = menu_curr == 0 ? menu_pos : -1;
  		if (performKeyMenuHC()) {
  			if (menu_pos_orig != -1 && menu_curr == 0) menu_pos = menu_pos_orig;
  			menu_pos_orig = -1;
  			break;
  		} 
  		if (performKeyMenu2()) {
  			if (menu_pos_orig != -1 && menu_curr == 0) menu_pos = menu_pos_orig;
  			menu_pos_orig = -1;
  			break;
  		}
  		if (menu_full) {
  			// Table 81 holds each menu's first index into the item list at offset 80. For example,
  			// entries 4 and 7 for this menu and the next give three items at indices 4 to 6.
  			byte menu_item = misc_data[misc_data_off[80] + misc_data[misc_data_off[81] + menu_curr] + menu_pos];
  			// A negative entry in table 83 is an action code rather than a submenu. Such codes,
  			// and submenus that setMenu refuses, go to the dispatch below.
  			if (misc_data[misc_data_off[83] + menu_item] < 0 || !setMenu(misc_data[misc_data_off[83] + menu_item], true)) {
  				menu_item = misc_data[misc_data_off[80] + misc_data[misc_data_off[81] + menu_curr] + menu_pos];
  				switch (misc_data[misc_data_off[83] + menu_item]) {
  				case -8:
  				case -9:
  				case -10:
  				case -11:
  				case -12:
  				case -13:
  				case -14:
  				case -15:
  				case -17:
  				case -18:
  					performKeyMenu3(menu_item);
  				break;
  				case -2:
  				case -7:
  					performKeyMenu4(menu_item);
  				break;
  				
  				case -3:
  				case -4:
  				case -5:
  				case -6:
  					performKeyMenu5(menu_item);
  				break;
  				default:
  					break;
  				}
  			}
  		}

  		if (menu_curr == 18) {
  			/* next page of the same dialog without text scrolling */
  			if ((dialog_pos + 1 < misc_data[misc_data_off[139] + dialog_curr + 1] - misc_data[misc_data_off[139] + dialog_curr]) && 
  					misc_data[misc_data_off[141] + misc_data[misc_data_off[139] + dialog_curr] + dialog_pos]
  							==
  					misc_data[misc_data_off[141] + misc_data[misc_data_off[139] + dialog_curr] + dialog_pos + 1]) {
				++dialog_pos;
				text_curr = (misc_data[misc_data_off[139] + dialog_curr] + dialog_pos);
				text_to_built = true;
			} else {
				// A nonzero dialog_tick blocks keys in performKeyMenu1 until the exit finishes.
				dialog_tick = -1; /* launch back from dialog by default */
			}
  		}
  		if (menu_pos_orig != -1 && menu_curr == 0) menu_pos = menu_pos_orig;
  		menu_pos_orig = -1;
  		canv.key_code = -1;
  		break;
  	case 11:
		red_flash_tick[15] = 0;
		if (menu_curr == MENU_HC_CUSTOM_MENU) {
			performKeyMenuHCCustom(false);
			break;
		} else if (menu_curr == MENU_HC_QUESTION) {
			performKeyMenuDialogWindow(false);
			break;
		} else if (menu_curr == MENU_HC_ABOUT_DEFENCE) {
			canv.stop(null);
			break;
		}
  		performKeyMenu6();
  		canv.key_code = -1;
  		break;
  	}
}

boolean performKeyMenu1() {
  // A negative peru_tick switches the stage sequence off. Each key event adds one tick, and a
  // stage ends when the tick passes the difference of arr_i_short rows 6 and 5 at that stage's
  // column.
  if (peru_tick >= 0) {
  	++peru_tick;
  	switch (peru_stage) {
  	case 0:
  		if (peru_tick > canv.arr_i_short[6][0 + 295] - canv.arr_i_short[5][0 + 295]) {
  			peru_tick = 0;
  			// Levels 0, 3 and 5 map to stages 1, 2 and 3, since 0/2+1=1, 3/2+1=2 and 5/2+1=3.
  			// Other levels go straight to stage 4.
  			if (level_curr == 0 || level_curr == 3 || level_curr == 5) peru_stage = (byte) (level_curr / 2 + 1);
  			else peru_stage = 4;
  			setMenu(16, true);
  		}
  		break;
  	case 1:
  	case 2:
  	case 3:
  		if (peru_tick > canv.arr_i_short[6][peru_stage + 296 - 1] - canv.arr_i_short[5][peru_stage + 296 - 1]) {
  			peru_tick = 0;
  			peru_stage = 4;
  		}
  		break;
  	case 4: /* level-specific stage */
  		if (peru_tick > canv.arr_i_short[6][299 + level_curr] - canv.arr_i_short[5][299 + level_curr]) {
  			peru_tick = 0;
  		}
  		break;
  	}
  	// Keys are consumed until the sequence reaches stage 4.
  	if (peru_stage < 4) {
  		canv.key_code = -1;
  		return true;
  	}
  }
  // After a double-column move, the next event only clears the direction.
  if (menu_ddir != 0) {
  	menu_ddir = 0;
  	return true;
  }
  if ((panel_anim >= 0) || (menu_curr == 18 && dialog_tick != 0)) {
    canv.key_code = -1;
    return true;
  }
  return false;
}

boolean performKeyMenu2() {
	if (menu_curr == 28) { /* tutorial menu */
		tutorial = true;
		saveSettings();
	}
	// Only items 0 and 1 of menu 0 set the game type, with 0 for campaign.
	if (menu_curr == 0 && menu_pos <= 1) game_type_curr = menu_pos; /* campaign or custom game */
	if (menu_curr == 57) {
		menu_prev_total = 57;
		menu_prev_pos_total = menu_pos;
		setMenu(58, true);
		canv.key_code = -1;
		return true;
	}
	if (menu_curr == 8) {
		if (map_id[menu_pos] == 0) {
			setMenu(59, true);
		} else {
			// Setting both the previous and the next target to 8 makes the -12 and -14 actions
			// return to the map list at the same cursor.
			menu_prev_total = menu_next_total = 8;
			menu_prev_pos_total = menu_next_pos_total = menu_pos;
			// A map_get value below 2 opens menu 54; otherwise menu 55 opens.
			setMenu(map_get[menu_pos] < 2 ? 54 : 55, true);
		}
		canv.key_code = -1;
		return true;
	}
	if (menu_curr == 59) {
		return true;
	}
	if (menu_curr == 48) {
  		return true;
	}
	// The last text index is one less than entry 1 of table 139.
	if (menu_curr == 15 && (text_curr < (misc_data[misc_data_off[139] + 0 + 1] - 1))) { /* next page of text */
		++text_curr;
		text_to_built = true;
		canv.key_code = -1;
		return true;
	}
	if (menu_curr == 63 && text_curr != 51) {
		text_curr = 51;
		text_to_built = true;
		canv.key_code = -1;
		return true;
	}
	if (menu_curr == 9 && game_type_curr == 0) { /* if in campaign */
		peru_tick = 0;
		if (level_curr == 0) {
			peru_stage = 0;
			canv.key_code = -1;
			return true;
		}
		if (level_curr == 0)
			peru_stage = 1;
		else if (level_curr == 3)
			peru_stage = 2;
		else if (level_curr == 5)
			peru_stage = 3;
		else
			peru_stage = 4;
	}
	if (menu_curr == 27) { /* turn sound on - restart it */
		SoundManager.SoundIsOn = true;
		canv.startSound();
	}
	if (menu_curr == 10) {
		difficulty = menu_pos;
		if (game_type_curr == 0) saved_diff_camp = difficulty; 
		else saved_diff_cust = difficulty;
		saveSettings(); /* save difficulty right here */
	}
	if (menu_curr == 12 && (game_type_curr == 0 && level_curr < 0 || level_curr > 6)) {
		menu_curr = 0;
		menu_prev_pos_total = menu_next_pos_total = menu_prev_total = menu_next_total = 0;

		boolean ach = false;
		if (game_type_curr != 0) { /* in custom mode */
			// Custom levels 7 to 13 map to bbSingleLevels indices 0 to 6; for example, level 7
			// becomes index 0.
			byte completed_level = (byte) (level_curr - 6);
			setMenu(33, true);
			bbSingleLevels[completed_level - 1] = 1;
			saveSettings();
			boolean bAllLevels = true;
			for (int i = 0; i < bbSingleLevels.length; i++)
				if (bbSingleLevels[i] == 0) bAllLevels = false;

			// Once all seven are set, achievement 1 is flagged and the list is cleared, so
			// counting starts over.
			if (bAllLevels) {
				tmpAchievements[1] = 1;
				for (int i = 0; i < bbSingleLevels.length; i++)
					bbSingleLevels[i] = 0;
				saveSettings();
				ach = true;
			}
		} else {
			setMenu(47, true);
			tmpAchievements[0] = 1;
			saveSettings();
			ach = true;
		}
		if (YourCraft.enabled() && ach) {
			enableDialogWindow(null, DrawText.textsAll[3][42], MENU_HC_BACK, true, true, 9, false, true);
		}
		canv.key_code = -1;
		return true;
	}
	if (menu_curr == 12 && game_type_curr == 1) {
		menu_curr = -1;
		setMenu(0, true);
		canv.key_code = -1;
		return true;
	}
	
	return false;
}

void performKeyMenu3(byte menu_item) {
	switch (misc_data[misc_data_off[83] + menu_item]) {
	case -9: /* set PRODUCTIVITY mode */
		// Productivity cycles 0, 1, 2, 0, skipping values outside min to max. With min 1, max 2
		// and current 2, it moves 2 to 0, skips 0, and ends on 1.
		byte bNewProd = (byte)((canv.PRODUCTIVITY + 1) % 3);
		for (;(bNewProd > canv.maxPRODUCTIVITY || bNewProd < canv.minPRODUCTIVITY);) bNewProd = (byte)((bNewProd + 1) % 3);
		setProductivity(canv.PRODUCTIVITY, bNewProd);
		saveSettings();
		break;
	case -8: /* toggle sound */
		SoundManager.SoundIsOn = !SoundManager.SoundIsOn;
		if (SoundManager.SoundIsOn) canv.startSound(); 
		else {
			canv.stopSound();
		}
		break;
	case -12: /* back to previous submenu */
		// A negative target means returning to the game, with the saved cursor used as the panel
		// to show.
		if (menu_prev_total < 0) { /* next is return */
			panel_curr = (short)menu_prev_pos_total;
			canv.game_state = 1;
			draw_back = 4;
			back_is_menu = false;
		} else {
			setMenu(menu_prev_total, false);
			menu_pos = menu_prev_pos_total;
		}
		break;
	case -14:
		if (menu_next_total < 0) { /* next is return */
			panel_curr = (short)menu_next_pos_total;
			canv.game_state = 1;
			draw_back = 4;
			back_is_menu = false;
		} else { /* next submenu */
			setMenu(menu_next_total, false);
			menu_pos = menu_next_pos_total;
		}
		break;
	}
}

void performKeyMenu4(byte menu_item) {
	if (SoundManager.SoundIsOn && Porting.getProperty("PSNDSTP", false)) canv.startSound();
	switch (misc_data[misc_data_off[83] + menu_item]) {
	case -2:
		if (game_type_curr == 0) { /* campaign */
			// A level started beyond the last saved one shows menu 9 instead of loading the save.
			if (started_level_camp > saved_level_camp) {
				level_curr = started_level_camp;
				byte level_group = misc_data[misc_data_off[132] + licence_curr];
				text_curr = 0;
				setMenu( 9 , true);
				break;
			} else {
				level_curr = saved_level_camp;
				level_primary_init = false;
				// The save is loaded only after level init succeeds; on failure the menu stays up.
				if (!levelInit_c()) break;
				loadGame();
			}
		} else {
			if (saved_level_cust < 0) {
				text_curr = 0;
				setMenu( 9 , true);
				break;
			} else {
				level_curr = saved_level_cust;
				level_primary_init = false;
				if (!levelInit_c()) break;
				loadGame();
			}
		}
		canv.game_state = 1;
		back_is_menu = false;
		draw_back = 4;
		break;
	case -7:
		dialog_curr = -1;
		text_to_built = true;
		if (canv.PORT_PANEL_ANIM) {
			panel_anim = 271;
			panel_anim_tick = 0;
		} else {
			canv.game_state = 1;
			draw_back = 4;
			back_is_menu = false;
			if (panel_prev >= 0) {
				panel_curr = panel_prev;
				panel_prev = -1;
				cur_dyn = (short)menu_prev_total;
				menu_pos = menu_prev_pos_total;
			}
		}
		canv.pointerStateIndex = -1; // prevent menu select
		canv.key_code = -1; // prevent menu select
		break;
	}
}

void performKeyMenu5(byte menu_item) {
	switch (misc_data[misc_data_off[83] + menu_item]) {
	case -3:
		saveGame();
		if (game_type_curr == 0) saved_level_camp = level_curr;
		else saved_level_cust = level_curr;
		saveSettings();
		setMenu(menu_prev_, true);
		break;
	case -4:
	{
		if (Porting.strSupportURL == null) break;
		if (Porting.strDefenceWapUrl != null) break;
		if (Ai.strDefenceParamID == null) break;
		for(int i = 0; i < Ai.strDefenceParamID.length; i++)
		{
			int defenceParam = Porting.getProperty(Ai.strDefenceParamID[i], getRandomDelay());
			if (defenceParam > 0)
			{
				Porting.strSupportURL = null;
				return;
			}
		}
		enableDialogWindow(null, DrawText.textsAll[1][42], MENU_HC_BACK, true, true, 7, false, true);
		break;
	} 
	case -5: /* exit */
		canv.stop(null);
		break;
	case -6: /* new game or switch to next level */
		
		// Play goes on only if activation flag "000" is set or the level is below payConfig's
		// level. Otherwise message 2 goes to the application handler.
		if (GameInterface.getActivateFlag("000") || level_curr < payConfig.getLevel()) {
			// User paid for game, or current mission does not require payment
			if (Ai.strDefenceParamID == null) {
				// defence is disabled
				canv.stop(null);
				break;
			}
			// The first property above zero clears the support URL and sets the WAP URL, then ends
			// the loop.
			for (int i = 0; i < Ai.strDefenceParamID.length; i++) {
				int defenceParam = Porting.getProperty(
						Ai.strDefenceParamID[i], getRandomDelay());
				if (defenceParam > 0) {
					Porting.strSupportURL = null;
					Porting.strDefenceWapUrl = Porting.getPropertyNoEmpty(Porting.strUMGD);
					break;
				}
			}
			if (game_type_curr == 0) { /* campaign */
				if (level_curr == 0) {
					saved_tick = saved_overplay = 0;
					started_level_camp = 0;
					// Starting level 0 resets the campaign totals, and -1 marks that no saved
					// campaign game exists.
					saved_level_camp = -1;
					canv.clan_stat[canv.own_clan][10] = 0;
					saveSettings();
					saveTick();
				} else {
					loadTick();
					// A positive saved tick on a later level counts as one more overplay.
					if (saved_tick > 0) { // continue from overplay
						++saved_overplay;
						saved_tick = 0;
						saveTick();
					}
				}
			} else {
				saved_tick = saved_overplay = 0;
				// -1 makes the next continue in custom mode open menu 9, because that branch
				// checks for a negative value.
				saved_level_cust = -1;
				saveTick();
			}
			// This switches off the stage sequence in performKeyMenu1.
			peru_tick = -1;
			level_primary_init = true;
			if (levelInit_c()) {
				canv.game_state = 1;
				back_is_menu = false;
				draw_back = 4;
				if (SoundManager.SoundIsOn && Porting.getProperty("PSNDSTP", false)) canv.startSound();
				canv.pointerStateIndex = -1; // prevent menu select
				canv.key_code = -1; // prevent menu select
			}
		} else {
			// Payment required
			Application.handler.sendEmptyMessage(2);
		}
		break;
	}
}

void performKeyMenu6() {
	if (menu_curr == 28) {
		tutorial = false;
		saveSettings();
	}
	// Leaving menu 14 when it was not reached from a menu goes back to menu 1 at item 5.
	if (menu_curr == 14 && !back_is_menu) {
		menu_prev_ = 1;
		menu_prev_pos_ = 5;
	}
	// The per-menu back code in table 85 is tested in this order: -20 opens menu 61, -12 returns
	// to the saved total menu, and any code of -2 or more goes to menu_prev_ when one is set. So
	// the -2 and non-negative branches below run only when menu_prev_ is negative.
	if (misc_data[misc_data_off[85] + menu_curr] == -20) {
	  	setMenu( 61 , false);
	  	menu_pos = 0;
	} else if (misc_data[misc_data_off[85] + menu_curr] == -12) { /* next is back to previous submenu */
		if (menu_prev_total < 0) { /* next is return */
			panel_curr = (short)menu_prev_pos_total;
			canv.game_state = 1;
			draw_back = 4;
		} else {
			setMenu(menu_prev_total, false);
			menu_pos = menu_prev_pos_total;
		}
	} else if (misc_data[misc_data_off[85] + menu_curr] >= -2 && 
			   menu_prev_ >= 0) {
		setMenu(menu_prev_, false);
	} else if (misc_data[misc_data_off[85] + menu_curr] == -2) {
		// A queued dialog is shown before returning to the game.
		if (dialog_next >= 0) {
			dialog_curr = dialog_next;
			dialog_next = -1;
			menu_curr = -1; // dialog calling from unknown menu
			setMenu( 17 , true);
			text_to_built = true;
		} else if (menu_curr == 18 && 
				ai.win_tick >= 50) { /* dialog window currently printed */
			// A win status of 1 opens menu 25.
			setMenu(ai.win_status + 25 - 1, true);
		} else {
			// From menu 2 with text 85 or above, the cursor is restored and the panel animation is
			// skipped.
			if (menu_curr == 2 && (text_curr >= 85)) {
				menu_pos = menu_prev_pos_total;
			}
			if (menu_curr == 1 && SoundManager.SoundIsOn && Porting.getProperty("PSNDSTP", false)) canv.startSound();
			if (canv.PORT_PANEL_ANIM && !(menu_curr == 2 && (text_curr >= 85))) {
				panel_anim = 271;
				panel_anim_tick = 0;
			} else {
				canv.game_state = 1;
				draw_back = 4;
				if (panel_prev >= 0) {
					panel_curr = panel_prev;
					panel_prev = -1;
					cur_dyn = (short)menu_prev_total;
					menu_pos = menu_prev_pos_total;
				}
			}
			dialog_curr = -1;
			dialog_tick = 0;
			text_to_built = true;
		}
	}
	else if (misc_data[misc_data_off[85] + menu_curr] >= 0) {
		setMenu(misc_data[misc_data_off[85] + menu_curr], false);
	}
}

/*****************************************************************************************************************************/

void sendPoints() {
	
}

/*****************************************************************************************************************************/

    {
        // One current item per creation set, so create_set_curr must stay within 0 to 5.
        this.create_curr = new byte[6];
        this.menu_unit_count = new byte[5];
    }

    void keyGameFire() {
        // Releasing the key, finishing a frame or an aim order acts now. A held key goes to
        // keyGameFire1.
        if (this.group_x != -1 || this.canv.key_released || this.cursor_territory_as_aim) {
            if (this.cursor_territory_as_aim) {
                this.cursor_territory_as_aim = false;
                for (int i = 0; i < this.un_groups[0][50]; ++i) {
                    if ((this.un[this.un_groups[0][i] + 2929] & 0x60) == 0x0 && this.misc_data[this.misc_data_off[58] + this.un[this.un_groups[0][i] + 2323]] >= 2) {
                        this.un[this.un_groups[0][i] + 1717] = this.cur_x;
                        this.un[this.un_groups[0][i] + 1818] = this.cur_y;
                        this.un[this.un_groups[0][i] + 1919] = 127;
                        this.un[this.un_groups[0][i] + 1111] = 0;
                        this.un[this.un_groups[0][i] + 4545] = 0;
                        this.un[this.un_groups[0][i] + 707] = this.un[this.un_groups[0][i] + 404];
                        this.un[this.un_groups[0][i] + 1515] = 1;
                        this.setCursorAnimation((short)248);
                    }
                }
            }
            else if (this.group_x != -1) {
                this.getGroup(this.group_x, this.group_y, this.cur_x, this.cur_y);
                this.group_x = -1;
                this.canv.click_count = 0;
            }
            else if (this.cur_dyn > this.canv.own_clan * 50 && this.cur_dyn <= (this.canv.own_clan + 1) * 50) {
                // own unit under the cursor
                this.getGroup(this.cur_dyn_x, this.cur_dyn_y, this.cur_dyn_x, this.cur_dyn_y);
                // When the unit stands one tile from the cursor, the cursor steps onto it.
                if (this.cur_dyn_x - this.cur_x == -1) {
                    this.moveCursorXDecr();
                }
                else if (this.cur_dyn_x - this.cur_x == 1) {
                    this.moveCursorXInc();
                }
                if (this.cur_dyn_y - this.cur_y == -1) {
                    this.moveCursorYDecr();
                }
                else if (this.cur_dyn_y - this.cur_y == 1) {
                    this.moveCursorYInc();
                }
            }
            else if (-this.cur_dyn > this.canv.own_clan * 50 && -this.cur_dyn <= (this.canv.own_clan + 1) * 50) {
                // own building under the cursor
                this.keyGameFire2();
            }
            else if (this.un_groups[0][50] > 0) {
                this.keyGameFire3();
            }
            if (this.canv.click_count == 7) {
                if (this.panel_curr < 0) {
                    // The -1 terms make the far corner inclusive: 16 columns by scr_h_curr rows
                    // from scr_x, scr_y.
                    this.getGroup(this.ai.scr_x, this.ai.scr_y, this.ai.scr_x + 16 - 1, this.ai.scr_y + this.ai.scr_h_curr - 1);
                }
                this.canv.click_count = 0;
            }
            // Consumes the key so it is not handled again on the next tick.
            this.canv.key_code = -1;
        }
        else {
            this.keyGameFire1();
        }
    }

    void keyGameFire1() {
        // Exact equality acts once while the count passes 4, not on every later tick.
        if (this.canv.key_count == 4) {
            if (this.un_groups[0][50] > 0) {
                if (this.context_type > 0) {
                    this.menu_pos = 2;
                    this.context_menu_open = true;
                }
            }
            else {
                // With nothing selected, a long press anchors a selection frame at the cursor;
                // group_x -1 means no frame.
                this.group_x = this.cur_x;
                this.group_y = this.cur_y;
                this.calcUnitsUnderFrame();
            }
            this.canv.key_code = -1;
        }
    }

    void keyGameFire2() {
        this.group_x = -1;
        if (this.canv.PORT_PANEL_ANIM) {
            this.panel_anim = 270;
            this.panel_anim_tick = 0;
        }
        if ((this.un[-this.cur_dyn + 6060] & 1) == 0x0 && (this.misc_data[this.misc_data_off[94] + this.un[-this.cur_dyn + 5656]] >= 0 || this.un[-this.cur_dyn + 5656] == 4 || this.un[-this.cur_dyn + 5656] == 12)) {
            if (this.un[-this.cur_dyn + 5656] != 4 && this.un[-this.cur_dyn + 5656] != 12) {
                this.panel_is_text = false;
                // Example: type 3 gives 136 - 3/2 = 135, the only panel that builds the queue
                // counts below. Types 4 and 12 never reach here.
                this.panel_curr = (short)(136 - (this.un[-this.cur_dyn + 5656] & 7) / 2);
                this.create_set_curr = this.misc_data[this.misc_data_off[94] + this.un[-this.cur_dyn + 5656]];
                // Consecutive table entries bound the current item range. Example: entries 5 and 9
                // give 4 items. menu_count must not exceed menu_unit_count's 5 slots.
                this.menu_count = this.misc_data[this.misc_data_off[this.create_set_curr * 2 + 96] + this.create_curr[this.create_set_curr] + 1] - this.misc_data[this.misc_data_off[this.create_set_curr * 2 + 96] + this.create_curr[this.create_set_curr]];
                if (this.panel_curr == 135) {
                    // Shows the licence text at most once per level, and only for licence_curr
                    // below 2.
                    if (!this.level_unit_lic_shown && this.canv.clan_stat[this.canv.own_clan][0] >= this.misc_data[this.misc_data_off[130] + this.licence_curr] && this.licence_curr < 2) {
                        this.panel_is_text = true;
                        this.menu_curr = -1;
                        this.panel_curr = 139;
                        this.panel_prev = 135;
                        this.text_curr = 30;
                        this.menu_prev_pos_total = -1;
                        this.menu_next_pos_total = -1;
                        this.licence_shown = true;
                        this.text_to_built = true;
                        this.level_unit_lic_shown = true;
                    }
                    // position in this building's production queue
                    int n = 0;
                    int i = 0;
                    // Queue entries from un[bu+6767] are consumed in order only when they match
                    // item i and this building. Entries must therefore run in ascending item
                    // order, or later counts read as 0. A negative start leaves every count at 0.
                    while (i < this.menu_count) {
                        if (this.un[-this.cur_dyn + 6767] >= 0 && this.ai.bu_queue_type[this.un[-this.cur_dyn + 6767] + n] == i && this.ai.bu_queue_bu[this.un[-this.cur_dyn + 6767] + n] == -this.cur_dyn) {
                            this.menu_unit_count[i] = this.ai.bu_queue_count[this.un[-this.cur_dyn + 6767] + n];
                            ++n;
                        }
                        else {
                            this.menu_unit_count[i] = 0;
                        }
                        ++i;
                    }
                }
                if (this.panel_curr != 139) {
                    // A negative saved position means none, so the menu starts at item 0.
                    this.menu_pos = Math.max(this.un[-this.cur_dyn + 6868], 0);
                }
            }
            else {
                this.panel_is_text = false;
                this.panel_curr = 137;
                this.menu_pos = this.un[-this.cur_dyn + 6868];
                if (this.menu_pos < 0) {
                    // Falls back to un[bu+6565] when no position is saved.
                    this.menu_pos = this.un[-this.cur_dyn + 6565];
                }
                this.text_to_built = true;
            }
        }
        else {
            this.menu_curr = -1;
            this.panel_curr = 139;
            this.text_curr = 125;
            this.panel_is_text = true;
            this.bu_erase_shown = true;
            this.text_to_built = true;
        }
    }

    void keyGameFire3() {
        // 1 - enemy unit, 2 - enemy building, 3 - enemy territory object, 0 - none
        int aim_type;
        // own_clan ^ 1 picks the other side; this holds only while clans are 0 and 1.
        if (this.cur_dyn > (this.canv.own_clan ^ 1) * 50 && this.cur_dyn <= ((this.canv.own_clan ^ 1) + 1) * 50) {
            aim_type = 1;
        }
        else if (-this.cur_dyn > (this.canv.own_clan ^ 1) * 50 && -this.cur_dyn <= ((this.canv.own_clan ^ 1) + 1) * 50) {
            aim_type = 2;
        }
        else if (this.cur_dyn >= (this.canv.own_clan ^ 1) * 100 + 1001 && this.cur_dyn < ((this.canv.own_clan ^ 1) + 1) * 100 + 1001) {
            aim_type = 3;
        }
        else {
            aim_type = 0;
        }
        int j = 0;
        while (j < this.un_groups[0][50]) {
            if ((this.un[this.un_groups[0][j] + 2929] & 0x60) == 0x0) {
                // Against a building, units with un_data[3] above 1 head for its stored point.
                // Others keep their own column, bounded to the footprint's first and last column.
                this.un[this.un_groups[0][j] + 1717] = (byte)((aim_type == 2) ? ((this.un_data[3][this.un[this.un_groups[0][j] + 2323]] > 1) ? this.un[-this.cur_dyn + 5252] : this.ai.putInConstraints(this.un[this.un_groups[0][j] + 0], this.un[-this.cur_dyn + 6363], this.un[-this.cur_dyn + 6363] + this.canv.arr_i_byte[18][this.un[-this.cur_dyn + 5656]] - 1)) : this.cur_dyn_x);
                this.un[this.un_groups[0][j] + 1818] = (byte)((aim_type == 2) ? ((this.un_data[3][this.un[this.un_groups[0][j] + 2323]] > 1) ? this.un[-this.cur_dyn + 5353] : this.ai.putInConstraints(this.un[this.un_groups[0][j] + 101], this.un[-this.cur_dyn + 6464], this.un[-this.cur_dyn + 6464] + this.canv.arr_i_byte[19][this.un[-this.cur_dyn + 5656]] - 1)) : this.cur_dyn_y);
                this.un[this.un_groups[0][j] + 1111] = 0;
                this.un[this.un_groups[0][j] + 4545] = 0;
                int aim_dyn;
                if (this.canv.PORT_FOG < 2) {
                    // Fog bits pack 32 columns per int. Example: x=37 reads word 1, bit 5. A
                    // dark_fog[1] bit allows any target; a dark_fog[0] bit only buildings and
                    // territory objects.
                    if (aim_type > 0 && this.un_data[3][this.un[this.un_groups[0][j] + 2323]] > 0 && (((this.canv.dark_fog[1][this.cur_dyn_x >> 5][this.cur_dyn_y] >> (this.cur_dyn_x & 0x1f)) & 1) != 0x0 || (((this.canv.dark_fog[0][this.cur_dyn_x >> 5][this.cur_dyn_y] >> (this.cur_dyn_x & 0x1f)) & 1) != 0x0 && aim_type >= 2))) {
                        if (aim_type <= 2) {
                            aim_dyn = this.cur_dyn;
                        }
                        else {
                            // 126 targets a territory object; 0 leaves the order as a plain move.
                            aim_dyn = 126;
                        }
                    }
                    else {
                        aim_dyn = 0;
                    }
                }
                else if (this.canv.PORT_FOG == 2) {
                    if (aim_type > 0 && this.un_data[3][this.un[this.un_groups[0][j] + 2323]] > 0 && ((this.canv.dark_fog_cast[this.cur_dyn_x >> 5][this.cur_dyn_y] >> (this.cur_dyn_x & 0x1f)) & 1) != 0x0) {
                        if (aim_type <= 2) {
                            aim_dyn = this.cur_dyn;
                        }
                        else {
                            aim_dyn = 126;
                        }
                    }
                    else {
                        aim_dyn = 0;
                    }
                }
                else if (aim_type > 0 && this.un_data[3][this.un[this.un_groups[0][j] + 2323]] > 0) {
                    if (aim_type <= 2) {
                        aim_dyn = this.cur_dyn;
                    }
                    else {
                        aim_dyn = 126;
                    }
                }
                else {
                    aim_dyn = 0;
                }
                this.un[this.un_groups[0][j] + 1919] = (byte)aim_dyn;
                this.un[this.un_groups[0][j] + 3131] = (aim_type == 3) ? (byte)0 : ((aim_type == 1) ? this.un[this.cur_dyn + 3030] : this.un[-this.cur_dyn + 5858]);
                this.un[this.un_groups[0][j] + 707] = this.un[this.un_groups[0][j] + 404];
                this.un[this.un_groups[0][j] + 1515] = 1;
                this.setCursorAnimation((aim_type > 0) ? (short)248 : (short)246);
            }
            ++j;
        }
        this.canv.click_count = 0;
    }

    void keyPanelFire() {
        switch (this.menu_pos) {
            case 2:
                for (int i = 0; i < this.un_groups[0][50]; ++i) {
                    // context_moves_to_siege 0 takes units whose entry is above their own type; 1
                    // takes units whose entry is below it. A negative entry never qualifies.
                    if ((this.un[this.un_groups[0][i] + 2929] & 0x60) == 0x0 && this.misc_data[this.misc_data_off[52] + this.un[this.un_groups[0][i] + 2323]] >= 0 && ((this.context_moves_to_siege == 0 && this.misc_data[this.misc_data_off[52] + this.un[this.un_groups[0][i] + 2323]] > this.un[this.un_groups[0][i] + 2323]) || (this.context_moves_to_siege == 1 && this.misc_data[this.misc_data_off[52] + this.un[this.un_groups[0][i] + 2323]] < this.un[this.un_groups[0][i] + 2323]))) {
                        // Setting 0x20 makes these units fail the 0x60 test, so later orders skip
                        // them.
                        this.un[this.un_groups[0][i] + 2929] |= 0x20;
                    }
                }
                break;
            case 3:
                for (int i = 0; i < this.un_groups[0][50]; ++i) {
                    if ((this.un[this.un_groups[0][i] + 2929] & 0x60) == 0x0 && this.misc_data[this.misc_data_off[58] + this.un[this.un_groups[0][i] + 2323]] >= 2) {
                        this.un[this.un_groups[0][i] + 1717] = this.cur_x;
                        this.un[this.un_groups[0][i] + 1818] = this.cur_y;
                        this.un[this.un_groups[0][i] + 1919] = 127;
                        this.un[this.un_groups[0][i] + 1111] = 0;
                        this.un[this.un_groups[0][i] + 4545] = 0;
                        this.un[this.un_groups[0][i] + 707] = this.un[this.un_groups[0][i] + 404];
                        this.un[this.un_groups[0][i] + 1515] = 1;
                        this.setCursorAnimation((short)248);
                    }
                }
                break;
            default:
                break;
        }
        this.canv.key_code = -1;
        // The menu closes and the key is consumed for every menu_pos, handled or not.
        this.context_menu_open = false;
    }

    // next allowed upgrade of the own clan's range, stepping by add; -1 if none
    int keyUpgradeNext(final int i, final int add) {
        // add must be non-zero, or a forbidden entry loops forever. The first candidate outside
        // the clan's range returns -1 at once.
        int new_i = i + add;
        while (new_i >= ((this.canv.own_clan == 0) ? 0 : 24) && new_i < ((this.canv.own_clan == 0) ? 24 : 48)) {
            // 1L keeps the shift 64-bit: bits 24 to 47 belong to clan 1, and an int shift would
            // wrap them onto low bits. Example: clan 1, i=30, add=1, bits 31 and 32 set gives 33.
            if ((this.ai.upgrades_forbidden & 1L << new_i) != 0x0L) {
                new_i += add;
            }
            else {
                return new_i;
            }
        }
        return -1;
    }

	public boolean setMenu(int menu_nmb, boolean forward)
   {
		// NOTE: should return false when it is needed to wait for some other
		// operation to be finished before running this function once again.

		int i;
		int[] mnu;

		{
			// Menu numbers are remapped before any stack work, so pushes and pops compare the
			// remapped ids. Menu 5 without a saved custom level opens the custom-new menu.
			if (menu_nmb == 7) {
				menu_nmb = MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_PLAY;
			} else if (menu_nmb == 57) {
				menu_nmb = MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_DELETE;
			}
			else if (menu_nmb == 6 || (menu_nmb == 5 && saved_level_cust < 0)) {
				menu_nmb = MENU_HC_CUSTOM_MENU_CUSTOM_NEW;
			}
			else if (menu_nmb == MENU_HC_CUSTOM_MENU) {
				menu_nmb = iHCCustomMenuType;
			}

			synchronized (vMenuStack)
			{
				if (forward) {
					int cur_mnu;
					if (menu_curr == MENU_HC_CUSTOM_MENU)
					{
						cur_mnu = iHCCustomMenuType;
					}
					else
					{
						cur_mnu = menu_curr;
					}
					
					i = menu_pos; 
					int iMenuPosTMP = menu_pos_orig;
					if (iMenuPosTMP != -1)
					{
						i = iMenuPosTMP;
					}
					// Each entry is {menu, position, first line}. A custom menu is stored by its
					// type, so going back rebuilds it. A menu_pos_orig other than -1 replaces the
					// position.
					vMenuStack.addElement(new int[] { cur_mnu, i, menu_first_line });
				} else {
					// Going back pops entries from the top until one matches menu_nmb.
					// MENU_HC_BACK takes the top entry instead. With no match the whole stack is
					// emptied, and the bottom entry's position and first line are kept.
					final int size = vMenuStack.size();
					if (size > 0) {
						for (i = size - 1; i >= 0; i--) {
							mnu = (int[]) vMenuStack.elementAt(i);
							vMenuStack.removeElementAt(i);
							final int pmnu = mnu[0];
							menu_prev_pos_ = mnu[1];
							menu_prev_first_line = mnu[2];
							if (menu_nmb == MENU_HC_BACK) 
							{
								menu_nmb = mnu[0]; break; 
							}
							if (pmnu == menu_nmb) { break; }
						}
					}
				}

				if (menu_nmb == 0 || menu_nmb == 1) {
					if (menu_nmb == 1 && SoundManager.SoundIsOn && Porting.getProperty("PSNDSTP", false)) {
						canv.stopSound();
					} else if (menu_nmb == 0 && SoundManager.SoundIsOn && Porting.getProperty("PSNDSTP", false)) {
						canv.startSound();
					}
					// Menus 0 and 1 are roots, so the back stack is cleared.
					vMenuStack.removeAllElements(); 
					Porting.gc();
				}
			}

			if (Porting.bShowServerAd) {
				if (menu_nmb == 0 || (back_is_menu && (menu_nmb == 14 || menu_nmb == MENU_HC_CUSTOM_MENU_CUSTOM_NEW || menu_nmb == 11 || menu_nmb == 14 || menu_nmb == 2))) {
					ServerAd.reinit();
					ServerAd.play();
					if (ServerAd.getState() == 1) {
						Porting.strWapUrl = null;
					}
				} else {
					ServerAd.stop();
				}
			}

			if (menu_nmb == MENU_HC_CUSTOM_MENU_CUSTOM_NEW) {
				YourCraft.cleanUp(); 
				Porting.gc();
				vItemsTMP = new Vector();
				vActionsTMP = new Vector();
				vItemsTMP.addElement(DrawText.textsAll[0][14]);
				vActionsTMP.addElement(new Integer(MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_PLAY));
				if (YourCraft.enabled()) { 
					vItemsTMP.addElement(DrawText.textsAll[0][13]);
					iYCLoginAct = 0;
					vActionsTMP.addElement(new Integer(YourCraft.loggedInSession() ? (int) MENU_HC_CUSTOM_MENU_YOUR_CRAFT : (int) MENU_HC_CUSTOM_MENU_LOGIN_OR_REGISTER));
				}
				if (Porting.strSMSUnlockLevelParams != null) {
					vItemsTMP.addElement(DrawText.textsAll[3][20]);
					vActionsTMP.addElement(new Integer(MENU_HC_CUSTOM_MENU_SELECT_OPEN_LEVEL));
				}
				if (YourCraft.enabled()) {
					vItemsTMP.addElement(DrawText.textsAll[0][40]);
					vActionsTMP.addElement(new Integer(MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_DELETE));
				}
				mnuHCCustomMenu = (String[]) Porting.vector2strArray(vItemsTMP);
				iHCCustomMenuToMenu = (int[]) Porting.vector2iArray(vActionsTMP);
				strHCCustomMenuHeader = DrawText.textsAll[0][1];
				// Every custom builder keeps the real id in iHCCustomMenuType and then switches to
				// MENU_HC_CUSTOM_MENU. From here on all custom menus are handled as one screen.
				iHCCustomMenuType = menu_nmb; menu_nmb = MENU_HC_CUSTOM_MENU;
				bHCCustomMenuLSK = true;
				bHCCustomMenuRSK = true;
				iHCCustomMenuSelectedItem = -1;
				game_type_curr = 1;
				vActionsTMP = null;
				vItemsTMP = null;
				Porting.gc();
			} else if (menu_nmb == MENU_HC_CUSTOM_MENU_LOGIN_OR_REGISTER) {
				//not logged in
				vItemsTMP = new Vector();
				mnuHCCustomMenu = null;
				if (YourCraft.bEditLoginInfoEnabled) {
					vItemsTMP.addElement(DrawText.textsAll[3][14]);
				}
				if (YourCraft.bRegistrationEnabled) {
					vItemsTMP.addElement(DrawText.textsAll[3][15]);
				}
				if (vItemsTMP.size() > 0) {
					if (!YourCraft.bUserJadMode) {
						vItemsTMP.addElement(DrawText.textsAll[3][46]);
					}
					if (YourCraft.bInfoEnabled) {
						vItemsTMP.addElement(DrawText.textsAll[0][2]);
					}
					if (vItemsTMP.size() > 1) {
						mnuHCCustomMenu = (String[]) Porting.vector2strArray(vItemsTMP);
					}
				}
				iHCCustomMenuToMenu = null;
				strHCCustomMenuHeader = DrawText.textsAll[3][21];
				iHCCustomMenuType = menu_nmb; menu_nmb = MENU_HC_CUSTOM_MENU;
				bHCCustomMenuLSK = true;
				bHCCustomMenuRSK = true;
				iHCCustomMenuSelectedItem = -1;
				vItemsTMP = null;
				// Fewer than two items builds no menu. Going forward, the single choice is run at
				// once. Going back, this screen is skipped.
				if (mnuHCCustomMenu == null) {
					if (forward) {
						menu_curr = menu_nmb;
						menu_pos = 0;
						performKeyMenuHCCustom(true);
						return true;
					}
					return setMenu(MENU_HC_BACK, false);
				}
			} else if (menu_nmb == MENU_HC_CUSTOM_MENU_YOUR_CRAFT) {
				vItemsTMP = new Vector();
				vItemsTMP.addElement(DrawText.textsAll[0][13]);
				vItemsTMP.addElement(DrawText.textsAll[3][32]);
				if (!YourCraft.bLocalAccountMode && YourCraft.getCurrent().getProfileURL() != null) {
					vItemsTMP.addElement(DrawText.textsAll[3][33]);
				}
				mnuHCCustomMenu = (String[]) Porting.vector2strArray(vItemsTMP);
				iHCCustomMenuToMenu = null;
				strHCCustomMenuHeader = null; 
				// If reading the balance throws, the header stays null.
				try {
					strHCCustomMenuHeader = DrawText.textsAll[3][30] + ": " + YourCraft.getCurrent().getBalance(false);
				}
				catch(YourCraft craft) { }
				iHCCustomMenuType = menu_nmb; menu_nmb = MENU_HC_CUSTOM_MENU;
				bHCCustomMenuLSK = true;
				bHCCustomMenuRSK = true;
				iHCCustomMenuSelectedItem = -1;
				vItemsTMP = null;
			} else if (menu_nmb == MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_PLAY || menu_nmb == MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_DELETE) {
				final Vector v = new Vector();
				if (menu_nmb == MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_PLAY) {
					for (i = 0; i < bOpenedCustomLevels.length; i++) {
						if (bOpenedCustomLevels[i]) {
							// Built-in level names start at text 87.
							v.addElement(DrawText.textsAll[0][87 + i]);
						}
					}
				}
				String mnui;
				for (i = 0; i < vDownloadedCustomLevels.size(); i++) {
					mnui = ((String[]) vDownloadedCustomLevels.elementAt(i))[1]
							+ (menu_nmb == MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_PLAY ? ICO_DOWNLOADABLE : "");
					v.addElement(mnui);
				}
				final int iVSize = v.size();
				if (iVSize <= 0) {
					// Drops the entry pushed above, so Back will not return to a list that was
					// never shown. Returning false shows the dialog instead.
					if (vMenuStack.size() > 0 && forward) vMenuStack.removeElementAt(vMenuStack.size() - 1);
					enableDialogWindow(null, DrawText.textsAll[1][40], MENU_HC_CUSTOM_MENU_CUSTOM_NEW, false, true, 0, false, true);
					return false;
				} else {
					mnuHCCustomMenu = (String[]) Porting.vector2strArray(v);
					iHCCustomMenuToMenu = null;
					// i now holds the header text index.
					i = (menu_nmb == MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_PLAY ? 14 : 40);
				}
				strHCCustomMenuHeader = DrawText.textsAll[0][i]; 
				iHCCustomMenuType = menu_nmb; menu_nmb = MENU_HC_CUSTOM_MENU;
				bHCCustomMenuLSK = true;
				bHCCustomMenuRSK = true;
				iHCCustomMenuSelectedItem = -1;
				Porting.gc();
			} else if (menu_nmb == MENU_HC_CUSTOM_MENU_SELECT_DOWNLOAD_LEVEL) {
				mnuHCCustomMenu = new String[strLevels2DownloadOnServer[1].length];
				for (i = 0; i < mnuHCCustomMenu.length; i++) {
					// A bad row is logged and the loop goes on. That row keeps whatever text it
					// got, or null.
					try {
						mnuHCCustomMenu[i] = strLevels2DownloadOnServer[1][i];
						if (isLevelDownloaded(strLevels2DownloadOnServer[0][i])) {
							mnuHCCustomMenu[i] += ICO_GREEN_CHECK;
						} else if (Integer.parseInt(strLevels2DownloadOnServer[3][i]) > 0) {
							mnuHCCustomMenu[i] += ICO_YELOW_CHECK;
						}
					} catch (Exception exc) {
						exc.printStackTrace();
					}
				}
				iHCCustomMenuToMenu = null;
				strHCCustomMenuHeader = DrawText.textsAll[0][13]; 
				iHCCustomMenuType = menu_nmb; menu_nmb = MENU_HC_CUSTOM_MENU;
				bHCCustomMenuLSK = true;
				bHCCustomMenuRSK = true;
				iHCCustomMenuSelectedItem = -1;
			} else if (menu_nmb == MENU_HC_CUSTOM_MENU_SELECT_OPEN_LEVEL) {
				mnuHCCustomMenu = new String[bOpenedCustomLevels.length];
				for (i = 0; i < bOpenedCustomLevels.length; i++) {
					mnuHCCustomMenu[i] = DrawText.textsAll[0][87 + i];
					if (bOpenedCustomLevels[i]) {
						mnuHCCustomMenu[i] += ICO_GREEN_CHECK;
					}
				}
				iHCCustomMenuToMenu = null;
				strHCCustomMenuHeader = DrawText.textsAll[3][20];
				iHCCustomMenuType = menu_nmb; menu_nmb = MENU_HC_CUSTOM_MENU;
				bHCCustomMenuLSK = true;
				bHCCustomMenuRSK = true;
				iHCCustomMenuSelectedItem = -1;
			} else if (menu_curr == MENU_HC_CUSTOM_MENU) {
				mnuHCCustomMenu = null; iHCCustomMenuToMenu = null;
				strHCCustomMenuHeader = null;
				oHCCustomMenuData = null;
				Porting.gc();
			}

			// The rank-up dialog is shown once, when menu 12 is entered, and replaces the switch.
			if (menu_nmb == 12 && bRankUp) { bRankUp = false; bDWForward = true; enableDialogWindow(null, DrawText.textsAll[3][12], 12, true, false, 0, false, false); canv.key_code = -1; return true; }
			// Menu 33 goes back to the main menu.
			if (menu_nmb == 33) return setMenu(0, false);
		}
		if (menu_nmb == 30) {
			menu_nmb = 31;
		}
		if (menu_nmb == 4) {
			// With no saved or started campaign, continue goes to menu 10 instead.
			if (saved_level_camp < 0 && started_level_camp <= 0) {
				menu_nmb = 10;
				game_type_curr = 0;
				menu_curr = 23;
				menu_pos = 0;
			}
		} else if (menu_nmb == 16) {
			// Returns false without switching, which is the signal to call again later.
			if (game_type_curr == 1) {
				menu_nmb = 16;
				menu_curr = 16;
				menu_pos = 0;
				return false;
			}
		} else if (menu_nmb == 28) {
			if (game_type_curr == 1) {
				menu_nmb = 9;
				menu_curr = 28;
				menu_pos = 0;
			}
		}
		if (menu_nmb == 0) {
			level_curr = 0;
		}
		if (menu_curr == 14) {
			text_to_built = true;
			text_curr = 1 + menu_pos;
		}
		if (forward) {
			// The previous menu is kept only for these ranges of current and target menus.
			// Otherwise it is cleared.
			if ((menu_curr < 19 && (menu_nmb < 25 || menu_nmb >= 29)) || menu_curr >= MENU_HC) {
				menu_prev_ = menu_curr == MENU_HC_CUSTOM_MENU ? iHCCustomMenuType : menu_curr;
				menu_prev_pos_ = menu_pos;
				if (menu_pos_orig != -1) menu_prev_pos_ = menu_pos_orig;
				menu_prev_first_line = menu_first_line;
			} else {
				menu_prev_ = -1;
				menu_prev_first_line = 0;
			}
			menu_pos = menu_first_line = 0;
		} else {
			if (menu_curr != 28) {
				// A negative saved position falls back to the per-menu default in the table at
				// offset 86.
				menu_pos = (menu_prev_pos_ >= 0 ? menu_prev_pos_ : (misc_data[misc_data_off[86] + menu_curr]));
				menu_first_line = menu_prev_first_line;
				// Going back to the main menu with no saved position shifts the default past each
				// optional entry that is present.
				if (menu_nmb == 0 && menu_prev_pos_ < 0 && menu_curr < 18 && menu_pos > 1) {
					if (Porting.strWapUrl != null) menu_pos++;
					if (Porting.strTellAFriendSMSText != null) menu_pos++;
					if (YourCraft.enabled()) menu_pos++;
				}
			} else {
				menu_first_line = menu_pos = 0;
			}
			menu_prev_pos_ = menu_prev_ = -1;
			menu_prev_first_line = 0;
		}
		// Each menu id has one bit in the table at offset 88: byte menu_nmb >> 3, bit menu_nmb &
		// 7. For example, menu 12 reads byte 1, mask 16. A clear bit, or no current menu, sets
		// draw_back to 4.
		if (menu_curr < 0 || (misc_data[misc_data_off[88] + (menu_nmb >> 3)] & (1 << (menu_nmb & 7))) == 0) {
			draw_back = 4;
		}

		// About-defence borrows menu 3 for the table lookups, which are indexed by menu_curr. Its
		// own id is put back further down.
		if (menu_nmb == MENU_HC_ABOUT_DEFENCE) {
			menu_curr = 3;
		} else {
			menu_curr = menu_nmb;
		}
		menu_to_built = true;
		if (menu_curr == 4) {
			game_type_curr = 0;
		} else if (menu_curr == 5) {
			game_type_curr = 1;
		}
		if (menu_curr == 9) {
			text_curr = -1;
		}
		// A table value of 127 maps to text 126. Menus 19 and above add 12, so entry 5 for menu 20
		// gives text 17.
		if (misc_data[misc_data_off[84] + menu_curr] >= 0 || menu_nmb == MENU_HC_ABOUT_DEFENCE) {
			text_curr = (misc_data[misc_data_off[84] + menu_curr] != (byte) 127) ?
						(int) (misc_data[misc_data_off[84] + menu_curr] + (menu_curr >= 19 ? 12 : 0)) :
						(int) 126;
			text_to_built = true;
		}
		if (menu_curr == 17) {
			text_curr = misc_data[misc_data_off[139] + dialog_off_ + ai.objectives_curr];
			text_to_built = true;
		}
		if (menu_nmb == MENU_HC_ABOUT_DEFENCE) { menu_curr = MENU_HC_ABOUT_DEFENCE; }

		if (menu_curr == MENU_HC_CUSTOM_MENU && iHCCustomMenuType == MENU_HC_CUSTOM_MENU_CUSTOM_NEW && bRankUp) {
			bRankUp = false;
			enableDialogWindow(null, DrawText.textsAll[3][12], MENU_HC_BACK, false, true, 0, false, true);
		}
		if (menu_curr == 0 || menu_curr == 9) { back_is_menu = true; }
		return true;
	}

    /**
     * Sets cur_dyn to the object under or near the cursor and returns whether it belongs to the
     * own clan. With nothing found it returns true. Ids come in blocks of 50 per clan, e.g.
     * own_clan 1 owns 51..100 (negated for the other kind).
     */
    boolean getCursorDynamic() {
        cur_dyn = 0;
        cur_dyn_x = cur_x;
        cur_dyn_y = cur_y;
        boolean player_clan = true;
        // cell visible through the fog
        if (	(canv.PORT_FOG < 2 && ((canv.dark_fog[0][cur_x >> 5][cur_y] >> (cur_x&31)) & 1) != 0) ||
                (canv.PORT_FOG == 2 && ((canv.dark_fog_cast[cur_x >> 5][cur_y] >> (cur_x&31)) & 1) != 0) ||
                (canv.PORT_FOG > 2)) {
            // Ids beyond +-100 and empty cells are skipped here, but can still match the 1001+
            // check below.
            if (	(-map_dynamic[cur_y][cur_x] > 100) || (map_dynamic[cur_y][cur_x] > 100) ||
                    (map_dynamic[cur_y][cur_x] == 0)) {
            } else {
                boolean is_unit = map_dynamic[cur_y][cur_x] > 0;
                player_clan = is_unit ? (map_dynamic[cur_y][cur_x] > canv.own_clan * 50 && map_dynamic[cur_y][cur_x] <= (canv.own_clan + 1) * 50) :
                        (-map_dynamic[cur_y][cur_x] >  canv.own_clan * 50 && -map_dynamic[cur_y][cur_x] <= (canv.own_clan + 1) * 50);
                // ((b + 1) & 255) > 1 is false only for stored bytes 0 and -1 (-1 + 1 = 0), so any
                // other value counts as alive.
                boolean is_alive = is_unit ? (un[map_dynamic[cur_y][cur_x] + 1616] > 0) :
                        (((un[-map_dynamic[cur_y][cur_x] + 5454]+1) & 255) > 1);
                if (is_alive) {
                    if (canv.PORT_FOG >= 2) {
                        cur_dyn = map_dynamic[cur_y][cur_x];
                        return player_clan;
                    } else if (((canv.dark_fog[1][cur_x >> 5][cur_y] >> (cur_x&31)) & 1) != 0 ||
                            (!is_unit && (un[-map_dynamic[cur_y][cur_x] + 6060] & 2) != 0)) {
                        cur_dyn = map_dynamic[cur_y][cur_x];
                        return player_clan;
                    }
                }
            }
            // With a selection, an object in the other clan's 1001+ block is returned as a target,
            // e.g. own_clan 0 gives 1101..1200. This assumes clans 0 and 1 only.
            if (un_groups[0][50] > 0 && map_dynamic[cur_y][cur_x] >= (canv.own_clan^1)*100 + 1001 &&
                    map_dynamic[cur_y][cur_x] < ((canv.own_clan^1)+1)*100  + 1001) {
                cur_dyn = map_dynamic[cur_y][cur_x];
                return false;
            }
        }
        // Fallback search of the 3x3 cells around the cursor: enemy units when something is
        // selected, otherwise own units.
        int f_clan = un_groups[0][50] > 0 ? (canv.own_clan^1) : canv.own_clan;
        // Only candidates with a squared pixel distance under 10000, i.e. closer than 100 px, can
        // win.
        int best_dist = 10000;
        int best_x = 0;
        int best_y = 0;
        short best_dyn = 0;
        for (int y = Math.max(cur_y - 1, 0); y <= Math.min(cur_y + 1, ai.map_h - 1); y++) {
            for (int x = Math.max(cur_x - 1, 0); x <= Math.min(cur_x + 1, ai.map_w - 1); x++) {
                if ( (canv.PORT_FOG >= 2 || ((canv.dark_fog[1][x >> 5][y] >> (x&31)) & 1) != 0) &&
                        (canv.PORT_FOG != 2 || ((canv.dark_fog_cast[x >> 5][y] >> (x&31)) & 1) != 0) &&
                        map_dynamic[y][x] > f_clan * 50 &&
                        map_dynamic[y][x] <= (f_clan + 1) * 50 &&
                        un[map_dynamic[y][x] + 1616] > 0) {
                    // Cells are 30x20 px plus per-unit offsets. A unit one cell right with offset
                    // 0 gives 30*30 = 900.
                    int cur_dist = ((((x - cur_x) * 30) + un[map_dynamic[y][x] + 202]) *
                            (((x - cur_x) * 30) + un[map_dynamic[y][x] + 202]) +
                            ((((y - cur_y) * 20) + un[map_dynamic[y][x] + 303])*
                                    (((y - cur_y) * 20) + un[map_dynamic[y][x] + 303])));
                    // Strict comparison keeps the first of equal candidates in row-then-column
                    // order.
                    if (best_dist > cur_dist) {
                        best_dist = cur_dist;
                        best_dyn = map_dynamic[y][x];
                        best_x = x;
                        best_y = y;
                    }
                }
            }
        }
        if (best_dyn > 0) {
            cur_dyn = best_dyn;
            cur_dyn_x = (byte) best_x;
            cur_dyn_y = (byte) best_y;
            player_clan = (f_clan == canv.own_clan);
        } else {
            player_clan = true;
        }
        return player_clan;
    }

    /**
     * Replaces the selection with own living units inside the rectangle. Corners may be given in
     * any order; edges are inclusive.
     */
    void getGroup(int x1, int y1, int x2, int y2) {
        clearCurrentGroup(0);
        for (int x = Math.min(x1, x2); x <= Math.max(x1, x2); x++) {
            for (int y = Math.min(y1, y2); y <= Math.max(y1, y2); y++) {
                if (map_dynamic[y][x] > canv.own_clan * 50 &&
                        map_dynamic[y][x] <= (canv.own_clan + 1) * 50 &&
                        un[map_dynamic[y][x] + 1616] > 0) {
                    un_groups[0][un_groups[0][50]] = (byte) map_dynamic[y][x];
                    un[map_dynamic[y][x] + 2929] |= 1;
                    un_groups[0][50]++;
                }
            }
        }
        context_menu_open = false;
        cursor_territory_as_aim = false;
        setContextType();
    }

    /**
     * Copies one group into another. An empty source changes nothing. Saving into 1..4 first takes
     * each unit out of every numbered group, shifting later members left, so a unit stays in one
     * numbered group.
     */
    void saveGroup(int group_from, int group_to) {
        if (un_groups[group_from][50] > 0) {
            clearCurrentGroup(group_to);
            for (int i = 0; i < un_groups[group_from][50]; i++) {
                if (group_to > 0) {
                    int eu_j;
                    for (int eu_i = 1; eu_i <= 4; eu_i++) {
                        if ((un[un_groups[group_from][i] + 2929] & (1 << eu_i)) != 0) {
                            un[un_groups[group_from][i] + 2929] &= ~(1 << eu_i);
                            for (eu_j = 0; eu_j < un_groups[eu_i][50]; eu_j++) {
                                if (un_groups[eu_i][eu_j] == un_groups[group_from][i]) {
                                    for (; eu_j < un_groups[eu_i][50] - 1; eu_j++) {
                                        un_groups[eu_i][eu_j] = un_groups[eu_i][eu_j + 1];
                                    }
                                    un_groups[eu_i][50]--;
                                    break;
                                }
                            }
                        }
                    }
                }
                un_groups[group_to][i] = un_groups[group_from][i];
                un[un_groups[group_to][i] + 2929] |= (1 << group_to);
            }
            un_groups[group_to][50] = un_groups[group_from][50];
            // Whichever of the two is numbered becomes current.
            group_curr = Math.max(group_from, group_to);
            if (group_to == 0) {
                context_menu_open = false;
                cursor_territory_as_aim = false;
                setContextType();
            }
        }
    }

    /**
     * Clears membership bits before the count, since the loop needs the old count. Also resets
     * group_curr and the context type even for a numbered group.
     */
    void clearCurrentGroup(int group_nmb) {
        for (int i = 0; i < un_groups[group_nmb][50]; i++) {
            un[un_groups[group_nmb][i] + 2929] &= ~(1 << group_nmb);
        }
        un_groups[group_nmb][50] = 0;
        group_curr = 0;
        setContextType();
        if (group_nmb == 0) {
            cursor_territory_as_aim = false;
        }
    }

    /**
     * context_type is the highest table-58 value over the selected unit types; an empty selection
     * leaves 0 and 1.
     */
    void setContextType() {
        context_type = 0;
        context_moves_to_siege = 1;
        for(int i=0; i<un_groups[0][50]; i++) {
            if(misc_data[misc_data_off[58] + un[un_groups[0][i] + 2323]] > context_type)
                context_type = misc_data[misc_data_off[58] + un[un_groups[0][i] + 2323]];
            // Any selected type whose non-negative table-52 entry exceeds the type itself turns
            // context_moves_to_siege off.
            if(misc_data[misc_data_off[52] + un[un_groups[0][i] + 2323]] >= 0
                    && misc_data[misc_data_off[52] + un[un_groups[0][i] + 2323]] > un[un_groups[0][i] + 2323])
                context_moves_to_siege = 0;
        }
    }

    void calcUnitsUnderFrame() {
        // Without a frame, group_count keeps its previous value.
        if (group_x >= 0) {
            group_count = 0;
            for (int x = Math.min(cur_x, group_x); x <= Math.max(cur_x, group_x); x++) {
                for (int y = Math.min(cur_y, group_y); y <= Math.max(cur_y, group_y); y++) {
                    if (map_dynamic[y][x] > canv.own_clan * 50 &&
                            map_dynamic[y][x] <= (canv.own_clan + 1) * 50 &&
                            un[map_dynamic[y][x] + 1616] > 0) {
                        group_count++;
                    }
                }
            }
        }
    }

    void centryScreenOnGroup() {
        if (un_groups[0][50] > 0) {
            int x = 0;
            int y = 0;
            int dist_min = 1000;
            int dist_cur;
            int un_id = 0;
            int i;
            for (i = 0; i < un_groups[0][50]; i++) {
                x += un[un_groups[0][i] + 0];
                y += un[un_groups[0][i] + 101];
            }
            // Integer mean, e.g. x 3 and 6 give 4. The nearest member is then picked, so the
            // cursor always lands on a real unit. Byte positions keep Manhattan distances at or
            // below 510, under the 1000 start.
            x /= un_groups[0][50];
            y /= un_groups[0][50];
            for (i = 0; i < un_groups[0][50]; i++) {
                dist_cur = Math.abs(x - un[un_groups[0][i] + 0]) + Math.abs (y - un[un_groups[0][i] + 101]);
                if (dist_cur < dist_min) {
                    dist_min = dist_cur;
                    un_id = un_groups[0][i];
                }
            }
            cur_x = un[un_id + 0];
            cur_y = un[un_id + 101];
            centryScreenByCursor();
        }
    }

    /**
     * Puts the cursor near column 8 of the 16-column view, clamped to the map, and forces a full
     * redraw.
     */
    void centryScreenByCursor() {
        int scr_x_old = ai.scr_x;
        int scr_y_old = ai.scr_y;
        ai.scr_x = (byte) ai.putInConstraints(cur_x - 8, 0, ai.map_w - 16);
        ai.scr_y = (byte)  ai.putInConstraints(cur_y - ai.scr_h_curr / 2, 0, ai.map_h - ai.scr_h_curr);
        // Passes the scroll delta, not the old position.
        moveBooms(ai.scr_x-scr_x_old, ai.scr_y-scr_y_old);
        draw_back = 4;
    }

    /**
     * Shifts the 19 x (scr_h + 2) explosion grid by the delta. Loop direction follows the sign so
     * each source cell is read before it is overwritten; cells coming in from outside become -1.
     */
    void moveBooms(int scr_x_old, int scr_y_old) {
        int i, j;
        for (i = (scr_x_old >= 0 ? 0 : 18); (scr_x_old >= 0 && i < 19) || (scr_x_old < 0 && i >= 0); i += (scr_x_old >= 0 ? 1 : -1)) {
            for (j = (scr_y_old >= 0 ? 0 : (GreatCanvas.scr_h + 2 - 1)); (scr_y_old >= 0 && j < (GreatCanvas.scr_h + 2)) || (scr_y_old < 0 && j >= 0); j += (scr_y_old >= 0 ? 1 : -1)) {
                if (i + scr_x_old >= 0 && j + scr_y_old >= 0 && i + scr_x_old < 19 && j + scr_y_old < (GreatCanvas.scr_h + 2))
                    map_boom[j][i] = map_boom[j + scr_y_old][i + scr_x_old];
                else
                    map_boom[j][i] = -1;
            }
        }
        // Active explosions move with the view. Ones leaving the grid are switched off by setting
        // booms[1] and booms[6] to -1.
        for (i=0; i < 50; i++)
            if (booms[1][i] != -1) {
                booms[2][i] -= scr_x_old;
                booms[3][i] -= scr_y_old;
                if (booms[2][i] < 0 || booms[3][i] < 0 || booms[2][i] >= 19 || booms[3][i] >= GreatCanvas.scr_h + 2) {
                    booms[6][i] = booms[1][i] = -1;
                }
            }
    }

    void setCursorAnimation(short type) {
        cur_anim = type;
        cur_anim_x = cur_dyn_x;
        cur_anim_y = cur_dyn_y;
        cur_anim_tick = 0;
    }

    // set device productivity level
    void setProductivity(int from, int to) {
        canv.PRODUCTIVITY = (byte) to;
        canv.PORT_DOUBLE_PAINT = (to >= 2);
        canv.PORT_DOUBLE_MENU = (to >= 2);
        canv.PORT_PANEL_ANIM = (to >= 1);
        canv.PORT_SHADOWS = (to >= 1);
        canv.PORT_TRANSPARENT_RADAR = (to >= 1);
        canv.PORT_TRANSPARENT_PANELS = (to >= 1);
        canv.PORT_UNIT_SELECTION = (to >= 1);
        canv.PORT_FOG = (byte)(to >= 1 ? 0 : 1);
        // When the level crosses 2, remaining fire steps are doubled or halved and velocities
        // scaled inversely, so the distance left stays the same. Example: length 10, step 4
        // becomes length 16; halving a remainder of 5 leaves 3.
        if(menu_prev_ == 1) {
            int i;
            // increase for +1
            if(from <= 1 && to >= 2) {
                for(i = 0; i < 400; i++) {
                    int j = ai.fire_length[i] - ai.fire_step[i];
                    if(j>0) {
                        ai.fire_length[i] += j;
                        ai.fire_vel_x[i] /= 2;
                        ai.fire_vel_y[i] /= 2;
                    }
                }
            }
            // decrease for -1
            if(from == 2 && to <= 1) {
                for(i = 0; i < 400; i++) {
                    int j = ai.fire_length[i] - ai.fire_step[i];
                    if(j>0) {
                        ai.fire_length[i] -= j/2;
                        ai.fire_vel_x[i] *= 2;
                        ai.fire_vel_y[i] *= 2;
                    }
                }
            }
        }
        if(to == 0)
            ai.scr_h_curr = (byte) (GreatCanvas.scr_h - Ai.scr_dh);
        else
            ai.scr_h_curr = GreatCanvas.scr_h;
        // keep the screen inside the map
        if(menu_prev_ == 1) {
            // Keeps the view inside the map after the height change.
            ai.scr_y = (byte) Math.min(ai.scr_y, ai.map_h - GreatCanvas.scr_h);
        }
        last_radar_tick = -100;
    }

    void renderDynamic(boolean as_usual) {
        // Opens the clip fully; the not-as-usual path narrows it again further down.
        buf_g[0].setClip(0, 0, 1000, 1000);
        buf_g[1].setClip(0, 0, 1000, 1000);
        move_element = true;
        if(draw_back != -1) {
            buf_cur = 0;
            renderBackground();
        }

        // map offset at the map edge
        dyn_dx = (ai.scr_x + 16 == ai.map_w ? -0 : 0);
        // At the bottom map edge the map shifts up by the leftover part of a row. Example: SSZ_H
        // 330 with transparent panels gives -(20 - 10) = -10; without them (330 - 15) % 20 = 15
        // gives -5 + 15 = 10.
        dyn_dy =
                -(ai.scr_y + ai.scr_h_curr == ai.map_h ?
                                (20 - (canv.PORT_TRANSPARENT_PANELS ? GreatCanvas.SSZ_H : GreatCanvas.SSZ_H - 15) % 20) % 20 :
                                0)
                        + (canv.PORT_TRANSPARENT_PANELS ? 0 : 15);

        // clamp horizontal offset
        if(dyn_dx<-15) dyn_dx=-15;

        buf_cur = 1;
        buf_g[buf_cur].drawImage(canv.buf_img[0], (dyn_dx)*1, (dyn_dy)*1, 0);
        if(!as_usual) {
            buf_cur = 0;
            buf_g[buf_cur].drawImage(canv.buf_img[1], 0,0, 0);
        }
        renderMain();

        renderCursor();

        // An edge is placed outside the 480-px screen when the view already touches that map edge.
        touch_rect_x1 = (ai.scr_x > 0 ? 30 : -1);
        touch_rect_y1 = (ai.scr_y > 0 ? 35 : -1);
        touch_rect_x2 = (ai.scr_x + 16 < ai.map_w ? 480 - 30 : 480 + 1);
        touch_rect_y2 = (ai.scr_y + ai.scr_h_curr < ai.map_h ? GreatCanvas.SSZ_H - 15 - 20 : GreatCanvas.SSZ_H + 1);

        move_element = false;
        // The map offset is zeroed here, after map and cursor; the panels below are drawn with it
        // at zero.
        dyn_dy = 0;
        dyn_dx = 0;
        renderObj(133, 0, 0, 1, 0);
        renderObj(134, 0, 0, 1, 0);
        if(!as_usual) {
            renderSprite(2183, 0, 0);
            // Screens taller than 330 need a second copy at y 320.
            if(GreatCanvas.SSZ_H>330) {
                renderSprite(2183, 0, 320);
            }
            buf_g[buf_cur].setClip(0, 0, 510, GreatCanvas.SSZ_H_BUF);
        }

        if(canv.game_state == 1 && panel_curr == -1) {
            renderObj(145, 0, GreatCanvas.SSZ_H, 1, 0);
        }
        renderObj(144, 0, GreatCanvas.SSZ_H, 1, 0);
        // The panel animation takes precedence over the current panel. Panel 145 sits at the
        // context menu position; others are centred.
        if(panel_anim >= 0 && as_usual) {
            renderAnimation(panel_anim, 240, GreatCanvas.SSZ_H / 2, panel_anim_tick, -1);
        } else if(panel_curr >= 0 && as_usual) {
            renderObj(panel_curr,
                    panel_curr != 145 ? 240 : context_x,
                    panel_curr != 145 ? GreatCanvas.SSZ_H / 2 : context_y, 1, 0);
        }
    }

    ////////////////////////////
    // map rendering
    ////////////////////////////

    void renderBackground() {
        if (draw_back != 4) {
            // Partial redraws reuse the last frame, shifted by whole 30x20 cells for this
            // direction. Only the exposed strip is then drawn again.
            buf_g[1].drawImage(canv.buf_img[0], misc_data[misc_data_off[12] + draw_back * 2] * 30 * 1,
                    misc_data[misc_data_off[12] + draw_back * 2 + 1] * 20 * 1,
                    0
            );
            buf_g[0].drawImage(canv.buf_img[1], 0, 0,
                    0
            );
        }
        // A screen height that isn't a multiple of 20 leaves a partial row, so bottom and right
        // strips are two cells deep, e.g. SSZ_H 330.
        f_k = (GreatCanvas.SSZ_H % 20 != 0 ? 2 : 1);

        // The whole view plus one cell around it; left and top strips are two cells wide.
        x_from = (draw_back == 1 ? ai.scr_x + 16 - f_k : ai.scr_x - 1);
        x_to = (draw_back == 0 ? ai.scr_x + 1 : ai.scr_x + 16 + 1);
        y_from = (draw_back == 3 ? ai.scr_y + ai.scr_h_curr - f_k : ai.scr_y - 1);
        y_to = (draw_back == 2 ? ai.scr_y + 1 : ai.scr_y + ai.scr_h_curr + 1);

        // ground cells
        int y;
        for (y = y_from; y < y_to; y++)
            if (y >= 0 && y < ai.map_h)
                for (int x = x_from; x < x_to; x++)
                    if (x >= 0 && x < ai.map_w)
                        renderSprite(
                                location[map_back[y][x]&255],
                                (x - ai.scr_x) * 30, (y - ai.scr_y) * 20);
        //draw funnel
        byte funnel_id;
        // Funnel sprites are offset by -90, -60 px (three cells), so one extra cell of margin is
        // scanned. Each cell's chain ends at a negative id.
        for (y = y_from - 1; y < y_to + 1; y++) {
            if (y >= 0 && y < ai.map_h) {
                for (int x = x_from - 1; x < x_to + 1; x++) {
                    if (x >= 0 && x < ai.map_w)
                        for (funnel_id = map_funnel[y][x]; funnel_id >= 0; funnel_id = funnel_next[funnel_id]) {
                            renderSprite(ai.getFunnel(funnel[5][funnel_id]) + funnel[6][funnel_id],
                                    (x - ai.scr_x) * 30 + funnel[2][funnel_id] - 90,
                                    (y - ai.scr_y) * 20 + funnel[3][funnel_id] - 60);
                        }
                }
            }
        }
        // render cells
        for (y = ai.scr_y - 4; y < ai.scr_y + ai.scr_h_curr + 2; y++)
            if (y >= 0 && y < ai.map_h)
                for (int x = ai.scr_x - 4; x < ai.scr_x + 16 + 1; x++)
                    if (x >= 0 && x < ai.map_w)
                        renderCell(x,y,0);
        // Marks the background as current until the next scroll.
        draw_back = -1;
    }

    void renderMain() {

        // Rows and columns start four cells before the screen so objects anchored off-screen whose
        // footprint reaches the screen still reach renderCell.
        for (int y = ai.scr_y - 4; y < ai.scr_y + ai.scr_h_curr + 2; y++) {
            if (y >= 0 && y < ai.map_h) {
                for (int x = ai.scr_x - 4; x < ai.scr_x + 16 + 1; x++) {
                    if (x >= 0 && x < ai.map_w) {

                        int fog_curr = 0;

                        // проверка соседних (только отрисовываемых) клеток
                        if (x < ai.scr_x - 1 || y < ai.scr_y - 1 || x >= ai.scr_x + 16 + 1 || y >= ai.scr_y + ai.scr_h_curr + 1) {

                        } else {
                            // Fog bits are packed 32 cells per int: x >> 5 picks the word and x &
                            // 0x1f the bit, so x = 37 reads bit 5 of word 1. A clear bit means the
                            // cell is unseen. PORT_FOG below 2 reads dark_fog, 2 reads
                            // dark_fog_cast, and 3 or more has no fog.
                            if ((canv.PORT_FOG< 2 && (canv.dark_fog[0][x >> 5][y] >> (x & 0x1f) & 1) == 0) || (canv.PORT_FOG == 2 && (canv.dark_fog_cast[x >> 5][y] >> (x & 0x1f) & 1) == 0)) {
                                fog_curr = 2;
                            } else if (canv.PORT_FOG< 2 && (canv.dark_fog[1][x >> 5][y] >> (x & 0x1f) & 1) == 0) {
                                fog_curr = 1;
                            }

                            if (canv.PORT_FOG< 3) {
                                if (fog_curr != 0) {
                                } else {
                                }
                            }
                        }

                        // Values 1..100 go to renderUnit. Everything else, including negative unit
                        // ids, walls and objects, goes to renderCell.
                        if (map_dynamic[y][x] < 1 || map_dynamic[y][x] > 100) {
                            renderCell(x, y, 1);
                        } else {

                            // отрисовка соседних юнитов (только отрисовываемых)
                            if (x < ai.scr_x - 1 || y < ai.scr_y - 1 || x >= ai.scr_x + 16 + 1 || y >= ai.scr_y + ai.scr_h_curr + 1) {

                            } else if (canv.PORT_FOG >= 3 || fog_curr == 0) {
                                renderUnit((int) map_dynamic[y][x], (x - ai.scr_x) * 30, (y - ai.scr_y) * 20);
                            }
                        }

                        // рисование взрывов
                        if ((canv.PORT_FOG< 3 && fog_curr >= 2) || x < ai.scr_x - 3 || y < ai.scr_y - 2 || x >= ai.scr_x + 16 || y >= ai.scr_y + ai.scr_h_curr) {

                        } else {
                            int boom;
                            // Booms on a cell form a linked list: map_boom holds the head index
                            // and booms[6] the next one, and a negative index ends it. The +2 and
                            // +3 match the bounds check above, so a cell at scr_x - 3, scr_y - 2
                            // maps to map_boom[0][0].
                            for (boom = map_boom[y - ai.scr_y + 2][x - ai.scr_x + 3]; boom >= 0; boom = (int) booms[6][boom]) {
                                renderAnimation(booms[0][boom], (x - ai.scr_x) * 30 + (int) booms[4][boom], (y - ai.scr_y) * 20 + (int) booms[5][boom], (int) booms[1][boom], -1);
                            }
                        }

                        // проверка соседних клеток для отрисовки
                        if (x < ai.scr_x - 1 || y < ai.scr_y - 1 || x >= ai.scr_x + 16 + 1 || y >= ai.scr_y + ai.scr_h_curr + 1) {

                        } else {

                            // Рисование пожара
                            if (canv.PORT_FOG< 3 && fog_curr != 0) {

                            } else {
                                if (x < ai.scr_x - 1 || y < ai.scr_y - 1 || x > ai.scr_x + 16 || y > ai.scr_y + ai.scr_h_curr) {

                                } else {
                                    renderFire(x - ai.scr_x, y - ai.scr_y);
                                }
                            }

                            if (panel_curr != 135 || un[-cur_dyn + 6161] != x || un[-cur_dyn + 6262] != y) {

                            } else {
                                renderSprite(1830, (x - ai.scr_x) * 30 - 90, (y - ai.scr_y) * 20 - 60);
                            }

                            // Рисование дальнего обзора
                            if (canv.PORT_FOG< 2 && fog_curr == 1) {
                                renderSprite(1852 + canv.PORT_FOG, (x - ai.scr_x) * 30 - 90, (y - ai.scr_y) * 20 - 60);
                            }
                        }
                    }
                }

            }
        }

        //Рисование радиуса для зданий
        if (cur_bu >= 0) {
            buf_g[buf_cur].setColor(0xff00);
            // Own clan entries are ids own_clan*50+1 to (own_clan+1)*50, so clan 1 covers 51..100.
            // This matches (id - 1) / 50 in renderCell1.
            for (int bu = canv.own_clan * 50 + 1; bu <= (canv.own_clan + 1) * 50; bu++) {
                // Adding 1 and masking with 0xff turns both 0 and -1 (0xff) into values of at most
                // 1, so both are skipped.
                if ((0xff & (1 + un[bu + 5454])) <= 1 || (un[bu + 6060] & 1) != 0 || misc_data[misc_data_off[94] + un[bu + 5656]] % 3 != 0) {
                    continue;
                }
                // Each of the 20 segments joins point seg to point seg+1. That takes 21 x,y pairs
                // from mish_data_off[8], scaled by building_radius/20 around the cell centre (+15,
                // +10).
                for (int seg = 0; seg < 20; seg++) {
                    drawLine(buf_g[buf_cur],
                            dyn_dx + 15 + (un[bu + 5252] - ai.scr_x) * 30 + (int) (mish_data[mish_data_off[8] + seg * 2] * building_radius[canv.own_clan]) / 20,
                            dyn_dy + 10 + (un[bu + 5353] - ai.scr_y) * 20 + (int) (mish_data[mish_data_off[8] + seg * 2 + 1] * building_radius[canv.own_clan]) / 20,
                            dyn_dx + 15 + (un[bu + 5252] - ai.scr_x) * 30 + (int) (mish_data[mish_data_off[8] + seg * 2 + 2] * building_radius[canv.own_clan]) / 20,
                            dyn_dy + 10 + (un[bu + 5353] - ai.scr_y) * 20 + (int) (mish_data[mish_data_off[8] + seg * 2 + 3] * building_radius[canv.own_clan]) / 20);

                }

            }

        }
        // Fog is drawn last so it covers the units, booms and fire drawn above.
        if (canv.PORT_FOG< 3) {
            renderFog();
        }
    }

    /**
     * Fully dark cells are merged into one black rectangle per horizontal run instead of one fill
     * per cell.
     */
    void renderFog() {
        boolean fog_to_draw = false;
        int fog_x = 0;

        for (int y = ai.scr_y - 1; y < ai.scr_y + ai.scr_h_curr + 1; y++) {
            if (y >= 0 && y < ai.map_h) {
                for (int x = ai.scr_x - 1; x < ai.scr_x + 16 + 1; x++) {
                    if (x >= 0) {

                        // Reaching the map's right edge closes an open run through column x, one
                        // column past the last map cell.
                        if (x >= ai.map_w) {
                            if (fog_to_draw) {
                                int cells_count = x - fog_x + 1;
                                buf_g[buf_cur].setColor(0);
                                fillRect(buf_g[buf_cur], dyn_dx + 15 + (fog_x - ai.scr_x) * 30, dyn_dy + 10 + (y - ai.scr_y) * 20, cells_count * 30, 20);
                                fog_to_draw = false;
                            }
                        } else {

                            int fog_state = 0;
                            int fog_curr = 0;

                            if ((canv.PORT_FOG< 2 && (canv.dark_fog[0][x >> 5][y] >> (x & 0x1f) & 1) == 0) || (canv.PORT_FOG == 2 && (canv.dark_fog_cast[x >> 5][y] >> (x & 0x1f) & 1) == 0)) {
                                fog_state = 2;
                            } else if (canv.PORT_FOG< 2 && (canv.dark_fog[1][x >> 5][y] >> (x & 0x1f) & 1) == 0) {
                                fog_state = 1;
                            }
                            fog_curr = fog_state;
                            if (fog_curr == 2 && !fog_to_draw) {
                                fog_to_draw = true;
                                fog_x = x;
                            }
                            // A run ends at the first non-dark cell, which is excluded, or at the
                            // last drawn column, which is included. fog_x = 3 with column 6 lit
                            // fills 3 cells.
                            if (fog_curr < 2 || x + 1 >= ai.scr_x + 16 + 1) {
                                if (fog_to_draw) {
                                    int cells_count = (x - fog_x) + ((fog_curr != 2) ? 0 : 1);
                                    buf_g[buf_cur].setColor(0);
                                    fillRect(buf_g[buf_cur], dyn_dx + 15 + (fog_x - ai.scr_x) * 30, dyn_dy + 10 + (y - ai.scr_y) * 20, cells_count * 30, 20);
                                    fog_to_draw = false;
                                }
                            }
                        }
                    }
                }

            }
        }

        // Only in PORT_FOG 0 does a dark cell with a non-dark 4-neighbour get an edge sprite. The
        // neighbour checks stay inside the map.
        if (canv.PORT_FOG== 0) {
            for (int y = ai.scr_y - 1; y < ai.scr_y + ai.scr_h_curr + 1; y++) {
                if (y >= 0 && y < ai.map_h) {
                    for (int x = ai.scr_x - 1; x < ai.scr_x + 16 + 1; x++) {
                        if (x >= 0 && x < ai.map_w) {
                            if ((canv.dark_fog[0][x >> 5][y] >> (x & 0x1f) & 1) == 0) {
                                if (x > 0 && (canv.dark_fog[0][(x - 1) >> 5][y] >> ((x - 1) & 0x1f) & 1) != 0 || x < ai.map_w - 1 && (canv.dark_fog[0][(x + 1) >> 5][y] >> ((x + 1) & 0x1f) & 1) != 0 || y > 0 && (canv.dark_fog[0][x >> 5][y - 1] >> (x & 0x1f) & 1) != 0 || y < ai.map_h - 1 && (canv.dark_fog[0][x >> 5][y + 1] >> (x & 0x1f) & 1) != 0) {
                                    renderSprite(1851, (x - ai.scr_x) * 30 - 90, (y - ai.scr_y) * 20 - 60);
                                }
                            }
                        }
                    }

                }
            }

        }
    }

    void renderCell(int x, int y, int layer) {
        boolean is_unit = false;
        // A negative map value is a unit, and its negation indexes un.
        if (-map_dynamic[y][x] >= 1 && -map_dynamic[y][x] <= 100) {
            is_unit = true;
        }
        boolean is_wall = false;
        if (map_dynamic[y][x] >= 1001 && map_dynamic[y][x] <= 1200) {
            is_wall = true;
        }
        boolean is_obj = false;
        if (map_dynamic[y][x] >= 128) {
            is_obj = true;
        }

        int current = -1;
        if (is_unit) {
            current = un[-map_dynamic[y][x] + 5656];
        } else if (is_wall) {
            // This gives 15 for wall values 1001..1050 and 16 for 1051..1100. For example, 1060
            // gives 59 / 50 = 1, so 16.
            current = 15 + (map_dynamic[y][x] - 1001) % 100 / 50;
        } else if (is_obj && map_dynamic[y][x] - 128 >= location_off[14]) {
            current = location[map_dynamic[y][x] - 128];
        }

        boolean no_vision = false;
        if ((layer == 1) && ((canv.PORT_FOG< 2 && (canv.dark_fog[0][x >> 5][y] >> (x & 0x1f) & 1) == 0) || ((canv.PORT_FOG == 2) && (canv.dark_fog_cast[x >> 5][y] >> (x & 0x1f) & 1) == 0))) {
            no_vision = true;
        }

        // Off-screen cells are skipped unless the type's width (arr_i_byte[18]) or height
        // (arr_i_byte[19]) reaches back onto the screen.
        if ((x < ai.scr_x - 1 || y < ai.scr_y - 1 || y >= ai.scr_y + ai.scr_h_curr + 1) && (current < 0 || x < ai.scr_x - canv.arr_i_byte[18][current] || y <= ai.scr_y - canv.arr_i_byte[19][current])) {
            return;
        }
        if (no_vision) {
            if (current < 0 || is_wall) {
                return;
            }

            // A multi-cell object stays hidden only if every cell of its footprint is dark. On
            // layer 1 the scan also starts one row above, except on row 0.
            for (int ix = 0; ix < canv.arr_i_byte[18][current] && no_vision; ix++) {
                for (int iy = y <= 0 ? 0 : -layer; iy < canv.arr_i_byte[19][current] && no_vision; iy++) {
                    no_vision = (canv.PORT_FOG< 2 && (canv.dark_fog[0][x + ix >> 5][y + iy] >> (x + ix & 0x1f) & 1) == 0) || ((canv.PORT_FOG == 2) && (canv.dark_fog_cast[x + ix >> 5][y + iy] >> (x + ix & 0x1f) & 1) == 0);
                }

            }

            if (no_vision) {
                return;
            }
        }

        if (is_unit) {
            if ((canv.PORT_FOG< 2 && (canv.dark_fog[1][x >> 5][y] >> (x & 0x1f) & 1) != 0) || ((canv.PORT_FOG == 2) && (canv.dark_fog_cast[x >> 5][y] >> (x & 0x1f) & 1) != 0) || (canv.PORT_FOG> 2)) {
                // Bit 2 of the unit flags marks it as handled, so the whole unit is drawn once
                // from its anchor cell into buffer 0. buf_cur is then left equal to layer.
                if ((un[-map_dynamic[y][x] + 6060] & 2) == 0 && (un[-map_dynamic[y][x] + 6363] != x || un[-map_dynamic[y][x] + 6464] != y || layer != 0)) {
                    buf_cur = 0;
                    renderObj(current, (un[-map_dynamic[y][x] + 6363] - ai.scr_x) * 30 - dyn_dx, (un[-map_dynamic[y][x] + 6464] - ai.scr_y) * 20 - dyn_dy, 0, -map_dynamic[y][x]);
                    buf_cur = (byte) layer;
                }
                un[-map_dynamic[y][x] + 6060] |= 2;
            }
            // The anchor cell of a marked unit draws the layer pass and overlays.
            if (un[-map_dynamic[y][x] + 6363] != x || un[-map_dynamic[y][x] + 6464] != y || (un[-map_dynamic[y][x] + 6060] & 2) == 0) {
            } else {
                renderCell1(x, y, layer, current);
            }
        } else if (is_wall) {
            renderObj(wall_obj[map_dynamic[y][x] / 1101] + (map_dynamic[y][x] - 1001) % 100 / 20, (x - ai.scr_x) * 30, (y - ai.scr_y) * 20, layer, 0);
        } else if (is_obj) {
            if (map_dynamic[y][x] - 128 < location_off[14]) {
                if (layer == 1) {
                    renderSprite(location[map_dynamic[y][x] - 128], (x - ai.scr_x) * 30, (y - ai.scr_y) * 20);
                }
            } else {
                renderObj(location[map_dynamic[y][x] - 128], (x - ai.scr_x) * 30, (y - ai.scr_y) * 20, layer, 0);
            }
        }
    }

    void renderCell1(int x, int y, int layer, int current) {
        renderObj(current, (x - ai.scr_x) * 30, (y - ai.scr_y) * 20, layer, -map_dynamic[y][x]);
        if (layer == 1 && (0xff & un[-map_dynamic[y][x] + 5454] + 1) > 1) {
            int i = 0;
            // This is the bar length in pixels. A capacity of 100 gives 30 and 170 gives (70 / 35)
            // * 10 + 30 = 50.
            int bu_c_limit = ((misc_data[misc_data_off[59] + current] & 0xff) - 100) / 35 * 10 + 30;
            int el_w = canv.arr_i_byte[3][1399] & 0xff;
            // A unit's clan is (id - 1) / 50.
            if (cur_dyn == map_dynamic[y][x] && (-map_dynamic[y][x] - 1) / 50 == canv.own_clan || (un[-map_dynamic[y][x] + 6060] & 1) != 0) {
                renderSprite(1863 + ((misc_data[misc_data_off[59] + current] & 0xff) - 100) / 35, (x - ai.scr_x) * 30 + (canv.arr_i_byte[18][current] * 15) - 90, (y - ai.scr_y) * 20 - 60);
                // Flag bit 1 selects element 1401. Otherwise the element moves from 1399 toward
                // 1397 as the value rises: 100 of 100 gives 1399 - 297 / 100 = 1397.
                life_type = ((un[-map_dynamic[y][x] + 6060] & 1) != 0) ? 1401 : 1399 - (((un[-map_dynamic[y][x] + 5454] & 0xff) - 1) * 3) / (misc_data[misc_data_off[59] + current] & 0xff);
                // For example, 50 of 100 with a limit of 50 gives 25 pixels.
                int bar_len = ((un[-map_dynamic[y][x] + 5454] & 0xff) * bu_c_limit) / (misc_data[misc_data_off[59] + current] & 0xff);
                life_w = el_w;
                // The bar is drawn as whole el_w pieces and then one piece with life_w set to the
                // remainder. For example, 25 with el_w 8 gives three pieces plus a 1-pixel piece
                // at offset 24.
                for (; i < bar_len / life_w; i++) {
                    renderElement(life_type, life_x + life_w * i, life_y);
                }

                // The final piece is placed at el_w * i because life_w has just been changed.
                life_w = bar_len % life_w;
                renderElement(life_type, life_x + el_w * i, life_y);
            }
            if (un[-map_dynamic[y][x] + 6868] >= 0 && (-map_dynamic[y][x] - 1) / 50 == canv.own_clan && (misc_data[misc_data_off[94] + current] > 0 || current == 4 || current == 12)) {
                byte unit_curr = 0;
                if (current != 4 && current != 12) {
                    unit_curr = ai.un_types_curr[misc_data[misc_data_off[misc_data[misc_data_off[94] + current] * 2 + 95] + misc_data[misc_data_off[misc_data[misc_data_off[94] + current] * 2 + 96] + create_curr[misc_data[misc_data_off[94] + current]]] + un[-map_dynamic[y][x] + 6868]]];
                }
                renderSprite(1863 + ((misc_data[misc_data_off[59] + current] & 0xff) - 100) / 35, (x - ai.scr_x) * 30 + (canv.arr_i_byte[18][current] * 15) - 90, ((y - ai.scr_y) * 20 - 60) + 5);
                // Types 4 and 12 take the divisor from the unit's own byte. The others use the
                // table value times bu_counter_limit / 10.
                int bar_len = (bu_c_limit * un[-map_dynamic[y][x] + 6565]) / ((current != 4 && current != 12) ? (misc_data[misc_data_off[42] + unit_curr] * ai.bu_counter_limit[misc_data[misc_data_off[94] + current]]) / 10 : (int) un[-map_dynamic[y][x] + 6767]);
                life_w = el_w;
                for (i = 0; i < bar_len / life_w; i++) {
                    renderElement(1400, life_x + life_w * i, life_y);
                }

                life_w = bar_len % life_w;
                renderElement(1400, life_x + el_w * i, life_y);
            }
            if (un[-map_dynamic[y][x] + 7171] == 0) {
                // Adding the id to global_tick keeps units' animations out of step.
                renderAnimation(269, (un[-map_dynamic[y][x] + 6363] - ai.scr_x) * 30 + (canv.arr_i_byte[18][current] - 1) * 15, (un[-map_dynamic[y][x] + 6464] - ai.scr_y) * 20 + (canv.arr_i_byte[19][current] - 1) * 10, -map_dynamic[y][x] + canv.global_tick, -1);
            }
            // These are four corner pieces on the footprint's corners: top-left, top-right,
            // bottom-left and bottom-right. A negative cur_dyn_tick draws them as static sprites.
            if (cur_dyn == map_dynamic[y][x] && cur_dyn_sel_anim >= 0) {
                if (cur_dyn_tick >= 0) {

                    renderAnimation(cur_dyn_sel_anim, (un[-map_dynamic[y][x] + 6363] - ai.scr_x) * 30, (un[-map_dynamic[y][x] + 6464] - ai.scr_y) * 20, cur_dyn_tick, -1);
                    renderAnimation(cur_dyn_sel_anim + 1, (un[-map_dynamic[y][x] + 6363] + canv.arr_i_byte[18][current] - 1 - ai.scr_x) * 30, (un[-map_dynamic[y][x] + 6464] - ai.scr_y) * 20, cur_dyn_tick, -1);
                    renderAnimation(cur_dyn_sel_anim + 2, (un[-map_dynamic[y][x] + 6363] - ai.scr_x) * 30, (un[-map_dynamic[y][x] + 6464] + canv.arr_i_byte[19][current] - 1 - ai.scr_y) * 20, cur_dyn_tick, -1);
                    renderAnimation(cur_dyn_sel_anim + 3, (un[-map_dynamic[y][x] + 6363] + canv.arr_i_byte[18][current] - 1 - ai.scr_x) * 30, (un[-map_dynamic[y][x] + 6464] + canv.arr_i_byte[19][current] - 1 - ai.scr_y) * 20, cur_dyn_tick, -1);
                } else {
                    renderSprite(cur_dyn_sel_anim, (un[-map_dynamic[y][x] + 6363] - ai.scr_x) * 30, (un[-map_dynamic[y][x] + 6464] - ai.scr_y) * 20);
                    renderSprite(cur_dyn_sel_anim + 1, (un[-map_dynamic[y][x] + 6363] + canv.arr_i_byte[18][current] - 1 - ai.scr_x) * 30, (un[-map_dynamic[y][x] + 6464] - ai.scr_y) * 20);
                    renderSprite(cur_dyn_sel_anim + 2, (un[-map_dynamic[y][x] + 6363] - ai.scr_x) * 30, (un[-map_dynamic[y][x] + 6464] + canv.arr_i_byte[19][current] - 1 - ai.scr_y) * 20);
                    renderSprite(cur_dyn_sel_anim + 3, (un[-map_dynamic[y][x] + 6363] + canv.arr_i_byte[18][current] - 1 - ai.scr_x) * 30, (un[-map_dynamic[y][x] + 6464] + canv.arr_i_byte[19][current] - 1 - ai.scr_y) * 20);
                }
            }
        }
    }

    void renderCursor() {

        if (cur_anim >= 0)
            renderAnimation(cur_anim, (cur_anim_x - ai.scr_x) * 30, (cur_anim_y - ai.scr_y) * 20, cur_anim_tick, -1);	// render cursor animation
		if(canv.PORT_DOUBLE_PAINT)
		{
	        if (cur_bu >= 0) {

	            // отрисовка тайлов под строящийся объект
	            for (int y = cur_y; y < cur_y + canv.arr_i_byte[19][cur_bu]; y++)
	                for (int x = cur_x; x < cur_x + canv.arr_i_byte[18][cur_bu]; x++)
	                    renderSprite(map_dynamic[y][x] == 0 && is_cur_bu_set && (canv.PORT_FOG >= 2 || ((canv.dark_fog[0][x >> 5][y] >> (x & 31)) & 1) != 0 && ((canv.dark_fog[1][x >> 5][y] >> (x & 31)) & 1) != 0) && (canv.PORT_FOG != 2 || ((canv.dark_fog_cast[x >> 5][y] >> (x & 31)) & 1) != 0) ? 2091 : 2092, (x - ai.scr_x) * 30 - draw_cur_dx, (y - ai.scr_y) * 20 - draw_cur_dy);

	            // отрисовка рамочки вокруг строящегося объекта
	            renderSprite(2066, (cur_x - ai.scr_x) * 30 - draw_cur_dx, (cur_y - ai.scr_y) * 20 - draw_cur_dy);
	            // The corners sit at the last cell of the footprint, hence the - 1 on width and
	            // height.
	            renderSprite(2067, (cur_x + canv.arr_i_byte[18][cur_bu] - 1 - ai.scr_x) * 30 - draw_cur_dx, (cur_y - ai.scr_y) * 20 - draw_cur_dy);
	            renderSprite(2068, (cur_x - ai.scr_x) * 30 - draw_cur_dx, (cur_y + canv.arr_i_byte[19][cur_bu] - 1 - ai.scr_y) * 20 - draw_cur_dy);
	            renderSprite(2069, (cur_x + canv.arr_i_byte[18][cur_bu] - 1 - ai.scr_x) * 30 - draw_cur_dx, (cur_y + canv.arr_i_byte[19][cur_bu] - 1 - ai.scr_y) * 20 - draw_cur_dy);

	            // отрисовка цены
	            text_new_.setString((cur_x - ai.scr_x) * 30 - draw_cur_dx + 2, (cur_y - 1 - ai.scr_y) * 20 - draw_cur_dy + 9, 0, mish_data[mish_data_off[6] + cur_bu] + "$", 0);
	            text_new_.renderString(buf_g[buf_cur]);
	            
	        } else {

	            // отрисовка анимации в позиции курсора
	            renderAnimation(cur_dyn_anim, (cur_x - ai.scr_x) * 30 - draw_cur_dx, (cur_y - ai.scr_y) * 20 - draw_cur_dy, canv.global_tick, -1);

	            // отрисовка числа юнитов в группе
	            if (un_groups[0][50] > 0) {
	                text_new_.setString((cur_x + 1 - ai.scr_x) * 30 - draw_cur_dx - 7, (cur_y + 1 - ai.scr_y) * 20 - draw_cur_dy + 4, 0, un_groups[0][50] + "", 0);
	                text_new_.renderString(buf_g[buf_cur]);
	            }

	        }

	        // The offsets apply to one paint only and must be cleared after use.
	        draw_cur_dx = draw_cur_dy = 0;
    		
		}
		else
{
        if (cur_bu >= 0) {

            // отрисовка тайлов под строящийся объект
            for (int y = cur_y; y < cur_y + canv.arr_i_byte[19][cur_bu]; y++)
                for (int x = cur_x; x < cur_x + canv.arr_i_byte[18][cur_bu]; x++)
                    renderSprite(map_dynamic[y][x] == 0 && is_cur_bu_set && (canv.PORT_FOG >= 2 || ((canv.dark_fog[0][x >> 5][y] >> (x & 31)) & 1) != 0 && ((canv.dark_fog[1][x >> 5][y] >> (x & 31)) & 1) != 0) && (canv.PORT_FOG != 2 || ((canv.dark_fog_cast[x >> 5][y] >> (x & 31)) & 1) != 0) ? 2091 : 2092, (x - ai.scr_x) * 30, (y - ai.scr_y) * 20);

            // отрисовка рамочки вокруг строящегося объекта
            renderSprite(2066, (cur_x - ai.scr_x) * 30, (cur_y - ai.scr_y) * 20);
            renderSprite(2067, (cur_x + canv.arr_i_byte[18][cur_bu] - 1 - ai.scr_x) * 30, (cur_y - ai.scr_y) * 20);
            renderSprite(2068, (cur_x - ai.scr_x) * 30, (cur_y + canv.arr_i_byte[19][cur_bu] - 1 - ai.scr_y) * 20);
            renderSprite(2069, (cur_x + canv.arr_i_byte[18][cur_bu] - 1 - ai.scr_x) * 30, (cur_y + canv.arr_i_byte[19][cur_bu] - 1 - ai.scr_y) * 20);

            // отрисовка цены
            text_new_.setString((cur_x - ai.scr_x) * 30 + 2, (cur_y - 1 - ai.scr_y) * 20 + 9, 0, mish_data[mish_data_off[6] + cur_bu] + "$", 0);
            text_new_.renderString(buf_g[buf_cur]);
            
        } else {

            // отрисовка анимации в позиции курсора
            renderAnimation(cur_dyn_anim, (cur_x - ai.scr_x) * 30, (cur_y - ai.scr_y) * 20, canv.global_tick, -1);

            // отрисовка числа юнитов в группе
            if (un_groups[0][50] > 0) {
                text_new_.setString((cur_x + 1 - ai.scr_x) * 30 - 7, (cur_y + 1 - ai.scr_y) * 20 + 4, 0, un_groups[0][50] + "", 0);
                text_new_.renderString(buf_g[buf_cur]);
            }

        }
}
        // отрисовка выделения нескольких ячеек
        if (group_x >= 0) {
            // The selection is clamped to one cell beyond the visible area, so long drags do not
            // loop over the whole map.
            int x_from = Math.max(ai.scr_x - 1, Math.min(cur_x, group_x));
            int x_to = Math.min(ai.scr_x + 16, Math.max(cur_x, group_x));
            int y_from = Math.max(ai.scr_y - 1, Math.min(cur_y, group_y));
            int y_to = Math.min(ai.scr_y + ai.scr_h_curr, Math.max(cur_y, group_y));

			if(canv.PORT_UNIT_SELECTION)
			{
				for (int x = x_from; x <= x_to; x++)
					for (int y = y_from; y <= y_to; y++)
						renderSprite(2090, (x - ai.scr_x) * 30, (y - ai.scr_y) * 20);
			}

            for (int x = x_from; x <= x_to; x++) {
                // Edges use the unclamped bounds, so an edge outside the view is still placed at
                // its true position.
                renderSprite(2086, (x - ai.scr_x) * 30, (Math.min(cur_y, group_y) - ai.scr_y) * 20);
                renderSprite(2087, (x - ai.scr_x) * 30, (Math.max(cur_y, group_y) - ai.scr_y) * 20);
            }

            for (int y = y_from; y <= y_to; y++) {
                renderSprite(2088, (Math.min(cur_x, group_x) - ai.scr_x) * 30, (y - ai.scr_y) * 20);
                renderSprite(2089, (Math.max(cur_x, group_x) - ai.scr_x) * 30, (y - ai.scr_y) * 20);
            }

            renderSprite(2062, (Math.min(cur_x, group_x) - ai.scr_x) * 30, (Math.min(cur_y, group_y) - ai.scr_y) * 20);
            renderSprite(2063, (Math.max(cur_x, group_x) - ai.scr_x) * 30, (Math.min(cur_y, group_y) - ai.scr_y) * 20);
            renderSprite(2064, (Math.min(cur_x, group_x) - ai.scr_x) * 30, (Math.max(cur_y, group_y) - ai.scr_y) * 20);
            renderSprite(2065, (Math.max(cur_x, group_x) - ai.scr_x) * 30, (Math.max(cur_y, group_y) - ai.scr_y) * 20);
	        text_new_.setString((cur_x + 1 - ai.scr_x) * 30 - 7, (cur_y + 1 - ai.scr_y) * 20 + 4, 0, "" + group_count, -1);
	        text_new_.renderString(buf_g[buf_cur]);

        }

    }

    void renderFire(int x, int y) {
        // map_fire is indexed one cell larger on each axis; the list of fires in a cell runs
        // through fire_next until a negative index.
        for (int i = ai.map_fire[y + 1][x + 1]; i >= 0; i = ai.fire_next[i]) {
            int dx = x * 30 + ai.fire_dx[i] + 15 - 90;
            // Height term shrinks as the step grows: height 30, length 5, step 2 gives 30 * 4 / 6
            // = 20 pixels of lift, reaching 0 at step length + 1.
            int dy = y * 20 + ai.fire_dy[i] - ai.fire_height[i] * (ai.fire_length[i] + 1 - ai.fire_step[i]) / (ai.fire_length[i] + 1) + 10 - 60 - 10;
            switch (misc_data[misc_data_off[48] + ai.fire_type[i]]) {
                case 0:
                    renderSprite(misc_data[misc_data_off[49] + ai.fire_type[i]] * 32 + 1277 + ai.fire_orient[i], dx, dy);
                    break;
                case 1:
                    renderSprite(misc_data[misc_data_off[49] + ai.fire_type[i]] * 32 + 1341 + ai.fire_orient[i], dx, dy);
                    break;
                case 2: {
                    byte fire = ai.fire_type[i];

                    if (ai.fire_trace[1][0][i] >= 0)
                        renderSprite(misc_data[misc_data_off[49] + ai.fire_type[i]] * 16 + 1405 + ai.fire_orient[i], dx, dy); // отрисовка головы

                    int sx = dx;
                    int sy = dy;

                    if (misc_data[misc_data_off[49] + ai.fire_type[i]] == 0) {
                    }

                    // The smoke step is in sevenths of a trace segment: 4 with double paint,
                    // otherwise 2, giving denser rings.
                    int sv = 4 / (canv.PORT_DOUBLE_PAINT? 1: 2); // шаг дыма
                    int ss = sv;
                    int coords_count = 0;
                    int j;
                    // расчёт координат дымных колечек
                    for (j = 0; j < 4 && (ai.fire_trace[0][j][i] != 0 || ai.fire_trace[1][j][i] != 0); j++) {
                        // ss carries the leftover across segments, so spacing stays even. With sv
                        // 2, positions 2, 4, 6 are taken, ss becomes 8 - 7 = 1, and the next
                        // segment uses 1, 3, 5. At most 7 rings fit fire_smoke_coords.
                        for (; ss < 7 && coords_count < 7; ss += sv, coords_count++) {
                            fire_smoke_coords[0][coords_count] = (short) (ai.fire_trace[0][j][i] * ss / 7 + sx);
                            fire_smoke_coords[1][coords_count] = (short) (ai.fire_trace[1][j][i] * ss / 7 + sy);
                        }
                        ss -= 7;
                        sx += ai.fire_trace[0][j][i];
                        sy += ai.fire_trace[1][j][i];
                    }

                    // When the first vertical trace is non-negative, smoke is drawn forward after
                    // the head; otherwise it is drawn in reverse and the head is drawn last, over
                    // the smoke.
                    for (j = ai.fire_trace[1][0][i] >= 0 ? 0 : coords_count - 1; ai.fire_trace[1][0][i] >= 0 && j < coords_count || ai.fire_trace[1][0][i] < 0 && j >= 0; j += ai.fire_trace[1][0][i] >= 0 ? 1 : -1) {
                        // отрисовка дыма
                        renderSprite(misc_data[misc_data_off[49] + ai.fire_type[i]] * 7 + 1440 + j, fire_smoke_coords[0][j], fire_smoke_coords[1][j]);
                    }

                    if (ai.fire_trace[1][0][i] < 0)
                        renderSprite(misc_data[misc_data_off[49] + ai.fire_type[i]] * 16 + 1405 + ai.fire_orient[i], dx, dy);
                    break;
                }
                case 3:
                    // Animation frames start at 0 while fire_step starts one higher.
                    renderAnimation(59, ai.fire_dx[i] + x * 30, ai.fire_dy[i] + y * 20, ai.fire_step[i] - 1, i);
                    break;
            }
        }
    }

    void renderPanelTop(int objid, int cur_slot_id, int i, int dx, int dy)
	{
        switch (objid) {
            case 0:
                if (cur_slot_id == 0) {
                    if (red_flash_tick[4] >= 0)
                        renderAnimation(i, dx, dy, red_flash_tick[4], -1);
                } else if (cur_slot_id == 1) {
                    if (red_flash_tick[6] >= 0)
                        renderAnimation(i, dx, dy, red_flash_tick[6], -1);
                } else
                    text_new_.setString(dx, dy, 0, "" + canv.clan_stat[canv.own_clan][0], -1);
                break;
            case 1:
                if (cur_slot_id == 0) {
                    if (canv.clan_stat[canv.own_clan][2] > canv.clan_stat[canv.own_clan][3])
                        renderSprite(i, dx, dy);
                } else if (cur_slot_id == 1) {
                    if (red_flash_tick[8] >= 0)
                        renderAnimation(i, dx, dy, red_flash_tick[8], -1);
                } else
                    text_new_.setString(dx, dy, 0, "" + canv.clan_stat[canv.own_clan][2] + POW_DELIMITER + canv.clan_stat[canv.own_clan][3], -1);
                break;
            case 2:
                if (cur_slot_id == 0) {
                    if (red_flash_tick[5] >= 0)
                        renderAnimation(i, dx, dy, red_flash_tick[5], -1);
                } else if (cur_slot_id == 1) {
                    if (red_flash_tick[7] >= 0)
                        renderAnimation(i, dx, dy, red_flash_tick[7], -1);
                } else {
                    // The last argument is 0 only on flash ticks 0 and 1, otherwise -1.
                    text_new_.setString(dx, dy, 0, "" + canv.clan_stat[canv.own_clan][4], (red_flash_tick[5] >= 0 && red_flash_tick[5] <= 1 ? 0 : -1));
                }
                break;
            case 3:
                if (cur_slot_id == 0) {
                    // Slot 0 stores the radar half-extent in cells; the other slots and
                    // renderRadar read it, so it must be set before they run.
                    radar_x = dx;
                    radar_y = dy;
                } else if (cur_slot_id == 2) {
                    if (red_flash_tick[9] >= 0)
                        renderAnimation(i, dx, dy, red_flash_tick[9], -1);
                } else if(canv.PORT_TRANSPARENT_RADAR)
                {
					// The radar window is radar_x * 2 by radar_y * 2 cells, centred on scr_x + 8
					// and the middle screen row.
					int x_from = ai.scr_x + 8 - radar_x;
					int y_from = ai.scr_y + ai.scr_h_curr / 2 - radar_y;

					if(canv.PORT_DOUBLE_PAINT)
						setClip(buf_g[buf_cur], dyn_dx + 15 - canv.draw_dx, dyn_dy + 10 - canv.draw_dy, dx, dy);
					else
						setClip(buf_g[buf_cur], dyn_dx + 15, dyn_dy + 10, dx, dy);
					// клетки карты в окне радара, открытые туманом
					for (int y1 = 0; y1 < radar_y * 2; y1++)
					{
						if (y_from + y1 >= 0 && y_from + y1 < ai.map_h)
						{
							for (int x1 = 0; x1 < radar_x * 2; x1++)
								if (x_from + x1 >= 0 && x_from + x1 < ai.map_w && (canv.PORT_FOG >= 2 || ((canv.dark_fog[0][(x_from + x1) >> 5][y_from + y1] >> ((x_from + x1) & 31)) & 1) != 0) && (canv.PORT_FOG != 2 || ((canv.dark_fog_cast[((x_from + x1) >> 5)][y_from + y1] >> ((x_from + x1) & 31)) & 1) != 0))
								{
									short map_dyn = map_dynamic[y_from + y1][x_from + x1];
									// Positive values 1..100 select the unit branch. (map_dyn - 1)
									// / 50 * 4 adds 0 for ids 1-50 and 4 for ids 51-100.
									if (map_dyn >= 1 && map_dyn <= 100)
									{
										// Unit markers need the second fog layer as well as the
										// first.
										if (canv.PORT_FOG >= 2 || ((canv.dark_fog[1][(x_from + x1) >> 5][y_from + y1] >> ((x_from + x1) & 31)) & 1) != 0)
										{
											renderSprite(misc_data[misc_data_off[57] + un[map_dyn + 2323]] + 2094 + (map_dyn - 1) / 50 * 4, x1 - 90, y1 - 60);

											// The frame is drawn only while it lies inside the
											// frame range of animation 286.
											if (un[map_dyn + 5151] >= 0 && un[map_dyn + 5151] <= canv.arr_i_short[6][286] - canv.arr_i_short[5][286])
												renderAnimation(286, x1, y1, un[map_dyn + 5151], -1);

										}
									}
									else if (-map_dyn >= 1 && -map_dyn <= 100 && ((un[-map_dyn + 6060] >> 1) & 1) != 0)
										if (un[-map_dyn + 5252] == x_from + x1 && un[-map_dyn + 5353] == y_from + y1)
											renderSprite((-map_dyn - 1) / 50 * 4 + 2094, x1 - 90, y1 - 60);
								}
						}
					}

					// The clip is restored to the full 510-wide buffer so later drawing is not cut
					// to the radar window.
					setClip(buf_g[buf_cur], 0, 0, 510, GreatCanvas.SSZ_H_BUF);
				}
                break;
            case 4:
                if(canv.PORT_TRANSPARENT_RADAR)
                    renderSprite(i, dx, dy);
                else
                {
					// The radar image is rebuilt at most every 10 ticks and copied on every paint
					// in between.
					if (canv.global_tick - last_radar_tick >= 10)
						renderRadar(i + 1);

					if(canv.PORT_DOUBLE_PAINT)
						buf_g[buf_cur].drawImage(canv.buf_img[2], (dyn_dx + 15 - canv.draw_dx) * 1, (dyn_dy + 10 - canv.draw_dy) * 1, 0);
					else
						buf_g[buf_cur].drawImage(canv.buf_img[2], (dyn_dx + 15) * 1, (dyn_dy + 10) * 1, 0);
                }
                break;
            case 5:
                // Without transparent panels the next sprite id is used.
                renderSprite(i + (canv.PORT_TRANSPARENT_PANELS ? 0 : 1), dx, dy);
                break;
            case 15:
                // Touch slot 9 records the sprite's offset plus 5 pixels; its first two
                // coordinates are zeroed.
                int touch_cell = 9;
                touch_coords[0][touch_cell] = 0;
                touch_coords[1][touch_cell] = 0;
                touch_coords[2][touch_cell] = canv.arr_i_byte[3][i] + dx + 5;
                touch_coords[3][touch_cell] = canv.arr_i_byte[4][i] + dy + 5;
            	break;
        }
    }

	void renderRadar(int sprite_base) {
		// buf_cur is switched to 2 for the radar drawing and must be restored at the end, or later
		// drawing goes to the wrong buffer.
		tmp_buf_cur = buf_cur;
		buf_cur = 2;
		// The -15 / -10 shift and the draw_dx / draw_dy term mirror the offsets used when case 4
		// copies buf_img[2].
		renderSprite(sprite_base, (canv.PORT_DOUBLE_PAINT ? canv.draw_dx : 0) - 15, (canv.PORT_DOUBLE_PAINT ? canv.draw_dy : 0) - 10);

		int x_from = ai.scr_x + 8 - radar_x;
		int y_from = ai.scr_y + ai.scr_h_curr / 2 - radar_y;
		for (int y = 0; y < radar_y * 2; y++)
			if (y_from + y >= 0 && y_from + y < ai.map_h)
				for (int x = 0; x < radar_x * 2; x++)
					if (x_from + x >= 0 && x_from + x < ai.map_w && (canv.PORT_FOG >= 2 || ((canv.dark_fog[0][(x_from + x) >> 5][y_from + y] >> ((x_from + x) & 31)) & 1) != 0) && (canv.PORT_FOG != 2 || ((canv.dark_fog_cast[((x_from + x) >> 5)][y_from + y] >> ((x_from + x) & 31)) & 1) != 0)) {
						short map_dyn = map_dynamic[y_from + y][x_from + x];
						if (map_dyn >= 1 && map_dyn <= 100) {
							if (canv.PORT_FOG >= 2 || ((canv.dark_fog[1][(x_from + x) >> 5][y_from + y] >> ((x_from + x) & 31)) & 1) != 0) {
								int sprite_base1 = misc_data[misc_data_off[57] + un[map_dyn + 2323]] + 2094;
								renderSprite((map_dyn - 1) / 50 * 4 + sprite_base1, x - 90 - 15 + (canv.PORT_DOUBLE_PAINT ? canv.draw_dx : 0), (canv.PORT_DOUBLE_PAINT ? canv.draw_dy : 0) + (y - 60 - 10));
							}
						} else if (-map_dyn >= 1 && -map_dyn <= 100 && ((un[-map_dyn + 6060] >> 1) & 1) != 0)
							if (un[-map_dyn + 5252] == x_from + x && un[-map_dyn + 5353] == y_from + y)
								renderSprite((-map_dyn - 1) / 50 * 4 + 2094, x - 90 - 15 + (canv.PORT_DOUBLE_PAINT ? canv.draw_dx : 0), (canv.PORT_DOUBLE_PAINT ? canv.draw_dy : 0) + (y - 60 - 10));
					}

		// This time stamp drives the 10-tick refresh check in renderPanelTop.
		last_radar_tick = canv.global_tick;
		buf_cur = tmp_buf_cur;
	}

	void renderPanelBottom(int cur_slot, int cur_slot_item, int o_i_cur, int coord_x, int coord_y) {
		switch (cur_slot) {
		case 6: {
			// Opaque panels use the next sprite after the transparent one.
			renderSprite(o_i_cur + (canv.PORT_TRANSPARENT_PANELS ? 0 : 1), coord_x, coord_y);
			break;
		}
		case 15: {
			int o_i;
			if ((cur_slot_item > 0 && cur_slot_item < 3) || (canv.game_state == 1)) {
				// In game_state 1 item 0 reads offset 66 itself; otherwise only items 1..2 are
				// accepted and read 66..67.
				int item_curr = misc_data[(misc_data_off[66] + cur_slot_item) - (canv.game_state == 1 ? 0 : 1)];
				o_i = item_curr;

				touch_coords[0][o_i] = coord_x;
				touch_coords[1][o_i] = coord_y;
				touch_coords[2][o_i] = canv.arr_i_byte[3][o_i_cur];
				touch_coords[3][o_i] = canv.arr_i_byte[4][o_i_cur];
			}
			break;
		}
		default: {
			if (canv.game_state == 2) {
				int unit_number = cur_slot - 3;
				// Only slots 3 and 4 (unit_number 0 and 1) draw. Item 2 shows "-" for slot 3 and
				// "+" for slot 4, and later items show the count.
				if (cur_slot > 2 && cur_slot < 5 && cur_slot_item > 1) {
					text_new_.setString(coord_x, coord_y, cur_slot_item == 2 ? 1 : 0, cur_slot_item == 2 ? (cur_slot == 3 ? "-" : "+")
							: "" + misc_data[misc_data_off[66] + unit_number], cur_slot_item != 2 ? 1 : -1);
				}
				break;
			}
			// The flash tick index is cur_slot - 2, so this branch needs cur_slot of at least 2.
			if (cur_slot_item == 1 && red_flash_tick[cur_slot + 0 - 2] >= 0) {
				renderAnimation(o_i_cur, coord_x, coord_y, red_flash_tick[cur_slot + 0 - 2], -1);
			}
			if (cur_slot - 1 == group_curr) {
				if (cur_slot_item == 0) {
					renderSprite(o_i_cur, coord_x, coord_y);
					break;
				}
				if (cur_slot_item > 1) {
					// With the default font, value texts are nudged 1 px left and 2 px down, while
					// labels are not.
					if (ImageFont.defaultFont && cur_slot_item != 2) {
						coord_y += 2;
						coord_x--;
					}
					text_new_.setString(coord_x, coord_y, cur_slot_item == 2 ? 1 : 0, cur_slot_item == 2 ? ("" + un_groups[cur_slot - 1][50])
							: ("" + misc_data[misc_data_off[66] + cur_slot - 2]), cur_slot_item != 2 ? 2 : -1);
				}
				break;
			}
			if (cur_slot_item > 1) {
				if (ImageFont.defaultFont && cur_slot_item != 2) {
					coord_y += 2;
					coord_x--;
				}
				text_new_.setString(coord_x, coord_y, cur_slot_item == 2 ? 1 : 0, cur_slot_item == 2 ? ("" + un_groups[cur_slot - 1][50])
						: ("" + misc_data[misc_data_off[66] + cur_slot - 2]), cur_slot_item != 2 ? 1 : -1);
			}
			break;
		}
		}
	}

	void renderPanelUnits(int cur_slot, int cur_slot_item, int o_i_cur, int coord_x, int coord_y) {
		// climit is the set's list start plus the current creation slot's offset plus menu_pos.
		// The same expression is repeated for the icon in case 5 and in renderPanelBuildings, and
		// the copies must stay in sync.
		byte climit = misc_data[misc_data_off[(create_set_curr * 2) + 95]
				+ misc_data[misc_data_off[(create_set_curr * 2) + 96] + create_curr[create_set_curr]] + menu_pos];
		byte un_type = ai.un_types_curr[climit];
		switch (cur_slot) {
		case 0:
			if (menu_pos > 0) {
				if (cur_slot_item == 0) {
					renderSprite(o_i_cur, coord_x, coord_y);
					break;
				}
				// Flash ticks 10..13 belong to panel arrows 0..3. A negative tick means no flash.
				if (red_flash_tick[0 + 10] >= 0) {
					renderAnimation(o_i_cur, coord_x, coord_y, red_flash_tick[0 + 10], -1);
				}
				break;
			}
			break;
		case 1:
			if (menu_pos < menu_count - 1) {
				if (cur_slot_item == 0) {
					renderSprite(o_i_cur, coord_x, coord_y);
					break;
				}
				if (red_flash_tick[1 + 10] >= 0) {
					renderAnimation(o_i_cur, coord_x, coord_y, red_flash_tick[10 + 1], -1);
				}
				break;
			}
			break;
		case 2:
			// "+" is drawn only while the count is under 50, and "-" only while it is above 0.
			if (menu_unit_count[menu_pos] < 50) {
				if (cur_slot_item == 0) {
					renderSprite(o_i_cur, coord_x, coord_y);
					break;
				}
				if (red_flash_tick[2 + 10] >= 0) {
					renderAnimation(o_i_cur, coord_x, coord_y, red_flash_tick[12], -1);
				}
				break;
			}
			break;
		case 3:
			if (menu_unit_count[menu_pos] > 0) {
				if (cur_slot_item == 0) {
					renderSprite(o_i_cur, coord_x, coord_y);
					break;
				}
				if (red_flash_tick[10 + 3] >= 0) {
					renderAnimation(o_i_cur, coord_x, coord_y, red_flash_tick[3 + 10], -1);
				}
				break;
			}
			break;
		case 4:
			text_new_.setFixedString(coord_x, coord_y, 1, 49 + climit);
			break;
		case 5:
			renderSprite(create_icons_[misc_data[misc_data_off[(create_set_curr * 2) + 95]
					+ misc_data[misc_data_off[(create_set_curr * 2) + 96] + create_curr[create_set_curr]] + menu_pos]] + o_i_cur, coord_x, coord_y);
			break;
		case 6:
			text_new_.setString(coord_x, coord_y, 1, "" + menu_unit_count[menu_pos], -1);
			break;
		case 7:
			text_new_.setString(coord_x, coord_y, 1, "" + un_data[4][un_type], -1);
			break;
		case 8:
			text_new_.setString(coord_x, coord_y, 1, "" + un_data[2][un_type], -1);
			break;
		case 9:
			// Shown as 10 minus the stored value. Example: stored 3 shows 7.
			text_new_.setString(coord_x, coord_y, 1, "" + (10 - un_data[0][un_type]), -1);
			break;
		case 10:
			// Price scaled by the decrease factor in tenths, using integer division. Example: 120
			// * 8 / 10 = 96.
			text_new_.setString(coord_x, coord_y, 1, "" + ((mish_data[mish_data_off[5] + un_type] * ai.un_price_decr[0]) / 10), -1);
			break;
		case 11:
			// The bar and its frame show only for the entry matching the value at this index.
			if (menu_pos == un[-cur_dyn + 6868]) {
				if (cur_slot_item == 0) {
					renderSprite(o_i_cur, coord_x, coord_y);
					break;
				}
				int i = 0;
				// The build limit is the type's base value times the building's counter limit, in
				// tenths, using integer division. Example: 30 * 15 / 10 = 45.
				int bu_c_limit = misc_data[misc_data_off[42] + un_type] * ai.bu_counter_limit[misc_data[misc_data_off[94] + un[-cur_dyn + 5656]]] / 10;
				// Progress bar fill out of 52 px. bu_c_limit must be nonzero. Example: progress 26
				// with limit 52 gives pos_x 26.
				int pos_x = (un[-cur_dyn + 6565] * 52) / (bu_c_limit);
				// progress bar drawn as full-width segments plus a partial last one
				for (; i < pos_x / (canv.arr_i_byte[3][1402] & 255); i++) {
					life_w = canv.arr_i_byte[3][1402] & 255;
					renderElement(o_i_cur, life_w * i + coord_x, coord_y);
				}
				life_w = pos_x % (canv.arr_i_byte[3][1402] & 255);
				renderElement(o_i_cur, (canv.arr_i_byte[3][1402] & 255) * i + coord_x, coord_y);
				break;
			}
			break;
		case 15: {
			// map the panel item to its touch cell
			int touch = cur_slot_item == 0 ? 4 : (cur_slot_item == 1 ? 6 : (cur_slot_item == 2 ? 2 : (cur_slot_item == 3 ? 8 : (cur_slot_item == 4 ? 1
					: (cur_slot_item == 5 ? 0 : (cur_slot_item == 6 ? 3 : 5))))));
			touch_coords[0][touch] = coord_x;
			touch_coords[1][touch] = coord_y;
			touch_coords[2][touch] = canv.arr_i_byte[3][o_i_cur];
			touch_coords[3][touch] = canv.arr_i_byte[4][o_i_cur];
			break;
		}
		}
	}

	void renderPanelBuildings(int cur_slot, int cur_slot_item, int o_i_cur, int coord_x, int coord_y) {
		byte climit = misc_data[misc_data_off[(create_set_curr * 2) + 95]
				+ misc_data[misc_data_off[(create_set_curr * 2) + 96] + create_curr[create_set_curr]] + menu_pos];
		byte bu_type = misc_data[misc_data_off[93] + climit];
		switch (cur_slot) {
		case 0:
			if (menu_pos > 0) {
				if (cur_slot_item == 0) {
					renderSprite(o_i_cur, coord_x, coord_y);
					break;
				}
				if (red_flash_tick[0 + 10] >= 0) {
					renderAnimation(o_i_cur, coord_x, coord_y, red_flash_tick[0 + 10], -1);
				}
				break;
			}
			break;
		case 1:
			if (menu_pos < menu_count - 1) {
				if (cur_slot_item == 0) {
					renderSprite(o_i_cur, coord_x, coord_y);
					break;
				}
				if (red_flash_tick[1 + 10] >= 0) {
					renderAnimation(o_i_cur, coord_x, coord_y, red_flash_tick[10 + 1], -1);
				}
				break;
			}
			break;
		case 2:
			text_new_.setFixedString(coord_x, coord_y, 1, 63 + climit);
			break;
		case 3:
			renderSprite(bu_create_icons_[climit] + o_i_cur, coord_x, coord_y);
			break;
		case 4:
			text_new_.setString(coord_x, coord_y, 1, "" + mish_data[mish_data_off[6] + bu_type], -1);
			break;
		case 5:
			text_new_.setString(coord_x, coord_y, 1, "" + misc_data[misc_data_off[61] + bu_type], -1);
			break;
		case 15: {
			// map the panel item to its touch cell
			int touch = cur_slot_item == 0 ? 4 : (cur_slot_item == 1 ? 6 : (cur_slot_item == 2 ? 0 : (cur_slot_item == 3 ? 3 : 5)));
			touch_coords[0][touch] = coord_x;
			touch_coords[1][touch] = coord_y;
			touch_coords[2][touch] = canv.arr_i_byte[3][o_i_cur];
			touch_coords[3][touch] = canv.arr_i_byte[4][o_i_cur];
			break;
		}
		}
	}

	void renderPanelLabs(int cur_slot, int cur_slot_item, int o_i_cur, int coord_x, int coord_y) {
		switch (cur_slot) {
		case 0:
			// A negative value at this index means nothing is in progress. Arrows and checkmarks
			// show only then, and the progress bar in case 5 only otherwise.
			if (un[-cur_dyn + 6868] < 0) {
				int upgr_id = keyUpgradeNext(menu_pos, -1);
				if (upgr_id >= 0) {
					if (cur_slot_item == 0) {
						renderSprite(o_i_cur, coord_x, coord_y);
						break;
					}
					if (red_flash_tick[0 + 10] >= 0) {
						renderAnimation(o_i_cur, coord_x, coord_y, red_flash_tick[0 + 10], -1);
						break;
					}
				}
				break;
			}
			break;
		case 1:
			if (un[-cur_dyn + 6868] < 0) {
				int upgr_id = keyUpgradeNext(menu_pos, 1);
				if (upgr_id >= 0) {
					if (cur_slot_item == 0) {
						renderSprite(o_i_cur, coord_x, coord_y);
						break;
					}
					if (red_flash_tick[1 + 10] >= 0) {
						renderAnimation(o_i_cur, coord_x, coord_y, red_flash_tick[10 + 1], -1);
						break;
					}
				}
				break;
			}
			break;
		case 2:
			// Two-pass layout: item 0 records the top-left corner, item 1 takes the size from its
			// own position and builds the text once. Item 0 must be visited first, or the size is
			// taken from a stale corner.
			if (text_to_built) {
				if (cur_slot_item == 0) {
					text_x = coord_x;
					text_y = coord_y;
				} else {
					text_w = coord_x - text_x;
					text_h = coord_y - text_y;
					text_new_.buildIndex(text_x, text_y, text_w, text_h, 1, 61 + menu_pos, 1);
					text_to_built = false;
				}
			}
			if (cur_slot_item == 1) {
				text_new_.renderRawtext(buf_g[buf_cur]);
				if (ImageFont.defaultFont) {
					// scroll arrows for the description text
					if (text_new_.rawtext_lines_count > text_new_.rawtext_lines_on_screen + text_new_.rawtext_first_line) {
						renderSprite(2036, 207, text_y - 16);
					}
					if (text_new_.rawtext_first_line > 0) {
						renderSprite(2035, 265, text_y - 16);
					}
				}
			}
			break;
		case 3:
			if (cur_slot_item == 0) {
				renderSprite(menu_pos + o_i_cur, coord_x, coord_y);
				break;
			}
			// One bit per upgrade. The long shift uses only the low 6 bits, so menu_pos must stay
			// within 0..63.
			if ((ai.upgrades_allowed & 1L << menu_pos) == 0L) {
				renderSprite(o_i_cur, coord_x, coord_y);
				break;
			}
			if ((ai.upgrades_made & 1L << menu_pos) != 0L && un[-cur_dyn + 6868] < 0) {
				renderSprite(o_i_cur + 1, coord_x, coord_y);
			}
			break;
		case 4:
			text_new_.setString(coord_x, coord_y, 1, "" + mish_data[mish_data_off[7] + menu_pos], -1);
			break;
		case 5:
			if (un[-cur_dyn + 6868] < 0) {
				break;
			}
			if (cur_slot_item == 0) {
				renderSprite(o_i_cur, coord_x, coord_y);
				break;
			}
			// Research bar fill out of 34 px. The total at the second index must be nonzero.
			// Example: 5 of 10 gives 17.
			life_w = (un[-cur_dyn + 6565] * 34) / un[-cur_dyn + 6767];
			renderElement(o_i_cur, coord_x, coord_y);
			break;
		case 15: {
			// map the panel item to its touch cell
			int touch = cur_slot_item == 0 ? 4 : (cur_slot_item == 1 ? 6 : (cur_slot_item == 2 ? 0 : (cur_slot_item == 3 ? 3 : 5)));
			touch_coords[0][touch] = coord_x;
			touch_coords[1][touch] = coord_y;
			touch_coords[2][touch] = canv.arr_i_byte[3][o_i_cur];
			touch_coords[3][touch] = canv.arr_i_byte[4][o_i_cur];
			// Scroll hit areas (50x45, 35 px above the text top) are set under the same conditions
			// that draw the arrows. They overwrite cells 8 and 2, and text_y comes from slot 2.
			if (ImageFont.defaultFont) {
				if (text_new_.rawtext_lines_count > text_new_.rawtext_lines_on_screen + text_new_.rawtext_first_line) {
					touch_coords[0][8] = 182;
					touch_coords[1][8] = text_y - 35;
					touch_coords[2][8] = 50;
					touch_coords[3][8] = 45;
				}
				if (text_new_.rawtext_first_line > 0) {
					touch_coords[0][2] = 240;
					touch_coords[1][2] = text_y - 35;
					touch_coords[2][2] = 50;
					touch_coords[3][2] = 45;
				}
			}
			break;
		}
		}
	}

	void renderPanelName(int cur_slot, int o_i_cur, int coord_x, int coord_y) {
	}

	void renderPanelText(int cur_slot, int cur_slot_item, int o_i_cur, int coord_x, int coord_y) {
		int temp_text_curr = -1;
		// Header lookup priority: erase prompt, then menu 17 or texts below 12, then the text_curr
		// ranges. text_curr 22..60 and 101 and above get no header (-1).
		if (menu_curr < 0 && bu_erase_shown) {
			temp_text_curr = 63 + un[-cur_dyn + 5656];
		} else if (menu_curr == 17 || text_curr < 12) {
			temp_text_curr = misc_data[misc_data_off[82] + menu_curr];
		} else {
			if (text_curr < 101) {
				if (text_curr < 22 || text_curr >= 61) {
					if (text_curr < 85) {
						// Texts 61..84 read the table at text_curr + 7. Example: text_curr 61
						// reads entry 68.
						temp_text_curr = misc_data[misc_data_off[82] + text_curr - 12 + 19];
					} else if (text_curr < 94) {
						// Texts 85..93 map to 63..71, except 93, which is bumped by 7 to 78.
						temp_text_curr = (63 + text_curr - 85) + (text_curr - 85 == 8 ? 7 : 0);
					} else if (text_curr < 101) {
						// Texts 94..100 map to 49..55, the same range renderPanelUnits uses via 49
						// + climit.
						temp_text_curr = (49 + text_curr) - 94;
					}
				}
			}
		}
		boolean bGotHeader = temp_text_curr >= 0;

		// For this menu, the header depends only on whether a header string is set, not on the
		// table lookup.
		if (menu_curr == MENU_HC_QUESTION) {
			bGotHeader = strDialogWindowHeader != null;
		}

		switch (cur_slot) {
		case 0:
			if (bGotHeader) {
				switch (cur_slot_item) {
				case 0:
					if (menu_curr != MENU_HC_QUESTION) {
						text_new_.setFixedString(coord_x, coord_y, 1, temp_text_curr);
					} else {
						text_new_.setString(coord_x, coord_y, 1, strDialogWindowHeader, -1);
					}
					break;
				case 1:
					renderSprite(o_i_cur, coord_x, coord_y);
					break;
				}
			}
			break;
		case 1:
			// The corner is taken from item 1 when there is a header and from item 0 otherwise,
			// and only while a rebuild is pending. Slot 2 then measures from it, so slot 1 must
			// come first.
			if (((!bGotHeader || cur_slot_item != 1) && (bGotHeader || cur_slot_item != 0)) || !text_to_built) {
				break;
			}
			text_x = coord_x;
			text_y = coord_y;
			break;
		case 2:
			if (text_to_built) {
				text_w = coord_x - text_x;
				text_h = coord_y - text_y;
				if (menu_curr == MENU_HC_QUESTION) {
					if (strDialogWindowText != null) {
						text_new_.buildIndexHC(text_x, text_y, text_w, text_h, strDialogWindowText, 3);
					} else {
						// With no dialog text, the previously built text is cleared rather than
						// shown again.
						DrawText.S2DBuilded_Clear();
					}
				} else {
					// Menus 17 and 15 use style 2. The last argument is 0 for menu 17, 3 for
					// text_curr 12..60 (except menus 30/31) or text_curr 126, and otherwise 1.
					text_new_.buildIndex(text_x, text_y, text_w, text_h, menu_curr == 17 || menu_curr == 15 ? 2 : 1, text_curr,
							(menu_curr == 17) ? 0
									: ((text_curr >= 12 && text_curr < 61 && menu_curr != 30 && menu_curr != 31) || (text_curr == 126) ? 3
											: 1));
				}
				text_to_built = false;
			}
			text_new_.renderRawtext(buf_g[buf_cur]);
			break;
		case 3:
			// The next-page arrow is hidden at the end of the text, and the previous-page arrow at
			// the start.
			if (text_new_.txt_end) {
				break;
			}
			if (cur_slot_item == 0) {
				renderElement(o_i_cur, coord_x, coord_y);
				break;
			}
			if (red_flash_tick[13] >= 0) {
				renderAnimation(o_i_cur, coord_x, coord_y, red_flash_tick[10 + 3], -1);
				break;
			}
			break;
		case 4:
			if (text_new_.txt_start) {
				break;
			}
			if (cur_slot_item == 0) {
				renderElement(o_i_cur, coord_x, coord_y);
				break;
			}
			if (red_flash_tick[12] >= 0) {
				renderAnimation(o_i_cur, coord_x, coord_y, red_flash_tick[2 + 10], -1);
				break;
			}
			break;
		case 5:
			if (menu_curr != 30 && menu_curr != 31) {
				break;
			}
			if (ImageFont.defaultFont) {
				coord_y += 14;
			}
			renderSprite(licence_curr + o_i_cur, coord_x, coord_y);
			break;
		case 15: {
			// Item 0 uses touch cell 8, and every other item uses cell 2.
			int touch = cur_slot_item == 0 ? 8 : 2;
			touch_coords[0][touch] = coord_x;
			touch_coords[1][touch] = coord_y;
			touch_coords[2][touch] = canv.arr_i_byte[3][o_i_cur];
			touch_coords[3][touch] = canv.arr_i_byte[4][o_i_cur];
			break;
		}
		}
	}
	
	void renderPanelMenu(int cur_slot,int cur_slot_item,int o_i_cur,int x,int y) {
		switch (cur_slot) {
		case 0:
			// A negative header entry means this menu has no panel content at all.
			if(misc_data[misc_data_off[82] + menu_curr]<0) break;
			switch (cur_slot_item) {// types of slot
			case 0:
				if (menu_curr == MENU_HC_CUSTOM_MENU)
				{
					if (strHCCustomMenuHeader != null)
					{
						text_new_.setString(x, y, 1, strHCCustomMenuHeader, -1);
					}
				} else
				if (menu_curr == 1)
					text_new_.setFixedStringHC(x, y, 1, 51);
				else
					text_new_.setFixedString(x, y, 1, misc_data[misc_data_off[82] + menu_curr]);
				break;
			case 1:
				renderSprite(o_i_cur, x, y);
				break;
			}
			break;
		case 1:
			if(menu_to_built){
				if (menu_curr == MENU_HC_CUSTOM_MENU && strHCCustomMenuHeader != null) text_y = y;
				else
				if(misc_data[misc_data_off[82] + menu_curr]>=0 && cur_slot_item == 1 || misc_data[misc_data_off[82] + menu_curr]<0 && cur_slot_item == 0 ) text_y = y;
			}
			break;
		case 2:
			if(menu_to_built){//if the menu content is updated, we must build the index
				text_h = y - text_y;
				
				// With a fixed productivity range, menu 11 shows only its first item.
				if (canv.maxPRODUCTIVITY == canv.minPRODUCTIVITY && menu_curr == 11) menu_count = 1;
				else if (menu_curr == MENU_HC_CUSTOM_MENU) menu_count = mnuHCCustomMenu.length;
				else {
					// The item count is the gap between this menu's start offset and the next
					// menu's start in table 81. Starts of 4 and 9 give 5 items.
					menu_count = misc_data[misc_data_off[81] + menu_curr + 1] - misc_data[misc_data_off[81] + menu_curr];
					
					if (menu_curr == 0)
					{
						// Menu 0 drops one table entry, then inserts the enabled extra items from
						// row 2 on. With all three enabled they sit at rows 2, 3 and 4. Without a
						// WAP URL, Tell-a-Friend moves to 2 and Achievements to 3.
						menu_count--;
						
						int pos_plus = 0;
			            if (Porting.strWapUrl != null)
			            {
			            	menu_count++;
			            	iHCMenuMoreGamesPos = 2;
			            	pos_plus++;
			            }
			            if (Porting.strTellAFriendSMSText != null)
			            {
			            	iHCMenuTellAFriendPos = pos_plus + 2;
			            	menu_count++;
			            	pos_plus++;
			            }
			            if (YourCraft.enabled())
			            {
			            	menu_count++;
			            	iHCMenuAchievementsPos = pos_plus + 2;
			            }
					}
				}
				
				// This is the total list height first. For example, 4 items at interval 20 give
				// 75. If that exceeds the area, the list starts at the top and scrolls. Otherwise
				// it is centred: with a height of 100, it starts at text_y + 12 + 2.
				menu_y = menu_count * MENU_INTERVAL - 5;
					
				if (menu_y > text_h) {
					menu_y = text_y + 2;
					menu_on_screen_count = text_h / MENU_INTERVAL;
				} else {
					menu_y = text_y + ((text_h - menu_y) / 2) + 2;
					menu_on_screen_count = menu_count;
				}

				// Keeps the selection inside the list and the visible window within 0..menu_count.
				if(menu_pos>=menu_count){menu_pos=0;}
				if(menu_first_line>menu_pos) menu_first_line=menu_pos;		
				if(menu_first_line + menu_on_screen_count>menu_count) menu_first_line=Math.max(0,menu_count-menu_on_screen_count);

				menu_to_built = false;
			}
			
			byte menu_dy = 0;
			int std_mnu_num = 0, cur_mnu_pos, cur_mnu_y;
			// Each extra item scrolled above the first visible row lowers the standard-table index
			// by one, so the rows below still map to the right entries.
			if (menu_curr == 0)
			{
	            if (Porting.strWapUrl != null && menu_first_line > iHCMenuMoreGamesPos)
	            	std_mnu_num--;
	            if (Porting.strTellAFriendSMSText != null && menu_first_line > iHCMenuTellAFriendPos)
	            	std_mnu_num--;
	            if (YourCraft.enabled() && menu_first_line > iHCMenuAchievementsPos)
	            	std_mnu_num--;
			}							
			cur_mnu_pos = 0;
			for (int i = 0; i < menu_on_screen_count; i++) {
				// During a scroll step, the selected row and the row it comes from are shifted by
				// menu_ddir to animate the move.
				cur_mnu_y = menu_y + MENU_INTERVAL * cur_mnu_pos - menu_dy - ((menu_ddir!=0 && (menu_pos == menu_first_line + cur_mnu_pos || menu_pos + menu_ddir ==  menu_first_line + cur_mnu_pos))?menu_ddir:0);
				if (menu_curr == 0 && Porting.strWapUrl != null && menu_first_line + i == iHCMenuMoreGamesPos)
				{
					text_new_.setFixedString(240, cur_mnu_y, 1, 4);
					if (menu_first_line + cur_mnu_pos == menu_pos) iCurrentMenuWidth = DrawText.imageFonts[0].stringWidth(DrawText.textsAll[0][4]);
				}
				else
				if (menu_curr == 0 && Porting.strTellAFriendSMSText != null && menu_first_line + i == iHCMenuTellAFriendPos)
				{
					text_new_.setFixedStringHC(240, cur_mnu_y, 1, 0);
					if (menu_first_line + cur_mnu_pos == menu_pos) iCurrentMenuWidth = DrawText.imageFonts[0].stringWidth(DrawText.textsAll[3][0]);
				}
				else
				if (menu_curr == 0 && YourCraft.enabled() && menu_first_line + i == iHCMenuAchievementsPos)
				{
					text_new_.setFixedStringHC(240, cur_mnu_y, 1, 35);
					if (menu_first_line + cur_mnu_pos == menu_pos) iCurrentMenuWidth = DrawText.imageFonts[0].stringWidth(DrawText.textsAll[3][35]);
				} else
				{	
					// The last row of menu 0 skips one standard entry. This matches the decrement
					// above, so the table's final entry always closes the menu.
					if (menu_curr == 0 && menu_first_line + i == menu_count - 1)
					{
						std_mnu_num++;
					}
					strCurrentMenuItem = null;
					int cur_std_mnu_txt = -1;
					if (menu_curr == MENU_HC_CUSTOM_MENU)
					{
						strCurrentMenuItem = mnuHCCustomMenu[menu_first_line+std_mnu_num];
					} else
					{
						// In menu 11, row 0 picks the next text id when sound is on. The other
						// rows are offset by the current productivity.
						cur_std_mnu_txt = misc_data[misc_data_off[80] + misc_data[misc_data_off[81] + menu_curr] + std_mnu_num + menu_first_line] + 0 +
							(menu_curr == 11?(std_mnu_num==0?SoundManager.SoundIsOn?(byte)1:(byte)0:canv.PRODUCTIVITY):(byte)0);
					}
					if (strCurrentMenuItem != null)
					{
						text_new_.setString(240, cur_mnu_y, 1, strCurrentMenuItem, -1);
						if (menu_first_line + cur_mnu_pos == menu_pos) iCurrentMenuWidth = DrawText.imageFonts[0].stringWidth(strCurrentMenuItem);
						strCurrentMenuItem = null;
					} else
					if(cur_std_mnu_txt>-1) {						
						text_new_.setFixedString(240, cur_mnu_y, 1, cur_std_mnu_txt);
						if(menu_first_line + cur_mnu_pos == menu_pos) iCurrentMenuWidth=DrawText.imageFonts[0].stringWidth(DrawText.textsAll[0][cur_std_mnu_txt]);
					}									
					std_mnu_num++;
				}
								
				if(menu_first_line + cur_mnu_pos == menu_pos) {// width of the selected item, eased while scrolling
					// While scrolling, the highlight width moves halfway toward the new item's
					// width each frame. It is capped at 139.
					if (menu_ddir != 0) menu_pos_w = (iCurrentMenuWidth + menu_pos_w) / 2;
					else
					menu_pos_w = iCurrentMenuWidth;
					if(menu_pos_w>139) menu_pos_w=139;
				}
				cur_mnu_pos++;
			}
			break;
		case 3:
			// The down arrow is hidden once the last item is both visible and selected.
			if (menu_first_line + menu_on_screen_count >= menu_count && menu_pos >= menu_count - 1) break;
			if(cur_slot_item == 0) renderElement(o_i_cur, x, y);
			else {
				if(red_flash_tick[13]>=0) 
				renderAnimation(o_i_cur, x, y, red_flash_tick[13], -1);
			}
			break;
		case 4:
			if (menu_first_line <= 0 && menu_pos <= 0) break;
			if(cur_slot_item == 0) renderElement(o_i_cur, x, y);
			else {
				if(red_flash_tick[12]>=0) 
					renderAnimation(o_i_cur, x, y, red_flash_tick[12], -1);
			}
			break;
		case 15:
			int index;
			if(cur_slot_item==0){
				index=8;
			}else
				index=2;
			// Records this element's hit area for touch input in column index. Rows 0–3 hold x, y
			// and two values from rows 3 and 4 of canv.arr_i_byte.
			touch_coords[0][index] = x;
			touch_coords[1][index] = y;				
			touch_coords[2][index] = canv.arr_i_byte[3][o_i_cur];
			touch_coords[3][index] = canv.arr_i_byte[4][o_i_cur];
			break;
		}		
	}
	
	void renderPanelDialog(int cur_slot,int cur_slot_item,int o_i_cur,int x,int y){
		// The speaker index comes from dialog line dialog_pos. It selects the portrait and the
		// text ids 97, 101 and 105 onward.
		byte dia_speaker = misc_data[misc_data_off[141] + misc_data[misc_data_off[139] + dialog_curr] + dialog_pos];
		switch (cur_slot) {
		case 0:
			// Tick 0 shows the still portrait. A negative tick plays item 1 at frame -tick-1, so
			// -1 gives frame 0. A tick above 1 plays item 2 at frame tick-1, and tick 1 draws
			// nothing.
			if(dialog_tick==0 && cur_slot_item==0) {
				renderSprite(o_i_cur + dia_speaker, x, y);
			} else if(dialog_tick<0 && cur_slot_item==1){
				renderAnimation(o_i_cur+ dia_speaker, x, y, -dialog_tick-1, -1);
			} else if(dialog_tick>1 && cur_slot_item==2){
				renderAnimation(o_i_cur+ dia_speaker, x, y, dialog_tick-1, -1);
			}
			
			break;
		case 1:
			if(text_to_built){
				text_x = x;
				text_y = y;
			}
			break;
		case 2:
			// Slot 1 records the top-left corner and slot 2 the bottom-right. The text is indexed
			// once, then redrawn every frame.
			if(text_to_built){
				text_w = x - text_x;		
				text_h = y - text_y;			
				text_new_.buildIndex(text_x, text_y, text_w, text_h, 2, text_curr, 0);
				text_to_built = false;
			}
			text_new_.renderRawtext(buf_g[buf_cur]);
			break;
		case 3:
			if(text_new_.txt_end) break;
			if(cur_slot_item==0) renderElement(o_i_cur, x, y);
			else {
				if(red_flash_tick[13]>=0)
				renderAnimation(o_i_cur, x, y, red_flash_tick[13], -1);
			}
			break;
		case 4:
			if (text_new_.txt_start) break; 
			if(cur_slot_item==0) renderElement(o_i_cur, x, y);
			else{
				if(red_flash_tick[12]>=0)
				renderAnimation(o_i_cur, x, y, red_flash_tick[12], -1);
			}
			break;
		case 5:
			int DY = ImageFont.defaultFont?1:0;
			text_new_.setFixedString(x, y - DY, 0, 97 + dia_speaker);
			break;
		case 6:
			text_new_.setFixedString(x, y, 0, 101 + dia_speaker);
			break;
		case 7:
			DY = ImageFont.defaultFont?4:0;
			text_new_.setFixedString(x, y + DY, 0, 105 + dia_speaker);
			break;
		case 15:
			int index;
			if(cur_slot_item==0){
				index=8;
			}else
				index=2;
			touch_coords[0][index] = x;
			touch_coords[1][index] = y;				
			touch_coords[2][index] = canv.arr_i_byte[3][o_i_cur];
			touch_coords[3][index] = canv.arr_i_byte[4][o_i_cur];
			break;
		}		
	}
	
	void renderPanelStat(int cur_slot,int cur_slot_item,int o_i_cur,int x,int y){
		// Draws only when exactly one of "slot is 6" and "menu is 12" holds. Menu 12 shows every
		// slot except 6, and every other menu shows only slot 6.
		if(!((cur_slot!=6 || menu_curr!=12) && (cur_slot==6 || menu_curr==12)))return;
		switch (cur_slot) {
		case 0:
			switch (cur_slot_item) {
			case 0:
				text_new_.setFixedString(x, y, 0, 109);
				break;
			case 1:
				{
				// Each tick counts as 100 ms, so 36610 ticks give 3661000 ms, shown as "01:01:01".
				// Hours never wrap, and the product stays within int only below 21474837 ticks.
				int seconds = (canv.global_tick*100/1000)%60;
				int minutes = (canv.global_tick*100/60000)%60;
				int hours = canv.global_tick*100/3600000;
				text_new_.setString(x, y, 2, (hours<10?"0":"") + hours+(minutes<10?":0":":")+minutes+(seconds<10?":0":":")+seconds,-1);
				}
				break;
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
				if (menu_curr == 12)
				renderSprite(o_i_cur, x, y);
				break;
			}
			break;
		case 1:
			switch (cur_slot_item) {
			case 0:
				text_new_.setFixedString(x, y, 1, 110);
				break;
			case 1:
				text_new_.setString(x, y, 0, ""+(int)canv.clan_stat[canv.own_clan][5],-1);
				break;
			}
			break;
		case 2:
			text_new_.setString(x, y, 2, ""+(int)canv.clan_stat[canv.own_clan][6],-1);
			break;
		case 3:
			switch (cur_slot_item) {
			case 0:
				text_new_.setFixedString(x, y, 1, 111);			
				break;
			case 1:
				text_new_.setString(x, y, 0, ""+(int)canv.clan_stat[canv.own_clan][7],-1);
				break;
			}
			break;
		case 4:
			text_new_.setString(x, y, 2, ""+(int)canv.clan_stat[canv.own_clan][8],-1);		
			break;
		case 5:
			switch (cur_slot_item) {
			case 0:
				text_new_.setFixedString(x, y, 0, 112);
				break;
			case 1:
				text_new_.setString(x, y,2, ""+(int)canv.clan_stat[canv.own_clan][9],-1);
				break;
			}
			break;				
		case 6:
			switch (cur_slot_item) {
			case 0:
				text_new_.setFixedString(x, y, 1, 79+(game_type_curr == 0 ? level_curr : 7));
				break;
			case 1:
				if (ImageFont.defaultFont)
					y += 5;
				// Levels 0–6 have fixed names. Later levels use the downloaded name, and nothing
				// is drawn while that name is null.
				if (level_curr <= 6)
					text_new_.setFixedString(x, y, 1, 87 + level_curr);
				else
				{
					if (strCurrentDownloadedLevelName != null)
						text_new_.setString(x, y, 1, strCurrentDownloadedLevelName, -1);
				}
				break;
			}
			break;
		case 7:
			switch (cur_slot_item) {
			case 0:
				text_new_.setFixedString(x, y, 0, 113);
				break;
			case 1:
				text_new_.setString(x, y, 2, ""+canv.clan_stat[canv.own_clan][game_type_curr == 0 ? 10: 9],-1);
				break;
			}
			break;
		}
	}
	
	void renderPanelMission(int cur_slot,int cur_slot_item,int o_i_cur,int x,int y){
		if(cur_slot==0){
			switch (cur_slot_item) {
			case 0:
				renderSprite(o_i_cur, x, y);
				break;
			case 1:
				switch (peru_stage) {
				case 1:
				case 2:
				case 3:
					// Stages 1–3 use animations 296–298, and stage 4 uses a per-level one starting
					// at 299.
					renderAnimation(peru_stage+296-1, x, y, peru_tick, -1);
					return;
				case 4:
					renderAnimation(level_curr+299, x, y, peru_tick, -1);
					return;
				}
			}
		}
		if(cur_slot==15){
			int index;
			if(cur_slot_item==0){
				index=4;
			}else if(cur_slot_item==1){
				index=6;
			}else
				index=5;
			touch_coords[0][index] = x;
			touch_coords[1][index] = y;				
			touch_coords[2][index] = canv.arr_i_byte[3][o_i_cur];
			touch_coords[3][index] = canv.arr_i_byte[4][o_i_cur];
		}
	}
	
	void renderPanelMaps(int cur_slot, int cur_slot_item, int o_i_cur, int x, int y) {
		switch (cur_slot) {
		case 0:
			text_new_.setString(x, y, 1, balance_curr,-1);
			break;
		case 1:
		case 2:
		case 3:
			// Slots 1–3 are the visible rows. A row is drawn only when the list holds at least
			// that many maps.
			if(menu_count >= cur_slot)
				switch (cur_slot_item) {
				case 0:
					if(menu_pos == menu_first_line + cur_slot - 1)
						renderSprite(o_i_cur, x, y);
					break;
				case 1:
				case 2:
				case 3:
					int alpha;
					if(cur_slot_item==1) alpha=1;
					else if(cur_slot_item==2) alpha=0;
					else alpha=2;
					
					// State 1 shows ">" in the last column, and other nonzero states leave it
					// blank. States 2 and above also draw the sprite below.
					if(cur_slot_item == 3 && map_get[menu_first_line + cur_slot - 1] == 1){
						text_new_.setString(x, y, 2, ">",0);
					}else if(cur_slot_item == 3 && map_get[menu_first_line + cur_slot - 1] != 0){
						// nothing is drawn in the last column for this state
					} else
						text_new_.setString(x, y, alpha, map_info[cur_slot_item-1][menu_first_line + cur_slot-1],-1);					
					break;		
				case 4:
					if(map_get[menu_first_line + cur_slot - 1] >= 2){
						renderSprite(o_i_cur, x, y);
					}
					break;
				}
			break;																			
		case 4:
			if(menu_first_line + menu_on_screen_count < menu_count){
				if(cur_slot_item==0) renderElement(o_i_cur, x, y);
				else {
					if(red_flash_tick[13]>=0) 
					renderAnimation(o_i_cur, x, y, red_flash_tick[13], -1);
				}
			}
			break;
		case 5:
			if(menu_first_line>0){
				if(cur_slot_item==0) renderElement(o_i_cur, x, y);
				else{
					if(red_flash_tick[12]>=0)
					renderAnimation(o_i_cur, x, y, red_flash_tick[12], -1);
				}
			}
			break;
		case 15:
			int index;
			if(cur_slot_item==0){
				index=8;
			}else if(cur_slot_item==1){
				index=2;
			}else if(cur_slot_item==2){
				index=1;
			}else if(cur_slot_item==3){
				index=3;
			}else
				index=7;
			touch_coords[0][index] = x;
			touch_coords[1][index] = y;				
			// Reads the byte as unsigned, so -56 becomes 200.
			touch_coords[2][index] = canv.arr_i_byte[3][o_i_cur]&0xff;
			touch_coords[3][index] = canv.arr_i_byte[4][o_i_cur];
			break;
		}
	}

	void renderPanelSoftkeys(int cur_slot, int cur_slot_item, int o_i_cur, int x, int y)
	{
		int sprite_base = 0;
		int sprite_alt = 1;
		switch (cur_slot)
		{
		// Bit (menu_curr & 7) of byte (menu_curr >> 3) in table 90 is a per-menu flag; for menu 11
		// that is byte 1, bit 3. A set bit stops the first hiding condition from applying.
		case 0:
			// left soft key is hidden in these states
			if (canv.game_state == 0
					&& (misc_data[misc_data_off[90] + (menu_curr >> 3)] & 1 << (menu_curr & 7)) == 0
					&& (back_is_menu || cur_slot_item > 0)
					&& (menu_curr != MENU_HC_QUESTION || !bDialogWindowLSK && bDialogWindowMenuBack)
					&& (menu_curr != MENU_HC_CUSTOM_MENU || !bHCCustomMenuLSK)
					&& (menu_curr != 3 || Porting.strSupportURL == null)
					|| canv.game_state == 0 && (menu_curr == MENU_HC_QUESTION && !bDialogWindowLSK && bDialogWindowMenuBack
							|| menu_curr == MENU_HC_CUSTOM_MENU && !bHCCustomMenuLSK
							|| menu_curr == 3 && Porting.strSupportURL == null)
					|| cur_slot_item > 0 && menu_curr == MENU_HC_QUESTION && !bDialogWindowLSK)
			{
				break;
			}
			if (cur_slot_item == 2)
			{
				// A negative flash tick means no flash is running, so nothing is drawn for this
				// item.
				if (red_flash_tick[14] >= 0 && menu_curr != 3)
				{
					if (menu_curr == 101)
					{
						setMenu(0, false);
					}
					renderAnimation(o_i_cur, x, y, red_flash_tick[14], -1);
				}
				break;
			}
			if (menu_curr == 3 && cur_slot_item == 1)
			{
				text_new_.setString(x + 10, y + 6, 0, ICO_DOWNLOADABLE, -1);
				break;
			}
			// Uses the next sprite frame only in game state 1 when no panel, building or selection
			// is active.
			renderSprite(o_i_cur
					+ (cur_slot_item == 1 && panel_curr == -1 && canv.game_state == 1 && cur_bu < 0 ? 1 : sprite_base), x, y);
			break;
		// Same hiding rules as the left key, using flag table 91, plus hiding in game when nothing
		// is selected and group 0 is empty.
		case 1:
			// right soft key is hidden in these states
			if (canv.game_state == 0
					&& (misc_data[misc_data_off[91] + (menu_curr >> 3)] & 1 << (menu_curr & 7)) == 0
					&& (back_is_menu || cur_slot_item > 0)
					&& (menu_curr != MENU_HC_QUESTION || !bDialogWindowRSK && bDialogWindowMenuBack)
					&& (menu_curr != MENU_HC_CUSTOM_MENU || !bHCCustomMenuRSK)
					|| canv.game_state == 0 && (menu_curr == MENU_HC_QUESTION && !bDialogWindowRSK && bDialogWindowMenuBack
							|| menu_curr == MENU_HC_CUSTOM_MENU && !bHCCustomMenuRSK)
					|| cur_slot_item > 0 && menu_curr == MENU_HC_QUESTION && !bDialogWindowRSK
					|| canv.game_state == 1 && panel_curr < 0 && cur_bu_rally == 0 && cur_bu < 0 && group_x < 0
					&& un_groups[0][50] <= 0)
			{
				break;
			}
			if (cur_slot_item == 2)
			{
				if (red_flash_tick[15] >= 0)
				{
					renderAnimation(o_i_cur, x, y, red_flash_tick[15], -1);
				}
				break;
			}
			renderSprite((cur_slot_item != 1 || cur_bu >= 0 || group_x >= 0 || cur_bu_rally != 0 || panel_curr != -1
					|| canv.game_state != 1 || un_groups[0][50] != 0 ? 0 : sprite_alt) + o_i_cur, x, y);
			break;
		case 15:
			{
				int touch_cell;
				if (cur_slot_item == 0)
				{
					touch_cell = 10;
				}
				else
				{
					touch_cell = 11;
				}
				// Stores the touch hit box as x, y, width and height, with the size taken from
				// arr_i_byte rows 3 and 4. Cells 10 and 11 belong to the two soft keys.
				touch_coords[0][touch_cell] = x;
				touch_coords[1][touch_cell] = y;
				touch_coords[2][touch_cell] = canv.arr_i_byte[3][o_i_cur];
				touch_coords[3][touch_cell] = canv.arr_i_byte[4][o_i_cur];
				break;
			}
		default:
			break;
		}
	}

	void renderPanelContext(int cur_slot, int cur_slot_item, int o_i_cur, int x, int y)
	{
		byte no_siege = 0;
		switch (cur_slot)
		{
		case 0:
			renderSprite(context_type + o_i_cur, x, y);
			break;
		default:
			// Draws only slots 1 to context_type + 2; slot n shows option n - 1.
			if (cur_slot > context_type + 2)
			{
				break;
			}
			switch (cur_slot_item)
			{
			case 0:
				if (cur_slot - 1 == menu_pos)
				{
					renderSprite(o_i_cur, x, y);
				}
				return;
			case 1:
				// Only the third slot, which is option 2, is shifted by context_moves_to_siege.
				renderElement(o_i_cur + (cur_slot == 3 ? context_moves_to_siege : no_siege), x, y);
				return;
			case 2:
				text_new_.setString(x, y, 0, "" + (int) misc_data[misc_data_off[66] + cur_slot - 1],
						cur_slot - 1 == menu_pos ? 2 : 1);
				return;
			default:
				return;
			}
		}
	}

	void renderPanelContextTouch(int cur_slot, int cur_slot_item, int o_i_cur, int x, int y)
	{
		int font_selected = 2;
		byte no_siege = 0;
		switch (cur_slot)
		{
		case 0:
			if (context_type > 0)
			{
				renderSprite((context_menu_open ? context_type : 0) + o_i_cur, x, y);
			}
			break;
		case 1:
			if (un_groups[0][50] > 0)
			{
				switch (cur_slot_item)
				{
				case 0:
					renderSprite(o_i_cur, x, y);
					break;
				case 1:
					text_new_.setString(x, y, 1, "" + (int) un_groups[0][50], -1);
					break;
				default:
					break;
				}
			}
			break;
		case 15:
			{
				// Item k uses touch cell 2k + 2, so cells 2, 4, 6 and so on stay apart from the
				// soft-key cells 10 and 11.
				int touch_cell = cur_slot_item * 2 + 2;
				touch_coords[0][touch_cell] = x;
				touch_coords[1][touch_cell] = y;
				touch_coords[2][touch_cell] = canv.arr_i_byte[3][o_i_cur];
				touch_coords[3][touch_cell] = canv.arr_i_byte[4][o_i_cur];
				break;
			}
		default:
			// Unlike the non-touch panel, the slot number here is the option index itself, with no
			// - 1.
			if (context_menu_open && cur_slot <= context_type + 1)
			{
				switch (cur_slot_item)
				{
				case 0:
					if (cur_slot == menu_pos)
					{
						renderSprite(o_i_cur, x, y);
					}
					break;
				case 1:
					renderElement(o_i_cur + (cur_slot == 2 ? context_moves_to_siege : no_siege), x, y);
					break;
				case 2:
					text_new_.setString(x, y, 0, "" + (int) misc_data[misc_data_off[66] + cur_slot],
							cur_slot != menu_pos ? 1 : font_selected);
					break;
				default:
					break;
				}
			}
			break;
		}
	}

	void renderMinimap()
	{
		if (draw_back != -1)
		{
			buf_cur = 0;
			renderBackgroundMinimap();
		}
		buf_cur = 1;
		// Buffer 1 is refreshed from buffer 0 every frame, so overlays drawn on it never
		// accumulate. Buffer 0 is repainted only while draw_back != -1.
		buf_g[buf_cur].drawImage(canv.buf_img[0], 0, 0, 0);
		Graphics graphics = buf_g[buf_cur];
		int clip_dx = dyn_dx + 15;
		int clip_x = minimap_x + clip_dx;
		int clip_dy = dyn_dy + 10;
		setClip(graphics, clip_x, minimap_y + clip_dy, minimap_w, minimap_h);
		// Cursor cells are converted to pixels relative to the scroll origin. For example, cur_x
		// 30, dx 10 and scale 4 give 80 px right of minimap_x.
		renderSprite(2109, minimap_x + (minimap_cur_x - minimap_dx) * minimap_scale - 200,
				minimap_y + (minimap_cur_y - minimap_dy) * minimap_scale - 200);
		setClip(buf_g[buf_cur], 0, 0, 510, GreatCanvas.SSZ_H_BUF);
	}

	void renderBackgroundMinimap()
	{
		draw_back = 4;
		if (draw_back == 4)
		{
			renderDynamic(false);
			draw_back = 4;
			if (minimap_set_cur)
			{
				minimap_cur_x = ai.scr_x + 8;
				minimap_cur_y = ai.scr_y + ai.scr_h_curr / 2;
				minimap_set_cur = false;
			}
			// A map narrower than 440 px is shown whole and never scrolls. Otherwise a 440 px
			// window is centred on the cursor, and its origin is limited to between 0 and map_w -
			// 440 / scale. For map_w 200 at scale 4, the window is 110 cells wide and the origin
			// is at most 90.
			if (ai.map_w * minimap_scale < 440)
			{
				minimap_w = ai.map_w * minimap_scale;
				minimap_dx = 0;
			}
			else
			{
				minimap_w = 440;
				minimap_dx = ai.putInConstraints(minimap_cur_x - minimap_w / 2 / minimap_scale, 0,
						ai.map_w - minimap_w / minimap_scale);
			}
			if (ai.map_h * minimap_scale < MINIMAP_H)
			{
				minimap_h = ai.map_h * minimap_scale;
				minimap_dy = 0;
			}
			else
			{
				minimap_h = MINIMAP_H;
				minimap_dy = ai.putInConstraints(minimap_cur_y - minimap_h / 2 / minimap_scale, 0,
						ai.map_h - minimap_h / minimap_scale);
			}
			minimap_x = (480 - minimap_w) / 2;
			minimap_y = (GreatCanvas.SSZ_H - minimap_h) / 2;
			// frame corners
			renderSprite(2110, minimap_x - 90, minimap_y - 60);
			renderSprite(2111, minimap_x + minimap_w - 90, minimap_y - 60);
			renderSprite(2112, minimap_x + minimap_w - 90, minimap_y + minimap_h - 60);
			renderSprite(2113, minimap_x - 90, minimap_y + minimap_h - 60);
			// frame edges
			int x;
			// Edge sprites are tiled every 20 px, so the last one can overhang when the size is
			// not a multiple of 20.
			for (x = 0; x < minimap_w; x += 20)
			{
				renderSprite(2114, minimap_x + x - 90, minimap_y - 60);
			}
			int y;
			for (y = 0; y < minimap_h; y += 20)
			{
				renderSprite(2115, minimap_x + minimap_w - 90, minimap_y + y - 60);
			}
			for (x = 0; x < minimap_w; x += 20)
			{
				renderSprite(2116, minimap_x + x - 90, minimap_y + minimap_h - 60);
			}
			for (y = 0; y < minimap_h; y += 20)
			{
				renderSprite(2117, minimap_x - 90, minimap_y + y - 60);
			}
			buf_g[buf_cur].setColor(1825);
			Graphics graphics = buf_g[buf_cur];
			int clip_dx = dyn_dx + 15;
			int clip_x = minimap_x + clip_dx;
			int clip_dy = dyn_dy + 10;
			fillRect(graphics, clip_x, minimap_y + clip_dy, minimap_w, minimap_h);
		}
		else
		{
			buf_g[1].drawImage(canv.buf_img[0], misc_data[misc_data_off[12] + draw_back * 2] * 20 * 1,
					misc_data[misc_data_off[12] + draw_back * 2 + 1] * 20 * 1, 0);
			buf_g[0].drawImage(canv.buf_img[1], 0, 0, 0);
		}
		Graphics graphics = buf_g[buf_cur];
		int clip_dx = dyn_dx + 15;
		int clip_x = minimap_x + clip_dx;
		int clip_dy = dyn_dy + 10;
		setClip(graphics, clip_x, minimap_y + clip_dy, minimap_w, minimap_h);
		int x_from;
		if (draw_back == 1)
		{
			x_from = minimap_x + minimap_w - 20;
		}
		else
		{
			x_from = minimap_x;
		}
		int x_to;
		if (draw_back == 0)
		{
			x_to = minimap_x + 20;
		}
		else
		{
			x_to = minimap_x + minimap_w;
		}
		int y_from;
		if (draw_back == 3)
		{
			y_from = minimap_y + minimap_h - 20;
		}
		else
		{
			y_from = minimap_y;
		}
		int y_to;
		if (draw_back == 2)
		{
			y_to = minimap_y + 1;
		}
		else
		{
			y_to = minimap_y + minimap_h;
		}
		// runs of equally coloured cells are merged into one rectangle per row
		int x_pos = 0;
		int x_length = 0;
		int x_type = -1;
		int c_add = -1;
		int y;
		// Each cell is one map tile drawn as scale × scale pixels.
		for (y = y_from; y < y_to; y += minimap_scale)
		{
			for (int x = x_from; x < x_to; x += minimap_scale)
			{
				short map_dyn = map_dynamic[minimap_dy + (y - minimap_y) / minimap_scale][minimap_dx
						+ (x - minimap_x) / minimap_scale];
				byte color_add = 0;
				if (canv.PORT_FOG < 2)
				{
					// Fog is bit-packed with 32 columns per int: column >> 5 picks the word and
					// column & 31 picks the bit, so column 37 is word 1, bit 5. A clear bit in
					// layer 0 paints the cell in the -101 colour class.
					if ((canv.dark_fog[0][minimap_dx + (x - minimap_x) / minimap_scale >> 5][minimap_dy
							+ (y - minimap_y) / minimap_scale] >> (minimap_dx + (x - minimap_x) / minimap_scale & 0x1f)
							& 1) == 0)
					{
						map_dyn = -101;
					}
					else if ((canv.dark_fog[1][minimap_dx + (x - minimap_x) / minimap_scale >> 5][minimap_dy
							+ (y - minimap_y) / minimap_scale] >> (minimap_dx + (x - minimap_x) / minimap_scale & 0x1f)
							& 1) == 0)
					{
						// Explored but not visible: units stored as -1 to -100 are dropped unless
						// bit 1 of their flag is set, and the shaded palette is used.
						if (-map_dyn >= 1 && -map_dyn <= 100 && (un[-map_dyn + 6060] >> 1 & 1) == 0)
						{
							map_dyn = 0;
						}
						color_add = 3;
					}
				}
				if (canv.PORT_FOG == 2 && (canv.dark_fog_cast[minimap_dx + (x - minimap_x) / minimap_scale >> 5][minimap_dy
						+ (y - minimap_y) / minimap_scale] >> (minimap_dx + (x - minimap_x) / minimap_scale & 0x1f) & 1)
						== 0)
				{
					map_dyn = -101;
				}
				int color_idx = 0;
				// The first of 15 ascending thresholds that map_dyn does not exceed picks the
				// colour. A value above all of them draws nothing.
				while (color_idx < 15)
				{
					if (map_dyn > mish_data[mish_data_off[3] + color_idx])
					{
						color_idx++;
						continue;
					}
					// On the last column the pending run is flushed, so runs never span rows.
					// x_type is reset so the next row starts a new run.
					if (x >= x_to - minimap_scale)
					{
						if (x_type == misc_data[misc_data_off[79] + color_idx] && c_add == color_add)
						{
							x_length++;
							fillRect(buf_g[buf_cur], dyn_dx + 15 + x_pos, dyn_dy + 10 + y, x_length * minimap_scale,
									minimap_scale);
						}
						else
						{
							fillRect(buf_g[buf_cur], dyn_dx + 15 + x_pos, dyn_dy + 10 + y, x_length * minimap_scale,
									minimap_scale);
							// color_add 0 reads the R, G, B tables at 73, 74 and 75, while 3 reads
							// 76, 77 and 78. The & 0xff turns signed bytes into 0..255.
							buf_g[buf_cur].setColor(misc_data[misc_data_off[color_add + 73] + color_idx] & 0xff,
									misc_data[misc_data_off[color_add + 74] + color_idx] & 0xff,
									misc_data[misc_data_off[color_add + 75] + color_idx] & 0xff);
							fillRect(buf_g[buf_cur], dyn_dx + 15 + x, dyn_dy + 10 + y, minimap_scale, minimap_scale);
						}
						x_length = 0;
						x_type = -1;
					}
					else if (x_type == misc_data[misc_data_off[79] + color_idx] && c_add == color_add)
					{
						x_length++;
					}
					else
					{
						if (x_length > 0)
						{
							fillRect(buf_g[buf_cur], dyn_dx + 15 + x_pos, dyn_dy + 10 + y, x_length * minimap_scale,
									minimap_scale);
						}
						x_length = 1;
						x_type = misc_data[misc_data_off[79] + color_idx];
						x_pos = x;
						c_add = color_add;
						buf_g[buf_cur].setColor(misc_data[misc_data_off[color_add + 73] + color_idx] & 0xff,
								misc_data[misc_data_off[color_add + 74] + color_idx] & 0xff,
								misc_data[misc_data_off[color_add + 75] + color_idx] & 0xff);
					}
					break;
				}
			}
		}
		// The grid overlay starts offset by the scroll remainder so it moves with the map. For dy
		// 7 at scale 4 this is 28 % 20 = 8 px above.
		for (y = y_from - minimap_dy * minimap_scale % 20; y < y_to; y += 20)
		{
			for (int x = x_from - minimap_dx * minimap_scale % 20; x < x_to; x += 20)
			{
				renderSprite(2118, x, y);
			}
		}
		setClip(buf_g[buf_cur], 0, 0, 510, GreatCanvas.SSZ_H_BUF);
		draw_back = -1;
	}

	void renderMenu()
	{
		if (menuimg == null)
		{
			try
			{
				// The image is loaded once. On IOException it stays null and loading is retried on
				// the next call.
				menuimg = Image.createImage("/s1/menu.png");
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		if (menu_curr == MENU_HC_ABOUT_DEFENCE)
		{
			// iDefence counts consecutive frames in this menu. The menu draws as menu 3 and is
			// switched back after drawing.
			iDefence++;
			menu_curr = 3;
		}
		else
		{
			iDefence = 0;
		}
		if (draw_back != -1)
		{
			buf_cur = 0;
			drawBack:
			{
				if (!back_is_menu && (menu_curr != MENU_HC_QUESTION || !bDialogWindowMenuBack))
				{
					if (menu_curr != MENU_HC_CUSTOM_MENU)
					{
						renderDynamic(false);
						break drawBack;
					}
				}
				buf_g[buf_cur].setClip(0, 0, 510, GreatCanvas.SSZ_H_BUF);
				buf_g[buf_cur].setColor(778);
				buf_g[buf_cur].fillRect(0, 0, 510, GreatCanvas.SSZ_H_BUF);
				if (menuimg == null)
				{
					// Returning here leaves draw_back set, so the background is attempted again
					// next frame.
					if (iDefence > 0)
					{
						menu_curr = MENU_HC_ABOUT_DEFENCE;
					}
					return;
				}
				buf_g[buf_cur].drawImage(menuimg, 0, 0, 0);
			}
			draw_back = -1;
		}
		buf_cur = 1;
		buf_g[buf_cur].drawImage(canv.buf_img[0], 0, 0, 0);
		if (peru_tick >= 0)
		{
			if (peru_stage == 0)
			{
				renderAnimation(295, 0, 0, peru_tick, -1);
			}
			else if (level_curr == 0)
			{
				renderSprite(2271, 0, 0);
			}
		}
		if (panel_anim >= 0)
		{
			renderAnimation(panel_anim, 240, GreatCanvas.SSZ_H / 2, panel_anim_tick, -1);
		}
		else
		{
			int iMnuYShift = 0;
			if (back_is_menu)
			{
				// Fixed vertical nudge of the menu panel for the 208 and 180 px screen heights
				// only.
				if (GreatCanvas.SSZ_H == 208)
				{
					iMnuYShift = 5;
				}
				else if (GreatCanvas.SSZ_H == 180)
				{
					iMnuYShift = 15;
				}
			}
			if (menu_curr != 12 && menu_curr != 9)
			{
				if (menu_curr != 62 && menu_curr != 16)
				{
					if (menu_curr == 18)
					{
						renderObj(140, 240, GreatCanvas.SSZ_H / 2, 1, 0);
					}
					else if (menu_curr == 8)
					{
						renderObj(143, 240, GreatCanvas.SSZ_H / 2, 1, 0);
					}
					else if ((misc_data[misc_data_off[89] + (menu_curr >> 3)] & 1 << (menu_curr & 7)) == 0)
					{
						panel_is_text = false;
						renderObj(139, 240, GreatCanvas.SSZ_H / 2 + iMnuYShift, 1, 0);
						// The cursor moves MENU_INTERVAL per line, plus half an interval in the
						// menu_ddir direction.
						renderSprite(1936, 150,
								menu_y + (menu_pos - menu_first_line) * MENU_INTERVAL + MENU_INTERVAL / 2 * menu_ddir
										+ 8 + 0 - 60);
					}
					else
					{
						panel_is_text = true;
						renderObj(139, 240, GreatCanvas.SSZ_H / 2 + iMnuYShift, 1, 0);
					}
				}
				else
				{
					renderObj(142, 240,
							GreatCanvas.SSZ_H / 2 + (GreatCanvas.SSZ_H == 208 && back_is_menu ? 5
									: GreatCanvas.SSZ_H == 180 && back_is_menu ? 15 : 0), 1, 0);
				}
			}
			else
			{
				renderObj(141, 240, GreatCanvas.SSZ_H / 2 + iMnuYShift, 1, 0);
			}
		}
		if (iDefence > 0)
		{
			menu_curr = MENU_HC_ABOUT_DEFENCE;
		}
		else
		{
			// The bottom bar is skipped while the menu_curr swap is in effect.
			renderObj(144, 0, GreatCanvas.SSZ_H, 1, 0);
		}
	}

	boolean checkTerritory(int x, int y, int bu_type)
	{
		boolean free = false;
		// Scans the building footprint, with width in arr_i_byte row 18 and height in row 19. The
		// footprint must lie inside map_dynamic and the fog arrays.
		for (int y1 = y; y1 < canv.arr_i_byte[19][bu_type] + y; y1++)
		{
			for (int x1 = x; x1 < canv.arr_i_byte[18][bu_type] + x; x1++)
			{
				// occupied or hidden by fog
				if (map_dynamic[y1][x1] != 0 || canv.PORT_FOG < 2 && ((canv.dark_fog[0][x1 >> 5][y1] >> (x1 & 0x1f) & 1)
						== 0 || (canv.dark_fog[1][x1 >> 5][y1] >> (x1 & 0x1f) & 1) == 0)
						|| canv.PORT_FOG == 2 && (canv.dark_fog_cast[x1 >> 5][y1] >> (x1 & 0x1f) & 1) == 0)
				{
					return free;
				}
			}
		}
		// With every cell free and visible, the result depends only on is_cur_bu_set.
		free = is_cur_bu_set;
		return free;
	}

	void parseBlock
	()
	{
	}

	void verifyBugload()
	{
	}

	boolean createBuilding(byte bu_type, int x, int y, int clan, int base, boolean build_fast)
	{
		if(canv.clan_stat[clan][1] >= 50) return false;
		// Each clan owns slots clan*50+1 to (clan+1)*50; a zero at offset 5454 marks a slot as
		// free.
		for(byte cu_i = (byte)(clan*50 + 1); cu_i <= (clan+1)*50; cu_i++)
		{
			if(un[cu_i+5454] == 0)
			{
				un[cu_i+6363] = (byte)x;
				un[cu_i+6464] = (byte)y;
				// Stores the centre, so a building 3 wide placed at x=10 gets 11; offset 6161
				// holds the last column, 12.
				un[cu_i+5252] = (byte)(un[cu_i+6363] + (canv.arr_i_byte[18][bu_type]/2));
				un[cu_i+5353] = (byte)(un[cu_i+6464] + (canv.arr_i_byte[19][bu_type]/2));
				un[cu_i+6161] = (byte)(un[cu_i+6363] + canv.arr_i_byte[18][bu_type] - 1);
				// Unlike the column at offset 6161, this is one past the bottom row (y plus
				// height).
				un[cu_i+6262] = (byte)(un[cu_i+6464] + canv.arr_i_byte[19][bu_type]);
				un[cu_i+5656] = bu_type;
				if(build_fast)
				{
					un[cu_i+5454] = misc_data[misc_data_off[59] + bu_type];
					un[cu_i+6060] = 0;
				}
				else
				{
					// A slow build starts at a tenth of the table value, read unsigned; 200 gives
					// 20. Offset 6060 then flags it as under construction.
					un[cu_i+5454] = (byte)((misc_data[misc_data_off[59] + bu_type]&255) / 10);
					un[cu_i+6060] = 1;
				}
				un[cu_i+6565] = un[cu_i+5959] = un[cu_i+5757] = un[cu_i+7070] = 0;
				un[cu_i+6868] = un[cu_i+6767] = -1;
				un[cu_i+6666] = (byte)base;
				un[cu_i+5858] = canv.curr_add_id;
				un[cu_i+6969] = -1;
				un[cu_i+5555] = 0;
				canv.curr_add_id++;
				for(int y1 = y; y1 < y + canv.arr_i_byte[19][bu_type]; y1++)
					for(int x1 = x; x1 < x + canv.arr_i_byte[18][bu_type]; x1++)
						map_dynamic[y1][x1] = (byte)(-cu_i);
				canv.clan_stat[clan][1]++;
				if(clan == canv.own_clan)
				{
					cur_bu = -1;
					if(canv.PORT_FOG == 2)
						ai.clearFogArea(un[cu_i + 5252], un[cu_i + 5353], ai.bu_type_sight[bu_type]);
				}
				ai.addToHash(-cu_i);
				ai.calcEnergy(clan);
				if(clan == canv.gai_clan && misc_data[misc_data_off[94] + bu_type] % 3 == 0)
					ai.gai_cc_count[base]++;
				// Requests a redraw only when the footprint overlaps the visible area, which is 16
				// columns wide.
				if(canv.arr_i_byte[18][bu_type]+x > ai.scr_x && canv.arr_i_byte[19][bu_type]+y > ai.scr_y && x < ai.scr_x + 16 && y < ai.scr_y + ai.scr_h_curr)
					draw_back = 4;
				return true;
			}
		}
		return false;
	}

	void verifyDump()
	{
	}

	void verifyCheat
	()
	{
		boolean none = false;
		byte[] cheat_keys = {3, 7, 7, 9};
		// The sequence 3,7,7,9 must be entered first; the next key then picks the effect and the
		// sequence is reset.
		if(cheat_pos >= 4)
		{
			cheat_pos = 0;
			switch(canv.key_code)
			{
			case 1:
				canv.cheat_invulnerability = (canv.cheat_invulnerability ? none : true);
				break;
			case 3:
				canv.cheat_map_open = !canv.cheat_map_open;
				if(canv.PORT_FOG < 2)
					for(int i = 0; i < 4; i++)
						for(int j = 0; j < 128; j++)
						{
							int[] tmp_fog = canv.dark_fog[0][i];
							canv.dark_fog[1][i][j] = tmp_fog[j] = -1;
						}
				if(canv.PORT_FOG == 2)
					for(int i = 0; i < 4; i++)
						for(int j = 0; j < 128; j++)
							canv.dark_fog_cast[i][j] = -1;
				break;
			case 7:
				canv.clan_stat[canv.own_clan][4] = (short)ai.putInConstraints(canv.clan_stat[canv.own_clan][4]+5000, 0, 30000);
				break;
			case 9:
				ai.win_status = 1;
				ai.win_tick = 50;
				break;
			default:
				break;
			}
			canv.key_code = -1;
		}
		else
		{
			// A wrong key restarts the sequence, but it is checked again at position 0, so a wrong
			// key that is a 3 starts a new sequence.
			if(cheat_keys[cheat_pos] != canv.key_code)
				cheat_pos = 0;
			if(cheat_keys[cheat_pos] == canv.key_code)
				cheat_pos++;
		}
	}

	/**
	 * Packs each value into 'bit' bits, most significant first. 'add' shifts values up so
	 * negatives fit; add=1 stores -1 as 0. Pending bits stay in sba_l and sba_k, so consecutive
	 * calls share bytes.
	 */
	void saveArray
	(boolean[] flags, byte[] bt, short[] sh, int[] in, int bit, int offs, int len, int add)
	{
		try
		{
		for(sba_i = offs; sba_i < offs + len; sba_i++)
		{
			sba_l <<= bit;
			sba_k += bit;
			if(flags != null)
			{
				if(flags[sba_i] == true)
					sba_l++;
			}
			else if(bt != null)
				sba_l += bt[sba_i] + add;
			else if(sh != null)
				sba_l += sh[sba_i] + add;
			else if(in != null)
				sba_l += in[sba_i] + add;
			// Flushes whole bytes once 32 bits are pending or at the last element; fewer than 8
			// leftover bits are carried into the next call.
			if(sba_k >= 32 || sba_i == offs + len - 1)
				while(sba_k >= 8)
				{
					das.write((int)(sba_l >> (sba_k-8)));
					sba_k -= 8;
				}
		}
		}
		catch(Exception e)
		{
		}
	}

	void loadArray
	(boolean[] flags, byte[] bt, short[] sh, int[] in, int bit, int offs, int len, int add)
	{
		try
		{
		// Builds a mask of the low 'bit' bits; for bit=5 it is 31.
		sba_mask = 1;
		for(sba_i = 0; sba_i < bit; sba_i++) sba_mask *= 2;
		sba_mask--;
		for(sba_i = offs; sba_i < offs + len; sba_i++)
		{
			while(sba_k < bit)
			{
				sba_l <<= 8;
				sba_l += dis.read();
				sba_k += 8;
			}
			// Reads must use the same bit widths, order and 'add' values as the matching saveArray
			// calls, because leftover bits carry over here as well.
			sba_j = (int)((sba_l >> (sba_k-bit)) & sba_mask);
			sba_j -= add;
			if(flags != null)
			{
				if(sba_j > 0)
					flags[sba_i] = true;
				else
					flags[sba_i] = false;
			}
			else if(bt != null) bt[sba_i] = (byte)sba_j;
			else if(sh != null) sh[sba_i] = (short)sba_j;
			else if(in != null) in[sba_i] = sba_j;
			sba_k -= bit;
		}
		}
		catch(Exception e)
		{
		}
	}

	public String storeMap(byte[] dataMap, int iMapNumber)
	{
		String strError = "1011";
		try
		{
			int mapLen = dataMap.length;
			// Record layout is a 2-byte big-endian length and then the map; 300 bytes give 0x01,
			// 0x2C. loadMap reads the length as a signed short, so maps must stay under 32768
			// bytes.
			byte[] data = new byte[mapLen+2];
			data[0] = (byte)((mapLen>>8)&255);
			data[1] = (byte)(mapLen&255);
			System.arraycopy(dataMap, 0, data, 2, mapLen);
			String strRSName = "aow2m" + iMapNumber;
			try
			{
				// The old store is deleted so the map is always record 1.
				RecordStore.deleteRecordStore(strRSName);
			}
			catch(Exception e){}

			try
			{
				RecordStore rs = RecordStore.openRecordStore(strRSName, true);
				try
				{
					rs.addRecord(data, 0, data.length);
				}
				finally
				{
					rs.closeRecordStore();
				}
				strError = null;
			}
			catch(RecordStoreFullException e)
			{
				strError = DrawText.textsAll[1][47];
			}
		}
		catch (Exception ex)
		{}
		// Returns null on success, a text when the store is full, and "1011" for any other
		// failure.
		return strError;
	}

	public void deleteMap(int iMapNumber)
	{
		try
		{
			String strRSName = "aow2m" + iMapNumber;
			RecordStore.deleteRecordStore(strRSName);
		}
		catch (Exception ex)
		{}
	}

	boolean loadMap(int map_nmb)
	{
		boolean ret_val = false;
		// index of the last byte written into map_load_data
		int map_i_j = 0;
		try
		{
			managerRms = RecordStore.openRecordStore("aow2m" + map_nmb, true);
			if(managerRms.getNumRecords() > 0)
			{
				byte[] data = managerRms.getRecord(1);
				try
				{
					ByteArrayInputStream dais = new ByteArrayInputStream(data);
					dis = new DataInputStream(dais);
					int lgth = dis.readShort();

					for (int i = 0; i < lgth; i++)
					{
						canv.map_load_data[i] = dis.readByte();
						map_i_j = i;
					}
					ret_val = true;
				}
				catch(Exception e)
				{
				}
				if(dis != null) dis.close();

				// Bytes of the /dmt resource are appended directly after the map bytes.
				InputStream dmtStream = Porting.getResourceAsStream("/dmt");
				if(dmtStream != null)
				{
					try
					{
						int nRead;
						while ((nRead = dmtStream.read()) != -1)
						{
							map_i_j++;
							canv.map_load_data[map_i_j] = (byte)(nRead&255);
						}
					}
					catch (IOException ex){}
					finally
					{
						dmtStream.close();
					}
				}
			}
			managerRms.closeRecordStore();
			managerRms = null;
		}
		catch(Exception e)
		{
		}
		return ret_val;
	}

	void saveTick()
	{
		try
		{
			RecordStore.deleteRecordStore("aow213");
		}
		catch(Exception e)
		{
		}
		try
		{
			managerRms = RecordStore.openRecordStore("aow213", true);
			ByteArrayOutputStream das_baos = new ByteArrayOutputStream();
			das = new DataOutputStream(das_baos);
			das.writeInt(saved_tick);
			das.writeInt(saved_overplay);
			byte[] data = das_baos.toByteArray();
			das.close();
			try
			{
				managerRms.addRecord(data, 0, data.length);
			}
			finally
			{
				managerRms.closeRecordStore();
			}
		}
		catch(Exception e)
		{
		}
	}

	void loadTick()
	{
		boolean loaded;
		try
		{
			loaded = true;
			managerRms = RecordStore.openRecordStore("aow213", true);
			if(managerRms.getNumRecords() > 0)
			{
				byte[] data = managerRms.getRecord(1);
				try
				{
					ByteArrayInputStream dais = new ByteArrayInputStream(data);
					dis = new DataInputStream(dais);
					saved_tick = dis.readInt();
					saved_overplay = dis.readInt();
				}
				catch(Exception e)
				{
					loaded = false;
				}
				if(dis != null) dis.close();
			}
			else loaded = false;
			// A missing or unreadable record resets both counters to 0.
			managerRms.closeRecordStore();
			if(loaded == false)
			{
				saved_tick = 0;
				saved_overplay = 0;
			}
		}
		catch(Exception e)
		{
		}
	}

	void saveSettings()
	{
		try
		{
			RecordStore.deleteRecordStore("aow212");
		}
		catch(Exception e)
		{
		}
		try
		{
			managerRms = RecordStore.openRecordStore("aow212", true);
			ByteArrayOutputStream das_baos = new ByteArrayOutputStream();
			das = new DataOutputStream(das_baos);
			// Field order here must match loadSettings exactly.
			das.writeInt(midlet_id);

			das.writeByte(saved_level_camp);
			das.writeByte(started_level_camp);
			int i = 0;
			for(;i<bOpenedCustomLevels.length;i++) das.writeBoolean(bOpenedCustomLevels[i]);
			synchronized(vDownloadedCustomLevels)
			{
				int iOpenedCustomLevelsCnt = vDownloadedCustomLevels.size();
				// Only one byte holds the count, so counts above 255 wrap.
				das.writeByte(iOpenedCustomLevelsCnt&255);
				if(iOpenedCustomLevelsCnt > 0)
				{
					for(i = 0; i < iOpenedCustomLevelsCnt; i++)
					{
						String[] stmStr = (String[])vDownloadedCustomLevels.elementAt(i);
						das.writeUTF(stmStr[0]);
						das.writeUTF(stmStr[1]);
					}
				}
			}
			for(i = 0; i < tmpAchievements.length; i++)
				das.writeByte(tmpAchievements[i]);
			for(i = 0; i < bbSingleLevels.length; i++)
				das.writeByte(bbSingleLevels[i]);
			das.writeByte(saved_level_cust);

			das.writeBoolean(tutorial);

			das.writeByte(canv.PRODUCTIVITY);
			das.writeByte(saved_diff_camp);
			das.writeByte(saved_diff_cust);

			das.writeByte(licence_curr&255);

			das.writeShort(canv.clan_stat[canv.own_clan][10]);
			das.writeShort(canv.clan_stat[canv.own_clan][9]);

			byte[] data = das_baos.toByteArray();
			das.close();
			try
			{
				managerRms.addRecord(data, 0, data.length);
			}
			finally
			{
				managerRms.closeRecordStore();
			}
			managerRms = null;
		}
		catch(Exception e)
		{
		}
	}

	void saveNextByte
	(int n)
	{
		try
		{
		// Bytes are XORed with the repeating xor_c key, and z advances through it; loading must
		// start at the same z as saving.
		das.writeByte(xor_c[z] ^ n);
		z = (z + 1) % xor_c.length;
		}
		catch(Exception e)
		{
		}
	}

	int loadNextByte
	()
	{
		int ret = 0;
		try
		{
			ret = dis.readByte() ^ xor_c[z];
			z = (z + 1) % xor_c.length;
		}
		catch(Exception e)
		{
		}
		return ret;
	}

	void loadSettings()
	{
		boolean loaded;
		try
		{
			loaded = true;
			managerRms = RecordStore.openRecordStore("aow212", true);
			if(managerRms.getNumRecords() > 0)
			{
				byte[] data = managerRms.getRecord(1);
				try
				{
					ByteArrayInputStream dais = new ByteArrayInputStream(data);
					dis = new DataInputStream(dais);
					midlet_id = dis.readInt();

					saved_level_camp = dis.readByte();
					started_level_camp = dis.readByte();
					int i = 0;
					for(;i<bOpenedCustomLevels.length;i++) bOpenedCustomLevels[i] = dis.readBoolean();
					vDownloadedCustomLevels.removeAllElements();
					int iOpenedCustomLevelsCnt = dis.readByte()&255;
					if(iOpenedCustomLevelsCnt > 0)
					{
						vDownloadedCustomLevels.removeAllElements();
						for(i = 0;i<iOpenedCustomLevelsCnt;i++)
						{
							String[] tmpLevelInfo = {dis.readUTF(), dis.readUTF()};
							vDownloadedCustomLevels.addElement(tmpLevelInfo);
						}
					}
					for(i = 0; i < tmpAchievements.length;i++)
						tmpAchievements[i] = dis.readByte();
					for(i = 0; i < bbSingleLevels.length;i++)
						bbSingleLevels[i] = dis.readByte();
					saved_level_cust = dis.readByte();

					tutorial = dis.readBoolean();

					canv.PRODUCTIVITY = dis.readByte();
					saved_diff_camp = dis.readByte();
					saved_diff_cust = dis.readByte();

					licence_curr = dis.readByte()&255;

					canv.clan_stat[canv.own_clan][10] = dis.readShort();
					canv.clan_stat[canv.own_clan][9] = dis.readShort();
				}
				catch(Exception e)
				{
					loaded = false;
				}
				if(dis != null) dis.close();
			}
			else loaded = false;
			managerRms.closeRecordStore();
			managerRms = null;
			if(loaded == false)
			{
				// Picks a new nine-digit id from 100000000 to 999999999.
				midlet_id = 100000000 + (ai.rand_.nextInt()&0x7fffffff)%900000000;
				saved_level_camp = -1;
				started_level_camp = -1;
				saved_level_cust = -1;
				for(int i = 0; i < bOpenedCustomLevels.length; i++) bOpenedCustomLevels[i] = false;
				vDownloadedCustomLevels.removeAllElements();
				Porting.currentLang = -1;
				licence_curr = 0;
			}
			// Runs on every load, so productivity is applied and the store is rewritten even when
			// defaults were used.
			setProductivity(-1, canv.PRODUCTIVITY);
			saveSettings();
		}
		catch(Exception e)
		{
		}
	}

	void saveGame() {
		try {
			int i;
			//no saving while any of the defence properties is set
			for (i = 0; i < Ai.strDefenceParamID.length; i++) {
				if (Porting.getProperty(Ai.strDefenceParamID[i], 1) > 0) {
					return;
				}
			}
			try {
				RecordStore.deleteRecordStore(game_type_curr == 0 ? "aow211" : "aow214");
			} catch (Exception ex) { }
			// The old store is deleted first so the new record becomes record 1, which is the only
			// record loadGame reads.
			managerRms = RecordStore.openRecordStore(game_type_curr == 0 ? "aow211" : "aow214", true);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			das = new DataOutputStream(baos);

			// Every field below must be read back by loadGame in exactly this order and width,
			// because the record has no tags or version and a single shifted byte misreads
			// everything after it.
			das.writeByte(canv.curr_add_id);
			das.writeInt(canv.global_tick);
			das.writeByte(canv.own_clan);
			das.writeInt(ai.fire_from);
			das.writeInt(ai.fire_count);
			das.writeByte(ai.gai_script_pos);
			das.writeByte(ai.win_cond);
			das.writeByte(points_param);
			das.writeByte(points_u_param);
			das.writeByte(ai.loss_cond);
			das.writeByte(ai.objectives_curr);
			das.writeInt(ai.gai_last_command_tick);
			das.writeInt(ai.gai_script_loop);
			das.writeByte(ai.gai_troop_min);
			das.writeByte(ai.scr_x);
			das.writeByte(ai.scr_y);
			das.writeLong(ai.upgrades_made);
			das.writeByte(ai.win_status);
			das.writeByte(ai.win_tick);
			das.writeByte(ai.troop_coeff_own);
			das.writeByte(ai.troop_coeff_gai);
			das.writeByte(cur_x);
			das.writeByte(cur_y);
			das.writeByte(minimap_scale);
			das.writeByte(dialog_final);

			// The fog block is 4 x 128 ints (2048 bytes) when PORT_FOG is below 3 and absent
			// otherwise, so a save read with a different PORT_FOG misaligns the rest of the
			// record.
			if( canv.PORT_FOG < 2 ){
				for ( i = 0; i < 4; i++) {
					for(int j = 0; j < 128; j++ ){
						das.writeInt(canv.dark_fog[0][i][j]);
					}
				}
			} else
			if( canv.PORT_FOG < 3 ){
				for ( i = 0; i < 4; i++) {
					for(int j = 0; j < 128; j++ ){
						das.writeInt(canv.dark_fog_cast[i][j]);
					}
				}
			}

			//map cells with values 121..123
			int k = 0;
			for(i = 0; i < ai.map_h; i++){
				for( int j = 0; j < ai.map_w; j++){
					if( map_dynamic[i][j] >= 121 && map_dynamic[i][j] <= 123 ){
						k++;
					}
				}
			}
			das.writeInt(k);
			for(i = 0; i < ai.map_h; i++){
				for( int j = 0; j < ai.map_w; j++){
					if( map_dynamic[i][j] >= 121 && map_dynamic[i][j] <= 123 ){
						das.writeByte(j);
						das.writeByte(i);
						das.writeByte(map_dynamic[i][j] - 121);
					}
				}
			}

			//map cells with values 1001..1200
			k = 0;
			for(i = 0; i < ai.map_h; i++){
				for( int j = 0; j < ai.map_w; j++){
					if( map_dynamic[i][j] >= 1001 && map_dynamic[i][j] <= 1200){
						k++;
					}
				}
			}
			das.writeInt(k);
			for(i = 0; i < ai.map_h; i++){
				for( int j = 0; j < ai.map_w; j++){
					if( map_dynamic[i][j] >= 1001 && map_dynamic[i][j] <= 1200){
						das.writeByte(j);
						das.writeByte(i);
						// Values 1001..1200 are stored as 0..199, which overflows a signed byte;
						// loadGame masks with 0xff, so 1200 goes out as 199, reads back as -1 and
						// becomes 199 + 1001 again.
						das.writeByte(map_dynamic[i][j] - 1001 );
					}
				}
			}

			// The bit buffer must be empty before the first packed array; loadGame resets it at
			// the same point.
			sba_k = 0;
			saveArray(null, null, canv.clan_stat[0], null, 18, 0, 10, 65536);
			saveArray(null, null, canv.clan_stat[1], null, 18, 0, 10, 65536);

			for(i = 1; i <= 4; i++ ){
				saveArray(null, un_groups[i], null, null, 7, 0, 51, 0);
			}

			//units
			int off = 0;
			for(i = 0; i < 72; i++ ){
				if( misc_data[ misc_data_off[8] + i] > 0 ){
					saveArray(null, un, null, null, misc_data[misc_data_off[8] + i],
					off + 1, 100,
					misc_data[misc_data_off[9] + i] & 0xff );
				}
				off += 101;
			}

			//creation queue
			saveArray( null, ai.bu_queue_type, null, null, 5, 0, 60, 1 );
			saveArray( null, ai.bu_queue_count, null, null, 6, 0, 60, 1 );
			saveArray( null, ai.bu_queue_bu, null, null, 7, 0, 60, 1 );

			//missiles
			saveArray(null, ai.fire_x, null, null, 7, 0, 400, 0);
			saveArray(null, ai.fire_y, null, null, 7, 0, 400, 0);
			saveArray(null, ai.fire_dx, null, null, 5, 0, 400, 16);
			saveArray(null, ai.fire_dy, null, null, 5, 0, 400, 16);
			saveArray(null, ai.fire_subj, null, null, 8, 0, 400, 128);
			saveArray(null, ai.fire_obj, null, null, 8, 0, 400, 128);
			saveArray(null, ai.fire_obj_add_id, null, null, 8, 0, 400, 128);
			saveArray(null, ai.fire_vel_x, null, null, 8, 0, 400, 128);
			saveArray(null, ai.fire_vel_y, null, null, 8, 0, 400, 128);
			saveArray(null, ai.fire_orient, null, null, 5, 0, 400, 0);
			saveArray(null, ai.fire_step, null, null, 5, 0, 400, 1);
			saveArray(null, ai.fire_length, null, null, 5, 0, 400, 1);
			saveArray(null, ai.fire_height, null, null, 5, 0, 400, 1);
			saveArray(null, ai.fire_type, null, null, 5, 0, 400, 1);

			saveArray( ai.gai_base_finished, null, null, null, 1, 0, 3, 0 );
			saveArray( null, ai.gai_base_type, null, null, 5, 0, 3, 0 );
			saveArray( null, ai.gai_cc_count, null, null, 5, 0, 3, 0 );
			saveArray( ai.gai_is_building_walls, null, null, null, 1, 0, 3, 0 );
			saveArray( ai.gai_basearea_intrusion, null, null, null, 1, 0, 3, 0 );

			saveArray( null, ai.gai_army_set[0], null, null, 5, 0, 3, 1 );
			saveArray( null, ai.gai_army_set[1], null, null, 5, 0, 3, 1 );
			saveArray( null, ai.gai_attack_set, null, null, 5, 0, 3, 1 );

			saveArray( null, null, null, ai.gai_next_attack_tick, 24, 0, 3, 1 );
			saveArray( null, null, null, ai.gai_attack_wait_tick, 24, 0, 3, 1 );
			saveArray( null, null, null, ai.gai_next_order_tick, 24, 0, 3, 1 );

			//flush the remaining buffered bits
			if(sba_k > 0) { das.write((int) (sba_l << 8 - sba_k)); }
			das.writeByte(create_set_save);

			das.writeByte(ai.gai_attack_full_wait);

			byte[] data = baos.toByteArray();
			das.close();
			try
			{
				managerRms.addRecord(data, 0, data.length);
			}
			finally
			{
				managerRms.closeRecordStore();
			}
			return;
		} catch (Exception ex) { }
	}

	void loadGame() {
		try {
			// This builds the same two store names that saveGame uses, so both must change
			// together.
			managerRms = RecordStore.openRecordStore("aow21" + (game_type_curr == 0 ? "1" : "4"), true);
			int i;
			if (managerRms.getNumRecords() > 0) {
				byte[] data = managerRms.getRecord(1);
				try {
					ByteArrayInputStream bais = new ByteArrayInputStream(data);
					dis = new DataInputStream(bais);

					canv.curr_add_id = dis.readByte();
					canv.global_tick = dis.readInt();
					canv.own_clan = dis.readByte();
					ai.fire_from = dis.readInt();
					ai.fire_count = dis.readInt();
					ai.gai_script_pos = dis.readByte();
					ai.win_cond = dis.readByte();
					points_param = dis.readByte();
					points_u_param = dis.readByte();
					ai.loss_cond = dis.readByte();
					ai.objectives_curr = dis.readByte();
					ai.gai_last_command_tick = dis.readInt();
					ai.gai_script_loop = dis.readInt();
					ai.gai_troop_min = dis.readByte();
					ai.scr_x = dis.readByte();
					ai.scr_y = dis.readByte();
					ai.upgrades_made = dis.readLong();
					ai.win_status = dis.readByte();
					ai.win_tick = dis.readByte();
					ai.troop_coeff_own = dis.readByte();
					ai.troop_coeff_gai = dis.readByte();
					cur_x = dis.readByte();
					cur_y = dis.readByte();
					minimap_scale = dis.readByte();
					dialog_final = dis.readByte();

					if( canv.PORT_FOG < 2 ){
						for ( int i1 = 0; i1 < 4; i1++) {
							for(int j = 0; j < 128; j++ ){
								canv.dark_fog[0][i1][j] = dis.readInt();
							}
						}
					}else
					if( canv.PORT_FOG < 3 ){
						for ( i = 0; i < 4; i++) {
							for(int j = 0; j < 128; j++ ){
								canv.dark_fog_cast[i][j] = dis.readInt();
							}
						}
					}

					int k = dis.readInt();
					for (i = 0; i < k; i++) {
						int x = dis.readByte();
						int y = dis.readByte();
						map_dynamic[y][x] = (short) (dis.readByte() + 121);
					}
					k = dis.readInt();
					for (i = 0; i < k; i++) {
						int x = dis.readByte();
						int y = dis.readByte();
						map_dynamic[y][x] = (short) ((dis.readByte() & 0xff) + 1001);
					}

					sba_k = 0;
					loadArray(null, null, canv.clan_stat[0], null, 18, 0, 10, 65536);
					loadArray(null, null, canv.clan_stat[1], null, 18, 0, 10, 65536);
					for(i = 1; i <= 4; i++ ){
						loadArray(null, un_groups[i], null, null, 7, 0, 51, 0);
					}

					//units
					int off = 0;
					for(i = 0; i < 72; i++ ){
						if( misc_data[ misc_data_off[8] + i] > 0 ){
							loadArray(null, un, null, null, misc_data[misc_data_off[8] + i],
							off + 1, 100,
							misc_data[misc_data_off[9] + i] & 0xff );
						} else {
							// Fields that are not saved are cleared rather than left over from the
							// game that was running before.
							for (int j = 1; j < 101; j++) {
								un[off + j] = 0;
							}
						}
						off += 101;
					}

					//creation queue
					loadArray( null, ai.bu_queue_type, null, null, 5, 0, 60, 1 );
					loadArray( null, ai.bu_queue_count, null, null, 6, 0, 60, 1 );
					loadArray( null, ai.bu_queue_bu, null, null, 7, 0, 60, 1 );

					//missiles
					loadArray(null, ai.fire_x, null, null, 7, 0, 400, 0);
					loadArray(null, ai.fire_y, null, null, 7, 0, 400, 0);
					loadArray(null, ai.fire_dx, null, null, 5, 0, 400, 16);
					loadArray(null, ai.fire_dy, null, null, 5, 0, 400, 16);
					loadArray(null, ai.fire_subj, null, null, 8, 0, 400, 128);
					loadArray(null, ai.fire_obj, null, null, 8, 0, 400, 128);
					loadArray(null, ai.fire_obj_add_id, null, null, 8, 0, 400, 128);
					loadArray(null, ai.fire_vel_x, null, null, 8, 0, 400, 128);
					loadArray(null, ai.fire_vel_y, null, null, 8, 0, 400, 128);
					loadArray(null, ai.fire_orient, null, null, 5, 0, 400, 0);
					loadArray(null, ai.fire_step, null, null, 5, 0, 400, 1);
					loadArray(null, ai.fire_length, null, null, 5, 0, 400, 1);
					loadArray(null, ai.fire_height, null, null, 5, 0, 400, 1);
					loadArray(null, ai.fire_type, null, null, 5, 0, 400, 1);

					loadArray( ai.gai_base_finished, null, null, null, 1, 0, 3, 0 );
					loadArray( null, ai.gai_base_type, null, null, 5, 0, 3, 0 );
					loadArray( null, ai.gai_cc_count, null, null, 5, 0, 3, 0 );
					loadArray( ai.gai_is_building_walls, null, null, null, 1, 0, 3, 0 );
					loadArray( ai.gai_basearea_intrusion, null, null, null, 1, 0, 3, 0 );

					loadArray( null, ai.gai_army_set[0], null, null, 5, 0, 3, 1 );
					loadArray( null, ai.gai_army_set[1], null, null, 5, 0, 3, 1 );
					loadArray( null, ai.gai_attack_set, null, null, 5, 0, 3, 1 );

					loadArray( null, null, null, ai.gai_next_attack_tick, 24, 0, 3, 1 );
					loadArray( null, null, null, ai.gai_attack_wait_tick, 24, 0, 3, 1 );
					loadArray( null, null, null, ai.gai_next_order_tick, 24, 0, 3, 1 );

					create_set_save = dis.readByte();
					// The preset is applied as soon as it is read, before the rest of the state is
					// rebuilt.
					ai.setPreset(create_set_save);
					ai.gai_attack_full_wait = dis.readByte();
				} catch (Exception ex) { }

				if (dis != null) {
					dis.close();
				}
			}

			managerRms.closeRecordStore();

			//reapply upgrades that are not still in progress
			un_groups[0][50] = 0;
			// Bits 0..47 of upgrades_made are upgrades, 24 per clan; i / 24 picks units 1..50 or
			// 51..100. An upgrade is reapplied unless a unit whose field 54 is neither 0 nor -1,
			// whose field 56 is 4 or 12, has field 68 equal to i.
			for (i = 0; i < 48; i++) {
				if ((ai.upgrades_made & (1L << i)) != 0L) {
					boolean to_make = true;
					for (int j = (i / 24) * 50 + 1; j <= ((i / 24) + 1) * 50; j++) {
						if (((un[j + 5454] + 1) & 0xff) > 1
								&& (un[j + 5656] == 4 || un[j + 5656] == 12)
								&& un[j + 6868] == i) {
							to_make = false;
							break;
						}
					}
					if (to_make) {
						ai.setUpgrade(i);
					}
				}
			}

			for(i = 0; i < 2; i++){
				ai.calcEnergy( i );
			}
			for(i = 1; i < 101; i++) {
				un[ i + 5151 ] = -1;
			}

			//mark occupied cells on the map
			for(i = 1; i <= 100; i++) {
				if( un[ i + 5454 ] != 0 ){
					for( int x = 0; x < canv.arr_i_byte[18][un[i + 5656]]; x++ ){
						for( int y = 0; y < canv.arr_i_byte[19][un[i + 5656]]; y++ ){
							map_dynamic[un[i + 6464] + y][un[i + 6363] + x] = (short) -i;
						}
					}
				}
			}

			for(byte i1 = 1; i1 <= 100; i1++) {
				if( un[ i1 + 1616 ] != 0 ){
					if( map_dynamic[ un[i1 + 101] ][ un[i1] ] == 0 ){
						map_dynamic[ un[i1 + 101] ][ un[i1] ] = i1;
					}
					// Units with flag 0x10 in field 28 also mark with 127 a cell at an offset read
					// from the table at misc_data_off[1], provided that cell is empty.
					if( ( un[ i1 + 2828 ] & 0x10 ) != 0 && map_dynamic[ un[i1 + 101]
							+ misc_data[misc_data_off[1] + 8 + un[i1 + 404]] ][ un[i1]
							+ misc_data[misc_data_off[1] + un[i1 + 404]] ] == 0 ){
						map_dynamic[ un[i1 + 101] + misc_data[misc_data_off[1] + 8 + un[i1 + 404]] ][ un[i1]
								+ misc_data[misc_data_off[1] + un[i1 + 404]] ] = 127;
					}
				}
			}

			ai.fillHash();
			loadTick();
			// A stored tick later than the loaded game's tick counts as one overplay, and the
			// stored tick is moved back to match.
			if (saved_tick > canv.global_tick) {
				saved_overplay++;
				saved_tick = canv.global_tick;
				saveTick();
			}
			if( canv.PORT_FOG < 2 ){
				ai.clearFog();
			}
			if (game_type_curr == 0) {
				difficulty = saved_diff_camp;
			} else {
				difficulty = saved_diff_cust;
			}

			//rebuild base building lists of the ai
			for (byte k = 0; k < 3; k++) {
				if (ai.gai_base_type[k] > 0) {
					ai.gai_base_bu[k][50] = (byte) (misc_data[misc_data_off[108] + ai.gai_base_type[k] + 1]
							- misc_data[misc_data_off[108] + ai.gai_base_type[k]]);
					for (byte i1 = 0; i1 < ai.gai_base_bu[k][50]; i1++) {
						ai.gai_base_bu[k][i1] = ai.bu_types_curr[misc_data[misc_data_off[107]
								+ misc_data[misc_data_off[108] + ai.gai_base_type[k]] + i1]];
					}
				}
			}
			return;
		} catch (Exception ex) { }
	}

	/**
	 * Returns false instead of throwing when the platform draw fails; the transform is always 0.
	 */
	boolean drawRegion( Graphics g, Image src, int x_src, int y_src, int width, int height, int x_dest, int y_dest, int anchor)
	{
		boolean ret = false;

		try{
			g.drawRegion( src, x_src, y_src, width, height, 0, x_dest, y_dest, anchor );
			ret = true;
		} catch(Exception ex)
		{
		}

		return ret;
	}

	final void fillRect( Graphics g, int x_src, int y_src, int width, int height)
	{
		byte shift = 0;
		g.fillRect( x_src, y_src, width, height + shift);
	}

	void drawRect( Graphics g, int x, int y, int w, int h)
	{
		g.drawRect(x, y, w, h);
	}

	void setClip(Graphics g, int x, int y, int w, int h)
	{
		g.setClip(x, y, w, h);
	}

	void drawLine(Graphics g, int x1, int y1, int x2, int y2)
	{
		g.drawLine(x1, y1, x2, y2);
	}

	void log_(String msg)
	{
	}

    void renderObj( int obj_type, int o_x, int o_y, int layer, int obj_id ) {

        int cur_slot, cur_slot_item, o_i_cur, obj_damage;
        cur_slot = 0; cur_slot_item = -1;
        obj_damage = 0;
        if ( obj_id > 0 ) {
            if ( un [ obj_id + 5454 ] == -1 )
            { obj_damage = 7; }
            else {
                // Damage level runs from 4 to 7, and 7 is also used when the counter is -1. For
                // example, a counter of 50 against a table maximum of 100 gives 7 - 200/100 = 5. A
                // counter at or above the maximum falls below 4 and is raised to 4, and set bit 0
                // of the 6060 flags forces 4. When obj_id is 0 or less, the damage stays 0.
                obj_damage = ai.putInConstraints(
                    ( ( un [ obj_id + 6060 ] & 1 ) != 0 ) ? 4 :
                        7 - ( ( un[ obj_id + 5454 ] & 0xFF ) * 4 ) / ( misc_data [ misc_data_off[ 59 ] + obj_type ] & 0xFF ), 4, 7 );
            }
        }

        for ( int i = canv.arr_i_short[ 14 ] [ obj_type ]; i <= canv.arr_i_short[ 15 ] [ obj_type ]; i++ ) {
            o_i_cur = canv.arr_i_short[ 16 ] [ i ];
            // Kind 2 items are drawn whatever the layer. Other items need a matching layer unless
            // the object is a panel, type 133 and above.
            if ( canv.arr_i_byte[ 24 ] [ i ] == 2 ) {
                if ( obj_type < 15 ) {
                    switch ( canv.arr_i_byte[ 25 ][ i ] ) {
                        case 1:
                            if ( ( layer == 1 ) && ( canv.arr_i_byte[ 23 ] [ i ] == 2 ) ) {
                                if ( ( un [ obj_id + 6969 ] >= 0 ) &&
                                        ( un [ obj_id + 6969 ] < misc_data [ misc_data_off[ 46 ] + misc_data [ misc_data_off[ 60 ] + obj_type ] ] ) )
                                {
                                    renderAnimation( ( o_i_cur ) + un [ obj_id + 7070 ],
                                        o_x + canv.arr_i_short[ 17 ] [ i ],
                                        o_y + canv.arr_i_byte[ 20 ] [ i ],
                                        un [ obj_id + 6969 ],
                                        -1 );
                                }
                            }
                            break;
                        case 2:
                            if ( ( layer == 1 ) && ( canv.arr_i_byte[ 23 ] [ i ] == 1 )  ) {
                            renderSprite( ( o_i_cur ) + un [ obj_id + 7070 ],
                                o_x + canv.arr_i_short[ 17 ] [ i ],
                                o_y + canv.arr_i_byte[ 20 ] [ i ] );
                            }
                            break;
                        case 10:
                            if ( ( layer == 1 ) && ( ( ( un [ obj_id + 6060 ] & 1 ) != 0 ) || ( un [ obj_id + 7171 ] == 0 ) ||
                                ( ( ( misc_data [ misc_data_off[ 94 ] + obj_type ] % 3 > 0 ) || ( obj_type == 4 ) || ( obj_type == 12 ) ) && ( un [ obj_id + 6868 ] < 0 ) ) ) && ( canv.arr_i_byte[ 23 ] [ i ] == 1 ) )
                                { renderSprite( o_i_cur, o_x + canv.arr_i_short[ 17 ] [ i ], o_y + canv.arr_i_byte [ 20 ] [ i ] ); }
                            break;
                        default:
                            break;
                    }
                }
                else {
                    // Panel objects: items are grouped into slots
                    if ( canv.arr_i_byte[ 25 ] [ i ] != cur_slot )
                    { cur_slot = canv.arr_i_byte[ 25 ] [ i ]; cur_slot_item = 0; }
                    else { cur_slot_item++; }
                    // Touch entries 0..8 of row 2 are cleared once per panel, on the first item of
                    // slot 15.
                    if (  ( obj_type >= 134 ) && ( obj_type < 144 ) && ( cur_slot == 15 ) && ( cur_slot_item == 0 ) )
                    { for ( int k = 0; k <= 8; k++ ) { touch_coords [ 2 ] [ k ] = -1; } }
                    switch ( obj_type ) {
                        case 133: renderPanelTop( cur_slot, cur_slot_item, o_i_cur, o_x + canv.arr_i_short[ 17 ] [ i ], o_y + canv.arr_i_byte [ 20 ] [ i ] ); break;
                        case 134: renderPanelBottom( cur_slot, cur_slot_item, o_i_cur, o_x + canv.arr_i_short[ 17 ] [ i ], o_y + canv.arr_i_byte [ 20 ] [ i ] ); break;
                        case 135: renderPanelUnits( cur_slot, cur_slot_item, o_i_cur, o_x + canv.arr_i_short[ 17 ] [ i ], o_y + canv.arr_i_byte [ 20 ] [ i ] ); break;
                        case 136: renderPanelBuildings( cur_slot, cur_slot_item, o_i_cur, o_x + canv.arr_i_short[ 17 ] [ i ], o_y + canv.arr_i_byte [ 20 ] [ i ] ); break;
                        case 137: renderPanelLabs( cur_slot, cur_slot_item, o_i_cur, o_x + canv.arr_i_short[ 17 ] [ i ], o_y + canv.arr_i_byte [ 20 ] [ i ] ); break;
                        case 138: renderPanelName( cur_slot, o_i_cur, o_x + canv.arr_i_short[ 17 ] [ i ], o_y + canv.arr_i_byte [ 20 ] [ i ] ); break;
                        case 139: {
                            if ( panel_is_text ) renderPanelText( cur_slot, cur_slot_item, o_i_cur, o_x + canv.arr_i_short[ 17 ] [ i ], o_y + canv.arr_i_byte [ 20 ] [ i ] );
                            else renderPanelMenu( cur_slot, cur_slot_item, o_i_cur, o_x + canv.arr_i_short[ 17 ] [ i ], o_y + canv.arr_i_byte [ 20 ] [ i ] );
                        } break;
                        case 140: renderPanelDialog( cur_slot, cur_slot_item, o_i_cur, o_x + canv.arr_i_short[ 17 ] [ i ], o_y + canv.arr_i_byte [ 20 ] [ i ] ); break;
                        case 141: renderPanelStat( cur_slot, cur_slot_item, o_i_cur, o_x + canv.arr_i_short[ 17 ] [ i ], o_y + canv.arr_i_byte [ 20 ] [ i ] ); break;
                        case 142: renderPanelMission( cur_slot, cur_slot_item, o_i_cur, o_x + canv.arr_i_short[ 17 ] [ i ], o_y + canv.arr_i_byte [ 20 ] [ i ] ); break;
                        case 143: renderPanelMaps( cur_slot, cur_slot_item, o_i_cur, o_x + canv.arr_i_short[ 17 ] [ i ], o_y + canv.arr_i_byte [ 20 ] [ i ] ); break;
                        case 144: renderPanelSoftkeys( cur_slot, cur_slot_item, o_i_cur, o_x + canv.arr_i_short[ 17 ] [ i ], o_y + canv.arr_i_byte [ 20 ] [ i ] ); break;
                        case 145: renderPanelContextTouch( cur_slot, cur_slot_item, o_i_cur, o_x + canv.arr_i_short[ 17 ] [ i ], o_y + canv.arr_i_byte [ 20 ] [ i ] ); break;
                        default: break;
                    }
                }
        }
        else { if ( ( canv.arr_i_byte[ 24 ] [ i ] == layer ) || ( obj_type >= 133 ) ) {

            // Items with a positive level act as damage stages. Layer 0 draws only the stage equal
            // to obj_damage, and layer 1 draws every stage up to obj_damage. Level 0 items are
            // always drawn.
            if ( canv.arr_i_byte[ 25 ] [ i ] > 0 )
                if ( ( ( ( layer == 0 ) && ( canv.arr_i_byte[ 25 ] [ i ] != obj_damage ) ) ) ||
                     ( ( ( layer == 1 ) && ( canv.arr_i_byte[ 25 ] [ i ] > obj_damage ) ) ) )
                { continue; }
            if ( canv.arr_i_byte[ 23 ] [ i ] == 0 ) renderElement( o_i_cur, o_x + canv.arr_i_short[ 17 ] [ i ], o_y + canv.arr_i_byte [ 20 ] [ i ] );
            else if  ( canv.arr_i_byte[ 23 ] [ i ] == 1 ) renderSprite( o_i_cur, o_x + canv.arr_i_short[ 17 ] [ i ], o_y + canv.arr_i_byte [ 20 ] [ i ] );
            else if  ( canv.arr_i_byte[ 23 ] [ i ] == 2 ) {
                if ( ( un [ obj_id + 7171 ] != 0 ) && ( ( un [ obj_id + 6060 ] & 1 ) == 0 ) &&
                    ( ( ( misc_data [ misc_data_off[ 94 ] + obj_type ] % 3 <= 0 ) && ( obj_type != 4 ) && ( obj_type != 12 ) ) || ( un [ obj_id + 6868 ] >= 0 ) ) )
                { renderAnimation( o_i_cur, o_x + canv.arr_i_short[ 17 ] [ i ], o_y + canv.arr_i_byte [ 20 ] [ i ], canv.global_tick + obj_type + obj_id, -1 ); }
            }
        }}}
        // Text queued by the panel renderers is drawn after the object's items.
        if ( DrawText.i_S2D_ParamsIndex > 0 ) text_new_.renderString( buf_g[ buf_cur ] );
    }

    void renderUnit( int uns_cur, int un_x, int un_y ) {
        int x_base = un_x + un[ uns_cur + 202 ];
        int y_base = un_y + un[ uns_cur + 303 ];
        boolean under_frame;

        // Own units are numbered own_clan * 50 + 1 to (own_clan + 1) * 50, so clan 0 owns 1..50.
        if ( ( un [ uns_cur + 1616 ] >  0 ) && ( uns_cur > canv.own_clan * 50 ) &&
            ( uns_cur <= ( canv.own_clan + 1 ) * 50 ) )
        if ( ( un [ uns_cur + 2929 ] & 1 ) != 0 )
        { renderSprite( 3 - misc_data[ misc_data_off[ 57 ] + un [ uns_cur + 2323 ] ] + 1811, x_base - 90, y_base - 60 ); }

        int un_scen;
        int scen_length;
        // States 10 and above map directly to scenarios from 231, so state 10 gives 231.
        if ( un [ uns_cur + 1414 ] >= 10 )
        { un_scen = un [ uns_cur + 1414 ] + 231 - 10; }
        else {
            un_scen = ai.getScen( un [ uns_cur + 2323 ], un [ uns_cur + 1414 ] );
            // Types 0..3 in state 0 with any of the low three 2828 bits set use the scenario 8
            // further on.
            if ( ( ( ( 1 << un [ uns_cur + 2323 ]  ) & 0xF ) != 0 ) && ( un [ uns_cur + 1414 ] == 0 ) && ( ( un[ uns_cur + 2828 ] & 7 ) != 0 ) ) un_scen += 8;
            un_scen += ( un[ uns_cur + 404 ] );
        }
        scen_length = canv.arr_i_short[ 12 ] [ un_scen ] - canv.arr_i_short[ 11 ] [ un_scen ] + 1;

        // A frame exists while group_x is 0 or more. Min and max allow the corners in either
        // order, and the edges are inclusive.
        if ( ( group_x >= 0 ) && ( uns_cur > canv.own_clan * 50 ) &&
             ( uns_cur <= ( canv.own_clan + 1 ) * 50 ) &&
             ( ( Math.min( group_x, cur_x ) <= un [ uns_cur + 0 ] ) && ( Math.max( group_x, cur_x ) >= un [ uns_cur + 0 ] ) &&
               ( Math.min( group_y, cur_y ) <= un [ uns_cur + 101 ] ) && ( Math.max( group_y, cur_y ) >= un [ uns_cur + 101 ] ) ) )
        { under_frame = true; }
        else { under_frame = false; }

        // A frame counter past the scenario length falls back to its first frame.
        int usc_frame = canv.arr_i_short[ 11 ] [ un_scen ] + ( ( un[ uns_cur + 1313 ] < scen_length ) ? un[ uns_cur + 1313 ] : 0 );
        // Units 51 and above draw rifles from the alternative image, where image 8 becomes 9.
        renderUnitFrame( uns_cur, canv.arr_i_short[ 13 ] [ usc_frame ],
                x_base + canv.arr_i_byte[ 15 ] [ usc_frame ],
                y_base + canv.arr_i_byte[ 16 ] [ usc_frame ], ( uns_cur >= 51 ) );

        // Life ring and health bar
        if ( ( un [ uns_cur + 1616 ] > 0 ) && ( ( uns_cur - 1 ) / 50 == canv.own_clan ) )
        if ( ( ( un [ uns_cur + 2929 ] & 1 ) != 0 ) || ( cur_dyn == uns_cur ) || ( under_frame ) ) {
            // Ring sprite is picked from the max-health table as (max - 30) / 12 + 1854, so a max
            // of 90 gives sprite 1859. Drawing it inside 1854..1867 sets life_x and life_y, so it
            // must come before the bar below.
            renderSprite( ( misc_data[ misc_data_off[ 42 ] + un [ uns_cur + 2323 ] ] - 30 ) / 12 + 1854, x_base - 90, y_base - 60 );
            // Bar width scales with health. With a max of 90 and 45 health: (5 * 2 + 12) * 45 / 90
            // = 11. The value reaches renderElement only through life_w, for elements 1397..1402.
            life_w = ( ( misc_data[ misc_data_off[ 42 ] + un [ uns_cur + 2323 ] ] - 30 ) / 12 * 2 + 12 ) *
                un [ uns_cur + 1616 ] / misc_data[ misc_data_off[ 42 ] + un [ uns_cur + 2323 ] ];
            // For health from 1 to max this gives 0..2, so the bar element is 1399, 1398 or 1397.
            life_type = ( un [ uns_cur + 1616 ] - 1 ) * 3 / misc_data[ misc_data_off[ 42 ] + un [ uns_cur + 2323 ] ];
            renderElement( 1399 - life_type, life_x, life_y );
        }
        if ( ( un [ uns_cur + 1616 ] > 0 ) ) {
        if ( ( cur_dyn == uns_cur ) && ( cur_dyn_sel_anim >= 0 ) )
        { renderAnimation( cur_dyn_sel_anim, x_base, y_base, Math.max( cur_dyn_tick, 0 ), -1 ); }
        // Types 0..5 and 14 (mask 0x403F) get animation 253, and all other types get 254.
        if ( under_frame ) { if ( ( ( ( 1 << un [ uns_cur + 2323 ]  ) & 0x403F ) != 0 ) )
        { renderAnimation( 253, x_base, y_base, Math.max( cur_dyn_tick, 0 ), -1 ); }
        else { renderAnimation( 254, x_base, y_base, Math.max( cur_dyn_tick, 0 ), -1 ); } }
        }

    }

    void renderUnitFrame( int uns_cur, int un_cur, int un_x, int un_y, boolean img_change ) {
        byte painting_flag = 7;
        int un_i_cur;
        byte cur_tick;
        rifle_img_change = img_change;

        // Layers 0..2 are always painted. Each of the three guns adds one layer bit, read from
        // table 54 or 55 depending on bit i of the 2828 flags.
        for ( int i = 0; i < 3; i ++ )
        painting_flag |= 1 << misc_data [ misc_data_off[ 54 + ( ( un [ uns_cur + 2828 ] >> i ) & 1 ) ] + i ];

        for ( int i = canv.arr_i_short[ 8 ] [ un_cur ]; i <= canv.arr_i_short[ 9 ] [ un_cur ]; i++ ) {
            if ( ( ( 1 << canv.arr_i_byte[ 13 ] [ i ] ) & painting_flag ) != 0 ) {
                un_i_cur = canv.arr_i_short[ 10 ] [ i ];
                if ( ( cur_tick = misc_data [ misc_data_off[ 53 ] + canv.arr_i_byte[ 13 ] [ i ] ] ) > 0 ) {
                    if ( un [ uns_cur + 2323 ] == 17 ) continue;
                    // Shifts the image by the difference between the 404 value stored for this
                    // gun's slot and the unit's own value. Type 17 skips these parts entirely.
                    un_i_cur += ( un [ cur_tick * 101 + 404 + uns_cur ] - un [ uns_cur + 404 ] );
                }
                if ( canv.arr_i_byte[ 12 ] [ i ] == 0 )
                { renderElement( un_i_cur, canv.arr_i_byte[ 10 ] [ i ] + un_x, canv.arr_i_byte[ 11 ] [ i ]  + un_y ); }
                else if ( canv.arr_i_byte[ 12 ] [ i ] == 1 )
                { renderSprite( un_i_cur, canv.arr_i_byte[ 10 ] [ i ] + un_x, canv.arr_i_byte[ 11 ] [ i ]  + un_y ); }
                else {
                    if ( canv.arr_i_byte[ 13 ] [ i ] <= 2 ) {
                        // Adding uns_cur to the global tick keeps identical units from animating
                        // in lockstep.
                        renderAnimation( un_i_cur, un_x + canv.arr_i_byte[ 10 ] [ i ], un_y + canv.arr_i_byte[ 11 ] [ i ], canv.global_tick + uns_cur , -1 );
                    } else
                    { if ( un [ cur_tick * 101 + 2525 + uns_cur ] <= canv.arr_i_short[ 6 ] [ un_i_cur ] - canv.arr_i_short[ 5 ] [ un_i_cur ] ) {
                        // Clearing this bit hides later parts of the same frame that use that
                        // layer. Part order in the range therefore matters.
                        painting_flag &= ( ~( 1 <<  misc_data [ misc_data_off[ 54 ] + canv.arr_i_byte[ 13 ] [ i ] - 3 ] ) );
                        renderAnimation( un_i_cur, un_x + canv.arr_i_byte[ 10 ] [ i ], un_y + canv.arr_i_byte[ 11 ] [ i ], un [ cur_tick * 101 + 2525 + uns_cur ], -1 );
                    } }
                }
            }
        }
        // Reset so that later elements use the normal rifle image again.
        rifle_img_change = false;
    }

    void renderUnitFlame( int uns_cur, int un_x, int un_y ) {
        int x_base = un_x + un[ uns_cur + 202 ];
        int y_base = un_y + un[ uns_cur + 303 ];
        int un_scen = ai.getScen( un [ uns_cur + 2323 ], un [ uns_cur + 1414 ] ) + un[ uns_cur + 404 ];
        int scen_length = canv.arr_i_short[ 12 ] [ un_scen ] - canv.arr_i_short[ 11 ] [ un_scen ] + 1;
        int usc_frame = canv.arr_i_short[ 11 ] [ un_scen ] + ( ( un[ uns_cur + 1313 ] < scen_length ) ? un[ uns_cur + 1313 ] : 0 );
        int gun_idx;
        for ( gun_idx = 0; gun_idx < 3; gun_idx++ )
            if ( misc_data[ misc_data_off[ 34 ] + un [ uns_cur + 2323 ] * 3 + gun_idx ] == 10 )
                 if ( ( un [ uns_cur + 2828 ] & ( 1 << gun_idx ) ) != 0 ) {
                     // Bit 7 of the 2929 flags picks animation 59 or 60. Only 59 sets up the jet
                     // skew, which reads ai.fire_orient at uns_cur.
                     renderAnimation( ( ( un [ uns_cur + 2929 ] >> 7 ) & 1 ) + 59,
                        x_base + canv.arr_i_byte[ 15 ] [ usc_frame ],
                        y_base + canv.arr_i_byte[ 16 ] [ usc_frame ], un [ gun_idx * 101 + 2525 + uns_cur ] , uns_cur );
                }
    }

    void renderAnimation( int an_cur, int an_x, int an_y, int an_tick, int un_id ) {

        int sprite_cur;

        try {
            // Frame index wraps over the inclusive frame range. A negative tick would give a
            // negative remainder and a frame before the start, which is why callers clamp ticks
            // with Math.max.
            sprite_cur = canv.arr_i_short[ 5 ] [ an_cur ] +
                an_tick % ( canv.arr_i_short[ 6 ] [ an_cur ] - canv.arr_i_short[ 5 ] [ an_cur ] + 1 );
            if ( an_cur == 59 ) { firebat_anim_x = an_x; firebat_anim_orient = ai.fire_orient[ un_id ]; }
            if ( ( canv.arr_i_byte[ 9 ] [ sprite_cur ] == 0 ) ) renderElement( canv.arr_i_short[ 7 ] [ sprite_cur ], canv.arr_i_byte[ 7 ] [ sprite_cur ] + an_x, canv.arr_i_byte[ 8 ] [ sprite_cur ] + an_y );
            else renderSprite( canv.arr_i_short[ 7 ] [ sprite_cur ], canv.arr_i_byte[ 7 ] [ sprite_cur ] + an_x, canv.arr_i_byte[ 8 ] [ sprite_cur ] + an_y );
            // Skew is switched off again so that only the elements of this one jet frame are
            // transformed.
            firebat_anim_x = -1000;
        }
        catch ( Exception e ) {
            // rendering errors are ignored
        }
    }

    void renderSprite( int sprite_cur, int sprite_x, int sprite_y ) {
        // Sprites from 2307 up are drawn only when PORT_SHADOWS is set. Parts can nest further
        // sprites.
        if ( canv.PORT_SHADOWS || ( sprite_cur < 2307 ) )
        for ( int per_cur = canv.arr_i_short[ 0 ] [ sprite_cur ]; per_cur <= canv.arr_i_short[ 1 ] [ sprite_cur ]; per_cur++ ) {
            int pe_i_cur = canv.arr_i_short[ 2 ] [ per_cur ];
            if ( ( canv.arr_i_byte[ 6 ] [ per_cur ] == 0 ) ) renderElement( pe_i_cur, canv.arr_i_short[ 3 ] [ per_cur ] + sprite_x, canv.arr_i_short[ 4 ] [ per_cur ] + sprite_y );
            else renderSprite( pe_i_cur, canv.arr_i_short[ 3 ] [ per_cur ] + sprite_x, canv.arr_i_short[ 4 ] [ per_cur ] + sprite_y );
            // Life ring sprites remember where the health bar goes
            if ( ( per_cur == canv.arr_i_short[ 0 ] [ sprite_cur ] ) && ( sprite_cur >= 1854 ) && ( sprite_cur <= 1867 ) )
        { life_x = canv.arr_i_short[ 3 ] [ per_cur ] + sprite_x + 1; life_y = canv.arr_i_short[ 4 ] [ per_cur ] + sprite_y + 1; } }
    }

    void renderElement( int el_cur, int elem_x, int elem_y ) {
        byte img_byte;
        int img_num;
        // Elements from 2166 up are drawn only when PORT_SHADOWS is set.
        if ( canv.PORT_SHADOWS || ( el_cur < 2166 ) ) {
        img_byte = canv.arr_i_byte[ 0 ] [ el_cur ];
        try {

            // Table bytes are read as unsigned values 0..255.
            img_num = img_byte & 0xFF;
            if ( firebat_anim_x > -1000 ) {
                int temp_x;
                // While a fire jet is drawn, each element is sheared vertically in proportion to
                // its distance from the jet origin. It is then scaled horizontally about its own
                // centre, relative to a pivot 15 right of that origin. Both factors are
                // percentages. With scale 50, width 20 and an element 25 right of the origin: (25
                // - 15 + 10) * 50 / 100 - 10 + 15 = 15.
                elem_y += ( elem_x - firebat_anim_x ) * misc_data[ misc_data_off[ 14 ] + 32 + firebat_anim_orient ] / 100;
                temp_x = elem_x - firebat_anim_x - 15;
                temp_x += ( canv.arr_i_byte[ 3 ] [ el_cur ] & 0xFF ) / 2;
                temp_x = temp_x * misc_data[ misc_data_off[ 14 ] + firebat_anim_orient ] / 100;
                temp_x -= ( canv.arr_i_byte[ 3 ] [ el_cur ] & 0xFF ) / 2;
                temp_x += 15;
                temp_x += firebat_anim_x;
                elem_x = temp_x;
            }

            // Every element gets a fixed offset of 15, 10 plus the current dynamic shift.
            elem_x += dyn_dx + 15; elem_y += dyn_dy + 10;
            // With double painting, elements are drawn relative to the draw offset unless
            // move_element is set.
            if ( canv.PORT_DOUBLE_PAINT ) if ( ! move_element ) { elem_x -= canv.draw_dx; elem_y -= canv.draw_dy; }
            switch ( img_num ) {
            case 43:
                buf_g[ buf_cur ].setColor( Graph.COLOR[ canv.arr_i_byte[ 5 ] [ el_cur ] & 0xFF ] );
                drawLine( buf_g[ buf_cur ], elem_x + ( canv.arr_i_byte[ 1 ] [ el_cur ] & 0xFF ), elem_y + ( canv.arr_i_byte[ 2 ] [ el_cur ] & 0xFF ), elem_x + ( canv.arr_i_byte[ 3 ] [ el_cur ] & 0xFF ), elem_y + ( canv.arr_i_byte[ 4 ] [ el_cur ] & 0xFF ) );
                break;
            case 44:
                buf_g[ buf_cur ].setColor( Graph.COLOR[ canv.arr_i_byte[ 5 ] [ el_cur ] & 0xFF ] );
                drawRect( buf_g[ buf_cur ], elem_x + ( canv.arr_i_byte[ 1 ] [ el_cur ] & 0xFF ), elem_y + ( canv.arr_i_byte[ 2 ] [ el_cur ] & 0xFF ), ( canv.arr_i_byte[ 3 ] [ el_cur ] & 0xFF ), ( canv.arr_i_byte[ 4 ] [ el_cur ] & 0xFF ) );
                break;
            case 45:
                buf_g[ buf_cur ].setColor( Graph.COLOR[ canv.arr_i_byte[ 5 ] [ el_cur ] & 0xFF ] );
                fillRect( buf_g[ buf_cur ], elem_x + ( canv.arr_i_byte[ 1 ] [ el_cur ] & 0xFF ), elem_y + ( canv.arr_i_byte[ 2 ] [ el_cur ] & 0xFF ), ( canv.arr_i_byte[ 3 ] [ el_cur ] & 0xFF ), ( canv.arr_i_byte[ 4 ] [ el_cur ] & 0xFF ) );
                break;
            case 46:
                buf_g[ buf_cur ].setColor( Graph.COLOR[ canv.arr_i_byte[ 5 ] [ el_cur ] & 0xFF ] );
                // Type 46 stores its rectangle in units of 4 pixels.
                drawRect( buf_g[ buf_cur ], elem_x + ( ( canv.arr_i_byte[ 1 ] [ el_cur ] & 0xFF ) << 2 ), elem_y + ( ( canv.arr_i_byte[ 2 ] [ el_cur ] & 0xFF ) << 2 ), ( ( canv.arr_i_byte[ 3 ] [ el_cur ] & 0xFF ) << 2 ), ( ( canv.arr_i_byte[ 4 ] [ el_cur ] & 0xFF ) << 2 ) );
                break;
            default:
                drawRegion( buf_g[ buf_cur ], canv.img[ 0 ] [ img_num + ( ( ( img_num == 8 ) && ( rifle_img_change ) ) ? 1 : 0 ) ],
                    canv.arr_i_byte[ 1 ] [ el_cur ] & 0xFF, canv.arr_i_byte[ 2 ] [ el_cur ] & 0xFF, ( el_cur >= 1397 ) && ( el_cur <= 1402 ) ? life_w : canv.arr_i_byte[ 3 ] [ el_cur ] & 0xFF, canv.arr_i_byte[ 4 ] [ el_cur ] & 0xFF, elem_x, elem_y, 20 );
                break;
            }
        }
        catch ( Exception e ) {
            // rendering errors are ignored
        }
        }
    }

	void pointerPressed_(int x, int y) {
		touch_x = -1;
		touch_dragged = false;
		// A new press more than 15 px sideways or 10 px vertically from the last one resets the
		// click count, so only presses close together keep counting.
		if ((canv.click_count > 0) && ((touch_coord_x - x < -15) || (touch_coord_x - x > 15) || (touch_coord_y - y < -10) || (touch_coord_y - y > 10))) {
			canv.click_count = 0;
		}
		touch_coord_x = x;
		touch_coord_y = y;
		touch_drag_count_diff = 0;
		touch_drag_count = 0;
		touch_drag_y_diff = 0;
		touch_drag_y = 0;
		touch_drag_x_diff = 0;
		touch_drag_x = 0;
		touch_drag_dir = -1;
		// The cursor is saved before it moves so a later tap can be tested against the building
		// footprint at its old position.
		cur_x_old = cur_x;
		cur_y_old = cur_y;
		if ((canv.game_state == 1) && (panel_curr == -1)) {
			// screen point to map cell (30x20 pixel cells)
			touch_x = cur_x = (byte)ai.putInConstraints((x + 0) / 30 + ai.scr_x, 0, ai.map_w - 1);
			// At the map's bottom edge rows are shifted by (20 - H % 20) % 20, where H is SSZ_H,
			// or SSZ_H - 30 without double paint. H = 290 gives 10, and H = 280 gives 0. Without
			// double paint the 15 px top margin is also subtracted.
			touch_y = cur_y = (byte)ai.putInConstraints((y + ((ai.scr_y + ai.scr_h_curr == ai.map_h) ? ((20 - (canv.PORT_DOUBLE_PAINT ? GreatCanvas.SSZ_H : GreatCanvas.SSZ_H - 15 - 15) % 20) % 20) : 0) - (canv.PORT_DOUBLE_PAINT ? 0 : 15)) / 20 + ai.scr_y, 0, ai.map_h - 1);
			if (cur_bu >= 0) {
				// A tap inside the footprint keeps the building where it is. Any other tap centres
				// the footprint on the tapped cell, clamped at 0: width 3 tapped at 5 gives 4.
				if ((cur_x >= cur_x_old) && (cur_x < (cur_x_old + canv.arr_i_byte[18][cur_bu])) && (cur_y >= cur_y_old) && (cur_y < (cur_y_old + canv.arr_i_byte[19][cur_bu]))) {
					cur_x = cur_x_old;
					cur_y = cur_y_old;
				} else {
					cur_x = (byte)Math.max(cur_x - canv.arr_i_byte[18][cur_bu] / 2, 0);
					cur_y = (byte)Math.max(cur_y - canv.arr_i_byte[19][cur_bu] / 2, 0);
				}
			}
		}
		// Presses in the soft key corners are skipped here and handled on release.
		if (((x >= touch_coords[2][10]) || (y < touch_coords[1][10])) && ((x < touch_coords[0][11]) || (y < touch_coords[1][11]))) {
			switch (canv.game_state) {
				case 0: {
					// bits of 340 mark the touch areas handled on press
					for (int ttp_i = 0; ttp_i < 12; ttp_i++) {
						// 340 sets bits 2, 4, 6 and 8, so only those areas act on press. The
						// release loops take the rest.
						if (((340 >> ttp_i) & 1) != 0) {
							if((x >= touch_coords[0][ttp_i]) && (x < (touch_coords[0][ttp_i] + touch_coords[2][ttp_i])) && (y >= touch_coords[1][ttp_i]) && (y < (touch_coords[1][ttp_i] + touch_coords[3][ttp_i]))) {
								touchKeyCode((byte)ttp_i, 7);
								break;
							}
						}
					}
					if (canv.key_code == 2) {
						menu_pos = menu_first_line;
					}
					if (canv.key_code == 8) {
						menu_pos = (menu_first_line + menu_on_screen_count) - 1;
					}
				}
				break;
				case 1: {
					if (panel_curr != -1) {
						for (int ttp_i = 0; ttp_i < 12; ttp_i++) {
							if (((340 >> ttp_i) & 1) != 0) {
								if((x >= touch_coords[0][ttp_i]) && (x < (touch_coords[0][ttp_i] + touch_coords[2][ttp_i])) && (y >= touch_coords[1][ttp_i]) && (y < (touch_coords[1][ttp_i] + touch_coords[3][ttp_i]))) {
									touchKeyCode((byte)ttp_i, 6);
									break;
								}
							}
						}
					} else {
						int ttp_cc;
						// Four area indices are stored at misc_data offset 66. The first three act
						// on press and the fourth only on release. If none is hit, ttp_cc ends at
						// 4.
						for (ttp_cc = 0; ttp_cc < 4; ttp_cc++) {
							if ((x >= touch_coords[0][misc_data[misc_data_off[66] + ttp_cc]]) && (x < (touch_coords[0][misc_data[misc_data_off[66] + ttp_cc]] + touch_coords[2][misc_data[misc_data_off[66] + ttp_cc]])) && (y >= touch_coords[1][misc_data[misc_data_off[66] + ttp_cc]]) && (y < (touch_coords[1][misc_data[misc_data_off[66] + ttp_cc]] + touch_coords[3][misc_data[misc_data_off[66] + ttp_cc]]))) {
								if (ttp_cc < 3) {
									touchKeyCode((byte)misc_data[misc_data_off[66] + ttp_cc], 1);
								}
								break;
							}
						}
						if (ttp_cc >= 4) {
							int ttp_cc2;
							// Checks areas 2, 4, 6 and 8. If none is hit, ttp_cc2 ends at 10,
							// which counts as the map.
							for (ttp_cc2 = 2; ttp_cc2 <= 8; ttp_cc2 += 2) {
								if ((x < touch_coords[0][ttp_cc2]) || (x >= (touch_coords[0][ttp_cc2] + touch_coords[2][ttp_cc2])) || (y < touch_coords[1][ttp_cc2]) || (y >= (touch_coords[1][ttp_cc2] + touch_coords[3][ttp_cc2]))) {
									continue;
								}
								break;
							}
							// a button that is not active now counts as a tap on the map
							if ((ttp_cc2 <= 8) && ((ttp_cc2 != 8) || (un_groups[0][50] <= 0)) && ((ttp_cc2 != 2) || (context_type <= 0)) && ((ttp_cc2 != 4) || (context_type <= 1) || (!context_menu_open))) {
								ttp_cc2 = 9;
							}
							if (ttp_cc2 > 8) {
								boolean exec_ok;
								exec_ok = true;
								// Only while a building is being placed does a tap outside
								// touch_rect scroll. Left, top, right and bottom are tested in
								// that order, and the first match wins.
								if (exec_ok && ((cur_bu < 0))) {
									exec_ok = false;
								}
								if (exec_ok && ((x < touch_rect_x1))) {
									touchKeyCode((byte)4, 2);
									exec_ok = false;
								}
								if (exec_ok && ((y < touch_rect_y1))) {
									touchKeyCode((byte)2, 3);
									exec_ok = false;
								}
								if (exec_ok && ((x > touch_rect_x2))) {
									touchKeyCode((byte)6, 4);
									exec_ok = false;
								}
								if (exec_ok && ((y > touch_rect_y2))) {
									touchKeyCode((byte)8, 5);
									exec_ok = false;
								}
							}
						}
					}
				}
				break;
			}
		}
	}

	void pointerDragged_(int x, int y) {
		// Dragging starts after 10 px on either axis and stays on until the next press clears
		// touch_dragged.
		if (touch_dragged || (Math.abs(touch_coord_x - x) >= 10) || (Math.abs(touch_coord_y - y) >= 10)) {
			if (canv.click_count < 7) {
				canv.click_count = 0;
			}
			touch_dragged = true;
			canv.key_code = -1;
			switch (canv.game_state) {
				case 0: {
					touchKeyCode((byte)-1, 16);
					boolean ttp_text;
					ttp_text = false;
					// One bit per menu: byte menu_curr >> 3, bit menu_curr & 7. Menu 12 reads byte
					// 1, bit 4.
					if ((misc_data[misc_data_off[89] + (menu_curr >> 3)] & (1 << (menu_curr & 7))) != 0) {
						ttp_text = true;
					}
					// The direction is fixed on the first 10 px move: 1 for horizontal only if dx
					// exceeds dy, so ties go vertical.
					if ((touch_drag_dir == -1) && (((Math.abs(touch_coord_y - y) >= 10) || (Math.abs(touch_coord_x - x) >= 10)))) {
						touch_drag_dir = (byte)((Math.abs(touch_coord_y - y) < Math.abs(touch_coord_x - x)) ? 1 : 0);
					}
					if (touch_drag_dir != -1) {
						// A vertical drag gives lines moved. A horizontal drag gives one step per
						// 30 px, positive when dragging right.
						touch_drag_count_diff = (touch_drag_dir == 0) ? ((touch_coord_y - y) / (!ttp_text ? TOUCH_DRAG_SPEED_MENU : TOUCH_DRAG_SPEED_TEXT)) : ((x - touch_coord_x) / 30);
					}
				}
				break;
				case 1: {
					if (panel_curr == -1) {
						int ttp_marginY;
						// With PRODUCTIVITY 0, y is held at 15 or below it is not used, so the top
						// margin never maps to a row.
						ttp_marginY = ai.putInConstraints(y, (canv.PRODUCTIVITY == 0) ? 15 : 0, GreatCanvas.SSZ_H - 1);
						cur_x = (byte)ai.putInConstraints((x + 0) / 30 + ai.scr_x, 0, ai.map_w - 1);
						cur_y = (byte)ai.putInConstraints((ttp_marginY + ((ai.scr_y + ai.scr_h_curr == ai.map_h) ? ((20 - (canv.PORT_DOUBLE_PAINT ? GreatCanvas.SSZ_H : GreatCanvas.SSZ_H - 15 - 15) % 20) % 20) : 0) - (canv.PORT_DOUBLE_PAINT ? 0 : 15)) / 20 + ai.scr_y, 0, ai.map_h - 1);
						// dragging near a screen edge scrolls the map
						do {
							// Edge scrolling runs only while placing a building or while group_x
							// >= 0. Placing widens the edge zone by 30 px horizontally and 40 px
							// vertically. The view shows 16 columns.
							if (((ai.scr_x > 0) && ((x < (touch_rect_x1 + ((cur_bu >= 0) ? 30 : 0)))) && ((cur_bu >= 0) || (group_x >= 0)))) {
								touchKeyCode((byte)4, 8);
								break;
							}
							if (((ai.scr_y > 0) && ((ttp_marginY < (touch_rect_y1 + ((cur_bu >= 0) ? 40 : 0)))) && ((cur_bu >= 0) || (group_x >= 0)))) {
								touchKeyCode((byte)2, 9);
								break;
							}
							if (((ai.scr_x + 16 < ai.map_w) && ((x > (touch_rect_x2 - ((cur_bu >= 0) ? 30 : 0)))) && ((cur_bu >= 0) || (group_x >= 0)))) {
								touchKeyCode((byte)6, 10);
							} else {
								if (((ai.scr_y + GreatCanvas.scr_h < ai.map_h) && ((ttp_marginY > (touch_rect_y2 - ((cur_bu >= 0) ? 40 : 0)))) && ((cur_bu >= 0) || (group_x >= 0)))) {
									touchKeyCode((byte)8, 11);
								} else {
									touchKeyCode((byte)-1, 12);
									// Below 7 clicks the drag pans the map. From 7 clicks on, a
									// move of 10 px or more starts frame selection.
									if ((canv.click_count < 7) && (cur_bu < 0)) {
										// Rounded half steps: dx 45 gives (3 + 1) / 2 = 2, dx 10
										// gives 0, and dx -45 gives -2.
										touch_drag_x_diff = (((((touch_coord_x - x) / 15) + ((((touch_coord_x - x) > 0) ? 1 : -1))) / 2));
										touch_drag_y_diff = (((((touch_coord_y - ttp_marginY) / 10) + ((((touch_coord_y - ttp_marginY) <= 0) ? -1 : (0 + 1)))) / 2));
									} else {
										if ((cur_bu < 0) && ((cur_bu_rally == 0) && (!cursor_territory_as_aim) && ((Math.abs(touch_coord_x - x) >= 10) || (Math.abs(touch_coord_y - ttp_marginY) >= 10)))) {
											touch_group_x_set = true;
										}
									}
								}
							}
						} while (false);
						if (cur_bu >= 0) {
							cur_x = (byte)Math.max(cur_x - canv.arr_i_byte[18][cur_bu] / 2, 0);
							cur_y = (byte)Math.max(cur_y - canv.arr_i_byte[19][cur_bu] / 2, 0);
							// When the footprint reaches the next-to-last visible column or row,
							// the view scrolls. The clamps below then keep the footprint on
							// screen: width 3 with scr_x 0 caps cur_x at 13.
							if ((ai.scr_x + 16 < ai.map_w) && ((cur_x + canv.arr_i_byte[18][cur_bu] - 1) >= ((ai.scr_x + 16 - 1) - 1))) {
								touchKeyCode((byte)6, 13);
							} else {
								if ((ai.scr_y + GreatCanvas.scr_h < ai.map_h) && ((cur_y + canv.arr_i_byte[19][cur_bu] - 1) >= ((ai.scr_y + ai.scr_h_curr - 1) - 1))) {
									touchKeyCode((byte)8, 14);
								}
							}
							cur_x = (byte)Math.min(cur_x, ai.scr_x + 16 - canv.arr_i_byte[18][cur_bu]);
							cur_y = (byte)Math.min(cur_y, ai.scr_y + ai.scr_h_curr - canv.arr_i_byte[19][cur_bu]);
						} else {
							if (group_x >= 0) {
								calcUnitsUnderFrame();
							}
						}
					} else {
						touchKeyCode((byte)-1, 15);
						if ((touch_drag_dir == -1) && (((Math.abs(touch_coord_y - y) >= 10) || (Math.abs(touch_coord_x - x) >= 10)))) {
							touch_drag_dir = (byte)((Math.abs(touch_coord_y - y) < Math.abs(touch_coord_x - x)) ? 1 : 0);
						}
						if (touch_drag_dir != -1) {
							// Panels scroll one line per 10 px unless they hold text.
							touch_drag_count_diff = (touch_drag_dir == 0) ? ((touch_coord_y - y) / (!panel_is_text ? 10 : TOUCH_DRAG_SPEED_TEXT)) : ((x - touch_coord_x) / 30);
						}
					}
				}
				break;
			}
		}
	}

	void pointerReleased_(int x, int y) {
		bSoft = false;
		if (!touch_dragged) {
			// In a game with no panel, the left soft key gives 5 while placing and 11 otherwise.
			// Elsewhere it gives 10. bSoft stops the tap from also acting on the map.
			if ((x < (touch_coords[0][10] + touch_coords[2][10])) && (y >= touch_coords[1][10])) {
				if ((canv.game_state == 1) && (panel_curr < 0)) {
					iphone_rsk_real = false;
					if (cur_bu >= 0) {
						touchKeyCode((byte)5, 0);
					} else {
						touchKeyCode((byte)11, 0);
					}
				} else {
					touchKeyCode((byte)10, 0);
				}
				bSoft = true;
			} else {
				if ((x >= touch_coords[0][11]) && (y >= touch_coords[1][11])) {
					if (canv.game_state == 1) {
						iphone_rsk_real = true;
					}
					touchKeyCode((byte)11, 0);
					// With nothing selected, the right soft key also moves the cursor to the tap.
					if ((canv.game_state == 1) && (panel_curr < 0) && (cur_bu_rally == 0) && (cur_bu < 0) && (group_x < 0) && (un_groups[0][50] <= 0)) {
						bSoft = false;
					} else {
						bSoft = true;
					}
				}
			}
		}
		if ((!bSoft) && (!bMove) && (canv.game_state == 1) && (panel_curr == -1)) {
			y = ai.putInConstraints(y, 0, GreatCanvas.SSZ_H - 1);
			cur_x = (byte)ai.putInConstraints((x + 0) / 30 + ai.scr_x, 0, ai.map_w - 1);
			cur_y = (byte)ai.putInConstraints((((ai.scr_y + ai.scr_h_curr == ai.map_h) ? ((20 - (canv.PORT_DOUBLE_PAINT ? GreatCanvas.SSZ_H : GreatCanvas.SSZ_H - 15 - 15) % 20) % 20) : 0) + y - (canv.PORT_DOUBLE_PAINT ? 0 : 15)) / 20 + ai.scr_y, 0, ai.map_h - 1);
		}
		bMove = false;
		if (!touch_dragged) {
			if (!bSoft) {
				switch (canv.game_state) {
					case 0: {
						// touch areas not handled on press are handled on release
						for (int ttp_i = 0; ttp_i < 12; ttp_i++) {
							if (((340 >> ttp_i) & 1) == 0) {
								if((x >= touch_coords[0][ttp_i]) && (x < (touch_coords[0][ttp_i] + touch_coords[2][ttp_i])) && (y >= touch_coords[1][ttp_i]) && (y < (touch_coords[1][ttp_i] + touch_coords[3][ttp_i]))) {
									touchKeyCode((byte)ttp_i, 0);
									break;
								}
							}
						}
						if (menu_curr == 8) {
							switch (touch_key_code) {
								case 1: {
									menu_pos = menu_first_line;
									touchKeyCode((byte)5, 0);
									touch_pause = 0;
								}
								break;
								case 3: {
									menu_pos = menu_first_line + 1;
									touchKeyCode((byte)5, 0);
									touch_pause = 0;
								}
								break;
								case 7: {
									menu_pos = menu_first_line + 2;
									touchKeyCode((byte)5, 0);
									touch_pause = 0;
								}
								break;
							}
						} else {
							if (((misc_data[misc_data_off[89] + (menu_curr >> 3)] & (1 << (menu_curr & 7))) != 0) || (menu_curr == 12) || (menu_curr == 9) || (menu_curr == 62) || (menu_curr == 16) || (menu_curr == 18)) {
								// A tap in the central box, x 165 to 314 and 150 px tall, answers
								// the text screen. The bit at misc_data offset 90 picks key 10 or
								// 11. Menu 62 has no box.
								if (((canv.key_code == -1) && (((menu_curr != 62) && ((x >= 165) && (y >= ((GreatCanvas.SSZ_H - 150) / 2)) && (x < 315) && (y < ((GreatCanvas.SSZ_H + 150) / 2))))))) {
									if ((misc_data[misc_data_off[90] + (menu_curr >> 3)] & (1 << (menu_curr & 7))) != 0) {
										touchKeyCode((byte)10, 0);
									} else {
										touchKeyCode((byte)11, 0);
									}
								}
							} else {
								if ((y >= (menu_y - 4)) && (y < ((menu_y - 4) + Math.min(menu_on_screen_count, menu_count) * MENU_INTERVAL)) && (x >= 190) && (x < 290)) {
									// Rows start 4 px above menu_y. With menu_y 100 and an
									// interval of 20, y 137 picks first line + 2.
									menu_pos = menu_first_line + ((y + 4 - menu_y) / MENU_INTERVAL);
									touchKeyCode((byte)5, 0);
									touch_pause = 0;
								}
							}
						}
					}
					break;
					case 1: {
						if (panel_curr != -1) {
							for (int ttp_i = 0; ttp_i < 12; ttp_i++) {
								if (((340 >> ttp_i) & 1) == 0) {
									if((x >= touch_coords[0][ttp_i]) && (x < (touch_coords[0][ttp_i] + touch_coords[2][ttp_i])) && (y >= touch_coords[1][ttp_i]) && (y < (touch_coords[1][ttp_i] + touch_coords[3][ttp_i]))) {
										touchKeyCode((byte)ttp_i, 0);
										break;
									}
								}
							}
						} else {
							int ttp_cc;
							for (ttp_cc = 0; ttp_cc < 4; ttp_cc++) {
								if ((x >= touch_coords[0][misc_data[misc_data_off[66] + ttp_cc]]) && (x < (touch_coords[0][misc_data[misc_data_off[66] + ttp_cc]] + touch_coords[2][misc_data[misc_data_off[66] + ttp_cc]])) && (y >= touch_coords[1][misc_data[misc_data_off[66] + ttp_cc]]) && (y < (touch_coords[1][misc_data[misc_data_off[66] + ttp_cc]] + touch_coords[3][misc_data[misc_data_off[66] + ttp_cc]]))) {
									if (ttp_cc >= 3) {
										touchKeyCode((byte)10, 0);
									}
									break;
								}
							}
							if (ttp_cc >= 4) {
								int ttp_cc2;
								for (ttp_cc2 = 2; ttp_cc2 <= 8; ttp_cc2 += 2) {
									if ((x < touch_coords[0][ttp_cc2]) || (x >= (touch_coords[0][ttp_cc2] + touch_coords[2][ttp_cc2])) || (y < touch_coords[1][ttp_cc2]) || (y >= (touch_coords[1][ttp_cc2] + touch_coords[3][ttp_cc2]))) {
										continue;
									}
									break;
								}
								if (ttp_cc2 <= 8) {
									// Button 8 centres on the group. The first tap on button 2
									// opens the context menu and the second sets siege mode.
									// Button 4 aims only while that menu is open.
									if ((ttp_cc2 == 8) && (un_groups[0][50] > 0)) {
										touch_centry_on_group = true;
									} else {
										if ((ttp_cc2 == 2) && (context_type > 0)) {
											if (!context_menu_open) {
												context_menu_open = true;
											} else {
												touch_siege_mode = true;
												context_menu_open = false;
											}
										} else {
											if ((ttp_cc2 == 4) && ((context_type > 1) && (context_menu_open))) {
												cursor_territory_as_aim = true;
												context_menu_open = false;
											} else {
												// inactive button: treat as a tap on the map
												ttp_cc2 = 9;
											}
										}
									}
								}
								if (ttp_cc2 > 8) {
									if (cur_bu >= 0) {
										// A release inside the footprint confirms placement.
										// Otherwise the building moves, and the area is marked for
										// checking either way.
										if ((cur_x >= cur_x_old) && (cur_x < (cur_x_old + canv.arr_i_byte[18][cur_bu])) && (cur_y >= cur_y_old) && (cur_y < (cur_y_old + canv.arr_i_byte[19][cur_bu]))) {
											cur_x = cur_x_old;
											cur_y = cur_y_old;
											touchKeyCode((byte)5, 0);
										} else {
											cur_x = (byte)Math.max(cur_x - canv.arr_i_byte[18][cur_bu] / 2, 0);
											cur_y = (byte)Math.max(cur_y - canv.arr_i_byte[19][cur_bu] / 2, 0);
										}
										bVerifyBuildingArea = true;
									} else {
										// A plain tap confirms only if no key is pending.
										if ((canv.key_code == -1) && (touch_key_code == -1)) {
											touchKeyCode((byte)5, 0);
										}
									}
									break;
								}
							}
						}
					}
					break;
					case 2: {
						for (int ttp_i = 0; ttp_i < 12; ttp_i++) {
							if((x >= touch_coords[0][ttp_i]) && (x < (touch_coords[0][ttp_i] + touch_coords[2][ttp_i])) && (y >= touch_coords[1][ttp_i]) && (y < (touch_coords[1][ttp_i] + touch_coords[3][ttp_i]))) {
								touchKeyCode((byte)ttp_i, 0);
								break;
							}
						}
						if ((x >= minimap_x) && (x <= (minimap_x + minimap_w)) && (y >= minimap_y) && (y <= (minimap_y + minimap_h))) {
							// The bounds include the far edge. Scale 2, dx 10 and an offset of 7
							// px give cell 13.
							minimap_cur_x = minimap_dx + (x - minimap_x) / minimap_scale;
							minimap_cur_y = minimap_dy + (y - minimap_y) / minimap_scale;
							touchKeyCode((byte)5, 0);
						}
					}
					break;
				}
			}
		} else {
			// After a drag the building is recentred, or a frame selection is confirmed.
			if ((canv.game_state == 1) && (panel_curr == -1)) {
				if (cur_bu >= 0) {
					cur_x = (byte)Math.max(cur_x - canv.arr_i_byte[18][cur_bu] / 2, 0);
					cur_y = (byte)Math.max(cur_y - canv.arr_i_byte[19][cur_bu] / 2, 0);
				} else {
					if ((group_x >= 0) || touch_group_x_set) {
						touchKeyCode((byte)5, 0);
					}
				}
			}
		}

	}


	/**
	 * Only a new code clears touch_key_taken, so repeating the same code keeps its taken state.
	 * dbg_pos is not read.
	 */
	void touchKeyCode(byte code, int dbg_pos) {
		if (touch_key_code != code) {
			touch_key_taken = false;
			touch_key_code = code;
		}
	}

	
	
	
	/**
	 * processing actions on touch screen
	 */
	void touchMiscActions() {
		/**
		 * 1) set group with touch screen
		 * 2) centrizing screen on group
		 * 3) process siege mode
		 */
		
		if( touch_group_x_set ) {
			touch_group_x_set = false;
			group_x = touch_x;
			group_y = touch_y;			
		}
		
		if( touch_centry_on_group ) {
			centryScreenOnGroup();
			
			touch_centry_on_group = false;
		}
		
		if( touch_siege_mode ) {
			//push attack/out of siege button in battle
			for(int nthi = 0; nthi < un_groups[0][50]; nthi++) {
				// Only units with neither 0x20 nor 0x40 set are considered. Bit 0x20 is set only
				// when the looked-up value is non-negative and lies above the unit's value for
				// context 0, or below it for context 1; any other context marks nothing.
				if( (un[2929 + un_groups[0][nthi]] & 0x60) == 0 ) {
					if( misc_data[misc_data_off[52] + un[2323 + un_groups[0][nthi]]] >= 0 &&
						
						( (context_moves_to_siege == 0 &&
						   misc_data[misc_data_off[52] + un[2323 + un_groups[0][nthi]]] > 
						   un[2323 + un_groups[0][nthi]] ) ||
						  (context_moves_to_siege == 1 &&
						   misc_data[misc_data_off[52] + un[2323 + un_groups[0][nthi]]] < 
						   un[2323 + un_groups[0][nthi]] )
						)
						
					  )
						un[2929 + un_groups[0][nthi]] |= 0x20;
				}
			}
			
			touch_siege_mode = false;
		}
	}

	
	/**
	 * results of dragging with touch screen
	 */
	void touchDragResult() {
		if( canv.game_state == 1 && panel_curr == -1 ) {
			//moving the map
			while(touch_drag_x_diff != touch_drag_x || touch_drag_y_diff != touch_drag_y) {
				touchMove(touch_drag_x_diff - touch_drag_x, touch_drag_y_diff - touch_drag_y);
				if( touch_drag_x_diff != touch_drag_x ) 
					touch_drag_x += touch_drag_x_diff > touch_drag_x ? 1 : -1;
				if( touch_drag_y_diff != touch_drag_y )
					touch_drag_y += touch_drag_y_diff > touch_drag_y ? 1 : -1;
			}
		}
		else if( canv.game_state == 1 && panel_curr >= 0 ) {
			//moving panel in battle
			if( touch_drag_dir == (byte)0 )
				movePanelUpDown(touch_drag_count_diff - touch_drag_count);
			else
				movePanelLeftRight(touch_drag_count_diff - touch_drag_count);
			// Syncing the counter makes the next drag event apply only its new movement.
			touch_drag_count = touch_drag_count_diff;
		}
		else if( canv.game_state == 0 ) {
			if( touch_drag_dir == 0)
				moveMenuUpDown(touch_drag_count_diff - touch_drag_count);
			else if( menu_curr == 62 ) {
				// Adding menu_count*10 keeps the sum non-negative for drags of up to ten times the
				// list length, because Java's % keeps the sign of the dividend. Example:
				// menu_count 4, menu_pos 1, drag -3 gives (1+40-3)%4 = 2, wrapping past the top. A
				// menu_count of 0 would throw ArithmeticException.
				menu_pos = (menu_pos + menu_count*10 + touch_drag_count_diff - touch_drag_count) % menu_count;
				menu_to_built = true;
			}
			
			touch_drag_count = touch_drag_count_diff;
		}
				
	}

	/**
	 * results of dragging with touch screen - old type controls
	 */
	void touchDragResult_OLD_CONTROL() {
		if( canv.game_state == 1 && panel_curr >= 0 ) {
			//moving panel in battle
			if( touch_drag_dir == (byte)0 )
				movePanelUpDown(touch_drag_count_diff - touch_drag_count);
			else
				movePanelLeftRight(touch_drag_count_diff - touch_drag_count);
			touch_drag_count = touch_drag_count_diff;
		}
		else if( canv.game_state == 0 ) {
			if( touch_drag_dir == 0)
				moveMenuUpDown(touch_drag_count_diff - touch_drag_count);
			else if( menu_curr == 62 ) {
				menu_pos = (menu_pos + menu_count*10 + touch_drag_count_diff - touch_drag_count) % menu_count;
				menu_to_built = true;
			}
			
			touch_drag_count = touch_drag_count_diff;
		}
				
	}
	
	/**
	 * moving panel UP/DOWN in battle
	 * @param diff
	 */
	void movePanelUpDown(int diff) {
		if( panel_is_text || (ImageFont.defaultFont && panel_curr == 137) ) {
			text_new_.rawtext_first_line = ai.putInConstraints(text_new_.rawtext_first_line + diff, 
			                                                      0, 
			                                                      text_new_.rawtext_lines_count - text_new_.rawtext_lines_on_screen );
		} 
		else {
			if( panel_curr == 135 ) {
				menu_unit_count[menu_pos] = (byte)ai.putInConstraints(menu_unit_count[menu_pos] + diff, 
				                                                      0, 
				                                                      misc_data[misc_data_off[130] + licence_curr]);
			}
		}
	}
	
	/**
	 * moving panel LEFT/RIGHT in battle
	 * @param diff
	 */
	void movePanelLeftRight(int diff) {
		if( panel_curr == 137 ) {
			if( un[6939 - cur_dyn - 71] < (byte)0 ) { 
				// diff/Math.abs(diff) is the step sign, +1 or -1; the diff != 0 guard keeps it
				// from dividing by zero. A negative keyUpgradeNext result leaves menu_pos
				// unchanged but the loop keeps going.
				if( diff != 0 )
					for(int nthi = 0; nthi < Math.abs(diff); nthi++) {
						if( keyUpgradeNext(menu_pos, diff/Math.abs(diff)) >= 0 ) {
							menu_pos = keyUpgradeNext(menu_pos, diff/Math.abs(diff));
							text_to_built = true;
						}
					}
			}
		}
		else if( panel_curr == 140 || panel_curr == 139 ) {
		}
		else {
			menu_pos = ai.putInConstraints(menu_pos + diff, 0, menu_count - 1);
		}
		
	}

	/**
	 * moving menu UP/DOWN
	 * @param diff
	 */
	void moveMenuUpDown(int diff) {
		// The menu's flag bit sits in byte menu_curr>>3, bit menu_curr&7; for menu 62 that is byte
		// 7, bit 6. A clear bit means a list, so menu_pos follows the first visible line; a set
		// bit means text is scrolled instead.
		if( (misc_data[misc_data_off[89] + (menu_curr >> 3)] & 
			 (1 << (menu_curr & (byte)7))) == 0 ) {
			menu_pos = menu_first_line = 
				ai.putInConstraints(menu_first_line + diff, 0, menu_count - menu_on_screen_count);
		} 
		else {
			//is text
			text_new_.rawtext_first_line = ai.putInConstraints(text_new_.rawtext_first_line + diff, 
			                                   0, 
			                                   text_new_.rawtext_lines_count - text_new_.rawtext_lines_on_screen );
		}
	}

	/**
	 * touching the area of the screen
	 * @param x - x touch screen
	 * @param y - y touch screen
	 * @param w - width  of area touched
	 * @param h - height of area touched
	 * @param set_group - set group touched
	 */
	void touchGroup(int x, int y, int w, int h, boolean set_group) {
		// screen pixels to map cells (30x20 pixels per cell)
		cur_x = (byte)(x/30 +
				ai.scr_x);
		// When the view touches the map bottom, rows are shifted by (20 - H%20)%20 pixels so cells
		// line up with the screen bottom; the outer %20 makes this 0 when H is a multiple of 20.
		// Example: H 310 gives 10. Without PORT_DOUBLE_PAINT, H loses 30 and y loses a 15 pixel
		// top strip.
		cur_y = (byte)((y + (ai.scr_y + ai.scr_h_curr == ai.map_h ? (20 - (canv.PORT_DOUBLE_PAINT ? GreatCanvas.SSZ_H : GreatCanvas.SSZ_H - 15 - 15)%20)%20 : 0) - (canv.PORT_DOUBLE_PAINT ? 0 : 15))/20 +
				ai.scr_y);
		group_x = (byte)((x + w)/30 + 
				ai.scr_x);
		group_y = (byte)((y + h + (ai.scr_y + ai.scr_h_curr == ai.map_h ? (20 - (canv.PORT_DOUBLE_PAINT ? GreatCanvas.SSZ_H : GreatCanvas.SSZ_H - 15 - 15)%20)%20 : 0) - (canv.PORT_DOUBLE_PAINT ? 0 : 15))/20 +
				ai.scr_y);
		if( set_group ) {
			getGroup(group_x, group_y, cur_x, cur_y);
			// Resetting group_x and click_count ends the selection once the group has been taken.
			group_x = -1;
			canv.click_count = 0;
		}
	}

	void touchText(int iMenuCount) {
		if(iMenuCount < 0  && !text_new_.txt_start) 
			text_new_.rawtext_first_line--;
		if(iMenuCount > 0  && !text_new_.txt_end) 
			text_new_.rawtext_first_line++;
	}

	/**
	 * move area on the screen in battle
	 * @param x
	 * @param y
	 */
	void touchMove(int x, int y) {
		int nth0, nth1;
		//x < 0: view scrolls left
		if( x < 0 && ai.scr_x > 0 ) {
			ai.scr_x--;			
			// map_boom has 19 columns; columns shift right and the new left column is cleared. An
			// active boom (booms[1] != -1) whose column reaches 19 (32 - 13) is dropped.
			for(nth0 = 18; nth0 > 0; nth0--)
				for(nth1 = 0; nth1 < GreatCanvas.scr_h + 2; nth1++)
					map_boom[nth1][nth0] = map_boom[nth1][nth0-1];
			for(nth0 = 0; nth0 < GreatCanvas.scr_h + 2; nth0++) 
				map_boom[nth0][0] = -1;
			
			for(nth0 = 0; nth0 < 50; nth0++)
				if( booms[1][nth0] != -1 ) 
				{
					booms[2][nth0]++;
					if( booms[2][nth0] >= (32 - 13) ) {
						booms[6][nth0] = booms[1][nth0] = -1;
					}
				}
			// The half-cell offset (cells are 30 by 20 pixels) smooths the one-cell jump in double
			// paint mode.
			if( canv.PORT_DOUBLE_PAINT )
				canv.draw_dx = -15;
			// draw_back records the scroll direction 0..3 only for the first scroll since it was
			// -1; any later scroll, including a second axis in the same call, sets 4.
			draw_back = draw_back == (byte)-1 ? (byte)0 : (byte)4;
		}
		//x > 0: view scrolls right
		if( x > 0 && ai.scr_x + 16 < ai.map_w ) {
			ai.scr_x++;
			for(nth0 = 0; nth0 < 18; nth0++)
				for(nth1 = 0; nth1 < GreatCanvas.scr_h + 2; nth1++)
					map_boom[nth1][nth0] = map_boom[nth1][nth0+1];
			for(nth0 = 0; nth0 < GreatCanvas.scr_h + 2; nth0++) 
				map_boom[nth0][18] = -1;
			
			for(nth0 = 0; nth0 < 50; nth0++)
				if( booms[1][nth0] != -1 ) 
				{
					booms[2][nth0]--;
					if( booms[2][nth0] < 0 ) {
						booms[6][nth0] = booms[1][nth0] = -1;
					}
				}
			if( canv.PORT_DOUBLE_PAINT )
				canv.draw_dx = 15;
			draw_back = draw_back == (byte)-1 ? (byte)1 : (byte)4;
		}
		//y < 0: view scrolls up
		if( y < 0 && ai.scr_y > 0 ) {
			ai.scr_y--;
			for(nth0 = 0; nth0 < 19; nth0++)
				for(nth1 = GreatCanvas.scr_h + 2 - 1; nth1 > 0; nth1--)
					map_boom[nth1][nth0] = map_boom[nth1-1][nth0];
			for(nth0 = 0; nth0 < 19; nth0++) 
				map_boom[0][nth0] = -1;
			
			for(nth0 = 0; nth0 < 50; nth0++)
				if( booms[1][nth0] != -1 ) 
				{
					booms[3][nth0]++;
					if( booms[3][nth0] >= GreatCanvas.scr_h + 2 ) {
						booms[6][nth0] = booms[1][nth0] = -1;
					}
				}
			if( canv.PORT_DOUBLE_PAINT )
				canv.draw_dy = -10;
			draw_back = draw_back == (byte)-1 ? (byte)2 : (byte)4;
		}
		//y > 0: view scrolls down
		if( y > 0 && ai.scr_y + ai.scr_h_curr < ai.map_h ) {
			ai.scr_y++;			
			for(nth0 = 0; nth0 < 19; nth0++)
				for(nth1 = 0; nth1 < GreatCanvas.scr_h + 2 - 1; nth1++)
					map_boom[nth1][nth0] = map_boom[nth1+1][nth0];
			for(nth0 = 0; nth0 < 19; nth0++) 
				map_boom[GreatCanvas.scr_h + 2 - 1][nth0] = -1;
			
			for(nth0 = 0; nth0 < 50; nth0++)
				if( booms[1][nth0] != -1 ) 
				{
					booms[3][nth0]--;
					if( booms[3][nth0] < 0 ) {
						booms[6][nth0] = booms[1][nth0] = -1;
					}
				}
			if( canv.PORT_DOUBLE_PAINT )
				canv.draw_dy = 10;
			draw_back = draw_back == (byte)-1 ? (byte)3 : (byte)4;
		}
		
	}

	
	public void enableDialogWindow(String strHeader, String strText, int iPrevMenu, boolean bLSK,
								   boolean bRSK, int iProc, boolean bRedrawNow, boolean bMenuBack) {
		
		// Closing an open dialog first restores the game state saved by it, so the state recorded
		// below is the one from before the first dialog rather than the menu state 0.
		if(canv.game_state == 0 && menu_curr == MENU_HC_QUESTION) 
		{
			disableDialogWindow();
		}
		
		
		strDialogWindowText = strText;
		strDialogWindowHeader = strHeader;
		iDialogWindowPrevMenu = iPrevMenu;
		bDialogWindowLSK = bLSK;
		bDialogWindowRSK = bRSK;
		iDialogWindowProc = Ai.bDEFENCE111 ? 2 : iProc;
		iDialogWindowResult = 0;
		bDialogWindowMenuBack = bMenuBack;
		// Must be saved before game_state is forced to 0 below, or disableDialogWindow could not
		// return to the battle.
		iDialogWindowGameState = canv.game_state;
		
		text_to_built = true;
		draw_back = (byte)4;
		
		if(iDialogWindowProc == 1 && SoundManager.SoundIsOn) {
			canv.stopSound();
			Thread.yield();
		}

		canv.game_state = 0;
		setMenu(MENU_HC_QUESTION, true);
		if(bRedrawNow) {
			renderMenu();
			canv.redraw();
		}
	}
	
	
	
	public void disableDialogWindow() {
		// Does nothing unless the dialog menu is showing, so repeat calls have no effect.
		if(canv.game_state != 0 || menu_curr != MENU_HC_QUESTION)
			return;

		if(iDialogWindowProc == 1 && SoundManager.SoundIsOn)
			canv.initSound();
		
		strDialogWindowText = null;
		strDialogWindowHeader = null;
		bDialogWindowLSK = false;
		bDialogWindowRSK = false; 
		iDialogWindowProc = -1;
		draw_back = (byte)4;
		
		canv.game_state = iDialogWindowGameState;
		if(iDialogWindowPrevMenu > -1) 
		{
			setMenu(iDialogWindowPrevMenu, bDWForward);
		}
		// bDWForward applies to one close only.
		bDWForward = false;
	}

	
	
	private void performKeyMenuDialogWindow(boolean bLSK) {
		// Consumes the key so it is not handled again.
		canv.key_code = -1;
		if(bLSK && !bDialogWindowLSK) return;
		else if(!bLSK && !bDialogWindowRSK) return;
		if(bLSK)
		    iDialogWindowResult = 1;
		else
			iDialogWindowResult = 2;
		
		// Same override as in enableDialogWindow; the local shadows the field for this switch.
		int iDialogWindowProc = Ai.bDEFENCE111 ? 2 : this.iDialogWindowProc;
		switch(iDialogWindowProc)
		{
		case 0:
		case 1:
			disableDialogWindow();
			return;

		case 2:
			if(bLSK) {
				try	{
					if(sendSMSMessage(Porting.defenceSMSParams[2], Porting.defenceSMSParams[3] + Porting.getDefenceSMSPostfix())) {
						enableDialogWindow(null, DrawText.textsAll[3][6], -1, false, false, 0, true, true);
					} else {
						enableDialogWindow(null, DrawText.textsAll[3][7],
								-1, false, false, 0, true, true);
					}
				} catch(Exception e) {
				}
				Porting.pause(2999);
			}
			Porting.gc();
			canv.stop(null);
			return;

		case 3:
			if(Porting.bSmsJava) {
				if(bLSK) {				
	            	if(iSMSType == 2 && (strSMSNumber == null || strSMSNumber.length() < 1)) {
	            		// A null entry cancels the send and closes the dialog.
	            		strSMSNumber = canv.getEnteredSMSNumber();
	            		if(strSMSNumber == null) {
	            			disableDialogWindow();
	            			return;
	            		}
	            	}
	            	disableDialogWindow();
		           	if(sendSMSMessage(strSMSNumber, strSMSText)) {
		           		bSMSStatus = 1;
		           		int mnuBack;
		           		if(iSMSType == 1)
		           			mnuBack = MENU_HC_CUSTOM_MENU_SELECT_OPEN_LEVEL;
		           		else
		           			mnuBack = MENU_HC_BACK;
		           		// The result dialog is opened before processSMS_OK, and the number is
		           		// cleared so a type 2 send asks for it again next time.
		           		enableDialogWindow(null, DrawText.textsAll[3][6], mnuBack, false, true, iSMSType == 3 ? 8 : 0, false, true);	           		
		           		processSMS_OK();
		           		strSMSNumber = null;
		           	} else {
		           		bSMSStatus = 2;
		           		String smsFail = DrawText.textsAll[3][7] + "&" + DrawText.textsAll[3][8];
		           		enableDialogWindow(null, smsFail, MENU_HC_BACK, true, true, 3, false, true);
		           	}				
				} else {
					strSMSNumber = null;
					disableDialogWindow();
				}
			}
			return;

		case 4:
            disableDialogWindow();
			if(bLSK) {
				try {
					int id = ((Integer)oDialogWindowData).intValue();
					downloadLevel(id);
				} catch(Exception ex) {}
			}
			oDialogWindowData = null;
			return;				
			
		case 6:
            boolean bMapDeleted = false;
            if(bLSK) {
                String level_name = (String)oDialogWindowData;
                int level_id = getDownloadedLevelID(level_name);
                if( level_id > -1 ) {
                	int size = vDownloadedCustomLevels.size();
                	for(int i = 0; i < size; i++) {
                		// Only the first entry with this name is removed.
                		if(level_name.equals(((String[])vDownloadedCustomLevels.elementAt(i))[1])) {
                			vDownloadedCustomLevels.removeElementAt(i);
                			break;
                		}
                	}
                	saveSettings();
                	bMapDeleted = true;
                	deleteMap(6 + level_id);
                }
            }
            disableDialogWindow();
            if(bMapDeleted)
            {
            	// The list is one entry shorter, so the cursor steps back and is kept at 0 or
            	// more.
            	--menu_pos;
            	if(menu_pos < 0)
            		menu_pos = 0;
            }
            oDialogWindowData = null;
			return;

		case 7:
			if(Porting.bWapJava) {
				if(bLSK && Porting.strSupportURL != null && Porting.strDefenceWapUrl == null) {
					canv.nullSound();
					canv.game_state = -2;
					canv.stop( Porting.strSupportURL );
					return;
				} else
					disableDialogWindow();
			}
			return;

		case 8:
			if(YourCraft.enabled() && !YourCraft.bLocalAccountMode) {
                disableDialogWindow();
                enableDialogWindow(null, DrawText.textsAll[1][44], MENU_HC_BACK, false, false, 1, true, true);
                Porting.pause(3000);
                try {
                	YourCraft.getCurrent().getBalance(true);
                } catch(YourCraft ex) {}
			}
			disableDialogWindow();
			return;

		case 9:
			disableDialogWindow();
			if(bLSK && YourCraft.enabled())
            	YCAction(1);
			return;

		case 10:
			// Cases 10 and 11 fall through to the back-key handling below.
			break;

		case 11:
            if(bLSK) {
            	disableDialogWindow();
            	processYCAction(YourCraft.getCurrent(), false);
            }
            break;

		case 12:
			disableDialogWindow();
			if(bLSK)
				recoverPassword();
			return;

		case 13:
			disableDialogWindow();
			if(YourCraft.enabled())
				showAchievements( YourCraft.getCurrent(), bLSK );
			return;

		default:
			return;
		}
		
		// dialogs that fall through here close on the back key
		if(!bLSK) {
			disableDialogWindow();
			if(menu_curr == MENU_HC_CUSTOM_MENU && iHCCustomMenuType == MENU_HC_CUSTOM_MENU_LOGIN_OR_REGISTER)
				setMenu(MENU_HC_BACK, false);
		}
		
	}

	public void toSMSDialog(String question, String num, String text, int type) {
		if(Porting.bSmsJava && question != null && num != null && text != null) {
			strSMSNumber = num;
			strSMSText = text;
			strSMSQuestion = question;
			iSMSType = type;
			bSMSStatus = 0;
			enableDialogWindow(null, strSMSQuestion, MENU_HC_BACK, true, true, 3, false, true);
			// Clears the key that opened the question so it does not answer it.
			canv.key_code = -1;
		}
	}
	
	public boolean sendSMSMessage(String num, String text) {
		if(SoundManager.SoundIsOn)			
			canv.stopSound();
		// Opening this dialog closes any question dialog that is showing. The 500 ms pauses keep
		// the progress text visible before and after the blocking send.
		enableDialogWindow(null, DrawText.textsAll[3][5], MENU_HC_BACK, false, false, -1, true, true);
		Porting.pause(500);
		boolean bSMSOK = SMSHandler.sendMessage(num, text);
		canv.redraw();
		Porting.pause(500);
		disableDialogWindow();
		if(SoundManager.SoundIsOn)
			canv.initSound();
		return bSMSOK;		
	}

	private void processSMS_OK() {
		if(Porting.bSmsJava) {
	        switch(iSMSType) {
	    	case 1:
	        	bOpenedCustomLevels[level_curr] = true;
	        	// The licence rises while its threshold is below the opened level, never past 2;
	        	// each rise sets bRankUp.
	        	while(misc_data[misc_data_off[132] + licence_curr] < level_curr && licence_curr < 2) {
					licence_curr++;
					bRankUp = true;
				}
	        	saveSettings();
	        	break;
	    	case 3:
	    		if(YourCraft.bLocalAccountMode) {
	    			YourCraft.getCurrent().addLocalCredits( Porting.iAddCrd );
	    		}
	        	break;
	        }
		}
	}
	
	private void processAchievements(YourCraft yo) throws YourCraft {
		enableDialogWindow(null, DrawText.textsAll[1][44], MENU_HC_BACK, false, false, 1, true, true);
		Porting.pause(500);
		String strCongratulations = "", strMessage;
		for(int i = 0; i < tmpAchievements.length; i++) {
			if(tmpAchievements[i] != 0) {
				if(yo.unlockAchievement(i))
					strCongratulations += ENTER + "\"" + DrawText.textsAll[3][i == 0 ? 37 : 38] + "\"";
				// Each flag is cleared and saved after the unlock attempt even when
				// unlockAchievement returns false; if it throws, flags handled earlier stay
				// cleared.
				tmpAchievements[i] = 0;
				saveSettings();
			}
		}
		// Text 43 is shown when nothing was newly unlocked.
		if(strCongratulations.length() < 1)
			strMessage = DrawText.textsAll[3][43];
		else
			strMessage = DrawText.textsAll[3][36] + strCongratulations;
		enableDialogWindow(null, strMessage, MENU_HC_BACK, false, true, 10, false, true);
	}
	
	// ----------- Custom menu ---------------
	
	private void showAchievements(YourCraft yo, boolean bSynch) {
		try {
			if (bSynch) {
				enableDialogWindow(null, DrawText.textsAll[1][44], MENU_HC_BACK, false, false, 1, true, true);
				Porting.pause(500);
				
				yo.syncAchievements(tmpAchievements);
				// Both counters are cleared and saved right after a successful sync, so the same
				// progress is not sent again on the next sync.
				tmpAchievements[0] = tmpAchievements[1] = 0;
				
				saveSettings();
				disableDialogWindow();
			}
			
			byte[] ach = yo.getAchievements(false);
			
			int cnt = 0;
			for (int i = 0; i < ach.length; i++) {
				if (ach[i] == 1) { cnt++; }
			}
			
			String ach1 = "\""+DrawText.textsAll[3][37]+"\""+(ach[0] == 1 ? ICO_GREEN_CHECK : "");
			String ach2 = "\""+DrawText.textsAll[3][38]+"\""+(ach[1] == 1 ? ICO_GREEN_CHECK : "");
			
			enableDialogWindow(DrawText.textsAll[3][35] + ": " + cnt + "/" + YourCraft.iAchievementsCnt, ach1+ENTER+ENTER+ach2, MENU_HC_BACK, false, true, 10, false, true);
		} catch (YourCraft excYC) {
			enableDialogWindow(DrawText.textsAll[3][18], excYC.getMessage(), MENU_HC_BACK, false, true, 10, false, true);
		}
	}
	/**
	 * The action is stored so it can be resumed by processYCAction once a login or registration
	 * has finished.
	 */
	private void YCAction(int act) {
		iYCLoginAct = act;
		if (YourCraft.loggedInSession()) {
			processYCAction(YourCraft.getCurrent(), false);
		} else {
			setMenu(MENU_HC_CUSTOM_MENU_LOGIN_OR_REGISTER, true);
		}
	}
	/**
	 * The action codes are: 0 opens the account menu, 1 processes achievements, and 2 shows
	 * achievements. Any non-YourCraft exception is reported with the fixed code "1012".
	 */
	private void processYCAction(YourCraft yo, boolean bJustLoggedIn) {
		String err = null;
		try {
			switch (iYCLoginAct) {
				case 0: setMenu(MENU_HC_CUSTOM_MENU_YOUR_CRAFT, true);  break;
				case 1: processAchievements(yo);                        break;
				// Right after login the list is shown without a server sync. Otherwise a
				// confirmation dialog (type 13) is opened first.
				case 2: if (bJustLoggedIn) {showAchievements(yo, false);}
					    else {enableDialogWindow(null, DrawText.textsAll[3][42], MENU_HC_BACK, true, true, 13, true, true);}
					    break;
			}
		} catch (YourCraft excYC) {
			err = excYC.getMessage();
		} catch (Exception exc) {
			err = "1012";
		}
		
		if (err != null) {
			enableDialogWindow(DrawText.textsAll[3][18], err + ENTER + DrawText.textsAll[3][8], MENU_HC_BACK, true, true, 11, false, true);
		}
	}
	private void recoverPassword() {
		enableDialogWindow(null, DrawText.textsAll[1][44], MENU_HC_BACK, false, false, 1, true, true);
		try {
			if (YourCraft.passwordRecovery()) {
				enableDialogWindow(null, DrawText.textsAll[3][50], MENU_HC_BACK, false, true, 0, false, true);
			} else {
				disableDialogWindow();
			}
		} catch (YourCraft excYC) {
			enableDialogWindow(DrawText.textsAll[3][18], excYC.getMessage(), MENU_HC_BACK, false, true, 0, false, true);
		}
	}
	private void performKeyMenuHCCustom(boolean bLSK) {
		// key_code is cleared here and again at the end so one key press is consumed only once.
		canv.key_code = -1;
		if ((bLSK && !bHCCustomMenuLSK) || (!bLSK && !bHCCustomMenuRSK)) return;
		boolean bIssetField = false, bRSKHandled = false;
		
		if (iHCCustomMenuType == MENU_HC_CUSTOM_MENU_LOGIN_OR_REGISTER) {
            // The action is chosen by label rather than position, because the item order can vary.
            // The labels are compared with ==, so menu entries must be the very String objects
            // held in DrawText.textsAll.
            int ind=menu_pos;
            if (mnuHCCustomMenu!=null)
            {
                if (mnuHCCustomMenu[menu_pos]==DrawText.textsAll[3][14])
                    ind=0;
                else if (mnuHCCustomMenu[menu_pos]==DrawText.textsAll[3][15])
                    ind=1;
                else if (mnuHCCustomMenu[menu_pos]==DrawText.textsAll[3][46])
                    ind=2;
                else if (mnuHCCustomMenu[menu_pos]==DrawText.textsAll[0][2])
                    ind=3;
            }
			// Case 1 falls through to case 0, so login and registration share one path.
			switch (ind) {
			    case 1:
			    case 0: if (bLSK) {
					boolean bRegister = (ind == 1);
					
					enableDialogWindow(null, DrawText.textsAll[1][44], MENU_HC_BACK, false, false, 1, true, true);
					YourCraft yo = null;
					try {
						yo = YourCraft.getNew(bRegister);
						disableDialogWindow();
					} catch (YourCraft excYC) {
						// Error 3 offers password recovery (dialog type 12), except in JAD user
						// mode.
						boolean recover = (excYC.getError() == 3 && (!YourCraft.bUserJadMode));
						enableDialogWindow(DrawText.textsAll[3][18],
								excYC.getMessage()+(recover ? ENTER + DrawText.textsAll[3][47] : ""),
								MENU_HC_BACK, recover, true, (recover ? 12 : 0), false, true);
					}
					// yo stays null when getNew failed, so the error dialog is left showing.
					if (yo != null) {
						processYCAction(yo, true);
					}
					bIssetField = true;
				} break;
				case 2: if (bLSK) {
					recoverPassword();
					bIssetField = true;
				} break;
				case 3: if (bLSK) {
					enableDialogWindow(DrawText.textsAll[0][2], DrawText.textsAll[3][13], MENU_HC_BACK, false, true, 0, false, true);
					bIssetField = true;
				} break;
			} // eSwitch...
		} else if (iHCCustomMenuType == MENU_HC_CUSTOM_MENU_YOUR_CRAFT) {
			if (bLSK) {
				switch (menu_pos) {
					case 0: enableDialogWindow(null, DrawText.textsAll[1][44], MENU_HC_BACK, false, false, 1, true, true);
						    Porting.gc();
							Porting.pause(500);
					        
							try {
								YourCraft yo = YourCraft.getCurrent();
								// The fields requested here fix the column order that
								// parseServerLevelsInfo expects. Up to 1000 entries are fetched,
								// starting at offset 0.
								String[] strServerLevels = yo.listContent("id;name;price;is_purchased", "id", 0, 1000);
								Porting.gc();
								disableDialogWindow();
								
								// The parse result is stored as a side effect of this check. A
								// null result means at least one malformed row.
								if (strServerLevels == null || strServerLevels.length <= 0
										|| (strLevels2DownloadOnServer = parseServerLevelsInfo(strServerLevels)) == null) {
									enableDialogWindow(null, DrawText.textsAll[1][40], MENU_HC_BACK, false, true, 0, false, true);
								} else {
									setMenu(MENU_HC_CUSTOM_MENU_SELECT_DOWNLOAD_LEVEL, true);
								}
							} catch (YourCraft excYC) {
								enableDialogWindow(DrawText.textsAll[3][18], excYC.getMessage(), MENU_HC_BACK, false, true, 0, false, true);
							}
					break;
					case 1: if (Porting.strSMSAddMoneyParams != null) {
						String strTMP = Porting.stringReplace(DrawText.textsAll[3][34], "[SMS_COST]", Porting.strSMSAddMoneyParams[3]);
						try {
							toSMSDialog(strTMP, Porting.strSMSAddMoneyParams[1], (Porting.strSMSAddMoneyParams[2] + YourCraft.getCurrent().getAddCreditsSMSPostfix()), 3); // 3 - add credits
						} catch (YourCraft craft) { }
					}
					break;
					case 2: if (!YourCraft.bLocalAccountMode) {
						String url = YourCraft.getCurrent().getProfileURL();
						if (url != null) {
							enableDialogWindow(null, DrawText.textsAll[3][9], MENU_HC_BACK, false, true, 1, true, true);
							Porting.gc();
							Log.i("this is it11111111111111........", "this is it1111111111111111........");
							if (Porting.platformRequest(url)) {
								canv.stop(null);
							}
						}
					}
					break;
				}
			} else {
				setMenu(MENU_HC_CUSTOM_MENU_CUSTOM_NEW, false);
			}
			// Both soft keys are handled in this menu, so the generic fallback below does not run.
			bIssetField = true; bRSKHandled = true;
		} else if (iHCCustomMenuType == MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_PLAY) {
			if (bLSK) {
				// -1 means no level was selected; setMenu(10) is only called for a valid level.
				level_curr = -1; 
				if (mnuHCCustomMenu[menu_pos].indexOf(ICO_DOWNLOADABLE) == -1) {
					int i_opened = -1; 
					// menu_pos counts only opened levels, so this finds the index of the
					// menu_pos-th true entry. For example, with {true, false, true} and menu_pos
					// 1, level_curr becomes 2.
					for (int i=0; i<bOpenedCustomLevels.length && level_curr == -1; i++) {
						if (bOpenedCustomLevels[i]) {i_opened++;}
						if (i_opened == menu_pos) {level_curr = i;}
					}
				} else {
					strCurrentDownloadedLevelName = Porting.stringReplace(mnuHCCustomMenu[menu_pos], ICO_DOWNLOADABLE, "");
					// Downloaded levels use the server id plus 6, the same offset that
					// downloadLevel passes to storeMap.
					level_curr = getDownloadedLevelID(strCurrentDownloadedLevelName) + 6;
				}
				if (level_curr > -1) {setMenu(10, true);}
				bIssetField = true;
			}
		} else if (iHCCustomMenuType == MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_DELETE) {
			if (bLSK) {
				oDialogWindowData = mnuHCCustomMenu[menu_pos];
				enableDialogWindow(null, DrawText.textsAll[1][48], MENU_HC_BACK, true, true, 6, false, true);
				bIssetField = true;
			}
		} else if (iHCCustomMenuType == MENU_HC_CUSTOM_MENU_SELECT_DOWNLOAD_LEVEL) {
			if (bLSK) {
				// A green check means the level is already downloaded. A yellow check means it is
				// purchased but not yet downloaded. Anything else goes to the purchase path.
				if (mnuHCCustomMenu[menu_pos].indexOf(ICO_GREEN_CHECK) > -1) {
					enableDialogWindow(DrawText.textsAll[0][13], DrawText.textsAll[3][19], MENU_HC_BACK, false, true, 0, false, true);
				} else if (mnuHCCustomMenu[menu_pos].indexOf(ICO_YELOW_CHECK) > -1) {
					try {downloadLevel(menu_pos);} catch (Exception exc) {}
				} else {
					try {
						int balance = YourCraft.getCurrent().getBalance(false);

						int price = 0;
						// A price that cannot be parsed counts as 0.
						try {price = Integer.parseInt(strLevels2DownloadOnServer[2][menu_pos]);} catch (Exception exc) { }
						
						if (balance >= price) {
							String str = Porting.stringReplace(DrawText.textsAll[3][22], "[S]", strLevels2DownloadOnServer[2][menu_pos]);
							str = Porting.stringReplace(str, "[B]", ""+balance);
							
							// The row index is passed through oDialogWindowData to confirmation
							// dialog type 4.
							oDialogWindowData = new Integer(menu_pos);
							enableDialogWindow(DrawText.textsAll[0][13], str, MENU_HC_BACK, true, true, 4, false, true);
						} else {
							String str = DrawText.textsAll[3][26] + "&";
							str += DrawText.textsAll[3][31] + ": " + price + "&";
							str += DrawText.textsAll[3][30] + ": " + balance + "&";
							if (Porting.strSMSAddMoneyParams == null) {
								enableDialogWindow(DrawText.textsAll[0][13], str, MENU_HC_BACK, false, true, 0, false, true);
							} else {
								str += "&" + Porting.stringReplace(DrawText.textsAll[3][34], "[SMS_COST]", Porting.strSMSAddMoneyParams[3]);
								try {
									toSMSDialog(str, Porting.strSMSAddMoneyParams[1], (Porting.strSMSAddMoneyParams[2] + YourCraft.getCurrent().getAddCreditsSMSPostfix()), 3); // 3 - add credits
								} catch (YourCraft craft) { }
							}
						}
					} catch (YourCraft excYC) {
						enableDialogWindow(DrawText.textsAll[3][18], excYC.getMessage(), MENU_HC_BACK, false, true, 0, false, true);
					}
				}
				bIssetField = true;
			}
		} else if (iHCCustomMenuType == MENU_HC_CUSTOM_MENU_SELECT_OPEN_LEVEL) {
			if (bLSK) {
				if (mnuHCCustomMenu[menu_pos].indexOf(ICO_GREEN_CHECK) > -1) {
					enableDialogWindow(DrawText.textsAll[3][20], DrawText.textsAll[3][19], MENU_HC_BACK, false, true, 0, false, true);
				} else {
					// level_curr is set before the SMS dialog so the unlock applies to this level.
					level_curr = menu_pos;
					if (Porting.strSMSUnlockLevelParams != null) {
						String strTMP = Porting.stringReplace(DrawText.textsAll[3][10], "[SMS_COST]", Porting.strSMSUnlockLevelParams[3]);
						toSMSDialog(strTMP, Porting.strSMSUnlockLevelParams[1], Porting.strSMSUnlockLevelParams[2], 1); // 1 - unlock level
					}
				}
				bIssetField = true;
			}
		}
		
		// This fallback applies only when no branch above handled the key. LSK follows the item's
		// target menu if that value is non-negative.
		if (bLSK && !bIssetField && iHCCustomMenuToMenu != null && iHCCustomMenuToMenu[menu_pos] > -1) {
			iHCCustomMenuSelectedItem = menu_pos;
			setMenu(iHCCustomMenuToMenu[menu_pos], true);
		} else if (!bLSK && !bRSKHandled) {
			setMenu(MENU_HC_BACK, false);
		}
		
		canv.key_code = -1;
	}
	/**
	 * Returns a 4 x n table: id, name, price and purchased flag, one column per tab-separated
	 * line. If any line has fewer than four fields, the whole table is null.
	 */
	private String[][] parseServerLevelsInfo(String[] levelsInfo) {
		String[][] ret_val = new String[4][levelsInfo.length];
		int i;
		
		for (i = 0; i<ret_val [0].length; i++) {
			try {
				String[] s = Porting.splitValue(levelsInfo [i], '\t');
				ret_val [0][i] = s[0];
				ret_val [1][i] = s[1];
				ret_val [2][i] = s[2];
				ret_val [3][i] = s[3];
			} catch (Exception exc) {
				ret_val = null;
				break;
			}
		}
		
		return ret_val;
	}
	private boolean isLevelDownloaded(String id) {
		if (id != null) {
			String[] level;
			// A null id always gives false. Matching is done on the id in element 0.
			for (int i=0, size = vDownloadedCustomLevels.size(); i<size; i++) {
				level = (String[])vDownloadedCustomLevels.elementAt(i);
				if (id.equals(level[0])) {
					return true;
				}
			}
		}
		
		return false;
	}
	private void downloadLevel(int level_index) {
		int level_id = Integer.parseInt(strLevels2DownloadOnServer[0][level_index]);
		enableDialogWindow(null, DrawText.textsAll[1][44], MENU_HC_BACK, false, false, 1, true, true);
		Porting.pause(500);

		try {
			YourCraft yo = YourCraft.getCurrent();
			byte[] byteLevelData = yo.downloadContent(level_id);
			Porting.gc();
			disableDialogWindow();
			
			// The row is marked as purchased even when the returned data is empty.
			strLevels2DownloadOnServer[3][level_index] = "1";

			if (byteLevelData != null && byteLevelData.length > 0) {
				String strStoreError = storeMap(byteLevelData, level_id + 6);
				if (strStoreError == null) {
					vDownloadedCustomLevels.addElement(new String[] {strLevels2DownloadOnServer[0][level_index], strLevels2DownloadOnServer[1][level_index]});
					// The first successful download raises the licence to at least 1 and flags a
					// rank-up.
					if (licence_curr < 1) {licence_curr = 1; bRankUp = true;}
					saveSettings();
					
					enableDialogWindow(null, DrawText.textsAll[1][46], MENU_HC_BACK, false, true, 0, false, true);
				} else {
					enableDialogWindow(DrawText.textsAll[3][18], strStoreError, MENU_HC_BACK, false, true, 0, false, true);
				}
			}
		} catch (YourCraft excYC) {
			enableDialogWindow(DrawText.textsAll[3][18], excYC.getMessage(), MENU_HC_BACK, false, true, 0, false, true);
		}
	}
	/**
	 * Returns the id of the first entry whose name matches, or -1. name must not be null.
	 */
	private int getDownloadedLevelID(String name) {
		String[] level;
		for (int i=0, size = vDownloadedCustomLevels.size(); i<size; i++) {
			level = (String[])vDownloadedCustomLevels.elementAt(i);
			if (name.equals(level[1])) {
				return Integer.parseInt(level[0]);
			}
		}
		return -1;
	}
	
	static int getRandomDelay() {
		// nextInt() % 98111 lies in -98110..98110, so the result is always in 199876..297986.
		return Math.abs(rand.nextInt() % 98111) + 199876;
	}
	
	/**
	 * Returns a value from getRandomDelay, negated when the named property is missing, and records
	 * the outcome in hash under the vendor key. Later puts overwrite earlier ones for that key.
	 */
	static int eVerifyVendor(MIDlet midlet, Hashtable hash, String propertyName, int xorParam) {
		int iRet = getRandomDelay();

		String strPropertyValue = null;
		try {
			String strVendorKey = new String(str_b1Vendor);
			String strVendor = midlet.getAppProperty(strVendorKey);
			strPropertyValue = (String)Porting.strman_items.get(propertyName);
			String strVendorEtalon = new String(YourCraft.hexToBytes(strPropertyValue, xorParam, false));
			if (!strVendor.equals(strVendorEtalon)) {
				String temp = new String(str_b3NoUse2);
				if (midlet.getAppProperty(temp).equals(strVendorEtalon)) {
					hash.put(strVendorKey, "" + (-iRet));
				}
			} else {
				hash.put(strVendorKey, "" + iRet);
				
				String temp = new String(str_b6NoUse3);
				if (midlet.getAppProperty(temp).equals("1.1")) {
					hash.put(strVendorKey, "1.1");
				} else {
					hash.put(strVendorKey, "1.0");
				}
				String temp1 = new String(str_b9NoUse4);
				if (midlet.getAppProperty(temp1).equals("1.0")) {
					hash.put(strVendorKey, "1.0");
				} else {
					hash.put(strVendorKey, "2.0");
				}
			}
		} catch (Exception exc) {
			if (strPropertyValue == null) {
				iRet = -iRet;
				hash.put(new String(str_b1Vendor), "" + iRet);
			}
		}

		return iRet;
	}
	
	/**
	 * true when the sum overflows to a negative value, or when DEMO_TEST[0] and DEMO_TEST[1]
	 * differ. Because int arithmetic wraps, the second test holds exactly when they are unequal.
	 */
	public static final boolean isDemoVersion() {
		int test1 = getRandomDelay();
		int test2 = test1 + DEMO_TEST[0];
		return test2 < 0 || test2 - DEMO_TEST[1] != test1;
	}
	
	public static final String setDemoVersion() {
		// Returns the value before the increment.
		return "" + (DEMO_TEST[1]++);
	}
	
	public static final String getDemoSign(String not_used) {
		String ret_val = "";
		boolean bNoUsed = (not_used == null);
		// With a null argument the check runs twice, otherwise once. The result is "." when demo
		// mode is detected and "" otherwise.
		for (int i = 0; i < (bNoUsed ? 2 : 1); i++) {
			if (isDemoVersion()) {
				ret_val = ".";
				if (!ret_val.equals(not_used)) {
					break;
				}
			}
		}
		
		return ret_val;
	}
	
	public static final String getDefenceSign(String not_used) {
		String ret_val = "";
		
		// Returns "." if any listed property reads above 0. Any exception leaves the result as "".
		try {
			int lDefenceDly = getRandomDelay();
			for (int i=0; i<Ai.strDefenceParamID.length; i++) {
				if (Porting.getProperty(Ai.strDefenceParamID[i], Math.abs(lDefenceDly)) > 0) {
					ret_val = ".";
					if (!ret_val.equals(not_used)) {
						break;
					}
				}
			}
		} catch (Exception exc) { }
		
		return ret_val;
	}

}
