package com.teltevio.commons.utils;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Directory helpers.
 */
public class DirUtils {

   /**
    * A destination directory that can't be used; the message is shown to the user.
    */
   public static class InvalidDestinationException extends Exception {
      public InvalidDestinationException(String message) {
         super(message);
      }
   }

   public static boolean isDirEmpty(Path dir) throws IOException {
      try (DirectoryStream<Path> entries = Files.newDirectoryStream(dir)) {
         return !entries.iterator().hasNext();
      }
   }
}
