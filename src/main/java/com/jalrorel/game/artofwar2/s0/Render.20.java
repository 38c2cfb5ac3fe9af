/*
 * Handles the soft-key actions of the custom-level and online-account menus, together with a set
 * of static checks on application properties. performKeyMenuHCCustom is the entry point. It
 * branches on iHCCustomMenuType, reads the label at menu_pos from mnuHCCustomMenu, and either
 * opens a dialog, runs a YourCraft server call or switches menus through setMenu. The YourCraft
 * type is also what its calls throw, and its message is shown in an error dialog. Downloaded
 * levels go into vDownloadedCustomLevels and into map slots at their server id plus 6, which is
 * how level_curr later finds them. The static helpers compare property values against a random
 * number from getRandomDelay and report the result as a string or a hash entry.
 */
package com.jalrorel.game.artofwar2.s0;

import com.jalrorel.game.artofwar2.MIDlet;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

/**
 * Mixes static state, shared with other code through package and public access, with instance
 * state that ties menu selections to level slots and dialogs.
 */
public class Render {
    static final byte MENU_HC_CUSTOM_MENU_LOGIN_OR_REGISTER;
    static final byte MENU_HC_CUSTOM_MENU_SELECT_DOWNLOAD_LEVEL;
    static final byte MENU_HC_BACK;
    static final byte MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_PLAY;
    static final byte MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_DELETE;
    static final byte MENU_HC_CUSTOM_MENU_CUSTOM_NEW;
    static final byte MENU_HC_CUSTOM_MENU_SELECT_OPEN_LEVEL;
    static final byte MENU_HC_CUSTOM_MENU_YOUR_CRAFT;
    /**
     * Labels of the custom menu now on screen; menu_pos indexes it, and several branches look for
     * icon markers inside these strings.
     */
    public static String[] mnuHCCustomMenu;
    /**
     * Target menu for each item in mnuHCCustomMenu, or -1 when the item has no menu to open; used
     * only when the left soft key was not handled by a branch.
     */
    public static int[] iHCCustomMenuToMenu;
    public static int iHCCustomMenuType;
    /**
     * The two flags gate the left and right soft keys: a press whose flag is false is ignored
     * entirely.
     */
    public static boolean bHCCustomMenuLSK;
    public static boolean bHCCustomMenuRSK;
    public static int iHCCustomMenuSelectedItem;
    private static String ICO_GREEN_CHECK;
    private static String ICO_YELOW_CHECK;
    private static String ICO_DOWNLOADABLE;
    private static String ENTER;
    /**
     * Filled by syncAchievements, after which its first two entries are reset to zero before the
     * settings are saved.
     */
    private static final byte[] tmpAchievements;
    static byte[] str_b1Vendor;
    static byte[] str_b3NoUse2;
    static byte[] str_b6NoUse3;
    static byte[] str_b9NoUse4;
    public static final Random rand;
    /**
     * Holds two ints; isDemoVersion reports a full version only while both entries are equal, and
     * setDemoVersion increments the second one.
     */
    private static final int[] DEMO_TEST;
    /**
     * Either an index into bOpenedCustomLevels or, for a downloaded level, its server id plus 6.
     */
    int level_curr;
    int licence_curr;
    int menu_pos;
    private int z;
    private boolean[] bOpenedCustomLevels;
    /**
     * Each element is a String[] of {server id, name}; it is searched by id in isLevelDownloaded
     * and by name in getDownloadedLevelID.
     */
    private Vector vDownloadedCustomLevels;
    private String strCurrentDownloadedLevelName;
    /**
     * Column-major table from parseServerLevelsInfo: row 0 ids, row 1 names, row 2 prices, row 3
     * purchase flags, with one column per menu item.
     */
    private String[][] strLevels2DownloadOnServer;
    private boolean bRankUp;
    /**
     * Context for the confirm dialog that is open: the label of the level to delete, or an Integer
     * menu position for a purchase.
     */
    private Object oDialogWindowData;
    /**
     * Pending action (0 account menu, 1 achievements, 2 hi score), kept so that processYCAction
     * can run it once a login succeeds.
     */
    private int iYCLoginAct;
    GreatCanvas canv;

    /**
     * Returns a random value in getRandomDelay's range and records the outcome in hash under the
     * property name decoded from str_b1Vendor. The reference value comes from
     * Porting.strman_items, decoded with xorParam. A mismatch that the alternate property does
     * match stores the negated value, but the positive value is still returned. A match stores
     * several values in turn under the same key, so only the last check, "1.0" or "2.0", remains.
     * An exception before the reference lookup succeeded negates the return value and stores it;
     * one after the lookup leaves the hash untouched.
     */
    static int eVerifyVendor(MIDlet midlet, Hashtable hash, String propertyName, int xorParam) {

        int iRet = getRandomDelay();
        String strPropertyValue = null;

        try {
            String strVendorKey = new String(str_b1Vendor);
            String strVendor = midlet.getAppProperty(strVendorKey);
            strPropertyValue = (String) Porting.strman_items.get(propertyName);
            String strVendorEtalon = new String(YourCraft.hexToBytes(strPropertyValue, xorParam, false));

            if (!strVendor.equals(strVendorEtalon)) {
                String temp = new String(str_b3NoUse2);
                if (midlet.getAppProperty(temp).equals(strVendorEtalon)) {
                    hash.put(strVendorKey, "" + (-iRet));
                }
            } else {
                hash.put(strVendorKey, "" + iRet);
                String temp = new String(str_b6NoUse3);
                if (midlet.getAppProperty(temp).equals("1.1")) {
                    hash.put(strVendorKey, "1.1");
                } else {
                    hash.put(strVendorKey, "1.0");
                }
                String temp1 = new String(str_b9NoUse4);
                if (midlet.getAppProperty(temp1).equals("1.0")) {
                    hash.put(strVendorKey, "1.0");
                } else {
                    hash.put(strVendorKey, "2.0");
                }
            }
        } catch (Exception e) {
            if (strPropertyValue == null) {
                iRet = -iRet;
                hash.put(new String(str_b1Vendor), "" + iRet);
            }
        }
        return iRet;
    }

    static int getRandomDelay() {
        // The remainder lies in -98110..98110, so after abs and the offset the result is always
        // between 199876 and 297986 and never negative.
        return Math.abs(rand.nextInt() % 98111) + 199876;
    }

    /**
     * With test1 = 200000, DEMO_TEST = {5, 5} gives test2 = 200005 and 200005 - 5 == test1, so
     * false; any difference between the two entries yields true. A negative sum, reachable only by
     * overflow, also counts as demo.
     */
    public static final boolean isDemoVersion() {
        int test1 = getRandomDelay();
        int test2 = test1 + DEMO_TEST[0];
        return test2 < 0 || test2 - DEMO_TEST[1] != test1;
    }

    public static final String setDemoVersion() {
        // Returns the old value of the second entry as text, then increments it, which changes the
        // isDemoVersion result unless the entries become equal.
        return "" + DEMO_TEST[1]++;
    }

    /**
     * Returns "." when isDemoVersion is true and "" otherwise; the loop runs twice only for a null
     * argument, and the argument takes part only in the break test.
     */
    public static final String getDemoSign(String not_used) {
        String ret_val = "";
        for (int i = 0; i < (not_used == null ? 2 : 1); i++) {
            if (isDemoVersion()) {
                ret_val = ".";
                if (!ret_val.equals(not_used)) {
                    break;
                }
            }
        }
        return ret_val;
    }

    /**
     * Checks each id in Ai.strDefenceParamID through Porting.getProperty and returns "." as soon
     * as one reports a positive value. Any exception stops the scan and keeps the result found so
     * far, so an early failure yields "".
     */
    public static final String getDefenceSign(String not_used) {
        String ret_val = "";
        try {
            int lDefenceDly = getRandomDelay();
            for (int i = 0; i < Ai.strDefenceParamID.length; i++) {
                boolean bJadOrSFVal = Porting.getProperty(Ai.strDefenceParamID[i], Math.abs(lDefenceDly)) > 0;
                if (bJadOrSFVal) {
                    ret_val = ".";
                    if (!ret_val.equals(not_used)) {
                        break;
                    }
                }
            }
        } catch (Exception e) {
        }
        return ret_val;
    }

    /**
     * With bSynch the achievements are first pushed through syncAchievements while the
     * textsAll[1][44] dialog is shown, and the settings are saved after the reset.
     */
    private void showAchievements(YourCraft yo, boolean bSynch) {
        try {
            if (bSynch) {
                enableDialogWindow(null, DrawText.textsAll[1][44], MENU_HC_BACK, false, false, 1, true, true);
                Porting.pause(500);
                yo.syncAchievements( tmpAchievements );
                tmpAchievements[0] = tmpAchievements[1] = 0;
                saveSettings();

                // The later enableDialogWindow call needs the synchronisation dialog closed first.
                disableDialogWindow();    // prepare window to create a new one
            }
            
           byte[] ach = yo.getAchievements( false );
           // Counts entries equal to 1 for the "cnt/total" title; only the first two achievements
           // get named lines with a check icon.
           int cnt = 0;
           for (int i=0; i<ach.length; i++)
               if (ach[i] == 1) cnt++;
           
           String ach1 = "\"" + DrawText.textsAll[3][37] + "\"" + ((ach[0] == 1) ? ICO_GREEN_CHECK : "");
           String ach2 = "\"" + DrawText.textsAll[3][38] + "\"" + ((ach[1] == 1) ? ICO_GREEN_CHECK : "");
           
           enableDialogWindow(DrawText.textsAll[3][35] + ": " + cnt + "/" + ( YourCraft.iAchievementsCnt ), 
                   ach1 + ENTER + ENTER + ach2, MENU_HC_BACK, false, true, 10, false, true);
        } catch (YourCraft excYC) {
            enableDialogWindow(DrawText.textsAll[3][18], excYC.getMessage(), MENU_HC_BACK, false, true, 10, false, true);
        }
    }

    /**
     * A logged-in session runs the action at once; otherwise the action waits in iYCLoginAct while
     * the login/register menu is shown.
     */
    private void YCAction(int act) {
        iYCLoginAct = act;
        if ( YourCraft.loggedInSession() ) {
            processYCAction( YourCraft.getCurrent(), false );
        } else {
            setMenu(MENU_HC_CUSTOM_MENU_LOGIN_OR_REGISTER, true);
        }
    }

    /**
     * bJustLoggedIn is true only when called right after a successful login from
     * performKeyMenuHCCustom, and it turns the hi-score action into showing achievements.
     */
    private void processYCAction(YourCraft yo, boolean bJustLoggedIn) {
        String err = null;
        try {
            switch (iYCLoginAct) {
                case 0: // login or register
                    setMenu(MENU_HC_CUSTOM_MENU_YOUR_CRAFT, true);
                    break;

                case 1: // achievements
                    processAchievements(yo);
                    break;

                case 2: // hi score
                    if (bJustLoggedIn) {
                        // show achievements just after login
                        showAchievements(yo, false);
                    } else {
                        enableDialogWindow(null, DrawText.textsAll[3][42], MENU_HC_BACK, true, true, 13, true, true);
                    }
                    break;
            }
        } catch (YourCraft excYC) {
            err = excYC.getMessage();
        } catch (Exception e){
            // Exceptions not thrown as YourCraft are reported with the fixed code "1012" in the
            // same error dialog.
            err = "1012";
        }
        
        if (err != null) {
            enableDialogWindow(DrawText.textsAll[3][18], err + ENTER + DrawText.textsAll[3][8], MENU_HC_BACK, true, true, 11, false, true);
        }
    }

    /**
     * A true result from passwordRecovery shows a confirmation; false simply closes the progress
     * dialog, and an error replaces it with an error dialog.
     */
    private void recoverPassword() {
        enableDialogWindow(null, DrawText.textsAll[1][44], MENU_HC_BACK, false, false, 1, true, true);
        try {
            if (YourCraft.passwordRecovery()) {
                enableDialogWindow(null, DrawText.textsAll[3][50], MENU_HC_BACK, false, true, 0, false, true);
            } else {
                disableDialogWindow();
            }
        } catch (YourCraft excYC) {
            enableDialogWindow(DrawText.textsAll[3][18], excYC.getMessage(), MENU_HC_BACK, false, true, 0, false, true);
        }
    }

    private void performKeyMenuHCCustom(boolean bLSK) {
        // The key is consumed at entry and again after handling, so the same press is not
        // processed twice.
        canv.key_code = -1;
        // bHandled: the selected item was processed here; bRSKHandled: the right soft key must not go back
        boolean bHandled = false, bRSKHandled = false;
        // Nothing happens, not even the back action, when the pressed soft key is disabled for
        // this menu.
        if ((bLSK && bHCCustomMenuLSK || !bLSK && bHCCustomMenuRSK)) {
            
            if (iHCCustomMenuType == MENU_HC_CUSTOM_MENU_LOGIN_OR_REGISTER) {
                boolean bRegister = false;
                int ind = menu_pos;
                
                // Labels are matched by reference (==) against the text table, so this works only
                // while the menu array holds those exact String objects; otherwise ind keeps the
                // raw menu position.
                if (null != mnuHCCustomMenu) {
                    if (mnuHCCustomMenu[menu_pos] == DrawText.textsAll[3][14]) {
                        ind = 0;
                    } else if (mnuHCCustomMenu[menu_pos] == DrawText.textsAll[3][15]) {
                        ind = 1;
                    } else if (mnuHCCustomMenu[menu_pos] == DrawText.textsAll[3][46]) {
                        ind = 2;
                    } else if (mnuHCCustomMenu[menu_pos] == DrawText.textsAll[0][2]) {
                        ind = 3;
                    }
                }

                switch ( ind ) {
                    case 1: // registration
                    case 0: // login
                        if ( bLSK ) {
                            bRegister = (ind == 1);
                            enableDialogWindow(null, DrawText.textsAll[1][44], MENU_HC_BACK, false, false, 1, true, true);
                            YourCraft yo = null;
                            try {
                                yo = YourCraft.getNew(bRegister);
                                disableDialogWindow();
                            } catch (YourCraft excYC) {
                                // Error code 3 adds a recovery hint and a confirm-able dialog of
                                // type 12, except when YourCraft.bUserJadMode is set.
                                boolean recover = (excYC.getError() == 3) && !YourCraft.bUserJadMode;
                                enableDialogWindow(DrawText.textsAll[3][18], excYC.getMessage() + (recover ? (ENTER + DrawText.textsAll[3][47]) : ""), MENU_HC_BACK, recover, true, recover ? 12 : 0, false, true);
                            }
                            // processYCAction runs only after getNew succeeded, so the pending
                            // iYCLoginAct resumes right after login.
                            if (null != yo) {
                                processYCAction(yo, true);
                            }
                            bHandled = true;
                        }
                    break;

                    case 2: // recovery
                        if ( bLSK ) {
                            recoverPassword();
                            bHandled = true;
                        }
                    break;

                    case 3: // help
                        if ( bLSK ) {
                            enableDialogWindow(DrawText.textsAll[0][2], DrawText.textsAll[3][13], MENU_HC_BACK, false, true, 0, false, true);
                            bHandled = true;
                        }
                    break;
                }
            } else if (iHCCustomMenuType == MENU_HC_CUSTOM_MENU_YOUR_CRAFT) {
                if (bLSK) { // downloading custom levels

                    // Items are chosen by position: 0 downloads the server list, 1 starts the
                    // add-credits SMS, and 2 opens the profile URL.
                    switch (menu_pos) {
                        case 0: // download map
                            enableDialogWindow(null, DrawText.textsAll[1][44], MENU_HC_BACK, false, false, 1, true, true);
                            // Memory is collected and the dialog given time to draw before the
                            // server list of up to 1000 entries is requested.
                            Porting.gc();
                            Porting.pause(500);
                            try {
                                YourCraft yo = YourCraft.getCurrent();
                                String[] strServerLevels = yo.listContent("id;name;price;is_purchased", "id", 0, 1000);
                                Porting.gc();
                                disableDialogWindow();
                                // The selection menu opens only when the list is non-empty and
                                // every row parsed; the assignment stores the table for later
                                // purchase and download steps.
                                if (null != strServerLevels && strServerLevels.length > 0
                                        && null != (strLevels2DownloadOnServer = parseServerLevelsInfo(strServerLevels))) {
                                    setMenu(MENU_HC_CUSTOM_MENU_SELECT_DOWNLOAD_LEVEL, true);
                                } else {
                                    enableDialogWindow(null, DrawText.textsAll[1][40], MENU_HC_BACK, false, true, 0, false, true);
                                }
                            } catch (YourCraft excYC) {
                                enableDialogWindow(DrawText.textsAll[3][18], excYC.getMessage(), MENU_HC_BACK, false, true, 0, false, true);
                            }
                            break;

                        case 1: // add credits
                            if (Porting.strSMSAddMoneyParams != null) {
                                String strTMP = Porting.stringReplace(DrawText.textsAll[3][34], "[SMS_COST]", Porting.strSMSAddMoneyParams[3]);
                                try {
                                    toSMSDialog(strTMP, Porting.strSMSAddMoneyParams[1], Porting.strSMSAddMoneyParams[2]
                                            + YourCraft.getCurrent().getAddCreditsSMSPostfix(), 3);
                                } catch (YourCraft excYC) {
                                }
                            }
                            break;

                        case 2: // go to profile
                            if (!YourCraft.bLocalAccountMode) {
                                String url;
                                // The profile URL is skipped in local-account mode or when the
                                // server returns none; a platformRequest that returns true stops
                                // the canvas.
                                if (null != (url = YourCraft.getCurrent().getProfileURL())) {
                                    enableDialogWindow(null, DrawText.textsAll[3][9], MENU_HC_BACK, false, true, 1, true, true);
                                    Porting.gc();
                                    if (Porting.platformRequest(url)) {
                                        System.out.println("33333333333333333333");
                                        canv.stop(null);
                                    }
                                }
                            }
                            break;
                    }
                } else { // creating new custom level
                    setMenu(MENU_HC_CUSTOM_MENU_CUSTOM_NEW, false);
                }
                // Setting both flags means the right soft key here opens the new-level menu
                // instead of going back.
                bRSKHandled = true;
                bHandled = true;
            } else if (iHCCustomMenuType == MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_PLAY) {
                if (bLSK) {
                    // play custom level
                    int i_opened;
                    level_curr = -1;
                    // Labels without the downloadable marker are local slots; the n-th true entry
                    // of bOpenedCustomLevels is taken. With [true, false, true] and menu_pos 1,
                    // i_opened reaches 1 at i = 2, so level_curr = 2.
                    if (mnuHCCustomMenu[menu_pos].indexOf(ICO_DOWNLOADABLE) == -1) {
                        i_opened = -1;
                        for (int i = 0; i < bOpenedCustomLevels.length && level_curr == -1; i++) {
                            if (bOpenedCustomLevels[i]) {
                                i_opened++;
                            }
                            if (i_opened == menu_pos) {
                                level_curr = i;
                            }
                        }
                    } else {
                        // play downloaded level
                        strCurrentDownloadedLevelName = Porting.stringReplace(mnuHCCustomMenu[menu_pos], ICO_DOWNLOADABLE, "");
                        // Downloaded maps are stored at their server id plus 6, so id 12 gives
                        // level_curr 18.
                        level_curr = getDownloadedLevelID(strCurrentDownloadedLevelName) + 6;
                    }

                    if (level_curr > -1) {
                        // Menu 10 is opened only when a slot was found; otherwise level_curr stays
                        // -1.
                        setMenu(10, true);
                    }

                    bHandled = true;
                }
            } else if (iHCCustomMenuType == MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_DELETE) {
                if (bLSK) {
                    // delete custom level
                    oDialogWindowData = mnuHCCustomMenu[menu_pos];
                    // The label is stored so the confirm dialog (type 6) knows which level to
                    // delete.
                    enableDialogWindow(null, DrawText.textsAll[1][48], MENU_HC_BACK, true, true, 6, false, true);
                    bHandled = true;
                }
            } else if (iHCCustomMenuType == MENU_HC_CUSTOM_MENU_SELECT_DOWNLOAD_LEVEL) {
                if (bLSK) { // downloading level
                    // The label lets each outcome leave early with break after showing its dialog.
                    selection: {
                        if (mnuHCCustomMenu[menu_pos].indexOf(ICO_GREEN_CHECK) > -1) { // downloaded
                            enableDialogWindow(DrawText.textsAll[0][13], DrawText.textsAll[3][19], MENU_HC_BACK, false, true, 0, false, true);
                        } else if (mnuHCCustomMenu[menu_pos].indexOf(ICO_YELOW_CHECK) > -1) { // available to be downloaded
                            try {
                                downloadLevel(menu_pos);
                            } catch (Exception e) {
                            }
                        } else { // need addition info
                            // if user has enough money for downloading the level
                            // let ask some confirmation before download or go to make_sms menu if not enough money
                            String str;
                            try {
                                YourCraft yo = YourCraft.getCurrent();
                                int balance = yo.getBalance(false);
                                // A price that is missing or not numeric is treated as 0, so any
                                // non-negative balance passes the check.
                                int price = 0;
                                try {
                                    price = Integer.parseInt(strLevels2DownloadOnServer[2][menu_pos]);
                                } catch (Exception e) {
                                }
                                // With price 30 and balance 50, [S] becomes 30 and [B] becomes 50,
                                // and the Integer position is kept for confirm dialog type 4.
                                if (balance >= price) {
                                    String str1 = Porting.stringReplace(DrawText.textsAll[3][22], "[S]", strLevels2DownloadOnServer[2][menu_pos]);
                                    str1 = Porting.stringReplace(str1, "[B]", "" + balance);
                                    oDialogWindowData = new Integer(menu_pos);
                                    enableDialogWindow(DrawText.textsAll[0][13], str1, MENU_HC_BACK, true, true, 4, false, true);
                                    break selection;
                                }
                                // buy some credits
                                str = DrawText.textsAll[3][26] + "&";
                                str += DrawText.textsAll[3][31] + ": " + price + "&";
                                str += DrawText.textsAll[3][30] + ": " + balance + "&";
                                if (Porting.strSMSAddMoneyParams == null) {
                                    enableDialogWindow(DrawText.textsAll[0][13], str, MENU_HC_BACK, false, true, 0, false, true);
                                    break selection;
                                }
                                str += "&" + Porting.stringReplace(DrawText.textsAll[3][34], "[SMS_COST]", Porting.strSMSAddMoneyParams[3]);
                            } catch (YourCraft excYC) {
                                enableDialogWindow(DrawText.textsAll[3][18], excYC.getMessage(), MENU_HC_BACK, false, true, 0, false, true);
                                break selection;
                            }
                            try {
                                toSMSDialog(str, Porting.strSMSAddMoneyParams[1], Porting.strSMSAddMoneyParams[2]
                                        + YourCraft.getCurrent().getAddCreditsSMSPostfix(), 3);
                            } catch (YourCraft excYC) {
                            }
                        }
                    }
                    bHandled = true;
                }

            } else if (iHCCustomMenuType == MENU_HC_CUSTOM_MENU_SELECT_OPEN_LEVEL) {
                if (bLSK) {
                    // open level using SMS-unlocking or notify that is already opened
                    if (mnuHCCustomMenu[menu_pos].indexOf(ICO_GREEN_CHECK) > -1) { // already opened
                        enableDialogWindow(DrawText.textsAll[3][20], DrawText.textsAll[3][19], MENU_HC_BACK, false, true, 0, false, true);
                    } else { // opening level
                        // The requested slot is stored before the SMS dialog (type 1) so the
                        // unlock can be applied to it.
                        level_curr = menu_pos;
                        if (Porting.strSMSUnlockLevelParams != null) {
                            String strTMP = Porting.stringReplace(DrawText.textsAll[3][10], "[SMS_COST]", Porting.strSMSUnlockLevelParams[3]);
                            toSMSDialog(strTMP, Porting.strSMSUnlockLevelParams[1], Porting.strSMSUnlockLevelParams[2], 1);
                        }
                    }

                    bHandled = true;
                }
            }

            // Default handling: an unhandled left key follows iHCCustomMenuToMenu and remembers
            // the chosen item, while an unhandled right key goes back.
            if (bLSK && !bHandled && null != iHCCustomMenuToMenu && iHCCustomMenuToMenu[menu_pos] > -1) {
                iHCCustomMenuSelectedItem = menu_pos;
                setMenu(iHCCustomMenuToMenu[menu_pos], true);
            } else if (!bLSK && !bRSKHandled) {
                setMenu(MENU_HC_BACK, false);
            }
            canv.key_code = -1;
        }
    }

    /**
     * Splits each tab-separated row into id, name, price and purchase flag, so "17\tCastle\t30\t0"
     * fills column i with those four values. Any row with fewer than four fields makes the whole
     * result null.
     */
    private String[][] parseServerLevelsInfo(String[] levelsInfo) {
        String[][] ret_val = new String[4][levelsInfo.length];

        for (int i = 0; i < levelsInfo.length; i++) {
            try {
                String[] fields = Porting.splitValue(levelsInfo[i], '\t');
                ret_val[0][i] = fields[0];
                ret_val[1][i] = fields[1];
                ret_val[2][i] = fields[2];
                ret_val[3][i] = fields[3];
            } catch (Exception e) {
                ret_val = null;
                break;
            }
        }
        return ret_val;
    }

    /**
     * A null id, or an id not present in vDownloadedCustomLevels, gives false.
     */
    private boolean isLevelDownloaded(String id) {
        boolean ret_val = false;
        if (null != id) {
            int size = vDownloadedCustomLevels.size();
            for (int i = 0; i < size; i++) {
                String[] level = (String[]) vDownloadedCustomLevels.elementAt(i);
                if (id.equals(level[0])) {
                    ret_val = true;
                    break;
                }
            }
        }
        return ret_val;
    }

    private void downloadLevel(int level_index) {
        // A non-numeric id throws here before any dialog is shown; the caller in
        // performKeyMenuHCCustom catches every exception.
        int level_id = Integer.parseInt(strLevels2DownloadOnServer[0][level_index]);
        enableDialogWindow(null, DrawText.textsAll[1][44], MENU_HC_BACK, false, false, 1, true, true);
        Porting.pause(500);

        try {
            YourCraft yo = YourCraft.getCurrent();
            byte[] byteLevelData = yo.downloadContent(level_id);
            Porting.gc();
            disableDialogWindow();
            // The server entry is marked purchased as soon as the download returns, whether or not
            // storing succeeds.
            strLevels2DownloadOnServer[3][level_index] = "1";
            // Null or empty data leaves the progress dialog closed and nothing stored or reported.
            if (byteLevelData != null && byteLevelData.length > 0) {
                // storeMap returns null on success or an error text, which is shown instead.
                String strStoreError = storeMap(byteLevelData, level_id + 6);
                if (strStoreError == null) {
                    // store info in custom levels info array
                    vDownloadedCustomLevels.addElement(new String[]{strLevels2DownloadOnServer[0][level_index], strLevels2DownloadOnServer[1][level_index]});
                    // upgrading the licence if needed
                    if (licence_curr < 1) {
                        licence_curr = 1;
                        bRankUp = true;
                    }
                    saveSettings();
                    enableDialogWindow(null, DrawText.textsAll[1][46], MENU_HC_BACK, false, true, 0, false, true);
                } else {
                    enableDialogWindow(DrawText.textsAll[3][18], strStoreError, MENU_HC_BACK, false, true, 0, false, true);
                }
            }
        } catch (YourCraft excYC) {
            enableDialogWindow(DrawText.textsAll[3][18], excYC.getMessage(), MENU_HC_BACK, false, true, 0, false, true);
        }
    }

    /**
     * Returns the numeric id of the first downloaded level whose name matches exactly, or -1 when
     * none does; a stored id that is not a number throws NumberFormatException.
     */
    private int getDownloadedLevelID(String name) {
        int ret_val = -1;
        int size = vDownloadedCustomLevels.size();
        for (int i = 0; i < size; i++) {
            String[] level = (String[]) vDownloadedCustomLevels.elementAt(i);
            if (name.equals(level[1])) {
                ret_val = Integer.parseInt(level[0]);
                break;
            }
        }
        return ret_val;
    }
}
