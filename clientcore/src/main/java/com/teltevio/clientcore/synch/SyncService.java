/*
 * Synchronises the open collection with the server account on one background thread. startSynch
 * starts runSynch, which calls synch and turns its outcome into a SyncCompletedEvent. synch logs
 * in, reads the server's state, then opens one transaction: it sends local deletions, downloads
 * each kind of entity, uploads local changes, saves the sync position in CONFIG and commits. After
 * the session closes, announceServerChanges reloads folders and tags and reindexes recipes. The
 * download steps fill shared per-run fields that synch and announceServerChanges read afterwards:
 * flags, recipe id lists and the server time _now. All server calls reuse the cookie session that
 * login builds in _http.
 */
package com.teltevio.clientcore.synch;

import com.teltevio.clientcore.AppConfig;
import com.teltevio.clientcore.CollectionDirs;
import com.teltevio.clientcore.IAppEventBus;
import com.teltevio.clientcore.ICollectionManager;
import com.teltevio.clientcore.Logger;
import com.teltevio.clientcore.data.IDeletedEntitiesDAO;
import com.teltevio.clientcore.data.IRecipeDAO;
import com.teltevio.clientcore.data.IRecipePicturesDAO;
import com.teltevio.clientcore.data.ibatis.IConfigDAO;
import com.teltevio.clientcore.data.ibatis.MyBatis;
import com.teltevio.clientcore.indexer.IRecipeIndexer;
import com.teltevio.clientcore.rcpbrowser.IFolderManager;
import com.teltevio.clientcore.rcpbrowser.IRecipeManager;
import com.teltevio.clientcore.rcpbrowser.ITagManager;
import com.teltevio.clientcore.rcpbrowser.RecipeManager;
import com.teltevio.commons.encoding.v2.PBEntitiesDecoder;
import com.teltevio.commons.encoding.v2.PBEntitiesEncoder;
import com.teltevio.commons.items.AccountCredentials;
import com.teltevio.commons.items.CalendarNote;
import com.teltevio.commons.items.Folder;
import com.teltevio.commons.items.GroceryListItem;
import com.teltevio.commons.items.JsonItem;
import com.teltevio.commons.items.Meal;
import com.teltevio.commons.items.MealService;
import com.teltevio.commons.items.Recipe;
import com.teltevio.commons.items.RecipePicture;
import com.teltevio.commons.items.Tag;
import com.teltevio.commons.items.rest.BooleanResult;
import com.teltevio.commons.items.rest.WebAPI;
import com.teltevio.commons.items.synch.DeletedEntity;
import com.teltevio.commons.items.synch.SyncedRecipePicture;
import com.teltevio.commons.items.syncv2.AccountSyncState;
import com.teltevio.commons.items.syncv2.CalendarChangeSet;
import com.teltevio.commons.items.syncv2.CalendarSyncResult;
import com.teltevio.commons.items.syncv2.DeletedEntitiesChangeSet;
import com.teltevio.commons.items.syncv2.DownloadedRecipeBodyWithPics;
import com.teltevio.commons.items.syncv2.FolderTagsSyncResult;
import com.teltevio.commons.items.syncv2.FoldersTagsChangeSet;
import com.teltevio.commons.items.syncv2.GroceryListItemsChangeSet;
import com.teltevio.commons.items.syncv2.ItemsSyncResult;
import com.teltevio.commons.items.syncv2.JSonItemsChangeSet;
import com.teltevio.commons.items.syncv2.RecipeMeta;
import com.teltevio.commons.items.syncv2.RecipeSyncResult;
import com.teltevio.commons.items.syncv2.SynchedItemRevision;
import com.teltevio.commons.items.syncv2.SynchedMealRecipe;
import com.teltevio.commons.utils.JSon;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.apache.ibatis.session.SqlSession;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Synchronises the open collection with the account of the app's sync credentials, on its own
 * thread and its own server session. Each kind of entity is first brought from the server (what
 * changed since the last revision this collection saw; rows changed here since their last sync
 * are kept as they are), then the rows changed here (HAS_LOCAL_CHANGE) and the deletions kept in
 * DELETED_ENTITIES are sent. The account, its revision sequence and the last revision seen are
 * kept in the collection's CONFIG (SYNC_EMAIL, SYNC_REV_SEQ_ID, SYNC_LAST_REVISION).
 */
public class SyncService implements ISyncService {

	/**
	 * CONFIG keys. The since revision is used only while the stored sequence id equals the
	 * server's current one.
	 */
	public static final String SYNC_EMAIL = "SYNC_EMAIL";
	public static final String SYNC_REV_SEQ_ID = "SYNC_REV_SEQ_ID";
	public static final String SYNC_LAST_REVISION = "SYNC_LAST_REVISION";

	/**
	 * Tables that resetLocalSyncMetaData passes one by one to Sync.resetTable.
	 */
	private static final String[] SYNCED_TABLES = {"FOLDERS", "TAGS", "RECIPES", "RECIPE_PICTURES", "MEALS_RECIPES", "CALENDAR_NOTES", "JSON_ITEMS", "GROCERY_LIST_ITEMS"};

	/**
	 * Longest side in pixels of a thumbnail written by downloadPicture. Smaller images keep their
	 * size.
	 */
	private static final int THUMBNAIL_SIZE = 200;

	/**
	 * Thrown at cancellation checkpoints. It leaves synch before the commit and before config is
	 * written, and runSynch reports it as SYNCH_CANCELLED.
	 */
	private static class CancelledException extends Exception {
	}

	private final IAppEventBus _appEventBus;
	private final ICollectionManager _collectionManager;
	private final IConfigDAO _configDAO;
	private final IDeletedEntitiesDAO _deletedEntitiesDAO;
	private final IRecipeDAO _recipeDAO;
	private final IRecipePicturesDAO _recipePicturesDAO;
	private final IFolderManager _folderManager;
	private final ITagManager _tagManager;
	private final IRecipeManager _recipeManager;
	private final IRecipeIndexer _indexer;

	/**
	 * Volatile because isSynchInProgress reads it from other threads. startSynch sets it, and the
	 * sync thread clears it.
	 */
	private volatile boolean _inProgress;
	/**
	 * Set by stopSynch from any thread and polled by the sync thread. startSynch clears it, so a
	 * stop from an earlier run does not cancel the next one.
	 */
	private volatile boolean _cancelRequested;

	/**
	 * Replaced by each login with a fresh client and cookie jar. call and downloadPicture depend
	 * on it, so they work only after login.
	 */
	private OkHttpClient _http;
	/**
	 * Server time stamp from the account state, passed as "now" to every merge and markSynched in
	 * this run.
	 */
	private long _now;
	/** What the server's changes touched, announced once they are committed. */
	private boolean _foldersOrTagsChanged;
	/**
	 * Set by downloadDeletions. synch ORs them with the download results, so a run that only
	 * deleted calendar or grocery rows still posts its event.
	 */
	private boolean _calendarDeleted, _groceryDeleted;
	/**
	 * Local ids of recipes merged from the server this run. They are reindexed after the commit.
	 */
	private final List<Integer> _savedRecipeIds = new ArrayList<>();
	/**
	 * Local ids of recipes deleted on the server's word this run. They are removed from the index
	 * after the commit.
	 */
	private final List<Integer> _deletedRecipeIds = new ArrayList<>();

	public SyncService(IAppEventBus appEventBus, ICollectionManager collectionManager, IConfigDAO configDAO,
			IDeletedEntitiesDAO deletedEntitiesDAO, IRecipeDAO recipeDAO, IRecipePicturesDAO recipePicturesDAO, IFolderManager folderManager,
			ITagManager tagManager, IRecipeManager recipeManager, IRecipeIndexer indexer) {
		_appEventBus = appEventBus;
		_collectionManager = collectionManager;
		_configDAO = configDAO;
		_deletedEntitiesDAO = deletedEntitiesDAO;
		_recipeDAO = recipeDAO;
		_recipePicturesDAO = recipePicturesDAO;
		_folderManager = folderManager;
		_tagManager = tagManager;
		_recipeManager = recipeManager;
		_indexer = indexer;
	}

	/**
	 * Synchronized so two callers cannot both see _inProgress false and start two threads. A call
	 * during a run returns silently, with no event.
	 */
	@Override
	public synchronized void startSynch() {
		if (_inProgress)
			return;
		_inProgress = true;
		_cancelRequested = false;
		new Thread(this::runSynch, "synch").start();
	}

	/**
	 * Only raises the flag. The run stops at its next progress call, or after the recipe currently
	 * being uploaded.
	 */
	@Override
	public void stopSynch() {
		_cancelRequested = true;
	}

	@Override
	public boolean isSynchInProgress() {
		return _inProgress;
	}

	/**
	 * Resets every synced table's sync columns, drops pending deletions and clears the three
	 * CONFIG keys, all in one session. The next synch then skips the account-switch check and
	 * downloads from revision 0.
	 */
	@Override
	public void resetLocalSyncMetaData() throws Exception {
		MyBatis.inSession(() -> {
			SqlSession session = MyBatis.getSession();
			for (String table : SYNCED_TABLES)
				session.update("Sync.resetTable", Map.of("table", table));
			session.delete("Sync.deleteAllDeletions");
			_configDAO.set(SYNC_EMAIL, null);
			_configDAO.set(SYNC_REV_SEQ_ID, null);
			_configDAO.set(SYNC_LAST_REVISION, null);
			return null;
		});
	}

	/**
	 * Body of the sync thread. SyncStartingEvent is always posted first. _inProgress is cleared
	 * before the completion event, so a listener of that event can start a new sync.
	 */
	private void runSynch() {
		_appEventBus.post(new SyncEvents.SyncStartingEvent());
		SyncEvents.SynchError error;
		try {
			error = synch();
		}
		catch (CancelledException e) {
			error = SyncEvents.SynchError.SYNCH_CANCELLED;
		}
		catch (Exception e) {
			Logger.error(e);
			error = SyncEvents.SynchError.SERVER_ERROR;
		}
		finally {
			_inProgress = false;
		}
		_appEventBus.post(new SyncEvents.SyncCompletedEvent(error));
	}

	/**
	 * Returns null on success, else the error to report. The early returns before login touch
	 * neither the server nor the database.
	 */
	private SyncEvents.SynchError synch() throws Exception {
		if (!_collectionManager.isCollectionOpen())
			return SyncEvents.SynchError.NO_COLLECTION_OPEN;
		AccountCredentials credentials = AppConfig.getConfigValues().synchCredentials;
		if (credentials == null || credentials.isEmpty())
			return SyncEvents.SynchError.SYNCH_CREDENTIALS_REQUESTED;

		String syncEmail = MyBatis.inSession(() -> _configDAO.get(SYNC_EMAIL));
		if (syncEmail != null && !syncEmail.equalsIgnoreCase(credentials.getEmail()))
			return SyncEvents.SynchError.NEED_ACCOUNT_SWITCH_CONFIRMATION;

		if (!login(credentials))
			return SyncEvents.SynchError.AUTHENTICATION_FAILED;

		progress(5);
		// Gives the server time stamp, the revision sequence id and the last revision, which are
		// stored only after every step succeeds.
		AccountSyncState state = PBEntitiesDecoder.decode(call(WebAPI.SyncAPI.GetAccountSyncState, Map.of(), null));
		_now = state.getServerTimeStamp();

		// Every local write of the run goes into this one transaction, committed after CONFIG is
		// updated. If a step throws first, SYNC_LAST_REVISION is not advanced.
		MyBatis.openTransactionSession();
		try {
			String seqId = _configDAO.get(SYNC_REV_SEQ_ID);
			String lastRevision = _configDAO.get(SYNC_LAST_REVISION);
			// Example: stored sequence equals the server's and SYNC_LAST_REVISION is "120", so
			// since=120. If the sequence differs or no revision is stored, since=0 and everything
			// is fetched; rows already at their revision are then skipped by isNewFromServer.
			long since = lastRevision != null && state.getRevisionsSequenceId().toString().equals(seqId) ? Long.parseLong(lastRevision) : 0;
			Map<String, String> sinceParam = Map.of("since", Long.toString(since));

			boolean calendarChanged, groceryChanged;
			// These fields outlive a run, so they are reset before any download fills them.
			_foldersOrTagsChanged = false;
			_calendarDeleted = _groceryDeleted = false;
			_savedRecipeIds.clear();
			_deletedRecipeIds.clear();
			// deletions made here go first: downloading the server's deletions forgets those it causes
			uploadDeletions();
			downloadDeletions(sinceParam);
			progress(15);
			downloadFoldersAndTags(sinceParam);
			progress(25);
			downloadRecipes(sinceParam);
			progress(50);
			// The download call sits on the left of the OR, so it always runs even when deletions
			// already flagged the calendar.
			calendarChanged = downloadCalendar(sinceParam) || _calendarDeleted;
			downloadJsonItems(sinceParam);
			groceryChanged = downloadGroceryListItems(sinceParam) || _groceryDeleted;
			progress(60);

			// Uploads come after all downloads. Rows with a local change were left alone by
			// isNewFromServer, so their local version is what gets sent here.
			uploadFoldersAndTags();
			progress(65);
			uploadRecipes();
			progress(85);
			uploadCalendar();
			uploadJsonItems();
			uploadGroceryListItems();
			progress(95);

			// The new position is written inside the same transaction as the data, so both are
			// committed together or neither is.
			_configDAO.set(SYNC_EMAIL, credentials.getEmail());
			_configDAO.set(SYNC_REV_SEQ_ID, state.getRevisionsSequenceId().toString());
			_configDAO.set(SYNC_LAST_REVISION, Long.toString(state.getLastRevision()));
			MyBatis.commit();

			if (calendarChanged)
				_appEventBus.post(new SyncEvents.CalendarSynchedFromServerEvent());
			if (groceryChanged)
				_appEventBus.post(new SyncEvents.GroceryListItemsSynchedFromServerEvent());
		}
		finally {
			MyBatis.closeSession();
		}
		// Runs after the session is closed, so the managers read committed rows. If it throws,
		// runSynch reports SERVER_ERROR even though the data is already committed.
		announceServerChanges();
		progress(100);
		return null;
	}

	/** Reloads folders and tags and reindexes the recipes the server changed, as the managers do for their own changes. */
	private void announceServerChanges() throws Exception {
		if (_foldersOrTagsChanged) {
			_folderManager.loadFolders(true);
			_tagManager.loadTags(true);
		}
		// Deletions are announced before saves.
		for (int id : _deletedRecipeIds) {
			_indexer.deleteRecipe(id);
			_appEventBus.post(new RecipeManager.RecipeDeletedEvent(id));
		}
		// The list lookup is reloaded once before the per-recipe saved events.
		if (!_savedRecipeIds.isEmpty())
			_recipeManager.loadRecipeForListLookup();
		for (int id : _savedRecipeIds) {
			Recipe recipe = _recipeManager.loadRecipe(id);
			_indexer.addRecipe(recipe, _folderManager.getImmutableFoldersModel(), _tagManager.getImmutableTagsModel(), true);
			_appEventBus.post(new RecipeManager.RecipeSavedEvent(recipe));
		}
	}

	/**
	 * Cancellation checkpoint. It throws before posting, so a cancelled run posts no further
	 * progress. The message is always empty.
	 */
	private void progress(int percent) throws CancelledException {
		if (_cancelRequested)
			throw new CancelledException();
		_appEventBus.post(new SyncEvents.SyncProgressEvent(percent, ""));
	}

	//------------------------------------------------------------------------------ download

	private void downloadDeletions(Map<String, String> since) throws Exception {
		// The since map doubles as the query parameters of the request.
		DeletedEntitiesChangeSet cs = PBEntitiesDecoder.decodeDeletedEntitiesChangeSet(call(WebAPI.SyncAPI.GetDeletedEntities, since, null));
		List<DeletedEntity> all = new ArrayList<>();
		for (List<DeletedEntity> list : List.of(cs._deletedFolders, cs._deletedTags, cs._deletedRecipes, cs._deletedRecipePics,
				cs._deletedMealRecipes, cs._deletedCalendarNotes, cs._deletedJsonItems))
			all.addAll(list);
		// Any deleted meal recipe or calendar note marks the calendar as changed.
		_calendarDeleted = !cs._deletedMealRecipes.isEmpty() || !cs._deletedCalendarNotes.isEmpty();
		// Grocery deletions arrive in the JSON items list and are picked out by their type.
		_groceryDeleted = cs._deletedJsonItems.stream().anyMatch(d -> d.getType() == DeletedEntity.ENTITY_TYPE.GROCERY_LIST_ITEMS);
		SqlSession session = MyBatis.getSession();
		for (DeletedEntity deleted : all) {
			// the decoder gives each deletion its type, whatever list it is in
			String table = deleted.getType().name();
			// A recipe's tag links and picture rows are deleted before the recipe row. When idOf
			// finds no local row, only deleteEntity runs.
			if (deleted.getType() == DeletedEntity.ENTITY_TYPE.RECIPES) {
				Integer recipeId = idOf(table, deleted.getEntityId());
				if (recipeId != null) {
					_deletedRecipeIds.add(recipeId);
					session.delete("Sync.deleteRecipeTags", Map.of("recipeId", recipeId));
					session.delete("Sync.deleteRecipePictures", Map.of("recipeId", recipeId));
				}
			}
			session.delete("Sync.deleteEntity", Map.of("table", table, "entityId", deleted.getEntityId()));
			// Any folder or tag deletion makes announceServerChanges reload both models.
			_foldersOrTagsChanged |= deleted.getType() == DeletedEntity.ENTITY_TYPE.FOLDERS || deleted.getType() == DeletedEntity.ENTITY_TYPE.TAGS;
		}
		// rows deleted here on the server's word are not deletions to send back
		session.delete("Sync.deleteAllDeletions");
	}

	/**
	 * Merges in two passes. First every new folder and tag row is merged without its parent. Then
	 * parents are set, because a parent may arrive later in the list or be new itself.
	 */
	private void downloadFoldersAndTags(Map<String, String> since) throws Exception {
		FoldersTagsChangeSet cs = PBEntitiesDecoder.decodeFoldersAndTagsChangeSet(call(WebAPI.SyncAPI.GetFoldersAndTags, since, null));
		SqlSession session = MyBatis.getSession();
		List<Object[]> parents = new ArrayList<>();
		for (Folder f : cs._folders) {
			if (isNewFromServer("FOLDERS", f.getEntityId(), f.getRevision())) {
				session.update("Sync.mergeFolder", values("entityId", f.getEntityId(), "title", f.getTitle(), "revision", f.getRevision(), "now", _now));
				// Only rows actually merged are queued for the parent pass. Skipped rows keep
				// their local parent.
				parents.add(new Object[] {"FOLDERS", f.getEntityId(), f.getEntityIdParent()});
				_foldersOrTagsChanged = true;
			}
		}
		for (Tag t : cs._tags) {
			if (isNewFromServer("TAGS", t.getEntityId(), t.getRevision())) {
				session.update("Sync.mergeTag", values("entityId", t.getEntityId(), "title", t.getLabel(), "revision", t.getRevision(), "now", _now));
				parents.add(new Object[] {"TAGS", t.getEntityId(), t.getEntityIdParent()});
				_foldersOrTagsChanged = true;
			}
		}
		// parents once every folder and tag is there
		for (Object[] p : parents)
			session.update("Sync.setParent", values("table", p[0], "entityId", p[1], "parentId", p[2]));
	}

	/**
	 * The change set holds only metadata. Each recipe that passes isNewFromServer costs one more
	 * request for its body.
	 */
	private void downloadRecipes(Map<String, String> since) throws Exception {
		List<RecipeMeta> metas = PBEntitiesDecoder.decodeRecipesChangeSet(call(WebAPI.SyncAPI.GetRecipes, since, null))._recipeMetas;
		for (RecipeMeta meta : metas) {
			if (isNewFromServer("RECIPES", meta.getEntityId(), meta.getRevision()))
				saveRecipe(PBEntitiesDecoder.decodeRecipe(call(WebAPI.SyncAPI.GetRecipeBody, Map.of("entityId", meta.getEntityId().toString()), null)), meta);
		}
	}

	/**
	 * Writes one server recipe locally in four steps: recipe row, tag links, picture rows with
	 * their files, then removal of pictures the body no longer lists.
	 */
	private void saveRecipe(DownloadedRecipeBodyWithPics body, RecipeMeta meta) throws Exception {
		SqlSession session = MyBatis.getSession();
		Recipe r = body._recipe;
		List<Integer> tagIds = new ArrayList<>();
		for (UUID tagId : body._tagIds) {
			Integer id = idOf("TAGS", tagId);
			// Tags unknown locally are dropped from the links rather than failing the recipe.
			if (id != null)
				tagIds.add(id);
		}
		r.getRecipeContent().setTagIds(tagIds);
		String mainPicture = null;
		// The main picture is the first non-embedded picture in server order. Example: pictures
		// [embedded A, B, C] give B. With only embedded pictures it stays null.
		for (SyncedRecipePicture pic : body._pics) {
			if (!pic.isEmbedded() && mainPicture == null)
				mainPicture = pic.getEntityId().toString();
		}
		session.update("Sync.mergeRecipe", values("entityId", r.getEntityId(), "folderId", r.getIdEntityFolder(), "mainPicture", mainPicture,
				"md5", meta.getMd5Hash(), "title", r.getTitle(), "presentation", r.getPresentation(), "creationDate", r.getCreationDate(),
				"modificationDate", r.getModificationDate(), "sourceName", r.getSourceLink().name, "sourceUrl", r.getSourceLink().url,
				"difficulty", r.getDifficulty(), "rating", r.getRating(), "favorite", r.getFavorite(), "hasBeenTried", r.getHasBeenTried(),
				"content", r.getRecipeContentJson(), "revision", meta.getRevision(), "now", _now));
		// The merge above created or updated the row, so the lookup is expected to find it.
		int recipeId = idOf("RECIPES", r.getEntityId());
		_savedRecipeIds.add(recipeId);
		// Old tag links are deleted before the new ones are inserted, so the recipe ends up with
		// exactly the downloaded tags.
		session.delete("Sync.deleteRecipeTags", Map.of("recipeId", recipeId));
		for (Integer tagId : tagIds)
			session.insert("Sync.insertRecipeTag", Map.of("recipeId", recipeId, "tagId", tagId));

		List<UUID> kept = new ArrayList<>();
		CollectionDirs dirs = _collectionManager.getCurrentCollectionDirs();
		for (SyncedRecipePicture pic : body._pics) {
			String fileName = pic.getEntityId() + ".jpg";
			File file = new File(dirs.getRecipePicturesDir(), fileName);
			// Files are named by picture entity id. A file already present is neither downloaded
			// again nor re-thumbnailed.
			if (!file.exists())
				downloadPicture(pic.getUrlFileToDownload(), file, new File(dirs.getRecipeThumbsDir(), fileName));
			session.update("Sync.mergePicture", values("entityId", pic.getEntityId(), "recipeId", recipeId, "localFile", fileName,
					"embedded", pic.isEmbedded(), "ndx", pic.getPicNdx(), "revision", pic.getRevision(), "now", _now));
			kept.add(pic.getEntityId());
		}
		List<UUID> local = session.selectList("Sync.selectPictureIds", Map.of("recipeId", recipeId));
		for (UUID picId : local) {
			// A local picture missing from the body is deleted, and its deletion record is removed
			// so the deletion is not sent back to the server.
			if (!kept.contains(picId)) {
				session.delete("Sync.deleteEntity", Map.of("table", "RECIPE_PICTURES", "entityId", picId));
				session.delete("Sync.forgetDeletion", Map.of("entityId", picId));
			}
		}
	}

	/**
	 * A non-2xx answer throws IOException and aborts the whole run. If ImageIO cannot decode the
	 * saved file, no thumbnail is written but the file stays.
	 */
	private void downloadPicture(String url, File file, File thumbnail) throws Exception {
		try (Response response = _http.newCall(new Request.Builder().url(url).build()).execute()) {
			if (!response.isSuccessful())
				throw new IOException(url + ": " + response.code());
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), response.body().bytes());
		}
		BufferedImage image = ImageIO.read(file);
		if (image != null) {
			// Example: 800x600 gives scale 0.25 and a 200x150 thumbnail. 100x50 gives scale 1.0
			// and keeps its size. The max(1, ...) keeps a 1000x2 image from shrinking to zero
			// height.
			double scale = Math.min(1.0, (double)THUMBNAIL_SIZE / Math.max(image.getWidth(), image.getHeight()));
			int w = Math.max(1, (int)(image.getWidth() * scale)), h = Math.max(1, (int)(image.getHeight() * scale));
			// An RGB image without alpha, which the jpg writer accepts.
			BufferedImage thumb = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			thumb.createGraphics().drawImage(image.getScaledInstance(w, h, java.awt.Image.SCALE_SMOOTH), 0, 0, null);
			thumbnail.getParentFile().mkdirs();
			ImageIO.write(thumb, "jpg", thumbnail);
		}
	}

	/**
	 * Returns true when at least one meal recipe or note was merged.
	 */
	private boolean downloadCalendar(Map<String, String> since) throws Exception {
		CalendarChangeSet cs = PBEntitiesDecoder.decodeCalendarChangeSet(call(WebAPI.SyncAPI.GetCalendarData, since, null));
		SqlSession session = MyBatis.getSession();
		boolean changed = false;
		for (SynchedMealRecipe mr : cs._mealRecipes) {
			Integer recipeId = idOf("RECIPES", mr.getRecipeEntityId());
			// A meal recipe whose recipe is not held locally is skipped, and is not counted as a
			// change.
			if (recipeId != null && isNewFromServer("MEALS_RECIPES", mr.getEntityId(), mr.getRevision())) {
				session.update("Sync.mergeMealRecipe", values("entityId", mr.getEntityId(), "recipeId", recipeId, "day", java.sql.Date.valueOf(mr.getDay()),
						"meal", mr.getMealVal(), "service", mr.getMealServiceVal(), "ndx", mr.getNdx(), "revision", mr.getRevision(), "now", _now));
				changed = true;
			}
		}
		for (CalendarNote note : cs._notes) {
			if (isNewFromServer("CALENDAR_NOTES", note.getEntityId(), note.getRevision())) {
				session.update("Sync.mergeNote", values("entityId", note.getEntityId(), "day", java.sql.Date.valueOf(note.getDay()), "meal", note.getMealVal(),
						"noteType", note.getNoteTypeVal(), "note", note.getNote(), "revision", note.getRevision(), "now", _now));
				changed = true;
			}
		}
		return changed;
	}

	/**
	 * Unlike grocery items, JSON item merges raise no event.
	 */
	private void downloadJsonItems(Map<String, String> since) throws Exception {
		JSonItemsChangeSet cs = PBEntitiesDecoder.decodeJsonItemsChangeSet(call(WebAPI.SyncAPI.GetJsonItems, since, null));
		for (JsonItem item : cs._items) {
			if (isNewFromServer("JSON_ITEMS", item.getEntityId(), item.getRevision()))
				MyBatis.getSession().update("Sync.mergeJsonItem", values("entityId", item.getEntityId(), "type", item.getItemTypeVal(),
						"jsonData", item.getJsonData(), "revision", item.getRevision(), "now", _now));
		}
	}

	private boolean downloadGroceryListItems(Map<String, String> since) throws Exception {
		GroceryListItemsChangeSet cs = PBEntitiesDecoder.decodeGroceryListItemsChangeSet(call(WebAPI.SyncAPI.GetGroceryListItems, since, null));
		boolean changed = false;
		for (GroceryListItem item : cs._items) {
			if (isNewFromServer("GROCERY_LIST_ITEMS", item.getEntityId(), item.getRevision())) {
				MyBatis.getSession().update("Sync.mergeGroceryItem", values("entityId", item.getEntityId(), "text", item.getItemText(),
						"category", item.isCategory(), "ndx", item.getNdx(), "checked", item.isChecked(), "revision", item.getRevision(), "now", _now));
				changed = true;
			}
		}
		return changed;
	}

	/** False when the row is at this revision already, or was changed here since its last sync (the local change wins). */
	private boolean isNewFromServer(String table, UUID entityId, long revision) {
		// No local row means the entity is new, so it is merged.
		Map<String, Object> state = MyBatis.getSession().selectOne("Sync.selectState", Map.of("table", table, "entityId", entityId));
		if (state == null)
			return true;
		// Example: local revision 7 and server revision 7 gives false. Local 7 and server 9 with
		// no local change gives true. With HAS_LOCAL_CHANGE set, it gives false whatever the
		// revisions.
		return !Boolean.TRUE.equals(state.get("HAS_LOCAL_CHANGE")) && ((Number)state.get("REVISION")).longValue() != revision;
	}

	//------------------------------------------------------------------------------ upload

	private void uploadFoldersAndTags() throws Exception {
		FoldersTagsChangeSet cs = new FoldersTagsChangeSet();
		for (Map<String, Object> row : changed("FOLDERS")) {
			Folder f = new Folder(num(row, "ID"), num(row, "ID_PARENT"), (String)row.get("TITLE"), uuid(row.get("SYNCH_ENTITY_ID")));
			f.setEntityIdParent(entityIdOf("FOLDERS", num(row, "ID_PARENT")));
			cs._folders.add(f);
		}
		for (Map<String, Object> row : changed("TAGS")) {
			Tag t = new Tag(num(row, "ID"), num(row, "ID_PARENT"), (String)row.get("LABEL"), uuid(row.get("SYNCH_ENTITY_ID")));
			t.setEntityIdParent(entityIdOf("TAGS", num(row, "ID_PARENT")));
			cs._tags.add(t);
		}
		// Nothing changed means no request is made.
		if (cs._folders.isEmpty() && cs._tags.isEmpty())
			return;
		FolderTagsSyncResult result = PBEntitiesDecoder.decodeFolderAndTagsSyncResult(call(WebAPI.SyncAPI.SendFoldersAndTags, Map.of(), PBEntitiesEncoder.encodeChangeSet(cs)));
		// Only the revisions the server returns are marked synced. Rows it does not acknowledge
		// stay changed for the next run.
		markSynched("FOLDERS", result.getSynchedFoldersRevisions());
		markSynched("TAGS", result.getSynchedTagsRevisions());
	}

	/**
	 * Sends each changed recipe, plus each recipe with a changed picture (no duplicates), in a
	 * request of its own with its pictures, folder and tags.
	 */
	private void uploadRecipes() throws Exception {
		SqlSession session = MyBatis.getSession();
		List<Integer> recipeIds = new ArrayList<>();
		for (Map<String, Object> row : changed("RECIPES"))
			recipeIds.add(num(row, "ID"));
		for (Integer id : session.<Integer>selectList("Sync.selectPictureRecipes")) {
			if (!recipeIds.contains(id))
				recipeIds.add(id);
		}
		String picturesDir = _collectionManager.getCurrentCollectionDirs().getRecipePicturesDir();
		for (int recipeId : recipeIds) {
			Recipe recipe = _recipeDAO.loadRecipe(recipeId);
			// A recipe that no longer loads is skipped.
			if (recipe == null)
				continue;
			for (RecipePicture pic : _recipePicturesDAO.getRecipePictures(recipeId)) {
				if (pic.isEmbedded())
					recipe.getEmbeddedPictures().getPictures().add(pic);
				else
					recipe.getMainPictures().getPictures().add(pic);
			}
			Map<String, Object> folderRow = session.selectOne("Sync.selectFolder", Map.of("id", recipe.getIdFolder()));
			// A recipe whose folder row is not found is sent with a null folder.
			Folder folder = folderRow == null ? null : new Folder(num(folderRow, "ID"), num(folderRow, "ID_PARENT"), (String)folderRow.get("TITLE"), uuid(folderRow.get("SYNCH_ENTITY_ID")));
			List<Tag> tags = new ArrayList<>();
			for (Map<String, Object> row : session.<Map<String, Object>>selectList("Sync.selectRecipeTags", Map.of("recipeId", recipeId)))
				tags.add(new Tag(num(row, "ID"), num(row, "ID_PARENT"), (String)row.get("LABEL"), uuid(row.get("SYNCH_ENTITY_ID"))));

			byte[] data = PBEntitiesEncoder.encodeRecipe(recipe, folder, tags, picturesDir, file -> file);
			RecipeSyncResult result = PBEntitiesDecoder.decodeRecipeSyncResult(call(WebAPI.SyncAPI.SendRecipe, Map.of(), data));
			markSynched("RECIPES", List.of(result.getRecipeRevision()));
			markSynched("RECIPE_PICTURES", result.getPicturesRevisions());
			// Checked after each recipe, so a long upload can stop between requests.
			if (_cancelRequested)
				throw new CancelledException();
		}
	}

	/**
	 * Each meal recipe's recipe is sent by its entity id, looked up from the local ID_RECIPE.
	 */
	private void uploadCalendar() throws Exception {
		List<SynchedMealRecipe> meals = new ArrayList<>();
		for (Map<String, Object> row : changed("MEALS_RECIPES")) {
			SynchedMealRecipe mr = new SynchedMealRecipe();
			mr.setEntityId(uuid(row.get("SYNCH_ENTITY_ID")));
			mr.setRecipeEntityId(entityIdOf("RECIPES", num(row, "ID_RECIPE")));
			mr.setDay(localDate(row.get("DATE_DAY")));
			mr.setMeal(Meal.fromValue(num(row, "MEAL_VAL")));
			mr.setMealService(MealService.fromValue(num(row, "MEAL_SERVICE_VAL")));
			mr.setNdx(num(row, "NDX"));
			meals.add(mr);
		}
		List<CalendarNote> notes = new ArrayList<>();
		for (Map<String, Object> row : changed("CALENDAR_NOTES")) {
			CalendarNote note = new CalendarNote(localDate(row.get("DATE_DAY")), Meal.fromValue(num(row, "MEAL_VAL")),
					CalendarNote.NoteType.fromValue(num(row, "NOTE_TYPE_VAL")), text(row.get("NOTE")));
			note.setEntityId(uuid(row.get("SYNCH_ENTITY_ID")));
			notes.add(note);
		}
		// Nothing changed means no request is made.
		if (meals.isEmpty() && notes.isEmpty())
			return;
		CalendarSyncResult result = PBEntitiesDecoder.decodeCalendarSyncResult(call(WebAPI.SyncAPI.SendCalendarData, Map.of(), PBEntitiesEncoder.encodeChangeSet(new CalendarChangeSet(meals, notes))));
		markSynched("MEALS_RECIPES", result.getSynchedMealRecipesRevisions());
		markSynched("CALENDAR_NOTES", result.getSynchedCalendarNotesRevisions());
	}

	private void uploadJsonItems() throws Exception {
		List<JsonItem> items = new ArrayList<>();
		for (Map<String, Object> row : changed("JSON_ITEMS")) {
			JsonItem item = new JsonItem();
			item.setEntityId(uuid(row.get("SYNCH_ENTITY_ID")));
			item.setItemTypeVal(num(row, "ITEM_TYPE_VAL"));
			item.setJsonData(text(row.get("JSON_DATA")));
			items.add(item);
		}
		if (items.isEmpty())
			return;
		ItemsSyncResult result = PBEntitiesDecoder.decodeItemsSyncResult(call(WebAPI.SyncAPI.SendJsonItems, Map.of(), PBEntitiesEncoder.encodeChangeSet(new JSonItemsChangeSet(items))));
		markSynched("JSON_ITEMS", result.getSynchedItemRevisions());
	}

	private void uploadGroceryListItems() throws Exception {
		List<GroceryListItem> items = new ArrayList<>();
		for (Map<String, Object> row : changed("GROCERY_LIST_ITEMS")) {
			GroceryListItem item = new GroceryListItem((String)row.get("ITEM_TEXT"), (Boolean)row.get("IS_CATEGORY"), num(row, "NDX"));
			item.setChecked((Boolean)row.get("IS_CHECKED"));
			item.setEntityId(uuid(row.get("SYNCH_ENTITY_ID")));
			items.add(item);
		}
		if (items.isEmpty())
			return;
		ItemsSyncResult result = PBEntitiesDecoder.decodeItemsSyncResult(call(WebAPI.SyncAPI.SendGroceryListItems, Map.of(), PBEntitiesEncoder.encodeChangeSet(new GroceryListItemsChangeSet(items))));
		markSynched("GROCERY_LIST_ITEMS", result.getSynchedItemRevisions());
	}

	/**
	 * Sends every recorded deletion in one request, then clears just the records that were sent.
	 */
	private void uploadDeletions() throws Exception {
		List<DeletedEntity> deleted = _deletedEntitiesDAO.getDeletedEntities();
		if (deleted.isEmpty())
			return;
		call(WebAPI.SyncAPI.SendDeletedEntities, Map.of(), PBEntitiesEncoder.encodeDeletedEntities(deleted));
		_deletedEntitiesDAO.clearDeletedEntities(deleted);
	}

	/**
	 * Rows of the table that Sync.selectChanged returns, read as column-name maps.
	 */
	private List<Map<String, Object>> changed(String table) {
		return MyBatis.getSession().selectList("Sync.selectChanged", Map.of("table", table));
	}

	/**
	 * Stores the revision the server assigned to each entity, together with _now.
	 */
	private void markSynched(String table, List<SynchedItemRevision> revisions) {
		for (SynchedItemRevision rev : revisions)
			MyBatis.getSession().update("Sync.markSynched", values("table", table, "entityId", rev.getEntityId(), "revision", rev.getRevision(), "now", _now));
	}

	/**
	 * Null when no local row has this entity id.
	 */
	private Integer idOf(String table, UUID entityId) {
		return MyBatis.getSession().selectOne("Sync.selectIdOf", Map.of("table", table, "entityId", entityId));
	}

	/**
	 * -1 stands for no row, as for a root folder or tag, and gives null without a query.
	 */
	private UUID entityIdOf(String table, int id) {
		return id == -1 ? null : MyBatis.getSession().selectOne("Sync.selectEntityIdOf", Map.of("table", table, "id", id));
	}

	/**
	 * Throws NullPointerException when the column is null.
	 */
	private static int num(Map<String, Object> row, String column) {
		return ((Number)row.get(column)).intValue();
	}

	/** An H2 UUID column read into a map comes as its 16 bytes. */
	private static UUID uuid(Object column) {
		if (column instanceof byte[]) {
			// The first eight bytes become the most significant half, the next eight the least. A
			// null column returns null.
			java.nio.ByteBuffer bytes = java.nio.ByteBuffer.wrap((byte[])column);
			return new UUID(bytes.getLong(), bytes.getLong());
		}
		return (UUID)column;
	}

	/** A CLOB column read into a map comes as a Clob. */
	private static String text(Object column) throws java.sql.SQLException {
		// Clob positions start at 1, and the length is cast to int. A null column returns null.
		return column instanceof java.sql.Clob ? ((java.sql.Clob)column).getSubString(1, (int)((java.sql.Clob)column).length()) : (String)column;
	}

	/**
	 * Throws NullPointerException when the column is null.
	 */
	private static LocalDate localDate(Object sqlDate) {
		return ((java.sql.Date)sqlDate).toLocalDate();
	}

	/** A parameter map that, unlike Map.of, takes null values. */
	private static Map<String, Object> values(Object... keyValues) {
		Map<String, Object> map = new HashMap<>();
		for (int i = 0; i < keyValues.length; i += 2)
			map.put((String)keyValues[i], keyValues[i + 1]);
		return map;
	}

	//------------------------------------------------------------------------------ server

	private boolean login(AccountCredentials credentials) throws Exception {
		// Builds a new client whose in-memory jar keeps, per host, the cookies of that host's
		// latest response. Later calls therefore carry the session cookie that login obtains.
		Map<String, List<Cookie>> cookies = new HashMap<>();
		_http = new OkHttpClient.Builder().cookieJar(new CookieJar() {
			@Override
			public void saveFromResponse(HttpUrl url, List<Cookie> list) {
				cookies.put(url.host(), list);
			}

			@Override
			public List<Cookie> loadForRequest(HttpUrl url) {
				return cookies.getOrDefault(url.host(), List.of());
			}
		}).build();
		FormBody form = new FormBody.Builder().add("email", credentials.getEmail()).add("accessCode", credentials.getAccessCode()).build();
		try (Response response = _http.newCall(new Request.Builder().url(AppConfig.getWebAppServerURL() + WebAPI.LoginForm).post(form).build()).execute()) {
			// Success needs both a 2xx answer and a true result. Otherwise the result is false and
			// synch reports AUTHENTICATION_FAILED. A network failure throws instead and becomes
			// SERVER_ERROR.
			return response.isSuccessful() && JSon.fromJson(response.body().string(), BooleanResult.class).getResult();
		}
	}

	/**
	 * Every API call is a POST with an octet-stream body, empty when body is null, and params
	 * become query parameters. A non-2xx answer throws IOException naming the path and status
	 * code.
	 */
	private byte[] call(String path, Map<String, String> params, byte[] body) throws Exception {
		HttpUrl.Builder url = HttpUrl.get(AppConfig.getWebAppServerURL() + path).newBuilder();
		params.forEach(url::addQueryParameter);
		RequestBody requestBody = RequestBody.create(MediaType.get("application/octet-stream"), body == null ? new byte[0] : body);
		try (Response response = _http.newCall(new Request.Builder().url(url.build()).post(requestBody).build()).execute()) {
			if (!response.isSuccessful())
				throw new IOException(path + ": " + response.code());
			return response.body().bytes();
		}
	}
}
