package com.jalrorel.game.artofwar2.s1;

/**
 * The colour palette of the drawn elements (lines and rectangles): 256 colours 0xRRGGBB.
 * 0..15 the sixteen basic colours, 16..231 a 6 x 6 x 6 colour cube, 232..255 greys.
 */
public class Graph {

	static final int[] COLOR = new int[256];

	static {
		final int[] basic = { 0x000000, 0x800000, 0x008000, 0x808000, 0x000080, 0x800080,
				0x008080, 0xC0C0C0, 0x808080, 0xFF0000, 0x00FF00, 0xFFFF00, 0x0000FF, 0xFF00FF,
				0x00FFFF, 0xFFFFFF };
		final int[] level = { 0x00, 0x5F, 0x87, 0xAF, 0xD7, 0xFF };
		int i = 0;
		for (int k = 0; k < basic.length; k++) {
			COLOR[i++] = basic[k];
		}
		for (int r = 0; r < 6; r++) {
			for (int g = 0; g < 6; g++) {
				for (int b = 0; b < 6; b++) {
					COLOR[i++] = (level[r] << 16) | (level[g] << 8) | level[b];
				}
			}
		}
		for (int k = 0; k < 24; k++) {
			int v = 8 + k * 10;
			COLOR[i++] = (v << 16) | (v << 8) | v;
		}
	}
}
