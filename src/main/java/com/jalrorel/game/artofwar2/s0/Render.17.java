/*
 * Draws game objects, units and UI panels into the buffer buf_g[buf_cur] by walking index tables
 * held in canv. An object's item range points at animations, sprites or elements. An animation
 * picks one sprite by tick. A sprite expands into parts that are elements or nested sprites. An
 * element draws a line, rectangle or image region. State passes between these calls through
 * fields: renderAnimation sets firebat_anim_x and firebat_anim_orient for renderElement;
 * renderSprite records life_x and life_y while drawing frame sprites 1854 to 1867, and renderUnit
 * draws its life element there afterwards; renderUnitFrame sets rifle_img_change only for the
 * duration of its own drawing.
 */
package com.jalrorel.game.artofwar2.s0;

import com.jalrorel.game.artofwar2.Graphics;

public class Render
{

    /**
     * Draws every item of obj_type on the given layer at (o_x, o_y). Items whose arr_i_byte[24] is
     * 2 are handled by kind for obj_type below 15, or by the panel renderers for higher types.
     * Other items are drawn when their layer matches, with damage stages filtered by obj_damage.
     */
    void renderObj(int obj_type, int o_x, int o_y, int layer, int obj_id)
    {
        int cur_slot = 0, cur_slot_item = -1;
        int obj_damage = 0;
        // obj_damage stays 0 when obj_id is not positive. Otherwise it is 7 when un[obj_id + 5454]
        // is -1, 4 when bit 0 of un[obj_id + 6060] is set, and else 7 minus value*4/limit, passed
        // with 4 and 7 to ai.putInConstraints. Example: value 50, limit 100 gives 7 - 200/100 = 5.
        if (obj_id > 0)
            if (un[obj_id + 5454] == -1)
                obj_damage = 7;
            else
                obj_damage = ai.putInConstraints((un[obj_id + 6060] & 1) != 0 ?
                                                 4 : 
                                                 7 - (un[obj_id + 5454] & 255) * 4 / (misc_data[misc_data_off[59] + obj_type] & 255),
                                                 4, 7);
        // arr_i_short[14] and [15] hold the first and last item index for obj_type; both ends are
        // included.
        for(int i = canv.arr_i_short[14][obj_type]; i <= canv.arr_i_short[15][obj_type]; i++)
        {
            int o_i_cur = canv.arr_i_short[16][i];
            if(canv.arr_i_byte[24][i] == 2)
            {
                if(obj_type < 15)
                {
                    switch(canv.arr_i_byte[25][i])
                    {
                    case 1:
                        // Only on layer 1, and only when un[obj_id + 6969] lies in [0, limit)
                        // taken from two chained misc_data tables. That value is the tick, and
                        // un[obj_id + 7070] shifts the animation index.
                        if (layer == 1 && 
                            canv.arr_i_byte[23][i] == 2 &&
                            un[obj_id + 6969] >= 0 &&
                            un[obj_id + 6969] < misc_data[misc_data_off[46] + misc_data[misc_data_off[60] + obj_type]])
                            renderAnimation(o_i_cur + un[obj_id + 7070], o_x + canv.arr_i_short[17][i], o_y + canv.arr_i_byte[20][i], un[obj_id + 6969], -1);
                        break;
                    case 2:
                        // The sprite index is shifted by the same un[obj_id + 7070] offset as in
                        // case 1.
                        if (layer == 1 && canv.arr_i_byte[23][i] == 1)
                            renderSprite(un[obj_id + 7070] + o_i_cur, canv.arr_i_short[17][i] + o_x, canv.arr_i_byte[20][i] + o_y);
                        break;
                    case 10:
                        // This condition is the exact negation of the test guarding the animation
                        // branch further down. For any object state, the static sprite here and
                        // that animation never both apply.
                        if (layer == 1 &&
                            ((un[obj_id + 6060] & 1) != 0 || un[obj_id + 7171] == 0 || 
                            ((misc_data[misc_data_off[94] + obj_type] % 3 > 0 || obj_type == 4 || obj_type == 12) && 
                            un[obj_id + 6868] < 0)) &&
                            canv.arr_i_byte[23][i] == 1)
                            renderSprite(o_i_cur, canv.arr_i_short[17][i] + o_x, canv.arr_i_byte[20][i] + o_y);
                        break;
                    default:
                        break;
                    }
                }
                else
                {
                    // Panels: items with the same slot are counted within that slot
                    if(canv.arr_i_byte[25][i] != cur_slot)
                    {
                        // Items of one slot are expected to be contiguous. A new slot value
                        // restarts the count at 0. Because cur_slot starts at 0 and cur_slot_item
                        // at -1, a leading slot-0 item also gets 0. Example: slots 3, 3, 5 give
                        // items 0, 1, 0.
                        cur_slot = canv.arr_i_byte[25][i];
                        cur_slot_item = 0;
                    }
                    else
                        cur_slot_item++;
                    // For types 134 to 143 only, the first item of slot 15 resets the nine entries
                    // touch_coords[2][0..8] to -1 before that item's panel renderer runs.
                    if(obj_type >= 134 && obj_type < 144 && cur_slot == 15 && cur_slot_item == 0)
                        for(int k = 0; k <= 8; k++)
                            touch_coords[2][k] = -1;
                    // Each panel type gets the item position plus the object origin. Case 138 is
                    // not passed cur_slot_item. Types 15 to 132 fall to default and draw nothing.
                    switch(obj_type)
                    {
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
                        // panel_is_text picks text rendering or menu rendering for the same item
                        // data.
                        if(panel_is_text)
                            renderPanelText(cur_slot, cur_slot_item, o_i_cur, o_x + canv.arr_i_short[17][i], o_y + canv.arr_i_byte[20][i]);
                        else
                            renderPanelMenu(cur_slot, cur_slot_item, o_i_cur, o_x + canv.arr_i_short[17][i], o_y + canv.arr_i_byte[20][i]);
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
            }
            else if(canv.arr_i_byte[24][i] == layer || obj_type >= 133)
            {
                // A stage of 0 is always drawn. On layer 0 only the stage equal to obj_damage is
                // drawn; on layer 1 all stages up to it are drawn. Example: obj_damage 5 gives
                // stage 5 alone on layer 0, and stages 1 to 5 on layer 1.
                if(canv.arr_i_byte[25][i] > 0)
                    if((layer == 0 && canv.arr_i_byte[25][i] != obj_damage) ||
                            (layer == 1 && canv.arr_i_byte[25][i] > obj_damage))
                        continue;
                // arr_i_byte[23] selects element (0), sprite (1) or animation (2).
                if(canv.arr_i_byte[23][i] == 0)
                    renderElement(o_i_cur, canv.arr_i_short[17][i] + o_x, canv.arr_i_byte[20][i] + o_y);
                else if(canv.arr_i_byte[23][i] == 1)
                    renderSprite(o_i_cur, canv.arr_i_short[17][i] + o_x, canv.arr_i_byte[20][i] + o_y);
                else if(canv.arr_i_byte[23][i] == 2)
                {
                    if(un[obj_id + 7171] != 0 && (un[obj_id + 6060] & 1) == 0 && 
                       ((misc_data[misc_data_off[94] + obj_type] % 3 <= 0 && obj_type != 4 && obj_type != 12) ||
                        un[obj_id + 6868] >= 0))
                    {
                        // Adding obj_type and obj_id to the global tick shifts the phase, so equal
                        // objects do not animate in step.
                        renderAnimation(o_i_cur, o_x + canv.arr_i_short[17][i], o_y + canv.arr_i_byte[20][i], canv.global_tick + obj_type + obj_id, -1);
                    }
                }
            }
        }
        // After all items, text_new_ renders into the current buffer whenever
        // DrawText.i_S2D_ParamsIndex is positive.
        if(DrawText.i_S2D_ParamsIndex > 0)
            text_new_.renderString(buf_g[buf_cur]);
    }

    void renderUnit(int uns_cur, int un_x, int un_y)
    {
        int scr_x = un_x + un[uns_cur + 202];
        int scr_y = un_y + un[uns_cur + 303];
        int un_scen, usc_frame, scen_length;
        // The range test is the same as the (uns_cur-1)/50 test further down. Example: own_clan 1
        // accepts 51 to 100.
        boolean own_unit = (un[uns_cur + 1616] > 0) &&
                            (uns_cur > (50 * canv.own_clan) && uns_cur <= (50 * (canv.own_clan + 1)));
        // Drawn before the body so it sits underneath. Example: a misc_data value of 1 gives
        // sprite 1813.
        if (own_unit && (un[uns_cur + 2929] & 1) != 0)
            renderSprite(1811 + 3 - misc_data[misc_data_off[57] + un[uns_cur + 2323]], scr_x - 90, scr_y - 60);
        // Values of 10 or more map straight to scenario 231 + (value - 10), so 12 gives 233.
        // Smaller values use ai.getScen plus un[uns_cur + 404], with 8 more for types 0 to 3 when
        // un[uns_cur + 1414] is 0 and any low three bits of un[uns_cur + 2828] are set.
        if(un[uns_cur + 1414] >= 10)
            un_scen = un[uns_cur + 1414] - 10 + 231;
        else
        {
            un_scen = ai.getScen(un[uns_cur + 2323], un[uns_cur + 1414]) +
                ((((1 << un[uns_cur + 2323]) & 15) != 0 && un[uns_cur + 1414] == 0 &&
                    (un[uns_cur + 2828] & 7) != 0) ? 8 : 0) + un[uns_cur + 404];
        }
        // Frame count, inclusive of both ends.
        scen_length = canv.arr_i_short[12][un_scen] - canv.arr_i_short[11][un_scen] + 1;
        // A negative group_x means no rectangle. min and max make the corners order-free: group 5
        // and cursor 2 test 2..5 inclusive.
        boolean under_frame = (group_x >= 0 && own_unit &&
                (Math.min(group_x, cur_x) <= un[uns_cur] && Math.max(group_x, cur_x) >= un[uns_cur]) &&
                (Math.min(group_y, cur_y) <= un[uns_cur + 101] && Math.max(group_y, cur_y) >= un[uns_cur + 101]));
        // A frame counter past the scenario's length falls back to the first frame. Example:
        // length 4 with counter 6 gives frame 0.
        usc_frame = canv.arr_i_short[11][un_scen] +
            (un[uns_cur + 1313] < scen_length ? un[uns_cur + 1313] : (byte) 0);
        renderUnitFrame(uns_cur, canv.arr_i_short[13][usc_frame], scr_x + canv.arr_i_byte[15][usc_frame], scr_y + canv.arr_i_byte[16][usc_frame], uns_cur >= 51);
        if(un[uns_cur + 1616] > 0 && (uns_cur-1)/50 == canv.own_clan && 
            ((un[uns_cur + 2929] & 1) != 0 || cur_dyn == uns_cur || under_frame))
        {
            // The frame sprite is picked from the maximum value m as (m - 30)/12. Example: m 90
            // gives 5, so sprite 1859. Drawing it sets life_x and life_y, which the element below
            // needs, so it must come first.
            renderSprite(1854 + ((misc_data[misc_data_off[42] + un[uns_cur + 2323]] - 30) / 12), scr_x - 90, scr_y - 60);
            // Bar width scales with the current value. Example: m 90 and value 45 give (5*2 +
            // 12)*45/90 = 11.
            life_w = (((misc_data[misc_data_off[42] + un[uns_cur + 2323]] - 30) / 12) * 2 + 12) * un[uns_cur + 1616] / misc_data[misc_data_off[42] + un[uns_cur + 2323]];
            // Gives 0 to 2 while the value is at most m. Example: 44*3/90 = 1, so element 1398.
            // Elements 1397 to 1402 take their width from life_w.
            life_type = (un[uns_cur + 1616]-1)*3 / misc_data[misc_data_off[42] + un[uns_cur + 2323]];
            renderElement(1399 - life_type, life_x, life_y);
        }
        if (un[uns_cur + 1616] > 0)
        {
            if (cur_dyn == uns_cur && cur_dyn_sel_anim >= 0)
                renderAnimation(cur_dyn_sel_anim, scr_x, scr_y, Math.max(cur_dyn_tick, 0), -1);
            if (under_frame)
                renderAnimation((((1 << un[uns_cur + 2323]) & 0x403f) == 0) ? 254 : 253, scr_x, scr_y, Math.max(cur_dyn_tick, 0), -1);
        }
    }

    /**
     * Draws one body frame. Only parts whose arr_i_byte[13] bit is set in painting_flag are drawn.
     * img_change swaps image 8 for image 9 in renderElement while this runs.
     */
    void renderUnitFrame(int uns_cur, int un_cur, int un_x, int un_y, boolean img_change)
    {
        byte cur_tick, painting_flag = 7;
        rifle_img_change = img_change;

        // Bits 0 to 2 are always on. Each bit i of un[uns_cur + 2828] picks table 54 or 55, whose
        // i-th entry names one more bit to enable.
        for(int i = 0; i < 3; i++)
            painting_flag |= 1 << misc_data[misc_data_off[54 + ((un[uns_cur + 2828] >> i) & 1)] + i];
        for(int i = canv.arr_i_short[8][un_cur]; i <= canv.arr_i_short[9][un_cur]; i++)
        {
            if((painting_flag & (1 << canv.arr_i_byte[13][i])) != 0)
            {
                int un_i_cur = canv.arr_i_short[10][i];
                // A positive entry means the part follows another set of un values. Its image
                // index is shifted by the difference between that set's un value at offset 404 and
                // the unit's own.
                cur_tick = misc_data[misc_data_off[53] + canv.arr_i_byte[13][i]];
                if(cur_tick > 0)
                {
                    if(un[uns_cur + 2323] == 17) // unit type 17 draws no body
                        continue;
                    un_i_cur += un[cur_tick * 101 + 404 + uns_cur] - un[uns_cur + 404];
                }
                if(canv.arr_i_byte[12][i] == 0)
                    renderElement(un_i_cur, canv.arr_i_byte[10][i] + un_x, canv.arr_i_byte[11][i] + un_y);
                else if(canv.arr_i_byte[12][i] == 1)
                    renderSprite(un_i_cur, canv.arr_i_byte[10][i] + un_x, canv.arr_i_byte[11][i] + un_y);
                else if (canv.arr_i_byte[13][i] <= 2)
                    renderAnimation(un_i_cur, un_x + canv.arr_i_byte[10][i], un_y + canv.arr_i_byte[11][i], canv.global_tick + uns_cur, -1);
                else if (un[cur_tick * 101 + 2525 + uns_cur] <= canv.arr_i_short[6][un_i_cur] - canv.arr_i_short[5][un_i_cur])
                {
                    // Clears the bit named in table 54 at position (bit - 3), so later parts on
                    // that bit are skipped in this frame.
                    painting_flag &= ~(1 << misc_data[misc_data_off[54] + canv.arr_i_byte[13][i] - 3]);
                    renderAnimation(un_i_cur, un_x + canv.arr_i_byte[10][i], un_y + canv.arr_i_byte[11][i], un[cur_tick * 101 + 2525 + uns_cur], -1);
                }
            }
        }
        // Reset so elements drawn outside this frame keep the unswapped image.
        rifle_img_change = false;
    }

    /**
     * Uses the same scenario and frame choice as renderUnit, without the 231-based scenarios or
     * the +8 shift.
     */
    void renderUnitFlame(int uns_cur, int un_x, int un_y)
    {
        int scr_x = un_x + un[uns_cur + 202];
        int scr_y = un_y + un[uns_cur + 303];
        int un_scen = ai.getScen(un[uns_cur + 2323], un[uns_cur + 1414]) + un[uns_cur + 404];
        int scen_length = canv.arr_i_short[12][un_scen] - canv.arr_i_short[11][un_scen] + 1;
        int usc_frame = canv.arr_i_short[11][un_scen] +
            (un[uns_cur + 1313] < scen_length ? un[uns_cur + 1313] : (byte) 0);
        for(int i = 0; i < 3; i++)
        {
            // For each of three slots, draws only when the type's misc_data entry is 10 and the
            // matching bit of un[uns_cur + 2828] is set.
            if(misc_data[misc_data_off[34] + (un[uns_cur + 2323] * 3) + i] == 10 && 
               (un[uns_cur + 2828] & (1 << i)) != 0)
                renderAnimation(59 + ((un[uns_cur + 2929] >> 7) & 1), scr_x + canv.arr_i_byte[15][usc_frame], scr_y + canv.arr_i_byte[16][usc_frame], un[i * 101 + 2525 + uns_cur], uns_cur);
        }
    }
    void renderAnimation(int an_cur, int an_x, int an_y, int an_tick, int un_id)
    {
        try
        {
            // The tick wraps over the frame span. Example: frames 100 to 103 and tick 10 give 100
            // + 10 % 4 = 102.
            int sprite_cur = canv.arr_i_short[5][an_cur] + an_tick % (canv.arr_i_short[6][an_cur] - canv.arr_i_short[5][an_cur] + 1);
            // Enables the position warp in renderElement for this one sprite.
            if(an_cur == 59)
            {
                firebat_anim_x = an_x;
                firebat_anim_orient = ai.fire_orient[un_id];
            }
            if(canv.arr_i_byte[9][sprite_cur] == 0)
                renderElement(canv.arr_i_short[7][sprite_cur], canv.arr_i_byte[7][sprite_cur] + an_x, canv.arr_i_byte[8][sprite_cur] + an_y);
            else
                renderSprite(canv.arr_i_short[7][sprite_cur], canv.arr_i_byte[7][sprite_cur] + an_x, canv.arr_i_byte[8][sprite_cur] + an_y);
            // -1000 is the value renderElement treats as off.
            firebat_anim_x = -1000; // switch the flame distortion off again
        }
        catch(Exception e){}
    }

    void renderSprite(int sprite_cur, int sprite_x, int sprite_y)
    {
        // Sprites from 2257 up are drawn only when PORT_SHADOWS is set.
        if(canv.PORT_SHADOWS || sprite_cur < 2257)
        {
            for(int per_cur = canv.arr_i_short[0][sprite_cur]; per_cur <= canv.arr_i_short[1][sprite_cur]; per_cur++)
            {
                int pe_i_cur = canv.arr_i_short[2][per_cur];
                // A part with arr_i_byte[6] of 0 is an element; any other value is a nested
                // sprite, drawn recursively.
                if(canv.arr_i_byte[6][per_cur] == 0)
                    renderElement(pe_i_cur, canv.arr_i_short[3][per_cur] + sprite_x, canv.arr_i_short[4][per_cur] + sprite_y);
                else
                    renderSprite(pe_i_cur, canv.arr_i_short[3][per_cur] + sprite_x, canv.arr_i_short[4][per_cur] + sprite_y);
                // remember where the life bar goes inside its frame sprite
                if(per_cur == canv.arr_i_short[0][sprite_cur] && sprite_cur >= 1854 && sprite_cur <= 1867)
                {
                    // The +1 puts the bar inside the frame's first part.
                    life_x = canv.arr_i_short[3][per_cur] + sprite_x + 1;
                    life_y = canv.arr_i_short[4][per_cur] + sprite_y + 1;
                }
            }
        }
    }

    void renderElement(int el_cur, int elem_x, int elem_y)
    {
        byte img_byte;
        int img_num, img_skind = 1;
        // Elements from 2095 up are drawn only when PORT_SHADOWS is set.
        if(canv.PORT_SHADOWS || el_cur < 2095)
        {
            img_byte = canv.arr_i_byte[0][el_cur];
            try
            {
                // Bytes are read unsigned, so stored values reach 255.
                img_num = img_byte & 255;
                if(firebat_anim_x > -1000)
                {
                    // y moves in proportion to the horizontal distance from firebat_anim_x. x
                    // scales about that point, using the element's half-width and 15 as the
                    // centre. Example: a factor of 100 leaves x unchanged.
                    elem_y += (elem_x - firebat_anim_x) * misc_data[misc_data_off[14] + 32 + firebat_anim_orient] / 100;
                    elem_x = firebat_anim_x + (elem_x - firebat_anim_x - 15 + (canv.arr_i_byte[3][el_cur] & 255) / 2) * 
                                    misc_data[misc_data_off[14] + firebat_anim_orient] / 100 - (canv.arr_i_byte[3][el_cur] & 255) / 2 + 15;
                }
                // Offsets are applied after the warp, so the warp works in unshifted coordinates.
                elem_x += dyn_dx + 15;
                elem_y += dyn_dy + 10;
                // move_element suppresses the canv.draw_dx and draw_dy shift.
                if(canv.PORT_DOUBLE_PAINT && !move_element)
                {
                    elem_x -= canv.draw_dx;
                    elem_y -= canv.draw_dy;
                }
                // Values 43 to 46 draw colour primitives, with the colour index in arr_i_byte[5].
                // Every other value is an image number.
                switch(img_num)
                {
                    case 43: // Draw color line
                        buf_g[buf_cur].setColor(Graph.COLOR[canv.arr_i_byte[5][el_cur] & 255]);
                        drawLine(buf_g[buf_cur], elem_x + (canv.arr_i_byte[1][el_cur] & 255), 
                                                 elem_y + (canv.arr_i_byte[2][el_cur] & 255), 
                                                 elem_x + (canv.arr_i_byte[3][el_cur] & 255), 
                                                 elem_y + (canv.arr_i_byte[4][el_cur] & 255));
                        break;
                    case 44: // Draw color rectangle without filling
                        buf_g[buf_cur].setColor(Graph.COLOR[canv.arr_i_byte[5][el_cur] & 255]);
                        drawRect(buf_g[buf_cur], elem_x + (canv.arr_i_byte[1][el_cur] & 255), 
                                                 elem_y + (canv.arr_i_byte[2][el_cur] & 255), 
                                                 canv.arr_i_byte[3][el_cur] & 255, 
                                                 canv.arr_i_byte[4][el_cur] & 255);
                        break;
                    case 45: // Draw color rectangle with filling
                        buf_g[buf_cur].setColor(Graph.COLOR[canv.arr_i_byte[5][el_cur] & 255]);                        
                        fillRect(buf_g[buf_cur], elem_x + (canv.arr_i_byte[1][el_cur] & 255), 
                                 elem_y + (canv.arr_i_byte[2][el_cur] & 255), 
                                 canv.arr_i_byte[3][el_cur] & 255, 
                                 canv.arr_i_byte[4][el_cur] & 255);
                        break;
                    case 46: // Draw color rectangle without filling
                        buf_g[buf_cur].setColor(Graph.COLOR[canv.arr_i_byte[5][el_cur] & 255]);
                        // Example: a stored width of 10 draws 40 pixels.
                        drawRect(buf_g[buf_cur], elem_x + ((canv.arr_i_byte[1][el_cur] & 255) << 2),
                                                 elem_y + ((canv.arr_i_byte[2][el_cur] & 255) << 2),
                                                 (canv.arr_i_byte[3][el_cur] & 255) << 2,
                                                 (canv.arr_i_byte[4][el_cur] & 255) << 2); // Multiplication by 4
                        break;
                    default: // If isn't color, it's picture
                        // With rifle_img_change set, image 8 becomes 8 + img_skind, which is 9.
                        // Elements 1397 to 1402 use life_w as the source width.
                        if ( !drawRegion(buf_g[buf_cur], canv.img[0][img_num+(img_num == 8 && rifle_img_change ? img_skind : 0)],
                         canv.arr_i_byte[1][el_cur] & 255,
                         canv.arr_i_byte[2][el_cur] & 255,
                         (el_cur < 1397 || el_cur > 1402 ? 
                             (canv.arr_i_byte[3][el_cur] & 255) :
                             life_w),
                         canv.arr_i_byte[4][el_cur] & 255,
                         elem_x, elem_y, 
                         20) )
                         ;
                        break;
                }
            }
            catch(Exception e)
            {             
            }
        }
    }

    /**
     * Every drawing call targets buf_g[buf_cur].
     */
    private Graphics[] buf_g;
    byte buf_cur;
    Ai ai;
    DrawText text_new_;
    /**
     * Signed byte; a negative value means no group rectangle is active.
     */
    byte group_x;
    byte group_y;
    byte cur_x;
    byte cur_y;
    private byte un[];
    short cur_dyn;
    /**
     * May be negative; callers clamp it to 0 before use as a tick.
     */
    byte cur_dyn_tick;
    int dyn_dx;
    int dyn_dy;
    /**
     * Set by renderUnit and read by renderElement, as the width for elements 1397 to 1402.
     */
    int life_w;
    /**
     * Set by renderSprite only when drawing the first part of sprites 1854 to 1867.
     */
    int life_x;
    int life_y;
    int life_type;
    short cur_dyn_sel_anim;
    boolean panel_is_text;
    boolean move_element;
    GreatCanvas canv;
    /**
     * -1000 means no warp. renderAnimation sets it only around animation 59.
     */
    private int firebat_anim_x = -1000;
    /**
     * Used both as an index offset into the misc_data table 14 and, at +32, as a second one.
     */
    private byte firebat_anim_orient;
    private boolean rifle_img_change;
    /**
     * Addressed as misc_data[misc_data_off[k] + index], where k picks a table.
     */
    private byte[] misc_data;
    private short[] misc_data_off;
    /**
     * Row 2, entries 0 to 8, are reset by renderObj before panel slot 15.
     */
    int [][] touch_coords;
}
