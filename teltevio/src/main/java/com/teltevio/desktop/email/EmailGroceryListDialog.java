/*
 * Lets the user email the grocery list as plain text to up to five chosen contacts. The
 * constructor builds the form and registers on the app event bus. It then starts two loads through
 * callbacks: the contact list, which creates the selection model, enables the To button and binds
 * the To field to the model, and the grocery items, which are formatted into the message body.
 * Sending needs a logged-in session: until a login event arrives, the OK button stays disabled and
 * a hint with a link to the sync settings is shown. OK runs validation, then sends in the
 * background behind a wait pane. Closing the dialog unregisters from the bus and removes the field
 * binding.
 */
package com.teltevio.desktop.email;

import com.teltevio.clientcore.AppComponents;
import com.teltevio.clientcore.server.AppServerSession;
import com.teltevio.clientcore.services.ContactsManager;
import com.teltevio.commons.items.EmailContact;
import com.teltevio.commons.items.GroceryListItem;
import com.teltevio.commons.items.SelectedEmailContactsModel;
import com.teltevio.commons.utils.DateFormatters;
import com.teltevio.commons.utils.EmailValidator;
import com.teltevio.desktop.JfxAppComponents;
import com.teltevio.desktop.MessageBox;
import com.teltevio.desktop.R;
import com.teltevio.desktop.config.SyncConfigDialog;
import com.teltevio.desktop.controls.QMigPane;
import com.teltevio.desktop.controls.SaveConfirmPanel;
import com.teltevio.desktop.controls.StandardDialog;
import com.teltevio.desktop.controls.WaitPane;
import com.teltevio.desktop.controls.WarnDialog;
import com.teltevio.desktop.utils.UIUtils;
import com.google.common.eventbus.Subscribe;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIcon;
import de.jensd.fx.glyphs.materialdesignicons.utils.MaterialDesignIconFactory;

import java.time.LocalDate;
import java.util.Locale;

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

public class EmailGroceryListDialog extends StandardDialog
{
    /**
     * Starts disabled because showContactSelector needs the selection model, which exists only
     * after the contact list has loaded.
     */
    private final Button                     _btTo;
    private final TextField _tfTo;
    private final TextField _tfSubject;
    private final TextArea _tfMessage;
    /**
     * Created only when the session is not logged in at construction; otherwise it stays null.
     */
    private HBox _messageNoAccountPane;
    /**
     * Null until the contact-list callback runs, so validate, unbindModels and
     * onContactsModifiedEvent all check for null.
     */
    private SelectedEmailContactsModel _selectedEmailContactsModel;
    
    public EmailGroceryListDialog()
    {
        super(JfxAppComponents.getMainWindow().getWindow(), null);
        
        setWidth(UIUtils.SP(740.0));
        setResizable(true);
        
        setTitle(R.text("emailgrocerydlg.head"));
        
        setOkButtonText(R.text("emaildlg.send"));
        setCancelButtonText(R.text("global.close"));
        
        _btTo = new Button(R.text("emaildlg.to"));
        _btTo.setOnAction(event->showContactSelector(event));
        _btTo.setDisable(true);
        
        _tfTo = new TextField();
        _tfTo.setPromptText(R.text("emaildlg.dest"));
        // Copies this field's focus into the selector's static flag, so Space releases on selector
        // checkboxes are consumed while this field has focus.
        _tfTo.focusedProperty().addListener((observable, oldValue, isFocused)->ContactsSelector.DISABLE_TOGGLE_ON_SPACE_PRESSED = isFocused);
        
        _tfSubject = new TextField();
        _tfSubject.setPromptText(R.text("emaildlg.subj"));
        // The default subject contains today's date, in long format for the default locale.
        _tfSubject.setText(String.format(R.text("emailgrocerydlg.subject"), DateFormatters.formatLongDate(LocalDate.now(), Locale.getDefault())));
        
        _tfMessage = new TextArea();
        _tfMessage.setPrefRowCount(20);
        _tfMessage.setMaxHeight(Double.MAX_VALUE);
        _tfMessage.setWrapText(true);
            
        QMigPane pane = QMigPane.withDefaultGap("fill");
        pane.getStyleClass().add("contentPaneNoPad");
        pane.add(_btTo);
        // Puts the To button and field on the first row, with the field taking the spare width.
        // The subject and message span full rows, and the message takes the spare height.
        pane.add(_tfTo, "wrap, pushx, growx");
        pane.add(_tfSubject, "span, growx");
        pane.add(_tfMessage, "span, grow, pushy");
        setContent(pane);
        
        // Needed for the @Subscribe handlers below. It is undone in onDialogClosed.
        AppComponents.getAppEventBus().register(this);
        
        AppComponents.getContactsManager().getContactList(
            contactList->{
                _selectedEmailContactsModel = new SelectedEmailContactsModel(contactList);
                _btTo.setDisable(false);
                bindModels();
            }
        );
        
        AppComponents.getGroceryListManager().loadGroceryListItems(
            items->{
                // Builds the body, for example from a category "Fruit" followed by "Apple" and
                // "Pear": "\nFRUIT\n\tApple\n\tPear". Each later category gets a blank line before
                // it. Items before the first category get no tab, and isInCateg is never reset
                // once set.
                StringBuilder builder = new StringBuilder();
                
                boolean isInCateg = false;
                for (GroceryListItem item: items) {
                    if (builder.length() > 0) {
                        builder.append("\n"); 
                    }
                    
                    if (item.isCategory()) {
                        builder.append("\n").append(item.getItemText().toUpperCase());
                        isInCateg = true;
                    } else {
                        if (isInCateg)
                            builder.append("\t");
                        builder.append(item.getItemText());
                    }
                    // The text area is rewritten after each item, and the last write holds the
                    // whole list. An empty item list leaves the body empty, which validate
                    // rejects.
                    _tfMessage.setText(builder.toString());
                }
            }
        );
        
        // If not logged in, display warnin hint and disable OK button
        if (!AppComponents.getAppServerSession().isLogguedIn()) {
            _btOk.setDisable(true);
            Node icon = MaterialDesignIconFactory.get().createIcon(MaterialDesignIcon.ALERT_OUTLINE, "24px");
            icon.getStyleClass().add("warnicon");
            
            HyperlinkLabel accountRequiredMsg = new HyperlinkLabel(R.text("emaildlg.noaccount"));
            // Passing -1 asks for the preferred height with no width limit; capping at that height
            // stops the label from stretching vertically in the button bar.
            accountRequiredMsg.setMaxHeight(accountRequiredMsg.prefHeight(-1));
            // Consumed so the click goes no further. The sync settings open with this dialog as
            // owner.
            accountRequiredMsg.setOnAction(event->{
                event.consume();
                new SyncConfigDialog(this).openDialog();
            });
            _messageNoAccountPane = new HBox();
            _messageNoAccountPane.setAlignment(Pos.CENTER_LEFT);
            _messageNoAccountPane.getChildren().addAll(icon, accountRequiredMsg);
            setButtonBarLeftContent(_messageNoAccountPane);
        }
    }
    
    private void showContactSelector(ActionEvent actionEvent)
    {
        // A new pop-over is made on every click, sharing this dialog's model, so its checkboxes
        // and the To field stay in step.
        ContactsSelector contactsSelector = new ContactsSelector(_selectedEmailContactsModel);
        contactsSelector.setCornerRadius(3);
        
        contactsSelector.setArrowLocation(PopOver.ArrowLocation.TOP_LEFT);
        contactsSelector.contentPrefWidthProperty().bind(_tfTo.widthProperty());
        
        // Uses setOnHidden, which ContactsSelector leaves free by using an event handler.
        // Unbinding stops the To field's width from keeping the hidden pop-over bound.
        contactsSelector.setOnHidden(event->contactsSelector.contentPrefWidthProperty().unbind());
        
        Bounds bounds = _tfTo.localToScreen(_tfTo.getLayoutBounds());
        // Moves the anchor right by the arrow indent, arrow size and corner radius. For example,
        // with the field at x=100, indent 12, size 12 and radius 3, the anchor is x=127. The y
        // value is the field's bottom edge, so the pop-over hangs below it.
        double x = bounds.getMinX() + contactsSelector.getArrowIndent() + contactsSelector.getArrowSize() +  contactsSelector.getCornerRadius();
        contactsSelector.show(_tfTo, x, bounds.getMaxY());
    }
    
    @Override
    public void acceptDialog()
    {
        sendEmail();
    }
    
    @Override
    public void onDialogShown()
    {

    }

    @Override
    public void onDialogClosed()
    {
        // Unregistering stops contact and login events from reaching a closed dialog, and
        // unbinding releases the To field from the shared model.
        AppComponents.getAppEventBus().unregister(this);
        unbindModels();
        super.onDialogClosed();
    }
    
    @Subscribe
    public void onContactsModifiedEvent(ContactsManager.ContactModifiedEvent event)
    {
        // Events that arrive before the first contact list has loaded are ignored. Otherwise the
        // list is fetched again and passed to the model as its known contacts.
        if (_selectedEmailContactsModel != null) {
            AppComponents.getContactsManager().getContactList(
                contactList->_selectedEmailContactsModel.updateKnownContacts(contactList)
            );
        }
    }
    
    @Subscribe
    public void onUserLogguedIn(AppServerSession.LogggedInEvent event)
    {
        if (_messageNoAccountPane != null) {
            _messageNoAccountPane.setVisible(false);
        }
        // The hint pane exists only when the dialog opened logged out, hence the null check. OK is
        // enabled in either case.
        _btOk.setDisable(false);
    } 
    
    private void bindModels()
    {
        // Two-way: typing in the To field updates the model's string form, and selection changes
        // rewrite the field.
        _tfTo.textProperty().bindBidirectional(_selectedEmailContactsModel.contactsAsStringProperty());
    }

    private void unbindModels()
    {
        if (_selectedEmailContactsModel != null) {
            _tfTo.textProperty().unbindBidirectional(_selectedEmailContactsModel.contactsAsStringProperty());
        }
    }
    
    private boolean validate()
    {
        // The limit of five is checked before the empty case. A null model passes this check and
        // is rejected by the next one.
        if (_selectedEmailContactsModel != null && _selectedEmailContactsModel.getSelectedContacts().size() > 5) {
            WarnDialog.create().withMessage(R.text("emaildlg.max")).show();
            return false;
        }
        
        if (_selectedEmailContactsModel == null || _selectedEmailContactsModel.getSelectedContacts().size() == 0) {
            WarnDialog.create().withMessage(R.text("emaildlg.nodest")).show();
            return false;
        }
        
        // Stops at the first invalid address and names it in the warning.
        for (EmailContact recipient: _selectedEmailContactsModel.getSelectedContacts()) {
            if (!EmailValidator.validateEmail(recipient.getEmail())) {
                
                String message = String.format(R.text("emaildlg.invmail"), recipient.getEmail());
                WarnDialog.create().withMessage(message).show();
                return false;
            }
        }
        
        // isBlank also rejects a subject made only of whitespace.
        if (StringUtils.isBlank(_tfSubject.getText())) {
            WarnDialog.create().withMessage(R.text("emaildlg.nosuj")).show();
            return false;
        }
        
        if (StringUtils.isBlank(_tfMessage.getText())) {
            WarnDialog.create().withMessage(R.text("emaildlg.nomsg")).show();
            return false;
        }
        
        return true;
    }
    
    private void sendEmail()
    {
        if (!validate())
            return;
        
        String subject = _tfSubject.getText();
        String message = _tfMessage.getText();
                
        WaitPane waitPane = new WaitPane(UIUtils.SP(32.0));
        WaitPane.showWaitPaneOver(getContentContainer(), waitPane, true);
        // OK stays disabled while the send is in progress, which blocks a second send. The
        // callback re-enables it only on failure; on success a confirmation panel is added to the
        // content instead.
        _btOk.setDisable(true);
        AppComponents.getEmailSender().emailPlainTextRecipe(
            _selectedEmailContactsModel.getSelectedContacts(),
            subject,
            message,
            success -> {
                WaitPane.showWaitPaneOver(getContentContainer(), waitPane, false);
                if (success) {
                    SaveConfirmPanel confirm = new SaveConfirmPanel(R.text("emaildlg.done"), "64px");
                    getContentContainer().getChildren().add(confirm);
                } else {
                    _btOk.setDisable(false);
                    MessageBox.warning(R.text("global.error"), R.text("emaildlg.err"));
                }
            }
        );
    }
    
}
