/*
 * Converts grep console settings to and from an XML string using the JDK DOM and transformer APIs.
 * Writing builds an expressions root holding one expression element per entry, each with one style
 * element per style, and leaves out most attributes whose value is false, null or zero. Reading
 * parses with doctype declarations rejected, takes the document's first child as the root, and
 * rebuilds expressions and styles in document order, so the list order survives a round trip. The
 * private helpers run top down: document, then expressions, then each expression, then each style.
 */
package com.weldevel.eclipse.grepconsole.model;

import com.weldevel.eclipse.grepconsole.util.RGBUtil;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.swt.SWT;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class GrepConsoleSettingsXmlConverter {
	
	private static final String XML_EXPRESSIONS = "expressions";
	private static final String XML_EXPRESSION = "expression";
	private static final String XML_NAME = "name";
	private static final String XML_GREP_EXPRESSION = "grepExpression";
	private static final String XML_ENABLED = "enabled";
	
	private static final String XML_STYLE = "style";
	private static final String XML_BOLD = "bold";
	private static final String XML_ITALIC = "italic";
	private static final String XML_FOREGROUND = "foreground";
	private static final String XML_BACKGROUND = "background";
	private static final String XML_UNDERLINE = "underline";
	private static final String XML_UNDERLINE_COLOR = "underlineColor";
	private static final String XML_STRIKEOUT = "strikeout";
	private static final String XML_STRIKEOUT_COLOR = "strikeoutColor";
	private static final String XML_BORDER = "border";
	private static final String XML_BORDER_COLOR = "borderColor";
	private static final String XML_RISE = "rise";
	

	/**
	 * Builds a fresh DOM, fills it, and serializes it into a string with the identity Transformer
	 * returned by newTransformer().
	 */
	public static String settingsToXmlString(GrepConsoleSettings settings) throws ParserConfigurationException, TransformerFactoryConfigurationError, TransformerException {
		
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = factory.newDocumentBuilder();
		Document doc = builder.newDocument();
		
		fillDocument(doc, settings);
		
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		StringWriter stringWriter = new StringWriter();
		transformer.transform(new DOMSource (doc), new StreamResult(stringWriter));

		return stringWriter.toString();
	}

	private static void fillDocument(Document doc, GrepConsoleSettings settings) {
		// Expression elements are appended under the root in list order.
		Element root = doc.createElement(XML_EXPRESSIONS);
		doc.appendChild(root);
		
		for (GrepExpression expression : settings.getExpressions()) {
			
			Element expressionNode = doc.createElement(XML_EXPRESSION);
			fillExpressionNode(doc, expressionNode, expression);
			root.appendChild(expressionNode);
			
			
		}
	}

	private static void fillExpressionNode(Document doc, Element node, GrepExpression expression) {
		
		// enabled is written only when false. readExpression treats a missing attribute as true,
		// so enabled expressions round-trip without it.
		if (! expression.isEnabled()) {
			node.setAttribute(XML_ENABLED, Boolean.toString(expression.isEnabled()));
		}
		
		if (expression.getName() != null) {
			node.setAttribute(XML_NAME, expression.getName());
		}
		
		// Written every time, unlike the name.
		node.setAttribute(XML_GREP_EXPRESSION, expression.getGrepExpression());

		for (GrepStyle style : expression.getStyles()) {
		
			Element styleNode = doc.createElement(XML_STYLE);
		
			// Bold and italic are bits of the SWT font style mask and each becomes its own
			// true-valued attribute. A mask of SWT.BOLD | SWT.ITALIC yields both attributes.
			if ( (style.getFontStyle() & SWT.BOLD) != 0) {
				styleNode.setAttribute(XML_BOLD, Boolean.toString(true));
			}					
			if ( (style.getFontStyle() & SWT.ITALIC) != 0) {
				styleNode.setAttribute(XML_ITALIC, Boolean.toString(true));
			}					
			if (style.getForeground() != null) {
				styleNode.setAttribute(XML_FOREGROUND, RGBUtil.rgbToString(style.getForeground()));
			}
			if (style.getBackground() != null) {
				styleNode.setAttribute(XML_BACKGROUND, RGBUtil.rgbToString(style.getBackground()));
			}
			// Underline, strikeout and border are written only when set, and each color only
			// alongside its flag. A color kept while its flag is off is not saved.
			if (style.isUnderline()) {
				styleNode.setAttribute(XML_UNDERLINE, String.valueOf(style.isUnderline()));
				if (style.getUnderlineColor() != null) {
					styleNode.setAttribute(XML_UNDERLINE_COLOR, RGBUtil.rgbToString(style.getUnderlineColor()));
				}
			}			
			if (style.isStrikeout()) {
				styleNode.setAttribute(XML_STRIKEOUT, String.valueOf(style.isStrikeout()));
				if (style.getStrikeoutColor() != null) {
					styleNode.setAttribute(XML_STRIKEOUT_COLOR, RGBUtil.rgbToString(style.getStrikeoutColor()));
				}
			}			
			if (style.isBorder()) {
				styleNode.setAttribute(XML_BORDER, String.valueOf(style.isBorder()));
				if (style.getBorderColor() != null) {
					styleNode.setAttribute(XML_BORDER_COLOR, RGBUtil.rgbToString(style.getBorderColor()));
				}
			}			
			// Rise is left out when it is zero.
			if (style.getRise() != 0) {
				styleNode.setAttribute(XML_RISE, String.valueOf(style.getRise()));
			}
						
			node.appendChild(styleNode);
		}
	}


	public static GrepConsoleSettings xmlStringToSettings(String xml) throws ParserConfigurationException, SAXException, IOException {
		
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// reject DTDs so no external entities get resolved
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		// setFeature throws ParserConfigurationException when the factory cannot support the
		// doctype feature, and that exception reaches the caller.
		factory.setExpandEntityReferences(false);
		DocumentBuilder builder = factory.newDocumentBuilder();
		// Malformed input raises SAXException. Any document the parser accepts is then read
		// leniently, and unknown elements are ignored.
		Document doc = builder.parse(new InputSource( new StringReader (xml)));

		return documentToSettings(doc);
	}

	
	private static GrepConsoleSettings documentToSettings(Document doc) {
		GrepConsoleSettings settings = new GrepConsoleSettings();
		
		// Only the document's first child node is examined. When it is not an expressions element,
		// for example a comment placed before the root, the method returns an empty settings
		// object instead of an error.
		Node root = doc.getChildNodes().item(0);
		
		if (XML_EXPRESSIONS.equals(root.getNodeName())) {
			readExpressions((Element) root, settings);
		}
		
		return settings;
	}


	private static void readExpressions(Element root,
			GrepConsoleSettings settings) {
		
		NodeList children = root.getChildNodes();
		
		// Whitespace text and any element not named expression are skipped. addExpression appends,
		// so document order becomes list order.
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child instanceof Element && XML_EXPRESSION.equals(child.getNodeName())) {
				settings.addExpression( readExpression ((Element) child));
			}
		}
	}


	private static GrepExpression readExpression(Element element) {
		
		GrepExpression expression = new GrepExpression();
		
		// A missing enabled attribute, or one that parses as true, enables the expression. Any
		// other value leaves the GrepExpression default of false, so enabled="no" gives a disabled
		// expression.
		Boolean b = readBooleanAttribute (element, XML_ENABLED);
		if (b == null || b) {
			expression.setEnabled( true);
		}
		
		// DOM getAttribute returns an empty string for a missing attribute, so the length check is
		// what skips absent name and pattern values, which then stay null.
		String s = element.getAttribute(XML_NAME);
		if (s != null && s.length() > 0) {
			expression.setName( s);
		}
		
		s = element.getAttribute(XML_GREP_EXPRESSION);
		if (s != null && s.length() > 0) {
			expression.setGrepExpression( s);
		}

		// The style list is always replaced, so an expression with no style children ends up with
		// an empty list.
		List<GrepStyle> styles = new ArrayList<GrepStyle>();
		NodeList children = element.getChildNodes();
		
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child instanceof Element && XML_STYLE.equals(child.getNodeName())) {
				styles.add( readStyle ((Element) child));
			}
		}
		
		expression.setStyles( styles);
		
		return expression;
	}
	
	private static GrepStyle readStyle(Element element) {
		GrepStyle style = new GrepStyle();
		
		// Bold and italic are OR-ed into the font style, so with both present it holds SWT.BOLD |
		// SWT.ITALIC.
		Boolean b = readBooleanAttribute (element, XML_BOLD);
		if (b != null && b) {
			style.setFontStyle( style.getFontStyle() | SWT.BOLD);
		}

		b = readBooleanAttribute (element, XML_ITALIC);
		if (b != null && b) {
			style.setFontStyle( style.getFontStyle() | SWT.ITALIC);
		}
		
		String s = element.getAttribute(XML_FOREGROUND);
		if (s != null && s.length() > 0) {
			style.setForeground( RGBUtil.stringToRgb( s));
		}
		
		s = element.getAttribute(XML_BACKGROUND);
		if (s != null && s.length() > 0) {
			style.setBackground( RGBUtil.stringToRgb( s));
		}
		
		// Flags and their colors are read independently. A color is applied even without its flag,
		// and a flag that is present is applied whether it reads true or false.
		b = readBooleanAttribute (element, XML_UNDERLINE);
		if (b != null) {
			style.setUnderline( b);
		}		
		s = element.getAttribute(XML_UNDERLINE_COLOR);
		if (s != null && s.length() > 0) {
			style.setUnderlineColor( RGBUtil.stringToRgb( s));
		}
		
		b = readBooleanAttribute (element, XML_STRIKEOUT);
		if (b != null) {
			style.setStrikeout( b);
		}		
		s = element.getAttribute(XML_STRIKEOUT_COLOR);
		if (s != null && s.length() > 0) {
			style.setStrikeoutColor( RGBUtil.stringToRgb( s));
		}

		b = readBooleanAttribute (element, XML_BORDER);
		if (b != null) {
			style.setBorder( b);
		}		
		s = element.getAttribute(XML_BORDER_COLOR);
		if (s != null && s.length() > 0) {
			style.setBorderColor( RGBUtil.stringToRgb( s));
		}
		
		// A non-numeric rise makes Integer.parseInt throw NumberFormatException. That exception is
		// unchecked and escapes xmlStringToSettings.
		Integer i = readIntegerAttribute (element, XML_RISE);
		if (i != null) {
			style.setRise( i);
		}		
		
		return style;
	}	

	/**
	 * Returns null for a missing or empty attribute, otherwise the parsed value: "3" gives 3 and
	 * "-2" gives -2.
	 */
	private static Integer readIntegerAttribute(Element element, String attribute) {
		String s = element.getAttribute(attribute);
		if (s == null || s.length() == 0) {
			return null;
		}
		
		return Integer.parseInt(s);
	}	
	
	/**
	 * Returns null for a missing or empty attribute, otherwise Boolean.parseBoolean, so "TRUE"
	 * gives true while "yes" or "1" gives false.
	 */
	private static Boolean readBooleanAttribute(Element element, String attribute) {
		String s = element.getAttribute(attribute);
		if (s == null || s.length() == 0) {
			return null;
		}
		
		return Boolean.parseBoolean(s);
	}

}
