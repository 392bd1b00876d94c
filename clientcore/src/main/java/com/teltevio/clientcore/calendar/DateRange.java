package com.teltevio.clientcore.calendar;

import java.time.LocalDate;

/**
 * A range of days (both ends included) with the day the user selected in it.
 */
public class DateRange {

	private final LocalDate _selectedDate;

	private final LocalDate _from;

	private final LocalDate _to;

	public DateRange(LocalDate selectedDate, LocalDate from, LocalDate to) {
		_selectedDate = selectedDate;
		_from = from;
		_to = to;
	}

	public LocalDate getSelectedDate() {
		return _selectedDate;
	}

	public LocalDate getFrom() {
		return _from;
	}

	public LocalDate getTo() {
		return _to;
	}

	/**
	 * True when the other range covers the same days; false for null.
	 */
	public boolean isSameRange(DateRange other) {
		return other != null && _from.equals(other._from) && _to.equals(other._to);
	}
}
