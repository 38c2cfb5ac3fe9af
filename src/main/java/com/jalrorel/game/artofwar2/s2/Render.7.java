package com.jalrorel.game.artofwar2.s2;

import android.util.Log;
import java.util.Vector;

public class Render
{
	static final byte MENU_HC;
	static final byte MENU_HC_CUSTOM_MENU;
	static final byte MENU_HC_CUSTOM_MENU_LOGIN_OR_REGISTER;
	static final byte MENU_HC_CUSTOM_MENU_SELECT_DOWNLOAD_LEVEL;
	static final byte MENU_HC_BACK;
	
	static final byte MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_PLAY;
	static final byte MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_DELETE;
	static final byte MENU_HC_CUSTOM_MENU_CUSTOM_NEW;
	static final byte MENU_HC_CUSTOM_MENU_SELECT_OPEN_LEVEL;
	static final byte MENU_HC_CUSTOM_MENU_YOUR_CRAFT;
	static final byte MENU_HC_ABOUT_DEFENCE;
	
	public static String[] mnuHCCustomMenu;
	public static Object oHCCustomMenuData;
	public static int[] iHCCustomMenuToMenu;
	public static String strHCCustomMenuHeader;
	public static int iHCCustomMenuType;
	public static boolean bHCCustomMenuLSK;
	public static boolean bHCCustomMenuRSK;
	public static int iHCCustomMenuSelectedItem;
	
	private static String 	ICO_GREEN_CHECK;
	private static String 	ICO_YELOW_CHECK;
	private static String 	ICO_DOWNLOADABLE;
	public static boolean bDWForward;
	Ai ai;
	boolean back_is_menu;
	byte dialog_off_;
	byte draw_back;
	int game_type_curr;
	int level_curr;
	int licence_curr;
	public int menu_curr;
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
	private Vector vMenuStack;
	private int iYCLoginAct;
	GreatCanvas canv;
	private byte[] misc_data;
	private short[] misc_data_off;
	int text_curr;
	
	/**
	 * Switches to menu menu_nmb, keeping the back stack in step. Every MENU_HC_* list is built
	 * into the shared static fields and then shown as MENU_HC_CUSTOM_MENU, with iHCCustomMenuType
	 * holding the real id. Returns false when the target is not entered.
	 */
	public boolean setMenu(int menu_nmb, boolean forward)
	{
		if (menu_nmb == 7)
		{
			menu_nmb = MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_PLAY;
		}
		else if (menu_nmb == 57)
		{
			menu_nmb = MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_DELETE;
		}
		else if (menu_nmb == 6 || menu_nmb == 5 && saved_level_cust < 0)
		{
			menu_nmb = MENU_HC_CUSTOM_MENU_CUSTOM_NEW;
		}
		else if (menu_nmb == MENU_HC_CUSTOM_MENU)
		{
			menu_nmb = Render.iHCCustomMenuType;
		}
		synchronized (vMenuStack)
		{
			if (forward)
			{
				// Pushes the concrete custom type rather than the shared custom id, so going back
				// rebuilds the right list. Entries are {menu, position, first line}.
				final int cur_mnu = (menu_curr == MENU_HC_CUSTOM_MENU ? Render.iHCCustomMenuType : menu_curr);
				final int i = (menu_pos_orig != -1 ? menu_pos_orig : menu_pos);
				vMenuStack.addElement(new int[] {cur_mnu, i, menu_first_line});
			}
			else
			{
				final int size = vMenuStack.size();
				if (size > 0)
				{
					// Pops entries from the top until one matches the target, or takes the top
					// entry when the target is MENU_HC_BACK. With no match the stack ends empty
					// and the restored position comes from the bottom entry.
					for (int i = size - 1; i >= 0; --i)
					{
						final int[] mnu = (int[]) vMenuStack.elementAt(i);
						vMenuStack.removeElementAt(i);
						final int pmnu = mnu[0];
						menu_prev_pos_ = mnu[1];
						menu_prev_first_line = mnu[2];
						if (menu_nmb == MENU_HC_BACK)
						{
							menu_nmb = mnu[0];
							break;
						}
						if (pmnu == menu_nmb)
						{
							break;
						}
					}
				}
			}
			// Menus 0 and 1 always clear the back stack.
			if (menu_nmb == 0 || menu_nmb == 1)
			{
				if (menu_nmb == 1 && SoundManager.SoundIsOn && Porting.getProperty("PSNDSTP", false))
				{
					canv.stopSound();
				}
				else if (menu_nmb == 0 && SoundManager.SoundIsOn && Porting.getProperty("PSNDSTP", false))
				{
					canv.startSound();
				}
				vMenuStack.removeAllElements();
				Porting.gc();
			}
		}
		
		if (Porting.bShowServerAd)
		{
			// The ad plays only on these menus and is stopped everywhere else. State 1 clears
			// strWapUrl.
			if ((menu_nmb == 0) || (back_is_menu && (menu_nmb == 14 || menu_nmb == MENU_HC_CUSTOM_MENU_CUSTOM_NEW || menu_nmb == 11 || menu_nmb == 14 || menu_nmb == 2)))
			{
				ServerAd.reinit();
				ServerAd.play();
				if (ServerAd.getState() == 1)
				{
					Porting.strWapUrl = null;
				}
			}
			else
			{
				ServerAd.stop();
			}
		}
		if (menu_nmb == MENU_HC_CUSTOM_MENU_CUSTOM_NEW)
		{
			YourCraft.cleanUp();
			Porting.gc();
			vItemsTMP = new Vector<String>();
			vActionsTMP = new Vector<Object>();
			
			// Items and actions are filled in pairs, so entry i of mnuHCCustomMenu runs
			// iHCCustomMenuToMenu[i]. Both must stay the same length.
			vItemsTMP.addElement(DrawText.textsAll[0][14]);
            vActionsTMP.addElement(new Integer(MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_PLAY));

			if(YourCraft.enabled())
			{
				vItemsTMP.addElement(DrawText.textsAll[0][13]);			
				iYCLoginAct = 0;
				vActionsTMP.addElement(new Integer(YourCraft.loggedInSession() ? MENU_HC_CUSTOM_MENU_YOUR_CRAFT : MENU_HC_CUSTOM_MENU_LOGIN_OR_REGISTER)); 
			}
			
			if (Porting.strSMSUnlockLevelParams != null)
            {
				vItemsTMP.addElement(DrawText.textsAll[3][20]);
				vActionsTMP.addElement(new Integer(MENU_HC_CUSTOM_MENU_SELECT_OPEN_LEVEL));
            }
			
			if(YourCraft.enabled())
			{
				vItemsTMP.addElement(DrawText.textsAll[0][40]);				
				vActionsTMP.addElement(new Integer(MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_DELETE)); 
			}
			
			mnuHCCustomMenu = Porting.vector2strArray(vItemsTMP);
			iHCCustomMenuToMenu = Porting.vector2iArray(vActionsTMP);
			strHCCustomMenuHeader = DrawText.textsAll[0][1];
			iHCCustomMenuType = menu_nmb;
			bHCCustomMenuLSK = bHCCustomMenuRSK = true;
			iHCCustomMenuSelectedItem = -1;
			
			game_type_curr = 1;
			menu_nmb = MENU_HC_CUSTOM_MENU;
			vActionsTMP = null;
			vItemsTMP = null;
			Porting.gc();
		}
		else if (menu_nmb == MENU_HC_CUSTOM_MENU_LOGIN_OR_REGISTER)
		{
			vItemsTMP = new Vector<String>(); 
			mnuHCCustomMenu = null;
			if (YourCraft.bEditLoginInfoEnabled)
            {
                vItemsTMP.addElement(DrawText.textsAll[3][14]);
            }
			if (YourCraft.bRegistrationEnabled)
            {
                vItemsTMP.addElement(DrawText.textsAll[3][15]);
            }
			
			if(vItemsTMP.size() > 0)
			{
				if (!YourCraft.bUserJadMode)
	                vItemsTMP.addElement(DrawText.textsAll[3][46]);

	            if (YourCraft.bInfoEnabled)
	                vItemsTMP.addElement(DrawText.textsAll[0][2]);
			
	            // A list with a single item is not shown. With no list, going forward picks
	            // position 0 at once, while going back skips further back.
	            if (vItemsTMP.size() > 1)
	            	Render.mnuHCCustomMenu = Porting.vector2strArray(vItemsTMP);
			}
			
			iHCCustomMenuToMenu = null;
			strHCCustomMenuHeader = DrawText.textsAll[3][21];
			iHCCustomMenuType = menu_nmb;
			bHCCustomMenuLSK = bHCCustomMenuRSK = true;
			iHCCustomMenuSelectedItem = -1;
			menu_nmb = MENU_HC_CUSTOM_MENU;
			vItemsTMP = null;
			if (Render.mnuHCCustomMenu == null)
	        {
	             if (!forward)
	             {
	                 return setMenu(MENU_HC_BACK, false);
	             }
	             else
	             {
	                 menu_curr = menu_nmb;
	                 menu_pos = 0;
	                 performKeyMenuHCCustom(true);
	                 return true;
	             }
	        }
		}
		else if (menu_nmb == MENU_HC_CUSTOM_MENU_YOUR_CRAFT)
		{
			vItemsTMP = new Vector<String>(); 

			vItemsTMP.addElement(DrawText.textsAll[0][13]);
			vItemsTMP.addElement(DrawText.textsAll[3][32]);
			if(!YourCraft.bLocalAccountMode)
			{
				if(YourCraft.getCurrent().getProfileURL() != null)
					vItemsTMP.addElement(DrawText.textsAll[3][33]);
			}
			
			Render.mnuHCCustomMenu = Porting.vector2strArray(vItemsTMP);
			iHCCustomMenuToMenu = null;
			strHCCustomMenuHeader = null;
			// If getBalance throws, the header stays null.
			try
			{
				strHCCustomMenuHeader = DrawText.textsAll[3][30] + ": " + YourCraft.getCurrent().getBalance(false);
			}
			catch(YourCraft ex)
			{}
			
			iHCCustomMenuType = menu_nmb;
			bHCCustomMenuLSK = bHCCustomMenuRSK = true;
			iHCCustomMenuSelectedItem = -1;
			vItemsTMP = null;
			menu_nmb = MENU_HC_CUSTOM_MENU;
		}
		else if (menu_nmb == MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_PLAY || menu_nmb == MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_DELETE)
		{
			Vector items = new Vector();
			if (menu_nmb == MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_PLAY)
			{
				// Built-in level names sit at text 87 onward. The delete list never includes them,
				// only downloaded levels.
				for (int i = 0; i < bOpenedCustomLevels.length; i++)
				{
					if (bOpenedCustomLevels[i])
					{
						items.addElement(DrawText.textsAll[0][i + 87]);
					}
				}
			}
			for (int i = 0; i < vDownloadedCustomLevels.size(); i++)
			{
				items.addElement(((String[]) vDownloadedCustomLevels.elementAt(i))[1] + (menu_nmb == MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_PLAY ? ICO_DOWNLOADABLE : ""));
			}
			final int iVSize = items.size();
			// Nothing to list: the entry pushed for this call is dropped, since the menu is never
			// entered.
			if (iVSize <= 0)
			{
				if (vMenuStack.size() > 0 && forward)
				{
					vMenuStack.removeElementAt(vMenuStack.size() - 1);
				}
				enableDialogWindow(null, DrawText.textsAll[1][40], MENU_HC_CUSTOM_MENU_CUSTOM_NEW, false, true, 0, false, true);
				return false;
			}
			Render.mnuHCCustomMenu = Porting.vector2strArray(items);
			iHCCustomMenuToMenu = null;
			final int textIndex = menu_nmb == MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_PLAY ? 14 : 40;
			strHCCustomMenuHeader = DrawText.textsAll[0][textIndex];
			iHCCustomMenuType = menu_nmb;
			bHCCustomMenuLSK = bHCCustomMenuRSK = true;
			iHCCustomMenuSelectedItem = -1;
			menu_nmb = MENU_HC_CUSTOM_MENU;
			Porting.gc();
		}
		else if (menu_nmb == MENU_HC_CUSTOM_MENU_SELECT_DOWNLOAD_LEVEL)
		{
			// Row 0 holds the level id, row 1 the shown name, and row 3 a number that adds the
			// yellow mark when it is above 0. A bad row keeps the plain name.
			Render.mnuHCCustomMenu = new String[strLevels2DownloadOnServer[1].length];
			for (int i = 0; i < Render.mnuHCCustomMenu.length; ++i)
			{
				try
				{
					Render.mnuHCCustomMenu[i] = strLevels2DownloadOnServer[1][i];
					if (isLevelDownloaded(strLevels2DownloadOnServer[0][i]))
					{
						Render.mnuHCCustomMenu[i] += ICO_GREEN_CHECK;
					}
					else if (Integer.parseInt(strLevels2DownloadOnServer[3][i]) > 0)
					{
						Render.mnuHCCustomMenu[i] += ICO_YELOW_CHECK;
					}
				}
				catch (Exception exc)
				{
					exc.printStackTrace();
				}
			}
			iHCCustomMenuToMenu = null;
			strHCCustomMenuHeader = DrawText.textsAll[0][13];
			iHCCustomMenuType = menu_nmb;
			bHCCustomMenuLSK = bHCCustomMenuRSK = true;
			iHCCustomMenuSelectedItem = -1;
			menu_nmb = MENU_HC_CUSTOM_MENU;
		}
		else if (menu_nmb == MENU_HC_CUSTOM_MENU_SELECT_OPEN_LEVEL)
		{
			Render.mnuHCCustomMenu = new String[bOpenedCustomLevels.length];
			for (int i = 0; i < bOpenedCustomLevels.length; i++)
			{
				Render.mnuHCCustomMenu[i] = DrawText.textsAll[0][i + 87];
				if (bOpenedCustomLevels[i])
				{
					Render.mnuHCCustomMenu[i] += ICO_GREEN_CHECK;
				}
			}
			iHCCustomMenuToMenu = null;
			strHCCustomMenuHeader = DrawText.textsAll[3][20];
			iHCCustomMenuType = menu_nmb;
			bHCCustomMenuLSK = bHCCustomMenuRSK = true;
			iHCCustomMenuSelectedItem = -1;
			menu_nmb = MENU_HC_CUSTOM_MENU;
		}
		else if (menu_curr == MENU_HC_CUSTOM_MENU)
		{
			Render.mnuHCCustomMenu = null;
			iHCCustomMenuToMenu = null;
			strHCCustomMenuHeader = null;
			oHCCustomMenuData = null;
			Porting.gc();
		}

		// The rank-up dialog takes the place of menu 12. Setting key_code to -1 drops the pending
		// key.
		if (menu_nmb == 12 && bRankUp)
		{
			bRankUp = false;
			bDWForward = true;
			enableDialogWindow(null, DrawText.textsAll[3][12], 12, true, false, 0, false, false);
			canv.key_code = -1;
			return true;
		}

		if (menu_nmb == 33)
		{
			// Menu 33 always lands on menu 0, going back.
			return setMenu(0, false);
		}
		if (menu_nmb == 30)
		{
			if (licence_curr < 2)
			{
			}
			menu_nmb = 31;
		}
		// menu_curr is set to 23 before the bookkeeping below, so 23 rather than the current menu
		// is recorded as previous.
		if (menu_nmb == 4)
		{
			if (saved_level_camp < 0 && started_level_camp <= 0)
			{
				game_type_curr = 0;
				menu_curr = 23;
				menu_pos = 0;
				menu_nmb = 10;
			}
		}
		else if (menu_nmb == 16)
		{
			// In game type 1, menu 16 only changes menu_curr and is not rebuilt. The call returns
			// false.
			if (game_type_curr == 1)
			{
				menu_curr = 16;
				menu_pos = 0;
				return false;
			}
		}
		else if (menu_nmb == 28 && game_type_curr == 1)
		{
			menu_curr = 28;
			menu_pos = 0;
			menu_nmb = 9;
		}
		
		if (menu_nmb == 0)
		{
			level_curr = 0;
		}
		if (menu_curr == 14)
		{
			// The item at position p opens text p + 1.
			text_curr = menu_pos + 1;
			text_to_built = true;
		}
		if (forward)
		{
			// The previous menu is recorded only for menus below 19 whose target is outside
			// 25..28, or for custom menus.
			if (menu_curr < 19 && (menu_nmb < 25 || menu_nmb >= 29) || menu_curr >= Render.MENU_HC)
			{
				int i = menu_curr == MENU_HC_CUSTOM_MENU ? Render.iHCCustomMenuType : menu_curr;
				menu_prev_ = i;
				menu_prev_pos_ = menu_pos;
				if (menu_pos_orig != -1)
				{
					menu_prev_pos_ = menu_pos_orig;
				}
				menu_prev_first_line = menu_first_line;
			}
			else
			{
				menu_prev_ = -1;
				menu_prev_first_line = 0;
			}
			menu_first_line = menu_pos = 0;
		}
		else
		{
			if (menu_curr != 28)
			{
				// Without a saved position, the default comes from table 86 for this menu.
				menu_pos = menu_prev_pos_ >= 0 ? menu_prev_pos_ : misc_data[misc_data_off[86] + menu_curr];
				menu_first_line = menu_prev_first_line;
				// Going back to menu 0 with a default above 1, each optional condition shifts the
				// position by one. For example, default 2 with a WAP url and tell-a-friend text
				// becomes 4.
				if (menu_nmb == 0 && menu_prev_pos_ < 0 && menu_curr < 18 && menu_pos > 1)
				{
					if (Porting.strWapUrl != null)
						++menu_pos;
					if (Porting.strTellAFriendSMSText != null)
						++menu_pos;
					if(YourCraft.enabled())
						++menu_pos;
				}
			}
			else
			{
				menu_first_line = menu_pos = 0;
			}
			menu_prev_pos_ = -1;
			menu_prev_ = -1;
			menu_prev_first_line = 0;
		}
		// Table 88 is a bitset of one bit per menu. For example, menu 12 reads bit 4 of byte 1. A
		// clear bit sets draw_back to 4.
		if (menu_curr < 0 || (misc_data[misc_data_off[88] + (menu_nmb >> 3)] & (1 << (menu_nmb & 7))) == 0)
		{
			draw_back = 4;
		}
		menu_curr = menu_nmb;
		if (menu_nmb == Render.MENU_HC_ABOUT_DEFENCE)
		{
			menu_curr = 3;
		}
		menu_to_built = true;
		if (menu_curr == 4)
		{
			game_type_curr = 0;
		}
		else if (menu_curr == 5)
		{
			game_type_curr = 1;
		}
		if (menu_curr == 9)
		{
			text_curr = -1;
		}
		// Table 84 gives the text per menu; a negative value means none. 127 maps to 126, and
		// menus from 19 up add 12, so 5 for menu 20 gives text 17.
		if (misc_data[misc_data_off[84] + menu_curr] >= 0 || menu_nmb == Render.MENU_HC_ABOUT_DEFENCE)
		{
			Log.i("1777777777777777", "777777777777777777777");
            int textIndex;
            if (misc_data[misc_data_off[84] + menu_curr] == 127)
                textIndex = 126;
            else
                textIndex = misc_data[misc_data_off[84] + menu_curr] + (menu_curr >= 19 ? 12 : 0);
            text_curr = textIndex;
            text_to_built = true;
		}
		if (menu_curr == 17)
		{
			// The objectives text is looked up by dialog_off_ plus the current objective.
			text_curr = misc_data[misc_data_off[139] + dialog_off_ + ai.objectives_curr];
			text_to_built = true;
		}
		if (menu_nmb == Render.MENU_HC_ABOUT_DEFENCE)
		{
			Log.i("188888888888888888", "18888888888888888888");
			menu_curr = MENU_HC_ABOUT_DEFENCE;
		}
		
		if(menu_curr == MENU_HC_CUSTOM_MENU && iHCCustomMenuType == MENU_HC_CUSTOM_MENU_CUSTOM_NEW)
		{
			if (bRankUp)
			{
				bRankUp = false;
				enableDialogWindow(null, DrawText.textsAll[3][12], Render.MENU_HC_BACK, false, true, 0, false, true);
			}
		}
		
		// back_is_menu is only ever set here, never cleared.
		if (menu_curr == 0 || menu_curr == 9)
		{
			back_is_menu = true;
		}
		return true;
	}
}
