package com.jalrorel.game.artofwar2.s1;
import com.jalrorel.game.artofwar2.Graphics;
import com.jalrorel.game.artofwar2.Image;
import com.jalrorel.game.artofwar2.RecordStore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class Render
{
	Ai ai;
	int create_set_save;
	byte cur_x;
	byte cur_y;
	private DataOutputStream das;
	byte dialog_final;
	int difficulty;
	private DataInputStream dis;
	int game_type_curr;
	private RecordStore managerRms;
	int minimap_scale;
	int points_param;
	int points_u_param;
	int saved_diff_camp;
	int saved_diff_cust;
	int saved_overplay;
	int saved_tick;
	private int sba_k;		//bits pending in sba_l
	private long sba_l;		//bit buffer for saveArray/loadArray
	GreatCanvas canv;
	private byte[] misc_data;
	private short[] misc_data_off;
	private byte[] un;
	private byte[][] un_groups;
	private short[][] map_dynamic;

	void saveGame() {
		try {
			int i;
			//no saving while any of the defence properties is set
			for (i = 0; i < Ai.strDefenceParamID.length; i++) {
				if (Porting.getProperty(Ai.strDefenceParamID[i], 1) > 0) {
					return;
				}
			}
			try {
				RecordStore.deleteRecordStore(game_type_curr == 0 ? "aow211" : "aow214");
			} catch (Exception ex) { }
			// The old store is deleted first so the new record becomes record 1, which is the only
			// record loadGame reads.
			managerRms = RecordStore.openRecordStore(game_type_curr == 0 ? "aow211" : "aow214", true);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			das = new DataOutputStream(baos);

			// Every field below must be read back by loadGame in exactly this order and width,
			// because the record has no tags or version and a single shifted byte misreads
			// everything after it.
			das.writeByte(canv.curr_add_id);
			das.writeInt(canv.global_tick);
			das.writeByte(canv.own_clan);
			das.writeInt(ai.fire_from);
			das.writeInt(ai.fire_count);
			das.writeByte(ai.gai_script_pos);
			das.writeByte(ai.win_cond);
			das.writeByte(points_param);
			das.writeByte(points_u_param);
			das.writeByte(ai.loss_cond);
			das.writeByte(ai.objectives_curr);
			das.writeInt(ai.gai_last_command_tick);
			das.writeInt(ai.gai_script_loop);
			das.writeByte(ai.gai_troop_min);
			das.writeByte(ai.scr_x);
			das.writeByte(ai.scr_y);
			das.writeLong(ai.upgrades_made);
			das.writeByte(ai.win_status);
			das.writeByte(ai.win_tick);
			das.writeByte(ai.troop_coeff_own);
			das.writeByte(ai.troop_coeff_gai);
			das.writeByte(cur_x);
			das.writeByte(cur_y);
			das.writeByte(minimap_scale);
			das.writeByte(dialog_final);

			// The fog block is 4 x 128 ints (2048 bytes) when PORT_FOG is below 3 and absent
			// otherwise, so a save read with a different PORT_FOG misaligns the rest of the
			// record.
			if( canv.PORT_FOG < 2 ){
				for ( i = 0; i < 4; i++) {
					for(int j = 0; j < 128; j++ ){
						das.writeInt(canv.dark_fog[0][i][j]);
					}
				}
			} else
			if( canv.PORT_FOG < 3 ){
				for ( i = 0; i < 4; i++) {
					for(int j = 0; j < 128; j++ ){
						das.writeInt(canv.dark_fog_cast[i][j]);
					}
				}
			}

			//map cells with values 121..123
			int k = 0;
			for(i = 0; i < ai.map_h; i++){
				for( int j = 0; j < ai.map_w; j++){
					if( map_dynamic[i][j] >= 121 && map_dynamic[i][j] <= 123 ){
						k++;
					}
				}
			}
			das.writeInt(k);
			for(i = 0; i < ai.map_h; i++){
				for( int j = 0; j < ai.map_w; j++){
					if( map_dynamic[i][j] >= 121 && map_dynamic[i][j] <= 123 ){
						das.writeByte(j);
						das.writeByte(i);
						das.writeByte(map_dynamic[i][j] - 121);
					}
				}
			}

			//map cells with values 1001..1200
			k = 0;
			for(i = 0; i < ai.map_h; i++){
				for( int j = 0; j < ai.map_w; j++){
					if( map_dynamic[i][j] >= 1001 && map_dynamic[i][j] <= 1200){
						k++;
					}
				}
			}
			das.writeInt(k);
			for(i = 0; i < ai.map_h; i++){
				for( int j = 0; j < ai.map_w; j++){
					if( map_dynamic[i][j] >= 1001 && map_dynamic[i][j] <= 1200){
						das.writeByte(j);
						das.writeByte(i);
						// Values 1001..1200 are stored as 0..199, which overflows a signed byte;
						// loadGame masks with 0xff, so 1200 goes out as 199, reads back as -1 and
						// becomes 199 + 1001 again.
						das.writeByte(map_dynamic[i][j] - 1001 );
					}
				}
			}

			// The bit buffer must be empty before the first packed array; loadGame resets it at
			// the same point.
			sba_k = 0;
			saveArray(null, null, canv.clan_stat[0], null, 18, 0, 10, 65536);
			saveArray(null, null, canv.clan_stat[1], null, 18, 0, 10, 65536);

			for(i = 1; i <= 4; i++ ){
				saveArray(null, un_groups[i], null, null, 7, 0, 51, 0);
			}

			//units
			int off = 0;
			for(i = 0; i < 72; i++ ){
				if( misc_data[ misc_data_off[8] + i] > 0 ){
					saveArray(null, un, null, null, misc_data[misc_data_off[8] + i],
					off + 1, 100,
					misc_data[misc_data_off[9] + i] & 0xff );
				}
				off += 101;
			}

			//creation queue
			saveArray( null, ai.bu_queue_type, null, null, 5, 0, 60, 1 );
			saveArray( null, ai.bu_queue_count, null, null, 6, 0, 60, 1 );
			saveArray( null, ai.bu_queue_bu, null, null, 7, 0, 60, 1 );

			//missiles
			saveArray(null, ai.fire_x, null, null, 7, 0, 400, 0);
			saveArray(null, ai.fire_y, null, null, 7, 0, 400, 0);
			saveArray(null, ai.fire_dx, null, null, 5, 0, 400, 16);
			saveArray(null, ai.fire_dy, null, null, 5, 0, 400, 16);
			saveArray(null, ai.fire_subj, null, null, 8, 0, 400, 128);
			saveArray(null, ai.fire_obj, null, null, 8, 0, 400, 128);
			saveArray(null, ai.fire_obj_add_id, null, null, 8, 0, 400, 128);
			saveArray(null, ai.fire_vel_x, null, null, 8, 0, 400, 128);
			saveArray(null, ai.fire_vel_y, null, null, 8, 0, 400, 128);
			saveArray(null, ai.fire_orient, null, null, 5, 0, 400, 0);
			saveArray(null, ai.fire_step, null, null, 5, 0, 400, 1);
			saveArray(null, ai.fire_length, null, null, 5, 0, 400, 1);
			saveArray(null, ai.fire_height, null, null, 5, 0, 400, 1);
			saveArray(null, ai.fire_type, null, null, 5, 0, 400, 1);

			saveArray( ai.gai_base_finished, null, null, null, 1, 0, 3, 0 );
			saveArray( null, ai.gai_base_type, null, null, 5, 0, 3, 0 );
			saveArray( null, ai.gai_cc_count, null, null, 5, 0, 3, 0 );
			saveArray( ai.gai_is_building_walls, null, null, null, 1, 0, 3, 0 );
			saveArray( ai.gai_basearea_intrusion, null, null, null, 1, 0, 3, 0 );

			saveArray( null, ai.gai_army_set[0], null, null, 5, 0, 3, 1 );
			saveArray( null, ai.gai_army_set[1], null, null, 5, 0, 3, 1 );
			saveArray( null, ai.gai_attack_set, null, null, 5, 0, 3, 1 );

			saveArray( null, null, null, ai.gai_next_attack_tick, 24, 0, 3, 1 );
			saveArray( null, null, null, ai.gai_attack_wait_tick, 24, 0, 3, 1 );
			saveArray( null, null, null, ai.gai_next_order_tick, 24, 0, 3, 1 );

			//flush the remaining buffered bits
			if(sba_k > 0) { das.write((int) (sba_l << 8 - sba_k)); }
			das.writeByte(create_set_save);

			das.writeByte(ai.gai_attack_full_wait);

			byte[] data = baos.toByteArray();
			das.close();
			managerRms.addRecord(data, 0, data.length);
			managerRms.closeRecordStore();
			return;
		} catch (Exception ex) { }
	}

	void loadGame() {
		try {
			// This builds the same two store names that saveGame uses, so both must change
			// together.
			managerRms = RecordStore.openRecordStore("aow21" + (game_type_curr == 0 ? "1" : "4"), true);
			int i;
			if (managerRms.getNumRecords() > 0) {
				byte[] data = managerRms.getRecord(1);
				try {
					ByteArrayInputStream bais = new ByteArrayInputStream(data);
					dis = new DataInputStream(bais);

					canv.curr_add_id = dis.readByte();
					canv.global_tick = dis.readInt();
					canv.own_clan = dis.readByte();
					ai.fire_from = dis.readInt();
					ai.fire_count = dis.readInt();
					ai.gai_script_pos = dis.readByte();
					ai.win_cond = dis.readByte();
					points_param = dis.readByte();
					points_u_param = dis.readByte();
					ai.loss_cond = dis.readByte();
					ai.objectives_curr = dis.readByte();
					ai.gai_last_command_tick = dis.readInt();
					ai.gai_script_loop = dis.readInt();
					ai.gai_troop_min = dis.readByte();
					ai.scr_x = dis.readByte();
					ai.scr_y = dis.readByte();
					ai.upgrades_made = dis.readLong();
					ai.win_status = dis.readByte();
					ai.win_tick = dis.readByte();
					ai.troop_coeff_own = dis.readByte();
					ai.troop_coeff_gai = dis.readByte();
					cur_x = dis.readByte();
					cur_y = dis.readByte();
					minimap_scale = dis.readByte();
					dialog_final = dis.readByte();

					if( canv.PORT_FOG < 2 ){
						for ( int i1 = 0; i1 < 4; i1++) {
							for(int j = 0; j < 128; j++ ){
								canv.dark_fog[0][i1][j] = dis.readInt();
							}
						}
					}else
					if( canv.PORT_FOG < 3 ){
						for ( i = 0; i < 4; i++) {
							for(int j = 0; j < 128; j++ ){
								canv.dark_fog_cast[i][j] = dis.readInt();
							}
						}
					}

					int k = dis.readInt();
					for (i = 0; i < k; i++) {
						int x = dis.readByte();
						int y = dis.readByte();
						map_dynamic[y][x] = (short) (dis.readByte() + 121);
					}
					k = dis.readInt();
					for (i = 0; i < k; i++) {
						int x = dis.readByte();
						int y = dis.readByte();
						map_dynamic[y][x] = (short) ((dis.readByte() & 0xff) + 1001);
					}

					sba_k = 0;
					loadArray(null, null, canv.clan_stat[0], null, 18, 0, 10, 65536);
					loadArray(null, null, canv.clan_stat[1], null, 18, 0, 10, 65536);
					for(i = 1; i <= 4; i++ ){
						loadArray(null, un_groups[i], null, null, 7, 0, 51, 0);
					}

					//units
					int off = 0;
					for(i = 0; i < 72; i++ ){
						if( misc_data[ misc_data_off[8] + i] > 0 ){
							loadArray(null, un, null, null, misc_data[misc_data_off[8] + i],
							off + 1, 100,
							misc_data[misc_data_off[9] + i] & 0xff );
						} else {
							// Fields that are not saved are cleared rather than left over from the
							// game that was running before.
							for (int j = 1; j < 101; j++) {
								un[off + j] = 0;
							}
						}
						off += 101;
					}

					//creation queue
					loadArray( null, ai.bu_queue_type, null, null, 5, 0, 60, 1 );
					loadArray( null, ai.bu_queue_count, null, null, 6, 0, 60, 1 );
					loadArray( null, ai.bu_queue_bu, null, null, 7, 0, 60, 1 );

					//missiles
					loadArray(null, ai.fire_x, null, null, 7, 0, 400, 0);
					loadArray(null, ai.fire_y, null, null, 7, 0, 400, 0);
					loadArray(null, ai.fire_dx, null, null, 5, 0, 400, 16);
					loadArray(null, ai.fire_dy, null, null, 5, 0, 400, 16);
					loadArray(null, ai.fire_subj, null, null, 8, 0, 400, 128);
					loadArray(null, ai.fire_obj, null, null, 8, 0, 400, 128);
					loadArray(null, ai.fire_obj_add_id, null, null, 8, 0, 400, 128);
					loadArray(null, ai.fire_vel_x, null, null, 8, 0, 400, 128);
					loadArray(null, ai.fire_vel_y, null, null, 8, 0, 400, 128);
					loadArray(null, ai.fire_orient, null, null, 5, 0, 400, 0);
					loadArray(null, ai.fire_step, null, null, 5, 0, 400, 1);
					loadArray(null, ai.fire_length, null, null, 5, 0, 400, 1);
					loadArray(null, ai.fire_height, null, null, 5, 0, 400, 1);
					loadArray(null, ai.fire_type, null, null, 5, 0, 400, 1);

					loadArray( ai.gai_base_finished, null, null, null, 1, 0, 3, 0 );
					loadArray( null, ai.gai_base_type, null, null, 5, 0, 3, 0 );
					loadArray( null, ai.gai_cc_count, null, null, 5, 0, 3, 0 );
					loadArray( ai.gai_is_building_walls, null, null, null, 1, 0, 3, 0 );
					loadArray( ai.gai_basearea_intrusion, null, null, null, 1, 0, 3, 0 );

					loadArray( null, ai.gai_army_set[0], null, null, 5, 0, 3, 1 );
					loadArray( null, ai.gai_army_set[1], null, null, 5, 0, 3, 1 );
					loadArray( null, ai.gai_attack_set, null, null, 5, 0, 3, 1 );

					loadArray( null, null, null, ai.gai_next_attack_tick, 24, 0, 3, 1 );
					loadArray( null, null, null, ai.gai_attack_wait_tick, 24, 0, 3, 1 );
					loadArray( null, null, null, ai.gai_next_order_tick, 24, 0, 3, 1 );

					create_set_save = dis.readByte();
					// The preset is applied as soon as it is read, before the rest of the state is
					// rebuilt.
					ai.setPreset(create_set_save);
					ai.gai_attack_full_wait = dis.readByte();
				} catch (Exception ex) { }

				if (dis != null) {
					dis.close();
				}
			}

			managerRms.closeRecordStore();

			//reapply upgrades that are not still in progress
			un_groups[0][50] = 0;
			// Bits 0..47 of upgrades_made are upgrades, 24 per clan; i / 24 picks units 1..50 or
			// 51..100. An upgrade is reapplied unless a unit whose field 54 is neither 0 nor -1,
			// whose field 56 is 4 or 12, has field 68 equal to i.
			for (i = 0; i < 48; i++) {
				if ((ai.upgrades_made & (1L << i)) != 0L) {
					boolean to_make = true;
					for (int j = (i / 24) * 50 + 1; j <= ((i / 24) + 1) * 50; j++) {
						if (((un[j + 5454] + 1) & 0xff) > 1
								&& (un[j + 5656] == 4 || un[j + 5656] == 12)
								&& un[j + 6868] == i) {
							to_make = false;
							break;
						}
					}
					if (to_make) {
						ai.setUpgrade(i);
					}
				}
			}

			for(i = 0; i < 2; i++){
				ai.calcEnergy( i );
			}
			for(i = 1; i < 101; i++) {
				un[ i + 5151 ] = -1;
			}

			//mark occupied cells on the map
			for(i = 1; i <= 100; i++) {
				if( un[ i + 5454 ] != 0 ){
					for( int x = 0; x < canv.arr_i_byte[18][un[i + 5656]]; x++ ){
						for( int y = 0; y < canv.arr_i_byte[19][un[i + 5656]]; y++ ){
							map_dynamic[un[i + 6464] + y][un[i + 6363] + x] = (short) -i;
						}
					}
				}
			}

			for(byte i1 = 1; i1 <= 100; i1++) {
				if( un[ i1 + 1616 ] != 0 ){
					if( map_dynamic[ un[i1 + 101] ][ un[i1] ] == 0 ){
						map_dynamic[ un[i1 + 101] ][ un[i1] ] = i1;
					}
					// Units with flag 0x10 in field 28 also mark with 127 a cell at an offset read
					// from the table at misc_data_off[1], provided that cell is empty.
					if( ( un[ i1 + 2828 ] & 0x10 ) != 0 && map_dynamic[ un[i1 + 101]
							+ misc_data[misc_data_off[1] + 8 + un[i1 + 404]] ][ un[i1]
							+ misc_data[misc_data_off[1] + un[i1 + 404]] ] == 0 ){
						map_dynamic[ un[i1 + 101] + misc_data[misc_data_off[1] + 8 + un[i1 + 404]] ][ un[i1]
								+ misc_data[misc_data_off[1] + un[i1 + 404]] ] = 127;
					}
				}
			}

			ai.fillHash();
			loadTick();
			// A stored tick later than the loaded game's tick counts as one overplay, and the
			// stored tick is moved back to match.
			if (saved_tick > canv.global_tick) {
				saved_overplay++;
				saved_tick = canv.global_tick;
				saveTick();
			}
			if( canv.PORT_FOG < 2 ){
				ai.clearFog();
			}
			if (game_type_curr == 0) {
				difficulty = saved_diff_camp;
			} else {
				difficulty = saved_diff_cust;
			}

			//rebuild base building lists of the ai
			for (byte k = 0; k < 3; k++) {
				if (ai.gai_base_type[k] > 0) {
					ai.gai_base_bu[k][50] = (byte) (misc_data[misc_data_off[108] + ai.gai_base_type[k] + 1]
							- misc_data[misc_data_off[108] + ai.gai_base_type[k]]);
					for (byte i1 = 0; i1 < ai.gai_base_bu[k][50]; i1++) {
						ai.gai_base_bu[k][i1] = ai.bu_types_curr[misc_data[misc_data_off[107]
								+ misc_data[misc_data_off[108] + ai.gai_base_type[k]] + i1]];
					}
				}
			}
			return;
		} catch (Exception ex) { }
	}

	/**
	 * Returns false instead of throwing when the platform draw fails; the transform is always 0.
	 */
	boolean drawRegion( Graphics g, Image src, int x_src, int y_src, int width, int height, int x_dest, int y_dest, int anchor)
	{
		boolean ret = false;

		try{
			g.drawRegion( src, x_src, y_src, width, height, 0, x_dest, y_dest, anchor );
			ret = true;
		} catch(Exception ex)
		{
		}

		return ret;
	}

	final void fillRect( Graphics g, int x_src, int y_src, int width, int height)
	{
		byte shift = 0;
		g.fillRect( x_src, y_src, width, height + shift);
	}

	void drawRect( Graphics g, int x, int y, int w, int h)
	{
		g.drawRect(x, y, w, h);
	}

	void setClip(Graphics g, int x, int y, int w, int h)
	{
		g.setClip(x, y, w, h);
	}

	void drawLine(Graphics g, int x1, int y1, int x2, int y2)
	{
		g.drawLine(x1, y1, x2, y2);
	}

	void log_(String msg)
	{
	}

}
