/*
 * Multi-page Eclipse editor for the translations of one translation source. init checks the input
 * and builds a StorageMediator, bound to the edit storage named in the project's storage settings.
 * createPages adds one main page, which shares that mediator. Saving refreshes the page, writes
 * the mediator's pending edits, and then refreshes the text boxes.
 */
package com.e1c.langtool.ui.editor;

import com.e1c.langtool.TranslationSource;
import com.e1c.langtool.TranslationUtils;
import com.e1c.langtool.collector.IFeatureValueCollectingService;
import com.e1c.langtool.platform.ITranslatingProject;
import com.e1c.langtool.platform.ITranslatingProjectManager;
import com.e1c.langtool.storage.IStorageSettingsManager;
import com.e1c.langtool.storage.ITranslationStorageManager;
import com.e1c.langtool.storage.ITranslationStorageProvider;
import com.e1c.langtool.storage.StorageID;
import com.e1c.langtool.ui.editor.main.MainPage;
import com.e1c.langtool.ui.editor.main.MainPageEditor;
import com.e1c.langtool.ui.internal.editor.EditorPlugin;
import com.google.inject.Inject;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.MultiPageEditorPart;

public class TranslationEditor extends MultiPageEditorPart {

    public static final String ID = "com.e1c.langtool.ui.editor.TranslationEditor"; //$NON-NLS-1$
    @Inject
    private IFeatureValueCollectingService collectingService;
    @Inject
    private ITranslatingProjectManager projectManager;
    @Inject
    private IStorageSettingsManager storageSettingsManager;
    @Inject
    private ITranslationStorageManager translationStorageManager;
    private StorageMediator storageMediator;
    private MainPage mainPage;

    @Override
    public void init(IEditorSite site, IEditorInput editorInput) throws PartInitException {
        // Set from the input so the tab title appears even if a later check rejects the input.
        setPartName(editorInput.getName());
        super.init(site, editorInput);

        // Rejects inputs that no registered collector can read, before any project or storage
        // lookup happens.
        if (!collectingService.hasCollector(editorInput))
            throw new PartInitException("Invalid Input: mast be at least one registred IFeatureCollector"); //$NON-NLS-1$

        TranslationSource source = TranslationUtils.getTranslationSource(editorInput);
        if (source == null)
            throw new PartInitException("Invalid Input: mast be a Translation source"); //$NON-NLS-1$

        ITranslatingProject project = projectManager.getProject(source.getProject());

        storageMediator = new StorageMediator(project, collectingService, source);

        // Uses the project's storage settings, or the defaults when none exist, and takes the
        // storage id set for editing.
        StorageID id = this.storageSettingsManager.getSettingsOrDefault(project.getProject()).getEdit().getStorageId();

        ITranslationStorageProvider.Storage storage = this.translationStorageManager.getStorage(source.getProject(), id);

        // Also subscribes the mediator to value changes in this storage, so outside edits reach
        // the open editor.
        storageMediator.setStorage(storage);
    }

    @Override
    protected void createPages() {
        try {
            MainPageEditor mainPageEditor = new MainPageEditor(storageMediator);
            // addPage returns the new page's index, which the title and image calls below need.
            int index = addPage(mainPageEditor, null);
            mainPage = mainPageEditor.getMainPage();
            setPageText(index, Messages.TranslationEditor_Main_page_title);
            setPageImage(index, EditorPlugin.getImage("com.e1c.langtool.ui.editor/view16/main_page_editor.png")); //$NON-NLS-1$
        } catch (PartInitException e) {
            // If the page fails to build, only an error dialog is shown, and mainPage stays null.
            ErrorDialog.openError(getSite().getShell(), "Error creating MainPageEditor page.", //$NON-NLS-1$
                    e.getLocalizedMessage(), e.getStatus());
        }
    }

    @Override
    public void doSave(IProgressMonitor monitor) {
        // Runs in this order: a refresh of the page, then the write. The save empties the
        // mediator's pending edits and fires an all-null change, and the text boxes are then
        // reloaded to show the stored values.
        mainPage.refreshEditorOnChanges();
        storageMediator.save(monitor);
        mainPage.refreshTextBoxes();
    }

    @Override
    public void doSaveAs() {
        // не реализуется для данного редактора
    }

    @Override
    public boolean isSaveAsAllowed() {
        // Save As is not offered; doSaveAs does nothing.
        return false;
    }

    @Override
    public void dispose() {
        // mainPage is null when createPages failed or never ran.
        if (mainPage != null)
            mainPage.dispose();

        getSite().setSelectionProvider(null);

        super.dispose();
    }

    @Override
    protected void pageChange(int newPageIndex) {
        super.pageChange(newPageIndex);
        // Index 0 is the main page, the only page createPages adds.
        if (newPageIndex == 0) {
            // при переходе на страницу главного редактора
            // обновляем состояние текстбоксов
            mainPage.refreshTextBoxes();
        }
    }
}
