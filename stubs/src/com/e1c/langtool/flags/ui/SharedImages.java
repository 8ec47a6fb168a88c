// Stand-in for the host installation's bundle that supplies this type (see README).
package com.e1c.langtool.flags.ui;

import com.e1c.langtool.internal.standin.Images;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.graphics.Image;

/** Language flags; the stand-in has one flag for every language. */
public final class SharedImages
{
    private SharedImages()
    {
    }

    public static Image getLanguageFlagImage(IProject project, String languageCode)
    {
        return Images.get("com.e1c.langtool.flags.ui/flag", "obj16/flag.png"); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
