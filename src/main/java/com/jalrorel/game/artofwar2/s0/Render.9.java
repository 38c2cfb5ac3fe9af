/*
 * Render tracks the map cursor, the unit selection groups and the screen scroll, and redraws the
 * map view into two off-screen Graphics buffers. Row n of un_groups lists the members of group n,
 * with the member count kept at index 50, and the bits at un offset 2929 plus a unit id mirror
 * that membership, so every change to one is made to the other. getGroup, saveGroup and
 * clearCurrentGroup edit the groups and then call setContextType, which reads only group 0.
 * Scrolling through centryScreenByCursor shifts the explosion overlays with moveBooms and sets
 * draw_back to 4, so the next renderDynamic calls renderBackground for a full redraw.
 */
package com.jalrorel.game.artofwar2.s0;

import com.jalrorel.game.artofwar2.Graphics;

public class Render {

	byte group_count;
	int last_radar_tick;
	boolean move_element;
	private byte[] un_groups[];
	private byte[] funnel[];
	int context_type;
	byte draw_back;
	int touch_rect_x1;
	int touch_rect_y1;
	int touch_rect_x2;
	int touch_rect_y2;
	int group_curr;
	byte group_x;
	byte group_y;
	byte cur_x;
	byte cur_y;
	short cur_dyn;
	byte cur_dyn_x;
	byte cur_dyn_y;
	short cur_anim;
	byte cur_anim_x;
	byte cur_anim_y;
	byte cur_anim_tick;
	byte context_moves_to_siege;
	boolean cursor_territory_as_aim;
	int menu_prev_;
	int dyn_dx;
	int dyn_dy;
	short panel_curr;
	short panel_anim;
	byte panel_anim_tick;
	int context_x;
	int context_y;
	boolean context_menu_open;

	byte buf_cur;
	GreatCanvas canv;
	Ai ai;

	short[] location;
	private int x_from;
	private int x_to;
	private int y_from;
	private int y_to;
	private int f_k;
	private byte[][] map_boom;
	private byte[][] booms;
	private short[][] map_dynamic;
	private byte[] un;
	private byte[][] map_back;
	private byte[][] map_funnel;
	private byte[] funnel_next;
	private Graphics[] buf_g;
	private byte[] misc_data;
	private short[] misc_data_off;

	/**
	 * Finds what the cursor points at and stores its id in cur_dyn and its cell in
	 * cur_dyn_x/cur_dyn_y; cur_dyn stays 0 when nothing is found. The result is true for an
	 * own-clan id or an empty result, and false for an enemy id.
	 */
	boolean getCursorDynamic() {
		boolean we_can_do_it_dynamic = true;
		cur_dyn = 0;
		cur_dyn_x = cur_x;
		cur_dyn_y = cur_y;
		// Fog bits are packed 32 per int: cell x uses bit x & 31 of word x >> 5, so x = 37 reads
		// bit 5 of word 1. PORT_FOG above 2 skips the fog test.
		if (canv.PORT_FOG < 2 && ((canv.dark_fog[0][cur_x >> 5][cur_y] >> (cur_x & 31)) & 1) != 0
				|| canv.PORT_FOG == 2 && ((canv.dark_fog_cast[cur_x >> 5][cur_y] >> (cur_x & 31)) & 1) != 0
				|| canv.PORT_FOG > 2) {
			if (-map_dynamic[cur_y][cur_x] <= 100 && map_dynamic[cur_y][cur_x] <= 100
					&& (map_dynamic[cur_y][cur_x] != 0)) {
				// positive ids are units, negative ids are buildings
				boolean is_unit = (map_dynamic[cur_y][cur_x]) > 0;
				// Each clan owns 50 ids, so for own_clan 1 the own units are 51..100 and the own
				// buildings are -51..-100.
				we_can_do_it_dynamic = (is_unit ? (map_dynamic[cur_y][cur_x] > (canv.own_clan) * 50
						&& map_dynamic[cur_y][cur_x] <= (canv.own_clan + 1) * 50)
						: (-map_dynamic[cur_y][cur_x] > (canv.own_clan) * 50
								&& -map_dynamic[cur_y][cur_x] <= (canv.own_clan + 1) * 50));

				boolean is_alive = (is_unit ? (un[1616 + map_dynamic[cur_y][cur_x]] > 0)
						: (((un[5454 + -map_dynamic[cur_y][cur_x]] + 1) & 0xff) > 1));

				if (is_alive) {
					if (canv.PORT_FOG >= 2) {
						cur_dyn = map_dynamic[cur_y][cur_x];
						return we_can_do_it_dynamic;
					}
					// Below fog mode 2 a second dark_fog layer must also be set, unless the id is
					// a building whose value-2 flag at un offset 6060 is set.
					if (((canv.dark_fog[1][cur_x >> 5][cur_y] >> (cur_x & 31)) & 1) != 0 || (!is_unit
							&& (un[6060 + -map_dynamic[cur_y][cur_x]] & 2) != 0)) {
						cur_dyn = (map_dynamic[cur_y][cur_x]);
						return we_can_do_it_dynamic;
					}
				}
			}

			// With a group selected, ids from a separate range of 100 per clan, starting at 1001,
			// are taken for the other clan; for own_clan 0 that is 1101..1200.
			if (un_groups[0][50] > 0 && map_dynamic[cur_y][cur_x] >= (canv.own_clan ^ 1) * 100 + 1001
					&& map_dynamic[cur_y][cur_x] < ((canv.own_clan ^ 1) + 1) * 100 + 1001) {
				cur_dyn = (map_dynamic[cur_y][cur_x]);
				return false;
			}
		}

		short best_dyn = 0;

		// with a selected group, look for enemy units nearby; otherwise for own units
		int f_clan = (un_groups[0][50] <= 0 ? (canv.own_clan) : (canv.own_clan ^ 1));
		int best_dist = 10000;
		int best_x = 0;
		int best_y = 0;
		for (int y = Math.max(cur_y - 1, 0); y <= Math.min(cur_y + 1, ai.map_h - 1); ++y) {
			for (int x = Math.max(cur_x - 1, 0); x <= Math.min(cur_x + 1, ai.map_w - 1); ++x) {
				if (canv.PORT_FOG < 2 && ((canv.dark_fog[1][x >> 5][y] >> (x & 31)) & 1) == 0)
					continue;
				if (canv.PORT_FOG == 2 && ((canv.dark_fog_cast[x >> 5][y] >> (x & 31)) & 1) == 0)
					continue;
				if (map_dynamic[y][x] > (f_clan) * 50 && map_dynamic[y][x] <= (f_clan + 1) * 50
						&& un[1616 + map_dynamic[y][x]] > 0) {
					// The distance is squared, with cell steps scaled to 30 by 20 pixels and each
					// unit's offsets from un at 202 and 303 added. The strict comparison keeps the
					// first unit found on a tie, scanning rows top to bottom.
					int cur_dist = (((x - cur_x) * 30 + un[202 + map_dynamic[y][x]])
							* ((x - cur_x) * 30 + un[202 + map_dynamic[y][x]])
							+ ((y - cur_y) * 20 + un[303 + map_dynamic[y][x]])
									* ((y - cur_y) * 20 + un[303 + map_dynamic[y][x]]));
					if (best_dist > cur_dist) {
						best_dist = cur_dist;
						best_dyn = map_dynamic[y][x];
						best_x = x;
						best_y = y;
					}
				}
			}
		}
		if (best_dyn > 0) {
			cur_dyn = best_dyn;
			cur_dyn_x = (byte) best_x;
			cur_dyn_y = (byte) best_y;
			// true only when own units were searched, that is when no group is selected.
			we_can_do_it_dynamic = (f_clan == canv.own_clan);
		} else {
			we_can_do_it_dynamic = true;
		}
		return we_can_do_it_dynamic;
	}

	/**
	 * Rebuilds group 0 from the live own units inside the frame; the corners may come in any
	 * order. Members are appended column by column.
	 */
	void getGroup(int x1, int y1, int x2, int y2) {
		clearCurrentGroup(0);
		for (int x = Math.min(x1, x2); x <= Math.max(x1, x2); ++x) {
			for (int y = Math.min(y1, y2); y <= Math.max(y1, y2); ++y) {
				if (map_dynamic[y][x] > (canv.own_clan) * 50 && map_dynamic[y][x] <= (canv.own_clan + 1) * 50
						&& un[1616 + map_dynamic[y][x]] > 0) {
					un_groups[0][un_groups[0][50]] = (byte) map_dynamic[y][x];
					// bit mask of the groups the unit belongs to
					un[2929 + map_dynamic[y][x]] |= (1 << 0);
					++un_groups[0][50];
				}
			}
		}
		context_menu_open = false;
		cursor_territory_as_aim = false;
		setContextType();
	}

	/**
	 * Does nothing when the source group is empty. group_curr becomes the larger slot number, so
	 * saving 0 into 3 gives 3 and recalling 2 into 0 gives 2; this overwrites the 0 set by
	 * clearCurrentGroup.
	 */
	void saveGroup(int group_from, int group_to) {
		if (un_groups[group_from][50] > 0) {
			clearCurrentGroup(group_to);
			for (int i = 0; i < un_groups[group_from][50]; ++i) {
				if (group_to > 0) {
					// a unit may belong to only one numbered group: remove it from the others
					for (int eu_i = 1; eu_i <= 4; ++eu_i) {
						// Removal shifts the later entries of that group left so it stays
						// contiguous and in order, then lowers its count.
						if ((un[2929 + un_groups[group_from][i]] & (1 << eu_i)) != 0) {
							un[2929 + un_groups[group_from][i]] &= ~(1 << eu_i);
							int eu_j = 0;
							for (; eu_j < un_groups[eu_i][50]; ++eu_j) {
								if (un_groups[eu_i][eu_j] == un_groups[group_from][i]) {
									break;
								}
							}
							if (eu_j < un_groups[eu_i][50]) {
								for (; eu_j < un_groups[eu_i][50] - 1; ++eu_j) {
									un_groups[eu_i][eu_j] = un_groups[eu_i][eu_j + 1];
								}
								--un_groups[eu_i][50];
							}
						}
					}
				}
				// Copying into group 0 leaves the units in their numbered groups, because the
				// removal above runs only for group_to above 0.
				un_groups[group_to][i] = un_groups[group_from][i];
				un[2929 + un_groups[group_to][i]] |= (1 << group_to);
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

	/**
	 * Membership bits are cleared while the count is still valid, and only then is the count set
	 * to zero. group_curr is reset whichever group is cleared.
	 */
	void clearCurrentGroup(int group_nmb) {
		for (int i = 0; i < un_groups[group_nmb][50]; ++i) {
			un[2929 + un_groups[group_nmb][i]] &= ~(1 << group_nmb);
		}
		un_groups[group_nmb][50] = 0;
		group_curr = 0;
		setContextType();
		if (group_nmb == 0) {
			cursor_territory_as_aim = false;
		}
	}

	/**
	 * context_type becomes the largest table-58 entry among group 0's members, looked up by each
	 * member's un value at offset 2323; it is 0 for an empty group. context_moves_to_siege stays 1
	 * unless some member's table-52 entry is nonnegative and greater than that member's own value.
	 */
	void setContextType() {
		context_type = 0;
		context_moves_to_siege = 1;
		for (int i = 0; i < un_groups[0][50]; ++i) {
			if (misc_data[misc_data_off[58]
					+ un[2323 + un_groups[0][i]]] > context_type) {
				context_type = misc_data[misc_data_off[58]
						+ un[2323 + un_groups[0][i]]];
			}
			if (misc_data[misc_data_off[52]
					+ un[2323 + un_groups[0][i]]] >= 0
					&& (misc_data[misc_data_off[52]
							+ un[2323 + un_groups[0][i]]] > un[2323 + un_groups[0][i]])) {
				context_moves_to_siege = 0;
			}
		}
	}

	/**
	 * Counts the live own units in the frame between group_x/group_y and the cursor. A negative
	 * group_x means no frame is open, and group_count is then left unchanged.
	 */
	void calcUnitsUnderFrame() {
		if (group_x >= 0) {
			group_count = 0;
			for (int x = Math.min((int) cur_x, (int) group_x); x <= Math.max((int) cur_x,
					(int) group_x); ++x) {
				for (int y = Math.min((int) cur_y, (int) group_y); y <= Math.max((int) cur_y,
						(int) group_y); ++y) {
					if (map_dynamic[y][x] > (canv.own_clan) * 50 && map_dynamic[y][x] <= (canv.own_clan + 1) * 50
							&& un[1616 + map_dynamic[y][x]] > 0) {
						++group_count;
					}
				}
			}
		}
	}

	/**
	 * The center is an integer average, so it is truncated. The unit nearest to it by
	 * row-plus-column distance gets the cursor, with the first one winning a tie, and the screen
	 * is then scrolled to it.
	 */
	void centryScreenOnGroup() {
		if (un_groups[0][50] > 0) {
			int x = 0;
			int y = 0;
			int dist_min = 1000;
			int un_id = 0;
			for (int i = 0; i < un_groups[0][50]; ++i) {
				x += un[0 + un_groups[0][i]];
				y += un[101 + un_groups[0][i]];
			}
			x /= un_groups[0][50];
			y /= un_groups[0][50];
			// pick the unit closest to the group's center
			for (int i = 0; i < un_groups[0][50]; ++i) {
				int dist_cur = (int) Math.abs(x - un[0 + un_groups[0][i]])
						+ (int) Math.abs(y - un[101 + un_groups[0][i]]);
				if (dist_cur < dist_min) {
					dist_min = dist_cur;
					un_id = un_groups[0][i];
				}
			}
			cur_x = (byte) un[0 + un_id];
			cur_y = (byte) un[101 + un_id];
			centryScreenByCursor();
		}
	}

	/**
	 * The view is 8 columns wide, and the cursor is put 4 columns from its left edge and in the
	 * vertical middle, clamped to the map. moveBooms receives the scroll change, not the old
	 * position, despite the parameter names.
	 */
	void centryScreenByCursor() {
		int scr_x_old = (int) ai.scr_x;
		int scr_y_old = (int) ai.scr_y;
		ai.scr_x = (byte) ai.putInConstraints(cur_x - 4, 0, ai.map_w - 4 * 2);
		ai.scr_y = (byte) ai.putInConstraints(cur_y - (ai.scr_h_curr) / 2, 0, ai.map_h
				- ai.scr_h_curr);
		moveBooms((int) ai.scr_x - scr_x_old, (int) ai.scr_y - scr_y_old);
		draw_back = 4;
	}

	/**
	 * map_boom is a screen-relative grid of 11 columns by scr_h + 2 rows. Cells whose source falls
	 * outside it become -1. For a shift of dx = 1 each cell takes the cell to its right, with i
	 * ascending.
	 */
	void moveBooms(int scr_x_old, int scr_y_old) {
		{
			// iterate against the shift direction so cells are not overwritten before being copied
			for (int i = (scr_x_old >= 0 ? 0 : 10); (scr_x_old >= 0 && i < 11) || (scr_x_old < 0 && i >= 0); i += (scr_x_old >= 0 ? 1
					: -1)) {
				for (int j = (scr_y_old >= 0 ? 0 : GreatCanvas.scr_h + 2 - 1); (scr_y_old >= 0 && j < GreatCanvas.scr_h
						+ 2)
						|| (scr_y_old < 0 && j >= 0); j += (scr_y_old >= 0 ? 1 : -1)) {
					if (i + scr_x_old >= 0 && j + scr_y_old >= 0 && i + scr_x_old < 11
							&& j + scr_y_old < GreatCanvas.scr_h + 2) {
						map_boom[j][i] = map_boom[j + scr_y_old][i + scr_x_old];
					} else {
						map_boom[j][i] = -1;
					}
				}
			}
		}
		{
			// Each of the 50 explosion slots is active while row 1 is not -1. Rows 2 and 3 hold
			// its screen cell and move against the scroll; a slot that leaves the grid is freed in
			// rows 1 and 6.
			for (int i = 0; i < 50; ++i) {
				if (booms[1][i] != -1) {
					booms[2][i] -= scr_x_old;
					booms[3][i] -= scr_y_old;
					if (booms[2][i] < 0 || booms[3][i] < 0
							|| booms[2][i] >= 11
							|| booms[3][i] >= GreatCanvas.scr_h + 2) {
						booms[1][i] = -1;
						booms[6][i] = -1;
					}
				}
			}
		}
	}

	/**
	 * The animation is anchored at the cell of the current target, not at the cursor, and restarts
	 * at tick 0.
	 */
	void setCursorAnimation(short type) {
		cur_anim = (type);
		cur_anim_x = cur_dyn_x;
		cur_anim_y = cur_dyn_y;
		cur_anim_tick = 0;
	}

	/**
	 * Maps quality level 0..2 onto feature flags. Level 0 alone sets fog mode 1. Shots in flight
	 * are rescaled only when menu_prev_ is 1.
	 */
	void setProductivity(int from, int to) {
		canv.PRODUCTIVITY = (byte) to;
		canv.PORT_DOUBLE_PAINT = (to >= 2);
		canv.PORT_DOUBLE_MENU = (to >= 2);
		canv.PORT_PANEL_ANIM = (to >= 1);
		canv.PORT_SHADOWS = (to >= 1);
		canv.PORT_TRANSPARENT_RADAR = (to >= 1);
		canv.PORT_TRANSPARENT_PANELS = (to >= 1);
		canv.PORT_UNIT_SELECTION = (to >= 1);
		canv.PORT_FOG = (byte) (to < 1 ? 1 : 0);
		if (menu_prev_ == 1) {
			// rescale flying shots to the new frame rate
			if (from <= 1 && to >= 2) {
				for (int i = 0; i < 400; ++i) {
					// j is the number of steps a shot has left. Moving up to level 2 doubles the
					// remaining steps and halves the velocity, so the distance covered stays the
					// same: length 10 at step 4 becomes 16. Moving down reverses this, turning 16
					// at step 4 back into 10; an odd j rounds down.
					int j = ai.fire_length[i] - ai.fire_step[i];
					if (j > 0) {
						ai.fire_length[i] += j;
						ai.fire_vel_x[i] /= 2;
						ai.fire_vel_y[i] /= 2;
					}
				}
			}
			if (from == 2 && to <= 1) {
				for (int i = 0; i < 400; ++i) {
					int j = ai.fire_length[i] - ai.fire_step[i];
					if (j > 0) {
						ai.fire_length[i] -= j / 2;
						ai.fire_vel_x[i] *= 2;
						ai.fire_vel_y[i] *= 2;
					}
				}
			}
		}
		// Level 0 shows Ai.scr_dh fewer map rows.
		if (to == 0) {
			ai.scr_h_curr = (byte) (GreatCanvas.scr_h - Ai.scr_dh);
		} else {
			ai.scr_h_curr = GreatCanvas.scr_h;
		}
		if (menu_prev_ == 1) {
			ai.scr_y = (byte) Math.min(ai.scr_y, ai.map_h - GreatCanvas.scr_h);
		}
		last_radar_tick = -100;
	}

	/**
	 * Draws the background when it is pending, copies buffer image 0 into buffer 1 at the vertical
	 * offset dyn_dy, then renders the map content and the cursor. Panels and menus are then drawn
	 * with move_element false and a zero offset.
	 */
	void renderDynamic(boolean as_usual) {
		buf_g[0].setClip(0, 0, 1000, 1000);
		buf_g[1].setClip(0, 0, 1000, 1000);

		move_element = true;

		if (draw_back != -1) {
			buf_cur = 0;
			renderBackground();
		}

		dyn_dx = 0;

		// When the view reaches the bottom of the map, the image is raised by the part of a
		// 20-pixel row that does not fit. With transparent panels and an SSZ_H of 290, that gives
		// (20 - 10) % 20 = 10, so dyn_dy is -10. Opaque panels add 15 and measure from SSZ_H - 15.
		dyn_dy = -(ai.scr_y + ai.scr_h_curr == ai.map_h ? (20 - (canv.PORT_TRANSPARENT_PANELS ? (int) GreatCanvas.SSZ_H : GreatCanvas.SSZ_H - 15) % 20) % 20
				: 0) + (canv.PORT_TRANSPARENT_PANELS ? 0 : 15);
		{
			if (dyn_dx < -15) {
				dyn_dx = -15;
			}
		}
		buf_cur = 1;
		buf_g[buf_cur].drawImage(canv.buf_img[0], dyn_dx * 1, dyn_dy * 1, 0);

		if (!as_usual) {
			buf_cur = 0;
			buf_g[buf_cur].drawImage(canv.buf_img[1], 0, 0, 0);
		}

		renderMain();

		renderCursor();

		// screen-edge areas that scroll the map when touched
		touch_rect_x1 = (ai.scr_x > 0 ? 30 : -1);
		touch_rect_y1 = (ai.scr_y > 0 ? 35 : -1);
		touch_rect_x2 = (ai.scr_x + 8 < ai.map_w ? 210 : 241);
		touch_rect_y2 = (ai.scr_y + ai.scr_h_curr < ai.map_h ? GreatCanvas.SSZ_H
				- 15 - 20 : GreatCanvas.SSZ_H + 1);

		move_element = false;
		dyn_dx = dyn_dy = 0;

		renderObj(133, 0, 0, 1, 0);
		renderObj(134, 0, 0, 1, 0);
		if (!as_usual) {
			renderSprite(2133, 0, 0);
			buf_g[buf_cur].setClip(0, 0, 270, GreatCanvas.SSZ_H_BUF);
		}

		if (canv.game_state == 1 && panel_curr == -1) {
			renderObj(145, 0, GreatCanvas.SSZ_H, 1, 0);
		}

		renderObj(144, 0, GreatCanvas.SSZ_H, 1, 0);

		if (panel_anim >= 0 && as_usual) {
			renderAnimation(panel_anim, 120, GreatCanvas.SSZ_H / 2,
					panel_anim_tick, -1);
		} else if (panel_curr >= 0 && as_usual) {
			renderObj(panel_curr, (panel_curr != 145 ? 120
					: context_x), (panel_curr != 145 ? GreatCanvas.SSZ_H / 2
					: context_y), 1, 0);
		}
	}

	/**
	 * Values 0..3 of draw_back pick a cell shift from misc_data table 12. That shift is scaled to
	 * 30 by 20 pixels and used to blit buffer image 0 into buffer 1, which is then copied back to
	 * buffer 0. Only the uncovered strip is redrawn: one or two columns at the right for 1, at the
	 * left for 0, rows at the bottom for 3 and at the top for 2. Value 4 redraws the whole view
	 * with a one-cell margin.
	 */
	void renderBackground() {
		// draw_back 0..3: shift the back buffer and redraw only the uncovered edge; 4: full redraw
		if (draw_back != 4) {
			buf_g[1].drawImage(canv.buf_img[0],
					misc_data[misc_data_off[12] + draw_back * 2] * 30 * 1,
					misc_data[misc_data_off[12] + draw_back * 2 + 1] * 20
							* 1, 0);
			buf_g[0].drawImage(canv.buf_img[1], 0, 0, 0);
		}

		// When SSZ_H is not a multiple of 20, two rows or columns are redrawn so that the partial
		// row is covered.
		f_k = GreatCanvas.SSZ_H % 20 != 0 ? 2 : 1;

		x_from = draw_back == 1 ? (ai.scr_x + 8 - f_k) : (ai.scr_x - 1);
		x_to = draw_back == 0 ? (ai.scr_x + 1) : (ai.scr_x + 8 + 1);
		y_from = draw_back == 3 ? (ai.scr_y + ai.scr_h_curr - f_k) : (ai.scr_y - 1);
		y_to = draw_back == 2 ? (ai.scr_y + 1) : (ai.scr_y + ai.scr_h_curr + 1);

		for (int y = y_from; y < y_to; ++y) {
			if (y < 0 || y >= ai.map_h) {
				continue;
			}
			for (int x = x_from; x < x_to; ++x) {
				if (x < 0 || x >= ai.map_w) {
					continue;
				}
				renderSprite(location[map_back[y][x] & 0xFF], (x - ai.scr_x) * 30, (y - ai.scr_y)
						* 20);
			}
		}
		// Funnel sprites are drawn 90 and 60 pixels before their cell and so reach into
		// neighbouring cells, which is why this loop scans one more cell around the strip. Each
		// cell holds a chain through funnel_next that ends at a negative index.
		for (int y = y_from - 1; y < y_to + 1; ++y) {
			if (y < 0 || y >= ai.map_h) {
				continue;
			}
			for (int x = x_from - 1; x < x_to + 1; ++x) {
				if (x < 0 || x >= ai.map_w) {
					continue;
				}
				byte funnel_id = map_funnel[y][x];
				while (funnel_id >= 0) {
					renderSprite(ai.getFunnel(funnel[5][funnel_id])
							+ funnel[6][funnel_id], (x - ai.scr_x) * 30
							+ funnel[2][funnel_id] - 90, (y - ai.scr_y) * 20
							+ funnel[3][funnel_id] - 60);
					funnel_id = funnel_next[funnel_id];
				}
			}
		}

		// Cells are drawn over the whole view, starting 4 cells up and to the left, whatever the
		// strip was.
		for (int y = ai.scr_y - 4; y < ai.scr_y + ai.scr_h_curr + 2; ++y) {
			if (y < 0 || y >= ai.map_h) {
				continue;
			}
			for (int x = ai.scr_x - 4; x < ai.scr_x + 8 + 1; ++x) {
				if (x < 0 || x >= ai.map_w) {
					continue;
				}
				renderCell(x, y, 0);
			}
		}

		// -1 marks the background as done, so renderDynamic skips it until a scroll sets draw_back
		// again.
		draw_back = -1;
	}
}
