// Stand-in for the host installation's bundle that supplies this type (see README).
package com.e1c.langtool.storage.model;

/** A segment keyed by context. */
public class ContextStorageSettings
    extends ResourceStorageSettings
{
}
