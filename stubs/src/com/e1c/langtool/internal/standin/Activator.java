// Stand-in for the host installation's bundle that supplies this type (see README).
package com.e1c.langtool.internal.standin;

import com.e1c.langtool.collector.IFeatureValueCollectingService;
import com.e1c.langtool.platform.ITranslatingProjectManager;
import com.e1c.langtool.storage.IStorageSettingsManager;
import com.e1c.langtool.storage.ITranslationStorageManager;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/** Registers the four translation services. */
public class Activator
    implements BundleActivator
{
    public static final String BUNDLE_ID = "com.e1c.langtool.standin"; //$NON-NLS-1$

    @Override
    public void start(BundleContext context)
    {
        ProjectManager projectManager = new ProjectManager();
        StorageSettingsManager settingsManager = new StorageSettingsManager();
        context.registerService(ITranslatingProjectManager.class, projectManager, null);
        context.registerService(IStorageSettingsManager.class, settingsManager, null);
        // The storage manager gets the same settings manager instance that is registered just
        // above, so both services read one set of settings.
        context.registerService(ITranslationStorageManager.class, new StorageManager(settingsManager), null);
        context.registerService(IFeatureValueCollectingService.class, new CollectingService(), null);
    }

    @Override
    public void stop(BundleContext context)
    {
        // services are unregistered by the framework
    }
}
