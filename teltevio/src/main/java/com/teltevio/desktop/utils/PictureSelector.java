package com.teltevio.desktop.utils;

import com.teltevio.desktop.R;

import java.io.File;

import javafx.stage.FileChooser;
import javafx.stage.Window;

/**
 * Static methods for selecting a picture on disk.
 * 
 */
public class PictureSelector
{
    public interface IPicSelectedListener
    {
        /**
         * pastedFromClipboard is true for a file made from the clipboard image and false for a
         * file chosen on disk.
         */
        public void onPicSelected(File fileSelected, boolean pastedFromClipboard);
    }

    public static void selectPictureOnDisk(Window parent, IPicSelectedListener selectionListener)
    {
        FileChooser fileChooser = new FileChooser();

        // Set title and extension filter
        fileChooser.setTitle(R.text("utilspictureselector.selecttitle"));
        fileChooser.getExtensionFilters().addAll(new FileChooser.ExtensionFilter("Images", "*.png", "*.jpg", "*.jpeg"));

        // Show open file dialog
        File file = fileChooser.showOpenDialog(parent);
        // Cancelling the dialog yields null, and the listener is then not called at all.
        if (file != null)
        {
            selectionListener.onPicSelected(file, false);
        }
    }

    /**
     * Gets a picture file from the clipboard and calls back the onPicSelected event.
     */
    public static void pastePicture(IPicSelectedListener selectionListener) throws Exception
    {
        File tempFile = ClipboardImageHandler.getImageFile();
        // No callback when the clipboard gives no image file. Errors while reading it propagate to
        // the caller.
        if (tempFile != null)
        {
            selectionListener.onPicSelected(tempFile, true);
        }
    }

}
