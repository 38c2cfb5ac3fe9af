/*
 * Holds index and size constants for the game's text data: buffer and file sizes, dialog indices
 * grouped by mission prefix D0 to D6, and offsets into a strings table and a texts table. Each
 * constant is package-private and typed as short, int or byte.
 */
package com.jalrorel.game.artofwar2.s2;

public final class ConstText {

    final static short  MAX_STRING_SIZE		= 20;
    /**
     * All three device file sizes are 15940; the first is an int and the other two are shorts,
     * which still hold it since a short reaches 32767.
     */
    final static int    MAX_FILE_SIZE_DEV_1	= 15940;
    final static short  MAX_FILE_SIZE_DEV_2	= 15940;
    final static short  MAX_FILE_SIZE_DEV_3	= 15940;
    final static short  TXT_FILE_SIZE		= 13997;
    final static short  STR_FILE_SIZE		= 1163;
    final static short  MAX_DIALOG_SIZE		= 2271;
    final static short  DLG_PHRASE_COUNT	= 95;
    final static byte   MAX_PHRASE_COUNT	= 12;    

	// MISSION TEXTS
	final static byte D0_LEGEND = 0 ;
	final static byte D0_DIALOG_0 = 1 ;
	final static byte D0_OBJECTIVE_0 = 2 ;
	final static byte D0_DIALOG_1 = 3 ;
	final static byte D0_OBJECTIVE_1 = 4 ;
	final static byte D0_DIALOG_FINAL = 5 ;
	final static byte D0_TUTORIAL_0 = 6 ;
	final static byte D0_TUTORIAL_1 = 7 ;
	final static byte D0_TUTORIAL_2 = 8 ;
	final static byte D0_TUTORIAL_3 = 9 ;
	final static byte D0_TUTORIAL_4 = 10 ;
	final static byte D1_DIALOG_0 = 11 ;
	final static byte D1_OBJECTIVE_1 = 12 ;
	final static byte D1_DIALOG_FINAL = 13 ;
	final static byte D1_TUTORIAL_0 = 14 ;
	final static byte D2_DIALOG_0 = 15 ;
	final static byte D2_OBJECTIVE_0 = 16 ;
	final static byte D2_DIALOG_FINAL = 17 ;
	final static byte D3_DIALOG_0 = 18 ;
	final static byte D3_OBJECTIVE_0 = 19 ;
	final static byte D4_DIALOG_0 = 20 ;
	final static byte D4_OBJECTIVE_0 = 21 ;
	final static byte D4_DIALOG_1 = 22 ;
	final static byte D4_DIALOG_2 = 23 ;
	final static byte D4_DIALOG_FINAL = 24 ;
	final static byte D4_TUTORIAL_0 = 25 ;
	final static byte D5_DIALOG_0 = 26 ;
	final static byte D5_OBJECTIVE_0 = 27 ;
	final static byte D6_DIALOG_0 = 28 ;
	final static byte D6_OBJECTIVE_0 = 29 ;
	final static byte D6_DIALOG_1 = 30 ;
	final static byte D6_DIALOG_2 = 31 ;
	/**
	 * One past D6_DIALOG_2 at 31, so it equals the number of dialog indices, 0 through 31.
	 */
	final static byte DLG_COUNT = 32 ;
	// STRINGS TABLE
	final static byte STR_MENU = 0 ;
	final static byte STR_UNITS = 49 ;
	final static byte STR_BUILDINGS = 63 ;
	final static byte STR_MISSION = 79 ;
	final static byte STR_PLAYER_RANKS = 94 ;
	/**
	 * Declaration order differs from value order: sorted, STR_MISSION 79 precedes STR_MISSION_NAME
	 * 87, STR_PLAYER_RANKS 94 and STR_RANKS 97. STR_COUNT 114 is above every other string offset.
	 */
	final static byte STR_MISSION_NAME = 87 ;
	final static byte STR_NAMES = 101 ;
	final static byte STR_SURNAMES = 105 ;
	final static byte STR_RANKS = 97 ;
	final static byte STR_STAT = 109 ;
	final static byte STR_COUNT = 114 ;
	// TEXTS TABLE
	final static byte TXT_ABOUT = 0 ;
	final static byte TXT_HELP = 1 ;
	final static byte TXT_QUESTIONS = 12 ;
	final static byte TXT_SMS = 26 ;
	final static byte TXT_BUILDINGS_INFO = 85 ;
	/**
	 * Out of value order as well: TXT_UPGRADES 61 lies below TXT_BUILDINGS_INFO 85, and
	 * TXT_UNITS_INFO 94 lies below TXT_UPGRADES_INFO 101.
	 */
	final static byte TXT_UPGRADES = 61 ;
	final static byte TXT_UPGRADES_INFO = 101 ;
	final static byte TXT_UNITS_INFO = 94 ;
	final static byte TXT_ERASE = 125 ;
	/**
	 * Byte constants cap these indices at 127. TXT_COUNT is already 126, so more than one further
	 * text needs a wider type.
	 */
	final static byte TXT_COUNT = 126 ;

}
