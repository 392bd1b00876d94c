package com.teltevio.desktop.utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Plain HTTP GET of a short text answer.
 */
public class HTTPDownload {

	/**
	 * @return the body as UTF-8 text, trimmed
	 * @throws IOException when the server can't be reached or answers with an error status
	 */
	public static String downloadTextFile(String url) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try (InputStream in = connection.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
		} finally {
			connection.disconnect();
		}
	}
}
