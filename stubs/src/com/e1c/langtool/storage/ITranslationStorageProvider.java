// Stand-in for the host installation's bundle that supplies this type (see README).
package com.e1c.langtool.storage;

import com.e1c.langtool.ContextTranslationKey;
import com.e1c.langtool.TranslationKey;
import com.e1c.langtool.collector.FeatureValue;
import com.e1c.langtool.platform.TranslateLanguage;

/** The kinds of translation storages. */
public interface ITranslationStorageProvider
{
    /** A storage segment of a project. */
    interface Storage
    {
        /** Kinds of storages a reader searches. */
        enum Type
        {
            COMMON
        }

        StorageID getId();

        String getTranslation(FeatureValue value, TranslateLanguage language);

        /** Writes the translation; {@code notify} tells the value changed listeners. */
        void setTranslation(FeatureValue value, TranslateLanguage language, String translation, boolean notify);

        void addValueChangedListener(IStorageValueChangedListener listener);

        void removeValueChangedListener(IStorageValueChangedListener listener);
    }

    /** A storage keyed by context. */
    interface ContextStorage
        extends Storage
    {
        void setTranslation(ContextTranslationKey key, TranslateLanguage language, String translation, boolean notify);
    }

    /** A storage keyed by source text. */
    interface DictionaryStorage
        extends Storage
    {
        void setTranslation(TranslationKey key, TranslateLanguage language, String translation, boolean notify);
    }
}
