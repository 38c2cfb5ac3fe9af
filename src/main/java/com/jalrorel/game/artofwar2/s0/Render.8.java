/*
 * Drives menu navigation: setMenu maps a requested menu id to the menu actually shown. It keeps a
 * stack of earlier menus with their cursor positions and builds the item lists of the dynamic
 * custom-level menus into shared static fields. It also reads per-menu defaults from the packed
 * misc_data table. Opening a new menu pushes the menu being left, and going back pops entries
 * until the target is found, restoring its cursor. Every dynamic menu is shown as
 * MENU_HC_CUSTOM_MENU, with iHCCustomMenuType recording which one was built.
 */
package com.jalrorel.game.artofwar2.s0;
import java.util.Vector;

public class Render {
	static final byte MENU_HC;
	static final byte MENU_HC_ABOUT_DEFENCE;
	static final byte MENU_HC_CUSTOM_MENU;
	static final byte MENU_HC_CUSTOM_MENU_LOGIN_OR_REGISTER;
	static final byte MENU_HC_CUSTOM_MENU_SELECT_DOWNLOAD_LEVEL;
	static final byte MENU_HC_BACK;
	static final byte MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_PLAY;
	static final byte MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_DELETE;
	static final byte MENU_HC_CUSTOM_MENU_CUSTOM_NEW;
	static final byte MENU_HC_CUSTOM_MENU_SELECT_OPEN_LEVEL;
	static final byte MENU_HC_CUSTOM_MENU_YOUR_CRAFT;
	
	private static String ICO_GREEN_CHECK;
	private static String ICO_YELOW_CHECK;
	private static String ICO_DOWNLOADABLE;

	/**
	 * Item labels of the dynamic menu currently built; null when no dynamic menu is active or when
	 * the login menu has at most one item.
	 */
	public static String[] mnuHCCustomMenu = null;
	public static Object oHCCustomMenuData= null;
	/**
	 * Menu ids parallel to mnuHCCustomMenu items; only the "new custom game" menu fills it, every
	 * other dynamic menu leaves it null.
	 */
	public static int[] iHCCustomMenuToMenu = null;
	public static String strHCCustomMenuHeader = null;
	/**
	 * Which dynamic menu is behind MENU_HC_CUSTOM_MENU; setMenu resolves MENU_HC_CUSTOM_MENU to
	 * this value before stacking or comparing.
	 */
	public static int iHCCustomMenuType = -1;
	public static boolean bHCCustomMenuLSK = true;
	public static boolean bHCCustomMenuRSK = true;
	public static int iHCCustomMenuSelectedItem = -1;

	public static boolean bDWForward = false;
	
	GreatCanvas canv;
	Ai ai;

	int menu_curr;
	int menu_pos;
	int menu_pos_orig;
	int menu_first_line;
	byte dialog_off_;

	int menu_prev_;
	int menu_prev_pos_;
	int menu_prev_first_line;

	int text_curr;
	int level_curr;

	byte draw_back;
	int game_type_curr;
	int started_level_camp;
	int saved_level_camp;
	int saved_level_cust;
	
	boolean menu_to_built;
	boolean text_to_built;
	private Vector vItemsTMP = null;
	private Vector vActionsTMP = null;
	
	/**
	 * Each entry is an int[3] of {menu id, cursor position, first visible line}; access is
	 * synchronized on the vector itself.
	 */
	private Vector vMenuStack = new Vector(3);
	// ranks
	private boolean bRankUp = false;
	boolean back_is_menu = true;

	
	// armory
	int licence_curr;

    private byte[] misc_data;
    private short[] misc_data_off;

    // custom levels
	private boolean bOpenedCustomLevels[] = new boolean[10];
	/**
	 * Holds String[] entries whose element 1 is the level name shown in the play and delete lists.
	 */
	private Vector vDownloadedCustomLevels = new Vector();
	/**
	 * Row 0 holds level ids checked by isLevelDownloaded, row 1 the display names, row 3 a number
	 * parsed as an int, where above zero adds the yellow mark.
	 */
	private String [][]strLevels2DownloadOnServer = null;
	
	private int iYCLoginAct = -1;
	
	/**
	 * Switches to menu _menu and returns true when a menu was set; false means the menu stays as
	 * it was (empty level list, or menu 16 in a custom game). With new_menu false the call is a
	 * "back" navigation that unwinds the stack.
	 */
	boolean setMenu(int _menu, boolean new_menu) {
		// Raw ids 7, 57 and 6 are aliases for the custom-level menus; 5 also goes to the custom
		// "new" menu when no custom level is saved.
		if(_menu == 7) {
			_menu = MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_PLAY;
		} else if(_menu == 57) {
			_menu = MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_DELETE;
		} else if(_menu == 6 || (_menu == 5 && saved_level_cust < 0)) {
			_menu = MENU_HC_CUSTOM_MENU_CUSTOM_NEW;
		} else if(_menu == MENU_HC_CUSTOM_MENU) {
			_menu = iHCCustomMenuType;
		}
		synchronized (vMenuStack) {
			if(new_menu) {
				int pmnu = 
					(menu_curr == MENU_HC_CUSTOM_MENU ? iHCCustomMenuType : menu_curr);
				// menu_pos_orig, when not -1, takes precedence so the stacked cursor is the one
				// the user saw before any remapping.
				int ppos = menu_pos_orig != -1 ? menu_pos_orig : menu_pos;
				vMenuStack.addElement(
					new int[] {pmnu, ppos, menu_first_line}
				);
				
			} else {
				int sz = vMenuStack.size();
				if(sz > 0) {
					// Pops from the top until an entry for _menu is found, or takes just the top
					// entry for MENU_HC_BACK. If nothing matches, the whole stack is emptied and
					// the bottom entry's position is what gets restored.
					for (int i = sz - 1; i >= 0; --i) {
						int[] mnu = (int[])vMenuStack.elementAt(i);
						vMenuStack.removeElementAt(i);
						int pmnu = mnu[0];
						menu_prev_pos_ = mnu[1];
						menu_prev_first_line = mnu[2];
						if (_menu == MENU_HC_BACK) {
							_menu = mnu[0];
							break;
						} else if(pmnu == _menu) {
							break;
						}
					}
				}
			}                                 
			// Menus 0 and 1 are roots, so the history is dropped; under the PSNDSTP property, menu
			// 1 stops the sound and menu 0 restarts it.
			if (_menu == 0 || _menu == 1) {
				//обнуление вектора при вызове главного меню:
				if( _menu == 1 && SoundManager.SoundIsOn && Porting.getProperty("PSNDSTP",false))
					canv.stopSound();
				else if( _menu == 0 && SoundManager.SoundIsOn && Porting.getProperty("PSNDSTP",false))
					canv.startSound();
				vMenuStack.removeAllElements();
				Porting.gc();
			}
		}
		if(Porting.bShowServerAd) {
			// The server ad plays on the main menu, or on menus 2, 11, 14 and the custom "new"
			// menu when back_is_menu is set; every other menu stops it.
			if(_menu == 0
				|| (back_is_menu && (_menu == 14 || _menu == MENU_HC_CUSTOM_MENU_CUSTOM_NEW || _menu == 11 || _menu == 14 || _menu == 2))) {
				ServerAd.reinit();
				ServerAd.play();
				if(ServerAd.getState() == 1)
					Porting.strWapUrl = null;
			} else {
				ServerAd.stop();
			}
		}
		// Builds the custom-game entry menu; labels and target menus are added in pairs, so both
		// arrays stay index-aligned. Example: with YourCraft enabled and no SMS unlock params,
		// there are three items: play, YourCraft/login, delete.
		if(_menu == MENU_HC_CUSTOM_MENU_CUSTOM_NEW) {
			YourCraft.cleanUp();
			Porting.gc();
			vItemsTMP = new Vector();
			vActionsTMP = new Vector();
			vItemsTMP.addElement(DrawText.textsAll[0][14]);
			vActionsTMP.addElement(new Integer(MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_PLAY));
			if (YourCraft.enabled()) {
				vItemsTMP.addElement(DrawText.textsAll[0][13]);
				iYCLoginAct = 0;
				vActionsTMP.addElement(new Integer(
					YourCraft.loggedInSession()
						? MENU_HC_CUSTOM_MENU_YOUR_CRAFT
						: MENU_HC_CUSTOM_MENU_LOGIN_OR_REGISTER
				));
			}
			if (Porting.strSMSUnlockLevelParams != null) {
				vItemsTMP.addElement(DrawText.textsAll[3][20]);
				vActionsTMP.addElement(new Integer(MENU_HC_CUSTOM_MENU_SELECT_OPEN_LEVEL));
			}
			if (YourCraft.enabled()) {
				vItemsTMP.addElement(DrawText.textsAll[0][40]);
				vActionsTMP.addElement(new Integer(MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_DELETE));
			}
			mnuHCCustomMenu = Porting.vector2strArray(vItemsTMP);
			iHCCustomMenuToMenu = Porting.vector2iArray(vActionsTMP);
			strHCCustomMenuHeader = DrawText.textsAll[0][1];
			iHCCustomMenuType = _menu;
			bHCCustomMenuLSK = true;
			bHCCustomMenuRSK = true;
			iHCCustomMenuSelectedItem = -1;
			
			// Choosing this menu marks the session as a custom game (type 1).
			game_type_curr = 1;
			_menu = MENU_HC_CUSTOM_MENU;
			vActionsTMP = null;
			vItemsTMP = null;
			Porting.gc();
		} else if(_menu == MENU_HC_CUSTOM_MENU_LOGIN_OR_REGISTER) {
			vItemsTMP = new Vector();
			mnuHCCustomMenu = null;
			if (YourCraft.bEditLoginInfoEnabled)
				vItemsTMP.addElement(DrawText.textsAll[3][14]);
			if (YourCraft.bRegistrationEnabled)
				vItemsTMP.addElement(DrawText.textsAll[3][15]);
			// Extra entries are added only when edit or registration is available. The array is
			// set only for more than one item, so a lone option never produces a one-item menu.
			if (vItemsTMP.size() > 0) {
				if(!YourCraft.bUserJadMode)
					vItemsTMP.addElement(DrawText.textsAll[3][46]);
				if (YourCraft.bInfoEnabled)
					vItemsTMP.addElement(DrawText.textsAll[0][2]);
				if (vItemsTMP.size() > 1)
					mnuHCCustomMenu = Porting.vector2strArray(vItemsTMP);
			}
			iHCCustomMenuToMenu = null;
			strHCCustomMenuHeader = DrawText.textsAll[3][21];
			iHCCustomMenuType = _menu;
			bHCCustomMenuLSK = true;
			bHCCustomMenuRSK = true;
			iHCCustomMenuSelectedItem = -1;
			
			_menu = MENU_HC_CUSTOM_MENU;
			vItemsTMP = null;
			// With no menu to show, a forward call acts on the screen directly through
			// performKeyMenuHCCustom, while a back call skips this menu and goes back one more
			// step.
			if(mnuHCCustomMenu == null) {
				if(new_menu) {
					menu_curr = _menu;
					menu_pos = 0;
					performKeyMenuHCCustom(true);
					return(true);
				} else {
					return setMenu(MENU_HC_BACK, false);
				}
			}
		} else if(_menu == MENU_HC_CUSTOM_MENU_YOUR_CRAFT) {
			vItemsTMP = new Vector();
			vItemsTMP.addElement(DrawText.textsAll[0][13]);
			vItemsTMP.addElement(DrawText.textsAll[3][32]);
			if(!YourCraft.bLocalAccountMode
				&& YourCraft.getCurrent().getProfileURL() != null)
				vItemsTMP.addElement(DrawText.textsAll[3][33]);
			mnuHCCustomMenu = Porting.vector2strArray(vItemsTMP);
			iHCCustomMenuToMenu = null;
			strHCCustomMenuHeader = null;
			// If reading the balance throws, the header stays null and the menu is still shown.
			try {strHCCustomMenuHeader =
				DrawText.textsAll[3][30] + ": "
					+ YourCraft.getCurrent().getBalance(false);
			} catch (YourCraft e) {}
			iHCCustomMenuType = _menu;
			bHCCustomMenuLSK = true;
			bHCCustomMenuRSK = true;
			iHCCustomMenuSelectedItem = -1;
			vItemsTMP = null;
			_menu = MENU_HC_CUSTOM_MENU;
		} else if(_menu == MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_PLAY
			|| _menu == MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_DELETE) {
			Vector v = new Vector();
			int i;
			// Only the play list includes opened built-in levels; the delete list shows downloaded
			// levels alone, and only the play list suffixes them with ICO_DOWNLOADABLE.
			if(_menu == MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_PLAY) {
				for (i = 0; i < bOpenedCustomLevels.length; i++)
					if (bOpenedCustomLevels[i])
						v.addElement(DrawText.textsAll[0][i + 87]);
			}
			for (i = 0; i < vDownloadedCustomLevels.size(); i++)
				v.addElement(((String[])vDownloadedCustomLevels.elementAt(i))[1] + (_menu == MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_PLAY ? ICO_DOWNLOADABLE : ""));
			int iVSize = v.size();
			if (iVSize > 0) {
				mnuHCCustomMenu = Porting.vector2strArray(v);
				iHCCustomMenuToMenu = null;
				int i1 = _menu == MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_PLAY ? 14 : 40;
				strHCCustomMenuHeader = DrawText.textsAll[0][i1];
				iHCCustomMenuType = _menu;
				bHCCustomMenuLSK = true;
				bHCCustomMenuRSK = true;
				iHCCustomMenuSelectedItem = -1;
				_menu = MENU_HC_CUSTOM_MENU;
				Porting.gc();
			} else {
				// An empty list cancels the navigation: the history entry just pushed is removed
				// and a dialog sends the user back to the custom "new" menu.
				if (vMenuStack.size() > 0 && new_menu)
					vMenuStack.removeElementAt(vMenuStack.size() - 1);
				enableDialogWindow(null, DrawText.textsAll[1][40], MENU_HC_CUSTOM_MENU_CUSTOM_NEW, false, true, 0, false, true);
				return(false);
			}
		} else if ( _menu == MENU_HC_CUSTOM_MENU_SELECT_DOWNLOAD_LEVEL ) {
			mnuHCCustomMenu = new String[strLevels2DownloadOnServer[1].length];
			for ( int i = 0; i < mnuHCCustomMenu.length; i++) {
				// A failing entry, for example a non-numeric row-3 value, is logged and keeps its
				// plain name instead of aborting the list.
				try {
					mnuHCCustomMenu[i] = strLevels2DownloadOnServer[1][i];
					// если уровень загружен, то делаем пометку соответствующую
					if ( isLevelDownloaded(strLevels2DownloadOnServer[0][i]) ) mnuHCCustomMenu[i] += ICO_GREEN_CHECK;
					else if ( Integer.parseInt(strLevels2DownloadOnServer[3][i]) > 0 ) mnuHCCustomMenu[i] += ICO_YELOW_CHECK;
				} catch(Exception exc) { 
					exc.printStackTrace();
				}
			}
			iHCCustomMenuToMenu = null;
			strHCCustomMenuHeader = DrawText.textsAll[0][13];
			iHCCustomMenuType = _menu;
			bHCCustomMenuLSK = true;
			bHCCustomMenuRSK = true;
			iHCCustomMenuSelectedItem = -1;
			_menu = MENU_HC_CUSTOM_MENU;
		} else if (_menu == MENU_HC_CUSTOM_MENU_SELECT_OPEN_LEVEL) {
			// Lists all ten built-in levels, marking the opened ones with ICO_GREEN_CHECK.
			mnuHCCustomMenu = new String[bOpenedCustomLevels.length];
			for ( int i = 0; i < bOpenedCustomLevels.length; i++) {
				mnuHCCustomMenu[i] = DrawText.textsAll[0][i + 87];
				if (bOpenedCustomLevels[i]) mnuHCCustomMenu[i] += ICO_GREEN_CHECK;
			}
			iHCCustomMenuToMenu = null;
			strHCCustomMenuHeader = DrawText.textsAll[3][20];
			iHCCustomMenuType = _menu;
			bHCCustomMenuLSK = true;
			bHCCustomMenuRSK = true;
			iHCCustomMenuSelectedItem = -1;
			_menu = MENU_HC_CUSTOM_MENU;
	    } else if(menu_curr == MENU_HC_CUSTOM_MENU) {
			mnuHCCustomMenu = null;
			iHCCustomMenuToMenu = null;
			oHCCustomMenuData = null;
			strHCCustomMenuHeader = null;
			Porting.gc();
		}

		boolean _ret = false;
		// A pending rank-up intercepts menu 12: a dialog is shown instead, and the pending key
		// code is cleared so it is not processed again.
		if ( _menu == 12 && bRankUp) {
			bRankUp = false;
			bDWForward = true;
			enableDialogWindow(null, DrawText.textsAll[3][12], 12, true, false, 0, false, false);
			canv.key_code = -1;
			_ret = true;
  		} else if(_menu == 33) {
  			// Menu 33 is handled as a back navigation to the main menu.
  			_ret = setMenu(0, false);
		} else {
  		
			if ( _menu == 30 ) {
				if(licence_curr < 2){
	    		}
				_menu = 31;
			}
			
			
  		
	  		if ( _menu == 4 ) {
		      // With no saved or started campaign, the campaign request is redirected to menu 10,
		      // and menu_curr is set to 23 beforehand so the history logic below sees 23 as the
		      // menu being left.
		      if (saved_level_camp < 0 && started_level_camp <= 0) {
		        game_type_curr = 0;
		        menu_curr = 23;
		        menu_pos = 0;
		        _menu = 10;
		      }
	  		} else if ( _menu == 16 ) {
				// In a custom game, menu 16 is only marked current and the rest of the setup is
				// skipped, returning false.
				if ( game_type_curr == 1) {
					menu_curr = 16;
					menu_pos = 0;
					return(false);
				}
	  		} else if ( _menu == 28 && game_type_curr == 1) {
				menu_curr = 28;
				menu_pos = 0;
				_menu = 9;
			}
  		
		  	if(_menu == 0) {
		  		level_curr = 0;
		  	}
		  	// When leaving menu 14, the chosen row picks the text: row 0 gives text 1.
		  	if ( menu_curr == 14 ) {// minimap
				text_curr = menu_pos + 1;
				text_to_built = true;
			}
		  
			if (new_menu) {
				// The menu being left is remembered as "previous" only when it is below 19 and the
				// target lies outside 25–28, or when it is a dynamic menu; otherwise the previous
				// menu is cleared.
				if ((menu_curr < 19
			      && (_menu < 25
			          || _menu >= 29))
			      || menu_curr >= MENU_HC) {
			      menu_prev_ = (menu_curr == MENU_HC_CUSTOM_MENU ? iHCCustomMenuType : menu_curr);
			      menu_prev_pos_ = (menu_pos);
			      if(menu_pos_orig != -1)
				      menu_prev_pos_ = menu_pos_orig;
			      menu_prev_first_line = menu_first_line;
			    }
			    else {
			      menu_prev_ = -1;
			      menu_prev_first_line = 0;
			    }
			    menu_pos = 0;
			    menu_first_line = 0;
		  	} else {
			    if ( menu_curr == 28)
			      menu_first_line = menu_pos = 0;
			    else {
			      // Without a restored position, the default comes from the table at
			      // misc_data_off[86], indexed by the menu being left.
			      menu_pos = (menu_prev_pos_ >= 0
			        ? menu_prev_pos_
			        : (misc_data[misc_data_off[86] + menu_curr]));
			      menu_first_line = menu_prev_first_line;
			      
			      // Back on the main menu with a default position above 1, the cursor is shifted
			      // down by one for each optional item that is present (WAP link, tell-a-friend,
			      // YourCraft).
			      if (_menu == 0
			        && menu_prev_pos_ < 0
			        && menu_curr < 18
			        && menu_pos > 1) {
			        if(Porting.strWapUrl != null) menu_pos++;
			        if(Porting.strTellAFriendSMSText != null) menu_pos++;
			        if(YourCraft.enabled())
					  menu_pos++;
			      }
			    }
			    menu_prev_pos_ = -1;
			    menu_prev_ = -1;
			    menu_prev_first_line = 0;
			}
			
			
			// Bit (_menu & 7) of byte (_menu >> 3) in the table at misc_data_off[88] is a per-menu
			// flag; for example, menu 10 tests mask 4 of byte 1. A clear bit, or no current menu,
			// sets draw_back to 4.
			if (menu_curr < 0
			    || ((misc_data[misc_data_off[88]
			         + (_menu >> 3)] & (1 << (_menu & 7)
			        )	) == 0x00)
			   ) {
			  draw_back = 4;
			}
			menu_curr = _menu;
			// The about-defence menu borrows menu 3's entries for the table lookups below and is
			// restored afterwards.
			if(menu_curr == MENU_HC_ABOUT_DEFENCE) menu_curr = 3;

			menu_to_built = true;
			
			if (menu_curr == 4) {// campaign games (locked and opened).
		        game_type_curr = 0;
		    } else if (menu_curr == 5) {// custom games
		        game_type_curr = 1;
		    }
			if (menu_curr == 9) {
			  text_curr = -1;
			}
			// A non-negative entry in the table at misc_data_off[84] selects the menu's text: 127
			// becomes 126, and menus from 19 up add 12, so entry 5 for menu 20 gives text 17.
			if (misc_data[misc_data_off[84] + menu_curr] >= 0
			    || _menu == MENU_HC_ABOUT_DEFENCE) {
			  text_curr = (misc_data[misc_data_off[84] + menu_curr] == 127 ? 126 :
			               misc_data[misc_data_off[84] + menu_curr] + (
			                 menu_curr >= 19 ? 12 : 0));
			  text_to_built = true;
			}
			if (menu_curr == 17) {
			    // The objectives text depends on the dialog offset and the AI's current objective
			    // index.
			    text_curr = misc_data[misc_data_off[139]
			                          + dialog_off_ + ai.objectives_curr];
			    text_to_built = true;
			}
			if (_menu == MENU_HC_ABOUT_DEFENCE)
				menu_curr = MENU_HC_ABOUT_DEFENCE;
			// A rank-up pending when the custom "new" menu opens is shown as a dialog whose
			// dismissal goes back one menu.
			if (menu_curr == MENU_HC_CUSTOM_MENU
				&& iHCCustomMenuType == MENU_HC_CUSTOM_MENU_CUSTOM_NEW
				&& bRankUp) {
				bRankUp = false;
				enableDialogWindow(null, DrawText.textsAll[3][12], MENU_HC_BACK,
					false, true, 0, false, true);
			}
			if (menu_curr == 0
				|| menu_curr == 9) {
				back_is_menu = true;
			}
			_ret = true;
		}
		return(_ret);
	}
}
