package com.teltevio.desktop.utils;

import com.teltevio.desktop.BaseAction;
import com.teltevio.desktop.controls.CDRImageButton;

import de.jensd.fx.glyphs.materialdesignicons.utils.MaterialDesignIconFactory;

import javafx.scene.Node;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.Tooltip;

import org.apache.commons.lang3.StringUtils;
import org.controlsfx.control.action.Action;

/**
 * Builds menu items and buttons from ControlsFX actions. The controls follow the action: text and
 * disabled state are bound to it and a click runs it, so a shared action drives every control made
 * from it. The graphic is the glyph of a BaseAction, else the action's own graphic, set once.
 */
public class ActionUtils
{
    private static final String DEFAULT_ICON_SIZE = "24px";

    public static MenuItem createMenuItem(Action action)
    {
        return createMenuItem(action, DEFAULT_ICON_SIZE);
    }

    /**
     * @param iconSize CSS size of the glyph, e.g. "18px"
     */
    public static MenuItem createMenuItem(Action action, String iconSize)
    {
        return configureMenuItem(action, new MenuItem(), iconSize);
    }

    public static Menu createMenu(Action action)
    {
        return (Menu) configureMenuItem(action, new Menu(), DEFAULT_ICON_SIZE);
    }

    /**
     * Returns the given item.
     */
    public static MenuItem configureMenuItem(Action action, MenuItem menuItem)
    {
        return configureMenuItem(action, menuItem, DEFAULT_ICON_SIZE);
    }

    public static CDRImageButton createImageButton(Action action)
    {
        CDRImageButton button = new CDRImageButton();
        setButtonAction(button, action);
        return button;
    }

    /**
     * Also takes toggle buttons; their selected state stays with the caller.
     */
    public static void setButtonAction(ButtonBase button, Action action)
    {
        button.textProperty().bind(action.textProperty());
        button.disableProperty().bind(action.disabledProperty());
        button.setGraphic(createGraphic(action, DEFAULT_ICON_SIZE));
        if (StringUtils.isNotEmpty(action.getLongText()))
        {
            Tooltip tooltip = new Tooltip();
            tooltip.textProperty().bind(action.longTextProperty());
            button.setTooltip(tooltip);
        }
        button.setOnAction(action);
    }

    private static MenuItem configureMenuItem(Action action, MenuItem menuItem, String iconSize)
    {
        menuItem.textProperty().bind(action.textProperty());
        // Texts such as a collection's path are shown as they are ("_" is no mnemonic marker).
        menuItem.setMnemonicParsing(false);
        menuItem.disableProperty().bind(action.disabledProperty());
        menuItem.setGraphic(createGraphic(action, iconSize));
        menuItem.setOnAction(action);
        return menuItem;
    }

    private static Node createGraphic(Action action, String iconSize)
    {
        if (action instanceof BaseAction && ((BaseAction) action).getIcon() != null)
        {
            return MaterialDesignIconFactory.get().createIcon(((BaseAction) action).getIcon(), iconSize);
        }
        return action.getGraphic();
    }
}
