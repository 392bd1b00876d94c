package com.teltevio.commons.utils;

import java.time.LocalDate;
import java.time.chrono.IsoChronology;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.FormatStyle;
import java.util.Locale;

/**
 * Localized date texts for headers and subjects.
 */
public class DateFormatters {

   public static String formatLongDate(LocalDate date, Locale locale) {
      return DateTimeFormatter.ofLocalizedDate(FormatStyle.LONG).withLocale(locale).format(date);
   }

   /**
    * The locale's long date pattern with the year and its separators removed, e.g. "MMMM d" or "d MMMM".
    */
   public static String getYearlessDatePattern(Locale locale) {
      String pattern = DateTimeFormatterBuilder.getLocalizedDateTimePattern(FormatStyle.LONG, null, IsoChronology.INSTANCE, locale);
      return pattern.replaceAll("[^\\p{L}']*y+[^\\p{L}']*", " ").trim();
   }

   /**
    * "from - to" in the default locale, the year given once when both dates share it.
    */
   public static String formatRange(LocalDate from, LocalDate to) {
      Locale locale = Locale.getDefault();
      String fromText = from.getYear() == to.getYear()
            ? DateTimeFormatter.ofPattern(getYearlessDatePattern(locale), locale).format(from)
            : formatLongDate(from, locale);
      return fromText + " - " + formatLongDate(to, locale);
   }
}
