/*
 * Client for a remote account and user-content service: the static part holds configuration, the
 * stored default credentials and the logged-in session, while each instance carries one player's
 * login, a property table filled from server replies, and the last error. The class is also the
 * checked exception its own methods throw, since setError records the code and throws the instance
 * itself. init must run first because it enables the module and loads stored credentials. Every
 * network call goes through ycRequest, which builds the query, attaches a plain password or a
 * session-salted hash, and retries once on an outdated session. Login data can come from a modal
 * form that fillInfoByUser polls until commandAction accepts or cancels it.
 */
package com.jalrorel.game.artofwar2.s0;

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
 * Each instance serves both as a player's account handle and as the exception thrown when one of
 * its requests fails, so a catch block receives the same object whose getError and getMessage
 * describe the failure.
 */
public class YourCraft extends Exception implements CommandListener, ItemStateListener {

	/**
	 * XOR mask applied to every byte that writeXoredString and readXoredString put into or take
	 * from the record store.
	 */
	private static int                RMS_XOR = 0xe2;
	
	// YourCraft error codes
	public static final int           ERROR_CONNECTION = -1;   // Connection error
	public static final int           ERROR_OPERATION = 1;  // Operation error
	public static final int           ERROR_LOGIN = 2;  // Login error
	public static final int           ERROR_PASSWORD = 3;  // Password error
	public static final int           ERROR_NO_CREDITS = 4;  // Not enough credits
	public static final int           ERROR_WRONG_DEVICE = 5;  // Wrong device
	public static final int           ERROR_CONTENT_LOCKED = 6;  // Requested content is locked
	public static final int           ERROR_NO_CONTENT = 7;  // No content items in list
	public static final int           ERROR_NOT_ORIGINAL_CONTENT = 8;  // Supplied content is not original
	public static final int           ERROR_SERVER_DATA = 9;  // Incorrect server response data
	public static final int           ERROR_USER_EXISTS = 10;  // User already exists
	public static final int           ERROR_CLIENT_DATA = 11;  // Incorrect client request data
	public static final int           ERROR_SESSION_OUTDATED = 12;  // Session outdated
	public static final int           ERROR_NO_EMAIL = 13;  // No e-mail supplied	
	
	// YourCraft properties
	private static String             PROP_BALANCE = "account";
	/**
	 * Keys under which server reply fields, and some client-side values, are kept in an instance's
	 * props table; parseAddData stores server fields by whatever key the server sends, so these
	 * must match the reply keys.
	 */
	private static String             PROP_PRICE = "price";
	private static String             PROP_RATING = "rating";
	private static String             PROP_ACCOUNT_ID = "user_id";
	private static String             PROP_ACHIEVEMENTS = "cur_ach";
	private static String             PROP_EMAIL = "cur_email";
	private static String             PROP_PHONE = "cur_phone";
	private static String             PROP_SESS_ID = "sess";
	private static String             PROP_SESS_TIME = "sess_t";
	
	// Downloadable content types
	public static final int           CONT_TYPE_LIFE = 1;
	/**
	 * openContent sends "open_level" plus the level id for this type, and "payment" for any other
	 * type.
	 */
	public static final int           CONT_TYPE_LEVEL = 2;
	
	// Indexes of login information in login info array
	public static final int           LI_LOGIN = 0;
	public static final int           LI_PASS = 1;
	
	/**
	 * Selects which fields fillInfoByUser builds and how commandAction validates and maps them.
	 */
	private static final byte         FORM_TYPE_AUTH = 0;
	private static final byte         FORM_TYPE_REGISTER = 1;
	private static final byte         FORM_TYPE_PASS_RECOVERY = 2;
	
	// JAD property prefixes and secret resource name
	private static final byte[]       hcPrefixBytes = { 'H', 'C', '-' };
	/**
	 * Prefixes of the property names below, assembled from byte arrays at class load.
	 */
	private static final byte[]       ycPrefixBytes = { 'Y', 'C', '-' };	
	/**
	 * Name of the resource readJadUserParams reads when the application property holding the
	 * encoded parameters is absent.
	 */
	private static final byte[]       secretResourceBytes = { '/', 'r', 's', 'u' };	
	
	private static final String       hcPrefix = new String(hcPrefixBytes);
	private static final String       ycPrefix = new String(ycPrefixBytes);	
	
	// Game properties which can be read from JAD
	private static final String        
	  GPROP_JAD_UID                  = hcPrefix + "uid",
	  GPROP_JAD_LOGIN                = hcPrefix + "l",
	  GPROP_JAD_PASS                 = hcPrefix + "p";

	// Game properties which can be read from JAD / game resources
	private static final String        
	  GPROP_APIURL_UGC_API           = ycPrefix + "url_ugc",
	  GPROP_APIURL_USERS_API         = ycPrefix + "url_users",
	  GPROP_APIURL_API_GET_SESSION   = ycPrefix + "url_sess",
	  GPROP_PROFILE_URL              = ycPrefix + "url_prof",
	  GPROP_SYSTEM                   = ycPrefix + "sys",	  
	  GPROP_REGISTER                 = ycPrefix + "isreg",
	  GPROP_EDITLOGIN                = ycPrefix + "islog",
	  GPROP_INFO                     = ycPrefix + "isinfo";

	/**
	 * Read by init from properties, defaulting to true; getNew forces plain login when
	 * registration is off, and login editing being off makes getNew skip the form in JAD user
	 * mode.
	 */
	public static boolean bRegistrationEnabled = false;
	public static boolean bEditLoginInfoEnabled = false; 
	public static boolean bInfoEnabled = false;
	
	/**
	 * Set by initJadUserDefaults when a login property is present; local account mode keeps
	 * balances in htLocalAccountsInfo and the record store instead of on the server.
	 */
	public static boolean bUserJadMode = false;
	public static boolean bLocalAccountMode = false;
	
	/**
	 * Length of every achievements array; auth and syncAchievements read exactly this many bytes
	 * from a reply, regardless of the size the server sends.
	 */
	public static int iAchievementsCnt = 0;
	
	/**
	 * Service endpoints read from properties during init; ycRequest returns null, and callers
	 * report ERROR_CONNECTION, while an endpoint is null.
	 */
	private static String strAPIURL_ugc_api = null;
	private static String strAPIURL_users_api = null;
	private static String strAPIURL_api_get_session = null;
	
	private static final byte[][] PHC_URLS = new byte[][] {
		{'h', 't', 't', 'p', ':', '/', '/', 'w', 'a', 'p', '.', 'g', 'a', 'm', 'e', 's', '.', 'e', 'x', 'a', 'm', 'p', 'l', 'e', '/'},
		{'u', 'g', 'c', '/', 'a', 'p', 'i'},
		{'u', 's', 'e', 'r', 's', '/', 'a', 'p', 'i'},
		{'a', 'p', 'i', '/', 'g', 'e', 't', '_', 's', 'e', 's', 's', 'i', 'o', 'n'},
		{'h', 'e', 'r', 'o', 'e', 's', '/'},
		{'/', '?', 'a', 'p', 'p', '=', '1', '&', 'p', 'a', 's', 's', 'w', 'o', 'r', 'd', '='},
		{'&', 'l', 'o', 'g', 'i', 'n', '='}
	};	
	
	// Error codes list
	private static String[]           strErrors = null;	
	// Common strings
	private static String[]           strStrings = null;
	
	// RMS name for file storage
	private static String             strRMSName = null;
	
	// HTTP method used for requests
	private static String             strHttpConnectionMethod = "GET";
	
	// Local accounts information
	private static final Hashtable    htLocalAccountsInfo = new Hashtable();
	
	// Init variables
	private static final String       strDefLoginInfo[] = { "", "" };
	/**
	 * Static state shared by all instances: strDefLoginInfo holds the stored default credentials,
	 * and strLoggedInAs with htLoggedIn identify the account whose login last succeeded.
	 */
	private static MIDlet             midletMain = null;
	private static String             strLang = null;
	private static String             strGame = null;
	private static String             strGameID = null;
	/**
	 * Gate for save, load and ycRequest; set only at the end of init so stored data is loaded with
	 * the final record store name.
	 */
	private static boolean            bEnabled = false;
	private static String             strLoggedInAs = null;
	/**
	 * The very props table of the instance that last logged in, shared rather than copied, so
	 * getCurrent sees later updates.
	 */
	private static Hashtable          htLoggedIn = null;
	/**
	 * Lazily created by getCurrent and dropped by cleanUp.
	 */
	private static YourCraft          ycCurrent = null;
	/**
	 * Sent as the uid parameter; starts from the low 31 bits of the clock but load replaces it
	 * with the stored value, and save writes it back, so it stays the same across runs.
	 */
	private static int                iUniqueCode = (int)( System.currentTimeMillis() & 0x7fffffff );
	/**
	 * Static so the show-password choice carries over to the next form; fillInfoByUser restores it
	 * when a form is cancelled.
	 */
	private static boolean            bShowPassword = false;
	
	// Session life time (in msecs)
	private static final long         SESSION_LIFE_TIME = 10 * 60 * 1000L;
	 
	// Instance variables - for current player 
	private final String              strLoginInfo[] = { "", "" };
	/**
	 * Set by setError; iLastError keeps the raw code, including -1, even though the message lookup
	 * uses index 0 for it.
	 */
	private String                    strLastError = null;
	private int                       iLastError = 0;
	private Hashtable                 props = new Hashtable();
	/**
	 * True only while ycRequest repeats a request after an outdated session, so the repeat cannot
	 * trigger another one.
	 */
	private boolean                   bReRequest = false;
	
	// Form based variables
	// Form specific strings indexes
	private static final int          STR_AUTH                  = 0;
	private static final int          STR_REGISTER              = 1;
	private static final int          STR_OK                    = 2;
	private static final int          STR_CANCEL                = 3;
	private static final int          STR_NAME                  = 4;
	private static final int          STR_PASS1                 = 5;
	private static final int          STR_PASS2                 = 6;
	private static final int          STR_EMAIL                 = 7;
	private static final int          STR_SHOW_PASSWORD         = 8;
	private static final int          STR_PASSWORD_RECOVERY     = 9;
	private static final int          STR_PHONE_NUMBER          = 10;	
		
	private static final int          FORM_FIELDS_LAYOUT = 2049;
	
	private static final int          FORM_MAX_LOGIN_SIZE = 25;
	private static final int          FORM_MAX_PASSWORD_SIZE = 25;
	private static final int          FORM_MAX_EMAIL_SIZE = 25;
	private static final int          FORM_MAX_PHONE_SIZE = 12;
	
	/**
	 * iFormState is written by commandAction and polled by fillInfoByUser's wait loop; volatile
	 * makes the change visible to the polling thread.
	 */
	private static final int          FORM_STATE_WAIT = 0;
	private static final int          FORM_STATE_OK = 1;
	private static final int          FORM_STATE_CANCEL = 2;
	
	// User input form displayed calls
	private Form                      frmUser = null;
	/**
	 * Form objects live only while fillInfoByUser shows the form and are cleared afterwards, which
	 * is why itemStateChanged checks frmUser for null.
	 */
	private ChoiceGroup               chgShowPass = null;
	private Command                   cmdOK = null;
	private Command                   cmdCancel = null;
	/**
	 * Trimmed text of the form's text fields in form order, filled by commandAction on OK and null
	 * when input is rejected or cancelled.
	 */
	private String[]                  strFormItems = null;
	private volatile int              iFormState = FORM_STATE_WAIT;
	private volatile int              iFormType = FORM_TYPE_AUTH;
	
	/**
	 * Empty instance for getNew and passwordRecovery, whose credentials are then filled from the
	 * form or the stored defaults.
	 */
	private YourCraft() {
	}
	
	/**
	 * Email and phone are stored only when non-null; register sends each only when it is also
	 * non-empty.
	 */
	public YourCraft( String login, String password, String email, String phone_number ) {
		this.strLoginInfo[ LI_LOGIN ] = login;
		this.strLoginInfo[ LI_PASS ] = password;
		if( email != null )
			this.props.put( PROP_EMAIL, email );
		if( phone_number != null )
			this.props.put( PROP_PHONE, phone_number );
	}
	
	/**
	 * Initialize YourCraft API
	 * 
	 * @param midlet           MIDlet instance
	 * @param errors           Error codes list
	 * @param strings          Common strings (used in forms)
	 * @param lang             Language code
	 * @param game             Game code for YourCraft module
	 * @param game_id          ID of the game
	 * @param get_method       <b>true</b> if GET method should be used for HTTP requests, <b>false</b> if POST should be used
	 * @param local_mode       Local mode enabled
	 * @param achievements_cnt Count of achievements in your game 
	 * @param params           Some optional parameters 
	 */
	public static final void init( MIDlet midlet, String[] errors, String[] strings, String lang, String game, String game_id, boolean get_method, boolean local_mode, int achievements_cnt, String params ) {
		// Parameters are applied through parseParams before the property reads below, so values
		// passed in params can supply the endpoints and flags.
		midletMain = midlet;
		strErrors = errors;
		strStrings = strings;
		strLang = lang;
		strGame = game;
		strGameID = game_id;
		strHttpConnectionMethod = get_method ? "GET" : "POST";
		bLocalAccountMode = local_mode;
		iAchievementsCnt = achievements_cnt;
		parseParams( params );
		// These endpoints and flags are copied into static fields and then removed from the shared
		// property collection, so later property reads no longer see them.
		strAPIURL_ugc_api = Porting.getProperty( GPROP_APIURL_UGC_API );
		strAPIURL_users_api = Porting.getProperty( GPROP_APIURL_USERS_API );
		strAPIURL_api_get_session = Porting.getProperty( GPROP_APIURL_API_GET_SESSION );
		bRegistrationEnabled = Porting.getProperty( GPROP_REGISTER, true );
		bEditLoginInfoEnabled = Porting.getProperty( GPROP_EDITLOGIN, true );
		bInfoEnabled = Porting.getProperty( GPROP_INFO, true );
		// Remove parameters from properties collection
		Porting.strman_items.remove( GPROP_APIURL_UGC_API );
		Porting.strman_items.remove( GPROP_APIURL_USERS_API );
		Porting.strman_items.remove( GPROP_APIURL_API_GET_SESSION );		
		Porting.strman_items.remove( GPROP_REGISTER );
		Porting.strman_items.remove( GPROP_EDITLOGIN );
		Porting.strman_items.remove( GPROP_INFO );
		// Local account mode gets a store name with an extra suffix, keeping local balances apart
		// from the online-mode data of the same game.
		strRMSName = strGame + strGameID + "yc" + ( bLocalAccountMode ? "h" : "" );
		strLoggedInAs = null;
		htLoggedIn = null;
		ycCurrent = null;
		// Enabling before load is required because load and save do nothing while bEnabled is
		// false.
		bEnabled = true;
		// Now we can load stored meta-data
		load();
		// And also initialize default user properties
		initJadUserDefaults();
	}
	
	/**
	 * True once init has run; getNew, passwordRecovery and every request check it.
	 */
	public static final boolean enabled() {
		return bEnabled;
	}
	
	/**
	 * True when the logged-in account is the one whose credentials are stored as defaults;
	 * loggedIn asks the same question for this instance's login.
	 */
	public static final boolean loggedInSession() {
		return ( strLoggedInAs != null )
		  && strLoggedInAs.equals( strDefLoginInfo[ LI_LOGIN ] );
	}
	
	public final boolean loggedIn() {
		return ( strLoggedInAs != null )
		  && strLoggedInAs.equals( strLoginInfo[ LI_LOGIN ] );
	}
	
	/**
	 * Both stored default credentials must be non-empty, as after a successful login or a load
	 * from the record store.
	 */
	public static final boolean loggedInOnce() {
		return ( strDefLoginInfo[ LI_LOGIN ].length() > 0 ) && ( strDefLoginInfo[ LI_PASS ].length() > 0 );
	}
	
	/**
	 * Returns null unless the stored default account is the logged-in one; otherwise builds one
	 * instance from the stored credentials and reuses it until cleanUp.
	 */
	public static YourCraft getCurrent() {
		YourCraft yc = null;
		if( loggedInSession() ) {
			if( ycCurrent == null ) {
				ycCurrent = new YourCraft( strDefLoginInfo[ LI_LOGIN ], strDefLoginInfo[ LI_PASS ], null, null );
				// Shares the table of the instance that logged in, so both see the same
				// properties.
				ycCurrent.props = htLoggedIn;
			}
			yc = ycCurrent;
		}
		return yc;
	}	
	
	/**
	 * Returns null when the module is disabled or the user cancels the form; a failed server call
	 * throws the new instance as the exception.
	 */
	public static YourCraft getNew( boolean register ) throws YourCraft {
		YourCraft yc = null;
		if( enabled() ) {
			if( !bRegistrationEnabled )
				register = false;
			yc = new YourCraft();
			// In JAD user mode with editing off, the stored defaults are used without a form and
			// must both be non-empty; otherwise the form decides, with registration only when
			// enabled.
			if( ( bUserJadMode && !bEditLoginInfoEnabled ) ? !yc.fillDefaultInfo()
			  : !yc.fillInfoByUser( register ? FORM_TYPE_REGISTER : FORM_TYPE_AUTH ) )
				yc = null;
			else {
				if( register )
					yc.register();
				else
					yc.auth();
			}
		}
		return yc;
	}
	
	/**
	 * True only when the user confirmed the form and the request did not throw; false when
	 * disabled or cancelled.
	 */
	public static boolean passwordRecovery() throws YourCraft {
		boolean res = false;
		if( enabled() ) {
			YourCraft yc = new YourCraft();
			if( yc.fillInfoByUser( FORM_TYPE_PASS_RECOVERY ) ) {
				yc.passwordRecoveryRequest();
				res = true;
			}
		}
		return res;
	}
	
	/**
	 * Only drops the cached instance; the logged-in account and stored credentials stay.
	 */
	public static void cleanUp() {
		ycCurrent = null;
	}
	
	/**
	 * Sends the hashed password, asks for achievements, and on success stores the returned account
	 * as the logged-in one. The code starts at ERROR_CONNECTION, so a request that returns null or
	 * throws before the first int is read is reported as a connection error.
	 */
	public void auth() throws YourCraft {
		int iErrorCode = ERROR_CONNECTION;
		DataInputStream dis;
		byte[] dat;
		try {
			if( ( dat = ycRequest( strAPIURL_users_api, "auth", "&get_achievements", 1 ) ) != null ) {
				dis = new DataInputStream( new ByteArrayInputStream( dat ) ); 
				// Reply layout: int error code, int achievements size, iAchievementsCnt single
				// bytes when the size is positive, then a UTF key:value string.
				if( ( iErrorCode = dis.readInt() ) == 0 ) {
					try {
						int size = dis.readInt();
						if( size > 0 ) {
							byte[] byteResult = new byte[ iAchievementsCnt ];
							for( int i = 0; i < iAchievementsCnt; ++i )
								byteResult[ i ] = (byte)( dis.read() & 0xff );
							props.put( PROP_ACHIEVEMENTS, byteResult );
						}
						parseAddData( dis.readUTF() );
					} catch ( Exception e ) {
						// Parse failure after a zero code is turned into this local code, which
						// has no entry in the error list and so shows as its number.
						iErrorCode = 1000019;						
					}
				}
				dis.close();
			}
		} catch ( Exception e ) {
		} finally {
			// setError throws unless the code is 0, so the login is stored only after a successful
			// reply.
			setError( iErrorCode );		
			if( iLastError == 0 ) {
				setUserCurrent();
			}
		}
	}

	/**
	 * Sends the plain password together with optional email and phone; on success the instance
	 * becomes the logged-in account.
	 */
	public void register() throws YourCraft {
		int iErrorCode = ERROR_CONNECTION;
		DataInputStream dis;
		byte[] dat;
		try {
			String strEmail = getProperty( PROP_EMAIL );
			String strPhoneNumber = getProperty( PROP_PHONE );
			if( ( dat = ycRequest( strAPIURL_users_api, "register", 
					( ( strEmail != null && strEmail.length() > 0 ) ? "&email=" + urlEncode( strEmail ) : "" ) +
					( ( strPhoneNumber != null && strPhoneNumber.length() > 0 ) ? "&phone=" + urlEncode( strPhoneNumber ) : "" ),
					0 ) ) != null ) {
				dis = new DataInputStream( new ByteArrayInputStream( dat ) ); 
				if( ( iErrorCode = dis.readInt() ) == 0 ) {
					// A new account's properties start over, so the email and phone entered on the
					// form are dropped here and the achievements reset to zeros.
					props.clear();
					props.put( PROP_ACHIEVEMENTS, new byte[ iAchievementsCnt ] );
					parseAddData( dis.readUTF() );
				}
				dis.close();
			}
		} catch ( Exception e ) {
		} finally {
			setError( iErrorCode );
			if( iLastError == 0 ) {
				// Ensures getBalance finds a value even when the reply carried no balance.
				if( getProperty( PROP_BALANCE ) == null )
					props.put( PROP_BALANCE, "0" );
				setUserCurrent();
			}
		}
	}
	
	/**
	 * Sends the login only, because pass type 2 adds no password; the outcome is reported through
	 * setError.
	 */
	public void passwordRecoveryRequest() throws YourCraft {
		int iErrorCode = ERROR_CONNECTION;
		DataInputStream dis;
		byte[] dat;
		try {
			if( ( dat = ycRequest( strAPIURL_users_api, "auth_mail", null, 2 ) ) != null ) {
				dis = new DataInputStream( new ByteArrayInputStream( dat ) ); 
				if( ( iErrorCode = dis.readInt() ) == 0 )
					parseAddData( dis.readUTF() );
				dis.close();
			}
		} catch ( Exception e ) {
		} finally {
			setError( iErrorCode );
		}
	}	
	
	/**
	 * Returns one UTF string per listed item, or null when the reply is cut short, in which case
	 * the code 1000010 is thrown instead.
	 */
	public String[] listContent( String fields, String sort, int offset, int count ) throws YourCraft {
		int iErrorCode = ERROR_CONNECTION;
		String[] strResult = null;
		DataInputStream dis;
		byte[] dat;
		try {
			// Only fields is URL-encoded; sort is sent as given. A count of 0 omits paging, so
			// offset is then ignored, for example count 0 with offset 20 sends no offset.
			String req = 
				"&fields=" + urlEncode( fields ) +
				"&sort=" + sort +
				( ( ( count == 0 ) ? "" : "&offset=" + offset + "&count=" + count ) );
			// Reply layout: int error code, int item count, that many UTF strings, then the
			// key:value string.
			if( ( dat = ycRequest( strAPIURL_ugc_api, "list", req, 1 ) ) != null ) {
				dis = new DataInputStream( new ByteArrayInputStream( dat ) ); 
				if( ( iErrorCode = dis.readInt() ) == 0 ) {
					try {
						int len = dis.readInt();
						strResult = new String[ len ];
						for( int i = 0; i < strResult.length; i++ )
							strResult[ i ] = dis.readUTF();
						parseAddData( dis.readUTF() );
					} catch( Exception e ) {
						iErrorCode = 1000010;
					}
				}
				dis.close();
			}
		} catch ( Exception e ) {
		} finally {
			setError( iErrorCode );
		}
		return strResult;
	}
	
	/**
	 * Returns the raw content bytes whose length is given by the int after the error code.
	 */
	public byte[] downloadContent( int id ) throws YourCraft {
		int iErrorCode = ERROR_CONNECTION;
		byte[] byteResult = null;
		DataInputStream dis;
		byte[] dat;
		try {
			if( ( dat = ycRequest( strAPIURL_ugc_api, "download", "&id=" + id, 1 ) ) != null ) {
				dis = new DataInputStream( new ByteArrayInputStream( dat ) ); 
				if( ( iErrorCode = dis.readInt() ) == 0 ) {
					try {
						int size = dis.readInt();
						// A negative size makes the array creation throw, which is caught and
						// reported as 1000011.
						byteResult = new byte[ size ];
			            dis.readFully( byteResult );
			            parseAddData( dis.readUTF() );
					} catch ( Exception e ) {
						iErrorCode = 1000011;						
					}
				}
				dis.close();
			}
		} catch ( Exception e ) {
		} finally {
			setError( iErrorCode );
		}
		return byteResult;
	}

	/**
	 * Starts from an empty array so a failed parse that is not thrown still returns a non-null
	 * value.
	 */
	public byte[] getSystemData( int index ) throws YourCraft {
		int iErrorCode = ERROR_CONNECTION;
		byte[] byteResult = new byte[ 0 ];
		DataInputStream dis;
		byte[] dat;
		try {
			// Reply layout matches downloadContent: error code, byte length, bytes, key:value
			// string; parse failure becomes 1000012.
			if( ( dat = ycRequest( strAPIURL_users_api, "get_ad", "&index=" + index, 1 ) ) != null ) {
				dis = new DataInputStream( new ByteArrayInputStream( dat ) ); 
				if( ( iErrorCode = dis.readInt() ) == 0 ) {
					try {
						int size = dis.readInt();
						byteResult = new byte[ size ];
			            dis.readFully( byteResult );
			            parseAddData( dis.readUTF() );
					} catch ( Exception e ) {
						iErrorCode = 1000012;						
					}
				}
				dis.close();
			}
		} catch ( Exception e ) {
		} finally {
			setError( iErrorCode );
		}
		return byteResult;
	}

	/**
	 * Binary data is Base64-encoded and then URL-encoded so it can travel as a query or form
	 * parameter.
	 */
	public void putSystemData( byte[] sysdata, int index ) throws YourCraft {
		int iErrorCode = ERROR_CONNECTION;
		DataInputStream dis;
		byte[] dat;
		try {
			// The error code and the key:value string are read without a separate parse catch, so
			// a short reply ends in the outer catch.
			if( ( dat = ycRequest( strAPIURL_users_api, "submit_ad", "&data=" + urlEncode( new String( Base64Coder.encode( sysdata ) ) ) + "&index=" + index, 1 ) ) != null ) {
				dis = new DataInputStream( new ByteArrayInputStream( dat ) ); 
				iErrorCode = dis.readInt();
				parseAddData( dis.readUTF() );
				dis.close();
			}
		} catch ( Exception e ) {
		} finally {
			setError( iErrorCode );
		}
	}

	
	/**
	 * Sent to the users endpoint; only the error code is read from the reply, so no properties
	 * change.
	 */
	public void uploadContent( String name, String description, byte[] content ) throws YourCraft {
		int iErrorCode = ERROR_CONNECTION;
		DataInputStream dis;
		byte[] dat;
		try {
			if( ( dat = ycRequest( strAPIURL_users_api, "upload", "&name=" + urlEncode( name ) + "&description=" + urlEncode( description ) + "&data=" + urlEncode( new String( Base64Coder.encode( content ) ) ), 1 ) ) != null ) {
				dis = new DataInputStream( new ByteArrayInputStream( dat ) ); 
				iErrorCode = dis.readInt();
				dis.close();
			}
		} catch ( Exception e ) {
		} finally {
			setError( iErrorCode );
		}
	}
	
	/**
	 * Level requests carry the level id; any other type goes to "payment" with only the type.
	 */
	public void openContent( int contentType, int contentID ) throws YourCraft {
		int iErrorCode = ERROR_CONNECTION;
		DataInputStream dis;
		byte[] dat;
		try {
			if( ( dat = ycRequest( strAPIURL_users_api, (contentType == CONT_TYPE_LEVEL) ? "open_level" : "payment", "&tp=" + contentType + ((contentType == CONT_TYPE_LEVEL) ? "&level_id="+contentID : "") , 1 ) ) != null ) {
				dis = new DataInputStream( new ByteArrayInputStream( dat ) ); 
				iErrorCode = dis.readInt();
				parseAddData( dis.readUTF() );
				dis.close();
			}
		} catch ( Exception e ) {
		} finally {
			setError( iErrorCode );
		}
	}
	
	/**
	 * Asks the server to put the price into the reply's key:value data, then reads it from props;
	 * reached only when setError did not throw.
	 */
	public int getPrice( int contentType ) throws YourCraft {
		int iErrorCode = ERROR_CONNECTION;
		DataInputStream dis;
		byte[] dat;
		try {
			if( ( dat = ycRequest( strAPIURL_users_api, "get_price", "&tp=" + contentType, 1 ) ) != null ) {
				dis = new DataInputStream( new ByteArrayInputStream( dat ) ); 
				iErrorCode = dis.readInt();
				parseAddData( dis.readUTF() );
				dis.close();
			}
		} catch ( Exception e ) {
		} finally {
			setError( iErrorCode );
		}
		// A missing or non-numeric price yields 0.
		int ret_val = 0;
		try {
			ret_val = Integer.parseInt( getProperty( PROP_PRICE ) );
		} catch ( Exception e ) {
		}
        return ret_val;
	}
	
	/**
	 * Online mode re-authenticates when asked or when no balance is known; local mode reads the
	 * stored balance for this login without any request.
	 */
	public int getBalance( boolean refresh ) throws YourCraft {
		Object bal;
		if( !bLocalAccountMode ) {
			if( refresh || getProperty( PROP_BALANCE ) == null )
				auth();
			bal = getProperty( PROP_BALANCE );
		} else
			bal = htLocalAccountsInfo.get( strLoginInfo[ LI_LOGIN ] );
		// A missing or non-numeric balance yields 0, and the normalized value is written back into
		// props, so "abc" becomes "0".
		int ret_val = 0;
		try {
			ret_val = Integer.parseInt( bal.toString() );
		} catch ( Exception e ) {
		}
		props.put( PROP_BALANCE, "" + ret_val );
        return ret_val;
	}

	/**
	 * Authenticates first when asked or when no id is cached; returns -1 when the id is still
	 * missing or not a number.
	 */
	public int getAccountID( boolean refresh ) throws YourCraft {
		if( refresh || getProperty( PROP_ACCOUNT_ID ) == null )
			auth();
		int ret_val = -1;
		try {
			ret_val = Integer.parseInt( getProperty( PROP_ACCOUNT_ID ) );
		} catch ( Exception e ) {
		}
        return ret_val;
	}
	
	/**
	 * Empty in local account mode; otherwise the account id as text, which may trigger auth.
	 */
	public String getAddCreditsSMSPostfix() throws YourCraft {
		return bLocalAccountMode ? "" : ( "" + getAccountID( false ) );
	}
	
	/**
	 * Does nothing and returns 0 outside local account mode; otherwise adds to the stored balance
	 * and persists it.
	 */
	public int addLocalCredits( int add ) {
		int ret_val = 0;
		if( bLocalAccountMode ) {
			try {
				ret_val = getBalance( false );
			} catch ( YourCraft e ) {
			}
			ret_val += add;
			// The balance never drops below zero: a balance of 5 with add -8 gives -3, stored as
			// 0.
			if( ret_val < 0 )
				ret_val = 0;
			htLocalAccountsInfo.put( strLoginInfo[ LI_LOGIN ], "" + ret_val );
			save();
		}
		return ret_val;
	}	
	
	/**
	 * Uploads the given flags only when the array has exactly iAchievementsCnt entries; otherwise
	 * just fetches the server's copy. The result always has iAchievementsCnt entries.
	 */
	public byte[] syncAchievements( byte[] achievements ) throws YourCraft {
		int iErrorCode = ERROR_CONNECTION;
		byte[] byteResult = new byte[ iAchievementsCnt ];
		DataInputStream dis;
		byte[] dat;
		try {
			if( ( dat = ycRequest( strAPIURL_users_api, "achievements", ( ( achievements != null && achievements.length == iAchievementsCnt ) ? "&achievements=" + urlEncode( new String( Base64Coder.encode( achievements ) ) ) : "" ), 1 ) ) != null ) {
				dis = new DataInputStream( new ByteArrayInputStream( dat ) ); 
				if( ( iErrorCode = dis.readInt() ) == 0 ) {
					try {
						int size = dis.readInt();
						// When the server reports size 0 or less, the all-zero array is still
						// stored in props and returned.
						if( size > 0 )
							for( int i = 0; i < iAchievementsCnt; ++i )
								byteResult[ i ] = (byte)( dis.read() & 0xff );
						props.put( PROP_ACHIEVEMENTS, byteResult );
						parseAddData( dis.readUTF() );
					} catch ( Exception e ) {
						iErrorCode = 1000013;
					}
				}
				dis.close();
			}
		} catch ( Exception e ) {
		} finally {
			setError( iErrorCode );
		}
        return byteResult;
	}

	/**
	 * Fetches current flags, sets flag num to 1 and pushes the array back; returns false without a
	 * second request when it was already 1. num must lie in 0 to iAchievementsCnt-1.
	 */
	public boolean unlockAchievement( int num ) throws YourCraft {
		boolean z = true;
		byte[] achievements = syncAchievements( null );
		if( achievements[ num ] != 1 ) {
			achievements[ num ] = 1;
			syncAchievements( achievements );
		} else
			z = false;
        return z;
	}	

	/**
	 * Never returns null: a missing or wrongly sized cached array is replaced by a new zero array
	 * of iAchievementsCnt entries.
	 */
	public byte[] getAchievements( boolean refresh ) throws YourCraft {
		if( refresh || props.get( PROP_ACHIEVEMENTS ) == null )
			syncAchievements( null );
		byte[] ret_val = (byte[])props.get( PROP_ACHIEVEMENTS );
		if( ret_val == null || ret_val.length != iAchievementsCnt )
			ret_val = new byte[ iAchievementsCnt ];
        return ret_val;
	}
	
	/**
	 * The rating arrives in the key:value data of the achievements reply, so a refresh syncs
	 * achievements; a missing or non-numeric value gives 0.
	 */
	public int getRating( boolean refresh ) throws YourCraft {
		int ret_val = 0;
		if( refresh || getProperty( PROP_RATING ) == null )
			syncAchievements( null );
		try {
			ret_val = Integer.parseInt( getProperty( PROP_RATING ) );
		} catch ( Exception e ) {
		}
        return ret_val;
	}
	
	/**
	 * Fills placeholders in the profile URL property: [L] with the login, [P] with the password,
	 * and [PP] with a hash over a freshly fetched session. Returns null when the property is
	 * absent.
	 */
	public final String getProfileURL() {
		String ret_val = Porting.getProperty( GPROP_PROFILE_URL );
		if( ret_val != null ) {			
			// Replacing [P] leaves [PP] intact, because in "[PP]" the first P is followed by P,
			// not by the closing bracket.
			ret_val = Porting.stringReplace( ret_val, "[L]", urlEncode( strLoginInfo[ LI_LOGIN ] ) );
			ret_val = Porting.stringReplace( ret_val, "[P]", urlEncode( strLoginInfo[ LI_PASS ] ) );
			if( ret_val.indexOf( "[PP]" ) > -1 ) {
				String passhash = null;
				try {
					passhash = getPasswordHash( true );
				} catch ( Exception e ) {
				}
				// force clear session
				props.remove( PROP_SESS_ID );
				// The session id was removed just before, so the next hashed request fetches a new
				// session instead of reusing the one exposed in the URL.
				ret_val = Porting.stringReplace( ret_val, "[PP]", passhash );
			}
		}
		return ret_val;
	}
	
	/**
	 * Values in props are stored as strings except the achievements array, which getAchievements
	 * reads directly.
	 */
	public final String getProperty( String key ) {
		return (String)props.get( key );
	}
	
	/**
	 * A present value is true only for "1" or "true"; any other present value is false, and def is
	 * returned only when the key is absent.
	 */
	public final boolean getProperty( String key, boolean def ) {
		String prop = getProperty( key );
		if( prop != null )
			def = "1".equals( prop ) || "true".equals( prop );
		return def;
	}

	public final String getMessage() {
		return strLastError;
	}
	
	public final int getError() {
		return iLastError;
	}
	
	/**
	 * Rewrites the whole store as a single record: the default login and password, the unique
	 * code, and in local mode a count byte followed by login and balance pairs.
	 */
	private static void save() {
		if( enabled() ) {
			try {
				// Deleting first guarantees that the store holds only the new record, which load
				// reads as record 1.
				RecordStore.deleteRecordStore( strRMSName );
			} catch( Exception e ) {
			}
			RecordStore rs = null;
			try {
				rs = RecordStore.openRecordStore( strRMSName, true );
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream( baos );
				writeXoredString( dos, strDefLoginInfo[ LI_LOGIN ] );
				writeXoredString( dos, strDefLoginInfo[ LI_PASS ] );
				dos.writeInt( iUniqueCode );
				if( bLocalAccountMode ) {
					// The count is written as one byte, matching the readByte in load.
					dos.writeByte( htLocalAccountsInfo.size() );
					for( Enumeration logins = htLocalAccountsInfo.keys(); logins.hasMoreElements(); ) {
						final String key = (String)logins.nextElement();
						writeXoredString( dos, key );
						writeXoredString( dos, ( htLocalAccountsInfo.get( key ).toString() ) );
					}
				}
				byte[] data = baos.toByteArray();
				dos.close();
				// Errors are swallowed, so a failed save leaves the store missing or empty and the
				// next load keeps the in-memory defaults.
				rs.addRecord( data, 0, data.length );
			} catch( Exception e ) {
			} finally {
				try {
					if( rs != null )
						rs.closeRecordStore();
				} catch( Exception e ) {
				}
			}
		}
	}
	
	/**
	 * Reads the record written by save into the static defaults; an empty or new store leaves them
	 * unchanged.
	 */
	private static void load() {
		if( enabled() ) {
			try {
				RecordStore rs = RecordStore.openRecordStore( strRMSName, true );
				if( rs.getNumRecords() > 0 ) {
					// Record ids in a freshly created record store start at 1, and save always
					// recreates the store before adding its one record.
					byte[] data = rs.getRecord( 1 );
					ByteArrayInputStream bais = new ByteArrayInputStream( data );
					DataInputStream dis = new DataInputStream( bais );
					try {
						strDefLoginInfo[ LI_LOGIN ] = readXoredString( dis );
						strDefLoginInfo[ LI_PASS ] = readXoredString( dis );
						iUniqueCode = dis.readInt();
						if( bLocalAccountMode ) {
							// The local accounts table is replaced only when the stored count is
							// positive.
							int size = dis.readByte();
							if( size > 0 ) {
								htLocalAccountsInfo.clear();
								for( int i = 0; i < size; ++i ) {
									final String login = readXoredString( dis );
									htLocalAccountsInfo.put( login, readXoredString( dis ) );
								}
							}
						}
					} catch( Exception e ) {
					}
					if( dis != null )
					    dis.close();
				}
				rs.closeRecordStore();
			} catch( Exception e ) {
			}
		}
	}

	/**
	 * Hashes the session id followed by the password, as UTF bytes without the length prefix;
	 * returns null when no session can be obtained.
	 */
	private String getPasswordHash( boolean refresh ) throws Exception {
		String session_id = getSessionID( refresh );
		return ( session_id == null ) ? null : CRC32.convert3( getUTFBytes( session_id + strLoginInfo[ LI_PASS ], false ) );
	}
	
	/**
	 * Reuses the cached session unless refresh is set, it is missing, or it is more than
	 * SESSION_LIFE_TIME old. For example, a session stored at time 1,000,000 ms is refetched at
	 * 1,700,000 ms because 700,000 exceeds 600,000; Math.abs also expires it if the clock moved
	 * backwards.
	 */
	private String getSessionID( boolean refresh ) throws Exception {
		String sessionID = getProperty( PROP_SESS_ID );
		long sessionTime = 0L;
		try {
			sessionTime = Long.parseLong( getProperty( PROP_SESS_TIME ) );
		} catch ( Exception e ) {
		}
		if( refresh || sessionID == null || Math.abs( System.currentTimeMillis() - sessionTime ) > SESSION_LIFE_TIME ) {
			sessionID = null;
			props.remove( PROP_SESS_ID );
			props.remove( PROP_SESS_TIME );
			// sessionID = null here!
			byte[] dat;
			// The whole reply body is taken as the session id, with no error-code header.
			if( ( dat = ycRequest( strAPIURL_api_get_session, null, null, 2 ) ) != null ) {
				sessionID = new String( dat );
				props.put( PROP_SESS_ID, sessionID );
				props.put( PROP_SESS_TIME, "" + System.currentTimeMillis() );
			}
		}
		return sessionID;
	}
	
	/**
	 * Builds and sends one request. pass_type 0 sends the URL-encoded password, 1 sends the
	 * session hash and throws when none is available, and any other value sends no password.
	 * Returns null when disabled or when the URL is null.
	 */
	private byte[] ycRequest( String url, String action, String req, int pass_type ) throws Exception {
		byte[] ret_val;
		if( enabled() && url != null ) {
			String system = Porting.getProperty( GPROP_SYSTEM );
			// Blank system value is treated as absent
			if( system != null && system.trim().length() == 0 )
				system = null;
			String pass = null;
			// Callers catch the exception from a missing hash, so their code stays
			// ERROR_CONNECTION.
			if( pass_type == 0 )
				pass = urlEncode( strLoginInfo[ LI_PASS ] );
			else if( pass_type == 1 ) {
				if( ( pass = getPasswordHash( false ) ) == null )
					throw new Exception();
			}
			// The session endpoint is recognised by reference to the static field and receives
			// only the login plus the optional action, system and extra parameters. Local mode
			// adds the stored balance as ec.
			String strSendParams = 
			    "login="    + urlEncode( strLoginInfo[ LI_LOGIN ] ) +
			    ( ( url == strAPIURL_api_get_session ) ? "" :
				"&app="      + urlEncode( strGame ) +
				"&language=" + strLang +
				"&uid="      + iUniqueCode +
				"&game_id="  + strGameID +
				( ( pass == null ) ? "" : ( "&password=" + pass ) ) +
				( bLocalAccountMode ? ( "&ec=" + getBalance( false ) ) : "" )
			    ) +
				( ( action == null ) ? "" : ( "&action=" + action ) ) +
				( ( system == null ) ? "" : ( "&system=" + system ) ) +
				( ( req == null ) ? "" : req );
			byte[] post_data = null;
			String req_url = url;
			// Reference comparison works because the method string is always one of the two
			// literals assigned in init. For GET, the parameters are appended with "?" or, when
			// the URL already has a query, with "&".
			if( strHttpConnectionMethod == "GET" )
				req_url += ( ( url.indexOf( "?" ) == -1 ) ? "?" : "&" ) + strSendParams;
			else
				post_data = strSendParams.getBytes();
			ret_val = httpRequest( req_url, strHttpConnectionMethod, post_data );
			// The reply's first int is big-endian, so byte 3 is its low byte: an outdated-session
			// code of 12 arrives as 00 00 00 0C. The stale session is dropped so the single repeat
			// fetches a new hash.
			if( !bReRequest && ( pass_type == 1 ) && ( ret_val != null && ret_val.length > 3 && ( ret_val[ 3 ] == ERROR_SESSION_OUTDATED ) ) ) {
				props.remove( PROP_SESS_ID );
				try {
					bReRequest = true;
					ret_val = ycRequest( url, action, req, pass_type );
				} finally {
					bReRequest = false;
				}
			}
		} else
			ret_val = null;
		return ret_val;
	}
	
	/**
	 * Merges a reply's trailing "key:value;key:value" string into props, trimming both sides; an
	 * element that does not split into exactly two parts is skipped.
	 */
	private void parseAddData( String strAddData ) {
		if( strAddData != null ) {
			String[] elements = Porting.splitValue( strAddData, ';' );
			for( int i = 0; i < elements.length; ++i ) {
				String[] el = Porting.splitValue( elements[ i ], ':' );
				if( el != null && el.length == 2 ) {
					el[ 0 ] = el[ 0 ].trim();
					el[ 1 ] = el[ 1 ].trim();
					props.put( el[ 0 ], el[ 1 ] );
					// A new session id from the server also resets its timestamp so getSessionID
					// treats it as fresh.
					if( PROP_SESS_ID.equals( el[ 0 ] ) )
						props.put( PROP_SESS_TIME, "" + System.currentTimeMillis() );
					else if( bLocalAccountMode && loggedIn() && PROP_BALANCE.equals( el[ 0 ] ) ) {
						// In local mode a balance sent for the logged-in account replaces the
						// stored one, and the store is rewritten only when the value actually
						// changed.
						try {
							int prev_b = getBalance( false );
							htLocalAccountsInfo.put( strLoginInfo[ LI_LOGIN ], el[ 1 ] );
							if( prev_b != getBalance( false ) )
								save();
						} catch ( YourCraft e ) {
						}
					}
				}
			}
		}
	}

	/**
	 * Marks this instance as the logged-in account, shares its props table, makes its credentials
	 * the stored defaults, and persists them.
	 */
	private final void setUserCurrent() {
		strLoggedInAs = strLoginInfo[ LI_LOGIN ];
		htLoggedIn = props;	
		strDefLoginInfo[ LI_LOGIN ] = strLoginInfo[ LI_LOGIN ];
		strDefLoginInfo[ LI_PASS ] = strLoginInfo[ LI_PASS ];
		// Local mode records the current balance for this login before saving, so it survives
		// restarts.
		if( bLocalAccountMode )
			htLocalAccountsInfo.put( strLoginInfo[ LI_LOGIN ], getProperty( PROP_BALANCE ) );
		save();		
	}
	
	/**
	 * Returns normally only for code 0; any other code sets the message and throws this instance.
	 */
	private void setError( int code ) throws YourCraft {
		strLastError = null;
		iLastError = code;
		if( code == 0 )
			return;
		// The connection error code -1 uses entry 0 of the error list for its message, while
		// iLastError keeps -1.
		if( code == ERROR_CONNECTION )
			code = 0;
		// Sometimes we need to reset session
		if( code == ERROR_PASSWORD || code == ERROR_SESSION_OUTDATED || code == ERROR_OPERATION || iLastError == ERROR_CONNECTION ) 
			props.remove( PROP_SESS_ID );
		try {
			// Codes outside the list, such as 1000019, cause an exception that is ignored, and the
			// message becomes the code's number.
			strLastError = strErrors[ code ];
		} catch( Exception e ) {
		}
		if( strLastError == null || strLastError.length() < 1 )
			strLastError = "" + code;
		throw this;
	}

	//----------------------------------------------------------------------------
	//       User info input
	//----------------------------------------------------------------------------
	
	private boolean fillInfoByUser( byte type ) {

		// Appended to the labels of required fields.
		final String REQ = "*";
		// The state must be reset before the form is shown, because the wait loop below ends only
		// when commandAction changes it.
		iFormState = FORM_STATE_WAIT;
		iFormType = type;
		String title = null;
		String login = null;
		String pass = null;
		// Login starts from the stored defaults, a registration starts blank, and recovery starts
		// from this instance's login.
		if( type == FORM_TYPE_AUTH ) {
			title = strStrings[ STR_AUTH ];
			login = strDefLoginInfo[ LI_LOGIN ];
			pass = strDefLoginInfo[ LI_PASS ];
		} else if( type == FORM_TYPE_REGISTER ) {
			title = strStrings[ STR_REGISTER ];
			login = "";
			pass = "";
		} else if( type == FORM_TYPE_PASS_RECOVERY ) {
			title = strStrings[ STR_PASSWORD_RECOVERY ];
			login = strLoginInfo[ LI_LOGIN ];
		}
		
		TextField tf;
		frmUser = new Form( title );
		// Login field; in JAD user mode an extra constraint flag is added.
		tf = new TextField( strStrings[ STR_NAME ] + REQ, login, FORM_MAX_LOGIN_SIZE,
				( bUserJadMode ? 0x20000 : 0 ) | 0xc0000 );
		tf.setLayout( FORM_FIELDS_LAYOUT );
		frmUser.append( tf );
		if( type == FORM_TYPE_AUTH || type == FORM_TYPE_REGISTER ) {
			// Password field; flag 0x10000 is cleared when show-password is on, the same bit
			// itemStateChanged toggles.
			tf = new TextField( strStrings[ STR_PASS1 ] + REQ, pass, FORM_MAX_PASSWORD_SIZE, 
					( bShowPassword ? 0 : 0x10000 ) | 0xc0000 );
			tf.setLayout( FORM_FIELDS_LAYOUT );
			frmUser.append( tf );
		}
		if( type == FORM_TYPE_REGISTER ) {
			tf = new TextField( strStrings[ STR_PASS2 ] + REQ, "", FORM_MAX_PASSWORD_SIZE, 
					( bShowPassword ? 0 : 0x10000 ) | 0xc0000 );
			tf.setLayout( FORM_FIELDS_LAYOUT );
			frmUser.append( tf );
		}
		if( type == FORM_TYPE_REGISTER ) {
			tf = new TextField( strStrings[ STR_EMAIL ], "", FORM_MAX_EMAIL_SIZE, 0xc0001 );
			tf.setLayout( FORM_FIELDS_LAYOUT );
			frmUser.append( tf );
		}
		if( type == FORM_TYPE_REGISTER ) {
			tf = new TextField( strStrings[ STR_PHONE_NUMBER ], "", FORM_MAX_PHONE_SIZE, 0xc0003 );
			tf.setLayout( FORM_FIELDS_LAYOUT );
			frmUser.append( tf );
		}
		if( type == FORM_TYPE_AUTH || type == FORM_TYPE_REGISTER ) {
			// The checkbox is the last item appended, which commandAction relies on when it
			// excludes the last item from the text fields.
			chgShowPass = new ChoiceGroup( null, 2, new String[] { strStrings[ STR_SHOW_PASSWORD ] }, null );
			chgShowPass.setLayout( FORM_FIELDS_LAYOUT );
			chgShowPass.setSelectedIndex( 0, bShowPassword );
			frmUser.append( chgShowPass );
		}
		boolean prev_bShowPassword = bShowPassword;
		
		cmdOK = new Command( strStrings[ STR_OK ], 4, 1 );
		cmdCancel = new Command( strStrings[ STR_CANCEL ], 3, 2 );
		frmUser.addCommand( cmdOK );
		frmUser.addCommand( cmdCancel );
		frmUser.setCommandListener( this );
		frmUser.setItemStateListener( this );
		
		
		// Remembers the screen shown before the form so it can be restored after the user answers.
		Display display = Display.getDisplay( midletMain );
		Displayable dispPrev = display.getCurrent();
		Thread.yield();
		display.setCurrent( frmUser );
		
		// Blocks the calling thread, checking every 30 ms, until OK passes validation or Cancel is
		// pressed.
		while( iFormState == FORM_STATE_WAIT ) {
			Porting.pause( 30 );
		}
		display.setCurrent( dispPrev );
		
		frmUser = null;
		chgShowPass = null;
		cmdCancel = null;
		cmdOK = null;
		Porting.gc();
			
		// Register form items map to 0 login, 1 password, 2 confirmation, 3 email, 4 phone;
		// recovery has only the login at 0.
		if( iFormState == FORM_STATE_OK && strFormItems != null ) {
			if( type == FORM_TYPE_AUTH ) {
				strLoginInfo[ LI_LOGIN ] = strFormItems[ 0 ];
				strLoginInfo[ LI_PASS ] = strFormItems[ 1 ];
			}
			else if( type == FORM_TYPE_REGISTER ) {
				strLoginInfo[ LI_LOGIN ] = strFormItems[ 0 ];
				strLoginInfo[ LI_PASS ] = strFormItems[ 1 ];
				props.put( PROP_EMAIL, strFormItems[ 3 ] );
				props.put( PROP_PHONE, strFormItems[ 4 ] );
			}
			else if( type == FORM_TYPE_PASS_RECOVERY ) {
				strLoginInfo[ LI_LOGIN ] = strFormItems[ 0 ];
			}
			return true;
		} else {
			// restore previous "show password" state
			bShowPassword = prev_bShowPassword;
			// Returned after a cancel, once the show-password flag has been put back to its value
			// before the form.
			return false;
		}
	}
	
	/**
	 * Copies the stored defaults into this instance; succeeds only when both login and password
	 * are non-empty.
	 */
	private final boolean fillDefaultInfo() {
		strLoginInfo[ LI_LOGIN ] = strDefLoginInfo[ LI_LOGIN ];
		strLoginInfo[ LI_PASS ] = strDefLoginInfo[ LI_PASS ];
		return ( strLoginInfo[ LI_LOGIN ] != null && strLoginInfo[ LI_LOGIN ].length() > 0 ) && ( strLoginInfo[ LI_PASS ] != null && strLoginInfo[ LI_PASS ].length() > 0 );
	}
	
	/**
	 * Splits params at '%' into "key=value" entries and stores each as a property. Only the first
	 * '=' separates, so "a=1%b=x=y" gives a="1" and b="x=y"; entries without '=' are skipped and
	 * any exception is ignored.
	 */
	private static final void parseParams( String params ) {
		try {
			String[] allParams = Porting.splitValue( params, '%' );
			if( allParams != null ) {				
				for( int i = 0; i < allParams.length; i++ ) {
					int index = allParams[ i ].indexOf( '=' );
					if( index > -1 ) {
						Porting.setProperty( allParams[ i ].substring( 0, index ), allParams[ i ].substring( index + 1, allParams[ i ].length() ) );
					}
				}
			}
		} catch ( Exception e ) {
			// for invalid parameters
		}
	}	
	
	/**
	 * Must run after load: in JAD user mode the JAD login and password replace the stored ones
	 * when editing is off or when either stored value is empty.
	 */
	private static final void initJadUserDefaults() {
		readJadUserParams();
		if( Porting.getProperty( GPROP_JAD_LOGIN ) != null ) {
			bUserJadMode = true;
			if( !bEditLoginInfoEnabled || strDefLoginInfo[ LI_LOGIN ].length() == 0 || strDefLoginInfo[ LI_PASS ].length() == 0 ) {
				strDefLoginInfo[ LI_LOGIN ] = Porting.getProperty( GPROP_JAD_LOGIN );
				strDefLoginInfo[ LI_PASS ] = Porting.getProperty( GPROP_JAD_PASS );
			}
		} else
			bUserJadMode = false;
	}

	/**
	 * Reads encoded parameters from an application property, or failing that from a bundled
	 * resource, decodes them, and stores each key/value pair as a property.
	 */
	private static final void readJadUserParams() {
		try {
			final byte[] prop2 = { 'P' };
			String strSecret = midletMain.getAppProperty( new String( hcPrefixBytes ) + ( new String( prop2 ) ) );
			if( strSecret == null ) {
				InputStream is = null;
				try {
					is = Porting.getResourceAsStream( new String( secretResourceBytes ) );
					StringBuffer sb = new StringBuffer();
					int chars;
					// Each byte becomes one char, so the text is treated as single-byte
					// characters.
					while( ( chars = is.read() ) != -1 )
						sb.append( (char)chars );
					strSecret = sb.toString();
				} catch( Exception e ) {
				} finally{
					try {
						if( is != null )
							 is.close();
					} catch ( Exception e1 ) {
					}
				}
			}
			if( strSecret != null ) {
				byte[] data = decodeSecretToBytes( strSecret );
				DataInputStream dis = new DataInputStream( new ByteArrayInputStream( data ) );
				// Reads key/value pairs until the stream ends
				while( true ) {
					// The loop has no exit test; it ends when readUTF hits the end of the data and
					// throws, which the outer catch absorbs, keeping every pair read before that
					// point.
					final String key = dis.readUTF();
					final String val = dis.readUTF();
					Porting.setProperty( key, val );
				}
			}
		} catch( Exception e ) {
		}
	}
	
	/**
	 * Shallow copy of every entry from src into dest, replacing values for keys already present.
	 */
	public final static void copyHT2HT( Hashtable dest, Hashtable src ) {
		for( Enumeration keys = src.keys(); keys.hasMoreElements(); ) {
			final Object key = keys.nextElement();
			dest.put( key, src.get( key ) );
		}
	}

	//--------------------------------------------------------------------
	//          helper methods
	//--------------------------------------------------------------------	
	
	public static byte[] decodeSecretToBytes( String s ) {
		// Base64-decodes s and then XORs each byte with the previous raw byte, starting from seed
		// 49. For raw bytes 50 and 7 the output is 50^49=3 and 7^50=53.
		byte[] data = Base64Coder.decode( s );
		byte[] decodedData = new byte[ data.length ];
		byte seed = (byte)49;
		for( int i = 0; i < data.length; i++ ) {
			seed = (byte)( data[ i ] ^ seed );
			decodedData[ i ] = seed;
			seed = data[ i ];
		}
		return decodedData;
	}
	

	/**
	 * Writes the string's UTF bytes, without their length prefix, XORed with RMS_XOR and
	 * hex-encoded, wrapped in one writeUTF. For "A": byte 0x41 becomes 0x41^0xE2=0xA3 and is
	 * written as "A3".
	 */
	public static void writeXoredString( DataOutputStream dos, String param ) throws IOException {
		dos.writeUTF( bytesToHex( getUTFBytes( param, false ), RMS_XOR ) );
	}
	
	/**
	 * Reverses writeXoredString: hexToBytes restores the two-byte length prefix, so readUTF can
	 * decode the bytes. "A3" becomes 00 01 41, read back as "A".
	 */
	public static String readXoredString( DataInputStream dis ) throws IOException {
		return new DataInputStream( new ByteArrayInputStream( hexToBytes( dis.readUTF(), RMS_XOR, true ) ) ).readUTF(); 
	}	
	
	/**
	 * Returns the body of a 200 reply, or null for any other status or an empty body; exceptions
	 * are rethrown after the input stream and connection are closed.
	 */
	public static byte[] httpRequest( String url, String method, byte[] data ) throws Exception {
	    byte[] ret_val = null;
	    HttpConnection hc = null;
	    DataInputStream in = null;
	    try {
	      hc = (HttpConnection) Http.openConnection( url, 3 );
	      hc.setRequestMethod( method );
	      // Reference comparison matches because the method passed in comes from the same literals
	      // used in init.
	      if( method == "POST" ) {
	    	  // Form-encoded body for POST requests
	    	  hc.setRequestProperty("Content-type", "application/x-www-form-urlencoded");
	      }
	      hc.setRequestProperty( "Connection", "close" );
	      if( data != null ) {
	          DataOutputStream out = hc.openDataOutputStream();
	          out.write( data );
	          out.close();
	      }
	      if( hc.getResponseCode() == 200 ) {
	        // A negative length means the server sent none, so the body is read byte by byte until
	        // the stream ends.
	        int len = (int)hc.getLength();
	        in = hc.openDataInputStream();
	        if( len < 0 ) {
	          ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	          DataOutputStream dos = new DataOutputStream( bytes );
	          int c;
	          while( ( c = in.read() ) >= 0 )
	            dos.write( c );
	          ret_val = bytes.toByteArray();
	        } else if( len > 0 ) {
	          ret_val = new byte[ len ];
	          in.readFully( ret_val );
	        }
	      }
	    } catch( Exception th ) {
	      throw th;
	    } finally {
	      if( in != null )
			in.close();
	      if( hc != null )
			hc.close();
	    }
	    return ret_val;
	}
	
	  /**
	   * Form-style URL encoding: letters, digits and the listed marks stay, space becomes '+', and
	   * any other char is written as its UTF-8 bytes in %XX form. Returns null for null.
	   */
	  public static String urlEncode(String s) {
	    if( s != null ) {
	      StringBuffer buf = new StringBuffer();
	      int c;
	      int l = s.length();
	      for( int i = 0; i < l; i++ ) {
	        c = s.charAt(i);
	        if( 'A' <= c && c <= 'Z' ) {
	          buf.append((char) c);
	        } else if( 'a' <= c && c <= 'z' ) {
	          buf.append( (char) c );
	        } else if ('0' <= c && c <= '9') {
	          buf.append( (char) c );
	        } else if (c == ' ') {
	          buf.append( '+' );
	        } else if( c == '-' || c == '_' || c == '.' // unreserved
	            || c == '!' || c == '~' || c == '*' || c == '\'' || c == '(' || c == ')' ) { // mark
	          buf.append( (char) c );
	        } else {
	          // ASCII chars take one escape, for example '&' (0x26) becomes "%26".
	          if (c <= 0x007F) {
	            buf.append( hex[ c ] );
	          } else if (c <= 0x07FF) {
	            // Two-byte UTF-8 form: 'é' (0xE9) gives 0xC0|0x03=0xC3 and 0x80|0x29=0xA9, so
	            // "%C3%A9".
	            buf.append( hex[ 0xC0 | (c >> 6) ] );
	            buf.append( hex[ 0x80 | (c & 0x3F) ] );
	          } else {
	            // A Java char is at most 0xFFFF, so the lead byte stays within 0xE0 to 0xEF and
	            // all three bytes index inside the 256-entry table.
	            buf.append( hex[ 0xE0 | (c >> 12) ] );
	            buf.append( hex[ 0x80 | ((c >> 6) & 0x3F) ] );
	            buf.append( hex[ 0x80 | (c & 0x3F) ] );
	          }
	        }
	      }
	      return buf.toString();
	    } else {
	      return null;
	    }
	  }	
	  
	private static final String           HEXES = "0123456789ABCDEF";	  
	/**
	 * Precomputed "%00" to "%FF" escapes indexed by byte value, built once when the class loads.
	 */
	private static String[] hex = generateHexTable();	
	  
	  private static String[] generateHexTable() {
			String[] r = new String[256];
			StringBuffer buf = new StringBuffer();
			for( int i = 0; i < r.length; i++ ) {
			  buf.setLength(0);
			  buf.append('%');
			  buf.append(HEXES.charAt((i & 0xF0) >> 4));
			  buf.append(HEXES.charAt(i & 0x0F));
			  r[i] = buf.toString();
			}
			return r;
	  }
	  
	/**
	 * Digits give 0-9 and letters of either case give 10 and up; hexToBytes keeps only the low
	 * four bits, and any other char counts as 0.
	 */
	private static int getHexValue( int code ) {
		return ( code >= '0' && code <= '9' ) ? code - '0' :
	            ( code >= 'A' && code <= 'Z' ) ? ( code - 'A' + 10 ) :
	            ( code >= 'a' && code <= 'z' ) ? ( code - 'a' + 10 ) : 0;
	}
	
	  /**
	   * Converts hex pairs to bytes, XORing each with xorParam. With withLength a two-byte
	   * big-endian count is placed in front so the result can be read with readUTF; for "A3" and
	   * mask 0xE2 that gives 00 01 41.
	   */
	  public static byte[] hexToBytes(String strHex, int xorParam, boolean withLength) {
		int delta = 0;
		int strLen = strHex.length() >> 1;   // divide by 2
		if( withLength )
			delta = 2;
		byte[] bRet = new byte[ strLen + delta ];
		if( withLength ) {
			bRet[ 0 ] = (byte)( (0xff00 & strLen) >> 8 );
			bRet[ 1 ] = (byte)( 0xff & strLen );
		}
		// An odd-length string makes the last pair read past the end and throw.
		for( int i = 0, ib = delta; i < strHex.length(); i += 2, ++ib ) {
			int ah = getHexValue( strHex.charAt( i     ) ) << 4;
			int al = getHexValue( strHex.charAt( i + 1 ) );
			bRet[ ib ] = (byte)( ((ah & 0xf0) | (al & 0x0f)) ^ xorParam );
		}
		return bRet;
	}
	  
	/**
	 * Each byte is XORed with xorParam and written as two uppercase hex digits; null input returns
	 * null.
	 */
	public static String bytesToHex(byte[] raw, int xorParam) {
		if( raw != null ) {
			StringBuffer hex = new StringBuffer( raw.length * 2 );
			for( int i = 0; i < raw.length; i++ ) {
				byte b = (byte)( (int)raw[ i ] ^ xorParam );
				hex.append( HEXES.charAt( ( b & 0xF0) >> 4 ) ).append( HEXES.charAt( (b & 0x0F) ) );
			}
			return hex.toString();
		} else
			return null;
	}
	  
	  /**
	   * Returns the modified UTF-8 form that DataOutputStream.writeUTF produces, with its two-byte
	   * length prefix kept only when pre_size is true. A null source is treated as an empty
	   * string.
	   */
	  public static byte[] getUTFBytes( String src, boolean pre_size ) {
		if( src == null )
			src = "";
		byte[] data = null;
		try {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			DataOutputStream d = new DataOutputStream( b );
			d.writeUTF( src );
			data = b.toByteArray();
			d.close();
			b.close();
		} catch ( IOException e ) {
		}
		byte[] ret_val;
		if( pre_size )
			ret_val = data;
		else {
		    // Drops the two length bytes, so "A" gives the single byte 0x41.
		    ret_val = new byte[ data.length - 2 ];
		    System.arraycopy( data, 2, ret_val, 0, ret_val.length );
		}
		return ret_val;
	  }

	/* (non-Javadoc)
	 * @see com.jalrorel.game.artofwar2.CommandListener#commandAction(com.jalrorel.game.artofwar2.Command, com.jalrorel.game.artofwar2.Displayable)
	 */
	public void commandAction( Command cmd, Displayable disp ) {
		// Only the form built by fillInfoByUser is handled; commands from other screens are
		// ignored.
		if (disp == frmUser) {
			if (cmd == cmdOK) {
				// The show-password checkbox is the last item on login and register forms, so it
				// is excluded; recovery forms have no checkbox.
				final int iItemsLen = frmUser.size() - ( (iFormType == FORM_TYPE_PASS_RECOVERY) ? 0 : 1 );
				strFormItems = new String[ iItemsLen ];
				for( int i = 0; i < strFormItems.length; ++i )
					strFormItems[ i ] = ( (TextField)frmUser.get( i ) ).getString().trim();
				// Rejects input when the login is empty, when a non-recovery form has an empty
				// password, or when a register form's two passwords differ. Rejected input leaves
				// the state at wait, so the form stays on screen.
				if( strFormItems[ 0 ].length() == 0 || 
					!( ( iFormType == FORM_TYPE_PASS_RECOVERY ) || ( strFormItems[ 1 ].length() > 0 ) ) || 
					!( ( iFormType == FORM_TYPE_AUTH ) || ( iFormType == FORM_TYPE_PASS_RECOVERY ) || ( strFormItems[ 1 ].equals( strFormItems[ 2 ] ) ) ) ) {
					strFormItems = null;
					return;
				}
				iFormState = FORM_STATE_OK;
				return;
		    } else if (cmd == cmdCancel) {
		    	strFormItems = null;
		    	iFormState = FORM_STATE_CANCEL;
		    	return;
		    }
		}
	}

	/* (non-Javadoc)
	 * @see com.jalrorel.game.artofwar2.ItemStateListener#itemStateChanged(com.jalrorel.game.artofwar2.Item)
	 */
	public void itemStateChanged( Item item ) {
		// Ignored for recovery forms and once the form has been cleared.
		if( item == chgShowPass && frmUser != null  && iFormType != FORM_TYPE_PASS_RECOVERY ) {
			bShowPassword = chgShowPass.isSelected( 0 );
			// Password fields sit at indexes 1 to 1 on the login form and 1 to 2 on the register
			// form; bit 0x10000 is cleared to show them and set to hide them.
			for( int i = 1; i < ( ( iFormType == FORM_TYPE_AUTH ) ? 2 : 3 ); ++i ) {
				try {
					final TextField tf = (TextField)frmUser.get( i );
					tf.setConstraints( bShowPassword ? ( tf.getConstraints() & ( ~0x10000 ) ) : ( tf.getConstraints() | 0x10000 ) );
				} catch ( Exception e ) {
				}
			}
		}
	}
	
}
