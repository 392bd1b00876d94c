/*
 * Converts a small XML-like markup string into a VBox of styled JavaFX nodes, reading it as a
 * stream of StAX events. The first start element only gives the VBox a style class. After that,
 * each p or li element starts a new TextFlow, and the Text nodes for the character data and inline
 * elements that follow are added to it. Each inline element becomes a single Text node, built from
 * the event right after its start tag and styled bold, italic or by its tag name. Any exception
 * while parsing is logged, and null is returned.
 */
package com.teltevio.desktop.utils;

import com.teltevio.clientcore.Logger;

import java.io.StringReader;
import java.util.Iterator;

import javafx.css.PseudoClass;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;
import javafx.scene.text.TextFlow;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

/**
 * Simple parser for converting a simplified markup coming from the database to
 * a VBox with multiple TextFlow
 * 
 */
public class MarkupToTextFlow
{
	private MarkupToTextFlow()
		{}
	
	public static VBox parse(String html)
	{
		final String ELEM_PARAG = "p";
		final String ELEM_BOLD = "b";
		final String ELEM_ITALIC = "i";
		final String ELEM_BULLET = "li";
		
		// Only the first start element is treated as the root: its tag name becomes the VBox style
		// class (for example, <text> gives the class text) and no node is made for it.
		boolean isRootElement = true;
		XMLInputFactory inputFactory = XMLInputFactory.newInstance();
		// no DTD or external entities are needed for the markup
		inputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
		inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);

		try
		{
			VBox rootVBox = new VBox();
			
			TextFlow textFlow = null;
			XMLEventReader eventReader = inputFactory.createXMLEventReader(new StringReader(html));

			while (eventReader.hasNext())
			{
				XMLEvent event = eventReader.nextEvent();

				if (event.isStartElement())
				{
					StartElement startElement = event.asStartElement();
					String tagName = startElement.getName().getLocalPart();
					if (isRootElement)
					{
						rootVBox.getStyleClass().add(tagName);
						isRootElement = false;
						continue;
					}
					
					if (tagName.equals(ELEM_PARAG))
					{
						// Checked before the TextFlow is added, so only a paragraph that is the
						// VBox's first child gets the :first pseudo-class.
						boolean isFirst = rootVBox.getChildren().size() == 0;
						textFlow = new TextFlow();
						textFlow.getStyleClass().add("p");
						rootVBox.getChildren().add(textFlow);
						
						if (isFirst)
						{
							PseudoClass ps = PseudoClass.getPseudoClass("first");
							textFlow.pseudoClassStateChanged(ps, true);
						}
						// An optional class attribute adds a further style class; for example, <p
						// class="note"> gives the classes p and note.
						String styleClass = getAttribute(startElement, "class");
						if (styleClass != null)
							textFlow.getStyleClass().add(styleClass);
					}
					else if (tagName.equals(ELEM_BULLET))
					{
						// A list item uses the same TextFlow styling as a paragraph but is wrapped
						// in a StackPane with a bullet Label, both pinned to the top-left corner.
						textFlow = new TextFlow();
						textFlow.getStyleClass().add("p");
						Label bullet = new Label("\u26ab"); 		// black circle
						bullet.getStyleClass().add("bullet");
						StackPane.setAlignment(bullet, Pos.TOP_LEFT);
						StackPane.setAlignment(textFlow, Pos.TOP_LEFT);
						
						StackPane li = new StackPane(bullet, textFlow);
						li.getStyleClass().add("li");
						boolean isFirst = rootVBox.getChildren().size() == 0;
						rootVBox.getChildren().add(li);
						
						// As with paragraphs, :first is set on the inner TextFlow, not on the li
						// StackPane.
						if (isFirst)
						{
							PseudoClass ps = PseudoClass.getPseudoClass("first");
							textFlow.pseudoClassStateChanged(ps, true);
						}						
						String styleClass = getAttribute(startElement, "class");
						if (styleClass != null)
							textFlow.getStyleClass().add(styleClass);
					}
					else
					{
						// particules within a paragraph
						Node node = null;
						if (tagName.equals(ELEM_BOLD))
						{
							// readTagContent consumes the element's text event, so the loop then
							// meets only the end element, and end elements are ignored.
							String text = readTagContent(eventReader);
							node = creatTextNode(text);
							node.getStyleClass().add("bold");
						}
						else if (tagName.equals(ELEM_ITALIC))
						{
							String text = readTagContent(eventReader);
							node = creatTextNode(text);
							node.getStyleClass().add("italic");
						}
						else
						{
							// Any other inline tag becomes a Text node styled with its own tag
							// name; for example, <u> gives the class u.
							String text = readTagContent(eventReader);
							node = creatTextNode(text);
							node.getStyleClass().add(tagName);
						}
						textFlow.getChildren().add(node);
					}
				}
				else if (event.isCharacters())
				{
					// Character data outside inline tags, including whitespace between elements,
					// goes into the current TextFlow.
					String text = event.asCharacters().getData();
					textFlow.getChildren().add(creatTextNode(text));
				}
			}
			return rootVBox;
		}
		catch (Exception e)
		{
			Logger.error(e);
		}
		
		return null;
	}
	
	/**
	 * Returns the data of the next event, which must be character data; asCharacters may throw on
	 * any other event, such as the end of an empty <b/>, and parse then returns null. An empty
	 * string is returned only at the end of the stream.
	 */
	private static String readTagContent(XMLEventReader eventReader) throws XMLStreamException
	{
		if (eventReader.hasNext())
		{
			XMLEvent event = eventReader.nextEvent();
			return event.asCharacters().getData();
		}
		return "";
	}
	
	/**
	 * Every Text node carries the textcrisp and pcontent classes, so inline style classes are
	 * added alongside them.
	 */
	private static Text creatTextNode(String text)
	{
		Text node = new Text(text);
		node.getStyleClass().addAll("textcrisp", "pcontent");
		return node;
	}

	/**
	 * Compares local names only, ignoring any namespace prefix, and returns the first matching
	 * value, or null if there is none.
	 */
	private static String getAttribute(StartElement elem, String attribName)
	{
		Iterator attributes = elem.getAttributes();
		while (attributes.hasNext())
		{
			Attribute attribute = (Attribute) attributes.next();
			if (attribute.getName().getLocalPart().equals(attribName))
			{
				return attribute.getValue();
			}
		}
		return null;
	}
	
}
