package com.jalrorel.game.artofwar2.s2;
import java.util.Hashtable;

/**
 * Holds cursor, menu, panel, minimap, dialog and touch state, and loads the data of each mission.
 */
public class Render {

    private static int MINIMAP_H;
    public static long lTimeFromStart;
    public static long lDefencePlusCrashTime;
    public static int[] FILE_ERRORS;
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
    public int menu_curr;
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
    private int z;

    byte[] red_flash_tick = new byte[16];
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
    public int iTrialPlusParam;
    private Object GreatCanvas_trialLogicHTKeyArr_ref;
    public int TRIAL_LOGIC_RETURN_INDEX;
    GreatCanvas canv;
    private byte[] misc_data;
    private short[] misc_data_off;
    private byte[] un;
    private short[][] map_dynamic;
    int text_curr;
    byte touch_pause;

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
                canv.loadMap_("mi" + mission);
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

}
