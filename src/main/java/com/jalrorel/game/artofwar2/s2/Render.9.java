package com.jalrorel.game.artofwar2.s2;

import com.jalrorel.game.artofwar2.Graphics;

/*
 * Map drawing: the main render pass, fog of war, per-cell drawing and building overlays.
 */
public class Render {
    Ai ai;
    short[] location;
    short[] location_off;
    short panel_curr;

    byte[] create_curr = new byte[6];
    GreatCanvas canv;
    byte[] wall_obj = new byte[2];
    byte cur_bu;
    private short[][] map_dynamic;
    private byte[][] map_boom;
    private byte[][] booms;
    byte buf_cur;
    private Graphics[] buf_g;
    int dyn_dx;
    int dyn_dy;
    short cur_dyn_sel_anim;
    private short[] mish_data;
    private short[] mish_data_off;
    private byte[] misc_data;
    private short[] misc_data_off;
    short cur_dyn;
    private byte[] un;
    byte cur_dyn_tick;
    byte[] building_radius = new byte[2];
    int life_type;
    int life_x;
    int life_y;
    int life_w;

    void renderMain() {
        int i;
        // The loop starts four cells outside the screen so objects anchored off-screen still show
        // their visible part. Fog is only worked out for the screen plus a one-cell border, and
        // fog_curr stays 0 elsewhere.
        for (int y = ai.scr_y - 4; y < ai.scr_y + ai.scr_h_curr + 2; y++) {
            if (y >= 0 && y < ai.map_h) {
                for (int x = ai.scr_x - 4; x < ai.scr_x + 8 + 1; x++) {
                    if (x >= 0 && x < ai.map_w) {
                        // 2 - unexplored, 1 - explored but not visible, 0 - visible
                        int fog_curr = 0;
                        if (x >= ai.scr_x - 1 && y >= ai.scr_y - 1 && x < ai.scr_x + 8 + 1 && y < ai.scr_y + ai.scr_h_curr + 1) {
                            // Fog bits are packed 32 columns per int, so column x is bit x & 31 of
                            // word x >> 5; x = 37 reads bit 5 of word 1. With PORT_FOG below 2,
                            // dark_fog[0] marks explored cells and dark_fog[1] visible ones. At 2
                            // only dark_fog_cast is read, and from 3 on every cell counts as
                            // visible.
                            if ((canv.PORT_FOG < 2 && ((canv.dark_fog[0][x >> 5][y] >> (x & 31)) & 1) == 0) || (canv.PORT_FOG == 2 && ((canv.dark_fog_cast[x >> 5][y] >> (x & 31)) & 1) == 0)) {
                                fog_curr = 2;
                            } else if (canv.PORT_FOG >= 2 || ((canv.dark_fog[1][x >> 5][y] >> (x & 31)) & 1) != 0) {
                                fog_curr = 0;
                            } else {
                                fog_curr = 1;
                            }
                            if (canv.PORT_FOG < 3 && fog_curr == 0) {
                            }
                        }
                        // Units are drawn only inside the bordered screen and, while fog is on,
                        // only on visible cells. Everything else goes through renderCell on layer
                        // 1.
                        if (map_dynamic[y][x] < 1 || map_dynamic[y][x] > 100) {
                            renderCell(x, y, 1);
                        } else if (x >= ai.scr_x - 1 && y >= ai.scr_y - 1 && x < ai.scr_x + 8 + 1 && y < ai.scr_y + ai.scr_h_curr + 1 && !(canv.PORT_FOG < 3 && fog_curr != 0)) {
                            renderUnit(map_dynamic[y][x], (x - ai.scr_x) * 30, (y - ai.scr_y) * 20);
                        }
                        if ((canv.PORT_FOG >= 3 || fog_curr < 2) && x >= ai.scr_x - 3 && y >= ai.scr_y - 2 && x < ai.scr_x + 8 && y < ai.scr_y + ai.scr_h_curr) {
                            // explosions linked into a list per screen cell
                            for (i = map_boom[y - ai.scr_y + 2][x - ai.scr_x + 3]; i >= 0; i = booms[6][i]) {
                                renderAnimation(booms[0][i], ((x - ai.scr_x) * 30) + booms[4][i], ((y - ai.scr_y) * 20) + booms[5][i], booms[1][i], -1);
                            }
                        }
                        if (x >= ai.scr_x - 1 && y >= ai.scr_y - 1 && x < ai.scr_x + 8 + 1 && y < ai.scr_y + ai.scr_h_curr + 1) {
                            if ((canv.PORT_FOG >= 3 || fog_curr == 0) && x >= ai.scr_x - 1 && y >= ai.scr_y - 1 && x <= ai.scr_x + 8 && y <= ai.scr_y + ai.scr_h_curr) {
                                renderFire(x - ai.scr_x, y - ai.scr_y);
                            }
                            // Here cur_dyn is a negated building index, and the marker goes on the
                            // cell stored at 6161/6262.
                            if (panel_curr == 135 && un[-cur_dyn + 6161] == x && un[-cur_dyn + 6262] == y) {
                                renderSprite(30 + 1800, ((x - ai.scr_x) * 30) - 90, ((y - ai.scr_y) * 20) - 60);
                            }
                            // Explored but not visible cells get a shading sprite, one per
                            // PORT_FOG value 0 or 1.
                            if (canv.PORT_FOG < 2 && fog_curr == 1) {
                                renderSprite(canv.PORT_FOG + 1852, ((x - ai.scr_x) * 30) - 90, ((y - ai.scr_y) * 20) - 60);
                            }
                        }
                    }
                }
            }
        }

        if (cur_bu >= 0) {
            // outline the influence radius of the own clan's buildings
            buf_g[buf_cur].setColor(65280);
            // Clan c owns slots c*50+1 to (c+1)*50, e.g. 51..100 for clan 1.
            for (i = (canv.own_clan * 50) + 1; i <= (canv.own_clan + 1) * 50; i++) {
                // Only buildings whose byte at 5454 is neither 0 nor -1, whose flag bit 1 is clear
                // and whose misc_data entry at 94 is a multiple of 3 get an outline.
                if (((un[i + 5454] + 1) & 255) > 1 && (un[i + 6060] & 1) == 0 && misc_data[misc_data_off[94] + un[i + 5656]] % 3 == 0) {
                    // Twenty segments join consecutive points of the table at mish_data_off[8], so
                    // it needs 21 x,y pairs. Each point is scaled by building_radius / 20 and
                    // centred on the cell, since 15 and 10 are half a cell.
                    for (int j = 0; j < 20; j++) {
                        Graphics graphics = buf_g[buf_cur];
                        int i1 = dyn_dx + 15 + (un[i + 5252] - ai.scr_x) * 30;
                        int i2 = mish_data[mish_data_off[8] + j * 2] * building_radius[canv.own_clan] / 20 + i1;
                        int i3 = dyn_dy + 10 + (un[i + 5353] - ai.scr_y) * 20;
                        int i4 = mish_data[mish_data_off[8] + j * 2 + 1] * building_radius[canv.own_clan] / 20 + i3;
                        int i5 = dyn_dx + 15 + (un[i + 5252] - ai.scr_x) * 30;
                        int i6 = mish_data[mish_data_off[8] + j * 2 + 2] * building_radius[canv.own_clan] / 20 + i5;
                        int i7 = dyn_dy + 10 + (un[i + 5353] - ai.scr_y) * 20;
                        drawLine(graphics, i2, i4, i6, mish_data[mish_data_off[8] + j * 2 + 3] * building_radius[canv.own_clan] / 20 + i7);
                    }
                }
            }
        }
        // The black fill comes last so it covers everything drawn above.
        if (canv.PORT_FOG < 3) {
            renderFog();
        }
    }

    /**
     * Covers unexplored cells in black, joining each horizontal run into one rectangle.
     */
    void renderFog() {
        int fog_curr;
        boolean fog_to_draw = false;
        int fog_x = 0;
        for (int y = ai.scr_y - 1; y < ai.scr_y + ai.scr_h_curr + 1; y++) {
            if (y >= 0 && y < ai.map_h) {
                for (int x = ai.scr_x - 1; x < ai.scr_x + 8 + 1; x++) {
                    if (x >= 0) {
                        if (x >= ai.map_w) {
                            // Past the right map edge an open run is flushed once, and its width
                            // counts cell x as well.
                            if (fog_to_draw) {
                                int cells_count = (x - fog_x) + 1;
                                buf_g[buf_cur].setColor(0);
                                fillRect(buf_g[buf_cur], ((fog_x - ai.scr_x) * 30) + dyn_dx + 15, ((y - ai.scr_y) * 20) + dyn_dy + 10, cells_count * 30, 20);
                                fog_to_draw = false;
                            }
                        } else {
                            if ((canv.PORT_FOG < 2 && ((canv.dark_fog[0][x >> 5][y] >> (x & 31)) & 1) == 0) || (canv.PORT_FOG == 2 && ((canv.dark_fog_cast[x >> 5][y] >> (x & 31)) & 1) == 0)) {
                                fog_curr = 2;
                            } else if (canv.PORT_FOG >= 2 || ((canv.dark_fog[1][x >> 5][y] >> (x & 31)) & 1) != 0) {
                                fog_curr = 0;
                            } else {
                                fog_curr = 1;
                            }
                            // unexplored cells in a row are filled as one rectangle
                            if (fog_curr == 2 && !fog_to_draw) {
                                fog_to_draw = true;
                                fog_x = x;
                            }
                            // A run closes on the first cell that is not unexplored, which is left
                            // out of the width, or on the last screen column, which is counted. A
                            // run from column 3 closed by column 6 fills 3 cells, 90 pixels.
                            if ((fog_curr < 2 || x + 1 >= ai.scr_x + 8 + 1) && fog_to_draw) {
                                int cells_count = (x - fog_x) + (fog_curr == 2 ? 1 : 0);
                                buf_g[buf_cur].setColor(0);
                                fillRect(buf_g[buf_cur], ((fog_x - ai.scr_x) * 30) + dyn_dx + 15, ((y - ai.scr_y) * 20) + dyn_dy + 10, cells_count * 30, 20);
                                fog_to_draw = false;
                            }
                        }
                    }
                }
            }
        }
        // Unexplored cells with an explored neighbour in any of the four directions get an edge
        // sprite.
        if (canv.PORT_FOG == 0) {
            // soften the border between unexplored and explored cells
            for (int y = ai.scr_y - 1; y < ai.scr_y + ai.scr_h_curr + 1; y++) {
                if (y >= 0 && y < ai.map_h) {
                    for (int x = ai.scr_x - 1; x < ai.scr_x + 8 + 1; x++) {
                        if (x >= 0 && x < ai.map_w && ((canv.dark_fog[0][x >> 5][y] >> (x & 31)) & 1) == 0 && ((x > 0 && ((canv.dark_fog[0][(x - 1) >> 5][y] >> ((x - 1) & 31)) & 1) != 0) || ((x < ai.map_w - 1 && ((canv.dark_fog[0][(x + 1) >> 5][y] >> ((x + 1) & 31)) & 1) != 0) || ((y > 0 && ((canv.dark_fog[0][x >> 5][y - 1] >> (x & 31)) & 1) != 0) || (y < ai.map_h - 1 && ((canv.dark_fog[0][x >> 5][y + 1] >> (x & 31)) & 1) != 0))))) {
                            renderSprite(51 + 1800, ((x - ai.scr_x) * 30) - 90, ((y - ai.scr_y) * 20) - 60);
                        }
                    }
                }
            }
            return;
        }
    }

    /**
     * On layer 1 an unexplored cell is skipped unless some covered cell of a larger object is
     * explored.
     */
    void renderCell(int x, int y, int layer) {
        boolean dark_fogged;
        // Cell codes: 1..100 are units, -1..-100 buildings (the negated value indexes un),
        // 1001..1200 walls, and other values from 128 up objects at location[value - 128]. Walls
        // also pass the >= 128 test, so they must be checked first.
        boolean is_bu = map_dynamic[y][x] <= -1 && map_dynamic[y][x] >= -100;
        boolean is_wall = map_dynamic[y][x] >= 1001 && map_dynamic[y][x] <= 1200;
        boolean is_obj = map_dynamic[y][x] >= 128;
        int obj_type = is_bu ? un[-map_dynamic[y][x] + 5656] : is_wall ? (((map_dynamic[y][x] - 1001) % 100) / 50) + 15 : (is_obj && (map_dynamic[y][x] - 128) >= location_off[14]) ? location[map_dynamic[y][x] - 128] : -1;
        if (layer == 1 && ((canv.PORT_FOG < 2 && ((canv.dark_fog[0][x >> 5][y] >> (x & 31)) & 1) == 0) || (canv.PORT_FOG == 2 && ((canv.dark_fog_cast[x >> 5][y] >> (x & 31)) & 1) == 0))) {
            dark_fogged = true;
        } else {
            dark_fogged = false;
        }
        // Cells left of or above the screen still draw when an object's footprint, arr_i_byte[18]
        // wide and [19] high, reaches into view.
        if ((x >= ai.scr_x - 1 && y >= ai.scr_y - 1 && y < ai.scr_y + ai.scr_h_curr + 1) || (obj_type >= 0 && x >= ai.scr_x - canv.arr_i_byte[18][obj_type] && y > ai.scr_y - canv.arr_i_byte[19][obj_type])) {
            if (dark_fogged) {
                if (obj_type < 0 || is_wall) {
                    return;
                }
                // an object is hidden only if every cell it covers is unexplored
                for (int i = 0; i < canv.arr_i_byte[18][obj_type] && dark_fogged; i++) {
                    for (int j = y > 0 ? -layer : 0; j < canv.arr_i_byte[19][obj_type] && dark_fogged; j++) {
                        if ((canv.PORT_FOG < 2 && ((canv.dark_fog[0][(x + i) >> 5][y + j] >> ((x + i) & 31)) & 1) == 0) || (canv.PORT_FOG == 2 && ((canv.dark_fog_cast[(x + i) >> 5][y + j] >> ((x + i) & 31)) & 1) == 0)) {
                            dark_fogged = true;
                        } else {
                            dark_fogged = false;
                        }
                    }
                }
                if (dark_fogged) {
                    return;
                }
            }
            if (is_bu) {
                if ((canv.PORT_FOG < 2 && ((canv.dark_fog[1][x >> 5][y] >> (x & 31)) & 1) != 0) || (canv.PORT_FOG == 2 && ((canv.dark_fog_cast[x >> 5][y] >> (x & 31)) & 1) != 0) || canv.PORT_FOG > 2) {
                    if ((un[-map_dynamic[y][x] + 6060] & 2) == 0 && (un[-map_dynamic[y][x] + 6363] != x || un[-map_dynamic[y][x] + 6464] != y || layer != 0)) {
                        // The building goes into buffer 0 and buf_cur is then set to layer, so
                        // callers must enter with buf_cur equal to layer.
                        buf_cur = 0;
                        renderObj(obj_type, (un[-map_dynamic[y][x] + 6363] - ai.scr_x) * 30 - dyn_dx, (un[-map_dynamic[y][x] + 6464] - ai.scr_y) * 20 - dyn_dy, 0, -map_dynamic[y][x]);
                        buf_cur = (byte) layer;
                    }
                    // Bit 2 marks a building as seen. From then on it is drawn only from its
                    // anchor cell, and the copy into buffer 0 happens at most once.
                    un[-map_dynamic[y][x] + 6060] |= 2;
                }
                if (un[-map_dynamic[y][x] + 6363] == x && un[-map_dynamic[y][x] + 6464] == y && (un[-map_dynamic[y][x] + 6060] & 2) != 0) {
                    renderCell1(x, y, layer, obj_type);
                }
            } else if (is_wall) {
                // Codes 1001..1100 use wall_obj[0] and 1101..1200 use wall_obj[1]. The last two
                // digits pick one of five variants, so 1137 draws wall_obj[1] + 1 and counts as
                // type 15.
                renderObj(wall_obj[map_dynamic[y][x] / 1101] + (((map_dynamic[y][x] - 1001) % 100) / 20), (x - ai.scr_x) * 30, (y - ai.scr_y) * 20, layer, 0);
            } else if (is_obj) {
                if ((map_dynamic[y][x] - 128) < location_off[14]) {
                    // Entries below location_off[14] are plain sprites, drawn on layer 1 only.
                    if (layer == 1) {
                        renderSprite(location[map_dynamic[y][x] - 128], (x - ai.scr_x) * 30, (y - ai.scr_y) * 20);
                    }
                } else {
                    renderObj(location[map_dynamic[y][x] - 128], (x - ai.scr_x) * 30, (y - ai.scr_y) * 20, layer, 0);
                }
            }
        }
    }

    void renderCell1(int x, int y, int layer, int obj_type) {
        int bu_c_limit;
        int n;
        int i;
        renderObj(obj_type, (x - ai.scr_x) * 30, (y - ai.scr_y) * 20, layer, -map_dynamic[y][x]);
        if (layer == 1 && ((un[-map_dynamic[y][x] + 5454] + 1) & 255) > 1) {
            i = 0;
            // Bar width grows 10 pixels per 35 max points over 100: max 170 gives (70 / 35) * 10 +
            // 30 = 50. Frame sprite 1863 + (max - 100) / 35 matches that width.
            bu_c_limit = (((((misc_data[misc_data_off[59] + obj_type] & 255) - 100) / 35) * 10) + 30);
            int el_w = canv.arr_i_byte[3][1399] & 255;
            // health bar
            if ((cur_dyn == map_dynamic[y][x] && (-map_dynamic[y][x] - 1) / 50 == canv.own_clan) || (un[-map_dynamic[y][x] + 6060] & 1) != 0) {
                renderSprite(1863 + (((misc_data[misc_data_off[59] + obj_type] & 255) - 100) / 35), (x - ai.scr_x) * 30 + canv.arr_i_byte[18][obj_type] * 15 - 90, (y - ai.scr_y) * 20 - 60);
                // Without flag bit 1 the colour goes by thirds of max: with max 170, 170 points
                // give 1397 and 50 points give 1399. With the flag set it is always 1401.
                life_type = (un[-map_dynamic[y][x] + 6060] & 1) == 0 ? 1399 - (((un[-map_dynamic[y][x] + 5454] & 255) - 1) * 3) / (misc_data[misc_data_off[59] + obj_type] & 255) : 1401;
                // Filled length is current / max of the bar width. It is drawn as n / el_w full
                // elements plus one element of width n % el_w, with life_w holding the width for
                // each call.
                n = (((un[-map_dynamic[y][x] + 5454] & 255) * bu_c_limit) / (misc_data[misc_data_off[59] + obj_type] & 255));
                life_w = el_w;
                for (; i < n / el_w; i++) {
                    renderElement(life_type, life_x + (life_w * i), life_y);
                }
                life_w = n % el_w;
                renderElement(life_type, life_x + (i * el_w), life_y);
            }
            // production progress bar
            if (un[-map_dynamic[y][x] + 6868] >= 0 && (-map_dynamic[y][x] - 1) / 50 == canv.own_clan && (misc_data[misc_data_off[94] + obj_type] > 0 || obj_type == 4 || obj_type == 12)) {
                byte unit_curr;
                if (obj_type != 4 && obj_type != 12) {
                    unit_curr = ai.un_types_curr[misc_data[misc_data_off[misc_data[misc_data_off[94] + obj_type] * 2 + 95] + misc_data[misc_data_off[misc_data[misc_data_off[94] + obj_type] * 2 + 96] + create_curr[misc_data[misc_data_off[94] + obj_type]]] + un[-map_dynamic[y][x] + 6868]]];
                } else {
                    unit_curr = 0;
                }
                // Same frame as the health bar, 5 pixels lower.
                renderSprite(1863 + (((misc_data[misc_data_off[59] + obj_type] & 255) - 100) / 35), (x - ai.scr_x) * 30 + canv.arr_i_byte[18][obj_type] * 15 - 90, (y - ai.scr_y) * 20 - 60 + 5);
                // The divisor comes from misc_data at 42 scaled by bu_counter_limit / 10, or from
                // un at 6767 for types 4 and 12. It must not be zero.
                n = bu_c_limit * un[-map_dynamic[y][x] + 6565] / (obj_type != 4 && obj_type != 12 ? misc_data[misc_data_off[42] + unit_curr] * ai.bu_counter_limit[misc_data[misc_data_off[94] + obj_type]] / 10 : (int) un[-map_dynamic[y][x] + 6767]);
                life_w = el_w;
                for (i = 0; i < n / el_w; i++) {
                    renderElement(1400, life_x + (life_w * i), life_y);
                }
                life_w = n % el_w;
                renderElement(1400, life_x + (i * el_w), life_y);
            }
            if (un[-map_dynamic[y][x] + 7171] == 0) {
                int i1 = (un[-map_dynamic[y][x] + 6363] - ai.scr_x) * 30;
                int i2 = (canv.arr_i_byte[18][obj_type] - 1) * 15 + i1;
                int i3 = (un[-map_dynamic[y][x] + 6464] - ai.scr_y) * 20;
                int i4 = (canv.arr_i_byte[19][obj_type] - 1) * 10 + i3;
                int global_tick = canv.global_tick;
                // Adding the building index to the tick keeps buildings out of step. i2 and i4
                // place the animation at the footprint's centre.
                renderAnimation(269, i2, i4, -map_dynamic[y][x] + global_tick, -1);
            }
            // selection corners
            if (cur_dyn == map_dynamic[y][x] && cur_dyn_sel_anim >= 0) {
                if (cur_dyn_tick >= 0) {
                    renderAnimation(cur_dyn_sel_anim, (un[-map_dynamic[y][x] + 6363] - ai.scr_x) * 30, (un[-map_dynamic[y][x] + 6464] - ai.scr_y) * 20, cur_dyn_tick, -1);
                    renderAnimation(cur_dyn_sel_anim + 1, (un[-map_dynamic[y][x] + 6363] + canv.arr_i_byte[18][obj_type] - 1 - ai.scr_x) * 30, (un[-map_dynamic[y][x] + 6464] - ai.scr_y) * 20, cur_dyn_tick, -1);
                    renderAnimation(cur_dyn_sel_anim + 2, (un[-map_dynamic[y][x] + 6363] - ai.scr_x) * 30, (un[-map_dynamic[y][x] + 6464] + canv.arr_i_byte[19][obj_type] - 1 - ai.scr_y) * 20, cur_dyn_tick, -1);
                    renderAnimation(cur_dyn_sel_anim + 3, (un[-map_dynamic[y][x] + 6363] + canv.arr_i_byte[18][obj_type] - 1 - ai.scr_x) * 30, (un[-map_dynamic[y][x] + 6464] + canv.arr_i_byte[19][obj_type] - 1 - ai.scr_y) * 20, cur_dyn_tick, -1);
                } else {
                    renderSprite(cur_dyn_sel_anim, (un[-map_dynamic[y][x] + 6363] - ai.scr_x) * 30, (un[-map_dynamic[y][x] + 6464] - ai.scr_y) * 20);
                    renderSprite(cur_dyn_sel_anim + 1, (un[-map_dynamic[y][x] + 6363] + canv.arr_i_byte[18][obj_type] - 1 - ai.scr_x) * 30, (un[-map_dynamic[y][x] + 6464] - ai.scr_y) * 20);
                    renderSprite(cur_dyn_sel_anim + 2, (un[-map_dynamic[y][x] + 6363] - ai.scr_x) * 30, (un[-map_dynamic[y][x] + 6464] + canv.arr_i_byte[19][obj_type] - 1 - ai.scr_y) * 20);
                    renderSprite(cur_dyn_sel_anim + 3, (un[-map_dynamic[y][x] + 6363] + canv.arr_i_byte[18][obj_type] - 1 - ai.scr_x) * 30, (un[-map_dynamic[y][x] + 6464] + canv.arr_i_byte[19][obj_type] - 1 - ai.scr_y) * 20);
                }
            }
        }
    }
}
