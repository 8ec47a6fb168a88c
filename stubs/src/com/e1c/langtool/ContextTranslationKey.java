// Stand-in for the host installation's bundle that supplies this type (see README).
package com.e1c.langtool;

import com.e1c.langtool.settings.FeatureSettings;

/** A key of a string in its context: the settings of its feature and its source text. */
public interface ContextTranslationKey
    extends TranslationKey
{
    FeatureSettings getFeatureSettings();

    String getValue();
}
