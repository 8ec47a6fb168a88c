// Stand-in for the host installation's bundle that supplies this type (see README).
package com.e1c.langtool.storage.model;

/** Settings of a storage segment. */
public abstract class StorageSettings
{
}
