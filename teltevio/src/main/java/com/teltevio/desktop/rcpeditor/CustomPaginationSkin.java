/*
 * Skins a Pagination so it shows only the page content: the navigation bar is removed and sizes
 * follow the page currently shown. The base skin's private current and next page panes are read
 * through reflection. Every size computation and layout pass goes through these accessors.
 */
package com.teltevio.desktop.rcpeditor;

import com.teltevio.clientcore.Logger;
import com.teltevio.desktop.ErrorHandler;
import com.teltevio.desktop.R;
import javafx.scene.control.skin.PaginationSkin;

import java.lang.reflect.Field;

import javafx.geometry.HPos;
import javafx.geometry.VPos;
import javafx.scene.Node;
import javafx.scene.control.Pagination;
import javafx.scene.layout.StackPane;

/**
 * A custom skin for the Pagination control, without the navigation panel,
 * sized after the current page.
 */
public class CustomPaginationSkin extends PaginationSkin {

    private Field _currentStackPaneField;
    private Field _nextStackPaneField;

    public CustomPaginationSkin(Pagination p) {
        super(p);
        try {
            // we get access to two private fields
            _currentStackPaneField = PaginationSkin.class.getDeclaredField("currentStackPane");
            _currentStackPaneField.setAccessible(true);

            _nextStackPaneField = PaginationSkin.class.getDeclaredField("nextStackPane");
            _nextStackPaneField.setAccessible(true);

            // now, remove the navigation panel
            Node navPane = p.lookup(".pagination-control");
            getChildren().remove(navPane);
        }
        catch (NoSuchFieldException e) {
            ErrorHandler.get().showErrorMessageAndTerminate(R.text("global.error_occurred"), e);
        }
    }

    @Override
    protected double computeMinWidth(double height, double topInset, double rightInset, double bottomInset, double leftInset) {
        // The size is the current page plus insets; a left inset of 5, a right inset of 5 and a
        // page preferring 300 give 310. The pending next page is not counted.
        return leftInset + getCurrentStackPane().minWidth(height) + rightInset;
    }

    @Override
    protected double computeMinHeight(double width, double topInset, double rightInset, double bottomInset, double leftInset) {
        return topInset + getCurrentStackPane().minHeight(width) + bottomInset;
    }

    @Override
    protected double computePrefWidth(double height, double topInset, double rightInset, double bottomInset, double leftInset) {
        return leftInset + getCurrentStackPane().prefWidth(height) + rightInset;
    }

    @Override
    protected double computePrefHeight(double width, double topInset, double rightInset, double bottomInset, double leftInset) {
        return topInset + getCurrentStackPane().prefHeight(width) + bottomInset;
    }

    public StackPane getCurrentStackPane() {
        try {
            // Returns null after logging if reflective access fails.
            return (StackPane) _currentStackPaneField.get(this);
        }
        catch (IllegalAccessException e) {
            Logger.error(e);
            return null;
        }
    }

    public StackPane getNextStackPane() {
        try {
            return (StackPane) _nextStackPaneField.get(this);
        }
        catch (IllegalAccessException e) {
            Logger.error(e);
            return null;
        }
    }

    @Override
    protected void layoutChildren(double x, double y, double w, double h) {
        StackPane currentStackPane = getCurrentStackPane();
        StackPane nextStackPane = getNextStackPane();
        // The current and next pages are both placed over the full content area, centered, at the
        // pixel-snapped height, so a page coming in occupies the same bounds.
        double stackPaneHeight = snapSize(h);
        layoutInArea(currentStackPane, x, y, w, stackPaneHeight, 0, HPos.CENTER, VPos.CENTER);
        layoutInArea(nextStackPane, x, y, w, stackPaneHeight, 0, HPos.CENTER, VPos.CENTER);
    }
}
