/*
 * A combo control that lists paper sizes, filled either from a list the caller supplies or from
 * the named media sizes a print service supports. It then selects the service default, or else the
 * first entry. The closed control shows the chosen size's name in one reused label, and the popup
 * shows each entry's name through its own cell.
 */
package com.teltevio.desktop.printing;

import com.teltevio.desktop.controls.CDRCombo;

import java.util.List;

import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;

import javax.print.PrintService;
import javax.print.attribute.standard.Media;
import javax.print.attribute.standard.MediaSizeName;

/**
 * A control to select paper sizes for a given printer.
 */
public class PaperSizeSelector extends CDRCombo<PaperSize>
{
  private Label _selectedPaperLabel = new Label();

  public PaperSizeSelector()
  {
    // The same label is returned on every call and is relabelled from the current value, showing
    // an empty string when nothing is selected.
    setSelectedItemCellFactory((listView) ->
    {
      PaperSize paperSize = getValue();

      if (paperSize != null)
      {
        _selectedPaperLabel.setText(paperSize.getName());
      }
      else
      {
        _selectedPaperLabel.setText("");
      }

      return _selectedPaperLabel;
    });

    setListCellFactory((listView) -> new PaperSizeCell());
  }

  public void setPaperSizes(PaperSize selection, List<PaperSize> paperSizes)
  {
    getItems().setAll(paperSizes);
    // Selection goes by value, and since PaperSize equality uses the media name, an equal instance
    // already in the list counts as a match.
    getSelectionModel().select(selection);
  }

  public void loadPaperSizesForPrinter(PrintService printer)
  {
    getItems().clear();

    Media defaultPaper = (Media)printer.getDefaultAttributeValue(Media.class);
    Media[] res = (Media[])printer.getSupportedAttributeValues(Media.class, null, null);

    // Supported values can include media that are not size names, such as trays; only
    // MediaSizeName entries become items, and a null array is treated as empty.
    for (Media media : res != null ? res : new Media[0])
    {
      if (media instanceof MediaSizeName)
      {
        MediaSizeName msn = (MediaSizeName)media;
        getItems().add(new PaperSize(msn));
      }
    }

    // Fall back to the first supported size when the default isn't a named size.

    PaperSize defaultPaperSize = null;

    if (defaultPaper instanceof MediaSizeName)
    {
      // This is a fresh instance rather than one from the list, but name-based equality lets the
      // selection match the listed entry.
      defaultPaperSize = new PaperSize((MediaSizeName)defaultPaper);
    }

    // With no named default and an empty list, the selection is made with null.
    if (defaultPaperSize == null && getItems().size() > 0)
    {
      defaultPaperSize = getItems().get(0);
    }

    getSelectionModel().select(defaultPaperSize);
  }

  private static class PaperSizeCell extends ListCell<PaperSize>
  {
    @Override
    protected void updateItem(PaperSize item, boolean empty)
    {
      super.updateItem(item, empty);

      // Cells are reused, so an empty cell must clear any text and graphic left over from an
      // earlier item.
      if (empty)
      {
        setText(null);
        setGraphic(null);
      }
      else
      {
        setText(item.getName());
      }
    }
  }
}
