/*
 * Names the bundled PNG icons and turns each one into a JavaFX image view, optionally tinted with
 * a color. Each constant loads its image from the /icons/ classpath folder on first use and keeps
 * it. Since each enum constant is a single instance, every caller of a constant shares one Image.
 */
package com.teltevio.desktop;

import javafx.scene.effect.Blend;
import javafx.scene.effect.BlendMode;
import javafx.scene.effect.ColorAdjust;
import javafx.scene.effect.ColorInput;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.paint.Color;

public enum IconsV2 {
    IC_ACTION_CAMERA_PALE("ic_action_camera.png"),
    IC_ACTION_CAMERA_GRAY("ic_action_camera_gray.png"),
    IC_ACTION_HEARTH("ic_action_heart.png"),
    IC_ACTION_HEARTH_BW("ic_action_heart_gray.png"),
    MENU24("menu24.png"),

    LAYOUT_V("mdpi/layout_v.png"),
    LAYOUT_H("mdpi/layout_h.png"),
    SORT("mdpi/ic_action_sort_2.png"),
    OVERFLOW("mdpi/ic_action_overflow.png"),
    EDIT("mdpi/ic_action_edit.png"),
    LIST_NORMAL("mdpi/list.png"),
    STAR_EMPTY("star_empty.png"),
    STAR_FULL("star_full.png"),
    STAR_HALF("star_half.png"),
    STAR_FULL_DARK("star_full_dark.png"),
    STAR_HALF_DARK("star_half_dark.png"),
    FAVORITE_EMPTY("fav_empty.png"),
    FAVORITE_FULL("fav_full.png"),
    CHECK_EMPTY("check_empty.png"),
    CHECK_FULL("check_full.png"),
    LIST_GRID("mdpi/grid.png"),
    APP_ICON("books.png");

    private String _fileName;
    private Image _image;
    IconsV2(String fileName) {
        _fileName = fileName;
    }

    /**
     * The resource must exist on the classpath. For a missing file, getResource returns null and
     * toExternalForm throws a NullPointerException.
     */
    public Image getImage() {
        if (_image == null) {
            _image = new Image(this.getClass().getResource("/icons/" + _fileName).toExternalForm());
        }
        return _image;
    }

    /**
     * A width and height of -1 are not positive, so JavaFX shows the image at its own pixel size,
     * and no tint is applied.
     */
    public ImageView createImageView() {
        return createImageView(null, -1, -1);
    }

    public ImageView createImageView(Color color, double width, double height) {
        Image img = getImage();
        if (img == null) return new ImageView();

        ImageView imgView = new ImageView(img);
        imgView.setFitWidth(width);
        imgView.setFitHeight(height);

        // The tint clips the view to a copy of itself, so only opaque pixels show. It then
        // desaturates the view to grey and multiplies it with a solid rectangle of the color,
        // sized to the image's pixel dimensions. White areas take the full color and black stays
        // black.
        if (color != null) {
            ImageView clip = new ImageView(img);
            clip.setFitWidth(width);
            clip.setFitHeight(height);

            imgView.setClip(clip);

            final ColorAdjust monochrome = new ColorAdjust();
            monochrome.setSaturation(-1.0);

            final Blend blush = new Blend(BlendMode.MULTIPLY, monochrome,
                    new ColorInput(0, 0,
                            imgView.getImage().getWidth(),
                            imgView.getImage().getHeight(),
                            color));

            imgView.setEffect(blush);
        }

        return imgView;
    }
}
