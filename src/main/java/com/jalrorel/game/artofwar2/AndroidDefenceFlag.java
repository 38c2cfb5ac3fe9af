package com.jalrorel.game.artofwar2;

public interface AndroidDefenceFlag {
	/**
	 * Compile-time constant, so reading classes inline it. Changing it needs those classes
	 * rebuilt.
	 */
	public static final boolean ANDROID_DEFENCE = true;
}
