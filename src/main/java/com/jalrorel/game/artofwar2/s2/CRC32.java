package com.jalrorel.game.artofwar2.s2;

import java.io.UnsupportedEncodingException;

/**
 * CRC32 check sums of texts and bytes (java.util.zip.CRC32).
 */
public class CRC32 {

	/** CRC32 of the UTF-8 bytes of s */
	static long calculate(String s) {
		byte[] b;
		try {
			b = s.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			b = s.getBytes();
		}
		return crc(b);
	}

	/** CRC32 of data as eight lower-case hex digits (URL-safe) */
	static String convert3(byte[] data) {
		String hex = Long.toHexString(crc(data));
		while (hex.length() < 8) {
			hex = "0" + hex;
		}
		return hex;
	}

	private static long crc(byte[] b) {
		java.util.zip.CRC32 c = new java.util.zip.CRC32();
		c.update(b, 0, b.length);
		return c.getValue();
	}
}
