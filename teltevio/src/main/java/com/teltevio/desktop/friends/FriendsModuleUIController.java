/*
 * Runs the friends module of the desktop client: it wires in shared client components, reacts to
 * login, logout and invitation events, and loads the friends list, server settings and first
 * recipe search result. init fetches its collaborators from AppComponents, registers on both event
 * buses and then checks the session, either loading data at once or trying an auto-login whose
 * LoggedInEvent triggers the load. Search results are kept in the browser state, where next and
 * previous navigation moves the selection and asks the page loader for pages that are not loaded
 * yet. Importing fetches a friend's recipe as a protobuf message, copies its pictures to temp
 * files and opens it in an editor.
 */
package com.teltevio.desktop.friends;

import com.teltevio.clientcore.AppComponents;
import com.teltevio.clientcore.AppConfig;
import com.teltevio.clientcore.friends.FriendsEvents;
import com.teltevio.clientcore.friends.FriendsInvitesManager;
import com.teltevio.clientcore.friends.FriendsList;
import com.teltevio.clientcore.friends.FriendsRecipesSearchClient;
import com.teltevio.clientcore.friends.IFriendsEventBus;
import com.teltevio.clientcore.friends.IFriendsModuleRPC;
import com.teltevio.clientcore.friends.IFriendsRecipesSearchClient;
import com.teltevio.clientcore.server.AppServerSession;
import com.teltevio.clientcore.synch.ProtobufCodec;
import com.teltevio.commons.encoding.v2.PBMessagesV2;
import com.teltevio.commons.friends.Friend;
import com.teltevio.commons.friends.FriendsInitResponseData;
import com.teltevio.commons.friends.FriendsRecipeQueryResult;
import com.teltevio.commons.friends.Relationship;
import com.teltevio.commons.items.IRecipeForList;
import com.teltevio.commons.items.Recipe;
import com.teltevio.commons.items.RecipePicture;
import com.teltevio.commons.utils.ByteArrayResponse;
import com.teltevio.commons.utils.ICallback;
import com.teltevio.desktop.BaseAction;
import com.teltevio.desktop.ErrorHandler;
import com.teltevio.desktop.JfxAppComponents;
import com.teltevio.desktop.R;
import com.teltevio.desktop.rcpbrowser.RecipeListView;
import com.teltevio.desktop.rcpeditor.RecipeEditorWindow;
import com.google.common.eventbus.Subscribe;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIcon;
import de.jensd.fx.glyphs.materialdesignicons.utils.MaterialDesignIconFactory;

import java.io.File;
import java.net.ConnectException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javafx.event.ActionEvent;

public class FriendsModuleUIController {
	
	/**
	 * Server-supplied settings, rebuilt on each successful load, so they are unset until the first
	 * load completes. Picture URLs are the image root, then the cook id, then the picture id with
	 * ".jpg". For example, root R, cook 7 and picture P give R7/P.jpg, and the thumbnail gives
	 * R7/tn/P.jpg.
	 */
	public class FriendsModuleConfig {

		public int _pageSize;
		
		public String _friendsRemoteImagesUrl;
		
		public String getRecipePictureURL(UUID picId, int idCook) {
			return _friendsRemoteImagesUrl + idCook + "/" + picId + ".jpg";
		}

		public String getRecipePictureThumbnail(UUID picId, int idCook) {
			return _friendsRemoteImagesUrl + idCook + "/tn/" + picId + ".jpg";
		}

	}

	private FriendsRecipesBrowserState _browserState;

	private IFriendsEventBus _friendsEventBus;

	private IFriendsModuleRPC _friendsModuleWebClient;

	private AppServerSession _appServerSession;

	private FriendsModuleView _moduleView;

	private FriendsList _friendsList;

	private FriendsInvitesManager _friendsInvitesManager;

	private IFriendsRecipesSearchClient _searchClient;

	private Map<String, BaseAction> _actions;

	private FriendsModuleConfig _config;

	/**
	 * Rounds the index down to the first index of its page and hands that start to the shared
	 * friends search model. With a page size of 20, index 47 gives page 2, which starts at 40.
	 * This reads _config, so it needs a completed load and a non-zero page size.
	 */
	private RecipeListView.IPageLoader _pageLoader = new RecipeListView.IPageLoader() {

		@Override
		public void loadPageContainingIndex(int itemNdx) {
			// compute first index of the page containing this recipe index
			
			int pageNdx = itemNdx / _config._pageSize;
			int loadFromNdx = pageNdx * _config._pageSize;  // search results start at the first recipe of this page
			AppComponents.getFriendsRecipeSearchModel().setFromNdx(loadFromNdx);
		}
		
	};

	// accessors
	
	public IFriendsEventBus getFriendsEventBus() {
		return _friendsEventBus;
	}
	
	public FriendsRecipesBrowserState getBrowserState() {
		return _browserState;
	}

	public RecipeListView.IPageLoader getPageLoader() {
		return _pageLoader;
	}
	
	public FriendsModuleConfig getConfig() {
		return _config;
	}
	
	public FriendsList getFriendsList() {
		return _friendsList;
	}
	
	// event handlers
	//
	@Subscribe
	public void onSearchResultReceivedEvent(FriendsRecipesSearchClient.OnSearchResultReceivedEvent event) {
		
		// The query is stored with its result, so moveToNextRecipe and moveToPreviousRecipe read
		// the same result the list shows.
		_browserState.setCurrentQueryResult(event._query, event._queryResult);
	}

	@Subscribe
	public void onUserLogguedInEvent(AppServerSession.LogggedInEvent event) {
		// hide welcome anonymous view
		// load friends and recipes
		//
		_moduleView.showAnonymousWelcomePane(false);
		
		loadFriendsAndRecipes();
	}
	
	@Subscribe
	public void onUserLogguedOutEvent(AppServerSession.LogggedOutEvent event) {
		// show welcome anonymous view
		//
		_moduleView.showAnonymousWelcomePane(true);
	}
	
	/**
	 * Accepting or declining changes who is a friend, so friends, invitations and the first result
	 * are all fetched again.
	 */
	@Subscribe
	public void onPendingInvitationAcceptedOrDeclinedEvent(FriendsEvents.PendingInvitationAcceptedOrDeclinedEvent event) {
		
		loadFriendsAndRecipes();
	}
	
	// init
	//
	
	/**
	 * 
	 * notes:
	 * - check if user is logged in
	 *    - if true, initialize all fields and data
	 *    - if false, disable fields, and add an info 'anonymous' message
	 *    - for each logged in (or out), show/hide the anonymous user fields
	 */
	public void init(FriendsModuleView moduleView) {
		
		// The browser state exists before the pane's init receives this controller, so
		// getBrowserState never hands the pane a null.
		_moduleView = moduleView;
		_browserState = new FriendsRecipesBrowserState();
		_friendsModuleWebClient = AppComponents.getFriendsModuleWebClient();
		_friendsEventBus = AppComponents.getFriendsEventBus();
		_searchClient = AppComponents.getFriendsRecipesSearchClient();
		_appServerSession = AppComponents.getAppServerSession();
		_friendsInvitesManager = AppComponents.getFriendsInvitesManager();
		
		// Registration comes before initUserSession, so the LoggedInEvent raised by a successful
		// auto-login reaches onUserLogguedInEvent and starts the load.
		_friendsEventBus.register(this);
		AppComponents.getAppEventBus().register(this);
		
		initActions();
		
		_searchClient.init();
		
		moduleView.getFriendsRecipesBrowserPane().init(this);
		
		initUserSession();
	}

	private void initUserSession() {
				
		if (_appServerSession.isLogguedIn()) {
			loadFriendsAndRecipes();
		}
		else {
			
			//  try to auto-login with previous logged in credentials
			try {
				_appServerSession.loginUser(
					// if login failed, show anonymous user view
					loadSuccess -> {
						// The callback's value is a Boolean, and the welcome pane is shown only
						// when the login reports false.
						_moduleView.showAnonymousWelcomePane(!(Boolean)loadSuccess);
					},
					// login errors are left unhandled
					loadError -> { 
						if (loadError instanceof ConnectException) {
						}
					});
			}
			catch (AppServerSession.NoCredentialsException e) {
				// no credentials stored ==> show welcome view
				_moduleView.showAnonymousWelcomePane(true);
			}			
		}
	}
	
	/**
	 * When already logged in this does nothing, because the login handler has already hidden the
	 * welcome pane.
	 */
	public void onShowModule() {
		
		if (!_appServerSession.isLogguedIn())
			_moduleView.showAnonymousWelcomePane(true);
	}
	
	//----------------------------------------------------------------------- actions
	
	public static abstract class ToggleFriendsRecipeListViewModeAction extends BaseAction {

		public ToggleFriendsRecipeListViewModeAction() {
			// The list and grid toggles are built with no label text.
			super(null);
		}
		
		public static class SwitchToRecipeListModeAction extends ToggleFriendsRecipeListViewModeAction {

			@Override
			public void handleAction(ActionEvent ae) {
				
				// The action is a static class, so it reaches the controller through
				// JfxAppComponents instead of holding a reference.
				JfxAppComponents.getFriendsModuleController().getBrowserState().setGridMode(false);
			}			
		}
		
		public static class SwitchToRecipeGridModeAction extends ToggleFriendsRecipeListViewModeAction {

			@Override
			public void handleAction(ActionEvent ae) {
				
				JfxAppComponents.getFriendsModuleController().getBrowserState().setGridMode(true);
			}			
		}
		
	}
	
	public static class ImportSelectedRecipeAction extends BaseAction {

		public ImportSelectedRecipeAction() {
			super(R.text("friendsimportrcp"));
			
			setLongText(R.text("friendsimportrcp"));
			setGraphic(MaterialDesignIconFactory.get().createIcon(MaterialDesignIcon.CLOUD_DOWNLOAD, "24px"));
		}

		@Override
		public void handleAction(ActionEvent ae) {
			
			JfxAppComponents.getFriendsModuleController().importSelectedFriendRecipe();
		}			
	}

	
	private void initActions() {
		
		// Actions are keyed by class name, so each class has one instance, and the getters below
		// look them up with the same key.
		_actions = new HashMap<String, BaseAction>();
		
		registerAction(new ToggleFriendsRecipeListViewModeAction.SwitchToRecipeListModeAction());
		registerAction(new ToggleFriendsRecipeListViewModeAction.SwitchToRecipeGridModeAction());
		registerAction(new ImportSelectedRecipeAction());
	}
	
	private void registerAction(BaseAction action) {
		_actions.put(action.getClass().getName(), action);
	}
	
	public BaseAction getSwitchToRecipeListModeAction() {
		return _actions.get(ToggleFriendsRecipeListViewModeAction.SwitchToRecipeListModeAction.class.getName());
	}
	
	public BaseAction getSwitchToRecipeGridModeAction() {
		return _actions.get(ToggleFriendsRecipeListViewModeAction.SwitchToRecipeGridModeAction.class.getName());
	}
	
	public BaseAction getImportRecipeAction() {
		return _actions.get(ImportSelectedRecipeAction.class.getName());
	}

	//----------------------------------------------------------------------- module controller
	
	private void loadFriendsAndRecipes() {
		
		// This is a precondition: every caller either runs after a login event or has just checked
		// isLogguedIn.
		if (!_appServerSession.isLogguedIn())
			throw new IllegalStateException();
		
		_friendsModuleWebClient.loadInitializationData(
			friendsInitData -> {
				
				FriendsInitResponseData response = (FriendsInitResponseData)friendsInitData;
				
				_config = new FriendsModuleConfig();
				_config._friendsRemoteImagesUrl = response.getImagesLocation();
				_config._pageSize = response.getPageSize();
				
				// The new list is stored before the event is posted, so subscribers and
				// getFriendsList() agree. The same response then hands the invitations to the
				// invites manager and seeds the search client with its first result.
				_friendsList = new FriendsList(response.getFriends());
				_friendsEventBus.post(new FriendsEvents.FriendsListReceivedEvent(_friendsList));
				_friendsInvitesManager.setInvitations(response.getPendingInvitationsList());
				_searchClient.setFirstResult(response.getQueryResult());
			},
			loadFail -> { 
				// Any failure of the initialization request is cast to Exception and shown through
				// the generic error dialog.
				ErrorHandler.get().showGenericErrorMessage((Exception)loadFail);
			});
	}
	
	//----------------------------------------------------------------------- accept / decline / cancel friend invites
	
	public void acceptReceivedPendingInvitation(Relationship relationship, ICallback<Exception> onFail) {
		
		// Only acceptance passes a success callback, which rebuilds the friends list from the
		// collection the manager returns. Decline and cancel leave the list as it is.
		_friendsInvitesManager.acceptReceivedPendingInvitation(relationship, /* onSuccess*/ this::updateFriendsList, /* onFail*/ onFail);
	}

	public void removeFriend(int friendId) {
		// remove friend from server and then updates UI
		_friendsModuleWebClient.removeFriend(friendId, 
				this::updateFriendsList, 
				ErrorHandler.get()::showGenericErrorMessage);
	}
	
	public void declineReceivedPendingInvitation(Relationship relationship, ICallback<Exception> onFail) {
		
		// There is no success callback here, so the friends list and search results are not
		// rebuilt after a decline.
		_friendsInvitesManager.declineReceivedPendingInvitation(relationship, /* onFail*/ onFail);
	}
	
	public void cancelSentPendingInvitation(Relationship relationship, ICallback<Exception> onFail) {
		
		_friendsInvitesManager.cancelSentPendingInvitation(relationship, /* onFail */ onFail);
	}
	
	//----------------------------------------------------------------------------------------------- maximized editor view actions

	public void moveToNextRecipe() {
		
		// Navigation needs both a selection and a current result. Otherwise it returns without
		// changing anything.
		if (_browserState.getSelectedRecipeInfo().hasNoSelection())
			return;
		
		FriendsRecipeQueryResult result = _browserState.getCurrentQueryResult();
		if (result == null)
			return;
		
		int ndx = _browserState.getSelectedRecipeInfo().getNdxInResult();
		// The bound is the total found on the server, not the loaded count. With 50 found, index
		// 49 does not move.
		if (ndx < result.getTotalRecipesFound() - 1) {
			
			ndx++;
			
			IRecipeForList recipe = result.getRecipes().get(ndx);
			// A null slot means that page has not been fetched. Its page is requested instead and
			// the selection stays put, so with a page size of 20, moving from 19 to 20 loads from
			// 20.
			if (recipe == null) {
				
				_pageLoader.loadPageContainingIndex(ndx);  // recipe not loaded yet: load its page
			}
			else {
				_browserState.setSelectedRecipe(recipe);
			}
		}
	}

	public void moveToPreviousRecipe() {
		
		if (_browserState.getSelectedRecipeInfo().hasNoSelection())
			return;
		
		FriendsRecipeQueryResult result = _browserState.getCurrentQueryResult();
		if (result == null)
			return;
		
		int ndx = _browserState.getSelectedRecipeInfo().getNdxInResult();
		// Mirrors moveToNextRecipe: at index 0 nothing happens, and an unloaded slot requests the
		// page holding the previous index.
		if (ndx > 0) {
			
			ndx--;
			
			IRecipeForList recipe = result.getRecipes().get(ndx);
			if (recipe == null) {
				
				_pageLoader.loadPageContainingIndex(ndx);  // recipe not loaded yet: load its page
			}
			else {
				_browserState.setSelectedRecipe(recipe);
			}
		}
	}
	
	public void importSelectedFriendRecipe() {
		
		// With nothing selected, no request is sent.
		IRecipeForList recipe = JfxAppComponents.getFriendsModuleController().getBrowserState().getSelectedRecipe();
		if (recipe == null)
			return;
		
		// get recipe from server
		//
		AppComponents.getHttpClient().callBinWebApiAsync("/swebapi/get_pb_friend_recipe", recipe.getId(), 
				(binResponse) -> {
					
					try {
						ByteArrayResponse response = (ByteArrayResponse)binResponse;
						
						// Only a 200 response opens the editor. A 403 returns at once, and any
						// other status or a null response also ends without a message.
						if ((response != null) &&
						    (response._statusCode == 403)) {
							return;
						}
						
						if ((response != null) &&
							(response._statusCode == 200)) {
							
							String rootImageUrl = JfxAppComponents.getFriendsModuleController().getConfig()._friendsRemoteImagesUrl;
							
							// The body is parsed as a FriendRecipePB and then decoded into an
							// ordinary Recipe, so the editor works on the same type as local
							// recipes.
							PBMessagesV2.FriendRecipePB recipeData = PBMessagesV2.FriendRecipePB.parseFrom(response._data);
							
							Recipe friendRecipe = ProtobufCodec.decodeFriendRecipe(recipeData);
							
							// download pictures in a temp location
							for (RecipePicture pic: friendRecipe.getMainPictures().getPictures()) 
								downloadPic(rootImageUrl, friendRecipe, pic);
							
							// open editor
							try {
								// refresh pictures ids
								for (RecipePicture pic: friendRecipe.getMainPictures().getPictures()) {
									// New ids are assigned only after the downloads, because
									// downloadPic builds each URL from the picture's current id.
									// The copied recipe therefore gets picture ids of its own.
									pic.setEntityId(UUID.randomUUID());
								}
								RecipeEditorWindow editor = new RecipeEditorWindow(friendRecipe, null);
								editor.show();
							}
							catch (Exception e) {
								// A failure while opening the editor is only printed and is not
								// shown to the user.
								e.printStackTrace();
							}
						}
					}
					catch (Exception ex) {
						// Parse, decode and download failures, including any thrown by
						// downloadPic, end the import and are shown through the generic error
						// dialog.
						ErrorHandler.get().showGenericErrorMessage(ex);
					}
				});		
	}

	private void downloadPic(String friendsImageRootUrl, Recipe recipe, RecipePicture pic) throws Exception {
		
		File tempOutputDir = AppConfig.getCDRTempDir();
		// Each picture gets a new uniquely named temp file in the application's temp directory.
		File tempImageFile = File.createTempFile("cdr_", "", tempOutputDir);
		
		String picId = pic.getEntityId().toString();
		
		// The URL follows the same root, cook id and picture id pattern as
		// FriendsModuleConfig.getRecipePictureURL.
		String picUrl = friendsImageRootUrl + recipe.getIdCook() + "/" + picId + ".jpg";
		AppComponents.getHttpClient().downloadFileToFile(picUrl, tempImageFile, null);

		// The picture is switched to local mode and pointed at the temp copy, so the editor no
		// longer reads it from the server.
		pic.setIsRemotePicture(false);
		pic.setLocalFile(tempImageFile.getAbsolutePath());
	}
		
	//----------------------------------------------------------------------- private
	
	private void updateFriendsList(Collection<Friend> friends) {
		
		// The list is replaced before the event is posted, so subscribers and getFriendsList
		// agree. The last query is then run again so results follow the changed friend set.
		_friendsList = new FriendsList(friends);
		_friendsEventBus.post(new FriendsEvents.FriendsListReceivedEvent(_friendsList));
		_searchClient.relaunchLastQuery();
	}

	
}
