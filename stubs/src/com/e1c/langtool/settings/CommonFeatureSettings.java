// Stand-in for the host installation's bundle that supplies this type (see README).
package com.e1c.langtool.settings;

import java.util.Objects;

/** Feature settings of a named feature; equal by value. */
public class CommonFeatureSettings
    implements FeatureSettings
{
    private final String feature;
    private final boolean iface;
    private final boolean unique;
    private final boolean camelCase;

    public CommonFeatureSettings(String feature, boolean iface, boolean unique, boolean camelCase)
    {
        this.feature = feature;
        this.iface = iface;
        this.unique = unique;
        this.camelCase = camelCase;
    }

    @Override
    public boolean isInterface()
    {
        return iface;
    }

    @Override
    public boolean isUnique()
    {
        return unique;
    }

    @Override
    public boolean isCamelCase()
    {
        return camelCase;
    }

    @Override
    public boolean equals(Object obj)
    {
        return obj instanceof CommonFeatureSettings && Objects.equals(feature, ((CommonFeatureSettings)obj).feature)
            && iface == ((CommonFeatureSettings)obj).iface && unique == ((CommonFeatureSettings)obj).unique
            && camelCase == ((CommonFeatureSettings)obj).camelCase;
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(feature, iface);
    }

    /** Builder of model or interface settings of a feature. */
    public static class Builder
    {
        private String feature;
        private boolean iface;

        public Builder setFeature(String feature)
        {
            this.feature = feature;
            return this;
        }

        public Builder setModel()
        {
            iface = false;
            return this;
        }

        public Builder setInterface()
        {
            iface = true;
            return this;
        }

        public FeatureSettings build()
        {
            return new CommonFeatureSettings(feature, iface, false, false);
        }
    }
}
