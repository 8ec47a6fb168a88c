// Stand-in for the host installation's bundle that supplies this type (see README).
package com.e1c.langtool.storage;

/** Told of every translation written to a storage. */
public interface IStorageValueChangedListener
{
    void changed(StorageValueChangeEvent event);
}
