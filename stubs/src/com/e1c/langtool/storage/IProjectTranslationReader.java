// Stand-in for the host installation's bundle that supplies this type (see README).
package com.e1c.langtool.storage;

import com.e1c.langtool.TranslationKey;
import com.e1c.langtool.platform.TranslateLanguage;

/** Reads stored translations of a project. */
public interface IProjectTranslationReader
{
    /** @return the first translation of the key found in storages of the given types, or null */
    String getStoredTranslation(TranslationKey key, TranslateLanguage language,
        ITranslationStorageProvider.Storage.Type... types);
}
