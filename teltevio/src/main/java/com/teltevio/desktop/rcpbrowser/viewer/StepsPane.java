/*
 * Renders a recipe's instructions as a vertical stack of justified text paragraphs, each one
 * optionally followed by a picture. loadSteps first decides, once per load and from the first
 * non-group paragraph, whether the recipe text already carries its own step numbers. addParagraph
 * then reads that flag for every paragraph and either prefixes a running counter or splits the
 * written number off the text. The counter is passed back through addParagraph's return value, so
 * group headers are skipped and children inside groups continue the same sequence. Local pictures
 * are loaded at once from the collection folder, while remote ones are queued on
 * ImageLoaderService with the two lambda fields as resize and completion hooks.
 */
package com.teltevio.desktop.rcpbrowser.viewer;

import com.teltevio.clientcore.AppComponents;
import com.teltevio.clientcore.Logger;
import com.teltevio.commons.items.InstructionsList;
import com.teltevio.commons.items.Recipe;
import com.teltevio.commons.items.RecipeParagraph;
import com.teltevio.commons.items.RecipePicture;
import com.teltevio.desktop.rcpbrowser.ImageLoaderService;
import com.teltevio.desktop.utils.ImageCropper;
import com.teltevio.desktop.utils.UIUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;
import javafx.scene.text.TextAlignment;
import javafx.scene.text.TextFlow;

import org.apache.commons.lang3.StringUtils;

class StepsPane extends VBox {

    /**
     * Padding of 4 scaled units above and below, used for every paragraph whose number is not 1.
     */
    private Insets _stepsPadding;
    /**
     * Set by loadSteps before any paragraph is built; when true, the numbers written in the text
     * are shown instead of a generated counter.
     */
    private boolean _disableAutoNumbering;

    public StepsPane() {
        super();
        // styling class is defined by the root node to allow to target that particular element.
        getStyleClass().add("rcpStepsPane");
        setSpacing(UIUtils.SP(8));
        setFillWidth(true);
        setMaxWidth(Double.MAX_VALUE);
        _stepsPadding = new Insets(UIUtils.SP(4),
                0,
                UIUtils.SP(4),
                0);
    }

    public void loadSteps(Recipe recipe, String remoteImageUrl) {
        InstructionsList steps = recipe.getRecipeContent().getInstructionsList();
        List<Node> parags = new ArrayList<>(steps.size());
        // The decision is made once for the whole recipe before the loop, because addParagraph
        // reads the flag on every paragraph.
        _disableAutoNumbering = disableAutomaticNumbering(steps.getAllAsFlatList());

        // Running step number. Group headers do not use one up, so for a header followed by two
        // children, the header and the first child both get 1 and the children show 1 and 2.
        int paragNumber = 1;
        for (RecipeParagraph block : steps) {
            paragNumber = addParagraph(block, paragNumber, false, parags, recipe, remoteImageUrl);
            if (RecipeParagraph.isGroup(block)) {
                for (RecipeParagraph child : block.getChildLines()) {
                    paragNumber = addParagraph(child, paragNumber, true, parags, recipe, remoteImageUrl);
                }
            }
        }
        // setAll replaces any previously loaded steps in one change instead of appending to them.
        getChildren().setAll(parags);
    }

    /**
     * Only the first non-group paragraph is examined: if it starts with a short number such as
     * "1.", the whole recipe is treated as pre-numbered. An empty list, or one holding only
     * groups, keeps automatic numbering.
     */
    private boolean disableAutomaticNumbering(List<RecipeParagraph> steps) {
        if (steps.size() == 0) {
            return false;
        }
        for (RecipeParagraph block : steps) {
            // find the first paragraph
            if (!RecipeParagraph.isGroup(block)) {
                // use it as reference
                return detectParagNumberPos(block.getText()) > 0;
            }
        }
        return false;
    }

    /**
     * Characters that may end a leading step number, such as the '.' in "2. Stir" or the ')' in
     * "2) Stir".
     */
    private static char[] PARAG_NUMBER_CHAR = new char[]{' ', '.', '-', ')'};

    /**
     * Returns the index of the first separator when it sits at position 1 or 2 and everything
     * before it is digits, otherwise -1. So "12. Mix" gives 2 and "3 eggs" gives 1. "100. Bake"
     * gives -1 because the '.' is at 3, and "Add 2 eggs" gives -1 because its first space is at 3.
     */
    private int detectParagNumberPos(String text) {
        int sep = StringUtils.indexOfAny(text, PARAG_NUMBER_CHAR);
        if (sep > 0 && sep <= 2) {
            String potentialNumber = text.substring(0, sep).trim();
            if (StringUtils.isNumeric(potentialNumber)) {
                return sep;
            }
        }
        return -1;
    }

    /**
     * Builds one TextFlow for the paragraph and appends it, plus any matching pictures, to
     * intoParags. Returns the number for the next paragraph: unchanged after a group header,
     * incremented otherwise.
     */
    private int addParagraph(RecipeParagraph block, int paragNumber, boolean inGroup, List<Node> intoParags, Recipe recipe, String remoteImageUrl) {
        TextFlow parag = new TextFlow();
        parag.setTextAlignment(TextAlignment.JUSTIFY);
        // A paragraph numbered 1 gets bottom padding only, so the list starts flush with the top
        // of the pane.
        if (paragNumber == 1) {
            // first parag set a margin to top
            parag.setPadding(new Insets(0,
                    0,
                    UIUtils.SP(4),
                    0));
        }
        else {
            parag.setPadding(_stepsPadding);
        }
        boolean isGroupHeader = RecipeParagraph.isGroup(block);
        String mainTextStr = block.getText();
        if (!isGroupHeader) {
            String number = null;
            if (!_disableAutoNumbering) {
                // Generated prefix; the third step, for example, shows "3. ".
                number = String.valueOf(paragNumber) + ". ";
            }
            else {
                String text = block.getText();
                // detect number and split block.text to extract the parts
                int pos = detectParagNumberPos(text);
                // The separator must not be the last character, or no text would remain after the
                // number. For "2) Stir well" pos is 1, so the prefix becomes "2. " and the text
                // "Stir well". Every separator is shown as ". ".
                if (pos > 0 && pos + 1 < text.length()) {
                    number = StringUtils.substring(text, 0, pos);
                    number = number + ". ";
                    mainTextStr = StringUtils.substring(text, pos + 1);
                    mainTextStr = StringUtils.trim(mainTextStr);
                }
                else {
                    // something went wrong, so display full text
                    mainTextStr = text;
                }
            }
            //add a Text item for the number
            if (number != null) {
                // Created only when a prefix exists, so in a pre-numbered recipe a paragraph with
                // no detectable number shows no number at all.
                Text paragNumberTxt = new Text(number);
                paragNumberTxt.getStyleClass().add("numberParag");
                parag.getChildren().add(paragNumberTxt);
            }
        }
        //add a Text item for the paragraph
        Text mainText = new Text(mainTextStr);
        // The style classes let CSS tell group headers, steps inside a group and top-level steps
        // apart; all three share stepParag.
        if (isGroupHeader) {
            mainText.getStyleClass().addAll("stepParag", "stepGroupHeader");
        }
        else if (inGroup) {
            mainText.getStyleClass().addAll("stepParag", "stepInGroup");
        }
        else {
            mainText.getStyleClass().add("stepParag");
        }
        parag.getChildren().add(mainText);
        intoParags.add(parag);

        // add image, if associated
        if (block.getIdPic() != null) {
            // Every embedded picture whose id matches is added after the paragraph, so duplicate
            // ids show the picture more than once.
            UUID idPicture = block.getIdPic();
            for (RecipePicture pic : recipe.getEmbeddedPictures().getPictures()) {
                if (idPicture.equals(pic.getEntityId())) {
                    ImageView imgView = new ImageView();
                    StackPane outterWrapImg = new StackPane(imgView);
                    outterWrapImg.getStyleClass().add("img");
                    // The wrapper is added right after its paragraph before any image is set,
                    // which keeps the picture's place in the list while a remote load is pending.
                    intoParags.add(outterWrapImg);

                    // check if picture is local or remote
                    if (pic.isRemotePicture()) {
                        // remote pictures are stored under the cook's id, named after the picture id
                        String picId = pic.getEntityId().toString();
                        // remoteImageUrl is concatenated directly, so it must already end with a
                        // slash before the cook id, picture id and ".jpg" are appended.
                        String picUrl = remoteImageUrl + recipe.getIdCook() + "/" + picId + ".jpg";
                        ImageLoaderService.addLoadImageRequest(new ImageLoaderService.ImageLoadRequest(picUrl, imgView, imgLoader, onImageLoaded));
                    }
                    else {
                        // The pictures directory string is concatenated with the file name, so it
                        // must end with a separator. A missing file leaves the ImageView empty.
                        File file = new File(AppComponents.getCollectionManager().getCurrentCollectionDirs().getRecipePicturesDir() + pic.getLocalFile());
                        if (file.exists()) {
                            // Decoded synchronously at the pane's current width and at most 200
                            // scaled units high, keeping the aspect ratio. Before the pane is laid
                            // out its width is 0, which JavaFX treats as the image's own width.
                            Image img = new Image(file.toURI().toString(), getWidth(), UIUtils.SP(200), true, true, false);
                            imgView.setImage(img);
                        }
                    }
                }
            }
        }
        // increase the paragNumber
        if (!isGroupHeader) {
            // Group headers are not counted.
            paragNumber++;
        }
        return paragNumber;
    }

    /**
     * Called by ImageLoaderService for remote pictures to produce an image scaled to the pane's
     * width and 200 scaled units high; any failure is logged and yields null.
     */
    private ImageLoaderService.ImageLoadRequest.ICustomImageLoader imgLoader = (ImageLoaderService.ImageLoadRequest imgRequest) -> {
        try {
            return ImageCropper.resizeRemoteImage(imgRequest.getFilePath(), getWidth(), UIUtils.SP(200));
        }
        catch (Exception e) {
            Logger.error(e);
            return null;
        }

    };

    /**
     * Puts the loaded image on the request's ImageView and makes the view fully opaque.
     */
    private ImageLoaderService.ImageLoadRequest.ICustomImageLoadedCallback onImageLoaded = (ImageLoaderService.ImageLoadRequest imgRequest) -> {
        imgRequest.getImageView().setImage(imgRequest.getLoadedImage());
        imgRequest.getImageView().setOpacity(1);

    };
}
