/*
 * Finds an ImageIO reader that claims the file's format, asks it for the size of image 0 and keeps
 * the two numbers. The setters only overwrite those numbers; nothing is read again.
 */
package com.teltevio.commons.utils;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * Width and height of a picture file, read from its header only.
 */
public class SimpleImageInfo {
   private int _width;
   private int _height;

   public SimpleImageInfo(File file) throws IOException {
      // createImageInputStream can return null when no stream provider accepts the file;
      // try-with-resources skips close for a null resource.
      try (ImageInputStream in = ImageIO.createImageInputStream(file)) {
         Iterator<ImageReader> readers = in == null ? null : ImageIO.getImageReaders(in);
         // A null stream and a format with no reader both end in the same IOException naming the
         // file.
         if (readers == null || !readers.hasNext()) {
            throw new IOException("Unsupported image format: " + file);
         }
         // Only the first matching reader is tried.
         ImageReader reader = readers.next();
         try {
            reader.setInput(in);
            // Index 0 is the first image in the file, e.g. the first frame of a multi-frame
            // picture.
            _width = reader.getWidth(0);
            _height = reader.getHeight(0);
         } finally {
            // Disposes the reader even when reading the size throws; the stream itself is closed
            // by the outer try.
            reader.dispose();
         }
      }
   }

   public int getWidth() {
      return _width;
   }

   public void setWidth(int width) {
      _width = width;
   }

   public int getHeight() {
      return _height;
   }

   public void setHeight(int height) {
      _height = height;
   }
}
