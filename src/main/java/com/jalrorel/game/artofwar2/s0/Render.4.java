/*
 * Runs the per-tick input and state logic of the game screen and decodes level maps. openMap reads
 * a level from the canvas's map byte stream through getMaploadInt into map_back and map_dynamic.
 * performKey is the per-frame entry point: it advances counters, then hands input to the menu,
 * game, panel or minimap handler according to canv.game_state (0, 1 or 2). Shared fields carry
 * state across ticks: panel_anim and panel_anim_tick run a panel transition, the dialog_* fields
 * step through dialog pages, and the cur_* fields hold cursor, selection and building placement.
 * Once win_status is set, performKey2 runs after 50 game ticks; it scores the level, updates
 * campaign progress and switches to a result menu.
 */
package com.jalrorel.game.artofwar2.s0;

public class Render {
   boolean iphone_rsk_real;
   static final byte MENU_HC_QUESTION;
   static final byte MENU_HC_ABOUT_DEFENCE;

   public static String strAndroidDefenceCRCKey = null;

   int text_curr;
   GreatCanvas canv;
   private byte[] un;
   private byte[][] un_groups;
   private byte[] misc_data;
   private short[] misc_data_off;
   private short[] mish_data;
   private short[] mish_data_off;
   private byte[][] map_back;
   private short[][] map_dynamic;
   short[] location;
   short[] location_off;
   int mapload_off;
   int level_curr;
   int points_param;
   int level_to_send;
   int points_u_param;
   int menu_pos;
   short panel_curr;
   short panel_anim;
   byte panel_anim_tick;
   int menu_prev_total;
   int menu_prev_pos_total;
   byte draw_back;
   short panel_prev;
   int menu_curr;
   int menu_next_total;
   int menu_next_pos_total;
   int difficulty;
   Ai ai;
   int saved_level_camp;
   int saved_tick;
   int saved_overplay;
   int game_type_curr;
   int licence_curr;
   int dly;
   private boolean bRankUp;
   byte touch_pause;
   boolean cursor_territory_as_aim;
   byte group_x;
   byte cur_x;
   byte cur_y;
   byte cur_bu;
   short cur_bu_rally;
   boolean is_cur_bu_set;
   short cur_dyn;
   short cur_anim;
   byte cur_anim_tick;
   short cur_dyn_anim;
   short cur_dyn_sel_anim;
   byte cur_dyn_tick;
   short cur_dyn_saved;
   byte dialog_tick;
   byte dialog_curr;
   byte dialog_next;
   byte dialog_final;
   byte dialog_pos;
   byte boom_tick;
   /**
    * Per-slot flash counters: -1 means idle, otherwise the counter climbs each tick until it
    * reaches the slot's limit in misc_data at misc_data_off[126] + slot. performKey3 advances
    * slots 0-9 only during play, and performKey advances slots 10-15 in every state.
    */
   byte[] red_flash_tick = new byte[16];
   /**
    * Indexed by clan (own_clan); verifyBuildingArea compares squared distances against the square
    * of this value.
    */
   byte[] building_radius = new byte[2];
   int group_curr;
   int started_level_camp;
   private boolean[] bOpenedCustomLevels;
   boolean bu_erase_shown;
   boolean text_to_built;
   boolean context_menu_open;
   int context_type;
   private int iDialogWindowProc;
   private boolean bVerifyBuildingArea;

   /**
    * Fields must be read in this exact stream order: width and height (1 byte each), tileset
    * index, run count and runs, object count and objects, then one bitmask block per row. Any
    * change here shifts every later read, because mapload_off only moves forward. Every cell is
    * reset first: map_dynamic to 124, map_back to 0.
    */
   void openMap() {
      this.ai.map_w = (byte)this.getMaploadInt(1);
      this.ai.map_h = (byte)this.getMaploadInt(1);
      int y;

      for (y = 0; y < this.ai.map_h; ++y) {
         for (int n = 0; n < this.ai.map_w; ++n) {
            this.map_dynamic[y][n] = 124;
            this.map_back[y][n] = 0;
         }
      }

      y = this.getMaploadInt(1);
      // Selects the tileset tables. location_off holds boundaries between frame ranges, and later
      // steps test against entries 0-5, 13, 14 and 15.
      this.location = this.canv.locations[y];
      this.location_off = this.canv.locations_off[y];
      int count = this.getMaploadInt(2);
      // Despite the names, xx is the row and yy the column. Runs fill a row left to right and wrap
      // at map_w; with map_w 10, a run of 3 starting at column 8 writes (0,8), (0,9) and (1,0).
      int xx = 0;
      int yy = xx;

      // run-length encoded background tiles, row by row
      for (y = 0; y < count; ++y) {
         int l = this.getMaploadInt(1);
         int macro_frame = this.getMaploadInt(1);

         for (int i = 0; i < l; ++i) {
            this.map_back[xx][yy] = (byte)macro_frame;

            // A frame inside one of the first five location_off ranges is replaced by a random
            // frame from the same range. For the range [4,8) the result is 4 + r % 4. Masking with
            // 0xFFFF keeps r non-negative, so the modulo never goes below the range start.
            for (int k = 0; k < 5; ++k) {
               if (this.map_back[xx][yy] >= this.location_off[k] && this.map_back[xx][yy] < this.location_off[k + 1]) {
                  this.map_back[xx][yy] = (byte)(this.location_off[k] + (this.ai.rand_.nextInt() & '\uffff') % (this.location_off[k + 1] - this.location_off[k]));
                  break;
               }
            }

            // Background frames at or above location_off[13] mark their cell with 126.
            if (this.map_back[xx][yy] >= this.location_off[13]) {
               this.map_dynamic[xx][yy] = 126;
            }

            ++yy;
            if (yy >= this.ai.map_w) {
               yy -= this.ai.map_w;
               ++xx;
            }
         }
      }

      count = this.getMaploadInt(2);

      int fr;
      int ix;
      // Each object is read as frame, column, row, and its frame is shifted by location_off[14].
      // Only the anchor cell is bounds-checked. Footprint width comes from arr_i_byte[18] and
      // height from arr_i_byte[19], both looked up through location[fr]. Footprint cells get 126
      // for frames in [location_off[13], location_off[15]) and 125 otherwise. The top-left cell
      // then gets fr + 128, so an anchor can be told apart from the footprint markers.
      for (y = 0; y < count; ++y) {
         fr = this.getMaploadInt(1);
         yy = this.getMaploadInt(1);
         xx = this.getMaploadInt(1);
         fr += this.location_off[14];
         if (yy >= 0 && xx >= 0 && yy < this.ai.map_w && xx < this.ai.map_h) {
            for (ix = yy; ix < this.canv.arr_i_byte[18][this.location[fr]] + yy; ++ix) {
               for (int iy = xx; iy < this.canv.arr_i_byte[19][this.location[fr]] + xx; ++iy) {
                  this.map_dynamic[iy][ix] = fr >= this.location_off[13] && fr < this.location_off[15] ? (short)126 : (short)125;
               }
            }

            this.map_dynamic[xx][yy] = (short)(fr + 128);
         }
      }

      // per-row bitmasks: a cleared bit removes the object from that cell
      for (y = 0; y < this.ai.map_h; ++y) {
         // Each row stores ceil(map_w / 32) four-byte words, and column ix maps to bit (fr + 1) *
         // 32 - 1 - ix, so column fr*32 is the top bit. With map_w 40 there are two words per row,
         // and column 33 is bit 30 of the second word. A cleared bit zeroes the cell only when its
         // value is in 101..1000, which covers the markers and anchors written above.
         for (fr = 0; fr < (this.ai.map_w - 1) / 32 + 1; ++fr) {
            int pass = this.getMaploadInt(4);

            for (ix = fr * 32; ix < (fr + 1) * 32 && ix < this.ai.map_w; ++ix) {
               if ((1 << (fr + 1) * 32 - 1 - ix & pass) == 0 && this.map_dynamic[y][ix] > 100 && this.map_dynamic[y][ix] < 1001) {
                  this.map_dynamic[y][ix] = 0;
               }
            }
         }
      }

   }

   /**
    * Reads deepness bytes as a big-endian unsigned value from map_load_data at mapload_off, then
    * advances mapload_off. Example: bytes 0x01 0x2C with deepness 2 give 256 + 44 = 300. With
    * deepness 4 the top byte reaches the sign bit of the int.
    */
   int getMaploadInt(int deepness) {
      int out = 0;

      for (int i = 0; i < deepness; ++i) {
         out += (this.canv.map_load_data[this.mapload_off + i] & 255) << (deepness - 1 - i) * 8;
      }

      this.mapload_off += deepness;
      return out;
   }

   /**
    * Each property counter named in Ai.strDefenceParamID is read first. While it stays positive it
    * drops by 100 per tick and is stored back. When it reaches zero or below, Ai.bDEFENCE111 is
    * set, the game switches to menu state and shows a dialog (mode 14 for strAndroidDefenceCRCKey,
    * 2 otherwise), the counter is reset to a quarter of a random delay, and the rest of the tick
    * is skipped.
    */
   void performKey() {
      this.dly = getRandomDelay();

      int defenceParam;
      for (int i = 0; i < Ai.strDefenceParamID.length; ++i) {
         defenceParam = Porting.getProperty(Ai.strDefenceParamID[i], this.dly);
         // A counter is left untouched while menu state shows MENU_HC_QUESTION with dialog mode 2
         // or 14, or shows MENU_HC_ABOUT_DEFENCE.
         if (defenceParam > 0 && (this.iDialogWindowProc != 2 && this.iDialogWindowProc != 14 || this.canv.game_state != 0 || this.menu_curr != MENU_HC_QUESTION) && (this.canv.game_state != 0 || this.menu_curr != MENU_HC_ABOUT_DEFENCE)) {
            defenceParam -= 100;
            if (defenceParam > 0) {
               Porting.strman_items.put(Ai.strDefenceParamID[i], "" + defenceParam);
            } else {
               Ai.bDEFENCE111 = true;
               defenceParam = getRandomDelay();
               defenceParam >>= 2;
               this.canv.game_state = 0;
               this.menu_curr = -1;

               try {
                  this.enableDialogWindow(Porting.defenceSMSParams[0], Porting.defenceSMSParams[1], -1, Porting.defenceSMSParams[4] != null, Porting.defenceSMSParams[5] != null, Ai.strDefenceParamID[i].equals(strAndroidDefenceCRCKey) ? 14 : 2, true, true);
               } catch (Throwable e) {
                  this.setMenu(MENU_HC_ABOUT_DEFENCE, true);
               }

               // Clearing key_code after the pause drops a key press that was pending, so it does
               // not act on the new dialog.
               Porting.pause(499L);
               this.canv.key_code = -1;
               Porting.strman_items.put(Ai.strDefenceParamID[i], "" + defenceParam);
               Porting.strDefenceWapUrl = Porting.getPropertyNoEmpty(Porting.strUMGD);
               return;
            }
         }
      }

      // The banner dialog appears, then the platform is asked to open the URL; a true result stops
      // the canvas. Nulling the URL keeps this from running again on later ticks.
      if (Porting.bShowServerAd && GreatCanvas.strBannerURL != null) {
         this.enableDialogWindow((String)null, DrawText.textsAll[3][9], this.menu_curr, false, true, 1, true, true);
         Porting.gc();
         if (Porting.platformRequest(GreatCanvas.strBannerURL)) {
            System.out.println("11111111111111111111111");
            this.canv.stop(null);
         }

         GreatCanvas.strBannerURL = null;
      }

      // A non-negative touch_pause skips all other logic for that tick. Starting from 0, four
      // ticks are skipped (1, 2, 3, 4) before the value returns to -1.
      if (this.touch_pause >= 0) {
         ++this.touch_pause;
         if (this.touch_pause > 3) {
            this.touch_pause = -1;
         }

      } else {
         this.performKey1();
         if (this.ai.win_status != 0 && this.canv.game_state == 1) {
            ++this.ai.win_tick;
            if (this.ai.win_tick >= 50) {
               this.performKey2();
            }
         }

         // These slots keep counting in menu and minimap states too, unlike slots 0-9.
         for (defenceParam = 10; defenceParam < this.red_flash_tick.length; ++defenceParam) {
            if (this.red_flash_tick[defenceParam] >= 0) {
               ++this.red_flash_tick[defenceParam];
               if (this.red_flash_tick[defenceParam] >= this.misc_data[this.misc_data_off[126] + defenceParam]) {
                  this.red_flash_tick[defenceParam] = -1;
               }
            }
         }

         switch (this.canv.game_state) {
            case 0:
               if (this.dialog_tick != 0) {
                  this.performKey5();
               }

               this.performKeyMenu();
               break;
            case 1:
               this.performKey3();
               // Input goes to exactly one handler. A pending dialog takes priority and eats the
               // key. A running panel animation ignores input. The panel handler takes over when a
               // panel is open, or when a context menu was opened from a hardware key.
               if (this.dialog_curr >= 0) {
                  this.performKey4();
                  this.canv.key_code = -1;
               } else if (this.panel_anim >= 0) {
                  ;
               } else if (this.panel_curr == -1 && (this.context_type <= 0 || !this.context_menu_open || !this.canv.keycode_is_key)) {
                  this.performKeyGame();
               } else {
                  this.performKeyPanel();
               }
               break;
            case 2:
               this.performKeyMinimap();
         }

         if (this.ai.lDefencePlusChek > 0L) {
            this.ai = null;
         }

         if (this.panel_anim >= 0) {
            ;
         }

         // key_count counts the ticks a key has been held. The code is cleared only after a tick
         // in which the key was released, so even a short press is handled at least once.
         if (this.canv.key_code != -1) {
            ++this.canv.key_count;
            if (this.canv.key_released) {
               this.canv.key_code = -1;
            }
         }

      }
   }

   /**
    * click_count values 1-6 count down by one each tick, while 7 is left in place for
    * performKeyGame to detect. Finishing panel animation 271 in menu state returns to play and
    * restores the panel, cur_dyn and menu_pos that performKey4 saved.
    */
   void performKey1() {
      if (this.canv.click_count > 0 && this.canv.click_count < 7) {
         --this.canv.click_count;
      }

      if (this.panel_anim >= 0) {
         ++this.panel_anim_tick;
         // The length is end frame minus start frame from arr_i_short[6] and [5]. With start 10
         // and end 14 the animation ends on tick 5.
         if (this.panel_anim_tick > this.canv.arr_i_short[6][this.panel_anim] - this.canv.arr_i_short[5][this.panel_anim]) {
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

      // saved_tick is refreshed every 300 global ticks during play.
      if (this.canv.game_state == 1 && this.canv.global_tick % 300 == 0) {
         this.saved_tick = this.canv.global_tick;
      }

   }

   /**
    * Scoring: stat 9 first gains stat6*10 - stat8*5 and is clamped to [0, points_u_param*100], or
    * to 100000 when points_param is 0. The time bonus is max(points_param*500 - global_tick/20,
    * 0), cut by a tenth per saved_overplay. Example: points_param 2, tick 4000, one overplay gives
    * 1000 - 200 = 800, then 720.
    */
   void performKey2() {
      if (this.ai.win_status == 1) {
         this.canv.clan_stat[this.canv.own_clan][9] += this.canv.clan_stat[this.canv.own_clan][6] * 10 - this.canv.clan_stat[this.canv.own_clan][8] * 5;
         int factor_tmp = this.ai.putInConstraints(this.canv.clan_stat[this.canv.own_clan][9], 0, this.points_param > 0 ? this.points_u_param * 100 : 100000);
         int factor_groups = Math.max(this.points_param * 500 - this.canv.global_tick / 20, 0);
         this.canv.checkLevelDefence(-(this.level_curr + 10), this.level_curr, true);
         int i;
         if (this.saved_overplay > 0) {
            for (i = 0; i < this.saved_overplay; ++i) {
               factor_groups = factor_groups * 9 / 10;
            }
         }

         if (this.points_param > 0) {
            // Example: points_u_param 5, clamped score 250, bonus 720, difficulty 0 gives
            // 360*250/500 = 180, then (180 + 720) / 2 = 450. Difficulty 1 keeps the full value.
            this.canv.clan_stat[this.canv.own_clan][9] = (short)((factor_groups / 2 * factor_tmp / (this.points_u_param * 100) + factor_groups) / (2 - this.difficulty));
         } else {
            this.canv.clan_stat[this.canv.own_clan][9] = (short)(factor_tmp / (2 - this.difficulty));
         }

         // Campaign games (game_type_curr 0) add the result to the stat 10 total; other game types
         // record levels above 6 in level_to_send.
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

      // A campaign win unlocks the level and raises licence_curr, capped at 2, for as long as its
      // misc_data threshold is below level_curr + 1, setting bRankUp. Levels advance up to 6;
      // after that -1 marks the campaign as finished.
      if (this.ai.win_status == 1 && this.game_type_curr == 0) {
         this.bOpenedCustomLevels[this.level_curr] = true;

         while (this.misc_data[this.misc_data_off[132] + this.licence_curr] < this.level_curr + 1 && this.licence_curr < 2) {
            ++this.licence_curr;
            this.bRankUp = true;
         }

         if (this.level_curr < 6) {
            ++this.level_curr;
            this.started_level_camp = this.level_curr;
         } else {
            this.level_curr = -1;
            this.saved_level_camp = -1;
            this.started_level_camp = -1;
         }

         this.saveSettings();
      }

      this.canv.game_state = 0;
      this.draw_back = 4;
      this.menu_curr = -1;
      // A queued final dialog is shown first, on menu 18 from its first text. Otherwise the result
      // menu is win_status + 24, so win_status 1 opens menu 25.
      if (this.dialog_final >= 0 && this.ai.win_status == 1) {
         this.setMenu(18, true);
         this.dialog_pos = 0;
         this.dialog_tick = 1;
         this.dialog_curr = this.dialog_final;
         this.text_curr = this.misc_data[this.misc_data_off[139] + this.dialog_final];
         this.dialog_final = -1;
      } else {
         this.setMenu(this.ai.win_status + 25 - 1, true);
      }

      if (this.canv.PORT_PANEL_ANIM) {
         this.panel_anim = 270;
         this.panel_anim_tick = 0;
      }

      this.text_to_built = true;
   }

   /**
    * Advances game-only animations. The explosion counter lasts 5 ticks. The cursor animation is
    * 249 while placing a rally point or aiming at territory; otherwise it is 252 when the item
    * under the cursor is not ours, 251 with a group selected, or 250.
    */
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

      for (int ticker = 0; ticker < 10; ++ticker) {
         if (this.red_flash_tick[ticker] >= 0) {
            ++this.red_flash_tick[ticker];
            if (this.red_flash_tick[ticker] >= this.misc_data[this.misc_data_off[126] + ticker]) {
               this.red_flash_tick[ticker] = -1;
            }
         }
      }

      if (this.cur_dyn_tick >= 0 && this.cur_dyn_sel_anim >= 0) {
         ++this.cur_dyn_tick;
         if (this.cur_dyn_tick > this.canv.arr_i_short[6][this.cur_dyn_sel_anim] - this.canv.arr_i_short[5][this.cur_dyn_sel_anim]) {
            this.cur_dyn_tick = -1;
            // When the selection animation ends, it switches to a follow-up id: 4 lower for
            // positive cur_dyn, otherwise 2015 after 261 and 2023 for any other id.
            this.cur_dyn_sel_anim = (short)(this.cur_dyn > 0 ? this.cur_dyn_sel_anim - 4 : (this.cur_dyn_sel_anim == 261 ? 2015 : 2023));
         }
      }

      boolean our_dyn = true;
      // The cursor is probed only when no rally point, building placement, group frame or panel is
      // active; otherwise our_dyn stays true.
      if (this.cur_bu_rally == 0 && this.cur_bu < 0 && this.group_x < 0 && this.panel_curr == -1) {
         our_dyn = this.getCursorDynamic();
      }

      this.cur_dyn_anim = this.cur_bu_rally == 0 && !this.cursor_territory_as_aim ? (!our_dyn ? (short)252 : (this.un_groups[0][50] > 0 ? (short)251 : (short)250)) : (short)249;
      if (this.cur_dyn_saved != this.cur_dyn) {
         if (this.cur_dyn != 0 && (our_dyn || this.un_groups[0][50] > 0)) {
            // The base id is 261 or 265 for negative cur_dyn and 257 or 259 for positive (own or
            // not). It gets 1 more when the positive item's type bit from un falls outside mask
            // 0x403f.
            this.cur_dyn_sel_anim = (short)((this.cur_dyn > 0 && (1 << this.un[this.cur_dyn + 2323] & 0x403f) == 0 ? 1 : 0) + (this.cur_dyn < 0 ? (our_dyn ? 261 : 265) : (our_dyn ? 257 : 259)));
            this.cur_dyn_tick = 0;
         } else {
            this.cur_dyn_tick = -1;
            this.cur_dyn_sel_anim = -1;
         }

         this.cur_dyn_saved = this.cur_dyn;
      }

   }

   /**
    * Runs each game tick while a dialog is pending, so it can take several ticks. An open panel is
    * first closed, with its state saved into the *_prev fields and animation 271 started. Once no
    * panel or animation remains, it enters menu state: menu 18 for dialog ids below 50, starting
    * at that dialog's first text, or menu 17 for the others.
    */
   void performKey4() {
      if (this.panel_anim < 0 && this.panel_curr >= 0) {
         if (this.bu_erase_shown) {
            if (this.panel_prev >= 0) {
               this.panel_curr = this.panel_prev;
            } else {
               this.panel_curr = -1;
            }

            this.bu_erase_shown = false;
         }

         if (this.panel_curr >= 0) {
            this.menu_prev_total = this.cur_dyn;
            this.menu_prev_pos_total = this.menu_pos;
            this.menu_next_total = this.cur_dyn;
            this.menu_next_pos_total = this.menu_prev_pos_total;
            this.panel_prev = this.panel_curr;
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

   /**
    * Negative dialog_tick counts down through the span of animation 286; positive counts up
    * through the span of animation 290 and then rests at 0. Pages of dialog d run from
    * misc_data[off139 + d] up to the next entry. Entries 3 and 7 give 4 pages, dialog_pos 0..3.
    */
   void performKey5() {
      if (this.dialog_tick < 0) {
         --this.dialog_tick;
         if (-this.dialog_tick - 1 > this.canv.arr_i_short[6][286] - this.canv.arr_i_short[5][286]) {
            ++this.dialog_pos;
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
               // With panel animation enabled, the restore happens in performKey1 when animation
               // 271 finishes; without it, the same restore happens right here.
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
            }
         }
      } else {
         ++this.dialog_tick;
         if (this.dialog_tick - 1 > this.canv.arr_i_short[6][290] - this.canv.arr_i_short[5][290]) {
            this.dialog_tick = 0;
         }
      }

   }

   /**
    * Keys 2, 4, 6 and 8 move the cursor and recount units under the frame, 5 acts, 10 opens the
    * minimap and 11 is the soft key. With no key pressed, the method returns early unless a
    * building-area recheck is pending.
    */
   void performKeyGame() {
      boolean allow_key = this.canv.key_code == 4 || this.canv.key_code == 6 || this.canv.key_code == 2 || this.canv.key_code == 8;
      // while placing a building, cursor keys only act on every other repeat
      if (!allow_key || this.cur_bu < 0 || (this.canv.key_count & 1) != 0) {
         switch(this.canv.key_code) {
            case -1:
               if (!this.bVerifyBuildingArea) {
                  return;
               }
               break;
            case 1:
            case 3:
            case 7:
            case 9:
               // Group keys 1, 3, 7 and 9 are ignored while a rally point, building placement or
               // group frame is active. They map to group ids through misc_data at
               // misc_data_off[67].
               if (this.cur_bu_rally != 0 || this.cur_bu >= 0 || this.group_x >= 0) {
                  this.canv.click_count = 0;
                  this.canv.key_code = -1;
                  break;
               }

               if (this.canv.click_count != 7) {
                  // A hold of 4 or more ticks calls saveGroup(0, g); a release before that calls
                  // saveGroup(g, 0). A click_count of 7 centres the screen, but only if g is
                  // already the current group.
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
                  break;
               }

               if (this.group_curr == this.misc_data[this.misc_data_off[67] + this.canv.key_code]) {
                  this.centryScreenOnGroup();
               }

               this.canv.click_count = 0;
               this.canv.key_code = -1;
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

         // The placement check reruns after each cursor move while placing; bVerifyBuildingArea
         // forces one rerun even with no key pressed.
         if (this.cur_bu >= 0 && (this.bVerifyBuildingArea || this.canv.key_code == 4 || this.canv.key_code == 6 || this.canv.key_code == 2 || this.canv.key_code == 8)) {
            this.verifyBuildingArea();
            this.bVerifyBuildingArea = false;
         }
      }

   }

   /**
    * un is a flat table with one block per field, and this clan's slots are own_clan*50 + 1 to
    * (own_clan + 1)*50. A slot counts only if its 5454-block value is neither 0 nor -1, bit 0 of
    * its 6060-block value is clear, and its type's misc_data value is divisible by 3. The loop
    * stops at the first match.
    */
   void verifyBuildingArea() {
      this.is_cur_bu_set = false;

      for (int xx = this.canv.own_clan * 50 + 1; xx <= (this.canv.own_clan + 1) * 50 && !this.is_cur_bu_set; ++xx) {
         if ((this.un[xx + 5454] + 1 & 255) > 1 && (this.un[xx + 6060] & 1) == 0 && this.misc_data[this.misc_data_off[94] + this.un[xx + 5656]] % 3 == 0) {
            // The footprint centre is cursor + size/2. Example: radius 5, centre (10,10), unit at
            // (13,14) gives 9 + 16 = 25, which is not above 25, so the building can be placed.
            this.is_cur_bu_set = (this.cur_x + this.canv.arr_i_byte[18][this.cur_bu] / 2 - this.un[xx + 5252]) * (this.cur_x + this.canv.arr_i_byte[18][this.cur_bu] / 2 - this.un[xx + 5252]) + (this.cur_y + this.canv.arr_i_byte[19][this.cur_bu] / 2 - this.un[xx + 5353]) * (this.cur_y + this.canv.arr_i_byte[19][this.cur_bu] / 2 - this.un[xx + 5353]) <= this.building_radius[this.canv.own_clan] * this.building_radius[this.canv.own_clan];
         }
      }

   }

   void performKeyGame1() {
      if (this.cur_bu < 0 && this.cur_bu_rally == 0) {
         this.keyGameFire();
      } else if (this.cur_bu_rally != 0) {
         // cur_bu_rally is negative here, so -cur_bu_rally indexes that building's rally fields.
         // Setting it stores the cursor position and reopens panel 135 for the building.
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
         // Building ids 15 and above skip the stat 1 limit of 50. Their cost comes from mish_data
         // at mish_data_off[6]. Ids below 15 create a building; higher ids write own_clan*100 +
         // 1001 into the map cell. Lacking funds starts flash slot 5.
         if (this.canv.clan_stat[this.canv.own_clan][1] < 50 || this.cur_bu >= 15) {
            if (this.canv.clan_stat[this.canv.own_clan][4] >= this.mish_data[this.mish_data_off[6] + this.cur_bu]) {
               if (this.checkTerritory(this.cur_x, this.cur_y, this.cur_bu)) {
                  this.canv.clan_stat[this.canv.own_clan][4] -= this.mish_data[this.mish_data_off[6] + this.cur_bu];
                  if (this.cur_bu < 15) {
                     this.createBuilding(this.cur_bu, this.cur_x, this.cur_y, 0, 0, false);
                  } else {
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

   /**
    * With iphone_rsk_real, the soft key cancels the current mode in this order: a rally point
    * (back to panel 135), building placement, then group selection. Otherwise it saves the tick
    * and opens menu 1.
    */
   void performKeyGame2() {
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
