/*
 * Stand-in of the Eclipse workbench's plug-in base class, for running the plug-in here without the
 * workbench. It holds only what the Activator calls; its preference store is a JFace
 * PreferenceStore kept in the file that the system property "preferences.file" names.
 */
package org.eclipse.ui.plugin;

import java.io.File;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.osgi.framework.BundleContext;

public abstract class AbstractUIPlugin {

	private PreferenceStore preferenceStore;

	public AbstractUIPlugin() {
	}

	/**
	 * An empty body, so a null context is accepted. The workbench's own start reads the bundle
	 * from the context.
	 */
	public void start(BundleContext context) throws Exception {
	}

	public void stop(BundleContext context) throws Exception {
		if (preferenceStore != null) {
			preferenceStore.save();
		}
	}

	public IPreferenceStore getPreferenceStore() {
		if (preferenceStore == null) {
			String file = System.getProperty("preferences.file", "target/preferences.properties");
			preferenceStore = new PreferenceStore(file);
			try {
				if (new File(file).exists()) {
					preferenceStore.load();
				}
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		return preferenceStore;
	}
}
