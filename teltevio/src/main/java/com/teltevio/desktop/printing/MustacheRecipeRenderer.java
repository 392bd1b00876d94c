/*
 * Turns a recipe into HTML or text by running a Mustache template from the classpath against a
 * RecipePrintModel. render compiles the template on every call, turning HTML escaping off only for
 * TEXT output and printing nulls as empty text. The model exposes recipe data, print options and
 * render flags as getters. Its lambdas transform the text of the enclosing section: time labels
 * and values, embedded picture URLs, widths in percent or millimetres, translated strings, and a
 * running step number. Picture getters build files under the current collection's pictures
 * directory and return them as file URLs.
 */
package com.teltevio.desktop.printing;

import com.teltevio.clientcore.AppComponents;
import com.teltevio.clientcore.AppConfig;
import com.teltevio.clientcore.Logger;
import com.teltevio.commons.items.Folder;
import com.teltevio.commons.items.Recipe;
import com.teltevio.commons.items.RecipePicture;
import com.teltevio.commons.items.TimesList;
import com.teltevio.commons.utils.DurationFormatter;
import com.teltevio.commons.utils.SimpleImageInfo;
import com.teltevio.desktop.R;
import com.samskivert.mustache.Mustache;
import com.samskivert.mustache.Template;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.coobird.thumbnailator.Thumbnails;
import net.coobird.thumbnailator.geometry.Positions;

import org.apache.commons.io.IOUtils;
import org.unbescape.css.CssEscape;

public class MustacheRecipeRenderer implements IRecipeHtmlRenderer {

    @Override
    public String render(IPrintTemplate template, Recipe recipe, Folder folder, RecipePrintOptions options)
            throws Exception {
        String templateHTML;
        // The template is read fresh from the classpath as UTF-8 on every render, and
        // try-with-resources closes the stream.
        try (InputStream inputStream = getClass().getResourceAsStream(template.getTemplateFile())) {
            templateHTML = IOUtils.toString(inputStream, Charset.forName("utf-8"));
        }

        // Only TEXT output turns escaping off; HTML and every other output type get HTML-escaped
        // values.
        boolean escapeHtml = options.getOutputType() != PrintOptions.OutputType.TEXT;
        Template templateCompiled = Mustache.compiler()
                .escapeHTML(escapeHtml)
                .nullValue("")
                .compile(templateHTML);

        // A new model is built per render, so the step counter behind getNextStepNdx restarts at
        // zero each time.
        return templateCompiled.execute(new RecipePrintModel(recipe, folder, options));
    }

    /**
     * Data context handed to the compiled template; its getters and lambdas are what the template
     * can reference.
     */
    public static class RecipePrintModel {
        private final Recipe _recipe;
        private final Folder _folder;
        private final Mustache.Lambda _timeLabel;
        private final Mustache.Lambda _timeValue;
        private final Mustache.Lambda _embeddedPicUrl;
        private final Mustache.Lambda _percentWidth;
        private final Mustache.Lambda _i18n;
        private final Mustache.Lambda _nextStepNdx;
        /**
         * Counter behind _nextStepNdx; because it is mutable, one model serves exactly one render.
         */
        private int _stepsNdx = 0;
        private final RecipePrintOptions _options;

        public RecipePrintModel(Recipe recipe, Folder folder, RecipePrintOptions options) {
            _options = options;
            _recipe = recipe;
            _folder = folder;
            // The label is looked up via TimesList, then French locale puts a space before the
            // colon ("label" becomes "label :"); other locales give "label:".
            _timeLabel = (frag, out) -> {
                String timeLabel = TimesList.getTimeLabel(frag.execute());
                if (Locale.getDefault().getLanguage().equals("fr")) {
                    timeLabel += " :";
                } else {
                    timeLabel += ":";
                }
                out.write(timeLabel);
            };

            _timeValue = (frag, out) -> {
                String timeValue = frag.execute();
                out.write(DurationFormatter.format(timeValue));
            };

            // Writes nothing when step images are turned off or the picture file does not exist.
            // The section text must be a UUID string, or UUID.fromString throws.
            _embeddedPicUrl = (frag, out) -> {
                if (!_options.getRenderImagesInSteps()) {
                    return;
                }

                String iddStr = frag.execute();
                UUID idPic = UUID.fromString(iddStr);
                RecipePicture pic = _recipe.getEmbeddedPictures().getPicture(idPic);
                File file = new File(AppComponents.getCollectionManager().getCurrentCollectionDirs().getRecipePicturesDir() + pic.getLocalFile());
                if (file.exists()) {
                    out.write(file.toURI().toString());
                }
            };

            // Example: section text 50 writes "50.0%" for HTML output, because Double.toString
            // keeps the decimal. Other output types write getPercentWidthMm(50.0) followed by
            // "mm".
            _percentWidth = (frag, out) -> {
                Double percent = Double.parseDouble(frag.execute());
                if (_options.getOutputType() == PrintOptions.OutputType.HTML) {
                    out.write(percent.toString() + "%");
                } else {
                    double mm = _options.getPercentWidthMm(percent);
                    out.write(String.valueOf(mm) + "mm");
                }
            };

            _i18n = (frag, out) -> {
                String key = frag.execute();
                out.write(R.text(key));
            };

            // Pre-increments, so within one render the first step writes 1, the second 2, and so
            // on.
            _nextStepNdx = (frag, out) -> out.write(String.valueOf(++_stepsNdx));
        }

        public RecipePrintOptions getOptions() {
            return _options;
        }

        public PageMargins getPageMargins() {
            return _options.getMargins();
        }

        public PaperSize getPaperSize() {
            return _options.getPaperSize();
        }

        /**
         * Render flags require both the option and the matching recipe content, so an enabled
         * option on a recipe without notes or pictures still renders nothing.
         */
        public boolean renderNotes() {
            return _options.getRenderNotes() && _recipe.getRecipeContent().hasNotes();
        }

        public boolean renderMainImage() {
            return _options.getRenderMainImage() && _recipe.hasMainPicture();
        }

        public boolean renderImagesInSteps() {
            return _options.getRenderImagesInSteps();
        }

        public boolean renderAdditionalImages() {
            // Additional images are the main pictures after the first, so at least two main
            // pictures are needed.
            return _options.getRenderAdditionalImages() && _recipe.getMainPictures().getPictures().size() > 1;
        }

        public Mustache.Lambda processTimeLabel() {
            return _timeLabel;
        }

        public Mustache.Lambda processTimeValue() {
            return _timeValue;
        }

        public Mustache.Lambda getEmbeddedPictureUrl() {
            return _embeddedPicUrl;
        }

        public Mustache.Lambda getPercentWidth() {
            return _percentWidth;
        }

        public Mustache.Lambda getI18n() {
            return _i18n;
        }

        public Mustache.Lambda getNextStepNdx() {
            return _nextStepNdx;
        }

        /**
         * Escaped for use inside a CSS string, while the URL and name getters below return raw
         * values; null without a source, which the compiler prints as empty.
         */
        public String getSource() {
            if (_recipe.hasSource()) {
                return CssEscape.escapeCssString(_recipe.getSourceLink().getValueToDisplay());
            } else {
                return null;
            }
        }

        public String getSourceUrl() {
            if (_recipe.hasSource()) {
                return _recipe.getSourceLink().getUrl();
            } else {
                return null;
            }
        }

        public String getSourceName() {
            if (_recipe.hasSource()) {
                return _recipe.getSourceLink().getName();
            } else {
                return null;
            }
        }

        public boolean hasMetaInfo() {
            return _recipe.getRecipeContent().hasTimes() || _recipe.hasDifficulty() || _recipe.hasPortion();
        }

        /**
         * Returns null when the main image is not to be rendered, or when reading or resizing
         * fails, in which case the error is logged.
         */
        public String getMainImageUrl() {
            if (renderMainImage()) {
                try {
                    File tempDir = AppConfig.getCDRTempDir();
                    String imageSourceDir = AppComponents.getCollectionManager().getCurrentCollectionDirs().getRecipePicturesDir();
                    RecipePicture pic = _recipe.getMainPictures().getFileAt(0);
                    File picFile = new File(imageSourceDir + pic.getLocalFile());

                    SimpleImageInfo resolution = new SimpleImageInfo(picFile);

                    // Tall pictures are cropped to a centered square copy in the temp dir
                    if (resolution.getHeight() > resolution.getWidth() && resolution.getHeight() > 500) {
                        if (resolution.getHeight() > resolution.getWidth()) {
                            resolution.setHeight(resolution.getWidth());
                        } else {
                            resolution.setWidth(resolution.getHeight());
                        }

                        // The copy is named after the picture's local file, so repeated renders of
                        // the same picture write to the same temp path.
                        File resizedPicFile = new File(tempDir.getAbsolutePath() + "/cdr_print_" + pic.getLocalFile());
                        Thumbnails.of(picFile)
                                .size(resolution.getWidth(), resolution.getHeight())
                                .crop(Positions.CENTER)
                                .toFile(resizedPicFile);
                        return resizedPicFile.toURI().toURL().toExternalForm();
                    } else {
                        return picFile.toURI().toURL().toExternalForm();
                    }
                } catch (Exception e) {
                    Logger.error(e);
                }
            }
            return null;
        }

        /**
         * Starts at index 1 to skip the main picture. Only the option is checked, so a one-picture
         * recipe gives an empty list. Errors are logged and the list built so far is returned.
         */
        public List<String> getAdditionnalImages() {
            ArrayList<String> pics = new ArrayList<>();
            try {

                String imageSourceDir = AppComponents.getCollectionManager().getCurrentCollectionDirs().getRecipePicturesDir();

                if (_options.getRenderAdditionalImages()) {
                    for (int ndx = 1; ndx < _recipe.getMainPictures().getPictures().size(); ndx++) {
                        RecipePicture pic = _recipe.getMainPictures().getFileAt(ndx);
                        File file = new File(imageSourceDir + "/" + pic.getLocalFile());
                        pics.add(file.toURI().toURL().toExternalForm());
                    }
                }
            } catch (Exception e) {
                Logger.error(e);
            }
            return pics;
        }

        public Recipe getRecipe() {
            return _recipe;
        }

        /**
         * Null when no folder was given, which the compiler prints as empty; otherwise the title
         * is escaped for a CSS string.
         */
        public String getFolderTitle() {
            if (_folder == null) {
                return null;
            }
            return CssEscape.escapeCssString(_folder.getTitle());
        }

        public boolean isPagedMediaOutput() {
            return _options.isPagedMediaOutput();
        }
    }
}
