package com.teltevio.commons.utils;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

/**
 * Clean-up of legacy XML text.
 */
public class XMLUtils {

   /**
    * Drops every character outside the XML 1.0 Char production.
    */
   public static String removeInvalidXMLCharacters(String text) {
      if (text == null) return null;
      StringBuilder builder = new StringBuilder(text.length());
      text.codePoints()
            .filter(c -> c == 0x9 || c == 0xA || c == 0xD || (c >= 0x20 && c <= 0xD7FF)
                  || (c >= 0xE000 && c <= 0xFFFD) || (c >= 0x10000 && c <= 0x10FFFF))
            .forEach(builder::appendCodePoint);
      return builder.toString();
   }

   /**
    * Strips the tags: each element's text becomes a line, blank lines are dropped.
    */
   public static String removeXMLMarkups(String text) {
      if (text == null) return null;
      return Arrays.stream(text.replaceAll("<[^>]*>", "\n").split("\n"))
            .map(String::trim)
            .filter(StringUtils::isNotEmpty)
            .collect(Collectors.joining("\n"));
   }
}
