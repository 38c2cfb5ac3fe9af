/*
 * Declares an empty class with no fields or methods.
 */
package com.jalrorel.game.artofwar2.s2;

public class AndroidDefence {
}
