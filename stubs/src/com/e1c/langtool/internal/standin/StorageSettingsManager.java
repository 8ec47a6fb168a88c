// Stand-in for the host installation's bundle that supplies this type (see README).
package com.e1c.langtool.internal.standin;

import com.e1c.langtool.storage.IStorageSettingsManager;
import com.e1c.langtool.storage.model.ContextStorageSettings;
import com.e1c.langtool.storage.model.DictionaryStorageSettings;
import com.e1c.langtool.storage.model.ProjectStorageSettings;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.osgi.service.prefs.BackingStoreException;

/**
 * Storage settings in the project preferences: {@code dictionary.<id>=<format>,<filePath>,
 * <fileExtension>,<presentation>}, {@code context.<id>=<fileExtension>,<presentation>} and
 * {@code edit=<id>}. A project with no dictionary segment gets one plain dictionary that is also
 * edited.
 */
public class StorageSettingsManager
    implements IStorageSettingsManager
{
    private static final String DICTIONARY = "dictionary."; //$NON-NLS-1$
    private static final String CONTEXT = "context."; //$NON-NLS-1$
    private static final String EDIT = "edit"; //$NON-NLS-1$
    static final String DEFAULT_ID = "common"; //$NON-NLS-1$
    static final String PLAIN_FORMAT = "dict"; //$NON-NLS-1$

    @Override
    public ProjectStorageSettings getSettingsOrDefault(IProject project)
    {
        ProjectStorageSettings settings = new ProjectStorageSettings();
        IEclipsePreferences preferences = ProjectManager.preferences(project);
        try
        {
            for (String key : preferences.keys())
            {
                String[] parts = preferences.get(key, "").split(",", -1); //$NON-NLS-1$ //$NON-NLS-2$
                if (key.startsWith(DICTIONARY) && parts.length == 4)
                {
                    String id = key.substring(DICTIONARY.length());
                    settings.getDictionary().put(id, dictionary(id, parts[0], parts[1], parts[2], parts[3]));
                }
                else if (key.startsWith(CONTEXT) && parts.length == 2)
                {
                    ContextStorageSettings context = new ContextStorageSettings();
                    context.setId(key.substring(CONTEXT.length()));
                    context.setFileExtension(parts[0]);
                    context.setPresentation(parts[1]);
                    settings.getContext().put(context.getId(), context);
                }
            }
        }
        catch (BackingStoreException e)
        {
            throw new IllegalStateException(e);
        }
        if (settings.getDictionary().isEmpty())
            settings.getDictionary().put(DEFAULT_ID,
                dictionary(DEFAULT_ID, PLAIN_FORMAT, "translations/common", "dict", "Common dictionary")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        settings.getEdit().setId(preferences.get(EDIT, DEFAULT_ID));
        return settings;
    }

    @Override
    public void saveSettings(IProject project, ProjectStorageSettings settings, IProgressMonitor monitor)
        throws CoreException
    {
        IEclipsePreferences preferences = ProjectManager.preferences(project);
        try
        {
            for (String key : preferences.keys())
            {
                if (key.startsWith(DICTIONARY) || key.startsWith(CONTEXT))
                    preferences.remove(key);
            }
            settings.getDictionary().forEach((id, s) -> preferences.put(DICTIONARY + id,
                String.join(",", s.getFormat(), s.getFilePath(), s.getFileExtension(), s.getPresentation()))); //$NON-NLS-1$
            settings.getContext().forEach(
                (id, s) -> preferences.put(CONTEXT + id, String.join(",", s.getFileExtension(), s.getPresentation()))); //$NON-NLS-1$
            preferences.put(EDIT, settings.getEdit().getId());
            preferences.flush();
        }
        catch (BackingStoreException e)
        {
            throw new CoreException(Status.error(e.getMessage(), e));
        }
    }

    private static DictionaryStorageSettings dictionary(String id, String format, String filePath,
        String fileExtension, String presentation)
    {
        DictionaryStorageSettings settings = new DictionaryStorageSettings();
        settings.setId(id);
        settings.setFormat(format);
        settings.setFilePath(filePath);
        settings.setFileExtension(fileExtension);
        settings.setPresentation(presentation);
        return settings;
    }
}
