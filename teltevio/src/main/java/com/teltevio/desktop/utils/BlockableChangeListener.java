package com.teltevio.desktop.utils;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

/**
 * Change listener that can be switched off, so a value set by the program does not run the
 * reaction meant for the user's changes: setBlock(true), set the value, setBlock(false).
 */
public abstract class BlockableChangeListener<T> implements ChangeListener<T>
{
    private boolean _block;

    public abstract void onChanged(ObservableValue<? extends T> observable, T oldValue, T newValue);

    public void setBlock(boolean block)
    {
        _block = block;
    }

    @Override
    public void changed(ObservableValue<? extends T> observable, T oldValue, T newValue)
    {
        if (!_block)
        {
            onChanged(observable, oldValue, newValue);
        }
    }
}
