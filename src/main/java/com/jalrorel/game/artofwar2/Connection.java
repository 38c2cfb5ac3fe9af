package com.jalrorel.game.artofwar2;

import java.io.IOException;

/**
 * A network connection that is closed after use.
 */
public interface Connection {
	public void close() throws IOException;
}
