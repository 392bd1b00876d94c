/*
 * Holds the editable, non-text fields of a recipe as JavaFX properties that editor controls can
 * bind to. loadRecipe copies a Recipe and its folder into these properties, and toRecipe checks
 * the required fields and writes the values back into a Recipe. The four time slots and eight
 * nutrition slots are created once in the constructor, and both methods reuse them by index. On
 * load, tags are looked up from their ids through the tag manager; on save, top-level parent tags
 * are added and the picture list is copied back.
 */
package com.teltevio.desktop.rcpeditor;

import com.teltevio.clientcore.AppComponents;
import com.teltevio.clientcore.rcpbrowser.ITagManager;
import com.teltevio.commons.items.Difficulty;
import com.teltevio.commons.items.Folder;
import com.teltevio.commons.items.LabelValuePair;
import com.teltevio.commons.items.LabelValuePairProperty;
import com.teltevio.commons.items.NutritionV2;
import com.teltevio.commons.items.Recipe;
import com.teltevio.commons.items.RecipePictureList;
import com.teltevio.commons.items.Tag;
import com.teltevio.commons.items.TimesList;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import org.apache.commons.lang3.StringUtils;

public class EditedRecipeModel {
  
  private final SimpleStringProperty _title = new SimpleStringProperty();
  private final SimpleStringProperty _portion = new SimpleStringProperty();
  private final SimpleStringProperty _nutritionFor = new SimpleStringProperty();
  private final SimpleStringProperty _notes = new SimpleStringProperty();
  private final SimpleStringProperty _sourceLinkName = new SimpleStringProperty();
  private final SimpleStringProperty _sourceLinkURL = new SimpleStringProperty();
  private final SimpleBooleanProperty _favorite = new SimpleBooleanProperty();
  private final SimpleBooleanProperty _tried = new SimpleBooleanProperty();
  private final SimpleIntegerProperty _rating = new SimpleIntegerProperty();
  
  private final SimpleObjectProperty<Folder> _folder = new SimpleObjectProperty<>();
  private final SimpleObjectProperty<Difficulty> _difficulty = new SimpleObjectProperty<>();
  private final ObservableList<LabelValuePairProperty> _times = FXCollections.observableArrayList();
  private final ObservableList<LabelValuePairProperty> _nutritions = FXCollections.observableArrayList();
  
  /**
   * Package-private list property over an observable list, so listeners see each tag added or
   * removed, including parents that toRecipe appends.
   */
  final SimpleListProperty<Tag> _tags = new SimpleListProperty<>(FXCollections.observableArrayList());
  
  private final RecipePictureList _recipePictureList = new RecipePictureList();
  /**
   * Cleared by every loadRecipe; otherwise this class only hands the set out through its getter.
   */
  private final Set<String> _downloadingMainPicturesUrls = new HashSet<>();
  
  /**
   * Sets the size of the nutrition list and the bound of the nutrition loops in loadRecipe and
   * toRecipe.
   */
  private final int NBR_NUTRITION_FIELDS = 8;
  
  /**
   * Creates the fixed slots once; later loads only relabel them and never add or remove entries,
   * so controls bound to an entry stay bound across recipes.
   */
  public EditedRecipeModel() {
    
    for (int ndx = 0; ndx < 4; ndx++){
      _times.add(new LabelValuePairProperty());
    }
    
    for (int ndx = 0; ndx < NBR_NUTRITION_FIELDS; ndx++){
      _nutritions.add(new LabelValuePairProperty());
    }
  }
  
  /**
   * Replaces the editor state with the recipe's values. It expects at least four times and eight
   * nutrition entries in the recipe, because the loops index them directly and get would throw on
   * a shorter list.
   */
  public void loadRecipe(Recipe recipe, Folder folder) {
    
    // A folder with id -1 counts as no folder selected
    if (folder != null && folder.getId() == -1){
      folder = null;
    }
    
    // Both collections are reset first so tags or pending downloads from the previously loaded
    // recipe don't carry over.
    _tags.clear();
    _downloadingMainPicturesUrls.clear();
    _title.set(recipe.getTitle());
    _favorite.set(recipe.getFavorite());
    _tried.set(recipe.getHasBeenTried());
    _rating.set(recipe.getRating());
    _nutritionFor.set(recipe.getRecipeContent().getNutrition().getNutritionFor());
    _difficulty.set(Difficulty.get(recipe.getDifficulty()));
    _folder.set(folder);
    _portion.set(recipe.getRecipeContent().getPortionName());
    _sourceLinkName.set(recipe.getSourceLink().getName());
    _sourceLinkURL.set(recipe.getSourceLink().getUrl());
    _notes.set(recipe.getRecipeContent().getNotes());
    
    List<LabelValuePair> recipeTimes = recipe.getRecipeContent().getTimesList().getTimes();
    for (int ndx = 0; ndx < 4; ndx++){
      LabelValuePairProperty timeFieldProp = _times.get(ndx);
      // The stored time label is passed through TimesList.getTimeLabel before it is shown;
      // toRecipe writes the slot's label back as it stands.
      String label = TimesList.getTimeLabel(recipeTimes.get(ndx).getLabel());
      timeFieldProp.setLabel(label);
      timeFieldProp.setValue(recipeTimes.get(ndx).getValue());
    }
    
    List<LabelValuePair> recipeNutritions = recipe.getRecipeContent().getNutrition().getNutritions();
    for (int ndx = 0; ndx < NBR_NUTRITION_FIELDS; ndx++){
      LabelValuePairProperty nutriFieldProp = _nutritions.get(ndx);
      String label = NutritionV2.getNutritionLabel(recipeNutritions.get(ndx));
      nutriFieldProp.setLabel(label);
      nutriFieldProp.setValue(recipeNutritions.get(ndx).getValue());
    }
    
    ITagManager tagManager = AppComponents.getTagManager();
    // Ids the tag manager can't resolve are skipped silently, so a later toRecipe saves only the
    // tags that were found.
    for (Integer tagId : recipe.getRecipeContent().getTagIds()) {
      Tag tag = tagManager.getTag(tagId);
      if (tag != null) {
        _tags.add(tag);
      }
    }
    
    // Loads the recipe's main pictures into the model's own picture list instance, which controls
    // keep referencing across loads.
    _recipePictureList.replaceDataWith(recipe.getMainPictures());
  }
  
  /**
   * Collects every failed check before throwing, so a blank title and a missing folder are
   * reported together; when it throws, the recipe has not been touched.
   */
  public void toRecipe(Recipe recipe) throws InvalidRecipeException  {
    
    List<InvalidRecipeException.InvalidField> _invalidFields = new ArrayList<>();
    
    if (StringUtils.isBlank(titleProperty().get())) {
      _invalidFields.add(InvalidRecipeException.InvalidField.TITLE);
    }
    
    if (folderProperty().get() == null) {
      _invalidFields.add(InvalidRecipeException.InvalidField.FOLDER);
    }
    
    if (_invalidFields.size() > 0) {
      throw new InvalidRecipeException(_invalidFields);
    }
   
    // Caps the title, portion and source name at 99 characters and the URL at 399;
    // StringUtils.substring returns null for null and leaves shorter strings unchanged, so a
    // 150-character title keeps indices 0 to 98.
    String title = StringUtils.substring(titleProperty().get(), 0, 99);
    String portion = StringUtils.substring(_portion.get(), 0, 99);
    String sourceName = StringUtils.substring(_sourceLinkName.get(), 0, 99);
    String sourceUrl = StringUtils.substring(_sourceLinkURL.get(),  0, 399);
    
    // Line breaks and tabs become spaces, so the saved title is one line; "a\r\nb" becomes "a  b"
    // with two spaces.
    if (title != null) {
      title = StringUtils.replace(title, "\r", " ");
      title = StringUtils.replace(title, "\n", " ");
      title = StringUtils.replace(title, "\t", " ");
    }
    
    // The validation above guarantees a folder here.
    recipe.setIdFolder(_folder.get().getId());
    recipe.setTitle(title);
    recipe.setRating(_rating.get());
    recipe.setFavorite(_favorite.get());
    recipe.setHasBeenTried(_tried.get());
    recipe.getRecipeContent().setPortionName(portion);
    recipe.getRecipeContent().setNotes(_notes.get());
    recipe.setDifficulty(_difficulty.get());
    recipe.getSourceLink().setName(sourceName);
    recipe.getSourceLink().setUrl(sourceUrl);

    // Also attach the top-level parent of each selected tag
    List<Tag> tags = Lists.newArrayList(_tags);
    // Loops over a snapshot because _tags grows inside the loop. Only a parent whose own parent is
    // the root is added: if C's parent B sits under the root, B is added; if B sits under A,
    // nothing is added. The added parents stay in the model's tag list afterwards.
    for (Tag tag : tags) {
      Tag parent = tag.getParent();
      if (parent != null && !_tags.contains(parent) && parent.getIdParent() == Tag.ROOT_PARENT_ID) {
        _tags.add(parent);
      }
    }
    // Passes the model's live tag list to the recipe content.
    recipe.getRecipeContent().setTags(_tags);
    
    List<LabelValuePair> times = new ArrayList<>(4);
    for (int ndxTimeField = 0; ndxTimeField < 4; ndxTimeField++) {
      LabelValuePairProperty timeLabelValue = _times.get(ndxTimeField);
      String timeName = timeLabelValue.getLabel();
      String timeVal = timeLabelValue.getValue();
      times.add(new LabelValuePair(timeName, timeVal));
    }
    
    TimesList timesList = TimesList.with(times);
    recipe.getRecipeContent().setTimesList(timesList);
    
    List<LabelValuePair> nutritionFields = new ArrayList<>(NBR_NUTRITION_FIELDS);
    for (int ndx = 0; ndx < NBR_NUTRITION_FIELDS; ndx++){
      String label = _nutritions.get(ndx).getLabel();
      String val = _nutritions.get(ndx).getValue();
      // Each slot's label and value are rebuilt into a nutrition field; _nutritionFor is combined
      // with them in the NutritionV2 below.
      nutritionFields.add(NutritionV2.createNutritionField(label, val));
    }
    
    NutritionV2 nutrition = new NutritionV2(_nutritionFor.get(), nutritionFields);
    recipe.getRecipeContent().setNutrition(nutrition);
    
    // Copies the edited picture list back into the recipe's own list rather than swapping the
    // instance.
    recipe.getMainPictures().replaceDataWith(_recipePictureList);
  }
  
  public SimpleStringProperty titleProperty(){
    return _title;
  }
  
  public SimpleObjectProperty<Folder> folderProperty(){
    return _folder;
  }
  
  public SimpleBooleanProperty favoriteProperty(){
    return _favorite;
  }
  
  public SimpleBooleanProperty triedProperty(){
    return _tried;
  }
  public SimpleIntegerProperty ratingProperty() {
    return _rating;
  }
  
  public SimpleStringProperty portionProperty(){
    return _portion;
  }
  
  public SimpleStringProperty sourceLinkNameProperty(){
    return _sourceLinkName;
  }
  
  public SimpleStringProperty sourceLinkURLProperty(){
    return _sourceLinkURL;
  }
  
  public SimpleStringProperty nutritionForProperty(){
    return _nutritionFor;
  }
  
  public SimpleObjectProperty<Difficulty> difficultyProperty() {
    return _difficulty;
  }
  
  public SimpleStringProperty notesProperty(){
    return _notes;
  }
  
  public ObservableList<LabelValuePairProperty> getTimes() {
    return _times;
  }
  
  public ObservableList<LabelValuePairProperty> getNutritions() {
    return _nutritions;
  }
  
  public SimpleListProperty<Tag> tagsProperty() {
    return _tags;
  }
  
  public RecipePictureList getRecipePictureList() {
    return _recipePictureList;
  }
  
  /**
   * Returns the set itself, so callers add and remove URLs on it directly.
   */
  public Set<String> getDownloadingMainPicturesUrls() {
    return _downloadingMainPicturesUrls;
  }
  
}
