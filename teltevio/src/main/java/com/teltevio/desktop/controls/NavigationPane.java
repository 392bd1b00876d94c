/*
 * Row made of a previous button, a page label and a next button. Callers supply the button
 * handlers and report the current page through setCurrentPageNdx. That method updates the label
 * and disables whichever button would leave the page range.
 */
package com.teltevio.desktop.controls;

import com.teltevio.desktop.R;
import com.teltevio.desktop.utils.UIUtils;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIcon;
import de.jensd.fx.glyphs.materialdesignicons.utils.MaterialDesignIconFactory;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Button;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.text.Text;

/**
 * Panel that displays a "next", "previous" and a label displaying the 
 * position of a current view.  
 *
 */
public class NavigationPane extends HBox {

    /**
     * Protected, so subclasses can reach the buttons directly.
     */
    protected Button _prevButton = new Button();
    protected Button _nextButton = new Button();
    private Label _pageIndicatorText;

    public NavigationPane() {

        _nextButton.getStyleClass().add("materialImgButton");
        _prevButton.getStyleClass().add("materialImgButton");
        
        _pageIndicatorText = new Label();

        Text prevIcon = MaterialDesignIconFactory.get().createIcon(
                MaterialDesignIcon.CHEVRON_LEFT, "24px");
        
        Text nextIcon = MaterialDesignIconFactory.get().createIcon(
                MaterialDesignIcon.CHEVRON_RIGHT, "24px");
        
        _prevButton.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        _nextButton.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        
        _prevButton.setGraphic(prevIcon);
        _nextButton.setGraphic(nextIcon);
        
        setFillHeight(true);
        setSpacing(UIUtils.DEFAULT_PADDING);

        // With fill height on, these settings let all three children stretch to the row's full
        // height.
        _prevButton.setMaxHeight(Double.MAX_VALUE);
        _pageIndicatorText.setMaxHeight(Double.MAX_VALUE);
        _nextButton.setMaxHeight(Double.MAX_VALUE);
        
        this.getChildren().addAll(_prevButton, _pageIndicatorText, _nextButton);
    }

    /**
     * @param ndx Index of page.
     * @param total Total number of pages.
     */
    public void setCurrentPageNdx(int ndx, int total) {
        // ndx arrives zero-based and is shown one-based, while -1 is left unchanged. For ndx 0 of
        // 5 the label reads 1, then the resource text, then 5, and the previous button is
        // disabled. For ndx 4 the next button is disabled instead.
        if (ndx != -1) {
            ndx++;
        }

        setPageIndicatorText(ndx + R.text("recipenavigationpanel.of") + total);

        _prevButton.setDisable(ndx == 1);
        // With a single page both buttons are disabled. With ndx -1 neither is disabled, unless
        // total is also -1.
        _nextButton.setDisable(ndx == total);
    }

    public void setPageIndicatorText(String text) {
        _pageIndicatorText.setText(text);
    }

    public void setOnNextAction(EventHandler<ActionEvent> eventHandler) {
        _nextButton.setOnAction(eventHandler);
    }

    public void setOnPreviousAction(EventHandler<ActionEvent> eventHandler) {
        _prevButton.setOnAction(eventHandler);
    }
}
