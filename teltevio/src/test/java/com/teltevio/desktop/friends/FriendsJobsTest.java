package com.teltevio.desktop.friends;

import com.teltevio.clientcore.AppComponents;
import com.teltevio.clientcore.PlatformFactory;
import com.teltevio.clientcore.friends.FriendsEvents;
import com.teltevio.clientcore.friends.FriendsEventBus;
import com.teltevio.clientcore.friends.FriendsInvitesManager;
import com.teltevio.clientcore.friends.FriendsList;
import com.teltevio.clientcore.friends.FriendsModuleWebClient;
import com.teltevio.clientcore.friends.FriendsRecipesSearchClient;
import com.teltevio.clientcore.friends.IFriendsModuleRPC;
import com.teltevio.clientcore.rcpbrowser.RecipeManager;
import com.teltevio.clientcore.utils.OKHttpClient;
import com.teltevio.commons.friends.FoundFriend;
import com.teltevio.commons.friends.Friend;
import com.teltevio.commons.friends.FriendsRecipeQueryResult;
import com.teltevio.commons.friends.InvitedSelfException;
import com.teltevio.commons.friends.Relationship;
import com.teltevio.commons.friends.RelationshipStatus;
import com.teltevio.commons.items.Folder;
import com.teltevio.commons.items.IRecipeForList;
import com.teltevio.commons.items.Recipe;
import com.teltevio.commons.items.RecipePicture;
import com.teltevio.commons.items.RecipeParagraph;
import com.teltevio.commons.items.rest.WebAPI;
import com.teltevio.commons.utils.ByteArrayResponse;
import com.teltevio.commons.utils.ICallback;
import com.teltevio.desktop.JfxAppComponents;
import com.teltevio.desktop.TestSupport;
import com.teltevio.desktop.controls.Badge;
import com.teltevio.desktop.rcpeditor.FolderCombo;
import com.teltevio.desktop.rcpeditor.RecipeEditorWindow;
import com.teltevio.stubs.server.StandInServer;
import com.google.common.eventbus.Subscribe;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;

import javafx.concurrent.Worker;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.scene.web.WebView;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.teltevio.desktop.TestSupport.accessCode;
import static com.teltevio.desktop.TestSupport.await;
import static com.teltevio.desktop.TestSupport.call;
import static com.teltevio.desktop.TestSupport.folder;
import static com.teltevio.desktop.TestSupport.logIn;
import static com.teltevio.desktop.TestSupport.onFx;
import static com.teltevio.desktop.TestSupport.openNewCollection;
import static com.teltevio.desktop.TestSupport.showTab;
import static com.teltevio.desktop.TestSupport.sync;
import static com.teltevio.desktop.TestSupport.tab;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Two accounts of the stand-in server become friends, one copies the other's
 * synced recipe, in the program started by MainApp.main with its FRIENDS tab shown. Needs a
 * display (xvfb-run).
 */
class FriendsJobsTest {

	@TempDir
	static Path _dir;

	private static StandInServer _server;

	/**
	 * Shared by all tests and filled from whatever thread posts on the friends event bus; a
	 * blocking queue keeps those adds and the test's timed polls consistent.
	 */
	private static final BlockingQueue<Object> _friendsEvents = new LinkedBlockingQueue<>();

	/**
	 * Only these four event types are recorded, and anything else posted on the friends bus never
	 * reaches the queue.
	 */
	public static class FriendsEventRecorder {
		@Subscribe
		public void on(FriendsRecipesSearchClient.OnSearchResultReceivedEvent e) { _friendsEvents.add(e); }

		@Subscribe
		public void on(FriendsEvents.PendingInvitationAcceptedOrDeclinedEvent e) { _friendsEvents.add(e); }

		@Subscribe
		public void on(FriendsEvents.PendingInvitationRemovedEvent e) { _friendsEvents.add(e); }

		@Subscribe
		public void on(FriendsEvents.FriendsListReceivedEvent e) { _friendsEvents.add(e); }
	}

	@BeforeAll
	static void start() throws Exception {
		_server = TestSupport.startServer(_dir.resolve("server"));
		TestSupport.startConfig(_dir);
		TestSupport.launchProgram("-collectiondir", TestSupport.newCollectionDir(_dir.resolve("collection")));
		// Registered once for the whole class and never unregistered, so events from every test
		// land in _friendsEvents.
		AppComponents.getFriendsEventBus().register(new FriendsEventRecorder());
		// signed out, the FRIENDS tab shows its log-in prompt; from here on each log-in loads the module's data
		showTab("masterheader.tab.friends");
		assertEquals(1, onFx(() -> TestSupport.nodes(JfxAppComponents.getMainWindow(), WelcomeAnonymousPane.class).size()));
	}

	@AfterAll
	static void stop() throws Exception {
		AppComponents.getAccountManager().removeCredentials();
		// the friends module shows its welcome pane again; its terms web view writes under the home folder until loaded
		TestSupport.until(() -> onFx(() -> TestSupport.nodes(JfxAppComponents.getMainWindow(), WelcomeAnonymousPane.class).stream()
				.flatMap(pane -> TestSupport.nodes(pane, WebView.class).stream())
				.anyMatch(view -> view.getEngine().getLoadWorker().getState().ordinal() >= Worker.State.SUCCEEDED.ordinal())));
		_server.stop();
	}

	@Test
	void invitedFriendAcceptsAndHisRecipeIsCopied() throws Exception {
		String alice = "alice@example.com", bruno = "bruno@example.com";
		logIn(_server, bruno);
		openNewCollection(_dir.toFile(), "bruno's");
		// Bruno's collection gets a folder holding one recipe with an ingredient and a 300x200
		// picture, so the copy made later can be checked for its folder, its text and its image
		// width.
		AppComponents.getFolderManager().addFolder("Cakes", Folder.ROOT_PARENT_ID);
		File picture = _dir.resolve("cake.png").toFile();
		ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", picture);
		Recipe cake = new Recipe();
		cake.setTitle("Chocolate cake");
		cake.setIdFolder(folder("Cakes").getId());
		cake.setCreationDate(new Date());
		cake.setModificationDate(new Date());
		cake.getRecipeContent().getIngredientList().add(new RecipeParagraph("200 g chocolate"));
		cake.getMainPictures().addFile(picture.getAbsolutePath());
		AppComponents.getRecipeManager().saveRecipe(cake, false);
		// A null result from sync() is what the test accepts, and it comes before Alice searches
		// Bruno's recipes.
		assertNull(sync());

		// Alice can't invite herself; she finds Bruno and invites him
		logIn(_server, alice);
		FriendsInvitesManager invites = AppComponents.getFriendsInvitesManager();
		IFriendsModuleRPC rpc = AppComponents.getFriendsModuleWebClient();
		// failure expects the error callback. If the success callback fires instead, the future
		// fails with an AssertionError and get throws.
		assertInstanceOf(InvitedSelfException.class, FriendsJobsTest.<FoundFriend>failure((ok, fail) -> rpc.findFriendByEmail(alice, ok, fail)));
		FoundFriend found = call((ok, fail) -> rpc.findFriendByEmail(bruno, ok, fail));
		assertEquals(bruno, found.getFriendEmail());
		assertTrue(TestSupport.<Boolean>call((ok, fail) -> invites.inviteFriend(found, ok, fail)));
		assertEquals(1, invites.getSentInvitationsCount());

		// Bruno sees the badge once logged in, and accepts; the module loads again after the answer
		_friendsEvents.clear();
		logIn(_server, bruno);
		next(FriendsEvents.FriendsListReceivedEvent.class);
		// Polled on the FX thread until Alice's pending invitation is counted.
		TestSupport.until(() -> onFx(() -> invites.getReceivedInvitationsCount() == 1));
		Relationship invitation = loadInvitations().getPendingInvitationsReceived().get(0);
		Collection<Friend> brunosFriends = call((ok, fail) -> invites.acceptReceivedPendingInvitation(invitation, ok, fail));
		assertEquals(List.of(alice.substring(0, alice.indexOf('@'))), brunosFriends.stream().map(Friend::getName).collect(Collectors.toList()));
		FriendsEvents.PendingInvitationAcceptedOrDeclinedEvent accepted = next(FriendsEvents.PendingInvitationAcceptedOrDeclinedEvent.class);
		// The event carries the very Relationship object that was passed in, and the manager has
		// set its status to ACCEPTED in place.
		assertSame(invitation, accepted.getRelation());
		assertEquals(RelationshipStatus.ACCEPTED, invitation.getStatus());
		assertEquals(0, invites.getReceivedInvitationsCount());
		assertEquals("alice", next(FriendsEvents.FriendsListReceivedEvent.class).getFriends().getFriends()[0].getName());
		// Waiting here for the search result that follows the reload lets it arrive before the
		// queue is cleared for Alice's log-in.
		next(FriendsRecipesSearchClient.OnSearchResultReceivedEvent.class);

		// Alice's log-in loads the friends module, where she searches Bruno's recipes
		_friendsEvents.clear();
		logIn(_server, alice);
		// Alice's friends list shows Bruno's root folder Cakes, and the search made by the load
		// returns his one recipe.
		FriendsList friends = next(FriendsEvents.FriendsListReceivedEvent.class).getFriends();
		assertEquals("Cakes", friends.getFriends()[0].getRootFolders().get(0).getTitle());
		assertEquals(List.of("Chocolate cake"), titles(next(FriendsRecipesSearchClient.OnSearchResultReceivedEvent.class)._queryResult));
		// Alice's own collection and destination folder are created only after the friends data
		// have been read, and the copy below is saved into that folder.
		openNewCollection(_dir.toFile(), "alice's");
		AppComponents.getFolderManager().addFolder("From friends", Folder.ROOT_PARENT_ID);
		// The header's search field is found by its style class. Setting its text on the FX thread
		// is followed by a result event that next() waits for.
		TextField search = onFx(() -> (TextField) TestSupport.nodes(JfxAppComponents.getMainWindow(), FriendsRecipesListHeader.class).get(0).lookup(".searchfield"));
		onFx(() -> {
			search.setText("pie");
			return null;
		});
		// No recipe matches pie, so the result list is empty.
		assertEquals(List.of(), titles(next(FriendsRecipesSearchClient.OnSearchResultReceivedEvent.class)._queryResult));
		onFx(() -> {
			search.setText("chocolate");
			return null;
		});
		FriendsRecipeQueryResult chocolate = next(FriendsRecipesSearchClient.OnSearchResultReceivedEvent.class)._queryResult;
		IRecipeForList friendsCake = chocolate.getRecipes().get(0);
		// the search and its result stay over a switch of tabs, with no new query
		_friendsEvents.clear();
		showTab("masterheader.tab.myrecipes");
		showTab("masterheader.tab.friends");
		// Two seconds with no recorded event show that the switch of tabs started no search.
		assertNull(_friendsEvents.poll(2, TimeUnit.SECONDS));
		assertSame(chocolate, onFx(() -> JfxAppComponents.getFriendsModuleController().getBrowserState().getCurrentQueryResult()));
		assertEquals("chocolate", search.getText());

		// Alice selects the recipe and copies it, then saves it from the editor into her folder
		CompletableFuture<Recipe> saved = new CompletableFuture<>();
		// An anonymous subscriber completes the future with the first saved recipe, and it stays
		// registered after the test.
		AppComponents.getAppEventBus().register(new Object() {
			@Subscribe
			public void on(RecipeManager.RecipeSavedEvent e) {
				saved.complete(e._recipe);
			}
		});
		onFx(() -> {
			FriendsModuleUIController controller = JfxAppComponents.getFriendsModuleController();
			controller.getBrowserState().setSelectedRecipe(friendsCake);
			// The import opens a recipe editor window holding the friend's recipe, and the test
			// waits for its page to show the ingredient before it chooses the folder.
			controller.importSelectedFriendRecipe();
			return null;
		});
		RecipeEditorWindow window = TestSupport.window(RecipeEditorWindow.class, w -> true);
		WebView page = (WebView) window.getScene().getRoot().lookup(".web-view");
		TestSupport.until(() -> onFx(() -> String.valueOf(page.getEngine().executeScript("document.body ? document.body.textContent : ''")).contains("200 g chocolate")));
		onFx(() -> {
			((FolderCombo) window.getScene().getRoot().lookupAll(".combo-box-base").stream().filter(n -> n instanceof FolderCombo).findFirst().get())
					.setValue(folder("From friends"));
			((Button) window.getScene().getRoot().lookup(".okbutton")).fire();
			return null;
		});
		// Reloads by the saved recipe's id, so the check sees what was stored rather than the
		// editor's object, waiting up to 30 seconds for the save event.
		Recipe copy = AppComponents.getRecipeManager().loadRecipe(saved.get(30, TimeUnit.SECONDS).getId());
		assertEquals("Chocolate cake", copy.getTitle());
		assertEquals(folder("From friends").getId(), copy.getIdFolder());
		assertEquals("200 g chocolate", copy.getRecipeContent().getIngredientList().get(0).getText());
		RecipePicture pic = copy.getMainPictures().getMainPic();
		// The copied picture gets its own entity id, and its file sits in Alice's current picture
		// folder with the original width of 300 pixels.
		assertNotEquals(cake.getMainPictures().getMainPic().getEntityId(), pic.getEntityId());
		File copied = new File(AppComponents.getCollectionManager().getCurrentCollectionDirs().getRecipePicturesDir(), pic.getLocalFile());
		assertEquals(300, ImageIO.read(copied).getWidth());

		// someone who is not Bruno's friend can't read his recipe
		logIn(_server, "carl@example.com");
		// The request goes straight through the HTTP client rather than the friends module, so
		// only the server's check decides the answer.
		ByteArrayResponse refused = await(cb -> AppComponents.getHttpClient().callBinWebApiAsync(WebAPI.GetBinaryEncodedFriendRecipe, friendsCake.getId(), cb));
		assertEquals(403, refused._statusCode);
	}

	@Test
	void invitationsDeclinedCancelledAndFriendRemoved() throws Exception {
		String chloe = "chloe@example.com", denis = "denis@example.com";
		FriendsInvitesManager invites = AppComponents.getFriendsInvitesManager();
		IFriendsModuleRPC rpc = AppComponents.getFriendsModuleWebClient();
		logIn(_server, denis);
		logIn(_server, chloe);
		FoundFriend found = call((ok, fail) -> rpc.findFriendByEmail(denis, ok, fail));
		TestSupport.<Boolean>call((ok, fail) -> invites.inviteFriend(found, ok, fail));
		// The sent invitation is read from the manager's local list right after inviteFriend
		// succeeds. Cancelling it posts a removal event that carries the same object.
		Relationship sent = invites.getInvitationsList().getPendingInvitationsSent().get(0);
		// Assertions::fail as the error callback makes any reported error fail the test.
		invites.cancelSentPendingInvitation(sent, Assertions::fail);
		assertSame(sent, next(FriendsEvents.PendingInvitationRemovedEvent.class).getRemovedRelation());
		assertEquals(0, invites.getSentInvitationsCount());
		assertEquals(0, loadInvitations().getPendingInvitationsSentCount());

		TestSupport.<Boolean>call((ok, fail) -> invites.inviteFriend(found, ok, fail));
		logIn(_server, denis);
		Relationship received = loadInvitations().getPendingInvitationsReceived().get(0);
		// Declining sets the Relationship to REJECTED in place and posts that same object on the
		// friends bus.
		invites.declineReceivedPendingInvitation(received, Assertions::fail);
		assertSame(received, next(FriendsEvents.PendingInvitationAcceptedOrDeclinedEvent.class).getRelation());
		assertEquals(RelationshipStatus.REJECTED, received.getStatus());
		assertEquals(0, loadInvitations().getPendingInvitationsReceivedCount());

		// invited again after the refusal, Denis accepts; then Chloe removes him
		logIn(_server, chloe);
		assertTrue(TestSupport.<Boolean>call((ok, fail) -> invites.inviteFriend(found, ok, fail)));
		logIn(_server, denis);
		Relationship again = loadInvitations().getPendingInvitationsReceived().get(0);
		// Accepting returns Denis's friends, which is Chloe alone.
		assertEquals(1, TestSupport.<Collection<Friend>>call((ok, fail) -> invites.acceptReceivedPendingInvitation(again, ok, fail)).size());
		logIn(_server, chloe);
		// Removing returns Chloe's remaining friends, now none, and the reload shows no accepted
		// invitation left.
		assertEquals(0, TestSupport.<Collection<Friend>>call((ok, fail) -> rpc.removeFriend(found.getFriendId(), ok, fail)).size());
		assertEquals(0, loadInvitations().getAcceptedInvitations().size());
	}

	@Test
	void friendsModuleShowsAnInvitationSentBeforeTheLogIn() throws Exception {
		String emma = "emma@example.com", felix = "felix@example.com";
		logIn(_server, emma);
		logIn(_server, felix);
		// Emma, on her own computer, invites Felix; he logs in here again
		OKHttpClient emmasComputer = new OKHttpClient(PlatformFactory.getPlatformServices());
		Map<String, String> credentials = Map.of("email", emma, "accessCode", accessCode(_server, emma));
		await(cb -> emmasComputer.callWebApiAsync(WebAPI.LoginForm, credentials, cb));
		FoundFriend found = call((ok, fail) -> new FriendsModuleWebClient(emmasComputer).findFriendByEmail(felix, ok, fail));
		// The manager uses a new friends event bus, so events from Emma's invite never reach the
		// recorder on the program's friends bus.
		assertTrue(TestSupport.<Boolean>call((ok, fail) -> new FriendsInvitesManager(new FriendsEventBus(), emmasComputer, AppComponents.getAppEventBus()).inviteFriend(found, ok, fail)));
		// Logging Felix in again starts the module load that must list Emma's invitation.
		logIn(_server, felix);

		// the module's load at the log-in lists it among the received ones, and the FRIENDS tab shows the badge
		FriendsInvitesManager invites = AppComponents.getFriendsInvitesManager();
		// Polls until the list holds a received invitation and returns the first one.
		Relationship received = TestSupport.until(() -> onFx(() -> invites.getInvitationsList().getPendingInvitationsReceived().stream().findFirst().orElse(null)));
		assertEquals(found.getFriendId(), received.getIdCookInvited());
		Badge badge = onFx(() -> (Badge) tab("masterheader.tab.friends").getGraphic());
		assertTrue(badge.isVisible());
		// The badge shows the count of received invitations as text.
		assertEquals("1", badge.valueProperty().get());
	}

	private static List<String> titles(FriendsRecipeQueryResult result) {
		return result.getRecipes().stream().map(IRecipeForList::getTitle).collect(Collectors.toList());
	}

	/**
	 * Loads all invitations through the manager and blocks up to ten seconds; a reported failure
	 * makes get throw. Then it returns the manager's current list.
	 */
	private static com.teltevio.commons.friends.FriendsInvitationsList loadInvitations() throws Exception {
		FriendsInvitesManager invites = AppComponents.getFriendsInvitesManager();
		CompletableFuture<Void> loaded = new CompletableFuture<>();
		invites.loadAllInvitations(() -> loaded.complete(null), loaded::completeExceptionally);
		loaded.get(10, TimeUnit.SECONDS);
		return invites.getInvitationsList();
	}

	/**
	 * Polls the shared queue and discards events of other types until one of the wanted type
	 * arrives. Ten seconds with no event at all end the search with an AssertionError. A skipped
	 * event is lost to later calls.
	 */
	private static <T> T next(Class<T> type) throws InterruptedException {
		Object event;
		while ((event = _friendsEvents.poll(10, TimeUnit.SECONDS)) != null) {
			if (type.isInstance(event)) {
				return type.cast(event);
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	/**
	 * Turns a callback call around: the future completes with the exception passed to the error
	 * callback. If the success callback fires, the future fails with an AssertionError that names
	 * the unexpected result, and get throws.
	 */
	private static <T> Exception failure(BiConsumer<ICallback<T>, ICallback<Exception>> call) throws Exception {
		CompletableFuture<Exception> failure = new CompletableFuture<>();
		call.accept(result -> failure.completeExceptionally(new AssertionError("no failure: " + result)), failure::complete);
		return failure.get(10, TimeUnit.SECONDS);
	}
}
