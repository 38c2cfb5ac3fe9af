package com.jalrorel.game.artofwar2.s1;

import com.jalrorel.game.artofwar2.Graphics;
import com.jalrorel.game.artofwar2.Image;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

public class Render {

	// HC menu ids are numbered upward from 100
	private static byte hc_mnu_ind = 100;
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

	public static String[] mnuHCCustomMenu = null;
	public static Object oHCCustomMenuData = null;
	public static int[] iHCCustomMenuToMenu = null;
	public static String strHCCustomMenuHeader = null;
	public static int iHCCustomMenuType = 0;
	public static boolean bHCCustomMenuLSK = false;
	public static boolean bHCCustomMenuRSK = false;
	/**
	 * This starts at -1, which is outside any valid array index.
	 */
	public static int iHCCustomMenuSelectedItem = -1;

	static byte MENU_INTERVAL = 40;

	private static String ICO_GREEN_CHECK = "{";
	private static String ICO_YELOW_CHECK = "}";
	private static String ICO_DOWNLOADABLE = "√";
	private static String ENTER = "&";

	public static long lTimeFromStart = 0;
	public static long lDefencePlusCrashTime = 0;

	public static boolean bDWForward = false;

	public static Render myRender = null;

	private static final byte[] tmpAchievements = new byte[2];

	private static final byte[] bbSingleLevels = new byte[15];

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
	public static int bSMSStatus = 0;
	public static String strSMSNumber = null;
	public static String strSMSText = null;
	public static String strSMSQuestion = null;
	public static int iSMSType = 0;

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
	 * The generator is seeded with the current time, so its sequence differs from run to run.
	 */
	public static final Random rand = new Random(System.currentTimeMillis());

	public static String strAndroidDefenceCRCKey = "XYZ";

	public static int[] FILE_ERRORS = new int[] { 5490, 3434, 110, 4903 };

	public static Hashtable htMain = null;

	/**
	 * This is evaluated once when the class initialises, and both entries of DEMO_TEST hold that
	 * same value.
	 */
	private static final int DEMO_VAL = getRandomDelay();
	private static final int DEMO_TEST[] = new int[] { DEMO_VAL, DEMO_VAL };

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

	boolean text_to_built, menu_to_built, panel_is_text, tutorial,
	move_element, minimap_set_cur, touch_dragged, touch_siege_mode, touch_centry_on_group, touch_key_taken,
	touch_group_x_set;

	int[][] touch_coords;

	GreatCanvas canv;

	private byte[] misc_data;
	private short[] misc_data_off;
	private short[] mish_data;
	private short[] mish_data_off;
	private Graphics buf_g[];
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
}
