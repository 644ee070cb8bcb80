/*
 * Restarts the plug-in against a fresh preferences file to check persistence. Settings written by
 * one Activator must come back unchanged from a new instance after a stop and start. The
 * comparison is done on the converter's XML text.
 */
package com.weldevel.eclipse.grepconsole;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.weldevel.eclipse.grepconsole.model.GrepConsoleSettings;
import com.weldevel.eclipse.grepconsole.model.GrepConsoleSettingsXmlConverter;

import java.io.File;

import org.junit.Test;

public class ActivatorTest {

	@Test
	public void settingsAreKeptAcrossRestarts() throws Exception {
		File file = File.createTempFile("preferences", ".properties");
		// Deleted at once so the first Activator finds no file and starts with empty settings. The
		// file only reappears when stop saves the store.
		file.delete();
		file.deleteOnExit();
		System.setProperty("preferences.file", file.getPath());

		Activator activator = new Activator();
		activator.start(null);
		assertTrue(activator.getSettings().getExpressions().isEmpty());
		String xml = "<expressions><expression enabled=\"false\" grepExpression=\"b.*\" name=\"b\"><style bold=\"true\" foreground=\"1,2,3\" rise=\"2\"/></expression>"
				+ "<expression grepExpression=\"a\"/></expressions>";
		activator.setSettings(GrepConsoleSettingsXmlConverter.xmlStringToSettings(xml));
		activator.stop(null);
		// stop must clear the static instance, or getDefault would hand out a stopped plug-in.
		assertNull(Activator.getDefault());

		activator = new Activator();
		activator.start(null);
		assertSame(activator, Activator.getDefault());
		GrepConsoleSettings settings = Activator.getDefault().getSettings();
		// endsWith ignores whatever the converter writes before the root element. It still
		// requires the same attributes in the same order, with the defaults omitted, after the
		// round trip.
		assertTrue(GrepConsoleSettingsXmlConverter.settingsToXmlString(settings).endsWith(xml));
		activator.stop(null);
	}
}
