package com.jalrorel.game.artofwar2;

import android.widget.LinearLayout;

/**
 * An element of a Form. Each kind adds its own views when the form is shown; the items fill the
 * dialog's width one below the other.
 */
public abstract class Item {

	public static final int LAYOUT_LEFT = 1;
	public static final int LAYOUT_EXPAND = 0x800;

	String label;
	int layout = 0;

	Item(String label) {
		this.label = label;
	}

	public void setLayout(int layout) {
		this.layout = layout;
	}

	/**
	 * Runs on the UI thread when the form (or text box) holding the item is shown. form is null
	 * for the field of a TextBox.
	 */
	abstract void addViews(LinearLayout body, Form form);
}
