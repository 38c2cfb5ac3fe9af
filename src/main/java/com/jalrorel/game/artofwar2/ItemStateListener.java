package com.jalrorel.game.artofwar2;

/**
 * Told when the user changes an item of a shown Form (called on the UI thread).
 */
public interface ItemStateListener {
	public void itemStateChanged(Item item);
}
