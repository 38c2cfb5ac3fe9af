package com.jalrorel.game.artofwar2.s2;
import java.util.Vector;

public class Render{
    final static byte
            MENU_HC_QUESTION,
            MENU_HC_CUSTOM_MENU,
            MENU_HC_CUSTOM_MENU_LOGIN_OR_REGISTER,
            MENU_HC_BACK,
            MENU_HC_CUSTOM_MENU_SELECT_OPEN_LEVEL;
    public static int iHCCustomMenuType;
    private static String ENTER;
    public static boolean bDWForward;

    private static final byte[] tmpAchievements;

    public static int bSMSStatus;
    public static String strSMSNumber;

    public static String strSMSText;
    public static String strSMSQuestion;
    public static int iSMSType;
    public int menu_curr;
    private boolean[] bOpenedCustomLevels;
    private Vector vDownloadedCustomLevels;
    int level_curr;
    int licence_curr;
    Ai ai;
    private boolean bRankUp;
    GreatCanvas canv;
    short cur_dyn;
    byte group_x, group_y, cur_x, cur_y;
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
    int menu_first_line;
    int menu_on_screen_count;
    int menu_pos;
    short panel_curr;
    byte[] menu_unit_count = new byte[5];
    DrawText text_new_;
    int menu_count;
    boolean text_to_built;
    boolean panel_is_text;
    boolean menu_to_built;

    void touchMiscActions() {
        // Each touch request flag is cleared after it is handled, so it runs only once.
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
            // un_groups[0][50] holds the unit count of group 0. Only units with flag bits 0x60
            // clear and a non-negative table entry are considered. Mode 0 marks a unit when the
            // entry is greater than its current value, and mode 1 when it is smaller.
            for (int j = 0;
                 j < un_groups[0][50]; j++) {
                if ((un[un_groups[0][j] + 2929] & 0x60) == 0)
                    if (misc_data[misc_data_off[52] + un[un_groups[0][j] + 2323]] >= 0)
                        if ((context_moves_to_siege == 0
                                && misc_data[misc_data_off[52] + un[un_groups[0][j] + 2323]] > un[un_groups[0][j] + 2323])
                                || (context_moves_to_siege == 1
                                && misc_data[misc_data_off[52] + un[un_groups[0][j] + 2323]] < un[un_groups[0][j] + 2323])) {
                            un[un_groups[0][j] + 2929] |= (byte) 0x20;
                        }
            }
            touch_siege_mode = false;
        }
    }

    void touchDragResult() {
        if (canv.game_state == 1 && panel_curr == -1) {
            // scroll the map one step at a time until the drag position is reached
            while (touch_drag_x_diff != touch_drag_x || touch_drag_y_diff != touch_drag_y) {
                touchMove(touch_drag_x_diff - touch_drag_x, touch_drag_y_diff - touch_drag_y);
                if (touch_drag_x_diff != touch_drag_x)
                    touch_drag_x += (touch_drag_x_diff > touch_drag_x) ? 1 : -1;
                if (touch_drag_y_diff != touch_drag_y)
                    touch_drag_y += (touch_drag_y_diff > touch_drag_y) ? 1 : -1;
            }
        } else if (canv.game_state == 1 && panel_curr >= 0) {
            if (touch_drag_dir == 0) {
                movePanelUpDown(touch_drag_count_diff - touch_drag_count);
            } else {
                movePanelLeftRight(touch_drag_count_diff - touch_drag_count);
            }

            // Stores the applied count so the next drag event moves only by the new delta.
            touch_drag_count = touch_drag_count_diff;
        } else if (canv.game_state == 0) {
            if (touch_drag_dir == 0) {
                moveMenuUpDown(touch_drag_count_diff - touch_drag_count);
            } else {
                if (menu_curr == 62) {
                    // Adding 10 * menu_count keeps the dividend non-negative, so Java's % cannot
                    // give a negative index for drags of up to 10 * menu_count steps back, and the
                    // position wraps around. Example: menu_count 4, menu_pos 1, drag -3 gives (1 +
                    // 40 - 3) % 4 = 2. menu_count must be non-zero or % throws
                    // ArithmeticException.
                    menu_pos = (menu_pos + 10 * menu_count + touch_drag_count_diff - touch_drag_count) % menu_count;
                    menu_to_built = true;
                }
            }
            touch_drag_count = touch_drag_count_diff;
        }
    }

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
            } else {
                if (menu_curr == 62) {
                    menu_pos = (menu_pos + 10 * menu_count + touch_drag_count_diff - touch_drag_count) % menu_count;
                    menu_to_built = true;
                }
            }
            touch_drag_count = touch_drag_count_diff;
        }
    }

    void movePanelUpDown(int diff) {
        if (panel_is_text || (ImageFont.defaultFont && panel_curr == 137))
            text_new_.rawtext_first_line = ai.putInConstraints(
                    text_new_.rawtext_first_line + diff, 0,
                    text_new_.rawtext_lines_count - text_new_.rawtext_lines_on_screen);
        else if (panel_curr == 135) {
            menu_unit_count[menu_pos] = (byte) ai.putInConstraints(menu_unit_count[menu_pos] + diff, 0, misc_data[misc_data_off[130] + licence_curr]);
        }
    }

    void movePanelLeftRight(int diff) {
        if (panel_curr == 137) {
            // The diff != 0 test also keeps diff / Math.abs(diff), which is +1 or -1, from
            // dividing by zero.
            if (un[-cur_dyn + 6868] < 0 && diff != 0) {
                int i = 0;
                while (i < Math.abs(diff)) {
                    // Steps through upgrades one at a time in the drag direction. A negative
                    // result from keyUpgradeNext leaves menu_pos unchanged for that step.
                    if (keyUpgradeNext(menu_pos, diff / (Math.abs(diff)))>=0) {
                        menu_pos = keyUpgradeNext(menu_pos, diff / (Math.abs(diff)));
                        text_to_built = true;
                    }
                    i++;
                }
            }
        } else if (panel_curr != 140 && panel_curr != 139)
            menu_pos = ai.putInConstraints(menu_pos + diff, 0, menu_count - 1);
    }

    void moveMenuUpDown(int diff) {
        // Tests bit (menu_curr & 7) of byte (menu_curr >> 3) in the table at misc_data_off[89].
        // For menu 62 that is bit 6 of byte 7. A clear bit scrolls list items, and menu_pos
        // follows the first line. A set bit scrolls text lines.
        if ((misc_data[misc_data_off[89] + (menu_curr >> 3)] & (1 << (menu_curr & 7))) == 0)
            menu_pos = menu_first_line = ai.putInConstraints(menu_first_line + diff, 0, menu_count - menu_on_screen_count);
        else
            text_new_.rawtext_first_line = ai.putInConstraints(
                    text_new_.rawtext_first_line + diff, 0,
                    text_new_.rawtext_lines_count - text_new_.rawtext_lines_on_screen);
    }

    void touchGroup(int x, int y, int dx, int dy, boolean end) {
        // convert screen coordinates of the selection rectangle into map cells
        cur_x = (byte) ((x + (ai.scr_x + 8 == ai.map_w ? 0 : 0)) / 30 + ai.scr_x);
        // When the view touches the bottom edge of the map, the cell row is shifted by (20 - H %
        // 20) % 20. H is SSZ_H, or SSZ_H - 30 without double painting. Example: H = 290 gives 10,
        // H = 300 gives 0. Without double painting, 15 pixels are also taken off the top.
        cur_y = (byte) ((y +
                (ai.scr_y + ai.scr_h_curr == ai.map_h ? (20 - (canv.PORT_DOUBLE_PAINT ? GreatCanvas.SSZ_H : (GreatCanvas.SSZ_H - 15 - 15)) % 20) % 20 : 0)
                - (canv.PORT_DOUBLE_PAINT ? 0 : 15)) / 20 + ai.scr_y);
        group_x = (byte) (((x + dx) + (ai.scr_x + 8 == ai.map_w ? 0 : 0)) / 30 + ai.scr_x);
        group_y = (byte) (((y + dy + (ai.scr_y + ai.scr_h_curr == ai.map_h ? (20 - (canv.PORT_DOUBLE_PAINT ? GreatCanvas.SSZ_H : (GreatCanvas.SSZ_H - 15 - 15)) % 20) % 20 : 0)) -
                (canv.PORT_DOUBLE_PAINT ? 0 : 15)) / 20 + ai.scr_y);
        // Only the final event of a drag commits the selection. Earlier calls just update the
        // corner cells.
        if (end) {
            getGroup(group_x, group_y, cur_x, cur_y);
            group_x = -1;
            canv.click_count = 0;
        }
    }

    void touchText(int dir) {
        if (dir < 0 && !text_new_.txt_start)
            text_new_.rawtext_first_line--;
        if (dir > 0 && !text_new_.txt_end)
            text_new_.rawtext_first_line++;
    }

    // scrolls the map by one cell and shifts the explosion buffers accordingly
    void touchMove(int dx, int dy) {
        if (dx < 0 && ai.scr_x > 0) {
            int i;
            ai.scr_x--;

            // Copies from the highest column down, so no source column is overwritten before it is
            // read. The shift in the other direction copies upward for the same reason.
            for (i = 10; i > 0; i--)
                for (int j = 0; j < GreatCanvas.scr_h + 2; j++)
                    map_boom[j][i] = map_boom[j][i - 1];

            for (int j = 0; j < GreatCanvas.scr_h + 2; j++)
                map_boom[j][0] = -1;

            // Explosions have a column in booms[2] and a row in booms[3]. Any that leave the
            // 11-column window, or the scr_h + 2 row window, are dropped by setting booms[1] and
            // booms[6] to -1.
            for (i = 0; i < 50; i++)
                if (booms[1][i] != -1) {
                    booms[2][i]++;
                    if (booms[2][i] >= 11)
                        booms[6][i] = booms[1][i] = -1;
                }
            // 15 and 10 are half of the 30x20 cell size used in touchGroup.
            if (canv.PORT_DOUBLE_PAINT)
                canv.draw_dx = -15;

            // A single scroll records its direction code, 0 to 3. A second scroll before draw_back
            // is reset to -1 turns it into 4.
            draw_back = (draw_back == -1 ? (byte) 0 : (byte) 4);
        }
        if (dx > 0 && ai.scr_x + 8 < ai.map_w) {
            ai.scr_x++;
            int i, j;
            for (i = 0; i < 10; i++)
                for (j = 0; j < GreatCanvas.scr_h + 2; j++)
                    map_boom[j][i] = map_boom[j][i + 1];

            for (j = 0; j < GreatCanvas.scr_h + 2; j++)
                map_boom[j][10] = -1;

            for (i = 0; i < 50; i++)
                if (booms[1][i] != -1) {
                    booms[2][i]--;
                    if (booms[2][i] < 0)
                        booms[6][i] = booms[1][i] = -1;
                }
            if (canv.PORT_DOUBLE_PAINT)
                canv.draw_dx = 15;

            draw_back = (draw_back == -1 ? (byte) 1 : (byte) 4);
        }
        if (dy < 0 && ai.scr_y > 0) {
            int i, j;
            ai.scr_y--;
            for (i = 0; i < 11; i++)
                for (j = GreatCanvas.scr_h + 2 - 1; j > 0; j--)
                    map_boom[j][i] = map_boom[j - 1][i];

            for (j = 0; j < 11; j++)
                map_boom[0][j] = -1;

            for (i = 0; i < 50; i++)
                if (booms[1][i] != -1) {
                    booms[3][i]++;
                    if (booms[3][i] >= GreatCanvas.scr_h + 2)
                        booms[6][i] = booms[1][i] = -1;
                }
            if (canv.PORT_DOUBLE_PAINT)
                canv.draw_dy = -10;

            draw_back = (draw_back == -1 ? (byte) 2 : (byte) 4);
        }
        if (dy > 0 && ai.scr_y + ai.scr_h_curr < ai.map_h) {
            int i, j;
            ai.scr_y++;

            for (i = 0; i < 11; i++)
                for (j = 0; j < GreatCanvas.scr_h + 2 - 1; j++)
                    map_boom[j][i] = map_boom[j + 1][i];

            for (j = 0; j < 11; j++)
                map_boom[GreatCanvas.scr_h + 2 - 1][j] = -1;

            for (i = 0; i < 50; i++)
                if (booms[1][i] != -1) {
                    booms[3][i]--;
                    if (booms[3][i] < 0)
                        booms[6][i] = booms[1][i] = -1;
                }
            if (canv.PORT_DOUBLE_PAINT)
                canv.draw_dy = 10;

            draw_back = (draw_back == -1 ? (byte) 3 : (byte) 4);
        }
    }

    private byte[] misc_data;
    private short[] misc_data_off;
    private byte[] un;
    private byte[][] un_groups;
    private byte[][] booms;
    private byte[][] map_boom;
    boolean touch_group_x_set;
    byte context_moves_to_siege;
    boolean touch_centry_on_group;
    boolean touch_siege_mode;
    int touch_drag_count;
    int touch_drag_count_diff;
    int touch_drag_x_diff;
    int touch_drag_y_diff;
    int touch_drag_x;
    int touch_drag_y;
    byte touch_x, touch_y;
    byte touch_drag_dir;
    byte draw_back;

    public void enableDialogWindow(final String strHeader, final String strText, final int iPrevMenu, final boolean bLSK, final boolean bRSK,
                                   final int iProc, boolean bRedrawNow, boolean bMenuBack) {
        // An open dialog is closed first, so game_state and the menu are restored before they are
        // recorded again. A dialog opened over another one therefore returns to the state from
        // before the first one, not to the first dialog.
        if (canv.game_state==0)
            if (menu_curr == MENU_HC_QUESTION)
                disableDialogWindow ();
        strDialogWindowText = strText;
        strDialogWindowHeader = strHeader;
        iDialogWindowPrevMenu = iPrevMenu;
        bDialogWindowLSK = bLSK;
        bDialogWindowRSK = bRSK;
        iDialogWindowProc = Ai.bDEFENCE111 ? 2 : iProc;
        iDialogWindowResult = 0;
        bDialogWindowMenuBack = bMenuBack;
        // Must run before game_state is forced to 0 below, or closing the dialog would always
        // restore state 0.
        iDialogWindowGameState = canv.game_state;
        text_to_built=true;
        draw_back=4;

        // Sound is stopped only for proc 1. disableDialogWindow restarts it under the same
        // condition.
        if (iDialogWindowProc==1 && SoundManager.SoundIsOn) {
            canv.stopSound();
            Thread.yield();
        }

        canv.game_state = 0;
        setMenu(MENU_HC_QUESTION, true);
        if (bRedrawNow) {
            renderMenu();
            canv.redraw();
        }
    }
    public void disableDialogWindow () {
        if (canv.game_state==0)
            if (menu_curr == MENU_HC_QUESTION) {
                if (iDialogWindowProc==1 && SoundManager.SoundIsOn)
                    canv.initSound();

                strDialogWindowText=null;
                strDialogWindowHeader=null;
                bDialogWindowLSK=false;
                bDialogWindowRSK=false;
                iDialogWindowProc=-1;
                draw_back=4;
                canv.game_state = iDialogWindowGameState;
                // A previous menu of -1 leaves the current menu in place.
                if (iDialogWindowPrevMenu>-1)
                    setMenu(iDialogWindowPrevMenu,bDWForward);
                // bDWForward applies to one close only.
                bDWForward=false;
            }
    }
    private void performKeyMenuDialogWindow(final boolean bLSK) {
        // Consumes the key. A soft key that the dialog has not enabled does nothing.
        canv.key_code = -1;
        if (bLSK && bDialogWindowLSK || !bLSK && bDialogWindowRSK) {
            if (bLSK)
                iDialogWindowResult = 1;
            else
                iDialogWindowResult = 2;

            switch (Ai.bDEFENCE111?2:iDialogWindowProc) {
                case 1:
                case 0: // just LSK for OK
                    disableDialogWindow();
                    return;
                case 2: // quit game after send sms
                    if (bLSK) {
                        try {
                            if (sendSMSMessage(Porting.defenceSMSParams[2],Porting.defenceSMSParams[3]+Porting.getDefenceSMSPostfix())) {
                                enableDialogWindow(null, DrawText.textsAll[3][6], -1, false, false, 0,true, true);
                            }
                            else {
                                enableDialogWindow(null, DrawText.textsAll[3][7], -1, false, false, 0,true, true);
                            }
                        } catch(Exception e) {}
                        // The result dialog is already drawn, because bRedrawNow is true, and
                        // stays on screen about three seconds before the game stops. Exceptions
                        // from sending are ignored so the stop still happens.
                        Porting.pause(2999);
                    }
                    Porting.gc();
                    canv.stop(null);
                    return;
                case 3: // sms charging
                    if (Porting.bSmsJava) {
                        if (bLSK) {
                            // A type 2 charge with no number asks the user for one. A null answer
                            // cancels the dialog.
                            if (iSMSType==2 && (strSMSNumber==null || strSMSNumber.length()<1)) {
                                strSMSNumber = canv.getEnteredSMSNumber();
                                if (strSMSNumber == null) {
                                    disableDialogWindow ();
                                    return;
                                }
                            }

                            // Closed before sending because sendSMSMessage opens and closes its
                            // own wait dialog.
                            disableDialogWindow ();

                            if (sendSMSMessage(strSMSNumber, strSMSText)) {
                                bSMSStatus=1;
                                int mnuBack = iSMSType==1 ? MENU_HC_CUSTOM_MENU_SELECT_OPEN_LEVEL : MENU_HC_BACK;
                                enableDialogWindow(null, DrawText.textsAll[3][6], mnuBack, false, true, iSMSType==3?8:0,false, true);
                                processSMS_OK();
                                // The number is cleared only after success. On failure it is kept,
                                // and the dialog with proc 3 lets LSK retry the same send.
                                strSMSNumber=null;
                            } else {
                                bSMSStatus=2;
                                final String smsFail =
                                    DrawText.textsAll[3][7]+"&"+DrawText.textsAll[3][8];
                                enableDialogWindow(null, smsFail, MENU_HC_BACK,true, true, 3,false, true);
                            }
                        }
                        else {
                            strSMSNumber=null;
                            disableDialogWindow ();
                        }
                    }
                    return;
                case 4:
                    final int iDialogWindowProc = this.iDialogWindowProc;
                    disableDialogWindow ();
                    if (bLSK)
                        try {
                            // oDialogWindowData is expected to be an Integer. A failing cast or
                            // download is ignored.
                            final int lev = ((Integer)oDialogWindowData).intValue();
                            downloadLevel(lev);
                        } catch(Exception e) {}
                    oDialogWindowData = null;
                    return;
                case 6:
                    boolean bMapDeleted = false;
                    if (bLSK) {
                        final String level_name = (String)oDialogWindowData;
                        final int level_id = getDownloadedLevelID(level_name);
                        if (level_id>-1) {
                            final int size = vDownloadedCustomLevels.size();
                            for (int i=0; i<size; i++)
                                if (level_name.equals(((String[])vDownloadedCustomLevels.elementAt(i))[1])) {
                                    vDownloadedCustomLevels.removeElementAt(i);
                                    break;
                                }
                            saveSettings();
                            bMapDeleted = true;
                            deleteMap (level_id+6);
                        }
                    }

                    disableDialogWindow ();

                    // The list is one entry shorter, so the cursor moves up, but never below 0.
                    if (bMapDeleted && --menu_pos<0)
                        menu_pos=0;
                    oDialogWindowData=null;
                    return;

                case 7: // WAP contact
                    if (Porting.bWapJava) {
                        // The game is left only when a support URL is set and no defence URL is.
                        if (bLSK && Porting.strSupportURL!=null && Porting.strDefenceWapUrl==null) {
                            canv.nullSound();
                            canv.game_state=-2;
                            canv.stop(Porting.strSupportURL);
                        }
                        else
                            disableDialogWindow();
                    }
                    return;
                case 13:
                    disableDialogWindow ();
                    if (YourCraft.enabled())
                        showAchievements(YourCraft.getCurrent(),bLSK);
                    return;

                case 11: // enter login or registration
                    if (bLSK) {
                        disableDialogWindow ();
                        processYCAction (YourCraft.getCurrent(),false);
                    }
                // Case 11 falls through into this case. With LSK, case 11 does its action, and the
                // !bLSK test here is false, so it only returns. With RSK, case 11 does nothing and
                // this case closes the dialog.
                case 10:
                    if (!bLSK) {
                        disableDialogWindow ();
                        if (menu_curr==MENU_HC_CUSTOM_MENU && iHCCustomMenuType==MENU_HC_CUSTOM_MENU_LOGIN_OR_REGISTER)
                            setMenu(MENU_HC_BACK,false);
                    }
                    return;


                case 12: // recover_password
                    disableDialogWindow ();
                    if (bLSK)
                        recoverPassword();
                    return;

                case 8: // check balance responding to pay online
                    if (YourCraft.enabled() && !YourCraft.bLocalAccountMode) {
                        disableDialogWindow ();
                        enableDialogWindow(null, DrawText.textsAll[1][44], MENU_HC_BACK, false, false, 1,true, true);
                        // Shows a wait dialog for three seconds before the balance request. The
                        // final disableDialogWindow closes it on every path.
                        Porting.pause(3000);
                        try {
                            YourCraft.getCurrent().getBalance(true);
                        } catch(YourCraft yourcraft) {}
                    }
                    disableDialogWindow ();
                    return;

                case 9:
                    disableDialogWindow ();
                    if (bLSK && YourCraft.enabled())
                        YCAction(1);
                    return;
            }
        }
    }

    public void toSMSDialog(String strQuestion, final String strNumber, final String strMessage, int iType) {
        // Does nothing, and opens no dialog, without SMS support or with any null argument.
        if (!Porting.bSmsJava || strQuestion==null || strNumber==null || strMessage==null)
            return;

        strSMSNumber=strNumber;
        strSMSText=strMessage;
        strSMSQuestion=strQuestion;
        iSMSType=iType;
        bSMSStatus=0;
        enableDialogWindow(null, strSMSQuestion, MENU_HC_BACK, true, true, 3,false, true);
        // Clears the key that opened the dialog so it does not answer it.
        canv.key_code=-1;
    }

    public boolean sendSMSMessage (String strSMSNumber_, final String strSMSText_) {

        if (SoundManager.SoundIsOn)
            canv.stopSound();
        // Proc -1, so disableDialogWindow does not touch sound here. Sound is stopped and
        // restarted explicitly around the send.
        enableDialogWindow(null, DrawText.textsAll[3][5], MENU_HC_BACK, false, false, -1,true, true  );

        // The pauses around the send keep the wait message visible.
        Porting.pause(500);

        final boolean bSMSOK = SMSHandler.sendMessage(strSMSNumber_, strSMSText_);

        canv.redraw();
        Porting.pause(500);
        disableDialogWindow ();
        if (SoundManager.SoundIsOn)
            canv.initSound();
        return bSMSOK;
    }

    private void processSMS_OK() {
        if (Porting.bSmsJava)
            switch (iSMSType) {
                case 1:
                    bOpenedCustomLevels[level_curr]=true;
                    // Raises licence_curr while its threshold at misc_data_off[132] is below
                    // level_curr. It never goes past 2 here.
                    while (misc_data[misc_data_off[132] + licence_curr] < level_curr && licence_curr<2) {
                        licence_curr++;
                        bRankUp=true;
                    }
                    saveSettings();
                    break;
                case 3:
                    if (YourCraft.bLocalAccountMode)
                        YourCraft.getCurrent().addLocalCredits(Porting.iAddCrd);
                    break;
            }
    }
    private void processAchievements (final YourCraft yo) throws YourCraft {
        enableDialogWindow(null, DrawText.textsAll[1][44], MENU_HC_BACK, false, false, 1,true, true);
        Porting.pause(500);

        String strCongratulations = "";
        // Each pending entry is cleared and saved at once, even if unlocking fails. Entries
        // handled before an exception stay cleared.
        for (int i=0; i<tmpAchievements.length; i++)
            if (tmpAchievements[i]!=0) {
                if (yo.unlockAchievement (i))
                    strCongratulations+=ENTER+"\""+DrawText.textsAll[3][i==0?37:38]+"\"";
                tmpAchievements[i]=0;
                saveSettings();
            }

        final String strMessage;
        // No newly unlocked achievement selects the plain message.
        if (strCongratulations.length()<1)
            strMessage = DrawText.textsAll[3][43];
        else
            strMessage =
            DrawText.textsAll[3][36]
                +strCongratulations;
        enableDialogWindow(null, strMessage, MENU_HC_BACK, false, true, 10,false, true  );
    }

}
