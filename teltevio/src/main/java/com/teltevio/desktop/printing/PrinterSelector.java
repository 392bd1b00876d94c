/*
 * Lists the system's print services in a combo and shows each printer's name with a printer icon,
 * both in the drop-down and in the selected-value area. Items are loaded once at construction;
 * after that, each polling round replaces them on the FX thread when the count changes.
 */
package com.teltevio.desktop.printing;

import com.teltevio.desktop.controls.CDRCombo;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIcon;
import de.jensd.fx.glyphs.materialdesignicons.utils.MaterialDesignIconFactory;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.stage.Window;
import javafx.stage.WindowEvent;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;

/**
 * Combo of print services, refreshed by polling every 3 seconds while its window is showing.
 */
public class PrinterSelector extends CDRCombo<PrintService>
{
	/**
	 * One label is reused for the selected-value area, and the factory rewrites its text and icon
	 * on each call.
	 */
	private Label _selectedPrinterLabel = new Label();

	public PrinterSelector()
	{
		PrintService[] printers = PrintServiceLookup.lookupPrintServices(null, null);

		setSelectedItemCellFactory(ignored -> {
			PrintService printer = getValue();
			if( printer != null )
			{
				_selectedPrinterLabel.setText(printer.getName());
				_selectedPrinterLabel.setGraphic(MaterialDesignIconFactory.get().createIcon(MaterialDesignIcon.PRINTER, "24px"));
			}
			else
			{
				// With nothing selected, it shows the prompt text and no icon.
				_selectedPrinterLabel.setText(getPromptText());
				_selectedPrinterLabel.setGraphic(null);
			}
			return _selectedPrinterLabel;
		});
		setListCellFactory(listView -> new PrinterCell());
		getItems().addAll(printers);

		// Every showing of the dialog's window starts a poller. Each poller ends once the window
		// hides or the control leaves its scene, after at most one more sleep.
		sceneProperty().addListener((ChangeListener<Scene>) (observable, oldValue, scene) -> {
			// Scenes not yet in a window are skipped, so the handler is attached only once the
			// control is placed in a window.
			if( scene == null || scene.getWindow() == null )
				return;
			Window window = scene.getWindow();
			window.addEventHandler(WindowEvent.WINDOW_SHOWN, shown -> {

				Thread monitorPrintersThread = new Thread(() -> {
					while( getScene() == scene && window.isShowing() )
					{
						try
						{
							Thread.sleep(3000);
						}
						catch( InterruptedException ignored )
						{
						}

						Platform.runLater(() -> {
							// Both lookups run on the FX thread, inside runLater.
							PrintService[] updatedPrinters = PrintServiceLookup.lookupPrintServices(null, null);
							// A printer was added/removed...

							if( getItems().size() != updatedPrinters.length )
							{
								// Changes are detected by count alone: two printers becoming three
								// reloads the list, while one printer replaced by another keeps
								// the count at two and leaves the list as it is.
								getItems().setAll(updatedPrinters);

								// Get the default o/s Printer
								PrintService defaultPrinter = PrintServiceLookup.lookupDefaultPrintService();

								// Without a default printer, the selection is left as setAll left
								// it.
								if( defaultPrinter != null )
								{
									getSelectionModel().select(defaultPrinter);
								}
							}
						});

					}
				}, "monitorPrinters");
				monitorPrintersThread.setDaemon(true);
				monitorPrintersThread.start();
			});
		});
	}

	/**
	 * Empty cells are cleared because ListView reuses its cells for different rows.
	 */
	private static class PrinterCell extends ListCell<PrintService>
	{
		@Override
		protected void updateItem(PrintService item, boolean empty)
		{
			super.updateItem(item, empty);
			if( empty )
			{
				setText(null);
				setGraphic(null);
			}
			else
			{
				setText(item.getName());
				setGraphic(MaterialDesignIconFactory.get().createIcon(MaterialDesignIcon.PRINTER, "24px"));
			}
		}
	}
}
