/*
 * Forwards each HttpConnection call to one java.net.HttpURLConnection. Set the method and headers
 * before openOutputStream or getResponseCode, because those calls start the request, after which
 * HttpURLConnection rejects such changes.
 */
package com.jalrorel.game.artofwar2;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * HttpConnection over java.net.HttpURLConnection. new HttpConnectionImpl(url) prepares the
 * request without connecting; writing a body makes it a request with output.
 */
public class HttpConnectionImpl implements HttpConnection {

	private final HttpURLConnection conn;

	/**
	 * A malformed or non-HTTP URL throws IOException.
	 */
	public HttpConnectionImpl(String url) throws IOException {
		final URLConnection c = new URL(url).openConnection();
		if (!(c instanceof HttpURLConnection)) throw new IOException("not http: " + url);
		conn = (HttpURLConnection) c;
	}

	public void setRequestMethod(String method) throws IOException {
		conn.setRequestMethod(method);
	}

	public void setRequestProperty(String key, String value) throws IOException {
		conn.setRequestProperty(key, value);
	}

	public OutputStream openOutputStream() throws IOException {
		// doOutput must be set before getOutputStream; without it HttpURLConnection refuses to
		// give a body stream.
		conn.setDoOutput(true);
		return conn.getOutputStream();
	}

	public DataOutputStream openDataOutputStream() throws IOException {
		return new DataOutputStream(openOutputStream());
	}

	public int getResponseCode() throws IOException {
		return conn.getResponseCode();
	}

	public long getLength() {
		// An int widened to long; HttpURLConnection gives -1 when the Content-Length header is
		// missing or unreadable, which matches the interface's "unknown".
		return conn.getContentLength();
	}

	public DataInputStream openDataInputStream() throws IOException {
		return new DataInputStream(conn.getInputStream());
	}

	public void close() throws IOException {
		conn.disconnect();
	}
}
