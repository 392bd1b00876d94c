package com.teltevio.desktop.utils;

/**
 * Mutable rectangle used while laying out children: the fields are set one by one as the sizes
 * become known.
 */
public class BoundsVal
{
    public double x, y, w, h;

    public BoundsVal(double x, double y, double w, double h)
    {
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
    }

    public double getMaxX()
    {
        return x + w;
    }
}
