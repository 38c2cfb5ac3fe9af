package com.jalrorel.game.artofwar2;

/**
 * A Displayable the game draws itself. Its size is the view's (AppCtrl.midletview), written into
 * iWidth/iHeight on creation, on Display.setCurrent and by MidletView.setCanvasSize. repaint()
 * only marks a repaint; serviceRepaints() then paints at once, on the calling thread, through
 * AppCtrl.midletview.draw(this) while this canvas is current. Key, pointer and size events
 * arrive from MidletView on the UI thread.
 */
public abstract class Canvas extends Displayable {

	public static final int UP = 1;
	public static final int LEFT = 2;
	public static final int RIGHT = 5;
	public static final int DOWN = 6;
	public static final int FIRE = 8;

	public static final int KEY_NUM0 = 48;
	public static final int KEY_NUM1 = 49;
	public static final int KEY_NUM2 = 50;
	public static final int KEY_NUM3 = 51;
	public static final int KEY_NUM4 = 52;
	public static final int KEY_NUM5 = 53;
	public static final int KEY_NUM6 = 54;
	public static final int KEY_NUM7 = 55;
	public static final int KEY_NUM8 = 56;
	public static final int KEY_NUM9 = 57;

	/* Android D-pad codes as MidletView passes them on */
	private static final int DPAD_UP = 19;
	private static final int DPAD_DOWN = 20;
	private static final int DPAD_LEFT = 21;
	private static final int DPAD_RIGHT = 22;
	private static final int DPAD_CENTER = 23;

	public int iWidth = 0;
	public int iHeight = 0;

	private volatile boolean bRepaintPending = false;

	protected Canvas() {
		takeViewSize();
	}

	/**
	 * Copies the view's size; keeps the old one while there is no view.
	 */
	final void takeViewSize() {
		final MidletView view = AppCtrl.midletview;
		if (view != null) {
			iWidth = view.iWidth;
			iHeight = view.iHeight;
		}
	}

	public int getWidth() {
		return iWidth;
	}

	public int getHeight() {
		return iHeight;
	}

	protected abstract void paint(Graphics g);

	protected void keyPressed(int keyCode) {
	}

	protected void keyReleased(int keyCode) {
	}

	protected void pointerPressed(int x, int y) {
	}

	protected void pointerReleased(int x, int y) {
	}

	protected void pointerDragged(int x, int y) {
	}

	protected void sizeChanged(int w, int h) {
	}

	protected void showNotify() {
	}

	protected void hideNotify() {
	}

	/**
	 * Called by MidletView when the window gains (true) or loses (false) focus.
	 */
	void setStateCurrent(boolean bCurrent) {
		if (bCurrent) {
			showNotify();
		} else {
			hideNotify();
		}
	}

	/**
	 * D-pad codes map to UP, DOWN, LEFT, RIGHT and FIRE; any other key has no game action (0).
	 */
	public int getGameAction(int keyCode) {
		switch (keyCode) {
		case DPAD_UP:
			return UP;
		case DPAD_DOWN:
			return DOWN;
		case DPAD_LEFT:
			return LEFT;
		case DPAD_RIGHT:
			return RIGHT;
		case DPAD_CENTER:
			return FIRE;
		default:
			return 0;
		}
	}

	/**
	 * The window is already full screen (AppCtrl.onCreate), so there is nothing to switch.
	 */
	public void setFullScreenMode(boolean mode) {
	}

	public final void repaint() {
		bRepaintPending = true;
	}

	/**
	 * Paints a pending repaint now, before returning; nothing happens without one or while
	 * another displayable is current.
	 */
	public final void serviceRepaints() {
		if (!bRepaintPending) return;
		bRepaintPending = false;
		final MidletView view = AppCtrl.midletview;
		if (view != null && AppCtrl.currentCanvas == this) {
			view.draw(this);
		}
	}
}
