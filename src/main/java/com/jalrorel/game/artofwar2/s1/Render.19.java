package com.jalrorel.game.artofwar2.s1;
import java.util.Vector;

public class Render {
	
	private boolean[] bOpenedCustomLevels;
	private Vector vDownloadedCustomLevels;
	
	static final byte MENU_HC_QUESTION;
	static final byte MENU_HC_CUSTOM_MENU;
    static final byte MENU_HC_CUSTOM_MENU_LOGIN_OR_REGISTER;
    static final byte MENU_HC_BACK;
    static final byte MENU_HC_CUSTOM_MENU_SELECT_OPEN_LEVEL;
    public static int iHCCustomMenuType;

	private boolean bRankUp;
	private String strDialogWindowText;
	private String strDialogWindowHeader;
	private int iDialogWindowPrevMenu;
	private boolean bDialogWindowLSK;
	private boolean bDialogWindowRSK;
	private int iDialogWindowProc;
	private boolean bDialogWindowMenuBack;
	private byte iDialogWindowGameState;
	private Object oDialogWindowData;
	public int iDialogWindowResult;
	
	public static boolean bDWForward;

	private static String ENTER;
	private static final byte[] tmpAchievements;
	
	public static int bSMSStatus;
	public static String strSMSNumber;
	public static String strSMSText;
	public static String strSMSQuestion;
	public static int iSMSType;
	

	GreatCanvas      canv;
	Ai               ai;
    DrawText         text_new_;
	private byte[] misc_data;
	private short[] misc_data_off;
	private byte[] un;
	private byte[][] un_groups;
	private byte[][] booms;
	private byte[][] map_boom;
	short cur_dyn;
	int level_curr;
	int licence_curr;
	short panel_curr;
	boolean text_to_built;
	boolean panel_is_text;
	boolean menu_to_built;
	int menu_curr;
	int menu_first_line;
	int menu_count;
	int menu_on_screen_count;
	int menu_pos;
	byte cur_x, cur_y;
	byte group_x, group_y;
	byte context_moves_to_siege;
	boolean touch_group_x_set;
	boolean touch_centry_on_group;
	int touch_drag_x;
	int touch_drag_y;
	int touch_drag_x_diff;
	int touch_drag_y_diff;
	int touch_drag_count_diff;
	int touch_drag_count;
    byte[] menu_unit_count = new byte[5];
    boolean touch_siege_mode;
    byte touch_x;
	byte touch_y;
	byte touch_drag_dir;
	byte draw_back;

	
	
	
	/**
	 * processing actions on touch screen
	 */
	void touchMiscActions() {
		/**
		 * 1) set group with touch screen
		 * 2) centrizing screen on group
		 * 3) process siege mode
		 */
		
		if( touch_group_x_set ) {
			touch_group_x_set = false;
			group_x = touch_x;
			group_y = touch_y;			
		}
		
		if( touch_centry_on_group ) {
			centryScreenOnGroup();
			
			touch_centry_on_group = false;
		}
		
		if( touch_siege_mode ) {
			//push attack/out of siege button in battle
			for(int nthi = 0; nthi < un_groups[0][50]; nthi++) {
				// Only units with neither 0x20 nor 0x40 set are considered. Bit 0x20 is set only
				// when the looked-up value is non-negative and lies above the unit's value for
				// context 0, or below it for context 1; any other context marks nothing.
				if( (un[2929 + un_groups[0][nthi]] & 0x60) == 0 ) {
					if( misc_data[misc_data_off[52] + un[2323 + un_groups[0][nthi]]] >= 0 &&
						
						( (context_moves_to_siege == 0 &&
						   misc_data[misc_data_off[52] + un[2323 + un_groups[0][nthi]]] > 
						   un[2323 + un_groups[0][nthi]] ) ||
						  (context_moves_to_siege == 1 &&
						   misc_data[misc_data_off[52] + un[2323 + un_groups[0][nthi]]] < 
						   un[2323 + un_groups[0][nthi]] )
						)
						
					  )
						un[2929 + un_groups[0][nthi]] |= 0x20;
				}
			}
			
			touch_siege_mode = false;
		}
	}

	
	/**
	 * results of dragging with touch screen
	 */
	void touchDragResult() {
		if( canv.game_state == 1 && panel_curr == -1 ) {
			//moving the map
			while(touch_drag_x_diff != touch_drag_x || touch_drag_y_diff != touch_drag_y) {
				touchMove(touch_drag_x_diff - touch_drag_x, touch_drag_y_diff - touch_drag_y);
				if( touch_drag_x_diff != touch_drag_x ) 
					touch_drag_x += touch_drag_x_diff > touch_drag_x ? 1 : -1;
				if( touch_drag_y_diff != touch_drag_y )
					touch_drag_y += touch_drag_y_diff > touch_drag_y ? 1 : -1;
			}
		}
		else if( canv.game_state == 1 && panel_curr >= 0 ) {
			//moving panel in battle
			if( touch_drag_dir == (byte)0 )
				movePanelUpDown(touch_drag_count_diff - touch_drag_count);
			else
				movePanelLeftRight(touch_drag_count_diff - touch_drag_count);
			// Syncing the counter makes the next drag event apply only its new movement.
			touch_drag_count = touch_drag_count_diff;
		}
		else if( canv.game_state == 0 ) {
			if( touch_drag_dir == 0)
				moveMenuUpDown(touch_drag_count_diff - touch_drag_count);
			else if( menu_curr == 62 ) {
				// Adding menu_count*10 keeps the sum non-negative for drags of up to ten times the
				// list length, because Java's % keeps the sign of the dividend. Example:
				// menu_count 4, menu_pos 1, drag -3 gives (1+40-3)%4 = 2, wrapping past the top. A
				// menu_count of 0 would throw ArithmeticException.
				menu_pos = (menu_pos + menu_count*10 + touch_drag_count_diff - touch_drag_count) % menu_count;
				menu_to_built = true;
			}
			
			touch_drag_count = touch_drag_count_diff;
		}
				
	}

	/**
	 * results of dragging with touch screen - old type controls
	 */
	void touchDragResult_OLD_CONTROL() {
		if( canv.game_state == 1 && panel_curr >= 0 ) {
			//moving panel in battle
			if( touch_drag_dir == (byte)0 )
				movePanelUpDown(touch_drag_count_diff - touch_drag_count);
			else
				movePanelLeftRight(touch_drag_count_diff - touch_drag_count);
			touch_drag_count = touch_drag_count_diff;
		}
		else if( canv.game_state == 0 ) {
			if( touch_drag_dir == 0)
				moveMenuUpDown(touch_drag_count_diff - touch_drag_count);
			else if( menu_curr == 62 ) {
				menu_pos = (menu_pos + menu_count*10 + touch_drag_count_diff - touch_drag_count) % menu_count;
				menu_to_built = true;
			}
			
			touch_drag_count = touch_drag_count_diff;
		}
				
	}
	
	/**
	 * moving panel UP/DOWN in battle
	 * @param diff
	 */
	void movePanelUpDown(int diff) {
		if( panel_is_text || (ImageFont.defaultFont && panel_curr == 137) ) {
			text_new_.rawtext_first_line = ai.putInConstraints(text_new_.rawtext_first_line + diff, 
			                                                      0, 
			                                                      text_new_.rawtext_lines_count - text_new_.rawtext_lines_on_screen );
		} 
		else {
			if( panel_curr == 135 ) {
				menu_unit_count[menu_pos] = (byte)ai.putInConstraints(menu_unit_count[menu_pos] + diff, 
				                                                      0, 
				                                                      misc_data[misc_data_off[130] + licence_curr]);
			}
		}
	}
	
	/**
	 * moving panel LEFT/RIGHT in battle
	 * @param diff
	 */
	void movePanelLeftRight(int diff) {
		if( panel_curr == 137 ) {
			if( un[6939 - cur_dyn - 71] < (byte)0 ) { 
				// diff/Math.abs(diff) is the step sign, +1 or -1; the diff != 0 guard keeps it
				// from dividing by zero. A negative keyUpgradeNext result leaves menu_pos
				// unchanged but the loop keeps going.
				if( diff != 0 )
					for(int nthi = 0; nthi < Math.abs(diff); nthi++) {
						if( keyUpgradeNext(menu_pos, diff/Math.abs(diff)) >= 0 ) {
							menu_pos = keyUpgradeNext(menu_pos, diff/Math.abs(diff));
							text_to_built = true;
						}
					}
			}
		}
		else if( panel_curr == 140 || panel_curr == 139 ) {
		}
		else {
			menu_pos = ai.putInConstraints(menu_pos + diff, 0, menu_count - 1);
		}
		
	}

	/**
	 * moving menu UP/DOWN
	 * @param diff
	 */
	void moveMenuUpDown(int diff) {
		// The menu's flag bit sits in byte menu_curr>>3, bit menu_curr&7; for menu 62 that is byte
		// 7, bit 6. A clear bit means a list, so menu_pos follows the first visible line; a set
		// bit means text is scrolled instead.
		if( (misc_data[misc_data_off[89] + (menu_curr >> 3)] & 
			 (1 << (menu_curr & (byte)7))) == 0 ) {
			menu_pos = menu_first_line = 
				ai.putInConstraints(menu_first_line + diff, 0, menu_count - menu_on_screen_count);
		} 
		else {
			//is text
			text_new_.rawtext_first_line = ai.putInConstraints(text_new_.rawtext_first_line + diff, 
			                                   0, 
			                                   text_new_.rawtext_lines_count - text_new_.rawtext_lines_on_screen );
		}
	}

	/**
	 * touching the area of the screen
	 * @param x - x touch screen
	 * @param y - y touch screen
	 * @param w - width  of area touched
	 * @param h - height of area touched
	 * @param set_group - set group touched
	 */
	void touchGroup(int x, int y, int w, int h, boolean set_group) {
		// screen pixels to map cells (30x20 pixels per cell)
		cur_x = (byte)(x/30 +
				ai.scr_x);
		// When the view touches the map bottom, rows are shifted by (20 - H%20)%20 pixels so cells
		// line up with the screen bottom; the outer %20 makes this 0 when H is a multiple of 20.
		// Example: H 310 gives 10. Without PORT_DOUBLE_PAINT, H loses 30 and y loses a 15 pixel
		// top strip.
		cur_y = (byte)((y + (ai.scr_y + ai.scr_h_curr == ai.map_h ? (20 - (canv.PORT_DOUBLE_PAINT ? GreatCanvas.SSZ_H : GreatCanvas.SSZ_H - 15 - 15)%20)%20 : 0) - (canv.PORT_DOUBLE_PAINT ? 0 : 15))/20 +
				ai.scr_y);
		group_x = (byte)((x + w)/30 + 
				ai.scr_x);
		group_y = (byte)((y + h + (ai.scr_y + ai.scr_h_curr == ai.map_h ? (20 - (canv.PORT_DOUBLE_PAINT ? GreatCanvas.SSZ_H : GreatCanvas.SSZ_H - 15 - 15)%20)%20 : 0) - (canv.PORT_DOUBLE_PAINT ? 0 : 15))/20 +
				ai.scr_y);
		if( set_group ) {
			getGroup(group_x, group_y, cur_x, cur_y);
			// Resetting group_x and click_count ends the selection once the group has been taken.
			group_x = -1;
			canv.click_count = 0;
		}
	}

	void touchText(int iMenuCount) {
		if(iMenuCount < 0  && !text_new_.txt_start) 
			text_new_.rawtext_first_line--;
		if(iMenuCount > 0  && !text_new_.txt_end) 
			text_new_.rawtext_first_line++;
	}

	/**
	 * move area on the screen in battle
	 * @param x
	 * @param y
	 */
	void touchMove(int x, int y) {
		int nth0, nth1;
		//x < 0: view scrolls left
		if( x < 0 && ai.scr_x > 0 ) {
			ai.scr_x--;			
			// map_boom has 19 columns; columns shift right and the new left column is cleared. An
			// active boom (booms[1] != -1) whose column reaches 19 (32 - 13) is dropped.
			for(nth0 = 18; nth0 > 0; nth0--)
				for(nth1 = 0; nth1 < GreatCanvas.scr_h + 2; nth1++)
					map_boom[nth1][nth0] = map_boom[nth1][nth0-1];
			for(nth0 = 0; nth0 < GreatCanvas.scr_h + 2; nth0++) 
				map_boom[nth0][0] = -1;
			
			for(nth0 = 0; nth0 < 50; nth0++)
				if( booms[1][nth0] != -1 ) 
				{
					booms[2][nth0]++;
					if( booms[2][nth0] >= (32 - 13) ) {
						booms[6][nth0] = booms[1][nth0] = -1;
					}
				}
			// The half-cell offset (cells are 30 by 20 pixels) smooths the one-cell jump in double
			// paint mode.
			if( canv.PORT_DOUBLE_PAINT )
				canv.draw_dx = -15;
			// draw_back records the scroll direction 0..3 only for the first scroll since it was
			// -1; any later scroll, including a second axis in the same call, sets 4.
			draw_back = draw_back == (byte)-1 ? (byte)0 : (byte)4;
		}
		//x > 0: view scrolls right
		if( x > 0 && ai.scr_x + 16 < ai.map_w ) {
			ai.scr_x++;
			for(nth0 = 0; nth0 < 18; nth0++)
				for(nth1 = 0; nth1 < GreatCanvas.scr_h + 2; nth1++)
					map_boom[nth1][nth0] = map_boom[nth1][nth0+1];
			for(nth0 = 0; nth0 < GreatCanvas.scr_h + 2; nth0++) 
				map_boom[nth0][18] = -1;
			
			for(nth0 = 0; nth0 < 50; nth0++)
				if( booms[1][nth0] != -1 ) 
				{
					booms[2][nth0]--;
					if( booms[2][nth0] < 0 ) {
						booms[6][nth0] = booms[1][nth0] = -1;
					}
				}
			if( canv.PORT_DOUBLE_PAINT )
				canv.draw_dx = 15;
			draw_back = draw_back == (byte)-1 ? (byte)1 : (byte)4;
		}
		//y < 0: view scrolls up
		if( y < 0 && ai.scr_y > 0 ) {
			ai.scr_y--;
			for(nth0 = 0; nth0 < 19; nth0++)
				for(nth1 = GreatCanvas.scr_h + 2 - 1; nth1 > 0; nth1--)
					map_boom[nth1][nth0] = map_boom[nth1-1][nth0];
			for(nth0 = 0; nth0 < 19; nth0++) 
				map_boom[0][nth0] = -1;
			
			for(nth0 = 0; nth0 < 50; nth0++)
				if( booms[1][nth0] != -1 ) 
				{
					booms[3][nth0]++;
					if( booms[3][nth0] >= GreatCanvas.scr_h + 2 ) {
						booms[6][nth0] = booms[1][nth0] = -1;
					}
				}
			if( canv.PORT_DOUBLE_PAINT )
				canv.draw_dy = -10;
			draw_back = draw_back == (byte)-1 ? (byte)2 : (byte)4;
		}
		//y > 0: view scrolls down
		if( y > 0 && ai.scr_y + ai.scr_h_curr < ai.map_h ) {
			ai.scr_y++;			
			for(nth0 = 0; nth0 < 19; nth0++)
				for(nth1 = 0; nth1 < GreatCanvas.scr_h + 2 - 1; nth1++)
					map_boom[nth1][nth0] = map_boom[nth1+1][nth0];
			for(nth0 = 0; nth0 < 19; nth0++) 
				map_boom[GreatCanvas.scr_h + 2 - 1][nth0] = -1;
			
			for(nth0 = 0; nth0 < 50; nth0++)
				if( booms[1][nth0] != -1 ) 
				{
					booms[3][nth0]--;
					if( booms[3][nth0] < 0 ) {
						booms[6][nth0] = booms[1][nth0] = -1;
					}
				}
			if( canv.PORT_DOUBLE_PAINT )
				canv.draw_dy = 10;
			draw_back = draw_back == (byte)-1 ? (byte)3 : (byte)4;
		}
		
	}

	
	public void enableDialogWindow(String strHeader, String strText, int iPrevMenu, boolean bLSK,
								   boolean bRSK, int iProc, boolean bRedrawNow, boolean bMenuBack) {
		
		// Closing an open dialog first restores the game state saved by it, so the state recorded
		// below is the one from before the first dialog rather than the menu state 0.
		if(canv.game_state == 0 && menu_curr == MENU_HC_QUESTION) 
		{
			disableDialogWindow();
		}
		
		
		strDialogWindowText = strText;
		strDialogWindowHeader = strHeader;
		iDialogWindowPrevMenu = iPrevMenu;
		bDialogWindowLSK = bLSK;
		bDialogWindowRSK = bRSK;
		iDialogWindowProc = Ai.bDEFENCE111 ? 2 : iProc;
		iDialogWindowResult = 0;
		bDialogWindowMenuBack = bMenuBack;
		// Must be saved before game_state is forced to 0 below, or disableDialogWindow could not
		// return to the battle.
		iDialogWindowGameState = canv.game_state;
		
		text_to_built = true;
		draw_back = (byte)4;
		
		if(iDialogWindowProc == 1 && SoundManager.SoundIsOn) {
			canv.stopSound();
			Thread.yield();
		}

		canv.game_state = 0;
		setMenu(MENU_HC_QUESTION, true);
		if(bRedrawNow) {
			renderMenu();
			canv.redraw();
		}
	}
	
	
	
	public void disableDialogWindow() {
		// Does nothing unless the dialog menu is showing, so repeat calls have no effect.
		if(canv.game_state != 0 || menu_curr != MENU_HC_QUESTION)
			return;

		if(iDialogWindowProc == 1 && SoundManager.SoundIsOn)
			canv.initSound();
		
		strDialogWindowText = null;
		strDialogWindowHeader = null;
		bDialogWindowLSK = false;
		bDialogWindowRSK = false; 
		iDialogWindowProc = -1;
		draw_back = (byte)4;
		
		canv.game_state = iDialogWindowGameState;
		if(iDialogWindowPrevMenu > -1) 
		{
			setMenu(iDialogWindowPrevMenu, bDWForward);
		}
		// bDWForward applies to one close only.
		bDWForward = false;
	}

	
	
	private void performKeyMenuDialogWindow(boolean bLSK) {
		// Consumes the key so it is not handled again.
		canv.key_code = -1;
		if(bLSK && !bDialogWindowLSK) return;
		else if(!bLSK && !bDialogWindowRSK) return;
		if(bLSK)
		    iDialogWindowResult = 1;
		else
			iDialogWindowResult = 2;
		
		// Same override as in enableDialogWindow; the local shadows the field for this switch.
		int iDialogWindowProc = Ai.bDEFENCE111 ? 2 : this.iDialogWindowProc;
		switch(iDialogWindowProc)
		{
		case 0:
		case 1:
			disableDialogWindow();
			return;

		case 2:
			if(bLSK) {
				try	{
					if(sendSMSMessage(Porting.defenceSMSParams[2], Porting.defenceSMSParams[3] + Porting.getDefenceSMSPostfix())) {
						enableDialogWindow(null, DrawText.textsAll[3][6], -1, false, false, 0, true, true);
					} else {
						enableDialogWindow(null, DrawText.textsAll[3][7],
								-1, false, false, 0, true, true);
					}
				} catch(Exception e) {
				}
				Porting.pause(2999);
			}
			Porting.gc();
			canv.stop(null);
			return;

		case 3:
			if(Porting.bSmsJava) {
				if(bLSK) {				
	            	if(iSMSType == 2 && (strSMSNumber == null || strSMSNumber.length() < 1)) {
	            		// A null entry cancels the send and closes the dialog.
	            		strSMSNumber = canv.getEnteredSMSNumber();
	            		if(strSMSNumber == null) {
	            			disableDialogWindow();
	            			return;
	            		}
	            	}
	            	disableDialogWindow();
		           	if(sendSMSMessage(strSMSNumber, strSMSText)) {
		           		bSMSStatus = 1;
		           		int mnuBack;
		           		if(iSMSType == 1)
		           			mnuBack = MENU_HC_CUSTOM_MENU_SELECT_OPEN_LEVEL;
		           		else
		           			mnuBack = MENU_HC_BACK;
		           		// The result dialog is opened before processSMS_OK, and the number is
		           		// cleared so a type 2 send asks for it again next time.
		           		enableDialogWindow(null, DrawText.textsAll[3][6], mnuBack, false, true, iSMSType == 3 ? 8 : 0, false, true);	           		
		           		processSMS_OK();
		           		strSMSNumber = null;
		           	} else {
		           		bSMSStatus = 2;
		           		String smsFail = DrawText.textsAll[3][7] + "&" + DrawText.textsAll[3][8];
		           		enableDialogWindow(null, smsFail, MENU_HC_BACK, true, true, 3, false, true);
		           	}				
				} else {
					strSMSNumber = null;
					disableDialogWindow();
				}
			}
			return;

		case 4:
            disableDialogWindow();
			if(bLSK) {
				try {
					int id = ((Integer)oDialogWindowData).intValue();
					downloadLevel(id);
				} catch(Exception ex) {}
			}
			oDialogWindowData = null;
			return;				
			
		case 6:
            boolean bMapDeleted = false;
            if(bLSK) {
                String level_name = (String)oDialogWindowData;
                int level_id = getDownloadedLevelID(level_name);
                if( level_id > -1 ) {
                	int size = vDownloadedCustomLevels.size();
                	for(int i = 0; i < size; i++) {
                		// Only the first entry with this name is removed.
                		if(level_name.equals(((String[])vDownloadedCustomLevels.elementAt(i))[1])) {
                			vDownloadedCustomLevels.removeElementAt(i);
                			break;
                		}
                	}
                	saveSettings();
                	bMapDeleted = true;
                	deleteMap(6 + level_id);
                }
            }
            disableDialogWindow();
            if(bMapDeleted)
            {
            	// The list is one entry shorter, so the cursor steps back and is kept at 0 or
            	// more.
            	--menu_pos;
            	if(menu_pos < 0)
            		menu_pos = 0;
            }
            oDialogWindowData = null;
			return;

		case 7:
			if(Porting.bWapJava) {
				if(bLSK && Porting.strSupportURL != null && Porting.strDefenceWapUrl == null) {
					canv.nullSound();
					canv.game_state = -2;
					canv.stop( Porting.strSupportURL );
					return;
				} else
					disableDialogWindow();
			}
			return;

		case 8:
			if(YourCraft.enabled() && !YourCraft.bLocalAccountMode) {
                disableDialogWindow();
                enableDialogWindow(null, DrawText.textsAll[1][44], MENU_HC_BACK, false, false, 1, true, true);
                Porting.pause(3000);
                try {
                	YourCraft.getCurrent().getBalance(true);
                } catch(YourCraft ex) {}
			}
			disableDialogWindow();
			return;

		case 9:
			disableDialogWindow();
			if(bLSK && YourCraft.enabled())
            	YCAction(1);
			return;

		case 10:
			// Cases 10 and 11 fall through to the back-key handling below.
			break;

		case 11:
            if(bLSK) {
            	disableDialogWindow();
            	processYCAction(YourCraft.getCurrent(), false);
            }
            break;

		case 12:
			disableDialogWindow();
			if(bLSK)
				recoverPassword();
			return;

		case 13:
			disableDialogWindow();
			if(YourCraft.enabled())
				showAchievements( YourCraft.getCurrent(), bLSK );
			return;

		default:
			return;
		}
		
		// dialogs that fall through here close on the back key
		if(!bLSK) {
			disableDialogWindow();
			if(menu_curr == MENU_HC_CUSTOM_MENU && iHCCustomMenuType == MENU_HC_CUSTOM_MENU_LOGIN_OR_REGISTER)
				setMenu(MENU_HC_BACK, false);
		}
		
	}

	public void toSMSDialog(String question, String num, String text, int type) {
		if(Porting.bSmsJava && question != null && num != null && text != null) {
			strSMSNumber = num;
			strSMSText = text;
			strSMSQuestion = question;
			iSMSType = type;
			bSMSStatus = 0;
			enableDialogWindow(null, strSMSQuestion, MENU_HC_BACK, true, true, 3, false, true);
			// Clears the key that opened the question so it does not answer it.
			canv.key_code = -1;
		}
	}
	
	public boolean sendSMSMessage(String num, String text) {
		if(SoundManager.SoundIsOn)			
			canv.stopSound();
		// Opening this dialog closes any question dialog that is showing. The 500 ms pauses keep
		// the progress text visible before and after the blocking send.
		enableDialogWindow(null, DrawText.textsAll[3][5], MENU_HC_BACK, false, false, -1, true, true);
		Porting.pause(500);
		boolean bSMSOK = SMSHandler.sendMessage(num, text);
		canv.redraw();
		Porting.pause(500);
		disableDialogWindow();
		if(SoundManager.SoundIsOn)
			canv.initSound();
		return bSMSOK;		
	}

	private void processSMS_OK() {
		if(Porting.bSmsJava) {
	        switch(iSMSType) {
	    	case 1:
	        	bOpenedCustomLevels[level_curr] = true;
	        	// The licence rises while its threshold is below the opened level, never past 2;
	        	// each rise sets bRankUp.
	        	while(misc_data[misc_data_off[132] + licence_curr] < level_curr && licence_curr < 2) {
					licence_curr++;
					bRankUp = true;
				}
	        	saveSettings();
	        	break;
	    	case 3:
	    		if(YourCraft.bLocalAccountMode) {
	    			YourCraft.getCurrent().addLocalCredits( Porting.iAddCrd );
	    		}
	        	break;
	        }
		}
	}
	
	private void processAchievements(YourCraft yo) throws YourCraft {
		enableDialogWindow(null, DrawText.textsAll[1][44], MENU_HC_BACK, false, false, 1, true, true);
		Porting.pause(500);
		String strCongratulations = "", strMessage;
		for(int i = 0; i < tmpAchievements.length; i++) {
			if(tmpAchievements[i] != 0) {
				if(yo.unlockAchievement(i))
					strCongratulations += ENTER + "\"" + DrawText.textsAll[3][i == 0 ? 37 : 38] + "\"";
				// Each flag is cleared and saved after the unlock attempt even when
				// unlockAchievement returns false; if it throws, flags handled earlier stay
				// cleared.
				tmpAchievements[i] = 0;
				saveSettings();
			}
		}
		// Text 43 is shown when nothing was newly unlocked.
		if(strCongratulations.length() < 1)
			strMessage = DrawText.textsAll[3][43];
		else
			strMessage = DrawText.textsAll[3][36] + strCongratulations;
		enableDialogWindow(null, strMessage, MENU_HC_BACK, false, true, 10, false, true);
	}

}
