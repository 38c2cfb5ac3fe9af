package com.jalrorel.game.artofwar2.s2;

import com.jalrorel.game.artofwar2.Graphics;

public class Render {

	GreatCanvas canv;
	Ai ai;

	byte cur_x;
	byte cur_y;
	int dyn_dx;
	int dyn_dy;

	private int x_from;
	private int x_to;
	private int y_from;
	private int y_to;

	private byte[] misc_data;

	private short[] misc_data_off;

	private Graphics[] buf_g;
	byte buf_cur;

	private byte[] un;
	private byte[][] un_groups;
	private byte[][] booms;

	private byte[][] map_boom;
	private byte[][] map_back;
	private short[][] map_dynamic;
	private byte[][] map_funnel;
	private byte[] funnel_next;
	private byte[][] funnel;

	short[] location;

	short panel_curr;
	short panel_anim;
	byte panel_anim_tick;
	byte cur_anim_x;
	byte cur_anim_y;
	byte cur_anim_tick;
	short cur_anim;
	int context_type;
	int context_x;
	int context_y;
	boolean context_menu_open;
	byte group_x;
	byte group_y;
	byte group_count;
	int group_curr;
	byte cur_dyn_x;
	byte cur_dyn_y;
	short cur_dyn;
	int touch_rect_x1;
	int touch_rect_x2;
	int touch_rect_y1;
	int touch_rect_y2;
	boolean cursor_territory_as_aim;
	byte draw_back;
	boolean move_element;
	int menu_prev_;
	private int f_k;
	byte context_moves_to_siege;
	int last_radar_tick;

	boolean getCursorDynamic() {
		boolean cursor_territory_own_allowed;
		cur_dyn = 0;
		cur_dyn_x = cur_x;
		cur_dyn_y = cur_y;
		// Fog is one bit per cell, bit (x & 31) of word x >> 5 in row y. PORT_FOG below 2 tests
		// dark_fog[0], 2 tests dark_fog_cast, and above 2 skips the fog test.
		if (canv.PORT_FOG < 2 && ((canv.dark_fog[0][cur_x >> 5][cur_y] >> (cur_x & 31)) & 1) != 0 || (canv.PORT_FOG == 2 && ((canv.dark_fog_cast[cur_x >> 5][cur_y] >> (cur_x & 31)) & 1) != 0) || (canv.PORT_FOG > 2)) {
			if (-map_dynamic[cur_y][cur_x] <= 100 && map_dynamic[cur_y][cur_x] <= 100 && map_dynamic[cur_y][cur_x] != 0) {
				boolean cursor_is_unit;
				if (map_dynamic[cur_y][cur_x] > 0) {
					cursor_is_unit = true;
				} else {
					cursor_is_unit = false;
				}
				// Clan c owns ids c*50+1 through (c+1)*50; for own_clan 1 that is 51..100.
				// Negative entries are tested by their absolute value.
				cursor_territory_own_allowed = (cursor_is_unit ? (map_dynamic[cur_y][cur_x] > (((int) canv.own_clan) * 50) && map_dynamic[cur_y][cur_x] <= ((((int) canv.own_clan) + 1) * 50)) : (-map_dynamic[cur_y][cur_x] > (((int) canv.own_clan) * 50) && -map_dynamic[cur_y][cur_x] <= ((((int) canv.own_clan) + 1) * 50)));
				boolean cursor_is_live;
				if (cursor_is_unit) {
					if (un[map_dynamic[cur_y][cur_x] + 1616] > 0) {
						cursor_is_live = true;
					} else {
						cursor_is_live = false;
					}
				} else {
					// (b + 1) & 255 is above 1 unless b is 0 or -1: b = -1 gives 0, b = 0 gives 1,
					// b = -2 gives 255.
					if (((int) ((un[-map_dynamic[cur_y][cur_x] + 5454] + 1) & 255)) > 1) {
						cursor_is_live = true;
					} else {
						cursor_is_live = false;
					}
				}
				if (cursor_is_live) {
					if (canv.PORT_FOG >= 2) {
						cur_dyn = map_dynamic[cur_y][cur_x];
						return cursor_territory_own_allowed;
					} else {
						// Without PORT_FOG 2 the cell must also have its dark_fog[1] bit set,
						// unless it holds a negative entry whose flag bit 2 is set.
						if (((canv.dark_fog[1][cur_x >> 5][cur_y] >> (cur_x & 31)) & 1) != 0 || (!cursor_is_unit && ((un[-map_dynamic[cur_y][cur_x] + 6060] & 2) != 0))) {
							cur_dyn = map_dynamic[cur_y][cur_x];
							return cursor_territory_own_allowed;
						}
					}
				}
			}
			// With a selection, ids 1001 + e*100 through 1000 + (e+1)*100 of the other clan e =
			// own_clan ^ 1 are also accepted; for own_clan 0 that is 1101..1200. These return
			// false.
			if (un_groups[0][50] > 0 && map_dynamic[cur_y][cur_x] >= (1001 + ((((int) canv.own_clan) ^ 1) * 100)) && map_dynamic[cur_y][cur_x] < (1001 + ((((((int) canv.own_clan) ^ 1) + 1) * 100)))) {
				cur_dyn = map_dynamic[cur_y][cur_x];
				return false;
			}
		}
		int f_clan;
		// Otherwise search the 3x3 cells around the cursor: own clan with no selection, the other
		// clan when units are selected.
		if (un_groups[0][50] <= 0) {
			f_clan = canv.own_clan;
		} else {
			f_clan = ((int) canv.own_clan) ^ 1;
		}
		// Candidates at a squared distance of 10000 or more are never picked.
		int best_dist = ((int) 10000);
		int best_x = ((int) 0);
		int best_y = ((int) 0);
		short best_dyn = 0;
		int y = Math.max(cur_y - 1, 0);
		while (y <= Math.min(cur_y + 1, ((int) ai.map_h) - 1)) {
			int x = Math.max(cur_x - 1, 0);
			while (x <= Math.min(cur_x + 1, ((int) ai.map_w) - 1)) {
				if ((canv.PORT_FOG >= 2 || (((canv.dark_fog[1][x >> 5][y] >> (x & 31)) & 1) != 0)) && (canv.PORT_FOG != 2 || (((canv.dark_fog_cast[x >> 5][y] >> (x & 31)) & 1) != 0)) && (map_dynamic[y][x] > (f_clan * 50) && map_dynamic[y][x] <= ((f_clan + 1) * 50)) && un[map_dynamic[y][x] + 1616] > 0) {
					// Squared distance using 30 per column and 20 per row, plus each unit's
					// offsets at 202 and 303. One cell to the right with zero offsets gives 900.
					int cur_dist = (((x - cur_x) * 30 + un[map_dynamic[y][x] + 202]) * ((x - cur_x) * 30 + un[map_dynamic[y][x] + 202]) + ((y - cur_y) * 20 + un[map_dynamic[y][x] + 303]) * ((y - cur_y) * 20 + un[map_dynamic[y][x] + 303]));
					if (best_dist > cur_dist) {
						best_dist = cur_dist;
						best_dyn = map_dynamic[y][x];
						best_x = ((int) x);
						best_y = ((int) y);
					}
				}
				x++;
			}
			y++;
		}
		if (best_dyn > 0) {
			cur_dyn = best_dyn;
			cur_dyn_x = (byte) best_x;
			cur_dyn_y = (byte) best_y;
			cursor_territory_own_allowed = f_clan == canv.own_clan;
		} else {
			// Nothing found counts as own territory.
			cursor_territory_own_allowed = true;
		}
		return cursor_territory_own_allowed;
	}

	void getGroup(int x1, int y1, int x2, int y2) {
		clearCurrentGroup(0);
		int x = Math.min(x1, x2);
		while (x <= Math.max(x1, x2)) {
			int y = Math.min(y1, y2);
			while (y <= Math.max(y1, y2)) {
				if ((map_dynamic[y][x] > (((int) canv.own_clan) * 50) && map_dynamic[y][x] <= (((((int) canv.own_clan) + 1) * 50))) && un[map_dynamic[y][x] + 1616] > 0) {
					// Slot 50 of each group row holds its member count; members sit in slots
					// 0..count-1.
					un_groups[0][((int) un_groups[0][50])] = (byte) map_dynamic[y][x];
					// Bit g of un[id + 2929] marks membership in group g; it is kept in step with
					// the group rows.
					un[map_dynamic[y][x] + 2929] |= (1 << 0);
					un_groups[0][50]++;
				}
				y++;
			}
			x++;
		}
		context_menu_open = false;
		cursor_territory_as_aim = false;
		setContextType();
	}

	void saveGroup(int group_from, int group_to) {
		if (un_groups[group_from][50] > 0) {
			clearCurrentGroup(group_to);
			int i = 0;
			while (i < un_groups[group_from][50]) {
				// A unit stays in at most one of groups 1..4: it is removed from any of them
				// before being added to group_to. Removal shifts later members down one slot.
				if (group_to > 0) {
					int eu_i = 1;
					while (eu_i <= 4) {
						if ((un[un_groups[group_from][i] + 2929] & 1 << eu_i) != 0) {
							un[un_groups[group_from][i] + 2929] &= ~(1 << eu_i);
							int eu_j = 0;
							while (eu_j < un_groups[eu_i][50]) {
								if (un_groups[eu_i][eu_j] == un_groups[group_from][i]) {
									while (eu_j < (un_groups[eu_i][50] - 1)) {
										un_groups[eu_i][eu_j] = un_groups[eu_i][eu_j + 1];
										eu_j++;
									}
									un_groups[eu_i][50]--;
									break;
								}
								eu_j++;
							}
						}
						eu_i++;
					}
				}
				un_groups[group_to][i] = un_groups[group_from][i];
				un[un_groups[group_to][i] + 2929] |= 1 << group_to;
				i++;
			}
			un_groups[group_to][50] = un_groups[group_from][50];
			group_curr = Math.max(group_from, group_to);
			if (group_to == 0) {
				context_menu_open = false;
				cursor_territory_as_aim = false;
				setContextType();
			}
		}
	}

	void clearCurrentGroup(int group_nmb) {
		int i = 0;
		while (i < un_groups[group_nmb][50]) {
			un[un_groups[group_nmb][i] + 2929] &= ~(1 << group_nmb);
			i++;
		}
		un_groups[group_nmb][50] = 0;
		group_curr = 0;
		setContextType();
		if (group_nmb == 0) {
			cursor_territory_as_aim = false;
		}
	}

	void setContextType() {
		context_type = 0;
		context_moves_to_siege = 1;
		int i = 0;
		while (i < un_groups[0][50]) {
			// context_type becomes the largest table-58 value among the selected units' types.
			if (misc_data[misc_data_off[58] + un[un_groups[0][i] + 2323]] > context_type) {
				context_type = misc_data[misc_data_off[58] + un[un_groups[0][i] + 2323]];
			}
			// context_moves_to_siege stays 1 only if no selected type has a non-negative table-52
			// value above its own type number.
			if (misc_data[misc_data_off[52] + un[un_groups[0][i] + 2323]] >= 0 && misc_data[misc_data_off[52] + un[un_groups[0][i] + 2323]] > un[un_groups[0][i] + 2323]) {
				context_moves_to_siege = 0;
			}
			i++;
		}
	}

	void calcUnitsUnderFrame() {
		// A negative group_x means no selection frame is being dragged.
		if (group_x >= 0) {
			group_count = 0;
			int x = Math.min(cur_x, group_x);
			while (x <= Math.max(cur_x, group_x)) {
				int y = Math.min(cur_y, group_y);
				while (y <= Math.max(cur_y, group_y)) {
					if (((map_dynamic[y][x] > (((int) canv.own_clan) * 50) && map_dynamic[y][x] <= (((((int) canv.own_clan) + 1) * 50))) && un[map_dynamic[y][x] + 1616] > 0)) {
						group_count++;
					}
					y++;
				}
				x++;
			}
		}
	}

	void centryScreenOnGroup() {
		if (un_groups[0][50] > 0) {
			int x = 0;
			int y = 0;
			int dist_min = 1000;
			int un_id = 0;
			int i = 0;
			while (i < un_groups[0][50]) {
				x += un[un_groups[0][i] + 0];
				y += un[un_groups[0][i] + 101];
				i++;
			}
			// Integer division; units at x 2 and 5 average to 3. The unit nearest that point by
			// row plus column distance is then centred.
			x /= un_groups[0][50];
			y /= un_groups[0][50];
			i = 0;
			while (i < un_groups[0][50]) {
				int dist_cur = (Math.abs(x - un[un_groups[0][i] + 0]) + Math.abs(y - un[un_groups[0][i] + 101]));
				if (dist_cur < dist_min) {
					dist_min = dist_cur;
					un_id = (int) un_groups[0][i];
				}
				i++;
			}
			cur_x = (byte) un[un_id + 0];
			cur_y = (byte) un[un_id + 101];
			centryScreenByCursor();
		}
	}

	void centryScreenByCursor() {
		int scr_x_old = ai.scr_x;
		int scr_y_old = ai.scr_y;
		// The view is 8 columns wide. The cursor lands 4 columns from the left, clamped to
		// 0..map_w-8.
		ai.scr_x = (byte) ai.putInConstraints(((int) cur_x) - 4, ((int) 0), ((int) ai.map_w) - 8);
		ai.scr_y = (byte) ai.putInConstraints(((int) cur_y) - ai.scr_h_curr / 2, ((int) 0), ((int) ai.map_h) - ai.scr_h_curr);
		moveBooms(((int) (((int) ai.scr_x) - scr_x_old)), ((int) (((int) ai.scr_y) - scr_y_old)));
		// 4 makes renderBackground redraw the whole view instead of reusing the shifted buffer.
		draw_back = 4;
	}

	/**
	 * The parameters are scroll deltas. Loop direction follows their sign so each cell is read
	 * before it is overwritten. Cells shifted in from outside become -1.
	 */
	void moveBooms(int scr_x_old, int scr_y_old) {
		int i = scr_x_old >= 0 ? 0 : 11 - 1;
		while ((scr_x_old >= 0 ? (i < 11) : (i >= 0))) {
			int j = scr_y_old >= 0 ? 0 : GreatCanvas.scr_h + 2 - 1;
			while ((scr_y_old >= 0 ? (j < GreatCanvas.scr_h + 2) : (j >= 0))) {
				if (i + scr_x_old >= 0 && j + scr_y_old >= 0 && i + scr_x_old < 11 && j + scr_y_old < GreatCanvas.scr_h + 2) {
					map_boom[j][i] = map_boom[j + scr_y_old][i + scr_x_old];
				} else {
					map_boom[j][i] = -1;
				}
				j += scr_y_old >= 0 ? 1 : -1;
			}
			i += scr_x_old >= 0 ? 1 : -1;
		}
		i = 0;
		while (i < 50) {
			if (booms[1][i] != -1) {
				booms[2][i] -= scr_x_old;
				booms[3][i] -= scr_y_old;
				// Booms shifted out of the 11 by scr_h+2 area are dropped.
				if (booms[2][i] < 0 || booms[3][i] < 0 || booms[2][i] >= 11 || booms[3][i] >= GreatCanvas.scr_h + 2) {
					booms[1][i] = booms[6][i] = -1;
				}
			}
			i++;
		}
	}

	void setCursorAnimation(short type) {
		cur_anim = type;
		cur_anim_x = cur_dyn_x;
		cur_anim_y = cur_dyn_y;
		cur_anim_tick = 0;
	}

	void setProductivity(int from, int to) {
		canv.PRODUCTIVITY = (byte) to;
		canv.PORT_DOUBLE_PAINT = to >= 2;
		canv.PORT_DOUBLE_MENU = to >= 2;
		canv.PORT_PANEL_ANIM = to >= 1;
		canv.PORT_SHADOWS = to >= 1;
		canv.PORT_TRANSPARENT_RADAR = to >= 1;
		canv.PORT_TRANSPARENT_PANELS = to >= 1;
		canv.PORT_UNIT_SELECTION = to >= 1;
		canv.PORT_FOG = (byte) (to < 1 ? 1 : 0);
		if (menu_prev_ == 1) {
			int i;
			// Keeps each fire's travel distance when the frame count changes. Length 10 at step 4
			// becomes 16 at half speed, and the reverse subtracts half of the remainder.
			if (from <= 1 && to >= 2) {
				i = 0;
				while (i < 400) {
					int j = ai.fire_length[i] - ai.fire_step[i];
					if (j > 0) {
						ai.fire_length[i] += j;
						ai.fire_vel_x[i] /= 2;
						ai.fire_vel_y[i] /= 2;
					}
					i++;
				}
			}
			if (from == 2 && to <= 1) {
				i = 0;
				while (i < 400) {
					int j = ai.fire_length[i] - ai.fire_step[i];
					if (j > 0) {
						ai.fire_length[i] -= j / 2;
						ai.fire_vel_x[i] *= 2;
						ai.fire_vel_y[i] *= 2;
					}
					i++;
				}
			}
		}
		if (to == 0) {
			ai.scr_h_curr = (byte) (GreatCanvas.scr_h - Ai.scr_dh);
		}
		ai.scr_h_curr = GreatCanvas.scr_h;
		if (menu_prev_ == 1) {
			ai.scr_y = (byte) Math.min(ai.scr_y, ((int) ai.map_h) - GreatCanvas.scr_h);
		}
		last_radar_tick = -100;
	}

	void renderDynamic(boolean as_usual) {
		buf_g[0].setClip(0, 0, 1000, 1000);
		buf_g[1].setClip(0, 0, 1000, 1000);
		move_element = true;
		if (draw_back != -1) {
			buf_cur = 0;
			renderBackground();
		}
		if (ai.scr_x + 8 == ai.map_w) {
		}
		dyn_dx = -0;
		// At the bottom map edge the layer shifts up so the last row ends at the screen bottom. A
		// height of 310 gives 310 % 20 = 10, so a shift of -10.
		int i = -((ai.scr_y + ai.scr_h_curr == ai.map_h ? (20 - (((canv.PORT_TRANSPARENT_PANELS ? (int) GreatCanvas.SSZ_H : GreatCanvas.SSZ_H - 30 / 2 + 0) % 20)) % 20) : 0));
		dyn_dy = (canv.PORT_TRANSPARENT_PANELS ? 0 : 30 / 2) + i;
		if (dyn_dx < -15) {
			dyn_dx = -15;
		}
		buf_cur = 1;
		buf_g[buf_cur].drawImage(canv.buf_img[0], dyn_dx * 2, dyn_dy * 2, 0);
		if (!as_usual) {
			buf_cur = 0;
			buf_g[buf_cur].drawImage(canv.buf_img[1], 0, 0, 0);
		}
		renderMain();
		renderCursor();
		// At a map edge the bound is set outside the drawn area rather than inset.
		touch_rect_x1 = (ai.scr_x > 0 ? 15 * 2 : -1);
		touch_rect_y1 = (ai.scr_y > 0 ? 35 : -1);
		touch_rect_x2 = (ai.scr_x + 8 < ai.map_w ? 210 : 241);
		touch_rect_y2 = (ai.scr_y + ai.scr_h_curr < ai.map_h ? GreatCanvas.SSZ_H - 30 / 2 - 20 : GreatCanvas.SSZ_H + 1);
		move_element = false;
		// Panels are drawn without the map offset.
		dyn_dx = dyn_dy = 0;
		renderObj(133, 0, 0, 1, 0);
		renderObj(134, 0, 0, 1, 0);
		if (!as_usual) {
			renderSprite(2133, 0, 0);
			buf_g[buf_cur].setClip(0, 0, 270 * 2, GreatCanvas.SSZ_H_BUF);
		}
		if (canv.game_state == 1 && panel_curr == -1) {
			renderObj(145, 0, GreatCanvas.SSZ_H, 1, 0);
		}
		renderObj(144, 0, GreatCanvas.SSZ_H, 1, 0);
		if (panel_anim >= 0 && as_usual) {
			renderAnimation(panel_anim, 120, GreatCanvas.SSZ_H / 2, (int) panel_anim_tick, -1);
		} else if (panel_curr >= 0 && as_usual) {
			renderObj(panel_curr, panel_curr != 145 ? 120 : context_x, panel_curr != 145 ? GreatCanvas.SSZ_H / 2 : context_y, 1, 0);
		}
	}

	void renderBackground() {
		if (draw_back != 4) {
			// draw_back 0..3 reuse the previous frame, shifted by table 12, and redraw only the
			// exposed strip.
			buf_g[1].drawImage(canv.buf_img[0], misc_data[misc_data_off[12] + draw_back * 2] * 30 * 2, misc_data[misc_data_off[12] + draw_back * 2 + 1] * 20 * 2, 0);
			buf_g[0].drawImage(canv.buf_img[1], 0, 0, 0);
		}
		// A height that is not a multiple of 20 leaves a partial row, so two rows or columns are
		// redrawn instead of one.
		f_k = GreatCanvas.SSZ_H % 20 != 0 ? 2 : 1;
		x_from = draw_back == 1 ? ai.scr_x + 8 - f_k : ai.scr_x - 1;
		x_to = draw_back == 0 ? ai.scr_x + 1 : ai.scr_x + 8 + 1;
		y_from = draw_back == 3 ? ai.scr_y + ai.scr_h_curr - f_k : ai.scr_y - 1;
		y_to = draw_back == 2 ? ai.scr_y + 1 : ai.scr_y + ai.scr_h_curr + 1;
		int y = y_from;
		while (y < y_to) {
			if (y >= 0 && y < ai.map_h) {
				int x = x_from;
				while (x < x_to) {
					if (x >= 0 && x < ai.map_w) {
						// Masked to 0..255 so tile bytes above 127 index location correctly.
						renderSprite(location[(((int) map_back[y][x]) & 255)], (x - ai.scr_x) * 30, (y - ai.scr_y) * 20);
					}
					x++;
				}
			}
			y++;
		}
		y = y_from - 1;
		// One extra cell of margin, since funnel sprites are offset up and left and can spill into
		// neighbouring cells.
		while (y < y_to + 1) {
			if (y >= 0 && y < ai.map_h) {
				int x = x_from - 1;
				while (x < x_to + 1) {
					if (x >= 0 && x < ai.map_w) {
						byte funnel_id = map_funnel[y][x];
						// Each cell's funnels form a list linked by funnel_next that ends at a
						// negative id.
						while (funnel_id >= 0) {
							renderSprite(ai.getFunnel(((int) funnel[5][funnel_id])) + funnel[6][funnel_id], (x - ai.scr_x) * 30 + funnel[2][funnel_id] - 15 * 6, (y - ai.scr_y) * 20 + funnel[3][funnel_id] - 20 / 2 * 6);
							funnel_id = funnel_next[funnel_id];
						}
					}
					x++;
				}
			}
			y++;
		}
		y = ai.scr_y - 4;
		while (y < ai.scr_y + ai.scr_h_curr + 2) {
			if (y >= 0 && y < ai.map_h) {
				int x = ai.scr_x - 4;
				while (x < ai.scr_x + 8 + 1) {
					if (x >= 0 && x < ai.map_w) {
						renderCell(x, y, 0);
					}
					x++;
				}
			}
			y++;
		}
		// -1 tells renderDynamic the background is up to date.
		draw_back = -1;
	}

}
