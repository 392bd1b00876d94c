/*
 * Shared shape of filter-tree rows: an observable title and recipe count, plus a kind, which is
 * folder, tag or separator.
 */
package com.teltevio.desktop.rcpbrowser.explorator;

import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;

public interface IFilterTreeItem {

    public enum FilterItemType { FOLDER, TAG, SEPARATOR };

    SimpleStringProperty titleProperty();

    SimpleIntegerProperty rcpCountProperty();

    FilterItemType getType();
}
