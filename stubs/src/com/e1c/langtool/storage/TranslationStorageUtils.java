// Stand-in for the host installation's bundle that supplies this type (see README).
package com.e1c.langtool.storage;

import com.e1c.langtool.platform.TranslateLanguage;
import com.e1c.langtool.storage.model.DictionaryStorageSettings;

import org.eclipse.core.runtime.IPath;

/** Storage helpers. */
public final class TranslationStorageUtils
{
    private TranslationStorageUtils()
    {
    }

    /** @return the project-relative path {@code <filePath>_<languageCode>.<fileExtension>} */
    public static IPath getDictionaryFilePath(DictionaryStorageSettings settings, TranslateLanguage language)
    {
        return IPath.fromPortableString(
            settings.getFilePath() + '_' + language.getLanguageCode() + '.' + settings.getFileExtension());
    }
}
