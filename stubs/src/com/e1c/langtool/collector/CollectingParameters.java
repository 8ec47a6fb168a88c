// Stand-in for the host installation's bundle that supplies this type (see README).
package com.e1c.langtool.collector;

import com.e1c.langtool.platform.TranslateLanguage;

import java.util.Set;

/** Collecting parameters, made with {@link #builder()}. */
public final class CollectingParameters
    implements ICollectingParameters
{
    private boolean model;
    private boolean iface;
    private boolean computed;

    private CollectingParameters()
    {
    }

    public static Builder builder()
    {
        return new Builder();
    }

    @Override
    public boolean isCollectModel()
    {
        return model;
    }

    @Override
    public boolean isCollectInterface()
    {
        return iface;
    }

    @Override
    public boolean isCollectComputedStrings()
    {
        return computed;
    }

    /**
     * Builder of {@link CollectingParameters}. The stand-in's sources have no child objects, it keeps
     * no cache and its values do not depend on the languages, so those settings only return the
     * builder.
     */
    public static final class Builder
    {
        private final CollectingParameters result = new CollectingParameters();

        public Builder collectChildObjects()
        {
            return this;
        }

        public Builder collectModel()
        {
            result.model = true;
            return this;
        }

        public Builder collectInterface()
        {
            result.iface = true;
            return this;
        }

        public Builder collectComputedStrings()
        {
            result.computed = true;
            return this;
        }

        public Builder enableCache()
        {
            return this;
        }

        public Builder setLanguages(Set<TranslateLanguage> languages)
        {
            return this;
        }

        public ICollectingParameters build()
        {
            return result;
        }
    }
}
