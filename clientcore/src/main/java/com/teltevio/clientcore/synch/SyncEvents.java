/*
 * Event types a sync run posts on the app bus: a start notice, progress with a percentage and
 * message, a completion event whose error is null on success, and notices that calendar or
 * grocery-list data came from the server. The error enum names each way a run ends without
 * success.
 */
package com.teltevio.clientcore.synch;

/**
 * Events a sync posts on the app bus.
 */
public class SyncEvents {

	public enum SynchError {
		SYNCH_CREDENTIALS_REQUESTED,
		AUTHENTICATION_FAILED,
		NEED_ACCOUNT_SWITCH_CONFIRMATION,
		SYNCH_ALREADY_IN_PROGRESS_ON_SERVER,
		UNCONFIRMED_FIRST_COLLECTION_SYNCH,
		SYNCH_CANCELLED,
		NO_COLLECTION_OPEN,
		SERVER_ERROR
	}

	public static class SyncStartingEvent {
	}

	public static class SyncProgressEvent {

		private final int _percent;

		private final String _message;

		public SyncProgressEvent(int percent, String message) {
			_percent = percent;
			_message = message;
		}

		public int getPercent() {
			return _percent;
		}

		public String getMessage() {
			return _message;
		}
	}

	public static class SyncCompletedEvent {

		private final SynchError _error;

		public SyncCompletedEvent(SynchError error) {
			_error = error;
		}

		/** null when the sync succeeded. */
		public SynchError getError() {
			return _error;
		}
	}

	public static class GroceryListItemsSynchedFromServerEvent {
	}

	public static class CalendarSynchedFromServerEvent {
	}
}
