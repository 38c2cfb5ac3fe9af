package com.jalrorel.game.artofwar2;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;

/**
 * Draws on an android.graphics.Canvas with MIDP rules: whole pixels without anti-aliasing, an
 * opaque colour, anchors for images and text, and a clip that setClip replaces (relative to the
 * translation). An image's Graphics draws on the image's bitmap; GraphicsCanvas draws on the
 * surface canvas of the current frame.
 */
public class Graphics {

	public static final int HCENTER = 1;
	public static final int VCENTER = 2;
	public static final int LEFT = 4;
	public static final int RIGHT = 8;
	public static final int TOP = 16;
	public static final int BOTTOM = 32;
	public static final int BASELINE = 64;

	/* the bitmap canvas of an image's Graphics; null for the subclasses */
	private final android.graphics.Canvas imageCanvas;
	/* save count that undoes this Graphics' clip on the bitmap canvas */
	private int iClipSaveCount;

	private int iColor = 0xFF000000;
	private final Paint paint = new Paint();
	private final Paint bitmapPaint = new Paint();
	private final Paint textPaint = new Paint();
	private final Rect srcRect = new Rect();
	private final Rect dstRect = new Rect();

	protected Graphics() {
		this(null);
	}

	/**
	 * Graphics on an image's bitmap canvas (Image.getGraphics).
	 */
	Graphics(android.graphics.Canvas c) {
		imageCanvas = c;
		if (c != null) {
			iClipSaveCount = c.save();
		}
		paint.setAntiAlias(false);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(iColor);
		bitmapPaint.setAntiAlias(false);
		bitmapPaint.setFilterBitmap(false);
	}

	/**
	 * The canvas to draw on now.
	 */
	android.graphics.Canvas target() {
		return imageCanvas;
	}

	/**
	 * 0xRRGGBB; the top byte is ignored, the colour is always opaque.
	 */
	public void setColor(int RGB) {
		iColor = 0xFF000000 | RGB;
		paint.setColor(iColor);
	}

	public void setColor(int red, int green, int blue) {
		setColor(((red & 0xFF) << 16) | ((green & 0xFF) << 8) | (blue & 0xFF));
	}

	/**
	 * Exactly width x height pixels; nothing for an empty size.
	 */
	public void fillRect(int x, int y, int width, int height) {
		if (width <= 0 || height <= 0) return;
		target().drawRect(x, y, x + width, y + height, paint);
	}

	/**
	 * The outline covers (width + 1) x (height + 1) pixels.
	 */
	public void drawRect(int x, int y, int width, int height) {
		if (width < 0 || height < 0) return;
		fillRect(x, y, width + 1, 1);
		fillRect(x, y + height, width + 1, 1);
		fillRect(x, y + 1, 1, height - 1);
		fillRect(x + width, y + 1, 1, height - 1);
	}

	/**
	 * One pixel wide, both end points included.
	 */
	public void drawLine(int x1, int y1, int x2, int y2) {
		if (x1 == x2 || y1 == y2) {
			fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1) + 1, Math.abs(y2 - y1) + 1);
			return;
		}
		final android.graphics.Canvas c = target();
		final int dx = Math.abs(x2 - x1), dy = Math.abs(y2 - y1);
		final int sx = x1 < x2 ? 1 : -1, sy = y1 < y2 ? 1 : -1;
		int err = dx - dy;
		int x = x1, y = y1;
		while (true) {
			c.drawRect(x, y, x + 1, y + 1, paint);
			if (x == x2 && y == y2) break;
			final int e2 = 2 * err;
			if (e2 > -dy) {
				err -= dy;
				x += sx;
			}
			if (e2 < dx) {
				err += dx;
				y += sy;
			}
		}
	}

	/**
	 * Anchors: LEFT/HCENTER/RIGHT with TOP/VCENTER/BOTTOM; 0 means TOP | LEFT. A null image
	 * throws NullPointerException.
	 */
	public void drawImage(Image img, int x, int y, int anchor) {
		final Bitmap bmp = img.bitmap;
		final int w = bmp.getWidth(), h = bmp.getHeight();
		target().drawBitmap(bmp, anchorX(x, w, anchor), anchorY(y, h, anchor), bitmapPaint);
	}

	/**
	 * Copies a region of the image, placed by the anchor. Only transform 0 (none) is supported.
	 * A region outside the image throws IllegalArgumentException.
	 */
	public void drawRegion(Image src, int x_src, int y_src, int width, int height, int transform,
			int x_dest, int y_dest, int anchor) {
		final Bitmap bmp = src.bitmap;
		if (transform != 0) throw new IllegalArgumentException("transform " + transform);
		if (x_src < 0 || y_src < 0 || width < 0 || height < 0 || x_src + width > bmp.getWidth()
				|| y_src + height > bmp.getHeight()) {
			throw new IllegalArgumentException("region");
		}
		if (width == 0 || height == 0) return;
		final int x = anchorX(x_dest, width, anchor), y = anchorY(y_dest, height, anchor);
		srcRect.set(x_src, y_src, x_src + width, y_src + height);
		dstRect.set(x, y, x + width, y + height);
		target().drawBitmap(bmp, srcRect, dstRect, bitmapPaint);
	}

	/**
	 * Text in the default font. Anchors: LEFT/HCENTER/RIGHT with TOP/BASELINE/BOTTOM; 0 means
	 * TOP | LEFT.
	 */
	public void drawString(String str, int x, int y, int anchor) {
		final Font font = Font.getDefaultFont();
		final int w = font.stringWidth(str);
		if ((anchor & HCENTER) != 0) {
			x -= w / 2;
		} else if ((anchor & RIGHT) != 0) {
			x -= w;
		}
		int baseline;
		if ((anchor & BASELINE) != 0) {
			baseline = y;
		} else if ((anchor & BOTTOM) != 0) {
			baseline = y - font.descent();
		} else {
			baseline = y + font.ascent();
		}
		textPaint.set(font.paint);
		textPaint.setColor(iColor);
		target().drawText(str, x, baseline, textPaint);
	}

	/**
	 * Replaces the clip by this rectangle (relative to the translation). On an image the clip is
	 * undone by restoring the save made for it; on the screen the frame's canvas is clipped with
	 * Region.Op.REPLACE, as MidletViewCanvas does (needs targetSdkVersion below 28).
	 */
	public void setClip(int x, int y, int width, int height) {
		final android.graphics.Canvas c = target();
		if (c == imageCanvas) {
			c.restoreToCount(iClipSaveCount);
			iClipSaveCount = c.save();
			c.clipRect(x, y, x + width, y + height);
		} else {
			c.clipRect(x, y, x + width, y + height, Region.Op.REPLACE);
		}
	}

	private static int anchorX(int x, int w, int anchor) {
		if ((anchor & HCENTER) != 0) return x - w / 2;
		if ((anchor & RIGHT) != 0) return x - w;
		return x;
	}

	private static int anchorY(int y, int h, int anchor) {
		if ((anchor & VCENTER) != 0) return y - h / 2;
		if ((anchor & BOTTOM) != 0) return y - h;
		return y;
	}
}
