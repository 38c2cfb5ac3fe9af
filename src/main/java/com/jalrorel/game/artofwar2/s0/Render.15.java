/*
 * Places buildings into per-clan slots of the flat byte array un, and saves and loads game data
 * through RecordStore: the settings record, the tick counters and downloaded maps. It also holds a
 * bit-packing reader and writer, an XOR byte stream and a key-sequence cheat handler. The streams
 * das and dis, the store handle managerRms, the sba_* bit accumulator and the XOR index z are
 * shared fields, so a writer must be set up in das (or a reader in dis) before saveArray,
 * saveNextByte, loadArray or loadNextByte run. loadSettings always finishes by calling
 * saveSettings, so the settings record is rewritten on every load.
 */
package com.jalrorel.game.artofwar2.s0;
import com.jalrorel.game.artofwar2.RecordStore;
import com.jalrorel.game.artofwar2.RecordStoreFullException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public class Render {

	private static final byte[] tmpAchievements;

	/**
	 * Position in the four-key cheat sequence, from 0 up to 4; at 4 the next key picks a cheat.
	 */
	byte cheat_pos;

	/**
	 * Claims the first slot in the clan's range whose field at offset 5454 is zero, fills every
	 * field of that slot, stamps the building's footprint on map_dynamic and updates the AI
	 * counters; returns false if the clan already has 50 buildings or no slot is free.
	 */
	boolean createBuilding(byte bu_type, int x, int y, int clan, int base, boolean build_fast) {
		// clan_stat[clan][1] is the clan's building count, raised at the end of a successful
		// placement.
		if (canv.clan_stat[clan][1] >= 50) return false;
		byte cu_i = 0;
		// each clan owns a block of 50 building slots, stored in "un" with a stride of 101 per data field
		for (cu_i = (byte) (clan * 50 + 1); cu_i <= (clan + 1) * 50; cu_i++) {
			if (un[cu_i + 5454] == 0) {
				un[cu_i + 6363] = (byte) x;
				un[cu_i + 6464] = (byte) y;
				// Centre cell is x plus half the width; for width 3 at x = 10 this gives 11.
				un[cu_i + 5252] = (byte) (x + canv.arr_i_byte[18][bu_type] / 2);			
				un[cu_i + 5353] = (byte) (y + canv.arr_i_byte[19][bu_type] / 2);
				// Right edge is x + width - 1 (12 in the same example), while the bottom edge
				// below is y + height with no minus one.
				un[cu_i + 6161] = (byte) (un[cu_i + 6363] + canv.arr_i_byte[18][bu_type] - 1);
				un[cu_i + 6262] = (byte) (un[cu_i + 6464] + canv.arr_i_byte[19][bu_type]);
				
				un[cu_i + 5656] = bu_type;
				// A fast build starts the 5454 field at the full table value with flag 6060
				// cleared; otherwise it gets a tenth of the table value read as unsigned, so a
				// stored 200 becomes 20, and the flag is set.
				if (build_fast) {
					un[cu_i + 5454] = misc_data[misc_data_off[59] + bu_type];
					un[cu_i + 6060] = 0;
				} else {
					un[cu_i + 5454] = (byte) ((misc_data[misc_data_off[59] + bu_type] & 0xff) / 10);
					un[cu_i + 6060] = 1;
				}
				un[cu_i + 6565] = un[cu_i + 5959] = un[cu_i + 5757] = un[cu_i + 7070] = 0;
				un[cu_i + 6868] = un[cu_i + 6767] = -1;
				un[cu_i + 6666] = (byte) base;
				// curr_add_id gives each new building a running creation number.
				un[cu_i + 5858] = canv.curr_add_id;
				un[cu_i + 6969] = -1;
				un[cu_i + 5555] = 0;
				canv.curr_add_id++;
				// Every footprint cell gets the negated slot number, the same key passed to
				// addToHash below.
				for (int y1 = y; y1 < canv.arr_i_byte[19][bu_type] + y; y1++) {
					for (int x1 = x; x1 < canv.arr_i_byte[18][bu_type] + x; x1++) {
						map_dynamic[y1][x1] = (byte) -cu_i;
					}
				}
				canv.clan_stat[clan][1]++;
				if (clan == canv.own_clan) {
					cur_bu = -1;
					// Fog is cleared around the centre using the building type's sight range, only
					// for the player's clan and only in fog mode 2.
					if (canv.PORT_FOG == 2) ai.clearFogArea(un[cu_i + 5252], un[cu_i + 5353], ai.bu_type_sight[bu_type]);
				}
				ai.addToHash(-cu_i);
				ai.calcEnergy(clan);
				// For the clan in gai_clan, a base's counter grows when the type's entry at table
				// offset 94 is divisible by 3.
				if (clan == canv.gai_clan && misc_data[misc_data_off[94] + bu_type] % 3 == 0) {
					ai.gai_cc_count[base]++;
				}
				// Flags a redraw when the footprint overlaps the visible window: 8 cells wide from
				// scr_x and scr_h_curr cells high from scr_y.
				if (canv.arr_i_byte[18][bu_type] + x > ai.scr_x && canv.arr_i_byte[19][bu_type] + y > ai.scr_y && x < ai.scr_x + 8 && y < ai.scr_y + ai.scr_h_curr) {
					draw_back = 4;
				}
				return true;
			}
		}
		return false;
	}
	private DataOutputStream das;
	private DataInputStream dis;
	private RecordStore managerRms;

	/**
	 * Reads record 1 of the settings store in exactly the field order saveSettings writes. An
	 * empty store or any read failure switches to defaults, and the outer catch drops every other
	 * error.
	 */
	void loadSettings() {
		try {
			boolean loaded = true;
			managerRms = RecordStore.openRecordStore("aow212", true);
			if (managerRms.getNumRecords() > 0) {
				byte[] data = managerRms.getRecord(1);
				try {
					ByteArrayInputStream bais = new ByteArrayInputStream(data);
					dis = new DataInputStream(bais);
					midlet_id = dis.readInt();
					saved_level_camp = dis.readByte();
					started_level_camp = dis.readByte();
					// Fixed-size arrays are read element by element, so their lengths must match
					// the lengths used when the record was saved.
					for (int i = 0; i < bOpenedCustomLevels.length; ++i) {
						bOpenedCustomLevels[i] = dis.readBoolean();
					}
					vDownloadedCustomLevels.removeAllElements();
					// The list count is one unsigned byte (0 to 255), matching the size & 0xff
					// that saveSettings writes.
					int iOpenedCustomLevelsCnt = dis.readByte() & 0xff;
					if (iOpenedCustomLevelsCnt > 0) {
						vDownloadedCustomLevels.removeAllElements();
						for (int i = 0; i < iOpenedCustomLevelsCnt; ++i) {
							String[] tmpLevelInfo = new String[]{dis.readUTF(), dis.readUTF()};
							vDownloadedCustomLevels.addElement(tmpLevelInfo);
						}
					}
					for (int i = 0; i < Render.tmpAchievements.length; ++i) {
						Render.tmpAchievements[i] = dis.readByte();
					}
					for (int i = 0; i < Render.bbSingleLevels.length; ++i) {
						Render.bbSingleLevels[i] = dis.readByte();
					}
					saved_level_cust = dis.readByte();
					tutorial = dis.readBoolean();
					canv.PRODUCTIVITY = dis.readByte();
					saved_diff_camp = dis.readByte();
					saved_diff_cust = dis.readByte();
					licence_curr = dis.readByte() & 0xff;
					canv.clan_stat[canv.own_clan][10] = dis.readShort();
					canv.clan_stat[canv.own_clan][9] = dis.readShort();
				} catch (Exception e) {
					// Fields read before the failure keep their new values.
					loaded = false;
				}
				if (dis != null) {
					dis.close();
				}
			} else {
				loaded = false;
			}
			managerRms.closeRecordStore();
			managerRms = null;
			// Only the id, level progress, custom-level lists, language and licence are reset;
			// achievements, tutorial, productivity and difficulty keep their current values.
			if (!loaded) {
				// nine-digit id
				midlet_id = 100000000 + (ai.rand_.nextInt() & 0x7fffffff) % 900000000;
				saved_level_camp = -1;
				started_level_camp = -1;
				saved_level_cust = -1;
				for(int i = 0; i < bOpenedCustomLevels.length; ++i) {
					bOpenedCustomLevels[i] = false;
				}
				vDownloadedCustomLevels.removeAllElements();
				Porting.currentLang = -1;
				licence_curr = 0;
			}
			setProductivity(-1, canv.PRODUCTIVITY);
			saveSettings();
		} catch (Exception e) {
		}
	}
	byte cur_bu;
	private static final byte[] bbSingleLevels;

	void verifyDump() {
	}

	void verifyBugload() {
	}

	void verifyCheat() {
		byte[] cheat_keys = {3, 7, 7, 9};
		if (cheat_pos < 4) {
			// A wrong key resets the position, and the next line checks the same key again as a
			// first key, so the keys 3,7,3,7,7,9 still complete the sequence.
			if (cheat_keys[cheat_pos] != canv.key_code) cheat_pos = 0;
			if (cheat_keys[cheat_pos] == canv.key_code) cheat_pos++;
		} else {
			cheat_pos = 0;
			switch (canv.key_code) {
				case 1:
					canv.cheat_invulnerability = !canv.cheat_invulnerability;
					break;
				case 3:
					canv.cheat_map_open = !canv.cheat_map_open;
					// Setting every fog cell to -1 reveals the whole map.
					if (canv.PORT_FOG < 2) for (int i = 0; i < 4; i++) for (int j = 0; j < 128; j++) canv.dark_fog[1][i][j] = canv.dark_fog[0][i][j] = -1;
					if (canv.PORT_FOG == 2) for (int i = 0; i < 4; i++) for (int j = 0; j < 128; j++) canv.dark_fog_cast[i][j] = -1;
					break;
				case 7:
					// Adds 5000 to clan_stat field 4, capped to 0..30000.
					canv.clan_stat[canv.own_clan][4] =
						(short) ai.putInConstraints(canv.clan_stat[canv.own_clan][4] + 5000, 0, 30000);
					break;
				case 9:
					ai.win_status = 1;
					ai.win_tick = 50;
					break;
			}
			// Clears the key so it is not handled a second time.
			canv.key_code = -1;
		}
	}
	int saved_overplay;
	private int sba_i;
	private int z;
	private int sba_j;
	private int sba_mask;
	private int sba_k;
	private long sba_l;

	// packs array elements into bit_count bits each and writes whole bytes to das
	void saveArray(boolean[] arr_b, byte[] arr_byte, short[] arr_short, int[] arr_int, int bit_count, int array_off, int array_size, int element_add) {
		try {
			sba_i = array_off;
			while (sba_i < array_off + array_size) {
				// sba_l and sba_k are fields, so bits left over from one call are continued by the
				// next. Each value is added without masking, so value + element_add must fit in
				// 0..2^bit_count-1 or it spills into earlier bits.
				sba_l <<= bit_count;
				sba_k += bit_count;
				if (arr_b != null) {
					if (arr_b[sba_i]) {
						sba_l++;
					}
				} else if (arr_byte != null) {
					sba_l += arr_byte[sba_i] + element_add;
				} else if (arr_short != null) {
					sba_l += arr_short[sba_i] + element_add;
				} else if (arr_int != null) {
					sba_l += arr_int[sba_i] + element_add;
				}
				// Flushes only whole bytes, once 32 bits are pending or at the last element; with
				// 3 elements of 3 bits, 9 bits give one byte and 1 bit stays pending.
				if (sba_k >= 4 * 8 || sba_i == array_off + array_size - 1) {
					while (sba_k >= 8) {
						das.write((int) (sba_l >> (sba_k - 8)));
						sba_k -= 8;
					}
				}
				sba_i++;
			}
		} catch (Exception e) {
		}
	}

	// reverse of saveArray: reads bit_count-bit values from dis
	void loadArray(boolean[] arr_b, byte[] arr_byte, short[] arr_short, int[] arr_int, int bit_count, int array_off, int array_size, int element_add) {
		try {
			// Builds the mask 2^bit_count - 1, so 5 bits give 31.
			sba_mask = 1;
			for (sba_i = 0; sba_i < bit_count; sba_i++) {
				sba_mask *= 2;
			}
			sba_mask--;
			sba_i = array_off;
			while (sba_i < array_off + array_size) {
				// Pulls bytes into the shared accumulator until a full value is available, so
				// reads must follow the same sequence of bit counts and sizes the writer used.
				while (sba_k < bit_count) {
					sba_l <<= 8;
					sba_l += dis.read();
					sba_k += 8;
				}
				sba_j = (int) ((sba_l >> (sba_k - bit_count)) & sba_mask);
				// Undoes the offset added on save; a boolean is true only when the result is
				// positive.
				sba_j -= element_add;
				if (arr_b != null) {
					if (sba_j > 0) {
						arr_b[sba_i] = true;
					} else {
						arr_b[sba_i] = false;
					}
				} else if (arr_byte != null) {
					arr_byte[sba_i] = (byte) sba_j;
				} else if (arr_short != null) {
					arr_short[sba_i] = (short) sba_j;
				} else if (arr_int != null) {
					arr_int[sba_i] = sba_j;
				}
				sba_k -= bit_count;
				sba_i++;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Stores the map under a store named from id, after a 2-byte big-endian length prefix (300
	 * bytes gives 0x01, 0x2C). Returns null on success, a text-table message when the store is
	 * full, and "1011" otherwise.
	 */
	public String storeMap(byte[] data, int id) {
		String strError = "1011";
		byte[] level;
		String strRSName;
		try {
			int len = data.length;
			level = new byte[len + 2];
			level[0] = (byte)((len >> 8) & 0xFF);
			level[1] = (byte)(len & 0xFF);
			System.arraycopy(data, 0, level, 2, len);
			strRSName = "aow2m" + id;
		} catch (Exception e) {
			return strError;
		}
		try {
			// Deleting first leaves the new record as record 1; failure when the store does not
			// exist is ignored.
			RecordStore.deleteRecordStore(strRSName);
		} catch (Exception e) {
		}
		try {
			RecordStore rs = RecordStore.openRecordStore(strRSName, true);
			try {
				rs.addRecord(level, 0, level.length);
			} finally {
				rs.closeRecordStore();
			}
			strError = null;
		} catch(RecordStoreFullException rse) {
			strError = DrawText.textsAll[1][47];
		} catch (Exception e) {
		}
		return strError;
	}

	public void deleteMap(int id) {
		try {
			String strRSName = "aow2m" + id;
			RecordStore.deleteRecordStore(strRSName);
		} catch (Exception e) {
		}
	}

	/**
	 * Reads the length with readShort, copies that many bytes into map_load_data, then appends the
	 * "/dmt" resource bytes. Returns true only if the map bytes were read; a missing store is
	 * created empty and gives false.
	 */
	boolean loadMap(int map_nmb) {
		boolean ret_val = false;
		int lgth = 0;
		int map_i = 0;
		int b;
		try {
			managerRms = RecordStore.openRecordStore("aow2m" + map_nmb, true);
			if (managerRms.getNumRecords() > 0) {
				byte[] data = managerRms.getRecord(1);
				try {
					ByteArrayInputStream bais = new ByteArrayInputStream(data);
					dis = new DataInputStream(bais);
					lgth = dis.readShort();
					for (int i = 0; i < lgth; i++) {
						canv.map_load_data[i] = dis.readByte();
						map_i = i;
					}
					ret_val = true;
				} catch (Exception e) {
				}
				if (dis != null) {
					dis.close();
				}
				// append the bundled "/dmt" resource after the map data
				InputStream inp = Porting.getResourceAsStream("/dmt");
				if(inp != null) {
					try {
						for(;;) {
							b = inp.read();
							if (b == -1) {
								break;
							}
							// map_i holds the last written index, so it is raised before each
							// write; with a zero length the resource starts at index 1.
							map_i++;
							canv.map_load_data[map_i] = (byte)(b & 255);
						}
					} catch(IOException e) {
					} finally {
						inp.close();
					}
				}
			}
			managerRms.closeRecordStore();
			managerRms = null;
		} catch (Exception e) {
		}
		return ret_val;
	}

	/**
	 * Replaces the tick store with a single record of two ints, saved_tick then saved_overplay,
	 * the order loadTick reads.
	 */
	void saveTick() {
		try {
			RecordStore.deleteRecordStore("aow213");
		} catch (Exception e) {
		}
		try {
			managerRms = RecordStore.openRecordStore("aow213", true);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			das = new DataOutputStream(baos);
			das.writeInt(saved_tick);
			das.writeInt(saved_overplay);
			byte[] data = baos.toByteArray();
			das.close();
			managerRms.addRecord(data, 0, data.length);
			managerRms.closeRecordStore();
		} catch (Exception e) {
		}
	}
	boolean tutorial;
	int started_level_camp, saved_diff_camp, saved_diff_cust, licence_curr;
	private byte[] xor_c;

	void parseBlock() {
	}
	private boolean[] bOpenedCustomLevels;

	/**
	 * XORs each byte with a repeating key; loadNextByte applies the same XOR, so z must be at the
	 * same position on both sides.
	 */
	void saveNextByte(int next_byte) {
		try {
			das.writeByte(next_byte ^ xor_c[z]);
			z = (z + 1) % xor_c.length;
		} catch (Exception e) {
		}
	}
	private Vector vDownloadedCustomLevels;

	/**
	 * Falls back to zero for both counters if the store is empty or unreadable.
	 */
	void loadTick() {
		try {
			boolean loaded = true;
			managerRms = RecordStore.openRecordStore("aow213", true);
			if (managerRms.getNumRecords() > 0) {
				byte[] data = managerRms.getRecord(1);
				try {
					ByteArrayInputStream bais = new ByteArrayInputStream(data);
					dis = new DataInputStream(bais);
					saved_tick = dis.readInt();
					saved_overplay = dis.readInt();
				} catch (Exception e) {
					loaded = false;
				}
				if (dis != null) {
					dis.close();
				}
			} else {
				loaded = false;
			}
			managerRms.closeRecordStore();
			if (!loaded) {
				saved_tick = 0;
				saved_overplay = 0;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Writes the settings record in the order loadSettings reads it, replacing the old store so
	 * the data stays in record 1.
	 */
	void saveSettings() {
		try {
			RecordStore.deleteRecordStore("aow212");
		} catch (Exception e) {
		}
		try {
			managerRms = RecordStore.openRecordStore("aow212", true);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			das = new DataOutputStream(baos);
			das.writeInt(midlet_id);
			das.writeByte(saved_level_camp);
			das.writeByte(started_level_camp);
			int i;
			for (i = 0; i < bOpenedCustomLevels.length; ++i) {
				das.writeBoolean(bOpenedCustomLevels[i]);
			}
			// Locking the vector keeps its size and its elements consistent while they are
			// written.
			synchronized(vDownloadedCustomLevels) {
				int size = vDownloadedCustomLevels.size();
				das.writeByte(size & 0xff);
				if (size > 0) {
					for (i = 0; i < size; ++i) {
						String[] stmStr = (String[]) vDownloadedCustomLevels.elementAt(i);
						das.writeUTF(stmStr[0]);
						das.writeUTF(stmStr[1]);
					}
				}
			}
			for (i = 0; i < Render.tmpAchievements.length; ++i) {
				das.writeByte(Render.tmpAchievements[i]);
			}
			for (i = 0; i < Render.bbSingleLevels.length; ++i) {
				das.writeByte(Render.bbSingleLevels[i]);
			}
			das.writeByte(saved_level_cust);
			das.writeBoolean(tutorial);
			das.writeByte(canv.PRODUCTIVITY);
			das.writeByte(saved_diff_camp);
			das.writeByte(saved_diff_cust);
			das.writeByte((byte)licence_curr);
			das.writeShort(canv.clan_stat[canv.own_clan][10]);
			das.writeShort(canv.clan_stat[canv.own_clan][9]);
			byte[] data = baos.toByteArray();
			das.close();
			try {
				managerRms.addRecord(data, 0, data.length);
			} finally {
				managerRms.closeRecordStore();
			}
			managerRms = null;
		} catch (Exception e) {
		}
	}

	/**
	 * Returns 0 on a read failure, which cannot be told apart from a decoded zero byte.
	 */
	int loadNextByte() {
		int b = 0;
		try {
			b = dis.readByte() ^ xor_c[z];
			z = (z + 1) % xor_c.length;
		} catch (Exception e) {
		}
		return b;
	}
	int saved_tick;
	int saved_level_cust, saved_level_camp;
	byte draw_back;
	int midlet_id;
	Ai ai;
	GreatCanvas canv;
	private byte[] misc_data;
	private short[] misc_data_off;
	/**
	 * Building data: each field is a 101-entry block starting at a fixed offset (5252, 5353 and so
	 * on), indexed by slot number.
	 */
	private byte[] un;
	/**
	 * Map cells hold the negated slot number of the building that covers them.
	 */
	private short[][] map_dynamic;
}
