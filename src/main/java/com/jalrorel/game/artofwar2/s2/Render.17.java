package com.jalrorel.game.artofwar2.s2;

public class Render {
	void pointerPressed_(int x, int y) {
		touch_x = -1;
		touch_dragged = false;
		if(canv.click_count > 0 && (touch_coord_x - x < -15 || touch_coord_x - x > 15 || touch_coord_y - y < -10 || touch_coord_y - y > 10) )
			canv.click_count = 0;
		touch_coord_x = x;
		touch_coord_y = y;

		touch_drag_count_diff = 0;
		touch_drag_count = 0;
		touch_drag_y_diff = 0;
		touch_drag_y = 0;
		touch_drag_x_diff = 0;
		touch_drag_x = 0;
		touch_drag_dir = -1;
		cur_x_old = cur_x;
		cur_y_old = cur_y;

		// Курсор поставить!
		if(canv.game_state == 1 && panel_curr == -1) {
			touch_x = cur_x = (byte) ai.putInConstraints(x / 30 + ai.scr_x, 0, ai.map_w - 1);
			// Rows are 20 px and columns 30 px. At the bottom of the map, y is shifted so the last
			// row sits flush with the screen edge. Without PORT_DOUBLE_PAINT, 15 px top and bottom
			// bars are excluded. Example: SSZ_H 320 gives 290 % 20 = 10, so the shift is (20-10) %
			// 20 = 10.
			touch_y = cur_y = (byte) ai.putInConstraints(
					(y + (ai.scr_y + ai.scr_h_curr == ai.map_h ? (20 - (canv.PORT_DOUBLE_PAINT ? GreatCanvas.SSZ_H : GreatCanvas.SSZ_H - 15 - 15) % 20) % 20 : 0) - (canv.PORT_DOUBLE_PAINT ? 0 : 15)) / 20
					+ ai.scr_y, 0, ai.map_h - 1);

			if(cur_bu >= 0) {
				// A tap inside the current building footprint keeps its position. Otherwise the
				// footprint is centred on the tap. Example: width 3 tapped at column 10 gives
				// cur_x 9, clamped at 0.
				if(cur_x >= cur_x_old && cur_x < cur_x_old + canv.arr_i_byte[18][cur_bu] && cur_y >= cur_y_old && cur_y < cur_y_old + canv.arr_i_byte[19][cur_bu]) {
					cur_x = cur_x_old;
					cur_y = cur_y_old;
				} else {
					cur_x = (byte) Math.max(cur_x - canv.arr_i_byte[18][cur_bu] / 2, 0);
					cur_y = (byte) Math.max(cur_y - canv.arr_i_byte[19][cur_bu] / 2, 0);
				}
			}
		}

		// soft- и rsk-кнопки обрабатываются при отпускании
		if(x < touch_coords[2][10] && y >= touch_coords[1][10] || x >= touch_coords[0][11] && y >= touch_coords[1][11])
			return;
		
		// Presses in the soft-key and rsk corners have already returned above; those keys act only
		// on release.
		switch (canv.game_state)
		{
		case 0:
			// 340 has bits 2, 4, 6 and 8 set, so only the arrow keys act on press. The release
			// handlers take the complementary set.
			for (byte key_code = 0; key_code < 12; key_code++)
				if((340 >> key_code & 1) != 0 && x >= touch_coords[0][key_code] && x < touch_coords[0][key_code] + touch_coords[2][key_code] 	&& y >= touch_coords[1][key_code] && y < touch_coords[1][key_code] + touch_coords[3][key_code])
				{
					touchKeyCode(key_code, 7);
					break;
				}
			if(canv.key_code == 2)
				menu_pos = menu_first_line;
			if(canv.key_code == 8)
				menu_pos = menu_first_line + menu_on_screen_count - 1;
			break;

		case 1:
			if(panel_curr == -1) {
				int key_code = 0;
				// misc_data at offset 66 holds four touch_coords indices. The first three fire on
				// press; the fourth fires key 10 on release. A loop exit with key_code 4 means
				// none was hit.
				for (; key_code < 4; key_code++)
					if(x >= touch_coords[0][misc_data[misc_data_off[66] + key_code]] && x < touch_coords[0][misc_data[misc_data_off[66] + key_code]] + touch_coords[2][misc_data[misc_data_off[66] + key_code]]
					&& y >= touch_coords[1][misc_data[misc_data_off[66] + key_code]] && y < touch_coords[1][misc_data[misc_data_off[66] + key_code]] + touch_coords[3][misc_data[misc_data_off[66] + key_code]])
                    {
						if(key_code < 3)
							touchKeyCode(misc_data[misc_data_off[66] + key_code], 1);
						break;
					}
				if(key_code >= 4) {
                    key_code = 2;
					// Steps over arrows 2, 4, 6 and 8, and ends at 10 when none is hit.
					for (; key_code <= 8; key_code += 2)
						if(x >= touch_coords[0][key_code] && x < touch_coords[0][key_code] + touch_coords[2][key_code] && y >= touch_coords[1][key_code] && y < touch_coords[1][key_code] + touch_coords[3][key_code])
							break;

					// неактивная стрелка считается тапом по карте
					if (key_code <= 8 && (key_code != 8 || un_groups[0][50] <= 0) && (key_code != 2 || context_type <= 0) && (key_code != 4 || context_type <= 1 || !context_menu_open)) {
                        key_code = 9;
                    }

					// While placing a building, a tap outside touch_rect scrolls one step toward
					// that side. break leaves the switch.
					if (key_code > 8 && cur_bu >= 0) {
						if (x < touch_rect_x1) {
							touchKeyCode((byte) 4, 2);
						} else if(y < touch_rect_y1) {
							touchKeyCode((byte) 2, 3);
						} else if(x > touch_rect_x2) {
							touchKeyCode((byte) 6, 4);
						} else if(y > touch_rect_y2) {
							touchKeyCode((byte) 8, 5);
						}
						break;
					}
				}
			} else {
				for (byte key_code = 0; key_code < 12; key_code++)
					if((340 >> key_code & 1) != 0 && x >= touch_coords[0][key_code] && x < touch_coords[0][key_code] + touch_coords[2][key_code] && y >= touch_coords[1][key_code] && y < touch_coords[1][key_code] + touch_coords[3][key_code])
				{
					touchKeyCode(key_code, 6);
					break;
				}
			}
			break;
		}
	}

	void pointerDragged_(int x, int y) {
		// A 10 px dead zone separates a tap from a drag. Once dragging, every move is processed.
		if(!touch_dragged && Math.abs(touch_coord_x - x) < 10 && Math.abs(touch_coord_y - y) < 10)
			return;
		// Counts of 7 or more survive a drag. They switch the drag from panning to frame selection
		// below.
		if(canv.click_count < 7)
			canv.click_count = 0;
		touch_dragged = true;
		canv.key_code = -1;

		switch(canv.game_state) {
		case 0:
			touchKeyCode((byte) -1, 16);

			// Bit (menu_curr & 7) of byte (menu_curr >> 3) in table 89. Example: menu_curr 12
			// reads byte 1, bit 4.
			boolean menu_texted = (misc_data[misc_data_off[89] + (menu_curr >> 3)] & 1 << (menu_curr & 7)) != 0;

			// The direction is fixed once per gesture: 0 is vertical, 1 is horizontal, and ties go
			// vertical.
			if(touch_drag_dir == -1 && (Math.abs(touch_coord_y - y) >= 10 || Math.abs(touch_coord_x - x) >= 10))
				touch_drag_dir = (byte) (Math.abs(touch_coord_y - y) >= Math.abs(touch_coord_x - x) ? 0 : 1);
			// Steps are counted from the press point, not incrementally. Horizontal uses 30 px per
			// step with the sign reversed.
			if(touch_drag_dir != -1)
				touch_drag_count_diff = touch_drag_dir == 0 ? (touch_coord_y - y) / (!menu_texted ? TOUCH_DRAG_SPEED_MENU : TOUCH_DRAG_SPEED_TEXT) : (x - touch_coord_x) / 30;
			break;

		case 1:
			if(panel_curr == -1) {
				y = ai.putInConstraints(y, (canv.PRODUCTIVITY == 0 ? 15 : 0), GreatCanvas.SSZ_H - 1);
				cur_x = (byte) ai.putInConstraints(x / 30 + ai.scr_x, 0, ai.map_w - 1);
				cur_y = (byte) ai.putInConstraints(
						(y + (ai.scr_y + ai.scr_h_curr == ai.map_h ? (20 - (canv.PORT_DOUBLE_PAINT ? GreatCanvas.SSZ_H : GreatCanvas.SSZ_H - 15 - 15) % 20) % 20 : 0) - (canv.PORT_DOUBLE_PAINT ? 0 : 15)) / 20
						+ ai.scr_y, 0, ai.map_h - 1);

				boolean done = false;
				// прокрутка карты при перетаскивании к краю
				if(ai.scr_x > 0 && x < touch_rect_x1 + (cur_bu >= 0 ? 30 : 0) && (cur_bu >= 0 || group_x >= 0)) {
					touchKeyCode((byte) 4, 8);
					done = true;
				}
				if(!done && ai.scr_y > 0 && y < touch_rect_y1 + (cur_bu >= 0 ? 40 : 0) && (cur_bu >= 0 || group_x >= 0)) {
					touchKeyCode((byte) 2, 9);
					done = true;
				}
				if(!done && ai.scr_x + 8 < ai.map_w && x > touch_rect_x2 - (cur_bu >= 0 ? 30 : 0) && (cur_bu >= 0 || group_x >= 0)) {
					touchKeyCode((byte) 6, 10);
					done = true;
				}
				if(!done && ai.scr_y + GreatCanvas.scr_h < ai.map_h && y > touch_rect_y2 - (cur_bu >= 0 ? 40 : 0) && (cur_bu >= 0 || group_x >= 0)) {
					touchKeyCode((byte) 8, 11);
					done = true;
				}
				// With no edge scroll, a drag pans the map. With a high click count, it starts
				// frame selection.
				if(!done) {
					touchKeyCode((byte) -1, 12);

					// перемотка
					if(canv.click_count < 7 && cur_bu < 0){
						touch_drag_x_diff = (touch_coord_x - x) / 15;
						// Halves with rounding away from zero. Example: 45 px gives 3, then
						// (3+1)/2 = 2; 0 px gives (0-1)/2 = 0.
						touch_drag_x_diff = (touch_drag_x_diff + (touch_coord_x - x > 0 ? 1 : -1)) / 2;
						touch_drag_y_diff = (touch_coord_y - y) / 10;
						touch_drag_y_diff = (touch_drag_y_diff + (touch_coord_y - y > 0 ? 1 : -1)) / 2;
					} else if (cur_bu < 0 && cur_bu_rally == 0 && !cursor_territory_as_aim && (Math.abs(touch_coord_x - x) >= 10 || Math.abs(touch_coord_y - y) >= 10)) {
						// выделение рамкой
						touch_group_x_set = true;
					}
				}

				if(cur_bu >= 0) {
					cur_x = (byte) Math.max(cur_x - canv.arr_i_byte[18][cur_bu] / 2, 0);
					cur_y = (byte) Math.max(cur_y - canv.arr_i_byte[19][cur_bu] / 2, 0);

					// A footprint reaching within one tile of the right or bottom view edge pushes
					// the scroll. The 8-column view width is assumed here.
					if(ai.scr_x + 8 < ai.map_w && cur_x + canv.arr_i_byte[18][cur_bu] - 1 >= ai.scr_x + 8 - 1 - 1)
						touchKeyCode((byte) 6, 13);
					else if(ai.scr_y + GreatCanvas.scr_h < ai.map_h && cur_y + canv.arr_i_byte[19][cur_bu] - 1 >= ai.scr_y + ai.scr_h_curr - 1 - 1)
						touchKeyCode((byte) 8, 14);

					// Keeps the whole footprint inside the view. Example: scr_x 0 and width 3 cap
					// cur_x at 5.
					cur_x = (byte) Math.min(cur_x, ai.scr_x + 8 - canv.arr_i_byte[18][cur_bu]);
					cur_y = (byte) Math.min(cur_y, ai.scr_y + ai.scr_h_curr - canv.arr_i_byte[19][cur_bu]);
				} else if(group_x >= 0)
					calcUnitsUnderFrame();
			} else {
				touchKeyCode((byte) -1, 15);

				if(touch_drag_dir == -1 && (Math.abs(touch_coord_y - y) >= 10 || Math.abs(touch_coord_x - x) >= 10))
					touch_drag_dir = (byte) (Math.abs(touch_coord_y - y) >= Math.abs(touch_coord_x - x) ? 0 : 1);
				if(touch_drag_dir != -1)
					touch_drag_count_diff = touch_drag_dir == 0 ? (touch_coord_y - y) / (!panel_is_text ? 10 : TOUCH_DRAG_SPEED_TEXT) : (x - touch_coord_x) / 30;
			}
			break;
		}
	}

	void pointerReleased_(int x, int y) {
		// тап по soft- или rsk-кнопке
		bSoft = false;
		// Soft keys fire only on a clean tap. bSoft then stops the tap from also moving the
		// cursor.
		if(!touch_dragged) {
			if(x < touch_coords[0][10] + touch_coords[2][10] && y >= touch_coords[1][10]) {
				if(canv.game_state == 1 && panel_curr < 0) {
					iphone_rsk_real = false;
					if(cur_bu >= 0)
						touchKeyCode((byte) 5, 0);
					else
						touchKeyCode((byte) 11, 0);
				} else {
					touchKeyCode((byte) 10, 0);
				}
				bSoft = true;
			} else if(x >= touch_coords[0][11] && y >= touch_coords[1][11]) {
				if(canv.game_state == 1)
					iphone_rsk_real = true;
				touchKeyCode((byte) 11, 0);
				// An rsk tap on the map with nothing selected or pending still moves the cursor.
				bSoft = !(canv.game_state == 1 && panel_curr < 0 && cur_bu_rally == 0 && cur_bu < 0 && group_x < 0 && un_groups[0][50] <= 0);
			}
		}

		if(!bSoft && !bMove && canv.game_state == 1 && panel_curr == -1)
		{
			y = ai.putInConstraints(y, 0, GreatCanvas.SSZ_H - 1);
			cur_x = (byte) ai.putInConstraints(x / 30 + ai.scr_x, 0, ai.map_w - 1);
			cur_y = (byte) ai.putInConstraints(
					((ai.scr_y + ai.scr_h_curr == ai.map_h ? (20 - (canv.PORT_DOUBLE_PAINT ? GreatCanvas.SSZ_H : GreatCanvas.SSZ_H - 15 - 15) % 20) % 20 : 0) + y) / 20
					+ ai.scr_y, 0, ai.map_h - 1);
		}
		bMove = false;

		if(touch_dragged)
		{
			if(canv.game_state == 1 && panel_curr == -1) {
				// After a drag, the building is recentred on the finger, and a frame selection is
				// finished with key 5.
				if(cur_bu >= 0) {
					cur_x = (byte) Math.max(cur_x - canv.arr_i_byte[18][cur_bu] / 2, 0);
					cur_y = (byte) Math.max(cur_y - canv.arr_i_byte[19][cur_bu] / 2, 0);
				} else if(group_x >= 0 || touch_group_x_set)
					touchKeyCode((byte) 5, 0);
			}
		}
		else if(!bSoft)
			switch(canv.game_state)
			{
			case 0:
				for (byte key_code = 0; key_code < 12; key_code++)
					if((340 >> key_code & 1) == 0 && x >= touch_coords[0][key_code] && x < touch_coords[0][key_code] + touch_coords[2][key_code]	&& y >= touch_coords[1][key_code] && y < touch_coords[1][key_code] + touch_coords[3][key_code])
					{
					touchKeyCode(key_code, 0);
					break;
				}

				// Menu 8 maps keys 1, 3 and 7 to its first three lines and confirms at once.
				if(menu_curr == 8) {
					switch(touch_key_code) {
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
					}
				} else
					if((misc_data[misc_data_off[89] + (menu_curr >> 3)] & 1 << (menu_curr & 7)) != 0 || menu_curr == 12 || menu_curr == 9 || menu_curr == 62 || menu_curr == 16 || menu_curr == 18) {
					// Text screens answer through a 150 px square centred vertically at x 45.
					// Bitset 90 picks key 10 or 11.
					if (canv.key_code == -1 && menu_curr != 62 && x >= 45 && y >= (GreatCanvas.SSZ_H - 150) / 2 && x < 45 + 150 && y < (GreatCanvas.SSZ_H + 150) / 2)
						touchKeyCode((misc_data[misc_data_off[90] + (menu_curr >> 3)] & 1 << (menu_curr & 7)) != 0 ? (byte) 10 : (byte) 11, 0);
				} else if (y >= menu_y - 4 && y < menu_y - 4 + Math.min(menu_on_screen_count, menu_count) * MENU_INTERVAL && x >= 70 && x < 70 + 100) {
					// выбор строки меню
					menu_pos = menu_first_line + (y + 4 - menu_y) / MENU_INTERVAL;
					touchKeyCode((byte) 5, 0);
					touch_pause = 0;
				}
				break;

			case 1:
				if(panel_curr == -1) {
					int key_code = 0;
					for (; key_code < 4; key_code++)
						if(x >= touch_coords[0][misc_data[misc_data_off[66] + key_code]] && x < touch_coords[0][misc_data[misc_data_off[66] + key_code]] + touch_coords[2][misc_data[misc_data_off[66] + key_code]]
						&& y >= touch_coords[1][misc_data[misc_data_off[66] + key_code]] && y < touch_coords[1][misc_data[misc_data_off[66] + key_code]] + touch_coords[3][misc_data[misc_data_off[66] + key_code]])
	                    {
							if(key_code >= 3)
								touchKeyCode((byte) 10, 0);
							break;
						}
					if(key_code >= 4) {
                        key_code = 2;
						for (; key_code <= 8; key_code += 2)
							if(x >= touch_coords[0][key_code] && x < touch_coords[0][key_code] + touch_coords[2][key_code] && y >= touch_coords[1][key_code] && y < touch_coords[1][key_code] + touch_coords[3][key_code])
								break;

						// стрелки контекстных действий
						if (key_code <= 8) {
							if(key_code == 8 && un_groups[0][50] > 0) {
								touch_centry_on_group = true;
	                        } else if(key_code == 2 && context_type > 0) {
								// The first tap opens the context menu, and the second sets siege
								// mode.
								if(!context_menu_open)
									context_menu_open = true;
								else {
									touch_siege_mode = true;
									context_menu_open = false;
								}
	                        } else if(key_code == 4 && context_type > 1 && context_menu_open) {
								cursor_territory_as_aim = true;
								context_menu_open = false;
							} else {
								key_code = 9;
							}
						}

						if (key_code > 8)
						{
							if (cur_bu >= 0)
							{
								// A tap inside the footprint confirms placement. Any other tap
								// moves it, and either way the area is rechecked.
								if (cur_x >= cur_x_old && cur_x < cur_x_old + canv.arr_i_byte[18][cur_bu] && cur_y >= cur_y_old && cur_y < cur_y_old + canv.arr_i_byte[19][cur_bu]) {
									cur_x = cur_x_old;
									cur_y = cur_y_old;
									touchKeyCode((byte) 5, 0);
								} else {
									cur_x = (byte) Math.max(cur_x - canv.arr_i_byte[18][cur_bu] / 2, 0);
									cur_y = (byte) Math.max(cur_y - canv.arr_i_byte[19][cur_bu] / 2, 0);
								}
								bVerifyBuildingArea = true;
							}
							else if(canv.key_code == -1 && touch_key_code == -1)
								touchKeyCode((byte) 5, 0);
						}
					}
				} else {
					for (byte key_code = 0; key_code < 12; key_code++)
						if((340 >> key_code & 1) == 0 && x >= touch_coords[0][key_code] && x < touch_coords[0][key_code] + touch_coords[2][key_code] && y >= touch_coords[1][key_code] && y < touch_coords[1][key_code] + touch_coords[3][key_code])
					{
						touchKeyCode(key_code, 0);
						break;
					}
				}
				break;

			case 2:
				for (byte key_code = 0; key_code < 12; key_code++)
					if(x >= touch_coords[0][key_code] && x < touch_coords[0][key_code] + touch_coords[2][key_code] && y >= touch_coords[1][key_code] && y < touch_coords[1][key_code] + touch_coords[3][key_code])
				{
					touchKeyCode(key_code, 0);
					break;
				}

				// Bounds are inclusive. Example: scale 2, 11 px in gives minimap_dx + 5.
				if(x >= minimap_x && x <= minimap_x + minimap_w && y >= minimap_y && y <= minimap_y + minimap_h)
				{
					minimap_cur_x = minimap_dx + (x - minimap_x) / minimap_scale;
					minimap_cur_y = minimap_dy + (y - minimap_y) / minimap_scale;

					touchKeyCode((byte) 5, 0);
				}
				break;
			}
	}

	/**
	 * A repeated code keeps touch_key_taken, so a key is consumed once per change. -1 clears it.
	 */
	void touchKeyCode(byte key_code, int from) {
		if (touch_key_code != key_code)
		{
			touch_key_taken = false;
			touch_key_code = key_code;
		}
	}

	static byte MENU_INTERVAL;
	static final byte TOUCH_DRAG_SPEED_MENU; // скорость скролл бара
	static byte TOUCH_DRAG_SPEED_TEXT;

	private byte[] misc_data;
	private short[] misc_data_off;
	byte touch_x;
	byte touch_y;
	int[][] touch_coords;
	byte touch_pause;
	byte touch_key_code;
	boolean touch_key_taken;
	byte cur_x;
	byte cur_y;
	private boolean bSoft;
	private boolean bMove;
	GreatCanvas canv;
	public int menu_curr;
	int menu_y;
	int menu_pos;
	int menu_first_line;
	int menu_on_screen_count;
	int menu_count;
	short panel_curr;
	boolean panel_is_text;
	private boolean bVerifyBuildingArea;
	boolean touch_group_x_set;
	boolean touch_centry_on_group;
	boolean touch_siege_mode;

	byte group_x;

	Ai ai;
	int touch_rect_x1;
	int touch_rect_y1;
	int touch_rect_x2;
	int touch_rect_y2;
	byte cur_y_old;
	byte cur_x_old;
	byte cur_bu;
	short cur_bu_rally;
	boolean cursor_territory_as_aim;
	boolean context_menu_open;
	int context_type;

	int touch_coord_x;
	int touch_coord_y;
	int touch_drag_count;
	int touch_drag_count_diff;
	int touch_drag_y;
	int touch_drag_x;
	byte touch_drag_dir;
	private byte[][] un_groups;
	boolean touch_dragged;

	int touch_drag_y_diff;
	int touch_drag_x_diff;
	boolean iphone_rsk_real;
	int minimap_x, minimap_y, minimap_w, minimap_h, minimap_scale, minimap_dx, minimap_dy;
	int minimap_cur_x, minimap_cur_y;
}
