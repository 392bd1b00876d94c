/*
 * Builds the recipe browser's commands for the current selection: edit, delete, add to calendar,
 * open in window, print, email, and export to PDF, HTML, text or the clipboard. Each nested class
 * is a BaseSelectedRecipeAction whose handleAction reads the selected id. Some pass that id
 * straight to the recipe browser controller. The others first load the full Recipe in an SqlTask
 * run by SqlExecutor, and the task's callback hands the result to a controller dialog or exporter.
 * RecipeActions owns one instance of each action, pushes every selection change to all of them,
 * and exposes getters and a context-menu builder that wrap those same instances.
 */
package com.teltevio.desktop.rcpbrowser.actions;

import com.teltevio.clientcore.AppComponents;
import com.teltevio.clientcore.data.SqlExecutor;
import com.teltevio.clientcore.data.SqlTask;
import com.teltevio.commons.items.Recipe;
import com.teltevio.desktop.ErrorHandler;
import com.teltevio.desktop.JfxAppComponents;
import com.teltevio.desktop.R;
import com.teltevio.desktop.controls.WarnDialog;
import com.teltevio.desktop.export.RecipeToTextExporter;
import com.teltevio.desktop.printing.PrintOptions;
import com.teltevio.desktop.utils.ActionUtils;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIcon;
import de.jensd.fx.glyphs.materialdesignicons.utils.MaterialDesignIconFactory;

import java.util.ArrayList;
import java.util.List;

import javafx.event.ActionEvent;
import javafx.print.Printer;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;

/**
 * Holds one shared instance of each recipe action, and keeps them in _allActions so that one
 * selection change reaches every action.
 */
public class RecipeActions {
   /**
    * Acts only on the first selected id, which getTargetRecipeId returns.
    */
   public static class EditRecipeAction extends BaseSelectedRecipeAction {
      private EditRecipeAction() {
         super(R.text("rcpactions.edit"), MaterialDesignIcon.PENCIL);
         setLongText(R.text("rcpactions.edit"));
         // Disabled until a selection arrives; setTargetRecipe then recomputes the state.
         setDisabled(true);
      }

      @Override
      public void handleAction(ActionEvent ae) {
         // The controller gets only the id and no Recipe is loaded here, so this runs at once on
         // the calling thread, unlike the print and export actions.
         JfxAppComponents.getRecipeBrowserController().editRecipe(getTargetRecipeId());
      }
   }

   /**
    * Removes the selected recipes through the controller, and is the action whose label changes
    * with the selection count.
    */
   public static class DeleteRecipeAction extends BaseSelectedRecipeAction {
      private DeleteRecipeAction() {
         super(R.text("rcpactions.del"), MaterialDesignIcon.DELETE);
         setLongText(R.text("rcpactions.del"));
         // The only action here that accepts several recipes. The label is a MessageFormat pattern
         // that gets the selection count as {0}.
         setSupportMultiRecipeSelection(true, R.text("rcpactions.delmultiple"));
         setDisabled(true);
      }

      @Override
      public void handleAction(ActionEvent ae) {
         // Passes the whole selection; the other actions act only on the first id.
         JfxAppComponents.getRecipeBrowserController().deleteRecipes(getTargetRecipeIds());
      }
   }

   /**
    * Hands the selected recipe id to the controller to put that recipe on the calendar.
    */
   public static class AddRecipeToCalendarAction extends BaseSelectedRecipeAction {
      private AddRecipeToCalendarAction() {
         super(R.text("rcpactions.addrcpcal"), MaterialDesignIcon.CALENDAR_PLUS);
         setLongText(R.text("rcpactions.addrcpcal"));
         setDisabled(true);
      }

      @Override
      public void handleAction(ActionEvent ae) {
         // Works like edit: the id goes straight to the controller with no load step.
         JfxAppComponents.getRecipeBrowserController().addRecipeToCalendar(getTargetRecipeId());
      }
   }

   /**
    * Opens the selected recipe in a window of its own, again by passing only the id.
    */
   public static class OpenRecipeInWindowAction extends BaseSelectedRecipeAction {
      private OpenRecipeInWindowAction() {
         super(R.text("rcpactions.openinwin"), MaterialDesignIcon.WINDOW_RESTORE);
         setLongText(R.text("rcpactions.openinwin"));
         setDisabled(true);
      }

      @Override
      public void handleAction(ActionEvent ae) {
         JfxAppComponents.getRecipeBrowserController().openRecipeInWindow(getTargetRecipeId());
      }
   }

   /**
    * Loads the recipe before printing, and does so only when at least one printer is present.
    */
   public static class PrintRecipeAction extends BaseSelectedRecipeAction {
      private PrintRecipeAction() {
         super(R.text("rcpactions.print"), MaterialDesignIcon.PRINTER);
         setLongText(R.text("rcpactions.print"));
         setDisabled(true);
      }

      @Override
      public void handleAction(ActionEvent ae) {
         // A null or empty printer list both count as no printer, so only the warning dialog
         // appears and no database load starts.
         if (Printer.getAllPrinters() == null || Printer.getAllPrinters().isEmpty()) {
            WarnDialog.create()
               .withMessage(R.text("print.noprinter"))
               .show();
         } else {
            // load the recipe
            SqlTask<Recipe> task = new SqlTask<>(
               () -> AppComponents.getRecipeManager().loadRecipe(getTargetRecipeId()),
               result -> {
                  // The preview dialog opens only once the load task delivers the recipe.
                  JfxAppComponents.getRecipeBrowserController()
                     .openPrintRecipePreviewDialog(result, PrintOptions.OutputType.PRINTER);
               }
            );
            // handleAction returns before the load completes. The supplier lambda calls
            // getTargetRecipeId() when SqlExecutor runs it, not when the task is built.
            SqlExecutor.run(task);
         }
      }
   }

   /**
    * Used as the header of the export submenu in createSecondaryActionsMenu.
    */
   public static class ExportRecipeAction extends BaseSelectedRecipeAction {
      private ExportRecipeAction() {
         super(R.text("rcpactions.export"));
         setLongText(R.text("rcpactions.export"));
         setDisabled(true);
      }

      /**
       * Intentionally empty. This action only gives the submenu header its text and enabled state,
       * and the work is done by the subitems.
       */
      @Override
      public void handleAction(ActionEvent ae) {
      }
   }

   /**
    * Sends the selected recipe to the same preview dialog as printing, with PDF set as the output
    * type.
    */
   public static class ExportToPDFAction extends BaseSelectedRecipeAction {
      private ExportToPDFAction() {
         super(R.text("rcpactions.exportpdf"));
         setLongText(R.text("rcpactions.exportpdf"));
         setDisabled(true);
      }

      /**
       * Because no printer list is checked, PDF export stays usable on a machine with no printers
       * installed.
       */
      @Override
      public void handleAction(ActionEvent ae) {
         // load the recipe
         SqlTask<Recipe> task = new SqlTask<>(
            () -> AppComponents.getRecipeManager().loadRecipe(getTargetRecipeId()),
            result -> {
               // Same load path as printing, but with PDF output and no printer check.
               JfxAppComponents.getRecipeBrowserController()
                  .openPrintRecipePreviewDialog(result, PrintOptions.OutputType.PDF);
            }
         );
         SqlExecutor.run(task);
      }

   }

   /**
    * Loads the selected recipe and passes it to the HTML export dialog.
    */
   public static class ExportToHTMLAction extends BaseSelectedRecipeAction {
      private ExportToHTMLAction() {
         super(R.text("rcpactions.exporthtml"));
         setLongText(R.text("rcpactions.exporthtml"));
         setDisabled(true);
      }

      @Override
      public void handleAction(ActionEvent ae) {
         // load the recipe
         SqlTask<Recipe> task = new SqlTask<>(
            () -> AppComponents.getRecipeManager().loadRecipe(getTargetRecipeId()),
            result -> {
               // The dialog receives the loaded Recipe and not its id, so it does no loading of
               // its own.
               JfxAppComponents.getRecipeBrowserController().openExportRecipeToHtmlDialog(result);
            }
         );
         SqlExecutor.run(task);
      }

   }

   /**
    * Loads the selected recipe and hands it to the controller's plain-text export.
    */
   public static class ExportToTextAction extends BaseSelectedRecipeAction {
      private ExportToTextAction() {
         super(R.text("rcpactions.exporttext"));
         setLongText(R.text("rcpactions.exporttext"));
         setDisabled(true);
      }

      @Override
      public void handleAction(ActionEvent ae) {
         // load the recipe
         SqlTask<Recipe> task = new SqlTask<>(
            () -> AppComponents.getRecipeManager().loadRecipe(getTargetRecipeId()),
            result -> {
               // This uses exportRecipeToText on the controller, not the RecipeToTextExporter that
               // the clipboard action calls directly.
               JfxAppComponents.getRecipeBrowserController().exportRecipeToText(result);
            }
         );
         SqlExecutor.run(task);
      }

   }

   /**
    * Copies the selected recipe to the system clipboard as plain text.
    */
   public static class ExportToClipboardRecipeAction extends BaseSelectedRecipeAction {
      private ExportToClipboardRecipeAction() {
         super(R.text("rcpactions.copy"), MaterialDesignIcon.CONTENT_COPY);
         setLongText(R.text("rcpactions.copy"));
         setDisabled(true);
      }

      @Override
      public void handleAction(ActionEvent ae) {
         // The task is built inline here instead of in a local variable, but it follows the same
         // load-then-callback path as the other actions.
         SqlExecutor.run(new SqlTask<Recipe>(
            () -> AppComponents.getRecipeManager().loadRecipe(getTargetRecipeId()),
            result -> {
               // Any exception from the folder lookup, the text export or the clipboard write is
               // caught here and shown through ErrorHandler instead of escaping the result
               // callback.
               try {
                  ClipboardContent content = new ClipboardContent();
                  // The exporter receives the recipe and also the folder looked up from the
                  // recipe's folder id.
                  content.putString(new RecipeToTextExporter().exportRecipe(result, AppComponents.getFolderManager().getFolder(result.getIdFolder())));
                  Clipboard.getSystemClipboard().setContent(content);
               } catch (Exception e) {
                  ErrorHandler.get().showGenericErrorMessage(e);
               }
            }
         ));
      }
   }

   /**
    * Loads the selected recipe and opens the email dialog for it.
    */
   public static class EmailRecipeAction extends BaseSelectedRecipeAction {
      private EmailRecipeAction() {
         super(R.text("rcpactions.sendemail"), MaterialDesignIcon.EMAIL);
         setLongText(R.text("rcpactions.sendemail"));
         setDisabled(true);
      }

      @Override
      public void handleAction(ActionEvent ae) {
         SqlTask<Recipe> task = new SqlTask<>(
            () -> AppComponents.getRecipeManager().loadRecipe(getTargetRecipeId()),
            result -> {
               // The dialog gets the fully loaded Recipe from the task result.
               JfxAppComponents.getRecipeBrowserController().openEmailRecipeDialog(result);
            }
         );
         SqlExecutor.run(task);
      }
   }

   /**
    * Field initializers run before this body, so every action already exists when it is added
    * here. An action left out of _allActions never receives selection updates.
    */
   public RecipeActions() {
      // The order of this list is only the order in which selection updates reach the actions.
      // Menu order is set separately in createSecondaryActionsMenu.
      _allActions = new ArrayList<>();
      _allActions.add(_editRecipeAction);
      _allActions.add(_deleteRecipeAction);
      _allActions.add(_addRecipeToCalendarAction);
      _allActions.add(_openRecipeInWindowAction);
      _allActions.add(_printRecipeAction);
      _allActions.add(_exportToClipboardRecipeAction);
      _allActions.add(_emailRecipeAction);
      _allActions.add(_exportRecipeAction);
      _allActions.add(_exportToPdfAction);
      _allActions.add(_exportToHTMLAction);
      _allActions.add(_exportToTextAction);
      // Gives every action the "no recipe" target, so all of them start disabled.
      setTargetRecipeId(-1);
   }

   /**
    * Each field is final, so the getters and _allActions always refer to the same eleven objects
    * for the life of this RecipeActions.
    */
   private final EditRecipeAction _editRecipeAction = new EditRecipeAction();
   private final DeleteRecipeAction _deleteRecipeAction = new DeleteRecipeAction();
   private final AddRecipeToCalendarAction _addRecipeToCalendarAction = new AddRecipeToCalendarAction();
   private final OpenRecipeInWindowAction _openRecipeInWindowAction = new OpenRecipeInWindowAction();
   private final PrintRecipeAction _printRecipeAction = new PrintRecipeAction();
   private final ExportRecipeAction _exportRecipeAction = new ExportRecipeAction();
   private final ExportToPDFAction _exportToPdfAction = new ExportToPDFAction();
   private final ExportToHTMLAction _exportToHTMLAction = new ExportToHTMLAction();
   private final ExportToTextAction _exportToTextAction = new ExportToTextAction();
   private final EmailRecipeAction _emailRecipeAction = new EmailRecipeAction();
   private final ExportToClipboardRecipeAction _exportToClipboardRecipeAction = new ExportToClipboardRecipeAction();

   /**
    * Holds every action field. Selection changes are pushed only to actions in this list.
    */
   private final List<BaseSelectedRecipeAction> _allActions;

   /**
    * Passes the same id to every action. For example, selecting recipe 42 sets 42 on all eleven
    * actions, and each one then updates its own enabled state.
    */
   public void setTargetRecipeId(int targetRecipeId) {
      for (BaseSelectedRecipeAction action: _allActions) {
         action.setTargetRecipe(targetRecipeId);
      }
   }

   /**
    * A null or empty array resets every action to -1 and disables it.
    */
   public void setTargetMultipleRecipes(int[] targetRecipeId) {
      // Each action receives the whole array. How it reacts to more than one id depends on its
      // multi-selection setting.
      for (BaseSelectedRecipeAction action: _allActions) {
         action.setTargetRecipes(targetRecipeId);
      }
   }

   /**
    * Each getter returns the shared instance and never a new one, so toolbar buttons or menu items
    * built from it share its enabled state.
    */
   public EditRecipeAction getEditRecipeAction() {
      return _editRecipeAction;
   }

   public DeleteRecipeAction getDeleteRecipeAction() {
      return _deleteRecipeAction;
   }

   public AddRecipeToCalendarAction getAddRecipeToCalendarAction() {
      return _addRecipeToCalendarAction;
   }

   public OpenRecipeInWindowAction getOpenRecipeInWindowAction() {
      return _openRecipeInWindowAction;
   }

   public PrintRecipeAction getPrintRecipeAction() {
      return _printRecipeAction;
   }

   public ExportToPDFAction getExportToPdfAction() {
      return _exportToPdfAction;
   }

   public ExportToHTMLAction getExportToHTMLAction() {
      return _exportToHTMLAction;
   }

   public ExportToTextAction getExportToTextAction() {
      return _exportToTextAction;
   }

   public EmailRecipeAction getEmailRecipeAction() {
      return _emailRecipeAction;
   }

   public ExportToClipboardRecipeAction getExportToClipboardRecipeAction() {
      return _exportToClipboardRecipeAction;
   }

   public ExportRecipeAction getExportRecipeAction() {
      return _exportRecipeAction;
   }

   /**
    * Menu order: open in window, separator, print, email, export submenu (PDF, HTML, text,
    * clipboard), separator, delete. The items wrap the shared actions, so their enabled state
    * follows the selection.
    */
   public List<MenuItem> createSecondaryActionsMenu() {
      // Each call builds new MenuItem objects, but they all wrap the same action instances.
      List<MenuItem> items = new ArrayList<>();

      items.add(ActionUtils.createMenuItem(getOpenRecipeInWindowAction()));
      items.add(new SeparatorMenuItem());

      items.add(ActionUtils.createMenuItem(getPrintRecipeAction()));
      items.add(ActionUtils.createMenuItem(getEmailRecipeAction()));

      // Held in locals so the icons can be set after ActionUtils has created the items.
      final MenuItem exportToPdfMenuItem, exportToHtmlMenuItem, exportToTextMenuItem;

      Menu exportMenu = ActionUtils.createMenu(getExportRecipeAction());
      items.add(exportMenu);

      List<MenuItem> exportSubitems = new ArrayList<>();
      // Each assignment inside add keeps a reference to the new item while it is also added to the
      // list.
      exportSubitems.add(exportToPdfMenuItem = ActionUtils.createMenuItem(getExportToPdfAction()));
      exportSubitems.add(exportToHtmlMenuItem = ActionUtils.createMenuItem(getExportToHTMLAction()));
      exportSubitems.add(exportToTextMenuItem = ActionUtils.createMenuItem(getExportToTextAction()));
      // These actions were built without a glyph, so the icons are set on the menu items instead.
      exportToPdfMenuItem.setGraphic(MaterialDesignIconFactory.get().createIcon(MaterialDesignIcon.FILE_PDF, "24px"));
      exportToHtmlMenuItem.setGraphic(MaterialDesignIconFactory.get().createIcon(MaterialDesignIcon.FILE_XML, "24px"));
      exportToTextMenuItem.setGraphic(MaterialDesignIconFactory.get().createIcon(MaterialDesignIcon.FILE_DOCUMENT, "24px"));
      // The clipboard action was built with a glyph, so no icon is set on its item here.
      exportSubitems.add(ActionUtils.createMenuItem(getExportToClipboardRecipeAction()));
      // setAll replaces whatever the menu held with the export subitems.
      exportMenu.getItems().setAll(exportSubitems);

      // Sets delete apart from the other commands.
      items.add(new SeparatorMenuItem());

      // Delete comes last, and because it wraps the shared action it follows the multi-selection
      // label too.
      items.add(ActionUtils.createMenuItem(getDeleteRecipeAction()));

      return items;
   }

};
