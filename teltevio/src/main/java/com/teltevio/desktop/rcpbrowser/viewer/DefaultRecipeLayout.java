/*
 * Lays out one recipe as a vertically scrolling two-column grid. The grid holds the main picture,
 * a line of portion, tried and time labels, the presentation, ingredients on the left next to
 * steps on the right, notes and additional images. setRecipe fills each part from the recipe and
 * hides the parts that have no content. It then recomputes grid margins so hidden parts add no
 * padding, and scrolls back to the top. The ingredients pane sits in a placeholder so callers can
 * detach it and attach it again. getIngredPaneY and the placeholder width let them position it.
 */
package com.teltevio.desktop.rcpbrowser.viewer;

import com.teltevio.clientcore.AppComponents;
import com.teltevio.clientcore.Logger;
import com.teltevio.commons.items.LabelValuePair;
import com.teltevio.commons.items.Recipe;
import com.teltevio.commons.items.RecipeContent;
import com.teltevio.commons.items.TimesList;
import com.teltevio.commons.utils.DurationFormatter;
import com.teltevio.desktop.MainApp;
import com.teltevio.desktop.R;
import com.teltevio.desktop.controls.CDRResizableImagePane;
import com.teltevio.desktop.controls.CDRScrollPane;
import com.teltevio.desktop.utils.ImageCropper;
import com.teltevio.desktop.utils.UIUtils;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIcon;
import de.jensd.fx.glyphs.materialdesignicons.utils.MaterialDesignIconFactory;

import java.io.File;
import java.util.ArrayList;

import javafx.beans.property.ReadOnlyDoubleProperty;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.VPos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.image.Image;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.text.Text;
import javafx.scene.text.TextAlignment;
import javafx.scene.text.TextFlow;

import org.apache.commons.lang3.StringUtils;

public class DefaultRecipeLayout extends CDRScrollPane {

    /**
     * Set by setRecipe. loadMainPicture, displayPortionAndTimes and displayAdditionalPictures read
     * it, so they need setRecipe to have run first.
     */
    protected Recipe _recipe;

    private final StackPane _mainPictureContainer = new StackPane();
    private final CDRResizableImagePane _mainPicturePane = new CDRResizableImagePane();
    private final TextFlow _portionAndTimes = new TextFlow();
    private final Label _presentation = new Label();
    private final Label _notesHeader = new Label();
    private final Label _notes = new Label();
    /**
     * Read once from the resources and used as the text of the portion label.
     */
    private String _forLabel;  // i18n'ized


    private final GridPane _rootLayout;
    private final RecipeIngredientsView _ingredPane = new RecipeIngredientsView();
    private final StepsPane _stepsPane;
    /**
     * Holds the ingredients pane in the grid so the pane can be detached without its grid cell
     * losing its size.
     */
    private final StackPane _ingredientPlaceHolder = new StackPane();
    private final AdditionnalImagesGrid _additionnalImagesGrid = new AdditionnalImagesGrid();

    public DefaultRecipeLayout() {

        setPadding(Insets.EMPTY);

        _rootLayout = new GridPane();
        _rootLayout.getStyleClass().add("defRcpLayout");
        _rootLayout.setBackground(null);

        // Construct the two columns with 40%/60% and a horizontal gap
        ColumnConstraints col1 = new ColumnConstraints();
        ColumnConstraints col2 = new ColumnConstraints();
        // The percentages split the width 40/60. In a 1000-pixel-wide layout, ingredients get
        // about 400 and steps about 600, minus the gap.
        col1.setPercentWidth(40);
        col2.setPercentWidth(60);
        _rootLayout.getColumnConstraints().addAll(col1, col2);
        _rootLayout.setHgap(UIUtils.SP(16));

        _forLabel = R.text("recipepage.for_label");

        _mainPicturePane.setMinHeight(UIUtils.SP(300));
        // The preferred height follows 30% of the primary stage height, so a 1200-pixel-tall stage
        // gives 360. The minimum keeps it from dropping below the scaled 300. The primary stage
        // must already exist when this layout is constructed.
        _mainPicturePane.prefHeightProperty().bind(MainApp.get().getPrimaryStage().heightProperty().multiply(.3));

        _mainPictureContainer.getChildren().add(_mainPicturePane);


        // Portion and times
        _portionAndTimes.setTextAlignment(TextAlignment.CENTER);
        _portionAndTimes.setLineSpacing(UIUtils.SP(3));

        // Presentation
        _presentation.setWrapText(true);

        // Notes
        _notesHeader.setText("Notes"); // TODO i18n
        _notesHeader.getStyleClass().add("bold");
        // The notes and their header start hidden, and setRecipe shows them only when the notes
        // are not blank.
        _notesHeader.setVisible(false);

        _notes.setWrapText(true);
        _notes.setVisible(false);

        // Steps
        _stepsPane = new StepsPane();

        // Ingredients
        attachIngredPane();

        // Top alignment keeps the shorter of the ingredients and steps columns at the top of their
        // shared row instead of centring it.
        GridPane.setValignment(_ingredPane, VPos.TOP);
        GridPane.setValignment(_stepsPane, VPos.TOP);

        GridPane.setHalignment(_additionnalImagesGrid, HPos.CENTER);

        // position all children inside the grid:
        int row = -1;
        // The row starts at -1 and is pre-incremented, so the picture lands in row 0,
        // portion/times in 1, presentation in 2, ingredients and steps in 3, the notes header in
        // 4, the notes in 5 and the images in 6. Every row except row 3 spans both columns.
        _rootLayout.add(_mainPictureContainer, 0, ++row, 2, 1);
        _rootLayout.add(_portionAndTimes, 0, ++row, 2, 1);
        _rootLayout.add(_presentation, 0, ++row, 2, 1);
        _rootLayout.add(_ingredientPlaceHolder, 0, ++row);
        // There is no increment here, so the steps share row 3 with the ingredient placeholder, in
        // the second column.
        _rootLayout.add(_stepsPane, 1, row);
        _rootLayout.add(_notesHeader, 0, ++row, 2, 1);
        _rootLayout.add(_notes, 0, ++row, 2, 1);
        _rootLayout.add(_additionnalImagesGrid, 0, ++row, 2, 1);

        // Other CDRScrollPane properties
        setHbarPolicy(ScrollPane.ScrollBarPolicy.NEVER);
        // With no horizontal scroll bar and the content fitted to width, text wraps to the
        // viewport instead of widening it.
        setFitToWidth(true);

        setContent(_rootLayout);
    }

    public RecipeIngredientsView getIngredPane() {
        return _ingredPane;
    }

    public CDRResizableImagePane getMainPicturePane() {
        return _mainPicturePane;
    }

    // =================================================================================================================

    /**
     * We add a margin if the item is visible. Assumes the recipe is set by setRecipe()
     */
    private void updateGridConstraints() {
        double padding = UIUtils.SP(6);
        double sidePadding = UIUtils.SP(20);
        Insets defaultPadding = new Insets(padding, sidePadding, padding, sidePadding);

        // all elements that get visibility dynamically need to be updated
        updateNodeMargins(_mainPictureContainer, Insets.EMPTY);
        updateNodeMargins(_portionAndTimes, defaultPadding);
        updateNodeMargins(_presentation, new Insets(padding, sidePadding, padding * 2, sidePadding));
        updateNodeMargins(_ingredientPlaceHolder, new Insets(0, 0, 0, sidePadding));
        updateNodeMargins(_stepsPane, new Insets(0, sidePadding, 0, 0));
        updateNodeMargins(_notesHeader, new Insets(sidePadding, sidePadding, 0, sidePadding));
        updateNodeMargins(_notes, defaultPadding);
        updateNodeMargins(_additionnalImagesGrid, defaultPadding);
    }

    /**
     * An invisible JavaFX node still takes up layout space, so hidden nodes get a null margin and
     * only their own size counts, not the padding.
     */
    private void updateNodeMargins(Node node, Insets paddings) {
        if (node.isVisible()) {
            GridPane.setMargin(node, paddings);
        } else {
            GridPane.setMargin(node, null);
        }
    }


    /**
     * The recipe and its content must be non-null. The steps pane receives remoteImageLocation for
     * loading step images.
     */
    public void setRecipe(Recipe recipe, boolean groceryModeEnabled, String remoteImageLocation) {

        _recipe = recipe;

        boolean hasPresentation = StringUtils.isNotBlank(recipe.getPresentation());
        _presentation.setText(hasPresentation ? _recipe.getPresentation() : null);
        _presentation.setVisible(hasPresentation);
        if(hasPresentation) {
            // Presentations longer than 100 characters are justified. A 150-character text is
            // justified, and an 80-character text stays left-aligned.
            TextAlignment align = _recipe.getPresentation().length() > 100 ? TextAlignment.JUSTIFY : TextAlignment.LEFT;
            _presentation.setTextAlignment(align);
        }

        boolean hasNotes = StringUtils.isNotBlank(recipe.getRecipeContent().getNotes());
        _notes.setText(hasNotes ? recipe.getRecipeContent().getNotes() : null);
        _notes.setVisible(hasNotes);
        _notesHeader.setVisible(hasNotes);

        loadMainPicture();
        displayPortionAndTimes();
        _ingredPane.loadIngredients(_recipe);
        _stepsPane.loadSteps(_recipe, remoteImageLocation);
        displayAdditionalPictures();
        // Margins depend on each node's visibility, so this call must come after every call above
        // that shows or hides a part.
        updateGridConstraints();
        // Scrolls back to the top so a newly shown recipe does not open at the previous recipe's
        // scroll position.
        setVvalue(0); // reset scroll
    }

    // =================================================================================================================


    /*
     *  MAIN PICTURE
     */

    protected void loadMainPicture() {
        Image mainPic = null;
        File file = null;
        if (!_recipe.getMainPictures().isEmpty()) {
            // Only the first main picture is shown here. Its local file name is joined to the
            // collection's recipe pictures directory by plain string concatenation.
            String fileName = _recipe.getMainPictures().getPictures().get(0).getLocalFile();
            file = new File(AppComponents.getCollectionManager().getCurrentCollectionDirs().getRecipePicturesDir() + fileName);
        }
        if (file != null && file.exists()) {
            try {
                // The image is cropped to the pane's current width and height. If the file is
                // missing or cropping fails, the error is logged and a null image hides the
                // picture area.
                mainPic = ImageCropper.cropLocalImage(file.getAbsolutePath(), _mainPicturePane.getWidth(), _mainPicturePane.getHeight());
            } catch (Exception e) {
                Logger.error(e);
            }
        }
        displayMainPicture(mainPic);
    }

    protected void displayAdditionalPictures() {
        _additionnalImagesGrid.setImageList(_recipe.getMainPictures());
    }


    public void displayMainPicture(Image image) {
        boolean hasImage = (image != null);
        if (hasImage) {
            _mainPicturePane.setImage(image);
            _mainPictureContainer.setVisible(true);
        } else {
            _mainPicturePane.setImage(null);
            _mainPictureContainer.setVisible(false);
        }

        // remove the picture pane from its container when there is no image, put it back otherwise
        if (!hasImage && _mainPicturePane.getParent() != null) {
            _mainPictureContainer.getChildren().clear();
        } else if (hasImage && _mainPicturePane.getParent() == null) {
            _mainPictureContainer.getChildren().add(_mainPicturePane);
        }
    }

    /**
     * The hidden picture container still takes grid space, so this height reserves room, for
     * example for a title, when the recipe has no picture.
     */
    public void setVerticalSpaceForTitleWhenNoPic(double height) {
        _mainPictureContainer.setMinHeight(height);
    }

    // ---------------------------------------------------------------------

    private void displayPortionAndTimes() {
        // Builds the children of the TextFlow in order: the portion label and its value, the tried
        // label, an optional line break, then a label and value pair for each time. With a
        // portion, tried set and two timed entries, that gives 8 nodes.
        RecipeContent rcpContent = _recipe.getRecipeContent();

        ArrayList<Node> nodes = new ArrayList<>();

        boolean hasPortion = StringUtils.isNotBlank(_recipe.getRecipeContent().getPortionName());
        if (hasPortion) {
            Label portionLabel = new Label(_forLabel);
            portionLabel.getStyleClass().add("bold");
            portionLabel.setGraphic(MaterialDesignIconFactory.get().createIcon(MaterialDesignIcon.ACCOUNT_MULTIPLE, "18px"));
            nodes.add(portionLabel);

            nodes.add(createTimeValueLabel(rcpContent.getPortionName(), "timevalue"));
        }

        if (_recipe.getHasBeenTried()) {
            Label triedLabel = new Label(R.text("recipepage.tried"));
            triedLabel.getStyleClass().addAll("bold" , "triedicon");
            triedLabel.setGraphic(MaterialDesignIconFactory.get().createIcon(MaterialDesignIcon.CHECKBOX_MARKED_OUTLINE, "18px"));
            // Left padding separates the tried label from the portion value, so it is added only
            // when a portion was added before it.
            triedLabel.setPadding(new Insets(0, 0, 0, nodes.size() > 0 ? UIUtils.DEFAULT_PADDING : 0));
            nodes.add(triedLabel);

            // Add extra line if there are portion label and time labels
            if (hasPortion && _recipe.getRecipeContent().hasTimes()) {
                // A newline Text in a TextFlow starts a new line, so the times wrap below the
                // portion and tried labels. This happens only when a portion, a tried flag and
                // times are all present.
                nodes.add(new Text("\n"));
            }
        }


        if (_recipe.getRecipeContent().hasTimes()) {
            TimesList timeList = _recipe.getRecipeContent().getTimesList();

            for (LabelValuePair time : timeList.getTimes()) {
                // Time entries without a value are skipped, so an entry with only a label shows
                // nothing.
                if (time.hasValue()) {
                    String timeLabel = TimesList.getTimeLabel(time.getLabel()) + " : ";
                    String timeVal = DurationFormatter.format(time.getValue());

                    // The first time label gets no left padding only when nothing comes before it.
                    // Every later label gets a scaled padding of 12.
                    nodes.add(createTimeLabel(nodes.size() > 0, timeLabel));
                    nodes.add(createTimeValueLabel(timeVal, "timevalue"));
                }
            }
        }

        // An empty TextFlow is hidden, so updateGridConstraints also clears its margin.
        _portionAndTimes.setVisible(nodes.size() > 0);
        _portionAndTimes.getChildren().setAll(nodes);
    }

    private Label createTimeLabel(boolean spacePrefix, String timeLabel) {
        Label label = new Label(timeLabel);
        label.getStyleClass().addAll("bold");
        label.setGraphic(MaterialDesignIconFactory.get().createIcon(MaterialDesignIcon.CLOCK, "18px"));
        if (spacePrefix) {
            label.setPadding(new Insets(0, 0, 0, UIUtils.SP(12)));
        }
        return label;
    }

    private Label createTimeValueLabel(String text, String styleClass) {
        Label node = new Label(text);
        node.setWrapText(false);
        node.getStyleClass().add(styleClass);
        return node;
    }



    /*
        Ingredient Pane Attach/Detach
     */

    public void attachIngredPane() {
        // Resetting the minimum to 0 lets the placeholder follow the reattached pane's own height
        // again.
        _ingredientPlaceHolder.setMinHeight(0);
        _ingredientPlaceHolder.getChildren().add(_ingredPane);
    }

    public Pane detachIngredPane() {
        // The placeholder keeps the pane's current height as its minimum, so the rows below do not
        // move while the pane is shown somewhere else. The caller receives the pane to host it.
        _ingredientPlaceHolder.setMinHeight(_ingredPane.getHeight());
        _ingredientPlaceHolder.getChildren().remove(_ingredPane);
        return _ingredPane;
    }

    /**
     * Position in displayed coordinates
     */
    public double getIngredPaneY(){
        double y = _ingredientPlaceHolder.getBoundsInParent().getMinY();
        // For example, a placeholder at y=500 in the content with the view scrolled down by 120
        // gives 380.
        y -= getCurrentScrollVertical(); // check if position is modified by scrolling
        return y;
    }

    public ReadOnlyDoubleProperty getIngredientsWidthProperty() {
        // The placeholder's width is that of the ingredients column, and it keeps this width while
        // the pane is detached.
        return _ingredientPlaceHolder.widthProperty();
    }
}
