package com.e1c.langtool.ui.internal.editor;

import com.google.inject.Guice;
import com.google.inject.Injector;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * Bundle activator; the static instance is set only between start and stop, so static helpers that
 * use it fail outside that window.
 */
public class EditorPlugin
    extends AbstractUIPlugin
{
    public static final String PLUGIN_ID = "com.e1c.langtool.ui.editor"; //$NON-NLS-1$
    // arbitrary types
    public static final String T_ELCL16 = "/elcl16/"; //$NON-NLS-1$
    public static final String T_OBJ16 = "/obj16/"; //$NON-NLS-1$
    public static final String T_VIEW16 = "/view16/"; //$NON-NLS-1$

    /**
     * Image keys have the form PLUGIN_ID + folder + file name; createImageDescriptorFromKey relies
     * on the PLUGIN_ID prefix to derive the icon path.
     */
    public static final String IMG_ELCL16_FLAT_MODE = PLUGIN_ID + T_ELCL16 + "flat_mode.gif"; //$NON-NLS-1$
    public static final String IMG_ELCL16_HIERARCHICAL_MODE = PLUGIN_ID + T_ELCL16
        + "hierarchical_mode.gif"; //$NON-NLS-1$
    public static final String IMG_OBJ16_GROUP = PLUGIN_ID + T_OBJ16 + "group_obj.png"; //$NON-NLS-1$
    public static final String IMG_OBJ16_INTERFACE_FEATURE = PLUGIN_ID + T_OBJ16
        + "interface_feature_obj.png"; //$NON-NLS-1$
    public static final String IMG_OBJ16_KEY_FEATURE = PLUGIN_ID + T_OBJ16 + "key_feature_obj.png"; //$NON-NLS-1$
    public static final String IMG_OBJ16_MODEL_FEATURE = PLUGIN_ID + T_OBJ16
        + "model_feature_obj.png"; //$NON-NLS-1$
    public static final String IMG_OBJ16_RESOURCE = PLUGIN_ID + T_OBJ16 + "resource_obj.png"; //$NON-NLS-1$
    public static final String IMG_OBJ16_CHECKED = PLUGIN_ID + T_OBJ16 + "checked.png"; //$NON-NLS-1$
    public static final String IMG_VIEW16_EDITOR = PLUGIN_ID + T_VIEW16 + "editor.png"; //$NON-NLS-1$
    public static final String IMG_VIEW16_MAIN_PAGE_EDITOR =
        PLUGIN_ID + T_VIEW16 + "main_page_editor.png"; //$NON-NLS-1$

    private static final String ICONS_PATH = "/icons"; //$NON-NLS-1$

    private static EditorPlugin plugin;

    /**
     * Volatile so the double-checked lazy initialization in getInjector publishes a fully built
     * injector to other threads.
     */
    private volatile Injector injector;

    public EditorPlugin()
    {}

    public static EditorPlugin getDefault()
    {
        return plugin;
    }

    /**
     * Writes information to plug-in log file.
     *
     * @param status  plug-in information, not {@code null}
     */
    public static void log(IStatus status)
    {
        // Throws NullPointerException if called while the plug-in is not started.
        plugin.getLog().log(status);
    }

    /**
     * Writes error to plug-in log file.
     *
     * @param throwable  throwable causing error, not {@code null}
     */
    public static void logError(Throwable throwable)
    {
        log(EditorPlugin.createErrorStatus(throwable.getMessage(), throwable));
    }

    /**
     * Returns correct status with {@link #PLUGIN_ID} extension id and error message.
     *
     * @param message  status message, not {@code null}
     * @param throwable  throwable causing error, {@code null} if no throwable caused status
     * @return status with error severity, never {@code null}
     */
    public static IStatus createErrorStatus(String message, Throwable throwable)
    {
        return new Status(IStatus.ERROR, PLUGIN_ID, IStatus.OK, message, throwable);
    }

    /**
     * Returns correct status with {@link #PLUGIN_ID} extension id and warning message.
     *
     * @param message  status message, not {@code null}
     * @return status with warning severity, never {@code null}
     */
    public static IStatus createWarningStatus(String message)
    {
        return new Status(IStatus.WARNING, PLUGIN_ID, IStatus.OK, message, null);
    }

    /**
     * Returns correct status with {@link #PLUGIN_ID} extension id and warning message.
     *
     * @param message  status message, not {@code null}
     * @param throwable  throwable causing warning, {@code null} if no throwable caused status
     * @return status with warning severity, never {@code null}
     */
    public static IStatus createWarningStatus(String message, Exception throwable)
    {
        return new Status(IStatus.WARNING, PLUGIN_ID, IStatus.OK, message, throwable);
    }

    @Override
    public void start(BundleContext bundleContext)
        throws Exception
    {
        super.start(bundleContext);
        // Assigned after super.start so the instance is published only once the base class is
        // initialized.
        plugin = this;
    }

    @Override
    public void stop(BundleContext bundleContext)
        throws Exception
    {
        // Cleared before super.stop so static helpers stop using the instance while it shuts down.
        plugin = null;
        super.stop(bundleContext);
    }

    /**
     * Returns active workbench page.
     *
     * @return active workbench page or null if none
     */
    public static IWorkbenchPage getActivePage()
    {
        IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        return window == null ? null : window.getActivePage();
    }

    /**
     * Returns active workbench page part.
     *
     *@return active workbench page part or null if none
     */
    public static IWorkbenchPart getActivePart()
    {
        IWorkbenchPage page = getActivePage();
        return page == null ? null : page.getActivePart();
    }

    /**
     * Fast access to the top-level injector
     *
     * @return an injector
     */
    Injector getInjector()
    {
        // Reading the volatile field once into a local avoids a second volatile read on the fast
        // path.
        Injector localInstance = injector;
        if (localInstance == null)
        {
            // Locks on the class, so concurrent first calls create the injector only once.
            synchronized (EditorPlugin.class)
            {
                localInstance = injector;
                if (localInstance == null)
                {
                    injector = localInstance = createInjector();
                }
            }
        }

        return localInstance;
    }

    /**
     * Create the top-level injector
     *
     * @return an injector
     */
    private Injector createInjector()
    {
        try
        {
            // The injector is created on first request, not at start, so service bindings resolve
            // only when first needed.
            return Guice.createInjector(new UiModule(this));
        }
        catch (Exception e)
        {
            EditorPlugin.log(
                createErrorStatus("Failed to create injector for " + getBundle().getSymbolicName(), //$NON-NLS-1$
                    e));
            // Logged and rethrown; a later call retries creation because the field stays null.
            throw new RuntimeException("Failed to create injector for " + getBundle().getSymbolicName(), e); //$NON-NLS-1$
        }
    }

    /**
     * Gets the image registered in an  image descriptor registry
     *
     * @param id the constand of image descriptor registered
     * @return the swt image
     */
    public static Image getImage(String id)
    {
        return plugin.getImageRegistry().get(id);
    }

    /**
     * Gets the image descriptor registered in an image descriptor registry
     *
     * @param id the constand of image descriptor registered
     * @return the image descriptor
     */
    public static ImageDescriptor getImageDescriptor(String id)
    {
        return plugin.getImageRegistry().getDescriptor(id);
    }

    /**
     * Called lazily by AbstractUIPlugin on the first getImageRegistry call.
     */
    @Override
    protected void initializeImageRegistry(ImageRegistry reg)
    {
        // fill in images with constants
        reg.put(IMG_ELCL16_FLAT_MODE, createImageDescriptorFromKey(IMG_ELCL16_FLAT_MODE));
        reg.put(IMG_ELCL16_HIERARCHICAL_MODE,
            createImageDescriptorFromKey(IMG_ELCL16_HIERARCHICAL_MODE));

        reg.put(IMG_OBJ16_GROUP, createImageDescriptorFromKey(IMG_OBJ16_GROUP));
        reg.put(IMG_OBJ16_INTERFACE_FEATURE,
            createImageDescriptorFromKey(IMG_OBJ16_INTERFACE_FEATURE));
        reg.put(IMG_OBJ16_KEY_FEATURE, createImageDescriptorFromKey(IMG_OBJ16_KEY_FEATURE));
        reg.put(IMG_OBJ16_MODEL_FEATURE, createImageDescriptorFromKey(IMG_OBJ16_MODEL_FEATURE));
        reg.put(IMG_OBJ16_RESOURCE, createImageDescriptorFromKey(IMG_OBJ16_RESOURCE));
        reg.put(IMG_OBJ16_CHECKED, createImageDescriptorFromKey(IMG_OBJ16_CHECKED));

        reg.put(IMG_VIEW16_EDITOR, createImageDescriptorFromKey(IMG_VIEW16_EDITOR));
        reg.put(IMG_VIEW16_MAIN_PAGE_EDITOR,
            createImageDescriptorFromKey(IMG_VIEW16_MAIN_PAGE_EDITOR));
    }

    private static ImageDescriptor createImageDescriptorFromKey(String key)
    {
        // Swaps the plug-in id prefix for the icons folder, for example
        // "com.e1c.langtool.ui.editor/obj16/group_obj.png" becomes "/icons/obj16/group_obj.png".
        String path = ICONS_PATH + key.substring(PLUGIN_ID.length());
        return imageDescriptorFromPlugin(PLUGIN_ID, path);
    }
}
