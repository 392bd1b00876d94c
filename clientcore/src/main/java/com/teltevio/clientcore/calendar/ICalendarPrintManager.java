package com.teltevio.clientcore.calendar;

import java.time.LocalDate;

/**
 * Prints the calendar or copies it to the clipboard.
 */
public interface ICalendarPrintManager {

	void printCalendar(CalendarContent calendarContent, LocalDate fromDate, LocalDate toDate) throws Exception;

	void copyCalendarToClipboard(CalendarContent calendarContent, LocalDate fromDate, LocalDate toDate) throws Exception;
}
