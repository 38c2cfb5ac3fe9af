package com.jalrorel.game.artofwar2;

/**
 * A command on a TextBox or Form: shown as a button with its label. Listeners compare commands by
 * identity.
 */
public class Command {

	public static final int CANCEL = 3;
	public static final int OK = 4;

	final String label;

	/**
	 * The type and priority are not used: buttons appear in the order the commands were added.
	 */
	public Command(String label, int commandType, int priority) {
		this.label = label;
	}
}
