package com.jalrorel.game.artofwar2;

/**
 * Graphics on the screen: MidletViewCanvas assigns the locked surface canvas to canvas each frame
 * (after its save, clip and translation by iTranslateX/iTranslateY) and paints the current Canvas
 * with it.
 */
public class GraphicsCanvas extends Graphics {

	public android.graphics.Canvas canvas = null;
	public int iTranslateX = 0;
	public int iTranslateY = 0;

	public GraphicsCanvas() {
	}

	android.graphics.Canvas target() {
		return canvas;
	}
}
