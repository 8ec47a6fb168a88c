// Stand-in for the host installation's bundle that supplies this type (see README).
package com.e1c.langtool.storage.model;

/** A dictionary segment: one file per language at {@code <filePath>_<code>.<fileExtension>}. */
public class DictionaryStorageSettings
    extends ResourceStorageSettings
{
    private String format;
    private String filePath;

    public String getFormat()
    {
        return format;
    }

    public void setFormat(String format)
    {
        this.format = format;
    }

    public String getFilePath()
    {
        return filePath;
    }

    public void setFilePath(String filePath)
    {
        this.filePath = filePath;
    }
}
