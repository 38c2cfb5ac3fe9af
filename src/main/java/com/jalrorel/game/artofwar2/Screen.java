package com.jalrorel.game.artofwar2;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * A Displayable that is not drawn by the game. TextBox and Form show themselves as an Android
 * dialog while they are current: Display.setCurrent posts openDialog to the UI thread, and the
 * next setCurrent posts closeDialog. The dialog has one button per command; a button calls the
 * CommandListener on a new thread (the game thread waits for it in a loop), and does not close
 * the dialog.
 */
public abstract class Screen extends Displayable {

	/* the shown dialog, touched on the UI thread only */
	private Dialog dialog = null;

	public Screen() {
	}

	/**
	 * Adds the screen's own input views to the dialog body; a plain Screen has none.
	 */
	void addViews(LinearLayout body) {
	}

	final void openDialog() {
		final Activity act = AppCtrl.context;
		if (act == null) return;
		act.runOnUiThread(new Runnable() {
			public void run() {
				if (dialog != null) return;
				LinearLayout body = new LinearLayout(act);
				body.setOrientation(LinearLayout.VERTICAL);
				addViews(body);
				LinearLayout buttons = new LinearLayout(act);
				buttons.setOrientation(LinearLayout.HORIZONTAL);
				for (int i = 0; i < commands.size(); ++i) {
					final Command cmd = (Command) commands.elementAt(i);
					Button b = new Button(act);
					b.setText(cmd.label);
					b.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							fireCommand(cmd);
						}
					});
					buttons.addView(b, new LinearLayout.LayoutParams(0,
							ViewGroup.LayoutParams.WRAP_CONTENT, 1));
				}
				body.addView(buttons);
				ScrollView scroll = new ScrollView(act);
				scroll.addView(body);
				Dialog d = new Dialog(act);
				if (title != null) {
					d.setTitle(title);
				}
				d.setCancelable(false);
				d.setContentView(scroll);
				dialog = d;
				d.show();
			}
		});
	}

	final void closeDialog() {
		final Activity act = AppCtrl.context;
		if (act == null) return;
		act.runOnUiThread(new Runnable() {
			public void run() {
				if (dialog != null) {
					try {
						dialog.dismiss();
					} catch (Exception e) {
					}
					dialog = null;
				}
			}
		});
	}

	private void fireCommand(final Command cmd) {
		final CommandListener l = commandListener;
		if (l == null) return;
		new Thread(new Runnable() {
			public void run() {
				l.commandAction(cmd, Screen.this);
			}
		}).start();
	}

	/**
	 * A caption for an input field; nothing for a null or empty label.
	 */
	static void addLabel(LinearLayout body, String label) {
		if (label != null && label.length() > 0) {
			TextView tv = new TextView(body.getContext());
			tv.setText(label);
			body.addView(tv);
		}
	}
}
