/*
 * Canvas base that installs a key map chosen by device type, paints only after redraw has been
 * requested, and forwards key events to overridable hooks.
 */
package com.jalrorel.game.artofwar2.s1;

import com.jalrorel.game.artofwar2.AndroidCanvas;
import com.jalrorel.game.artofwar2.Graphics;

public class BaseCanvas extends AndroidCanvas {
	private boolean bNeedRedraw = true;

	public BaseCanvas() {
		// Device type 1 gets four key-code pairs; any other type gets only the 1048560 pair.
		if (getDeviceType () == 1) {
			setKeyMap (new int[][] {
	            {1048562, 53},
	            {1048564, -7},
	            {1048565, -6},
	            {1048560, -7},
		    });
		} else {
			setKeyMap(new int[][] {{1048560, -7}});
		}
	}
	
    @Override
    public void paint(Graphics g) {
		// Repaints not preceded by redraw skip paintProc.
		if (bNeedRedraw) {
			bNeedRedraw = false;
			paintProc(g);
		}
	}

	protected void paintProc(Graphics g) {}
	
	/**
	 * serviceRepaints makes the requested paint finish before redraw returns.
	 */
	public final void redraw() {
		bNeedRedraw = true;
		repaint();
		serviceRepaints();
	}
	
	protected void keyPressedProc(int keyCodeP) {}

	protected void keyReleasedProc(int keyCodeP) {}

	@Override
	protected void keyPressed(int keyCode) {
		keyPressedProc(keyCode);
	}

	@Override
	protected void keyReleased(int keyCode) {
		keyReleasedProc(keyCode);
	}
}
