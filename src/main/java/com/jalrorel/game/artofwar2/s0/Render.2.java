/*
 * Render keeps the menu, touch, minimap, dialog and custom-level state used while drawing the
 * game, plus numeric menu IDs built from one shared counter. The constructor binds to one
 * GreatCanvas and copies that canvas's array and Graphics references into private fields, so both
 * objects read and write the same buffers. It also turns several stored byte arrays into strings
 * and looks each up through Porting.getProperty, storing whether each result was positive in four
 * boolean flags. Field initializers run before the constructor body, so the arrays that are sized
 * up front exist before the constructor fills them in.
 */
package com.jalrorel.game.artofwar2.s0;

import com.jalrorel.game.artofwar2.Graphics;
import com.jalrorel.game.artofwar2.Image;
import java.lang.reflect.Array;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

public class Render {
	

	/**
	 * Each constant below takes the counter's current value and then increments it, so MENU_HC is
	 * 100, MENU_HC_QUESTION 101, and so on up to MENU_HC_CUSTOM_MENU_YOUR_CRAFT at 112. Static
	 * initializers run in textual order, so inserting or moving a constant shifts every ID after
	 * it. Since the counter is a byte, only values 100 to 127 fit before it wraps to -128.
	 */
	private static byte hc_mnu_ind = 100;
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

    public static String[] mnuHCCustomMenu = null;
    public static Object oHCCustomMenuData = null;
    public static int[] iHCCustomMenuToMenu = null;
    public static String strHCCustomMenuHeader = null;
    public static int iHCCustomMenuType = 0;
    public static boolean bHCCustomMenuLSK = false;
    public static boolean bHCCustomMenuRSK = false;
    /**
     * Starts at -1 so that no index of mnuHCCustomMenu matches before a selection is stored.
     */
    public static int iHCCustomMenuSelectedItem = -1;

    /**
     * Not final, so TOUCH_DRAG_SPEED_MENU copies only the value 34 it holds at class
     * initialization; later changes here do not reach that constant.
     */
    static byte MENU_INTERVAL=34;
    private static String ICO_GREEN_CHECK="{";
    private static String ICO_YELOW_CHECK="}";
    private static String ICO_DOWNLOADABLE="\u221a";
    private static String ENTER="&";

    public static long lTimeFromStart = 0;
    public static long lDefencePlusCrashTime = 0;
    public static boolean bDWForward = false;


	
	private static final byte[] tmpAchievements = new byte[2];

	/**
	 * Fixed room for 15 entries; callers must keep indexes within 0 to 14.
	 */
	private static final byte[] bbSingleLevels = new byte[15];

	
	/**
	 * Reads DrawText.RAWTEXT_DY once when Render is initialized, so it keeps that value even if
	 * the source changes later.
	 */
	static byte TOUCH_DRAG_SPEED_TEXT = DrawText.RAWTEXT_DY;
	
	static final byte TOUCH_DRAG_SPEED_MENU = MENU_INTERVAL;
	

    public static int bSMSStatus = 0;
    public static String strSMSNumber = null;
    public static String strSMSText = null;
    public static String strSMSQuestion = null;
    public static int iSMSType = 0;


    /* self check */
    static byte[] str_b0NoUse0 = new byte[] {
            77, 73, 68, 108, 101, 116, 45, 72,
            101, 97, 112, 45, 83, 105, 122, 101,
    };

    /**
     * The constructor passes this array and str_b4Platform, str_b7JarSize, str_b8JarURL and
     * activateURLRes to new String(byte[]), which uses the platform default charset, and uses each
     * result as a Porting.getProperty name.
     */
    static byte[] str_b1Vendor = new byte[] {
            77, 73, 68, 108, 101, 116, 45, 86, 101, 110,
            100, 111, 114,
    };

    static byte[] str_b2NoUse1 = new byte[] {
            77, 105, 99, 114, 111, 69, 100, 105, 116, 105, 111,
            110, 46, 86, 101, 114, 115, 105, 111, 110,
    };

    static byte[] str_b3NoUse2 = new byte[] {
            77, 105, 99, 114, 111, 69, 100, 105, 116, 105,
            111, 110, 46, 83, 68, 75,
    };

    static byte[] str_b4Platform = new byte[] {
     109, 105, 99, 114, 111, 101, 100, 105, 116, 105, 111, 110, 46, 112, 108, 97, 116, 102, 111, 114, 109,
    };


    static byte[] str_b5Version = new byte[] {
            77, 73, 68, 108, 101, 116, 45, 86,
            101, 114, 115, 105, 111, 110,
    };

    static byte[] str_b6NoUse3 = new byte[] {
            77, 73, 68, 108, 101, 116, 45, 67,
            76, 68, 67,
    };

    static byte[] str_b7JarSize = new byte[] {
            77, 73, 68, 108, 101, 116, 45, 74,
            97, 114, 45, 83, 105, 122, 101,
    };

    static byte[] str_b8JarURL = new byte[] {
            77, 73, 68, 108, 101, 116, 45, 74,
            97, 114, 45, 85, 82, 76,
    };

    static byte[] str_b9NoUse4 = new byte[] {
            77, 73, 68, 108, 101, 116, 45, 77,
            73, 68, 80,
    };

    static final byte[] activateURLRes = new byte[]{
            15, 18, 81, 9, 14, 21, 34, 30,
             97, 17
    };

    static byte[] str_baMANIFEST_Path = new byte[] {
            47, 77, 69, 84, 65, 45, 73, 78,
            70, 47, 77, 65, 78, 73, 70, 69, 83, 84, 46, 77, 70,
    };

    static byte[] str_bbFileSlash = new byte[] {
          102, 105, 108, 101, 58, 47, 47
    };

    static byte[] str_httpSlash = new byte[] {
            104, 116, 116, 112, 58, 47, 47,
    };

    static byte[] str_httpsSlash = new byte[] {
            104, 116, 116, 112, 115, 58, 47, 47,
    };

    /**
     * The constructor converts this array to a string and stores it in strAndroidDefenceCRCKey,
     * replacing the initial literal each time a Render is built.
     */
    static byte[] str_c2AndroidCRC = new byte[] {
     88, 89, 90,
    };

    /**
     * Seeded from the clock when the class loads, so the sequence differs between runs, and all
     * code that uses it shares one generator.
     */
    public static final Random rand = new Random(System.currentTimeMillis());
    public static String strAndroidDefenceCRCKey = "XYZ";
    public static int[] FILE_ERRORS = new int [] {
            5490,
            3434,
            110,
            4903
    };
    
    public static Hashtable htMain = null;
    /**
     * Calculated once at class initialization from getRandomDelay(); DEMO_TEST holds that same
     * value in both slots.
     */
    private static final int DEMO_VAL = getRandomDelay();
    private static final int[] DEMO_TEST = new int[] {
            DEMO_VAL,
            DEMO_VAL
    };

    
	
	int menu_first_line;
	int menu_pos;
	int menu_ddir;
	/**
	 * Both arrays have 100 slots, the same as map_id, map_get and each of the three rows of
	 * map_info, so a map index must stay below 100 in all of them.
	 */
	short[] map_loaded = new short[100];
	String[] map_names = new String[100];
	int saved_level_camp;
	int saved_diff_camp;
	int saved_overplay;
	int saved_level_cust;
	int saved_diff_cust;
	short panel_curr;
	short panel_anim;
	byte panel_anim_tick;
	int points_send_type;
	int points_param;
	int points_u_param;
	int points_length;
	int radar_x, radar_y;
	
	/**
	 * The constructor sets every one of these 16 entries to -1.
	 */
	byte[] red_flash_tick = new byte[16];
	String str_error_header;
	byte[] create_curr = new byte[6];
	byte[] menu_unit_count = new byte[5];
	byte[] create_icons_ = new byte[7];
	byte[] bu_create_icons_ = new byte[16];
	byte[] wall_obj = new byte[2];
	short panel_prev;
	byte peru_stage;
	byte peru_tick;
	byte[] building_radius = new byte[2];
	boolean text_to_built;
	boolean menu_to_built;
	byte nickname_curr_char;
	byte nickname_curr_char_off;
	byte nickname_length;
	/**
	 * Fixed at 12 bytes, so nickname_length and the character positions must stay within 0 to 11.
	 */
	byte[] nickname = new byte[12];
	
	int menu_y;
	boolean move_element;
	int midlet_id;

	
	
	int started_level_camp;
	boolean tutorial;
	int sms_result;
	
	boolean panel_is_text;
	int text_x, text_y, text_w, text_h;

	DrawText text_new_;

	boolean touch_centry_on_group;

	byte[] points = new byte[30];

	short[] map_id = new short[100];
	byte[] map_get = new byte[100];
	String[][] map_info = new String[3][100];
	int touch_coord_x, touch_coord_y;
	byte touch_pause;
	byte touch_x, touch_y;
	byte touch_key_code;
	boolean touch_key_taken;
	boolean touch_dragged;
	int touch_drag_x, touch_drag_y;
	int touch_drag_x_diff, touch_drag_y_diff;
	boolean touch_group_x_set;
	int touch_rect_x1, touch_rect_x2, touch_rect_y1, touch_rect_y2;
	/**
	 * Allocated in the constructor as 4 rows of 12 ints.
	 */
	int[][] touch_coords;

	int touch_drag_count;
	int touch_drag_count_diff;
	byte touch_drag_dir;


	
	private short[][] fire_smoke_coords = new short[2][7];


	int menu_next_pos_total;
	int menu_prev_pos_total;


	int menu_prev_;
	int menu_on_screen_count;
	int menu_next_total;
	
	int menu_prev_total;
	int menu_prev_pos_;
	int menu_prev_first_line;
	int text_curr;
	int menu_pos_w;
	byte nums_stage;
	int saved_tick;

    boolean touch_siege_mode;
	int minimap_cur_y;
	int minimap_cur_x;
	int minimap_h;
	int minimap_y;
	int minimap_x;
	int minimap_w;
	int minimap_scale;
	int minimap_dy;
	int minimap_dx;
	GreatCanvas canv;
	boolean minimap_set_cur;
	
	String[] rek_list;
	String url_new_version;
	String url_points;

	private int sba_i;
	private int sba_j;
	private int sba_k;
	private long sba_l;
	private int sba_mask;
	private byte tmp_buf_cur;
	private byte[][] un_death;
	private short[] un_death_scen;
	private Vector vActionsTMP;
	private Vector vItemsTMP;

	private int x_from, y_from, x_to, y_to;
	private int z;
	
	boolean aDEFENCE1 = false;
	boolean iDEFENCE2 = false;
	boolean zDEFENCE3 = false;
	boolean sDEFENCE4 = false;
	
	private boolean[] bOpenedCustomLevels = new boolean[7];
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

    private int iHCMenuMoreGamesPos = 0;
    private int iHCMenuTellAFriendPos = 0;
    private int iHCMenuAchievementsPos = 0;


    private int iCurrentMenuWidth = 0;
    private String strCurrentMenuItem = null;
    public int iTrialPlusParam = 0;



    private boolean bVerifyBuildingArea = true;

	
	/**
	 * Starts at -1 and is set to a real menu position only later.
	 */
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
    private int iDefence = 0;
    /**
     * The field initializer sets this to the String "186" before the constructor runs. The
     * constructor casts it back to String, parses it, adds one and stores "187". If it ever held a
     * non-String or non-numeric value at that point, the cast or Integer.parseInt would throw.
     */
    private Object GreatCanvas_trialLogicHTKeyArr_ref = "186";
    public int TRIAL_LOGIC_RETURN_INDEX = 3;
    
	/**
	 * These fields stay null until the constructor copies the matching references from the canvas.
	 * They share the canvas arrays rather than copying their contents.
	 */
	private byte[] misc_data;
	private short[] misc_data_off;
	private short[] mish_data;
	private short[] mish_data_off;
	private Graphics[] buf_g;
	private byte[] un;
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

	/**
	 * initRender() is called before any canvas reference is copied, so while it runs misc_data,
	 * buf_g, un and the other canvas-backed fields are still null. The touch fields are also set
	 * only after it returns.
	 */
	public Render(GreatCanvas canv) {
        this.canv = canv;
        strAndroidDefenceCRCKey = new String(str_c2AndroidCRC);
        initRender();
        // With the initializer value "186", this stores "187".
        GreatCanvas_trialLogicHTKeyArr_ref = "" + (Integer.parseInt((String)GreatCanvas_trialLogicHTKeyArr_ref) + 1);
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
        // self check: manifest properties must be present
        aDEFENCE1 = Porting.getProperty(new String(str_b1Vendor), 66666) > 0;
        map_funnel = canv.map_funnel;
        funnel_next = canv.funnel_next;
        funnel = canv.funnel;
        iDEFENCE2 = Porting.getProperty(new String(str_b4Platform), getRandomDelay()) > 0;
        for (int i = 0; i < red_flash_tick.length; i++) {
            red_flash_tick[i] = -1;
        }
        // The second argument is double the value of a new getRandomDelay() call, because of the
        // left shift by one.
        zDEFENCE3 = Porting.getProperty(new String(str_b7JarSize), getRandomDelay() << 1) > 0;
        text_curr = 20;
        // Because || short-circuits, the activateURLRes lookup runs only when the first lookup
        // does not return a positive value.
        sDEFENCE4 = Porting.getProperty(new String(str_b8JarURL), 99999) > 0
                || Porting.getProperty(new String(activateURLRes), 9843) > 0;
        // Touch state starts with no pending key: touch_pause and touch_key_code are -1 and
        // touch_key_taken is true. touch_group_x_set is false until a group position is recorded.
        touch_coords = new int[4][12];
        touch_pause = -1;
        touch_key_code = -1;
        touch_key_taken = true;
        touch_group_x_set = false;
	}
	
	private byte[] xor_c = new byte[] {
		0, 0, 0, 0, 0, 0, 0, 0,
	};
	private int sc_x = 0;
	private int sc_y = 0;
	private int sc_w = 0;
	private int sc_h = 0;
	private boolean rifle_img_change = false;



	private int firebat_anim_x = -1000;
	private byte firebat_anim_orient = 0;

}
