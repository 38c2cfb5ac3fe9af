package com.jalrorel.game.artofwar2.s1;

import com.jalrorel.game.artofwar2.Graphics;

public class Render {

    private int firebat_anim_x;
    private byte firebat_anim_orient;                                           /* orientation for the fire jet animation */
    private boolean rifle_img_change;                                           /* draw rifles from the alternative image */

    // Reference to game data
    Ai ai;
    GreatCanvas canv;
    byte cur_x, cur_y;
    byte group_x, group_y;
    short cur_dyn;
    byte cur_dyn_tick;
    short cur_dyn_sel_anim;
    private Graphics[] buf_g;
    byte buf_cur;
    private byte [] un;
    boolean move_element;
    int [][] touch_coords;
    boolean panel_is_text;
    DrawText text_new_;

    // Dynamic
    int dyn_dx, dyn_dy;
    int life_x, life_y, life_w, life_type;

    // Misc
    private byte [] misc_data;
    private short [] misc_data_off;

    void renderObj( int obj_type, int o_x, int o_y, int layer, int obj_id ) {

        int cur_slot, cur_slot_item, o_i_cur, obj_damage;
        cur_slot = 0; cur_slot_item = -1;
        obj_damage = 0;
        if ( obj_id > 0 ) {
            if ( un [ obj_id + 5454 ] == -1 )
            { obj_damage = 7; }
            else {
                // Damage level runs from 4 to 7, and 7 is also used when the counter is -1. For
                // example, a counter of 50 against a table maximum of 100 gives 7 - 200/100 = 5. A
                // counter at or above the maximum falls below 4 and is raised to 4, and set bit 0
                // of the 6060 flags forces 4. When obj_id is 0 or less, the damage stays 0.
                obj_damage = ai.putInConstraints(
                    ( ( un [ obj_id + 6060 ] & 1 ) != 0 ) ? 4 :
                        7 - ( ( un[ obj_id + 5454 ] & 0xFF ) * 4 ) / ( misc_data [ misc_data_off[ 59 ] + obj_type ] & 0xFF ), 4, 7 );
            }
        }

        for ( int i = canv.arr_i_short[ 14 ] [ obj_type ]; i <= canv.arr_i_short[ 15 ] [ obj_type ]; i++ ) {
            o_i_cur = canv.arr_i_short[ 16 ] [ i ];
            // Kind 2 items are drawn whatever the layer. Other items need a matching layer unless
            // the object is a panel, type 133 and above.
            if ( canv.arr_i_byte[ 24 ] [ i ] == 2 ) {
                if ( obj_type < 15 ) {
                    switch ( canv.arr_i_byte[ 25 ][ i ] ) {
                        case 1:
                            if ( ( layer == 1 ) && ( canv.arr_i_byte[ 23 ] [ i ] == 2 ) ) {
                                if ( ( un [ obj_id + 6969 ] >= 0 ) &&
                                        ( un [ obj_id + 6969 ] < misc_data [ misc_data_off[ 46 ] + misc_data [ misc_data_off[ 60 ] + obj_type ] ] ) )
                                {
                                    renderAnimation( ( o_i_cur ) + un [ obj_id + 7070 ],
                                        o_x + canv.arr_i_short[ 17 ] [ i ],
                                        o_y + canv.arr_i_byte[ 20 ] [ i ],
                                        un [ obj_id + 6969 ],
                                        -1 );
                                }
                            }
                            break;
                        case 2:
                            if ( ( layer == 1 ) && ( canv.arr_i_byte[ 23 ] [ i ] == 1 )  ) {
                            renderSprite( ( o_i_cur ) + un [ obj_id + 7070 ],
                                o_x + canv.arr_i_short[ 17 ] [ i ],
                                o_y + canv.arr_i_byte[ 20 ] [ i ] );
                            }
                            break;
                        case 10:
                            if ( ( layer == 1 ) && ( ( ( un [ obj_id + 6060 ] & 1 ) != 0 ) || ( un [ obj_id + 7171 ] == 0 ) ||
                                ( ( ( misc_data [ misc_data_off[ 94 ] + obj_type ] % 3 > 0 ) || ( obj_type == 4 ) || ( obj_type == 12 ) ) && ( un [ obj_id + 6868 ] < 0 ) ) ) && ( canv.arr_i_byte[ 23 ] [ i ] == 1 ) )
                                { renderSprite( o_i_cur, o_x + canv.arr_i_short[ 17 ] [ i ], o_y + canv.arr_i_byte [ 20 ] [ i ] ); }
                            break;
                        default:
                            break;
                    }
                }
                else {
                    // Panel objects: items are grouped into slots
                    if ( canv.arr_i_byte[ 25 ] [ i ] != cur_slot )
                    { cur_slot = canv.arr_i_byte[ 25 ] [ i ]; cur_slot_item = 0; }
                    else { cur_slot_item++; }
                    // Touch entries 0..8 of row 2 are cleared once per panel, on the first item of
                    // slot 15.
                    if (  ( obj_type >= 134 ) && ( obj_type < 144 ) && ( cur_slot == 15 ) && ( cur_slot_item == 0 ) )
                    { for ( int k = 0; k <= 8; k++ ) { touch_coords [ 2 ] [ k ] = -1; } }
                    switch ( obj_type ) {
                        case 133: renderPanelTop( cur_slot, cur_slot_item, o_i_cur, o_x + canv.arr_i_short[ 17 ] [ i ], o_y + canv.arr_i_byte [ 20 ] [ i ] ); break;
                        case 134: renderPanelBottom( cur_slot, cur_slot_item, o_i_cur, o_x + canv.arr_i_short[ 17 ] [ i ], o_y + canv.arr_i_byte [ 20 ] [ i ] ); break;
                        case 135: renderPanelUnits( cur_slot, cur_slot_item, o_i_cur, o_x + canv.arr_i_short[ 17 ] [ i ], o_y + canv.arr_i_byte [ 20 ] [ i ] ); break;
                        case 136: renderPanelBuildings( cur_slot, cur_slot_item, o_i_cur, o_x + canv.arr_i_short[ 17 ] [ i ], o_y + canv.arr_i_byte [ 20 ] [ i ] ); break;
                        case 137: renderPanelLabs( cur_slot, cur_slot_item, o_i_cur, o_x + canv.arr_i_short[ 17 ] [ i ], o_y + canv.arr_i_byte [ 20 ] [ i ] ); break;
                        case 138: renderPanelName( cur_slot, o_i_cur, o_x + canv.arr_i_short[ 17 ] [ i ], o_y + canv.arr_i_byte [ 20 ] [ i ] ); break;
                        case 139: {
                            if ( panel_is_text ) renderPanelText( cur_slot, cur_slot_item, o_i_cur, o_x + canv.arr_i_short[ 17 ] [ i ], o_y + canv.arr_i_byte [ 20 ] [ i ] );
                            else renderPanelMenu( cur_slot, cur_slot_item, o_i_cur, o_x + canv.arr_i_short[ 17 ] [ i ], o_y + canv.arr_i_byte [ 20 ] [ i ] );
                        } break;
                        case 140: renderPanelDialog( cur_slot, cur_slot_item, o_i_cur, o_x + canv.arr_i_short[ 17 ] [ i ], o_y + canv.arr_i_byte [ 20 ] [ i ] ); break;
                        case 141: renderPanelStat( cur_slot, cur_slot_item, o_i_cur, o_x + canv.arr_i_short[ 17 ] [ i ], o_y + canv.arr_i_byte [ 20 ] [ i ] ); break;
                        case 142: renderPanelMission( cur_slot, cur_slot_item, o_i_cur, o_x + canv.arr_i_short[ 17 ] [ i ], o_y + canv.arr_i_byte [ 20 ] [ i ] ); break;
                        case 143: renderPanelMaps( cur_slot, cur_slot_item, o_i_cur, o_x + canv.arr_i_short[ 17 ] [ i ], o_y + canv.arr_i_byte [ 20 ] [ i ] ); break;
                        case 144: renderPanelSoftkeys( cur_slot, cur_slot_item, o_i_cur, o_x + canv.arr_i_short[ 17 ] [ i ], o_y + canv.arr_i_byte [ 20 ] [ i ] ); break;
                        case 145: renderPanelContextTouch( cur_slot, cur_slot_item, o_i_cur, o_x + canv.arr_i_short[ 17 ] [ i ], o_y + canv.arr_i_byte [ 20 ] [ i ] ); break;
                        default: break;
                    }
                }
        }
        else { if ( ( canv.arr_i_byte[ 24 ] [ i ] == layer ) || ( obj_type >= 133 ) ) {

            // Items with a positive level act as damage stages. Layer 0 draws only the stage equal
            // to obj_damage, and layer 1 draws every stage up to obj_damage. Level 0 items are
            // always drawn.
            if ( canv.arr_i_byte[ 25 ] [ i ] > 0 )
                if ( ( ( ( layer == 0 ) && ( canv.arr_i_byte[ 25 ] [ i ] != obj_damage ) ) ) ||
                     ( ( ( layer == 1 ) && ( canv.arr_i_byte[ 25 ] [ i ] > obj_damage ) ) ) )
                { continue; }
            if ( canv.arr_i_byte[ 23 ] [ i ] == 0 ) renderElement( o_i_cur, o_x + canv.arr_i_short[ 17 ] [ i ], o_y + canv.arr_i_byte [ 20 ] [ i ] );
            else if  ( canv.arr_i_byte[ 23 ] [ i ] == 1 ) renderSprite( o_i_cur, o_x + canv.arr_i_short[ 17 ] [ i ], o_y + canv.arr_i_byte [ 20 ] [ i ] );
            else if  ( canv.arr_i_byte[ 23 ] [ i ] == 2 ) {
                if ( ( un [ obj_id + 7171 ] != 0 ) && ( ( un [ obj_id + 6060 ] & 1 ) == 0 ) &&
                    ( ( ( misc_data [ misc_data_off[ 94 ] + obj_type ] % 3 <= 0 ) && ( obj_type != 4 ) && ( obj_type != 12 ) ) || ( un [ obj_id + 6868 ] >= 0 ) ) )
                { renderAnimation( o_i_cur, o_x + canv.arr_i_short[ 17 ] [ i ], o_y + canv.arr_i_byte [ 20 ] [ i ], canv.global_tick + obj_type + obj_id, -1 ); }
            }
        }}}
        // Text queued by the panel renderers is drawn after the object's items.
        if ( DrawText.i_S2D_ParamsIndex > 0 ) text_new_.renderString( buf_g[ buf_cur ] );
    }

    void renderUnit( int uns_cur, int un_x, int un_y ) {
        int x_base = un_x + un[ uns_cur + 202 ];
        int y_base = un_y + un[ uns_cur + 303 ];
        boolean under_frame;

        // Own units are numbered own_clan * 50 + 1 to (own_clan + 1) * 50, so clan 0 owns 1..50.
        if ( ( un [ uns_cur + 1616 ] >  0 ) && ( uns_cur > canv.own_clan * 50 ) &&
            ( uns_cur <= ( canv.own_clan + 1 ) * 50 ) )
        if ( ( un [ uns_cur + 2929 ] & 1 ) != 0 )
        { renderSprite( 3 - misc_data[ misc_data_off[ 57 ] + un [ uns_cur + 2323 ] ] + 1811, x_base - 90, y_base - 60 ); }

        int un_scen;
        int scen_length;
        // States 10 and above map directly to scenarios from 231, so state 10 gives 231.
        if ( un [ uns_cur + 1414 ] >= 10 )
        { un_scen = un [ uns_cur + 1414 ] + 231 - 10; }
        else {
            un_scen = ai.getScen( un [ uns_cur + 2323 ], un [ uns_cur + 1414 ] );
            // Types 0..3 in state 0 with any of the low three 2828 bits set use the scenario 8
            // further on.
            if ( ( ( ( 1 << un [ uns_cur + 2323 ]  ) & 0xF ) != 0 ) && ( un [ uns_cur + 1414 ] == 0 ) && ( ( un[ uns_cur + 2828 ] & 7 ) != 0 ) ) un_scen += 8;
            un_scen += ( un[ uns_cur + 404 ] );
        }
        scen_length = canv.arr_i_short[ 12 ] [ un_scen ] - canv.arr_i_short[ 11 ] [ un_scen ] + 1;

        // A frame exists while group_x is 0 or more. Min and max allow the corners in either
        // order, and the edges are inclusive.
        if ( ( group_x >= 0 ) && ( uns_cur > canv.own_clan * 50 ) &&
             ( uns_cur <= ( canv.own_clan + 1 ) * 50 ) &&
             ( ( Math.min( group_x, cur_x ) <= un [ uns_cur + 0 ] ) && ( Math.max( group_x, cur_x ) >= un [ uns_cur + 0 ] ) &&
               ( Math.min( group_y, cur_y ) <= un [ uns_cur + 101 ] ) && ( Math.max( group_y, cur_y ) >= un [ uns_cur + 101 ] ) ) )
        { under_frame = true; }
        else { under_frame = false; }

        // A frame counter past the scenario length falls back to its first frame.
        int usc_frame = canv.arr_i_short[ 11 ] [ un_scen ] + ( ( un[ uns_cur + 1313 ] < scen_length ) ? un[ uns_cur + 1313 ] : 0 );
        // Units 51 and above draw rifles from the alternative image, where image 8 becomes 9.
        renderUnitFrame( uns_cur, canv.arr_i_short[ 13 ] [ usc_frame ],
                x_base + canv.arr_i_byte[ 15 ] [ usc_frame ],
                y_base + canv.arr_i_byte[ 16 ] [ usc_frame ], ( uns_cur >= 51 ) );

        // Life ring and health bar
        if ( ( un [ uns_cur + 1616 ] > 0 ) && ( ( uns_cur - 1 ) / 50 == canv.own_clan ) )
        if ( ( ( un [ uns_cur + 2929 ] & 1 ) != 0 ) || ( cur_dyn == uns_cur ) || ( under_frame ) ) {
            // Ring sprite is picked from the max-health table as (max - 30) / 12 + 1854, so a max
            // of 90 gives sprite 1859. Drawing it inside 1854..1867 sets life_x and life_y, so it
            // must come before the bar below.
            renderSprite( ( misc_data[ misc_data_off[ 42 ] + un [ uns_cur + 2323 ] ] - 30 ) / 12 + 1854, x_base - 90, y_base - 60 );
            // Bar width scales with health. With a max of 90 and 45 health: (5 * 2 + 12) * 45 / 90
            // = 11. The value reaches renderElement only through life_w, for elements 1397..1402.
            life_w = ( ( misc_data[ misc_data_off[ 42 ] + un [ uns_cur + 2323 ] ] - 30 ) / 12 * 2 + 12 ) *
                un [ uns_cur + 1616 ] / misc_data[ misc_data_off[ 42 ] + un [ uns_cur + 2323 ] ];
            // For health from 1 to max this gives 0..2, so the bar element is 1399, 1398 or 1397.
            life_type = ( un [ uns_cur + 1616 ] - 1 ) * 3 / misc_data[ misc_data_off[ 42 ] + un [ uns_cur + 2323 ] ];
            renderElement( 1399 - life_type, life_x, life_y );
        }
        if ( ( un [ uns_cur + 1616 ] > 0 ) ) {
        if ( ( cur_dyn == uns_cur ) && ( cur_dyn_sel_anim >= 0 ) )
        { renderAnimation( cur_dyn_sel_anim, x_base, y_base, Math.max( cur_dyn_tick, 0 ), -1 ); }
        // Types 0..5 and 14 (mask 0x403F) get animation 253, and all other types get 254.
        if ( under_frame ) { if ( ( ( ( 1 << un [ uns_cur + 2323 ]  ) & 0x403F ) != 0 ) )
        { renderAnimation( 253, x_base, y_base, Math.max( cur_dyn_tick, 0 ), -1 ); }
        else { renderAnimation( 254, x_base, y_base, Math.max( cur_dyn_tick, 0 ), -1 ); } }
        }

    }

    void renderUnitFrame( int uns_cur, int un_cur, int un_x, int un_y, boolean img_change ) {
        byte painting_flag = 7;
        int un_i_cur;
        byte cur_tick;
        rifle_img_change = img_change;

        // Layers 0..2 are always painted. Each of the three guns adds one layer bit, read from
        // table 54 or 55 depending on bit i of the 2828 flags.
        for ( int i = 0; i < 3; i ++ )
        painting_flag |= 1 << misc_data [ misc_data_off[ 54 + ( ( un [ uns_cur + 2828 ] >> i ) & 1 ) ] + i ];

        for ( int i = canv.arr_i_short[ 8 ] [ un_cur ]; i <= canv.arr_i_short[ 9 ] [ un_cur ]; i++ ) {
            if ( ( ( 1 << canv.arr_i_byte[ 13 ] [ i ] ) & painting_flag ) != 0 ) {
                un_i_cur = canv.arr_i_short[ 10 ] [ i ];
                if ( ( cur_tick = misc_data [ misc_data_off[ 53 ] + canv.arr_i_byte[ 13 ] [ i ] ] ) > 0 ) {
                    if ( un [ uns_cur + 2323 ] == 17 ) continue;
                    // Shifts the image by the difference between the 404 value stored for this
                    // gun's slot and the unit's own value. Type 17 skips these parts entirely.
                    un_i_cur += ( un [ cur_tick * 101 + 404 + uns_cur ] - un [ uns_cur + 404 ] );
                }
                if ( canv.arr_i_byte[ 12 ] [ i ] == 0 )
                { renderElement( un_i_cur, canv.arr_i_byte[ 10 ] [ i ] + un_x, canv.arr_i_byte[ 11 ] [ i ]  + un_y ); }
                else if ( canv.arr_i_byte[ 12 ] [ i ] == 1 )
                { renderSprite( un_i_cur, canv.arr_i_byte[ 10 ] [ i ] + un_x, canv.arr_i_byte[ 11 ] [ i ]  + un_y ); }
                else {
                    if ( canv.arr_i_byte[ 13 ] [ i ] <= 2 ) {
                        // Adding uns_cur to the global tick keeps identical units from animating
                        // in lockstep.
                        renderAnimation( un_i_cur, un_x + canv.arr_i_byte[ 10 ] [ i ], un_y + canv.arr_i_byte[ 11 ] [ i ], canv.global_tick + uns_cur , -1 );
                    } else
                    { if ( un [ cur_tick * 101 + 2525 + uns_cur ] <= canv.arr_i_short[ 6 ] [ un_i_cur ] - canv.arr_i_short[ 5 ] [ un_i_cur ] ) {
                        // Clearing this bit hides later parts of the same frame that use that
                        // layer. Part order in the range therefore matters.
                        painting_flag &= ( ~( 1 <<  misc_data [ misc_data_off[ 54 ] + canv.arr_i_byte[ 13 ] [ i ] - 3 ] ) );
                        renderAnimation( un_i_cur, un_x + canv.arr_i_byte[ 10 ] [ i ], un_y + canv.arr_i_byte[ 11 ] [ i ], un [ cur_tick * 101 + 2525 + uns_cur ], -1 );
                    } }
                }
            }
        }
        // Reset so that later elements use the normal rifle image again.
        rifle_img_change = false;
    }

    void renderUnitFlame( int uns_cur, int un_x, int un_y ) {
        int x_base = un_x + un[ uns_cur + 202 ];
        int y_base = un_y + un[ uns_cur + 303 ];
        int un_scen = ai.getScen( un [ uns_cur + 2323 ], un [ uns_cur + 1414 ] ) + un[ uns_cur + 404 ];
        int scen_length = canv.arr_i_short[ 12 ] [ un_scen ] - canv.arr_i_short[ 11 ] [ un_scen ] + 1;
        int usc_frame = canv.arr_i_short[ 11 ] [ un_scen ] + ( ( un[ uns_cur + 1313 ] < scen_length ) ? un[ uns_cur + 1313 ] : 0 );
        int gun_idx;
        for ( gun_idx = 0; gun_idx < 3; gun_idx++ )
            if ( misc_data[ misc_data_off[ 34 ] + un [ uns_cur + 2323 ] * 3 + gun_idx ] == 10 )
                 if ( ( un [ uns_cur + 2828 ] & ( 1 << gun_idx ) ) != 0 ) {
                     // Bit 7 of the 2929 flags picks animation 59 or 60. Only 59 sets up the jet
                     // skew, which reads ai.fire_orient at uns_cur.
                     renderAnimation( ( ( un [ uns_cur + 2929 ] >> 7 ) & 1 ) + 59,
                        x_base + canv.arr_i_byte[ 15 ] [ usc_frame ],
                        y_base + canv.arr_i_byte[ 16 ] [ usc_frame ], un [ gun_idx * 101 + 2525 + uns_cur ] , uns_cur );
                }
    }

    void renderAnimation( int an_cur, int an_x, int an_y, int an_tick, int un_id ) {

        int sprite_cur;

        try {
            // Frame index wraps over the inclusive frame range. A negative tick would give a
            // negative remainder and a frame before the start, which is why callers clamp ticks
            // with Math.max.
            sprite_cur = canv.arr_i_short[ 5 ] [ an_cur ] +
                an_tick % ( canv.arr_i_short[ 6 ] [ an_cur ] - canv.arr_i_short[ 5 ] [ an_cur ] + 1 );
            if ( an_cur == 59 ) { firebat_anim_x = an_x; firebat_anim_orient = ai.fire_orient[ un_id ]; }
            if ( ( canv.arr_i_byte[ 9 ] [ sprite_cur ] == 0 ) ) renderElement( canv.arr_i_short[ 7 ] [ sprite_cur ], canv.arr_i_byte[ 7 ] [ sprite_cur ] + an_x, canv.arr_i_byte[ 8 ] [ sprite_cur ] + an_y );
            else renderSprite( canv.arr_i_short[ 7 ] [ sprite_cur ], canv.arr_i_byte[ 7 ] [ sprite_cur ] + an_x, canv.arr_i_byte[ 8 ] [ sprite_cur ] + an_y );
            // Skew is switched off again so that only the elements of this one jet frame are
            // transformed.
            firebat_anim_x = -1000;
        }
        catch ( Exception e ) {
            // rendering errors are ignored
        }
    }

    void renderSprite( int sprite_cur, int sprite_x, int sprite_y ) {
        // Sprites from 2307 up are drawn only when PORT_SHADOWS is set. Parts can nest further
        // sprites.
        if ( canv.PORT_SHADOWS || ( sprite_cur < 2307 ) )
        for ( int per_cur = canv.arr_i_short[ 0 ] [ sprite_cur ]; per_cur <= canv.arr_i_short[ 1 ] [ sprite_cur ]; per_cur++ ) {
            int pe_i_cur = canv.arr_i_short[ 2 ] [ per_cur ];
            if ( ( canv.arr_i_byte[ 6 ] [ per_cur ] == 0 ) ) renderElement( pe_i_cur, canv.arr_i_short[ 3 ] [ per_cur ] + sprite_x, canv.arr_i_short[ 4 ] [ per_cur ] + sprite_y );
            else renderSprite( pe_i_cur, canv.arr_i_short[ 3 ] [ per_cur ] + sprite_x, canv.arr_i_short[ 4 ] [ per_cur ] + sprite_y );
            // Life ring sprites remember where the health bar goes
            if ( ( per_cur == canv.arr_i_short[ 0 ] [ sprite_cur ] ) && ( sprite_cur >= 1854 ) && ( sprite_cur <= 1867 ) )
        { life_x = canv.arr_i_short[ 3 ] [ per_cur ] + sprite_x + 1; life_y = canv.arr_i_short[ 4 ] [ per_cur ] + sprite_y + 1; } }
    }

    void renderElement( int el_cur, int elem_x, int elem_y ) {
        byte img_byte;
        int img_num;
        // Elements from 2166 up are drawn only when PORT_SHADOWS is set.
        if ( canv.PORT_SHADOWS || ( el_cur < 2166 ) ) {
        img_byte = canv.arr_i_byte[ 0 ] [ el_cur ];
        try {

            // Table bytes are read as unsigned values 0..255.
            img_num = img_byte & 0xFF;
            if ( firebat_anim_x > -1000 ) {
                int temp_x;
                // While a fire jet is drawn, each element is sheared vertically in proportion to
                // its distance from the jet origin. It is then scaled horizontally about its own
                // centre, relative to a pivot 15 right of that origin. Both factors are
                // percentages. With scale 50, width 20 and an element 25 right of the origin: (25
                // - 15 + 10) * 50 / 100 - 10 + 15 = 15.
                elem_y += ( elem_x - firebat_anim_x ) * misc_data[ misc_data_off[ 14 ] + 32 + firebat_anim_orient ] / 100;
                temp_x = elem_x - firebat_anim_x - 15;
                temp_x += ( canv.arr_i_byte[ 3 ] [ el_cur ] & 0xFF ) / 2;
                temp_x = temp_x * misc_data[ misc_data_off[ 14 ] + firebat_anim_orient ] / 100;
                temp_x -= ( canv.arr_i_byte[ 3 ] [ el_cur ] & 0xFF ) / 2;
                temp_x += 15;
                temp_x += firebat_anim_x;
                elem_x = temp_x;
            }

            // Every element gets a fixed offset of 15, 10 plus the current dynamic shift.
            elem_x += dyn_dx + 15; elem_y += dyn_dy + 10;
            // With double painting, elements are drawn relative to the draw offset unless
            // move_element is set.
            if ( canv.PORT_DOUBLE_PAINT ) if ( ! move_element ) { elem_x -= canv.draw_dx; elem_y -= canv.draw_dy; }
            switch ( img_num ) {
            case 43:
                buf_g[ buf_cur ].setColor( Graph.COLOR[ canv.arr_i_byte[ 5 ] [ el_cur ] & 0xFF ] );
                drawLine( buf_g[ buf_cur ], elem_x + ( canv.arr_i_byte[ 1 ] [ el_cur ] & 0xFF ), elem_y + ( canv.arr_i_byte[ 2 ] [ el_cur ] & 0xFF ), elem_x + ( canv.arr_i_byte[ 3 ] [ el_cur ] & 0xFF ), elem_y + ( canv.arr_i_byte[ 4 ] [ el_cur ] & 0xFF ) );
                break;
            case 44:
                buf_g[ buf_cur ].setColor( Graph.COLOR[ canv.arr_i_byte[ 5 ] [ el_cur ] & 0xFF ] );
                drawRect( buf_g[ buf_cur ], elem_x + ( canv.arr_i_byte[ 1 ] [ el_cur ] & 0xFF ), elem_y + ( canv.arr_i_byte[ 2 ] [ el_cur ] & 0xFF ), ( canv.arr_i_byte[ 3 ] [ el_cur ] & 0xFF ), ( canv.arr_i_byte[ 4 ] [ el_cur ] & 0xFF ) );
                break;
            case 45:
                buf_g[ buf_cur ].setColor( Graph.COLOR[ canv.arr_i_byte[ 5 ] [ el_cur ] & 0xFF ] );
                fillRect( buf_g[ buf_cur ], elem_x + ( canv.arr_i_byte[ 1 ] [ el_cur ] & 0xFF ), elem_y + ( canv.arr_i_byte[ 2 ] [ el_cur ] & 0xFF ), ( canv.arr_i_byte[ 3 ] [ el_cur ] & 0xFF ), ( canv.arr_i_byte[ 4 ] [ el_cur ] & 0xFF ) );
                break;
            case 46:
                buf_g[ buf_cur ].setColor( Graph.COLOR[ canv.arr_i_byte[ 5 ] [ el_cur ] & 0xFF ] );
                // Type 46 stores its rectangle in units of 4 pixels.
                drawRect( buf_g[ buf_cur ], elem_x + ( ( canv.arr_i_byte[ 1 ] [ el_cur ] & 0xFF ) << 2 ), elem_y + ( ( canv.arr_i_byte[ 2 ] [ el_cur ] & 0xFF ) << 2 ), ( ( canv.arr_i_byte[ 3 ] [ el_cur ] & 0xFF ) << 2 ), ( ( canv.arr_i_byte[ 4 ] [ el_cur ] & 0xFF ) << 2 ) );
                break;
            default:
                drawRegion( buf_g[ buf_cur ], canv.img[ 0 ] [ img_num + ( ( ( img_num == 8 ) && ( rifle_img_change ) ) ? 1 : 0 ) ],
                    canv.arr_i_byte[ 1 ] [ el_cur ] & 0xFF, canv.arr_i_byte[ 2 ] [ el_cur ] & 0xFF, ( el_cur >= 1397 ) && ( el_cur <= 1402 ) ? life_w : canv.arr_i_byte[ 3 ] [ el_cur ] & 0xFF, canv.arr_i_byte[ 4 ] [ el_cur ] & 0xFF, elem_x, elem_y, 20 );
                break;
            }
        }
        catch ( Exception e ) {
            // rendering errors are ignored
        }
        }
    }

}
