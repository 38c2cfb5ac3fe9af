package com.jalrorel.game.artofwar2.s1;
import com.jalrorel.game.artofwar2.Graphics;
import com.jalrorel.game.artofwar2.Image;
import java.io.IOException;

public class Render
{
	static final byte MENU_HC_QUESTION;
	static final byte MENU_HC_ABOUT_DEFENCE;
	static final byte MENU_HC_CUSTOM_MENU;
	
	public static boolean bHCCustomMenuLSK;
	public static boolean bHCCustomMenuRSK;
	static byte MENU_INTERVAL;
	private static String ICO_DOWNLOADABLE;
	private static int MINIMAP_H;
	private short[][] map_dynamic;
	private byte[] un;
	private short[] mish_data;
	private short[] mish_data_off;
	private byte[] misc_data;
	private short[] misc_data_off;	
	boolean is_cur_bu_set;
	byte group_x, context_moves_to_siege;
	byte buf_cur, draw_back;
	int menu_curr, level_curr, context_type;
	DrawText text_new_;
	short panel_anim, panel_curr;
	byte panel_anim_tick;
	byte[] red_flash_tick = new byte[16];
	private byte[][] un_groups;
	private boolean bDialogWindowLSK;
	private boolean bDialogWindowRSK;
	private int iDefence;
	private boolean bDialogWindowMenuBack;
	int menu_y;
	int menu_first_line;
	int menu_ddir;
	int menu_pos;
	Image menuimg;
	byte peru_tick, peru_stage;
	int minimap_w;
	int minimap_h;
	private Graphics[] buf_g;
	Ai ai;
	GreatCanvas canv;
	int dyn_dx;
	int dyn_dy;
	short cur_bu_rally;
	byte cur_bu;
	int minimap_x;
	int minimap_y;
	int minimap_dx;
	int minimap_dy;
	int minimap_scale;
	int minimap_cur_x;
	int minimap_cur_y;
	boolean minimap_set_cur;
	int[][] touch_coords;
	boolean panel_is_text;
	boolean context_menu_open;
	boolean back_is_menu;

	void renderPanelSoftkeys(int cur_slot, int cur_slot_item, int o_i_cur, int x, int y)
	{
		int sprite_base = 0;
		int sprite_alt = 1;
		switch (cur_slot)
		{
		// Bit (menu_curr & 7) of byte (menu_curr >> 3) in table 90 is a per-menu flag; for menu 11
		// that is byte 1, bit 3. A set bit stops the first hiding condition from applying.
		case 0:
			// left soft key is hidden in these states
			if (canv.game_state == 0
					&& (misc_data[misc_data_off[90] + (menu_curr >> 3)] & 1 << (menu_curr & 7)) == 0
					&& (back_is_menu || cur_slot_item > 0)
					&& (menu_curr != MENU_HC_QUESTION || !bDialogWindowLSK && bDialogWindowMenuBack)
					&& (menu_curr != MENU_HC_CUSTOM_MENU || !bHCCustomMenuLSK)
					&& (menu_curr != 3 || Porting.strSupportURL == null)
					|| canv.game_state == 0 && (menu_curr == MENU_HC_QUESTION && !bDialogWindowLSK && bDialogWindowMenuBack
							|| menu_curr == MENU_HC_CUSTOM_MENU && !bHCCustomMenuLSK
							|| menu_curr == 3 && Porting.strSupportURL == null)
					|| cur_slot_item > 0 && menu_curr == MENU_HC_QUESTION && !bDialogWindowLSK)
			{
				break;
			}
			if (cur_slot_item == 2)
			{
				// A negative flash tick means no flash is running, so nothing is drawn for this
				// item.
				if (red_flash_tick[14] >= 0 && menu_curr != 3)
				{
					if (menu_curr == 101)
					{
						setMenu(0, false);
					}
					renderAnimation(o_i_cur, x, y, red_flash_tick[14], -1);
				}
				break;
			}
			if (menu_curr == 3 && cur_slot_item == 1)
			{
				text_new_.setString(x + 10, y + 6, 0, ICO_DOWNLOADABLE, -1);
				break;
			}
			// Uses the next sprite frame only in game state 1 when no panel, building or selection
			// is active.
			renderSprite(o_i_cur
					+ (cur_slot_item == 1 && panel_curr == -1 && canv.game_state == 1 && cur_bu < 0 ? 1 : sprite_base), x, y);
			break;
		// Same hiding rules as the left key, using flag table 91, plus hiding in game when nothing
		// is selected and group 0 is empty.
		case 1:
			// right soft key is hidden in these states
			if (canv.game_state == 0
					&& (misc_data[misc_data_off[91] + (menu_curr >> 3)] & 1 << (menu_curr & 7)) == 0
					&& (back_is_menu || cur_slot_item > 0)
					&& (menu_curr != MENU_HC_QUESTION || !bDialogWindowRSK && bDialogWindowMenuBack)
					&& (menu_curr != MENU_HC_CUSTOM_MENU || !bHCCustomMenuRSK)
					|| canv.game_state == 0 && (menu_curr == MENU_HC_QUESTION && !bDialogWindowRSK && bDialogWindowMenuBack
							|| menu_curr == MENU_HC_CUSTOM_MENU && !bHCCustomMenuRSK)
					|| cur_slot_item > 0 && menu_curr == MENU_HC_QUESTION && !bDialogWindowRSK
					|| canv.game_state == 1 && panel_curr < 0 && cur_bu_rally == 0 && cur_bu < 0 && group_x < 0
					&& un_groups[0][50] <= 0)
			{
				break;
			}
			if (cur_slot_item == 2)
			{
				if (red_flash_tick[15] >= 0)
				{
					renderAnimation(o_i_cur, x, y, red_flash_tick[15], -1);
				}
				break;
			}
			renderSprite((cur_slot_item != 1 || cur_bu >= 0 || group_x >= 0 || cur_bu_rally != 0 || panel_curr != -1
					|| canv.game_state != 1 || un_groups[0][50] != 0 ? 0 : sprite_alt) + o_i_cur, x, y);
			break;
		case 15:
			{
				int touch_cell;
				if (cur_slot_item == 0)
				{
					touch_cell = 10;
				}
				else
				{
					touch_cell = 11;
				}
				// Stores the touch hit box as x, y, width and height, with the size taken from
				// arr_i_byte rows 3 and 4. Cells 10 and 11 belong to the two soft keys.
				touch_coords[0][touch_cell] = x;
				touch_coords[1][touch_cell] = y;
				touch_coords[2][touch_cell] = canv.arr_i_byte[3][o_i_cur];
				touch_coords[3][touch_cell] = canv.arr_i_byte[4][o_i_cur];
				break;
			}
		default:
			break;
		}
	}

	void renderPanelContext(int cur_slot, int cur_slot_item, int o_i_cur, int x, int y)
	{
		byte no_siege = 0;
		switch (cur_slot)
		{
		case 0:
			renderSprite(context_type + o_i_cur, x, y);
			break;
		default:
			// Draws only slots 1 to context_type + 2; slot n shows option n - 1.
			if (cur_slot > context_type + 2)
			{
				break;
			}
			switch (cur_slot_item)
			{
			case 0:
				if (cur_slot - 1 == menu_pos)
				{
					renderSprite(o_i_cur, x, y);
				}
				return;
			case 1:
				// Only the third slot, which is option 2, is shifted by context_moves_to_siege.
				renderElement(o_i_cur + (cur_slot == 3 ? context_moves_to_siege : no_siege), x, y);
				return;
			case 2:
				text_new_.setString(x, y, 0, "" + (int) misc_data[misc_data_off[66] + cur_slot - 1],
						cur_slot - 1 == menu_pos ? 2 : 1);
				return;
			default:
				return;
			}
		}
	}

	void renderPanelContextTouch(int cur_slot, int cur_slot_item, int o_i_cur, int x, int y)
	{
		int font_selected = 2;
		byte no_siege = 0;
		switch (cur_slot)
		{
		case 0:
			if (context_type > 0)
			{
				renderSprite((context_menu_open ? context_type : 0) + o_i_cur, x, y);
			}
			break;
		case 1:
			if (un_groups[0][50] > 0)
			{
				switch (cur_slot_item)
				{
				case 0:
					renderSprite(o_i_cur, x, y);
					break;
				case 1:
					text_new_.setString(x, y, 1, "" + (int) un_groups[0][50], -1);
					break;
				default:
					break;
				}
			}
			break;
		case 15:
			{
				// Item k uses touch cell 2k + 2, so cells 2, 4, 6 and so on stay apart from the
				// soft-key cells 10 and 11.
				int touch_cell = cur_slot_item * 2 + 2;
				touch_coords[0][touch_cell] = x;
				touch_coords[1][touch_cell] = y;
				touch_coords[2][touch_cell] = canv.arr_i_byte[3][o_i_cur];
				touch_coords[3][touch_cell] = canv.arr_i_byte[4][o_i_cur];
				break;
			}
		default:
			// Unlike the non-touch panel, the slot number here is the option index itself, with no
			// - 1.
			if (context_menu_open && cur_slot <= context_type + 1)
			{
				switch (cur_slot_item)
				{
				case 0:
					if (cur_slot == menu_pos)
					{
						renderSprite(o_i_cur, x, y);
					}
					break;
				case 1:
					renderElement(o_i_cur + (cur_slot == 2 ? context_moves_to_siege : no_siege), x, y);
					break;
				case 2:
					text_new_.setString(x, y, 0, "" + (int) misc_data[misc_data_off[66] + cur_slot],
							cur_slot != menu_pos ? 1 : font_selected);
					break;
				default:
					break;
				}
			}
			break;
		}
	}

	void renderMinimap()
	{
		if (draw_back != -1)
		{
			buf_cur = 0;
			renderBackgroundMinimap();
		}
		buf_cur = 1;
		// Buffer 1 is refreshed from buffer 0 every frame, so overlays drawn on it never
		// accumulate. Buffer 0 is repainted only while draw_back != -1.
		buf_g[buf_cur].drawImage(canv.buf_img[0], 0, 0, 0);
		Graphics graphics = buf_g[buf_cur];
		int clip_dx = dyn_dx + 15;
		int clip_x = minimap_x + clip_dx;
		int clip_dy = dyn_dy + 10;
		setClip(graphics, clip_x, minimap_y + clip_dy, minimap_w, minimap_h);
		// Cursor cells are converted to pixels relative to the scroll origin. For example, cur_x
		// 30, dx 10 and scale 4 give 80 px right of minimap_x.
		renderSprite(2109, minimap_x + (minimap_cur_x - minimap_dx) * minimap_scale - 200,
				minimap_y + (minimap_cur_y - minimap_dy) * minimap_scale - 200);
		setClip(buf_g[buf_cur], 0, 0, 510, GreatCanvas.SSZ_H_BUF);
	}

	void renderBackgroundMinimap()
	{
		draw_back = 4;
		if (draw_back == 4)
		{
			renderDynamic(false);
			draw_back = 4;
			if (minimap_set_cur)
			{
				minimap_cur_x = ai.scr_x + 8;
				minimap_cur_y = ai.scr_y + ai.scr_h_curr / 2;
				minimap_set_cur = false;
			}
			// A map narrower than 440 px is shown whole and never scrolls. Otherwise a 440 px
			// window is centred on the cursor, and its origin is limited to between 0 and map_w -
			// 440 / scale. For map_w 200 at scale 4, the window is 110 cells wide and the origin
			// is at most 90.
			if (ai.map_w * minimap_scale < 440)
			{
				minimap_w = ai.map_w * minimap_scale;
				minimap_dx = 0;
			}
			else
			{
				minimap_w = 440;
				minimap_dx = ai.putInConstraints(minimap_cur_x - minimap_w / 2 / minimap_scale, 0,
						ai.map_w - minimap_w / minimap_scale);
			}
			if (ai.map_h * minimap_scale < MINIMAP_H)
			{
				minimap_h = ai.map_h * minimap_scale;
				minimap_dy = 0;
			}
			else
			{
				minimap_h = MINIMAP_H;
				minimap_dy = ai.putInConstraints(minimap_cur_y - minimap_h / 2 / minimap_scale, 0,
						ai.map_h - minimap_h / minimap_scale);
			}
			minimap_x = (480 - minimap_w) / 2;
			minimap_y = (GreatCanvas.SSZ_H - minimap_h) / 2;
			// frame corners
			renderSprite(2110, minimap_x - 90, minimap_y - 60);
			renderSprite(2111, minimap_x + minimap_w - 90, minimap_y - 60);
			renderSprite(2112, minimap_x + minimap_w - 90, minimap_y + minimap_h - 60);
			renderSprite(2113, minimap_x - 90, minimap_y + minimap_h - 60);
			// frame edges
			int x;
			// Edge sprites are tiled every 20 px, so the last one can overhang when the size is
			// not a multiple of 20.
			for (x = 0; x < minimap_w; x += 20)
			{
				renderSprite(2114, minimap_x + x - 90, minimap_y - 60);
			}
			int y;
			for (y = 0; y < minimap_h; y += 20)
			{
				renderSprite(2115, minimap_x + minimap_w - 90, minimap_y + y - 60);
			}
			for (x = 0; x < minimap_w; x += 20)
			{
				renderSprite(2116, minimap_x + x - 90, minimap_y + minimap_h - 60);
			}
			for (y = 0; y < minimap_h; y += 20)
			{
				renderSprite(2117, minimap_x - 90, minimap_y + y - 60);
			}
			buf_g[buf_cur].setColor(1825);
			Graphics graphics = buf_g[buf_cur];
			int clip_dx = dyn_dx + 15;
			int clip_x = minimap_x + clip_dx;
			int clip_dy = dyn_dy + 10;
			fillRect(graphics, clip_x, minimap_y + clip_dy, minimap_w, minimap_h);
		}
		else
		{
			buf_g[1].drawImage(canv.buf_img[0], misc_data[misc_data_off[12] + draw_back * 2] * 20 * 1,
					misc_data[misc_data_off[12] + draw_back * 2 + 1] * 20 * 1, 0);
			buf_g[0].drawImage(canv.buf_img[1], 0, 0, 0);
		}
		Graphics graphics = buf_g[buf_cur];
		int clip_dx = dyn_dx + 15;
		int clip_x = minimap_x + clip_dx;
		int clip_dy = dyn_dy + 10;
		setClip(graphics, clip_x, minimap_y + clip_dy, minimap_w, minimap_h);
		int x_from;
		if (draw_back == 1)
		{
			x_from = minimap_x + minimap_w - 20;
		}
		else
		{
			x_from = minimap_x;
		}
		int x_to;
		if (draw_back == 0)
		{
			x_to = minimap_x + 20;
		}
		else
		{
			x_to = minimap_x + minimap_w;
		}
		int y_from;
		if (draw_back == 3)
		{
			y_from = minimap_y + minimap_h - 20;
		}
		else
		{
			y_from = minimap_y;
		}
		int y_to;
		if (draw_back == 2)
		{
			y_to = minimap_y + 1;
		}
		else
		{
			y_to = minimap_y + minimap_h;
		}
		// runs of equally coloured cells are merged into one rectangle per row
		int x_pos = 0;
		int x_length = 0;
		int x_type = -1;
		int c_add = -1;
		int y;
		// Each cell is one map tile drawn as scale × scale pixels.
		for (y = y_from; y < y_to; y += minimap_scale)
		{
			for (int x = x_from; x < x_to; x += minimap_scale)
			{
				short map_dyn = map_dynamic[minimap_dy + (y - minimap_y) / minimap_scale][minimap_dx
						+ (x - minimap_x) / minimap_scale];
				byte color_add = 0;
				if (canv.PORT_FOG < 2)
				{
					// Fog is bit-packed with 32 columns per int: column >> 5 picks the word and
					// column & 31 picks the bit, so column 37 is word 1, bit 5. A clear bit in
					// layer 0 paints the cell in the -101 colour class.
					if ((canv.dark_fog[0][minimap_dx + (x - minimap_x) / minimap_scale >> 5][minimap_dy
							+ (y - minimap_y) / minimap_scale] >> (minimap_dx + (x - minimap_x) / minimap_scale & 0x1f)
							& 1) == 0)
					{
						map_dyn = -101;
					}
					else if ((canv.dark_fog[1][minimap_dx + (x - minimap_x) / minimap_scale >> 5][minimap_dy
							+ (y - minimap_y) / minimap_scale] >> (minimap_dx + (x - minimap_x) / minimap_scale & 0x1f)
							& 1) == 0)
					{
						// Explored but not visible: units stored as -1 to -100 are dropped unless
						// bit 1 of their flag is set, and the shaded palette is used.
						if (-map_dyn >= 1 && -map_dyn <= 100 && (un[-map_dyn + 6060] >> 1 & 1) == 0)
						{
							map_dyn = 0;
						}
						color_add = 3;
					}
				}
				if (canv.PORT_FOG == 2 && (canv.dark_fog_cast[minimap_dx + (x - minimap_x) / minimap_scale >> 5][minimap_dy
						+ (y - minimap_y) / minimap_scale] >> (minimap_dx + (x - minimap_x) / minimap_scale & 0x1f) & 1)
						== 0)
				{
					map_dyn = -101;
				}
				int color_idx = 0;
				// The first of 15 ascending thresholds that map_dyn does not exceed picks the
				// colour. A value above all of them draws nothing.
				while (color_idx < 15)
				{
					if (map_dyn > mish_data[mish_data_off[3] + color_idx])
					{
						color_idx++;
						continue;
					}
					// On the last column the pending run is flushed, so runs never span rows.
					// x_type is reset so the next row starts a new run.
					if (x >= x_to - minimap_scale)
					{
						if (x_type == misc_data[misc_data_off[79] + color_idx] && c_add == color_add)
						{
							x_length++;
							fillRect(buf_g[buf_cur], dyn_dx + 15 + x_pos, dyn_dy + 10 + y, x_length * minimap_scale,
									minimap_scale);
						}
						else
						{
							fillRect(buf_g[buf_cur], dyn_dx + 15 + x_pos, dyn_dy + 10 + y, x_length * minimap_scale,
									minimap_scale);
							// color_add 0 reads the R, G, B tables at 73, 74 and 75, while 3 reads
							// 76, 77 and 78. The & 0xff turns signed bytes into 0..255.
							buf_g[buf_cur].setColor(misc_data[misc_data_off[color_add + 73] + color_idx] & 0xff,
									misc_data[misc_data_off[color_add + 74] + color_idx] & 0xff,
									misc_data[misc_data_off[color_add + 75] + color_idx] & 0xff);
							fillRect(buf_g[buf_cur], dyn_dx + 15 + x, dyn_dy + 10 + y, minimap_scale, minimap_scale);
						}
						x_length = 0;
						x_type = -1;
					}
					else if (x_type == misc_data[misc_data_off[79] + color_idx] && c_add == color_add)
					{
						x_length++;
					}
					else
					{
						if (x_length > 0)
						{
							fillRect(buf_g[buf_cur], dyn_dx + 15 + x_pos, dyn_dy + 10 + y, x_length * minimap_scale,
									minimap_scale);
						}
						x_length = 1;
						x_type = misc_data[misc_data_off[79] + color_idx];
						x_pos = x;
						c_add = color_add;
						buf_g[buf_cur].setColor(misc_data[misc_data_off[color_add + 73] + color_idx] & 0xff,
								misc_data[misc_data_off[color_add + 74] + color_idx] & 0xff,
								misc_data[misc_data_off[color_add + 75] + color_idx] & 0xff);
					}
					break;
				}
			}
		}
		// The grid overlay starts offset by the scroll remainder so it moves with the map. For dy
		// 7 at scale 4 this is 28 % 20 = 8 px above.
		for (y = y_from - minimap_dy * minimap_scale % 20; y < y_to; y += 20)
		{
			for (int x = x_from - minimap_dx * minimap_scale % 20; x < x_to; x += 20)
			{
				renderSprite(2118, x, y);
			}
		}
		setClip(buf_g[buf_cur], 0, 0, 510, GreatCanvas.SSZ_H_BUF);
		draw_back = -1;
	}

	void renderMenu()
	{
		if (menuimg == null)
		{
			try
			{
				// The image is loaded once. On IOException it stays null and loading is retried on
				// the next call.
				menuimg = Image.createImage("/s1/menu.png");
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		if (menu_curr == MENU_HC_ABOUT_DEFENCE)
		{
			// iDefence counts consecutive frames in this menu. The menu draws as menu 3 and is
			// switched back after drawing.
			iDefence++;
			menu_curr = 3;
		}
		else
		{
			iDefence = 0;
		}
		if (draw_back != -1)
		{
			buf_cur = 0;
			drawBack:
			{
				if (!back_is_menu && (menu_curr != MENU_HC_QUESTION || !bDialogWindowMenuBack))
				{
					if (menu_curr == 11) {}
					if (menu_curr != MENU_HC_CUSTOM_MENU)
					{
						renderDynamic(false);
						break drawBack;
					}
				}
				buf_g[buf_cur].setClip(0, 0, 510, GreatCanvas.SSZ_H_BUF);
				buf_g[buf_cur].setColor(778);
				buf_g[buf_cur].fillRect(0, 0, 510, GreatCanvas.SSZ_H_BUF);
				if (menuimg == null)
				{
					// Returning here leaves draw_back set, so the background is attempted again
					// next frame.
					return;
				}
				buf_g[buf_cur].drawImage(menuimg, 0, 0, 0);
			}
			draw_back = -1;
		}
		buf_cur = 1;
		buf_g[buf_cur].drawImage(canv.buf_img[0], 0, 0, 0);
		if (peru_tick >= 0)
		{
			if (peru_stage == 0)
			{
				renderAnimation(295, 0, 0, peru_tick, -1);
			}
			else if (level_curr == 0)
			{
				renderSprite(2271, 0, 0);
			}
		}
		if (panel_anim >= 0)
		{
			renderAnimation(panel_anim, 240, GreatCanvas.SSZ_H / 2, panel_anim_tick, -1);
		}
		else
		{
			int iMnuYShift = 0;
			if (back_is_menu)
			{
				// Fixed vertical nudge of the menu panel for the 208 and 180 px screen heights
				// only.
				if (GreatCanvas.SSZ_H == 208)
				{
					iMnuYShift = 5;
				}
				else if (GreatCanvas.SSZ_H == 180)
				{
					iMnuYShift = 15;
				}
			}
			if (menu_curr != 12 && menu_curr != 9)
			{
				if (menu_curr != 62 && menu_curr != 16)
				{
					if (menu_curr == 18)
					{
						renderObj(140, 240, GreatCanvas.SSZ_H / 2, 1, 0);
					}
					else if (menu_curr == 8)
					{
						renderObj(143, 240, GreatCanvas.SSZ_H / 2, 1, 0);
					}
					else if ((misc_data[misc_data_off[89] + (menu_curr >> 3)] & 1 << (menu_curr & 7)) == 0)
					{
						panel_is_text = false;
						renderObj(139, 240, GreatCanvas.SSZ_H / 2 + iMnuYShift, 1, 0);
						// The cursor moves MENU_INTERVAL per line, plus half an interval in the
						// menu_ddir direction.
						renderSprite(1936, 150,
								menu_y + (menu_pos - menu_first_line) * MENU_INTERVAL + MENU_INTERVAL / 2 * menu_ddir
										+ 8 + 0 - 60);
					}
					else
					{
						panel_is_text = true;
						renderObj(139, 240, GreatCanvas.SSZ_H / 2 + iMnuYShift, 1, 0);
					}
				}
				else
				{
					renderObj(142, 240,
							GreatCanvas.SSZ_H / 2 + (GreatCanvas.SSZ_H == 208 && back_is_menu ? 5
									: GreatCanvas.SSZ_H == 180 && back_is_menu ? 15 : 0), 1, 0);
				}
			}
			else
			{
				renderObj(141, 240, GreatCanvas.SSZ_H / 2 + iMnuYShift, 1, 0);
			}
		}
		if (iDefence > 0)
		{
			menu_curr = MENU_HC_ABOUT_DEFENCE;
		}
		else
		{
			// The bottom bar is skipped while the menu_curr swap is in effect.
			renderObj(144, 0, GreatCanvas.SSZ_H, 1, 0);
		}
	}

	boolean checkTerritory(int x, int y, int bu_type)
	{
		boolean free = false;
		// Scans the building footprint, with width in arr_i_byte row 18 and height in row 19. The
		// footprint must lie inside map_dynamic and the fog arrays.
		for (int y1 = y; y1 < canv.arr_i_byte[19][bu_type] + y; y1++)
		{
			for (int x1 = x; x1 < canv.arr_i_byte[18][bu_type] + x; x1++)
			{
				// occupied or hidden by fog
				if (map_dynamic[y1][x1] != 0 || canv.PORT_FOG < 2 && ((canv.dark_fog[0][x1 >> 5][y1] >> (x1 & 0x1f) & 1)
						== 0 || (canv.dark_fog[1][x1 >> 5][y1] >> (x1 & 0x1f) & 1) == 0)
						|| canv.PORT_FOG == 2 && (canv.dark_fog_cast[x1 >> 5][y1] >> (x1 & 0x1f) & 1) == 0)
				{
					return free;
				}
			}
		}
		// With every cell free and visible, the result depends only on is_cur_bu_set.
		free = is_cur_bu_set;
		return free;
	}
}
