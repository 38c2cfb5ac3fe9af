package com.jalrorel.game.artofwar2.s1;

import com.jalrorel.game.artofwar2.Graphics;

public class Render {

    private byte[] un;
    short[] location;
    byte[] create_curr = new byte[6];
    byte[] wall_obj = new byte[2];
    byte[] building_radius = new byte[2];
    private byte[] misc_data;
    private short[] misc_data_off;
    private short[] mish_data;
    private short[] mish_data_off;
    private short[][] map_dynamic;
    short[] location_off;

    Ai ai;
    private Graphics[] buf_g;
    byte buf_cur;
    private byte[][] booms;
    private byte[][] map_boom;
    short cur_dyn;
    int dyn_dx;
    int dyn_dy;
    short panel_curr;
    byte cur_bu;
    int life_type;
    int life_w;
    int life_x;
    int life_y;
    short cur_dyn_sel_anim;
    byte cur_dyn_tick;

    GreatCanvas canv;

    void renderMain() {

        // Rows and columns start four cells before the screen so objects anchored off-screen whose
        // footprint reaches the screen still reach renderCell.
        for (int y = ai.scr_y - 4; y < ai.scr_y + ai.scr_h_curr + 2; y++) {
            if (y >= 0 && y < ai.map_h) {
                for (int x = ai.scr_x - 4; x < ai.scr_x + 16 + 1; x++) {
                    if (x >= 0 && x < ai.map_w) {

                        int fog_curr = 0;

                        // проверка соседних (только отрисовываемых) клеток
                        if (x < ai.scr_x - 1 || y < ai.scr_y - 1 || x >= ai.scr_x + 16 + 1 || y >= ai.scr_y + ai.scr_h_curr + 1) {

                        } else {
                            // Fog bits are packed 32 cells per int: x >> 5 picks the word and x &
                            // 0x1f the bit, so x = 37 reads bit 5 of word 1. A clear bit means the
                            // cell is unseen. PORT_FOG below 2 reads dark_fog, 2 reads
                            // dark_fog_cast, and 3 or more has no fog.
                            if ((canv.PORT_FOG< 2 && (canv.dark_fog[0][x >> 5][y] >> (x & 0x1f) & 1) == 0) || (canv.PORT_FOG == 2 && (canv.dark_fog_cast[x >> 5][y] >> (x & 0x1f) & 1) == 0)) {
                                fog_curr = 2;
                            } else if (canv.PORT_FOG< 2 && (canv.dark_fog[1][x >> 5][y] >> (x & 0x1f) & 1) == 0) {
                                fog_curr = 1;
                            }

                            if (canv.PORT_FOG< 3) {
                                if (fog_curr != 0) {
                                } else {
                                }
                            }
                        }

                        // Values 1..100 go to renderUnit. Everything else, including negative unit
                        // ids, walls and objects, goes to renderCell.
                        if (map_dynamic[y][x] < 1 || map_dynamic[y][x] > 100) {
                            renderCell(x, y, 1);
                        } else {

                            // отрисовка соседних юнитов (только отрисовываемых)
                            if (x < ai.scr_x - 1 || y < ai.scr_y - 1 || x >= ai.scr_x + 16 + 1 || y >= ai.scr_y + ai.scr_h_curr + 1) {

                            } else if (canv.PORT_FOG >= 3 || fog_curr == 0) {
                                renderUnit((int) map_dynamic[y][x], (x - ai.scr_x) * 30, (y - ai.scr_y) * 20);
                            }
                        }

                        // рисование взрывов
                        if ((canv.PORT_FOG< 3 && fog_curr >= 2) || x < ai.scr_x - 3 || y < ai.scr_y - 2 || x >= ai.scr_x + 16 || y >= ai.scr_y + ai.scr_h_curr) {

                        } else {
                            int boom;
                            // Booms on a cell form a linked list: map_boom holds the head index
                            // and booms[6] the next one, and a negative index ends it. The +2 and
                            // +3 match the bounds check above, so a cell at scr_x - 3, scr_y - 2
                            // maps to map_boom[0][0].
                            for (boom = map_boom[y - ai.scr_y + 2][x - ai.scr_x + 3]; boom >= 0; boom = (int) booms[6][boom]) {
                                renderAnimation(booms[0][boom], (x - ai.scr_x) * 30 + (int) booms[4][boom], (y - ai.scr_y) * 20 + (int) booms[5][boom], (int) booms[1][boom], -1);
                            }
                        }

                        // проверка соседних клеток для отрисовки
                        if (x < ai.scr_x - 1 || y < ai.scr_y - 1 || x >= ai.scr_x + 16 + 1 || y >= ai.scr_y + ai.scr_h_curr + 1) {

                        } else {

                            // Рисование пожара
                            if (canv.PORT_FOG< 3 && fog_curr != 0) {

                            } else {
                                if (x < ai.scr_x - 1 || y < ai.scr_y - 1 || x > ai.scr_x + 16 || y > ai.scr_y + ai.scr_h_curr) {

                                } else {
                                    renderFire(x - ai.scr_x, y - ai.scr_y);
                                }
                            }

                            if (panel_curr != 135 || un[-cur_dyn + 6161] != x || un[-cur_dyn + 6262] != y) {

                            } else {
                                renderSprite(1830, (x - ai.scr_x) * 30 - 90, (y - ai.scr_y) * 20 - 60);
                            }

                            // Рисование дальнего обзора
                            if (canv.PORT_FOG< 2 && fog_curr == 1) {
                                renderSprite(1852 + canv.PORT_FOG, (x - ai.scr_x) * 30 - 90, (y - ai.scr_y) * 20 - 60);
                            }
                        }
                    }
                }

            }
        }

        //Рисование радиуса для зданий
        if (cur_bu >= 0) {
            buf_g[buf_cur].setColor(0xff00);
            // Own clan entries are ids own_clan*50+1 to (own_clan+1)*50, so clan 1 covers 51..100.
            // This matches (id - 1) / 50 in renderCell1.
            for (int bu = canv.own_clan * 50 + 1; bu <= (canv.own_clan + 1) * 50; bu++) {
                // Adding 1 and masking with 0xff turns both 0 and -1 (0xff) into values of at most
                // 1, so both are skipped.
                if ((0xff & (1 + un[bu + 5454])) <= 1 || (un[bu + 6060] & 1) != 0 || misc_data[misc_data_off[94] + un[bu + 5656]] % 3 != 0) {
                    continue;
                }
                // Each of the 20 segments joins point seg to point seg+1. That takes 21 x,y pairs
                // from mish_data_off[8], scaled by building_radius/20 around the cell centre (+15,
                // +10).
                for (int seg = 0; seg < 20; seg++) {
                    drawLine(buf_g[buf_cur],
                            dyn_dx + 15 + (un[bu + 5252] - ai.scr_x) * 30 + (int) (mish_data[mish_data_off[8] + seg * 2] * building_radius[canv.own_clan]) / 20,
                            dyn_dy + 10 + (un[bu + 5353] - ai.scr_y) * 20 + (int) (mish_data[mish_data_off[8] + seg * 2 + 1] * building_radius[canv.own_clan]) / 20,
                            dyn_dx + 15 + (un[bu + 5252] - ai.scr_x) * 30 + (int) (mish_data[mish_data_off[8] + seg * 2 + 2] * building_radius[canv.own_clan]) / 20,
                            dyn_dy + 10 + (un[bu + 5353] - ai.scr_y) * 20 + (int) (mish_data[mish_data_off[8] + seg * 2 + 3] * building_radius[canv.own_clan]) / 20);

                }

            }

        }
        // Fog is drawn last so it covers the units, booms and fire drawn above.
        if (canv.PORT_FOG< 3) {
            renderFog();
        }
    }

    /**
     * Fully dark cells are merged into one black rectangle per horizontal run instead of one fill
     * per cell.
     */
    void renderFog() {
        boolean fog_to_draw = false;
        int fog_x = 0;

        for (int y = ai.scr_y - 1; y < ai.scr_y + ai.scr_h_curr + 1; y++) {
            if (y >= 0 && y < ai.map_h) {
                for (int x = ai.scr_x - 1; x < ai.scr_x + 16 + 1; x++) {
                    if (x >= 0) {

                        // Reaching the map's right edge closes an open run through column x, one
                        // column past the last map cell.
                        if (x >= ai.map_w) {
                            if (fog_to_draw) {
                                int cells_count = x - fog_x + 1;
                                buf_g[buf_cur].setColor(0);
                                fillRect(buf_g[buf_cur], dyn_dx + 15 + (fog_x - ai.scr_x) * 30, dyn_dy + 10 + (y - ai.scr_y) * 20, cells_count * 30, 20);
                                fog_to_draw = false;
                            }
                        } else {

                            int fog_state = 0;
                            int fog_curr = 0;

                            if ((canv.PORT_FOG< 2 && (canv.dark_fog[0][x >> 5][y] >> (x & 0x1f) & 1) == 0) || (canv.PORT_FOG == 2 && (canv.dark_fog_cast[x >> 5][y] >> (x & 0x1f) & 1) == 0)) {
                                fog_state = 2;
                            } else if (canv.PORT_FOG< 2 && (canv.dark_fog[1][x >> 5][y] >> (x & 0x1f) & 1) == 0) {
                                fog_state = 1;
                            }
                            fog_curr = fog_state;
                            if (fog_curr == 2 && !fog_to_draw) {
                                fog_to_draw = true;
                                fog_x = x;
                            }
                            // A run ends at the first non-dark cell, which is excluded, or at the
                            // last drawn column, which is included. fog_x = 3 with column 6 lit
                            // fills 3 cells.
                            if (fog_curr < 2 || x + 1 >= ai.scr_x + 16 + 1) {
                                if (fog_to_draw) {
                                    int cells_count = (x - fog_x) + ((fog_curr != 2) ? 0 : 1);
                                    buf_g[buf_cur].setColor(0);
                                    fillRect(buf_g[buf_cur], dyn_dx + 15 + (fog_x - ai.scr_x) * 30, dyn_dy + 10 + (y - ai.scr_y) * 20, cells_count * 30, 20);
                                    fog_to_draw = false;
                                }
                            }
                        }
                    }
                }

            }
        }

        // Only in PORT_FOG 0 does a dark cell with a non-dark 4-neighbour get an edge sprite. The
        // neighbour checks stay inside the map.
        if (canv.PORT_FOG== 0) {
            for (int y = ai.scr_y - 1; y < ai.scr_y + ai.scr_h_curr + 1; y++) {
                if (y >= 0 && y < ai.map_h) {
                    for (int x = ai.scr_x - 1; x < ai.scr_x + 16 + 1; x++) {
                        if (x >= 0 && x < ai.map_w) {
                            if ((canv.dark_fog[0][x >> 5][y] >> (x & 0x1f) & 1) == 0) {
                                if (x > 0 && (canv.dark_fog[0][(x - 1) >> 5][y] >> ((x - 1) & 0x1f) & 1) != 0 || x < ai.map_w - 1 && (canv.dark_fog[0][(x + 1) >> 5][y] >> ((x + 1) & 0x1f) & 1) != 0 || y > 0 && (canv.dark_fog[0][x >> 5][y - 1] >> (x & 0x1f) & 1) != 0 || y < ai.map_h - 1 && (canv.dark_fog[0][x >> 5][y + 1] >> (x & 0x1f) & 1) != 0) {
                                    renderSprite(1851, (x - ai.scr_x) * 30 - 90, (y - ai.scr_y) * 20 - 60);
                                }
                            }
                        }
                    }

                }
            }

        }
    }

    void renderCell(int x, int y, int layer) {
        boolean is_unit = false;
        // A negative map value is a unit, and its negation indexes un.
        if (-map_dynamic[y][x] >= 1 && -map_dynamic[y][x] <= 100) {
            is_unit = true;
        }
        boolean is_wall = false;
        if (map_dynamic[y][x] >= 1001 && map_dynamic[y][x] <= 1200) {
            is_wall = true;
        }
        boolean is_obj = false;
        if (map_dynamic[y][x] >= 128) {
            is_obj = true;
        }

        int current = -1;
        if (is_unit) {
            current = un[-map_dynamic[y][x] + 5656];
        } else if (is_wall) {
            // This gives 15 for wall values 1001..1050 and 16 for 1051..1100. For example, 1060
            // gives 59 / 50 = 1, so 16.
            current = 15 + (map_dynamic[y][x] - 1001) % 100 / 50;
        } else if (is_obj && map_dynamic[y][x] - 128 >= location_off[14]) {
            current = location[map_dynamic[y][x] - 128];
        }

        boolean no_vision = false;
        if ((layer == 1) && ((canv.PORT_FOG< 2 && (canv.dark_fog[0][x >> 5][y] >> (x & 0x1f) & 1) == 0) || ((canv.PORT_FOG == 2) && (canv.dark_fog_cast[x >> 5][y] >> (x & 0x1f) & 1) == 0))) {
            no_vision = true;
        }

        // Off-screen cells are skipped unless the type's width (arr_i_byte[18]) or height
        // (arr_i_byte[19]) reaches back onto the screen.
        if ((x < ai.scr_x - 1 || y < ai.scr_y - 1 || y >= ai.scr_y + ai.scr_h_curr + 1) && (current < 0 || x < ai.scr_x - canv.arr_i_byte[18][current] || y <= ai.scr_y - canv.arr_i_byte[19][current])) {
            return;
        }
        if (no_vision) {
            if (current < 0 || is_wall) {
                return;
            }

            // A multi-cell object stays hidden only if every cell of its footprint is dark. On
            // layer 1 the scan also starts one row above, except on row 0.
            for (int ix = 0; ix < canv.arr_i_byte[18][current] && no_vision; ix++) {
                for (int iy = y <= 0 ? 0 : -layer; iy < canv.arr_i_byte[19][current] && no_vision; iy++) {
                    no_vision = (canv.PORT_FOG< 2 && (canv.dark_fog[0][x + ix >> 5][y + iy] >> (x + ix & 0x1f) & 1) == 0) || ((canv.PORT_FOG == 2) && (canv.dark_fog_cast[x + ix >> 5][y + iy] >> (x + ix & 0x1f) & 1) == 0);
                }

            }

            if (no_vision) {
                return;
            }
        }

        if (is_unit) {
            if ((canv.PORT_FOG< 2 && (canv.dark_fog[1][x >> 5][y] >> (x & 0x1f) & 1) != 0) || ((canv.PORT_FOG == 2) && (canv.dark_fog_cast[x >> 5][y] >> (x & 0x1f) & 1) != 0) || (canv.PORT_FOG> 2)) {
                // Bit 2 of the unit flags marks it as handled, so the whole unit is drawn once
                // from its anchor cell into buffer 0. buf_cur is then left equal to layer.
                if ((un[-map_dynamic[y][x] + 6060] & 2) == 0 && (un[-map_dynamic[y][x] + 6363] != x || un[-map_dynamic[y][x] + 6464] != y || layer != 0)) {
                    buf_cur = 0;
                    renderObj(current, (un[-map_dynamic[y][x] + 6363] - ai.scr_x) * 30 - dyn_dx, (un[-map_dynamic[y][x] + 6464] - ai.scr_y) * 20 - dyn_dy, 0, -map_dynamic[y][x]);
                    buf_cur = (byte) layer;
                }
                un[-map_dynamic[y][x] + 6060] |= 2;
            }
            // The anchor cell of a marked unit draws the layer pass and overlays.
            if (un[-map_dynamic[y][x] + 6363] != x || un[-map_dynamic[y][x] + 6464] != y || (un[-map_dynamic[y][x] + 6060] & 2) == 0) {
            } else {
                renderCell1(x, y, layer, current);
            }
        } else if (is_wall) {
            renderObj(wall_obj[map_dynamic[y][x] / 1101] + (map_dynamic[y][x] - 1001) % 100 / 20, (x - ai.scr_x) * 30, (y - ai.scr_y) * 20, layer, 0);
        } else if (is_obj) {
            if (map_dynamic[y][x] - 128 < location_off[14]) {
                if (layer == 1) {
                    renderSprite(location[map_dynamic[y][x] - 128], (x - ai.scr_x) * 30, (y - ai.scr_y) * 20);
                }
            } else {
                renderObj(location[map_dynamic[y][x] - 128], (x - ai.scr_x) * 30, (y - ai.scr_y) * 20, layer, 0);
            }
        }
    }

    void renderCell1(int x, int y, int layer, int current) {
        renderObj(current, (x - ai.scr_x) * 30, (y - ai.scr_y) * 20, layer, -map_dynamic[y][x]);
        if (layer == 1 && (0xff & un[-map_dynamic[y][x] + 5454] + 1) > 1) {
            int i = 0;
            // This is the bar length in pixels. A capacity of 100 gives 30 and 170 gives (70 / 35)
            // * 10 + 30 = 50.
            int bu_c_limit = ((misc_data[misc_data_off[59] + current] & 0xff) - 100) / 35 * 10 + 30;
            int el_w = canv.arr_i_byte[3][1399] & 0xff;
            // A unit's clan is (id - 1) / 50.
            if (cur_dyn == map_dynamic[y][x] && (-map_dynamic[y][x] - 1) / 50 == canv.own_clan || (un[-map_dynamic[y][x] + 6060] & 1) != 0) {
                renderSprite(1863 + ((misc_data[misc_data_off[59] + current] & 0xff) - 100) / 35, (x - ai.scr_x) * 30 + (canv.arr_i_byte[18][current] * 15) - 90, (y - ai.scr_y) * 20 - 60);
                // Flag bit 1 selects element 1401. Otherwise the element moves from 1399 toward
                // 1397 as the value rises: 100 of 100 gives 1399 - 297 / 100 = 1397.
                life_type = ((un[-map_dynamic[y][x] + 6060] & 1) != 0) ? 1401 : 1399 - (((un[-map_dynamic[y][x] + 5454] & 0xff) - 1) * 3) / (misc_data[misc_data_off[59] + current] & 0xff);
                // For example, 50 of 100 with a limit of 50 gives 25 pixels.
                int bar_len = ((un[-map_dynamic[y][x] + 5454] & 0xff) * bu_c_limit) / (misc_data[misc_data_off[59] + current] & 0xff);
                life_w = el_w;
                // The bar is drawn as whole el_w pieces and then one piece with life_w set to the
                // remainder. For example, 25 with el_w 8 gives three pieces plus a 1-pixel piece
                // at offset 24.
                for (; i < bar_len / life_w; i++) {
                    renderElement(life_type, life_x + life_w * i, life_y);
                }

                // The final piece is placed at el_w * i because life_w has just been changed.
                life_w = bar_len % life_w;
                renderElement(life_type, life_x + el_w * i, life_y);
            }
            if (un[-map_dynamic[y][x] + 6868] >= 0 && (-map_dynamic[y][x] - 1) / 50 == canv.own_clan && (misc_data[misc_data_off[94] + current] > 0 || current == 4 || current == 12)) {
                byte unit_curr = 0;
                if (current != 4 && current != 12) {
                    unit_curr = ai.un_types_curr[misc_data[misc_data_off[misc_data[misc_data_off[94] + current] * 2 + 95] + misc_data[misc_data_off[misc_data[misc_data_off[94] + current] * 2 + 96] + create_curr[misc_data[misc_data_off[94] + current]]] + un[-map_dynamic[y][x] + 6868]]];
                }
                renderSprite(1863 + ((misc_data[misc_data_off[59] + current] & 0xff) - 100) / 35, (x - ai.scr_x) * 30 + (canv.arr_i_byte[18][current] * 15) - 90, ((y - ai.scr_y) * 20 - 60) + 5);
                // Types 4 and 12 take the divisor from the unit's own byte. The others use the
                // table value times bu_counter_limit / 10.
                int bar_len = (bu_c_limit * un[-map_dynamic[y][x] + 6565]) / ((current != 4 && current != 12) ? (misc_data[misc_data_off[42] + unit_curr] * ai.bu_counter_limit[misc_data[misc_data_off[94] + current]]) / 10 : (int) un[-map_dynamic[y][x] + 6767]);
                life_w = el_w;
                for (i = 0; i < bar_len / life_w; i++) {
                    renderElement(1400, life_x + life_w * i, life_y);
                }

                life_w = bar_len % life_w;
                renderElement(1400, life_x + el_w * i, life_y);
            }
            if (un[-map_dynamic[y][x] + 7171] == 0) {
                // Adding the id to global_tick keeps units' animations out of step.
                renderAnimation(269, (un[-map_dynamic[y][x] + 6363] - ai.scr_x) * 30 + (canv.arr_i_byte[18][current] - 1) * 15, (un[-map_dynamic[y][x] + 6464] - ai.scr_y) * 20 + (canv.arr_i_byte[19][current] - 1) * 10, -map_dynamic[y][x] + canv.global_tick, -1);
            }
            // These are four corner pieces on the footprint's corners: top-left, top-right,
            // bottom-left and bottom-right. A negative cur_dyn_tick draws them as static sprites.
            if (cur_dyn == map_dynamic[y][x] && cur_dyn_sel_anim >= 0) {
                if (cur_dyn_tick >= 0) {

                    renderAnimation(cur_dyn_sel_anim, (un[-map_dynamic[y][x] + 6363] - ai.scr_x) * 30, (un[-map_dynamic[y][x] + 6464] - ai.scr_y) * 20, cur_dyn_tick, -1);
                    renderAnimation(cur_dyn_sel_anim + 1, (un[-map_dynamic[y][x] + 6363] + canv.arr_i_byte[18][current] - 1 - ai.scr_x) * 30, (un[-map_dynamic[y][x] + 6464] - ai.scr_y) * 20, cur_dyn_tick, -1);
                    renderAnimation(cur_dyn_sel_anim + 2, (un[-map_dynamic[y][x] + 6363] - ai.scr_x) * 30, (un[-map_dynamic[y][x] + 6464] + canv.arr_i_byte[19][current] - 1 - ai.scr_y) * 20, cur_dyn_tick, -1);
                    renderAnimation(cur_dyn_sel_anim + 3, (un[-map_dynamic[y][x] + 6363] + canv.arr_i_byte[18][current] - 1 - ai.scr_x) * 30, (un[-map_dynamic[y][x] + 6464] + canv.arr_i_byte[19][current] - 1 - ai.scr_y) * 20, cur_dyn_tick, -1);
                } else {
                    renderSprite(cur_dyn_sel_anim, (un[-map_dynamic[y][x] + 6363] - ai.scr_x) * 30, (un[-map_dynamic[y][x] + 6464] - ai.scr_y) * 20);
                    renderSprite(cur_dyn_sel_anim + 1, (un[-map_dynamic[y][x] + 6363] + canv.arr_i_byte[18][current] - 1 - ai.scr_x) * 30, (un[-map_dynamic[y][x] + 6464] - ai.scr_y) * 20);
                    renderSprite(cur_dyn_sel_anim + 2, (un[-map_dynamic[y][x] + 6363] - ai.scr_x) * 30, (un[-map_dynamic[y][x] + 6464] + canv.arr_i_byte[19][current] - 1 - ai.scr_y) * 20);
                    renderSprite(cur_dyn_sel_anim + 3, (un[-map_dynamic[y][x] + 6363] + canv.arr_i_byte[18][current] - 1 - ai.scr_x) * 30, (un[-map_dynamic[y][x] + 6464] + canv.arr_i_byte[19][current] - 1 - ai.scr_y) * 20);
                }
            }
        }
    }
}
