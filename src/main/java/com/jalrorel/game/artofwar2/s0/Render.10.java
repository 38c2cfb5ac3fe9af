/*
 * Draws the visible part of the tile map into the graphics buffers in buf_g. renderMain walks the
 * screen window plus a margin. It sends unit cells to renderUnit and all other cells to
 * renderCell, then overlays explosions, fire, markers and fog sprites, outlines some own-clan
 * buildings and finally calls renderFog. Cells are 30 by 20 pixels, and a cell's screen offset is
 * (cell minus ai.scr_x or ai.scr_y) times that size. renderCell sorts a map_dynamic code into
 * building, wall or object; for a building it draws the floor into buffer 0 and the body through
 * renderCell1 at the anchor cell, which adds hp, production and selection overlays.
 */
package com.jalrorel.game.artofwar2.s0;

import com.jalrorel.game.artofwar2.Graphics;

public class Render {

	// other objects
	Ai ai;

	GreatCanvas canv;

	private Graphics[] buf_g;

	private byte[] misc_data;

	private short[] misc_data_off;

	private short[] mish_data;

	private short[] mish_data_off;

	private byte[] un;

	short[] location;

	short[] location_off;

	/**
	 * Codes per cell [yy][xx]: 1..100 unit, -1..-100 building (negated index), 1001..1200 wall,
	 * other values from 128 up are objects indexed into location; walls also pass the >=128 test,
	 * so they are checked first.
	 */
	private short[][] map_dynamic;
	/**
	 * Screen-relative grid shifted by 2 rows and 3 columns; each entry is the first index into
	 * booms, and a negative value ends the chain.
	 */
	private byte[][] map_boom;
	/**
	 * Rows used here: [0] animation, [1] frame, [4] and [5] pixel offsets, [6] next index in the
	 * same cell's chain.
	 */
	private byte[][] booms;

	// vars
	byte buf_cur, cur_bu;

	/**
	 * cur_dyn holds the selected map_dynamic code; cur_dyn_sel_anim is the base id of four corner
	 * frames, and a negative value disables them.
	 */
	short cur_dyn, cur_dyn_sel_anim;

	short panel_curr;

	byte cur_dyn_tick;
	/**
	 * Set before each renderElement call in renderCell1: life_w is the full element width for
	 * whole segments, then the remainder.
	 */
	int life_x, life_y;
	int life_w, life_type;
	byte[] create_curr = new byte[6];
	
	int dyn_dx,dyn_dy;
	
	/**
	 * Indexed by code/1101, so codes 1001..1100 use [0] and 1101..1200 use [1].
	 */
	byte[] wall_obj=new byte[2];
	byte[] building_radius = new byte[2];

	void renderMain() {

		// Rows run from 4 above to 2 below the screen, and columns from 4 left to 8 past scr_x.
		// The margins let renderCell reach anchors of large objects that start off screen.
		for (int yy = ai.scr_y - 4; yy < ai.scr_y + ai.scr_h_curr + 2; yy++) {
			if (yy < 0 || yy >= ai.map_h) {
				continue;
			}
			for (int xx = ai.scr_x - 4; xx < ai.scr_x + 8 + 1; xx++) {
				if (xx < 0 || xx >= ai.map_w) {
					continue;
				}
				int fogType = 0; // 0 - clear view; 1 - fogged view; 2 -
				// dark fog
				// fog is checked only on screen
				if (xx >= ai.scr_x - 1 && yy >= ai.scr_y - 1
						&& xx < ai.scr_x + 8 + 1
						&& yy < ai.scr_y + ai.scr_h_curr + 1) {
					// Cell xx is bit xx&31 of word xx>>5, so xx=37 reads word 1, bit 5; a 0 bit
					// means dark. PORT_FOG below 2 reads dark_fog, and PORT_FOG 2 reads
					// dark_fog_cast.
					if (canv.PORT_FOG < 2
							&& ((canv.dark_fog[0][xx >> 5][yy] >> (xx & 31)) & 1) == 0
							|| canv.PORT_FOG == 2
							&& ((canv.dark_fog_cast[xx >> 5][yy] >> (xx & 31)) & 1) == 0) {
						fogType = 2;
					} else if (canv.PORT_FOG < 2
							&& ((canv.dark_fog[1][xx >> 5][yy] >> (xx & 31)) & 1) == 0) {
						fogType = 1;
					}

					if (canv.PORT_FOG < 3) {
						if (fogType == 0) {
						}
					}
				}

				// Units are drawn only inside the screen window and only in clear view, unless
				// PORT_FOG is 3 or more.
				if (map_dynamic[yy][xx] >= 1 && map_dynamic[yy][xx] <= 100) {
					if (xx >= ai.scr_x - 1 && yy >= ai.scr_y - 1
							&& xx < ai.scr_x + 8 + 1
							&& yy < ai.scr_y + ai.scr_h_curr + 1) // if off
					// screen -
					// skip
					{
						if (canv.PORT_FOG >= 3 || fogType == 0) {
							renderUnit(map_dynamic[yy][xx], (xx - ai.scr_x) * 30,
									(yy - ai.scr_y) * 20);
						}
					}
				} else {
					// Margin cells reach renderCell too; it does its own off-screen test.
					renderCell(xx, yy, 1);
				}

				// This range keeps the map_boom index from 0 upward: xx=scr_x-3 reads column 0 and
				// yy=scr_y-2 reads row 0.
				if ((canv.PORT_FOG >= 3 || fogType < 2) && xx >= ai.scr_x - 3
						&& yy >= ai.scr_y - 2 && xx < ai.scr_x + 8
						&& yy < ai.scr_y + ai.scr_h_curr) {
					// booms
					int ind = map_boom[yy - ai.scr_y + 2][xx - ai.scr_x
							+ 3];
					while (ind >= 0) {
						// draw boom!
						renderAnimation(booms[0][ind], (xx - ai.scr_x) * 30
								+ booms[4][ind], (yy - ai.scr_y) * 20
								+ booms[5][ind], booms[1][ind], -1);
						ind = booms[6][ind];
					}
				}

				// если надо - символ огня
				if (xx >= ai.scr_x - 1 && yy >= ai.scr_y - 1
						&& xx < ai.scr_x + 8+1
						&& yy < ai.scr_y + ai.scr_h_curr+1) // if
				// off
				// screen
				// - skip
				{

					if (canv.PORT_FOG >= 3 || fogType == 0) {
						if (xx >= ai.scr_x - 1 && yy >= ai.scr_y - 1
								&& xx <= ai.scr_x + 8 && yy <= ai.scr_y + ai.scr_h_curr) 
						{
							renderFire(xx - ai.scr_x, yy - ai.scr_y);
						}
					}

					// Uses the same base-minus-code indexing as buildings to find the cell at
					// which the marker sprite is drawn.
					if (panel_curr == 135
							&& un[6161 - cur_dyn] == xx
							&& un[6262 - cur_dyn] == yy) {
						// Overlay sprites here are shifted back by 90 and 60 pixels, i.e. three
						// cells on each axis.
						renderSprite(1830, (xx - ai.scr_x) * 30 - 90, (yy - ai.scr_y)
								* 20 - 60);
					}

					// Fogged (not dark) cells get sprite 1852 or 1853, chosen by PORT_FOG.
					if (canv.PORT_FOG < 2 && fogType == 1) {
						renderSprite(1852 + canv.PORT_FOG, (xx - ai.scr_x) * 30 - 90,
								(yy - ai.scr_y) * 20 - 60);
					}

				}

			}
		}

		// draw ruined buildings borders
		if (cur_bu >= 0) {
			buf_g[buf_cur].setColor(0xff00);
			int i, j;
			// Own clan slots are clan*50+1 through clan*50+50; for clan 1 that is 51..100.
			for (i = canv.own_clan * 50 + 1; i <= (canv.own_clan + 1) * 50; i++) {
				// (value+1)&255 > 1 rejects the byte values 0 and -1: 0 becomes 1 and -1 becomes
				// 0.
				if (((un[5454 + i] + 1) & 255) > 1
						&& (un[6060 + i] & 1) == 0
						&& misc_data[misc_data_off[94] + un[5656 + i]]
								% 3 == 0) {
					// 20 segments join consecutive point pairs from mish_data, scaled by
					// building_radius/20 around the cell centre (+15, +10).
					for (j = 0; j < 20; j++) {
						drawLine(buf_g[buf_cur],dyn_dx+15+(un[5252 +i]-ai.scr_x)*30+mish_data[mish_data_off[8]+j*2]*building_radius[canv.own_clan]/20,
								dyn_dy+10+(un[5353 +i]-ai.scr_y)*20+mish_data[mish_data_off[8]+j*2+1]*building_radius[canv.own_clan]/20,
								dyn_dx+15+(un[5252 +i]-ai.scr_x)*30+mish_data[mish_data_off[8]+j*2+2]*building_radius[canv.own_clan]/20,
								dyn_dy+10+(un[5353 +i]-ai.scr_y)*20+mish_data[mish_data_off[8]+j*2+3]*building_radius[canv.own_clan]/20
								);
					}
				}
			}
		}

		// Fog is drawn last so it covers everything drawn before it.
		if (canv.PORT_FOG < 3) {
			renderFog();
		}
	}

	
	
	/**
	 * Blacks out dark cells as one rectangle per horizontal run instead of one per cell. For
	 * PORT_FOG 0 it then puts a border sprite on each dark cell with a lit neighbour.
	 */
	void renderFog() {
		int xx,yy;
		
		boolean fog_to_draw=false;
		int fog_x=0;
		int fogType;
		
		for (yy = ai.scr_y - 1; yy < ai.scr_y + ai.scr_h_curr + 1; yy++) {
			if (yy < 0 | yy >= ai.map_h) {
				continue;
			}
			for (xx = ai.scr_x - 1; xx < ai.scr_x + 8 + 1; xx++) {
				if (xx < 0) {
					continue;
				}
				
				// Past the map edge any open run is flushed and the rest of the row is skipped.
				if (xx>= ai.map_w) {
					if(fog_to_draw) {
						int fog_width=xx-fog_x+1;
						// draw sub-fog from fog_x
						buf_g[buf_cur].setColor(0);
						fillRect(buf_g[buf_cur],15+dyn_dx + (fog_x - ai.scr_x) * 30,10+dyn_dy+(yy-ai.scr_y)*20,fog_width*30,20);
						
						fog_to_draw=false;
					}
					continue;
				}
				
				
				fogType = 0; // 0 - clear view; 1 - fogged view; 2 - dark fog
				
				if (canv.PORT_FOG < 2
						&& ((canv.dark_fog[0][xx >> 5][yy] >> (xx & 31)) & 1) == 0
						|| canv.PORT_FOG == 2
						&& ((canv.dark_fog_cast[xx >> 5][yy] >> (xx & 31)) & 1) == 0) {
					fogType = 2;
				} else if (canv.PORT_FOG < 2
						&& ((canv.dark_fog[1][xx >> 5][yy] >> (xx & 31)) & 1) == 0) {
					fogType = 1;
				}
				
				// A run opens at the first dark cell after a non-dark one.
				if(fogType==2 && !fog_to_draw) {
					fog_to_draw=true;
					fog_x=xx;
				}
			
				// The run closes at the first non-dark cell, which is left out of the width, or at
				// the last screen column, which is counted: with fog_x=3, a clear cell at xx=6
				// gives 3 cells, and a dark last column at 6 gives 4.
				if( (fogType<2||xx+1>=ai.scr_x+8+1) && fog_to_draw) {
					int fog_width=xx-fog_x+(fogType==2?1:0);
					// draw sub-fog from fog_x
					buf_g[buf_cur].setColor(0);
					fillRect(buf_g[buf_cur],dyn_dx+15+ (fog_x - ai.scr_x) * 30,dyn_dy+10+(yy-ai.scr_y)*20,fog_width*30,20);
					fog_to_draw=false;
				}
			}
		}
		

		if (canv.PORT_FOG == 0) {
			// draw border
			for (yy = ai.scr_y - 1; yy < ai.scr_y + ai.scr_h_curr + 1; yy++) {
				if (yy < 0 | yy >= ai.map_h) {
					continue;
				}
				for (xx = ai.scr_x - 1; xx < ai.scr_x + 8 + 1; xx++) {

					if (xx < 0 || xx >= ai.map_w) {
						continue;
					}

					// The border is drawn on a dark cell whose left, right, upper or lower
					// neighbour inside the map is lit.
					if (((canv.dark_fog[0][xx >> 5][yy] >> (xx & 31)) & 1) == 0) {
						if (xx > 0
								&& (canv.dark_fog[0][(xx - 1) >> 5][yy] >> ((xx - 1) & 31) & 1) != 0
								|| xx < ai.map_w - 1
								&& ((canv.dark_fog[0][(xx + 1) >> 5][yy] >> ((xx + 1)
										& 31)) & 1) != 0 || yy > 0
								&& ((canv.dark_fog[0][xx >> 5][yy - 1] >> (xx & 31)) & 1) != 0
								|| yy < ai.map_h - 1
								&& ((canv.dark_fog[0][xx >> 5][yy + 1] >> (xx & 31)) & 1) != 0) {
							renderSprite(1851, (xx - ai.scr_x) * 30 - 90,
									(yy - ai.scr_y) * 20 - 60);
						}
					}
				}
			}
		}
	}

	void renderCell(int xx, int yy, int numPass) {

		boolean is_bu = (-map_dynamic[yy][xx] >= 1 && -map_dynamic[yy][xx] <= 100);
		boolean is_wall = ((map_dynamic[yy][xx] >= 1001 && map_dynamic[yy][xx] <= 1200));
		boolean is_obj = ((map_dynamic[yy][xx] >= 128));

		// билдинг
		int obj = -1; // тип билдинга/стены/спецобъекта

		// Wall type is ((code-1001)%100)/50+15, so 1075 gives 74/50=1, i.e. 16. Objects below
		// location_off[14] get -1.
		obj = is_bu ? un[5656 - map_dynamic[yy][xx]]
				: is_wall ? ((map_dynamic[yy][xx] - 1001) % 100) / 50 + 15
						: is_obj ? map_dynamic[yy][xx] - 128 >= location_off[14] ? location[map_dynamic[yy][xx] - 128]
								: -1
								: -1;

		// проверка на попадание в туман войны
		boolean dark_fogged;
		
		// Only pass 1 checks for dark fog.
		if (numPass == 1
				&& (canv.PORT_FOG < 2
						&& ((canv.dark_fog[0][xx >> 5][yy] >> (xx & 31)) & 1) == 0 || canv.PORT_FOG == 2
						&& ((canv.dark_fog_cast[xx >> 5][yy] >> (xx & 31)) & 1) == 0)) {
			dark_fogged = true;
		} else {
			dark_fogged = false;
		}
		
		// if off screen - skip
		if (!(xx >= ai.scr_x - 1 && yy >= ai.scr_y - 1 && yy < ai.scr_y + ai.scr_h_curr + 1)
				&& !(obj >= 0 && (xx >= ai.scr_x- canv.arr_i_byte[18][obj] && yy > ai.scr_y- canv.arr_i_byte[19][obj]))) {
			return;
		}

		// теперь проверим на дарк фог все клетки, занятые объектом
		if (dark_fogged) {
			if(obj<0 || is_wall) { // обычная земля или стена - не рисуем
				return;
			}
			
			// The loops stop at the first footprint cell that is not dark. When yy>0 they also
			// start one row above for pass 1. The object is skipped only if every checked cell is
			// dark.
			for (int cntx=0; cntx<canv.arr_i_byte[18][obj] && dark_fogged; cntx++) {
				for (int cnty=(yy>0?-numPass:0); cnty<canv.arr_i_byte[19][obj] && dark_fogged; cnty++) {
					if ((canv.PORT_FOG < 2 && ((canv.dark_fog[0][xx+cntx >> 5][yy+cnty] >> ((xx+cntx) & 31)) & 1) == 0) || (canv.PORT_FOG == 2 && ((canv.dark_fog_cast[xx+cntx >> 5][yy+cnty] >> ((xx+cntx) & 31)) & 1) == 0)) {
						dark_fogged = true;
					} else {
						dark_fogged=false;
					}
				}
			}
			if (dark_fogged) {
				return;
			}
		}
		
		if (is_bu) { // Building

			// проверка на видимость в тумане войны
			if (canv.PORT_FOG < 2
					&& ((canv.dark_fog[1][xx >> 5][yy] >> (xx & 31)) & 1) != 0
					|| canv.PORT_FOG == 2
					&& ((canv.dark_fog_cast[xx >> 5][yy] >> (xx & 31)) & 1) != 0
					|| canv.PORT_FOG > 2) {
				// The floor is drawn at most once per building, into buffer 0, with the dyn
				// offsets subtracted. Bit 2 of the flag byte records that the building has been
				// seen.
				if (((un[6060 - map_dynamic[yy][xx]] & 2) == 0)
						&& (un[6363 - map_dynamic[yy][xx]] != xx
								|| un[6464 - map_dynamic[yy][xx]] != yy || numPass != 0)) {

					// рисуем "подложку" - пол под зданием
					buf_cur = 0;
					renderObj(obj, (un[6363 - map_dynamic[yy][xx]] - ai.scr_x)
							* 30 - dyn_dx, (un[6464 - map_dynamic[yy][xx]] - ai.scr_y) * 20 - dyn_dy, 0,
							-map_dynamic[yy][xx]);
					buf_cur = (byte) numPass;
				}
				un[6060 - map_dynamic[yy][xx]] |= 2;
			}

			// The body is drawn only at the anchor cell and only once bit 2 is set, so buildings
			// never seen stay hidden.
			if (un[6363 - map_dynamic[yy][xx]] == xx
					&& un[6464 - map_dynamic[yy][xx]] == yy) {
				if (((un[6060 - map_dynamic[yy][xx]] & 2) != 0)) {
					renderCell1(xx, yy, numPass, obj);
				}
			}

		} else if (is_wall) { // стена

			// Example: code 1045 gives wall_obj[0] + 44/20 = wall_obj[0] + 2.
			renderObj(
					wall_obj[map_dynamic[yy][xx] / 1101]
							+ ((map_dynamic[yy][xx] - 1001) % 100) / 20,
					(xx - ai.scr_x) * 30, (yy - ai.scr_y) * 20, numPass, 0);

		} else if (is_obj) {
			// Objects from location_off[14] up are drawn on every pass; lower ones only as a
			// sprite on pass 1.
			if (map_dynamic[yy][xx] - 128 >= location_off[14]) {
				renderObj(location[map_dynamic[yy][xx] - 128], (xx - ai.scr_x)
						* 30, (yy - ai.scr_y) * 20, numPass, 0);
			} else if (numPass == 1) {
				renderSprite(location[map_dynamic[yy][xx] - 128],
						(xx - ai.scr_x) * 30, (yy - ai.scr_y) * 20);
			}
		}

	}

	void renderCell1(int xx, int yy, int numPass, int obj) {
		int tmpx;
		renderObj(obj, (xx - ai.scr_x) * 30, (yy - ai.scr_y)* 20, numPass, -map_dynamic[yy][xx]);
		
		if (numPass == 1
				&& ((un[5454 - map_dynamic[yy][xx]] + 1) & 255) > 1) {
			
			// el_w is the width of element 1399, the unit in which bars are tiled.
			int el_w = canv.arr_i_byte[3][1399] & 255;

			// if building exists and alive - draw its hp
			int bu_c_limit = ((misc_data[misc_data_off[59] + obj] & 255) - 100)
					/ 35 * 10 + 30;
			// draw indicator mark
			if ((cur_dyn == map_dynamic[yy][xx]
					&& (-map_dynamic[yy][xx] - 1) / 50 == canv.own_clan)  || (un[6060 - map_dynamic[yy][xx]] & 1)!=0) {
				renderSprite(1863+((misc_data[misc_data_off[59] + obj] & 255) - 100)/35, 
						(xx - ai.scr_x) * 30+canv.arr_i_byte[18][obj]*15 - 90,
						(yy - ai.scr_y) * 20 - 60);
				
				// At full hp (max 3 or more) this gives 1399-2 = 1397; when flag bit 1 is set it
				// is always 1401.
				life_type = (un[6060 - map_dynamic[yy][xx]] & 1)==0?1399
						- ((un[5454 - map_dynamic[yy][xx]] & 255)-1) * 3
						/ (misc_data[misc_data_off[59] + obj] & 255):1401;

				// Length is hp*limit/max; with len=50 and el_w=16, three full elements are drawn
				// and then one 2 wide.
				int len = (un[5454 - map_dynamic[yy][xx]] & 255)
						* bu_c_limit
						/ (misc_data[misc_data_off[59] + obj] & 255);
				life_w = el_w;
				for (tmpx = 0; tmpx < len / el_w; tmpx++) {
					renderElement (life_type, life_x + life_w* tmpx, life_y);
				}
				life_w = len % el_w;
				renderElement ( life_type, life_x+ tmpx * el_w, life_y);
			}

			// draw unit in production indicator
			if ((un[6868 - map_dynamic[yy][xx]] >= 0)
					&& ((-map_dynamic[yy][xx] - 1) / 50 == canv.own_clan)
					&& (misc_data[misc_data_off[94] + obj] > 0
							|| obj == 4 || obj == 12)) {
				int type = 0;
				if (obj != 4 && obj != 12) {
					// get unit type in production
					type = misc_data[misc_data_off[misc_data[misc_data_off[94] + obj] * 2 + 95]
							+ misc_data[misc_data_off[misc_data[misc_data_off[94] + obj] * 2 + 96]
									+ create_curr[misc_data[misc_data_off[94] + obj]]]
							+ un[6868 - map_dynamic[yy][xx]]];

					type = ai.un_types_curr[type];
				}

				// draw border
				renderSprite(1863+((misc_data[misc_data_off[59] + obj] & 255) - 100)/35, 
					(xx - ai.scr_x) * 30+canv.arr_i_byte[18][obj]*15 - 90, 
					(yy - ai.scr_y) * 20 - 60+5);

				// Progress is limit*un[6565-code] divided by a total: for most buildings the
				// unit's misc_data[off42] value times ai.bu_counter_limit[c]/10, for types 4 and
				// 12 un[6767-code].
				int len = bu_c_limit
						* un[6565 - map_dynamic[yy][xx]] / (obj != 4 && obj != 12 ? misc_data[misc_data_off[42]
										+ type]
										* ai.bu_counter_limit[misc_data[misc_data_off[94]
												+ obj]] / 10
										: (int) un[6767 - map_dynamic[yy][xx]]);

				life_w = el_w;
				for (tmpx = 0; tmpx < len / el_w; tmpx++) {
				renderElement (1400, life_x + life_w * tmpx, life_y);
				}
				life_w = len % el_w;
				renderElement ( 1400, life_x+ tmpx * el_w, life_y);
			}

			// draw fire on building
			if ((un[7171 - map_dynamic[yy][xx]]) == 0) {
				int xt = (un[6363 - map_dynamic[yy][xx]] - ai.scr_x)
						* 30  + (canv.arr_i_byte[18][obj]-1)*15;
				int yt = (un[6464 - map_dynamic[yy][xx]] - ai.scr_y)
						* 20  + (canv.arr_i_byte[19][obj]-1)*10;
				int i = (canv.global_tick);				
				// The building index is added to global_tick, so the value passed differs for each
				// building.
				renderAnimation( 269,
						xt, yt, -map_dynamic[yy][xx] + i, -1);
			}

			// check selection
			if ((cur_dyn == map_dynamic[yy][xx])	&& (cur_dyn_sel_anim >= 0)) {

				// if selected - stick frames to corners
				if (cur_dyn_tick >= 0) {

					renderAnimation( cur_dyn_sel_anim,
							(un[6363 - map_dynamic[yy][xx]]  - ai.scr_x)* 30,
							(un[6464 - map_dynamic[yy][xx]]  - ai.scr_y)* 20, cur_dyn_tick, -1);

					renderAnimation( cur_dyn_sel_anim+1,
							(un[6363 - map_dynamic[yy][xx]]+canv.arr_i_byte[18][obj]-1  - ai.scr_x)* 30,
							(un[6464 - map_dynamic[yy][xx]]  - ai.scr_y)* 20, cur_dyn_tick, -1);

					renderAnimation( cur_dyn_sel_anim+2,
							(un[6363 - map_dynamic[yy][xx]]  - ai.scr_x)* 30,
							(un[6464 - map_dynamic[yy][xx]]+canv.arr_i_byte[19][obj]-1  - ai.scr_y)* 20, cur_dyn_tick, -1);

					renderAnimation( cur_dyn_sel_anim+3,
							(un[6363 - map_dynamic[yy][xx]]+canv.arr_i_byte[18][obj]-1  - ai.scr_x)* 30,
							(un[6464 - map_dynamic[yy][xx]]+canv.arr_i_byte[19][obj]-1  - ai.scr_y)* 20, cur_dyn_tick, -1);

				} else {

					renderSprite (cur_dyn_sel_anim,
					(un[6363 - map_dynamic[yy][xx]]  - ai.scr_x)* 30,
					(un[6464 - map_dynamic[yy][xx]]  - ai.scr_y)* 20);

					renderSprite (cur_dyn_sel_anim+1,
							(un[6363 - map_dynamic[yy][xx]]+canv.arr_i_byte[18][obj]-1  - ai.scr_x)* 30,
							(un[6464 - map_dynamic[yy][xx]]  - ai.scr_y)* 20);

					renderSprite (cur_dyn_sel_anim+2,
							(un[6363 - map_dynamic[yy][xx]]  - ai.scr_x)* 30,
							(un[6464 - map_dynamic[yy][xx]]+canv.arr_i_byte[19][obj]-1  - ai.scr_y)* 20);

					renderSprite (cur_dyn_sel_anim+3,
							(un[6363 - map_dynamic[yy][xx]]+canv.arr_i_byte[18][obj]-1  - ai.scr_x)* 30,
							(un[6464 - map_dynamic[yy][xx]]+canv.arr_i_byte[19][obj]-1  - ai.scr_y)* 20);

				}
			}
		}
	}
}
