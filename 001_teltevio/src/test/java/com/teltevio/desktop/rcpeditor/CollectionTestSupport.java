package com.teltevio.desktop.rcpeditor;

import com.teltevio.clientcore.AppComponents;
import com.teltevio.clientcore.AppConfig;
import com.teltevio.clientcore.ICollectionManager;
import com.teltevio.clientcore.Logger;
import com.teltevio.clientcore.PlatformFactory;
import com.teltevio.clientcore.data.ibatis.MyBatis;
import com.teltevio.commons.items.Recipe;
import com.teltevio.desktop.DesktopServicesConfig;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;

import javax.imageio.ImageIO;

import org.picocontainer.PicoCompositionException;

/**
 * The program's parts started as MainApp.start starts them, with a new collection open, for tests
 * that need a display (xvfb-run).
 */
public class CollectionTestSupport {

	public static void openNewCollection() throws Exception {
		try {
			Platform.startup(() -> {
			});
		} catch (IllegalStateException alreadyStarted) {
			// started by an earlier test
		}
		// Closing a test's last window must not end the toolkit for the next tests.
		Platform.setImplicitExit(false);
		Path home = Files.createTempDirectory("h9home");
		if (AppConfig.get() == null) {
			System.setProperty("user.home", home.toString());
			Files.createDirectories(home.resolve("Library"));
			PlatformFactory.getPlatformServices();
			Logger.init();
			AppConfig.init();
		}
		try {
			DesktopServicesConfig.init();
		} catch (PicoCompositionException alreadyConfigured) {
			// configured by an earlier test
		}
		ICollectionManager manager = AppComponents.getCollectionManager();
		if (manager.getCurrentCollectionDirs() == null) {
			manager.createNewCollection("collection", home.toFile());
			long end = System.currentTimeMillis() + 60_000;
			while (manager.getCurrentCollectionDirs() == null && System.currentTimeMillis() < end) {
				Thread.sleep(100);
			}
		}
	}

	/** Writes a small picture at the given path. */
	public static File writePicture(String path) throws Exception {
		File file = new File(path);
		file.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", file);
		return file;
	}

	public static String picturesDir() {
		return AppComponents.getCollectionManager().getCurrentCollectionDirs().getRecipePicturesDir();
	}

	public static Recipe addRecipe(String title) throws Exception {
		Recipe recipe = new Recipe();
		recipe.setTitle(title);
		recipe.setEntityId(UUID.randomUUID());
		MyBatis.inSession(() -> {
			AppComponents.getRecipeDAO().insertRecipe(recipe);
			return null;
		});
		return recipe;
	}

	/** Runs work on the JavaFX thread and waits for it. */
	public static <T> T onFx(Callable<T> work) throws Exception {
		CompletableFuture<T> result = new CompletableFuture<>();
		Platform.runLater(() -> {
			try {
				result.complete(work.call());
			} catch (Throwable e) {
				result.completeExceptionally(e);
			}
		});
		return result.get(30, TimeUnit.SECONDS);
	}
}
