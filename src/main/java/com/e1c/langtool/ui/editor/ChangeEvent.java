/*
 * Carries a single translation change from StorageMediator to its listeners. An event with every
 * field null stands for a bulk change, sent when the storage is switched or after a save, and
 * means listeners should reload everything.
 */
package com.e1c.langtool.ui.editor;

import com.e1c.langtool.TranslationKey;
import com.e1c.langtool.platform.TranslateLanguage;

public class ChangeEvent {
    private final TranslationKey translationKey;
    private final TranslateLanguage language;
    /**
     * This can be null even when a key is set, because the mediator passes the caller's original
     * text, not the empty string it stores.
     */
    private final String translation;

    public ChangeEvent(TranslationKey translationKey, TranslateLanguage language, String translation) {
        this.translationKey = translationKey;
        this.language = language;
        this.translation = translation;
    }

    public TranslationKey getTranslationKey() {
        return translationKey;
    }

    public TranslateLanguage getLanguage() {
        return language;
    }

    public String getTranslation() {
        return translation;
    }
}
