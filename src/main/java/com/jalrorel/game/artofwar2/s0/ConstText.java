/*
 * Package-private constants that size the text data and index its entries. The TXT_ values rise
 * from 0 to TXT_COUNT 126 and the STR_ values rise from 0 to STR_COUNT 114, so each one can mark
 * where a block starts. The D0_ to D6_ values index dialogs 0 to 31 under DLG_COUNT 32. Every byte
 * constant is at most 127, so each cast keeps its value.
 */
package com.jalrorel.game.artofwar2.s0;

public final class ConstText {

	static final short MAX_DIALOG_SIZE = (short) 2271;

	static final byte MAX_PHRASE_COUNT = (byte) 12;

	static final short MAX_STRING_SIZE = (short) 20;
	
	static final int MAX_FILE_SIZE_DEV_1 = 15940;
	
	static final short MAX_FILE_SIZE_DEV_2 = 15940;
	
	static final short MAX_FILE_SIZE_DEV_3 = 15940;
    
	static final byte TXT_ABOUT = (byte) 0;

    /**
     * Read as a start index, help would cover entries 1 to 11, because the next start,
     * TXT_QUESTIONS, is 12.
     */
    static final byte TXT_HELP = (byte) 1;

    static final byte TXT_QUESTIONS = (byte) 12;

    static final byte TXT_SMS = (byte) 26;

    static final byte TXT_UPGRADES = (byte) 61;

    static final byte TXT_BUILDINGS_INFO = (byte) 85;

    static final byte TXT_UNITS_INFO = (byte) 94;

    static final byte TXT_UPGRADES_INFO = (byte) 101;

    /**
     * With TXT_COUNT at 126, this last block holds a single entry.
     */
    static final byte TXT_ERASE = (byte) 125;

    static final byte TXT_COUNT = (byte) 126;
    
    static final short TXT_FILE_SIZE = (short) 13997;

    static final byte DLG_COUNT = (byte) 32;

    static final short DLG_PHRASE_COUNT = (short) 95;

	static final byte STR_MENU = (byte) 0;

    static final byte STR_UNITS = (byte) 49;

    static final byte STR_BUILDINGS = (byte) 63;

    static final byte STR_MISSION = (byte) 79;

    static final byte STR_MISSION_NAME = (byte) 87;

    static final byte STR_PLAYER_RANKS = (byte) 94;

    static final byte STR_RANKS = (byte) 97;

    static final byte STR_NAMES = (byte) 101;

    static final byte STR_SURNAMES = (byte) 105;

    static final byte STR_STAT = (byte) 109;

    static final byte STR_COUNT = (byte) 114;

    static final byte D0_LEGEND = (byte) 0;

    static final byte D0_DIALOG_0 = (byte) 1;

    static final byte D0_OBJECTIVE_0 = (byte) 2;

    static final byte D0_DIALOG_1 = (byte) 3;

    static final byte D0_OBJECTIVE_1 = (byte) 4;

    static final byte D0_TUTORIAL_0 = (byte) 6;

    static final byte D0_TUTORIAL_1 = (byte) 7;

    static final byte D0_TUTORIAL_2 = (byte) 8;

    static final byte D0_TUTORIAL_3 = (byte) 9;

    static final byte D0_TUTORIAL_4 = (byte) 10;

    /**
     * The value 5 sits before the tutorials at 6 to 10, so numeric order here differs from
     * declaration order; D1 and D4 do the same with their final dialogs.
     */
    static final byte D0_DIALOG_FINAL = (byte) 5;

    static final byte D1_DIALOG_0 = (byte) 11;

    static final byte D1_OBJECTIVE_1 = (byte) 12;

    static final byte D1_TUTORIAL_0 = (byte) 14;

    static final byte D1_DIALOG_FINAL = (byte) 13;

    static final byte D2_DIALOG_0 = (byte) 15;

    static final byte D2_OBJECTIVE_0 = (byte) 16;

    static final byte D2_DIALOG_FINAL = (byte) 17;

    static final byte D3_DIALOG_0 = (byte) 18;

    static final byte D3_OBJECTIVE_0 = (byte) 19;

    static final byte D4_DIALOG_0 = (byte) 20;

    static final byte D4_OBJECTIVE_0 = (byte) 21;

    static final byte D4_DIALOG_1 = (byte) 22;

    static final byte D4_DIALOG_2 = (byte) 23;

    static final byte D4_TUTORIAL_0 = (byte) 25;

    static final byte D4_DIALOG_FINAL = (byte) 24;

    static final byte D5_DIALOG_0 = (byte) 26;

    static final byte D5_OBJECTIVE_0 = (byte) 27;

    static final byte D6_DIALOG_0 = (byte) 28;

    static final byte D6_OBJECTIVE_0 = (byte) 29;

    static final byte D6_DIALOG_1 = (byte) 30;

    /**
     * 31 is the highest dialog index, one below DLG_COUNT.
     */
    static final byte D6_DIALOG_2 = (byte) 31;

}
