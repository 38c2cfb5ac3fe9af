package com.jalrorel.game.artofwar2.s1;
import com.jalrorel.game.artofwar2.Graphics;

public class Render {
	Ai ai;
	GreatCanvas canv;
    private byte[] misc_data;
    private short[] misc_data_off;
    private short[] mish_data;
    private short[] mish_data_off;
    private Graphics[] buf_g;
    byte buf_cur;
    private short[][] fire_smoke_coords;
    private byte[] un;
    private byte[][] un_groups;
    private short[][] map_dynamic;

    byte group_x;
    byte group_y;
    byte group_count;

    short cur_anim;
    short cur_dyn_anim;
    byte cur_x;
    byte cur_y;
    int dyn_dx;
    int dyn_dy;
    byte cur_bu;
    boolean is_cur_bu_set;
    byte cur_anim_x;
    byte cur_anim_y;
    byte cur_anim_tick;
    private String POW_DELIMITER;
    DrawText text_new_;
    byte[] red_flash_tick = new byte[16];
    private byte tmp_buf_cur;
    int draw_cur_dx;
    int draw_cur_dy;
    private int x_from;
    private int x_to;
    private int y_from;
    private int y_to;
    int last_radar_tick;
    int radar_x;
    int radar_y;
    int[][] touch_coords;

    void renderCursor() {

        if (cur_anim >= 0)
            renderAnimation(cur_anim, (cur_anim_x - ai.scr_x) * 30, (cur_anim_y - ai.scr_y) * 20, cur_anim_tick, -1);	// render cursor animation
		if(canv.PORT_DOUBLE_PAINT)
		{
	        if (cur_bu >= 0) {

	            // отрисовка тайлов под строящийся объект
	            for (int y = cur_y; y < cur_y + canv.arr_i_byte[19][cur_bu]; y++)
	                for (int x = cur_x; x < cur_x + canv.arr_i_byte[18][cur_bu]; x++)
	                    renderSprite(map_dynamic[y][x] == 0 && is_cur_bu_set && (canv.PORT_FOG >= 2 || ((canv.dark_fog[0][x >> 5][y] >> (x & 31)) & 1) != 0 && ((canv.dark_fog[1][x >> 5][y] >> (x & 31)) & 1) != 0) && (canv.PORT_FOG != 2 || ((canv.dark_fog_cast[x >> 5][y] >> (x & 31)) & 1) != 0) ? 2091 : 2092, (x - ai.scr_x) * 30 - draw_cur_dx, (y - ai.scr_y) * 20 - draw_cur_dy);

	            // отрисовка рамочки вокруг строящегося объекта
	            renderSprite(2066, (cur_x - ai.scr_x) * 30 - draw_cur_dx, (cur_y - ai.scr_y) * 20 - draw_cur_dy);
	            // The corners sit at the last cell of the footprint, hence the - 1 on width and
	            // height.
	            renderSprite(2067, (cur_x + canv.arr_i_byte[18][cur_bu] - 1 - ai.scr_x) * 30 - draw_cur_dx, (cur_y - ai.scr_y) * 20 - draw_cur_dy);
	            renderSprite(2068, (cur_x - ai.scr_x) * 30 - draw_cur_dx, (cur_y + canv.arr_i_byte[19][cur_bu] - 1 - ai.scr_y) * 20 - draw_cur_dy);
	            renderSprite(2069, (cur_x + canv.arr_i_byte[18][cur_bu] - 1 - ai.scr_x) * 30 - draw_cur_dx, (cur_y + canv.arr_i_byte[19][cur_bu] - 1 - ai.scr_y) * 20 - draw_cur_dy);

	            // отрисовка цены
	            text_new_.setString((cur_x - ai.scr_x) * 30 - draw_cur_dx + 2, (cur_y - 1 - ai.scr_y) * 20 - draw_cur_dy + 9, 0, mish_data[mish_data_off[6] + cur_bu] + "$", 0);
	            text_new_.renderString(buf_g[buf_cur]);
	            
	        } else {

	            // отрисовка анимации в позиции курсора
	            renderAnimation(cur_dyn_anim, (cur_x - ai.scr_x) * 30 - draw_cur_dx, (cur_y - ai.scr_y) * 20 - draw_cur_dy, canv.global_tick, -1);

	            // отрисовка числа юнитов в группе
	            if (un_groups[0][50] > 0) {
	                text_new_.setString((cur_x + 1 - ai.scr_x) * 30 - draw_cur_dx - 7, (cur_y + 1 - ai.scr_y) * 20 - draw_cur_dy + 4, 0, un_groups[0][50] + "", 0);
	                text_new_.renderString(buf_g[buf_cur]);
	            }

	        }

	        // The offsets apply to one paint only and must be cleared after use.
	        draw_cur_dx = draw_cur_dy = 0;
    		
		}
		else
{
        if (cur_bu >= 0) {

            // отрисовка тайлов под строящийся объект
            for (int y = cur_y; y < cur_y + canv.arr_i_byte[19][cur_bu]; y++)
                for (int x = cur_x; x < cur_x + canv.arr_i_byte[18][cur_bu]; x++)
                    renderSprite(map_dynamic[y][x] == 0 && is_cur_bu_set && (canv.PORT_FOG >= 2 || ((canv.dark_fog[0][x >> 5][y] >> (x & 31)) & 1) != 0 && ((canv.dark_fog[1][x >> 5][y] >> (x & 31)) & 1) != 0) && (canv.PORT_FOG != 2 || ((canv.dark_fog_cast[x >> 5][y] >> (x & 31)) & 1) != 0) ? 2091 : 2092, (x - ai.scr_x) * 30, (y - ai.scr_y) * 20);

            // отрисовка рамочки вокруг строящегося объекта
            renderSprite(2066, (cur_x - ai.scr_x) * 30, (cur_y - ai.scr_y) * 20);
            renderSprite(2067, (cur_x + canv.arr_i_byte[18][cur_bu] - 1 - ai.scr_x) * 30, (cur_y - ai.scr_y) * 20);
            renderSprite(2068, (cur_x - ai.scr_x) * 30, (cur_y + canv.arr_i_byte[19][cur_bu] - 1 - ai.scr_y) * 20);
            renderSprite(2069, (cur_x + canv.arr_i_byte[18][cur_bu] - 1 - ai.scr_x) * 30, (cur_y + canv.arr_i_byte[19][cur_bu] - 1 - ai.scr_y) * 20);

            // отрисовка цены
            text_new_.setString((cur_x - ai.scr_x) * 30 + 2, (cur_y - 1 - ai.scr_y) * 20 + 9, 0, mish_data[mish_data_off[6] + cur_bu] + "$", 0);
            text_new_.renderString(buf_g[buf_cur]);
            
        } else {

            // отрисовка анимации в позиции курсора
            renderAnimation(cur_dyn_anim, (cur_x - ai.scr_x) * 30, (cur_y - ai.scr_y) * 20, canv.global_tick, -1);

            // отрисовка числа юнитов в группе
            if (un_groups[0][50] > 0) {
                text_new_.setString((cur_x + 1 - ai.scr_x) * 30 - 7, (cur_y + 1 - ai.scr_y) * 20 + 4, 0, un_groups[0][50] + "", 0);
                text_new_.renderString(buf_g[buf_cur]);
            }

        }
}
        // отрисовка выделения нескольких ячеек
        if (group_x >= 0) {
            // The selection is clamped to one cell beyond the visible area, so long drags do not
            // loop over the whole map.
            int x_from = Math.max(ai.scr_x - 1, Math.min(cur_x, group_x));
            int x_to = Math.min(ai.scr_x + 16, Math.max(cur_x, group_x));
            int y_from = Math.max(ai.scr_y - 1, Math.min(cur_y, group_y));
            int y_to = Math.min(ai.scr_y + ai.scr_h_curr, Math.max(cur_y, group_y));

			if(canv.PORT_UNIT_SELECTION)
			{
				for (int x = x_from; x <= x_to; x++)
					for (int y = y_from; y <= y_to; y++)
						renderSprite(2090, (x - ai.scr_x) * 30, (y - ai.scr_y) * 20);
			}

            for (int x = x_from; x <= x_to; x++) {
                // Edges use the unclamped bounds, so an edge outside the view is still placed at
                // its true position.
                renderSprite(2086, (x - ai.scr_x) * 30, (Math.min(cur_y, group_y) - ai.scr_y) * 20);
                renderSprite(2087, (x - ai.scr_x) * 30, (Math.max(cur_y, group_y) - ai.scr_y) * 20);
            }

            for (int y = y_from; y <= y_to; y++) {
                renderSprite(2088, (Math.min(cur_x, group_x) - ai.scr_x) * 30, (y - ai.scr_y) * 20);
                renderSprite(2089, (Math.max(cur_x, group_x) - ai.scr_x) * 30, (y - ai.scr_y) * 20);
            }

            renderSprite(2062, (Math.min(cur_x, group_x) - ai.scr_x) * 30, (Math.min(cur_y, group_y) - ai.scr_y) * 20);
            renderSprite(2063, (Math.max(cur_x, group_x) - ai.scr_x) * 30, (Math.min(cur_y, group_y) - ai.scr_y) * 20);
            renderSprite(2064, (Math.min(cur_x, group_x) - ai.scr_x) * 30, (Math.max(cur_y, group_y) - ai.scr_y) * 20);
            renderSprite(2065, (Math.max(cur_x, group_x) - ai.scr_x) * 30, (Math.max(cur_y, group_y) - ai.scr_y) * 20);
	        text_new_.setString((cur_x + 1 - ai.scr_x) * 30 - 7, (cur_y + 1 - ai.scr_y) * 20 + 4, 0, "" + group_count, -1);
	        text_new_.renderString(buf_g[buf_cur]);

        }

    }

    void renderFire(int x, int y) {
        // map_fire is indexed one cell larger on each axis; the list of fires in a cell runs
        // through fire_next until a negative index.
        for (int i = ai.map_fire[y + 1][x + 1]; i >= 0; i = ai.fire_next[i]) {
            int dx = x * 30 + ai.fire_dx[i] + 15 - 90;
            // Height term shrinks as the step grows: height 30, length 5, step 2 gives 30 * 4 / 6
            // = 20 pixels of lift, reaching 0 at step length + 1.
            int dy = y * 20 + ai.fire_dy[i] - ai.fire_height[i] * (ai.fire_length[i] + 1 - ai.fire_step[i]) / (ai.fire_length[i] + 1) + 10 - 60 - 10;
            switch (misc_data[misc_data_off[48] + ai.fire_type[i]]) {
                case 0:
                    renderSprite(misc_data[misc_data_off[49] + ai.fire_type[i]] * 32 + 1277 + ai.fire_orient[i], dx, dy);
                    break;
                case 1:
                    renderSprite(misc_data[misc_data_off[49] + ai.fire_type[i]] * 32 + 1341 + ai.fire_orient[i], dx, dy);
                    break;
                case 2: {
                    byte fire = ai.fire_type[i];

                    if (ai.fire_trace[1][0][i] >= 0)
                        renderSprite(misc_data[misc_data_off[49] + ai.fire_type[i]] * 16 + 1405 + ai.fire_orient[i], dx, dy); // отрисовка головы

                    int sx = dx;
                    int sy = dy;

                    if (misc_data[misc_data_off[49] + ai.fire_type[i]] == 0) {
                    }

                    // The smoke step is in sevenths of a trace segment: 4 with double paint,
                    // otherwise 2, giving denser rings.
                    int sv = 4 / (canv.PORT_DOUBLE_PAINT? 1: 2); // шаг дыма
                    int ss = sv;
                    int coords_count = 0;
                    int j;
                    // расчёт координат дымных колечек
                    for (j = 0; j < 4 && (ai.fire_trace[0][j][i] != 0 || ai.fire_trace[1][j][i] != 0); j++) {
                        // ss carries the leftover across segments, so spacing stays even. With sv
                        // 2, positions 2, 4, 6 are taken, ss becomes 8 - 7 = 1, and the next
                        // segment uses 1, 3, 5. At most 7 rings fit fire_smoke_coords.
                        for (; ss < 7 && coords_count < 7; ss += sv, coords_count++) {
                            fire_smoke_coords[0][coords_count] = (short) (ai.fire_trace[0][j][i] * ss / 7 + sx);
                            fire_smoke_coords[1][coords_count] = (short) (ai.fire_trace[1][j][i] * ss / 7 + sy);
                        }
                        ss -= 7;
                        sx += ai.fire_trace[0][j][i];
                        sy += ai.fire_trace[1][j][i];
                    }

                    // When the first vertical trace is non-negative, smoke is drawn forward after
                    // the head; otherwise it is drawn in reverse and the head is drawn last, over
                    // the smoke.
                    for (j = ai.fire_trace[1][0][i] >= 0 ? 0 : coords_count - 1; ai.fire_trace[1][0][i] >= 0 && j < coords_count || ai.fire_trace[1][0][i] < 0 && j >= 0; j += ai.fire_trace[1][0][i] >= 0 ? 1 : -1) {
                        // отрисовка дыма
                        renderSprite(misc_data[misc_data_off[49] + ai.fire_type[i]] * 7 + 1440 + j, fire_smoke_coords[0][j], fire_smoke_coords[1][j]);
                    }

                    if (ai.fire_trace[1][0][i] < 0)
                        renderSprite(misc_data[misc_data_off[49] + ai.fire_type[i]] * 16 + 1405 + ai.fire_orient[i], dx, dy);
                    break;
                }
                case 3:
                    // Animation frames start at 0 while fire_step starts one higher.
                    renderAnimation(59, ai.fire_dx[i] + x * 30, ai.fire_dy[i] + y * 20, ai.fire_step[i] - 1, i);
                    break;
            }
        }
    }

    void renderPanelTop(int objid, int cur_slot_id, int i, int dx, int dy)
	{
        switch (objid) {
            case 0:
                if (cur_slot_id == 0) {
                    if (red_flash_tick[4] >= 0)
                        renderAnimation(i, dx, dy, red_flash_tick[4], -1);
                } else if (cur_slot_id == 1) {
                    if (red_flash_tick[6] >= 0)
                        renderAnimation(i, dx, dy, red_flash_tick[6], -1);
                } else
                    text_new_.setString(dx, dy, 0, "" + canv.clan_stat[canv.own_clan][0], -1);
                break;
            case 1:
                if (cur_slot_id == 0) {
                    if (canv.clan_stat[canv.own_clan][2] > canv.clan_stat[canv.own_clan][3])
                        renderSprite(i, dx, dy);
                } else if (cur_slot_id == 1) {
                    if (red_flash_tick[8] >= 0)
                        renderAnimation(i, dx, dy, red_flash_tick[8], -1);
                } else
                    text_new_.setString(dx, dy, 0, "" + canv.clan_stat[canv.own_clan][2] + POW_DELIMITER + canv.clan_stat[canv.own_clan][3], -1);
                break;
            case 2:
                if (cur_slot_id == 0) {
                    if (red_flash_tick[5] >= 0)
                        renderAnimation(i, dx, dy, red_flash_tick[5], -1);
                } else if (cur_slot_id == 1) {
                    if (red_flash_tick[7] >= 0)
                        renderAnimation(i, dx, dy, red_flash_tick[7], -1);
                } else {
                    // The last argument is 0 only on flash ticks 0 and 1, otherwise -1.
                    text_new_.setString(dx, dy, 0, "" + canv.clan_stat[canv.own_clan][4], (red_flash_tick[5] >= 0 && red_flash_tick[5] <= 1 ? 0 : -1));
                }
                break;
            case 3:
                if (cur_slot_id == 0) {
                    // Slot 0 stores the radar half-extent in cells; the other slots and
                    // renderRadar read it, so it must be set before they run.
                    radar_x = dx;
                    radar_y = dy;
                } else if (cur_slot_id == 2) {
                    if (red_flash_tick[9] >= 0)
                        renderAnimation(i, dx, dy, red_flash_tick[9], -1);
                } else if(canv.PORT_TRANSPARENT_RADAR)
                {
					// The radar window is radar_x * 2 by radar_y * 2 cells, centred on scr_x + 8
					// and the middle screen row.
					int x_from = ai.scr_x + 8 - radar_x;
					int y_from = ai.scr_y + ai.scr_h_curr / 2 - radar_y;

					if(canv.PORT_DOUBLE_PAINT)
						setClip(buf_g[buf_cur], dyn_dx + 15 - canv.draw_dx, dyn_dy + 10 - canv.draw_dy, dx, dy);
					else
						setClip(buf_g[buf_cur], dyn_dx + 15, dyn_dy + 10, dx, dy);
					// клетки карты в окне радара, открытые туманом
					for (int y1 = 0; y1 < radar_y * 2; y1++)
					{
						if (y_from + y1 >= 0 && y_from + y1 < ai.map_h)
						{
							for (int x1 = 0; x1 < radar_x * 2; x1++)
								if (x_from + x1 >= 0 && x_from + x1 < ai.map_w && (canv.PORT_FOG >= 2 || ((canv.dark_fog[0][(x_from + x1) >> 5][y_from + y1] >> ((x_from + x1) & 31)) & 1) != 0) && (canv.PORT_FOG != 2 || ((canv.dark_fog_cast[((x_from + x1) >> 5)][y_from + y1] >> ((x_from + x1) & 31)) & 1) != 0))
								{
									short map_dyn = map_dynamic[y_from + y1][x_from + x1];
									// Positive values 1..100 select the unit branch. (map_dyn - 1)
									// / 50 * 4 adds 0 for ids 1-50 and 4 for ids 51-100.
									if (map_dyn >= 1 && map_dyn <= 100)
									{
										// Unit markers need the second fog layer as well as the
										// first.
										if (canv.PORT_FOG >= 2 || ((canv.dark_fog[1][(x_from + x1) >> 5][y_from + y1] >> ((x_from + x1) & 31)) & 1) != 0)
										{
											renderSprite(misc_data[misc_data_off[57] + un[map_dyn + 2323]] + 2094 + (map_dyn - 1) / 50 * 4, x1 - 90, y1 - 60);

											// The frame is drawn only while it lies inside the
											// frame range of animation 286.
											if (un[map_dyn + 5151] >= 0 && un[map_dyn + 5151] <= canv.arr_i_short[6][286] - canv.arr_i_short[5][286])
												renderAnimation(286, x1, y1, un[map_dyn + 5151], -1);

										}
									}
									else if (-map_dyn >= 1 && -map_dyn <= 100 && ((un[-map_dyn + 6060] >> 1) & 1) != 0)
										if (un[-map_dyn + 5252] == x_from + x1 && un[-map_dyn + 5353] == y_from + y1)
											renderSprite((-map_dyn - 1) / 50 * 4 + 2094, x1 - 90, y1 - 60);
								}
						}
					}

					// The clip is restored to the full 510-wide buffer so later drawing is not cut
					// to the radar window.
					setClip(buf_g[buf_cur], 0, 0, 510, GreatCanvas.SSZ_H_BUF);
				}
                break;
            case 4:
                if(canv.PORT_TRANSPARENT_RADAR)
                    renderSprite(i, dx, dy);
                else
                {
					// The radar image is rebuilt at most every 10 ticks and copied on every paint
					// in between.
					if (canv.global_tick - last_radar_tick >= 10)
						renderRadar(i + 1);

					if(canv.PORT_DOUBLE_PAINT)
						buf_g[buf_cur].drawImage(canv.buf_img[2], (dyn_dx + 15 - canv.draw_dx) * 1, (dyn_dy + 10 - canv.draw_dy) * 1, 0);
					else
						buf_g[buf_cur].drawImage(canv.buf_img[2], (dyn_dx + 15) * 1, (dyn_dy + 10) * 1, 0);
                }
                break;
            case 5:
                // Without transparent panels the next sprite id is used.
                renderSprite(i + (canv.PORT_TRANSPARENT_PANELS ? 0 : 1), dx, dy);
                break;
            case 15:
                // Touch slot 9 records the sprite's offset plus 5 pixels; its first two
                // coordinates are zeroed.
                int touch_cell = 9;
                touch_coords[0][touch_cell] = 0;
                touch_coords[1][touch_cell] = 0;
                touch_coords[2][touch_cell] = canv.arr_i_byte[3][i] + dx + 5;
                touch_coords[3][touch_cell] = canv.arr_i_byte[4][i] + dy + 5;
            	break;
        }
    }

	void renderRadar(int sprite_base) {
		// buf_cur is switched to 2 for the radar drawing and must be restored at the end, or later
		// drawing goes to the wrong buffer.
		tmp_buf_cur = buf_cur;
		buf_cur = 2;
		// The -15 / -10 shift and the draw_dx / draw_dy term mirror the offsets used when case 4
		// copies buf_img[2].
		renderSprite(sprite_base, (canv.PORT_DOUBLE_PAINT ? canv.draw_dx : 0) - 15, (canv.PORT_DOUBLE_PAINT ? canv.draw_dy : 0) - 10);

		int x_from = ai.scr_x + 8 - radar_x;
		int y_from = ai.scr_y + ai.scr_h_curr / 2 - radar_y;
		for (int y = 0; y < radar_y * 2; y++)
			if (y_from + y >= 0 && y_from + y < ai.map_h)
				for (int x = 0; x < radar_x * 2; x++)
					if (x_from + x >= 0 && x_from + x < ai.map_w && (canv.PORT_FOG >= 2 || ((canv.dark_fog[0][(x_from + x) >> 5][y_from + y] >> ((x_from + x) & 31)) & 1) != 0) && (canv.PORT_FOG != 2 || ((canv.dark_fog_cast[((x_from + x) >> 5)][y_from + y] >> ((x_from + x) & 31)) & 1) != 0)) {
						short map_dyn = map_dynamic[y_from + y][x_from + x];
						if (map_dyn >= 1 && map_dyn <= 100) {
							if (canv.PORT_FOG >= 2 || ((canv.dark_fog[1][(x_from + x) >> 5][y_from + y] >> ((x_from + x) & 31)) & 1) != 0) {
								int sprite_base1 = misc_data[misc_data_off[57] + un[map_dyn + 2323]] + 2094;
								renderSprite((map_dyn - 1) / 50 * 4 + sprite_base1, x - 90 - 15 + (canv.PORT_DOUBLE_PAINT ? canv.draw_dx : 0), (canv.PORT_DOUBLE_PAINT ? canv.draw_dy : 0) + (y - 60 - 10));
							}
						} else if (-map_dyn >= 1 && -map_dyn <= 100 && ((un[-map_dyn + 6060] >> 1) & 1) != 0)
							if (un[-map_dyn + 5252] == x_from + x && un[-map_dyn + 5353] == y_from + y)
								renderSprite((-map_dyn - 1) / 50 * 4 + 2094, x - 90 - 15 + (canv.PORT_DOUBLE_PAINT ? canv.draw_dx : 0), (canv.PORT_DOUBLE_PAINT ? canv.draw_dy : 0) + (y - 60 - 10));
					}

		// This time stamp drives the 10-tick refresh check in renderPanelTop.
		last_radar_tick = canv.global_tick;
		buf_cur = tmp_buf_cur;
	}

}
