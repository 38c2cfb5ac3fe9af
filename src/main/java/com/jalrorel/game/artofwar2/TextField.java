package com.jalrorel.game.artofwar2;

import android.app.Activity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * A text input: an EditText while its form is shown. The text typed is kept here, so getString
 * may be called from any thread. The input type follows the constraints (e-mail, phone number,
 * password masking, uneditable); maxSize limits the length.
 */
public class TextField extends Item {

	public static final int EMAILADDR = 1;
	public static final int PHONENUMBER = 3;
	public static final int PASSWORD = 0x10000;
	public static final int UNEDITABLE = 0x20000;
	public static final int SENSITIVE = 0x40000;
	public static final int NON_PREDICTIVE = 0x80000;

	private static final int CONSTRAINT_MASK = 0xFFFF;

	private volatile String text;
	private volatile int constraints;
	private final int maxSize;
	/* the shown view, touched on the UI thread only */
	private EditText edit = null;

	public TextField(String label, String text, int maxSize, int constraints) {
		super(label);
		this.text = text == null ? "" : text;
		this.maxSize = maxSize;
		this.constraints = constraints;
	}

	public String getString() {
		return text;
	}

	public int getConstraints() {
		return constraints;
	}

	/**
	 * Takes effect at once on a shown field (e.g. password masking switched off).
	 */
	public void setConstraints(int constraints) {
		this.constraints = constraints;
		final Activity act = AppCtrl.context;
		if (act != null) {
			act.runOnUiThread(new Runnable() {
				public void run() {
					if (edit != null) {
						applyConstraints(edit);
						edit.setSelection(edit.getText().length());
					}
				}
			});
		}
	}

	void addViews(LinearLayout body, Form form) {
		Screen.addLabel(body, label);
		EditText e = new EditText(body.getContext());
		if (maxSize > 0) {
			e.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxSize) });
		}
		e.setText(text);
		applyConstraints(e);
		e.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				text = s.toString();
			}
		});
		edit = e;
		body.addView(e);
	}

	private void applyConstraints(EditText e) {
		final int c = constraints;
		int type;
		switch (c & CONSTRAINT_MASK) {
		case EMAILADDR:
			type = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
			break;
		case PHONENUMBER:
			type = InputType.TYPE_CLASS_PHONE;
			break;
		default:
			type = InputType.TYPE_CLASS_TEXT;
			break;
		}
		if ((c & PASSWORD) != 0) {
			type = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
		}
		if ((c & (NON_PREDICTIVE | SENSITIVE)) != 0
				&& (type & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_TEXT) {
			type |= InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
		}
		e.setInputType(type);
		e.setEnabled((c & UNEDITABLE) == 0);
	}
}
