package com.teltevio.desktop.grocery;

import com.teltevio.commons.items.GroceryListItem;
import com.teltevio.commons.utils.ICallback;
import com.teltevio.desktop.ErrorHandler;
import com.teltevio.desktop.R;
import com.teltevio.desktop.utils.UIUtils;
import com.sun.javafx.scene.text.TextLayout;
import com.sun.javafx.scene.text.TextLine;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIcon;
import de.jensd.fx.glyphs.materialdesignicons.utils.MaterialDesignIconFactory;

import java.lang.reflect.Field;

import javafx.animation.TranslateTransition;
import javafx.application.Platform;
import javafx.css.PseudoClass;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.ScrollBar;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextArea;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.text.Text;
import javafx.util.Duration;

import org.apache.commons.lang3.StringUtils;

/**
 * Line edition representation of a grocery item.
 */
class LineEditor extends BorderPane {

  /**
   * "dragged" is toggled by setDraggedStatePseudoClass, and "category" follows the item type for
   * styling.
   */
  private static final PseudoClass DRAGGED_STATE_PSEUDO_CLASS = PseudoClass.getPseudoClass("dragged");
  private static final PseudoClass CATEG_PSEUDO_CLASS = PseudoClass.getPseudoClass("category");
  private static final Insets EDIT_TEXT_DEFAULT_MARGIN = new Insets(UIUtils.SP(4), 0, 0, 0);
  /**
   * This margin indents items that sit below a category line.
   */
  private static final Insets EDIT_TEXT_INDENTED_MARGIN = new Insets(UIUtils.SP(4), 0, 0, UIUtils.DEFAULT_PADDING * 2);
  private ILineEditorListener _lineEditorListener;
  private TextArea _editText;
  /**
   * This stays null until configure() runs, so getTextLineCount and getCursorLine need configure()
   * first.
   */
  private TextLayout _textLayout;
  private double _targetTranslationY = 0;
  private TranslateTransition _animator;
  private final GroceryListItem _editedItem;
  /**
   * Set by real edits after the initial load and cleared by getCopyToSave.
   */
  private boolean _isDirty = false;

  /**
   * Constructor.
   *
   * @param editedItem Item to display.
   * @param listener   Listener that will be notified of changes done to this item.
   */
  LineEditor(GroceryListItem editedItem, ILineEditorListener listener) {

    getStyleClass().add("line-editor");
    setMaxWidth(Double.MAX_VALUE);

    _editedItem = editedItem;
    _lineEditorListener = listener;

    DragHandle dragHandle = new DragHandle();

    _editText = new TextArea();
    _editText.setMaxWidth(Double.MAX_VALUE);
    // A large preferred width makes the text area take all the width the center area offers.
    _editText.setPrefWidth(4000);
    _editText.setPadding(Insets.EMPTY);
    _editText.setWrapText(true);
    _editText.setBackground(null);

    Button deleteButton = new Button();
    deleteButton.getStyleClass().addAll("rightbutton");
    deleteButton.setMaxHeight(Double.MAX_VALUE);
    deleteButton.setMinHeight(UIUtils.SP(26));
    deleteButton.setMinWidth(UIUtils.SP(26));
    deleteButton.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
    Text deleteIcon = MaterialDesignIconFactory.get().createIcon(MaterialDesignIcon.DELETE, "18px");
    deleteIcon.setId("gl_icondelete");
    deleteButton.setGraphic(deleteIcon);

    GroceryItemTypeSelector selectCategButton = new GroceryItemTypeSelector(this);

    HBox rightButtons = new HBox();
    rightButtons.setAlignment(Pos.CENTER);
    rightButtons.getChildren().addAll(selectCategButton, deleteButton);

    setAlignment(_editText, Pos.CENTER_LEFT);
    setAlignment(dragHandle, Pos.CENTER);
    setMargin(_editText, EDIT_TEXT_DEFAULT_MARGIN);
    setAlignment(rightButtons, Pos.CENTER);

    setLeft(dragHandle);
    setCenter(_editText);
    setRight(rightButtons);

    // -- transfer data from model to controls
    setContent(_editedItem.getItemText(), _editedItem.isCategory(), editedItem.getNdx(), _editedItem.isChecked(), true);

    // -- wire change events
    _editText.textProperty().addListener((observable, oldValue, newText) ->
        setContent(newText, _editedItem.isCategory(), _editedItem.getNdx(), _editedItem.isChecked(), false)
    );

    _editText.setOnKeyPressed(e -> _lineEditorListener.onKeyPressed(this, e));

    _editText.focusedProperty().addListener((observable, oldValue, hasFocus) -> {
      if (hasFocus) {
        _lineEditorListener.onLineReceivedFocus(this);
      }
    });

    // Clicking anywhere on the line moves the focus to its text.
    setOnMouseClicked((e) -> _editText.requestFocus());

    deleteButton.setOnAction(event -> _lineEditorListener.onDeleteClicked(this));
  }

  /**
   * Retrieves the managed item copy so that it can be persisted.
   *
   * @return Item managed by this editor.
   */
  GroceryListItem getCopyToSave() {
    // Retrieving the item for saving clears the dirty flag, so only edits made after this call
    // mark the line dirty again.
    _isDirty = false;
    return _editedItem.duplicate();
  }

  /**
   * Returns a flag that states whether this line has been edited since it was initialised or last retrieved for saving.
   *
   * @return False if the line has not been modified, true otherwise.
   */
  boolean isDirty() {
    return _isDirty;
  }

  /**
   * Performs a 'value' compare (not identity compare) with another item. Both items should have the same
   * value to return TRUE.
   *
   * @param groceryListItem Item to compare this item with.
   * @return True if the specified item's value is identical to this one, false otherwise.
   */
  boolean hasSameValue(GroceryListItem groceryListItem) {
    return _editedItem.isEqualTo(groceryListItem);
  }

  /**
   * Returns the content of the underlying item.
   *
   * @return Grocery list item.
   */
  String getItemText() {
    return _editedItem.getItemText();
  }

  /**
   * @return State of the underlying item ('is category' or not).
   */
  boolean isCategory() {
    return _editedItem.isCategory();
  }

  /**
   * @return Unique item index used to restore the items original order.
   */
  int getItemNdx() {
    return _editedItem.getNdx();
  }

  /**
   * Sets the content of the underlying edited item.
   *
   * @param text Edited item content.
   */
  public void setText(String text) {
    setContent(text, isCategory(), _editedItem.getNdx(), _editedItem.isChecked(), false);
  }

  /**
   * Sets the "isCategory" state of the underlying item.
   *
   * @param isCategory State of the item ('is category' or not).
   */
  void setIsCategory(boolean isCategory) {
    // Changing the type always resets the checked state to false.
    setContent(_editedItem.getItemText(), isCategory, _editedItem.getNdx(), false, false);
  }

  /**
   * Sets the item index used to restore the items original order.
   *
   * @param ndx Item index.
   */
  void setItemNdx(int ndx) {
    setContent(_editedItem.getItemText(), _editedItem.isCategory(), ndx, _editedItem.isChecked(), false);
  }

  /**
   * Sets the content of the underlying edited item.
   *
   * @param text        Item text.
   * @param isCategory  Item type (category or not).
   * @param itemNdx     Item index (used to restore the items original order).
   * @param checked     Checked state of the item.
   * @param initialLoad True when the content is first loaded; listeners are then not notified.
   */
  private void setContent(String text, boolean isCategory, int itemNdx, boolean checked, boolean initialLoad) {

    // -- detect changes
    boolean textChanged = !StringUtils.equals(text, _editedItem.getItemText());
    boolean categChanged = isCategory != _editedItem.isCategory();
    boolean ndxChanged = itemNdx != _editedItem.getNdx();

    // -- update item with latest values
    _editedItem.setNdx(itemNdx);
    _editedItem.setCategory(isCategory);
    _editedItem.setItemText(text);
    _editedItem.setChecked(checked);

    // -- update display
    _editText.setText(text);

    // The prompt text and the category pseudo-class are refreshed only on a type change or the
    // first load.
    if (categChanged || initialLoad) {
      updatePromptText();
      pseudoClassStateChanged(CATEG_PSEUDO_CLASS, isCategory);

      // Category lines are never indented. Turning a category back into an item does not indent it
      // again; setIsInCategory must be called for that.
      if (isCategory) {
        setIsInCategory(false);
      }
    }

    // -- notify external listeners if an edition has actually occurred
    if (!initialLoad && (textChanged || categChanged || ndxChanged)) {
      _isDirty = true;
      _lineEditorListener.onLineEdited(this);
    }
  }

  /**
   * Updates metrics for items that are below a category line.
   *
   * @param isInCategory TRUE if this item is part of a category. FALSE if not.
   */
  void setIsInCategory(boolean isInCategory) {
    setMargin(_editText, isInCategory ? EDIT_TEXT_INDENTED_MARGIN : EDIT_TEXT_DEFAULT_MARGIN);
  }

  /**
   * Returns the number of lines displayed inside the text area.
   *
   * @return Number of lines displayed inside this line editor.
   */
  int getTextLineCount() {
    return _textLayout.getLines().length;
  }

  /**
   * Returns the index of the line where the cursor is.
   *
   * @return Line number whee the caret is. Values are 0-based.
   */
  int getCursorLine() {
    // For example, with lines (start 0, length 10) and (start 10, length 5), caret 10 gives line
    // 1. Caret 15, at the end of the text, matches no range and falls back to the last line, 1.
    // With no lines the result is -1.
    int caretPos = _editText.getCaretPosition();
    TextLine[] lines = _textLayout.getLines();

    for (int i = 0; i < lines.length; i++) {
      int lineStartPos = lines[i].getStart();
      int lineEndPos = lines[i].getStart() + lines[i].getLength();
      if (caretPos >= lineStartPos && caretPos < lineEndPos) {
        return i;
      }
    }

    return lines.length - 1;
  }

  /**
   * Gives focus to the underlying edited text.
   */
  void giveFocusToLine() {
    _editText.requestFocus();
  }

  /**
   * Positions the caret at the end of the line.
   */
  void positionCaretToEndOfLine() {
    _editText.requestFocus();
    // The caret is moved on a later pulse, after the focus request has been handled.
    Platform.runLater(() -> {
      int pos = _editText.getText().length();
      _editText.positionCaret(pos);
    });
  }

  /**
   * Positions the caret a the start of the line.
   */
  void positionCaretToBeginningOfLine() {
    _editText.requestFocus();
    Platform.runLater(() -> _editText.positionCaret(0));
  }

  /**
   * Sets this line editor into the specified dragged state
   *
   * @param isDragged State of the '-dragged' drag pseudo-class.
   */
  void setDraggedStatePseudoClass(boolean isDragged) {
    pseudoClassStateChanged(DRAGGED_STATE_PSEUDO_CLASS, isDragged);
  }

  /**
   * Completes the configuration of the line.
   */
  void configure() {

    // -- extract text layout (to analyse bounds when text changes)
    applyCss();
    ScrollPane sp = (ScrollPane) _editText.lookup(".scroll-pane");
    sp.setVbarPolicy(ScrollPane.ScrollBarPolicy.NEVER);

    ScrollBar scrollBarv = (ScrollBar) sp.lookup(".scroll-bar:vertical");
    ScrollBar scrollBarh = (ScrollBar) sp.lookup(".scroll-bar:horizontal");
    scrollBarv.setDisable(true);
    scrollBarh.setDisable(true);
    scrollBarv.setVisible(false);
    scrollBarh.setVisible(false);
    // Unmanaged scroll bars take no space in the layout.
    scrollBarh.setManaged(false);
    scrollBarv.setManaged(false);

    Text text = (Text) _editText.lookup(".text");
    try {
      // This reads the private "layout" field of Text by reflection; any failure ends the
      // application through the error handler.
      Field textLayoutField = Text.class.getDeclaredField("layout");
      textLayoutField.setAccessible(true);
      _textLayout = (TextLayout) textLayoutField.get(text);
    } catch (Exception e) {
      ErrorHandler.get().showErrorMessageAndTerminate(R.text("global.error_occurred"), e);
    }

    // -- resize text area height to fit text
    text.boundsInLocalProperty().addListener((observable, oldValue, newValue) ->
        Platform.runLater(() -> {
          // The minimum height follows the text bounds plus SP(5), so the area grows and shrinks
          // with wrapped lines. The layout request is deferred to a later pulse.
          _editText.setMinHeight(newValue.getHeight() + UIUtils.SP(5));
          Platform.runLater(this::requestLayout);
          updatePromptText();
        })
    );
  }

  /**
   * Updates the prompt text to reflect the item type.
   */
  private void updatePromptText() {
    if (_editedItem.isCategory()) {
      _editText.setPromptText(R.text("lineeditor.promptcateg"));
    } else {
      _editText.setPromptText(R.text("lineeditor.promptitem"));
    }
  }

  /**
   * Computes height of the text edit
   *
   * @param width Width to compute the height for
   * @return Updated height of the text edit
   */
  @Override
  protected double computePrefHeight(double width) {
    // The line's preferred height is the text area's preferred height; the width argument is
    // ignored.
    return _editText.getPrefHeight();
  }

  /**
   * Animates this line vertically to the specified translation.
   *
   * @param targetTranslationY Target vertical translation.
   */
  void setTargetTranslationY(double targetTranslationY) {
    // An unchanged target is ignored, so repeated drag events with the same value do not restart
    // the 150 ms animation.
    if (targetTranslationY != _targetTranslationY) {
      _targetTranslationY = targetTranslationY;

      // A stopped transition leaves the node where it was, and the new one with no fromY starts
      // from that current translation.
      if (_animator != null) {
        _animator.stop();
      }

      _animator = new TranslateTransition(Duration.millis(150), this);
      _animator.setToY(targetTranslationY);
      // Clearing the reference keeps _animator null whenever no animation is running.
      _animator.setOnFinished(event -> _animator = null);
      _animator.play();
    }
  }

  /**
   * Indicates the line should animate and go back to it's final place after being dragged up/down.
   *
   * @param targetTranslationY Target position of the line.
   * @param callbackOnFinished Callback invoked when the animation is finished, may be null.
   */
  void animateBackToFinalPlace(double targetTranslationY, ICallback<Void> callbackOnFinished) {
    // Unlike setTargetTranslationY, this always restarts the animation, even for the same target,
    // so the callback always runs when it finishes.
    _targetTranslationY = targetTranslationY;

    if (_animator != null) {
      _animator.stop();
    }

    _animator = new TranslateTransition(Duration.millis(100), this);
    _animator.setToY(targetTranslationY);
    _animator.setOnFinished(event -> {
      _animator = null;
      if (callbackOnFinished != null) {
        callbackOnFinished.call(null);
      }
    });
    _animator.play();
  }

  /**
   * Indicates the line should cancel it's current animation, if present.
   */
  void cancelAnimation() {
    // Resetting the target to 0 makes a later setTargetTranslationY(0) a no-op. The line jumps
    // back to 0 without animating.
    _targetTranslationY = 0;
    if (_animator != null) {
      _animator.stop();
      _animator = null;
    }
    setTranslateY(0);
  }

  /**
   * The drag handle used to drag and move a line up or down.
   */
  private class DragHandle extends Button {

    private final Text _dragIcon;
    /**
     * This is the scene Y of the mouse press. It is passed with every drag event so the listener
     * can compute the drag distance.
     */
    private double _dragAnchorSceneY;

    DragHandle() {
      getStyleClass().addAll("drag-line-button");
      setMaxHeight(Double.MAX_VALUE);
      setMinHeight(UIUtils.SP(26));
      setMinWidth(UIUtils.SP(26));
      setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
      _dragIcon = MaterialDesignIconFactory.get().createIcon(MaterialDesignIcon.DRAG, "18px");
      setGraphic(_dragIcon);

      setOnMouseDragged(e -> _lineEditorListener.onLineDragged(LineEditor.this, _dragAnchorSceneY, e));

      setOnMouseReleased(e -> _lineEditorListener.onMouseButtonReleased(LineEditor.this, e));

      setOnMouseClicked(null);

      setOnMousePressed(e -> _dragAnchorSceneY = e.getSceneY());
    }
  }

  /**
   * Event interface any object must implement to be notified for UI events happening inside
   * this line editor.
   */
  interface ILineEditorListener {

    /**
     * Raised when any metadatum of the managed item is edited, including the
     * "is category" state, the item index, and the text.
     *
     * @param lineEditor Line editor source of the event.
     */
    void onLineEdited(LineEditor lineEditor);

    /**
     * Raised when the delete button of a line editor is clicked.
     *
     * @param lineEditor Line editor that was clicked for deletion.
     */
    void onDeleteClicked(LineEditor lineEditor);

    /**
     * Raised for key events occurring inside and intercepted by this line editor.
     *
     * @param event Event data.
     */
    void onKeyPressed(LineEditor lineEditor, KeyEvent event);

    /**
     * Raised for mouse move events occurring while the mouse button is pressed and
     * dragging the line.
     *
     * @param lineSourceOfTheEvent The line that is being moved (drag and drop).
     * @param dragAnchorSceneY     The drag anchor position, aka the Y position of the mouse when the button was
     *                             pressed, used to compute the drag delta.
     * @param event                Event data.
     */
    void onLineDragged(LineEditor lineSourceOfTheEvent, double dragAnchorSceneY, MouseEvent event);

    /**
     * Raised for mouse button released events occurring inside and intercepted by this line editor.
     */
    void onMouseButtonReleased(LineEditor lineEditor, MouseEvent event);

    /**
     * Raised when the underlying edit text receives the focus.
     *
     * @param lineEditor Line that send the event.
     */
    void onLineReceivedFocus(LineEditor lineEditor);

  }

}
