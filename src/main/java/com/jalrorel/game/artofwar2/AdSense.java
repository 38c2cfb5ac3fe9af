package com.jalrorel.game.artofwar2;

import android.widget.LinearLayout;

public class AdSense extends LinearLayout {
	
	/**
	 * Left null, so AppCtrl.onCreate never calls init or adds the ad view.
	 */
	public static final String AD_SENSE_CHANNEL_ID = null;
	
	private AdSense() {
		super(AppCtrl.context);
	}
	
	public static final AdSense getView() {
		return null;
	}
	
	public static final void init() {		
	}
	
	public static final void show() {
	}
	
	public static final void hide() {
	}

	public static final void rotate() {
	}
	
	public static final boolean isAdShown() {
		return false;
	}
	
}
