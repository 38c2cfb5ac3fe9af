/*
 * Empty class with no fields or methods.
 */
package com.jalrorel.game.artofwar2.s0;

public class AndroidDefence {
}
