package com.jalrorel.game.artofwar2;

import android.content.pm.ActivityInfo;

/**
 * Per screen-size index (AppCtrl.getScreenSizeIndex: width under 320, exactly 320, wider): the
 * asset folder tried first (so "/i0" opens "s1/i0", else "i0"), the sub-package of the midlet
 * class (com.jalrorel.game.artofwar2.<prefix>aow2) and the screen orientation. s0 is not built:
 * screens under 320 px find no midlet class.
 */
public class MidletAppConfig {

	public static final String[] SCREEN_SIZE_RES_PREFS = { "s0/", "s1/", "s2/" };

	public static final String[] SCREEN_SIZE_MIDLET_NAME_PREFS = { "s0.", "s1.", "s2." };

	/** s1 lays out 480 x 320 (GreatCanvas.SSZ_W 480): a 320 x 480 screen turns to landscape. */
	public static final int[] SCREEN_SIZE_ORIENTATIONS = {
			ActivityInfo.SCREEN_ORIENTATION_PORTRAIT,
			ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE,
			ActivityInfo.SCREEN_ORIENTATION_PORTRAIT };
}
