package com.e1c.langtool.ui.editor.main;

import static com.e1c.langtool.ui.editor.Workbench.find;
import static com.e1c.langtool.ui.editor.Workbench.page;
import static com.e1c.langtool.ui.editor.Workbench.settle;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.e1c.langtool.ui.editor.TranslationEditor;
import com.e1c.langtool.ui.editor.Workbench;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.ide.IDE;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class TranslationEditorTest
{
    static final String SOURCE = "model:\n  Catalog.Products.Synonym: Товары\n  Catalog.Customers.Synonym: Клиенты\n"
        + "interface:\n  Catalog.Products.Form.Title: Список товаров\n"
        + "computed:\n  Catalog.Products.Presentation: Товар\nnames:\n  Catalog.Products.Name: ТоварыНаСкладе\n";

    @AfterEach
    void closeEditors()
    {
        page().closeAllEditors(false);
    }

    @Test
    void translationTypedInTheEditorIsSavedToTheDictionaryFile()
        throws Exception
    {
        IProject project = Workbench.project("translating", Workbench.PREFS);
        IFile source = Workbench.write(project.getFile("catalog.strings"), SOURCE);
        IEditorPart editor = IDE.openEditor(page(), source, TranslationEditor.ID);
        assertTrue(editor instanceof TranslationEditor, editor.getClass().getName());
        settle();
        MainPage main = find(editor.getSite().getShell(), MainPage.class, 0);
        select(find(main, Tree.class, 0), "catalog.strings", "Catalog", "Products", "Synonym");

        TranslationEntryQueryComposite english = find(main, TranslationEntryQueryComposite.class, 0);
        english.textViewer.getDocument().set("Goods");
        english.textViewer.getTextWidget().notifyListeners(SWT.FocusOut, new Event());
        assertTrue(editor.isDirty());
        editor.doSave(new NullProgressMonitor());
        assertFalse(editor.isDirty());
        assertTrue(Workbench.read(project.getFile("translations/common_en.dict")).contains("Товары=Goods"));
    }

    /** Selects the tree item at the path of item texts, as a click does. */
    static void select(Tree tree, String... path)
    {
        TreeItem[] items = tree.getItems();
        TreeItem item = null;
        for (String text : path)
        {
            item = java.util.Arrays.stream(items).filter(i -> text.equals(i.getText())).findFirst().orElseThrow();
            items = item.getItems();
        }
        tree.setSelection(item);
        Event event = new Event();
        event.item = item;
        tree.notifyListeners(SWT.Selection, event);
    }
}
