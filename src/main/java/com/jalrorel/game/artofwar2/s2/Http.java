package com.jalrorel.game.artofwar2.s2;

import com.jalrorel.game.artofwar2.HttpConnection;
import com.jalrorel.game.artofwar2.HttpConnectionImpl;

import java.io.IOException;

/**
 * Opens HTTP connections.
 */
public class Http {

	/**
	 * A connection to url, not yet sent. mode is the J2ME access mode (the game passes 3, read
	 * and write); the connection both sends a body and reads the answer whatever the mode.
	 */
	static HttpConnection openConnection(String url, int mode) throws IOException {
		return new HttpConnectionImpl(url);
	}
}
