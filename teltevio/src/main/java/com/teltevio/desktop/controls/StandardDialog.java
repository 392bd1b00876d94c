/*
 * Base class for modal application dialogs: a Stage tied to an owner window, with a border layout
 * that holds an optional header on top, a content stack in the center and an OK/Cancel button bar
 * at the bottom. Subclasses choose which buttons exist by overriding hasAcceptButton and
 * hasCancelButton, which the constructor checks while building the bar. openDialog resets the
 * result to CANCEL, blocks in showAndWait, and returns what acceptDialog or cancelDialog recorded
 * before closing. Any other way of closing leaves CANCEL. Mouse press and drag handlers on the
 * root let the user move the window by dragging it.
 */
package com.teltevio.desktop.controls;

import com.teltevio.clientcore.PlatformFactory;
import com.teltevio.desktop.IconsV2;
import com.teltevio.desktop.utils.StyleUtils;
import com.teltevio.desktop.utils.UIUtils;

import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.Window;

import org.apache.commons.lang3.StringUtils;

/**
 * Boite de dialogue standard de l'application (style, minimum functions
 * requises)
 *
 */
public abstract class StandardDialog extends Stage {

	/**
	 * These hold the offset from the window's top-left corner to the pointer at press time.
	 * onMousePressed sets them and onMouseDragged reads them, so the window keeps that offset and
	 * does not jump under the pointer.
	 */
	protected double _startDragX = 0;
	protected double _startDragY = 0;
	protected QLabel _subHeader;
	protected Pane _buttonBar;
	protected QButton _btOk;
	protected QButton _btCancel;
	protected final QStackPane _contentPane;
	protected QVBox _headerPane;
	protected final QBorderPane _rootGroup;
	/**
	 * This is the outcome that openDialog returns; only acceptDialog sets it to OK.
	 */
	private DialogResult _result = DialogResult.CANCEL;

	// ------------------------------------------------------------------------------
	public enum DialogResult {
		OK, CANCEL
	}

	// ------------------------------------------------------------------------------
	public StandardDialog(Window owner) {
		this(owner, "contentPane");
	}

	// ------------------------------------------------------------------------------
	public StandardDialog(Window owner, String defaultContentPaneStyle) {
		this(owner, StageStyle.DECORATED, defaultContentPaneStyle);
	}

	// ------------------------------------------------------------------------------
	public StandardDialog(Window owner, StageStyle stageStyle, String defaultContentPaneStyle) {

		super(stageStyle);

		// Add the application icon on our dialog (appears on title bar or task bar)
		getIcons().add(IconsV2.APP_ICON.getImage());

		// Specify the stage modality
		initOwner(owner);
		// WINDOW_MODAL blocks input to the owner window and its ancestors only, not to unrelated
		// windows of the application.
		initModality(Modality.WINDOW_MODAL);
		setResizable(false);

		// Create the root group
		_rootGroup = new QBorderPane();
		_rootGroup.addCssClass("standard-dialog");

		// Set the scene on stage
		Scene scene = new Scene(_rootGroup, Color.TRANSPARENT);
		// Set the dialog stylesheets
		StyleUtils.styleScene(scene);
		setScene(scene);

		// Add drag behavior
		_rootGroup.setOnMousePressed(event -> onMousePressed(event));
		// The drag handlers sit on the root node, so pressing anywhere on the dialog's background
		// and dragging moves the whole window.
		_rootGroup.setOnMouseDragged(event -> onMouseDragged(event));

		// Create the content pane
		_contentPane = new QStackPane();
		// A null or blank style leaves the content pane without an extra CSS class.
		if (StringUtils.isNotBlank(defaultContentPaneStyle))
			_contentPane.addCssClass(defaultContentPaneStyle);
		_rootGroup.setCenter(_contentPane);

		// Create the button bar
		_buttonBar = createButtonBar();
		// The bar comes from createButtonBar, which runs inside this constructor before any
		// subclass field initializers. Overrides of it, and of hasAcceptButton and
		// hasCancelButton, must therefore not depend on subclass state.
		_rootGroup.setBottom(_buttonBar);

		// Events handlers
		setOnShown(event -> onDialogShown());
		setOnHidden(event -> onDialogClosed());
		UIUtils.keepShownBounds(this);
	}

	// ------------------------------------------------------------------------------
	public void setBigHeader() {

		// An empty sub-header is created first so there is a label to carry the bigHeaderLabel
		// class. Calling this twice adds the class to the style list twice.
		if (_subHeader == null) {
			// Force the header to exists
			setSubHeader("");
		}
		_subHeader.getStyleClass().add("bigHeaderLabel");
	}

	// -------------------------------------------------------------------------------------
	public void onMousePressed(MouseEvent me) {
		// Records where inside the window the pointer went down. For example, screen x 500 with
		// window x 420 gives an offset of 80.
		_startDragX = me.getScreenX() - this.getX();
		_startDragY = me.getScreenY() - this.getY();
	}

	// -------------------------------------------------------------------------------------
	public void onMouseDragged(MouseEvent me) {
		// Keeps the recorded offset: with an offset of 80, a pointer now at screen x 650 puts the
		// window at x 570.
		this.setX(me.getScreenX() - _startDragX);
		this.setY(me.getScreenY() - _startDragY);
	}

	// ------------------------------------------------------------------------------
	protected boolean hasCancelButton() {
		return true;
	}

	// ------------------------------------------------------------------------------
	protected boolean hasAcceptButton() {
		return true;
	}

	// ------------------------------------------------------------------------------
	public void cancelDialog() {
		_result = DialogResult.CANCEL;
		close();
	}

	// ------------------------------------------------------------------------------
	public void acceptDialog() {
		// The result is set before close, so it is already in place when showAndWait returns
		// inside openDialog.
		_result = DialogResult.OK;
		close();
	}

	// ---------------------------------------------------------------------------------
	public void onDialogShown() {

	}

	// ---------------------------------------------------------------------------------
	public void onDialogClosed() {

	}

	// ----------------------------------------------------------------------
	protected StackPane getContentContainer() {
		return _contentPane;
	}

	// ------------------------------------------------------------------------------
	protected Pane createButtonBar() {

		QHBox bar = new QHBox(UIUtils.DEFAULT_PADDING);
		bar.setExpandable(Orientation.VERTICAL);
		bar.setAlignment(Pos.CENTER_RIGHT);
		bar.addCssClass("button-bar");
		bar.addCssClass("basebgcolor");
		bar.addCssClass("topBorder");

		if (hasAcceptButton()) {
			_btOk = new QButton();
			// As the default button, OK is fired by the Enter key and runs acceptDialog.
			_btOk.setDefaultButton(true);
			_btOk.addCssClass("okbutton");
			_btOk.setOnAction(ae -> acceptDialog());

		}

		if (hasCancelButton()) {
			_btCancel = QButton.withLabel("global.cancel");
			_btCancel.addCssClass("cancelbutton");
			_btCancel.setOnAction(ae -> cancelDialog());

			// Si il n'y a que un bouton, l'activer par default
			if (_btOk == null)
				_btCancel.setDefaultButton(true);
		}

		// Button order depends on the platform
		boolean isMacOS = PlatformFactory.getPlatformServices().getOSCode().equals("mac");

		// Only the OS code "mac" puts Cancel first. Every other code, including unrecognised ones,
		// gets OK then Cancel.
		if (isMacOS) {
			// Cancel button then Ok button
			if (_btCancel != null)
				bar.addNode(_btCancel);
			if (_btOk != null)
				bar.addNode(_btOk);
		} else {
			// Ok button then Cancel button
			if (_btOk != null)
				bar.addNode(_btOk);
			if (_btCancel != null)
				bar.addNode(_btCancel);
		}

		return bar;
	}

	// ------------------------------------------------------------------------------
	public void setMainHeader(String text) {
		// The main header is simply the window title.
		setTitle(text);
	}

	// ------------------------------------------------------------------------------
	public void setSubHeader(String text) {

		// The header pane is created on the first call and placed at the top of the root. Later
		// calls, including the empty one from setBigHeader, only replace the label text.
		if (_subHeader == null) {

			_headerPane = new QVBox(UIUtils.DEFAULT_PADDING);
			_headerPane.addCssClass("headerpane");
			_headerPane.setFillWidth(true);
			_rootGroup.setTop(_headerPane);

			_subHeader = new QLabel();
			_subHeader.addCssClass("subHeaderLabel");
			_subHeader.setWrapText(true);

			_headerPane.addNode(_subHeader);
		}
		_subHeader.setText(text);
	}

	// ------------------------------------------------------------------------------
	public void setOkButtonText(String text) {
		if (_btOk != null)
			_btOk.setText(text);
	}

	// ------------------------------------------------------------------------------
	public void setCancelButtonText(String text) {
		if (_btCancel != null)
			_btCancel.setText(text);
	}

	// ------------------------------------------------------------------------------
	public void setContent(Node content) {
		_contentPane.addNode(content);
	}

	// ------------------------------------------------------------------------------
	public DialogResult openDialog() {
		// Reset here so a dialog reused after an earlier accept does not report a stale OK when
		// closed by other means.
		_result = DialogResult.CANCEL;
		showAndWait();
		return _result;
	}

	// ------------------------------------------------------------------------------
	public void setButtonBarLeftContent(Node node) {
		// Inserts the node at index 0 and a spacer at index 1, which pushes the buttons to the
		// right. A second call inserts another node-and-spacer pair in front of the first.
		_buttonBar.getChildren().add(0, node);
		_buttonBar.getChildren().add(1, QHBox.createHBoxSpacer());
	}

}
