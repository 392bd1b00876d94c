package com.teltevio.desktop;

import com.teltevio.clientcore.AppComponents;
import com.teltevio.clientcore.AppEvents;
import com.teltevio.clientcore.IAppEvent;
import com.teltevio.clientcore.ICollectionManager;
import com.teltevio.desktop.rcpbrowser.RecipeBrowserController;
import com.google.common.eventbus.Subscribe;

import de.jensd.fx.glyphs.GlyphIcons;

import java.util.function.Consumer;

import javafx.event.ActionEvent;

import org.controlsfx.control.action.Action;

/**
 * By default an action is disabled while no collection is open and follows collection open and
 * close events from then on.
 */
public abstract class BaseAction extends Action implements IAppEvent {
	
	private GlyphIcons _icon;
	
	public BaseAction(String text) {
		this(text, (Consumer<ActionEvent>)null);
	}
	
	public BaseAction(String text, GlyphIcons icon) {
		this(text, (Consumer<ActionEvent>)null);
		_icon = icon;
	}
	
	public BaseAction(String text, Consumer<ActionEvent> actionHandler) {
		super(text, actionHandler);
		// This is called from the constructor, so an override must not rely on subclass fields.
		// Returning false skips the bus registration and leaves the action enabled.
		if (mustDisableWhenNoCollection()) {
			//
			// By default, disable all action when no collection is active
			//
			ICollectionManager collectionManager = AppComponents.getCollectionManager();
			AppComponents.getAppEventBus().register(this);
			// The ready event is subscribed on this bus, while close events come through the app
			// bus, so both registrations are needed.
			AppComponents.getRcpBrowserEventBus().register(this); // In addition to AppEventBus
			// The starting state comes from the current collection, because events fired earlier
			// are not replayed.
			setDisabled(!collectionManager.isCollectionOpen());
		}
		// A null handler passed to super leaves no handler, so handleAction becomes the fallback.
		if (this.getEventHandler() == null) {
			// => if actionHandler is null
			setEventHandler(this::handleAction);
		}
	}

	public GlyphIcons getIcon() {
		return _icon;
	}
	
	public void setIcon(GlyphIcons icon) {
		_icon = icon;
	}

	protected boolean mustDisableWhenNoCollection() {
		return true;
	}
	
	/**
	 * Handler used when no action handler was given. Does nothing by default;
	 * not marked abstract so subclasses only override it when needed.
	 */
	public void handleAction(ActionEvent ae) { }
	
	/** Ensure the button is enabled when collection is opened */
	@Subscribe
	public void onCollectionReady(RecipeBrowserController.RecipeCollectionReadyEvent event) {
		setDisabled(false);
	}
	
	@Subscribe
	public void onCollectionClosed(AppEvents.CollectionClosedEvent event) {
		setDisabled(true);
	}
	
	/**
	 * Disabled as soon as closing starts, not only once the close is finished.
	 */
	@Subscribe
	public void onCollectionAboutToClosed(AppEvents.CollectionAboutToCloseEvent event) {
		setDisabled(true);
	}

}
