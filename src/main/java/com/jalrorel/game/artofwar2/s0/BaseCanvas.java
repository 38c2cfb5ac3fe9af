/*
 * Canvas base that maps device key codes to game codes by device type and forwards key presses and
 * releases to overridable hooks. paint calls paintProc only when bNeedRedraw is set, so repaints
 * not started by redraw draw nothing.
 */
package com.jalrorel.game.artofwar2.s0;

import com.jalrorel.game.artofwar2.AndroidCanvas;
import com.jalrorel.game.artofwar2.Graphics;

public class BaseCanvas extends AndroidCanvas {

	/**
	 * Starts true so the first paint draws.
	 */
	private boolean bNeedRedraw = true;

	public BaseCanvas() {
		// remap device key codes to game key codes
		if(getDeviceType()==1)
		{
			// Each pair maps a device key code to a game key code; device type 1 gets four pairs,
			// every other type gets one.
			setKeyMap( new int[][] {
						{1048562, 53},
						{1048564, -7},
						{1048565, -6},
						{1048560, -7}
			} );
		}
		else
		{
			setKeyMap( new int[][] {
						{1048560, -7}
			} );
		}
	}

	public void paint(Graphics g) {
		if (bNeedRedraw) {
			bNeedRedraw = false;
			paintProc(g);
		}
	}

	protected void paintProc(Graphics g) {
	}

	protected void keyPressedProc(int keyCode) {
	}
	
	protected void keyReleasedProc(int keyCode) {
	}

	protected void keyPressed(int keyCode) {
		keyPressedProc(keyCode);
	}

	protected void keyReleased(int keyCode) {
		keyReleasedProc(keyCode);
	}
	
	public final void redraw() {
		bNeedRedraw = true;
		repaint();
		// serviceRepaints makes the requested paint finish before redraw returns.
		serviceRepaints();
	}

}
