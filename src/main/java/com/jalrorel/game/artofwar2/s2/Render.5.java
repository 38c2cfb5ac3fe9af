package com.jalrorel.game.artofwar2.s2;

import android.util.Log;

import cn.emagsoftware.gamebilling.api.GameInterface;

import com.jalrorel.game.artofwar2.Application;
import com.jalrorel.game.artofwar2.payConfig;

public class Render
{
    int game_type_curr;
    int level_curr;

    public int menu_curr;
    int menu_ddir;
    int menu_prev_;
    int menu_prev_pos_;
    int menu_prev_total;
    int menu_prev_pos_total;
    int menu_next_total;
    int menu_next_pos_total;
    int menu_pos;
    int menu_count;
    int menu_first_line;
    int menu_on_screen_count;
    int menu_pos_orig;

    int started_level_camp;
    int saved_level_camp;
    int saved_level_cust;
    int saved_diff_camp;
    int saved_diff_cust;
    int saved_tick;
    int saved_overplay;

    int text_curr;
    short cur_dyn;
    short panel_anim;
    byte panel_anim_tick;
    boolean text_to_built;
    boolean back_is_menu;
    boolean tutorial;
    byte peru_tick;
    byte peru_stage;

    short panel_curr, panel_prev;
    private short[] misc_data_off;
    private byte[] misc_data;

    DrawText text_new_;
    boolean level_primary_init;
    int licence_curr;

    short[] map_id = new short[100];
    byte[] map_get = new byte[100];

    byte dialog_pos;
    byte dialog_tick;
    byte dialog_curr;
    byte dialog_next;

    Ai ai;
    int difficulty;
    byte draw_back;
    GreatCanvas canv;

    byte [] red_flash_tick = new byte[16];

	static final byte MENU_HC_QUESTION;
	static final byte MENU_HC_ABOUT_DEFENCE;
	static final byte MENU_HC_CUSTOM_MENU;
	static final byte MENU_HC_BACK;
	
    private static final byte[] tmpAchievements;  // аччивки на этот мир
    private static final byte[] bbSingleLevels;  // одноуровневые квесты

    void performKeyMenu() {
        // Menu handling runs only when performKeyMenu1 has not consumed the key.
        if(!performKeyMenu1())
        if(canv.key_count >= 1 && canv.key_count <= 2) {
            // one or two keys held at once: ignored in the menu
        } else {
            // The table at offset 81 holds each menu's first index into the item table, so the
            // item count is the next menu's start minus this one's. For example, starts of 4 and 7
            // give 3 items. The entry at menu_curr + 1 must therefore exist.
            final boolean menu_full = ((misc_data[misc_data_off[81] + menu_curr + 1] - misc_data[misc_data_off[81] + menu_curr]) > 0);
            // The table at offset 89 is a bit set with one bit per menu, eight per byte. Menu 11
            // reads byte 1, bit 3. A set bit makes the position-moving keys scroll text instead of
            // moving the selection.
            final boolean menu_texted = ((misc_data[misc_data_off[89] + (menu_curr >> 3)] & (1 << (menu_curr & 0x7))) != 0);

            switch(canv.key_code) {
            case 2:
                if(!menu_texted) {
                    if(menu_pos > 0) {
                        menu_pos--;
                        // Keeps the selection inside the visible window menu_first_line ..
                        // menu_first_line + menu_on_screen_count - 1.
                        if(menu_pos < menu_first_line) {
                            menu_first_line = menu_pos;
                        }

                        // A nonzero menu_ddir makes performKeyMenu1 swallow the next key and reset
                        // it to 0.
                        menu_ddir = canv.PORT_DOUBLE_MENU ? 1 : 0;
                    }
                } else if(!text_new_.txt_start) {
                    // Text scrolling is bounded by the txt_start and txt_end flags, not by
                    // menu_pos.
                    text_new_.rawtext_first_line--;
                }
                red_flash_tick[12] = 0;
                break;

            case 8:
                if(!menu_texted) {
                    if(menu_pos < menu_count - 1) {
                        menu_pos++;
                        // Scrolls so the selection is the last visible row. With 4 rows on screen
                        // and menu_pos moving to 4, menu_first_line becomes 1.
                        if(menu_pos >= menu_first_line + menu_on_screen_count) {
                            menu_first_line = menu_pos - menu_on_screen_count + 1;
                        }

                        menu_ddir = canv.PORT_DOUBLE_MENU ? -1 : 0;
                    }
                } else if(!text_new_.txt_end) {
                    text_new_.rawtext_first_line++;
                }
                red_flash_tick[13] = 0;
                break;

            case 3:
            case 7:
            case 9:
                canv.key_code = -1;
                break;

            case 5:
            case 10:
                //-------Logic that adds some events to the game-----------//
                red_flash_tick[14] = 0;

                if(menu_curr==MENU_HC_CUSTOM_MENU)
                {
                    performKeyMenuHCCustom(true);          
                }
                else
                if(menu_curr==MENU_HC_QUESTION)
                {
                    performKeyMenuDialogWindow(true);
                }
                else
                if(menu_curr == MENU_HC_ABOUT_DEFENCE){
                	Log.i("131313131313","13333333333");
                	canv.stop(null);
                }
                else
                {
                    //-------Logic that adds some events to the game(end)-----------//

                    menu_pos_orig = (menu_curr == 0) ? menu_pos : -1;

                    // A true result means the key was fully handled, so item dispatch is skipped.
                    // The saved menu 0 cursor is still restored.
                    if(performKeyMenuHC())
                    {
                        menu_pos_orig = ((menu_pos_orig!= -1) && (menu_curr == 0)) ? menu_pos_orig : -1;
                        if(menu_pos_orig!=-1) menu_pos = menu_pos_orig;
                        menu_pos_orig =-1;
                        break;
                    }
                    else
                    if(performKeyMenu2())
                    {
                        menu_pos_orig = ((menu_pos_orig!= -1) && (menu_curr == 0)) ? menu_pos_orig : -1;
                        if(menu_pos_orig!=-1) menu_pos = menu_pos_orig;
                        menu_pos_orig =-1;
                        break;
                    }

                    // The item id comes from the table at offset 80, indexed by menu start plus
                    // position. Its action at offset 83 is a menu number when non-negative and an
                    // action code when negative. The switch below only dispatches negative codes.
                    if(menu_full != false) {
                        byte menu_item = (byte)(misc_data[misc_data_off[80] + misc_data[misc_data_off[81] + menu_curr] + menu_pos]);
                        if((misc_data[misc_data_off[83] + menu_item] < 0) || !setMenu(misc_data[misc_data_off[83] + menu_item], true)) {
                            menu_item = (byte)(misc_data[misc_data_off[80] + misc_data[misc_data_off[81] + menu_curr] + menu_pos]);
                            switch((byte)misc_data[misc_data_off[83] + menu_item]) {
                            case -18:
                            case -17:
                            case -15:
                            case -14:
                            case -13:
                            case -12:
                            case -11:
                            case -10:
                            case -9:
                            case -8:
                                performKeyMenu3(menu_item);
                                break;

                            case -7:
                            case -2:
                                performKeyMenu4(menu_item);
                                break;

                            case -6:
                            case -5:
                            case -4:
                            case -3:
                                performKeyMenu5(menu_item);
                                break;
                            case -1:
                            default:
                                break;
                            }
                        }
                    }

                    if(menu_curr == 18) {
                        // On dialog menu 18, the text goes to the next line only if that line has
                        // the same value at offset 141 as the current one. Otherwise dialog_tick
                        // becomes -1, and performKeyMenu1 then drops keys on this menu while it is
                        // nonzero.
                        if(dialog_pos + 1 < (misc_data[misc_data_off[139] + dialog_curr + 1] - misc_data[misc_data_off[139] + dialog_curr]) && (misc_data[misc_data_off[141] + misc_data[misc_data_off[139] + dialog_curr] + dialog_pos] == misc_data[misc_data_off[141] + (misc_data[misc_data_off[139] + dialog_curr] + dialog_pos + 1)])) {
                            dialog_pos++;
                            text_curr = misc_data[misc_data_off[139] + dialog_curr] + dialog_pos;
                            text_to_built = true;
                        } else {
                            dialog_tick = -1;
                        }
                    }

                    //-------Logic that adds some events to the game-----------//
                    menu_pos_orig = ((menu_pos_orig!= -1) && (menu_curr == 0)) ? menu_pos_orig : -1;
                    if(menu_pos_orig!=-1) menu_pos = menu_pos_orig;
                    menu_pos_orig =-1;
                    // Consumed, so no later code sees this key.
                    canv.key_code = -1;
                }
                //-------Logic that adds some events to the game(end)-----------//
                break;

            case 11:
                //-------Logic that adds some events to the game-----------//
                red_flash_tick[15] = 0;

                if(menu_curr==MENU_HC_CUSTOM_MENU)
                {
                    performKeyMenuHCCustom(false);

                }
                else
                if(menu_curr==MENU_HC_QUESTION)
                {
                    performKeyMenuDialogWindow(false);
                }
                else
                if(menu_curr == MENU_HC_ABOUT_DEFENCE){
                	Log.i("131313131313","13333333333");
                	canv.stop(null);
                }
                else
                {
                    //-------Logic that adds some events to the game(end)-----------//
                    performKeyMenu6();
                    // Consumed, so no later code sees this key.
                    canv.key_code = -1;
                }
                break;

            default:
                break;
            }
        }
    }

    /**
     * Returns true when the key must not reach the menu: a peru stage below 4 is running, a menu
     * move is pending, a panel animation is running, or a dialog tick is active on menu 18.
     */
    boolean performKeyMenu1() {
        // A negative peru_tick turns this timer off. Because the counter is a byte, every duration
        // below must stay under 127, since 127 + 1 wraps negative and stops it.
        if(peru_tick >= 0) {
            peru_tick++;

            switch(peru_stage) {
            case 0:
                // Each duration is row 6 minus row 5 of arr_i_short at one column. Stage 0 uses
                // column 294, stages 1 to 3 use 295 to 297, and stage 4 uses 298 + level_curr.
                if(peru_tick > canv.arr_i_short[6][294] - canv.arr_i_short[5][294]) {
                    peru_tick = 0;
                    peru_stage = 4;

                    if(level_curr == 0 || level_curr == 3 || level_curr == 5) {
                        // Levels 0, 3 and 5 map to stages 1, 2 and 3 by level / 2 + 1. Any other
                        // level goes straight to stage 4.
                        peru_stage = (byte)((level_curr / 2) + 1);
                    }

                    setMenu(16, true);
                }
                break;

            case 1:
            case 2:
            case 3:
                if(peru_tick > canv.arr_i_short[6][(peru_stage + 295) - 1] - canv.arr_i_short[5][(peru_stage + 295) - 1]) {
                    peru_tick = 0;
                    peru_stage = 4;
                }
                break;

            case 4:
                if(peru_tick > canv.arr_i_short[6][level_curr + 298] - canv.arr_i_short[5][level_curr + 298]) {
                    // Stage 4 repeats by restarting its count and never leaves the stage here.
                    peru_tick = 0;
                }
                break;

            default:
                break;
            }

            if(peru_stage < 4) {
                canv.key_code = -1;
                return true;
            }
        }

        if(menu_ddir != 0) {
            menu_ddir = 0;
            return true;
        }

        if(panel_anim >= 0) {
            canv.key_code = -1;
            return true;
        }

        if(menu_curr == 18)
            if(dialog_tick != 0) {
                canv.key_code = -1;
                return true;
            }

        return false;
    }

    /**
     * Returns true when the key is fully handled for the current menu, so the caller skips item
     * dispatch.
     */
    boolean performKeyMenu2() {
        if(menu_curr == 28) {
            tutorial = true;
            saveSettings();
        }

        if(menu_curr == 0) {
            // Only positions 0 and 1 set the game type. Type 0 uses the campaign fields
            // (saved_*_camp), any other type the custom ones.
            if(menu_pos <= 1) {
                game_type_curr = menu_pos;
            }
        }

        if(menu_curr == 57) {
            menu_prev_total = 57;
            menu_prev_pos_total = menu_pos;
            setMenu(58, true);
            canv.key_code = -1;
            return true;
        }

        if(menu_curr == 8) {
            // A map_id of 0 marks an empty slot.
            if(map_id[menu_pos] == 0) {
                setMenu(59, true);
            } else {
                menu_next_total = 8;
                menu_prev_total = 8;
                menu_prev_pos_total = menu_next_pos_total = menu_pos;
                setMenu((map_get[menu_pos] < 2) ? 54 : 55, true);
            }
            canv.key_code = -1;
            return true;
        }

        // these menus are handled as done without further action
        if((menu_curr == 59) || (menu_curr == 48)) {
            return true;
        }

        // Steps through dialog 0 one line per press, up to its last line, which is the start of
        // dialog 1 minus 1.
        if(menu_curr == 15 && text_curr < (misc_data[misc_data_off[139] + 0 + 1] - 1)) {
            text_curr++;
            text_to_built = true;
            canv.key_code = -1;
            return true;
        }

        // The first press jumps to text 51. Later presses fall through to normal handling.
        if(menu_curr == 63 && text_curr != 51) {
            text_curr = 51;
            text_to_built = true;
            canv.key_code = -1;
            return true;
        }

        if(menu_curr == 9) {
            if(game_type_curr == 0) {
                peru_tick = 0;

                // Level 0 starts at peru stage 0 and consumes the key. Other levels set a stage
                // and let the item run.
                if(level_curr == 0) {
                    peru_stage = 0;
                    canv.key_code = -1;
                    return true;
                }

                if(level_curr == 0) {
                    peru_stage = 1;
                } else if(level_curr == 3) {
                    peru_stage = 2;
                } else if(level_curr == 5) {
                    peru_stage = 3;
                } else {
                    peru_stage = 4;
                }
            }
        }

        if(menu_curr == 27) {
        	SoundManager.SoundIsOn = true;
            canv.startSound();
        }

        if(menu_curr == 10)
        {
            difficulty = menu_pos;
            if(game_type_curr == 0) {
                saved_diff_camp = difficulty;
            } else {
                saved_diff_cust = difficulty;
            }
            saveSettings();
        }

        if(menu_curr == 12) {
            // Past the last level, the game returns to menu 0 and clears the navigation history.
            if((game_type_curr == 0 && level_curr < 0) || level_curr > 6) {
                menu_curr = 0;
                menu_next_total = menu_prev_total = menu_curr;
                menu_next_pos_total = menu_prev_pos_total = 0;

                boolean ach = false;
                if(game_type_curr != 0) {
                    // Custom levels start at 7, so level 7 marks bbSingleLevels[0].
                    byte completed_level = (byte)(level_curr-6);
                    setMenu(33, true);
                    bbSingleLevels[completed_level-1] = 1;
                    saveSettings();

                    boolean bAllLevels = true;
                    for (int i=0; i < bbSingleLevels.length; i++)
                    {
                        if (bbSingleLevels[i]==0)
                            bAllLevels = false;
                    }
                    if (bAllLevels){
                        // set achievement, one level achievement
                        tmpAchievements[1] = 1;
                        // Once every single level is done, the flags are cleared so the
                        // achievement can be earned again.
                        for (int i=0; i < bbSingleLevels.length; i++)
                            bbSingleLevels[i] = 0;
                        saveSettings();
                        ach = true;
                    }
                } else {
                    setMenu(47, true);
                    tmpAchievements[0] = 1;
                    saveSettings();
                    ach = true;
                }
                if (YourCraft.enabled() && ach)
                   enableDialogWindow(null,DrawText.textsAll[3][42], MENU_HC_BACK, true, true, 9, false, true);
                canv.key_code = -1;
                return true;
            } else if(game_type_curr == 1)
            {
                menu_curr = -1;
                setMenu(0, true);

                canv.key_code = -1;
                return true;
            }
        }
        return false;
    }


    /**
     * Handles action codes -18 to -8 of the selected item.
     */
    void performKeyMenu3(final byte menu_item) {
        switch(misc_data[misc_data_off[83] + menu_item]) {
        case -18:
        case -17:
        case -15:
            break;

        case -14:
            // A negative target means going back into the game, and the stored position is the
            // panel to show.
            if(menu_next_total < 0) {
                panel_curr = (short)menu_next_pos_total;
                canv.game_state = 1;
                draw_back = 4;
                back_is_menu = false;
                break;
            }
            setMenu(menu_next_total, false);
            menu_pos = menu_next_pos_total;
            break;

        case -13:
            break;

        case -12:
            if(menu_prev_total < 0) {
                panel_curr = (short)menu_prev_pos_total;
                canv.game_state = 1;
                draw_back = 4;
                back_is_menu = false;
                break;
            }
            setMenu(menu_prev_total, false);
            menu_pos = menu_prev_pos_total;
            break;

        case -11:
            break;

        case -10:
            break;

        case -9:
            // Productivity cycles 0, 1, 2, skipping values outside [minPRODUCTIVITY,
            // maxPRODUCTIVITY]. From 2 with a minimum of 1, it goes to 0, which is rejected, then
            // to 1. At least one of 0 to 2 must be in range, or the loop never ends.
            byte bNewProd = (byte)((canv.PRODUCTIVITY + 1)%3);
            while((bNewProd > canv.maxPRODUCTIVITY) || (bNewProd < canv.minPRODUCTIVITY))
                bNewProd = (byte)((bNewProd+1)%3);
            setProductivity(canv.PRODUCTIVITY, bNewProd);
            saveSettings();
            break;

        case -8:
            text_curr = 20;

            SoundManager.SoundIsOn = !SoundManager.SoundIsOn;
            if(SoundManager.SoundIsOn != false) {
                canv.startSound();
            } else {
                canv.stopSound();
            }
        case -1:
        default:
            break;
        }
    }

    void performKeyMenu4(final byte menu_item) {
        if(SoundManager.SoundIsOn != false && Porting.getProperty("PSNDSTP", false)) {
            canv.startSound();
        }

        switch(misc_data[misc_data_off[83] + menu_item]) {
        // Returns to the game, either by the panel animation or immediately by restoring the
        // previous panel and its menu position.
        case -7:
            dialog_curr = -1;
            text_to_built = true;
            if(canv.PORT_PANEL_ANIM) {
                panel_anim = 271;
                panel_anim_tick = 0;
            } else {
                canv.game_state = 1;
                draw_back = 4;
                back_is_menu = false;
                if(panel_prev >= 0) {
                    panel_curr = panel_prev;
                    panel_prev = -1;
                    cur_dyn = (short)menu_prev_total;
                    menu_pos = menu_prev_pos_total;
                }
            }
            canv.pointerStateIndex = -1;
            canv.key_code = -1;
            break;

        case -2:
            if(game_type_curr == 0) {
                // If a campaign was started beyond the saved level, the briefing menu 9 opens
                // instead of loading a save.
                if(started_level_camp > saved_level_camp) {
                    level_curr = started_level_camp;
                    final byte licenceByte = misc_data[misc_data_off[132] + licence_curr];
                    text_curr = 0;
                    setMenu(9, true);
                    break;
                } else {
                    level_curr = saved_level_camp;
                }
                // false marks a resume from a save. The new-game path sets true.
                level_primary_init = false;

                // If level setup fails, the game stays in the menu.
                if(!levelInit_c()) break;
                loadGame();
            } else {
                if(saved_level_cust < 0) {
                    text_curr = 0;
                    setMenu(9, true);
                    break;
                }
                level_curr = saved_level_cust;
                level_primary_init = false;

                if(!levelInit_c()) break;
                loadGame();
            }

            canv.game_state = 1;
            back_is_menu = false;
            draw_back = 4;
            break;

        case -3:
        case -1:
        default:
            break;
        }
    }

    void performKeyMenu5(final byte menu_item) {
	
        switch(misc_data[misc_data_off[83] + menu_item]) {
        case -6:
            // Without the activation flag, levels from payConfig.getLevel() on send message 2 to
            // the Application handler and do not start.
            if(!GameInterface.getActivateFlag("000") && level_curr>=payConfig.getLevel()){
            	Application.handler.sendEmptyMessage(2);
            	break;
            }
            if (Ai.strDefenceParamID==null){
            	canv.stop(null);
            	break;
            }
            // The first positive property clears strSupportURL and sets strDefenceWapUrl.
            for ( int i=0;i<Ai.strDefenceParamID.length;i++){
            	int defenceParam = Porting.getProperty(Ai.strDefenceParamID[i], getRandomDelay());
            	if (defenceParam>0){
                     Porting.strSupportURL = null;
            		 Porting.strDefenceWapUrl = Porting.getPropertyNoEmpty(Porting.strUMGD);
                     break;
            	}
            }
            if(game_type_curr == 0) {
                // A new campaign at level 0 resets all progress. A later level counts one more
                // overplay if a tick was saved.
                if(level_curr == 0) {
                    saved_tick = 0;
                    saved_overplay = 0;
                    started_level_camp = 0;
                    saved_level_camp = -1;
                    canv.clan_stat[canv.own_clan][10] = 0;
                    saveSettings();
                    saveTick();
                } else {
                    loadTick();
                    if(saved_tick > 0) {
                        saved_overplay++;
                        saved_tick = 0;
                        saveTick();
                    }
                }
            } else {
                saved_tick = 0;
                saved_overplay = 0;
                saved_level_cust = -1;
                saveTick();
            }

            // Turns the peru timer off for the level being started.
            peru_tick = -1;
            level_primary_init = true;
            if(levelInit_c()) {
                canv.game_state = 1;
                back_is_menu = false;
                draw_back = 4;
                if(SoundManager.SoundIsOn != false && Porting.getProperty("PSNDSTP", false)) {
                    canv.startSound();
                }
                canv.pointerStateIndex = -1;
                canv.key_code = -1;
            }
            break;

        case -5:
            canv.stop(null);
            break;

        case -4:
        	if (Porting.strSupportURL!=null && Porting.strDefenceWapUrl==null && Ai.strDefenceParamID!=null){
        		for (int i=0;i<Ai.strDefenceParamID.length;i++){
	                int defenceParam = Porting.getProperty(Ai.strDefenceParamID[i], getRandomDelay());
	                if (defenceParam>0){
	                    Porting.strSupportURL = null;
	                    break;
	                }
        		}
        		if (Porting.strSupportURL!=null)
                    enableDialogWindow(null,DrawText.textsAll[1][42], MENU_HC_BACK, true, true, 7, false, true);
        	}
            break;

        // Records the current level as the resume point for its game type, then returns to
        // menu_prev_.
        case -3:
            saveGame();

            if(game_type_curr == 0)
                saved_level_camp = level_curr;
            else
                saved_level_cust = level_curr;

            saveSettings();
            setMenu(menu_prev_, true);
            break;

        case -2:
        case -1:
        default:
            break;
        }
    }

    /**
     * Handles the back key using the per-menu back code at offset 85.
     */
    void performKeyMenu6() {
        if(menu_curr == 28) {
            tutorial = false;
            saveSettings();
        }

        if(menu_curr == 14) {
            if(!back_is_menu) {
                // When menu 14 was not opened from a menu, back goes to menu 1 at position 5.
                menu_prev_ = 1;
                menu_prev_pos_ = 5;
            }
        }

        if(misc_data[misc_data_off[85] + menu_curr] == -20) {
            setMenu(61, false);
            menu_pos = 0;
        } else if(misc_data[misc_data_off[85] + menu_curr] == -12) {
            if(menu_prev_total < 0) {
                panel_curr = (short)menu_prev_pos_total;
                canv.game_state = 1;
                draw_back = 4;
            } else {
                setMenu(menu_prev_total, false);
                menu_pos = menu_prev_pos_total;
            }
        } else if((misc_data[misc_data_off[85] + menu_curr] >= -2) && (menu_prev_ >= 0)) {
            setMenu(menu_prev_, false);
        } else if(misc_data[misc_data_off[85] + menu_curr] == -2) {
            // A queued dialog is shown next and then cleared.
            if(dialog_next >= 0) {
                dialog_curr = (byte)dialog_next;
                dialog_next = -1;
                menu_curr = -1;

                setMenu(17, true);

                text_to_built = true;
            } else if(menu_curr == 18 && ai.win_tick >= 50) {
                // After dialog 18 with win_tick of at least 50, the result menu is 24 +
                // win_status, so a status of 1 opens menu 25.
                setMenu((25 + ai.win_status) - 1, true);
            } else {
                // Text 85 and later on menu 2 restore the saved position and skip the panel
                // animation.
                if ((menu_curr == 2) && (text_curr >= 85)) {
                    menu_pos = menu_prev_pos_total;
                }

                if(menu_curr == 1) {
                    if(SoundManager.SoundIsOn && Porting.getProperty("PSNDSTP", false)) canv.startSound();
                }

                if(canv.PORT_PANEL_ANIM && !((menu_curr == 2) && (text_curr >= 85))) {
                    panel_anim = 271;
                    panel_anim_tick = 0;
                } else {
                    canv.game_state = 1;
                    draw_back = 4;
                    if(panel_prev >= 0) {
                        panel_curr = panel_prev;
                        panel_prev = -1;
                        cur_dyn = (short)menu_prev_total;
                        menu_pos = menu_prev_pos_total;
                    }
                }

                dialog_curr = -1;
                dialog_tick = 0;

                text_to_built = true;
            }
        } else if(misc_data[misc_data_off[85] + menu_curr] >= 0) {
            setMenu(misc_data[misc_data_off[85] + menu_curr], false);
        }
    }

    void sendPoints() {
    }

}
