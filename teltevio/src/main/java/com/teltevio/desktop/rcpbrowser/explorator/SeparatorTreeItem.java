package com.teltevio.desktop.rcpbrowser.explorator;

import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;

/**
 * Filter-tree row that only marks a separator: it has no title and no recipe count, so both
 * property getters return null and code that reads them has to handle that.
 */
public class SeparatorTreeItem implements IFilterTreeItem {

    @Override
    public SimpleStringProperty titleProperty() {
        return null;
    }

    @Override
    public SimpleIntegerProperty rcpCountProperty() {
        return null;
    }

    @Override
    public FilterItemType getType() {
        return FilterItemType.SEPARATOR;
    }

}
