package com.jalrorel.game.artofwar2.s2;

import com.jalrorel.game.artofwar2.Graphics;

public class Render {

	static final byte MENU_HC_QUESTION;

	byte red_flash_tick[] = new byte[16];

	byte create_curr[] = new byte[6];
	byte menu_unit_count[] = new byte[5];

	byte create_icons_[] = new byte[7];
	byte bu_create_icons_[] = new byte[16];

	private String strDialogWindowText;
	private String strDialogWindowHeader;

	GreatCanvas canv;
	private byte[] misc_data;
	private short[] misc_data_off;
	private short[] mish_data;
	private short[] mish_data_off;
	private Graphics[] buf_g;
	private byte[] un;
	private byte[][] un_groups;
	private byte[][] un_data;
	boolean text_to_built;
	int text_x;
	int text_y;
	int text_w;
	int text_h;
	public int menu_curr;
	DrawText text_new_;
	int text_curr;
	int[][] touch_coords;
	int licence_curr;
	int menu_pos;
	int menu_count;

	byte buf_cur;

	int group_curr;

	Ai ai;

	boolean bu_erase_shown;

	int create_set_curr;

	int life_w;

	short cur_dyn;

	void renderPanelBottom(final int cur_slot, final int cur_slot_item, final int o_i_cur, int x, int y) {		
		switch (cur_slot) {
		case 6: 
			// LINE BETWEEN PANELS
			renderSprite(((canv.PORT_TRANSPARENT_PANELS) ? 0 : 1) + o_i_cur, x, y);
			break;
		case 15: {
			if ((cur_slot_item > 0) && (cur_slot_item < 3) || canv.game_state == 1) {
				// && binds tighter than ||, so game_state 1 accepts any item, indexed from 0.
				// Otherwise only items 1 and 2 pass, and they are shifted down to entries 0 and 1.
				final int touch_cell = (int) (misc_data[(int) (misc_data_off[66] + cur_slot_item - ((canv.game_state == 1) ? 0 : 1))]);
				touch_coords[0][touch_cell] = x;
				touch_coords[1][touch_cell] = y;
				touch_coords[2][touch_cell] = (int) (canv.arr_i_byte[3][o_i_cur]);
				touch_coords[3][touch_cell] = (int) (canv.arr_i_byte[4][o_i_cur]);
			}

			break;
		}				
		default:
			if (canv.game_state == 2) {
				if (cur_slot > 2 && cur_slot < 5 && cur_slot_item > 1) {
					// Draw counter
					text_new_.setString(x, y, cur_slot_item == 2 ? 1 : 0, cur_slot_item == 2 ? cur_slot == 3 ? "-" : "+": "" + misc_data[misc_data_off[66] + cur_slot - 3], cur_slot_item != 2 ? 1 : -1);
				}
				break;
			}
			
			// A negative tick means no flash is playing for this slot.
			if (cur_slot_item == 1 && red_flash_tick[cur_slot - 2] >= 0) {
				renderAnimation(o_i_cur, x, y,
						(int)(red_flash_tick[cur_slot - 2]), -1);
			}

			// The background sprite and the wider counter style apply only to the selected group's
			// slot.
			if (cur_slot - 1 == group_curr) {
				if (cur_slot_item == 0) {
					renderSprite(o_i_cur, x, y);	
					break;
				}
				if (cur_slot_item > 1) {
					// Draw counter
					if (ImageFont.defaultFont && cur_slot_item != 2) {
						y += 2;
						--x;
					}
					text_new_.setString(x, y, cur_slot_item == 2 ? 1 : 0, "" + ((cur_slot_item == 2) ? ((int)un_groups[cur_slot - 1][50]): (int)misc_data[misc_data_off[66] + cur_slot - 2]), cur_slot_item != 2 ? 2 : -1);
				}		
				break;
			}

			if (cur_slot_item > 1) {
				// Draw counter
				if (ImageFont.defaultFont && cur_slot_item != 2) {
					y += 2;
					--x;
				}
				text_new_.setString(x, y, cur_slot_item == 2 ? 1 : 0, "" + ((cur_slot_item == 2) ? ((int)un_groups[cur_slot - 1][50]): (int)misc_data[misc_data_off[66] + cur_slot - 2]), cur_slot_item != 2 ? 1 : -1);
			}
			break;
		}
	}

	void renderPanelUnits(final int cur_slot, final int cur_slot_item, final int o_i_cur, final int x, final int y) {
		// Two-level lookup: table 96 of the current set gives where the current page starts inside
		// table 95, and menu_pos moves within it. Case 5 repeats the same lookup.
		final byte unit_pos = misc_data[misc_data_off[create_set_curr * 2 + 95] + misc_data[misc_data_off[create_set_curr * 2 + 96] + create_curr[create_set_curr]] + menu_pos];
		final byte unit_curr = ai.un_types_curr[unit_pos];		

		switch (cur_slot) {
		case 0:
			// Arrows are hidden at either end of the list.
			if (menu_pos > 0) {
				if (cur_slot_item == 0) {
					renderSprite(o_i_cur, x, y);	
					break;
				}
				if (red_flash_tick[10] >= 0) {
					renderAnimation(o_i_cur, x, y,
							(int)(red_flash_tick[10]), -1);
				}
			}

			break;
		case 1:
			if (menu_pos < menu_count - 1) {
				if (cur_slot_item == 0) {
					renderSprite(o_i_cur, x, y);	
					break;
				}
				if (red_flash_tick[11] >= 0) {
					renderAnimation(o_i_cur, x, y,
							(int)(red_flash_tick[11]), -1);
				}
			}

			break;
		case 2:
			// Plus is hidden once 50 units are queued, and minus at 0.
			if (menu_unit_count[menu_pos] < 50) {
				if (cur_slot_item == 0) {
					renderSprite(o_i_cur, x, y);	
					break;
				}

				if (red_flash_tick[12] >= 0) {
					renderAnimation(o_i_cur, x, y,
							(int)(red_flash_tick[12]), -1);
				}
			}

			break;
		case 3:
			if (menu_unit_count[menu_pos] > 0) {
				if (cur_slot_item == 0) {
					renderSprite(o_i_cur, x, y);	
					break;
				}
				if (red_flash_tick[13] >= 0) {
					renderAnimation(o_i_cur, x, y,
							(red_flash_tick[13]), -1);
				}
			}

			break;
		case 4:
			text_new_.setFixedString(x, y, 1, unit_pos + 49);
			break;
		case 5:
			renderSprite(create_icons_[(int) misc_data[(int) (misc_data_off[create_set_curr * 2 + 95] + misc_data[(int) (misc_data_off[create_set_curr * 2 + 96] + create_curr[create_set_curr])] + menu_pos)]] + o_i_cur, x, y);
			break;
		case 6:
			// Number of units in group
			text_new_.setString(x, y, 1, "" + menu_unit_count[menu_pos], -1);
			break;
		case 7:
			text_new_.setString(x, y, 1, "" + un_data[4][unit_curr], -1);
			break;
		case 8:
			text_new_.setString(x, y, 1, "" + un_data[2][unit_curr], -1);
			break;
		case 9:
			// Shows 10 minus the stored value, so a stored 3 is displayed as 7.
			text_new_.setString(x, y, 1, "" + (10 - un_data[0][unit_curr]), -1);
			break;
		case 10:
			// Price
			text_new_.setString(x, y, 1, "" + (mish_data[mish_data_off[5] + unit_curr] * ai.un_price_decr[0] / 10), -1);
			break;
		case 11: {
			// Only the entry currently in progress shows a bar.
			if (menu_pos == un[-cur_dyn + 6868]) {
				if (cur_slot_item == 0) {
					renderSprite(o_i_cur, x, y);
					break;
				}
				// Progress bar: whole segments first, then the remaining part
				int i = 0;
				// The limit factor is in tenths: a base of 20 with a factor of 15 gives 30.
				// Integer division truncates.
				final int bu_c_limit = misc_data[misc_data_off[42] + unit_curr]
						* ai.bu_counter_limit[misc_data[misc_data_off[94] + un[-cur_dyn + 5656]]] / 10;
				// Fill is scaled to 52 pixels. For example, progress 15 with a limit of 30 gives n
				// = 26; with 8-pixel segments that is 3 full segments (24) and a last piece of 2
				// drawn at x + 24. The last piece may be 0 wide.
				final int n = un[-cur_dyn + 6565] * 52 / bu_c_limit;
				// The & 0xff reads the segment width byte as unsigned, 0..255.
				for (; i < n / (canv.arr_i_byte[3][1402] & 0xff); i++) {
					life_w = canv.arr_i_byte[3][1402] & 0xff;
					renderElement(o_i_cur, life_w * i + x, y);
				}
				life_w = n % (canv.arr_i_byte[3][1402] & 0xff);
				renderElement(o_i_cur, (canv.arr_i_byte[3][1402] & 0xff) * i + x, y);
			}
			break;
		}
		case 15: {
			int i;
			// Maps each item to a fixed touch_coords column.
			if (cur_slot_item == 0) i = 4;	
			else 
				if (cur_slot_item == 1) i = 6;	
				else 
					if (cur_slot_item == 2) i = 2;	
					else 
						if (cur_slot_item == 3) i = 8;
						else 
							if (cur_slot_item == 4) i = 1;	
							else 
								if (cur_slot_item == 5) i = 0;	
								else 
									if(cur_slot_item == 6) i = 3;
									else i = 5;
			
			touch_coords[0][i] = x;
			touch_coords[1][i] = y;
			touch_coords[2][i] = (int) (canv.arr_i_byte[3][o_i_cur]);
			touch_coords[3][i] = (int) (canv.arr_i_byte[4][o_i_cur]);
			break;
		}	
		}
	}

	void renderPanelBuildings(final int cur_slot, final int cur_slot_item, final int o_i_cur, final int x, final int y) {
		final byte bu_pos = misc_data[(int) (misc_data_off[create_set_curr * 2 + 95] + misc_data[(int) (misc_data_off[create_set_curr * 2 + 96] + create_curr[create_set_curr])] + menu_pos)];
		final byte bu_curr = misc_data[(int) (misc_data_off[93] + bu_pos)];

		switch (cur_slot) {
		case 0:
			if (menu_pos > 0) {
				if (cur_slot_item == 0) {
					renderSprite(o_i_cur, x, y);	
					break;
				}
				if (red_flash_tick[10] >= 0) {
					renderAnimation(o_i_cur, x, y,
							red_flash_tick[10], -1);
				}
			}
			break;
		case 1:
			if (menu_pos < menu_count - 1) {
				if (cur_slot_item == 0) {
					renderSprite(o_i_cur, x, y);	
					break;
				}
				if (red_flash_tick[11] >= 0) {
					renderAnimation(o_i_cur, x, y,
							(red_flash_tick[11]), -1);
				}
			}
			break;
		case 2:
			text_new_.setFixedString(x, y, 1, bu_pos + 63);
			break;
		case 3:
			renderSprite(bu_create_icons_[bu_pos] + o_i_cur, x, y);
			break;
		case 4:
			text_new_.setString(x, y, 1, "" + mish_data[mish_data_off[6] + bu_curr], -1);
			break;
		case 5:
			text_new_.setString(x, y, 1, "" + misc_data[misc_data_off[61] + bu_curr], -1);
			break;
		case 15: {
			int i;
			if (cur_slot_item == 0) i = 4;	
			else
				if (cur_slot_item == 1) i = 6;	
				else 
					if (cur_slot_item == 2) i = 0;
					else if (cur_slot_item == 3) i = 3;	
					else i = 5;

			touch_coords[0][i] = x;
			touch_coords[1][i] = y;
			touch_coords[2][i] = (int) (canv.arr_i_byte[3][o_i_cur]);
			touch_coords[3][i] = (int) (canv.arr_i_byte[4][o_i_cur]);
			break;		
		}
		}
	}

	void renderPanelLabs(final int cur_slot, final int cur_slot_item, final int o_i_cur, final int x, final int y) {
		switch (cur_slot) {
		case 0:
			// Lab arrows appear only while nothing is in progress (negative entry) and there is a
			// neighbouring upgrade in that direction.
			if (un[-cur_dyn + 6868] < 0 && keyUpgradeNext(menu_pos, -1) >= 0){
				if (cur_slot_item == 0) {
					renderSprite(o_i_cur, x, y);	
					break;
				}
				if (red_flash_tick[10] >= 0) {
					renderAnimation(o_i_cur, x, y,
							(red_flash_tick[10]), -1);
				}
			}

			break;
		case 1:
			if (un[-cur_dyn + 6868] < 0 && keyUpgradeNext(menu_pos, 1) >= 0) {
				if (cur_slot_item == 0) {
					renderSprite(o_i_cur, x, y);	
					break;
				}
				if (red_flash_tick[11] >= 0) {
					renderAnimation(o_i_cur, x, y,
							(red_flash_tick[11]), -1);
				}
			}
			break;
		case 2:
			// The rectangle is built in two passes. Item 0 records the top-left corner and item 1
			// the bottom-right, so item 0 must be rendered first. The flag is cleared so the index
			// is built only once.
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
					// Render scrollbar
					if (text_new_.rawtext_lines_count > text_new_.rawtext_lines_on_screen + text_new_.rawtext_first_line) {
						renderSprite(1999, 87, text_y - 16);
					}
					if (text_new_.rawtext_first_line > 0) {
						renderSprite(1998, 145, text_y - 16);
					}
				}
			}
			break;
		case 3: {
			if (cur_slot_item == 0) {
				renderSprite(menu_pos + o_i_cur, x, y);	
				break;
			}
			// One bit per upgrade in a long, so menu_pos must stay in 0..63. A disallowed upgrade
			// shows the base sprite. A made upgrade shows the next sprite, but only while nothing
			// is in progress.
			final long upgr = 1L << menu_pos;	
			if ((ai.upgrades_allowed & upgr) == 0) {
				renderSprite(o_i_cur, x, y);	
				break;
			}
			if ((ai.upgrades_made & upgr) != 0 && un[-cur_dyn + 6868] < 0) {
				renderSprite(o_i_cur + 1, x, y);	
				break;
			}

			break;
		}
		case 4:
			text_new_.setString(x, y, 1, "" + mish_data[mish_data_off[7] + menu_pos], -1);
			break;
		case 5:
			if (un[-cur_dyn + 6868] >= 0) {
				if (cur_slot_item == 0) {
					renderSprite(o_i_cur, x, y);
					break;
				}
				// determine length of health bar
				life_w = un[-cur_dyn + 6565] * 34 / un[-cur_dyn + 6767];
				renderElement(o_i_cur, x, y);
			}
			break;
		case 15: {
			int i;
			if (cur_slot_item == 0) i = 4;	
			else
				if (cur_slot_item == 1) i = 6;	
				else 
					if (cur_slot_item == 2) i = 0;
					else if (cur_slot_item == 3) i = 3;	
					else i = 5;

			touch_coords[0][i] = x;
			touch_coords[1][i] = y;
			touch_coords[2][i] = (int) (canv.arr_i_byte[3][o_i_cur]);
			touch_coords[3][i] = (int) (canv.arr_i_byte[4][o_i_cur]);

			// Fixed touch areas, 50x45, lie over the scroll sprites drawn at x 87 and 145. Columns
			// 8 and 2 are the same ones the text panel uses for its two arrows.
			if (ImageFont.defaultFont) {
				// Touch areas of the scroll buttons
				if (text_new_.rawtext_lines_count > text_new_.rawtext_lines_on_screen + text_new_.rawtext_first_line) {
					i = 8;
					touch_coords[0][i] = 62;
					touch_coords[1][i] = text_y - 35;
					touch_coords[2][i] = 50;
					touch_coords[3][i] = 45;
				}
				if (text_new_.rawtext_first_line > 0) {
					i = 2;
					touch_coords[0][i] = 120;
					touch_coords[1][i] = text_y - 35;
					touch_coords[2][i] = 50;
					touch_coords[3][i] = 45;
				}
			}
			break;
		}	
		}
	}

	void renderPanelName(final int cur_slot, final int o_i_cur, final int x, final int y) {

	}

	void renderPanelText(final int cur_slot, final int cur_slot_item, final int o_i_cur, final int x, final int y) {
		int header_curr = -1;
		boolean bGotHeader;
		// Priority order: the erase header wins over the menu header, which wins over ranges of
		// text_curr. Values left at -1 mean there is no header.
		if (menu_curr < 0 && bu_erase_shown) header_curr = un[-cur_dyn + 5656] + 63;
		else 
			if (menu_curr == 17 || text_curr < 12) {				
				header_curr = misc_data[misc_data_off[82] + menu_curr] + 0;
			} else 
				if (text_curr >= 101 || (text_curr >= 22 && text_curr < 61))
					header_curr = -1; 
				else
					if (text_curr < 85) header_curr = misc_data[misc_data_off[82] + text_curr - 12 + 19];
					else if (text_curr < 94) header_curr = text_curr + 63 - 85 + (text_curr - 85 == 8 ? 7 : 0);
					else if (text_curr < 101) header_curr = text_curr + 49 - 94;
		
			
		// The question dialog takes its header from the string, not from header_curr.
		if(menu_curr == MENU_HC_QUESTION)
			bGotHeader = strDialogWindowHeader != null;
		else
			bGotHeader = header_curr >= 0;
		
		
		switch (cur_slot) {
		case 0:
			if (bGotHeader) {		
				switch (cur_slot_item) {
				case 0:
					if(menu_curr != MENU_HC_QUESTION)
						text_new_.setFixedString(x, y, 1, header_curr);
					else
						text_new_.setString(x, y, 1, strDialogWindowHeader, -1);
					break;
				case 1:
					renderSprite(o_i_cur, x, y);
					break;
				}
			}
			break;
		case 1:
			// The text origin is taken from item 1 when a header sits above it, otherwise from
			// item 0.
			if ((bGotHeader && cur_slot_item == 1) || (!bGotHeader && cur_slot_item == 0)) {				
				if (text_to_built) {
					text_x = x;
					text_y = y;	
				}
			}
			break;
		// Closes the rectangle opened in slot 1, so slot 1 must be rendered first.
		case 2:
			if (text_to_built) {

				text_w = x - text_x;
				text_h = y - text_y;
				if(menu_curr == MENU_HC_QUESTION) {
					if(strDialogWindowText != null)
						text_new_.buildIndexHC(text_x, text_y, text_w, text_h, strDialogWindowText, 3);		
					else
						DrawText.S2DBuilded_Clear();
				} else {
					text_new_.buildIndex(text_x, text_y,
							text_w, text_h, (menu_curr != 17 && menu_curr != 15) ? 1 : 2, text_curr, menu_curr == 17 ? 0 : ((text_curr >= 12 && text_curr < 61) && menu_curr != 30 && menu_curr != 31 || text_curr == 126) ? 3: 1);

				}
				text_to_built = false;
			}
			text_new_.renderRawtext(buf_g[buf_cur]);
			break;
		case 3: 
				// Down arrow is hidden at the end of the text, the up arrow in slot 4 at its
				// start.
				if(text_new_.txt_end) break;
				if (cur_slot_item == 0) {
					renderElement(o_i_cur, x, y);	
					break;
				}
				if (red_flash_tick[13] >= 0) {
					renderAnimation(o_i_cur, x, y,
							(red_flash_tick[13]), -1);
				}

			break;
		case 4:
				if(text_new_.txt_start) break;
				if (cur_slot_item == 0) {
					renderElement(o_i_cur, x, y);
					break;
				}
				if (red_flash_tick[12] >= 0) {
					renderAnimation(o_i_cur, x, y,
							(red_flash_tick[12]), -1);
				}

			break;
		case 5: {
			if (menu_curr != 30 && menu_curr != 31) {
				break;
			}
				int i = 0;
				// The default font draws the licence sprite 14 pixels lower.
				if (ImageFont.defaultFont) i = 14;				
				renderSprite(licence_curr + o_i_cur, x, y + i );
			break;
		}

		case 15: {
			int i ;
				// Item 0 takes column 8, and any other item takes column 2.
				if (cur_slot_item == 0) i = 8;	
				else i = 2;
			touch_coords[0][i] = x;
			touch_coords[1][i] = y;
			touch_coords[2][i] = (int) (canv.arr_i_byte[3][o_i_cur]);
			touch_coords[3][i] = (int) (canv.arr_i_byte[4][o_i_cur]);
			break;
		}
		}
	}

}
