/*
 * Configures the bundle's Guice injector, which the extension factory uses. The four service
 * interfaces are bound with toService rather than to local implementations, so classes such as the
 * wizard receive the project and storage managers by injection. The plugin passed to the
 * constructor is handed to the base module.
 */
package com.e1c.langtool.ui.internal.editor;

import com._1c.g5.wiring.AbstractServiceAwareModule;
import com.e1c.langtool.collector.IFeatureValueCollectingService;
import com.e1c.langtool.platform.ITranslatingProjectManager;
import com.e1c.langtool.storage.IStorageSettingsManager;
import com.e1c.langtool.storage.ITranslationStorageManager;

import org.eclipse.core.runtime.Plugin;

/**
 * The UI module
 */
public class UiModule
    extends AbstractServiceAwareModule
{
    /**
     * @param bundle the current bundle
     */
    public UiModule(Plugin bundle)
    {
        super(bundle);
    }

    @Override
    protected void doConfigure()
    {
        bind(IFeatureValueCollectingService.class).toService();
        bind(ITranslatingProjectManager.class).toService();
        bind(IStorageSettingsManager.class).toService();
        bind(ITranslationStorageManager.class).toService();
    }
}
