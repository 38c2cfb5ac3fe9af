/*
 * Holds byte and short constants that size text buffers and index the string, text and dialog
 * tables. Within each group every index is the previous one plus the size of the previous section,
 * and the final COUNT entry gives the total.
 */
package com.jalrorel.game.artofwar2.s1;

public final class ConstText  {    
    /**
     * 0x8dF is 2271; none of the hex values cast to short here reaches 32767, so the casts leave
     * them unchanged.
     */
    static final short	MAX_DIALOG_SIZE = (short)0x8dF;
    static final int	MAX_FILE_SIZE_DEV_1 = 15940;
    /**
     * 0x3e44 is 15940, the same as MAX_FILE_SIZE_DEV_1, and DEV_3 copies it, so all three device
     * limits are equal.
     */
    static final short	MAX_FILE_SIZE_DEV_2 = (short)0x3e44;

    static final short MAX_FILE_SIZE_DEV_3 = MAX_FILE_SIZE_DEV_2;

    static final short	MAX_STRING_SIZE = 0x14;
    /**
     * TXT_FILE_SIZE is 13997 and STR_FILE_SIZE is 1163.
     */
    static final short	TXT_FILE_SIZE = (short)0x36ad;
    static final short	STR_FILE_SIZE = (short)0x48b;
    
    
	/**
	 * Strings
	 */
    static final byte	STR_MENU		= 0;
    /**
     * The chain gives UNITS 49, BUILDINGS 63, MISSION 79, MISSION_NAME 87, PLAYER_RANKS 94 and
     * NAMES 101.
     */
    static final byte	STR_UNITS		= STR_MENU + 0x31;
    static final byte	STR_BUILDINGS	= STR_UNITS + 0xE;
    static final byte	STR_MISSION		= STR_BUILDINGS + 0x10;    
    static final byte	STR_MISSION_NAME= STR_MISSION + 8;
    static final byte	STR_PLAYER_RANKS= STR_MISSION_NAME + 7;
    static final byte	STR_NAMES		= STR_PLAYER_RANKS + 7;
    /**
     * Offset from STR_PLAYER_RANKS rather than STR_NAMES, so it is 97, inside the 94 to 100 span
     * before STR_NAMES.
     */
    static final byte	STR_RANKS		= STR_PLAYER_RANKS + 3;
    static final byte	STR_SURNAMES	= STR_NAMES + 4;
    static final byte	STR_STAT		= STR_SURNAMES + 4;
    /**
     * SURNAMES is 105, STAT 109, and COUNT 114.
     */
    static final byte	STR_COUNT		= STR_STAT + 5;
    
    
	/**
	 * Text
	 */    
    static final byte	TXT_ABOUT			= 0;
    static final byte	TXT_HELP			= TXT_ABOUT + 1;
    static final byte	TXT_QUESTIONS		= TXT_HELP + 0xb;
    static final byte	TXT_SMS				= TXT_QUESTIONS + 0xe;
    /**
     * The chain gives QUESTIONS 12, SMS 26, UPGRADES 61, BUILDINGS_INFO 85, UNITS_INFO 94,
     * UPGRADES_INFO 101 and ERASE 125.
     */
    static final byte	TXT_UPGRADES		= TXT_SMS + 0x23;
    static final byte	TXT_BUILDINGS_INFO	= TXT_UPGRADES + 0x18;
    static final byte	TXT_UNITS_INFO		= TXT_BUILDINGS_INFO + 9;	
    static final byte	TXT_UPGRADES_INFO	= TXT_UNITS_INFO + 7;
    static final byte	TXT_ERASE			= TXT_UPGRADES_INFO + 0x18;
    /**
     * TXT_COUNT is 126, so only one more entry fits before a count of 128 no longer fits a byte
     * and compilation fails.
     */
    static final byte	TXT_COUNT			= TXT_ERASE + 1;
    
    
	/**
	 * Dialogs
	 */

    static final short	DLG_PHRASE_COUNT = 0x5f;
    static final byte 	MAX_PHRASE_COUNT = 12;

	static final byte	D0_LEGEND		   = 0;
    static final byte	D0_DIALOG_0        = D0_LEGEND + 1;
    /**
     * D0_DIALOG_FINAL is 5, leaving 2 to 4 for the objective and dialog entries defined below it.
     */
    static final byte	D0_DIALOG_FINAL    = D0_DIALOG_0 + 4;

    static final byte	D0_OBJECTIVE_0     = D0_DIALOG_0 + 1;
    static final byte	D0_DIALOG_1        = D0_OBJECTIVE_0 + 1;
    static final byte	D0_OBJECTIVE_1     = D0_DIALOG_1 + 1;
    
    static final byte	D0_TUTORIAL_0      = D0_DIALOG_FINAL + 1;
    static final byte	D0_TUTORIAL_1      = D0_TUTORIAL_0 + 1;
    static final byte	D0_TUTORIAL_2      = D0_TUTORIAL_1 + 1;
    static final byte	D0_TUTORIAL_3      = D0_TUTORIAL_2 + 1;
    static final byte	D0_TUTORIAL_4      = D0_TUTORIAL_3 + 1;
    
    /**
     * Tutorials 0 to 4 take 6 to 10, so D1_DIALOG_0 is 11 and each later mission follows on:
     * D2_DIALOG_0 15, D3 18, D4 20, D5 26, D6 28.
     */
    static final byte	D1_DIALOG_0        = D0_TUTORIAL_4 + 1;
    static final byte	D1_OBJECTIVE_1     = D1_DIALOG_0 + 1;
    static final byte	D1_DIALOG_FINAL    = D1_OBJECTIVE_1 + 1;
    
    static final byte	D1_TUTORIAL_0      = D1_DIALOG_FINAL + 1;
    
    static final byte	D2_DIALOG_0        = D1_TUTORIAL_0 + 1;
    static final byte	D2_OBJECTIVE_0     = D2_DIALOG_0 + 1;
    static final byte	D2_DIALOG_FINAL    = D2_OBJECTIVE_0 + 1;
    
    static final byte	D3_DIALOG_0        = D2_DIALOG_FINAL + 1;
    static final byte	D3_OBJECTIVE_0     = D3_DIALOG_0 + 1;
    
    static final byte	D4_DIALOG_0        = D3_OBJECTIVE_0 + 1;
    static final byte	D4_OBJECTIVE_0     = D4_DIALOG_0 + 1;
    static final byte	D4_DIALOG_1        = D4_OBJECTIVE_0 + 1;
    static final byte	D4_DIALOG_2        = D4_DIALOG_1 + 1;
    static final byte	D4_DIALOG_FINAL    = D4_DIALOG_2 + 1;
    
    static final byte	D4_TUTORIAL_0      = D4_DIALOG_FINAL + 1;
    
    static final byte	D5_DIALOG_0        = D4_TUTORIAL_0 + 1;
    static final byte	D5_OBJECTIVE_0     = D5_DIALOG_0 + 1;
    
    static final byte	D6_DIALOG_0        = D5_OBJECTIVE_0 + 1;
    static final byte	D6_OBJECTIVE_0     = D6_DIALOG_0 + 1;
    static final byte	D6_DIALOG_1        = D6_OBJECTIVE_0 + 1;
    static final byte	D6_DIALOG_2        = D6_DIALOG_1 + 1;
    
    /**
     * DLG_COUNT is 32.
     */
    static final byte	DLG_COUNT = D6_DIALOG_2 + 1;
}
