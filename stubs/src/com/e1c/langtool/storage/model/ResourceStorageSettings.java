// Stand-in for the host installation's bundle that supplies this type (see README).
package com.e1c.langtool.storage.model;

/** Settings of a segment kept in files. */
public abstract class ResourceStorageSettings
    extends StorageSettings
{
    private String id;
    private String presentation;
    private String fileExtension;

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getPresentation()
    {
        return presentation;
    }

    public void setPresentation(String presentation)
    {
        this.presentation = presentation;
    }

    public String getFileExtension()
    {
        return fileExtension;
    }

    public void setFileExtension(String fileExtension)
    {
        this.fileExtension = fileExtension;
    }
}
