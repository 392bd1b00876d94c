/*
 * Lists the two modes the recipe viewer can be in: showing the recipe or the grocery list.
 */
package com.teltevio.desktop.rcpbrowser.viewer;

public enum RecipeViewerMode {
  RECIPE,
  GROCERY_LIST;
}
