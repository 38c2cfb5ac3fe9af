/*
 * Draws the game's interface: softkey and context-menu panel items, the minimap, and the menu
 * screen, and checks whether a building fits at a map cell. The panel methods are called once per
 * slot and item, with a base sprite index and a position. Slot 15 records touch rectangles in
 * touch_coords instead of drawing. Drawing uses two buffers: when draw_back is not -1, the
 * background is first redrawn into buffer 0 and draw_back is reset to -1. Buffer 0 is then copied
 * into buffer 1, and overlays go on top there. Fog is stored as packed bits, with each int holding
 * 32 map columns.
 */
package com.jalrorel.game.artofwar2.s0;

import com.jalrorel.game.artofwar2.Graphics;
import com.jalrorel.game.artofwar2.Image;
import java.io.IOException;

public class Render {
    DrawText text_new_;

    /**
     * Slot 0 uses the left softkey flags and flash entry 14, and slot 1 uses the right ones and
     * entry 15. Item 2 plays the pressed flash while its tick is non-negative. Other items draw
     * the base sprite or the next one.
     */
    void renderPanelSoftkeys(int cur_slot, int cur_slot_item, int o_i_cur, int x, int y) {
        int sprite_shift;
        switch (cur_slot) {
            default:
                break;

            case 1:
                // Skips the right softkey in several cases. In menus, it is skipped when this
                // menu's bit in misc table 91 is clear; the byte is menu_curr >> 3 and the bit is
                // menu_curr & 7, so menu 13 tests bit 5 of byte 1. It is also skipped when the
                // question or custom dialog disables RSK. In game state 1, it is skipped when
                // nothing is selected and un_groups[0][50] is not positive.
                if (canv.game_state == 0 && (misc_data[misc_data_off[91] + (menu_curr >> 3)] & 1 << (menu_curr & 7)) == 0 && (back_is_menu || cur_slot_item > 0) && (menu_curr != MENU_HC_QUESTION || !bDialogWindowRSK && bDialogWindowMenuBack) && (menu_curr != MENU_HC_CUSTOM_MENU || !bHCCustomMenuRSK) || canv.game_state == 0 && (menu_curr == MENU_HC_QUESTION && !bDialogWindowRSK && bDialogWindowMenuBack || menu_curr == MENU_HC_CUSTOM_MENU && !bHCCustomMenuRSK) || cur_slot_item > 0 && menu_curr == MENU_HC_QUESTION && !bDialogWindowRSK || canv.game_state == 1 && panel_curr < 0 && cur_bu_rally == 0 && cur_bu < 0 && group_x < 0 && un_groups[0][50] <= 0) {
                    break;
                }
                if (cur_slot_item == 2) {
                    if (red_flash_tick[15] >= 0) {
                        renderAnimation(o_i_cur, x, y, red_flash_tick[15], -1);
                    }
                    break;
                }
                // The alternate sprite is used only for item 1 in game state 1 when no building,
                // group, rally or panel is active and un_groups[0][50] is exactly zero.
                sprite_shift = cur_slot_item != 1 || cur_bu >= 0 || group_x >= 0 || cur_bu_rally != 0 || panel_curr != -1 || canv.game_state != 1 || un_groups[0][50] != 0 ? 0 : 1;
                renderSprite(o_i_cur + sprite_shift, x, y);
                break;

            case 0:
                // Same hiding rules as the right softkey, but against misc table 90 and the LSK
                // flags. Menu 3 also hides the left key when Porting.strSupportURL is null.
                if (canv.game_state == 0 && (misc_data[misc_data_off[90] + (menu_curr >> 3)] & 1 << (menu_curr & 7)) == 0 && (back_is_menu || cur_slot_item > 0) && (menu_curr != MENU_HC_QUESTION || !bDialogWindowLSK && bDialogWindowMenuBack) && (menu_curr != MENU_HC_CUSTOM_MENU || !bHCCustomMenuLSK) && (menu_curr != 3 || Porting.strSupportURL == null) || canv.game_state == 0 && (menu_curr == MENU_HC_QUESTION && !bDialogWindowLSK && bDialogWindowMenuBack || menu_curr == MENU_HC_CUSTOM_MENU && !bHCCustomMenuLSK || menu_curr == 3 && Porting.strSupportURL == null) || cur_slot_item > 0 && menu_curr == MENU_HC_QUESTION && !bDialogWindowLSK) {
                    break;
                }
                if (cur_slot_item == 2) {
                    // The flash is never drawn in menu 3. In menu 101, setMenu(0, false) is called
                    // each time the flash is drawn, before the animation frame.
                    if (red_flash_tick[14] >= 0 && menu_curr != 3) {
                        if (menu_curr == 101) {
                            setMenu(0, false);
                        }
                        renderAnimation(o_i_cur, x, y, red_flash_tick[14], -1);
                    }
                    break;
                }
                // In menu 3, item 1 is drawn as text 4 and 3 pixels inside the slot instead of as
                // a sprite.
                if (menu_curr == 3 && cur_slot_item == 1) {
                    text_new_.setString(x + 4, y + 3, 0, ICO_DOWNLOADABLE, -1);
                    break;
                }
                sprite_shift = cur_slot_item != 1 || panel_curr != -1 || canv.game_state != 1 || cur_bu >= 0 ? 0 : 1;
                renderSprite(o_i_cur + sprite_shift, x, y);
                break;

            case 15:
                // touch areas of the two softkeys
                if (cur_slot_item == 0) {
                    sprite_shift = 10;
                } else {
                    sprite_shift = 11;
                }
                // Rows 0 and 1 hold the position, and rows 2 and 3 copy the sprite's entries from
                // canv.arr_i_byte rows 3 and 4.
                touch_coords[0][sprite_shift] = x;
                touch_coords[1][sprite_shift] = y;
                touch_coords[2][sprite_shift] = canv.arr_i_byte[3][o_i_cur];
                touch_coords[3][sprite_shift] = canv.arr_i_byte[4][o_i_cur];
                break;
        }
    }

    /**
     * Slot 0 draws the frame sprite offset by context_type. Slots 1 to context_type + 2 are menu
     * rows, and row index is slot minus 1; for example, context_type 1 shows slots 1, 2 and 3.
     * Item 0 is the highlight, drawn only on the row equal to menu_pos. Item 1 is the icon. Item 2
     * is the number from misc table 66, in colour 2 when selected and 1 otherwise.
     */
    void renderPanelContext(int cur_slot, int cur_slot_item, int o_i_cur, int x, int y) {
        switch (cur_slot) {
            default:
                if (cur_slot > context_type + 2) {
                    break;
                }
                switch (cur_slot_item) {
                    case 0:
                        if (cur_slot - 1 == menu_pos) {
                            renderSprite(o_i_cur, x, y);
                        }
                        break;

                    case 1:
                        // Only slot 3 adds context_moves_to_siege to the icon index.
                        renderElement(o_i_cur + (cur_slot != 3 ? 0 : context_moves_to_siege), x, y);
                        break;

                    case 2:
                        text_new_.setString(x, y, 0, misc_data[misc_data_off[66] + cur_slot - 1] + "", cur_slot - 1 == menu_pos ? 2 : 1);
                        break;

                    default:
                        break;
                }
                break;

            case 0:
                renderSprite(context_type + o_i_cur, x, y);
                break;
        }
    }

    /**
     * The touch layout differs from the keypad one. Rows start at slot 2 and are compared with
     * menu_pos without subtracting 1, and they go up to context_type + 1. Rows are drawn only
     * while context_menu_open. Slot 0 draws frame sprite o_i_cur when the menu is closed and
     * offsets it by context_type when open, but only if context_type is positive. Slot 1 shows the
     * count in un_groups[0][50] when positive.
     */
    void renderPanelContextTouch(int cur_slot, int cur_slot_item, int o_i_cur, int x, int y) {
        switch (cur_slot) {
            default:
                if (!context_menu_open || cur_slot > context_type + 1) {
                    break;
                }
                switch (cur_slot_item) {
                    case 0:
                        if (cur_slot == menu_pos) {
                            renderSprite(o_i_cur, x, y);
                        }
                        break;

                    case 1:
                        renderElement(o_i_cur + (cur_slot != 2 ? 0 : context_moves_to_siege), x, y);
                        break;

                    case 2:
                        text_new_.setString(x, y, 0, misc_data[misc_data_off[66] + cur_slot] + "", cur_slot != menu_pos ? 1 : 2);
                        break;

                    default:
                        break;
                }
                break;

            case 0:
                if (context_type > 0) {
                    renderSprite(o_i_cur + (context_menu_open ? context_type : 0), x, y);
                }
                break;

            case 1:
                if (un_groups[0][50] > 0) {
                    switch (cur_slot_item) {
                        case 0:
                            renderSprite(o_i_cur, x, y);
                            break;

                        case 1:
                            text_new_.setString(x, y, 1, un_groups[0][50] + "", -1);
                            break;

                        default:
                            break;
                    }
                }
                break;

            case 15:
                // Item 0 writes touch column 2 and item 1 writes column 4.
                int touch_cell = cur_slot_item * 2 + 2;
                touch_coords[0][touch_cell] = x;
                touch_coords[1][touch_cell] = y;
                touch_coords[2][touch_cell] = canv.arr_i_byte[3][o_i_cur];
                touch_coords[3][touch_cell] = canv.arr_i_byte[4][o_i_cur];
                break;
        }
    }

    /**
     * Redraws the minimap background only when draw_back is pending. It then copies buffer 0 into
     * buffer 1 and draws the cursor sprite clipped to the minimap area. The cursor sits at (cursor
     * minus scroll) times minimap_scale from the minimap origin. The clip is restored to the full
     * 270-wide buffer afterwards.
     */
    void renderMinimap() {
        if (draw_back != -1) {
            buf_cur = 0;
            renderBackgroundMinimap();
        }
        buf_cur = 1;
        buf_g[buf_cur].drawImage(canv.buf_img[0], 0, 0, 0);
        setClip(buf_g[buf_cur], minimap_x + (dyn_dx + 15), minimap_y + (dyn_dy + 10), minimap_w, minimap_h);
        renderSprite(2062, minimap_x + (minimap_cur_x - minimap_dx) * minimap_scale - 200, minimap_y + (minimap_cur_y - minimap_dy) * minimap_scale - 200);
        setClip(buf_g[buf_cur], 0, 0, 270, GreatCanvas.SSZ_H_BUF);
    }

    /**
     * Sizes and centres the minimap window, and draws its frame and fill. It then paints each
     * visible map cell as a coloured square, merging runs of equal cells in a row.
     */
    void renderBackgroundMinimap() {
        draw_back = 4;
        if (draw_back == 4) {
            renderDynamic(false);
            draw_back = 4;
            // Once per request, the cursor is placed 4 columns right of the screen's left map
            // column and at the vertical middle of the screen.
            if (minimap_set_cur) {
                minimap_cur_x = ai.scr_x + 4;
                minimap_cur_y = ai.scr_y + ai.scr_h_curr / 2;
                minimap_set_cur = false;
            }
            // A map narrower than 200 pixels at this scale is shown whole with no scroll.
            // Otherwise a 200-pixel window centred on the cursor is used. For example, scale 2 and
            // cursor 30 give a start of 30 - 50 = -20, passed to ai.putInConstraints with bounds 0
            // and map_w - 100.
            if (ai.map_w * minimap_scale < 200) {
                minimap_w = ai.map_w * minimap_scale;
                minimap_dx = 0;
            } else {
                minimap_w = 200;
                minimap_dx = ai.putInConstraints(minimap_cur_x - minimap_w / 2 / minimap_scale, 0, ai.map_w - minimap_w / minimap_scale);
            }
            if (ai.map_h * minimap_scale < MINIMAP_H) {
                minimap_h = ai.map_h * minimap_scale;
                minimap_dy = 0;
            } else {
                minimap_h = MINIMAP_H;
                minimap_dy = ai.putInConstraints(minimap_cur_y - minimap_h / 2 / minimap_scale, 0, ai.map_h - minimap_h / minimap_scale);
            }
            // Centres the minimap on a 240-wide screen and vertically within SSZ_H.
            minimap_x = (240 - minimap_w) / 2;
            minimap_y = (GreatCanvas.SSZ_H - minimap_h) / 2;
            // frame corners
            renderSprite(2063, minimap_x - 90, minimap_y - 60);
            renderSprite(2064, (minimap_x + minimap_w) - 90, minimap_y - 60);
            renderSprite(2065, (minimap_x + minimap_w) - 90, (minimap_y + minimap_h) - 60);
            renderSprite(2066, minimap_x - 90, (minimap_y + minimap_h) - 60);
            // frame edges
            for (int x = 0; x < minimap_w; x += 20) {
                renderSprite(2067, (minimap_x + x) - 90, minimap_y - 60);
            }

            for (int y = 0; y < minimap_h; y += 20) {
                renderSprite(2068, (minimap_x + minimap_w) - 90, (minimap_y + y) - 60);
            }

            for (int x = 0; x < minimap_w; x += 20) {
                renderSprite(2069, (minimap_x + x) - 90, (minimap_y + minimap_h) - 60);
            }

            for (int y = 0; y < minimap_h; y += 20) {
                renderSprite(2070, minimap_x - 90, (minimap_y + y) - 60);
            }

            buf_g[buf_cur].setColor(0x721);
            fillRect(buf_g[buf_cur], minimap_x + (dyn_dx + 15), minimap_y + (dyn_dy + 10), minimap_w, minimap_h);
        } else {
            buf_g[1].drawImage(canv.buf_img[0], misc_data[misc_data_off[12] + draw_back * 2] * 20 * 1, misc_data[misc_data_off[12] + draw_back * 2 + 1] * 20 * 1, 0);
            buf_g[0].drawImage(canv.buf_img[1], 0, 0, 0);
        }
        setClip(buf_g[buf_cur], minimap_x + (dyn_dx + 15), minimap_y + (dyn_dy + 10), minimap_w, minimap_h);
        // draw_back values 0 to 3 limit the scan to a 20-pixel strip at one edge. With draw_back
        // set to 4 above, each bound spans the whole minimap.
        int x_from = draw_back != 1 ? minimap_x : minimap_x + minimap_w - 20;
        int x_to = draw_back != 0 ? minimap_x + minimap_w : minimap_x + 20;
        int y_from = draw_back != 3 ? minimap_y : minimap_y + minimap_h - 20;
        int y_to = draw_back != 2 ? minimap_y + minimap_h : minimap_y + 1;
        int x_pos = 0;
        int x_length = 0;
        int x_type = -1;
        int c_add = -1;
        // cells of the same type and shade in a row are drawn as one rectangle
        for (int y = y_from; y < y_to; y += minimap_scale) {
            for (int x = x_from; x < x_to; x += minimap_scale) {
                short map_dyn = map_dynamic[minimap_dy + (y - minimap_y) / minimap_scale][minimap_dx + (x - minimap_x) / minimap_scale];
                int color_add = 0;
                if (canv.PORT_FOG < 2) {
                    if ((canv.dark_fog[0][minimap_dx + (x - minimap_x) / minimap_scale >> 5][minimap_dy + (y - minimap_y) / minimap_scale] >> (minimap_dx + (x - minimap_x) / minimap_scale & 0x1f) & 1) == 0) {
                        // Cells whose dark_fog[0] bit is clear are forced to -101.
                        map_dyn = -101;
                    } else if ((canv.dark_fog[1][minimap_dx + (x - minimap_x) / minimap_scale >> 5][minimap_dy + (y - minimap_y) / minimap_scale] >> (minimap_dx + (x - minimap_x) / minimap_scale & 0x1f) & 1) == 0) {
                        // Where the dark_fog[1] bit is clear, the shaded palette is used (table
                        // offset +3). Unit cells, values -1 to -100, are blanked unless bit 1 of
                        // that unit's un entry at id + 6060 is set.
                        if (-map_dyn >= 1 && -map_dyn <= 100 && (un[-map_dyn + 6060] >> 1 & 1) == 0) {
                            map_dyn = 0;
                        }
                        color_add = 3;
                    }
                }
                if (canv.PORT_FOG == 2 && (canv.dark_fog_cast[minimap_dx + (x - minimap_x) / minimap_scale >> 5][minimap_dy + (y - minimap_y) / minimap_scale] >> (minimap_dx + (x - minimap_x) / minimap_scale & 0x1f) & 1) == 0) {
                    map_dyn = -101;
                }
                // The cell takes the first type whose threshold in mish table 3 is at least its
                // value. If no threshold matches, the cell is not drawn.
                for (int type_idx = 0; type_idx < 15; type_idx++) {
                    if (map_dyn > mish_data[mish_data_off[3] + type_idx]) {
                        continue;
                    }
                    // At the last column, the pending run is flushed. If the cell matches, the run
                    // is extended first; otherwise this cell is filled alone in its own colour.
                    // x_type is reset so the next row never continues this run.
                    if (x >= x_to - minimap_scale) {
                        if (x_type == misc_data[misc_data_off[79] + type_idx] && c_add == color_add) {
                            x_length++;
                            fillRect(buf_g[buf_cur], x_pos + (dyn_dx + 15), y + (dyn_dy + 10), x_length * minimap_scale, minimap_scale);
                        } else {
                            fillRect(buf_g[buf_cur], x_pos + (dyn_dx + 15), y + (dyn_dy + 10), x_length * minimap_scale, minimap_scale);
                            buf_g[buf_cur].setColor(misc_data[misc_data_off[73 + color_add] + type_idx] & 0xff, misc_data[misc_data_off[74 + color_add] + type_idx] & 0xff, misc_data[misc_data_off[75 + color_add] + type_idx] & 0xff);
                            fillRect(buf_g[buf_cur], x + (dyn_dx + 15), y + (dyn_dy + 10), minimap_scale, minimap_scale);
                        }
                        x_length = 0;
                        x_type = -1;
                        break;
                    }
                    // Same type id from misc table 79 and same shade: only the run length grows,
                    // and drawing is deferred.
                    if (x_type == misc_data[misc_data_off[79] + type_idx] && c_add == color_add) {
                        x_length++;
                        break;
                    }
                    // The previous run is filled before setColor, so it keeps its own colour. Then
                    // a new run of length 1 starts at this column with colours from misc tables 73
                    // to 75, shifted by color_add.
                    if (x_length > 0) {
                        fillRect(buf_g[buf_cur], x_pos + (dyn_dx + 15), y + (dyn_dy + 10), x_length * minimap_scale, minimap_scale);
                    }
                    x_length = 1;
                    x_type = misc_data[misc_data_off[79] + type_idx];
                    x_pos = x;
                    c_add = color_add;
                    buf_g[buf_cur].setColor(misc_data[misc_data_off[73 + color_add] + type_idx] & 0xff, misc_data[misc_data_off[74 + color_add] + type_idx] & 0xff, misc_data[misc_data_off[75 + color_add] + type_idx] & 0xff);
                    break;
                }

            }

        }

        // The grid overlay starts (scroll * scale) % 20 pixels early so it moves with the map. For
        // example, dx 7 at scale 2 starts 14 pixels left.
        for (int y = y_from - (minimap_dy * minimap_scale) % 20; y < y_to; y += 20) {
            for (int x = x_from - (minimap_dx * minimap_scale) % 20; x < x_to; x += 20) {
                renderSprite(2071, x, y);
            }

        }

        setClip(buf_g[buf_cur], 0, 0, 270, GreatCanvas.SSZ_H_BUF);
        // Marks the background as drawn, so renderMinimap only copies it until draw_back is set
        // again.
        draw_back = -1;
    }

    /**
     * Loads the menu image on first use, printing the stack trace if loading fails. The
     * defence-info menu is drawn as menu 3: iDefence counts its frames, and menu_curr is set back
     * before every return. If the image is missing when a menu backdrop is needed, the method
     * returns early with draw_back still pending, so the next call tries again.
     */
    void renderMenu() {
    	if (menuimg == null)
			try {
				menuimg = Image.createImage("/s0/menu.png");
			} catch (IOException e) {
				e.printStackTrace();
			}
        if (menu_curr == MENU_HC_ABOUT_DEFENCE) {
            ++iDefence;
            menu_curr = 3;
        } else {
            iDefence = 0;
        }
        if (draw_back != -1) {
            buf_cur = 0;
            // The live map is the backdrop unless the screen is a menu root, a question dialog
            // with menu backdrop, or the custom menu. These get a solid fill plus the menu image
            // at x 13.
            if (!back_is_menu && (menu_curr != MENU_HC_QUESTION || !bDialogWindowMenuBack) && menu_curr != MENU_HC_CUSTOM_MENU) {
                renderDynamic(false);
            } else {
                buf_g[buf_cur].setClip(0, 0, 270, GreatCanvas.SSZ_H_BUF);
                buf_g[buf_cur].setColor(0x30a);
                buf_g[buf_cur].fillRect(0, 0, 270, GreatCanvas.SSZ_H_BUF);
                if (menuimg == null) {
                	if (iDefence > 0) {
                		menu_curr = MENU_HC_ABOUT_DEFENCE;
                	}
                	return;
                }
                else buf_g[buf_cur].drawImage(menuimg, 13, 0, 0);
            }
            draw_back = -1;
        }
        buf_cur = 1;
        buf_g[buf_cur].drawImage(canv.buf_img[0], 0, 0, 0);
        if (peru_tick >= 0) {
            if (peru_stage == 0) {
                renderAnimation(294, 0, 0, peru_tick, -1);
            } else if (level_curr == 0) {
                renderSprite(2221, 0, 0);
            }
        }
        if (panel_anim >= 0) {
            renderAnimation(panel_anim, 120, GreatCanvas.SSZ_H / 2, panel_anim_tick, -1);
        } else {
            
            // On menu screens, 208-high displays shift the panel down 5 pixels and 180-high
            // displays shift it 15.
            int iMnuYShift=0;	                       
            if(back_is_menu){
	             if(GreatCanvas.SSZ_H == 208) {
	            	 iMnuYShift = 5;
	             }
	             else if(GreatCanvas.SSZ_H == 180) {
	            	 iMnuYShift = 15;
	             }
            }
            
            if (menu_curr == 12 || menu_curr == 9) {
                renderObj(141, 120, GreatCanvas.SSZ_H / 2 + iMnuYShift, 1, 0);
            } else if (menu_curr == 62 || menu_curr == 16) {
                renderObj(142, 120, GreatCanvas.SSZ_H / 2 + (GreatCanvas.SSZ_H == 208 && back_is_menu ? 5 : GreatCanvas.SSZ_H == 180 && back_is_menu ? 15 : 0), 1, 0);
            } else if (menu_curr == 18) {
                renderObj(140, 120, GreatCanvas.SSZ_H / 2, 1, 0);
            } else if (menu_curr == 8) {
                renderObj(143, 120, GreatCanvas.SSZ_H / 2, 1, 0);
            } else if ((misc_data[misc_data_off[89] + (menu_curr >> 3)] & 1 << (menu_curr & 7)) == 0) {
                panel_is_text = false;
                renderObj(139, 120, GreatCanvas.SSZ_H / 2 + iMnuYShift, 1, 0);
                // The bar sprite grows with the selection width, one step per 10 pixels over 40.
                // For example, width 75 gives 1902 + 3 = 1905, and widths under 40 use 1902. Its y
                // follows the row offset from menu_first_line, plus half an interval per
                // menu_ddir.
                renderSprite(1902 + Math.max((menu_pos_w - 40) / 10, 0), 30, (menu_y + (menu_pos - menu_first_line) * MENU_INTERVAL + (MENU_INTERVAL / 2) * menu_ddir + 3 + 0) - 60);

            } else {
                panel_is_text = true;
                renderObj(139, 120, GreatCanvas.SSZ_H / 2 + iMnuYShift, 1, 0);
            }
        }
        // Restores the defence menu id and, in that case, skips object 144 at the bottom of the
        // screen.
        if (iDefence > 0) {
            menu_curr = MENU_HC_ABOUT_DEFENCE;
        } else {
            renderObj(144, 0, GreatCanvas.SSZ_H, 1, 0);
        }
    }

    /**
     * Returns false as soon as any cell in the footprint is occupied or hidden by fog. The
     * footprint has arr_i_byte[18] columns and arr_i_byte[19] rows, starting at x, y. If every
     * cell passes, the result is is_cur_bu_set.
     */
    boolean checkTerritory(int x, int y, int bu_type) {
        boolean allowed = false;

        // every cell under the building must be free and visible
        for (int y1 = y; y1 < y + canv.arr_i_byte[19][bu_type]; y1++) {
            for (int x1 = x; x1 < x + canv.arr_i_byte[18][bu_type]; x1++) {
                if (map_dynamic[y1][x1] != 0 || canv.PORT_FOG < 2 && ((canv.dark_fog[0][x1 >> 5][y1] >> (x1 & 0x1f) & 1) == 0 || (canv.dark_fog[1][x1 >> 5][y1] >> (x1 & 0x1f) & 1) == 0) || canv.PORT_FOG == 2 && (canv.dark_fog_cast[x1 >> 5][y1] >> (x1 & 0x1f) & 1) == 0) {
                    return allowed;
                }
            }

        }

        allowed = is_cur_bu_set;
        return allowed;
    }

    boolean is_cur_bu_set;
    short cur_bu_rally;
    byte cur_bu;
    byte group_x;
    public static boolean bHCCustomMenuLSK;
    public static boolean bHCCustomMenuRSK;
    static byte MENU_INTERVAL;
    
    Ai ai;
	private static String ICO_DOWNLOADABLE;
	private static int MINIMAP_H;
	boolean context_menu_open;
	byte context_moves_to_siege;
	int context_type;
	int dyn_dx;
	int dyn_dy;
	private byte[] misc_data;
	private short[] misc_data_off;
	byte peru_stage;
	byte peru_tick;
	int level_curr;
	int menu_curr;
	int menu_ddir;
	int menu_first_line;
	int menu_pos;
	int menu_pos_w;
	int menu_y;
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
	short panel_anim;
	byte panel_anim_tick;
	short panel_curr;
	boolean panel_is_text;
	private short[] mish_data;
	private short[] mish_data_off;
	private Graphics[] buf_g;
	byte buf_cur;
	private byte[] un;
	private byte[][] un_groups;
	/**
	 * One flash tick per entry, 16 entries; negative means no flash. Softkeys read entries 14 and
	 * 15.
	 */
	byte[] red_flash_tick = new byte[16];
	private short[][] map_dynamic;
	/**
	 * Indexed by [row][cell]: rows 0 and 1 hold the position and rows 2 and 3 hold sprite values.
	 * The softkeys use cells 10 and 11 and the context touch slots use cells 2 and 4.
	 */
	int[][] touch_coords;
	/**
	 * -1 means no background redraw is pending. Any other value makes the next render pass rebuild
	 * buffer 0.
	 */
	byte draw_back;
	static final byte MENU_HC_QUESTION;
	private boolean bDialogWindowLSK;
	private boolean bDialogWindowRSK;
	private boolean bDialogWindowMenuBack;
	Image menuimg;
	/**
	 * Counts consecutive frames of the defence-info menu and is zeroed on any other menu.
	 */
	private int iDefence;
	static final byte MENU_HC_ABOUT_DEFENCE;
	GreatCanvas canv;
	static final byte MENU_HC_CUSTOM_MENU;
	boolean back_is_menu;
}
