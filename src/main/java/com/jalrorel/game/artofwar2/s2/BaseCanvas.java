/*
 * Base canvas that installs a key map chosen by device type and paints only when redraw has asked
 * for it. Key presses and releases are forwarded to overridable hooks.
 */
package com.jalrorel.game.artofwar2.s2;

import com.jalrorel.game.artofwar2.AndroidCanvas;
import com.jalrorel.game.artofwar2.Graphics;

public class BaseCanvas extends AndroidCanvas {

    private boolean bNeedRedraw = true;

    public BaseCanvas() {
    	if(getDeviceType() == 1)
    	{
    		int[][] defaultKeyMap = {{1048562, 53}, {1048564,-7}, {1048565,-6}, {1048560,-7}};
    		setKeyMap(defaultKeyMap);
    	}
    	else
    	{
    		setKeyMap(new int[][]{{1048560,-7}});
    	}
    }


    public void paint(Graphics g) {
        // A paint that arrives without a preceding redraw skips paintProc.
        if (bNeedRedraw) {
            bNeedRedraw = false;
            paintProc(g);
        }
    }

    protected void paintProc(Graphics g) {}

    public final void redraw() {
        bNeedRedraw = true;

        repaint();
        // Flushes the pending repaint so paintProc has run before redraw returns.
        serviceRepaints();
    }


    protected void keyPressedProc(int keyCodeP) {}
    protected void keyReleasedProc(int keyCodeP) {}


    protected void keyPressed(int keyCodeP) {
        keyPressedProc(keyCodeP);
    }

    protected void keyReleased(int keyCodeP) {
        keyReleasedProc(keyCodeP);
    }


}
