package com.jalrorel.game.artofwar2.s2;

import android.util.Log;

public class Render {

    static final byte MENU_HC_ABOUT_DEFENCE;
    static final byte MENU_HC_QUESTION;
    public static String strAndroidDefenceCRCKey;

    // FIELDS *******************************************

    GreatCanvas canv;

    Ai ai;

    byte draw_back;
    int menu_next_total;
    int menu_prev_total;
    int menu_next_pos_total;
    int menu_prev_pos_total;
    int menu_pos;
    short cur_dyn;
    byte cur_dyn_tick;
    short cur_dyn_anim;
    short cur_dyn_sel_anim;
    short cur_dyn_saved;
    short cur_anim;
    short cur_bu_rally;
    short[] location;        // location data chosen by the map
    short[] location_off;
    byte cur_anim_tick;
    short panel_curr;        // -1 = none
    short panel_prev;
    short panel_anim;
    byte panel_anim_tick;
    int text_curr;
    byte cur_x;
    byte cur_y;
    byte cur_bu;
    byte boom_tick;
    int dly;
    byte[] red_flash_tick = new byte[16];
    private short[][] map_dynamic;  // static units and dynamic objects
    private byte[][] map_back;      // map location tiles
    private byte[] un;              // unit data
    private byte[][] un_groups;     // units in groups

    byte group_x;
    int group_curr;
    byte touch_pause;

    boolean is_cur_bu_set = false;
    boolean text_to_built;
    boolean cursor_territory_as_aim;
    byte[] building_radius = new byte[2];
    byte dialog_curr;
    byte dialog_next;
    byte dialog_final;
    byte dialog_pos;
    byte dialog_tick;
    boolean bu_erase_shown;
    boolean context_menu_open;

    int mapload_off;
    private byte[] misc_data;
    private short[] misc_data_off;
    private short[] mish_data;
    private short[] mish_data_off;

    int context_type;
    int saved_tick;
    int saved_overplay;   // each overplay cuts the time points by a tenth

    int level_curr;       // current level
    int started_level_camp; // started campaign level
    int licence_curr;     // current licence
    int points_param;
    int points_u_param;
    int difficulty;
    int level_to_send;
    int saved_level_camp;
    public int menu_curr;
    int game_type_curr;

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

    private boolean bRankUp;
    private boolean[] bOpenedCustomLevels;
    private int iDialogWindowProc;
    private boolean bVerifyBuildingArea;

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
}
