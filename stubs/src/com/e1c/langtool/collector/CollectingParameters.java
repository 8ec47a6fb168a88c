// Stand-in for the host installation's bundle that supplies this type (see README).
package com.e1c.langtool.collector;

import com.e1c.langtool.platform.TranslateLanguage;

import java.util.Set;

/** Collecting parameters, made with {@link #builder()}. */
public final class CollectingParameters
    implements ICollectingParameters
{
    private boolean childObjects;
    private boolean model;
    private boolean iface;
    private boolean computed;
    private boolean cache;
    private Set<TranslateLanguage> languages;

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

    @Override
    public String toString()
    {
        return "childObjects=" + childObjects + ", model=" + model + ", interface=" + iface + ", computed=" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            + computed + ", cache=" + cache + ", languages=" + languages; //$NON-NLS-1$ //$NON-NLS-2$
    }

    /** Builder of {@link CollectingParameters}. */
    public static final class Builder
    {
        private final CollectingParameters result = new CollectingParameters();

        public Builder collectChildObjects()
        {
            result.childObjects = true;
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
            result.cache = true;
            return this;
        }

        public Builder setLanguages(Set<TranslateLanguage> languages)
        {
            result.languages = languages;
            return this;
        }

        public ICollectingParameters build()
        {
            return result;
        }
    }
}
