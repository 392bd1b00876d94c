/*
 * Builds the friends module as a dock with the friends tree on the left, a centre stack and the
 * recipe viewer on the right. The centre stack holds the list header, search header and recipe
 * list. Selecting a tree item swaps the centre between the recipe list and two invite lists that
 * are created on demand. Right-pane visibility is bound bidirectionally to the browser state's
 * recipe-viewer flag. init must run before any show method, because it creates _centerPane and
 * _recipeListAndHeader.
 */
package com.teltevio.desktop.friends;

import com.teltevio.commons.items.IHierarchicalItem;
import com.teltevio.desktop.controls.DockPane;
import com.teltevio.desktop.controls.QStackPane;
import com.teltevio.desktop.controls.QVBox;
import com.teltevio.desktop.friends.invites.InvitesListPane;
import com.teltevio.desktop.utils.UIUtils;

import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

public class FriendsRecipesBrowserPane extends DockPane
{
	private QStackPane _centerPane;
	
	private QVBox _recipeListAndHeader;

	private InvitesListPane _invitesSentListPane;
	private InvitesListPane _invitesReceivedListPane;
	
	
	
	public FriendsRecipesBrowserPane()
	{
		super(true, false, false);
		
		addCssClass("recipeBrowserPanel");
		setMaxHeight(Double.MAX_VALUE);
	}

	public void init(FriendsModuleUIController friendsModuleUIController)
	{
		FriendsExplorator friendsExplorator = new FriendsExplorator();
		friendsExplorator.setMinWidth(UIUtils.SP(200));
		friendsExplorator.setPrefWidth(UIUtils.SP(280));
		
		
		// The pager registers itself on the friends event bus in its constructor.
		FriendsRecipeViewPager recipePager = new FriendsRecipeViewPager(friendsModuleUIController.getFriendsEventBus());
		// large width by default
		recipePager.setPrefWidth(UIUtils.SP(460));
		recipePager.setMinWidth(UIUtils.SP(360));
		
		FriendsRecipesListHeader recipeListHeader = new FriendsRecipesListHeader();
		FriendsSearchHeader searchHeader = new FriendsSearchHeader();
		
		// Keeps the connect button exactly as tall as the search field.
		friendsExplorator.getConnectWithFriendButton().prefHeightProperty().bind(recipeListHeader.getSearchField().heightProperty());
		friendsExplorator.getFriendsFilterView().getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) ->
		{
			IHierarchicalItem selectedItem = newValue;
			// A null selection leaves the centre pane as it was.
			if (selectedItem != null)
			{
				if (FriendsTreeCell.isInvitesReceivedItem(selectedItem))
				{
					showInvitationsReceivedListPane();
				}
				else if (FriendsTreeCell.isInvitesSentItem(selectedItem))
				{
					showInvitesSentListPane();
				}
				else
				{
					showRecipesPane();
				}
			}
		});
			
		FriendsRecipeListViewsContainer recipeList = new FriendsRecipeListViewsContainer(friendsModuleUIController);
		recipeList.setPrefHeight(UIUtils.SP(300));
		
		_recipeListAndHeader = new QVBox();
		
		VBox.setVgrow(recipeListHeader, Priority.NEVER);
		VBox.setVgrow(searchHeader, Priority.NEVER);
		VBox.setVgrow(recipeList, Priority.ALWAYS);
		
		_recipeListAndHeader.addNodes(recipeListHeader, searchHeader, recipeList);
		
		_centerPane = new QStackPane(_recipeListAndHeader);
		
		setChilds(friendsExplorator, _centerPane, recipePager, null);
		
		// bind right pane show/hide feature to/from "BrowserState"
		friendsModuleUIController.getBrowserState().recipeViewerShowingProperty().bindBidirectional(this.rightPaneVisibleProperty());
	}
	
	public void showInvitesSentListPane()
	{
		if (_invitesSentListPane == null)
		{
			// Created on first show and stacked over the recipe list; it stays until onHideModule
			// drops it while it is hidden.
			_invitesSentListPane = new InvitesListPane.InvitesSentListPane();
			_centerPane.addNode(_invitesSentListPane);
		}
		
		_invitesSentListPane.setVisible(true);
		
		hideInvitesListPane(_invitesReceivedListPane);
		
		_recipeListAndHeader.setVisible(false);
		
		// Showing an invite list closes the recipe viewer; showRecipesPane does not reopen it.
		rightPaneVisibleProperty().set(false);
	}
	
	public void showInvitationsReceivedListPane()
	{
		if (_invitesReceivedListPane == null)
		{
			_invitesReceivedListPane = new InvitesListPane.InvitesReceivedListPane();
			_centerPane.addNode(_invitesReceivedListPane);
		}
		
		_invitesReceivedListPane.setVisible(true);
		
		hideInvitesListPane(_invitesSentListPane);
		
		_recipeListAndHeader.setVisible(false);
		
		rightPaneVisibleProperty().set(false);
	}
	
	public void showRecipesPane()
	{
		hideInvitesListPane(_invitesSentListPane);
		hideInvitesListPane(_invitesReceivedListPane);
		
		_recipeListAndHeader.setVisible(true);
	}
	
	private void hideInvitesListPane(InvitesListPane pane)
	{
		if (pane != null)
			pane.setVisible(false);
	}
	
	public void onHideModule() 
	{
		// Only hidden invite panes are removed and released; a visible one stays, so it is still
		// in place when the module is shown again.
		if (_invitesReceivedListPane != null && !_invitesReceivedListPane.isVisible()) {
			_centerPane.removeNode(_invitesReceivedListPane);
			_invitesReceivedListPane.onHide();
			_invitesReceivedListPane = null;
		}
		
		if (_invitesSentListPane != null && !_invitesSentListPane.isVisible()) {
			_centerPane.removeNode(_invitesSentListPane);
			_invitesSentListPane.onHide();
			_invitesSentListPane = null;
		}
	}
}
