/*
 * Instruction paragraphs, with two picture queries: whether a picture id is used anywhere in the
 * list, and which paragraphs still have an image URL to download.
 */
package com.teltevio.commons.items;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class InstructionsList extends TextBlockList
{
    private static final long serialVersionUID = 8753314051690398478L;

    /**
     * Checks top-level paragraphs and, for group paragraphs, their direct child lines, returning
     * on the first picture id equal to idPicture. A null idPicture never matches, because null ids
     * are skipped before equals is called.
     */
    public boolean containPicture(UUID idPicture)
    {
        for(RecipeParagraph block : this)
        {
            if (block.getIdPic() != null && block.getIdPic().equals(idPicture)) return true;
            else if (RecipeParagraph.isGroup(block))
            {
                for(RecipeParagraph child : block.getChildLines())
                {
                    if (child.getIdPic() != null && child.getIdPic().equals(idPicture)) return true;
                }
            }
        }
        return false;
    }

    /**
     * Works on the flattened list, so both grouped and top-level paragraphs count; it keeps those
     * whose download URL is not blank.
     */
    public List<RecipeParagraph> getParagraphWithImageToDownload()
    {
        List<RecipeParagraph> paragraphs = new ArrayList<>();
        for(RecipeParagraph block : this.getAllAsFlatList())
        {
            if (StringUtils.isNotBlank(block.getImgToDownloadUrl())) paragraphs.add(block);
        }
        return paragraphs;
    }
}
