package com.jalrorel.game.artofwar2.s1;

public class Render {

	boolean iphone_rsk_real;
	GreatCanvas canv;
	Ai ai;

	private byte misc_data[];
	private short misc_data_off[];
	int touch_coord_x;
	int touch_coord_y;
	int touch_coords[][];
	byte touch_x;
	byte touch_y;
	int touch_drag_count;
	int touch_drag_count_diff;
	boolean touch_dragged;
	int touch_drag_y;
	int touch_drag_y_diff;
	int touch_drag_x;
	int touch_drag_x_diff;
	byte touch_drag_dir;
	byte touch_pause;
	byte touch_key_code;
	boolean touch_key_taken;
	short panel_curr;
	static final byte TOUCH_DRAG_SPEED_MENU;
	static byte MENU_INTERVAL;
	static byte TOUCH_DRAG_SPEED_TEXT;
	byte cur_x;
	byte cur_y;
	byte cur_x_old;
	byte cur_y_old;
	short cur_bu_rally;
	private boolean bVerifyBuildingArea;
	byte cur_bu;
	private byte[][] un_groups;
	byte group_x;
	int context_type;
	boolean touch_siege_mode;
	boolean touch_centry_on_group;
	boolean context_menu_open;
	boolean cursor_territory_as_aim;
	boolean touch_group_x_set;
	int menu_pos;
	int touch_rect_x1;
	int touch_rect_y1;
	int touch_rect_x2;
	int touch_rect_y2;
	int menu_first_line;
	int menu_on_screen_count;
	int menu_count;
	int menu_curr;
	int menu_y;
	int minimap_x;
	int minimap_y;
	int minimap_w;
	int minimap_h;
	int minimap_scale;
	int minimap_dx;
	int minimap_dy;
	int minimap_cur_x;
	int minimap_cur_y;
	private boolean bSoft;
	private boolean bMove;

	boolean panel_is_text;

	void pointerPressed_(int x, int y) {
		touch_x = -1;
		touch_dragged = false;
		// A new press more than 15 px sideways or 10 px vertically from the last one resets the
		// click count, so only presses close together keep counting.
		if ((canv.click_count > 0) && ((touch_coord_x - x < -15) || (touch_coord_x - x > 15) || (touch_coord_y - y < -10) || (touch_coord_y - y > 10))) {
			canv.click_count = 0;
		}
		touch_coord_x = x;
		touch_coord_y = y;
		touch_drag_count_diff = 0;
		touch_drag_count = 0;
		touch_drag_y_diff = 0;
		touch_drag_y = 0;
		touch_drag_x_diff = 0;
		touch_drag_x = 0;
		touch_drag_dir = -1;
		// The cursor is saved before it moves so a later tap can be tested against the building
		// footprint at its old position.
		cur_x_old = cur_x;
		cur_y_old = cur_y;
		if ((canv.game_state == 1) && (panel_curr == -1)) {
			// screen point to map cell (30x20 pixel cells)
			touch_x = cur_x = (byte)ai.putInConstraints((x + 0) / 30 + ai.scr_x, 0, ai.map_w - 1);
			// At the map's bottom edge rows are shifted by (20 - H % 20) % 20, where H is SSZ_H,
			// or SSZ_H - 30 without double paint. H = 290 gives 10, and H = 280 gives 0. Without
			// double paint the 15 px top margin is also subtracted.
			touch_y = cur_y = (byte)ai.putInConstraints((y + ((ai.scr_y + ai.scr_h_curr == ai.map_h) ? ((20 - (canv.PORT_DOUBLE_PAINT ? GreatCanvas.SSZ_H : GreatCanvas.SSZ_H - 15 - 15) % 20) % 20) : 0) - (canv.PORT_DOUBLE_PAINT ? 0 : 15)) / 20 + ai.scr_y, 0, ai.map_h - 1);
			if (cur_bu >= 0) {
				// A tap inside the footprint keeps the building where it is. Any other tap centres
				// the footprint on the tapped cell, clamped at 0: width 3 tapped at 5 gives 4.
				if ((cur_x >= cur_x_old) && (cur_x < (cur_x_old + canv.arr_i_byte[18][cur_bu])) && (cur_y >= cur_y_old) && (cur_y < (cur_y_old + canv.arr_i_byte[19][cur_bu]))) {
					cur_x = cur_x_old;
					cur_y = cur_y_old;
				} else {
					cur_x = (byte)Math.max(cur_x - canv.arr_i_byte[18][cur_bu] / 2, 0);
					cur_y = (byte)Math.max(cur_y - canv.arr_i_byte[19][cur_bu] / 2, 0);
				}
			}
		}
		// Presses in the soft key corners are skipped here and handled on release.
		if (((x >= touch_coords[2][10]) || (y < touch_coords[1][10])) && ((x < touch_coords[0][11]) || (y < touch_coords[1][11]))) {
			switch (canv.game_state) {
				case 0: {
					// bits of 340 mark the touch areas handled on press
					for (int ttp_i = 0; ttp_i < 12; ttp_i++) {
						// 340 sets bits 2, 4, 6 and 8, so only those areas act on press. The
						// release loops take the rest.
						if (((340 >> ttp_i) & 1) != 0) {
							if((x >= touch_coords[0][ttp_i]) && (x < (touch_coords[0][ttp_i] + touch_coords[2][ttp_i])) && (y >= touch_coords[1][ttp_i]) && (y < (touch_coords[1][ttp_i] + touch_coords[3][ttp_i]))) {
								touchKeyCode((byte)ttp_i, 7);
								break;
							}
						}
					}
					if (canv.key_code == 2) {
						menu_pos = menu_first_line;
					}
					if (canv.key_code == 8) {
						menu_pos = (menu_first_line + menu_on_screen_count) - 1;
					}
				}
				break;
				case 1: {
					if (panel_curr != -1) {
						for (int ttp_i = 0; ttp_i < 12; ttp_i++) {
							if (((340 >> ttp_i) & 1) != 0) {
								if((x >= touch_coords[0][ttp_i]) && (x < (touch_coords[0][ttp_i] + touch_coords[2][ttp_i])) && (y >= touch_coords[1][ttp_i]) && (y < (touch_coords[1][ttp_i] + touch_coords[3][ttp_i]))) {
									touchKeyCode((byte)ttp_i, 6);
									break;
								}
							}
						}
					} else {
						int ttp_cc;
						// Four area indices are stored at misc_data offset 66. The first three act
						// on press and the fourth only on release. If none is hit, ttp_cc ends at
						// 4.
						for (ttp_cc = 0; ttp_cc < 4; ttp_cc++) {
							if ((x >= touch_coords[0][misc_data[misc_data_off[66] + ttp_cc]]) && (x < (touch_coords[0][misc_data[misc_data_off[66] + ttp_cc]] + touch_coords[2][misc_data[misc_data_off[66] + ttp_cc]])) && (y >= touch_coords[1][misc_data[misc_data_off[66] + ttp_cc]]) && (y < (touch_coords[1][misc_data[misc_data_off[66] + ttp_cc]] + touch_coords[3][misc_data[misc_data_off[66] + ttp_cc]]))) {
								if (ttp_cc < 3) {
									touchKeyCode((byte)misc_data[misc_data_off[66] + ttp_cc], 1);
								}
								break;
							}
						}
						if (ttp_cc >= 4) {
							int ttp_cc2;
							// Checks areas 2, 4, 6 and 8. If none is hit, ttp_cc2 ends at 10,
							// which counts as the map.
							for (ttp_cc2 = 2; ttp_cc2 <= 8; ttp_cc2 += 2) {
								if ((x < touch_coords[0][ttp_cc2]) || (x >= (touch_coords[0][ttp_cc2] + touch_coords[2][ttp_cc2])) || (y < touch_coords[1][ttp_cc2]) || (y >= (touch_coords[1][ttp_cc2] + touch_coords[3][ttp_cc2]))) {
									continue;
								}
								break;
							}
							// a button that is not active now counts as a tap on the map
							if ((ttp_cc2 <= 8) && ((ttp_cc2 != 8) || (un_groups[0][50] <= 0)) && ((ttp_cc2 != 2) || (context_type <= 0)) && ((ttp_cc2 != 4) || (context_type <= 1) || (!context_menu_open))) {
								ttp_cc2 = 9;
							}
							if (ttp_cc2 > 8) {
								boolean exec_ok;
								exec_ok = true;
								// Only while a building is being placed does a tap outside
								// touch_rect scroll. Left, top, right and bottom are tested in
								// that order, and the first match wins.
								if (exec_ok && ((cur_bu < 0))) {
									exec_ok = false;
								}
								if (exec_ok && ((x < touch_rect_x1))) {
									touchKeyCode((byte)4, 2);
									exec_ok = false;
								}
								if (exec_ok && ((y < touch_rect_y1))) {
									touchKeyCode((byte)2, 3);
									exec_ok = false;
								}
								if (exec_ok && ((x > touch_rect_x2))) {
									touchKeyCode((byte)6, 4);
									exec_ok = false;
								}
								if (exec_ok && ((y > touch_rect_y2))) {
									touchKeyCode((byte)8, 5);
									exec_ok = false;
								}
							}
						}
					}
				}
				break;
			}
		}
	}

	void pointerDragged_(int x, int y) {
		// Dragging starts after 10 px on either axis and stays on until the next press clears
		// touch_dragged.
		if (touch_dragged || (Math.abs(touch_coord_x - x) >= 10) || (Math.abs(touch_coord_y - y) >= 10)) {
			if (canv.click_count < 7) {
				canv.click_count = 0;
			}
			touch_dragged = true;
			canv.key_code = -1;
			switch (canv.game_state) {
				case 0: {
					touchKeyCode((byte)-1, 16);
					boolean ttp_text;
					ttp_text = false;
					// One bit per menu: byte menu_curr >> 3, bit menu_curr & 7. Menu 12 reads byte
					// 1, bit 4.
					if ((misc_data[misc_data_off[89] + (menu_curr >> 3)] & (1 << (menu_curr & 7))) != 0) {
						ttp_text = true;
					}
					// The direction is fixed on the first 10 px move: 1 for horizontal only if dx
					// exceeds dy, so ties go vertical.
					if ((touch_drag_dir == -1) && (((Math.abs(touch_coord_y - y) >= 10) || (Math.abs(touch_coord_x - x) >= 10)))) {
						touch_drag_dir = (byte)((Math.abs(touch_coord_y - y) < Math.abs(touch_coord_x - x)) ? 1 : 0);
					}
					if (touch_drag_dir != -1) {
						// A vertical drag gives lines moved. A horizontal drag gives one step per
						// 30 px, positive when dragging right.
						touch_drag_count_diff = (touch_drag_dir == 0) ? ((touch_coord_y - y) / (!ttp_text ? TOUCH_DRAG_SPEED_MENU : TOUCH_DRAG_SPEED_TEXT)) : ((x - touch_coord_x) / 30);
					}
				}
				break;
				case 1: {
					if (panel_curr == -1) {
						int ttp_marginY;
						// With PRODUCTIVITY 0, y is held at 15 or below it is not used, so the top
						// margin never maps to a row.
						ttp_marginY = ai.putInConstraints(y, (canv.PRODUCTIVITY == 0) ? 15 : 0, GreatCanvas.SSZ_H - 1);
						cur_x = (byte)ai.putInConstraints((x + 0) / 30 + ai.scr_x, 0, ai.map_w - 1);
						cur_y = (byte)ai.putInConstraints((ttp_marginY + ((ai.scr_y + ai.scr_h_curr == ai.map_h) ? ((20 - (canv.PORT_DOUBLE_PAINT ? GreatCanvas.SSZ_H : GreatCanvas.SSZ_H - 15 - 15) % 20) % 20) : 0) - (canv.PORT_DOUBLE_PAINT ? 0 : 15)) / 20 + ai.scr_y, 0, ai.map_h - 1);
						// dragging near a screen edge scrolls the map
						do {
							// Edge scrolling runs only while placing a building or while group_x
							// >= 0. Placing widens the edge zone by 30 px horizontally and 40 px
							// vertically. The view shows 16 columns.
							if (((ai.scr_x > 0) && ((x < (touch_rect_x1 + ((cur_bu >= 0) ? 30 : 0)))) && ((cur_bu >= 0) || (group_x >= 0)))) {
								touchKeyCode((byte)4, 8);
								break;
							}
							if (((ai.scr_y > 0) && ((ttp_marginY < (touch_rect_y1 + ((cur_bu >= 0) ? 40 : 0)))) && ((cur_bu >= 0) || (group_x >= 0)))) {
								touchKeyCode((byte)2, 9);
								break;
							}
							if (((ai.scr_x + 16 < ai.map_w) && ((x > (touch_rect_x2 - ((cur_bu >= 0) ? 30 : 0)))) && ((cur_bu >= 0) || (group_x >= 0)))) {
								touchKeyCode((byte)6, 10);
							} else {
								if (((ai.scr_y + GreatCanvas.scr_h < ai.map_h) && ((ttp_marginY > (touch_rect_y2 - ((cur_bu >= 0) ? 40 : 0)))) && ((cur_bu >= 0) || (group_x >= 0)))) {
									touchKeyCode((byte)8, 11);
								} else {
									touchKeyCode((byte)-1, 12);
									// Below 7 clicks the drag pans the map. From 7 clicks on, a
									// move of 10 px or more starts frame selection.
									if ((canv.click_count < 7) && (cur_bu < 0)) {
										// Rounded half steps: dx 45 gives (3 + 1) / 2 = 2, dx 10
										// gives 0, and dx -45 gives -2.
										touch_drag_x_diff = (((((touch_coord_x - x) / 15) + ((((touch_coord_x - x) > 0) ? 1 : -1))) / 2));
										touch_drag_y_diff = (((((touch_coord_y - ttp_marginY) / 10) + ((((touch_coord_y - ttp_marginY) <= 0) ? -1 : (0 + 1)))) / 2));
									} else {
										if ((cur_bu < 0) && ((cur_bu_rally == 0) && (!cursor_territory_as_aim) && ((Math.abs(touch_coord_x - x) >= 10) || (Math.abs(touch_coord_y - ttp_marginY) >= 10)))) {
											touch_group_x_set = true;
										}
									}
								}
							}
						} while (false);
						if (cur_bu >= 0) {
							cur_x = (byte)Math.max(cur_x - canv.arr_i_byte[18][cur_bu] / 2, 0);
							cur_y = (byte)Math.max(cur_y - canv.arr_i_byte[19][cur_bu] / 2, 0);
							// When the footprint reaches the next-to-last visible column or row,
							// the view scrolls. The clamps below then keep the footprint on
							// screen: width 3 with scr_x 0 caps cur_x at 13.
							if ((ai.scr_x + 16 < ai.map_w) && ((cur_x + canv.arr_i_byte[18][cur_bu] - 1) >= ((ai.scr_x + 16 - 1) - 1))) {
								touchKeyCode((byte)6, 13);
							} else {
								if ((ai.scr_y + GreatCanvas.scr_h < ai.map_h) && ((cur_y + canv.arr_i_byte[19][cur_bu] - 1) >= ((ai.scr_y + ai.scr_h_curr - 1) - 1))) {
									touchKeyCode((byte)8, 14);
								}
							}
							cur_x = (byte)Math.min(cur_x, ai.scr_x + 16 - canv.arr_i_byte[18][cur_bu]);
							cur_y = (byte)Math.min(cur_y, ai.scr_y + ai.scr_h_curr - canv.arr_i_byte[19][cur_bu]);
						} else {
							if (group_x >= 0) {
								calcUnitsUnderFrame();
							}
						}
					} else {
						touchKeyCode((byte)-1, 15);
						if ((touch_drag_dir == -1) && (((Math.abs(touch_coord_y - y) >= 10) || (Math.abs(touch_coord_x - x) >= 10)))) {
							touch_drag_dir = (byte)((Math.abs(touch_coord_y - y) < Math.abs(touch_coord_x - x)) ? 1 : 0);
						}
						if (touch_drag_dir != -1) {
							// Panels scroll one line per 10 px unless they hold text.
							touch_drag_count_diff = (touch_drag_dir == 0) ? ((touch_coord_y - y) / (!panel_is_text ? 10 : TOUCH_DRAG_SPEED_TEXT)) : ((x - touch_coord_x) / 30);
						}
					}
				}
				break;
			}
		}
	}

	void pointerReleased_(int x, int y) {
		bSoft = false;
		if (!touch_dragged) {
			// In a game with no panel, the left soft key gives 5 while placing and 11 otherwise.
			// Elsewhere it gives 10. bSoft stops the tap from also acting on the map.
			if ((x < (touch_coords[0][10] + touch_coords[2][10])) && (y >= touch_coords[1][10])) {
				if ((canv.game_state == 1) && (panel_curr < 0)) {
					iphone_rsk_real = false;
					if (cur_bu >= 0) {
						touchKeyCode((byte)5, 0);
					} else {
						touchKeyCode((byte)11, 0);
					}
				} else {
					touchKeyCode((byte)10, 0);
				}
				bSoft = true;
			} else {
				if ((x >= touch_coords[0][11]) && (y >= touch_coords[1][11])) {
					if (canv.game_state == 1) {
						iphone_rsk_real = true;
					}
					touchKeyCode((byte)11, 0);
					// With nothing selected, the right soft key also moves the cursor to the tap.
					if ((canv.game_state == 1) && (panel_curr < 0) && (cur_bu_rally == 0) && (cur_bu < 0) && (group_x < 0) && (un_groups[0][50] <= 0)) {
						bSoft = false;
					} else {
						bSoft = true;
					}
				}
			}
		}
		if ((!bSoft) && (!bMove) && (canv.game_state == 1) && (panel_curr == -1)) {
			y = ai.putInConstraints(y, 0, GreatCanvas.SSZ_H - 1);
			cur_x = (byte)ai.putInConstraints((x + 0) / 30 + ai.scr_x, 0, ai.map_w - 1);
			cur_y = (byte)ai.putInConstraints((((ai.scr_y + ai.scr_h_curr == ai.map_h) ? ((20 - (canv.PORT_DOUBLE_PAINT ? GreatCanvas.SSZ_H : GreatCanvas.SSZ_H - 15 - 15) % 20) % 20) : 0) + y + 0) / 20 + ai.scr_y, 0, ai.map_h - 1);
		}
		bMove = false;
		if (!touch_dragged) {
			if (!bSoft) {
				switch (canv.game_state) {
					case 0: {
						// touch areas not handled on press are handled on release
						for (int ttp_i = 0; ttp_i < 12; ttp_i++) {
							if (((340 >> ttp_i) & 1) == 0) {
								if((x >= touch_coords[0][ttp_i]) && (x < (touch_coords[0][ttp_i] + touch_coords[2][ttp_i])) && (y >= touch_coords[1][ttp_i]) && (y < (touch_coords[1][ttp_i] + touch_coords[3][ttp_i]))) {
									touchKeyCode((byte)ttp_i, 0);
									break;
								}
							}
						}
						if (menu_curr == 8) {
							switch (touch_key_code) {
								case 1: {
									menu_pos = menu_first_line;
									touchKeyCode((byte)5, 0);
									touch_pause = 0;
								}
								break;
								case 3: {
									menu_pos = menu_first_line + 1;
									touchKeyCode((byte)5, 0);
									touch_pause = 0;
								}
								break;
								case 7: {
									menu_pos = menu_first_line + 2;
									touchKeyCode((byte)5, 0);
									touch_pause = 0;
								}
								break;
							}
						} else {
							if (((misc_data[misc_data_off[89] + (menu_curr >> 3)] & (1 << (menu_curr & 7))) != 0) || (menu_curr == 12) || (menu_curr == 9) || (menu_curr == 62) || (menu_curr == 16) || (menu_curr == 18)) {
								// A tap in the central box, x 165 to 314 and 150 px tall, answers
								// the text screen. The bit at misc_data offset 90 picks key 10 or
								// 11. Menu 62 has no box.
								if (((canv.key_code == -1) && (((menu_curr != 62) && ((x >= 165) && (y >= ((GreatCanvas.SSZ_H - 150) / 2)) && (x < 315) && (y < ((GreatCanvas.SSZ_H + 150) / 2))))))) {
									if ((misc_data[misc_data_off[90] + (menu_curr >> 3)] & (1 << (menu_curr & 7))) != 0) {
										touchKeyCode((byte)10, 0);
									} else {
										touchKeyCode((byte)11, 0);
									}
								}
							} else {
								if ((y >= (menu_y - 4)) && (y < ((menu_y - 4) + Math.min(menu_on_screen_count, menu_count) * MENU_INTERVAL)) && (x >= 190) && (x < 290)) {
									// Rows start 4 px above menu_y. With menu_y 100 and an
									// interval of 20, y 137 picks first line + 2.
									menu_pos = menu_first_line + ((y + 4 - menu_y) / MENU_INTERVAL);
									touchKeyCode((byte)5, 0);
									touch_pause = 0;
								}
							}
						}
					}
					break;
					case 1: {
						if (panel_curr != -1) {
							for (int ttp_i = 0; ttp_i < 12; ttp_i++) {
								if (((340 >> ttp_i) & 1) == 0) {
									if((x >= touch_coords[0][ttp_i]) && (x < (touch_coords[0][ttp_i] + touch_coords[2][ttp_i])) && (y >= touch_coords[1][ttp_i]) && (y < (touch_coords[1][ttp_i] + touch_coords[3][ttp_i]))) {
										touchKeyCode((byte)ttp_i, 0);
										break;
									}
								}
							}
						} else {
							int ttp_cc;
							for (ttp_cc = 0; ttp_cc < 4; ttp_cc++) {
								if ((x >= touch_coords[0][misc_data[misc_data_off[66] + ttp_cc]]) && (x < (touch_coords[0][misc_data[misc_data_off[66] + ttp_cc]] + touch_coords[2][misc_data[misc_data_off[66] + ttp_cc]])) && (y >= touch_coords[1][misc_data[misc_data_off[66] + ttp_cc]]) && (y < (touch_coords[1][misc_data[misc_data_off[66] + ttp_cc]] + touch_coords[3][misc_data[misc_data_off[66] + ttp_cc]]))) {
									if (ttp_cc >= 3) {
										touchKeyCode((byte)10, 0);
									}
									break;
								}
							}
							if (ttp_cc >= 4) {
								int ttp_cc2;
								for (ttp_cc2 = 2; ttp_cc2 <= 8; ttp_cc2 += 2) {
									if ((x < touch_coords[0][ttp_cc2]) || (x >= (touch_coords[0][ttp_cc2] + touch_coords[2][ttp_cc2])) || (y < touch_coords[1][ttp_cc2]) || (y >= (touch_coords[1][ttp_cc2] + touch_coords[3][ttp_cc2]))) {
										continue;
									}
									break;
								}
								if (ttp_cc2 <= 8) {
									// Button 8 centres on the group. The first tap on button 2
									// opens the context menu and the second sets siege mode.
									// Button 4 aims only while that menu is open.
									if ((ttp_cc2 == 8) && (un_groups[0][50] > 0)) {
										touch_centry_on_group = true;
									} else {
										if ((ttp_cc2 == 2) && (context_type > 0)) {
											if (!context_menu_open) {
												context_menu_open = true;
											} else {
												touch_siege_mode = true;
												context_menu_open = false;
											}
										} else {
											if ((ttp_cc2 == 4) && ((context_type > 1) && (context_menu_open))) {
												cursor_territory_as_aim = true;
												context_menu_open = false;
											} else {
												// inactive button: treat as a tap on the map
												ttp_cc2 = 9;
											}
										}
									}
								}
								if (ttp_cc2 > 8) {
									if (cur_bu >= 0) {
										// A release inside the footprint confirms placement.
										// Otherwise the building moves, and the area is marked for
										// checking either way.
										if ((cur_x >= cur_x_old) && (cur_x < (cur_x_old + canv.arr_i_byte[18][cur_bu])) && (cur_y >= cur_y_old) && (cur_y < (cur_y_old + canv.arr_i_byte[19][cur_bu]))) {
											cur_x = cur_x_old;
											cur_y = cur_y_old;
											touchKeyCode((byte)5, 0);
										} else {
											cur_x = (byte)Math.max(cur_x - canv.arr_i_byte[18][cur_bu] / 2, 0);
											cur_y = (byte)Math.max(cur_y - canv.arr_i_byte[19][cur_bu] / 2, 0);
										}
										bVerifyBuildingArea = true;
									} else {
										// A plain tap confirms only if no key is pending.
										if ((canv.key_code == -1) && (touch_key_code == -1)) {
											touchKeyCode((byte)5, 0);
										}
									}
									break;
								}
							}
						}
					}
					break;
					case 2: {
						for (int ttp_i = 0; ttp_i < 12; ttp_i++) {
							if((x >= touch_coords[0][ttp_i]) && (x < (touch_coords[0][ttp_i] + touch_coords[2][ttp_i])) && (y >= touch_coords[1][ttp_i]) && (y < (touch_coords[1][ttp_i] + touch_coords[3][ttp_i]))) {
								touchKeyCode((byte)ttp_i, 0);
								break;
							}
						}
						if ((x >= minimap_x) && (x <= (minimap_x + minimap_w)) && (y >= minimap_y) && (y <= (minimap_y + minimap_h))) {
							// The bounds include the far edge. Scale 2, dx 10 and an offset of 7
							// px give cell 13.
							minimap_cur_x = minimap_dx + (x - minimap_x) / minimap_scale;
							minimap_cur_y = minimap_dy + (y - minimap_y) / minimap_scale;
							touchKeyCode((byte)5, 0);
						}
					}
					break;
				}
			}
		} else {
			// After a drag the building is recentred, or a frame selection is confirmed.
			if ((canv.game_state == 1) && (panel_curr == -1)) {
				if (cur_bu >= 0) {
					cur_x = (byte)Math.max(cur_x - canv.arr_i_byte[18][cur_bu] / 2, 0);
					cur_y = (byte)Math.max(cur_y - canv.arr_i_byte[19][cur_bu] / 2, 0);
				} else {
					if ((group_x >= 0) || touch_group_x_set) {
						touchKeyCode((byte)5, 0);
					}
				}
			}
		}

	}


	/**
	 * Only a new code clears touch_key_taken, so repeating the same code keeps its taken state.
	 * dbg_pos is not read.
	 */
	void touchKeyCode(byte code, int dbg_pos) {
		if (touch_key_code != code) {
			touch_key_taken = false;
			touch_key_code = code;
		}
	}
}
