/*
 * Wraps a standard print media size name and looks up its physical dimensions once, in the
 * constructor. Width and height are reported in inches or millimetres, while equality and hashing
 * use the name alone.
 */
package com.teltevio.desktop.printing;

import javax.print.attribute.standard.MediaSize;
import javax.print.attribute.standard.MediaSizeName;

/**
 * A named paper size, e.g., A4.
 */
public class PaperSize
{
  private MediaSizeName _mediaSizeName;
  private MediaSize _mediaSize;

  public PaperSize(MediaSizeName mediaSizeName)
  {
    _mediaSizeName = mediaSizeName;
    // The lookup result is cached here. A name with no registered size leaves it null, and only
    // the four dimension getters read it.
    _mediaSize = MediaSize.getMediaSizeForName(_mediaSizeName);
  }

  public String getName()
  {
    return _mediaSizeName.toString();
  }

  public double getWidthInches()
  {
    return _mediaSize.getX(MediaSize.INCH);
  }

  public double getHeightInches()
  {
    return _mediaSize.getY(MediaSize.INCH);
  }

  public double getWidthMm()
  {
    return _mediaSize.getX(MediaSize.MM);
  }

  public double getHeightMm()
  {
    return _mediaSize.getY(MediaSize.MM);
  }

  /**
   * Two instances with the same media name are equal even though each did its own lookup, so a
   * newly built instance can match one already held in a list.
   */
  @Override
  public boolean equals(Object o)
  {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    PaperSize paperSize = (PaperSize)o;

    return _mediaSizeName.equals(paperSize._mediaSizeName);
  }

  @Override
  public int hashCode()
  {
    return _mediaSizeName.hashCode();
  }

  public MediaSizeName getMediaSizeName()
  {
    return _mediaSizeName;
  }
}
