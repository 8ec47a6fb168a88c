// Stand-in for the host installation's bundle that supplies this type (see README).
package com.e1c.langtool.storage;

import org.eclipse.core.resources.IProject;

/** OSGi service that hands out the storages of projects. */
public interface ITranslationStorageManager
{
    /** @return the one storage object of the project's segment, or null if there is no such segment */
    ITranslationStorageProvider.Storage getStorage(IProject project, StorageID id);

    IProjectTranslationReader getTranslationReader(IProject project);
}
