package com.teltevio.desktop.friends;

import com.teltevio.desktop.controls.QStackPane;

import javafx.geometry.Insets;
import javafx.scene.layout.StackPane;

/**
 * note: this class is a StackPane holding the recipes browser and,
 *   for anonymous users, a welcome view which is removed once the user is logged in
 */
public class FriendsModuleView extends QStackPane {
	
	private FriendsRecipesBrowserPane _friendsRecipesBrowserPane;
	private WelcomeAnonymousPane _welcomeAnonymousPane;
	
	public FriendsRecipesBrowserPane getFriendsRecipesBrowserPane() { return _friendsRecipesBrowserPane; }
	
	public FriendsModuleView() {
		
		_friendsRecipesBrowserPane = new FriendsRecipesBrowserPane();
		
		addNode(_friendsRecipesBrowserPane);
	}
	
	public void showAnonymousWelcomePane(boolean show) {
		
		// The background style is applied only while the welcome pane shows. Removing it when
		// absent changes nothing.
		if (show)
			getStyleClass().add("backgroundPane");
		else
			getStyleClass().remove("backgroundPane");
		
		_friendsRecipesBrowserPane.setVisible(!show);
		
		if (show && (_welcomeAnonymousPane == null)) {
			_welcomeAnonymousPane = new WelcomeAnonymousPane();
			StackPane.setMargin(_welcomeAnonymousPane, new Insets(32));
			// Index 0 places it at the back of the stack. The browser pane above it is hidden
			// while it shows.
			insertNode(0, _welcomeAnonymousPane);
		}
		
		if (!show && (_welcomeAnonymousPane != null)) {
			removeNode(_welcomeAnonymousPane);
			// It is dropped so the next show builds a new one.
			_welcomeAnonymousPane = null;						
		}

	}
}
