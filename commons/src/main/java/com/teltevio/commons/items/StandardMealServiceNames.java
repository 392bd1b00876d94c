/*
 * Defines four meal courses, each paired with a fixed integer code. The code is used both to look
 * a constant up again and to build the resource key for its display name.
 */
package com.teltevio.commons.items;

import com.teltevio.commons.CommonsRes;

public enum StandardMealServiceNames
{
	APPETIZER(0),
	SOUP(1),
	MAIN_COURSE(2),
	DESSERT(3);
	
	private int _val;
	public static final StandardMealServiceNames[] _values = values();
	
	StandardMealServiceNames(int val)
	{
		_val = val;
	}
	
	public int getValue()
	{
		return _val;
	}
	
	public static StandardMealServiceNames fromValue(int value)
	{
		// Linear search over the cached values array; an unknown code such as 7 finds no match and
		// returns null.
		for(StandardMealServiceNames m: _values)
		{
			if(m.getValue() == value) return m;
		}
		return null;
	}
	
	public String getName()
	{
		// Builds the key from the numeric code, so SOUP looks up "servicename1".
		return CommonsRes.text("servicename" + _val);
	}
}
