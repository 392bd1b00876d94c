/*
 * Builds the recipe editor form and ties each of its controls to the edited recipe model. The
 * title row goes on top of a BorderPane. The center column holds a rating/favorite/tried row and a
 * WebView content editor stacked with a notes TextArea, and two bottom tabs switch between them.
 * The right column holds the picture list, the classification grid, the times and nutrition tabs,
 * and the button bar. buildForm and its helpers store the controls in inherited fields, and the
 * constructor then binds those controls bidirectionally to the EditedRecipeModel. Once the WebView
 * page reports by a JavaScript alert that it is ready, its window object is handed to the
 * RecipeEditor.
 */
package com.teltevio.desktop.rcpeditor;

import com.teltevio.commons.items.Difficulty;
import com.teltevio.commons.items.LabelValuePairProperty;
import com.teltevio.desktop.JfxAppComponents;
import com.teltevio.desktop.R;
import com.teltevio.desktop.controls.AutoCompleteTextField;
import com.teltevio.desktop.controls.CDRCombo;
import com.teltevio.desktop.controls.CDREditableRating;
import com.teltevio.desktop.controls.FavoriteToggleButton;
import com.teltevio.desktop.controls.TextFieldValidator;
import com.teltevio.desktop.controls.TriedToggleButton;
import com.teltevio.desktop.utils.OSValidator;
import com.teltevio.desktop.utils.UIUtils;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIcon;
import de.jensd.fx.glyphs.materialdesignicons.utils.MaterialDesignIconFactory;

import javafx.application.Platform;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;
import javafx.scene.web.WebEvent;
import javafx.scene.web.WebView;
import javafx.stage.Screen;
import javafx.util.Callback;

import netscape.javascript.JSObject;

/**
 * Layout used by recipe editor dialog. Each input field is synced with the edited recipe through bindings to the
 * recipe model. See {@link EditedRecipeModel}.
 */
public class RecipeEditorDefaultLayout extends BaseRecipeEditorLayout
{	
	// ---- Instance fields ----
	private BorderPane          _rootPane;
	/**
	 * Padded wrapper around the nutrition grid, assigned in createNutritionPane.
	 */
	private StackPane           _nutritionPane;
	/**
	 * Right-hand column: picture list, classification pane, times/nutrition tabs and button bar,
	 * top to bottom.
	 */
	private VBox                _metaColumn;
	/**
	 * Bottom tab bar of the content column; buildForm binds its preferred height to the button
	 * bar's height so the two bars line up.
	 */
	private HBox                _contentTabs;
	

	/**
	 * Builds the parent pane in which is placed the recipe editor form
	 */
	public RecipeEditorDefaultLayout(RecipeEditor recipeEditor, boolean showCloseButton)
	{
		// The bindings below dereference the inherited control fields, so every one of them must
		// be non-null once this call returns.
		super(recipeEditor, showCloseButton);
		
		// Sync controls with recipe model
		EditedRecipeModel model = recipeEditor.getRecipeModel();
		// bindBidirectional first copies the model property's value into the control, so the form
		// opens showing the recipe, and later edits on either side flow to the other.
		_tfTitle.textProperty().bindBidirectional(model.titleProperty());
		_cbFolder.valueProperty().bindBidirectional(model.folderProperty());
		_tfPortion.textProperty().bindBidirectional(model.portionProperty());
		_tfNutritionFor.textProperty().bindBidirectional(model.nutritionForProperty());
		_cbDifficulty.valueProperty().bindBidirectional(model.difficultyProperty());
		_notesEditor.textProperty().bindBidirectional(model.notesProperty());
		_rating.ratingProperty().bindBidirectional(model.ratingProperty());
		_favButton.selectedProperty().bindBidirectional(model.favoriteProperty());
		_triedButton.selectedProperty().bindBidirectional(model.triedProperty());
		// The origin link input binds itself to the model instead of exposing a single property
		// here.
		_originLinkInput.bindModel(model);
		

		// Binds at most the first four time rows, matching the four rows buildTimesPane creates;
		// the model's times list must hold at least that many entries or get(ndx) throws.
		for (int ndx = 0; ndx < _timeFields.size() && ndx <= 3; ndx++)
		{
			TextField tfTimeName = _timeFields.get(ndx).getName();
			TextField tfTimeVal = _timeFields.get(ndx).getValue();
			// Field index and model index are matched by position, so the order of _timeFields
			// must equal the order of the model's times list.
			LabelValuePairProperty timeProp = model.getTimes().get(ndx);			
			tfTimeName.textProperty().bindBidirectional(timeProp.labelProperty());
			tfTimeVal.textProperty().bindBidirectional(timeProp.valueProperty());
		}		
		// Binds at most nine nutrition pairs; createNutritionPane creates eight, so all eight are
		// bound, and the model's nutrition list needs at least eight entries.
		for (int ndx = 0; ndx < _nutriFields.size() && ndx <= 8; ndx++)
		{
			TextField tfNutriName = _nutriFields.get(ndx).getName();
			TextField tfNutriVal = _nutriFields.get(ndx).getValue();
			LabelValuePairProperty nutriProp = model.getNutritions().get(ndx);			
			tfNutriName.textProperty().bindBidirectional(nutriProp.labelProperty());
			tfNutriVal.textProperty().bindBidirectional(nutriProp.valueProperty());
		}		
		_tagsPane.tagsProperty().bindBidirectional(model.tagsProperty());


		// The picture widget works directly on the model's picture list instead of through a
		// property binding.
		_pictureListWidget.setModel(model.getRecipePictureList());

		// Focus title input at start
		_tfTitle.setFocusTraversable(false);
		// Runs on a later pulse, after the scene holding the field exists. Focus traversal was
		// turned off just before, so the field gets no focus during setup; here it is turned back
		// on, focus is requested, and deselect clears any text selection the focus change leaves.
		Platform.runLater(() -> {
			_tfTitle.setFocusTraversable(true);
			_tfTitle.requestFocus();
			_tfTitle.deselect();
		});
	}
	
	/**
	 * Lazily creates the root pane once and returns the same instance on every later call.
	 */
	@Override
	public Pane getRootPane()
	{
		if (_rootPane == null)
			_rootPane = new BorderPane();
		
		return _rootPane;
	}
	
	/**
	 * Writes into _rootPane directly, so getRootPane must already have created it before this
	 * runs.
	 */
	@Override
	protected void buildForm(boolean showCloseButton)
	{
		StackPane titlePane = new StackPane();

		_tfTitle = new TextField();
		_tfTitle.setTextFormatter(new TextFieldValidator(200));
		_tfTitle.getStyleClass().addAll("bottomBorder", "headline");
		_tfTitle.setId("recipe_editor_input_title");
		_tfTitle.setPromptText(R.text("recipeform.entertitlehere"));
		_tfTitle.setAlignment(Pos.CENTER);
		titlePane.getChildren().add(_tfTitle);
		
		if (showCloseButton)
		{
			_closeButton = new Button();
			_closeButton.getStyleClass().addAll("materialImgButton", "imagebutton", "closeButton");
			_closeButton.setMaxHeight(Double.MAX_VALUE);
			_closeButton.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
			// Icon-only close button; the 18px icon is the button's only visible content.
			Text closeIcon = MaterialDesignIconFactory.get().createIcon(MaterialDesignIcon.CLOSE, "18px");
			_closeButton.setGraphic(closeIcon);
			StackPane.setAlignment(_closeButton, Pos.TOP_RIGHT);
			// Top/bottom margins are 4 scaled units and the right margin is the default padding,
			// so the button sits inside the title row's top-right corner.
			StackPane.setMargin(_closeButton, new Insets(UIUtils.SP(4), UIUtils.DEFAULT_PADDING, UIUtils.SP(4), 0));
			titlePane.getChildren().add(_closeButton);
		}
		
		// The meta column is built first because it creates _buttonBar; the content column creates
		// _contentTabs; the height binding at the end needs both.
		_metaColumn = buildMetaColumn();		
		Node contentColumn = buildContentColumn();		
		
		_rootPane.setTop(titlePane);
		_rootPane.setCenter(contentColumn);
		_rootPane.setRight(_metaColumn);
		
		// Size tabs to have the same height as button bar
		_contentTabs.prefHeightProperty().bind(_buttonBar.heightProperty());		
	}
	
	/**
	 * Assembles the center column: rating row on top, stacked editor/notes panes in the center,
	 * and tab bar at the bottom.
	 */
	private BorderPane buildContentColumn()
	{
		BorderPane contentCol = new BorderPane();
		contentCol.setId("recipe_editor_content_column");
		contentCol.setPrefWidth(UIUtils.SP(400));
				
		HBox ratingAndFavRow = new HBox();
		ratingAndFavRow.setPadding(new Insets(8, 0, 8, 0));
		_favButton = new FavoriteToggleButton();
		_triedButton = new TriedToggleButton();
		// The scaled size is truncated to an int because the rating control takes a whole icon
		// size.
		int iconSize = (int)UIUtils.SP(24.0);
		_rating = new CDREditableRating(iconSize);
		HBox.setHgrow(_rating, Priority.NEVER);
		// spacer1 and spacer4 grow equally and take all extra width, which centers the rating and
		// the two buttons; spacer2 and spacer3 keep at least 24 scaled units between them.
		Pane spacer1 = new StackPane();
		Pane spacer2 = new StackPane();
		Pane spacer3 = new StackPane();
		Pane spacer4 = new StackPane();
		spacer2.setMinWidth(UIUtils.SP(24.0));
		spacer3.setMinWidth(UIUtils.SP(24.0));
		HBox.setHgrow(spacer1, Priority.ALWAYS);
		HBox.setHgrow(spacer4, Priority.ALWAYS);
		ratingAndFavRow.getChildren().addAll(spacer1, _rating, spacer2, _favButton, spacer3, _triedButton, spacer4);
		
		// Setup content editor
		_contentEditor = new WebView();
		_contentEditor.setOpacity(1);
		_contentEditor.setPrefHeight(300);
		String template = "/editor/recipe_editor.html";
		// The alert handler is registered before load is called so the page's ready message cannot
		// arrive before anyone listens. Any other alert text is ignored.
		_contentEditor.getEngine().setOnAlert((WebEvent<String> ev) -> {
			// Check if it's the message indicating the JS window is ready to be used
			// If so, send the JS window object to the editor on a later pulse
			if ("recipe_editor_script_ready".equals(ev.getData()))
			{
				// Fetching the window object is deferred to a later pulse instead of being done
				// inside the alert callback.
				Platform.runLater(() -> {
					JSObject jsWindow = (JSObject)_contentEditor.getEngine().executeScript("window");
					_recipeEditor.initContentEditorJSWindow(jsWindow);
				});
			}
		});
		// getResource returns null when the template is absent from the classpath, and
		// toExternalForm would then throw, so the HTML file must be packaged next to this class's
		// resources.
		_contentEditor.getEngine().load(this.getClass().getResource(template).toExternalForm());

		// Setup content/editing nav tabs
		Node notePane = createNotePane();
		// Hidden at start to match the recipe tab, which is selected below.
		notePane.setVisible(false);
		StackPane contentTabPane = new StackPane();
		// The content editor is added last, so it starts on top of the StackPane.
		contentTabPane.getChildren().addAll(notePane, _contentEditor);
		
		contentCol.setTop(ratingAndFavRow);
		contentCol.setCenter(contentTabPane);
		
		// Create the tab selection bar for the recipe note/recipe bottom button bar
		ToggleGroup tabsGroup = new ToggleGroup();
		_contentTabs = new HBox();
		_contentTabs.setFillHeight(true);
		_contentTabs.getStyleClass().addAll("toggle-tab-pane", "editor-bottom-tabs");
		_contentTabs.setMinHeight(UIUtils.SP(36));
		_contentTabs.setSpacing(0);
		ToggleButton tabRecipe = createBottomTab(R.text("recipeform.tabrcp"), tabsGroup);
		ToggleButton tabNotes = createBottomTab(R.text("recipeform.tabnotes"), tabsGroup);
		tabNotes.setTranslateX(1.0);
		// Selected before the listener is attached, so this first selection does not run it; the
		// initial visibility comes from the setVisible call above.
		tabRecipe.setSelected(true);
		_contentTabs.getChildren().addAll(tabRecipe, tabNotes);
		contentCol.setBottom(_contentTabs);
		
		// A ToggleGroup lets a click on the selected button clear the selection. For example,
		// clicking Notes while it is selected makes the new value null and the old value tabNotes;
		// tabNotes is reselected on a later pulse, which fires this listener again with tabNotes
		// as the new value.
		tabsGroup.selectedToggleProperty().addListener((obs,oldValue,newValue) -> {
			Toggle previousSelectedTab = (Toggle)oldValue;
			if (tabsGroup.getSelectedToggle() == null && previousSelectedTab != null)
			{
				// Force reselection of the tab if user clicked twice on the selected tab
				Platform.runLater(() -> previousSelectedTab.setSelected(true));
				return;
			}
			
			// Exactly one of the two stacked panes is visible, and it is also raised to the front
			// so the hidden pane cannot sit over it.
			_contentEditor.setVisible(tabRecipe.isSelected());
			notePane.setVisible(tabNotes.isSelected());
			
			if (tabRecipe.isSelected())
				_contentEditor.toFront();
			else
				notePane.toFront();
		});
		
		return contentCol;
	}
	
	/**
	 * Wraps the notes TextArea in a padded StackPane with extra left inset; the null border and
	 * background remove the area's own framing.
	 */
	private Node createNotePane()
	{
		_notesEditor = new TextArea();
		_notesEditor.setPromptText(R.text("recipeform.noteprompt"));
		_notesEditor.setBorder(null);
		_notesEditor.setBackground(null);
		_notesEditor.setWrapText(true);
		StackPane notesLayout = new StackPane();
		notesLayout.setPadding(new Insets(6.0, 6.0, 6.0, 24.0));
		notesLayout.setMaxHeight(Double.MAX_VALUE);
		
		notesLayout.getChildren().addAll(_notesEditor);
		
		return notesLayout;
	}
	
	/**
	 * Maximum sizes plus ALWAYS horizontal growth make every tab share the bar's width equally and
	 * fill its height.
	 */
	private ToggleButton createBottomTab(String text, ToggleGroup group)
	{
		ToggleButton tab = new ToggleButton(text);
		tab.getStyleClass().addAll("tab-toggle-button");
		tab.setContentDisplay(ContentDisplay.TEXT_ONLY);
		tab.setMaxWidth(Double.MAX_VALUE);
		tab.setMaxHeight(Double.MAX_VALUE);
		tab.setToggleGroup(group);
		HBox.setHgrow(tab, Priority.ALWAYS);
		return tab;
	}
	
	/**
	 * Only the tab pane grows vertically, so the picture list, classification pane and button bar
	 * keep their own heights.
	 */
	private VBox buildMetaColumn()
	{
		VBox metaColumn = new VBox();
		metaColumn.setId("recipe_editor_meta_column");
		Node picSelector = createPictureSelector();		
		Node classifPane = buildClassificationPane();
		_buttonBar = createButtonBar();

		ReactiveTabPane tabPane = new ReactiveTabPane();
		VBox.setVgrow(tabPane, Priority.ALWAYS);
		tabPane.addTab(R.text("recipeditordialogv2.tabtimes"), buildTimesPane(), true);
		tabPane.addTab(R.text("recipeditordialogv2.tabnutri"), createNutritionPane(), true);

		
		metaColumn.getChildren().addAll(picSelector, classifPane, tabPane, _buttonBar);
		
		return metaColumn;
	}
	
	/**
	 * The height is 170 units, or 150 when the primary screen is at most 720 pixels tall. It is
	 * scaled by SP and set as both min and max, so the widget never resizes vertically.
	 */
	private Node createPictureSelector()
	{
		_pictureListWidget = new PictureListWidget();
		_pictureListWidget.setMaxWidth(Double.MAX_VALUE);

		double height = 170;
		if (Screen.getPrimary().getBounds().getHeight() <= 720)
			height = 150;

		_pictureListWidget.setMaxHeight(UIUtils.SP(height));
		_pictureListWidget.setMinHeight(UIUtils.SP(height));
		_pictureListWidget.getStyleClass().add("bottomBorder");
		
		return _pictureListWidget;
	}
	
	/**
	 * Three columns at 40%, 24% and 36% add up to the full grid width. Rows are: folder (spanning
	 * all columns), origin link (spanning all), difficulty / "Portions" label / portion field,
	 * then tags spanning three columns and three rows.
	 */
	private Pane buildClassificationPane()
	{
		final double padding = UIUtils.SP(16);

		GridPane grid = new GridPane();
		grid.setVgap(padding);
		grid.setHgap(UIUtils.SP(4));
		grid.setGridLinesVisible(false);
		
		ColumnConstraints column1 = new ColumnConstraints();
		column1.setFillWidth(true); column1.setPercentWidth(40);
		ColumnConstraints column2 = new ColumnConstraints();
		column2.setFillWidth(true); column2.setPercentWidth(24);
		ColumnConstraints column3 = new ColumnConstraints();
		column3.setFillWidth(true); column3.setPercentWidth(36);
		grid.getColumnConstraints().addAll(column1, column2, column3);
		int row = 0;
		
		_cbFolder = new FolderCombo(true);
		_cbFolder.getStyleClass().add("editorFolderCombo");
		_cbFolder.setPromptText(R.text("recipeform.lfolder"));
		// Uses the window of _rootPane's scene as the dialog owner, so this only works once the
		// root pane is shown in a scene.
		_cbFolder.setOnNewFolderEventHandler((evt) -> {
			JfxAppComponents.getRecipeBrowserController().addNewFolder(null, _rootPane.getScene().getWindow());
		});
		FlatListFolderModel folderModel = new FlatListFolderModel(false, -1);
		_cbFolder.setFolderModel(folderModel);
		_cbFolder.setMaxWidth(Double.MAX_VALUE);
		grid.add(_cbFolder, 0, row, 3, 1);
		row++;
		
		_originLinkInput = new OriginLinkInput();		
		grid.add(_originLinkInput, 0, row, 3, 1);
		row++;
		
		_cbDifficulty = new CDRCombo<>();
		_cbDifficulty.getItems().addAll(Difficulty._values);
		_cbDifficulty.setMaxWidth(Double.MAX_VALUE);
		// One Label instance is reused for each call. A selected index of -1 (nothing chosen) or 0
		// (the first Difficulty value) shows the instruction text; any higher index shows that
		// value's label.
		_cbDifficulty.setSelectedItemCellFactory(new Callback<Void, Node>() {
			private Label _label = new Label();
			@Override
			public Node call(Void param)
			{
				// If combo box is empty, write instruction text
				if (_cbDifficulty.getSelectionModel().getSelectedIndex() <= 0)
					_label.setText(R.text("recipeform.ldiff"));
				else
					_label.setText(_cbDifficulty.getValue().getLabel());
				return _label;
			}
		});
		grid.add(_cbDifficulty, 0, row, 1, 1);
		
		_tfPortion = new TextField();
		_tfPortion.setId("portionInputField");
		Label portionLabel = new Label("Portions");
		GridPane.setHalignment(portionLabel, HPos.RIGHT);
		grid.add(portionLabel, 1, row, 1, 1);
		grid.add(_tfPortion, 2, row, 1, 1);
		row++;
		
		_tagsPane = new TagsPane(_rootPane);
		grid.add(_tagsPane, 0, row, 3, 3);
		
		StackPane wrapPadding = new StackPane();
		wrapPadding.getStyleClass().add("classifPane");
		wrapPadding.setPadding(new Insets(padding, padding, padding, padding));
		wrapPadding.getChildren().add(grid);
		return wrapPadding;
	}	
	
	/**
	 * Builds four name/colon/value rows, where the name and value columns share extra width and
	 * the colon column stays at its preferred size.
	 */
	private Pane buildTimesPane()
	{
		GridPane grid = new GridPane();
		grid.setId("grid_times");
		grid.setHgap(2.0);
		
		ColumnConstraints column1 = new ColumnConstraints();
		column1.setHgrow(Priority.ALWAYS);
		column1.setFillWidth(true);
		ColumnConstraints column2 = new ColumnConstraints();
		column2.setHgrow(Priority.NEVER);
		ColumnConstraints column3 = new ColumnConstraints();
		column3.setHgrow(Priority.ALWAYS);
		column3.setFillWidth(true);
		
		grid.getColumnConstraints().addAll(column1, column2, column3);
		
		for (int i = 0; i <= 3; i++)
			addTimeField(i, grid);
		
		StackPane wrapPadding = new StackPane();
		double sidePadding = UIUtils.SP(16);
		double topBottomPadding = UIUtils.SP(6);
		wrapPadding.setPadding(new Insets(topBottomPadding, sidePadding, topBottomPadding, sidePadding));
		wrapPadding.getChildren().add(grid);
		
		return wrapPadding;
	}
		
	/**
	 * Row number equals ndx and the pair is appended in the same order, so _timeFields index i
	 * holds grid row i, which the constructor's index-based binding relies on.
	 */
	private void addTimeField(int ndx, GridPane grid)
	{
		// Create the UI components for current field
		TextField timeName = new TextField();
		timeName.setAlignment(Pos.BASELINE_RIGHT);
		Label doublePoint = new Label(":");
		
		// Value field offers completion from RecipeEditor.TIMES_LIST.
		AutoCompleteTextField timeValue = new AutoCompleteTextField(RecipeEditor.TIMES_LIST);	
		
		grid.add(timeName, 0, ndx);
		grid.add(doublePoint, 1, ndx);
		grid.add(timeValue, 2, ndx);
		_timeFields.add(new TextFieldNameAndValue(timeName, timeValue));
	}
	
	/**
	 * Places name, colon and value in three consecutive columns, starting at 0 for the left block
	 * or 4 for the right, so the right block uses 4, 5 and 6 and column 3 stays free as the
	 * separator.
	 */
	private void addNutritionField(int row, boolean inSecondColumn, GridPane grid)
	{
		// Create the UI components for current field
		TextField nutriName = new TextField ();
		nutriName.setAlignment(Pos.BASELINE_RIGHT);
		TextField nutriVal = new TextField("");		
		
		int col = inSecondColumn ? 4 : 0;
		grid.add(nutriName, col, row);
		grid.add(new Label(":"), ++col, row);
		++col;
		grid.add(nutriVal, col, row);
		
		// Populate nutrition list
		_nutriFields.add(new TextFieldNameAndValue(nutriName, nutriVal));
	}
		
	/**
	 * Seven columns: two name/colon/value blocks with a growing separator between them. Name
	 * columns are fixed at 7.5 rem, one unit wider on macOS.
	 */
	private Pane createNutritionPane()
	{
		GridPane grid = new GridPane();
		grid.setId("grid_nutrition");
		grid.setHgap(2.0);
		ColumnConstraints column1 = new ColumnConstraints();
		column1.setFillWidth(true);
		// Name columns wide enough for the standard names (Carbohydrates), a little wider on macOS
		double timeNameColWidth = UIUtils.rem * 7.5;
		if (OSValidator.isMac())
			timeNameColWidth += 1.0;
		column1.setMinWidth(timeNameColWidth);
		column1.setMaxWidth(timeNameColWidth);
		ColumnConstraints column2 = new ColumnConstraints();
		column2.setHgrow(Priority.NEVER);
		ColumnConstraints column3 = new ColumnConstraints();
		column3.setHgrow(Priority.ALWAYS);		
		column3.setFillWidth(true);

		ColumnConstraints columnSep = new ColumnConstraints();
		columnSep.setHgrow(Priority.ALWAYS);
		columnSep.setMinWidth(4.0);

		ColumnConstraints column5 = new ColumnConstraints();
		column5.setFillWidth(true);
		column5.setMaxWidth(timeNameColWidth);
		column5.setMinWidth(timeNameColWidth);
		ColumnConstraints column6 = new ColumnConstraints();
		column6.setHgrow(Priority.NEVER);
		ColumnConstraints column7 = new ColumnConstraints();
		column7.setHgrow(Priority.ALWAYS);
		column7.setFillWidth(true);

		grid.getColumnConstraints().addAll(column1, column2, column3, columnSep, column5, column6, column7);

		// "Nutrition for" line
		int rowNdx = 0;
		Label lblbNutritionFor = new Label(R.text("nutrition.forlong"));
		lblbNutritionFor.getStyleClass().add("bold");
		lblbNutritionFor.setPadding(new Insets(3.0, 0.0, 3.0, 0.0));
		_tfNutritionFor = new TextField("");
		_tfNutritionFor.setPadding(new Insets(3.0, 0.0, 3.0, 0.0));
		_tfNutritionFor.setPrefWidth(50.0);
		// The label spans the left block's three columns, the colon sits in the separator column,
		// and the field spans the right block.
		grid.add(lblbNutritionFor, 0, rowNdx, 3, 1);
		grid.add(new Label(":"), 3, rowNdx);
		grid.add(_tfNutritionFor, 4, rowNdx, 3, 1);
		rowNdx++;

		// Just build a vertical spacer
		Pane spacer = new Pane();
		spacer.setMinHeight(6.0);
		spacer.setMaxHeight(6.0);
		grid.add(spacer, 0, rowNdx, 7, 1);
		rowNdx++;

		// Then, nutrition fields
		addNutritionField(rowNdx, false, grid);
		addNutritionField(rowNdx, true, grid);
		rowNdx++;

		addNutritionField(rowNdx, false, grid);
		addNutritionField(rowNdx, true, grid);
		rowNdx++;

		addNutritionField(rowNdx, false, grid);
		addNutritionField(rowNdx, true, grid);
		rowNdx++;

		addNutritionField(rowNdx, false, grid);
		addNutritionField(rowNdx, true, grid);
		
		_nutritionPane = new StackPane();
		double sidePadding = UIUtils.SP(16);
		double topBottomPadding = UIUtils.SP(6);
		// Bottom padding is 6 larger than top padding.
		_nutritionPane.setPadding(new Insets(topBottomPadding, sidePadding, topBottomPadding + 6.0, sidePadding));
		_nutritionPane.getChildren().add(grid);
		
		return _nutritionPane;
	}
	
	/**
	 * Builds the (empty) button bar placed at the bottom of the meta column
	 */
	private HBox createButtonBar()
	{
		// Maximum height lets the bar stretch; its actual height drives the preferred height of
		// the content tab bar.
		HBox bar = new HBox();
		bar.setAlignment(Pos.CENTER_RIGHT);
		bar.setMaxHeight(Double.MAX_VALUE);
		bar.getStyleClass().add("button-bar");
		bar.setPadding(new Insets(0.0, UIUtils.DEFAULT_PADDING, 0.0, UIUtils.DEFAULT_PADDING));

		return bar;
	}
}
