// Stand-in for the host installation's bundle that supplies this type (see README).
package com.e1c.langtool;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;

/** A source file whose strings are collected for translation. */
public class TranslationSource
{
    private final IFile file;

    public TranslationSource(IFile file)
    {
        this.file = file;
    }

    public IFile getFile()
    {
        return file;
    }

    public IProject getProject()
    {
        return file.getProject();
    }
}
