/*
 * Part of the stand-in server (see StandInServer), which stands in for the program's server here.
 */
package com.teltevio.stubs.server;

import com.teltevio.commons.encoding.v2.PBMessagesV2;

import java.security.MessageDigest;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the sync side of the program's server: what one account has synced. Every entity
 * is kept with the revision of its last change; deletions are kept with theirs, so a client asks
 * for what changed since the last revision it saw. Entities are kept as their protobuf messages.
 */
public class SyncAccountStore {

	/** Kinds of synced entities, in the order of DeletedEntitiesChangeSet. */
	public enum Kind { FOLDER, TAG, RECIPE, PICTURE, MEAL_RECIPE, CALENDAR_NOTE, JSON_ITEM, GROCERY_ITEM }

	public static class Entry {
		public final UUID _id;
		public final Kind _kind;
		public long _revision;
		/** The entity's message (null once deleted). */
		public byte[] _data;
		/** Server-side number of recipes and folders (friends' API addresses them by int). */
		public final int _serverId;
		public byte[] _image;

		Entry(UUID id, Kind kind, int serverId) {
			_id = id;
			_kind = kind;
			_serverId = serverId;
		}
	}

	private static final AtomicInteger _nextServerId = new AtomicInteger(1);

	private final int _cookId;

	private final UUID _revisionSequenceId = UUID.randomUUID();

	private long _lastRevision;

	private final Map<UUID, Entry> _entries = new LinkedHashMap<>();

	public SyncAccountStore(int cookId) {
		_cookId = cookId;
	}

	public int getCookId() {
		return _cookId;
	}

	public synchronized byte[] getAccountSyncState() {
		return PBMessagesV2.AccountSyncState.newBuilder().setCookId(_cookId)
				.setRevisionSequenceId(uuid(_revisionSequenceId)).setLastRevision(_lastRevision)
				.setServerTimestamp(System.currentTimeMillis()).setFullSyncRequired(false).build().toByteArray();
	}

	/** Entries (deleted ones too) of the kinds changed after sinceRevision. */
	public synchronized List<Entry> changedSince(long sinceRevision, Kind... kinds) {
		List<Entry> changed = new ArrayList<>();
		for (Entry e : _entries.values()) {
			if (e._revision > sinceRevision && List.of(kinds).contains(e._kind))
				changed.add(e);
		}
		return changed;
	}

	public synchronized Entry get(UUID id) {
		Entry e = _entries.get(id);
		return e == null || e._data == null ? null : e;
	}

	public synchronized List<Entry> all(Kind kind) {
		List<Entry> list = new ArrayList<>();
		for (Entry e : _entries.values()) {
			if (e._kind == kind && e._data != null)
				list.add(e);
		}
		return list;
	}

	/** Stores a new version of the entity and gives it the next revision. */
	public synchronized long put(UUID id, Kind kind, byte[] data) {
		Entry e = _entries.get(id);
		if (e == null) {
			e = new Entry(id, kind, _nextServerId.getAndIncrement());
			_entries.put(id, e);
		}
		e._data = data;
		e._revision = ++_lastRevision;
		return e._revision;
	}

	public synchronized void setImage(UUID picId, byte[] image) {
		_entries.get(picId)._image = image;
	}

	/** Marks the entity deleted; returns its revision, or -1 when the server never had it. */
	public synchronized long delete(UUID id) {
		Entry e = _entries.get(id);
		if (e == null)
			return -1;
		e._data = null;
		e._image = null;
		e._revision = ++_lastRevision;
		return e._revision;
	}

	public synchronized long getLastRevision() {
		return _lastRevision;
	}

	public synchronized Entry findByServerId(int serverId) {
		for (Entry e : _entries.values()) {
			if (e._serverId == serverId && e._data != null)
				return e;
		}
		return null;
	}

	public static PBMessagesV2.UUIDData uuid(UUID id) {
		return PBMessagesV2.UUIDData.newBuilder().setMostSigBits(id.getMostSignificantBits()).setLeastSigBits(id.getLeastSignificantBits()).build();
	}

	public static UUID uuid(PBMessagesV2.UUIDData data) {
		return new UUID(data.getMostSigBits(), data.getLeastSigBits());
	}

	public static UUID md5(byte[] data) throws Exception {
		ByteBuffer b = ByteBuffer.wrap(MessageDigest.getInstance("MD5").digest(data));
		return new UUID(b.getLong(), b.getLong());
	}
}
