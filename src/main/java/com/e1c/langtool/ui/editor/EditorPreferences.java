/*
 * Gives static access to the editor plugin's preference store for three settings: minimum height,
 * and whether the key tree is expanded and hierarchical.
 */
package com.e1c.langtool.ui.editor;

import com.e1c.langtool.ui.internal.editor.EditorPlugin;

import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Предпочтения редактора
 *
 */
public class EditorPreferences {

    public static final String MIN_HEIGHT = "minHeight";//$NON-NLS-1$
    public static final String KEY_TREE_EXPANDED = "keyTreeExpanded";//$NON-NLS-1$
    public static final String KEY_TREE_HIERARCHICAL = "keyTreeHierarchical";//$NON-NLS-1$

    private static final IPreferenceStore PREFS;
    static {
        // The store is looked up once, when the class is initialized, so the plugin must already
        // be running by then. Each getter then reads the current value from the store.
        PREFS = EditorPlugin.getDefault().getPreferenceStore();
    }

    public static int getMinHeight() {
        // IPreferenceStore returns 0 here, or false for the boolean getters, when neither a value
        // nor a default is set.
        return PREFS.getInt(MIN_HEIGHT);
    }

    public static boolean getKeyTreeExpanded() {
        return PREFS.getBoolean(KEY_TREE_EXPANDED);
    }

    public static boolean getKeyTreeHierarchical() {
        return PREFS.getBoolean(KEY_TREE_HIERARCHICAL);
    }
}
