package com.jalrorel.game.artofwar2;

/**
 * Gets the command chosen on a Displayable (called on a thread of its own, never the UI thread).
 */
public interface CommandListener {
	public void commandAction(Command c, Displayable d);
}
