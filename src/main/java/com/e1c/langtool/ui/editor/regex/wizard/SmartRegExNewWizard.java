/*
 * Implements the new-file wizard for Smart RegEx translation files. init picks a project from the
 * workbench selection, addPages hands it to the single page, and performFinish reads the chosen
 * project, language and storage settings from that page. doFinish then runs on a forked thread
 * under the wizard's progress monitor. It optionally registers new dictionary or context settings
 * and saves them, resolves the language project, and creates the RegEx file there. Last, it queues
 * the editor to open on the UI thread. A CoreException is shown in an error dialog and keeps the
 * wizard open.
 */
package com.e1c.langtool.ui.editor.regex.wizard;

import com.e1c.langtool.platform.ITranslatingProject;
import com.e1c.langtool.platform.ITranslatingProjectManager;
import com.e1c.langtool.platform.TranslateLanguage;
import com.e1c.langtool.storage.IStorageSettingsManager;
import com.e1c.langtool.storage.TranslationStorageUtils;
import com.e1c.langtool.storage.model.ContextStorageSettings;
import com.e1c.langtool.storage.model.DictionaryStorageSettings;
import com.e1c.langtool.storage.model.ProjectStorageSettings;
import com.e1c.langtool.storage.model.ResourceStorageSettings;
import com.e1c.langtool.storage.regex.RegExFile;
import com.e1c.langtool.storage.regex.RegExUtil;
import com.e1c.langtool.ui.internal.editor.EditorPlugin;
import com.google.inject.Inject;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

/**
 * A wizard for creation Smart Reg Ex translation files
 */
public class SmartRegExNewWizard
    extends Wizard
    implements INewWizard
{
    /**
     * Injected services, also handed to the page. The project manager maps workbench projects to
     * translating projects and language projects. The settings manager reads and saves per-project
     * storage settings.
     */
    private final ITranslatingProjectManager translatingProjectManager;
    private final IStorageSettingsManager storageSettingsManager;

    /**
     * Created in addPages; performFinish reads all user input from it.
     */
    private SmartRegExNewWizardPage page;

    /**
     * Set in init from the selection, or null when nothing resolves, and passed to the page as its
     * initial choice. performFinish replaces it with the page's choice before doFinish uses it.
     */
    private ITranslatingProject translatingProject;

    /**
     * Creates an instance of this class.
     *
     * @param translatingProjectManager - the translating project manager is used to resolve actual
     *        translation projects and languages
     * @param storageSettingsManager - the storage settings manager is used to resolve existing
     *        storage settings and save settings
     *
     */
    @Inject
    public SmartRegExNewWizard(ITranslatingProjectManager translatingProjectManager, //
        IStorageSettingsManager storageSettingsManager)
    {
        // Makes the container show the progress bar that getContainer().run uses in performFinish.
        setNeedsProgressMonitor(true);
        this.translatingProjectManager = translatingProjectManager;
        this.storageSettingsManager = storageSettingsManager;
    }

    @Override
    public void addPages()
    {
        // The workbench calls init before addPages for new wizards, so translatingProject already
        // holds the project taken from the selection here.
        page = new SmartRegExNewWizardPage(translatingProject, translatingProjectManager, //
            storageSettingsManager);
        addPage(page);
    }

    @Override
    public boolean performFinish()
    {
        // Page values are read here on the UI thread, because the runnable below runs on another
        // thread and must not touch page widgets.
        this.translatingProject = page.getTranslatingProject();
        TranslateLanguage language = page.getLanguage();
        ResourceStorageSettings settings = page.getResourceSettings();
        boolean createNewSettings = page.getCreateNewSettings();
        IRunnableWithProgress op = monitor -> {
            try
            {
                doFinish(settings, language, createNewSettings, monitor);
            }
            catch (CoreException e)
            {
                // The CoreException is wrapped so it can leave the runnable; the catch below
                // unwraps it for the error dialog.
                throw new InvocationTargetException(e);
            }
            finally
            {
                monitor.done();
            }
        };
        try
        {
            // fork is true, so doFinish runs off the UI thread. cancelable is false, so the user
            // cannot cancel, and the call blocks until the runnable ends.
            getContainer().run(true, false, op);
            return true;
        }
        catch (InterruptedException e)
        {
            // Returning false keeps the wizard open.
            return false;
        }
        catch (InvocationTargetException e)
        {
            // The target is either the CoreException wrapped above or another error thrown by the
            // runnable. Its message is shown, and the wizard stays open so the user can change the
            // input.
            Throwable realException = e.getTargetException();
            MessageDialog.openError(getShell(), Messages.SmartRegExNewWizard_Error_title,
                realException.getMessage());
            return false;
        }
    }

    private void doFinish(ResourceStorageSettings settings, TranslateLanguage language,
        boolean createNewSettings, IProgressMonitor monitor)
        throws CoreException
    {
        // One unit is for creating the file and one for opening the editor, plus one for saving
        // settings when new settings are requested. For example, createNewSettings true gives 3,
        // and each section below calls worked(1) once.
        int totalTasks = 2;
        if (createNewSettings)
        {
            totalTasks++;
        }
        monitor.beginTask(Messages.SmartRegExNewWizard_Creating_Smart_Regular_Expression_translation_file, //
            totalTasks);

        // создать новые настройки
        if (createNewSettings)
        {
            monitor.setTaskName(Messages.SmartRegExNewWizard_Create_new_storage_settins);

            // Loads the project's settings, or defaults, puts the new segment under its id in the
            // collection matching its type, then saves the whole settings object back.
            ProjectStorageSettings projectSettings = storageSettingsManager.getSettingsOrDefault(//
                translatingProject.getProject());
            if (settings instanceof DictionaryStorageSettings)
            {
                projectSettings.getDictionary().put(settings.getId(),
                    (DictionaryStorageSettings)settings);
            }
            else if (settings instanceof ContextStorageSettings)
            {
                projectSettings.getContext().put(settings.getId(), (ContextStorageSettings)settings);
            }
            else
            {
                // Only dictionary and context settings can be stored. Any other type, or null,
                // stops the finish before anything is saved.
                String message = Messages.SmartRegExNewWizard_New_storage_settings_has_incorrect_type;
                throw new CoreException(EditorPlugin.createErrorStatus(message, null));
            }

            storageSettingsManager.saveSettings(translatingProject.getProject(), projectSettings,
                monitor);
            monitor.worked(1);
        }

        // Создаем или перезаписываем указанный файл
        monitor.setTaskName(Messages.SmartRegExNewWizard_Creating_Smart_Reg_Ex_translation_file);

        // The RegEx file goes into the language-specific project, not the translating project
        // itself. A missing or closed project ends the finish with an error.
        IProject external = translatingProjectManager.getLanguageProject(translatingProject, //
            language);
        if (external == null || !external.isAccessible())
        {
            String message = MessageFormat
                .format(Messages.SmartRegExNewWizard_Project__0__not_exists_or_acessable, external);
            throw new CoreException(EditorPlugin.createErrorStatus(message, null));
        }

        // Only dictionary settings yield a path here. For context settings file stays null, and
        // the check below throws the file-path-is-empty error.
        IFile file = null;
        if (settings instanceof DictionaryStorageSettings)
        {
            IPath path = TranslationStorageUtils.getDictionaryFilePath(//
                (DictionaryStorageSettings)settings, //
                language);
            file = external.getFile(path);
        }
        else if (settings instanceof ContextStorageSettings)
        {
            // context storage settings provide no file path, so the file stays empty
        }
        else
        {
            String message = Messages.SmartRegExNewWizard_Storage_settings_has_incorrect_type;
            throw new CoreException(EditorPlugin.createErrorStatus(message, null));
        }
        if (file == null)
        {
            String message = Messages.SmartRegExNewWizard_File_path_is_empty;
            throw new CoreException(EditorPlugin.createErrorStatus(message, null));
        }

        try
        {
            // The file is bound to the language and the segment id, loaded, then saved through the
            // same monitor. An IOException is rewrapped so performFinish reports it like other
            // failures.
            RegExFile regExFile = RegExUtil.createRegExFile(language, file, settings.getId());
            regExFile.load();
            regExFile.save(monitor);
        }
        catch (IOException e)
        {
            throw new CoreException(EditorPlugin.createErrorStatus(e.getMessage(), e));
        }
        monitor.worked(1);

        // Открываем редактор
        monitor.setTaskName(Messages.SmartRegExNewWizard_Opening_file_for_editing);
        // Final copy so the lambda below can capture the file.
        final IFile openedFile = file;
        // Opening an editor must happen on the UI thread, but this method runs on the forked
        // thread, so the work is queued with asyncExec and runs later. The worked(1) below is
        // therefore counted before the editor actually opens.
        getShell().getDisplay().asyncExec(() -> {
            IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
                .getActivePage();
            try
            {
                // Opens the file with the RegEx editor id and activates it. A failure to open is
                // ignored, so the created file stays and the finish still succeeds.
                IDE.openEditor(page, openedFile, "com.e1c.langtool.ui.editor.RegEx", true); //$NON-NLS-1$
            }
            catch (PartInitException e)
            {
                // ignore
            }
        });
        monitor.worked(1);
    }

    @Override
    public void init(IWorkbench workbench, IStructuredSelection selection)
    {
        // If the selection is empty or holds nothing project-related, translatingProject stays
        // null and the page starts with no preselected project.
        IProject project = getProject(selection);

        if (project == null)
        {
            translatingProject = null;
        }
        else
        {
            translatingProject = translatingProjectManager.getProject(project);
        }
    }

    private IProject getProject(IStructuredSelection selection)
    {
        // Items are tried in order, and the first one that resolves wins; an item that yields
        // nothing is skipped. A resource gives its owning project, so a selected file yields the
        // project that contains it. Direct type checks come first, then the item's own adapters,
        // then Adapters.adapt.
        for (Object item : selection)
        {
            if (item instanceof IProject)
            {
                return (IProject)item;
            }
            if (item instanceof IResource)
            {
                return ((IResource)item).getProject();
            }
            if (item instanceof IAdaptable)
            {
                IProject project = ((IAdaptable)item).getAdapter(IProject.class);
                if (project != null)
                {
                    return project;
                }

                IResource resource = ((IAdaptable)item).getAdapter(IResource.class);
                if (resource != null)
                {
                    return resource.getProject();
                }
            }

            IProject project = Adapters.adapt(item, IProject.class);
            if (project != null)
            {
                return project;
            }
            IResource resource = Adapters.adapt(item, IResource.class);
            if (resource != null)
            {
                return resource.getProject();
            }
        }
        return null;
    }
}
