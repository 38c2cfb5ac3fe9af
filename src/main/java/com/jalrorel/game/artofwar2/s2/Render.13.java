package com.jalrorel.game.artofwar2.s2;

import android.util.Log;
import com.jalrorel.game.artofwar2.Graphics;
import com.jalrorel.game.artofwar2.Image;
import java.io.IOException;

public class Render {

    public static boolean bHCCustomMenuLSK = false;
    public static boolean bHCCustomMenuRSK = false;

    static byte MENU_INTERVAL;

    static final byte MENU_HC_QUESTION;
    static final byte MENU_HC_ABOUT_DEFENCE;
    static final byte MENU_HC_CUSTOM_MENU;

    private boolean bDialogWindowLSK = false;
    private boolean bDialogWindowRSK = false;
    private boolean bDialogWindowMenuBack = false;

    public int menu_curr;
    boolean back_is_menu;
    int menu_ddir;

    private static String ICO_DOWNLOADABLE;

    private byte []misc_data;

    private short []misc_data_off;

    private short []mish_data;

    private short []mish_data_off;

    GreatCanvas canv;

    byte buf_cur;
    private Graphics[] buf_g;

    private byte []un;

    private byte [][]un_groups;

    private short [][]map_dynamic;

    Ai ai;

    int menu_first_line, menu_pos_w;

    DrawText text_new_;

    void renderPanelSoftkeys(int cur_slot, int cur_slot_item, int o_i_cur, int x, int y) {
        int sprite_off = 0;
        int sprite_off_alt = 1;
        switch (cur_slot) {
            case 0:
                // the left softkey is hidden in these menu states
                if ((canv.game_state == 0
                        && (misc_data[misc_data_off[90] + (this.menu_curr >> 3)] & (1 << (this.menu_curr & 7))) == 0
                        && (this.back_is_menu || cur_slot_item > 0)
                        && (this.menu_curr != MENU_HC_QUESTION || (!this.bDialogWindowLSK && this.bDialogWindowMenuBack))
                        && (this.menu_curr != MENU_HC_CUSTOM_MENU || !bHCCustomMenuLSK)
                        && (this.menu_curr != 3 || Porting.strSupportURL == null))
                        || (canv.game_state == 0
                        && ((this.menu_curr == MENU_HC_QUESTION && !this.bDialogWindowLSK && this.bDialogWindowMenuBack)
                        || (this.menu_curr == MENU_HC_CUSTOM_MENU && !bHCCustomMenuLSK)
                        || (this.menu_curr == 3 && Porting.strSupportURL == null)))
                        || (cur_slot_item > 0 && this.menu_curr == MENU_HC_QUESTION && !this.bDialogWindowLSK)) {
                    break;
                }
                if (cur_slot_item == 2) {
                    // A negative tick means no flash is running. Item 2 draws the flash animation,
                    // and a flash on menu 101 first switches back to menu 0.
                    if (this.red_flash_tick[14] >= (byte) 0 && this.menu_curr != 3) {
                        if (this.menu_curr == 101) {
                            setMenu(0, false);
                        }
                        renderAnimation(o_i_cur, x, y, this.red_flash_tick[14], -1);
                    }
                    break;
                }
                if (this.menu_curr == 3 && cur_slot_item == 1) {
                    text_new_.setString(x + 4, y + 3, 0, ICO_DOWNLOADABLE, -1);
                    break;
                }
                // In game with no panel and no building selected, item 1 uses the next sprite.
                renderSprite(o_i_cur + ((cur_slot_item == 1 && this.panel_curr == (short) -1 && canv.game_state == 1 && this.cur_bu < (byte) 0) ? 1 : sprite_off), x, y);
                break;
            case 1:
                // the right softkey is hidden in these menu and game states
                if ((canv.game_state == 0
                        && (misc_data[misc_data_off[91] + (this.menu_curr >> 3)] & (1 << (this.menu_curr & 7))) == 0
                        && (this.back_is_menu || cur_slot_item > 0)
                        && (this.menu_curr != MENU_HC_QUESTION || (!this.bDialogWindowRSK && this.bDialogWindowMenuBack))
                        && (this.menu_curr != MENU_HC_CUSTOM_MENU || !bHCCustomMenuRSK))
                        || (canv.game_state == 0
                        && ((this.menu_curr == MENU_HC_QUESTION && !this.bDialogWindowRSK && this.bDialogWindowMenuBack)
                        || (this.menu_curr == MENU_HC_CUSTOM_MENU && !bHCCustomMenuRSK)))
                        || (cur_slot_item > 0 && this.menu_curr == MENU_HC_QUESTION && !this.bDialogWindowRSK)
                        || (canv.game_state == 1 && this.panel_curr < (short) 0 && this.cur_bu_rally == (short) 0 && this.cur_bu < (byte) 0 && this.group_x < (byte) 0 && this.un_groups[0][50] <= (byte) 0)) {
                    break;
                }
                if (cur_slot_item == 2) {
                    if (this.red_flash_tick[15] >= (byte) 0) {
                        renderAnimation(o_i_cur, x, y, this.red_flash_tick[15], -1);
                    }
                    break;
                }
                // The alternate sprite is used only for item 1 in game, with nothing selected: no
                // building, group, rally or panel, and a group count of zero.
                if (cur_slot_item != 1 || this.cur_bu >= (byte) 0 || this.group_x >= (byte) 0 || this.cur_bu_rally != (short) 0 || this.panel_curr != (short) -1 || canv.game_state != 1 || this.un_groups[0][50] != (byte) 0) {
                    sprite_off = 0;
                } else {
                    sprite_off = sprite_off_alt;
                }
                renderSprite(o_i_cur + sprite_off, x, y);
                break;
            case 15:
                int touch_idx;
                // The touch area for this key goes to slot 10 for item 0, and to slot 11 for any
                // other item. Rows 2 and 3 copy this object's entries from arr_i_byte rows 3 and
                // 4.
                if (cur_slot_item == 0) {
                    touch_idx = 10;
                } else {
                    touch_idx = 11;
                }
                this.touch_coords[0][touch_idx] = x;
                this.touch_coords[1][touch_idx] = y;
                this.touch_coords[2][touch_idx] = (int) canv.arr_i_byte[3][o_i_cur];
                this.touch_coords[3][touch_idx] = (int) canv.arr_i_byte[4][o_i_cur];
                break;
        }
    }

    void renderPanelContext(int cur_slot, int cur_slot_item, int o_i_cur, int x, int y) {
        int no_siege_offset = 0;
        switch (cur_slot) {
            case 0:
                renderSprite(o_i_cur + this.context_type, x, y);
                return;
            default:
                // Slots 1..2 + context_type are shown. Slot n corresponds to menu position n - 1.
                if (cur_slot <= 2 + this.context_type) {
                    switch (cur_slot_item) {
                        case 0:
                            if (cur_slot - 1 == this.menu_pos) {
                                renderSprite(o_i_cur, x, y);
                            }
                            return;
                        case 1:
                            // Slot 3 shifts the element by context_moves_to_siege to pick its
                            // alternate image.
                            if (cur_slot == 3) {
                                no_siege_offset = this.context_moves_to_siege;
                            }
                            renderElement(o_i_cur + no_siege_offset, x, y);
                            return;
                        case 2:
                            int style_selected = 1;
                            if (cur_slot - 1 == this.menu_pos) {
                                style_selected = 2;
                            }
                            text_new_.setString(x, y, 0, "" + this.misc_data[this.misc_data_off[66] + cur_slot - 1], style_selected);
                            return;
                        default:
                            return;
                    }
                }
                return;
        }
    }

    void renderPanelContextTouch(int cur_slot, int cur_slot_item, int o_i_cur, int x, int y) {
        int style_selected = 2;
        int no_siege_offset = 0;
        switch (cur_slot) {
            case 0:
                // Type 0 has no context panel. While the menu is closed, the base sprite is drawn
                // instead of the typed one.
                if (this.context_type > 0) {
                    int i;
                    if (this.context_menu_open) {
                        i = this.context_type;
                    } else {
                        i = 0;
                    }
                    renderSprite(o_i_cur + i, x, y);
                    return;
                }
                return;
            case 1:
                // The group count is shown only when it is positive.
                if (this.un_groups[0][50] > (byte) 0) {
                    switch (cur_slot_item) {
                        case 0:
                            renderSprite(o_i_cur, x, y);
                            return;
                        case 1:
                            text_new_.setString(x, y, 1, "" + this.un_groups[0][50], -1);
                            return;
                        default:
                            return;
                    }
                }
                return;
            case 15:
                // Touch cells are 2, 4 and 6 for items 0, 1 and 2.
                int touch_cell = (cur_slot_item * 2) + 2;
                this.touch_coords[0][touch_cell] = x;
                this.touch_coords[1][touch_cell] = y;
                this.touch_coords[2][touch_cell] = (int) canv.arr_i_byte[3][o_i_cur];
                this.touch_coords[3][touch_cell] = (int) canv.arr_i_byte[4][o_i_cur];
                return;
            default:
                // Unlike the non-touch panel, slots here equal menu positions directly. The siege
                // offset therefore applies to slot 2.
                if (this.context_menu_open && cur_slot <= this.context_type + 1) {
                    switch (cur_slot_item) {
                        case 0:
                            if (cur_slot == this.menu_pos) {
                                renderSprite(o_i_cur, x, y);
                                return;
                            }
                            return;
                        case 1:
                            if (cur_slot == 2) {
                                no_siege_offset = this.context_moves_to_siege;
                            }
                            renderElement(o_i_cur + no_siege_offset, x, y);
                            return;
                        case 2:
                            if (cur_slot != this.menu_pos) {
                                style_selected = 1;
                            }
                            text_new_.setString(x, y, 0, "" + this.misc_data[this.misc_data_off[66] + cur_slot], style_selected);
                            return;
                        default:
                            return;
                    }
                }
                return;
        }
    }

    int minimap_x, minimap_y, minimap_cur_x, minimap_cur_y, minimap_dx, minimap_dy, minimap_w, minimap_h, minimap_scale;
    boolean minimap_set_cur;

    private static int MINIMAP_H;

    void renderMinimap() {
        if (draw_back != -1) {
            buf_cur = 0;
            renderBackgroundMinimap();
        }

        buf_cur = 1;
        // Buffer 0 holds the static background. Buffer 1 is refreshed from it each frame before
        // overlays are drawn on it.
        buf_g[buf_cur].drawImage(canv.buf_img[0], 0, 0, 0);
        // The clip confines the cursor cross to the map area.
        setClip(buf_g[buf_cur], minimap_x + dyn_dx + 15,
                minimap_y + dyn_dy + 10,
                minimap_w, minimap_h);
        // cross pos
        renderSprite(2062, minimap_x + (minimap_cur_x - minimap_dx) * minimap_scale - 200,
                minimap_y + (minimap_cur_y - minimap_dy) * minimap_scale - 200);
        // Restoring the full-buffer clip keeps later drawing from being cut off.
        setClip(buf_g[buf_cur], 0, 0, 540, GreatCanvas.SSZ_H_BUF);
    }

    void renderBackgroundMinimap() {
        draw_back = 4;
        if (draw_back == 4) {
            renderDynamic(false);
            draw_back = 4;

            if (minimap_set_cur) {
                // The cursor is taken from the AI screen position only once. Clearing the flag
                // keeps later moves of the cursor across redraws.
                minimap_cur_x = ai.scr_x + 4;
                minimap_cur_y = ai.scr_y + ai.scr_h_curr / 2;
                minimap_set_cur = false;
            }

            // A map narrower than the window shrinks the window to fit, and no horizontal
            // scrolling is possible.
            if (ai.map_w * minimap_scale < 200) {
                minimap_w = ai.map_w * minimap_scale;
                minimap_dx = 0;
            } else {
                minimap_w = 200;
                // The 200-px window is clamped so it never scrolls past the map edge. For example,
                // map_w 100 and scale 4 give a 50-cell window. A cursor at 10 gives 10 - 25 = -15,
                // which is clamped to 0, and the upper limit is 50.
                minimap_dx = ai.putInConstraints(minimap_cur_x - minimap_w/2/minimap_scale, 0, ai.map_w - minimap_w/minimap_scale);
            }

            if (ai.map_h * minimap_scale < (MINIMAP_H)) {
                minimap_h = ai.map_h * minimap_scale;
                minimap_dy = 0;
            } else {
                minimap_h = (MINIMAP_H);
                minimap_dy = ai.putInConstraints(minimap_cur_y - minimap_h/2/minimap_scale, 0, ai.map_h - minimap_h/minimap_scale);
            }

            // The window is centred in a 240-px-wide area and in the screen height.
            minimap_x = (240-minimap_w)/2;
            minimap_y = (GreatCanvas.SSZ_H-minimap_h)/2;

            // draw the frame
            renderSprite(2063, minimap_x - 90, minimap_y - 60);
            renderSprite(2064, minimap_x + minimap_w - 90, minimap_y - 60);
            renderSprite(2065, minimap_x + minimap_w - 90, minimap_y + minimap_h - 60);
            renderSprite(2066, minimap_x - 90, minimap_y + minimap_h - 60);
            for (int mi_dx = 0; mi_dx < minimap_w; mi_dx += 20) {
                renderSprite(2067, minimap_x + mi_dx - 90, minimap_y - 60);
            }
            for (int mi_dy = 0; mi_dy < minimap_h; mi_dy += 20) {
                renderSprite(2068, minimap_x + minimap_w - 90, minimap_y + mi_dy - 60);
            }
            for (int mi_dx = 0; mi_dx < minimap_w; mi_dx += 20) {
                renderSprite(2069, minimap_x + mi_dx - 90, minimap_y + minimap_h - 60);
            }
            for (int mi_dy = 0; mi_dy < minimap_h; mi_dy += 20) {
                renderSprite(2070, minimap_x - 90, minimap_y + mi_dy - 60);
            }

            // fill the map area
            buf_g[buf_cur].setColor(1825);
            fillRect(buf_g[buf_cur], minimap_x + dyn_dx + 15, minimap_y + dyn_dy + 10,
                    minimap_w, minimap_h);
        } else {
            buf_g[1].drawImage(canv.buf_img[0], (misc_data[misc_data_off[12] + draw_back * 2]) * 20 * 2,
                    (misc_data[misc_data_off[12] + draw_back * 2 + 1]) * 20 * 2, 0);
            buf_g[0].drawImage(canv.buf_img[1], 0, 0, 0);
        }

        setClip(buf_g[buf_cur], minimap_x + dyn_dx + 15,
                minimap_y + dyn_dy + 10,
                minimap_w, minimap_h);

        int x_from, x_to, y_from, y_to;
        if (draw_back == 1) {
            x_from = minimap_x + minimap_w - 20;
        } else {
            x_from = minimap_x;
        }
        if (draw_back == 0) {
            x_to = minimap_x + 20;
        } else {
            x_to = minimap_x + minimap_w;
        }
        if (draw_back == 3) {
            y_from = minimap_y + minimap_h - 20;
        } else {
            y_from = minimap_y;
        }
        if (draw_back == 2) {
            y_to = minimap_y + 1;
        } else {
            y_to = minimap_y + minimap_h;
        }

        int x_pos = 0;
        int x_length = 0;
        int x_type = -1;
        int c_add = -1;
        // draw the map cells, merging horizontal runs of the same color into one rectangle
        for (int y = y_from; y < y_to; y += minimap_scale) {
            for (int x = x_from; x < x_to; x += minimap_scale) {
                // Cell coordinates are window pixel offsets divided by the scale, plus the scroll
                // origin. For example, with scale 4, minimap_dx 10 and x = minimap_x + 12, the
                // cell column is 13.
                short map_dyn = map_dynamic[minimap_dy + (y - minimap_y) / minimap_scale][minimap_dx + (x - minimap_x) / minimap_scale];
                byte color_add = 0;
                if (canv.PORT_FOG < 2) {
                    // The fog is a bitset: the column index >> 5 picks a 32-bit word and & 31
                    // picks the bit. A clear bit in layer 0 marks the cell as unseen, drawn with
                    // the -101 colour.
                    if (((canv.dark_fog[0][(minimap_dx + (x - minimap_x) / minimap_scale) >> 5][minimap_dy + (y - minimap_y) / minimap_scale] >> ((minimap_dx + (x - minimap_x) / minimap_scale) & 31)) & 1) == 0) {
                        map_dyn = -101;
                    } else if (((canv.dark_fog[1][(minimap_dx + (x - minimap_x) / minimap_scale) >> 5][minimap_dy + (y - minimap_y) / minimap_scale] >> ((minimap_dx + (x - minimap_x) / minimap_scale) & 31)) & 1) == 0) {
                        if (-map_dyn >= 1 && -map_dyn <= 100 && ((un[-map_dyn + 6060] >> 1) & 1) == 0) {
                            map_dyn = 0;
                        }
                        color_add = 3;
                    }
                }
                // With PORT_FOG 2, a single cast-fog bitset replaces both layers.
                if ((canv.PORT_FOG == 2) && ((canv.dark_fog_cast[(minimap_dx + (x - minimap_x) / minimap_scale) >> 5][minimap_dy + (y - minimap_y) / minimap_scale] >> ((minimap_dx + (x - minimap_x) / minimap_scale) & 31)) & 1) == 0) {
                    map_dyn = -101;
                }
                // The thresholds are scanned in order and the first one with map_dyn <= threshold
                // picks the colour, then break stops the scan. If none of the 15 match, the cell
                // draws nothing and the open run is left unchanged.
                for (int j = 0; j < 15; j++) {
                    if (map_dyn <= mish_data[mish_data_off[3] + j]) {
                        // The last column of a row always closes the run. If this cell matches the
                        // run it joins the single rectangle; otherwise the run is drawn first and
                        // this cell is drawn alone. Clearing x_length and x_type stops the run
                        // from carrying into the next row.
                        if (x >= x_to - minimap_scale) {
                            if (x_type == misc_data[misc_data_off[79] + j] && c_add == color_add) {
                                ++x_length;
                                fillRect(buf_g[buf_cur], dyn_dx + 15 + x_pos,
                                        dyn_dy + 10 + y,
                                        x_length * minimap_scale, minimap_scale);
                            } else {
                                fillRect(buf_g[buf_cur], dyn_dx + 15 + x_pos,
                                        dyn_dy + 10 + y,
                                        x_length * minimap_scale, minimap_scale);
                                buf_g[buf_cur].setColor(misc_data[misc_data_off[73 + color_add] + j] & 255,
                                        misc_data[misc_data_off[74 + color_add] + j] & 255,
                                        misc_data[misc_data_off[75 + color_add] + j] & 255);
                                fillRect(buf_g[buf_cur], dyn_dx + 15 + x,
                                        dyn_dy + 10 + y,
                                        minimap_scale, minimap_scale);
                            }
                            x_length = 0;
                            x_type = -1;
                        } else {
                            // Runs merge on the type from table 79 plus color_add, not on j. Cells
                            // with different j but the same type join a run drawn in the first
                            // cell's colour.
                            if (x_type == misc_data[misc_data_off[79] + j] && c_add == color_add) {
                                x_length++;
                            } else {
                                // A new run starts, so the pending run is flushed first. No flush
                                // happens when there is no pending run.
                                if (x_length > 0) {
                                    fillRect(buf_g[buf_cur], dyn_dx + 15 + x_pos,
                                            dyn_dy + 10 + y,
                                            x_length * minimap_scale, minimap_scale);
                                }
                                x_length = 1;
                                x_type = misc_data[misc_data_off[79] + j];
                                x_pos = x;
                                c_add = color_add;
                                buf_g[buf_cur].setColor(misc_data[misc_data_off[73 + color_add] + j] & 255, misc_data[misc_data_off[74 + color_add] + j] & 255, misc_data[misc_data_off[75 + color_add] + j] & 255);
                            }
                        }
                        break;
                    }
                }
            }
        }

        // * and % share precedence and apply left to right, so this is (minimap_dx *
        // minimap_scale) % 20. This keeps the 20-pixel grid sprite aligned with scrolling. For
        // example, minimap_dx 7 and scale 4 give 28 % 20 = 8, so the grid starts 8 px before
        // x_from.
        int xx = x_from - minimap_dx * minimap_scale % 20;
        int yy = y_from - minimap_dy * minimap_scale % 20;
        for (int j = yy; j < y_to; j += 20) {
            for (int i = xx; i < x_to; i += 20) {
                renderSprite(2071, i, j);
            }
        }

        setClip(buf_g[buf_cur], 0, 0, 540, GreatCanvas.SSZ_H_BUF);
        // -1 marks the background in buffer 0 as current, so renderMinimap skips redrawing it
        // until draw_back is set again.
        draw_back = -1;
    }

    Image menuimg;
    private int iDefence;

    void renderMenu() {

        // The image is loaded once. If loading fails it stays null, so the load is retried on the
        // next call.
        if(menuimg == null)
        {
            try
            {
                menuimg = Image.createImage("/s2/menu.png");
            } catch(IOException e)
            {
                e.printStackTrace();
            }
        }

        // The about-defence menu is drawn as menu 3. iDefence counts consecutive frames in that
        // state, and menu_curr is put back at the end of the call.
        if(menu_curr == MENU_HC_ABOUT_DEFENCE)
        {
            iDefence++;
            menu_curr = 3;
        }
        else
        {
            iDefence = 0;
        }

        if (draw_back != -1) {
            buf_cur = 0;
            if (back_is_menu || (menu_curr == MENU_HC_QUESTION && bDialogWindowMenuBack) || menu_curr == MENU_HC_CUSTOM_MENU) {

                buf_g[buf_cur].setClip(0, 0, 540, GreatCanvas.SSZ_H_BUF);
                buf_g[buf_cur].setColor(0x30A);
                buf_g[buf_cur].fillRect(0,0,540, GreatCanvas.SSZ_H_BUF);
                // Without the image, the method returns before draw_back is cleared. The
                // background is then redrawn next frame and nothing else is drawn this frame.
                if(menuimg == null) return;
                buf_g[buf_cur].drawImage(menuimg, 0, 0, 0);

            } else {

                renderDynamic(false);

            }
            draw_back = -1;
        }

        buf_cur = 1;
        buf_g[buf_cur].drawImage(canv.buf_img[0], 0, 0, 0);

        if (peru_tick >= 0) {
            if (peru_stage == 0) {
                renderAnimation(294, 0, 0, peru_tick, -1);
            } else {
                if (level_curr == 0) {
                    renderSprite(2221, 0, 0);
                }
            }
        }
        if (panel_anim >= 0) {
            renderAnimation(panel_anim, 120, GreatCanvas.SSZ_H / 2, panel_anim_tick, -1);
        } else {
            int iMnuYShift = 0;
            // The menu is lowered for screen heights of 208 and 180 when the back key leads to a
            // menu.
            if (back_is_menu) {
                if (GreatCanvas.SSZ_H == 208) {
                    iMnuYShift = 5;
                } else if (GreatCanvas.SSZ_H == 180) {
                    iMnuYShift = 15;
                }
            }

            if (menu_curr == 12 || menu_curr == 9) {
                renderObj(
                        141,
                        120,
                        GreatCanvas.SSZ_H / 2 + iMnuYShift,
                        1, 0);
            } else {
                if (menu_curr == 62 || menu_curr == 16) {
                    renderObj(
                            142,
                            120,
                            GreatCanvas.SSZ_H / 2 + ((GreatCanvas.SSZ_H==208&&back_is_menu)?5:(GreatCanvas.SSZ_H==180&&back_is_menu)?15:0),
                            1, 0);
                } else if (menu_curr == 18) {
                    renderObj(140, 120, GreatCanvas.SSZ_H / 2, 1, 0);
                } else if (menu_curr == 8) {
                    renderObj(143, 120, GreatCanvas.SSZ_H / 2, 1, 0);
                } else {
                    // A clear bit in table 89 marks a list menu, which gets a selection bar. The
                    // bar sprite grows with menu_pos_w: for example, 75 gives (75 - 40) / 10 = 3,
                    // so sprite 1905.
                    if ((misc_data[misc_data_off[89] + (this.menu_curr >> 3)] & (1 << (this.menu_curr & 7))) == 0) {
                        this.panel_is_text = false;
                        renderObj(139, 120, GreatCanvas.SSZ_H / 2 + iMnuYShift, 1, 0);
                        renderSprite(
                                1902 + Math.max((menu_pos_w - 40) / 10, 0),
                                30,
                                menu_y + (this.menu_pos - this.menu_first_line) * MENU_INTERVAL + MENU_INTERVAL / 2 * menu_ddir + 3 + 0 - 60);
                    } else {
                        this.panel_is_text = true;
                        renderObj(139, 120, GreatCanvas.SSZ_H / 2 + iMnuYShift, 1, 0);
                    }
                }
            }
        }
        // The bottom bar object is not drawn while the about-defence screen is shown.
        if(iDefence > 0) {
            Log.i("1555555555555555555", "1555555555555555555555");
            menu_curr = MENU_HC_ABOUT_DEFENCE;
        } else {
            renderObj(
                    144,
                    0,
                    GreatCanvas.SSZ_H,
                    1,
                    0);
        }
    }

    byte[] red_flash_tick = new byte[16];
    boolean context_menu_open;
    byte context_moves_to_siege;
    byte draw_back;
    byte peru_tick;
    byte peru_stage;
    short panel_anim, cur_bu_rally;
    byte panel_anim_tick;
    int menu_y;
    int menu_pos, context_type, level_curr;
    short panel_curr;
    boolean panel_is_text;
    int[][] touch_coords;
    int dyn_dx, dyn_dy;
    byte cur_bu, group_x;
    boolean is_cur_bu_set;

    boolean checkTerritory(int x, int y, int bu_type) {
        // The footprint spans arr_i_byte row 18 columns and row 19 rows from (x, y). Indices are
        // not range-checked, so the whole footprint must lie inside map_dynamic and the fog
        // arrays.
        for (int i = y; i < y + canv.arr_i_byte[19][bu_type]; i++) {
            for (int j = x; j < x + canv.arr_i_byte[18][bu_type]; j++) {
                // Every cell must be empty and fully visible under the active fog mode. The first
                // blocked cell returns false.
                if (map_dynamic[i][j] != 0
                        || ((canv.PORT_FOG < 2) && (((canv.dark_fog[0][j >> 5][i] >> (j & 31)) & 1) == 0
                        || ((canv.dark_fog[1][j >> 5][i] >> (j & 31)) & 1) == 0))
                        || ((canv.PORT_FOG == 2) && (((canv.dark_fog_cast[j >> 5][i] >> (j & 31)) & 1) == 0))) {
                    return false;
                }
            }
        }
        // When all cells are free, the result still depends on is_cur_bu_set.
        return is_cur_bu_set;
    }
}
