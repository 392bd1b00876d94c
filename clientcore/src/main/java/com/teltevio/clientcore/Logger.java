/*
 * Static logger that prints every line to standard error and also appends it to the log file once
 * init has opened it in the platform's private folder. Each line carries a timestamp, a level and
 * the thread name. init and write are synchronized on the class, so lines from several threads
 * never interleave.
 */
package com.teltevio.clientcore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Writes the program's log file, log.txt in the program's private folder. Every line also goes to
 * the console; before init() only to the console.
 */
public class Logger {

	private static final String LOG_FILE_NAME = "log.txt";

	private static PrintWriter _writer;
	private static String _logFilePath;

	public static synchronized void init() {
		// A second call to init keeps the writer that is already open.
		if (_writer != null) {
			return;
		}
		File logFile = new File(PlatformFactory.getPlatformServices().getAppPrivateStorageDirectory(), LOG_FILE_NAME);
		try {
			// The file is opened in append mode with autoflush on, so lines from earlier runs are
			// kept and each println reaches the file at once.
			_writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(logFile, true), StandardCharsets.UTF_8), true);
			_logFilePath = logFile.getAbsolutePath();
		} catch (IOException e) {
			// On failure _writer stays null, so logging falls back to the console and
			// getLogFilePath returns null.
			e.printStackTrace();
		}
	}

	public static String getLogFilePath() {
		return _logFilePath;
	}

	public static void error(String message) {
		write("ERROR", message, null);
	}

	public static void error(Throwable throwable) {
		write("ERROR", null, throwable);
	}

	public static void error(String message, Throwable throwable) {
		write("ERROR", message, throwable);
	}

	public static void info(String message) {
		write("INFO", message, null);
	}

	public static void debug(String message) {
		write("DEBUG", message, null);
	}

	private static synchronized void write(String level, String message, Throwable throwable) {
		String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()) + " " + level + " ["
				+ Thread.currentThread().getName() + "] " + (message != null ? message : "");
		// The console gets every line and its stack trace whether or not the file is open.
		System.err.println(line);
		if (throwable != null) {
			throwable.printStackTrace();
		}
		if (_writer != null) {
			_writer.println(line);
			if (throwable != null) {
				throwable.printStackTrace(_writer);
			}
		}
	}
}
