package com.teltevio.desktop;

import com.teltevio.clientcore.AppComponents;

import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.scene.input.Clipboard;
import javafx.util.Duration;

import org.apache.commons.lang3.StringUtils;

/**
 * This class implements a monitor that watches for changes in the system clipboard,
 * precisely for detecting when a web address is detected.
 */
public class ClipboardMonitor {

	/**
	 * Last URL seen, so a URL is reported only once until the clipboard content changes.
	 */
	private static transient String _previousTextInClipboard;
	
	private static Timeline _clipboarMonitor;
	private static Clipboard _clipboard;
	
	private static IClipboardUrlListener _listener;
	
	public static void init() {
		// init runs only once; later calls keep the existing timeline.
		if (_clipboarMonitor != null) return;
		_clipboard = Clipboard.getSystemClipboard();
		// Polls every 500 ms. The Timeline runs on the JavaFX application thread, so the listener
		// is called there.
		_clipboarMonitor = new Timeline(
			new KeyFrame(Duration.millis(500), event -> monitorClipboard()));
		_clipboarMonitor.setCycleCount(Timeline.INDEFINITE); 
		// Seeding with the current content means a URL already in the clipboard at startup is
		// never reported.
		_previousTextInClipboard = getUrlInClipboard();
	}
	
	public static IClipboardUrlListener getListener() {
		return _listener;
	}
	
	public static void setListener(IClipboardUrlListener listener) {
		_listener = listener;
	}
	
	
	public static void pause() {
		if (_clipboarMonitor == null) {
			init();
		}
		_clipboarMonitor.pause(); 
	}
	
	public static void start() {
		if (_clipboarMonitor == null) {
			init();
		}
		_clipboarMonitor.play();
	}
	
	
	////////////
	// Private
	////////////
	
	/**
	 * Returns the web address currently in the clipboard, or null if there is none
	 */
	private static String getUrlInClipboard() {
		String text = null;
		if (_clipboard.hasUrl()) { // Normal case : when text is copied from a web page
			text = _clipboard.getUrl();
		}
		else if (_clipboard.hasString()) { // When text is copied from other applications (like Word)
			text = _clipboard.getString();
		}
		// Text longer than 1000 characters is rejected.
		if (text == null || text.length() > 1000) {
			return null;
		}
		// Contrôle qu'il s'agit bien d'une adresse web
		if (!StringUtils.startsWithIgnoreCase(text,"http")) {
			return null;
		}
		// On ne prend que la première ligne (en cas de copier-coller généré par la page, c'est souvent
		// suivi de deux autres lignes qui sont l'URL de l'image (voir Marmiton) ou quelque chose ressemblant
		// à de la publicité (voir Fluctuat)
		String[] parts = StringUtils.split(text,"\r\n");
		if (parts.length > 0) { text = parts[0]; }
		// On ignore les images et les pdf
		if (text.endsWith(".jpg") || text.endsWith(".png")
				|| text.endsWith(".jpeg") || text.endsWith(".pdf")) {
			return null;
		}

		return text;
	}
	
	private static void monitorClipboard() {
		// Don't monitor when no collection open
		if (! AppComponents.getCollectionManager().isCollectionOpen()) return;
		
		String url = getUrlInClipboard();
		
		// A null result also updates the previous value, so clearing the clipboard and copying the
		// same URL again reports it again.
		boolean isSameAsPrevious = StringUtils.equals(url,_previousTextInClipboard);
		if (! isSameAsPrevious) {
			_previousTextInClipboard = url;
			if (url != null) {
				// A listener must be set before a new URL can be detected while a collection is
				// open.
				_listener.onClipboardUrlDetected(url);
			}
		}
	}
	
	@FunctionalInterface
	public static interface IClipboardUrlListener {
		void onClipboardUrlDetected(String url);
	}
}
