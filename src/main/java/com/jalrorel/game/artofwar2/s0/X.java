/*
 * Declares a single compile-time boolean flag, DEFENCE, fixed at false.
 */
package com.jalrorel.game.artofwar2.s0;

public interface X {
	static final boolean DEFENCE = false;
}
