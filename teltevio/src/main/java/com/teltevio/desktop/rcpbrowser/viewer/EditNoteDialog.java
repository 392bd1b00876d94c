/*
 * Shows a resizable dialog that edits recipe notes in a WebView loaded with the bundled
 * note_editor.html page. The page reports that it is ready through a JavaScript alert
 * "editorReady". Java then reveals the view and exposes a JSProxy as window.proxy. The paste
 * shortcut is intercepted and the page's doPaste function runs instead. The proxy offers the
 * system clipboard's HTML to the page. On save, the page's getHtmlContent function is run, and the
 * proxy's getContent receives HTML text.
 */
package com.teltevio.desktop.rcpbrowser.viewer;

import com.teltevio.commons.items.Recipe;
import com.teltevio.desktop.JfxAppComponents;
import com.teltevio.desktop.R;
import com.teltevio.desktop.controls.StandardDialog;
import com.teltevio.desktop.utils.UIUtils;

import javafx.scene.input.Clipboard;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCodeCombination;
import javafx.scene.input.KeyCombination;
import javafx.scene.input.KeyEvent;
import javafx.scene.web.WebView;

import netscape.javascript.JSObject;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

public class EditNoteDialog extends StandardDialog {

    private WebView _editor;
    private JSProxy _jsProxy;

    /**
     * SHORTCUT_DOWN matches Ctrl on Windows and Linux and Cmd on macOS.
     */
    final KeyCombination _pasteKb = new KeyCodeCombination(KeyCode.V, KeyCombination.SHORTCUT_DOWN);

    public EditNoteDialog(Recipe recipe) {
        super(JfxAppComponents.getMainWindow().getWindow());

        setWidth(UIUtils.SP(480));
        setHeight(UIUtils.SP(600));
        setResizable(true);

        setTitle("Notes"); //TODO i18n
        setSubHeader("Pour la recette: " + recipe.getTitle());

        _editor = new WebView();
        // The event filter runs before the WebView handles the key. Consuming the event stops the
        // built-in paste.
        _editor.addEventFilter(KeyEvent.KEY_PRESSED, (e) -> {
            if (_pasteKb.match(e)) {
                e.consume();
                _editor.getEngine().executeScript("doPaste();");
            }
        });

        // Display the editor when it's ready
        _editor.setOpacity(0);

        // Setup communication with the contentEditable
        _editor.getEngine().setOnAlert(msg -> {

            // Content editable initialized. Enable javascript proxy
            if (StringUtils.equals(msg.getData(), "editorReady")) {
                // Alerts act as a signal channel. The proxy is installed only after the page
                // reports that it is ready, so until then window.proxy does not exist on the page.
                _editor.setOpacity(1);
                _jsProxy = new JSProxy();
                JSObject jsobj = (JSObject) _editor.getEngine().executeScript("window");
                // The Java object becomes available to page scripts as window.proxy. The _jsProxy
                // field keeps a Java reference to it.
                jsobj.setMember("proxy", _jsProxy);
            }
            System.out.println(msg.getData());

        });

        // The page is loaded from the classpath root. If the resource is missing, getResource
        // returns null and the call throws.
        _editor.getEngine().load(getClass().getResource("/note_editor.html").toExternalForm());

        setMainHeader("Mes notes"); //TODO i18n
        setContent(_editor);
        setOkButtonText(R.text("global.save"));
    }

    /**
     * Asks the editor page for its HTML content
     */
    @Override
    public void acceptDialog() {
        _editor.getEngine().executeScript("getHtmlContent()");
    }

    @Override
    public void onDialogShown() {
        // Nothing to do
    }

    /**
     * Proxy object used between javascript and java
     */
    public static class JSProxy {

        public String getClipboardContent() {
            // Clipboard.getHtml returns null when the clipboard holds no HTML content.
            return Clipboard.getSystemClipboard().getHtml();
        }

        public void getContent(String html) {
            // need to escape quotes etc.
            System.out.println(StringEscapeUtils.escapeJson(html));
        }

    }


}
