// Stand-in for the host installation's bundle that supplies this type (see README).
package com.e1c.langtool;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.Adapters;

/** Translation helpers. */
public final class TranslationUtils
{
    /** The file extension of translation sources, YAML maps of strings per kind. */
    public static final String SOURCE_EXTENSION = "strings"; //$NON-NLS-1$

    private TranslationUtils()
    {
    }

    /**
     * @return the translation source of an input that adapts to a {@code *.strings} file, else null
     */
    public static TranslationSource getTranslationSource(Object input)
    {
        IFile file = Adapters.adapt(input, IFile.class);
        if (file == null || !SOURCE_EXTENSION.equals(file.getFileExtension()))
            return null;
        return new TranslationSource(file);
    }
}
