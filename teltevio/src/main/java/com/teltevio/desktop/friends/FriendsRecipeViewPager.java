/*
 * Shows one friend's recipe in a viewer pane, driven by events on the friends event bus. A
 * selection event calls loadRecipe, which takes the recipe's encoded bytes from a shared cache or
 * downloads them, running one download at a time. The bytes are then decoded from protobuf into a
 * Recipe and displayed. The main picture loads asynchronously through ImageLoaderService, cropped
 * to the pane size and faded in, and any earlier request is cancelled first. updateNav needs
 * getRecipeToolbar to have run first, because _navPane is created only there.
 */
package com.teltevio.desktop.friends;

import com.teltevio.clientcore.AppComponents;
import com.teltevio.clientcore.Logger;
import com.teltevio.clientcore.friends.FriendsEvents;
import com.teltevio.clientcore.friends.IFriendsEventBus;
import com.teltevio.clientcore.synch.ProtobufCodec;
import com.teltevio.commons.encoding.v2.PBMessagesV2;
import com.teltevio.commons.friends.FriendsRecipeQueryResult;
import com.teltevio.commons.items.Recipe;
import com.teltevio.commons.items.RecipePicture;
import com.teltevio.commons.utils.ByteArrayResponse;
import com.teltevio.desktop.JfxAppComponents;
import com.teltevio.desktop.controls.CDRImageButton;
import com.teltevio.desktop.controls.CDRToolbar;
import com.teltevio.desktop.controls.NavigationPane;
import com.teltevio.desktop.controls.QHBox;
import com.teltevio.desktop.grocery.GroceryListEditorPane;
import com.teltevio.desktop.rcpbrowser.ImageLoaderService;
import com.teltevio.desktop.rcpbrowser.viewer.AbstractRecipeViewPager;
import com.teltevio.desktop.rcpbrowser.viewer.DefaultRecipeLayout;
import com.teltevio.desktop.utils.ActionUtils;
import com.teltevio.desktop.utils.ImageCropper;
import com.teltevio.desktop.utils.UIUtils;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

import javafx.animation.FadeTransition;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.ContentDisplay;
import javafx.util.Duration;

public class FriendsRecipeViewPager extends AbstractRecipeViewPager 
{
	private CDRToolbar _toolbar;
	/**
	 * Id of a selection made while a download runs, replayed when that download ends; -1 means
	 * none is parked, and loadRecipe sets it to -1 before any load.
	 */
	private int _pendingRecipe;
	/**
	 * Set just before the asynchronous call and cleared first thing in its callback.
	 */
	private boolean _downloadInProgress;
	
	/**
	 * Static, so it is shared by every pager; it maps a recipe id to the raw protobuf bytes as
	 * received and keeps at most 100 entries under Guava's size-based eviction.
	 */
	private static Cache<Integer, byte[]> _recipeCache = CacheBuilder.newBuilder().maximumSize(100).build(); 
	
	private NavigationPane _navPane;
	
	/**
	 * Main-picture request currently in flight, kept so that loading the next recipe can cancel
	 * it.
	 */
	ImageLoaderService.ImageLoadRequest _mainPicLoadRequest;
	
	public FriendsRecipeViewPager(IFriendsEventBus eventBus)
	{
		// Registers before the layout is built, so the @Subscribe handlers below receive friends
		// events.
		eventBus.register(this);
		initLayout(true);
	}

	@Override
	protected DefaultRecipeLayout createRecipeLayout()
	{
		return new DefaultRecipeLayout()
		{
			private FriendsModuleUIController _friendsModuleUIController = JfxAppComponents.getFriendsModuleController();
			
			// Fades the main picture pane from fully transparent to opaque over 75 ms.
			FadeTransition _fadeMainPicture = new FadeTransition(Duration.millis(75));
			
			{
				_fadeMainPicture.setNode(getMainPicturePane());
				_fadeMainPicture.setFromValue(0);
				_fadeMainPicture.setToValue(1.0);
				
				// Crops the remote image to the pane's current width and height; on any exception
				// it logs and returns null, and the callback then passes that null to
				// displayMainPicture.
				mainPicLoader = imgRequest ->
				{
					try
					{
						return ImageCropper.cropRemoteImage(imgRequest.getFilePath(), getMainPicturePane().getWidth(),  getMainPicturePane().getHeight());
					}
					catch (Exception e)
					{
						Logger.error(e);
					}
					return null;
				};
				
				// The fade plays only when an image actually loaded.
				mainPicLoadedCallback = imgRequest ->
				{
					displayMainPicture(imgRequest.getLoadedImage());
					
					if (imgRequest.getLoadedImage() != null)
						_fadeMainPicture.playFromStart();
				};
			}
			
			// These fields are declared after the initializer block but have no initializer
			// expression, so the values assigned in that block are kept.
			private ImageLoaderService.ImageLoadRequest.ICustomImageLoader mainPicLoader;
			private ImageLoaderService.ImageLoadRequest.ICustomImageLoadedCallback mainPicLoadedCallback;
			
			@Override
			protected void loadMainPicture()
			{
				// Stops the fade and cancels the previous recipe's picture request before starting
				// a new one, so only the latest request stays referenced.
				if (_mainPicLoadRequest != null)
				{
					_fadeMainPicture.stop();
					_mainPicLoadRequest.cancel();
					_mainPicLoadRequest = null;
				}
				
				// Clears the pane so the previous recipe's picture is not shown while the new one
				// loads.
				getMainPicturePane().setImage(null);
				
				if (_recipe.getMainPictures().isEmpty())
				{
					displayMainPicture(null);
				}
				else
				{
					// Only the first main picture is used; its URL is built from the picture's
					// entity id and the cook's id.
					RecipePicture mainPic = (RecipePicture) _recipe.getMainPictures().getPictures().get(0);
					
					String picUrl = _friendsModuleUIController.getConfig().getRecipePictureURL(mainPic.getEntityId(), _recipe.getIdCook());
					
					_mainPicLoadRequest = new ImageLoaderService.ImageLoadRequest(picUrl, null, mainPicLoader, mainPicLoadedCallback);
					ImageLoaderService.addLoadImageRequest(_mainPicLoadRequest);
				}
			}

			// Left empty, so friends' recipes show no additional pictures.
			@Override
			protected void displayAdditionalPictures()
			{
			}
		};
	}

	@Override
	protected CDRToolbar getRecipeToolbar()
	{
		// Built once on first call; _navPane exists only after this, and updateNav relies on it.
		if (_toolbar == null)
		{
			_toolbar = new CDRToolbar();
			_toolbar.getStyleClass().add("recipeToolbar");
			_toolbar.setPadding(new Insets(UIUtils.SP(7), UIUtils.SP(20), UIUtils.SP(6), UIUtils.SP(20)));
			
			CDRImageButton importButton = new CDRImageButton();
			importButton.setContentDisplay(ContentDisplay.LEFT);
			importButton.getStyleClass().add("actionbutton");
			ActionUtils.setButtonAction(importButton, JfxAppComponents.getFriendsModuleController().getImportRecipeAction());
			
			_navPane = new NavigationPane();
			_navPane.setOnNextAction(event -> JfxAppComponents.getFriendsModuleController().moveToNextRecipe());
			_navPane.setOnPreviousAction(event -> JfxAppComponents.getFriendsModuleController().moveToPreviousRecipe());
			
			List<Node> toolbarItems = new ArrayList<>(3);
			toolbarItems.add(importButton);
			toolbarItems.add(QHBox.createHBoxSpacer());
			toolbarItems.add(_navPane);				

			_toolbar.getChildren().addAll(toolbarItems);
		}
		
		return _toolbar;
	}

	@Override
	protected boolean isGroceryModeEnabled()
	{
		// Grocery editing is off for friends' recipes, which is why no editor pane is created
		// below.
		return false;
	}

	@Override
	protected GroceryListEditorPane createGroceryEditorPane()
	{
		return null;
	}

	@Override
	protected void onCloseViewerButtonClicked()
	{
		// This flag is bound bidirectionally to the browser pane's right-pane visibility, so
		// clearing it hides the viewer.
		JfxAppComponents.getFriendsModuleController().getBrowserState().setRecipeViewerShowing(false);
	}
	
	//======================================================================
	// Events
	
	@Subscribe
	public void onRecipeSelected(FriendsEvents.RecipeSelectedEvent event)
	{
		// A null selection is ignored, and the viewer and navigation keep the previous recipe.
		if (event.getSelectedRecipe() != null)
		{
			loadRecipe(event.getSelectedRecipe().getId());
			
			updateNav();
		}
	}
	
	@Subscribe
	public void onSearchResultReceived(FriendsEvents.SearchResultReceivedEvent event)
	{		
		// A new or merged result can change the total count and the selected index, so navigation
		// is refreshed.
		updateNav();
	}
	
	private void loadRecipe(Integer recipeId)
	{
		// Only one download runs at a time. A selection made meanwhile is parked and replayed
		// after the current download finishes.
		if (_downloadInProgress)
		{
			_pendingRecipe = recipeId;
			return;
		}
		_pendingRecipe = -1;
		
		// A cache hit decodes synchronously and never touches the download flag.
		byte[] data = _recipeCache.getIfPresent(recipeId);
		if (data != null)
		{
			decodeAndDisplayRecipe(data);
		}
		else
		{
			_downloadInProgress = true;
			// Example: select 5, which starts a download, then select 7 and then 9 before it
			// returns; _pendingRecipe ends as 9, so 7 is never loaded, and 9 is loaded when the
			// response for 5 arrives.
			AppComponents.getHttpClient().callBinWebApiAsync("/swebapi/get_pb_friend_recipe", recipeId, (ByteArrayResponse resp) ->
			{
				// Cleared before the replay below, so the replayed load is not parked again.
				_downloadInProgress = false;
				
				// A null or non-200 response is neither cached nor displayed, and the viewer keeps
				// the previous recipe.
				if (resp != null && resp._statusCode == 200)
				{
					_recipeCache.put(recipeId, resp._data);
					decodeAndDisplayRecipe(resp._data);
				}
				
				// Whatever the response, a parked selection is loaded next. The nested call resets
				// _pendingRecipe to -1 before loading.
				if (_pendingRecipe != -1)
					loadRecipe(_pendingRecipe);
			});
		}
	}
	
	private void decodeAndDisplayRecipe(byte[] data)
	{
		try
		{
			// A parse or decode failure is logged and nothing is displayed; the bytes stay in the
			// cache.
			PBMessagesV2.FriendRecipePB recipeData = PBMessagesV2.FriendRecipePB.parseFrom(data);
			Recipe recipe = ProtobufCodec.decodeFriendRecipe(recipeData);
			displayRecipe(recipe, JfxAppComponents.getFriendsModuleController().getConfig()._friendsRemoteImagesUrl);
		}
		catch (Exception e)
		{
			Logger.error(e);
		}
	}

	private void updateNav()
	{
		FriendsRecipesBrowserState state = JfxAppComponents.getFriendsModuleController().getBrowserState();
		FriendsRecipeQueryResult result = state.getCurrentQueryResult();
		
		// An index of -1 means the selected recipe is not in the current result, so the navigation
		// pane is hidden.
		int currentRecipeNdx = state.getSelectedRecipeInfo().getNdxInResult();
		boolean isCurrentRecipeInList = currentRecipeNdx != -1;
		
		_navPane.setVisible(isCurrentRecipeInList);
		
		_navPane.setCurrentPageNdx(currentRecipeNdx, result.getTotalRecipesFound());
	}
}
