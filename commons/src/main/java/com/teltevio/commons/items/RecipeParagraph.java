/*
 * One line of recipe text that can also carry a picture or a linked recipe, or a list of child
 * lines when flagged as a group. Group state is kept as TRUE or null. Child lists are created on
 * demand, and lines with blank text are refused as children.
 */
package com.teltevio.commons.items;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

// Contient une ligne d'une recette. 
// Peut être une ligne vide, un titre (group="true"), 
// ou peut contenir un fragment de la recette. 
public class RecipeParagraph {

    private String t; // Le texte 
    private ArrayList<RecipeParagraph> chd; // Liste des lignes enfants d'un titre.
    private Boolean grp; // Indique si la ligne est un titre ou non.
    private UUID idr; // Si c'est une ligne contenant une "recette comme ingrédient".
    private UUID idp; // Identifiant de l'image de la ligne.
    /**
     * Marked transient, so serializers that honour the keyword leave it out of the stored form.
     */
    private transient String _imgLocalFilePath;
    private String imgToDownloadUrl;

    public RecipeParagraph() {
    }

    public RecipeParagraph(String text) {
        this.t = text;
    }

    public static RecipeParagraph createGroup(String text) {
        RecipeParagraph block = new RecipeParagraph(text);
        block.setGroup(true);

        return block;
    }

    public String getText() {
        return this.t;
    }

    public void setText(String text) {
        this.t = text;
    }

    public void setChildLines(ArrayList<RecipeParagraph> childLines) {
        this.chd = childLines;
    }

    /**
     * Returns the raw field, which is null for a non-group line; the static isGroup treats that
     * null as false.
     */
    public Boolean isGroup() {
        return this.grp;
    }

    public static boolean isGroup(RecipeParagraph line) {
        return line.grp != null && line.grp == Boolean.TRUE;
    }

    public void setGroup(Boolean isGroup) {
        // False is stored as null, so through this setter the field only ever holds TRUE or null.
        if (isGroup == Boolean.FALSE) {
            isGroup = null;
        }

        this.grp = isGroup;
    }

    public List<RecipeParagraph> getChildLines() {
        if (this.chd == null) {
            this.chd = new ArrayList<>(0);
        }

        return this.chd;
    }

    public void addChildLine(RecipeParagraph line) {
        // Lines with blank text are dropped, even when they carry an image.
        if (StringUtils.isBlank(line.getText())) {
            return;
        }

        if (this.chd == null) {
            this.setChildLines(new ArrayList<RecipeParagraph>());
        }

        this.getChildLines().add(line);
    }

    public UUID getLnkRcp() {
        return this.idr;
    }

    public void setLnkRcp(UUID lnkRcp) {
        this.idr = lnkRcp;
    }

    public String getImgLocalFilePath() {
        return this._imgLocalFilePath;
    }

    public void setImgLocalFilePath(String imgLocalFilePath) {
        // Blank paths become null, so isEmpty and callers see a single "no file" value.
        if (StringUtils.isBlank(imgLocalFilePath)) {
            imgLocalFilePath = null;
        }
        this._imgLocalFilePath = imgLocalFilePath;
    }

    public boolean isEmpty() {
        // A line counts as empty when its text is blank and it has no image path or URL; the
        // linked recipe and picture id are not checked.
        return StringUtils.isBlank(this.t) && StringUtils.isBlank(this._imgLocalFilePath) && StringUtils.isBlank(this.imgToDownloadUrl);
    }

    public UUID getIdPic() {
        return this.idp;
    }

    public void setIdPic(UUID idPic) {
        this.idp = idPic;
    }

    public String getImgToDownloadUrl() {
        return this.imgToDownloadUrl;
    }

    public void setImgToDownloadUrl(String imgToDownloadUrl) {
        this.imgToDownloadUrl = imgToDownloadUrl;
    }
}
