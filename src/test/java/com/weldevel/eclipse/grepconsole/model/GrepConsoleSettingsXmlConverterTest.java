/*
 * Checks GrepConsoleSettingsXmlConverter and the settings clone. The round trip must keep every
 * style attribute, defaults must be left out when writing and assumed when reading, and foreign or
 * broken documents must be handled. A clone must share no expression, style or colour with its
 * source. Two small builders create the data inline for each test.
 */
package com.weldevel.eclipse.grepconsole.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;
import org.junit.Test;
import org.xml.sax.SAXException;

public class GrepConsoleSettingsXmlConverterTest {

	/**
	 * Passing no styles gives an expression with an empty style list, as the round trip's second
	 * expression shows.
	 */
	private static GrepExpression expression(String name, String grepExpression, boolean enabled, GrepStyle... styles) {
		GrepExpression expression = new GrepExpression();
		expression.setName(name);
		expression.setGrepExpression(grepExpression);
		expression.setEnabled(enabled);
		expression.setStyles(Arrays.asList(styles));
		return expression;
	}

	/**
	 * Expressions are added in argument order, which is the order the converter reads back.
	 */
	private static GrepConsoleSettings settings(GrepExpression... expressions) {
		GrepConsoleSettings settings = new GrepConsoleSettings();
		for (GrepExpression expression : expressions) {
			settings.addExpression(expression);
		}
		return settings;
	}

	@Test
	public void roundTripKeepsEveryAttribute() throws Exception {
		// Bold and italic are OR-ed into one font style, and the same combination must come back.
		GrepStyle full = new GrepStyle(new RGB(1, 2, 3), new RGB(4, 5, 6), SWT.BOLD | SWT.ITALIC);
		full.setUnderline(true);
		full.setUnderlineColor(new RGB(7, 8, 9));
		full.setStrikeout(true);
		full.setStrikeoutColor(new RGB(10, 11, 12));
		full.setBorder(true);
		full.setBorderColor(new RGB(13, 14, 15));
		// A negative rise checks that the sign survives the text form.
		full.setRise(-3);
		// The second style is all defaults, and the second expression has no name and no styles,
		// so absent values must stay absent.
		GrepConsoleSettings settings = settings(expression("errors", "ERROR.*", false, full, new GrepStyle()),
				expression(null, "WARN", true));

		GrepConsoleSettings read = GrepConsoleSettingsXmlConverter.xmlStringToSettings(
				GrepConsoleSettingsXmlConverter.settingsToXmlString(settings));

		assertEquals(2, read.getExpressions().size());
		GrepExpression first = read.getExpressions().get(0);
		assertEquals("errors", first.getName());
		assertEquals("ERROR.*", first.getGrepExpression());
		assertFalse(first.isEnabled());
		assertEquals(2, first.getStyles().size());
		GrepStyle style = first.getStyles().get(0);
		assertEquals(SWT.BOLD | SWT.ITALIC, style.getFontStyle());
		assertEquals(new RGB(1, 2, 3), style.getForeground());
		assertEquals(new RGB(4, 5, 6), style.getBackground());
		assertTrue(style.isUnderline());
		assertEquals(new RGB(7, 8, 9), style.getUnderlineColor());
		assertTrue(style.isStrikeout());
		assertEquals(new RGB(10, 11, 12), style.getStrikeoutColor());
		assertTrue(style.isBorder());
		assertEquals(new RGB(13, 14, 15), style.getBorderColor());
		assertEquals(-3, style.getRise());
		GrepExpression second = read.getExpressions().get(1);
		assertNull(second.getName());
		assertEquals("WARN", second.getGrepExpression());
		assertTrue(second.isEnabled());
		// A missing style list reads back as an empty list, not null.
		assertTrue(second.getStyles().isEmpty());
	}

	@Test
	public void defaultsAreLeftOutAndFlagsKeptApart() throws Exception {
		// Only the effect colours are set here. Their flags stay off, and the foreground and
		// background stay null.
		GrepStyle colorsWithoutEffects = new GrepStyle(null, null, SWT.BOLD);
		colorsWithoutEffects.setUnderlineColor(new RGB(1, 1, 1));
		colorsWithoutEffects.setStrikeoutColor(new RGB(2, 2, 2));
		colorsWithoutEffects.setBorderColor(new RGB(3, 3, 3));
		String xml = GrepConsoleSettingsXmlConverter.settingsToXmlString(
				settings(expression(null, "x", true, new GrepStyle(), colorsWithoutEffects)));

		// Only non-default values are written. Enabled true, the null name, and colours whose flag
		// is off are all omitted, a default style becomes an empty element, and bold gets its own
		// attribute.
		assertTrue(xml, xml.endsWith("<expressions><expression grepExpression=\"x\"><style/><style bold=\"true\"/></expression></expressions>"));

		GrepConsoleSettings read = GrepConsoleSettingsXmlConverter.xmlStringToSettings(
				"<expressions><expression><style italic='true'/><style bold='true' italic='true'/></expression></expressions>");
		GrepExpression expression = read.getExpressions().get(0);
		assertTrue(expression.isEnabled());
		assertEquals(SWT.ITALIC, expression.getStyles().get(0).getFontStyle());
		assertEquals(SWT.BOLD | SWT.ITALIC, expression.getStyles().get(1).getFontStyle());
	}

	@Test
	public void foreignOrBrokenDocuments() throws Exception {
		// A root other than expressions gives empty settings instead of an error.
		assertTrue(GrepConsoleSettingsXmlConverter.xmlStringToSettings(
				"<settings><expression grepExpression='x'/></settings>").getExpressions().isEmpty());
		try {
			// rise is parsed as a plain number, so text there fails the whole read with
			// NumberFormatException.
			GrepConsoleSettingsXmlConverter.xmlStringToSettings("<expressions><expression><style rise='up'/></expression></expressions>");
			fail("a non-numeric rise was read");
		} catch (NumberFormatException expected) {
		}
		try {
			// A document with a DOCTYPE is refused with a SAXException, so the entity e is never
			// expanded.
			GrepConsoleSettingsXmlConverter.xmlStringToSettings(
					"<!DOCTYPE expressions [<!ENTITY e 'x'>]><expressions><expression grepExpression='&e;'/></expressions>");
			fail("a document with a DOCTYPE was read");
		} catch (SAXException expected) {
		}
	}

	@Test
	public void clonesShareNoExpressionOrStyle() {
		GrepStyle style = new GrepStyle(new RGB(1, 2, 3), null, SWT.NORMAL);
		GrepConsoleSettings settings = settings(expression("a", "a", true, style));

		GrepConsoleSettings clone = settings.clone();
		GrepExpression expression = clone.getExpressions().get(0);
		expression.setName("b");
		expression.getStyles().get(0).setRise(2);
		// RGB fields are public, so the clone's colour object itself is changed. The source keeps
		// 1,2,3 only because GrepStyle copies colours.
		expression.getStyles().get(0).getForeground().red = 9;

		GrepExpression source = settings.getExpressions().get(0);
		assertEquals("a", source.getName());
		// style is the very object the source holds, so it is checked directly.
		assertEquals(0, style.getRise());
		assertEquals(new RGB(1, 2, 3), style.getForeground());
	}
}
