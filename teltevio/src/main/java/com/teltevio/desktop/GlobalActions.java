/*
 * Defines the application's menu and toolbar commands as BaseAction subclasses. Six of them exist
 * once as shared static instances; the three recipe actions and OpenCollectionAction are created
 * by callers, the latter once per collection path. Each handler forwards to the recipe browser
 * controller, the collection manager or the sync service, or opens a dialog over the main window.
 * The configuration, about, licence and sync handlers post their work with Platform.runLater so it
 * runs after the current event finishes. Every action except StartSynchAction and the recipe
 * actions overrides mustDisableWhenNoCollection to return false.
 */
package com.teltevio.desktop;

import com.teltevio.clientcore.AppComponents;
import com.teltevio.clientcore.AppConfig;
import com.teltevio.desktop.collections.NewCollectionDialog;
import com.teltevio.desktop.config.ConfigDialog;
import com.teltevio.desktop.controls.StandardDialog;
import com.teltevio.desktop.controls.WarnDialog;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIcon;

import java.io.File;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.stage.DirectoryChooser;

public class GlobalActions
{
    /**
     * Created at class initialization; every user of these fields gets the same action object.
     */
    public static final CreateNewCollectionAction CREATE_NEW_COLLECTION_ACTION = new CreateNewCollectionAction();
    public static final SelectCollectionToOpenAction SELECT_COLLECTION_TO_OPEN_ACTION = new SelectCollectionToOpenAction();
    public static final ConfigurationAction CONFIGURE_APP_ACTION = new ConfigurationAction();
    public static final StartSynchAction SYNC_NOW_ACTION = new StartSynchAction();
    public static final AboutAction ABOUT_ACTION = new AboutAction();
    public static final EnterLicenceAction ENTER_LICENCE_ACTION = new EnterLicenceAction();

    public static class NewRecipeAction extends BaseAction
    {
        public NewRecipeAction()
        {
            // The same resource text serves as both the short label and the long text.
            super(R.text("recipebrowsercontroller.addnewrcpaction"));
            setLongText(R.text("recipebrowsercontroller.addnewrcpaction"));
        }

        @Override
        public void handleAction(ActionEvent ae)
        {
            JfxAppComponents.getRecipeBrowserController().newRecipe();
        }
    }

    public static class ImportRecipeFromWebAction extends BaseAction
    {
        public ImportRecipeFromWebAction()
        {
            super(R.text("additemsroundbutton.fromweb"));
            setLongText(R.text("additemsroundbutton.fromweb"));
        }

        @Override
        public void handleAction(ActionEvent ae)
        {
            JfxAppComponents.getRecipeBrowserController().importFromWeb();
        }
    }

    public static class ImportRecipeFromDocumentAction extends BaseAction
    {
        public ImportRecipeFromDocumentAction()
        {
            super(R.text("additemsroundbutton.fromdoc"));
            setLongText(R.text("additemsroundbutton.fromdoc"));
        }

        @Override
        public void handleAction(ActionEvent ae)
        {
            JfxAppComponents.getRecipeBrowserController().importFromDocument();
        }
    }

    public static class CreateNewCollectionAction extends BaseAction
    {
        public CreateNewCollectionAction()
        {
            super(R.text("globalactions.create_new_collection"));
        }

        /**
         * Answers false to the BaseAction check, so this command is not disabled for lack of an
         * open collection.
         */
        @Override
        protected boolean mustDisableWhenNoCollection()
        {
            return false;
        }

        @Override
        public void handleAction(ActionEvent ae)
        {
            NewCollectionDialog dialog = new NewCollectionDialog(JfxAppComponents.getMainWindow().getWindow());
            // Nothing happens unless the dialog closes with OK.
            if (dialog.openDialog() == StandardDialog.DialogResult.OK)
            {
                File dir = dialog.getCollectionDirectory();
                String name = dialog.getCollectionName();

                // A false result from createNewCollection is reported with the DirIsCollection
                // message and the chosen path. The dialog is then reopened by posting handleAction
                // again with runLater, which lets the current event finish first instead of
                // nesting the call. Passing null is harmless since the handler never reads the
                // event. This repeats until creation succeeds or the dialog closes without OK.
                if (!AppComponents.getCollectionManager().createNewCollection(name, dir))
                {
                    WarnDialog.createForStyledMsg()
                              .appendMessage(R.text("CollectionErrorCodes.DirIsCollection") + "\n\n")
                              .appendMessage(dir.getAbsolutePath())
                              .showAndWait();
                    Platform.runLater( () -> handleAction(null));
                }
            }
        }
    }

    public static class SelectCollectionToOpenAction extends BaseAction
    {
        public SelectCollectionToOpenAction()
        {
            super(R.text("globalactions.open_collection"));
        }

        @Override
        protected boolean mustDisableWhenNoCollection()
        {
            return false;
        }

        @Override
        public void handleAction(ActionEvent ae)
        {
            DirectoryChooser directoryChooser = new DirectoryChooser();
            directoryChooser.setTitle(R.text("collectionmanager.open_select_folder"));
            // userOSDocumentDir becomes the start folder only when it names an existing directory;
            // otherwise the chooser keeps its default location.
            File initialDir = new File(AppConfig.getConfigValues().userOSDocumentDir);
            if (initialDir.isDirectory())
                directoryChooser.setInitialDirectory(initialDir);
            File dir = directoryChooser.showDialog(JfxAppComponents.getMainWindow().getWindow());
            // showDialog returns null when the user cancels, and then no collection is opened.
            if (dir != null)
            {
                AppComponents.getCollectionManager().openExistingCollection(dir.getAbsolutePath());
            }
        }
    }

    public static class OpenCollectionAction extends BaseAction
    {
        private String _collection;

        public OpenCollectionAction(String collectionPath)
        {
            // The path is both the visible label and the collection to open, so each listed
            // collection needs its own instance.
            super(collectionPath);
            _collection = collectionPath;
        }

        @Override
        protected boolean mustDisableWhenNoCollection()
        {
            return false;
        }

        @Override
        public void handleAction(ActionEvent ae)
        {
            AppComponents.getCollectionManager().openExistingCollection(_collection);
        }
    }

    public static class ConfigurationAction extends BaseAction
    {
        public ConfigurationAction()
        {
            super(R.text("globalactions.configure"));
            setIcon(MaterialDesignIcon.SETTINGS);
        }

        @Override
        protected boolean mustDisableWhenNoCollection()
        {
            return false;
        }

        @Override
        public void handleAction(ActionEvent ae)
        {
            // Posted with runLater so the modal dialog opens after the current event handler has
            // returned.
            Platform.runLater( () -> {
                ConfigDialog dlg = new ConfigDialog(JfxAppComponents.getMainWindow().getWindow());
                // The dialog is opened on its sync page rather than its first page.
                dlg.selectPage(dlg.getSynchPage());
                dlg.openDialog();
            });
        }
    }

    public static class AboutAction extends BaseAction
    {
        public AboutAction()
        {
            super(R.text("globalactions.about"));
            setIcon(MaterialDesignIcon.HELP_CIRCLE);
        }

        @Override
        protected boolean mustDisableWhenNoCollection()
        {
            return false;
        }

        @Override
        public void handleAction(ActionEvent ae)
        {
            // Deferred like the configuration dialog, so the handler returns before the modal
            // dialog blocks.
            Platform.runLater( () -> {
                AboutDialog dlg = new AboutDialog(JfxAppComponents.getMainWindow().getWindow());
                dlg.openDialog();
            });
        }
    }

    public static class EnterLicenceAction extends BaseAction
    {
        public EnterLicenceAction()
        {
            super(R.text("licencemanager.enterkeyaction"));
        }

        @Override
        protected boolean mustDisableWhenNoCollection()
        {
            return false;
        }

        @Override
        public void handleAction(ActionEvent ae)
        {
            Platform.runLater( () -> {
                LicenceDialog dlg = new LicenceDialog(JfxAppComponents.getMainWindow().getWindow());
                dlg.openDialog();
            });
        }
    }

    public static class StartSynchAction extends BaseAction
    {
        public StartSynchAction()
        {
            super(R.text("globalactions.syncnow"));
            setIcon(MaterialDesignIcon.SYNC);
        }

        /**
         * This action does not override mustDisableWhenNoCollection, so it keeps the BaseAction
         * default.
         */
        @Override
        public void handleAction(ActionEvent ae)
        {
            // startSynch is deferred to a later turn of the FX thread instead of running inside
            // the click handler.
            Platform.runLater( () -> AppComponents.getSynchService().startSynch());
        }
    }
}
