package com.jalrorel.game.artofwar2;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * An HTTP request and its response: set the method and headers, write the body
 * (openDataOutputStream), then getResponseCode sends the request. HttpConnectionImpl is the
 * implementation.
 */
public interface HttpConnection extends OutputConnection {

	public void setRequestMethod(String method) throws IOException;

	public void setRequestProperty(String key, String value) throws IOException;

	public int getResponseCode() throws IOException;

	/**
	 * The content length, or -1 when it is unknown.
	 */
	public long getLength();

	public DataInputStream openDataInputStream() throws IOException;
}
