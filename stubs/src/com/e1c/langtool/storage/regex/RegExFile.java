// Stand-in for the host installation's bundle that supplies this type (see README).
package com.e1c.langtool.storage.regex;

import com.e1c.langtool.storage.regex.model.RegExItem;
import com.e1c.langtool.storage.regex.model.RegExSettings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/** A regular-expression dictionary file of one language. */
public abstract class RegExFile
{
    protected final String languageCode;
    protected final IFile file;
    protected final String storageId;
    protected RegExSettings data;
    protected final List<RegExItem> items = new ArrayList<>();
    private boolean dirty;

    protected RegExFile(String languageCode, IFile file, String storageId)
    {
        this.languageCode = languageCode;
        this.file = file;
        this.storageId = storageId;
        this.data = new RegExSettings(languageCode);
    }

    /** Reads the file; a missing file gives an empty one. */
    public abstract void load()
        throws CoreException;

    /** Creates or overwrites the file and clears the dirty flag. */
    public abstract void save(IProgressMonitor monitor)
        throws IOException;

    /** @return the live item list */
    public List<RegExItem> getItems()
    {
        return items;
    }

    public RegExSettings getData()
    {
        return data;
    }

    public IFile getFile()
    {
        return file;
    }

    public boolean isDirty()
    {
        return dirty;
    }

    public void markDirty()
    {
        dirty = true;
    }

    protected void clearDirty()
    {
        dirty = false;
    }
}
