package com.jalrorel.game.artofwar2.s2;
import com.jalrorel.game.artofwar2.Graphics;
import com.jalrorel.game.artofwar2.Image;
import com.jalrorel.game.artofwar2.RecordStore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class Render {
	private RecordStore managerRms;
	private DataOutputStream das;
	private DataInputStream dis;
	GreatCanvas canv;
	Ai ai;
	private int sba_k;
	private long sba_l;
	int difficulty, game_type_curr;
	int minimap_scale, points_param, points_u_param, create_set_save;
	int saved_tick, saved_overplay, saved_diff_camp, saved_diff_cust;
	byte dialog_final, cur_x, cur_y;
    private byte[] misc_data;
    private short[] misc_data_off;
    private byte[] un;
    private byte[][] un_groups;
    private short[][] map_dynamic;
	
	void saveGame() {
		try {
			// Saving is skipped entirely when any listed property is positive, and any earlier
			// save stays as it was.
			for (int i = 0; i < Ai.strDefenceParamID.length; i++)
				if (Porting.getProperty(Ai.strDefenceParamID[i], 1) > 0)
					return;
			try {
				// Deleting and recreating the store leaves exactly one record, which loadGame
				// reads as record 1. A failed delete, as when no store exists yet, is ignored.
				RecordStore.deleteRecordStore(game_type_curr == 0 ? "aow211" : "aow214");
			} catch (Exception e) {
				
			}
			// Any exception ends the save silently. After the delete above, this leaves no saved
			// game.
			managerRms = RecordStore.openRecordStore(game_type_curr == 0 ? "aow211" : "aow214", true);
			int i, j, count;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			das = new DataOutputStream(baos);
			// Field order and widths must match loadGame read for read. A change on one side
			// shifts every later field.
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
			// Only one fog array is stored, chosen by PORT_FOG. At 3 or above, none is. loadGame
			// uses the same test, so PORT_FOG must be the same at save and load.
			if (canv.PORT_FOG < 2)
			for (i = 0; i < 4; i++)
				for (j = 0; j < 128; j++)
					das.writeInt(canv.dark_fog[0][i][j]);
			else
			if (canv.PORT_FOG < 3)
			for (i = 0; i < 4; i++)
				for (j = 0; j < 128; j++)
					das.writeInt(canv.dark_fog_cast[i][j]);
			// Each set of cells is written as a count followed by x, y and offset bytes, so
			// loadGame knows how many triples to read.
			count = 0;
			for (i = 0; i < ai.map_h; i++)
				for (j = 0; j < ai.map_w; j++)
					if (map_dynamic[i][j] >= 121 && map_dynamic[i][j] <= 123)
						count++;
			das.writeInt(count);
			for (i = 0; i < ai.map_h; i++)
				for (j = 0; j < ai.map_w; j++)
					if (map_dynamic[i][j] >= 121 && map_dynamic[i][j] <= 123) {
						das.writeByte(j);
						das.writeByte(i);
						das.writeByte((byte)(map_dynamic[i][j] - 121));
					}
			count = 0;
			for (i = 0; i < ai.map_h; i++)
				for (j = 0; j < ai.map_w; j++)
					if (map_dynamic[i][j] >= 1001 && map_dynamic[i][j] <= 1200)
						count++;
			das.writeInt(count);
			for (i = 0; i < ai.map_h; i++)
				for (j = 0; j < ai.map_w; j++)
					if (map_dynamic[i][j] >= 1001 && map_dynamic[i][j] <= 1200) {
						das.writeByte(j);
						das.writeByte(i);
						das.writeByte((byte)(map_dynamic[i][j] - 1001));
					}
			// sba_k counts bits still pending in sba_l. The final partial byte is padded with zero
			// bits at the bottom, so 3 pending bits 101 are written as 10100000.
			sba_k = 0;
			// From here on values are bit-packed through sba_k and sba_l. Each saveArray call must
			// match the loadArray call at the same position in loadGame, argument for argument.
			saveArray(null, null, canv.clan_stat[0], null, 18, 0, 10, 65536);
			saveArray(null, null, canv.clan_stat[1], null, 18, 0, 10, 65536);
			for (i = 1; i <= 4; i++) // groups!
				saveArray(null, un_groups[i], null, null, 7, 0, 51, 0);
			int off = 0;
			// un holds 72 slices of 101 bytes, and slot 0 of each slice is skipped. Only slices
			// with a positive entry in misc_data table 8 are stored, so that table must be
			// unchanged when loading.
			for (i = 0; i < 72; i++) { // um_para
				if (misc_data[misc_data_off[8] + i] > 0)
					saveArray(null, un, null, null, misc_data[misc_data_off[8] + i], off + 1, 100, misc_data[misc_data_off[9] + i] & 255);
				off += 101;
			}
			saveArray(null, ai.bu_queue_type, null, null, 5, 0, 60, 1);
			saveArray(null, ai.bu_queue_count, null, null, 6, 0, 60, 1);
			saveArray(null, ai.bu_queue_bu, null, null, 7, 0, 60, 1);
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
			saveArray(ai.gai_base_finished, null, null, null, 1, 0, 3, 0);
			saveArray(null, ai.gai_base_type, null, null, 5, 0, 3, 0);
			saveArray(null, ai.gai_cc_count, null, null, 5, 0, 3, 0);
			saveArray(ai.gai_is_building_walls, null, null, null, 1, 0, 3, 0);
			saveArray(ai.gai_basearea_intrusion, null, null, null, 1, 0, 3, 0);
			saveArray(null, ai.gai_army_set[0], null, null, 5, 0, 3, 1);
			saveArray(null, ai.gai_army_set[1], null, null, 5, 0, 3, 1);
			saveArray(null, ai.gai_attack_set, null, null, 5, 0, 3, 1);
			saveArray(null, null, null, ai.gai_next_attack_tick, 24, 0, 3, 1);
			saveArray(null, null, null, ai.gai_attack_wait_tick, 24, 0, 3, 1);
			saveArray(null, null, null, ai.gai_next_order_tick, 24, 0, 3, 1);
			// flush the remaining bits of the packed arrays
			if (sba_k > 0) das.write((int)(sba_l << (8 - sba_k)));
			// These two bytes follow the padded flush, so they start on a whole byte and loadGame
			// reads them with plain readByte.
			das.writeByte(create_set_save);
			das.writeByte(ai.gai_attack_full_wait);
			byte[] data = baos.toByteArray();
			das.close();
			managerRms.addRecord(data, 0, data.length);
			managerRms.closeRecordStore();
		} catch (Exception e) {
		}
	}
	
	void loadGame() {
		try {
			// This builds the same names as saveGame. If the store is missing it is created empty,
			// nothing is decoded, and the rebuild below still runs on the current state.
			managerRms = RecordStore.openRecordStore("aow21" + (game_type_curr == 0 ? "1" : "4"), true);
			int i;
			if (managerRms.getNumRecords() > 0) {
				int j, k, x, y;
				byte[] data = managerRms.getRecord(1);
				// A decode failure keeps the fields read so far and skips the rest. The rebuild
				// below still runs.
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
					if (canv.PORT_FOG < 2)
					for (i = 0; i < 4; i++)
						for (j = 0; j < 128; j++)
							canv.dark_fog[0][i][j] = dis.readInt();
					else
					if (canv.PORT_FOG < 3)
					for (i = 0; i < 4; i++)
						for (j = 0; j < 128; j++)
							canv.dark_fog_cast[i][j] = dis.readInt();
					k = dis.readInt();
					for (i = 0; i < k; i++) {
						x = dis.readByte();
						y = dis.readByte();
						// Only the stored cells are written here. All other cells of map_dynamic
						// keep their current values.
						map_dynamic[y][x] = (short)(121 + dis.readByte());
					}
					k = dis.readInt();
					for (i = 0; i < k; i++) {
						x = dis.readByte();
						y = dis.readByte();
						map_dynamic[y][x] = (short)(1001 + (dis.readByte() & 255));
					}
					sba_k = 0;
					loadArray(null, null, canv.clan_stat[0], null, 18, 0, 10, 65536);
					loadArray(null, null, canv.clan_stat[1], null, 18, 0, 10, 65536);
					for (i = 1; i <= 4; i++) // groups!
						loadArray(null, un_groups[i], null, null, 7, 0, 51, 0);
					int off = 0;
					for (i = 0; i < 72; i++) { // um_para
						if (misc_data[misc_data_off[8] + i] > 0)
							loadArray(null, un, null, null, misc_data[misc_data_off[8] + i], off + 1, 100, misc_data[misc_data_off[9] + i] & 255);
						else
							for (j = 1; j < 101; j++)
								un[off + j] = 0;
						off += 101;
					}
					loadArray(null, ai.bu_queue_type, null, null, 5, 0, 60, 1);
					loadArray(null, ai.bu_queue_count, null, null, 6, 0, 60, 1);
					loadArray(null, ai.bu_queue_bu, null, null, 7, 0, 60, 1);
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
					loadArray(ai.gai_base_finished, null, null, null, 1, 0, 3, 0);
					loadArray(null, ai.gai_base_type, null, null, 5, 0, 3, 0);
					loadArray(null, ai.gai_cc_count, null, null, 5, 0, 3, 0);
					loadArray(ai.gai_is_building_walls, null, null, null, 1, 0, 3, 0);
					loadArray(ai.gai_basearea_intrusion, null, null, null, 1, 0, 3, 0);
					loadArray(null, ai.gai_army_set[0], null, null, 5, 0, 3, 1);
					loadArray(null, ai.gai_army_set[1], null, null, 5, 0, 3, 1);
					loadArray(null, ai.gai_attack_set, null, null, 5, 0, 3, 1);
					loadArray(null, null, null, ai.gai_next_attack_tick, 24, 0, 3, 1);
					loadArray(null, null, null, ai.gai_attack_wait_tick, 24, 0, 3, 1);
					loadArray(null, null, null, ai.gai_next_order_tick, 24, 0, 3, 1);
					create_set_save = dis.readByte();
					// This must run before the base rebuild at the end, which reads
					// ai.bu_types_curr.
					ai.setPreset(create_set_save); // bu_types_curr!
					ai.gai_attack_full_wait = dis.readByte();
				} catch (Exception e) {
				}
				if (dis != null) dis.close();
			}
			managerRms.closeRecordStore();
			// Group 0 is never saved, so its slot 50 is reset here.
			un_groups[0][50] = 0;
			// Upgrades 0..23 are checked against units 1..50, and upgrades 24..47 against units
			// 51..100. An upgrade is reapplied only if no unit in that range has all of these: a
			// value at 5454 other than 0 or -1 (the test (v+1)&255 > 1 excludes both), type 4 or
			// 12 at 5656, and i at 6868.
			for (i = 0; i < 48; i++)
				if ((ai.upgrades_made & (1L << i)) != 0) {
					boolean to_make = true;
					for (int j = (i / 24) * 50 + 1; j <= (i / 24 + 1) * 50; j++)
						if (((un[j + 5454] + 1) & 255) > 1 && (un[j + 5656] == 4 || un[j + 5656] == 12) && un[j + 6868] == i) {
							to_make = false;
							break;
						}
					if (to_make)
						ai.setUpgrade(i);
				}
			for (i = 0; i < 2; i++)
				ai.calcEnergy(i);
			for (i = 1; i < 101; i++) // restore targets
				un[i + 5151] = -1;
			// Each unit with a nonzero value at 5454 stamps -id over a block sized by
			// arr_i_byte[18] and [19] for its type, starting at row un[6464] and column un[6363].
			for (i = 1; i <= 100; i++)
				if (un[i + 5454] != 0)
					for (int x = 0; x < canv.arr_i_byte[18][un[i + 5656]]; x++)
						for (int y = 0; y < canv.arr_i_byte[19][un[i + 5656]]; y++)
							map_dynamic[un[i + 6464] + y][un[i + 6363] + x] = (short)(-i);
			// These marks go only into empty cells, so they never overwrite the blocks stamped
			// above.
			for (byte unitId = 1; unitId <= 100; unitId++)
				if (un[unitId + 1616] != 0) {
					if (map_dynamic[un[unitId + 101]][un[unitId + 0]] == 0)
						map_dynamic[un[unitId + 101]][un[unitId + 0]] = unitId;
					// When flag 16 at 2828 is set, the cell offset by the table 1 entries for
					// un[404] is set to 127 if empty. The x offset is at the entry and the y
					// offset eight further on.
					if ((un[unitId + 2828] & 16) != 0)
						if (map_dynamic[un[unitId + 101] + (misc_data[misc_data_off[1] + 8 + un[unitId + 404]])][un[unitId + 0] + (misc_data[misc_data_off[1] + un[unitId + 404]])] == 0)
							map_dynamic[un[unitId + 101] + (misc_data[misc_data_off[1] + 8 + un[unitId + 404]])][un[unitId + 0] + (misc_data[misc_data_off[1] + un[unitId + 404]])] = (short)127;
				}
			// This must run after map_dynamic is rebuilt.
			ai.fillHash();
			loadTick();
			// If the recorded tick is ahead of the loaded game tick, saved_overplay is increased
			// and the recorded tick is set back to the game tick and stored.
			if (saved_tick > canv.global_tick) {
				saved_overplay++;
				saved_tick = canv.global_tick;
				saveTick();
			}
			if (canv.PORT_FOG < 2)
			ai.clearFog();
			if (game_type_curr == 0)
				difficulty = saved_diff_camp;
					else
				difficulty = saved_diff_cust;
			for (byte base = 0; base < 3; base++)
				if (ai.gai_base_type[base] > 0) {
					// The count is the gap between consecutive entries in table 108. For example,
					// entries 5 and 9 give 4 types, read from table 107 at indices 5..8 and mapped
					// through bu_types_curr.
					ai.gai_base_bu[base][50] = (byte)(misc_data[misc_data_off[108] + ai.gai_base_type[base] + 1] - misc_data[misc_data_off[108] + ai.gai_base_type[base]]);
					for (byte buIdx = 0; buIdx < ai.gai_base_bu[base][50]; buIdx++)
						ai.gai_base_bu[base][buIdx] = ai.bu_types_curr[misc_data[misc_data_off[107] + misc_data[misc_data_off[108] + ai.gai_base_type[base]] + buIdx]];
				}
		} catch (Exception e) {
		}
	}

	/**
	 * Callers pass half-resolution values, and every position and size is doubled before drawing.
	 * Returns false if the underlying draw throws.
	 */
	boolean drawRegion(Graphics g, Image src, int x_src, int y_src, int width, int height, int x_dest, int y_dest, int anchor) {
		// tells whether the region was painted
		boolean waspainted = false;
		x_src <<= 1;
		y_src <<= 1;
		width <<= 1;
		height <<= 1;
		x_dest <<= 1;
		y_dest <<= 1;
		try {
			g.drawRegion(src, x_src, y_src, width, height, 0, x_dest, y_dest, anchor);
			waspainted = true;
		} catch (Exception e) {
		}
		return waspainted;
	}
	
	final void fillRect(Graphics g, int x_src, int y_src, int width, int height) {
		x_src <<= 1;
		y_src <<= 1;
		width <<= 1;
		height <<= 1;
		g.fillRect(x_src, y_src, width, height);
	}

	void drawRect(Graphics g, int x, int y, int w, int h) {
		x <<= 1;
		y <<= 1;
		w <<= 1;
		h <<= 1;
		g.drawRect(x, y, w, h);
	}

	void setClip(Graphics g, int x, int y, int w, int h) {
		x <<= 1;
		y <<= 1;
		w <<= 1;
		h <<= 1;
		g.setClip(x, y, w, h);
	}

	void drawLine(Graphics g, int x1, int y1, int x2, int y2) {
		x1 <<= 1;
		x2 <<= 1;
		y1 <<= 1;
		y2 <<= 1;
		// Sloped lines are drawn once, one pixel wide. Horizontal and vertical lines are drawn
		// twice, one pixel apart, for a two-pixel thickness. For example, logical (0,0)-(5,0)
		// covers pixel rows 0 and 1 from x 0 to 11, and a single point becomes a 2 by 2 block.
		if (x1 != x2 && y1 != y2)
			g.drawLine(x1, y1, x2, y2);
		else
		if (Math.abs(x1 - x2) > Math.abs(y1 - y2)) {
			g.drawLine(x1, y1 + 1, x2 + 1, y2 + 1);
			g.drawLine(x1, y1, x2 + 1, y2);
		} else {
			g.drawLine(x1 + 1, y1, x2 + 1, y2 + 1);
			g.drawLine(x1, y1, x2, y2 + 1);
		}
	}
	
	void log_(String msg) {
	}

}
