/*
 * Turns touch input into map scrolling, panel and menu moves, and unit selection, and runs the
 * modal dialog window used for prompts, SMS sending, level downloads and account actions. Drag
 * handlers compare an applied position with a target one and pass the difference to touchMove,
 * movePanelUpDown, movePanelLeftRight or moveMenuUpDown depending on canv.game_state and
 * panel_curr. Dialogs are opened with enableDialogWindow, which saves the game state, and closed
 * with disableDialogWindow, which restores it. Soft-key presses go through
 * performKeyMenuDialogWindow, which dispatches on the procedure code stored when the dialog
 * opened, and often closes one dialog and opens the next.
 */
package com.jalrorel.game.artofwar2.s0;
import java.util.Vector;

public class Render {

    static final byte MENU_HC_QUESTION;
    static final byte MENU_HC_CUSTOM_MENU;
    static final byte MENU_HC_CUSTOM_MENU_LOGIN_OR_REGISTER;
    static final byte MENU_HC_BACK;
    static final byte MENU_HC_CUSTOM_MENU_SELECT_OPEN_LEVEL;
    /**
     * Compared with MENU_HC_CUSTOM_MENU_LOGIN_OR_REGISTER when a dialog on the custom menu is
     * dismissed with the right soft key.
     */
    public static int iHCCustomMenuType;

    private static String ENTER;
    /**
     * Passed to setMenu as the direction flag when a dialog closes, then reset to false, so it
     * affects only the next close.
     */
    public static boolean bDWForward;

    /**
     * One pending flag per achievement index; processAchievements tries to unlock each nonzero
     * entry, then zeroes it.
     */
    private static final byte[] tmpAchievements;
    /**
     * 0 after toSMSDialog, 1 after a successful send, 2 after a failed one.
     */
    public static int bSMSStatus;
    public static String strSMSNumber;
    public static String strSMSText;
    public static String strSMSQuestion;
    /**
     * 1 opens the level in level_curr on success, 2 asks the canvas for a number when none was
     * given, 3 adds local credits and chains to procedure 8.
     */
    public static int iSMSType;

    Ai ai;
    byte context_moves_to_siege;
    short cur_dyn;
    byte cur_x;
    byte cur_y;
    byte draw_back;
    byte group_x;
    byte group_y;
    int level_curr;
    int licence_curr;
    /**
     * Number of entries in the current menu; menu_pos is kept in 0..menu_count-1.
     */
    int menu_count;
    int menu_curr;
    int menu_first_line;
    int menu_on_screen_count;
    int menu_pos;
    boolean menu_to_built;
    short panel_curr;
    boolean panel_is_text;
    /**
     * Scrolled text whose rawtext_first_line is moved by the panel and menu handlers.
     */
    DrawText text_new_;
    boolean text_to_built;
    boolean touch_centry_on_group;
    int touch_drag_count;
    /**
     * The touch_drag_* pairs hold an applied value and a *_diff target; the drag handlers move the
     * applied one toward the target.
     */
    int touch_drag_count_diff;
    /**
     * 0 selects vertical handling, any other value horizontal.
     */
    byte touch_drag_dir;
    int touch_drag_x;
    int touch_drag_x_diff;
    int touch_drag_y;
    int touch_drag_y_diff;
    boolean touch_siege_mode;
    byte touch_x;
    byte touch_y;
    /**
     * One count per panel entry, indexed by menu_pos on panel 135.
     */
    byte[] menu_unit_count = new byte[5];

    /**
     * Indexed by level_curr; set when an SMS of type 1 succeeds.
     */
    private boolean[] bOpenedCustomLevels;
    
    /**
     * Holds String[] entries whose element 1 is the level name that procedure 6 matches on.
     */
    private Vector vDownloadedCustomLevels;
    
    private boolean bRankUp;

    private String strDialogWindowText;
	private String strDialogWindowHeader;
    private int iDialogWindowPrevMenu;
    private boolean bDialogWindowLSK;
    private boolean bDialogWindowRSK;
    private int iDialogWindowProc;
    private boolean bDialogWindowMenuBack;
    /**
     * Game state saved when the dialog opens and restored when it closes.
     */
    private byte iDialogWindowGameState;
	
    /**
     * Payload for the pending action: an Integer level number for procedure 4, a level name for
     * procedure 6.
     */
    private Object oDialogWindowData;
    /**
     * 1 after the left soft key, 2 after the right one, 0 while the dialog is still open.
     */
    public int iDialogWindowResult;

    GreatCanvas canv;
    private byte[] misc_data;
    private short[] misc_data_off;
    private byte[] un;
    private byte[][] un_groups;
    private byte[][] booms;
    private byte[][] map_boom;

    boolean touch_group_x_set;

    /**
     * Runs the actions that touch handlers only flag, each at most once per call, clearing every
     * flag it acts on.
     */
    void touchMiscActions() {
        if (touch_group_x_set) {
            group_x = touch_x;
            group_y = touch_y;
            touch_group_x_set = false;
        }
        if (touch_centry_on_group) {
            centryScreenOnGroup();
            touch_centry_on_group = false;
        }
        if (touch_siege_mode) {
            // Entry 50 of un_groups[0] holds the count of unit indices stored in entries 0 onward.
            for (int j = 0; j < un_groups[0][50]; j++) {
                // Only entries of un at 0xb71 (2929) plus the unit index with bits 0x20 and 0x40
                // both clear are considered.
                if ((un[0xb71 + un_groups[0][j]] & 0x60) == 0)
                 {
                    if (misc_data[misc_data_off[52] + un[un_groups[0][j] + 2323]] >= 0)
                     {
                        // With context_moves_to_siege 0 the looked-up value must exceed the unit's
                        // un[u + 2323]; with 1 it must be smaller; a negative lookup skips the
                        // unit.
                        if (
                        (
                        (context_moves_to_siege == 0) && (misc_data[misc_data_off[52] + un[un_groups[0][j] + 2323]] > un[un_groups[0][j] + 2323]))
                        || ((context_moves_to_siege == 1) && (misc_data[misc_data_off[52] + un[un_groups[0][j] + 2323]] < un[un_groups[0][j] + 2323]))
                        ) {
                            un[0xb71 + un_groups[0][j]] |= 0x20;
                        }
                    }
                }
            }
            touch_siege_mode = false;
            return;
        }
    }

    /**
     * On the map with no panel open the view scrolls one cell per loop pass until the applied drag
     * equals the target; otherwise the whole count difference goes to a panel or menu at once.
     */
    void touchDragResult() {
        if (canv.game_state == 1 && panel_curr == -1) {
            // touchMove looks only at the sign of each argument, so a target three cells right and
            // one up gives three passes: scroll right and up, then right twice.
            while (touch_drag_x_diff != touch_drag_x || touch_drag_y_diff != touch_drag_y) {
                touchMove(touch_drag_x_diff - touch_drag_x, touch_drag_y_diff - touch_drag_y);
                if (touch_drag_x_diff != touch_drag_x) {
                    touch_drag_x += touch_drag_x_diff > touch_drag_x ? 1 : -1;
                }
                if (touch_drag_y_diff != touch_drag_y) {
                    touch_drag_y += touch_drag_y_diff > touch_drag_y ? 1 : -1;
                }
            }
            return;
        }
        if (canv.game_state == 1 && panel_curr >= 0) {
            if (touch_drag_dir == 0) {
                movePanelUpDown(touch_drag_count_diff - touch_drag_count);
            } else {
                movePanelLeftRight(touch_drag_count_diff - touch_drag_count);
            }
            touch_drag_count = touch_drag_count_diff;
        } else if (canv.game_state == 0) {
            if (touch_drag_dir == 0) {
                moveMenuUpDown(touch_drag_count_diff - touch_drag_count);
            } else if (menu_curr == 62) {
                // Adding menu_count * 10 keeps the sum non-negative for drags shorter than ten
                // full turns, so the position wraps: with 4 entries, position 0 and a delta of -1
                // give 39 % 4 = 3.
                menu_pos = (menu_pos + menu_count * 10 + touch_drag_count_diff - touch_drag_count) % menu_count;
                menu_to_built = true;
            }
            touch_drag_count = touch_drag_count_diff;
        }
    }

    /**
     * Same panel and menu handling as touchDragResult without the map-scrolling branch.
     */
    void touchDragResult_OLD_CONTROL() {
        if (canv.game_state == 1 && panel_curr >= 0) {
            if (touch_drag_dir == 0) {
                movePanelUpDown(touch_drag_count_diff - touch_drag_count);
            } else {
                movePanelLeftRight(touch_drag_count_diff - touch_drag_count);
            }
            touch_drag_count = touch_drag_count_diff;
        } else if (canv.game_state == 0) {
            if (touch_drag_dir == 0) {
                moveMenuUpDown(touch_drag_count_diff - touch_drag_count);
            } else if (menu_curr == 62) {
                menu_pos = (menu_pos + menu_count * 10 + touch_drag_count_diff - touch_drag_count) % menu_count;
                menu_to_built = true;
            }
            touch_drag_count = touch_drag_count_diff;
        }
    }

    void movePanelUpDown(int diff) {
        // Text panels, and panel 137 with the default font, scroll their text; the top line is
        // passed through ai.putInConstraints with bounds 0 and lines_count minus lines_on_screen.
        if (panel_is_text || ((ImageFont.defaultFont) && (panel_curr == 137))) {
            text_new_.rawtext_first_line = ai.putInConstraints(text_new_.rawtext_first_line + diff, 0, text_new_.rawtext_lines_count - text_new_.rawtext_lines_on_screen);
        } else if (panel_curr == 135) {
            // Panel 135 changes the count at menu_pos, bounded by 0 and the misc_data entry at
            // offset 130 plus licence_curr.
            menu_unit_count[menu_pos] = (byte) ai.putInConstraints(menu_unit_count[menu_pos] + diff, 0, misc_data[misc_data_off[130] + licence_curr]);
        }
    }

    void movePanelLeftRight(int diff) {
        if (panel_curr == 137) {
            // Steps only when the un entry at 6868 minus cur_dyn is negative; each of the
            // abs(diff) steps moves one upgrade in the drag's direction if keyUpgradeNext returns
            // a valid index.
            if ((un[-cur_dyn + 6868] < 0) && (diff != 0)) {
                for (int i = 0; i < Math.abs(diff); i++) {
                    if (keyUpgradeNext(menu_pos, diff / Math.abs(diff)) >= 0) {
                        menu_pos = keyUpgradeNext(menu_pos, diff / Math.abs(diff));
                        text_to_built = true;
                    }
                }
                return;
            }
        } else if ((panel_curr != 140) && (panel_curr != 139)) {
            // Panels 139 and 140 ignore horizontal drags; for other panels except 137 the position
            // stays within 0..menu_count-1.
            menu_pos = ai.putInConstraints(menu_pos + diff, 0, menu_count - 1);
        }
    }

    void moveMenuUpDown(int diff) {
        // misc_data at offset 89 is a bit set per menu: menu 62 reads byte 7, bit 6. A clear bit
        // scrolls the list, a set bit scrolls the menu's text.
        if ((misc_data[misc_data_off[89] + (menu_curr >> 3)] & 1 << (menu_curr & 7)) == 0) {
            // The selection follows the first visible line, so both take the same bounded value.
            menu_pos = menu_first_line = ai.putInConstraints(menu_first_line + diff, 0, menu_count - menu_on_screen_count);
        } else {
            text_new_.rawtext_first_line = ai.putInConstraints(text_new_.rawtext_first_line + diff, 0, text_new_.rawtext_lines_count - text_new_.rawtext_lines_on_screen);
        }
    }

    /**
     * Converts the touched rectangle into map cells, 30 pixels per column and 20 per row, offset
     * by the scroll position; the top-left corner becomes cur_x/cur_y and the bottom-right corner
     * group_x/group_y.
     */
    void touchGroup(int x1, int y1, int w, int h, boolean state) {
        int i = 15;
        cur_x = (byte) ((((((ai.scr_x + 8) == ai.map_w) ? 0 : 0) + x1) / 30) + ai.scr_x);
        // When the view reaches the bottom map edge, the remainder of the screen height modulo 20
        // is added so rows line up with the last map row.
        cur_y = (byte) (ai.scr_y + ((y1 + (((ai.scr_y + ai.scr_h_curr) == ai.map_h) ? ((20 - ((canv.PORT_DOUBLE_PAINT ? GreatCanvas.SSZ_H : (GreatCanvas.SSZ_H - 15 - 15)) % 20)) % 20) : 0) - (canv.PORT_DOUBLE_PAINT ? 0 : 15)) / 20));
        group_x = (byte) (ai.scr_x + (((x1 + w) + (((ai.scr_x + 8) == ai.map_w) ? 0 : 0)) / 30));
        group_y = (byte) (ai.scr_y + ((((((ai.scr_y + ai.scr_h_curr) == ai.map_h) ? ((20 - ((canv.PORT_DOUBLE_PAINT ? GreatCanvas.SSZ_H : (GreatCanvas.SSZ_H - 15 - 15)) % 20)) % 20) : 0) + (y1 + h)) - (canv.PORT_DOUBLE_PAINT ? 0 : i)) / 20));
        // When state is true the rectangle is selected at once and group_x is set to -1 to leave
        // no group corner pending.
        if (state) {
            getGroup(group_x, group_y, cur_x, cur_y);
            group_x = -1;
            canv.click_count = 0;
        }
    }

    /**
     * Moves the text one line per call toward the sign of a, stopping at either end as reported by
     * txt_start and txt_end.
     */
    void touchText(int a) {
        if ((a < 0) && (!text_new_.txt_start)) {
            text_new_.rawtext_first_line--;
        }
        if ((a > 0) && (!text_new_.txt_end)) {
            text_new_.rawtext_first_line++;
        }
    }

    /**
     * Scrolls the view by at most one cell per axis and keeps the cached map_boom grid and the
     * booms entries in screen coordinates.
     */
    void touchMove(int x, int y) {
        int i;
        if ((x < 0) && (ai.scr_x > 0)) {
            ai.scr_x--;
            // Shifting columns right and clearing column 0 keeps each cached cell under the same
            // map position after scr_x drops by one.
            for (i = 10; i > 0; i--) {
                for (int j = 0; j < GreatCanvas.scr_h + 2; j++) {
                    map_boom[j][i] = map_boom[j][i - 1];
                }
            }
            for (int j = 0; j < GreatCanvas.scr_h + 2; j++) {
                map_boom[j][0] = -1;
            }
            // Active entries (booms[1] not -1) shift with the view; an entry whose column reaches
            // 11 has left the 11-column grid and is cleared.
            for (i = 0; i < 50; i++) {
                if (booms[1][i] != -1) {
                    booms[2][i]++;
                    if (booms[2][i] >= 11) {
                        booms[1][i] = booms[6][i] = -1;
                    }
                }
            }
            // Half a 30-pixel column, used as the draw offset for the scroll.
            if (canv.PORT_DOUBLE_PAINT) {
                canv.draw_dx = -15;
            }
            // Records the scroll direction (0 left, 1 right, 2 up, 3 down) when none was pending;
            // a second direction in the same frame becomes 4.
            draw_back = (draw_back == -1) ? (byte) 0 : (byte) 4;
        }
        // Scrolls only while the 8 visible columns stay inside the map width.
        if ((x > 0) && (ai.scr_x + 8) < ai.map_w) {
            ai.scr_x++;
            for (i = 0; i < 10; i++) {
                for (int j = 0; j < GreatCanvas.scr_h + 2; j++) {
                    map_boom[j][i] = map_boom[j][i + 1];
                }
            }
            for (int j = 0; j < GreatCanvas.scr_h + 2; j++) {
                map_boom[j][10] = -1;
            }
            // Entries are cleared once their column drops below 0.
            for (i = 0; i < 50; i++) {
                if (booms[1][i] != -1) {
                    booms[2][i]--;
                    if (booms[2][i] < 0) {
                        booms[1][i] = booms[6][i] = -1;
                    }
                }
            }
            if (canv.PORT_DOUBLE_PAINT) {
                canv.draw_dx = 15;
            }
            draw_back = (draw_back == -1) ? (byte) 1 : (byte) 4;
        }
        if ((y < 0) && (ai.scr_y > 0)) {
            ai.scr_y--;
            for (i = 0; i < 11; i++) {
                for (int j = GreatCanvas.scr_h + 2 - 1; j > 0; j--) {
                    map_boom[j][i] = map_boom[j - 1][i];
                }
            }
            for (int j = 0; j < 11; j++) {
                map_boom[0][j] = -1;
            }
            // Rows shift the same way with booms[3]; the row limit is scr_h + 2, the height of
            // map_boom.
            for (i = 0; i < 50; i++) {
                if (booms[1][i] != -1) {
                    booms[3][i]++;
                    if (booms[3][i] >= GreatCanvas.scr_h + 2) {
                        booms[1][i] = booms[6][i] = -1;
                    }
                }
            }
            if (canv.PORT_DOUBLE_PAINT) {
                // Half a 20-pixel row.
                canv.draw_dy = -10;
            }
            draw_back = (draw_back == -1) ? (byte) 2 : (byte) 4;
        }
        if ((y > 0) && ((ai.scr_y + ai.scr_h_curr) < ai.map_h)) {
            ai.scr_y++;
            for (i = 0; i < 11; i++) {
                for (int j = 0; j < GreatCanvas.scr_h + 2 - 1; j++) {
                    map_boom[j][i] = map_boom[j + 1][i];
                }
            }
            for (int j = 0; j < 11; j++) {
                map_boom[GreatCanvas.scr_h + 2 - 1][j] = -1;
            }
            for (i = 0; i < 50; i++) {
                if (booms[1][i] != -1) {
                    booms[3][i]--;
                    if (booms[3][i] < 0) {
                        booms[1][i] = booms[6][i] = -1;
                    }
                }
            }
            if (canv.PORT_DOUBLE_PAINT) {
                canv.draw_dy = 10;
            }
            draw_back = (draw_back == -1) ? (byte) 3 : (byte) 4;
            return;
        }
    }

    public void enableDialogWindow(String strHeader, String strText, int iPrevMenu, boolean bLSK, boolean bRSK, int iProc, boolean bRedrawNow, boolean bMenuBack)
    {
        // A dialog already showing is closed first, so its sound and game state are restored
        // before this dialog saves the state; otherwise the saved state would be the menu state 0.
        if ((canv.game_state == 0) && (menu_curr == MENU_HC_QUESTION))
        {
            disableDialogWindow();
        }

		strDialogWindowText = strText;
		strDialogWindowHeader = strHeader;
        
        iDialogWindowPrevMenu = iPrevMenu;
        bDialogWindowLSK = bLSK;
        bDialogWindowRSK = bRSK;
        // With Ai.bDEFENCE111 set every dialog uses procedure 2, whatever the caller passed.
        iDialogWindowProc = Ai.bDEFENCE111 ? 2 : iProc;
        iDialogWindowResult = 0;
        bDialogWindowMenuBack = bMenuBack;
        iDialogWindowGameState = canv.game_state;

        text_to_built = true;
        draw_back = 4;
        
        // Procedure 1 silences sound for the whole dialog; disableDialogWindow restarts it.
        if (iDialogWindowProc == 1 && SoundManager.SoundIsOn) {
        	canv.stopSound();
        	Thread.yield();
        }
        
        canv.game_state = 0;
        setMenu(MENU_HC_QUESTION, true);
        
		// Callers that block right after opening, such as sendSMSMessage, pass true so the dialog
		// is painted before the wait.
		if (bRedrawNow) {
			renderMenu();
			canv.redraw();
		}
    }

    public void disableDialogWindow()
    {
        // Does nothing unless a dialog is on screen, so repeated calls are harmless.
        if ((canv.game_state == 0) && (menu_curr == MENU_HC_QUESTION))
        {
            if (iDialogWindowProc == 1 && SoundManager.SoundIsOn) {
            	canv.initSound();
            }
        	
        	strDialogWindowText = null;
        	strDialogWindowHeader = null;
            bDialogWindowLSK = false;
            bDialogWindowRSK = false;
            iDialogWindowProc = -1;
            draw_back = 4;
            canv.game_state = iDialogWindowGameState;
        	// A previous menu of -1 leaves the menu unchanged.
        	if (iDialogWindowPrevMenu > -1)
        	{
        		setMenu(iDialogWindowPrevMenu, bDWForward);
        	}
        	bDWForward = false;
        }
    }

    /**
     * Handles a soft key on the dialog: records which key in iDialogWindowResult and runs the
     * action of the stored procedure.
     */
    private void performKeyMenuDialogWindow(boolean bLSK) {
        // The key is consumed even when that soft key is disabled.
        canv.key_code = -1;
        if (bLSK && !bDialogWindowLSK || !bLSK && !bDialogWindowRSK) {
            return;
        }
        if (bLSK) {
            iDialogWindowResult = 1;
        } else {
            iDialogWindowResult = 2;
        }
        switch (!Ai.bDEFENCE111 ? iDialogWindowProc : 2) {
            case 0: // '\0'
            case 1: // '\001'
                disableDialogWindow();
                return;

            case 2: // '\002'
                if(bLSK) {
                	try {
                		// The defence dialog sends an SMS from Porting.defenceSMSParams, shows the
                		// outcome for about three seconds and then stops the canvas; the right key
                		// stops it at once.
                		if(sendSMSMessage(Porting.defenceSMSParams[2], Porting.defenceSMSParams[3] + Porting.getDefenceSMSPostfix())) {
                			enableDialogWindow(null, DrawText.textsAll[3][6], -1, false, false, 0, true, true);
                		} else {
                			enableDialogWindow(null, DrawText.textsAll[3][7], -1, false, false, 0, true, true);
                		}
                	} catch (Exception e) {
                	}
                	Porting.pause(2999);
                }
    			Porting.gc();
                canv.stop(null);
                return;

            case 3:// '\003'
                if (Porting.bSmsJava) {
                    if (bLSK) {
                        // Type 2 with no number asks the canvas for one; a null answer cancels the
                        // dialog.
                        if (iSMSType == 2 && (strSMSNumber == null || strSMSNumber.length() < 1)) {
                            strSMSNumber = canv.getEnteredSMSNumber();
                            if (strSMSNumber == null) {
                                disableDialogWindow();
                                return;
                            }
                        }
                        disableDialogWindow();
                        if (sendSMSMessage(strSMSNumber, strSMSText)) {
                            bSMSStatus = 1;
                            int mnuBack;
                            if (iSMSType == 1) {
                                mnuBack = MENU_HC_CUSTOM_MENU_SELECT_OPEN_LEVEL;
                            } else {
                                mnuBack = MENU_HC_BACK;
                            }
                            // Type 1 returns to the level selection menu; type 3 chains to
                            // procedure 8, other types to procedure 0.
                            enableDialogWindow(null, DrawText.textsAll[3][6], mnuBack, false, true, iSMSType == 3 ? 8 : 0, false, true);
                            processSMS_OK();
                            strSMSNumber = null;
                            return;
                        } else {
                            bSMSStatus = 2;

                            String smsFail = DrawText.textsAll[3][7] + '&';
                            smsFail += DrawText.textsAll[3][8];
                            // The failure dialog keeps procedure 3 with both keys enabled, so the
                            // left key sends again with the same number and text.
                            enableDialogWindow(null, smsFail, MENU_HC_BACK, true, true, 3, false, true);
                            return;
                        }
                    }
                    strSMSNumber = null;
                    disableDialogWindow();
                }
                return;

            case 4: // '\004'
                // Read before disableDialogWindow, which sets the field to -1.
                int iDialogWindowProc = this.iDialogWindowProc;
                disableDialogWindow();
                if (bLSK) {
                	try {
                		// Any exception, including a payload that is not an Integer, ends the
                		// download silently.
                		int lev = (Integer) oDialogWindowData;
                		downloadLevel(lev);
                	} catch (Exception e) {}
                }
                oDialogWindowData = null;
                return;

            case 6: // '\006'
                boolean bMapDeleted = false;
                if (bLSK) {
                	String level_name = (String) oDialogWindowData;
                	int level_id = getDownloadedLevelID(level_name);
                	if (level_id > -1) {
	                	int size = vDownloadedCustomLevels.size();
	                    for (int i = 0; i < size; ++i) {
	                    	// Removes only the first entry whose name matches.
	                    	if (level_name.equals(((String[]) vDownloadedCustomLevels.elementAt(i))[1])) {
	                    		vDownloadedCustomLevels.removeElementAt(i);
	                    		break;
	                    	}
	                    }
	                	saveSettings();
	                	bMapDeleted = true;
	                    // Map slots for downloaded levels start 6 above the level ID.
	                    deleteMap(level_id + 6);
                	}
                }
                disableDialogWindow();
                // Keeps the selection inside the shortened list: position 3 becomes 2, position 0
                // stays 0.
                if (bMapDeleted && (--menu_pos < 0)) menu_pos = 0;
                oDialogWindowData = null;
                return;

            case 7: // '\007'
            {
				if (Porting.bWapJava) {
					// Leaves the game for the support URL only when one is set and no defence WAP
					// URL is.
					if (bLSK && Porting.strSupportURL != null && Porting.strDefenceWapUrl == null) {
						canv.nullSound();
						canv.game_state = -2;
						canv.stop(Porting.strSupportURL);
						return;
					}
					disableDialogWindow();
				}
                return;
            }
                
            case 8: // '\b'
            	// For a remote account a waiting dialog stays up three seconds before the balance
            	// is reloaded.
            	if (YourCraft.enabled() && !YourCraft.bLocalAccountMode) {
            		disableDialogWindow();
                    enableDialogWindow(null, DrawText.textsAll[1][44], MENU_HC_BACK, false, false, 1, true, true);
                    Porting.pause(3000);
                    try {
            			YourCraft.getCurrent().getBalance(true);
            		} catch (YourCraft bce) {}
            	}
            	disableDialogWindow();
                return;
                
            case 9: // '\t'
            {
                disableDialogWindow();
                if (bLSK && YourCraft.enabled()) YCAction(1);
                return;
            }                
            case 10: // '\n'
                break;
            case 11:
            	if (bLSK) {
            		disableDialogWindow();
            		processYCAction(YourCraft.getCurrent(), false);
            	}
            	break;
            case 12: // '\f'
                disableDialogWindow();
                if (bLSK) recoverPassword();
                return;
            case 13:
                disableDialogWindow();
                if (YourCraft.enabled()) {
                    showAchievements(YourCraft.getCurrent(), bLSK);
                }
                return;

            // Procedure 5 and unlisted codes leave the dialog open.
            case 5: // '\005'
            default:
                return;
        }
        // cases 10 and 11: the right soft key closes the dialog
        if (!bLSK) {
            disableDialogWindow();
            // Dismissing a login-or-register custom menu also returns to the previous menu.
            if (menu_curr == MENU_HC_CUSTOM_MENU) {
                if (iHCCustomMenuType == MENU_HC_CUSTOM_MENU_LOGIN_OR_REGISTER) {
                    setMenu(MENU_HC_BACK, false);
                }
            }
        }
    }

    /**
     * Starts an SMS confirmation dialog with procedure 3; any null argument, or SMS support off,
     * does nothing.
     */
    public void toSMSDialog(String question, String num, String text, int type) {
        if (Porting.bSmsJava && question != null && num != null && text != null) {
            Render.strSMSNumber = num;
            Render.strSMSText = text;
            Render.strSMSQuestion = question;
            Render.iSMSType = type;
            Render.bSMSStatus = 0;
            enableDialogWindow(null, strSMSQuestion, MENU_HC_BACK, true, true, 3, false, true);
            canv.key_code = -1;
        }
    }

    /**
     * Shows a keyless waiting dialog while SMSHandler sends; the 500 ms pauses before and after
     * keep it on screen, and the dialog closes before the result is returned.
     */
    public boolean sendSMSMessage(String num, String text) {
        if (SoundManager.SoundIsOn) {
            canv.stopSound();
        }
        enableDialogWindow(null, DrawText.textsAll[3][5], MENU_HC_BACK, false, false, -1, true, true);
        Porting.pause(500);

        boolean bSMSOK = SMSHandler.sendMessage(num, text);

        canv.redraw();
        Porting.pause(500);
        disableDialogWindow();

        if (SoundManager.SoundIsOn) {
            canv.initSound();
        }
        return bSMSOK;
    }

    private void processSMS_OK() {
        if (Porting.bSmsJava) {
            switch (iSMSType) {
                case 1: // '\001'
                    bOpenedCustomLevels[level_curr] = true;
                    // Raises licence_curr while the threshold at offset 132 for the current
                    // licence is below level_curr, never past 2, and flags a rank change.
                    while (misc_data[misc_data_off[132] + licence_curr] < level_curr && licence_curr < 2) {
                        ++licence_curr;
                        bRankUp = true;
                    }
                    saveSettings();
                    break;

                case 3: // '\003'
                    if (YourCraft.bLocalAccountMode) {
                        YourCraft.getCurrent().addLocalCredits(Porting.iAddCrd);
                    }
                    break;
            }
        }
    }

    /**
     * Unlocks every pending achievement through yo and reports the result in a dialog whose only
     * key, the right one, closes it through procedure 10.
     */
    private void processAchievements(YourCraft yo)
            throws YourCraft {
        enableDialogWindow(null, DrawText.textsAll[1][44], MENU_HC_BACK, false, false, 1, true, true);
        Porting.pause(500);

        String strCongratulations = "";
        for (int i = 0; i < tmpAchievements.length; i++) {
            if (tmpAchievements[i] != 0) {
                if (yo.unlockAchievement(i)) {
                    // Index 0 uses title 37 and every other index title 38, each quoted on its own
                    // line.
                    strCongratulations = strCongratulations + ENTER + "\"" + DrawText.textsAll[3][i == 0 ? 37 : 38] + "\"";
                }
                // The flag is cleared and settings saved after each attempt, even when
                // unlockAchievement returns false.
                tmpAchievements[i] = 0;
                saveSettings();
            }
        }
        String strMessage;
        // An empty list shows text 43; otherwise text 36 is followed by the unlocked titles.
        if (strCongratulations.length() < 1) {
            strMessage = DrawText.textsAll[3][43];
        } else {
            strMessage = DrawText.textsAll[3][36] + strCongratulations;
        }
        enableDialogWindow(null, strMessage, MENU_HC_BACK, false, true, 10, false, true);
    }
}
