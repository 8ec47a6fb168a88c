// Stand-in for the host installation's bundle that supplies this type (see README).
package com.e1c.langtool.internal.standin;

import com.e1c.langtool.TranslationSource;
import com.e1c.langtool.TranslationUtils;
import com.e1c.langtool.collector.FeatureValue;
import com.e1c.langtool.collector.ICollectingParameters;
import com.e1c.langtool.collector.IFeatureValueCollectingService;
import com.e1c.langtool.settings.CommonFeatureSettings;
import com.e1c.langtool.settings.FeatureSettings;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.function.BiConsumer;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.yaml.snakeyaml.Yaml;

/**
 * Collects the strings of a translation source: a YAML file with one map per kind,
 * {@code model:}, {@code interface:}, {@code computed:} and {@code names:}, each from a dotted path
 * to its source text. Values of any other kind are unknown.
 */
public class CollectingService
    implements IFeatureValueCollectingService
{
    private static final FeatureSettings MODEL = new CommonFeatureSettings("model", false, false, false); //$NON-NLS-1$
    private static final FeatureSettings INTERFACE = new CommonFeatureSettings("interface", true, false, false); //$NON-NLS-1$
    private static final FeatureSettings NAMES = new CommonFeatureSettings("name", false, true, true); //$NON-NLS-1$

    @Override
    public boolean hasCollector(Object input)
    {
        return TranslationUtils.getTranslationSource(input) != null;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void forEachCollected(TranslationSource source, ICollectingParameters parameters, IProgressMonitor monitor,
        BiConsumer<Object, FeatureValue> callback)
    {
        Map<String, Map<String, Object>> kinds;
        try (InputStream in = source.getFile().getContents(true))
        {
            kinds = new Yaml().load(in);
        }
        catch (IOException | CoreException e)
        {
            throw new IllegalStateException(e);
        }
        if (kinds == null)
            return;
        for (Map.Entry<String, Map<String, Object>> kind : kinds.entrySet())
        {
            String name = kind.getKey();
            boolean iface = "interface".equals(name); //$NON-NLS-1$
            boolean computed = "computed".equals(name); //$NON-NLS-1$
            boolean known = iface || computed || "model".equals(name) || "names".equals(name); //$NON-NLS-1$ //$NON-NLS-2$
            if (iface ? !parameters.isCollectInterface()
                : computed ? !parameters.isCollectComputedStrings() : !parameters.isCollectModel())
                continue;
            FeatureSettings settings = iface ? INTERFACE : "names".equals(name) ? NAMES : MODEL; //$NON-NLS-1$
            for (Map.Entry<String, Object> string : kind.getValue().entrySet())
            {
                if (monitor.isCanceled())
                    return;
                String path = string.getKey();
                callback.accept(path.split("\\.")[0], new FeatureValue(source.getFile().getName(), path, //$NON-NLS-1$
                    String.valueOf(string.getValue()), settings, computed, !known));
            }
        }
    }
}
