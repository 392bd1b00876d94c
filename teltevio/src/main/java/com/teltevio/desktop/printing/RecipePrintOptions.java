/*
 * Holds the recipe-specific print and PDF switches as observable boolean properties on top of the
 * shared PrintOptions. Every property is created through createBooleanProperty, which registers
 * this object as a listener and records the property in one list. A change to any switch therefore
 * reaches this object, and unbindProperties can reach all of the switches at once. Each switch has
 * a plain getter and setter plus a property accessor that RecipePrinter binds to check boxes.
 */
package com.teltevio.desktop.printing;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.BooleanPropertyBase;
import javafx.beans.property.SimpleBooleanProperty;

/**
 * Print/PDF Options
 */
public class RecipePrintOptions extends PrintOptions {

    private final SimpleBooleanProperty _renderNotes;
    private final SimpleBooleanProperty _renderMainImage;
    private final SimpleBooleanProperty _renderImagesInSteps;
    private final SimpleBooleanProperty _renderPageNumbers;
    private final SimpleBooleanProperty _renderFolder;
    private final SimpleBooleanProperty _renderSource;
    private final SimpleBooleanProperty _twoColumns;
    private final SimpleBooleanProperty _renderAdditionalImages;
    /**
     * This list is filled by createBooleanProperty. Its field initializer runs after
     * super(outputType) returns and before the constructor body, so the list already exists when
     * the properties are created.
     */
    private final List<SimpleBooleanProperty> _allProperties = new ArrayList<>();

    public RecipePrintOptions(OutputType outputType) {
        super(outputType);
        // Every switch starts on except additional images, which starts off. Each value is set
        // before the listener is added, so these defaults raise no change notification.
        _renderNotes=createBooleanProperty(true);
        _renderMainImage=createBooleanProperty(true);
        _renderImagesInSteps=createBooleanProperty(true);
        _renderPageNumbers=createBooleanProperty(true);
        _renderFolder=createBooleanProperty(true);
        _renderSource=createBooleanProperty(true);
        _twoColumns =createBooleanProperty(true);
        _renderAdditionalImages =createBooleanProperty(false);
    }


    SimpleBooleanProperty createBooleanProperty(boolean val) {
        SimpleBooleanProperty prop=new SimpleBooleanProperty(val);
        // With this object added as a listener, each later set that actually changes a value
        // notifies it.
        prop.addListener(this);
        _allProperties.add(prop);
        return prop;
    }
    /**
     * Calls unbind on each recorded property. RecipePrinter calls this at the start of every
     * createTemplateOptionPane.
     */
    void unbindProperties() {
        _allProperties.forEach(BooleanPropertyBase::unbind);
    }

    public boolean getRenderNotes() {
        return _renderNotes.get();
    }

    public SimpleBooleanProperty renderNotesProperty() {
        return _renderNotes;
    }

    public void setRenderNotes(boolean renderNotes) {
        this._renderNotes.set(renderNotes);
    }

    public boolean getRenderMainImage() {
        return _renderMainImage.get();
    }

    public SimpleBooleanProperty renderMainImageProperty() {
        return _renderMainImage;
    }

    public void setRenderMainImage(boolean renderMainImage) {
        this._renderMainImage.set(renderMainImage);
    }

    public boolean getRenderImagesInSteps() {
        return _renderImagesInSteps.get();
    }
    public SimpleBooleanProperty renderImagesInStepsProperty() {
        return _renderImagesInSteps;
    }

    public void setRenderImagesInSteps(boolean renderImagesInSteps) {
        this._renderImagesInSteps.set(renderImagesInSteps);
    }

    public boolean getRenderPageNumbers() {
        return _renderPageNumbers.get();
    }
    public SimpleBooleanProperty renderPageNumbersProperty() {
        return _renderPageNumbers;
    }

    public void setRenderPageNumbers(boolean renderPageNumbers) {
        this._renderPageNumbers.set(renderPageNumbers);
    }

    public boolean getRenderFolder() {
        return _renderFolder.get();
    }
    public SimpleBooleanProperty renderFolderProperty() {
        return _renderFolder;
    }

    public void setRenderFolder(boolean renderFolder) {
        this._renderFolder.set(renderFolder);
    }

    public boolean getRenderSource() {
        return _renderSource.get();
    }
    public SimpleBooleanProperty renderSourceProperty() {
        return _renderSource;
    }

    public void setRenderSource(boolean renderSource) {
        this._renderSource.set(renderSource);
    }

    public boolean getTwoColumns() {
        return _twoColumns.get();
    }
    public SimpleBooleanProperty twoColumnsProperty() {
        return _twoColumns;
    }

    public void setTwoColumns(boolean twoColumns) {
        this._twoColumns.set(twoColumns);
    }

    public boolean getRenderAdditionalImages() {
        return _renderAdditionalImages.get();
    }

    public SimpleBooleanProperty renderAdditionalImagesProperty() {
        return _renderAdditionalImages;
    }

    public void setRenderAdditionalImages(boolean renderAdditionalImages) {
        this._renderAdditionalImages.set(renderAdditionalImages);
    }
}
