/*
 * Builds a workbench preference page with two check boxes and one numeric text field, tied to the
 * plugin's preference store keys keyTreeHierarchical, keyTreeExpanded and minHeight.
 * createContents fills the widgets from the store that init sets, and performOk writes the widget
 * states back to the same keys. A key listener on the height field records failing fields in the
 * shared errors map and sets the page's validity and error message from that map, so the page
 * stays invalid while any field holds a non-digit character.
 */
package com.e1c.langtool.ui.editor.preferences;

import com.e1c.langtool.ui.internal.editor.EditorPlugin;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class EditorPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {
	
	/**
	 * Maps each text field that currently fails validation to its message; the page becomes valid
	 * again only when this map is empty.
	 */
	protected final Map<Text, String> errors = new HashMap<>();
	private Button keyTreeHierarchical;
	private Button keyTreeExpanded;
	private Text minHeight;

	public EditorPreferencePage() {
	}

	public void init(IWorkbench workbench) {
		setPreferenceStore(EditorPlugin.getDefault().getPreferenceStore());
	}

	protected Control createContents(Composite parent) {

		IPreferenceStore prefs = getPreferenceStore();
		Composite field = null;
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(1, false));

		// key tree hierarchical
		field = createFieldComposite(composite);
		keyTreeHierarchical = new Button(field, SWT.CHECK);
		keyTreeHierarchical.setSelection(prefs.getBoolean("keyTreeHierarchical"));
		new Label(field, SWT.NONE).setText(Messages.EditorPreferencePage_Key_tree_is_hierarchical_by_default);
		
		// key tree expanded
		field = createFieldComposite(composite);
		keyTreeExpanded = new Button(field, SWT.CHECK);
		keyTreeExpanded.setSelection(prefs.getBoolean("keyTreeExpanded"));
		new Label(field, SWT.NONE).setText(Messages.EditorPreferencePage_Key_tree_is_expanded_by_default);
		
		// min height
		field = createFieldComposite(composite);
		// The minHeight default is registered as the int 80 but is read here as a string, so the
		// field shows "80" until the user saves another value.
		new Label(field, SWT.NONE).setText(Messages.EditorPreferencePage_Minimum_editor_height);
		this.minHeight = new Text(field, SWT.BORDER);
		this.minHeight.setText(prefs.getString("minHeight"));
		// With three characters and digits only, the largest value the field can hold is 999; an
		// empty field also passes validation.
		this.minHeight.setTextLimit(3);
		GridData gd = new GridData();
		gd.widthHint = 50;
		this.minHeight.setLayoutData(gd);
		this.minHeight.addKeyListener(new IntTextValidatorKeyListener(
				Messages.EditorPreferencePage_The_Minimum_editor_height_field_must_be_numeric));

		return composite;
	}

	@Override
	public boolean performOk() {
		IPreferenceStore prefs = getPreferenceStore();
		prefs.setValue("keyTreeHierarchical", keyTreeHierarchical.getSelection());
		prefs.setValue("keyTreeExpanded", keyTreeExpanded.getSelection());
		// The height is saved as the raw text, so a cleared field is stored as an empty string
		// rather than as a number.
		prefs.setValue("minHeight", minHeight.getText());
		return super.performOk();
	}

	protected Composite createFieldComposite(Composite parent) {
		return this.createFieldComposite(parent, 0);
	}

	/**
	 * Each field gets its own two-column grid with no vertical margin or spacing, so a control and
	 * its label share one row; indent becomes the horizontal margin on both sides, and 0 gives a
	 * flush field.
	 */
	protected Composite createFieldComposite(Composite parent, int indent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.marginWidth = indent;
		gridLayout.marginHeight = 0;
		gridLayout.verticalSpacing = 0;
		composite.setLayout(gridLayout);
		return composite;
	}

	protected class IntTextValidatorKeyListener extends KeyAdapter {
		private String errMsg = null;

		public IntTextValidatorKeyListener(String errMsg) {
			this.errMsg = errMsg;
		}

		public void keyReleased(KeyEvent event) {
			Text text = (Text) event.widget;
			String value = text.getText();
			// The whole text must be digits: "120" and "" pass, and "12a" fails.
			event.doit = value.matches("^\\d*$"); //$NON-NLS-1$

			if (event.doit) {
				// Removes only this field's entry; if other fields still fail, the page stays
				// invalid and one of their messages is shown instead of this one.
				errors.remove(text);
				if (errors.isEmpty()) {
					setErrorMessage(null);
					setValid(true);
				} else {
					setErrorMessage(errors.values().iterator().next());
				}
			} else {
				errors.put(text, errMsg);
				// Marks the page invalid until every field in the map is fixed.
				setErrorMessage(errMsg);
				setValid(false);
			}
		}
	}

}
