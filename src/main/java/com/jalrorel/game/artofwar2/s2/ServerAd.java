package com.jalrorel.game.artofwar2.s2;

import com.jalrorel.game.artofwar2.Graphics;

/**
 * Stand-in for the ad service (the main-menu banner): no ad server can be reached, so nothing
 * is ever loaded or shown. The game calls it only while Porting.bShowServerAd is set.
 */
public class ServerAd {

	static void init(String url, String id, int w, int h, int portId, int productId, int x, int y) {
	}

	static void deinit() {
	}

	static void reinit() {
	}

	static void play() {
	}

	/** 0: no banner is playing (1 would mean playing) */
	static int getState() {
		return 0;
	}

	static void stop() {
	}

	static void draw(Graphics g) {
	}

	/** the banner's link at canvas point x, y: there is no banner, so null */
	static String testTouchPoint(int x, int y) {
		return null;
	}
}
