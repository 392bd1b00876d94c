/*
 * Lays out a progress label, a round progress indicator and a cancel button in a row. Progress is
 * a fraction where 1.0 means done; a listener turns it into an arc sweeping clockwise from the top
 * of a background circle and shows a check icon once it reaches 1.0. setInterrupted switches an
 * error pseudo-class so stylesheets can restyle the whole bar.
 */
package com.teltevio.desktop.controls;

import com.teltevio.desktop.utils.UIUtils;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIcon;
import de.jensd.fx.glyphs.materialdesignicons.utils.MaterialDesignIconFactory;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.StringProperty;
import javafx.css.PseudoClass;
import javafx.geometry.Bounds;
import javafx.geometry.HPos;
import javafx.geometry.Pos;
import javafx.geometry.VPos;
import javafx.scene.Group;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.shape.Arc;
import javafx.scene.shape.ArcType;
import javafx.scene.shape.Circle;
import javafx.scene.text.Text;

public class CDRProgressBar extends HBox
{
    private final DoubleProperty _progressPercent;

    private final Circle _bgCircle;
    private final Arc _fgProgressArc;
    private final Label _progressText;
    private final Text _iconDone;

    private final CDRImageButton _cancelButton;

    private static final PseudoClass _errorState = PseudoClass.getPseudoClass("error");

    private boolean _interrupted;

    public CDRProgressBar()
    {
        getStyleClass().add("cdrprogressbar");

        _progressPercent = new SimpleDoubleProperty();

        _progressText = new Label();
        _cancelButton = new CDRImageButton(MaterialDesignIcon.STOP);

        // The background circle's radius of 11.5 is larger than the arc's 9.5 (both scaled through
        // UIUtils.SP), so a ring of the circle shows around the arc.
        _bgCircle = new Circle(UIUtils.SP(11.5));
        _bgCircle.getStyleClass().add("bg-circle");

        _fgProgressArc = new Arc();
        _fgProgressArc.getStyleClass().add("progress-arc");
        _fgProgressArc.setType(ArcType.ROUND);
        _fgProgressArc.setRadiusX(UIUtils.SP(9.5));
        _fgProgressArc.setRadiusY(UIUtils.SP(9.5));
        _fgProgressArc.setLength(0.0);
        // 90 degrees starts the arc at the top; the negative lengths set by the listener sweep it
        // clockwise.
        _fgProgressArc.setStartAngle(90.0);

        _iconDone = MaterialDesignIconFactory.get().createIcon(MaterialDesignIcon.CHECK, "20px");
        _iconDone.getStyleClass().add("icon-done");
        // Unmanaged and hidden, so the group does not place it; layoutChildren places it and the
        // progress listener shows it.
        _iconDone.setManaged(false);
        _iconDone.setVisible(false);

        Group progressIndicator = new Group()
        {
            @Override
            protected void layoutChildren()
            {
                super.layoutChildren();

                // center the done icon over the background circle
                Bounds bounds = _bgCircle.getLayoutBounds();

                // Centres the check icon in the background circle's bounds after the normal group
                // layout.
                layoutInArea(_iconDone, bounds.getMinX(), bounds.getMinY(), bounds.getWidth(), bounds.getHeight(), 0, HPos.CENTER, VPos.CENTER);
            }
        };

        progressIndicator.getChildren().addAll(_bgCircle, _fgProgressArc, _iconDone);

        setSpacing(UIUtils.DEFAULT_PADDING / 2.0);
        setAlignment(Pos.CENTER_LEFT);
        getChildren().addAll(_progressText, progressIndicator, _cancelButton);

        _progressPercent.addListener((observable, oldValue, newValue) ->
        {
            double percent = newValue.doubleValue();
            // The fraction maps to degrees, e.g. 0.25 gives -90 (a quarter, clockwise) and 1.0
            // gives -360 (a full circle).
            _fgProgressArc.setLength(360.0 * percent * -1.0);

            // The check shows from 1.0 upward and hides again if progress drops below 1.0.
            _iconDone.setVisible(percent >= 1.0);
        });
    }

    public CDRImageButton getCancelButton()
    {
        return _cancelButton;
    }

    public double getProgressPercent()
    {
        return _progressPercent.get();
    }

    public DoubleProperty progressPercentProperty()
    {
        return _progressPercent;
    }

    public void setProgressPercent(double percentProgress)
    {
        _progressPercent.set(percentProgress);
    }

    public StringProperty progressTextProperty()
    {
        return _progressText.textProperty();
    }

    public void setProgressText(String message)
    {
        _progressText.setText(message);
    }

    public void setInterrupted(boolean interrupted)
    {
        _interrupted = interrupted;
        // Turns the :error pseudo-class on or off to match the flag.
        pseudoClassStateChanged(_errorState, interrupted);
    }
}
