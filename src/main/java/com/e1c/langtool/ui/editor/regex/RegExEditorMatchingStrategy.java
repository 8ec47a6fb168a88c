/*
 * Lets the workbench reuse an open regular expression editor only when that editor's input equals
 * the requested input. A null input, an unequal input, or an editor whose input can't be restored
 * yields false, so the workbench opens a new editor.
 */
package com.e1c.langtool.ui.editor.regex;

import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorMatchingStrategy;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.PartInitException;

public class RegExEditorMatchingStrategy implements IEditorMatchingStrategy {

	public RegExEditorMatchingStrategy() {
	}

	@Override
	public boolean matches(IEditorReference editorRef, IEditorInput input) {
		try {
			if (input == null || !input.equals(editorRef.getEditorInput())) {
				return false;
			} else {
				return true;
			}
		} catch (PartInitException e) {
			return false;
		}
	}

}
