// Stand-in for the host installation's bundle that supplies this type (see README).
package com.e1c.langtool.storage;

/** The id of a storage segment of a project; equal by value. */
public class StorageID
{
    private final String id;

    public StorageID(String id)
    {
        this.id = id;
    }

    @Override
    public boolean equals(Object obj)
    {
        return obj instanceof StorageID && id.equals(((StorageID)obj).id);
    }

    @Override
    public int hashCode()
    {
        return id.hashCode();
    }

    @Override
    public String toString()
    {
        return id;
    }
}
