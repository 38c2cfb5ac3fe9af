package com.jalrorel.game.artofwar2.s2;
import com.jalrorel.game.artofwar2.Graphics;

/**
 * Draws panel contents slot by slot. Each renderPanel* method gets the slot, the item within the
 * slot, the object index and the element's screen position. Slot 15 records touch areas.
 */
public class Render {
    GreatCanvas canv;
    static byte MENU_INTERVAL;
    public static String[] mnuHCCustomMenu;
    public static String strHCCustomMenuHeader;
    byte[] red_flash_tick = new byte[16];
    byte buf_cur;
    byte peru_stage;
    byte peru_tick;
    public int menu_curr;
    byte dialog_pos;
    byte dialog_curr;
    byte dialog_tick;
    int level_curr;
    String balance_curr;
    String[][] map_info;
    byte[] map_get = new byte[100];
    DrawText text_new_;
    int[][] touch_coords;
    private byte[] misc_data;
    private short[] misc_data_off;
    int text_x;
    int text_y;
    int text_w;
    int text_h;
    int menu_count;
    int menu_pos_w;
    int menu_y;
    int menu_pos;
    int text_curr;
    int game_type_curr;
    private String strCurrentMenuItem;
    private String strCurrentDownloadedLevelName;
    private int iCurrentMenuWidth;
    private int iHCMenuMoreGamesPos;
    private int iHCMenuTellAFriendPos;
    private int iHCMenuAchievementsPos;
    boolean text_to_built;
    boolean menu_to_built;
    private Graphics[] buf_g;
    int menu_first_line;
    int menu_on_screen_count;
    int menu_ddir;
    static final byte MENU_HC_CUSTOM_MENU;

    void renderPanelMenu(int cur_slot, int cur_slot_item, int o_i_cur, int x, int y) {
        switch (cur_slot) {
            case 0: {
                // A negative header index means this menu has no header. The header and its sprite
                // are then skipped, and slot 1 takes text_y from item 0 instead of item 1.
                if (misc_data[misc_data_off[82] + menu_curr] >= 0) {
                    switch (cur_slot_item) {
                        case 0:
                            if (menu_curr == MENU_HC_CUSTOM_MENU) {
                                if (strHCCustomMenuHeader != null) {
                                    text_new_.setString(x, y, (byte)1, strHCCustomMenuHeader, -1);
                                }
                            } else if (menu_curr == 1) {
                                text_new_.setFixedStringHC(x, y, (byte)1, 51);
                            } else {
                                text_new_.setFixedString(x, y, (byte)1, 0 + misc_data[misc_data_off[82] + menu_curr]);
                            }
                            break;
                        case 1:
                            renderSprite(o_i_cur, x, y);
                            break;
                    }
                }
                break;
            }
            case 1: {
                if (menu_to_built) {
                    if (menu_curr == MENU_HC_CUSTOM_MENU && strHCCustomMenuHeader != null) {
                        // text_y is taken from this slot and used by slot 2 to compute text_h, so
                        // slot 1 must be handled before slot 2 while menu_to_built is set.
                        text_y = y;
                    }
                    if ((misc_data[misc_data_off[82] + menu_curr] >= 0 && cur_slot_item == 1) ||
                        (misc_data[misc_data_off[82] + menu_curr] < 0 && cur_slot_item == 0)) {
                        text_y = y;
                    }
                }
                break;
            }
            case 2: {
                if (menu_to_built) {
                    text_h = y - text_y;
                    // When productivity cannot change, menu 11 shows only its first row.
                    if (canv.maxPRODUCTIVITY == canv.minPRODUCTIVITY && menu_curr == 11) {
                        menu_count = 1;
                    } else if (menu_curr == MENU_HC_CUSTOM_MENU) {
                        menu_count = mnuHCCustomMenu.length;
                    } else {
                        // Entry counts are the difference between consecutive start offsets in the
                        // table at misc_data_off[81]. That table needs an entry for menu_curr + 1.
                        menu_count = (int)(misc_data[misc_data_off[81] + menu_curr + 1] - misc_data[misc_data_off[81] + menu_curr]);
                        if (menu_curr == 0) {
                            // main menu: optional entries are inserted from position 2 on
                            --menu_count;
                            int pos_plus = 0;
                            if (Porting.strWapUrl != null) {
                                ++menu_count;
                                // Optional entries take consecutive positions from 2 in this
                                // order. With all three present they sit at 2, 3 and 4. With only
                                // achievements it sits at 2.
                                iHCMenuMoreGamesPos = 1 + 1;
                                ++pos_plus;
                            }
                            if (Porting.strTellAFriendSMSText != null) {
                                iHCMenuTellAFriendPos = pos_plus + 1 + 1;
                                ++menu_count;
                                ++pos_plus;
                            }
                            if (YourCraft.enabled()) {
                                ++menu_count;
                                iHCMenuAchievementsPos = pos_plus + 1 + 1;
                            }
                        }
                    }
                    // menu_y first holds the list's total height. Example: 5 rows at interval 20
                    // give 95. If this exceeds text_h, the list starts at the top and only text_h
                    // / MENU_INTERVAL rows are shown. Otherwise it is centred: with text_h 135,
                    // menu_y = text_y + 20 + 2.
                    menu_y = menu_count * MENU_INTERVAL - 5;
                    if (menu_y > text_h) {
                        menu_y = text_y + 2;
                        menu_on_screen_count = text_h / MENU_INTERVAL;
                    } else {
                        menu_y = text_y + (text_h - menu_y) / 2 + 2;
                        menu_on_screen_count = menu_count;
                    }
                    // Clamp the selection and the first visible row after the count changes.
                    // Math.max keeps the first line from going negative when every row fits.
                    if (menu_pos >= menu_count) {
                        menu_pos = 0;
                    }
                    if (menu_first_line > menu_pos) {
                        menu_first_line = menu_pos;
                    }
                    if (menu_first_line + menu_on_screen_count > menu_count) {
                        menu_first_line = Math.max(0, menu_count - menu_on_screen_count);
                    }
                    menu_to_built = false;
                }
                byte menu_dy = 0;
                int std_mnu_num = 0;
                if (menu_curr == 0) {
                    if (Porting.strWapUrl != null && menu_first_line > iHCMenuMoreGamesPos) {
                        --std_mnu_num;
                    }
                    if (Porting.strTellAFriendSMSText != null && menu_first_line > iHCMenuTellAFriendPos) {
                        --std_mnu_num;
                    }
                    if (YourCraft.enabled() && menu_first_line > iHCMenuAchievementsPos) {
                        --std_mnu_num;
                    }
                }
                int cur_mnu_pos = 0;
                int i = 0;
                while (i < menu_on_screen_count) {
                    int cur_mnu_y = menu_y;
                    // While menu_ddir is nonzero, the selected row and the row at menu_pos +
                    // menu_ddir are shifted by menu_ddir.
                    cur_mnu_y = cur_mnu_y + MENU_INTERVAL * cur_mnu_pos - (int)menu_dy - ((menu_ddir != 0 && (menu_pos == menu_first_line + cur_mnu_pos || menu_pos + menu_ddir == menu_first_line + cur_mnu_pos)) ? menu_ddir : 0);
                    if (menu_curr == 0 && Porting.strWapUrl != null && menu_first_line + i == iHCMenuMoreGamesPos) {
                        text_new_.setFixedString(120, cur_mnu_y, (byte)1, 4);
                        if (menu_first_line + cur_mnu_pos == menu_pos) {
                            iCurrentMenuWidth = DrawText.imageFonts[0].stringWidth(DrawText.textsAll[0][4]);
                        }
                    } else if (menu_curr == 0 && Porting.strTellAFriendSMSText != null && menu_first_line + i == iHCMenuTellAFriendPos) {
                        text_new_.setFixedStringHC(120, cur_mnu_y, (byte)1, 0);
                        if (menu_first_line + cur_mnu_pos == menu_pos) {
                            iCurrentMenuWidth = DrawText.imageFonts[0].stringWidth(DrawText.textsAll[3][0]);
                        }
                    } else if (menu_curr == 0 && YourCraft.enabled() && menu_first_line + i == iHCMenuAchievementsPos) {
                        text_new_.setFixedStringHC(120, cur_mnu_y, (byte)1, 35);
                        if (menu_first_line + cur_mnu_pos == menu_pos) {
                            iCurrentMenuWidth = DrawText.imageFonts[0].stringWidth(DrawText.textsAll[3][35]);
                        }
                    } else {
                        // The last row of the main menu skips one table entry, which pairs with
                        // the decrement above.
                        if (menu_curr == 0 && menu_first_line + i == menu_count - 1) {
                            ++std_mnu_num;
                        }
                        strCurrentMenuItem = null;
                        int cur_std_mnu_txt = -1;
                        if (menu_curr == MENU_HC_CUSTOM_MENU) {
                            strCurrentMenuItem = mnuHCCustomMenu[menu_first_line + std_mnu_num];
                        } else {
                            // Text index comes from the table at misc_data_off[80], starting at
                            // this menu's first entry (misc_data_off[81] + menu_curr), plus the
                            // standard-row count and the scroll offset. In menu 11 the first row
                            // adds 1 when sound is on, and the other rows add canv.PRODUCTIVITY,
                            // so each row picks one of its consecutive text variants.
                            cur_std_mnu_txt = 0 + misc_data[misc_data_off[80] + (int)misc_data[misc_data_off[81] + menu_curr] + std_mnu_num + menu_first_line] + ((menu_curr == 11) ? (std_mnu_num == 0 ? (SoundManager.SoundIsOn ? 1 : 0) : ((int)canv.PRODUCTIVITY)) : 0);
                        }
                        if (strCurrentMenuItem != null) {
                            text_new_.setString(120, cur_mnu_y, (byte)1, strCurrentMenuItem, -1);
                            if (menu_first_line + cur_mnu_pos == menu_pos) {
                                iCurrentMenuWidth = DrawText.imageFonts[0].stringWidth(strCurrentMenuItem);
                            }
                            strCurrentMenuItem = null;
                        } else if (cur_std_mnu_txt > -1) {
                            text_new_.setFixedString(120, cur_mnu_y, (byte)1, cur_std_mnu_txt);
                            if (menu_first_line + cur_mnu_pos == menu_pos) {
                                iCurrentMenuWidth = DrawText.imageFonts[0].stringWidth(DrawText.textsAll[0][cur_std_mnu_txt]);
                            }
                        }
                        ++std_mnu_num;
                    }
                    if (menu_first_line + cur_mnu_pos == menu_pos) {
                        // half width of the selected item, eased while scrolling
                        iCurrentMenuWidth >>= 1;
                        if (menu_ddir != 0) {
                            // While menu_ddir is nonzero, the width moves halfway to the new
                            // value. Example: the previous value is 80 and the new half width is
                            // 50, so the result is 65.
                            menu_pos_w = (iCurrentMenuWidth + menu_pos_w) / 2;
                        } else {
                            menu_pos_w = iCurrentMenuWidth;
                        }
                        // The half width is capped at 139 whatever the text length.
                        if (menu_pos_w > 139) {
                            menu_pos_w = 139;
                        }
                    }
                    ++cur_mnu_pos;
                    ++i;
                }
                break;
            }
            case 3: {
                // The down arrow shows while rows remain below the window or the selection is not
                // on the last row. Item 1 flashes with red_flash_tick[13], and a negative tick
                // hides it.
                if (menu_first_line + menu_on_screen_count < menu_count || menu_pos < menu_count - 1) {
                    if (cur_slot_item == 0) {
                        renderElement(o_i_cur, x, y);
                    } else if (red_flash_tick[13] >= 0) {
                        renderAnimation(o_i_cur, x, y, red_flash_tick[13], -1);
                    }
                    break;
                }
                break;
            }
            case 4: {
                // The up arrow shows while the window or the selection is not at the top. It
                // flashes with red_flash_tick[12].
                if (menu_first_line > 0 || menu_pos > 0) {
                    if (cur_slot_item == 0) {
                        renderElement(o_i_cur, x, y);
                    } else if (red_flash_tick[12] >= 0) {
                        renderAnimation(o_i_cur, x, y, red_flash_tick[12], -1);
                    }
                    break;
                }
                break;
            }
            case 15: {
                // store touch area for this element
                int i;
                if (cur_slot_item == 0) {
                    i = 8;
                } else {
                    i = 2;
                }
                // Column 8 is for item 0 and column 2 for the others. Rows 0 and 1 hold the
                // position, and rows 2 and 3 are copied from canv.arr_i_byte[3] and [4].
                touch_coords[0][i] = (int)x;
                touch_coords[1][i] = (int)y;
                touch_coords[2][i] = (int)canv.arr_i_byte[3][o_i_cur];
                touch_coords[3][i] = (int)canv.arr_i_byte[4][o_i_cur];
                break;
            }
        }
    }

    void renderPanelDialog(int cur_slot, int cur_slot_item, int o_i_cur, int x, int y) {
        // The speaker comes from the table at misc_data_off[141]. It is indexed by the start of
        // dialog_curr (from the table at misc_data_off[139]) plus dialog_pos.
        byte dia_speaker = misc_data[misc_data_off[141] + misc_data[misc_data_off[139] + (int)dialog_curr] + (int)dialog_pos];
        switch (cur_slot) {
            case 0: {
                // When dialog_tick is 0, the still portrait is drawn. A negative tick plays item 1
                // at frame -tick-1 (for example, -1 gives frame 0). A tick above 1 plays item 2 at
                // frame tick-1. A tick of exactly 1 draws nothing.
                if (dialog_tick == 0 && cur_slot_item == 0) {
                    renderSprite(o_i_cur + dia_speaker, x, y);
                } else if (dialog_tick < 0 && cur_slot_item == 1) {
                    renderAnimation(o_i_cur + dia_speaker, x, y, -dialog_tick - 1, -1);
                } else if (dialog_tick > 1 && cur_slot_item == 2) {
                    renderAnimation(o_i_cur + dia_speaker, x, y, dialog_tick - 1, -1);
                }
                break;
            }
            case 1: {
                if (text_to_built) {
                    text_x = x;
                    text_y = y;
                }
                break;
            }
            case 2: {
                // The index is built once from the box spanned by slot 1's corner and this one, so
                // slot 1 must come first. After that, the built text is only redrawn into the
                // current buffer.
                if (text_to_built) {
                    text_w = x - text_x;
                    text_h = y - text_y;
                    text_new_.buildIndex(text_x, text_y, text_w, text_h, (byte)2, text_curr, (byte)0);
                    text_to_built = false;
                }
                text_new_.renderRawtext(buf_g[buf_cur]);
                break;
            }
            case 3: {
                if (!text_new_.txt_end) {
                    if (cur_slot_item == 0) {
                        renderElement(o_i_cur, x, y);
                    } else if (red_flash_tick[13] >= 0) {
                        renderAnimation(o_i_cur, x, y, red_flash_tick[13], -1);
                    }
                    break;
                }
                break;
            }
            case 4: {
                if (!text_new_.txt_start) {
                    if (cur_slot_item == 0) {
                        renderElement(o_i_cur, x, y);
                    } else if (red_flash_tick[12] >= 0) {
                        renderAnimation(o_i_cur, x, y, red_flash_tick[12], -1);
                    }
                    break;
                }
                break;
            }
            case 5: {
                // Speaker name texts start at 97, 101 and 105, four apart, so speakers 0 to 3 each
                // get one entry per group.
                text_new_.setFixedString(x, ImageFont.defaultFont ? (y - 1) : y, (byte)0, dia_speaker + 97);
                break;
            }
            case 6: {
                text_new_.setFixedString(x, y, (byte)0, dia_speaker + 101);
                break;
            }
            case 7: {
                text_new_.setFixedString(x, ImageFont.defaultFont ? (y + 4) : y, (byte)0, dia_speaker + 105);
                break;
            }
            case 15: {
                int i;
                if (cur_slot_item == 0) {
                    i = 8;
                } else {
                    i = 2;
                }
                touch_coords[0][i] = (int)x;
                touch_coords[1][i] = (int)y;
                touch_coords[2][i] = (int)canv.arr_i_byte[3][o_i_cur];
                touch_coords[3][i] = (int)canv.arr_i_byte[4][o_i_cur];
                break;
            }
        }
    }

    void renderPanelStat(int cur_slot, int cur_slot_item, int o_i_cur, int x, int y) {
        // Drawing happens when exactly one of the two holds. Outside menu 12 only slot 6 is drawn,
        // and in menu 12 every slot except 6 is drawn.
        if (cur_slot != 6 || menu_curr != 12) {
            // outside menu 12 only slot 6 is drawn
            if (cur_slot != 6 && menu_curr != 12) {
                return;
            }
            switch (cur_slot) {
                case 0: {
                    switch (cur_slot_item) {
                        case 0:
                            this.text_new_.setFixedString(x, y, (byte)0, 109);
                            return;
                        case 1: {
                            // global_tick counts 100 ms steps
                            int seconds = this.canv.global_tick * 100 / 1000 % 60;
                            int minutes = this.canv.global_tick * 100 / 60000 % 60;
                            // Hours are not wrapped and can grow past two digits. Example:
                            // global_tick 37230 is 3,723,000 ms, which shows "01:02:03". The
                            // product with 100 must fit in an int, so global_tick must stay at or
                            // below 21,474,836.
                            int hours = this.canv.global_tick * 100 / 3600000;
                            this.text_new_.setString(x, y, (byte)2, new StringBuilder().append(new StringBuilder().append(new StringBuilder().append(new StringBuilder().append(new StringBuilder().append(new StringBuilder().append(new StringBuilder().append(hours < 10 ? "0" : "").append(hours).toString()).append(minutes < 10 ? ":0" : ":").toString()).append(minutes).toString()).append(seconds < 10 ? ":0" : ":").toString()).append(seconds).toString()).toString()).toString(), -1);
                            return;
                        }
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6: {
                            if (menu_curr == 12) {
                                this.renderSprite(o_i_cur, x, y);
                            }
                            return;
                        }
                        default: {
                            return;
                        }
                    }
                }
                case 1: {
                    switch (cur_slot_item) {
                        case 0:
                            this.text_new_.setFixedString(x, y, (byte)1, 110);
                            return;
                        case 1:
                            this.text_new_.setString(x, y, (byte)0, "" + (int) this.canv.clan_stat[this.canv.own_clan][5], -1);
                            return;
                        default: {
                            return;
                        }
                    }
                }
                case 2: {
                    this.text_new_.setString(x, y, (byte)2, "" + (int) this.canv.clan_stat[this.canv.own_clan][6], -1);
                    return;
                }
                case 3: {
                    switch (cur_slot_item) {
                        case 0:
                            this.text_new_.setFixedString(x, y, (byte)1, 111);
                            return;
                        case 1:
                            this.text_new_.setString(x, y, (byte)0, "" + (int) this.canv.clan_stat[this.canv.own_clan][7], -1);
                            return;
                        default: {
                            return;
                        }
                    }
                }
                case 4: {
                    this.text_new_.setString(x, y, (byte)2, "" + (int) this.canv.clan_stat[this.canv.own_clan][8], -1);
                    return;
                }
                case 5: {
                    switch (cur_slot_item) {
                        case 0:
                            this.text_new_.setFixedString(x, y, (byte)0, 112);
                            return;
                        case 1:
                            this.text_new_.setString(x, y, (byte)2, "" + (int) this.canv.clan_stat[this.canv.own_clan][9], -1);
                            return;
                        default: {
                            return;
                        }
                    }
                }
                case 6: {
                    switch (cur_slot_item) {
                        case 0:
                            // Game type 0 uses text 79 + level_curr. Every other type uses text
                            // 86.
                            this.text_new_.setFixedString(x, y, (byte)1, 79 + ((this.game_type_curr == 0) ? this.level_curr : 7));
                            return;
                        case 1:
                            if (ImageFont.defaultFont) {
                                y += 5;
                            }
                            // Levels up to 6 use fixed texts 87 to 93. Higher levels show the
                            // downloaded name, or nothing when it is null.
                            if (this.level_curr <= 6) {
                                this.text_new_.setFixedString(x, y, (byte)1, this.level_curr + 87);
                                return;
                            } else if (strCurrentDownloadedLevelName != null) {
                                this.text_new_.setString(x, y, (byte)1, strCurrentDownloadedLevelName, -1);
                                return;
                            } else {
                                return;
                            }
                        default: {
                            return;
                        }
                    }
                }
                case 7: {
                    switch (cur_slot_item) {
                        case 0:
                            this.text_new_.setFixedString(x, y, (byte)0, 113);
                            return;
                        case 1:
                            // Game type 0 shows clan_stat column 10. Other types show column 9,
                            // the same value as slot 5.
                            this.text_new_.setString(x, y, (byte)2, new StringBuilder().append(this.canv.clan_stat[this.canv.own_clan][(this.game_type_curr == 0) ? 10 : 9]).toString(), -1);
                            return;
                        default: {
                            return;
                        }
                    }
                }
                default: {
                    return;
                }
            }
        }
        return;
    }

    void renderPanelMission(int cur_slot, int cur_slot_item, int o_i_cur, int x, int y) {
        if (cur_slot == 0) {
            switch (cur_slot_item) {
                case 0: {
                    renderSprite(o_i_cur, x, y);
                    break;
                }
                case 1: {
                    switch (peru_stage) {
                        case 1:
                        case 2:
                        case 3: {
                            // Stages 1 to 3 play animations 295 to 297, and stage 4 plays 298 +
                            // level_curr. Any other stage draws no animation.
                            renderAnimation(peru_stage + 295 - 1, x, y, peru_tick, -1);
                            return;
                        }
                        case 4: {
                            renderAnimation(level_curr + 298, x, y, peru_tick, -1);
                            return;
                        }
                    }
                    break;
                }
            }
        }
        if (cur_slot == 15) {
            int i;
            if (cur_slot_item == 0) {
                i = 4;
            } else if (cur_slot_item == 1) {
                i = 6;
            } else {
                i = 5;
            }
            touch_coords[0][i] = (int)x;
            touch_coords[1][i] = (int)y;
            touch_coords[2][i] = (int)canv.arr_i_byte[3][o_i_cur];
            touch_coords[3][i] = (int)canv.arr_i_byte[4][o_i_cur];
        }
    }

    void renderPanelMaps(int cur_slot, int cur_slot_item, int o_i_cur, int x, int y) {
        switch (cur_slot) {
            case 0: {
                text_new_.setString(x, y, (byte)1, balance_curr, -1);
                break;
            }
            case 1:
            case 2:
            case 3: {
                // Slots 1 to 3 are the three visible list rows, showing entry menu_first_line +
                // slot - 1. Rows past menu_count are left empty. That index must stay below 100,
                // the size of map_get.
                if (menu_count < cur_slot) {
                    break;
                }
                switch (cur_slot_item) {
                    case 0:
                        if (menu_pos == menu_first_line + cur_slot - 1) {
                            renderSprite(o_i_cur, x, y);
                        }
                        break;
                    case 1:
                    case 2:
                    case 3:
                        // map_get 1 replaces the third column with ">", and 0 shows the text from
                        // map_info[2]. For 2 or more the column stays empty and item 4's sprite is
                        // drawn instead.
                        if (cur_slot_item == 3 && map_get[menu_first_line + cur_slot - 1] == 1) {
                            text_new_.setString(x, y, (byte)2, ">", 0);
                        } else if (cur_slot_item != 3 || map_get[menu_first_line + cur_slot - 1] == 0) {
                            text_new_.setString(x, y, (byte)((cur_slot_item == 1) ? 1 : ((cur_slot_item == 2) ? 0 : 2)), map_info[cur_slot_item - 1][menu_first_line + cur_slot - 1], -1);
                        }
                        break;
                    case 4:
                        if (map_get[menu_first_line + cur_slot - 1] >= 2) {
                            renderSprite(o_i_cur, x, y);
                        }
                        break;
                }
                break;
            }
            case 4: {
                // Unlike the main menu, the arrows here depend only on the window position, not on
                // the selection.
                if (menu_first_line + menu_on_screen_count < menu_count) {
                    if (cur_slot_item == 0) {
                        renderElement(o_i_cur, x, y);
                    } else if (red_flash_tick[13] >= 0) {
                        renderAnimation(o_i_cur, x, y, red_flash_tick[13], -1);
                    }
                    break;
                }
                break;
            }
            case 5: {
                if (menu_first_line > 0) {
                    if (cur_slot_item == 0) {
                        renderElement(o_i_cur, x, y);
                    } else if (red_flash_tick[12] >= 0) {
                        renderAnimation(o_i_cur, x, y, red_flash_tick[12], -1);
                    }
                    break;
                }
                break;
            }
            case 15: {
                int i;
                if (cur_slot_item == 0) {
                    i = 8;
                } else if (cur_slot_item == 1) {
                    i = 2;
                } else if (cur_slot_item == 2) {
                    i = 1;
                } else if (cur_slot_item == 3) {
                    i = 3;
                } else {
                    i = 7;
                }
                touch_coords[0][i] = (int)x;
                touch_coords[1][i] = (int)y;
                // Row 2 is read as unsigned, 0 to 255. Row 3 stays a signed byte, -128 to 127.
                touch_coords[2][i] = (int)(canv.arr_i_byte[3][o_i_cur] & 0xFF);
                touch_coords[3][i] = (int)canv.arr_i_byte[4][o_i_cur];
                break;
            }
        }
    }

}
