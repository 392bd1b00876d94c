/*
 * Holds the settings for one print job: a fixed output type, the chosen printer, and margins and
 * paper size kept in observable properties. Changing either property fires an invalidation, which
 * this object handles by running the single registered callback if one is set. Changing the
 * printer notifies no one. The percent helpers turn a share of the printable area inside the
 * margins into millimetres.
 */
package com.teltevio.desktop.printing;

import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.beans.property.SimpleObjectProperty;
import javafx.geometry.Insets;

import javax.print.PrintService;

/**
 * Contains all of the options that apply to a print job.
 */
public class PrintOptions implements InvalidationListener
{
  public enum OutputType
  {
    PRINTER, PDF, HTML, TEXT
  }

  private final OutputType _outputType;
  private PrintService _selectedPrinter;
  private final SimpleObjectProperty<PageMargins> _margins;
  private final SimpleObjectProperty<PaperSize> _paperSize;
  private Runnable _optionsChangedListener;

  public PrintOptions(OutputType outputType)
  {
    _outputType = outputType;

    // Margins start at zero on every side, but paper size starts null, so the percent helpers need
    // a paper size set before they are called.
    _margins = new SimpleObjectProperty<>(new PageMargins("", Insets.EMPTY));
    _paperSize = new SimpleObjectProperty<>();
    // Invalidation listeners fire only when the value was valid, so several sets with no get in
    // between may run the callback just once.
    _margins.addListener(this);
    _paperSize.addListener(this);
  }

  public OutputType getOutputType()
  {
    return _outputType;
  }

  public void setOptionsChangedListener(Runnable optionsChangedListener)
  {
    _optionsChangedListener = optionsChangedListener;
  }

  public PrintService getSelectedPrinter()
  {
    return _selectedPrinter;
  }

  public void setSelectedPrinter(PrintService selectedPrinter)
  {
    _selectedPrinter = selectedPrinter;
  }

  public PaperSize getPaperSize()
  {
    return _paperSize.get();
  }

  public void setPaperSize(PaperSize paperSize)
  {
    _paperSize.set(paperSize);
  }

  public PageMargins getMargins()
  {
    return _margins.get();
  }

  public void setMargins(PageMargins margins)
  {
    _margins.set(margins);
  }

  /**
   * For example, an A4 width of 210 mm minus 12.7 + 12.7 mm of margins leaves 184.6 mm, so 50
   * percent gives 92.3 mm.
   */
  public double getPercentWidthMm(double percent)
  {
    double paperWidth = getPaperSize().getWidthMm();
    paperWidth -= (getMargins().getLeftMM() + getMargins().getRightMM());

    return paperWidth * (percent / 100d);
  }

  public double getPercentHeightMm(double percent)
  {
    double paperHeight = getPaperSize().getHeightMm();
    paperHeight -= (getMargins().getTopMM() + getMargins().getBottomMM());

    return paperHeight * (percent / 100d);
  }

  @Override
  public void invalidated(Observable observable)
  {
    if (_optionsChangedListener != null)
    {
      _optionsChangedListener.run();
    }
  }

  /**
   * Only PDF and printer output count as paged; HTML and text return false.
   */
  public boolean isPagedMediaOutput()
  {
    return _outputType == OutputType.PDF || _outputType == OutputType.PRINTER;
  }
}
