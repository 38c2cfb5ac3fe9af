package com.jalrorel.game.artofwar2.s1;
import com.jalrorel.game.artofwar2.Graphics;

/**
 * Draws the map and its dynamic objects, and keeps the cursor, selection-frame and unit-group
 * state that drawing and input share.
 */
public class Render {

    GreatCanvas canv;
    Ai ai;
    int dyn_dx; // horizontal map offset
    int dyn_dy; // vertical map offset
    byte buf_cur; // index of the buffer being drawn
    byte draw_back; // background redraw: -1 none, 0 left column, 1 right columns,
    // 2 top row, 3 bottom rows, 4 whole screen

    private Graphics[] buf_g;
    private byte[] misc_data;
    private short[] misc_data_off;

    int last_radar_tick;

    int touch_rect_x1;
    int touch_rect_x2;
    int touch_rect_y1;
    int touch_rect_y2;

    short panel_curr;

    // misc render information
    short cur_dyn; // dynamic object under the cursor, 0 if none
    boolean cursor_territory_as_aim;

    byte cur_x; // cursor cell
    byte cur_y;
    byte cur_dyn_x; // position of the hovered unit, otherwise same as cur_x, cur_y
    byte cur_dyn_y;

    // selection frame
    byte group_x; // frame corner, negative if there is no frame
    byte group_y;
    byte group_count; // count of own units inside the frame

    short cur_anim; // cursor animation at cur_anim_x, cur_anim_y
    byte cur_anim_x;
    byte cur_anim_y;
    byte cur_anim_tick;

    short panel_anim; // panel animation, drawn at the screen center
    byte panel_anim_tick;

    short[] location; // ground type to sprite
    /**
     * Flat per-object table: each field is read at a fixed offset plus the object id, e.g. un[id +
     * 1616] > 0 is taken as alive.
     */
    private byte un[];
    int    context_x; // context menu position
    int    context_y;
    int    context_type; // highest context menu type of the selected units
    byte   context_moves_to_siege;
    boolean context_menu_open = false;

    int    menu_prev_;

    int    group_curr;
    /**
     * Row 0 is the current selection and rows 1..4 are saved groups. Slot 50 holds the member
     * count and is also the next free index; bit (1 << row) in un[id + 2929] marks membership.
     */
    private byte[][] un_groups;

    private byte[][] booms;

    private byte[][] map_boom;
    private byte[][] map_back;
    private short[][] map_dynamic;
    private byte[][] map_funnel;
    private byte[] funnel_next;
    private byte[][] funnel;

    private int f_k;
    private int x_from;
    private int x_to;
    private int y_from;
    private int y_to;

    /**
     * Sets cur_dyn to the object under or near the cursor and returns whether it belongs to the
     * own clan. With nothing found it returns true. Ids come in blocks of 50 per clan, e.g.
     * own_clan 1 owns 51..100 (negated for the other kind).
     */
    boolean getCursorDynamic() {
        cur_dyn = 0;
        cur_dyn_x = cur_x;
        cur_dyn_y = cur_y;
        boolean player_clan = true;
        // cell visible through the fog
        if (	(canv.PORT_FOG < 2 && ((canv.dark_fog[0][cur_x >> 5][cur_y] >> (cur_x&31)) & 1) != 0) ||
                (canv.PORT_FOG == 2 && ((canv.dark_fog_cast[cur_x >> 5][cur_y] >> (cur_x&31)) & 1) != 0) ||
                (canv.PORT_FOG > 2)) {
            // Ids beyond +-100 and empty cells are skipped here, but can still match the 1001+
            // check below.
            if (	(-map_dynamic[cur_y][cur_x] > 100) || (map_dynamic[cur_y][cur_x] > 100) ||
                    (map_dynamic[cur_y][cur_x] == 0)) {
            } else {
                boolean is_unit = map_dynamic[cur_y][cur_x] > 0;
                player_clan = is_unit ? (map_dynamic[cur_y][cur_x] > canv.own_clan * 50 && map_dynamic[cur_y][cur_x] <= (canv.own_clan + 1) * 50) :
                        (-map_dynamic[cur_y][cur_x] >  canv.own_clan * 50 && -map_dynamic[cur_y][cur_x] <= (canv.own_clan + 1) * 50);
                // ((b + 1) & 255) > 1 is false only for stored bytes 0 and -1 (-1 + 1 = 0), so any
                // other value counts as alive.
                boolean is_alive = is_unit ? (un[map_dynamic[cur_y][cur_x] + 1616] > 0) :
                        (((un[-map_dynamic[cur_y][cur_x] + 5454]+1) & 255) > 1);
                if (is_alive) {
                    if (canv.PORT_FOG >= 2) {
                        cur_dyn = map_dynamic[cur_y][cur_x];
                        return player_clan;
                    } else if (((canv.dark_fog[1][cur_x >> 5][cur_y] >> (cur_x&31)) & 1) != 0 ||
                            (!is_unit && (un[-map_dynamic[cur_y][cur_x] + 6060] & 2) != 0)) {
                        cur_dyn = map_dynamic[cur_y][cur_x];
                        return player_clan;
                    }
                }
            }
            // With a selection, an object in the other clan's 1001+ block is returned as a target,
            // e.g. own_clan 0 gives 1101..1200. This assumes clans 0 and 1 only.
            if (un_groups[0][50] > 0 && map_dynamic[cur_y][cur_x] >= (canv.own_clan^1)*100 + 1001 &&
                    map_dynamic[cur_y][cur_x] < ((canv.own_clan^1)+1)*100  + 1001) {
                cur_dyn = map_dynamic[cur_y][cur_x];
                return false;
            }
        }
        // Fallback search of the 3x3 cells around the cursor: enemy units when something is
        // selected, otherwise own units.
        int f_clan = un_groups[0][50] > 0 ? (canv.own_clan^1) : canv.own_clan;
        // Only candidates with a squared pixel distance under 10000, i.e. closer than 100 px, can
        // win.
        int best_dist = 10000;
        int best_x = 0;
        int best_y = 0;
        short best_dyn = 0;
        for (int y = Math.max(cur_y - 1, 0); y <= Math.min(cur_y + 1, ai.map_h - 1); y++) {
            for (int x = Math.max(cur_x - 1, 0); x <= Math.min(cur_x + 1, ai.map_w - 1); x++) {
                if ( (canv.PORT_FOG >= 2 || ((canv.dark_fog[1][x >> 5][y] >> (x&31)) & 1) != 0) &&
                        (canv.PORT_FOG != 2 || ((canv.dark_fog_cast[x >> 5][y] >> (x&31)) & 1) != 0) &&
                        map_dynamic[y][x] > f_clan * 50 &&
                        map_dynamic[y][x] <= (f_clan + 1) * 50 &&
                        un[map_dynamic[y][x] + 1616] > 0) {
                    // Cells are 30x20 px plus per-unit offsets. A unit one cell right with offset
                    // 0 gives 30*30 = 900.
                    int cur_dist = ((((x - cur_x) * 30) + un[map_dynamic[y][x] + 202]) *
                            (((x - cur_x) * 30) + un[map_dynamic[y][x] + 202]) +
                            ((((y - cur_y) * 20) + un[map_dynamic[y][x] + 303])*
                                    (((y - cur_y) * 20) + un[map_dynamic[y][x] + 303])));
                    // Strict comparison keeps the first of equal candidates in row-then-column
                    // order.
                    if (best_dist > cur_dist) {
                        best_dist = cur_dist;
                        best_dyn = map_dynamic[y][x];
                        best_x = x;
                        best_y = y;
                    }
                }
            }
        }
        if (best_dyn > 0) {
            cur_dyn = best_dyn;
            cur_dyn_x = (byte) best_x;
            cur_dyn_y = (byte) best_y;
            player_clan = (f_clan == canv.own_clan);
        } else {
            player_clan = true;
        }
        return player_clan;
    }

    /**
     * Replaces the selection with own living units inside the rectangle. Corners may be given in
     * any order; edges are inclusive.
     */
    void getGroup(int x1, int y1, int x2, int y2) {
        clearCurrentGroup(0);
        for (int x = Math.min(x1, x2); x <= Math.max(x1, x2); x++) {
            for (int y = Math.min(y1, y2); y <= Math.max(y1, y2); y++) {
                if (map_dynamic[y][x] > canv.own_clan * 50 &&
                        map_dynamic[y][x] <= (canv.own_clan + 1) * 50 &&
                        un[map_dynamic[y][x] + 1616] > 0) {
                    un_groups[0][un_groups[0][50]] = (byte) map_dynamic[y][x];
                    un[map_dynamic[y][x] + 2929] |= 1;
                    un_groups[0][50]++;
                }
            }
        }
        context_menu_open = false;
        cursor_territory_as_aim = false;
        setContextType();
    }

    /**
     * Copies one group into another. An empty source changes nothing. Saving into 1..4 first takes
     * each unit out of every numbered group, shifting later members left, so a unit stays in one
     * numbered group.
     */
    void saveGroup(int group_from, int group_to) {
        if (un_groups[group_from][50] > 0) {
            clearCurrentGroup(group_to);
            for (int i = 0; i < un_groups[group_from][50]; i++) {
                if (group_to > 0) {
                    int eu_j;
                    for (int eu_i = 1; eu_i <= 4; eu_i++) {
                        if ((un[un_groups[group_from][i] + 2929] & (1 << eu_i)) != 0) {
                            un[un_groups[group_from][i] + 2929] &= ~(1 << eu_i);
                            for (eu_j = 0; eu_j < un_groups[eu_i][50]; eu_j++) {
                                if (un_groups[eu_i][eu_j] == un_groups[group_from][i]) {
                                    for (; eu_j < un_groups[eu_i][50] - 1; eu_j++) {
                                        un_groups[eu_i][eu_j] = un_groups[eu_i][eu_j + 1];
                                    }
                                    un_groups[eu_i][50]--;
                                    break;
                                }
                            }
                        }
                    }
                }
                un_groups[group_to][i] = un_groups[group_from][i];
                un[un_groups[group_to][i] + 2929] |= (1 << group_to);
            }
            un_groups[group_to][50] = un_groups[group_from][50];
            // Whichever of the two is numbered becomes current.
            group_curr = Math.max(group_from, group_to);
            if (group_to == 0) {
                context_menu_open = false;
                cursor_territory_as_aim = false;
                setContextType();
            }
        }
    }

    /**
     * Clears membership bits before the count, since the loop needs the old count. Also resets
     * group_curr and the context type even for a numbered group.
     */
    void clearCurrentGroup(int group_nmb) {
        for (int i = 0; i < un_groups[group_nmb][50]; i++) {
            un[un_groups[group_nmb][i] + 2929] &= ~(1 << group_nmb);
        }
        un_groups[group_nmb][50] = 0;
        group_curr = 0;
        setContextType();
        if (group_nmb == 0) {
            cursor_territory_as_aim = false;
        }
    }

    /**
     * context_type is the highest table-58 value over the selected unit types; an empty selection
     * leaves 0 and 1.
     */
    void setContextType() {
        context_type = 0;
        context_moves_to_siege = 1;
        for(int i=0; i<un_groups[0][50]; i++) {
            if(misc_data[misc_data_off[58] + un[un_groups[0][i] + 2323]] > context_type)
                context_type = misc_data[misc_data_off[58] + un[un_groups[0][i] + 2323]];
            // Any selected type whose non-negative table-52 entry exceeds the type itself turns
            // context_moves_to_siege off.
            if(misc_data[misc_data_off[52] + un[un_groups[0][i] + 2323]] >= 0
                    && misc_data[misc_data_off[52] + un[un_groups[0][i] + 2323]] > un[un_groups[0][i] + 2323])
                context_moves_to_siege = 0;
        }
    }

    void calcUnitsUnderFrame() {
        // Without a frame, group_count keeps its previous value.
        if (group_x >= 0) {
            group_count = 0;
            for (int x = Math.min(cur_x, group_x); x <= Math.max(cur_x, group_x); x++) {
                for (int y = Math.min(cur_y, group_y); y <= Math.max(cur_y, group_y); y++) {
                    if (map_dynamic[y][x] > canv.own_clan * 50 &&
                            map_dynamic[y][x] <= (canv.own_clan + 1) * 50 &&
                            un[map_dynamic[y][x] + 1616] > 0) {
                        group_count++;
                    }
                }
            }
        }
    }

    void centryScreenOnGroup() {
        if (un_groups[0][50] > 0) {
            int x = 0;
            int y = 0;
            int dist_min = 1000;
            int dist_cur;
            int un_id = 0;
            int i;
            for (i = 0; i < un_groups[0][50]; i++) {
                x += un[un_groups[0][i] + 0];
                y += un[un_groups[0][i] + 101];
            }
            // Integer mean, e.g. x 3 and 6 give 4. The nearest member is then picked, so the
            // cursor always lands on a real unit. Byte positions keep Manhattan distances at or
            // below 510, under the 1000 start.
            x /= un_groups[0][50];
            y /= un_groups[0][50];
            for (i = 0; i < un_groups[0][50]; i++) {
                dist_cur = Math.abs(x - un[un_groups[0][i] + 0]) + Math.abs (y - un[un_groups[0][i] + 101]);
                if (dist_cur < dist_min) {
                    dist_min = dist_cur;
                    un_id = un_groups[0][i];
                }
            }
            cur_x = un[un_id + 0];
            cur_y = un[un_id + 101];
            centryScreenByCursor();
        }
    }

    /**
     * Puts the cursor near column 8 of the 16-column view, clamped to the map, and forces a full
     * redraw.
     */
    void centryScreenByCursor() {
        int scr_x_old = ai.scr_x;
        int scr_y_old = ai.scr_y;
        ai.scr_x = (byte) ai.putInConstraints(cur_x - 8, 0, ai.map_w - 16);
        ai.scr_y = (byte)  ai.putInConstraints(cur_y - ai.scr_h_curr / 2, 0, ai.map_h - ai.scr_h_curr);
        // Passes the scroll delta, not the old position.
        moveBooms(ai.scr_x-scr_x_old, ai.scr_y-scr_y_old);
        draw_back = 4;
    }

    /**
     * Shifts the 19 x (scr_h + 2) explosion grid by the delta. Loop direction follows the sign so
     * each source cell is read before it is overwritten; cells coming in from outside become -1.
     */
    void moveBooms(int scr_x_old, int scr_y_old) {
        int i, j;
        for (i = (scr_x_old >= 0 ? 0 : 18); (scr_x_old >= 0 && i < 19) || (scr_x_old < 0 && i >= 0); i += (scr_x_old >= 0 ? 1 : -1)) {
            for (j = (scr_y_old >= 0 ? 0 : (GreatCanvas.scr_h + 2 - 1)); (scr_y_old >= 0 && j < (GreatCanvas.scr_h + 2)) || (scr_y_old < 0 && j >= 0); j += (scr_y_old >= 0 ? 1 : -1)) {
                if (i + scr_x_old >= 0 && j + scr_y_old >= 0 && i + scr_x_old < 19 && j + scr_y_old < (GreatCanvas.scr_h + 2))
                    map_boom[j][i] = map_boom[j + scr_y_old][i + scr_x_old];
                else
                    map_boom[j][i] = -1;
            }
        }
        // Active explosions move with the view. Ones leaving the grid are switched off by setting
        // booms[1] and booms[6] to -1.
        for (i=0; i < 50; i++)
            if (booms[1][i] != -1) {
                booms[2][i] -= scr_x_old;
                booms[3][i] -= scr_y_old;
                if (booms[2][i] < 0 || booms[3][i] < 0 || booms[2][i] >= 19 || booms[3][i] >= GreatCanvas.scr_h + 2) {
                    booms[6][i] = booms[1][i] = -1;
                }
            }
    }

    void setCursorAnimation(short type) {
        cur_anim = type;
        cur_anim_x = cur_dyn_x;
        cur_anim_y = cur_dyn_y;
        cur_anim_tick = 0;
    }

    // set device productivity level
    void setProductivity(int from, int to) {
        canv.PRODUCTIVITY = (byte) to;
        canv.PORT_DOUBLE_PAINT = (to >= 2);
        canv.PORT_DOUBLE_MENU = (to >= 2);
        canv.PORT_PANEL_ANIM = (to >= 1);
        canv.PORT_SHADOWS = (to >= 1);
        canv.PORT_TRANSPARENT_RADAR = (to >= 1);
        canv.PORT_TRANSPARENT_PANELS = (to >= 1);
        canv.PORT_UNIT_SELECTION = (to >= 1);
        canv.PORT_FOG = (byte)(to >= 1 ? 0 : 1);
        // When the level crosses 2, remaining fire steps are doubled or halved and velocities
        // scaled inversely, so the distance left stays the same. Example: length 10, step 4
        // becomes length 16; halving a remainder of 5 leaves 3.
        if(menu_prev_ == 1) {
            int i;
            // increase for +1
            if(from <= 1 && to >= 2) {
                for(i = 0; i < 400; i++) {
                    int j = ai.fire_length[i] - ai.fire_step[i];
                    if(j>0) {
                        ai.fire_length[i] += j;
                        ai.fire_vel_x[i] /= 2;
                        ai.fire_vel_y[i] /= 2;
                    }
                }
            }
            // decrease for -1
            if(from == 2 && to <= 1) {
                for(i = 0; i < 400; i++) {
                    int j = ai.fire_length[i] - ai.fire_step[i];
                    if(j>0) {
                        ai.fire_length[i] -= j/2;
                        ai.fire_vel_x[i] *= 2;
                        ai.fire_vel_y[i] *= 2;
                    }
                }
            }
        }
        if(to == 0)
            ai.scr_h_curr = (byte) (GreatCanvas.scr_h - Ai.scr_dh);
        ai.scr_h_curr = GreatCanvas.scr_h;
        // keep the screen inside the map
        if(menu_prev_ == 1) {
            // Keeps the view inside the map after the height change.
            ai.scr_y = (byte) Math.min(ai.scr_y, ai.map_h - GreatCanvas.scr_h);
        }
        last_radar_tick = -100;
    }

    //////////////////////////
    // dynamic parts rendering
    //////////////////////////

    boolean move_element;

    void renderDynamic(boolean as_usual) {
        // Opens the clip fully; the not-as-usual path narrows it again further down.
        buf_g[0].setClip(0, 0, 1000, 1000);
        buf_g[1].setClip(0, 0, 1000, 1000);
        move_element = true;
        if(draw_back != -1) {
            buf_cur = 0;
            renderBackground();
        }

        // map offset at the map edge
        dyn_dx = (ai.scr_x + 16 == ai.map_w ? -0 : 0);
        // At the bottom map edge the map shifts up by the leftover part of a row. Example: SSZ_H
        // 330 with transparent panels gives -(20 - 10) = -10; without them (330 - 15) % 20 = 15
        // gives -5 + 15 = 10.
        dyn_dy =
                -(ai.scr_y + ai.scr_h_curr == ai.map_h ?
                                (20 - (canv.PORT_TRANSPARENT_PANELS ? GreatCanvas.SSZ_H : GreatCanvas.SSZ_H - 15) % 20) % 20 :
                                0)
                        + (canv.PORT_TRANSPARENT_PANELS ? 0 : 15);

        // clamp horizontal offset
        if(dyn_dx<-15) dyn_dx=-15;

        buf_cur = 1;
        buf_g[buf_cur].drawImage(canv.buf_img[0], (dyn_dx)*1, (dyn_dy)*1, 0);
        if(!as_usual) {
            buf_cur = 0;
            buf_g[buf_cur].drawImage(canv.buf_img[1], 0,0, 0);
        }
        renderMain();

        renderCursor();

        // An edge is placed outside the 480-px screen when the view already touches that map edge.
        touch_rect_x1 = (ai.scr_x > 0 ? 30 : -1);
        touch_rect_y1 = (ai.scr_y > 0 ? 35 : -1);
        touch_rect_x2 = (ai.scr_x + 16 < ai.map_w ? 480 - 30 : 480 + 1);
        touch_rect_y2 = (ai.scr_y + ai.scr_h_curr < ai.map_h ? GreatCanvas.SSZ_H - 15 - 20 : GreatCanvas.SSZ_H + 1);

        move_element = false;
        // The map offset is zeroed here, after map and cursor; the panels below are drawn with it
        // at zero.
        dyn_dy = 0;
        dyn_dx = 0;
        renderObj(133, 0, 0, 1, 0);
        renderObj(134, 0, 0, 1, 0);
        if(!as_usual) {
            renderSprite(2183, 0, 0);
            // Screens taller than 330 need a second copy at y 320.
            if(GreatCanvas.SSZ_H>330) {
                renderSprite(2183, 0, 320);
            }
            buf_g[buf_cur].setClip(0, 0, 510, GreatCanvas.SSZ_H_BUF);
        }

        if(canv.game_state == 1 && panel_curr == -1) {
            renderObj(145, 0, GreatCanvas.SSZ_H, 1, 0);
        }
        renderObj(144, 0, GreatCanvas.SSZ_H, 1, 0);
        // The panel animation takes precedence over the current panel. Panel 145 sits at the
        // context menu position; others are centred.
        if(panel_anim >= 0 && as_usual) {
            renderAnimation(panel_anim, 240, GreatCanvas.SSZ_H / 2, panel_anim_tick, -1);
        } else if(panel_curr >= 0 && as_usual) {
            renderObj(panel_curr,
                    panel_curr != 145 ? 240 : context_x,
                    panel_curr != 145 ? GreatCanvas.SSZ_H / 2 : context_y, 1, 0);
        }
    }

    ////////////////////////////
    // map rendering
    ////////////////////////////

    void renderBackground() {
        if (draw_back != 4) {
            // Partial redraws reuse the last frame, shifted by whole 30x20 cells for this
            // direction. Only the exposed strip is then drawn again.
            buf_g[1].drawImage(canv.buf_img[0], misc_data[misc_data_off[12] + draw_back * 2] * 30 * 1,
                    misc_data[misc_data_off[12] + draw_back * 2 + 1] * 20 * 1,
                    0
            );
            buf_g[0].drawImage(canv.buf_img[1], 0, 0,
                    0
            );
        }
        // A screen height that isn't a multiple of 20 leaves a partial row, so bottom and right
        // strips are two cells deep, e.g. SSZ_H 330.
        f_k = (GreatCanvas.SSZ_H % 20 != 0 ? 2 : 1);

        // The whole view plus one cell around it; left and top strips are two cells wide.
        x_from = (draw_back == 1 ? ai.scr_x + 16 - f_k : ai.scr_x - 1);
        x_to = (draw_back == 0 ? ai.scr_x + 1 : ai.scr_x + 16 + 1);
        y_from = (draw_back == 3 ? ai.scr_y + ai.scr_h_curr - f_k : ai.scr_y - 1);
        y_to = (draw_back == 2 ? ai.scr_y + 1 : ai.scr_y + ai.scr_h_curr + 1);

        // ground cells
        int y;
        for (y = y_from; y < y_to; y++)
            if (y >= 0 && y < ai.map_h)
                for (int x = x_from; x < x_to; x++)
                    if (x >= 0 && x < ai.map_w)
                        renderSprite(
                                location[map_back[y][x]&255],
                                (x - ai.scr_x) * 30, (y - ai.scr_y) * 20);
        //draw funnel
        byte funnel_id;
        // Funnel sprites are offset by -90, -60 px (three cells), so one extra cell of margin is
        // scanned. Each cell's chain ends at a negative id.
        for (y = y_from - 1; y < y_to + 1; y++) {
            if (y >= 0 && y < ai.map_h) {
                for (int x = x_from - 1; x < x_to + 1; x++) {
                    if (x >= 0 && x < ai.map_w)
                        for (funnel_id = map_funnel[y][x]; funnel_id >= 0; funnel_id = funnel_next[funnel_id]) {
                            renderSprite(ai.getFunnel(funnel[5][funnel_id]) + funnel[6][funnel_id],
                                    (x - ai.scr_x) * 30 + funnel[2][funnel_id] - 90,
                                    (y - ai.scr_y) * 20 + funnel[3][funnel_id] - 60);
                        }
                }
            }
        }
        // render cells
        for (y = ai.scr_y - 4; y < ai.scr_y + ai.scr_h_curr + 2; y++)
            if (y >= 0 && y < ai.map_h)
                for (int x = ai.scr_x - 4; x < ai.scr_x + 16 + 1; x++)
                    if (x >= 0 && x < ai.map_w)
                        renderCell(x,y,0);
        // Marks the background as current until the next scroll.
        draw_back = -1;
    }

}
