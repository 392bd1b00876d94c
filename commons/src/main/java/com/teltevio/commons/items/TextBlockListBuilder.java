/*
 * Fills a TextBlockList line by line while tracking the group that is currently open. Group
 * headers start a group, and later lines go either into that group or to the top level. The
 * subclass must set _recipeTextBlocks before anything is added.
 */
package com.teltevio.commons.items;

import org.apache.commons.lang3.StringUtils;

public abstract class TextBlockListBuilder
{
	protected TextBlockList _recipeTextBlocks;
	protected RecipeParagraph _currentGroup;

	public void appendLine(RecipeParagraph line, boolean isHeader, boolean isInGroup)
	{
		// Empty lines are dropped before any group state changes.
		if(line.isEmpty()) return;

		line.setGroup(isHeader);
		if(isHeader)
		{
			_currentGroup = line;
		}
		else if(!isInGroup)
		{
			_currentGroup = null;
		}

		if(isInGroup && _currentGroup != null)
		{
			_currentGroup.addChildLine(line);
		}
		else
		{
			_recipeTextBlocks.add(line);
		}
	}

	public void createGroup(String text)
	{
		if(StringUtils.isBlank(text)) return;
		_currentGroup = new RecipeParagraph(text);
		_currentGroup.setGroup(true);
		_recipeTextBlocks.add(_currentGroup);
	}

	public void endGroup()
	{
		_currentGroup = null;
	}

	public void addLine(String text)
	{
		addLine(new RecipeParagraph(text));
	}

	public void addLine(RecipeParagraph text)
	{
		// Blank text is ignored; otherwise the line joins the open group until endGroup clears it.
		if(StringUtils.isBlank(text.getText())) return;

		if(_currentGroup != null)
		{
			_currentGroup.addChildLine(text);
		}
		else
		{
			_recipeTextBlocks.add(text);
		}
	}
}
