/*
 * Keeps the recipe's presentation text, ingredient list and instructions list as read-only
 * properties. Other code can observe them but changes them only through loadRecipeText, and
 * toRecipe writes the three values back into a Recipe.
 */
package com.teltevio.desktop.rcpeditor;

import com.teltevio.commons.items.IngredientList;
import com.teltevio.commons.items.InstructionsList;
import com.teltevio.commons.items.Recipe;

import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.ReadOnlyStringProperty;
import javafx.beans.property.ReadOnlyStringWrapper;

public class EditedRecipeTextModel {

  /**
   * Each wrapper is writable inside this class; the getters below expose only the read-only side.
   */
  private ReadOnlyStringWrapper _presentation = new ReadOnlyStringWrapper(); 
  private ReadOnlyObjectWrapper<IngredientList> _ingredientList = new ReadOnlyObjectWrapper<>();
  private ReadOnlyObjectWrapper<InstructionsList> _instructionsList = new ReadOnlyObjectWrapper<>();
  
  
  public EditedRecipeTextModel() {
    // Starts from a newly constructed Recipe's values, so the properties are filled before any
    // real recipe is loaded.
    loadRecipeText(new Recipe());
  }
  
  public EditedRecipeTextModel(Recipe recipe){
    loadRecipeText(recipe);
  }

  
  public void loadRecipeText(Recipe recipe){
    String presentation = recipe.getPresentation();
    IngredientList ingredientList = recipe.getRecipeContent().getIngredientList();
    InstructionsList instructionsList = recipe.getRecipeContent().getInstructionsList();
    loadRecipeText(presentation, ingredientList, instructionsList);
  }
  
  public void loadRecipeText(String presentation, IngredientList ingredientList, 
      InstructionsList instructionsList) {
    _presentation.set(presentation);
    // The list objects are stored by reference, and toRecipe hands those same instances back to
    // the recipe.
    _ingredientList.set(ingredientList);
    _instructionsList.set(instructionsList);
  }
  
  public void toRecipe(Recipe recipe){
    recipe.setPresentation(_presentation.get());
    recipe.getRecipeContent().setIngredients(_ingredientList.get());
    recipe.getRecipeContent().setInstructions(_instructionsList.get());
  }
  
  public ReadOnlyStringProperty presentationProperty() {
    return _presentation.getReadOnlyProperty();
  }
  
  public ReadOnlyObjectProperty<IngredientList> ingredientListProperty(){
    return _ingredientList.getReadOnlyProperty();
  }
  
  public ReadOnlyObjectProperty<InstructionsList> instructionsListProperty(){
    return _instructionsList.getReadOnlyProperty();
  }
  
  
}
