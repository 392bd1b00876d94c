/*
 * Holds a recipe's text blocks as a list of paragraphs, where a group paragraph owns child lines
 * one level deep. The methods prune empty entries and render the blocks in several text forms,
 * flattening groups as they go.
 */
package com.teltevio.commons.items;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.iterators.ReverseListIterator;
import org.apache.commons.lang3.StringUtils;

public abstract class TextBlockList extends ArrayList<RecipeParagraph>
{
	RecipeParagraph _currentGroup = null;

	public void createGroup(String text)
	{
		if(StringUtils.isBlank(text)) return;
		_currentGroup = new RecipeParagraph(text);
		_currentGroup.setGroup(true);
		add(_currentGroup);
	}

	public void clearEmptyLines()
	{
		// Items are collected first and removed afterwards, because removing during the for-each
		// would throw ConcurrentModificationException.
		List<RecipeParagraph> itemsToRemove = new ArrayList<RecipeParagraph>();
		for(RecipeParagraph item: this)
		{
			if(item.isEmpty())
			{
				itemsToRemove.add(item);
			}
		}
		for(RecipeParagraph itemToRemove: itemsToRemove)
		{
			remove(itemToRemove);
		}
	}

	public String asPlainText()
	{
		StringBuilder builder = new StringBuilder();
		for(RecipeParagraph p: this)
		{
			// Every paragraph and child line is followed by a single space, so the result ends
			// with a trailing space.
			builder.append(p.getText()).append(" ");
			for(RecipeParagraph child: p.getChildLines())
			{
				builder.append(child.getText()).append(" ");
			}
		}
		return builder.toString();
	}
	
	/**
	 * Appends the texts with no separator to the caller's builder and returns that same builder
	 * for chaining.
	 */
	public StringBuilder asRawText(StringBuilder builder)
	{
		for(RecipeParagraph p: this)
		{
			builder.append(p.getText());
			for(RecipeParagraph child: p.getChildLines())
			{
				builder.append(child.getText());
			}
		}
		return builder;
	}
	
	public void clearEmptyLinesAtEnd()
	{
		ReverseListIterator iterator = new ReverseListIterator(this);
		boolean stop = false;
		while(iterator.hasNext() && !stop)
		{
			RecipeParagraph text = (RecipeParagraph) iterator.next();
			// Only empty trailing entries without a picture are removed; the scan stops at the
			// first entry that has text or a picture.
			if(text.isEmpty() && text.getIdPic() == null)
			{
				iterator.remove();
			}
			else
			{
				stop = true;
			}
		}
	}

	public List<RecipeParagraph> getAllAsFlatList()
	{
		List<RecipeParagraph> list = new ArrayList<RecipeParagraph>();
		// Top-level entries come first, and the children of all groups are appended after them,
		// not interleaved: [G1(a), x] gives [G1, x, a].
		list.addAll(this);
		for(RecipeParagraph block: this)
		{
			if(RecipeParagraph.isGroup(block))
			{
				list.addAll(block.getChildLines());
			}
		}
		return list;
	}

	public static String toFormattedText(TextBlockList textBlockList)
	{
		StringBuilder builder = new StringBuilder();
		for(RecipeParagraph parag: textBlockList)
		{
			if(RecipeParagraph.isGroup(parag))
			{
				builder.append(parag.getText()).append("\n");
				for(RecipeParagraph child: parag.getChildLines())
				{
					// Child lines are tab-indented under their group header, one line each.
					builder.append("\t").append(child.getText()).append("\n");
				}
			}
			else
			{
				builder.append(parag.getText()).append("\n");
			}
		}
		return builder.toString();
	}
}
