package com.jalrorel.game.artofwar2.s1;

import com.jalrorel.game.artofwar2.Graphics;

public class Render {
	GreatCanvas canv;
	DrawText text_new_;
	Ai ai;
	byte[] red_flash_tick = new byte[16];
	byte[] create_curr = new byte[6];
	byte[] menu_unit_count = new byte[5];
	byte buf_cur;
	byte[] create_icons_ = new byte[7];
	byte[] bu_create_icons_ = new byte[16];
	int menu_count;
	int menu_curr;
	int text_curr;
	int text_w;
	int text_h;
	int text_x;
	int text_y;

	short cur_dyn;
	private Graphics[] buf_g;
	int[][] touch_coords;
	private byte[] misc_data;
	private byte[] un;
	private byte[][] un_groups;
	private byte[][] un_data;
	private short[] misc_data_off;
	boolean bu_erase_shown;
	private short[] mish_data;
	private short[] mish_data_off;
	int life_w;
	int group_curr;
	int menu_pos;
	int licence_curr;
	int create_set_curr;
	boolean text_to_built;

	private String strDialogWindowHeader;
	private String strDialogWindowText;
	static final byte MENU_HC_QUESTION;

	void renderPanelBottom(int cur_slot, int cur_slot_item, int o_i_cur, int coord_x, int coord_y) {
		switch (cur_slot) {
		case 6: {
			// Opaque panels use the next sprite after the transparent one.
			renderSprite(o_i_cur + (canv.PORT_TRANSPARENT_PANELS ? 0 : 1), coord_x, coord_y);
			break;
		}
		case 15: {
			int o_i;
			if ((cur_slot_item > 0 && cur_slot_item < 3) || (canv.game_state == 1)) {
				// In game_state 1 item 0 reads offset 66 itself; otherwise only items 1..2 are
				// accepted and read 66..67.
				int item_curr = misc_data[(misc_data_off[66] + cur_slot_item) - (canv.game_state == 1 ? 0 : 1)];
				o_i = item_curr;

				touch_coords[0][o_i] = coord_x;
				touch_coords[1][o_i] = coord_y;
				touch_coords[2][o_i] = canv.arr_i_byte[3][o_i_cur];
				touch_coords[3][o_i] = canv.arr_i_byte[4][o_i_cur];
			}
			break;
		}
		default: {
			if (canv.game_state == 2) {
				int unit_number = cur_slot - 3;
				// Only slots 3 and 4 (unit_number 0 and 1) draw. Item 2 shows "-" for slot 3 and
				// "+" for slot 4, and later items show the count.
				if (cur_slot > 2 && cur_slot < 5 && cur_slot_item > 1) {
					text_new_.setString(coord_x, coord_y, cur_slot_item == 2 ? 1 : 0, cur_slot_item == 2 ? (cur_slot == 3 ? "-" : "+")
							: "" + misc_data[misc_data_off[66] + unit_number], cur_slot_item != 2 ? 1 : -1);
				}
				break;
			}
			// The flash tick index is cur_slot - 2, so this branch needs cur_slot of at least 2.
			if (cur_slot_item == 1 && red_flash_tick[cur_slot + 0 - 2] >= 0) {
				renderAnimation(o_i_cur, coord_x, coord_y, red_flash_tick[cur_slot + 0 - 2], -1);
			}
			if (cur_slot - 1 == group_curr) {
				if (cur_slot_item == 0) {
					renderSprite(o_i_cur, coord_x, coord_y);
					break;
				}
				if (cur_slot_item > 1) {
					// With the default font, value texts are nudged 1 px left and 2 px down, while
					// labels are not.
					if (ImageFont.defaultFont && cur_slot_item != 2) {
						coord_y += 2;
						coord_x--;
					}
					text_new_.setString(coord_x, coord_y, cur_slot_item == 2 ? 1 : 0, cur_slot_item == 2 ? ("" + un_groups[cur_slot - 1][50])
							: ("" + misc_data[misc_data_off[66] + cur_slot - 2]), cur_slot_item != 2 ? 2 : -1);
				}
				break;
			}
			if (cur_slot_item > 1) {
				if (ImageFont.defaultFont && cur_slot_item != 2) {
					coord_y += 2;
					coord_x--;
				}
				text_new_.setString(coord_x, coord_y, cur_slot_item == 2 ? 1 : 0, cur_slot_item == 2 ? ("" + un_groups[cur_slot - 1][50])
						: ("" + misc_data[misc_data_off[66] + cur_slot - 2]), cur_slot_item != 2 ? 1 : -1);
			}
			break;
		}
		}
	}

	void renderPanelUnits(int cur_slot, int cur_slot_item, int o_i_cur, int coord_x, int coord_y) {
		// climit is the set's list start plus the current creation slot's offset plus menu_pos.
		// The same expression is repeated for the icon in case 5 and in renderPanelBuildings, and
		// the copies must stay in sync.
		byte climit = misc_data[misc_data_off[(create_set_curr * 2) + 95]
				+ misc_data[misc_data_off[(create_set_curr * 2) + 96] + create_curr[create_set_curr]] + menu_pos];
		byte un_type = ai.un_types_curr[climit];
		switch (cur_slot) {
		case 0:
			if (menu_pos > 0) {
				if (cur_slot_item == 0) {
					renderSprite(o_i_cur, coord_x, coord_y);
					break;
				}
				// Flash ticks 10..13 belong to panel arrows 0..3. A negative tick means no flash.
				if (red_flash_tick[0 + 10] >= 0) {
					renderAnimation(o_i_cur, coord_x, coord_y, red_flash_tick[0 + 10], -1);
				}
				break;
			}
			break;
		case 1:
			if (menu_pos < menu_count - 1) {
				if (cur_slot_item == 0) {
					renderSprite(o_i_cur, coord_x, coord_y);
					break;
				}
				if (red_flash_tick[1 + 10] >= 0) {
					renderAnimation(o_i_cur, coord_x, coord_y, red_flash_tick[10 + 1], -1);
				}
				break;
			}
			break;
		case 2:
			// "+" is drawn only while the count is under 50, and "-" only while it is above 0.
			if (menu_unit_count[menu_pos] < 50) {
				if (cur_slot_item == 0) {
					renderSprite(o_i_cur, coord_x, coord_y);
					break;
				}
				if (red_flash_tick[2 + 10] >= 0) {
					renderAnimation(o_i_cur, coord_x, coord_y, red_flash_tick[12], -1);
				}
				break;
			}
			break;
		case 3:
			if (menu_unit_count[menu_pos] > 0) {
				if (cur_slot_item == 0) {
					renderSprite(o_i_cur, coord_x, coord_y);
					break;
				}
				if (red_flash_tick[10 + 3] >= 0) {
					renderAnimation(o_i_cur, coord_x, coord_y, red_flash_tick[3 + 10], -1);
				}
				break;
			}
			break;
		case 4:
			text_new_.setFixedString(coord_x, coord_y, 1, 49 + climit);
			break;
		case 5:
			renderSprite(create_icons_[misc_data[misc_data_off[(create_set_curr * 2) + 95]
					+ misc_data[misc_data_off[(create_set_curr * 2) + 96] + create_curr[create_set_curr]] + menu_pos]] + o_i_cur, coord_x, coord_y);
			break;
		case 6:
			text_new_.setString(coord_x, coord_y, 1, "" + menu_unit_count[menu_pos], -1);
			break;
		case 7:
			text_new_.setString(coord_x, coord_y, 1, "" + un_data[4][un_type], -1);
			break;
		case 8:
			text_new_.setString(coord_x, coord_y, 1, "" + un_data[2][un_type], -1);
			break;
		case 9:
			// Shown as 10 minus the stored value. Example: stored 3 shows 7.
			text_new_.setString(coord_x, coord_y, 1, "" + (10 - un_data[0][un_type]), -1);
			break;
		case 10:
			// Price scaled by the decrease factor in tenths, using integer division. Example: 120
			// * 8 / 10 = 96.
			text_new_.setString(coord_x, coord_y, 1, "" + ((mish_data[mish_data_off[5] + un_type] * ai.un_price_decr[0]) / 10), -1);
			break;
		case 11:
			// The bar and its frame show only for the entry matching the value at this index.
			if (menu_pos == un[-cur_dyn + 6868]) {
				if (cur_slot_item == 0) {
					renderSprite(o_i_cur, coord_x, coord_y);
					break;
				}
				int i = 0;
				// The build limit is the type's base value times the building's counter limit, in
				// tenths, using integer division. Example: 30 * 15 / 10 = 45.
				int bu_c_limit = misc_data[misc_data_off[42] + un_type] * ai.bu_counter_limit[misc_data[misc_data_off[94] + un[-cur_dyn + 5656]]] / 10;
				// Progress bar fill out of 52 px. bu_c_limit must be nonzero. Example: progress 26
				// with limit 52 gives pos_x 26.
				int pos_x = (un[-cur_dyn + 6565] * 52) / (bu_c_limit);
				// progress bar drawn as full-width segments plus a partial last one
				for (; i < pos_x / (canv.arr_i_byte[3][1402] & 255); i++) {
					life_w = canv.arr_i_byte[3][1402] & 255;
					renderElement(o_i_cur, life_w * i + coord_x, coord_y);
				}
				life_w = pos_x % (canv.arr_i_byte[3][1402] & 255);
				renderElement(o_i_cur, (canv.arr_i_byte[3][1402] & 255) * i + coord_x, coord_y);
				break;
			}
			break;
		case 15: {
			// map the panel item to its touch cell
			int touch = cur_slot_item == 0 ? 4 : (cur_slot_item == 1 ? 6 : (cur_slot_item == 2 ? 2 : (cur_slot_item == 3 ? 8 : (cur_slot_item == 4 ? 1
					: (cur_slot_item == 5 ? 0 : (cur_slot_item == 6 ? 3 : 5))))));
			touch_coords[0][touch] = coord_x;
			touch_coords[1][touch] = coord_y;
			touch_coords[2][touch] = canv.arr_i_byte[3][o_i_cur];
			touch_coords[3][touch] = canv.arr_i_byte[4][o_i_cur];
			break;
		}
		}
	}

	void renderPanelBuildings(int cur_slot, int cur_slot_item, int o_i_cur, int coord_x, int coord_y) {
		byte climit = misc_data[misc_data_off[(create_set_curr * 2) + 95]
				+ misc_data[misc_data_off[(create_set_curr * 2) + 96] + create_curr[create_set_curr]] + menu_pos];
		byte bu_type = misc_data[misc_data_off[93] + climit];
		switch (cur_slot) {
		case 0:
			if (menu_pos > 0) {
				if (cur_slot_item == 0) {
					renderSprite(o_i_cur, coord_x, coord_y);
					break;
				}
				if (red_flash_tick[0 + 10] >= 0) {
					renderAnimation(o_i_cur, coord_x, coord_y, red_flash_tick[0 + 10], -1);
				}
				break;
			}
			break;
		case 1:
			if (menu_pos < menu_count - 1) {
				if (cur_slot_item == 0) {
					renderSprite(o_i_cur, coord_x, coord_y);
					break;
				}
				if (red_flash_tick[1 + 10] >= 0) {
					renderAnimation(o_i_cur, coord_x, coord_y, red_flash_tick[10 + 1], -1);
				}
				break;
			}
			break;
		case 2:
			text_new_.setFixedString(coord_x, coord_y, 1, 63 + climit);
			break;
		case 3:
			renderSprite(bu_create_icons_[climit] + o_i_cur, coord_x, coord_y);
			break;
		case 4:
			text_new_.setString(coord_x, coord_y, 1, "" + mish_data[mish_data_off[6] + bu_type], -1);
			break;
		case 5:
			text_new_.setString(coord_x, coord_y, 1, "" + misc_data[misc_data_off[61] + bu_type], -1);
			break;
		case 15: {
			// map the panel item to its touch cell
			int touch = cur_slot_item == 0 ? 4 : (cur_slot_item == 1 ? 6 : (cur_slot_item == 2 ? 0 : (cur_slot_item == 3 ? 3 : 5)));
			touch_coords[0][touch] = coord_x;
			touch_coords[1][touch] = coord_y;
			touch_coords[2][touch] = canv.arr_i_byte[3][o_i_cur];
			touch_coords[3][touch] = canv.arr_i_byte[4][o_i_cur];
			break;
		}
		}
	}

	void renderPanelLabs(int cur_slot, int cur_slot_item, int o_i_cur, int coord_x, int coord_y) {
		switch (cur_slot) {
		case 0:
			// A negative value at this index means nothing is in progress. Arrows and checkmarks
			// show only then, and the progress bar in case 5 only otherwise.
			if (un[-cur_dyn + 6868] < 0) {
				int upgr_id = keyUpgradeNext(menu_pos, -1);
				if (upgr_id >= 0) {
					if (cur_slot_item == 0) {
						renderSprite(o_i_cur, coord_x, coord_y);
						break;
					}
					if (red_flash_tick[0 + 10] >= 0) {
						renderAnimation(o_i_cur, coord_x, coord_y, red_flash_tick[0 + 10], -1);
						break;
					}
				}
				break;
			}
			break;
		case 1:
			if (un[-cur_dyn + 6868] < 0) {
				int upgr_id = keyUpgradeNext(menu_pos, 1);
				if (upgr_id >= 0) {
					if (cur_slot_item == 0) {
						renderSprite(o_i_cur, coord_x, coord_y);
						break;
					}
					if (red_flash_tick[1 + 10] >= 0) {
						renderAnimation(o_i_cur, coord_x, coord_y, red_flash_tick[10 + 1], -1);
						break;
					}
				}
				break;
			}
			break;
		case 2:
			// Two-pass layout: item 0 records the top-left corner, item 1 takes the size from its
			// own position and builds the text once. Item 0 must be visited first, or the size is
			// taken from a stale corner.
			if (text_to_built) {
				if (cur_slot_item == 0) {
					text_x = coord_x;
					text_y = coord_y;
				} else {
					text_w = coord_x - text_x;
					text_h = coord_y - text_y;
					text_new_.buildIndex(text_x, text_y, text_w, text_h, 1, 61 + menu_pos, 1);
					text_to_built = false;
				}
			}
			if (cur_slot_item == 1) {
				text_new_.renderRawtext(buf_g[buf_cur]);
				if (ImageFont.defaultFont) {
					// scroll arrows for the description text
					if (text_new_.rawtext_lines_count > text_new_.rawtext_lines_on_screen + text_new_.rawtext_first_line) {
						renderSprite(2036, 207, text_y - 16);
					}
					if (text_new_.rawtext_first_line > 0) {
						renderSprite(2035, 265, text_y - 16);
					}
				}
			}
			break;
		case 3:
			if (cur_slot_item == 0) {
				renderSprite(menu_pos + o_i_cur, coord_x, coord_y);
				break;
			}
			// One bit per upgrade. The long shift uses only the low 6 bits, so menu_pos must stay
			// within 0..63.
			if ((ai.upgrades_allowed & 1L << menu_pos) == 0L) {
				renderSprite(o_i_cur, coord_x, coord_y);
				break;
			}
			if ((ai.upgrades_made & 1L << menu_pos) != 0L && un[-cur_dyn + 6868] < 0) {
				renderSprite(o_i_cur + 1, coord_x, coord_y);
			}
			break;
		case 4:
			text_new_.setString(coord_x, coord_y, 1, "" + mish_data[mish_data_off[7] + menu_pos], -1);
			break;
		case 5:
			if (un[-cur_dyn + 6868] < 0) {
				break;
			}
			if (cur_slot_item == 0) {
				renderSprite(o_i_cur, coord_x, coord_y);
				break;
			}
			// Research bar fill out of 34 px. The total at the second index must be nonzero.
			// Example: 5 of 10 gives 17.
			life_w = (un[-cur_dyn + 6565] * 34) / un[-cur_dyn + 6767];
			renderElement(o_i_cur, coord_x, coord_y);
			break;
		case 15: {
			// map the panel item to its touch cell
			int touch = cur_slot_item == 0 ? 4 : (cur_slot_item == 1 ? 6 : (cur_slot_item == 2 ? 0 : (cur_slot_item == 3 ? 3 : 5)));
			touch_coords[0][touch] = coord_x;
			touch_coords[1][touch] = coord_y;
			touch_coords[2][touch] = canv.arr_i_byte[3][o_i_cur];
			touch_coords[3][touch] = canv.arr_i_byte[4][o_i_cur];
			// Scroll hit areas (50x45, 35 px above the text top) are set under the same conditions
			// that draw the arrows. They overwrite cells 8 and 2, and text_y comes from slot 2.
			if (ImageFont.defaultFont) {
				if (text_new_.rawtext_lines_count > text_new_.rawtext_lines_on_screen + text_new_.rawtext_first_line) {
					touch_coords[0][8] = 182;
					touch_coords[1][8] = text_y - 35;
					touch_coords[2][8] = 50;
					touch_coords[3][8] = 45;
				}
				if (text_new_.rawtext_first_line > 0) {
					touch_coords[0][2] = 240;
					touch_coords[1][2] = text_y - 35;
					touch_coords[2][2] = 50;
					touch_coords[3][2] = 45;
				}
			}
			break;
		}
		}
	}

	void renderPanelName(int cur_slot, int o_i_cur, int coord_x, int coord_y) {
	}

	void renderPanelText(int cur_slot, int cur_slot_item, int o_i_cur, int coord_x, int coord_y) {
		int temp_text_curr = -1;
		// Header lookup priority: erase prompt, then menu 17 or texts below 12, then the text_curr
		// ranges. text_curr 22..60 and 101 and above get no header (-1).
		if (menu_curr < 0 && bu_erase_shown) {
			temp_text_curr = 63 + un[-cur_dyn + 5656];
		} else if (menu_curr == 17 || text_curr < 12) {
			temp_text_curr = misc_data[misc_data_off[82] + menu_curr];
		} else {
			if (text_curr < 101) {
				if (text_curr < 22 || text_curr >= 61) {
					if (text_curr < 85) {
						// Texts 61..84 read the table at text_curr + 7. Example: text_curr 61
						// reads entry 68.
						temp_text_curr = misc_data[misc_data_off[82] + text_curr - 12 + 19];
					} else if (text_curr < 94) {
						// Texts 85..93 map to 63..71, except 93, which is bumped by 7 to 78.
						temp_text_curr = (63 + text_curr - 85) + (text_curr - 85 == 8 ? 7 : 0);
					} else if (text_curr < 101) {
						// Texts 94..100 map to 49..55, the same range renderPanelUnits uses via 49
						// + climit.
						temp_text_curr = (49 + text_curr) - 94;
					}
				}
			}
		}
		boolean bGotHeader = temp_text_curr >= 0;

		// For this menu, the header depends only on whether a header string is set, not on the
		// table lookup.
		if (menu_curr == MENU_HC_QUESTION) {
			bGotHeader = strDialogWindowHeader != null;
		}

		switch (cur_slot) {
		case 0:
			if (bGotHeader) {
				switch (cur_slot_item) {
				case 0:
					if (menu_curr != MENU_HC_QUESTION) {
						text_new_.setFixedString(coord_x, coord_y, 1, temp_text_curr);
					} else {
						text_new_.setString(coord_x, coord_y, 1, strDialogWindowHeader, -1);
					}
					break;
				case 1:
					renderSprite(o_i_cur, coord_x, coord_y);
					break;
				}
			}
			break;
		case 1:
			// The corner is taken from item 1 when there is a header and from item 0 otherwise,
			// and only while a rebuild is pending. Slot 2 then measures from it, so slot 1 must
			// come first.
			if (((!bGotHeader || cur_slot_item != 1) && (bGotHeader || cur_slot_item != 0)) || !text_to_built) {
				break;
			}
			text_x = coord_x;
			text_y = coord_y;
			break;
		case 2:
			if (text_to_built) {
				text_w = coord_x - text_x;
				text_h = coord_y - text_y;
				if (menu_curr == MENU_HC_QUESTION) {
					if (strDialogWindowText != null) {
						text_new_.buildIndexHC(text_x, text_y, text_w, text_h, strDialogWindowText, 3);
					} else {
						// With no dialog text, the previously built text is cleared rather than
						// shown again.
						DrawText.S2DBuilded_Clear();
					}
				} else {
					// Menus 17 and 15 use style 2. The last argument is 0 for menu 17, 3 for
					// text_curr 12..60 (except menus 30/31) or text_curr 126, and otherwise 1.
					text_new_.buildIndex(text_x, text_y, text_w, text_h, menu_curr == 17 || menu_curr == 15 ? 2 : 1, text_curr,
							(menu_curr == 17) ? 0
									: ((text_curr >= 12 && text_curr < 61 && menu_curr != 30 && menu_curr != 31) || (text_curr == 126) ? 3
											: 1));
				}
				text_to_built = false;
			}
			text_new_.renderRawtext(buf_g[buf_cur]);
			break;
		case 3:
			// The next-page arrow is hidden at the end of the text, and the previous-page arrow at
			// the start.
			if (text_new_.txt_end) {
				break;
			}
			if (cur_slot_item == 0) {
				renderElement(o_i_cur, coord_x, coord_y);
				break;
			}
			if (red_flash_tick[13] >= 0) {
				renderAnimation(o_i_cur, coord_x, coord_y, red_flash_tick[10 + 3], -1);
				break;
			}
			break;
		case 4:
			if (text_new_.txt_start) {
				break;
			}
			if (cur_slot_item == 0) {
				renderElement(o_i_cur, coord_x, coord_y);
				break;
			}
			if (red_flash_tick[12] >= 0) {
				renderAnimation(o_i_cur, coord_x, coord_y, red_flash_tick[2 + 10], -1);
				break;
			}
			break;
		case 5:
			if (menu_curr != 30 && menu_curr != 31) {
				break;
			}
			if (ImageFont.defaultFont) {
				coord_y += 14;
			}
			renderSprite(licence_curr + o_i_cur, coord_x, coord_y);
			break;
		case 15: {
			// Item 0 uses touch cell 8, and every other item uses cell 2.
			int touch = cur_slot_item == 0 ? 8 : 2;
			touch_coords[0][touch] = coord_x;
			touch_coords[1][touch] = coord_y;
			touch_coords[2][touch] = canv.arr_i_byte[3][o_i_cur];
			touch_coords[3][touch] = canv.arr_i_byte[4][o_i_cur];
			break;
		}
		}
	}
}
