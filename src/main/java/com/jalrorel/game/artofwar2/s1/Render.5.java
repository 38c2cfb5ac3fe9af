package com.jalrorel.game.artofwar2.s1;

public class Render {
    Ai ai;
    boolean bu_erase_shown;
    int create_set_curr;
    byte cur_bu;
    short cur_bu_rally;
    short cur_dyn;
    byte cur_x;
    byte cur_y;
    byte draw_back;
    int draw_cur_dx;
    int draw_cur_dy;
    boolean is_cur_bu_set;
    int licence_curr;
    boolean licence_shown;
    int menu_count;
    int menu_curr;
    int menu_next_pos_total;
    int menu_pos;
    int menu_prev_pos_total;
    int menu_prev_total;
    int minimap_cur_x;
    int minimap_cur_y;
    int minimap_dx;
    int minimap_dy;
    int minimap_h;
    int minimap_scale;
    boolean minimap_set_cur;
    int minimap_w;
    short panel_anim;
    byte panel_anim_tick;
    short panel_curr;
    boolean panel_is_text;
    short panel_prev;
    int saved_tick;
    DrawText text_new_;
    boolean text_to_built;
    byte[] red_flash_tick = new byte[16];
    byte[] create_curr = new byte[6];
    byte[] menu_unit_count = new byte[5];
    private int iHCMenuMoreGamesPos;
    private int iHCMenuTellAFriendPos;
    private int iHCMenuAchievementsPos;
    GreatCanvas canv;
    private byte[] misc_data;
    private short[] misc_data_off;
    private short[] mish_data;
    private short[] mish_data_off;
    private byte[] un;
    private byte[][] booms;
    private byte[][] map_boom;
    int text_curr;

    void setPauseMenu() {
        // Pausing only happens from game_state 1. The tick is saved before the state changes.
        if (this.canv.game_state == 1) {
            this.saved_tick = this.canv.global_tick;
            saveTick();
            this.canv.game_state = 0;
            this.menu_curr = -1;
            this.panel_prev = -1;
            this.panel_curr = -1;
            this.bu_erase_shown = false;
            this.licence_shown = false;
            setMenu(1, true);
        }
    }

    void moveCursorXDecr() {
        if (this.cur_x > 0) {
            this.cur_x--;
            if (this.cur_x < this.ai.scr_x + 1 && this.ai.scr_x > 0) {
                this.ai.scr_x--;
                // Copies from the high column down so that no column is overwritten before it is
                // read. Column 0 is then cleared for the newly visible strip.
                for (int i = 18; i > 0; i--) {
                    for (int j = 0; j < GreatCanvas.scr_h + 2; j++) {
                        this.map_boom[j][i] = this.map_boom[j][i - 1];
                    }
                }
                for (int j2 = 0; j2 < GreatCanvas.scr_h + 2; j2++) {
                    this.map_boom[j2][0] = -1;
                }
                int i = 0;
                while (i < 50) {
                    if (this.booms[1][i] != -1) {
                        byte[] bArr = this.booms[2];
                        bArr[i] = (byte) (bArr[i] + 1);
                        // booms[2] is the column relative to the view. An explosion pushed past
                        // column 18 is dropped by setting slots 1 and 6 to -1.
                        if (this.booms[2][i] >= 19) {
                            this.booms[6][i] = -1;
                            this.booms[1][i] = -1;
                        }
                    }
                    i++;
                }
                if (this.canv.PORT_DOUBLE_PAINT) {
                    this.canv.draw_dx = -15;
                }
                // Codes 0–3 give the scroll direction. A second scroll before the redraw sets 4
                // instead.
                this.draw_back = this.draw_back != (byte) -1 ? (byte) 4 : (byte) 0;
            }
            if (this.canv.PORT_DOUBLE_PAINT) {
                this.draw_cur_dx = -15;
            }
        }
    }

    void moveCursorXInc() {
        if ((this.cur_x + (this.cur_bu >= (byte) 0 ? this.canv.arr_i_byte[18][this.cur_bu] - 1 : 0)) < this.ai.map_w - 1) {
            this.cur_x = (byte) (this.cur_x + 1);
            // Counts the footprint's right edge when placing. With a view 16 columns wide,
            // scrolling starts at column scr_x+15. Example: scr_x 0, width 2, cur_x 14 gives
            // 14+1=15, so the view scrolls if map_w exceeds 16.
            if ((this.cur_x + (this.cur_bu >= (byte) 0 ? this.canv.arr_i_byte[18][this.cur_bu] - 1 : 0)) >= (this.ai.scr_x + 16) - 1 && this.ai.scr_x + 16 < this.ai.map_w) {
                this.ai.scr_x++;
                // Copies in ascending order here for the same reason, and column 18 is cleared.
                for (int i = 0; i < 18; i++) {
                    for (int j = 0; j < GreatCanvas.scr_h + 2; j++) {
                        this.map_boom[j][i] = this.map_boom[j][i + 1];
                    }
                }
                for (int j2 = 0; j2 < GreatCanvas.scr_h + 2; j2++) {
                    this.map_boom[j2][18] = -1;
                }
                int i2 = 0;
                while (i2 < 50) {
                    if (this.booms[1][i2] != -1) {
                        byte[] bArr = this.booms[2];
                        bArr[i2] = (byte) (bArr[i2] - 1);
                        if (this.booms[2][i2] < (byte) 0) {
                            this.booms[6][i2] = -1;
                            this.booms[1][i2] = -1;
                        }
                    }
                    i2++;
                }
                if (this.canv.PORT_DOUBLE_PAINT) {
                    this.canv.draw_dx = 15;
                }
                this.draw_back = this.draw_back != (byte) -1 ? (byte) 4 : (byte) 1;
            }
            if (this.canv.PORT_DOUBLE_PAINT) {
                this.draw_cur_dx = 15;
            }
        }
    }

    void moveCursorYDecr() {
        if (this.cur_y > 0) {
            this.cur_y--;
            // The top scroll margin is 3 rows, while moveCursorYInc uses 2 rows above the bottom
            // of scr_h_curr.
            if (this.cur_y < this.ai.scr_y + 3 && this.ai.scr_y > 0) {
                this.ai.scr_y--;
                for (int i = 0; i < 19; i++) {
                    for (int j = (GreatCanvas.scr_h + 2) - 1; j > 0; j--) {
                        this.map_boom[j][i] = this.map_boom[j - 1][i];
                    }
                }
                for (int j2 = 0; j2 < 19; j2++) {
                    this.map_boom[0][j2] = -1;
                }
                int i2 = 0;
                while (i2 < 50) {
                    if (this.booms[1][i2] != -1) {
                        byte[] bArr = this.booms[3];
                        bArr[i2] = (byte) (bArr[i2] + 1);
                        if (this.booms[3][i2] >= GreatCanvas.scr_h + 2) {
                            this.booms[6][i2] = -1;
                            this.booms[1][i2] = -1;
                        }
                    }
                    i2++;
                }
                if (this.canv.PORT_DOUBLE_PAINT) {
                    this.canv.draw_dy = -10;
                }
                this.draw_back = this.draw_back != (byte) -1 ? (byte) 4 : (byte) 2;
            }
            if (this.canv.PORT_DOUBLE_PAINT) {
                this.draw_cur_dy = -10;
            }
        }
    }

    void moveCursorYInc() {
        if ((this.cur_y + (this.cur_bu >= (byte) 0 ? this.canv.arr_i_byte[19][this.cur_bu] - 1 : 0)) < this.ai.map_h - 1) {
            this.cur_y = (byte) (this.cur_y + 1);
            if ((this.cur_y + (this.cur_bu >= (byte) 0 ? this.canv.arr_i_byte[19][this.cur_bu] - 1 : 0)) >= (this.ai.scr_y + this.ai.scr_h_curr) - 2 && this.ai.scr_y + this.ai.scr_h_curr < this.ai.map_h) {
                this.ai.scr_y++;
                for (int i = 0; i < 19; i++) {
                    for (int j = 0; j < (GreatCanvas.scr_h + 2) - 1; j++) {
                        this.map_boom[j][i] = this.map_boom[j + 1][i];
                    }
                }
                for (int j2 = 0; j2 < 19; j2++) {
                    this.map_boom[(GreatCanvas.scr_h + 2) - 1][j2] = -1;
                }
                int i2 = 0;
                while (i2 < 50) {
                    if (this.booms[1][i2] != -1) {
                        byte[] bArr = this.booms[3];
                        bArr[i2] = (byte) (bArr[i2] - 1);
                        if (this.booms[3][i2] < (byte) 0) {
                            this.booms[6][i2] = -1;
                            this.booms[1][i2] = -1;
                        }
                    }
                    i2++;
                }
                if (this.canv.PORT_DOUBLE_PAINT) {
                    this.canv.draw_dy = 10;
                }
                this.draw_back = this.draw_back != (byte) -1 ? (byte) 4 : (byte) 3;
            }
            if (this.canv.PORT_DOUBLE_PAINT) {
                this.draw_cur_dy = 10;
            }
        }
    }

    /**
     * Handles a key on an open panel. Keys are acted on only when key_count is 0 or above 2, so
     * counts 1 and 2 do nothing. The labeled blocks route the keys: "break eraseKey" goes to the
     * erase check, "break digitKeys" goes to the digit-entry check, and a plain "break" out of the
     * switch goes to the confirm step.
     */
    void performKeyPanel() {
        if (this.canv.key_count < 1 || this.canv.key_count > 2) {
            digitKeys: {
                eraseKey: {
                    switch (this.canv.key_code) {
                        case 0:
                            performKeyPanel1();
                            this.canv.key_code = -1;
                            return;
                        case 1:
                            if (this.panel_curr == 135) {
                                this.cur_bu_rally = this.cur_dyn;
                                this.canv.key_code = -1;
                                if (this.canv.PORT_PANEL_ANIM) {
                                    this.panel_anim = (short) 271;
                                    this.panel_anim_tick = (byte) 0;
                                }
                                this.panel_curr = (short) -1;
                                return;
                            }
                            break eraseKey;
                        case 2:
                            // With no panel open, up and down only move menu_pos between 2 and 3.
                            if (this.panel_curr == (short) -1) {
                                this.menu_pos++;
                                if (this.menu_pos > 3) {
                                    this.menu_pos = 3;
                                }
                            }
                            if (!this.text_new_.txt_start) {
                                this.text_new_.rawtext_first_line--;
                            }
                            if (this.panel_curr == 135 && this.menu_unit_count[this.menu_pos] < this.misc_data[this.misc_data_off[130] + this.licence_curr]) {
                                byte[] bArr = this.menu_unit_count;
                                int i = this.menu_pos;
                                bArr[i] = (byte) (bArr[i] + 1);
                            }
                            // Setting a flash counter to 0 restarts the flash for that key.
                            this.red_flash_tick[12] = (byte) 0;
                            return;
                        case 3:
                            break eraseKey;
                        case 4:
                            if (this.panel_curr == 137) {
                                // cur_dyn holds a negated building index here. un keeps
                                // per-building fields at fixed bases (5454, 6565, 6767, 6868) plus
                                // that index. Left and right step through upgrades only while the
                                // 6868 field is negative.
                                if (this.un[-this.cur_dyn + 6868] < (byte) 0 && keyUpgradeNext(this.menu_pos, -1) >= 0) {
                                    this.menu_pos = keyUpgradeNext(this.menu_pos, -1);
                                    this.text_to_built = true;
                                }
                            } else if (!this.bu_erase_shown && this.panel_curr >= (short) 0 && this.menu_pos > 0) {
                                this.menu_pos--;
                            }
                            this.red_flash_tick[10] = (byte) 0;
                            return;
                        case 5:
                            if (!this.bu_erase_shown) {
                                if (this.panel_curr == 145) {
                                    keyPanelFire();
                                }
                                break;
                            }
                            return;
                        case 6:
                            if (this.panel_curr == 137) {
                                if (this.un[-this.cur_dyn + 6868] < (byte) 0 && keyUpgradeNext(this.menu_pos, 1) >= 0) {
                                    this.menu_pos = keyUpgradeNext(this.menu_pos, 1);
                                    this.text_to_built = true;
                                }
                            } else if (!this.bu_erase_shown && this.panel_curr >= (short) 0 && this.menu_pos < this.menu_count - 1) {
                                this.menu_pos++;
                            }
                            this.red_flash_tick[11] = (byte) 0;
                            return;
                        case 7:
                        case 9:
                            break digitKeys;
                        case 8:
                            if (this.panel_curr == (short) -1) {
                                this.menu_pos--;
                                if (this.menu_pos < 2) {
                                    this.menu_pos = 2;
                                }
                            }
                            if (!this.text_new_.txt_end) {
                                this.text_new_.rawtext_first_line++;
                            }
                            if (this.panel_curr == 135 && this.menu_unit_count[this.menu_pos] > (byte) 0) {
                                byte[] bArr2 = this.menu_unit_count;
                                int i2 = this.menu_pos;
                                bArr2[i2] = (byte) (bArr2[i2] - 1);
                            }
                            this.red_flash_tick[13] = (byte) 0;
                            return;
                        case 10:
                            break;
                        case 11:
                            performKeyPanel4();
                            this.canv.key_code = -1;
                            return;
                        default:
                            return;
                    }
                    // confirm the selected panel entry
                    if (performKeyPanel2() || performKeyPanel3()) {
                        return;
                    }
                    performKeyPanel4();
                    this.canv.key_code = -1;
                    return;
                }
                // ask for confirmation before erasing the building
                if (this.canv.key_code == 3 && (this.panel_curr == 135 || this.panel_curr == 136 || this.panel_curr == 137)) {
                    this.panel_is_text = true;
                    this.menu_curr = -1;
                    this.panel_prev = this.panel_curr;
                    this.panel_curr = (short) 139;
                    this.text_curr = 125;
                    this.menu_next_pos_total = this.menu_prev_pos_total = this.panel_curr;
                    this.bu_erase_shown = true;
                    this.text_to_built = true;
                    this.canv.key_code = -1;
                    return;
                }
            }
            // Reached by keys 7 and 9, by key 1 off panel 135, and by key 3 on any panel that
            // cannot be erased. The table at misc_data_off[67] maps a key code to a 1-based entry
            // number, and the key is used only if that entry exists.
            if (this.panel_curr == 145 && this.misc_data[this.misc_data_off[67] + this.canv.key_code] <= this.menu_count) {
                this.menu_pos = this.misc_data[this.misc_data_off[67] + this.canv.key_code] - 1;
                keyPanelFire();
                this.panel_curr = (short) -1;
            }
            this.canv.key_code = -1;
        }
    }

    void performKeyPanel1() {
        this.text_curr = -1;
        // Two-level lookup. The table at set*2+96 gives the start of the current create list
        // inside the table at set*2+95, and menu_pos then selects the item.
        int item = this.misc_data[this.misc_data_off[(this.create_set_curr * 2) + 95] + this.misc_data[this.misc_data_off[(this.create_set_curr * 2) + 96] + this.create_curr[this.create_set_curr]] + this.menu_pos];
        switch (this.panel_curr) {
            case 135:
                this.text_curr = item + 94;
                break;
            case 136:
                // Items above 8 all share text 93.
                this.text_curr = Math.min(item, 8) + 85;
                break;
            case 137:
                this.text_curr = this.menu_pos + 101;
                break;
            default:
                break;
        }
        this.menu_curr = -1;
        // Panels other than 135, 136 and 137 leave text_curr at -1 and open nothing. The saved
        // panel, position and cur_dyn let the text screen return to this panel.
        if (this.text_curr >= 0) {
            this.panel_prev = this.panel_curr;
            this.menu_prev_pos_total = this.menu_pos;
            this.menu_prev_total = this.cur_dyn;
            this.menu_curr = -1;
            this.text_to_built = true;
            this.panel_is_text = true;
            setMenu(2, true);
            this.canv.game_state = 0;
        }
    }

    boolean performKeyPanel2() {
        if (this.bu_erase_shown) {
            // A confirmed erase passes the unsigned 5454 field to generateShotDamageBu. Clearing
            // panel_prev makes performKeyPanel4 close the panel instead of going back to the
            // building panel.
            this.ai.generateShotDamageBu((byte) (-this.cur_dyn), this.un[-this.cur_dyn + 5454] & 0xff);
            this.panel_prev = (short) -1;
        }
        if (this.panel_curr == 136) {
            this.cur_bu = this.ai.bu_types_curr[this.misc_data[this.misc_data_off[(this.create_set_curr * 2) + 95] + this.misc_data[this.misc_data_off[(this.create_set_curr * 2) + 96] + this.create_curr[this.create_set_curr]] + this.menu_pos]];
            // Types below 15 are refused once clan_stat[..][1] reaches the licence limit (text
            // 30). Between 50 and that limit they are refused with text 37. Types 15 and up always
            // go on to placement.
            if (this.cur_bu < (byte) 15 && this.canv.clan_stat[this.canv.own_clan][1] >= this.misc_data[this.misc_data_off[131] + this.licence_curr]) {
                this.cur_bu = (byte) -1;
                this.panel_is_text = true;
                this.menu_curr = -1;
                this.panel_curr = (short) 139;
                this.text_curr = 30;
                this.menu_prev_pos_total = 136;
                this.menu_next_pos_total = 136;
                this.licence_shown = true;
                this.text_to_built = true;
                return true;
            } else if (this.cur_bu >= (byte) 15 || this.canv.clan_stat[this.canv.own_clan][1] < 50) {
                this.un[-this.cur_dyn + 6868] = (byte) this.menu_pos;
                this.is_cur_bu_set = true;
                // Keeps the building footprint one cell inside the view. Example: scr_x 10 and
                // width 3 clamp cur_x to 11..22.
                this.cur_x = (byte) this.ai.putInConstraints(this.cur_x, this.ai.scr_x + 1, (this.ai.scr_x + 16) - this.canv.arr_i_byte[18][this.cur_bu] - 1);
                this.cur_y = (byte) this.ai.putInConstraints(this.cur_y, this.ai.scr_y + 1, (this.ai.scr_y + this.ai.scr_h_curr) - this.canv.arr_i_byte[19][this.cur_bu] - 1);
                // Returns false so that performKeyPanel4 closes the panel and placement can begin.
                return false;
            } else {
                this.cur_bu = (byte) -1;
                this.panel_is_text = true;
                this.menu_curr = -1;
                this.panel_curr = (short) 139;
                this.text_curr = 37;
                this.text_to_built = true;
                return true;
            }
        }
        return false;
    }

    boolean performKeyPanel3() {
        if (this.panel_curr == 135) {
            if (this.un[-this.cur_dyn + 6767] >= (byte) 0) {
                // Drops this building's old order before adding a new one. The loop clears
                // consecutive slots from its recorded start and stops at slot 60 or at the first
                // slot owned by another building.
                for (int i = this.un[-this.cur_dyn + 6767]; i < 60 && this.ai.bu_queue_bu[i] == -this.cur_dyn; i++) {
                    this.ai.bu_queue_bu[i] = (byte) 0;
                }
                this.un[-this.cur_dyn + 6767] = (byte) -1;
            }
            int n = 0;
            for (int j = 0; j < this.menu_count; j++) {
                if (this.menu_unit_count[j] > (byte) 0) {
                    n++;
                }
            }
            if (n > 0) {
                // Asks for n adjacent slots, one for each unit type with a nonzero count, written
                // in menu order. If k is negative, no slot is recorded and the order is lost.
                byte k = this.ai.findQueueStart(n);
                if (k >= (byte) 0) {
                    n = 0;
                    for (byte j = (byte) 0; j < this.menu_count; j++) {
                        if (this.menu_unit_count[j] > (byte) 0) {
                            this.ai.bu_queue_bu[k + n] = (byte) (-this.cur_dyn);
                            this.ai.bu_queue_type[k + n] = j;
                            this.ai.bu_queue_count[k + n] = this.menu_unit_count[j];
                            n++;
                        }
                    }
                    this.un[-this.cur_dyn + 6767] = k;
                }
            } else if (this.un[-this.cur_dyn + 6868] >= (byte) 0) {
                byte k = this.ai.findQueueStart(1);
                if (k >= (byte) 0) {
                    this.ai.bu_queue_bu[k] = (byte) (-this.cur_dyn);
                    this.ai.bu_queue_type[k] = this.un[-this.cur_dyn + 6868];
                    this.ai.bu_queue_count[k] = (byte) 0;
                    this.un[-this.cur_dyn + 6767] = k;
                }
            }
        }
        if (this.panel_curr == 137) {
            // Both masks are longs indexed by menu_pos, so menu_pos must stay below 64. An upgrade
            // already made or not allowed returns true, which keeps the panel open.
            if ((this.ai.upgrades_made & 1L << this.menu_pos) != 0L || (this.ai.upgrades_allowed & 1L << this.menu_pos) == 0L) {
                return true;
            }
            // Cost comes from mish_data and is checked against clan_stat[..][4]. If the clan
            // cannot afford it, flash slot 5 restarts and the panel stays open.
            if (this.canv.clan_stat[this.canv.own_clan][4] < this.mish_data[this.mish_data_off[7] + this.menu_pos]) {
                this.red_flash_tick[5] = (byte) 0;
                return true;
            }
            this.un[-this.cur_dyn + 6868] = (byte) this.menu_pos;
            this.un[-this.cur_dyn + 6767] = (byte) 100;
            this.un[-this.cur_dyn + 6565] = (byte) 0;
            this.ai.upgrades_made |= 1L << this.menu_pos;
            this.canv.clan_stat[this.canv.own_clan][4] -= this.mish_data[this.mish_data_off[7] + this.menu_pos];
        }
        return false;
    }

    void performKeyPanel4() {
        this.licence_shown = false;
        // While no upgrade is in progress, the highlighted upgrade is kept in the 6565 field.
        if (this.panel_curr == 137 && this.un[-this.cur_dyn + 6868] < (byte) 0) {
            this.un[-this.cur_dyn + 6565] = (byte) this.menu_pos;
        }
        if (this.panel_prev >= (short) 0) {
            // Coming back from a message to the unit panel resets the selection, unless the
            // message was the erase prompt.
            if (this.panel_curr == 139 && this.panel_prev == 135 && !this.bu_erase_shown) {
                this.menu_pos = 0;
            }
            this.panel_curr = this.panel_prev;
            this.panel_prev = (short) -1;
            this.text_to_built = true;
            this.bu_erase_shown = false;
            this.canv.key_code = -1;
            return;
        }
        // Panel 145 closes without the slide animation.
        if (this.panel_curr != 145) {
            if (this.canv.PORT_PANEL_ANIM) {
                this.panel_anim = (short) 271;
                this.panel_anim_tick = (byte) 0;
            }
            this.bu_erase_shown = false;
        }
        this.panel_curr = (short) -1;
    }

    void performKeyMinimap() {
        int scr_x_old;
        int scr_y_old;
        switch (this.canv.key_code) {
            case 1:
            case 3:
                // Key 1 gives scale 1 and key 3 gives scale 2, because (1+1)/2=1 and (3+1)/2=2.
                this.minimap_scale = (this.canv.key_code + 1) / 2;
                this.draw_back = 4;
                this.canv.key_code = -1;
                return;
            case 2:
                if (this.minimap_cur_y > 0) {
                    // A held key (key_count not 0) moves two cells at a time.
                    this.minimap_cur_y = Math.max(this.minimap_cur_y - (this.canv.key_count != 0 ? 2 : 1), 0);
                    if (this.minimap_dy > 0 && this.minimap_cur_y - this.minimap_dy < 5) {
                        this.minimap_dy -= 20;
                        this.draw_back = 2;
                    }
                }
                return;
            case 4:
                if (this.minimap_cur_x > 0) {
                    this.minimap_cur_x = Math.max(this.minimap_cur_x - (this.canv.key_count != 0 ? 2 : 1), 0);
                    if (this.minimap_dx > 0 && this.minimap_cur_x - this.minimap_dx < 5) {
                        this.minimap_dx -= 20;
                        this.draw_back = 0;
                    }
                }
                return;
            case 5:
            case 10:
            case 11:
                // select: move the map view to the minimap cursor, then leave the minimap
                if (this.canv.key_code != 11) {
                    this.cur_x = (byte) this.minimap_cur_x;
                    this.cur_y = (byte) this.minimap_cur_y;
                    scr_x_old = this.ai.scr_x;
                    scr_y_old = this.ai.scr_y;
                    // Centres the view on the cursor and clamps it to the map. Example: cur_x 5
                    // gives scr_x 0, and cur_x 30 on a 40-wide map gives 22, not 24.
                    this.ai.scr_x = (byte) this.ai.putInConstraints(this.cur_x - 8, 0, this.ai.map_w - 16);
                    this.ai.scr_y = (byte) this.ai.putInConstraints(this.cur_y - (this.ai.scr_h_curr / 2), 0, this.ai.map_h - this.ai.scr_h_curr);
                    scr_x_old = this.ai.scr_x - scr_x_old;
                    scr_y_old = this.ai.scr_y - scr_y_old;
                    // Shifts existing explosions by the distance the view actually moved.
                    moveBooms(scr_x_old, scr_y_old);
                    calcUnitsUnderFrame();
                    if (this.cur_bu >= (byte) 0) {
                        verifyBuildingArea();
                    }
                }
                this.draw_back = 4;
                this.canv.game_state = 1;
                this.minimap_set_cur = true;
                this.canv.key_code = -1;
                return;
            case 6:
                if (this.minimap_cur_x < this.ai.map_w - 1) {
                    this.minimap_cur_x = Math.min(this.minimap_cur_x + (this.canv.key_count != 0 ? 2 : 1), this.ai.map_w - 1);
                    // The window moves by 20 once the cursor is within 5 cells of the visible
                    // edge. The visible width is minimap_w / minimap_scale.
                    if (this.minimap_dx < this.ai.map_w - (this.minimap_w / this.minimap_scale) && (this.minimap_dx + (this.minimap_w / this.minimap_scale)) - this.minimap_cur_x < 5) {
                        this.minimap_dx += 20;
                        this.draw_back = 1;
                    }
                }
                return;
            case 8:
                if (this.minimap_cur_y < this.ai.map_h - 1) {
                    this.minimap_cur_y = Math.min(this.minimap_cur_y + (this.canv.key_count != 0 ? 2 : 1), this.ai.map_h - 1);
                    if (this.minimap_dy < this.ai.map_h - (this.minimap_h / this.minimap_scale) && (this.minimap_dy + (this.minimap_h / this.minimap_scale)) - this.minimap_cur_y < 5) {
                        this.minimap_dy += 20;
                        this.draw_back = 3;
                    }
                }
                return;
            default:
                return;
        }
    }

    /**
     * Main-menu entries that exist only when their feature is on. If the chosen entry is one of
     * them, it is handled here and the key is cleared. Otherwise menu_pos is lowered by one for
     * each such entry above it, so it indexes the fixed entries, and the last entry gets one back.
     */
    boolean performKeyMenuHC() {
        boolean handled = false;
        if (this.menu_curr == 0) {
            int posSub = 0;
            if (Porting.strWapUrl != null) {
                if (this.menu_pos == this.iHCMenuMoreGamesPos) {
                    handled = true;
                    Porting.gc();
                } else if (this.menu_pos > this.iHCMenuMoreGamesPos) {
                    posSub--;
                }
            }
            if (Porting.strTellAFriendSMSText != null) {
                if (this.menu_pos == this.iHCMenuTellAFriendPos) {
                    handled = true;
                    toSMSDialog(DrawText.textsAll[3][1], "", Porting.strTellAFriendSMSText, 2);
                } else if (this.menu_pos > this.iHCMenuTellAFriendPos) {
                    posSub--;
                }
            }
            if (YourCraft.enabled()) {
                if (this.menu_pos == this.iHCMenuAchievementsPos) {
                    handled = true;
                    YCAction(2);
                } else if (this.menu_pos > this.iHCMenuAchievementsPos) {
                    posSub--;
                }
            }
            if (!handled) {
                if (this.menu_pos == this.menu_count - 1) {
                    posSub++;
                }
                this.menu_pos += posSub;
            }
        }
        if (handled) {
            this.canv.key_code = -1;
        }
        return handled;
    }
}
