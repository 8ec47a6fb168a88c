// Stand-in for the host installation's bundle that supplies this type (see README).
package com.e1c.langtool.storage;

import com.e1c.langtool.TranslationKey;
import com.e1c.langtool.platform.TranslateLanguage;

/** A translation written to a storage. */
public class StorageValueChangeEvent
{
    private final StorageID storageID;
    private final TranslationKey translationKey;
    private final TranslateLanguage language;
    private final String newTranslation;

    public StorageValueChangeEvent(StorageID storageID, TranslationKey translationKey, TranslateLanguage language,
        String newTranslation)
    {
        this.storageID = storageID;
        this.translationKey = translationKey;
        this.language = language;
        this.newTranslation = newTranslation;
    }

    public StorageID getStorageID()
    {
        return storageID;
    }

    public TranslationKey getTranslationKey()
    {
        return translationKey;
    }

    public TranslateLanguage getLanguage()
    {
        return language;
    }

    public String getNewTranslation()
    {
        return newTranslation;
    }
}
