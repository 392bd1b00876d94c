/*
 * Holds a labelled set of page margins in millimetres, together with a static list of four preset
 * margins that are equal on all sides. The presets are built from inch values, and getDefault
 * picks one of them by its position in the list.
 */
package com.teltevio.desktop.printing;

import com.teltevio.desktop.R;

import java.util.ArrayList;
import java.util.List;

import javafx.geometry.Insets;

/**
 * A set of margins, all in millimetres.
 */
public class PageMargins
{
  public static final List<PageMargins> MARGINS = new ArrayList<>(4);

  /**
   * Each preset is converted from inches to millimetres, so narrow is 0.25 × 25.4 = 6.35 mm on
   * every side.
   */
  static
  {
    MARGINS.add(new PageMargins(R.text("print.margin.none"), new Insets(inchesToMM(0.00))));
    MARGINS.add(new PageMargins(R.text("print.margin.narrow"), new Insets(inchesToMM(0.25))));
    MARGINS.add(new PageMargins(R.text("print.margin.normal"), new Insets(inchesToMM(0.50))));
    MARGINS.add(new PageMargins(R.text("print.margin.wide"), new Insets(inchesToMM(0.75))));
  }
  private static double inchesToMM(double inches)
  {
    return inches * 25.4;
  }

  private final String _description;
  private final Insets _marginsInMM;

  public PageMargins(String description, Insets marginsInMM)
  {
    _description = description;
    _marginsInMM = marginsInMM;
  }

  @Override
  public String toString()
  {
    return _description;
  }

  public double getTopMM()
  {
    return _marginsInMM.getTop();
  }

  public double getRightMM()
  {
    return _marginsInMM.getRight();
  }

  public double getBottomMM()
  {
    return _marginsInMM.getBottom();
  }

  public double getLeftMM()
  {
    return _marginsInMM.getLeft();
  }

  /**
   * Index 2 is the normal preset, 0.5 inch or 12.7 mm per side, so this depends on the insertion
   * order in the static block above.
   */
  public static PageMargins getDefault()
  {
    return MARGINS.get(2);
  }
}
