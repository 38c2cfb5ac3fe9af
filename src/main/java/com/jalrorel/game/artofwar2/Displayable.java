package com.jalrorel.game.artofwar2;

import java.util.Vector;

/**
 * Something that can be shown through Display.setCurrent: a Canvas that the game draws, or a
 * Screen (TextBox, Form) that becomes an Android input dialog. Commands and the listener are
 * kept here; only Screens show them (one button per command).
 */
public abstract class Displayable {

	Vector commands = new Vector();
	CommandListener commandListener = null;
	String title = null;

	public int getWidth() {
		return AppCtrl.midletview != null ? AppCtrl.midletview.iWidth : 0;
	}

	public int getHeight() {
		return AppCtrl.midletview != null ? AppCtrl.midletview.iHeight : 0;
	}

	/**
	 * A command added twice is kept once.
	 */
	public void addCommand(Command cmd) {
		if (cmd == null) throw new NullPointerException();
		if (!commands.contains(cmd)) commands.addElement(cmd);
	}

	/**
	 * The listener gets commandAction(command, this); null removes it.
	 */
	public void setCommandListener(CommandListener l) {
		commandListener = l;
	}

	public void setTitle(String s) {
		title = s;
	}
}
