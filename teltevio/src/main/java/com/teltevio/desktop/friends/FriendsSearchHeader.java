/*
 * Flow pane of removable chips that summarises the current friends query. A single chip shows the
 * selected friend and the last folder of the path. Chips are rebuilt from a search result only
 * when its query differs from the previous one. The pane is hidden, through both a pseudo-class
 * and visibility, whenever it has no children.
 */
package com.teltevio.desktop.friends;

import com.teltevio.clientcore.AppComponents;
import com.teltevio.clientcore.friends.FriendsEvents;
import com.teltevio.clientcore.friends.FriendsList;
import com.teltevio.clientcore.friends.FriendsRecipeQuery;
import com.teltevio.commons.friends.Friend;
import com.teltevio.commons.items.Folder;
import com.teltevio.desktop.JfxAppComponents;
import com.teltevio.desktop.controls.Chips;
import com.teltevio.desktop.utils.UIUtils;
import com.google.common.eventbus.Subscribe;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIcon;
import de.jensd.fx.glyphs.materialdesignicons.utils.MaterialDesignIconFactory;

import java.util.List;

import javafx.css.PseudoClass;
import javafx.scene.Node;
import javafx.scene.layout.FlowPane;

public class FriendsSearchHeader extends FlowPane
{
	/**
	 * The "hidden" pseudo-class lets CSS style the empty, invisible state.
	 */
	private static final PseudoClass _hidden = PseudoClass.getPseudoClass("hidden");
	private Chips<Integer> _friendChips;
	private FriendsRecipeQuery _previousQuery;	
	
	public FriendsSearchHeader()
	{
		super(UIUtils.SP(16), UIUtils.SP(4));
		
		AppComponents.getFriendsEventBus().register(this);
		
		getStyleClass().add("search-header");
		
		updateVisibility();
	}

	private void updateVisibility()
	{
		// Visible exactly when at least one chip is present, and changed only when that state
		// differs.
		boolean mustBeVisible = getChildren().size() > 0;
		if (mustBeVisible != isVisible())
		{			
			pseudoClassStateChanged(_hidden, !mustBeVisible);
			setVisible(mustBeVisible);
		}
	}
	
	private Chips<Integer> getFolderChips()
	{
		if (_friendChips == null)
		{
			_friendChips = new Chips<>(MaterialDesignIconFactory.get().createIcon(MaterialDesignIcon.ACCOUNT_OUTLINE, "18px"), 100);
			_friendChips.setListener(chips ->
			{
				// Closing the chip resets the folder path in the search model and removes the chip
				// right away, without waiting for the next result.
				AppComponents.getFriendsRecipeSearchModel().setFolderPath(-1, null);
				
				removeChips(_friendChips);
			});
		}
		return _friendChips;
	}
	
	private void removeChips(Chips chips)
	{
		// Removal does nothing for a chip that is not shown.
		if (chips.getParent() != null)
		{
			getChildren().remove(chips);
		}
	}
	
	private void addChips(Chips chips)
	{
		// A chip that is already shown is not added again, so there are no duplicates.
		if (chips.getParent() != null)
			return;
		if (chips.getPriority() == -1)
		{
			// priority = -1: put the chips at the end
			getChildren().add(chips);
		}
		else
		{
			// The insert position counts the chips that have priority over the new one; for
			// example, with two chips of which one outranks the new chip, it goes in at index 1.
			int insertAt = 0;
			for (Node iterChips : getChildren())
			{
				if (iterChips instanceof Chips && ((Chips)iterChips).hasPriorityOver(chips))
					insertAt++;
			}
			
			getChildren().add(insertAt, chips);
		}
	}
	
	private void displayChips(Chips chips, boolean display)
	{
		if (display)
			addChips(chips);
		else
			removeChips(chips);
	}
	
	//======================================================================
	// Events

	@Subscribe
	public void onSearchResultReceived(FriendsEvents.SearchResultReceivedEvent event)
	{
		FriendsRecipeQuery query = event.getQuery();
		
		// An unchanged query leaves the chips as they are.
		if (!FriendsRecipeQuery.areEquals(_previousQuery, query))
		{
			getFolderChips();
			FriendsList friendsList = JfxAppComponents.getFriendsModuleController().getFriendsList();
			Friend friend = friendsList.getFriend(query.getSelectedFriend());
			
			List<Folder> selectedFolders = query.getFolderPath();
			
			String leafFolder = "";
			// Example: with folder path Desserts then Cakes, the chip text becomes the friend's
			// name followed by " > Cakes".
			if (selectedFolders != null && selectedFolders.size() > 0)
				leafFolder += " > " + selectedFolders.get(selectedFolders.size()-1).getTitle();
			
			if (friend == null)
			{
				// If no friend matches, the chip's data is cleared and the chip is removed below.
				_friendChips.setData(null, null);
			}
			else
			{
				String friendName = friend.getName();
				_friendChips.setData(friend.getId(), friendName + leafFolder);
			}
			
			displayChips(_friendChips, friend != null);
		}
		
		// Runs even when the query is unchanged.
		updateVisibility();
		// Stored every time, so the next comparison uses the latest query.
		_previousQuery = query;
	}
}
