/*
 * Sends the program's HTTP traffic through one okhttp client: form POSTs to the web app server,
 * and downloads into memory, into a given file or into a temp file. The asynchronous methods
 * enqueue the call and pass each result to the caller's callback through deliver, which runs it on
 * the UI thread. Failures reach the caller as a failed JSonRPCResult or a null value, not as an
 * exception. The synchronous downloads block the calling thread and can throw. All calls share
 * MemoryCookieJar, so cookies set by one response go with later requests to matching URLs.
 */
package com.teltevio.clientcore.utils;

import com.teltevio.clientcore.AppConfig;
import com.teltevio.clientcore.IPlatformSpecificServices;
import com.teltevio.clientcore.Logger;
import com.teltevio.clientcore.services.IHttpClient;
import com.teltevio.commons.utils.ByteArrayResponse;
import com.teltevio.commons.utils.ICallback;
import com.teltevio.commons.utils.JSonRPCResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * IHttpClient on okhttp. Web API calls are form POSTs to the program's server; the server's
 * session cookie is kept in memory for the life of the program.
 */
public class OKHttpClient implements IHttpClient {

	/**
	 * Used only to move callbacks onto the UI thread.
	 */
	private final IPlatformSpecificServices _platform;
	private final OkHttpClient _client;

	public OKHttpClient(IPlatformSpecificServices platform) {
		_platform = platform;
		// Built once, so every request shares this client's connection pool, dispatcher threads
		// and cookie jar.
		_client = new OkHttpClient.Builder().cookieJar(new MemoryCookieJar()).build();
	}

	@Override
	public void callWebApiAsync(String path, Map<String, String> params, ICallback<JSonRPCResult> resultCallback) {
		FormBody.Builder form = new FormBody.Builder();
		// Each entry becomes one URL-encoded form field; an empty map posts an empty form.
		params.forEach(form::add);
		_client.newCall(serverPost(path, form.build())).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				// Transport failures, such as no connection or a timeout, reach the caller as an
				// unsuccessful result carrying the exception text; nothing is logged here.
				deliver(resultCallback, new JSonRPCResult(false, null, e.toString()));
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// Closing the body releases the connection back to the pool.
				try (ResponseBody body = response.body()) {
					String text = body.string();
					// A non-2xx status still reads the body, so the error reads, for example,
					// "HTTP 500 /webapi/search_web_recipes: " followed by the server's text.
					deliver(resultCallback, response.isSuccessful()
							? new JSonRPCResult(true, text, null)
							: new JSonRPCResult(false, null, "HTTP " + response.code() + " " + path + ": " + text));
				} catch (IOException e) {
					// A read error on the body is reported the same way as a transport failure.
					onFailure(call, e);
				}
			}
		});
	}

	@Override
	public void callBinWebApiAsync(String path, int id, ICallback<ByteArrayResponse> resultCallback) {
		FormBody form = new FormBody.Builder().add("id", Integer.toString(id)).build();
		_client.newCall(serverPost(path, form)).enqueue(new NullOnFailure<ByteArrayResponse>(resultCallback) {
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				try (ResponseBody body = response.body()) {
					// The status code is delivered with the bytes, so the caller decides what an
					// error status means; only transport or read failures give null.
					deliver(resultCallback, new ByteArrayResponse(response.code(), body.bytes()));
				} catch (IOException e) {
					onFailure(call, e);
				}
			}
		});
	}

	@Override
	public byte[] downloadFile(String url) throws Exception {
		try (Response response = _client.newCall(new Request.Builder().url(url).build()).execute()) {
			if (!response.isSuccessful()) {
				// A non-2xx status gives null instead of an exception; transport errors still
				// throw.
				return null;
			}
			return response.body().bytes();
		}
	}

	/**
	 * A cancelled download leaves no file behind.
	 */
	@Override
	public void downloadFileToFile(String url, File destFile, IDownloadProgressListener progressListener) throws Exception {
		try (Response response = _client.newCall(new Request.Builder().url(url).build()).execute()) {
			if (!response.isSuccessful()) {
				throw new IOException("HTTP " + response.code() + " " + url);
			}
			// okhttp gives -1 when the server sends no length, and that value is passed to the
			// listener as the total.
			long fileSize = response.body().contentLength();
			boolean cancelled = false;
			try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(destFile)) {
				byte[] buffer = new byte[8192];
				long totalDownloaded = 0;
				int read;
				// Each read returns at most 8192 bytes, so a 20000-byte body typically reports
				// 8192, 16384, then 20000. A listener that returns true stops the loop after the
				// chunk just written.
				while (!cancelled && (read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
					totalDownloaded += read;
					cancelled = progressListener != null && progressListener.onProgress(totalDownloaded, fileSize);
				}
			}
			// Reached only after the streams above are closed, so the file is deleted when nothing
			// holds it open.
			if (cancelled) {
				Files.deleteIfExists(destFile.toPath());
			}
		}
	}

	@Override
	public void downloadFileToTempFileAsynch(String url, ICallback<File> resultCallback) {
		_client.newCall(new Request.Builder().url(url).build()).enqueue(new NullOnFailure<File>(resultCallback) {
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				try (ResponseBody body = response.body()) {
					// A non-2xx status delivers null without logging, unlike failures, which go
					// through NullOnFailure.onFailure and are logged.
					if (!response.isSuccessful()) {
						deliver(resultCallback, null);
						return;
					}
					File file = null;
					try {
						// The suffix keeps the URL's extension, for example ".jpg", so the temp
						// file keeps its type.
						file = File.createTempFile("cdr_", extensionOf(url), AppConfig.getCDRTempDir());
						try (InputStream in = body.byteStream()) {
							// REPLACE_EXISTING is needed because createTempFile has already
							// created the empty file.
							Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
						}
					} catch (IOException e) {
						// A partly written temp file is removed before the failure is reported as
						// null.
						if (file != null) {
							file.delete();
						}
						onFailure(call, e);
						return;
					}
					deliver(resultCallback, file);
				}
			}
		});
	}

	@Override
	public void onShutdown() {
		// Running calls may finish, but the executor takes no new ones; pooled connections are
		// closed.
		_client.dispatcher().executorService().shutdown();
		_client.connectionPool().evictAll();
	}

	private Request serverPost(String path, FormBody form) {
		// The path is appended as is, so callers pass it with its leading slash, as in
		// "/webapi/...".
		return new Request.Builder().url(AppConfig.getWebAppServerURL() + path).post(form).build();
	}

	private <T> void deliver(ICallback<T> callback, T value) {
		// Every asynchronous result goes through here, so no callback runs on okhttp's threads.
		_platform.runOnUIThread(() -> callback.call(value));
	}

	/** ".jpg" for ".../a.jpg?x=1", "" when the last path segment has no extension. */
	private static String extensionOf(String url) {
		// The query is not part of pathSegments, so "a.jpg?x=1" yields "a.jpg". A URL ending in
		// "/" has an empty last segment and gives "".
		List<String> segments = HttpUrl.get(url).pathSegments();
		String name = segments.get(segments.size() - 1);
		int dot = name.lastIndexOf('.');
		// lastIndexOf takes the final dot, so "x.tar.gz" gives ".gz".
		return dot < 0 ? "" : name.substring(dot);
	}

	/**
	 * A call whose failure is logged and delivered to the result callback as null.
	 */
	private abstract class NullOnFailure<T> implements Callback {
		private final ICallback<T> _resultCallback;

		NullOnFailure(ICallback<T> resultCallback) {
			_resultCallback = resultCallback;
		}

		@Override
		public void onFailure(Call call, IOException e) {
			// Logging happens here, so every subclass's failures are logged once.
			Logger.error(e);
			deliver(_resultCallback, null);
		}
	}

	/**
	 * Keeps the cookies the servers set, in memory.
	 */
	private static class MemoryCookieJar implements CookieJar {
		private final List<Cookie> _cookies = new ArrayList<>();

		@Override
		public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
			for (Cookie cookie : cookies) {
				// A cookie with the same name, domain and path replaces the stored one, so
				// refreshed cookies don't pile up.
				_cookies.removeIf(c -> c.name().equals(cookie.name()) && c.domain().equals(cookie.domain()) && c.path().equals(cookie.path()));
				_cookies.add(cookie);
			}
		}

		@Override
		public synchronized List<Cookie> loadForRequest(HttpUrl url) {
			long now = System.currentTimeMillis();
			_cookies.removeIf(c -> c.expiresAt() < now);
			List<Cookie> matching = new ArrayList<>();
			for (Cookie cookie : _cookies) {
				// Cookie.matches checks the domain, the path and the secure flag against the
				// request URL.
				if (cookie.matches(url)) {
					matching.add(cookie);
				}
			}
			// A new list is returned each time, so okhttp never holds the jar's own list outside
			// the lock.
			return matching;
		}
	}
}
