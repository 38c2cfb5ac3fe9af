package com.jalrorel.game.artofwar2.s2;
import com.jalrorel.game.artofwar2.Graphics;

public class Render {

    private boolean rifle_img_change;
    private int firebat_anim_x;
    private byte firebat_anim_orient;

    GreatCanvas canv;

    Ai ai;

    byte cur_x;
    byte cur_y;
    byte group_x;
    byte group_y;
    byte buf_cur;
    short cur_dyn;
    byte cur_dyn_tick;
    short cur_dyn_sel_anim;

    int life_type;
    int life_x;
    int life_y;
    int life_w;

    int dyn_dx;
    int dyn_dy;

    boolean panel_is_text; // text panel is drawn instead of the menu

    boolean move_element; // when set, the double-paint offset is not applied

    private byte[] misc_data;
    private short[] misc_data_off;
    private byte[] un;
    int[][] touch_coords;

    DrawText text_new_;
    private Graphics[] buf_g;

    void renderObj(int obj_type, int o_x, int o_y, int layer, int obj_id) {
        int cur_slot = 0;
        // Starts at -1 so that when the first item's slot is 0 (equal to the initial cur_slot),
        // the increment below still yields index 0.
        int cur_slot_item = -1;
        int obj_damage = 0;
        if (obj_id > 0) {
            if (un[obj_id + 5454] == -1) {
                obj_damage = 7;
            } else {
                // For hp in 0..max the inner value runs from 7 down to 3, with truncating
                // division. For example, hp 50 of max 200 gives 7-50*4/200=6. Bit 0 of the 6060
                // field forces 4 instead.
                obj_damage = ai.putInConstraints((un[obj_id + 6060] & 1) != 0 ? 4 :
                        7 - ((un[obj_id + 5454] & 255) * 4 / (misc_data[misc_data_off[59] + obj_type] & 255)), 4, 7);
            }
        }
        for (int i = canv.arr_i_short[14][obj_type]; i <= canv.arr_i_short[15][obj_type]; i++) {
            int o_i_cur = canv.arr_i_short[16][i];
            if (canv.arr_i_byte[24][i] == 2) {
                if (obj_type < 15) {
                    switch (canv.arr_i_byte[25][i]) {
                        case 1: // animation
                            if (layer == 1 && canv.arr_i_byte[23][i] == 2
                                    && un[obj_id + 6969] >= 0 && un[obj_id + 6969] < misc_data[misc_data_off[46] + misc_data[misc_data_off[60] + obj_type]]) {
                                renderAnimation(o_i_cur + un[obj_id + 7070], o_x + canv.arr_i_short[17][i],
                                        o_y + canv.arr_i_byte[20][i], un[obj_id + 6969], -1);
                            }
                            break;
                        case 2: // static sprite
                            if (layer == 1 && canv.arr_i_byte[23][i] == 1) {
                                renderSprite(un[obj_id + 7070] + o_i_cur, canv.arr_i_short[17][i] + o_x,
                                        canv.arr_i_byte[20][i] + o_y);
                            }
                            break;
                        case 10:
                            if (layer == 1 && ((un[obj_id + 6060] & 1) != 0
                                    || un[obj_id + 7171] == 0
                                    || ((misc_data[misc_data_off[94] + obj_type] % 3 > 0 || obj_type == 4 || obj_type == 12) && un[obj_id + 6868] < 0))
                                    && canv.arr_i_byte[23][i] == 1) {
                                renderSprite(o_i_cur, canv.arr_i_short[17][i] + o_x,
                                        canv.arr_i_byte[20][i] + o_y);
                            }
                            break;
                        default:
                            break;
                    }
                } else {
                    // cur_slot_item counts items within a run of the same slot value and restarts
                    // at 0 whenever the slot changes.
                    if (canv.arr_i_byte[25][i] != cur_slot) {
                        cur_slot = canv.arr_i_byte[25][i];
                        cur_slot_item = 0;
                    } else {
                        cur_slot_item++;
                    }
                    if (obj_type >= 134 && obj_type < 144
                            && cur_slot == 15 && cur_slot_item == 0) {
                        // Resets all nine entries of touch_coords[2] once, on the first item of
                        // slot 15, before the panel renderer runs for that item.
                        for (int k = 0; k <= 8; k++) { // clears touch info
                            touch_coords[2][k] = -1;
                        }
                    }
                    switch (obj_type) {
                        case 133:
                            renderPanelTop(cur_slot, cur_slot_item, o_i_cur, o_x + canv.arr_i_short[17][i], o_y + canv.arr_i_byte[20][i]);
                            break;
                        case 134:
                            renderPanelBottom(cur_slot, cur_slot_item, o_i_cur, o_x + canv.arr_i_short[17][i], o_y + canv.arr_i_byte[20][i]);
                            break;
                        case 135:
                            renderPanelUnits(cur_slot, cur_slot_item, o_i_cur, o_x + canv.arr_i_short[17][i], o_y + canv.arr_i_byte[20][i]);
                            break;
                        case 136:
                            renderPanelBuildings(cur_slot, cur_slot_item, o_i_cur, o_x + canv.arr_i_short[17][i], o_y + canv.arr_i_byte[20][i]);
                            break;
                        case 137:
                            renderPanelLabs(cur_slot, cur_slot_item, o_i_cur, o_x + canv.arr_i_short[17][i], o_y + canv.arr_i_byte[20][i]);
                            break;
                        case 138:
                            renderPanelName(cur_slot, o_i_cur, canv.arr_i_short[17][i] + o_x, canv.arr_i_byte[20][i] + o_y);
                            break;
                        case 139:
                            if (panel_is_text) {
                                renderPanelText(cur_slot, cur_slot_item, o_i_cur, o_x + canv.arr_i_short[17][i], o_y + canv.arr_i_byte[20][i]);
                            } else {
                                renderPanelMenu(cur_slot, cur_slot_item, o_i_cur, o_x + canv.arr_i_short[17][i], o_y + canv.arr_i_byte[20][i]);
                            }
                            break;
                        case 140:
                            renderPanelDialog(cur_slot, cur_slot_item, o_i_cur, o_x + canv.arr_i_short[17][i], o_y + canv.arr_i_byte[20][i]);
                            break;
                        case 141:
                            renderPanelStat(cur_slot, cur_slot_item, o_i_cur, o_x + canv.arr_i_short[17][i], o_y + canv.arr_i_byte[20][i]);
                            break;
                        case 142:
                            renderPanelMission(cur_slot, cur_slot_item, o_i_cur, o_x + canv.arr_i_short[17][i], o_y + canv.arr_i_byte[20][i]);
                            break;
                        case 143:
                            renderPanelMaps(cur_slot, cur_slot_item, o_i_cur, o_x + canv.arr_i_short[17][i], o_y + canv.arr_i_byte[20][i]);
                            break;
                        case 144:
                            renderPanelSoftkeys(cur_slot, cur_slot_item, o_i_cur, o_x + canv.arr_i_short[17][i], o_y + canv.arr_i_byte[20][i]);
                                break;
                        case 145:
                            renderPanelContextTouch(cur_slot, cur_slot_item, o_i_cur, o_x + canv.arr_i_short[17][i], o_y + canv.arr_i_byte[20][i]);
                                break;
                        default:
                            break;
                    }
                }
            } else if (canv.arr_i_byte[24][i] == layer || obj_type >= 133) {
                // Items tagged 0 always draw. Layer 0 draws only the tag equal to obj_damage, and
                // layer 1 draws every tag up to it. With obj_id <= 0, obj_damage stays 0, so only
                // untagged items appear.
                if (canv.arr_i_byte[25][i] > 0) {
                    if (layer == 0) {
                        if (canv.arr_i_byte[25][i] != obj_damage) {
                            continue;
                        }
                    } else if (layer == 1) {
                        if (canv.arr_i_byte[25][i] > obj_damage) {
                            continue;
                        }
                    }
                }
                if (canv.arr_i_byte[23][i] == 0) {
                    renderElement(o_i_cur, canv.arr_i_short[17][i] + o_x, canv.arr_i_byte[20][i] + o_y);
                } else if (canv.arr_i_byte[23][i] == 1) {
                    renderSprite(o_i_cur, canv.arr_i_short[17][i] + o_x, canv.arr_i_byte[20][i] + o_y);
                } else if (canv.arr_i_byte[23][i] == 2 && un[obj_id + 7171] != 0
                        && (un[obj_id + 6060] & 1) == 0
                        && ((misc_data[misc_data_off[94] + obj_type] % 3 <= 0 && obj_type != 4 && obj_type != 12)
                        || (un[obj_id + 6868] >= 0))) {
                    renderAnimation(o_i_cur, o_x + canv.arr_i_short[17][i], o_y + canv.arr_i_byte[20][i],
                            canv.global_tick + obj_type + obj_id, -1);
                }
            }
        }
        // Text goes into the current buffer once, after every item of the object has been drawn.
        if (DrawText.i_S2D_ParamsIndex > 0) {
            text_new_.renderString(buf_g[buf_cur]);
        }
    }

    void renderUnit(int uns_cur, int un_x, int un_y) {
        int draw_x = un_x + (un[uns_cur + 202]);
        int draw_y = un_y + (un[uns_cur + 303]);
        // Own clan units are ids own_clan*50+1 through (own_clan+1)*50. For example, clan 1 covers
        // 51..100.
        if (un[uns_cur + 1616] > 0
                && uns_cur > canv.own_clan * 50 && uns_cur <= (canv.own_clan + 1) * 50
                && (un[uns_cur + 2929] & 1) != 0) {
            renderSprite(3 - misc_data[misc_data_off[57] + un[uns_cur + 2323]]
                    + 1811, draw_x - 90, draw_y - 60);
        }
        int un_scen;
        // States 10 and up map directly to scenario state+221, so 12 gives 233. Lower states come
        // from ai.getScen plus the direction in the 404 field.
        if (un[uns_cur + 1414] >= 10) {
            un_scen = un[uns_cur + 1414] + 231 - 10;
        } else {
            un_scen = ai.getScen(un[uns_cur + 2323], un[uns_cur + 1414])
                    + (((1 << un[uns_cur + 2323] & 15) != 0 && un[uns_cur + 1414] == 0
                    && ((un[uns_cur + 2828] & 7) != 0)) ? 8 : 0) + un[uns_cur + 404];
        }
        int scen_length = (canv.arr_i_short[12][un_scen] - canv.arr_i_short[11][un_scen] + 1);
        // is the own unit inside the selection frame
        boolean under_frame = group_x >= 0 && uns_cur > canv.own_clan * 50
                && uns_cur <= (canv.own_clan + 1) * 50
                && Math.min(group_x, cur_x)
                <= un[uns_cur + 0] && Math.max(group_x, cur_x)
                >= un[uns_cur + 0] && Math.min(group_y, cur_y)
                <= un[uns_cur + 101] && Math.max(group_y, cur_y)
                >= un[uns_cur + 101];
        // An out-of-range frame counter falls back to the first frame of the scenario.
        int usc_frame = canv.arr_i_short[11][un_scen]
                + (un[uns_cur + 1313] < scen_length ? un[uns_cur + 1313] : 0);
        // Ids from 51 up draw image 8 with the alternate image.
        renderUnitFrame(uns_cur, canv.arr_i_short[13][usc_frame],
                draw_x + canv.arr_i_byte[15][usc_frame], draw_y + canv.arr_i_byte[16][usc_frame], uns_cur >= 51);
        // (uns_cur - 1) / 50 == own_clan is the same own-clan range test as above, for positive
        // ids.
        if (un[uns_cur + 1616] > 0
                && ((uns_cur - 1) / 50) == canv.own_clan
                && (((un[uns_cur + 2929] & 1) != 0) || (cur_dyn == uns_cur) || (under_frame))) {
            renderSprite((misc_data[misc_data_off[42] + un[uns_cur + 2323]] - 30) / 12
                    + 1854, draw_x - 90, draw_y - 60);
            // The bar width scales with hp. For example, max 90 gives frame sprite 1859 and a full
            // width of (5*2+12)=22, so hp 45 draws 11 pixels. life_x and life_y must already be
            // set by the renderSprite call above.
            life_w = ((misc_data[misc_data_off[42] + un[uns_cur + 2323]] - 30) / 12 * 2 + 12)
                    * un[uns_cur + 1616] / misc_data[misc_data_off[42] + un[uns_cur + 2323]];
            // life_type is 0..2 for hp 1..max, picking element 1399, 1398 or 1397. For example, hp
            // 45 of 90 gives 44*3/90=1, which is element 1398.
            life_type = (un[uns_cur + 1616] - 1) * 3 / misc_data[misc_data_off[42] + un[uns_cur + 2323]];
            renderElement(1399 - life_type, life_x, life_y);
        }
        if (un[uns_cur + 1616] > 0) {
            if (cur_dyn == uns_cur && cur_dyn_sel_anim >= 0) {
                // Negative ticks are raised to 0, because a negative modulo in renderAnimation
                // would index before the first frame.
                renderAnimation(cur_dyn_sel_anim, draw_x, draw_y, Math.max(cur_dyn_tick, 0), -1);
            }
            if (under_frame) {
                renderAnimation(((1 << un[uns_cur + 2323] & 16447) == 0 ? 1 : 0)
                        + 253, draw_x, draw_y, Math.max(cur_dyn_tick, 0), -1);
            }
        }
    }

    void renderUnitFrame(int uns_cur, int un_cur, int un_x, int un_y, boolean img_change) {
        // Bits 0..2 are always painted. Each weapon adds one bit, taken from table 54 or 55
        // depending on its bit in the 2828 field.
        byte painting_flag = 7;
        rifle_img_change = img_change;
        for (int i = 0; i < 3; i++) {
            painting_flag |= 1 << misc_data[misc_data_off[(un[uns_cur + 2828] >> i & 1) + 54]
                    + i];
        }

        for (int i = canv.arr_i_short[8][un_cur]; i <= canv.arr_i_short[9][un_cur]; i++) {
            if ((1 << canv.arr_i_byte[13][i] & painting_flag) != 0) {
                int un_i_cur = canv.arr_i_short[10][i];
                byte cur_tick = misc_data[misc_data_off[53] + canv.arr_i_byte[13][i]];
                // A positive entry ties this layer to weapon cur_tick, shifting the image by that
                // weapon's direction minus the unit's own. Unit type 17 skips such layers
                // entirely.
                if (cur_tick > 0) {
                    if (un[uns_cur + 2323] == 17) {
                        continue;
                    }
                    un_i_cur += un[cur_tick * 101 + 404 + uns_cur] - un[uns_cur + 404];
                }

                if (canv.arr_i_byte[12][i] == 0) {
                    renderElement(un_i_cur, canv.arr_i_byte[10][i] + un_x, canv.arr_i_byte[11][i] + un_y);
                } else if (canv.arr_i_byte[12][i] == 1) {
                    renderSprite(un_i_cur, canv.arr_i_byte[10][i] + un_x, canv.arr_i_byte[11][i] + un_y);
                } else if (canv.arr_i_byte[13][i] <= 2) {
                    // Layers 0..2 loop on the global tick offset by uns_cur, so units do not
                    // animate in lockstep.
                    renderAnimation(un_i_cur, un_x + canv.arr_i_byte[10][i],
                            un_y + canv.arr_i_byte[11][i], canv.global_tick + uns_cur, -1);
                } else if (un[cur_tick * 101 + 2525 + uns_cur]
                        <= (canv.arr_i_short[6][un_i_cur] - canv.arr_i_short[5][un_i_cur])) { // "<=" so the last frame is drawn too
                    // Clearing this bit only hides items later in this loop, so the layer order in
                    // the tables decides which alternate layer is suppressed once this weapon
                    // animation is playing.
                    painting_flag &= ~(1 << misc_data[misc_data_off[54] + canv.arr_i_byte[13][i] - 3]);
                    renderAnimation(un_i_cur, un_x + canv.arr_i_byte[10][i],
                            un_y + canv.arr_i_byte[11][i], un[cur_tick * 101 + 2525 + uns_cur], -1);
                }
            }
        }
        // Reset here so that elements drawn after this unit do not pick the alternate image.
        rifle_img_change = false;
    }

    void renderUnitFlame(int uns_cur, int un_x, int un_y) {
        int draw_x = un_x + (un[uns_cur + 202]);
        int draw_y = un_y + (un[uns_cur + 303]);
        int un_scen;
        un_scen = ai.getScen(un[uns_cur + 2323], un[uns_cur + 1414])
                + un[uns_cur + 404];
        int scen_length = canv.arr_i_short[12][un_scen] - canv.arr_i_short[11][un_scen] + 1;
        int usc_frame = canv.arr_i_short[11][un_scen]
                + (un[uns_cur + 1313] < scen_length ? un[uns_cur + 1313] : 0);
        byte flame_wpn;
        for (int weapon_i = 0; weapon_i < 3; weapon_i++) {
            if (misc_data[misc_data_off[34] + un[uns_cur + 2323] * 3 + weapon_i] == 10
                    && (un[uns_cur + 2828] & 1 << weapon_i) != 0) {
                // Bit 7 of the 2929 field picks animation 59 or 60, and only 59 turns on the flame
                // skew in renderAnimation. uns_cur is passed so that fire_orient can be looked up.
                flame_wpn = (byte) ((un[uns_cur + 2929] >> 7) & 1);
                renderAnimation(flame_wpn + 59, draw_x + canv.arr_i_byte[15][usc_frame],
                        draw_y + canv.arr_i_byte[16][usc_frame],
                        un[weapon_i * 101 + 2525 + uns_cur], uns_cur);
            }
        }
    }

    void renderAnimation(int an_cur, int an_x, int an_y, int an_tick, int un_id) {
        // Any exception inside is swallowed, and nothing further is drawn for that call.
        try {
            // The frame is start plus tick modulo the inclusive frame count. For example, frames
            // 100..103 at tick 9 give 101.
            int sprite_cur = canv.arr_i_short[5][an_cur] + an_tick % (canv.arr_i_short[6][an_cur]
                    - canv.arr_i_short[5][an_cur] + 1);
            if (an_cur == 59) { // flame
                // While this is set, every element drawn for this frame is skewed around an_x in
                // renderElement. The -1000 below turns that off again.
                firebat_anim_x = an_x;
                firebat_anim_orient = ai.fire_orient[un_id];
            }
            if (canv.arr_i_byte[9][sprite_cur] == 0) {
                renderElement(canv.arr_i_short[7][sprite_cur],
                        canv.arr_i_byte[7][sprite_cur] + an_x, canv.arr_i_byte[8][sprite_cur] + an_y);
            } else {
                renderSprite(canv.arr_i_short[7][sprite_cur],
                        canv.arr_i_byte[7][sprite_cur] + an_x, canv.arr_i_byte[8][sprite_cur] + an_y);
            }
            firebat_anim_x = -1000;
        } catch (Exception e) {
        }
    }

    void renderSprite(int sprite_cur, int sprite_x, int sprite_y) {
        if (canv.PORT_SHADOWS || sprite_cur < 2257) {// dont draw shadows here (if port flag is nil
            for (int per_cur = canv.arr_i_short[0][sprite_cur]; per_cur <= canv.arr_i_short[1][sprite_cur];
                 per_cur++) {
                int pe_i_cur = canv.arr_i_short[2][per_cur];
                if (canv.arr_i_byte[6][per_cur] == 0) {
                    renderElement(pe_i_cur,
                            canv.arr_i_short[3][per_cur] + sprite_x, canv.arr_i_short[4][per_cur] + sprite_y);
                } else {
                    renderSprite(pe_i_cur,
                            canv.arr_i_short[3][per_cur] + sprite_x, canv.arr_i_short[4][per_cur] + sprite_y);
                }
                // Only the first part of the life-bar frame sprites 1854..1867 records the bar
                // origin, 1 pixel inside it.
                if (per_cur == canv.arr_i_short[0][sprite_cur] && sprite_cur >= 1854 && sprite_cur <= 1867) {
                    life_x = canv.arr_i_short[3][per_cur] + sprite_x + 1;
                    life_y = canv.arr_i_short[4][per_cur] + sprite_y + 1;
                }
            }
        }
    }

    void renderElement(int el_cur, int elem_x, int elem_y) {
        int rifle_offset = 1;
        if (canv.PORT_SHADOWS || el_cur < 2095) {// dont draw shadows here (if port flag is nil
            byte el_img = canv.arr_i_byte[0][el_cur];
            try {
                int img_num = el_img & 0xff;
                if (firebat_anim_x > -1000) {
                    // y is sheared by the x distance from the anchor times a percent from table 14
                    // at entry 32+orient. x is scaled by the percent at entry orient around the
                    // element's horizontal centre, and the 15 matches the fixed offset added
                    // below.
                    elem_y += ((elem_x - firebat_anim_x))
                            * (misc_data[misc_data_off[14] + 32 + firebat_anim_orient]) / 100;
                    elem_x = firebat_anim_x + (elem_x - firebat_anim_x - 15
                            + ((canv.arr_i_byte[3][el_cur] & 255) / 2))
                            * misc_data[misc_data_off[14] + firebat_anim_orient] / 100
                            - (canv.arr_i_byte[3][el_cur] & 255) / 2 + 15;
                }

                // A fixed +15, +10 offset plus the current dyn shift applies to every element.
                elem_x += dyn_dx + 15;
                elem_y += dyn_dy + 10;

                if (canv.PORT_DOUBLE_PAINT && !move_element) {
                    elem_x -= canv.draw_dx;
                    elem_y -= canv.draw_dy;
                }

                switch (img_num) {
                    case 43://draw_line
                        buf_g[buf_cur].setColor(Graph.COLOR[canv.arr_i_byte[5][el_cur] & 255]);
                        // Coordinates are read as unsigned bytes in the range 0..255.
                        drawLine(buf_g[buf_cur], elem_x + (canv.arr_i_byte[1][el_cur] & 255),
                                elem_y + (canv.arr_i_byte[2][el_cur] & 255),
                                elem_x + (canv.arr_i_byte[3][el_cur] & 255),
                                elem_y + (canv.arr_i_byte[4][el_cur] & 255));
                        break;
                    case 44://draw_rect
                        buf_g[buf_cur].setColor(Graph.COLOR[canv.arr_i_byte[5][el_cur] & 255]);
                        drawRect(buf_g[buf_cur], elem_x + (canv.arr_i_byte[1][el_cur] & 255),
                                elem_y + (canv.arr_i_byte[2][el_cur] & 255),
                                (canv.arr_i_byte[3][el_cur] & 255),
                                (canv.arr_i_byte[4][el_cur] & 255));
                        break;
                    case 45:
                        buf_g[buf_cur].setColor(Graph.COLOR[canv.arr_i_byte[5][el_cur] & 255]);
                        fillRect(buf_g[buf_cur], elem_x + (canv.arr_i_byte[1][el_cur] & 255),
                                elem_y + (canv.arr_i_byte[2][el_cur] & 255),
                                (canv.arr_i_byte[3][el_cur] & 255),
                                (canv.arr_i_byte[4][el_cur] & 255));
                        break;
                    case 46:
                        buf_g[buf_cur].setColor(Graph.COLOR[canv.arr_i_byte[5][el_cur] & 255]);
                        // Same as case 44, but all four byte values are multiplied by 4, so 10
                        // becomes 40 pixels.
                        drawRect(buf_g[buf_cur], elem_x + ((canv.arr_i_byte[1][el_cur] & 255) << 2),
                                elem_y + ((canv.arr_i_byte[2][el_cur] & 255) << 2),
                                ((canv.arr_i_byte[3][el_cur] & 255) << 2),
                                ((canv.arr_i_byte[4][el_cur] & 255) << 2));
                        break;
                    default:
                        if (!drawRegion(buf_g[buf_cur],
                                canv.img[0][(img_num != 8 || !rifle_img_change ? 0 : rifle_offset) + img_num],
                                canv.arr_i_byte[1][el_cur] & 255,
                                canv.arr_i_byte[2][el_cur] & 255,
                                el_cur >= 1397 && el_cur <= 1402 ? life_w : (canv.arr_i_byte[3][el_cur] & 255),
                                canv.arr_i_byte[4][el_cur] & 255,
                                elem_x, elem_y, 20)) {
                        }
                        break;
                }

            } catch (Exception e) {
            }
        }

    }

}
