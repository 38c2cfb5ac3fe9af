package com.jalrorel.game.artofwar2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * An image on an ARGB_8888 Bitmap. Resource images are read through AppCtrl.getResourceAsStream
 * (the variant's asset folder first, then the common one); createImage(width, height) makes a
 * mutable white image that getGraphics draws on.
 */
public class Image {

	final Bitmap bitmap;
	private final boolean bMutable;

	private Image(Bitmap bitmap, boolean bMutable) {
		this.bitmap = bitmap;
		this.bMutable = bMutable;
	}

	/**
	 * A missing or undecodable resource throws IOException.
	 */
	public static Image createImage(String name) throws IOException {
		InputStream is;
		try {
			is = AppCtrl.getResourceAsStream(name);
		} catch (RuntimeException e) {
			throw new IOException("no resource: " + name);
		}
		if (is == null) throw new IOException("no resource: " + name);
		try {
			final Bitmap bmp = BitmapFactory.decodeStream(is, null, decodeOptions());
			if (bmp == null) throw new IOException("not an image: " + name);
			return new Image(bmp, false);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
			}
		}
	}

	public static Image createImage(int width, int height) {
		if (width <= 0 || height <= 0) throw new IllegalArgumentException();
		final Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(0xFFFFFFFF);
		return new Image(bmp, true);
	}

	/**
	 * Decodes image data (PNG); data that is no image throws IllegalArgumentException.
	 */
	public static Image createImage(byte[] imageData, int imageOffset, int imageLength) {
		final Bitmap bmp = BitmapFactory.decodeByteArray(imageData, imageOffset, imageLength,
				decodeOptions());
		if (bmp == null) throw new IllegalArgumentException("not an image");
		return new Image(bmp, false);
	}

	/**
	 * rgb holds 0xAARRGGBB pixels row by row; without processAlpha every pixel is opaque.
	 */
	public static Image createRGBImage(int[] rgb, int width, int height, boolean processAlpha) {
		int[] pixels = rgb;
		if (!processAlpha) {
			pixels = new int[width * height];
			for (int i = 0; i < pixels.length; ++i) {
				pixels[i] = rgb[i] | 0xFF000000;
			}
		}
		return new Image(Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888), false);
	}

	/**
	 * A new Graphics on a mutable image; an immutable one throws IllegalStateException.
	 */
	public Graphics getGraphics() {
		if (!bMutable) throw new IllegalStateException();
		return new Graphics(new android.graphics.Canvas(bitmap));
	}

	public int getWidth() {
		return bitmap.getWidth();
	}

	public int getHeight() {
		return bitmap.getHeight();
	}

	/**
	 * MIDP order: rgbData, offset, scanlength, x, y, width, height; 0xAARRGGBB pixels. A too short
	 * array throws ArrayIndexOutOfBoundsException.
	 */
	public void getRGB(int[] rgbData, int offset, int scanlength, int x, int y, int width, int height) {
		bitmap.getPixels(rgbData, offset, scanlength, x, y, width, height);
	}

	private static BitmapFactory.Options decodeOptions() {
		final BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		opts.inScaled = false;
		return opts;
	}
}
