package com.jalrorel.game.artofwar2;

import android.graphics.Paint;
import android.graphics.Typeface;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * The system font that Graphics.drawString uses. Its size follows the screen width (16 px at a
 * width of 320, 24 px at 480); getHeight and stringWidth measure with the same Paint.
 */
public class Font {

	private static final int DEFAULT_SIZE = 16;
	private static Font defaultFont = null;

	final Paint paint = new Paint();
	/* distance from the top of a line to the baseline, and from the baseline to the bottom */
	private final int iAscent;
	private final int iDescent;

	private Font(int size) {
		paint.setAntiAlias(true);
		paint.setTypeface(Typeface.DEFAULT);
		paint.setTextSize(size);
		final Paint.FontMetrics fm = paint.getFontMetrics();
		iAscent = (int) Math.ceil(-fm.ascent);
		iDescent = (int) Math.ceil(fm.descent);
	}

	public static synchronized Font getDefaultFont() {
		if (defaultFont == null) {
			int size = DEFAULT_SIZE;
			final MidletView view = AppCtrl.midletview;
			if (view != null && view.iWidth > 0) {
				size = Math.max(DEFAULT_SIZE, view.iWidth / 20);
			}
			defaultFont = new Font(size);
		}
		return defaultFont;
	}

	public int getHeight() {
		return iAscent + iDescent;
	}

	public int stringWidth(String str) {
		return (int) Math.ceil(paint.measureText(str));
	}

	int ascent() {
		return iAscent;
	}

	int descent() {
		return iDescent;
	}

	/**
	 * Decodes text in the DataOutputStream.writeUTF layout. pre_size: the bytes already start with
	 * the two-byte big-endian length; otherwise the length of the whole array is put in front.
	 * null gives "", malformed bytes give null.
	 */
	public static final String UTFBytes2String(byte[] src, boolean pre_size) {
		if (src == null) {
			return "";
		}
		if (!pre_size) {
			final byte[] tmp = new byte[src.length + 2];
			tmp[0] = (byte) ((src.length >> 8) & 0xff);
			tmp[1] = (byte) (src.length & 0xff);
			System.arraycopy(src, 0, tmp, 2, src.length);
			src = tmp;
		}
		try {
			return new DataInputStream(new ByteArrayInputStream(src)).readUTF();
		} catch (IOException e) {
			return null;
		}
	}
}
