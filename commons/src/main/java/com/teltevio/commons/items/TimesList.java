/*
 * Holds a recipe's time fields as label/value pairs. It is built only through the static
 * factories, which produce four fields that are empty, standard or supplied by the caller.
 * Standard fields store short codes as labels, and getTimeLabel maps those codes to display text
 * through CommonsRes. Values are read and written by index or by standard code.
 */
package com.teltevio.commons.items;

import com.teltevio.commons.CommonsRes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TimesList
{
	/**
	 * Nominal field count; the factories create this many, but setStandardTime can append more.
	 */
	public final static int NBR_MAX_TIME_FIELDS = 4;

	public enum StandardTimes
	{
		PREP_TIME("PT"),
		COOK_TIME("CT"),
		COOL_TIME("CLT"),
		MARIN_TIME("MT");
		
		/**
		 * Short code stored as a field's label in place of translated text.
		 */
		private String _code;
		public final static StandardTimes[] _values = values();

		StandardTimes(String code)
		{
			_code = code;
		}
	}
	
	private List<LabelValuePair> _times = new ArrayList<LabelValuePair>(NBR_MAX_TIME_FIELDS);

	private TimesList()
	{
	}

	public static TimesList with(List<LabelValuePair> times)
	{
		// Exactly four pairs are required; the list passed in is stored as given, not copied.
		if(times == null || times.size() != NBR_MAX_TIME_FIELDS)
		{
			throw new IllegalArgumentException("TimesList expected " + NBR_MAX_TIME_FIELDS + " time fields.");
		}
	
		TimesList timesList = new TimesList();
		timesList._times = times;
		return timesList;
	}
	
	public static TimesList withEmptyTimeFields()
	{
		TimesList timesList = new TimesList();
		createEmptyTimeFields(timesList);
		return timesList;
	}

	public static TimesList withStandardTimeFields()
	{
		TimesList timesList = new TimesList();
		createStandardTimeFields(timesList);
		return timesList;
	}

	public static TimesList withStandardTimeFields(String prepTime, String cookTime, String marinadeTime, String coolTime)
	{
		TimesList timesList = new TimesList();
		createStandardTimeFields(timesList, prepTime, cookTime, marinadeTime, coolTime);
		return timesList;
	}

	private static void createEmptyTimeFields(TimesList timesList)
	{
		timesList._times.clear();
		for(int i = 0; i < NBR_MAX_TIME_FIELDS; i++)
		{
			timesList._times.add(new LabelValuePair());
		}
	}

	private static void createStandardTimeFields(TimesList timesList)
	{
		createStandardTimeFields(timesList, "", "", "", "");
	}

	private static void createStandardTimeFields(TimesList timesList, String prepTime, String cookTime, String marinadeTime, String coolTime)
	{
		timesList._times.clear();
		// The fields are stored in the order prep, cook, marinade, cool, which differs from the
		// enum's declaration order.
		timesList._times.add(new LabelValuePair(StandardTimes.PREP_TIME._code, prepTime));
		timesList._times.add(new LabelValuePair(StandardTimes.COOK_TIME._code, cookTime));
		timesList._times.add(new LabelValuePair(StandardTimes.MARIN_TIME._code, marinadeTime));
		timesList._times.add(new LabelValuePair(StandardTimes.COOL_TIME._code, coolTime));
	}

	public boolean hasTimes()
	{
		for(LabelValuePair labelValuePair: _times)
		{
			if(labelValuePair.hasValue())
			{
				return true;
			}
		}
		return false;
	}

	public List<LabelValuePair> getTimes()
	{
		// A read-only view; changes to the pairs it contains still show in this list.
		return Collections.unmodifiableList(_times);
	}

	public void setTimeField(int ndx, String label, String value)
	{
		// Only the upper bound is checked; a negative index reaches List.set and throws
		// IndexOutOfBoundsException.
		if(ndx >= NBR_MAX_TIME_FIELDS)
		{
			throw new RuntimeException("4 time fields allowed.");
		}
		_times.set(ndx, new LabelValuePair(label, value));
	}

	/**
	 * Reverses getTimeLabel: it maps a translated label back to its code and returns the label
	 * unchanged when no translation matches.
	 */
	private static String toDefaultTimeCode(String label)
	{
		for(StandardTimes st: StandardTimes._values)
		{
			if(CommonsRes.text("standardtime." + st._code).equals(label))
			{
				return st._code;
			}
		}
		return label;
	}

	public static String getTimeLabel(String labelValue)
	{
		// Codes map to translated text; any other label, such as a custom one, is returned as is.
		if(labelValue == null) return null;

		for(StandardTimes st: StandardTimes._values)
		{
			if(st._code.equals(labelValue))
			{
				return CommonsRes.text("standardtime." + st._code);
			}
		}
		return labelValue;
	}

	public String getStandardTime(StandardTimes standardTime)
	{
		for(LabelValuePair time: _times)
		{
			if(time.getLabel().equals(standardTime._code)) return time.getValue();
		}
		return null;
	}

	public void setStandardTime(StandardTimes standardTime, String val)
	{
		for(LabelValuePair time: _times)
		{
			if(time.getLabel().equals(standardTime._code))
			{
				time.setValue(val);
				return;
			}
		}
		// If no field has the code, a new pair is appended, which can take the list past four
		// entries.
		_times.add(new LabelValuePair(standardTime._code, val));
	}

	public StringBuilder asRawText(StringBuilder builder)
	{
		// Values are appended with no separator, and fields without a value are skipped.
		for(LabelValuePair lvp: _times)
		{
			if(lvp.hasValue())
			{
				builder.append(lvp.getValue());
			}
		}
		return builder;
	}
}
