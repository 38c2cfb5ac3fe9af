package com.jalrorel.game.artofwar2;

/**
 * Where the paid part begins: levels from getLevel() on need the activation. The unlock dialog
 * (Application.ShowDialog) says that one level can be played on trial.
 */
public class payConfig {

	public static int getLevel() {
		return 1;
	}
}
