package com.jalrorel.game.artofwar2;

import android.widget.LinearLayout;

import java.util.Vector;

/**
 * A list of items shown as an input dialog while the form is current (see Screen).
 */
public class Form extends Screen {

	private final Vector items = new Vector();
	ItemStateListener itemStateListener = null;

	public Form(String title) {
		setTitle(title);
	}

	/**
	 * Returns the index the item is read back by.
	 */
	public int append(Item item) {
		items.addElement(item);
		return items.size() - 1;
	}

	public Item get(int itemNum) {
		return (Item) items.elementAt(itemNum);
	}

	public int size() {
		return items.size();
	}

	public void setItemStateListener(ItemStateListener iListener) {
		itemStateListener = iListener;
	}

	void addViews(LinearLayout body) {
		for (int i = 0; i < items.size(); ++i) {
			((Item) items.elementAt(i)).addViews(body, this);
		}
	}
}
