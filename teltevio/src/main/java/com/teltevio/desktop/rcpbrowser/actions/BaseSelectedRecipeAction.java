/*
 * Base class for recipe actions that keeps the IDs of the recipes they act on and works out from
 * them whether the action is enabled and, in multi-selection mode, its label. Each setTargetRecipe
 * or setTargetRecipes call stores the IDs and then runs updateState, and -1 means no recipe.
 * Subclasses read the IDs back through getTargetRecipeId or getTargetRecipeIds.
 */
package com.teltevio.desktop.rcpbrowser.actions;

import com.teltevio.desktop.BaseAction;

import de.jensd.fx.glyphs.GlyphIcons;

import java.text.MessageFormat;

/**
 * Utility base class for actions operating on the currently selected recipe. By default, the action is only enabled
 * for a single-recipe selection. Call
 * {@link #setSupportMultiRecipeSelection(boolean, String)} to support multi-selection.
 */
public abstract class BaseSelectedRecipeAction extends BaseAction {

   private boolean _supportMultiRecipeSelection = false;
   private String _multiSelectionLabel;
   private String _singleSelectionLabel;

   private int[] _targetRecipeIds;

   /**
    * The chained constructor sets a target of -1, so an action built this way starts disabled.
    */
   public BaseSelectedRecipeAction(String text) {
      this(text, -1); // no target recipe
      _singleSelectionLabel = text;
   }

   /**
    * No target is set and updateState is not run here, so _targetRecipeIds stays null and the
    * enabled state is whatever BaseAction gives until a target is set.
    */
   public BaseSelectedRecipeAction(String text, GlyphIcons icon) {
      super(text, icon);
      _singleSelectionLabel = text;
   }

   public BaseSelectedRecipeAction(String text, int targetRecipeId) {
      super(text);
      _singleSelectionLabel = text;
      setTargetRecipe(targetRecipeId);
   }

   public boolean isSupportMultiRecipeSelection() {
      return _supportMultiRecipeSelection;
   }

   /**
    * This does not call updateState, so the new mode only affects the label and enabled state at
    * the next setTargetRecipe or setTargetRecipes call.
    */
   public void setSupportMultiRecipeSelection(boolean supportMultiRecipeSelection, String multiSelectionLabel) {
      _supportMultiRecipeSelection = supportMultiRecipeSelection;
      _multiSelectionLabel = multiSelectionLabel;
   }

   @Override
   protected boolean mustDisableWhenNoCollection() {
      return false;
   }

   public void setTargetRecipe(int recipeId) {
      _targetRecipeIds = new int[] { recipeId };
      updateState();
   }

   /**
    * A null or empty array is turned into the single ID -1, which disables the action and restores
    * the single-selection label. Any other array is kept as given, not copied.
    */
   public void setTargetRecipes(int[] recipeId) {
      if (recipeId == null || recipeId.length == 0) {
         // no selection
         setTargetRecipe(-1); // to reset target label
      } else {
         _targetRecipeIds = recipeId;
         updateState();
      }
   }

   public int getTargetRecipeId() {
      return _targetRecipeIds != null && _targetRecipeIds.length > 0 ? _targetRecipeIds[0] : -1;
   }

   public int[] getTargetRecipeIds() {
      return _targetRecipeIds;
   }

   public boolean targetMultipleRecipes() {
      return _targetRecipeIds != null && _targetRecipeIds.length > 1;
   }

   /**
    * In multi mode, only an ID of -1 disables the action. With several IDs the label is
    * MessageFormat-filled with the count, so "Delete {0} recipes" with three IDs reads "Delete 3
    * recipes". In single mode, any selection other than exactly one real ID disables it.
    */
   private void updateState() {
      if (_supportMultiRecipeSelection) {
         setDisabled(getTargetRecipeId() == -1);
         if (targetMultipleRecipes()) {
            setText(MessageFormat.format(_multiSelectionLabel, _targetRecipeIds.length));
         } else {
            setText(_singleSelectionLabel);
         }
      } else {
         setDisabled(getTargetRecipeId() == -1 || _targetRecipeIds.length != 1);
      }
   }
}
