/*
 * Registers default values for the three editor preference keys in the plugin's store, so reads
 * return them while nothing is saved. Both key tree options default to true and the minimum height
 * to 80, and the key strings must match those used by the preference page.
 */
package com.e1c.langtool.ui.editor.preferences;

import com.e1c.langtool.ui.internal.editor.EditorPlugin;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

public class PreferenceInitializer extends AbstractPreferenceInitializer {

	public PreferenceInitializer() {
	}

	public void initializeDefaultPreferences() {
		IPreferenceStore prefs = EditorPlugin.getDefault().getPreferenceStore();
		prefs.setDefault("keyTreeHierarchical", true); //$NON-NLS-1$
		prefs.setDefault("keyTreeExpanded", true); //$NON-NLS-1$
		prefs.setDefault("minHeight", 80); //$NON-NLS-1$
	}

}
