package com.teltevio.desktop.calendar;

import javafx.beans.property.SimpleBooleanProperty;

/**
 * Etat du module Planif
 */
public class CalendarModuleState
{
    /**
     * Flag indiquant si la liste d'épicerie est affichée ou non
     */
    private SimpleBooleanProperty _groceryListShowing;

    /**
     * Flag indiquant si le volet latéral droit est affiché
     */
    private SimpleBooleanProperty _recipeViewerShowing;


    /**
     * Both panes start hidden, and the viewer starts in recipe mode.
     */
    public CalendarModuleState()
    {
        _groceryListShowing = new SimpleBooleanProperty(false);
        _recipeViewerShowing = new SimpleBooleanProperty(false);
    }


    public boolean getGroceryListShowing()
    {
        return _groceryListShowing.get();
    }

    public SimpleBooleanProperty groceryListShowingProperty()
    {
        return _groceryListShowing;
    }

    public void setGroceryListShowing(boolean groceryListShowing)
    {
        _groceryListShowing.set(groceryListShowing);
    }

    public boolean getRecipeViewerShowing()
    {
        return _recipeViewerShowing.get();
    }

    /**
     * The controller binds this property two-way to the visibility of the right pane.
     */
    public SimpleBooleanProperty recipeViewerShowingProperty()
    {
        return _recipeViewerShowing;
    }

    public void setRecipeViewerShowing(boolean recipeViewerShowing)
    {
        _recipeViewerShowing.set(recipeViewerShowing);
    }


    /**
     * Remet l'ensemble des flags à false
     */
    public void reset()
    {
        // Resetting the grocery flag first puts the viewer back in recipe mode. Hiding the viewer
        // afterwards clears the selected recipe through the controller's listener.
        setGroceryListShowing(false);
        setRecipeViewerShowing(false);
    }
}
