package com.jalrorel.game.artofwar2.s2;

/**
 * Handles fire-key input on the map, the context menu and the building panel, turning it into
 * orders written straight into the per-unit fields of un.
 */
public class Render {

    boolean bu_erase_shown;
    boolean context_menu_open;
    int context_type;
    byte create_curr[] = new byte[6];
    int create_set_curr;
    // Object under the cursor: positive for units, negative for buildings
    short cur_dyn;
    // Coordinates of the object under the cursor
    byte cur_dyn_x;
    byte cur_dyn_y;
    // Current x & y of map cursor
    byte cur_x;
    byte cur_y;
    boolean cursor_territory_as_aim;
    /**
     * Start of the selection frame. If group_x is not -1 the group is taken from the
     * group_x..cur_x, group_y..cur_y rect on the next fire
     */
    byte group_x;
    byte group_y;
    short panel_anim;
    byte panel_anim_tick;
    short panel_curr;
    boolean panel_is_text;
    short panel_prev;
    private byte[] un;
    private byte[][] un_groups;
    private byte un_data[][];
    boolean text_to_built;
    // Index of the text to show
    int text_curr;
    byte context_moves_to_siege;
    public int menu_curr;
    int menu_count;
    int menu_pos;
    byte menu_unit_count[] = new byte[5];
    boolean level_unit_lic_shown;
    private byte[] misc_data;
    private short[] misc_data_off;
    int menu_prev_pos_total;
    int menu_next_pos_total;
    int licence_curr;
    boolean licence_shown;
    GreatCanvas canv;
    Ai ai;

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

}
