package com.jalrorel.game.artofwar2.s1;

public class Render
{
    boolean context_menu_open;
    int context_type;
    byte context_moves_to_siege;
    int menu_pos;
    int menu_curr;
    int menu_count;
    int menu_prev_pos_total;
    int menu_next_pos_total;
    boolean panel_is_text;
    int text_curr;
    boolean text_to_built;
    byte panel_anim_tick;
    short panel_anim;
    short panel_prev;
    short panel_curr;
    int create_set_curr;
    byte[] create_curr;
    byte[] menu_unit_count;
    byte cur_x;
    byte cur_y;
    short cur_dyn;
    byte cur_dyn_x;
    byte cur_dyn_y;
    byte group_x;
    byte group_y;
    boolean cursor_territory_as_aim;
    boolean level_unit_lic_shown;
    int licence_curr;
    boolean licence_shown;
    boolean bu_erase_shown;
    private byte[] un;
    private short[] misc_data_off;
    private byte[] misc_data;
    private byte[][] un_data;
    private byte[][] un_groups;
    Ai ai;
    GreatCanvas canv;

    {
        // One current item per creation set, so create_set_curr must stay within 0 to 5.
        this.create_curr = new byte[6];
        this.menu_unit_count = new byte[5];
    }

    void keyGameFire() {
        // Releasing the key, finishing a frame or an aim order acts now. A held key goes to
        // keyGameFire1.
        if (this.group_x != -1 || this.canv.key_released || this.cursor_territory_as_aim) {
            if (this.cursor_territory_as_aim) {
                this.cursor_territory_as_aim = false;
                for (int i = 0; i < this.un_groups[0][50]; ++i) {
                    if ((this.un[this.un_groups[0][i] + 2929] & 0x60) == 0x0 && this.misc_data[this.misc_data_off[58] + this.un[this.un_groups[0][i] + 2323]] >= 2) {
                        this.un[this.un_groups[0][i] + 1717] = this.cur_x;
                        this.un[this.un_groups[0][i] + 1818] = this.cur_y;
                        this.un[this.un_groups[0][i] + 1919] = 127;
                        this.un[this.un_groups[0][i] + 1111] = 0;
                        this.un[this.un_groups[0][i] + 4545] = 0;
                        this.un[this.un_groups[0][i] + 707] = this.un[this.un_groups[0][i] + 404];
                        this.un[this.un_groups[0][i] + 1515] = 1;
                        this.setCursorAnimation((short)248);
                    }
                }
            }
            else if (this.group_x != -1) {
                this.getGroup(this.group_x, this.group_y, this.cur_x, this.cur_y);
                this.group_x = -1;
                this.canv.click_count = 0;
            }
            else if (this.cur_dyn > this.canv.own_clan * 50 && this.cur_dyn <= (this.canv.own_clan + 1) * 50) {
                // own unit under the cursor
                this.getGroup(this.cur_dyn_x, this.cur_dyn_y, this.cur_dyn_x, this.cur_dyn_y);
                // When the unit stands one tile from the cursor, the cursor steps onto it.
                if (this.cur_dyn_x - this.cur_x == -1) {
                    this.moveCursorXDecr();
                }
                else if (this.cur_dyn_x - this.cur_x == 1) {
                    this.moveCursorXInc();
                }
                if (this.cur_dyn_y - this.cur_y == -1) {
                    this.moveCursorYDecr();
                }
                else if (this.cur_dyn_y - this.cur_y == 1) {
                    this.moveCursorYInc();
                }
            }
            else if (-this.cur_dyn > this.canv.own_clan * 50 && -this.cur_dyn <= (this.canv.own_clan + 1) * 50) {
                // own building under the cursor
                this.keyGameFire2();
            }
            else if (this.un_groups[0][50] > 0) {
                this.keyGameFire3();
            }
            if (this.canv.click_count == 7) {
                if (this.panel_curr < 0) {
                    // The -1 terms make the far corner inclusive: 16 columns by scr_h_curr rows
                    // from scr_x, scr_y.
                    this.getGroup(this.ai.scr_x, this.ai.scr_y, this.ai.scr_x + 16 - 1, this.ai.scr_y + this.ai.scr_h_curr - 1);
                }
                this.canv.click_count = 0;
            }
            // Consumes the key so it is not handled again on the next tick.
            this.canv.key_code = -1;
        }
        else {
            this.keyGameFire1();
        }
    }

    void keyGameFire1() {
        // Exact equality acts once while the count passes 4, not on every later tick.
        if (this.canv.key_count == 4) {
            if (this.un_groups[0][50] > 0) {
                if (this.context_type > 0) {
                    this.menu_pos = 2;
                    this.context_menu_open = true;
                }
            }
            else {
                // With nothing selected, a long press anchors a selection frame at the cursor;
                // group_x -1 means no frame.
                this.group_x = this.cur_x;
                this.group_y = this.cur_y;
                this.calcUnitsUnderFrame();
            }
            this.canv.key_code = -1;
        }
    }

    void keyGameFire2() {
        this.group_x = -1;
        if (this.canv.PORT_PANEL_ANIM) {
            this.panel_anim = 270;
            this.panel_anim_tick = 0;
        }
        if ((this.un[-this.cur_dyn + 6060] & 1) == 0x0 && (this.misc_data[this.misc_data_off[94] + this.un[-this.cur_dyn + 5656]] >= 0 || this.un[-this.cur_dyn + 5656] == 4 || this.un[-this.cur_dyn + 5656] == 12)) {
            if (this.un[-this.cur_dyn + 5656] != 4 && this.un[-this.cur_dyn + 5656] != 12) {
                this.panel_is_text = false;
                // Example: type 3 gives 136 - 3/2 = 135, the only panel that builds the queue
                // counts below. Types 4 and 12 never reach here.
                this.panel_curr = (short)(136 - (this.un[-this.cur_dyn + 5656] & 7) / 2);
                this.create_set_curr = this.misc_data[this.misc_data_off[94] + this.un[-this.cur_dyn + 5656]];
                // Consecutive table entries bound the current item range. Example: entries 5 and 9
                // give 4 items. menu_count must not exceed menu_unit_count's 5 slots.
                this.menu_count = this.misc_data[this.misc_data_off[this.create_set_curr * 2 + 96] + this.create_curr[this.create_set_curr] + 1] - this.misc_data[this.misc_data_off[this.create_set_curr * 2 + 96] + this.create_curr[this.create_set_curr]];
                if (this.panel_curr == 135) {
                    // Shows the licence text at most once per level, and only for licence_curr
                    // below 2.
                    if (!this.level_unit_lic_shown && this.canv.clan_stat[this.canv.own_clan][0] >= this.misc_data[this.misc_data_off[130] + this.licence_curr] && this.licence_curr < 2) {
                        this.panel_is_text = true;
                        this.menu_curr = -1;
                        this.panel_curr = 139;
                        this.panel_prev = 135;
                        this.text_curr = 30;
                        this.menu_prev_pos_total = -1;
                        this.menu_next_pos_total = -1;
                        this.licence_shown = true;
                        this.text_to_built = true;
                        this.level_unit_lic_shown = true;
                    }
                    // position in this building's production queue
                    int n = 0;
                    int i = 0;
                    // Queue entries from un[bu+6767] are consumed in order only when they match
                    // item i and this building. Entries must therefore run in ascending item
                    // order, or later counts read as 0. A negative start leaves every count at 0.
                    while (i < this.menu_count) {
                        if (this.un[-this.cur_dyn + 6767] >= 0 && this.ai.bu_queue_type[this.un[-this.cur_dyn + 6767] + n] == i && this.ai.bu_queue_bu[this.un[-this.cur_dyn + 6767] + n] == -this.cur_dyn) {
                            this.menu_unit_count[i] = this.ai.bu_queue_count[this.un[-this.cur_dyn + 6767] + n];
                            ++n;
                        }
                        else {
                            this.menu_unit_count[i] = 0;
                        }
                        ++i;
                    }
                }
                if (this.panel_curr != 139) {
                    // A negative saved position means none, so the menu starts at item 0.
                    this.menu_pos = Math.max(this.un[-this.cur_dyn + 6868], 0);
                }
            }
            else {
                this.panel_is_text = false;
                this.panel_curr = 137;
                this.menu_pos = this.un[-this.cur_dyn + 6868];
                if (this.menu_pos < 0) {
                    // Falls back to un[bu+6565] when no position is saved.
                    this.menu_pos = this.un[-this.cur_dyn + 6565];
                }
                this.text_to_built = true;
            }
        }
        else {
            this.menu_curr = -1;
            this.panel_curr = 139;
            this.text_curr = 125;
            this.panel_is_text = true;
            this.bu_erase_shown = true;
            this.text_to_built = true;
        }
    }

    void keyGameFire3() {
        // 1 - enemy unit, 2 - enemy building, 3 - enemy territory object, 0 - none
        int aim_type;
        // own_clan ^ 1 picks the other side; this holds only while clans are 0 and 1.
        if (this.cur_dyn > (this.canv.own_clan ^ 1) * 50 && this.cur_dyn <= ((this.canv.own_clan ^ 1) + 1) * 50) {
            aim_type = 1;
        }
        else if (-this.cur_dyn > (this.canv.own_clan ^ 1) * 50 && -this.cur_dyn <= ((this.canv.own_clan ^ 1) + 1) * 50) {
            aim_type = 2;
        }
        else if (this.cur_dyn >= (this.canv.own_clan ^ 1) * 100 + 1001 && this.cur_dyn < ((this.canv.own_clan ^ 1) + 1) * 100 + 1001) {
            aim_type = 3;
        }
        else {
            aim_type = 0;
        }
        int j = 0;
        while (j < this.un_groups[0][50]) {
            if ((this.un[this.un_groups[0][j] + 2929] & 0x60) == 0x0) {
                // Against a building, units with un_data[3] above 1 head for its stored point.
                // Others keep their own column, bounded to the footprint's first and last column.
                this.un[this.un_groups[0][j] + 1717] = (byte)((aim_type == 2) ? ((this.un_data[3][this.un[this.un_groups[0][j] + 2323]] > 1) ? this.un[-this.cur_dyn + 5252] : this.ai.putInConstraints(this.un[this.un_groups[0][j] + 0], this.un[-this.cur_dyn + 6363], this.un[-this.cur_dyn + 6363] + this.canv.arr_i_byte[18][this.un[-this.cur_dyn + 5656]] - 1)) : this.cur_dyn_x);
                this.un[this.un_groups[0][j] + 1818] = (byte)((aim_type == 2) ? ((this.un_data[3][this.un[this.un_groups[0][j] + 2323]] > 1) ? this.un[-this.cur_dyn + 5353] : this.ai.putInConstraints(this.un[this.un_groups[0][j] + 101], this.un[-this.cur_dyn + 6464], this.un[-this.cur_dyn + 6464] + this.canv.arr_i_byte[19][this.un[-this.cur_dyn + 5656]] - 1)) : this.cur_dyn_y);
                this.un[this.un_groups[0][j] + 1111] = 0;
                this.un[this.un_groups[0][j] + 4545] = 0;
                int aim_dyn;
                if (this.canv.PORT_FOG < 2) {
                    // Fog bits pack 32 columns per int. Example: x=37 reads word 1, bit 5. A
                    // dark_fog[1] bit allows any target; a dark_fog[0] bit only buildings and
                    // territory objects.
                    if (aim_type > 0 && this.un_data[3][this.un[this.un_groups[0][j] + 2323]] > 0 && (((this.canv.dark_fog[1][this.cur_dyn_x >> 5][this.cur_dyn_y] >> (this.cur_dyn_x & 0x1f)) & 1) != 0x0 || (((this.canv.dark_fog[0][this.cur_dyn_x >> 5][this.cur_dyn_y] >> (this.cur_dyn_x & 0x1f)) & 1) != 0x0 && aim_type >= 2))) {
                        if (aim_type <= 2) {
                            aim_dyn = this.cur_dyn;
                        }
                        else {
                            // 126 targets a territory object; 0 leaves the order as a plain move.
                            aim_dyn = 126;
                        }
                    }
                    else {
                        aim_dyn = 0;
                    }
                }
                else if (this.canv.PORT_FOG == 2) {
                    if (aim_type > 0 && this.un_data[3][this.un[this.un_groups[0][j] + 2323]] > 0 && ((this.canv.dark_fog_cast[this.cur_dyn_x >> 5][this.cur_dyn_y] >> (this.cur_dyn_x & 0x1f)) & 1) != 0x0) {
                        if (aim_type <= 2) {
                            aim_dyn = this.cur_dyn;
                        }
                        else {
                            aim_dyn = 126;
                        }
                    }
                    else {
                        aim_dyn = 0;
                    }
                }
                else if (aim_type > 0 && this.un_data[3][this.un[this.un_groups[0][j] + 2323]] > 0) {
                    if (aim_type <= 2) {
                        aim_dyn = this.cur_dyn;
                    }
                    else {
                        aim_dyn = 126;
                    }
                }
                else {
                    aim_dyn = 0;
                }
                this.un[this.un_groups[0][j] + 1919] = (byte)aim_dyn;
                this.un[this.un_groups[0][j] + 3131] = (aim_type == 3) ? (byte)0 : ((aim_type == 1) ? this.un[this.cur_dyn + 3030] : this.un[-this.cur_dyn + 5858]);
                this.un[this.un_groups[0][j] + 707] = this.un[this.un_groups[0][j] + 404];
                this.un[this.un_groups[0][j] + 1515] = 1;
                this.setCursorAnimation((aim_type > 0) ? (short)248 : (short)246);
            }
            ++j;
        }
        this.canv.click_count = 0;
    }

    void keyPanelFire() {
        switch (this.menu_pos) {
            case 2:
                for (int i = 0; i < this.un_groups[0][50]; ++i) {
                    // context_moves_to_siege 0 takes units whose entry is above their own type; 1
                    // takes units whose entry is below it. A negative entry never qualifies.
                    if ((this.un[this.un_groups[0][i] + 2929] & 0x60) == 0x0 && this.misc_data[this.misc_data_off[52] + this.un[this.un_groups[0][i] + 2323]] >= 0 && ((this.context_moves_to_siege == 0 && this.misc_data[this.misc_data_off[52] + this.un[this.un_groups[0][i] + 2323]] > this.un[this.un_groups[0][i] + 2323]) || (this.context_moves_to_siege == 1 && this.misc_data[this.misc_data_off[52] + this.un[this.un_groups[0][i] + 2323]] < this.un[this.un_groups[0][i] + 2323]))) {
                        // Setting 0x20 makes these units fail the 0x60 test, so later orders skip
                        // them.
                        this.un[this.un_groups[0][i] + 2929] |= 0x20;
                    }
                }
                break;
            case 3:
                for (int i = 0; i < this.un_groups[0][50]; ++i) {
                    if ((this.un[this.un_groups[0][i] + 2929] & 0x60) == 0x0 && this.misc_data[this.misc_data_off[58] + this.un[this.un_groups[0][i] + 2323]] >= 2) {
                        this.un[this.un_groups[0][i] + 1717] = this.cur_x;
                        this.un[this.un_groups[0][i] + 1818] = this.cur_y;
                        this.un[this.un_groups[0][i] + 1919] = 127;
                        this.un[this.un_groups[0][i] + 1111] = 0;
                        this.un[this.un_groups[0][i] + 4545] = 0;
                        this.un[this.un_groups[0][i] + 707] = this.un[this.un_groups[0][i] + 404];
                        this.un[this.un_groups[0][i] + 1515] = 1;
                        this.setCursorAnimation((short)248);
                    }
                }
                break;
            default:
                break;
        }
        this.canv.key_code = -1;
        // The menu closes and the key is consumed for every menu_pos, handled or not.
        this.context_menu_open = false;
    }

    // next allowed upgrade of the own clan's range, stepping by add; -1 if none
    int keyUpgradeNext(final int i, final int add) {
        // add must be non-zero, or a forbidden entry loops forever. The first candidate outside
        // the clan's range returns -1 at once.
        int new_i = i + add;
        while (new_i >= ((this.canv.own_clan == 0) ? 0 : 24) && new_i < ((this.canv.own_clan == 0) ? 24 : 48)) {
            // 1L keeps the shift 64-bit: bits 24 to 47 belong to clan 1, and an int shift would
            // wrap them onto low bits. Example: clan 1, i=30, add=1, bits 31 and 32 set gives 33.
            if ((this.ai.upgrades_forbidden & 1L << new_i) != 0x0L) {
                new_i += add;
            }
            else {
                return new_i;
            }
        }
        return -1;
    }
}
