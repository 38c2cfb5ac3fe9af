package com.jalrorel.game.artofwar2;

/**
 * The MIDlet's display. The current Displayable lives in AppCtrl.currentDisplayable (and, for a
 * Canvas, AppCtrl.currentCanvas, where MidletView sends its events), so every Display sees the
 * same one. A Screen (TextBox, Form) shows its input dialog while it is current.
 */
public class Display {

	private Display() {
	}

	/**
	 * One Display per MIDlet (kept in the MIDlet itself: aow2 overrides equals, so no table).
	 */
	public static Display getDisplay(MIDlet m) {
		if (m.midletDisplay == null) {
			m.midletDisplay = new Display();
		}
		return m.midletDisplay;
	}

	public Displayable getCurrent() {
		return AppCtrl.currentDisplayable;
	}

	/**
	 * null changes nothing; setting the current one again only repaints it. The previous Canvas
	 * gets hideNotify and the previous Screen's dialog closes; a new Canvas takes the view size and
	 * gets showNotify and a repaint, a new Screen opens its dialog.
	 */
	public void setCurrent(Displayable next) {
		if (next == null) return;
		final Displayable prev = AppCtrl.currentDisplayable;
		if (next instanceof Canvas) {
			((Canvas) next).takeViewSize();
		}
		if (next != prev) {
			if (prev instanceof Canvas) {
				((Canvas) prev).hideNotify();
			} else if (prev instanceof Screen) {
				((Screen) prev).closeDialog();
			}
			AppCtrl.currentDisplayable = next;
			AppCtrl.currentCanvas = next instanceof Canvas ? (Canvas) next : null;
			if (next instanceof Canvas) {
				((Canvas) next).showNotify();
			} else if (next instanceof Screen) {
				((Screen) next).openDialog();
			}
		}
		if (next instanceof Canvas) {
			((Canvas) next).repaint();
		}
	}

	/**
	 * The app has no VIBRATE permission, so the vibrator cannot be controlled: always false.
	 */
	public boolean vibrate(int duration) {
		return false;
	}
}
