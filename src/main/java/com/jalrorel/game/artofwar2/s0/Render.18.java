/*
 * Turns pointer press, drag and release coordinates into virtual key codes and cursor moves for
 * three screens: the menu (game_state 0), the map or an open panel (game_state 1), and the minimap
 * screen (game_state 2). A press records its point, clears the drag state and maps the point to a
 * map cell. A drag past 10 pixels sets touch_dragged and then does one of three things by state:
 * scrolls at the screen edges, moves a building frame, or turns distance into
 * touch_drag_count_diff or touch_drag_x_diff/touch_drag_y_diff steps. A release that was not a
 * drag fires the tapped key, soft key, menu line or minimap cell. Every key goes through
 * touchKeyCode into touch_key_code, and the drag and release handlers read the origin, old cursor
 * and drag direction left by the preceding press.
 */
package com.jalrorel.game.artofwar2.s0;

public class Render {
    /**
     * Pixel height of one menu line; the release handler divides by it to turn a tap's y into a
     * line index.
     */
    static byte MENU_INTERVAL;
    static byte TOUCH_DRAG_SPEED_TEXT;
    /**
     * Pixels of vertical drag per menu step when the current menu is not a text menu (its bit in
     * the misc_data_off[89] set is clear).
     */
    static final byte TOUCH_DRAG_SPEED_MENU;
    Ai ai;
    boolean context_menu_open;
    int context_type;
    /**
     * Building being placed, or negative when none; it indexes canv.arr_i_byte[18] and [19], which
     * give the frame's width and height in cells.
     */
    byte cur_bu;
    short cur_bu_rally;
    byte cur_x;
    /**
     * Cursor cell as it was at the last press; a tap that lands inside the frame starting here
     * keeps the frame in place instead of moving it.
     */
    byte cur_x_old;
    byte cur_y;
    byte cur_y_old;
    boolean cursor_territory_as_aim;
    byte group_x;
    boolean iphone_rsk_real;
    int menu_count;
    int menu_curr;
    int menu_first_line;
    int menu_on_screen_count;
    int menu_pos;
    int menu_y;
    int minimap_cur_x;
    int minimap_cur_y;
    int minimap_dx;
    int minimap_dy;
    int minimap_h;
    int minimap_scale;
    int minimap_w;
    int minimap_x;
    int minimap_y;
    /**
     * Touches reach the map only when this is -1; any other value routes them to the panel key
     * handling.
     */
    short panel_curr;
    boolean panel_is_text;
    boolean touch_centry_on_group;
    int touch_coord_x;
    int touch_coord_y;
    int touch_drag_count;
    int touch_drag_count_diff;
    /**
     * -1 until a drag has moved 10 pixels, then fixed for the rest of the gesture: 0 for vertical,
     * 1 for horizontal.
     */
    byte touch_drag_dir;
    int touch_drag_x;
    int touch_drag_x_diff;
    int touch_drag_y;
    int touch_drag_y_diff;
    boolean touch_dragged;
    /**
     * Inner rectangle of the map view; while placing or while group_x >= 0, pointers outside it
     * (or within a margin of it when dragging) turn into scroll keys.
     */
    int touch_rect_x1;
    int touch_rect_x2;
    int touch_rect_y1;
    int touch_rect_y2;
    boolean touch_siege_mode;
    byte touch_x;
    byte touch_y;
    private boolean bVerifyBuildingArea;
    /**
     * Set by a release that landed on a soft key, so the same release is not also taken as a map
     * tap.
     */
    private boolean bSoft;
    private boolean bMove;
    GreatCanvas canv;
    /**
     * Packed byte table read by offset: misc_data_off[66] starts four key numbers, and [89] and
     * [90] start bitsets indexed by menu_curr.
     */
    private byte[] misc_data;
    private short[] misc_data_off;
    private byte[][] un_groups;
    /**
     * Rows 0 to 3 hold the x, y, width and height of each touch key, indexed by key number; hit
     * tests accept x from x to x + width - 1 and the same for y.
     */
    int[][] touch_coords;
    byte touch_pause;
    /**
     * Last virtual key produced by touch, -1 when none; drag handlers write -1 to release a held
     * key.
     */
    byte touch_key_code;
    /**
     * Cleared whenever touchKeyCode stores a new code, so a consumer can mark the current code as
     * handled.
     */
    boolean touch_key_taken;
    boolean touch_group_x_set;

    void pointerPressed_(int x, int y) {
        // touch_x stays -1 unless the press lands on the map, which records the touched cell in
        // touch_x/touch_y.
        touch_x = -1;
        touch_dragged = false;
        // a press far from the previous one resets the click counter
        if (canv.click_count > 0 && (touch_coord_x - x < -15 || touch_coord_x - x > 15 || touch_coord_y - y < -10
                || touch_coord_y - y > 10)) {
            canv.click_count = 0;
        }
        // The press point is the origin for every drag distance and for the next press's
        // click-count test.
        touch_coord_x = x;
        touch_coord_y = y;
        // All drag accumulators restart at zero, so a drag's step counts are measured from this
        // press alone.
        touch_drag_count_diff = 0;
        touch_drag_count = 0;
        touch_drag_y_diff = 0;
        touch_drag_y = 0;
        touch_drag_x_diff = 0;
        touch_drag_x = 0;
        touch_drag_dir = -1;
        // Snapshot before the cursor moves; the frame tests here and on release compare against
        // it.
        cur_x_old = cur_x;
        cur_y_old = cur_y;
        if (canv.game_state == 1 && panel_curr == -1) {
            Ai ai = this.ai;
            if (this.ai.scr_x + 8 == this.ai.map_w) {}
            // convert screen coordinates into map cells (30x20 pixels each)
            touch_x = cur_x = (byte) ai.putInConstraints((x + 0) / 30 + this.ai.scr_x, 0, this.ai.map_w - 1);
            // Rows: without PORT_DOUBLE_PAINT, 15 pixels of top strip are subtracted first, so y =
            // 75 with scr_y = 2 gives (75 - 15) / 20 + 2 = 5; when the view touches the map's
            // bottom, an extra (20 - H % 20) % 20 pixels are added to match the bottom-aligned
            // drawing, where H is SSZ_H or SSZ_H - 30.
            touch_y = cur_y = (byte) this.ai.putInConstraints((y + (this.ai.scr_y + this.ai.scr_h_curr == this.ai.map_h
                    ? (20 - (canv.PORT_DOUBLE_PAINT ? (int) GreatCanvas.SSZ_H : GreatCanvas.SSZ_H - 15 - 15) % 20) % 20
                    : 0) - (canv.PORT_DOUBLE_PAINT ? 0 : 15)) / 20 + this.ai.scr_y, 0, this.ai.map_h - 1);
            if (cur_bu >= 0) {
                // A press inside the frame drawn at the old cursor keeps the frame where it is, so
                // a second tap can confirm it on release.
                if (cur_x >= cur_x_old && cur_x < cur_x_old + canv.arr_i_byte[18][cur_bu] && cur_y >= cur_y_old
                        && cur_y < cur_y_old + canv.arr_i_byte[19][cur_bu]) {
                    cur_x = cur_x_old;
                    cur_y = cur_y_old;
                } else {
                    // Otherwise the frame is centred on the touched cell: a 3-wide frame touched
                    // at column 10 starts at 10 - 1 = 9, never below 0.
                    cur_x = (byte) Math.max(cur_x - canv.arr_i_byte[18][cur_bu] / 2, 0);
                    cur_y = (byte) Math.max(cur_y - canv.arr_i_byte[19][cur_bu] / 2, 0);
                }
            }
        }
        // Presses in the two soft key corners are skipped here; those keys act only on release.
        if ((x >= touch_coords[2][10] || y < touch_coords[1][10])
                && (x < touch_coords[0][11] || y < touch_coords[1][11])) {
            switch (canv.game_state) {
                case 0:
                    // keys whose bit is set in 340 (2, 4, 6, 8) react on press
                    for (byte i = 0; i < 12; i++) {
                        if ((340 >> i & 1) != 0 && x >= touch_coords[0][i]
                                && x < touch_coords[0][i] + touch_coords[2][i] && y >= touch_coords[1][i]
                                && y < touch_coords[1][i] + touch_coords[3][i]) {
                            touchKeyCode(i, 7);
                            break;
                        }
                    }
                    // canv.key_code is not set by touchKeyCode, so this reads the key state
                    // already held by the canvas; 2 jumps to the first visible line.
                    if (canv.key_code == 2) {
                        menu_pos = menu_first_line;
                    }
                    if (canv.key_code == 8) {
                        menu_pos = menu_first_line + menu_on_screen_count - 1;
                    }
                    break;
                case 1:
                    // Looks for the first of the four keys listed at misc_data_off[66] whose
                    // rectangle holds the press; i ends at 4 if none does.
                    if (panel_curr == -1) {
                        int i = 0;
                        while (i < 4) {
                            if (x < touch_coords[0][misc_data[misc_data_off[66] + i]] || x
                                    >= touch_coords[0][misc_data[misc_data_off[66] + i]]
                                    + touch_coords[2][misc_data[misc_data_off[66] + i]]
                                    || y < touch_coords[1][misc_data[misc_data_off[66] + i]] || y
                                    >= touch_coords[1][misc_data[misc_data_off[66] + i]]
                                    + touch_coords[3][misc_data[misc_data_off[66] + i]]) {
                                i++;
                                continue;
                            }
                            // Only the first three listed keys fire on press; the fourth is left
                            // for the release handler, which sends key 10 for it.
                            if (i < 3) {
                                touchKeyCode(misc_data[misc_data_off[66] + i], 1);
                            }
                            break;
                        }
                        if (i >= 4) {
                            // Tries keys 2, 4, 6 and 8 in order; when none is hit, i ends at 10.
                            for (i = 2; i <= 8 && (x < touch_coords[0][i]
                                    || x >= touch_coords[0][i] + touch_coords[2][i] || y < touch_coords[1][i]
                                    || y >= touch_coords[1][i] + touch_coords[3][i]); i += 2) {}
                            // A context key that is not active here falls back to i = 9, a plain
                            // map touch; an active one (8 with groups, 2 with a context, 4 with an
                            // open context menu of type above 1) does nothing on press and is
                            // handled on release.
                            if (i <= 8 && (i != 8 || un_groups[0][50] <= 0) && (i != 2 || context_type <= 0)
                                    && (i != 4 || context_type <= 1 || !context_menu_open)) {
                                i = 9;
                            }
                            // while placing a building, touching outside the frame scrolls the map
                            if (i > 8 && cur_bu >= 0) {
                                // Checks run left, up, right, down, and only the first side
                                // outside touch_rect sends its key (4, 2, 6 or 8).
                                if (x < touch_rect_x1) {
                                    touchKeyCode((byte) 4, 2);
                                    break;
                                }
                                if (y < touch_rect_y1) {
                                    touchKeyCode((byte) 2, 3);
                                    break;
                                }
                                if (x > touch_rect_x2) {
                                    touchKeyCode((byte) 6, 4);
                                    break;
                                }
                                if (y > touch_rect_y2) {
                                    touchKeyCode((byte) 8, 5);
                                }
                            }
                        }
                        break;
                    }
                    // With a panel open, this scan fires the press keys (2, 4, 6, 8) just as in
                    // the menu.
                    for (byte i = 0; i < 12; i++) {
                        if ((340 >> i & 1) != 0 && x >= touch_coords[0][i]
                                && x < touch_coords[0][i] + touch_coords[2][i] && y >= touch_coords[1][i]
                                && y < touch_coords[1][i] + touch_coords[3][i]) {
                            touchKeyCode(i, 6);
                            break;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    void pointerDragged_(int x, int y) {
        int step = 1;
        int dirVertical = 0;
        // Once a drag passes 10 pixels on either axis, touch_dragged stays set until the next
        // press, so later small moves still count as dragging.
        if (touch_dragged || Math.abs(touch_coord_x - x) >= 10 || Math.abs(touch_coord_y - y) >= 10) {
            // A click_count of 7 or more is kept; the map drag below then selects a frame instead
            // of panning.
            if (canv.click_count < 7) {
                canv.click_count = 0;
            }
            touch_dragged = true;
            // Any key the canvas holds is dropped so a drag never also acts as a key press.
            canv.key_code = -1;
            switch (canv.game_state) {
                case 0:
                    {
                        touchKeyCode((byte) -1, 16);
                        boolean menu_texted;
                        // Bit menu_curr of the bitset at misc_data_off[89] marks a text menu; for
                        // menu_curr 10 that is byte 1, bit 2.
                        if ((misc_data[misc_data_off[89] + (menu_curr >> 3)] & 1 << (menu_curr & 7)) != 0) {
                            menu_texted = true;
                        } else {
                            menu_texted = false;
                        }
                        // The axis with the larger travel wins, and a tie goes to vertical.
                        if (touch_drag_dir == -1
                                && (Math.abs(touch_coord_y - y) >= 10 || Math.abs(touch_coord_x - x) >= 10)) {
                            touch_drag_dir = Math.abs(touch_coord_y - y) < Math.abs(touch_coord_x - x) ? (byte) 1
                                    : (byte) dirVertical;
                        }
                        if (touch_drag_dir != -1) {
                            // Vertical drags count up as positive: 45 pixels up at a speed of 15
                            // gives 3. Horizontal drags count right as positive in 30-pixel steps,
                            // so 65 pixels gives 2.
                            touch_drag_count_diff = touch_drag_dir == 0
                                    ? (touch_coord_y - y)
                                    / (!menu_texted ? TOUCH_DRAG_SPEED_MENU : TOUCH_DRAG_SPEED_TEXT)
                                    : (x - touch_coord_x) / 30;
                        }
                        break;
                    }
                case 1:
                    if (panel_curr == -1) {
                        // Clamping keeps y on screen; the floor is 15 when PRODUCTIVITY is 0,
                        // which keeps the cursor below the top strip.
                        int clampedY = this.ai.putInConstraints(y, canv.PRODUCTIVITY == 0 ? 15 : 0,
                                GreatCanvas.SSZ_H - 1);
                        Ai ai = this.ai;
                        if (this.ai.scr_x + 8 == this.ai.map_w) {}
                        // The cursor follows the finger using the same cell mapping as the press,
                        // so the frame and selection track the drag.
                        cur_x = (byte) ai.putInConstraints((x + 0) / 30 + this.ai.scr_x, 0, this.ai.map_w - 1);
                        cur_y = (byte) this.ai.putInConstraints((clampedY + (this.ai.scr_y + this.ai.scr_h_curr
                                == this.ai.map_h
                                ? (20
                                - (canv.PORT_DOUBLE_PAINT ? (int) GreatCanvas.SSZ_H : GreatCanvas.SSZ_H - 15 - 15) % 20)
                                % 20 : 0) - (canv.PORT_DOUBLE_PAINT ? 0 : 15)) / 20 + this.ai.scr_y, 0,
                                this.ai.map_h - 1);
                        l2: {
                            // dragging near a screen edge scrolls the map
                            if (this.ai.scr_x > 0) {
                                // Edge scrolling only applies while placing or while group_x >= 0,
                                // and only if the map extends that way; placing widens the margin
                                // to 30 pixels horizontally and 40 vertically.
                                int touch_rect_x1 = this.touch_rect_x1;
                                if (x < (cur_bu >= 0 ? 30 : 0) + touch_rect_x1 && (cur_bu >= 0 || group_x >= 0)) {
                                    touchKeyCode((byte) 4, 8);
                                    break l2;
                                }
                            }
                            if (this.ai.scr_y > 0) {
                                int touch_rect_y1 = this.touch_rect_y1;
                                if (clampedY < (cur_bu >= 0 ? 40 : 0) + touch_rect_y1
                                        && (cur_bu >= 0 || group_x >= 0)) {
                                    touchKeyCode((byte) 2, 9);
                                    break l2;
                                }
                            }
                            // scr_x + 8 < map_w tests whether columns remain to the right, with
                            // eight columns taken as visible.
                            if (this.ai.scr_x + 8 < this.ai.map_w && x > touch_rect_x2 - (cur_bu >= 0 ? 30 : 0)
                                    && (cur_bu >= 0 || group_x >= 0)) {
                                touchKeyCode((byte) 6, 10);
                            } else if (this.ai.scr_y + GreatCanvas.scr_h < this.ai.map_h
                                    && clampedY > touch_rect_y2 - (cur_bu >= 0 ? 40 : 0)
                                    && (cur_bu >= 0 || group_x >= 0)) {
                                touchKeyCode((byte) 8, 11);
                            } else {
                                // Away from the edges, any scroll key from earlier in the drag is
                                // released.
                                touchKeyCode((byte) -1, 12);
                                if (canv.click_count < 7 && cur_bu < 0) {
                                    // Panning steps: a move of 40 left gives stepsX 2, and (1 + 2)
                                    // / 2 = 1; a move of 40 right gives (-1 - 2) / 2 = -1 by Java
                                    // truncation. A move under 15 pixels gives 0.
                                    int stepsX = (touch_coord_x - x) / 15;
                                    touch_drag_x_diff = ((touch_coord_x - x > 0 ? 1 : -1) + stepsX) / 2;
                                    // Rows use 10-pixel units the same way: 25 pixels up gives (2
                                    // + 1) / 2 = 1, and no move gives (0 - 1) / 2 = 0.
                                    touch_drag_y_diff = ((touch_coord_y - clampedY) / 10
                                            + (touch_coord_y - clampedY <= 0 ? -1 : step)) / 2;
                                } else if (cur_bu < 0 && cur_bu_rally == 0 && !cursor_territory_as_aim
                                        && (Math.abs(touch_coord_x - x) >= 10
                                        || Math.abs(touch_coord_y - clampedY) >= 10)) {
                                    // Reached only when click_count is 7 or more with no building,
                                    // rally or aim mode; the release handler then confirms the
                                    // frame with key 5.
                                    touch_group_x_set = true;
                                }
                            }
                        }
                        // Centring on the finger makes the frame follow the drag by its middle
                        // rather than its corner.
                        if (cur_bu >= 0) {
                            cur_x = (byte) Math.max(cur_x - canv.arr_i_byte[18][cur_bu] / 2, 0);
                            cur_y = (byte) Math.max(cur_y - canv.arr_i_byte[19][cur_bu] / 2, 0);
                            // Scrolls once the frame's far edge reaches the second-to-last visible
                            // column; with scr_x 0 and width 3 this happens at cur_x 4.
                            if (this.ai.scr_x + 8 < this.ai.map_w
                                    && cur_x + canv.arr_i_byte[18][cur_bu] - 1 >= this.ai.scr_x + 8 - 1 - 1) {
                                touchKeyCode((byte) 6, 13);
                            } else if (this.ai.scr_y + GreatCanvas.scr_h < this.ai.map_h && cur_y
                                    + canv.arr_i_byte[19][cur_bu] - 1 >= this.ai.scr_y + this.ai.scr_h_curr - 1 - 1) {
                                touchKeyCode((byte) 8, 14);
                            }
                            // The frame is then pulled back inside the view; with scr_x 0 and
                            // width 3, cur_x can be at most 5.
                            cur_x = (byte) Math.min(cur_x, this.ai.scr_x + 8 - canv.arr_i_byte[18][cur_bu]);
                            cur_y = (byte) Math.min(cur_y,
                                    this.ai.scr_y + this.ai.scr_h_curr - canv.arr_i_byte[19][cur_bu]);
                            break;
                        }
                        // Reached only when no building is being placed, since the placing branch
                        // breaks out above.
                        if (group_x >= 0) {
                            calcUnitsUnderFrame();
                        }
                        break;
                    }
                    // With a panel open, the same direction logic as the menu applies.
                    touchKeyCode((byte) -1, 15);
                    if (touch_drag_dir == -1 && (Math.abs(touch_coord_y - y) >= 10 || Math.abs(touch_coord_x - x) >= 10)) {
                        touch_drag_dir = Math.abs(touch_coord_y - y) < Math.abs(touch_coord_x - x) ? (byte) 1
                                : (byte) dirVertical;
                    }
                    if (touch_drag_dir != -1) {
                        // The vertical step is 10 pixels, or TOUCH_DRAG_SPEED_TEXT when the panel
                        // shows text.
                        touch_drag_count_diff = touch_drag_dir == 0
                                ? (touch_coord_y - y) / (!panel_is_text ? (byte) 10 : TOUCH_DRAG_SPEED_TEXT)
                                : (x - touch_coord_x) / 30;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    void pointerReleased_(int x, int y) {
        // Reset on every release so a soft key from an earlier gesture cannot block this one.
        bSoft = false;
        if (!touch_dragged) {
            // left soft key area
            if (x < touch_coords[0][10] + touch_coords[2][10] && y >= touch_coords[1][10]) {
                // On the map, the left soft key confirms with 5 while placing and sends 11
                // otherwise; everywhere else it sends 10.
                if (canv.game_state == 1 && panel_curr < 0) {
                    iphone_rsk_real = false;
                    if (cur_bu >= 0) {
                        touchKeyCode((byte) 5, 0);
                    } else {
                        touchKeyCode((byte) 11, 0);
                    }
                } else {
                    touchKeyCode((byte) 10, 0);
                }
                // Marks the release as used, so it is not taken again as a map tap below.
                bSoft = true;
            } else if (x >= touch_coords[0][11] && y >= touch_coords[1][11]) {
                // right soft key area
                if (canv.game_state == 1) {
                    // Records that key 11 came from the right soft key rather than from the left
                    // soft key on the map.
                    iphone_rsk_real = true;
                }
                touchKeyCode((byte) 11, 0);
                // When nothing is in progress on the map, bSoft stays false, so the cursor below
                // still moves to the released cell.
                if (canv.game_state == 1 && panel_curr < 0 && cur_bu_rally == 0 && cur_bu < 0 && group_x < 0
                        && un_groups[0][50] <= 0) {
                    bSoft = false;
                } else {
                    bSoft = true;
                }
            }
        }
        // Like the press, this path subtracts the top strip; y is first clamped to 0..SSZ_H - 1.
        if (!bSoft && !bMove && canv.game_state == 1 && panel_curr == -1) {
            // y is clamped but not floored at 15, unlike the drag path.
            y = this.ai.putInConstraints(y, 0, GreatCanvas.SSZ_H - 1);
            Ai ai = this.ai;
            if (this.ai.scr_x + 8 == this.ai.map_w) {}
            // Recomputed from the release point, so the tests below see the cell under the finger,
            // not the one the drag left.
            cur_x = (byte) ai.putInConstraints((x + 0) / 30 + this.ai.scr_x, 0, this.ai.map_w - 1);
            cur_y = (byte) this.ai.putInConstraints(((this.ai.scr_y + this.ai.scr_h_curr == this.ai.map_h
                    ? (20 - (canv.PORT_DOUBLE_PAINT ? (int) GreatCanvas.SSZ_H : GreatCanvas.SSZ_H - 15 - 15) % 20) % 20
                    : 0) + y - (canv.PORT_DOUBLE_PAINT ? 0 : 15)) / 20 + this.ai.scr_y, 0, this.ai.map_h - 1);
        }
        // bMove only blocks the cursor update of the release during which it was set.
        bMove = false;
        if (!touch_dragged) {
            if (!bSoft) {
                switch (canv.game_state) {
                    case 0:
                        // keys whose bit is clear in 340 react on release
                        for (byte i = 0; i < 12; i++) {
                            // Release fires only the keys whose bit is clear in 340: 0, 1, 3, 5,
                            // 7, 9, 10 and 11.
                            if ((340 >> i & 1) == 0 && x >= touch_coords[0][i]
                                    && x < touch_coords[0][i] + touch_coords[2][i] && y >= touch_coords[1][i]
                                    && y < touch_coords[1][i] + touch_coords[3][i]) {
                                touchKeyCode(i, 0);
                                break;
                            }
                        }
                        // In menu 8, keys 1, 3 and 7 pick the first, second or third visible line
                        // and confirm it at once with key 5.
                        if (menu_curr == 8) {
                            switch (touch_key_code) {
                                case 1:
                                    menu_pos = menu_first_line;
                                    touchKeyCode((byte) 5, 0);
                                    touch_pause = 0;
                                    break;
                                case 3:
                                    menu_pos = menu_first_line + 1;
                                    touchKeyCode((byte) 5, 0);
                                    touch_pause = 0;
                                    break;
                                case 7:
                                    menu_pos = menu_first_line + 2;
                                    touchKeyCode((byte) 5, 0);
                                    touch_pause = 0;
                                    break;
                                default:
                                    break;
                            }
                            break;
                        }
                        // Plain menus (text bit clear) that are not one of menus 12, 9, 62, 16 or
                        // 18 are chosen by tapping lines in the x range 70 to 169.
                        if ((misc_data[misc_data_off[89] + (menu_curr >> 3)] & 1 << (menu_curr & 7)) == 0
                                && menu_curr != 12 && menu_curr != 9 && menu_curr != 62 && menu_curr != 16
                                && menu_curr != 18) {
                            // tap on a menu line selects it
                            if (y >= menu_y - 4
                                    && y < menu_y - 4 + Math.min(menu_on_screen_count, menu_count) * MENU_INTERVAL
                                    && x >= 70 && x < 170) {
                                // Example: menu_y 100 and MENU_INTERVAL 20 with y = 147 gives (147
                                // + 4 - 100) / 20 = 2, the third visible line.
                                menu_pos = menu_first_line + (y + 4 - menu_y) / MENU_INTERVAL;
                                touchKeyCode((byte) 5, 0);
                                touch_pause = 0;
                            }
                            break;
                        }
                        // For the remaining menus, a tap inside the 150-pixel box centred
                        // vertically (x 45 to 194) sends a soft key, but only if the canvas holds
                        // no key.
                        if (canv.key_code == -1 && menu_curr != 62 && x >= 45 && y >= (GreatCanvas.SSZ_H - 150) / 2
                                && x < 195 && y < (GreatCanvas.SSZ_H + 150) / 2) {
                            // The bitset at misc_data_off[90] chooses which key the tap sends: 10
                            // if the menu's bit is set, 11 if not.
                            touchKeyCode((misc_data[misc_data_off[90] + (menu_curr >> 3)] & 1 << (menu_curr & 7)) != 0
                                    ? (byte) 10 : (byte) 11, 0);
                        }
                        break;
                    case 1:
                        if (panel_curr == -1) {
                            // This is the same scan of the four listed keys as on press.
                            int i = 0;
                            while (i < 4) {
                                if (x < touch_coords[0][misc_data[misc_data_off[66] + i]] || x
                                        >= touch_coords[0][misc_data[misc_data_off[66] + i]]
                                        + touch_coords[2][misc_data[misc_data_off[66] + i]]
                                        || y < touch_coords[1][misc_data[misc_data_off[66] + i]] || y
                                        >= touch_coords[1][misc_data[misc_data_off[66] + i]]
                                        + touch_coords[3][misc_data[misc_data_off[66] + i]]) {
                                    i++;
                                    continue;
                                }
                                // Only the fourth listed key fires on release, as key 10; the
                                // first three already fired on press.
                                if (i >= 3) {
                                    touchKeyCode((byte) 10, 0);
                                }
                                break;
                            }
                            if (i >= 4) {
                                for (i = 2; i <= 8 && (x < touch_coords[0][i]
                                        || x >= touch_coords[0][i] + touch_coords[2][i] || y < touch_coords[1][i]
                                        || y >= touch_coords[1][i] + touch_coords[3][i]); i += 2) {}
                                // Key 8 with groups present sets touch_centry_on_group.
                                if (i <= 8) {
                                    if (i == 8 && un_groups[0][50] > 0) {
                                        touch_centry_on_group = true;
                                    } else if (i == 2 && context_type > 0) {
                                        // With a context, key 2 toggles: the first tap opens the
                                        // menu, and the second sets siege mode and closes it.
                                        if (!context_menu_open) {
                                            context_menu_open = true;
                                        } else {
                                            touch_siege_mode = true;
                                            context_menu_open = false;
                                        }
                                    } else if (i == 4 && context_type > 1 && context_menu_open) {
                                        // Key 4 works only while a context menu of type above 1 is
                                        // open; it turns on aiming at territory and closes the
                                        // menu.
                                        cursor_territory_as_aim = true;
                                        context_menu_open = false;
                                    } else {
                                        // Any other key hit counts as a plain map tap.
                                        i = 9;
                                    }
                                }
                                if (i > 8) {
                                    if (cur_bu >= 0) {
                                        // a second tap inside the building frame confirms placement
                                        if (cur_x >= cur_x_old && cur_x < cur_x_old + canv.arr_i_byte[18][cur_bu]
                                                && cur_y >= cur_y_old && cur_y < cur_y_old + canv.arr_i_byte[19][cur_bu]) {
                                            // The frame was hit at the snapshot position, so that
                                            // position is kept and key 5 confirms placement.
                                            cur_x = cur_x_old;
                                            cur_y = cur_y_old;
                                            touchKeyCode((byte) 5, 0);
                                        } else {
                                            // Otherwise the frame moves, centred on the tapped
                                            // cell, and waits for a confirming tap.
                                            cur_x = (byte) Math.max(cur_x - canv.arr_i_byte[18][cur_bu] / 2, 0);
                                            cur_y = (byte) Math.max(cur_y - canv.arr_i_byte[19][cur_bu] / 2, 0);
                                        }
                                        // Set on both outcomes, so the frame's area is checked
                                        // after every placing tap.
                                        bVerifyBuildingArea = true;
                                        break;
                                    }
                                    // A map tap selects with key 5 only if no key is pending,
                                    // either from the canvas or from an earlier touch such as key
                                    // 11 from the right soft key.
                                    if (canv.key_code == -1 && touch_key_code == -1) {
                                        touchKeyCode((byte) 5, 0);
                                    }
                                }
                            }
                            break;
                        }
                        // With a panel open, release fires the keys whose bit is clear in 340.
                        for (byte i = 0; i < 12; i++) {
                            if ((340 >> i & 1) == 0 && x >= touch_coords[0][i]
                                    && x < touch_coords[0][i] + touch_coords[2][i] && y >= touch_coords[1][i]
                                    && y < touch_coords[1][i] + touch_coords[3][i]) {
                                touchKeyCode(i, 0);
                                break;
                            }
                        }
                        break;
                    case 2:
                        // On the minimap screen every key 0 to 11 fires on release, with no split
                        // by the 340 mask.
                        for (byte i = 0; i < 12; i++) {
                            if (x >= touch_coords[0][i] && x < touch_coords[0][i] + touch_coords[2][i]
                                    && y >= touch_coords[1][i] && y < touch_coords[1][i] + touch_coords[3][i]) {
                                touchKeyCode(i, 0);
                                break;
                            }
                        }
                        // tap on the minimap moves its cursor there
                        if (x >= minimap_x && x <= minimap_x + minimap_w && y >= minimap_y && y <= minimap_y + minimap_h) {
                            // Example: minimap_x 20, scale 2, dx 5 and x = 41 give 5 + 21 / 2 =
                            // 15; the edges count as inside because of the <= tests.
                            minimap_cur_x = minimap_dx + (x - minimap_x) / minimap_scale;
                            minimap_cur_y = minimap_dy + (y - minimap_y) / minimap_scale;
                            touchKeyCode((byte) 5, 0);
                        }
                        break;
                    default:
                        break;
                }
            }
        } else if (canv.game_state == 1 && panel_curr == -1) {
            // After a drag, a building frame is re-centred on the cell where the finger lifted.
            if (cur_bu >= 0) {
                cur_x = (byte) Math.max(cur_x - canv.arr_i_byte[18][cur_bu] / 2, 0);
                cur_y = (byte) Math.max(cur_y - canv.arr_i_byte[19][cur_bu] / 2, 0);
            } else if (group_x >= 0 || touch_group_x_set) {
                // A drag that built a selection frame ends by confirming it with key 5.
                touchKeyCode((byte) 5, 0);
            }
        }
    }

    // dbg_pos identifies the call site and is not used
    void touchKeyCode(byte c, int dbg_pos) {
        // Storing the same code again leaves touch_key_taken as it was, so repeated calls during a
        // drag do not re-arm a key that was already handled.
        if (touch_key_code != c) {
            touch_key_taken = false;
            touch_key_code = c;
        }
    }
}
