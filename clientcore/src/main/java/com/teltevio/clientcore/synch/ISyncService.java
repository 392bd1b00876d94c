package com.teltevio.clientcore.synch;

/**
 * Synchronises the open collection with the account stored in the app's sync credentials.
 */
public interface ISyncService {

	/** Starts a sync on a worker thread; progress and end are posted as SyncEvents on the app bus. */
	void startSynch();

	/** Asks the running sync to stop; it ends with SynchError.SYNCH_CANCELLED. */
	void stopSynch();

	/** Forgets the link between the open collection and its account (revisions, SYNC_EMAIL), so the next sync starts anew. */
	void resetLocalSyncMetaData() throws Exception;

	/** True while a sync runs (SyncDelayedCommand holds its command until then). */
	boolean isSynchInProgress();
}
