/*
 * Standalone JavaFX program that opens a 1000 by 1000 window holding a WebView, loads a fixed web
 * page and prints page alerts and engine errors to standard output.
 */
package com.teltevio.desktop;

import java.util.Locale;

import javafx.application.Application;
import javafx.scene.Scene;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;
import javafx.stage.Stage;

public class WebBrowserTest extends Application {

	@Override
	public void start(Stage primaryStage) {
		// Sets the JVM-wide default locale to English Canada before the web view is created.
		Locale.setDefault(Locale.CANADA);

		WebView browser = new WebView();
		WebEngine webEngine = browser.getEngine();

		webEngine.setOnAlert(event -> System.out.println((String)event.getData()));

		webEngine.setOnError(event -> {
			System.out.println("err");
			System.out.println(event.getMessage());
		});
		webEngine.load("http://www.google.com");

		Scene scene = new Scene(browser, 1000, 1000);

		primaryStage.setScene(scene);
		primaryStage.show();
	}

	public static void main(String[] args) {
		launch(args);
	}
}
