package com.jalrorel.game.artofwar2.s1;
import com.jalrorel.game.artofwar2.RecordStore;
import com.jalrorel.game.artofwar2.RecordStoreFullException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * Holds map placement, record-store persistence and the bit-packed array helpers; several helpers
 * keep their stream and bit state in fields between calls.
 */
public class Render {
	final private static byte[] tmpAchievements;
	final private static byte[] bbSingleLevels;

	private int z;
	private byte[] xor_c;

	private int sba_i;
	private int sba_j;
	private int sba_k;
	private long sba_l;
	private int sba_mask;

	int saved_level_camp;
	int started_level_camp;
	int saved_level_cust;
	private boolean[] bOpenedCustomLevels;
	private Vector vDownloadedCustomLevels;

	int licence_curr;
	byte cheat_pos;
	boolean tutorial;
	int saved_tick;
	int saved_overplay;
	int midlet_id;

	int saved_diff_camp;
	int saved_diff_cust;

	private DataInputStream dis;
	private DataOutputStream das;

	private RecordStore managerRms;

	GreatCanvas canv;
	Ai ai;
	byte cur_bu;
	byte draw_back;

	private short[][] map_dynamic;
	private byte[] misc_data;
	private short[] misc_data_off;
	private byte[] un;

	void parseBlock
	()
	{
	}

	void verifyBugload()
	{
	}

	boolean createBuilding(byte bu_type, int x, int y, int clan, int base, boolean build_fast)
	{
		if(canv.clan_stat[clan][1] >= 50) return false;
		// Each clan owns slots clan*50+1 to (clan+1)*50; a zero at offset 5454 marks a slot as
		// free.
		for(byte cu_i = (byte)(clan*50 + 1); cu_i <= (clan+1)*50; cu_i++)
		{
			if(un[cu_i+5454] == 0)
			{
				un[cu_i+6363] = (byte)x;
				un[cu_i+6464] = (byte)y;
				// Stores the centre, so a building 3 wide placed at x=10 gets 11; offset 6161
				// holds the last column, 12.
				un[cu_i+5252] = (byte)(un[cu_i+6363] + (canv.arr_i_byte[18][bu_type]/2));
				un[cu_i+5353] = (byte)(un[cu_i+6464] + (canv.arr_i_byte[19][bu_type]/2));
				un[cu_i+6161] = (byte)(un[cu_i+6363] + canv.arr_i_byte[18][bu_type] - 1);
				// Unlike the column at offset 6161, this is one past the bottom row (y plus
				// height).
				un[cu_i+6262] = (byte)(un[cu_i+6464] + canv.arr_i_byte[19][bu_type]);
				un[cu_i+5656] = bu_type;
				if(build_fast)
				{
					un[cu_i+5454] = misc_data[misc_data_off[59] + bu_type];
					un[cu_i+6060] = 0;
				}
				else
				{
					// A slow build starts at a tenth of the table value, read unsigned; 200 gives
					// 20. Offset 6060 then flags it as under construction.
					un[cu_i+5454] = (byte)((misc_data[misc_data_off[59] + bu_type]&255) / 10);
					un[cu_i+6060] = 1;
				}
				un[cu_i+6565] = un[cu_i+5959] = un[cu_i+5757] = un[cu_i+7070] = 0;
				un[cu_i+6868] = un[cu_i+6767] = -1;
				un[cu_i+6666] = (byte)base;
				un[cu_i+5858] = canv.curr_add_id;
				un[cu_i+6969] = -1;
				un[cu_i+5555] = 0;
				canv.curr_add_id++;
				for(int y1 = y; y1 < y + canv.arr_i_byte[19][bu_type]; y1++)
					for(int x1 = x; x1 < x + canv.arr_i_byte[18][bu_type]; x1++)
						map_dynamic[y1][x1] = (byte)(-cu_i);
				canv.clan_stat[clan][1]++;
				if(clan == canv.own_clan)
				{
					cur_bu = -1;
					if(canv.PORT_FOG == 2)
						ai.clearFogArea(un[cu_i + 5252], un[cu_i + 5353], ai.bu_type_sight[bu_type]);
				}
				ai.addToHash(-cu_i);
				ai.calcEnergy(clan);
				if(clan == canv.gai_clan && misc_data[misc_data_off[94] + bu_type] % 3 == 0)
					ai.gai_cc_count[base]++;
				// Requests a redraw only when the footprint overlaps the visible area, which is 16
				// columns wide.
				if(canv.arr_i_byte[18][bu_type]+x > ai.scr_x && canv.arr_i_byte[19][bu_type]+y > ai.scr_y && x < ai.scr_x + 16 && y < ai.scr_y + ai.scr_h_curr)
					draw_back = 4;
				return true;
			}
		}
		return false;
	}

	void verifyDump()
	{
	}

	void verifyCheat
	()
	{
		boolean none = false;
		byte[] cheat_keys = {3, 7, 7, 9};
		// The sequence 3,7,7,9 must be entered first; the next key then picks the effect and the
		// sequence is reset.
		if(cheat_pos >= 4)
		{
			cheat_pos = 0;
			switch(canv.key_code)
			{
			case 1:
				canv.cheat_invulnerability = (canv.cheat_invulnerability ? none : true);
				break;
			case 3:
				canv.cheat_map_open = !canv.cheat_map_open;
				if(canv.PORT_FOG < 2)
					for(int i = 0; i < 4; i++)
						for(int j = 0; j < 128; j++)
						{
							int[] tmp_fog = canv.dark_fog[0][i];
							canv.dark_fog[1][i][j] = tmp_fog[j] = -1;
						}
				if(canv.PORT_FOG == 2)
					for(int i = 0; i < 4; i++)
						for(int j = 0; j < 128; j++)
							canv.dark_fog_cast[i][j] = -1;
				break;
			case 7:
				canv.clan_stat[canv.own_clan][4] = (short)ai.putInConstraints(canv.clan_stat[canv.own_clan][4]+5000, 0, 30000);
				break;
			case 9:
				ai.win_status = 1;
				ai.win_tick = 50;
				break;
			default:
				break;
			}
			canv.key_code = -1;
		}
		else
		{
			// A wrong key restarts the sequence, but it is checked again at position 0, so a wrong
			// key that is a 3 starts a new sequence.
			if(cheat_keys[cheat_pos] != canv.key_code)
				cheat_pos = 0;
			if(cheat_keys[cheat_pos] == canv.key_code)
				cheat_pos++;
		}
	}

	/**
	 * Packs each value into 'bit' bits, most significant first. 'add' shifts values up so
	 * negatives fit; add=1 stores -1 as 0. Pending bits stay in sba_l and sba_k, so consecutive
	 * calls share bytes.
	 */
	void saveArray
	(boolean[] flags, byte[] bt, short[] sh, int[] in, int bit, int offs, int len, int add)
	{
		try
		{
		for(sba_i = offs; sba_i < offs + len; sba_i++)
		{
			sba_l <<= bit;
			sba_k += bit;
			if(flags != null)
			{
				if(flags[sba_i] == true)
					sba_l++;
			}
			else if(bt != null)
				sba_l += bt[sba_i] + add;
			else if(sh != null)
				sba_l += sh[sba_i] + add;
			else if(in != null)
				sba_l += in[sba_i] + add;
			// Flushes whole bytes once 32 bits are pending or at the last element; fewer than 8
			// leftover bits are carried into the next call.
			if(sba_k >= 32 || sba_i == offs + len - 1)
				while(sba_k >= 8)
				{
					das.write((int)(sba_l >> (sba_k-8)));
					sba_k -= 8;
				}
		}
		}
		catch(Exception e)
		{
		}
	}

	void loadArray
	(boolean[] flags, byte[] bt, short[] sh, int[] in, int bit, int offs, int len, int add)
	{
		try
		{
		// Builds a mask of the low 'bit' bits; for bit=5 it is 31.
		sba_mask = 1;
		for(sba_i = 0; sba_i < bit; sba_i++) sba_mask *= 2;
		sba_mask--;
		for(sba_i = offs; sba_i < offs + len; sba_i++)
		{
			while(sba_k < bit)
			{
				sba_l <<= 8;
				sba_l += dis.read();
				sba_k += 8;
			}
			// Reads must use the same bit widths, order and 'add' values as the matching saveArray
			// calls, because leftover bits carry over here as well.
			sba_j = (int)((sba_l >> (sba_k-bit)) & sba_mask);
			sba_j -= add;
			if(flags != null)
			{
				if(sba_j > 0)
					flags[sba_i] = true;
				else
					flags[sba_i] = false;
			}
			else if(bt != null) bt[sba_i] = (byte)sba_j;
			else if(sh != null) sh[sba_i] = (short)sba_j;
			else if(in != null) in[sba_i] = sba_j;
			sba_k -= bit;
		}
		}
		catch(Exception e)
		{
		}
	}

	public String storeMap(byte[] dataMap, int iMapNumber)
	{
		String strError = "1011";
		try
		{
			int mapLen = dataMap.length;
			// Record layout is a 2-byte big-endian length and then the map; 300 bytes give 0x01,
			// 0x2C. loadMap reads the length as a signed short, so maps must stay under 32768
			// bytes.
			byte[] data = new byte[mapLen+2];
			data[0] = (byte)((mapLen>>8)&255);
			data[1] = (byte)(mapLen&255);
			System.arraycopy(dataMap, 0, data, 2, mapLen);
			String strRSName = "aow2m" + iMapNumber;
			try
			{
				// The old store is deleted so the map is always record 1.
				RecordStore.deleteRecordStore(strRSName);
			}
			catch(Exception e){}

			try
			{
				RecordStore rs = RecordStore.openRecordStore(strRSName, true);
				rs.addRecord(data, 0, data.length);
				rs.closeRecordStore();
				strError = null;
			}
			catch(RecordStoreFullException e)
			{
				strError = DrawText.textsAll[1][47];
			}
		}
		catch (Exception ex)
		{}
		// Returns null on success, a text when the store is full, and "1011" for any other
		// failure.
		return strError;
	}

	public void deleteMap(int iMapNumber)
	{
		try
		{
			String strRSName = "aow2m" + iMapNumber;
			RecordStore.deleteRecordStore(strRSName);
		}
		catch (Exception ex)
		{}
	}

	boolean loadMap(int map_nmb)
	{
		boolean ret_val = false;
		// index of the last byte written into map_load_data
		int map_i_j = 0;
		try
		{
			managerRms = RecordStore.openRecordStore("aow2m" + map_nmb, true);
			if(managerRms.getNumRecords() > 0)
			{
				byte[] data = managerRms.getRecord(1);
				try
				{
					ByteArrayInputStream dais = new ByteArrayInputStream(data);
					dis = new DataInputStream(dais);
					int lgth = dis.readShort();

					for (int i = 0; i < lgth; i++)
					{
						canv.map_load_data[i] = dis.readByte();
						map_i_j = i;
					}
					ret_val = true;
				}
				catch(Exception e)
				{
				}
				if(dis != null) dis.close();

				// Bytes of the /dmt resource are appended directly after the map bytes.
				InputStream dmtStream = Porting.getResourceAsStream("/dmt");
				if(dmtStream != null)
				{
					try
					{
						int nRead;
						while ((nRead = dmtStream.read()) != -1)
						{
							map_i_j++;
							canv.map_load_data[map_i_j] = (byte)(nRead&255);
						}
					}
					catch (IOException ex){}
					finally
					{
						dmtStream.close();
					}
				}
			}
			managerRms.closeRecordStore();
			managerRms = null;
		}
		catch(Exception e)
		{
		}
		return ret_val;
	}

	void saveTick()
	{
		try
		{
			RecordStore.deleteRecordStore("aow213");
		}
		catch(Exception e)
		{
		}
		try
		{
			managerRms = RecordStore.openRecordStore("aow213", true);
			ByteArrayOutputStream das_baos = new ByteArrayOutputStream();
			das = new DataOutputStream(das_baos);
			das.writeInt(saved_tick);
			das.writeInt(saved_overplay);
			byte[] data = das_baos.toByteArray();
			das.close();
			managerRms.addRecord(data, 0, data.length);
			managerRms.closeRecordStore();
		}
		catch(Exception e)
		{
		}
	}

	void loadTick()
	{
		boolean loaded;
		try
		{
			loaded = true;
			managerRms = RecordStore.openRecordStore("aow213", true);
			if(managerRms.getNumRecords() > 0)
			{
				byte[] data = managerRms.getRecord(1);
				try
				{
					ByteArrayInputStream dais = new ByteArrayInputStream(data);
					dis = new DataInputStream(dais);
					saved_tick = dis.readInt();
					saved_overplay = dis.readInt();
				}
				catch(Exception e)
				{
					loaded = false;
				}
				if(dis != null) dis.close();
			}
			else loaded = false;
			// A missing or unreadable record resets both counters to 0.
			managerRms.closeRecordStore();
			if(loaded == false)
			{
				saved_tick = 0;
				saved_overplay = 0;
			}
		}
		catch(Exception e)
		{
		}
	}

	void saveSettings()
	{
		try
		{
			RecordStore.deleteRecordStore("aow212");
		}
		catch(Exception e)
		{
		}
		try
		{
			managerRms = RecordStore.openRecordStore("aow212", true);
			ByteArrayOutputStream das_baos = new ByteArrayOutputStream();
			das = new DataOutputStream(das_baos);
			// Field order here must match loadSettings exactly.
			das.writeInt(midlet_id);

			das.writeByte(saved_level_camp);
			das.writeByte(started_level_camp);
			int i = 0;
			for(;i<bOpenedCustomLevels.length;i++) das.writeBoolean(bOpenedCustomLevels[i]);
			synchronized(vDownloadedCustomLevels)
			{
				int iOpenedCustomLevelsCnt = vDownloadedCustomLevels.size();
				// Only one byte holds the count, so counts above 255 wrap.
				das.writeByte(iOpenedCustomLevelsCnt&255);
				if(iOpenedCustomLevelsCnt > 0)
				{
					for(i = 0; i < iOpenedCustomLevelsCnt; i++)
					{
						String[] stmStr = (String[])vDownloadedCustomLevels.elementAt(i);
						das.writeUTF(stmStr[0]);
						das.writeUTF(stmStr[1]);
					}
				}
			}
			for(i = 0; i < tmpAchievements.length; i++)
				das.writeByte(tmpAchievements[i]);
			for(i = 0; i < bbSingleLevels.length; i++)
				das.writeByte(bbSingleLevels[i]);
			das.writeByte(saved_level_cust);

			das.writeBoolean(tutorial);

			das.writeByte(canv.PRODUCTIVITY);
			das.writeByte(saved_diff_camp);
			das.writeByte(saved_diff_cust);

			das.writeByte(licence_curr&255);

			das.writeShort(canv.clan_stat[canv.own_clan][10]);
			das.writeShort(canv.clan_stat[canv.own_clan][9]);

			byte[] data = das_baos.toByteArray();
			das.close();
			managerRms.addRecord(data, 0, data.length);
			managerRms.closeRecordStore();
			managerRms = null;
		}
		catch(Exception e)
		{
		}
	}

	void saveNextByte
	(int n)
	{
		try
		{
		// Bytes are XORed with the repeating xor_c key, and z advances through it; loading must
		// start at the same z as saving.
		das.writeByte(xor_c[z] ^ n);
		z = (z + 1) % xor_c.length;
		}
		catch(Exception e)
		{
		}
	}

	int loadNextByte
	()
	{
		int ret = 0;
		try
		{
			ret = dis.readByte() ^ xor_c[z];
			z = (z + 1) % xor_c.length;
		}
		catch(Exception e)
		{
		}
		return ret;
	}

	void loadSettings()
	{
		boolean loaded;
		try
		{
			loaded = true;
			managerRms = RecordStore.openRecordStore("aow212", true);
			if(managerRms.getNumRecords() > 0)
			{
				byte[] data = managerRms.getRecord(1);
				try
				{
					ByteArrayInputStream dais = new ByteArrayInputStream(data);
					dis = new DataInputStream(dais);
					midlet_id = dis.readInt();

					saved_level_camp = dis.readByte();
					started_level_camp = dis.readByte();
					int i = 0;
					for(;i<bOpenedCustomLevels.length;i++) bOpenedCustomLevels[i] = dis.readBoolean();
					vDownloadedCustomLevels.removeAllElements();
					int iOpenedCustomLevelsCnt = dis.readByte()&255;
					if(iOpenedCustomLevelsCnt > 0)
					{
						vDownloadedCustomLevels.removeAllElements();
						for(i = 0;i<iOpenedCustomLevelsCnt;i++)
						{
							String[] tmpLevelInfo = {dis.readUTF(), dis.readUTF()};
							vDownloadedCustomLevels.addElement(tmpLevelInfo);
						}
					}
					for(i = 0; i < tmpAchievements.length;i++)
						tmpAchievements[i] = dis.readByte();
					for(i = 0; i < bbSingleLevels.length;i++)
						bbSingleLevels[i] = dis.readByte();
					saved_level_cust = dis.readByte();

					tutorial = dis.readBoolean();

					canv.PRODUCTIVITY = dis.readByte();
					saved_diff_camp = dis.readByte();
					saved_diff_cust = dis.readByte();

					licence_curr = dis.readByte()&255;

					canv.clan_stat[canv.own_clan][10] = dis.readShort();
					canv.clan_stat[canv.own_clan][9] = dis.readShort();
				}
				catch(Exception e)
				{
					loaded = false;
				}
				if(dis != null) dis.close();
			}
			else loaded = false;
			managerRms.closeRecordStore();
			managerRms = null;
			if(loaded == false)
			{
				// Picks a new nine-digit id from 100000000 to 999999999.
				midlet_id = 100000000 + (ai.rand_.nextInt()&0x7fffffff)%900000000;
				saved_level_camp = -1;
				started_level_camp = -1;
				saved_level_cust = -1;
				for(int i = 0; i < bOpenedCustomLevels.length; i++) bOpenedCustomLevels[i] = false;
				vDownloadedCustomLevels.removeAllElements();
				Porting.currentLang = -1;
				licence_curr = 0;
			}
			// Runs on every load, so productivity is applied and the store is rewritten even when
			// defaults were used.
			setProductivity(-1, canv.PRODUCTIVITY);
			saveSettings();
		}
		catch(Exception e)
		{
		}
	}

}
