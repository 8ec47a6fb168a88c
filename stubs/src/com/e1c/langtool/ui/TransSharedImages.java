// Stand-in for the host installation's bundle that supplies this type (see README).
package com.e1c.langtool.ui;

import com.e1c.langtool.internal.standin.Images;

import org.eclipse.swt.graphics.Image;

/** Shared images of the translation UI, keyed {@code com.e1c.langtool.ui/<folder>/<file>}. */
public final class TransSharedImages
{
    private static final String PREFIX = "com.e1c.langtool.ui/"; //$NON-NLS-1$

    private TransSharedImages()
    {
    }

    public static Image getImage(String key)
    {
        return key.startsWith(PREFIX) ? Images.get(key, key.substring(PREFIX.length())) : null;
    }
}
