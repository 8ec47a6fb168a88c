/*
 * Localized strings for the editor preference page, filled by NLS from this package's messages
 * bundle when the class is first loaded; each public static field is bound to the bundle key that
 * has exactly the same name.
 */
package com.e1c.langtool.ui.editor.preferences;

import org.eclipse.osgi.util.NLS;

final class Messages extends NLS {

	private static final String BUNDLE_NAME = "com.e1c.langtool.ui.editor.preferences.messages"; //$NON-NLS-1$

	private Messages() {
	}

	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	public static String EditorPreferencePage_Key_tree_is_expanded_by_default;
	public static String EditorPreferencePage_Key_tree_is_hierarchical_by_default;
	public static String EditorPreferencePage_Minimum_editor_height;
	public static String EditorPreferencePage_The_Minimum_editor_height_field_must_be_numeric;
}
