// Stand-in for the host installation's bundle that supplies this type (see README).
package com.e1c.langtool.internal.standin;

import java.io.ByteArrayInputStream;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/** Writes workspace files, creating their folders. */
public final class Files
{
    private Files()
    {
    }

    public static void write(IFile file, byte[] bytes, IProgressMonitor monitor)
        throws CoreException
    {
        if (file.exists())
        {
            file.setContents(new ByteArrayInputStream(bytes), IResource.FORCE, monitor);
            return;
        }
        createFolders(file.getParent(), monitor);
        file.create(new ByteArrayInputStream(bytes), IResource.FORCE, monitor);
    }

    private static void createFolders(IContainer container, IProgressMonitor monitor)
        throws CoreException
    {
        if (container instanceof IFolder && !container.exists())
        {
            // Outer folders are created first; the recursion stops at the project or root, which
            // are not folders.
            createFolders(container.getParent(), monitor);
            ((IFolder)container).create(true, true, monitor);
        }
    }
}
