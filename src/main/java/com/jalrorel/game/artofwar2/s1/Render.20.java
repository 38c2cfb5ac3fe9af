package com.jalrorel.game.artofwar2.s1;

import android.util.Log;
import com.jalrorel.game.artofwar2.MIDlet;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

public class Render {
	
	// ----------- Custom menu ---------------
	
	private void showAchievements(YourCraft yo, boolean bSynch) {
		try {
			if (bSynch) {
				enableDialogWindow(null, DrawText.textsAll[1][44], MENU_HC_BACK, false, false, 1, true, true);
				Porting.pause(500);
				
				yo.syncAchievements(tmpAchievements);
				// Both counters are cleared and saved right after a successful sync, so the same
				// progress is not sent again on the next sync.
				tmpAchievements[0] = tmpAchievements[1] = 0;
				
				saveSettings();
				disableDialogWindow();
			}
			
			byte[] ach = yo.getAchievements(false);
			
			int cnt = 0;
			for (int i = 0; i < ach.length; i++) {
				if (ach[i] == 1) { cnt++; }
			}
			
			String ach1 = "\""+DrawText.textsAll[3][37]+"\""+(ach[0] == 1 ? ICO_GREEN_CHECK : "");
			String ach2 = "\""+DrawText.textsAll[3][38]+"\""+(ach[1] == 1 ? ICO_GREEN_CHECK : "");
			
			enableDialogWindow(DrawText.textsAll[3][35] + ": " + cnt + "/" + YourCraft.iAchievementsCnt, ach1+ENTER+ENTER+ach2, MENU_HC_BACK, false, true, 10, false, true);
		} catch (YourCraft excYC) {
			enableDialogWindow(DrawText.textsAll[3][18], excYC.getMessage(), MENU_HC_BACK, false, true, 10, false, true);
		}
	}
	private int iYCLoginAct;
	/**
	 * The action is stored so it can be resumed by processYCAction once a login or registration
	 * has finished.
	 */
	private void YCAction(int act) {
		iYCLoginAct = act;
		if (YourCraft.loggedInSession()) {
			processYCAction(YourCraft.getCurrent(), false);
		} else {
			setMenu(MENU_HC_CUSTOM_MENU_LOGIN_OR_REGISTER, true);
		}
	}
	/**
	 * The action codes are: 0 opens the account menu, 1 processes achievements, and 2 shows
	 * achievements. Any non-YourCraft exception is reported with the fixed code "1012".
	 */
	private void processYCAction(YourCraft yo, boolean bJustLoggedIn) {
		String err = null;
		try {
			switch (iYCLoginAct) {
				case 0: setMenu(MENU_HC_CUSTOM_MENU_YOUR_CRAFT, true);  break;
				case 1: processAchievements(yo);                        break;
				// Right after login the list is shown without a server sync. Otherwise a
				// confirmation dialog (type 13) is opened first.
				case 2: if (bJustLoggedIn) {showAchievements(yo, false);}
					    else {enableDialogWindow(null, DrawText.textsAll[3][42], MENU_HC_BACK, true, true, 13, true, true);}
					    break;
			}
		} catch (YourCraft excYC) {
			err = excYC.getMessage();
		} catch (Exception exc) {
			err = "1012";
		}
		
		if (err != null) {
			enableDialogWindow(DrawText.textsAll[3][18], err + ENTER + DrawText.textsAll[3][8], MENU_HC_BACK, true, true, 11, false, true);
		}
	}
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
		// key_code is cleared here and again at the end so one key press is consumed only once.
		canv.key_code = -1;
		if ((bLSK && !bHCCustomMenuLSK) || (!bLSK && !bHCCustomMenuRSK)) return;
		boolean bIssetField = false, bRSKHandled = false;
		
		if (iHCCustomMenuType == MENU_HC_CUSTOM_MENU_LOGIN_OR_REGISTER) {
            // The action is chosen by label rather than position, because the item order can vary.
            // The labels are compared with ==, so menu entries must be the very String objects
            // held in DrawText.textsAll.
            int ind=menu_pos;
            if (mnuHCCustomMenu!=null)
            {
                if (mnuHCCustomMenu[menu_pos]==DrawText.textsAll[3][14])
                    ind=0;
                else if (mnuHCCustomMenu[menu_pos]==DrawText.textsAll[3][15])
                    ind=1;
                else if (mnuHCCustomMenu[menu_pos]==DrawText.textsAll[3][46])
                    ind=2;
                else if (mnuHCCustomMenu[menu_pos]==DrawText.textsAll[0][2])
                    ind=3;
            }
			// Case 1 falls through to case 0, so login and registration share one path.
			switch (ind) {
			    case 1:
			    case 0: if (bLSK) {
					boolean bRegister = (menu_pos == 1);
					
					enableDialogWindow(null, DrawText.textsAll[1][44], MENU_HC_BACK, false, false, 1, true, true);
					YourCraft yo = null;
					try {
						yo = YourCraft.getNew(bRegister);
						disableDialogWindow();
					} catch (YourCraft excYC) {
						// Error 3 offers password recovery (dialog type 12), except in JAD user
						// mode.
						boolean recover = (excYC.getError() == 3 && (!YourCraft.bUserJadMode));
						enableDialogWindow(DrawText.textsAll[3][18],
								excYC.getMessage()+(recover ? ENTER + DrawText.textsAll[3][47] : ""),
								MENU_HC_BACK, recover, true, (recover ? 12 : 0), false, true);
					}
					// yo stays null when getNew failed, so the error dialog is left showing.
					if (yo != null) {
						processYCAction(yo, true);
					}
					bIssetField = true;
				} break;
				case 2: if (bLSK) {
					recoverPassword();
					bIssetField = true;
				} break;
				case 3: if (bLSK) {
					enableDialogWindow(DrawText.textsAll[0][2], DrawText.textsAll[3][13], MENU_HC_BACK, false, true, 0, false, true);
					bIssetField = true;
				} break;
			} // eSwitch...
		} else if (iHCCustomMenuType == MENU_HC_CUSTOM_MENU_YOUR_CRAFT) {
			if (bLSK) {
				switch (menu_pos) {
					case 0: enableDialogWindow(null, DrawText.textsAll[1][44], MENU_HC_BACK, false, false, 1, true, true);
						    Porting.gc();
							Porting.pause(500);
					        
							try {
								YourCraft yo = YourCraft.getCurrent();
								// The fields requested here fix the column order that
								// parseServerLevelsInfo expects. Up to 1000 entries are fetched,
								// starting at offset 0.
								String[] strServerLevels = yo.listContent("id;name;price;is_purchased", "id", 0, 1000);
								Porting.gc();
								disableDialogWindow();
								
								// The parse result is stored as a side effect of this check. A
								// null result means at least one malformed row.
								if (strServerLevels == null || strServerLevels.length <= 0
										|| (strLevels2DownloadOnServer = parseServerLevelsInfo(strServerLevels)) == null) {
									enableDialogWindow(null, DrawText.textsAll[1][40], MENU_HC_BACK, false, true, 0, false, true);
								} else {
									setMenu(MENU_HC_CUSTOM_MENU_SELECT_DOWNLOAD_LEVEL, true);
								}
							} catch (YourCraft excYC) {
								enableDialogWindow(DrawText.textsAll[3][18], excYC.getMessage(), MENU_HC_BACK, false, true, 0, false, true);
							}
					break;
					case 1: if (Porting.strSMSAddMoneyParams != null) {
						String strTMP = Porting.stringReplace(DrawText.textsAll[3][34], "[SMS_COST]", Porting.strSMSAddMoneyParams[3]);
						try {
							toSMSDialog(strTMP, Porting.strSMSAddMoneyParams[1], (Porting.strSMSAddMoneyParams[2] + YourCraft.getCurrent().getAddCreditsSMSPostfix()), 3); // 3 - add credits
						} catch (YourCraft craft) { }
					}
					break;
					case 2: if (!YourCraft.bLocalAccountMode) {
						String url = YourCraft.getCurrent().getProfileURL();
						if (url != null) {
							enableDialogWindow(null, DrawText.textsAll[3][9], MENU_HC_BACK, false, true, 1, true, true);
							Porting.gc();
							Log.i("this is it11111111111111........", "this is it1111111111111111........");
							if (Porting.platformRequest(url)) {
								canv.stop(null);
							}
						}
					}
					break;
				}
			} else {
				setMenu(MENU_HC_CUSTOM_MENU_CUSTOM_NEW, false);
			}
			// Both soft keys are handled in this menu, so the generic fallback below does not run.
			bIssetField = true; bRSKHandled = true;
		} else if (iHCCustomMenuType == MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_PLAY) {
			if (bLSK) {
				// -1 means no level was selected; setMenu(10) is only called for a valid level.
				level_curr = -1; 
				if (mnuHCCustomMenu[menu_pos].indexOf(ICO_DOWNLOADABLE) == -1) {
					int i_opened = -1; 
					// menu_pos counts only opened levels, so this finds the index of the
					// menu_pos-th true entry. For example, with {true, false, true} and menu_pos
					// 1, level_curr becomes 2.
					for (int i=0; i<bOpenedCustomLevels.length && level_curr == -1; i++) {
						if (bOpenedCustomLevels[i]) {i_opened++;}
						if (i_opened == menu_pos) {level_curr = i;}
					}
				} else {
					strCurrentDownloadedLevelName = Porting.stringReplace(mnuHCCustomMenu[menu_pos], ICO_DOWNLOADABLE, "");
					// Downloaded levels use the server id plus 6, the same offset that
					// downloadLevel passes to storeMap.
					level_curr = getDownloadedLevelID(strCurrentDownloadedLevelName) + 6;
				}
				if (level_curr > -1) {setMenu(10, true);}
				bIssetField = true;
			}
		} else if (iHCCustomMenuType == MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_DELETE) {
			if (bLSK) {
				oDialogWindowData = mnuHCCustomMenu[menu_pos];
				enableDialogWindow(null, DrawText.textsAll[1][48], MENU_HC_BACK, true, true, 6, false, true);
				bIssetField = true;
			}
		} else if (iHCCustomMenuType == MENU_HC_CUSTOM_MENU_SELECT_DOWNLOAD_LEVEL) {
			if (bLSK) {
				// A green check means the level is already downloaded. A yellow check means it is
				// purchased but not yet downloaded. Anything else goes to the purchase path.
				if (mnuHCCustomMenu[menu_pos].indexOf(ICO_GREEN_CHECK) > -1) {
					enableDialogWindow(DrawText.textsAll[0][13], DrawText.textsAll[3][19], MENU_HC_BACK, false, true, 0, false, true);
				} else if (mnuHCCustomMenu[menu_pos].indexOf(ICO_YELOW_CHECK) > -1) {
					try {downloadLevel(menu_pos);} catch (Exception exc) {}
				} else {
					try {
						int balance = YourCraft.getCurrent().getBalance(false);

						int price = 0;
						// A price that cannot be parsed counts as 0.
						try {price = Integer.parseInt(strLevels2DownloadOnServer[2][menu_pos]);} catch (Exception exc) { }
						
						if (balance >= price) {
							String str = Porting.stringReplace(DrawText.textsAll[3][22], "[S]", strLevels2DownloadOnServer[2][menu_pos]);
							str = Porting.stringReplace(str, "[B]", ""+balance);
							
							// The row index is passed through oDialogWindowData to confirmation
							// dialog type 4.
							oDialogWindowData = new Integer(menu_pos);
							enableDialogWindow(DrawText.textsAll[0][13], str, MENU_HC_BACK, true, true, 4, false, true);
						} else {
							String str = DrawText.textsAll[3][26] + "&";
							str += DrawText.textsAll[3][31] + ": " + price + "&";
							str += DrawText.textsAll[3][30] + ": " + balance + "&";
							if (Porting.strSMSAddMoneyParams == null) {
								enableDialogWindow(DrawText.textsAll[0][13], str, MENU_HC_BACK, false, true, 0, false, true);
							} else {
								str += "&" + Porting.stringReplace(DrawText.textsAll[3][34], "[SMS_COST]", Porting.strSMSAddMoneyParams[3]);
								try {
									toSMSDialog(str, Porting.strSMSAddMoneyParams[1], (Porting.strSMSAddMoneyParams[2] + YourCraft.getCurrent().getAddCreditsSMSPostfix()), 3); // 3 - add credits
								} catch (YourCraft craft) { }
							}
						}
					} catch (YourCraft excYC) {
						enableDialogWindow(DrawText.textsAll[3][18], excYC.getMessage(), MENU_HC_BACK, false, true, 0, false, true);
					}
				}
				bIssetField = true;
			}
		} else if (iHCCustomMenuType == MENU_HC_CUSTOM_MENU_SELECT_OPEN_LEVEL) {
			if (bLSK) {
				if (mnuHCCustomMenu[menu_pos].indexOf(ICO_GREEN_CHECK) > -1) {
					enableDialogWindow(DrawText.textsAll[3][20], DrawText.textsAll[3][19], MENU_HC_BACK, false, true, 0, false, true);
				} else {
					// level_curr is set before the SMS dialog so the unlock applies to this level.
					level_curr = menu_pos;
					if (Porting.strSMSUnlockLevelParams != null) {
						String strTMP = Porting.stringReplace(DrawText.textsAll[3][10], "[SMS_COST]", Porting.strSMSUnlockLevelParams[3]);
						toSMSDialog(strTMP, Porting.strSMSUnlockLevelParams[1], Porting.strSMSUnlockLevelParams[2], 1); // 1 - unlock level
					}
				}
				bIssetField = true;
			}
		}
		
		// This fallback applies only when no branch above handled the key. LSK follows the item's
		// target menu if that value is non-negative.
		if (bLSK && !bIssetField && iHCCustomMenuToMenu != null && iHCCustomMenuToMenu[menu_pos] > -1) {
			iHCCustomMenuSelectedItem = menu_pos;
			setMenu(iHCCustomMenuToMenu[menu_pos], true);
		} else if (!bLSK && !bRSKHandled) {
			setMenu(MENU_HC_BACK, false);
		}
		
		canv.key_code = -1;
	}
	/**
	 * Returns a 4 x n table: id, name, price and purchased flag, one column per tab-separated
	 * line. If any line has fewer than four fields, the whole table is null.
	 */
	private String[][] parseServerLevelsInfo(String[] levelsInfo) {
		String[][] ret_val = new String[4][levelsInfo.length];
		int i;
		
		for (i = 0; i<ret_val [0].length; i++) {
			try {
				String[] s = Porting.splitValue(levelsInfo [i], '\t');
				ret_val [0][i] = s[0];
				ret_val [1][i] = s[1];
				ret_val [2][i] = s[2];
				ret_val [3][i] = s[3];
			} catch (Exception exc) {
				ret_val = null;
				break;
			}
		}
		
		return ret_val;
	}
	private boolean isLevelDownloaded(String id) {
		if (id != null) {
			String[] level;
			// A null id always gives false. Matching is done on the id in element 0.
			for (int i=0, size = vDownloadedCustomLevels.size(); i<size; i++) {
				level = (String[])vDownloadedCustomLevels.elementAt(i);
				if (id.equals(level[0])) {
					return true;
				}
			}
		}
		
		return false;
	}
	private void downloadLevel(int level_index) {
		int level_id = Integer.parseInt(strLevels2DownloadOnServer[0][level_index]);
		enableDialogWindow(null, DrawText.textsAll[1][44], MENU_HC_BACK, false, false, 1, true, true);
		Porting.pause(500);

		try {
			YourCraft yo = YourCraft.getCurrent();
			byte[] byteLevelData = yo.downloadContent(level_id);
			Porting.gc();
			disableDialogWindow();
			
			// The row is marked as purchased even when the returned data is empty.
			strLevels2DownloadOnServer[3][level_index] = "1";

			if (byteLevelData != null && byteLevelData.length > 0) {
				String strStoreError = storeMap(byteLevelData, level_id + 6);
				if (strStoreError == null) {
					vDownloadedCustomLevels.addElement(new String[] {strLevels2DownloadOnServer[0][level_index], strLevels2DownloadOnServer[1][level_index]});
					// The first successful download raises the licence to at least 1 and flags a
					// rank-up.
					if (licence_curr < 1) {licence_curr = 1; bRankUp = true;}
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
	 * Returns the id of the first entry whose name matches, or -1. name must not be null.
	 */
	private int getDownloadedLevelID(String name) {
		String[] level;
		for (int i=0, size = vDownloadedCustomLevels.size(); i<size; i++) {
			level = (String[])vDownloadedCustomLevels.elementAt(i);
			if (name.equals(level[1])) {
				return Integer.parseInt(level[0]);
			}
		}
		return -1;
	}
	
	static int getRandomDelay() {
		// nextInt() % 98111 lies in -98110..98110, so the result is always in 199876..297986.
		return Math.abs(rand.nextInt() % 98111) + 199876;
	}
	
	/**
	 * Returns a value from getRandomDelay, negated when the named property is missing, and records
	 * the outcome in hash under the vendor key. Later puts overwrite earlier ones for that key.
	 */
	static int eVerifyVendor(MIDlet midlet, Hashtable hash, String propertyName, int xorParam) {
		int iRet = getRandomDelay();

		String strPropertyValue = null;
		try {
			String strVendorKey = new String(str_b1Vendor);
			String strVendor = midlet.getAppProperty(strVendorKey);
			strPropertyValue = (String)Porting.strman_items.get(propertyName);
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
		} catch (Exception exc) {
			if (strPropertyValue == null) {
				iRet = -iRet;
				hash.put(new String(str_b1Vendor), "" + iRet);
			}
		}

		return iRet;
	}
	
	static byte[] str_b1Vendor;
	static byte[] str_b3NoUse2;
	static byte[] str_b6NoUse3;
	static byte[] str_b9NoUse4;

	public static final Random rand;
	
	private static final int[] DEMO_TEST;
	
	/**
	 * true when the sum overflows to a negative value, or when DEMO_TEST[0] and DEMO_TEST[1]
	 * differ. Because int arithmetic wraps, the second test holds exactly when they are unequal.
	 */
	public static final boolean isDemoVersion() {
		int test1 = getRandomDelay();
		int test2 = test1 + DEMO_TEST[0];
		return test2 < 0 || test2 - DEMO_TEST[1] != test1;
	}
	
	public static final String setDemoVersion() {
		// Returns the value before the increment.
		return "" + (DEMO_TEST[1]++);
	}
	
	public static final String getDemoSign(String not_used) {
		String ret_val = "";
		boolean bNoUsed = (not_used == null);
		// With a null argument the check runs twice, otherwise once. The result is "." when demo
		// mode is detected and "" otherwise.
		for (int i = 0; i < (bNoUsed ? 2 : 1); i++) {
			if (isDemoVersion()) {
				ret_val = ".";
				if (!ret_val.equals(not_used)) {
					break;
				}
			}
		}
		
		return ret_val;
	}
	
	public static final String getDefenceSign(String not_used) {
		String ret_val = "";
		
		// Returns "." if any listed property reads above 0. Any exception leaves the result as "".
		try {
			int lDefenceDly = getRandomDelay();
			for (int i=0; i<Ai.strDefenceParamID.length; i++) {
				if (Porting.getProperty(Ai.strDefenceParamID[i], Math.abs(lDefenceDly)) > 0) {
					ret_val = ".";
					if (!ret_val.equals(not_used)) {
						break;
					}
				}
			}
		} catch (Exception exc) { }
		
		return ret_val;
	}
	
	int level_curr;
	int licence_curr;
	int menu_pos;
		
	GreatCanvas canv;
	
	private static final byte[] tmpAchievements;
		
	private int z;
	
	public static String[] mnuHCCustomMenu;
	public static int[] iHCCustomMenuToMenu;
	public static int iHCCustomMenuType;
	public static boolean bHCCustomMenuLSK;
	public static boolean bHCCustomMenuRSK;
	public static int iHCCustomMenuSelectedItem;
	private static String ICO_GREEN_CHECK;
	private static String ICO_YELOW_CHECK;
	private static String ICO_DOWNLOADABLE;
	private boolean[] bOpenedCustomLevels;
	private Vector/*<String[]>*/ vDownloadedCustomLevels;
	private String strCurrentDownloadedLevelName;
	private String[][] strLevels2DownloadOnServer;
	private static String ENTER;
	private boolean bRankUp;
	private Object oDialogWindowData;
	static final byte MENU_HC_CUSTOM_MENU_LOGIN_OR_REGISTER;
	static final byte MENU_HC_BACK;
	static final byte MENU_HC_CUSTOM_MENU_SELECT_DOWNLOAD_LEVEL;
	static final byte MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_PLAY;
	static final byte MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_DELETE;
	static final byte MENU_HC_CUSTOM_MENU_CUSTOM_NEW;
	
	static final byte MENU_HC_CUSTOM_MENU_SELECT_OPEN_LEVEL;
	
	static final byte MENU_HC_CUSTOM_MENU_YOUR_CRAFT;
}
