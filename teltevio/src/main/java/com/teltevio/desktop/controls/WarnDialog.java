/*
 * Builds warning alerts with the application icon, the shared scene styling, a warning glyph, no
 * header and a localized default title, and lets callers chain title and message setters before
 * showing them. The two factories choose between plain content text and a TextFlow that collects
 * separately styled Text runs. The static warn helpers build, fill and show a plain dialog.
 */
package com.teltevio.desktop.controls;

import com.teltevio.desktop.IconsV2;
import com.teltevio.desktop.R;
import com.teltevio.desktop.utils.StyleUtils;
import com.teltevio.desktop.utils.UIUtils;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIcon;
import de.jensd.fx.glyphs.materialdesignicons.utils.MaterialDesignIconFactory;

import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.text.Text;
import javafx.scene.text.TextFlow;
import javafx.stage.Stage;

public class WarnDialog extends Alert
{
    /**
     * Set only by the constructor when withStlyedMsg is true, so it stays null for dialogs from
     * create().
     */
    private TextFlow _styledMessage;

    private WarnDialog(boolean withStlyedMsg)
    {
        super(AlertType.WARNING);
        Stage window = (Stage)getDialogPane().getScene().getWindow();
        window.getIcons().add(IconsV2.APP_ICON.getImage());
        UIUtils.keepShownBounds(window);

        StyleUtils.styleScene(getDialogPane().getScene());

        Node icon = MaterialDesignIconFactory.get().createIcon(MaterialDesignIcon.ALERT_OUTLINE, "48px");
        icon.getStyleClass().add("warnicon");
        setGraphic(icon);
        setHeaderText(null);
        setTitle(R.text("global.warning"));

        // The TextFlow becomes the pane content, so the appended runs are shown in place of any
        // content text.
        if (withStlyedMsg)
        {
            _styledMessage = new TextFlow();
            getDialogPane().setContent(_styledMessage);
        }
    }

    /**
     * Adds an unstyled run, so like appendStyledMessage it needs a dialog from createForStyledMsg.
     */
    public WarnDialog appendMessage(String message)
    {
        return appendStyledMessage(message, null);
    }

    public static WarnDialog create()
    {
        return new WarnDialog(false);
    }

    // This version of the dialog must be used when you need to append multiple styled messages.
    public static WarnDialog createForStyledMsg()
    {
        return new WarnDialog(true);
    }

    /**
     * Each call appends one Text with the dialog-message class, plus cssClass when it is not null,
     * so runs flow one after another in call order; returns this for chaining.
     */
    public WarnDialog appendStyledMessage(String message, String cssClass)
    {
        Text text = new Text(message);
        text.getStyleClass().add("dialog-message");

        if (cssClass != null)
        {
            text.getStyleClass().add(cssClass);
        }

        _styledMessage.getChildren().add(text);
        return this;
    }

    public WarnDialog withTitle(String title)
    {
        setTitle(title);
        return this;
    }

    public WarnDialog withMessage(String msg)
    {
        setContentText(msg);
        return this;
    }

    /**
     * showAndWait blocks the caller until the user closes the dialog.
     */
    public static void warn(String title, String msg)
    {
        WarnDialog
            .create()
            .withTitle(title)
            .withMessage(msg)
            .showAndWait();
    }

    public static void warn(String msg)
    {
        WarnDialog
            .create()
            .withMessage(msg)
            .showAndWait();
    }
}
