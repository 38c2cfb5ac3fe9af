/*
 * Sets up a mission: levelInit_c resets the AI and calls openMission, then resets cursor, panel,
 * dialog and upgrade state for the chosen level, while initRender gives every UI and session field
 * its starting value. openMission loads either a built-in mission resource or a custom map,
 * optionally opens a base map first, and then reads building records and the AI's area, rally,
 * gather and script tables in one fixed order through getMaploadInt. Those tables land in ai's
 * gai_* arrays, so the reads must stay in step with the data layout. iTrialPlusParam, htMain and
 * lDefencePlusCrashTime are shared between the two loading methods: levelInit_c seeds
 * iTrialPlusParam, openMission adjusts and stores it and sets the delay, and levelInit_c then
 * compares lTimeFromStart against that delay.
 */
package com.jalrorel.game.artofwar2.s0;

import java.util.Hashtable;

public class Render {

    /**
     * Set in initRender to the largest multiple of 40 below GreatCanvas.SSZ_H; for example, SSZ_H
     * 240 gives (239 / 40) * 40 = 200.
     */
    private static int MINIMAP_H;
    public static long lTimeFromStart;
    /**
     * Set by openMission to twice getRandomDelay(), and compared against lTimeFromStart twice in
     * levelInit_c.
     */
    public static long lDefencePlusCrashTime;
    public static int[] FILE_ERRORS;
    /**
     * Under the key GreatCanvas_trialLogicHTKeyArr_ref it holds a long[]: slot 2 is compared with
     * the mission number, and slot TRIAL_LOGIC_RETURN_INDEX accumulates iTrialPlusParam.
     */
    public static Hashtable htMain;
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
    int context_x, context_y;
    int create_set_curr;
    int create_set_save;
    short cur_anim;
    byte cur_anim_tick;
    byte cur_anim_x, cur_anim_y;
    byte cur_bu;
    short cur_bu_rally;
    short cur_dyn;
    short cur_dyn_anim;
    short cur_dyn_saved;
    short cur_dyn_sel_anim;
    byte cur_dyn_tick;
    byte cur_dyn_x, cur_dyn_y;
    byte cur_x, cur_y;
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
    byte group_x;
    byte group_y;
    boolean is_checking_last_version;
    boolean is_cur_bu_set;
    long last_char_time;
    int last_radar_tick;
    long last_version_check;
    int level_curr;
    boolean level_primary_init;
    int level_to_send;
    boolean level_unit_lic_shown;
    int licence_curr;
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
    int minimap_cur_x, minimap_cur_y;
    int minimap_dx, minimap_dy;
    int minimap_h;
    int minimap_scale;
    boolean minimap_set_cur;
    int minimap_w;
    int minimap_x, minimap_y;
    boolean move_element;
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
    int points_param;
    int points_send_type;
    int points_u_param;
    int radar_x, radar_y;
    int saved_diff_camp;
    int saved_diff_cust;
    int saved_level_camp;
    int saved_level_cust;
    int saved_overplay;
    int saved_tick;
    private int sba_i, sba_j, sba_k;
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
    int touch_coord_x, touch_coord_y;
    boolean touch_dragged;
    int touch_rect_x1, touch_rect_x2, touch_rect_y1, touch_rect_y2;
    byte touch_x;
    byte touch_y;
    boolean tutorial;
    String url_new_version;
    String url_points;
    private int z;
    byte[] red_flash_tick = new byte[16];
    /**
     * Slot 0 is filled per level from misc_data table 129, and slots 1 to 5 are zeroed on each
     * level init.
     */
    byte[] create_curr = new byte[6];
    byte[] create_icons_ = new byte[7];
    byte[] bu_create_icons_ = new byte[16];
    byte[] wall_obj = new byte[2];
    byte[] building_radius = new byte[2];
    short[] map_id = new short[100];
    boolean aDEFENCE1;
    boolean iDEFENCE2;
    boolean zDEFENCE3;
    boolean sDEFENCE4;
    /**
     * Seeded to 5 by levelInit_c; openMission adds 8 + map + 6 or subtracts 5 (mission 8 above the
     * threshold gives 5 + 22 = 27, otherwise 0) and adds the result into htMain.
     */
    public int iTrialPlusParam;
    private Object GreatCanvas_trialLogicHTKeyArr_ref;
    public int TRIAL_LOGIC_RETURN_INDEX;
    GreatCanvas canv;
    private byte[] misc_data;
    private short[] misc_data_off;
    private byte[] un;
    /**
     * Indexed [y][x], the same order openMission uses when it writes [h][g].
     */
    private short[][] map_dynamic;
    int text_curr;
    byte touch_pause;

    /**
     * Returns false, after showing an error dialog, when openMission fails; in that case none of
     * the level state below is reset.
     */
    boolean levelInit_c() {
        byte i;
        // Runs before openMission, which then fills ai's gai_* tables for the new mission.
        ai.levelInit();
        iTrialPlusParam = 5;
        if (!openMission(level_curr)) {
            // The dialog body is "10" followed by FILE_ERRORS[2], and the header comes from
            // DrawText.textsAll[3][18].
            enableDialogWindow(DrawText.textsAll[3][18], "10" + FILE_ERRORS[2], 0, false, true, 0, false, true);
            return false;
        }
        level_to_send = 0;
        // lDefencePlusCrashTime was just set inside openMission. When elapsed time passes it and
        // any listed condition holds, SSZ sizes drop to 5 and canv is nulled, so the
        // canv.clan_stat access further down throws NullPointerException.
        if (lTimeFromStart > lDefencePlusCrashTime) {
            if (Porting.strDefenceWapUrl != null || aDEFENCE1 || iDEFENCE2 || zDEFENCE3 || sDEFENCE4 || Ai.strDefenceParamID == null) {
                GreatCanvas.SSZ_ACTIVE_H = 0x5;
                GreatCanvas.SSZ_H = 0x5;
                canv = null;
            }
        }

        // Math.min makes levels 7 and above share one entry: level 9 reads
        // misc_data[misc_data_off[129] + 7].
        create_curr[0] = misc_data[misc_data_off[129] + Math.min(level_curr, 7)];
        for (i = 1; i < 6; i = (byte) (i + 1)) {
            create_curr[i] = 0;
        }
        create_set_save = 0;
        // Copies 7 icon bytes from misc_data table 124 and, in the next loop, 16 bytes from table
        // 125.
        for (i = 0; i < create_icons_.length; i = (byte) (i + 1)) {
            create_icons_[i] = misc_data[misc_data_off[124] + i];
        }
        for (i = 0; i < bu_create_icons_.length; i = (byte) (i + 1)) {
            bu_create_icons_[i] = misc_data[misc_data_off[125] + i];
        }
        points_u_param = points_param = 2;
        cur_anim = -1;
        cur_dyn_tick = -1;
        cur_dyn_sel_anim = -1;
        cur_dyn = cur_dyn_saved = (short) 0;
        group_curr = 0;
        panel_curr = panel_anim = -1;
        cur_bu = -1;
        // The cursor start comes from two fixed positions in un; centryScreenByCursor must run
        // after both are set, because the view is centred on them.
        cur_x = un[5253];
        cur_y = un[5354];
        centryScreenByCursor();
        group_x = -1;
        for (i = 0; i < red_flash_tick.length; i = (byte) (i + 1)) {
            red_flash_tick[i] = -1;
        }
        cur_bu_rally = 0;
        boom_tick = -1;

        // starter definitions
        canv.clan_stat[canv.own_clan][4] = 1000;

        dialog_final = dialog_next = dialog_curr = -1;
        panel_prev = -1;
        building_radius[1] = building_radius[0] = 20;
        wall_obj[0] = 15;
        wall_obj[1] = 25;
        // Only on a primary init does each set bit i (0 to 47) of upgrades_made replay
        // setUpgrade(i); a mask of 0b101 applies upgrades 0 and 2. Bits 48 to 63 are ignored.
        if (level_primary_init) {
            for (i = 0; i < 48; i = (byte) (i + 1)) {
                if ((ai.upgrades_made & (1L << i)) != 0L) {
                    ai.setUpgrade(i);
                }
            }
        }
        // Picks the first dialog index for the level; levels 7 and above, and any negative level,
        // fall to 32.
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
        // If the delay has passed and any of the four iDefenceParam values is positive, canv and
        // ai are nulled, so the canv.global_tick write on the next line throws
        // NullPointerException.
        if ((lTimeFromStart > lDefencePlusCrashTime) && ((ImageFont.iDefenceParam[0] > 0) || (ImageFont.iDefenceParam[1] > 0) || (ImageFont.iDefenceParam[2] > 0) || (ImageFont.iDefenceParam[3] > 0))) {
            canv = null;
            ai = null;
        }
        canv.global_tick = 0;
        last_radar_tick = -100;
        context_type = 0;
        cursor_territory_as_aim = false;
        return true;
    }

    /**
     * Returns true only after every table has been read; it returns false when loadMap fails or
     * when any exception is raised inside the try block.
     */
    boolean openMission(int map_nmb) {
        int g, h;

        if (Porting.bShowServerAd) {
            ServerAd.deinit();
        }
        // The left shift by one doubles the random delay.
        lDefencePlusCrashTime = getRandomDelay() << 1;
        // The cast and index run outside the try, so any exception raised here reaches the caller
        // instead of turning into false.
        if (map_nmb > ((long[]) htMain.get(GreatCanvas_trialLogicHTKeyArr_ref))[2]) {
            iTrialPlusParam += (8 + map_nmb + 6);
        } else {
            iTrialPlusParam -= 5;
        }
        // Missions 0 to 6 load the resource "mi" + number through canv.loadMap_, while higher
        // numbers go through loadMap, whose false result aborts the load.
        if (map_nmb <= 6) {
            canv.loadMap_("mi" + map_nmb);
        } else if (!loadMap(map_nmb)) {
            return false;
        }
        ((long[]) htMain.get(GreatCanvas_trialLogicHTKeyArr_ref))[TRIAL_LOGIC_RETURN_INDEX] += iTrialPlusParam;
        Porting.gc();
        // Reset before the first getMaploadInt call so that reading starts from a known state.
        mapload_off = 0;
        // id of a base map to load first, negative if the mission carries its own map
        g = (byte) getMaploadInt(1);
        boolean ret_true = false;
        try {
            // The byte cast turns raw values 128 to 255 negative. With a base map, "m" + g is
            // opened first, then the mission data is loaded again and mapload_off set to 1 before
            // the remaining reads.
            if (g >= 0) {
                canv.loadMap_("m" + g);
                mapload_off = 0;
                openMap();
                if (map_nmb <= 6) {
                    canv.loadMap_("mi" + map_nmb);
                } else if (!loadMap(map_nmb)) {
                    return false;
                }
                mapload_off = 1;
            } else {
                openMap();
            }
            // Each building record is four fields: id, x, y and base index. Records whose
            // coordinates fall outside ai.map_w by ai.map_h are skipped but still consumed.
            int bu_count = getMaploadInt(1);
            // Rows 0 to 3 hold id, x, y and base for the own-clan buildings; column 50 of row 0
            // doubles as the count, which leaves 50 usable slots.
            byte own_bu[][] = new byte[4][51];
            own_bu[0][50] = 0;
            for (int n = 0; n < bu_count; n++) {
                int bu_id = getMaploadInt(1);
                g = getMaploadInt(1);
                h = getMaploadInt(1);
                int base = getMaploadInt(1);
                if ((g < 0) || (h < 0) || (g >= ai.map_w) || (h >= ai.map_h)) {
                    continue;
                }
                if (level_primary_init) {
                    // Ids 15 and up become encoded map_dynamic values: id 27 gives 12 / 10 * 100 +
                    // 1001 + 12 % 5 * 20 = 1141, and id 15 gives 1001.
                    if (bu_id >= 15) {
                        map_dynamic[h][g] = (short) ((bu_id - 15) / 10 * 100 + 1001 + (bu_id - 15) % 5 * 20);
                    } else {
                        // The clan is id / 8, so ids 0 to 7 belong to clan 0 and ids 8 to 14 to
                        // clan 1.
                        createBuilding((byte) bu_id, g, h, bu_id / 8 /*clan*/, base, true);
                    }
                }
                // Collected even when level_primary_init is false, because the base assignment
                // below needs these buildings every time.
                if ((bu_id < 15) && (bu_id / 8 == canv.gai_clan)) {
                    own_bu[0][own_bu[0][50]] = (byte) bu_id;
                    own_bu[1][own_bu[0][50]] = (byte) g;
                    own_bu[2][own_bu[0][50]] = (byte) h;
                    own_bu[3][own_bu[0][50]] = (byte) base;
                    own_bu[0][50]++;
                }
            }
            // For each of 2 clans and 3 bases, slot 20 holds the area count and each area takes 4
            // bytes starting at area * 4, so at most 5 areas fit below slot 20.
            for (byte gg = 0; gg < 2; gg = (byte) (gg + 1)) {
                for (byte base = 0; base < 3; base = (byte) (base + 1)) {
                    ai.gai_base_coords[gg][base][20] = (byte) getMaploadInt(1);
                    for (byte basearea = 0; basearea < ai.gai_base_coords[gg][base][20]; basearea = (byte) (basearea + 1)) {
                        for (g = 0; g < 4; g = (byte) (g + 1)) {
                            ai.gai_base_coords[gg][base][(basearea * 4) + g] = (byte) getMaploadInt(1);
                        }
                    }
                }
            }
            // Clears the counts kept at slot 50 of all three gai_base_bu rows before refilling
            // them.
            byte[] bu2arr0 = ai.gai_base_bu[0], bu2arr1 = ai.gai_base_bu[1];
            ai.gai_base_bu[2][50] = 0;
            bu2arr1[50] = 0;
            bu2arr0[50] = 0;
            // Each own building takes its clan from misc_data table 109 and goes to the first area
            // of its base containing it. An area (10, 4, 6, 3) contains x 10 to 15 and y 4 to 6.
            // The building id is then appended to gai_base_bu[base].
            for (byte i = 0; i < own_bu[0][50]; i = (byte) (i + 1)) {
                byte clan = misc_data[misc_data_off[109] + own_bu[0][i]];
                byte base;
                for (base = 0; base < ai.gai_base_coords[clan][own_bu[3][i]][20]; base = (byte) (base + 1)) {
                    if ((own_bu[1][i] >= ai.gai_base_coords[clan][own_bu[3][i]][(base * 4) + 0])
                            && (own_bu[2][i] >= ai.gai_base_coords[clan][own_bu[3][i]][(base * 4) + 1])
                            && (own_bu[1][i] < (ai.gai_base_coords[clan][own_bu[3][i]][(base * 4) + 0] + ai.gai_base_coords[clan][own_bu[3][i]][(base * 4) + 2]))
                            && (own_bu[2][i] < (ai.gai_base_coords[clan][own_bu[3][i]][(base * 4) + 1] + ai.gai_base_coords[clan][own_bu[3][i]][(base * 4) + 3]))) {
                        ai.gai_base_bu[own_bu[3][i]][ai.gai_base_bu[own_bu[3][i]][50]] = own_bu[0][i];
                        ai.gai_base_bu[own_bu[3][i]][50]++;
                        break;
                    }
                }
                // building outside every area of its base
                if ((clan == 1) && level_primary_init && (base >= ai.gai_base_coords[clan][own_bu[3][i]][20])) {
                    // Reaching this with base equal to the area count means no area matched; the
                    // slot written is 6666 + 1 + i, shifted by 50 per gai_clan.
                    un[i + 6666 + canv.gai_clan * 50 + 1] = 3;
                }
            }
            // Mine areas use slot 40 as the count and 4 bytes per area, which allows up to 10
            // areas; the wall loop below has the same layout.
            for (byte base = 0; base < 3; base = (byte) (base + 1)) {
                ai.gai_mine_coords[base][40] = (byte) getMaploadInt(1);
                for (byte basearea = 0; basearea < ai.gai_mine_coords[base][40]; basearea = (byte) (basearea + 1)) {
                    for (g = 0; g < 4; g = (byte) (g + 1)) {
                        ai.gai_mine_coords[base][(basearea * 4) + g] = (byte) getMaploadInt(1);
                    }
                }
            }
            for (byte base = 0; base < 3; base = (byte) (base + 1)) {
                ai.gai_wall_coords[base][40] = (byte) getMaploadInt(1);
                for (byte basearea = 0; basearea < ai.gai_wall_coords[base][40]; basearea = (byte) (basearea + 1)) {
                    for (g = 0; g < 4; g = (byte) (g + 1)) {
                        ai.gai_wall_coords[base][(basearea * 4) + g] = (byte) getMaploadInt(1);
                    }
                }
            }
            // Reads, per base, the point count, then h raw point bytes, then count + 1 offset
            // bytes, always in that order.
            for (byte base = 0; base < 3; base = (byte) (base + 1)) {
                ai.gai_rally_points_count[base] = (byte) getMaploadInt(1);
                h = getMaploadInt(1);
                for (int i = 0; i < h; i++) {
                    ai.gai_rally_points[base][i] = (byte) getMaploadInt(1);
                }
                for (int i = 0; i < ai.gai_rally_points_count[base] + 1; i++) {
                    ai.gai_rally_points_off[base][i] = (byte) getMaploadInt(1);
                }
            }
            // Gather points keep their count at slot 8 and take 2 bytes each, so at most 4 fit;
            // base areas below keep their count at slot 8 with 4 bytes each, so at most 2 fit.
            for (byte base = 0; base < 3; base = (byte) (base + 1)) {
                ai.gai_gather_points[base][8] = (byte) getMaploadInt(1);
                for (byte basearea = 0; basearea < ai.gai_gather_points[base][8]; basearea = (byte) (basearea + 1)) {
                    for (g = 0; g < 2; g = (byte) (g + 1)) {
                        ai.gai_gather_points[base][(basearea * 2) + g] = (byte) getMaploadInt(1);
                    }
                }
            }
            for (byte base = 0; base < 3; base = (byte) (base + 1)) {
                ai.gai_basearea_coords[base][8] = (byte) getMaploadInt(1);
                for (byte basearea = 0; basearea < ai.gai_basearea_coords[base][8]; basearea = (byte) (basearea + 1)) {
                    for (g = 0; g < 4; g = (byte) (g + 1)) {
                        ai.gai_basearea_coords[base][(basearea * 4) + g] = (byte) getMaploadInt(1);
                    }
                }
            }
            // Each script has 6 bytes, stored by column as gai_script[field][script].
            ai.gai_script_count = getMaploadInt(1);
            for (int n = 0; n < ai.gai_script_count; n++) {
                for (byte i = 0; i < 6; i = (byte) (i + 1)) {
                    ai.gai_script[i][n] = (byte) getMaploadInt(1);
                }
            }
            // Only custom maps carry dialog tables. Their two counts are read with
            // getMaploadInt(2), and dialog ids are shifted by 95 before being stored, so a raw 3
            // is kept as 98.
            if (map_nmb > 6) {
                int dlg_count = getMaploadInt(2),
                        dlg_phrase_count = getMaploadInt(2);
                for (int i = 0; i < dlg_count + 1; i++) {
                    misc_data[misc_data_off[139] + 32 + i] = (byte) (getMaploadInt(1) + 95);
                }
                for (int i = 0; i < dlg_count; i++) {
                    misc_data[misc_data_off[140] + 32 + i] = (byte) getMaploadInt(1);
                }
                for (int i = 0; i < dlg_phrase_count; i++) {
                    misc_data[misc_data_off[141] + 95 + i] = (byte) getMaploadInt(1);
                }
            }
            ret_true = true;
        } catch (Exception e) {
            return false;
        }
        return ret_true;
    }

    /**
     * Gives every UI, cursor, menu, minimap, dialog, touch and session field its starting value.
     * MINIMAP_H is derived from the current GreatCanvas.SSZ_H, so SSZ_H has to be set before this
     * call.
     */
    void initRender() {
        MINIMAP_H = ((GreatCanvas.SSZ_H - 1) / 40) * 40;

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
        difficulty = 0;
        points_param = 0;
        points_u_param = 0;
        // Starting true makes the first openMission create buildings and lets levelInit_c replay
        // recorded upgrades.
        level_primary_init = true;
        tutorial = false;

        peru_tick = -1;
        peru_stage = 0;
        level_to_send = 0;

        NO_MICROPAY = true;
        points_send_type = 0;
        market_curr = 0;

        // Selects which slot of the htMain long array openMission adds iTrialPlusParam into.
        TRIAL_LOGIC_RETURN_INDEX = 10;
        draw_back = 4;
        cur_x = cur_y = 0;
        cur_dyn_x = cur_dyn_y = 0;
        cur_dyn_tick = 0;
        cur_dyn = 0;
        cur_dyn_saved = 0;
        cur_dyn_anim = 0;
        cur_dyn_sel_anim = 0;
        draw_cur_dx = draw_cur_dy = 0;
        cur_anim_x = cur_anim_y = 0;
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
        life_x = life_y = life_w = 0;
        life_type = 0;
        cur_bu_rally = 0;
        create_set_curr = 0;
        create_set_save = 0;
        menu_pos = menu_count = 0;
        context_type = 0;
        menu_y = menu_first_line = menu_on_screen_count = menu_pos_w = 0;
        // The previous-menu markers start at -1, unlike the other menu fields, which start at 0.
        menu_prev_ = -1;
        menu_prev_pos_ = -1;
        menu_prev_first_line = 0;
        menu_ddir = 0;
        menu_prev_total = 0;
        menu_prev_pos_total = 0;
        menu_next_total = 0;
        menu_next_pos_total = 0;
        menu_curr = 27;
        menu_to_built = true;
        back_is_menu = true;
        context_x = context_y = 0;
        text_to_built = true;
        text_x = text_y = text_w = text_h = 0;
        text_curr = 0;
        group_x = group_y = group_count = 0;
        group_curr = 0;

        boom_tick = 0;
        move_element = false;
        context_moves_to_siege = 0;

        dyn_dx = dyn_dy = 0;
        minimap_w = minimap_h = minimap_x = minimap_y = minimap_dx = minimap_dy = 0;
        minimap_cur_x = minimap_cur_y = 0;
        minimap_scale = 2;
        minimap_set_cur = true;
        dialog_curr = dialog_pos = dialog_tick = dialog_off_ = 0;
        dialog_final = dialog_next = 0;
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
        radar_x = radar_y = 0;
        block_count = block_curr = 0;
        block_pos = 0;
        block_len = 0;
        block_next_parse = true;
        balance_curr = "";
        map_count = 0;
        nums_stage = 0;

        licence_updated = 0;

        str_error_header = "";
        url_new_version = url_points = "";
        cheat_pos = 0;
        sba_i = sba_j = sba_k = sba_mask = 0;
        sba_l = debug_l = 0;
        debug_i = debug_j = z = 0;
        touch_x = touch_y = touch_pause = 0;
        touch_rect_x1 = touch_rect_y1 = touch_rect_x2 = touch_rect_y2 = 0;
        touch_coord_x = touch_coord_y = 0;
        touch_dragged = false;
    }
}
