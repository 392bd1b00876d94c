/*
 * Converts instruction lists to and from XML with an instructions root, insLine elements and
 * titled group elements that hold insLine children. The structure mirrors the ingredient
 * converter, but the appended meta marker carries a picture id in place of a linked recipe.
 * Reading first retries with cleaned text, then falls back to plain lines with the markup
 * stripped, and input that does not start with the root tag is read as plain text directly.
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

/**
 * Converts instruction lists to and from XML.
 */
public class XMLInstructions
{
	/**
	 * Trims the text and appends the picture id as a marker, so " Stir " with picture 5 becomes
	 * "Stir [v2-meta:5]".
	 */
	private static String getParagText(RecipeParagraph p)
	{
		if(p == null || p.getText() == null) return "";

		String text = p.getText().trim();
		if(p.getIdPic() != null)
		{
			text = text + " [v2-meta:" + p.getIdPic() + "]";
		}
		return text;
	}

	/**
	 * Despite the parameter name, this receives an InstructionsList; lines and groups are written
	 * in list order.
	 */
	public static String fromInstructionsListToXML(InstructionsList ingredientList) throws Exception
	{
		//create DOM document
		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
		Document document = documentBuilder.newDocument();
		
		Element root = document.createElement("instructions");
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
					Element childElement = document.createElement("insLine");
					childElement.appendChild(document.createTextNode(getParagText(child)));
					currentGroup.appendChild(childElement);
				}
			}
			else
			{
				Element line = document.createElement("insLine");
				line.appendChild(document.createTextNode(getParagText(p)));
				root.appendChild(line);
			}
		}

		TransformerFactory factory = TransformerFactory.newInstance();
		Transformer transformer = factory.newTransformer();

		Properties outFormat = new Properties();
		outFormat.setProperty(OutputKeys.INDENT, "yes" );
		outFormat.setProperty(OutputKeys.METHOD, "xml" );
		// With no declaration, the output begins with the instructions element that fromXML tests
		// for.
		outFormat.setProperty(OutputKeys.OMIT_XML_DECLARATION, "yes" );
		outFormat.setProperty(OutputKeys.ENCODING, "UTF-8" );

		transformer.setOutputProperties(outFormat);

		StringWriter writer = new StringWriter( );
		// Only the root element is serialized into the writer.
		transformer.transform(new DOMSource(document.getDocumentElement()),new StreamResult(writer));
		
		return writer.toString();
	}

	/**
	 * Reads an instructions list from its XML form; text not starting with the
	 * instructions element, or XML that cannot be parsed, is read as plain text.
	 */
	public static InstructionsList fromXML(String strxml) throws Exception
	{
		InstructionsList ingList = new InstructionsList();
		// The prefix is matched case-insensitively on the raw text; leading whitespace sends the
		// input to plain-text parsing.
		if(!StringUtils.startsWithIgnoreCase(strxml, "<instructions"))
		{
			return fromPlainText(strxml);
		}

		//read xml
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try
		{
			// Turns off external entities and external DTD loading; an unsupported feature throws,
			// the exception is swallowed, and the remaining settings in this block are skipped.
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
				// Retries without invalid characters and without any "&#", so "&#233;" turns into
				// the text "233;".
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
		// Only direct group and insLine children count; indentation whitespace and any other nodes
		// are skipped.
		for(Node domNode = root.getFirstChild(); domNode  != null ; domNode = domNode.getNextSibling())
		{
			tagName = domNode.getNodeName();

			if(tagName.equals("group"))
			{
				// A missing title attribute yields an empty group title.
				RecipeParagraph ingGroup = RecipeParagraph.createGroup(((Element)domNode).getAttribute("title"));
				ingList.add(ingGroup);
				parseGroupInstruction(domNode, ingGroup);
			}
			else if(tagName.equals("insLine"))
			{
				// The text keeps any v2-meta picture marker; it is not parsed back into a picture
				// id.
				String text = domNode.getTextContent();
				ingList.add(new RecipeParagraph(text));
			}									  
		}
        
		return ingList;
	}
	
	private static void parseGroupInstruction(Node groupElem, RecipeParagraph ingGroup)
	{
		// Only insLine children of the group are read; anything else inside it is dropped.
		for(Node domNode = groupElem.getFirstChild(); domNode  != null ; domNode = domNode.getNextSibling())
		{
			if(domNode.getNodeName().equals("insLine"))
			{
				String text = domNode.getTextContent();
				ingGroup.addChildLine(new RecipeParagraph(text));
			}
		}
	}
			
	public static InstructionsList fromPlainText(String text) throws Exception
	{
		InstructionsList insList = new InstructionsList();
		BufferedReader reader = new BufferedReader(new StringReader(text));
		
		String line = null;
		// Each line, blank ones included, is added as a top-level paragraph in order.
		while((line = reader.readLine()) != null)
		{
			insList.add(new RecipeParagraph(line));
		}
		
		return insList;
	}
}
