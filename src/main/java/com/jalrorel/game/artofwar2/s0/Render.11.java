/*
 * Draws the map cursor, the drag-selection frame, the fire and smoke effects on a map cell, and
 * the top panel slots, including a radar with one pixel per map cell. Cell coordinates become
 * pixel offsets of 30 by 20 per cell, measured from ai.scr_x/ai.scr_y. Graphics go through
 * renderSprite and renderAnimation, and text is prepared in text_new_ and drawn on buf_g[buf_cur].
 * Slot 3 item 0 of renderPanelTop stores radar_x/radar_y, which the other radar code reads, so it
 * must run first. renderRadar caches its picture, and slot 4 redraws it at most once every 10
 * global ticks.
 */
package com.jalrorel.game.artofwar2.s0;

import com.jalrorel.game.artofwar2.Graphics;

public class Render {

	Ai				ai;
	byte			buf_cur;
	short			cur_anim, cur_dyn_anim;
	byte			cur_anim_tick, cur_anim_x, cur_anim_y;
	byte			cur_bu;
	byte			cur_x, cur_y;
	/**
	 * Pixel shift subtracted from the cursor only when PORT_DOUBLE_PAINT is on; renderCursor
	 * resets it to zero after each draw, so a shift applies to one frame.
	 */
	int				draw_cur_dx, draw_cur_dy;
	int				dyn_dx, dyn_dy;
	/**
	 * A negative group_x means no drag selection; otherwise (group_x, group_y) is the opposite
	 * corner of the rectangle whose other corner is the cursor.
	 */
	byte			group_x, group_y, group_count;
	boolean			is_cur_bu_set;
	/**
	 * Set by slot 3 item 0 of renderPanelTop; the radar loops cover radar_x*2 columns and
	 * radar_y*2 rows, one pixel per cell.
	 */
	int				radar_x, radar_y;
	DrawText		text_new_;
	private byte	tmp_buf_cur;
	private int		x_from, x_to, y_from, y_to;

	/**
	 * A slot element flashes only while its entry is zero or more, and that value is used as the
	 * animation frame; renderPanelTop reads entries 4 to 9.
	 */
	byte[]				red_flash_tick				= new byte[16];

	/**
	 * Needs at least two rows of seven entries: row 0 holds x and row 1 holds y of the smoke
	 * points that renderFire computes.
	 */
	private short fire_smoke_coords[][];

	private String		POW_DELIMITER;
	GreatCanvas			canv;
	private byte[]		misc_data;
	private short[]		misc_data_off;
	private short[]		mish_data;
	private short[]		mish_data_off;
	private Graphics[]	buf_g;
	private byte[]		un;
	private byte[][]	un_groups;

	/**
	 * Indexed [row][column]; 0 is an empty cell, 1 to 100 are unit ids and -1 to -100 are building
	 * ids, as the cursor and radar code test them.
	 */
	short[][]		map_dynamic;

	/**
	 * Rows 0 to 3 per touch cell; case 15 of renderPanelTop fills cell 9.
	 */
	int[][]			touch_coords;

	/***************************************************************************
	 * RENDER CURSOR
	 **************************************************************************/
	void renderCursor()
	{
		// The cursor animation has its own cell (cur_anim_x, cur_anim_y) and tick; a negative
		// cur_anim turns it off.
		if( cur_anim >= 0 )
		{
			renderAnimation( cur_anim,
					(cur_anim_x -ai.scr_x )*30,
					(cur_anim_y -ai.scr_y )*20,
					cur_anim_tick, -1 );
		}
		
		if( canv.PORT_DOUBLE_PAINT )
		{
		// BUILDING
		if( cur_bu>=0 )
		{
			// Walks the building footprint: arr_i_byte[19] gives its rows and arr_i_byte[18] its
			// columns.
			for( int i=cur_y ; i<cur_y +canv.arr_i_byte[19][cur_bu] ; i++ )
			{
				for( int j=cur_x ; j<cur_x +canv.arr_i_byte[18][cur_bu] ; j++ )
				{
					// Sprite 2044 marks a cell that is free, with is_cur_bu_set, and visible under
					// the fog mode; anything else gets 2045. Fog bits pack 32 columns per int, so
					// column 37 reads word 1, bit 5.
					renderSprite(
							(map_dynamic[i][j] == 0 && is_cur_bu_set && (canv.PORT_FOG >= 2 || ((canv.dark_fog[0][j>>5][i]>>(j&31))&1)!=0 && ((canv.dark_fog[1][j>>5][i]>>(j&31))&1)!=0) && (canv.PORT_FOG != 2 || ((canv.dark_fog_cast[j>>5][i]>>(j&31))&1)!=0))? 2044 : 2045,
							(j -ai.scr_x)*30 -draw_cur_dx,
							(i -ai.scr_y)*20 -draw_cur_dy );
				}
			}
			// Corner sprites 2019 to 2022 go on the top-left, top-right, bottom-left and
			// bottom-right footprint cells.
			renderSprite( 2019, (cur_x                               -ai.scr_x)*30 -draw_cur_dx, (cur_y                               -ai.scr_y)*20 -draw_cur_dy );
			renderSprite( 2020, (cur_x +canv.arr_i_byte[18][cur_bu] -1 -ai.scr_x)*30 -draw_cur_dx, (cur_y                               -ai.scr_y)*20 -draw_cur_dy );
			renderSprite( 2021, (cur_x                               -ai.scr_x)*30 -draw_cur_dx, (cur_y +canv.arr_i_byte[19][cur_bu] -1 -ai.scr_y)*20 -draw_cur_dy );
			renderSprite( 2022, (cur_x +canv.arr_i_byte[18][cur_bu] -1 -ai.scr_x)*30 -draw_cur_dx, (cur_y +canv.arr_i_byte[19][cur_bu] -1 -ai.scr_y)*20 -draw_cur_dy );

			// Prints the building's value from mish_data, followed by "$", one row above the
			// footprint's top-left cell.
			text_new_.setString( (cur_x -ai.scr_x)*30 +2 -draw_cur_dx,
					(cur_y -1 -ai.scr_y)*20 +9 -draw_cur_dy, 0, mish_data[mish_data_off[6]+cur_bu] +"$", 0 );
			text_new_.renderString( buf_g[buf_cur] );
			
		}
// UNIT
		else
		{
			renderAnimation( cur_dyn_anim,
					(cur_x                               -ai.scr_x)*30 -draw_cur_dx,
					(cur_y                               -ai.scr_y)*20 -draw_cur_dy,
					canv.global_tick, -1 );

			// A positive un_groups[0][50] is drawn as a number near the bottom-right of the cursor
			// cell.
			if( un_groups[0][50]>0 )
				{
					text_new_.setString( (cur_x +1                               -ai.scr_x)*30 -draw_cur_dx -7,
							   (cur_y +1                              -ai.scr_y)*20 +4 -draw_cur_dy,
							   0, un_groups[0][50]+"", 0 );
						text_new_.renderString( buf_g[buf_cur] );
				}
		}
		
		// Clearing here makes the shift apply to one drawn cursor only.
		draw_cur_dx = draw_cur_dy = 0;
		}
		else
		{
		// BUILDING
		if( cur_bu>=0 )
		{
			// Same drawing as the double-paint branch, without the draw_cur_dx/dy shift.
			for( int i=cur_y ; i<cur_y +canv.arr_i_byte[19][cur_bu] ; i++ )
			{
				for( int j=cur_x ; j<cur_x +canv.arr_i_byte[18][cur_bu] ; j++ )
				{
					renderSprite(
							(map_dynamic[i][j] == 0 && is_cur_bu_set && (canv.PORT_FOG >= 2 || ((canv.dark_fog[0][j>>5][i]>>(j&31))&1)!=0 && ((canv.dark_fog[1][j>>5][i]>>(j&31))&1)!=0) && (canv.PORT_FOG != 2 || ((canv.dark_fog_cast[j>>5][i]>>(j&31))&1) != 0)) ? 2044 : 2045,
							(j -ai.scr_x)*30,
							(i -ai.scr_y)*20 );
				}
			}
			renderSprite( 2019,(cur_x                               -ai.scr_x)*30,(cur_y                               -ai.scr_y)*20 );
			renderSprite( 2020,(cur_x +canv.arr_i_byte[18][cur_bu] -1 -ai.scr_x)*30,(cur_y                               -ai.scr_y)*20 );
			renderSprite( 2021,(cur_x                               -ai.scr_x)*30,(cur_y +canv.arr_i_byte[19][cur_bu] -1 -ai.scr_y)*20);
			renderSprite( 2022,(cur_x +canv.arr_i_byte[18][cur_bu] -1 -ai.scr_x)*30,(cur_y +canv.arr_i_byte[19][cur_bu] -1 -ai.scr_y)*20);

			text_new_.setString( (cur_x -ai.scr_x)*30 +2,
					(cur_y -1 -ai.scr_y)*20 +9, 0, mish_data[mish_data_off[6]+cur_bu] +"$", 0 );
			text_new_.renderString( buf_g[buf_cur] );
		}
// UNIT
		else
		{
			renderAnimation( cur_dyn_anim,
					(cur_x                               -ai.scr_x)*30,
					(cur_y                               -ai.scr_y)*20, canv.global_tick, -1 );

					if( un_groups[0][50]>0 )
					{
					text_new_.setString(	(cur_x +1                            -ai.scr_x)*30 -7,
										    (cur_y +1                            -ai.scr_y)*20 +4,
							   0, un_groups[0][50]+"" , 0);
					text_new_.renderString( buf_g[buf_cur] );
					}
		}
		
		}

		if( group_x >= 0 )
		{
			// These locals shadow the fields of the same names. The span is clamped to columns
			// scr_x-1 to scr_x+8 and rows scr_y-1 to scr_y+scr_h_curr, so only near-visible cells
			// are drawn, while border lines keep their unclamped row and column.
			int x_from = Math.max(ai.scr_x -1, Math.min(cur_x, group_x)), x_to = Math.min(ai.scr_x +8, Math.max(cur_x, group_x));
			int y_from = Math.max(ai.scr_y -1, Math.min(cur_y, group_y)), y_to = Math.min(ai.scr_y +ai.scr_h_curr, Math.max(cur_y, group_y));

			// The fill sprite 2043 is optional; the border and corners are always drawn.
			if( canv.PORT_UNIT_SELECTION )
			{
			// select region effect
				for( int i=x_from ; i<=x_to ; i++ )
					for( int j=y_from ; j<=y_to ; j++ )
						renderSprite( 2043, (i -ai.scr_x)*30, (j -ai.scr_y)*20 );
			}
			
		// border
			for( int i=x_from ; i<=x_to ; i++ )
			{
				// Top edge uses 2039 and bottom edge 2040; left and right edges below use 2041 and
				// 2042.
				renderSprite( 2039, (i -ai.scr_x)*30, (Math.min(cur_y, group_y) -ai.scr_y)*20 );
				renderSprite( 2040, (i -ai.scr_x)*30, (Math.max(cur_y, group_y) -ai.scr_y)*20 );
			}
			for( int i=y_from ; i<=y_to ; i++ )
			{
				renderSprite( 2041, (Math.min(cur_x, group_x) -ai.scr_x)*30, (i -ai.scr_y)*20 );
				renderSprite( 2042, (Math.max(cur_x, group_x) -ai.scr_x)*30, (i -ai.scr_y)*20 );				
			}
		// angles
			renderSprite( 2015, (Math.min(cur_x, group_x) -ai.scr_x)*30, (Math.min(cur_y, group_y) -ai.scr_y)*20 );
			renderSprite( 2016, (Math.max(cur_x, group_x) -ai.scr_x)*30, (Math.min(cur_y, group_y) -ai.scr_y)*20 );
			renderSprite( 2017, (Math.min(cur_x, group_x) -ai.scr_x)*30, (Math.max(cur_y, group_y) -ai.scr_y)*20 );
			renderSprite( 2018, (Math.max(cur_x, group_x) -ai.scr_x)*30, (Math.max(cur_y, group_y) -ai.scr_y)*20 );

			// select num
			text_new_.setString( (cur_x +1 -ai.scr_x)*30 -7, (cur_y +1 -ai.scr_y)*20  +4, 0, group_count +"", -1 );
			text_new_.renderString( buf_g[buf_cur] );
		}
	}

	void renderFire( int x, int y )
	{
		// map_fire is offset by one in both axes; entries for a cell form a list linked through
		// fire_next that ends at a negative index.
		for( int i=ai.map_fire[y +1][x +1] ; i>=0 ; i=ai.fire_next[i] )
		{
			// The height term lifts the effect less as fire_step grows: height 20 and length 3
			// give a lift of 15 at step 1, 5 at step 3 and 0 at step 4.
			int dx = x *30 +ai.fire_dx[i] +15 -90,
				dy = y *20 +ai.fire_dy[i] -ai.fire_height[i] *(ai.fire_length[i]+1 -ai.fire_step[i]) /(ai.fire_length[i]+1) +10 -60 -10;

			// The mode from misc_data block 48 picks the drawing; block 49 gives a per-type group
			// that offsets the sprite id by 32, 16 or 7 sprites.
			switch( misc_data[misc_data_off[48] +ai.fire_type[i]] )
			{
			case 0:
				renderSprite( misc_data[misc_data_off[49] +ai.fire_type[i]] *32 +1277 +ai.fire_orient[i], dx, dy );
				break;
			case 1:
				renderSprite( misc_data[misc_data_off[49] +ai.fire_type[i]] *32 +1341 +ai.fire_orient[i], dx, dy );
				break;
			case 2:
				byte b = ai.fire_type[i];

				// When the first trace segment goes downward or stays level, the head is drawn
				// before the smoke, so the smoke lies over it; otherwise it is drawn after.
				if( ai.fire_trace[ 1 ][ 0 ][ i ] >= 0 )
					renderSprite( misc_data[misc_data_off[49] +ai.fire_type[i]] *16 +1405 +ai.fire_orient[i], dx, dy );

				int         sx = dx, sy = dy, sv, ss, trc_l;

					if( misc_data[misc_data_off[49] +ai.fire_type[i]]==0 )
					{
						sv = 4 /(canv.PORT_DOUBLE_PAINT? 1 : 2);
					}
					else
					{	
					sv = 4 /(canv.PORT_DOUBLE_PAINT? 1 : 2);
					}
				// collect up to 7 smoke points along the trace segments
				ss = sv; trc_l = 0; for( int j=0 ; j<4 && (ai.fire_trace[0][j][i]!=0 || ai.fire_trace[1][j][i]!=0) ; j++ )
				{
					while( ss<7 && trc_l <7 )
					{
						fire_smoke_coords[0][trc_l] = (short) (ai.fire_trace[0][j][i] *ss /7 +sx);
						fire_smoke_coords[1][trc_l] = (short) (ai.fire_trace[1][j][i] *ss /7 +sy);
						ss += sv;
						trc_l++;
					}
					ss -= 7;
					
					// The next segment starts where this one ends, so segments chain into a path.
					sx += ai.fire_trace[0][j][i];
					sy += ai.fire_trace[1][j][i];
				}

				// The smoke order follows the same direction test as the head, keeping the draw
				// order consistent with it.
				for( int j= (ai.fire_trace[1][0][i]>=0? 0 : trc_l-1) ; 
					(ai.fire_trace[1][0][i]>=0 && j<trc_l) || (ai.fire_trace[1][0][i]<0 && j>=0) ; j+= (ai.fire_trace[1][0][i]>=0? 1 : -1) )
				{
					 // j selects one of seven smoke sprites per group, so point j always uses the
					 // same frame.
					 renderSprite( misc_data[misc_data_off[49] +ai.fire_type[i]] *7 +1440 +j, fire_smoke_coords[0][j], fire_smoke_coords[1][j] );
				}
				if( ai.fire_trace[1][0][i]<0 )
					renderSprite( misc_data[misc_data_off[49] +ai.fire_type[i]] *16 +1405 +ai.fire_orient[i], dx, dy );

				break;
			case 3:
				// Mode 3 plays animation 59 with frame fire_step-1 and passes the fire index,
				// while every other call in this file passes -1.
				renderAnimation( 59, ai.fire_dx[i] +x *30, ai.fire_dy[i] +y *20, ai.fire_step[i] -1, i );
				break;
			}
		}
	}

	void renderPanelTop(int cur_slot, int cur_slot_item, int o_i_cur, int x, int y )
	{
		switch( cur_slot )
		{
		case 0:
			
			if( cur_slot_item==0 )
			{
				if( red_flash_tick[4] >= 0 )
					renderAnimation( o_i_cur, x, y, red_flash_tick[4], -1 );
			}
			else if( cur_slot_item==1 )
			{
				if( red_flash_tick[6] >= 0 )
					renderAnimation( o_i_cur, x, y, red_flash_tick[6], -1 );
			}
			else
			{
				// Slot text is only prepared in text_new_ here; nothing in this method calls
				// renderString.
				text_new_.setString( x, y, 0, canv.clan_stat[canv.own_clan][0] +"", -1 );
			}
			break;
			
		case 1:
			if( cur_slot_item==0 )
			{
				// The icon shows only while clan_stat entry 2 is greater than entry 3.
				if( canv.clan_stat[canv.own_clan][2] > canv.clan_stat[canv.own_clan][3] )
					renderSprite( o_i_cur, x, y );
			}
			else if( cur_slot_item==1 )
			{
				if( red_flash_tick[8] >= 0 )
					renderAnimation( o_i_cur, x, y, red_flash_tick[8], -1 );
			}
			else
				text_new_.setString( x, y, 0, canv.clan_stat[canv.own_clan][2] +POW_DELIMITER +canv.clan_stat[canv.own_clan][3], -1 );

			break;
		
		case 2:
			if( cur_slot_item==0 )
			{
				if( red_flash_tick[5] >= 0 )
					renderAnimation( o_i_cur, x, y, red_flash_tick[5], -1 );
			}
			else if( cur_slot_item==1 )
			{
				if( red_flash_tick[7] >= 0 )
					renderAnimation( o_i_cur, x, y, red_flash_tick[7], -1 );
			}
			else
				text_new_.setString( x, y, 0, canv.clan_stat[canv.own_clan][4] +"", red_flash_tick[5] >= 0 &&  red_flash_tick[5] <= 1? 0 : -1 );
			break;
				
		case 3:
// MM INFO
			if( cur_slot_item==0 )
			{
				// Stores this item's position as the radar extent, which later radar drawing
				// reads.
				radar_x = x;
				radar_y = y;

			}
			else if( cur_slot_item==2 )
			{
				if( red_flash_tick[9] >= 0 )
					renderAnimation( o_i_cur, x, y, red_flash_tick[9], -1 );
			}
			else
			{
				if( canv.PORT_TRANSPARENT_RADAR )
				{
// FOW CLIPPING
				int x_from = ai.scr_x +4 -radar_x, y_from = ai.scr_y +ai.scr_h_curr /2 -radar_y;
				if( canv.PORT_DOUBLE_PAINT )
					setClip( buf_g[buf_cur], dyn_dx +15 -canv.draw_dx, dyn_dy +10 -canv.draw_dy, x, y );
				else
					setClip( buf_g[buf_cur], dyn_dx +15, dyn_dy +10, x, y );
				for( int j=0 ; j<radar_y*2 ; j++ )
				{
					if( y_from +j<0 || y_from +j>= ai.map_h )
						continue;

					for( int i=0 ; i<radar_x*2 ; i++ )
					{
						// Skips cells hidden by fog: layer 0 when PORT_FOG is below 2, the cast
						// mask when PORT_FOG is 2; higher modes skip no cell.
						if( x_from +i<0 || x_from +i>= ai.map_w || (canv.PORT_FOG < 2 && ((canv.dark_fog[0][(x_from +i)>>5][y_from +j] >> ((x_from +i)&31)) & 1)==0)
																								|| (canv.PORT_FOG == 2 &&((canv.dark_fog_cast[(x_from +i)>>5][y_from +j] >> ((x_from +i)&31)) & 1)==0)  )
							continue;
	
						short map_dyn = map_dynamic[y_from +j][x_from +i];
						// Units also need their layer 1 fog bit. Ids 51 to 100 take sprites 4
						// later than ids 1 to 50; for example, id 73 gives 72/50=1, so +4.
						if( map_dyn >= 1 && map_dyn <= 100 )
						{
							if( canv.PORT_FOG < 2 && ((canv.dark_fog[1][(x_from +i)>>5][y_from +j] >> ((x_from +i)&31)) & 1)==0 )
								continue;
// UNIT								
							renderSprite( misc_data[misc_data_off[57]+un[2323+map_dyn]]+2047+((map_dyn-1) /50)*4, i-90, j-60 );
							// The overlay frame must lie inside animation 285's frame range, taken
							// from arr_i_short rows 6 and 5.
							if( un[5151+map_dyn] >= 0 && un[5151+map_dyn]  <= canv.arr_i_short[6][285] -canv.arr_i_short[5][285] )
								renderAnimation( 285, i   , j   , un[5151+map_dyn], -1 );
						}
						else if( -map_dyn >= 1 && -map_dyn <= 100 )
						{
// BUILD
							if( (un[6060+(-map_dyn)] >> 1 & 1) != 0 && un[5252+(-map_dyn)] == x_from +i && un[5353+(-map_dyn)] == y_from +j )
								renderSprite( 2047+(-map_dyn-1) /50*4, i-90, j-60 );
						}
					}
				}
				// Resets the clip set before the loop so later panel drawing is not confined to
				// the radar.
				setClip( buf_g[buf_cur], 0, 0, 270, GreatCanvas.SSZ_H_BUF );

				}

			}
			break;
					
		case 4:

			if( canv.PORT_TRANSPARENT_RADAR )
			{
				renderSprite( o_i_cur, x, y );
			}
			else 
			{

				final int f = 10; 

				// Rebuilds the cached radar only after 10 ticks: with last_radar_tick=100, ticks
				// 101 to 109 reuse the image and tick 110 redraws it.
				if( canv.global_tick - last_radar_tick >= f )
					renderRadar( o_i_cur +1 );
			
				if( canv.PORT_DOUBLE_PAINT )
				{
					// Blits the cached image from canv.buf_img[2] onto the current buffer at the
					// radar position.
					buf_g[buf_cur].drawImage( canv.buf_img[2], (dyn_dx +15 -canv.draw_dx) *1, (dyn_dy +10 -canv.draw_dy) *1, 0 );			
				}
				else
				{
					buf_g[buf_cur].drawImage( canv.buf_img[2], (dyn_dx +15) *1, (dyn_dy +10) *1, 0 );			
				}
			}
			break;
			
		case 5:
			// The next sprite id is the opaque form used when panels are not transparent.
			renderSprite( o_i_cur +(canv.PORT_TRANSPARENT_PANELS?0:1), x, y );
			break;
												
// touch area of cell 9
		case 15:
			final int touch_cell = 9;
			touch_coords[0][touch_cell] = touch_coords[1][touch_cell] = 0;
			// Rows 0 and 1 are zeroed; rows 2 and 3 take the sprite's arr_i_byte[3]/[4] values
			// plus the position plus 5.
			touch_coords[2][touch_cell] = canv.arr_i_byte[3][o_i_cur] +(x*1) +5;
			touch_coords[3][touch_cell] = canv.arr_i_byte[4][o_i_cur] +(y*1) +5;
			break;
		}
	}

	int		last_radar_tick;
	/**
	 * Redraws the radar into buffer 2, which slot 4 blits; the same fog, unit and building rules
	 * apply as in slot 3, but without the animation 285 overlay.
	 */
	void renderRadar( int sprite )
	{
		// buf_cur is switched to 2 for the redraw and restored at the end, so calls made by the
		// caller afterwards use its own buffer again.
		tmp_buf_cur = buf_cur;
		buf_cur = 2;
		
		// These -15/-10 and draw_dx terms cancel the +15/+10 and -draw_dx offsets slot 4 applies
		// when blitting, so content lines up at dyn_dx/dyn_dy.
		int draw_dx = (canv.PORT_DOUBLE_PAINT?canv.draw_dx:0) - 15;
		int draw_dy = (canv.PORT_DOUBLE_PAINT?canv.draw_dy:0) - 10;
		
		renderSprite( sprite, draw_dx, draw_dy );
		int x_from = ai.scr_x +4 -radar_x, y_from = ai.scr_y +ai.scr_h_curr /2 -radar_y;
		for( int j=0 ; j<radar_y*2 ; j++ )
		{
			if( y_from +j<0 || y_from +j>= ai.map_h )
				continue;

			for( int i=0 ; i<radar_x*2 ; i++ )
			{
				if( x_from +i<0 || x_from +i>= ai.map_w || (canv.PORT_FOG < 2 &&((canv.dark_fog[0][(x_from +i)>>5][y_from +j] >> ((x_from +i)&31)) & 1)==0)
				|| (canv.PORT_FOG == 2 &&((canv.dark_fog_cast[(x_from +i)>>5][y_from +j] >> ((x_from +i)&31)) & 1)==0) )
					continue;

				short map_dyn = map_dynamic[y_from +j][x_from +i];
				if( map_dyn >= 1 && map_dyn <= 100 )
				{
					if( canv.PORT_FOG < 2 &&((canv.dark_fog[1][(x_from +i)>>5][y_from +j] >> ((x_from +i)&31)) & 1)==0 )
						continue;
// UNIT								
					int i2 = misc_data[misc_data_off[57]+un[2323+map_dyn]]+2047;
					renderSprite( i2+((map_dyn-1) /50)*4, i-90-15 +((canv.PORT_DOUBLE_PAINT?canv.draw_dx:0)), ((canv.PORT_DOUBLE_PAINT?canv.draw_dy:0))+(j-60-10) );

				}
				else if( -map_dyn >= 1 && -map_dyn <= 100 )
				{
// BUILD								
					if( (un[6060+(-map_dyn)] >> 1 & 1) != 0 && un[5252+(-map_dyn)] == x_from +i && un[5353+(-map_dyn)] == y_from +j )
						renderSprite( 2047+(-map_dyn-1) /50*4, i-90-15 +((canv.PORT_DOUBLE_PAINT?canv.draw_dx:0)), ((canv.PORT_DOUBLE_PAINT?canv.draw_dy:0))+(j-60-10));
				}
			}
		}
		// Recording the tick enforces the 10-tick redraw interval in slot 4.
		last_radar_tick = canv.global_tick;
		buf_cur = tmp_buf_cur;
	}
	
}
