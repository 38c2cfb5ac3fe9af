/*
 * Saves and restores a running match as one binary record in a record store, and passes a few
 * drawing calls on to a Graphics object. saveGame writes scalar state from the canvas, the AI and
 * this object, then fog, selected map tiles and a long run of arrays through saveArray. loadGame
 * reads the same fields back in exactly the same order and widths with readByte, readInt, readLong
 * and loadArray, so any change to one sequence must be mirrored in the other. After reading,
 * loadGame rebuilds derived state: replayed upgrades, energy, footprints on map_dynamic, the AI
 * hash and the per-base build lists. The sba_k and sba_l fields carry bit-stream state from one
 * array call to the next.
 */
package com.jalrorel.game.artofwar2.s0;

import com.jalrorel.game.artofwar2.Graphics;
import com.jalrorel.game.artofwar2.Image;
import com.jalrorel.game.artofwar2.RecordStore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class Render {

    /**
     * Selects the record store, "aow211" when 0 and "aow214" otherwise, and which saved difficulty
     * loadGame applies.
     */
    int game_type_curr;
    int create_set_save;
    byte cur_x,  cur_y;
    byte dialog_final;
    int minimap_scale;
    int saved_diff_camp;
    int saved_diff_cust;
    int saved_tick;
    int saved_overplay;
    int difficulty;
    int points_param;
    int points_u_param;
    
    Ai ai;
    GreatCanvas canv;
    /**
     * Tile grid indexed [y][x]. saveGame keeps only tiles in 121..123 and 1001..1200, while
     * loadGame stamps -i for the footprint of entry i and writes i or 127 into cells that are
     * still 0.
     */
    private short[][] map_dynamic;
    /**
     * Flat byte table that loadGame reads at fixed offsets such as 5454, 5656 and 6868 plus an
     * entry index 1..100. The save and load loops treat it as 72 slots of 101 bytes each.
     */
    private byte[] un;
    private byte[][] un_groups;
    private byte[] misc_data;
    /**
     * Start offsets of sub-tables inside misc_data. Entries 1, 8, 9, 107 and 108 are used here.
     */
    private short[] misc_data_off;
    private RecordStore managerRms;
    private DataInputStream dis;
    private DataOutputStream das;
    /**
     * Bit-stream state shared with saveArray and loadArray. As the final flush shows, sba_k is the
     * number of bits still buffered in sba_l.
     */
    private int sba_k;
    private long sba_l;

    void saveGame() {
        try {
            // Saving is skipped when any defence property is set
            for (int i = 0; i < Ai.strDefenceParamID.length; i++) {
                if (Porting.getProperty(Ai.strDefenceParamID[i], 1) > 0) {
                    return;
                }
            }
            // Deleting and recreating the store leaves it holding only the record added below. Any
            // exception from the delete is ignored, so a first save still goes ahead.
            try {
                RecordStore.deleteRecordStore((game_type_curr == 0) ? "aow211" : "aow214");
            } catch (Exception ex) {
            }
            managerRms = RecordStore.openRecordStore(((game_type_curr == 0) ? "aow211" : "aow214"), true);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            das = new DataOutputStream(baos);
            // writeByte keeps only the low 8 bits, and loadGame reads these fields back with
            // readByte, so each byte field survives the round trip only within -128..127.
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

            // Fog is stored as 4 x 128 ints (2048 bytes): from dark_fog[0] when PORT_FOG is below
            // 2, from dark_fog_cast when it is at least 2 but below 3, and not at all otherwise.
            // loadGame applies the same test.
            if (canv.PORT_FOG < 2) {
                for (int i = 0; i < 4; i++) {
                    for (int j = 0; j < 128; j++) {
                        das.writeInt(canv.dark_fog[0][i][j]);
                    }
                }
            } else if (canv.PORT_FOG < 3) {
                for (int i = 0; i < 4; i++) {
                    for (int j = 0; j < 128; j++) {
                        das.writeInt(canv.dark_fog_cast[i][j]);
                    }
                }
            }

            // The count has to be written before the entries so loadGame knows how many (x, y,
            // code) triples to read, which is why counting takes a separate first pass. Tiles
            // 121..123 are stored as codes 0..2. x and y are single bytes, which readByte returns
            // intact only up to 127.
            int k = 0;
            for (int i = 0; i < ai.map_h; i++) {
                for (int j = 0; j < ai.map_w; j++) {
                    if (map_dynamic[i][j] >= 121 && map_dynamic[i][j] <= 123) {
                        k++;
                    }
                }
            }
            das.writeInt(k);
            for (int i = 0; i < ai.map_h; i++) {
                for (int j = 0; j < ai.map_w; j++) {
                    if (map_dynamic[i][j] >= 121 && map_dynamic[i][j] <= 123) {
                        das.writeByte(j);
                        das.writeByte(i);
                        das.writeByte(map_dynamic[i][j] - 121);
                    }
                }
            }

            // Tiles 1001..1200 become codes 0..199. Codes above 127 are written as negative bytes,
            // and loadGame undoes this with & 0xff: 1150 -> 149 -> written as -107 -> read back as
            // 149 -> 1150.
            k = 0;
            for (int i = 0; i < ai.map_h; i++) {
                for (int j = 0; j < ai.map_w; j++) {
                    if (map_dynamic[i][j] >= 1001 && map_dynamic[i][j] <= 1200) {
                        k++;
                    }
                }
            }
            das.writeInt(k);
            for (int i = 0; i < ai.map_h; i++) {
                for (int j = 0; j < ai.map_w; j++) {
                    if (map_dynamic[i][j] >= 1001 && map_dynamic[i][j] <= 1200) {
                        das.writeByte(j);
                        das.writeByte(i);
                        das.writeByte(map_dynamic[i][j] - 1001);
                    }
                }
            }
            // The array sequence starts with an empty bit buffer, and loadGame resets sba_k at the
            // same point.
            sba_k = 0;
            saveArray(null, null, canv.clan_stat[0], null, 18, 0, 10, 65536);
            saveArray(null, null, canv.clan_stat[1], null, 18, 0, 10, 65536);
            for (int i = 1; i <= 4; i++) {
                saveArray(null, un_groups[i], null, null, 7, 0, 51, 0);
            }
            // Slot i of un starts at off = 101 * i (1000 / 10 + 1), and its bytes from off + 1 are
            // saved only when entry i of misc_data table 8 is positive. For example, slot 2 covers
            // un[203..]. The last argument is entry i of table 9, masked to 0..255.
            int off = 0;
            for (int i = 0; i < 72; i++) {
                if (misc_data[misc_data_off[8] + i] > 0) {
                    saveArray(null, un, null, null, misc_data[misc_data_off[8] + i], off + 1, 100, misc_data[misc_data_off[9] + i] & 0xff);
                }
                off += 1000 / 10 + 1;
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
            // Flush the remaining bits of the packed bit stream
            if (sba_k > 0) {
                das.write((int) (sba_l << 8 - sba_k));
            }
            
            // These two bytes come after the bit stream. loadGame reads create_set_save back and
            // passes it to ai.setPreset.
            das.writeByte(create_set_save);
            das.writeByte(ai.gai_attack_full_wait);

            byte[] data = baos.toByteArray();
            das.close();
            managerRms.addRecord(data, 0, data.length);
            managerRms.closeRecordStore();
        } catch (Exception ex) {
            // On any failure the store is only closed and no record is added.
            try {
                if (managerRms != null) {
                    managerRms.closeRecordStore();
                }
            } catch (Exception e) {
            }
        }
    }

    void loadGame() {
        try {
            // Builds the same names as saveGame: game_type_curr 0 gives "aow21" + "1" = "aow211".
            // When the store has no records, the read is skipped and only the rebuild steps below
            // run.
            managerRms = RecordStore.openRecordStore("aow21" + ((game_type_curr == 0) ? "1" : "4"), true);
            if (managerRms.getNumRecords() > 0) {
                // Only record 1 is read, and saveGame leaves a single record in the store.
                byte[] data = managerRms.getRecord(1);
                try {
                    ByteArrayInputStream bais = new ByteArrayInputStream(data);
                    dis = new DataInputStream(bais);
                    // Fields come back in saveGame's exact order and widths. readByte
                    // sign-extends, so a byte saved from 200 comes back as -56.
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

                    if (canv.PORT_FOG < 2) {
                        for (int i = 0; i < 4; i++) {
                            for (int j = 0; j < 128; j++) {
                                canv.dark_fog[0][i][j] = dis.readInt();
                            }
                        }
                    } else if (canv.PORT_FOG < 3) {
                        for (int i = 0; i < 4; i++) {
                            for (int j = 0; j < 128; j++) {
                                canv.dark_fog_cast[i][j] = dis.readInt();
                            }
                        }
                    }

                    // The codes for 121..123 are 0..2, so unlike the next range they need no mask.
                    int k = dis.readInt();
                    for (int i = 0; i < k; i++) {
                        int x = dis.readByte();
                        int y = dis.readByte();
                        map_dynamic[y][x] =
                                (short) (dis.readByte() + 121);
                    }
                    k = dis.readInt();
                    for (int i = 0; i < k; i++) {
                        int x = dis.readByte();
                        int y = dis.readByte();
                        map_dynamic[y][x] =
                                (short) ((dis.readByte() & 0xff) + 1001);
                    }
                    // Matches saveGame's reset, so both sequences start with an empty bit buffer.
                    sba_k = 0;
                    loadArray(null, null, canv.clan_stat[0], null, 18, 0, 10, 65536);
                    loadArray(null, null, canv.clan_stat[1], null, 18, 0, 10, 65536);
                    for (int i = 1; i <= 4; i++) {
                        loadArray(null, un_groups[i], null, null, 7, 0, 51, 0);
                    }
                    int off = 0;
                    for (int i = 0; i < 72; i++) {
                        if (misc_data[misc_data_off[8] + i] > 0) {
                            loadArray(null, un, null, null, misc_data[misc_data_off[8] + i], off + 1, 100, misc_data[misc_data_off[9] + i] & 0xff);
                        } else {
                            for (int j = 1; j < ((1000 / 10) + 1); j++) {
                                un[off + j] = 0;
                            }
                        }
                        off += 1000 / 10 + 1;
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
                    ai.setPreset(create_set_save);
                    ai.gai_attack_full_wait = dis.readByte();

                } catch (Exception ex) {
                }
                // A parse failure is swallowed by the catch above, so the close and every rebuild
                // step below still run on whatever was read before the failure.
                if (dis != null) {
                    dis.close();
                }
            }
            managerRms.closeRecordStore();

            un_groups[0][50] = 0;
            // Bits 0..47 of upgrades_made are replayed through ai.setUpgrade. Bit i scans entries
            // (i / 24) * 50 + 1 through (i / 24 + 1) * 50, so i = 30 scans j = 51..100.
            for (int i = 0; i < 48; i++) {
                if ((ai.upgrades_made & (1L << i)) != 0L) {
                    boolean to_make = true;
                    for (int j = (i / 24) * 50 + 1; j <= ((i / 24) + 1) * 50; j++) {
                        // (v + 1) & 0xff > 1 excludes exactly v = 0 and v = -1, since -1 gives 0
                        // and 0 gives 1. A live entry whose un[j + 5656] is 4 or 12 and whose un[j
                        // + 6868] equals i stops the upgrade from being reapplied.
                        if (((un[j + 5454] + 1) & 0xff) > 1) {
                            if (un[j + 5656] == 4 || un[j + 5656] == 12) {
                                if (un[j + 6868] == i) {
                                    to_make = false;
                                    break;
                                }
                            }
                        }
                    }
                    if (to_make) {
                        ai.setUpgrade(i);
                    }
                }
            }
            for (int i = 0; i < 2; i++) {
                ai.calcEnergy(i);
            }
            for (int i = 1; i < (1000 / 10) + 1; i++) {
                un[i + 5151] = -1;
            }
            // Each entry with a nonzero un[i + 5454] marks its rectangle on map_dynamic with -i.
            // The width comes from arr_i_byte[18] and the height from arr_i_byte[19], both indexed
            // by un[i + 5656], anchored at x = un[i + 6363] and y = un[i + 6464]. For example,
            // entry 7 with size 2 x 3 fills six cells with -7.
            for (int i = 1; i <= (1000 / 10); i++) {
                if (un[i + 5454] != 0) {
                    for (int x = 0; x < canv.arr_i_byte[18][un[i + 5656]]; x++) {
                        for (int y = 0; y < canv.arr_i_byte[19][un[i + 5656]]; y++) {
                            map_dynamic[un[i + 6464] + y][un[i + 6363] + x] = (short) (-i);
                        }
                    }
                }
            }
            // This runs after the footprints, so a cell already holding -i keeps it. Each entry
            // with a nonzero un[i + 1616] writes i at x = un[i], y = un[i + 101], but only into a
            // cell that is still 0. A byte counter is enough because i stops at 100.
            for (byte i = 1; i <= (1000 / 10); i++) {
                if (un[i + 1616] != 0) {
                    if (map_dynamic[un[i + 101]][un[i + 0]] == 0) {
                        map_dynamic[un[i + 101]][un[i + 0]] = i;
                    }
                    // When bit 16 of un[i + 2828] is set, a second cell is marked 127 if it is
                    // still 0. Its offset is dx = table 1 at un[i + 404] and dy = table 1 at un[i
                    // + 404] + 8.
                    if ((un[i + 2828] & 16) != 0) {
                        if (map_dynamic[un[i + 101] + misc_data[misc_data_off[1] + 8 + un[i + 404]]][un[i + 0] + misc_data[misc_data_off[1] + un[i + 404]]] == 0) {
                            map_dynamic[un[i + 101] + misc_data[misc_data_off[1] + 8 + un[i + 404]]][un[i + 0] + misc_data[misc_data_off[1] + un[i + 404]]] = 127;
                        }
                    }
                }
            }
            ai.fillHash();
            loadTick();
            // When the stored tick is ahead of the loaded game's tick, saved_overplay is
            // incremented and the lower tick is written back through saveTick.
            if (saved_tick > canv.global_tick) {
                saved_overplay++;
                saved_tick = canv.global_tick;
                saveTick();
            }
            if (canv.PORT_FOG < 2) {
                ai.clearFog();
            }

            if (game_type_curr == 0) {
                difficulty = saved_diff_camp;
            } else {
                difficulty = saved_diff_cust;
            }


            // Rebuilds each AI base's build list from misc_data. Table 108 gives a start offset
            // per base type, so the count is the gap to the next type's start. For example, starts
            // 4 and 7 give 3 entries, read from table 107 at 4..6 and mapped through
            // bu_types_curr. The count is kept at index 50.
            for (byte k = 0; k < 3; k++) {
                if (ai.gai_base_type[k] > 0) {
                    ai.gai_base_bu[k][50] = (byte) (misc_data[misc_data_off[108] + ai.gai_base_type[k] + 1] - misc_data[misc_data_off[108] + ai.gai_base_type[k]]);
                    for (byte i = 0; i < ai.gai_base_bu[k][50]; i++) {
                        ai.gai_base_bu[k][i] = ai.bu_types_curr[misc_data[misc_data_off[107] + misc_data[misc_data_off[108] + ai.gai_base_type[k]] + i]];
                    }
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Returns true only when the Graphics call returns without throwing. The transform argument is
     * always 0.
     */
    boolean drawRegion(Graphics g, Image src, int x_src, int y_src, int width, int height, int x_dest, int y_dest,
            int anchor) {
        boolean z = false;
        try {
            g.drawRegion(src, x_src, y_src, width, height, 0, x_dest, y_dest, anchor);
            z = true;
        } catch (Exception e) {
        }
        return z;
    }

    /**
     * shift is 0, so the height is passed on unchanged.
     */
    final void fillRect(Graphics g, int x_src, int y_src, int width, int height) {
        byte shift = 0;
        g.fillRect(x_src, y_src, width, height + shift);
    }

    void drawRect(Graphics g, int x, int y, int w, int h) {
        g.drawRect(x, y, w, h);
    }

    void setClip(Graphics g, int x, int y, int w, int h) {
        g.setClip(x, y, w, h);
    }

    void drawLine(Graphics g, int x1, int y1, int x2, int y2) {
        g.drawLine(x1, y1, x2, y2);
    }

    /**
     * The body is empty, so calls to log_ have no effect.
     */
    void log_(String msg) {
    }
}
