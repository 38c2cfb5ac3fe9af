package com.jalrorel.game.artofwar2.s1;
import java.util.Hashtable;

public class Render {
    GreatCanvas canv;
    private byte[] un;
    
    public static long lTimeFromStart;
    public static long lDefencePlusCrashTime;
    public int iTrialPlusParam;
    public static int[] FILE_ERRORS;
    
    boolean is_checking_last_version;
    
    byte[] red_flash_tick = new byte[16];
    int dyn_dx, dyn_dy;
    String balance_curr;
    int map_count;
    byte[] create_curr = new byte[6];
    byte[] create_icons_ = new byte[7];
    byte[] bu_create_icons_ = new byte[16];
    byte[] wall_obj = new byte[2];
    byte[] building_radius = new byte[2];
    
    int points_param,points_u_param;
    int points_send_type;
    byte boom_tick;
    boolean move_element;

    private short[][] map_dynamic;
    boolean level_primary_init;
    String debug_comment;
    
    public static Hashtable htMain;
    private Object GreatCanvas_trialLogicHTKeyArr_ref;
    public int TRIAL_LOGIC_RETURN_INDEX;
    
    short[] map_id = new short[100];
    
    private int z;

    private static int MINIMAP_H;
    boolean NO_MICROPAY;
    Ai ai;
    boolean back_is_menu;
    byte block_count;
    byte block_curr;
    int block_len;
    boolean block_next_parse;
    int block_pos;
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
    short cur_dyn;
    short cur_dyn_anim;
    short cur_dyn_saved;
    short cur_dyn_sel_anim;
    byte cur_dyn_tick;
    byte cur_dyn_x;
    byte cur_dyn_y;
    byte cur_x;
    byte cur_y;
    int curr_char_x;
    boolean cursor_territory_as_aim;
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
    int game_type_curr;
    byte group_count;
    int group_curr;
    byte group_x;
    byte group_y;
    boolean is_cur_bu_set;
    long last_char_time;
    int last_radar_tick;
    long last_version_check;
    int level_curr;
    int level_to_send;
    boolean level_unit_lic_shown;
    int licence_curr;
    boolean licence_shown;
    byte licence_updated;
    int life_type;
    int life_w;
    int life_x;
    int life_y;
    int mapload_off;
    int market_curr;
    int menu_count;
    int menu_curr;
    int menu_ddir;
    int menu_first_line;
    int menu_next_pos_total;
    int menu_next_total;
    int menu_on_screen_count;
    int menu_pos;
    int menu_pos_w;
    int menu_prev_;
    int menu_prev_first_line;
    int menu_prev_pos_;
    int menu_prev_pos_total;
    int menu_prev_total;
    boolean menu_to_built;
    int menu_y;
    int midlet_id;
    int minimap_cur_x;
    int minimap_cur_y;
    int minimap_dx;
    int minimap_dy;
    int minimap_h;
    int minimap_scale;
    boolean minimap_set_cur;
    int minimap_w;
    int minimap_x;
    int minimap_y;
    byte nickname_curr_char;
    byte nickname_curr_char_off;
    byte nickname_length;
    byte nums_stage;
    short panel_anim;
    byte panel_anim_tick;
    short panel_curr;
    boolean panel_is_text;
    short panel_prev;
    byte peru_stage;
    byte peru_tick;
    int points_length;
    int radar_x;
    int radar_y;
    int saved_diff_camp;
    int saved_diff_cust;
    int saved_level_camp;
    int saved_level_cust;
    int saved_overplay;
    int saved_tick;
    private int sba_i;
    private int sba_j;
    private int sba_k;
    private long sba_l;
    private int sba_mask;
    int sms_result;
    int started_level_camp;
    String str_error_header;
    int text_h;
    boolean text_to_built;
    int text_w;
    int text_x;
    int text_y;
    int touch_coord_x;
    int touch_coord_y;
    boolean touch_dragged;
    int touch_rect_x1;
    int touch_rect_x2;
    int touch_rect_y1;
    int touch_rect_y2;
    byte touch_x;
    byte touch_y;
    boolean tutorial;
    String url_new_version;
    String url_points;
    boolean aDEFENCE1;
    boolean iDEFENCE2;
    boolean zDEFENCE3;
    boolean sDEFENCE4;
    private byte[] misc_data;
    private short[] misc_data_off;
    int text_curr;
    byte touch_pause;
    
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
                canv.loadMap_("mi" + m);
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

} //end Render
