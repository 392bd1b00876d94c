/*
 * Resolves the client's services for code that holds no container reference: each static getter
 * asks the stored container for the component whose key is the getter's return type and hands it
 * back. Nothing is cached here, so which object comes back is decided by the container at call
 * time, as the class comment explains. Callers across the client, such as CollectionManager while
 * opening a collection, depend on setContainer having run first.
 */
package com.teltevio.clientcore;

import com.teltevio.clientcore.calendar.ICalendarManager;
import com.teltevio.clientcore.calendar.IMealMenuManager;
import com.teltevio.clientcore.data.IFolderDAO;
import com.teltevio.clientcore.data.IRecipeDAO;
import com.teltevio.clientcore.data.ITagsDAO;
import com.teltevio.clientcore.data.ITransactionManager;
import com.teltevio.clientcore.friends.FriendsInvitesManager;
import com.teltevio.clientcore.friends.FriendsRecipeSearchModel;
import com.teltevio.clientcore.friends.IFriendsEventBus;
import com.teltevio.clientcore.friends.IFriendsModuleRPC;
import com.teltevio.clientcore.friends.IFriendsRecipesSearchClient;
import com.teltevio.clientcore.grocery.IGroceryListManager;
import com.teltevio.clientcore.indexer.IRecipeIndexer;
import com.teltevio.clientcore.indexer.IRecipeSearcher;
import com.teltevio.clientcore.indexer.IReindexer;
import com.teltevio.clientcore.indexer.ISearchClient;
import com.teltevio.clientcore.indexer.RecipeSearchModel;
import com.teltevio.clientcore.rcpbrowser.IFolderManager;
import com.teltevio.clientcore.rcpbrowser.IRcpBrowserEventBus;
import com.teltevio.clientcore.rcpbrowser.IRecipeManager;
import com.teltevio.clientcore.rcpbrowser.ITagManager;
import com.teltevio.clientcore.server.AppServerSession;
import com.teltevio.clientcore.services.IContactsManager;
import com.teltevio.clientcore.services.IEmailSender;
import com.teltevio.clientcore.services.IHttpClient;
import com.teltevio.clientcore.services.ILicenceManager;
import com.teltevio.clientcore.synch.IAccountManager;
import com.teltevio.clientcore.synch.ISyncService;
import com.teltevio.clientcore.updater.IV1ToV2Updater;
import com.teltevio.clientcore.web.IWebModuleEventBus;
import com.teltevio.clientcore.web.IWebSearchClient;
import com.teltevio.clientcore.web.WebAutoImporter;
import com.teltevio.clientcore.web.WebRecipeSearchModel;

import org.picocontainer.DefaultPicoContainer;

/**
 * Static access to the program's components. Lookups go through the global container: its own
 * keys give a new instance on every lookup, every other key is found in its parent, the singleton
 * container.
 */
public class AppComponents {

	/**
	 * Static, so one container serves the whole process; a lookup before setContainer throws
	 * NullPointerException, and a second setContainer call redirects every later lookup.
	 */
	protected static DefaultPicoContainer _container;

	/**
	 * Only globalContainer is stored; singletonContainer must already be its parent for the
	 * fallback described below to work.
	 */
	public static void setContainer(DefaultPicoContainer singletonContainer, DefaultPicoContainer globalContainer) {
		// The global container falls back to singletonContainer, its parent.
		_container = globalContainer;
	}

	public static IAccountManager getAccountManager() {
		// Each getter passes its return type's class as the key, and the generic getComponent
		// hands the result back already typed, so no cast is needed.
		return _container.getComponent(IAccountManager.class);
	}

	public static IAppEventBus getAppEventBus() {
		return _container.getComponent(IAppEventBus.class);
	}

	public static AppServerSession getAppServerSession() {
		// Concrete classes such as AppServerSession serve as keys just like interfaces.
		return _container.getComponent(AppServerSession.class);
	}

	public static ICalendarManager getCalendarManager() {
		return _container.getComponent(ICalendarManager.class);
	}

	public static ICollectionConfig getCollectionConfig() {
		return _container.getComponent(ICollectionConfig.class);
	}

	public static ICollectionManager getCollectionManager() {
		return _container.getComponent(ICollectionManager.class);
	}

	public static IContactsManager getContactsManager() {
		return _container.getComponent(IContactsManager.class);
	}

	public static IEmailSender getEmailSender() {
		return _container.getComponent(IEmailSender.class);
	}

	public static IErrorHandler getErrorHandler() {
		return _container.getComponent(IErrorHandler.class);
	}

	public static IFolderDAO getFolderDAO() {
		return _container.getComponent(IFolderDAO.class);
	}

	public static IFolderManager getFolderManager() {
		return _container.getComponent(IFolderManager.class);
	}

	public static IFriendsEventBus getFriendsEventBus() {
		return _container.getComponent(IFriendsEventBus.class);
	}

	public static FriendsInvitesManager getFriendsInvitesManager() {
		return _container.getComponent(FriendsInvitesManager.class);
	}

	public static IFriendsModuleRPC getFriendsModuleWebClient() {
		// The getter's name differs from its key: it returns the component registered for
		// IFriendsModuleRPC.
		return _container.getComponent(IFriendsModuleRPC.class);
	}

	public static FriendsRecipeSearchModel getFriendsRecipeSearchModel() {
		return _container.getComponent(FriendsRecipeSearchModel.class);
	}

	public static IFriendsRecipesSearchClient getFriendsRecipesSearchClient() {
		return _container.getComponent(IFriendsRecipesSearchClient.class);
	}

	public static IGroceryListManager getGroceryListManager() {
		return _container.getComponent(IGroceryListManager.class);
	}

	public static IHttpClient getHttpClient() {
		return _container.getComponent(IHttpClient.class);
	}

	public static ILicenceManager getLicenceManager() {
		return _container.getComponent(ILicenceManager.class);
	}

	public static IMealMenuManager getMealMenuManager() {
		return _container.getComponent(IMealMenuManager.class);
	}

	public static IPlatformSpecificServices getPlatformServices() {
		return _container.getComponent(IPlatformSpecificServices.class);
	}

	public static IRcpBrowserEventBus getRcpBrowserEventBus() {
		return _container.getComponent(IRcpBrowserEventBus.class);
	}

	public static IRecipeDAO getRecipeDAO() {
		return _container.getComponent(IRecipeDAO.class);
	}

	public static IRecipeIndexer getRecipeIndexer() {
		return _container.getComponent(IRecipeIndexer.class);
	}

	public static IRecipeManager getRecipeManager() {
		return _container.getComponent(IRecipeManager.class);
	}

	public static RecipeSearchModel getRecipeSearchModel() {
		return _container.getComponent(RecipeSearchModel.class);
	}

	public static IRecipeSearcher getRecipeSearcher() {
		return _container.getComponent(IRecipeSearcher.class);
	}

	public static IReindexer getReindexer() {
		// CollectionManager calls this on its worker thread while opening a collection, passing a
		// progress callback that turns counts into percentages.
		return _container.getComponent(IReindexer.class);
	}

	public static ISearchClient getSearchClient() {
		return _container.getComponent(ISearchClient.class);
	}

	public static ISyncService getSynchService() {
		// Keyed on ISyncService although the getter is spelled getSynchService.
		return _container.getComponent(ISyncService.class);
	}

	public static ITagManager getTagManager() {
		return _container.getComponent(ITagManager.class);
	}

	public static ITagsDAO getTagsDAO() {
		return _container.getComponent(ITagsDAO.class);
	}

	public static ITransactionManager getTransactionManager() {
		return _container.getComponent(ITransactionManager.class);
	}

	public static IV1ToV2Updater getV1ToV2Updater() {
		// CollectionManager fetches the updater only when a folder holds a version 1 collection,
		// and keeps that one instance for both the conversion and a rollback after a failed open.
		return _container.getComponent(IV1ToV2Updater.class);
	}

	public static WebAutoImporter getWebAutoImporter() {
		return _container.getComponent(WebAutoImporter.class);
	}

	public static IWebModuleEventBus getWebModuleEventBus() {
		return _container.getComponent(IWebModuleEventBus.class);
	}

	public static WebRecipeSearchModel getWebRecipesSearchModel() {
		// Keyed on WebRecipeSearchModel; the getter's name spells it with Recipes.
		return _container.getComponent(WebRecipeSearchModel.class);
	}

	public static IWebSearchClient getWebSearchClient() {
		return _container.getComponent(IWebSearchClient.class);
	}
}
