package com.jalrorel.game.artofwar2.s2;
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
   private static final byte[] bbSingleLevels;
   GreatCanvas canv;
   Ai ai;
   private byte[] misc_data;
   private short[] misc_data_off;
   private byte[] xor_c;
   byte draw_back;
   boolean tutorial;
   byte cur_bu;
   byte cheat_pos;
   int midlet_id;
   int saved_level_camp;
   int started_level_camp;
   int saved_overplay;
   int saved_level_cust;
   int saved_diff_camp;
   int saved_diff_cust;
   int saved_tick;
   int licence_curr;
   private byte[] un;
   private short[][] map_dynamic;
   private int sba_i;
   private int sba_j;
   private int sba_k;
   private long sba_l;
   private int sba_mask;
   private int z;
   private RecordStore managerRms;
   private DataInputStream dis;
   private DataOutputStream das;
   private boolean[] bOpenedCustomLevels;
   private Vector vDownloadedCustomLevels;

   /**
    * Each clan owns slots clan*50+1 through (clan+1)*50 of the column-striped un array. A slot is
    * free while its value at offset 5454 is 0. The method returns false when the clan already
    * counts 50 buildings or no free slot is found.
    */
   boolean createBuilding(byte bu_type, int x, int y, int clan, int base, boolean build_fast) {
      if (this.canv.clan_stat[clan][1] < 50) {
         for(byte cu_i = (byte)(clan * 50 + 1); cu_i <= (clan + 1) * 50; ++cu_i) {
            if (this.un[cu_i + 5454] == 0) {
               this.un[cu_i + 6363] = (byte)x;
               this.un[cu_i + 6464] = (byte)y;
               // The centre is the footprint midpoint, so a width of 3 at x 10 gives 11.
               this.un[cu_i + 5252] = (byte)(this.canv.arr_i_byte[18][bu_type] / 2 + x);
               this.un[cu_i + 5353] = (byte)(this.canv.arr_i_byte[19][bu_type] / 2 + y);
               this.un[cu_i + 6161] = (byte)(this.un[cu_i + 6363] + this.canv.arr_i_byte[18][bu_type] - 1);
               this.un[cu_i + 6262] = (byte)(this.un[cu_i + 6464] + this.canv.arr_i_byte[19][bu_type]);
               this.un[cu_i + 5656] = bu_type;
               if (build_fast) {
                  // A fast build takes the full value from table 59 and clears the flag at 6060.
                  // Otherwise the build starts at a tenth of that value, read unsigned (200 gives
                  // 20), with the flag set.
                  this.un[cu_i + 5454] = this.misc_data[this.misc_data_off[59] + bu_type];
                  this.un[cu_i + 6060] = 0;
               } else {
                  this.un[cu_i + 5454] = (byte)((this.misc_data[this.misc_data_off[59] + bu_type] & 255) / 10);
                  this.un[cu_i + 6060] = 1;
               }

               this.un[cu_i + 6565] = this.un[cu_i + 5959] = this.un[cu_i + 5757] = this.un[cu_i + 7070] = 0;
               this.un[cu_i + 6868] = this.un[cu_i + 6767] = -1;
               this.un[cu_i + 6666] = (byte)base;
               this.un[cu_i + 5858] = this.canv.curr_add_id;
               this.un[cu_i + 6969] = -1;
               this.un[cu_i + 5555] = 0;
               ++this.canv.curr_add_id;

               // mark the building's footprint on the dynamic map
               for(int y1 = y; y1 < this.canv.arr_i_byte[19][bu_type] + y; ++y1) {
                  for(int x1 = x; x1 < this.canv.arr_i_byte[18][bu_type] + x; ++x1) {
                     // Cells hold -cu_i, so negative map values point back to building slots.
                     this.map_dynamic[y1][x1] = (byte)(-cu_i);
                  }
               }

               ++this.canv.clan_stat[clan][1];
               if (clan == this.canv.own_clan) {
                  this.cur_bu = -1;
                  if (this.canv.PORT_FOG == 2) {
                     this.ai.clearFogArea(this.un[cu_i + 5252], this.un[cu_i + 5353], this.ai.bu_type_sight[bu_type]);
                  }
               }

               this.ai.addToHash(-cu_i);
               this.ai.calcEnergy(clan);
               if (clan == this.canv.gai_clan && this.misc_data[this.misc_data_off[94] + bu_type] % 3 == 0) {
                  this.ai.gai_cc_count[base]++;
               }

               // Sets draw_back to 4 only if the footprint overlaps the visible area of 8 columns
               // by scr_h_curr rows.
               if (this.canv.arr_i_byte[18][bu_type] + x > this.ai.scr_x && this.canv.arr_i_byte[19][bu_type] + y > this.ai.scr_y && x < this.ai.scr_x + 8 && y < this.ai.scr_y + this.ai.scr_h_curr) {
                  this.draw_back = 4;
               }

               return true;
            }
         }
      }

      return false;
   }

   void parseBlock() {
   }

   void verifyDump() {
   }

   void verifyBugload() {
   }

   /**
    * Keys 3, 7, 7, 9 arm the sequence, and the next key picks the action. On a mismatch the
    * position resets and the key is checked again, so a 3 restarts the sequence.
    */
   void verifyCheat() {
      byte[] cheat_keys = new byte[]{3, 7, 7, 9};
      if (this.cheat_pos >= 4) {
         this.cheat_pos = 0;
         switch(this.canv.key_code) {
         case 1:
            this.canv.cheat_invulnerability = !this.canv.cheat_invulnerability;
            break;
         case 3:
            this.canv.cheat_map_open = !this.canv.cheat_map_open;
            if (this.canv.PORT_FOG < 2) {
               for(int i = 0; i < 4; ++i) {
                  for(int j = 0; j < 128; ++j) {
                     int[] fog_row = this.canv.dark_fog[0][i];
                     this.canv.dark_fog[1][i][j] = -1;
                     fog_row[j] = -1;
                  }
               }
            }

            if (this.canv.PORT_FOG == 2) {
               for(int i = 0; i < 4; ++i) {
                  for(int j = 0; j < 128; ++j) {
                     this.canv.dark_fog_cast[i][j] = -1;
                  }
               }
            }
            break;
         case 7:
            // Adds 5000, clamped to the range 0 to 30000.
            this.canv.clan_stat[this.canv.own_clan][4] = (short)this.ai.putInConstraints(this.canv.clan_stat[this.canv.own_clan][4] + 5000, 0, 30000);
            break;
         case 9:
            this.ai.win_status = 1;
            this.ai.win_tick = 50;
         }

         this.canv.key_code = -1;
      } else {
         if (cheat_keys[this.cheat_pos] != this.canv.key_code) {
            this.cheat_pos = 0;
         }

         if (cheat_keys[this.cheat_pos] == this.canv.key_code) {
            ++this.cheat_pos;
         }
      }

   }

   /**
    * Packs each element into bit_count bits, most significant bits first. Bits that don't fill a
    * whole byte stay in sba_l and sba_k for the next call, so consecutive calls share one stream.
    * loadArray must use the same calls in the same order with the same bit_count and element_add.
    */
   void saveArray(boolean[] bo, byte[] by, short[] sho, int[] inn, int bit_count, int array_off, int array_size, int element_add) {
      try {
         this.sba_i = array_off;

         while(this.sba_i < array_off + array_size) {
            // element_add shifts values up so negative ones fit the unsigned field. A boolean is
            // stored as a single 0 or 1 and ignores element_add.
            this.sba_l <<= bit_count;
            this.sba_k += bit_count;
            if (bo != null) {
               if (bo[this.sba_i]) {
                  ++this.sba_l;
               }
            } else if (by != null) {
               this.sba_l += (long)(by[this.sba_i] + element_add);
            } else if (sho != null) {
               this.sba_l += (long)(sho[this.sba_i] + element_add);
            } else if (inn != null) {
               this.sba_l += (long)(inn[this.sba_i] + element_add);
            }

            // Whole bytes are written once 32 or more bits are pending, or at the array's last
            // element. Fewer than 8 leftover bits are kept for the next call.
            if (this.sba_k >= 32 || this.sba_i == array_off + array_size - 1) {
               while(this.sba_k >= 8) {
                  this.das.write((int)(this.sba_l >> this.sba_k - 8));
                  this.sba_k -= 8;
               }
            }

            ++this.sba_i;
         }
      } catch (Exception e) {
      }

   }

   void loadArray(boolean[] bo, byte[] by, short[] sho, int[] inn, int bit_count, int array_off, int array_size, int element_add) {
      try {
         // The mask is 2^bit_count - 1, so bit_count 5 gives 31.
         this.sba_mask = 1;

         for(this.sba_i = 0; this.sba_i < bit_count; ++this.sba_i) {
            this.sba_mask *= 2;
         }

         --this.sba_mask;
         this.sba_i = array_off;

         while(this.sba_i < array_off + array_size) {
            // Reads only as many bytes as are needed. Surplus bits stay in sba_l and sba_k for the
            // next element or the next call.
            while(this.sba_k < bit_count) {
               this.sba_l <<= 8;
               this.sba_l += (long)this.dis.read();
               this.sba_k += 8;
            }

            this.sba_j = (int)(this.sba_l >> this.sba_k - bit_count & (long)this.sba_mask);
            this.sba_j -= element_add;
            if (bo != null) {
               // A boolean is true only when the unpacked value minus element_add is positive.
               if (this.sba_j > 0) {
                  bo[this.sba_i] = true;
               } else {
                  bo[this.sba_i] = false;
               }
            } else if (by != null) {
               by[this.sba_i] = (byte)this.sba_j;
            } else if (sho != null) {
               sho[this.sba_i] = (short)this.sba_j;
            } else if (inn != null) {
               inn[this.sba_i] = this.sba_j;
            }

            this.sba_k -= bit_count;
            ++this.sba_i;
         }
      } catch (Exception e) {
      }

   }

   /**
    * Returns null on success, the text at textsAll[1][47] when the store is full, and "1011" on
    * any other failure.
    */
   public String storeMap(byte[] data, int id)
   {
       String strError = "1011";
       try
       {
           byte[] level = null;
           try
           {
               // The record is the data behind a two-byte big-endian length, which loadMap reads
               // back with readShort. For example, 300 bytes gives a prefix of 0x01 0x2C. Lengths
               // above 32767 read back negative.
               int len = data.length;
               level = new byte[len + 2];
               level[0] = (byte)((len >> 8) & 0xff); // hi
               level[1] = (byte)(len & 0xff); // lo
               System.arraycopy(data, 0, level, 2, len);
           }
           catch (Exception e)
           {
               strError = "1011";
               return strError;
           }

           String strRSName = "aow2m" + id;
           RecordStore rs = null;
           try
           {
               // The old store is deleted first so that the new record is the only one and gets id
               // 1, which loadMap reads.
               RecordStore.deleteRecordStore(strRSName);
           }
           catch (Exception re)
           {
           }

           try {
               rs = RecordStore.openRecordStore(strRSName, true);


               rs.addRecord(level, 0, level.length);

               rs.closeRecordStore();
               strError = null;
           }
           catch (RecordStoreFullException ex)
           {
               strError = DrawText.textsAll[1][47];
           }
       }
       catch (Exception e)
       {
       }
       return strError;
   }

   public void deleteMap(int id)
   {
       try
       {
           String strRSName = "aow2m" + id;
           RecordStore.deleteRecordStore(strRSName);
       } catch (Exception ex)
       {
       }
   }

   boolean loadMap(int map_nmb) {
      boolean ret_val = false;
      int map_i = 0;

      try {
         // On success, map_load_data holds the stored map bytes followed directly by the bytes of
         // the "/dmt" resource. map_i is the last index written. The result only reports whether
         // the stored record was read.
         this.managerRms = RecordStore.openRecordStore("aow2m" + map_nmb, true);
         if (this.managerRms.getNumRecords() > 0) {
            byte[] data = this.managerRms.getRecord(1);

            try {
               ByteArrayInputStream bais = new ByteArrayInputStream(data);
               this.dis = new DataInputStream(bais);
               int lgth = (int)this.dis.readShort();

               for(int i = 0; i < lgth; ++i) {
                  this.canv.map_load_data[i] = this.dis.readByte();
                  map_i = i;
               }

               ret_val = true;
            } catch (Exception e) {
            }

            if (this.dis != null) {
               this.dis.close();
            }

            // append the bundled resource data after the stored map
            InputStream inp = Porting.getResourceAsStream("/dmt");
            if (inp != null) {
               try {
                  int b;
                  while((b = inp.read()) != -1) {
                     ++map_i;
                     this.canv.map_load_data[map_i] = (byte)(b & 255);
                  }
               } catch (IOException e) {
               } finally {
                  inp.close();
               }
            }
         }

         this.managerRms.closeRecordStore();
         this.managerRms = null;
      } catch (Exception e) {
      }

      return ret_val;
   }

   /**
    * Deleting first leaves record 1 as the only record, which loadTick reads.
    */
   void saveTick() {
      try {
         RecordStore.deleteRecordStore("aow213");
      } catch (Exception e) {
      }

      try {
         this.managerRms = RecordStore.openRecordStore("aow213", true);
         ByteArrayOutputStream baos = new ByteArrayOutputStream();
         this.das = new DataOutputStream(baos);
         this.das.writeInt(this.saved_tick);
         this.das.writeInt(this.saved_overplay);
         byte[] data = baos.toByteArray();
         this.das.close();
         this.managerRms.addRecord(data, 0, data.length);
         this.managerRms.closeRecordStore();
      } catch (Exception e) {
      }

   }

   void loadTick() {
      try {
         boolean loaded = true;
         this.managerRms = RecordStore.openRecordStore("aow213", true);
         if (this.managerRms.getNumRecords() > 0) {
            byte[] data = this.managerRms.getRecord(1);

            try {
               ByteArrayInputStream bais = new ByteArrayInputStream(data);
               this.dis = new DataInputStream(bais);
               this.saved_tick = this.dis.readInt();
               this.saved_overplay = this.dis.readInt();
            } catch (Exception e) {
               loaded = false;
            }

            if (this.dis != null) {
               this.dis.close();
            }
         } else {
            loaded = false;
         }

         this.managerRms.closeRecordStore();
         // A missing or short record resets both values to 0.
         if (!loaded) {
            this.saved_tick = 0;
            this.saved_overplay = 0;
         }
      } catch (Exception e) {
      }

   }

   void saveSettings() {
    try {
        RecordStore.deleteRecordStore("aow212");
    } catch (Exception e) {
    }
    try {
        this.managerRms = RecordStore.openRecordStore("aow212", true);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        this.das = new DataOutputStream(baos);

        // The field order must match loadSettings exactly. Byte fields keep only their low 8 bits,
        // and readByte returns values above 127 as negative.
        this.das.writeInt(this.midlet_id);
        this.das.writeByte(this.saved_level_camp);
        this.das.writeByte(this.started_level_camp);
        for (int i = 0; i < this.bOpenedCustomLevels.length; i += 1) {
            this.das.writeBoolean(this.bOpenedCustomLevels[i]);
        }

        synchronized (vDownloadedCustomLevels) {
            int iOpenedCustomLevelsCnt = vDownloadedCustomLevels.size();
            // The count is stored in one byte, so at most 255 entries round-trip.
            das.writeByte(iOpenedCustomLevelsCnt & 0xff);
            if(iOpenedCustomLevelsCnt > 0) {
                for(int cnt = 0; cnt < iOpenedCustomLevelsCnt; cnt += 1) {
                    String[] stmStr = (String[])vDownloadedCustomLevels.elementAt(cnt);
                    das.writeUTF(stmStr[0]);
                    das.writeUTF(stmStr[1]);
                }
            }
        }

        for (int i = 0; i < Render.tmpAchievements.length; ++i) {
            this.das.writeByte(tmpAchievements[i]);
        }

        for (int i = 0; i < bbSingleLevels.length; ++i) {
            this.das.writeByte(bbSingleLevels[i]);
        }

        this.das.writeByte(this.saved_level_cust);
        this.das.writeBoolean(this.tutorial);
        this.das.writeByte(this.canv.PRODUCTIVITY);

        this.das.writeByte(this.saved_diff_camp);
        this.das.writeByte(this.saved_diff_cust);
        this.das.writeByte(this.licence_curr & 0xff);
        this.das.writeShort(canv.clan_stat[canv.own_clan][10]);
        this.das.writeShort(canv.clan_stat[canv.own_clan][9]);

        byte[] data = baos.toByteArray();

        this.das.close();
        this.managerRms.addRecord(data, 0, data.length);
        this.managerRms.closeRecordStore();
        this.managerRms = null;
    } catch (Exception e) {
    }

}

   /**
    * XORs with a repeating key. z is shared with loadNextByte, so both must start at the same
    * position for the bytes to decode.
    */
   void saveNextByte(int next_byte) {
      try {
         this.das.writeByte(this.xor_c[this.z] ^ next_byte);
         this.z = (this.z + 1) % this.xor_c.length;
      } catch (Exception e) {
      }

   }

   /**
    * Returns 0 if the read fails, and z does not advance in that case.
    */
   int loadNextByte() {
      int b = 0;

      try {
         b = this.dis.readByte() ^ this.xor_c[this.z];
         this.z = (this.z + 1) % this.xor_c.length;
      } catch (Exception e) {
      }

      return b;
   }

   void loadSettings() {
      try {
         boolean loaded = true;
         this.managerRms = RecordStore.openRecordStore("aow212", true);
         if (this.managerRms.getNumRecords() > 0) {
            byte[] data = this.managerRms.getRecord(1);

            try {
               ByteArrayInputStream bais = new ByteArrayInputStream(data);
               this.dis = new DataInputStream(bais);
               this.midlet_id = this.dis.readInt();
               this.saved_level_camp = this.dis.readByte();
               this.started_level_camp = this.dis.readByte();

               int i;
               for(i = 0; i < this.bOpenedCustomLevels.length; ++i) {
                  this.bOpenedCustomLevels[i] = this.dis.readBoolean();
               }

               // Fields already read before a failure keep their new values unless they are reset
               // below.
               this.vDownloadedCustomLevels.removeAllElements();
               int iOpenedCustomLevelsCnt = this.dis.readByte() & 255;
               if (iOpenedCustomLevelsCnt > 0) {
                  this.vDownloadedCustomLevels.removeAllElements();

                  for(i = 0; i < iOpenedCustomLevelsCnt; ++i) {
                     String[] tmpLevelInfo = new String[]{this.dis.readUTF(), this.dis.readUTF()};
                     this.vDownloadedCustomLevels.addElement(tmpLevelInfo);
                  }
               }

               for(i = 0; i < Render.tmpAchievements.length; ++i) {
                  Render.tmpAchievements[i] = this.dis.readByte();
               }

               for(i = 0; i < Render.bbSingleLevels.length; ++i) {
                  Render.bbSingleLevels[i] = this.dis.readByte();
               }

               this.saved_level_cust = this.dis.readByte();
               this.tutorial = this.dis.readBoolean();
               this.canv.PRODUCTIVITY = this.dis.readByte();

               this.saved_diff_camp = this.dis.readByte();
               this.saved_diff_cust = this.dis.readByte();
               this.licence_curr = this.dis.readByte() & 255;
               this.canv.clan_stat[canv.own_clan][10] = this.dis.readShort();
               this.canv.clan_stat[canv.own_clan][9] = this.dis.readShort();
            } catch (Exception e) {
               loaded = false;
            }

            if (this.dis != null) {
               this.dis.close();
            }
         } else {
            loaded = false;
         }

         this.managerRms.closeRecordStore();
         this.managerRms = null;
         if (!loaded) {
            this.midlet_id = ai.rand_.nextInt();
            // Yields a nine-digit id from 100000000 to 999999999. For example, a random value of
            // -1 masks to 2147483647, which gives 347483647 modulo 900000000 and an id of
            // 447483647.
            this.midlet_id = 100000000 + (this.midlet_id & 2147483647) % 900000000;
            this.saved_level_camp = -1;
            this.started_level_camp = -1;
            this.saved_level_cust = -1;

            for(int i = 0; i < this.bOpenedCustomLevels.length; ++i) {
               this.bOpenedCustomLevels[i] = false;
            }

            this.vDownloadedCustomLevels.removeAllElements();
            Porting.currentLang = -1;
            this.licence_curr = 0;
         }

         this.setProductivity(-1, this.canv.PRODUCTIVITY);
         // Saving after every load writes any defaults set here to the store.
         this.saveSettings();
      } catch (Exception e) {
      }

   }

}
