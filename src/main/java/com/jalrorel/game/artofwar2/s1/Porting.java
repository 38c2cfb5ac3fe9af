/*
 * Static porting layer for a MIDlet game. It keeps the MIDlet reference and loads a resource file
 * of "name: value" lines into the shared strman_items Hashtable, which serves as both translation
 * table and settings store. Typed getters read that table and can redirect a value to a JAD
 * application property. init must run first, because later steps use the MIDlet and the converted
 * trialLogicHTKeyArr key. initGameTexts fills the table and moves numbered strings into
 * DrawText.textsAll; initConnectionParams then reads SMS and WAP settings and builds localized
 * prompts from those texts. Helpers cover pixel-width word wrapping, splitting and replacing, raw
 * line reading, SMS parameter selection by SMS-center prefix, and a JAR URL check whose result is
 * written back into the table.
 */
package com.jalrorel.game.artofwar2.s1;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Every member except getCountry is static, so callers use the class through its shared static
 * state rather than through instances.
 */
public final class Porting
{
    /**
     * Application MIDlet instance
     */
    protected static aow2 midlet = null;

    /** Language strings resource path */
    public static final String STRMAN_SINGLE_LANG = "";
    public static final String STRMAN_SETTINGS_ONLY = "";

    public static final boolean HTTP_ENABLED = true;

    public static final String SELECT_LANGUAGE = "Select language";

    public static final String GG_LOGO_FILE_NAME = "";
    public static final String HC_LOGO_FILE_NAME = "";
    public static final String MENU_BACK_FILE_NAME = "";
    public static final String SPLASH_FILE_NAME = "";
    public static final String RES_FILE_NAME = "";
    public static final String WRONGDISPORIENT_FILE_NAME = "";

    public static final String PROP_CNTRL_DISP  = "ORIENT";
    
    public static final String PROP_PRODUCTIVITY = "PRODY";
    public static final String PROP_MAX_PRODUCTIVITY = "PRODMAX";
    public static final String PROP_MIN_PRODUCTIVITY = "PRODMIN";

    public static final String PROP_FSCR        = "";
    public static final String PROP_LSK_1       = "";
    public static final String PROP_RSK_1       = "";
    public static final String PROP_LSK_2       = "";
    public static final String PROP_RSK_2       = "";

    /** Indexes of strings in DrawText.textsAll[0] */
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

    /** Indexes of strings in DrawText.textsAll[1] */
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

    /** Indexes of strings in DrawText.textsAll[3] */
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
     * Set by initGameTexts from the PROD_ID item; it stays null until then, or when the item is
     * absent.
     */
    public static String strProductID = null;

    public static String strLangID = null;

    public static String strPortID = null;
    public static String strGameID = null;
    public static String strProvID = null;
    public static String strSupportURL = null; // for Contact Support URL
    /**
     * Starts at -1, which no language index can hold.
     */
    public static  byte currentLang = -1;
    public static String strSMSC = null;
    public static String strVersion = "1.0.0";
    /**
     * Starts equal to strVersion; initVersion rebuilds it and appends the provider id when one is
     * known.
     */
    public static String strVersionPROVID = strVersion; /* = strVersion + " (" + strProvID + ")" */
    public static String strWapUrl = null;
    public static String strDefenceWapUrl = null;
    public static boolean bWapJava = false;
    public static boolean bSmsJava = false;
    public static boolean bSupportPause = false;
    public static String strTellAFriendSMSText = null;
    public static String[] strSMSUnlockLevelParams = null;
    public static String[] strSMSAddMoneyParams = null;
    /**
     * Defaults to 1; initConnectionParams overwrites it only when the decoded ADDCRD item parses
     * as an integer.
     */
    public static int iAddCrd = 1;
    public static boolean bShowServerAd = false;
    public static byte[] UMGD = {};
    /**
     * Built by init from the UMGD bytes with the platform default charset.
     */
    public static String strUMGD = null;

    /**
     * Must be called before anything that reads properties or resources, because
     * getResourceAsStream returns null while midlet is null. The in-place conversion of
     * trialLogicHTKeyArr must happen before strman_init stores it as a Hashtable key.
     */
    public static void init( final aow2 midletApp )
    {
        midlet = midletApp;
        // The field holds a byte array until this point and a String afterwards, so running init
        // twice would fail on the cast.
        GreatCanvas.trialLogicHTKeyArr = new String((byte[])GreatCanvas.trialLogicHTKeyArr);        
        strUMGD = new String(UMGD);
    }

    /** Keys of items in strman_items */
    private static final String STRMAN_SMSUA        = "SMSUA";
    private static final String STRMAN_UNLOCKS = "UNLKS";
    private static final String STRMAN_ADDMS        = "ADDMS";
    private static final String STRMAN_SERVER_AD    = "SSAD";
    private static final String STRMAN_ADDCRD       = "ADDCRD";
    private static final String STRMAN_TELL_FRIEND_SMS = "TAFSMS";
    private static final String STRMAN_GAME_ID      = "GAME_ID";
    private static final String STRMAN_PROV_ID      = "PROV_ID";
    private static final String STRMAN_LANG_ID      = "LANG_ID";
    private static final String STRMAN_PROD_ID      = "PROD_ID";
    private static final String STRMAN_PORT_ID      = "PORT_ID";
    private static final String STRMAN_SUPPORT_URL  = "SPRTURL";
    private static final String STRMAN_DEFFNT = "DEFFNT";
    private static final String GMG_URL = "gmgPlayerX";

    /**
     * Needs the table already loaded by initGameTexts, because every value here comes from
     * getProperty. It also indexes DrawText.textsAll[1] and [3], so those arrays must already be
     * filled.
     */
    public static void initConnectionParams()
    {    
        /** SMS connection initialization */
        bSmsJava = (getProperty(new String(new byte[]{}), 0) > 0);
        // The SMS settings below are read only when the integer flag above is positive; otherwise
        // strSMSC and both SMS parameter arrays keep their previous values.
        if (bSmsJava)
        {
            // The SMS center number is stored without a leading '+', so "+380501234567" becomes
            // "380501234567"; parseSMSParams and parseSmsParams compare region prefixes against
            // digits only.
            strSMSC = getSMSC();
            if (strSMSC != null && strSMSC.startsWith("+"))
            {
                strSMSC = strSMSC.substring(1);
            }
            
            strTellAFriendSMSText = getPropertyNoEmpty(STRMAN_TELL_FRIEND_SMS);
            final String UA_SRC = "[USER_AGENT]";
            final String UA_PRP = STRMAN_SMSUA;
            // Slot 2 of the returned array is the SMS prefix text; any "[USER_AGENT]" placeholder
            // in it is replaced below by the SMSUA item, or removed when that item is missing,
            // since stringReplace treats a null replacement as empty.
            strSMSUnlockLevelParams = parseSMSParams(getProperty(STRMAN_UNLOCKS), strSMSC);
            
            if (strSMSUnlockLevelParams != null)
            {
                strSMSUnlockLevelParams[2] = stringReplace(strSMSUnlockLevelParams[2], UA_SRC, getProperty(UA_PRP));
            }
            
            // The add-money parameters use the same "regions%numbers%prefixes%prices" format and
            // the same SMS-center selection as the unlock parameters.
            strSMSAddMoneyParams = parseSMSParams(getProperty(STRMAN_ADDMS), strSMSC);
            
            if (strSMSAddMoneyParams != null)
            {
                strSMSAddMoneyParams[2] = stringReplace(strSMSAddMoneyParams[2], UA_SRC, getProperty(UA_PRP));
                
                try
                {
                    // The ADDCRD item is stored as hex and decoded with the current
                    // iDefenceSMSXorer, so its value depends on whether initVersion has already
                    // changed that xorer. A missing item or a non-numeric result is swallowed and
                    // leaves iAddCrd unchanged.
                    String strADDCRD = new String( YourCraft.hexToBytes(
                        getProperty(STRMAN_ADDCRD),
                        GreatCanvas.iDefenceSMSXorer,
                        false
                    ));
                    
                    iAddCrd = Integer.parseInt(strADDCRD);
                }
                catch ( Exception e)
                {
                }
                
                // The add-money prompt in textsAll[3] is rewritten in place with the credit
                // amount, so it reflects iAddCrd as it stood when this method ran.
                DrawText.textsAll[3][STR_SMS_ADD_MONEY_Q] = stringReplace(DrawText.textsAll[3][STR_SMS_ADD_MONEY_Q], 
                    "", "" + iAddCrd );
            }
        }
        
        /** WAP connection initialization */
        bWapJava = getProperty(new String(new byte[]{}), false);
        // The WAP-related settings, including the support URL and the optional YourCraft setup,
        // are read only when this boolean item is true.
        if (bWapJava)
        {
            // getSupportStr returns null unless its enabling flag is set and the game, provider
            // and language ids were all loaded by initGameTexts.
            strSupportURL = getSupportStr();
            final String umg = "";
            strWapUrl = getPropertyNoEmpty(umg);
            // A value that does not begin with Render.str_httpSlash is treated as the name of a
            // JAD attribute. It is rewritten as a "JADPRP-" redirect and read again, so strWapUrl
            // becomes that attribute's value, or null if the attribute is missing.
            if (strWapUrl != null && !strWapUrl.startsWith(new String(Render.str_httpSlash)))
            {
                setProperty(umg, STRMAN_JADPRP + strWapUrl);
                strWapUrl = getPropertyNoEmpty(umg);
            }
            strDefenceWapUrl = strWapUrl;
            
            bShowServerAd = getProperty(STRMAN_SERVER_AD, false);
            
                // YourCraft is set up only in the full version, when the HCOC flag is set, and
                // when add-money SMS parameters were found above.
                if (! Render.isDemoVersion() && getProperty("HCOC", false) && strSMSAddMoneyParams != null)
                {
                    // The YCPRP item is hex-decoded with the same xorer as ADDCRD and then removed
                    // from the table, so a later call finds nothing under that key and passes
                    // null.
                    String key = new String(YCPRP);
                    String s = getProperty(key) == null ? null : new String(YourCraft.hexToBytes(getProperty(key), GreatCanvas.iDefenceSMSXorer, false));
                    strman_items.remove(key);
                    // In the first array each index matches the PHC error number in the constant
                    // name: index 0 is the server connection error, indexes 1 to 7 and 10 and 13
                    // are the numbered errors, and the other slots are null. The second array
                    // lists button and field labels in a fixed order.
                    YourCraft.init(
                            midlet,
                            new String[] {
                                DrawText.textsAll[1][STR1_SERVER_CONNECT_ERROR],
                                DrawText.textsAll[3][STR_PHC_ERROR_1],
                                DrawText.textsAll[3][STR_PHC_ERROR_2],
                                DrawText.textsAll[3][STR_PHC_ERROR_3],
                                DrawText.textsAll[3][STR_PHC_ERROR_4],
                                DrawText.textsAll[3][STR_PHC_ERROR_5],
                                DrawText.textsAll[3][STR_PHC_ERROR_6],
                                DrawText.textsAll[3][STR_PHC_ERROR_7],
                                null, 
                                null,
                                DrawText.textsAll[3][STR_PHC_ERROR_10],
                                null,
                                null,
                                DrawText.textsAll[3][STR_PHC_ERROR_13]
                            },
                            new String[] {
                                DrawText.textsAll[3][STR_LOGIN],
                                DrawText.textsAll[3][STR_REGISTER],
                                DrawText.textsAll[3][STR_OK],
                                DrawText.textsAll[3][STR_CANCEL],
                                DrawText.textsAll[3][STR_NAME],
                                DrawText.textsAll[3][STR_PASSWORD],
                                DrawText.textsAll[3][STR_PASSWORD_REPEAT],
                                DrawText.textsAll[3][STR_EMAIL],
                                DrawText.textsAll[3][STR_SHOW_PASSWORD],
                                DrawText.textsAll[3][STR_PASSWORD_RECOVERY],
                                DrawText.textsAll[3][STR_PHONE_NUMBER]
                            },
                            strLangID, new String(GAME_NAME_4_SERGEY), strGameID, getProperty("", false),
                            getProperty("HCOCL", false), 2, s
                    );
                    // In local account mode the support link is dropped, so no support URL is
                    // offered.
                    if(YourCraft.bLocalAccountMode) 
                    {
                        strSupportURL = null;
                    }
                }
        }
        
        try
        {
            // Any failure here, such as a missing item or a decode error, is swallowed and leaves
            // defenceSMSParams null. Because parseSmsParams reads bSmsJava and strSMSC, it has to
            // run after the SMS block above.
            defenceSMSParams = parseSmsParams(
                getPropertyNoEmpty(new String(new byte[]{})));
        }
        catch ( Exception e)
        {
        }
    }
        

    /**
     * Loads the strings resource once, then turns sequential "type_index" items into the
     * DrawText.textsAll arrays. After that it reads the common id items and, when the gmgPlayerX
     * item equals 1, works out the GMG URL.
     */
    public static void initGameTexts()
    {
        try
        {
            // A failed read is ignored, so a missing or unreadable resource leaves the table with
            // only whatever strman_init managed to store.
            strman_init("", true, STRMAN_SINGLE_LANG);
        }
        catch (IOException e)
        {
        }
        
        System.gc();
        pause(10);
        
        // One vector is reused for every text type; it is emptied after each conversion to an
        // array.
        Vector vecArr = new Vector(200);
        for (int text_type=0; text_type < DrawText.textsAll.length; text_type++)
        {
            // Indexes are read from 0 until the first missing key. With items "1_0", "1_1" and
            // "1_3", textsAll[1] gets length 2, and "1_3" stays in the table untouched.
            for (int i=0; ; i++) // copy strings by sequence
            {
                final String key = "" + text_type + "_" + i;
                final Object objVal = strman_items.get(key);
                if (objVal == null)
                {
                    DrawText.textsAll[text_type] = vector2strArray(vecArr);
                    vecArr.removeAllElements();
                    break;
                }
                // Removing each copied item frees memory, and a second run of this loop does not
                // copy the same strings again.
                strman_items.remove(key); // save memory, guarantee to get array without empty strings
                vecArr.addElement(objVal);
            }
            
            System.gc();
            pause(10);
        }
        
        /** Load common game parameters */
        strGameID = getProperty(STRMAN_GAME_ID);
        strProvID = getProperty(STRMAN_PROV_ID);
        strLangID = getProperty(STRMAN_LANG_ID);
        strProductID = getProperty(STRMAN_PROD_ID);
        strPortID = getProperty(STRMAN_PORT_ID);
        // bSupportPause and the default-font flag are set on every call, falling back to false and
        // true respectively when the items are missing.
        bSupportPause = getProperty("", false);
        final boolean isDefaultFont = getProperty(STRMAN_DEFFNT, true);
        ImageFont.defaultFont = isDefaultFont;
        
        /** Load GMG properties */
        gc();
        // The GMG block runs only when the gmgPlayerX item parses to exactly 1; any other number,
        // a missing item or a non-number skips it.
        if( getProperty(GMG_URL, 0) == 1 ) // GMG set
        {
            String GG_SW_PROPERTY  = "";
            String GG_URL_PROPERTY = "";

            boolean GMG_Mode = false;
            String GMG_URL = "";
            try
            {
                // The settings file uses the same "name: value" shape as the strings resource: the
                // value starts two characters after the colon, and only '\r' ends a line.
                DataInputStream settingsStream = getDataInputStream(getResourceAsStream("/GMG/GMG_settings.txt"));
                if(settingsStream != null)
                {
                    try
                    {
                        while (true)
                        {
                            // readLine returns null on an empty line as well as at end of stream,
                            // so a blank line stops the scan early.
                            String line = readLine(settingsStream, false);
                            if (line == null) break;
                            int sepIndex = line.indexOf(':');
                            if(sepIndex > -1)
                            {
                                String settingName = line.substring(0, sepIndex);
                                if(settingName.equals(GG_SW_PROPERTY))
                                {
                                    // Only the exact value "Off" clears the mode; any other value
                                    // except the one compared on the next line leaves it as it
                                    // was.
                                    String value = line.substring(sepIndex + 2, line.length());
                                    if(value.equals("Off")) GMG_Mode = false;
                                    else if(value.equals("")) GMG_Mode = true;
                                }
                                // When the URL setting appears more than once, the last line wins.
                                if(settingName.equals(GG_URL_PROPERTY)) GMG_URL = line.substring(sepIndex + 2, line.length());
                            }
                        }
                    }
                    catch (EOFException e)
                    {
                    }
                    // This close is skipped if the loop throws something other than EOFException;
                    // the outer catch then swallows that exception.
                    settingsStream.close();//release stream
                }
            }
            catch(Exception e){            
            }
            // A JAD attribute takes priority over a system property of the same name, and either
            // one overrides what the settings file said.
            String midletProperty = midlet.getAppProperty(GG_SW_PROPERTY);
            if(midletProperty==null) midletProperty = System.getProperty(GG_SW_PROPERTY);
            // When neither source has a value, the file result stands. An "Off" value forces the
            // mode off whatever the file said.
            if(midletProperty != null)
            {
                if (midletProperty.equals("Off")) GMG_Mode = false;
                else if (midletProperty.equals(""))
                {
                    // The URL is taken from the JAD attribute or system property only in this
                    // branch, and setting it also switches the mode on.
                    midletProperty = midlet.getAppProperty(GG_URL_PROPERTY);
                    if(midletProperty==null) midletProperty = System.getProperty(GG_URL_PROPERTY);                    
                    if(midletProperty != null)
                    {
                        GMG_Mode = true;
                        GMG_URL = midletProperty;
                    }
                }
            }
            // The table always receives an entry here, and an empty value is stored when the mode
            // is off or no URL was found.
            if (GMG_Mode && GMG_URL.length()>0)
            {
                setProperty("", GMG_URL);
            }
            else
            {
                setProperty("", "");
            }
        }
    }

    /**
     * Read application version
     */
    public static final void initVersion()
    {
        // Every call adds 2 to the shared xorer. Hex-decoded items read after this point, such as
        // ADDCRD and the defence SMS parameters, therefore depend on this method having run
        // exactly once before them.
        GreatCanvas.iDefenceSMSXorer += 2;
        
        // A missing application property keeps the current strVersion, which starts as "1.0.0".
        final String tmp_strVersion = midlet.getAppProperty(new String(new byte[]{}));
        if (tmp_strVersion != null)
        {
            strVersion = tmp_strVersion;
        }
        
        // The text is rebuilt from strVersion on every call, so repeat calls do not stack
        // suffixes. For example, version "1.0.0" with provider id "X" gives "1.0.0 (X)"; it stays
        // "1.0.0" if strProvID has not been loaded yet.
        strVersionPROVID = strVersion;
        if (com.jalrorel.game.artofwar2.s1.Porting.strProvID != null)
        {
            strVersionPROVID += (" (" + strProvID + ")");
        }
    }

    public static void destroy()
    {
        midlet = null;
    }

    /**
     * Reads one line, either as a Java modified-UTF string or as raw bytes that are widened to
     * chars one by one without charset decoding.
     */
    public static final String readLine( final DataInputStream in, final boolean isJavaUTF ) throws IOException
    {
        String s;
        
        if ( isJavaUTF )
        {
            s = in.readUTF();
        }
        else
        {
            StringBuffer buf = new StringBuffer();
            try
            {
                do
                {
                    // Any exception, including end of stream, ends the line quietly and keeps the
                    // characters read so far.
                    final byte ch = in.readByte();
                    if ( ch == '\r' )
                    {
                        // The byte after '\r' is dropped without being checked, which assumes CRLF
                        // line ends. A lone '\n' is kept inside the line.
                        in.readByte(); 
                        break;
                    }
                    buf.append((char)ch);
                }
                while(true);
            }
            catch (final Exception e) {}
            
            // An empty line and end of stream both return null, and callers treat that as the end
            // of the data.
            s = buf.length() > 0 ? buf.toString() : null;
        }
        
        return s;
    }


    // Translation manager logic for load / get strings on runtime

        private static final char STRMAN_DELIMITER = ':';

        /**
         * File with translated messages consist from strings in
         * "ItemName : Value" format separated by new line
         * @param fileName name of strings resource file
         * @param isJavaUTF lines are stored in Java UTF format
         * @param strLang language suffix of translatable items
         */
        public static void strman_init(
            String fileName, final boolean isJavaUTF, String strLang
        )
            throws IOException
        {
            // Both flags come from the same comparison, so they are always equal. The branches
            // below therefore either stop at the first translation item, or store only translation
            // items whose names end with strLang.
            final boolean bSettingsOnly = "".equals(strLang);
            final boolean bSingleLang = "".equals(strLang);
    // main strman initialization
            if( strman_items.size() == 0 )
            {
                // On the first load only, two fixed entries are stored under non-ordinary keys:
                // the midlet object itself and the converted trialLogicHTKeyArr. Render.htMain is
                // then pointed at this same table, so both names share all later changes.
                strman_items.put( midlet, new String(Render.str_c2AndroidCRC));
                strman_items.put( GreatCanvas.trialLogicHTKeyArr, GreatCanvas.TRIAL_LOGIC_ARR);
                Render.htMain = strman_items;
            }

            final DataInputStream reader
                     = getDataInputStream(getResourceAsStream(fileName));
                 
            try
            {
                if ( reader != null )
                {
                    while( true )
                    {
                        String line = readLine(reader, isJavaUTF);
                        if (line == null) break; // empty line or end of file
                        
                        // Lines without ':' are skipped. The first ':' splits the line, so any
                        // later colons stay in the value.
                        final int index = line.indexOf(STRMAN_DELIMITER);
                        
                        if ( index > -1 )
                        {
                            String name = line.substring(0, index);
                            // The value starts two characters after the colon, which skips one
                            // separator character. "ABC: x y" gives name "ABC" and value "x y",
                            // while "ABC:x" gives an empty value.
                            final String value = line.substring(index+2, line.length());
                                
                            // A translation item has 'T' first and '_' third. A name shorter than
                            // three characters throws StringIndexOutOfBoundsException; the reader
                            // is still closed in finally, and the exception propagates to the
                            // caller.
                            final boolean bTranslateProp = (name.charAt(0) == 'T' && name.charAt(2) == '_');
                            // In settings mode the scan stops at the first translation item, which
                            // assumes all settings come before the translations in the file.
                            if (bSettingsOnly)
                            {
                                /* settings precede translations */
                                if (bTranslateProp) break;
                            }
                            else
                            {
                                // In language mode the settings lines are skipped and only
                                // translation items are kept.
                                if (! bTranslateProp) continue;
                                /* in multilang mode
                                   we get only right language */
                                if (!bSingleLang)
                                {
                                    // The language suffix is removed before the item is stored.
                                    // With strLang "_EN", the item "T0_1_EN" is stored as "T0_1",
                                    // and items for other languages are ignored.
                                    if (name.endsWith(strLang))
                                    {
                                        name = name.substring(0, name.length() - strLang.length());
                                    }
                                    else
                                    {
                                        continue;
                                    }
                                }
                            }
                            // A later line with the same name replaces the earlier value.
                            strman_items.put(name, value);
                        }
                    }
                }
            }
            catch( EOFException e ) {}
            finally
            {
                // The reader is closed on both normal and exceptional exit; EOFException, which
                // readUTF throws at end of stream, counts as a normal end.
                if ( reader != null ) reader.close();
            }
        }

        /**
         * A stored value beginning with this prefix is a redirect: the rest of the value, trimmed,
         * is the name of a JAD attribute to read.
         */
        private static String STRMAN_JADPRP = "JADPRP-";
        /**
         * Return value of item with specified name
         * @param key item name
         * @return Item value
         */
        public static String getProperty( final String key )
        {
            // Every other getter and the typed variants go through this lookup, so each of them
            // follows redirects.
            String ret = (String) strman_items.get(key);
            if (ret != null && ret.startsWith(STRMAN_JADPRP))
            {
                try
                {
                    // For example, "JADPRP- MIDlet-Version" returns
                    // getAppProperty("MIDlet-Version"). Any failure, including a null midlet,
                    // yields null as if the item were absent.
                    ret = midlet.getAppProperty(ret.substring(STRMAN_JADPRP.length()).trim());
                    
                }
                catch( Throwable thr)
                {
                    ret = null;
                }
            }
            return ret;
        }
        
        /**
         * Return value of item with specified name, when not exist, return defValue
         * @param key item name
         * @param defValue default value for non-exists item
         * @return Item value
         */
        public static String getProperty( String key, String defValue )
        {
            // The default is used only for a missing item; an empty string is returned as it is.
            String ret = getProperty(key);
            return (ret == null) ? defValue : ret;
        }
        
        /**
         * Return integer value of item with specified name
         * @param key item name
         * @return Item value
         */
        public static int getProperty( String key, int defValue )
        {
            {
                try
                {
                    // The key is compared by reference, not with equals. Only the exact String
                    // object held in Ai.strDefenceParamID[3] triggers this step, which zeroes the
                    // counter; any exception here is ignored.
                    if (key == Ai.strDefenceParamID[3])
                    {
                        midlet.canv.ai.lDefencePlusChek -= midlet.canv.ai.lDefencePlusChek;
                    }
                }
                catch(Exception e)
                {
                }
            }
            final String val = getProperty(key);
            if (val == null) return defValue; 
            // A value that is not a decimal integer, such as "12a", returns the default, just like
            // a missing item.
            try {return Integer.parseInt(val);} catch(Exception ex) {}
            return defValue;
        }
        
        /**
         * Return boolean value of item with specified name
         * @param key item name
         * @return Item value
         */
        public static boolean getProperty( String key, boolean defValue )
        {
            final String val = getProperty(key);
            if (val == null) return defValue; 
            // Only these three spellings count as true, so "True" or "yes" return false, not the
            // default.
            if ("true".equals(val) || "TRUE".equals(val) || "1".equals(val))
            {
                return true;
            }
            return false;
        }
        
        /**
         * Set value of item with specified name
         * @param key item name
         * @param value item value
         */
        public static void setProperty( final String key, final String value )
        {
            // Stores under the given key directly. A Hashtable rejects null keys and values, so a
            // null value throws NullPointerException.
            strman_items.put( key, value );
        }
        

        /**
         * Return value of item with specified name,
         * null if there is no item or its value is blank
         * @param key item name
         * @return null or Item value for key
         */
        public static String getPropertyNoEmpty( final String key )
        {
            // A value made only of whitespace is reported as missing, so callers can test for null
            // alone.
            String val = getProperty(key);
            if ( val != null && val.trim().length() < 1 )
            {
                val = null;
            }
            return val;
        }

        /**
         * Parse SMS parameters in "regions%numbers%prefixes%prices" format,
         * each part is a '|' separated list
         * @param smsParams string to parse
         * @param smsC SMS center number used to choose the region
         * @return [region, number, prefix, price] or null
         */
        public static String[] parseSMSParams( String smsParams, String smsC )
        {
            // Returns null for a missing string, for a part count other than four, or when the
            // four lists differ in length.
            String[] ret_val = null;
            if (smsParams == null) return null;

            final String[] strAllParams = splitValue(smsParams, '%');
            if (strAllParams == null || strAllParams.length != 4) return null;

            final String[] strRegions = splitValue(strAllParams[0], '|');
            final String[] strNumbers = splitValue(strAllParams[1], '|');
            final String[] strPrefixes = splitValue(strAllParams[2], '|');
            final String[] strPrices = splitValue(strAllParams[3], '|');
            final int arrlen = strRegions.length;
            // For example, "380|7%111|222%A|B%1|2" gives four lists of two items, which is
            // accepted.
            if (strNumbers.length != arrlen || strPrefixes.length != arrlen || strPrices.length != arrlen)
            {
                return null;
            }

            // With a single region the SMS center is not consulted. Slot 0 stays null and the
            // other three are filled only when all of them are non-empty.
            if (strRegions.length == 1)
            {
                if (strNumbers[0].length() > 0 && strPrefixes[0].length() > 0 && strPrices[0].length() > 0)
                {
                    ret_val = new String[4];
                    ret_val[1] = strNumbers[0];
                    ret_val[2] = strPrefixes[0];
                    ret_val[3] = strPrices[0];
                }
            }
            else if (smsC != null && smsC.length() > 0)
            {
                // Regions are tried in order, and the first one that prefixes the SMS center wins.
                // With SMS center "380501234567" the example above yields {"380","111","A","1"}.
                for (int i = 0; i < strRegions.length; i++)
                {
                    if (smsC.startsWith(strRegions[i]))
                    {
                        if (strNumbers[i].length() > 0 && strPrefixes[i].length() > 0 && strPrices[i].length() > 0)
                        {
                            ret_val = new String[]{ strRegions[i], strNumbers[i], strPrefixes[i], strPrices[i] };
                        }
                        // The search stops at the first matching region even when its fields are
                        // empty, so a later region is never tried and null is returned.
                        break;
                    }
                }
            }

            // When found, the optional HC-MP-suffix JAD attribute is appended to the prefix after
            // a space, giving "A sfx" for suffix "sfx".
            if (ret_val != null)
            {
                try
                {
                    final String strHC_MP_suffix = midlet.getAppProperty("HC-MP-suffix");
                    if (strHC_MP_suffix != null && strHC_MP_suffix.length() > 0)
                    {
                        ret_val[2] += " " + strHC_MP_suffix;
                    }
                }
                catch (final Throwable thr) {}
            }
            return ret_val;
        }
  
        /**
         * Convert delimeted string to array of strings
         * @param Value string to devide
         * @param Delimeter delimeter char
         * @return Array of devided strings
         */
        public static String[] splitValue( String Value, char Delimeter )
        {
            // Starts from one piece and adds one per delimiter, so "a|b||c" gives four pieces,
            // {"a","b","","c"}, and an empty string gives {""}. A null Value throws
            // NullPointerException.
            int ValuesLen = 1;

            for( int i = 0; i < Value.length(); i++ )
            {
                if( Value.charAt(i) == Delimeter ) ValuesLen++;
            }

            String[] Values = new String[ValuesLen];
            
            // Pieces are cut from the right end: each pass takes the text after the last delimiter
            // and then shortens Value to the text before it.
            while( --ValuesLen > 0 )
            {
                Values[ValuesLen] = Value.substring( Value.lastIndexOf(Delimeter)+1 );
                Value = Value.substring( 0, Value.lastIndexOf(Delimeter) );
            }

            // What is left after all cuts is the text before the first delimiter.
            Values[0] = Value;
            return Values;
        }

        /**
         * Returns false for a null URL or when the request throws. Otherwise it returns the MIDP
         * platformRequest result, where true means the MIDlet must exit before the request is
         * carried out.
         */
        public static boolean platformRequest( String URL )
        {
            if( URL == null ) return false;
            
            boolean ret = false;
            // Sleeps 20 ms before handing the URL to the platform.
            pause(20);
            try {ret = midlet.platformRequest(URL);} catch (Exception e) {}
            return ret;
        }

    /**
     * Country by SMS center prefix or by mobile country code
     * @param strDefault value returned when country is unknown
     * @return country
     */
    public String getCountry(String strDefault)
    {
        final String[][] smscCodes = { {"380", ""}, {"7", ""} };
        final String[][] mccCodes = { {"255", ""}, {"250", ""} };
        String ret_val = strDefault;
        String mcc = null;
        // The SMS center prefix is checked first, after dropping any '+'. The mobile country code
        // is consulted only when no prefix matches or no SMS center is available.
        String smsc = getSMSC();
        if (smsc != null)
        {
            if (smsc.startsWith("+")) smsc = smsc.substring(1);
            for (int i = 0; i < smscCodes.length; i++)
            {
                if (smsc.startsWith(smscCodes[i][0]))
                {
                    ret_val = smscCodes[i][1];
                    return ret_val;
                }
            }
        }
        try
        {
            // Some platforms throw on unknown system properties, so any throwable is treated as
            // "no code".
            mcc = System.getProperty("System.MCC");
        }
        catch (final Throwable thr) {}
        // Unlike the prefix match above, the country code must match exactly.
        if (mcc != null)
        {
            for (int i = 0; i < mccCodes.length; i++)
            {
                if (mcc.equals(mccCodes[i][0]))
                {
                    ret_val = mccCodes[i][1];
                    return ret_val;
                }
            }
        }
        return ret_val;
    }

    /**
     * Wraps text greedily at spaces and newlines so that each line measures at most textWidth
     * pixels in pFont. A single word wider than that is cut by character count. A textWidth of
     * zero or less returns an empty Vector, and any exception ends the wrapping with the lines
     * found so far.
     */
    public static Vector splitText(int textWidth, String textToSplit, final ImageFont pFont)
    {
        final char[] breakChars = {};

        // '&' marks a forced line break in the source texts.
        textToSplit = textToSplit.replace('&', '\n');

        Vector vLines = new Vector();
        // lineEnd marks the end of the last piece that fit. It starts at -1, so the first line
        // begins at index 0.
        if (textWidth > 0)
        {
            int lineEnd = -1;
            int lineCount = 0,
            lineStart,
            condLineEnd,
            endlPos,
            lineWidth;
            
            try
            {                    
                boolean breakWord = false;            
                do
                {
                    // After a forced cut, the next line begins at the cut character itself.
                    // lineEnd is moved back one so that the word search resumes at that position.
                    if (!breakWord)
                        lineStart = lineEnd + 1;
                    else
                    {
                        breakWord = false;
                        lineStart = lineEnd;
                        lineEnd = lineEnd - 1;
                    }

                    do
                    {
                        // The next candidate end is the nearer of the next space and the next
                        // newline, or the text end when neither exists.
                        condLineEnd = textToSplit.indexOf(" ", lineEnd+1);
                        if (condLineEnd == -1)
                            condLineEnd = textToSplit.length();
                        endlPos = textToSplit.indexOf("\n", lineEnd+1);
                        if (endlPos == -1)
                            endlPos = textToSplit.length();
                        if (endlPos < condLineEnd)
                            condLineEnd = endlPos;
                        // The width is measured from lineStart up to the candidate end. When it
                        // exceeds textWidth, the line ends at the last candidate that fit.
                        lineWidth = pFont.stringWidth(textToSplit.substring(lineStart, condLineEnd));
                        if (lineWidth > textWidth)
                        {
                            // lineEnd is still before lineStart only when the very first word of
                            // the line does not fit, so that word has to be cut.
                            if (lineEnd < lineStart) // too long word!!!!
                            {
                                // This loop counts how many characters from lineStart measure
                                // under textWidth; the cut point is placed one character before
                                // that count.
                                int index = 0;
                                for (index=0; lineStart + index < textToSplit.length()
                                    && pFont.stringWidth(textToSplit.substring(lineStart, lineStart + index)) < textWidth; index++);

                                final String delim_test = textToSplit.substring(lineStart, lineStart + index - 1);
                                for (int delim_i = index - 1; delim_i > 0; delim_i--)
                                {
                                    for (int ch_i = 0; ch_i < breakChars.length; ch_i++)
                                        if (delim_test.charAt(delim_i - 1) == breakChars[ch_i])
                                        {
                                            index = delim_i + 1;
                                            delim_i = 0;
                                            break;
                                        }
                                }
                                // The line ends just before the cut point, and breakWord makes the
                                // next pass start its line there.
                                lineEnd = lineStart + (index - 1);
                                breakWord = true;
                            }
                            break;
                        }
                        // The candidate fits, so the line is extended to it. The inner loop stops
                        // once it reaches a newline or the end of the text.
                        lineEnd = condLineEnd;
                    }
                    while(lineEnd != endlPos && lineEnd != textToSplit.length());
                    if ( vLines != null )
                    { 
                        // The stored line excludes the space or newline at lineEnd, and the next
                        // line starts after it.
                        vLines.addElement(textToSplit.substring(lineStart, lineEnd));
                    }
                    lineCount++;
                }
                while (lineEnd < textToSplit.length());
            } catch (final Exception e) {}
        }
        return vLines;
    } 

    /**
     * Replace substring in string
     * @param src Source string with substrings to replace
     * @param find Substring to find and than replace
     * @param replace String to plase instead of find substring
     * @return With substrings replaced string
     */
    public static String stringReplace( final String src, final String find, String replace )
    {
        if (src == null) return null;
        if (find == null) return src;
        String retVal = src;
        int iPos;
        // A null replacement deletes every match.
        if (replace == null) replace = "";

        try
        {
            // Each pass searches the whole current result again from index 0 and replaces the
            // first match. For example, replacing "x" with "ab" turns "x-x" into "ab-x", then into
            // "ab-ab".
            while ((iPos = retVal.indexOf(find)) >= 0)
            {
                retVal = retVal.substring(0, iPos) + replace + retVal.substring(iPos + find.length());
            }
        }
        catch (final Exception e){}

        return retVal;
    }

    /**
     * Returns null before init has set midlet, so strman_init and the GMG settings read see no
     * data in that state.
     */
    public static InputStream getResourceAsStream(final String name)
    {
        return midlet == null ? null : GetResource.getResourceAsStream(name, midlet);
    }

    private static byte[] str_smsc = {};
    /**
     * Reads the SMS center number from the system property named by str_smsc. It returns null when
     * the platform has none or throws on the lookup.
     */
    public static String getSMSC() 
    {
        String ret_val = null;
        try
        {
            ret_val = System.getProperty( new String(str_smsc) );
        }
        catch( final Throwable thr)
        {
        }
        return ret_val;
    }

    public static void pause(long ms)
    {
        // Never sleeps less than 3 ms; an interrupt ends the sleep early without an error.
        try {Thread.sleep(ms < 3 ? 3 : ms);} catch (final InterruptedException ie) {}
    }
    /**
     * Asks for garbage collection, then sleeps 50 ms to give the collector time to run.
     */
    public static void gc()
    {
        System.gc();
        pause( 50 );
    }

    /**
     * Always returns a new wrapper, even for a null stream, so callers' null checks on the result
     * never fire. A null stream fails only when it is read.
     */
    public final static DataInputStream getDataInputStream( final InputStream is )
    {
        return new DataInputStream(is);
    }

    /**
     * Every element must be a String, or the cast throws ClassCastException.
     */
    public static String[] vector2strArray(final Vector v)
    {
        final int iVSize = v.size();
        final String[] retval = new String[iVSize];
        for (int i = 0; i < iVSize; i++) retval[i] = (String)v.elementAt(i);
        return retval;
    }

    /**
     * Every element must be an Integer, or the cast throws ClassCastException.
     */
    public static int[] vector2iArray(final Vector v)
    {
        final int iVSize = v.size();
        final int[] retval = new int[iVSize];
        for (int i = 0; i < iVSize; i++) retval[i] = ((Integer)v.elementAt(i)).intValue();
        return retval;
    }

    /**
     * Decodes modified-UTF bytes. When pre_size is false, it first adds the two-byte big-endian
     * length header that readUTF expects. A null array gives "", and malformed data gives null.
     */
    public final static String UTFBytes2String(byte[] src, boolean pre_size)
    {
        if (src == null) return "";
        if (! pre_size)
        {
            // For 5 bytes the header is 0x00 0x05. Only the low 16 bits of the length fit in the
            // header, so arrays longer than 65535 bytes do not decode fully.
            int size = src.length;
            byte[] tmpBytes = new byte[src.length + 2];
            tmpBytes[0] = (byte)((size >> 8) & 0xff);
            tmpBytes[1] = (byte)(size & 0xff);
            System.arraycopy(src, 0, tmpBytes, 2, src.length);
            src = tmpBytes;
        }
        String s = null;
        try
        {
            // readUTF consumes only the length given in the header, so any bytes after it are
            // ignored.
            s = new DataInputStream(new ByteArrayInputStream(src)).readUTF();
        }
        catch (final IOException e) {}
        
        return s;        
    }

    /**
     * string item in strman for get DEFENDED SMS parameters  
     */
    private static final byte[] YCPRP = {};

    /**
     * Holds both settings and translations. Render.htMain refers to this same table once
     * strman_init has run, so removals here are visible there too.
     */
    public static final Hashtable strman_items = new Hashtable();

    /**
     * parse DEFENDED SMS parameters xored with GreatCanvas.iDefenceSMSXorer
     * @param xoredString - string for parse 
     * @return parsed SMS parameters or null
     */
    static String[] parseSmsParams(final String xoredString)
    {
        String[] params = null;
        // The hex text is decoded with the shared xorer, whose value depends on initVersion having
        // run. The result must hold one readUTF string of fields separated by '|'.
        byte[] byteBuf = YourCraft.hexToBytes(xoredString, GreatCanvas.iDefenceSMSXorer, true);
        
        final ByteArrayInputStream bais = new ByteArrayInputStream(byteBuf);
        final DataInputStream dis = new DataInputStream(bais);
        String str = null;
        String[] temp = null;
        try 
        {
            // Any read failure returns null; the finally block still closes both streams.
            str = dis.readUTF();
        }
        catch (final Exception e) {return null;}
        finally
        {
            try
            {
                dis.close();
                bais.close();
            }
            catch (final Exception e) {}
        }
        temp = splitValue(str, '|');
        // Fewer than eight fields leave params null. Slots 0 and 1 are copied as they are, and
        // slot 1 is extended below.
        if (temp.length > 7)
        {
            params = new String[6];
            params[0] = temp[0];
            params[1] = temp[1];
            // SMS mode takes slots 4 and 5 from fields 5 and 6. Otherwise slot 4 comes from field
            // 7, and slots 2, 3 and 5 stay null unless the ten-field branch fills slots 2 and 3.
            if (bSmsJava)
            {
                params[4] = temp[5];
                params[5] = temp[6];
            }
            else params[4] = temp[7];
            // With exactly ten fields, fields 3, 4, 8 and 9 are ';' lists of numbers, SMS texts,
            // country prefixes and prices, matched by position.
            if (temp.length == 10)
            {
                String smsCC = Porting.strSMSC;
                if (smsCC == null) return null;
                if (smsCC.startsWith("+")) smsCC = smsCC.substring(1);
                
                final String[] numbers = splitValue(temp[3], ';');
                final String[] sms = splitValue(temp[4], ';');
                final String[] countries = splitValue(temp[8], ';');
                final String[] prices = splitValue(temp[9], ';');
                
                // The first country prefix that starts the SMS center, without '+', selects that
                // position. With no SMS center or no match, the result is null.
                for (int i = 0; i < countries.length; i++)
                {
                    if (smsCC.startsWith(countries[i]))
                    {
                        // For number "1234" and price "5", slot 1 gains "1234 (5)." and, in SMS
                        // mode, a space and field 2.
                        params[1] += numbers[i];
                        params[1] += " (" + prices[i] + ").";
                        if (Porting.bSmsJava)
                        {
                            params[1] += " " + temp[2];
                        }
                        
                        // Slot 2 receives the chosen number and slot 3 the matching SMS text.
                        params[2] = numbers[i];
                        params[3] = sms[i];
                        
                        return params;
                    }
                }
                return null;
            }
            else if (bSmsJava)
            {
                params[1] += " " + temp[2];
                params[2] = temp[3];
                params[3] = temp[4];
            }
        }
        return params;
    }

    /*
     * check correctness of the JAR URL
     */
    static int qVerifyURL()
    {
        // The random delay is used as a sign-carrying result. It is negated when the reference
        // value is missing, and otherwise combined with the URL comparison below.
        int iRet = Render.getRandomDelay();
        String strPropertyValue = (String) strman_items.get(new String(ImageFont.URL_DEFENCE_PARAM));
        // With no reference value in the table, the negated delay is stored under the key built
        // from str_b8JarURL and returned.
        if (strPropertyValue == null)
        {
            iRet = -iRet;
            strman_items.put( new String(Render.str_b8JarURL), "" + iRet);
        }
        else
        {
            try
            {
                // The same key string serves as the JAD attribute name here and, below, as the
                // table key and as the mask for the URL.
                String strProp = new String(Render.str_b8JarURL), strURL = midlet.getAppProperty(strProp);
                // The stored reference is hex-decoded with iDefence_xorParam. It may list several
                // expected host fragments separated by '$'.
                String hexURLEtalon = new String(YourCraft.hexToBytes(strPropertyValue, GreatCanvas.iDefence_xorParam, false));
                int countDiff = 0;
                // When the decoded reference equals the fixed str_bbFileSlash text, nothing more
                // is computed or stored, and the delay is returned unchanged.
                boolean isCorrect = hexURLEtalon.equals(new String(Render.str_bbFileSlash));
                if( !isCorrect )
                {
                    if( strURL.startsWith(new String(Render.str_httpSlash)) && strURL.startsWith(new String(Render.str_httpSlash)) )
                    {
                        if(strURL.startsWith(new String(Render.str_httpSlash)))
                        {
                            strURL = strURL.substring(Render.str_httpSlash.length);
                        }
                        if(strURL.startsWith(new String(Render.str_httpsSlash)))
                        {
                            strURL = strURL.substring(Render.str_httpsSlash.length);
                        }
                        // After the scheme prefix is removed, the first '/' piece is the host
                        // part. The check passes when that host contains any of the expected
                        // fragments.
                        String[] urlArray = splitValue(strURL,'/');
                        String[] strURLEtalon = splitValue(hexURLEtalon, '$');
                        for(int i = 0; i < strURLEtalon.length; i++)
                        {
                            if(urlArray[0].indexOf(strURLEtalon[i]) >= 0)
                            {
                                isCorrect = true;
                                break;
                            }
                        }
                    }
                    // Each URL character is ANDed with the key character at the same position,
                    // with the key repeated cyclically, and positions where the result is zero are
                    // counted.
                    byte[] tmp = new byte[strURL.length()];
                    for (int i = 0, ii = 0; i < tmp.length; i++, ii++)
                    {
                        if (ii >= strProp.length())
                        {
                            ii = 0;
                        }
                        tmp[i] = (byte) ((int) strProp.charAt(ii) & (int) strURL.charAt(i));
                        if (tmp[i] == 0)
                        {
                            countDiff ++;
                        }
                    }
                    // Only a passing check changes the result, to -(key length × zero count) -
                    // delay. For a 10-character key, 2 zero positions and delay 5, that gives -25.
                    // A failing check stores the delay unchanged.
                    if (isCorrect)
                    {
                        iRet = -(strProp.length() * countDiff) - iRet;
                    }
                    // The result is written to the table under the attribute name, so later
                    // getProperty calls on that name see it.
                    strman_items.put(strProp, "" + iRet);
                }
            }
            catch(Exception e){}
        }
        return iRet;
    }

    /**
     * Filled by initConnectionParams from parseSmsParams; it stays null when that item is missing
     * or cannot be decoded.
     */
    public static String[] defenceSMSParams = null;
    public static final byte[] GAME_NAME_4_SERGEY = {};
    /**
     * Builds one '0' or '1' character per id in Ai.strDefenceParamID, in array order.
     */
    public static String getDefenceSMSPostfix()
    {
        // ai defence parameters as a string of 0/1 flags
        String ret_val = "";
        for (int i = 0; i < Ai.strDefenceParamID.length; i++)
        {
            // The default i + 3 is always positive, so a missing item counts as 1. For three ids
            // with values "0", missing and "5", the result is "011". Reading the id at index 3
            // also triggers the counter reset inside getProperty.
            final int iDefenceParamValue = Porting.getProperty(Ai.strDefenceParamID[i], i + 3) > 0 ? 1 : 0;
            ret_val += "" + iDefenceParamValue;
        }
        return ret_val;
    }
    /**
     * Returns null unless its enabling flag is true and the game, provider and language ids are
     * all loaded. Any exception while building the URL also gives null.
     */
    private static String getSupportStr()
    {
        if (! getProperty("", false)
            || strGameID == null
            || strProvID == null
            || strLangID == null)
        {
            return null;
        }
        
        String s = null;
        try
        {
            String url = getPropertyNoEmpty(STRMAN_SUPPORT_URL);
            // The SPRTURL item is preferred; a missing or blank item falls back to the UPDATE_URL
            // bytes.
            if (url == null) url = new String(UPDATE_URL);
            String url2 = new String(GAME_NAME_UPD);
            long msec = System.currentTimeMillis();
            // The checksum covers the game name bytes, the three ids, the current time in
            // milliseconds and the version. The same time value is placed in the encoded text, so
            // each call produces a different URL.
            long crc32 = CRC32.calculate(url2 + strGameID + strLangID + strProvID + msec + Porting.strVersion);
            // The query part is Base64-encoded and appended to the base URL, and the result is
            // returned as the full support address.
            url2 = Base64Coder.encodeString("" + strGameID + "&lng=" + strLangID + "" + strProvID + "&port=" + crc32 + "" + msec + "" + Porting.strVersion );

            s = url + url2;
        }
        catch(Exception e){}
        return s;
    }

    public static final byte[] GAME_NAME_UPD = {};
    private static final byte[] UPDATE_URL = {};

    public final static void DEBUG_SHOW_STRING1(String str, long pause)
    {
    }
    /**
     * Prints the contents of an Object[], int[] or byte[] array, each element on its own line.
     */
    public final static void DEBUG_PRINT_ARR(final Object arr)
    {
        if (arr == null)
        {
            System.out.println("\nObject is NULL");
            return;
        }

        // Each block tries one cast and swallows the ClassCastException when the type does not
        // match, so only the block for the actual array type prints. Byte values are printed as
        // signed ints.
        try {
            final Object[] array = ((Object[]) arr);
            final int len = array.length;
            System.out.println("\nObject array, size=" + len);
            for (int i = 0; i < array.length; i++) System.out.println("\t" + array[i]);
            System.out.println("");
        } catch(final Throwable thr) {}

        try {
            final int[] array = ((int[]) arr);
            final int len = array.length;
            System.out.println("\nint array, size=" + len);
            for (int i = 0; i < array.length; i++) System.out.println("\t" + array[i]);
            System.out.println("");
        } catch(final Throwable thr) {}

        try {
            final byte[] array = ((byte[]) arr);
            final int len = array.length;
            System.out.println("\nbyte array, size=" + len);
            for (int i = 0; i < array.length; i++) System.out.println("\t" + (int) array[i]);
            System.out.println("");
        } catch(final Throwable thr) {}
    }
}
