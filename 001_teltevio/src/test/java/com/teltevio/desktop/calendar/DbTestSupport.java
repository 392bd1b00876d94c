package com.teltevio.desktop.calendar;

import com.teltevio.clientcore.AppComponents;
import com.teltevio.clientcore.data.ibatis.MyBatis;
import com.teltevio.commons.items.Recipe;
import com.teltevio.commons.utils.ICallback;
import com.teltevio.desktop.DesktopServicesConfig;

import java.nio.file.Files;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javafx.application.Platform;

import org.picocontainer.PicoCompositionException;

/**
 * The program's components (DesktopServicesConfig) over a new collection database, with the JavaFX
 * thread running.
 */
public class DbTestSupport {

	public static void openNewDatabase() throws Exception {
		try {
			Platform.startup(() -> {
			});
		} catch (IllegalStateException alreadyStarted) {
			// started by an earlier test
		}
		// closing a test's window must not end the JavaFX thread
		Platform.setImplicitExit(false);
		try {
			DesktopServicesConfig.init();
		} catch (PicoCompositionException alreadyConfigured) {
			// configured by an earlier test
		}
		MyBatis.init(Files.createTempDirectory("h6db").toString());
	}

	/** Calls an asynchronous manager method and waits for its callback. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static <T> T await(Consumer<ICallback> call) throws Exception {
		CompletableFuture<Object> result = new CompletableFuture<>();
		call.accept(result::complete);
		return (T) result.get(10, TimeUnit.SECONDS);
	}

	/** Runs work on the JavaFX thread and waits for it. */
	public static <T> T onFx(java.util.concurrent.Callable<T> work) throws Exception {
		CompletableFuture<T> result = new CompletableFuture<>();
		Platform.runLater(() -> {
			try {
				result.complete(work.call());
			} catch (Throwable e) {
				result.completeExceptionally(e);
			}
		});
		return result.get(10, TimeUnit.SECONDS);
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
}
