package com.jalrorel.game.artofwar2.s2;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.jalrorel.game.artofwar2.AppCtrl;
import com.jalrorel.game.artofwar2.Graphics;
import com.jalrorel.game.artofwar2.Image;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A text font for DrawText. With defaultFont set (system-font mode) it draws with the system
 * typeface, else with the TrueType file named at creation (/f0../f3). Metrics are in this
 * variant's logical units (half pixels: s2 doubles every coordinate); drawString takes pixels.
 * Each string is rasterised once per colour, with a dark one-pixel shadow, into an Image that is
 * kept in a small cache.
 */
public class ImageFont {

	/** true: draw with the system font (setting DEFFNT, default true) */
	static boolean defaultFont;

	/** protection results: [0] vendor, [1] platform, [2] jar size, [3] jar URL */
	static int[] iDefenceParam = new int[4];

	/* names of the reference entries that the verifiers look up in Porting.strman_items */
	static final byte[] Vendor_DEFENCE_PARAM = { 1, 17, 33 };
	static final byte[] MEP_DEFENCE_PARAM = { 2, 18, 34 };
	static final byte[] JarSize_DEFENCE_PARAM = { 3, 19, 35 };
	static final byte[] URL_DEFENCE_PARAM = { 4, 20, 36 };

	/** pixels per logical unit */
	static final int SCALE = 2;
	/** text size in pixels */
	static final int TEXT_SIZE_PX = 18;
	private static final int SHADOW_RGB = 0x000000;
	private static final int CACHE_SIZE = 128;

	/** draw colour 0xRRGGBB */
	int color = 0xFFFFFF;
	/** vertical draw offset, logical units */
	int y_shift;

	private final Paint paint = new Paint();
	/* pixels from the top of a line to the baseline, and the line height */
	private final int iAscentPx;
	private final int iHeightPx;
	private final Map cache = new LinkedHashMap(CACHE_SIZE, 0.75f, true) {
		protected boolean removeEldestEntry(Map.Entry eldest) {
			return size() > CACHE_SIZE;
		}
	};

	private ImageFont(Typeface typeface) {
		paint.setAntiAlias(true);
		paint.setTypeface(typeface);
		paint.setTextSize(TEXT_SIZE_PX);
		Paint.FontMetrics fm = paint.getFontMetrics();
		iAscentPx = (int) Math.ceil(-fm.ascent);
		iHeightPx = iAscentPx + (int) Math.ceil(fm.descent);
	}

	/**
	 * The font from the font file name (a resource such as "/f0"); in system-font mode, or when
	 * the file can't be read, the system typeface. Never null. The two numbers are passed as 0
	 * and 2 by the game; their meaning is not known and they are not used.
	 */
	static ImageFont createImageFont(String name, int unused1, int unused2) {
		Typeface tf = null;
		if (!defaultFont) {
			tf = loadTypeface(name);
		}
		return new ImageFont(tf != null ? tf : Typeface.DEFAULT);
	}

	/* copies the font resource to a cache file, since a Typeface is made from a file */
	private static Typeface loadTypeface(String name) {
		InputStream is = null;
		FileOutputStream os = null;
		try {
			is = AppCtrl.getResourceAsStream(name);
			if (is == null) return null;
			File f = new File(AppCtrl.context.getCacheDir(), "font_" + name.replace('/', '_') + ".ttf");
			os = new FileOutputStream(f);
			byte[] buf = new byte[4096];
			int n;
			while ((n = is.read(buf)) > 0) {
				os.write(buf, 0, n);
			}
			os.close();
			os = null;
			return Typeface.createFromFile(f);
		} catch (Exception e) {
			return null;
		} finally {
			try { if (is != null) is.close(); } catch (Exception e) { }
			try { if (os != null) os.close(); } catch (Exception e) { }
		}
	}

	/** line height, logical units */
	int getHeight() {
		return (iHeightPx + SCALE - 1) / SCALE;
	}

	/** advance width of the string, logical units */
	int stringWidth(String s) {
		if (s == null || s.length() == 0) return 0;
		return (pixelWidth(s) + SCALE - 1) / SCALE;
	}

	private int pixelWidth(String s) {
		return (int) Math.ceil(paint.measureText(s));
	}

	/**
	 * Draws s in colour rgb (0xRRGGBB) at pixel position x, y of g; anchor as in
	 * Graphics.drawImage (e.g. Graphics.TOP | Graphics.HCENTER), for a box of
	 * stringWidth x getHeight.
	 */
	void drawString(Graphics g, String s, int x, int y, int anchor, int rgb) {
		if (s == null || s.length() == 0) return;
		Image img = getImage(s, rgb & 0xFFFFFF);
		if (img != null) g.drawImage(img, x, y, anchor);
	}

	private Image getImage(String s, int rgb) {
		String key = rgb + "|" + s;
		Image img = (Image) cache.get(key);
		if (img == null) {
			int w = pixelWidth(s) + 1;
			int h = iHeightPx + 1;
			Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			android.graphics.Canvas c = new android.graphics.Canvas(bmp);
			paint.setColor(0xFF000000 | SHADOW_RGB);
			c.drawText(s, 1, iAscentPx + 1, paint);
			paint.setColor(0xFF000000 | rgb);
			c.drawText(s, 0, iAscentPx, paint);
			int[] px = new int[w * h];
			bmp.getPixels(px, 0, w, 0, 0, w, h);
			bmp.recycle();
			img = Image.createRGBImage(px, w, h, true);
			cache.put(key, img);
		}
		return img;
	}
}
