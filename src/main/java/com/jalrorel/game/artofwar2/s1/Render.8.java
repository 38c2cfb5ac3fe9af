package com.jalrorel.game.artofwar2.s1;

import java.util.Vector;

public class Render 
{
	/**
	 * Ids from 100 up keep these menus apart from the game's numbered menus. The check menu_curr
	 * >= MENU_HC relies on this.
	 */
	static final byte MENU_HC = 100/*0x64*/;
	static final byte MENU_HC_ABOUT_DEFENCE = MENU_HC + 0;
	static final byte MENU_HC_CUSTOM_MENU = MENU_HC + 1;
	static final byte MENU_HC_CUSTOM_MENU_LOGIN_OR_REGISTER = MENU_HC + 2;
	static final byte MENU_HC_CUSTOM_MENU_SELECT_DOWNLOAD_LEVEL = MENU_HC + 3;
	static final byte MENU_HC_BACK = MENU_HC + 4;
	static final byte MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_PLAY = MENU_HC + 5;
	static final byte MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_DELETE = MENU_HC + 6;
	static final byte MENU_HC_CUSTOM_MENU_CUSTOM_NEW = MENU_HC + 7;
	static final byte MENU_HC_CUSTOM_MENU_SELECT_OPEN_LEVEL = MENU_HC + 8;
	static final byte MENU_HC_CUSTOM_MENU_YOUR_CRAFT = MENU_HC + 9;
   
	//Custom menu
	public static String[] mnuHCCustomMenu = null;
	public static Object oHCCustomMenuData = null;
	public static int[] iHCCustomMenuToMenu = null;  
	public static String strHCCustomMenuHeader = null;
	public static int iHCCustomMenuType = 0;
	public static boolean bHCCustomMenuLSK = false;
	public static boolean bHCCustomMenuRSK = false;
	public static int iHCCustomMenuSelectedItem = -1;
	private static String
		ICO_GREEN_CHECK = 
			" / \\"
		,
		ICO_YELOW_CHECK = 
			" | |"
		,
		ICO_DOWNLOADABLE = " "
			+ (char)0x21D3
		;

	public static boolean bDWForward = false;

	Ai ai;

	boolean back_is_menu;

	byte dialog_off_;
	byte draw_back;

	int game_type_curr;
	int level_curr;
	int licence_curr;

	int menu_curr;
	int menu_first_line;
	int menu_pos;
	int menu_prev_;
	int menu_prev_first_line;
	int menu_prev_pos_;
	boolean menu_to_built;

	int saved_level_camp;
	int saved_level_cust;
	int started_level_camp;
	boolean text_to_built;

	private Vector vActionsTMP;
	private Vector vItemsTMP;
    private boolean[] bOpenedCustomLevels;
	private Vector vDownloadedCustomLevels;
	private String[][] strLevels2DownloadOnServer;
	private boolean bRankUp;

	int menu_pos_orig;
	
	private Vector vMenuStack = new Vector();
	
	private int iYCLoginAct;

	GreatCanvas canv;

	private byte[] misc_data;
	private short[] misc_data_off;

	int text_curr;

	public boolean setMenu(int menu_nmb, boolean forward)
   {
		// NOTE: should return false when it is needed to wait for some other
		// operation to be finished before running this function once again.

		int i;
		int[] mnu;

		{
			// Menu numbers are remapped before any stack work, so pushes and pops compare the
			// remapped ids. Menu 5 without a saved custom level opens the custom-new menu.
			if (menu_nmb == 7) {
				menu_nmb = MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_PLAY;
			} else if (menu_nmb == 57) {
				menu_nmb = MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_DELETE;
			}
			else if (menu_nmb == 6 || (menu_nmb == 5 && saved_level_cust < 0)) {
				menu_nmb = MENU_HC_CUSTOM_MENU_CUSTOM_NEW;
			}
			else if (menu_nmb == MENU_HC_CUSTOM_MENU) {
				menu_nmb = iHCCustomMenuType;
			}

			synchronized (vMenuStack)
			{
				if (forward) {
					int cur_mnu;
					if (menu_curr == MENU_HC_CUSTOM_MENU)
					{
						cur_mnu = iHCCustomMenuType;
					}
					else
					{
						cur_mnu = menu_curr;
					}
					
					i = menu_pos; 
					int iMenuPosTMP = menu_pos_orig;
					if (iMenuPosTMP != -1)
					{
						i = iMenuPosTMP;
					}
					// Each entry is {menu, position, first line}. A custom menu is stored by its
					// type, so going back rebuilds it. A menu_pos_orig other than -1 replaces the
					// position.
					vMenuStack.addElement(new int[] { cur_mnu, i, menu_first_line });
				} else {
					// Going back pops entries from the top until one matches menu_nmb.
					// MENU_HC_BACK takes the top entry instead. With no match the whole stack is
					// emptied, and the bottom entry's position and first line are kept.
					final int size = vMenuStack.size();
					if (size > 0) {
						for (i = size - 1; i >= 0; i--) {
							mnu = (int[]) vMenuStack.elementAt(i);
							vMenuStack.removeElementAt(i);
							final int pmnu = mnu[0];
							menu_prev_pos_ = mnu[1];
							menu_prev_first_line = mnu[2];
							if (menu_nmb == MENU_HC_BACK) 
							{
								menu_nmb = mnu[0]; break; 
							}
							if (pmnu == menu_nmb) { break; }
						}
					}
				}

				if (menu_nmb == 0 || menu_nmb == 1) {
					if (menu_nmb == 1 && SoundManager.SoundIsOn && Porting.getProperty("PSNDSTP", false)) {
						canv.stopSound();
					} else if (menu_nmb == 0 && SoundManager.SoundIsOn && Porting.getProperty("PSNDSTP", false)) {
						canv.startSound();
					}
					// Menus 0 and 1 are roots, so the back stack is cleared.
					vMenuStack.removeAllElements(); 
					Porting.gc();
				}
			}

			if (Porting.bShowServerAd) {
				if (menu_nmb == 0 || (back_is_menu && (menu_nmb == 14 || menu_nmb == MENU_HC_CUSTOM_MENU_CUSTOM_NEW || menu_nmb == 11 || menu_nmb == 14 || menu_nmb == 2))) {
					ServerAd.reinit();
					ServerAd.play();
					if (ServerAd.getState() == 1) {
						Porting.strWapUrl = null;
					}
				} else {
					ServerAd.stop();
				}
			}

			if (menu_nmb == MENU_HC_CUSTOM_MENU_CUSTOM_NEW) {
				YourCraft.cleanUp(); 
				Porting.gc();
				vItemsTMP = new Vector();
				vActionsTMP = new Vector();
				vItemsTMP.addElement(DrawText.textsAll[0][14]);
				vActionsTMP.addElement(new Integer(MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_PLAY));
				if (YourCraft.enabled()) { 
					vItemsTMP.addElement(DrawText.textsAll[0][13]);
					iYCLoginAct = 0;
					vActionsTMP.addElement(new Integer(YourCraft.loggedInSession() ? (int) MENU_HC_CUSTOM_MENU_YOUR_CRAFT : (int) MENU_HC_CUSTOM_MENU_LOGIN_OR_REGISTER));
				}
				if (Porting.strSMSUnlockLevelParams != null) {
					vItemsTMP.addElement(DrawText.textsAll[3][20]);
					vActionsTMP.addElement(new Integer(MENU_HC_CUSTOM_MENU_SELECT_OPEN_LEVEL));
				}
				if (YourCraft.enabled()) {
					vItemsTMP.addElement(DrawText.textsAll[0][40]);
					vActionsTMP.addElement(new Integer(MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_DELETE));
				}
				mnuHCCustomMenu = (String[]) Porting.vector2strArray(vItemsTMP);
				iHCCustomMenuToMenu = (int[]) Porting.vector2iArray(vActionsTMP);
				strHCCustomMenuHeader = DrawText.textsAll[0][1];
				// Every custom builder keeps the real id in iHCCustomMenuType and then switches to
				// MENU_HC_CUSTOM_MENU. From here on all custom menus are handled as one screen.
				iHCCustomMenuType = menu_nmb; menu_nmb = MENU_HC_CUSTOM_MENU;
				bHCCustomMenuLSK = true;
				bHCCustomMenuRSK = true;
				iHCCustomMenuSelectedItem = -1;
				game_type_curr = 1;
				vActionsTMP = null;
				vItemsTMP = null;
				Porting.gc();
			} else if (menu_nmb == MENU_HC_CUSTOM_MENU_LOGIN_OR_REGISTER) {
				//not logged in
				vItemsTMP = new Vector();
				mnuHCCustomMenu = null;
				if (YourCraft.bEditLoginInfoEnabled) {
					vItemsTMP.addElement(DrawText.textsAll[3][14]);
				}
				if (YourCraft.bRegistrationEnabled) {
					vItemsTMP.addElement(DrawText.textsAll[3][15]);
				}
				if (vItemsTMP.size() > 0) {
					if (!YourCraft.bUserJadMode) {
						vItemsTMP.addElement(DrawText.textsAll[3][46]);
					}
					if (YourCraft.bInfoEnabled) {
						vItemsTMP.addElement(DrawText.textsAll[0][2]);
					}
					if (vItemsTMP.size() > 1) {
						mnuHCCustomMenu = (String[]) Porting.vector2strArray(vItemsTMP);
					}
				}
				iHCCustomMenuToMenu = null;
				strHCCustomMenuHeader = DrawText.textsAll[3][21];
				iHCCustomMenuType = menu_nmb; menu_nmb = MENU_HC_CUSTOM_MENU;
				bHCCustomMenuLSK = true;
				bHCCustomMenuRSK = true;
				iHCCustomMenuSelectedItem = -1;
				vItemsTMP = null;
				// Fewer than two items builds no menu. Going forward, the single choice is run at
				// once. Going back, this screen is skipped.
				if (mnuHCCustomMenu == null) {
					if (forward) {
						menu_curr = menu_nmb;
						menu_pos = 0;
						performKeyMenuHCCustom(true);
						return true;
					}
					return setMenu(MENU_HC_BACK, false);
				}
			} else if (menu_nmb == MENU_HC_CUSTOM_MENU_YOUR_CRAFT) {
				vItemsTMP = new Vector();
				vItemsTMP.addElement(DrawText.textsAll[0][13]);
				vItemsTMP.addElement(DrawText.textsAll[3][32]);
				if (!YourCraft.bLocalAccountMode && YourCraft.getCurrent().getProfileURL() != null) {
					vItemsTMP.addElement(DrawText.textsAll[3][33]);
				}
				mnuHCCustomMenu = (String[]) Porting.vector2strArray(vItemsTMP);
				iHCCustomMenuToMenu = null;
				strHCCustomMenuHeader = null; 
				// If reading the balance throws, the header stays null.
				try {
					strHCCustomMenuHeader = DrawText.textsAll[3][30] + ": " + YourCraft.getCurrent().getBalance(false);
				}
				catch(YourCraft craft) { }
				iHCCustomMenuType = menu_nmb; menu_nmb = MENU_HC_CUSTOM_MENU;
				bHCCustomMenuLSK = true;
				bHCCustomMenuRSK = true;
				iHCCustomMenuSelectedItem = -1;
				vItemsTMP = null;
			} else if (menu_nmb == MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_PLAY || menu_nmb == MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_DELETE) {
				final Vector v = new Vector();
				if (menu_nmb == MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_PLAY) {
					for (i = 0; i < bOpenedCustomLevels.length; i++) {
						if (bOpenedCustomLevels[i]) {
							// Built-in level names start at text 87.
							v.addElement(DrawText.textsAll[0][87 + i]);
						}
					}
				}
				String mnui;
				for (i = 0; i < vDownloadedCustomLevels.size(); i++) {
					mnui = ((String[]) vDownloadedCustomLevels.elementAt(i))[1]
							+ (menu_nmb == MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_PLAY ? ICO_DOWNLOADABLE : "");
					v.addElement(mnui);
				}
				final int iVSize = v.size();
				if (iVSize <= 0) {
					// Drops the entry pushed above, so Back will not return to a list that was
					// never shown. Returning false shows the dialog instead.
					if (vMenuStack.size() > 0 && forward) vMenuStack.removeElementAt(vMenuStack.size() - 1);
					enableDialogWindow(null, DrawText.textsAll[1][40], MENU_HC_CUSTOM_MENU_CUSTOM_NEW, false, true, 0, false, true);
					return false;
				} else {
					mnuHCCustomMenu = (String[]) Porting.vector2strArray(v);
					iHCCustomMenuToMenu = null;
					// i now holds the header text index.
					i = (menu_nmb == MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_PLAY ? 14 : 40);
				}
				strHCCustomMenuHeader = DrawText.textsAll[0][i]; 
				iHCCustomMenuType = menu_nmb; menu_nmb = MENU_HC_CUSTOM_MENU;
				bHCCustomMenuLSK = true;
				bHCCustomMenuRSK = true;
				iHCCustomMenuSelectedItem = -1;
				Porting.gc();
			} else if (menu_nmb == MENU_HC_CUSTOM_MENU_SELECT_DOWNLOAD_LEVEL) {
				mnuHCCustomMenu = new String[strLevels2DownloadOnServer[1].length];
				for (i = 0; i < mnuHCCustomMenu.length; i++) {
					// A bad row is logged and the loop goes on. That row keeps whatever text it
					// got, or null.
					try {
						mnuHCCustomMenu[i] = strLevels2DownloadOnServer[1][i];
						if (isLevelDownloaded(strLevels2DownloadOnServer[0][i])) {
							mnuHCCustomMenu[i] += ICO_GREEN_CHECK;
						} else if (Integer.parseInt(strLevels2DownloadOnServer[3][i]) > 0) {
							mnuHCCustomMenu[i] += ICO_YELOW_CHECK;
						}
					} catch (Exception exc) {
						exc.printStackTrace();
					}
				}
				iHCCustomMenuToMenu = null;
				strHCCustomMenuHeader = DrawText.textsAll[0][13]; 
				iHCCustomMenuType = menu_nmb; menu_nmb = MENU_HC_CUSTOM_MENU;
				bHCCustomMenuLSK = true;
				bHCCustomMenuRSK = true;
				iHCCustomMenuSelectedItem = -1;
			} else if (menu_nmb == MENU_HC_CUSTOM_MENU_SELECT_OPEN_LEVEL) {
				mnuHCCustomMenu = new String[bOpenedCustomLevels.length];
				for (i = 0; i < bOpenedCustomLevels.length; i++) {
					mnuHCCustomMenu[i] = DrawText.textsAll[0][87 + i];
					if (bOpenedCustomLevels[i]) {
						mnuHCCustomMenu[i] += ICO_GREEN_CHECK;
					}
				}
				iHCCustomMenuToMenu = null;
				strHCCustomMenuHeader = DrawText.textsAll[3][20];
				iHCCustomMenuType = menu_nmb; menu_nmb = MENU_HC_CUSTOM_MENU;
				bHCCustomMenuLSK = true;
				bHCCustomMenuRSK = true;
				iHCCustomMenuSelectedItem = -1;
			} else if (menu_curr == MENU_HC_CUSTOM_MENU) {
				mnuHCCustomMenu = null; iHCCustomMenuToMenu = null;
				strHCCustomMenuHeader = null;
				oHCCustomMenuData = null;
				Porting.gc();
			}

			// The rank-up dialog is shown once, when menu 12 is entered, and replaces the switch.
			if (menu_nmb == 12 && bRankUp) { bRankUp = false; bDWForward = true; enableDialogWindow(null, DrawText.textsAll[3][12], 12, true, false, 0, false, false); canv.key_code = -1; return true; }
			// Menu 33 goes back to the main menu.
			if (menu_nmb == 33) return setMenu(0, false);
		}
		if (menu_nmb == 30) {
			menu_nmb = 31;
		}
		if (menu_nmb == 4) {
			// With no saved or started campaign, continue goes to menu 10 instead.
			if (saved_level_camp < 0 && started_level_camp <= 0) {
				menu_nmb = 10;
				game_type_curr = 0;
				menu_curr = 23;
				menu_pos = 0;
			}
		} else if (menu_nmb == 16) {
			// Returns false without switching, which is the signal to call again later.
			if (game_type_curr == 1) {
				menu_nmb = 16;
				menu_curr = 16;
				menu_pos = 0;
				return false;
			}
		} else if (menu_nmb == 28) {
			if (game_type_curr == 1) {
				menu_nmb = 9;
				menu_curr = 28;
				menu_pos = 0;
			}
		}
		if (menu_nmb == 0) {
			level_curr = 0;
		}
		if (menu_curr == 14) {
			text_to_built = true;
			text_curr = 1 + menu_pos;
		}
		if (forward) {
			// The previous menu is kept only for these ranges of current and target menus.
			// Otherwise it is cleared.
			if ((menu_curr < 19 && (menu_nmb < 25 || menu_nmb >= 29)) || menu_curr >= MENU_HC) {
				menu_prev_ = menu_curr == MENU_HC_CUSTOM_MENU ? iHCCustomMenuType : menu_curr;
				menu_prev_pos_ = menu_pos;
				if (menu_pos_orig != -1) menu_prev_pos_ = menu_pos_orig;
				menu_prev_first_line = menu_first_line;
			} else {
				menu_prev_ = -1;
				menu_prev_first_line = 0;
			}
			menu_pos = menu_first_line = 0;
		} else {
			if (menu_curr != 28) {
				// A negative saved position falls back to the per-menu default in the table at
				// offset 86.
				menu_pos = (menu_prev_pos_ >= 0 ? menu_prev_pos_ : (misc_data[misc_data_off[86] + menu_curr]));
				menu_first_line = menu_prev_first_line;
				// Going back to the main menu with no saved position shifts the default past each
				// optional entry that is present.
				if (menu_nmb == 0 && menu_prev_pos_ < 0 && menu_curr < 18 && menu_pos > 1) {
					if (Porting.strWapUrl != null) menu_pos++;
					if (Porting.strTellAFriendSMSText != null) menu_pos++;
					if (YourCraft.enabled()) menu_pos++;
				}
			} else {
				menu_first_line = menu_pos = 0;
			}
			menu_prev_pos_ = menu_prev_ = -1;
			menu_prev_first_line = 0;
		}
		// Each menu id has one bit in the table at offset 88: byte menu_nmb >> 3, bit menu_nmb &
		// 7. For example, menu 12 reads byte 1, mask 16. A clear bit, or no current menu, sets
		// draw_back to 4.
		if (menu_curr < 0 || (misc_data[misc_data_off[88] + (menu_nmb >> 3)] & (1 << (menu_nmb & 7))) == 0) {
			draw_back = 4;
		}

		// About-defence borrows menu 3 for the table lookups, which are indexed by menu_curr. Its
		// own id is put back further down.
		if (menu_nmb == MENU_HC_ABOUT_DEFENCE) {
			menu_curr = 3;
		} else {
			menu_curr = menu_nmb;
		}
		menu_to_built = true;
		if (menu_curr == 4) {
			game_type_curr = 0;
		} else if (menu_curr == 5) {
			game_type_curr = 1;
		}
		if (menu_curr == 9) {
			text_curr = -1;
		}
		// A table value of 127 maps to text 126. Menus 19 and above add 12, so entry 5 for menu 20
		// gives text 17.
		if (misc_data[misc_data_off[84] + menu_curr] >= 0 || menu_nmb == MENU_HC_ABOUT_DEFENCE) {
			text_curr = (misc_data[misc_data_off[84] + menu_curr] != (byte) 127) ?
						(int) (misc_data[misc_data_off[84] + menu_curr] + (menu_curr >= 19 ? 12 : 0)) :
						(int) 126;
			text_to_built = true;
		}
		if (menu_curr == 17) {
			text_curr = misc_data[misc_data_off[139] + dialog_off_ + ai.objectives_curr];
			text_to_built = true;
		}
		if (menu_nmb == MENU_HC_ABOUT_DEFENCE) { menu_curr = MENU_HC_ABOUT_DEFENCE; }

		if (menu_curr == MENU_HC_CUSTOM_MENU && iHCCustomMenuType == MENU_HC_CUSTOM_MENU_CUSTOM_NEW && bRankUp) {
			bRankUp = false;
			enableDialogWindow(null, DrawText.textsAll[3][12], MENU_HC_BACK, false, true, 0, false, true);
		}
		if (menu_curr == 0 || menu_curr == 9) { back_is_menu = true; }
		return true;
	}
}
