package com.jalrorel.game.artofwar2.s2;
import com.jalrorel.game.artofwar2.MIDlet;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

public class Render
{
	static final byte MENU_HC_CUSTOM_MENU_LOGIN_OR_REGISTER;
	static final byte MENU_HC_CUSTOM_MENU_SELECT_DOWNLOAD_LEVEL;
	static final byte MENU_HC_BACK;
	static final byte MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_PLAY;
	static final byte MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_DELETE;
	static final byte MENU_HC_CUSTOM_MENU_CUSTOM_NEW;
	static final byte MENU_HC_CUSTOM_MENU_SELECT_OPEN_LEVEL;
	static final byte MENU_HC_CUSTOM_MENU_YOUR_CRAFT;

	public static String[] mnuHCCustomMenu;
	public static int[] iHCCustomMenuToMenu;
	public static int iHCCustomMenuType;
	public static boolean bHCCustomMenuLSK;
	public static boolean bHCCustomMenuRSK;
	public static int iHCCustomMenuSelectedItem;
	private static String ICO_GREEN_CHECK;
	private static String ICO_YELOW_CHECK;
	private static String ICO_DOWNLOADABLE;		
	private static String ENTER;
	private static final byte tmpAchievements[];
	static byte[] str_b1Vendor;
	static byte[] str_b3NoUse2;
	static byte[] str_b6NoUse3;
	static byte[] str_b9NoUse4;
	public static final Random rand;
	private static final int[] DEMO_TEST;
	int level_curr;
	int licence_curr = 0;

	int menu_pos;	
	private int z;
	private boolean[] bOpenedCustomLevels;
	private Vector vDownloadedCustomLevels;
	private String strCurrentDownloadedLevelName;
	private String[][] strLevels2DownloadOnServer;
	private boolean bRankUp;
	private Object oDialogWindowData;
	private int iYCLoginAct;
	GreatCanvas canv;

	
	/**
	 * With bSynch, pending counts in tmpAchievements are sent and the first two are cleared and
	 * saved, so they are not sent again. The count covers all achievements, but only the first two
	 * are listed.
	 */
	private void showAchievements(YourCraft yo, boolean bSynch) {
		try {
			if (bSynch) {
				enableDialogWindow(null, DrawText.textsAll[1][44], MENU_HC_BACK,
						false, false, 1, true, true);
				Porting.pause(500);
				yo.syncAchievements(tmpAchievements);
				tmpAchievements[1] = tmpAchievements[0] = 0;
				saveSettings();
				disableDialogWindow();
			}
			byte[] ach = yo.getAchievements(false);
			int cnt = 0;
			for (int i = 0; i < ach.length; i++)
				if (ach[i] == 1)
					cnt++;
			String ach1 = "\"" + DrawText.textsAll[3][37] + "\""
					+ (ach[0] == 1 ? ICO_GREEN_CHECK : "");
			String ach2 = "\"" + DrawText.textsAll[3][38] + "\""
					+ (ach[1] == 1 ? ICO_GREEN_CHECK : "");

			enableDialogWindow(DrawText.textsAll[3][35] + ": " + cnt + "/"
					+ YourCraft.iAchievementsCnt,
					ach1 + ENTER + ENTER + ach2, MENU_HC_BACK, false, true,
					10, false, true);

		} catch (YourCraft excYC) {
			enableDialogWindow(DrawText.textsAll[3][18], excYC.getMessage(),
					MENU_HC_BACK, false, true, 10,
					false, true);
		}
	}

	/**
	 * The action is remembered so processYCAction can run it after a login through the
	 * login-or-register menu.
	 */
	private void YCAction(int act) {
		iYCLoginAct = act;
		if (YourCraft.loggedInSession()) {
			processYCAction(YourCraft.getCurrent(), false);
		} else {
			setMenu(MENU_HC_CUSTOM_MENU_LOGIN_OR_REGISTER, true);
		}
	}
	private void processYCAction(YourCraft yo, boolean bJustLoggedIn) {
		String err;
		try {
			err = null;
			switch (iYCLoginAct) {
			case 0:
				setMenu(MENU_HC_CUSTOM_MENU_YOUR_CRAFT, true);
				break;

			case 1:
				processAchievements(yo);
				break;

			case 2:
				if (bJustLoggedIn) {
					showAchievements(yo, false);					
				} else {
					enableDialogWindow(null, DrawText.textsAll[3][42],
							MENU_HC_BACK, true, true,
							13, true, true);
				}
				break;
			}

		} catch (YourCraft excYC) {
			err = excYC.getMessage();
    	} catch (Exception e) {
			// Failures other than YourCraft are shown as the fixed code "1012".
			err = "1012";
    	}
		if (err != null) {
			enableDialogWindow(DrawText.textsAll[3][18], 
					err + ENTER + DrawText.textsAll[3][8],
					MENU_HC_BACK, true, true, 11,
					false, true);			
		}
	}
	private void recoverPassword() {
		enableDialogWindow(null, DrawText.textsAll[1][44], MENU_HC_BACK,
				false, false, 1, true, true);
		try {
			if (YourCraft.passwordRecovery()) {
				enableDialogWindow(null, DrawText.textsAll[3][50],
						MENU_HC_BACK, false, true, 0, false, true);
			} else {
				// A false result only closes the wait dialog, with no message.
				disableDialogWindow();
			}
		} catch (YourCraft excYC) {
			enableDialogWindow(DrawText.textsAll[3][18], excYC.getMessage(),
					MENU_HC_BACK, false, true, 0, false, true);
		}
	}
	private void performKeyMenuHCCustom(boolean bLSK) {
		canv.key_code = -1;
		// Goes on only when the pressed soft key is enabled for the current custom menu; a
		// disabled key does nothing beyond clearing key_code.
		if (!(bLSK && !bHCCustomMenuLSK || !bLSK && !bHCCustomMenuRSK)) {
			boolean consumed = false;
			boolean bRSKHandled = false;

			if (iHCCustomMenuType == MENU_HC_CUSTOM_MENU_LOGIN_OR_REGISTER) {
				int ind = menu_pos;
				if (mnuHCCustomMenu != null) {
					// These are reference comparisons, so menu entries must be the very String
					// objects from DrawText.textsAll. An entry equal only in text falls back to
					// its raw menu position.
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

				switch (ind) {
				case 0:
				case 1:
					if (bLSK) {
						// Registration is chosen by the raw menu position 1, not by the mapped
						// index.
						boolean bRegister = (menu_pos == 1);
						enableDialogWindow(null, DrawText.textsAll[1][44],
								MENU_HC_BACK, false, false, 1, true, true);
						YourCraft yo = null;
						try {
							yo = YourCraft.getNew(bRegister);
							disableDialogWindow();
						} catch (YourCraft excYC) {
							// Error code 3 adds a recovery hint and opens dialog type 12, except
							// in bUserJadMode.
							boolean recover = (excYC.getError() == 3 && !YourCraft.bUserJadMode);
							enableDialogWindow(DrawText.textsAll[3][18],
									excYC.getMessage() + (recover ? ENTER + DrawText.textsAll[3][47] : ""),
									MENU_HC_BACK, recover, true, (recover ? 12 : 0), false, true);
						}
						if (yo != null){
							processYCAction(yo, true); 
						}
						consumed = true;
					}
					break;
				case 2:
					if (bLSK) {
						recoverPassword();
						consumed = true;
					}
					break;
				case 3:
					if (bLSK) {
						enableDialogWindow(DrawText.textsAll[0][2], DrawText.textsAll[3][13],
								MENU_HC_BACK, false, true, 0, false, true);
						consumed = true;
					}
					break;
				}
			} else if (iHCCustomMenuType == MENU_HC_CUSTOM_MENU_YOUR_CRAFT) {
				if (bLSK) {
					switch (menu_pos) {
					case 0:
						enableDialogWindow(null, DrawText.textsAll[1][44],
								MENU_HC_BACK, false, false, 1, true, true);
						Porting.gc();
						Porting.pause(500);
						try {
							YourCraft yo = YourCraft.getCurrent();
							String[] strServerLevels = yo.listContent(
									"id;name;price;is_purchased",
									"id", 0, 1000);
							Porting.gc();
							disableDialogWindow();
							if (strServerLevels == null
									|| strServerLevels.length <= 0
									|| (strLevels2DownloadOnServer = 
											parseServerLevelsInfo(strServerLevels)) == null) {
								enableDialogWindow(null, 
										DrawText.textsAll[1][40],
										MENU_HC_BACK, false, true, 0, false, true);
							} else {
								setMenu(MENU_HC_CUSTOM_MENU_SELECT_DOWNLOAD_LEVEL, true);
								break;
							}
						} catch (YourCraft excYC) {
							enableDialogWindow(DrawText.textsAll[3][18], excYC.getMessage(),
									MENU_HC_BACK, false, true, 0,
									false, true);
						}
						break;
					case 1:
						if(Porting.strSMSAddMoneyParams != null){
							String strTMP = Porting.stringReplace(DrawText.textsAll[3][34], "[SMS_COST]", Porting.strSMSAddMoneyParams[3]);
							try {
								toSMSDialog (strTMP, Porting.strSMSAddMoneyParams[1], Porting.strSMSAddMoneyParams[2] + YourCraft.getCurrent().getAddCreditsSMSPostfix(), 3);
							} catch (YourCraft craft) {}
						}
						break;
					case 2:
						if (!YourCraft.bLocalAccountMode) {
							String url = YourCraft.getCurrent().getProfileURL();
							if (url != null) {
								enableDialogWindow(null, DrawText.textsAll[3][9],
										MENU_HC_BACK, false, true, 1,
										true, true);
								Porting.gc();
								// A true result from platformRequest means the request runs only
								// after the app exits, so the canvas is stopped.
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
				// Both flags are set so the right key here opens CUSTOM_NEW instead of the generic
				// back step.
				consumed = bRSKHandled = true;
			} else if (iHCCustomMenuType == MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_PLAY) {
				if (bLSK) {
					level_curr = -1;
					// Entries without ICO_DOWNLOADABLE list only opened levels. The loop finds the
					// array index of the menu_pos-th opened one. With opened = {true, false, true}
					// and menu_pos 1, level_curr becomes 2.
					if(mnuHCCustomMenu[menu_pos].indexOf(ICO_DOWNLOADABLE) == -1) {
						int i_opened = -1;
						for (int i = 0; i < bOpenedCustomLevels.length && level_curr == -1; i++){
							if (bOpenedCustomLevels[i])
								i_opened++;
							if (i_opened == menu_pos){
								level_curr = i;
							}
						}
					}else{
						strCurrentDownloadedLevelName = Porting.stringReplace(mnuHCCustomMenu[menu_pos], ICO_DOWNLOADABLE, "");
						// Downloaded levels are addressed as server id + 6, matching the slot
						// storeMap writes in downloadLevel.
						level_curr = getDownloadedLevelID(strCurrentDownloadedLevelName) + 6;						
					}
					if (level_curr > -1) {
						setMenu(10, true);
					}
					consumed = true;
				}
			} else if (iHCCustomMenuType == MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_DELETE) {
				if (bLSK) {
					oDialogWindowData = mnuHCCustomMenu[menu_pos];
					enableDialogWindow(null, DrawText.textsAll[1][48],
							MENU_HC_BACK, true, true, 6, false, true);
					consumed = true;
				}
			} else if (iHCCustomMenuType == MENU_HC_CUSTOM_MENU_SELECT_DOWNLOAD_LEVEL) {				
				if (bLSK) {
					if (mnuHCCustomMenu[menu_pos].indexOf(ICO_GREEN_CHECK) > -1) {
						enableDialogWindow(DrawText.textsAll[0][13],
								DrawText.textsAll[3][19],
								MENU_HC_BACK, false, true, 0, false, true);
					}else if (mnuHCCustomMenu[menu_pos].indexOf(ICO_YELOW_CHECK) > -1) {
						// Entries marked with the yellow check download at once, with no price or
						// balance check.
						try {
							downloadLevel(menu_pos);
						} catch (Exception e) {}
					} else {
						int balance = 0;
						int price = 0;
						try {
							balance = YourCraft.getCurrent().getBalance(false);
							try {
								// If the price does not parse, it stays 0 and the balance check
								// always passes.
								price = Integer.parseInt(strLevels2DownloadOnServer[2][menu_pos]);
							} catch (Exception e) {}
							if (balance >= price) {
								String str1 = Porting.stringReplace(
										DrawText.textsAll[3][22], "[S]", strLevels2DownloadOnServer[2][menu_pos]);
								str1 = Porting.stringReplace(str1, "[B]", balance + "");
								// The boxed menu position is read back by the handler of dialog
								// type 4.
								oDialogWindowData = new Integer(menu_pos);
								enableDialogWindow(DrawText.textsAll[0][13],
										str1, MENU_HC_BACK, true, true, 4,
										false, true);
								
							} else {
								// "&" separates lines in the dialog text.
								String str = DrawText.textsAll[3][26] + "&";
								str += DrawText.textsAll[3][31] + ": " + price + "&";
								str += DrawText.textsAll[3][30] + ": " + balance + "&";
								if(Porting.strSMSAddMoneyParams == null){
									enableDialogWindow(DrawText.textsAll[0][13], str, MENU_HC_BACK, false, true, 0, false, true);
								}else{									
									str+= "&" + Porting.stringReplace(DrawText.textsAll[3][34], "[SMS_COST]", Porting.strSMSAddMoneyParams[3]);										
									try {
										toSMSDialog (str, Porting.strSMSAddMoneyParams[1], Porting.strSMSAddMoneyParams[2] + YourCraft.getCurrent().getAddCreditsSMSPostfix(), 3);
									} catch (YourCraft craft) {}
								}

							}
						} catch (YourCraft excYC) {
							enableDialogWindow(DrawText.textsAll[3][18],
									excYC.getMessage(), MENU_HC_BACK, false, true,
									0, false, true);
						}
					}
					consumed = true;
				}
			} else if (iHCCustomMenuType == MENU_HC_CUSTOM_MENU_SELECT_OPEN_LEVEL) {
				if (bLSK) {
					if (mnuHCCustomMenu[menu_pos].indexOf(ICO_GREEN_CHECK) > -1) {
						enableDialogWindow(DrawText.textsAll[3][20],
								DrawText.textsAll[3][19],
								MENU_HC_BACK, false, true, 0, false, true);
					} else {
						level_curr = menu_pos;
						if (Porting.strSMSUnlockLevelParams != null) {
							String strTMP = Porting.stringReplace(DrawText.textsAll[3][10], "[SMS_COST]", Porting.strSMSUnlockLevelParams[3]);
							toSMSDialog (strTMP, Porting.strSMSUnlockLevelParams[1], Porting.strSMSUnlockLevelParams[2], 1);
						}
					}
					consumed = true;
				}
			}
			// A left key not consumed above follows the iHCCustomMenuToMenu mapping; -1 means the
			// entry has no target.
			if (bLSK && !consumed && iHCCustomMenuToMenu != null
					&& iHCCustomMenuToMenu[menu_pos] > -1) {
				iHCCustomMenuSelectedItem = menu_pos;
				setMenu(iHCCustomMenuToMenu[menu_pos], true);
			} else if (!bLSK && !bRSKHandled) {
				setMenu(MENU_HC_BACK, false);
			}
			canv.key_code = -1;
		}
	}
	/**
	 * The result is column-major: [field][row], with fields id, name, price and is_purchased as
	 * requested by listContent. "12\tForest\t50\t0" fills [0][i]="12", [1][i]="Forest",
	 * [2][i]="50", [3][i]="0". One row with fewer than four fields makes the whole result null.
	 */
	private String[][] parseServerLevelsInfo(String[] levelsInfo) {
		final int FIELDS =4;
		String[][] ret_val = new String[FIELDS][];
		ret_val[0] = new String[levelsInfo.length];
		ret_val[1] = new String[levelsInfo.length];
		ret_val[2] = new String[levelsInfo.length];
		ret_val[3] = new String[levelsInfo.length];
		for (int i=0; i<levelsInfo.length; i++) {
			try {
				String[] fields = Porting.splitValue(levelsInfo[i], '\t');
				ret_val[0][i] = fields[0];
				ret_val[1][i] = fields[1];
				ret_val[2][i] = fields[2];
				ret_val[3][i] = fields[3];
			} catch (Exception excIO) {
				ret_val = null;
				break;
			}
		}
		return ret_val;
	}

	/**
	 * vDownloadedCustomLevels holds {id, name} pairs; this matches on the id.
	 */
	private boolean isLevelDownloaded(String id) {
		if (id != null) {
			int size = vDownloadedCustomLevels.size();
			for (int i = 0; i < size; i++) {
				if (id.equals(((String[]) vDownloadedCustomLevels.elementAt(i))[0]))
					return true;
			}
		}
		return false;
	}

	private void downloadLevel(int level_index) {
		int level_id = Integer.parseInt(strLevels2DownloadOnServer[0][level_index]);
        enableDialogWindow(null, DrawText.textsAll[1][44],
                MENU_HC_BACK, false, false, 1, true, true);
		Porting.pause(500);
		try {
			YourCraft yo = YourCraft.getCurrent();
			byte[] byteLevelData = yo.downloadContent(level_id);
			Porting.gc();
			disableDialogWindow();
			// The entry counts as purchased as soon as downloadContent returns, even if the data
			// is empty or cannot be stored.
			strLevels2DownloadOnServer[3][level_index] = "1";
			if (byteLevelData != null && byteLevelData.length > 0) {
				String strStoreError = storeMap(byteLevelData, level_id + 6);
				if (strStoreError == null) {
					vDownloadedCustomLevels
							.addElement(new String[] {
									strLevels2DownloadOnServer[0][level_index],
									strLevels2DownloadOnServer[1][level_index] });
					// The first successful download raises licence_curr to 1 and flags a rank-up,
					// then saves settings.
					if (licence_curr < 1) {
						licence_curr = 1;
						bRankUp = true;
					}
					saveSettings();
					enableDialogWindow(null,
							DrawText.textsAll[1][46],
							MENU_HC_BACK, false, true, 0, false, true);
				} else {
					enableDialogWindow(DrawText.textsAll[3][18],
							strStoreError, MENU_HC_BACK, false, true, 0,
							false, true);
				}
			}
		} catch (YourCraft excYC) {
			enableDialogWindow(DrawText.textsAll[3][18], excYC.getMessage(),
					MENU_HC_BACK, false, true, 0, false, true);
		}

	}
	/**
	 * Finds the first pair whose name matches and returns its numeric id, or -1 if none matches. A
	 * non-numeric stored id throws NumberFormatException.
	 */
	private int getDownloadedLevelID(String name) {
		int size = vDownloadedCustomLevels.size();
		String[] level;
		for (int i = 0; i < size; i++) {
			level = (String[]) vDownloadedCustomLevels.elementAt(i);
			if (name.equals(level[1])) {
				return Integer.parseInt(level[0]);
			}
		}
		return -1;
	}
	static int getRandomDelay(){
		// The remainder lies in (-98111, 98111), so the result is always in 199876..297986 and
		// never negative.
		return Math.abs(rand.nextInt() % 98111) + 199876;
	}


	/**
	 * Returns a positive delay and stores it under the str_b1Vendor key when that property equals
	 * the value decoded from strman_items. On a match that entry is then overwritten with "1.0" or
	 * "2.0" by the last check. On a mismatch the negated delay is stored only if the str_b3NoUse2
	 * property matches. A missing strman_items entry ends in the catch, which negates and stores
	 * the delay.
	 */
	static int eVerifyVendor(MIDlet midlet, Hashtable hash, String propertyName, int xorParam)
	{
		int iRet = getRandomDelay();
		String strPropertyValue = null;
		
		try {
			String strVendorKey = new String(str_b1Vendor);
			String strVendor = midlet.getAppProperty(strVendorKey);

			strPropertyValue = (String)Porting.strman_items.get(propertyName);

			String strVendorEtalon = new String(YourCraft.hexToBytes(strPropertyValue, xorParam, false));

			if(strVendor.equals(strVendorEtalon) == false){
				String temp = new String(str_b3NoUse2);
				if (midlet.getAppProperty(temp).equals(strVendorEtalon)){
					hash.put (strVendorKey, "" + (-iRet));
				}
			}
			else {
				hash.put ( strVendorKey, "" + iRet);
				String temp = new String(str_b6NoUse3);
				if (midlet.getAppProperty(temp).equals("1.1"))
					hash.put ( strVendorKey, "1.1");
				else
					hash.put ( strVendorKey, "1.0");

				String temp1 = new String(str_b9NoUse4);
				if (midlet.getAppProperty(temp1).equals("1.0"))
					hash.put ( strVendorKey, "1.0");
				else
					hash.put ( strVendorKey, "2.0");
			}

		} catch (Exception e) {
			if (strPropertyValue == null) {
				iRet = -iRet;
				hash.put( new String(str_b1Vendor), ""+iRet);
			}
		}
		
		return iRet;
	}


	/**
	 * Reports false only when DEMO_TEST[1] equals DEMO_TEST[0] and the sum stays non-negative.
	 * With {5, 5}, test2 - 5 == test1, so the result is false.
	 */
	public static final boolean isDemoVersion() {
		int test1 = getRandomDelay();
		int test2 = test1 + DEMO_TEST[0];

		return (test2 < 0 || (test2 - DEMO_TEST[1]) != test1);
	}

	/**
	 * Returns the old DEMO_TEST[1] and then increments it. {7, 7} returns "7" and leaves {7, 8},
	 * after which isDemoVersion returns true.
	 */
	public static final String setDemoVersion() {
		return DEMO_TEST[1]++ + "";
	}

	/**
	 * Returns "." whenever isDemoVersion is true, otherwise "". A null argument only makes the
	 * check run twice.
	 */
	public static final String getDemoSign(String not_used) {
		String ret_val = "";

		for (int i=0; i<(not_used == null ? 2 : 1); i++) {
			if (isDemoVersion()) { ret_val = "."; if (ret_val.equals(not_used) == false) return ret_val; }
		}

		return ret_val;
	}

	/**
	 * Returns "." if any parameter in Ai.strDefenceParamID reads above zero. Any exception yields
	 * "".
	 */
	public static final String getDefenceSign(String not_used) {
		String ret_val = "";

		try {
			int lDefenceDly = Render.getRandomDelay();

			for (int i=0; i<Ai.strDefenceParamID.length; i++) {
				if (Porting.getProperty(Ai.strDefenceParamID[i], Math.abs(lDefenceDly)) > 0) { ret_val = "."; if (ret_val.equals(not_used) == false) return ret_val; }
			}
		} catch (Exception e) {}

		return ret_val;
	}
	
}
