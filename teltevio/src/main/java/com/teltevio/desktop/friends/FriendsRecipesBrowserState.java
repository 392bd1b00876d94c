/*
 * Holds the friends query result and selection state and publishes changes on the friends event
 * bus. A result page starting at index 0 replaces the stored result, and later pages are merged
 * into it. The selected recipe's index is then recomputed, and only after that is the
 * search-result event posted. Grid-mode and orientation events are not published.
 */
package com.teltevio.desktop.friends;

import com.teltevio.clientcore.AppComponents;
import com.teltevio.clientcore.friends.FriendsEvents;
import com.teltevio.clientcore.friends.FriendsRecipeQuery;
import com.teltevio.commons.friends.FriendsRecipeQueryResult;
import com.teltevio.desktop.rcpbrowser.BaseRecipeBrowserState;

import javafx.geometry.Orientation;

public class FriendsRecipesBrowserState extends BaseRecipeBrowserState
{
	@Override
	public FriendsRecipeQueryResult getCurrentQueryResult()
	{
		return (FriendsRecipeQueryResult) _currentQueryResult;
	}
	
	public void setCurrentQueryResult(FriendsRecipeQuery query, FriendsRecipeQueryResult queryResult) 
	{
		// Example: a page starting at 0 replaces the result, while a page starting at 20 is merged
		// into the existing one.
		if (queryResult.fromNdx() == 0)
			_currentQueryResult = queryResult;
		else
			getCurrentQueryResult().mergePartialResult(queryResult);
			
		// Recomputed against the updated result, since merging or replacing can change where the
		// selected recipe sits.
		int selectedRecipeNdx = findRecipeNdx(_selectedRecipeInfo.getSelectedRecipe());
		_selectedRecipeInfo.updateSelectedRecipeNdx(selectedRecipeNdx);
		
		// Posted after the index update, so subscribers such as the viewer's updateNav read the
		// new index.
		AppComponents.getFriendsEventBus().post(new FriendsEvents.SearchResultReceivedEvent(query, getCurrentQueryResult()));
	}

	/**
	 * Empty overrides: the friends module does not publish grid or orientation changes.
	 */
	@Override
	protected void postGridModeChangedEvent(boolean gridMode)
	{
		// NA
	}

	@Override
	protected void postOrientationToggledEvent(Orientation viewerSplitOrientation)
	{
		// NA
	}
	
	@Override
	protected void postSelectedRecipeEvent(SelectedRecipeInfo selectedRecipeInfo)
	{
		AppComponents.getFriendsEventBus().post(new FriendsEvents.RecipeSelectedEvent(selectedRecipeInfo.getSelectedRecipe()));
	}
}
