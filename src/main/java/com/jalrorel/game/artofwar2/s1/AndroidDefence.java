/*
 * Empty class whose only constructor takes no arguments and does nothing.
 */
package com.jalrorel.game.artofwar2.s1;

public class AndroidDefence {
	public AndroidDefence () {
	}
}
