/*
 * Declares one shared boolean constant, DEFENCE, set to false.
 */
package com.jalrorel.game.artofwar2.s2;

public interface X
{

    boolean DEFENCE = false;

}
