/*
 * Handles cursor movement, panel and minimap key input and main-menu item mapping for the in-game
 * screen. Methods read and update the view offsets, map size and build queues held by ai, plus the
 * key, state and clan fields of canv. A panel key press goes to performKeyPanel, which sends it to
 * the numbered helpers. Fire runs performKeyPanel2 and then performKeyPanel3, and either one can
 * keep the panel open by returning true; otherwise performKeyPanel4 goes back or closes. Each
 * cursor scroll shifts map_boom and the booms coordinates by one cell, so the explosions stay on
 * the map cells they were on.
 */
package com.jalrorel.game.artofwar2.s0;

public class Render {
    Ai ai;
    boolean bu_erase_shown;
    int create_set_curr;
    byte cur_bu;
    short cur_bu_rally;
    short cur_dyn;
    byte cur_x;
    byte cur_y;
    /**
     * Holds -1 when no redraw is pending, 0 to 3 for one scroll in a single direction, and 4 once
     * a second scroll or a full view change has happened before the next reset.
     */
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
    /**
     * Each entry is reset to 0 by a different event: 5 for an unaffordable upgrade, and 10 to 13
     * for the four direction keys on a panel.
     */
    byte[] red_flash_tick = new byte[16];
    byte[] create_curr = new byte[6];
    /**
     * One count per menu position on panel 135. Keys 2 and 8 move each count between 0 and the
     * limit read at misc_data_off[130] plus licence_curr.
     */
    byte[] menu_unit_count = new byte[5];
    /**
     * Menu position of an optional main-menu item. performKeyMenuHC compares menu_pos against it
     * only when that item is enabled.
     */
    private int iHCMenuMoreGamesPos;
    private int iHCMenuTellAFriendPos;
    private int iHCMenuAchievementsPos;
    GreatCanvas canv;
    private byte[] misc_data;
    private short[] misc_data_off;
    private short[] mish_data;
    private short[] mish_data_off;
    private byte[] un;
    /**
     * Rows are indexed by field and columns by boom slot, with 50 slots. A slot is free when row 1
     * is -1. Row 2 holds the column and row 3 the row relative to the view. Rows 1 and 6 are
     * cleared together when a scroll moves a boom off screen.
     */
    private byte[][] booms;
    /**
     * Indexed [row][column], with scr_h + 2 rows and 11 columns, covering the view plus its border
     * cells. Each scroll shifts it one cell and fills the vacated edge with -1.
     */
    private byte[][] map_boom;
    int text_curr;
    
    /**
     * Pauses only from game_state 1. The global tick is saved before the state changes, and every
     * panel, erase and licence flag is cleared so the menu opens with no panel showing.
     */
    void setPauseMenu() {
        if (this.canv.game_state != 1) {
            return;
        }
        this.saved_tick = this.canv.global_tick;
        this.saveTick();
        this.canv.game_state = 0;
        this.menu_curr = -1;
        this.panel_prev = -1;
        this.panel_curr = -1;
        this.bu_erase_shown = false;
        this.licence_shown = false;
        this.setMenu(1, true);
    }
    
    void moveCursorXDecr() {
        // Scrolls left when the cursor comes within one column of the view's left edge, unless the
        // view is already at column 0.
        if (this.cur_x > 0) {
            --this.cur_x;
            if (this.cur_x < this.ai.scr_x + 1 && this.ai.scr_x > 0) {
                final Ai ai = this.ai;
                --ai.scr_x;
                // shift the explosion map one column to the right
                for (int i = 10; i > 0; --i) {
                    for (int j = 0; j < GreatCanvas.scr_h + 2; ++j) {
                        this.map_boom[j][i] = this.map_boom[j][i - 1];
                    }
                }
                for (int j = 0; j < GreatCanvas.scr_h + 2; ++j) {
                    this.map_boom[j][0] = -1;
                }
                // move active booms with the screen, dropping those that leave it
                for (int i = 0; i < 50; ++i) {
                    if (this.booms[1][i] != -1) {
                        final byte[] boom = this.booms[2];
                        final int n = i;
                        ++boom[n];
                        if (this.booms[2][i] >= 11) {
                            this.booms[6][i] = (this.booms[1][i] = -1);
                        }
                    }
                }
                if (this.canv.PORT_DOUBLE_PAINT) {
                    this.canv.draw_dx = -15;
                }
                // A first scroll records direction 0. If another scroll is still pending, 4 is
                // stored instead, because the two shifts can no longer be drawn as one strip.
                this.draw_back = ((this.draw_back == -1) ? (byte) 0 : (byte) 4);
            }
            // Set even when the view did not scroll, so the cursor itself is drawn with the same
            // -15 offset.
            if (this.canv.PORT_DOUBLE_PAINT) {
                this.draw_cur_dx = -15;
            }
        }
    }
    
    void moveCursorXInc() {
        // The cursor's right edge is the footprint's right edge while a building is being placed
        // (cur_bu >= 0), using width arr_i_byte[18][cur_bu]. For example, with width 2 and map_w
        // 40, cur_x stops at 38 so the footprint ends at column 39.
        if (this.cur_x + ((this.cur_bu >= 0) ? (this.canv.arr_i_byte[18][this.cur_bu] - 1) : 0) < this.ai.map_w - 1) {
            ++this.cur_x;
            // Scrolls once the right edge reaches the last of the 8 visible columns, and only
            // while the view is not already at the map's right edge.
            if (this.cur_x + ((this.cur_bu >= 0) ? (this.canv.arr_i_byte[18][this.cur_bu] - 1) : 0) >= this.ai.scr_x + 8 - 1 && this.ai.scr_x + 8 < this.ai.map_w) {
                final Ai ai = this.ai;
                ++ai.scr_x;
                // shift the explosion map one column to the left
                for (int i = 0; i < 10; ++i) {
                    for (int j = 0; j < GreatCanvas.scr_h + 2; ++j) {
                        this.map_boom[j][i] = this.map_boom[j][i + 1];
                    }
                }
                for (int j = 0; j < GreatCanvas.scr_h + 2; ++j) {
                    this.map_boom[j][10] = -1;
                }
                // After the view moves right, each boom's column drops by one, and a boom that
                // goes below 0 has left the view and is freed.
                for (int i = 0; i < 50; ++i) {
                    if (this.booms[1][i] != -1) {
                        final byte[] boom = this.booms[2];
                        final int n = i;
                        --boom[n];
                        if (this.booms[2][i] < 0) {
                            this.booms[6][i] = (this.booms[1][i] = -1);
                        }
                    }
                }
                if (this.canv.PORT_DOUBLE_PAINT) {
                    this.canv.draw_dx = 15;
                }
                this.draw_back = ((this.draw_back == -1) ? (byte) 1 : (byte) 4);
            }
            if (this.canv.PORT_DOUBLE_PAINT) {
                this.draw_cur_dx = 15;
            }
        }
    }
    
    void moveCursorYDecr() {
        if (this.cur_y > 0) {
            --this.cur_y;
            // The vertical margin is three rows, compared with one column horizontally, so the
            // view starts scrolling up while the cursor is still on its third row from the top.
            if (this.cur_y < this.ai.scr_y + 3 && this.ai.scr_y > 0) {
                final Ai ai = this.ai;
                --ai.scr_y;
                // shift the explosion map one row down
                for (int i = 0; i < 11; ++i) {
                    for (int j = GreatCanvas.scr_h + 2 - 1; j > 0; --j) {
                        this.map_boom[j][i] = this.map_boom[j - 1][i];
                    }
                }
                for (int i = 0; i < 11; ++i) {
                    this.map_boom[0][i] = -1;
                }
                // Rows are shifted down, so each boom's row rises by one. A boom at row scr_h + 2
                // or beyond is outside map_boom and is dropped.
                for (int i = 0; i < 50; ++i) {
                    if (this.booms[1][i] != -1) {
                        final byte[] boom = this.booms[3];
                        final int n = i;
                        ++boom[n];
                        if (this.booms[3][i] >= GreatCanvas.scr_h + 2) {
                            this.booms[6][i] = (this.booms[1][i] = -1);
                        }
                    }
                }
                if (this.canv.PORT_DOUBLE_PAINT) {
                    this.canv.draw_dy = -10;
                }
                this.draw_back = ((this.draw_back == -1) ? (byte) 2 : (byte) 4);
            }
            if (this.canv.PORT_DOUBLE_PAINT) {
                this.draw_cur_dy = -10;
            }
        }
    }
    
    void moveCursorYInc() {
        // The footprint height arr_i_byte[19][cur_bu] is added while a building is being placed,
        // so the whole footprint stays inside map_h.
        if (this.cur_y + ((this.cur_bu >= 0) ? (this.canv.arr_i_byte[19][this.cur_bu] - 1) : 0) < this.ai.map_h - 1) {
            ++this.cur_y;
            // The view height is scr_h_curr here rather than a fixed count. Scrolling starts when
            // the bottom edge reaches the second-last visible row, while rows remain below the
            // view.
            if (this.cur_y + ((this.cur_bu >= 0) ? (this.canv.arr_i_byte[19][this.cur_bu] - 1) : 0) >= this.ai.scr_y + this.ai.scr_h_curr - 2 && this.ai.scr_y + this.ai.scr_h_curr < this.ai.map_h) {
                final Ai ai = this.ai;
                ++ai.scr_y;
                // shift the explosion map one row up
                for (int i = 0; i < 11; ++i) {
                    for (int j = 0; j < GreatCanvas.scr_h + 2 - 1; ++j) {
                        this.map_boom[j][i] = this.map_boom[j + 1][i];
                    }
                }
                for (int i = 0; i < 11; ++i) {
                    this.map_boom[GreatCanvas.scr_h + 2 - 1][i] = -1;
                }
                for (int i = 0; i < 50; ++i) {
                    if (this.booms[1][i] != -1) {
                        final byte[] boom = this.booms[3];
                        final int n = i;
                        --boom[n];
                        if (this.booms[3][i] < 0) {
                            this.booms[6][i] = (this.booms[1][i] = -1);
                        }
                    }
                }
                if (this.canv.PORT_DOUBLE_PAINT) {
                    this.canv.draw_dy = 10;
                }
                this.draw_back = ((this.draw_back == -1) ? (byte) 3 : (byte) 4);
            }
            if (this.canv.PORT_DOUBLE_PAINT) {
                this.draw_cur_dy = 10;
            }
        }
    }
    
    void performKeyPanel() {
        // Key counts 1 and 2 are ignored, so a held key acts on the first press and then again
        // from count 3 onward.
        if (this.canv.key_count >= 1 && this.canv.key_count <= 2) {
            return;
        }
        switch (this.canv.key_code) {
            case 0: {
                this.performKeyPanel1();
                this.canv.key_code = -1;
                return;
            }
            case 1: {
                // On panel 135 this key stores cur_dyn as the rally value and closes the panel,
                // with the closing animation when PORT_PANEL_ANIM is set.
                if (this.panel_curr == 135) {
                    this.cur_bu_rally = this.cur_dyn;
                    this.canv.key_code = -1;
                    if (this.canv.PORT_PANEL_ANIM) {
                        this.panel_anim = 271;
                        this.panel_anim_tick = 0;
                    }
                    this.panel_curr = -1;
                    return;
                }
                break;
            }
            case 2: {
                // With no panel open, this key raises menu_pos up to a ceiling of 3, and key 8
                // lowers it to a floor of 2.
                if (this.panel_curr == -1) {
                    ++this.menu_pos;
                    if (this.menu_pos > 3) {
                        this.menu_pos = 3;
                    }
                }
                if (!this.text_new_.txt_start) {
                    final DrawText text_new_ = this.text_new_;
                    --text_new_.rawtext_first_line;
                }
                // The count can go up only while it is below the per-licence limit. For example,
                // with a limit of 5 a count of 5 stays at 5.
                if (this.panel_curr == 135 && this.menu_unit_count[this.menu_pos] < this.misc_data[this.misc_data_off[130] + this.licence_curr]) {
                    final byte[] menu_unit_count = this.menu_unit_count;
                    final int menu_pos = this.menu_pos;
                    ++menu_unit_count[menu_pos];
                }
                this.red_flash_tick[12] = 0;
                return;
            }
            case 3: {
                // ask to confirm erasing the building
                if (this.panel_curr == 135 || this.panel_curr == 136 || this.panel_curr == 137) {
                    // The current panel is saved in panel_prev so that the back key in
                    // performKeyPanel4 returns to it. bu_erase_shown makes the next fire key apply
                    // the erase in performKeyPanel2.
                    this.panel_is_text = true;
                    this.menu_curr = -1;
                    this.panel_prev = this.panel_curr;
                    this.panel_curr = 139;
                    this.text_curr = 125;
                    this.menu_next_pos_total = this.menu_prev_pos_total = this.panel_curr;
                    this.bu_erase_shown = true;
                    this.text_to_built = true;
                    this.canv.key_code = -1;
                    return;
                }
                break;
            }
            case 4: {
                // On panel 137, left moves between upgrade entries through keyUpgradeNext, but
                // only while the entry at 6868 minus cur_dyn is negative. On other panels it steps
                // menu_pos down, and only while no erase confirmation is showing.
                if (this.panel_curr == 137) {
                    if (this.un[6868 + -this.cur_dyn] < 0 && this.keyUpgradeNext(this.menu_pos, -1) >= 0) {
                        this.menu_pos = this.keyUpgradeNext(this.menu_pos, -1);
                        this.text_to_built = true;
                    }
                }
                else if (!this.bu_erase_shown && this.panel_curr >= 0 && this.menu_pos > 0) {
                    --this.menu_pos;
                }
                this.red_flash_tick[10] = 0;
                return;
            }
            case 5: {
                // While the erase confirmation is showing, key 5 stops here, so only key 10
                // reaches performKeyPanel2 to apply the erase.
                if (this.bu_erase_shown) {
                    return;
                }
                if (this.panel_curr == 145) {
                    this.keyPanelFire();
                }
            }
            // fall through
            case 10: {
                // A true result from either helper leaves the panel open, for example to show a
                // message or because an upgrade was refused. Otherwise performKeyPanel4 goes back
                // or closes.
                if (this.performKeyPanel2() || this.performKeyPanel3()) {
                    return;
                }
                this.performKeyPanel4();
                this.canv.key_code = -1;
                return;
            }
            case 6: {
                if (this.panel_curr == 137) {
                    if (this.un[6868 + -this.cur_dyn] < 0 && this.keyUpgradeNext(this.menu_pos, 1) >= 0) {
                        this.menu_pos = this.keyUpgradeNext(this.menu_pos, 1);
                        this.text_to_built = true;
                    }
                }
                else if (!this.bu_erase_shown && this.panel_curr >= 0 && this.menu_pos < this.menu_count - 1) {
                    ++this.menu_pos;
                }
                this.red_flash_tick[11] = 0;
                return;
            }
            // These keys, together with key 1 off panel 135 and key 3 off panels 135 to 137, reach
            // the number-key selection below.
            case 7:
            case 9: {
                break;
            }
            case 8: {
                if (this.panel_curr == -1) {
                    --this.menu_pos;
                    if (this.menu_pos < 2) {
                        this.menu_pos = 2;
                    }
                }
                if (!this.text_new_.txt_end) {
                    final DrawText text_new_2 = this.text_new_;
                    ++text_new_2.rawtext_first_line;
                }
                if (this.panel_curr == 135 && this.menu_unit_count[this.menu_pos] > 0) {
                    final byte[] menu_unit_count2 = this.menu_unit_count;
                    final int menu_pos2 = this.menu_pos;
                    --menu_unit_count2[menu_pos2];
                }
                this.red_flash_tick[13] = 0;
                return;
            }
            case 11: {
                this.performKeyPanel4();
                this.canv.key_code = -1;
                return;
            }
            default: {
                return;
            }
        }
        // number keys pick an item directly from panel 145
        if (this.panel_curr == 145 && this.misc_data[this.misc_data_off[67] + this.canv.key_code] <= this.menu_count) {
            this.menu_pos = this.misc_data[this.misc_data_off[67] + this.canv.key_code] - 1;
            this.keyPanelFire();
            this.panel_curr = -1;
        }
        this.canv.key_code = -1;
    }
    
    void performKeyPanel1() {
        this.text_curr = -1;
        // The item is found through two tables. The table at index create_set_curr*2+96, read at
        // the set's create_curr entry, gives a start position. Adding menu_pos to that start
        // indexes the table at index create_set_curr*2+95.
        final int item = this.misc_data[this.misc_data_off[this.create_set_curr * 2 + 95] + this.misc_data[this.misc_data_off[this.create_set_curr * 2 + 96] + this.create_curr[this.create_set_curr]] + this.menu_pos];
        switch (this.panel_curr) {
            case 135: {
                this.text_curr = item + 94;
                break;
            }
            case 136: {
                // Items above 8 share one text. For example, item 12 gives min(12, 8) + 85 = 93,
                // the same text as item 8.
                this.text_curr = Math.min(item, 8) + 85;
                break;
            }
            case 137: {
                this.text_curr = this.menu_pos + 101;
                break;
            }
        }
        this.menu_curr = -1;
        // Panels other than 135 to 137 leave text_curr at -1, so no help text opens. The panel,
        // position and cur_dyn are saved before switching to menu 2 so they can be restored
        // afterwards.
        if (this.text_curr >= 0) {
            this.panel_prev = this.panel_curr;
            this.menu_prev_pos_total = this.menu_pos;
            this.menu_prev_total = this.cur_dyn;
            this.menu_curr = -1;
            this.text_to_built = true;
            this.panel_is_text = true;
            this.setMenu(2, true);
            this.canv.game_state = 0;
        }
    }
    
    boolean performKeyPanel2() {
        // With the erase confirmation showing, the erase is applied here. Clearing panel_prev
        // makes performKeyPanel4 close the panel instead of returning to the previous one.
        if (this.bu_erase_shown) {
            this.ai.generateShotDamageBu((byte)(-this.cur_dyn), this.un[5454 + -this.cur_dyn] & 0xFF);
            this.panel_prev = -1;
        }
        if (this.panel_curr == 136) {
            // The same two-table item lookup as in performKeyPanel1 gives an index into
            // bu_types_curr.
            this.cur_bu = this.ai.bu_types_curr[this.misc_data[this.misc_data_off[this.create_set_curr * 2 + 95] + this.misc_data[this.misc_data_off[this.create_set_curr * 2 + 96] + this.create_curr[this.create_set_curr]] + this.menu_pos]];
            // Only building types below 15 are limited, first by the licence limit at
            // misc_data_off[131] plus licence_curr and then by a fixed 50, both compared with
            // clan_stat entry 1. Returning true keeps the message panel 139 open. In the first
            // case, back returns to panel 136.
            if (this.cur_bu < 15 && this.canv.clan_stat[this.canv.own_clan][1] >= this.misc_data[this.misc_data_off[131] + this.licence_curr]) {
                this.cur_bu = -1;
                this.panel_is_text = true;
                this.menu_curr = -1;
                this.panel_curr = 139;
                this.text_curr = 30;
                this.menu_prev_pos_total = 136;
                this.menu_next_pos_total = 136;
                this.licence_shown = true;
                this.text_to_built = true;
                return true;
            }
            if (this.cur_bu < 15 && this.canv.clan_stat[this.canv.own_clan][1] >= 50) {
                this.cur_bu = -1;
                this.panel_is_text = true;
                this.menu_curr = -1;
                this.panel_curr = 139;
                this.text_curr = 37;
                this.text_to_built = true;
                return true;
            }
            this.un[6868 + -this.cur_dyn] = (byte)this.menu_pos;
            this.is_cur_bu_set = true;
            // Clamps the footprint inside the view with a one-cell margin. For example, with scr_x
            // 10 and width 2, cur_x is limited to 11 to 15, so the footprint ends at column 16.
            this.cur_x = (byte)this.ai.putInConstraints(this.cur_x, this.ai.scr_x + 1, this.ai.scr_x + 8 - this.canv.arr_i_byte[18][this.cur_bu] - 1);
            this.cur_y = (byte)this.ai.putInConstraints(this.cur_y, this.ai.scr_y + 1, this.ai.scr_y + this.ai.scr_h_curr - this.canv.arr_i_byte[19][this.cur_bu] - 1);
        }
        return false;
    }
    
    boolean performKeyPanel3() {
        if (this.panel_curr == 135) {
            // drop the building's old queue entries
            if (this.un[6767 + -this.cur_dyn] >= 0) {
                for (int i = this.un[6767 + -this.cur_dyn]; i < 60 && this.ai.bu_queue_bu[i] == -this.cur_dyn; ++i) {
                    this.ai.bu_queue_bu[i] = 0;
                }
                this.un[6767 + -this.cur_dyn] = -1;
            }
            int n = 0;
            for (int j = 0; j < this.menu_count; ++j) {
                if (this.menu_unit_count[j] > 0) {
                    ++n;
                }
            }
            // One contiguous run is requested, with one entry per unit type whose count is
            // positive. If findQueueStart returns a negative value, nothing is queued and the slot
            // stays -1.
            if (n > 0) {
                final byte start = this.ai.findQueueStart(n);
                if (start >= 0) {
                    n = 0;
                    for (byte j = 0; j < this.menu_count; ++j) {
                        if (this.menu_unit_count[j] > 0) {
                            this.ai.bu_queue_bu[start + n] = (byte)(-this.cur_dyn);
                            this.ai.bu_queue_type[start + n] = j;
                            this.ai.bu_queue_count[start + n] = this.menu_unit_count[j];
                            ++n;
                        }
                    }
                    this.un[6767 + -this.cur_dyn] = start;
                }
            }
            else if (this.un[6868 + -this.cur_dyn] >= 0) {
                final byte start = this.ai.findQueueStart(1);
                if (start >= 0) {
                    this.ai.bu_queue_bu[start] = (byte)(-this.cur_dyn);
                    this.ai.bu_queue_type[start] = this.un[6868 + -this.cur_dyn];
                    this.ai.bu_queue_count[start] = 0;
                    this.un[6767 + -this.cur_dyn] = start;
                }
            }
        }
        if (this.panel_curr == 137) {
            // An upgrade that is already made or not allowed returns true, so the panel stays
            // open. The long shift keeps bits valid for menu positions up to 63.
            if ((this.ai.upgrades_made & 1L << this.menu_pos) != 0x0L) {
                return true;
            }
            if ((this.ai.upgrades_allowed & 1L << this.menu_pos) == 0x0L) {
                return true;
            }
            // The cost is read from mish_data at mish_data_off[7] plus menu_pos and compared with
            // clan_stat entry 4. For example, a cost of 30 against 50 leaves 20. A shortfall
            // flashes entry 5 and keeps the panel open.
            if (this.canv.clan_stat[this.canv.own_clan][4] < this.mish_data[this.mish_data_off[7] + this.menu_pos]) {
                this.red_flash_tick[5] = 0;
                return true;
            }
            this.un[6868 + -this.cur_dyn] = (byte)this.menu_pos;
            this.un[6767 + -this.cur_dyn] = 100;
            this.un[6565 + -this.cur_dyn] = 0;
            this.ai.upgrades_made |= 1L << this.menu_pos;
            this.canv.clan_stat[this.canv.own_clan][4] -= this.mish_data[this.mish_data_off[7] + this.menu_pos];
        }
        return false;
    }
    
    void performKeyPanel4() {
        this.licence_shown = false;
        // When panel 137 is left with nothing recorded at 6868 minus cur_dyn, the highlighted
        // position is stored at 6565 minus cur_dyn.
        if (this.panel_curr == 137 && this.un[6868 + -this.cur_dyn] < 0) {
            this.un[6565 + -this.cur_dyn] = (byte)this.menu_pos;
        }
        if (this.panel_prev >= 0) {
            // Coming back from a message to panel 135 resets menu_pos to 0, except after the erase
            // confirmation.
            if (this.panel_curr == 139 && this.panel_prev == 135 && !this.bu_erase_shown) {
                this.menu_pos = 0;
            }
            this.panel_curr = this.panel_prev;
            this.panel_prev = -1;
            this.text_to_built = true;
            this.bu_erase_shown = false;
            this.canv.key_code = -1;
            return;
        }
        // Panel 145 closes without the panel animation and without clearing bu_erase_shown.
        if (this.panel_curr != 145) {
            if (this.canv.PORT_PANEL_ANIM) {
                this.panel_anim = 271;
                this.panel_anim_tick = 0;
            }
            this.bu_erase_shown = false;
        }
        this.panel_curr = -1;
    }
    
    void performKeyMinimap() {
        switch (this.canv.key_code) {
            case 4: {
                if (this.minimap_cur_x > 0) {
                    // Holding the key (key_count not 0) moves two cells per step instead of one.
                    this.minimap_cur_x = Math.max(this.minimap_cur_x - ((this.canv.key_count != 0) ? 2 : 1), 0);
                    // The minimap view shifts by 20 cells once the cursor comes within 5 cells of
                    // its edge. The draw_back codes 0 to 3 match those used by the cursor scroll
                    // methods.
                    if (this.minimap_dx > 0 && this.minimap_cur_x - this.minimap_dx < 5) {
                        this.minimap_dx -= 20;
                        this.draw_back = 0;
                    }
                    break;
                }
                break;
            }
            case 2: {
                if (this.minimap_cur_y > 0) {
                    this.minimap_cur_y = Math.max(this.minimap_cur_y - ((this.canv.key_count != 0) ? 2 : 1), 0);
                    if (this.minimap_dy > 0 && this.minimap_cur_y - this.minimap_dy < 5) {
                        this.minimap_dy -= 20;
                        this.draw_back = 2;
                    }
                    break;
                }
                break;
            }
            case 6: {
                if (this.minimap_cur_x < this.ai.map_w - 1) {
                    this.minimap_cur_x = Math.min(this.minimap_cur_x + ((this.canv.key_count == 0) ? 1 : 2), this.ai.map_w - 1);
                    // The visible width is minimap_w / minimap_scale. For example, with minimap_w
                    // 80 and scale 2 the width is 40. With dx 0 and the cursor at 36, 0 + 40 - 36
                    // = 4 < 5, so dx becomes 20, provided dx is still below map_w - 40.
                    if (this.minimap_dx < this.ai.map_w - this.minimap_w / this.minimap_scale && this.minimap_dx + this.minimap_w / this.minimap_scale - this.minimap_cur_x < 5) {
                        this.minimap_dx += 20;
                        this.draw_back = 1;
                    }
                    break;
                }
                break;
            }
            case 8: {
                if (this.minimap_cur_y < this.ai.map_h - 1) {
                    this.minimap_cur_y = Math.min(this.minimap_cur_y + ((this.canv.key_count != 0) ? 2 : 1), this.ai.map_h - 1);
                    if (this.minimap_dy < this.ai.map_h - this.minimap_h / this.minimap_scale && this.minimap_dy + this.minimap_h / this.minimap_scale - this.minimap_cur_y < 5) {
                        this.minimap_dy += 20;
                        this.draw_back = 3;
                    }
                    break;
                }
                break;
            }
            case 1:
            case 3: {
                // Key 1 gives scale (1 + 1) / 2 = 1 and key 3 gives (3 + 1) / 2 = 2.
                this.minimap_scale = (this.canv.key_code + 1) / 2;
                this.draw_back = 4;
                this.canv.key_code = -1;
                break;
            }
            case 5:
            case 10: {
                // jump the game screen to the minimap cursor
                this.cur_x = (byte)this.minimap_cur_x;
                this.cur_y = (byte)this.minimap_cur_y;
                final int scr_x_old = this.ai.scr_x;
                final int scr_y_old = this.ai.scr_y;
                // Places the cursor four columns in and half a view height down, clamped so the
                // 8-column view stays inside the map. The old offsets are kept so that moveBooms
                // can shift the booms by the same delta.
                this.ai.scr_x = (byte)this.ai.putInConstraints(this.cur_x - 4, 0, this.ai.map_w - 8);
                this.ai.scr_y = (byte)this.ai.putInConstraints(this.cur_y - this.ai.scr_h_curr / 2, 0, this.ai.map_h - this.ai.scr_h_curr);
                this.moveBooms(this.ai.scr_x - scr_x_old, this.ai.scr_y - scr_y_old);
                this.calcUnitsUnderFrame();
                if (this.cur_bu >= 0) {
                    this.verifyBuildingArea();
                }
            }
            // fall through
            case 11: {
                this.draw_back = 4;
                this.canv.game_state = 1;
                this.minimap_set_cur = true;
                this.canv.key_code = -1;
                break;
            }
        }
    }
    
    boolean performKeyMenuHC() {
        boolean handled = false;
        // Applies only to menu 0. Each enabled optional item that lies before menu_pos lowers
        // menu_pos by one, so the result counts positions as if those items were absent.
        if (this.menu_curr == 0) {
            // correction of menu_pos for the optional menu items
            int extra = 0;
            if (Porting.strWapUrl != null) {
                if (this.menu_pos == this.iHCMenuMoreGamesPos) {
                    handled = true;
                    Porting.gc();
                } else if (this.menu_pos > this.iHCMenuMoreGamesPos) {
                    extra--;
                }
            }
            if (Porting.strTellAFriendSMSText != null) {
                if (this.menu_pos == this.iHCMenuTellAFriendPos) {
                    handled = true;
                    this.toSMSDialog(DrawText.textsAll[3][1], "", Porting.strTellAFriendSMSText, 2);
                } else if (this.menu_pos > this.iHCMenuTellAFriendPos) {
                    extra--;
                }
            }
            if (YourCraft.enabled()) {
                if (this.menu_pos == this.iHCMenuAchievementsPos) {
                    handled = true;
                    this.YCAction(2);
                } else if (this.menu_pos > this.iHCMenuAchievementsPos) {
                    extra--;
                }
            }

            // The last position gets one back. For example, with menu_count 7, menu_pos 6 and two
            // optional items before it, extra is -2 + 1 = -1, giving 5. menu_pos is rewritten in
            // place only when no optional item was chosen.
            if (!handled) {
                if (this.menu_pos == this.menu_count - 1) {
                    extra++;
                }
                this.menu_pos += extra;
            }
        }
        // The key is consumed only when an optional item was chosen, and that is also the only
        // case that returns true.
        if (handled) {
            this.canv.key_code = -1;
        }
        return handled;
    }
    
}
