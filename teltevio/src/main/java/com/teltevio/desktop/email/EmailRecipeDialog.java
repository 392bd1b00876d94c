/*
 * Shows a dialog for emailing a recipe as plain text. The subject is filled from the recipe title
 * and the message from the text produced by RecipeToTextExporter. The recipient model is null
 * until the asynchronous contact list arrives; its callback creates the model, enables the To
 * button and binds the To field to it. The dialog registers on the app event bus in the
 * constructor and unregisters in onDialogClosed, and in between it refreshes known contacts and
 * re-enables Send after login. Sending validates first, then calls the email sender asynchronously
 * behind a wait pane.
 */
package com.teltevio.desktop.email;

import com.teltevio.clientcore.AppComponents;
import com.teltevio.clientcore.server.AppServerSession;
import com.teltevio.clientcore.services.ContactsManager;
import com.teltevio.commons.items.EmailContact;
import com.teltevio.commons.items.Folder;
import com.teltevio.commons.items.Recipe;
import com.teltevio.commons.items.SelectedEmailContactsModel;
import com.teltevio.commons.utils.EmailValidator;
import com.teltevio.desktop.JfxAppComponents;
import com.teltevio.desktop.MessageBox;
import com.teltevio.desktop.R;
import com.teltevio.desktop.config.SyncConfigDialog;
import com.teltevio.desktop.controls.QLabel;
import com.teltevio.desktop.controls.QMigPane;
import com.teltevio.desktop.controls.SaveConfirmPanel;
import com.teltevio.desktop.controls.StandardDialog;
import com.teltevio.desktop.controls.WaitPane;
import com.teltevio.desktop.controls.WarnDialog;
import com.teltevio.desktop.export.RecipeToTextExporter;
import com.teltevio.desktop.utils.UIUtils;
import com.google.common.eventbus.Subscribe;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIcon;
import de.jensd.fx.glyphs.materialdesignicons.utils.MaterialDesignIconFactory;

import javafx.event.ActionEvent;
import javafx.geometry.Bounds;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;

import org.apache.commons.lang3.StringUtils;
import org.controlsfx.control.HyperlinkLabel;
import org.controlsfx.control.PopOver;

public class EmailRecipeDialog extends StandardDialog {
    private final
    Button _btTo;
    private final
    TextField _tfTo, _tfSubject;
    private final
    TextArea _tfMessage;
    private HBox _messageNoAccountPane;

    private SelectedEmailContactsModel _selectedEmailContactsModel;

    /**
     * Any exception from the text export propagates out of the constructor, so no dialog is built
     * for a recipe that cannot be rendered.
     */
    public EmailRecipeDialog(Recipe recipe, Folder folder) throws Exception {
        super(JfxAppComponents.getMainWindow().getWindow(), null);
        setWidth(UIUtils.SP(740));
        setResizable(true);
        setMainHeader(R.text("emaildlg.head"));
        setOkButtonText(R.text("emaildlg.send"));
        setCancelButtonText(R.text("global.close"));
        _btTo = new Button(R.text("emaildlg.to"));
        _btTo.setOnAction(this::showContactSelector);
        _btTo.setDisable(true); //enabled once the contacts are loaded
        _tfTo = new TextField();
        _tfTo.setPromptText(R.text("emaildlg.dest"));
        // The static ContactsSelector flag is true exactly while the To field has focus and false
        // once focus leaves; being static, it is shared by every selector.
        _tfTo.focusedProperty().addListener((obs, oldVal, newVal) -> {
            ContactsSelector.DISABLE_TOGGLE_ON_SPACE_PRESSED = newVal;
        });
        _tfSubject = new TextField();
        _tfSubject.setPromptText(R.text("emaildlg.subj"));
        _tfSubject.setText(recipe.getTitle());
        _tfMessage = new TextArea();
        _tfMessage.setPrefRowCount(20);
        _tfMessage.setMaxHeight(Double.MAX_VALUE);
        _tfMessage.setWrapText(true);

        QMigPane pane = QMigPane.withDefaultGap("fill");
        pane.getStyleClass().add("contentPaneNoPad");
        pane.add(_btTo);
        pane.add(_tfTo, "wrap, pushx, growx");
        QLabel subject = new QLabel(R.text("emaildlg.subj"));
        subject.getStyleClass().add("bold");
        pane.add(subject);
        pane.add(_tfSubject, "span, growx");
        pane.add(_tfMessage, "span, grow, pushy");
        setContent(pane);
        RecipeToTextExporter textExporter = new RecipeToTextExporter();
        String recipeText = textExporter.exportRecipe(recipe, folder);
        _tfMessage.setText(recipeText);
        // Must be matched by the unregister in onDialogClosed, or the bus keeps delivering events
        // to this closed dialog.
        AppComponents.getAppEventBus().register(this);
        // Until this callback runs, the model is null: the To button stays disabled, validate
        // reports no recipients and the contact-change handler does nothing.
        AppComponents.getContactsManager().getContactList(contacts -> {
            _selectedEmailContactsModel = new SelectedEmailContactsModel(contacts);
            _btTo.setDisable(false);
            bindModels();
        });
        // When not logged in, Send starts disabled and a warning with a link that opens
        // SyncConfigDialog sits left of the buttons; onUserLogguedIn hides it and enables Send.
        if (!AppComponents.getAppServerSession().isLogguedIn()) {
            _btOk.setDisable(true);
            Node icon = MaterialDesignIconFactory.get().createIcon(MaterialDesignIcon.ALERT_OUTLINE, "24px");
            icon.getStyleClass().add("warnicon");
            HyperlinkLabel accountRequiredMsg = new HyperlinkLabel(R.text("emaildlg.noaccount"));
            // Passing -1 asks for the preferred height with no width constraint; capping the max
            // height to it keeps the label from stretching vertically in the button bar.
            accountRequiredMsg.setMaxHeight(accountRequiredMsg.prefHeight(-1.0));
            accountRequiredMsg.setOnAction(e -> { e.consume(); new SyncConfigDialog(this).openDialog(); });
            _messageNoAccountPane = new HBox();
            _messageNoAccountPane.setAlignment(Pos.CENTER_LEFT);
            _messageNoAccountPane.getChildren().addAll(icon, accountRequiredMsg);
            setButtonBarLeftContent(_messageNoAccountPane);
        }
    }

    /**
     * Builds a new selector popover on every click, sized to the To field's width through a
     * binding that is released when the popover hides.
     */
    private void showContactSelector(ActionEvent actionEvent) {
        ContactsSelector contactsSelector = new ContactsSelector(_selectedEmailContactsModel);
        contactsSelector.setCornerRadius(3);
        contactsSelector.setArrowLocation(PopOver.ArrowLocation.TOP_LEFT);
        contactsSelector.contentPrefWidthProperty().bind(_tfTo.widthProperty());
        contactsSelector.setOnHidden( e -> {
            contactsSelector.contentPrefWidthProperty().unbind();
        });
        Bounds b = _tfTo.localToScreen(_tfTo.getLayoutBounds());
        // For example, with a field left edge at 200, an arrow indent of 12, an arrow size of 12
        // and the radius 3 set above, the popover is placed at x 227 on the field's bottom edge.
        double x = b.getMinX() + contactsSelector.getArrowIndent() + contactsSelector.getArrowSize() + contactsSelector.getCornerRadius();
        contactsSelector.show(_tfTo, x, b.getMaxY());
    }

    /**
     * This override does not call the superclass; the OK action only runs validation and sending.
     */
    @Override
    public void acceptDialog() {
        sendEmail();
    }

    /**
     * Checks run in a fixed order and stop at the first failure with a warning: no model, more
     * than 5 recipients, none, an invalid address (the first one found is named), blank subject,
     * blank message. Six recipients therefore get the limit warning even if some addresses are
     * invalid.
     */
    private boolean validate() {
        if(_selectedEmailContactsModel == null) {
            WarnDialog.create().withMessage(R.text("emaildlg.nodest")).show();
            return false;
        }
        if(_selectedEmailContactsModel.getSelectedContacts().size() > 5) {
            WarnDialog.create().withMessage(R.text("emaildlg.max")).show();
            return false;
        }
        if(_selectedEmailContactsModel.getSelectedContacts().size() == 0) {
            WarnDialog.create().withMessage(R.text("emaildlg.nodest")).show();
            return false;
        }
        for(EmailContact selectedContact : _selectedEmailContactsModel.getSelectedContacts()) {
            if(!EmailValidator.validateEmail(selectedContact.getEmail())) {
                String msg = String.format(R.text("emaildlg.invmail"), selectedContact.getEmail());
                WarnDialog.create().withMessage(msg).show();
                return false;
            }
        }
        if(StringUtils.isBlank(_tfSubject.getText())) {
            WarnDialog.create().withMessage(R.text("emaildlg.nosuj")).show();
            return false;
        }
        if(StringUtils.isBlank(_tfMessage.getText())) {
            WarnDialog.create().withMessage(R.text("emaildlg.nomsg")).show();
            return false;
        }
        return true;
    }

    /**
     * Subject and message are read before the asynchronous call. Send stays disabled while the
     * request runs and after a success, which adds a confirmation panel over the content. On
     * failure Send is re-enabled so the user can retry.
     */
    private void sendEmail() {
        if(!validate())
            return;
        final String subject = _tfSubject.getText();
        final String message = _tfMessage.getText();
        final WaitPane waitPane = new WaitPane(UIUtils.SP(32));
        WaitPane.showWaitPaneOver(getContentContainer(), waitPane, true);
        _btOk.setDisable(true);
        AppComponents.getEmailSender().emailPlainTextRecipe(_selectedEmailContactsModel.getSelectedContacts(), subject, message, success -> {
            WaitPane.showWaitPaneOver(getContentContainer(), waitPane, false);
            if (success) {
                SaveConfirmPanel confirm = new SaveConfirmPanel(R.text("emaildlg.done"), "64px");
                getContentContainer().getChildren().add(confirm);
            } else {
                _btOk.setDisable(false);
                MessageBox.warning(R.text("global.error"), R.text("emaildlg.err"));
            }
        });
    }

    @Override
    public void onDialogShown() {

    }

    @Override
    public void onDialogClosed() {
        AppComponents.getAppEventBus().unregister(this);
        // Unbinding checks for a null model itself, because the dialog can close before the
        // contact list has loaded.
        unbindModels();
        super.onDialogClosed();
    }

    @Subscribe
    public void onContactsModifiedEvent(ContactsManager.ContactModifiedEvent ev) {
        // Fetches the full list again and hands it to the existing model rather than rebuilding
        // it, so the current selection is kept in the model.
        if(_selectedEmailContactsModel != null)
            AppComponents.getContactsManager().getContactList(contacts -> _selectedEmailContactsModel.updateKnownContacts(contacts));
    }

    @Subscribe
    public void onUserLogguedIn(AppServerSession.LogggedInEvent ev) {
        if(_messageNoAccountPane != null)
            _messageNoAccountPane.setVisible(false);
        _btOk.setDisable(false);
    }

    /**
     * Bidirectional, so edits in the To field and changes to the model's contacts string update
     * each other.
     */
    private void bindModels() {
        _tfTo.textProperty().bindBidirectional(_selectedEmailContactsModel.contactsAsStringProperty());
    }

    private void unbindModels() {
        if(_selectedEmailContactsModel != null)
            _tfTo.textProperty().unbindBidirectional(_selectedEmailContactsModel.contactsAsStringProperty());
    }
}
