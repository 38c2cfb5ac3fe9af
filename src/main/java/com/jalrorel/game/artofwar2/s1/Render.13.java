package com.jalrorel.game.artofwar2.s1;
import com.jalrorel.game.artofwar2.Graphics;

public class Render {
	
    static final byte MENU_HC_CUSTOM_MENU;
	public static String mnuHCCustomMenu[];
	public static String strHCCustomMenuHeader;
	
	static byte MENU_INTERVAL;
	
GreatCanvas canv;
	
	/** Currently rendering buffer number */
	byte buf_cur;
	
	private Graphics[] buf_g;
	
	private byte[] misc_data;
	
	private short[] misc_data_off;
	
	int menu_pos, menu_first_line, menu_on_screen_count, menu_count, menu_pos_w;
	
	byte peru_stage, peru_tick, dialog_curr, dialog_tick, dialog_pos;
	
	int text_y, text_h, text_x, text_w;

	boolean menu_to_built, text_to_built;
	
	int menu_ddir;
	
	String balance_curr;
	
	int menu_y;
	
	int text_curr, menu_curr, level_curr, game_type_curr;

	byte[] red_flash_tick = new byte[16], map_get = new byte[100];
	
	String[][] map_info;
	
	DrawText text_new_;
	
	private String strCurrentDownloadedLevelName;
	
	private int iHCMenuMoreGamesPos, iHCMenuTellAFriendPos, iHCMenuAchievementsPos;
	
	private int iCurrentMenuWidth;
	
	private String strCurrentMenuItem;
		
	int[][] touch_coords;
	
	void renderPanelMenu(int cur_slot,int cur_slot_item,int o_i_cur,int x,int y) {
		switch (cur_slot) {
		case 0:
			// A negative header entry means this menu has no panel content at all.
			if(misc_data[misc_data_off[82] + menu_curr]<0) break;
			switch (cur_slot_item) {// types of slot
			case 0:
				if (menu_curr == MENU_HC_CUSTOM_MENU)
				{
					if (strHCCustomMenuHeader != null)
					{
						text_new_.setString(x, y, 1, strHCCustomMenuHeader, -1);
					}
				} else
				if (menu_curr == 1)
					text_new_.setFixedStringHC(x, y, 1, 51);
				else
					text_new_.setFixedString(x, y, 1, misc_data[misc_data_off[82] + menu_curr]);
				break;
			case 1:
				renderSprite(o_i_cur, x, y);
				break;
			}
			break;
		case 1:
			if(menu_to_built){
				if (menu_curr == MENU_HC_CUSTOM_MENU && strHCCustomMenuHeader != null) text_y = y;
				else
				if(misc_data[misc_data_off[82] + menu_curr]>=0 && cur_slot_item == 1 || misc_data[misc_data_off[82] + menu_curr]<0 && cur_slot_item == 0 ) text_y = y;
			}
			break;
		case 2:
			if(menu_to_built){//if the menu content is updated, we must build the index
				text_h = y - text_y;
				
				// With a fixed productivity range, menu 11 shows only its first item.
				if (canv.maxPRODUCTIVITY == canv.minPRODUCTIVITY && menu_curr == 11) menu_count = 1;
				else if (menu_curr == MENU_HC_CUSTOM_MENU) menu_count = mnuHCCustomMenu.length;
				else {
					// The item count is the gap between this menu's start offset and the next
					// menu's start in table 81. Starts of 4 and 9 give 5 items.
					menu_count = misc_data[misc_data_off[81] + menu_curr + 1] - misc_data[misc_data_off[81] + menu_curr];
					
					if (menu_curr == 0)
					{
						// Menu 0 drops one table entry, then inserts the enabled extra items from
						// row 2 on. With all three enabled they sit at rows 2, 3 and 4. Without a
						// WAP URL, Tell-a-Friend moves to 2 and Achievements to 3.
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
			            	iHCMenuTellAFriendPos = pos_plus + 2;
			            	menu_count++;
			            	pos_plus++;
			            }
			            if (YourCraft.enabled())
			            {
			            	menu_count++;
			            	iHCMenuAchievementsPos = pos_plus + 2;
			            }
					}
				}
				
				// This is the total list height first. For example, 4 items at interval 20 give
				// 75. If that exceeds the area, the list starts at the top and scrolls. Otherwise
				// it is centred: with a height of 100, it starts at text_y + 12 + 2.
				menu_y = menu_count * MENU_INTERVAL - 5;
					
				if (menu_y > text_h) {
					menu_y = text_y + 2;
					menu_on_screen_count = text_h / MENU_INTERVAL;
				} else {
					menu_y = text_y + ((text_h - menu_y) / 2) + 2;
					menu_on_screen_count = menu_count;
				}

				// Keeps the selection inside the list and the visible window within 0..menu_count.
				if(menu_pos>=menu_count){menu_pos=0;}
				if(menu_first_line>menu_pos) menu_first_line=menu_pos;		
				if(menu_first_line + menu_on_screen_count>menu_count) menu_first_line=Math.max(0,menu_count-menu_on_screen_count);

				menu_to_built = false;
			}
			
			byte menu_dy = 0;
			int std_mnu_num = 0, cur_mnu_pos, cur_mnu_y;
			// Each extra item scrolled above the first visible row lowers the standard-table index
			// by one, so the rows below still map to the right entries.
			if (menu_curr == 0)
			{
	            if (Porting.strWapUrl != null && menu_first_line > iHCMenuMoreGamesPos)
	            	std_mnu_num--;
	            if (Porting.strTellAFriendSMSText != null && menu_first_line > iHCMenuTellAFriendPos)
	            	std_mnu_num--;
	            if (YourCraft.enabled() && menu_first_line > iHCMenuAchievementsPos)
	            	std_mnu_num--;
			}							
			cur_mnu_pos = 0;
			for (int i = 0; i < menu_on_screen_count; i++) {
				// During a scroll step, the selected row and the row it comes from are shifted by
				// menu_ddir to animate the move.
				cur_mnu_y = menu_y + MENU_INTERVAL * cur_mnu_pos - menu_dy - ((menu_ddir!=0 && (menu_pos == menu_first_line + cur_mnu_pos || menu_pos + menu_ddir ==  menu_first_line + cur_mnu_pos))?menu_ddir:0);
				if (menu_curr == 0 && Porting.strWapUrl != null && menu_first_line + i == iHCMenuMoreGamesPos)
				{
					text_new_.setFixedString(240, cur_mnu_y, 1, 4);
					if (menu_first_line + cur_mnu_pos == menu_pos) iCurrentMenuWidth = DrawText.imageFonts[0].stringWidth(DrawText.textsAll[0][4]);
				}
				else
				if (menu_curr == 0 && Porting.strTellAFriendSMSText != null && menu_first_line + i == iHCMenuTellAFriendPos)
				{
					text_new_.setFixedStringHC(240, cur_mnu_y, 1, 0);
					if (menu_first_line + cur_mnu_pos == menu_pos) iCurrentMenuWidth = DrawText.imageFonts[0].stringWidth(DrawText.textsAll[3][0]);
				}
				else
				if (menu_curr == 0 && YourCraft.enabled() && menu_first_line + i == iHCMenuAchievementsPos)
				{
					text_new_.setFixedStringHC(240, cur_mnu_y, 1, 35);
					if (menu_first_line + cur_mnu_pos == menu_pos) iCurrentMenuWidth = DrawText.imageFonts[0].stringWidth(DrawText.textsAll[3][35]);
				} else
				{	
					// The last row of menu 0 skips one standard entry. This matches the decrement
					// above, so the table's final entry always closes the menu.
					if (menu_curr == 0 && menu_first_line + i == menu_count - 1)
					{
						std_mnu_num++;
					}
					strCurrentMenuItem = null;
					int cur_std_mnu_txt = -1;
					if (menu_curr == MENU_HC_CUSTOM_MENU)
					{
						strCurrentMenuItem = mnuHCCustomMenu[menu_first_line+std_mnu_num];
					} else
					{
						// In menu 11, row 0 picks the next text id when sound is on. The other
						// rows are offset by the current productivity.
						cur_std_mnu_txt = misc_data[misc_data_off[80] + misc_data[misc_data_off[81] + menu_curr] + std_mnu_num + menu_first_line] + 0 +
							(menu_curr == 11?(std_mnu_num==0?SoundManager.SoundIsOn?(byte)1:(byte)0:canv.PRODUCTIVITY):(byte)0);
					}
					if (strCurrentMenuItem != null)
					{
						text_new_.setString(240, cur_mnu_y, 1, strCurrentMenuItem, -1);
						if (menu_first_line + cur_mnu_pos == menu_pos) iCurrentMenuWidth = DrawText.imageFonts[0].stringWidth(strCurrentMenuItem);
						strCurrentMenuItem = null;
					} else
					if(cur_std_mnu_txt>-1) {						
						text_new_.setFixedString(240, cur_mnu_y, 1, cur_std_mnu_txt);
						if(menu_first_line + cur_mnu_pos == menu_pos) iCurrentMenuWidth=DrawText.imageFonts[0].stringWidth(DrawText.textsAll[0][cur_std_mnu_txt]);
					}									
					std_mnu_num++;
				}
								
				if(menu_first_line + cur_mnu_pos == menu_pos) {// width of the selected item, eased while scrolling
					// While scrolling, the highlight width moves halfway toward the new item's
					// width each frame. It is capped at 139.
					if (menu_ddir != 0) menu_pos_w = (iCurrentMenuWidth + menu_pos_w) / 2;
					else
					menu_pos_w = iCurrentMenuWidth;
					if(menu_pos_w>139) menu_pos_w=139;
				}
				cur_mnu_pos++;
			}
			break;
		case 3:
			// The down arrow is hidden once the last item is both visible and selected.
			if (menu_first_line + menu_on_screen_count >= menu_count && menu_pos >= menu_count - 1) break;
			if(cur_slot_item == 0) renderElement(o_i_cur, x, y);
			else {
				if(red_flash_tick[13]>=0) 
				renderAnimation(o_i_cur, x, y, red_flash_tick[13], -1);
			}
			break;
		case 4:
			if (menu_first_line <= 0 && menu_pos <= 0) break;
			if(cur_slot_item == 0) renderElement(o_i_cur, x, y);
			else {
				if(red_flash_tick[12]>=0) 
					renderAnimation(o_i_cur, x, y, red_flash_tick[12], -1);
			}
			break;
		case 15:
			int index;
			if(cur_slot_item==0){
				index=8;
			}else
				index=2;
			// Records this element's hit area for touch input in column index. Rows 0–3 hold x, y
			// and two values from rows 3 and 4 of canv.arr_i_byte.
			touch_coords[0][index] = x;
			touch_coords[1][index] = y;				
			touch_coords[2][index] = canv.arr_i_byte[3][o_i_cur];
			touch_coords[3][index] = canv.arr_i_byte[4][o_i_cur];
			break;
		}		
	}
	
	void renderPanelDialog(int cur_slot,int cur_slot_item,int o_i_cur,int x,int y){
		// The speaker index comes from dialog line dialog_pos. It selects the portrait and the
		// text ids 97, 101 and 105 onward.
		byte dia_speaker = misc_data[misc_data_off[141] + misc_data[misc_data_off[139] + dialog_curr] + dialog_pos];
		switch (cur_slot) {
		case 0:
			// Tick 0 shows the still portrait. A negative tick plays item 1 at frame -tick-1, so
			// -1 gives frame 0. A tick above 1 plays item 2 at frame tick-1, and tick 1 draws
			// nothing.
			if(dialog_tick==0 && cur_slot_item==0) {
				renderSprite(o_i_cur + dia_speaker, x, y);
			} else if(dialog_tick<0 && cur_slot_item==1){
				renderAnimation(o_i_cur+ dia_speaker, x, y, -dialog_tick-1, -1);
			} else if(dialog_tick>1 && cur_slot_item==2){
				renderAnimation(o_i_cur+ dia_speaker, x, y, dialog_tick-1, -1);
			}
			
			break;
		case 1:
			if(text_to_built){
				text_x = x;
				text_y = y;
			}
			break;
		case 2:
			// Slot 1 records the top-left corner and slot 2 the bottom-right. The text is indexed
			// once, then redrawn every frame.
			if(text_to_built){
				text_w = x - text_x;		
				text_h = y - text_y;			
				text_new_.buildIndex(text_x, text_y, text_w, text_h, 2, text_curr, 0);
				text_to_built = false;
			}
			text_new_.renderRawtext(buf_g[buf_cur]);
			break;
		case 3:
			if(text_new_.txt_end) break;
			if(cur_slot_item==0) renderElement(o_i_cur, x, y);
			else {
				if(red_flash_tick[13]>=0)
				renderAnimation(o_i_cur, x, y, red_flash_tick[13], -1);
			}
			break;
		case 4:
			if (text_new_.txt_start) break; 
			if(cur_slot_item==0) renderElement(o_i_cur, x, y);
			else{
				if(red_flash_tick[12]>=0)
				renderAnimation(o_i_cur, x, y, red_flash_tick[12], -1);
			}
			break;
		case 5:
			int DY = ImageFont.defaultFont?1:0;
			text_new_.setFixedString(x, y - DY, 0, 97 + dia_speaker);
			break;
		case 6:
			text_new_.setFixedString(x, y, 0, 101 + dia_speaker);
			break;
		case 7:
			DY = ImageFont.defaultFont?4:0;
			text_new_.setFixedString(x, y + DY, 0, 105 + dia_speaker);
			break;
		case 15:
			int index;
			if(cur_slot_item==0){
				index=8;
			}else
				index=2;
			touch_coords[0][index] = x;
			touch_coords[1][index] = y;				
			touch_coords[2][index] = canv.arr_i_byte[3][o_i_cur];
			touch_coords[3][index] = canv.arr_i_byte[4][o_i_cur];
			break;
		}		
	}
	
	void renderPanelStat(int cur_slot,int cur_slot_item,int o_i_cur,int x,int y){
		// Draws only when exactly one of "slot is 6" and "menu is 12" holds. Menu 12 shows every
		// slot except 6, and every other menu shows only slot 6.
		if(!((cur_slot!=6 || menu_curr!=12) && (cur_slot==6 || menu_curr==12)))return;
		switch (cur_slot) {
		case 0:
			switch (cur_slot_item) {
			case 0:
				text_new_.setFixedString(x, y, 0, 109);
				break;
			case 1:
				{
				// Each tick counts as 100 ms, so 36610 ticks give 3661000 ms, shown as "01:01:01".
				// Hours never wrap, and the product stays within int only below 21474837 ticks.
				int seconds = (canv.global_tick*100/1000)%60;
				int minutes = (canv.global_tick*100/60000)%60;
				int hours = canv.global_tick*100/3600000;
				text_new_.setString(x, y, 2, (hours<10?"0":"") + hours+(minutes<10?":0":":")+minutes+(seconds<10?":0":":")+seconds,-1);
				}
				break;
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
				if (menu_curr == 12)
				renderSprite(o_i_cur, x, y);
				break;
			}
			break;
		case 1:
			switch (cur_slot_item) {
			case 0:
				text_new_.setFixedString(x, y, 1, 110);
				break;
			case 1:
				text_new_.setString(x, y, 0, ""+(int)canv.clan_stat[canv.own_clan][5],-1);
				break;
			}
			break;
		case 2:
			text_new_.setString(x, y, 2, ""+(int)canv.clan_stat[canv.own_clan][6],-1);
			break;
		case 3:
			switch (cur_slot_item) {
			case 0:
				text_new_.setFixedString(x, y, 1, 111);			
				break;
			case 1:
				text_new_.setString(x, y, 0, ""+(int)canv.clan_stat[canv.own_clan][7],-1);
				break;
			}
			break;
		case 4:
			text_new_.setString(x, y, 2, ""+(int)canv.clan_stat[canv.own_clan][8],-1);		
			break;
		case 5:
			switch (cur_slot_item) {
			case 0:
				text_new_.setFixedString(x, y, 0, 112);
				break;
			case 1:
				text_new_.setString(x, y,2, ""+(int)canv.clan_stat[canv.own_clan][9],-1);
				break;
			}
			break;				
		case 6:
			switch (cur_slot_item) {
			case 0:
				text_new_.setFixedString(x, y, 1, 79+(game_type_curr == 0 ? level_curr : 7));
				break;
			case 1:
				if (ImageFont.defaultFont)
					y += 5;
				// Levels 0–6 have fixed names. Later levels use the downloaded name, and nothing
				// is drawn while that name is null.
				if (level_curr <= 6)
					text_new_.setFixedString(x, y, 1, 87 + level_curr);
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
				text_new_.setString(x, y, 2, ""+canv.clan_stat[canv.own_clan][game_type_curr == 0 ? 10: 9],-1);
				break;
			}
			break;
		}
	}
	
	void renderPanelMission(int cur_slot,int cur_slot_item,int o_i_cur,int x,int y){
		if(cur_slot==0){
			switch (cur_slot_item) {
			case 0:
				renderSprite(o_i_cur, x, y);
				break;
			case 1:
				switch (peru_stage) {
				case 1:
				case 2:
				case 3:
					// Stages 1–3 use animations 296–298, and stage 4 uses a per-level one starting
					// at 299.
					renderAnimation(peru_stage+296-1, x, y, peru_tick, -1);
					return;
				case 4:
					renderAnimation(level_curr+299, x, y, peru_tick, -1);
					return;
				}
			}
		}
		if(cur_slot==15){
			int index;
			if(cur_slot_item==0){
				index=4;
			}else if(cur_slot_item==1){
				index=6;
			}else
				index=5;
			touch_coords[0][index] = x;
			touch_coords[1][index] = y;				
			touch_coords[2][index] = canv.arr_i_byte[3][o_i_cur];
			touch_coords[3][index] = canv.arr_i_byte[4][o_i_cur];
		}
	}
	
	void renderPanelMaps(int cur_slot, int cur_slot_item, int o_i_cur, int x, int y) {
		switch (cur_slot) {
		case 0:
			text_new_.setString(x, y, 1, balance_curr,-1);
			break;
		case 1:
		case 2:
		case 3:
			// Slots 1–3 are the visible rows. A row is drawn only when the list holds at least
			// that many maps.
			if(menu_count >= cur_slot)
				switch (cur_slot_item) {
				case 0:
					if(menu_pos == menu_first_line + cur_slot - 1)
						renderSprite(o_i_cur, x, y);
					break;
				case 1:
				case 2:
				case 3:
					int alpha;
					if(cur_slot_item==1) alpha=1;
					else if(cur_slot_item==2) alpha=0;
					else alpha=2;
					
					// State 1 shows ">" in the last column, and other nonzero states leave it
					// blank. States 2 and above also draw the sprite below.
					if(cur_slot_item == 3 && map_get[menu_first_line + cur_slot - 1] == 1){
						text_new_.setString(x, y, 2, ">",0);
					}else if(cur_slot_item == 3 && map_get[menu_first_line + cur_slot - 1] != 0){
						// nothing is drawn in the last column for this state
					} else
						text_new_.setString(x, y, alpha, map_info[cur_slot_item-1][menu_first_line + cur_slot-1],-1);					
					break;		
				case 4:
					if(map_get[menu_first_line + cur_slot - 1] >= 2){
						renderSprite(o_i_cur, x, y);
					}
					break;
				}
			break;																			
		case 4:
			if(menu_first_line + menu_on_screen_count < menu_count){
				if(cur_slot_item==0) renderElement(o_i_cur, x, y);
				else {
					if(red_flash_tick[13]>=0) 
					renderAnimation(o_i_cur, x, y, red_flash_tick[13], -1);
				}
			}
			break;
		case 5:
			if(menu_first_line>0){
				if(cur_slot_item==0) renderElement(o_i_cur, x, y);
				else{
					if(red_flash_tick[12]>=0)
					renderAnimation(o_i_cur, x, y, red_flash_tick[12], -1);
				}
			}
			break;
		case 15:
			int index;
			if(cur_slot_item==0){
				index=8;
			}else if(cur_slot_item==1){
				index=2;
			}else if(cur_slot_item==2){
				index=1;
			}else if(cur_slot_item==3){
				index=3;
			}else
				index=7;
			touch_coords[0][index] = x;
			touch_coords[1][index] = y;				
			// Reads the byte as unsigned, so -56 becomes 200.
			touch_coords[2][index] = canv.arr_i_byte[3][o_i_cur]&0xff;
			touch_coords[3][index] = canv.arr_i_byte[4][o_i_cur];
			break;
		}
	}
}
