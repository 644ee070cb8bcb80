/*
 * Acts as the bundle activator and owns the plug-in's GrepConsoleSettings. start and stop set and
 * clear a static instance, which getDefault hands out. getSettings loads the settings lazily from
 * the preference store. setSettings replaces them and writes them back at once. Both directions go
 * through GrepConsoleSettingsXmlConverter, so whatever one writes the other can read.
 */
package com.weldevel.eclipse.grepconsole;

import com.weldevel.eclipse.grepconsole.model.GrepConsoleSettings;
import com.weldevel.eclipse.grepconsole.model.GrepConsoleSettingsXmlConverter;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The plug-in's bundle activator. It holds the settings and keeps them in the preference store as
 * the converter's XML.
 */
public class Activator extends AbstractUIPlugin {

	private static final String PREF_SETTINGS = "settings";

	private static Activator plugin;
	
	private GrepConsoleSettings settings;
	
	public Activator() {
	}

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Set only after super.start succeeds, so getDefault returns null before start, after
		// stop, and when start fails.
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	public static Activator getDefault() {
		return plugin;
	}
	
	/**
	 * Read from the preference store on the first call; empty settings when nothing is stored.
	 */
	public GrepConsoleSettings getSettings() {
		if (settings == null) {
			String xml = getPreferenceStore().getString(PREF_SETTINGS);
			try {
				settings = xml.length() == 0 ? new GrepConsoleSettings() : GrepConsoleSettingsXmlConverter.xmlStringToSettings(xml);
			} catch (Exception e) {
				// Parse failures surface unchecked. settings stays null, so the next call reads
				// the store again.
				throw new RuntimeException(e);
			}
		}
		return settings;
	}
	
	/**
	 * Keeps a clone, so later changes to the given settings don't reach the plug-in.
	 */
	public void setSettings(GrepConsoleSettings settings) {
		this.settings = settings.clone();
		try {
			// The clone is serialized rather than the argument, so the stored XML matches what
			// getSettings returns.
			getPreferenceStore().setValue(PREF_SETTINGS, GrepConsoleSettingsXmlConverter.settingsToXmlString(this.settings));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
