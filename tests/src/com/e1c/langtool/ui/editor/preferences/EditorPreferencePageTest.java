/*
 * Opens the editor preference page in a real preference dialog and checks three things: the
 * defaults it shows, that it refuses a minimum height containing a non-digit, and that OK writes
 * the values that EditorPreferences then reads back. The dialog is opened without blocking, so the
 * test keeps running and drives the widgets by firing SWT events itself. After each test,
 * restoreDefaults puts the three keys it may change back to their defaults.
 */
package com.e1c.langtool.ui.editor.preferences;

import static com.e1c.langtool.ui.editor.Workbench.button;
import static com.e1c.langtool.ui.editor.Workbench.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.e1c.langtool.ui.editor.EditorPreferences;
import com.e1c.langtool.ui.internal.editor.EditorPlugin;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class EditorPreferencePageTest
{
    private static final String PAGE_ID = "com.e1c.langtool.ui.editor.preferences.EditorPreferencePage";

    @AfterEach
    void restoreDefaults()
    {
        IPreferenceStore store = EditorPlugin.getDefault().getPreferenceStore();
        // Pressing OK writes these keys into the plugin's store, which outlives a single test, so
        // a later run would otherwise start from 95 and an unchecked hierarchical box instead of
        // the defaults.
        for (String key : new String[] { EditorPreferences.KEY_TREE_HIERARCHICAL, EditorPreferences.KEY_TREE_EXPANDED,
            EditorPreferences.MIN_HEIGHT })
            store.setToDefault(key);
    }

    @Test
    void pageShowsDefaultsRefusesNonDigitsAndStoresOnOk()
    {
        PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(
            PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), PAGE_ID, null, null);
        // Without this, open() would not return until the dialog closed, and the test could never
        // reach the widgets.
        dialog.setBlockOnOpen(false);
        dialog.open();
        EditorPreferencePage page = (EditorPreferencePage)dialog.getSelectedPage();
        Control control = page.getControl();
        // Widgets are found by their order in the page; the assertions below show that Button 0 is
        // the hierarchical option and Button 1 is the expanded option.
        Button hierarchical = find(control, Button.class, 0);
        Text height = find(control, Text.class, 0);
        assertTrue(hierarchical.getSelection());
        assertTrue(find(control, Button.class, 1).getSelection());
        assertEquals("80", height.getText());

        // A letter anywhere makes the field invalid, and the page reports the numeric-field
        // message until the text is all digits again, as "95" is.
        type(height, "8a");
        assertEquals(Messages.EditorPreferencePage_The_Minimum_editor_height_field_must_be_numeric,
            page.getErrorMessage());
        assertFalse(page.isValid());
        type(height, "95");
        assertNull(page.getErrorMessage());
        assertTrue(page.isValid());

        hierarchical.setSelection(false);
        // The OK button is pressed by sending it a Selection event, which runs the same listeners
        // as a real click.
        button(dialog.getShell(), IDialogConstants.OK_ID).notifyListeners(SWT.Selection, new Event());
        assertEquals(95, EditorPreferences.getMinHeight());
        assertFalse(EditorPreferences.getKeyTreeHierarchical());
        // The expanded box was never touched, so its default of true is what gets stored.
        assertTrue(EditorPreferences.getKeyTreeExpanded());
    }

    private static void type(Text text, String value)
    {
        text.setText(value);
        // setText alone is not a keystroke, so a KeyUp is sent as well; any listener that reacts
        // to a released key then sees the new text, as it would with real typing.
        text.notifyListeners(SWT.KeyUp, new Event());
    }
}
