package com.jalrorel.game.artofwar2.s1;

import android.util.Log;

public class Render {
   static final byte MENU_HC_QUESTION = 99;
   static final byte MENU_HC_ABOUT_DEFENCE = 101;
   GreatCanvas canv;
   private byte[] un;
   private short[] mish_data;
   private short[] mish_data_off;
   private byte[] misc_data;
   private short[] misc_data_off;
   private byte[][] map_back;
   Ai ai;
   private short[][] map_dynamic;
   private byte[][] un_groups;
   int game_type_curr;
   int level_curr;
   byte[] red_flash_tick = new byte[16];
   byte cur_x;
   byte cur_y;
   byte cur_bu;
   byte boom_tick;
   byte cur_dyn_tick;
   byte cur_anim_tick;
   private boolean bVerifyBuildingArea;
   boolean is_cur_bu_set;
   byte[] building_radius = new byte[2];
   boolean bu_erase_shown;
   short cur_bu_rally;
   short cur_dyn;
   short cur_dyn_sel_anim;
   short cur_dyn_anim;
   short cur_dyn_saved;
   short cur_anim;
   short panel_curr;
   short panel_prev;
   byte panel_anim_tick;
   boolean text_to_built;
   boolean iphone_rsk_real;
   boolean cursor_territory_as_aim;
   byte draw_back;
   int mapload_off;
   int group_curr;
   byte group_x;
   short panel_anim;
   int difficulty;
   boolean context_menu_open;
   int context_type;
   int menu_curr;
   int menu_next_total;
   int menu_next_pos_total;
   int menu_prev_total;
   int menu_prev_pos_total;
   int menu_pos;
   int text_curr;
   byte dialog_pos;
   byte dialog_tick;
   byte dialog_curr;
   byte dialog_next;
   byte dialog_final;
   private boolean bOpenedCustomLevels[];
   int started_level_camp;
   private boolean bRankUp;
   int licence_curr;
   int level_to_send;
   int points_param;
   int points_u_param;
   int saved_overplay;
   int saved_tick;
   int saved_level_camp;
   int dly;
   public static String strAndroidDefenceCRCKey;
   private int iDialogWindowProc;
   short[] location_off;
   short[] location;
   byte touch_pause;

   void openMap() {
      // The read order is fixed by the data: width, height, location set, tile runs, objects, then
      // per-row masks.
      this.ai.map_w = (byte)this.getMaploadInt(1);
      this.ai.map_h = (byte)this.getMaploadInt(1);

      int i;
      // Only the map_w by map_h area is reset, which clears whatever the previous map left there.
      for(i = 0; i < this.ai.map_h; ++i) {
         for(int j = 0; j < this.ai.map_w; ++j) {
            this.map_dynamic[i][j] = 124;
            this.map_back[i][j] = 0;
         }
      }

      int n = this.getMaploadInt(1);
      this.location = this.canv.locations[n];
      this.location_off = this.canv.locations_off[n];

      // background tiles, run-length encoded: count, tile id
      n = this.getMaploadInt(2);
      // Runs fill the map row by row, and a run may carry over from the end of one row to the
      // start of the next.
      int y = 0;
      int x = 0;

      for(i = 0; i < n; ++i) {
         int m = this.getMaploadInt(1);
         int id_ = this.getMaploadInt(1);

         for(int j = 0; j < m; ++j) {
            this.map_back[y][x] = (byte)id_;

            // pick a random variant within the tile's group
            for(int k = 0; k < 5; ++k) {
               if (this.map_back[y][x] >= this.location_off[k] && this.map_back[y][x] < this.location_off[k + 1]) {
                  // Example: with location_off[k] = 10 and location_off[k + 1] = 14, ids 10..13
                  // become 10 + r % 4. The & 0xffff keeps r non-negative, so the result stays
                  // inside the group. Only groups 0..4 are varied.
                  this.map_back[y][x] = (byte)(this.location_off[k] + (this.ai.rand_.nextInt() & 0xffff) % (this.location_off[k + 1] - this.location_off[k]));
                  break;
               }
            }

            if (this.map_back[y][x] >= this.location_off[13]) {
               this.map_dynamic[y][x] = 126;
            }

            ++x;
            if (x >= this.ai.map_w) {
               x -= this.ai.map_w;
               ++y;
            }
         }
      }

      // static objects: id, x, y
      n = this.getMaploadInt(2);

      for(i = 0; i < n; ++i) {
         int id_ = this.getMaploadInt(1);
         x = this.getMaploadInt(1);
         y = this.getMaploadInt(1);
         // Object ids in the data are relative to location_off[14].
         id_ += this.location_off[14];
         if (x >= 0 && y >= 0 && x < this.ai.map_w && y < this.ai.map_h) {
            // The footprint is arr_i_byte[18] wide and arr_i_byte[19] high from the anchor. Only
            // the anchor is bounds-checked, so a stored object must fit inside the map.
            for(int x1 = x; x1 < this.canv.arr_i_byte[18][this.location[id_]] + x; ++x1) {
               for(int y1 = y; y1 < this.canv.arr_i_byte[19][this.location[id_]] + y; ++y1) {
                  this.map_dynamic[y1][x1] = id_ >= this.location_off[13] && id_ < this.location_off[15] ? (short)126 : (short)125;
               }
            }

            // The anchor is written last so it holds id + 128 instead of the 125/126 footprint
            // marker.
            this.map_dynamic[y][x] = (short)(id_ + 128);
         }
      }

      // per-row bit masks, 32 cells per int; a cleared bit frees the cell
      for(i = 0; i < this.ai.map_h; ++i) {
         // Each row uses (map_w - 1) / 32 + 1 ints, so map_w = 40 needs 2. Cell j * 32 maps to bit
         // 31, so cells go from the most significant bit down.
         for(int j = 0; j < (this.ai.map_w - 1) / 32 + 1; ++j) {
            int id_ = this.getMaploadInt(4);

            for(int k = j * 32; k < (j + 1) * 32 && k < this.ai.map_w; ++k) {
               // Only values 101..1000 are freed: markers and object anchors. Empty cells and
               // codes from 1001 up are left alone.
               if ((1 << (j + 1) * 32 - 1 - k & id_) == 0 && this.map_dynamic[i][k] > 100 && this.map_dynamic[i][k] < 1001) {
                  this.map_dynamic[i][k] = 0;
               }
            }
         }
      }

   }

   // reads a big-endian unsigned value of the given byte size from the map data
   int getMaploadInt(int size) {
      int i = 0;

      // Example: bytes 0x01 0x2C with size 2 give 1 * 256 + 44 = 300. The offset then moves on by
      // size, so callers must read fields in exactly the stored order. With size 4 a set top bit
      // gives a negative int, which is fine for the bit masks.
      for(int j = 0; j < size; ++j) {
         i += (this.canv.map_load_data[this.mapload_off + j] & 255) << (size - 1 - j) * 8;
      }

      this.mapload_off += size;
      return i;
   }

   void performKey() {
      this.dly = getRandomDelay();

      int i;
      // Each stored counter above zero drops by 100 per call and is written back as text. It is
      // not counted down while its own dialog (2 or 14 over menu 99) or menu 101 is on screen.
      for(i = 0; i < Ai.strDefenceParamID.length; ++i) {
         int defenceParam = Porting.getProperty(Ai.strDefenceParamID[i], this.dly);
         if (defenceParam > 0 && (this.iDialogWindowProc != 2 && this.iDialogWindowProc != 14 || this.canv.game_state != 0 || this.menu_curr != MENU_HC_QUESTION) && (this.canv.game_state != 0 || this.menu_curr != MENU_HC_ABOUT_DEFENCE)) {
            defenceParam -= 100;
            if (defenceParam <= 0) {
               Ai.bDEFENCE111 = true;
               // On reaching zero the counter restarts from a quarter of a fresh random delay.
               defenceParam = getRandomDelay() >> 2;
               this.canv.game_state = 0;
               this.menu_curr = -1;

               try {
                  // Dialog type 14 is used for the entry keyed by strAndroidDefenceCRCKey, and
                  // type 2 for the rest. If the dialog throws, menu 101 is shown instead.
                  this.enableDialogWindow(Porting.defenceSMSParams[0], Porting.defenceSMSParams[1], -1, Porting.defenceSMSParams[4] != null, Porting.defenceSMSParams[5] != null, Ai.strDefenceParamID[i].equals(strAndroidDefenceCRCKey) ? 14 : 2, true, true);
               } catch (Throwable e) {
                  this.setMenu(MENU_HC_ABOUT_DEFENCE, true);
               }

               Porting.pause(499L);
               this.canv.key_code = -1;
               Porting.strman_items.put(Ai.strDefenceParamID[i], "" + defenceParam);
               Porting.strDefenceWapUrl = Porting.getPropertyNoEmpty(Porting.strUMGD);
               // Returning here skips the rest of this frame's update.
               return;
            }

            Porting.strman_items.put(Ai.strDefenceParamID[i], "" + defenceParam);
         }
      }

      if (Porting.bShowServerAd && GreatCanvas.strBannerURL != null) {
         this.enableDialogWindow(null, DrawText.textsAll[3][9], this.menu_curr, false, true, 1, true, true);
         Porting.gc();
         Log.i("this is it........", "this is it........");
         if (Porting.platformRequest(GreatCanvas.strBannerURL)) {
            this.canv.stop(null);
         }

         // The URL is cleared so the banner dialog opens only once.
         GreatCanvas.strBannerURL = null;
      }

      // While touch_pause is 0 or more the whole update is skipped. Counting from 0, it resumes
      // after four calls.
      if (this.touch_pause < 0) {
         this.performKey1();
         // The result screen follows 50 ticks after win_status becomes non-zero.
         if (this.ai.win_status != 0 && this.canv.game_state == 1) {
            ++this.ai.win_tick;
            if (this.ai.win_tick >= 50) {
               this.performKey2();
            }
         }

         // Flash slots 10..15 run in every state, while slots 0..9 run only in game, in
         // performKey3. -1 marks an idle slot, and misc table 126 gives each slot's length.
         for(i = 10; i < this.red_flash_tick.length; ++i) {
            if (this.red_flash_tick[i] >= 0) {
               ++this.red_flash_tick[i];
               if (this.red_flash_tick[i] >= this.misc_data[this.misc_data_off[126] + i]) {
                  this.red_flash_tick[i] = -1;
               }
            }
         }

         if (this.canv.game_state == 0) {
            if (this.dialog_tick != 0) {
               this.performKey5();
            }

            this.performKeyMenu();
         } else if (this.canv.game_state == 1) {
            this.performKey3();
            if (this.dialog_curr >= 0) {
               this.performKey4();
               this.canv.key_code = -1;
            } else if (this.panel_anim < 0) {
               // The panel takes input when one is open, or when a context menu is open and input
               // came from a key.
               if (this.panel_curr == -1 && (this.context_type <= 0 || !this.context_menu_open || !this.canv.keycode_is_key)) {
                  this.performKeyGame();
               } else {
                  this.performKeyPanel();
               }
            }
         } else if (this.canv.game_state == 2) {
            this.performKeyMinimap();
         }

         if (this.ai.lDefencePlusChek > 0L) {
            this.ai = null;
         }

         if (this.panel_anim >= 0) {
         }

         // key_count counts the frames a key is held. A released key is still counted once, then
         // dropped.
         if (this.canv.key_code != -1) {
            ++this.canv.key_count;
            if (this.canv.key_released) {
               this.canv.key_code = -1;
               return;
            }
         }

         return;
      }

      ++this.touch_pause;
      if (this.touch_pause > 3) {
         this.touch_pause = -1;
      }

   }

   void performKey1() {
      // Values 1..6 fall by one per tick. Value 7 stays until performKeyGame uses it as a repeated
      // group-key press.
      if (this.canv.click_count > 0 && this.canv.click_count < 7) {
         --this.canv.click_count;
      }

      if (this.panel_anim >= 0) {
         ++this.panel_anim_tick;
         // An animation lasts arr_i_short[6] - arr_i_short[5] ticks.
         if (this.panel_anim_tick > this.canv.arr_i_short[6][this.panel_anim] - this.canv.arr_i_short[5][this.panel_anim]) {
            // Closing animation 271 ending in menu state returns to the game and restores the
            // panel saved by performKey4.
            if (this.canv.game_state == 0 && this.panel_anim == 271) {
               this.canv.game_state = 1;
               this.draw_back = 4;
               if (this.panel_prev >= 0) {
                  if (this.canv.PORT_PANEL_ANIM) {
                     this.panel_anim = 270;
                     this.panel_anim_tick = 0;
                  }

                  this.panel_curr = this.panel_prev;
                  this.panel_prev = -1;
                  this.cur_dyn = (short)this.menu_prev_total;
                  this.menu_pos = this.menu_prev_pos_total;
                  if (this.panel_curr == 137) {
                     this.text_to_built = true;
                  }
               }

               this.canv.pointerStateIndex = -1;
               this.canv.key_code = -1;
            }

            this.panel_anim = -1;
         }
      }

      if (this.canv.game_state == 1 && this.canv.global_tick % 300 == 0) {
         this.saved_tick = this.canv.global_tick;
      }
   }

   void performKey2() {
      if (this.ai.win_status == 1) {
         // The bonus is ten per clan_stat[6] minus five per clan_stat[8]. The result is clamped to
         // 0..points_u_param * 100, or to 100000 when there is no par.
         this.canv.clan_stat[this.canv.own_clan][9] += this.canv.clan_stat[this.canv.own_clan][6] * 10 - this.canv.clan_stat[this.canv.own_clan][8] * 5;
         int unit_points = this.ai.putInConstraints(this.canv.clan_stat[this.canv.own_clan][9], 0, this.points_param > 0 ? this.points_u_param * 100 : 100000);
         // Example: points_param 3 at tick 20000 gives 1500 - 1000 = 500. It never goes below 0.
         int time_points = Math.max(this.points_param * 500 - this.canv.global_tick / 20, 0);

         this.canv.checkLevelDefence(-(this.level_curr + 10), this.level_curr, true);
         if (this.saved_overplay > 0) {
            for(int i = 0; i < this.saved_overplay; ++i) {
               // Each replay cuts time points by 10%: 1000 becomes 900, then 810.
               time_points = time_points * 9 / 10;
            }
         }

         if (this.points_param > 0) {
            // Example: time 1000 with unit points at the cap gives 500 + 1000 = 1500. That is
            // halved at difficulty 0 and kept at difficulty 1. difficulty must stay below 2, and
            // the short cast wraps above 32767.
            this.canv.clan_stat[this.canv.own_clan][9] = (short)((time_points / 2 * unit_points / (this.points_u_param * 100) + time_points) / (2 - this.difficulty));
         } else {
            this.canv.clan_stat[this.canv.own_clan][9] = (short)(unit_points / (2 - this.difficulty));
         }

         if (this.game_type_curr == 0) {
            this.canv.clan_stat[this.canv.own_clan][10] += this.canv.clan_stat[this.canv.own_clan][9];
         } else if (this.level_curr > 6) {
            this.level_to_send = this.level_curr;
            this.saveSettings();
         }

         this.saved_tick = 0;
         this.saved_overplay = 0;
         this.saveTick();
      }

      if (this.ai.win_status == 1 && this.game_type_curr == 0) {
         // The for update runs only after the body, so bRankUp is set only when the licence
         // actually rises. It is capped at 2.
         for(this.bOpenedCustomLevels[this.level_curr] = true; this.misc_data[this.misc_data_off[132] + this.licence_curr] < this.level_curr + 1 && this.licence_curr < 2; this.bRankUp = true) {
            ++this.licence_curr;
         }

         // Level 6 is the last campaign level. Winning it clears the campaign to -1.
         if (this.level_curr < 6) {
            ++this.level_curr;
            this.started_level_camp = this.level_curr;
         } else {
            this.started_level_camp = this.level_curr = -1;
            this.saved_level_camp = -1;
         }

         this.saveSettings();
      }

      this.canv.game_state = 0;
      this.draw_back = 4;
      this.menu_curr = -1;
      if (this.dialog_final >= 0 && this.ai.win_status == 1) {
         this.setMenu(18, true);
         this.dialog_pos = 0;
         this.dialog_tick = 1;
         this.dialog_curr = this.dialog_final;
         this.text_curr = this.misc_data[this.misc_data_off[139] + this.dialog_final];
         this.dialog_final = -1;
      } else {
         // Menus 25, 26 and so on are chosen by win_status.
         this.setMenu(this.ai.win_status + 25 - 1, true);
      }

      if (this.canv.PORT_PANEL_ANIM) {
         this.panel_anim = 270;
         this.panel_anim_tick = 0;
      }

      this.text_to_built = true;
   }

   void performKey3() {
      if (this.cur_anim >= 0) {
         ++this.cur_anim_tick;
         if (this.cur_anim_tick > this.canv.arr_i_short[6][this.cur_anim] - this.canv.arr_i_short[5][this.cur_anim]) {
            this.cur_anim = -1;
         }
      }

      if (this.menu_curr == MENU_HC_ABOUT_DEFENCE) {
         this.canv.stop(null);
         this.canv = null;
      }

      if (this.boom_tick >= 0) {
         ++this.boom_tick;
         if (this.boom_tick >= 5) {
            this.boom_tick = -1;
         }
      }

      for(int i = 0; i < 10; ++i) {
         if (this.red_flash_tick[i] >= 0) {
            ++this.red_flash_tick[i];
            if (this.red_flash_tick[i] >= this.misc_data[this.misc_data_off[126] + i]) {
               this.red_flash_tick[i] = -1;
            }
         }
      }

      if (this.cur_dyn_tick >= 0 && this.cur_dyn_sel_anim >= 0) {
         ++this.cur_dyn_tick;
         if (this.cur_dyn_tick > this.canv.arr_i_short[6][this.cur_dyn_sel_anim] - this.canv.arr_i_short[5][this.cur_dyn_sel_anim]) {
            this.cur_dyn_tick = -1;
            // When a selection animation ends, units move to the animation four below. Others move
            // to 2062 or 2070.
            this.cur_dyn_sel_anim = (short)(this.cur_dyn > 0 ? this.cur_dyn_sel_anim - 4 : this.cur_dyn_sel_anim == 261 ? 2062 : 2070);
         }
      }

      boolean is_our;
      if (this.cur_bu_rally != 0 || this.cur_bu >= 0 || this.group_x >= 0 || this.panel_curr != -1) {
         is_our = true;
      } else {
         is_our = this.getCursorDynamic();
      }

      int anim;
      if (this.cur_bu_rally != 0 || this.cursor_territory_as_aim) {
         anim = 249;
      } else if (is_our) {
         if (this.un_groups[0][50] > 0) {
            anim = 251;
         } else {
            anim = 250;
         }
      } else {
         anim = 252;
      }

      this.cur_dyn_anim = (short)anim;
      // The selection animation is only recomputed when the cursor target changes. Base 257/259 is
      // for positive targets and 261/265 for negative ones, plus 1 when the type's bit is outside
      // mask 0x403f.
      if (this.cur_dyn_saved != this.cur_dyn) {
         if (this.cur_dyn != 0 && (is_our || this.un_groups[0][50] > 0)) {
            this.cur_dyn_sel_anim = (short)((this.cur_dyn > 0 && (1 << this.un[this.cur_dyn + 2323] & 0x403f) == 0 ? 1 : 0) + (this.cur_dyn < 0 ? is_our ? 261 : 265 : is_our ? 257 : 259));
            this.cur_dyn_tick = 0;
         } else {
            this.cur_dyn_tick = -1;
            this.cur_dyn_sel_anim = -1;
         }

         this.cur_dyn_saved = this.cur_dyn;
      }

   }

   void performKey4() {
      if (this.panel_anim < 0) {
         if (this.panel_curr >= 0) {
            if (this.bu_erase_shown) {
               if (this.panel_prev >= 0) {
                  this.panel_curr = this.panel_prev;
               } else {
                  this.panel_curr = -1;
               }

               this.bu_erase_shown = false;
            }

            if (this.panel_curr >= 0) {
               // The open panel, target and position are saved so performKey1 or performKey5 can
               // restore them after the dialog.
               this.panel_prev = this.panel_curr;
               this.menu_prev_total = this.cur_dyn;
               this.menu_next_total = this.menu_prev_total;
               this.menu_prev_pos_total = this.menu_pos;
               this.menu_next_pos_total = this.menu_prev_pos_total;
               if (this.canv.PORT_PANEL_ANIM) {
                  this.panel_anim = 271;
                  this.panel_anim_tick = 0;
               }

               this.panel_curr = -1;
            }
         }

         if (this.panel_anim < 0 && this.panel_curr < 0) {
            this.canv.game_state = 0;
            this.menu_curr = -1;
            // Dialogs below 50 show the text menu 18. Others show menu 17.
            if (this.dialog_curr < 50) {
               this.setMenu(18, true);
               this.dialog_pos = 0;
               this.dialog_tick = 1;
               this.text_curr = this.misc_data[this.misc_data_off[139] + this.dialog_curr];
            } else {
               this.setMenu(17, true);
            }

            if (this.canv.PORT_PANEL_ANIM) {
               this.panel_anim = 270;
               this.panel_anim_tick = 0;
            }

            this.text_to_built = true;
         }
      }

   }

   void performKey5() {
      // A negative tick counts down through closing animation 287, and a positive one counts up
      // through opening animation 291.
      if (this.dialog_tick < 0) {
         --this.dialog_tick;
         if (-this.dialog_tick - 1 > this.canv.arr_i_short[6][287] - this.canv.arr_i_short[5][287]) {
            ++this.dialog_pos;
            // Lines for a dialog run from its table-139 entry to the next one: entries 4 and 7
            // give three lines.
            if (this.dialog_pos < this.misc_data[this.misc_data_off[139] + this.dialog_curr + 1] - this.misc_data[this.misc_data_off[139] + this.dialog_curr]) {
               this.dialog_tick = 1;
               this.text_curr = this.misc_data[this.misc_data_off[139] + this.dialog_curr] + this.dialog_pos;
               this.text_to_built = true;
            } else if (this.dialog_next >= 0) {
               this.dialog_curr = this.dialog_next;
               this.dialog_next = -1;
               this.menu_curr = -1;
               this.setMenu(17, true);
               this.text_to_built = true;
               this.dialog_tick = 0;
            } else if (this.ai.win_tick >= 50) {
               this.setMenu(this.ai.win_status + 25 - 1, true);
               this.dialog_curr = -1;
               this.dialog_tick = 0;
            } else {
               if (this.canv.PORT_PANEL_ANIM) {
                  this.panel_anim = 271;
                  this.panel_anim_tick = 0;
               } else {
                  this.canv.game_state = 1;
                  this.draw_back = 4;
                  if (this.panel_prev >= 0) {
                     this.panel_curr = this.panel_prev;
                     this.panel_prev = -1;
                     this.cur_dyn = (short)this.menu_prev_total;
                     this.menu_pos = this.menu_prev_pos_total;
                  }
               }

               this.dialog_curr = -1;
               this.dialog_tick = 0;
               return;
            }
         }
      } else {
         ++this.dialog_tick;
         if (this.dialog_tick - 1 > this.canv.arr_i_short[6][291] - this.canv.arr_i_short[5][291]) {
            this.dialog_tick = 0;
         }
      }

   }

   void performKeyGame() {
      // while placing a building, arrow keys move the cursor only every second tick
      if ((this.canv.key_code == 4 || this.canv.key_code == 6 || this.canv.key_code == 2 || this.canv.key_code == 8) && this.cur_bu >= 0 && (this.canv.key_count & 1) == 0) {
         return;
      } else {
         switch(this.canv.key_code) {
         case -1:
            if (!this.bVerifyBuildingArea) {
               return;
            }
            break;
         default:
            break;
         case 1:
         case 3:
         case 7:
         case 9:
            // Group keys are ignored while a rally point, building or frame is being placed.
            if (this.cur_bu_rally != 0 || this.cur_bu >= 0 || this.group_x >= 0) {
               this.canv.click_count = 0;
               this.canv.key_code = -1;
               break;
            } else {
               // A repeated press on the current group centres the screen on it.
               if (this.canv.click_count == 7) {
                  if (this.group_curr == this.misc_data[this.misc_data_off[67] + this.canv.key_code]) {
                     this.centryScreenOnGroup();
                  }

                  this.canv.click_count = 0;
                  this.canv.key_code = -1;
                  break;
               }

               // Holding for four counted frames calls saveGroup(0, g), and releasing earlier
               // calls saveGroup(g, 0), where g comes from misc table 67.
               if (this.canv.key_count >= 4) {
                  this.saveGroup(0, this.misc_data[this.misc_data_off[67] + this.canv.key_code]);
                  this.canv.key_code = -1;
                  break;
               }

               if (this.canv.key_released) {
                  this.saveGroup(this.misc_data[this.misc_data_off[67] + this.canv.key_code], 0);
                  this.canv.key_code = -1;
                  break;
               }
            }
            break;
         case 2:
            this.moveCursorYDecr();
            this.calcUnitsUnderFrame();
            break;
         case 4:
            this.moveCursorXDecr();
            this.calcUnitsUnderFrame();
            break;
         case 5:
            this.performKeyGame1();
            break;
         case 6:
            this.moveCursorXInc();
            this.calcUnitsUnderFrame();
            break;
         case 8:
            this.moveCursorYInc();
            this.calcUnitsUnderFrame();
            break;
         case 10:
            this.canv.game_state = 2;
            this.draw_back = 4;
            this.canv.key_code = -1;
            break;
         case 11:
            this.performKeyGame2();
            this.canv.key_code = -1;
         }

         // The placement check reruns after each cursor move or when requested.
         if (this.cur_bu >= 0 && (this.bVerifyBuildingArea || this.canv.key_code == 4 || this.canv.key_code == 6 || this.canv.key_code == 2 || this.canv.key_code == 8)) {
            this.verifyBuildingArea();
            this.bVerifyBuildingArea = false;
         }

      }
   }

   // the building spot is valid if its centre lies within the radius of one of the own clan's qualifying units
   void verifyBuildingArea() {
      this.is_cur_bu_set = false;

      // Own units sit at indices own_clan * 50 + 1 to (own_clan + 1) * 50, so clan 1 uses 51..100.
      // The loop stops at the first match.
      for(int i = this.canv.own_clan * 50 + 1; i <= (this.canv.own_clan + 1) * 50 && !this.is_cur_bu_set; ++i) {
         // (v + 1) & 255 > 1 excludes both 0 and -1.
         if ((this.un[i + 5454] + 1 & 255) > 1 && (this.un[i + 6060] & 1) == 0 && this.misc_data[this.misc_data_off[94] + this.un[i + 5656]] % 3 == 0) {
            // The centre uses integer halves: width 3 at x 10 gives 11. Squared distances are
            // compared, so no root is taken.
            this.is_cur_bu_set = (this.cur_x + this.canv.arr_i_byte[18][this.cur_bu] / 2 - this.un[i + 5252]) * (this.cur_x + this.canv.arr_i_byte[18][this.cur_bu] / 2 - this.un[i + 5252]) + (this.cur_y + this.canv.arr_i_byte[19][this.cur_bu] / 2 - this.un[i + 5353]) * (this.cur_y + this.canv.arr_i_byte[19][this.cur_bu] / 2 - this.un[i + 5353]) <= this.building_radius[this.canv.own_clan] * this.building_radius[this.canv.own_clan];
         }
      }

   }

   void performKeyGame1() {
      if (this.cur_bu < 0 && this.cur_bu_rally == 0) {
         this.keyGameFire();
      } else if (this.cur_bu_rally != 0) {
         // cur_bu_rally is negated to index, so it is negative for a selected building.
         this.un[-this.cur_bu_rally + 6161] = this.cur_x;
         this.un[-this.cur_bu_rally + 6262] = this.cur_y;
         this.cur_dyn = this.cur_bu_rally;
         this.cur_bu_rally = 0;
         this.panel_curr = 135;
         if (this.canv.PORT_PANEL_ANIM) {
            this.panel_anim = 270;
            this.panel_anim_tick = 0;
         }

         this.canv.key_code = -1;
      } else if (this.cur_bu >= 0) {
         // Types below 15 are refused once clan_stat[1] reaches 50.
         if (this.canv.clan_stat[this.canv.own_clan][1] < 50 || this.cur_bu >= 15) {
            if (this.canv.clan_stat[this.canv.own_clan][4] >= this.mish_data[this.mish_data_off[6] + this.cur_bu]) {
               if (this.checkTerritory(this.cur_x, this.cur_y, this.cur_bu)) {
                  // The cost is only taken after checkTerritory passes. Without enough funds,
                  // flash slot 5 starts.
                  this.canv.clan_stat[this.canv.own_clan][4] -= this.mish_data[this.mish_data_off[6] + this.cur_bu];
                  if (this.cur_bu < 15) {
                     this.createBuilding(this.cur_bu, this.cur_x, this.cur_y, 0, 0, false);
                  } else {
                     // Example: clan 1 writes 1101, which lies above the range the load masks
                     // clear.
                     this.map_dynamic[this.cur_y][this.cur_x] = (short)(this.canv.own_clan * 100 + 1001);
                     this.draw_back = 4;
                  }
               }
            } else {
               this.red_flash_tick[5] = 0;
            }
         }

         this.canv.key_code = -1;
      }

   }

   void performKeyGame2() {
      // Cancel goes in order: rally point, then building, then group. Without iphone_rsk_real it
      // saves the tick and opens menu 1.
      if (this.iphone_rsk_real) {
         if (this.cur_bu_rally != 0) {
            this.cur_dyn = this.cur_bu_rally;
            this.cur_bu_rally = 0;
            this.panel_curr = 135;
            if (this.canv.PORT_PANEL_ANIM) {
               this.panel_anim = 270;
               this.panel_anim_tick = 0;
            }
         } else if (this.cur_bu >= 0) {
            this.cur_bu = -1;
         } else if (this.group_x >= 0 || this.un_groups[0][50] > 0) {
            this.group_x = -1;
            this.clearCurrentGroup(0);
         }
      } else {
         this.saved_tick = this.canv.global_tick;
         this.saveTick();
         this.canv.game_state = 0;
         this.menu_curr = -1;
         this.setMenu(1, true);
         if (this.canv.PORT_PANEL_ANIM) {
            this.panel_anim = 270;
            this.panel_anim_tick = 0;
         }
      }

   }
}
