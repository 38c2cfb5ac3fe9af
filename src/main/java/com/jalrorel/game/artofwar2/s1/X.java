/*
 * Holds a single constant flag, DEFENCE, set to false.
 */
package com.jalrorel.game.artofwar2.s1;

public interface X {

  final boolean DEFENCE                              = false;
}
