// Stand-in for the host installation's bundle that supplies this type (see README).
package com.e1c.langtool.storage;

import com.e1c.langtool.storage.model.ProjectStorageSettings;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/** OSGi service that reads and saves the storage settings of projects. */
public interface IStorageSettingsManager
{
    /** @return the saved settings, or one plain dictionary segment if none are saved */
    ProjectStorageSettings getSettingsOrDefault(IProject project);

    void saveSettings(IProject project, ProjectStorageSettings settings, IProgressMonitor monitor)
        throws CoreException;
}
