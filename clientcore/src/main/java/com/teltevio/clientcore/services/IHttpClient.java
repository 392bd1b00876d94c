package com.teltevio.clientcore.services;

import com.teltevio.commons.utils.ByteArrayResponse;
import com.teltevio.commons.utils.ICallback;
import com.teltevio.commons.utils.JSonRPCResult;

import java.io.File;
import java.util.Map;

/**
 * HTTP access to the program's server (paths relative to AppConfig.getWebAppServerURL()) and to
 * any URL. The asynchronous calls deliver their result on the UI thread.
 */
public interface IHttpClient {

	void callWebApiAsync(String path, Map<String, String> params, ICallback<JSonRPCResult> resultCallback);

	/** The callback gets null when the server could not be reached. */
	void callBinWebApiAsync(String path, int id, ICallback<ByteArrayResponse> resultCallback);

	/** @return the body, or null when the server answers with an error status */
	byte[] downloadFile(String url) throws Exception;

	/** @param progressListener may be null */
	void downloadFileToFile(String url, File destFile, IDownloadProgressListener progressListener) throws Exception;

	/** The callback gets the downloaded temporary file, or null on failure. */
	void downloadFileToTempFileAsynch(String url, ICallback<File> resultCallback);

	void onShutdown();

	interface IDownloadProgressListener {
		/** @return true to cancel the download */
		boolean onProgress(long totalDownloaded, long fileSize);
	}
}
