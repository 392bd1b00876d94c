/*
 * Left-hand explorer panel that stacks, from top to bottom, a "new" drop-down button, a row of
 * three icon-only tabs, the stacked folder, tag and source filter trees, and a filters view. The
 * tabs share a ToggleGroup whose listener brings the matching tree to the front, hides the other
 * two, and puts back the previous tab when a click would leave none selected. The drop-down menu
 * is built from actions of the browser controller and of the folder and tag views. The panel
 * listens on both event buses and stays disabled until a collection is ready.
 */
package com.teltevio.desktop.rcpbrowser.explorator;

import com.teltevio.clientcore.AppComponents;
import com.teltevio.clientcore.AppEvents;
import com.teltevio.clientcore.IAppEventBus;
import com.teltevio.clientcore.rcpbrowser.IRcpBrowserEventBus;
import com.teltevio.desktop.JfxAppComponents;
import com.teltevio.desktop.R;
import com.teltevio.desktop.controls.CDRMenuButton;
import com.teltevio.desktop.rcpbrowser.RecipeBrowserController;
import com.teltevio.desktop.utils.UIUtils;
import com.google.common.eventbus.Subscribe;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIcon;
import de.jensd.fx.glyphs.materialdesignicons.utils.MaterialDesignIconFactory;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.geometry.Insets;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

import org.controlsfx.control.action.ActionUtils;

public class RecipeExplorator extends VBox {

    private final StackPane _newButtonPane;
    private final CDRMenuButton _newButton;
    private final ToggleButton _sourceTab;
    private final FoldersFilterTreeView _folderView;
    private final TagsFilterTreeView _tagsView;
    private final SourcesFilterTreeView _sourcesView;
    private final ToggleButton _folderTab;
    private final ToggleButton _tagTab;
    /**
     * Holds the three filter trees on top of each other; the tab listener decides which one is
     * visible.
     */
    private StackPane _filtersTabPane;

    public RecipeExplorator() {
        // The controller and both event buses come from global component registries, so these must
        // be set up before the panel is built.
        RecipeBrowserController recipeBrowserController = JfxAppComponents.getRecipeBrowserController();
        IRcpBrowserEventBus rcpBrowserEventBus = recipeBrowserController.getRcpBrowserEventBus();
        IAppEventBus appEventBus = AppComponents.getAppEventBus();

        getStyleClass().add("recipeExplorator");

        setFillWidth(true);

        _newButton = new CDRMenuButton(R.text("recipeexplorator.newbutton") + " ");
        Text icon = MaterialDesignIconFactory.get().createIcon(MaterialDesignIcon.PLUS, "18px");
        icon.getStyleClass().add("icon-button-color");
        _newButton.setGraphic(icon);

        _newButtonPane = new StackPane();
        _newButtonPane.setPadding(new Insets(UIUtils.SP(7), 0, 0, 0));
        _newButtonPane.getStyleClass().add("topPane");
        _newButtonPane.getChildren().add(_newButton);

        ToggleGroup tabsGroup = new ToggleGroup();
        HBox filterTabs = new HBox();
        filterTabs.setFillHeight(true);
        filterTabs.getStyleClass().addAll("toggle-tab-pane");
        filterTabs.setMinHeight(UIUtils.SP(36));

        // createTab shows only the icon, so the label text appears only in the tooltip.
        _folderTab = createTab(R.text("folderview.expheader"), tabsGroup);
        _tagTab = createTab(R.text("tagview.expheader"), tabsGroup);
        _sourceTab = createTab(R.text("sourcesstab"), tabsGroup);

        _folderTab.setGraphic(MaterialDesignIconFactory.get().createIcon(MaterialDesignIcon.FOLDER_OUTLINE, "24px"));
        _tagTab.setGraphic(MaterialDesignIconFactory.get().createIcon(MaterialDesignIcon.TAG_OUTLINE, "24px"));
        _sourceTab.setGraphic(MaterialDesignIconFactory.get().createIcon(MaterialDesignIcon.BOOKMARK_OUTLINE, "24px"));

        filterTabs.getChildren().addAll(_folderTab, _tagTab, _sourceTab);

        // The folder view starts visible while tags and sources start hidden, which matches the
        // folder tab being selected at the end of the constructor.
        _folderView = new FoldersFilterTreeView(appEventBus, rcpBrowserEventBus);
        _folderView.setMaxHeight(Double.MAX_VALUE);

        _sourcesView = new SourcesFilterTreeView(appEventBus, rcpBrowserEventBus);
        _sourcesView.setVisible(false);
        _sourcesView.setMaxHeight(Double.MAX_VALUE);

        _tagsView = new TagsFilterTreeView(appEventBus, rcpBrowserEventBus);
        _tagsView.setVisible(false);
        _tagsView.setMaxHeight(Double.MAX_VALUE);

        // StackPane paints its last child on top, so the folder view is in front even before any
        // tab is chosen.
        _filtersTabPane = new StackPane(_sourcesView, _tagsView, _folderView);

        FiltersView filtersView = new FiltersView(rcpBrowserEventBus);

        // Only the tree stack takes the extra height; the button, tabs and filters keep their
        // preferred size.
        VBox.setVgrow(_newButtonPane, Priority.NEVER);
        VBox.setVgrow(filterTabs, Priority.NEVER);
        VBox.setVgrow(_filtersTabPane, Priority.ALWAYS);
        VBox.setVgrow(filtersView, Priority.NEVER);

        getChildren().addAll(_newButtonPane, filterTabs, _filtersTabPane, filtersView);

        // Prepare the new/import menu.
        MenuItem addNewRecipe = ActionUtils.configureMenuItem(recipeBrowserController.getNewRecipeAction(), new MenuItem());

        MenuItem addNewFolder = ActionUtils.configureMenuItem(_folderView.getFolderActions().getNewFolderAction(), new MenuItem());
        // configureMenuItem binds the item text to the action's text, and JavaFX refuses to set a
        // bound property, so the binding is removed before the menu-specific label is set.
        addNewFolder.textProperty().unbind();
        addNewFolder.setText(R.text("additemsroundbutton.addfolder"));

        MenuItem addNewTag = ActionUtils.configureMenuItem(_tagsView.getTagActions().getNewTagAction(), new MenuItem());
        addNewTag.textProperty().unbind();
        addNewTag.setText(R.text("additemsroundbutton.addtag"));

        // Separates the create entries (recipe, folder, tag) from the import entries below it.
        SeparatorMenuItem importMenuHeader = new SeparatorMenuItem();

        MenuItem importWeb = ActionUtils.configureMenuItem(recipeBrowserController.getImportRecipeFromWebAction(), new MenuItem());
        MenuItem importDoc = ActionUtils.configureMenuItem(recipeBrowserController.getImportRecipeFromDocumentAction(), new MenuItem());

        _newButton.getDropDownMenu().getItems().addAll(addNewRecipe, addNewFolder, addNewTag);
        _newButton.getDropDownMenu().getItems().addAll(importMenuHeader, importWeb, importDoc);

        // Re-enabled by onCollectionReady.
        setDisable(true);

        tabsGroup.selectedToggleProperty().addListener((ChangeListener) (observable, t, t1) -> {
            Toggle previousSelectedTab = (Toggle)t;
            Toggle tab = (Toggle)t1;

            // Keep one tab selected at all times.
            if (tabsGroup.getSelectedToggle() == null && previousSelectedTab != null) {
                Platform.runLater(()->previousSelectedTab.setSelected(true));
            }
            else {
                // Each branch brings one tree to the front and hides the other two, so only one
                // tree takes input at a time.
                if(tab == _folderTab) {
                    _folderView.toFront();
                    _folderView.setVisible(true);
                    _tagsView.setVisible(false);
                    _sourcesView.setVisible(false);
                }
                else if(tab == _tagTab) {
                    _tagsView.toFront();
                    _tagsView.setVisible(true);
                    _folderView.setVisible(false);
                    _sourcesView.setVisible(false);
                }
                else if(tab == _sourceTab) {
                    _sourcesView.toFront();
                    _sourcesView.setVisible(true);
                    _tagsView.setVisible(false);
                    _folderView.setVisible(false);
                }
            }
        });
        // Runs the listener once, so the folder tree starts shown.
        tabsGroup.selectToggle(_folderTab);

        appEventBus.register(this);
        rcpBrowserEventBus.register(this);
    }

    /**
     * The maximum sizes and Hgrow ALWAYS let the three tabs share the row's width equally and fill
     * its height.
     */
    private ToggleButton createTab(String text, ToggleGroup group) {
        ToggleButton btn = new ToggleButton(text);
        btn.setTooltip(new Tooltip(text));
        btn.getStyleClass().add("tab-toggle-button");
        btn.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        btn.setMaxWidth(Double.MAX_VALUE);
        btn.setMaxHeight(Double.MAX_VALUE);
        btn.setToggleGroup(group);

        HBox.setHgrow(btn, Priority.ALWAYS);
        return btn;
    }

    @Subscribe
    public void onCollectionReady(RecipeBrowserController.RecipeCollectionReadyEvent ev) {
        setDisable(false);
    }

    @Subscribe
    public void onCollectionClosed(AppEvents.CollectionClosedEvent ev) {
        setDisable(true);
    }

    public CDRMenuButton getNewButton() {
        return _newButton;
    }
}
