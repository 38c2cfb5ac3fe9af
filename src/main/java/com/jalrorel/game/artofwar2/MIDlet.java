package com.jalrorel.game.artofwar2;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * The game's application class, created by AppCtrl by name. AppCtrl drives it through setState:
 * 1 = started (startApp), 2 = paused (pauseApp). Android reports each change twice (onStart and
 * onResume, onPause and onStop), so only a real change is passed on. equals/hashCode stay
 * Object's: the MIDlet is a key in the settings table.
 */
public abstract class MIDlet {

	private static final int STATE_NEW = 0;
	private static final int STATE_STARTED = 1;
	private static final int STATE_PAUSED = 2;

	private int iState = STATE_NEW;
	Display midletDisplay = null;

	protected MIDlet() {
	}

	protected abstract void startApp();

	protected abstract void pauseApp();

	protected abstract void destroyApp(boolean unconditional);

	/**
	 * 1 runs startApp unless already started; 2 runs pauseApp if started. Other values are
	 * ignored.
	 */
	synchronized void setState(int state) {
		if (state == STATE_STARTED && iState != STATE_STARTED) {
			iState = STATE_STARTED;
			startApp();
		} else if (state == STATE_PAUSED && iState == STATE_STARTED) {
			iState = STATE_PAUSED;
			pauseApp();
		}
	}

	/**
	 * There is no application descriptor on Android, so no attribute is known: null for every
	 * name (also "" and null).
	 */
	public String getAppProperty(String key) {
		return null;
	}

	/**
	 * Ends the activity through AppCtrl on the UI thread (AppCtrl.onDestroy follows).
	 */
	public void notifyDestroyed() {
		final AppCtrl ctrl = AppCtrl.appcontrol;
		final Activity act = AppCtrl.context;
		if (ctrl == null || act == null) return;
		act.runOnUiThread(new Runnable() {
			public void run() {
				if (AppCtrl.appcontrol == ctrl && AppCtrl.context != null) {
					ctrl.destroy();
				}
			}
		});
	}

	/**
	 * Opens the URL in the browser (an empty URL opens nothing). The game need not exit for it,
	 * so the answer is always false.
	 */
	public boolean platformRequest(String URL) {
		final Activity act = AppCtrl.context;
		if (URL != null && URL.length() > 0 && act != null) {
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				act.startActivity(intent);
			} catch (Exception e) {
			}
		}
		return false;
	}
}
