/*
 * Client for a remote game-account service: it collects login, password, email and phone through
 * forms, sends HTTP requests and keeps the replies in a per-instance property table. Each request
 * method calls ycRequest, which builds the parameter string and calls httpRequest; the reply
 * starts with a big-endian int error code, optionally followed by a payload and a "key:value;..."
 * string that parseAddData merges into props. setError then records the code and throws the
 * instance itself for any nonzero code. Static state holds the configuration from init, the last
 * account that logged in, and, in local mode, a per-login balance table; save and load keep these
 * in a record store as XORed hex strings. init must run first, since enabled() gates every request
 * and every save or load, and hashed-password requests first fetch a session id that expires after
 * ten minutes.
 */
package com.jalrorel.game.artofwar2.s2;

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
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Extends Exception so that setError can throw the instance itself, carrying both the numeric code
 * and the message; it also receives the form's commands and the show-password checkbox changes.
 */
public class YourCraft extends Exception implements CommandListener, ItemStateListener {
  /**
   * XOR value applied to every byte by writeXoredString and undone by readXoredString through
   * hexToBytes.
   */
  private static int RMS_XOR = 0xe2;
  /**
   * Keys into props; parseAddData stores whatever keys the server sends, so these names must match
   * the server's additional-data keys.
   */
  private static String PROP_BALANCE = "account";
  private static String PROP_PRICE = "price";
  private static String PROP_RATING = "rating";
  private static String PROP_ACCOUNT_ID = "user_id";
  private static String PROP_ACHIEVEMENTS = "cur_ach";
  private static String PROP_EMAIL = "cur_email";
  private static String PROP_PHONE = "cur_phone";
  private static String PROP_SESS_ID = "sess";
  private static String PROP_SESS_TIME = "sess_t";
  
  /**
   * Turned into JAD_PREFIX and PROP_PREFIX below; every application property name used by this
   * class starts with one of the two prefixes.
   */
  private static final byte []  JAD_PREFIX_BYTES = new byte []{72, 67, 45};
  private static final byte []  PROP_PREFIX_BYTES = new byte []{89, 67, 45};
  // name of the bundled resource holding the encoded user parameters
  private static final byte[] RESOURCE_NAME = new byte[]{47, 114, 115, 117};
  
  private static final String JAD_PREFIX = new String(JAD_PREFIX_BYTES);
  private static final String PROP_PREFIX = new String(PROP_PREFIX_BYTES);
  
  /**
   * Read as the first int of each reply; setError uses the code as an index into strErrors, with
   * ERROR_CONNECTION mapped to index 0.
   */
  public static final int ERROR_CONNECTION         =  -1;
  public static final int ERROR_OPERATION          =  1;
  public static final int ERROR_LOGIN              =  2;
  public static final int ERROR_PASSWORD           =  3;
  public static final int ERROR_NO_CREDITS         =  4;
  public static final int ERROR_WRONG_DEVICE       =  5;
  public static final int ERROR_CONTENT_LOCKED     =  6;
  public static final int ERROR_NO_CONTENT         =  7;
  public static final int ERROR_NOT_ORIGINAL_CONTENT = 8;
  public static final int ERROR_SERVER_DATA        =  9;
  public static final int ERROR_USER_EXISTS        = 10;
  public static final int ERROR_CLIENT_DATA        = 11;
  public static final int ERROR_SESSION_OUTDATED   = 12;
  public static final int ERROR_NO_EMAIL           = 13;
  
  /**
   * openContent sends action "open_level" with the level id for CONT_TYPE_LEVEL and action
   * "payment" without an id for any other type.
   */
  public static final int CONT_TYPE_LIFE = 1;
  public static final int CONT_TYPE_LEVEL = 2;
  
  // JAD PARAMS
  private static final String GPROP_JAD_UID = JAD_PREFIX + "uid";
  private static final String GPROP_JAD_LOGIN = JAD_PREFIX + "l";
  private static final String GPROP_JAD_PASS = JAD_PREFIX + "p";
  
  // GAME PROPERTIES
  private static final String GPROP_APIURL_UGC_API = PROP_PREFIX + "url_ugc";
  private static final String GPROP_APIURL_USERS_API = PROP_PREFIX + "url_users";
  private static final String GPROP_APIURL_API_GET_SESSION = PROP_PREFIX + "url_sess";
  private static final String GPROP_PROFILE_URL = PROP_PREFIX + "url_prof";
  private static final String GPROP_SYSTEM = PROP_PREFIX + "sys";
  private static final String GPROP_REGISTER = PROP_PREFIX + "isreg";
  private static final String GPROP_EDITLOGIN = PROP_PREFIX + "islog";
  private static final String GPROP_INFO = PROP_PREFIX + "isinfo";
  
  /**
   * init overwrites the first three from properties, defaulting to true; initJadUserDefaults sets
   * bUserJadMode.
   */
  public static boolean bRegistrationEnabled = false;
  public static boolean bEditLoginInfoEnabled = false;
  public static boolean bInfoEnabled = false;
  public static boolean bUserJadMode = false;
  public static boolean bLocalAccountMode = false;
  public static int iAchievementsCnt = 0;
  
  /**
   * Null until init; ycRequest returns null for a null URL, so each request method then ends in
   * ERROR_CONNECTION.
   */
  private static String strAPIURL_ugc_api = null;
  private static String strAPIURL_users_api = null;
  private static String strAPIURL_api_get_session = null;
  
  private static final byte [][] PHC_URLS = new byte[][]{
    new byte[]{104,116,116,112,58,47,47,119,97,112,46,104,101,114,111,99,114,97,102,116,46,99,111,109,47},
    new byte[]{117,103,99,47,97,112,105},
    new byte[]{117,115,101,114,115,47,97,112,105},
    new byte[]{97,112,105,47,103,101,116,95,115,101,115,115,105,111,110},
    new byte[]{104,101,114,111,101,115,47},
    new byte[]{47,63,97,112,112,61,49,38,112,97,115,115,119,111,114,100,61},
    new byte[]{38,108,111,103,105,110,61}
  };
  /**
   * Indexes into the strings array given to init; fillInfoByUser needs at least 11 entries.
   */
  private static final int STR_AUTH = 0;
  private static final int STR_REGISTER = 1;
  private static final int STR_OK = 2;
  private static final int STR_CANCEL = 3;
  private static final int STR_NAME = 4;
  private static final int STR_PASS1 = 5;
  private static final int STR_PASS2 = 6;
  private static final int STR_EMAIL = 7;
  private static final int STR_SHOW_PASSWORD = 8;
  private static final int STR_PASSWORD_RECOVERY = 9;
  private static final int STR_PHONE_NUMBER = 10;
  
  private static String[] strErrors;
  private static String[] strStrings;
  private static String strRMSName;
  private static String strHttpConnectionMethod = "GET";

  // login info
  private static final Hashtable htLocalAccountsInfo = new Hashtable();
  /**
   * Login and password of the last account that logged in, or as restored by load or set from JAD
   * defaults; both start as empty strings.
   */
  private static final String[] strDefLoginInfo = new String[]{"",""};
  private static MIDlet midletMain;
  private static String strLang;
  private static String strGame;
  private static String strGameID;
  private static boolean bEnabled = false;
  /**
   * setUserCurrent sets strLoggedInAs and htLoggedIn together; htLoggedIn is the same table as the
   * props of the instance that logged in, and getCurrent hands that table to the shared instance.
   */
  private static String strLoggedInAs = null;
  private static Hashtable htLoggedIn = null;
  private static YourCraft ycCurrent = null;
  /**
   * Clock-based value masked to a non-negative int; load replaces it with the stored one, so once
   * saved the same uid is sent on later runs.
   */
  private static int iUniqueCode = (int)(System.currentTimeMillis() & 0x7fffffff);
  /**
   * Static, so the show-password choice carries over from one form to the next.
   */
  private static boolean bShowPassword = false;

  /**
   * Credentials of this instance; ycRequest sends them and setUserCurrent copies them into
   * strDefLoginInfo.
   */
  private final String[] strLoginInfo = new String[]{"",""};
  private String strLastError = null;
  private int iLastError = 0;
  private Hashtable props = new Hashtable();
  /**
   * Set during the single session-expired retry in ycRequest, so the nested call cannot retry
   * again.
   */
  private boolean bReRequest = false;
  
  private static String HEXES = "0123456789ABCDEF";
  /**
   * Declared after HEXES, so HEXES is already assigned when static initialisation runs
   * generateHexTable.
   */
  private static String[] hex = generateHexTable();
  
  // FORM FOR INPUT USER INFO
  private static final int FORM_FIELDS_LAYOUT = 2049;
  private static final byte FORM_TYPE_AUTH = 0;
  private static final byte FORM_TYPE_REGISTER = 1;
  private static final byte FORM_TYPE_PASS_RECOVERY = 2;
  /**
   * commandAction writes iFormState on the event thread while fillInfoByUser polls it on the
   * caller's thread; volatile lets the poll see the change.
   */
  private static final int FORM_STATE_WAIT = 0;
  private static final int FORM_STATE_OK = 1;
  private static final int FORM_STATE_CANCEL = 2;
  private static final int FORM_MAX_LOGIN_SIZE = 25;
  private static final int FORM_MAX_PASSWORD_SIZE = 25;
  private static final int FORM_MAX_EMAIL_SIZE = 25;
  private static final int FORM_MAX_PHONE_SIZE = 12;
  private volatile int iFormState = FORM_STATE_WAIT; 
  private Form frmUser = null;
  private ChoiceGroup chgShowPass = null;
  private Command cmdOK = null;
  private Command cmdCancel = null;
  private String[] strFormItems = null;
  private volatile int iFormType = FORM_TYPE_AUTH;

  /**
   * Ten minutes in milliseconds (10 * 60 * 1000 = 600000); getSessionID fetches a new session id
   * once the stored one is older than this.
   */
  private static final long SESSION_LIFE_TIME = 10 * 60 * 1000;
  public static final int LI_LOGIN = 0;
  public static final int LI_PASS = 1;
  /**
   * ycRequest modes: NORMAL sends the URL-encoded plain password, HASH sends a hash of session id
   * plus password, NONE sends no password.
   */
  private static final byte PASSWORD_NORMAL = 0;
  private static final byte PASSWORD_HASH = 1;
  private static final byte PASSWORD_NONE = 2;

  /**
   * Leaves both credentials as empty strings; getNew and passwordRecovery fill them from a form or
   * from the defaults.
   */
  private YourCraft() {
  }

  /**
   * Email and phone are stored only when non-null; register reads them back from props.
   */
  public YourCraft(String login, String password, String email, String phone) {
    strLoginInfo[LI_LOGIN] = login;
    strLoginInfo[LI_PASS] = password;
    if (email != null) props.put(PROP_EMAIL, email);
    if (phone != null) props.put(PROP_PHONE, phone);
  }


  /**
   * Keeps the given arrays, settings and mode, then reads the service URLs and feature flags from
   * properties and removes those keys from Porting.strman_items. parseParams runs first so the
   * params string can supply properties read just after it. load runs before initJadUserDefaults,
   * so JAD credentials replace the stored ones only when editing is off or the stored pair is
   * incomplete.
   */
  public static final void init(MIDlet midlet, String[] errors, String[] strings, String lang, String game, String game_id, boolean http_connection_method_get, boolean local_mode, int achievements_cnt, String params) {
    midletMain = midlet;
    strErrors = errors;
    strStrings = strings;
    strLang = lang;
    strGame = game;
    strGameID = game_id;
    strHttpConnectionMethod = http_connection_method_get ? "GET" : "POST";
    bLocalAccountMode = local_mode;
    iAchievementsCnt = achievements_cnt;
    parseParams(params);
    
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
    
    // Example: game "War", id "7" and local mode give the store name "War7ych"; without local mode
    // the name is "War7yc".
    strRMSName = strGame + strGameID + "yc" + (bLocalAccountMode ? "h" : "");

    // Clears any earlier login so that a repeated init starts logged out; bEnabled is set before
    // load because load does nothing while disabled.
    strLoggedInAs = null;
    htLoggedIn = null;
    ycCurrent = null;
    bEnabled = true;
    load();
    initJadUserDefaults();
  }

  public static final boolean enabled() {
    return bEnabled;
  }
  
  /**
   * True after a successful auth or register, because setUserCurrent writes the same login to
   * strLoggedInAs and strDefLoginInfo; it turns false when strDefLoginInfo changes to another
   * login.
   */
  public static final boolean loggedInSession() {
    return strLoggedInAs != null && strLoggedInAs.equals(strDefLoginInfo[LI_LOGIN]);
  }
  
  /**
   * Same test as loggedInSession but against this instance's own login.
   */
  public final boolean loggedIn() {
    return strLoggedInAs != null && strLoggedInAs.equals(strLoginInfo[LI_LOGIN]);
  }
  
  /**
   * True when the stored default login and password are both non-empty, whether they came from the
   * record store, JAD defaults or a successful login.
   */
  public static final boolean loggedInOnce() {
    return strDefLoginInfo[LI_LOGIN].length() > 0 && strDefLoginInfo[LI_PASS].length() > 0;
  }
  
  /**
   * Builds the shared instance lazily from the default credentials and gives it the logged-in
   * property table, so the session id and balance seen at login carry over; returns null when no
   * session is active. After cleanUp, the next call builds a fresh instance.
   */
  public static YourCraft getCurrent() {
    YourCraft craft = null;
    if (loggedInSession()) {
      if (ycCurrent == null) {
        ycCurrent = new YourCraft(strDefLoginInfo[LI_LOGIN], strDefLoginInfo[LI_PASS], null, null);
        ycCurrent.props = htLoggedIn;
      }
      craft = ycCurrent;
    }
    return craft;
  }
  
  /**
   * Returns null when disabled or when the user cancels the form or the default credentials are
   * empty; a server or connection error in auth or register throws the new instance. In JAD mode
   * with editing off, the stored defaults are used and no form is shown.
   */
  public static YourCraft getNew(boolean register) throws YourCraft {
    YourCraft yc;
    if ( !enabled() )
        yc = null;
    else {
      // Registration requests become plain logins when registration is disabled, so the form is
      // also the login form.
      if (!bRegistrationEnabled) 
        register = false;
      yc = new YourCraft();
      if ((bUserJadMode && !bEditLoginInfoEnabled) ? !yc.fillDefaultInfo() : !yc.fillInfoByUser(register ? (byte)FORM_TYPE_REGISTER : (byte)FORM_TYPE_AUTH))
        yc = null;
      else {
        if (register) yc.register();
        else         yc.auth();
      }
    }
    return yc;
  }

  /**
   * Returns false if disabled or the form is cancelled; after the form is confirmed it returns
   * true only when the request succeeds, since an error throws from passwordRecoveryRequest.
   */
  public static boolean passwordRecovery() throws YourCraft {
    boolean b = false;
    if (enabled()) {
      YourCraft yc = new YourCraft();
      if (yc.fillInfoByUser(FORM_TYPE_PASS_RECOVERY)) {
        yc.passwordRecoveryRequest();
        b = true;
      }
    }
    return b;
  }

  public static void cleanUp() {
    ycCurrent = null;
  }

  /**
   * Reply layout: int code, int size, then exactly iAchievementsCnt bytes when size is positive
   * (size serves only as a flag), then the additional-data UTF string. A reply that ends early
   * fails at readUTF, which turns the code into 1000019. Any exception before the code is read
   * leaves ERROR_CONNECTION.
   */
  public void auth() throws YourCraft {
    int iErrorCode = ERROR_CONNECTION;
    try{
      byte[] data = ycRequest(strAPIURL_users_api, "auth", "&get_achievements", PASSWORD_HASH);
      if (data != null) {
        DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
        iErrorCode = dis.readInt();
        if (iErrorCode == 0){
          try {
          int size = dis.readInt();
          if (size > 0) {
            final byte[] byteResult = new byte[iAchievementsCnt];
            for (int i = 0; i < iAchievementsCnt; ++i)
              byteResult[i] = (byte)(dis.read() & 0xff);
            props.put(PROP_ACHIEVEMENTS, byteResult);
          }
          parseAddData(dis.readUTF());
          } catch (Exception e) {
            iErrorCode = 1000019;
          }
        }
        dis.close();
      }
    }
    catch (Exception e) {
    }
    finally {
      // setError throws for any nonzero code, so setUserCurrent runs only after code 0.
      setError(iErrorCode);
      if (iLastError == 0)
        setUserCurrent();
    }
  }

  /**
   * Sends the plain password; email and phone are appended only when non-empty. On success props
   * is cleared and the achievements start as an all-zero array of iAchievementsCnt bytes, and the
   * balance becomes "0" when the server sends none.
   */
  public void register() throws YourCraft {
    int iErrorCode = ERROR_CONNECTION;
    try{
      final String strEmail = getProperty(PROP_EMAIL);
      final String strPhoneNumber = getProperty(PROP_PHONE);
      byte[] data = ycRequest(strAPIURL_users_api, "register",
                              ((strEmail != null && strEmail.length() > 0) ? ("&email=" + urlEncode(strEmail)) : "") + 
                              ((strPhoneNumber != null && strPhoneNumber.length() > 0) ? ("&phone=" + urlEncode(strPhoneNumber)) : ""),
                              PASSWORD_NORMAL);
      if (data != null) {
        DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
        iErrorCode = dis.readInt();
        if (iErrorCode == 0){
          props.clear();
          props.put(PROP_ACHIEVEMENTS, new byte[iAchievementsCnt]);
          parseAddData(dis.readUTF());
        }
        dis.close();
      }
    }
    catch (Exception e) {
    }
    finally {
      setError(iErrorCode);
      if (iLastError == 0){
        if (getProperty(PROP_BALANCE) == null) props.put(PROP_BALANCE, "0");
        setUserCurrent();
      }
    }
  }

  /**
   * Sends only the login, with no password; a reply of code 0 can still carry additional data.
   */
  public void passwordRecoveryRequest() throws YourCraft {
    int iErrorCode = ERROR_CONNECTION;
    try{
      byte[] data = ycRequest(strAPIURL_users_api, "auth_mail", null, PASSWORD_NONE);
      if (data != null) {
        DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
        iErrorCode = dis.readInt();
        if (iErrorCode == 0) {
          parseAddData(dis.readUTF());
        }
        dis.close();
      }
    }
    catch (Exception e) {
    }
    finally {
      setError(iErrorCode);
    }
  }
  
	/**
	 * fields is URL-encoded but sort is sent as given; a count of 0 leaves out paging. Each UTF
	 * string takes at least its 2-byte length prefix, so a count above half of the remaining bytes
	 * is refused before allocation; for example, 10 bytes left allow at most 5 strings.
	 */
	public String[] listContent(String fields, String sort, int offset, int count) throws YourCraft {
    int iErrorCode = ERROR_CONNECTION;
    String[] strResult = null;
    try{
			final String req = "&fields=" + urlEncode(fields) + "&sort=" + sort + 
                         ((count == 0) ? "" : ("&offset=" + offset + "&count=" + count));
      byte[] data = ycRequest(strAPIURL_ugc_api, "list", req, PASSWORD_HASH);
      if (data != null) {
        DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
        iErrorCode = dis.readInt();
        if (iErrorCode == 0){
          try {
            int len = dis.readInt();
            if (len < 0 || len > dis.available() / 2)
              throw new IOException();
            strResult = new String[len];
            for (int i = 0; i < strResult.length; ++i)
              strResult[i] = dis.readUTF();
            parseAddData(dis.readUTF());
          } catch (Exception e) {
            iErrorCode = 1000010;
          }
        }
        dis.close();
      }
    }
    catch (Exception e) {
    }
    finally {
      setError(iErrorCode);
    }
    return strResult;
  }
  
	/**
	 * The size is checked against the bytes left in the reply, so the allocation can never exceed
	 * the reply; a short or malformed reply gives code 1000011.
	 */
	public byte[] downloadContent(int id) throws YourCraft {
    int iErrorCode = ERROR_CONNECTION;
    byte[] byteResult = null;
    try{
      byte[] data = ycRequest(strAPIURL_ugc_api, "download", "&id=" + id, PASSWORD_HASH);
      if (data != null) {
        DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
        iErrorCode = dis.readInt();
        if (iErrorCode == 0){
          try {
            int size = dis.readInt();
            if (size < 0 || size > dis.available())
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
    }
    catch (Exception e) {
    }
    finally {
      setError(iErrorCode);
    }
    return byteResult;
  }
  
	/**
	 * Same layout as downloadContent, sent as action "get_ad" to the users URL; parse failures
	 * give code 1000012.
	 */
	public byte[] getSystemData(final int index) throws YourCraft {
    int iErrorCode = ERROR_CONNECTION;
    byte[] byteResult = new byte[0];
    try{
      final byte[] data = ycRequest(strAPIURL_users_api, "get_ad", "&index=" + index, PASSWORD_HASH);
      if (data != null) {
        DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
        iErrorCode = dis.readInt();
        if (iErrorCode == 0){
          try {
            int size = dis.readInt();
            if (size < 0 || size > dis.available())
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
    }
    catch (Exception e) {
    }
    finally {
      setError(iErrorCode);
    }
    return byteResult;
  }
  
	/**
	 * The data is Base64-encoded and then URL-encoded, because Base64 output contains '+', '/' and
	 * '='. The additional data is read even when the code is nonzero; if it is missing, the
	 * exception is swallowed and the code already read still stands.
	 */
	public void putSystemData(final byte[] sysdata, final int index) throws YourCraft {
    int iErrorCode = ERROR_CONNECTION;
    try{
      final byte[] data = ycRequest(strAPIURL_users_api, "submit_ad", "&data=" + urlEncode(new String(Base64Coder.encode(sysdata))) +
                                    "&index=" + index, PASSWORD_HASH);
      if (data != null) {
        DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
        iErrorCode = dis.readInt();
        parseAddData(dis.readUTF());
        dis.close();
      }
    }
    catch (Exception e) {
    }
    finally {
      setError(iErrorCode);
    }
  }
  
	/**
	 * Sent to the users URL with name, description and the Base64 content URL-encoded; only the
	 * leading error code is read.
	 */
	public void uploadContent(String name, String description, byte[] content) throws YourCraft {
    int iErrorCode = ERROR_CONNECTION;
    try{
      byte[] data = ycRequest(strAPIURL_users_api, "upload", "&name=" + urlEncode(name) + "&description=" + urlEncode(description) + "&data=" + urlEncode(new String(Base64Coder.encode(content))), PASSWORD_HASH);
      if (data != null) {
        DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
        iErrorCode = dis.readInt();
        dis.close();
      }
    }
    catch (Exception e) {
    }
    finally {
      setError(iErrorCode);
    }
  }
  
	/**
	 * For levels, the action is "open_level" and the request adds level_id; every other type goes
	 * through "payment" with only the type.
	 */
	public void openContent(int contentType, int contentID) throws YourCraft {
    int iErrorCode = ERROR_CONNECTION;
    try{
      byte[] data = ycRequest(strAPIURL_users_api, (contentType == CONT_TYPE_LEVEL) ? "open_level" : "payment",
                              "&tp=" + contentType + ((contentType == CONT_TYPE_LEVEL) ? ("&level_id=" + contentID) : ""),
                              PASSWORD_HASH);
      if (data != null) {
        DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
        iErrorCode = dis.readInt();
        parseAddData(dis.readUTF());
        dis.close();
      }
    }
    catch (Exception e) {
    }
    finally {
      setError(iErrorCode);
    }
  }
  
	/**
	 * The price reaches props through parseAddData; a missing or non-numeric value gives 0, and a
	 * price left from an earlier reply is returned if this one omits it.
	 */
	public int getPrice(int contentType) throws YourCraft {
    int iErrorCode = ERROR_CONNECTION;
    try{
      byte[] data = ycRequest(strAPIURL_users_api, "get_price", "&tp=" + contentType, PASSWORD_HASH);
      if (data != null) {
        DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
        iErrorCode = dis.readInt();
        parseAddData(dis.readUTF());
        dis.close();
      }
    }
    catch (Exception e) {
    }
    finally {
      setError(iErrorCode);
    }
    int ret_val = 0;
    try { ret_val = Integer.parseInt(getProperty(PROP_PRICE));
    } catch (Exception e) { }
    return ret_val;
  }
  
  /**
   * In local mode the balance comes from htLocalAccountsInfo without any request; a missing entry
   * makes toString throw, which is caught and yields 0. Otherwise auth runs on refresh or when
   * nothing is cached. The parsed value is written back to props in both modes.
   */
  public int getBalance(boolean refresh) throws YourCraft {
    int ret_val = 0;
    Object bal = "";
    if (!bLocalAccountMode) {
      if (refresh || getProperty(PROP_BALANCE) == null)
        auth();
      bal = getProperty(PROP_BALANCE);
    }
    else
      bal = htLocalAccountsInfo.get(strLoginInfo[LI_LOGIN]);
    try { ret_val = Integer.parseInt(bal.toString());
    } catch (Exception e) { }
    props.put(PROP_BALANCE, "" + ret_val);
    return ret_val;
  }
  
  /**
   * Runs auth when refreshing or when no id is cached; -1 means the id is missing or not numeric.
   */
  public int getAccountID(boolean refresh) throws YourCraft {
    int ret_val = -1;
    if (refresh || getProperty(PROP_ACCOUNT_ID) == null)
      auth();
    try { ret_val = Integer.parseInt(getProperty(PROP_ACCOUNT_ID));
    } catch (Exception e) { }
    return ret_val;
  }

  /**
   * Empty in local mode; otherwise the decimal account id, which may trigger auth when no id is
   * cached.
   */
  public String getAddCreditsSMSPostfix() throws YourCraft{
    return bLocalAccountMode ? "" : ("" + getAccountID(false));
  }
  
  /**
   * Only in local mode: adds to the current balance, clamps at zero and saves at once; for
   * example, a balance of 5 with add -8 stores "0". Outside local mode it returns 0 and changes
   * nothing.
   */
  public int addLocalCredits(int add){
    int ret_val = 0;
    if (bLocalAccountMode) {
      try {
        ret_val = getBalance(false);
      } catch (YourCraft yc) {
      }
      ret_val += add;
      if (ret_val < 0) ret_val = 0;
      htLocalAccountsInfo.put(strLoginInfo[LI_LOGIN], "" + ret_val);
      save();
    }
    return ret_val;
  }

  /**
   * Uploads the array only when its length equals iAchievementsCnt; otherwise, including for null,
   * it only fetches. The returned array is the same object stored in props, so a caller's changes
   * to it also show in getAchievements. If size is 0, the array stays all zeros.
   */
  public byte[] syncAchievements(byte[] achievements) throws YourCraft {
    int iErrorCode = ERROR_CONNECTION;
    final byte[] byteResult = new byte[iAchievementsCnt];
    try{
      byte[] data = ycRequest(strAPIURL_users_api, "achievements",
                              (achievements == null || achievements.length != iAchievementsCnt) ? "" :
                              ("&achievements=" + urlEncode(new String(Base64Coder.encode(achievements)))),
                              PASSWORD_HASH);
      if (data != null) {
        DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
        iErrorCode = dis.readInt();
        if (iErrorCode == 0){
          try {
            int size = dis.readInt();
            if (size > 0)
              for (int i = 0; i < iAchievementsCnt; ++i)
                byteResult[i] = (byte)(dis.read() & 0xff);
            props.put(PROP_ACHIEVEMENTS, byteResult);
            parseAddData(dis.readUTF());
          } catch (Exception e) {
            iErrorCode = 1000013;
          }
        }
        dis.close();
      }
    }
    catch (Exception e) {
    }
    finally {
      setError(iErrorCode);
    }
    return byteResult;
  }

  /**
   * Two round trips: fetch, then upload with slot num set to 1. num must be below
   * iAchievementsCnt. Returns false without uploading when the slot is already 1.
   */
  public boolean unlockAchievement(int num) throws YourCraft {
    boolean b = true;
    final byte[] achievements = syncAchievements(null);
    if (achievements[num] != 1){
      achievements[num] = 1;
      syncAchievements(achievements);
    }
    else
      b = false;
    return b;
  }

  /**
   * Always returns an array of iAchievementsCnt bytes; a missing or wrongly sized stored array
   * gives a new all-zero array.
   */
  public byte[] getAchievements(boolean refresh) throws YourCraft {
    if (refresh || props.get(PROP_ACHIEVEMENTS) == null)
      syncAchievements(null);
    byte[] ret_val = (byte[])props.get(PROP_ACHIEVEMENTS);
    if (ret_val == null || ret_val.length != iAchievementsCnt)
      ret_val = new byte[iAchievementsCnt];
    return ret_val;
  }
  
  /**
   * Uses the cached rating unless refreshing or none is stored; otherwise it syncs achievements
   * first, whose reply data updates the rating. syncAchievements never returns null, so the rating
   * is parsed in both cases, and 0 stands for missing or non-numeric.
   */
  public int getRating(boolean refresh) throws YourCraft {
    int ret_val = 0;
    if (!(refresh || getProperty(PROP_RATING) == null) || syncAchievements(null) != null) {
      try { ret_val = Integer.parseInt(getProperty(PROP_RATING));
      } catch (Exception e) { }
    }
    return ret_val;
  }

  /**
   * Fills the profile URL template: [L] takes the encoded login, [P] the encoded password and [PP]
   * the session-based hash. After [PP] is filled, the session id is dropped, so the next hashed
   * request fetches a new session rather than reusing the one in the URL.
   */
  public final String getProfileURL() {
    String ret_val = Porting.getProperty(GPROP_PROFILE_URL);
    if (ret_val != null) {
      ret_val = Porting.stringReplace(ret_val, "[L]", urlEncode(strLoginInfo[LI_LOGIN]));
      ret_val = Porting.stringReplace(ret_val, "[P]", urlEncode(strLoginInfo[LI_PASS]));
      if (ret_val.indexOf("[PP]") > -1) {
        String passhash = null;
        try { passhash = getPasswordHash(true);
        } catch (Exception e) { }
        props.remove(PROP_SESS_ID);
        ret_val = Porting.stringReplace(ret_val, "[PP]", passhash);
      }
    }
    return ret_val;
  }

  /**
   * Casts to String, so it must not be used for PROP_ACHIEVEMENTS, which holds a byte array.
   */
  public final String getProperty(String key) {
    return (String)(props.get(key));
  }

  /**
   * Only "1" and "true" count as true; any other stored value is false, and an absent key returns
   * def.
   */
  public final boolean getProperty(String key, boolean def) {
    String prop = getProperty(key);
    if (prop != null)
      def = "1".equals(prop) || "true".equals(prop);
    return def;
  }
  
  public final String getMessage() {
    return strLastError;
  }

  public final int getError() {
    return iLastError;
  }

  // tools methods
  private static void save() {
    if (enabled()) {
      try {
        RecordStore.deleteRecordStore(strRMSName);
      } catch (Exception e) {
      }
      try {
        RecordStore rs = RecordStore.openRecordStore(strRMSName, true);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        writeXoredString(dos, strDefLoginInfo[LI_LOGIN]);
        writeXoredString(dos, strDefLoginInfo[LI_PASS]);
        dos.writeInt(iUniqueCode);
        if (bLocalAccountMode) {
          dos.writeByte(htLocalAccountsInfo.size());
          Enumeration logins = htLocalAccountsInfo.keys();
          while (logins.hasMoreElements()) {
            String key = (String)logins.nextElement();
            writeXoredString(dos, key);
            writeXoredString(dos, htLocalAccountsInfo.get(key).toString());
          }
        }
        byte[] data = baos.toByteArray();
        dos.close();
        try {
          rs.addRecord(data, 0, data.length);
        } finally {
          rs.closeRecordStore();
        }
      }
      catch (Exception e) {
      }
    }
  }

  /**
   * Fields read before a parse error keep their new values. The local table is cleared only when
   * the stored count is positive, so an empty count keeps entries already in memory.
   */
  private static void load() {
    if (enabled()) {
      try {
        RecordStore rs = RecordStore.openRecordStore(strRMSName, true);
        if (rs.getNumRecords() > 0) {
          byte[] data = rs.getRecord(1);
          ByteArrayInputStream bais = new ByteArrayInputStream(data);
          DataInputStream dis = new DataInputStream(bais);
          try {
            strDefLoginInfo[LI_LOGIN] = readXoredString(dis);
            strDefLoginInfo[LI_PASS] = readXoredString(dis);
            iUniqueCode = dis.readInt();
            if (bLocalAccountMode) {
              final int size = dis.readByte();
              if (size > 0){
                htLocalAccountsInfo.clear();
                for (int i = 0; i < size; ++i){
                  final String loginName = readXoredString(dis);
                  htLocalAccountsInfo.put(loginName, readXoredString(dis));
                }
              }
            }
          }
          catch (Exception e) {
          }
          if (dis != null) {
            dis.close();
          }
        }
        rs.closeRecordStore();
      }
      catch (Exception e) {
      }
    }
  }
  
  /**
   * CRC32.convert3 over the modified-UTF bytes, without the length prefix, of the session id
   * followed by the password; null when no session id can be fetched.
   */
  private String getPasswordHash(boolean refresh) throws Exception {
    String session_id = getSessionID(refresh);
    return session_id != null ? CRC32.convert3(getUTFBytes(session_id + strLoginInfo[LI_PASS], false)) : null;
  }
  
  /**
   * A missing or unparsable time counts as 0, which always looks expired. Math.abs also treats a
   * clock that moved backwards by more than the lifetime as expired. The reply body is used as-is
   * as the new session id.
   */
  private String getSessionID(boolean refresh) throws Exception {
    String sessionID = getProperty(PROP_SESS_ID);
    long sessionTime = 0;
    try { sessionTime = Long.parseLong(getProperty(PROP_SESS_TIME));
    } catch (Exception e) { }
    if (refresh || sessionID == null || Math.abs(System.currentTimeMillis() - sessionTime) > SESSION_LIFE_TIME) {
      sessionID = null;
      props.remove(PROP_SESS_ID);
      props.remove(PROP_SESS_TIME);
      final byte[] data = ycRequest(strAPIURL_api_get_session, null, null, PASSWORD_NONE);
      if (data != null) {
        sessionID = new String(data);
        props.put(PROP_SESS_ID, sessionID);
        props.put(PROP_SESS_TIME, "" + System.currentTimeMillis());
      }
    }
    return sessionID;
  }
  
  /**
   * Returns null when disabled or the URL is null. Hashed requests first call getSessionID, which
   * can make its own request, so one call may cost two HTTP round trips. The session URL check
   * compares by reference, which matches because getSessionID passes that same String; the session
   * request sends only the login.
   */
  private byte[] ycRequest(String url, String action, String req, int pass_type) throws Exception {
    byte[] ret_val;
    if (enabled() && url != null) {
      String system = Porting.getProperty(GPROP_SYSTEM);
      if (system != null && system.trim().length() == 0) system = null;
      String pass = null;
      if (pass_type == PASSWORD_NORMAL)
        pass = urlEncode(strLoginInfo[LI_PASS]);
      else if (pass_type == PASSWORD_HASH)
      {
        pass = getPasswordHash(false);
        if (pass == null)
          throw new Exception();
      }
      // Parameter order is login, then (except for the session URL) app, language, uid, game_id,
      // optional password and, in local mode, the balance as ec, then action, system and the extra
      // req text, which must begin with '&'.
      final String strSendParams = 
          "login=" + urlEncode(strLoginInfo[LI_LOGIN]) +  
          ((url == strAPIURL_api_get_session) ? "" :
            ("&app=" + urlEncode(strGame) + "&language=" + strLang + "&uid=" + iUniqueCode + 
             "&game_id=" + strGameID + (pass == null ? "" : ("&password=" + pass)) + 
             ((bLocalAccountMode) ? ("&ec=" + getBalance(false)) : ""))) +
          (action == null ? "" : ("&action=" + action)) +
          (system == null ? "" : ("&system=" + system)) +
          (req == null ? "" : req);
      byte[] post_data = null;
      String request_url = url;
      // Comparing by reference works because init assigns one of the two literals, which are
      // interned; GET adds the parameters with '?' or '&' depending on whether the URL already has
      // a query.
      if (strHttpConnectionMethod == "GET")
        request_url += ((url.indexOf("?") == -1) ? "?" : "&") + strSendParams;
      else
        post_data = strSendParams.getBytes();
      ret_val = httpRequest(request_url, strHttpConnectionMethod, post_data);
      // byte 3 is the low byte of the response's leading error code; retry once with a fresh session
      if (!bReRequest && pass_type == PASSWORD_HASH && ret_val != null && ret_val.length > 3 && ret_val[3] == ERROR_SESSION_OUTDATED) {
        props.remove(PROP_SESS_ID);
        try {
          bReRequest = true;
          ret_val = ycRequest(url, action, req, pass_type);
        } finally {
          bReRequest = false;
        }
      }
    }
    else ret_val = null;
    return ret_val;
  }

  /**
   * Expects "key:value;key:value" and trims both sides; entries that don't split into exactly two
   * parts are ignored. A session id from the server also records its time. In local mode, a
   * balance for the logged-in login updates htLocalAccountsInfo and saves only when the value
   * changed.
   */
  private void parseAddData(String strAddData) {
    if (strAddData != null) {
      final String[] elements = Porting.splitValue(strAddData, ';');
      for (int i = 0; i < elements.length; ++i) {
        String[] el = Porting.splitValue(elements[i], ':');
        if (el != null && el.length == 2) {
          props.put(el[0] = el[0].trim(), el[1] = el[1].trim());
          if (PROP_SESS_ID.equals(el[0]))
            props.put(PROP_SESS_TIME, "" + System.currentTimeMillis());
          else if (bLocalAccountMode && loggedIn() && PROP_BALANCE.equals(el[0])) {
            try {
              int prev_b = getBalance(false);
              htLocalAccountsInfo.put(strLoginInfo[LI_LOGIN], el[1]);
              if (prev_b != getBalance(false)) save();
            } catch (YourCraft yc) { }
          }
        }
      }
    }
  }
  
  /**
   * Shares this instance's props with htLoggedIn by reference, copies the credentials into the
   * defaults and saves them; in local mode the current balance string from props is also stored.
   */
  private final void setUserCurrent() {
    strLoggedInAs = strLoginInfo[LI_LOGIN];
    htLoggedIn = props;
    strDefLoginInfo[LI_LOGIN] = strLoginInfo[LI_LOGIN];
    strDefLoginInfo[LI_PASS] = strLoginInfo[LI_PASS];
    if (bLocalAccountMode)
      htLocalAccountsInfo.put(strLoginInfo[LI_LOGIN], getProperty(PROP_BALANCE));
    save();
  }
  
  /**
   * Records the code and, for any nonzero code, throws this instance. ERROR_CONNECTION keeps -1 in
   * iLastError but reads its message from strErrors[0]. Password, session or operation errors and
   * connection failures drop the session id. A missing or empty message becomes the code as text,
   * for example "1000010" for an unknown parse error.
   */
  private void setError(int code) throws YourCraft {
    strLastError = null;
    iLastError = code;
    if (code == 0) return;
    if (code == ERROR_CONNECTION) code = 0;
    if (code == ERROR_PASSWORD || code == ERROR_SESSION_OUTDATED || code == ERROR_OPERATION || iLastError == ERROR_CONNECTION) 
      props.remove(PROP_SESS_ID);
    try { strLastError = strErrors[code];
    } catch (Exception e) { }
    if (strLastError == null || strLastError.length() < 1) strLastError = "" + code;
    throw this;
  }

  /**
   * Entries are separated by '%' and split at the first '='; for example "a=1%b=x=y" sets a to "1"
   * and b to "x=y", while entries without '=' are skipped.
   */
  private static final void parseParams(String params) {
    try {
      String[] allParams = Porting.splitValue(params, '%');
      if (allParams != null) {
        for (int i = 0; i < allParams.length; ++i) {
          int index = allParams[i].indexOf('=');
          if (index > -1)
            Porting.setProperty(allParams[i].substring(0, index), allParams[i].substring(index + 1, allParams[i].length())); 
        }
      }
    } catch (Exception e) { }
  }

  /**
   * A JAD login switches on JAD mode; its credentials replace the stored ones when editing is off
   * or the stored pair is incomplete, and otherwise the user's stored login is kept.
   */
  private static final void initJadUserDefaults() {
    readJadUserParams();
    if (Porting.getProperty(GPROP_JAD_LOGIN) != null) {
      bUserJadMode = true;
      if (!bEditLoginInfoEnabled || strDefLoginInfo[LI_LOGIN].length() == 0 || strDefLoginInfo[LI_PASS].length() == 0) {
        strDefLoginInfo[LI_LOGIN] = Porting.getProperty(GPROP_JAD_LOGIN);
        strDefLoginInfo[LI_PASS] = Porting.getProperty(GPROP_JAD_PASS);
      }
    } else
      bUserJadMode = false;
  }
  
  /**
   * Copies the defaults into this instance; true only when both are non-empty.
   */
  private final boolean fillDefaultInfo() {
    strLoginInfo[LI_LOGIN] = strDefLoginInfo[LI_LOGIN];
    strLoginInfo[LI_PASS] = strDefLoginInfo[LI_PASS];
    return strLoginInfo[LI_LOGIN] != null && strLoginInfo[LI_LOGIN].length() > 0 && strLoginInfo[LI_PASS] != null && strLoginInfo[LI_PASS].length() > 0;
  }
  
  /**
   * Takes the encoded parameters from an application property and, if absent, from the bundled
   * resource, reading each byte as one char. The decoded bytes hold UTF key/value pairs read until
   * the stream runs out. The loop ends only through an exception, which the outer catch absorbs,
   * so the pairs read before it stay set.
   */
  private static final void readJadUserParams() {
    try {
      String strSecret = midletMain.getAppProperty(new String(JAD_PREFIX_BYTES) + (new String(new byte[]{80})));
      if (strSecret == null) {
        InputStream is = null;
        try {
          is = Porting.getResourceAsStream(new String(RESOURCE_NAME));
          final StringBuffer sb = new StringBuffer();
          while (true) {
            final int chars = is.read();
            if (chars != -1) {
              sb.append((char)chars);
            } else {
              strSecret = sb.toString();
              break;
            }
          }
        } catch (Exception ie) {
        } finally {
          if (is != null) {try{is.close();} catch(Exception e){}}
        }
      }
      if (strSecret != null) {
        final byte[] data = decodeSecretToBytes(strSecret);
        DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
        // reads key/value pairs until the stream runs out
        while (true) {
          final String key = dis.readUTF();
          final String val = dis.readUTF();
          Porting.setProperty(key, val);
        }
      }
    } catch (Exception e) { }
  }

  /**
   * Shallow copy: values are shared, and keys already in dest are overwritten.
   */
  public static final void copyHT2HT(Hashtable dest, Hashtable src) {
    Enumeration keys = src.keys();
    while (keys.hasMoreElements()) {
      final Object key = keys.nextElement();
      dest.put(key, src.get(key));
    }
  }

  /**
   * Each output byte is the input byte XORed with the previous input byte, and the first with 49;
   * for example, input {10, 20} gives {10^49 = 59, 20^10 = 30}.
   */
  public static byte[] decodeSecretToBytes(String s) {
    byte[] data = Base64Coder.decode(s);
    byte[] decodedData = new byte[data.length];
    byte seed = 49;
    for (int i = 0; i < data.length; ++i) {
      seed = (byte)(data[i] ^ seed);
      decodedData[i] = seed;
      seed = data[i];
    }
    return decodedData;
  }

  /**
   * Takes the modified-UTF bytes without their length, XORs each with RMS_XOR and stores the hex
   * text as UTF; for example, "A" (0x41) becomes 0x41^0xE2 = 0xA3, written as "A3".
   */
  public static void writeXoredString(DataOutputStream dos, String param) throws IOException {
    dos.writeUTF(bytesToHex(getUTFBytes(param, false), RMS_XOR));
  }

  /**
   * Reverses writeXoredString: hexToBytes adds back the two-byte length, so readUTF can decode the
   * restored bytes.
   */
  public static String readXoredString(DataInputStream dis) throws IOException {
    return new DataInputStream(new ByteArrayInputStream(hexToBytes(dis.readUTF(), RMS_XOR, true))).readUTF();
  }

  // http connection
  public static byte[] httpRequest(String url, String method, byte[] data) throws Exception {
    byte[] ret_val = null;
    HttpConnection hc = null;
    DataInputStream in = null;
    try {
      hc = (HttpConnection)Http.openConnection(url, 3);
      hc.setRequestMethod(method);
      if (method == "POST")
        hc.setRequestProperty("Content-type", "application/x-www-form-urlencoded");
      hc.setRequestProperty("Connection", "close");
      if (data != null) {
        DataOutputStream out = hc.openDataOutputStream();
        out.write(data);
        out.close();
      }
      if (hc.getResponseCode() == 200) {
        int len = (int)hc.getLength();
        in = hc.openDataInputStream();
        if (len < 0) {
          final ByteArrayOutputStream baos = new ByteArrayOutputStream();
          final DataOutputStream dos = new DataOutputStream(baos);
          while (true) {
            int c = in.read();
            if (c < 0) {
              ret_val = baos.toByteArray();
              break;
            } else
              dos.write(c);
          }
        } else if (len > 0) {
          final ByteArrayOutputStream baos = new ByteArrayOutputStream();
          final byte[] buf = new byte[1024];
          int remaining = len;
          while (remaining > 0) {
            final int n = in.read(buf, 0, Math.min(buf.length, remaining));
            if (n < 0)
              throw new IOException();
            baos.write(buf, 0, n);
            remaining -= n;
          }
          ret_val = baos.toByteArray();
        }
      }
    } catch (Exception th) {
      throw th;
    } finally {
      if (in != null) in.close();
      if (hc != null) hc.close();
    }
    return ret_val;
  }

  // DECODE TOOLS
  public static String urlEncode(String s) {
    if (s != null) {
      StringBuffer buf = new StringBuffer();
      int l = s.length();
      for(int i = 0; i < l; ++i) {
        final int c = s.charAt(i);
        if(('A' <= c) && (c <= 'Z')) buf.append((char)c);
        else if(('a' <= c) && (c <= 'z')) buf.append((char)c);
        else if(('0' <= c) && (c <= '9')) buf.append((char)c);
        else if(c == ' ') buf.append('+');
        else if(c == '-' || c == '_' || c == '.' || c == '!' || c == '~' || c == '*' || c == '\'' || c == '(' || c == ')') buf.append((char)c);
        else {
          if(c <= 0x7f) {
            buf.append(hex[c]);
          } else if(c <= 0x7FF) {
            buf.append(hex[0xC0 | (c >> 6)]);
            buf.append(hex[0x80 | (c & 0x3F)]);
          } else {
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

  /**
   * 256 entries, "%00" to "%FF", indexed by byte value, using uppercase digits.
   */
  private static String[] generateHexTable() {
    String[] table = new String[0x100];
    StringBuffer buf = new StringBuffer();
    for(int i=0; i<table.length; ++i) {
      buf.setLength(0);
      buf.append('%');
      buf.append(HEXES.charAt((i & 0xF0) >> 4));
      buf.append(HEXES.charAt(i & 0x0F));
      table[i] = buf.toString();
    }
    return table;
  }

  /**
   * Non-hex chars give 0; letters past F give values above 15, which hexToBytes masks to four
   * bits.
   */
  private static int getHexValue(int code) {
    return (code >= '0' && code <= '9') ? code - '0' : (code >= 'A' && code <= 'Z') ? (code - 'A' + 10) : ( code >= 'a' && code <= 'z') ? (code - 'a' + 10) : 0;
  }

  /**
   * With withLength, prepends the byte count as two big-endian bytes, the prefix that
   * DataInputStream.readUTF expects. strHex must have even length, since each pair is read as high
   * and low nibble; for example, "A3" with xor 0xE2 and a length gives {0, 1, 0x41}.
   */
  public static byte[] hexToBytes(String strHex, int xorParam, boolean withLength) {
    int delta = 0;
    int strLen = strHex.length() >> 1;
    if (withLength) delta = 2;
    byte[] bRet = new byte[strLen + delta];
    if (withLength) {
      bRet[0] = (byte)((0xff00 & strLen) >> 8);
      bRet[1] = (byte)(strLen & 0xff);
    }
    for (int i = 0, ib = delta; i < strHex.length(); i += 2, ib++) {
      int ah = getHexValue(strHex.charAt(i)) << 4;
      int al = getHexValue(strHex.charAt(i + 1));
      bRet[ib] = (byte)((ah & 0xf0 | al & 0x0f) ^ xorParam);
    }
    return bRet;
  }
  
  /**
   * XORs each byte before writing it as two uppercase hex digits, so hexToBytes with the same xor
   * value restores the input; returns null for null.
   */
  public static String bytesToHex(byte[] raw, int xorParam) {
    if (raw != null) {
      StringBuffer hex = new StringBuffer(raw.length * 2);
      for (int i = 0; i < raw.length; ++i) {
        final byte b = (byte)(raw[i] ^ xorParam);
        hex.append(HEXES.charAt((b & 0xF0) >> 4)).append(HEXES.charAt(b & 0x0F));
      }
      return hex.toString();
    }
    return null;
  }

  /**
   * Uses the modified UTF-8 of DataOutputStream.writeUTF; pre_size keeps the two-byte length, and
   * false strips it. null is treated as "". The encoded form must fit in 65535 bytes, the writeUTF
   * limit.
   */
  public static byte[] getUTFBytes(String src, boolean pre_size) {
    if (src == null) src = "";
    byte[] data = null;
    try {
      final ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
      final DataOutputStream dataStream = new DataOutputStream(byteStream);
      dataStream.writeUTF(src);
      data = byteStream.toByteArray();
      dataStream.close();
      byteStream.close();
    } catch (IOException e) { }
    byte[] ret_val;
    if (pre_size)
      ret_val = data;
    else {
      ret_val = new byte[data.length - 2];
      System.arraycopy(data, 2, ret_val, 0, ret_val.length);
    }
    return ret_val;
  }
  // DECODE TOOLS (end)
  // tools methods (end)

  // CommandListener
  public void commandAction(Command cmd, Displayable disp) {
    if (disp == frmUser) {
      if (cmd == cmdOK) {
        int iItemsLen = frmUser.size() - ((iFormType == FORM_TYPE_PASS_RECOVERY) ? 0 : 1);
        strFormItems = new String[iItemsLen];
        for (int i = 0; i < strFormItems.length; ++i)
          strFormItems[i] = ((TextField)frmUser.get(i)).getString().trim();
        if (strFormItems[LI_LOGIN].length() > 0 && 
            (iFormType == FORM_TYPE_PASS_RECOVERY || strFormItems[LI_PASS].length() > 0) &&
            (iFormType == FORM_TYPE_AUTH || iFormType == FORM_TYPE_PASS_RECOVERY || strFormItems[LI_PASS].equals(strFormItems[2])))
          iFormState = FORM_STATE_OK;
        else
          strFormItems = null;
      } else if (cmd == cmdCancel) {
        strFormItems = null;
        iFormState = FORM_STATE_CANCEL;
      }
    }
  }
  
  // ItemStateListener
  public void itemStateChanged(Item item) {
    // Toggles masking on the password field (item 1) for login, and on both password fields (items
    // 1 and 2) for registration.
    if (item == chgShowPass && frmUser != null && iFormType != FORM_TYPE_PASS_RECOVERY) {
      bShowPassword = chgShowPass.isSelected(0);
      for (int i = 1; i < ((iFormType == FORM_TYPE_AUTH) ? 2 : 3); ++i) {
        try {
          TextField tf = (TextField)frmUser.get(i);
          // toggles the password masking flag (0x10000)
          tf.setConstraints(bShowPassword ? (tf.getConstraints() & ~0x10000) :
            (tf.getConstraints() | 0x10000));
        } catch (Exception e) { }
      }
    }
  }
  
  // FORM PROCESSING
  
  private boolean fillInfoByUser(byte type) {
    final String REQ = "*";
    iFormState = FORM_STATE_WAIT;
    iFormType = type;
    String title = null;
    String login = null;
    String pass = null;
    if (type == FORM_TYPE_AUTH) {
      title = strStrings[STR_AUTH];
      login = strDefLoginInfo[LI_LOGIN];
      pass = strDefLoginInfo[LI_PASS];
    }
    else if (type == FORM_TYPE_REGISTER) {
      title = strStrings[STR_REGISTER];
      login = "";
      pass = "";
    }
    else if (type == FORM_TYPE_PASS_RECOVERY) {
      title = strStrings[STR_PASSWORD_RECOVERY];
      // Prefills this instance's login, which is empty for an instance made by the private
      // constructor.
      login = strLoginInfo[LI_LOGIN];
    }
    
    frmUser = new Form(title);
    TextField tf = new TextField(strStrings[STR_NAME] + REQ, login, FORM_MAX_LOGIN_SIZE, (bUserJadMode ? 131072 : 0) | 0xc0000);
    tf.setLayout(FORM_FIELDS_LAYOUT);
    frmUser.append(tf);
    
    if (type == FORM_TYPE_AUTH || type == FORM_TYPE_REGISTER) {
      // 65536 is the masking flag that itemStateChanged toggles, so the field opens masked unless
      // show-password is on.
      TextField tf1 = new TextField(strStrings[STR_PASS1] + REQ, pass, FORM_MAX_PASSWORD_SIZE, (bShowPassword ? 0 : 65536) | 0xc0000);
      tf1.setLayout(FORM_FIELDS_LAYOUT);
      frmUser.append(tf1);
    }
    
    if (type == FORM_TYPE_REGISTER) {
      TextField tf1 = new TextField(strStrings[STR_PASS2] + REQ, "", FORM_MAX_PASSWORD_SIZE, (bShowPassword ? 0 : 65536) | 0xc0000);
      tf1.setLayout(FORM_FIELDS_LAYOUT);
      frmUser.append(tf1);
    }
    
    if (type == FORM_TYPE_REGISTER) {
      TextField tf1 = new TextField(strStrings[STR_EMAIL], "", FORM_MAX_EMAIL_SIZE, 786433);
      tf1.setLayout(FORM_FIELDS_LAYOUT);
      frmUser.append(tf1);
    }
    
    if (type == FORM_TYPE_REGISTER) {
      TextField tf1 = new TextField(strStrings[STR_PHONE_NUMBER], "", FORM_MAX_PHONE_SIZE, 786435);
      tf1.setLayout(FORM_FIELDS_LAYOUT);
      frmUser.append(tf1);
    }
    
    if (type == FORM_TYPE_AUTH || type == FORM_TYPE_REGISTER) {
      chgShowPass = new ChoiceGroup(null, 2, new String[]{strStrings[STR_SHOW_PASSWORD]}, null);
      chgShowPass.setLayout(FORM_FIELDS_LAYOUT);
      chgShowPass.setSelectedIndex(0, bShowPassword);
      frmUser.append(chgShowPass);
    }
    // Restored on cancel, so a change to the show-password checkbox is kept only when the form is
    // confirmed.
    final boolean prev_bShowPassword = bShowPassword;
    
    cmdOK = new Command(strStrings[STR_OK], 4, 1);
    cmdCancel = new Command(strStrings[STR_CANCEL], 3, 2);
    frmUser.addCommand(cmdOK);
    frmUser.addCommand(cmdCancel);
    frmUser.setCommandListener(this);
    frmUser.setItemStateListener(this);
    Display display = Display.getDisplay(midletMain);
    Displayable dispPrev = display.getCurrent();
    Thread.yield();
    display.setCurrent(frmUser);
    while (iFormState == FORM_STATE_WAIT)
      Porting.pause(30);
    display.setCurrent(dispPrev);
    frmUser = null;
    chgShowPass = null;
    cmdCancel = null;
    cmdOK = null;
    Porting.gc();
    
    boolean ret_val;
    // Cancel, or OK with invalid entries cleared, returns false; confirmed entries are copied by
    // form type, with register also storing email (item 3) and phone (item 4) in props.
    if (iFormState != FORM_STATE_OK || strFormItems == null) {
      ret_val = false;
      bShowPassword = prev_bShowPassword;
    }
    else{
      if (type == FORM_TYPE_AUTH) {
          strLoginInfo[LI_LOGIN] = strFormItems[0];
          strLoginInfo[LI_PASS] = strFormItems[1];
      }
      else if (type == FORM_TYPE_REGISTER){
          strLoginInfo[LI_LOGIN] = strFormItems[0];
          strLoginInfo[LI_PASS] = strFormItems[1];
          props.put(PROP_EMAIL, strFormItems[3]);
          props.put(PROP_PHONE, strFormItems[4]);
      }
      else if (type == FORM_TYPE_PASS_RECOVERY)
          strLoginInfo[LI_LOGIN] = strFormItems[0];
      ret_val = true;
    }
    return ret_val;
  }
  // FORM PROCESSING (end)

}
