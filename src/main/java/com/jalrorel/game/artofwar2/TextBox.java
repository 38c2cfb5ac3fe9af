package com.jalrorel.game.artofwar2;

import android.widget.LinearLayout;

/**
 * A screen with one text input, shown as an input dialog while it is current (see Screen). The
 * input is a TextField without a label.
 */
public class TextBox extends Screen {

	private final TextField field;

	public TextBox(String title, String text, int maxSize, int constraints) {
		setTitle(title);
		field = new TextField(null, text, maxSize, constraints);
	}

	public String getString() {
		return field.getString();
	}

	void addViews(LinearLayout body) {
		field.addViews(body, null);
	}
}
