/*
 * Wraps SimpleImageInfo so callers get width and height as a JavaFX Dimension2D; failures reach
 * the caller as IOException.
 */
package com.teltevio.commons.utils;

import java.io.File;
import java.io.IOException;

import javafx.geometry.Dimension2D;

/**
 * Reads a picture's dimensions without decoding it.
 */
public class ImageSizeReader {

   public static Dimension2D read(File file) throws IOException {
      SimpleImageInfo info = new SimpleImageInfo(file);
      return new Dimension2D(info.getWidth(), info.getHeight());
   }
}
