package com.teltevio.commons.items.rest;

/**
 * A REST result carrying a single boolean.
 */
public class BooleanResult extends RestResult
{
    private boolean result;

    public boolean getResult()
    {
        return result;
    }

    public void setResult(boolean result)
    {
        this.result = result;
    }
}
