// Stand-in for the host installation's bundle that supplies this type (see README).
package com.e1c.langtool.internal.standin;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.graphics.Image;
import org.osgi.framework.FrameworkUtil;

/** Images of this bundle's icons folder, kept in the JFace image registry. */
public final class Images
{
    private Images()
    {
    }

    /** @return the image of {@code /icons/<path>} registered under the key */
    public static Image get(String key, String path)
    {
        ImageRegistry registry = JFaceResources.getImageRegistry();
        if (registry.getDescriptor(key) == null)
            registry.put(key,
                ImageDescriptor.createFromURL(FrameworkUtil.getBundle(Images.class).getEntry("/icons/" + path))); //$NON-NLS-1$
        return registry.get(key);
    }
}
