/*
 * Turns fire-key presses into game actions on the flat unit table un, where each field of a unit
 * or building sits at a fixed offset plus its index and un_groups[0] holds the selection with its
 * count at slot 50. The in-game fire handlers open a context menu, start a selection frame, fill
 * the panel for the object under the cursor, or give orders to the selected units. The panel
 * handler applies the chosen context-menu entry and closes the menu. keyUpgradeNext steps through
 * the own clan's upgrade slots, skipping forbidden ones.
 */
package com.jalrorel.game.artofwar2.s0;

/**
 * <i>Rendering class.</i>
 */
public class Render {

    GreatCanvas canv;
	Ai ai;
	private byte[] un, un_groups[], misc_data, un_data[];
	private short[] misc_data_off;
	byte panel_anim_tick, cur_x, cur_y, cur_dyn_x, cur_dyn_y;
    short cur_dyn, panel_curr, panel_anim, panel_prev;
	boolean context_menu_open;
	byte[] create_curr = new byte[6], menu_unit_count = new byte[5];
	boolean bu_erase_shown, text_to_built, level_unit_lic_shown;
	boolean panel_is_text;
	int menu_curr, menu_prev_pos_total, menu_next_pos_total, text_curr, create_set_curr, licence_curr;
	int menu_count, menu_pos;
	int context_type;
	byte context_moves_to_siege, group_x, group_y;
	boolean licence_shown;

	void keyGameFire1() {

		// Acts only when key_count is 4; the key code is then reset to -1 so the same press is not
		// handled twice.
		if (canv.key_count == 4) {
			if (un_groups[0][50] > 0) {             //selecting
				if (context_type > 0) {             // context menu
					menu_pos = 2;
					context_menu_open = true;
				}
			} else {
				// With nothing selected, the cursor cell becomes the frame corner that the units
				// are gathered from.
				group_x = cur_x;
				group_y = cur_y;

				calcUnitsUnderFrame();              // set a frame
			}
			canv.key_code = -1;
		}
	}

	void keyGameFire2() {

		// A group_x of -1 drops any selection frame that is in progress.
		group_x = -1;

		if(canv.PORT_PANEL_ANIM) {
			panel_anim = 270;
			panel_anim_tick = 0;
		}

		// Buildings are read at offset minus cur_dyn. The text panel is chosen when bit 1 of
		// un[6060 - cur_dyn] is set, or when the type has a negative create set and is neither 4
		// nor 12.
		if((un[6060 - cur_dyn] & 1) != 0 || (misc_data[misc_data_off[94] + un[5656 - cur_dyn]] < 0 && un[5656 - cur_dyn] != 4 && un[5656 - cur_dyn] != 12)) {

			menu_curr = -1;
			panel_curr = 139;                   // text panel
			text_curr = 125;
			panel_is_text = true;
			bu_erase_shown = true;
			text_to_built = true;
		} else if(un[5656 - cur_dyn] == 4 || un[5656 - cur_dyn] == 12) {

			panel_is_text = false;
			panel_curr = 137;
			// Types 4 and 12 take their menu position from un[6868 - cur_dyn], falling back to
			// un[6565 - cur_dyn] when the first is negative.
			menu_pos = un[6868 - cur_dyn];
			if (menu_pos < 0) {
				menu_pos = un[6565 - cur_dyn];
			}
			text_to_built = true;
		} else {

			panel_is_text = false;
			// Maps the building type to a panel, for example type 2 gives 136 - 1 = 135 and type 6
			// gives 136 - 3 = 133.
			panel_curr = (short) (136 - ((un[5656 - cur_dyn] & 7) / 2));        //  construction panel
			create_set_curr = misc_data[misc_data_off[94] + un[5656 - cur_dyn]];
			// The entry count is the gap between two neighbouring offsets in table 96 + 2 * set;
			// offsets 3 and 7 give four entries.
			menu_count = misc_data[misc_data_off[96 + create_set_curr * 2] + create_curr[create_set_curr] + 1] - misc_data[misc_data_off[96 + create_set_curr * 2] + create_curr[create_set_curr]];

			if (panel_curr == 135) {
				// The licence text is shown once per level, and only for the first two licences,
				// once the clan's first statistic reaches that licence's threshold.
				if (!level_unit_lic_shown && canv.clan_stat[canv.own_clan][0] >= misc_data[misc_data_off[130] + licence_curr] && licence_curr < 2) {
					panel_is_text = true;
					menu_curr = -1;
					panel_curr = 139;                      // text panel information
					panel_prev = 135;
					text_curr = 30;
					menu_prev_pos_total = -1;
					menu_next_pos_total = -1;
					licence_shown = true;
					text_to_built = true;
					level_unit_lic_shown = true;
				}

				// unit counts queued at this building
				int k = 0;
				// The queue is read from index un[6767 - cur_dyn], and k advances only on a match,
				// so entries must be stored in rising type order. Queued types 0 and 2 give counts
				// for 0 and 2 and zero for 1. menu_unit_count holds five values, so menu_count
				// must not exceed 5.
				for (int q = 0; q < menu_count; q++) {
					if (un[6767 - cur_dyn] >= 0 && ai.bu_queue_type[k + un[6767 - cur_dyn]] == q && ai.bu_queue_bu[k + un[6767 - cur_dyn]] == -cur_dyn) {
						menu_unit_count[q] = ai.bu_queue_count[k + un[6767 - cur_dyn]];
						k++;
					} else {
						menu_unit_count[q] = 0;
					}
				}
			}

			// Skipped when the licence text replaced the panel, so that the text keeps its own
			// menu state.
			if (panel_curr != 139) {
				menu_pos = Math.max(un[6868 - cur_dyn], 0);
			}
		}
	}

	void keyGameFire3() {

		int new_command;
		// The enemy clan is own_clan ^ 1. For own clan 0, cur_dyn 51..100 gives command 1,
		// -100..-51 gives command 2, and 1101..1200 gives command 3.
		if (cur_dyn > (canv.own_clan ^ 1) * 50 && cur_dyn <= ((canv.own_clan ^ 1) + 1) * 50) {
			new_command = 1;
		} else if (-cur_dyn > (canv.own_clan ^ 1) * 50 && -cur_dyn <= ((canv.own_clan ^ 1) + 1) * 50) {
			new_command = 2;
		} else if (cur_dyn >= 1001 + (canv.own_clan ^ 1) * 100 && cur_dyn < 1001 + ((canv.own_clan ^ 1) + 1) * 100) {
			new_command = 3;
		} else {
			new_command = 0;                  // pointing
		}

		for (int i = 0; i < un_groups[0][50]; i++) {

			// Units with bit 0x20 or 0x40 set in their status are busy and are skipped.
			if ((un[2929 + un_groups[0][i]] & 96) == 0) {

				// For command 2, a unit whose un_data[3] value is at most 1 keeps its own X
				// clamped into the building's width span; other units use the building's stored
				// cell.
				un[1717 + un_groups[0][i]] = (byte) (new_command == 2 ?
						(un_data[3][un[2323 + un_groups[0][i]]] > 1? un[5252 - cur_dyn] :
								ai.putInConstraints(un[un_groups[0][i]], un[6363 - cur_dyn], un[6363 - cur_dyn] + canv.arr_i_byte[18][un[5656 - cur_dyn]] - 1)) :
						cur_dyn_x);     //pointing X
				un[1818 + un_groups[0][i]] = (byte) (new_command == 2 ?
						(un_data[3][un[2323 + un_groups[0][i]]] > 1 ? un[5353 - cur_dyn] :
								ai.putInConstraints(un[101 + un_groups[0][i]], un[6464 - cur_dyn], un[6464 - cur_dyn] + canv.arr_i_byte[19][un[5656 - cur_dyn]] - 1)) :
						cur_dyn_y);     //pointing Y

				un[1111 + un_groups[0][i]] = 0;        //joinBu_to_clear=0
				un[4545 + un_groups[0][i]] = 0;        // bu_under_attack=0

				int target_dyn;

				// a target is taken only where the fog allows it
				if(canv.PORT_FOG < 2) {
					// Fog bits are packed 32 cells to an int, so X 37 reads word 1, bit 5. The
					// cell must be visible in dark_fog[1], or seen in dark_fog[0] for commands 2
					// and 3.
					target_dyn = new_command > 0 && un_data[3][un[un_groups[0][i] + 2323]] > 0 && ((canv.dark_fog[1][cur_dyn_x >> 5][cur_dyn_y] >> (cur_dyn_x & 31) & 1) != 0 ||
							((canv.dark_fog[0][cur_dyn_x >> 5][cur_dyn_y] >> (cur_dyn_x & 31)) & 1) != 0 && new_command >= 2) ? new_command <= 2 ? cur_dyn : 126 : 0;
				} else if(canv.PORT_FOG == 2) {
					target_dyn = new_command > 0 && un_data[3][un[un_groups[0][i] + 2323]] > 0 && (canv.dark_fog_cast[cur_dyn_x >> 5][cur_dyn_y] >> (cur_dyn_x & 31) & 1) != 0 ? new_command <= 2 ? cur_dyn : 126 : 0;
				} else {
					// Commands 1 and 2 target cur_dyn itself, command 3 targets 126, and 0 means
					// no target.
					target_dyn = new_command > 0 && un_data[3][un[un_groups[0][i] + 2323]] > 0 ? new_command <= 2 ? cur_dyn : 126 : 0;
				}
				un[1919 + un_groups[0][i]] = (byte) target_dyn;         //  target_dyn

				un[3131 + un_groups[0][i]] = (new_command == 3 ? 0 :
						(new_command == 1 ? un[3030 + cur_dyn] : un[5858 - cur_dyn]));

				// Reloads the step counter from the unit's base step value so that the new order
				// starts at once.
				un[707 + un_groups[0][i]] = un[404 + un_groups[0][i]];  //step_counter
				un[1515 + un_groups[0][i]] = 1;         //issued_command_flag

				setCursorAnimation(new_command > 0 ? (short) 248 : (short) 246);
			}
		}
		canv.click_count = 0;
	}

	void keyPanelFire() {

        int pick;

        switch (menu_pos) {
            case 2:
                int allowed_upgs_bu;
                for (pick = 0; pick < un_groups[0][50]; pick++) {     // selected only
                    // Slot 52 holds the type a unit can be upgraded to; a negative value means it
                    // cannot be upgraded.
                    if ((un[2929 + un_groups[0][pick]] & 0x60) == 0 && misc_data[misc_data_off[52] + un[2323 + un_groups[0][pick]]] >= 0) { // not busy and can upgrade
                        allowed_upgs_bu = misc_data[misc_data_off[52] + un[2323 + un_groups[0][pick]]];
                        // When context_moves_to_siege is 0 only higher target types are accepted;
                        // when it is 1 only lower ones.
                        if (context_moves_to_siege == 0 && allowed_upgs_bu > un[2323 + un_groups[0][pick]] || context_moves_to_siege == 1 && allowed_upgs_bu < un[2323 + un_groups[0][pick]]) {
                            un[2929 + un_groups[0][pick]] |= 0x20;  // Change status with "Wait for UPGRADE"
                        }
                    }
                }
                break;
            case 3:
                for (pick = 0; pick < un_groups[0][50]; pick++) {     // selected only
                    // Only units whose slot-58 value is at least 2 are sent to the cursor cell,
                    // with 127 meaning no target.
                    if ((un[2929 + un_groups[0][pick]] & 0x60) == 0 && misc_data[misc_data_off[58] + un[2323 + un_groups[0][pick]]] >= 2) {
                        un[1717 + un_groups[0][pick]] = cur_x;
                        un[1818 + un_groups[0][pick]] = cur_y;
                        un[1919 + un_groups[0][pick]] = 127;                          //no target_dyn
                        un[1111 + un_groups[0][pick]] = 0;                            //joinBu_to_clear=0
                        un[4545 + un_groups[0][pick]] = 0;                            // bu_under_attack=0
                        un[707 + un_groups[0][pick]] = un[404 + un_groups[0][pick]];  //step_counter
                        un[1515 + un_groups[0][pick]] = 1;                            //issued_command_flag
                        setCursorAnimation((short) 248);
                    }
                }
                break;
            default:
                break;
        }

		canv.key_code = -1;
		context_menu_open = false;
	}

	int keyUpgradeNext(int cur_pos, int dir) {

		// Own clan 0 owns slots 0..23 and clan 1 owns slots 24..47. With cur_pos 30 and dir -1 the
		// scan checks 29 down to 24 and returns -1 if all of them are forbidden.
		for (int upg = cur_pos + dir; upg >= (canv.own_clan == 0 ? 0 : 24) && upg < (canv.own_clan == 0 ? 24 : 48); upg += dir) {        // range of upgrades of own clan
			// A long shift is used because slot numbers go up to 47.
			if ((ai.upgrades_forbidden & (1L << upg)) == 0) {
				return upg;       // value not forbidden
			}
		}
		return -1;
	}
}
