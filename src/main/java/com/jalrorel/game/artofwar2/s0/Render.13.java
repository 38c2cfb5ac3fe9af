/*
 * Draws the contents of several screen panels (menus, story dialogs, a statistics panel, the
 * mission screen and a map list) one layout slot at a time. Each renderPanel method gets a slot
 * number, an item within that slot, an element index and a position. It switches on the slot to
 * draw text through text_new_ or sprites and animations through the render helpers. Menus and
 * dialogs take their text area from the positions passed to slots 1 and 2, so slot 1 must be
 * visited before slot 2 while menu_to_built or text_to_built is set. The flag is then cleared, so
 * that layout is computed once. Slot 15 in several panels records touch regions into touch_coords
 * instead of drawing.
 */
package com.jalrorel.game.artofwar2.s0;

import com.jalrorel.game.artofwar2.Graphics;

public class Render {

	byte dialog_curr;
	byte peru_stage;
	byte peru_tick;
	static final byte MENU_HC_CUSTOM_MENU;
	public static String[] mnuHCCustomMenu = null;
	public static String strHCCustomMenuHeader = null;
	
	private int iHCMenuMoreGamesPos;
	private int iHCMenuTellAFriendPos;
	private int iHCMenuAchievementsPos;
	
	private int iCurrentMenuWidth = 0;
	private String strCurrentMenuItem = null;
	private String strCurrentDownloadedLevelName;
	
	GreatCanvas canv;
	/**
	 * Packed byte tables: misc_data_off[k] is where table k starts in misc_data, so entry n of
	 * table k is misc_data[misc_data_off[k] + n].
	 */
	private byte[] misc_data;
	private short[] misc_data_off;

	int game_type_curr;
	int level_curr;

	private Graphics[] buf_g;
	
	byte buf_cur;

	DrawText text_new_;
	int text_x;
	int text_y;
	int text_w;
	int text_h;
	int text_curr;
	boolean text_to_built;
	byte dialog_pos;
	byte dialog_tick;
	static byte MENU_INTERVAL;

	int menu_count;
	int menu_curr;
	int menu_ddir;
	int menu_y;
	int menu_first_line;
	int menu_on_screen_count;
	boolean menu_to_built;
	int menu_pos;
	int menu_pos_w;
	/**
	 * Touch regions indexed by a region code; rows 0 and 1 take x and y, and rows 2 and 3 are
	 * copied from rows 3 and 4 of canv.arr_i_byte for the element.
	 */
	int[][] touch_coords;
	/**
	 * Entries 12 and 13 give the flash frame of the up and down arrows; a negative value draws no
	 * flash.
	 */
	byte[] red_flash_tick = new byte[16];
	/**
	 * Per-map state read by list row: 1 shows a marker in column 3, any other nonzero value hides
	 * that column, and 2 or more also draws the item 4 sprite.
	 */
	byte[] map_get = new byte[100];
	String[][] map_info;
	
	String balance_curr;

	void renderPanelMenu(int cur_slot, int cur_slot_item, int o_i_cur, int x, int y) {
		switch (cur_slot) {
		case 0:
			// Table 82 holds a header text index per menu; a negative entry means no header, so
			// slot 0 draws nothing.
			if (misc_data[misc_data_off[82] + menu_curr] >= 0) {
				switch (cur_slot_item) {
				case 0:
					if (menu_curr == MENU_HC_CUSTOM_MENU)
					{
						if (strHCCustomMenuHeader != null)
						{
							text_new_.setString(x, y, 1, strHCCustomMenuHeader, -1);
						}
					}
					else
					if (menu_curr == 1)
					{
						text_new_.setFixedStringHC(x, y, 1, 51);						
					}
					else
					{
						text_new_.setFixedString(x, y, 1, misc_data[misc_data_off[82] + menu_curr]);
					}
					break;
				case 1:
					renderSprite(o_i_cur, x, y);
					break;
				}
			}
			break;
			
		case 1:
			if (menu_to_built) {
				if (menu_curr == MENU_HC_CUSTOM_MENU && strHCCustomMenuHeader != null)
				{
					text_y = y;
				}
				
				// The text area starts at item 1 when a header exists and at item 0 when not, so
				// headerless menus gain the header's space.
				if (((misc_data[misc_data_off[82] + menu_curr] >= 0) && (cur_slot_item == 1))//secondary style
					||
					((misc_data[misc_data_off[82] + menu_curr] < 0) && (cur_slot_item == 0))) //primary style
				{
					text_y = y;
				}
			}
			break;

		case 2:
			if (menu_to_built) {
				// text_y was set during slot 1, so this height is only valid when slot 1 precedes
				// slot 2.
				text_h = y - text_y;
				
				if ((canv.maxPRODUCTIVITY==canv.minPRODUCTIVITY)&&(menu_curr == 11)) {
					menu_count = 1; // productivity cannot be changed: only the sound item is shown
				} else {
					if (menu_curr == MENU_HC_CUSTOM_MENU) menu_count = mnuHCCustomMenu.length;
					else {
						// Table 81 stores each menu's start index into item table 80, so the count
						// is the gap to the next menu's start.
						menu_count = misc_data[misc_data_off[81] + menu_curr + 1] - misc_data[misc_data_off[81] + menu_curr];
						// The main menu drops one table entry and inserts up to three extra rows
						// from position 2; with all three present they take 2, 3 and 4, and with
						// only tell-a-friend it takes 2.
						if (menu_curr == 0) {
							menu_count--;
							int pos_plus = 0;
							if (Porting.strWapUrl != null)	
							{
								menu_count++; 
								
								iHCMenuMoreGamesPos = 2;
								pos_plus++;
							}
							if (Porting.strTellAFriendSMSText != null) 
							{
								iHCMenuTellAFriendPos = 2 + pos_plus;
								menu_count++; 
								pos_plus++;
							}
							if (YourCraft.enabled())  
							{
								menu_count++;
								iHCMenuAchievementsPos = 2 + pos_plus;
							}
						}
					}
				}
				// Height of all rows less a 5 pixel margin. With an interval of 20, four rows give
				// 75, and a 100 pixel area centres them 12 + 2 pixels below text_y. A taller list
				// starts at the top and shows only the rows that fit.
				menu_y = menu_count * MENU_INTERVAL - 5; //with bottom margin
				if (menu_y > text_h) {
					menu_y = text_y + 2; //start point
					menu_on_screen_count = (text_h / MENU_INTERVAL);
				} else {
					menu_y = text_y + (text_h - menu_y) / 2 + 2;
					menu_on_screen_count = menu_count;
				}
				// A selection past the end wraps to 0, and the window is pulled back so it neither
				// starts after the selection nor runs past the last row.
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
			// Offset of the next standard row from menu_first_line; on the main menu it starts one
			// lower for each extra row scrolled above the window, keeping table entries aligned
			// with the rows shown.
			int std_mnu_num = 0;
			
			if (menu_curr == 0)
			{
				if (Porting.strWapUrl != null && menu_first_line > iHCMenuMoreGamesPos)
					std_mnu_num--;
				
				if (Porting.strTellAFriendSMSText != null && menu_first_line > iHCMenuTellAFriendPos)
					std_mnu_num--;

				if (YourCraft.enabled() && menu_first_line > iHCMenuAchievementsPos)
					std_mnu_num--;
			}
						
			int cur_mnu_pos = 0;
			// While a move is animating, menu_ddir shifts both the selected row and the row it
			// moves toward by menu_ddir pixels.
			for (int i = 0; i < menu_on_screen_count; i++) {
				// Draw visible items
				int cur_mnu_y = menu_y + MENU_INTERVAL * cur_mnu_pos - menu_dy - ((menu_ddir != 0 && (menu_pos == menu_first_line + cur_mnu_pos || menu_pos + menu_ddir == menu_first_line + cur_mnu_pos)) ? menu_ddir : 0);
				
				if (menu_curr == 0 && Porting.strWapUrl != null && (menu_first_line+i) == iHCMenuMoreGamesPos)
				{
					text_new_.setFixedString(120, cur_mnu_y, 1, 4);
					
					if (menu_first_line + cur_mnu_pos == menu_pos)
					{
						iCurrentMenuWidth = DrawText.imageFonts[0].stringWidth(DrawText.textsAll[0][4]);
					}
						
				}
				else
				if (menu_curr == 0 && Porting.strTellAFriendSMSText != null && (menu_first_line+i) == iHCMenuTellAFriendPos)
				{
					text_new_.setFixedStringHC(120, cur_mnu_y, 1, 0);
					
					if (menu_first_line + cur_mnu_pos == menu_pos)
					{
						iCurrentMenuWidth = DrawText.imageFonts[0].stringWidth(DrawText.textsAll[3][0]);
					}						
				}
				else
				if (menu_curr == 0 && YourCraft.enabled() && (menu_first_line+i) == iHCMenuAchievementsPos)
				{
					text_new_.setFixedStringHC(120, cur_mnu_y, 1, 35);
					
					if (menu_first_line + cur_mnu_pos == menu_pos)
					{
						iCurrentMenuWidth = DrawText.imageFonts[0].stringWidth(DrawText.textsAll[3][35]);
					}						
				}
				else
				{
					// On the main menu a standard final row skips one more table entry, so it
					// shows the table's last entry; the entry before it is the one left out of
					// menu_count.
					if (menu_curr == 0 && (menu_first_line + i) == (menu_count - 1)) {
						std_mnu_num++;
					}
					
					strCurrentMenuItem = null;
					int cur_std_mnu_txt = -1;
					
					// Custom menu rows come from mnuHCCustomMenu. Other menus look up a text index
					// in table 80, and menu 11 adds the sound state (0 or 1) on its first row and
					// canv.PRODUCTIVITY on the others.
					if (menu_curr == MENU_HC_CUSTOM_MENU)
						strCurrentMenuItem = mnuHCCustomMenu[menu_first_line + std_mnu_num];
					else
						cur_std_mnu_txt = misc_data[misc_data_off[80] + misc_data[misc_data_off[81]+menu_curr] + std_mnu_num + menu_first_line] + ((menu_curr == 11) ? ((std_mnu_num == 0) ? (SoundManager.SoundIsOn ? 1 : 0) : canv.PRODUCTIVITY) : 0);
					
					if (strCurrentMenuItem != null)
					{
						text_new_.setString(120, cur_mnu_y, 1, strCurrentMenuItem, -1);
						
						if (menu_first_line + cur_mnu_pos == menu_pos)
						{
							iCurrentMenuWidth = DrawText.imageFonts[0].stringWidth(strCurrentMenuItem);	
						}
						
						strCurrentMenuItem = null;
					}
					else if (cur_std_mnu_txt > (-1))
					{
						text_new_.setFixedString(120, cur_mnu_y, 1, cur_std_mnu_txt);
						
						if (menu_first_line + cur_mnu_pos == menu_pos)
							iCurrentMenuWidth = DrawText.imageFonts[0].stringWidth(DrawText.textsAll[0][cur_std_mnu_txt]);
					}
					
					std_mnu_num++;
				}
				
				// The highlight width follows the selected row. During a move it is averaged with
				// the previous width, so 100 and 60 give 80, and it is capped at 139.
				if (menu_first_line + cur_mnu_pos == menu_pos)
				{
					if (menu_ddir != 0) 
					{
						menu_pos_w = ((iCurrentMenuWidth + menu_pos_w)/2);
					} 
					else 
					{
						menu_pos_w = iCurrentMenuWidth;
					}
					if (menu_pos_w > 139) menu_pos_w = 139;
				}
				
				cur_mnu_pos++;
			}
			
			break;

		case 3:
			// The down arrow shows while rows remain below the window or the selection is not on
			// the last row; item 0 is the arrow, item 1 its flash.
			if ((menu_first_line + menu_on_screen_count < menu_count) || (menu_pos < (menu_count - 1))) {
				if (cur_slot_item == 0) {
					renderElement(o_i_cur, x, y);
				} else if (red_flash_tick[13] >= 0) {
					renderAnimation(o_i_cur, x, y, red_flash_tick[13], -1);
				}
			}
			break;

		case 4:
			// The up arrow mirrors this for rows above the window or a selection past the first
			// row.
			if ((menu_first_line > 0) || (menu_pos > 0)) {
				if (cur_slot_item == 0) {
					renderElement(o_i_cur, x, y);
				} else if (red_flash_tick[12] >= 0) {
					renderAnimation(o_i_cur, x, y, red_flash_tick[12], -1);
				}
			}
			break;


		case 15: {
			// Item 0 fills touch region 8, any other item region 2.
			int i = (cur_slot_item == 0) ? 8 : 2;
			touch_coords[0][i] = x;
			touch_coords[1][i] = y;
			touch_coords[2][i] = canv.arr_i_byte[3][o_i_cur];
			touch_coords[3][i] = canv.arr_i_byte[4][o_i_cur];
			} break;
		}
	}

	void renderPanelDialog(int cur_slot, int cur_slot_item, int o_i_cur, int x, int y) {

		// Table 139 gives where the current dialog's lines start in table 141, which holds the
		// speaker of line dialog_pos; the speaker offsets the portrait element and the name texts.
		byte dia_speaker = misc_data[misc_data_off[141] + misc_data[misc_data_off[139] + dialog_curr] + dialog_pos];
		switch (cur_slot) {
		case 0:
			// A zero tick draws the still portrait. A negative tick plays item 1 at frame -tick-1,
			// and a tick above 1 plays item 2 at frame tick-1, so -3 and 3 both give frame 2. A
			// tick of 1 draws nothing here.
			if (dialog_tick == 0 && cur_slot_item == 0) {
				renderSprite(o_i_cur + dia_speaker, x, y);
			} else if (dialog_tick < 0 && cur_slot_item == 1) {
				renderAnimation(o_i_cur + dia_speaker, x, y, -dialog_tick - 1, -1);
			} else if (dialog_tick > 1 && cur_slot_item == 2) {
				renderAnimation(o_i_cur + dia_speaker, x, y, dialog_tick - 1, -1);
			}
			break;
		case 1:
			if (text_to_built) {
				text_x = x;
				text_y = y;
			}
			break;

		case 2:
			// Slots 1 and 2 give opposite corners of the text box; the index is built once per new
			// text, but the text is redrawn into the current buffer on every visit.
			if (text_to_built) {
				text_w = x - text_x;
				text_h = y - text_y;
				text_new_.buildIndex(text_x, text_y, text_w, text_h, 2, text_curr, 0);
				text_to_built = false;
			}
			text_new_.renderRawtext(buf_g[buf_cur]);
			break;

		case 3: //scroll down
			if (!text_new_.txt_end) {
				if (cur_slot_item == 0) {
					renderElement(o_i_cur, x, y);
				} else if (red_flash_tick[13] >= 0) {
					renderAnimation(o_i_cur, x, y, red_flash_tick[13], -1);
				}
			}
			break;
			
		case 4: //scroll up
			if (!text_new_.txt_start) {
				if (cur_slot_item == 0) {
					renderElement(o_i_cur, x, y);
				} else if (red_flash_tick[12] >= 0) {
					renderAnimation(o_i_cur, x, y, red_flash_tick[12], -1);
				}
			}
			break;

		case 5:
			// With the default font the speaker name moves up 1 pixel and the slot 7 text down 4.
			if (ImageFont.defaultFont) y--;
			text_new_.setFixedString(x, y, 0, dia_speaker + 97);
			break;

		case 6:
			text_new_.setFixedString(x, y, 0, dia_speaker + 101);
			break;

		case 7:
			if (ImageFont.defaultFont) y+=4;
			text_new_.setFixedString(x, y, 0, dia_speaker + 105);
			break;

		case 15: {
			int i = (cur_slot_item == 0) ? 8 : 2;
			touch_coords[0][i] = x;
			touch_coords[1][i] = y;
			touch_coords[2][i] = canv.arr_i_byte[3][o_i_cur];
			touch_coords[3][i] = canv.arr_i_byte[4][o_i_cur];
		} break;
		}
	}

	void renderPanelStat(int cur_slot, int cur_slot_item, int o_i_cur, int x, int y) {

		// With menu_curr 12 every slot but 6 is drawn; otherwise only slot 6 is.
		if ((cur_slot == 6 && menu_curr == 12) || (cur_slot != 6 && menu_curr != 12)) {
			return;
		}
		switch (cur_slot) {
		case 0:

			switch (cur_slot_item) {
			case 0:

				text_new_.setFixedString(x, y, 0, 109);
				break;

			case 1:
				// Each tick counts as 100 ms. 36610 ticks is 3661000 ms, giving 01:01:01. Hours
				// are not wrapped, so they may exceed two digits.
				int dd = canv.global_tick * 100 / 1000 % 60, mm = canv.global_tick * 100 / 60000 % 60, hh = canv.global_tick * 100 / 3600000;
				text_new_.setString(x, y, 2, ((hh < 10) ? "0" : "") + hh + ((mm < 10) ? ":0" : ":") + mm + ((dd < 10) ? ":0" : ":") + dd, -1);
				break;

			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
				if (menu_curr == 12) {
					renderSprite(o_i_cur, x, y);
				}
				break;
			}
			break;

		case 1:
			switch (cur_slot_item) {
			case 0:
				text_new_.setFixedString(x, y, 1, 110);
				break;

			case 1:
				// The player's clan statistics 5 to 9 are cast to int before display.
				text_new_.setString(x, y, 0, "" + (int) canv.clan_stat[canv.own_clan][5], -1);
				break;
			}
			break;

		case 2:
			text_new_.setString(x, y, 2, "" + (int) canv.clan_stat[canv.own_clan][6], -1);
			break;

		case 3:
			switch (cur_slot_item) {
			case 0:
				text_new_.setFixedString(x, y, 1, 111);
				break;

			case 1:
				text_new_.setString(x, y, 0, "" + (int) canv.clan_stat[canv.own_clan][7], -1);
				break;
			}
			break;

		case 4:
			text_new_.setString(x, y, 2, "" + (int) canv.clan_stat[canv.own_clan][8], -1);
			break;

		case 5:
			switch (cur_slot_item) {
			case 0:
				text_new_.setFixedString(x, y, 0, 112);
				break;

			case 1:
				text_new_.setString(x, y, 2, "" + (int) canv.clan_stat[canv.own_clan][9], -1);
				break;
			}
			break;

		case 6:
			switch (cur_slot_item) {
			case 0:
				// Title text is 79 plus the level in game type 0, and 86 for any other type.
				text_new_.setFixedString(x, y, 1, (game_type_curr == 0 ? level_curr : 7) + 79);
				break;

			case 1:
				//name of current level at this text field
				if (ImageFont.defaultFont) y+=5;
				// Levels up to 6 have built-in names from text 87 on; later levels use the
				// downloaded name and show nothing while it is null.
				if (level_curr <= 6)
				{
					text_new_.setFixedString(x, y, 1, level_curr + 87);	
				}
				else 
				{
				
					if (strCurrentDownloadedLevelName != null)
						text_new_.setString(x, y, 1, strCurrentDownloadedLevelName, -1);
				}
				break;
			}
			break;

		case 7:
			switch (cur_slot_item) {
			case 0:
				text_new_.setFixedString(x, y, 0, 113);
				break;

			case 1:
				// Game type 0 shows statistic 10, other types statistic 9, without the int cast
				// used above.
				text_new_.setString(x, y, 2, "" + canv.clan_stat[canv.own_clan][game_type_curr == 0 ? 10 : 9], -1);
				break;
			}
			break;
		}
	}

	void renderPanelMission(int cur_slot, int cur_slot_item, int o_i_cur, int x, int y) {
		if (cur_slot == 0) {
			switch (cur_slot_item) {
			case 0:
				renderSprite(o_i_cur, x, y);
				break;

			case 1:
				// Stages 1 to 3 play animations 295 to 297 and stage 4 one per level from 298, all
				// at frame peru_tick; other stages draw nothing.
				switch (peru_stage) {
				case 1:
				case 2:
				case 3:
					renderAnimation(295 + peru_stage - 1, x, y, peru_tick, -1);
					break;
				case 4:
					renderAnimation(298 + level_curr, x, y, peru_tick, -1);
					break;
				}
				break;
			}
		}
		if (cur_slot == 15) {
			// Item 0 fills touch region 4, item 1 region 6, any other item region 5.
			int i = (cur_slot_item == 0) ? 4 : ((cur_slot_item == 1) ? 6 : 5);
					
			touch_coords[0][i] = x;
			touch_coords[1][i] = y;
			touch_coords[2][i] = canv.arr_i_byte[3][o_i_cur];
			touch_coords[3][i] = canv.arr_i_byte[4][o_i_cur];
		}
	}

	void renderPanelMaps(int cur_slot, int cur_slot_item, int o_i_cur, int x, int y) 
	{
		switch (cur_slot) 
		{
		case 0:
			text_new_.setString(x, y, 1, balance_curr, -1);
			
			break;

		case 1:
		case 2:
		case 3:
			// Slots 1 to 3 are the visible rows, row n showing list entry menu_first_line + n - 1;
			// rows beyond menu_count stay empty.
			if (menu_count >= cur_slot) {
				switch (cur_slot_item) {
				case 0:
					if (menu_pos == menu_first_line + cur_slot - 1)
					{
							renderSprite(o_i_cur, x, y);					
					}
					break;

				case 1:
				case 2:
				case 3:
					// Column 3 shows a marker when map_get is 1, is hidden for other nonzero
					// values and shows map_info[2] only when it is 0.
					if (cur_slot_item == 3 && map_get[menu_first_line + cur_slot - 1] == 1) {
						text_new_.setString(x, y, 2, ">", 0);
						break;
					} else if (cur_slot_item == 3 && map_get[menu_first_line + cur_slot - 1] != 0) {
						break;
					}
					text_new_.setString(x, y, cur_slot_item == 1 ? 1 : ((cur_slot_item == 2) ? 0 : 2), map_info[cur_slot_item - 1][menu_first_line + cur_slot - 1], -1);
					break;
					
				case 4:
					if (map_get[menu_first_line + cur_slot - 1] >= 2) 
					{
						renderSprite(o_i_cur, x, y);
					}
					break;
				}
			}
			break;
		case 4:
			// Unlike the menu panel, these arrows depend only on the window position, not the
			// selection.
			if (menu_first_line + menu_on_screen_count >= menu_count) {
				break;
			}
			if (cur_slot_item == 0) {
				renderElement(o_i_cur, x, y);
			} else if (red_flash_tick[13] >= 0) {
				renderAnimation(o_i_cur, x, y, red_flash_tick[13], -1);
			}
			break;
			
		case 5:
			if (menu_first_line <= 0) {
				break;
			}
			if (cur_slot_item == 0) {
				renderElement(o_i_cur, x, y);
			} else if (red_flash_tick[12] >= 0) {
				renderAnimation(o_i_cur, x, y, red_flash_tick[12], -1);
			}
			break;

		case 15: {
			// Items 0 to 3 map to touch regions 8, 2, 1 and 3, and any later item to 7.
			int i = (cur_slot_item == 0) ? 8 : ((cur_slot_item == 1) ? 2 : ((cur_slot_item == 2) ? 1 : ((cur_slot_item == 3) ? 3 : 7)));
			touch_coords[0][i] = x;
			touch_coords[1][i] = y;
			// The width keeps only the low 8 bits as 0 to 255, while the height is copied
			// unmasked.
			touch_coords[2][i] = canv.arr_i_byte[3][o_i_cur] & 0xff;
			touch_coords[3][i] = canv.arr_i_byte[4][o_i_cur];
		} break;
		}
	}

}
