/*
 * A popover tied to one meal of a calendar day that either shows a menu of meal actions or a text
 * editor for the meal's generic note or guest list. The constructor sets the title from the meal
 * label and the day, then chooses the first content by Mode. From the main menu, the note and
 * guest buttons swap the content for the editor in place. The other actions hide the popover and
 * pass the date, meal or recipes to the ICalendarController. Note text is sent to the controller
 * each time the editor loses focus.
 */
package com.teltevio.desktop.calendar.views;

import com.teltevio.clientcore.calendar.CalendarContent;
import com.teltevio.commons.items.CalendarNote;
import com.teltevio.commons.items.Meal;
import com.teltevio.desktop.R;
import com.teltevio.desktop.calendar.ICalendarController;
import com.teltevio.desktop.controls.CDRToolbar;
import com.teltevio.desktop.utils.UIUtils;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIcon;
import de.jensd.fx.glyphs.materialdesignicons.utils.MaterialDesignIconFactory;

import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.Locale;

import javafx.application.Platform;
import javafx.collections.ListChangeListener;
import javafx.event.ActionEvent;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextArea;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.util.Duration;

import org.apache.commons.lang3.StringUtils;
import org.controlsfx.control.PopOver;

public class MealPopOver extends PopOver {

	/**
	 * Chooses the content shown when the popover opens. MainMenu builds the action menu, while
	 * NotesEdit and GuestsEdit open the editor directly for the matching note type.
	 */
	public enum Mode {
		MainMenu,
		GuestsEdit,
		NotesEdit,
	}

	private final CalendarContent.MealContent _mealContent;
	private final ICalendarController _controller;
	/**
	 * Stays null unless the main menu was built; showNotesPane checks for that before reading its
	 * width.
	 */
	private VBox _layoutMainMenu;

	public MealPopOver(CalendarContent.MealContent mealContent, Mode mode, ICalendarController controller) {
		
		_controller = controller;

		_mealContent = mealContent;
		LocalDate day = _mealContent.getDate();

		/*
		 * Initialisation des composantes
		 */
		getStyleClass().add("calendar-popover");
		setAutoFix(true);
		setHeaderAlwaysVisible(true);
		setDetachable(true);
		
		setHideOnEscape(true);

		// Meals whose value is 0 or 1 get the arrow on the top edge and all others on the bottom
		// edge.
		if (_mealContent.getMeal().getVal() < 2) {
			setArrowLocation(ArrowLocation.TOP_CENTER);
		} else {
			setArrowLocation(ArrowLocation.BOTTOM_CENTER);
		}

		if (day.isEqual(LocalDate.now())) {
			String todayLabel = R.text("today");
			// Under a French default locale the label is lower-cased because it follows the meal
			// label and a comma in the title.
			if (Locale.getDefault().getLanguage().equals("fr")) {
				todayLabel = todayLabel.toLowerCase();
			}
			setTitle(_mealContent.getMeal().getLabel() + ", " + todayLabel);
		} else {
			// Any other day, past or future, is named only by its full weekday in the default
			// locale, so two dates a week apart get the same title.
			String formattedDate = day.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.getDefault()); 
			setTitle(_mealContent.getMeal().getLabel() + ", " + formattedDate);
		}

		// There is no default branch; each of the three Mode constants is handled here.
		switch (mode) {
		case MainMenu:
			initMainMenuPane();
			break;
		case NotesEdit:
			showNotesPane(CalendarNote.NoteType.GENERIC_NOTE);
			break;
		case GuestsEdit:
			showNotesPane(CalendarNote.NoteType.GUESTS);
			break;
		}

	}

	private void initMainMenuPane() {

		// The menu is a toolbar of four add buttons that grow to share the width, followed by a
		// bordered box of three links; the whole box becomes the popover content.
		_layoutMainMenu = new VBox(UIUtils.DEFAULT_PADDING);
		_layoutMainMenu.setPadding(new Insets(UIUtils.DEFAULT_PADDING));
		_layoutMainMenu.setFillWidth(true);
		
		Label addLabel = new Label(R.text("calendar.add"));
		Label otherActionsLabel = new Label(R.text("calendar.mealactions"));
		VBox.setMargin(otherActionsLabel, new Insets(UIUtils.DEFAULT_PADDING, 0, 0, 0));

		Button btAddRcp = new Button(R.text("calendar.addrcp"));
		Button btAddMenu = new Button(R.text("calendar.addmenu"));
		Button btAddGuests = new Button(R.text("calendar.addguests"));
		Button btAddNote = new Button(R.text("calendar.addnote"));
		
		btAddRcp.setMaxWidth(Double.MAX_VALUE);
		btAddMenu.setMaxWidth(Double.MAX_VALUE);
		btAddGuests.setMaxWidth(Double.MAX_VALUE);
		btAddNote.setMaxWidth(Double.MAX_VALUE);

		HBox.setHgrow(btAddRcp, Priority.ALWAYS);
		HBox.setHgrow(btAddMenu, Priority.ALWAYS);
		HBox.setHgrow(btAddGuests, Priority.ALWAYS);
		HBox.setHgrow(btAddNote, Priority.ALWAYS);

		CDRToolbar tb = new CDRToolbar();
		tb.getChildren().addAll(btAddRcp, btAddMenu, btAddGuests, btAddNote);
		
		VBox otherActionsPane = new VBox(UIUtils.DEFAULT_PADDING);
		otherActionsPane.setPadding(new Insets(UIUtils.DEFAULT_PADDING));
		otherActionsPane.getStyleClass().addAll("basebgcolor", "border", "rounded");

		Hyperlink openAllRcpLink = new Hyperlink(R.text("mealpopover.openall"));
		Hyperlink saveAsMenuLink = new Hyperlink(R.text("mealpopover.savemenu"));
		Hyperlink deleteMealLink = new Hyperlink(R.text("mealpopover.del"));

		openAllRcpLink.setGraphic(MaterialDesignIconFactory.get().createIcon(MaterialDesignIcon.WINDOW_RESTORE, "24px"));
		saveAsMenuLink.setGraphic(MaterialDesignIconFactory.get().createIcon(MaterialDesignIcon.PLAYLIST_PLUS, "24px"));
		deleteMealLink.setGraphic(MaterialDesignIconFactory.get().createIcon(MaterialDesignIcon.CALENDAR_REMOVE, "24px"));

		openAllRcpLink.setPadding(Insets.EMPTY);
		saveAsMenuLink.setPadding(Insets.EMPTY);
		deleteMealLink.setPadding(Insets.EMPTY);
		
		// Opening all recipes and saving as a menu need at least one recipe, while deleting is
		// gated on isEmpty rather than on the recipe count.
		openAllRcpLink.setDisable(_mealContent.getMealRecipes().size() == 0);
		saveAsMenuLink.setDisable(_mealContent.getMealRecipes().size() == 0);
		deleteMealLink.setDisable(_mealContent.isEmpty());
		
		otherActionsPane.getChildren().addAll(openAllRcpLink, saveAsMenuLink, deleteMealLink);
		_layoutMainMenu.getChildren().addAll(addLabel, tb, otherActionsLabel, otherActionsPane);

		setContentNode(_layoutMainMenu);
	
		/*
		 * Initialisation des events
		 */

		btAddRcp.setOnAction(event -> {
			// The popover is closed before the controller call, so the add flow starts with it
			// hidden.
			hide();
			_controller.addRecipeToCalendar(_mealContent.getDate(), _mealContent.getMeal());
		});

		btAddMenu.setOnAction(event -> {
			hide();
			_controller.addMenuToCalendar(_mealContent.getDate(), _mealContent.getMeal());
		});

		// These two buttons leave the popover open and replace its content with the editor for the
		// chosen note type.
		btAddNote.setOnAction(event -> showNotesPane(CalendarNote.NoteType.GENERIC_NOTE));

		btAddGuests.setOnAction(event -> showNotesPane(CalendarNote.NoteType.GUESTS));
		
		openAllRcpLink.setOnAction(event -> onOpenAllRecipesCliked(event));

		saveAsMenuLink.setOnAction(event -> onSaveAsMenuClicked(event));

		deleteMealLink.setOnAction(event -> onDeleteMealClicked(event));
	}

	private void onDeleteMealClicked(ActionEvent actionEvent) {
		this.hide();
		_controller.deleteMeal(_mealContent.getDate(), _mealContent.getMeal());
	}

	private void onOpenAllRecipesCliked(ActionEvent actionEvent) {
		// Duration.ZERO closes at once with no fade-out, unlike the plain hide() calls used
		// elsewhere.
		hide(Duration.ZERO);
		_controller.openRecipesInWindows(_mealContent.getMealRecipes());
	}

	private void onSaveAsMenuClicked(ActionEvent actionEvent) {
		hide(Duration.ZERO);
		_controller.saveMealAsMenu(_mealContent);
		
	}

	/**
	 * 
	 * @param noteType {@link CalendarNote.NoteType#GENERIC_NOTE} or {@link CalendarNote.NoteType#GUESTS}
	 */
	private void showNotesPane(CalendarNote.NoteType noteType) {

		// Builds a wrapping 16-row editor prefilled from the chosen note, with a null note shown
		// as empty text, and appends the note kind to whatever title is current.
		TextArea noteTextArea = new TextArea();
		noteTextArea.setMaxWidth(Double.MAX_VALUE);
		noteTextArea.setPrefRowCount(16);
		noteTextArea.setWrapText(true);

		// Pressing Escape inside the editor hides the popover too.
		noteTextArea.setOnKeyPressed(event -> {
			if (event.getCode() == KeyCode.ESCAPE) {
				hide();
			}
		});

		// Coming from the main menu, the editor takes the menu's current width minus both side
		// paddings so the popover keeps its size. Opened straight in an edit mode, no menu exists
		// and a fixed 400 px width is used.
		if (_layoutMainMenu != null && getContentNode() == _layoutMainMenu) {
			noteTextArea.setPrefWidth(_layoutMainMenu.getWidth() - UIUtils.DEFAULT_PADDING * 2);
		} else {
			noteTextArea.setPrefWidth(400);
		}
		// Any other note type leaves the prompt and text empty and the title unchanged.
		if (noteType == CalendarNote.NoteType.GENERIC_NOTE) {
			setTitle(getTitle() + " - Notes");
			noteTextArea.setPromptText(R.text("calendar.noteprompt"));
			noteTextArea.setText(StringUtils.defaultString(_mealContent.getCalendarNote().getNote()));
		} else if (noteType == CalendarNote.NoteType.GUESTS) {
			setTitle(getTitle() + " - " + R.text("calendar.guests"));
			noteTextArea.setPromptText(R.text("calendar.guestsprompt"));
			noteTextArea.setText(StringUtils.defaultString(_mealContent.getGuests().getNote()));
		}

		StackPane notePane = new StackPane(noteTextArea);
		notePane.setPadding(new Insets(UIUtils.DEFAULT_PADDING));
		setContentNode(notePane);

		// Caching is turned off on the text area and, once its ScrollPane child shows up, on that
		// pane and its children.
		fixTexteAreaBlurryText(noteTextArea);

		// Saving happens only on focus loss (hadFocus true), sending the whole current text with
		// the day, meal and note type. Nothing is sent while typing or when the editor first
		// opens.
		noteTextArea.focusedProperty().addListener((observable, hadFocus, hasFocus) -> {
			if (hadFocus) {
				LocalDate day = _mealContent.getDate();
				Meal meal = _mealContent.getMeal();
				String text = noteTextArea.getText();
				_controller.saveCalendarNote(day, meal, noteType, text);
			}
		});
	}

	/**
	 * The listener stays attached for the life of the text area and runs on every change to its
	 * child list.
	 */
	private void fixTexteAreaBlurryText(TextArea textArea) {

		// Turn off the cache for the TextArea and the underlying ContentView
		textArea.setCache(false);

		// Listen to the children being added/removed
		textArea.getChildrenUnmodifiable().addListener(new ListChangeListener<Node>() {
			@Override
			public void onChanged(Change<? extends Node> c) {
				// The work is deferred to a later event-loop turn and reads the live child list
				// instead of the Change object.
				Platform.runLater(() -> {
					// Check if the ContentView (a ScrollPane) was added
					if (textArea.getChildrenUnmodifiable().size() == 0)
						return;
					Node firstChild = textArea.getChildrenUnmodifiable().get(0);
					// Only a ScrollPane in the first position is handled; any other first child
					// leaves everything as it is.
					if (firstChild instanceof ScrollPane) {
						ScrollPane sp = (ScrollPane) firstChild;
						// Turn off caching for the Node (ScrollPane) and all its children
						sp.setCache(false);
						for (Node n : sp.getChildrenUnmodifiable()) {
							n.setCache(false);
						}
					}
				});
			}
		});
	}

}
