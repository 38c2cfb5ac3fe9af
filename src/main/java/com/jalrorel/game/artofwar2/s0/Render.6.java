/*
 * Handles key presses while a menu screen is shown, and the fire key during play. performKeyMenu
 * first lets performKeyMenu1 swallow the key during timed intro stages, menu scroll animation,
 * panel animation or an unfinished dialog. It then dispatches by key code: up and down move the
 * selection or scroll text, back goes to performKeyMenu6, and select tries the special menus, then
 * performKeyMenu2, then the item's action code from the misc_data tables. Menu layout lives in
 * misc_data, whose sections are found through misc_data_off, and menu_curr, menu_pos and the
 * menu_prev/menu_next fields are state shared by all these handlers. Handlers that finish with a
 * key set canv.key_code to -1 so the same key is not handled again.
 */
package com.jalrorel.game.artofwar2.s0;

public class Render {
	/**
	 * Achievement flags: index 0 is set to 1 when the campaign ends and index 1 when every single
	 * mission has been completed; each change is followed by saveSettings.
	 */
	private static final byte[] tmpAchievements;
	/**
	 * One completion flag per single mission, at index level_curr - 7; once every flag is 1 they
	 * are all cleared back to 0.
	 */
	private static final byte[] bbSingleLevels;
	/**
	 * Menu ids checked before the table-driven handling: the question menu goes to
	 * performKeyMenuDialogWindow, the about-defence menu calls canv.stop and the custom menu goes
	 * to performKeyMenuHCCustom.
	 */
	static final byte MENU_HC_QUESTION;
	static final byte MENU_HC_ABOUT_DEFENCE;
	static final byte MENU_HC_CUSTOM_MENU;
	static final byte MENU_HC_BACK;

	Ai ai;
	int difficulty;
	int game_type_curr;
	int licence_curr;
	int level_curr;
	int started_level_camp;
	int menu_first_line;
	int menu_curr;
	int menu_next_total;
	int menu_prev_total;
	int menu_next_pos_total;
	int menu_prev_pos_total;
	int menu_prev_;
	int menu_prev_pos_;
	int menu_pos;
	int menu_count;
	int menu_on_screen_count;
	int saved_tick;
	int saved_overplay;
	int saved_level_cust;
	int saved_level_camp;
	int saved_diff_camp;
	int saved_diff_cust;
	int menu_pos_orig;
	byte dialog_curr;
	byte dialog_next;
	byte dialog_pos;
	byte dialog_tick;
	byte peru_tick;
	byte peru_stage;

	DrawText text_new_;

	boolean tutorial;

	byte panel_anim_tick;
	short panel_anim;

	boolean text_to_built;
	boolean level_primary_init;
	boolean cursor_territory_as_aim;
	GreatCanvas canv;
	private byte[] misc_data;
	private short[] misc_data_off;
	private byte[] un;
	private byte[][] un_groups;

	byte cur_x;
	byte cur_y;
	byte cur_dyn_x;
	byte cur_dyn_y;
	short cur_dyn;
	byte group_x;
	byte group_y;

	short panel_curr;
	short panel_prev;
	int text_curr;
	byte draw_back;

	/**
	 * Indices 12, 13, 14 and 15 are reset to 0 by the up, down, select and back keys respectively.
	 */
	byte[] red_flash_tick = new byte[16];

	boolean back_is_menu;

	/**
	 * Set to 1 or -1 when the selection moves and PORT_DOUBLE_MENU is on; performKeyMenu1 clears
	 * it and swallows that key, so one move needs one extra key event.
	 */
	int menu_ddir;
	/**
	 * Indexed by menu_pos in menu 8: a map_id of 0 opens menu 59, otherwise a map_get below 2
	 * opens menu 54 and any other value opens 55.
	 */
	byte[] map_get = new byte[100];
	short[] map_id = new short[100];

	void performKeyMenu() {
		// Nothing is handled when performKeyMenu1 swallows the key or when canv.key_count is 1 or
		// 2.
		if (!performKeyMenu1() && (canv.key_count < 1 || canv.key_count > 2)) {
			// menu has selectable items
			boolean menu_full = misc_data[misc_data_off[81] + menu_curr + 1]
					- misc_data[misc_data_off[81] + menu_curr] > 0;
			// menu shows scrollable text instead of items
			boolean menu_texted = (misc_data[misc_data_off[89] + (menu_curr >> 3)] & 1 << (menu_curr & 7)) != 0;
			switch (canv.key_code) {
			case 2:
				if (!menu_texted) {
					if (menu_pos > 0) {
						menu_pos--;
						// Keeps the selected line inside the visible window by pulling the first
						// visible line up to it.
						if (menu_pos < menu_first_line) {
							menu_first_line = menu_pos;
						}
						menu_ddir = canv.PORT_DOUBLE_MENU ? 1 : 0;
					}
				} else if (!text_new_.txt_start) {
					// On a text screen the up key scrolls the text and stops once txt_start is
					// set.
					text_new_.rawtext_first_line--;
				}
				red_flash_tick[12] = 0;
				break;
			case 3:
			case 7:
			case 9:
				// Keys 3, 7 and 9 are discarded in menus.
				canv.key_code = -1;
				break;
			case 5:
			case 10:
				red_flash_tick[14] = 0;
				if (menu_curr == MENU_HC_CUSTOM_MENU) {
					performKeyMenuHCCustom(true);
					break;
				}
				if (menu_curr == MENU_HC_QUESTION) {
					performKeyMenuDialogWindow(true);
					break;
				}
				if (menu_curr == MENU_HC_ABOUT_DEFENCE) {
					canv.stop(null);
					break;
				}
				// Remembers the main menu (menu 0) selection; if a handler leaves menu_curr at 0,
				// the position is put back, otherwise -1 marks that there is nothing to restore.
				menu_pos_orig = menu_curr == 0 ? menu_pos : -1;
				if (performKeyMenuHC()) {
					if (menu_pos_orig != -1 && menu_curr == 0) {
						menu_pos = menu_pos_orig;
					}
					menu_pos_orig = -1;
					break;
				}
				if (performKeyMenu2()) {
					if (menu_pos_orig != -1 && menu_curr == 0) {
						menu_pos = menu_pos_orig;
					}
					menu_pos_orig = -1;
					break;
				}
				if (menu_full) {
					// Section 81 holds, per menu, the start of its items in section 80, and the
					// item count is the gap to the next menu's start (starts 4 and 7 give 3
					// items). Section 83 maps an item to its action: a value of 0 or more is a
					// menu id for setMenu, a negative value is an action code.
					byte menu_item = misc_data[misc_data_off[80]
							+ misc_data[misc_data_off[81] + menu_curr] + menu_pos];
					if (misc_data[misc_data_off[83] + menu_item] < 0
							|| !setMenu(misc_data[misc_data_off[83] + menu_item], true)) {
						menu_item = misc_data[misc_data_off[80]
								+ misc_data[misc_data_off[81] + menu_curr] + menu_pos];
						// Negative action codes are split among three handlers; codes not listed
						// here do nothing.
						switch (misc_data[misc_data_off[83] + menu_item]) {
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
						default:
							break;
						}
					}
				}
				if (menu_curr == 18) {
					// advance to the next phrase of the dialog if it has the same speaker
					if (dialog_pos + 1 < misc_data[misc_data_off[139] + dialog_curr + 1]
							- misc_data[misc_data_off[139] + dialog_curr]
							&& misc_data[misc_data_off[141]
									+ misc_data[misc_data_off[139] + dialog_curr] + dialog_pos]
									== misc_data[misc_data_off[141]
											+ misc_data[misc_data_off[139] + dialog_curr] + dialog_pos + 1]) {
						dialog_pos++;
						text_curr = misc_data[misc_data_off[139] + dialog_curr] + dialog_pos;
						text_to_built = true;
					} else {
						// No later phrase by the same speaker, so the dialog is ended;
						// performKeyMenu1 swallows keys in menu 18 while dialog_tick is not 0.
						dialog_tick = -1;
					}
				}
				if (menu_pos_orig != -1 && menu_curr == 0) {
					menu_pos = menu_pos_orig;
				}
				menu_pos_orig = -1;
				canv.key_code = -1;
				break;
			case 8:
				if (!menu_texted) {
					if (menu_pos < menu_count - 1) {
						menu_pos++;
						if (menu_pos >= menu_first_line + menu_on_screen_count) {
							menu_first_line = menu_pos - menu_on_screen_count + 1;
						}
						menu_ddir = canv.PORT_DOUBLE_MENU ? -1 : 0;
					}
				} else if (!text_new_.txt_end) {
					text_new_.rawtext_first_line++;
				}
				red_flash_tick[13] = 0;
				break;
			case 11:
				red_flash_tick[15] = 0;
				if (menu_curr == MENU_HC_CUSTOM_MENU) {
					performKeyMenuHCCustom(false);
					break;
				}
				if (menu_curr == MENU_HC_QUESTION) {
					performKeyMenuDialogWindow(false);
					break;
				}
				if (menu_curr == MENU_HC_ABOUT_DEFENCE) {
					canv.stop(null);
					break;
				}
				performKeyMenu6();
				canv.key_code = -1;
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Advances the timed intro by one tick per call and returns true when the key must be ignored.
	 * Stage 0 lasts canv.arr_i_short[6][294] minus [5][294] ticks and then opens menu 16. Levels
	 * 0, 3 and 5 then pick stage level_curr / 2 + 1 (level 3 gives 2, timed by index 296), and
	 * every other level goes straight to stage 4. Stages 1 to 3 end in stage 4, which keeps
	 * restarting its tick with a duration from index level_curr + 298. Keys are swallowed only
	 * while the stage is below 4, and also while menu_ddir is set, a panel animation runs or a
	 * menu 18 dialog is still counting.
	 */
	boolean performKeyMenu1() {
		byte mr = 4;
		if (peru_tick >= 0) {
			peru_tick++;
			switch (peru_stage) {
			case 0:
				if (peru_tick > canv.arr_i_short[6][294]
						- canv.arr_i_short[5][294]) {
					peru_tick = 0;
					if (level_curr == 0 || level_curr == 3
							|| level_curr == 5) {
						peru_stage = (byte) (level_curr / 2 + 1);
					} else {
						peru_stage = mr;
					}
					setMenu(16, true);
				}
				break;
			case 1:
			case 2:
			case 3:
				if (peru_tick > canv.arr_i_short[6][peru_stage + 295 - 1]
						- canv.arr_i_short[5][peru_stage + 295 - 1]) {
					peru_tick = 0;
					peru_stage = mr;
				}
				break;
			case 4:
				if (peru_tick > canv.arr_i_short[6][level_curr + 298]
						- canv.arr_i_short[5][level_curr + 298]) {
					peru_tick = 0;
				}
				break;
			default:
				break;
			}
			if (peru_stage < mr) {
				canv.key_code = -1;
				return true;
			}
		}
		if (menu_ddir != 0) {
			menu_ddir = 0;
			return true;
		} else if (panel_anim >= 0) {
			canv.key_code = -1;
			return true;
		} else if (menu_curr == 18 && dialog_tick != 0) {
			canv.key_code = -1;
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns true when the selection was handled here, so performKeyMenu skips the item's table
	 * action; menus 59 and 48 always return true and do nothing else.
	 */
	boolean performKeyMenu2() {
		if (menu_curr == 28) {
			tutorial = true;
			saveSettings();
		}
		if (menu_curr == 0 && menu_pos <= 1) {
			game_type_curr = menu_pos;
		}

		if (menu_curr == 57) {
			menu_prev_total = 57;
			menu_prev_pos_total = menu_pos;
			setMenu(58, true);
			canv.key_code = -1;
		} else if (menu_curr == 8) {
			// A map_id of 0 opens menu 59; otherwise the position is stored as both previous and
			// next so the opened menu can return to it.
			if (map_id[menu_pos] == 0) {
				setMenu(59, true);
			} else {
				menu_next_total = 8;
				menu_prev_total = 8;
				menu_prev_pos_total = menu_pos;
				menu_next_pos_total = menu_pos;
				setMenu((map_get[menu_pos] < 2) ? 54 : 55, true);
			}
			canv.key_code = -1;
		} else if (menu_curr != 59 && menu_curr != 48) {
			// Menu 15 steps text_curr through the phrases of dialog 0, whose end comes from the
			// next start entry in section 139.
			if (menu_curr == 15
					&& text_curr < misc_data[misc_data_off[139] + 0 + 1] - 1) {
				text_curr++;
				text_to_built = true;
				canv.key_code = -1;
			} else {
				if (menu_curr == 63
						&& text_curr != 51) {
					text_curr = 51;
					text_to_built = true;
					canv.key_code = -1;
				} else {
					// A campaign start from menu 9 resets the intro tick; level 0 starts at stage
					// 0 and consumes the key, so performKeyMenu1 runs the intro.
					if (menu_curr == 9 && game_type_curr == 0) {
						peru_tick = 0;
						if (level_curr == 0) {
							peru_stage = (byte) (level_curr / 2);
							canv.key_code = -1;
							return true;
						} else if (level_curr == 0) {
							peru_stage = 1;
						} else if (level_curr == 3) {
							peru_stage = 2;
						} else if (level_curr == 5) {
							peru_stage = 3;
						} else {
							peru_stage = 4;
						}
					}
					if (menu_curr == 27) {
						SoundManager.SoundIsOn = true;
						canv.startSound();
					}
					// Difficulty is chosen by position and kept apart for the campaign and custom
					// game types.
					if (menu_curr == 10) {
						difficulty = menu_pos;
						if (game_type_curr == 0) {
							saved_diff_camp = difficulty;
						} else {
							saved_diff_cust = difficulty;
						}
						saveSettings();
					}
					if (menu_curr == 12) {
						// True for a campaign level outside 0 to 6 or for any level above 6, which
						// marks the end of play. Single missions count from level 7: level 8 gives
						// completed_level 2 and flag index 1.
						if (game_type_curr == 0
								&& (level_curr < 0 || level_curr > 6)
								|| (level_curr > 6)) {
							boolean ach = false;
							menu_curr = 0;
							menu_next_pos_total = menu_prev_pos_total = menu_next_total = menu_prev_total = 0;

							if (game_type_curr != 0) {
								// проверка пройдены ли все отдельные миссии
								byte completed_level = (byte) (level_curr - 6);
								setMenu(33, true);
								bbSingleLevels[completed_level - 1] = (byte) 1;
								saveSettings();
								boolean bAllLevels = true;
								for (int i = 0; i < bbSingleLevels.length; i++) {
									if (bbSingleLevels[i] == (byte) 0) {
										bAllLevels = false;
									}
								}
								if (bAllLevels) {
									tmpAchievements[1] = 1;
									for (int i = 0; i < bbSingleLevels.length; i++) {
										bbSingleLevels[i] = 0;
									}
									saveSettings();
									ach = true;
								}
							} else {
								setMenu(47, true);
								tmpAchievements[0] = 1;
								saveSettings();
								ach = true;
							}

							// The dialog appears only when an achievement was just set and
							// YourCraft.enabled() is true.
							if (YourCraft.enabled() && ach) {
								enableDialogWindow(
										null,
										DrawText.textsAll[3][42],
										MENU_HC_BACK, true, true,
										9, false,
										true);
							}

							canv.key_code = -1;
							return true;
						} else if (game_type_curr == 1) {
							menu_curr = -1;
							setMenu(0, true);
							canv.key_code = -1;
							return true;
						}
					}
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Handles next (-14) and previous (-12), productivity (-9) and sound (-8). For next and
	 * previous, a negative stored menu means returning to the game with the stored position used
	 * as the panel.
	 */
	void performKeyMenu3(byte menu_item) {
		switch (misc_data[misc_data_off[83] + menu_item]) {
		case -14:
			if (menu_next_total < 0) {
				panel_curr = (short) menu_next_pos_total;
				canv.game_state = 1;
				draw_back = 4;
				back_is_menu = false;
			} else {
				setMenu(menu_next_total, false);
				menu_pos = menu_next_pos_total;
			}
			break;
		case -12:
			if (menu_prev_total < 0) {
				panel_curr = (short) menu_prev_pos_total;
				canv.game_state = 1;
				draw_back = 4;
				back_is_menu = false;
			} else {
				setMenu(menu_prev_total, false);
				menu_pos = menu_prev_pos_total;
			}
			break;
		case -9:
			// next productivity level allowed by the device limits
			byte bNewProd;
			// Steps through 0, 1, 2 and wraps, skipping values outside the device's min and max:
			// from 0 with min 1 and max 2 it lands on 1, and from 2 with max 1 it wraps to 0.
			for (bNewProd = (byte) ((canv.PRODUCTIVITY + 1) % 3); bNewProd > canv.maxPRODUCTIVITY
					|| bNewProd < canv.minPRODUCTIVITY; bNewProd = (byte) ((bNewProd + 1) % 3))
				;
			setProductivity(canv.PRODUCTIVITY, bNewProd);
			saveSettings();
			break;
		case -8:
			boolean z;
			if (SoundManager.SoundIsOn) {
				z = false;
			} else {
				z = true;
			}
			SoundManager.SoundIsOn = z;
			if (SoundManager.SoundIsOn) {
				canv.startSound();
				return;
			} else {
				canv.stopSound();
				return;
			}
		default:
			return;
		}
	}

	/**
	 * Handles -7, which closes the menu and returns to the game, either through the panel
	 * animation or directly, and -2, which continues the saved game for the current game type.
	 */
	void performKeyMenu4(byte menu_item) {
		if (SoundManager.SoundIsOn
				&& Porting.getProperty("PSNDSTP", false)) {
			canv.startSound();
		}
		switch (misc_data[misc_data_off[83] + menu_item]) {
		case -7:
			dialog_curr = (byte) -1;
			text_to_built = true;
			if (canv.PORT_PANEL_ANIM) {
				panel_anim = 271;
				panel_anim_tick = (byte) 0;
			} else {
				canv.game_state = 1;
				draw_back = 4;
				back_is_menu = false;
				if (panel_prev >= 0) {
					panel_curr = panel_prev;
					panel_prev = (byte) -1;
					cur_dyn = (short) menu_prev_total;
					menu_pos = menu_prev_pos_total;
				}
			}
			canv.pointerStateIndex = -1;
			canv.key_code = -1;
			return;
		case -2:
			if (game_type_curr == 0) {
				// If the campaign was started past the saved level, play begins at the started
				// level through menu 9 from its first text instead of loading a save.
				if (started_level_camp > saved_level_camp) {
					level_curr = started_level_camp;
					byte licence_data = misc_data[misc_data_off[132] + licence_curr];
					text_curr = 0;
					setMenu(9, true);
					return;
				}
				level_curr = saved_level_camp;
				level_primary_init = false;
				// Loading is skipped when levelInit_c fails, and the game state then stays
				// unchanged.
				if (!levelInit_c()) {
					return;
				}

				loadGame();

			} else {
				if (saved_level_cust < 0) {
					text_curr = 0;
					setMenu(9, true);
					return;
				}

				level_curr = saved_level_cust;
				level_primary_init = false;
				if (!levelInit_c()) {
					return;
				}

				loadGame();

			}
			canv.game_state = 1;
			back_is_menu = false;
			draw_back = 4;
			return;
		default:
			return;
		}
	}

	/**
	 * Handles -6 new game, -5 stop, -4 defence check and -3 save. For -6, the first defence
	 * parameter whose property is positive changes the Porting URLs. A campaign start at level 0
	 * clears all saved progress, and a later level adds one to saved_overplay if its tick was
	 * saved.
	 */
	void performKeyMenu5(byte menu_item) {
		switch (misc_data[misc_data_off[83] + menu_item]) {
		case -6: {
			if (Ai.strDefenceParamID == null) {
				canv.stop(null);
			} else {
				for (int i = 0; i < Ai.strDefenceParamID.length; i++) {
					int defenceParam = Porting
							.getProperty(
									Ai.strDefenceParamID[i],
									getRandomDelay());
					if (defenceParam > 0) {
						Porting.strSupportURL = null;
						Porting.strDefenceWapUrl = Porting
								.getPropertyNoEmpty(Porting.strUMGD);
						break;
					}
				}
				if (game_type_curr == 0) {
					if (level_curr == 0) {
						saved_tick = 0;
						saved_overplay = 0;
						started_level_camp = 0;
						saved_level_camp = -1;

						canv.clan_stat[canv.own_clan][10] = 0;
						saveSettings();
						saveTick();

					} else {
						loadTick();
						if (saved_tick > 0) {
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

				peru_tick = -1;
				level_primary_init = true;
				if (levelInit_c()) {
					canv.game_state = 1;
					back_is_menu = false;
					draw_back = 4;

					if (SoundManager.SoundIsOn) {
						if (Porting.getProperty(
								"PSNDSTP", false)) {
							canv.startSound();
						}
					}
					canv.pointerStateIndex = -1;
					canv.key_code = -1;
				}
			}
			return;
		}
		case -5:
			canv.stop(null);
			return;
		case -4: {
			// The dialog is shown only when strSupportURL is set, strDefenceWapUrl is null, the ID
			// list exists and no ID gives a positive property.
			if (Porting.strSupportURL != null) {
				if (Porting.strDefenceWapUrl == null) {
					if (Ai.strDefenceParamID != null) {
						boolean findCorrectDefId = false;
						for (int i = 0; i < Ai.strDefenceParamID.length; i++) {
							int defenceParam = Porting
									.getProperty(
											Ai.strDefenceParamID[i],
											getRandomDelay());
							if (defenceParam > 0) {
								// Нашли правильный id. Не показывать сообщение,
								// что защита не сработала.
								findCorrectDefId = true;
								Porting.strSupportURL = null;
								break;
							}
						}

						// Если не нашли ни одного нужного. Покажем сообщение, что
						// попались.
						if (!findCorrectDefId) {
							enableDialogWindow(null, DrawText.textsAll[1][42],
									MENU_HC_BACK, true, true,
									7, false,
									true);
						}
					}
				}
			}
			return;
		}
		case -3: {
			// Saves, records the level as the saved one for the current game type, then returns to
			// menu_prev_.
			saveGame();

			if (game_type_curr == 0) {
				saved_level_camp = level_curr;
			} else {
				saved_level_cust = level_curr;
			}
			saveSettings();

			setMenu(this.menu_prev_, true);
			return;
		}
		default:
			return;
		}
	}

	/**
	 * Back key: section 85 gives the menu's back action. -20 opens menu 61 and -12 returns to the
	 * previous menu or panel. Any code of -2 or more goes to menu_prev_ while that is 0 or above,
	 * so the -2 close path and the plain menu-id path run only when menu_prev_ is negative.
	 */
	void performKeyMenu6() {
		if (menu_curr == 28) {
			tutorial = false;
			saveSettings();
		}
		// Menu 14 not opened from a menu gets a fixed back target of menu 1, position 5.
		if (menu_curr == 14 && !back_is_menu) {
			menu_prev_ = 1;
			menu_prev_pos_ = 5;
		}

		if (misc_data[misc_data_off[85] + menu_curr] == -20) {
			setMenu(61, false);
			menu_pos = 0;
		} else if (misc_data[misc_data_off[85] + menu_curr] == -12) {
			if (menu_prev_total < 0) {
				panel_curr = (short) menu_prev_pos_total;
				canv.game_state = 1;
				draw_back = 4;
			} else {
				setMenu(menu_prev_total, false);
				menu_pos = menu_prev_pos_total;
			}
		} else if (misc_data[misc_data_off[85] + menu_curr] >= -2
				&& menu_prev_ >= 0) {
			setMenu(menu_prev_, false);
		} else if (misc_data[misc_data_off[85] + menu_curr] == -2) {
			// A queued dialog is shown next through menu 17 instead of closing.
			if (dialog_next >= 0) {
				dialog_curr = dialog_next;
				dialog_next = (byte) -1;
				menu_curr = -1;
				setMenu(17, true);
				text_to_built = true;
			} else {
				if (menu_curr == 18 && ai.win_tick >= 50) {
					// After a dialog that ends the level (win_tick at least 50), the result menu
					// is win_status + 24, so status 1 opens menu 25.
					setMenu(ai.win_status + 25 - 1, true);
				} else {
					if (menu_curr == 2
							&& text_curr >= 85) {
						menu_pos = menu_prev_pos_total;
					}
					if (menu_curr == 1
							&& SoundManager.SoundIsOn) {
						if (Porting.getProperty(
								"PSNDSTP", false)) {
							canv.startSound();
						}
					}
					if (canv.PORT_PANEL_ANIM
							&& (menu_curr != 2 || text_curr < 85)) {
						panel_anim = 271;
						panel_anim_tick = (byte) 0;
					} else {
						canv.game_state = 1;
						draw_back = 4;
						if (panel_prev >= 0) {
							panel_curr = panel_prev;
							panel_prev = (byte) -1;
							cur_dyn = (short) menu_prev_total;
							menu_pos = menu_prev_pos_total;
						}

					}
					dialog_curr = (byte) -1;

					dialog_tick = 0;
					text_to_built = true;

				}
			}
		} else if (misc_data[misc_data_off[85] + menu_curr] >= 0) {
			setMenu(misc_data[misc_data_off[85] + menu_curr], false);
		}
	}

	void sendPoints() {
	}

	/**
	 * Fire key in play. It acts when a selection box is open, the key was released or aim mode is
	 * on, and otherwise goes to keyGameFire1. Unit fields in un sit at multiples of 101 and are
	 * indexed by unit id, and un_groups[0][50] holds the number of units in group 0.
	 */
	void keyGameFire() {

		if (group_x != -1
				|| canv.key_released
				|| cursor_territory_as_aim) {// Объект выбран и отпущена кнопка
												// выбора или установлен вид
												// прицела

			if (cursor_territory_as_aim) {
				cursor_territory_as_aim = false;
				for (int j = 0; j < un_groups[0][50]; j++) {
					// Only units with neither flag bit in 96 set and a type value of 2 or more in
					// section 58 get the cursor position.
					if ((un[2929 + un_groups[0][j]] & 96) == 0
							&& misc_data[misc_data_off[58]
									+ un[2323 + un_groups[0][j]]] >= 2) {
						un[1717 + un_groups[0][j]] = cur_x;
						un[1818 + un_groups[0][j]] = cur_y;
						un[1919 + un_groups[0][j]] = 127;
						un[1111 + un_groups[0][j]] = 0;
						un[4545 + un_groups[0][j]] = 0;
						un[707 + un_groups[0][j]] = un[404 + un_groups[0][j]];
						un[1515 + un_groups[0][j]] = 1;
						setCursorAnimation((short) 248);
					}
				}
			} else if (group_x != -1) {
				// Closes the selection box from its corner to the cursor.
				getGroup(group_x, group_y, cur_x, cur_y);
				group_x = -1; // объект выбора закончен
				canv.click_count = 0;
			} else {
				// Own units sit in (own_clan*50, (own_clan+1)*50], so clan 1 covers 51 to 100; the
				// negated range goes to keyGameFire2.
				if ((cur_dyn) > canv.own_clan * 50
						&& (cur_dyn <= (canv.own_clan + 1) * 50)) {
					// Провоцируем выбор объекта под курсором
					getGroup(cur_dyn_x, cur_dyn_y, cur_dyn_x, cur_dyn_y);
					// И корректируем курсор для повторного вызова
					if ((cur_dyn_x - cur_x) == -1) {
						moveCursorXDecr();
					} else if ((cur_dyn_x - cur_x) == 1) {
						moveCursorXInc();
					}
					if ((cur_dyn_y - cur_y) == -1) {
						moveCursorYDecr();
					} else if ((cur_dyn_y - cur_y) == 1) {
						moveCursorYInc();
					}
				} else if ((-cur_dyn) > canv.own_clan * 50
						&& (-cur_dyn <= (canv.own_clan + 1) * 50)) {
					keyGameFire2();
				} else {
					if (un_groups[0][50] > 0) {
						keyGameFire3();
					}
				}
			}

			// On the seventh click, with no panel open, everything in the visible area 8 cells
			// wide and scr_h_curr cells high is selected and the count restarts.
			if (canv.click_count == 7) {
				if (panel_curr < 0) {
					getGroup(ai.scr_x, ai.scr_y, (ai.scr_x + 8 - 1),
							(ai.scr_y + ai.scr_h_curr - 1));
				}

				canv.click_count = 0;
			}
			canv.key_code = -1;
		} else {
			keyGameFire1();
		}
	}

}
