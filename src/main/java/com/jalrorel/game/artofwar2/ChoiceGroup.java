package com.jalrorel.game.artofwar2;

import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

/**
 * A group of choices shown as one check box per element (the game builds only MULTIPLE groups).
 * A toggle by the user updates the selection and calls the form's ItemStateListener.
 */
public class ChoiceGroup extends Item {

	public static final int MULTIPLE = 2;

	private final String[] elements;
	private final boolean[] selected;

	/**
	 * The images are not shown.
	 */
	public ChoiceGroup(String label, int choiceType, String[] stringElements, Image[] imageElements) {
		super(label);
		elements = stringElements;
		selected = new boolean[stringElements.length];
	}

	public boolean isSelected(int elementNum) {
		return selected[elementNum];
	}

	/**
	 * Sets the state the check box shows when the form is shown next.
	 */
	public void setSelectedIndex(int elementNum, boolean selected) {
		this.selected[elementNum] = selected;
	}

	void addViews(LinearLayout body, final Form form) {
		Screen.addLabel(body, label);
		for (int i = 0; i < elements.length; ++i) {
			final int index = i;
			CheckBox cb = new CheckBox(body.getContext());
			cb.setText(elements[i]);
			cb.setChecked(selected[i]);
			cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton b, boolean isChecked) {
					selected[index] = isChecked;
					if (form != null && form.itemStateListener != null) {
						form.itemStateListener.itemStateChanged(ChoiceGroup.this);
					}
				}
			});
			body.addView(cb);
		}
	}
}
