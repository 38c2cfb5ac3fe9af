package com.jalrorel.game.artofwar2;

import android.view.SurfaceHolder;

/**
 * Stand-in for the OpenGL renderer of MidletViewOGL, which nothing starts (AppCtrl always builds
 * MidletViewCanvas). It draws like GraphicsCanvas on a plain canvas locked from the holder:
 * beginPaint locks it, endPaint posts it.
 */
public class GraphicsOGL extends Graphics {

	public static boolean bStateReady = false;
	public static boolean bNeedReinitGL = false;
	public static int screenWidth = 0;
	public static int screenHeight = 0;

	private static SurfaceHolder holder = null;
	private static android.graphics.Canvas frameCanvas = null;

	public GraphicsOGL() {
	}

	public static void init(SurfaceHolder surfaceHolder, int width, int height) {
		holder = surfaceHolder;
		screenWidth = width;
		screenHeight = height;
		bStateReady = true;
	}

	public static void destroy() {
		bStateReady = false;
		holder = null;
	}

	public static void beginPaint() {
		frameCanvas = holder != null ? holder.lockCanvas() : null;
	}

	public static void endPaint() {
		if (frameCanvas != null && holder != null) {
			holder.unlockCanvasAndPost(frameCanvas);
		}
		frameCanvas = null;
	}

	android.graphics.Canvas target() {
		return frameCanvas;
	}
}
