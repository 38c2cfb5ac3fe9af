package com.jalrorel.game.artofwar2.s1;
import com.jalrorel.game.artofwar2.Image;
import com.jalrorel.game.artofwar2.RecordStore;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;
import java.util.Random;

/**
 * Most constants here are compile-time constants, so javac copies their values into every class
 * that reads them. After changing one, rebuild every class that uses it, not just this file.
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
	private static byte hc_mnu_ind;
	/**
	 * These are blank finals: each must be set exactly once in a static initializer. Because they
	 * are not compile-time constants, their values are not copied into other classes, and they
	 * cannot be used as switch case labels.
	 */
	static final byte MENU_HC;
	static final byte MENU_HC_QUESTION;
	static final byte MENU_HC_ABOUT_DEFENCE;
	static final byte MENU_HC_CUSTOM_MENU;
	static final byte MENU_HC_CUSTOM_MENU_LOGIN_OR_REGISTER;
	static final byte MENU_HC_CUSTOM_MENU_SELECT_DOWNLOAD_LEVEL;
	static final byte MENU_HC_CUSTOM_MENU_LOGIN;
	static final byte MENU_HC_BACK;
	static final byte MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_PLAY;
	static final byte MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_DELETE;
	static final byte MENU_HC_CUSTOM_MENU_CUSTOM_NEW;
	static final byte MENU_HC_CUSTOM_MENU_SELECT_OPEN_LEVEL;
	static final byte MENU_HC_CUSTOM_MENU_YOUR_CRAFT;
        public static String[] mnuHCCustomMenu;
        public static Object oHCCustomMenuData;
        public static int[] iHCCustomMenuToMenu;
        public static String strHCCustomMenuHeader;
        public static int iHCCustomMenuType;
        public static boolean bHCCustomMenuLSK;
        public static boolean bHCCustomMenuRSK;
        public static int iHCCustomMenuSelectedItem;
	static byte MENU_INTERVAL;
        private static String ICO_GREEN_CHECK;
        private static String ICO_YELOW_CHECK;
        private static String ICO_DOWNLOADABLE;
        private static String ENTER;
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
    static byte[] str_b0NoUse0;
    static byte[] str_b1Vendor;
    static byte[] str_b2NoUse1;
    static byte[] str_b3NoUse2;
    static byte[] str_b4Platform;
    static byte[] str_b5Version;
    static byte[] str_b6NoUse3;
    static byte[] str_b7JarSize;
    static byte[] str_b8JarURL;
    static byte[] str_b9NoUse4;
    static final byte[] activateURLRes;
    static byte[] str_baMANIFEST_Path;
    static byte[] str_bbFileSlash;
    static byte[] str_httpSlash;
    static byte[] str_httpsSlash;
    static byte[] str_c2AndroidCRC;
    /**
     * One Random is shared by every user of this class. It is created once, and its sequence
     * depends on how many calls came before.
     */
    public static final Random rand;

    public static String strAndroidDefenceCRCKey;
    public static int[] FILE_ERRORS;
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
    static byte TOUCH_DRAG_SPEED_TEXT;
    static final byte TOUCH_DRAG_SPEED_MENU;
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
    
    private static final byte[] tmpAchievements;
    static final String AchievementID_1 = "1073557422";
    static final String AchievementID_2 = "1073557432";
    static final String AchievementID_3 = "1073557442";
    static final String AchievementID_4 = "1073557452";
    static final String AchievementID_5 = "1073557462";
    static final String AchievementID_6 = "1073557472";
    static final String AchievementID_7 = "1073557482";
    static final String AchievementID_8 = "1073557492";
    private static final byte[] bbSingleLevels;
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
    byte buf_cur;
    
    /**
     * A blank final, set once in a static initializer. Only the reference is fixed: the array's
     * contents can still change.
     */
    private static final int[] DEMO_TEST;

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

    /**
     * A blank final, set exactly once in a static initializer.
     */
    private static final int DEMO_VAL;

}
