package com.jalrorel.game.artofwar2.s2;

import java.io.UnsupportedEncodingException;

/**
 * Base64 (standard alphabet, '=' padding, no line breaks) over java.util.Base64.
 */
public class Base64Coder {

	static char[] encode(byte[] in) {
		return java.util.Base64.getEncoder().encodeToString(in).toCharArray();
	}

	/** line breaks in s are ignored */
	static byte[] decode(String s) {
		return java.util.Base64.getMimeDecoder().decode(s);
	}

	/** the UTF-8 bytes of s, encoded */
	static String encodeString(String s) {
		try {
			return new String(encode(s.getBytes("UTF-8")));
		} catch (UnsupportedEncodingException e) {
			return new String(encode(s.getBytes()));
		}
	}
}
