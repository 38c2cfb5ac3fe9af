package com.jalrorel.game.artofwar2.s1;

import cn.emagsoftware.gamebilling.api.GameInterface;

import com.jalrorel.game.artofwar2.Application;
import com.jalrorel.game.artofwar2.payConfig;

public class Render {

/*****************************************************************************************************************************/

DrawText text_new_;

/*****************************************************************************************************************************/

final static byte MENU_HC_QUESTION = 68;
final static byte MENU_HC_ABOUT_DEFENCE = 69;
final static byte MENU_HC_CUSTOM_MENU = 70;
final static byte MENU_HC_BACK = 71;

int menu_next_pos_total;
int menu_next_total;

boolean back_is_menu;
byte dialog_curr;
byte dialog_next;
byte dialog_pos;
byte dialog_tick;
int text_curr;
private short[] misc_data_off;
boolean text_to_built;

/*****************************************************************************************************************************/

int menu_first_line;
int menu_pos;
int menu_pos_orig;
int menu_curr; /* current menu */
int menu_count;
int menu_ddir;
Ai ai;
private byte[] misc_data;
int menu_prev_; /* menu to go back from current if any */
int menu_prev_pos_total; /* menu cursor position to return to from a total statistics submenu */
int menu_prev_total; /* total statistics menu to return to */
int menu_prev_pos_; /* menu cursor position - for menu to return to */

boolean level_primary_init;
short cur_dyn;
short[] map_id = new short[100];
byte[] map_get = new byte[100];
short panel_anim;
byte panel_anim_tick;
short panel_curr;
short panel_prev;
byte draw_back;
byte peru_stage;
byte peru_tick;
int difficulty;
int game_type_curr;
int level_curr;
int licence_curr;
int saved_diff_camp;
int saved_diff_cust;
int saved_level_camp;
int saved_level_cust;
int saved_overplay;
int saved_tick;
int started_level_camp;
boolean tutorial;
byte[] red_flash_tick = new byte[16];
private static final byte[] tmpAchievements = new byte[] { 0, 0, 0 };
private static final byte[] bbSingleLevels = new byte[] { 0, 0, 0, 0, 0, 0, 0 };

GreatCanvas canv;
int menu_on_screen_count;

/*****************************************************************************************************************************/

void performKeyMenu() {
	boolean menu_full;
	boolean menu_texted;
	// Counts of 1 or 2 in key_count drop the press; performKeyMenu1 also swallows keys while an
	// animation, a dialog exit or a stage sequence runs.
	if (performKeyMenu1() || (canv.key_count >= 1 && canv.key_count <= 2)) return;
  /**
   * menu_full == false: The submenu does not contain items themselves, but contains only the links to submenu items 
   * menu_full == true: The menu contains only the submenu items.
   */
  menu_full = (misc_data[misc_data_off[81] + menu_curr + 1] - misc_data[misc_data_off[81] + menu_curr] > 0);
  	/**
	 * True if the menu contains text instead of items
	 */
  	menu_texted = ((misc_data[misc_data_off[89] + (menu_curr >> 3)] & (1 << (menu_curr & 7))) != 0);
  	switch (canv.key_code) {
  	case 2: /* up */
  		if (!menu_texted) {
  			if (menu_pos > 0) {
  				if ((--menu_pos) < menu_first_line) menu_first_line = menu_pos;
  				menu_ddir = canv.PORT_DOUBLE_MENU ? 1 : 0;
  			}
  		} else {
 			if (!text_new_.txt_start) --text_new_.rawtext_first_line;
  		}
  		red_flash_tick[12] = 0;
  		break;
  	case 8: /* down */
  		if (!menu_texted) {
  			if (menu_pos < (menu_count - 1)) {
  				if ((++menu_pos) >= (menu_first_line + menu_on_screen_count)) menu_first_line = menu_pos - menu_on_screen_count + 1;
  				menu_ddir = canv.PORT_DOUBLE_MENU ? -1 : 0;
  			}
  		} else {
  			if (!text_new_.txt_end) ++text_new_.rawtext_first_line;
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
  		red_flash_tick[14] = 0;
  		if (menu_curr == MENU_HC_CUSTOM_MENU) {
  			performKeyMenuHCCustom(true);
  			break;
  		} else if (menu_curr == MENU_HC_QUESTION) {
  			performKeyMenuDialogWindow(true);
  			break;
  		} else if (menu_curr == MENU_HC_ABOUT_DEFENCE) {
  			canv.stop(null);
  			break;
  		}
  		// Menu 0's cursor is saved here and restored on every exit path below, so a handler that
  		// passes through other menus returns to the same item. -1 means nothing is saved.
  		menu_pos_orig = menu_curr == 0 ? menu_pos : -1;
  		if (performKeyMenuHC()) {
  			if (menu_pos_orig != -1 && menu_curr == 0) menu_pos = menu_pos_orig;
  			menu_pos_orig = -1;
  			break;
  		} 
  		if (performKeyMenu2()) {
  			if (menu_pos_orig != -1 && menu_curr == 0) menu_pos = menu_pos_orig;
  			menu_pos_orig = -1;
  			break;
  		}
  		if (menu_full) {
  			// Table 81 holds each menu's first index into the item list at offset 80. For example,
  			// entries 4 and 7 for this menu and the next give three items at indices 4 to 6.
  			byte menu_item = misc_data[misc_data_off[80] + misc_data[misc_data_off[81] + menu_curr] + menu_pos];
  			// A negative entry in table 83 is an action code rather than a submenu. Such codes,
  			// and submenus that setMenu refuses, go to the dispatch below.
  			if (misc_data[misc_data_off[83] + menu_item] < 0 || !setMenu(misc_data[misc_data_off[83] + menu_item], true)) {
  				menu_item = misc_data[misc_data_off[80] + misc_data[misc_data_off[81] + menu_curr] + menu_pos];
  				switch (misc_data[misc_data_off[83] + menu_item]) {
  				case -8:
  				case -9:
  				case -10:
  				case -11:
  				case -12:
  				case -13:
  				case -14:
  				case -15:
  				case -17:
  				case -18:
  					performKeyMenu3(menu_item);
  				break;
  				case -2:
  				case -7:
  					performKeyMenu4(menu_item);
  				break;
  				
  				case -3:
  				case -4:
  				case -5:
  				case -6:
  					performKeyMenu5(menu_item);
  				break;
  				default:
  					break;
  				}
  			}
  		}

  		if (menu_curr == 18) {
  			/* next page of the same dialog without text scrolling */
  			if ((dialog_pos + 1 < misc_data[misc_data_off[139] + dialog_curr + 1] - misc_data[misc_data_off[139] + dialog_curr]) && 
  					misc_data[misc_data_off[141] + misc_data[misc_data_off[139] + dialog_curr] + dialog_pos]
  							==
  					misc_data[misc_data_off[141] + misc_data[misc_data_off[139] + dialog_curr] + dialog_pos + 1]) {
				++dialog_pos;
				text_curr = (misc_data[misc_data_off[139] + dialog_curr] + dialog_pos);
				text_to_built = true;
			} else {
				// A nonzero dialog_tick blocks keys in performKeyMenu1 until the exit finishes.
				dialog_tick = -1; /* launch back from dialog by default */
			}
  		}
  		if (menu_pos_orig != -1 && menu_curr == 0) menu_pos = menu_pos_orig;
  		menu_pos_orig = -1;
  		canv.key_code = -1;
  		break;
  	case 11:
		red_flash_tick[15] = 0;
		if (menu_curr == MENU_HC_CUSTOM_MENU) {
			performKeyMenuHCCustom(false);
			break;
		} else if (menu_curr == MENU_HC_QUESTION) {
			performKeyMenuDialogWindow(false);
			break;
		} else if (menu_curr == MENU_HC_ABOUT_DEFENCE) {
			canv.stop(null);
			break;
		}
  		performKeyMenu6();
  		canv.key_code = -1;
  		break;
  	}
}

boolean performKeyMenu1() {
  // A negative peru_tick switches the stage sequence off. Each key event adds one tick, and a
  // stage ends when the tick passes the difference of arr_i_short rows 6 and 5 at that stage's
  // column.
  if (peru_tick >= 0) {
  	++peru_tick;
  	switch (peru_stage) {
  	case 0:
  		if (peru_tick > canv.arr_i_short[6][0 + 295] - canv.arr_i_short[5][0 + 295]) {
  			peru_tick = 0;
  			// Levels 0, 3 and 5 map to stages 1, 2 and 3, since 0/2+1=1, 3/2+1=2 and 5/2+1=3.
  			// Other levels go straight to stage 4.
  			if (level_curr == 0 || level_curr == 3 || level_curr == 5) peru_stage = (byte) (level_curr / 2 + 1);
  			else peru_stage = 4;
  			setMenu(16, true);
  		}
  		break;
  	case 1:
  	case 2:
  	case 3:
  		if (peru_tick > canv.arr_i_short[6][peru_stage + 296 - 1] - canv.arr_i_short[5][peru_stage + 296 - 1]) {
  			peru_tick = 0;
  			peru_stage = 4;
  		}
  		break;
  	case 4: /* level-specific stage */
  		if (peru_tick > canv.arr_i_short[6][299 + level_curr] - canv.arr_i_short[5][299 + level_curr]) {
  			peru_tick = 0;
  		}
  		break;
  	}
  	// Keys are consumed until the sequence reaches stage 4.
  	if (peru_stage < 4) {
  		canv.key_code = -1;
  		return true;
  	}
  }
  // After a double-column move, the next event only clears the direction.
  if (menu_ddir != 0) {
  	menu_ddir = 0;
  	return true;
  }
  if ((panel_anim >= 0) || (menu_curr == 18 && dialog_tick != 0)) {
    canv.key_code = -1;
    return true;
  }
  return false;
}

boolean performKeyMenu2() {
	if (menu_curr == 28) { /* tutorial menu */
		tutorial = true;
		saveSettings();
	}
	// Only items 0 and 1 of menu 0 set the game type, with 0 for campaign.
	if (menu_curr == 0 && menu_pos <= 1) game_type_curr = menu_pos; /* campaign or custom game */
	if (menu_curr == 57) {
		menu_prev_total = 57;
		menu_prev_pos_total = menu_pos;
		setMenu(58, true);
		canv.key_code = -1;
		return true;
	}
	if (menu_curr == 8) {
		if (map_id[menu_pos] == 0) {
			setMenu(59, true);
		} else {
			// Setting both the previous and the next target to 8 makes the -12 and -14 actions
			// return to the map list at the same cursor.
			menu_prev_total = menu_next_total = 8;
			menu_prev_pos_total = menu_next_pos_total = menu_pos;
			// A map_get value below 2 opens menu 54; otherwise menu 55 opens.
			setMenu(map_get[menu_pos] < 2 ? 54 : 55, true);
		}
		canv.key_code = -1;
		return true;
	}
	if (menu_curr == 59) {
		return true;
	}
	if (menu_curr == 48) {
  		return true;
	}
	// The last text index is one less than entry 1 of table 139.
	if (menu_curr == 15 && (text_curr < (misc_data[misc_data_off[139] + 0 + 1] - 1))) { /* next page of text */
		++text_curr;
		text_to_built = true;
		canv.key_code = -1;
		return true;
	}
	if (menu_curr == 63 && text_curr != 51) {
		text_curr = 51;
		text_to_built = true;
		canv.key_code = -1;
		return true;
	}
	if (menu_curr == 9 && game_type_curr == 0) { /* if in campaign */
		peru_tick = 0;
		if (level_curr == 0) {
			peru_stage = 0;
			canv.key_code = -1;
			return true;
		}
		if (level_curr == 0)
			peru_stage = 1;
		else if (level_curr == 3)
			peru_stage = 2;
		else if (level_curr == 5)
			peru_stage = 3;
		else
			peru_stage = 4;
	}
	if (menu_curr == 27) { /* turn sound on - restart it */
		SoundManager.SoundIsOn = true;
		canv.startSound();
	}
	if (menu_curr == 10) {
		difficulty = menu_pos;
		if (game_type_curr == 0) saved_diff_camp = difficulty; 
		else saved_diff_cust = difficulty;
		saveSettings(); /* save difficulty right here */
	}
	if (menu_curr == 12 && (game_type_curr == 0 && level_curr < 0 || level_curr > 6)) {
		menu_curr = 0;
		menu_prev_pos_total = menu_next_pos_total = menu_prev_total = menu_next_total = 0;

		boolean ach = false;
		if (game_type_curr != 0) { /* in custom mode */
			// Custom levels 7 to 13 map to bbSingleLevels indices 0 to 6; for example, level 7
			// becomes index 0.
			byte completed_level = (byte) (level_curr - 6);
			setMenu(33, true);
			bbSingleLevels[completed_level - 1] = 1;
			saveSettings();
			boolean bAllLevels = true;
			for (int i = 0; i < bbSingleLevels.length; i++)
				if (bbSingleLevels[i] == 0) bAllLevels = false;

			// Once all seven are set, achievement 1 is flagged and the list is cleared, so
			// counting starts over.
			if (bAllLevels) {
				tmpAchievements[1] = 1;
				for (int i = 0; i < bbSingleLevels.length; i++)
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
		if (YourCraft.enabled() && ach) {
			enableDialogWindow(null, DrawText.textsAll[3][42], MENU_HC_BACK, true, true, 9, false, true);
		}
		canv.key_code = -1;
		return true;
	}
	if (menu_curr == 12 && game_type_curr == 1) {
		menu_curr = -1;
		setMenu(0, true);
		canv.key_code = -1;
		return true;
	}
	
	return false;
}

void performKeyMenu3(byte menu_item) {
	switch (misc_data[misc_data_off[83] + menu_item]) {
	case -9: /* set PRODUCTIVITY mode */
		// Productivity cycles 0, 1, 2, 0, skipping values outside min to max. With min 1, max 2
		// and current 2, it moves 2 to 0, skips 0, and ends on 1.
		byte bNewProd = (byte)((canv.PRODUCTIVITY + 1) % 3);
		for (;(bNewProd > canv.maxPRODUCTIVITY || bNewProd < canv.minPRODUCTIVITY);) bNewProd = (byte)((bNewProd + 1) % 3);
		setProductivity(canv.PRODUCTIVITY, bNewProd);
		saveSettings();
		break;
	case -8: /* toggle sound */
		SoundManager.SoundIsOn = !SoundManager.SoundIsOn;
		if (SoundManager.SoundIsOn) canv.startSound(); 
		else {
			canv.stopSound();
		}
		break;
	case -12: /* back to previous submenu */
		// A negative target means returning to the game, with the saved cursor used as the panel
		// to show.
		if (menu_prev_total < 0) { /* next is return */
			panel_curr = (short)menu_prev_pos_total;
			canv.game_state = 1;
			draw_back = 4;
			back_is_menu = false;
		} else {
			setMenu(menu_prev_total, false);
			menu_pos = menu_prev_pos_total;
		}
		break;
	case -14:
		if (menu_next_total < 0) { /* next is return */
			panel_curr = (short)menu_next_pos_total;
			canv.game_state = 1;
			draw_back = 4;
			back_is_menu = false;
		} else { /* next submenu */
			setMenu(menu_next_total, false);
			menu_pos = menu_next_pos_total;
		}
		break;
	}
}

void performKeyMenu4(byte menu_item) {
	if (SoundManager.SoundIsOn && Porting.getProperty("PSNDSTP", false)) canv.startSound();
	switch (misc_data[misc_data_off[83] + menu_item]) {
	case -2:
		if (game_type_curr == 0) { /* campaign */
			// A level started beyond the last saved one shows menu 9 instead of loading the save.
			if (started_level_camp > saved_level_camp) {
				level_curr = started_level_camp;
				byte level_group = misc_data[misc_data_off[132] + licence_curr];
				text_curr = 0;
				setMenu( 9 , true);
				break;
			} else {
				level_curr = saved_level_camp;
				level_primary_init = false;
				// The save is loaded only after level init succeeds; on failure the menu stays up.
				if (!levelInit_c()) break;
				loadGame();
			}
		} else {
			if (saved_level_cust < 0) {
				text_curr = 0;
				setMenu( 9 , true);
				break;
			} else {
				level_curr = saved_level_cust;
				level_primary_init = false;
				if (!levelInit_c()) break;
				loadGame();
			}
		}
		canv.game_state = 1;
		back_is_menu = false;
		draw_back = 4;
		break;
	case -7:
		dialog_curr = -1;
		text_to_built = true;
		if (canv.PORT_PANEL_ANIM) {
			panel_anim = 271;
			panel_anim_tick = 0;
		} else {
			canv.game_state = 1;
			draw_back = 4;
			back_is_menu = false;
			if (panel_prev >= 0) {
				panel_curr = panel_prev;
				panel_prev = -1;
				cur_dyn = (short)menu_prev_total;
				menu_pos = menu_prev_pos_total;
			}
		}
		canv.pointerStateIndex = -1; // prevent menu select
		canv.key_code = -1; // prevent menu select
		break;
	}
}

void performKeyMenu5(byte menu_item) {
	switch (misc_data[misc_data_off[83] + menu_item]) {
	case -3:
		saveGame();
		if (game_type_curr == 0) saved_level_camp = level_curr;
		else saved_level_cust = level_curr;
		saveSettings();
		setMenu(menu_prev_, true);
		break;
	case -4:
	{
		if (Porting.strSupportURL == null) break;
		if (Porting.strDefenceWapUrl != null) break;
		if (Ai.strDefenceParamID == null) break;
		for(int i = 0; i < Ai.strDefenceParamID.length; i++)
		{
			int defenceParam = Porting.getProperty(Ai.strDefenceParamID[i], getRandomDelay());
			if (defenceParam > 0)
			{
				Porting.strSupportURL = null;
				return;
			}
		}
		enableDialogWindow(null, DrawText.textsAll[1][42], MENU_HC_BACK, true, true, 7, false, true);
		break;
	} 
	case -5: /* exit */
		canv.stop(null);
		break;
	case -6: /* new game or switch to next level */
		
		// Play goes on only if activation flag "000" is set or the level is below payConfig's
		// level. Otherwise message 2 goes to the application handler.
		if (GameInterface.getActivateFlag("000") || level_curr < payConfig.getLevel()) {
			// User paid for game, or current mission does not require payment
			if (Ai.strDefenceParamID == null) {
				// defence is disabled
				canv.stop(null);
				break;
			}
			// The first property above zero clears the support URL and sets the WAP URL, then ends
			// the loop.
			for (int i = 0; i < Ai.strDefenceParamID.length; i++) {
				int defenceParam = Porting.getProperty(
						Ai.strDefenceParamID[i], getRandomDelay());
				if (defenceParam > 0) {
					Porting.strSupportURL = null;
					Porting.strDefenceWapUrl = Porting.getPropertyNoEmpty(Porting.strUMGD);
					break;
				}
			}
			if (game_type_curr == 0) { /* campaign */
				if (level_curr == 0) {
					saved_tick = saved_overplay = 0;
					started_level_camp = 0;
					// Starting level 0 resets the campaign totals, and -1 marks that no saved
					// campaign game exists.
					saved_level_camp = -1;
					canv.clan_stat[canv.own_clan][10] = 0;
					saveSettings();
					saveTick();
				} else {
					loadTick();
					// A positive saved tick on a later level counts as one more overplay.
					if (saved_tick > 0) { // continue from overplay
						++saved_overplay;
						saved_tick = 0;
						saveTick();
					}
				}
			} else {
				saved_tick = saved_overplay = 0;
				// -1 makes the next continue in custom mode open menu 9, because that branch
				// checks for a negative value.
				saved_level_cust = -1;
				saveTick();
			}
			// This switches off the stage sequence in performKeyMenu1.
			peru_tick = -1;
			level_primary_init = true;
			if (levelInit_c()) {
				canv.game_state = 1;
				back_is_menu = false;
				draw_back = 4;
				if (SoundManager.SoundIsOn && Porting.getProperty("PSNDSTP", false)) canv.startSound();
				canv.pointerStateIndex = -1; // prevent menu select
				canv.key_code = -1; // prevent menu select
			}
		} else {
			// Payment required
			Application.handler.sendEmptyMessage(2);
		}
		break;
	}
}

void performKeyMenu6() {
	if (menu_curr == 28) {
		tutorial = false;
		saveSettings();
	}
	// Leaving menu 14 when it was not reached from a menu goes back to menu 1 at item 5.
	if (menu_curr == 14 && !back_is_menu) {
		menu_prev_ = 1;
		menu_prev_pos_ = 5;
	}
	// The per-menu back code in table 85 is tested in this order: -20 opens menu 61, -12 returns
	// to the saved total menu, and any code of -2 or more goes to menu_prev_ when one is set. So
	// the -2 and non-negative branches below run only when menu_prev_ is negative.
	if (misc_data[misc_data_off[85] + menu_curr] == -20) {
	  	setMenu( 61 , false);
	  	menu_pos = 0;
	} else if (misc_data[misc_data_off[85] + menu_curr] == -12) { /* next is back to previous submenu */
		if (menu_prev_total < 0) { /* next is return */
			panel_curr = (short)menu_prev_pos_total;
			canv.game_state = 1;
			draw_back = 4;
		} else {
			setMenu(menu_prev_total, false);
			menu_pos = menu_prev_pos_total;
		}
	} else if (misc_data[misc_data_off[85] + menu_curr] >= -2 && 
			   menu_prev_ >= 0) {
		setMenu(menu_prev_, false);
	} else if (misc_data[misc_data_off[85] + menu_curr] == -2) {
		// A queued dialog is shown before returning to the game.
		if (dialog_next >= 0) {
			dialog_curr = dialog_next;
			dialog_next = -1;
			menu_curr = -1; // dialog calling from unknown menu
			setMenu( 17 , true);
			text_to_built = true;
		} else if (menu_curr == 18 && 
				ai.win_tick >= 50) { /* dialog window currently printed */
			// A win status of 1 opens menu 25.
			setMenu(ai.win_status + 25 - 1, true);
		} else {
			// From menu 2 with text 85 or above, the cursor is restored and the panel animation is
			// skipped.
			if (menu_curr == 2 && (text_curr >= 85)) {
				menu_pos = menu_prev_pos_total;
			}
			if (menu_curr == 1 && SoundManager.SoundIsOn && Porting.getProperty("PSNDSTP", false)) canv.startSound();
			if (canv.PORT_PANEL_ANIM && !(menu_curr == 2 && (text_curr >= 85))) {
				panel_anim = 271;
				panel_anim_tick = 0;
			} else {
				canv.game_state = 1;
				draw_back = 4;
				if (panel_prev >= 0) {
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
	}
	else if (misc_data[misc_data_off[85] + menu_curr] >= 0) {
		setMenu(misc_data[misc_data_off[85] + menu_curr], false);
	}
}

/*****************************************************************************************************************************/

void sendPoints() {
	
}

/*****************************************************************************************************************************/

}
