// Stand-in for the host installation's bundle that supplies this type (see README).
package com.e1c.langtool;

import com.e1c.langtool.settings.FeatureSettings;

import java.util.Objects;

/** A dictionary key: a source text looked up with the given feature settings. */
public class DictionaryTranslationKey
    implements ContextTranslationKey
{
    private final FeatureSettings settings;
    private final String value;

    public DictionaryTranslationKey(FeatureSettings settings, String value)
    {
        this.settings = settings;
        this.value = value;
    }

    @Override
    public FeatureSettings getFeatureSettings()
    {
        return settings;
    }

    @Override
    public String getValue()
    {
        return value;
    }

    @Override
    public boolean equals(Object obj)
    {
        return obj instanceof DictionaryTranslationKey
            && Objects.equals(value, ((DictionaryTranslationKey)obj).value)
            && Objects.equals(settings, ((DictionaryTranslationKey)obj).settings);
    }

    @Override
    public int hashCode()
    {
        return Objects.hashCode(value);
    }
}
