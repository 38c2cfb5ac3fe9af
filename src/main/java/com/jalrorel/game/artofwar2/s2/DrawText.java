package com.jalrorel.game.artofwar2.s2;

import com.jalrorel.game.artofwar2.Graphics;
import com.jalrorel.game.artofwar2.MIDlet;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The game's text output. Strings are queued with setString/setFixedString/setFixedStringHC and
 * drawn together by renderString; a long text is word-wrapped once by buildIndex/buildIndexHC
 * and drawn page by page by renderRawtext.
 * Positions are in the coordinates that Render passes to renderSprite (s2: logical units, 240
 * across the screen); like Render's elements they are moved by the buffer margin (15, 10), by
 * Render's dyn_dx/dyn_dy and, with double painting, by the canvas draw offset, then doubled.
 * A queued string is centred on its x; its top is at y + the font's y_shift.
 */
public class DrawText {

	/** texts by row: 0 strings/menu items, 1 long texts, 2 dialog phrases, 3 online strings */
	static String[][] textsAll = new String[4][];
	static ImageFont[] imageFonts = new ImageFont[4];
	/** height of one text line, logical units */
	static final byte RAWTEXT_DY = 11;
	/** number of queued strings */
	static int i_S2D_ParamsIndex;

	private static final int S2D_MAX = 128;
	private static final int[] s2dX = new int[S2D_MAX];
	private static final int[] s2dY = new int[S2D_MAX];
	private static final int[] s2dFont = new int[S2D_MAX];
	private static final int[] s2dMode = new int[S2D_MAX];
	private static final String[] s2dText = new String[S2D_MAX];

	/* colours of the string modes: 0 warning (red), 1 not selected (dimmed), 2 selected */
	private static final int RGB_MODE_WARNING = 0xFF4040;
	private static final int RGB_MODE_SELECTED = 0xFFFF60;

	/* the built (word-wrapped) text and its box */
	private static String[] s2dBuilded;
	private static int iBuildX, iBuildY, iBuildW, iBuildH, iBuildAlign;

	/** first shown line, number of lines, lines per page */
	int rawtext_first_line, rawtext_lines_count, rawtext_lines_on_screen;
	/** the first line is shown / the last line is shown */
	boolean txt_start = true, txt_end = true;

	private final GreatCanvas canv;

	DrawText(GreatCanvas canv) {
		this.canv = canv;
	}

	/**
	 * Queues s centred on x. font indexes imageFonts; mode -1 normal, 0 warning colour, 1 not
	 * selected, 2 selected (other values draw normally).
	 */
	void setString(int x, int y, int font, String s, int mode) {
		if (s == null || i_S2D_ParamsIndex >= S2D_MAX) return;
		int i = i_S2D_ParamsIndex++;
		s2dX[i] = x;
		s2dY[i] = y;
		s2dFont[i] = font;
		s2dText[i] = s;
		s2dMode[i] = mode;
	}

	/** queues string idx of row 0 */
	void setFixedString(int x, int y, int font, int idx) {
		setString(x, y, font, getText(0, idx), -1);
	}

	/** queues string idx of row 3 (online strings) */
	void setFixedStringHC(int x, int y, int font, int idx) {
		setString(x, y, font, getText(3, idx), -1);
	}

	/** draws the queued strings into g and empties the queue */
	void renderString(Graphics g) {
		int n = i_S2D_ParamsIndex;
		i_S2D_ParamsIndex = 0;
		for (int i = 0; i < n; i++) {
			try {
				ImageFont f = getFont(s2dFont[i]);
				int rgb;
				switch (s2dMode[i]) {
					case 0: rgb = RGB_MODE_WARNING; break;
					case 1: rgb = dim(f.color); break;
					case 2: rgb = RGB_MODE_SELECTED; break;
					default: rgb = f.color; break;
				}
				f.drawString(g, s2dText[i], toPixelX(s2dX[i]), toPixelY(s2dY[i] + f.y_shift),
						Graphics.TOP | Graphics.HCENTER, rgb);
			} catch (Exception e) {
			}
			s2dText[i] = null;
		}
	}

	/**
	 * Word-wraps textsAll[textType][textIndex] into the box x, y, w, h (align: Graphics.HCENTER
	 * centres the lines, VCENTER the page) and shows it from its first line.
	 */
	void buildIndex(int x, int y, int w, int h, int textType, int textIndex, int align) {
		buildIndexHC(x, y, w, h, getText(textType, textIndex), align);
	}

	/** buildIndex for a given text */
	void buildIndexHC(int x, int y, int w, int h, String text, int align) {
		Vector v = Porting.splitText(w, text == null ? "" : text, getFont(0));
		s2dBuilded = Porting.vector2strArray(v);
		iBuildX = x;
		iBuildY = y;
		iBuildW = w;
		iBuildH = h;
		iBuildAlign = align;
		rawtext_lines_count = s2dBuilded.length;
		rawtext_lines_on_screen = Math.max(1, h / RAWTEXT_DY);
		rawtext_first_line = 0;
		updatePage();
	}

	/** forgets the built text: renderRawtext draws nothing until the next build */
	static void S2DBuilded_Clear() {
		s2dBuilded = null;
	}

	/** draws the shown page of the built text into g */
	void renderRawtext(Graphics g) {
		String[] lines = s2dBuilded;
		if (lines == null) {
			rawtext_lines_count = 0;
			rawtext_first_line = 0;
			updatePage();
			return;
		}
		rawtext_lines_count = lines.length;
		updatePage();
		ImageFont f = getFont(0);
		int shown = Math.min(rawtext_lines_on_screen, rawtext_lines_count - rawtext_first_line);
		int y = iBuildY;
		if ((iBuildAlign & Graphics.VCENTER) != 0) {
			y += Math.max(0, (iBuildH - shown * RAWTEXT_DY) / 2);
		}
		y += (RAWTEXT_DY - f.getHeight()) / 2;
		int x = iBuildX;
		int anchor = Graphics.TOP | Graphics.LEFT;
		if ((iBuildAlign & Graphics.HCENTER) != 0) {
			x += iBuildW / 2;
			anchor = Graphics.TOP | Graphics.HCENTER;
		}
		for (int i = 0; i < shown; i++) {
			try {
				f.drawString(g, lines[rawtext_first_line + i], toPixelX(x), toPixelY(y + i * RAWTEXT_DY),
						anchor, f.color);
			} catch (Exception e) {
			}
		}
	}

	/* keeps the first line inside the text and sets the start/end flags */
	private void updatePage() {
		int max = Math.max(0, rawtext_lines_count - rawtext_lines_on_screen);
		if (rawtext_first_line > max) rawtext_first_line = max;
		if (rawtext_first_line < 0) rawtext_first_line = 0;
		txt_start = rawtext_first_line <= 0;
		txt_end = rawtext_first_line >= max;
	}

	private int toPixelX(int x) {
		int dx = 15;
		Render r = canv.rend;
		if (r != null) {
			dx += r.dyn_dx;
			if (canv.PORT_DOUBLE_PAINT && !r.move_element) dx -= canv.draw_dx;
		}
		return (x + dx) * ImageFont.SCALE;
	}

	private int toPixelY(int y) {
		int dy = 10;
		Render r = canv.rend;
		if (r != null) {
			dy += r.dyn_dy;
			if (canv.PORT_DOUBLE_PAINT && !r.move_element) dy -= canv.draw_dy;
		}
		return (y + dy) * ImageFont.SCALE;
	}

	private static ImageFont getFont(int font) {
		ImageFont f = (font >= 0 && font < imageFonts.length) ? imageFonts[font] : null;
		return f != null ? f : imageFonts[0];
	}

	private static String getText(int row, int idx) {
		String[] texts = textsAll[row];
		return (texts != null && idx >= 0 && idx < texts.length) ? texts[idx] : null;
	}

	/* three quarters of the brightness of rgb */
	private static int dim(int rgb) {
		return (((rgb >> 16 & 255) * 3 / 4) << 16) | (((rgb >> 8 & 255) * 3 / 4) << 8) | ((rgb & 255) * 3 / 4);
	}

	/**
	 * Checks the jar size attribute against the reference entry id (hex text, decoded with the
	 * key standart). No reference: the jar-size state key is set clean (negative) and the
	 * negative value returned. Otherwise a matching size gives a negative, any other a positive
	 * value, which is also stored.
	 */
	static int mVerifyJarSize(MIDlet midlet, Hashtable keys, String id, int standart) {
		int iRet = Render.getRandomDelay();
		String strKey = new String(Render.str_b7JarSize);
		String strPropertyValue = (String) Porting.strman_items.get(id);
		if (strPropertyValue == null) {
			iRet = -iRet;
			keys.put(strKey, "" + iRet);
		} else {
			try {
				String strJarSize = midlet.getAppProperty(strKey);
				String strEtalon = new String(YourCraft.hexToBytes(strPropertyValue, standart, false));
				if (strJarSize != null && strJarSize.trim().equals(strEtalon.trim())) {
					iRet = -iRet;
				}
				keys.put(strKey, "" + iRet);
			} catch (Exception ignore) {
			}
		}
		return iRet;
	}
}
