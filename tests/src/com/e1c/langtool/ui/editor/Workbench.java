package com.e1c.langtool.ui.editor;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

/** Test helpers: workspace projects, files, and waiting in the UI thread. */
public final class Workbench
{
    /** Stand-in settings of a project whose default language is ru, with interface languages en and de. */
    public static final String PREFS = "defaultLanguage=ru\nlanguages=en,de\noption.de=INTERFACE\n";

    private Workbench()
    {
    }

    public static IProject project(String name, String prefs)
        throws CoreException
    {
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
        // An existing project of the name is deleted with its content, so each test starts from an
        // empty project.
        if (project.exists())
            project.delete(true, true, null);
        project.create(null);
        project.open(null);
        // With null prefs the project gets no settings file.
        if (prefs != null)
            write(project.getFile(".settings/com.e1c.langtool.standin.prefs"), prefs);
        return project;
    }

    public static IFile write(IFile file, String text)
        throws CoreException
    {
        // Only the immediate parent folder is created; a deeper missing path makes create fail.
        if (!file.getParent().exists())
            ((org.eclipse.core.resources.IFolder)file.getParent()).create(true, true, null);
        ByteArrayInputStream in = new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
        // FORCE overwrites the file even when the workspace is out of sync with the disk.
        if (file.exists())
            file.setContents(in, IResource.FORCE, null);
        else
            file.create(in, true, null);
        return file;
    }

    public static String read(IFile file)
        throws Exception
    {
        // Depth zero refreshes just this file, so text written to disk outside the workspace is
        // read.
        file.refreshLocal(0, null);
        return new String(file.getContents(true).readAllBytes(), StandardCharsets.UTF_8);
    }

    /** @return the registered OSGi service of the type */
    public static <T> T service(Class<T> type)
    {
        org.osgi.framework.BundleContext context = org.osgi.framework.FrameworkUtil.getBundle(Workbench.class)
            .getBundleContext();
        return context.getService(context.getServiceReference(type));
    }

    public static IWorkbenchPage page()
    {
        return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
    }

    /** Runs the event loop until the condition holds, or fails after ten seconds. */
    public static void waitFor(BooleanSupplier condition)
    {
        // Display.getCurrent is null off the UI thread, so this and settle must be called on it.
        Display display = Display.getCurrent();
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean())
        {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            if (!display.readAndDispatch())
                display.sleep();
        }
    }

    /** Runs the event loop until no job runs and no event is pending. */
    public static void settle()
    {
        Display display = Display.getCurrent();
        // Jobs are awaited first, since a finished job may post work to the event queue that the
        // loop below then runs.
        waitFor(() -> Job.getJobManager().isIdle());
        while (display.readAndDispatch())
        {
            // drain
        }
    }

    /** An action that may throw. */
    public interface Action
    {
        void run()
            throws Exception;
    }

    /** @return what the platform logged while the action ran, an unhandled event loop exception included */
    public static java.util.List<IStatus> logged(Action action)
        throws Exception
    {
        java.util.List<IStatus> logged = new java.util.ArrayList<>();
        ILogListener listener = (status, plugin) -> logged.add(status);
        Platform.addLogListener(listener);
        try
        {
            action.run();
        }
        finally
        {
            // Removed in finally, so a failing action does not leave the listener collecting for
            // later tests.
            Platform.removeLogListener(listener);
        }
        return logged;
    }

    /** @return the button under the root whose text or data (a dialog button's id) is the key */
    public static org.eclipse.swt.widgets.Button button(Control root, Object key)
    {
        return all(root, org.eclipse.swt.widgets.Button.class).stream()
            .filter(button -> key.equals(button.getText()) || key.equals(button.getData()))
            .findFirst()
            .orElseThrow(() -> new AssertionError("no button " + key));
    }

    /** @return the control of the type at the index under the root, depth first, or null */
    public static <T extends Control> T find(Control root, Class<T> type, int index)
    {
        java.util.List<T> found = all(root, type);
        // An index past the last match gives null instead of throwing.
        return found.size() > index ? found.get(index) : null;
    }

    /** @return the controls of the type under the root, depth first */
    public static <T extends Control> java.util.List<T> all(Control root, Class<T> type)
    {
        java.util.List<T> found = new java.util.ArrayList<>();
        collect(root, type, found);
        return found;
    }

    private static <T extends Control> void collect(Control control, Class<T> type, java.util.List<T> found)
    {
        // The root itself counts, and a parent comes before its children.
        if (type.isInstance(control))
            found.add(type.cast(control));
        if (control instanceof Composite)
            for (Control child : ((Composite)control).getChildren())
                collect(child, type, found);
    }
}
