package com.jalrorel.game.artofwar2;

import android.os.Build;

public abstract class AndroidCanvas extends Canvas {
	
	public static final int KEY_LEFT_SOFT = -6;
	public static final int KEY_RIGHT_SOFT = -7;
	
	public static final int KEY_BACK = 1048560;
	public static final int KEY_MENU = 1048561;
	public static final int KEY_A = 1048562;
	public static final int KEY_B = 1048563;
	public static final int KEY_X = 1048564;
	public static final int KEY_Y = 1048565;
	
	/**
	 * Every row must hold exactly two ints, but only the first row is checked. Null or an empty
	 * array is stored as given. The map sits in the static MidletView.keyRemap, so all canvases
	 * share it.
	 */
	protected void setKeyMap(final int[][] map) {
		if(map != null) {
			if(0 < map.length) {
				if(2 != map[0].length) throw new IllegalArgumentException();
			}
		}
		MidletView.keyRemap = map;
	}
	
	protected int[][] getKeyMap() {
		return MidletView.keyRemap;
	}
	
	public static final int DEVICE_TYPE_COMMON = 0;
	public static final int DEVICE_TYPE_ODROID = 1;
	
	public static int getDeviceType() {
    	return "ODROID1".equals(Build.MODEL)? DEVICE_TYPE_ODROID : DEVICE_TYPE_COMMON;
	}

}
