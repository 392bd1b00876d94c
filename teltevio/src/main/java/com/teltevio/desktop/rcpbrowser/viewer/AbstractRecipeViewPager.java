package com.teltevio.desktop.rcpbrowser.viewer;

import com.teltevio.clientcore.AppComponents;
import com.teltevio.clientcore.Logger;
import com.teltevio.commons.items.Link;
import com.teltevio.commons.items.Recipe;
import com.teltevio.desktop.controls.CDRScrollPane;
import com.teltevio.desktop.controls.CDRToolbar;
import com.teltevio.desktop.controls.LongRatingDisplay;
import com.teltevio.desktop.grocery.GroceryListEditorPane;
import com.teltevio.desktop.utils.UIUtils;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIcon;
import de.jensd.fx.glyphs.materialdesignicons.utils.MaterialDesignIconFactory;

import java.net.URL;

import javafx.animation.Interpolator;
import javafx.animation.ParallelTransition;
import javafx.animation.TranslateTransition;
import javafx.css.PseudoClass;
import javafx.geometry.Bounds;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.shape.Rectangle;
import javafx.scene.text.Text;
import javafx.util.Duration;

import org.apache.commons.lang3.StringUtils;
import org.controlsfx.control.HyperlinkLabel;

public abstract class AbstractRecipeViewPager extends BorderPane {

    private static final int TRANSITION_SPEED_DURATION = 150;
    private static final PseudoClass OPAQUE_PSEUDO_CLASS = PseudoClass.getPseudoClass("opaque");

    private RecipeViewerMode _currentViewMode = RecipeViewerMode.RECIPE;

    /** Loader for the recipe page. */
    protected RecipePageLoader _recipeLoader;

    /** The recipe layout pane, formating the whole recipe document. */
    private DefaultRecipeLayout _recipeLayout;

    /** A Scrollpane containing the grocery list mode ingredients.  This scrollpane is hidden
     * when not in grocery list mode.*/
    private CDRScrollPane _ingredientScrollPane;

    /** Grocery list editor pane. */
    private GroceryListEditorPane _groceryListEditorPane;

    /** When a view mode change is requested while a transition is already in progress,
     * we save the request to be applied at the end of current transition.. */
    private RecipeViewerMode _viewModePending = null;

    /** true if a transition to grocery list or to recipe mode is in progress .*/
    private boolean _transitionInProgress = false;

    /** The actual recipe. */
    protected Recipe _recipe;

    private Label _recipeTitle;
    private HyperlinkLabel _source;
    private LongRatingDisplay _rating;
    private static final PseudoClass _scrollingPseudoClass = PseudoClass.getPseudoClass("scrolling");
    /** Title overlay. */
    private VBox _titleOverlay;
    private Text _favIcon;

    /** A close button displayed at the top right corner of the recipe. */
    private Button _closeButton;

    public AbstractRecipeViewPager() {
        getStyleClass().add("recipeViewer");
    }

    protected void initLayout(boolean showCloseButton) {

        StackPane contentPane = new StackPane();
        contentPane.setMaxWidth(Double.MAX_VALUE);
        _favIcon = MaterialDesignIconFactory.get().createIcon(MaterialDesignIcon.HEART, "24px");

        _recipeTitle = new Label();
        _recipeTitle.getStyleClass().addAll("rcpPageTitle", "headline");

        _source = new HyperlinkLabel();
        _source.getStyleClass().addAll("rcpPageSource", "body2");
        _rating = new LongRatingDisplay(24d, true);
        _rating.getStyleClass().add("rating");
        _rating.setRatingVal(5);
        _source.setOnAction(event -> {
            event.consume();
            // The recipe is read at click time, so the link always matches the recipe currently
            // displayed. Failures to open the browser are logged and not propagated.
            Link link = _recipe.getSourceLink();
            if (link != null && StringUtils.isNotBlank(link.getUrl())) {
                try {
                    AppComponents.getPlatformServices().launchExternalBrowser(link.getUrl());
                } catch (Exception e) {
                    Logger.error(e);
                }
            }
        });


        // The title overlay stacks the title, the source and the rating over the recipe layout.
        _titleOverlay = new VBox();
        _titleOverlay.getChildren().addAll(_recipeTitle, _source, _rating);
        _titleOverlay.getStyleClass().add("titleOverlay");
        // NEGATIVE_INFINITY equals Region.USE_PREF_SIZE, so the StackPane does not stretch the
        // overlay over the whole recipe.
        _titleOverlay.setMaxHeight(Double.NEGATIVE_INFINITY);
        StackPane.setAlignment(_titleOverlay, Pos.TOP_LEFT);

        // Create the recipe layout pane.
        _recipeLayout = createRecipeLayout();
        // The overlay is added after the layout so it is drawn above it.
        contentPane.getChildren().addAll(_recipeLayout, _titleOverlay);
        setCenter(contentPane);

        // Sets up the toolbar.
        CDRToolbar toolbar = getRecipeToolbar();
        if (toolbar != null) {
            setBottom(toolbar);
        }

        if (showCloseButton) {
            _closeButton = new Button();
            _closeButton.getStyleClass().addAll("materialImgButton");
            _closeButton.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
            _closeButton.setPadding(Insets.EMPTY);
            _closeButton.setGraphic(MaterialDesignIconFactory.get().createIcon(MaterialDesignIcon.CLOSE, "18px"));
            _closeButton.setManaged(false); // the button will be relocated manually in layoutChildren.
            _closeButton.setOnAction(event -> onCloseViewerButtonClicked());
            getChildren().add(_closeButton);
        }

        _recipeLoader = new RecipePageLoader(this);

        _titleOverlay.heightProperty().addListener((observable, oldValue, newValue) -> {
            // The layout reserves the overlay's height as top space when the recipe has no
            // picture.
            _recipeLayout.setVerticalSpaceForTitleWhenNoPic(newValue.doubleValue());
        });

        _recipeLayout.vvalueProperty().addListener((observable, oldValue, newValue) -> {
            // Any scroll position other than the very top counts as scrolling.
            boolean scrollingDown = newValue.doubleValue() != 0d;
            // Mark the title overlay as scrolling when the layout is not at the top.
            _titleOverlay.pseudoClassStateChanged(_scrollingPseudoClass, scrollingDown);
        });
    }

    /**
     * Must initialize and set the recipe page layout.
     * @return
     */
    protected abstract DefaultRecipeLayout createRecipeLayout();

    /**
     * Must returns the toolbar to be displayed when the recipe is displayed in the page.
     * @return
     */
    protected abstract CDRToolbar getRecipeToolbar();

    /**
     * Returns true if the grocery mode is enable for this page.
     * @return
     */
    protected abstract boolean isGroceryModeEnabled();

    /**
     * Create the grocery list editor pane for the recipe.
     * @return
     */
    protected abstract GroceryListEditorPane createGroceryEditorPane();

    /**
     * Called when the user click on the close viewer button in this page, if the button
     * has been requested in initLayout.
     */
    protected abstract void onCloseViewerButtonClicked();

    /**
     * Displays the given recipe in the parent's page.
     * @param recipe Recipe to display
     * @param remoteImageLocation if the picture is located on a remote server, otherwise null.
     */
    protected void displayRecipe(Recipe recipe, String remoteImageLocation) {
        _recipe = recipe;
        _recipeTitle.setText(recipe.getTitle());
        if (_recipe.getFavorite()) {
            // The same icon node is reused for every favorite recipe.
            _recipeTitle.setGraphic(_favIcon);
        }
        else {
            _recipeTitle.setGraphic(null);
        }

        displaySource();
        // A rating of zero or less hides the control, but the value is still stored.
        _rating.setVisible(recipe.getRating() > 0);
        _rating.setRatingVal(recipe.getRating());
        _recipeLayout.setRecipe(recipe, isGroceryModeEnabled(), remoteImageLocation);
    }

    /**
     * Transition to the given view mode in argument from the current mode.
     * @param mode
     */
    public void setCurrentViewMode(RecipeViewerMode mode) {

        // Already in the requested mode: drop any pending request.
        if (mode == _currentViewMode) {
            _viewModePending = null;
            return;
        }

        // A transition is in progress.
        if (_transitionInProgress) {
            _viewModePending = mode; // the mode will be applied after the current transition.
            return;
        }

        // The mode is switched before the animation starts, so layoutChildren already lays out the
        // grocery components while the transition runs.
        _currentViewMode = mode;

        if (_currentViewMode == RecipeViewerMode.GROCERY_LIST) {
            transitionToGroceryList();
        }
        else {
            // This path runs only when the current mode was GROCERY_LIST. Since the initial mode
            // is RECIPE, transitionToGroceryList has already created the scroll pane and the
            // editor.
            transitionToRecipe();
        }
    }

    /**
     * Displays the recipe source in the page title overlay.
     * Makes the source hyperlink invisible is no source is defined.
     * @return always true.
     */
    private boolean displaySource() {

        String siteName = null;
        String url = _recipe.getSourceLink().url;
        boolean hasURL = StringUtils.isNotBlank(url);

        // Use the source name when defined.
        if (StringUtils.isNotBlank(_recipe.getSourceLink().name))
            siteName = _recipe.getSourceLink().name;

        // No title define, then parse and use the domain.
        else if (StringUtils.isNotBlank(url)) {
            try {
                URL urltemp = new URL(_recipe.getSourceLink().url);
                siteName = urltemp.getHost();
                siteName = StringUtils.replace(siteName, "www.","");
            } catch (Exception e) {
                hasURL = false;
            }
        }

        if ( siteName != null) {
            // Brackets are shown only when there is a usable URL. A name without a URL is shown as
            // plain text.
            if (hasURL)
                _source.setText("[" + siteName + "]");
            else
                _source.setText(siteName);
            _source.setVisible(true);

        }
        else {
            _source.setVisible(false);
        }

        // The caller ignores this value.
        return true;
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();

        // Layout the scrollpane and editor when in grocery mode.
        if (_currentViewMode == RecipeViewerMode.GROCERY_LIST) {
            layoutGroceryListComponents();
        }

        if (_closeButton != null) {
            // The button is a square whose side is its preferred width plus 4. It is kept at the
            // top right, inset by the default padding.
            double w = _closeButton.prefWidth(-1) + 4;
            _closeButton.resizeRelocate(getWidth() - w - UIUtils.DEFAULT_PADDING,
                    UIUtils.DEFAULT_PADDING,
                    w, w);
        }
    }


    /**
     * When in grocery list mode, must performs the layout of the scroll pane and the grocery editor pane.
     */
    private void layoutGroceryListComponents() {

        if (_groceryListEditorPane == null)
            return;

        double leftPadding = 0;

        // Compute the ingredient pane size.
        double ingredientsRight = _ingredientScrollPane.prefWidth(-1) + UIUtils.SP(40d);
        double ingredientsTop = _titleOverlay.getHeight();
        double ingredientsHeight = _recipeLayout.getHeight() - ingredientsTop;
        _ingredientScrollPane.resizeRelocate(leftPadding, ingredientsTop, ingredientsRight, ingredientsHeight);

        // Compute the grocery list editor bounds.
        Bounds ingredientsBounds = _ingredientScrollPane.getBoundsInParent();
        double editorLeft = ingredientsBounds.getMaxX();
        double editorWidth = this.getWidth() - editorLeft;
        double editorHeight = this.getHeight() - ingredientsTop;

        _groceryListEditorPane.resizeRelocate(editorLeft,  ingredientsTop, editorWidth, editorHeight);
    }


    /**
     * Initialize the GroceryListComponents: scrollpane and editor.
     */
    private void initGroceryListComponents() {

        // The editor acts as the "already initialized" flag, so the components are created only
        // once and reused across transitions.
        if (_groceryListEditorPane != null)
            return;

        _ingredientScrollPane = new CDRScrollPane();
        _ingredientScrollPane.getStyleClass().add("defGroceryLayout");
        // Both panes are unmanaged children positioned by layoutGroceryListComponents, so the
        // BorderPane layout ignores them.
        _ingredientScrollPane.setManaged(false);
        _ingredientScrollPane.setFitToWidth(true);
        getChildren().add(_ingredientScrollPane);
        // CSS is resolved now, so sizes read during the first transition reflect the style
        // classes.
        _ingredientScrollPane.applyCss();
        _ingredientScrollPane.setVerticalScrollBarVisible(false);

        _groceryListEditorPane = createGroceryEditorPane();
        _groceryListEditorPane.setManaged(false);
        getChildren().add(_groceryListEditorPane);
        _groceryListEditorPane.applyCss();

        // Informs the ingredient pane about the grocery list editor.
        _recipeLayout.getIngredPane().setGroceryListEditorController(_groceryListEditorPane.getGroceryListEditorController());
    }


    ////////////////////////////////////////////////////////////////////////////
    //
    //  Grocery List Transition
    //
    ////////////////////////////////////////////////////////////////////////////



    /**
     * Transitions the view from recipe mode to grocery list mode.
     */
    private void transitionToGroceryList() {

        _transitionInProgress = true;
        _recipeLayout.lockActualScrollBarVisibility();

        // Initialize the scrollpane and grocery list editor once.
        initGroceryListComponents();

        // Save the ingredient pane position in the recipe layout.
        // Will be used as the start position for of moving the ingredient pane in the scroll pane.
        double yInRecipeLayout = _recipeLayout.getIngredPaneY();

        // Remove the ingredient pane from the recipe layout.
        _recipeLayout.detachIngredPane();

        // Display the scrollpane and editor.
        _ingredientScrollPane.setVisible(true);
        _groceryListEditorPane.setVisible(true);
        _groceryListEditorPane.setCache(true);

        // Change the ingredient pane mode to grocery list.
        _recipeLayout.getIngredPane().activateGroceryListMode(true);

        // Add a reference to the ingredient pane in the scroll pane so that its layout can be computed.
        _ingredientScrollPane.setContent(_recipeLayout.getIngredPane());

        // Bind the scroll pane viewport width to the ingredients width.
        _ingredientScrollPane.prefViewportWidthProperty().unbind();
        _ingredientScrollPane.prefViewportWidthProperty().bind(_recipeLayout.getIngredientsWidthProperty());

        // Layout must run before the animations are set up, because those setups read the scroll
        // pane's layoutY and the editor's width from it.
        layoutGroceryListComponents();

        // Move the ingredient pane from its current position to the origin of the scrollpane (elsewhere
        // we would see an empty scrollpane while initiating the moving animation).
        TranslateTransition moveIngredAnim = setupMoveIngredientAnim(yInRecipeLayout);
        TranslateTransition moveInGroceryListAnim = setupMoveInGroceryListAnim();
        TranslateTransition ingredientsAddModeAnim = setupIngredientAddModeTransition(true);

        ParallelTransition allAnims = new ParallelTransition(
                moveIngredAnim,
                moveInGroceryListAnim,
                ingredientsAddModeAnim);

        // The scroll bar becomes usable only once the pane has settled.
        allAnims.setOnFinished(event -> {
            _ingredientScrollPane.pseudoClassStateChanged(OPAQUE_PSEUDO_CLASS, true);
            _ingredientScrollPane.setVerticalScrollBarVisible(true);
            _groceryListEditorPane.onGroceryEditorShown();
            onViewModeTransitionFinished();
        });

        allAnims.play();
    }


    private TranslateTransition setupIngredientAddModeTransition(boolean activate) {

        double distanceX = _recipeLayout.getIngredPane().getAddToGroceryListIconWidth();

        // Animate the "add to grocery iconlist" zone from its inital position, just on the left of the layout zone.
        Node dummyNode = new Rectangle();
        TranslateTransition anim = new TranslateTransition(Duration.millis(TRANSITION_SPEED_DURATION), dummyNode);
        anim.setInterpolator(Interpolator.EASE_BOTH);
        if (activate) {
            anim.setFromX(distanceX * -1);
            anim.setToX(0);
        }
        else {
            anim.setFromX(0);
            anim.setToX(distanceX * -1);
        }

        dummyNode.translateXProperty().addListener((observable, oldValue, newValue) -> {

            // Both branches reduce to 1 + x / distanceX, so progress runs from 0 with the icons
            // fully hidden to 1 with them fully shown. For example, with distanceX 40 and x -10,
            // progress is 0.75.
            double percentProgress = 1d - (newValue.doubleValue() * -1 / distanceX);
            if (!activate) {
                percentProgress =  1d - (newValue.doubleValue() / (distanceX * -1));
            }

            _recipeLayout.getIngredPane().translateLines(newValue.doubleValue(), percentProgress);
        });

        return anim;
    }


    /**
     * Creates the animation moving the ingredient pane from its former position in the recipe
     * layout to the top of the ingredient scroll pane.
     * @param orginalYInRecipeLayout
     * @return
     */
    private TranslateTransition setupMoveIngredientAnim(double orginalYInRecipeLayout) {

        // Move the ingredient pane from its current position to the origin of the scrollpane (elsewhere
        // we would see an empty scrollpane while initiating the moving animation).
        double fromY = orginalYInRecipeLayout - _ingredientScrollPane.getLayoutY();
        _recipeLayout.getIngredPane().setTranslateY(fromY);

        // Create the animation.
        TranslateTransition moveIngredAnim = new TranslateTransition(Duration.millis(TRANSITION_SPEED_DURATION), _recipeLayout.getIngredPane());
        moveIngredAnim.setInterpolator(Interpolator.EASE_BOTH);
        moveIngredAnim.setFromY(_recipeLayout.getIngredPane().getTranslateY());
        moveIngredAnim.setToY(0);

        return moveIngredAnim;
    }

    /**
     * Create a translate transition to display the grocery list editor pane on the right of the layout.
     * @return
     */
    private TranslateTransition setupMoveInGroceryListAnim() {

        // Move the grocery list editor to make it invisible before starting the second part of the animation.  Use its current width as the delta.
        _groceryListEditorPane.setTranslateX(_groceryListEditorPane.getWidth());

        // Create the animation.
        TranslateTransition moveInGroceryListAnim = new TranslateTransition(Duration.millis(TRANSITION_SPEED_DURATION), _groceryListEditorPane);
        moveInGroceryListAnim.setInterpolator(Interpolator.EASE_BOTH);
        moveInGroceryListAnim.setToX(0);

        return moveInGroceryListAnim;
    }


    private void transitionToRecipe() {

        _transitionInProgress = true;
        _ingredientScrollPane.pseudoClassStateChanged(OPAQUE_PSEUDO_CLASS, false); // will refresh.

        // This is computed before the animation, so the pane slides back to exactly where the
        // recipe layout expects it.
        double y =  _recipeLayout.getIngredPaneY() - _ingredientScrollPane.getLayoutY();
        RecipeIngredientsView ingredPane = _recipeLayout.getIngredPane();

        // Disables the scroll bar to prevent interaction with the ingredients list.
        _ingredientScrollPane.setVerticalScrollBarVisible(false);
        _groceryListEditorPane.setCache(true);

        // Create the animation to move the ingredient pane to its original positoni.
        TranslateTransition moveIngredAnim = new TranslateTransition(Duration.millis(TRANSITION_SPEED_DURATION), ingredPane);
        moveIngredAnim.setInterpolator(Interpolator.EASE_BOTH);
        moveIngredAnim.setFromY(0);
        moveIngredAnim.setToY(y);

        // Animate the translate of the grocery list editor pane outside of the display region.
        TranslateTransition moveOutGroceryListAnim = new TranslateTransition(Duration.millis(TRANSITION_SPEED_DURATION), _groceryListEditorPane);
        moveOutGroceryListAnim.setInterpolator(Interpolator.EASE_BOTH);
        moveOutGroceryListAnim.setToX(_groceryListEditorPane.getWidth());

        TranslateTransition ingredientsNormalModeAnim = setupIngredientAddModeTransition(false);

        // Creates the animation that will transition the recipe layout and the ingredient scroll pane
        // in parallele.
        ParallelTransition allAnims = new ParallelTransition(
                moveIngredAnim,
                moveOutGroceryListAnim,
                ingredientsNormalModeAnim);

        allAnims.setOnFinished(event -> {
            // Quickly hide the scrollpane and restore the ingredient pane in the recipe layout.
            _ingredientScrollPane.setVisible(false);
            // The content is cleared and the translate is reset before reattaching, so the pane
            // returns to the recipe layout with no leftover offset.
            _ingredientScrollPane.setContent(null);

            // Change the mode of the pane to non grocery list.
            ingredPane.activateGroceryListMode(false);
            ingredPane.setTranslateY(0);
            _recipeLayout.attachIngredPane();
            _groceryListEditorPane.setVisible(false);
            _groceryListEditorPane.onGroceryEditorClosed();
            _recipeLayout.unlockScrollBarVisibility();

            onViewModeTransitionFinished();
        });

        allAnims.play();
    }


    /**
     * Called from the end of the transitions to grocery list or to recipe, after
     * that each animation ends.
     */
    private void onViewModeTransitionFinished() {
        // This runs at the end of both transitions. Caching enabled for the animation is turned
        // off here.
        _transitionInProgress = false;
        _groceryListEditorPane.setCache(false);

        // The pending value is not cleared before replaying it. When the replayed transition
        // finishes, the pending mode equals the current mode, and setCurrentViewMode clears it
        // then.
        if (_viewModePending != null) {
            setCurrentViewMode(_viewModePending);
        }
    }

}
