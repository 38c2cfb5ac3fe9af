/*
 * Holds the game's shared vocabulary and state in one class. Most members are numeric codes: menu
 * screens and menu actions, dialog kinds and results, flash effects, touch zones, draw directions,
 * tiles, body parts, text and string block offsets, and field indices for the level structures
 * (element, sprite, animation, unit, unit script, object). Static fields, such as the custom-menu,
 * SMS and random-number state, are shared by every Render object and by any class that can reach
 * them. Instance fields hold one game's cursor, dialog, level, licence, market, menu and debug
 * state. Because the codes are plain numbers, code that compares them depends on the values
 * staying distinct within each group.
 */
package com.jalrorel.game.artofwar2.s0;
import com.jalrorel.game.artofwar2.Image;
import com.jalrorel.game.artofwar2.RecordStore;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;
import java.util.Random;

public class Render{

	/**
	 * Two achievement kinds with distinct values: campaign 0 and single level 1.
	 */
	private static final int	ACHIEVEMENT_CAMPAIGN	= 0;
	private static final int	ACHIEVEMENT_SINGLE		= 1;

	/**
	 * Each structure group puts its header index (S) directly before its size index (E): SP_ 0/1,
	 * AN_ 5/6, UN_ 8/9, UNS_ 11/12, OBJ_ 14/15, with the item-field indices (I_) after them.
	 */
	static final byte	AN_S		= 5;		// Заголовок анимации
	static final byte	AN_E		= 6;		// Размер [БАЙТ]
	private static final byte	AN_I_ID		= 7;		// ID
	private static final byte	AN_I_TYPE	= 9;		// Тип спрайта
	private static final byte	AN_I_X		= 7;		// Координата X  (в клетках!)
	private static final byte	AN_I_Y		= 8;		// Координата Y  (в клетках!)

	static final String AchievementID = "YOUR_ACHIEVEMENT_ID";
	static final String AchievementID_1 = "YOUR_ACHIEVEMENT_ID_1";
	static final String AchievementID_2 = "YOUR_ACHIEVEMENT_ID_2";
	static final String AchievementID_3 = "YOUR_ACHIEVEMENT_ID_3";
	static final String AchievementID_4 = "YOUR_ACHIEVEMENT_ID_4";
	static final String AchievementID_5 = "YOUR_ACHIEVEMENT_ID_5";
	static final String AchievementID_6 = "YOUR_ACHIEVEMENT_ID_6";
	static final String AchievementID_7 = "YOUR_ACHIEVEMENT_ID_7";
	static final String AchievementID_8 = "YOUR_ACHIEVEMENT_ID_8";
	static final String AchievementID_9 = "YOUR_ACHIEVEMENT_ID_9";

	/**
	 * Together the flash codes cover 0 to 15 with no gaps: red 0–5, blue 6–8, RED_FLASH_ATTACK 9,
	 * the four arrows 10–13 and the soft keys 14 and 15.
	 */
	static final byte 	BLUE_FLASH_ENERGY		= 8;		// энергии не хватает
	static final byte 	BLUE_FLASH_MONEY		= 7;		// денег не хватает
	static final byte 	BLUE_FLASH_UNITS		= 6;		// юнит не может быть куплен (лимит)

	/**
	 * Body-part kinds run from 0 to 5 with no gaps: head 0, body 1, hand 2, foot 3, hat 4, cargo
	 * 5.
	 */
	private static final byte	BODY_TYPE_BODY			= 1;
	private static final byte	BODY_TYPE_CARGO			= 5;
	private static final byte	BODY_TYPE_FOOT			= 3;
	private static final byte	BODY_TYPE_HAND			= 2;
	private static final byte	BODY_TYPE_HAT			= 4;
	private static final byte	BODY_TYPE_HEAD			= 0;

	static final byte BOOM_LENGTH = 5;
	static final byte BUILDING_ELLIPSIS_COUNT = 20;
	static final byte BUILDING_RADIUS_INIT = 20;
	static final byte BUILDING_RADIUS_UPG = 25;

	static final	byte CELLS_OF_EDGE			= 1;		// Количество клеток от края
	/**
	 * The margin differs by side: 1 cell in general, 2 at the bottom and 3 at the top
	 * (CELLS_OF_EDGE_UP).
	 */
	static final	byte CELLS_OF_EDGE_DOWN		= 2;
	private static final	byte CELLS_OF_EDGE_UP		= 3;
	static final	byte CELLS_OVERDRAW			= 1;		// "Увеличение" области при проверке
	/**
	 * For objects the enlargement is uneven: 4 cells upward and to the left, but only 2 downward.
	 */
	static final byte 	CELLS_OVERDRAW_OBJ_DOWN		= 2;		// "Увеличение" области
	static final byte 	CELLS_OVERDRAW_OBJ_LEFT		= 4;		// "Увеличение" области
	static final byte 	CELLS_OVERDRAW_OBJ_UP		= 4;		// "Увеличение" области

	static final byte CHEAT_LENGTH		= 4;

	static final byte 	CONTEXT_H = 21;
	static final byte 	CONTEXT_W = 27;

	/**
	 * These are compile-time constant false values, so Java can treat any branch guarded by them
	 * as dead code. Turning one on needs a rebuild.
	 */
	private static final boolean DEBUG = false;
	static final boolean DEBUG_2LEVELS = false;
	static final boolean DEBUG_BUGLOAD = false;
	static final boolean DEBUG_MAPLOAD = false;
	static final byte DEBUG_SYSTEM_VERSION	= 0;		// Код системы (0 - релиз)

	static final short 	DIALOG_COUNT_OVER	= 10;		// Предел количества диалогов в сцене
	/**
	 * The dialog limits and TEXT_OVER are short rather than byte because 2000 and 1000 are above
	 * the byte maximum of 127.
	 */
	static final short 	DIALOG_OVER			= 2000;		// Предел количества диалогов в уровне
	static final short 	DIALOG_PHRASE_OVER	= 20;		// Предел количества байт в одной фразе диалога

	/**
	 * Draw modes: -1 draws nothing, 0 to 3 pick the left, right, up or down side, and 4 draws the
	 * full area, so the four sides form the range 0–3.
	 */
	static final byte	DRAW_DOWN				= 3;
	static final byte	DRAW_FULL				= 4;
	static final byte	DRAW_LEFT				= 0;
	static final byte	DRAW_NOTHING			= -1;
	static final byte	DRAW_RIGHT				= 1;
	static final byte	DRAW_UP					= 2;

	static final byte 	DUMPS_COUNT			= 5;		// Количество дампов
	/**
	 * At these values all the dumps together take 5 × 17000 = 85000 bytes.
	 */
	static final int 	DUMPS_LENGTH		= 17000;		// Длина дампа
	static final int 	DUMP_INTERVAL		= 150;		// Интервал дампов

	/**
	 * Dialog result codes: 0 means no key, 1 the left soft key and 2 the right soft key.
	 */
	public static final int DWR_LSK = 1;
	public static final int DWR_NONE = 0;
	public static final int DWR_RSK = 2;
	public static final int DW_BACK_FROM_YC = 10;
	public static final int DW_COMMON = 0;
	public static final int DW_COMMON_SND = 1;
	public static final int DW_DEAD_END2_aka_ANDROID_CRC_DEFENCE = 14;
	public static final int DW_DEAD_END_aka_DEFENCE = 2;
	public static final int DW_DELETE_MAP = 6;
	public static final int DW_DOWNLOAD_MAP = 4;
	public static final int DW_JUST_ADDED_MONEY = 8;
	/**
	 * This is the only negative dialog code. Every other DW_ kind lies between 0 and 14, so a
	 * negative value cannot be mistaken for a real dialog.
	 */
	public static final int DW_NONE = -1;
	public static final int DW_PASS_RECOVERY = 12;
	public static final int DW_REPEAT_YC = 11;
	public static final int DW_SEND_SMS_COMMON = 3;
	public static final int DW_SERVER_CHECK_ACHIEV = 9;
	public static final int DW_SERVER_SYNCH_ACHIEV = 13;
	public static final int DW_SUPPORT = 7;

	/**
	 * The element field indices run 0 to 5 in the order ID, X, Y, W, H, colour.
	 */
	private static final byte	EL_COLOR	= 5;		// Цвет (в RGB)
	private static final byte	EL_H_		= 4;		// Размер H (в клетках)
	private static final byte	EL_ID		= 0;		// ID
	private static final byte	EL_W_		= 3;		// Размер W (в клетках)
	private static final byte	EL_X		= 1;		// Координата X  (в клетках!)
	private static final byte	EL_Y		= 2;		// Координата Y  (в клетках!)

	static final byte	FIRE_HEIGHT	= 10;		// Высота огня в зданиях [ПИКСЕЛЕЙ]
	static final byte 	FIRE_SPRITE_DX  = 90;
	static final byte 	FIRE_SPRITE_DY  = 60;

	static final byte FLASH_ARROW_DOWN = 13;
	static final byte FLASH_ARROW_LEFT = 10;
	static final byte FLASH_ARROW_RIGHT = 11;
	static final byte FLASH_ARROW_UP = 12;
	static final byte FLASH_LSK = 14;
	static final byte FLASH_RSK = 15;

	static final byte 	GAME_TYPE_CAMPAIGN	= 0;		// Кампания
	static final byte 	GAME_TYPE_CUSTOM	= 1;		// Пользовательская игра

	private static final byte	IPHONE_CUSTOM_COUNT	= 15;
	private static final byte	I_LAYER_TYPE = 24;
	static final byte		I_SLOT = 25;
	static final byte KEY_PARAM		= 1;

	/**
	 * Field indices 0 to 3 for one entry: id, name, price and purchased.
	 */
	private static final int 	L2D_ID			= 0;
	private static final int 	L2D_NAME		= 1;
	private static final int 	L2D_PRICE		= 2;
	private static final int 	L2D_PURCHASED	= 3;

	static final byte LEVEL_CAMPAIGN_MAX	= 6;		// Количество уровней в режиме "Кампания"

	/**
	 * Three licence levels, numbered 0, 1 and 2.
	 */
	static final byte 	LICENCE_0 =	0;
	static final byte 	LICENCE_1 =	1;
	static final byte 	LICENCE_2 =	2;

	static final String LeadboardID = "YOUR_LEADERBOARD_ID";
	static final String LeadboardID_1 = "YOUR_LEADERBOARD_ID_1";

	static final byte	MAPS_ON_SCREEN			= 3;		// Отображается карт на экране
	static final byte	MAP_MAX					= 100;		// Количество карт
	static final byte	MAX_NICKNAME_LENGTH		= 12;

	static final byte 	MENU_ABOUT				= 3;		// МЕНЮ "Об игре"
	/**
	 * Every MENU_ACTION_ code is negative (-2 to -18), while the screen ids run from MENU_MAIN 0
	 * up to 64. An action can therefore never equal a screen id, and both kinds fit in a byte.
	 */
	static final byte 	MENU_ACTION_BACK		= -12;
	static final byte 	MENU_ACTION_CONTINUE	= -7;		// продолжить игру
	static final byte 	MENU_ACTION_DELETE_MAP	= -17;
	static final byte 	MENU_ACTION_DOWNLOAD	= -15;
	static final byte 	MENU_ACTION_EXIT		= -5;
	static final byte 	MENU_ACTION_LOAD		= -2;		// загрузить
	static final byte 	MENU_ACTION_MAP			= -16;
	static final byte 	MENU_ACTION_MTOG		= -18;
	static final byte 	MENU_ACTION_NEWGAME		= -6;		// начать новую игру
	static final byte 	MENU_ACTION_NEXT		= -14;
	static final byte 	MENU_ACTION_PROD		= -9;
	static final byte 	MENU_ACTION_SAVE		= -3;
	static final byte 	MENU_ACTION_SEND_POINTS	= -11;
	static final byte 	MENU_ACTION_SEND_SMS	= -10;
	static final byte 	MENU_ACTION_SOUND		= -8;
	static final byte 	MENU_ACTION_SUPPORT		= -4;
	static final byte 	MENU_ACTION_TABLE		= -13;
	static final byte 	MENU_BALANCE			= 59;		// Сообщение с балансом аккаунта
	static final byte 	MENU_CAMPAIGN			= 4;
	static final byte 	MENU_CONNECT_UNAVAIL	= 61;		// Соединение недоступно
	static final byte	MENU_COUNTRY			= 48;		// МЕНЮ выбора страны
	static final byte	MENU_COUNTRY_WARN		= 63;
	static final byte 	MENU_CUSTOM				= 5;
	static final byte 	MENU_CUSTOM_LEVEL		= 7;
	static final byte 	MENU_CUSTOM_LOAD		= 8;
	static final byte 	MENU_CUSTOM_NEW			= 6;
	static final byte 	MENU_DELETE_MAP			= 57;
	static final byte 	MENU_DIALOG				= 18;		// МЕНЮ диалог с Инструктором
	static final byte 	MENU_DIFFICULTY			= 10;		// МЕНЮ выбора уровня сложности игры
	static final byte 	MENU_DOWNLOAD_VERSION	= 51;
	static final byte 	MENU_ERROR				= 49;
	static final byte 	MENU_FINAL				= 47;
	static final byte 	MENU_FRAME_DY			= 3;
	static final byte	MENU_HELP				= 2;		// МЕНЮ "Помощь"
	private static final byte	MENU_HELP_SELECT	= 14;		// МЕНЮ "Помощь" - выбор
	static final byte 	MENU_LEGEND				= 15;
	static final byte 	MENU_LEVEL_ANIM			= 16;
	static final byte 	MENU_LEVEL_PREVIEW		= 9;
	static final byte 	MENU_LEVEL_STAT			= 12;
	static final byte 	MENU_LICENCE_BEST		= 31;
	static final byte 	MENU_LICENCE_CONFIRM	= 64;
	static final byte 	MENU_LICENCE_LEVEL		= 29;
	private static final byte	MENU_MAIN		= 0;		// Главное меню
	static final byte 	MENU_MAPLOAD_UNAVAIL	= 32;
	static final byte 	MENU_MAP_DOWNLOADED		= 55;
	static final byte 	MENU_MARKET				= 62;
	static final byte 	MENU_NAME				= 46;
	static final byte 	MENU_NOT_ENOUGH_HEAP	= 56;
	static final byte 	MENU_NO_CUSTOM			= 44;
	static final byte 	MENU_OBJECTIVES			= 17;
	static final byte 	MENU_OPTION_UNAVAIL		= 45;
	public static final byte	MENU_PAUSE		= 1;		// МЕНЮ "Пауза"
	static final byte 	MENU_QUEST_COUNTRY		= 60;
	static final byte 	MENU_QUEST_EXIT1		= 19;
	static final byte 	MENU_QUEST_EXIT2		= 20;
	static final byte 	MENU_QUEST_FULL			= 39;
	static final byte 	MENU_QUEST_LICENCE		= 30;
	static final byte 	MENU_QUEST_LOAD			= 22;
	static final byte 	MENU_QUEST_LOSS			= 26;
	static final byte 	MENU_QUEST_MAP_DELETE	= 58;
	static final byte 	MENU_QUEST_MAP_DOWNLOAD	= 54;
	static final byte 	MENU_QUEST_NAME			= 43;
	static final byte 	MENU_QUEST_NEWGAME		= 23;
	static final byte 	MENU_QUEST_POINTS		= 33;
	static final byte 	MENU_QUEST_POINTS_RESEND	= 42;
	static final byte 	MENU_QUEST_REPLAY		= 24;
	static final byte 	MENU_QUEST_SAVE			= 21;
	static final byte 	MENU_QUEST_SEND			= 34;
	static final byte 	MENU_QUEST_SOUND		= 27;
	static final byte 	MENU_QUEST_TUTORIAL		= 28;
	static final byte 	MENU_QUEST_WIN			= 25;
	static final byte 	MENU_RENEW_VERSION		= 50;
	static final byte 	MENU_RESELECT_COUNTRY	= 52;
	static final byte	MENU_SEND_RESULT		= 13;		// МЕНЮ отправки результатов на сервер
	static final byte 	MENU_SETTINGS			= 11;		// МЕНЮ "Настройки"
	static final byte 	MENU_SMS_ERROR_LICENCE	= 35;
	static final byte 	MENU_SMS_ERROR_MAP		= 36;
	static final byte 	MENU_SMS_ERROR_POINTS	= 41;
	static final byte 	MENU_SMS_SUCC_LICENCE	= 37;
	static final byte 	MENU_SMS_SUCC_MAP		= 38;
	static final byte 	MENU_SMS_SUCC_POINTS	= 40;
	static final byte 	MENU_UNIT_MAX			= 50;
	static final byte 	MENU_WAIT				= 53;		// Ожидание (HTTP-соединение)

	private static final byte MIDP_									= 2;
	/**
	 * Unlike MINIMAP_W, the height is not final, so it can be assigned while the program runs.
	 */
	private static int		MINIMAP_H;
	static final byte MINIMAP_TYPE_COUNT = 15;
	private static final int		MINIMAP_W			= 200;

	private static final byte	OBJ_E		= 15;		// Размер [БАЙТ]
	static final byte	OBJ_H		= 19;		// Высота здания (в клетках!)
	private static final byte	OBJ_I_ID	= 16;
	private static final byte	OBJ_I_TYPE	= 23;		// Тип элемента (тип постройки)
	private static final byte	OBJ_I_X		= 17;		// Координата X  (в клетках!)
	private static final byte	OBJ_I_XX	= 21;
	private static final byte	OBJ_I_Y		= 20;		// Координата Y  (в клетках!)
	private static final byte	OBJ_I_YY	= 22;
	private static final byte	OBJ_S		= 14;		// Заголовок
	static final byte	OBJ_W		= 18;		// Ширина здания (в клетках!)

	private static final boolean PORT_CORRECT_FILLRECT_				= false;
	private static final boolean PORT_NO_DRAWREGION_				= false;
	private static final boolean PORT_ZOOM_							= false;

	static final byte PROGRESS_UNIT_W = 52;

	static final byte 	RED_FLASH_ATTACK		= 9;		// тревога
	static final byte 	RED_FLASH_GROUP1		= 0;		// красные круги на карте
	static final byte 	RED_FLASH_GROUP3		= 1;
	static final byte 	RED_FLASH_GROUP7		= 2;
	static final byte 	RED_FLASH_GROUP9		= 3;
	static final byte 	RED_FLASH_MONEY			= 5;
	static final byte 	RED_FLASH_UNITS			= 4;

	static final byte 	SETTING_VERSION = 2;		// Номер версии настроек
	static final byte SMS_LICENCE = 3;

	/**
	 * SMS outcome codes: 0 none yet, 1 success, 2 failure.
	 */
	public static final int SMS_STATUS_FAIL = 2;
	public static final int SMS_STATUS_NONE = 0;
	public static final int SMS_STATUS_OK = 1;
	/**
	 * SMS kinds 0 to 3: common, open a level, send to a friend, add money.
	 */
	public static final int SMS_TYPE_ADD_MONEY = 3;
	public static final int SMS_TYPE_COMMON = 0;
	public static final int SMS_TYPE_OPEN_LEVEL = 1;
	public static final int SMS_TYPE_TO_FRIEND = 2;

	private static final byte  SOFT_ZONE	= 15;

	private static final byte	SP_E		= 1;		// Размер [БАЙТ]
	private static final byte	SP_I_ID		= 2;
	private static final byte	SP_I_TYPE	= 6;		// Тип элемента
	private static final byte	SP_I_X		= 3;		// Координата X  (в клетках!)
	private static final byte	SP_I_Y		= 4;		// Координата Y  (в клетках!)
	private static final byte	SP_S		= 0;		// Заголовок

	/**
	 * The string blocks sit back to back. Menu names take 12 entries (STR_MENU_COUNT). Unit
	 * strings start at STR_UNITS_ 12 and take 14 entries, through 25. Building strings start at
	 * 26, which is 12 + 14, and take 8 entries, through 33. Changing one count without moving the
	 * next block's start makes the blocks overlap or leaves a gap.
	 */
	private static final byte 	STR_BUILDINGS_			= 26;		// Номер первой строки названия и сообщений здания
	private static final byte 	STR_BUILDINGS_COUNT		= 8;		// Количество строк описаний зданий
	static final byte 	STR_MENU_COUNT		= 12;		// Количество строк названий п/п главного меню
	static final byte 	STR_UNITS_			= 12;		// Номер первой строки названия и описания юнита
	private static final byte 	STR_UNITS_COUNT		= 14;		// Количество строк названий юнитов и сообщений к ним

	static final short TEXT_OVER 	= 1000;

	static final byte 	TILE_COUNT				= 30;		// количество тайлов
	static final byte 	TILE_DYNAMIC			= 14;		// Динамичный тайл
	static final byte 	TILE_GRASS_DARK			= 1;
	static final byte 	TILE_GRASS_DARK_DIRT	= 11;
	static final byte 	TILE_GRASS_DIRT			= 10;
	static final byte 	TILE_GRASS_DL			= 5;
	static final byte 	TILE_GRASS_GROUND		= 6;
	static final byte 	TILE_GRASS_LIGHT		= 0;
	static final byte 	TILE_GRASS_SAND			= 9;
	static final byte 	TILE_GRASS_WATER 		= 7;
	static final byte 	TILE_GROUND_DARK		= 3;
	static final byte 	TILE_GROUND_LIGHT		= 2;
	static final byte 	TILE_PASS				= 16;
	static final byte 	TILE_SAND_DIRT			= 12;
	static final byte 	TILE_STONES				= 13;
	static final byte 	TILE_SWAMP				= 8;
	static final byte 	TILE_TREES				= 15;		// Деревья
	static final byte 	TILE_WATER				= 4;

	/**
	 * The codes follow a phone keypad. TOUCH_1, 3, 7, 9 and ZERO equal their digits, and the
	 * arrows and fire sit on 2, 4, 6, 8 and 5. The soft keys follow at 10 and 11, and TOUCH_COUNT
	 * 12 is one past the highest code.
	 */
	static final byte TOUCH_1		= 1;
	static final byte TOUCH_3		= 3;
	static final byte TOUCH_7		= 7;
	static final byte TOUCH_9		= 9;
	static final byte TOUCH_COUNT	= 12;
	static final byte TOUCH_DOWN	= 8;
	/**
	 * Drag direction: -1 means no direction yet, 0 vertical, 1 horizontal.
	 */
	static final byte TOUCH_DRAG_DIR_HOR = 1;
	static final byte TOUCH_DRAG_DIR_NONE = -1;
	static final byte TOUCH_DRAG_DIR_VERT = 0;
	static final byte 	TOUCH_DRAG_SPEED_UNIT_COUNT		= 10;
	static final byte 	TOUCH_DRAG_SPEED_UNIT_TYPE		= 30;
	static final byte TOUCH_FIRE	= 5;
	static final byte TOUCH_LEFT	= 4;
	static final byte TOUCH_LSK		= 10;
	static final byte TOUCH_RIGHT	= 6;
	static final byte TOUCH_RSK		= 11;
	static final byte TOUCH_UP		= 2;
	static final byte TOUCH_ZERO	= 0;

	/**
	 * Text numbers are built by adding counts: TXT_ABOUT 0, TXT_HELP_ 1, TXT_QUESTION = 1 + 2 = 3,
	 * TXT_UPGRADE = 3 + 6 = 9. Changing TXT_HELP_COUNT or TXT_QUEST_COUNT moves every later start.
	 */
	static final byte TXT_ABOUT	= 0;
	static final byte TXT_HELP_	= TXT_ABOUT+1;
	static final byte 	TXT_HELP_COUNT		= 2;		// Количество текстов меню "Помощь"
	static final byte TXT_QUESTION	= TXT_HELP_+TXT_HELP_COUNT;
	static final byte 	TXT_QUEST_COUNT		= 6;
	static final byte TXT_UPGRADE = TXT_QUESTION+TXT_QUEST_COUNT;
	private static final byte 	TXT_UPG_COUNT	= 24;		// Количество текстов улучшений

	/**
	 * Structure type tags are consecutive from 0 to 4: element, sprite, animation, unit, unit
	 * script.
	 */
	private static final byte	T_ANIMATION	= 2;		// Структура Animation
	private static final byte	T_ELEMENT	= 0;		// Структура Element
	private static final byte	T_SPRITE	= 1;		// Структура Sprite
	private static final byte	T_UNIT		= 3;		// Структура Unit
	private static final byte	T_UNIT_SCRIPT	= 4;		// Структура Unit-Script

	static final byte	UNS_E		= 12;		// Размер [БАЙТ]
	private static final byte	UNS_I_ID	= 13;
	private static final byte	UNS_I_TYPE	= 17;
	private static final byte	UNS_I_X		= 15;		// Координата X  (в клетках!)
	private static final byte	UNS_I_Y		= 16;		// Координата Y  (в клетках!)
	static final byte	UNS_ORIENT_COUNT	= 14;
	static final byte	UNS_S		= 11;		// Заголовок

	private static final byte	UN_E			= 9;		// Размер [БАЙТ]
	private static final byte	UN_I_BODY_TYPE	= 13;
	private static final byte	UN_I_ID			= 10;
	private static final byte	UN_I_TYPE		= 12;		// Тип элемента
	private static final byte	UN_I_X			= 10;		// Координата X  (в клетках!)
	private static final byte	UN_I_Y			= 11;		// Координата Y  (в клетках!)
	private static final byte	UN_S			= 8;		// Заголовок

	/**
	 * Actions after login, numbered 0 to 2.
	 */
	private static final int YC_LOGIN_ACT_CHECK_ACHIEV = 1;
	private static final int YC_LOGIN_ACT_SHOW_ACHIEV = 2;
	private static final int YC_LOGIN_ACT_YC = 0;

	static final int	key_code_arrow		= 340;
	static final int	timeDelay			= 297987;
	static final int	timeMinimumDelay	= 199876;		// минимальная задержка

	// счётчик для нумерации пунктов меню HC
	private static byte hc_mnu_ind;
	/**
	 * These are blank finals. Java requires each one to be given a value exactly once while the
	 * class initialises, and after that it acts as a fixed menu id.
	 */
	static final byte MENU_HC;
	static final byte MENU_HC_QUESTION;
	static final byte MENU_HC_ABOUT_DEFENCE;
	static final byte MENU_HC_CUSTOM_MENU;
	static final byte MENU_HC_CUSTOM_MENU_LOGIN_OR_REGISTER;
	static final byte MENU_HC_CUSTOM_MENU_SELECT_DOWNLOAD_LEVEL;
	static final byte MENU_HC_CUSTOM_MENU_LOGIN;
	static final byte MENU_HC_BACK;
	static final byte MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_PLAY;
	static final byte MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_DELETE;
	static final byte MENU_HC_CUSTOM_MENU_CUSTOM_NEW;
	static final byte MENU_HC_CUSTOM_MENU_SELECT_OPEN_LEVEL;
	static final byte MENU_HC_CUSTOM_MENU_YOUR_CRAFT;

	/**
	 * These are public static, so there is only one custom-menu state, shared by all Render
	 * objects and open to writes from outside the class.
	 */
	public static String[] mnuHCCustomMenu;
	public static Object oHCCustomMenuData;
	public static int[] iHCCustomMenuToMenu;
	public static String strHCCustomMenuHeader;
	public static int iHCCustomMenuType;
	public static boolean bHCCustomMenuLSK;
	public static boolean bHCCustomMenuRSK;
	public static int iHCCustomMenuSelectedItem;

	static byte MENU_INTERVAL;
	private static String ICO_GREEN_CHECK;
	private static String ICO_YELOW_CHECK;
	private static String ICO_DOWNLOADABLE;
	private static String ENTER;

	public static long lTimeFromStart;
	public static long lDefencePlusCrashTime;
	public static boolean bDWForward;

	/**
	 * Being final fixes only the array reference. The elements can still be written.
	 */
	private static final byte[] tmpAchievements;
	private static final byte[] bbSingleLevels;

	static byte TOUCH_DRAG_SPEED_TEXT;		// скорость для текстов
	static final byte TOUCH_DRAG_SPEED_MENU;		// скорость для меню

	/**
	 * Like the custom-menu fields, the SMS state is one public static copy shared by the whole
	 * program.
	 */
	public static int bSMSStatus;
	public static String strSMSNumber;
	public static String strSMSText;
	public static String strSMSQuestion;
	public static int iSMSType;

	static byte[] str_b0NoUse0;
	static byte[] str_b1Vendor;
	static byte[] str_b2NoUse1;
	static byte[] str_b3NoUse2;
	static byte[] str_b4Platform;
	static byte[] str_b5Version;
	static byte[] str_b6NoUse3;
	static byte[] str_b7JarSize;
	static byte[] str_b8JarURL;
	static byte[] str_b9NoUse4;
	static final byte[] activateURLRes;
	static byte[] str_baMANIFEST_Path;
	static byte[] str_bbFileSlash;
	static byte[] str_httpSlash;
	static byte[] str_httpsSlash;
	static byte[] str_c2AndroidCRC;

	/**
	 * A single static generator, so every caller draws from the same random sequence.
	 */
	public static final Random rand;
	public static String strAndroidDefenceCRCKey;
	public static int[] FILE_ERRORS;
	public static Hashtable htMain;
	private static final int DEMO_VAL;
	private static final int[] DEMO_TEST;

	/**
	 * From here on the fields belong to each Render object, not to the class.
	 */
	boolean NO_MICROPAY;		// отключает микроплатежи
	Ai ai;
	boolean back_is_menu;
	String balance_curr;
	byte block_count;
	byte block_curr;
	int block_len;
	boolean block_next_parse;
	int block_pos;
	byte boom_tick;		// сколько тактов звучит раскат грома
	boolean bu_erase_shown;
	byte buf_cur;
	byte cheat_pos;
	boolean context_menu_open;
	byte context_moves_to_siege;
	int context_type;
	int context_x;
	int context_y;
	int create_set_curr;
	int create_set_save;
	short cur_anim;
	byte cur_anim_tick;
	byte cur_anim_x;
	byte cur_anim_y;
	byte cur_bu;
	short cur_bu_rally;
	short cur_dyn;
	short cur_dyn_anim;
	short cur_dyn_saved;
	short cur_dyn_sel_anim;
	byte cur_dyn_tick;
	byte cur_dyn_x;
	byte cur_dyn_y;
	/**
	 * Cursor cell coordinates are bytes, so they only hold -128 to 127. A map position past 127
	 * cells would wrap to a negative value.
	 */
	byte cur_x;
	byte cur_x_old;
	byte cur_y;
	byte cur_y_old;
	int curr_char_x;
	boolean cursor_territory_as_aim;
	private DataOutputStream das;
	String debug_comment;
	byte[][] debug_dumps;
	int[] debug_dumps_count;
	private int debug_i;
	private int debug_j;
	private long debug_l;
	String debug_phone_model;
	byte[] debug_save_data;
	int debug_save_data_length;
	byte dialog_curr;
	byte dialog_final;
	byte dialog_next;
	byte dialog_off_;
	byte dialog_pos;
	byte dialog_tick;
	/**
	 * Stored as an int, unlike most state here, which is kept in bytes.
	 */
	int difficulty;
	private DataInputStream dis;
	int dly;
	byte draw_back;
	int draw_cur_dx;
	int draw_cur_dy;
	private boolean draw_setclip_restr;
	private boolean draw_zoom;
	int dump_curr;
	int dyn_dx;
	int dyn_dy;
	private int f_k;
	int game_type_curr;
	byte group_count;
	int group_curr;
	byte group_x;
	byte group_y;
	private String[] iphone_custom_names;
	private byte[] iphone_order_sound;
	boolean iphone_rsk_real;
	private byte[] iphone_settings;
	private String[][] iphone_settings_str;
	boolean is_checking_last_version;
	boolean is_cur_bu_set;		// выбрано ли строение
	byte[] key_char_offsets;
	byte[] key_chars;
	long last_char_time;
	int last_radar_tick;
	long last_version_check;
	int level_curr;
	boolean level_primary_init;
	int level_to_send;		// на каком уровне была попытка отсылки
	boolean level_unit_lic_shown;
	int licence_curr;
	boolean licence_shown;
	byte licence_updated;
	int life_type;
	int life_w;
	int life_x;
	int life_y;
	short[] location;
	short[] location_off;
	/**
	 * Private, so only Render's own code reads or writes this record store.
	 */
	private RecordStore managerRms;
	int map_count;
	private byte[][] map_death_first;
	private byte[] map_death_next;
	int mapload_off;
	int market_curr;		// текущий элемент меню магазина
	Image market_img;
	int menu_count;		// текущее количество элементов
	int menu_curr;
}
