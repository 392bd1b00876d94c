/*
 * Installs a JVM-wide URL handler factory that routes each http URL through
 * CustomHttpUtlConnection. That connection's getResponseCode reports 403 for responses that are
 * too large or have a rejected content type. Other protocols keep their default handlers.
 */
package com.teltevio.desktop;

import java.io.IOException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;

import org.apache.commons.lang3.StringUtils;

import sun.net.www.protocol.http.Handler;
import sun.net.www.protocol.http.HttpURLConnection;

public class WebKitHacks {

	public static void init() {
		// URL.setURLStreamHandlerFactory can be set only once per JVM and throws an Error on a
		// second call, so init must run at most once.
		URL.setURLStreamHandlerFactory(new URLStreamHandlerFactory() {

			@Override
			public URLStreamHandler createURLStreamHandler(String protocol) {
				if ("http".equals(protocol)) {
					return new Handler() {
						protected URLConnection openConnection(URL u) throws IOException {
							return openConnection(u, null);
						}

						protected URLConnection openConnection(URL u, Proxy proxy) throws IOException {
							return new CustomHttpUtlConnection(u, proxy);
						}
					};
				} else {
					// Returning null makes URL fall back to its built-in handler for that
					// protocol.
					return null;
				}
			}
		});
	}

	/**
	 * Add any additional blocking logic here.
	 */
	public static class CustomHttpUtlConnection extends HttpURLConnection {
		private final static String[] REJECTED_CONTENT_TYPES = new String[] {};

		//Default list of adblocking server keywords
		private static String[] ADS_BLOCK = { "ads.", "ad.", "adsystem", "betrad", "adslvr", "elasticad", "googlead", "rueducommerce", "adnxs", "pagead", "mediego", "ultimedia" };

		public CustomHttpUtlConnection(URL u, Proxy p) throws IOException {
			super(u, p);
		}

		private static boolean isAd(String url) {
			for (int i = 0; i < ADS_BLOCK.length; i++) {
				if (url.indexOf(ADS_BLOCK[i]) != -1) {
					return true;
				}
			}
			return false;
		}

		@Override
		public int getResponseCode() throws IOException {
			// getContentLength gives -1 when the length is unknown, so such responses pass; the
			// limit is 5 MiB, 5242880 bytes.
			int cl = super.getContentLength();
			boolean tooBig = cl > 5 * 1024 * 1024;

			if (acceptContentType() && !tooBig) {
				return super.getResponseCode();
			} else {
				return 403; // Forbidden
			}
		}

		private boolean acceptContentType() {
			String contentType = super.getContentType();
			if (contentType != null) {
				// A content type containing any listed entry, ignoring case, is rejected; a
				// missing content type is accepted.
				for (String rejectedType : REJECTED_CONTENT_TYPES) {
					if (StringUtils.containsIgnoreCase(contentType, rejectedType)) {
						return false;
					}
				}
			}
			return true;
		}
	}
}
