package com.teltevio.desktop.utils;

import javafx.beans.Observable;
import javafx.beans.binding.DoubleBinding;

/**
 * Binding that adjusts the wrapped value so that effects drawn on pixels are not blurred.
 * 
 */
public class SnapDoubleBinding extends DoubleBinding
{
	private DoubleBinding _wrappedBinding;

	public SnapDoubleBinding(DoubleBinding wrappedBinding)
	{
		super.bind(wrappedBinding);
		_wrappedBinding = wrappedBinding;
	}

	@Override
	protected double computeValue()
	{
		// odd values are kept, other values are shifted by half a pixel
		// so that the effects are aligned and no extra blur.
		int val = (int) _wrappedBinding.get();
		// E.g. 7.3 truncates to 7, which is odd, so 7.3 comes back unchanged; 8.6 gives 7.5.
		// Negative odd values yield -1 here and are shifted as well.
		if (val % 2 == 1)
			return _wrappedBinding.get();
		return val - 0.5;
	}
	
}
