// Stand-in for the host installation's bundle that supplies this type (see README).
package com.e1c.langtool.collector;

import com.e1c.langtool.TranslationSource;

import java.util.function.BiConsumer;

import org.eclipse.core.runtime.IProgressMonitor;

/** OSGi service that collects the translatable strings of a source. */
public interface IFeatureValueCollectingService
{
    /** @return whether a collector reads this input */
    boolean hasCollector(Object input);

    /** Calls back once per collected value with its source object (the top path segment). */
    void forEachCollected(TranslationSource source, ICollectingParameters parameters, IProgressMonitor monitor,
        BiConsumer<Object, FeatureValue> callback);
}
