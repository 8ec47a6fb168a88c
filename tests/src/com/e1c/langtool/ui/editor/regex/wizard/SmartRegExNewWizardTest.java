/*
 * Tests the wizard that creates a new regex dictionary segment. The wizard is created from the
 * workbench registry, initialised with the project as the selection, and shown without blocking in
 * a WizardDialog kept in the dialog field, which close() shares. Tests switch modes with the radio
 * buttons, type into the fields, and check the page's error message and completeness. They then
 * confirm that Finish stores the segment in the project settings, creates the file and opens it in
 * RegExEditor, and that Open on an existing file only opens it.
 */
package com.e1c.langtool.ui.editor.regex.wizard;

import static com.e1c.langtool.ui.editor.Workbench.button;
import static com.e1c.langtool.ui.editor.Workbench.find;
import static com.e1c.langtool.ui.editor.Workbench.page;
import static com.e1c.langtool.ui.editor.Workbench.settle;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.e1c.langtool.storage.IStorageSettingsManager;
import com.e1c.langtool.storage.model.DictionaryStorageSettings;
import com.e1c.langtool.storage.model.ProjectStorageSettings;
import com.e1c.langtool.ui.editor.Workbench;
import com.e1c.langtool.ui.editor.regex.RegExEditor;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SmartRegExNewWizardTest
{
    private static final String WIZARD_ID = "com.e1c.langtool.ui.editor.regex.wizard.SmartRegExNewWizard";

    private IProject project;
    private WizardDialog dialog;

    @BeforeEach
    void createProject()
        throws Exception
    {
        // With en as the only non-default language, the page proposes en, and en is the suffix of
        // the created file.
        project = Workbench.project("wizard", "defaultLanguage=ru\nlanguages=en\n");
    }

    @AfterEach
    void close()
    {
        // Finish and Open both close the dialog, which leaves getShell() null, so the dialog is
        // closed here only if it is still showing.
        if (dialog.getShell() != null)
            dialog.close();
        page().closeAllEditors(false);
    }

    @Test
    void finishSavesANewSegmentCreatesItsFileAndOpensItInTheRegExEditor()
        throws Exception
    {
        SmartRegExNewWizardPage page = open();
        assertNotNull(page.getErrorMessage());
        assertEquals("en", page.getLanguage().getLanguageCode());
        choose(page, true);
        assertEquals(Messages.SmartRegExNewWizardPage_Segment_ID_cannot_be_empty, page.getErrorMessage());
        // Values go in field order: segment id, presentation, file path, extension.
        fill(page, "regex", "Regular expressions", "regex/names", "yaml");
        assertTrue(page.isPageComplete(), page.getErrorMessage());
        button(dialog.getShell(), IDialogConstants.FINISH_ID).notifyListeners(SWT.Selection, new Event());
        settle();

        // The segment is stored under its id with the format "dict-regex".
        DictionaryStorageSettings segment = settings().getDictionary().get("regex");
        assertEquals("dict-regex", segment.getFormat());
        // The file name is the path, then "_" and the language code, then the extension:
        // regex/names + _en + .yaml.
        IFile file = project.getFile("regex/names_en.yaml");
        assertTrue(file.exists());
        IEditorPart editor = page().getActiveEditor();
        assertTrue(editor instanceof RegExEditor);
        assertEquals(file, ((IFileEditorInput)editor.getEditorInput()).getFile());
    }

    @Test
    void newSegmentNeedsAnUnusedIdAndFileWhileAnExistingFileIsOpenedNotCreated()
        throws Exception
    {
        // An existing segment with id regex and path regex/names.yaml is saved, and its en file is
        // written, before the wizard opens.
        ProjectStorageSettings settings = settings();
        DictionaryStorageSettings existing = new DictionaryStorageSettings();
        existing.setId("regex");
        existing.setFormat("dict-regex");
        existing.setFilePath("regex/names");
        existing.setFileExtension("yaml");
        existing.setPresentation("Regular expressions");
        settings.getDictionary().put("regex", existing);
        Workbench.service(IStorageSettingsManager.class).saveSettings(project, settings, null);
        IFile file = Workbench.write(project.getFile("regex/names_en.yaml"), "items: []\n");

        SmartRegExNewWizardPage page = open();
        // In the initial select-existing mode, the segment's file already exists, so the page asks
        // for it to be opened and cannot finish.
        assertEquals(Messages.SmartRegExNewWizardPage_File_already_exist_Open_the_file, page.getErrorMessage());
        assertFalse(page.isPageComplete());

        choose(page, true);
        fill(page, "", null, null, null);
        assertEquals(Messages.SmartRegExNewWizardPage_Segment_ID_cannot_be_empty, page.getErrorMessage());
        fill(page, "regex", null, null, null);
        assertEquals(Messages.SmartRegExNewWizardPage_Segment_ID_already_exists_in_project_settings,
            page.getErrorMessage());
        fill(page, "other", null, "regex/lists", null);
        fill(page, null, null, "regex/names", null);
        // regex/names with extension yaml is the existing segment's file, so the path is rejected.
        assertEquals(Messages.SmartRegExNewWizardPage_File_path_is_not_unique, page.getErrorMessage());
        fill(page, null, null, "regex/other", null);
        assertNull(page.getErrorMessage());
        assertTrue(page.isPageComplete());
        // With extension yml the same path is accepted, and switching back to yaml clashes again;
        // uniqueness covers path and extension together.
        fill(page, null, null, null, "yml");
        fill(page, null, null, "regex/names", null);
        assertNull(page.getErrorMessage());
        fill(page, null, null, null, "yaml");
        assertEquals(Messages.SmartRegExNewWizardPage_File_path_is_not_unique, page.getErrorMessage());

        choose(page, false);
        // Open shows the existing file in the editor and closes the dialog, which the null shell
        // then confirms.
        button(page.getControl(), Messages.SmartRegExNewWizardPage_Open).notifyListeners(SWT.Selection, new Event());
        settle();
        assertNull(dialog.getShell());
        assertEquals(file, ((IFileEditorInput)page().getActiveEditor().getEditorInput()).getFile());
    }

    private SmartRegExNewWizardPage open()
        throws Exception
    {
        INewWizard wizard = (INewWizard)PlatformUI.getWorkbench().getNewWizardRegistry().findWizard(WIZARD_ID)
            .createWizard();
        wizard.init(PlatformUI.getWorkbench(), new StructuredSelection(project));
        dialog = new WizardDialog(page().getWorkbenchWindow().getShell(), wizard);
        dialog.setBlockOnOpen(false);
        dialog.open();
        settle();
        return (SmartRegExNewWizardPage)dialog.getCurrentPage();
    }

    private ProjectStorageSettings settings()
    {
        // This reads the stored settings, or defaults when the project has none yet.
        return Workbench.service(IStorageSettingsManager.class).getSettingsOrDefault(project);
    }

    /** Clicks "create new segment" or "select existing": both radio buttons are told, as on a click. */
    private static void choose(SmartRegExNewWizardPage page, boolean createNew)
    {
        for (int i = 0; i < 2; i++)
        {
            // Radio 1 is create-new and radio 0 is select-existing; setSelection fires no event,
            // so each radio also gets its own Selection.
            radio(page, i).setSelection(createNew == (i == 1));
            radio(page, i).notifyListeners(SWT.Selection, new Event());
        }
        settle();
    }

    /** Types the non-null values into the segment id, presentation, file path and extension fields. */
    private static void fill(SmartRegExNewWizardPage page, String... values)
    {
        for (int i = 0; i < values.length; i++)
        {
            // A null entry leaves that field's current text as it is.
            if (values[i] != null)
                find(page.getControl(), Text.class, i).setText(values[i]);
        }
        settle();
    }

    private static Button radio(SmartRegExNewWizardPage page, int index)
    {
        // Radio buttons are picked by style from all buttons, in widget-tree order.
        return Workbench.all(page.getControl(), Button.class).stream()
            .filter(button -> (button.getStyle() & SWT.RADIO) != 0)
            .toList()
            .get(index);
    }
}
