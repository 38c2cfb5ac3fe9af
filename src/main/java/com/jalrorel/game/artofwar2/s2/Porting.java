/*
 * Keeps a MIDlet's settings, translated texts and platform helpers in static members. strman_init
 * reads "name: value" lines from a resource into the shared strman_items table. initGameTexts
 * moves numbered text records from that table into DrawText.textsAll and reads IDs.
 * initConnectionParams then builds SMS and web parameters from those texts, IDs and properties.
 * The getProperty family reads the table and resolves values carrying the JADPRP- prefix through
 * the application descriptor. init must run first, because most methods reach the platform through
 * the stored midlet; the rest are string, stream and parsing utilities plus a check of the jar URL
 * attribute.
 */
package com.jalrorel.game.artofwar2.s2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

public final class Porting {

	public static final boolean HTTP_ENABLED = true;
	
	public static final String STRMAN_SINGLE_LANG = "";
	public static final String STRMAN_SETTINGS_ONLY = "";
	public static final String RES_FILE_NAME = "";
	public static final String SPLASH_FILE_NAME = "";
	public static final String HC_LOGO_FILE_NAME = "";
	public static final String GG_LOGO_FILE_NAME = "";
	public static final String MENU_BACK_FILE_NAME = "";
	public static final String WRONGDISPORIENT_FILE_NAME = "";
	public static final String PROP_PRODUCTIVITY = "PRODY";
	public static final String PROP_MIN_PRODUCTIVITY = "PRODMIN";
	public static final String PROP_MAX_PRODUCTIVITY = "PRODMAX";
	public static final String PROP_CNTRL_DISP = "ORIENT";
	public static final String PROP_LSK_1 = "";
	public static final String PROP_RSK_1 = "";
	public static final String PROP_LSK_2 = "";
	public static final String PROP_RSK_2 = "";
	public static final String PROP_FSCR = "";
	public static final String SELECT_LANGUAGE = "Select language";
	/**
	 * Bytes of the property key whose hex-encoded value is decoded and handed to YourCraft.init,
	 * after which the entry is removed from strman_items.
	 */
	private static final byte YCPRP[] = {};

	public static final int STR0_CONTINUE = 0;
	public static final int STR0_NEW_GAME = 1;
	public static final int STR0_HELP = 2;
	public static final int STR0_ABOUT = 3;
	public static final int STR0_MORE_GAMES = 4;
	public static final int STR0_LOAD_MAP = 13;
	public static final int STR0_SELECT_MAP = 14;
	public static final int STR0_SMS = 39;
	public static final int STR0_DELETE_MAP = 40;
	public static final int STR0_ATTENTION = 41;

	public static final int STR1_ABOUT = 0;
	public static final int STR1_RANK_RESTRICTION = 30;
	public static final int STR1_MAX_BU = 37;
	public static final int STR1_NO_MAPS = 40;
	public static final int STR1_CHECK_UPDATE = 42;
	public static final int STR1_TRANSFER_DATA = 44;
	public static final int STR1_DLD_MAP_Q = 45;
	public static final int STR1_DLD_MAP_OK = 46;
	public static final int STR1_RMS_FULL = 47;
	public static final int STR1_DELETE_MAP_Q = 48;
	public static final int STR1_SERVER_CONNECT_ERROR = 50;

	/**
	 * The literal indices used with DrawText.textsAll[3] in initConnectionParams match these
	 * values, e.g. 34 is STR_SMS_ADD_MONEY_Q and 14 is STR_LOGIN.
	 */
	public static final int STR_MNU_TELL_A_FRIEND = 0;
	public static final int STR_TELL_A_FRIEND_Q = 1;
	public static final int STR_OK = 2;
	public static final int STR_CANCEL = 3;
	public static final int STR_ENTER_NUMBER = 4;
	public static final int STR_SMS_SENDING = 5;
	public static final int STR_SMS_OK = 6;
	public static final int STR_SMS_FAIL = 7;
	public static final int STR_REPEAT_Q = 8;
	public static final int STR_ONLINE = 9;
	public static final int STR_SMS_LEVEL_Q = 10;
	public static final int STR_LANGUAGE = 11;
	public static final int STR_RANK_UP = 12;
	public static final int STR_ONLINE_SERVICE_HELP = 13;
	public static final int STR_LOGIN = 14;
	public static final int STR_REGISTER = 15;
	public static final int STR_NAME = 16;
	public static final int STR_PASSWORD = 17;
	public static final int STR_ERROR = 18;
	public static final int STR_MAP_ALREADY_OPENED = 19;
	public static final int STR_OPEN_MAP = 20;
	public static final int STR_PLANETA_JALROREL = 21;
	public static final int STR_BUY_NOTE = 22;
	public static final int STR_PHC_ERROR_1 = 23;
	public static final int STR_PHC_ERROR_2 = 24;
	public static final int STR_PHC_ERROR_3 = 25;
	public static final int STR_PHC_ERROR_4 = 26;
	public static final int STR_PHC_ERROR_5 = 27;
	public static final int STR_PHC_ERROR_6 = 28;
	public static final int STR_PHC_ERROR_7 = 29;
	public static final int STR_ACCOUNT = 30;
	public static final int STR_PRICE = 31;
	public static final int STR_ADD_MONEY = 32;
	public static final int STR_PROFILE = 33;
	public static final int STR_SMS_ADD_MONEY_Q = 34;
	public static final int STR_ACHIEVEMENTS = 35;
	public static final int STR_ACHIEVEMENT_UNLOCKED = 36;
	public static final int STR_ACHIEVEMENT_CAMPAIGN = 37;
	public static final int STR_ACHIEVEMENT_SINGLE = 38;
	public static final int STR_PASSWORD_REPEAT = 39;
	public static final int STR_EMAIL = 40;
	public static final int STR_RATING = 41;
	public static final int STR_SYNCH_Q = 42;
	public static final int STR_OPERATION_OK = 43;
	public static final int STR_PHC_ERROR_10 = 44;
	public static final int STR_SHOW_PASSWORD = 45;
	public static final int STR_PASSWORD_RECOVERY = 46;
	public static final int STR_RECOVERY_Q = 47;
	public static final int STR_PHONE_NUMBER = 48;
	public static final int STR_PHC_ERROR_13 = 49;
	public static final int STR_PASSWORD_SENT = 50;
	public static final int STR_PAUSE = 51;
	
	/**
	 * Set by init and cleared by destroy; getResourceAsStream returns null while it is null, and
	 * getProperty turns the resulting exception into a null value.
	 */
	protected static aow2 midlet = null;
	/**
	 * strVersionPROVID is copied from strVersion at class load and rebuilt by initVersion, so it
	 * holds "1.0.0" until that call.
	 */
	public static String strSMSC = null, strVersion = "1.0.0", strVersionPROVID = Porting.strVersion;
	public static String strWapUrl = null, strDefenceWapUrl = null;
	public static boolean bWapJava = false, bSmsJava = false;
	public static String strSupportURL = null, strTellAFriendSMSText = null;
	public static String[] strSMSUnlockLevelParams = null, strSMSAddMoneyParams = null;
	public static String strGameID = null, strProvID = null, strLangID = null, strProductID = null, strPortID = null;
	/**
	 * Stays 1 unless the ADDCRD property decodes and parses to an integer in initConnectionParams.
	 */
	public static int iAddCrd = 1;
	public static boolean bSupportPause = false, bShowServerAd = false;
	public static byte currentLang = -1;
	
	/**
	 * A stored value starting with this prefix is a redirect: getProperty replaces "JADPRP-Foo"
	 * with midlet.getAppProperty("Foo").
	 */
	private static String STRMAN_JADPRP = "JADPRP-";

	public static void init(aow2 appMIDlet) {
		midlet = appMIDlet;
		// The field must still hold a byte[] here; a second call finds a String and the cast
		// throws ClassCastException.
		GreatCanvas.trialLogicHTKeyArr = new String((byte[])GreatCanvas.trialLogicHTKeyArr);
		strUMGD = new String(UMGD);
	}// init()

	public static void initConnectionParams() {
		// A missing or non-numeric property yields the default 0, which leaves SMS support off.
		bSmsJava = getProperty(new String(new byte[]{}), 0) > 0;
		if(bSmsJava) {
			strSMSC = getSMSC();
			// Dropping a leading '+' lets region prefixes compare against digits, e.g. "+380..."
			// becomes "380..." for parseSMSParams.
			if(strSMSC != null && strSMSC.startsWith("+"))
				strSMSC = strSMSC.substring(1);
			
			strTellAFriendSMSText = getPropertyNoEmpty("TAFSMS");

			final String UA_SRC = "[USER_AGENT]";
			final String UA_PRP = "SMSUA";
			// parseSMSParams returns {region, number, text, price}; index 2 is the message text,
			// whose [USER_AGENT] placeholder takes the SMSUA value, or "" when that is null.
			strSMSUnlockLevelParams = parseSMSParams(getProperty("UNLKS"), strSMSC);
			if(strSMSUnlockLevelParams != null) strSMSUnlockLevelParams[2] = stringReplace(strSMSUnlockLevelParams[2], UA_SRC, getProperty(UA_PRP));
			

			strSMSAddMoneyParams = parseSMSParams(getProperty("ADDMS"), strSMSC);
			if(strSMSAddMoneyParams != null) {
				strSMSAddMoneyParams[2] = stringReplace(strSMSAddMoneyParams[2], UA_SRC, getProperty(UA_PRP));
				// Any decode or parse failure is swallowed and iAddCrd keeps its earlier value.
				try {
					String strADDCRD = new String(YourCraft.hexToBytes(getProperty("ADDCRD"), GreatCanvas.iDefenceSMSXorer, false));
					iAddCrd = Integer.parseInt(strADDCRD);
				} catch (Exception e) { }
				
				DrawText.textsAll[3][34] = stringReplace(DrawText.textsAll[3][34], "", "" + iAddCrd);
			}
		}

		bWapJava = getProperty(new String(new byte[]{}), false);
		if(bWapJava) {
			strSupportURL = getSupportStr();
			strWapUrl = getPropertyNoEmpty("");
			// A URL without the http prefix is stored back behind the JADPRP- prefix, so the next
			// read resolves it as a descriptor attribute named by the old value.
			if(strWapUrl != null && strWapUrl.startsWith(new String(Render.str_httpSlash)) == false){
				setProperty("", STRMAN_JADPRP + strWapUrl);
				strWapUrl = getPropertyNoEmpty("");
			}
			
			strDefenceWapUrl = strWapUrl;
			bShowServerAd = getProperty("SSAD", false);
			
			// The YourCraft service is set up only outside the demo, with HCOC true and add-money
			// SMS parameters successfully parsed.
			if(Render.isDemoVersion() == false && getProperty("HCOC", false) && strSMSAddMoneyParams != null){
				String key = new String(YCPRP);
				// The value is read and decoded first, then removed, so it does not stay in the
				// shared table after being passed on.
				String s = getProperty(key) != null ? new String(YourCraft.hexToBytes(getProperty(key), GreatCanvas.iDefenceSMSXorer, false)) : null;
				Porting.strman_items.remove(key);
				// The first array carries text 50 of group 1 and the group 3 error texts 23–29, 44
				// and 49, with null at the other slots; the second carries login, register, OK,
				// cancel, name, password, repeat, email and recovery texts.
				YourCraft.init(midlet,
					new String[] {
						DrawText.textsAll[1][50],
						DrawText.textsAll[3][23],
						DrawText.textsAll[3][24],
						DrawText.textsAll[3][25],
						DrawText.textsAll[3][26],
						DrawText.textsAll[3][27],
						DrawText.textsAll[3][28],
						DrawText.textsAll[3][29],
						null,
						null,
						DrawText.textsAll[3][44],
						null,
						null,
						DrawText.textsAll[3][49],
					},
					new String[] {
						DrawText.textsAll[3][14],
						DrawText.textsAll[3][15],
						DrawText.textsAll[3][2],
						DrawText.textsAll[3][3],
						DrawText.textsAll[3][16],
						DrawText.textsAll[3][17],
						DrawText.textsAll[3][39],
						DrawText.textsAll[3][40],
						DrawText.textsAll[3][45],
						DrawText.textsAll[3][46],
						DrawText.textsAll[3][48],
					},
					strLangID,
					new String(GAME_NAME_4_SERGEY),
					strGameID,
					getProperty("", false),
					getProperty("HCOCL", false),
					2,
					s
				);
				// In local account mode the support link built by getSupportStr is dropped.
				if(YourCraft.bLocalAccountMode)
					strSupportURL = null;
			}

		}
		
		// Any exception while decoding leaves defenceSMSParams as it was.
		try {
			defenceSMSParams = parseSmsParams(getPropertyNoEmpty(new String(new byte[]{})));
		} catch (Exception e) { }
		
	}// initConnectionParams()

	public static void initGameTexts() {
		String strInitLang = "";

		try {
			// IO errors are ignored; whatever lines were read before the error stay in
			// strman_items.
			strman_init(RES_FILE_NAME, true, strInitLang);
		} catch(IOException e) {}
		
		//TEXTS INIT:
		System.gc();
		pause(10);
		Vector vecArr = new Vector(200);
		// Each group reads keys "type_i" from i = 0 up to the first missing one, so group 2 takes
		// "2_0", "2_1", … and anything after a gap is never read.
		for(int text_type = 0; text_type < DrawText.textsAll.length; text_type++) {
			String key; Object o;
			for(int i = 0;; i++) {
				key = text_type + "_" + i;
				// Entry "1_0" is always "" without a lookup, so group 1 always has at least one
				// element and its index 0 never comes from the file.
				if(text_type == 1 && i == 0)
					o = "";
				else
					o = strman_items.get(key);
				if(o == null) break;
				// Copied entries are removed from the table to free memory; a second call would
				// find them gone.
				strman_items.remove(key);
				vecArr.addElement(o);
			}
			
			DrawText.textsAll[text_type] = vector2strArray(vecArr);
			vecArr.removeAllElements();
			// Collecting and sleeping between groups gives the collector time while large string
			// arrays are built.
			System.gc();
			pause(10);
		}

		//EXTENSIONS
		strGameID = getProperty("GAME_ID");
		strProvID = getProperty("PROV_ID");
		strLangID = getProperty("LANG_ID");
		strProductID = getProperty("PROD_ID");
		strPortID = getProperty("PORT_ID");
		bSupportPause = getProperty("", false);

		// The default font stays on unless DEFFNT is present and not "true", "TRUE" or "1".
		ImageFont.defaultFont = getProperty("DEFFNT", true);
		gc();

		//GMG INIT:
		if (Porting.getProperty("gmgPlayerX", 0) == 1) {
			boolean GMG_Mode = false;
			String GMG_URL = "";
			DataInputStream gmgSettings = null;
			try {
				gmgSettings = new DataInputStream(getResourceAsStream("/GMG/GMG_settings.txt"));
				if (gmgSettings != null) {
					String line;
					int colon;
					// Non-UTF readLine returns null on an empty line as well as at the end, so
					// reading stops at the first blank line.
					while (null != (line = readLine(gmgSettings, false))) {
						colon = line.indexOf(':');
						if (colon > -1) {
							String key = line.substring(0, colon);
							if (key.equals("")) {
								// The value starts two characters after the colon, skipping ": ";
								// a line ending right after the colon makes substring throw, and
								// the outer catch ends reading.
								String value = line.substring(colon + 2, line.length());
								if (value.equals("Off"))
									GMG_Mode = false;
								else
								if (value.equals(""))
									GMG_Mode = true;
							}
							if (key.equals(""))
								GMG_URL = line.substring(colon + 2, line.length());
						}
					}

				}

				if (gmgSettings != null)
					gmgSettings.close();
			} catch (Exception e) {}

			// The descriptor attribute is read first, with the system property as fallback, and
			// either overrides the file setting.
			String property = midlet.getAppProperty("");
			if (property == null)
				property = System.getProperty("");

			if (property != null) {
				if (property.equals("Off"))
					GMG_Mode = false;
				else if (property.equals("")) {
					property = midlet.getAppProperty("");
					if (property == null)
						property = System.getProperty("");

					if (property != null) {
						GMG_Mode = true;
						GMG_URL = property;
					}
				}
			}
			
			// The URL is stored only when the mode is on and a non-empty URL was found; otherwise
			// an empty value is stored.
			if(GMG_Mode && GMG_URL.length() > 0)
				setProperty("", GMG_URL);
			else
				setProperty("", "");
		}
	}// initGameTexts()

	public static final void initVersion() {
		// Every call shifts the XOR value by 2, so hexToBytes decoding done afterwards with
		// iDefenceSMSXorer uses the shifted value.
		GreatCanvas.iDefenceSMSXorer+=2;
		String tmp_strVersion = midlet.getAppProperty(new String(new byte[]{}));
		if(tmp_strVersion != null) strVersion = tmp_strVersion;
		Porting.strVersionPROVID = strVersion;
		// strProvID comes from initGameTexts, so calling this earlier leaves the suffix off; with
		// provider "42" the result is "1.0.0 (42)".
		if(strProvID != null) Porting.strVersionPROVID += " ("+strProvID+")";
	}// initVersion()

	public static void destroy(){
		System.out.println("");
		midlet = null;
	}// destroy()

	/**
	 * In UTF mode one readUTF record is read and an EOFException propagates; otherwise bytes are
	 * read up to '\r', the next byte is skipped as '\n', and any exception just ends the line.
	 */
	public static final String readLine(DataInputStream in, boolean isJavaUTF) throws IOException {
		String s = null;
		if(isJavaUTF)
			s = in.readUTF();
		else {
			StringBuffer buf = new StringBuffer();
			try {
				byte ch;
				while((ch = in.readByte()) != '\r')
					buf.append((char)ch);
				in.readByte(); // '\n'
			} catch(Exception e) {}
			s = buf.length() > 0 ? buf.toString() : null;
		}
		
		return s;
	}// readLine()
	
	private static final char STRMAN_DELIMITER = ':';

	/**
	 * Holds string keys plus two non-string entries keyed by the midlet object and the trial-logic
	 * string; the same table is shared as Render.htMain.
	 */
	public static final Hashtable strman_items = new Hashtable();
	/**
	 * Each line is split at the first ':' and the value starts two characters later. In
	 * settings-only mode, records are stored until the first "T?_" name. Otherwise only such names
	 * are kept, and unless single-language, only those ending with strLang, minus that suffix,
	 * e.g. "T_1_5EN" becomes "T_1_5" for "EN". An empty name, or a 'T' name shorter than three
	 * characters, makes charAt throw, and that exception propagates after the reader is closed.
	 */
	public static void strman_init(String fileName, boolean isJavaUTF, String strLang) throws IOException {
		boolean bSettingsOnly = STRMAN_SETTINGS_ONLY.equals(strLang);
		boolean bSingleLang = STRMAN_SINGLE_LANG.equals(strLang);

		//DEFAULT:
		if(strman_items.size() == 0) {
			strman_items.put(midlet, new String(Render.str_c2AndroidCRC));
			strman_items.put(GreatCanvas.trialLogicHTKeyArr, GreatCanvas.TRIAL_LOGIC_ARR);
			Render.htMain = strman_items;
		}

		DataInputStream reader = getDataInputStream(getResourceAsStream(fileName));

		if(reader != null) {
			try {
				String line;
				while((line = readLine(reader, isJavaUTF)) != null) {
					int index = line.indexOf(STRMAN_DELIMITER);
					if(index > -1) {
						String name = line.substring(0, index),
							   value = line.substring(index+2, line.length());

						boolean bTranslateProp =
							name.charAt(0) == 'T'		/* translation keys look like: */
							&& name.charAt(2) == '_';   /* "T_X_..." */

						if(bSettingsOnly) {
							//READ SETTINGS ONLY: terminated at the very first "T_X_..." record
							if(bTranslateProp) break;
						} else { //DEFAULT:
							//TRANSLATIONS ONLY
							if(!bTranslateProp) continue;
							if(!bSingleLang) {
								if(!(name.endsWith(strLang)))
									continue;
								name = name.substring(0, name.length()-strLang.length());
							}
						}
						strman_items.put(name, value);
					}//if(index > -1)
				}// while(line != null)
			} catch(EOFException e) {
			} finally { if(reader != null) reader.close(); }
		}
	}// strman_init()
	
	//PROPERTIES AND OTHER HANDLES
	public static String getProperty(String key) {
		String ret = (String) strman_items.get(key);
		if(ret != null && ret.startsWith(STRMAN_JADPRP))
			try {
				ret = midlet.getAppProperty(ret.substring(STRMAN_JADPRP.length()).trim());
			} catch (Throwable e) {
				ret = null;
			}
		return ret;
	}// getProperty()

	public static String getProperty(String key, String defValue) {
		String ret = getProperty(key);
		if(ret == null) ret = defValue;
		return ret;
	}// getProperty()
	/**
	 * The check uses reference equality, so only the very String object Ai.strDefenceParamID[3]
	 * zeroes lDefencePlusChek (x -= x); a missing or unparsable value gives defValue.
	 */
	public static int getProperty(String key, int defValue) {
		try {if(key == Ai.strDefenceParamID[3])midlet.canv.ai.lDefencePlusChek-=midlet.canv.ai.lDefencePlusChek;}catch(Exception e){}
		String val = getProperty(key);
		int res = defValue;
		if(val != null) {
			try {
				res = Integer.parseInt(val);
			} catch(Exception e) {}
		}
		return res;
	}// getProperty()
	/**
	 * Only "true", "TRUE" and "1" count as true; any other present value, such as "True" or "yes",
	 * gives false rather than defValue.
	 */
	public static boolean getProperty(String key, boolean defValue) {
		String val = getProperty(key);
		boolean res = defValue;
		if(val != null) {
			if("true".equals(val) || "TRUE".equals(val) || "1".equals(val))
				res = true;
			else
				res = false;
		}
		return res;
	}// getProperty()
	
	public static void setProperty(String key, String value) {
		// Hashtable rejects null, so a null key or value throws NullPointerException.
		strman_items.put(key, value);
	}// setProperty()
	
	/**
	 * A value made only of whitespace is treated as absent.
	 */
	public static String getPropertyNoEmpty(String key) {
		String val = getProperty(key);
		if(val != null && val.trim().length() < 1) 
			val = null;
		return val;
	}
	
	/**
	 * Expects "regions%numbers%prefixes%prices" with '|' lists of equal length. With smsC
	 * "380123", the input "380|7%1234|5678%GAME|PLAY%5|10" gives {"380","1234","GAME","5"}. Any
	 * other field count or length mismatch gives null.
	 */
	public static String[] parseSMSParams(String smsParams, String smsC) {
		String[] ret_val = (String[]) null;

		if(smsParams == null)
			return ret_val;
		
		String[] strAllParams = splitValue(smsParams, '%');

		if(strAllParams == null || strAllParams.length != 4)
			return ret_val;
		
		String[] strRegions = splitValue(strAllParams[0], '|');
		String[] strNumbers = splitValue(strAllParams[1], '|');
		String[] strPrefixes = splitValue(strAllParams[2], '|');
		String[] strPrices = splitValue(strAllParams[3], '|');
		
		int arrlen = strRegions.length;
		if(strNumbers.length != arrlen || strPrefixes.length != arrlen || strPrices.length != arrlen)
			return ret_val;
		
		// With a single region the region text is ignored and slot 0 is null, so smsC is not
		// needed.
		if(strRegions.length == 1) {
			if(strNumbers[0].length() > 0 && strPrefixes[0].length() > 0 && strPrices[0].length() > 0)
				ret_val = new String[] {
						null, //single region
						strNumbers[0],
						strPrefixes[0],
						strPrices[0],
				};
		} else {
			if(smsC == null || smsC.length() <= 0)
				return ret_val;
			
			for(int i = 0; i < strRegions.length; i++) {
				if(smsC.startsWith(strRegions[i])) {
					
					if(strNumbers[i].length() > 0 && strPrefixes[i].length() > 0 && strPrices[i].length() > 0)
						ret_val = new String[] {
							strRegions[i],
							strNumbers[i],
							strPrefixes[i],
							strPrices[i],
						};
					
					// The first region prefix that matches decides; if its fields are empty the
					// result is null, and later regions are not tried.
					break;
				}
			}
		}
		
		if(ret_val != null) //ADD MP AT THE END
		try {
			String strHC_MP_suffix = midlet.getAppProperty("HC-MP-suffix");
			if(strHC_MP_suffix != null && strHC_MP_suffix.length() > 0)
				ret_val[2] = ret_val[2] + " " + strHC_MP_suffix;
		} catch (Throwable e) {  }
		
		return ret_val;
	}
	
	public static final void DEBUG_SHOW_STRING1(String str, long pause) {
	}// DEBUG_SHOW_STRING1
	
	/**
	 * The casts are tried in order Object[], int[], byte[]; a failed cast falls through to the
	 * next, and other types print nothing.
	 */
	public static final void DEBUG_PRINT_ARR(Object arr) {
		if(arr == null) { System.out.println("\nObject is NULL"); return; }
		
		try {
			Object[] array = (Object[])arr;
			int len = array.length;
			System.out.println("\nObject array, size="+len);
			for(int i = 0; i < array.length; i++)
				System.out.println("\t"+array[i]);
			System.out.println("");
			return;
		}catch(Throwable t){}

		try {
			int[] array = (int[])arr;
			int len = array.length;
			System.out.println("\nint array, size="+len);
			for(int i = 0; i < array.length; i++)
				System.out.println("\t"+array[i]);
			System.out.println("");
			return;
		}catch(Throwable t){}
		
		try {
			byte[] array = (byte[])arr;
			int len = array.length;
			System.out.println("\nbyte array, size="+len);
			for(int i = 0; i < array.length; i++)
				System.out.println("\t"+(int)array[i]);
			System.out.println("");
			return;
		}catch(Throwable t){}
		
	}// DEBUG_PRINT_ARR()

	/**Splits the text into lines that fit the given width of the font
	 * @param textWidth maximal width of a line
	 * @param textToSplit the text to split ('&' breaks a line)
	 * @param pFont font used to measure the text
	 * @return vector of line strings
	 */
	public static Vector splitText(int textWidth, String textToSplit, ImageFont pFont) {
		char breakChars[] = {};
		
		// '&' marks a forced break and is turned into '\n' before wrapping.
		textToSplit = textToSplit.replace('&','\n');
		Vector vLines = new Vector();
		// A width of zero or less returns an empty vector; an exception during wrapping returns
		// the lines collected so far.
		if (textWidth > 0 ) {
			int lineEnd = -1;
			int lineCount = 0;
			try {
				boolean breakWord = false;

				do {
					int lineStart;
					if(breakWord == false)
						lineStart = lineEnd+1;
					else {
						//continue a word that was cut on the previous line
						breakWord = false;
						// After a cut word the next line starts at the cut character itself, since
						// no space was consumed, and lineEnd is moved back so the search includes
						// that position.
						lineStart = lineEnd;
						lineEnd--;
					}
					int endlPos;
					do {
						//search for the next space
						int condLineEnd = textToSplit.indexOf(" ", lineEnd+1);
						
						//no space found, point to text length
						if (condLineEnd == -1) {
							condLineEnd = textToSplit.length();
						}
						//search for the next line break
						endlPos = textToSplit.indexOf("\n", lineEnd+1);
						//no line break found, point to text length
						if (endlPos == -1) {
							endlPos = textToSplit.length();
						}
						if (endlPos < condLineEnd) {
							condLineEnd = endlPos;
						}
						// The candidate line runs from lineStart to the next space or newline,
						// whichever comes first; words are added while the measured width fits.
						int lineWidth = pFont.stringWidth(textToSplit.substring(lineStart, condLineEnd));
						if (lineWidth > textWidth) {
							// lineEnd < lineStart means no whole word fits on this line yet, so
							// the word is cut at the longest prefix narrower than textWidth.
							if( lineEnd < lineStart ) {
								//a single word is wider than the line: cut it
								int index;
								for(index = 0; (lineStart + index) < textToSplit.length() && pFont.stringWidth(textToSplit.substring(lineStart, lineStart+index)) < textWidth ; index++ );
								
								String delim_test = textToSplit.substring(lineStart, lineStart+index-1);
								for(int delim_i = index-1; delim_i > 0; delim_i--) {
									for(int ch_i = 0; ch_i < breakChars.length; ch_i++)
										if(delim_test.charAt(delim_i-1) == breakChars[ch_i]) {
											index = delim_i+1; delim_i = 0; break;
										}
								}
								
								lineEnd = lineStart+(index-1);
								breakWord = true;
							}
							break;
						}
						lineEnd = condLineEnd;
					} while (lineEnd != endlPos && lineEnd != textToSplit.length());
					
					if ( vLines != null ) {
						vLines.addElement(textToSplit.substring(lineStart, lineEnd));
					}
					lineCount++;
				}while(lineEnd < textToSplit.length());
				return vLines;
			} catch (Exception e) {
			}
		}
	  return vLines;
	}//splitText

	// Parameters: Source string, what to replace, replace with what
	// Returns: Resultant string
	public static String  stringReplace(String src, String find, String replace)
	{
		// A null source or search string returns src unchanged, and a null replacement acts as "".
		if(src == null || find == null) return src;
		if(replace == null) replace = "";
		
		String  retVal = src;
		int     iPos;

		try {
			// Each pass searches the whole result from the start, e.g. ("a-b-c", "-", "+") takes
			// two passes to give "a+b+c".
			while ( -1 < (iPos = retVal.indexOf(find)) )
			{
				retVal = retVal.substring(0, iPos) + replace + retVal.substring(iPos + find.length());
			}
		}catch(Exception e){
		}
		
		return retVal;
	}	// End of stringReplace()

	/**
	 * The array is sized as delimiters + 1 and filled from the end with lastIndexOf, so "a|b||c"
	 * gives {"a","b","","c"} and "" gives {""}; a null Value throws NullPointerException.
	 */
	public static String []  splitValue( String Value , char Delimeter)
	{
		int ValuesLen = 1;
		int i;
		for(i = 0;i<Value.length();i++){
			if (Value.charAt(i) == Delimeter )
				ValuesLen++;
		}
		
		String Values []= new String[ValuesLen];
		while (--ValuesLen>0){
			Values[ValuesLen] = Value.substring(Value.lastIndexOf(Delimeter)+1);
			Value = Value.substring(0, Value.lastIndexOf(Delimeter));
		}
		Values[0] = Value;	
		
		return Values;
	}

	public static boolean platformRequest(String URL){
		boolean b = false;
		if(URL==null) return b;
		// Sleeps 20 ms before the request; a null URL or any exception gives false.
		pause(20);
		try{
			b = midlet.platformRequest(URL);
		} catch(Exception e){}
		
		return b;
	}
	
	/**
	 * The SMSC prefix, after a leading '+', is checked before the System.MCC property, which must
	 * match exactly; with no match the default is returned.
	 */
	public String getCountry(String strDefault) {
		String smscCodes[][] = {
			{"380", "" },
			{"7", "" },
		};

		String mccCodes[][] = {
			{"255", "" },
			{"250", "" },
		};
		
		String ret_val = strDefault;
		String mcc = null;
		String smsc = getSMSC();
		
		if(smsc != null) {
			if(smsc.startsWith("+")) smsc = smsc.substring(1);
			
			for(int i = 0; i < smscCodes.length; i++)
				if(smsc.startsWith(smscCodes[i][0])) {
					ret_val = smscCodes[i][1];
					return ret_val;
				}
		}
		
		try {
			mcc = System.getProperty("System.MCC");
		} catch (Throwable e) {	}
		
		if(mcc != null) {
			for(int i = 0; i < mccCodes.length; i++)
				if(mcc.equals(mccCodes[i][0])) {
					ret_val = mccCodes[i][1];
					return ret_val;
				}
			return ret_val;
		}

		return ret_val;
	}
	
	/**
	 * Needs the boolean property plus game, provider and language IDs. The query carries a CRC32
	 * of the concatenated IDs, the current time in ms and the version, and is appended
	 * Base64-encoded to SPRTURL or UPDATE_URL; any exception gives null.
	 */
	private static String getSupportStr() {
		String s = null;
		if(Porting.getProperty("", false) &&
		   strGameID != null && strProvID != null && strLangID != null) {
			try {
				String url = getPropertyNoEmpty("SPRTURL");
				if(url == null)  url = new String(UPDATE_URL);
			
				String url2 = new String(GAME_NAME_UPD);
				long msec = System.currentTimeMillis();
				long crc32 = CRC32.calculate(url2 + strGameID + strLangID + strProvID + msec + strVersion);
				url2 =
					Base64Coder.encodeString(
						"" + strGameID +
						"&lng=" + strLangID + ""+  strProvID +
						"&port=" + crc32 + ""+  msec + ""+  strVersion
					);
				s = url + url2;
			} catch (Exception e) {	}
		}
		return s;
	}
	
	public static String getSMSC() {
		String ret_val = null;
		try {
			// The system property name is built from str_smsc; platforms that throw on the lookup
			// give null.
			ret_val = System.getProperty(new String(str_smsc));
		} catch (Throwable e) {	}
		return ret_val;
	}// getSMSC()
	
	public static void pause(long ms){
		// Sleeps at least 3 ms; interruption is ignored.
		try {	Thread.sleep(ms<3?3:ms);	} catch( InterruptedException ie){}
	}
	
	public static void gc(){
		System.gc();
		pause(50);
	}
	
 	public static final DataInputStream getDataInputStream(InputStream is){
		DataInputStream stream;
		// With BUFRD true the whole stream is copied into memory in 1024-byte chunks, so later
		// reads do not touch the source; an IOException keeps only the bytes read so far. The
		// source is not closed here, and a null source throws NullPointerException only on this
		// path.
		if(Porting.getProperty("BUFRD", false)){
			byte[] b = new byte[1024]; int readed = 0;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			try {
				while((readed = is.read(b)) != -1) baos.write(b, 0, readed);
			} catch(IOException e) {}
			stream = new DataInputStream(new ByteArrayInputStream(baos.toByteArray()));
		} else
			stream = new DataInputStream(is);
		return stream;
	}// getDataInputStream()
	
 	public static InputStream getResourceAsStream(String fileName) {
 		return midlet == null ? null : GetResource.getResourceAsStream(fileName, midlet);
 	}// getResourceAsStream()

	public static String[]	vector2strArray(Vector v) {
		int iVSize = v.size();
		String[] retval = new String[iVSize];
		for(int i = 0; i < iVSize; i++)
			retval[i] = (String) v.elementAt(i);
		return retval;
	}// vector2StrArray()
	
	public static int[] vector2iArray(Vector v) {
		int iVSize = v.size();
		int[] retval = new int[iVSize];
		for(int i = 0; i < iVSize; i++)
			retval[i] = ((Integer) v.elementAt(i)).intValue();
		return retval;
	}// vector2iArray()
 	
	/**
	 * readUTF needs a 2-byte big-endian length, so when pre_size is false one is prepended: 300
	 * bytes get 0x01, 0x2C. Only the low 16 bits are kept, so 65536 bytes read as "". A null array
	 * gives "" and malformed data gives null.
	 */
	public static final String UTFBytes2String(byte[] src, boolean pre_size) {
		if(src == null) {
			return "";
		}
		
		String s = null;
		if(pre_size == false) {
			int size = src.length;
			byte[] tmpBytes = new byte[src.length + 2];
			tmpBytes[0] = (byte) ((size >> 8) & 0xff);
			tmpBytes[1] = (byte) (size & 0xff);
			System.arraycopy(src, 0, tmpBytes, 2, src.length);
			src = tmpBytes;
		}
		try {
			s = new DataInputStream(new ByteArrayInputStream(src)).readUTF();
		} catch (IOException e) {	}

		return s;
	}// UTFBytes2String()

	static String[] parseSmsParams(String xoredString) {
		String[] params = (String[]) null;
		
		// The hex text is XOR-decoded with the current iDefenceSMSXorer, so its value after
		// initVersion decides what is read; a readUTF failure returns null.
		byte[] byteBuf = YourCraft.hexToBytes(xoredString, GreatCanvas.iDefenceSMSXorer, true);

		ByteArrayInputStream bais = new ByteArrayInputStream(byteBuf);
		DataInputStream dis = new DataInputStream(bais);
		String str;
		try{ str = dis.readUTF();}catch(Exception e){return null;}finally{ try{dis.close();bais.close();}catch(Exception e){}}
		String[] temp = splitValue(str, '|');
		
		// Fewer than 8 '|' fields leave the result null. In SMS mode fields 5 and 6 go to slots 4
		// and 5; otherwise field 7 goes to slot 4.
		if(temp.length > 7){
			params = new String[6];
			params[0]=temp[0]; params[1]=temp[1];
			if(bSmsJava) {
				params[4] = temp[5];
				params[5] = temp[6];
			} else
				params[4] = temp[7];
			// MultiRegion SMS
			if(temp.length == 10){
				String smsCC = strSMSC; 
				if(smsCC != null) {
					if(smsCC.startsWith("+")) smsCC = smsCC.substring(1);
					String[] numbers = splitValue(temp[3],';');
					String[] sms = splitValue(temp[4],';');
					String[] countries = splitValue(temp[8],';');
					String[] prices = splitValue(temp[9],';');
					for(int i = 0; i < countries.length; i++)
						if(smsCC.startsWith(countries[i])){
							params[1] += numbers[i] + " (" + prices[i] + ").";
							if(bSmsJava) params[1] += " " + temp[2];
							params[2] = numbers[i];
							params[3] = sms[i];
							return params;
						} 
					return null;
				} else return null;
			}
			else if(bSmsJava) {
				  params[1] += " " + temp[2];
				  params[2] = temp[3];
				  params[3] = temp[4];
			}
		}
		
		return params;
	}// parseSmsParams() 
	
	static int qVerifyURL() {
		// The start value comes from Render.getRandomDelay. If the reference property is missing,
		// its negation is stored under the jar-URL key. If the decoded reference equals the
		// file-slash constant, nothing is stored and the start value is returned.
		int iRet = Render.getRandomDelay();
		String strPropertyValue = (String) strman_items.get(new String(ImageFont.URL_DEFENCE_PARAM));
		
		if(strPropertyValue == null) {
			iRet = -iRet;
			strman_items.put(new String(Render.str_b8JarURL), iRet + "");
		} else {
			try {
				String strProp = new String(Render.str_b8JarURL);
				String strURL = midlet.getAppProperty(strProp);
				String hexURLEtalon = new String(YourCraft.hexToBytes(strPropertyValue, GreatCanvas.iDefence_xorParam, false));
				int countDiff = 0;
				
				boolean isCorrect = hexURLEtalon.equals(new String(Render.str_bbFileSlash));
				
				if(!isCorrect) {
					if(strURL.startsWith(new String(Render.str_httpSlash)) && strURL.startsWith(new String(Render.str_httpSlash))) {
						
						if(strURL.startsWith(new String(Render.str_httpSlash)))
							strURL = strURL.substring(Render.str_httpSlash.length);
						if(strURL.startsWith(new String(Render.str_httpsSlash)))
							strURL = strURL.substring(Render.str_httpsSlash.length);
						// The host is the first '/' segment; it passes if it contains any of the
						// '$'-separated reference fragments.
						String[] urlArray = splitValue(strURL, '/');
						String[] strURLEtalon = splitValue(hexURLEtalon, '$');
						for(int i = 0; i < strURLEtalon.length; i++)
							if(urlArray[0].indexOf(strURLEtalon[i]) >= 0) {
								isCorrect = true;
								break;
							}
					}

					byte tmp[] = new byte[strURL.length()];
					for(int i = 0, ii = 0; i < tmp.length; i++, ii++) {
						if(ii >= strProp.length())
							ii = 0;
						// Key characters are cycled over the URL and positions where the two share
						// no bits are counted, e.g. 'A' (0x41) & '.' (0x2E) is 0 and counts.
						tmp[i] = (byte) (strProp.charAt(ii) & strURL.charAt(i));
						if(tmp[i] == 0)
							countDiff++;
					}
					if(isCorrect)
						iRet = -(strProp.length() * countDiff) - iRet;
					// The computed result replaces the table entry under the jar-URL key, and a
					// null URL attribute throws inside the try so the start value is returned.
					strman_items.put(strProp, iRet + "");
				}
			} catch (Exception e) {	}
		}

		return iRet;
	}// qVerifyURL() 

	/** Builds a string of '1'/'0' flags, one per defence parameter. */
	public static String getDefenceSMSPostfix() {
		String ret_val = "";
 		for(int i = 0; i < Ai.strDefenceParamID.length; i++)
 			ret_val += (getProperty(Ai.strDefenceParamID[i], i+3)>0) ? 1 : 0;
		return ret_val;
	}//getDefenceSMSPostfix()

	private static final byte[] UPDATE_URL = {};
	
	public static final byte []GAME_NAME_UPD = {};
	public static final byte []GAME_NAME_4_SERGEY = {};
	
	private static byte[] str_smsc = {};

	/**
	 * Filled by initConnectionParams from parseSmsParams; null when parsing failed or found no
	 * region.
	 */
	public static String[] defenceSMSParams = null;
	
	public static byte[] UMGD = {};
	/**
	 * Built from UMGD by init.
	 */
	public static String strUMGD = null;
	
}//Porting
