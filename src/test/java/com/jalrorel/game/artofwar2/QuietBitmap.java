package com.jalrorel.game.artofwar2;

import android.graphics.Bitmap;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLegacyBitmap;

/**
 * Robolectric's legacy Bitmap shadow with the drawing description switched off. Legacy graphics
 * append a line of text to a bitmap for every draw onto it (and copy a drawn bitmap's text into the
 * target), so over a long game run each frame gets slower. Register with
 * {@code @Config(shadows = QuietBitmap.class)} in tests that play a mission.
 */
@Implements(Bitmap.class)
public class QuietBitmap extends ShadowLegacyBitmap {
	@Override
	public void appendDescription(String s) {
	}
}
