/*
 * Converts an ingredient list to and from a small XML form: an ingredients root holding ingLine
 * elements and group elements that carry a title and their own ingLine children. Reading falls
 * back in stages, first to a parse of cleaned text and then to stripped plain text. fromPlainText
 * also handles input that does not begin with the root tag. Groups nest only one level, matching
 * the paragraph model.
 */
package com.teltevio.commons.items;

import com.teltevio.commons.utils.XMLUtils;

import java.io.BufferedReader;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class XMLIngredients
{
	/**
	 * Trims the text and appends any linked recipe as a marker, so "  2 eggs " linked to 12
	 * becomes "2 eggs [v2-meta:12]".
	 */
	private static String getParagText(RecipeParagraph p)
	{
		if(p == null || p.getText() == null) return "";

		String text = p.getText().trim();
		if(p.getLnkRcp() != null)
		{
			text = text + " [v2-meta:" + p.getLnkRcp() + "]";
		}
		return text;
	}

	/**
	 * Writes top-level lines and groups in list order; a group's children are written only under
	 * it.
	 */
	public static String fromIngredientListToXML(IngredientList ingredientList) throws Exception
	{
		//create DOM document
		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
		Document document = documentBuilder.newDocument();
		
		Element root = document.createElement("ingredients");
		document.appendChild(root);

		Element currentGroup = null;
		for(RecipeParagraph p: ingredientList)
		{
			if(RecipeParagraph.isGroup(p))
			{
				currentGroup = document.createElement("group");
				currentGroup.setAttribute("title", getParagText(p));
				root.appendChild(currentGroup);
				
				for(RecipeParagraph child: p.getChildLines())
				{
					Element childElement = document.createElement("ingLine");
					childElement.appendChild(document.createTextNode(getParagText(child)));
					currentGroup.appendChild(childElement);
				}
			}
			else
			{
				Element line = document.createElement("ingLine");
				line.appendChild(document.createTextNode(getParagText(p)));
				root.appendChild(line);
			}
		}

		TransformerFactory factory = TransformerFactory.newInstance();
		Transformer transformer = factory.newTransformer();

		Properties outFormat = new Properties();
		outFormat.setProperty(OutputKeys.INDENT, "yes" );
		outFormat.setProperty(OutputKeys.METHOD, "xml" );
		// The XML declaration is left out, so the output starts with the ingredients element,
		// which fromXML checks for.
		outFormat.setProperty(OutputKeys.OMIT_XML_DECLARATION, "yes" );
		outFormat.setProperty(OutputKeys.ENCODING, "UTF-8" );

		transformer.setOutputProperties(outFormat);

		StringWriter writer = new StringWriter( );
		// Only the document element is transformed, not the whole document.
		transformer.transform(new DOMSource(document.getDocumentElement()),new StreamResult(writer));
		
		return writer.toString();
	}
	
	/**
	 * Reads an ingredient list from its XML form; text not starting with the
	 * ingredients element, or XML that cannot be parsed, is read as plain text.
	 */
	public static IngredientList fromXML(String strxml) throws Exception
	{
		IngredientList ingList = new IngredientList();
		// The check is on the raw start of the text, so leading whitespace before the tag sends
		// the input to plain-text parsing.
		if(!StringUtils.startsWithIgnoreCase(strxml, "<ingredients"))
		{
			return fromPlainText(strxml);
		}

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try
		{
			// Turns off external entities and external DTD loading; if the parser rejects a
			// feature, the exception is ignored and the remaining features in this block are
			// skipped.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		}
		catch(ParserConfigurationException e)
		{
			//parser does not support these features
		}
		DocumentBuilder builder = factory.newDocumentBuilder();

		//on failure, retry after cleaning the text, then fall back to plain text
		Document xml; 
		try
		{
			xml = builder.parse(new InputSource(new StringReader(strxml)));
		}
		catch(Exception e)
		{
			try
			{
				// The second try removes invalid characters and every "&#". A character reference
				// such as "&#233;" is left as the text "233;".
				strxml = XMLUtils.removeInvalidXMLCharacters(strxml);
				strxml = StringUtils.remove(strxml, "&#");
				xml = builder.parse(new InputSource(new StringReader(strxml)));
			}
			catch(Exception e2)
			{
				//Abandon : extract the raw content and store as an text.
				strxml = XMLUtils.removeXMLMarkups(strxml);
				return fromPlainText(strxml);
			}
		}

		Element root = xml.getDocumentElement();
		
		String tagName;
		// Only direct children named group or ingLine are read; whitespace text nodes from the
		// indented output are skipped.
		for(Node domNode = root.getFirstChild(); domNode  != null ; domNode = domNode.getNextSibling())
		{
			tagName = domNode.getNodeName();

			if(tagName.equals("group"))
			{
				// A group without a title attribute gets an empty title, since DOM getAttribute
				// returns an empty string.
				RecipeParagraph ingGroup = RecipeParagraph.createGroup(((Element)domNode).getAttribute("title"));
				ingList.add(ingGroup);
				parseGroupIngredients(domNode, ingGroup);
			}
			else if(tagName.equals("ingLine"))
			{
				// The whole text content is kept, including any v2-meta marker written by
				// getParagText; the marker is not split off here.
				String text = domNode.getTextContent();
				ingList.add(new RecipeParagraph(text));
			}
		}

		return ingList;
	}
	
	private static void parseGroupIngredients(Node groupElem, RecipeParagraph ingGroup)
	{
		// Elements nested inside a group other than ingLine are ignored.
		for(Node domNode = groupElem.getFirstChild(); domNode  != null ; domNode = domNode.getNextSibling())
		{
			if(domNode.getNodeName().equals("ingLine"))
			{
				String text = domNode.getTextContent();
				ingGroup.addChildLine(new RecipeParagraph(text));
			}
		}
	}

	public static IngredientList fromPlainText(String text) throws Exception
	{
		IngredientList ingList = new IngredientList();
		BufferedReader reader = new BufferedReader(new StringReader(text));
		
		String line = null;
		// Every line, empty lines included, becomes a top-level paragraph; readLine splits on \n,
		// \r or \r\n.
		while((line = reader.readLine()) != null)
		{
			ingList.add(new RecipeParagraph(line));
		}
		
		return ingList;
	}
}
