// Stand-in for the host installation's bundle that supplies this type (see README).
package com.e1c.langtool.ui;

import com.e1c.langtool.collector.FeatureValue;
import com.e1c.langtool.platform.TranslateLanguage;

/** Where edited translations go. */
public interface TranslationEditingContext
{
    void setTranslation(FeatureValue value, TranslateLanguage language, String translation);
}
