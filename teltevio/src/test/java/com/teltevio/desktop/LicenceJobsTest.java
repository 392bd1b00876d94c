/*
 * Starts the program through MainApp.main against a StandInServer, with a trial first launched 40
 * days and 12 hours earlier and a platform that queues browser launches. At startup the program
 * shows a LicenceDialog, which all tests share as _gate. Tests without @Order take JUnit's default
 * order value, which is below Integer.MAX_VALUE, so they all run before the last test. That last
 * test closes the gate, and the program quits.
 */
package com.teltevio.desktop;

import com.teltevio.clientcore.AppComponents;
import com.teltevio.clientcore.AppConfig;
import com.teltevio.clientcore.AppConfigValues;
import com.teltevio.clientcore.PlatformFactory;
import com.teltevio.clientcore.services.ILicenceManager;
import com.teltevio.stubs.server.StandInServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.prefs.Preferences;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.event.ActionEvent;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import static com.teltevio.desktop.TestSupport.onFx;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The licence jobs: the program started by MainApp.main with a trial whose first launch was 40
 * days ago, against the stand-in server (which refuses every key). Browser launches are kept, not
 * opened.
 * The last test closes the gate's dialog, which quits the program.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class LicenceJobsTest {

	/**
	 * Holds the program's home and the server's data.
	 */
	@TempDir
	static Path _dir;

	private static StandInServer _server;
	private static BlockingQueue<String> _browser;
	private static LicenceDialog _gate;

	@BeforeAll
	static void startWithExpiredTrial() throws Exception {
		// The server starts first so that its port is already in the teltevio.server property when
		// the program starts.
		_server = TestSupport.startServer(_dir.resolve("server"));
		System.setProperty("user.home", _dir.toString());
		Files.createDirectories(_dir.resolve("Library"));
		// Must run before the config is loaded and the program launched, because it replaces the
		// platform that PlatformFactory hands out.
		_browser = TestSupport.browserLaunches();
		AppConfigValues config = PlatformFactory.getPlatformServices().loadAppConfigValues();
		// 40 × 24 + 12 = 972 hours back. With this date, the tests read -9 remaining trial days.
		config.firstLaunchDate = System.currentTimeMillis() - TimeUnit.HOURS.toMillis(40 * 24 + 12);
		PlatformFactory.getPlatformServices().saveAppConfigValues(config);

		TestSupport.launchProgram();
		// Waits up to 30 s for the dialog that the expired trial opens at start.
		_gate = shown(LicenceDialog.class);
	}

	@AfterAll
	static void stop() {
		_server.stop();
	}

	@Test
	void refusedKeyLeavesTheTrialAsItWas() throws Exception {
		ILicenceManager licence = AppComponents.getLicenceManager();
		Preferences prefs = Preferences.userRoot().node("h2lib");
		String stored = prefs.get("h2lib-presets", null) + prefs.get("prefs", null);
		long days = licence.getTrialDaysRemaining();

		onFx(() -> {
			List<Node> fields = List.copyOf(_gate.getScene().getRoot().lookupAll(".text-field"));
			((TextField) fields.get(0)).setText("paul@example.com");
			((TextField) fields.get(1)).setText("ABCDE 12345\tABCDE 12345\n");
			// The Save button is found by its localized text.
			button(_gate.getScene().getRoot(), R.text("licencedialog.save")).fire();
			return null;
		});
		// The refused key brings up a warning whose root is a DialogPane; shown finds it through
		// its scene root.
		DialogPane warning = shown(DialogPane.class);
		assertEquals(R.text("licencemanager.pleasentervalidkey"), warning.getContentText());
		onFx(() -> {
			((Button) warning.lookupButton(ButtonType.OK)).fire();
			return null;
		});

		assertFalse(licence.isRegistered());
		assertEquals(-9, days);
		assertEquals(days, licence.getTrialDaysRemaining());
		assertTrue(licence.isTrialExpired());
		assertEquals(stored, prefs.get("h2lib-presets", null) + prefs.get("prefs", null));
		// After the refusal the gate is still open and its text field is still editable.
		assertTrue(onFx(() -> _gate.isShowing() && !_gate.getScene().getRoot().lookup(".text-field").isDisabled()));
	}

	@Test
	void buyAndHelpLinksHandTheirPagesToTheBrowser() throws Exception {
		// The browser URLs are the server's pages, built from its port.
		String site = "http://localhost:" + _server.getPort();
		onFx(() -> {
			// The main window's buy button fires first, then each link of the gate in order, so
			// the queue receives /buy, /buy, /support.
			button(JfxAppComponents.getMainWindow(), R.text("mainwindow.buynow")).fire();
			links(_gate.getScene().getRoot()).forEach(Hyperlink::fire);
			return null;
		});
		assertEquals(site + "/buy", _browser.poll(5, TimeUnit.SECONDS));
		assertEquals(site + "/buy", _browser.poll(5, TimeUnit.SECONDS));
		assertEquals(site + "/support", _browser.poll(5, TimeUnit.SECONDS));
	}

	@Test
	void aboutBoxShowsTheTrialAndLinksToSupport() throws Exception {
		// The action is called from the test thread; the dialog it opens is found by polling.
		GlobalActions.ABOUT_ACTION.handle(new ActionEvent());
		Parent root = shown(AboutDialog.class).getScene().getRoot();
		String status = onFx(() -> ((Label) root.lookup(".bold")).getText());
		assertTrue(status.startsWith(R.text("global.soft_name") + " " + AppConfig.LATEST_CODE_VERSION));
		// For example, "... (-9" followed by the localized remaining-days text.
		assertTrue(status.endsWith(R.text("licencemanager.trial") + " (-9" + R.text("licencemanager.remaindays")));

		onFx(() -> {
			links(root).forEach(Hyperlink::fire);
			// The about box is hidden so it does not stay open for the later tests.
			root.getScene().getWindow().hide();
			return null;
		});
		assertEquals("http://localhost:" + _server.getPort() + "/support", _browser.poll(5, TimeUnit.SECONDS));
	}

	@Test
	@Order(Integer.MAX_VALUE)
	void expiredTrialOpensTheLicenceDialogAndClosingItQuits() throws Exception {
		// The gate is still open after the other tests have run.
		assertTrue(onFx(() -> _gate.isShowing()));
		onFx(() -> {
			_gate.cancelDialog();
			return null;
		});
		// Polls until the program reports that it is quitting, for up to 30 s.
		TestSupport.until(() -> MainApp._isQuitting);
	}

	/** The first window of the type, or window whose scene's root is of the type, shown within 30 s. */
	private static <T> T shown(Class<T> type) throws Exception {
		// Checks every window and also each window's scene root, so a DialogPane root is found as
		// well. The null result keeps until polling.
		return TestSupport.until(() -> onFx(() -> Window.getWindows().stream().flatMap(w -> Stream.of(w, w.getScene().getRoot()))
				.filter(type::isInstance).map(type::cast).findFirst().orElse(null)));
	}

	private static Button button(Parent root, String text) {
		// Picks the first button whose text matches exactly, and throws when there is none.
		return root.lookupAll(".button").stream().map(n -> (Button) n).filter(b -> text.equals(b.getText())).findFirst().orElseThrow();
	}

	/** The links of the HyperlinkLabels under root, in their order. */
	private static List<Hyperlink> links(Parent root) {
		// Takes the first .hyperlink inside each .hyperlink-label node.
		return root.lookupAll(".hyperlink-label").stream().map(n -> (Hyperlink) ((Parent) n).lookup(".hyperlink")).collect(Collectors.toList());
	}
}
