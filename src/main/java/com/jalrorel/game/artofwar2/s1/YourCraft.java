/*
 * Client for a remote game account service: it logs a player in or registers them through forms,
 * sends HTTP requests for content, prices, balances and achievements, and keeps the last working
 * credentials in a record store. Each request goes through ycRequest, which adds login, game and
 * password fields. The reply is read as a leading int error code, a payload and a "key:value;"
 * string that parseAddData merges into the instance's props table. Failures are reported by
 * setError throwing the instance itself, since the class extends Exception. init must run first;
 * it fills the static configuration, loads saved data and sets the flag that requests, saving and
 * loading check.
 */
package com.jalrorel.game.artofwar2.s1;

import com.jalrorel.game.artofwar2.ChoiceGroup;
import com.jalrorel.game.artofwar2.Command;
import com.jalrorel.game.artofwar2.CommandListener;
import com.jalrorel.game.artofwar2.Display;
import com.jalrorel.game.artofwar2.Displayable;
import com.jalrorel.game.artofwar2.Form;
import com.jalrorel.game.artofwar2.HttpConnection;
import com.jalrorel.game.artofwar2.Item;
import com.jalrorel.game.artofwar2.ItemStateListener;
import com.jalrorel.game.artofwar2.MIDlet;
import com.jalrorel.game.artofwar2.RecordStore;
import com.jalrorel.game.artofwar2.TextField;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Each instance carries one user's credentials and props and is thrown as its own error; the
 * static part holds the logged-in user, the saved credentials and the service configuration.
 */
public class YourCraft extends Exception implements CommandListener, ItemStateListener
{
	/**
	 * Indexes into the two-element login/password arrays strLoginInfo and strDefLoginInfo.
	 */
	public static final int LI_LOGIN = 0;
	public static final int LI_PASS = 1;

	/**
	 * Content types passed to openContent and getPrice as the tp parameter; only CONT_TYPE_LEVEL
	 * switches openContent to the open_level action.
	 */
	public static final int CONT_TYPE_LIFE = 1;
	public static final int CONT_TYPE_LEVEL = 2;

	/**
	 * Codes compared against the first int of each reply; ERROR_CONNECTION is set locally when no
	 * usable reply arrives, and setError picks each code's message from strErrors by index.
	 */
	public static final int ERROR_CONNECTION		= -1;
	public static final int ERROR_OPERATION			= 1;
	public static final int ERROR_LOGIN				= 2;
	public static final int ERROR_PASSWORD			= 3;
	public static final int ERROR_NO_CREDITS		= 4;
	public static final int ERROR_WRONG_DEVICE		= 5;
	public static final int ERROR_CONTENT_LOCKED	= 6;
	public static final int ERROR_NO_CONTENT		= 7;
	public static final int ERROR_NOT_ORIGINAL_CONTENT = 8;
	public static final int ERROR_SERVER_DATA		= 9;
	public static final int ERROR_USER_EXISTS		= 10;
	public static final int ERROR_CLIENT_DATA		= 11;
	/**
	 * Also checked directly on the raw reply in ycRequest to trigger one retry with a new session.
	 */
	public static final int ERROR_SESSION_OUTDATED	= 12;
	public static final int ERROR_NO_EMAIL			= 13;

	/**
	 * Each byte of a stored string is XORed with this value before hex encoding in
	 * writeXoredString and after hex decoding in readXoredString.
	 */
	private static int RMS_XOR						= 226;

	/**
	 * Keys in props; parseAddData stores reply values under the exact keys the server sends, so
	 * these names have to match them for getProperty to find balance, price, rating, account id
	 * and session values.
	 */
	private static String PROP_BALANCE				= "account";
	private static String PROP_PRICE				= "price";
	private static String PROP_RATING				= "rating";
	private static String PROP_ACCOUNT_ID			= "user_id";
	private static String PROP_ACHIEVEMENTS			= "cur_ach";
	private static String PROP_EMAIL				= "cur_email";
	private static String PROP_PHONE				= "cur_phone";
	private static String PROP_SESS_ID				= "sess";
	private static String PROP_SESS_TIME			= "sess_t";

	/**
	 * How ycRequest sends the password: NORMAL as plain URL-encoded text, HASH as a hash of
	 * session id plus password, NONE not at all.
	 */
	private static final byte PASSWORD_NORMAL			= 0;
	private static final byte PASSWORD_HASH				= 1;
	private static final byte PASSWORD_NONE				= 2;

	/**
	 * Byte prefixes turned into strings at class load and prepended to the property names below.
	 */
	private static final byte[] hcPrefixBytes =
	{
		72,67,45
	};
	private static final byte[] ycPrefixBytes =
	{
		89,67,45
	};
	private static final byte[] resourceNameBytes =
	{
		47,114,115,117
	};

	private static final String hcPrefix		= new String(hcPrefixBytes);
	private static final String ycPrefix		= new String(ycPrefixBytes);
	/**
	 * Property names read by initJadUserDefaults to get preset login credentials.
	 */
	private static final String GPROP_JAD_UID     = hcPrefix + ("uid");
	private static final String GPROP_JAD_LOGIN   = hcPrefix + ("l");
	private static final String GPROP_JAD_PASS    = hcPrefix + ("p");

	/**
	 * Property names read through Porting.getProperty; init deletes the URL and flag entries from
	 * Porting.strman_items after copying them into fields.
	 */
	private static final String GPROP_APIURL_UGC_API			= ycPrefix + ("url_ugc");
	private static final String GPROP_APIURL_USERS_API			= ycPrefix + ("url_users");
	private static final String GPROP_APIURL_API_GET_SESSION	= ycPrefix + ("url_sess");
	private static final String GPROP_PROFILE_URL				= ycPrefix + ("url_prof");
	private static final String GPROP_SYSTEM					= ycPrefix + ("sys");
	private static final String GPROP_REGISTER					= ycPrefix + ("isreg");
	private static final String GPROP_EDITLOGIN					= ycPrefix + ("islog");
	private static final String GPROP_INFO						= ycPrefix + ("isinfo");

	/**
	 * Feature flags filled by init and initJadUserDefaults; getNew uses bRegistrationEnabled,
	 * bEditLoginInfoEnabled and bUserJadMode to pick the registration, login or no-form path.
	 */
	public static boolean bRegistrationEnabled		= false;
	public static boolean bEditLoginInfoEnabled		= false;
	public static boolean bInfoEnabled				= false;
	public static boolean bUserJadMode				= false;
	/**
	 * Local mode keeps balances in htLocalAccountsInfo and the record store instead of reading
	 * them from the server.
	 */
	public static boolean bLocalAccountMode			= false;

	/**
	 * Length of every achievements array; received arrays are read to this length and
	 * getAchievements replaces one of any other length with zeros.
	 */
	public static int iAchievementsCnt				= 0;

	/**
	 * Ten minutes in milliseconds (600000); getSessionID fetches a new session once the stored one
	 * is older.
	 */
	private static final long SESSION_LIFE_TIME		= 1000 * 60 * 10;

	private static String strAPIURL_ugc_api			= null;
	private static String strAPIURL_users_api		= null;
	private static String strAPIURL_api_get_session	= null;

	private static final byte[][] urlPartBytes =
	{
		{
			(byte) 104, (byte) 116, (byte) 116, (byte) 112, (byte) 58, (byte) 47, (byte) 47, (byte) 119, (byte) 97, (byte) 112, (byte) 46, (byte) 104, (byte) 101, (byte) 114, (byte) 111, (byte) 99, (byte) 114, (byte) 97, (byte) 102, (byte) 116, (byte) 46, (byte) 99, (byte) 111, (byte) 109, (byte) 47
		},
		{
			(byte) 117, (byte) 103, (byte) 99, (byte) 47, (byte) 97, (byte) 112, (byte) 105
		},
		{
			(byte) 117, (byte) 115, (byte) 101, (byte) 114, (byte) 115, (byte) 47, (byte) 97, (byte) 112, (byte) 105
		},
		{
			(byte) 97, (byte) 112, (byte) 105, (byte) 47, (byte) 103, (byte) 101, (byte) 116, (byte) 95, (byte) 115, (byte) 101, (byte) 115, (byte) 115, (byte) 105, (byte) 111, (byte) 110
		},
		{
			(byte) 104, (byte) 101, (byte) 114, (byte) 111, (byte) 101, (byte) 115, (byte) 47
		},
		{
			(byte) 47, (byte) 63, (byte) 97, (byte) 112, (byte) 112, (byte) 61, (byte) 49, (byte) 38, (byte) 112, (byte) 97, (byte) 115, (byte) 115, (byte) 119, (byte) 111, (byte) 114, (byte) 100, (byte) 61
		},
		{
			(byte) 38, (byte) 108, (byte) 111, (byte) 103, (byte) 105, (byte) 110, (byte) 61
		}
	};

	/**
	 * strErrors and strStrings are indexed by error codes and the STR_ constants; strRMSName is
	 * the record store name built in init.
	 */
	private static String[] strErrors		= null;
	private static String[] strStrings		= null;
	private static String strRMSName		= null;

	private static String strHttpConnectionMethod = "GET";

	/**
	 * Local mode only: maps login to balance string; persisted by save and restored by load.
	 */
	private static final Hashtable
	htLocalAccountsInfo = new Hashtable();

	/**
	 * Last credentials that logged in, or those preset through properties; persisted in the record
	 * store and used to prefill the login form.
	 */
	private static final String[]
	strDefLoginInfo = {"", ""};

	private static MIDlet
	midletMain = null;

	private static String
	strLang = null;

	private static String
	strGame = null;

	private static String
	strGameID = null;

	private static boolean
	bEnabled = false;

	private static String
	strLoggedInAs = null;

	/**
	 * Props table of the logged-in instance; getCurrent hands it to the instance it builds, so
	 * both share one table.
	 */
	private static Hashtable
	htLoggedIn = null;

	private static YourCraft
	ycCurrent = null;

	/**
	 * Sent as uid with each application request; starts as the current time with the sign bit
	 * cleared and is replaced by the stored value when load finds one.
	 */
	private static int
	iUniqueCode = (int) (System.currentTimeMillis() & 0x7fffffff);

	private final String[]
	strLoginInfo = {"", ""};

	/**
	 * Message and code from the last setError call, returned by getMessage and getError.
	 */
	private String
	strLastError = null;

	private int
	iLastError = 0;

	/**
	 * Per-user values from replies: balance, session id and its time, achievements, e-mail, phone
	 * and any other keys the server sends.
	 */
	private Hashtable
	props = new Hashtable();

	/**
	 * Set while ycRequest retries after an outdated session, so the retry cannot itself retry.
	 */
	private boolean
	bReRequest = false;

	private YourCraft()
	{}

	/**
	 * E-mail and phone are stored only when non-null; register sends them only when non-empty.
	 */
	public YourCraft(String strLogin, String strPassword, String strEmail, String strPhone)
	{
		strLoginInfo[LI_LOGIN] = strLogin;
		strLoginInfo[LI_PASS] = strPassword;
		if(strEmail != null) props.put(PROP_EMAIL, strEmail);
		if(strPhone != null) props.put(PROP_PHONE, strPhone);
	}

	/**
	 * Order matters: parseParams runs before the service properties are read so the extra
	 * parameters can set them, and load runs before initJadUserDefaults so saved credentials are
	 * known when deciding whether preset ones replace them. All logged-in state is reset here.
	 */
	public static final void init(MIDlet midlet, String[] strErrs, String[] strStrs, String lang, String game, String gameID,
	boolean bHttpMethodGet, boolean bLocalMode, int iAchCount, String strAddParams)
	{
		midletMain = midlet;
		strErrors = strErrs;
		strStrings = strStrs;
		strLang = lang;
		strGame = game;
		strGameID = gameID;
		strHttpConnectionMethod = bHttpMethodGet ? "GET" : "POST";
		bLocalAccountMode = bLocalMode;
		iAchievementsCnt = iAchCount;

		parseParams(strAddParams);

		strAPIURL_ugc_api = Porting.getProperty(GPROP_APIURL_UGC_API);
		strAPIURL_users_api = Porting.getProperty(GPROP_APIURL_USERS_API);
		strAPIURL_api_get_session = Porting.getProperty(GPROP_APIURL_API_GET_SESSION);

		bRegistrationEnabled = Porting.getProperty(GPROP_REGISTER, true);
		bEditLoginInfoEnabled = Porting.getProperty(GPROP_EDITLOGIN, true);
		bInfoEnabled = Porting.getProperty(GPROP_INFO, true);

		Porting.strman_items.remove(GPROP_APIURL_UGC_API);
		Porting.strman_items.remove(GPROP_APIURL_USERS_API);
		Porting.strman_items.remove(GPROP_APIURL_API_GET_SESSION);
		Porting.strman_items.remove(GPROP_REGISTER);
		Porting.strman_items.remove(GPROP_EDITLOGIN);
		Porting.strman_items.remove(GPROP_INFO);

		// The "h" suffix in local mode keeps local-account data in a separate store from
		// server-mode data.
		strRMSName = strGame + strGameID + "yc" + (bLocalAccountMode ? "h" : "");
		strLoggedInAs = null;
		htLoggedIn = null;
		ycCurrent = null;
		bEnabled = true;

		load();
		initJadUserDefaults();
	}

	public static final boolean enabled()
	{
		return bEnabled;
	}

	public static final boolean loggedInSession()
	{
		// True when the logged-in login equals the saved default login, which setUserCurrent sets
		// to the same value after each success.
		return strLoggedInAs != null && strLoggedInAs.equals(strDefLoginInfo[LI_LOGIN]);
	}

	public final boolean loggedIn()
	{
		// Checks this instance's login rather than the saved default one.
		return strLoggedInAs != null && strLoggedInAs.equals(strLoginInfo[LI_LOGIN]);
	}

	public static final boolean loggedInOnce()
	{
		// True once both saved credentials are non-empty, whether from an earlier login or from
		// preset properties.
		return strDefLoginInfo[LI_LOGIN].length() > 0 && strDefLoginInfo[LI_PASS].length() > 0;
	}

	/**
	 * Returns null unless a session is logged in; otherwise builds one cached instance from the
	 * saved credentials and gives it the logged-in props table, reused until cleanUp drops it.
	 */
	public static YourCraft getCurrent()
	{
		YourCraft ret_val = null;

		if(loggedInSession())
		{
			if(ycCurrent == null)
			{
				ycCurrent = new YourCraft(strDefLoginInfo[LI_LOGIN], strDefLoginInfo[LI_PASS], null, null);
				ycCurrent.props = htLoggedIn;
			}
			ret_val = ycCurrent;
		}

		return ret_val;
	}

	/**
	 * Returns null when the service is disabled, the user cancels the form, or preset credentials
	 * are empty. Registration falls back to login when disabled; a preset user who may not edit
	 * credentials logs in with the saved ones without a form. register and auth throw the new
	 * instance when the server reports an error.
	 */
	public static YourCraft getNew(boolean bRegistration) throws YourCraft
	{
		YourCraft ret_val = null;

		if(enabled())
		{
			if(!bRegistrationEnabled) bRegistration = false;

			ret_val = new YourCraft();
			boolean fillInfo = false;

			if(!bUserJadMode || bEditLoginInfoEnabled)
			{
				fillInfo = ret_val.fillInfoByUser(bRegistration ? FORM_TYPE_REGISTER : FORM_TYPE_AUTH);
			}
			else
			{
				fillInfo = ret_val.fillDefaultInfo();
			}

			if(!fillInfo)
				ret_val = null;
			else if(bRegistration)
				ret_val.register();
			else
				ret_val.auth();
		}

		return ret_val;
	}

	/**
	 * Returns false on a cancelled form; the request throws on any error, so true means it
	 * succeeded.
	 */
	public static boolean passwordRecovery() throws YourCraft
	{
		boolean ret_val = false;

		if(enabled())
		{
			YourCraft yc = new YourCraft();

			if(yc.fillInfoByUser(FORM_TYPE_PASS_RECOVERY))
			{
				yc.passwordRecoveryRequest();
				ret_val = true;
			}
		}

		return ret_val;
	}

	/**
	 * The next getCurrent builds a fresh instance that still shares the logged-in props.
	 */
	public static void cleanUp()
	{
		ycCurrent = null;
	}

	/**
	 * Sends the hashed password and asks for achievements; on success reads the achievements array
	 * and extra data, then makes this instance the logged-in user.
	 */
	public void auth() throws YourCraft
	{
		//auth
		int iErrorCode = ERROR_CONNECTION;

		try {
			byte[] data = ycRequest(strAPIURL_users_api, "auth", "&get_achievements", PASSWORD_HASH);

			if (data != null) {
				// Reply layout: int error code; when zero, an int length, achievement bytes and a
				// UTF extra-data string.
				DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));

				iErrorCode = dis.readInt();

				if (iErrorCode == 0) {
					try {
						int len = dis.readInt();

						// Once the length is positive, iAchievementsCnt bytes are read whatever
						// its value.
						if (len > 0) {
							byte[] byteResult = new byte[iAchievementsCnt];
							for (int i = 0; i < iAchievementsCnt; i++) {
								byteResult[i] = (byte) (dis.read() & 0xff);
							}
							props.put(PROP_ACHIEVEMENTS, byteResult);
						}
						parseAddData(dis.readUTF());
					} catch (Exception e) {
						// A short or malformed reply reports 1000019; when strErrors has no entry
						// at that index, setError uses the number itself as the message.
						iErrorCode = 1000019;
					}
				}

				dis.close();
			}
        } catch(Exception e) {
			// The return takes effect only after the finally block; setError there still throws
			// for a nonzero code, so a failed connection reaches the caller as ERROR_CONNECTION.
			return;
		} finally {
			setError(iErrorCode);
			// setError has already thrown for any nonzero code, so this runs only on success.
			if (iLastError == 0)
				setUserCurrent();
		}
	}

	/**
	 * Sends the plain password with optional e-mail and phone; on success replaces all props with
	 * a zeroed achievements array plus the reply's extra data, defaults the balance to "0" and
	 * logs the new user in.
	 */
	public void register() throws YourCraft
	{
		//register
		int iErrorCode = ERROR_CONNECTION;

		try {
			final String strEmail = getProperty(PROP_EMAIL);
			final String strPhoneNumber = getProperty(PROP_PHONE);

			// Null or empty e-mail and phone are left out of the request instead of sent blank.
			byte[] data = ycRequest(strAPIURL_users_api, "register", (strEmail == null || strEmail.length() <= 0 ? "" : ("&email=" + urlEncode(strEmail))) + (strPhoneNumber == null || strPhoneNumber.length() <= 0 ? "" : ("&phone=" + urlEncode(strPhoneNumber))), PASSWORD_NORMAL);

			if (data != null) {
				DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));

				iErrorCode = dis.readInt();

				if (iErrorCode == 0) {
					props.clear();
					props.put(PROP_ACHIEVEMENTS, new byte[iAchievementsCnt]);
					parseAddData(dis.readUTF());
				}

				dis.close();
			}
		} catch (Exception e) {
			return;
        } finally {
			setError(iErrorCode);
			if (iLastError == 0) {
				if (getProperty(PROP_BALANCE) == null)
					props.put(PROP_BALANCE, "0");
				setUserCurrent();
			}
		}
	}

	/**
	 * Sends only the login, with no password; the reply carries just an error code and extra data.
	 */
	public void passwordRecoveryRequest() throws YourCraft
	{
		// password recovery
		int iErrorCode = ERROR_CONNECTION;

		try {
			byte[] data = ycRequest(strAPIURL_users_api, "auth_mail", null, PASSWORD_NONE);
			if (data != null) {
				DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
				iErrorCode = dis.readInt();
				if (iErrorCode == 0) {
					parseAddData(dis.readUTF());
				}
				dis.close();
			}
        } catch (Exception e) {
			return;
		} finally {
			setError(iErrorCode);
		}
	}

	/**
	 * strSort is appended without URL encoding; an iCount of 0 omits paging, so iOffset is then
	 * ignored.
	 */
	public String[] listContent(String strField, String strSort, int iOffset, int iCount) throws YourCraft
	{
		//listcontent
		int iErrorCode = ERROR_CONNECTION;
		String[] strResult = null;

		try {
			String req = "&fields=" + urlEncode(strField) + "&sort=" + strSort + (iCount == 0 ? "" : "&offset=" + iOffset + "&count=" + iCount);
			byte[] data = ycRequest(strAPIURL_ugc_api, "list", req, PASSWORD_HASH);

			if (data != null) {
				DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));

				iErrorCode = dis.readInt();

				if (iErrorCode == 0) {
					try {
						int len = dis.readInt();
						// Every readUTF consumes at least a two-byte length, so a count above half
						// the remaining bytes cannot be satisfied; e.g. 9 bytes left allow at most
						// 4 strings. The reply is rejected before the array is allocated.
						if (len > dis.available() / 2)
							throw new IOException();
						strResult = new String[len];
						for (int i = 0; i < strResult.length; i++) {
							strResult[i] = dis.readUTF();
						}
						parseAddData(dis.readUTF());
					} catch (Exception e) {
						// Malformed list replies report 1000010, shown as the number when
						// strErrors lacks that index.
						iErrorCode = 1000010;
					}
				}

				dis.close();
			}
        } catch(Exception e) {
			return strResult;
		} finally {
			setError(iErrorCode);
		}

		return strResult;
	}

	/**
	 * Returns the raw content bytes; on any error setError throws before the return value is seen.
	 */
	public byte[] downloadContent(int iID) throws YourCraft
	{
		//download
		int iErrorCode = ERROR_CONNECTION;
		byte[] byteResult = null;

		try {
			byte[] data = ycRequest(strAPIURL_ugc_api, "download", "&id=" + iID, PASSWORD_HASH);

			if (data != null) {
				DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));

				iErrorCode = dis.readInt();

				if (iErrorCode == 0) {
					try {
						int size = dis.readInt();
						// A declared size larger than the bytes that remain is rejected before
						// allocation.
						if (size > dis.available())
							throw new IOException();
						byteResult = new byte[size];
						dis.readFully(byteResult);
						parseAddData(dis.readUTF());
					} catch (Exception e) {
						iErrorCode = 1000011;
					}
				}

				dis.close();
			}
        } catch(Exception e) {
			return byteResult;
		} finally {
			setError(iErrorCode);
		}

		return byteResult;
	}

	public byte[] getSystemData(int iIndex) throws YourCraft
	{
		//get_ad
		int iErrorCode = ERROR_CONNECTION;
		// Starts as an empty array so a reply without a payload never yields null.
		byte[] byteResult = new byte[0];

		try {
			byte[] data = ycRequest(strAPIURL_users_api, "get_ad", "&index=" + iIndex, PASSWORD_HASH);

			if (data != null) {
				DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));

				iErrorCode = dis.readInt();

				if (iErrorCode == 0) {
					try {
						int size = dis.readInt();
						if (size > dis.available())
							throw new IOException();
						byteResult = new byte[size];
						dis.readFully(byteResult);
						parseAddData(dis.readUTF());
					} catch (Exception e) {
						iErrorCode = 1000012;
					}
				}

				dis.close();
			}
		} catch (Exception e) {
			return byteResult;
		} finally {
			setError(iErrorCode);
		}

		return byteResult;
	}

	public void putSystemData(byte[] data, int iIndex) throws YourCraft
	{
		//submit_ad
		int iErrorCode = ERROR_CONNECTION;

		try {
			// Binary data is Base64 encoded and then URL encoded, since urlEncode percent-encodes
			// the '+', '/' and '=' of the Base64 text.
			byte[] r_data = ycRequest(strAPIURL_users_api, "submit_ad", "&data=" + urlEncode(new String(Base64Coder.encode(data))) + "&index=" + iIndex, PASSWORD_HASH);
			if (r_data != null) {
				DataInputStream dis = new DataInputStream(new ByteArrayInputStream(r_data));

				iErrorCode = dis.readInt();
				parseAddData(dis.readUTF());

				dis.close();
			}
		} catch(Exception e) {
			return;
		} finally {
			setError(iErrorCode);
		}
	}

	/**
	 * Sends name, description and Base64 data; the reply's extra data is not read.
	 */
	public void uploadContent(String strName, String strDescription, byte[] data) throws YourCraft
	{
		//upload
		int iErrorCode = ERROR_CONNECTION;

		try {
			byte[] r_data = ycRequest(strAPIURL_users_api, "upload", "&name=" + urlEncode(strName) + "&description=" + urlEncode(strDescription) + "&data=" + urlEncode(new String(Base64Coder.encode(data))), PASSWORD_HASH);
			if (r_data != null) {
				DataInputStream dis = new DataInputStream(new ByteArrayInputStream(r_data));

				iErrorCode = dis.readInt();

				dis.close();
			}
		} catch(Exception e) {
			return;
		} finally {
			setError(iErrorCode);
		}
	}

	public void openContent(int iType, int iID) throws YourCraft
	{
		//payment/open_level
		int iErrorCode = ERROR_CONNECTION;

		try {
			// CONT_TYPE_LEVEL uses the open_level action and adds the level id; every other type
			// uses payment with only tp, and iID is not sent.
			byte[] data = ycRequest(strAPIURL_users_api, (iType==CONT_TYPE_LEVEL ? "open_level" : "payment"), "&tp=" + iType + (iType==CONT_TYPE_LEVEL ? ("&level_id=" + iID) : ""), PASSWORD_HASH);
			if (data != null) {
				DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));

				iErrorCode = dis.readInt();
				parseAddData(dis.readUTF());

				dis.close();
			}
		} catch(Exception e) {
			return;
		} finally {
			setError(iErrorCode);
		}
	}

	/**
	 * The price comes from the reply's extra data under PROP_PRICE; parsing is reached only when
	 * setError did not throw, and a missing or non-numeric value gives 0.
	 */
	public int getPrice(int iType) throws YourCraft
	{
		//get_price
		int iErrorCode = ERROR_CONNECTION;
		try {
			byte[] data = ycRequest(strAPIURL_users_api, "get_price", "&tp=" + iType, PASSWORD_HASH);
			if (data != null) {
				DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));

				iErrorCode = dis.readInt();

				parseAddData(dis.readUTF());

				dis.close();
			}
		} catch(Exception e) {
		} finally {
			setError(iErrorCode);
		}

		int ret_val = 0;
		try {
			ret_val = Integer.parseInt(getProperty(PROP_PRICE));
		} catch (Exception e) {
		}

		return ret_val;
	}

	/**
	 * Server mode reads the balance from props and calls auth when forced or when none is cached;
	 * local mode reads the per-login table. A missing or non-numeric value becomes 0, and the
	 * parsed value is written back to props as a string.
	 */
	public int getBalance(boolean bForceUpdate) throws YourCraft
	{
		int ret_val = 0;
		Object bal;

		if(!bLocalAccountMode)
		{
			if(bForceUpdate || getProperty(PROP_BALANCE) == null)
			{
				auth();
			}
			bal = getProperty(PROP_BALANCE);
		}
		else
			bal = htLocalAccountsInfo.get(strLoginInfo[LI_LOGIN]);

		try
		{
			ret_val = Integer.parseInt(bal.toString());
		}
		catch (Exception e) {}

		props.put(PROP_BALANCE, "" + ret_val);

		return ret_val;
	}

	/**
	 * The account id arrives in auth's extra data; -1 means it is missing or not a number.
	 */
	public int getAccountID(boolean bForceUpdate) throws YourCraft
	{
		int ret_val = -1;

		if(bForceUpdate || getProperty(PROP_ACCOUNT_ID) == null)
			auth();

		try
		{
			ret_val = Integer.parseInt(getProperty(PROP_ACCOUNT_ID));
		}
		catch (Exception e) {}

		return ret_val;
	}

	public String getAddCreditsSMSPostfix() throws YourCraft
	{
		// Empty in local mode; otherwise the account id as text, which may trigger auth.
		return bLocalAccountMode ? "" : "" + getAccountID(false);
	}

	/**
	 * Local mode only: adds iAdd to the balance, clamps at zero and saves; e.g. balance 5 with
	 * iAdd -8 stores 0. Outside local mode it returns 0 and changes nothing.
	 */
	public int addLocalCredits(int iAdd)
	{
		int ret_val = 0;

		if(bLocalAccountMode)
		{
			try
			{
				ret_val = getBalance(false);
			}
			catch (YourCraft yc) {}

			ret_val += iAdd;
			if(ret_val < 0) ret_val = 0;

			htLocalAccountsInfo.put(strLoginInfo[LI_LOGIN], "" + ret_val);
			save();
		}

		return ret_val;
	}


	/**
	 * With null data or data of the wrong length it only reads achievements; otherwise it sends
	 * them Base64 encoded. The returned array replaces the cached one in props.
	 */
	public byte[] syncAchievements(byte[] data) throws YourCraft
	{
		//achievements
		int iErrorCode = ERROR_CONNECTION;
		byte[] byteResult = new byte[iAchievementsCnt];

		try {
			byte[] r_data = ycRequest(strAPIURL_users_api, "achievements", (data == null || data.length != iAchievementsCnt ? "" : "&achievements=" + urlEncode(new String(Base64Coder.encode(data)))), PASSWORD_HASH);

			if (r_data != null) {
				DataInputStream dis = new DataInputStream(new ByteArrayInputStream(r_data));

				iErrorCode = dis.readInt();

				if (iErrorCode == 0) {
					try {
						int len = dis.readInt();

						// When the length is not positive the array stays all zeros.
						if (len > 0) {
							for (int i = 0; i < iAchievementsCnt; i++) {
								byteResult[i] = (byte) (dis.read() & 0xff);
							}
						}
						props.put(PROP_ACHIEVEMENTS, byteResult);
						parseAddData(dis.readUTF());
					} catch (Exception e) {
						iErrorCode = 1000013;
					}
				}

				dis.close();
			}
        } catch(Exception e) {
			return byteResult;
		} finally {
			setError(iErrorCode);
		}

		return byteResult;
	}

	/**
	 * Fetches the list, marks iIndex with 1 and sends it back; returns false without sending when
	 * already marked. iIndex must be below iAchievementsCnt.
	 */
	public boolean unlockAchievement(int iIndex) throws YourCraft
	{
		boolean ret_val = true;

		byte[] data = syncAchievements(null);
		if(data[iIndex] != 1)
		{
			data[iIndex] = 1;
			syncAchievements(data);
		}
		else
			ret_val = false;

		return ret_val;
	}

	/**
	 * Always returns an array of iAchievementsCnt bytes, all zeros when nothing valid is cached.
	 */
	public byte[] getAchievements(boolean bUpdate) throws YourCraft
	{
		if(bUpdate || props.get(PROP_ACHIEVEMENTS) == null)
			syncAchievements(null);

		byte[] ret_val = (byte[]) props.get(PROP_ACHIEVEMENTS);

		if(ret_val == null || ret_val.length != iAchievementsCnt)
			ret_val = new byte[iAchievementsCnt];

		return ret_val;
	}

	public int getRating(boolean bUpdate) throws YourCraft
	{
		int ret_val = 0;

		// With a cached rating and no forced update the cache is used; otherwise syncAchievements
		// runs, whose extra data can bring a new rating. It returns a non-null array or throws, so
		// the parse always follows a successful sync.
		if(!bUpdate && getProperty(PROP_RATING) != null || syncAchievements(null) != null)
		{
			try
			{
				ret_val = Integer.parseInt(getProperty(PROP_RATING));
			}
			catch(Exception e) {}
		}

		return ret_val;
	}

	/**
	 * Fills the profile URL template: [L] with the login, [P] with the password, and [PP] with a
	 * hash built from a freshly fetched session.
	 */
	public final String getProfileURL()
	{
		String ret_val = Porting.getProperty(GPROP_PROFILE_URL);

		if(ret_val != null)
		{
			ret_val = Porting.stringReplace(ret_val, "[L]", urlEncode(strLoginInfo[LI_LOGIN]));
			ret_val = Porting.stringReplace(ret_val, "[P]", urlEncode(strLoginInfo[LI_PASS]));

			if(ret_val.indexOf("[PP]") > -1)
			{
				String passhash = null;

				try
				{
					passhash = getPasswordHash(true);
				}
				catch (Exception e) {}

				// The session id used for the hash is dropped from props, so the next hashed
				// request fetches a new one.
				props.remove(PROP_SESS_ID);

				ret_val = Porting.stringReplace(ret_val, "[PP]", passhash);
			}
		}

		return ret_val;
	}

	public final String getProperty(String strField)
	{
		return (String)(props.get(strField));
	}

	/**
	 * Only "1" or "true" count as true; any other stored text is false, and a missing key gives
	 * defval.
	 */
	public final boolean getProperty(String strField, boolean defval)
	{
		boolean ret_val = defval;
		String prop = getProperty(strField);

		if(prop != null)
		{
			ret_val = "1".equals(prop) || "true".equals(prop);
		}

		return ret_val;
	}

	public final String getMessage()
	{
		return strLastError;
	}

	public final int getError()
	{
		return iLastError;
	}

	/**
	 * Rewrites the whole store as one record: XORed login and password, the unique code, and in
	 * local mode a one-byte count followed by login/balance pairs. Errors are ignored.
	 */
	private static void save()
	{
		if(enabled())
		{
			// The store is deleted first so the new data is always record 1, where load reads it.
			try {RecordStore.deleteRecordStore(strRMSName);} catch (Exception e) {}

			try
			{
				RecordStore rs = RecordStore.openRecordStore(strRMSName, true);

				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream(baos);

				writeXoredString(dos, strDefLoginInfo[LI_LOGIN]);
				writeXoredString(dos, strDefLoginInfo[LI_PASS]);
				dos.writeInt(iUniqueCode);

				if(bLocalAccountMode)
				{
					dos.writeByte(htLocalAccountsInfo.size());
					Enumeration logins = htLocalAccountsInfo.keys();
					while(logins.hasMoreElements())
					{
						String key = (String) logins.nextElement();
						writeXoredString(dos, key);
						writeXoredString(dos, htLocalAccountsInfo.get(key).toString());
					}
				}

				byte[] data = baos.toByteArray();
				dos.close();

				try
				{
					rs.addRecord(data, 0, data.length);
				}
				finally
				{
					rs.closeRecordStore();
				}
			}
			catch(Exception e)
			{}
		}
	}

	/**
	 * Reads record 1 in the layout written by save; a short or damaged record keeps whatever
	 * fields were read before the failure.
	 */
	private static void load()
	{
		if(enabled())
		{
			try {
				RecordStore rs = RecordStore.openRecordStore(strRMSName, true);

				if(rs.getNumRecords() > 0)
				{
					byte[] data = rs.getRecord(1);
					ByteArrayInputStream bais = new ByteArrayInputStream(data);
					DataInputStream dis = new DataInputStream(bais);

					try
					{
						strDefLoginInfo[LI_LOGIN] = readXoredString(dis);
						strDefLoginInfo[LI_PASS] = readXoredString(dis);
						iUniqueCode = dis.readInt();

						if(bLocalAccountMode)
						{
							int size = dis.readByte();

							// A zero count leaves the existing local table unchanged.
							if(size > 0)
							{
								htLocalAccountsInfo.clear();
								for(int i = 0; i < size; i++)
								{
									String login = readXoredString(dis);
									String balance = readXoredString(dis);

									htLocalAccountsInfo.put(login, balance);
								}
							}
						}
					}
					catch(Exception e)
					{}

					if (dis != null)
						dis.close();
				}

				rs.closeRecordStore();
			}
			catch(Exception e)
			{}
		}
	}

	/**
	 * Hash of the session id followed by the password, computed by CRC32.convert3 over their UTF-8
	 * bytes without the length prefix; null when no session could be fetched.
	 */
	private String getPasswordHash(boolean bForceSession) throws Exception
	{
		String ret_val = null;

		String session_id = getSessionID(bForceSession);

		if(session_id != null)
		{
			ret_val = CRC32.convert3(getUTFBytes(session_id + strLoginInfo[LI_PASS], false));
		}

		return ret_val;
	}

	/**
	 * Reuses the cached session id unless forced, missing, or more than SESSION_LIFE_TIME from its
	 * stored time; Math.abs also expires it when the clock moved backward. A missing or bad time
	 * parses as 0 and so expires at once.
	 */
	private String getSessionID(boolean bForceUpdate) throws Exception
	{
		String ret_val = getProperty(PROP_SESS_ID);

		long iTime = 0;
		try
		{
			iTime = Long.parseLong(getProperty(PROP_SESS_TIME));
		}
		catch(Exception e) {}

		if(bForceUpdate || ret_val == null || Math.abs(System.currentTimeMillis() - iTime) > SESSION_LIFE_TIME)
		{
			ret_val = null;
			props.remove(PROP_SESS_ID);
			props.remove(PROP_SESS_TIME);

			// The session URL returns the id as the whole reply body.
			byte[] data = ycRequest(strAPIURL_api_get_session, null, null, PASSWORD_NONE);

			if(data != null)
			{
				ret_val = new String(data);

				props.put(PROP_SESS_ID, ret_val);
				props.put(PROP_SESS_TIME, "" + System.currentTimeMillis());
			}
		}

		return ret_val;
	}

	/**
	 * Returns the raw reply body, or null when the service is disabled, the URL is null, or the
	 * server answers with a status other than 200 or an empty body. Throws when a hash is needed
	 * but no session is available.
	 */
	private byte[] ycRequest(String url, String strFunc, String strParams, int iPassType) throws Exception
	{
		byte[] ret_val = null;

		if(enabled() && url != null)
		{
			//check game system
			String system = Porting.getProperty(GPROP_SYSTEM);
			// A blank system value is treated as absent.
			if(system != null && system.trim().length() == 0) system = null;

			String pass = null;
			if(iPassType == PASSWORD_NORMAL)
			{
				pass = urlEncode(strLoginInfo[LI_PASS]);
			}
			else if(iPassType == PASSWORD_HASH)
			{
				pass = getPasswordHash(false);

				if(pass == null)
					throw new Exception();
			}

			// The session request sends only login, action, system and extra parameters; every
			// other request also sends app, language, uid, game id, the password if any and, in
			// local mode, the balance as ec. E.g. auth sends
			// login=...&app=...&language=...&uid=...&game_id=...&password=hash&action=auth&get_achievements.
			String strSendParams =
			"login=" + urlEncode(strLoginInfo[LI_LOGIN]) +
			(url == strAPIURL_api_get_session ? "" :
			"&app=" + urlEncode(strGame) + "&language=" + strLang + "&uid=" + iUniqueCode + "&game_id=" + strGameID + (pass == null ? "" : ("&password=" + pass)) + (bLocalAccountMode ? ("&ec=" + getBalance(false)) : "")) +
			(strFunc == null ? "" : ("&action=" + strFunc)) + (system == null ? "" : ("&system=" + system)) +  (strParams == null ? "" : strParams);
			byte[] post_data = null;
			String req_url = url;

			// Identity comparison works because strHttpConnectionMethod is only ever assigned the
			// literals in init and its initializer.
			if(strHttpConnectionMethod == "GET")
			{
				// Joins with '&' when the URL already has a query string, otherwise with '?'.
				req_url += (url.indexOf("?") == -1 ? "?" : "&") + strSendParams;
			}
			else
				post_data = strSendParams.getBytes();

			ret_val = httpRequest(req_url, strHttpConnectionMethod, post_data);
			// The reply starts with a big-endian int error code, so byte 3 is its low byte; a
			// reply beginning 00 00 00 0C means ERROR_SESSION_OUTDATED. The session id is dropped
			// and the request repeats once with a new hash.
			if(!bReRequest && iPassType == PASSWORD_HASH && ret_val != null && ret_val.length > 3 && ret_val[3] == ERROR_SESSION_OUTDATED)
			{
				props.remove(PROP_SESS_ID);
				try
				{
					bReRequest = true;
					ret_val = ycRequest(url, strFunc, strParams, iPassType);
				}
				finally
				{
					bReRequest = false;
				}
			}
		}

		return ret_val;
	}

	/**
	 * Splits on ';' and then ':', stores pairs that split into exactly two trimmed parts, and
	 * skips the rest; e.g. "account: 12; sess:ab" stores account "12" and sess "ab". A new session
	 * id also stamps its time, and in local mode a logged-in user's balance updates the local
	 * table, which is saved when it changed.
	 */
	private void parseAddData(String strAddData)
	{
		if(strAddData != null)
		{
			String[] elements = Porting.splitValue(strAddData, ';');

			for(int i = 0; i < elements.length; i++)
			{
				String[] el = Porting.splitValue(elements[i], ':');
				if(el != null && el.length == 2)
				{
					el[0] = el[0].trim();
					el[1] = el[1].trim();

					props.put(el[0], el[1]);

					if(PROP_SESS_ID.equals(el[0]))
						props.put(PROP_SESS_TIME, "" + System.currentTimeMillis());
					else if(bLocalAccountMode && loggedIn() && PROP_BALANCE.equals(el[0]))
					{
						try
						{
							// getBalance(false) reads the local table in local mode, so calling it
							// before and after the put compares the old and new stored balance.
							int prev_b = getBalance(false);
							htLocalAccountsInfo.put(strLoginInfo[LI_LOGIN], el[1]);
							if(prev_b != getBalance(false))
								save();
						}
						catch(YourCraft yc) {}
					}
				}
			}
		}
	}

	/**
	 * Makes this instance the logged-in user: the static state refers to this same props table,
	 * the credentials become the saved defaults, and in local mode the balance is copied into the
	 * local table before saving.
	 */
	private final void setUserCurrent()
	{
		strLoggedInAs = strLoginInfo[LI_LOGIN];
		htLoggedIn = props;

		strDefLoginInfo[LI_LOGIN] = strLoginInfo[LI_LOGIN];
		strDefLoginInfo[LI_PASS] = strLoginInfo[LI_PASS];

		if(bLocalAccountMode)
			htLocalAccountsInfo.put(strLoginInfo[LI_LOGIN], getProperty(PROP_BALANCE));

		save();
	}

	/**
	 * Records the code and throws this instance for any nonzero code. ERROR_CONNECTION takes its
	 * message from index 0; password, outdated-session, operation and connection errors also drop
	 * the session id. A missing or empty entry in strErrors becomes the code as text, e.g. code 3
	 * without an entry gives "3".
	 */
	private void setError(int iCode) throws YourCraft
	{
		strLastError = null;
		iLastError = iCode;

		if(iCode != 0)
		{
			if(iCode == ERROR_CONNECTION)
				iCode = 0;

			if(iCode == ERROR_PASSWORD || iCode == ERROR_SESSION_OUTDATED || iCode == ERROR_OPERATION || iLastError == ERROR_CONNECTION)
				props.remove(PROP_SESS_ID);

			try
			{
				strLastError = strErrors[iCode];
			}
			catch(Exception e) {}

			if(strLastError == null || strLastError.length() < 1)
				strLastError = "" + iCode;

			throw this;
		}
	}

	/**
	 * Splits on '%' and stores each "name=value" as a Porting property, splitting at the first
	 * '='; e.g. "a=1%b=x=y" sets a to "1" and b to "x=y". Items without '=' are skipped and any
	 * exception is ignored.
	 */
	private static final void parseParams(String strAddParams)
	{
		try
		{
			String[] allParams = Porting.splitValue(strAddParams, '%');
			if(allParams != null)
			{
				for(int i = 0; i < allParams.length; i++)
				{
					int index = allParams[i].indexOf((int)('='));
					if(index > -1)
					{
						Porting.setProperty(allParams[i].substring(0, index), allParams[i].substring(index + 1, allParams[i].length()));
					}
				}
			}
		}
		catch(Exception e) {}
	}

	/**
	 * Runs after the preset parameters are read; a preset login switches on bUserJadMode, and the
	 * preset credentials replace the saved ones when editing is disabled or no complete pair was
	 * saved.
	 */
	private static final void initJadUserDefaults()
	{
		readJadUserParams();

		if(Porting.getProperty(GPROP_JAD_LOGIN) != null) // check for jad user
		{
			bUserJadMode = true;

			if(!bEditLoginInfoEnabled || (strDefLoginInfo[LI_LOGIN].length() == 0 || strDefLoginInfo[LI_PASS].length() == 0))
			{
				strDefLoginInfo[LI_LOGIN] = Porting.getProperty(GPROP_JAD_LOGIN);
				strDefLoginInfo[LI_PASS] = Porting.getProperty(GPROP_JAD_PASS);
			}
		}
		else
		{
			bUserJadMode = false;
		}
	}

	/**
	 * Copies the saved credentials into this instance; false when either is null or empty.
	 */
	private final boolean fillDefaultInfo()
	{
		strLoginInfo[LI_LOGIN] = strDefLoginInfo[LI_LOGIN];
		strLoginInfo[LI_PASS] = strDefLoginInfo[LI_PASS];

		return (strLoginInfo[LI_LOGIN] != null &&  strLoginInfo[LI_LOGIN].length() > 0 && strLoginInfo[LI_PASS] != null && strLoginInfo[LI_PASS].length() > 0);
	}

	/**
	 * Reads a preset parameter blob from an application property, or failing that from a bundled
	 * resource, decodes it with decodeSecretToBytes and stores each UTF key/value pair as a
	 * Porting property.
	 */
	private static final void readJadUserParams()
	{
		try
		{
			String strSecret = (String) midletMain.getAppProperty((new String(hcPrefixBytes)) + (new String(new byte[]{80})));

			if(strSecret == null)
			{
				InputStream is = null;
				try
				{

					is = Porting.getResourceAsStream(new String(resourceNameBytes));
					StringBuffer sb = new StringBuffer();

					while (true)
					{
						// Reads one byte per char, so the resource is taken as single-byte text.
						int chars = is.read();

						if(chars == -1)
							break;
						else
							sb.append((char)chars);
					}

					strSecret = sb.toString();
				}
				catch(Exception e)
				{}
				finally
				{
					if(is != null)
						try {
							is.close();
						} catch (Exception e) {
						}
				}
			}

			if(strSecret != null)
			{
				byte[] data = decodeSecretToBytes(strSecret);
				DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));

				// read key/value pairs until the stream ends
				while(true)
				{
					// The loop has no exit test; readUTF throws at the end of the data and the
					// outer catch ends reading, keeping the pairs already stored.
					String key = dis.readUTF();
					String val = dis.readUTF();

					Porting.setProperty(key, val);
				}
			}
		}
		catch(Exception e)
		{}
	}

	/**
	 * Copies every entry of htSrc into htDest, overwriting equal keys; the value objects
	 * themselves are shared.
	 */
	public static final void copyHT2HT(Hashtable htDest, Hashtable htSrc)
	{
		Enumeration keys = htSrc.keys();
		Object key;

		while(keys.hasMoreElements())
		{
			key = keys.nextElement();
			htDest.put(key, htSrc.get(key));
		}
	}

	/**
	 * Base64-decodes, then XORs each byte with the previous encoded byte, the first with 49; e.g.
	 * encoded bytes 50, 7 decode to 50^49 = 3 and 7^50 = 53.
	 */
	public static byte[] decodeSecretToBytes(String s)
	{
		byte[] data = Base64Coder.decode(s);

		byte[] decodedData = new byte[data.length];

		byte seed = 49;

		for (int i = 0; i < data.length; i++)
		{
			seed = (byte)(data[i] ^ seed);
			decodedData[i] = seed;
			seed = data[i];
		}

		return decodedData;
	}

	/**
	 * Writes the string's UTF-8 bytes, without their length prefix, XORed with RMS_XOR as
	 * uppercase hex inside a writeUTF; e.g. "A" (65) becomes 65^226 = 163, written as "A3".
	 */
	public static void writeXoredString(DataOutputStream dos, String param) throws IOException
	{
		dos.writeUTF(bytesToHex(getUTFBytes(param, false), RMS_XOR));
	}

	public static String readXoredString(DataInputStream dis) throws IOException
	{
		// hexToBytes undoes the XOR and restores the two-byte length prefix so readUTF can parse
		// the result; "A3" becomes 00 01 41, which reads back as "A".
		return new DataInputStream(new ByteArrayInputStream(hexToBytes(dis.readUTF(), RMS_XOR, true))).readUTF();
	}

	/**
	 * Returns the body for status 200, or null for any other status or an empty body. An unknown
	 * length is read until end of stream; a known one is read in 1024-byte chunks and throws
	 * EOFException when the stream ends early. The stream and connection are closed on every path.
	 */
	public static byte[] httpRequest(String url, String strMethod, byte[] data) throws Exception
	{
		byte[] ret_val = null;

		HttpConnection hc = null;
		DataInputStream in = null;

		try
		{
			hc = (HttpConnection)Http.openConnection(url, 3);
			hc.setRequestMethod(strMethod);

			// Compared by identity, so the form content type is set only when the caller passes
			// the "POST" literal.
			if(strMethod == "POST")
				hc.setRequestProperty("Content-type", "application/x-www-form-urlencoded");

			hc.setRequestProperty("Connection", "close");

			if (data != null)
			{
				DataOutputStream out = hc.openDataOutputStream();
				out.write(data);
				out.close();
			}

			int responseCode = hc.getResponseCode();
			if (responseCode == 200)
			{
				int len = (int)hc.getLength();
				in = hc.openDataInputStream();

				if(len < 0)
				{
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					DataOutputStream dos = new DataOutputStream(bos);

					while(true)
					{
						int c = in.read();
						if(c < 0)
							break;

						dos.write(c);
					}

					ret_val = bos.toByteArray();
				}
				else if(len > 0)
				{
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					byte[] buf = new byte[1024];
					int remaining = len;

					while(remaining > 0)
					{
						int n = in.read(buf, 0, Math.min(buf.length, remaining));
						if(n < 0)
							throw new EOFException();

						bos.write(buf, 0, n);
						remaining -= n;
					}

					ret_val = bos.toByteArray();
				}
			}
		}
		finally
		{
			if (in != null)
				in.close();
			if (hc != null)
				hc.close();
		}

		return ret_val;
	}

	/**
	 * Keeps letters, digits and the unreserved marks, turns space into '+', and percent-encodes
	 * every other char as its UTF-8 bytes; e.g. 'é' (233) gives 0xC0|3 and 0x80|41, so "%C3%A9".
	 * Null gives null.
	 */
	public static String urlEncode(String str)
	{
		if (str != null)
		{
			StringBuffer buf = new StringBuffer();

			for (int i = 0, l = str.length(); i < l; i++)
			{
				int c = str.charAt(i);
				if ('A' <= c && c <= 'Z')
				{
					// A..Z
					buf.append((char) c);
				}
				else if ('a' <= c && c <= 'z')
				{
					// a..z
					buf.append((char) c);
				}
				else if ('0' <= c && c <= '9')
				{
					// 0..9
					buf.append((char) c);
				}
				else if (c == 32)
				{
					// space
					buf.append('+');
				}
				else if (c == '-' || c == '_' || c == '.' || c == '!' || c == '~' || c == '*' || c == '\'' || c == '(' || c == ')')
				{
					// unreserved mark
					buf.append((char) c);
				}
				else
				{
					// Chars above 2047 use the three-byte form, which covers the rest of the
					// 16-bit range of a Java char.
					if (c <= 127)
					{
						// other ASCII
						buf.append(hex[c]);
					}
					else if (c <= 2047)
					{
						// two-byte UTF-8 sequence
						buf.append(hex[0xC0 | (c >> 6)]);
						buf.append(hex[0x80 | (c & 0x3F)]);
					}
					else
					{
						// three-byte UTF-8 sequence
						buf.append(hex[0xE0 | (c >> 12)]);
						buf.append(hex[0x80 | ((c >> 6) & 0x3F)]);
						buf.append(hex[0x80 | (c & 0x3F)]);
					}
				}
			}
			return buf.toString();
		}

		return null;
	}

	// every BYTE value to "%HEX" Latin1 String
	private static String HEXES = "0123456789ABCDEF";
	/**
	 * Initialized after HEXES, which the generator reads; hex[i] is "%" plus two uppercase digits,
	 * e.g. hex[32] is "%20".
	 */
	private static String[] hex = generateHexTable();

	private static String[] generateHexTable()
	{
		String[] r = new String[256];
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < r.length; i++)
		{
			buf.setLength(0);
			buf.append('%');
			buf.append(HEXES.charAt((i & 0xF0) >> 4));
			buf.append(HEXES.charAt(i & 0xF));
			r[i] = buf.toString();
		}
		return r;
	}

	/**
	 * Digits map to 0-9 and any letter counts on from 10 ('G' gives 16); other chars give 0.
	 */
	private static int getHexValue(int c)
	{
		if (c >= '0' && c <= '9')
		{
			return c - '0';
		}
		else if (c >= 'A' && c <= 'Z')
		{
			return c - 'A' + 10;
		}
		else if (c >= 'a' && c <= 'z')
		{
			return c - 'a' + 10;
		}

		return 0;
	}

	/**
	 * Expects an even-length string. Each pair of digits becomes one byte XORed with xor; with
	 * usde_length the result starts with the byte count as a big-endian two-byte length, the
	 * layout DataInputStream.readUTF reads.
	 */
	public static byte[] hexToBytes(String strHex, int xor, boolean usde_length)
	{
		final int skip 			= usde_length ? 2 : 0;
		final int strLen		= strHex.length() >> 1;

		byte[] bRet = new byte[strLen + skip];

		if(usde_length)
		{
			bRet[0] = (byte)((strLen & 0xFF00) >> 8);
			bRet[1] = (byte)(strLen & 0xFF);
		}

		for(int i = 0, j = skip; i < strHex.length(); i += 2, j++)
		{
			final int iCurrRes = ((getHexValue(strHex.charAt(i+0)) << 4) & 0xF0) | (getHexValue(strHex.charAt(i+1)) & 0xF);
			bRet[j] = (byte)(iCurrRes ^ xor);
		}

		return bRet;
	}

	/**
	 * Each byte is XORed before its two uppercase hex digits are appended; null gives null.
	 */
	public static String bytesToHex(byte[] raw, int xor)
	{
		if(raw != null)
		{
			StringBuffer hex = new StringBuffer(2 * raw.length);

			for (int i = 0; i < raw.length; i++)
			{
				byte b = (byte)(raw[i] ^ xor);
				hex.append(HEXES.charAt((b & 0xF0) >> 4)).append(HEXES.charAt((b & 0x0F)));
			}

			return hex.toString();
		}

		return null;
	}

	/**
	 * Null is treated as empty. bSNum true keeps the two-byte length that writeUTF puts first;
	 * false strips it, leaving only the encoded characters.
	 */
	public static byte[] getUTFBytes(String str, boolean bSNum)
	{
		if(str == null)
			str = "";

		byte[] data = null;
		try
		{
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			DataOutputStream d = new DataOutputStream(b);

			d.writeUTF(str);
			data = b.toByteArray();

			d.close();
			b.close();
		}
		catch (IOException e)
		{}

		byte[] ret_val;
		if(bSNum)
			ret_val = data;
		else
		{
			ret_val = new byte[data.length - 2];
			System.arraycopy(data, 2, ret_val, 0, ret_val.length);
		}

		return ret_val;
	}


	/**
	 * Indexes into strStrings for form titles, labels and commands.
	 */
	private static final int STR_AUTH				= 0;
	private static final int STR_REGISTER			= 1;
	private static final int STR_OK					= 2;
	private static final int STR_CANCEL				= 3;
	private static final int STR_NAME				= 4;
	private static final int STR_PASS1				= 5;
	private static final int STR_PASS2				= 6;
	private static final int STR_EMAIL				= 7;
	private static final int STR_SHOW_PASSWORD		= 8;
	private static final int STR_PASSWORD_RECOVERY	= 9;
	private static final int STR_PHONE_NUMBER		= 10;

	private static final int FORM_FIELDS_LAYOUT		= Item.LAYOUT_EXPAND | Item.LAYOUT_LEFT;

	/**
	 * Maximum characters per text field.
	 */
	private static final int FORM_MAX_LOGIN_SIZE	= 25;
	private static final int FORM_MAX_PASSWORD_SIZE	= 25;
	private static final int FORM_MAX_EMAIL_SIZE	= 25;
	private static final int FORM_MAX_PHONE_SIZE	= 12;

	/**
	 * fillInfoByUser waits while the state is WAIT; commandAction sets OK or CANCEL.
	 */
	private static final int FORM_STATE_WAIT		= 0;
	private static final int FORM_STATE_OK			= 1;
	private static final int FORM_STATE_CANCEL		= 2;

	private static final byte FORM_TYPE_AUTH		= 0;
	private static final byte FORM_TYPE_REGISTER	= 1;
	private static final byte FORM_TYPE_PASS_RECOVERY= 2;

	private Form frmUser = null;
	private ChoiceGroup chgShowPass = null;
	private Command cmdOK = null;
	private Command cmdCancel = null;

	/**
	 * volatile because it is written from the command callback and polled by the thread blocked in
	 * fillInfoByUser.
	 */
	private volatile int iFormState = FORM_STATE_WAIT;
	private String[] strFormItems = null;
	private volatile int iFormType = FORM_TYPE_AUTH;

	/**
	 * Static so the show-password choice carries over to later forms.
	 */
	private static boolean bShowPassword = false;

	/**
	 * On OK, copies every text field trimmed into strFormItems (all items but the trailing choice
	 * group, which the recovery form lacks) and accepts only when the login is non-empty, the
	 * password is non-empty outside recovery, and for registration both passwords match. Rejected
	 * input clears strFormItems and leaves the state at WAIT, so the form stays up.
	 */
	public void commandAction(Command c, Displayable d)
	{
		if(d == frmUser)
		{
			if(c == cmdOK)
			{
				int iItemsLen = frmUser.size() - (iFormType == FORM_TYPE_PASS_RECOVERY ? 0 : 1);
				strFormItems = new String[iItemsLen];

				for(int i = 0; i < strFormItems.length; i++)
				{
					strFormItems[i] = (((TextField)frmUser.get(i)).getString()).trim();
				}

				if(strFormItems[0].length() <= 0 || (iFormType != FORM_TYPE_PASS_RECOVERY && strFormItems[1].length() <= 0) || !(iFormType == FORM_TYPE_AUTH || iFormType == FORM_TYPE_PASS_RECOVERY || strFormItems[1].equals(strFormItems[2])))
					strFormItems = null;
				else
					iFormState = FORM_STATE_OK;
			}
			else if(c == cmdCancel)
			{
				strFormItems = null;
				iFormState = FORM_STATE_CANCEL;
			}
		}
	}

	/**
	 * Adds or removes the PASSWORD constraint on the password fields: item 1 on the login form,
	 * items 1 and 2 on the registration form.
	 */
	public void itemStateChanged(Item item)
	{
		if(item == chgShowPass && frmUser != null && iFormType != FORM_TYPE_PASS_RECOVERY)
		{
			bShowPassword = chgShowPass.isSelected(0);

			for(int i = 1; i < (iFormType == FORM_TYPE_AUTH ? 2 : 3); i++)
			{
				try
				{
					TextField tf = (TextField)frmUser.get(i);
					tf.setConstraints(bShowPassword ? (tf.getConstraints() & (~TextField.PASSWORD)) : (tf.getConstraints() | TextField.PASSWORD));
				}
				catch (Exception e) {}
			}
		}
	}

	/**
	 * Builds the form for the given type, shows it, and blocks the calling thread, polling every
	 * 30 ms, until commandAction sets the state; then restores the previous screen. Login form:
	 * login, password, choice; registration: login, two passwords, e-mail, phone, choice;
	 * recovery: login only. The loop ends only when commandAction changes the state, so the caller
	 * must not be the thread that delivers commands.
	 */
	private boolean fillInfoByUser(byte iType)
	{
		final String REQ = "*";

		iFormState = FORM_STATE_WAIT;
		iFormType = iType;
		String title = null;

		String login = null;
		String pass = null;

		if(iType == FORM_TYPE_AUTH)
		{
			title = strStrings[STR_AUTH];
			login = strDefLoginInfo[LI_LOGIN];
			pass = strDefLoginInfo[LI_PASS];
		}
		else if(iType == FORM_TYPE_REGISTER)
		{
			title = strStrings[STR_REGISTER];
			login = "";
			pass = "";
		}
		else if(iType == FORM_TYPE_PASS_RECOVERY)
		{
			title = strStrings[STR_PASSWORD_RECOVERY];
			// Recovery prefills this instance's login, which is empty for one built by
			// passwordRecovery.
			login = strLoginInfo[LI_LOGIN];
		}

		frmUser = new Form(title);
		// Preset users cannot change the login field.
		TextField tf = new TextField(strStrings[STR_NAME] + REQ, login, FORM_MAX_LOGIN_SIZE, TextField.SENSITIVE | TextField.NON_PREDICTIVE | (bUserJadMode ? TextField.UNEDITABLE : 0));
		tf.setLayout(FORM_FIELDS_LAYOUT);
		frmUser.append(tf);

		if(iType == FORM_TYPE_AUTH || iType == FORM_TYPE_REGISTER)
		{
			tf = new TextField(strStrings[STR_PASS1] + REQ, pass, FORM_MAX_PASSWORD_SIZE, TextField.SENSITIVE | TextField.NON_PREDICTIVE | (bShowPassword ? 0 : TextField.PASSWORD));
			tf.setLayout(FORM_FIELDS_LAYOUT);
			frmUser.append(tf);
		}

		if(iType == FORM_TYPE_REGISTER)
		{
			tf = new TextField(strStrings[STR_PASS2] + REQ, "", FORM_MAX_PASSWORD_SIZE, TextField.SENSITIVE | TextField.NON_PREDICTIVE | (bShowPassword ? 0 : TextField.PASSWORD));
			tf.setLayout(FORM_FIELDS_LAYOUT);
			frmUser.append(tf);
		}

		if(iType == FORM_TYPE_REGISTER)
		{
			tf = new TextField(strStrings[STR_EMAIL], "", FORM_MAX_EMAIL_SIZE, TextField.EMAILADDR | TextField.SENSITIVE | TextField.NON_PREDICTIVE);
			tf.setLayout(FORM_FIELDS_LAYOUT);
			frmUser.append(tf);
		}

		if(iType == FORM_TYPE_REGISTER)
		{
			tf = new TextField(strStrings[STR_PHONE_NUMBER], "", FORM_MAX_PHONE_SIZE, TextField.PHONENUMBER | TextField.SENSITIVE | TextField.NON_PREDICTIVE);
			tf.setLayout(FORM_FIELDS_LAYOUT);
			frmUser.append(tf);
		}

		if(iType == FORM_TYPE_AUTH || iType == FORM_TYPE_REGISTER)
		{
			chgShowPass = new ChoiceGroup(null, ChoiceGroup.MULTIPLE, new String[]{strStrings[STR_SHOW_PASSWORD]}, null);
			chgShowPass.setLayout(FORM_FIELDS_LAYOUT);
			chgShowPass.setSelectedIndex(0, bShowPassword);
			frmUser.append(chgShowPass);
		}

		// Saved so a cancelled form undoes any show-password toggle made on it.
		final boolean prev_bShowPassword = bShowPassword;
		cmdOK = new Command(strStrings[STR_OK], Command.OK, 1);
		cmdCancel = new Command(strStrings[STR_CANCEL], Command.CANCEL, 2);

		frmUser.addCommand(cmdOK);
		frmUser.addCommand(cmdCancel);

		frmUser.setCommandListener(this);
		frmUser.setItemStateListener(this);

		Display display = Display.getDisplay(midletMain);
		Displayable dispPrev = display.getCurrent();

		Thread.yield();
		display.setCurrent(frmUser);

		while(iFormState == FORM_STATE_WAIT)
		{
			Porting.pause(30);
		}

		display.setCurrent(dispPrev);

		frmUser = null;
		chgShowPass = null;
		cmdCancel = null;
		cmdOK = null;
		Porting.gc();

		boolean ret_val = false;

		// On success copies the entries into this instance; e-mail and phone come from indexes 3
		// and 4 of the registration form.
		if(iFormState == FORM_STATE_OK && strFormItems != null)
		{
			if(iType == FORM_TYPE_AUTH)
			{
				strLoginInfo[LI_LOGIN] = strFormItems[0];
				strLoginInfo[LI_PASS] = strFormItems[1];
			}
			else if(iType == FORM_TYPE_REGISTER)
			{
				strLoginInfo[LI_LOGIN] = strFormItems[0];
				strLoginInfo[LI_PASS] = strFormItems[1];

				props.put(PROP_EMAIL, strFormItems[3]);
				props.put(PROP_PHONE, strFormItems[4]);
			}
			else if(iType == FORM_TYPE_PASS_RECOVERY)
			{
				strLoginInfo[LI_LOGIN] = strFormItems[0];
			}

			ret_val = true;
		}
		else
			bShowPassword = prev_bShowPassword;

		return ret_val;
	}
}
