package com.teltevio.commons.utils;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

/**
 * Converts between java.util.Date (java.sql.Date included) and LocalDate in the default time zone.
 * Null gives null.
 */
public class DateConversion {

   public static LocalDate utilDateToLocalDate(Date date) {
      if (date == null) return null;
      // java.sql.Date.toInstant() throws, so go through the milliseconds.
      return Instant.ofEpochMilli(date.getTime()).atZone(ZoneId.systemDefault()).toLocalDate();
   }

   public static Date localDateToUtilDate(LocalDate localDate) {
      if (localDate == null) return null;
      return new Date(localDate.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli());
   }
}
