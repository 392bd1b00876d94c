package com.teltevio.commons.utils;

import java.time.Duration;
import java.time.format.DateTimeParseException;

/**
 * Formats a stored time value for display: an ISO-8601 duration ("PT1H30M") becomes "1 h 30 min";
 * any other text is returned unchanged.
 */
public class DurationFormatter {

   public static String format(String timeValue) {
      if (timeValue == null || !timeValue.startsWith("P")) {
         return timeValue;
      }
      Duration duration;
      try {
         duration = Duration.parse(timeValue);
      } catch (DateTimeParseException e) {
         return timeValue;
      }
      long hours = duration.toHours();
      int minutes = duration.toMinutesPart();
      if (hours == 0) {
         return minutes + " min";
      }
      return minutes == 0 ? hours + " h" : hours + " h " + minutes + " min";
   }
}
