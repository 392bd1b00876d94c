/*
 * Static entry points for sharing the grocery list: emailing opens a modal dialog, while printing
 * loads the items asynchronously, renders them as HTML in an off-screen WebEngine and prints once
 * loading finishes.
 */
package com.teltevio.desktop.grocery;

import com.teltevio.clientcore.AppComponents;
import com.teltevio.commons.items.GroceryListItem;
import com.teltevio.desktop.JfxAppComponents;
import com.teltevio.desktop.email.EmailGroceryListDialog;

import java.util.List;

import javafx.application.Platform;
import javafx.concurrent.Worker;
import javafx.print.PrinterJob;
import javafx.scene.web.WebEngine;

public class GroceryListActions {
	public static void emailGroceryList() {
		EmailGroceryListDialog dlg = new EmailGroceryListDialog();
		dlg.showAndWait();
	}

	public static void printGroceryList() {
		AppComponents.getGroceryListManager().loadGroceryListItems(callbackValue -> {
			List<GroceryListItem> items = (List<GroceryListItem>) callbackValue;
			String text = GroceryListItem.toHtml(items);
			WebEngine webEngine = new WebEngine();
			// The listener is attached before loadContent so the SUCCEEDED transition is not
			// missed, and printing waits for it because the page must be rendered first.
			webEngine.getLoadWorker().stateProperty().addListener((observable, oldState, newState) -> {
				if (newState == Worker.State.SUCCEEDED) {
					Platform.runLater(() -> {
						PrinterJob printerJob = PrinterJob.createPrinterJob();
						// no printer available, or the user cancelled the print dialog
						if (printerJob == null || !printerJob.showPrintDialog(JfxAppComponents.getMainWindow().getWindow())) {
							return;
						}
						webEngine.print(printerJob);
						// Ending the job sends what was printed to the printer.
						printerJob.endJob();
					});
				}
			});
			webEngine.loadContent(text);
		});
	}
}
