/*
 * Draws the contents of individual slots in the game's UI panels: a bottom bar, a unit creation
 * panel, a building panel, an upgrade panel and a text or dialog panel. Each render method takes a
 * slot id, an item index within that slot, a sprite index and a position, and switches on the slot
 * to draw a sprite, an animation frame, a bar or a number. Slot 15 in every panel except
 * renderPanelName records a touch rectangle in touch_coords. The rectangle's width and height come
 * from rows 3 and 4 of canv.arr_i_byte. The text-based panels depend on call order: one slot item
 * stores the top-left corner while text_to_built is set, and a later item measures the box, builds
 * the text and clears the flag.
 */
package com.jalrorel.game.artofwar2.s0;

import com.jalrorel.game.artofwar2.Graphics;

public class Render {

    /**
     * When menu_curr equals this value, renderPanelText takes its header and body from
     * strDialogWindowHeader and strDialogWindowText instead of indexed text.
     */
    static final byte MENU_HC_QUESTION;

    int group_curr;
    GreatCanvas canv;
    Ai ai;
    DrawText text_new_;
    /**
     * Four rows: x, y, width and height. Each column is one touch region, selected by the w index
     * chosen in the slot 15 branches.
     */
    int[][] touch_coords;
    /**
     * Tables packed into one array; entry i of table k is read as misc_data[misc_data_off[k] + i].
     */
    private byte[] misc_data;
    private short[] misc_data_off;
    private short[] mish_data;
    private short[] mish_data_off;
    int text_curr;
    boolean text_to_built;
    int menu_curr;
    int menu_count;
    int menu_pos;
    /**
     * Count per menu_pos entry; the unit panel shows its increase button only below 50 and its
     * decrease button only above 0.
     */
    byte[] menu_unit_count = new byte[5];
    short cur_dyn;
    int licence_curr;
    int create_set_curr;
    private byte[] un;
    private byte[][] un_groups;
    byte[] create_curr = new byte[6];
    byte[] create_icons_ = new byte[7];
    private byte[][] un_data;
    byte[] bu_create_icons_ = new byte[16];
    int text_x;
    int text_y;
    int text_w;
    int text_h;
    byte buf_cur;
    private Graphics[] buf_g;
    boolean bu_erase_shown;

    /**
     * Per-button animation frame passed to renderAnimation; a negative value skips the animation.
     * The bottom panel uses index cur_slot - 2, and the arrow buttons use 10 to 13.
     */
    byte[] red_flash_tick = new byte[16];
    private String strDialogWindowHeader;
    private String strDialogWindowText;
    /**
     * Assigned immediately before the bar renderElement calls, holding the width of the segment
     * being drawn.
     */
    int life_w;

    void renderPanelBottom(int cur_slot, int cur_slot_item, int o_i_cur, int x, int y) {
        int w;
        switch (cur_slot) {
            case 6:
                // When panels are not transparent, the next sprite index is drawn instead.
                renderSprite(o_i_cur + (canv.PORT_TRANSPARENT_PANELS ? 0 : 1), x, y);
                break;
            case 15:
                // register the touch area of this slot item
                if (cur_slot_item > 0 && cur_slot_item < 3 || canv.game_state == 1) {
                    w = (int) misc_data[misc_data_off[66] + cur_slot_item - (canv.game_state
                            == 1 ? 0 : 1)];
                    touch_coords[0][w] = x;
                    touch_coords[1][w] = y;
                    touch_coords[2][w] = canv.arr_i_byte[3][o_i_cur];
                    touch_coords[3][w] = canv.arr_i_byte[4][o_i_cur];
                }
                break;
            default:
                if (canv.game_state != 2) {
                    // Slot 2 uses red_flash_tick[0], slot 3 uses [1], and so on.
                    if (cur_slot_item == 1 && red_flash_tick[cur_slot + 0 - 2] >= 0) {
                        renderAnimation(o_i_cur, x, y, red_flash_tick[cur_slot + 0 - 2], -1);
                    }

                    // cur_slot is one-based against group_curr, so slot 3 is the selected slot
                    // when group_curr is 2. Only the selected slot draws its item 0 sprite.
                    if (cur_slot - 1 == group_curr) {
                        if (cur_slot_item == 0) {
                            renderSprite(o_i_cur, x, y);
                        } else if (cur_slot_item > 1) {
                            // With the default font, value labels other than item 2 move 2 down
                            // and 1 left.
                            if (ImageFont.defaultFont && cur_slot_item != 2) {
                                y += 2;
                                --x;
                            }

                            // Item 2 prints un_groups[cur_slot - 1][50]; other items print table
                            // 66 entry cur_slot - 2. The last argument is 2 for the selected slot
                            // and 1 for the others.
                            text_new_.setString(x, y, cur_slot_item == 2 ? 1 : 0, (cur_slot_item == 2 ? (int) un_groups[cur_slot
                                    - 1][50] : (int) misc_data[misc_data_off[66] + cur_slot
                                    - 2]) + "", cur_slot_item != 2 ? 2 : -1);
                        }
                    } else if (cur_slot_item > 1) {
                        if (ImageFont.defaultFont && cur_slot_item != 2) {
                            y += 2;
                            --x;
                        }

                        text_new_.setString(x, y, cur_slot_item == 2 ? 1 : 0, (cur_slot_item == 2 ? (int) un_groups[cur_slot
                                - 1][50] : (int) misc_data[misc_data_off[66] + cur_slot
                                - 2]) + "", cur_slot_item != 2 ? 1 : -1);
                    }
                } else if (cur_slot > 2 && cur_slot < 5 && cur_slot_item > 1) {
                    text_new_.setString(x, y, cur_slot_item == 2 ? 1 : 0, cur_slot_item == 2 ? (cur_slot == 3 ? "-" : "+")
                            : ((int) misc_data[misc_data_off[66] + cur_slot - 3]) + "", cur_slot_item
                            != 2 ? 1 : -1);
                }
        }
    }

    void renderPanelUnits(int cur_slot, int cur_slot_item, int o_i_cur, int x, int y) {
        int w;
        // Two-level lookup. Table 2s+96 (s = create_set_curr) gives, for page create_curr[s], a
        // start index into table 2s+95, and menu_pos is added to it. For example, s = 1 reads
        // tables 98 and 97.
        byte un_id = misc_data[misc_data_off[create_set_curr * 2 + 95] + misc_data[misc_data_off[create_set_curr * 2 + 96]
                + create_curr[create_set_curr]
        ] + menu_pos];
        byte un_type = ai.un_types_curr[un_id];
        switch (cur_slot) {
            case 0:
                // The previous arrow needs an earlier entry; the next arrow (slot 1) needs
                // menu_pos below menu_count - 1.
                if (menu_pos > 0) {
                    if (cur_slot_item == 0) {
                        renderSprite(o_i_cur, x, y);
                    } else if (red_flash_tick[10] >= 0) {
                        renderAnimation(o_i_cur, x, y, red_flash_tick[10], -1);
                    }
                }
                break;
            case 1:
                if (menu_pos < menu_count - 1) {
                    if (cur_slot_item == 0) {
                        renderSprite(o_i_cur, x, y);
                    } else if (red_flash_tick[11] >= 0) {
                        renderAnimation(o_i_cur, x, y, red_flash_tick[11], -1);
                    }
                }
                break;
            case 2:
                if (menu_unit_count[menu_pos] < 50) {
                    if (cur_slot_item == 0) {
                        renderSprite(o_i_cur, x, y);
                    } else if (red_flash_tick[12] >= 0) {
                        renderAnimation(o_i_cur, x, y, red_flash_tick[12], -1);
                    }
                }
                break;
            case 3:
                if (menu_unit_count[menu_pos] > 0) {
                    if (cur_slot_item == 0) {
                        renderSprite(o_i_cur, x, y);
                    } else if (red_flash_tick[13] >= 0) {
                        renderAnimation(o_i_cur, x, y, red_flash_tick[13], -1);
                    }
                }
                break;
            case 4:
                // Unit names are fixed strings starting at id 49.
                text_new_.setFixedString(x, y, 1, un_id + 49);
                break;
            case 5:
                // Same lookup as un_id, so w equals create_icons_[un_id].
                w = (int) create_icons_[misc_data[misc_data_off[create_set_curr * 2 + 95]
                        + misc_data[misc_data_off[create_set_curr * 2 + 96]
                        + create_curr[create_set_curr]] + menu_pos]];

                renderSprite(o_i_cur + w, x, y);
                break;
            case 6:
                text_new_.setString(x, y, 1, ((int) menu_unit_count[menu_pos]) + "", -1);
                break;
            case 7:
                text_new_.setString(x, y, 1, ((int) un_data[4][un_type]) + "", -1);
                break;
            case 8:
                text_new_.setString(x, y, 1, ((int) un_data[2][un_type]) + "", -1);
                break;
            case 9:
                // Shows 10 minus the stored stat.
                text_new_.setString(x, y, 1, (10 - (int) un_data[0][un_type]) + "", -1);
                break;
            case 10:
                // Price is scaled by un_price_decr[0] tenths, multiplied before dividing: base 30
                // with factor 8 gives 240 / 10 = 24.
                text_new_.setString(x, y, 1, ((int) mish_data[mish_data_off[5] + un_type] * ai
                        .un_price_decr[0] / 10) + "", -1);
                break;
            case 11:
                // Only the entry whose position matches un[-cur_dyn + 6868] gets the bar.
                if (menu_pos == un[-cur_dyn + 6868]) {
                    if (cur_slot_item == 0) {
                        renderSprite(o_i_cur, x, y);
                    } else {
                        int i = 0;
                        // Limit is the table 42 value for the type, times bu_counter_limit for the
                        // level looked up through table 94, divided by 10.
                        int u_life_limit = misc_data[misc_data_off[42] + un_type]
                                * ai.bu_counter_limit[misc_data[misc_data_off[94]
                                + un[-cur_dyn + 5656]]] / 10;
                        // Scales the current value to a 52-pixel bar. The bar is drawn as full
                        // segments of the unsigned byte width at arr_i_byte[3][1402], then one
                        // remainder segment. For value 30 of 60, line_w is 26; with width 8,
                        // segments go at x, x+8 and x+16, then life_w becomes 2 at x+24.
                        int line_w = (un[-cur_dyn + 6565] * 52) / u_life_limit;
                        for (i = 0; i < line_w / (canv.arr_i_byte[3][1402] & 0x00ff); ++i) {
                            life_w = canv.arr_i_byte[3][1402] & 0x00ff;
                            renderElement(o_i_cur, x + (i * life_w), y);
                        }

                        life_w = line_w % (canv.arr_i_byte[3][1402] & 0x00ff);
                        renderElement(o_i_cur, x + (i * (canv.arr_i_byte[3][1402] & 0x00ff)), y);
                    }
                }
                break;
            case 15:
                // Maps items to touch regions: 0→4, 1→6, 2→2, 3→8, 4→1, 5→0, 6→3, anything else→5.
                if (cur_slot_item == 0) {
                    w = 4;
                } else if (cur_slot_item == 1) {
                    w = 6;
                } else if (cur_slot_item == 2) {
                    w = 2;
                } else if (cur_slot_item == 3) {
                    w = 8;
                } else if (cur_slot_item == 4) {
                    w = 1;
                } else if (cur_slot_item == 5) {
                    w = 0;
                } else if (cur_slot_item == 6) {
                    w = 3;
                } else {
                    w = 5;
                }

                touch_coords[0][w] = x;
                touch_coords[1][w] = y;
                touch_coords[2][w] = canv.arr_i_byte[3][o_i_cur];
                touch_coords[3][w] = canv.arr_i_byte[4][o_i_cur];
        }
    }

    void renderPanelBuildings(int cur_slot, int cur_slot_item, int o_i_cur, int x, int y) {
        int w;
        // Same two-level lookup as in renderPanelUnits; the result then indexes table 93 to get
        // the building type.
        byte un_id = misc_data[misc_data_off[create_set_curr * 2 + 95] + misc_data[misc_data_off[create_set_curr * 2 + 96]
                + create_curr[create_set_curr]
        ] + menu_pos];
        byte bu_type = misc_data[misc_data_off[93] + un_id];
        switch (cur_slot) {
            case 0:
                if (menu_pos > 0) {
                    if (cur_slot_item == 0) {
                        renderSprite(o_i_cur, x, y);
                    } else if (red_flash_tick[10] >= 0) {
                        renderAnimation(o_i_cur, x, y, red_flash_tick[10], -1);
                    }
                }
                break;
            case 1:
                if (menu_pos < menu_count - 1) {
                    if (cur_slot_item == 0) {
                        renderSprite(o_i_cur, x, y);

                    } else if (red_flash_tick[11] >= 0) {
                        renderAnimation(o_i_cur, x, y, red_flash_tick[11], -1);
                    }
                }
                break;
            case 2:
                // Building names are fixed strings starting at id 63.
                text_new_.setFixedString(x, y, 1, un_id + 63);
                break;
            case 3:
                w = bu_create_icons_[un_id];

                renderSprite(o_i_cur + w, x, y);
                break;
            case 4:
                // Value from mish_data list 6 and table 61, both indexed by building type.
                text_new_.setString(x, y, 1, ((int) mish_data[mish_data_off[6] + bu_type]) + "", -1);
                break;
            case 5:
                text_new_.setString(x, y, 1, ((int) misc_data[misc_data_off[61] + bu_type]) + "", -1);
                break;
            case 15:
                // Maps items to touch regions: 0→4, 1→6, 2→0, 3→3, anything else→5.
                if (cur_slot_item == 0) {
                    w = 4;
                } else if (cur_slot_item == 1) {
                    w = 6;
                } else if (cur_slot_item == 2) {
                    w = 0;
                } else if (cur_slot_item == 3) {
                    w = 3;
                } else {
                    w = 5;
                }

                touch_coords[0][w] = x;
                touch_coords[1][w] = y;
                touch_coords[2][w] = canv.arr_i_byte[3][o_i_cur];
                touch_coords[3][w] = canv.arr_i_byte[4][o_i_cur];
        }
    }

    void renderPanelLabs(int cur_slot, int cur_slot_item, int o_i_cur, int x, int y) {
        int w;
        switch (cur_slot) {
            case 0:
                // Browse arrows show only while un[-cur_dyn + 6868] is negative and keyUpgradeNext
                // finds an entry in that direction.
                if (un[-cur_dyn + 6868] < 0) {
                    if (keyUpgradeNext(menu_pos, -1) >= 0) {
                        if (cur_slot_item == 0) {
                            renderSprite(o_i_cur, x, y);
                        } else if (red_flash_tick[10] >= 0) {
                            renderAnimation(o_i_cur, x, y, red_flash_tick[10], -1);
                        }
                    }
                }
                break;
            case 1:
                if (un[-cur_dyn + 6868] < 0) {
                    if (keyUpgradeNext(menu_pos, 1) >= 0) {
                        if (cur_slot_item == 0) {
                            renderSprite(o_i_cur, x, y);
                        } else if (red_flash_tick[11] >= 0) {
                            renderAnimation(o_i_cur, x, y, red_flash_tick[11], -1);
                        }
                    }
                }
                break;
            case 2:
                // Item 0 stores the corner and item 1 builds text menu_pos + 61 in the measured
                // box. Clearing the flag stops rebuilding until it is set again.
                if (text_to_built) {
                    if (cur_slot_item == 0) {
                        text_x = x;
                        text_y = y;
                    } else {
                        text_w = x - text_x;
                        text_h = y - text_y;
                        text_new_.buildIndex(text_x, text_y, text_w, text_h, 1, menu_pos + 61, 1);
                        text_to_built = false;
                    }
                }

                if (cur_slot_item == 1) {
                    text_new_.renderRawtext(buf_g[buf_cur]);
                    if (ImageFont.defaultFont) {
                        // With the default font, sprite 1999 at x 87 shows while lines remain
                        // below the visible window, and sprite 1998 at x 145 shows once scrolled
                        // past the first line.
                        if (text_new_.rawtext_lines_count > text_new_.rawtext_lines_on_screen + text_new_.rawtext_first_line) {
                            renderSprite(1999, 87, text_y - 16);
                        }

                        if (text_new_.rawtext_first_line > 0) {
                            renderSprite(1998, 145, text_y - 16);
                        }
                    }
                }
                break;
            case 3:
                if (cur_slot_item == 0) {
                    renderSprite(o_i_cur + menu_pos, x, y);
                } else if ((ai.upgrades_allowed & (1L << menu_pos)) == 0L) {
                    renderSprite(o_i_cur, x, y);
                } else if ((ai.upgrades_made & (1L << menu_pos)) != 0L
                        && un[-cur_dyn + 6868] < 0) {
                    renderSprite(o_i_cur + 1, x, y);
                }
                break;
            case 4:
                text_new_.setString(x, y, 1, ((int) mish_data[mish_data_off[7] + menu_pos]) + "", -1);
                break;
            case 5:
                if (un[-cur_dyn + 6868] >= 0) {
                    if (cur_slot_item == 0) {
                        renderSprite(o_i_cur, x, y);
                    } else {
                        // Progress bar 34 pixels wide: current value times 34 over the value at
                        // 6767.
                        life_w = (un[-cur_dyn + 6565] * 34) / un[-cur_dyn + 6767];
                        renderElement(o_i_cur, x, y);
                    }
                }
                break;
            case 15:
                if (cur_slot_item == 0) {
                    w = 4;
                } else if (cur_slot_item == 1) {
                    w = 6;
                } else if (cur_slot_item == 2) {
                    w = 0;
                } else if (cur_slot_item == 3) {
                    w = 3;
                } else {
                    w = 5;
                }

                touch_coords[0][w] = x;
                touch_coords[1][w] = y;
                touch_coords[2][w] = canv.arr_i_byte[3][o_i_cur];
                touch_coords[3][w] = canv.arr_i_byte[4][o_i_cur];

                // Extra regions 8 and 2 sit at fixed x positions 62 and 120, 35 above text_y, with
                // size 50 by 45. They are written only while the matching scroll sprite condition
                // holds.
                if (ImageFont.defaultFont) {
                    if (text_new_.rawtext_lines_count > text_new_.rawtext_lines_on_screen + text_new_.rawtext_first_line) {
                        touch_coords[0][8] = 62;
                        touch_coords[1][8] = text_y - 35;
                        touch_coords[2][8] = 50;//Width
                        touch_coords[3][8] = 45;//Height
                    }

                    if (text_new_.rawtext_first_line > 0) {
                        touch_coords[0][2] = 120;
                        touch_coords[1][2] = text_y - 35;
                        touch_coords[2][2] = 50;//Width
                        touch_coords[3][2] = 45;//Height
                    }
                }
        }
    }

    /**
     * Draws nothing for any slot.
     */
    void renderPanelName(int cur_slot, int o_i_cur, int x, int y) {
    }

    void renderPanelText(int cur_slot, int cur_slot_item, int o_i_cur, int x, int y) {
        int w;
        int txt = -1;

        // When no menu is open and bu_erase_shown is set, the header is the building name from
        // un[-cur_dyn + 5656] + 63.
        if (menu_curr < 0 && bu_erase_shown) {
            txt = un[-cur_dyn + 5656] + 63;
        } else {
            // text_curr 12–21 and 61–84 read table 82 at text_curr + 7. Values 85–93 map to 63 and
            // up, with 93 skipping 7 ahead: 93 gives 63 + 8 + 7 = 78. Values 94–100 map to 49 and
            // up. Values 22–60 and 101+ leave no header.
            if ((menu_curr != 17) && text_curr >= 12) {
                if (text_curr < 101 && (text_curr < 22 || text_curr >= 61)) {
                    if (text_curr < 85) {
                        txt = misc_data[misc_data_off[82] + text_curr - 12 + 19];
                    } else if (text_curr < 94) {
                        txt = text_curr + 63 - 85 + (text_curr - 85 == 8 ? 7 : 0);
                    } else if (text_curr < 101) {
                        txt = text_curr + 49 - 94;
                    } else {
                        txt = -1;
                    }
                }
            } else {
                // Reached for menu 17 or text_curr below 12; the header is table 82 at menu_curr.
                txt = misc_data[misc_data_off[82] + menu_curr] + 0;
            }
        }

        boolean bGotHeader;
        if (txt >= 0) {
            bGotHeader = true;
        } else {
            bGotHeader = false;
        }
        // For the question dialog, the header depends only on whether strDialogWindowHeader is
        // set.
        if(menu_curr == MENU_HC_QUESTION ){
            if(strDialogWindowHeader != null){
                bGotHeader = true;
            }else{
                bGotHeader = false;
            }
            
        }
        

        switch (cur_slot) {
            case 0:
                if (bGotHeader) {
                    switch (cur_slot_item) {
                        case 0:
                            if (menu_curr != MENU_HC_QUESTION) {
                                text_new_.setFixedString(x, y, 1, txt); //- Header 
                            } else {
                                text_new_.setString(x, y, 1, strDialogWindowHeader, -1);
                            }
                            break;
                        case 1:
                            renderSprite(o_i_cur, x, y);
                            break;
                    }
                }
                break;
            case 1:
                // The body's top-left is the item after the header line, or item 0 when there is
                // no header.
                if ((bGotHeader && cur_slot_item == 1 || !bGotHeader && cur_slot_item == 0) && text_to_built) {
                    text_x = x;
                    text_y = y;
                }
                break;
            case 2:
                if (text_to_built) {
                    text_w = x - text_x;
                    text_h = y - text_y;

                    if (menu_curr == MENU_HC_QUESTION) {
                        if (strDialogWindowText != null) {
                            text_new_.buildIndexHC(text_x, text_y, text_w, text_h, strDialogWindowText, 3);
                        } else {
                            DrawText.S2DBuilded_Clear();
                        }
                    } else {
                        // Mode 2 for menus 15 and 17, otherwise 1. The last argument is 0 for menu
                        // 17, otherwise 1 for text_curr below 12, text_curr 61 or above, or menus
                        // 30 and 31, except text_curr 126, which falls to 3 with every other case.
                        text_new_.buildIndex(text_x, text_y, text_w, text_h, menu_curr != 17 && menu_curr != 15 ? 1 : 2, text_curr,
                                menu_curr == 17 ? 0 : (text_curr < 12 || text_curr >= 61 || menu_curr == 30 || menu_curr
                                == 31) && text_curr != 126 ? 1 : 3);
                    }

                    text_to_built = false;
                }
                // Draws the built text on every call, including calls where nothing was rebuilt.
                text_new_.renderRawtext(buf_g[buf_cur]);
                break;
            case 3:
                // The down scroll control shows until the text end is reached, and the up control
                // (slot 4) until the start; they flash with indices 13 and 12.
                if (!text_new_.txt_end) {
                    if (cur_slot_item == 0) {
                        renderElement(o_i_cur, x, y);
                    } else if (red_flash_tick[13] >= 0) {
                        renderAnimation(o_i_cur, x, y, red_flash_tick[13], -1);
                    }
                }
                break;
            case 4:

                if (!text_new_.txt_start) {
                    if (cur_slot_item == 0) {
                        renderElement(o_i_cur, x, y);
                    } else if (red_flash_tick[12] >= 0) {
                        renderAnimation(o_i_cur, x, y, red_flash_tick[12], -1);
                    }
                }
                break;
            case 5:
                if (menu_curr == 30 || menu_curr == 31) {
                    // The licence sprite is picked by licence_curr and drawn 14 lower with the
                    // default font.
                    y = ImageFont.defaultFont ? y + 14 : y;
                    renderSprite(licence_curr + o_i_cur, x, y);
                }
                break;
            case 15:
                // Item 0 fills touch region 8 and every other item fills region 2.
                if (cur_slot_item == 0) {
                    w = 8;
                } else {
                    w = 2;
                }

                touch_coords[0][w] = x;
                touch_coords[1][w] = y;
                touch_coords[2][w] = canv.arr_i_byte[3][o_i_cur];
                touch_coords[3][w] = canv.arr_i_byte[4][o_i_cur];
        }
    }

}
