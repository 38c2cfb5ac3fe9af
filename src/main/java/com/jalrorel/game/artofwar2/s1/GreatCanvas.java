/*
 * Runs the game's main canvas. A worker thread started by start() plays the opening logo screens
 * and sizes the screen buffers. It then loads images, fonts, tables and sound behind a progress
 * bar, wires Render, Ai and DrawText together, and loops drawing the menu, minimap or battle at a
 * paced frame rate. UI callbacks only append to two 20-slot queues under locks, and the loop takes
 * one pointer and one key event per frame. When gameCycle is cleared, the thread releases sound,
 * shows the exit screen, and then either signals the application handler or destroys the midlet.
 */
package com.jalrorel.game.artofwar2.s1;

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

/**
 * run() is the game thread body launched by start(). commandAction receives the text box commands
 * created in getEnteredSMSNumber and the two soft-key commands, which it turns into key presses.
 */
public class GreatCanvas extends BaseCanvas implements Runnable, CommandListener {
    /**
     * Pixel shift applied to the back buffer on the next paintMain when PORT_DOUBLE_PAINT is on.
     * paintMain resets both offsets to 0 after each paint, so a shift lasts for one frame only.
     */
    int draw_dx;
    int draw_dy;
    /**
     * Counts calls to draw(). Because draw() increments it before testing, ticks 1 to 4 use
     * drawPhase1 and every later tick uses drawPhase2, which reports completion once tick passes
     * 55.
     */
    public int tick = 0;
    public boolean g10086_IsOver = false;
    static final String LANG = "ru";
    public static final boolean HTTP_ENABLED = true;
    private long DEBUG_FPS_time = System.currentTimeMillis();
    private boolean DEBUG_MEM_gc = false;
    private boolean DEBUG_MEM_pause = false;
    static final boolean DEBUG_MEM = false;
    static final boolean DEBUG = false;
    static final boolean DEBUG_FPS = false;
    static final boolean DEBUG_TOUCH_SCREEN = false;
    static final boolean DEBUG_TOUCH_PRESS = false;
    static final boolean DEBUG_STRING = false;
    static final boolean PORT_CORRECT_FILLRECT = false;
    static final boolean PORT_TRANSPARENT_RADAR_ALWAYS = false;
    static final boolean PORT_IMG_CAST = false;
    static final boolean PORT_PERU = true;
    static final boolean PORT_HUGE = true;
    static final boolean PORT_FUNNEL = true;
    public static final boolean PORT_TOUCH_SCREEN = true;
    static final boolean SOUND_MIDI = true;
    static final boolean PORT_NO_DRAWREGION = false;
    static final boolean PORT_INFANTRY_3 = false;
    static final String PORT_TYPE = "5800";
    static final boolean PORT_HALFPERU = false;
    static final boolean PORT_ZOOM = false;
    /**
     * SSZ_H, SSZ_H_BUF, SSZ_ACTIVE_H and scr_h depend on the canvas height, so they are filled in
     * by initMetrixConst rather than declared final.
     */
    static short SSZ_H;
    static int SSZ_H_BUF;
    static short SSZ_ACTIVE_H;
    static final short SSZ_ACTIVE_W = 480;
    static final short SSZ_W = 480;
    /**
     * The back buffers are SSZ_W + 2 * S_DX_BUF = 510 pixels wide (SSZ_W_BUF), leaving a 15-pixel
     * margin on each side. paintMain draws them at -S_DX, -S_DY so that only the 480-pixel middle
     * shows.
     */
    static final byte S_DX = 15;
    static final byte S_DY = 10;
    static final byte S_DX_BUF = 15;
    static final byte S_DY_BUF = 10;
    static short progress_y;
    static final short progress_x = 205;
    static final byte progress_dy = 8;
    static final int SSZ_W_BUF = 510;
    public static final boolean FULL_SCREEN = true;
    static byte scr_h;
    static final byte scr_w = 16;
    static final boolean CHEAT_MODE = false;
    public static final boolean DISABLE_BACK_BUFFERS = false;
    static final byte EL_PW = 15;
    static final byte EL_PH = 10;
    static final byte EL_W = 30;
    static final byte EL_H = 20;
    static final byte STATE_LOGO = -1;
    static final byte STATE_MENU = 0;
    static final byte STATE_GAME = 1;
    static final byte STATE_MINIMAP = 2;
    static final byte STATE_NONE = -2;
    static final byte UNIT_CLAN1_START = 1;
    static final byte UNIT_CLAN1_END = 50;
    static final byte UNIT_CLAN_COUNT = 50;
    static final byte UNIT_CLAN2_START = 51;
    static final byte UNIT_CLAN2_END = 100;
    static final byte BU_ALL_COUNT = 101;
    static final byte UNIT_ALL_COUNT = 101;
    static final byte UNIT_DUMMY = 127;
    static final byte UNIT_CLOSED = 126;
    static final byte TERRITORY_AS_AIM = Byte.MAX_VALUE;
    static final byte WALL_AS_AIM = 126;
    static final byte UNIT_MINE_LIZARD = 123;
    static final byte UNIT_MINE_SCORPIO = 121;
    static final byte UNIT_MINE_FROG = 122;
    static final byte UNIT_CLOSED_WATER = 124;
    static final byte UNIT_CLOSED_FOREST = 125;
    static final byte UNIT_MINIMAP_DARK = -101;
    static final byte UNIT_PATH_MAX = 50;
    private static final byte RADAR_WH = 51;
    static final byte PHONE_DEFAULT_VOLUME = 2;
    /**
     * The unit field offsets below step by 101, the value of UNIT_ALL_COUNT. The building field
     * offsets from MISH_DATA_BU_X step by 101 as well. UN_SIZE equals MISH_DATA_BU_X, and BU_SIZE
     * (7272) is the length given to the un array in the constructor.
     */
    static final short OBJ_START = 128;
    static final short WALL1_START = 1001;
    static final short WALL1_END = 1100;
    static final short WALL_CLAN_COUNT = 100;
    static final short WALL2_START = 1101;
    static final short WALL2_END = 1200;
    static final short WALL_LIFE_BASE = 2;
    static final short WALL_LIFE_UPG = 2;
    static final byte RALLY_MAX = 5;
    static final byte UN_DATA_COUNT = 5;
    static final byte UN_DATA_SPEED = 0;
    static final byte UN_DATA_SIGHT = 1;
    static final byte UN_DATA_ARMOR = 2;
    static final byte UN_DATA_UNDERGO = 3;
    static final byte UN_DATA_DAMAGE = 4;
    static final short UN_SIZE = 5252;
    static final short BU_SIZE = 7272;
    static final byte UN_PATH_X = 0;
    static final byte UN_PATH_Y = 1;
    static final byte FIRE_TYPE_COUNT = 25;
    static final byte FIRE_DATA_COUNT = 3;
    static final byte FIRE_DATA_DAMAGE = 0;
    static final byte FIRE_DATA_DISTANCE = 1;
    static final byte FIRE_DATA_TICK_LIMIT = 2;
    static final short MISH_DATA_UN_X = 0;
    static final short MISH_DATA_UN_Y = 101;
    static final short MISH_DATA_UN_DX = 202;
    static final short MISH_DATA_UN_DY = 303;
    static final short MISH_DATA_UN_ORIENT = 404;
    static final short MISH_DATA_UN_ORIENT_2 = 505;
    static final short MISH_DATA_UN_ORIENT_3 = 606;
    static final short MISH_DATA_UN_ORIENT_TO = 707;
    static final short MISH_DATA_UN_ORIENT_TO_2 = 808;
    static final short MISH_DATA_UN_ORIENT_TO_3 = 909;
    static final short MISH_DATA_UN_PATH_POS = 1010;
    static final short MISH_DATA_UN_PATH_LEN = 1111;
    static final short MISH_DATA_UN_STEP_CUR = 1212;
    static final short MISH_DATA_UN_SCEN_STEP = 1313;
    static final short MISH_DATA_UN_SCEN = 1414;
    static final short MISH_DATA_UN_FORCED = 1515;
    static final short MISH_DATA_UN_LIFE = 1616;
    static final short MISH_DATA_UN_OBJ_X = 1717;
    static final short MISH_DATA_UN_OBJ_Y = 1818;
    static final short MISH_DATA_UN_OBJ = 1919;
    static final short MISH_DATA_UN_OBJ_1 = 2020;
    static final short MISH_DATA_UN_OBJ_2 = 2121;
    static final short MISH_DATA_UN_OBJ_3 = 2222;
    static final short MISH_DATA_UN_TYPE = 2323;
    static final short MISH_DATA_UN_THINK = 2424;
    static final short MISH_DATA_UN_FIRE_TICK = 2525;
    static final short MISH_DATA_UN_FIRE_TICK_2 = 2626;
    static final short MISH_DATA_UN_FIRE_TICK_3 = 2727;
    static final short MISH_DATA_UN_FLAG = 2828;
    static final short MISH_DATA_UN_FLAG_1 = 2929;
    static final short MISH_DATA_UN_ADD_ID = 3030;
    static final short MISH_DATA_UN_OBJ_ADD_ID = 3131;
    static final short MISH_DATA_UN_OBJ_ADD_ID_1 = 3232;
    static final short MISH_DATA_UN_OBJ_ADD_ID_2 = 3333;
    static final short MISH_DATA_UN_OBJ_ADD_ID_3 = 3434;
    static final short MISH_DATA_UN_RALLY_X = 3535;
    static final short MISH_DATA_UN_RALLY_Y = 3636;
    static final short MISH_DATA_UN_RALLY_COUNT = 4545;
    static final short MISH_DATA_UN_RALLY_CUR = 4646;
    static final short MISH_DATA_UN_FIREBAT_ORIENT = 4747;
    static final short MISH_DATA_UN_DYN_CUR = 4949;
    static final short MISH_DATA_UN_DYN_NEXT = 5050;
    public static final boolean TOUCH_BUFFER = true;
    static final short MISH_DATA_BU_BASE = 6666;
    static final short MISH_DATA_UN_BASE = 4848;
    static final short MISH_DATA_BU_X = 5252;
    static final short MISH_DATA_BU_Y = 5353;
    static final short MISH_DATA_BU_LIFE = 5454;
    static final short MISH_DATA_UN_RADAR_TICK = 5151;
    static final short MISH_DATA_BU_ATTACKED = 5555;
    static final short MISH_DATA_BU_TYPE = 5656;
    static final short MISH_DATA_BU_OBJ = 5757;
    static final short MISH_DATA_BU_ADD_ID = 5858;
    static final short MISH_DATA_BU_OBJ_ADD_ID = 5959;
    static final short MISH_DATA_BU_FLAG = 6060;
    static final short MISH_DATA_BU_COUNTER = 6565;
    static final short MISH_DATA_BU_RALLY_X = 6161;
    static final short MISH_DATA_BU_RALLY_Y = 6262;
    static final short MISH_DATA_BU_LT_X = 6363;
    static final short MISH_DATA_BU_LT_Y = 6464;
    static final short MISH_DATA_BU_UN_ORDER_TYPE_CUR = 6868;
    static final short MISH_DATA_BU_UN_ORDER_CUR = 6767;
    static final short MISH_DATA_BU_FIRE_TICK = 6969;
    static final short MISH_DATA_BU_ORIENT = 7070;
    static final short MISH_DATA_BU_ENERGY = 7171;
    static final byte STAT_UNIT_COUNT = 0;
    static final byte STAT_BU_COUNT = 1;
    static final byte STAT_ENERGY_DEMAND = 2;
    static final byte STAT_ENERGY_SUPPLY = 3;
    static final byte STAT_BANK = 4;
    static final byte STAT_KILLED = 5;
    static final byte STAT_RAISED = 6;
    static final byte STAT_CASUALTY = 7;
    static final byte STAT_RUINED = 8;
    static final byte STAT_POINTS = 9;
    static final byte STAT_POINTS_CAMP = 10;
    static final byte STAT_COUNT = 11;
    static final byte CLAN_COUNT = 2;
    static final byte UN_TYPE_COUNT = 19;
    static final byte UN_ITEMS_ONLY_COUNT = 52;
    static final byte UN_ITEMS_COUNT = 72;
    static final byte DEATH_COUNT = 6;
    static final byte DEATH_X = 0;
    static final byte DEATH_Y = 1;
    static final byte DEATH_DX = 2;
    static final byte DEATH_DY = 3;
    static final byte DEATH_TICK = 4;
    static final byte DEATH_UN_ID = 5;
    static final byte BOOM_COUNT = 7;
    static final byte BOOM_MAX = 50;
    static final byte BUF_G_BACK = 0;
    static final byte BUF_G_DYN = 1;
    static final byte BUF_G_RADAR = 2;
    static final byte BOOM_TYPE = 0;
    static final byte BOOM_TICK = 1;
    static final byte BOOM_X = 2;
    static final byte BOOM_Y = 3;
    static final byte BOOM_X_OVER = 3;
    static final byte BOOM_Y_OVER = 2;
    static final byte BOOM_DX = 4;
    static final byte BOOM_DY = 5;
    static final byte BOOM_NEXT = 6;
    static final byte BU_CLAN1_START = 1;
    static final byte BU_CLAN1_END = 50;
    static final byte BU_CLAN_COUNT = 50;
    static final byte BU_CLAN2_START = 51;
    static final byte BU_CLAN2_END = 100;

    static final byte MIDP = 2;
    static final byte FUNNEL_COUNT = 7;
    static final byte FUNNEL_TYPE_DERBIS = 6;
    static final byte FUNNEL_TYPE_BIG = 7;
    static final byte FUNNEL_TYPE_MEDIUM = 8;
    static final byte FUNNEL_TYPE_SMALL = 9;
    static final byte FUNNEL_X = 0;
    static final byte FUNNEL_Y = 1;
    static final byte FUNNEL_DX = 2;
    static final byte FUNNEL_DY = 3;
    static final byte FUNNEL_TICK = 4;
    static final byte FUNNEL_TYPE = 5;
    static final byte FUNNEL_STAGE = 6;
    static final byte FUNNEL_MAX = 90;
    static final byte FUNNEL_STATE_LENGTH = 30;
    static final byte FUNNEL_BOOM_DEC = 15;
    static final byte SND_LEVEL_DEFUALT = 2;
    /**
     * click_count is set to DOUBLECLICK_LENGTH (6) on a first click and to DOUBLECLICKED (7) on a
     * click while it is still non-zero. The input handlers use the literal values.
     */
    static final byte DOUBLECLICKED = 7;
    static final byte DOUBLECLICK_LENGTH = 6;
    static final byte FIREHOLD_LENGTH = 4;
    static final byte GROUP_COUNT = 4;
    private static final String IMG_LIST_NAME = "/i";
    static final int MAP_H = 128;
    static final int MAP_W = 128;
    static final String PACK_CAST = "touch";
    static final boolean PACK_CAST_BOOLEAN = false;
    static final byte RUN_PAUSE = 100;
    static final byte SET_ALPHA = 2;
    static final boolean SMS_DEBUG = false;
    static final byte UN_3_ARRAY_LEN = 2;
    /**
     * Bit mask over key codes, tested as key_on_release & 1 << key_code. 3754 has bits 1, 3, 5, 7,
     * 9, 10 and 11 set, so those codes survive a release. Codes 0, 2, 4, 6 and 8 are cleared on
     * release once key_count is above 0. For example, code 4 tests bit 16, which is clear, so a
     * LEFT press ends when the key is lifted.
     */
    private static final short key_on_release = 3754;
    public byte maxPRODUCTIVITY;
    public byte minPRODUCTIVITY;
    int lsk_next;
    boolean PORT_DOUBLE_MENU;
    boolean PORT_DOUBLE_PAINT;
    byte PORT_FOG;
    boolean PORT_PANEL_ANIM;
    boolean PORT_SHADOWS;
    boolean PORT_TRANSPARENT_PANELS;
    boolean PORT_TRANSPARENT_RADAR;
    boolean PORT_UNIT_SELECTION;
    byte scr_x_init;
    byte scr_y_init;
    int[][] dark_fog_cast;
    int[][][] dark_fog;
    byte sms_res1;
    byte sms_res2;
    byte sms_res3;
    byte sms_hash;
    short[][] map_fire;
    byte[][] map_boom;
    int gai_clan;
    byte game_war_state;
    boolean cheat_invulnerability;
    boolean cheat_map_open;
    byte PRODUCTIVITY;
    byte own_clan;
    long time_start;
    long time_cur;
    byte curr_add_id;
    long delta_d_paint;
    long delta_time;
    long time_start_d_paint;
    Ai ai;
    Render rend;
    DrawText text_new_;
    private long fps;
    /**
     * Chooses both the painter in paintProc and the per-frame work in run. -2 is blank, -1 the
     * logo fade, -3 and -4 the numbered logo and exit screens, 0 the menu, 1 the battle and 2 the
     * minimap.
     */
    byte game_state;
    int map_load_length;
    private byte old_graphics;
    int global_tick;
    byte[][] map_funnel;
    byte[] funnel_next;
    byte[][] funnel;
    private byte[] xor1;
    byte[] map_load_data;
    private DataInputStream dis;
    private InputStream is;
    /**
     * key_code holds the current logical key (0 to 11, or -1 for none). key_released and key_count
     * track the press in progress, and keycode_is_key records whether the last dequeued event was
     * a key (true) or a touch (false).
     */
    byte key_code;
    boolean key_released;
    int key_count;
    boolean keycode_is_key;
    byte click_count;
    private byte msg_cur;
    byte[][] arr_i_byte;
    short[][] arr_i_short;
    byte[][] un_groups;
    byte[] un;
    byte[][] un_death;
    short[] un_death_scen;
    byte[] map_death_next;
    byte[][] map_death_first;
    short[][] locations;
    short[][] locations_off;
    byte[][] fire_data;
    byte[][] un_data;
    byte[] wall_life;
    byte[] misc_data;
    short[] misc_data_off;
    short[] mish_data;
    short[] mish_data_off;
    byte[][] booms;
    byte[][] map_back;
    short[][] map_dynamic;
    short[][] clan_stat;
    Image[][] img;
    boolean gameCycle;
    String version_cur;
    byte lang_cur;
    byte[] snd_arr;
    private boolean pause_flip;
    private int pack_data_count;
    private int[] progress_color;
    private byte[] progrees_dx;
    private byte[] progrees_dy;
    private byte[] progrees_w;
    private byte[] progrees_h;
    private byte[] IMG_LIST_LEN;
    private final byte PARAM_COUNT = 26;
    private final int flip_h = 256;
    final byte SND_LEVEL_MAX = 5;
    /**
     * Game state of the previous loop iteration. The slow-frame pause check needs two consecutive
     * battle frames, so the long first frame after entering the battle does not open the pause
     * menu.
     */
    private byte last_game_state = -2;
    aow2 midlet;
    private static final int KEYBOARD_BUFF_SIZE = 20;
    private static final int POINTER_BUFF_SIZE = 20;
    private static final int KEYBOARD_STATE_PRESSED = 0;
    private static final int KEYBOARD_STATE_RELEASED = 1;
    private static final int POINTER_STATE_PRESSED = 0;
    private static final int POINTER_STATE_RELEASED = 1;
    private static final int POINTER_STATE_DRAGGED = 2;
    static final int g10086_sounSel = -3;
    static final int g10086_exit = -4;
    public static final int g10086_logo1 = -111;
    public static final int g10086_logo2 = -112;
    public static boolean gotowebView = false;
    public static boolean logo_sound_play = false;
    public static boolean g10086_exitstate = false;
    static Font font = Font.getDefaultFont();
    static int g10086_logoTimer = 0;
    public static boolean g10086_Lister = true;
    public static int g10086_state = 0;
    static byte snd_cur = 0;
    static byte snd_old = 0;
    private static final byte SND_COUNT = 1;
    static byte[] snd_stream;
    private static final short SND_LEN = 26616;
    static final int snd_loop = 127;
    static short[] snd_stream_len;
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
    private long run_start_all;
    public static final int TRIAL_LOGIC_MAX_LEVEL_INDEX = 2;
    public static final int TRIAL_LOGIC_FAKE_INDEX_1 = 0;
    public static final int TRIAL_LOGIC_FAKE_INDEX_2 = 9;
    public static final int TRIAL_LOGIC_RETURN_INDEX = 10;
    private long current_time;
    private long last_time;
    private long fps_last_time;
    private long fps_interval;
    private long pause_time;
    private int sens_x;
    private int sens_y;
    private long snd_pos_restart;
    static short[] snd_stream_start;
    public static long l_DEBUG_DEFENCE_TimeToDefence = 9999999L;
    public static String DEBUG_STRING_str = null;
    public static int LSK1 = 0;
    public static int LSK2 = 0;
    public static int RSK1 = 0;
    public static int RSK2 = 0;
    public static final boolean DEBUG_DEFENCE = false;
    public static final int ANDROID_CRC_DEFENCE_MESS_IND_HEADER = 0;
    public static final int ANDROID_CRC_DEFENCE_MESS_IND_SMS_OK_MESSAGE = 1;
    public static final int ANDROID_CRC_DEFENCE_MESS_IND_SMS_FAIL_MESSAGE = 2;
    public static final int ANDROID_CRC_DEFENCE_MESS_IND_BUTTON = 3;
    /**
     * These statics are written from sizeChanged and initVars and read by the game thread and the
     * painters, hence volatile. iCtrlDisplayOrient is the required orientation: 0 means any, 1
     * portrait and 2 landscape.
     */
    private static volatile int iCtrlDisplayOrient = 0;
    private static volatile boolean bWrongDisplayOrient = false;
    private static volatile Image imgWrongDisplayOrient = null;
    private static volatile int iCanvasW = 0;
    private static volatile int iCanvasH = 0;
    /**
     * Soft commands that commandAction maps to presses of LSK1 and RSK1.
     */
    public static Command Soft1Command = null;
    public static Command Soft2Command = null;
    public static String strBannerURL = null;
    /**
     * Pause handshake between threads. hide() sets both flags, show() clears bNowPause, and
     * verifyPause on the game thread clears bJustToPause, opens the pause menu and waits for
     * bNowPause to drop.
     */
    public static boolean bJustToPause = false;
    public static boolean bNowPause = false;
    public static final byte[][] ANDROID_CRC_DEFENCE_MESSAGES = new byte[][]{new byte[2], new byte[]{0, -69, 84, 72, 65, 78, 75, 32, 89, 79, 85, 32, 70, 79, 82, 32, 80, 85, 82, 67, 72, 65, 83, 73, 78, 71, 32, 84, 72, 73, 83, 32, 71, 65, 77, 69, 44, 32, 89, 79, 85, 32, 87, 73, 76, 76, 32, 70, 73, 78, 68, 32, 65, 32, 68, 79, 87, 78, 76, 79, 65, 68, 32, 76, 73, 78, 75, 32, 73, 78, 32, 84, 72, 69, 32, 83, 77, 83, 32, 87, 69, 39, 82, 69, 32, 83, 69, 78, 68, 73, 78, 71, 32, 89, 79, 85, 32, 78, 79, 87, 46, 32, 80, 76, 69, 65, 83, 69, 44, 32, 85, 78, 73, 78, 83, 84, 65, 76, 76, 32, 84, 72, 73, 83, 32, 86, 69, 82, 83, 73, 79, 78, 32, 79, 70, 32, 84, 72, 69, 32, 71, 65, 77, 69, 32, 66, 69, 70, 79, 82, 69, 32, 68, 79, 87, 78, 76, 79, 65, 68, 73, 78, 71, 32, 65, 78, 68, 32, 73, 78, 83, 84, 65, 76, 76, 73, 78, 71, 32, 65, 32, 78, 69, 87, 32, 79, 78, 69, 46}, new byte[]{0, 127, 73, 39, 77, 32, 65, 32, 80, 73, 82, 65, 84, 69, 68, 32, 67, 79, 80, 89, 44, 32, 73, 32, 87, 79, 78, 39, 84, 32, 87, 79, 82, 75, 32, 65, 78, 89, 32, 77, 79, 82, 69, 44, 32, 80, 76, 69, 65, 83, 69, 32, 85, 78, 73, 78, 83, 84, 65, 76, 76, 32, 84, 72, 73, 83, 32, 86, 69, 82, 83, 73, 79, 78, 32, 65, 78, 68, 32, 66, 85, 89, 32, 65, 32, 76, 69, 71, 65, 76, 32, 86, 69, 82, 83, 73, 79, 78, 32, 79, 70, 32, 77, 69, 32, 70, 82, 79, 77, 32, 84, 72, 69, 32, 65, 78, 68, 82, 79, 73, 68, 32, 77, 65, 82, 75, 69, 84, 46}, new byte[]{0, 2, 79, 75}};
    private volatile SoundManager soundManager = null;

    /**
     * Resets the per-session fields to their starting values. The constructor calls it last, so
     * every array allocated there already exists. game_state -2 makes paintProc draw a plain fill
     * until the logos start.
     */
    void initGreatCanvas() {
        this.gameCycle = false;
        this.sms_res1 = 0;
        this.sms_res2 = 0;
        this.sms_res3 = 0;
        this.sms_hash = 0;
        this.cheat_invulnerability = false;
        this.cheat_map_open = false;
        this.time_start = 0L;
        this.time_cur = 0L;
        this.draw_dx = 0;
        this.draw_dy = 0;
        this.PRODUCTIVITY = 2;
        snd_cur = 0;
        snd_old = 0;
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
        this.game_state = -2;
        this.map_load_length = 0;
        this.own_clan = 0;
        // XOR with 1 picks the other of the two clans: own clan 0 gives an opponent of 1, and own
        // clan 1 gives 0.
        this.gai_clan = this.own_clan ^ 1;
        this.global_tick = 0;
        this.lang_cur = 0;
        this.version_cur = "";
        this.fps = 0L;
        this.fps_last_time = 0L;
        this.fps_interval = 0L;
        this.key_code = -1;
        this.key_released = true;
        this.key_count = 0;
        this.click_count = 0;
        this.pack_data_count = 0;
        // Seeds TRIAL_LOGIC_ARR indices 0, 2 and 9. run later combines these three values.
        TRIAL_LOGIC_ARR[0] = 0L;
        TRIAL_LOGIC_ARR[2] = 11L;
        TRIAL_LOGIC_ARR[9] = 10L;
        this.pause_flip = false;
        this.old_graphics = 0;
        this.msg_cur = 0;
        this.pause_time = 0L;
        this.snd_pos_restart = 0L;
        this.current_time = 0L;
        this.last_time = 0L;
        this.run_start_all = 0L;
        this.sens_x = 0;
        this.sens_y = 0;
    }

    /**
     * Indexed by BUF_G_BACK (0), BUF_G_DYN (1) and BUF_G_RADAR (2). run creates slots 1 and 0 at
     * 510 by SSZ_H_BUF pixels and slot 2 at 51 by 51. paintMain only ever copies slot 1 to the
     * screen.
     */
    Image[]     buf_img     = new Image   [ 3       ];
    Graphics[]  buf_g       = new Graphics[ 3       ];

    /**
     * Starts the game thread at priority 10 (Thread.MAX_PRIORITY). Every call also multiplies
     * iDefenceSMSXorer by 125, so the initial 2 becomes 250 after the first call.
     */
    public void start() {
        Thread t = new Thread(this);
        t.setPriority(10);
        iDefenceSMSXorer *= 125;
        t.start();
    }

    /**
     * Clearing gameCycle ends the main loop after its current iteration. The stored URL is opened
     * by run after the loop exits. The sound manager is released here and again in run, and the
     * null check keeps the second release harmless.
     */
    public void stop(String _strExitURL) {
        this.gameCycle = false;
        this.strExitURL = _strExitURL;
        if (this.soundManager != null) {
            this.soundManager.destroy();
            this.soundManager = null;
        }
    }

    /**
     * Derives the screen metrics from the canvas height, so it must run after the canvas has its
     * size and before run allocates the back buffers. scr_h is the number of 20-pixel rows needed
     * to cover the height, rounded up: a height of 320 gives (319 / 20) + 1 = 16, and 321 gives
     * 17. Because SSZ_ACTIVE_H equals SSZ_H, SSZ_H_BUF always comes out as SSZ_H + 20, for example
     * 340 for a 320-pixel screen. The fire and boom grids get two rows more than scr_h.
     */
    private void initMetrixConst() {
        SSZ_H = (short) (this.getHeight() / 1);
        scr_h = (byte) ((SSZ_H - 1) / 20 + 1);
        SSZ_ACTIVE_H = (short) (SSZ_H * 1);
        SSZ_H_BUF = SSZ_H > SSZ_ACTIVE_H + 20 ? SSZ_H : SSZ_ACTIVE_H + 20;
        this.map_fire = new short[scr_h + 2][18];
        progress_y = (short) (SSZ_H - progress_dy);
        this.map_boom = new byte[scr_h + 2][19];
    }

    /**
     * Allocates the fixed-size tables: a 128 by 128 map grid matching MAP_W and MAP_H, un sized to
     * BU_SIZE, and 20-entry input queues holding x, y and state for pointers or key and state for
     * keys. It then runs initGreatCanvas. Only index 0 of IMG_LIST_LEN is read, by
     * initLoadImagesBlock.
     */
    public GreatCanvas(aow2 midlet_) {
        this.wall_life = new byte[2];
        this.map_back = new byte[128][128];
        this.map_dynamic = new short[128][128];
        this.un_groups = new byte[5][51];
        this.un = new byte[7272];
        this.booms = new byte[7][50];
        this.clan_stat = new short[2][11];
        this.un_data = new byte[5][19];
        this.fire_data = new byte[3][25];
        this.map_load_data = new byte[20000];
        // Five stacked rectangles make up the progress bar. Layer 0 is a 100 by 5 frame, and layer
        // 1 is a 98 by 3 inset at (1, 1). Layers 2 to 4 are one-pixel lines at heights 1, 2 and 3
        // whose widths renderProgress sets to the current percentage.
        this.progress_color = new int[]{0, 5251341, 16704820, 16033043, 12010496};
        this.progrees_dx = new byte[]{0, 1, 1, 1, 1};
        this.progrees_dy = new byte[]{0, 1, 1, 2, 3};
        this.progrees_w = new byte[]{100, 98, 0, 0, 0};
        this.progrees_h = new byte[]{5, 3, 1, 1, 1};
        this.xor1 = new byte[]{75, 69, 89, 95, 72, 69, 82, 69};
        this.IMG_LIST_LEN = new byte[]{43, 43, 43};

        this.setFullScreenMode(FULL_SCREEN);
        this.pointerState = new int[POINTER_BUFF_SIZE][3];
        this.keyboardState = new int[KEYBOARD_BUFF_SIZE][2];
        this.midlet = midlet_;

        this.initGreatCanvas();
    }

    /**
     * Reads the per-device settings. The soft key codes default to -6 and -7, and PRODUCTIVITY is
     * clamped into the PRODMIN to PRODMAX range: PRODY 5 with PRODMAX 2 gives 2. PRODMIN defaults
     * to 1 when the maximum is above 0, otherwise to 0. The orientation check runs last, so it
     * sees the ORIENT value together with the size that run has just passed to sizeChanged.
     */
    private void initVars() {
        LSK1 = Porting.getProperty("LSK1", -6);
        LSK2 = Porting.getProperty("LSK2", -6);
        RSK1 = Porting.getProperty("RSK1", -7);
        RSK2 = Porting.getProperty("RSK2", -7);
        this.PRODUCTIVITY = (byte) (Porting.getProperty("PRODY", 2) & 255);
        this.maxPRODUCTIVITY = (byte) (Porting.getProperty("PRODMAX", 2) & 255);
        this.minPRODUCTIVITY = (byte) (Porting.getProperty("PRODMIN", this.maxPRODUCTIVITY > 0 ? 1 : 0));
        if (this.PRODUCTIVITY > this.maxPRODUCTIVITY) {
            this.PRODUCTIVITY = this.maxPRODUCTIVITY;
        } else if (this.PRODUCTIVITY < this.minPRODUCTIVITY) {
            this.PRODUCTIVITY = this.minPRODUCTIVITY;
        }
        iCtrlDisplayOrient = Porting.getProperty("ORIENT", 0);
        GreatCanvas.checkOrientation();
    }
    private Image imgLogo = null;
    private int iLogoColor = 0;
    private boolean bDrawProgress = false;
    private int[][] pointerState = null;
    protected int pointerStateIndex = -1;
    private int last_pointer_x = -1;
    private int last_pointer_y = -1;
    private int[][] keyboardState = null;
    private int keyboardStateIndex = -1;
    private String strExitURL = null;
    public long lApplicationStartTime = System.currentTimeMillis();

    /**
     * Each call draws one step of a logo sequence. "10086" and "Exit" only switch game_state to -3
     * or -4 and repaint once, so run calls them in loops. "Game" blocks while it fades through up
     * to four images. Every branch first sets iDefence_xorParam to a third of the canvas width,
     * unless a device property overrides it, and finally stores a vendor check result in
     * ImageFont.iDefenceParam[0].
     */
    private void drawLogos(String type) {
        if (type.equals("10086")) {
            iDefence_xorParam = iCanvasW / 3;
            String ww3 = new String(new byte[]{87, 87, 51});
            if (Porting.getProperty(ww3, 0) > 0) {
                iDefence_xorParam = Porting.getProperty(ww3, 0) / 3;
            }
            this.game_state = -3;
            this.redraw();
            Porting.gc();
            ImageFont.iDefenceParam[0] = Render.eVerifyVendor(midlet, Porting.strman_items, new String(ImageFont.Vendor_DEFENCE_PARAM), iDefence_xorParam);
        } else if (type.equals("Exit")) {
            iDefence_xorParam = iCanvasW / 3;
            String ww3 = new String(new byte[]{87, 87, 51});
            if (Porting.getProperty(ww3, 0) > 0) {
                iDefence_xorParam = Porting.getProperty(ww3, 0) / 3;
            }
            this.game_state = -4;
            this.redraw();
            Porting.gc();
            ImageFont.iDefenceParam[0] = Render.eVerifyVendor(midlet, Porting.strman_items, new String(ImageFont.Vendor_DEFENCE_PARAM), iDefence_xorParam);
        } else if (type.equals("Game")) {
            Image imgTmpLogo;
            int prev_color;
            iDefence_xorParam = iCanvasW / 3;
            String ww3 = new String(new byte[]{87, 87, 51});
            if (Porting.getProperty(ww3, 0) > 0) {
                iDefence_xorParam = Porting.getProperty(ww3, 0) / 3;
            }
            String[] STR_LOGOS = new String[]{"/prov.png", "/prov2.png", "/gg", "/hc"};
            // Background colours paired by index with STR_LOGOS. The first two can be overridden
            // by properties and default to 0xFFFFFF.
            int[] I_LOGOS_BG = new int[]{Porting.getProperty("ProvColor", 0xFFFFFF), Porting.getProperty("ProvColor2", 0xFFFFFF), 4156, 0};
            this.game_state = -1;
            // iLogoColor starts at 0, so prev_color is not negative and the first image found
            // already fades in from black. A missing image throws inside createImage and is
            // skipped by the continue, so its background is never shown.
            prev_color = this.iLogoColor;
            for (int i = 0; i < STR_LOGOS.length; ++i) {
                imgTmpLogo = null;
                // Clearing imgLogo first makes paintLogo show only the changing background while
                // the fade runs.
                this.imgLogo = imgTmpLogo;
                try {
                    imgTmpLogo = Image.createImage(STR_LOGOS[i]);
                } catch (IOException e) {
                }
                if (imgTmpLogo == null) continue;
                if (prev_color > -1) {
                    // fade the background from the previous colour in 15 steps
                    int cur_color = I_LOGOS_BG[i];
                    int cur_color_r = cur_color >> 16 & 0xFF;
                    int cur_color_g = cur_color >> 8 & 0xFF;
                    int cur_color_b = cur_color & 0xFF;
                    int prev_color_r = prev_color >> 16 & 0xFF;
                    int prev_color_g = prev_color >> 8 & 0xFF;
                    int prev_color_b = prev_color & 0xFF;
                    int color_step_r = (cur_color_r - prev_color_r) / 15;
                    int color_step_g = (cur_color_g - prev_color_g) / 15;
                    int color_step_b = (cur_color_b - prev_color_b) / 15;
                    for (int c = 0; c < 15; ++c) {
                        this.iLogoColor = 0 | prev_color_r << 16 | prev_color_g << 8 | prev_color_b;
                        this.redraw();
                        Porting.pause(16L);
                        prev_color_r += color_step_r;
                        prev_color_g += color_step_g;
                        prev_color_b += color_step_b;
                    }
                } else {
                    this.iLogoColor = I_LOGOS_BG[i];
                    this.redraw();
                    Porting.pause(280L);
                }
                this.imgLogo = imgTmpLogo;
                this.iLogoColor = I_LOGOS_BG[i];
                this.redraw();
                Porting.pause(1600L);
                prev_color = this.iLogoColor;
            }
            this.imgLogo = null;
            this.iLogoColor = 0;
            this.redraw();
            Porting.gc();
            ImageFont.iDefenceParam[0] = Render.eVerifyVendor(midlet, Porting.strman_items, new String(ImageFont.Vendor_DEFENCE_PARAM), iDefence_xorParam);
            return;
        }
    }

    /**
     * Stores a platform check result in ImageFont.iDefenceParam[1], then draws the "/l2" image
     * centred on a black back buffer 1. paintMain keeps showing that buffer, with renderProgress
     * drawing on top, until the game takes over. buf_g[1] must already exist, which run ensures by
     * creating it just before. Anchor 3 centres the image on the point (255, SSZ_H_BUF / 2).
     */
    void processSplash() {
        ImageFont.iDefenceParam[1] = GreatCanvas.hVerifyMEPlatform(midlet, Porting.strman_items, new String(ImageFont.MEP_DEFENCE_PARAM), iDefence_xorParam);
        try {
            this.imgLogo = Image.createImage("/l2");
        } catch (IOException e) {
        }
        this.buf_g[1].setColor(0);
        this.buf_g[1].fillRect(0, 0, 510, SSZ_H_BUF);
        if (this.imgLogo != null) {
            this.buf_g[1].drawImage(this.imgLogo, 255, SSZ_H_BUF / 2, 3);
        }
        Porting.getProperty("KPSPLSH", false);
        this.imgLogo = null;
    }

    /**
     * Caps the value at 98 so the inner lines never extend past the 98-pixel inset of layer 1. A
     * call with 100 therefore draws 98. The bar is drawn into back buffer 1 at x 205 and y
     * progress_y, and redraw pushes it to the screen right away.
     */
    void renderProgress(int load_progress) {
        int i;
        if (load_progress > 98) {
            load_progress = 98;
        }
        this.progrees_w[4] = (byte)load_progress;
        this.progrees_w[3] = (byte)load_progress;
        this.progrees_w[2] = (byte)load_progress;
        for (i = 0; i < 5; ++i) {
            this.buf_g[1].setColor(this.progress_color[i]);
            this.buf_g[1].fillRect(205 + this.progrees_dx[i], progress_y + this.progrees_dy[i], this.progrees_w[i], this.progrees_h[i] + 0);
        }
        this.redraw();
    }

    /**
     * Loads the shared tables. "/a" holds 139 misc records and then 9 mission blocks, and "/d"
     * supplies misc records 139 to 141. Any read failure is swallowed and leaves the later entries
     * unfilled. The stream is closed in the cleanup at the end if it is still open.
     */
    void loadData() {
        Porting.gc();
        this.misc_data = new byte[5500];
        this.misc_data_off = new short[142];
        this.mish_data = new short[1000];
        this.mish_data_off = new short[9];
        this.dis = null;
        try {
            this.dis = Porting.getDataInputStream(Porting.getResourceAsStream("/a"));
            if (this.dis != null) {
                this.misc_data_off[0] = 0;
                int i = 0;
                // Each record has a two-byte little-endian length (low byte first) followed by its
                // bytes. misc_data_off holds running start offsets, so lengths 10, 0 and 5 give
                // offsets 0, 10, 10 and 15.
                while (i < 139) {
                    int j = this.dis.read() & 255;
                    int k = this.dis.read() & 255;
                    int l = (k << 8) + j;
                    this.misc_data_off[i + 1] = (short)(this.misc_data_off[i] + l);
                    if (l > 0) {
                        this.dis.readFully(this.misc_data, this.misc_data_off[i], l);
                    }
                    ++i;
                }
                this.misc_data[this.misc_data_off[82] + 1] = 0;
                int i2 = 0;
                while (i2 < 9) {
                    int j2 = this.dis.read() & 255;
                    int k2 = this.dis.read() & 255;
                    int l2 = (k2 << 8) + j2;
                    // Each mission block is a little-endian count followed by that many
                    // little-endian shorts. Only the first eight blocks set the start of the next
                    // block, because mish_data_off has just 9 entries.
                    if (i2 < 8) {
                        this.mish_data_off[i2 + 1] = (short)(this.mish_data_off[i2] + l2);
                    }
                    int j3 = 0;
                    while (j3 < l2) {
                        k2 = this.dis.read() & 255;
                        this.mish_data[this.mish_data_off[i2] + j3] = (short)(((this.dis.read() & 255) << 8) + k2);
                        ++j3;
                    }
                    ++i2;
                }
                this.dis.close();
            }
            this.dis = null;
            this.dis = Porting.getDataInputStream(Porting.getResourceAsStream("/d"));
            if (this.dis != null) {
                int l2 = 0;
                // Skips a 4-byte header. Records 139, 140 and 141 have fixed lengths of 33, 32 and
                // 95 bytes. Each start offset is placed length + 10 after the previous one, so
                // off[140] = off[139] + 43 and off[141] = off[140] + 42. Record 141 has no next
                // offset because the array ends at index 141.
                while (l2 < 4) {
                    this.dis.read();
                    ++l2;
                }
                int i = 139;
                while (i < 142) {
                    l2 = 33;
                    switch (i) {
                        case 140: {
                            l2 = 32;
                            break;
                        }
                        case 141: {
                            l2 = 95;
                            break;
                        }
                    }
                    if (i < 141) {
                        this.misc_data_off[i + 1] = (short)(this.misc_data_off[i] + l2 + 10);
                    }
                    if (l2 > 0) {
                        this.dis.readFully(this.misc_data, this.misc_data_off[i], l2);
                    }
                    ++i;
                }
                this.dis.close();
            }
            this.dis = null;
        }
        catch (Throwable th) {
        }
        if (this.dis != null) {
            try {
                this.dis.close();
            }
            catch (Exception exc) {}
            this.dis = null;
        }
        Porting.gc();
    }

    /**
     * Copies the whole map resource into map_load_data one byte at a time and records the size in
     * map_load_length. A resource longer than 20000 bytes throws inside the inner try, leaving the
     * first 20000 bytes and a length of 20000. A missing resource returns before the length is
     * reset, so the previous map's length stays.
     */
    void loadMap_(String map_name) {
        Porting.gc();
        this.is = null;
        try {
            this.is = Porting.getResourceAsStream(map_name);
            if (this.is != null) {
                try {
                    this.map_load_length = 0;
                    while (true) {
                        int c = this.is.read();
                        if (c == -1) break;
                        this.map_load_data[this.map_load_length] = (byte)c;
                        ++this.map_load_length;
                    }
                }
                catch (Exception th) {
                }
                this.is.close();
            }
            this.is = null;
        }
        catch (IOException e) {
        }
        if (this.is != null) {
            try {
                this.is.close();
            }
            catch (Exception exc) {}
            this.is = null;
        }
        Porting.gc();
    }

    /**
     * Cross-links the helpers so they can call each other. It must run after Render, Ai and
     * DrawText have all been constructed, which run does at progress 90.
     */
    void setClassParams() {
        this.rend.ai = this.ai;
        this.rend.text_new_ = this.text_new_;
        this.ai.rend = this.rend;
    }

    /**
     * Blocks the game thread while the screen has the wrong orientation. sizeChanged updates the
     * flag from the UI thread. The hint image "/wd" is loaded once and the screen is repainted
     * every 50 ms. key_code is cleared so that keys pressed meanwhile are not acted on after
     * rotation.
     */
    private void checkWrongOrientation() {
        while (bWrongDisplayOrient) {
            if (imgWrongDisplayOrient == null) {
                try {
                    imgWrongDisplayOrient = Image.createImage("/wd");
                }
                catch (IOException iOException) {}
            }
            this.redraw();
            Porting.pause(50L);
            this.key_code = -1;
        }
    }

    public void run() {
        Thread.yield();
        // Repaints every 15 ms until the display actually shows this canvas, so that no loading
        // starts off screen.
        do {
            this.redraw();
            Porting.pause(15L);
        } while (this.midlet.display.getCurrent() != this);
        try {
            Porting.strman_init("/sn8p", true, "SO");
        }
        catch (IOException e) {
            throw new RuntimeException("stm init er!");
        }
        String crcKey = new String(Render.str_c2AndroidCRC);
        // Stores a negated random delay as a property under a key built from a byte array.
        Porting.setProperty(crcKey, "" + -Render.getRandomDelay());
        this.sizeChanged(this.getWidth(), this.getHeight());
        com.jalrorel.game.artofwar2.chinaMobile.SoundManager.creatSound();
        g10086_state = -111;
        this.initVars();
        Application.logo_init();
        g10086_logoTimer = 0;
        // Spins through the numbered logo screen. State -112 also advances g10086_logoTimer, and
        // paintG10086_Logo clears g10086_Lister once that timer passes 50.
        while (g10086_Lister) {
            switch (g10086_state) {
                case -111: {
                    this.drawLogos("10086");
                    break;
                }
                case -112: {
                    this.drawLogos("10086");
                    ++g10086_logoTimer;
                }
            }
        }
        this.drawLogos("Game");
        Porting.gc();
        this.checkWrongOrientation();
        this.initMetrixConst();
        // With the seeds from initGreatCanvas (0, 11 and 10), these lines leave index 0 at 1,
        // index 2 at 11 - 10 = 1 and index 9 at 10 + 1 = 11.
        TRIAL_LOGIC_ARR[0] += 1L;
        TRIAL_LOGIC_ARR[2] -= TRIAL_LOGIC_ARR[9];
        TRIAL_LOGIC_ARR[9] += TRIAL_LOGIC_ARR[0];
        this.key_code = -1;
        try {
            // From here the loading steps run in a fixed order, because each relies on the
            // previous ones. Buffer 1 must exist before processSplash and renderProgress draw into
            // it. Render, Ai and DrawText must exist before setClassParams and loadSettings. The
            // numbers passed to renderProgress only advance the bar.
            this.bDrawProgress = true;
            this.buf_img[1] = Image.createImage(510, SSZ_H_BUF);
            this.buf_g[1] = this.buf_img[1].getGraphics();
            this.processSplash();
            this.game_state = 0;
            Porting.gc();
            this.renderProgress(5);
            this.buf_img[0] = Image.createImage(510, SSZ_H_BUF);
            this.buf_g[0] = this.buf_img[0].getGraphics();
            this.buf_img[2] = Image.createImage(51, 51);
            this.buf_g[2] = this.buf_img[2].getGraphics();
            Porting.initGameTexts();
            this.renderProgress(12);
            this.initCommandListener();
            this.renderProgress(15);
            Porting.gc();
            this.init();
            this.renderProgress(50);
            this.map_funnel = new byte[128][128];
            this.funnel_next = new byte[90];
            this.funnel = new byte[7][90];
            if (this.PORT_FOG < 2) {
                this.dark_fog = new int[2][4][128];
            }
            Porting.initVersion();
            this.renderProgress(55);
            Porting.initConnectionParams();
            if (Porting.bShowServerAd) {
                // Sets up the server ad with the canvas size and the port and product IDs parsed
                // as integers. A non-numeric ID throws and ends loading through the outer catch.
                ServerAd.init(Porting.getProperty("SSADURL"), "aow2sad", iCanvasW, iCanvasH, Integer.parseInt(Porting.strPortID), Integer.parseInt(Porting.strProductID), 0, 0);
                Porting.gc();
                Porting.pause(50L);
            }
            this.renderProgress(60);
            this.loadData();
            this.renderProgress(65);
            this.rend = new Render(this);
            this.renderProgress(70);
            this.ai = new Ai(this);
            this.renderProgress(75);
            this.text_new_ = new DrawText(this);
            this.renderProgress(80);
            SoundManager.SoundIsOn = logo_sound_play;
            this.initSound();
            this.renderProgress(85);
            this.setClassParams();
            this.renderProgress(90);
            this.rend.loadSettings();
            this.renderProgress(100);
            Porting.gc();
            this.gameCycle = true;
            this.imgLogo = null;
            Porting.gc();
            Porting.pause(100L);
            this.bDrawProgress = false;
            this.pointerStateIndex = -1;
            this.key_code = -1;
            this.time_start = System.currentTimeMillis();
            while (this.gameCycle) {
                // One frame: wait out a wrong orientation, handle a pending pause, and remember
                // the scroll position. Then take at most one queued touch and one queued key, turn
                // input into key_code, run the logic and drawing for the current state, and pace
                // the frame.
                this.checkWrongOrientation();
                this.ai.lDefencePlusChek = this.time_start >> 1;
                this.verifyPause();
                this.scr_x_init = this.ai.scr_x;
                this.scr_y_init = this.ai.scr_y;
                this.processTouch();
                this.processKeyboard();
                // After a touch, Render decides the key from the touch and drag, and its
                // touch_key_code becomes key_code. touch_key_taken marks it as used.
                if (!this.keycode_is_key) {
                    this.rend.touchMiscActions();
                    this.rend.touchDragResult();
                    this.key_code = this.rend.touch_key_code;
                    this.rend.touch_key_taken = true;
                }
                this.rend.performKey();
                // If performKey changed key_code during a touch frame, the new value is copied
                // back to touch_key_code so Render sees it on the next frame.
                if (!this.keycode_is_key && this.key_code != this.rend.touch_key_code && this.rend.touch_key_taken) {
                    this.rend.touch_key_code = this.key_code;
                }
                switch (this.game_state) {
                    case 0: {
                        this.rend.renderMenu();
                        break;
                    }
                    case 2: {
                        this.rend.renderMinimap();
                        break;
                    }
                    case 1: {
                        try {
                            this.ai.performPeople();
                            this.rend.renderDynamic(true);
                        }
                        catch (Exception exception) {
                        }
                        break;
                    }
                }
                this.redraw();
                this.time_cur = System.currentTimeMillis();
                this.delta_time = this.time_cur - this.time_start;
                // In battle with PORT_DOUBLE_PAINT, the frame is split into two 50 ms halves. The
                // second half only advances shots and the fire map and draws again. If the first
                // half took 30 ms, the thread sleeps 20 ms before the extra pass. Every other
                // state sleeps whatever remains of 100 ms.
                if (this.PORT_DOUBLE_PAINT && this.game_state == 1) {
                    Porting.pause(50L - this.delta_time);
                    this.time_start_d_paint = System.currentTimeMillis();
                    this.ai.processShots(false);
                    this.ai.generateMapFire();
                    this.rend.renderDynamic(true);
                    this.redraw();
                    Porting.pause(50L - (System.currentTimeMillis() - this.time_start_d_paint));
                } else {
                    Porting.pause(100L - this.delta_time);
                }
                // open the pause menu after a game frame that took longer than three seconds
                if (this.game_state == 1 && this.last_game_state == 1 && System.currentTimeMillis() - this.time_start > 3000L) {
                    this.rend.setPauseMenu();
                }
                this.time_start = System.currentTimeMillis();
                this.last_game_state = this.game_state;
            }
        }
        catch (Exception e) {
            Log.e("GreatCanvas", "game loop terminated", e);
        }
        if (this.soundManager != null) {
            this.soundManager.destroy();
            this.soundManager = null;
        }
        // Opens the URL handed to stop(), if one was given, before the exit screen.
        if (this.strExitURL != null) {
            Log.i("this is it........", "this is it........");
            Porting.platformRequest(this.strExitURL);
        }
        if (Porting.bSupportPause) {
            Porting.pause(3000L);
        }
        // Repaints the exit screen until g10086_exitstate is cleared. After that, gotowebView
        // decides whether message 1 goes to the application handler or the midlet is destroyed.
        g10086_exitstate = true;
        while (g10086_exitstate) {
            this.drawLogos("Exit");
        }
    	if(gotowebView){
    		Application.handler.sendEmptyMessage(1);
    	}else{
    		Porting.destroy();
    		this.midlet.destroyApp(false);
    		this.midlet.notifyDestroyed();
    	}
    }

    /**
     * The order of the checks matters. The blank state -2 is checked before the orientation flag,
     * so the hidden state set by getEnteredSMSNumber still paints plainly. The wrong-orientation
     * screen covers every other state. States 0, 1 and 2 all fall through to paintMain.
     */
    protected void paintProc(Graphics g) {
        if (this.game_state == -2) {
            this.paintNone(g);
        } else if (bWrongDisplayOrient) {
            this.paintWrongOrientation(g);
        } else if (this.game_state == -1) {
            this.paintLogo(g);
        } else if (this.game_state == g10086_sounSel) {
            paintG10086_Logo(g);
        } else if (this.game_state == g10086_exit) {
            paintG10086_Exit(g);
        } else {
            this.paintMain(g);
        }
    }

    private final void paintDebugString(Graphics g) {
    }

    /**
     * Fills an area twice the canvas size with the logo colour, so that nothing from an earlier
     * frame remains. Painting errors are ignored.
     */
    private final void paintNone(Graphics g) {
        try {
            int w = this.getWidth() * 2;
            int h = this.getHeight() * 2;
            g.setClip(0, 0, w, h);
            g.setColor(this.iLogoColor);
            g.fillRect(0, 0, w, h);
        }
        catch (Throwable throwable) {}
    }

    private final void paintWrongOrientation(Graphics g) {
        try {
            int w = iCanvasW;
            int h = iCanvasH;
            g.setColor(0);
            g.setClip(0, 0, w, h);
            g.fillRect(0, 0, w, h);
            if (imgWrongDisplayOrient != null) {
                g.drawImage(imgWrongDisplayOrient, w >> 1, h >> 1, 3);
            }
        }
        catch (Throwable throwable) {}
    }

    /**
     * A negative iLogoColor skips the fill, and anchor 3 centres the logo on the canvas.
     */
    private final void paintLogo(Graphics g) {
        g.setClip(0, 0, iCanvasW, iCanvasH);
        if (this.iLogoColor > -1) {
            g.setColor(this.iLogoColor);
            g.fillRect(0, 0, iCanvasW, iCanvasH);
        }
        if (this.imgLogo != null) {
            g.drawImage(this.imgLogo, iCanvasW >> 1, iCanvasH >> 1, 3);
        }
    }

    /**
     * State -111 shows the game logo with two corner labels and a centred prompt line. State -112
     * shows the animated background through draw(). Sound is started on each paint while
     * logo_sound_play is set, and once the timer passes 50 the loop in run is released and the
     * sound stopped. setColor(-1) gives white, because only the low 24 bits are used as the
     * colour.
     */
    private final void paintG10086_Logo(Graphics g) {
        try {
            int w = iCanvasW;
            int h = iCanvasH;
            g.setColor(0);
            g.setClip(0, 0, w, h);
            g.fillRect(0, 0, w, h);
            switch (g10086_state) {
                case -112: {
                    g.drawImage(Application.cgLogo.backGround, w / 2, h / 2, 3);
                    this.draw(g, w, h);
                    if (logo_sound_play) {
                        com.jalrorel.game.artofwar2.chinaMobile.SoundManager.startSound();
                    }
                    if (g10086_logoTimer <= 50) break;
                    g10086_Lister = false;
                    com.jalrorel.game.artofwar2.chinaMobile.SoundManager.StopSound();
                    break;
                }
                case -111: {
                    g.drawImage(Application.gamelogoImg, iCanvasW >> 1, iCanvasH >> 1, 3);
                    g.setColor(-1);
                    g.drawString("\u662f", 5, h - font.getHeight() - 5, 0);
                    g.drawString("\u5426", w - font.stringWidth("\u5426") - 5, h - font.getHeight() - 5, 0);
                    g.drawString("\u662f\u5426\u5f00\u542f\u97f3\u4e50\uff1f", w >> 1, h - font.getHeight() * 2, 17);
                }
            }
        }
        catch (Exception exc) {
        }
    }

    /**
     * Black background, the centred exit image, and one label in each bottom corner, 5 pixels in
     * from the edge and above the bottom.
     */
    private final void paintG10086_Exit(Graphics g) {
        int w = iCanvasW;
        int h = iCanvasH;
        g.setColor(0);
        g.setClip(0, 0, w, h);
        g.fillRect(0, 0, w, h);
        int imgD = 1;
        g.drawImage(Application.cgLogo.exit, iCanvasW >> 1, iCanvasH >> 1, 3);
        g.setColor(-1);
        g.drawString("\u786e\u5b9a", 5, h - font.getHeight() - 5 * imgD, 0);
        g.drawString("\u9000\u51fa", w - font.stringWidth("\u9000\u51fa") - 5 * imgD, h - font.getHeight() - 5 * imgD, 0);
    }

    /**
     * Copies back buffer 1 to the screen, shifted by the one-frame draw_dx and draw_dy offsets
     * minus the 15 by 10 margin. For example, draw_dx 3 draws at x -12. The server ad is drawn
     * over the menu only.
     */
    private final void paintMain(Graphics g) {
        if (this.PORT_DOUBLE_PAINT) {
            g.drawImage(this.buf_img[1], this.draw_dx * 1 - 15, this.draw_dy * 1 - 10, 0);
        } else {
            g.drawImage(this.buf_img[1], -S_DX, -S_DY, 0);
        }
        if (this.game_state == 0 && Porting.bShowServerAd) {
            ServerAd.draw(g);
        }
        this.draw_dy = 0;
        this.draw_dx = 0;
    }

    /**
     * Called on the UI thread. It only queues the press, and processKeyboard on the game thread
     * handles it.
     */
    protected void keyPressedProc(int keyCodeP) {
        this.addKeyboardState(keyCodeP, 0);
    }

    /**
     * Turns a dequeued key press into key_code. In battle, LSK taps the bottom-left corner and RSK
     * taps the bottom-right corner; RSK does so only when a panel is open or a building is
     * selected. Both taps go through the pointer queue, so they take effect on later frames. An
     * unmapped key (-1) restores the previous code, so a stray key does not cancel a held one.
     */
    protected final void keyPressedProcProcess(int keyCodeP) {
        byte key_code_old;
        key_code_old = this.key_code;
        this.key_code = this.getCode(keyCodeP);
        if (this.game_state == 1) {
            if (this.key_code == 10) {
                this.pointerPressed(2, SSZ_ACTIVE_H - 2);
                this.pointerReleased(2, SSZ_ACTIVE_H - 2);
                this.key_code = -1;
                return;
            }
            if (this.key_code == 11) {
                if (this.rend.panel_curr != -1 || this.rend.cur_bu >= 0) {
                    this.pointerPressed(SSZ_W - 2, SSZ_ACTIVE_H - 2);
                    this.pointerReleased(SSZ_W - 2, SSZ_ACTIVE_H - 2);
                }
                this.key_code = -1;
                return;
            }
        }
        // Keys 5, 1, 3, 7 and 9 count as clicks in battle. The first click sets click_count to 6,
        // and a second click while it is still non-zero sets 7.
        if ((this.key_code == 5 || this.key_code == 1 || this.key_code == 3 || this.key_code == 7 || this.key_code == 9) && this.game_state == 1) {
            if (this.click_count == 0) {
                this.click_count = 6;
            } else {
                this.click_count = 7;
            }
        }
        if (this.key_code != -1) {
            this.key_released = false;
            this.key_count = 0;
        } else {
            this.key_code = key_code_old;
        }
        this.keycode_is_key = true;
    }

    protected void keyReleasedProc(int keyCodeP) {
        this.addKeyboardState(keyCodeP, 1);
    }

    /**
     * Only the release of the key currently held has any effect. A release before key_count has
     * advanced from the 0 set on press keeps the code, so a quick tap is still seen once. After
     * that, the key_on_release mask decides whether the code is cleared.
     */
    protected final void keyReleasedProcProcess(int keyCodeP) {
        if (this.key_code == this.getCode(keyCodeP)) {
            this.key_released = true;
            if (this.key_count > 0 && this.key_code != -1 && (key_on_release & 1 << this.key_code) == 0) {
                this.key_code = -1;
            }
        }
    }

    /**
     * Soft keys are checked first, so a configured soft-key code wins even if it matches a digit.
     * Character codes 48 to 57 ('0' to '9') map to 0 to 9. Other keys go through the MIDP game
     * actions, so FIRE (8), UP (1), DOWN (6), LEFT (2) and RIGHT (5) land on the keypad positions
     * 5, 2, 8, 4 and 6. A code that getGameAction rejects yields -1.
     */
    byte getCode(int keyCodeP) {
        byte code = -1;
        if (keyCodeP == LSK1 || keyCodeP == LSK2) {
            code = 10;
        } else if(keyCodeP == RSK1 || keyCodeP == RSK2){
            code = 11;
        } else {
            switch (keyCodeP) {
                case 48: {
                    code = 0;
                    break;
                }
                case 49: {
                    code = 1;
                    break;
                }
                case 50: {
                    code = 2;
                    break;
                }
                case 51: {
                    code = 3;
                    break;
                }
                case 52: {
                    code = 4;
                    break;
                }
                case 53: {
                    code = 5;
                    break;
                }
                case 54: {
                    code = 6;
                    break;
                }
                case 55: {
                    code = 7;
                    break;
                }
                case 56: {
                    code = 8;
                    break;
                }
                case 57: {
                    code = 9;
                }
            }
            if (code == -1) {
                try {
                    int action = this.getGameAction(keyCodeP);
                    if (action == 8) {
                        code = 5;
                    } else if (action == 1) {
                        code = 2;
                    } else if (action == 6) {
                        code = 8;
                    } else if (action == 2) {
                        code = 4;
                    } else if (action == 5) {
                        code = 6;
                    }
                }
                catch (Exception exception) {
                    code = -1;
                }
            }
        }
        return code;
    }

    /**
     * Loads images, fonts, packed tables and locations in that order, advancing the progress bar
     * from 25 to 45. The defence property names are built only once, even if init runs again.
     */
    void init() {
        this.initLoadImagesBlock();
        Porting.gc();
        this.renderProgress(25);
        this.initImageFonts();
        Porting.gc();
        this.renderProgress(35);
        if (Ai.strDefenceParamID == null) {
            Ai.strDefenceParamID = new String[]{new String(Render.str_b1Vendor), new String(Render.str_b4Platform), new String(Render.str_b7JarSize), new String(Render.str_b8JarURL), new String(Render.activateURLRes)};
        }
        this.initLoadPackerData();
        Porting.gc();
        this.renderProgress(40);
        this.initLocations();
        Porting.gc();
        this.renderProgress(45);
    }

    /**
     * Adds no listener. It stores the jar-size check and the URL check in
     * ImageFont.iDefenceParam[2] and [3].
     */
    private void initCommandListener() {
        ImageFont.iDefenceParam[2] = DrawText.mVerifyJarSize(midlet, Porting.strman_items, new String(ImageFont.JarSize_DEFENCE_PARAM), iDefence_xorParam);
        ImageFont.iDefenceParam[3] = Porting.qVerifyURL();
    }

    /**
     * OK with trimmed, non-empty text sets status 1. Empty text leaves the status unchanged, so
     * getEnteredSMSNumber keeps waiting. Cancel sets status 2 and returns null. The soft commands
     * are turned into key presses with the configured LSK1 and RSK1 codes.
     */
    public void commandAction(Command cmd, Displayable disp) {
        if (disp == this.tbEnterSMSNumber) {
            if (cmd == this.cmdOK) {
                this.strEnterSMSNumberNum = this.tbEnterSMSNumber.getString().trim();
                if (this.strEnterSMSNumberNum.length() > 0) {
                    this.iInputFormStatus = 1;
                }
            } else if (cmd == this.cmdCancel) {
                this.strEnterSMSNumberNum = null;
                this.iInputFormStatus = 2;
            }
        } else if (cmd == Soft1Command) {
            this.keyPressed(LSK1);
        } else if (cmd == Soft2Command) {
            this.keyPressed(RSK1);
        }
    }

    /**
     * Loads each font from "/f0", "/f1" and so on. With the default font, every font is raised by
     * 7 pixels if font 0 is taller than 18 pixels and by 5 otherwise, and the first four fonts get
     * fixed colours. Otherwise only fonts 0 and 1 are raised, by 1 or 3 pixels.
     */
    private void initImageFonts() {
        int n;
        for(int i1=0; i1<DrawText.imageFonts.length; i1++) {
            DrawText.imageFonts[i1] = ImageFont.createImageFont("/f" + i1, 0, 2);
        }
        if (ImageFont.defaultFont) {
            n = DrawText.imageFonts[0].getHeight() > 18 ? 7 : 5;
            for (int i1 = 0; i1 < DrawText.imageFonts.length; ++i1) {
                DrawText.imageFonts[i1].y_shift = -n;
            }
            DrawText.imageFonts[0].color = 12845055;
            DrawText.imageFonts[1].color = 16766251;
            DrawText.imageFonts[2].color = 51677;
            DrawText.imageFonts[3].color = 16766251;
        } else {
            n = DrawText.imageFonts[0].getHeight() > 18 ? 1 : 3;
            DrawText.imageFonts[0].y_shift = -n;
            DrawText.imageFonts[1].y_shift = -n;
        }
    }

    /**
     * Reads packed images from "/i0" into img[0]. Each record has a three-byte big-endian length,
     * and a first byte of 255 ends the list early. Even entries are images. Odd entries are masks
     * merged into the image at index great_img_cur >> 1, so entries 4 and 5 both fill slot 2. A
     * record that fails to decode is skipped, and the slot keeps what it had. The progress bar
     * moves to 20 when great_img_cur reaches the slot count.
     */
    void initLoadImagesBlock() {
        int great_h_len = 1;
        this.img = new Image[1][IMG_LIST_LEN[0]];
        int[] rgb_data = new int[1];
        byte[] a_data = new byte[1];
        byte[] great_txt_date = new byte[200000];
        int great_img_cur = 0;
        int great_img_file = 0;
        while (great_img_file < great_h_len) {
            DataInputStream stm_in = null;
            try {
                stm_in = Porting.getDataInputStream(Porting.getResourceAsStream("/i" + great_img_file));
                int i = 0;
                // each image is followed by its alpha mask, so the list holds twice as many entries
                while (i < this.img[0].length * 2) {
                    if (great_img_cur == this.img[0].length) {
                        this.renderProgress(20);
                    }
                    int great_b0 = stm_in.readByte() & 255;
                    if (great_b0 == 255) {
                        Porting.gc();
                        break;
                    }
                    int great_b1 = stm_in.readByte() & 255;
                    int great_b2 = stm_in.readByte() & 255;
                    int great_txt_len = great_b0 << 16 | great_b1 << 8 | great_b2;
                    if (great_txt_len > 0) {
                        stm_in.readFully(great_txt_date, 0, great_txt_len);
                    }
                    try {
                        if (great_txt_len > 0) {
                            if ((great_img_cur & 1) != 0) {
                                Image img_alpha = Image.createImage(great_txt_date, 0, great_txt_len);
                                int w = this.img[0][great_img_cur >> 1].getWidth();
                                int h = this.img[0][great_img_cur >> 1].getHeight();
                                rgb_data = new int[w * h];
                                a_data = new byte[w * h];
                                img_alpha.getRGB(rgb_data, 0, w, 0, 0, w, h);
                                // The mask's low byte becomes each pixel's alpha. A mask pixel of
                                // 0xFF808080 gives alpha 0x80, and the shift by 24 discards the
                                // sign bits the byte brings in. A slot whose image failed to load
                                // makes getWidth throw, so its mask is skipped.
                                for (int j = 0; j < w * h; ++j) {
                                    a_data[j] = (byte) rgb_data[j];
                                }
                                this.img[0][great_img_cur >> 1].getRGB(rgb_data, 0, w, 0, 0, w, h);
                                for (int j = 0; j < w * h; ++j) {
                                    rgb_data[j] = a_data[j] << 24 | rgb_data[j] & 16777215;
                                }
                                // The old image is released before the RGB copy is built, so both
                                // are not held at once. The merged pixels are already in rgb_data.
                                this.img[0][great_img_cur >> 1] = null;
                                System.gc();
                                Porting.pause(20L);
                                this.img[0][great_img_cur >> 1] = Image.createRGBImage(rgb_data, w, h, true);
                            } else {
                                this.img[0][great_img_cur >> 1] = Image.createImage(great_txt_date, 0, great_txt_len);
                            }
                        }
                    }
                    catch (Exception e) {
                    }
                    System.gc();
                    Thread.yield();
                    ++great_img_cur;
                    ++i;
                }
            }
            catch (Exception exc) {
                if (stm_in != null) {
                    try {
                        stm_in.close();
                    }
                    catch (Exception e) {}
                }
            }
            finally {
                if (stm_in != null) {
                    try {
                        stm_in.close();
                    }
                    catch (Exception exc2) {}
                }
            }
            System.gc();
            ++great_img_file;
        }
    }

    /**
     * Reads "/d0": 26 byte arrays and then 18 short arrays, each preceded by a big-endian short
     * count. If reading stops early, the arrays not yet reached stay null.
     */
    void initLoadPackerData() {
        DataInputStream in = null;
        try {
            in = Porting.getDataInputStream(Porting.getResourceAsStream("/d0"));
            this.arr_i_byte = new byte[26][];
            this.arr_i_short = new short[18][];
            int i = 0;
            while (i < 26) {
                int n = in.readShort();
                this.arr_i_byte[i] = new byte[n];
                int a = 0;
                while (a < n) {
                    this.arr_i_byte[i][a] = in.readByte();
                    ++a;
                }
                ++i;
            }
            i = 0;
            while (i < 18) {
                int n = in.readShort();
                this.arr_i_short[i] = new short[n];
                int a = 0;
                while (a < n) {
                    this.arr_i_short[i][a] = in.readShort();
                    ++a;
                }
                ++i;
            }
            Thread.yield();
        }
        catch (Exception exc) {
            if (in != null) {
                try {
                    in.close();
                }
                catch (IOException iOException) {}
            }
        }
        finally {
            if (in != null) {
                try {
                    in.close();
                }
                catch (IOException iOException) {}
            }
        }
    }

    /**
     * Reads "/ml": a signed byte count of locations, then for each location a big-endian short
     * length, its shorts, and exactly 30 offset shorts.
     */
    void initLocations() {
        DataInputStream in = null;
        try {
            in = Porting.getDataInputStream(Porting.getResourceAsStream("/ml"));
            byte count = in.readByte();
            this.locations = new short[count][];
            this.locations_off = new short[count][30];
            int i = 0;
            while (i < count) {
                int n = in.readShort();
                this.locations[i] = new short[n];
                int j = 0;
                while (j < n) {
                    this.locations[i][j] = in.readShort();
                    ++j;
                }
                j = 0;
                while (j < 30) {
                    this.locations_off[i][j] = in.readShort();
                    ++j;
                }
                ++i;
            }
        }
        catch (Exception e) {
            if (in != null) {
                try {
                    in.close();
                }
                catch (IOException iOException) {}
            }
            Porting.gc();
        }
        finally {
            if (in != null) {
                try {
                    in.close();
                }
                catch (IOException iOException) {}
            }
            Porting.gc();
        }
    }

    public void hideNotify() {
        this.hide();
    }

    public void showNotify() {
        this.show();
    }

    /**
     * Acts only on the first hide while not already paused. It stops the sound, clears the key,
     * and sets bJustToPause, so that the next verifyPause on the game thread opens the pause menu.
     * Further hides before resuming are ignored.
     */
    public void hide() {
        if (!bJustToPause && !bNowPause) {
            bNowPause = true;
            this.nullSound();
            this.key_code = -1;
            bJustToPause = true;
        }
    }

    /**
     * Clearing bNowPause releases the wait inside verifyPause.
     */
    public void show() {
        this.key_code = -1;
        bNowPause = false;
    }

    void startSound() {
        SoundManager.SoundIsOn = true;
        this.initSound();
    }

    void stopSound() {
        if (this.soundManager != null) {
            this.soundManager.stop();
        }
    }

    /**
     * Creates the sound manager once, with the "s0" track, a type and priority from properties,
     * and a volume only when SMLEVEL is 0 or more. It then starts track 0 if sound is on and
     * nothing is playing. Failures are dropped, so the game runs silently.
     */
    void initSound() {
        try {
            if (this.soundManager == null) {
                this.soundManager = new SoundManager(this.strSounds, Porting.getProperty("SMTYPE", 0));
                Thread.yield();
                this.soundManager.setPriority(Porting.getProperty("SMPRIOR"));
                Porting.pause(20L);
                int iSetSoundLevel = Porting.getProperty("SMLEVEL", -1);
                if (iSetSoundLevel > -1) {
                    this.soundManager.setVolume(iSetSoundLevel);
                }
            }
            if (SoundManager.SoundIsOn && !this.soundManager.isPlayed()) {
                this.soundManager.play(0, -1);
            }
        }
        catch (Exception exc) {
        }
    }

    /**
     * If destroy throws, the field keeps the old manager, because it is cleared only after destroy
     * returns.
     */
    void nullSound() {
        if (this.soundManager != null) {
            try {
                this.soundManager.destroy();
                this.soundManager = null;
                Porting.gc();
            }
            catch (Exception exc) {
            }
        }
    }

    /**
     * Runs on the game thread. It opens the pause menu, drops the sound and polls every 30 ms
     * until show() clears bNowPause. It then waits 300 ms and restarts the sound only if no new
     * hide arrived during that wait; a new hide is handled on the next frame.
     */
    void verifyPause() {
        if (bJustToPause) {
            bJustToPause = false;
            this.rend.setPauseMenu();
            this.nullSound();
            while (bNowPause) {
                Porting.pause(30L);
            }
            Porting.pause(300L);
            if (!bJustToPause) {
                this.initSound();
            }
            this.key_code = -1;
        }
    }

    /**
     * Touches are ignored until Render exists, which happens late in loading. In the menu, a touch
     * on the ad banner only records its URL, and only while no URL is pending. Otherwise Render
     * gets the touch, battle clicks count toward a double click like keys, and keycode_is_key is
     * cleared so the loop takes the key from Render.
     */
    protected void pointerPressedProcess(int x, int y) {
        if (this.rend == null) {
            return;
        }
        if (Porting.bShowServerAd && this.game_state == 0 && strBannerURL == null) {
            strBannerURL = ServerAd.testTouchPoint(x, y);
            if (strBannerURL != null) {
                return;
            }
        }
        this.rend.pointerPressed_(x, y);
        if (this.game_state == 1 && this.rend.panel_curr == -1) {
            if (this.click_count == 0) {
                this.click_count = 6;
            } else {
                this.click_count = 7;
            }
        }
        this.key_released = false;
        this.key_count = 0;
        this.keycode_is_key = false;
    }

    /**
     * Uses the same release rule as the keyboard. The code is cleared only after key_count has
     * moved past 0 and only for codes whose bit is clear in key_on_release.
     */
    protected void pointerReleasedProcess(int x, int y) {
        if (this.rend == null) {
            return;
        }
        this.rend.pointerReleased_(x, y);
        this.key_released = true;
        if (this.key_count > 0 && this.key_code != -1 && (key_on_release & 1 << this.key_code) == 0) {
            this.key_code = -1;
        }
    }

    protected void pointerDraggedProcess(int x, int y) {
        if (this.rend == null) {
            return;
        }
        this.key_released = false;
        this.rend.pointerDragged_(x, y);
    }

    /**
     * The press position becomes the reference for the drag filter, and a release resets it to -1,
     * so the first drag of the next gesture is always queued.
     */
    protected void pointerPressed(int x, int y) {
        this.addPointerState(x, y, 0);
        this.last_pointer_x = x;
        this.last_pointer_y = y;
    }

    protected void pointerReleased(int x, int y) {
        this.addPointerState(x, y, 1);
        this.last_pointer_x = -1;
        this.last_pointer_y = -1;
    }

    /**
     * Queues a drag only when it has moved more than 10 pixels on either axis from the last queued
     * point. From (100, 100), a drag to (108, 95) is dropped, while (112, 100) is queued and
     * becomes the new reference.
     */
    protected void pointerDragged(int x, int y) {
        if (this.last_pointer_x == -1 || this.last_pointer_y == -1 || Math.abs(x - this.last_pointer_x) > 10 || Math.abs(y - this.last_pointer_y) > 10) {
            this.addPointerState(x, y, 2);
            this.last_pointer_x = x;
            this.last_pointer_y = y;
        }
    }

    /**
     * Scratch fields for the game thread's dequeue. Only processTouch and processKeyboard use
     * them.
     */
    int pt_x;
    int pt_y;
    int pt_state;
    int pt_i;
    int kb_key;
    int kb_state;
    int kb_i;

    /**
     * Removes the oldest pointer event under the lock by shifting the remaining entries down by
     * one. It then dispatches the event after the lock is released, so the UI thread can keep
     * queuing while the event is handled.
     */
    public final void processTouch() {
        if (this.pointerStateIndex > -1) {
            synchronized (this.pointerState) {
                this.pt_x = this.pointerState[0][0];
                this.pt_y = this.pointerState[0][1];
                this.pt_state = this.pointerState[0][2];
                this.pt_i = 0;
                while (this.pt_i < this.pointerStateIndex) {
                    this.pointerState[this.pt_i][0] = this.pointerState[this.pt_i + 1][0];
                    this.pointerState[this.pt_i][1] = this.pointerState[this.pt_i + 1][1];
                    this.pointerState[this.pt_i][2] = this.pointerState[this.pt_i + 1][2];
                    ++this.pt_i;
                }
                --this.pointerStateIndex;
            }
            switch (this.pt_state) {
                case 0: {
                    this.pointerPressedProcess(this.pt_x, this.pt_y);
                    break;
                }
                case 1: {
                    this.pointerReleasedProcess(this.pt_x, this.pt_y);
                    break;
                }
                case 2: {
                    this.pointerDraggedProcess(this.pt_x, this.pt_y);
                }
            }
        }
    }

    /**
     * The queue holds 20 events, at indices 0 to 19. Once it is full, presses and drags are
     * dropped but a release overwrites the last slot, so a gesture is not left unfinished. With
     * queued states press, drag, drag, a further drag only replaces the last entry.
     */
    private final void addPointerState(int x, int y, int state) {
        synchronized (this.pointerState) {
            if (this.pointerStateIndex < 19) {
                // consecutive drag events overwrite the last queued drag
                if (state != 2 || this.pointerStateIndex == -1 || this.pointerState[this.pointerStateIndex][2] != 2) {
                    ++this.pointerStateIndex;
                }
                this.pointerState[this.pointerStateIndex][0] = x;
                this.pointerState[this.pointerStateIndex][1] = y;
                this.pointerState[this.pointerStateIndex][2] = state;
            } else if (state == 1) {
                this.pointerState[19][0] = x;
                this.pointerState[19][1] = y;
                this.pointerState[19][2] = state;
            }
        }
    }

    /**
     * Same dequeue as processTouch, for key presses (state 0) and releases (state 1).
     */
    public final void processKeyboard() {
        if (this.keyboardStateIndex > -1) {
            synchronized (this.keyboardState) {
                this.kb_key = this.keyboardState[0][0];
                this.kb_state = this.keyboardState[0][1];
                this.kb_i = 0;
                while (this.kb_i < this.keyboardStateIndex) {
                    this.keyboardState[this.kb_i][0] = this.keyboardState[this.kb_i + 1][0];
                    this.keyboardState[this.kb_i][1] = this.keyboardState[this.kb_i + 1][1];
                    ++this.kb_i;
                }
                --this.keyboardStateIndex;
            }
            switch (this.kb_state) {
                case 0: {
                    this.keyPressedProcProcess(this.kb_key);
                    break;
                }
                case 1: {
                    this.keyReleasedProcProcess(this.kb_key);
                }
            }
        }
    }

    /**
     * Like the pointer queue, a full key queue drops presses but stores a release in the last
     * slot, replacing whatever was there.
     */
    private final void addKeyboardState(int key, int state) {
        synchronized (this.keyboardState) {
            if (this.keyboardStateIndex < 19) {
                ++this.keyboardStateIndex;
                this.keyboardState[this.keyboardStateIndex][0] = key;
                this.keyboardState[this.keyboardStateIndex][1] = state;
            } else if (state == 1) {
                this.keyboardState[19][0] = key;
                this.keyboardState[19][1] = state;
            }
        }
    }

    /**
     * Called on the UI thread. It records the new size and recomputes the orientation flag that
     * checkWrongOrientation waits on.
     */
    protected void sizeChanged(int w, int h) {
        iCanvasW = w;
        iCanvasH = h;
        GreatCanvas.checkOrientation();
    }

    /**
     * Mode 1 treats a landscape canvas as wrong, and mode 2 a portrait one. A square canvas, or
     * any other mode value, is always accepted. For example, 480 by 320 under mode 1 is wrong.
     */
    private final static void checkOrientation() {
        if (iCtrlDisplayOrient == 1 && iCanvasW > iCanvasH || iCtrlDisplayOrient == 2 && iCanvasH > iCanvasW) {
            bWrongDisplayOrient = true;
        } else {
            bWrongDisplayOrient = false;
        }
    }

    public static int iDefenceSMSXorer = 2;

    private static final int TB_STAT_WAIT = 0;
    private static final int TB_STAT_OK = 1;
    private static final int TB_STAT_CANCEL = 2;
    private TextBox tbEnterSMSNumber = null;
    private Command cmdOK = null;
    private Command cmdCancel = null;
    private volatile int iInputFormStatus = 0;
    private String strEnterSMSNumberNum = null;

    public static int iDefence_xorParam = 0;

    /**
     * Shows a 12-character phone-number text box (constraint 3) with OK and Cancel. It must be
     * called from a thread other than the one delivering commands, because it polls every 30 ms
     * until commandAction changes iInputFormStatus. game_state is held at -2 while the box is
     * shown and then restored. It returns the trimmed number, or null after Cancel.
     */
    public String getEnteredSMSNumber() {
        this.iInputFormStatus = TB_STAT_WAIT;

        this.tbEnterSMSNumber = new TextBox(DrawText.textsAll[3][4], "", 12, 3);
        this.cmdOK = new Command(DrawText.textsAll[3][2], 4, 1);
        this.cmdCancel = new Command(DrawText.textsAll[3][3], 3, 2);
        this.tbEnterSMSNumber.addCommand(this.cmdOK);
        this.tbEnterSMSNumber.addCommand(this.cmdCancel);
        this.tbEnterSMSNumber.setCommandListener(this);

        int iPrevGS = this.game_state;
        this.game_state = STATE_NONE;

        this.midlet.display.setCurrent(this.tbEnterSMSNumber);
        while (this.iInputFormStatus == TB_STAT_WAIT) {
            Porting.pause(30L);
        }
        this.midlet.display.setCurrent(this);
        this.tbEnterSMSNumber = null;
        this.cmdCancel = null;
        this.cmdOK = null;

        Porting.gc();
        this.game_state = (byte)iPrevGS;

        return this.strEnterSMSNumberNum;
    }

    /**
     * Starts from a random delay value. If Porting.strman_items has no value under propertyName,
     * the value is negated and also put into hash under the platform key. Any exception returns
     * whatever value had been reached.
     */
    static int hVerifyMEPlatform(MIDlet midlet, Hashtable hash, String propertyName, int xorParam) {
        int iRet = Render.getRandomDelay();
        try {
            String strMEP = System.getProperty(new String(Render.str_b4Platform));
            String strVER = midlet.getAppProperty(new String(Render.str_b5Version));
            if (strMEP == null) {
                strMEP = strVER;
            }
            String strPropertyValue = (String) Porting.strman_items.get(propertyName);
            if (strPropertyValue == null) {
                iRet = -iRet;
                hash.put(new String(Render.str_b4Platform), "" + iRet);
            } else if (strPropertyValue == null) {
                String[] strMEPEtalon = Porting.splitValue(new String(YourCraft.hexToBytes(strPropertyValue, xorParam, false)), '@');
                boolean isCorrect = false;
                int i;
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
                    hash.put(new String(Render.str_b4Platform), "" + iRet);
                }
                String strProp = new String(Render.str_b2NoUse1);
                if (strMEP.equals(midlet.getAppProperty(strProp))) {
                    iRet = Render.getRandomDelay();
                    return iRet;
                }
                hash.put(strVER, "" + iRet);
                return iRet;
            }
        } catch (Exception e) {
        }
        return iRet;
    }

    private final String[] strSounds = new String[]{"s0"};
    private final int SND_MENU_MELODY = 0;

    public static final long[] TRIAL_LOGIC_ARR;

    public static Object trialLogicHTKey = null;
    public static Object trialLogicHTKeyArr = new byte[]{49, 56, 55};

    static {
        // Index 10 starts at 0 and is raised by one on every getTrialLogicResult call.
        // initGreatCanvas and run overwrite indices 0, 2 and 9.
        long[] values = new long[12];
        values[0] = 95;
        values[1] = 34;
        values[2] = -55;
        values[3] = 39;
        values[4] = 66;
        values[5] = 454;
        values[6] = 95;
        values[7] = -54;
        values[8] = 565;
        values[9] = 454;
        values[11] = -546767;
        TRIAL_LOGIC_ARR = values;
    }

    /**
     * The first call takes any value of the table as the shared key. An empty table raises a
     * RuntimeException whose message includes Render.setDemoVersion(). That call also waits until
     * Porting.strman_items exists. Every call then raises TRIAL_LOGIC_ARR[10] and stores it under
     * the key. It returns false whenever it completes, because o has already been dereferenced.
     */
    public static boolean getTrialLogicResult(Object o) {
        if (trialLogicHTKey == null) {
            try {
                trialLogicHTKey = ((Hashtable) o).elements().nextElement();
            }
            catch (NoSuchElementException e) {
                throw new RuntimeException(e + " " + Render.setDemoVersion());
            }
            while (Porting.strman_items == null) {
                Porting.pause(40L);
            }
        }
        ((Hashtable) o).put(trialLogicHTKey, new Long(TRIAL_LOGIC_ARR[10] = TRIAL_LOGIC_ARR[10] + 1));
        return o == null && trialLogicHTKey == null;
    }

    /**
     * With the last argument true, it runs the CRC check only when not_0 is non-zero and level is
     * positive. With false, it calls itself once with true and the same values.
     */
    public void checkLevelDefence(int not_0, int level, boolean allways_true) {
        if (allways_true) {
            if (not_0 != 0 && level > 0) {
                this.ai.checkCRCDefence();
            }
        } else {
            int not_0_dec = not_0 - 1;
            int level_inc = level + 1;
            this.checkLevelDefence(not_0, level, true);
        }
    }

    /**
     * Bounce offset that runs from osdMax down toward -osdMax and wraps, until t * speed passes
     * div, after which it returns 0. With osdMax 60 and speed 30, t = 1 gives 30 and t = 3 gives
     * 60 - (90 % 120) = -30. A negative t makes Java's remainder negative: t = -5 gives 60 - (-30)
     * = 90.
     */
    private int getOffSet(int speed, int t, int div, int osdMax) {
        int os = osdMax - ((t * speed) % (2 * osdMax));
        if (t * speed > div) {
            os = 0;
        }
        return os;
    }

	/**
	 * Draws three images across the centred background at offsets 49, 120 and 191 from its left
	 * edge, all vertically centred.
	 */
	private int drawPhase1(Graphics g, int w, int h) {
        int baseY = Application.SCREEN_Y + h / 2;
        int baseX = Application.SCREEN_X + w / 2 - Application.cgLogo.backGround.getWidth() / 2;
        int x1 = baseX + (98 / 2);
        int x2 = baseX + (240 / 2);
        int x3 = baseX + (382 / 2);
        g.drawImage(Application.cgLogo.logo,  x1, baseY, 3);
        g.drawImage(Application.cgLogo.cmcc1,  x2, baseY, 3);
        g.drawImage(Application.cgLogo.cmcc2,  x3, baseY, 3);
        return 0;
    }

    /**
     * Advances tick and draws the matching phase. paintG10086_Logo ignores the returned flag, and
     * the timer in run decides when the screen ends.
     */
    public int draw(Graphics g, int w, int h) {
        tick++;
        int result = (tick >= 0 && tick < 5) ? drawPhase1(g, w, h) : drawPhase2(g, w, h);
        return result;
    }
	
	/**
	 * Scrolls three columns up and down, with STEP2 = tick - 10. The speeds are 30, 60 and 45 per
	 * step, the amplitude is 60 and the stop point is 900. A column switches to its final image
	 * with a 100-pixel clip once STEP2 * speed reaches 900: the middle column at STEP2 15 (tick
	 * 25), the right at 20 and the left at 30. At each of those steps getOffSet yields 60 - (900 %
	 * 120) = 0, so the swap happens at rest.
	 */
	private int drawPhase2(Graphics g, int w, int h) {
		System.out.println("logotest======>" + w + ">>" + h);
        int STEP2 = tick - 10;
		System.out.println("Application_Screen_y=" + Application.SCREEN_Y + ">>img_Bg_h" + Application.cgLogo.backGround.getHeight() /2);
        int centerY = 160;
        int baseX = Application.SCREEN_X + w / 2 - Application.cgLogo.backGround.getWidth() / 2;
		System.out.println("logotest======>centerY=" + centerY + ">>"+"baseX="+baseX);
        int x1 = baseX + (98 / 2);
        int x2 = baseX + (240 / 2);
        int x3 = baseX + (382 / 2);
        int y_t1 = 60;
        int y_t2 = 60;
        int y_t3 = 60;
        int pos1 = 30;
        int pos2 = 60;
        int pos3 = 45;
        int num = 15;
        int offY1 = centerY + getOffSet(pos1, STEP2, y_t1 * num, y_t1);
        int offY2 = centerY + getOffSet(pos2, STEP2, y_t2 * num, y_t2);
        int offY3 = centerY + getOffSet(pos3, STEP2, y_t3 * num, y_t3);
		int ht1=60;
		int ht2=60;
		int ht3=60;
		// each column shows a blurred image while scrolling and its final logo once it stops
		Image img1;
		if (STEP2 * pos1 >= y_t1 * num) {
             img1 = Application.cgLogo.MG;
			ht1 = 100;
        } else {
			ht1=60;
            img1 = Application.cgLogo.fuzzy;
        }
		Image img2;
        if (STEP2 * pos2 >= y_t2 * num) {
			img2 = Application.cgLogo.logo;
            ht2 = 100;
        } else {
			ht2=60;
            img2 = Application.cgLogo.fuzzy;
        }
		Image img3;
        if (STEP2 * pos3 >= y_t3 * num) {
			img3 = Application.cgLogo.kongzhong;
            ht3 = 100;
        } else {
			ht3=60;
            img3 = Application.cgLogo.fuzzy;

        }
		// Each column is clipped to a band starting at y 120, 60 pixels tall while blurred and 100
		// once settled. Images are centred on y 160 plus the offset.
		int scr_w=Application.SCREEN_X;
		int scr_h=120;
		g.setClip(scr_w, scr_h, w, ht1);
        g.drawImage(img1, x1, offY1, 3);
        g.setClip(scr_w, scr_h, w, ht2);
		g.drawImage(img2, x2, offY2, 3);
		g.setClip(scr_w, scr_h, w, ht3);
        g.drawImage(img3, x3, offY3, 3);
        // Reports completion after tick 55, which is 15 ticks after the last column settles.
        if (tick > 55) {
            return 1;
        }
        return 0;
    }
}
