/*
 * Draws one recipe row of a list as a JavaFX pane: image, title, date, custom info, rating, tried
 * and favorite icons, and a wrapped presentation text. setCellData takes the owner cell, the
 * recipe and the row height. A changed height goes through resizeCell, which picks a Layouts entry
 * from the recipe type and height and sizes the image. updateImage hands a load request to
 * ImageLoaderService, and updateDataDisplay fills texts, icons and visibility and swaps the owner
 * cell's layout CSS class. layoutChildren then places every unmanaged child by hand in a one-row
 * or a two-row arrangement, and may swap the short and long rating widgets later on the FX thread.
 */
package com.teltevio.desktop.rcpbrowser;

import com.teltevio.clientcore.ClientCoreRes;
import com.teltevio.clientcore.Logger;
import com.teltevio.commons.items.IRecipeForList;
import com.teltevio.desktop.controls.LongRatingDisplay;
import com.teltevio.desktop.utils.UIUtils;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIcon;
import de.jensd.fx.glyphs.materialdesignicons.utils.MaterialDesignIconFactory;

import java.util.Locale;

import javafx.application.Platform;
import javafx.collections.ObservableList;
import javafx.geometry.HPos;
import javafx.geometry.VPos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.OverrunStyle;
import javafx.scene.image.ImageView;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;
import javafx.scene.text.Text;

import org.apache.commons.lang3.time.FastDateFormat;

public class RecipeListCellPane extends Pane {

	/**
	 * Set by resizeCell and read by updateDataDisplay, layoutChildren and the rating lambdas, so
	 * the first setCellData must carry a nonzero height (it differs from the initial 0) before any
	 * of those run.
	 */
	private Layouts _currentLayout;
	/**
	 * Last height given to resizeCell; setCellData compares against it so that an unchanged height
	 * skips resizing.
	 */
	private double _cellHeight;
	private final ImageView _imageView = new ImageView();
	private final Label _recipeTitle = new Label();
	private final Label _date = new Label();
	private final Label _info = new Label();
	private final Label _presentation = new Label();
	/**
	 * The pane starts with the long rating widget. The activate methods replace one widget with
	 * the other, and getRatingNode prefers the short one whenever it exists.
	 */
	private LongRatingDisplay _ratingLong;
	private ShortRatingDisplay _ratingShort;

	private RecipeListFormatCell _ownerCell;
	private IRecipeForList _recipe;

	private static final Color _favColor = Color.rgb(255, 68, 68); // red material
	private static final Color _triedColor = Color.rgb(156, 191, 63); // light green
	private static final Color _uncheckedColor = Color.rgb(195, 200, 202);
	/**
	 * Locale-default short date, replaced below for the US default locale by a fixed
	 * two-digit-year pattern.
	 */
	private static FastDateFormat _dateFormatShort = FastDateFormat.getDateInstance(FastDateFormat.SHORT);
	private static final FastDateFormat _dateFormatLong = FastDateFormat.getDateInstance(FastDateFormat.MEDIUM);
	static {
		if (Locale.getDefault().equals(Locale.US)) {
			_dateFormatShort = FastDateFormat.getInstance("MM/dd/yy");
		}
	}

	private final Text _fav;
	private final Text _tried;

	/**
	 * Pending image load for this cell, cancelled before a new one is issued or when the new
	 * recipe has no main picture.
	 */
	private ImageLoaderService.ImageLoadRequest _imageRequest;
	private RecipeListView.IImageUrlProvider _imageUrlProvider;
	private RecipeListView.ICustomInfoRenderer _customInfoRenderer;
	private RecipeListView.RecipeType _recipeType;

	public RecipeListCellPane(RecipeListView.RecipeListViewConfig config) {
		setPrefWidth(Double.NEGATIVE_INFINITY);

		_imageUrlProvider = config.getImageUrlProvider();
		_customInfoRenderer = config.getCustomInfoRenderer();
		_recipeType = config.getRecipeType();

		_recipeTitle.getStyleClass().add("cellRcpTitle");
		_recipeTitle.setMaxWidth(Double.MAX_VALUE);
		_recipeTitle.setTextOverrun(OverrunStyle.ELLIPSIS);

		_date.getStyleClass().add("cellRcpDate");
		_date.setMaxWidth(Double.MAX_VALUE);
		_date.setTextOverrun(OverrunStyle.ELLIPSIS);

		_info.getStyleClass().add("cellRcpInfo");
		_info.setMaxWidth(Double.MAX_VALUE);
		_info.setTextOverrun(OverrunStyle.ELLIPSIS);
		_info.setVisible(false);

		_presentation.getStyleClass().add("cellRcpPres");
		_presentation.setMaxWidth(Double.MAX_VALUE);
		_presentation.setTextOverrun(OverrunStyle.ELLIPSIS);
		_presentation.setWrapText(true);
		_presentation.setVisible(false); // Make visible only when we know we have enough room to display

		_imageView.setPreserveRatio(true);
		_imageView.setSmooth(false); // To not blurr image when zooming
		// The clip's size is bound to the image view's fit size, so the rounded corners follow
		// whatever size resizeCell sets.
		Rectangle roundedRectImageClip = new Rectangle();
		roundedRectImageClip.widthProperty().bind(_imageView.fitWidthProperty());
		roundedRectImageClip.heightProperty().bind(_imageView.fitHeightProperty());
		roundedRectImageClip.setArcWidth(5);
		roundedRectImageClip.setArcHeight(5);
		_imageView.setClip(roundedRectImageClip);

		_fav = MaterialDesignIconFactory.get().createIcon(MaterialDesignIcon.HEART_OUTLINE, "18px");
		_fav.setFill(_uncheckedColor);

		_tried = MaterialDesignIconFactory.get().createIcon(MaterialDesignIcon.CHECKBOX_BLANK_OUTLINE, "18px");
		_tried.setFill(_uncheckedColor);

		_ratingLong = new LongRatingDisplay(18, false);

		// Unmanaged children are not sized or moved by the pane's own layout; layoutChildren
		// places each one explicitly with layoutInArea.
		Node[] nodes = new Node[] { _imageView, _recipeTitle, _info, _date, _tried, _fav, _ratingLong, _presentation };
		for (Node node : nodes) {
			node.setManaged(false);
		}
		getChildren().addAll(nodes);
	}

	/**
	 * Entry point for showing a recipe. Order matters: resizeCell fixes _currentLayout before
	 * updateDataDisplay reads its visibility flags and date style.
	 */
	public void setCellData(RecipeListFormatCell ownerCell, IRecipeForList recipe, double cellHeight) {
		_ownerCell = ownerCell;
		_recipe = recipe;
		if (_cellHeight != cellHeight) {
			resizeCell(cellHeight);
		}
		updateImage();
		updateDataDisplay();
		// Text widths and visibility may have changed, so positions must be recomputed in
		// layoutChildren.
		requestLayout();
	}

	/**
	 * Only one load per cell is in flight: the previous request is cancelled first, and a recipe
	 * without a picture also clears the shown image.
	 */
	private void updateImage() {
		if (_recipe.hasMainPicture()) {
			try {
				if (_imageRequest != null) {
					_imageRequest.cancel();
				}
				String file = _imageUrlProvider.getImageUrl(_recipe);
				_imageRequest = new ImageLoaderService.ImageLoadRequest(file, _imageView);
				ImageLoaderService.addLoadImageRequest(_imageRequest);
			} catch (Exception ex) {
				// Failures from the URL provider or the loader are only logged; the previous
				// request is already cancelled and the image view is left as it was.
				Logger.error("", ex);
			}
		} else {
			if (_imageRequest != null) {
				_imageRequest.cancel();
				_imageRequest = null;
			}
			_imageView.setImage(null);
		}
	}

	/**
	 * Example: height 100 for a plain recipe is not below 46 or 80, so LARGE_HEIGHT is picked, and
	 * its image padding of 6 gives an 88 by 88 image fit.
	 */
	public Layouts resizeCell(double cellHeight) {
		_cellHeight = cellHeight;
		Layouts layout = getLayoutForHeight(cellHeight);

		double imgPadding = layout._imgTopBottomPadding;
		_imageView.setFitHeight(cellHeight - imgPadding * 2);
		_imageView.setFitWidth(cellHeight - imgPadding * 2);

		// Visibility flags, date style and CSS class depend on the layout, so the display is
		// refreshed only when the layout actually changes.
		if (layout != _currentLayout) {
			_currentLayout = layout;
			updateDataDisplay();
		}
		return layout;
	}

	/**
	 * Does nothing after clear or before the first setCellData. The loading placeholder is
	 * detected by identity and shows only a loading title, with every other child hidden.
	 */
	private void updateDataDisplay() {
		if (_recipe == null)
			return;
		boolean isLoadingItem = _recipe == RecipeListFormatCell.LOADING_RECIPE;

		_date.setVisible(!isLoadingItem);
		_presentation.setVisible(!isLoadingItem);
		_tried.setVisible(!isLoadingItem && _currentLayout._showTried);
		_fav.setVisible(!isLoadingItem && _currentLayout._showFav);
		_imageView.setVisible(!isLoadingItem);
		_info.setVisible(!isLoadingItem && _customInfoRenderer != null);
		// Only the rating widget that currently exists is updated; once a swap has run, the other
		// one is null.
		if (_ratingShort != null) {
			_ratingShort.setVisible(!isLoadingItem && _currentLayout._showRating);
		}
		else if (_ratingLong != null) {
			_ratingLong.setVisible(!isLoadingItem && _currentLayout._showRating);
		}

		if (isLoadingItem) {
			_recipeTitle.setText(ClientCoreRes.text("recipelistcellpane.loading"));
		} else {
			_recipeTitle.setText(_recipe.getTitle());
			if (_customInfoRenderer != null) {
				_customInfoRenderer.renderCustomInfo(_recipe, _info, _currentLayout);
			}

			// Only layouts with _showLongDate use the medium-length format with the added-date
			// prefix; the others show the bare short date.
			FastDateFormat format = _currentLayout._showLongDate ? _dateFormatLong : _dateFormatShort;
			String strDate = format.format(_recipe.getCreationDate());
			if (_currentLayout._showLongDate) {
				_date.setText(ClientCoreRes.text("recipelistcellpane.adddate") + " " + strDate);
			} else {
				_date.setText(strDate);
			}

			int rating = _recipe.getRating();
			if (_ratingShort != null) {
				_ratingShort.setRatingVal(rating);
			}
			else if (_ratingLong != null) {
				_ratingLong.setRatingVal(rating);
			}

			if (_recipe.getHasBeenTried()) {
				_tried.setText(MaterialDesignIcon.CHECKBOX_MARKED_OUTLINE.unicode());
				_tried.setFill(_triedColor);
			} else {
				_tried.setText(MaterialDesignIcon.CHECKBOX_BLANK_OUTLINE.unicode());
				_tried.setFill(_uncheckedColor);
			}

			if (_recipe.getFavorite()) {
				_fav.setText(MaterialDesignIcon.HEART.unicode());
				_fav.setFill(_favColor);
			} else {
				_fav.setText(MaterialDesignIcon.HEART_OUTLINE.unicode());
				_fav.setFill(_uncheckedColor);
			}
		}

		// Manage map of CSS classes for cell layouts
		ObservableList<String> cellClasses = _ownerCell.getStyleClass();
		// Runs only when the cell lacks the current layout's class. It removes the other two size
		// classes of the same family, then adds the current one. Example: going from medium to
		// large removes "mediumRcpCell" and "thinRcpCell" and adds "largeRcpCell".
		if (!cellClasses.contains(_currentLayout._cssName)) {
			if (_recipeType == RecipeListView.RecipeType.FRIEND) {
				if (_currentLayout == Layouts.FRIENDS_THIN_ONE_LINE) {
					cellClasses.removeAll(new String[] { Layouts.FRIENDS_MEDIUM_HEIGHT._cssName, Layouts.FRIENDS_LARGE_HEIGHT._cssName });
				} else if (_currentLayout == Layouts.FRIENDS_MEDIUM_HEIGHT) {
					cellClasses.removeAll(new String[] { Layouts.FRIENDS_THIN_ONE_LINE._cssName, Layouts.FRIENDS_LARGE_HEIGHT._cssName });
				} else if (_currentLayout == Layouts.FRIENDS_LARGE_HEIGHT) {
					cellClasses.removeAll(new String[] { Layouts.FRIENDS_THIN_ONE_LINE._cssName, Layouts.FRIENDS_MEDIUM_HEIGHT._cssName });
				}
			} else if (_recipeType == RecipeListView.RecipeType.WEB) {
				if (_currentLayout == Layouts.WEB_THIN_ONE_LINE) {
					cellClasses.removeAll(new String[] { Layouts.WEB_MEDIUM_HEIGHT._cssName, Layouts.WEB_LARGE_HEIGHT._cssName });
				} else if (_currentLayout == Layouts.WEB_MEDIUM_HEIGHT) {
					cellClasses.removeAll(new String[] { Layouts.WEB_THIN_ONE_LINE._cssName, Layouts.WEB_LARGE_HEIGHT._cssName });
				} else if (_currentLayout == Layouts.WEB_LARGE_HEIGHT) {
					cellClasses.removeAll(new String[] { Layouts.WEB_THIN_ONE_LINE._cssName, Layouts.WEB_MEDIUM_HEIGHT._cssName });
				}
			} else {
				if (_currentLayout == Layouts.THIN_ONE_LINE) {
					cellClasses.removeAll(new String[] { Layouts.MEDIUM_HEIGHT._cssName, Layouts.LARGE_HEIGHT._cssName });
				} else if (_currentLayout == Layouts.MEDIUM_HEIGHT) {
					cellClasses.removeAll(new String[] { Layouts.THIN_ONE_LINE._cssName, Layouts.LARGE_HEIGHT._cssName });
				} else if (_currentLayout == Layouts.LARGE_HEIGHT) {
					cellClasses.removeAll(new String[] { Layouts.THIN_ONE_LINE._cssName, Layouts.MEDIUM_HEIGHT._cssName });
				}
			}
			cellClasses.add(_currentLayout._cssName);
		}
	}

	/**
	 * Drops the recipe and owner references and blanks the visible texts and image. _cellHeight
	 * and _currentLayout are kept, so a later setCellData with the same height does not call
	 * resizeCell again.
	 */
	public void clear() {
		_ownerCell = null;
		_recipe = null;
		_recipeTitle.setText(null);
		_imageView.setImage(null);
		_date.setText(null);
	}

	private Node getRatingNode() {
		return _ratingShort != null ? _ratingShort : _ratingLong;
	}


	/**
	 * Scratch geometry shared by layoutChildren and both layout methods. All values are reset at
	 * the start of every pass.
	 */
	double _cellW, _cellH;
	double _imgX, _imgW;
	double _ratingX, _ratingW;
	double _triedX, _triedW;
	double _favX, _favW;
	double _infoX, _infoW;
	double _dateX, _dateW;
	double _titleX, _titleW = 0;


	@Override
	protected void layoutChildren() {
		_cellW = getWidth();
		_cellH = getHeight();
		_imgW = _imageView.prefWidth(-1);
		_ratingW = getRatingNode().isVisible() ? getRatingNode().prefWidth(-1) : 0;
		_triedW = _tried.isVisible() ? _tried.prefWidth(-1) : 0;
		_favW = _fav.isVisible() ? _fav.prefWidth(-1) : 0;
		_infoW = _info.isVisible() ? _info.prefWidth(-1) : 0;
		_dateW = _date.isVisible() ? _date.prefWidth(-1) : 0;
		_titleW = 0d;

		_imgX = _dateX = _ratingX = _triedX = _favX = _titleX = _infoX = 0;

		// Thin and medium layouts of every family use the single-row arrangement; large layouts
		// use the two-row one.
		if (_currentLayout == Layouts.THIN_ONE_LINE || _currentLayout == Layouts.MEDIUM_HEIGHT
				|| _currentLayout == Layouts.FRIENDS_THIN_ONE_LINE || _currentLayout == Layouts.FRIENDS_MEDIUM_HEIGHT
				|| _currentLayout == Layouts.WEB_THIN_ONE_LINE || _currentLayout == Layouts.WEB_MEDIUM_HEIGHT) {
			doThinOrMediumLayout();
		} else {
			doLargeLayout();
		}
	}

	/**
	 * Two rows. The title runs across the top, and the second row holds info, date, rating,
	 * favorite and tried, with the last three right-aligned. Example: width 600, padding 8, tried
	 * and fav 18, rating 100 gives triedX 574, favX 548 and ratingX 440.
	 */
	private void doLargeLayout() {
		double padding = _currentLayout._padding;
		// From here _cellH is the inner height between top and bottom padding, and it limits both
		// the image area and the space left for the presentation.
		_cellH -= (padding * 2);
		double titleH = _recipeTitle.prefHeight(-1);
		double secondLineHeight = _fav.prefHeight(-1);

		_imgX = 6;
		_titleX = _imgX + _imgW + _currentLayout._largePadding;
		_triedX = _cellW - _triedW - padding;
		_favX = _triedX - _favW - padding;
		_ratingX = _favX - _ratingW - padding;
		if (_info.isVisible()) {
			// Info is pulled 3 left of the title column, and the date then starts one padding
			// after it.
			_infoX = _titleX - 3;
			_dateX = _infoX + _infoW + padding;
		} else {
			_dateX = _titleX;
		}
		// The date stretches to fill everything up to the rating widget; its overrun style adds an
		// ellipsis when the text does not fit.
		_dateW = _ratingX - _dateX;

		_titleW = _cellW - _titleX - padding;

		double titleBottom = titleH + padding;
		// The second row starts UIUtils.SP(6) below the title's bottom edge and is as tall as the
		// favorite icon.
		double secondLinePosY = titleBottom + UIUtils.SP(6);
		double secondLineBottom = secondLinePosY + secondLineHeight;

		// Configure if using short or long rating bar.
		if (_titleW > 300 && _ratingLong == null) {
			// The swap runs later via Platform.runLater, so the new widget is only placed on a
			// later layout pass. Example: image 148, largePadding 16 gives titleX 170, and width
			// 600 gives titleW 422, which is above 300, so the long rating is used.
			activateLongRatingWidget();
		} else if (_titleW <= 300 && _ratingShort == null) {
			activateShortRatingWidget();
		}

		// Position presentation, but only if enough place
		double presentationH = _presentation.prefHeight(-1);
		double presentationPosY = secondLineBottom + padding;
		double remainingPresentationH = _cellH - presentationPosY; // Height between second line and end of cell.
		// The presentation appears only if the space below the second row is strictly taller than
		// its preferred height; otherwise it stays hidden so it never overflows the cell.
		if (remainingPresentationH > presentationH) {
			if (!_presentation.isVisible()) {
				_presentation.setVisible(true);
			}
		} else {
			if (_presentation.isVisible()) {
				_presentation.setVisible(false);
			}
		}

		layoutInArea(_imageView, _imgX, padding, _imgW, _cellH, 0, HPos.LEFT, VPos.CENTER);

		layoutInArea(_date, _dateX, secondLinePosY, _dateW, secondLineHeight, 0, HPos.LEFT, VPos.CENTER);
		layoutInArea(getRatingNode(), _ratingX, secondLinePosY, _ratingW, secondLineHeight, 0, HPos.LEFT, VPos.CENTER);
		layoutInArea(_tried, _triedX, secondLinePosY, _triedW, secondLineHeight, 0, HPos.LEFT, VPos.CENTER);
		layoutInArea(_fav, _favX, secondLinePosY, _favW, secondLineHeight, 0, HPos.LEFT, VPos.CENTER);
		layoutInArea(_recipeTitle, _titleX, padding, _titleW, titleH, 0, HPos.LEFT, VPos.CENTER);
		if (_presentation.isVisible()) {
			layoutInArea(_presentation, _titleX, presentationPosY, _titleW, remainingPresentationH, 0, HPos.LEFT, VPos.TOP);
		}
		if (_info.isVisible()) {
			layoutInArea(_info, _infoX, secondLinePosY, _infoW, secondLineHeight, 0, HPos.LEFT, VPos.CENTER);
		}
	}


	/**
	 * One row. From the right edge, date, rating, tried, favorite and info each take their width
	 * plus padding, moving titleMaxX left, and the title gets what remains. Example: width 400,
	 * padding 4, date 60, rating 40, tried and fav 18 gives 336, 292, 270 and 248.
	 */
	private void doThinOrMediumLayout() {
		// A single row has no room for the wrapped presentation, so it is always hidden here.
		if (_presentation.isVisible()) {
			_presentation.setVisible(false);
		}
		double padding = _currentLayout._padding;

		_imgX = 6;
		_titleX = _imgX + _imgW + padding;
		double titleMaxX = _cellW - padding;

		if (_date.isVisible()) {
			_dateX = _cellW - _dateW - padding;
			titleMaxX = _dateX;
		}
		if (getRatingNode().isVisible()) {
			_ratingX = titleMaxX - _ratingW - padding;
			titleMaxX = _ratingX;
		}
		if (_tried.isVisible()) {
			_triedX = titleMaxX - _triedW - padding;
			titleMaxX = _triedX;
		}
		if (_fav.isVisible()) {
			_favX = titleMaxX - _favW - padding;
			titleMaxX = _favX;
		}
		if (_info.isVisible()) {
			_infoX = titleMaxX - _infoW - padding;
			titleMaxX = _infoX;
		}
		_titleW = titleMaxX - _titleX;

		// Configure if using short or long rating bar.
		if (getRatingNode().isVisible()) {
			// In this arrangement the rating style depends on the full cell width (threshold 500),
			// not on the title width as in the large layout.
			if (_cellW > 500 && _ratingLong == null) {
				activateLongRatingWidget();
			} else if (_cellW <= 500 && _ratingShort == null) {
				activateShortRatingWidget();
			}
		}

		layoutInArea(_imageView, _imgX, 0, _imgW, _cellH, 0, HPos.LEFT, VPos.CENTER);

		if (_date.isVisible()) {
			// The date is right-aligned within its slot so that it stays against the cell's right
			// padding.
			layoutInArea(_date, _dateX, 0, _dateW, _cellH, 0, HPos.RIGHT, VPos.CENTER);
		}
		if (getRatingNode().isVisible()) {
			layoutInArea(getRatingNode(), _ratingX, 0, _ratingW, _cellH, 0, HPos.LEFT, VPos.CENTER);
		}
		if (_tried.isVisible()) {
			layoutInArea(_tried, _triedX, 0, _triedW, _cellH, 0, HPos.LEFT, VPos.CENTER);
		}
		if (_fav.isVisible()) {
			layoutInArea(_fav, _favX, 0, _favW, _cellH, 0, HPos.LEFT, VPos.CENTER);
		}
		if (_recipeTitle.isVisible()) {
			layoutInArea(_recipeTitle, _titleX, 0, _titleW, _cellH, 0, HPos.LEFT, VPos.CENTER);
		}
		if (_info.isVisible()) {
			layoutInArea(_info, _infoX, 0, _infoW, _cellH, 0, HPos.LEFT, VPos.CENTER);
		}
	}

	/**
	 * Each entry gives its size band, paddings, CSS class and shown elements. All three families
	 * share the same numbers and CSS class names, and the WEB entries hide rating, favorite and
	 * tried.
	 */
	public static enum Layouts {
		// FROM HEIGHT, IMG TOP/BOTTOM PADDING, PADDING, LARGE PADDING, CSSNAME, DATE, RATING, FAV, TRIED, INFO
		THIN_ONE_LINE(46, 2, 4, 8, "thinRcpCell", false, true, true, true, true),
		MEDIUM_HEIGHT(80, 4, 6, 10, "mediumRcpCell", false, true, true, true, true),
		LARGE_HEIGHT(160, 6, 8, 16, "largeRcpCell", true, true, true, true, true),

		FRIENDS_THIN_ONE_LINE(46, 2, 4, 8, "thinRcpCell", false, true, true, true, true),
		FRIENDS_MEDIUM_HEIGHT(80, 4, 6, 10, "mediumRcpCell", false, true, true, true, true),
		FRIENDS_LARGE_HEIGHT(160, 6, 8, 16, "largeRcpCell", true, true, true, true, true),

		WEB_THIN_ONE_LINE(46, 2, 4, 8, "thinRcpCell", false, false, false, false, true),
		WEB_MEDIUM_HEIGHT(80, 4, 6, 10, "mediumRcpCell", false, false, false, false, true),
		WEB_LARGE_HEIGHT(160, 6, 8, 16, "largeRcpCell", true, false, false, false, true),
		;

		private final int _fromHeight;
		private final double _padding;
		private final double _largePadding;
		private final double _imgTopBottomPadding;
		private final String _cssName;
		private final boolean _showLongDate;
		private final boolean _showRating;
		private final boolean _showFav;
		private final boolean _showTried;
		private final boolean _showInfo;

		private Layouts(int fromHeight, double imgTopBottomPadding, double padSmall, double padLarge, String cssName, boolean showLongDate, boolean showRating, boolean showFav, boolean showTried,
				boolean showInfo) {
			_fromHeight = fromHeight;
			_imgTopBottomPadding = imgTopBottomPadding;
			_cssName = cssName;
			_padding = padSmall;
			_largePadding = padLarge;
			_showLongDate = showLongDate;
			_showRating = showRating;
			_showFav = showFav;
			_showTried = showTried;
			_showInfo = showInfo;
		}
	}

	/**
	 * Each _fromHeight is an exclusive upper bound for its layout. Example: 45.9 picks thin, 46
	 * picks medium, and 80 or more picks large. The FRIEND and WEB types choose from their own
	 * entries, and every other type uses the plain entries.
	 */
	public Layouts getLayoutForHeight(double height) {
		if (_recipeType == RecipeListView.RecipeType.FRIEND) {
			if (height < Layouts.FRIENDS_THIN_ONE_LINE._fromHeight) {
				return Layouts.FRIENDS_THIN_ONE_LINE;
			}
			if (height < Layouts.FRIENDS_MEDIUM_HEIGHT._fromHeight) {
				return Layouts.FRIENDS_MEDIUM_HEIGHT;
			}
			return Layouts.FRIENDS_LARGE_HEIGHT;
		}
		if (_recipeType == RecipeListView.RecipeType.WEB) {
			if (height < Layouts.WEB_THIN_ONE_LINE._fromHeight) {
				return Layouts.WEB_THIN_ONE_LINE;
			}
			if (height < Layouts.WEB_MEDIUM_HEIGHT._fromHeight) {
				return Layouts.WEB_MEDIUM_HEIGHT;
			}
			return Layouts.WEB_LARGE_HEIGHT;
		} else {
			if (height < Layouts.THIN_ONE_LINE._fromHeight)
				return Layouts.THIN_ONE_LINE;
			if (height < Layouts.MEDIUM_HEIGHT._fromHeight)
				return Layouts.MEDIUM_HEIGHT;
			return Layouts.LARGE_HEIGHT;
		}
	}

	/**
	 * The early return and the null check inside the lambda both stop more than one widget from
	 * being created when several calls are queued before the first runs. The lambda copies
	 * visibility and rating from the current recipe and layout, then replaces the long widget
	 * among the children.
	 */
	private void activateShortRatingWidget() { // Implies than _ratingShort is null and _ratingLong is not null
		if (_ratingShort != null)
			return; // ToAvoid Race leading to multiple lazy init.
		Platform.runLater(() -> {
			if (_ratingShort == null) {
				_ratingShort = new ShortRatingDisplay();
				_ratingShort.setVisible(_recipe != null && _recipe != RecipeListFormatCell.LOADING_RECIPE && _currentLayout._showRating);
				if (_recipe != null) {
					_ratingShort.setRatingVal(_recipe.getRating());
				}
				if (_ratingLong != null) {
					getChildren().remove(_ratingLong);
					_ratingLong = null;
				}
				getChildren().add(_ratingShort);
			}
		});
	}

	/**
	 * Mirror of activateShortRatingWidget. The new long widget is built with the same arguments as
	 * in the constructor, and the short widget is removed from the children and nulled.
	 */
	private void activateLongRatingWidget() { // Implies than _ratingShort is not null and _ratingLong is null
		if (_ratingLong != null)
			return; // ToAvoid Race leading to multiple lazy init.
		Platform.runLater(() -> {
			if (_ratingLong == null) {
				_ratingLong = new LongRatingDisplay(18, false);
				_ratingLong.setVisible(_recipe != null && _recipe != RecipeListFormatCell.LOADING_RECIPE && _currentLayout._showRating);
				if (_recipe != null) {
					_ratingLong.setRatingVal(_recipe.getRating());
				}
				if (_ratingShort != null) {
					getChildren().remove(_ratingShort);
					_ratingShort = null;
				}
				getChildren().add(_ratingLong);
			}
		});
	}
}
