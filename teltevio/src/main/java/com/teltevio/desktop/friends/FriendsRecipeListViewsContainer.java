/*
 * Shows friends' recipes in a RecipeListView that shares the controller's browser state and page
 * loader. Thumbnails come from the module config, each item's info line shows the owning friend's
 * name, and a double click imports the selected recipe. It keeps the latest friends list from the
 * friends event bus and passes search results and selection changes to the active view.
 */
package com.teltevio.desktop.friends;

import com.teltevio.clientcore.friends.FriendsEvents;
import com.teltevio.clientcore.friends.FriendsList;
import com.teltevio.commons.friends.Friend;
import com.teltevio.commons.friends.FriendsRecipeData;
import com.teltevio.desktop.JfxAppComponents;
import com.teltevio.desktop.rcpbrowser.BaseRecipeListViewContainer;
import com.teltevio.desktop.rcpbrowser.RecipeListView;
import com.google.common.eventbus.Subscribe;

public class FriendsRecipeListViewsContainer extends BaseRecipeListViewContainer {

	private FriendsList _friendsList;
	
	public FriendsRecipeListViewsContainer(FriendsModuleUIController controller) {
		
		super();
		
		_browserState = controller.getBrowserState();
		
		RecipeListView.RecipeListViewConfig listViewConfig = new RecipeListView.RecipeListViewConfig(_browserState, 
			RecipeListView.RecipeType.FRIEND, 
			(recipe) -> {
				
				// A recipe without a main picture gets no thumbnail URL. Otherwise the item is
				// treated as FriendsRecipeData to get its picture id and cook id.
				if (!recipe.hasMainPicture())
					return null;
				FriendsRecipeData frecipe = (FriendsRecipeData)recipe;
				return controller.getConfig().getRecipePictureThumbnail(frecipe.getPictureId(), frecipe.getIdCook());
			});
		
		listViewConfig.setEnableDrag(false);
		listViewConfig.setPageLoader(JfxAppComponents.getFriendsModuleController().getPageLoader());
		listViewConfig.setCustomInfoRenderer((recipe, renderer, layout) -> {

			int idFriend = ((FriendsRecipeData)recipe).getIdCook();
			// The name is looked up by the recipe's cook id. A cook missing from the current list
			// gets null text.
			Friend friend = _friendsList.getFriend(idFriend);
			renderer.setText(friend != null ? friend.getName() : null);
		});
		
		RecipeListView listView = new RecipeListView(listViewConfig);
		_listView = listView;
		
		getChildren().add(_listView.getNode());

		listView.setOnMouseClicked((ae) -> {
			
			// Only a double click imports, and single clicks are left to the list view.
			if (ae.getClickCount() == 2)
				JfxAppComponents.getFriendsModuleController().importSelectedFriendRecipe();
		});
		
		// The starting list or grid mode comes from the browser state, and registering last means
		// events reach a fully built container.
		setListViewMode(_browserState.getGridMode());
		controller.getFriendsEventBus().register(this);
	}

	@Subscribe
	public void onFriendsListReceived(FriendsEvents.FriendsListReceivedEvent event) {
		_friendsList = event.getFriends();
	}
	
	@Subscribe
	public void onRecipeQueryResultReceived(FriendsEvents.SearchResultReceivedEvent event) {
		
		// Results and selection events are ignored while no view is active.
		if (_activeView != null)
			_activeView.setRecipeQueryResult(event.getResult());
	}
	
	@Subscribe
	public void onRecipeSelectionEvent(FriendsEvents.RecipeSelectedEvent event) {
		
		if (_activeView != null)
			_activeView.syncRecipeSelection();
	}

}
