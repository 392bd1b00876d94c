/*
 * Displays a recipe's pictures as pages of a bullet-style Pagination, with page 0 reserved for the
 * add panel, so page n shows picture n-1 of the model. setModel attaches _changeListener to the
 * model's picture list, and additions through onPicSelected and removals through the delete button
 * come back through that listener, which moves the current page and reloads the cached
 * first-picture pane. Pictures are cropped to the widget's size, and a page built before the
 * widget has a size is parked in _imageWaitingForSizePane until layoutChildren can crop it. The
 * add, delete and navigation buttons float over the pager, and their state follows the current
 * page.
 */
package com.teltevio.desktop.rcpeditor;

import com.teltevio.clientcore.AppComponents;
import com.teltevio.clientcore.Logger;
import com.teltevio.commons.items.RecipePicture;
import com.teltevio.commons.utils.IPictureListModel;
import com.teltevio.desktop.controls.CDRResizableImagePane;
import com.teltevio.desktop.controls.PicNavPanel;
import com.teltevio.desktop.utils.ImageCropper;
import com.teltevio.desktop.utils.PictureSelector;
import com.teltevio.desktop.utils.UIUtils;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIcon;
import de.jensd.fx.glyphs.materialdesignicons.utils.MaterialDesignIconFactory;

import java.io.File;
import java.io.IOException;

import javafx.collections.ListChangeListener;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Pagination;
import javafx.scene.image.Image;
import javafx.scene.layout.StackPane;
import javafx.scene.text.Text;

public class PictureListWidget extends StackPane implements PictureSelector.IPicSelectedListener {

    private AddPicPanel _addPicPanel;
    private IPictureListModel _model;
    private Pagination _pager;
    private Button _addButton;
    private Button _delButton;
    private final PicNavPanel _navPanel;
    /**
     * Pane for picture 0, kept so the change listener can reload it when the picture at index 0 is
     * added or removed.
     */
    private CDRResizableImagePane _firstImagePage;
    /**
     * At most one pane waits for a size: a second deferred loadImage before layout replaces it,
     * and the earlier pane stays without an image.
     */
    private CDRResizableImagePane _imageWaitingForSizePane;

    /**
     * Only the first change of each notification is read, since next() is called once. List
     * indices are 0-based, and pager pages are one higher.
     */
    private ListChangeListener<RecipePicture> _changeListener = change -> {
        change.next();
        int from = change.getFrom();
        if (change.wasAdded()) {
            if (from == 0 && _firstImagePage != null) {
                try {
                    loadImage(0, _firstImagePage);
                } catch (IOException e) {
                    Logger.error(e);
                }
            }
            // Shows the newly added picture, e.g. adding at index 2 selects page 3.
            _pager.setCurrentPageIndex(from + 1); // New selected image.
        }
        else if (change.wasRemoved()) {
            int removedNdx = from + 1; // +1 because it's external index
            int currentPage = _pager.getCurrentPageIndex();
            // Acts only when the page on screen is the removed one. Example: three pictures,
            // viewing page 3, picture 2 removed, the pager moves to page 2. Removing picture 0
            // while on page 1 reloads that pane with the new first picture if any remain,
            // otherwise moves to page 0, the add panel.
            if (currentPage == removedNdx) {
                if (currentPage == 1 && _model.getPictures().size() >= 1) {
                    // Reload this first image
                    try {
                        loadImage(0, _firstImagePage);
                    } catch (IOException e) {
                        Logger.error(e);
                    }
                }
                else
                    _pager.setCurrentPageIndex(currentPage - 1);
            }
        }

        updateNavigationPaneVisibility();
    };

    public PictureListWidget() {
        super();

        getStyleClass().add("pictureListWidget");

        // Add panel
        _addPicPanel = new AddPicPanel(this);

        // bullet control
        _pager = new Pagination(1, 0);
        _pager.getStyleClass().add(Pagination.STYLE_CLASS_BULLET);
        _pager.setMaxPageIndicatorCount(3);
        // The page count is unbounded; how far the user can go is limited by the navigation
        // buttons, which check the model's picture count.
        _pager.setPageCount(Integer.MAX_VALUE);
        _pager.setPageFactory(pageIndex -> {
            if (pageIndex == 0)
                return _addPicPanel;
            else {
                // Pager page n maps to model index n-1.
                return createPicPage(pageIndex - 1);
            }
        });

        // Add the pager control.
        getChildren().add(_pager);

        // Add the "+" and Delete button over this pager
        Text addIcon = MaterialDesignIconFactory.get().createIcon(MaterialDesignIcon.PLUS, "24px");
        Text delIcon = MaterialDesignIconFactory.get().createIcon(MaterialDesignIcon.DELETE, "24px");

        _addButton = new Button(null, addIcon);
        _delButton = new Button(null, delIcon);
        _addButton.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        _delButton.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);

        _navPanel = new PicNavPanel();
        _navPanel.getNextButton().setOnAction(ae -> goToNextImage());
        _navPanel.getPrevButton().setOnAction(ae -> goToPreviousImage());

        setAlignment(_addButton, Pos.BOTTOM_LEFT);
        setAlignment(_delButton, Pos.BOTTOM_RIGHT);
        setAlignment(_navPanel, Pos.BOTTOM_CENTER);

        setMargin(_addButton, new Insets(0, 0, UIUtils.SP(8), UIUtils.SP(16)));
        setMargin(_delButton, new Insets(0, UIUtils.SP(16), UIUtils.SP(8), 0));
        setMargin(_navPanel, new Insets(0, 0, UIUtils.SP(8), 0));

        // The add button returns to page 0, the add panel.
        _addButton.setOnAction(ae -> _pager.setCurrentPageIndex(0));
        _delButton.setOnAction(ae -> deleteCurrentImage());

        getChildren().addAll(_addButton, _delButton, _navPanel);
    }

    private void deleteCurrentImage() {
        int currentPage = _pager.getCurrentPageIndex();
        // Page 0 is the add panel, so nothing is deleted there; the removal reaches the pager
        // through _changeListener.
        if (currentPage > 0)
            // Minus 1 for the "create new page".
            _model.removeFile(currentPage - 1);

    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        updateNavigationPaneVisibility();

        // Finishes a load deferred by loadImage now that the widget has a size; the finally clears
        // the pending pane so a failing crop is tried once, not on every layout.
        if (_imageWaitingForSizePane != null) {
            try {
                double w = getWidth();
                double h = getHeight();
                String imgFilePath = (String)_imageWaitingForSizePane.getUserData();
                Image img = ImageCropper.cropLocalImage(imgFilePath, w, h);
                _imageWaitingForSizePane.setImage(img);
            } catch (Exception e) {
                Logger.error(e);
            } finally {
                _imageWaitingForSizePane = null;
            }
        }
    }

    /**
     * Needs a model, since it reads its picture count; layoutChildren calls it, so setModel must
     * come before the first layout. Example with three pictures: page 3 disables Next, page 1
     * disables Previous, and page 0 hides Add and Delete.
     */
    private void updateNavigationPaneVisibility() {
        int page = _pager.getCurrentPageIndex();
        int picCount = _model.getPictures().size();

        _addButton.setVisible(page > 0);
        _delButton.setVisible(page > 0);
        _navPanel.getNextButton().setDisable(picCount == 0 || page == picCount);
        _navPanel.getPrevButton().setDisable(picCount == 0 || page <= 1);
    }

    /**
     * The page for picture 0 reuses _firstImagePage, and other pages get a fresh pane. Any load
     * failure is logged and null is returned instead of a page.
     */
    private Node createPicPage(Integer pageIndex) {
        try {
            CDRResizableImagePane p;
            if (pageIndex == 0) {
                if (_firstImagePage == null)
                    _firstImagePage = new CDRResizableImagePane();
                p = _firstImagePage;
            }
            else
                p = new CDRResizableImagePane();
            loadImage(pageIndex, p);

            return p;
        } catch (Exception e) {
            Logger.error(e);
            return null;
        }
    }

    /**
     * Pictures with an id other than -1 live under the collection's pictures directory, which is
     * put in front of the local file by plain string concatenation; id -1 uses the local path as
     * it is.
     */
    private void loadImage(Integer pageIndex, CDRResizableImagePane p) throws IOException {
        double w = getWidth();
        double h = getHeight();
        RecipePicture picture = _model.getFileAt(pageIndex);
        String imgFilePath;

        if (picture.getId() != -1)
            imgFilePath =  AppComponents.getCollectionManager().getCurrentCollectionDirs().getRecipePicturesDir() + picture.getLocalFile();
        else
            imgFilePath = picture.getLocalFile();

        // Cropping needs a positive size; before the first layout the width and height are 0, so
        // the load is deferred to layoutChildren.
        if (w > 0.0 && h > 0.0) {
            Image img =
                    ImageCropper.cropLocalImage(imgFilePath, w, h);
            p.setImage(img);
        }
        else {
            _imageWaitingForSizePane = p;
            _imageWaitingForSizePane.setUserData(imgFilePath); // Size not known yet: store the path so layoutChildren can crop and display it later.
        }
    }

    public IPictureListModel getModel() {
        return _model;
    }

    public void setModel(IPictureListModel model) {
        // Unhooks the previous model so its changes no longer move this pager. The new model must
        // not be null.
        if (_model != null)
            _model.getPictures().removeListener(_changeListener);

        _model = model;
        _model.getPictures().addListener(_changeListener);

        // With pictures present, starts on the first picture rather than the add panel; an empty
        // model leaves the current page as it was.
        if (_model.getPictures().size() > 0) {
            _pager.setCurrentPageIndex(1);
        }
    }

    @Override
    public void onPicSelected(File file, boolean isTempFile) {
        // Only adds to the model; the change listener then selects the new page.
        _model.addFile(file.getAbsolutePath());
    }

    private void goToNextImage() {
        int ndx = _pager.getCurrentPageIndex();
        // Stops at the last picture: with two pictures, page 2 is the last page reachable.
        if (ndx < _model.getPictures().size())
            _pager.setCurrentPageIndex(++ndx);
    }

    private void goToPreviousImage() {
        int ndx = _pager.getCurrentPageIndex();
        // Can step back to page 0, the add panel, though the Previous button is disabled from page
        // 1 down.
        if (ndx > 0)
            _pager.setCurrentPageIndex(--ndx);
    }
}
