/*
 * Adapts a file editor input to a RegExFile by wrapping the input's file in a YamlRegExFile,
 * taking the language code from the file name. The code is the last underscore-separated part of
 * the name without its extension, and any other input or adapter type yields null.
 */
package com.e1c.langtool.ui.editor.regex;

import com.e1c.langtool.common.StringUtils;
import com.e1c.langtool.storage.regex.RegExFile;
import com.e1c.langtool.storage.regex.YamlRegExFile;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.ui.IFileEditorInput;

public class FileEditorInputAdapterFactory implements IAdapterFactory {
	
	private static final String LANGUAGE_CODE_SEPARATOR = "_"; //$NON-NLS-1$
	
	@Override
	public <T> T getAdapter(Object adaptableObject, Class<T> adapterType) {
		
		if(adaptableObject instanceof IFileEditorInput && RegExFile.class.equals(adapterType)) {
			
			IFileEditorInput input = (IFileEditorInput)adaptableObject;
			IFile file = input.getFile();
			
			String languageCode = ""; //$NON-NLS-1$
			// Example: "regex_en.yaml" gives the name "regex_en", the segments ["regex", "en"] and
			// the code "en". A name without an underscore, such as "regex", yields the whole name
			// as the code, and split drops trailing empty parts, so "regex_" also yields "regex".
			String name = file.getProjectRelativePath().removeFileExtension().lastSegment();
			String[] segments = name.split(LANGUAGE_CODE_SEPARATOR);
			if(segments.length > 0 && StringUtils.isNotEmpty(segments[segments.length - 1])) {
				languageCode = segments[segments.length - 1];
			}
			
			return adapterType.cast(new YamlRegExFile(languageCode, file, "")); //$NON-NLS-1$
		}
		return null;
	}

	@Override
	public Class<?>[] getAdapterList() {
		return new Class[] {RegExFile.class};
	}

}
