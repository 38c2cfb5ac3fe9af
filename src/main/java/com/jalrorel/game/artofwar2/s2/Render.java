package com.jalrorel.game.artofwar2.s2;
import com.jalrorel.game.artofwar2.Graphics;
import com.jalrorel.game.artofwar2.Image;
import java.lang.reflect.Array;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

/**
 * Holds drawing, menu, dialog and touch state for one GreatCanvas, and shares that canvas's data
 * arrays rather than owning copies.
 */
public class Render {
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

}
