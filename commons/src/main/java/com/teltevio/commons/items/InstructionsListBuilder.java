/*
 * Builds an InstructionsList one paragraph at a time through the inherited appendLine. Each
 * paragraph has a leading "|" removed and carries either a picture id or a new local image path.
 * reset starts a fresh empty list and clears the current group, and the constructor calls it
 * first.
 */
package com.teltevio.commons.items;

import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class InstructionsListBuilder extends TextBlockListBuilder
{
    public InstructionsListBuilder()
    {
        reset();
    }

    public void reset()
    {
        _recipeTextBlocks = new InstructionsList();
        _currentGroup = null;
    }

    /**
     * Returns the appended paragraph so the caller can keep working with it. A paragraph given
     * both a picture id and a local image path throws IllegalStateException before appendLine, so
     * nothing is added.
     */
    public RecipeParagraph appendInstructionsParagraph(String text, boolean isHeader, boolean isInGroup, UUID pictureId, String newImgLocalFilePath)
    {
        if (StringUtils.startsWith(text, "|")) text = StringUtils.substring(text, 1);
        RecipeParagraph line = new RecipeParagraph(text);
        line.setImgLocalFilePath(newImgLocalFilePath);
        line.setIdPic(pictureId);

        // une image ne peut pas avoir à la fois un id et un fichier local
        if (line.getIdPic() != null && line.getImgLocalFilePath() != null) throw new IllegalStateException();
        appendLine(line, isHeader, isInGroup);
        return line;
    }

    public InstructionsList getInstructionsList()
    {
        // The cast holds because reset stores an InstructionsList.
        return (InstructionsList) _recipeTextBlocks;
    }
}
