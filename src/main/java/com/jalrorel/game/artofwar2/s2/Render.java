package com.jalrorel.game.artofwar2.s2;
import com.jalrorel.game.artofwar2.Graphics;
import com.jalrorel.game.artofwar2.Image;
import java.lang.reflect.Array;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;
import android.util.Log;
import cn.emagsoftware.gamebilling.api.GameInterface;
import com.jalrorel.game.artofwar2.Application;
import com.jalrorel.game.artofwar2.payConfig;
import java.io.IOException;
import com.jalrorel.game.artofwar2.RecordStore;
import com.jalrorel.game.artofwar2.RecordStoreFullException;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import com.jalrorel.game.artofwar2.MIDlet;

/**
 * Holds drawing, menu, dialog and touch state for one GreatCanvas, and shares that canvas's data
 * arrays rather than owning copies.
 *
 * Holds cursor, menu, panel, minimap, dialog and touch state, and loads the data of each mission.
 *
 * Handles fire-key input on the map, the context menu and the building panel, turning it into
 * orders written straight into the per-unit fields of un.
 *
 * Map drawing: the main render pass, fog of war, per-cell drawing and building overlays.
 *
 * Draws panel contents slot by slot. Each renderPanel* method gets the slot, the item within the
 * slot, the object index and the element's screen position. Slot 15 records touch areas.
 */
public class Render {
    // FIELDS *******************************************
    GreatCanvas canv;
    private Graphics[] buf_g;

    // menu ids are handed out one after another, starting at 100
    private static byte hc_mnu_ind= 100;
    /**
     * Declaration order fixes each id: MENU_HC is 100 and MENU_HC_CUSTOM_MENU_YOUR_CRAFT is 112,
     * so inserting or moving a line renumbers every id after it. The counter is a byte, so ids
     * past 127 would wrap to negative values.
     */
    final static byte MENU_HC= hc_mnu_ind++;
    final static byte MENU_HC_QUESTION= hc_mnu_ind++;
    final static byte MENU_HC_ABOUT_DEFENCE= hc_mnu_ind++;
    final static byte MENU_HC_CUSTOM_MENU= hc_mnu_ind++;
    final static byte MENU_HC_CUSTOM_MENU_LOGIN_OR_REGISTER= hc_mnu_ind++;
    final static byte MENU_HC_CUSTOM_MENU_SELECT_DOWNLOAD_LEVEL= hc_mnu_ind++;
    final static byte MENU_HC_CUSTOM_MENU_LOGIN= hc_mnu_ind++;
    final static byte MENU_HC_BACK= hc_mnu_ind++;
    final static byte MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_PLAY= hc_mnu_ind++;
    final static byte MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_DELETE= hc_mnu_ind++;
    final static byte MENU_HC_CUSTOM_MENU_CUSTOM_NEW= hc_mnu_ind++;
    final static byte MENU_HC_CUSTOM_MENU_SELECT_OPEN_LEVEL= hc_mnu_ind++;
    final static byte MENU_HC_CUSTOM_MENU_YOUR_CRAFT= hc_mnu_ind++;
    public static String[] mnuHCCustomMenu= null;
    public static  Object oHCCustomMenuData= null;
    public static int[] iHCCustomMenuToMenu= null;
    public static  String strHCCustomMenuHeader= null;
    public static int iHCCustomMenuType= 0;
    public static boolean bHCCustomMenuLSK= false;
    public static boolean bHCCustomMenuRSK= false;
    public static int iHCCustomMenuSelectedItem= -1;


    static byte MENU_INTERVAL= 20;
    private static String ICO_GREEN_CHECK= "{";
    private static String ICO_YELOW_CHECK= "}";
    private static String ICO_DOWNLOADABLE= "\u221A";
    private static String ENTER= "&";

    public static long lTimeFromStart;
    public static long lDefencePlusCrashTime;
    public static boolean bDWForward;

    public static Render myRender= null;


    short [] map_loaded = new short[100];
    DrawText text_new_;

    byte [] building_radius = new byte[2];

    String [] map_names = new String[100];
    /**
     * Three rows of 100 entries, matching the 100 slots of map_names, map_id, map_get and
     * map_loaded.
     */
    String [][] map_info = (String[][]) Array.newInstance(String.class, new int[] {3, 100});

    short panel_curr;
    short panel_prev;
    short panel_anim;
    byte panel_anim_tick;
    boolean panel_is_text;

    int started_level_camp;

    boolean tutorial;
    int saved_level_camp;
    int saved_overplay;
    int saved_level_cust;
    int saved_diff_camp;
    int saved_diff_cust;
    int saved_tick;

    private static final byte[] tmpAchievements= new byte[2];
    private static final byte[] bbSingleLevels= new byte[15];

    /**
     * Takes the value of DrawText.RAWTEXT_DY at class initialization and keeps it unless assigned
     * elsewhere.
     */
    static byte TOUCH_DRAG_SPEED_TEXT= DrawText.RAWTEXT_DY;
    /**
     * Copied once at class initialization, so later changes to MENU_INTERVAL, which is not final,
     * never reach this constant.
     */
    static final byte TOUCH_DRAG_SPEED_MENU= MENU_INTERVAL;

    int points_length;

    int points_param;
    int points_send_type;
    int points_u_param;


    byte [] nickname = new byte[12];
    byte nickname_curr_char;
    byte nickname_curr_char_off;
    byte nickname_length;
    short [] map_id = new short[100];
    byte [] map_get = new byte[100];
    /**
     * Seeded from the clock, so each run gives a different sequence, and the one static instance
     * is shared by every caller.
     */
    public static final Random rand= new Random(System.currentTimeMillis());

    public static int bSMSStatus= 0;
    public static String strSMSNumber= null;
    public static String strSMSText= null;
    public static String strSMSQuestion= null;
    public static int iSMSType= 0;

    // property names and path fragments kept as character codes
    static byte [] str_b0NoUse0= {77, 73, 68, 108, 101, 116, 45, 72, 101, 97, 112, 45, 83, 105, 122, 101};
    static byte [] str_b1Vendor= {77, 73, 68, 108, 101, 116, 45, 86, 101, 110, 100, 111, 114};
    static byte [] str_b2NoUse1= {77, 105, 99, 114, 111, 69, 100, 105, 116, 105, 111, 110, 46, 86, 101, 114, 115, 105,
            111, 110};
    static byte [] str_b3NoUse2= {77, 105, 99, 114, 111, 69, 100, 105, 116, 105, 111, 110, 46, 83, 68, 75};
    static byte [] str_b4Platform= {109, 105, 99, 114, 111, 101, 100, 105, 116, 105, 111, 110, 46, 112, 108, 97, 116,
            102, 111, 114, 109};
    static byte [] str_b5Version= {77, 73, 68, 108, 101, 116, 45, 86, 101, 114, 115, 105, 111, 110};
    static byte [] str_b6NoUse3= {77, 73, 68, 108, 101, 116, 45, 67, 76, 68, 67};
    static byte [] str_b7JarSize= {77, 73, 68, 108, 101, 116, 45, 74, 97, 114, 45, 83, 105, 122, 101};
    static byte [] str_b8JarURL= {77, 73, 68, 108, 101, 116, 45, 74, 97, 114, 45, 85, 82, 76};
    static byte [] str_b9NoUse4= {77, 73, 68, 108, 101, 116, 45, 77, 73, 68, 80};
    static final byte [] activateURLRes= {15, 18, 81, 9, 14, 21, 34, 30, 97, 17};
    static byte [] str_baMANIFEST_Path= {47, 77, 69, 84, 65, 45, 73, 78, 70, 47, 77, 65, 78, 73, 70, 69, 83, 84, 46, 77,
            70};
    static byte [] str_bbFileSlash= {102, 105, 108, 101, 58, 47, 47};
    static byte [] str_httpSlash= {104, 116, 116, 112, 58, 47, 47};
    static byte [] str_httpsSlash= {104, 116, 116, 112, 115, 58, 47, 47};
    static byte [] str_c2AndroidCRC= {65, 67, 68, 70, 78};

    public static String strAndroidDefenceCRCKey= "XYZ";

    public int menu_curr;
    int menu_prev_;
    int menu_ddir;
    int menu_pos;
    int menu_pos_w;
    int menu_prev_pos_;
    int menu_y;
    int menu_prev_total;
    int menu_next_total;
    int menu_prev_pos_total;
    int menu_next_pos_total;
    int menu_on_screen_count;
    int menu_first_line;
    int menu_prev_first_line;
    boolean menu_to_built;

    int midlet_id;

    int x_from;

    int minimap_cur_x;
    int minimap_cur_y;
    boolean minimap_set_cur;
    int minimap_x;
    int minimap_y;
    int minimap_w;
    int minimap_h;
    int minimap_dx;
    int minimap_dy;
    int minimap_scale;

    int radar_x;
    int radar_y;


    private byte [] misc_data;
    private short [] misc_data_off;
    private short [] mish_data;
    private short [] mish_data_off;

    private byte [] un;
    private byte [][] un_groups;
    private byte [][] booms;
    private byte [][] map_boom;
    private byte [][] un_data;
    private byte [][] un_death;
    private short [] un_death_scen;

    private byte [][] map_back;
    private short [][] map_dynamic;
    private byte [][] fire_data;

    private byte [][] map_funnel;
    private byte [] funnel_next;
    private byte [][] funnel;

    int x_to;
    int y_from;
    int y_to;
    boolean move_element;

    int text_h;
    boolean text_to_built;
    int text_w;
    int text_x;
    int text_y;
    byte [] create_curr = new byte[6];
    byte [] create_icons_ = new byte[7];
    byte [] bu_create_icons_ = new byte[16];
    byte [] red_flash_tick = new byte[16];

    byte nums_stage;

    // Index of the text to show
    int text_curr;

    String [] rek_list;
    String str_error_header;
    String url_new_version;
    String url_points;

    private short [][] fire_smoke_coords= (short[][]) Array.newInstance(short.class, new int[] {2, 7});

    private byte tmp_buf_cur;
    private Vector vActionsTMP;
    private Vector vItemsTMP;
    /**
     * Computed once when the class loads, so both DEMO_TEST entries always hold the same value.
     */
    private static final int DEMO_VAL= getRandomDelay();
    private static final int [] DEMO_TEST= {
        DEMO_VAL, 
        DEMO_VAL
    };


    private byte[] xor_c = new byte[] {0x38, 0x75, 0x17, 0x62, 0x29, 0x6f, 0x3c, 0x56};
    private int sc_x= 0;
    private int sc_y= 0;
    private int sc_w= 0;
    private int sc_h= 0;

    private boolean rifle_img_change= false;

    private int firebat_anim_x= -1000;
    private byte firebat_anim_orient= 0;

    boolean aDEFENCE1= false;
    boolean iDEFENCE2 = false;
    boolean zDEFENCE3 = false;
    boolean sDEFENCE4 = false;

    public static int [] FILE_ERRORS= {5490, 3434, 110, 4903};
    public static Hashtable htMain= null;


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

        private int iHCMenuMoreGamesPos = 0;
        private int iHCMenuTellAFriendPos = 0;
        private int iHCMenuAchievementsPos = 0;

        
    private int iCurrentMenuWidth = 0;
    private String strCurrentMenuItem = null;
    public int iTrialPlusParam = 0; 

    private boolean bVerifyBuildingArea = true;

    int menu_pos_orig = -1;

    /**
     * Starts at 315.
     */
    int score= 981-666;


    private Vector vMenuStack = new Vector(4);

    private String POW_DELIMITER= "/";


    Image menuimg = null;

    private int[] iClipBackup = new int[4];


    int touch_coord_x;
    int touch_coord_y;
    boolean touch_dragged;
    byte touch_x;
    byte touch_y;
    int touch_drag_count;
    int touch_drag_count_diff;
    private boolean bDragAllow = true;
    byte touch_drag_dir;
    int touch_drag_x;
    int touch_drag_y;
    int touch_drag_x_diff;
    int touch_drag_y_diff;
    boolean touch_centry_on_group;
    boolean touch_group_x_set;
    int [][] touch_coords;
    byte touch_pause;
    byte touch_key_code;
    boolean touch_key_taken;

    private boolean bSoft= false;
    private boolean bMove= false;
    private int iYCLoginAct= 0;
    private int iDefence = 0;

    private Object GreatCanvas_trialLogicHTKeyArr_ref = "186";
    public int TRIAL_LOGIC_RETURN_INDEX = 3;

    int touch_rect_x1;
    int touch_rect_x2;
    int touch_rect_y1;
    int touch_rect_y2;

    boolean touch_siege_mode;
    byte [] points = new byte[30];

    byte menu_unit_count[] = new byte[5];
    byte wall_obj[] = new byte[2];


    byte peru_stage;
    byte peru_tick;
    int sms_result;
    private int sba_i;
    private int sba_j;
    private int sba_k;
    private long sba_l;

    private int sba_mask;

    public Render(GreatCanvas canv_) {
        this.canv= canv_;
        // Each new Render replaces the static reference, so myRender points at the most recently
        // constructed instance.
        myRender= this;

        // Replaces the "XYZ" initial value on every construction. new String(byte[]) decodes with
        // the platform default charset.
        strAndroidDefenceCRCKey= new String(str_c2AndroidCRC);

        initRender();

        // This instance field is reset to "186" for each new object, so after construction it
        // always holds "187".
        GreatCanvas_trialLogicHTKeyArr_ref= "" + ( Integer.parseInt( (String)GreatCanvas_trialLogicHTKeyArr_ref ) +1 );

        // These fields take the canvas's own array references, so writes through either object are
        // seen by both, but a later reassignment of a canvas field is not. They are still null
        // while initRender() runs above.
        this.misc_data= canv.misc_data;
        this.misc_data_off= canv.misc_data_off;
        this.mish_data= canv.mish_data;
        this.mish_data_off= canv.mish_data_off;

        Porting.strDefenceWapUrl= Ai.strNULL;

        this.buf_g= canv.buf_g;

        this.un= canv.un;
        this.un_groups= canv.un_groups;
        this.booms= canv.booms;
        this.map_boom= canv.map_boom;
        this.un_data= canv.un_data;

        this.fire_data= canv.fire_data;
        this.map_back= canv.map_back;

        this.map_dynamic= canv.map_dynamic;

        // environment checks: each flag is set when the named property is present
        aDEFENCE1= Porting.getProperty(new String(str_b1Vendor), 66666) > 0;

        this.map_funnel= canv.map_funnel;
        this.funnel_next= canv.funnel_next;
        this.funnel= canv.funnel;
        iDEFENCE2= Porting.getProperty(new String(str_b4Platform), getRandomDelay()) > 0;
        // All 16 entries start at -1 rather than the default 0.
        for (int i= 0; i < red_flash_tick.length; i++) {
            red_flash_tick[i] = -1;
        }
        zDEFENCE3= Porting.getProperty(new String(str_b7JarSize), getRandomDelay() << 1) > 0;
        text_curr= 20;
        // The || short-circuits, so the second lookup runs only when the first does not return a
        // value above zero.
        sDEFENCE4= Porting.getProperty(new String(str_b8JarURL), 99999) > 0 || Porting.getProperty(new String(activateURLRes), 9843) > 0;

        // Four rows of 12 ints. The touch state below starts with -1 for pause and key code, and
        // with the key already marked as taken.
        this.touch_coords = (int[][]) Array.newInstance(int.class, new int[] {4, 12});
        this.touch_pause=  -1;
        this.touch_key_code=  -1;
        this.touch_key_taken=  true;
        touch_group_x_set= false;

    }

    private int z;

    private static int MINIMAP_H;

    boolean NO_MICROPAY;
    Ai ai;
    boolean back_is_menu;
    String balance_curr;
    byte block_count;
    byte block_curr;
    int block_len;
    boolean block_next_parse;
    int block_pos;
    byte boom_tick;
    byte buf_cur;
    byte cheat_pos;
    byte context_moves_to_siege;
    int context_type;
    int context_x;
    int context_y;
    int create_set_curr;
    int create_set_save;
    short cur_anim;
    byte cur_anim_tick;
    byte cur_anim_x;
    byte cur_anim_y;
    byte cur_bu;
    short cur_bu_rally;
    // Object under the cursor: positive for units, negative for buildings
    short cur_dyn;
    short cur_dyn_anim;
    short cur_dyn_saved;
    short cur_dyn_sel_anim;
    byte cur_dyn_tick;
    // Coordinates of the object under the cursor
    byte cur_dyn_x;
    byte cur_dyn_y;
    // Current x & y of map cursor
    byte cur_x;
    byte cur_y;
    int curr_char_x;
    boolean cursor_territory_as_aim;
    String debug_comment;
    private int debug_i;
    private int debug_j;
    private long debug_l;
    String debug_phone_model;
    int debug_save_data_length;
    byte dialog_curr;
    byte dialog_final;
    byte dialog_next;
    byte dialog_off_;
    byte dialog_pos;
    byte dialog_tick;
    int difficulty;
    byte draw_back;
    int draw_cur_dx;
    int draw_cur_dy;
    int dump_curr;
    int dyn_dx, dyn_dy;
    int game_type_curr;
    byte group_count;
    int group_curr;
    /**
     * Start of the selection frame. If group_x is not -1 the group is taken from the
     * group_x..cur_x, group_y..cur_y rect on the next fire
     */
    byte group_x;
    byte group_y;
    boolean is_checking_last_version;
    long last_char_time;
    int last_radar_tick;
    long last_version_check;
    int level_curr;
    boolean level_primary_init;
    int level_to_send;
    boolean level_unit_lic_shown;
    boolean licence_shown;
    byte licence_updated;
    int life_type;
    int life_w;
    int life_x;
    int life_y;
    int map_count;
    int mapload_off;
    int market_curr;
    int menu_count;

    /**
     * Resets all session state to starting values; the sound starts only when
     * GreatCanvas.logo_sound_play is set.
     */
    void initRender() {
        // Rounds SSZ_H - 1 down to a multiple of 40, e.g. 320 gives 319 / 40 = 7, so 280.
        MINIMAP_H = (GreatCanvas.SSZ_H - 1) / 40 * 40;

        last_version_check = 0;
        is_checking_last_version = false;
        midlet_id = 0;

        saved_level_camp = 0;
        level_curr = 0;
        saved_diff_camp = 0;
        saved_level_cust = 0;
        started_level_camp = 0;
        saved_diff_cust = 0;
        saved_tick = 0;
        saved_overplay = 0;

        licence_curr = 0;
        licence_shown = false;
        level_unit_lic_shown = false;

        game_type_curr = 0;

        difficulty = 0;
        points_param = 0;
        points_u_param = 0;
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
        context_moves_to_siege = 0;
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
        last_char_time = 0;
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
        sba_l = 0;
        debug_l = 0;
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

        if (GreatCanvas.logo_sound_play) {
            canv.startSound();
        }


    }

    /**
     * Prepares a level after its mission loads. Returns false and shows an error dialog when
     * loading fails.
     */
    boolean levelInit_c() {
        ai.levelInit();
        iTrialPlusParam = 5;

        if (openMission(level_curr)) {
            level_to_send = 0;

            if (lTimeFromStart > lDefencePlusCrashTime) {
                if(Porting.strDefenceWapUrl != null || aDEFENCE1 || iDEFENCE2 || zDEFENCE3 || sDEFENCE4 || Ai.strDefenceParamID == null) {
                    GreatCanvas.SSZ_ACTIVE_H = 5;
                    GreatCanvas.SSZ_H = 5;
                    canv = null;
                }
            }

            // Levels are capped at 7, so every level from 7 on uses the same table entry at offset
            // 129.
            create_curr[0] = misc_data[misc_data_off[129] + Math.min(level_curr, 7)];
            for (int i = 1; i < 6; i++) {
                create_curr[i] = 0;
            }
            create_set_save = 0;
            for (int i = 0; i < create_icons_.length; i++) {
                create_icons_[i] = misc_data[misc_data_off[124] + i];
            }
            for (int i = 0; i < bu_create_icons_.length; i++) {
                bu_create_icons_[i] = misc_data[misc_data_off[125] + i];
            }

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

            // The screen is centred only after cur_x and cur_y hold the start position read from
            // un.
            centryScreenByCursor();
            group_x = -1;
            for (int i = 0; i < red_flash_tick.length; i++) {
                red_flash_tick[i] = -1;
            }
            cur_bu_rally = 0;
            boom_tick = -1;

            canv.clan_stat[canv.own_clan][4] = 1000;

            dialog_next = -1;
            dialog_final = -1;
            dialog_curr = -1;
            panel_prev = -1;

            building_radius[0] = 20;
            building_radius[1] = 20;
            wall_obj[0] = 15;
            wall_obj[1] = 25;

            // Upgrades are reapplied only on a primary init; 1L keeps the shift valid for bits
            // 32..47.
            if (level_primary_init) {
                for (int i = 0; i < 48; i++) {
                    if ((ai.upgrades_made & (1L << i)) != 0)
                        ai.setUpgrade(i);
                }
            }

            // Each of levels 0..6 has its own first dialog offset, and all later levels share 32.
            switch (level_curr) {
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
                    dialog_off_ = 18;
                    break;
                case 4:
                    dialog_off_ = 20;
                    break;
                case 5:
                    dialog_off_ = 26;
                    break;
                case 6:
                    dialog_off_ = 28;
                    break;
                default:
                    dialog_off_ = 32;
                    break;
            }

            level_unit_lic_shown = false;

            if (lTimeFromStart  > lDefencePlusCrashTime && (ImageFont.iDefenceParam[0] > 0 || ImageFont.iDefenceParam[1] > 0 || ImageFont.iDefenceParam[2] > 0 || ImageFont.iDefenceParam[3] > 0))
            {
                canv = null;
                ai = null;
            }
            canv.global_tick = 0;

            last_radar_tick = -100;
            context_type = 0;
            cursor_territory_as_aim = false;

            return true;
        }
        // The error code shown is "10" followed by FILE_ERRORS[2].
        enableDialogWindow(DrawText.textsAll[3][18], "10" + FILE_ERRORS[2], 0, false, true, 0, false, true);
        return false;
    }

    /**
     * Loads mission data in a fixed order: map, buildings, base rectangles, mines, walls, rally
     * points, gather points, base areas, script, then dialogs for missions above 6. Every read
     * advances mapload_off, so the order must match the file layout.
     */
    boolean openMission(int mission) {
        int count;

        if (Porting.bShowServerAd) {
            ServerAd.deinit();
        }

        lDefencePlusCrashTime = (getRandomDelay()) << 1;

        long[] ara = ((long[]) htMain.get(GreatCanvas_trialLogicHTKeyArr_ref));
        if(mission > ara[2]) {
            iTrialPlusParam += mission + 14;
        } else {
            iTrialPlusParam -= 5;
        }

        // Missions 0..6 always go through loadMap_, and only later missions can fail here through
        // loadMap.
        if (mission <= 6) {
            canv.loadMap_("mi" + mission);
        } else {
            if(!loadMap(mission))return false;
        }

        ((long[])(htMain.get(GreatCanvas_trialLogicHTKeyArr_ref)))[TRIAL_LOGIC_RETURN_INDEX] += iTrialPlusParam;
        // Теперь читаем скрипты и параметры исполнения миссии.
        // В первую очередь, читаем m-файл.
        Porting.gc();

        mapload_off = 0;
        // The first byte is a signed type: a negative value means the mission file holds the map
        // itself, otherwise map "m" + type is parsed first.
        int mtype = (byte) getMaploadInt(1);
        try {
            if (mtype >= 0) {
                canv.loadMap_("m" + mtype);

                // The base map is parsed from its start, then the mission file is reopened and
                // reading resumes at offset 1, past the type byte already read.
                mapload_off = 0;
                openMap();
                if (mission <= 6) {
                    canv.loadMap_("mi" + mission);
                } else if (!loadMap(mission)) {
                    return false;
                }
                mapload_off = 1;
            } else {
                // The type byte was already consumed, so parsing continues at offset 1 of the
                // mission file.
                openMap();
            }

            // Теперь читаем список строений на карте
            count = getMaploadInt(1);
            // Row 0 holds types, rows 1 to 3 hold x, y and base index; buys[0][50] is the shared
            // entry count.
            byte[][] buys = new byte[4][51];
            buys[0][50] = 0;
            for (int l = 0; l < count; l++) {
                int count_ = getMaploadInt(1);
                int count_x = getMaploadInt(1);
                int count_y = getMaploadInt(1);
                int count_y0 = getMaploadInt(1);
                // All four values of a record are read before this check, so a skipped record
                // still leaves the stream aligned on the next one.
                if (count_x < 0 || count_y < 0 || count_x >= ai.map_w || count_y >= ai.map_h) {
                    continue;
                }
                if (level_primary_init) {
                    if (count_ >= 15) {
                        // Types 15 and above are not built but stored as a dynamic map code, e.g.
                        // type 27 gives 1001 + (12 % 5) * 20 + (12 / 10) * 100 = 1141.
                        map_dynamic[count_y][count_x] = (short) (1001 + (count_ - 15) % 5 * 20 + (count_ - 15) / 10 * 100);

                    } else {
                        // The owning clan is type / 8, so types 0..7 give clan 0 and 8..14 give
                        // clan 1.
                        createBuilding((byte) count_, count_x, count_y, count_ / 8, count_y0, true);
                    }
                }
                // Buildings are listed for base assignment even when level_primary_init is false;
                // only those of gai_clan below type 15 are kept.
                if (count_ < 15) {
                    if (count_ / 8 == canv.gai_clan) {
                        buys[0][buys[0][50]] = (byte) count_;
                        buys[0 + 1][buys[0][50]] = (byte) count_x;
                        buys[0 + 2][buys[0][50]] = (byte) count_y;
                        buys[0 + 3][buys[0][50]] = (byte) count_y0;
                        buys[0][50]++;
                    }
                }
            }

            // Теперь читаем координаты баз
            for (int l = 0; l < 2; l++) {
                for (int i = 0; i < 3; i++) {
                    // Index 20 holds the rectangle count for clan l and base i; entries of four
                    // bytes each fill indices 0..19.
                    ai.gai_base_coords[l][i][20] = (byte) getMaploadInt(1);
                    for (int j = 0; j < ai.gai_base_coords[l][i][20]; j++) {
                        for (int k = 0; k < 4; k++) {
                            ai.gai_base_coords[l][i][j * 4 + k] = (byte) getMaploadInt(1);
                        }
                    }
                }
            }
            // Теперь определяем, какие строения находятся на каких базах
            ai.gai_base_bu[2][50] = 0;
            ai.gai_base_bu[1][50] = 0;
            ai.gai_base_bu[0][50] = 0;
            for (count = 0; count < buys[0][50]; count++) {
                // The owner comes from the per-type table at offset 109 and picks which clan's
                // rectangles are searched.
                byte owner = misc_data[misc_data_off[109] + buys[0][count]];
                int jj = 0;
                // Each base is a list of rectangles of four bytes (x, y, w, h); the test is
                // half-open, x in [x0, x0 + w) and y in [y0, y0 + h), and the first match wins.
                for (jj = 0; jj < ai.gai_base_coords[owner][buys[0 + 3][count]][20]; jj++) {
                    if (buys[0 + 1][count] >= ai.gai_base_coords[owner][buys[0 + 3][count]][jj * 4] &&
                            buys[0 + 2][count] >= ai.gai_base_coords[owner][buys[0 + 3][count]][jj * 4 + 1] &&
                            buys[0 + 1][count] < ai.gai_base_coords[owner][buys[0 + 3][count]][jj * 4] + ai.gai_base_coords[owner][buys[0 + 3][count]][jj * 4 + 2] &&
                            buys[0 + 2][count] < ai.gai_base_coords[owner][buys[0 + 3][count]][jj * 4 + 1] + ai.gai_base_coords[owner][buys[0 + 3][count]][jj * 4 + 3]) {
                        ai.gai_base_bu[buys[0 + 3][count]][ai.gai_base_bu[buys[0 + 3][count]][50]] = buys[0][count];
                        ai.gai_base_bu[buys[0 + 3][count]][50]++;
                        break;
                    }
                }
                // jj equals the rectangle count only when the loop finished without a break,
                // meaning no rectangle of that base held the building.
                if (owner == 1 && level_primary_init && jj >= ai.gai_base_coords[owner][buys[0 + 3][count]][20]) {
                    // строение не попало ни на одну базу
                    un[count + 6666 + canv.gai_clan * 50 + 1] = 3;
                }
            }

            // Теперь читаем список точек, доступных для установки мин.
            for (int l = 0; l < 3; l++) {
                // Index 40 holds the count; each mine point takes four bytes starting at k * 4.
                ai.gai_mine_coords[l][40] = (byte) getMaploadInt(1);
                for (int k = 0; k < ai.gai_mine_coords[l][40]; k++) {
                    for (int i = 0; i < 4; i++) {
                        ai.gai_mine_coords[l][k * 4 + i] = (byte) getMaploadInt(1);
                    }
                }
            }

            // Теперь читаем список точек строительства стен.
            for (int l = 0; l < 3; l++) {
                ai.gai_wall_coords[l][40] = (byte) getMaploadInt(1);
                for (int k = 0; k < ai.gai_wall_coords[l][40]; k++) {
                    for (int i = 0; i < 4; i++) {
                        ai.gai_wall_coords[l][k * 4 + i] = (byte) getMaploadInt(1);
                    }
                }
            }

            // Теперь читаем список rally-точек и их смещений.
            for (int l = 0; l < 3; l++) {
                // The byte count of the points is read separately from the point count, and count
                // + 1 offset bytes follow.
                ai.gai_rally_points_count[l] = (byte) getMaploadInt(1);
                int gai_rally_points_len = getMaploadInt(1);
                for (int i = 0; i < gai_rally_points_len; i++) {
                    ai.gai_rally_points[l][i] = (byte) getMaploadInt(1);
                }
                for (int i = 0; i < ai.gai_rally_points_count[l] + 1; i++) {
                    ai.gai_rally_points_off[l][i] = (byte) getMaploadInt(1);
                }
            }

            // Теперь читаем список точек сборки.
            for (int l = 0; l < 3; l++) {
                // Index 8 holds the count; each gather point is two bytes.
                ai.gai_gather_points[l][8] = (byte) getMaploadInt(1);
                for (int k = 0; k < ai.gai_gather_points[l][8]; k++) {
                    for (int i = 0; i < 2; i++) {
                        ai.gai_gather_points[l][k * 2 + i] = (byte) getMaploadInt(1);
                    }
                }
            }

            // Теперь читаем список точек территории баз
            for (int l = 0; l < 3; l++) {
                // Index 8 holds the count; each area is four bytes.
                ai.gai_basearea_coords[l][8] = (byte) getMaploadInt(1);
                for (int k = 0; k < ai.gai_basearea_coords[l][8]; k++) {
                    for (int i = 0; i < 4; i++) {
                        ai.gai_basearea_coords[l][k * 4 + i] = (byte) getMaploadInt(1);
                    }
                }
            }

            // Теперь читаем скрипт для данной миссии
            ai.gai_script_count = getMaploadInt(1);
            for (int k = 0; k < ai.gai_script_count; k++) {
                for (int tt = 0; tt < 6; tt++) {
                    // The script is stored field-major: gai_script[field][entry], six fields per
                    // entry.
                    ai.gai_script[tt][k] = (byte) getMaploadInt(1);
                }
            }

            // Для карт после шестой читаем параметры диалогов
            if (mission > 6) {
                // Both dialog counts are two-byte values, unlike the one-byte fields above.
                int dlg_count = getMaploadInt(2);
                int dlg_phrase_count = getMaploadInt(2);
                for (int i = 0; i < dlg_count + 1; i++) {
                    // dlg_count + 1 start values are stored with a bias of 95, matching the phrase
                    // entries written from index 95 below.
                    misc_data[misc_data_off[139] + 32 + i] = (byte) (getMaploadInt(1) + 95);
                }
                for (int i = 0; i < dlg_count; i++) {
                    misc_data[misc_data_off[140] + 32 + i] = (byte) getMaploadInt(1);
                }
                for (int i = 0; i < dlg_phrase_count; i++) {
                    misc_data[misc_data_off[141] + 95 + i] = (byte) getMaploadInt(1);
                }
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }
    short[] location;        // location data chosen by the map
    short[] location_off;
    int dly;

    boolean is_cur_bu_set = false;
    boolean bu_erase_shown;
    boolean context_menu_open;

    /**
     * Open map for playing
     */
    void openMap() {
        int temp;
        int temp2;
        int i;
        int j;
        int k;
        ai.map_w = (byte) getMaploadInt(1);
        ai.map_h = (byte) getMaploadInt(1);
        for (i = 0; i < ai.map_h; i++) {
            for (j = 0; j < ai.map_w; j++) {
                // Only the map_h x map_w area is reset, so cells outside it keep values from an
                // earlier map.
                map_dynamic[i][j] = 124;
                map_back[i][j] = 0;
            }
        }
        temp = getMaploadInt(1);
        location = canv.locations[temp];
        location_off = canv.locations_off[temp];
        temp2 = getMaploadInt(2);
        j = 0;
        k = 0;
        // The back layer is run-length coded as (count, code) pairs filled row by row. k wraps at
        // map_w, so with width 10 a run of 15 fills row 0 and the first 5 cells of row 1.
        for (i = 0; i < temp2; i++) {
            temp = getMaploadInt(1);
            int backcode = getMaploadInt(1);
            for (int l = 0; l < temp; l++) {
                map_back[j][k] = (byte) backcode;
                for (int m = 0; m < 5; m++) {
                    // A code inside one of the five ranges location_off[m]..location_off[m+1] is
                    // swapped for a random code from the same range. The & 0xffff keeps the random
                    // value non-negative, so the modulo stays in range; for the range 8..12 the
                    // result is 8 + r % 4.
                    if (map_back[j][k] >= location_off[m] && map_back[j][k] < location_off[m + 1]) {
                        map_back[j][k] = (byte) (location_off[m] + (ai.rand_.nextInt() & 0xffff) % (location_off[m + 1] - location_off[m]));
                        break;
                    }
                }
                if (map_back[j][k] >= location_off[13]) {
                    map_dynamic[j][k] = 126;
                }
                k++;
                if (k >= ai.map_w) {
                    k -= ai.map_w;
                    j++;
                }
            }
        }
        temp2 = getMaploadInt(2);
        for (i = 0; i < temp2; i++) {
            temp = getMaploadInt(1);
            k = getMaploadInt(1);
            j = getMaploadInt(1);
            // Object indices in the stream are relative to location_off[14].
            temp += location_off[14];
            // An object whose origin lies outside the map is still read, keeping the stream in
            // step, but it is not placed.
            if (k >= 0 && j >= 0 && k < ai.map_w && j < ai.map_h) {
                for (int m = k; m < k + canv.arr_i_byte[18][location[temp]]; m++) {
                    for (int l = j; l < j + canv.arr_i_byte[19][location[temp]]; l++) {
                        map_dynamic[l][m] = (temp >= location_off[13] && temp < location_off[15]) ? (short) 126 : (short) 125;
                    }
                }
                // The origin cell is written after its footprint so that it holds the object index
                // + 128 rather than 125/126.
                map_dynamic[j][k] = (short) (temp + 128);
            }
        }
        for (i = 0; i < ai.map_h; i++) {
            // The visibility mask is one 4-byte word per 32 columns, rounded up. A map width of 40
            // gives (39 / 32) + 1 = 2 words per row.
            for (j = 0; j < (ai.map_w - 1) / 32 + 1; j++) {
                temp = getMaploadInt(4);
                for (k = j * 32; k < (j + 1) * 32 && k < ai.map_w; k++) {
                    // Column k uses bit ((j + 1) * 32 - 1 - k), so the word's highest bit is its
                    // leftmost column. A cleared bit empties any cell valued 101..1000, which
                    // includes the 124 default, 125/126 footprints and object origins. Values
                    // above 1000 are kept.
                    if ((temp & (1 << ((j + 1) * 32 - 1 - k))) == 0 && map_dynamic[i][k] > 100 && map_dynamic[i][k] < 1001) {
                        map_dynamic[i][k] = 0;
                    }
                }
            }
        }
    }

    /**
     * Reads a big-endian integer of the given byte size from the map load data
     */
    int getMaploadInt(int size) {
        int res = 0;
        for (int i = 0; i < size; i++) {
            // Masking with 0xFF stops bytes of 0x80 and above from sign-extending. For size 2, the
            // bytes 0x01 0x02 give 258.
            res += ((int) canv.map_load_data[mapload_off + i] & 0x000000FF) << (((size - 1) - i) * 8);
        }
        // Advancing the offset is what lets openMap read fields back to back, so the order of its
        // reads must match the data layout.
        mapload_off += size;
        return res;
    }

    // INGAME PANEL AND MENU HANDLING METHODS *****
    /**
     * Main keyboard/touchscreen processing method (for menu when gameState == 0, game when gameState == 1 and minimap when gameState == 2)
     */
    void performKey() {
        dly = getRandomDelay();
        // Each positive defence property loses 100 per call and is written back. It triggers once
        // it reaches 0 or less, e.g. 250 -> 150 -> 50 -> trigger.
        for (int i = 0; i < Ai.strDefenceParamID.length; i++) {
            int iVal = Porting.getProperty(Ai.strDefenceParamID[i], dly);
            if (iVal <= 0) {
                continue;
            }
            // The countdown is not advanced while the related dialog or menu is already on screen.
            if ((iDialogWindowProc == 2 || iDialogWindowProc == 14) && canv.game_state == 0 && menu_curr == MENU_HC_QUESTION) {
                continue;
            }
            if (canv.game_state == 0 && menu_curr == MENU_HC_ABOUT_DEFENCE) {
                continue;
            }
            Log.i("121212121212121212121212", "1212121212121212");
            iVal = iVal - 100;
            if (iVal <= 0) {
                Ai.bDEFENCE111 = true;
                iVal = getRandomDelay() >> 2;
                canv.game_state = 0;
                menu_curr = -1;
                try {
                    // Dialog type 14 is used for the CRC key and 2 for every other key. If the
                    // dialog throws, the about-defence menu is shown instead.
                    enableDialogWindow(Porting.defenceSMSParams[0], Porting.defenceSMSParams[1], -1, Porting.defenceSMSParams[4] != null, Porting.defenceSMSParams[5] != null, Ai.strDefenceParamID[i].equals(strAndroidDefenceCRCKey) ? 14 : 2, true, true);
                } catch (final Throwable t) {
                    Log.i("13333333333333333333333", "1333333333333333333333");
                    setMenu(MENU_HC_ABOUT_DEFENCE, true);
                }
                Porting.pause(499);
                canv.key_code = -1;
                // The countdown is reset to a quarter of a new random delay, so it fires again
                // later.
                Porting.strman_items.put(Ai.strDefenceParamID[i], "" + iVal);
                Porting.strDefenceWapUrl = Porting.getPropertyNoEmpty(Porting.strUMGD);
                return;
            }
            Porting.strman_items.put(Ai.strDefenceParamID[i], "" + iVal);
        }

        // The banner runs at most once per URL because the URL is cleared afterwards. The canvas
        // stops when the platform request succeeds.
        if (Porting.bShowServerAd && GreatCanvas.strBannerURL != null) {
            enableDialogWindow(null, DrawText.textsAll[3][9], menu_curr, false, true, 1, true, true);
            Porting.gc();
            if (Porting.platformRequest(GreatCanvas.strBannerURL)) {
                canv.stop(null);
            }
            GreatCanvas.strBannerURL = null;
        }

        // A touch pause that starts at 0 swallows four calls before returning to -1.
        if (touch_pause >= 0) {
            touch_pause++;
            if (touch_pause > 3) {
                touch_pause = -1;
            }
            return;
        }
        performKey1();
        // Results are only handled after 50 ticks past a win or loss.
        if (ai.win_status != 0 && canv.game_state == 1) {
            ai.win_tick++;
            if (ai.win_tick >= 50) {
                performKey2();
            }
        }
        // Flash slots 10..15 advance in every game state. Slots 0..9 advance only in game state 1,
        // through performKey3. Each slot's duration comes from misc_data block 126.
        for (int i = 10; i < red_flash_tick.length; i++) {
            if (red_flash_tick[i] >= 0) {
                red_flash_tick[i]++;
                if (red_flash_tick[i] >= misc_data[misc_data_off[126] + i]) {
                    red_flash_tick[i] = -1;
                }
            }
        }

        switch (canv.game_state) {
            case 0 -> { // menu

                if (dialog_tick != 0) {
                    performKey5();
                }
                performKeyMenu();
            }
            case 1 -> {

                performKey3();
                if (dialog_curr >= 0) {
                    performKey4();
                    canv.key_code = -1;
                } else if (panel_anim < 0) {
                    if (panel_curr == -1 && (context_type <= 0 || !context_menu_open || !canv.keycode_is_key)) {
                        performKeyGame();
                    } else {
                        performKeyPanel();
                    }
                }
            }

            case 2 -> performKeyMinimap();
        }
        if (ai.lDefencePlusChek > 0L) {
            ai = null;
        }

        if ((panel_anim >= 0)) {

        }
        // key_count counts the ticks a key is held. A released key is cleared only after one tick
        // of processing, so it is always seen at least once.
        if (canv.key_code != -1) {
            canv.key_count++;
            if (canv.key_released) {
                canv.key_code = -1;
            }
        }
    }

    void performKey1() {
        // A click_count of 7 marks a double click and is not decayed here; values 1..6 count down
        // each tick.
        if ((canv.click_count > 0) && (canv.click_count < 7)) {
            canv.click_count--;
        }
        if (panel_anim >= 0)  // panel animation
        {
            panel_anim_tick++;
            // An animation lasts for arr_i_short[6] - arr_i_short[5] ticks, that is, end frame
            // minus start frame.
            if (panel_anim_tick > canv.arr_i_short[6][panel_anim] - canv.arr_i_short[5][panel_anim]) {
                if (canv.game_state == 0) {
                    // When animation 271 ends in menu state, play returns to the game and the
                    // panel saved before leaving is restored.
                    if (panel_anim == 271) {
                        canv.game_state = 1;
                        draw_back = 4;

                        if (panel_prev >= 0) {
                            if (canv.PORT_PANEL_ANIM) {
                                panel_anim = 270;
                                panel_anim_tick = 0;
                            }
                            panel_curr = panel_prev;
                            panel_prev = -1;
                            cur_dyn = (short) menu_prev_total;
                            menu_pos = menu_prev_pos_total;
                            if (panel_curr == 137) {
                                text_to_built = true;
                            }
                        }
                        canv.pointerStateIndex = -1;
                        canv.key_code = -1;
                    }
                }
                panel_anim = -1;
            }
        }
        if (canv.game_state == 1 && canv.global_tick % 300 == 0) {
            saved_tick = canv.global_tick;
        }
    }

    void performKey2() {
        if (ai.win_status == 1) { // points on victory
            canv.clan_stat[canv.own_clan][9] += canv.clan_stat[canv.own_clan][6] * 10 - canv.clan_stat[canv.own_clan][8] * 5;
            // Clamps the victory points to 0..points_u_param * 100, or to 0..100000 when
            // points_param is not positive.
            int temp_i = ai.putInConstraints(canv.clan_stat[canv.own_clan][9], 0, ((points_param > 0) ? (points_u_param * 100) : 100000));
            // Time bonus is points_param * 500 minus one point per 20 ticks, never below 0. For
            // example, 3 * 500 - 3000 / 20 = 1350.
            int temp_i2 = Math.max(points_param * 500 - canv.global_tick / 20, 0);
            canv.checkLevelDefence(-(level_curr + 10), level_curr, true);

            if (saved_overplay > 0) {
                for (int s = 0; s < saved_overplay; s++) {
                    // Each overplay keeps 90% of the bonus, with integer truncation: 1350 -> 1215
                    // -> 1093.
                    temp_i2 = temp_i2 * 9 / 10;
                }
            }
            // level score
            if (points_param > 0) {
                // Level score is (time bonus / 2 * clamped points / cap + time bonus) / (2 -
                // difficulty). With time bonus 1350 and points at the cap: (675 + 1350) / 2 = 1012
                // at difficulty 0, or 2025 at difficulty 1. A difficulty of 2 would divide by
                // zero, and the cast to short truncates anything above 32767.
                canv.clan_stat[canv.own_clan][9] = (short) (((temp_i2 / 2) * (temp_i) / (points_u_param * 100) + temp_i2) / (2 - difficulty));
            } else {
                canv.clan_stat[canv.own_clan][9] = (short) (temp_i / (2 - difficulty));
            }
            if (game_type_curr == 0) {
                canv.clan_stat[canv.own_clan][10] += canv.clan_stat[canv.own_clan][9];
            } else {
                if (level_curr > 6) {
                    level_to_send = level_curr;
                    saveSettings();
                }
            }
            saved_tick = 0;
            saved_overplay = 0;
            saveTick();
        }
        if (ai.win_status == 1 && game_type_curr == 0) {
            bOpenedCustomLevels[level_curr] = true;
            // The licence rises while the threshold in misc_data block 132 is below level + 1,
            // capped at 2. Each rise sets bRankUp.
            while ((misc_data[misc_data_off[132] + licence_curr] < level_curr + 1) && (licence_curr < 2)) {
                licence_curr++;
                bRankUp = true;
            }
            // Campaign levels run 0..6. Winning level 6 resets the campaign fields to -1.
            if (level_curr < 6) {
                level_curr++;
                started_level_camp = level_curr;
            } else {
                level_curr = -1;
                saved_level_camp = -1;
                started_level_camp = -1;
            }
            saveSettings();
        }
        canv.game_state = 0;
        draw_back = 4;
        menu_curr = -1;
        if (dialog_final < 0 || ai.win_status != 1) {
            // The result menu is win_status + 24.
            setMenu(ai.win_status + 25 - 1, true);
        } else {
            setMenu(18, true);
            dialog_pos = 0;
            dialog_tick = 1;
            dialog_curr = dialog_final;
            // misc_data block 139 holds each dialog's first text index. performKey5 takes the
            // entry for dialog + 1 minus this entry as the page count.
            text_curr = misc_data[misc_data_off[139] + dialog_final];
            dialog_final = -1;
        }
        if (canv.PORT_PANEL_ANIM) {
            panel_anim = 270;
            panel_anim_tick = 0;
        }

        text_to_built = true;
    }

    void performKey3() {
        if (cur_anim >= 0) {
            cur_anim_tick++;
            if (cur_anim_tick > canv.arr_i_short[6][cur_anim] - canv.arr_i_short[5][cur_anim]) {
                cur_anim = -1;
            }
        }
        if (menu_curr == MENU_HC_ABOUT_DEFENCE) {
            Log.i("131313131313", "13333333333");
            canv.stop(null);
            canv = null;
        }
        if (boom_tick >= 0) {
            boom_tick++;
            if (boom_tick >= 5) {
                boom_tick = -1;
            }
        }
        for (int i = 0; i < 10; i++) {
            if (red_flash_tick[i] >= 0) {
                red_flash_tick[i]++;
                if (red_flash_tick[i] >= misc_data[misc_data_off[126] + i]) {
                    red_flash_tick[i] = -1;
                }
            }
        }
        if ((cur_dyn_tick >= 0) && (cur_dyn_sel_anim >= 0)) {
            cur_dyn_tick++;
            if (cur_dyn_tick > canv.arr_i_short[6][cur_dyn_sel_anim] - canv.arr_i_short[5][cur_dyn_sel_anim]) {
                cur_dyn_tick = -1;
                // When the selection animation ends, it moves on to a follow-up: 4 lower for
                // units, 2015 or 2023 otherwise.
                cur_dyn_sel_anim = (short) ((cur_dyn > 0) ? cur_dyn_sel_anim - 4 : ((cur_dyn_sel_anim == 261) ? 2015 : 2023));
            }
        }

        final boolean is_our = ((cur_bu_rally != 0) || (cur_bu >= 0) || (group_x >= 0) || (panel_curr != -1) || getCursorDynamic());

        cur_dyn_anim = (short) ((cur_bu_rally == 0 && !cursor_territory_as_aim) ? ((is_our) ? ((un_groups[0][50] > 0) ? 251 : 250) : 252) : 249);

        if (cur_dyn_saved != cur_dyn) {
            if (cur_dyn != 0 && (is_our || (un_groups[0][50] > 0))) {
                cur_dyn_sel_anim = (short) (((cur_dyn > 0 && ((1 << un[cur_dyn + 2323]) & 0x403f) == 0) ? 1 : 0) + ((cur_dyn < 0) ? (is_our ? 261 : 265) : (is_our ? 257 : 259)));
                cur_dyn_tick = 0;

            } else {
                cur_dyn_tick = -1;
                cur_dyn_sel_anim = -1;
            }
            cur_dyn_saved = cur_dyn;
        }
    }

    void performKey4() {
        if ((panel_anim < 0) && (panel_curr >= 0)) {
            if (bu_erase_shown) {
                if (panel_prev >= 0) {
                    panel_curr = panel_prev;
                } else {
                    panel_curr = -1;
                }
                bu_erase_shown = false;
            }
            if (panel_curr >= 0) {
                panel_prev = panel_curr;
                menu_next_total = menu_prev_total = cur_dyn;
                menu_next_pos_total = menu_prev_pos_total = menu_pos;
                if (canv.PORT_PANEL_ANIM) {
                    panel_anim = 271;
                    panel_anim_tick = 0;
                }
                panel_curr = -1;
            }
        }

        if ((panel_anim < 0) && (panel_curr < 0)) {
            canv.game_state = 0;
            menu_curr = -1;

            // Dialogs numbered below 50 are paged text (menu 18); higher numbers use menu 17.
            if (dialog_curr < 50) {
                setMenu(18, true);
                dialog_pos = 0;
                dialog_tick = 1;
                text_curr = misc_data[misc_data_off[139] + dialog_curr];
            } else {
                setMenu(17, true);
            }
            if (canv.PORT_PANEL_ANIM) {
                panel_anim = 270;
                panel_anim_tick = 0;
            }
            text_to_built = true;
        }
    }

    void performKey5() {
        // A negative dialog_tick counts the page-out animation 286, and a positive one counts
        // animation 290.
        if (dialog_tick < 0) {
            dialog_tick--;
            if (-dialog_tick - 1 > canv.arr_i_short[6][286] - canv.arr_i_short[5][286]) {
                dialog_pos++;
                if (dialog_pos < misc_data[misc_data_off[139] + dialog_curr + 1] - misc_data[misc_data_off[139] + dialog_curr]) {
                    dialog_tick = 1;
                    text_curr = misc_data[misc_data_off[139] + dialog_curr] + dialog_pos;
                    text_to_built = true;
                } else {
                    if (dialog_next >= 0) {
                        dialog_curr = dialog_next;
                        dialog_next = -1;
                        menu_curr = -1;
                        setMenu(17, true);
                        text_to_built = true;
                        dialog_tick = 0;
                    } else {
                        if (ai.win_tick >= 50) {  // start result menu after text ends
                            setMenu(ai.win_status + 25 - 1, true);
                            dialog_curr = -1;
                            dialog_tick = 0;
                        } else {
                            if (canv.PORT_PANEL_ANIM) {
                                panel_anim = 271;
                                panel_anim_tick = 0;
                            } else {
                                canv.game_state = 1;
                                draw_back = 4;
                                if (panel_prev >= 0) {
                                    panel_curr = panel_prev;
                                    panel_prev = -1;
                                    cur_dyn = (short) menu_prev_total;
                                    menu_pos = menu_prev_pos_total;
                                }
                            }
                            dialog_curr = -1;
                            dialog_tick = 0;
                        }
                    }
                }
            }
        } else {
            dialog_tick++;
            if (dialog_tick - 1 > canv.arr_i_short[6][290] - canv.arr_i_short[5][290]) {
                dialog_tick = 0;
            }
        }
    }

    // INGAME METHODS *****
    /**
     * Main key press cases
     */
    void performKeyGame() {
        // while placing a building, cursor keys act only on every second repeat
        if (((canv.key_code != 4)
                && (canv.key_code != 6)
                && (canv.key_code != 2)
                && (canv.key_code != 8))
                || cur_bu < 0
                || (canv.key_count & 0x0001) != 0) {
            switch (canv.key_code) {
                // With no key pressed, the method returns unless a building-area recheck is
                // pending.
                case -1:
                    if (!bVerifyBuildingArea) {
                        return;
                    }
                    break;
                case 1:
                case 3:
                case 7:
                case 9:
                    // Group keys are ignored while placing a building, setting a rally point or
                    // dragging a frame.
                    if ((cur_bu_rally != 0) || (cur_bu >= 0) || (group_x >= 0)) {
                        canv.click_count = 0;
                        canv.key_code = -1;
                        break;
                    }
                    // A double click recentres on the group when that group is already current. A
                    // hold of 4 or more ticks and a short release call saveGroup with their
                    // arguments swapped.
                    if (canv.click_count == 7) {
                        if (group_curr == misc_data[misc_data_off[67] + canv.key_code]) {
                            centryScreenOnGroup();
                        }
                        canv.click_count = 0;
                        canv.key_code = -1;
                    } else if (canv.key_count >= 4) {
                        saveGroup(0, misc_data[misc_data_off[67] + canv.key_code]);
                        canv.key_code = -1;
                    } else if (canv.key_released) {
                        saveGroup(misc_data[misc_data_off[67] + canv.key_code], 0);
                        canv.key_code = -1;
                    }
                    break;
                case 2:
                    moveCursorYDecr();
                    calcUnitsUnderFrame();
                    break;
                case 4:
                    moveCursorXDecr();
                    calcUnitsUnderFrame();
                    break;
                case 5:
                    performKeyGame1();
                    break;
                case 6:
                    moveCursorXInc();
                    calcUnitsUnderFrame();
                    break;
                case 8:
                    moveCursorYInc();
                    calcUnitsUnderFrame();
                    break;
                case 10: {
                    {
                        canv.game_state = 2;
                        draw_back = 4;
                        canv.key_code = -1;
                    }
                }
                break;
                case 11:
                    performKeyGame2();
                    canv.key_code = -1;
                    break;
            }
            if (cur_bu >= 0 && ((bVerifyBuildingArea)
                    || (canv.key_code == 4)
                    || (canv.key_code == 6)
                    || (canv.key_code == 2)
                    || (canv.key_code == 8))) {
                verifyBuildingArea();
                bVerifyBuildingArea = false;
            }
        }
    }

    void verifyBuildingArea() {
        is_cur_bu_set = false;
        // Each clan owns unit slots clan * 50 + 1 through clan * 50 + 50. The loop stops at the
        // first slot that validates the area.
        for (int i = canv.own_clan * 50 + 1; (i <= (canv.own_clan + 1) * 50) && !is_cur_bu_set; i++) {
            // (value + 1) & 0xFF > 1 excludes the values 0 and -1.
            if (((un[i + 5454] + 1) & 0x000000FF) > 1 && (un[i + 6060] & 1) == 0) {
                if (misc_data[misc_data_off[94] + un[i + 5656]] % 3 == 0) {
                    // Compares squared distances from the footprint centre, so a radius of 5
                    // allows 25.
                    is_cur_bu_set = ((cur_x + canv.arr_i_byte[18][cur_bu] / 2 - un[i + 5252]) * (cur_x + canv.arr_i_byte[18][cur_bu] / 2 - un[i + 5252]) + (cur_y + canv.arr_i_byte[19][cur_bu] / 2 - un[i + 5353]) * (cur_y + canv.arr_i_byte[19][cur_bu] / 2 - un[i + 5353]) <= building_radius[canv.own_clan] * building_radius[canv.own_clan]);
                }
            }
        }
    }

    void performKeyGame1() {
        int temp_i;
        if (cur_bu < 0 && cur_bu_rally == 0) {
            keyGameFire();
        } else {
            if (cur_bu_rally != 0) {
                un[-cur_bu_rally + 6161] = cur_x;
                un[-cur_bu_rally + 6262] = cur_y;
                cur_dyn = cur_bu_rally;
                cur_bu_rally = 0;
                panel_curr = 135;
                if (canv.PORT_PANEL_ANIM) {
                    panel_anim = 270;
                    panel_anim_tick = 0;
                }
                canv.key_code = -1;
            } else if (cur_bu >= 0) {
                // The limit of 50 applies only to kinds below 15.
                if ((canv.clan_stat[canv.own_clan][1] >= 50) && (cur_bu < 15)) {
                    canv.key_code = -1;
                    return;
                }
                // The cost from mish_data block 6 is deducted only if the territory check passes.
                // A shortfall flashes slot 5.
                if (canv.clan_stat[canv.own_clan][4] >= mish_data[mish_data_off[6] + cur_bu]) {
                    if (checkTerritory(cur_x, cur_y, cur_bu)) {
                        canv.clan_stat[canv.own_clan][4] -= mish_data[mish_data_off[6] + cur_bu];
                        if (cur_bu < 15) {
                            createBuilding(cur_bu, cur_x, cur_y, 0, 0, false);
                        } else {
                            // Kinds 15 and above go straight onto the map as clan * 100 + 1001, so
                            // clan 1 gives 1101.
                            temp_i = (canv.own_clan * 100 + 1001);
                            map_dynamic[cur_y][cur_x] = (short) temp_i;
                            draw_back = 4;
                        }
                    }
                } else {
                    red_flash_tick[5] = 0;
                }

                canv.key_code = -1;

            }
        }
    }
  boolean iphone_rsk_real;

  void performKeyGame2()
  {
    // The back key here steps back one stage at a time. It first cancels a rally point and reopens
    // panel 135, then cancels building placement, then clears the selection. Without this mode it
    // opens the pause menu.
    if (iphone_rsk_real)
    {
      if (cur_bu_rally != 0)
      {
        cur_dyn = cur_bu_rally;
        cur_bu_rally = 0;
        panel_curr = 135;
        if (canv.PORT_PANEL_ANIM)
        {
          panel_anim = 90 * 3;
          panel_anim_tick = 0;
        }

      }
      else if (cur_bu >= 0)
      {
        cur_bu = -1;
      }

      else if (group_x >= 0 || un_groups[0][50] > 0) // cancel selection
      {
        group_x = -1;
        clearCurrentGroup(0);
      }
    }
    else
    {
      // saved_tick is taken before saveTick.
      saved_tick = canv.global_tick;
      saveTick();
      canv.game_state = 0;
      menu_curr = -1;
      setMenu(1, true);

      if (canv.PORT_PANEL_ANIM)
      {
        panel_anim = 90 * 3;
        panel_anim_tick = 0;
      }
    }
  }

  void setPauseMenu()
  {
    // The pause menu opens only from game state 1. The panel state is reset so that leaving the
    // pause menu does not return into a panel.
    if (canv.game_state != 1)
      return;

    saved_tick = canv.global_tick;
    saveTick();
    canv.game_state = 0;
    menu_curr = -1;
    panel_prev = -1;
    panel_curr = -1;
    bu_erase_shown = false;
    licence_shown = false;
    setMenu(1, true);
  }

  void moveCursorXDecr()
  {
    if (cur_x > 0)
    {
      --cur_x;
      // scroll screen
      if (cur_x < ai.scr_x + 1)
      {
        if (ai.scr_x > 0)
        {
          --ai.scr_x;

          // map_boom is an 11-column window of scr_h+2 rows over the view. Shift it one column
          // right and clear the column that enters on the left.
          for (int x = 10; x > 0; x--)
            for (int y = 0; y < GreatCanvas.scr_h + 2; y++)
              map_boom[y][x] = map_boom[y][x - 1];
          for (int y = 0; y < GreatCanvas.scr_h + 2; y++)
            map_boom[y][0] = -1;
          for (int k = 0; k < 50; k++)
          {
            if (booms[1][k] == -1)
              continue;
            // booms[2] is the column relative to the window. An effect that leaves columns 0..10
            // is freed by setting booms[1] and booms[6] to -1.
            booms[2][k]++;
            if (booms[2][k] >= 10 + 1)
              booms[1][k] = booms[6][k] = -1;
          }

          if (canv.PORT_DOUBLE_PAINT)
            canv.draw_dx = -15;
          // A single scroll records its direction in draw_back. A second scroll before draw_back
          // is reset to -1 turns it into 4.
          draw_back = (byte) (draw_back != -1 ? 4 : 0);
        }
      }
      if (canv.PORT_DOUBLE_PAINT)
        draw_cur_dx = -15;
    }
  }

  void moveCursorXInc()
  {
    // The footprint width of the building being placed counts, so its right edge stays on the map.
    // With a width of 3 and map_w 32, cur_x stops at 29.
    if (cur_x
        + (cur_bu >= 0 ? canv.arr_i_byte[18][cur_bu] - 1
            : 0) < ai.map_w - 1)
    {
      ++cur_x;
      // scroll screen
      if (cur_x
          + (cur_bu >= 0 ? canv.arr_i_byte[18][cur_bu] - 1
              : 0) >= ai.scr_x + 8 - 1)
      {
        if (ai.scr_x + 8 < ai.map_w)
        {

          ++ai.scr_x;
          for (int x = 0; x < 10; x++)
            for (int y = 0; y < GreatCanvas.scr_h + 2; y++)
              map_boom[y][x] = map_boom[y][x + 1];
          for (int y = 0; y < GreatCanvas.scr_h + 2; y++)
            map_boom[y][10] = -1;

          for (int k = 0; k < 50; k++)
          {
            if (booms[1][k] == -1)
              continue;
            booms[2][k]--;
            if (booms[2][k] < 0)
              booms[1][k] = booms[6][k] = -1;
          }
          if (canv.PORT_DOUBLE_PAINT)
            canv.draw_dx = 15;
          draw_back = (byte) (draw_back == -1 ? 1 : 4);
        }
      }
      if (canv.PORT_DOUBLE_PAINT)
        draw_cur_dx = 15;
    }
  }

  void moveCursorYDecr()
  {
    if (cur_y > 0)
    {
      --cur_y;
      // scroll screen
      if (cur_y < ai.scr_y + 3)
      {
        if (ai.scr_y > 0)
        {
          --ai.scr_y;
          for (byte x = 0; x < 11; x++)
            for (int y = GreatCanvas.scr_h + 2 - 1; y > 0; y--)
              map_boom[y][x] = map_boom[y - 1][x];
          for (byte x = 0; x < 11; x++)
            map_boom[0][x] = -1;
          for (int k = 0; k < 50; k++)
          {
            if (booms[1][k] == -1)
              continue;
            booms[3][k]++;
            if (booms[3][k] >= GreatCanvas.scr_h + 2)
              booms[1][k] = booms[6][k] = -1;
          }

          if (canv.PORT_DOUBLE_PAINT)
            canv.draw_dy = -10;
          draw_back = (byte) (draw_back == -1 ? 2 : 4);

        }
      }
      if (canv.PORT_DOUBLE_PAINT)
        draw_cur_dy = -10;
    }
  }

  void moveCursorYInc()
  {
    if (cur_y
        + (cur_bu >= 0 ? canv.arr_i_byte[19][cur_bu] - 1
            : 0) < ai.map_h - 1)
    {
      ++cur_y;
      // move screen
      if (cur_y
          + (cur_bu >= 0 ? canv.arr_i_byte[19][cur_bu] - 1
              : 0) >= ai.scr_y + ai.scr_h_curr - 2)
      {
        if (ai.scr_y + ai.scr_h_curr < ai.map_h)
        {
          ++ai.scr_y;
          for (byte x = 0; x < 11; x++)
            for (int y = 0; y < GreatCanvas.scr_h + 2 - 1; y++)
              map_boom[y][x] = map_boom[y + 1][x];
          for (byte x = 0; x < 11; x++)
            map_boom[GreatCanvas.scr_h + 2 - 1][x] = -1;
          for (int k = 0; k < 50; k++)
          {
            if (booms[1][k] == -1)
              continue;
            booms[3][k]--;
            if (booms[3][k] < 0)
              booms[1][k] = booms[6][k] = -1;
          }
          if (canv.PORT_DOUBLE_PAINT)
            canv.draw_dy = 10;
          draw_back = (byte) (draw_back == -1 ? 3 : 4);
        }
      }
      if (canv.PORT_DOUBLE_PAINT)
        draw_cur_dy = 10;
    }
  }

  /**
   * Key repeats 1 and 2 are ignored so that a held key does not fire a panel action twice; the
   * first press (0) and longer holds pass through.
   */
  void performKeyPanel()
  {
    if (canv.key_count >= 1 && canv.key_count <= 2)
      return;

    switch (canv.key_code)
    {
      case 0:
        performKeyPanel1();
        canv.key_code = -1;
        return;
      case 5:
        if (bu_erase_shown)
        {
          return;
        }

        // Panel 145 runs its command on fire and then goes on to the shared confirm path below.
        // This is why case 5 has no break.
        if (panel_curr == 145)
        {
          keyPanelFire();
        }
        // fall through
      case 10:
        // performKeyPanel2 returns true only when it has switched to a refusal text on panel 139,
        // and that text must stay on screen. Otherwise performKeyPanel3 runs, and then
        // performKeyPanel4 closes the panel or steps back to the previous one.
        if (performKeyPanel2() || performKeyPanel3())
          return;
        performKeyPanel4();
        canv.key_code = -1;
        return;
      case 3:
        if (panel_curr == 135 || panel_curr == 136 || panel_curr == 137)
        {
          panel_is_text = true;
          menu_curr = -1;
          text_curr = 125;
          panel_prev = panel_curr;
          panel_curr = 139;
          menu_next_pos_total = panel_curr;

          menu_prev_pos_total = panel_curr;
          bu_erase_shown = true;
          text_to_built = true;
          canv.key_code = -1;
          return;
        }
        break;
      case 7:
      case 9:
        break;
      case 1:
        if (panel_curr == 135)
        {
          cur_bu_rally = cur_dyn;
          canv.key_code = -1;
          if (canv.PORT_PANEL_ANIM)
          {
            panel_anim = 90 * 3 + 1;
            panel_anim_tick = 0;
          }
          panel_curr = -1;
          return;
        }
        break;
      case 11:
        performKeyPanel4();
        canv.key_code = -1;
        return;
      case 4:
        if (panel_curr == 137)
        {
          if (un[-cur_dyn + 6868] < 0)
          {
            if (keyUpgradeNext(menu_pos, -1) >= 0)
            {
              menu_pos = keyUpgradeNext(menu_pos, -1);
              text_to_built = true;
            }
          }
        }
        else
        {
          if (!bu_erase_shown)
            if (panel_curr >= 0)
            {
              if (menu_pos > 0)
              {
                menu_pos--;
              }
            }
        }
        red_flash_tick[10] = 0;
        return;
      case 6:
        if (panel_curr == 137)
        {
          if (un[-cur_dyn + 6868] < 0)
          {
            if (keyUpgradeNext(menu_pos, 1) >= 0)
            {
              menu_pos = keyUpgradeNext(menu_pos, 1);
              text_to_built = true;
            }
          }
        }
        else
        {
          if (!bu_erase_shown)
            if (panel_curr >= 0)
            {
              if (menu_pos < menu_count - 1)
              {
                menu_pos++;
              }
            }
        }
        red_flash_tick[11] = 0;
        return;
      case 8:
        if (panel_curr == -1)
        {
          // On the main panel, up and down move menu_pos only within 2..3.
          menu_pos--;
          if (menu_pos < 2)
            menu_pos = 2;
        }
        if (!text_new_.txt_end)
          text_new_.rawtext_first_line++;

        if (panel_curr == 135)
        {
          if (menu_unit_count[menu_pos] > 0)
            menu_unit_count[menu_pos]--;
        }
        red_flash_tick[13] = 0;
        return;
      case 2:
        if (panel_curr == -1)
        {
          menu_pos++;
          if (menu_pos > 3)
            menu_pos = 3;
        }
        if (!text_new_.txt_start)
          text_new_.rawtext_first_line--;
        if (panel_curr == 135)
        {
          if (menu_unit_count[menu_pos] < misc_data[misc_data_off[130]
              + licence_curr])
            menu_unit_count[menu_pos]++;
        }
        red_flash_tick[12] = 0;
        return;
      default:
        return;
    }

    // pick a command of panel 145 directly by key
    if (panel_curr == 145
        && misc_data[misc_data_off[67] + canv.key_code] <= menu_count)
    {
      menu_pos = misc_data[misc_data_off[67] + canv.key_code] - 1;
      keyPanelFire();
      panel_curr = -1;
    }
    canv.key_code = -1;
  }

  void performKeyPanel1()
  {
    text_curr = -1;
    // This is a two-level table. The inner lookup gives the offset of the current create group,
    // and the outer one gives the item at menu_pos.
    int curSet = misc_data[misc_data_off[create_set_curr * 2 + 95]
        + misc_data[misc_data_off[create_set_curr * 2 + 96]
            + create_curr[create_set_curr]] + menu_pos];

    switch (panel_curr)
    {
      case 135:
        text_curr = 94 + curSet;
        break;
      case 136:
        // Panel 136 texts are capped at 85+8.
        text_curr = 85 + Math.min(curSet, 8);
        break;
      case 137:
        text_curr = 101 + menu_pos;
        break;
      default:
        break;
    }

    menu_curr = -1;
    if (text_curr >= 0)
    {
      panel_prev = panel_curr;
      // The panel, cursor and building are saved so that leaving the text can restore them.
      menu_prev_pos_total = menu_pos;
      menu_prev_total = cur_dyn;
      menu_curr = -1;
      text_to_built = true;

      panel_is_text = true;
      setMenu(2, true);
      canv.game_state = 0;
    }
  }

  boolean performKeyPanel2()
  {
    boolean is_to_add_bu_to_queue = true;
    if (bu_erase_shown)
    {
      // The erase prompt set up by key 3 was confirmed, so the selected building is damaged.
      // cur_dyn holds the building negated, so -cur_dyn is its index.
      ai.generateShotDamageBu((byte) -cur_dyn, un[-cur_dyn + 5454] & 0xff);
      panel_prev = -1;
    }

    if (panel_curr == 136)
    {
      cur_bu = ai.bu_types_curr[misc_data[misc_data_off[create_set_curr * 2 + 95]
          + misc_data[misc_data_off[create_set_curr * 2 + 96]
              + create_curr[create_set_curr]] + menu_pos]];

      // A new building is refused when the clan count in clan_stat[..][1] reaches the per-licence
      // limit, or reaches 50 whatever the licence. Each refusal opens its own text on panel 139.
      if (cur_bu < 15 && canv.clan_stat[canv.own_clan][1] >= misc_data[misc_data_off[131]
          + licence_curr])
      {
        cur_bu = -1;

        panel_is_text = true;
        menu_curr = -1;
        text_curr = 30;
        panel_curr = 139;
        menu_next_pos_total = 136;

        menu_prev_pos_total = 136;
        licence_shown = true;
        text_to_built = true;
        return is_to_add_bu_to_queue;
      }
      if (cur_bu < 15 && canv.clan_stat[canv.own_clan][1] >= 50)
      {
        cur_bu = -1;

        panel_is_text = true;
        menu_curr = -1;
        text_curr = 37;
        panel_curr = 139;
        text_to_built = true;
        return is_to_add_bu_to_queue;
      }
      un[-cur_dyn + 6868] = (byte) menu_pos;
      is_cur_bu_set = true;
      // keep the building being placed on screen
      cur_x = (byte) ai.putInConstraints(cur_x, ai.scr_x + 1,
          ai.scr_x + 8 - canv.arr_i_byte[18][cur_bu]
              - 1);
      cur_y = (byte) ai.putInConstraints(cur_y, ai.scr_y + 1, ai.scr_y
          + ai.scr_h_curr - canv.arr_i_byte[19][cur_bu]
          - 1);
    }

    return false;
  }

  boolean performKeyPanel3()
  {
    boolean is_to_add_bu_to_queue = true;
    if (panel_curr == 135)
    {
      if (un[-cur_dyn + 6767] >= 0)
      {
        // Clear this building's old queue run first. The run is contiguous from the stored start
        // and ends at slot 60 or at the first slot owned by another building.
        for (int k = un[-cur_dyn + 6767]; k < 60
            && ai.bu_queue_bu[k] == -cur_dyn; k++)
        {
          ai.bu_queue_bu[k] = 0;
        }

        un[-cur_dyn + 6767] = -1;
      }

      byte uc_count = 0;
      for (int k = 0; k < menu_count; k++)
        if (menu_unit_count[k] > 0)
          uc_count++;
      if (uc_count > 0)
      {
        // One contiguous slot is reserved per unit type with a nonzero count. If findQueueStart
        // returns a negative value, nothing is queued and the start stays -1.
        byte q = ai.findQueueStart(uc_count);
        if (q >= 0)
        {
          int q_u = 0;
          for (byte k = 0; k < menu_count; k++)
            if (menu_unit_count[k] > 0)
            {
              ai.bu_queue_bu[q + q_u] = (byte) -cur_dyn;
              ai.bu_queue_type[q + q_u] = k;
              ai.bu_queue_count[q + q_u] = menu_unit_count[k];
              q_u++;
            }
          un[-cur_dyn + 6767] = q;
        }
      }
      else if (un[-cur_dyn + 6868] >= 0)
      {
        // When no unit counts are set but an item was chosen earlier, a single entry with count 0
        // is queued for that item.
        byte q = ai.findQueueStart(1);
        if (q >= 0)
        {
          ai.bu_queue_bu[q] = (byte) -cur_dyn;
          ai.bu_queue_type[q] = un[-cur_dyn + 6868];
          ai.bu_queue_count[q] = 0;
          un[-cur_dyn + 6767] = q;
        }
      }
    }
    if (panel_curr == 137)
    {
      // Upgrades are bits of a long, so menu_pos must stay within 0..63.
      if ((ai.upgrades_made & 1L << menu_pos) != 0L) // already bought
        return is_to_add_bu_to_queue;
      if ((ai.upgrades_allowed & 1L << menu_pos) == 0L) // not available
        return is_to_add_bu_to_queue;
      if (canv.clan_stat[canv.own_clan][4] < mish_data[mish_data_off[7]
          + menu_pos])
      {
        red_flash_tick[5] = 0;
        return is_to_add_bu_to_queue;
      }
      un[-cur_dyn + 6868] = (byte) menu_pos;
      // Start 100 is set here, and never a real queue index, while this building's upgrade is in
      // progress.
      un[-cur_dyn + 6767] = 100;
      un[-cur_dyn + 6565] = 0;
      ai.upgrades_made |= 1L << menu_pos;
      canv.clan_stat[canv.own_clan][4] -= mish_data[mish_data_off[7]
          + menu_pos];
    }
    return false;
  }

  void performKeyPanel4()
  {
    licence_shown = false;
    if (panel_curr == 137 && un[-cur_dyn + 6868] < 0)
      un[-cur_dyn + 6565] = (byte) menu_pos;
    if (panel_prev >= 0)
    {
      // Returning from a text on panel 139 to panel 135 resets the cursor, except when the text
      // was the erase prompt.
      if (panel_curr == 139 && panel_prev == 135 && !bu_erase_shown)
        menu_pos = 0;
      panel_curr = panel_prev;

      panel_prev = -1;
      text_to_built = true;
      bu_erase_shown = false;
      canv.key_code = -1;
    }
    else
    {
      if (panel_curr != 145)
      {
        if (canv.PORT_PANEL_ANIM)
        {
          panel_anim = 90 * 3 + 1;
          panel_anim_tick = 0;
        }
        bu_erase_shown = false;
      }
      panel_curr = -1;
    }
  }

  void performKeyMinimap()
  {
    switch (canv.key_code)
    {
      case 5:
      case 10:
        cur_x = (byte) minimap_cur_x;
        cur_y = (byte) minimap_cur_y;

        int dx = ai.scr_x;
        int dy = ai.scr_y;
        // Centre the view on the minimap cursor, clamped to the map. For example, cur_x 3 gives
        // scr_x 0. The booms are then shifted by the real change in view position.
        ai.scr_x = (byte) ai.putInConstraints(cur_x - 4, 0,
            ai.map_w - 8);
        ai.scr_y = (byte) ai.putInConstraints(cur_y - ai.scr_h_curr / 2, 0,
            ai.map_h - ai.scr_h_curr);
        dx = ai.scr_x - dx;
        dy = ai.scr_y - dy;
        moveBooms(dx, dy);
        calcUnitsUnderFrame();
        if (cur_bu >= 0)
          verifyBuildingArea();
        // fall through: leave the minimap
      case 11:
        draw_back = 4;
        canv.game_state = 1;
        minimap_set_cur = true;
        canv.key_code = -1;
        break;
      case 1:
      case 3:
        // Key 1 gives scale 1 and key 3 gives scale 2.
        minimap_scale = (canv.key_code + 1) / 2;
        draw_back = 4;
        canv.key_code = -1;
        break;
      case 4:
        if (minimap_cur_x > 0)
        {
          minimap_cur_x = Math.max(
              minimap_cur_x - (canv.key_count != 0 ? 2 : 1), 0);
          // The minimap window shifts by 20 cells once the cursor comes within 5 cells of its
          // edge.
          if (minimap_dx > 0 && minimap_cur_x - minimap_dx < 5)
          {
            minimap_dx -= 20;
            draw_back = 0;
          }
        }
        break;
      case 6:
        if (minimap_cur_x < ai.map_w - 1)
        {
          minimap_cur_x = Math.min(
              minimap_cur_x + (canv.key_count == 0 ? 1 : 2), ai.map_w - 1);
          if (minimap_dx < ai.map_w - minimap_w / minimap_scale
              && minimap_dx + minimap_w / minimap_scale - minimap_cur_x < 5)
          {
            minimap_dx += 20;
            draw_back = 1;
          }
        }
        break;
      case 2:
        if (minimap_cur_y > 0)
        {
          minimap_cur_y = Math.max(
              minimap_cur_y - (canv.key_count != 0 ? 2 : 1), 0);

          if (minimap_dy > 0 && minimap_cur_y - minimap_dy < 5)
          {
            minimap_dy -= 20;
            draw_back = 2;
          }
        }
        break;
      case 8:
        if (minimap_cur_y < ai.map_h - 1)
        {
          minimap_cur_y = Math.min(
              minimap_cur_y + (canv.key_count != 0 ? 2 : 1), ai.map_h - 1);
          if (minimap_dy < ai.map_h - minimap_h / minimap_scale
              && minimap_dy + minimap_h / minimap_scale - minimap_cur_y < 5)
          {
            minimap_dy += 20;
            draw_back = 3;
          }
        }
        break;
      default:
        break;
    }
  }

  boolean performKeyMenuHC()
  {
    boolean bHandled = false;
    // Process new intro menu items
    if (menu_curr == 0)
    {
      // Each optional entry that is shown shifts the later entries down by one, so menu_pos is
      // moved back by one for each of them to match the base menu.
      int menu_pos_add = 0;
      if (Porting.strWapUrl != null)
      {
        if (menu_pos == iHCMenuMoreGamesPos)
        {
          bHandled = true;
          Porting.gc();
          Log.i("34343434343434", "3434343434343434");
        }
        else if (menu_pos > iHCMenuMoreGamesPos)
          --menu_pos_add;
      }
      if (Porting.strTellAFriendSMSText != null)
      {
        if (menu_pos == iHCMenuTellAFriendPos)
        {
          bHandled = true;
          toSMSDialog(DrawText.textsAll[3][1], "",
              Porting.strTellAFriendSMSText, 2);
        }
        else if (menu_pos > iHCMenuTellAFriendPos)
          --menu_pos_add;
      }
      if (YourCraft.enabled())
      {
        if (menu_pos == iHCMenuAchievementsPos)
        {
          bHandled = true;
          // Call achievements menu
          YCAction(2);
        }
        else if (menu_pos > iHCMenuAchievementsPos)
          menu_pos_add--;
      }
      if (!bHandled)
      {
        // last item: step past it
        if (menu_pos == menu_count - 1)
          ++menu_pos_add;
        menu_pos += menu_pos_add;
      }
    }
    if (bHandled)
      canv.key_code = -1;
    return bHandled;
  }

    void performKeyMenu() {
        // Menu handling runs only when performKeyMenu1 has not consumed the key.
        if(!performKeyMenu1())
        if(canv.key_count >= 1 && canv.key_count <= 2) {
            // one or two keys held at once: ignored in the menu
        } else {
            // The table at offset 81 holds each menu's first index into the item table, so the
            // item count is the next menu's start minus this one's. For example, starts of 4 and 7
            // give 3 items. The entry at menu_curr + 1 must therefore exist.
            final boolean menu_full = ((misc_data[misc_data_off[81] + menu_curr + 1] - misc_data[misc_data_off[81] + menu_curr]) > 0);
            // The table at offset 89 is a bit set with one bit per menu, eight per byte. Menu 11
            // reads byte 1, bit 3. A set bit makes the position-moving keys scroll text instead of
            // moving the selection.
            final boolean menu_texted = ((misc_data[misc_data_off[89] + (menu_curr >> 3)] & (1 << (menu_curr & 0x7))) != 0);

            switch(canv.key_code) {
            case 2:
                if(!menu_texted) {
                    if(menu_pos > 0) {
                        menu_pos--;
                        // Keeps the selection inside the visible window menu_first_line ..
                        // menu_first_line + menu_on_screen_count - 1.
                        if(menu_pos < menu_first_line) {
                            menu_first_line = menu_pos;
                        }

                        // A nonzero menu_ddir makes performKeyMenu1 swallow the next key and reset
                        // it to 0.
                        menu_ddir = canv.PORT_DOUBLE_MENU ? 1 : 0;
                    }
                } else if(!text_new_.txt_start) {
                    // Text scrolling is bounded by the txt_start and txt_end flags, not by
                    // menu_pos.
                    text_new_.rawtext_first_line--;
                }
                red_flash_tick[12] = 0;
                break;

            case 8:
                if(!menu_texted) {
                    if(menu_pos < menu_count - 1) {
                        menu_pos++;
                        // Scrolls so the selection is the last visible row. With 4 rows on screen
                        // and menu_pos moving to 4, menu_first_line becomes 1.
                        if(menu_pos >= menu_first_line + menu_on_screen_count) {
                            menu_first_line = menu_pos - menu_on_screen_count + 1;
                        }

                        menu_ddir = canv.PORT_DOUBLE_MENU ? -1 : 0;
                    }
                } else if(!text_new_.txt_end) {
                    text_new_.rawtext_first_line++;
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
                //-------Logic that adds some events to the game-----------//
                red_flash_tick[14] = 0;

                if(menu_curr==MENU_HC_CUSTOM_MENU)
                {
                    performKeyMenuHCCustom(true);          
                }
                else
                if(menu_curr==MENU_HC_QUESTION)
                {
                    performKeyMenuDialogWindow(true);
                }
                else
                if(menu_curr == MENU_HC_ABOUT_DEFENCE){
                	Log.i("131313131313","13333333333");
                	canv.stop(null);
                }
                else
                {
                    //-------Logic that adds some events to the game(end)-----------//

                    menu_pos_orig = (menu_curr == 0) ? menu_pos : -1;

                    // A true result means the key was fully handled, so item dispatch is skipped.
                    // The saved menu 0 cursor is still restored.
                    if(performKeyMenuHC())
                    {
                        menu_pos_orig = ((menu_pos_orig!= -1) && (menu_curr == 0)) ? menu_pos_orig : -1;
                        if(menu_pos_orig!=-1) menu_pos = menu_pos_orig;
                        menu_pos_orig =-1;
                        break;
                    }
                    else
                    if(performKeyMenu2())
                    {
                        menu_pos_orig = ((menu_pos_orig!= -1) && (menu_curr == 0)) ? menu_pos_orig : -1;
                        if(menu_pos_orig!=-1) menu_pos = menu_pos_orig;
                        menu_pos_orig =-1;
                        break;
                    }

                    // The item id comes from the table at offset 80, indexed by menu start plus
                    // position. Its action at offset 83 is a menu number when non-negative and an
                    // action code when negative. The switch below only dispatches negative codes.
                    if(menu_full != false) {
                        byte menu_item = (byte)(misc_data[misc_data_off[80] + misc_data[misc_data_off[81] + menu_curr] + menu_pos]);
                        if((misc_data[misc_data_off[83] + menu_item] < 0) || !setMenu(misc_data[misc_data_off[83] + menu_item], true)) {
                            menu_item = (byte)(misc_data[misc_data_off[80] + misc_data[misc_data_off[81] + menu_curr] + menu_pos]);
                            switch((byte)misc_data[misc_data_off[83] + menu_item]) {
                            case -18:
                            case -17:
                            case -15:
                            case -14:
                            case -13:
                            case -12:
                            case -11:
                            case -10:
                            case -9:
                            case -8:
                                performKeyMenu3(menu_item);
                                break;

                            case -7:
                            case -2:
                                performKeyMenu4(menu_item);
                                break;

                            case -6:
                            case -5:
                            case -4:
                            case -3:
                                performKeyMenu5(menu_item);
                                break;
                            case -1:
                            default:
                                break;
                            }
                        }
                    }

                    if(menu_curr == 18) {
                        // On dialog menu 18, the text goes to the next line only if that line has
                        // the same value at offset 141 as the current one. Otherwise dialog_tick
                        // becomes -1, and performKeyMenu1 then drops keys on this menu while it is
                        // nonzero.
                        if(dialog_pos + 1 < (misc_data[misc_data_off[139] + dialog_curr + 1] - misc_data[misc_data_off[139] + dialog_curr]) && (misc_data[misc_data_off[141] + misc_data[misc_data_off[139] + dialog_curr] + dialog_pos] == misc_data[misc_data_off[141] + (misc_data[misc_data_off[139] + dialog_curr] + dialog_pos + 1)])) {
                            dialog_pos++;
                            text_curr = misc_data[misc_data_off[139] + dialog_curr] + dialog_pos;
                            text_to_built = true;
                        } else {
                            dialog_tick = -1;
                        }
                    }

                    //-------Logic that adds some events to the game-----------//
                    menu_pos_orig = ((menu_pos_orig!= -1) && (menu_curr == 0)) ? menu_pos_orig : -1;
                    if(menu_pos_orig!=-1) menu_pos = menu_pos_orig;
                    menu_pos_orig =-1;
                    // Consumed, so no later code sees this key.
                    canv.key_code = -1;
                }
                //-------Logic that adds some events to the game(end)-----------//
                break;

            case 11:
                //-------Logic that adds some events to the game-----------//
                red_flash_tick[15] = 0;

                if(menu_curr==MENU_HC_CUSTOM_MENU)
                {
                    performKeyMenuHCCustom(false);

                }
                else
                if(menu_curr==MENU_HC_QUESTION)
                {
                    performKeyMenuDialogWindow(false);
                }
                else
                if(menu_curr == MENU_HC_ABOUT_DEFENCE){
                	Log.i("131313131313","13333333333");
                	canv.stop(null);
                }
                else
                {
                    //-------Logic that adds some events to the game(end)-----------//
                    performKeyMenu6();
                    // Consumed, so no later code sees this key.
                    canv.key_code = -1;
                }
                break;

            default:
                break;
            }
        }
    }

    /**
     * Returns true when the key must not reach the menu: a peru stage below 4 is running, a menu
     * move is pending, a panel animation is running, or a dialog tick is active on menu 18.
     */
    boolean performKeyMenu1() {
        // A negative peru_tick turns this timer off. Because the counter is a byte, every duration
        // below must stay under 127, since 127 + 1 wraps negative and stops it.
        if(peru_tick >= 0) {
            peru_tick++;

            switch(peru_stage) {
            case 0:
                // Each duration is row 6 minus row 5 of arr_i_short at one column. Stage 0 uses
                // column 294, stages 1 to 3 use 295 to 297, and stage 4 uses 298 + level_curr.
                if(peru_tick > canv.arr_i_short[6][294] - canv.arr_i_short[5][294]) {
                    peru_tick = 0;
                    peru_stage = 4;

                    if(level_curr == 0 || level_curr == 3 || level_curr == 5) {
                        // Levels 0, 3 and 5 map to stages 1, 2 and 3 by level / 2 + 1. Any other
                        // level goes straight to stage 4.
                        peru_stage = (byte)((level_curr / 2) + 1);
                    }

                    setMenu(16, true);
                }
                break;

            case 1:
            case 2:
            case 3:
                if(peru_tick > canv.arr_i_short[6][(peru_stage + 295) - 1] - canv.arr_i_short[5][(peru_stage + 295) - 1]) {
                    peru_tick = 0;
                    peru_stage = 4;
                }
                break;

            case 4:
                if(peru_tick > canv.arr_i_short[6][level_curr + 298] - canv.arr_i_short[5][level_curr + 298]) {
                    // Stage 4 repeats by restarting its count and never leaves the stage here.
                    peru_tick = 0;
                }
                break;

            default:
                break;
            }

            if(peru_stage < 4) {
                canv.key_code = -1;
                return true;
            }
        }

        if(menu_ddir != 0) {
            menu_ddir = 0;
            return true;
        }

        if(panel_anim >= 0) {
            canv.key_code = -1;
            return true;
        }

        if(menu_curr == 18)
            if(dialog_tick != 0) {
                canv.key_code = -1;
                return true;
            }

        return false;
    }

    /**
     * Returns true when the key is fully handled for the current menu, so the caller skips item
     * dispatch.
     */
    boolean performKeyMenu2() {
        if(menu_curr == 28) {
            tutorial = true;
            saveSettings();
        }

        if(menu_curr == 0) {
            // Only positions 0 and 1 set the game type. Type 0 uses the campaign fields
            // (saved_*_camp), any other type the custom ones.
            if(menu_pos <= 1) {
                game_type_curr = menu_pos;
            }
        }

        if(menu_curr == 57) {
            menu_prev_total = 57;
            menu_prev_pos_total = menu_pos;
            setMenu(58, true);
            canv.key_code = -1;
            return true;
        }

        if(menu_curr == 8) {
            // A map_id of 0 marks an empty slot.
            if(map_id[menu_pos] == 0) {
                setMenu(59, true);
            } else {
                menu_next_total = 8;
                menu_prev_total = 8;
                menu_prev_pos_total = menu_next_pos_total = menu_pos;
                setMenu((map_get[menu_pos] < 2) ? 54 : 55, true);
            }
            canv.key_code = -1;
            return true;
        }

        // these menus are handled as done without further action
        if((menu_curr == 59) || (menu_curr == 48)) {
            return true;
        }

        // Steps through dialog 0 one line per press, up to its last line, which is the start of
        // dialog 1 minus 1.
        if(menu_curr == 15 && text_curr < (misc_data[misc_data_off[139] + 0 + 1] - 1)) {
            text_curr++;
            text_to_built = true;
            canv.key_code = -1;
            return true;
        }

        // The first press jumps to text 51. Later presses fall through to normal handling.
        if(menu_curr == 63 && text_curr != 51) {
            text_curr = 51;
            text_to_built = true;
            canv.key_code = -1;
            return true;
        }

        if(menu_curr == 9) {
            if(game_type_curr == 0) {
                peru_tick = 0;

                // Level 0 starts at peru stage 0 and consumes the key. Other levels set a stage
                // and let the item run.
                if(level_curr == 0) {
                    peru_stage = 0;
                    canv.key_code = -1;
                    return true;
                }

                if(level_curr == 0) {
                    peru_stage = 1;
                } else if(level_curr == 3) {
                    peru_stage = 2;
                } else if(level_curr == 5) {
                    peru_stage = 3;
                } else {
                    peru_stage = 4;
                }
            }
        }

        if(menu_curr == 27) {
        	SoundManager.SoundIsOn = true;
            canv.startSound();
        }

        if(menu_curr == 10)
        {
            difficulty = menu_pos;
            if(game_type_curr == 0) {
                saved_diff_camp = difficulty;
            } else {
                saved_diff_cust = difficulty;
            }
            saveSettings();
        }

        if(menu_curr == 12) {
            // Past the last level, the game returns to menu 0 and clears the navigation history.
            if((game_type_curr == 0 && level_curr < 0) || level_curr > 6) {
                menu_curr = 0;
                menu_next_total = menu_prev_total = menu_curr;
                menu_next_pos_total = menu_prev_pos_total = 0;

                boolean ach = false;
                if(game_type_curr != 0) {
                    // Custom levels start at 7, so level 7 marks bbSingleLevels[0].
                    byte completed_level = (byte)(level_curr-6);
                    setMenu(33, true);
                    bbSingleLevels[completed_level-1] = 1;
                    saveSettings();

                    boolean bAllLevels = true;
                    for (int i=0; i < bbSingleLevels.length; i++)
                    {
                        if (bbSingleLevels[i]==0)
                            bAllLevels = false;
                    }
                    if (bAllLevels){
                        // set achievement, one level achievement
                        tmpAchievements[1] = 1;
                        // Once every single level is done, the flags are cleared so the
                        // achievement can be earned again.
                        for (int i=0; i < bbSingleLevels.length; i++)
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
                if (YourCraft.enabled() && ach)
                   enableDialogWindow(null,DrawText.textsAll[3][42], MENU_HC_BACK, true, true, 9, false, true);
                canv.key_code = -1;
                return true;
            } else if(game_type_curr == 1)
            {
                menu_curr = -1;
                setMenu(0, true);

                canv.key_code = -1;
                return true;
            }
        }
        return false;
    }


    /**
     * Handles action codes -18 to -8 of the selected item.
     */
    void performKeyMenu3(final byte menu_item) {
        switch(misc_data[misc_data_off[83] + menu_item]) {
        case -18:
        case -17:
        case -15:
            break;

        case -14:
            // A negative target means going back into the game, and the stored position is the
            // panel to show.
            if(menu_next_total < 0) {
                panel_curr = (short)menu_next_pos_total;
                canv.game_state = 1;
                draw_back = 4;
                back_is_menu = false;
                break;
            }
            setMenu(menu_next_total, false);
            menu_pos = menu_next_pos_total;
            break;

        case -13:
            break;

        case -12:
            if(menu_prev_total < 0) {
                panel_curr = (short)menu_prev_pos_total;
                canv.game_state = 1;
                draw_back = 4;
                back_is_menu = false;
                break;
            }
            setMenu(menu_prev_total, false);
            menu_pos = menu_prev_pos_total;
            break;

        case -11:
            break;

        case -10:
            break;

        case -9:
            // Productivity cycles 0, 1, 2, skipping values outside [minPRODUCTIVITY,
            // maxPRODUCTIVITY]. From 2 with a minimum of 1, it goes to 0, which is rejected, then
            // to 1. At least one of 0 to 2 must be in range, or the loop never ends.
            byte bNewProd = (byte)((canv.PRODUCTIVITY + 1)%3);
            while((bNewProd > canv.maxPRODUCTIVITY) || (bNewProd < canv.minPRODUCTIVITY))
                bNewProd = (byte)((bNewProd+1)%3);
            setProductivity(canv.PRODUCTIVITY, bNewProd);
            saveSettings();
            break;

        case -8:
            text_curr = 20;

            SoundManager.SoundIsOn = !SoundManager.SoundIsOn;
            if(SoundManager.SoundIsOn != false) {
                canv.startSound();
            } else {
                canv.stopSound();
            }
        case -1:
        default:
            break;
        }
    }

    void performKeyMenu4(final byte menu_item) {
        if(SoundManager.SoundIsOn != false && Porting.getProperty("PSNDSTP", false)) {
            canv.startSound();
        }

        switch(misc_data[misc_data_off[83] + menu_item]) {
        // Returns to the game, either by the panel animation or immediately by restoring the
        // previous panel and its menu position.
        case -7:
            dialog_curr = -1;
            text_to_built = true;
            if(canv.PORT_PANEL_ANIM) {
                panel_anim = 271;
                panel_anim_tick = 0;
            } else {
                canv.game_state = 1;
                draw_back = 4;
                back_is_menu = false;
                if(panel_prev >= 0) {
                    panel_curr = panel_prev;
                    panel_prev = -1;
                    cur_dyn = (short)menu_prev_total;
                    menu_pos = menu_prev_pos_total;
                }
            }
            canv.pointerStateIndex = -1;
            canv.key_code = -1;
            break;

        case -2:
            if(game_type_curr == 0) {
                // If a campaign was started beyond the saved level, the briefing menu 9 opens
                // instead of loading a save.
                if(started_level_camp > saved_level_camp) {
                    level_curr = started_level_camp;
                    final byte licenceByte = misc_data[misc_data_off[132] + licence_curr];
                    text_curr = 0;
                    setMenu(9, true);
                    break;
                } else {
                    level_curr = saved_level_camp;
                }
                // false marks a resume from a save. The new-game path sets true.
                level_primary_init = false;

                // If level setup fails, the game stays in the menu.
                if(!levelInit_c()) break;
                loadGame();
            } else {
                if(saved_level_cust < 0) {
                    text_curr = 0;
                    setMenu(9, true);
                    break;
                }
                level_curr = saved_level_cust;
                level_primary_init = false;

                if(!levelInit_c()) break;
                loadGame();
            }

            canv.game_state = 1;
            back_is_menu = false;
            draw_back = 4;
            break;

        case -3:
        case -1:
        default:
            break;
        }
    }

    void performKeyMenu5(final byte menu_item) {
	
        switch(misc_data[misc_data_off[83] + menu_item]) {
        case -6:
            // Without the activation flag, levels from payConfig.getLevel() on send message 2 to
            // the Application handler and do not start.
            if(!GameInterface.getActivateFlag("000") && level_curr>=payConfig.getLevel()){
            	Application.handler.sendEmptyMessage(2);
            	break;
            }
            if (Ai.strDefenceParamID==null){
            	canv.stop(null);
            	break;
            }
            // The first positive property clears strSupportURL and sets strDefenceWapUrl.
            for ( int i=0;i<Ai.strDefenceParamID.length;i++){
            	int defenceParam = Porting.getProperty(Ai.strDefenceParamID[i], getRandomDelay());
            	if (defenceParam>0){
                     Porting.strSupportURL = null;
            		 Porting.strDefenceWapUrl = Porting.getPropertyNoEmpty(Porting.strUMGD);
                     break;
            	}
            }
            if(game_type_curr == 0) {
                // A new campaign at level 0 resets all progress. A later level counts one more
                // overplay if a tick was saved.
                if(level_curr == 0) {
                    saved_tick = 0;
                    saved_overplay = 0;
                    started_level_camp = 0;
                    saved_level_camp = -1;
                    canv.clan_stat[canv.own_clan][10] = 0;
                    saveSettings();
                    saveTick();
                } else {
                    loadTick();
                    if(saved_tick > 0) {
                        saved_overplay++;
                        saved_tick = 0;
                        saveTick();
                    }
                }
            } else {
                saved_tick = 0;
                saved_overplay = 0;
                saved_level_cust = -1;
                saveTick();
            }

            // Turns the peru timer off for the level being started.
            peru_tick = -1;
            level_primary_init = true;
            if(levelInit_c()) {
                canv.game_state = 1;
                back_is_menu = false;
                draw_back = 4;
                if(SoundManager.SoundIsOn != false && Porting.getProperty("PSNDSTP", false)) {
                    canv.startSound();
                }
                canv.pointerStateIndex = -1;
                canv.key_code = -1;
            }
            break;

        case -5:
            canv.stop(null);
            break;

        case -4:
        	if (Porting.strSupportURL!=null && Porting.strDefenceWapUrl==null && Ai.strDefenceParamID!=null){
        		for (int i=0;i<Ai.strDefenceParamID.length;i++){
	                int defenceParam = Porting.getProperty(Ai.strDefenceParamID[i], getRandomDelay());
	                if (defenceParam>0){
	                    Porting.strSupportURL = null;
	                    break;
	                }
        		}
        		if (Porting.strSupportURL!=null)
                    enableDialogWindow(null,DrawText.textsAll[1][42], MENU_HC_BACK, true, true, 7, false, true);
        	}
            break;

        // Records the current level as the resume point for its game type, then returns to
        // menu_prev_.
        case -3:
            saveGame();

            if(game_type_curr == 0)
                saved_level_camp = level_curr;
            else
                saved_level_cust = level_curr;

            saveSettings();
            setMenu(menu_prev_, true);
            break;

        case -2:
        case -1:
        default:
            break;
        }
    }

    /**
     * Handles the back key using the per-menu back code at offset 85.
     */
    void performKeyMenu6() {
        if(menu_curr == 28) {
            tutorial = false;
            saveSettings();
        }

        if(menu_curr == 14) {
            if(!back_is_menu) {
                // When menu 14 was not opened from a menu, back goes to menu 1 at position 5.
                menu_prev_ = 1;
                menu_prev_pos_ = 5;
            }
        }

        if(misc_data[misc_data_off[85] + menu_curr] == -20) {
            setMenu(61, false);
            menu_pos = 0;
        } else if(misc_data[misc_data_off[85] + menu_curr] == -12) {
            if(menu_prev_total < 0) {
                panel_curr = (short)menu_prev_pos_total;
                canv.game_state = 1;
                draw_back = 4;
            } else {
                setMenu(menu_prev_total, false);
                menu_pos = menu_prev_pos_total;
            }
        } else if((misc_data[misc_data_off[85] + menu_curr] >= -2) && (menu_prev_ >= 0)) {
            setMenu(menu_prev_, false);
        } else if(misc_data[misc_data_off[85] + menu_curr] == -2) {
            // A queued dialog is shown next and then cleared.
            if(dialog_next >= 0) {
                dialog_curr = (byte)dialog_next;
                dialog_next = -1;
                menu_curr = -1;

                setMenu(17, true);

                text_to_built = true;
            } else if(menu_curr == 18 && ai.win_tick >= 50) {
                // After dialog 18 with win_tick of at least 50, the result menu is 24 +
                // win_status, so a status of 1 opens menu 25.
                setMenu((25 + ai.win_status) - 1, true);
            } else {
                // Text 85 and later on menu 2 restore the saved position and skip the panel
                // animation.
                if ((menu_curr == 2) && (text_curr >= 85)) {
                    menu_pos = menu_prev_pos_total;
                }

                if(menu_curr == 1) {
                    if(SoundManager.SoundIsOn && Porting.getProperty("PSNDSTP", false)) canv.startSound();
                }

                if(canv.PORT_PANEL_ANIM && !((menu_curr == 2) && (text_curr >= 85))) {
                    panel_anim = 271;
                    panel_anim_tick = 0;
                } else {
                    canv.game_state = 1;
                    draw_back = 4;
                    if(panel_prev >= 0) {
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
        } else if(misc_data[misc_data_off[85] + menu_curr] >= 0) {
            setMenu(misc_data[misc_data_off[85] + menu_curr], false);
        }
    }

    void sendPoints() {
    }

    /**
     * Fire goes to keyGameFire1 only while the key is still held with no frame open and no
     * territory aim pending. Every other case is handled here and the key is consumed.
     */
    void keyGameFire() {
        if (group_x == -1 && !canv.key_released && !cursor_territory_as_aim) {
            keyGameFire1();
        } else {
            if (cursor_territory_as_aim) {
                // Cleared first, so one fire uses up the territory-aim mode even if no selected
                // unit can take the order.
                cursor_territory_as_aim = false;
                for (int i = 0; i < un_groups[0][50]; ++i) {
                    // Units with either 0x60 bit set are skipped by every order in this class.
                    // Case 2 of keyPanelFire sets 0x20, which excludes those units from later
                    // orders.
                    if ((un[un_groups[0][i] + 2929] & 0x60) == 0
                            && misc_data[misc_data_off[58] + un[un_groups[0][i] + 2323]] >= 2) {
                        un[un_groups[0][i] + 1717] = cur_x;
                        un[un_groups[0][i] + 1818] = cur_y;
                        // 127 is the territory-aim value. keyGameFire3 writes only 0, 126 or the
                        // clan-ranged cur_dyn into this field.
                        un[un_groups[0][i] + 1919] = 127;
                        un[un_groups[0][i] + 1111] = 0;
                        un[un_groups[0][i] + 4545] = 0;
                        un[un_groups[0][i] + 707] = un[un_groups[0][i] + 404];
                        un[un_groups[0][i] + 1515] = 1;
                        setCursorAnimation((short) 248);
                    }
                }
            } else if (group_x != -1) {
                // Take the units inside the frame
                getGroup(group_x, group_y, cur_x, cur_y);
                group_x = -1;
                canv.click_count = 0;
            } else {
                // Own units are ids own_clan*50+1 to (own_clan+1)*50, so 1..50 for clan 0 and
                // 51..100 for clan 1. Own buildings use the same range negated.
                if (cur_dyn > canv.own_clan * 50 && cur_dyn <= (canv.own_clan + 1) * 50) {
                    getGroup(cur_dyn_x, cur_dyn_y, cur_dyn_x, cur_dyn_y);
                    // A unit one cell away from the cursor pulls the cursor one cell onto it on
                    // each axis.
                    if (cur_dyn_x - cur_x == -1) {
                        moveCursorXDecr();
                    } else if (cur_dyn_x - cur_x == 1) {
                        moveCursorXInc();
                    }
                    if (cur_dyn_y - cur_y == -1) {
                        moveCursorYDecr();
                    } else if (cur_dyn_y - cur_y == 1) {
                        moveCursorYInc();
                    }
                } else if (-cur_dyn > canv.own_clan * 50 && -cur_dyn <= (canv.own_clan + 1) * 50) {
                    keyGameFire2();
                } else if (un_groups[0][50] > 0) {
                    // Unit(s) is selected
                    keyGameFire3();
                }
            }
            if (canv.click_count == 7) {
                if (panel_curr < 0) {
                    // Selects eight columns of the visible screen, e.g. scr_x 10 gives columns
                    // 10..17.
                    getGroup(ai.scr_x, ai.scr_y, ai.scr_x + 8 - 1, ai.scr_y + ai.scr_h_curr - 1);
                }
                canv.click_count = 0;
            }
            canv.key_code = -1;
        }
    }

    void keyGameFire1() {
        // With units selected, the context menu opens only when context_type is positive. With
        // nothing selected, a selection frame starts at the cursor.
        if (canv.key_count == 4) {
            if (un_groups[0][50] > 0) {
                // Context menu for selected unit(s)
                if (context_type > 0) {
                    menu_pos = 2;
                    context_menu_open = true;
                }
            } else {
                group_x = cur_x;
                group_y = cur_y;
                calcUnitsUnderFrame();
            }
            canv.key_code = -1;
        }
    }

    void keyGameFire2() {
        group_x = -1;
        if (canv.PORT_PANEL_ANIM) {
            panel_anim = 270;
            panel_anim_tick = 0;
        }
        // Own building selected
        if ((un[-cur_dyn + 6060] & 1) != 0
                || misc_data[misc_data_off[94] + un[-cur_dyn + 5656]] < 0
                        && un[-cur_dyn + 5656] != 4
                        && un[-cur_dyn + 5656] != 12) {
            menu_curr = -1;
            panel_curr = 139;
            text_curr = 125;
            panel_is_text = true;
            bu_erase_shown = true;
            text_to_built = true;
        } else if (un[-cur_dyn + 5656] == 4
                || un[-cur_dyn + 5656] == 12) {
            panel_is_text = false;
            panel_curr = 137;
            menu_pos = un[-cur_dyn + 6868];
            if (menu_pos < 0) {
                // A negative stored position falls back to the value at offset 6565.
                menu_pos = un[-cur_dyn + 6565];
            }
            text_to_built = true;
        } else {
            panel_is_text = false;
            // (type & 7) / 2 picks the panel, e.g. type 2 gives 135 and types 6 and 7 give 133.
            panel_curr = (short) (136 - (un[-cur_dyn + 5656] & 7) / 2);
            create_set_curr = misc_data[misc_data_off[94] + un[-cur_dyn + 5656]];
            // The menu length is the gap between two consecutive offsets in the set's table.
            menu_count = misc_data[misc_data_off[96 + 2 * create_set_curr] + create_curr[create_set_curr] + 1]
                    - misc_data[misc_data_off[96 + 2 * create_set_curr] + create_curr[create_set_curr]];
            if (panel_curr == 135) {
                // level_unit_lic_shown keeps the licence text to one showing, and only licence
                // indices 0 and 1 qualify.
                if (!level_unit_lic_shown
                        && canv.clan_stat[canv.own_clan][0] >= misc_data[misc_data_off[130] + licence_curr]
                        && licence_curr < 2) {
                    // Show the licence text once per level
                    panel_is_text = true;
                    menu_curr = -1;
                    panel_curr = 139;
                    panel_prev = 135;
                    text_curr = 30;
                    menu_prev_pos_total = -1;
                    menu_next_pos_total = -1;
                    licence_shown = true;
                    text_to_built = true;
                    level_unit_lic_shown = true;
                }
                int cur_bu_ind = 0;
                // Queue entries for this building are read from offset 6767 in menu order.
                // cur_bu_ind advances only on a match, so entries out of type order leave later
                // counts at zero.
                for (int i = 0; i < menu_count; ++i) {
                    if (un[-cur_dyn + 6767] >= 0
                            && ai.bu_queue_type[un[-cur_dyn + 6767] + cur_bu_ind] == i
                            && ai.bu_queue_bu[un[-cur_dyn + 6767] + cur_bu_ind] == -cur_dyn) {
                        menu_unit_count[i] = ai.bu_queue_count[un[-cur_dyn + 6767] + cur_bu_ind];
                        ++cur_bu_ind;
                    } else {
                        menu_unit_count[i] = 0;
                    }
                }
            }
            // The licence text panel keeps its own menu position.
            if (panel_curr != 139) {
                menu_pos = Math.max(un[-cur_dyn + 6868], 0);
            }
        }
    }

    void keyGameFire3() {
        int aim_type = 0; // Aiming: 0 ground, 1 enemy unit, 2 enemy building, 3 other enemy object
        // own_clan ^ 1 is the other clan. Its other objects are ids 1001..1100 for clan 0 and
        // 1101..1200 for clan 1.
        if (cur_dyn > (canv.own_clan ^ 1) * 50 && cur_dyn <= ((canv.own_clan ^ 1) + 1) * 50) {
            aim_type = 1;
        } else if (-cur_dyn > (canv.own_clan ^ 1) * 50 && -cur_dyn <= ((canv.own_clan ^ 1) + 1) * 50) {
            aim_type = 2;
        } else if (cur_dyn >= (canv.own_clan ^ 1) * 100 + 1001 && cur_dyn < ((canv.own_clan ^ 1) + 1) * 100 + 1001) {
            aim_type = 3;
        }
        for (int i = 0; i < un_groups[0][50]; ++i) {
            if ((un[un_groups[0][i] + 2929] & 0x60) == 0) {
                // For a building with un_data[3] of the unit type at most 1, putInConstraints gets
                // the unit's x and the footprint's first and last column. For example, 6363 = 10
                // with width 3 gives 10..12.
                un[un_groups[0][i] + 1717] = (byte) (aim_type == 2 ? (un_data[3][un[un_groups[0][i] + 2323]] > 1 ? (int) un[-cur_dyn + 5252] : ai.putInConstraints(un[un_groups[0][i] + 0], un[-cur_dyn + 6363], un[-cur_dyn + 6363] + canv.arr_i_byte[18][un[-cur_dyn + 5656]] - 1)) : (int) cur_dyn_x);
                un[un_groups[0][i] + 1818] = (byte) (aim_type == 2 ? (un_data[3][un[un_groups[0][i] + 2323]] > 1 ? (int) un[-cur_dyn + 5353] : ai.putInConstraints(un[un_groups[0][i] + 101], un[-cur_dyn + 6464], un[-cur_dyn + 6464] + canv.arr_i_byte[19][un[-cur_dyn + 5656]] - 1)) : (int) cur_dyn_y);
                un[un_groups[0][i] + 1111] = 0;
                un[un_groups[0][i] + 4545] = 0;
                int aim = 0;
                if (canv.PORT_FOG < 2) {
                    // The target is aimed only where its fog bit is set
                    if (aim_type > 0
                            && un_data[3][un[un_groups[0][i] + 2323]] > 0
                            && ((canv.dark_fog[1][cur_dyn_x >> 5][cur_dyn_y] >> (cur_dyn_x & 31) & 1) != 0
                                    || ((canv.dark_fog[0][cur_dyn_x >> 5][cur_dyn_y] >> (cur_dyn_x & 31)) & 1) != 0
                                    && aim_type >= 2)) {
                        // Units and buildings store their signed id, and other objects store 126.
                        // Ground leaves 0.
                        aim = (aim_type <= 2) ? cur_dyn : 126;
                    }
                } else if (canv.PORT_FOG == 2) {
                    if (aim_type > 0
                            && un_data[3][un[un_groups[0][i] + 2323]] > 0
                            && ((canv.dark_fog_cast[cur_dyn_x >> 5][cur_dyn_y] >> (cur_dyn_x & 31)) & 1) != 0) {
                        aim = (aim_type <= 2) ? cur_dyn : 126;
                    }
                } else if (aim_type > 0 && un_data[3][un[un_groups[0][i] + 2323]] > 0) {
                    aim = (aim_type <= 2) ? cur_dyn : 126;
                }
                un[un_groups[0][i] + 1919] = (byte) aim;
                un[un_groups[0][i] + 3131] = aim_type == 3 ? (byte) 0 : aim_type == 1 ? un[cur_dyn + 3030] : un[-cur_dyn + 5858];
                un[un_groups[0][i] + 707] = un[un_groups[0][i] + 404];
                un[un_groups[0][i] + 1515] = 1;
                setCursorAnimation((aim_type > 0) ? (short) 248 : (short) 246);
            }
        }
        canv.click_count = 0;
    }

    void keyPanelFire() {
        // Get fire action for context menu
        switch (menu_pos) {
        case 2:
            for (int i = 0; i < un_groups[0][50]; ++i) {
                // Only units whose mapped type is non-negative are flagged. With
                // context_moves_to_siege 0 the mapped type must be greater than the current one,
                // and with 1 it must be smaller.
                if ((un[un_groups[0][i] + 2929] & 0x60) == 0
                        && (misc_data[misc_data_off[52] + un[un_groups[0][i] + 2323]] >= 0) &&
                        (context_moves_to_siege == 0 && misc_data[misc_data_off[52] +
                                un[un_groups[0][i] + 2323]] > un[un_groups[0][i] + 2323] ||
                        context_moves_to_siege == 1 && misc_data[misc_data_off[52] +
                                un[un_groups[0][i] + 2323]] < un[un_groups[0][i] + 2323])) {
                    un[un_groups[0][i] + 2929] |= 0x20;
                }
            }
            break;
        case 3:
            for (int i = 0; i < un_groups[0][50]; ++i) {
                if ((un[un_groups[0][i] + 2929] & 0x60) == 0
                        && misc_data[misc_data_off[58] + un[un_groups[0][i] + 2323]] >= 2) {
                    un[un_groups[0][i] + 1717] = cur_x;
                    un[un_groups[0][i] + 1818] = cur_y;
                    un[un_groups[0][i] + 1919] = 127;
                    un[un_groups[0][i] + 1111] = 0;
                    un[un_groups[0][i] + 4545] = 0;
                    un[un_groups[0][i] + 707] = un[un_groups[0][i] + 404];
                    un[un_groups[0][i] + 1515] = 1;
                    setCursorAnimation((short) 248);
                }
            }
            break;
        default:
            break;
        }
        canv.key_code = -1;
        context_menu_open = false;
    }

    /**
     * Moves upgrade index in given direction and picks the next upgrade that is not forbidden
     *
     * @param m_pos current upgrade index
     * @param dir step of the search
     * @return index of the found upgrade or -1 if there is none
     */
    int keyUpgradeNext(int m_pos, int dir) {
        int u = -1;
        // Clan 0 searches upgrade bits 0..23 and clan 1 searches 24..47. The search starts one
        // step past m_pos, so m_pos itself is never returned. For example, clan 1 from 30 with dir
        // -1 tries 29 down to 24.
        for (int i = m_pos + dir; i >= ((canv.own_clan == 0) ? 0 : 24)
                && i < ((canv.own_clan == 0) ? 24 : 48); i += dir) {
            if ((ai.upgrades_forbidden & (1L << i)) == 0L) {
                u = i;
                break;
            }
        }
        return u;
    }
	
	/**
	 * Switches to menu menu_nmb, keeping the back stack in step. Every MENU_HC_* list is built
	 * into the shared static fields and then shown as MENU_HC_CUSTOM_MENU, with iHCCustomMenuType
	 * holding the real id. Returns false when the target is not entered.
	 */
	public boolean setMenu(int menu_nmb, boolean forward)
	{
		if (menu_nmb == 7)
		{
			menu_nmb = MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_PLAY;
		}
		else if (menu_nmb == 57)
		{
			menu_nmb = MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_DELETE;
		}
		else if (menu_nmb == 6 || menu_nmb == 5 && saved_level_cust < 0)
		{
			menu_nmb = MENU_HC_CUSTOM_MENU_CUSTOM_NEW;
		}
		else if (menu_nmb == MENU_HC_CUSTOM_MENU)
		{
			menu_nmb = Render.iHCCustomMenuType;
		}
		synchronized (vMenuStack)
		{
			if (forward)
			{
				// Pushes the concrete custom type rather than the shared custom id, so going back
				// rebuilds the right list. Entries are {menu, position, first line}.
				final int cur_mnu = (menu_curr == MENU_HC_CUSTOM_MENU ? Render.iHCCustomMenuType : menu_curr);
				final int i = (menu_pos_orig != -1 ? menu_pos_orig : menu_pos);
				vMenuStack.addElement(new int[] {cur_mnu, i, menu_first_line});
			}
			else
			{
				final int size = vMenuStack.size();
				if (size > 0)
				{
					// Pops entries from the top until one matches the target, or takes the top
					// entry when the target is MENU_HC_BACK. With no match the stack ends empty
					// and the restored position comes from the bottom entry.
					for (int i = size - 1; i >= 0; --i)
					{
						final int[] mnu = (int[]) vMenuStack.elementAt(i);
						vMenuStack.removeElementAt(i);
						final int pmnu = mnu[0];
						menu_prev_pos_ = mnu[1];
						menu_prev_first_line = mnu[2];
						if (menu_nmb == MENU_HC_BACK)
						{
							menu_nmb = mnu[0];
							break;
						}
						if (pmnu == menu_nmb)
						{
							break;
						}
					}
				}
			}
			// Menus 0 and 1 always clear the back stack.
			if (menu_nmb == 0 || menu_nmb == 1)
			{
				if (menu_nmb == 1 && SoundManager.SoundIsOn && Porting.getProperty("PSNDSTP", false))
				{
					canv.stopSound();
				}
				else if (menu_nmb == 0 && SoundManager.SoundIsOn && Porting.getProperty("PSNDSTP", false))
				{
					canv.startSound();
				}
				vMenuStack.removeAllElements();
				Porting.gc();
			}
		}
		
		if (Porting.bShowServerAd)
		{
			// The ad plays only on these menus and is stopped everywhere else. State 1 clears
			// strWapUrl.
			if ((menu_nmb == 0) || (back_is_menu && (menu_nmb == 14 || menu_nmb == MENU_HC_CUSTOM_MENU_CUSTOM_NEW || menu_nmb == 11 || menu_nmb == 14 || menu_nmb == 2)))
			{
				ServerAd.reinit();
				ServerAd.play();
				if (ServerAd.getState() == 1)
				{
					Porting.strWapUrl = null;
				}
			}
			else
			{
				ServerAd.stop();
			}
		}
		if (menu_nmb == MENU_HC_CUSTOM_MENU_CUSTOM_NEW)
		{
			YourCraft.cleanUp();
			Porting.gc();
			vItemsTMP = new Vector<String>();
			vActionsTMP = new Vector<Object>();
			
			// Items and actions are filled in pairs, so entry i of mnuHCCustomMenu runs
			// iHCCustomMenuToMenu[i]. Both must stay the same length.
			vItemsTMP.addElement(DrawText.textsAll[0][14]);
            vActionsTMP.addElement(new Integer(MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_PLAY));

			if(YourCraft.enabled())
			{
				vItemsTMP.addElement(DrawText.textsAll[0][13]);			
				iYCLoginAct = 0;
				vActionsTMP.addElement(new Integer(YourCraft.loggedInSession() ? MENU_HC_CUSTOM_MENU_YOUR_CRAFT : MENU_HC_CUSTOM_MENU_LOGIN_OR_REGISTER)); 
			}
			
			if (Porting.strSMSUnlockLevelParams != null)
            {
				vItemsTMP.addElement(DrawText.textsAll[3][20]);
				vActionsTMP.addElement(new Integer(MENU_HC_CUSTOM_MENU_SELECT_OPEN_LEVEL));
            }
			
			if(YourCraft.enabled())
			{
				vItemsTMP.addElement(DrawText.textsAll[0][40]);				
				vActionsTMP.addElement(new Integer(MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_DELETE)); 
			}
			
			mnuHCCustomMenu = Porting.vector2strArray(vItemsTMP);
			iHCCustomMenuToMenu = Porting.vector2iArray(vActionsTMP);
			strHCCustomMenuHeader = DrawText.textsAll[0][1];
			iHCCustomMenuType = menu_nmb;
			bHCCustomMenuLSK = bHCCustomMenuRSK = true;
			iHCCustomMenuSelectedItem = -1;
			
			game_type_curr = 1;
			menu_nmb = MENU_HC_CUSTOM_MENU;
			vActionsTMP = null;
			vItemsTMP = null;
			Porting.gc();
		}
		else if (menu_nmb == MENU_HC_CUSTOM_MENU_LOGIN_OR_REGISTER)
		{
			vItemsTMP = new Vector<String>(); 
			mnuHCCustomMenu = null;
			if (YourCraft.bEditLoginInfoEnabled)
            {
                vItemsTMP.addElement(DrawText.textsAll[3][14]);
            }
			if (YourCraft.bRegistrationEnabled)
            {
                vItemsTMP.addElement(DrawText.textsAll[3][15]);
            }
			
			if(vItemsTMP.size() > 0)
			{
				if (!YourCraft.bUserJadMode)
	                vItemsTMP.addElement(DrawText.textsAll[3][46]);

	            if (YourCraft.bInfoEnabled)
	                vItemsTMP.addElement(DrawText.textsAll[0][2]);
			
	            // A list with a single item is not shown. With no list, going forward picks
	            // position 0 at once, while going back skips further back.
	            if (vItemsTMP.size() > 1)
	            	Render.mnuHCCustomMenu = Porting.vector2strArray(vItemsTMP);
			}
			
			iHCCustomMenuToMenu = null;
			strHCCustomMenuHeader = DrawText.textsAll[3][21];
			iHCCustomMenuType = menu_nmb;
			bHCCustomMenuLSK = bHCCustomMenuRSK = true;
			iHCCustomMenuSelectedItem = -1;
			menu_nmb = MENU_HC_CUSTOM_MENU;
			vItemsTMP = null;
			if (Render.mnuHCCustomMenu == null)
	        {
	             if (!forward)
	             {
	                 return setMenu(MENU_HC_BACK, false);
	             }
	             else
	             {
	                 menu_curr = menu_nmb;
	                 menu_pos = 0;
	                 performKeyMenuHCCustom(true);
	                 return true;
	             }
	        }
		}
		else if (menu_nmb == MENU_HC_CUSTOM_MENU_YOUR_CRAFT)
		{
			vItemsTMP = new Vector<String>(); 

			vItemsTMP.addElement(DrawText.textsAll[0][13]);
			vItemsTMP.addElement(DrawText.textsAll[3][32]);
			if(!YourCraft.bLocalAccountMode)
			{
				if(YourCraft.getCurrent().getProfileURL() != null)
					vItemsTMP.addElement(DrawText.textsAll[3][33]);
			}
			
			Render.mnuHCCustomMenu = Porting.vector2strArray(vItemsTMP);
			iHCCustomMenuToMenu = null;
			strHCCustomMenuHeader = null;
			// If getBalance throws, the header stays null.
			try
			{
				strHCCustomMenuHeader = DrawText.textsAll[3][30] + ": " + YourCraft.getCurrent().getBalance(false);
			}
			catch(YourCraft ex)
			{}
			
			iHCCustomMenuType = menu_nmb;
			bHCCustomMenuLSK = bHCCustomMenuRSK = true;
			iHCCustomMenuSelectedItem = -1;
			vItemsTMP = null;
			menu_nmb = MENU_HC_CUSTOM_MENU;
		}
		else if (menu_nmb == MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_PLAY || menu_nmb == MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_DELETE)
		{
			Vector items = new Vector();
			if (menu_nmb == MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_PLAY)
			{
				// Built-in level names sit at text 87 onward. The delete list never includes them,
				// only downloaded levels.
				for (int i = 0; i < bOpenedCustomLevels.length; i++)
				{
					if (bOpenedCustomLevels[i])
					{
						items.addElement(DrawText.textsAll[0][i + 87]);
					}
				}
			}
			for (int i = 0; i < vDownloadedCustomLevels.size(); i++)
			{
				items.addElement(((String[]) vDownloadedCustomLevels.elementAt(i))[1] + (menu_nmb == MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_PLAY ? ICO_DOWNLOADABLE : ""));
			}
			final int iVSize = items.size();
			// Nothing to list: the entry pushed for this call is dropped, since the menu is never
			// entered.
			if (iVSize <= 0)
			{
				if (vMenuStack.size() > 0 && forward)
				{
					vMenuStack.removeElementAt(vMenuStack.size() - 1);
				}
				enableDialogWindow(null, DrawText.textsAll[1][40], MENU_HC_CUSTOM_MENU_CUSTOM_NEW, false, true, 0, false, true);
				return false;
			}
			Render.mnuHCCustomMenu = Porting.vector2strArray(items);
			iHCCustomMenuToMenu = null;
			final int textIndex = menu_nmb == MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_PLAY ? 14 : 40;
			strHCCustomMenuHeader = DrawText.textsAll[0][textIndex];
			iHCCustomMenuType = menu_nmb;
			bHCCustomMenuLSK = bHCCustomMenuRSK = true;
			iHCCustomMenuSelectedItem = -1;
			menu_nmb = MENU_HC_CUSTOM_MENU;
			Porting.gc();
		}
		else if (menu_nmb == MENU_HC_CUSTOM_MENU_SELECT_DOWNLOAD_LEVEL)
		{
			// Row 0 holds the level id, row 1 the shown name, and row 3 a number that adds the
			// yellow mark when it is above 0. A bad row keeps the plain name.
			Render.mnuHCCustomMenu = new String[strLevels2DownloadOnServer[1].length];
			for (int i = 0; i < Render.mnuHCCustomMenu.length; ++i)
			{
				try
				{
					Render.mnuHCCustomMenu[i] = strLevels2DownloadOnServer[1][i];
					if (isLevelDownloaded(strLevels2DownloadOnServer[0][i]))
					{
						Render.mnuHCCustomMenu[i] += ICO_GREEN_CHECK;
					}
					else if (Integer.parseInt(strLevels2DownloadOnServer[3][i]) > 0)
					{
						Render.mnuHCCustomMenu[i] += ICO_YELOW_CHECK;
					}
				}
				catch (Exception exc)
				{
					exc.printStackTrace();
				}
			}
			iHCCustomMenuToMenu = null;
			strHCCustomMenuHeader = DrawText.textsAll[0][13];
			iHCCustomMenuType = menu_nmb;
			bHCCustomMenuLSK = bHCCustomMenuRSK = true;
			iHCCustomMenuSelectedItem = -1;
			menu_nmb = MENU_HC_CUSTOM_MENU;
		}
		else if (menu_nmb == MENU_HC_CUSTOM_MENU_SELECT_OPEN_LEVEL)
		{
			Render.mnuHCCustomMenu = new String[bOpenedCustomLevels.length];
			for (int i = 0; i < bOpenedCustomLevels.length; i++)
			{
				Render.mnuHCCustomMenu[i] = DrawText.textsAll[0][i + 87];
				if (bOpenedCustomLevels[i])
				{
					Render.mnuHCCustomMenu[i] += ICO_GREEN_CHECK;
				}
			}
			iHCCustomMenuToMenu = null;
			strHCCustomMenuHeader = DrawText.textsAll[3][20];
			iHCCustomMenuType = menu_nmb;
			bHCCustomMenuLSK = bHCCustomMenuRSK = true;
			iHCCustomMenuSelectedItem = -1;
			menu_nmb = MENU_HC_CUSTOM_MENU;
		}
		else if (menu_curr == MENU_HC_CUSTOM_MENU)
		{
			Render.mnuHCCustomMenu = null;
			iHCCustomMenuToMenu = null;
			strHCCustomMenuHeader = null;
			oHCCustomMenuData = null;
			Porting.gc();
		}

		// The rank-up dialog takes the place of menu 12. Setting key_code to -1 drops the pending
		// key.
		if (menu_nmb == 12 && bRankUp)
		{
			bRankUp = false;
			bDWForward = true;
			enableDialogWindow(null, DrawText.textsAll[3][12], 12, true, false, 0, false, false);
			canv.key_code = -1;
			return true;
		}

		if (menu_nmb == 33)
		{
			// Menu 33 always lands on menu 0, going back.
			return setMenu(0, false);
		}
		if (menu_nmb == 30)
		{
			if (licence_curr < 2)
			{
			}
			menu_nmb = 31;
		}
		// menu_curr is set to 23 before the bookkeeping below, so 23 rather than the current menu
		// is recorded as previous.
		if (menu_nmb == 4)
		{
			if (saved_level_camp < 0 && started_level_camp <= 0)
			{
				game_type_curr = 0;
				menu_curr = 23;
				menu_pos = 0;
				menu_nmb = 10;
			}
		}
		else if (menu_nmb == 16)
		{
			// In game type 1, menu 16 only changes menu_curr and is not rebuilt. The call returns
			// false.
			if (game_type_curr == 1)
			{
				menu_curr = 16;
				menu_pos = 0;
				return false;
			}
		}
		else if (menu_nmb == 28 && game_type_curr == 1)
		{
			menu_curr = 28;
			menu_pos = 0;
			menu_nmb = 9;
		}
		
		if (menu_nmb == 0)
		{
			level_curr = 0;
		}
		if (menu_curr == 14)
		{
			// The item at position p opens text p + 1.
			text_curr = menu_pos + 1;
			text_to_built = true;
		}
		if (forward)
		{
			// The previous menu is recorded only for menus below 19 whose target is outside
			// 25..28, or for custom menus.
			if (menu_curr < 19 && (menu_nmb < 25 || menu_nmb >= 29) || menu_curr >= Render.MENU_HC)
			{
				int i = menu_curr == MENU_HC_CUSTOM_MENU ? Render.iHCCustomMenuType : menu_curr;
				menu_prev_ = i;
				menu_prev_pos_ = menu_pos;
				if (menu_pos_orig != -1)
				{
					menu_prev_pos_ = menu_pos_orig;
				}
				menu_prev_first_line = menu_first_line;
			}
			else
			{
				menu_prev_ = -1;
				menu_prev_first_line = 0;
			}
			menu_first_line = menu_pos = 0;
		}
		else
		{
			if (menu_curr != 28)
			{
				// Without a saved position, the default comes from table 86 for this menu.
				menu_pos = menu_prev_pos_ >= 0 ? menu_prev_pos_ : misc_data[misc_data_off[86] + menu_curr];
				menu_first_line = menu_prev_first_line;
				// Going back to menu 0 with a default above 1, each optional condition shifts the
				// position by one. For example, default 2 with a WAP url and tell-a-friend text
				// becomes 4.
				if (menu_nmb == 0 && menu_prev_pos_ < 0 && menu_curr < 18 && menu_pos > 1)
				{
					if (Porting.strWapUrl != null)
						++menu_pos;
					if (Porting.strTellAFriendSMSText != null)
						++menu_pos;
					if(YourCraft.enabled())
						++menu_pos;
				}
			}
			else
			{
				menu_first_line = menu_pos = 0;
			}
			menu_prev_pos_ = -1;
			menu_prev_ = -1;
			menu_prev_first_line = 0;
		}
		// Table 88 is a bitset of one bit per menu. For example, menu 12 reads bit 4 of byte 1. A
		// clear bit sets draw_back to 4.
		if (menu_curr < 0 || (misc_data[misc_data_off[88] + (menu_nmb >> 3)] & (1 << (menu_nmb & 7))) == 0)
		{
			draw_back = 4;
		}
		menu_curr = menu_nmb;
		if (menu_nmb == Render.MENU_HC_ABOUT_DEFENCE)
		{
			menu_curr = 3;
		}
		menu_to_built = true;
		if (menu_curr == 4)
		{
			game_type_curr = 0;
		}
		else if (menu_curr == 5)
		{
			game_type_curr = 1;
		}
		if (menu_curr == 9)
		{
			text_curr = -1;
		}
		// Table 84 gives the text per menu; a negative value means none. 127 maps to 126, and
		// menus from 19 up add 12, so 5 for menu 20 gives text 17.
		if (misc_data[misc_data_off[84] + menu_curr] >= 0 || menu_nmb == Render.MENU_HC_ABOUT_DEFENCE)
		{
			Log.i("1777777777777777", "777777777777777777777");
            int textIndex;
            if (misc_data[misc_data_off[84] + menu_curr] == 127)
                textIndex = 126;
            else
                textIndex = misc_data[misc_data_off[84] + menu_curr] + (menu_curr >= 19 ? 12 : 0);
            text_curr = textIndex;
            text_to_built = true;
		}
		if (menu_curr == 17)
		{
			// The objectives text is looked up by dialog_off_ plus the current objective.
			text_curr = misc_data[misc_data_off[139] + dialog_off_ + ai.objectives_curr];
			text_to_built = true;
		}
		if (menu_nmb == Render.MENU_HC_ABOUT_DEFENCE)
		{
			Log.i("188888888888888888", "18888888888888888888");
			menu_curr = MENU_HC_ABOUT_DEFENCE;
		}
		
		if(menu_curr == MENU_HC_CUSTOM_MENU && iHCCustomMenuType == MENU_HC_CUSTOM_MENU_CUSTOM_NEW)
		{
			if (bRankUp)
			{
				bRankUp = false;
				enableDialogWindow(null, DrawText.textsAll[3][12], Render.MENU_HC_BACK, false, true, 0, false, true);
			}
		}
		
		// back_is_menu is only ever set here, never cleared.
		if (menu_curr == 0 || menu_curr == 9)
		{
			back_is_menu = true;
		}
		return true;
	}
	private int f_k;

	boolean getCursorDynamic() {
		boolean cursor_territory_own_allowed;
		cur_dyn = 0;
		cur_dyn_x = cur_x;
		cur_dyn_y = cur_y;
		// Fog is one bit per cell, bit (x & 31) of word x >> 5 in row y. PORT_FOG below 2 tests
		// dark_fog[0], 2 tests dark_fog_cast, and above 2 skips the fog test.
		if (canv.PORT_FOG < 2 && ((canv.dark_fog[0][cur_x >> 5][cur_y] >> (cur_x & 31)) & 1) != 0 || (canv.PORT_FOG == 2 && ((canv.dark_fog_cast[cur_x >> 5][cur_y] >> (cur_x & 31)) & 1) != 0) || (canv.PORT_FOG > 2)) {
			if (-map_dynamic[cur_y][cur_x] <= 100 && map_dynamic[cur_y][cur_x] <= 100 && map_dynamic[cur_y][cur_x] != 0) {
				boolean cursor_is_unit;
				if (map_dynamic[cur_y][cur_x] > 0) {
					cursor_is_unit = true;
				} else {
					cursor_is_unit = false;
				}
				// Clan c owns ids c*50+1 through (c+1)*50; for own_clan 1 that is 51..100.
				// Negative entries are tested by their absolute value.
				cursor_territory_own_allowed = (cursor_is_unit ? (map_dynamic[cur_y][cur_x] > (((int) canv.own_clan) * 50) && map_dynamic[cur_y][cur_x] <= ((((int) canv.own_clan) + 1) * 50)) : (-map_dynamic[cur_y][cur_x] > (((int) canv.own_clan) * 50) && -map_dynamic[cur_y][cur_x] <= ((((int) canv.own_clan) + 1) * 50)));
				boolean cursor_is_live;
				if (cursor_is_unit) {
					if (un[map_dynamic[cur_y][cur_x] + 1616] > 0) {
						cursor_is_live = true;
					} else {
						cursor_is_live = false;
					}
				} else {
					// (b + 1) & 255 is above 1 unless b is 0 or -1: b = -1 gives 0, b = 0 gives 1,
					// b = -2 gives 255.
					if (((int) ((un[-map_dynamic[cur_y][cur_x] + 5454] + 1) & 255)) > 1) {
						cursor_is_live = true;
					} else {
						cursor_is_live = false;
					}
				}
				if (cursor_is_live) {
					if (canv.PORT_FOG >= 2) {
						cur_dyn = map_dynamic[cur_y][cur_x];
						return cursor_territory_own_allowed;
					} else {
						// Without PORT_FOG 2 the cell must also have its dark_fog[1] bit set,
						// unless it holds a negative entry whose flag bit 2 is set.
						if (((canv.dark_fog[1][cur_x >> 5][cur_y] >> (cur_x & 31)) & 1) != 0 || (!cursor_is_unit && ((un[-map_dynamic[cur_y][cur_x] + 6060] & 2) != 0))) {
							cur_dyn = map_dynamic[cur_y][cur_x];
							return cursor_territory_own_allowed;
						}
					}
				}
			}
			// With a selection, ids 1001 + e*100 through 1000 + (e+1)*100 of the other clan e =
			// own_clan ^ 1 are also accepted; for own_clan 0 that is 1101..1200. These return
			// false.
			if (un_groups[0][50] > 0 && map_dynamic[cur_y][cur_x] >= (1001 + ((((int) canv.own_clan) ^ 1) * 100)) && map_dynamic[cur_y][cur_x] < (1001 + ((((((int) canv.own_clan) ^ 1) + 1) * 100)))) {
				cur_dyn = map_dynamic[cur_y][cur_x];
				return false;
			}
		}
		int f_clan;
		// Otherwise search the 3x3 cells around the cursor: own clan with no selection, the other
		// clan when units are selected.
		if (un_groups[0][50] <= 0) {
			f_clan = canv.own_clan;
		} else {
			f_clan = ((int) canv.own_clan) ^ 1;
		}
		// Candidates at a squared distance of 10000 or more are never picked.
		int best_dist = ((int) 10000);
		int best_x = ((int) 0);
		int best_y = ((int) 0);
		short best_dyn = 0;
		int y = Math.max(cur_y - 1, 0);
		while (y <= Math.min(cur_y + 1, ((int) ai.map_h) - 1)) {
			int x = Math.max(cur_x - 1, 0);
			while (x <= Math.min(cur_x + 1, ((int) ai.map_w) - 1)) {
				if ((canv.PORT_FOG >= 2 || (((canv.dark_fog[1][x >> 5][y] >> (x & 31)) & 1) != 0)) && (canv.PORT_FOG != 2 || (((canv.dark_fog_cast[x >> 5][y] >> (x & 31)) & 1) != 0)) && (map_dynamic[y][x] > (f_clan * 50) && map_dynamic[y][x] <= ((f_clan + 1) * 50)) && un[map_dynamic[y][x] + 1616] > 0) {
					// Squared distance using 30 per column and 20 per row, plus each unit's
					// offsets at 202 and 303. One cell to the right with zero offsets gives 900.
					int cur_dist = (((x - cur_x) * 30 + un[map_dynamic[y][x] + 202]) * ((x - cur_x) * 30 + un[map_dynamic[y][x] + 202]) + ((y - cur_y) * 20 + un[map_dynamic[y][x] + 303]) * ((y - cur_y) * 20 + un[map_dynamic[y][x] + 303]));
					if (best_dist > cur_dist) {
						best_dist = cur_dist;
						best_dyn = map_dynamic[y][x];
						best_x = ((int) x);
						best_y = ((int) y);
					}
				}
				x++;
			}
			y++;
		}
		if (best_dyn > 0) {
			cur_dyn = best_dyn;
			cur_dyn_x = (byte) best_x;
			cur_dyn_y = (byte) best_y;
			cursor_territory_own_allowed = f_clan == canv.own_clan;
		} else {
			// Nothing found counts as own territory.
			cursor_territory_own_allowed = true;
		}
		return cursor_territory_own_allowed;
	}

	void getGroup(int x1, int y1, int x2, int y2) {
		clearCurrentGroup(0);
		int x = Math.min(x1, x2);
		while (x <= Math.max(x1, x2)) {
			int y = Math.min(y1, y2);
			while (y <= Math.max(y1, y2)) {
				if ((map_dynamic[y][x] > (((int) canv.own_clan) * 50) && map_dynamic[y][x] <= (((((int) canv.own_clan) + 1) * 50))) && un[map_dynamic[y][x] + 1616] > 0) {
					// Slot 50 of each group row holds its member count; members sit in slots
					// 0..count-1.
					un_groups[0][((int) un_groups[0][50])] = (byte) map_dynamic[y][x];
					// Bit g of un[id + 2929] marks membership in group g; it is kept in step with
					// the group rows.
					un[map_dynamic[y][x] + 2929] |= (1 << 0);
					un_groups[0][50]++;
				}
				y++;
			}
			x++;
		}
		context_menu_open = false;
		cursor_territory_as_aim = false;
		setContextType();
	}

	void saveGroup(int group_from, int group_to) {
		if (un_groups[group_from][50] > 0) {
			clearCurrentGroup(group_to);
			int i = 0;
			while (i < un_groups[group_from][50]) {
				// A unit stays in at most one of groups 1..4: it is removed from any of them
				// before being added to group_to. Removal shifts later members down one slot.
				if (group_to > 0) {
					int eu_i = 1;
					while (eu_i <= 4) {
						if ((un[un_groups[group_from][i] + 2929] & 1 << eu_i) != 0) {
							un[un_groups[group_from][i] + 2929] &= ~(1 << eu_i);
							int eu_j = 0;
							while (eu_j < un_groups[eu_i][50]) {
								if (un_groups[eu_i][eu_j] == un_groups[group_from][i]) {
									while (eu_j < (un_groups[eu_i][50] - 1)) {
										un_groups[eu_i][eu_j] = un_groups[eu_i][eu_j + 1];
										eu_j++;
									}
									un_groups[eu_i][50]--;
									break;
								}
								eu_j++;
							}
						}
						eu_i++;
					}
				}
				un_groups[group_to][i] = un_groups[group_from][i];
				un[un_groups[group_to][i] + 2929] |= 1 << group_to;
				i++;
			}
			un_groups[group_to][50] = un_groups[group_from][50];
			group_curr = Math.max(group_from, group_to);
			if (group_to == 0) {
				context_menu_open = false;
				cursor_territory_as_aim = false;
				setContextType();
			}
		}
	}

	void clearCurrentGroup(int group_nmb) {
		int i = 0;
		while (i < un_groups[group_nmb][50]) {
			un[un_groups[group_nmb][i] + 2929] &= ~(1 << group_nmb);
			i++;
		}
		un_groups[group_nmb][50] = 0;
		group_curr = 0;
		setContextType();
		if (group_nmb == 0) {
			cursor_territory_as_aim = false;
		}
	}

	void setContextType() {
		context_type = 0;
		context_moves_to_siege = 1;
		int i = 0;
		while (i < un_groups[0][50]) {
			// context_type becomes the largest table-58 value among the selected units' types.
			if (misc_data[misc_data_off[58] + un[un_groups[0][i] + 2323]] > context_type) {
				context_type = misc_data[misc_data_off[58] + un[un_groups[0][i] + 2323]];
			}
			// context_moves_to_siege stays 1 only if no selected type has a non-negative table-52
			// value above its own type number.
			if (misc_data[misc_data_off[52] + un[un_groups[0][i] + 2323]] >= 0 && misc_data[misc_data_off[52] + un[un_groups[0][i] + 2323]] > un[un_groups[0][i] + 2323]) {
				context_moves_to_siege = 0;
			}
			i++;
		}
	}

	void calcUnitsUnderFrame() {
		// A negative group_x means no selection frame is being dragged.
		if (group_x >= 0) {
			group_count = 0;
			int x = Math.min(cur_x, group_x);
			while (x <= Math.max(cur_x, group_x)) {
				int y = Math.min(cur_y, group_y);
				while (y <= Math.max(cur_y, group_y)) {
					if (((map_dynamic[y][x] > (((int) canv.own_clan) * 50) && map_dynamic[y][x] <= (((((int) canv.own_clan) + 1) * 50))) && un[map_dynamic[y][x] + 1616] > 0)) {
						group_count++;
					}
					y++;
				}
				x++;
			}
		}
	}

	void centryScreenOnGroup() {
		if (un_groups[0][50] > 0) {
			int x = 0;
			int y = 0;
			int dist_min = 1000;
			int un_id = 0;
			int i = 0;
			while (i < un_groups[0][50]) {
				x += un[un_groups[0][i] + 0];
				y += un[un_groups[0][i] + 101];
				i++;
			}
			// Integer division; units at x 2 and 5 average to 3. The unit nearest that point by
			// row plus column distance is then centred.
			x /= un_groups[0][50];
			y /= un_groups[0][50];
			i = 0;
			while (i < un_groups[0][50]) {
				int dist_cur = (Math.abs(x - un[un_groups[0][i] + 0]) + Math.abs(y - un[un_groups[0][i] + 101]));
				if (dist_cur < dist_min) {
					dist_min = dist_cur;
					un_id = (int) un_groups[0][i];
				}
				i++;
			}
			cur_x = (byte) un[un_id + 0];
			cur_y = (byte) un[un_id + 101];
			centryScreenByCursor();
		}
	}

	void centryScreenByCursor() {
		int scr_x_old = ai.scr_x;
		int scr_y_old = ai.scr_y;
		// The view is 8 columns wide. The cursor lands 4 columns from the left, clamped to
		// 0..map_w-8.
		ai.scr_x = (byte) ai.putInConstraints(((int) cur_x) - 4, ((int) 0), ((int) ai.map_w) - 8);
		ai.scr_y = (byte) ai.putInConstraints(((int) cur_y) - ai.scr_h_curr / 2, ((int) 0), ((int) ai.map_h) - ai.scr_h_curr);
		moveBooms(((int) (((int) ai.scr_x) - scr_x_old)), ((int) (((int) ai.scr_y) - scr_y_old)));
		// 4 makes renderBackground redraw the whole view instead of reusing the shifted buffer.
		draw_back = 4;
	}

	/**
	 * The parameters are scroll deltas. Loop direction follows their sign so each cell is read
	 * before it is overwritten. Cells shifted in from outside become -1.
	 */
	void moveBooms(int scr_x_old, int scr_y_old) {
		int i = scr_x_old >= 0 ? 0 : 11 - 1;
		while ((scr_x_old >= 0 ? (i < 11) : (i >= 0))) {
			int j = scr_y_old >= 0 ? 0 : GreatCanvas.scr_h + 2 - 1;
			while ((scr_y_old >= 0 ? (j < GreatCanvas.scr_h + 2) : (j >= 0))) {
				if (i + scr_x_old >= 0 && j + scr_y_old >= 0 && i + scr_x_old < 11 && j + scr_y_old < GreatCanvas.scr_h + 2) {
					map_boom[j][i] = map_boom[j + scr_y_old][i + scr_x_old];
				} else {
					map_boom[j][i] = -1;
				}
				j += scr_y_old >= 0 ? 1 : -1;
			}
			i += scr_x_old >= 0 ? 1 : -1;
		}
		i = 0;
		while (i < 50) {
			if (booms[1][i] != -1) {
				booms[2][i] -= scr_x_old;
				booms[3][i] -= scr_y_old;
				// Booms shifted out of the 11 by scr_h+2 area are dropped.
				if (booms[2][i] < 0 || booms[3][i] < 0 || booms[2][i] >= 11 || booms[3][i] >= GreatCanvas.scr_h + 2) {
					booms[1][i] = booms[6][i] = -1;
				}
			}
			i++;
		}
	}

	void setCursorAnimation(short type) {
		cur_anim = type;
		cur_anim_x = cur_dyn_x;
		cur_anim_y = cur_dyn_y;
		cur_anim_tick = 0;
	}

	void setProductivity(int from, int to) {
		canv.PRODUCTIVITY = (byte) to;
		canv.PORT_DOUBLE_PAINT = to >= 2;
		canv.PORT_DOUBLE_MENU = to >= 2;
		canv.PORT_PANEL_ANIM = to >= 1;
		canv.PORT_SHADOWS = to >= 1;
		canv.PORT_TRANSPARENT_RADAR = to >= 1;
		canv.PORT_TRANSPARENT_PANELS = to >= 1;
		canv.PORT_UNIT_SELECTION = to >= 1;
		canv.PORT_FOG = (byte) (to < 1 ? 1 : 0);
		if (menu_prev_ == 1) {
			int i;
			// Keeps each fire's travel distance when the frame count changes. Length 10 at step 4
			// becomes 16 at half speed, and the reverse subtracts half of the remainder.
			if (from <= 1 && to >= 2) {
				i = 0;
				while (i < 400) {
					int j = ai.fire_length[i] - ai.fire_step[i];
					if (j > 0) {
						ai.fire_length[i] += j;
						ai.fire_vel_x[i] /= 2;
						ai.fire_vel_y[i] /= 2;
					}
					i++;
				}
			}
			if (from == 2 && to <= 1) {
				i = 0;
				while (i < 400) {
					int j = ai.fire_length[i] - ai.fire_step[i];
					if (j > 0) {
						ai.fire_length[i] -= j / 2;
						ai.fire_vel_x[i] *= 2;
						ai.fire_vel_y[i] *= 2;
					}
					i++;
				}
			}
		}
		if (to == 0) {
			ai.scr_h_curr = (byte) (GreatCanvas.scr_h - Ai.scr_dh);
		} else {
			ai.scr_h_curr = GreatCanvas.scr_h;
		}
		if (menu_prev_ == 1) {
			ai.scr_y = (byte) Math.min(ai.scr_y, ((int) ai.map_h) - GreatCanvas.scr_h);
		}
		last_radar_tick = -100;
	}

	void renderDynamic(boolean as_usual) {
		buf_g[0].setClip(0, 0, 1000, 1000);
		buf_g[1].setClip(0, 0, 1000, 1000);
		move_element = true;
		if (draw_back != -1) {
			buf_cur = 0;
			renderBackground();
		}
		if (ai.scr_x + 8 == ai.map_w) {
		}
		dyn_dx = -0;
		// At the bottom map edge the layer shifts up so the last row ends at the screen bottom. A
		// height of 310 gives 310 % 20 = 10, so a shift of -10.
		int i = -((ai.scr_y + ai.scr_h_curr == ai.map_h ? (20 - (((canv.PORT_TRANSPARENT_PANELS ? (int) GreatCanvas.SSZ_H : GreatCanvas.SSZ_H - 30 / 2 + 0) % 20)) % 20) : 0));
		dyn_dy = (canv.PORT_TRANSPARENT_PANELS ? 0 : 30 / 2) + i;
		if (dyn_dx < -15) {
			dyn_dx = -15;
		}
		buf_cur = 1;
		buf_g[buf_cur].drawImage(canv.buf_img[0], dyn_dx * 2, dyn_dy * 2, 0);
		if (!as_usual) {
			buf_cur = 0;
			buf_g[buf_cur].drawImage(canv.buf_img[1], 0, 0, 0);
		}
		renderMain();
		renderCursor();
		// At a map edge the bound is set outside the drawn area rather than inset.
		touch_rect_x1 = (ai.scr_x > 0 ? 15 * 2 : -1);
		touch_rect_y1 = (ai.scr_y > 0 ? 35 : -1);
		touch_rect_x2 = (ai.scr_x + 8 < ai.map_w ? 210 : 241);
		touch_rect_y2 = (ai.scr_y + ai.scr_h_curr < ai.map_h ? GreatCanvas.SSZ_H - 30 / 2 - 20 : GreatCanvas.SSZ_H + 1);
		move_element = false;
		// Panels are drawn without the map offset.
		dyn_dx = dyn_dy = 0;
		renderObj(133, 0, 0, 1, 0);
		renderObj(134, 0, 0, 1, 0);
		if (!as_usual) {
			renderSprite(2133, 0, 0);
			buf_g[buf_cur].setClip(0, 0, 270 * 2, GreatCanvas.SSZ_H_BUF);
		}
		if (canv.game_state == 1 && panel_curr == -1) {
			renderObj(145, 0, GreatCanvas.SSZ_H, 1, 0);
		}
		renderObj(144, 0, GreatCanvas.SSZ_H, 1, 0);
		if (panel_anim >= 0 && as_usual) {
			renderAnimation(panel_anim, 120, GreatCanvas.SSZ_H / 2, (int) panel_anim_tick, -1);
		} else if (panel_curr >= 0 && as_usual) {
			renderObj(panel_curr, panel_curr != 145 ? 120 : context_x, panel_curr != 145 ? GreatCanvas.SSZ_H / 2 : context_y, 1, 0);
		}
	}

	void renderBackground() {
		if (draw_back != 4) {
			// draw_back 0..3 reuse the previous frame, shifted by table 12, and redraw only the
			// exposed strip.
			buf_g[1].drawImage(canv.buf_img[0], misc_data[misc_data_off[12] + draw_back * 2] * 30 * 2, misc_data[misc_data_off[12] + draw_back * 2 + 1] * 20 * 2, 0);
			buf_g[0].drawImage(canv.buf_img[1], 0, 0, 0);
		}
		// A height that is not a multiple of 20 leaves a partial row, so two rows or columns are
		// redrawn instead of one.
		f_k = GreatCanvas.SSZ_H % 20 != 0 ? 2 : 1;
		x_from = draw_back == 1 ? ai.scr_x + 8 - f_k : ai.scr_x - 1;
		x_to = draw_back == 0 ? ai.scr_x + 1 : ai.scr_x + 8 + 1;
		y_from = draw_back == 3 ? ai.scr_y + ai.scr_h_curr - f_k : ai.scr_y - 1;
		y_to = draw_back == 2 ? ai.scr_y + 1 : ai.scr_y + ai.scr_h_curr + 1;
		int y = y_from;
		while (y < y_to) {
			if (y >= 0 && y < ai.map_h) {
				int x = x_from;
				while (x < x_to) {
					if (x >= 0 && x < ai.map_w) {
						// Masked to 0..255 so tile bytes above 127 index location correctly.
						renderSprite(location[(((int) map_back[y][x]) & 255)], (x - ai.scr_x) * 30, (y - ai.scr_y) * 20);
					}
					x++;
				}
			}
			y++;
		}
		y = y_from - 1;
		// One extra cell of margin, since funnel sprites are offset up and left and can spill into
		// neighbouring cells.
		while (y < y_to + 1) {
			if (y >= 0 && y < ai.map_h) {
				int x = x_from - 1;
				while (x < x_to + 1) {
					if (x >= 0 && x < ai.map_w) {
						byte funnel_id = map_funnel[y][x];
						// Each cell's funnels form a list linked by funnel_next that ends at a
						// negative id.
						while (funnel_id >= 0) {
							renderSprite(ai.getFunnel(((int) funnel[5][funnel_id])) + funnel[6][funnel_id], (x - ai.scr_x) * 30 + funnel[2][funnel_id] - 15 * 6, (y - ai.scr_y) * 20 + funnel[3][funnel_id] - 20 / 2 * 6);
							funnel_id = funnel_next[funnel_id];
						}
					}
					x++;
				}
			}
			y++;
		}
		y = ai.scr_y - 4;
		while (y < ai.scr_y + ai.scr_h_curr + 2) {
			if (y >= 0 && y < ai.map_h) {
				int x = ai.scr_x - 4;
				while (x < ai.scr_x + 8 + 1) {
					if (x >= 0 && x < ai.map_w) {
						renderCell(x, y, 0);
					}
					x++;
				}
			}
			y++;
		}
		// -1 tells renderDynamic the background is up to date.
		draw_back = -1;
	}

    void renderMain() {
        int i;
        // The loop starts four cells outside the screen so objects anchored off-screen still show
        // their visible part. Fog is only worked out for the screen plus a one-cell border, and
        // fog_curr stays 0 elsewhere.
        for (int y = ai.scr_y - 4; y < ai.scr_y + ai.scr_h_curr + 2; y++) {
            if (y >= 0 && y < ai.map_h) {
                for (int x = ai.scr_x - 4; x < ai.scr_x + 8 + 1; x++) {
                    if (x >= 0 && x < ai.map_w) {
                        // 2 - unexplored, 1 - explored but not visible, 0 - visible
                        int fog_curr = 0;
                        if (x >= ai.scr_x - 1 && y >= ai.scr_y - 1 && x < ai.scr_x + 8 + 1 && y < ai.scr_y + ai.scr_h_curr + 1) {
                            // Fog bits are packed 32 columns per int, so column x is bit x & 31 of
                            // word x >> 5; x = 37 reads bit 5 of word 1. With PORT_FOG below 2,
                            // dark_fog[0] marks explored cells and dark_fog[1] visible ones. At 2
                            // only dark_fog_cast is read, and from 3 on every cell counts as
                            // visible.
                            if ((canv.PORT_FOG < 2 && ((canv.dark_fog[0][x >> 5][y] >> (x & 31)) & 1) == 0) || (canv.PORT_FOG == 2 && ((canv.dark_fog_cast[x >> 5][y] >> (x & 31)) & 1) == 0)) {
                                fog_curr = 2;
                            } else if (canv.PORT_FOG >= 2 || ((canv.dark_fog[1][x >> 5][y] >> (x & 31)) & 1) != 0) {
                                fog_curr = 0;
                            } else {
                                fog_curr = 1;
                            }
                            if (canv.PORT_FOG < 3 && fog_curr == 0) {
                            }
                        }
                        // Units are drawn only inside the bordered screen and, while fog is on,
                        // only on visible cells. Everything else goes through renderCell on layer
                        // 1.
                        if (map_dynamic[y][x] < 1 || map_dynamic[y][x] > 100) {
                            renderCell(x, y, 1);
                        } else if (x >= ai.scr_x - 1 && y >= ai.scr_y - 1 && x < ai.scr_x + 8 + 1 && y < ai.scr_y + ai.scr_h_curr + 1 && !(canv.PORT_FOG < 3 && fog_curr != 0)) {
                            renderUnit(map_dynamic[y][x], (x - ai.scr_x) * 30, (y - ai.scr_y) * 20);
                        }
                        if ((canv.PORT_FOG >= 3 || fog_curr < 2) && x >= ai.scr_x - 3 && y >= ai.scr_y - 2 && x < ai.scr_x + 8 && y < ai.scr_y + ai.scr_h_curr) {
                            // explosions linked into a list per screen cell
                            for (i = map_boom[y - ai.scr_y + 2][x - ai.scr_x + 3]; i >= 0; i = booms[6][i]) {
                                renderAnimation(booms[0][i], ((x - ai.scr_x) * 30) + booms[4][i], ((y - ai.scr_y) * 20) + booms[5][i], booms[1][i], -1);
                            }
                        }
                        if (x >= ai.scr_x - 1 && y >= ai.scr_y - 1 && x < ai.scr_x + 8 + 1 && y < ai.scr_y + ai.scr_h_curr + 1) {
                            if ((canv.PORT_FOG >= 3 || fog_curr == 0) && x >= ai.scr_x - 1 && y >= ai.scr_y - 1 && x <= ai.scr_x + 8 && y <= ai.scr_y + ai.scr_h_curr) {
                                renderFire(x - ai.scr_x, y - ai.scr_y);
                            }
                            // Here cur_dyn is a negated building index, and the marker goes on the
                            // cell stored at 6161/6262.
                            if (panel_curr == 135 && un[-cur_dyn + 6161] == x && un[-cur_dyn + 6262] == y) {
                                renderSprite(30 + 1800, ((x - ai.scr_x) * 30) - 90, ((y - ai.scr_y) * 20) - 60);
                            }
                            // Explored but not visible cells get a shading sprite, one per
                            // PORT_FOG value 0 or 1.
                            if (canv.PORT_FOG < 2 && fog_curr == 1) {
                                renderSprite(canv.PORT_FOG + 1852, ((x - ai.scr_x) * 30) - 90, ((y - ai.scr_y) * 20) - 60);
                            }
                        }
                    }
                }
            }
        }

        if (cur_bu >= 0) {
            // outline the influence radius of the own clan's buildings
            buf_g[buf_cur].setColor(65280);
            // Clan c owns slots c*50+1 to (c+1)*50, e.g. 51..100 for clan 1.
            for (i = (canv.own_clan * 50) + 1; i <= (canv.own_clan + 1) * 50; i++) {
                // Only buildings whose byte at 5454 is neither 0 nor -1, whose flag bit 1 is clear
                // and whose misc_data entry at 94 is a multiple of 3 get an outline.
                if (((un[i + 5454] + 1) & 255) > 1 && (un[i + 6060] & 1) == 0 && misc_data[misc_data_off[94] + un[i + 5656]] % 3 == 0) {
                    // Twenty segments join consecutive points of the table at mish_data_off[8], so
                    // it needs 21 x,y pairs. Each point is scaled by building_radius / 20 and
                    // centred on the cell, since 15 and 10 are half a cell.
                    for (int j = 0; j < 20; j++) {
                        Graphics graphics = buf_g[buf_cur];
                        int i1 = dyn_dx + 15 + (un[i + 5252] - ai.scr_x) * 30;
                        int i2 = mish_data[mish_data_off[8] + j * 2] * building_radius[canv.own_clan] / 20 + i1;
                        int i3 = dyn_dy + 10 + (un[i + 5353] - ai.scr_y) * 20;
                        int i4 = mish_data[mish_data_off[8] + j * 2 + 1] * building_radius[canv.own_clan] / 20 + i3;
                        int i5 = dyn_dx + 15 + (un[i + 5252] - ai.scr_x) * 30;
                        int i6 = mish_data[mish_data_off[8] + j * 2 + 2] * building_radius[canv.own_clan] / 20 + i5;
                        int i7 = dyn_dy + 10 + (un[i + 5353] - ai.scr_y) * 20;
                        drawLine(graphics, i2, i4, i6, mish_data[mish_data_off[8] + j * 2 + 3] * building_radius[canv.own_clan] / 20 + i7);
                    }
                }
            }
        }
        // The black fill comes last so it covers everything drawn above.
        if (canv.PORT_FOG < 3) {
            renderFog();
        }
    }

    /**
     * Covers unexplored cells in black, joining each horizontal run into one rectangle.
     */
    void renderFog() {
        int fog_curr;
        boolean fog_to_draw = false;
        int fog_x = 0;
        for (int y = ai.scr_y - 1; y < ai.scr_y + ai.scr_h_curr + 1; y++) {
            if (y >= 0 && y < ai.map_h) {
                for (int x = ai.scr_x - 1; x < ai.scr_x + 8 + 1; x++) {
                    if (x >= 0) {
                        if (x >= ai.map_w) {
                            // Past the right map edge an open run is flushed once, and its width
                            // counts cell x as well.
                            if (fog_to_draw) {
                                int cells_count = (x - fog_x) + 1;
                                buf_g[buf_cur].setColor(0);
                                fillRect(buf_g[buf_cur], ((fog_x - ai.scr_x) * 30) + dyn_dx + 15, ((y - ai.scr_y) * 20) + dyn_dy + 10, cells_count * 30, 20);
                                fog_to_draw = false;
                            }
                        } else {
                            if ((canv.PORT_FOG < 2 && ((canv.dark_fog[0][x >> 5][y] >> (x & 31)) & 1) == 0) || (canv.PORT_FOG == 2 && ((canv.dark_fog_cast[x >> 5][y] >> (x & 31)) & 1) == 0)) {
                                fog_curr = 2;
                            } else if (canv.PORT_FOG >= 2 || ((canv.dark_fog[1][x >> 5][y] >> (x & 31)) & 1) != 0) {
                                fog_curr = 0;
                            } else {
                                fog_curr = 1;
                            }
                            // unexplored cells in a row are filled as one rectangle
                            if (fog_curr == 2 && !fog_to_draw) {
                                fog_to_draw = true;
                                fog_x = x;
                            }
                            // A run closes on the first cell that is not unexplored, which is left
                            // out of the width, or on the last screen column, which is counted. A
                            // run from column 3 closed by column 6 fills 3 cells, 90 pixels.
                            if ((fog_curr < 2 || x + 1 >= ai.scr_x + 8 + 1) && fog_to_draw) {
                                int cells_count = (x - fog_x) + (fog_curr == 2 ? 1 : 0);
                                buf_g[buf_cur].setColor(0);
                                fillRect(buf_g[buf_cur], ((fog_x - ai.scr_x) * 30) + dyn_dx + 15, ((y - ai.scr_y) * 20) + dyn_dy + 10, cells_count * 30, 20);
                                fog_to_draw = false;
                            }
                        }
                    }
                }
            }
        }
        // Unexplored cells with an explored neighbour in any of the four directions get an edge
        // sprite.
        if (canv.PORT_FOG == 0) {
            // soften the border between unexplored and explored cells
            for (int y = ai.scr_y - 1; y < ai.scr_y + ai.scr_h_curr + 1; y++) {
                if (y >= 0 && y < ai.map_h) {
                    for (int x = ai.scr_x - 1; x < ai.scr_x + 8 + 1; x++) {
                        if (x >= 0 && x < ai.map_w && ((canv.dark_fog[0][x >> 5][y] >> (x & 31)) & 1) == 0 && ((x > 0 && ((canv.dark_fog[0][(x - 1) >> 5][y] >> ((x - 1) & 31)) & 1) != 0) || ((x < ai.map_w - 1 && ((canv.dark_fog[0][(x + 1) >> 5][y] >> ((x + 1) & 31)) & 1) != 0) || ((y > 0 && ((canv.dark_fog[0][x >> 5][y - 1] >> (x & 31)) & 1) != 0) || (y < ai.map_h - 1 && ((canv.dark_fog[0][x >> 5][y + 1] >> (x & 31)) & 1) != 0))))) {
                            renderSprite(51 + 1800, ((x - ai.scr_x) * 30) - 90, ((y - ai.scr_y) * 20) - 60);
                        }
                    }
                }
            }
            return;
        }
    }

    /**
     * On layer 1 an unexplored cell is skipped unless some covered cell of a larger object is
     * explored.
     */
    void renderCell(int x, int y, int layer) {
        boolean dark_fogged;
        // Cell codes: 1..100 are units, -1..-100 buildings (the negated value indexes un),
        // 1001..1200 walls, and other values from 128 up objects at location[value - 128]. Walls
        // also pass the >= 128 test, so they must be checked first.
        boolean is_bu = map_dynamic[y][x] <= -1 && map_dynamic[y][x] >= -100;
        boolean is_wall = map_dynamic[y][x] >= 1001 && map_dynamic[y][x] <= 1200;
        boolean is_obj = map_dynamic[y][x] >= 128;
        int obj_type = is_bu ? un[-map_dynamic[y][x] + 5656] : is_wall ? (((map_dynamic[y][x] - 1001) % 100) / 50) + 15 : (is_obj && (map_dynamic[y][x] - 128) >= location_off[14]) ? location[map_dynamic[y][x] - 128] : -1;
        if (layer == 1 && ((canv.PORT_FOG < 2 && ((canv.dark_fog[0][x >> 5][y] >> (x & 31)) & 1) == 0) || (canv.PORT_FOG == 2 && ((canv.dark_fog_cast[x >> 5][y] >> (x & 31)) & 1) == 0))) {
            dark_fogged = true;
        } else {
            dark_fogged = false;
        }
        // Cells left of or above the screen still draw when an object's footprint, arr_i_byte[18]
        // wide and [19] high, reaches into view.
        if ((x >= ai.scr_x - 1 && y >= ai.scr_y - 1 && y < ai.scr_y + ai.scr_h_curr + 1) || (obj_type >= 0 && x >= ai.scr_x - canv.arr_i_byte[18][obj_type] && y > ai.scr_y - canv.arr_i_byte[19][obj_type])) {
            if (dark_fogged) {
                if (obj_type < 0 || is_wall) {
                    return;
                }
                // an object is hidden only if every cell it covers is unexplored
                for (int i = 0; i < canv.arr_i_byte[18][obj_type] && dark_fogged; i++) {
                    for (int j = y > 0 ? -layer : 0; j < canv.arr_i_byte[19][obj_type] && dark_fogged; j++) {
                        if ((canv.PORT_FOG < 2 && ((canv.dark_fog[0][(x + i) >> 5][y + j] >> ((x + i) & 31)) & 1) == 0) || (canv.PORT_FOG == 2 && ((canv.dark_fog_cast[(x + i) >> 5][y + j] >> ((x + i) & 31)) & 1) == 0)) {
                            dark_fogged = true;
                        } else {
                            dark_fogged = false;
                        }
                    }
                }
                if (dark_fogged) {
                    return;
                }
            }
            if (is_bu) {
                if ((canv.PORT_FOG < 2 && ((canv.dark_fog[1][x >> 5][y] >> (x & 31)) & 1) != 0) || (canv.PORT_FOG == 2 && ((canv.dark_fog_cast[x >> 5][y] >> (x & 31)) & 1) != 0) || canv.PORT_FOG > 2) {
                    if ((un[-map_dynamic[y][x] + 6060] & 2) == 0 && (un[-map_dynamic[y][x] + 6363] != x || un[-map_dynamic[y][x] + 6464] != y || layer != 0)) {
                        // The building goes into buffer 0 and buf_cur is then set to layer, so
                        // callers must enter with buf_cur equal to layer.
                        buf_cur = 0;
                        renderObj(obj_type, (un[-map_dynamic[y][x] + 6363] - ai.scr_x) * 30 - dyn_dx, (un[-map_dynamic[y][x] + 6464] - ai.scr_y) * 20 - dyn_dy, 0, -map_dynamic[y][x]);
                        buf_cur = (byte) layer;
                    }
                    // Bit 2 marks a building as seen. From then on it is drawn only from its
                    // anchor cell, and the copy into buffer 0 happens at most once.
                    un[-map_dynamic[y][x] + 6060] |= 2;
                }
                if (un[-map_dynamic[y][x] + 6363] == x && un[-map_dynamic[y][x] + 6464] == y && (un[-map_dynamic[y][x] + 6060] & 2) != 0) {
                    renderCell1(x, y, layer, obj_type);
                }
            } else if (is_wall) {
                // Codes 1001..1100 use wall_obj[0] and 1101..1200 use wall_obj[1]. The last two
                // digits pick one of five variants, so 1137 draws wall_obj[1] + 1 and counts as
                // type 15.
                renderObj(wall_obj[map_dynamic[y][x] / 1101] + (((map_dynamic[y][x] - 1001) % 100) / 20), (x - ai.scr_x) * 30, (y - ai.scr_y) * 20, layer, 0);
            } else if (is_obj) {
                if ((map_dynamic[y][x] - 128) < location_off[14]) {
                    // Entries below location_off[14] are plain sprites, drawn on layer 1 only.
                    if (layer == 1) {
                        renderSprite(location[map_dynamic[y][x] - 128], (x - ai.scr_x) * 30, (y - ai.scr_y) * 20);
                    }
                } else {
                    renderObj(location[map_dynamic[y][x] - 128], (x - ai.scr_x) * 30, (y - ai.scr_y) * 20, layer, 0);
                }
            }
        }
    }

    void renderCell1(int x, int y, int layer, int obj_type) {
        int bu_c_limit;
        int n;
        int i;
        renderObj(obj_type, (x - ai.scr_x) * 30, (y - ai.scr_y) * 20, layer, -map_dynamic[y][x]);
        if (layer == 1 && ((un[-map_dynamic[y][x] + 5454] + 1) & 255) > 1) {
            i = 0;
            // Bar width grows 10 pixels per 35 max points over 100: max 170 gives (70 / 35) * 10 +
            // 30 = 50. Frame sprite 1863 + (max - 100) / 35 matches that width.
            bu_c_limit = (((((misc_data[misc_data_off[59] + obj_type] & 255) - 100) / 35) * 10) + 30);
            int el_w = canv.arr_i_byte[3][1399] & 255;
            // health bar
            if ((cur_dyn == map_dynamic[y][x] && (-map_dynamic[y][x] - 1) / 50 == canv.own_clan) || (un[-map_dynamic[y][x] + 6060] & 1) != 0) {
                renderSprite(1863 + (((misc_data[misc_data_off[59] + obj_type] & 255) - 100) / 35), (x - ai.scr_x) * 30 + canv.arr_i_byte[18][obj_type] * 15 - 90, (y - ai.scr_y) * 20 - 60);
                // Without flag bit 1 the colour goes by thirds of max: with max 170, 170 points
                // give 1397 and 50 points give 1399. With the flag set it is always 1401.
                life_type = (un[-map_dynamic[y][x] + 6060] & 1) == 0 ? 1399 - (((un[-map_dynamic[y][x] + 5454] & 255) - 1) * 3) / (misc_data[misc_data_off[59] + obj_type] & 255) : 1401;
                // Filled length is current / max of the bar width. It is drawn as n / el_w full
                // elements plus one element of width n % el_w, with life_w holding the width for
                // each call.
                n = (((un[-map_dynamic[y][x] + 5454] & 255) * bu_c_limit) / (misc_data[misc_data_off[59] + obj_type] & 255));
                life_w = el_w;
                for (; i < n / el_w; i++) {
                    renderElement(life_type, life_x + (life_w * i), life_y);
                }
                life_w = n % el_w;
                renderElement(life_type, life_x + (i * el_w), life_y);
            }
            // production progress bar
            if (un[-map_dynamic[y][x] + 6868] >= 0 && (-map_dynamic[y][x] - 1) / 50 == canv.own_clan && (misc_data[misc_data_off[94] + obj_type] > 0 || obj_type == 4 || obj_type == 12)) {
                byte unit_curr;
                if (obj_type != 4 && obj_type != 12) {
                    unit_curr = ai.un_types_curr[misc_data[misc_data_off[misc_data[misc_data_off[94] + obj_type] * 2 + 95] + misc_data[misc_data_off[misc_data[misc_data_off[94] + obj_type] * 2 + 96] + create_curr[misc_data[misc_data_off[94] + obj_type]]] + un[-map_dynamic[y][x] + 6868]]];
                } else {
                    unit_curr = 0;
                }
                // Same frame as the health bar, 5 pixels lower.
                renderSprite(1863 + (((misc_data[misc_data_off[59] + obj_type] & 255) - 100) / 35), (x - ai.scr_x) * 30 + canv.arr_i_byte[18][obj_type] * 15 - 90, (y - ai.scr_y) * 20 - 60 + 5);
                // The divisor comes from misc_data at 42 scaled by bu_counter_limit / 10, or from
                // un at 6767 for types 4 and 12. It must not be zero.
                n = bu_c_limit * un[-map_dynamic[y][x] + 6565] / (obj_type != 4 && obj_type != 12 ? misc_data[misc_data_off[42] + unit_curr] * ai.bu_counter_limit[misc_data[misc_data_off[94] + obj_type]] / 10 : (int) un[-map_dynamic[y][x] + 6767]);
                life_w = el_w;
                for (i = 0; i < n / el_w; i++) {
                    renderElement(1400, life_x + (life_w * i), life_y);
                }
                life_w = n % el_w;
                renderElement(1400, life_x + (i * el_w), life_y);
            }
            if (un[-map_dynamic[y][x] + 7171] == 0) {
                int i1 = (un[-map_dynamic[y][x] + 6363] - ai.scr_x) * 30;
                int i2 = (canv.arr_i_byte[18][obj_type] - 1) * 15 + i1;
                int i3 = (un[-map_dynamic[y][x] + 6464] - ai.scr_y) * 20;
                int i4 = (canv.arr_i_byte[19][obj_type] - 1) * 10 + i3;
                int global_tick = canv.global_tick;
                // Adding the building index to the tick keeps buildings out of step. i2 and i4
                // place the animation at the footprint's centre.
                renderAnimation(269, i2, i4, -map_dynamic[y][x] + global_tick, -1);
            }
            // selection corners
            if (cur_dyn == map_dynamic[y][x] && cur_dyn_sel_anim >= 0) {
                if (cur_dyn_tick >= 0) {
                    renderAnimation(cur_dyn_sel_anim, (un[-map_dynamic[y][x] + 6363] - ai.scr_x) * 30, (un[-map_dynamic[y][x] + 6464] - ai.scr_y) * 20, cur_dyn_tick, -1);
                    renderAnimation(cur_dyn_sel_anim + 1, (un[-map_dynamic[y][x] + 6363] + canv.arr_i_byte[18][obj_type] - 1 - ai.scr_x) * 30, (un[-map_dynamic[y][x] + 6464] - ai.scr_y) * 20, cur_dyn_tick, -1);
                    renderAnimation(cur_dyn_sel_anim + 2, (un[-map_dynamic[y][x] + 6363] - ai.scr_x) * 30, (un[-map_dynamic[y][x] + 6464] + canv.arr_i_byte[19][obj_type] - 1 - ai.scr_y) * 20, cur_dyn_tick, -1);
                    renderAnimation(cur_dyn_sel_anim + 3, (un[-map_dynamic[y][x] + 6363] + canv.arr_i_byte[18][obj_type] - 1 - ai.scr_x) * 30, (un[-map_dynamic[y][x] + 6464] + canv.arr_i_byte[19][obj_type] - 1 - ai.scr_y) * 20, cur_dyn_tick, -1);
                } else {
                    renderSprite(cur_dyn_sel_anim, (un[-map_dynamic[y][x] + 6363] - ai.scr_x) * 30, (un[-map_dynamic[y][x] + 6464] - ai.scr_y) * 20);
                    renderSprite(cur_dyn_sel_anim + 1, (un[-map_dynamic[y][x] + 6363] + canv.arr_i_byte[18][obj_type] - 1 - ai.scr_x) * 30, (un[-map_dynamic[y][x] + 6464] - ai.scr_y) * 20);
                    renderSprite(cur_dyn_sel_anim + 2, (un[-map_dynamic[y][x] + 6363] - ai.scr_x) * 30, (un[-map_dynamic[y][x] + 6464] + canv.arr_i_byte[19][obj_type] - 1 - ai.scr_y) * 20);
                    renderSprite(cur_dyn_sel_anim + 3, (un[-map_dynamic[y][x] + 6363] + canv.arr_i_byte[18][obj_type] - 1 - ai.scr_x) * 30, (un[-map_dynamic[y][x] + 6464] + canv.arr_i_byte[19][obj_type] - 1 - ai.scr_y) * 20);
                }
            }
        }
    }

	void renderCursor () {
		if (cur_anim >= 0)
			renderAnimation (cur_anim, (int)(cur_anim_x - ai.scr_x) * 30, (int)(cur_anim_y - ai.scr_y) * 20, (int)cur_anim_tick, -1);
		
		if (canv.PORT_DOUBLE_PAINT) {
			if (cur_bu >= 0) {
				for (int y = cur_y; y < cur_y + canv.arr_i_byte[19][cur_bu]; y++)
					for (int x = cur_x; x < cur_x + (int)canv.arr_i_byte[18][cur_bu]; x++)
						renderSprite ((map_dynamic [y][x] == 0 && is_cur_bu_set && (canv.PORT_FOG >= 2 || (((canv.dark_fog [0][x >> 5][y] >> (x&0x1f)) & 1) != 0 && ((canv.dark_fog [1][x >> 5][y] >> (x&0x1f)) & 1) != 0)) && (canv.PORT_FOG != 2 || ((canv.dark_fog_cast [x >> 5][y] >> (x&0x1f)) & 1) != 0))
								? 2041 + 3
								: 2041 + 4
						, (x - ai.scr_x) * 30 - draw_cur_dx, (y - ai.scr_y) * 20 - draw_cur_dy);

				renderSprite (2019, (cur_x - ai.scr_x) * 30 - draw_cur_dx, (cur_y - ai.scr_y) * 20 - draw_cur_dy);
				renderSprite (2020, (cur_x + canv.arr_i_byte[18][cur_bu] - 1 - ai.scr_x) * 30 - draw_cur_dx, (cur_y - ai.scr_y) * 20 - draw_cur_dy);
				renderSprite (2021, (cur_x - ai.scr_x) * 30 - draw_cur_dx, (cur_y + canv.arr_i_byte[19][cur_bu] - 1 - ai.scr_y) * 20 - draw_cur_dy);
				renderSprite (2022, (cur_x + canv.arr_i_byte[18][cur_bu] - 1 - ai.scr_x) * 30 - draw_cur_dx, (cur_y + canv.arr_i_byte[19][cur_bu] - 1 - ai.scr_y) * 20 - draw_cur_dy);

				text_new_.setString ((cur_x - ai.scr_x) * 30 - draw_cur_dx + 2, (cur_y - 1 - ai.scr_y) * 20 - draw_cur_dy + 9, 0, mish_data [mish_data_off[6] + cur_bu] + "$", 0);
				text_new_.renderString (buf_g [buf_cur]);
					
			} else {
				renderAnimation (cur_dyn_anim, (cur_x - ai.scr_x) * 30 - draw_cur_dx, (cur_y - ai.scr_y) * 20 - draw_cur_dy, canv.global_tick, -1);
				if (un_groups [0][50] > 0) {
					text_new_.setString ((cur_x + 1 - ai.scr_x) * 30 - draw_cur_dx - 7, (cur_y + 1 - ai.scr_y) * 20 - draw_cur_dy + 4, 0, "" + un_groups [0][50], 0);
					text_new_.renderString (buf_g [buf_cur]);
				}

			}
							
			// The drag offset is cleared once it has been used, so it shifts only this frame's
			// cursor.
			draw_cur_dx = draw_cur_dy = 0;

		} else {

			if (cur_bu >= 0) {
				for (int y = cur_y; y < cur_y + (int)canv.arr_i_byte[19][cur_bu]; y++)
					for (int x = cur_x; x < cur_x + (int)canv.arr_i_byte[18][cur_bu]; x++)
						renderSprite ((map_dynamic [y][x] == 0 && is_cur_bu_set && (canv.PORT_FOG >= 2 || (((canv.dark_fog [0][x >> 5][y] >> (x&0x1f)) & 1) != 0 && ((canv.dark_fog [1][x >> 5][y] >> (x&0x1f)) & 1) != 0)) && (canv.PORT_FOG != 2 || ((canv.dark_fog_cast [x >> 5][y] >> (x&0x1f)) & 1) != 0))
								? 2041 + 3
								: 2041 + 4
						, (x - ai.scr_x) * 30, (y - ai.scr_y) * 20);

				renderSprite (2019, (cur_x - ai.scr_x) * 30, (cur_y - ai.scr_y) * 20);
				renderSprite (2020, (cur_x + canv.arr_i_byte[18][cur_bu] - 1 - ai.scr_x) * 30, (cur_y - ai.scr_y) * 20);
				renderSprite (2021, (cur_x - ai.scr_x) * 30, (cur_y + canv.arr_i_byte[19][cur_bu] - 1 - ai.scr_y) * 20);
				renderSprite (2022, (cur_x + canv.arr_i_byte[18][cur_bu] - 1 - ai.scr_x) * 30, (cur_y + canv.arr_i_byte[19][cur_bu] - 1 - ai.scr_y) * 20);

				text_new_.setString ((cur_x - ai.scr_x) * 30 + 2, (cur_y - 1 - ai.scr_y) * 20 + 9, 0, mish_data [mish_data_off[6] + cur_bu] + "$", 0);
				text_new_.renderString (buf_g [buf_cur]);
					
			} else {
				renderAnimation (cur_dyn_anim, (cur_x - ai.scr_x) * 30, (cur_y - ai.scr_y) * 20, canv.global_tick, -1);
				if (un_groups [0][50] > 0) {
					text_new_.setString ((cur_x + 1 - ai.scr_x) * 30 - 7, (cur_y + 1 - ai.scr_y) * 20 + 4, 0, "" + un_groups [0][50], 0);
					text_new_.renderString (buf_g [buf_cur]);
				}
			}
		}


		if (group_x >= 0) {

			// These locals hide the fields of the same name. The selection box is clamped to the
			// visible cells plus one cell of margin.
			int x_from = Math.max (ai.scr_x - 1, Math.min (cur_x, (int)group_x));
			int x_to = Math.min (ai.scr_x + 8, Math.max (cur_x, (int)group_x));
			int y_from = Math.max (ai.scr_y - 1, Math.min (cur_y, (int)group_y));
			int y_to = Math.min (ai.scr_y + ai.scr_h_curr, Math.max (cur_y, (int)group_y));

			if (canv.PORT_UNIT_SELECTION)
			for (int x = x_from; x <= x_to; x++)
				for (int y = y_from; y <= y_to; y++)
					renderSprite (2042 + 1, (x - ai.scr_x) * 30, (y - ai.scr_y) * 20);

			for (int x = x_from; x <= x_to; x++) {
				renderSprite (2038 + 1, (x - ai.scr_x) * 30, (Math.min (cur_y, (int)group_y) - ai.scr_y) * 20);
				renderSprite (2038 + 2, (x - ai.scr_x) * 30, (Math.max (cur_y, (int)group_y) - ai.scr_y) * 20);
			}

			for (int y = y_from; y <= y_to; y++) {
				renderSprite (2038 + 3, (Math.min (cur_x, (int)group_x) - ai.scr_x) * 30, (y - ai.scr_y) * 20);
				renderSprite (2038 + 4, (Math.max (cur_x, (int)group_x) - ai.scr_x) * 30, (y - ai.scr_y) * 20);
			}

			renderSprite (2015, (Math.min (cur_x, (int)group_x) - ai.scr_x) * 30, (Math.min (cur_y, (int)group_y) - ai.scr_y) * 20);
			renderSprite (2016, (Math.max (cur_x, (int)group_x) - ai.scr_x) * 30, (Math.min (cur_y, (int)group_y) - ai.scr_y) * 20);
			renderSprite (2017, (Math.min (cur_x, (int)group_x) - ai.scr_x) * 30, (Math.max (cur_y, (int)group_y) - ai.scr_y) * 20);
			renderSprite (2018, (Math.max (cur_x, (int)group_x) - ai.scr_x) * 30, (Math.max (cur_y, (int)group_y) - ai.scr_y) * 20);

			text_new_.setString ((cur_x + 1 - ai.scr_x) * 30 - 7, (cur_y + 1 - ai.scr_y) * 20 + 4, 0, "" + group_count, -1);
			text_new_.renderString (buf_g [buf_cur]);
		}
	}

	void renderFire (int x, int y) {
		int cur;
		for (cur = ai.map_fire [y+1][x+1]; cur >= 0; cur = ai.fire_next [cur]) {
			// The lift shrinks as fire_step grows, using integer division. Example: height 30,
			// length 5, step 2 gives 30*4/6 = 20 pixels up. At step length+1 the lift is 0.
			int dx = x*30 + (int)ai.fire_dx [cur] + 15 - 90, dy = y*20 + (int)ai.fire_dy [cur] - ai.fire_height [cur] * ((int)ai.fire_length [cur] + 1 - (int)ai.fire_step [cur]) / ((int)ai.fire_length [cur] + 1) + 10 - 60 - 10;
				switch (misc_data [misc_data_off [48] + ai.fire_type [cur]]) {
					case 0:
						renderSprite (1277 + misc_data [misc_data_off [49] + ai.fire_type [cur]] * 32 + (int)ai.fire_orient [cur], dx, dy);
						break;

					case 1:
						renderSprite (1341 + misc_data [misc_data_off [49] + ai.fire_type [cur]] * 32 + (int)ai.fire_orient [cur], dx, dy);
						break;

					case 2:
						final byte smoke_light = ai.fire_type [cur];
						if (ai.fire_trace [1][0][cur] >= 0)
							renderSprite (1405 + misc_data [misc_data_off [49] + ai.fire_type [cur]] * 16 + (int)ai.fire_orient [cur], dx, dy);

						// ss is 4 with double paint, otherwise 2, so the single paint path places
						// puffs at twice the density.
						final int ss = 4 / (canv.PORT_DOUBLE_PAINT ? 1 : 2);
						int st_i, i, j;
						int sx = dx, sy = dy;

						// smoke puffs are spread along each trace segment, up to 7 in total
						for (st_i = ss, i = 0, j = 0; j < 4 && (ai.fire_trace [0][j][cur] != 0 || ai.fire_trace [1][j][cur] != 0); j++) {
							for (; st_i < 7 && i < 7; st_i += ss, i++) {
								fire_smoke_coords [0][i] = (short)(sx + (int)ai.fire_trace [0][j][cur] * st_i / 7);
								fire_smoke_coords [1][i] = (short)(sy + (int)ai.fire_trace [1][j][cur] * st_i / 7);
							}
							// The leftover step carries into the next segment so puff spacing
							// stays even across segments. With ss 4: puff at 4/7 of segment 0,
							// then st_i 8-7=1, so puffs at 1/7 and 5/7 of segment 1.
							st_i -= 7;
							sx += (int)ai.fire_trace [0][j][cur];
							sy += (int)ai.fire_trace [1][j][cur];
						}

						// If the first vertical step is not negative, the head sprite is drawn
						// first and the puffs follow in order. Otherwise the puffs are drawn last
						// to first and the head is drawn afterwards, so it ends up on top.
						for (j = (ai.fire_trace [1][0][cur] >= 0 ? 0 : i - 1); (ai.fire_trace [1][0][cur] >= 0 && j < i) || (ai.fire_trace [1][0][cur] < 0 && j >= 0); j += (ai.fire_trace [1][0][cur] >= 0 ? 1 : -1))
							renderSprite (1440 + misc_data [misc_data_off [49] + ai.fire_type [cur]] * 7 + j, fire_smoke_coords [0][j], fire_smoke_coords [1][j]);

						if (ai.fire_trace [1][0][cur] < 0)
							renderSprite (1405 + misc_data [misc_data_off [49] + ai.fire_type [cur]] * 16 + (int)ai.fire_orient [cur], dx, dy);

						break;

					case 3:
						renderAnimation (59, (int)ai.fire_dx [cur] + x * 30, (int)ai.fire_dy [cur] + y * 20, (int)ai.fire_step [cur] - 1, cur);
						break;
				}
		}
	}

	void renderPanelTop (int cur_slot, int cur_slot_item, int o_i_cur, int x, int y) {

		switch (cur_slot) {
			case 0:
				if (cur_slot_item == 0) {
					if (red_flash_tick [4] >= 0)
						renderAnimation (o_i_cur, x, y, red_flash_tick [4], -1);
				} else if (cur_slot_item == 1) {
					if (red_flash_tick [6] >= 0)
						renderAnimation (o_i_cur, x, y, red_flash_tick [6], -1);
				} else {
					text_new_.setString (x, y, 0, "" + (int)canv.clan_stat [canv.own_clan][0], -1);
				}
				break;

			case 1:
				if (cur_slot_item == 0) {
					if (canv.clan_stat [canv.own_clan][2] > canv.clan_stat [canv.own_clan][3])
						renderSprite (o_i_cur, x, y);
				} else if (cur_slot_item == 1) {
					if (red_flash_tick [8] >= 0)
						renderAnimation (o_i_cur, x, y, red_flash_tick [8], -1);
				} else {
					text_new_.setString (x, y, 0, "" + (int)canv.clan_stat [canv.own_clan][2] + POW_DELIMITER + (int)canv.clan_stat [canv.own_clan][3], -1);
					
				}
				break;

			case 2:
				if (cur_slot_item == 0) {
					if (red_flash_tick [5] >= 0)
						renderAnimation (o_i_cur, x, y, red_flash_tick [5], -1);
				} else if (cur_slot_item == 1) {
					if (red_flash_tick [7] >= 0)
						renderAnimation (o_i_cur, x, y, red_flash_tick [7], -1);
				} else {
					int anim_state = -1;
					// The counter text is animated only while red flash 5 is at tick 0 or 1.
					if (red_flash_tick [5] >= 0 && red_flash_tick [5] <= 1)
						anim_state = 0;

					text_new_.setString (x, y, 0, "" + (int)canv.clan_stat [canv.own_clan][4], anim_state);
				}
				break;

			case 3:
				if (cur_slot_item == 0) {
					// Item 0 stores the radar half-size that later items and renderRadar read, so
					// it has to run first in a frame.
					radar_x = x;
					radar_y = y;

				} else if (cur_slot_item == 2) {
					if (red_flash_tick [9] >= 0)
						renderAnimation (o_i_cur, x, y, red_flash_tick [9], -1);
				} else {
					if (canv.PORT_TRANSPARENT_RADAR) {
						// The window spans radar_x*2 by radar_y*2 cells, centred on the screen's
						// column 4 and mid row; cells outside the map are skipped.
						int x_from = ai.scr_x + 4 - radar_x;
						int y_from = ai.scr_y + ai.scr_h_curr / 2 - radar_y;
						
						if (canv.PORT_DOUBLE_PAINT)
							setClip (buf_g [buf_cur], dyn_dx + 15 - canv.draw_dx, dyn_dy + 10 - canv.draw_dy, x, y);
						else
							setClip (buf_g [buf_cur], dyn_dx + 15, dyn_dy + 10, x, y);
						
						for (int j = 0; j < radar_y*2; j++) {
							if (y_from+j < 0 || y_from+j >= ai.map_h)
								continue;
							for (int i = 0; i < radar_x*2; i++) {
								if (x_from+i < 0 || x_from+i >= ai.map_w)
									continue;
	
								if (canv.PORT_FOG >= 2 || ((canv.dark_fog [0][(x_from + i) >> 5][y_from + j] >> ((x_from + i)&0x1f)) & 1) != 0) {
									if (canv.PORT_FOG == 2 && ((canv.dark_fog_cast [(x_from + i) >> 5][y_from + j] >> ((x_from + i)&0x1f)) & 1) == 0)
										continue;
	
									short un_id = map_dynamic [y_from + j][x_from + i];

									if (un_id >= 1 && un_id <= 100) {
										if (canv.PORT_FOG >= 2 || ((canv.dark_fog [1][(x_from + i) >> 5][y_from + j] >> ((x_from + i)&0x1f)) & 1) != 0) {
											// (un_id-1)/50*4 picks the sprite group: ids 1-50 add
											// 0, ids 51-100 add 4.
											renderSprite (
												misc_data[misc_data_off [57] + un [un_id + 2323]] + 2047 + (un_id-1)/50 * 4,
												i - 90, j - 60);

											// The frame is drawn only when it lies inside
											// animation 285's range, arr_i_short[6] minus
											// arr_i_short[5].
											if (un [un_id + 5151] >= 0 && un [un_id + 5151] <= (int)canv.arr_i_short[6][285] - (int)canv.arr_i_short[5][285])
												renderAnimation (285, i, j, un [un_id + 5151], -1);
											
										}

									} else if (-un_id >= 1 && -un_id <= 100) {

										// A negative id can fill several cells, so it is drawn
										// only at the cell matching its stored coordinates, which
										// makes it appear once.
										if ((un [-un_id + 6060] >> 1 & 1) != 0 && (int)un [-un_id + 5252] == x_from + i && (int)un [-un_id + 5353] == y_from + j) {
											renderSprite ((-un_id-1)/50*4 + 2047, i - 90, j - 60);
										}
									}
								}

							}
						}

						// Resets the clip to the full buffer, 540 wide by SSZ_H_BUF high, so later
						// drawing is not cut to the radar area.
						setClip (buf_g [buf_cur], 0, 0, 540, GreatCanvas.SSZ_H_BUF);
					}
				}
				break;

			case 4:
				if (canv.PORT_TRANSPARENT_RADAR) {
					renderSprite (o_i_cur, x, y);
				} else {
					if (canv.global_tick - last_radar_tick >= 10)
						renderRadar (o_i_cur + 1);
					
					// buf_img[2] is drawn at doubled coordinates, unlike the cell-based offsets
					// used elsewhere.
					if (canv.PORT_DOUBLE_PAINT)
						buf_g [buf_cur].drawImage (canv.buf_img [2], (dyn_dx + 15 - canv.draw_dx) * 2, (dyn_dy + 10 - canv.draw_dy) * 2, 0);
					else
						buf_g [buf_cur].drawImage (canv.buf_img [2], (dyn_dx + 15) * 2, (dyn_dy + 10) * 2, 0);
				}
				break;

			case 5:
				renderSprite (o_i_cur + (canv.PORT_TRANSPARENT_PANELS ? 0 : 1), x, y);
				break;
				
			case 15:
				{
					int touch_cell = 9;
					touch_coords [0][touch_cell] = 0;
					touch_coords [1][touch_cell] = 0;
					// Touch cell 9 gets a rectangle from the origin to the sprite size plus the
					// panel position plus 5.
					touch_coords [2][touch_cell] = canv.arr_i_byte[3][o_i_cur] + x + 5;
					touch_coords [3][touch_cell] = canv.arr_i_byte[4][o_i_cur] + y + 5;
				}
				break;
		}

	}

	void renderRadar (int sprite) {

		// While buf_cur is 2, every draw that picks its target through buf_cur lands in buffer 2,
		// the image that case 4 of renderPanelTop copies out. The saved index must be restored
		// before returning, or the rest of the frame would be drawn into the radar buffer.
		tmp_buf_cur = buf_cur;
		buf_cur = 2;
		
		renderSprite (sprite, (canv.PORT_DOUBLE_PAINT ? canv.draw_dx : 0) - 15, (canv.PORT_DOUBLE_PAINT ? canv.draw_dy : 0) - 10);
		
		int x_from = ai.scr_x + 4 - radar_x;
		int y_from = ai.scr_y + ai.scr_h_curr / 2 - radar_y;

		for (int j = 0; j < radar_y*2; j++) {
			if (y_from+j < 0 || y_from+j >= ai.map_h)
				continue;
			for (int i = 0; i < radar_x*2; i++) {
				if (x_from+i < 0 || x_from+i >= ai.map_w)
					continue;

				if (canv.PORT_FOG >= 2 || ((canv.dark_fog [0][(x_from + i) >> 5][y_from + j] >> ((x_from + i)&0x1f)) & 1) != 0) {
					if (canv.PORT_FOG == 2 && ((canv.dark_fog_cast [(x_from + i) >> 5][y_from + j] >> ((x_from + i)&0x1f)) & 1) == 0)
						continue;
					
					short un_id = map_dynamic [y_from + j][x_from + i];

					if (un_id >= 1 && un_id <= 100) {
						if (canv.PORT_FOG >= 2 || ((canv.dark_fog [1][(x_from + i) >> 5][y_from + j] >> ((x_from + i)&0x1f)) & 1) != 0) {
							int i_spr = misc_data[misc_data_off [57] + un [un_id + 2323]] + 2047;
							
							renderSprite (i_spr + (un_id-1)/50 * 4, i - 90 - 15 + (canv.PORT_DOUBLE_PAINT ? canv.draw_dx : 0), (canv.PORT_DOUBLE_PAINT ? canv.draw_dy : 0) + (j - 60 - 10));
						}

					} else if (-un_id >= 1 && -un_id <= 100) {

						if ((un [-un_id + 6060] >> 1 & 1) != 0 && (int)un [-un_id + 5252] == x_from + i && (int)un [-un_id + 5353] == y_from + j)
							renderSprite ((-un_id-1)/50*4 + 2047, i - 90 - 15 + (canv.PORT_DOUBLE_PAINT ? canv.draw_dx : 0), (canv.PORT_DOUBLE_PAINT ? canv.draw_dy : 0) + (j - 60 - 10));
					}
				}

			}
		}

		// Stamping the tick makes case 4 skip the redraw until 10 more ticks pass, so the cached
		// buf_img[2] is reused in between.
		last_radar_tick = canv.global_tick;
		buf_cur = tmp_buf_cur;
	}

	void renderPanelBottom(final int cur_slot, final int cur_slot_item, final int o_i_cur, int x, int y) {		
		switch (cur_slot) {
		case 6: 
			// LINE BETWEEN PANELS
			renderSprite(((canv.PORT_TRANSPARENT_PANELS) ? 0 : 1) + o_i_cur, x, y);
			break;
		case 15: {
			if ((cur_slot_item > 0) && (cur_slot_item < 3) || canv.game_state == 1) {
				// && binds tighter than ||, so game_state 1 accepts any item, indexed from 0.
				// Otherwise only items 1 and 2 pass, and they are shifted down to entries 0 and 1.
				final int touch_cell = (int) (misc_data[(int) (misc_data_off[66] + cur_slot_item - ((canv.game_state == 1) ? 0 : 1))]);
				touch_coords[0][touch_cell] = x;
				touch_coords[1][touch_cell] = y;
				touch_coords[2][touch_cell] = (int) (canv.arr_i_byte[3][o_i_cur]);
				touch_coords[3][touch_cell] = (int) (canv.arr_i_byte[4][o_i_cur]);
			}

			break;
		}				
		default:
			if (canv.game_state == 2) {
				if (cur_slot > 2 && cur_slot < 5 && cur_slot_item > 1) {
					// Draw counter
					text_new_.setString(x, y, cur_slot_item == 2 ? 1 : 0, cur_slot_item == 2 ? cur_slot == 3 ? "-" : "+": "" + misc_data[misc_data_off[66] + cur_slot - 3], cur_slot_item != 2 ? 1 : -1);
				}
				break;
			}
			
			// A negative tick means no flash is playing for this slot.
			if (cur_slot_item == 1 && red_flash_tick[cur_slot - 2] >= 0) {
				renderAnimation(o_i_cur, x, y,
						(int)(red_flash_tick[cur_slot - 2]), -1);
			}

			// The background sprite and the wider counter style apply only to the selected group's
			// slot.
			if (cur_slot - 1 == group_curr) {
				if (cur_slot_item == 0) {
					renderSprite(o_i_cur, x, y);	
					break;
				}
				if (cur_slot_item > 1) {
					// Draw counter
					if (ImageFont.defaultFont && cur_slot_item != 2) {
						y += 2;
						--x;
					}
					text_new_.setString(x, y, cur_slot_item == 2 ? 1 : 0, "" + ((cur_slot_item == 2) ? ((int)un_groups[cur_slot - 1][50]): (int)misc_data[misc_data_off[66] + cur_slot - 2]), cur_slot_item != 2 ? 2 : -1);
				}		
				break;
			}

			if (cur_slot_item > 1) {
				// Draw counter
				if (ImageFont.defaultFont && cur_slot_item != 2) {
					y += 2;
					--x;
				}
				text_new_.setString(x, y, cur_slot_item == 2 ? 1 : 0, "" + ((cur_slot_item == 2) ? ((int)un_groups[cur_slot - 1][50]): (int)misc_data[misc_data_off[66] + cur_slot - 2]), cur_slot_item != 2 ? 1 : -1);
			}
			break;
		}
	}

	void renderPanelUnits(final int cur_slot, final int cur_slot_item, final int o_i_cur, final int x, final int y) {
		// Two-level lookup: table 96 of the current set gives where the current page starts inside
		// table 95, and menu_pos moves within it. Case 5 repeats the same lookup.
		final byte unit_pos = misc_data[misc_data_off[create_set_curr * 2 + 95] + misc_data[misc_data_off[create_set_curr * 2 + 96] + create_curr[create_set_curr]] + menu_pos];
		final byte unit_curr = ai.un_types_curr[unit_pos];		

		switch (cur_slot) {
		case 0:
			// Arrows are hidden at either end of the list.
			if (menu_pos > 0) {
				if (cur_slot_item == 0) {
					renderSprite(o_i_cur, x, y);	
					break;
				}
				if (red_flash_tick[10] >= 0) {
					renderAnimation(o_i_cur, x, y,
							(int)(red_flash_tick[10]), -1);
				}
			}

			break;
		case 1:
			if (menu_pos < menu_count - 1) {
				if (cur_slot_item == 0) {
					renderSprite(o_i_cur, x, y);	
					break;
				}
				if (red_flash_tick[11] >= 0) {
					renderAnimation(o_i_cur, x, y,
							(int)(red_flash_tick[11]), -1);
				}
			}

			break;
		case 2:
			// Plus is hidden once 50 units are queued, and minus at 0.
			if (menu_unit_count[menu_pos] < 50) {
				if (cur_slot_item == 0) {
					renderSprite(o_i_cur, x, y);	
					break;
				}

				if (red_flash_tick[12] >= 0) {
					renderAnimation(o_i_cur, x, y,
							(int)(red_flash_tick[12]), -1);
				}
			}

			break;
		case 3:
			if (menu_unit_count[menu_pos] > 0) {
				if (cur_slot_item == 0) {
					renderSprite(o_i_cur, x, y);	
					break;
				}
				if (red_flash_tick[13] >= 0) {
					renderAnimation(o_i_cur, x, y,
							(red_flash_tick[13]), -1);
				}
			}

			break;
		case 4:
			text_new_.setFixedString(x, y, 1, unit_pos + 49);
			break;
		case 5:
			renderSprite(create_icons_[(int) misc_data[(int) (misc_data_off[create_set_curr * 2 + 95] + misc_data[(int) (misc_data_off[create_set_curr * 2 + 96] + create_curr[create_set_curr])] + menu_pos)]] + o_i_cur, x, y);
			break;
		case 6:
			// Number of units in group
			text_new_.setString(x, y, 1, "" + menu_unit_count[menu_pos], -1);
			break;
		case 7:
			text_new_.setString(x, y, 1, "" + un_data[4][unit_curr], -1);
			break;
		case 8:
			text_new_.setString(x, y, 1, "" + un_data[2][unit_curr], -1);
			break;
		case 9:
			// Shows 10 minus the stored value, so a stored 3 is displayed as 7.
			text_new_.setString(x, y, 1, "" + (10 - un_data[0][unit_curr]), -1);
			break;
		case 10:
			// Price
			text_new_.setString(x, y, 1, "" + (mish_data[mish_data_off[5] + unit_curr] * ai.un_price_decr[0] / 10), -1);
			break;
		case 11: {
			// Only the entry currently in progress shows a bar.
			if (menu_pos == un[-cur_dyn + 6868]) {
				if (cur_slot_item == 0) {
					renderSprite(o_i_cur, x, y);
					break;
				}
				// Progress bar: whole segments first, then the remaining part
				int i = 0;
				// The limit factor is in tenths: a base of 20 with a factor of 15 gives 30.
				// Integer division truncates.
				final int bu_c_limit = misc_data[misc_data_off[42] + unit_curr]
						* ai.bu_counter_limit[misc_data[misc_data_off[94] + un[-cur_dyn + 5656]]] / 10;
				// Fill is scaled to 52 pixels. For example, progress 15 with a limit of 30 gives n
				// = 26; with 8-pixel segments that is 3 full segments (24) and a last piece of 2
				// drawn at x + 24. The last piece may be 0 wide.
				final int n = un[-cur_dyn + 6565] * 52 / bu_c_limit;
				// The & 0xff reads the segment width byte as unsigned, 0..255.
				for (; i < n / (canv.arr_i_byte[3][1402] & 0xff); i++) {
					life_w = canv.arr_i_byte[3][1402] & 0xff;
					renderElement(o_i_cur, life_w * i + x, y);
				}
				life_w = n % (canv.arr_i_byte[3][1402] & 0xff);
				renderElement(o_i_cur, (canv.arr_i_byte[3][1402] & 0xff) * i + x, y);
			}
			break;
		}
		case 15: {
			int i;
			// Maps each item to a fixed touch_coords column.
			if (cur_slot_item == 0) i = 4;	
			else 
				if (cur_slot_item == 1) i = 6;	
				else 
					if (cur_slot_item == 2) i = 2;	
					else 
						if (cur_slot_item == 3) i = 8;
						else 
							if (cur_slot_item == 4) i = 1;	
							else 
								if (cur_slot_item == 5) i = 0;	
								else 
									if(cur_slot_item == 6) i = 3;
									else i = 5;
			
			touch_coords[0][i] = x;
			touch_coords[1][i] = y;
			touch_coords[2][i] = (int) (canv.arr_i_byte[3][o_i_cur]);
			touch_coords[3][i] = (int) (canv.arr_i_byte[4][o_i_cur]);
			break;
		}	
		}
	}

	void renderPanelBuildings(final int cur_slot, final int cur_slot_item, final int o_i_cur, final int x, final int y) {
		final byte bu_pos = misc_data[(int) (misc_data_off[create_set_curr * 2 + 95] + misc_data[(int) (misc_data_off[create_set_curr * 2 + 96] + create_curr[create_set_curr])] + menu_pos)];
		final byte bu_curr = misc_data[(int) (misc_data_off[93] + bu_pos)];

		switch (cur_slot) {
		case 0:
			if (menu_pos > 0) {
				if (cur_slot_item == 0) {
					renderSprite(o_i_cur, x, y);	
					break;
				}
				if (red_flash_tick[10] >= 0) {
					renderAnimation(o_i_cur, x, y,
							red_flash_tick[10], -1);
				}
			}
			break;
		case 1:
			if (menu_pos < menu_count - 1) {
				if (cur_slot_item == 0) {
					renderSprite(o_i_cur, x, y);	
					break;
				}
				if (red_flash_tick[11] >= 0) {
					renderAnimation(o_i_cur, x, y,
							(red_flash_tick[11]), -1);
				}
			}
			break;
		case 2:
			text_new_.setFixedString(x, y, 1, bu_pos + 63);
			break;
		case 3:
			renderSprite(bu_create_icons_[bu_pos] + o_i_cur, x, y);
			break;
		case 4:
			text_new_.setString(x, y, 1, "" + mish_data[mish_data_off[6] + bu_curr], -1);
			break;
		case 5:
			text_new_.setString(x, y, 1, "" + misc_data[misc_data_off[61] + bu_curr], -1);
			break;
		case 15: {
			int i;
			if (cur_slot_item == 0) i = 4;	
			else
				if (cur_slot_item == 1) i = 6;	
				else 
					if (cur_slot_item == 2) i = 0;
					else if (cur_slot_item == 3) i = 3;	
					else i = 5;

			touch_coords[0][i] = x;
			touch_coords[1][i] = y;
			touch_coords[2][i] = (int) (canv.arr_i_byte[3][o_i_cur]);
			touch_coords[3][i] = (int) (canv.arr_i_byte[4][o_i_cur]);
			break;		
		}
		}
	}

	void renderPanelLabs(final int cur_slot, final int cur_slot_item, final int o_i_cur, final int x, final int y) {
		switch (cur_slot) {
		case 0:
			// Lab arrows appear only while nothing is in progress (negative entry) and there is a
			// neighbouring upgrade in that direction.
			if (un[-cur_dyn + 6868] < 0 && keyUpgradeNext(menu_pos, -1) >= 0){
				if (cur_slot_item == 0) {
					renderSprite(o_i_cur, x, y);	
					break;
				}
				if (red_flash_tick[10] >= 0) {
					renderAnimation(o_i_cur, x, y,
							(red_flash_tick[10]), -1);
				}
			}

			break;
		case 1:
			if (un[-cur_dyn + 6868] < 0 && keyUpgradeNext(menu_pos, 1) >= 0) {
				if (cur_slot_item == 0) {
					renderSprite(o_i_cur, x, y);	
					break;
				}
				if (red_flash_tick[11] >= 0) {
					renderAnimation(o_i_cur, x, y,
							(red_flash_tick[11]), -1);
				}
			}
			break;
		case 2:
			// The rectangle is built in two passes. Item 0 records the top-left corner and item 1
			// the bottom-right, so item 0 must be rendered first. The flag is cleared so the index
			// is built only once.
			if (text_to_built) {
				if (cur_slot_item == 0) {
					text_x = x;
					text_y = y;	
				} else {
					text_w = x - text_x;
					text_h = y - text_y;
					text_new_.buildIndex(text_x, text_y, text_w, text_h, 1, menu_pos + 61, 1);
					text_to_built = false;
				}
			}

			if (cur_slot_item == 1) {
				text_new_.renderRawtext(buf_g[buf_cur]);
				if (ImageFont.defaultFont) {
					// Render scrollbar
					if (text_new_.rawtext_lines_count > text_new_.rawtext_lines_on_screen + text_new_.rawtext_first_line) {
						renderSprite(1999, 87, text_y - 16);
					}
					if (text_new_.rawtext_first_line > 0) {
						renderSprite(1998, 145, text_y - 16);
					}
				}
			}
			break;
		case 3: {
			if (cur_slot_item == 0) {
				renderSprite(menu_pos + o_i_cur, x, y);	
				break;
			}
			// One bit per upgrade in a long, so menu_pos must stay in 0..63. A disallowed upgrade
			// shows the base sprite. A made upgrade shows the next sprite, but only while nothing
			// is in progress.
			final long upgr = 1L << menu_pos;	
			if ((ai.upgrades_allowed & upgr) == 0) {
				renderSprite(o_i_cur, x, y);	
				break;
			}
			if ((ai.upgrades_made & upgr) != 0 && un[-cur_dyn + 6868] < 0) {
				renderSprite(o_i_cur + 1, x, y);	
				break;
			}

			break;
		}
		case 4:
			text_new_.setString(x, y, 1, "" + mish_data[mish_data_off[7] + menu_pos], -1);
			break;
		case 5:
			if (un[-cur_dyn + 6868] >= 0) {
				if (cur_slot_item == 0) {
					renderSprite(o_i_cur, x, y);
					break;
				}
				// determine length of health bar
				life_w = un[-cur_dyn + 6565] * 34 / un[-cur_dyn + 6767];
				renderElement(o_i_cur, x, y);
			}
			break;
		case 15: {
			int i;
			if (cur_slot_item == 0) i = 4;	
			else
				if (cur_slot_item == 1) i = 6;	
				else 
					if (cur_slot_item == 2) i = 0;
					else if (cur_slot_item == 3) i = 3;	
					else i = 5;

			touch_coords[0][i] = x;
			touch_coords[1][i] = y;
			touch_coords[2][i] = (int) (canv.arr_i_byte[3][o_i_cur]);
			touch_coords[3][i] = (int) (canv.arr_i_byte[4][o_i_cur]);

			// Fixed touch areas, 50x45, lie over the scroll sprites drawn at x 87 and 145. Columns
			// 8 and 2 are the same ones the text panel uses for its two arrows.
			if (ImageFont.defaultFont) {
				// Touch areas of the scroll buttons
				if (text_new_.rawtext_lines_count > text_new_.rawtext_lines_on_screen + text_new_.rawtext_first_line) {
					i = 8;
					touch_coords[0][i] = 62;
					touch_coords[1][i] = text_y - 35;
					touch_coords[2][i] = 50;
					touch_coords[3][i] = 45;
				}
				if (text_new_.rawtext_first_line > 0) {
					i = 2;
					touch_coords[0][i] = 120;
					touch_coords[1][i] = text_y - 35;
					touch_coords[2][i] = 50;
					touch_coords[3][i] = 45;
				}
			}
			break;
		}	
		}
	}

	void renderPanelName(final int cur_slot, final int o_i_cur, final int x, final int y) {

	}

	void renderPanelText(final int cur_slot, final int cur_slot_item, final int o_i_cur, final int x, final int y) {
		int header_curr = -1;
		boolean bGotHeader;
		// Priority order: the erase header wins over the menu header, which wins over ranges of
		// text_curr. Values left at -1 mean there is no header.
		if (menu_curr < 0 && bu_erase_shown) header_curr = un[-cur_dyn + 5656] + 63;
		else 
			if (menu_curr == 17 || text_curr < 12) {				
				header_curr = misc_data[misc_data_off[82] + menu_curr] + 0;
			} else 
				if (text_curr >= 101 || (text_curr >= 22 && text_curr < 61))
					header_curr = -1; 
				else
					if (text_curr < 85) header_curr = misc_data[misc_data_off[82] + text_curr - 12 + 19];
					else if (text_curr < 94) header_curr = text_curr + 63 - 85 + (text_curr - 85 == 8 ? 7 : 0);
					else if (text_curr < 101) header_curr = text_curr + 49 - 94;
		
			
		// The question dialog takes its header from the string, not from header_curr.
		if(menu_curr == MENU_HC_QUESTION)
			bGotHeader = strDialogWindowHeader != null;
		else
			bGotHeader = header_curr >= 0;
		
		
		switch (cur_slot) {
		case 0:
			if (bGotHeader) {		
				switch (cur_slot_item) {
				case 0:
					if(menu_curr != MENU_HC_QUESTION)
						text_new_.setFixedString(x, y, 1, header_curr);
					else
						text_new_.setString(x, y, 1, strDialogWindowHeader, -1);
					break;
				case 1:
					renderSprite(o_i_cur, x, y);
					break;
				}
			}
			break;
		case 1:
			// The text origin is taken from item 1 when a header sits above it, otherwise from
			// item 0.
			if ((bGotHeader && cur_slot_item == 1) || (!bGotHeader && cur_slot_item == 0)) {				
				if (text_to_built) {
					text_x = x;
					text_y = y;	
				}
			}
			break;
		// Closes the rectangle opened in slot 1, so slot 1 must be rendered first.
		case 2:
			if (text_to_built) {

				text_w = x - text_x;
				text_h = y - text_y;
				if(menu_curr == MENU_HC_QUESTION) {
					if(strDialogWindowText != null)
						text_new_.buildIndexHC(text_x, text_y, text_w, text_h, strDialogWindowText, 3);		
					else
						DrawText.S2DBuilded_Clear();
				} else {
					text_new_.buildIndex(text_x, text_y,
							text_w, text_h, (menu_curr != 17 && menu_curr != 15) ? 1 : 2, text_curr, menu_curr == 17 ? 0 : ((text_curr >= 12 && text_curr < 61) && menu_curr != 30 && menu_curr != 31 || text_curr == 126) ? 3: 1);

				}
				text_to_built = false;
			}
			text_new_.renderRawtext(buf_g[buf_cur]);
			break;
		case 3: 
				// Down arrow is hidden at the end of the text, the up arrow in slot 4 at its
				// start.
				if(text_new_.txt_end) break;
				if (cur_slot_item == 0) {
					renderElement(o_i_cur, x, y);	
					break;
				}
				if (red_flash_tick[13] >= 0) {
					renderAnimation(o_i_cur, x, y,
							(red_flash_tick[13]), -1);
				}

			break;
		case 4:
				if(text_new_.txt_start) break;
				if (cur_slot_item == 0) {
					renderElement(o_i_cur, x, y);
					break;
				}
				if (red_flash_tick[12] >= 0) {
					renderAnimation(o_i_cur, x, y,
							(red_flash_tick[12]), -1);
				}

			break;
		case 5: {
			if (menu_curr != 30 && menu_curr != 31) {
				break;
			}
				int i = 0;
				// The default font draws the licence sprite 14 pixels lower.
				if (ImageFont.defaultFont) i = 14;				
				renderSprite(licence_curr + o_i_cur, x, y + i );
			break;
		}

		case 15: {
			int i ;
				// Item 0 takes column 8, and any other item takes column 2.
				if (cur_slot_item == 0) i = 8;	
				else i = 2;
			touch_coords[0][i] = x;
			touch_coords[1][i] = y;
			touch_coords[2][i] = (int) (canv.arr_i_byte[3][o_i_cur]);
			touch_coords[3][i] = (int) (canv.arr_i_byte[4][o_i_cur]);
			break;
		}
		}
	}

    void renderPanelMenu(int cur_slot, int cur_slot_item, int o_i_cur, int x, int y) {
        switch (cur_slot) {
            case 0: {
                // A negative header index means this menu has no header. The header and its sprite
                // are then skipped, and slot 1 takes text_y from item 0 instead of item 1.
                if (misc_data[misc_data_off[82] + menu_curr] >= 0) {
                    switch (cur_slot_item) {
                        case 0:
                            if (menu_curr == MENU_HC_CUSTOM_MENU) {
                                if (strHCCustomMenuHeader != null) {
                                    text_new_.setString(x, y, (byte)1, strHCCustomMenuHeader, -1);
                                }
                            } else if (menu_curr == 1) {
                                text_new_.setFixedStringHC(x, y, (byte)1, 51);
                            } else {
                                text_new_.setFixedString(x, y, (byte)1, 0 + misc_data[misc_data_off[82] + menu_curr]);
                            }
                            break;
                        case 1:
                            renderSprite(o_i_cur, x, y);
                            break;
                    }
                }
                break;
            }
            case 1: {
                if (menu_to_built) {
                    if (menu_curr == MENU_HC_CUSTOM_MENU && strHCCustomMenuHeader != null) {
                        // text_y is taken from this slot and used by slot 2 to compute text_h, so
                        // slot 1 must be handled before slot 2 while menu_to_built is set.
                        text_y = y;
                    }
                    if ((misc_data[misc_data_off[82] + menu_curr] >= 0 && cur_slot_item == 1) ||
                        (misc_data[misc_data_off[82] + menu_curr] < 0 && cur_slot_item == 0)) {
                        text_y = y;
                    }
                }
                break;
            }
            case 2: {
                if (menu_to_built) {
                    text_h = y - text_y;
                    // When productivity cannot change, menu 11 shows only its first row.
                    if (canv.maxPRODUCTIVITY == canv.minPRODUCTIVITY && menu_curr == 11) {
                        menu_count = 1;
                    } else if (menu_curr == MENU_HC_CUSTOM_MENU) {
                        menu_count = mnuHCCustomMenu.length;
                    } else {
                        // Entry counts are the difference between consecutive start offsets in the
                        // table at misc_data_off[81]. That table needs an entry for menu_curr + 1.
                        menu_count = (int)(misc_data[misc_data_off[81] + menu_curr + 1] - misc_data[misc_data_off[81] + menu_curr]);
                        if (menu_curr == 0) {
                            // main menu: optional entries are inserted from position 2 on
                            --menu_count;
                            int pos_plus = 0;
                            if (Porting.strWapUrl != null) {
                                ++menu_count;
                                // Optional entries take consecutive positions from 2 in this
                                // order. With all three present they sit at 2, 3 and 4. With only
                                // achievements it sits at 2.
                                iHCMenuMoreGamesPos = 1 + 1;
                                ++pos_plus;
                            }
                            if (Porting.strTellAFriendSMSText != null) {
                                iHCMenuTellAFriendPos = pos_plus + 1 + 1;
                                ++menu_count;
                                ++pos_plus;
                            }
                            if (YourCraft.enabled()) {
                                ++menu_count;
                                iHCMenuAchievementsPos = pos_plus + 1 + 1;
                            }
                        }
                    }
                    // menu_y first holds the list's total height. Example: 5 rows at interval 20
                    // give 95. If this exceeds text_h, the list starts at the top and only text_h
                    // / MENU_INTERVAL rows are shown. Otherwise it is centred: with text_h 135,
                    // menu_y = text_y + 20 + 2.
                    menu_y = menu_count * MENU_INTERVAL - 5;
                    if (menu_y > text_h) {
                        menu_y = text_y + 2;
                        menu_on_screen_count = text_h / MENU_INTERVAL;
                    } else {
                        menu_y = text_y + (text_h - menu_y) / 2 + 2;
                        menu_on_screen_count = menu_count;
                    }
                    // Clamp the selection and the first visible row after the count changes.
                    // Math.max keeps the first line from going negative when every row fits.
                    if (menu_pos >= menu_count) {
                        menu_pos = 0;
                    }
                    if (menu_first_line > menu_pos) {
                        menu_first_line = menu_pos;
                    }
                    if (menu_first_line + menu_on_screen_count > menu_count) {
                        menu_first_line = Math.max(0, menu_count - menu_on_screen_count);
                    }
                    menu_to_built = false;
                }
                byte menu_dy = 0;
                int std_mnu_num = 0;
                if (menu_curr == 0) {
                    if (Porting.strWapUrl != null && menu_first_line > iHCMenuMoreGamesPos) {
                        --std_mnu_num;
                    }
                    if (Porting.strTellAFriendSMSText != null && menu_first_line > iHCMenuTellAFriendPos) {
                        --std_mnu_num;
                    }
                    if (YourCraft.enabled() && menu_first_line > iHCMenuAchievementsPos) {
                        --std_mnu_num;
                    }
                }
                int cur_mnu_pos = 0;
                int i = 0;
                while (i < menu_on_screen_count) {
                    int cur_mnu_y = menu_y;
                    // While menu_ddir is nonzero, the selected row and the row at menu_pos +
                    // menu_ddir are shifted by menu_ddir.
                    cur_mnu_y = cur_mnu_y + MENU_INTERVAL * cur_mnu_pos - (int)menu_dy - ((menu_ddir != 0 && (menu_pos == menu_first_line + cur_mnu_pos || menu_pos + menu_ddir == menu_first_line + cur_mnu_pos)) ? menu_ddir : 0);
                    if (menu_curr == 0 && Porting.strWapUrl != null && menu_first_line + i == iHCMenuMoreGamesPos) {
                        text_new_.setFixedString(120, cur_mnu_y, (byte)1, 4);
                        if (menu_first_line + cur_mnu_pos == menu_pos) {
                            iCurrentMenuWidth = DrawText.imageFonts[0].stringWidth(DrawText.textsAll[0][4]);
                        }
                    } else if (menu_curr == 0 && Porting.strTellAFriendSMSText != null && menu_first_line + i == iHCMenuTellAFriendPos) {
                        text_new_.setFixedStringHC(120, cur_mnu_y, (byte)1, 0);
                        if (menu_first_line + cur_mnu_pos == menu_pos) {
                            iCurrentMenuWidth = DrawText.imageFonts[0].stringWidth(DrawText.textsAll[3][0]);
                        }
                    } else if (menu_curr == 0 && YourCraft.enabled() && menu_first_line + i == iHCMenuAchievementsPos) {
                        text_new_.setFixedStringHC(120, cur_mnu_y, (byte)1, 35);
                        if (menu_first_line + cur_mnu_pos == menu_pos) {
                            iCurrentMenuWidth = DrawText.imageFonts[0].stringWidth(DrawText.textsAll[3][35]);
                        }
                    } else {
                        // The last row of the main menu skips one table entry, which pairs with
                        // the decrement above.
                        if (menu_curr == 0 && menu_first_line + i == menu_count - 1) {
                            ++std_mnu_num;
                        }
                        strCurrentMenuItem = null;
                        int cur_std_mnu_txt = -1;
                        if (menu_curr == MENU_HC_CUSTOM_MENU) {
                            strCurrentMenuItem = mnuHCCustomMenu[menu_first_line + std_mnu_num];
                        } else {
                            // Text index comes from the table at misc_data_off[80], starting at
                            // this menu's first entry (misc_data_off[81] + menu_curr), plus the
                            // standard-row count and the scroll offset. In menu 11 the first row
                            // adds 1 when sound is on, and the other rows add canv.PRODUCTIVITY,
                            // so each row picks one of its consecutive text variants.
                            cur_std_mnu_txt = 0 + misc_data[misc_data_off[80] + (int)misc_data[misc_data_off[81] + menu_curr] + std_mnu_num + menu_first_line] + ((menu_curr == 11) ? (std_mnu_num == 0 ? (SoundManager.SoundIsOn ? 1 : 0) : ((int)canv.PRODUCTIVITY)) : 0);
                        }
                        if (strCurrentMenuItem != null) {
                            text_new_.setString(120, cur_mnu_y, (byte)1, strCurrentMenuItem, -1);
                            if (menu_first_line + cur_mnu_pos == menu_pos) {
                                iCurrentMenuWidth = DrawText.imageFonts[0].stringWidth(strCurrentMenuItem);
                            }
                            strCurrentMenuItem = null;
                        } else if (cur_std_mnu_txt > -1) {
                            text_new_.setFixedString(120, cur_mnu_y, (byte)1, cur_std_mnu_txt);
                            if (menu_first_line + cur_mnu_pos == menu_pos) {
                                iCurrentMenuWidth = DrawText.imageFonts[0].stringWidth(DrawText.textsAll[0][cur_std_mnu_txt]);
                            }
                        }
                        ++std_mnu_num;
                    }
                    if (menu_first_line + cur_mnu_pos == menu_pos) {
                        // half width of the selected item, eased while scrolling
                        iCurrentMenuWidth >>= 1;
                        if (menu_ddir != 0) {
                            // While menu_ddir is nonzero, the width moves halfway to the new
                            // value. Example: the previous value is 80 and the new half width is
                            // 50, so the result is 65.
                            menu_pos_w = (iCurrentMenuWidth + menu_pos_w) / 2;
                        } else {
                            menu_pos_w = iCurrentMenuWidth;
                        }
                        // The half width is capped at 139 whatever the text length.
                        if (menu_pos_w > 139) {
                            menu_pos_w = 139;
                        }
                    }
                    ++cur_mnu_pos;
                    ++i;
                }
                break;
            }
            case 3: {
                // The down arrow shows while rows remain below the window or the selection is not
                // on the last row. Item 1 flashes with red_flash_tick[13], and a negative tick
                // hides it.
                if (menu_first_line + menu_on_screen_count < menu_count || menu_pos < menu_count - 1) {
                    if (cur_slot_item == 0) {
                        renderElement(o_i_cur, x, y);
                    } else if (red_flash_tick[13] >= 0) {
                        renderAnimation(o_i_cur, x, y, red_flash_tick[13], -1);
                    }
                    break;
                }
                break;
            }
            case 4: {
                // The up arrow shows while the window or the selection is not at the top. It
                // flashes with red_flash_tick[12].
                if (menu_first_line > 0 || menu_pos > 0) {
                    if (cur_slot_item == 0) {
                        renderElement(o_i_cur, x, y);
                    } else if (red_flash_tick[12] >= 0) {
                        renderAnimation(o_i_cur, x, y, red_flash_tick[12], -1);
                    }
                    break;
                }
                break;
            }
            case 15: {
                // store touch area for this element
                int i;
                if (cur_slot_item == 0) {
                    i = 8;
                } else {
                    i = 2;
                }
                // Column 8 is for item 0 and column 2 for the others. Rows 0 and 1 hold the
                // position, and rows 2 and 3 are copied from canv.arr_i_byte[3] and [4].
                touch_coords[0][i] = (int)x;
                touch_coords[1][i] = (int)y;
                touch_coords[2][i] = (int)canv.arr_i_byte[3][o_i_cur];
                touch_coords[3][i] = (int)canv.arr_i_byte[4][o_i_cur];
                break;
            }
        }
    }

    void renderPanelDialog(int cur_slot, int cur_slot_item, int o_i_cur, int x, int y) {
        // The speaker comes from the table at misc_data_off[141]. It is indexed by the start of
        // dialog_curr (from the table at misc_data_off[139]) plus dialog_pos.
        byte dia_speaker = misc_data[misc_data_off[141] + misc_data[misc_data_off[139] + (int)dialog_curr] + (int)dialog_pos];
        switch (cur_slot) {
            case 0: {
                // When dialog_tick is 0, the still portrait is drawn. A negative tick plays item 1
                // at frame -tick-1 (for example, -1 gives frame 0). A tick above 1 plays item 2 at
                // frame tick-1. A tick of exactly 1 draws nothing.
                if (dialog_tick == 0 && cur_slot_item == 0) {
                    renderSprite(o_i_cur + dia_speaker, x, y);
                } else if (dialog_tick < 0 && cur_slot_item == 1) {
                    renderAnimation(o_i_cur + dia_speaker, x, y, -dialog_tick - 1, -1);
                } else if (dialog_tick > 1 && cur_slot_item == 2) {
                    renderAnimation(o_i_cur + dia_speaker, x, y, dialog_tick - 1, -1);
                }
                break;
            }
            case 1: {
                if (text_to_built) {
                    text_x = x;
                    text_y = y;
                }
                break;
            }
            case 2: {
                // The index is built once from the box spanned by slot 1's corner and this one, so
                // slot 1 must come first. After that, the built text is only redrawn into the
                // current buffer.
                if (text_to_built) {
                    text_w = x - text_x;
                    text_h = y - text_y;
                    text_new_.buildIndex(text_x, text_y, text_w, text_h, (byte)2, text_curr, (byte)0);
                    text_to_built = false;
                }
                text_new_.renderRawtext(buf_g[buf_cur]);
                break;
            }
            case 3: {
                if (!text_new_.txt_end) {
                    if (cur_slot_item == 0) {
                        renderElement(o_i_cur, x, y);
                    } else if (red_flash_tick[13] >= 0) {
                        renderAnimation(o_i_cur, x, y, red_flash_tick[13], -1);
                    }
                    break;
                }
                break;
            }
            case 4: {
                if (!text_new_.txt_start) {
                    if (cur_slot_item == 0) {
                        renderElement(o_i_cur, x, y);
                    } else if (red_flash_tick[12] >= 0) {
                        renderAnimation(o_i_cur, x, y, red_flash_tick[12], -1);
                    }
                    break;
                }
                break;
            }
            case 5: {
                // Speaker name texts start at 97, 101 and 105, four apart, so speakers 0 to 3 each
                // get one entry per group.
                text_new_.setFixedString(x, ImageFont.defaultFont ? (y - 1) : y, (byte)0, dia_speaker + 97);
                break;
            }
            case 6: {
                text_new_.setFixedString(x, y, (byte)0, dia_speaker + 101);
                break;
            }
            case 7: {
                text_new_.setFixedString(x, ImageFont.defaultFont ? (y + 4) : y, (byte)0, dia_speaker + 105);
                break;
            }
            case 15: {
                int i;
                if (cur_slot_item == 0) {
                    i = 8;
                } else {
                    i = 2;
                }
                touch_coords[0][i] = (int)x;
                touch_coords[1][i] = (int)y;
                touch_coords[2][i] = (int)canv.arr_i_byte[3][o_i_cur];
                touch_coords[3][i] = (int)canv.arr_i_byte[4][o_i_cur];
                break;
            }
        }
    }

    void renderPanelStat(int cur_slot, int cur_slot_item, int o_i_cur, int x, int y) {
        // Drawing happens when exactly one of the two holds. Outside menu 12 only slot 6 is drawn,
        // and in menu 12 every slot except 6 is drawn.
        if (cur_slot != 6 || menu_curr != 12) {
            // outside menu 12 only slot 6 is drawn
            if (cur_slot != 6 && menu_curr != 12) {
                return;
            }
            switch (cur_slot) {
                case 0: {
                    switch (cur_slot_item) {
                        case 0:
                            this.text_new_.setFixedString(x, y, (byte)0, 109);
                            return;
                        case 1: {
                            // global_tick counts 100 ms steps
                            int seconds = this.canv.global_tick * 100 / 1000 % 60;
                            int minutes = this.canv.global_tick * 100 / 60000 % 60;
                            // Hours are not wrapped and can grow past two digits. Example:
                            // global_tick 37230 is 3,723,000 ms, which shows "01:02:03". The
                            // product with 100 must fit in an int, so global_tick must stay at or
                            // below 21,474,836.
                            int hours = this.canv.global_tick * 100 / 3600000;
                            this.text_new_.setString(x, y, (byte)2, new StringBuilder().append(new StringBuilder().append(new StringBuilder().append(new StringBuilder().append(new StringBuilder().append(new StringBuilder().append(new StringBuilder().append(hours < 10 ? "0" : "").append(hours).toString()).append(minutes < 10 ? ":0" : ":").toString()).append(minutes).toString()).append(seconds < 10 ? ":0" : ":").toString()).append(seconds).toString()).toString()).toString(), -1);
                            return;
                        }
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6: {
                            if (menu_curr == 12) {
                                this.renderSprite(o_i_cur, x, y);
                            }
                            return;
                        }
                        default: {
                            return;
                        }
                    }
                }
                case 1: {
                    switch (cur_slot_item) {
                        case 0:
                            this.text_new_.setFixedString(x, y, (byte)1, 110);
                            return;
                        case 1:
                            this.text_new_.setString(x, y, (byte)0, "" + (int) this.canv.clan_stat[this.canv.own_clan][5], -1);
                            return;
                        default: {
                            return;
                        }
                    }
                }
                case 2: {
                    this.text_new_.setString(x, y, (byte)2, "" + (int) this.canv.clan_stat[this.canv.own_clan][6], -1);
                    return;
                }
                case 3: {
                    switch (cur_slot_item) {
                        case 0:
                            this.text_new_.setFixedString(x, y, (byte)1, 111);
                            return;
                        case 1:
                            this.text_new_.setString(x, y, (byte)0, "" + (int) this.canv.clan_stat[this.canv.own_clan][7], -1);
                            return;
                        default: {
                            return;
                        }
                    }
                }
                case 4: {
                    this.text_new_.setString(x, y, (byte)2, "" + (int) this.canv.clan_stat[this.canv.own_clan][8], -1);
                    return;
                }
                case 5: {
                    switch (cur_slot_item) {
                        case 0:
                            this.text_new_.setFixedString(x, y, (byte)0, 112);
                            return;
                        case 1:
                            this.text_new_.setString(x, y, (byte)2, "" + (int) this.canv.clan_stat[this.canv.own_clan][9], -1);
                            return;
                        default: {
                            return;
                        }
                    }
                }
                case 6: {
                    switch (cur_slot_item) {
                        case 0:
                            // Game type 0 uses text 79 + level_curr. Every other type uses text
                            // 86.
                            this.text_new_.setFixedString(x, y, (byte)1, 79 + ((this.game_type_curr == 0) ? this.level_curr : 7));
                            return;
                        case 1:
                            if (ImageFont.defaultFont) {
                                y += 5;
                            }
                            // Levels up to 6 use fixed texts 87 to 93. Higher levels show the
                            // downloaded name, or nothing when it is null.
                            if (this.level_curr <= 6) {
                                this.text_new_.setFixedString(x, y, (byte)1, this.level_curr + 87);
                                return;
                            } else if (strCurrentDownloadedLevelName != null) {
                                this.text_new_.setString(x, y, (byte)1, strCurrentDownloadedLevelName, -1);
                                return;
                            } else {
                                return;
                            }
                        default: {
                            return;
                        }
                    }
                }
                case 7: {
                    switch (cur_slot_item) {
                        case 0:
                            this.text_new_.setFixedString(x, y, (byte)0, 113);
                            return;
                        case 1:
                            // Game type 0 shows clan_stat column 10. Other types show column 9,
                            // the same value as slot 5.
                            this.text_new_.setString(x, y, (byte)2, new StringBuilder().append(this.canv.clan_stat[this.canv.own_clan][(this.game_type_curr == 0) ? 10 : 9]).toString(), -1);
                            return;
                        default: {
                            return;
                        }
                    }
                }
                default: {
                    return;
                }
            }
        }
        return;
    }

    void renderPanelMission(int cur_slot, int cur_slot_item, int o_i_cur, int x, int y) {
        if (cur_slot == 0) {
            switch (cur_slot_item) {
                case 0: {
                    renderSprite(o_i_cur, x, y);
                    break;
                }
                case 1: {
                    switch (peru_stage) {
                        case 1:
                        case 2:
                        case 3: {
                            // Stages 1 to 3 play animations 295 to 297, and stage 4 plays 298 +
                            // level_curr. Any other stage draws no animation.
                            renderAnimation(peru_stage + 295 - 1, x, y, peru_tick, -1);
                            return;
                        }
                        case 4: {
                            renderAnimation(level_curr + 298, x, y, peru_tick, -1);
                            return;
                        }
                    }
                    break;
                }
            }
        }
        if (cur_slot == 15) {
            int i;
            if (cur_slot_item == 0) {
                i = 4;
            } else if (cur_slot_item == 1) {
                i = 6;
            } else {
                i = 5;
            }
            touch_coords[0][i] = (int)x;
            touch_coords[1][i] = (int)y;
            touch_coords[2][i] = (int)canv.arr_i_byte[3][o_i_cur];
            touch_coords[3][i] = (int)canv.arr_i_byte[4][o_i_cur];
        }
    }

    void renderPanelMaps(int cur_slot, int cur_slot_item, int o_i_cur, int x, int y) {
        switch (cur_slot) {
            case 0: {
                text_new_.setString(x, y, (byte)1, balance_curr, -1);
                break;
            }
            case 1:
            case 2:
            case 3: {
                // Slots 1 to 3 are the three visible list rows, showing entry menu_first_line +
                // slot - 1. Rows past menu_count are left empty. That index must stay below 100,
                // the size of map_get.
                if (menu_count < cur_slot) {
                    break;
                }
                switch (cur_slot_item) {
                    case 0:
                        if (menu_pos == menu_first_line + cur_slot - 1) {
                            renderSprite(o_i_cur, x, y);
                        }
                        break;
                    case 1:
                    case 2:
                    case 3:
                        // map_get 1 replaces the third column with ">", and 0 shows the text from
                        // map_info[2]. For 2 or more the column stays empty and item 4's sprite is
                        // drawn instead.
                        if (cur_slot_item == 3 && map_get[menu_first_line + cur_slot - 1] == 1) {
                            text_new_.setString(x, y, (byte)2, ">", 0);
                        } else if (cur_slot_item != 3 || map_get[menu_first_line + cur_slot - 1] == 0) {
                            text_new_.setString(x, y, (byte)((cur_slot_item == 1) ? 1 : ((cur_slot_item == 2) ? 0 : 2)), map_info[cur_slot_item - 1][menu_first_line + cur_slot - 1], -1);
                        }
                        break;
                    case 4:
                        if (map_get[menu_first_line + cur_slot - 1] >= 2) {
                            renderSprite(o_i_cur, x, y);
                        }
                        break;
                }
                break;
            }
            case 4: {
                // Unlike the main menu, the arrows here depend only on the window position, not on
                // the selection.
                if (menu_first_line + menu_on_screen_count < menu_count) {
                    if (cur_slot_item == 0) {
                        renderElement(o_i_cur, x, y);
                    } else if (red_flash_tick[13] >= 0) {
                        renderAnimation(o_i_cur, x, y, red_flash_tick[13], -1);
                    }
                    break;
                }
                break;
            }
            case 5: {
                if (menu_first_line > 0) {
                    if (cur_slot_item == 0) {
                        renderElement(o_i_cur, x, y);
                    } else if (red_flash_tick[12] >= 0) {
                        renderAnimation(o_i_cur, x, y, red_flash_tick[12], -1);
                    }
                    break;
                }
                break;
            }
            case 15: {
                int i;
                if (cur_slot_item == 0) {
                    i = 8;
                } else if (cur_slot_item == 1) {
                    i = 2;
                } else if (cur_slot_item == 2) {
                    i = 1;
                } else if (cur_slot_item == 3) {
                    i = 3;
                } else {
                    i = 7;
                }
                touch_coords[0][i] = (int)x;
                touch_coords[1][i] = (int)y;
                // Row 2 is read as unsigned, 0 to 255. Row 3 stays a signed byte, -128 to 127.
                touch_coords[2][i] = (int)(canv.arr_i_byte[3][o_i_cur] & 0xFF);
                touch_coords[3][i] = (int)canv.arr_i_byte[4][o_i_cur];
                break;
            }
        }
    }

    void renderPanelSoftkeys(int cur_slot, int cur_slot_item, int o_i_cur, int x, int y) {
        int sprite_off = 0;
        int sprite_off_alt = 1;
        switch (cur_slot) {
            case 0:
                // the left softkey is hidden in these menu states
                if ((canv.game_state == 0
                        && (misc_data[misc_data_off[90] + (this.menu_curr >> 3)] & (1 << (this.menu_curr & 7))) == 0
                        && (this.back_is_menu || cur_slot_item > 0)
                        && (this.menu_curr != MENU_HC_QUESTION || (!this.bDialogWindowLSK && this.bDialogWindowMenuBack))
                        && (this.menu_curr != MENU_HC_CUSTOM_MENU || !bHCCustomMenuLSK)
                        && (this.menu_curr != 3 || Porting.strSupportURL == null))
                        || (canv.game_state == 0
                        && ((this.menu_curr == MENU_HC_QUESTION && !this.bDialogWindowLSK && this.bDialogWindowMenuBack)
                        || (this.menu_curr == MENU_HC_CUSTOM_MENU && !bHCCustomMenuLSK)
                        || (this.menu_curr == 3 && Porting.strSupportURL == null)))
                        || (cur_slot_item > 0 && this.menu_curr == MENU_HC_QUESTION && !this.bDialogWindowLSK)) {
                    break;
                }
                if (cur_slot_item == 2) {
                    // A negative tick means no flash is running. Item 2 draws the flash animation,
                    // and a flash on menu 101 first switches back to menu 0.
                    if (this.red_flash_tick[14] >= (byte) 0 && this.menu_curr != 3) {
                        if (this.menu_curr == 101) {
                            setMenu(0, false);
                        }
                        renderAnimation(o_i_cur, x, y, this.red_flash_tick[14], -1);
                    }
                    break;
                }
                if (this.menu_curr == 3 && cur_slot_item == 1) {
                    text_new_.setString(x + 4, y + 3, 0, ICO_DOWNLOADABLE, -1);
                    break;
                }
                // In game with no panel and no building selected, item 1 uses the next sprite.
                renderSprite(o_i_cur + ((cur_slot_item == 1 && this.panel_curr == (short) -1 && canv.game_state == 1 && this.cur_bu < (byte) 0) ? 1 : sprite_off), x, y);
                break;
            case 1:
                // the right softkey is hidden in these menu and game states
                if ((canv.game_state == 0
                        && (misc_data[misc_data_off[91] + (this.menu_curr >> 3)] & (1 << (this.menu_curr & 7))) == 0
                        && (this.back_is_menu || cur_slot_item > 0)
                        && (this.menu_curr != MENU_HC_QUESTION || (!this.bDialogWindowRSK && this.bDialogWindowMenuBack))
                        && (this.menu_curr != MENU_HC_CUSTOM_MENU || !bHCCustomMenuRSK))
                        || (canv.game_state == 0
                        && ((this.menu_curr == MENU_HC_QUESTION && !this.bDialogWindowRSK && this.bDialogWindowMenuBack)
                        || (this.menu_curr == MENU_HC_CUSTOM_MENU && !bHCCustomMenuRSK)))
                        || (cur_slot_item > 0 && this.menu_curr == MENU_HC_QUESTION && !this.bDialogWindowRSK)
                        || (canv.game_state == 1 && this.panel_curr < (short) 0 && this.cur_bu_rally == (short) 0 && this.cur_bu < (byte) 0 && this.group_x < (byte) 0 && this.un_groups[0][50] <= (byte) 0)) {
                    break;
                }
                if (cur_slot_item == 2) {
                    if (this.red_flash_tick[15] >= (byte) 0) {
                        renderAnimation(o_i_cur, x, y, this.red_flash_tick[15], -1);
                    }
                    break;
                }
                // The alternate sprite is used only for item 1 in game, with nothing selected: no
                // building, group, rally or panel, and a group count of zero.
                if (cur_slot_item != 1 || this.cur_bu >= (byte) 0 || this.group_x >= (byte) 0 || this.cur_bu_rally != (short) 0 || this.panel_curr != (short) -1 || canv.game_state != 1 || this.un_groups[0][50] != (byte) 0) {
                    sprite_off = 0;
                } else {
                    sprite_off = sprite_off_alt;
                }
                renderSprite(o_i_cur + sprite_off, x, y);
                break;
            case 15:
                int touch_idx;
                // The touch area for this key goes to slot 10 for item 0, and to slot 11 for any
                // other item. Rows 2 and 3 copy this object's entries from arr_i_byte rows 3 and
                // 4.
                if (cur_slot_item == 0) {
                    touch_idx = 10;
                } else {
                    touch_idx = 11;
                }
                this.touch_coords[0][touch_idx] = x;
                this.touch_coords[1][touch_idx] = y;
                this.touch_coords[2][touch_idx] = (int) canv.arr_i_byte[3][o_i_cur];
                this.touch_coords[3][touch_idx] = (int) canv.arr_i_byte[4][o_i_cur];
                break;
        }
    }

    void renderPanelContext(int cur_slot, int cur_slot_item, int o_i_cur, int x, int y) {
        int no_siege_offset = 0;
        switch (cur_slot) {
            case 0:
                renderSprite(o_i_cur + this.context_type, x, y);
                return;
            default:
                // Slots 1..2 + context_type are shown. Slot n corresponds to menu position n - 1.
                if (cur_slot <= 2 + this.context_type) {
                    switch (cur_slot_item) {
                        case 0:
                            if (cur_slot - 1 == this.menu_pos) {
                                renderSprite(o_i_cur, x, y);
                            }
                            return;
                        case 1:
                            // Slot 3 shifts the element by context_moves_to_siege to pick its
                            // alternate image.
                            if (cur_slot == 3) {
                                no_siege_offset = this.context_moves_to_siege;
                            }
                            renderElement(o_i_cur + no_siege_offset, x, y);
                            return;
                        case 2:
                            int style_selected = 1;
                            if (cur_slot - 1 == this.menu_pos) {
                                style_selected = 2;
                            }
                            text_new_.setString(x, y, 0, "" + this.misc_data[this.misc_data_off[66] + cur_slot - 1], style_selected);
                            return;
                        default:
                            return;
                    }
                }
                return;
        }
    }

    void renderPanelContextTouch(int cur_slot, int cur_slot_item, int o_i_cur, int x, int y) {
        int style_selected = 2;
        int no_siege_offset = 0;
        switch (cur_slot) {
            case 0:
                // Type 0 has no context panel. While the menu is closed, the base sprite is drawn
                // instead of the typed one.
                if (this.context_type > 0) {
                    int i;
                    if (this.context_menu_open) {
                        i = this.context_type;
                    } else {
                        i = 0;
                    }
                    renderSprite(o_i_cur + i, x, y);
                    return;
                }
                return;
            case 1:
                // The group count is shown only when it is positive.
                if (this.un_groups[0][50] > (byte) 0) {
                    switch (cur_slot_item) {
                        case 0:
                            renderSprite(o_i_cur, x, y);
                            return;
                        case 1:
                            text_new_.setString(x, y, 1, "" + this.un_groups[0][50], -1);
                            return;
                        default:
                            return;
                    }
                }
                return;
            case 15:
                // Touch cells are 2, 4 and 6 for items 0, 1 and 2.
                int touch_cell = (cur_slot_item * 2) + 2;
                this.touch_coords[0][touch_cell] = x;
                this.touch_coords[1][touch_cell] = y;
                this.touch_coords[2][touch_cell] = (int) canv.arr_i_byte[3][o_i_cur];
                this.touch_coords[3][touch_cell] = (int) canv.arr_i_byte[4][o_i_cur];
                return;
            default:
                // Unlike the non-touch panel, slots here equal menu positions directly. The siege
                // offset therefore applies to slot 2.
                if (this.context_menu_open && cur_slot <= this.context_type + 1) {
                    switch (cur_slot_item) {
                        case 0:
                            if (cur_slot == this.menu_pos) {
                                renderSprite(o_i_cur, x, y);
                                return;
                            }
                            return;
                        case 1:
                            if (cur_slot == 2) {
                                no_siege_offset = this.context_moves_to_siege;
                            }
                            renderElement(o_i_cur + no_siege_offset, x, y);
                            return;
                        case 2:
                            if (cur_slot != this.menu_pos) {
                                style_selected = 1;
                            }
                            text_new_.setString(x, y, 0, "" + this.misc_data[this.misc_data_off[66] + cur_slot], style_selected);
                            return;
                        default:
                            return;
                    }
                }
                return;
        }
    }

    void renderMinimap() {
        if (draw_back != -1) {
            buf_cur = 0;
            renderBackgroundMinimap();
        }

        buf_cur = 1;
        // Buffer 0 holds the static background. Buffer 1 is refreshed from it each frame before
        // overlays are drawn on it.
        buf_g[buf_cur].drawImage(canv.buf_img[0], 0, 0, 0);
        // The clip confines the cursor cross to the map area.
        setClip(buf_g[buf_cur], minimap_x + dyn_dx + 15,
                minimap_y + dyn_dy + 10,
                minimap_w, minimap_h);
        // cross pos
        renderSprite(2062, minimap_x + (minimap_cur_x - minimap_dx) * minimap_scale - 200,
                minimap_y + (minimap_cur_y - minimap_dy) * minimap_scale - 200);
        // Restoring the full-buffer clip keeps later drawing from being cut off.
        setClip(buf_g[buf_cur], 0, 0, 540, GreatCanvas.SSZ_H_BUF);
    }

    void renderBackgroundMinimap() {
        draw_back = 4;
        if (draw_back == 4) {
            renderDynamic(false);
            draw_back = 4;

            if (minimap_set_cur) {
                // The cursor is taken from the AI screen position only once. Clearing the flag
                // keeps later moves of the cursor across redraws.
                minimap_cur_x = ai.scr_x + 4;
                minimap_cur_y = ai.scr_y + ai.scr_h_curr / 2;
                minimap_set_cur = false;
            }

            // A map narrower than the window shrinks the window to fit, and no horizontal
            // scrolling is possible.
            if (ai.map_w * minimap_scale < 200) {
                minimap_w = ai.map_w * minimap_scale;
                minimap_dx = 0;
            } else {
                minimap_w = 200;
                // The 200-px window is clamped so it never scrolls past the map edge. For example,
                // map_w 100 and scale 4 give a 50-cell window. A cursor at 10 gives 10 - 25 = -15,
                // which is clamped to 0, and the upper limit is 50.
                minimap_dx = ai.putInConstraints(minimap_cur_x - minimap_w/2/minimap_scale, 0, ai.map_w - minimap_w/minimap_scale);
            }

            if (ai.map_h * minimap_scale < (MINIMAP_H)) {
                minimap_h = ai.map_h * minimap_scale;
                minimap_dy = 0;
            } else {
                minimap_h = (MINIMAP_H);
                minimap_dy = ai.putInConstraints(minimap_cur_y - minimap_h/2/minimap_scale, 0, ai.map_h - minimap_h/minimap_scale);
            }

            // The window is centred in a 240-px-wide area and in the screen height.
            minimap_x = (240-minimap_w)/2;
            minimap_y = (GreatCanvas.SSZ_H-minimap_h)/2;

            // draw the frame
            renderSprite(2063, minimap_x - 90, minimap_y - 60);
            renderSprite(2064, minimap_x + minimap_w - 90, minimap_y - 60);
            renderSprite(2065, minimap_x + minimap_w - 90, minimap_y + minimap_h - 60);
            renderSprite(2066, minimap_x - 90, minimap_y + minimap_h - 60);
            for (int mi_dx = 0; mi_dx < minimap_w; mi_dx += 20) {
                renderSprite(2067, minimap_x + mi_dx - 90, minimap_y - 60);
            }
            for (int mi_dy = 0; mi_dy < minimap_h; mi_dy += 20) {
                renderSprite(2068, minimap_x + minimap_w - 90, minimap_y + mi_dy - 60);
            }
            for (int mi_dx = 0; mi_dx < minimap_w; mi_dx += 20) {
                renderSprite(2069, minimap_x + mi_dx - 90, minimap_y + minimap_h - 60);
            }
            for (int mi_dy = 0; mi_dy < minimap_h; mi_dy += 20) {
                renderSprite(2070, minimap_x - 90, minimap_y + mi_dy - 60);
            }

            // fill the map area
            buf_g[buf_cur].setColor(1825);
            fillRect(buf_g[buf_cur], minimap_x + dyn_dx + 15, minimap_y + dyn_dy + 10,
                    minimap_w, minimap_h);
        } else {
            buf_g[1].drawImage(canv.buf_img[0], (misc_data[misc_data_off[12] + draw_back * 2]) * 20 * 2,
                    (misc_data[misc_data_off[12] + draw_back * 2 + 1]) * 20 * 2, 0);
            buf_g[0].drawImage(canv.buf_img[1], 0, 0, 0);
        }

        setClip(buf_g[buf_cur], minimap_x + dyn_dx + 15,
                minimap_y + dyn_dy + 10,
                minimap_w, minimap_h);

        int x_from, x_to, y_from, y_to;
        if (draw_back == 1) {
            x_from = minimap_x + minimap_w - 20;
        } else {
            x_from = minimap_x;
        }
        if (draw_back == 0) {
            x_to = minimap_x + 20;
        } else {
            x_to = minimap_x + minimap_w;
        }
        if (draw_back == 3) {
            y_from = minimap_y + minimap_h - 20;
        } else {
            y_from = minimap_y;
        }
        if (draw_back == 2) {
            y_to = minimap_y + 1;
        } else {
            y_to = minimap_y + minimap_h;
        }

        int x_pos = 0;
        int x_length = 0;
        int x_type = -1;
        int c_add = -1;
        // draw the map cells, merging horizontal runs of the same color into one rectangle
        for (int y = y_from; y < y_to; y += minimap_scale) {
            for (int x = x_from; x < x_to; x += minimap_scale) {
                // Cell coordinates are window pixel offsets divided by the scale, plus the scroll
                // origin. For example, with scale 4, minimap_dx 10 and x = minimap_x + 12, the
                // cell column is 13.
                short map_dyn = map_dynamic[minimap_dy + (y - minimap_y) / minimap_scale][minimap_dx + (x - minimap_x) / minimap_scale];
                byte color_add = 0;
                if (canv.PORT_FOG < 2) {
                    // The fog is a bitset: the column index >> 5 picks a 32-bit word and & 31
                    // picks the bit. A clear bit in layer 0 marks the cell as unseen, drawn with
                    // the -101 colour.
                    if (((canv.dark_fog[0][(minimap_dx + (x - minimap_x) / minimap_scale) >> 5][minimap_dy + (y - minimap_y) / minimap_scale] >> ((minimap_dx + (x - minimap_x) / minimap_scale) & 31)) & 1) == 0) {
                        map_dyn = -101;
                    } else if (((canv.dark_fog[1][(minimap_dx + (x - minimap_x) / minimap_scale) >> 5][minimap_dy + (y - minimap_y) / minimap_scale] >> ((minimap_dx + (x - minimap_x) / minimap_scale) & 31)) & 1) == 0) {
                        if (-map_dyn >= 1 && -map_dyn <= 100 && ((un[-map_dyn + 6060] >> 1) & 1) == 0) {
                            map_dyn = 0;
                        }
                        color_add = 3;
                    }
                }
                // With PORT_FOG 2, a single cast-fog bitset replaces both layers.
                if ((canv.PORT_FOG == 2) && ((canv.dark_fog_cast[(minimap_dx + (x - minimap_x) / minimap_scale) >> 5][minimap_dy + (y - minimap_y) / minimap_scale] >> ((minimap_dx + (x - minimap_x) / minimap_scale) & 31)) & 1) == 0) {
                    map_dyn = -101;
                }
                // The thresholds are scanned in order and the first one with map_dyn <= threshold
                // picks the colour, then break stops the scan. If none of the 15 match, the cell
                // draws nothing and the open run is left unchanged.
                for (int j = 0; j < 15; j++) {
                    if (map_dyn <= mish_data[mish_data_off[3] + j]) {
                        // The last column of a row always closes the run. If this cell matches the
                        // run it joins the single rectangle; otherwise the run is drawn first and
                        // this cell is drawn alone. Clearing x_length and x_type stops the run
                        // from carrying into the next row.
                        if (x >= x_to - minimap_scale) {
                            if (x_type == misc_data[misc_data_off[79] + j] && c_add == color_add) {
                                ++x_length;
                                fillRect(buf_g[buf_cur], dyn_dx + 15 + x_pos,
                                        dyn_dy + 10 + y,
                                        x_length * minimap_scale, minimap_scale);
                            } else {
                                fillRect(buf_g[buf_cur], dyn_dx + 15 + x_pos,
                                        dyn_dy + 10 + y,
                                        x_length * minimap_scale, minimap_scale);
                                buf_g[buf_cur].setColor(misc_data[misc_data_off[73 + color_add] + j] & 255,
                                        misc_data[misc_data_off[74 + color_add] + j] & 255,
                                        misc_data[misc_data_off[75 + color_add] + j] & 255);
                                fillRect(buf_g[buf_cur], dyn_dx + 15 + x,
                                        dyn_dy + 10 + y,
                                        minimap_scale, minimap_scale);
                            }
                            x_length = 0;
                            x_type = -1;
                        } else {
                            // Runs merge on the type from table 79 plus color_add, not on j. Cells
                            // with different j but the same type join a run drawn in the first
                            // cell's colour.
                            if (x_type == misc_data[misc_data_off[79] + j] && c_add == color_add) {
                                x_length++;
                            } else {
                                // A new run starts, so the pending run is flushed first. No flush
                                // happens when there is no pending run.
                                if (x_length > 0) {
                                    fillRect(buf_g[buf_cur], dyn_dx + 15 + x_pos,
                                            dyn_dy + 10 + y,
                                            x_length * minimap_scale, minimap_scale);
                                }
                                x_length = 1;
                                x_type = misc_data[misc_data_off[79] + j];
                                x_pos = x;
                                c_add = color_add;
                                buf_g[buf_cur].setColor(misc_data[misc_data_off[73 + color_add] + j] & 255, misc_data[misc_data_off[74 + color_add] + j] & 255, misc_data[misc_data_off[75 + color_add] + j] & 255);
                            }
                        }
                        break;
                    }
                }
            }
        }

        // * and % share precedence and apply left to right, so this is (minimap_dx *
        // minimap_scale) % 20. This keeps the 20-pixel grid sprite aligned with scrolling. For
        // example, minimap_dx 7 and scale 4 give 28 % 20 = 8, so the grid starts 8 px before
        // x_from.
        int xx = x_from - minimap_dx * minimap_scale % 20;
        int yy = y_from - minimap_dy * minimap_scale % 20;
        for (int j = yy; j < y_to; j += 20) {
            for (int i = xx; i < x_to; i += 20) {
                renderSprite(2071, i, j);
            }
        }

        setClip(buf_g[buf_cur], 0, 0, 540, GreatCanvas.SSZ_H_BUF);
        // -1 marks the background in buffer 0 as current, so renderMinimap skips redrawing it
        // until draw_back is set again.
        draw_back = -1;
    }

    void renderMenu() {

        // The image is loaded once. If loading fails it stays null, so the load is retried on the
        // next call.
        if(menuimg == null)
        {
            try
            {
                menuimg = Image.createImage("/s2/menu.png");
            } catch(IOException e)
            {
                e.printStackTrace();
            }
        }

        // The about-defence menu is drawn as menu 3. iDefence counts consecutive frames in that
        // state, and menu_curr is put back at the end of the call.
        if(menu_curr == MENU_HC_ABOUT_DEFENCE)
        {
            iDefence++;
            menu_curr = 3;
        }
        else
        {
            iDefence = 0;
        }

        if (draw_back != -1) {
            buf_cur = 0;
            if (back_is_menu || (menu_curr == MENU_HC_QUESTION && bDialogWindowMenuBack) || menu_curr == MENU_HC_CUSTOM_MENU) {

                buf_g[buf_cur].setClip(0, 0, 540, GreatCanvas.SSZ_H_BUF);
                buf_g[buf_cur].setColor(0x30A);
                buf_g[buf_cur].fillRect(0,0,540, GreatCanvas.SSZ_H_BUF);
                // Without the image, the method returns before draw_back is cleared. The
                // background is then redrawn next frame and nothing else is drawn this frame.
                if(menuimg == null) {
                    if(iDefence > 0) {
                        menu_curr = MENU_HC_ABOUT_DEFENCE;
                    }
                    return;
                }
                buf_g[buf_cur].drawImage(menuimg, 0, 0, 0);

            } else {

                renderDynamic(false);

            }
            draw_back = -1;
        }

        buf_cur = 1;
        buf_g[buf_cur].drawImage(canv.buf_img[0], 0, 0, 0);

        if (peru_tick >= 0) {
            if (peru_stage == 0) {
                renderAnimation(294, 0, 0, peru_tick, -1);
            } else {
                if (level_curr == 0) {
                    renderSprite(2221, 0, 0);
                }
            }
        }
        if (panel_anim >= 0) {
            renderAnimation(panel_anim, 120, GreatCanvas.SSZ_H / 2, panel_anim_tick, -1);
        } else {
            int iMnuYShift = 0;
            // The menu is lowered for screen heights of 208 and 180 when the back key leads to a
            // menu.
            if (back_is_menu) {
                if (GreatCanvas.SSZ_H == 208) {
                    iMnuYShift = 5;
                } else if (GreatCanvas.SSZ_H == 180) {
                    iMnuYShift = 15;
                }
            }

            if (menu_curr == 12 || menu_curr == 9) {
                renderObj(
                        141,
                        120,
                        GreatCanvas.SSZ_H / 2 + iMnuYShift,
                        1, 0);
            } else {
                if (menu_curr == 62 || menu_curr == 16) {
                    renderObj(
                            142,
                            120,
                            GreatCanvas.SSZ_H / 2 + ((GreatCanvas.SSZ_H==208&&back_is_menu)?5:(GreatCanvas.SSZ_H==180&&back_is_menu)?15:0),
                            1, 0);
                } else if (menu_curr == 18) {
                    renderObj(140, 120, GreatCanvas.SSZ_H / 2, 1, 0);
                } else if (menu_curr == 8) {
                    renderObj(143, 120, GreatCanvas.SSZ_H / 2, 1, 0);
                } else {
                    // A clear bit in table 89 marks a list menu, which gets a selection bar. The
                    // bar sprite grows with menu_pos_w: for example, 75 gives (75 - 40) / 10 = 3,
                    // so sprite 1905.
                    if ((misc_data[misc_data_off[89] + (this.menu_curr >> 3)] & (1 << (this.menu_curr & 7))) == 0) {
                        this.panel_is_text = false;
                        renderObj(139, 120, GreatCanvas.SSZ_H / 2 + iMnuYShift, 1, 0);
                        renderSprite(
                                1902 + Math.max((menu_pos_w - 40) / 10, 0),
                                30,
                                menu_y + (this.menu_pos - this.menu_first_line) * MENU_INTERVAL + MENU_INTERVAL / 2 * menu_ddir + 3 + 0 - 60);
                    } else {
                        this.panel_is_text = true;
                        renderObj(139, 120, GreatCanvas.SSZ_H / 2 + iMnuYShift, 1, 0);
                    }
                }
            }
        }
        // The bottom bar object is not drawn while the about-defence screen is shown.
        if(iDefence > 0) {
            Log.i("1555555555555555555", "1555555555555555555555");
            menu_curr = MENU_HC_ABOUT_DEFENCE;
        } else {
            renderObj(
                    144,
                    0,
                    GreatCanvas.SSZ_H,
                    1,
                    0);
        }
    }

    boolean checkTerritory(int x, int y, int bu_type) {
        // The footprint spans arr_i_byte row 18 columns and row 19 rows from (x, y). Indices are
        // not range-checked, so the whole footprint must lie inside map_dynamic and the fog
        // arrays.
        for (int i = y; i < y + canv.arr_i_byte[19][bu_type]; i++) {
            for (int j = x; j < x + canv.arr_i_byte[18][bu_type]; j++) {
                // Every cell must be empty and fully visible under the active fog mode. The first
                // blocked cell returns false.
                if (map_dynamic[i][j] != 0
                        || ((canv.PORT_FOG < 2) && (((canv.dark_fog[0][j >> 5][i] >> (j & 31)) & 1) == 0
                        || ((canv.dark_fog[1][j >> 5][i] >> (j & 31)) & 1) == 0))
                        || ((canv.PORT_FOG == 2) && (((canv.dark_fog_cast[j >> 5][i] >> (j & 31)) & 1) == 0))) {
                    return false;
                }
            }
        }
        // When all cells are free, the result still depends on is_cur_bu_set.
        return is_cur_bu_set;
    }
   private RecordStore managerRms;
   private DataInputStream dis;
   private DataOutputStream das;

   /**
    * Each clan owns slots clan*50+1 through (clan+1)*50 of the column-striped un array. A slot is
    * free while its value at offset 5454 is 0. The method returns false when the clan already
    * counts 50 buildings or no free slot is found.
    */
   boolean createBuilding(byte bu_type, int x, int y, int clan, int base, boolean build_fast) {
      if (this.canv.clan_stat[clan][1] < 50) {
         for(byte cu_i = (byte)(clan * 50 + 1); cu_i <= (clan + 1) * 50; ++cu_i) {
            if (this.un[cu_i + 5454] == 0) {
               this.un[cu_i + 6363] = (byte)x;
               this.un[cu_i + 6464] = (byte)y;
               // The centre is the footprint midpoint, so a width of 3 at x 10 gives 11.
               this.un[cu_i + 5252] = (byte)(this.canv.arr_i_byte[18][bu_type] / 2 + x);
               this.un[cu_i + 5353] = (byte)(this.canv.arr_i_byte[19][bu_type] / 2 + y);
               this.un[cu_i + 6161] = (byte)(this.un[cu_i + 6363] + this.canv.arr_i_byte[18][bu_type] - 1);
               this.un[cu_i + 6262] = (byte)(this.un[cu_i + 6464] + this.canv.arr_i_byte[19][bu_type]);
               this.un[cu_i + 5656] = bu_type;
               if (build_fast) {
                  // A fast build takes the full value from table 59 and clears the flag at 6060.
                  // Otherwise the build starts at a tenth of that value, read unsigned (200 gives
                  // 20), with the flag set.
                  this.un[cu_i + 5454] = this.misc_data[this.misc_data_off[59] + bu_type];
                  this.un[cu_i + 6060] = 0;
               } else {
                  this.un[cu_i + 5454] = (byte)((this.misc_data[this.misc_data_off[59] + bu_type] & 255) / 10);
                  this.un[cu_i + 6060] = 1;
               }

               this.un[cu_i + 6565] = this.un[cu_i + 5959] = this.un[cu_i + 5757] = this.un[cu_i + 7070] = 0;
               this.un[cu_i + 6868] = this.un[cu_i + 6767] = -1;
               this.un[cu_i + 6666] = (byte)base;
               this.un[cu_i + 5858] = this.canv.curr_add_id;
               this.un[cu_i + 6969] = -1;
               this.un[cu_i + 5555] = 0;
               ++this.canv.curr_add_id;

               // mark the building's footprint on the dynamic map
               for(int y1 = y; y1 < this.canv.arr_i_byte[19][bu_type] + y; ++y1) {
                  for(int x1 = x; x1 < this.canv.arr_i_byte[18][bu_type] + x; ++x1) {
                     // Cells hold -cu_i, so negative map values point back to building slots.
                     this.map_dynamic[y1][x1] = (byte)(-cu_i);
                  }
               }

               ++this.canv.clan_stat[clan][1];
               if (clan == this.canv.own_clan) {
                  this.cur_bu = -1;
                  if (this.canv.PORT_FOG == 2) {
                     this.ai.clearFogArea(this.un[cu_i + 5252], this.un[cu_i + 5353], this.ai.bu_type_sight[bu_type]);
                  }
               }

               this.ai.addToHash(-cu_i);
               this.ai.calcEnergy(clan);
               if (clan == this.canv.gai_clan && this.misc_data[this.misc_data_off[94] + bu_type] % 3 == 0) {
                  this.ai.gai_cc_count[base]++;
               }

               // Sets draw_back to 4 only if the footprint overlaps the visible area of 8 columns
               // by scr_h_curr rows.
               if (this.canv.arr_i_byte[18][bu_type] + x > this.ai.scr_x && this.canv.arr_i_byte[19][bu_type] + y > this.ai.scr_y && x < this.ai.scr_x + 8 && y < this.ai.scr_y + this.ai.scr_h_curr) {
                  this.draw_back = 4;
               }

               return true;
            }
         }
      }

      return false;
   }

   void parseBlock() {
   }

   void verifyDump() {
   }

   void verifyBugload() {
   }

   /**
    * Keys 3, 7, 7, 9 arm the sequence, and the next key picks the action. On a mismatch the
    * position resets and the key is checked again, so a 3 restarts the sequence.
    */
   void verifyCheat() {
      byte[] cheat_keys = new byte[]{3, 7, 7, 9};
      if (this.cheat_pos >= 4) {
         this.cheat_pos = 0;
         switch(this.canv.key_code) {
         case 1:
            this.canv.cheat_invulnerability = !this.canv.cheat_invulnerability;
            break;
         case 3:
            this.canv.cheat_map_open = !this.canv.cheat_map_open;
            if (this.canv.PORT_FOG < 2) {
               for(int i = 0; i < 4; ++i) {
                  for(int j = 0; j < 128; ++j) {
                     int[] fog_row = this.canv.dark_fog[0][i];
                     this.canv.dark_fog[1][i][j] = -1;
                     fog_row[j] = -1;
                  }
               }
            }

            if (this.canv.PORT_FOG == 2) {
               for(int i = 0; i < 4; ++i) {
                  for(int j = 0; j < 128; ++j) {
                     this.canv.dark_fog_cast[i][j] = -1;
                  }
               }
            }
            break;
         case 7:
            // Adds 5000, clamped to the range 0 to 30000.
            this.canv.clan_stat[this.canv.own_clan][4] = (short)this.ai.putInConstraints(this.canv.clan_stat[this.canv.own_clan][4] + 5000, 0, 30000);
            break;
         case 9:
            this.ai.win_status = 1;
            this.ai.win_tick = 50;
         }

         this.canv.key_code = -1;
      } else {
         if (cheat_keys[this.cheat_pos] != this.canv.key_code) {
            this.cheat_pos = 0;
         }

         if (cheat_keys[this.cheat_pos] == this.canv.key_code) {
            ++this.cheat_pos;
         }
      }

   }

   /**
    * Packs each element into bit_count bits, most significant bits first. Bits that don't fill a
    * whole byte stay in sba_l and sba_k for the next call, so consecutive calls share one stream.
    * loadArray must use the same calls in the same order with the same bit_count and element_add.
    */
   void saveArray(boolean[] bo, byte[] by, short[] sho, int[] inn, int bit_count, int array_off, int array_size, int element_add) {
      try {
         this.sba_i = array_off;

         while(this.sba_i < array_off + array_size) {
            // element_add shifts values up so negative ones fit the unsigned field. A boolean is
            // stored as a single 0 or 1 and ignores element_add.
            this.sba_l <<= bit_count;
            this.sba_k += bit_count;
            if (bo != null) {
               if (bo[this.sba_i]) {
                  ++this.sba_l;
               }
            } else if (by != null) {
               this.sba_l += (long)(by[this.sba_i] + element_add);
            } else if (sho != null) {
               this.sba_l += (long)(sho[this.sba_i] + element_add);
            } else if (inn != null) {
               this.sba_l += (long)(inn[this.sba_i] + element_add);
            }

            // Whole bytes are written once 32 or more bits are pending, or at the array's last
            // element. Fewer than 8 leftover bits are kept for the next call.
            if (this.sba_k >= 32 || this.sba_i == array_off + array_size - 1) {
               while(this.sba_k >= 8) {
                  this.das.write((int)(this.sba_l >> this.sba_k - 8));
                  this.sba_k -= 8;
               }
            }

            ++this.sba_i;
         }
      } catch (Exception e) {
      }

   }

   void loadArray(boolean[] bo, byte[] by, short[] sho, int[] inn, int bit_count, int array_off, int array_size, int element_add) {
      try {
         // The mask is 2^bit_count - 1, so bit_count 5 gives 31.
         this.sba_mask = 1;

         for(this.sba_i = 0; this.sba_i < bit_count; ++this.sba_i) {
            this.sba_mask *= 2;
         }

         --this.sba_mask;
         this.sba_i = array_off;

         while(this.sba_i < array_off + array_size) {
            // Reads only as many bytes as are needed. Surplus bits stay in sba_l and sba_k for the
            // next element or the next call.
            while(this.sba_k < bit_count) {
               this.sba_l <<= 8;
               this.sba_l += (long)this.dis.read();
               this.sba_k += 8;
            }

            this.sba_j = (int)(this.sba_l >> this.sba_k - bit_count & (long)this.sba_mask);
            this.sba_j -= element_add;
            if (bo != null) {
               // A boolean is true only when the unpacked value minus element_add is positive.
               if (this.sba_j > 0) {
                  bo[this.sba_i] = true;
               } else {
                  bo[this.sba_i] = false;
               }
            } else if (by != null) {
               by[this.sba_i] = (byte)this.sba_j;
            } else if (sho != null) {
               sho[this.sba_i] = (short)this.sba_j;
            } else if (inn != null) {
               inn[this.sba_i] = this.sba_j;
            }

            this.sba_k -= bit_count;
            ++this.sba_i;
         }
      } catch (Exception e) {
      }

   }

   /**
    * Returns null on success, the text at textsAll[1][47] when the store is full, and "1011" on
    * any other failure.
    */
   public String storeMap(byte[] data, int id)
   {
       String strError = "1011";
       try
       {
           byte[] level = null;
           try
           {
               // The record is the data behind a two-byte big-endian length, which loadMap reads
               // back with readShort. For example, 300 bytes gives a prefix of 0x01 0x2C. Lengths
               // above 32767 read back negative.
               int len = data.length;
               level = new byte[len + 2];
               level[0] = (byte)((len >> 8) & 0xff); // hi
               level[1] = (byte)(len & 0xff); // lo
               System.arraycopy(data, 0, level, 2, len);
           }
           catch (Exception e)
           {
               strError = "1011";
               return strError;
           }

           String strRSName = "aow2m" + id;
           RecordStore rs = null;
           try
           {
               // The old store is deleted first so that the new record is the only one and gets id
               // 1, which loadMap reads.
               RecordStore.deleteRecordStore(strRSName);
           }
           catch (Exception re)
           {
           }

           try {
               rs = RecordStore.openRecordStore(strRSName, true);


               try {
                   rs.addRecord(level, 0, level.length);
               } finally {
                   rs.closeRecordStore();
               }
               strError = null;
           }
           catch (RecordStoreFullException ex)
           {
               strError = DrawText.textsAll[1][47];
           }
       }
       catch (Exception e)
       {
       }
       return strError;
   }

   public void deleteMap(int id)
   {
       try
       {
           String strRSName = "aow2m" + id;
           RecordStore.deleteRecordStore(strRSName);
       } catch (Exception ex)
       {
       }
   }

   boolean loadMap(int map_nmb) {
      boolean ret_val = false;
      int map_i = 0;

      try {
         // On success, map_load_data holds the stored map bytes followed directly by the bytes of
         // the "/dmt" resource. map_i is the last index written. The result only reports whether
         // the stored record was read.
         this.managerRms = RecordStore.openRecordStore("aow2m" + map_nmb, true);
         if (this.managerRms.getNumRecords() > 0) {
            byte[] data = this.managerRms.getRecord(1);

            try {
               ByteArrayInputStream bais = new ByteArrayInputStream(data);
               this.dis = new DataInputStream(bais);
               int lgth = (int)this.dis.readShort();

               for(int i = 0; i < lgth; ++i) {
                  this.canv.map_load_data[i] = this.dis.readByte();
                  map_i = i;
               }

               ret_val = true;
            } catch (Exception e) {
            }

            if (this.dis != null) {
               this.dis.close();
            }

            // append the bundled resource data after the stored map
            InputStream inp = Porting.getResourceAsStream("/dmt");
            if (inp != null) {
               try {
                  int b;
                  while((b = inp.read()) != -1) {
                     ++map_i;
                     this.canv.map_load_data[map_i] = (byte)(b & 255);
                  }
               } catch (IOException e) {
               } finally {
                  inp.close();
               }
            }
         }

         this.managerRms.closeRecordStore();
         this.managerRms = null;
      } catch (Exception e) {
      }

      return ret_val;
   }

   /**
    * Deleting first leaves record 1 as the only record, which loadTick reads.
    */
   void saveTick() {
      try {
         RecordStore.deleteRecordStore("aow213");
      } catch (Exception e) {
      }

      try {
         this.managerRms = RecordStore.openRecordStore("aow213", true);
         ByteArrayOutputStream baos = new ByteArrayOutputStream();
         this.das = new DataOutputStream(baos);
         this.das.writeInt(this.saved_tick);
         this.das.writeInt(this.saved_overplay);
         byte[] data = baos.toByteArray();
         this.das.close();
         try {
            this.managerRms.addRecord(data, 0, data.length);
         } finally {
            this.managerRms.closeRecordStore();
         }
      } catch (Exception e) {
      }

   }

   void loadTick() {
      try {
         boolean loaded = true;
         this.managerRms = RecordStore.openRecordStore("aow213", true);
         if (this.managerRms.getNumRecords() > 0) {
            byte[] data = this.managerRms.getRecord(1);

            try {
               ByteArrayInputStream bais = new ByteArrayInputStream(data);
               this.dis = new DataInputStream(bais);
               this.saved_tick = this.dis.readInt();
               this.saved_overplay = this.dis.readInt();
            } catch (Exception e) {
               loaded = false;
            }

            if (this.dis != null) {
               this.dis.close();
            }
         } else {
            loaded = false;
         }

         this.managerRms.closeRecordStore();
         // A missing or short record resets both values to 0.
         if (!loaded) {
            this.saved_tick = 0;
            this.saved_overplay = 0;
         }
      } catch (Exception e) {
      }

   }

   void saveSettings() {
    try {
        RecordStore.deleteRecordStore("aow212");
    } catch (Exception e) {
    }
    try {
        this.managerRms = RecordStore.openRecordStore("aow212", true);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        this.das = new DataOutputStream(baos);

        // The field order must match loadSettings exactly. Byte fields keep only their low 8 bits,
        // and readByte returns values above 127 as negative.
        this.das.writeInt(this.midlet_id);
        this.das.writeByte(this.saved_level_camp);
        this.das.writeByte(this.started_level_camp);
        for (int i = 0; i < this.bOpenedCustomLevels.length; i += 1) {
            this.das.writeBoolean(this.bOpenedCustomLevels[i]);
        }

        synchronized (vDownloadedCustomLevels) {
            int iOpenedCustomLevelsCnt = vDownloadedCustomLevels.size();
            // The count is stored in one byte, so at most 255 entries round-trip.
            das.writeByte(iOpenedCustomLevelsCnt & 0xff);
            if(iOpenedCustomLevelsCnt > 0) {
                for(int cnt = 0; cnt < iOpenedCustomLevelsCnt; cnt += 1) {
                    String[] stmStr = (String[])vDownloadedCustomLevels.elementAt(cnt);
                    das.writeUTF(stmStr[0]);
                    das.writeUTF(stmStr[1]);
                }
            }
        }

        for (int i = 0; i < Render.tmpAchievements.length; ++i) {
            this.das.writeByte(tmpAchievements[i]);
        }

        for (int i = 0; i < bbSingleLevels.length; ++i) {
            this.das.writeByte(bbSingleLevels[i]);
        }

        this.das.writeByte(this.saved_level_cust);
        this.das.writeBoolean(this.tutorial);
        this.das.writeByte(this.canv.PRODUCTIVITY);

        this.das.writeByte(this.saved_diff_camp);
        this.das.writeByte(this.saved_diff_cust);
        this.das.writeByte(this.licence_curr & 0xff);
        this.das.writeShort(canv.clan_stat[canv.own_clan][10]);
        this.das.writeShort(canv.clan_stat[canv.own_clan][9]);

        byte[] data = baos.toByteArray();

        this.das.close();
        try {
            this.managerRms.addRecord(data, 0, data.length);
        } finally {
            this.managerRms.closeRecordStore();
        }
        this.managerRms = null;
    } catch (Exception e) {
    }

}

   /**
    * XORs with a repeating key. z is shared with loadNextByte, so both must start at the same
    * position for the bytes to decode.
    */
   void saveNextByte(int next_byte) {
      try {
         this.das.writeByte(this.xor_c[this.z] ^ next_byte);
         this.z = (this.z + 1) % this.xor_c.length;
      } catch (Exception e) {
      }

   }

   /**
    * Returns 0 if the read fails, and z does not advance in that case.
    */
   int loadNextByte() {
      int b = 0;

      try {
         b = this.dis.readByte() ^ this.xor_c[this.z];
         this.z = (this.z + 1) % this.xor_c.length;
      } catch (Exception e) {
      }

      return b;
   }

   void loadSettings() {
      try {
         boolean loaded = true;
         this.managerRms = RecordStore.openRecordStore("aow212", true);
         if (this.managerRms.getNumRecords() > 0) {
            byte[] data = this.managerRms.getRecord(1);

            try {
               ByteArrayInputStream bais = new ByteArrayInputStream(data);
               this.dis = new DataInputStream(bais);
               this.midlet_id = this.dis.readInt();
               this.saved_level_camp = this.dis.readByte();
               this.started_level_camp = this.dis.readByte();

               int i;
               for(i = 0; i < this.bOpenedCustomLevels.length; ++i) {
                  this.bOpenedCustomLevels[i] = this.dis.readBoolean();
               }

               // Fields already read before a failure keep their new values unless they are reset
               // below.
               this.vDownloadedCustomLevels.removeAllElements();
               int iOpenedCustomLevelsCnt = this.dis.readByte() & 255;
               if (iOpenedCustomLevelsCnt > 0) {
                  this.vDownloadedCustomLevels.removeAllElements();

                  for(i = 0; i < iOpenedCustomLevelsCnt; ++i) {
                     String[] tmpLevelInfo = new String[]{this.dis.readUTF(), this.dis.readUTF()};
                     this.vDownloadedCustomLevels.addElement(tmpLevelInfo);
                  }
               }

               for(i = 0; i < Render.tmpAchievements.length; ++i) {
                  Render.tmpAchievements[i] = this.dis.readByte();
               }

               for(i = 0; i < Render.bbSingleLevels.length; ++i) {
                  Render.bbSingleLevels[i] = this.dis.readByte();
               }

               this.saved_level_cust = this.dis.readByte();
               this.tutorial = this.dis.readBoolean();
               this.canv.PRODUCTIVITY = this.dis.readByte();

               this.saved_diff_camp = this.dis.readByte();
               this.saved_diff_cust = this.dis.readByte();
               this.licence_curr = this.dis.readByte() & 255;
               this.canv.clan_stat[canv.own_clan][10] = this.dis.readShort();
               this.canv.clan_stat[canv.own_clan][9] = this.dis.readShort();
            } catch (Exception e) {
               loaded = false;
            }

            if (this.dis != null) {
               this.dis.close();
            }
         } else {
            loaded = false;
         }

         this.managerRms.closeRecordStore();
         this.managerRms = null;
         if (!loaded) {
            this.midlet_id = ai.rand_.nextInt();
            // Yields a nine-digit id from 100000000 to 999999999. For example, a random value of
            // -1 masks to 2147483647, which gives 347483647 modulo 900000000 and an id of
            // 447483647.
            this.midlet_id = 100000000 + (this.midlet_id & 2147483647) % 900000000;
            this.saved_level_camp = -1;
            this.started_level_camp = -1;
            this.saved_level_cust = -1;

            for(int i = 0; i < this.bOpenedCustomLevels.length; ++i) {
               this.bOpenedCustomLevels[i] = false;
            }

            this.vDownloadedCustomLevels.removeAllElements();
            Porting.currentLang = -1;
            this.licence_curr = 0;
         }

         this.setProductivity(-1, this.canv.PRODUCTIVITY);
         // Saving after every load writes any defaults set here to the store.
         this.saveSettings();
      } catch (Exception e) {
      }

   }
	
	void saveGame() {
		try {
			// Saving is skipped entirely when any listed property is positive, and any earlier
			// save stays as it was.
			for (int i = 0; i < Ai.strDefenceParamID.length; i++)
				if (Porting.getProperty(Ai.strDefenceParamID[i], 1) > 0)
					return;
			try {
				// Deleting and recreating the store leaves exactly one record, which loadGame
				// reads as record 1. A failed delete, as when no store exists yet, is ignored.
				RecordStore.deleteRecordStore(game_type_curr == 0 ? "aow211" : "aow214");
			} catch (Exception e) {
				
			}
			// Any exception ends the save silently. After the delete above, this leaves no saved
			// game.
			managerRms = RecordStore.openRecordStore(game_type_curr == 0 ? "aow211" : "aow214", true);
			int i, j, count;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			das = new DataOutputStream(baos);
			// Field order and widths must match loadGame read for read. A change on one side
			// shifts every later field.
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
			// Only one fog array is stored, chosen by PORT_FOG. At 3 or above, none is. loadGame
			// uses the same test, so PORT_FOG must be the same at save and load.
			if (canv.PORT_FOG < 2)
			for (i = 0; i < 4; i++)
				for (j = 0; j < 128; j++)
					das.writeInt(canv.dark_fog[0][i][j]);
			else
			if (canv.PORT_FOG < 3)
			for (i = 0; i < 4; i++)
				for (j = 0; j < 128; j++)
					das.writeInt(canv.dark_fog_cast[i][j]);
			// Each set of cells is written as a count followed by x, y and offset bytes, so
			// loadGame knows how many triples to read.
			count = 0;
			for (i = 0; i < ai.map_h; i++)
				for (j = 0; j < ai.map_w; j++)
					if (map_dynamic[i][j] >= 121 && map_dynamic[i][j] <= 123)
						count++;
			das.writeInt(count);
			for (i = 0; i < ai.map_h; i++)
				for (j = 0; j < ai.map_w; j++)
					if (map_dynamic[i][j] >= 121 && map_dynamic[i][j] <= 123) {
						das.writeByte(j);
						das.writeByte(i);
						das.writeByte((byte)(map_dynamic[i][j] - 121));
					}
			count = 0;
			for (i = 0; i < ai.map_h; i++)
				for (j = 0; j < ai.map_w; j++)
					if (map_dynamic[i][j] >= 1001 && map_dynamic[i][j] <= 1200)
						count++;
			das.writeInt(count);
			for (i = 0; i < ai.map_h; i++)
				for (j = 0; j < ai.map_w; j++)
					if (map_dynamic[i][j] >= 1001 && map_dynamic[i][j] <= 1200) {
						das.writeByte(j);
						das.writeByte(i);
						das.writeByte((byte)(map_dynamic[i][j] - 1001));
					}
			// sba_k counts bits still pending in sba_l. The final partial byte is padded with zero
			// bits at the bottom, so 3 pending bits 101 are written as 10100000.
			sba_k = 0;
			// From here on values are bit-packed through sba_k and sba_l. Each saveArray call must
			// match the loadArray call at the same position in loadGame, argument for argument.
			saveArray(null, null, canv.clan_stat[0], null, 18, 0, 10, 65536);
			saveArray(null, null, canv.clan_stat[1], null, 18, 0, 10, 65536);
			for (i = 1; i <= 4; i++) // groups!
				saveArray(null, un_groups[i], null, null, 7, 0, 51, 0);
			int off = 0;
			// un holds 72 slices of 101 bytes, and slot 0 of each slice is skipped. Only slices
			// with a positive entry in misc_data table 8 are stored, so that table must be
			// unchanged when loading.
			for (i = 0; i < 72; i++) { // um_para
				if (misc_data[misc_data_off[8] + i] > 0)
					saveArray(null, un, null, null, misc_data[misc_data_off[8] + i], off + 1, 100, misc_data[misc_data_off[9] + i] & 255);
				off += 101;
			}
			saveArray(null, ai.bu_queue_type, null, null, 5, 0, 60, 1);
			saveArray(null, ai.bu_queue_count, null, null, 6, 0, 60, 1);
			saveArray(null, ai.bu_queue_bu, null, null, 7, 0, 60, 1);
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
			saveArray(ai.gai_base_finished, null, null, null, 1, 0, 3, 0);
			saveArray(null, ai.gai_base_type, null, null, 5, 0, 3, 0);
			saveArray(null, ai.gai_cc_count, null, null, 5, 0, 3, 0);
			saveArray(ai.gai_is_building_walls, null, null, null, 1, 0, 3, 0);
			saveArray(ai.gai_basearea_intrusion, null, null, null, 1, 0, 3, 0);
			saveArray(null, ai.gai_army_set[0], null, null, 5, 0, 3, 1);
			saveArray(null, ai.gai_army_set[1], null, null, 5, 0, 3, 1);
			saveArray(null, ai.gai_attack_set, null, null, 5, 0, 3, 1);
			saveArray(null, null, null, ai.gai_next_attack_tick, 24, 0, 3, 1);
			saveArray(null, null, null, ai.gai_attack_wait_tick, 24, 0, 3, 1);
			saveArray(null, null, null, ai.gai_next_order_tick, 24, 0, 3, 1);
			// flush the remaining bits of the packed arrays
			if (sba_k > 0) das.write((int)(sba_l << (8 - sba_k)));
			// These two bytes follow the padded flush, so they start on a whole byte and loadGame
			// reads them with plain readByte.
			das.writeByte(create_set_save);
			das.writeByte(ai.gai_attack_full_wait);
			byte[] data = baos.toByteArray();
			das.close();
			try {
				managerRms.addRecord(data, 0, data.length);
			} finally {
				managerRms.closeRecordStore();
			}
		} catch (Exception e) {
		}
	}
	
	void loadGame() {
		try {
			// This builds the same names as saveGame. If the store is missing it is created empty,
			// nothing is decoded, and the rebuild below still runs on the current state.
			managerRms = RecordStore.openRecordStore("aow21" + (game_type_curr == 0 ? "1" : "4"), true);
			int i;
			if (managerRms.getNumRecords() > 0) {
				int j, k, x, y;
				byte[] data = managerRms.getRecord(1);
				// A decode failure keeps the fields read so far and skips the rest. The rebuild
				// below still runs.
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
					if (canv.PORT_FOG < 2)
					for (i = 0; i < 4; i++)
						for (j = 0; j < 128; j++)
							canv.dark_fog[0][i][j] = dis.readInt();
					else
					if (canv.PORT_FOG < 3)
					for (i = 0; i < 4; i++)
						for (j = 0; j < 128; j++)
							canv.dark_fog_cast[i][j] = dis.readInt();
					k = dis.readInt();
					for (i = 0; i < k; i++) {
						x = dis.readByte();
						y = dis.readByte();
						// Only the stored cells are written here. All other cells of map_dynamic
						// keep their current values.
						map_dynamic[y][x] = (short)(121 + dis.readByte());
					}
					k = dis.readInt();
					for (i = 0; i < k; i++) {
						x = dis.readByte();
						y = dis.readByte();
						map_dynamic[y][x] = (short)(1001 + (dis.readByte() & 255));
					}
					sba_k = 0;
					loadArray(null, null, canv.clan_stat[0], null, 18, 0, 10, 65536);
					loadArray(null, null, canv.clan_stat[1], null, 18, 0, 10, 65536);
					for (i = 1; i <= 4; i++) // groups!
						loadArray(null, un_groups[i], null, null, 7, 0, 51, 0);
					int off = 0;
					for (i = 0; i < 72; i++) { // um_para
						if (misc_data[misc_data_off[8] + i] > 0)
							loadArray(null, un, null, null, misc_data[misc_data_off[8] + i], off + 1, 100, misc_data[misc_data_off[9] + i] & 255);
						else
							for (j = 1; j < 101; j++)
								un[off + j] = 0;
						off += 101;
					}
					loadArray(null, ai.bu_queue_type, null, null, 5, 0, 60, 1);
					loadArray(null, ai.bu_queue_count, null, null, 6, 0, 60, 1);
					loadArray(null, ai.bu_queue_bu, null, null, 7, 0, 60, 1);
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
					loadArray(ai.gai_base_finished, null, null, null, 1, 0, 3, 0);
					loadArray(null, ai.gai_base_type, null, null, 5, 0, 3, 0);
					loadArray(null, ai.gai_cc_count, null, null, 5, 0, 3, 0);
					loadArray(ai.gai_is_building_walls, null, null, null, 1, 0, 3, 0);
					loadArray(ai.gai_basearea_intrusion, null, null, null, 1, 0, 3, 0);
					loadArray(null, ai.gai_army_set[0], null, null, 5, 0, 3, 1);
					loadArray(null, ai.gai_army_set[1], null, null, 5, 0, 3, 1);
					loadArray(null, ai.gai_attack_set, null, null, 5, 0, 3, 1);
					loadArray(null, null, null, ai.gai_next_attack_tick, 24, 0, 3, 1);
					loadArray(null, null, null, ai.gai_attack_wait_tick, 24, 0, 3, 1);
					loadArray(null, null, null, ai.gai_next_order_tick, 24, 0, 3, 1);
					create_set_save = dis.readByte();
					// This must run before the base rebuild at the end, which reads
					// ai.bu_types_curr.
					ai.setPreset(create_set_save); // bu_types_curr!
					ai.gai_attack_full_wait = dis.readByte();
				} catch (Exception e) {
				}
				if (dis != null) dis.close();
			}
			managerRms.closeRecordStore();
			// Group 0 is never saved, so its slot 50 is reset here.
			un_groups[0][50] = 0;
			// Upgrades 0..23 are checked against units 1..50, and upgrades 24..47 against units
			// 51..100. An upgrade is reapplied only if no unit in that range has all of these: a
			// value at 5454 other than 0 or -1 (the test (v+1)&255 > 1 excludes both), type 4 or
			// 12 at 5656, and i at 6868.
			for (i = 0; i < 48; i++)
				if ((ai.upgrades_made & (1L << i)) != 0) {
					boolean to_make = true;
					for (int j = (i / 24) * 50 + 1; j <= (i / 24 + 1) * 50; j++)
						if (((un[j + 5454] + 1) & 255) > 1 && (un[j + 5656] == 4 || un[j + 5656] == 12) && un[j + 6868] == i) {
							to_make = false;
							break;
						}
					if (to_make)
						ai.setUpgrade(i);
				}
			for (i = 0; i < 2; i++)
				ai.calcEnergy(i);
			for (i = 1; i < 101; i++) // restore targets
				un[i + 5151] = -1;
			// Each unit with a nonzero value at 5454 stamps -id over a block sized by
			// arr_i_byte[18] and [19] for its type, starting at row un[6464] and column un[6363].
			for (i = 1; i <= 100; i++)
				if (un[i + 5454] != 0)
					for (int x = 0; x < canv.arr_i_byte[18][un[i + 5656]]; x++)
						for (int y = 0; y < canv.arr_i_byte[19][un[i + 5656]]; y++)
							map_dynamic[un[i + 6464] + y][un[i + 6363] + x] = (short)(-i);
			// These marks go only into empty cells, so they never overwrite the blocks stamped
			// above.
			for (byte unitId = 1; unitId <= 100; unitId++)
				if (un[unitId + 1616] != 0) {
					if (map_dynamic[un[unitId + 101]][un[unitId + 0]] == 0)
						map_dynamic[un[unitId + 101]][un[unitId + 0]] = unitId;
					// When flag 16 at 2828 is set, the cell offset by the table 1 entries for
					// un[404] is set to 127 if empty. The x offset is at the entry and the y
					// offset eight further on.
					if ((un[unitId + 2828] & 16) != 0)
						if (map_dynamic[un[unitId + 101] + (misc_data[misc_data_off[1] + 8 + un[unitId + 404]])][un[unitId + 0] + (misc_data[misc_data_off[1] + un[unitId + 404]])] == 0)
							map_dynamic[un[unitId + 101] + (misc_data[misc_data_off[1] + 8 + un[unitId + 404]])][un[unitId + 0] + (misc_data[misc_data_off[1] + un[unitId + 404]])] = (short)127;
				}
			// This must run after map_dynamic is rebuilt.
			ai.fillHash();
			loadTick();
			// If the recorded tick is ahead of the loaded game tick, saved_overplay is increased
			// and the recorded tick is set back to the game tick and stored.
			if (saved_tick > canv.global_tick) {
				saved_overplay++;
				saved_tick = canv.global_tick;
				saveTick();
			}
			if (canv.PORT_FOG < 2)
			ai.clearFog();
			if (game_type_curr == 0)
				difficulty = saved_diff_camp;
					else
				difficulty = saved_diff_cust;
			for (byte base = 0; base < 3; base++)
				if (ai.gai_base_type[base] > 0) {
					// The count is the gap between consecutive entries in table 108. For example,
					// entries 5 and 9 give 4 types, read from table 107 at indices 5..8 and mapped
					// through bu_types_curr.
					ai.gai_base_bu[base][50] = (byte)(misc_data[misc_data_off[108] + ai.gai_base_type[base] + 1] - misc_data[misc_data_off[108] + ai.gai_base_type[base]]);
					for (byte buIdx = 0; buIdx < ai.gai_base_bu[base][50]; buIdx++)
						ai.gai_base_bu[base][buIdx] = ai.bu_types_curr[misc_data[misc_data_off[107] + misc_data[misc_data_off[108] + ai.gai_base_type[base]] + buIdx]];
				}
		} catch (Exception e) {
		}
	}

	/**
	 * Callers pass half-resolution values, and every position and size is doubled before drawing.
	 * Returns false if the underlying draw throws.
	 */
	boolean drawRegion(Graphics g, Image src, int x_src, int y_src, int width, int height, int x_dest, int y_dest, int anchor) {
		// tells whether the region was painted
		boolean waspainted = false;
		x_src <<= 1;
		y_src <<= 1;
		width <<= 1;
		height <<= 1;
		x_dest <<= 1;
		y_dest <<= 1;
		try {
			g.drawRegion(src, x_src, y_src, width, height, 0, x_dest, y_dest, anchor);
			waspainted = true;
		} catch (Exception e) {
		}
		return waspainted;
	}
	
	final void fillRect(Graphics g, int x_src, int y_src, int width, int height) {
		x_src <<= 1;
		y_src <<= 1;
		width <<= 1;
		height <<= 1;
		g.fillRect(x_src, y_src, width, height);
	}

	void drawRect(Graphics g, int x, int y, int w, int h) {
		x <<= 1;
		y <<= 1;
		w <<= 1;
		h <<= 1;
		g.drawRect(x, y, w, h);
	}

	void setClip(Graphics g, int x, int y, int w, int h) {
		x <<= 1;
		y <<= 1;
		w <<= 1;
		h <<= 1;
		g.setClip(x, y, w, h);
	}

	void drawLine(Graphics g, int x1, int y1, int x2, int y2) {
		x1 <<= 1;
		x2 <<= 1;
		y1 <<= 1;
		y2 <<= 1;
		// Sloped lines are drawn once, one pixel wide. Horizontal and vertical lines are drawn
		// twice, one pixel apart, for a two-pixel thickness. For example, logical (0,0)-(5,0)
		// covers pixel rows 0 and 1 from x 0 to 11, and a single point becomes a 2 by 2 block.
		if (x1 != x2 && y1 != y2)
			g.drawLine(x1, y1, x2, y2);
		else
		if (Math.abs(x1 - x2) > Math.abs(y1 - y2)) {
			g.drawLine(x1, y1 + 1, x2 + 1, y2 + 1);
			g.drawLine(x1, y1, x2 + 1, y2);
		} else {
			g.drawLine(x1 + 1, y1, x2 + 1, y2 + 1);
			g.drawLine(x1, y1, x2, y2 + 1);
		}
	}
	
	void log_(String msg) {
	}

    void renderObj(int obj_type, int o_x, int o_y, int layer, int obj_id) {
        int cur_slot = 0;
        // Starts at -1 so that when the first item's slot is 0 (equal to the initial cur_slot),
        // the increment below still yields index 0.
        int cur_slot_item = -1;
        int obj_damage = 0;
        if (obj_id > 0) {
            if (un[obj_id + 5454] == -1) {
                obj_damage = 7;
            } else {
                // For hp in 0..max the inner value runs from 7 down to 3, with truncating
                // division. For example, hp 50 of max 200 gives 7-50*4/200=6. Bit 0 of the 6060
                // field forces 4 instead.
                obj_damage = ai.putInConstraints((un[obj_id + 6060] & 1) != 0 ? 4 :
                        7 - ((un[obj_id + 5454] & 255) * 4 / (misc_data[misc_data_off[59] + obj_type] & 255)), 4, 7);
            }
        }
        for (int i = canv.arr_i_short[14][obj_type]; i <= canv.arr_i_short[15][obj_type]; i++) {
            int o_i_cur = canv.arr_i_short[16][i];
            if (canv.arr_i_byte[24][i] == 2) {
                if (obj_type < 15) {
                    switch (canv.arr_i_byte[25][i]) {
                        case 1: // animation
                            if (layer == 1 && canv.arr_i_byte[23][i] == 2
                                    && un[obj_id + 6969] >= 0 && un[obj_id + 6969] < misc_data[misc_data_off[46] + misc_data[misc_data_off[60] + obj_type]]) {
                                renderAnimation(o_i_cur + un[obj_id + 7070], o_x + canv.arr_i_short[17][i],
                                        o_y + canv.arr_i_byte[20][i], un[obj_id + 6969], -1);
                            }
                            break;
                        case 2: // static sprite
                            if (layer == 1 && canv.arr_i_byte[23][i] == 1) {
                                renderSprite(un[obj_id + 7070] + o_i_cur, canv.arr_i_short[17][i] + o_x,
                                        canv.arr_i_byte[20][i] + o_y);
                            }
                            break;
                        case 10:
                            if (layer == 1 && ((un[obj_id + 6060] & 1) != 0
                                    || un[obj_id + 7171] == 0
                                    || ((misc_data[misc_data_off[94] + obj_type] % 3 > 0 || obj_type == 4 || obj_type == 12) && un[obj_id + 6868] < 0))
                                    && canv.arr_i_byte[23][i] == 1) {
                                renderSprite(o_i_cur, canv.arr_i_short[17][i] + o_x,
                                        canv.arr_i_byte[20][i] + o_y);
                            }
                            break;
                        default:
                            break;
                    }
                } else {
                    // cur_slot_item counts items within a run of the same slot value and restarts
                    // at 0 whenever the slot changes.
                    if (canv.arr_i_byte[25][i] != cur_slot) {
                        cur_slot = canv.arr_i_byte[25][i];
                        cur_slot_item = 0;
                    } else {
                        cur_slot_item++;
                    }
                    if (obj_type >= 134 && obj_type < 144
                            && cur_slot == 15 && cur_slot_item == 0) {
                        // Resets all nine entries of touch_coords[2] once, on the first item of
                        // slot 15, before the panel renderer runs for that item.
                        for (int k = 0; k <= 8; k++) { // clears touch info
                            touch_coords[2][k] = -1;
                        }
                    }
                    switch (obj_type) {
                        case 133:
                            renderPanelTop(cur_slot, cur_slot_item, o_i_cur, o_x + canv.arr_i_short[17][i], o_y + canv.arr_i_byte[20][i]);
                            break;
                        case 134:
                            renderPanelBottom(cur_slot, cur_slot_item, o_i_cur, o_x + canv.arr_i_short[17][i], o_y + canv.arr_i_byte[20][i]);
                            break;
                        case 135:
                            renderPanelUnits(cur_slot, cur_slot_item, o_i_cur, o_x + canv.arr_i_short[17][i], o_y + canv.arr_i_byte[20][i]);
                            break;
                        case 136:
                            renderPanelBuildings(cur_slot, cur_slot_item, o_i_cur, o_x + canv.arr_i_short[17][i], o_y + canv.arr_i_byte[20][i]);
                            break;
                        case 137:
                            renderPanelLabs(cur_slot, cur_slot_item, o_i_cur, o_x + canv.arr_i_short[17][i], o_y + canv.arr_i_byte[20][i]);
                            break;
                        case 138:
                            renderPanelName(cur_slot, o_i_cur, canv.arr_i_short[17][i] + o_x, canv.arr_i_byte[20][i] + o_y);
                            break;
                        case 139:
                            if (panel_is_text) {
                                renderPanelText(cur_slot, cur_slot_item, o_i_cur, o_x + canv.arr_i_short[17][i], o_y + canv.arr_i_byte[20][i]);
                            } else {
                                renderPanelMenu(cur_slot, cur_slot_item, o_i_cur, o_x + canv.arr_i_short[17][i], o_y + canv.arr_i_byte[20][i]);
                            }
                            break;
                        case 140:
                            renderPanelDialog(cur_slot, cur_slot_item, o_i_cur, o_x + canv.arr_i_short[17][i], o_y + canv.arr_i_byte[20][i]);
                            break;
                        case 141:
                            renderPanelStat(cur_slot, cur_slot_item, o_i_cur, o_x + canv.arr_i_short[17][i], o_y + canv.arr_i_byte[20][i]);
                            break;
                        case 142:
                            renderPanelMission(cur_slot, cur_slot_item, o_i_cur, o_x + canv.arr_i_short[17][i], o_y + canv.arr_i_byte[20][i]);
                            break;
                        case 143:
                            renderPanelMaps(cur_slot, cur_slot_item, o_i_cur, o_x + canv.arr_i_short[17][i], o_y + canv.arr_i_byte[20][i]);
                            break;
                        case 144:
                            renderPanelSoftkeys(cur_slot, cur_slot_item, o_i_cur, o_x + canv.arr_i_short[17][i], o_y + canv.arr_i_byte[20][i]);
                                break;
                        case 145:
                            renderPanelContextTouch(cur_slot, cur_slot_item, o_i_cur, o_x + canv.arr_i_short[17][i], o_y + canv.arr_i_byte[20][i]);
                                break;
                        default:
                            break;
                    }
                }
            } else if (canv.arr_i_byte[24][i] == layer || obj_type >= 133) {
                // Items tagged 0 always draw. Layer 0 draws only the tag equal to obj_damage, and
                // layer 1 draws every tag up to it. With obj_id <= 0, obj_damage stays 0, so only
                // untagged items appear.
                if (canv.arr_i_byte[25][i] > 0) {
                    if (layer == 0) {
                        if (canv.arr_i_byte[25][i] != obj_damage) {
                            continue;
                        }
                    } else if (layer == 1) {
                        if (canv.arr_i_byte[25][i] > obj_damage) {
                            continue;
                        }
                    }
                }
                if (canv.arr_i_byte[23][i] == 0) {
                    renderElement(o_i_cur, canv.arr_i_short[17][i] + o_x, canv.arr_i_byte[20][i] + o_y);
                } else if (canv.arr_i_byte[23][i] == 1) {
                    renderSprite(o_i_cur, canv.arr_i_short[17][i] + o_x, canv.arr_i_byte[20][i] + o_y);
                } else if (canv.arr_i_byte[23][i] == 2 && un[obj_id + 7171] != 0
                        && (un[obj_id + 6060] & 1) == 0
                        && ((misc_data[misc_data_off[94] + obj_type] % 3 <= 0 && obj_type != 4 && obj_type != 12)
                        || (un[obj_id + 6868] >= 0))) {
                    renderAnimation(o_i_cur, o_x + canv.arr_i_short[17][i], o_y + canv.arr_i_byte[20][i],
                            canv.global_tick + obj_type + obj_id, -1);
                }
            }
        }
        // Text goes into the current buffer once, after every item of the object has been drawn.
        if (DrawText.i_S2D_ParamsIndex > 0) {
            text_new_.renderString(buf_g[buf_cur]);
        }
    }

    void renderUnit(int uns_cur, int un_x, int un_y) {
        int draw_x = un_x + (un[uns_cur + 202]);
        int draw_y = un_y + (un[uns_cur + 303]);
        // Own clan units are ids own_clan*50+1 through (own_clan+1)*50. For example, clan 1 covers
        // 51..100.
        if (un[uns_cur + 1616] > 0
                && uns_cur > canv.own_clan * 50 && uns_cur <= (canv.own_clan + 1) * 50
                && (un[uns_cur + 2929] & 1) != 0) {
            renderSprite(3 - misc_data[misc_data_off[57] + un[uns_cur + 2323]]
                    + 1811, draw_x - 90, draw_y - 60);
        }
        int un_scen;
        // States 10 and up map directly to scenario state+221, so 12 gives 233. Lower states come
        // from ai.getScen plus the direction in the 404 field.
        if (un[uns_cur + 1414] >= 10) {
            un_scen = un[uns_cur + 1414] + 231 - 10;
        } else {
            un_scen = ai.getScen(un[uns_cur + 2323], un[uns_cur + 1414])
                    + (((1 << un[uns_cur + 2323] & 15) != 0 && un[uns_cur + 1414] == 0
                    && ((un[uns_cur + 2828] & 7) != 0)) ? 8 : 0) + un[uns_cur + 404];
        }
        int scen_length = (canv.arr_i_short[12][un_scen] - canv.arr_i_short[11][un_scen] + 1);
        // is the own unit inside the selection frame
        boolean under_frame = group_x >= 0 && uns_cur > canv.own_clan * 50
                && uns_cur <= (canv.own_clan + 1) * 50
                && Math.min(group_x, cur_x)
                <= un[uns_cur + 0] && Math.max(group_x, cur_x)
                >= un[uns_cur + 0] && Math.min(group_y, cur_y)
                <= un[uns_cur + 101] && Math.max(group_y, cur_y)
                >= un[uns_cur + 101];
        // An out-of-range frame counter falls back to the first frame of the scenario.
        int usc_frame = canv.arr_i_short[11][un_scen]
                + (un[uns_cur + 1313] < scen_length ? un[uns_cur + 1313] : 0);
        // Ids from 51 up draw image 8 with the alternate image.
        renderUnitFrame(uns_cur, canv.arr_i_short[13][usc_frame],
                draw_x + canv.arr_i_byte[15][usc_frame], draw_y + canv.arr_i_byte[16][usc_frame], uns_cur >= 51);
        // (uns_cur - 1) / 50 == own_clan is the same own-clan range test as above, for positive
        // ids.
        if (un[uns_cur + 1616] > 0
                && ((uns_cur - 1) / 50) == canv.own_clan
                && (((un[uns_cur + 2929] & 1) != 0) || (cur_dyn == uns_cur) || (under_frame))) {
            renderSprite((misc_data[misc_data_off[42] + un[uns_cur + 2323]] - 30) / 12
                    + 1854, draw_x - 90, draw_y - 60);
            // The bar width scales with hp. For example, max 90 gives frame sprite 1859 and a full
            // width of (5*2+12)=22, so hp 45 draws 11 pixels. life_x and life_y must already be
            // set by the renderSprite call above.
            life_w = ((misc_data[misc_data_off[42] + un[uns_cur + 2323]] - 30) / 12 * 2 + 12)
                    * un[uns_cur + 1616] / misc_data[misc_data_off[42] + un[uns_cur + 2323]];
            // life_type is 0..2 for hp 1..max, picking element 1399, 1398 or 1397. For example, hp
            // 45 of 90 gives 44*3/90=1, which is element 1398.
            life_type = (un[uns_cur + 1616] - 1) * 3 / misc_data[misc_data_off[42] + un[uns_cur + 2323]];
            renderElement(1399 - life_type, life_x, life_y);
        }
        if (un[uns_cur + 1616] > 0) {
            if (cur_dyn == uns_cur && cur_dyn_sel_anim >= 0) {
                // Negative ticks are raised to 0, because a negative modulo in renderAnimation
                // would index before the first frame.
                renderAnimation(cur_dyn_sel_anim, draw_x, draw_y, Math.max(cur_dyn_tick, 0), -1);
            }
            if (under_frame) {
                renderAnimation(((1 << un[uns_cur + 2323] & 16447) == 0 ? 1 : 0)
                        + 253, draw_x, draw_y, Math.max(cur_dyn_tick, 0), -1);
            }
        }
    }

    void renderUnitFrame(int uns_cur, int un_cur, int un_x, int un_y, boolean img_change) {
        // Bits 0..2 are always painted. Each weapon adds one bit, taken from table 54 or 55
        // depending on its bit in the 2828 field.
        byte painting_flag = 7;
        rifle_img_change = img_change;
        for (int i = 0; i < 3; i++) {
            painting_flag |= 1 << misc_data[misc_data_off[(un[uns_cur + 2828] >> i & 1) + 54]
                    + i];
        }

        for (int i = canv.arr_i_short[8][un_cur]; i <= canv.arr_i_short[9][un_cur]; i++) {
            if ((1 << canv.arr_i_byte[13][i] & painting_flag) != 0) {
                int un_i_cur = canv.arr_i_short[10][i];
                byte cur_tick = misc_data[misc_data_off[53] + canv.arr_i_byte[13][i]];
                // A positive entry ties this layer to weapon cur_tick, shifting the image by that
                // weapon's direction minus the unit's own. Unit type 17 skips such layers
                // entirely.
                if (cur_tick > 0) {
                    if (un[uns_cur + 2323] == 17) {
                        continue;
                    }
                    un_i_cur += un[cur_tick * 101 + 404 + uns_cur] - un[uns_cur + 404];
                }

                if (canv.arr_i_byte[12][i] == 0) {
                    renderElement(un_i_cur, canv.arr_i_byte[10][i] + un_x, canv.arr_i_byte[11][i] + un_y);
                } else if (canv.arr_i_byte[12][i] == 1) {
                    renderSprite(un_i_cur, canv.arr_i_byte[10][i] + un_x, canv.arr_i_byte[11][i] + un_y);
                } else if (canv.arr_i_byte[13][i] <= 2) {
                    // Layers 0..2 loop on the global tick offset by uns_cur, so units do not
                    // animate in lockstep.
                    renderAnimation(un_i_cur, un_x + canv.arr_i_byte[10][i],
                            un_y + canv.arr_i_byte[11][i], canv.global_tick + uns_cur, -1);
                } else if (un[cur_tick * 101 + 2525 + uns_cur]
                        <= (canv.arr_i_short[6][un_i_cur] - canv.arr_i_short[5][un_i_cur])) { // "<=" so the last frame is drawn too
                    // Clearing this bit only hides items later in this loop, so the layer order in
                    // the tables decides which alternate layer is suppressed once this weapon
                    // animation is playing.
                    painting_flag &= ~(1 << misc_data[misc_data_off[54] + canv.arr_i_byte[13][i] - 3]);
                    renderAnimation(un_i_cur, un_x + canv.arr_i_byte[10][i],
                            un_y + canv.arr_i_byte[11][i], un[cur_tick * 101 + 2525 + uns_cur], -1);
                }
            }
        }
        // Reset here so that elements drawn after this unit do not pick the alternate image.
        rifle_img_change = false;
    }

    void renderUnitFlame(int uns_cur, int un_x, int un_y) {
        int draw_x = un_x + (un[uns_cur + 202]);
        int draw_y = un_y + (un[uns_cur + 303]);
        int un_scen;
        un_scen = ai.getScen(un[uns_cur + 2323], un[uns_cur + 1414])
                + un[uns_cur + 404];
        int scen_length = canv.arr_i_short[12][un_scen] - canv.arr_i_short[11][un_scen] + 1;
        int usc_frame = canv.arr_i_short[11][un_scen]
                + (un[uns_cur + 1313] < scen_length ? un[uns_cur + 1313] : 0);
        byte flame_wpn;
        for (int weapon_i = 0; weapon_i < 3; weapon_i++) {
            if (misc_data[misc_data_off[34] + un[uns_cur + 2323] * 3 + weapon_i] == 10
                    && (un[uns_cur + 2828] & 1 << weapon_i) != 0) {
                // Bit 7 of the 2929 field picks animation 59 or 60, and only 59 turns on the flame
                // skew in renderAnimation. uns_cur is passed so that fire_orient can be looked up.
                flame_wpn = (byte) ((un[uns_cur + 2929] >> 7) & 1);
                renderAnimation(flame_wpn + 59, draw_x + canv.arr_i_byte[15][usc_frame],
                        draw_y + canv.arr_i_byte[16][usc_frame],
                        un[weapon_i * 101 + 2525 + uns_cur], uns_cur);
            }
        }
    }

    void renderAnimation(int an_cur, int an_x, int an_y, int an_tick, int un_id) {
        // Any exception inside is swallowed, and nothing further is drawn for that call.
        try {
            // The frame is start plus tick modulo the inclusive frame count. For example, frames
            // 100..103 at tick 9 give 101.
            int sprite_cur = canv.arr_i_short[5][an_cur] + an_tick % (canv.arr_i_short[6][an_cur]
                    - canv.arr_i_short[5][an_cur] + 1);
            if (an_cur == 59) { // flame
                // While this is set, every element drawn for this frame is skewed around an_x in
                // renderElement. The -1000 below turns that off again.
                firebat_anim_x = an_x;
                firebat_anim_orient = ai.fire_orient[un_id];
            }
            if (canv.arr_i_byte[9][sprite_cur] == 0) {
                renderElement(canv.arr_i_short[7][sprite_cur],
                        canv.arr_i_byte[7][sprite_cur] + an_x, canv.arr_i_byte[8][sprite_cur] + an_y);
            } else {
                renderSprite(canv.arr_i_short[7][sprite_cur],
                        canv.arr_i_byte[7][sprite_cur] + an_x, canv.arr_i_byte[8][sprite_cur] + an_y);
            }
            firebat_anim_x = -1000;
        } catch (Exception e) {
        }
    }

    void renderSprite(int sprite_cur, int sprite_x, int sprite_y) {
        if (canv.PORT_SHADOWS || sprite_cur < 2257) {// dont draw shadows here (if port flag is nil
            for (int per_cur = canv.arr_i_short[0][sprite_cur]; per_cur <= canv.arr_i_short[1][sprite_cur];
                 per_cur++) {
                int pe_i_cur = canv.arr_i_short[2][per_cur];
                if (canv.arr_i_byte[6][per_cur] == 0) {
                    renderElement(pe_i_cur,
                            canv.arr_i_short[3][per_cur] + sprite_x, canv.arr_i_short[4][per_cur] + sprite_y);
                } else {
                    renderSprite(pe_i_cur,
                            canv.arr_i_short[3][per_cur] + sprite_x, canv.arr_i_short[4][per_cur] + sprite_y);
                }
                // Only the first part of the life-bar frame sprites 1854..1867 records the bar
                // origin, 1 pixel inside it.
                if (per_cur == canv.arr_i_short[0][sprite_cur] && sprite_cur >= 1854 && sprite_cur <= 1867) {
                    life_x = canv.arr_i_short[3][per_cur] + sprite_x + 1;
                    life_y = canv.arr_i_short[4][per_cur] + sprite_y + 1;
                }
            }
        }
    }

    void renderElement(int el_cur, int elem_x, int elem_y) {
        int rifle_offset = 1;
        if (canv.PORT_SHADOWS || el_cur < 2095) {// dont draw shadows here (if port flag is nil
            byte el_img = canv.arr_i_byte[0][el_cur];
            try {
                int img_num = el_img & 0xff;
                if (firebat_anim_x > -1000) {
                    // y is sheared by the x distance from the anchor times a percent from table 14
                    // at entry 32+orient. x is scaled by the percent at entry orient around the
                    // element's horizontal centre, and the 15 matches the fixed offset added
                    // below.
                    elem_y += ((elem_x - firebat_anim_x))
                            * (misc_data[misc_data_off[14] + 32 + firebat_anim_orient]) / 100;
                    elem_x = firebat_anim_x + (elem_x - firebat_anim_x - 15
                            + ((canv.arr_i_byte[3][el_cur] & 255) / 2))
                            * misc_data[misc_data_off[14] + firebat_anim_orient] / 100
                            - (canv.arr_i_byte[3][el_cur] & 255) / 2 + 15;
                }

                // A fixed +15, +10 offset plus the current dyn shift applies to every element.
                elem_x += dyn_dx + 15;
                elem_y += dyn_dy + 10;

                if (canv.PORT_DOUBLE_PAINT && !move_element) {
                    elem_x -= canv.draw_dx;
                    elem_y -= canv.draw_dy;
                }

                switch (img_num) {
                    case 43://draw_line
                        buf_g[buf_cur].setColor(Graph.COLOR[canv.arr_i_byte[5][el_cur] & 255]);
                        // Coordinates are read as unsigned bytes in the range 0..255.
                        drawLine(buf_g[buf_cur], elem_x + (canv.arr_i_byte[1][el_cur] & 255),
                                elem_y + (canv.arr_i_byte[2][el_cur] & 255),
                                elem_x + (canv.arr_i_byte[3][el_cur] & 255),
                                elem_y + (canv.arr_i_byte[4][el_cur] & 255));
                        break;
                    case 44://draw_rect
                        buf_g[buf_cur].setColor(Graph.COLOR[canv.arr_i_byte[5][el_cur] & 255]);
                        drawRect(buf_g[buf_cur], elem_x + (canv.arr_i_byte[1][el_cur] & 255),
                                elem_y + (canv.arr_i_byte[2][el_cur] & 255),
                                (canv.arr_i_byte[3][el_cur] & 255),
                                (canv.arr_i_byte[4][el_cur] & 255));
                        break;
                    case 45:
                        buf_g[buf_cur].setColor(Graph.COLOR[canv.arr_i_byte[5][el_cur] & 255]);
                        fillRect(buf_g[buf_cur], elem_x + (canv.arr_i_byte[1][el_cur] & 255),
                                elem_y + (canv.arr_i_byte[2][el_cur] & 255),
                                (canv.arr_i_byte[3][el_cur] & 255),
                                (canv.arr_i_byte[4][el_cur] & 255));
                        break;
                    case 46:
                        buf_g[buf_cur].setColor(Graph.COLOR[canv.arr_i_byte[5][el_cur] & 255]);
                        // Same as case 44, but all four byte values are multiplied by 4, so 10
                        // becomes 40 pixels.
                        drawRect(buf_g[buf_cur], elem_x + ((canv.arr_i_byte[1][el_cur] & 255) << 2),
                                elem_y + ((canv.arr_i_byte[2][el_cur] & 255) << 2),
                                ((canv.arr_i_byte[3][el_cur] & 255) << 2),
                                ((canv.arr_i_byte[4][el_cur] & 255) << 2));
                        break;
                    default:
                        if (!drawRegion(buf_g[buf_cur],
                                canv.img[0][(img_num != 8 || !rifle_img_change ? 0 : rifle_offset) + img_num],
                                canv.arr_i_byte[1][el_cur] & 255,
                                canv.arr_i_byte[2][el_cur] & 255,
                                el_cur >= 1397 && el_cur <= 1402 ? life_w : (canv.arr_i_byte[3][el_cur] & 255),
                                canv.arr_i_byte[4][el_cur] & 255,
                                elem_x, elem_y, 20)) {
                        }
                        break;
                }

            } catch (Exception e) {
            }
        }

    }
	void pointerPressed_(int x, int y) {
		touch_x = -1;
		touch_dragged = false;
		if(canv.click_count > 0 && (touch_coord_x - x < -15 || touch_coord_x - x > 15 || touch_coord_y - y < -10 || touch_coord_y - y > 10) )
			canv.click_count = 0;
		touch_coord_x = x;
		touch_coord_y = y;

		touch_drag_count_diff = 0;
		touch_drag_count = 0;
		touch_drag_y_diff = 0;
		touch_drag_y = 0;
		touch_drag_x_diff = 0;
		touch_drag_x = 0;
		touch_drag_dir = -1;
		cur_x_old = cur_x;
		cur_y_old = cur_y;

		// Курсор поставить!
		if(canv.game_state == 1 && panel_curr == -1) {
			touch_x = cur_x = (byte) ai.putInConstraints(x / 30 + ai.scr_x, 0, ai.map_w - 1);
			// Rows are 20 px and columns 30 px. At the bottom of the map, y is shifted so the last
			// row sits flush with the screen edge. Without PORT_DOUBLE_PAINT, 15 px top and bottom
			// bars are excluded. Example: SSZ_H 320 gives 290 % 20 = 10, so the shift is (20-10) %
			// 20 = 10.
			touch_y = cur_y = (byte) ai.putInConstraints(
					(y + (ai.scr_y + ai.scr_h_curr == ai.map_h ? (20 - (canv.PORT_DOUBLE_PAINT ? GreatCanvas.SSZ_H : GreatCanvas.SSZ_H - 15 - 15) % 20) % 20 : 0) - (canv.PORT_DOUBLE_PAINT ? 0 : 15)) / 20
					+ ai.scr_y, 0, ai.map_h - 1);

			if(cur_bu >= 0) {
				// A tap inside the current building footprint keeps its position. Otherwise the
				// footprint is centred on the tap. Example: width 3 tapped at column 10 gives
				// cur_x 9, clamped at 0.
				if(cur_x >= cur_x_old && cur_x < cur_x_old + canv.arr_i_byte[18][cur_bu] && cur_y >= cur_y_old && cur_y < cur_y_old + canv.arr_i_byte[19][cur_bu]) {
					cur_x = cur_x_old;
					cur_y = cur_y_old;
				} else {
					cur_x = (byte) Math.max(cur_x - canv.arr_i_byte[18][cur_bu] / 2, 0);
					cur_y = (byte) Math.max(cur_y - canv.arr_i_byte[19][cur_bu] / 2, 0);
				}
			}
		}

		// soft- и rsk-кнопки обрабатываются при отпускании
		if(x < touch_coords[2][10] && y >= touch_coords[1][10] || x >= touch_coords[0][11] && y >= touch_coords[1][11])
			return;
		
		// Presses in the soft-key and rsk corners have already returned above; those keys act only
		// on release.
		switch (canv.game_state)
		{
		case 0:
			// 340 has bits 2, 4, 6 and 8 set, so only the arrow keys act on press. The release
			// handlers take the complementary set.
			for (byte key_code = 0; key_code < 12; key_code++)
				if((340 >> key_code & 1) != 0 && x >= touch_coords[0][key_code] && x < touch_coords[0][key_code] + touch_coords[2][key_code] 	&& y >= touch_coords[1][key_code] && y < touch_coords[1][key_code] + touch_coords[3][key_code])
				{
					touchKeyCode(key_code, 7);
					break;
				}
			if(canv.key_code == 2)
				menu_pos = menu_first_line;
			if(canv.key_code == 8)
				menu_pos = menu_first_line + menu_on_screen_count - 1;
			break;

		case 1:
			if(panel_curr == -1) {
				int key_code = 0;
				// misc_data at offset 66 holds four touch_coords indices. The first three fire on
				// press; the fourth fires key 10 on release. A loop exit with key_code 4 means
				// none was hit.
				for (; key_code < 4; key_code++)
					if(x >= touch_coords[0][misc_data[misc_data_off[66] + key_code]] && x < touch_coords[0][misc_data[misc_data_off[66] + key_code]] + touch_coords[2][misc_data[misc_data_off[66] + key_code]]
					&& y >= touch_coords[1][misc_data[misc_data_off[66] + key_code]] && y < touch_coords[1][misc_data[misc_data_off[66] + key_code]] + touch_coords[3][misc_data[misc_data_off[66] + key_code]])
                    {
						if(key_code < 3)
							touchKeyCode(misc_data[misc_data_off[66] + key_code], 1);
						break;
					}
				if(key_code >= 4) {
                    key_code = 2;
					// Steps over arrows 2, 4, 6 and 8, and ends at 10 when none is hit.
					for (; key_code <= 8; key_code += 2)
						if(x >= touch_coords[0][key_code] && x < touch_coords[0][key_code] + touch_coords[2][key_code] && y >= touch_coords[1][key_code] && y < touch_coords[1][key_code] + touch_coords[3][key_code])
							break;

					// неактивная стрелка считается тапом по карте
					if (key_code <= 8 && (key_code != 8 || un_groups[0][50] <= 0) && (key_code != 2 || context_type <= 0) && (key_code != 4 || context_type <= 1 || !context_menu_open)) {
                        key_code = 9;
                    }

					// While placing a building, a tap outside touch_rect scrolls one step toward
					// that side. break leaves the switch.
					if (key_code > 8 && cur_bu >= 0) {
						if (x < touch_rect_x1) {
							touchKeyCode((byte) 4, 2);
						} else if(y < touch_rect_y1) {
							touchKeyCode((byte) 2, 3);
						} else if(x > touch_rect_x2) {
							touchKeyCode((byte) 6, 4);
						} else if(y > touch_rect_y2) {
							touchKeyCode((byte) 8, 5);
						}
						break;
					}
				}
			} else {
				for (byte key_code = 0; key_code < 12; key_code++)
					if((340 >> key_code & 1) != 0 && x >= touch_coords[0][key_code] && x < touch_coords[0][key_code] + touch_coords[2][key_code] && y >= touch_coords[1][key_code] && y < touch_coords[1][key_code] + touch_coords[3][key_code])
				{
					touchKeyCode(key_code, 6);
					break;
				}
			}
			break;
		}
	}

	void pointerDragged_(int x, int y) {
		// A 10 px dead zone separates a tap from a drag. Once dragging, every move is processed.
		if(!touch_dragged && Math.abs(touch_coord_x - x) < 10 && Math.abs(touch_coord_y - y) < 10)
			return;
		// Counts of 7 or more survive a drag. They switch the drag from panning to frame selection
		// below.
		if(canv.click_count < 7)
			canv.click_count = 0;
		touch_dragged = true;
		canv.key_code = -1;

		switch(canv.game_state) {
		case 0:
			touchKeyCode((byte) -1, 16);

			// Bit (menu_curr & 7) of byte (menu_curr >> 3) in table 89. Example: menu_curr 12
			// reads byte 1, bit 4.
			boolean menu_texted = (misc_data[misc_data_off[89] + (menu_curr >> 3)] & 1 << (menu_curr & 7)) != 0;

			// The direction is fixed once per gesture: 0 is vertical, 1 is horizontal, and ties go
			// vertical.
			if(touch_drag_dir == -1 && (Math.abs(touch_coord_y - y) >= 10 || Math.abs(touch_coord_x - x) >= 10))
				touch_drag_dir = (byte) (Math.abs(touch_coord_y - y) >= Math.abs(touch_coord_x - x) ? 0 : 1);
			// Steps are counted from the press point, not incrementally. Horizontal uses 30 px per
			// step with the sign reversed.
			if(touch_drag_dir != -1)
				touch_drag_count_diff = touch_drag_dir == 0 ? (touch_coord_y - y) / (!menu_texted ? TOUCH_DRAG_SPEED_MENU : TOUCH_DRAG_SPEED_TEXT) : (x - touch_coord_x) / 30;
			break;

		case 1:
			if(panel_curr == -1) {
				y = ai.putInConstraints(y, (canv.PRODUCTIVITY == 0 ? 15 : 0), GreatCanvas.SSZ_H - 1);
				cur_x = (byte) ai.putInConstraints(x / 30 + ai.scr_x, 0, ai.map_w - 1);
				cur_y = (byte) ai.putInConstraints(
						(y + (ai.scr_y + ai.scr_h_curr == ai.map_h ? (20 - (canv.PORT_DOUBLE_PAINT ? GreatCanvas.SSZ_H : GreatCanvas.SSZ_H - 15 - 15) % 20) % 20 : 0) - (canv.PORT_DOUBLE_PAINT ? 0 : 15)) / 20
						+ ai.scr_y, 0, ai.map_h - 1);

				boolean done = false;
				// прокрутка карты при перетаскивании к краю
				if(ai.scr_x > 0 && x < touch_rect_x1 + (cur_bu >= 0 ? 30 : 0) && (cur_bu >= 0 || group_x >= 0)) {
					touchKeyCode((byte) 4, 8);
					done = true;
				}
				if(!done && ai.scr_y > 0 && y < touch_rect_y1 + (cur_bu >= 0 ? 40 : 0) && (cur_bu >= 0 || group_x >= 0)) {
					touchKeyCode((byte) 2, 9);
					done = true;
				}
				if(!done && ai.scr_x + 8 < ai.map_w && x > touch_rect_x2 - (cur_bu >= 0 ? 30 : 0) && (cur_bu >= 0 || group_x >= 0)) {
					touchKeyCode((byte) 6, 10);
					done = true;
				}
				if(!done && ai.scr_y + GreatCanvas.scr_h < ai.map_h && y > touch_rect_y2 - (cur_bu >= 0 ? 40 : 0) && (cur_bu >= 0 || group_x >= 0)) {
					touchKeyCode((byte) 8, 11);
					done = true;
				}
				// With no edge scroll, a drag pans the map. With a high click count, it starts
				// frame selection.
				if(!done) {
					touchKeyCode((byte) -1, 12);

					// перемотка
					if(canv.click_count < 7 && cur_bu < 0){
						touch_drag_x_diff = (touch_coord_x - x) / 15;
						// Halves with rounding away from zero. Example: 45 px gives 3, then
						// (3+1)/2 = 2; 0 px gives (0-1)/2 = 0.
						touch_drag_x_diff = (touch_drag_x_diff + (touch_coord_x - x > 0 ? 1 : -1)) / 2;
						touch_drag_y_diff = (touch_coord_y - y) / 10;
						touch_drag_y_diff = (touch_drag_y_diff + (touch_coord_y - y > 0 ? 1 : -1)) / 2;
					} else if (cur_bu < 0 && cur_bu_rally == 0 && !cursor_territory_as_aim && (Math.abs(touch_coord_x - x) >= 10 || Math.abs(touch_coord_y - y) >= 10)) {
						// выделение рамкой
						touch_group_x_set = true;
					}
				}

				if(cur_bu >= 0) {
					cur_x = (byte) Math.max(cur_x - canv.arr_i_byte[18][cur_bu] / 2, 0);
					cur_y = (byte) Math.max(cur_y - canv.arr_i_byte[19][cur_bu] / 2, 0);

					// A footprint reaching within one tile of the right or bottom view edge pushes
					// the scroll. The 8-column view width is assumed here.
					if(ai.scr_x + 8 < ai.map_w && cur_x + canv.arr_i_byte[18][cur_bu] - 1 >= ai.scr_x + 8 - 1 - 1)
						touchKeyCode((byte) 6, 13);
					else if(ai.scr_y + GreatCanvas.scr_h < ai.map_h && cur_y + canv.arr_i_byte[19][cur_bu] - 1 >= ai.scr_y + ai.scr_h_curr - 1 - 1)
						touchKeyCode((byte) 8, 14);

					// Keeps the whole footprint inside the view. Example: scr_x 0 and width 3 cap
					// cur_x at 5.
					cur_x = (byte) Math.min(cur_x, ai.scr_x + 8 - canv.arr_i_byte[18][cur_bu]);
					cur_y = (byte) Math.min(cur_y, ai.scr_y + ai.scr_h_curr - canv.arr_i_byte[19][cur_bu]);
				} else if(group_x >= 0)
					calcUnitsUnderFrame();
			} else {
				touchKeyCode((byte) -1, 15);

				if(touch_drag_dir == -1 && (Math.abs(touch_coord_y - y) >= 10 || Math.abs(touch_coord_x - x) >= 10))
					touch_drag_dir = (byte) (Math.abs(touch_coord_y - y) >= Math.abs(touch_coord_x - x) ? 0 : 1);
				if(touch_drag_dir != -1)
					touch_drag_count_diff = touch_drag_dir == 0 ? (touch_coord_y - y) / (!panel_is_text ? 10 : TOUCH_DRAG_SPEED_TEXT) : (x - touch_coord_x) / 30;
			}
			break;
		}
	}

	void pointerReleased_(int x, int y) {
		// тап по soft- или rsk-кнопке
		bSoft = false;
		// Soft keys fire only on a clean tap. bSoft then stops the tap from also moving the
		// cursor.
		if(!touch_dragged) {
			if(x < touch_coords[0][10] + touch_coords[2][10] && y >= touch_coords[1][10]) {
				if(canv.game_state == 1 && panel_curr < 0) {
					iphone_rsk_real = false;
					if(cur_bu >= 0)
						touchKeyCode((byte) 5, 0);
					else
						touchKeyCode((byte) 11, 0);
				} else {
					touchKeyCode((byte) 10, 0);
				}
				bSoft = true;
			} else if(x >= touch_coords[0][11] && y >= touch_coords[1][11]) {
				if(canv.game_state == 1)
					iphone_rsk_real = true;
				touchKeyCode((byte) 11, 0);
				// An rsk tap on the map with nothing selected or pending still moves the cursor.
				bSoft = !(canv.game_state == 1 && panel_curr < 0 && cur_bu_rally == 0 && cur_bu < 0 && group_x < 0 && un_groups[0][50] <= 0);
			}
		}

		if(!bSoft && !bMove && canv.game_state == 1 && panel_curr == -1)
		{
			y = ai.putInConstraints(y, 0, GreatCanvas.SSZ_H - 1);
			cur_x = (byte) ai.putInConstraints(x / 30 + ai.scr_x, 0, ai.map_w - 1);
			cur_y = (byte) ai.putInConstraints(
					((ai.scr_y + ai.scr_h_curr == ai.map_h ? (20 - (canv.PORT_DOUBLE_PAINT ? GreatCanvas.SSZ_H : GreatCanvas.SSZ_H - 15 - 15) % 20) % 20 : 0) + y - (canv.PORT_DOUBLE_PAINT ? 0 : 15)) / 20
					+ ai.scr_y, 0, ai.map_h - 1);
		}
		bMove = false;

		if(touch_dragged)
		{
			if(canv.game_state == 1 && panel_curr == -1) {
				// After a drag, the building is recentred on the finger, and a frame selection is
				// finished with key 5.
				if(cur_bu >= 0) {
					cur_x = (byte) Math.max(cur_x - canv.arr_i_byte[18][cur_bu] / 2, 0);
					cur_y = (byte) Math.max(cur_y - canv.arr_i_byte[19][cur_bu] / 2, 0);
				} else if(group_x >= 0 || touch_group_x_set)
					touchKeyCode((byte) 5, 0);
			}
		}
		else if(!bSoft)
			switch(canv.game_state)
			{
			case 0:
				for (byte key_code = 0; key_code < 12; key_code++)
					if((340 >> key_code & 1) == 0 && x >= touch_coords[0][key_code] && x < touch_coords[0][key_code] + touch_coords[2][key_code]	&& y >= touch_coords[1][key_code] && y < touch_coords[1][key_code] + touch_coords[3][key_code])
					{
					touchKeyCode(key_code, 0);
					break;
				}

				// Menu 8 maps keys 1, 3 and 7 to its first three lines and confirms at once.
				if(menu_curr == 8) {
					switch(touch_key_code) {
					case 1:
						menu_pos = menu_first_line;
						touchKeyCode((byte) 5, 0);
						touch_pause = 0;
						break;
					case 3:
						menu_pos = menu_first_line + 1;
						touchKeyCode((byte) 5, 0);
						touch_pause = 0;
						break;
					case 7:
						menu_pos = menu_first_line + 2;
						touchKeyCode((byte) 5, 0);
						touch_pause = 0;
						break;
					}
				} else
					if((misc_data[misc_data_off[89] + (menu_curr >> 3)] & 1 << (menu_curr & 7)) != 0 || menu_curr == 12 || menu_curr == 9 || menu_curr == 62 || menu_curr == 16 || menu_curr == 18) {
					// Text screens answer through a 150 px square centred vertically at x 45.
					// Bitset 90 picks key 10 or 11.
					if (canv.key_code == -1 && menu_curr != 62 && x >= 45 && y >= (GreatCanvas.SSZ_H - 150) / 2 && x < 45 + 150 && y < (GreatCanvas.SSZ_H + 150) / 2)
						touchKeyCode((misc_data[misc_data_off[90] + (menu_curr >> 3)] & 1 << (menu_curr & 7)) != 0 ? (byte) 10 : (byte) 11, 0);
				} else if (y >= menu_y - 4 && y < menu_y - 4 + Math.min(menu_on_screen_count, menu_count) * MENU_INTERVAL && x >= 70 && x < 70 + 100) {
					// выбор строки меню
					menu_pos = menu_first_line + (y + 4 - menu_y) / MENU_INTERVAL;
					touchKeyCode((byte) 5, 0);
					touch_pause = 0;
				}
				break;

			case 1:
				if(panel_curr == -1) {
					int key_code = 0;
					for (; key_code < 4; key_code++)
						if(x >= touch_coords[0][misc_data[misc_data_off[66] + key_code]] && x < touch_coords[0][misc_data[misc_data_off[66] + key_code]] + touch_coords[2][misc_data[misc_data_off[66] + key_code]]
						&& y >= touch_coords[1][misc_data[misc_data_off[66] + key_code]] && y < touch_coords[1][misc_data[misc_data_off[66] + key_code]] + touch_coords[3][misc_data[misc_data_off[66] + key_code]])
	                    {
							if(key_code >= 3)
								touchKeyCode((byte) 10, 0);
							break;
						}
					if(key_code >= 4) {
                        key_code = 2;
						for (; key_code <= 8; key_code += 2)
							if(x >= touch_coords[0][key_code] && x < touch_coords[0][key_code] + touch_coords[2][key_code] && y >= touch_coords[1][key_code] && y < touch_coords[1][key_code] + touch_coords[3][key_code])
								break;

						// стрелки контекстных действий
						if (key_code <= 8) {
							if(key_code == 8 && un_groups[0][50] > 0) {
								touch_centry_on_group = true;
	                        } else if(key_code == 2 && context_type > 0) {
								// The first tap opens the context menu, and the second sets siege
								// mode.
								if(!context_menu_open)
									context_menu_open = true;
								else {
									touch_siege_mode = true;
									context_menu_open = false;
								}
	                        } else if(key_code == 4 && context_type > 1 && context_menu_open) {
								cursor_territory_as_aim = true;
								context_menu_open = false;
							} else {
								key_code = 9;
							}
						}

						if (key_code > 8)
						{
							if (cur_bu >= 0)
							{
								// A tap inside the footprint confirms placement. Any other tap
								// moves it, and either way the area is rechecked.
								if (cur_x >= cur_x_old && cur_x < cur_x_old + canv.arr_i_byte[18][cur_bu] && cur_y >= cur_y_old && cur_y < cur_y_old + canv.arr_i_byte[19][cur_bu]) {
									cur_x = cur_x_old;
									cur_y = cur_y_old;
									touchKeyCode((byte) 5, 0);
								} else {
									cur_x = (byte) Math.max(cur_x - canv.arr_i_byte[18][cur_bu] / 2, 0);
									cur_y = (byte) Math.max(cur_y - canv.arr_i_byte[19][cur_bu] / 2, 0);
								}
								bVerifyBuildingArea = true;
							}
							else if(canv.key_code == -1 && touch_key_code == -1)
								touchKeyCode((byte) 5, 0);
						}
					}
				} else {
					for (byte key_code = 0; key_code < 12; key_code++)
						if((340 >> key_code & 1) == 0 && x >= touch_coords[0][key_code] && x < touch_coords[0][key_code] + touch_coords[2][key_code] && y >= touch_coords[1][key_code] && y < touch_coords[1][key_code] + touch_coords[3][key_code])
					{
						touchKeyCode(key_code, 0);
						break;
					}
				}
				break;

			case 2:
				for (byte key_code = 0; key_code < 12; key_code++)
					if(x >= touch_coords[0][key_code] && x < touch_coords[0][key_code] + touch_coords[2][key_code] && y >= touch_coords[1][key_code] && y < touch_coords[1][key_code] + touch_coords[3][key_code])
				{
					touchKeyCode(key_code, 0);
					break;
				}

				// Bounds are inclusive. Example: scale 2, 11 px in gives minimap_dx + 5.
				if(x >= minimap_x && x <= minimap_x + minimap_w && y >= minimap_y && y <= minimap_y + minimap_h)
				{
					minimap_cur_x = minimap_dx + (x - minimap_x) / minimap_scale;
					minimap_cur_y = minimap_dy + (y - minimap_y) / minimap_scale;

					touchKeyCode((byte) 5, 0);
				}
				break;
			}
	}

	/**
	 * A repeated code keeps touch_key_taken, so a key is consumed once per change. -1 clears it.
	 */
	void touchKeyCode(byte key_code, int from) {
		if (touch_key_code != key_code)
		{
			touch_key_taken = false;
			touch_key_code = key_code;
		}
	}
	byte cur_y_old;
	byte cur_x_old;

    void touchMiscActions() {
        // Each touch request flag is cleared after it is handled, so it runs only once.
        if (touch_group_x_set) {
            group_x = touch_x;
            group_y = touch_y;
            touch_group_x_set = false;
        }

        if (touch_centry_on_group) {
            centryScreenOnGroup();
            touch_centry_on_group = false;
        }

        if (touch_siege_mode) {
            // un_groups[0][50] holds the unit count of group 0. Only units with flag bits 0x60
            // clear and a non-negative table entry are considered. Mode 0 marks a unit when the
            // entry is greater than its current value, and mode 1 when it is smaller.
            for (int j = 0;
                 j < un_groups[0][50]; j++) {
                if ((un[un_groups[0][j] + 2929] & 0x60) == 0)
                    if (misc_data[misc_data_off[52] + un[un_groups[0][j] + 2323]] >= 0)
                        if ((context_moves_to_siege == 0
                                && misc_data[misc_data_off[52] + un[un_groups[0][j] + 2323]] > un[un_groups[0][j] + 2323])
                                || (context_moves_to_siege == 1
                                && misc_data[misc_data_off[52] + un[un_groups[0][j] + 2323]] < un[un_groups[0][j] + 2323])) {
                            un[un_groups[0][j] + 2929] |= (byte) 0x20;
                        }
            }
            touch_siege_mode = false;
        }
    }

    void touchDragResult() {
        if (canv.game_state == 1 && panel_curr == -1) {
            // scroll the map one step at a time until the drag position is reached
            while (touch_drag_x_diff != touch_drag_x || touch_drag_y_diff != touch_drag_y) {
                touchMove(touch_drag_x_diff - touch_drag_x, touch_drag_y_diff - touch_drag_y);
                if (touch_drag_x_diff != touch_drag_x)
                    touch_drag_x += (touch_drag_x_diff > touch_drag_x) ? 1 : -1;
                if (touch_drag_y_diff != touch_drag_y)
                    touch_drag_y += (touch_drag_y_diff > touch_drag_y) ? 1 : -1;
            }
        } else if (canv.game_state == 1 && panel_curr >= 0) {
            if (touch_drag_dir == 0) {
                movePanelUpDown(touch_drag_count_diff - touch_drag_count);
            } else {
                movePanelLeftRight(touch_drag_count_diff - touch_drag_count);
            }

            // Stores the applied count so the next drag event moves only by the new delta.
            touch_drag_count = touch_drag_count_diff;
        } else if (canv.game_state == 0) {
            if (touch_drag_dir == 0) {
                moveMenuUpDown(touch_drag_count_diff - touch_drag_count);
            } else {
                if (menu_curr == 62) {
                    // Adding 10 * menu_count keeps the dividend non-negative, so Java's % cannot
                    // give a negative index for drags of up to 10 * menu_count steps back, and the
                    // position wraps around. Example: menu_count 4, menu_pos 1, drag -3 gives (1 +
                    // 40 - 3) % 4 = 2. menu_count must be non-zero or % throws
                    // ArithmeticException.
                    menu_pos = (menu_pos + 10 * menu_count + touch_drag_count_diff - touch_drag_count) % menu_count;
                    menu_to_built = true;
                }
            }
            touch_drag_count = touch_drag_count_diff;
        }
    }

    void touchDragResult_OLD_CONTROL() {
        if (canv.game_state == 1 && panel_curr >= 0) {
            if (touch_drag_dir == 0) {
                movePanelUpDown(touch_drag_count_diff - touch_drag_count);
            } else {
                movePanelLeftRight(touch_drag_count_diff - touch_drag_count);
            }

            touch_drag_count = touch_drag_count_diff;
        } else if (canv.game_state == 0) {
            if (touch_drag_dir == 0) {
                moveMenuUpDown(touch_drag_count_diff - touch_drag_count);
            } else {
                if (menu_curr == 62) {
                    menu_pos = (menu_pos + 10 * menu_count + touch_drag_count_diff - touch_drag_count) % menu_count;
                    menu_to_built = true;
                }
            }
            touch_drag_count = touch_drag_count_diff;
        }
    }

    void movePanelUpDown(int diff) {
        if (panel_is_text || (ImageFont.defaultFont && panel_curr == 137))
            text_new_.rawtext_first_line = ai.putInConstraints(
                    text_new_.rawtext_first_line + diff, 0,
                    text_new_.rawtext_lines_count - text_new_.rawtext_lines_on_screen);
        else if (panel_curr == 135) {
            menu_unit_count[menu_pos] = (byte) ai.putInConstraints(menu_unit_count[menu_pos] + diff, 0, misc_data[misc_data_off[130] + licence_curr]);
        }
    }

    void movePanelLeftRight(int diff) {
        if (panel_curr == 137) {
            // The diff != 0 test also keeps diff / Math.abs(diff), which is +1 or -1, from
            // dividing by zero.
            if (un[-cur_dyn + 6868] < 0 && diff != 0) {
                int i = 0;
                while (i < Math.abs(diff)) {
                    // Steps through upgrades one at a time in the drag direction. A negative
                    // result from keyUpgradeNext leaves menu_pos unchanged for that step.
                    if (keyUpgradeNext(menu_pos, diff / (Math.abs(diff)))>=0) {
                        menu_pos = keyUpgradeNext(menu_pos, diff / (Math.abs(diff)));
                        text_to_built = true;
                    }
                    i++;
                }
            }
        } else if (panel_curr != 140 && panel_curr != 139)
            menu_pos = ai.putInConstraints(menu_pos + diff, 0, menu_count - 1);
    }

    void moveMenuUpDown(int diff) {
        // Tests bit (menu_curr & 7) of byte (menu_curr >> 3) in the table at misc_data_off[89].
        // For menu 62 that is bit 6 of byte 7. A clear bit scrolls list items, and menu_pos
        // follows the first line. A set bit scrolls text lines.
        if ((misc_data[misc_data_off[89] + (menu_curr >> 3)] & (1 << (menu_curr & 7))) == 0)
            menu_pos = menu_first_line = ai.putInConstraints(menu_first_line + diff, 0, menu_count - menu_on_screen_count);
        else
            text_new_.rawtext_first_line = ai.putInConstraints(
                    text_new_.rawtext_first_line + diff, 0,
                    text_new_.rawtext_lines_count - text_new_.rawtext_lines_on_screen);
    }

    void touchGroup(int x, int y, int dx, int dy, boolean end) {
        // convert screen coordinates of the selection rectangle into map cells
        cur_x = (byte) ((x + (ai.scr_x + 8 == ai.map_w ? 0 : 0)) / 30 + ai.scr_x);
        // When the view touches the bottom edge of the map, the cell row is shifted by (20 - H %
        // 20) % 20. H is SSZ_H, or SSZ_H - 30 without double painting. Example: H = 290 gives 10,
        // H = 300 gives 0. Without double painting, 15 pixels are also taken off the top.
        cur_y = (byte) ((y +
                (ai.scr_y + ai.scr_h_curr == ai.map_h ? (20 - (canv.PORT_DOUBLE_PAINT ? GreatCanvas.SSZ_H : (GreatCanvas.SSZ_H - 15 - 15)) % 20) % 20 : 0)
                - (canv.PORT_DOUBLE_PAINT ? 0 : 15)) / 20 + ai.scr_y);
        group_x = (byte) (((x + dx) + (ai.scr_x + 8 == ai.map_w ? 0 : 0)) / 30 + ai.scr_x);
        group_y = (byte) (((y + dy + (ai.scr_y + ai.scr_h_curr == ai.map_h ? (20 - (canv.PORT_DOUBLE_PAINT ? GreatCanvas.SSZ_H : (GreatCanvas.SSZ_H - 15 - 15)) % 20) % 20 : 0)) -
                (canv.PORT_DOUBLE_PAINT ? 0 : 15)) / 20 + ai.scr_y);
        // Only the final event of a drag commits the selection. Earlier calls just update the
        // corner cells.
        if (end) {
            getGroup(group_x, group_y, cur_x, cur_y);
            group_x = -1;
            canv.click_count = 0;
        }
    }

    void touchText(int dir) {
        if (dir < 0 && !text_new_.txt_start)
            text_new_.rawtext_first_line--;
        if (dir > 0 && !text_new_.txt_end)
            text_new_.rawtext_first_line++;
    }

    // scrolls the map by one cell and shifts the explosion buffers accordingly
    void touchMove(int dx, int dy) {
        if (dx < 0 && ai.scr_x > 0) {
            int i;
            ai.scr_x--;

            // Copies from the highest column down, so no source column is overwritten before it is
            // read. The shift in the other direction copies upward for the same reason.
            for (i = 10; i > 0; i--)
                for (int j = 0; j < GreatCanvas.scr_h + 2; j++)
                    map_boom[j][i] = map_boom[j][i - 1];

            for (int j = 0; j < GreatCanvas.scr_h + 2; j++)
                map_boom[j][0] = -1;

            // Explosions have a column in booms[2] and a row in booms[3]. Any that leave the
            // 11-column window, or the scr_h + 2 row window, are dropped by setting booms[1] and
            // booms[6] to -1.
            for (i = 0; i < 50; i++)
                if (booms[1][i] != -1) {
                    booms[2][i]++;
                    if (booms[2][i] >= 11)
                        booms[6][i] = booms[1][i] = -1;
                }
            // 15 and 10 are half of the 30x20 cell size used in touchGroup.
            if (canv.PORT_DOUBLE_PAINT)
                canv.draw_dx = -15;

            // A single scroll records its direction code, 0 to 3. A second scroll before draw_back
            // is reset to -1 turns it into 4.
            draw_back = (draw_back == -1 ? (byte) 0 : (byte) 4);
        }
        if (dx > 0 && ai.scr_x + 8 < ai.map_w) {
            ai.scr_x++;
            int i, j;
            for (i = 0; i < 10; i++)
                for (j = 0; j < GreatCanvas.scr_h + 2; j++)
                    map_boom[j][i] = map_boom[j][i + 1];

            for (j = 0; j < GreatCanvas.scr_h + 2; j++)
                map_boom[j][10] = -1;

            for (i = 0; i < 50; i++)
                if (booms[1][i] != -1) {
                    booms[2][i]--;
                    if (booms[2][i] < 0)
                        booms[6][i] = booms[1][i] = -1;
                }
            if (canv.PORT_DOUBLE_PAINT)
                canv.draw_dx = 15;

            draw_back = (draw_back == -1 ? (byte) 1 : (byte) 4);
        }
        if (dy < 0 && ai.scr_y > 0) {
            int i, j;
            ai.scr_y--;
            for (i = 0; i < 11; i++)
                for (j = GreatCanvas.scr_h + 2 - 1; j > 0; j--)
                    map_boom[j][i] = map_boom[j - 1][i];

            for (j = 0; j < 11; j++)
                map_boom[0][j] = -1;

            for (i = 0; i < 50; i++)
                if (booms[1][i] != -1) {
                    booms[3][i]++;
                    if (booms[3][i] >= GreatCanvas.scr_h + 2)
                        booms[6][i] = booms[1][i] = -1;
                }
            if (canv.PORT_DOUBLE_PAINT)
                canv.draw_dy = -10;

            draw_back = (draw_back == -1 ? (byte) 2 : (byte) 4);
        }
        if (dy > 0 && ai.scr_y + ai.scr_h_curr < ai.map_h) {
            int i, j;
            ai.scr_y++;

            for (i = 0; i < 11; i++)
                for (j = 0; j < GreatCanvas.scr_h + 2 - 1; j++)
                    map_boom[j][i] = map_boom[j + 1][i];

            for (j = 0; j < 11; j++)
                map_boom[GreatCanvas.scr_h + 2 - 1][j] = -1;

            for (i = 0; i < 50; i++)
                if (booms[1][i] != -1) {
                    booms[3][i]--;
                    if (booms[3][i] < 0)
                        booms[6][i] = booms[1][i] = -1;
                }
            if (canv.PORT_DOUBLE_PAINT)
                canv.draw_dy = 10;

            draw_back = (draw_back == -1 ? (byte) 3 : (byte) 4);
        }
    }

    public void enableDialogWindow(final String strHeader, final String strText, final int iPrevMenu, final boolean bLSK, final boolean bRSK,
                                   final int iProc, boolean bRedrawNow, boolean bMenuBack) {
        // An open dialog is closed first, so game_state and the menu are restored before they are
        // recorded again. A dialog opened over another one therefore returns to the state from
        // before the first one, not to the first dialog.
        if (canv.game_state==0)
            if (menu_curr == MENU_HC_QUESTION)
                disableDialogWindow ();
        strDialogWindowText = strText;
        strDialogWindowHeader = strHeader;
        iDialogWindowPrevMenu = iPrevMenu;
        bDialogWindowLSK = bLSK;
        bDialogWindowRSK = bRSK;
        iDialogWindowProc = Ai.bDEFENCE111 ? 2 : iProc;
        iDialogWindowResult = 0;
        bDialogWindowMenuBack = bMenuBack;
        // Must run before game_state is forced to 0 below, or closing the dialog would always
        // restore state 0.
        iDialogWindowGameState = canv.game_state;
        text_to_built=true;
        draw_back=4;

        // Sound is stopped only for proc 1. disableDialogWindow restarts it under the same
        // condition.
        if (iDialogWindowProc==1 && SoundManager.SoundIsOn) {
            canv.stopSound();
            Thread.yield();
        }

        canv.game_state = 0;
        setMenu(MENU_HC_QUESTION, true);
        if (bRedrawNow) {
            renderMenu();
            canv.redraw();
        }
    }
    public void disableDialogWindow () {
        if (canv.game_state==0)
            if (menu_curr == MENU_HC_QUESTION) {
                if (iDialogWindowProc==1 && SoundManager.SoundIsOn)
                    canv.initSound();

                strDialogWindowText=null;
                strDialogWindowHeader=null;
                bDialogWindowLSK=false;
                bDialogWindowRSK=false;
                iDialogWindowProc=-1;
                draw_back=4;
                canv.game_state = iDialogWindowGameState;
                // A previous menu of -1 leaves the current menu in place.
                if (iDialogWindowPrevMenu>-1)
                    setMenu(iDialogWindowPrevMenu,bDWForward);
                // bDWForward applies to one close only.
                bDWForward=false;
            }
    }
    private void performKeyMenuDialogWindow(final boolean bLSK) {
        // Consumes the key. A soft key that the dialog has not enabled does nothing.
        canv.key_code = -1;
        if (bLSK && bDialogWindowLSK || !bLSK && bDialogWindowRSK) {
            if (bLSK)
                iDialogWindowResult = 1;
            else
                iDialogWindowResult = 2;

            switch (Ai.bDEFENCE111?2:iDialogWindowProc) {
                case 1:
                case 0: // just LSK for OK
                    disableDialogWindow();
                    return;
                case 2: // quit game after send sms
                    if (bLSK) {
                        try {
                            if (sendSMSMessage(Porting.defenceSMSParams[2],Porting.defenceSMSParams[3]+Porting.getDefenceSMSPostfix())) {
                                enableDialogWindow(null, DrawText.textsAll[3][6], -1, false, false, 0,true, true);
                            }
                            else {
                                enableDialogWindow(null, DrawText.textsAll[3][7], -1, false, false, 0,true, true);
                            }
                        } catch(Exception e) {}
                        // The result dialog is already drawn, because bRedrawNow is true, and
                        // stays on screen about three seconds before the game stops. Exceptions
                        // from sending are ignored so the stop still happens.
                        Porting.pause(2999);
                    }
                    Porting.gc();
                    canv.stop(null);
                    return;
                case 3: // sms charging
                    if (Porting.bSmsJava) {
                        if (bLSK) {
                            // A type 2 charge with no number asks the user for one. A null answer
                            // cancels the dialog.
                            if (iSMSType==2 && (strSMSNumber==null || strSMSNumber.length()<1)) {
                                strSMSNumber = canv.getEnteredSMSNumber();
                                if (strSMSNumber == null) {
                                    disableDialogWindow ();
                                    return;
                                }
                            }

                            // Closed before sending because sendSMSMessage opens and closes its
                            // own wait dialog.
                            disableDialogWindow ();

                            if (sendSMSMessage(strSMSNumber, strSMSText)) {
                                bSMSStatus=1;
                                int mnuBack = iSMSType==1 ? MENU_HC_CUSTOM_MENU_SELECT_OPEN_LEVEL : MENU_HC_BACK;
                                enableDialogWindow(null, DrawText.textsAll[3][6], mnuBack, false, true, iSMSType==3?8:0,false, true);
                                processSMS_OK();
                                // The number is cleared only after success. On failure it is kept,
                                // and the dialog with proc 3 lets LSK retry the same send.
                                strSMSNumber=null;
                            } else {
                                bSMSStatus=2;
                                final String smsFail =
                                    DrawText.textsAll[3][7]+"&"+DrawText.textsAll[3][8];
                                enableDialogWindow(null, smsFail, MENU_HC_BACK,true, true, 3,false, true);
                            }
                        }
                        else {
                            strSMSNumber=null;
                            disableDialogWindow ();
                        }
                    }
                    return;
                case 4:
                    final int iDialogWindowProc = this.iDialogWindowProc;
                    disableDialogWindow ();
                    if (bLSK)
                        try {
                            // oDialogWindowData is expected to be an Integer. A failing cast or
                            // download is ignored.
                            final int lev = ((Integer)oDialogWindowData).intValue();
                            downloadLevel(lev);
                        } catch(Exception e) {}
                    oDialogWindowData = null;
                    return;
                case 6:
                    boolean bMapDeleted = false;
                    if (bLSK) {
                        final String level_name = (String)oDialogWindowData;
                        final int level_id = getDownloadedLevelID(level_name);
                        if (level_id>-1) {
                            final int size = vDownloadedCustomLevels.size();
                            for (int i=0; i<size; i++)
                                if (level_name.equals(((String[])vDownloadedCustomLevels.elementAt(i))[1])) {
                                    vDownloadedCustomLevels.removeElementAt(i);
                                    break;
                                }
                            saveSettings();
                            bMapDeleted = true;
                            deleteMap (level_id+6);
                        }
                    }

                    disableDialogWindow ();

                    // The list is one entry shorter, so the cursor moves up, but never below 0.
                    if (bMapDeleted && --menu_pos<0)
                        menu_pos=0;
                    oDialogWindowData=null;
                    return;

                case 7: // WAP contact
                    if (Porting.bWapJava) {
                        // The game is left only when a support URL is set and no defence URL is.
                        if (bLSK && Porting.strSupportURL!=null && Porting.strDefenceWapUrl==null) {
                            canv.nullSound();
                            canv.game_state=-2;
                            canv.stop(Porting.strSupportURL);
                        }
                        else
                            disableDialogWindow();
                    }
                    return;
                case 13:
                    disableDialogWindow ();
                    if (YourCraft.enabled())
                        showAchievements(YourCraft.getCurrent(),bLSK);
                    return;

                case 11: // enter login or registration
                    if (bLSK) {
                        disableDialogWindow ();
                        processYCAction (YourCraft.getCurrent(),false);
                    }
                // Case 11 falls through into this case. With LSK, case 11 does its action, and the
                // !bLSK test here is false, so it only returns. With RSK, case 11 does nothing and
                // this case closes the dialog.
                case 10:
                    if (!bLSK) {
                        disableDialogWindow ();
                        if (menu_curr==MENU_HC_CUSTOM_MENU && iHCCustomMenuType==MENU_HC_CUSTOM_MENU_LOGIN_OR_REGISTER)
                            setMenu(MENU_HC_BACK,false);
                    }
                    return;


                case 12: // recover_password
                    disableDialogWindow ();
                    if (bLSK)
                        recoverPassword();
                    return;

                case 8: // check balance responding to pay online
                    if (YourCraft.enabled() && !YourCraft.bLocalAccountMode) {
                        disableDialogWindow ();
                        enableDialogWindow(null, DrawText.textsAll[1][44], MENU_HC_BACK, false, false, 1,true, true);
                        // Shows a wait dialog for three seconds before the balance request. The
                        // final disableDialogWindow closes it on every path.
                        Porting.pause(3000);
                        try {
                            YourCraft.getCurrent().getBalance(true);
                        } catch(YourCraft yourcraft) {}
                    }
                    disableDialogWindow ();
                    return;

                case 9:
                    disableDialogWindow ();
                    if (bLSK && YourCraft.enabled())
                        YCAction(1);
                    return;
            }
        }
    }

    public void toSMSDialog(String strQuestion, final String strNumber, final String strMessage, int iType) {
        // Does nothing, and opens no dialog, without SMS support or with any null argument.
        if (!Porting.bSmsJava || strQuestion==null || strNumber==null || strMessage==null)
            return;

        strSMSNumber=strNumber;
        strSMSText=strMessage;
        strSMSQuestion=strQuestion;
        iSMSType=iType;
        bSMSStatus=0;
        enableDialogWindow(null, strSMSQuestion, MENU_HC_BACK, true, true, 3,false, true);
        // Clears the key that opened the dialog so it does not answer it.
        canv.key_code=-1;
    }

    public boolean sendSMSMessage (String strSMSNumber_, final String strSMSText_) {

        if (SoundManager.SoundIsOn)
            canv.stopSound();
        // Proc -1, so disableDialogWindow does not touch sound here. Sound is stopped and
        // restarted explicitly around the send.
        enableDialogWindow(null, DrawText.textsAll[3][5], MENU_HC_BACK, false, false, -1,true, true  );

        // The pauses around the send keep the wait message visible.
        Porting.pause(500);

        final boolean bSMSOK = SMSHandler.sendMessage(strSMSNumber_, strSMSText_);

        canv.redraw();
        Porting.pause(500);
        disableDialogWindow ();
        if (SoundManager.SoundIsOn)
            canv.initSound();
        return bSMSOK;
    }

    private void processSMS_OK() {
        if (Porting.bSmsJava)
            switch (iSMSType) {
                case 1:
                    bOpenedCustomLevels[level_curr]=true;
                    // Raises licence_curr while its threshold at misc_data_off[132] is below
                    // level_curr. It never goes past 2 here.
                    while (misc_data[misc_data_off[132] + licence_curr] < level_curr && licence_curr<2) {
                        licence_curr++;
                        bRankUp=true;
                    }
                    saveSettings();
                    break;
                case 3:
                    if (YourCraft.bLocalAccountMode)
                        YourCraft.getCurrent().addLocalCredits(Porting.iAddCrd);
                    break;
            }
    }
    private void processAchievements (final YourCraft yo) throws YourCraft {
        enableDialogWindow(null, DrawText.textsAll[1][44], MENU_HC_BACK, false, false, 1,true, true);
        Porting.pause(500);

        String strCongratulations = "";
        // Each pending entry is cleared and saved at once, even if unlocking fails. Entries
        // handled before an exception stay cleared.
        for (int i=0; i<tmpAchievements.length; i++)
            if (tmpAchievements[i]!=0) {
                if (yo.unlockAchievement (i))
                    strCongratulations+=ENTER+"\""+DrawText.textsAll[3][i==0?37:38]+"\"";
                tmpAchievements[i]=0;
                saveSettings();
            }

        final String strMessage;
        // No newly unlocked achievement selects the plain message.
        if (strCongratulations.length()<1)
            strMessage = DrawText.textsAll[3][43];
        else
            strMessage =
            DrawText.textsAll[3][36]
                +strCongratulations;
        enableDialogWindow(null, strMessage, MENU_HC_BACK, false, true, 10,false, true  );
    }
	int licence_curr = 0;

	
	/**
	 * With bSynch, pending counts in tmpAchievements are sent and the first two are cleared and
	 * saved, so they are not sent again. The count covers all achievements, but only the first two
	 * are listed.
	 */
	private void showAchievements(YourCraft yo, boolean bSynch) {
		try {
			if (bSynch) {
				enableDialogWindow(null, DrawText.textsAll[1][44], MENU_HC_BACK,
						false, false, 1, true, true);
				Porting.pause(500);
				yo.syncAchievements(tmpAchievements);
				tmpAchievements[1] = tmpAchievements[0] = 0;
				saveSettings();
				disableDialogWindow();
			}
			byte[] ach = yo.getAchievements(false);
			int cnt = 0;
			for (int i = 0; i < ach.length; i++)
				if (ach[i] == 1)
					cnt++;
			String ach1 = "\"" + DrawText.textsAll[3][37] + "\""
					+ (ach[0] == 1 ? ICO_GREEN_CHECK : "");
			String ach2 = "\"" + DrawText.textsAll[3][38] + "\""
					+ (ach[1] == 1 ? ICO_GREEN_CHECK : "");

			enableDialogWindow(DrawText.textsAll[3][35] + ": " + cnt + "/"
					+ YourCraft.iAchievementsCnt,
					ach1 + ENTER + ENTER + ach2, MENU_HC_BACK, false, true,
					10, false, true);

		} catch (YourCraft excYC) {
			enableDialogWindow(DrawText.textsAll[3][18], excYC.getMessage(),
					MENU_HC_BACK, false, true, 10,
					false, true);
		}
	}

	/**
	 * The action is remembered so processYCAction can run it after a login through the
	 * login-or-register menu.
	 */
	private void YCAction(int act) {
		iYCLoginAct = act;
		if (YourCraft.loggedInSession()) {
			processYCAction(YourCraft.getCurrent(), false);
		} else {
			setMenu(MENU_HC_CUSTOM_MENU_LOGIN_OR_REGISTER, true);
		}
	}
	private void processYCAction(YourCraft yo, boolean bJustLoggedIn) {
		String err;
		try {
			err = null;
			switch (iYCLoginAct) {
			case 0:
				setMenu(MENU_HC_CUSTOM_MENU_YOUR_CRAFT, true);
				break;

			case 1:
				processAchievements(yo);
				break;

			case 2:
				if (bJustLoggedIn) {
					showAchievements(yo, false);					
				} else {
					enableDialogWindow(null, DrawText.textsAll[3][42],
							MENU_HC_BACK, true, true,
							13, true, true);
				}
				break;
			}

		} catch (YourCraft excYC) {
			err = excYC.getMessage();
    	} catch (Exception e) {
			// Failures other than YourCraft are shown as the fixed code "1012".
			err = "1012";
    	}
		if (err != null) {
			enableDialogWindow(DrawText.textsAll[3][18], 
					err + ENTER + DrawText.textsAll[3][8],
					MENU_HC_BACK, true, true, 11,
					false, true);			
		}
	}
	private void recoverPassword() {
		enableDialogWindow(null, DrawText.textsAll[1][44], MENU_HC_BACK,
				false, false, 1, true, true);
		try {
			if (YourCraft.passwordRecovery()) {
				enableDialogWindow(null, DrawText.textsAll[3][50],
						MENU_HC_BACK, false, true, 0, false, true);
			} else {
				// A false result only closes the wait dialog, with no message.
				disableDialogWindow();
			}
		} catch (YourCraft excYC) {
			enableDialogWindow(DrawText.textsAll[3][18], excYC.getMessage(),
					MENU_HC_BACK, false, true, 0, false, true);
		}
	}
	private void performKeyMenuHCCustom(boolean bLSK) {
		canv.key_code = -1;
		// Goes on only when the pressed soft key is enabled for the current custom menu; a
		// disabled key does nothing beyond clearing key_code.
		if (!(bLSK && !bHCCustomMenuLSK || !bLSK && !bHCCustomMenuRSK)) {
			boolean consumed = false;
			boolean bRSKHandled = false;

			if (iHCCustomMenuType == MENU_HC_CUSTOM_MENU_LOGIN_OR_REGISTER) {
				int ind = menu_pos;
				if (mnuHCCustomMenu != null) {
					// These are reference comparisons, so menu entries must be the very String
					// objects from DrawText.textsAll. An entry equal only in text falls back to
					// its raw menu position.
					if (mnuHCCustomMenu[menu_pos] == DrawText.textsAll[3][14]) {
						ind = 0;
					} else if (mnuHCCustomMenu[menu_pos] == DrawText.textsAll[3][15]) {
						ind = 1;
					} else if (mnuHCCustomMenu[menu_pos] == DrawText.textsAll[3][46]) {
						ind = 2;
					} else if (mnuHCCustomMenu[menu_pos] == DrawText.textsAll[0][2]) {
						ind = 3;
					}
				}

				switch (ind) {
				case 0:
				case 1:
					if (bLSK) {
						boolean bRegister = (ind == 1);
						enableDialogWindow(null, DrawText.textsAll[1][44],
								MENU_HC_BACK, false, false, 1, true, true);
						YourCraft yo = null;
						try {
							yo = YourCraft.getNew(bRegister);
							disableDialogWindow();
						} catch (YourCraft excYC) {
							// Error code 3 adds a recovery hint and opens dialog type 12, except
							// in bUserJadMode.
							boolean recover = (excYC.getError() == 3 && !YourCraft.bUserJadMode);
							enableDialogWindow(DrawText.textsAll[3][18],
									excYC.getMessage() + (recover ? ENTER + DrawText.textsAll[3][47] : ""),
									MENU_HC_BACK, recover, true, (recover ? 12 : 0), false, true);
						}
						if (yo != null){
							processYCAction(yo, true); 
						}
						consumed = true;
					}
					break;
				case 2:
					if (bLSK) {
						recoverPassword();
						consumed = true;
					}
					break;
				case 3:
					if (bLSK) {
						enableDialogWindow(DrawText.textsAll[0][2], DrawText.textsAll[3][13],
								MENU_HC_BACK, false, true, 0, false, true);
						consumed = true;
					}
					break;
				}
			} else if (iHCCustomMenuType == MENU_HC_CUSTOM_MENU_YOUR_CRAFT) {
				if (bLSK) {
					switch (menu_pos) {
					case 0:
						enableDialogWindow(null, DrawText.textsAll[1][44],
								MENU_HC_BACK, false, false, 1, true, true);
						Porting.gc();
						Porting.pause(500);
						try {
							YourCraft yo = YourCraft.getCurrent();
							String[] strServerLevels = yo.listContent(
									"id;name;price;is_purchased",
									"id", 0, 1000);
							Porting.gc();
							disableDialogWindow();
							if (strServerLevels == null
									|| strServerLevels.length <= 0
									|| (strLevels2DownloadOnServer = 
											parseServerLevelsInfo(strServerLevels)) == null) {
								enableDialogWindow(null, 
										DrawText.textsAll[1][40],
										MENU_HC_BACK, false, true, 0, false, true);
							} else {
								setMenu(MENU_HC_CUSTOM_MENU_SELECT_DOWNLOAD_LEVEL, true);
								break;
							}
						} catch (YourCraft excYC) {
							enableDialogWindow(DrawText.textsAll[3][18], excYC.getMessage(),
									MENU_HC_BACK, false, true, 0,
									false, true);
						}
						break;
					case 1:
						if(Porting.strSMSAddMoneyParams != null){
							String strTMP = Porting.stringReplace(DrawText.textsAll[3][34], "[SMS_COST]", Porting.strSMSAddMoneyParams[3]);
							try {
								toSMSDialog (strTMP, Porting.strSMSAddMoneyParams[1], Porting.strSMSAddMoneyParams[2] + YourCraft.getCurrent().getAddCreditsSMSPostfix(), 3);
							} catch (YourCraft craft) {}
						}
						break;
					case 2:
						if (!YourCraft.bLocalAccountMode) {
							String url = YourCraft.getCurrent().getProfileURL();
							if (url != null) {
								enableDialogWindow(null, DrawText.textsAll[3][9],
										MENU_HC_BACK, false, true, 1,
										true, true);
								Porting.gc();
								// A true result from platformRequest means the request runs only
								// after the app exits, so the canvas is stopped.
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
				// Both flags are set so the right key here opens CUSTOM_NEW instead of the generic
				// back step.
				consumed = bRSKHandled = true;
			} else if (iHCCustomMenuType == MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_PLAY) {
				if (bLSK) {
					level_curr = -1;
					// Entries without ICO_DOWNLOADABLE list only opened levels. The loop finds the
					// array index of the menu_pos-th opened one. With opened = {true, false, true}
					// and menu_pos 1, level_curr becomes 2.
					if(mnuHCCustomMenu[menu_pos].indexOf(ICO_DOWNLOADABLE) == -1) {
						int i_opened = -1;
						for (int i = 0; i < bOpenedCustomLevels.length && level_curr == -1; i++){
							if (bOpenedCustomLevels[i])
								i_opened++;
							if (i_opened == menu_pos){
								level_curr = i;
							}
						}
					}else{
						strCurrentDownloadedLevelName = Porting.stringReplace(mnuHCCustomMenu[menu_pos], ICO_DOWNLOADABLE, "");
						// Downloaded levels are addressed as server id + 6, matching the slot
						// storeMap writes in downloadLevel.
						level_curr = getDownloadedLevelID(strCurrentDownloadedLevelName) + 6;						
					}
					if (level_curr > -1) {
						setMenu(10, true);
					}
					consumed = true;
				}
			} else if (iHCCustomMenuType == MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_DELETE) {
				if (bLSK) {
					oDialogWindowData = mnuHCCustomMenu[menu_pos];
					enableDialogWindow(null, DrawText.textsAll[1][48],
							MENU_HC_BACK, true, true, 6, false, true);
					consumed = true;
				}
			} else if (iHCCustomMenuType == MENU_HC_CUSTOM_MENU_SELECT_DOWNLOAD_LEVEL) {				
				if (bLSK) {
					if (mnuHCCustomMenu[menu_pos].indexOf(ICO_GREEN_CHECK) > -1) {
						enableDialogWindow(DrawText.textsAll[0][13],
								DrawText.textsAll[3][19],
								MENU_HC_BACK, false, true, 0, false, true);
					}else if (mnuHCCustomMenu[menu_pos].indexOf(ICO_YELOW_CHECK) > -1) {
						// Entries marked with the yellow check download at once, with no price or
						// balance check.
						try {
							downloadLevel(menu_pos);
						} catch (Exception e) {}
					} else {
						int balance = 0;
						int price = 0;
						try {
							balance = YourCraft.getCurrent().getBalance(false);
							try {
								// If the price does not parse, it stays 0 and the balance check
								// always passes.
								price = Integer.parseInt(strLevels2DownloadOnServer[2][menu_pos]);
							} catch (Exception e) {}
							if (balance >= price) {
								String str1 = Porting.stringReplace(
										DrawText.textsAll[3][22], "[S]", strLevels2DownloadOnServer[2][menu_pos]);
								str1 = Porting.stringReplace(str1, "[B]", balance + "");
								// The boxed menu position is read back by the handler of dialog
								// type 4.
								oDialogWindowData = new Integer(menu_pos);
								enableDialogWindow(DrawText.textsAll[0][13],
										str1, MENU_HC_BACK, true, true, 4,
										false, true);
								
							} else {
								// "&" separates lines in the dialog text.
								String str = DrawText.textsAll[3][26] + "&";
								str += DrawText.textsAll[3][31] + ": " + price + "&";
								str += DrawText.textsAll[3][30] + ": " + balance + "&";
								if(Porting.strSMSAddMoneyParams == null){
									enableDialogWindow(DrawText.textsAll[0][13], str, MENU_HC_BACK, false, true, 0, false, true);
								}else{									
									str+= "&" + Porting.stringReplace(DrawText.textsAll[3][34], "[SMS_COST]", Porting.strSMSAddMoneyParams[3]);										
									try {
										toSMSDialog (str, Porting.strSMSAddMoneyParams[1], Porting.strSMSAddMoneyParams[2] + YourCraft.getCurrent().getAddCreditsSMSPostfix(), 3);
									} catch (YourCraft craft) {}
								}

							}
						} catch (YourCraft excYC) {
							enableDialogWindow(DrawText.textsAll[3][18],
									excYC.getMessage(), MENU_HC_BACK, false, true,
									0, false, true);
						}
					}
					consumed = true;
				}
			} else if (iHCCustomMenuType == MENU_HC_CUSTOM_MENU_SELECT_OPEN_LEVEL) {
				if (bLSK) {
					if (mnuHCCustomMenu[menu_pos].indexOf(ICO_GREEN_CHECK) > -1) {
						enableDialogWindow(DrawText.textsAll[3][20],
								DrawText.textsAll[3][19],
								MENU_HC_BACK, false, true, 0, false, true);
					} else {
						level_curr = menu_pos;
						if (Porting.strSMSUnlockLevelParams != null) {
							String strTMP = Porting.stringReplace(DrawText.textsAll[3][10], "[SMS_COST]", Porting.strSMSUnlockLevelParams[3]);
							toSMSDialog (strTMP, Porting.strSMSUnlockLevelParams[1], Porting.strSMSUnlockLevelParams[2], 1);
						}
					}
					consumed = true;
				}
			}
			// A left key not consumed above follows the iHCCustomMenuToMenu mapping; -1 means the
			// entry has no target.
			if (bLSK && !consumed && iHCCustomMenuToMenu != null
					&& iHCCustomMenuToMenu[menu_pos] > -1) {
				iHCCustomMenuSelectedItem = menu_pos;
				setMenu(iHCCustomMenuToMenu[menu_pos], true);
			} else if (!bLSK && !bRSKHandled) {
				setMenu(MENU_HC_BACK, false);
			}
			canv.key_code = -1;
		}
	}
	/**
	 * The result is column-major: [field][row], with fields id, name, price and is_purchased as
	 * requested by listContent. "12\tForest\t50\t0" fills [0][i]="12", [1][i]="Forest",
	 * [2][i]="50", [3][i]="0". One row with fewer than four fields makes the whole result null.
	 */
	private String[][] parseServerLevelsInfo(String[] levelsInfo) {
		final int FIELDS =4;
		String[][] ret_val = new String[FIELDS][];
		ret_val[0] = new String[levelsInfo.length];
		ret_val[1] = new String[levelsInfo.length];
		ret_val[2] = new String[levelsInfo.length];
		ret_val[3] = new String[levelsInfo.length];
		for (int i=0; i<levelsInfo.length; i++) {
			try {
				String[] fields = Porting.splitValue(levelsInfo[i], '\t');
				ret_val[0][i] = fields[0];
				ret_val[1][i] = fields[1];
				ret_val[2][i] = fields[2];
				ret_val[3][i] = fields[3];
			} catch (Exception excIO) {
				ret_val = null;
				break;
			}
		}
		return ret_val;
	}

	/**
	 * vDownloadedCustomLevels holds {id, name} pairs; this matches on the id.
	 */
	private boolean isLevelDownloaded(String id) {
		if (id != null) {
			int size = vDownloadedCustomLevels.size();
			for (int i = 0; i < size; i++) {
				if (id.equals(((String[]) vDownloadedCustomLevels.elementAt(i))[0]))
					return true;
			}
		}
		return false;
	}

	private void downloadLevel(int level_index) {
		int level_id = Integer.parseInt(strLevels2DownloadOnServer[0][level_index]);
        enableDialogWindow(null, DrawText.textsAll[1][44],
                MENU_HC_BACK, false, false, 1, true, true);
		Porting.pause(500);
		try {
			YourCraft yo = YourCraft.getCurrent();
			byte[] byteLevelData = yo.downloadContent(level_id);
			Porting.gc();
			disableDialogWindow();
			// The entry counts as purchased as soon as downloadContent returns, even if the data
			// is empty or cannot be stored.
			strLevels2DownloadOnServer[3][level_index] = "1";
			if (byteLevelData != null && byteLevelData.length > 0) {
				String strStoreError = storeMap(byteLevelData, level_id + 6);
				if (strStoreError == null) {
					vDownloadedCustomLevels
							.addElement(new String[] {
									strLevels2DownloadOnServer[0][level_index],
									strLevels2DownloadOnServer[1][level_index] });
					// The first successful download raises licence_curr to 1 and flags a rank-up,
					// then saves settings.
					if (licence_curr < 1) {
						licence_curr = 1;
						bRankUp = true;
					}
					saveSettings();
					enableDialogWindow(null,
							DrawText.textsAll[1][46],
							MENU_HC_BACK, false, true, 0, false, true);
				} else {
					enableDialogWindow(DrawText.textsAll[3][18],
							strStoreError, MENU_HC_BACK, false, true, 0,
							false, true);
				}
			}
		} catch (YourCraft excYC) {
			enableDialogWindow(DrawText.textsAll[3][18], excYC.getMessage(),
					MENU_HC_BACK, false, true, 0, false, true);
		}

	}
	/**
	 * Finds the first pair whose name matches and returns its numeric id, or -1 if none matches. A
	 * non-numeric stored id throws NumberFormatException.
	 */
	private int getDownloadedLevelID(String name) {
		int size = vDownloadedCustomLevels.size();
		String[] level;
		for (int i = 0; i < size; i++) {
			level = (String[]) vDownloadedCustomLevels.elementAt(i);
			if (name.equals(level[1])) {
				return Integer.parseInt(level[0]);
			}
		}
		return -1;
	}
	static int getRandomDelay(){
		// The remainder lies in (-98111, 98111), so the result is always in 199876..297986 and
		// never negative.
		return Math.abs(rand.nextInt() % 98111) + 199876;
	}


	/**
	 * Returns a positive delay and stores it under the str_b1Vendor key when that property equals
	 * the value decoded from strman_items. On a match that entry is then overwritten with "1.0" or
	 * "2.0" by the last check. On a mismatch the negated delay is stored only if the str_b3NoUse2
	 * property matches. A missing strman_items entry ends in the catch, which negates and stores
	 * the delay.
	 */
	static int eVerifyVendor(MIDlet midlet, Hashtable hash, String propertyName, int xorParam)
	{
		int iRet = getRandomDelay();
		String strPropertyValue = null;
		
		try {
			String strVendorKey = new String(str_b1Vendor);
			String strVendor = midlet.getAppProperty(strVendorKey);

			strPropertyValue = (String)Porting.strman_items.get(propertyName);

			String strVendorEtalon = new String(YourCraft.hexToBytes(strPropertyValue, xorParam, false));

			if(strVendor.equals(strVendorEtalon) == false){
				String temp = new String(str_b3NoUse2);
				if (midlet.getAppProperty(temp).equals(strVendorEtalon)){
					hash.put (strVendorKey, "" + (-iRet));
				}
			}
			else {
				hash.put ( strVendorKey, "" + iRet);
				String temp = new String(str_b6NoUse3);
				if (midlet.getAppProperty(temp).equals("1.1"))
					hash.put ( strVendorKey, "1.1");
				else
					hash.put ( strVendorKey, "1.0");

				String temp1 = new String(str_b9NoUse4);
				if (midlet.getAppProperty(temp1).equals("1.0"))
					hash.put ( strVendorKey, "1.0");
				else
					hash.put ( strVendorKey, "2.0");
			}

		} catch (Exception e) {
			if (strPropertyValue == null) {
				iRet = -iRet;
				hash.put( new String(str_b1Vendor), ""+iRet);
			}
		}
		
		return iRet;
	}


	/**
	 * Reports false only when DEMO_TEST[1] equals DEMO_TEST[0] and the sum stays non-negative.
	 * With {5, 5}, test2 - 5 == test1, so the result is false.
	 */
	public static final boolean isDemoVersion() {
		int test1 = getRandomDelay();
		int test2 = test1 + DEMO_TEST[0];

		return (test2 < 0 || (test2 - DEMO_TEST[1]) != test1);
	}

	/**
	 * Returns the old DEMO_TEST[1] and then increments it. {7, 7} returns "7" and leaves {7, 8},
	 * after which isDemoVersion returns true.
	 */
	public static final String setDemoVersion() {
		return DEMO_TEST[1]++ + "";
	}

	/**
	 * Returns "." whenever isDemoVersion is true, otherwise "". A null argument only makes the
	 * check run twice.
	 */
	public static final String getDemoSign(String not_used) {
		String ret_val = "";

		for (int i=0; i<(not_used == null ? 2 : 1); i++) {
			if (isDemoVersion()) { ret_val = "."; if (ret_val.equals(not_used) == false) return ret_val; }
		}

		return ret_val;
	}

	/**
	 * Returns "." if any parameter in Ai.strDefenceParamID reads above zero. Any exception yields
	 * "".
	 */
	public static final String getDefenceSign(String not_used) {
		String ret_val = "";

		try {
			int lDefenceDly = Render.getRandomDelay();

			for (int i=0; i<Ai.strDefenceParamID.length; i++) {
				if (Porting.getProperty(Ai.strDefenceParamID[i], Math.abs(lDefenceDly)) > 0) { ret_val = "."; if (ret_val.equals(not_used) == false) return ret_val; }
			}
		} catch (Exception e) {}

		return ret_val;
	}

}
