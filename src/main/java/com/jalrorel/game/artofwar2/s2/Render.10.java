package com.jalrorel.game.artofwar2.s2;

import com.jalrorel.game.artofwar2.Graphics;

public class Render {

	GreatCanvas canv;
	Ai ai;
	
	private short [][] fire_smoke_coords;
	
	private byte [] misc_data;
	private short [] misc_data_off;
	private short [] mish_data;
	private short [] mish_data_off;
	private Graphics [] buf_g;
	private byte [] un;
	private byte [][] un_groups;
	private short [][] map_dynamic;
	
	int last_radar_tick;
	int radar_x, radar_y;
	
	private int x_from, y_from, x_to, y_to;
	int [][] touch_coords;
	int dyn_dx;
	int dyn_dy;
	private byte tmp_buf_cur;
	private String POW_DELIMITER;
	int draw_cur_dx;
	int draw_cur_dy;
	DrawText text_new_;

	short cur_anim;
	byte cur_anim_x, cur_anim_y, cur_anim_tick;
	short cur_dyn_anim;

	byte cur_x, cur_y;
	byte cur_bu;
	byte buf_cur;
	boolean is_cur_bu_set;
	byte group_x,group_y, group_count;

	byte [] red_flash_tick = new byte [16];

	void renderCursor () {
		if (cur_anim >= 0)
			renderAnimation (cur_anim, (int)(cur_anim_x - ai.scr_x) * 30, (int)(cur_anim_y - ai.scr_y) * 20, (int)cur_anim_tick, -1);
		
		if (canv.PORT_DOUBLE_PAINT) {
			if (cur_bu >= 0) {
				for (int y = cur_y; y < cur_y + canv.arr_i_byte[19][cur_bu]; y++)
					for (int x = cur_x; x < cur_x + (int)canv.arr_i_byte[18][cur_bu]; x++)
						renderSprite ((map_dynamic [y][x] == 0 && is_cur_bu_set && (canv.PORT_FOG >= 2 || (((canv.dark_fog [0][x >> 5][y] >> (x&0x1f)) & 1) != 0 && ((canv.dark_fog [1][x >> 5][y] >> (x&0x1f)) & 1) != 0)) && (canv.PORT_FOG != 2 || ((canv.dark_fog_cast [x >> 5][y] >> (x&0x1f)) & 1) != 0))
								? 2041 + 3
								: 2041 + 4
						, (x - ai.scr_x) * 30 - draw_cur_dx, (y - ai.scr_y) * 20 - draw_cur_dy);

				renderSprite (2019, (cur_x - ai.scr_x) * 30 - draw_cur_dx, (cur_y - ai.scr_y) * 20 - draw_cur_dy);
				renderSprite (2020, (cur_x + canv.arr_i_byte[18][cur_bu] - 1 - ai.scr_x) * 30 - draw_cur_dx, (cur_y - ai.scr_y) * 20 - draw_cur_dy);
				renderSprite (2021, (cur_x - ai.scr_x) * 30 - draw_cur_dx, (cur_y + canv.arr_i_byte[19][cur_bu] - 1 - ai.scr_y) * 20 - draw_cur_dy);
				renderSprite (2022, (cur_x + canv.arr_i_byte[18][cur_bu] - 1 - ai.scr_x) * 30 - draw_cur_dx, (cur_y + canv.arr_i_byte[19][cur_bu] - 1 - ai.scr_y) * 20 - draw_cur_dy);

				text_new_.setString ((cur_x - ai.scr_x) * 30 - draw_cur_dx + 2, (cur_y - 1 - ai.scr_y) * 20 - draw_cur_dy + 9, 0, mish_data [mish_data_off[6] + cur_bu] + "$", 0);
				text_new_.renderString (buf_g [buf_cur]);
					
			} else {
				renderAnimation (cur_dyn_anim, (cur_x - ai.scr_x) * 30 - draw_cur_dx, (cur_y - ai.scr_y) * 20 - draw_cur_dy, canv.global_tick, -1);
				if (un_groups [0][50] > 0) {
					text_new_.setString ((cur_x + 1 - ai.scr_x) * 30 - draw_cur_dx - 7, (cur_y + 1 - ai.scr_y) * 20 - draw_cur_dy + 4, 0, "" + un_groups [0][50], 0);
					text_new_.renderString (buf_g [buf_cur]);
				}

			}
							
			// The drag offset is cleared once it has been used, so it shifts only this frame's
			// cursor.
			draw_cur_dx = draw_cur_dy = 0;

		} else {

			if (cur_bu >= 0) {
				for (int y = cur_y; y < cur_y + (int)canv.arr_i_byte[19][cur_bu]; y++)
					for (int x = cur_x; x < cur_x + (int)canv.arr_i_byte[18][cur_bu]; x++)
						renderSprite ((map_dynamic [y][x] == 0 && is_cur_bu_set && (canv.PORT_FOG >= 2 || (((canv.dark_fog [0][x >> 5][y] >> (x&0x1f)) & 1) != 0 && ((canv.dark_fog [1][x >> 5][y] >> (x&0x1f)) & 1) != 0)) && (canv.PORT_FOG != 2 || ((canv.dark_fog_cast [x >> 5][y] >> (x&0x1f)) & 1) != 0))
								? 2041 + 3
								: 2041 + 4
						, (x - ai.scr_x) * 30, (y - ai.scr_y) * 20);

				renderSprite (2019, (cur_x - ai.scr_x) * 30, (cur_y - ai.scr_y) * 20);
				renderSprite (2020, (cur_x + canv.arr_i_byte[18][cur_bu] - 1 - ai.scr_x) * 30, (cur_y - ai.scr_y) * 20);
				renderSprite (2021, (cur_x - ai.scr_x) * 30, (cur_y + canv.arr_i_byte[19][cur_bu] - 1 - ai.scr_y) * 20);
				renderSprite (2022, (cur_x + canv.arr_i_byte[18][cur_bu] - 1 - ai.scr_x) * 30, (cur_y + canv.arr_i_byte[19][cur_bu] - 1 - ai.scr_y) * 20);

				text_new_.setString ((cur_x - ai.scr_x) * 30 + 2, (cur_y - 1 - ai.scr_y) * 20 + 9, 0, mish_data [mish_data_off[6] + cur_bu] + "$", 0);
				text_new_.renderString (buf_g [buf_cur]);
					
			} else {
				renderAnimation (cur_dyn_anim, (cur_x - ai.scr_x) * 30, (cur_y - ai.scr_y) * 20, canv.global_tick, -1);
				if (un_groups [0][50] > 0) {
					text_new_.setString ((cur_x + 1 - ai.scr_x) * 30 - 7, (cur_y + 1 - ai.scr_y) * 20 + 4, 0, "" + un_groups [0][50], 0);
					text_new_.renderString (buf_g [buf_cur]);
				}
			}
		}


		if (group_x >= 0) {

			// These locals hide the fields of the same name. The selection box is clamped to the
			// visible cells plus one cell of margin.
			int x_from = Math.max (ai.scr_x - 1, Math.min (cur_x, (int)group_x));
			int x_to = Math.min (ai.scr_x + 8, Math.max (cur_x, (int)group_x));
			int y_from = Math.max (ai.scr_y - 1, Math.min (cur_y, (int)group_y));
			int y_to = Math.min (ai.scr_y + ai.scr_h_curr, Math.max (cur_y, (int)group_y));

			if (canv.PORT_UNIT_SELECTION)
			for (int x = x_from; x <= x_to; x++)
				for (int y = y_from; y <= y_to; y++)
					renderSprite (2042 + 1, (x - ai.scr_x) * 30, (y - ai.scr_y) * 20);

			for (int x = x_from; x <= x_to; x++) {
				renderSprite (2038 + 1, (x - ai.scr_x) * 30, (Math.min (cur_y, (int)group_y) - ai.scr_y) * 20);
				renderSprite (2038 + 2, (x - ai.scr_x) * 30, (Math.max (cur_y, (int)group_y) - ai.scr_y) * 20);
			}

			for (int y = y_from; y <= y_to; y++) {
				renderSprite (2038 + 3, (Math.min (cur_x, (int)group_x) - ai.scr_x) * 30, (y - ai.scr_y) * 20);
				renderSprite (2038 + 4, (Math.max (cur_x, (int)group_x) - ai.scr_x) * 30, (y - ai.scr_y) * 20);
			}

			renderSprite (2015, (Math.min (cur_x, (int)group_x) - ai.scr_x) * 30, (Math.min (cur_y, (int)group_y) - ai.scr_y) * 20);
			renderSprite (2016, (Math.max (cur_x, (int)group_x) - ai.scr_x) * 30, (Math.min (cur_y, (int)group_y) - ai.scr_y) * 20);
			renderSprite (2017, (Math.min (cur_x, (int)group_x) - ai.scr_x) * 30, (Math.max (cur_y, (int)group_y) - ai.scr_y) * 20);
			renderSprite (2018, (Math.max (cur_x, (int)group_x) - ai.scr_x) * 30, (Math.max (cur_y, (int)group_y) - ai.scr_y) * 20);

			text_new_.setString ((cur_x + 1 - ai.scr_x) * 30 - 7, (cur_y + 1 - ai.scr_y) * 20 + 4, 0, "" + group_count, -1);
			text_new_.renderString (buf_g [buf_cur]);
		}
	}

	void renderFire (int x, int y) {
		int cur;
		for (cur = ai.map_fire [y+1][x+1]; cur >= 0; cur = ai.fire_next [cur]) {
			// The lift shrinks as fire_step grows, using integer division. Example: height 30,
			// length 5, step 2 gives 30*4/6 = 20 pixels up. At step length+1 the lift is 0.
			int dx = x*30 + (int)ai.fire_dx [cur] + 15 - 90, dy = y*20 + (int)ai.fire_dy [cur] - ai.fire_height [cur] * ((int)ai.fire_length [cur] + 1 - (int)ai.fire_step [cur]) / ((int)ai.fire_length [cur] + 1) + 10 - 60 - 10;
				switch (misc_data [misc_data_off [48] + ai.fire_type [cur]]) {
					case 0:
						renderSprite (1277 + misc_data [misc_data_off [49] + ai.fire_type [cur]] * 32 + (int)ai.fire_orient [cur], dx, dy);
						break;

					case 1:
						renderSprite (1341 + misc_data [misc_data_off [49] + ai.fire_type [cur]] * 32 + (int)ai.fire_orient [cur], dx, dy);
						break;

					case 2:
						final byte smoke_light = ai.fire_type [cur];
						if (ai.fire_trace [1][0][cur] >= 0)
							renderSprite (1405 + misc_data [misc_data_off [49] + ai.fire_type [cur]] * 16 + (int)ai.fire_orient [cur], dx, dy);

						// ss is 4 with double paint, otherwise 2, so the single paint path places
						// puffs at twice the density.
						final int ss = 4 / (canv.PORT_DOUBLE_PAINT ? 1 : 2);
						int st_i, i, j;
						int sx = dx, sy = dy;

						// smoke puffs are spread along each trace segment, up to 7 in total
						for (st_i = ss, i = 0, j = 0; j < 4 && (ai.fire_trace [0][j][cur] != 0 || ai.fire_trace [1][j][cur] != 0); j++) {
							for (; st_i < 7 && i < 7; st_i += ss, i++) {
								fire_smoke_coords [0][i] = (short)(sx + (int)ai.fire_trace [0][j][cur] * st_i / 7);
								fire_smoke_coords [1][i] = (short)(sy + (int)ai.fire_trace [1][j][cur] * st_i / 7);
							}
							// The leftover step carries into the next segment so puff spacing
							// stays even across segments. With ss 4: puff at 4/7 of segment 0,
							// then st_i 8-7=1, so puffs at 1/7 and 5/7 of segment 1.
							st_i -= 7;
							sx += (int)ai.fire_trace [0][j][cur];
							sy += (int)ai.fire_trace [1][j][cur];
						}

						// If the first vertical step is not negative, the head sprite is drawn
						// first and the puffs follow in order. Otherwise the puffs are drawn last
						// to first and the head is drawn afterwards, so it ends up on top.
						for (j = (ai.fire_trace [1][0][cur] >= 0 ? 0 : i - 1); (ai.fire_trace [1][0][cur] >= 0 && j < i) || (ai.fire_trace [1][0][cur] < 0 && j >= 0); j += (ai.fire_trace [1][0][cur] >= 0 ? 1 : -1))
							renderSprite (1440 + misc_data [misc_data_off [49] + ai.fire_type [cur]] * 7 + j, fire_smoke_coords [0][j], fire_smoke_coords [1][j]);

						if (ai.fire_trace [1][0][cur] < 0)
							renderSprite (1405 + misc_data [misc_data_off [49] + ai.fire_type [cur]] * 16 + (int)ai.fire_orient [cur], dx, dy);

						break;

					case 3:
						renderAnimation (59, (int)ai.fire_dx [cur] + x * 30, (int)ai.fire_dy [cur] + y * 20, (int)ai.fire_step [cur] - 1, cur);
						break;
				}
		}
	}

	void renderPanelTop (int cur_slot, int cur_slot_item, int o_i_cur, int x, int y) {

		switch (cur_slot) {
			case 0:
				if (cur_slot_item == 0) {
					if (red_flash_tick [4] >= 0)
						renderAnimation (o_i_cur, x, y, red_flash_tick [4], -1);
				} else if (cur_slot_item == 1) {
					if (red_flash_tick [6] >= 0)
						renderAnimation (o_i_cur, x, y, red_flash_tick [6], -1);
				} else {
					text_new_.setString (x, y, 0, "" + (int)canv.clan_stat [canv.own_clan][0], -1);
				}
				break;

			case 1:
				if (cur_slot_item == 0) {
					if (canv.clan_stat [canv.own_clan][2] > canv.clan_stat [canv.own_clan][3])
						renderSprite (o_i_cur, x, y);
				} else if (cur_slot_item == 1) {
					if (red_flash_tick [8] >= 0)
						renderAnimation (o_i_cur, x, y, red_flash_tick [8], -1);
				} else {
					text_new_.setString (x, y, 0, "" + (int)canv.clan_stat [canv.own_clan][2] + POW_DELIMITER + (int)canv.clan_stat [canv.own_clan][3], -1);
					
				}
				break;

			case 2:
				if (cur_slot_item == 0) {
					if (red_flash_tick [5] >= 0)
						renderAnimation (o_i_cur, x, y, red_flash_tick [5], -1);
				} else if (cur_slot_item == 1) {
					if (red_flash_tick [7] >= 0)
						renderAnimation (o_i_cur, x, y, red_flash_tick [7], -1);
				} else {
					int anim_state = -1;
					// The counter text is animated only while red flash 5 is at tick 0 or 1.
					if (red_flash_tick [5] >= 0 && red_flash_tick [5] <= 1)
						anim_state = 0;

					text_new_.setString (x, y, 0, "" + (int)canv.clan_stat [canv.own_clan][4], anim_state);
				}
				break;

			case 3:
				if (cur_slot_item == 0) {
					// Item 0 stores the radar half-size that later items and renderRadar read, so
					// it has to run first in a frame.
					radar_x = x;
					radar_y = y;

				} else if (cur_slot_item == 2) {
					if (red_flash_tick [9] >= 0)
						renderAnimation (o_i_cur, x, y, red_flash_tick [9], -1);
				} else {
					if (canv.PORT_TRANSPARENT_RADAR) {
						// The window spans radar_x*2 by radar_y*2 cells, centred on the screen's
						// column 4 and mid row; cells outside the map are skipped.
						int x_from = ai.scr_x + 4 - radar_x;
						int y_from = ai.scr_y + ai.scr_h_curr / 2 - radar_y;
						
						if (canv.PORT_DOUBLE_PAINT)
							setClip (buf_g [buf_cur], dyn_dx + 15 - canv.draw_dx, dyn_dy + 10 - canv.draw_dy, x, y);
						else
							setClip (buf_g [buf_cur], dyn_dx + 15, dyn_dy + 10, x, y);
						
						for (int j = 0; j < radar_y*2; j++) {
							if (y_from+j < 0 || y_from+j >= ai.map_h)
								continue;
							for (int i = 0; i < radar_x*2; i++) {
								if (x_from+i < 0 || x_from+i >= ai.map_w)
									continue;
	
								if (canv.PORT_FOG >= 2 || ((canv.dark_fog [0][(x_from + i) >> 5][y_from + j] >> ((x_from + i)&0x1f)) & 1) != 0) {
									if (canv.PORT_FOG == 2 && ((canv.dark_fog_cast [(x_from + i) >> 5][y_from + j] >> ((x_from + i)&0x1f)) & 1) == 0)
										continue;
	
									short un_id = map_dynamic [y_from + j][x_from + i];

									if (un_id >= 1 && un_id <= 100) {
										if (canv.PORT_FOG >= 2 || ((canv.dark_fog [1][(x_from + i) >> 5][y_from + j] >> ((x_from + i)&0x1f)) & 1) != 0) {
											// (un_id-1)/50*4 picks the sprite group: ids 1-50 add
											// 0, ids 51-100 add 4.
											renderSprite (
												misc_data[misc_data_off [57] + un [un_id + 2323]] + 2047 + (un_id-1)/50 * 4,
												i - 90, j - 60);

											// The frame is drawn only when it lies inside
											// animation 285's range, arr_i_short[6] minus
											// arr_i_short[5].
											if (un [un_id + 5151] >= 0 && un [un_id + 5151] <= (int)canv.arr_i_short[6][285] - (int)canv.arr_i_short[5][285])
												renderAnimation (285, i, j, un [un_id + 5151], -1);
											
										}

									} else if (-un_id >= 1 && -un_id <= 100) {

										// A negative id can fill several cells, so it is drawn
										// only at the cell matching its stored coordinates, which
										// makes it appear once.
										if ((un [-un_id + 6060] >> 1 & 1) != 0 && (int)un [-un_id + 5252] == x_from + i && (int)un [-un_id + 5353] == y_from + j) {
											renderSprite ((-un_id-1)/50*4 + 2047, i - 90, j - 60);
										}
									}
								}

							}
						}

						// Resets the clip to the full buffer, 540 wide by SSZ_H_BUF high, so later
						// drawing is not cut to the radar area.
						setClip (buf_g [buf_cur], 0, 0, 540, GreatCanvas.SSZ_H_BUF);
					}
				}
				break;

			case 4:
				if (canv.PORT_TRANSPARENT_RADAR) {
					renderSprite (o_i_cur, x, y);
				} else {
					if (canv.global_tick - last_radar_tick >= 10)
						renderRadar (o_i_cur + 1);
					
					// buf_img[2] is drawn at doubled coordinates, unlike the cell-based offsets
					// used elsewhere.
					if (canv.PORT_DOUBLE_PAINT)
						buf_g [buf_cur].drawImage (canv.buf_img [2], (dyn_dx + 15 - canv.draw_dx) * 2, (dyn_dy + 10 - canv.draw_dy) * 2, 0);
					else
						buf_g [buf_cur].drawImage (canv.buf_img [2], (dyn_dx + 15) * 2, (dyn_dy + 10) * 2, 0);
				}
				break;

			case 5:
				renderSprite (o_i_cur + (canv.PORT_TRANSPARENT_PANELS ? 0 : 1), x, y);
				break;
				
			case 15:
				{
					int touch_cell = 9;
					touch_coords [0][touch_cell] = 0;
					touch_coords [1][touch_cell] = 0;
					// Touch cell 9 gets a rectangle from the origin to the sprite size plus the
					// panel position plus 5.
					touch_coords [2][touch_cell] = canv.arr_i_byte[3][o_i_cur] + x + 5;
					touch_coords [3][touch_cell] = canv.arr_i_byte[4][o_i_cur] + y + 5;
				}
				break;
		}

	}

	void renderRadar (int sprite) {

		// While buf_cur is 2, every draw that picks its target through buf_cur lands in buffer 2,
		// the image that case 4 of renderPanelTop copies out. The saved index must be restored
		// before returning, or the rest of the frame would be drawn into the radar buffer.
		tmp_buf_cur = buf_cur;
		buf_cur = 2;
		
		renderSprite (sprite, (canv.PORT_DOUBLE_PAINT ? canv.draw_dx : 0) - 15, (canv.PORT_DOUBLE_PAINT ? canv.draw_dy : 0) - 10);
		
		int x_from = ai.scr_x + 4 - radar_x;
		int y_from = ai.scr_y + ai.scr_h_curr / 2 - radar_y;

		for (int j = 0; j < radar_y*2; j++) {
			if (y_from+j < 0 || y_from+j >= ai.map_h)
				continue;
			for (int i = 0; i < radar_x*2; i++) {
				if (x_from+i < 0 || x_from+i >= ai.map_w)
					continue;

				if (canv.PORT_FOG >= 2 || ((canv.dark_fog [0][(x_from + i) >> 5][y_from + j] >> ((x_from + i)&0x1f)) & 1) != 0) {
					if (canv.PORT_FOG == 2 && ((canv.dark_fog_cast [(x_from + i) >> 5][y_from + j] >> ((x_from + i)&0x1f)) & 1) == 0)
						continue;
					
					short un_id = map_dynamic [y_from + j][x_from + i];

					if (un_id >= 1 && un_id <= 100) {
						if (canv.PORT_FOG >= 2 || ((canv.dark_fog [1][(x_from + i) >> 5][y_from + j] >> ((x_from + i)&0x1f)) & 1) != 0) {
							int i_spr = misc_data[misc_data_off [57] + un [un_id + 2323]] + 2047;
							
							renderSprite (i_spr + (un_id-1)/50 * 4, i - 90 - 15 + (canv.PORT_DOUBLE_PAINT ? canv.draw_dx : 0), (canv.PORT_DOUBLE_PAINT ? canv.draw_dy : 0) + (j - 60 - 10));
						}

					} else if (-un_id >= 1 && -un_id <= 100) {

						if ((un [-un_id + 6060] >> 1 & 1) != 0 && (int)un [-un_id + 5252] == x_from + i && (int)un [-un_id + 5353] == y_from + j)
							renderSprite ((-un_id-1)/50*4 + 2047, i - 90 - 15 + (canv.PORT_DOUBLE_PAINT ? canv.draw_dx : 0), (canv.PORT_DOUBLE_PAINT ? canv.draw_dy : 0) + (j - 60 - 10));
					}
				}

			}
		}

		// Stamping the tick makes case 4 skip the redraw until 10 more ticks pass, so the cached
		// buf_img[2] is reused in between.
		last_radar_tick = canv.global_tick;
		buf_cur = tmp_buf_cur;
	}
}
