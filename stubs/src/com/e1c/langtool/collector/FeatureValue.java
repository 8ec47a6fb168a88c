// Stand-in for the host installation's bundle that supplies this type (see README).
package com.e1c.langtool.collector;

import com.e1c.langtool.ContextTranslationKey;
import com.e1c.langtool.settings.FeatureSettings;

import java.util.Objects;

/**
 * A collected string: its dotted path in the source, its source text and its kind. It is its own
 * context key, so it equals the keys that storage events carry.
 */
public class FeatureValue
    implements ContextTranslationKey
{
    private final String resource;
    private final String path;
    private final String value;
    private final FeatureSettings settings;
    private final boolean computed;
    private final boolean unknown;

    public FeatureValue(String resource, String path, String value, FeatureSettings settings, boolean computed,
        boolean unknown)
    {
        this.resource = resource;
        this.path = path;
        this.value = value;
        this.settings = settings;
        this.computed = computed;
        this.unknown = unknown;
    }

    /** @return the name of the source the value was collected from */
    public String getResource()
    {
        return resource;
    }

    /** @return the dotted path, such as {@code Catalog.Products.Synonym} */
    public String getPath()
    {
        return path;
    }

    public ContextTranslationKey getContextKey()
    {
        return this;
    }

    @Override
    public String getValue()
    {
        return value;
    }

    @Override
    public FeatureSettings getFeatureSettings()
    {
        return settings;
    }

    public boolean isComputedValue()
    {
        return computed;
    }

    public boolean isUnknown()
    {
        return unknown;
    }

    @Override
    public boolean equals(Object obj)
    {
        return obj instanceof FeatureValue && path.equals(((FeatureValue)obj).path)
            && Objects.equals(value, ((FeatureValue)obj).value);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(path, value);
    }
}
