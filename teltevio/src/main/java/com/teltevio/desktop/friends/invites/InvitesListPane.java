package com.teltevio.desktop.friends.invites;

import com.teltevio.clientcore.AppComponents;
import com.teltevio.clientcore.friends.FriendsEvents;
import com.teltevio.commons.friends.Relationship;
import com.teltevio.commons.friends.RelationshipStatus;
import com.teltevio.desktop.ErrorHandler;
import com.teltevio.desktop.JfxAppComponents;
import com.teltevio.desktop.R;
import com.teltevio.desktop.controls.CDRToolbar;
import com.teltevio.desktop.controls.ConfirmDialog;
import com.teltevio.desktop.controls.QButton;
import com.teltevio.desktop.controls.QLabel;
import com.teltevio.desktop.controls.QStackPane;
import com.teltevio.desktop.controls.QVBox;
import com.teltevio.desktop.controls.StandardDialog;
import com.teltevio.desktop.controls.WaitPane;
import com.teltevio.desktop.utils.UIUtils;
import com.google.common.eventbus.Subscribe;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIcon;
import de.jensd.fx.glyphs.materialdesignicons.utils.MaterialDesignIconFactory;

import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.VBox;

/**
 * Base for a scrollable list of invitation rows. Subclasses supply the header texts and the rows.
 * The content is built on first show, and the pane listens to friends events only while visible.
 */
public abstract class InvitesListPane extends ScrollPane {

	private QStackPane	  _centeringPane;

	protected QVBox 	  _layout;
	
	protected List<InvitePane> _invitesPanes;
	
	protected abstract String getHeader();
	
	protected abstract String getSubHeader();
	
	protected abstract List<InvitePane> createInvitePanes();
	
	/**********************************************************************************************************/
	/*** TEMPLATE METHOD																					***/
	/**********************************************************************************************************/

	public InvitesListPane() {
		super();
		getStyleClass().add("invites-management-pane");
		setFitToWidth(true);
		// Starts hidden so that the first setVisible(true) fires the visibility listener below,
		// which builds the layout and loads the invitations.
		setVisible(false);
		
		_invitesPanes = new ArrayList<>();
		
		_centeringPane = new QStackPane();
		_centeringPane.setPadding(new Insets(UIUtils.DEFAULT_PADDING));
		_centeringPane.setAlignment(Pos.TOP_CENTER);
		
		setContent(_centeringPane);

		// Visibility drives the lifecycle. Showing registers on the friends event bus and reloads.
		// Hiding unregisters.
		visibleProperty().addListener((obs, wasVisible, isVisible) -> {
			if (isVisible) {
				onShown();
			} else {
				onHide();
			}
		});
		
	}

	private void onShown() {
		if (_layout == null) { // lazy init on first show
			initLayout();
		}
		AppComponents.getFriendsEventBus().register(this); // listen to events only while visible
		
		// Reloads on every show, so invitations that changed while the pane was hidden are picked
		// up.
		loadCurrentInvitations();
	}

	/**
	 * Guava's EventBus throws IllegalArgumentException when unregistering an object that is not
	 * registered, so calling this while the pane is hidden fails.
	 */
	public void onHide() {
		AppComponents.getFriendsEventBus().unregister(this);
	}
	
	/**
	 * Builds the header and sub-header once. renderInvitations appends the invitation rows after
	 * them.
	 */
	protected void initLayout() {
		_layout = new QVBox(UIUtils.DEFAULT_PADDING);
		_layout.setPadding(new Insets(UIUtils.DEFAULT_PADDING * 2));
		_layout.addCssClass("invite_pane");
		
		QLabel header = new QLabel(getHeader());
		header.setGraphic(MaterialDesignIconFactory.get().createIcon(MaterialDesignIcon.EMAIL_OUTLINE, "48px"));
		header.addCssClass("title");
		
		QLabel subHeader = new QLabel(getSubHeader());
		subHeader.addCssClass("pale-text");
		subHeader.setWrapText(true);
		VBox.setMargin(subHeader, new Insets(0, 0, UIUtils.DEFAULT_PADDING, 0));
		
		_layout.addNodes(header, subHeader);

		_centeringPane.addNode(_layout);
	}
	
	
	/**
	 * Rebuilds every row, including when the list is reloaded elsewhere while this pane is
	 * visible.
	 */
	@Subscribe
	public void onFriendsInvitesListReceivedEvent(FriendsEvents.FriendsInvitesListReceivedEvent e) {
		renderInvitations();
	}
	
	@Subscribe
	public void onFriendsInvitationCancelled(FriendsEvents.PendingInvitationRemovedEvent e) {
		// Every row receives the event and checks whether the removed relation is its own.
		for (InvitePane pane : _invitesPanes) {
			pane.onInviteCancelled(e.getRemovedRelation());
		}
	}
	
	@Subscribe
	public void onPendingInvitationAcceptedOrDeclinedEvent(FriendsEvents.PendingInvitationAcceptedOrDeclinedEvent e) {
		for (InvitePane pane : _invitesPanes) {
			pane.onInviteAcceptedOrRejected(e.getRelation());
		}
	}
	
	
	private void displayError(Exception e) {
		ErrorHandler.get().showGenericErrorMessage(e);
	}
	
	/**
	 * Success rebuilds the rows, and failures go to displayError.
	 */
	private void loadCurrentInvitations() {
		AppComponents.getFriendsInvitesManager().loadAllInvitations(() -> {
			renderInvitations();
		}, (e) -> displayError((Exception)e));
	}
	
	/**
	 * Removes only the previous rows, so the header and sub-header stay first and the new rows
	 * follow them. _layout is null until initLayout has run.
	 */
	private void renderInvitations() {
		_layout.getChildren().removeAll(_invitesPanes);
		_invitesPanes.clear();
		
		_invitesPanes.addAll(createInvitePanes());

		_layout.getChildren().addAll(_invitesPanes);
	}

	/**********************************************************************************************************/
	/*** INVITE SENT PANE																					***/
	/**********************************************************************************************************/

	public static class InvitesSentListPane extends InvitesListPane {

		@Override
		protected String getHeader() {
			return R.text("friends.invites_sent");
		}
		
		@Override
		protected String getSubHeader() {
			return R.text("friends.invite_sent_sub");
		}

		@Override
		protected List<InvitesListPane.InvitePane> createInvitePanes() {
			// One row per pending sent invitation. An empty list leaves only the headers.
			List<Relationship> invitations = AppComponents.getFriendsInvitesManager().getInvitationsList().getPendingInvitationsSent();
			List<InvitesListPane.InvitePane> invitePanes = new ArrayList<>(invitations.size());
			for (Relationship invite : invitations) {
				invitePanes.add(new InviteSentPane(invite));
			}
			return invitePanes;
		}
		
	}
	
	static class InviteSentPane extends InvitesListPane.InvitePane {

		private final QButton _cancelInvite;
		
		public InviteSentPane(Relationship r) {
			super(r);
			
			// Shows the invited cook's name followed by the creation date in the default locale's
			// long date format.
			String date = DateTimeFormatter.ofLocalizedDate(FormatStyle.LONG).withLocale(Locale.getDefault()).format(r.getCreationDate());
			_name.setText(r.getInvitedCookName() + ", " + date);
			
			_cancelInvite = QButton.withLabel("friends.cancel_invite");
			_cancelInvite.addCssClass("delete-button");
			
			addNode(_cancelInvite);
			
			_cancelInvite.setOnAction(e -> {
				ConfirmDialog dlg = ConfirmDialog.create().withMessage(R.text("friends.cancel_inv_confirm"));
				// Only an OK result starts the cancellation. The wait pane stays up until a
				// matching event reaches displayCancelledRelation or the action fails.
				if (dlg.openDialog() == StandardDialog.DialogResult.OK) {
					WaitPane.showWaitPaneOver(this, getWaitPane(), true);

					// Only failure is handled here. The visible outcome comes through the friends
					// event bus.
					JfxAppComponents.getFriendsModuleController().cancelSentPendingInvitation(_relationship, (Exception ex) -> {
						onActionFailed(ex);
					});
				}
			});
			
		}

		@Override
		void displayCancelledRelation() {
			WaitPane.showWaitPaneOver(this, getWaitPane(), false);
			// Drops the wait pane so that a later getWaitPane builds a new one sized to the
			// current height.
			_waitPane = null;
			
			removeNode(_cancelInvite);
			QLabel confirm = QLabel.withLabel("friends.invite_cancelled");
			confirm.addCssClass("warning", "bold");
			addNode(confirm);
		}

		@Override
		void displayRelationStateChange(RelationshipStatus newStatus) {
			// nothing to display for a sent invite
		}
		
	}

	/**********************************************************************************************************/
	/*** INVITE RECEIVED PANE																				***/
	/**********************************************************************************************************/

	public static class InvitesReceivedListPane extends InvitesListPane {
		
		@Override
		protected String getHeader() {
			return R.text("friends.invites_received");
		}
		
		@Override
		protected String getSubHeader() {
			return R.text("friends.invite_received_sub");
		}
		
		@Override
		protected List<InvitesListPane.InvitePane> createInvitePanes() {
			List<Relationship> invitations = AppComponents.getFriendsInvitesManager().getInvitationsList().getPendingInvitationsReceived();
			List<InvitesListPane.InvitePane> invitePanes = new ArrayList<>(invitations.size());
			for (Relationship invite : invitations) {
				invitePanes.add(new InvitesReceivedPane(invite));
			}
			return invitePanes;
		}
		
	}

	static class InvitesReceivedPane extends InvitesListPane.InvitePane {

		private final CDRToolbar _buttonsBar;
		
		public InvitesReceivedPane(Relationship r) {
			super(r);
			
			String date = DateTimeFormatter.ofLocalizedDate(FormatStyle.LONG).withLocale(Locale.getDefault()).format(r.getCreationDate());
			// The localized text is a format pattern that receives the cook name.
			_name.setText(String.format(R.text("friends.invite_received"), r.getInvitedCookName()));

			QButton acceptInvite = QButton.withLabel("friends.accept_invite");
			QButton declineInvite = QButton.withLabel("friends.decline_invite");
			acceptInvite.addCssClass("accept-button");
			_buttonsBar = new CDRToolbar(acceptInvite, declineInvite);
			
			addNode(_buttonsBar);
			
			// Actions
			declineInvite.setOnAction(e -> {
				// Unlike cancelling a sent invite, declining asks no confirmation. The wait pane
				// stays until displayRelationStateChange or a failure hides it.
				WaitPane.showWaitPaneOver(this, getWaitPane(), true);
				
				JfxAppComponents.getFriendsModuleController().declineReceivedPendingInvitation(_relationship, (Exception ex) -> {
					onActionFailed(ex);
				});
			});

			acceptInvite.setOnAction(e -> {
				WaitPane.showWaitPaneOver(this, getWaitPane(), true);
				
				JfxAppComponents.getFriendsModuleController().acceptReceivedPendingInvitation(_relationship, (Exception ex) -> {
					onActionFailed(ex);
				});
			});
			
		}

		@Override
		void displayCancelledRelation() {
			// nothing to display for a received invite
		}

		@Override
		void displayRelationStateChange(RelationshipStatus newStatus) {
			WaitPane.showWaitPaneOver(this, getWaitPane(), false);
			_waitPane = null;
			
			removeNode(_buttonsBar);
			
			QLabel confirm = new QLabel();
			// Any status other than ACCEPTED is shown as declined.
			if (newStatus == RelationshipStatus.ACCEPTED) { 
				confirm.setText(R.text("friends.invite_accepted"));
				confirm.addCssClass("confirmation", "bold");
			} else {
				confirm.setText(R.text("friends.invite_declined"));
				confirm.addCssClass("warning", "bold");
			}
			addNode(confirm);
		}
		
	}
	
	
	/**********************************************************************************************************/
	/*** INVITE PANE																						***/
	/**********************************************************************************************************/

	abstract static class InvitePane extends QVBox {

		/**
		 * Compared by reference with the relations carried by friends events.
		 */
		Relationship _relationship;
		
		WaitPane _waitPane;
		
		final Label _name;
		
		public InvitePane(Relationship r) {
			super(UIUtils.DEFAULT_PADDING);
			addCssClass("invite-pane");
			setPadding(new Insets(UIUtils.DEFAULT_PADDING, 0, 0, 0));

			_relationship = r;
			
			_name = new Label();
			
			addNode(_name);
		}
		
		/**********************************************************************************************************/
		/*** INVITE CANCELLED																					***/
		/**********************************************************************************************************/

		public void onInviteCancelled(Relationship removedRelation) {
			// Reference comparison, so a Relationship with the same content but a different
			// instance is ignored.
			if (_relationship == removedRelation) {
				displayCancelledRelation();
			} else {
				// do nothing: wrong InvitePane !
			}
		}
		
		abstract void displayCancelledRelation(); 

		/**********************************************************************************************************/
		/*** INVITE ACCEPTED OR DECLINED																		***/
		/**********************************************************************************************************/
		
		public void onInviteAcceptedOrRejected(Relationship relation) {
			if (_relationship == relation) {
				displayRelationStateChange(relation.getStatus());
			} else {
				// do nothing: wrong InvitePane !
			}
		}
		
		abstract void displayRelationStateChange(RelationshipStatus newStatus);
		
		/**********************************************************************************************************/
		/*** ACTIONS																							***/
		/**********************************************************************************************************/	
		
		public WaitPane getWaitPane() {
			if (_waitPane == null) {
				// Sized from half the pane's height at first use. A pane not yet laid out yields
				// 0.
				_waitPane = new WaitPane(getHeight() / 2);
			}
			return _waitPane;
		}
		
		/**
		 * Hides the wait pane but keeps the action controls, so the user can try again.
		 */
		void onActionFailed(Exception e) {
			WaitPane.showWaitPaneOver(this, getWaitPane(), false);
			
			ErrorHandler.get().showGenericErrorMessage(e);
		}
		
	}
	
	
}
