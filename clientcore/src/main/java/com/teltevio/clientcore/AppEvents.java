/*
 * Defines the event types posted on the application event bus, most of them empty markers whose
 * class alone carries the meaning. While opening a collection, CollectionManager posts
 * CollectionOpeningEvent, then progress events, then one CollectionOpenedEvent for success or
 * failure.
 */
package com.teltevio.clientcore;

/**
 * Events posted on the application event bus.
 */
public class AppEvents {

	public static class ApplicationReadyEvent implements IAppEvent {
	}

	public static class OnBeforeApplicationQuitEvent implements IAppEvent {
	}

	public static class CollectionOpeningEvent implements IAppEvent {
	}

	public static class CollectionOpeningProgressEvent implements IAppEvent {
		/**
		 * CollectionManager also keeps the latest of these messages, so a listener that subscribes
		 * late can still read it.
		 */
		public String _userMessage;

		public CollectionOpeningProgressEvent(String userMessage) {
			_userMessage = userMessage;
		}
	}

	/**
	 * On failure _errorCode tells why and _errorMessage is its text for the user.
	 */
	public static class CollectionOpenedEvent implements IAppEvent {
		public final boolean _success;
		public final String _errorMessage;
		public final CollectionManager.CollectionErrorCodes _errorCode;
		public final String _collectionDir;

		public CollectionOpenedEvent(String collectionDir) {
			this(true, collectionDir, null, null);
		}

		public CollectionOpenedEvent(String collectionDir, CollectionManager.CollectionErrorCodes errorCode, String errorMessage) {
			this(false, collectionDir, errorCode, errorMessage);
		}

		/**
		 * _success is true only through the one-argument constructor, and then _errorCode and
		 * _errorMessage are null.
		 */
		private CollectionOpenedEvent(boolean success, String collectionDir, CollectionManager.CollectionErrorCodes errorCode, String errorMessage) {
			_success = success;
			_collectionDir = collectionDir;
			_errorCode = errorCode;
			_errorMessage = errorMessage;
		}
	}

	public static class CollectionAboutToCloseEvent implements IAppEvent {
	}

	public static class CollectionClosedEvent implements IAppEvent {
	}

	public static class MultiCollectionFeatureToggledEvent implements IAppEvent {
		public final boolean _enabled;

		public MultiCollectionFeatureToggledEvent(boolean enabled) {
			_enabled = enabled;
		}
	}

	public static class AppRegisteredEvent implements IAppEvent {
	}
}
