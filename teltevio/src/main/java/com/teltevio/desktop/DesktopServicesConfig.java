/*
 * Builds the desktop app's dependency-injection setup with PicoContainer and then starts the sync
 * service. init registers every binding first, split by feature into the register helpers, then
 * hands both containers to AppComponents, and only after that asks for ISyncService so its object
 * graph gets constructed. Two containers are kept: a caching one that yields one shared instance
 * per key, and a child of it that holds ICollectionConfig, ISqlSession and IV1ToV2Updater.
 * Bindings are class registrations, except the platform services, so nothing is constructed until
 * a component is first requested.
 */
package com.teltevio.desktop;

import com.teltevio.clientcore.AppComponents;
import com.teltevio.clientcore.AppEventBus2;
import com.teltevio.clientcore.CollectionConfig;
import com.teltevio.clientcore.CollectionManager;
import com.teltevio.clientcore.IAppEventBus;
import com.teltevio.clientcore.IApplication;
import com.teltevio.clientcore.ICollectionConfig;
import com.teltevio.clientcore.ICollectionManager;
import com.teltevio.clientcore.IErrorHandler;
import com.teltevio.clientcore.IPlatformSpecificServices;
import com.teltevio.clientcore.Logger;
import com.teltevio.clientcore.PlatformFactory;
import com.teltevio.clientcore.calendar.CalendarManager;
import com.teltevio.clientcore.calendar.ICalendarManager;
import com.teltevio.clientcore.calendar.ICalendarPrintManager;
import com.teltevio.clientcore.calendar.IMealMenuManager;
import com.teltevio.clientcore.calendar.MealMenuManager;
import com.teltevio.clientcore.data.IDeletedEntitiesDAO;
import com.teltevio.clientcore.data.IFolderDAO;
import com.teltevio.clientcore.data.IRecentEmailsDAO;
import com.teltevio.clientcore.data.IRecipeDAO;
import com.teltevio.clientcore.data.IRecipePicturesDAO;
import com.teltevio.clientcore.data.ISqlSession;
import com.teltevio.clientcore.data.ITagsDAO;
import com.teltevio.clientcore.data.ITransactionManager;
import com.teltevio.clientcore.data.ibatis.ConfigDAO;
import com.teltevio.clientcore.data.ibatis.DeletedEntitiesDAO;
import com.teltevio.clientcore.data.ibatis.FolderDAO;
import com.teltevio.clientcore.data.ibatis.IConfigDAO;
import com.teltevio.clientcore.data.ibatis.MyBatisTaskSession;
import com.teltevio.clientcore.data.ibatis.MyBatisTransactionManager;
import com.teltevio.clientcore.data.ibatis.RecentEmailsDAO;
import com.teltevio.clientcore.data.ibatis.RecipeDAO;
import com.teltevio.clientcore.data.ibatis.RecipePicturesDAO;
import com.teltevio.clientcore.data.ibatis.TagsDAO;
import com.teltevio.clientcore.friends.FriendsEventBus;
import com.teltevio.clientcore.friends.FriendsInvitesManager;
import com.teltevio.clientcore.friends.FriendsModuleWebClient;
import com.teltevio.clientcore.friends.FriendsRecipeSearchModel;
import com.teltevio.clientcore.friends.FriendsRecipesSearchClient;
import com.teltevio.clientcore.friends.IFriendsEventBus;
import com.teltevio.clientcore.friends.IFriendsModuleRPC;
import com.teltevio.clientcore.friends.IFriendsRecipesSearchClient;
import com.teltevio.clientcore.grocery.GroceryListManager;
import com.teltevio.clientcore.grocery.IGroceryListManager;
import com.teltevio.clientcore.indexer.IRecipeIndexer;
import com.teltevio.clientcore.indexer.IRecipeSearcher;
import com.teltevio.clientcore.indexer.IReindexer;
import com.teltevio.clientcore.indexer.ISearchClient;
import com.teltevio.clientcore.indexer.RecipeSearchModel;
import com.teltevio.clientcore.rcpbrowser.FolderManager;
import com.teltevio.clientcore.rcpbrowser.IFolderManager;
import com.teltevio.clientcore.rcpbrowser.IPictureManager;
import com.teltevio.clientcore.rcpbrowser.IRcpBrowserEventBus;
import com.teltevio.clientcore.rcpbrowser.IRecipeManager;
import com.teltevio.clientcore.rcpbrowser.ITagManager;
import com.teltevio.clientcore.rcpbrowser.RcpBrowserEventBus;
import com.teltevio.clientcore.rcpbrowser.RecipeManager;
import com.teltevio.clientcore.rcpbrowser.SearchClient;
import com.teltevio.clientcore.rcpbrowser.TagManager;
import com.teltevio.clientcore.server.AppServerSession;
import com.teltevio.clientcore.services.ContactsManager;
import com.teltevio.clientcore.services.EmailSender;
import com.teltevio.clientcore.services.IContactsManager;
import com.teltevio.clientcore.services.IEmailSender;
import com.teltevio.clientcore.services.IHttpClient;
import com.teltevio.clientcore.services.ILicenceManager;
import com.teltevio.clientcore.synch.AccountManager;
import com.teltevio.clientcore.synch.IAccountManager;
import com.teltevio.clientcore.synch.ISyncService;
import com.teltevio.clientcore.synch.SyncService;
import com.teltevio.clientcore.updater.IV1ToV2Updater;
import com.teltevio.clientcore.utils.OKHttpClient;
import com.teltevio.clientcore.web.IWebModuleEventBus;
import com.teltevio.clientcore.web.IWebSearchClient;
import com.teltevio.clientcore.web.WebAutoImporter;
import com.teltevio.clientcore.web.WebModuleEventBus;
import com.teltevio.clientcore.web.WebRecipeSearchModel;
import com.teltevio.clientcore.web.WebSearchClient;
import com.teltevio.clientindexer.lucene5.indexer.RecipeIndexer;
import com.teltevio.clientindexer.lucene5.indexer.RecipeSearcher;
import com.teltevio.clientindexer.lucene5.indexer.Reindexer;
import com.teltevio.desktop.calendar.CalendarModuleController;
import com.teltevio.desktop.calendar.CalendarPrintManager;
import com.teltevio.desktop.friends.FriendsModule;
import com.teltevio.desktop.friends.FriendsModuleUIController;
import com.teltevio.desktop.grocery.GroceryAppModuleController;
import com.teltevio.desktop.rcpbrowser.RecipeBrowserAppModule;
import com.teltevio.desktop.rcpbrowser.RecipeBrowserController;
import com.teltevio.desktop.services.ImportExportDatabaseService;
import com.teltevio.desktop.services.PictureManager;
import com.teltevio.desktop.services.UpdateDetector;
import com.teltevio.desktop.web.IWebModuleLayout;
import com.teltevio.desktop.web.WebModule;
import com.teltevio.desktop.web.WebModuleLayout;
import com.teltevio.desktop.web.WebModuleUIController;
import com.teltevio.platforms.DesktopLicenceManager;

import org.picocontainer.DefaultPicoContainer;
import org.picocontainer.behaviors.Caching;

public class DesktopServicesConfig
{
    /**
     * Entry point; it must run once, before any component lookup. A second call would register the
     * same keys again, which DefaultPicoContainer rejects with an exception for duplicate keys.
     * registerComponents must come before startServices because getComponent can only resolve keys
     * that are already bound.
     */
    public static void init()
    {
        registerComponents();
        startServices();
    }

    private static void startServices()
    {
        // The returned instance is discarded; the call is made for its effect. Pico constructs
        // SyncService and, through constructor injection, every dependency it needs, and the
        // Caching behavior keeps that instance, so later lookups of ISyncService get the same
        // object.
        _singletonContainer.getComponent(ISyncService.class);
    }

    private static void registerComponents()
    {
        // Start of a timing measurement that is written to the debug log at the end of this
        // method.
        long start = System.nanoTime();
        // The platform services object is obtained here and registered as a ready-made instance,
        // so the container hands out this exact object instead of constructing one.
        IPlatformSpecificServices platformServices = PlatformFactory.getPlatformServices();
        _singletonContainer.addComponent(IPlatformSpecificServices.class, platformServices);
        // Bound in the child container: components resolved from _globalContainer can receive it,
        // but components of _singletonContainer cannot, because a parent container never looks
        // into its children.
        _globalContainer.addComponent(ICollectionConfig.class, CollectionConfig.class);
        _singletonContainer.addComponent(IAppEventBus.class, AppEventBus2.class);
        // Key and implementation differ here: code asking for IApplication gets the MainApp
        // instance that the container builds.
        _singletonContainer.addComponent(IApplication.class, MainApp.class);
        _singletonContainer.addComponent(IErrorHandler.class, ErrorHandler.class);
        _singletonContainer.addComponent(IHttpClient.class, OKHttpClient.class);
        _singletonContainer.addComponent(ILicenceManager.class, DesktopLicenceManager.class);
        _singletonContainer.addComponent(IReindexer.class, Reindexer.class);
        _singletonContainer.addComponent(AppServerSession.class, AppServerSession.class);
        _singletonContainer.addComponent(UpdateDetector.class, UpdateDetector.class);
        // Single-argument registration uses the class itself as the key, so these modules are
        // looked up by their concrete type.
        _singletonContainer.addComponent(RecipeBrowserAppModule.class);
        _singletonContainer.addComponent(CalendarModuleController.class);
        _singletonContainer.addComponent(WebModule.class);
        _singletonContainer.addComponent(GroceryAppModuleController.class);
        _singletonContainer.addComponent(FriendsModule.class);
        _singletonContainer.addComponent(MainWindow.class);
        // The helpers only add bindings. Their order relative to each other and to the lines above
        // does not affect resolution, since dependencies are resolved at lookup time, not at
        // registration.
        registerDAOs();
        registerRecipeBrowserComponents();
        registerSyncComponents();
        registerWebModuleComponents();
        registerCalendarComponents();
        registerFriendsComponents();
        _singletonContainer.addComponent(ImportExportDatabaseService.class, ImportExportDatabaseService.class);
        _singletonContainer.addComponent(IEmailSender.class, EmailSender.class);
        _singletonContainer.addComponent(IContactsManager.class, ContactsManager.class);

        //---------------- Global components ----------------------
        _globalContainer.addComponent(ISqlSession.class, MyBatisTaskSession.class);
        // Bindings of the child container. It has no Caching behavior, so each request builds a
        // new instance, while any dependency it lacks is looked up in the singleton container.
        _globalContainer.addComponent(IV1ToV2Updater.class, V1ToV2Updater.class);

        // Both containers are passed on only after every binding is in place; startServices runs
        // after this, so anything it constructs that looks components up through AppComponents
        // finds the containers already set.
        AppComponents.setContainer(_singletonContainer, _globalContainer);
        // Elapsed nanoseconds divided by 1,000,000 give whole milliseconds, truncated: 42,700,000
        // ns is logged as 42.
        Logger.debug("pico configureLineEditors time :" + (System.nanoTime() - start) / 1000000L);
    }

    /**
     * Persistence bindings, each a single shared instance; the MyBatis transaction manager is
     * bound here together with the DAOs that work under it.
     */
    private static void registerDAOs()
    {
        _singletonContainer.addComponent(ITransactionManager.class, MyBatisTransactionManager.class);
        _singletonContainer.addComponent(IFolderDAO.class, FolderDAO.class);
        _singletonContainer.addComponent(IRecipeDAO.class, RecipeDAO.class);
        _singletonContainer.addComponent(IRecipePicturesDAO.class, RecipePicturesDAO.class);
        _singletonContainer.addComponent(ITagsDAO.class, TagsDAO.class);
        _singletonContainer.addComponent(IConfigDAO.class, ConfigDAO.class);
        _singletonContainer.addComponent(IGroceryListManager.class, GroceryListManager.class);
        _singletonContainer.addComponent(IRecentEmailsDAO.class, RecentEmailsDAO.class);
        _singletonContainer.addComponent(IDeletedEntitiesDAO.class, DeletedEntitiesDAO.class);
    }

    /**
     * Recipe browser bindings: event bus, managers for collections, folders, recipes, tags and
     * pictures, and the indexing and search chain.
     */
    private static void registerRecipeBrowserComponents()
    {
        _singletonContainer.addComponent(IRcpBrowserEventBus.class, RcpBrowserEventBus.class);
        _singletonContainer.addComponent(ICollectionManager.class, CollectionManager.class);
        _singletonContainer.addComponent(IFolderManager.class, FolderManager.class);
        _singletonContainer.addComponent(IRecipeManager.class, RecipeManager.class);
        _singletonContainer.addComponent(ITagManager.class, TagManager.class);
        // Indexer, searcher, search client and search model are each bound once and shared, so
        // every component that receives one of them gets the same instance.
        _singletonContainer.addComponent(IRecipeIndexer .class, RecipeIndexer.class);
        _singletonContainer.addComponent(IRecipeSearcher.class, RecipeSearcher.class);
        _singletonContainer.addComponent(ISearchClient.class, SearchClient.class);
        // Concrete classes bound under their own type can be requested only by that class, not
        // through an interface.
        _singletonContainer.addComponent(RecipeSearchModel.class, RecipeSearchModel.class);
        _singletonContainer.addComponent(RecipeBrowserController.class, RecipeBrowserController.class);
        _singletonContainer.addComponent(IPictureManager.class, PictureManager.class);
    }

    /**
     * Sync bindings; the ISyncService bound here is the one startServices requests.
     */
    private static void registerSyncComponents()
    {
        _singletonContainer.addComponent(ISyncService.class, SyncService.class);
        _singletonContainer.addComponent(IAccountManager.class, AccountManager.class);
    }

    /**
     * Calendar bindings; the print manager comes from the desktop package while the other two come
     * from clientcore.
     */
    private static void registerCalendarComponents()
    {
        _singletonContainer.addComponent(ICalendarManager.class, CalendarManager.class);
        _singletonContainer.addComponent(ICalendarPrintManager.class, CalendarPrintManager.class);
        _singletonContainer.addComponent(IMealMenuManager.class, MealMenuManager.class);
    }

    /**
     * Friends bindings; the IFriendsModuleRPC interface is served by FriendsModuleWebClient.
     */
    private static void registerFriendsComponents()
    {
        _singletonContainer.addComponent(IFriendsEventBus.class, FriendsEventBus.class);
        _singletonContainer.addComponent(IFriendsModuleRPC.class, FriendsModuleWebClient.class);
        _singletonContainer.addComponent(FriendsRecipeSearchModel.class, FriendsRecipeSearchModel.class);
        _singletonContainer.addComponent(IFriendsRecipesSearchClient.class, FriendsRecipesSearchClient.class);
        // Keyed by their own classes, like the single-argument registrations above.
        _singletonContainer.addComponent(FriendsModuleUIController.class);
        _singletonContainer.addComponent(FriendsInvitesManager.class);
    }

    /**
     * Web module bindings; the controller, search model and auto importer are keyed by their
     * concrete classes, the rest by interface.
     */
    private static void registerWebModuleComponents()
    {
        _singletonContainer.addComponent(WebModuleUIController.class, WebModuleUIController.class);
        _singletonContainer.addComponent(IWebModuleLayout.class, WebModuleLayout.class);
        _singletonContainer.addComponent(IWebModuleEventBus.class, WebModuleEventBus.class);
        _singletonContainer.addComponent(WebRecipeSearchModel.class, WebRecipeSearchModel.class);
        _singletonContainer.addComponent(IWebSearchClient.class, WebSearchClient.class);
        _singletonContainer.addComponent(WebAutoImporter.class, WebAutoImporter.class);
    }

    /**
     * With Caching, each key resolves to one instance that is reused for the life of the
     * container.
     */
    private static final DefaultPicoContainer _singletonContainer = new DefaultPicoContainer(new Caching());
    /**
     * Static initializers run in textual order, so _singletonContainer is already built when
     * passed here as parent; swapping the two declarations would pass null. Created without a
     * behavior argument, this container does not cache.
     */
    private static final DefaultPicoContainer _globalContainer = new DefaultPicoContainer(_singletonContainer);
}
