package com.teltevio.desktop.rcpbrowser;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIcon;
import de.jensd.fx.glyphs.materialdesignicons.utils.MaterialDesignIconFactory;

import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.paint.Color;
import javafx.scene.text.Text;

//-------------------------------------------------
// ====
// Short display of a rating: the value followed by a star icon.
// This one is for little things, so they take ONLY the space they need, even if it's zero
// ====
//-------------------------------------------------
class ShortRatingDisplay
	extends Label
{
	private Text _iconStar;
	/**
	 * -1 is never a real rating, so the first setRatingVal call always updates the display, even
	 * for 0.
	 */
	private int _ratingVal = -1;
	private static final Color _color = Color.rgb(0xff, 0xbb, 0x33);

	//-------------------------------------------------
	// Constructor
	//-------------------------------------------------
	public ShortRatingDisplay()
	{
		super();
		getStyleClass().add("pale-text");

		// Puts the star to the right of the number.
		setContentDisplay(ContentDisplay.RIGHT);

		_iconStar = MaterialDesignIconFactory.get().createIcon(MaterialDesignIcon.STAR_OUTLINE, "18px");
		_iconStar.setFill(_color);
		// No gap, so the star sits directly after the number.
		setGraphicTextGap(0);
		setGraphic(_iconStar);

		// -1 is USE_COMPUTED_SIZE: the minimum width follows the content instead of a fixed size.
		setMinWidth(-1);
	}

	//-------------------------------------------------
	//-------------------------------------------------
	public void setRatingVal(int rating)
	{
		if (rating != _ratingVal)
		{
			_ratingVal = rating;

			// Filled star when rated, outlined otherwise
			if (_ratingVal > 0)
			{
				_iconStar.setText(MaterialDesignIcon.STAR.unicode());
			}
			else
				_iconStar.setText(MaterialDesignIcon.STAR_OUTLINE.unicode());

			// The rating is in half-points: show it as N.0 or N.5
			if (rating == 0)
			{
				setText("0.0");
				// A zero rating is made invisible but still takes part in layout.
				setOpacity(0.0);
			}
			else
			{
				// The rating counts half-points. An odd value gives ".5": 7 shows "3.5" and 8
				// shows "4.0".
				int tens = (rating&1)==0?0:5;

				if (tens == 0)
				{
					setText((rating/2) +".0");
					setOpacity(1.0);
				}
				else
				{
					setOpacity(1.0);
					setText((rating/2) +".5");
				}
			}
		}
	}
}
