/*
 * Drives the Translation editor through its real widgets in the running workbench. SWT events are
 * sent by hand to select tree items, focus boxes and type. The tests then check the boxes, the
 * tree, the dirty state, the saved dictionary file, the page's published selections and what the
 * platform logged. Each test gets a fresh project whose source language is ru and whose interface
 * languages are en and de, and every editor is closed unsaved afterwards. The helpers find the
 * visible main page and its boxes depth first: box 0 shows the source text, box 1 is en and box 2
 * is de.
 */
package com.e1c.langtool.ui.editor.main;

import static com.e1c.langtool.ui.editor.Workbench.find;
import static com.e1c.langtool.ui.editor.Workbench.page;
import static com.e1c.langtool.ui.editor.Workbench.settle;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.e1c.langtool.query.IApplicable;
import com.e1c.langtool.query.ISingleTranslationQuery;
import com.e1c.langtool.ui.editor.TranslationEditor;
import com.e1c.langtool.ui.editor.Workbench;
import com.e1c.langtool.ui.editor.internal.tree.SingleLanguageFeatureValueItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.FileEditorInput;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class TranslationEditorTest
{
    /**
     * Five strings in four sections; the model Synonym and the interface Title differ in which
     * boxes may be edited.
     */
    static final String SOURCE = "model:\n  Catalog.Products.Synonym: Товары\n  Catalog.Customers.Synonym: Клиенты\n"
        + "interface:\n  Catalog.Products.Form.Title: Список товаров\n"
        + "computed:\n  Catalog.Products.Presentation: Товар\nnames:\n  Catalog.Products.Name: ТоварыНаСкладе\n";
    /**
     * Tree paths for select: the resource item, then one item per path segment.
     */
    private static final String[] SYNONYM = { "catalog.strings", "Catalog", "Products", "Synonym" };
    private static final String[] TITLE = { "catalog.strings", "Catalog", "Products", "Form", "Title" };

    private IProject project;
    private IFile source;

    @BeforeEach
    void createProject()
        throws Exception
    {
        project = Workbench.project("translating", Workbench.PREFS);
        source = Workbench.write(project.getFile("catalog.strings"), SOURCE);
    }

    @AfterEach
    void closeEditors()
    {
        // Closed without saving, so open(MATCH_INPUT) in the next test makes a new editor.
        page().closeAllEditors(false);
    }

    @Test
    void translationTypedInTheEditorIsSavedToTheDictionaryFile()
        throws Exception
    {
        IEditorPart editor = open(IWorkbenchPage.MATCH_INPUT);
        MainPage main = main();
        select(main, SYNONYM);
        TranslationEntryComposite english = entry(main, 1);
        type(english, "Goods");
        assertTrue(editor.isDirty());
        editor.doSave(new NullProgressMonitor());
        assertFalse(editor.isDirty());
        // The en file of the common storage pairs the source text with the translation.
        assertTrue(Workbench.read(project.getFile("translations/common_en.dict")).contains("Товары=Goods"));

        page().closeAllEditors(false);
        // A new editor reads the saved file, so Synonym shows Goods again.
        open(IWorkbenchPage.MATCH_INPUT);
        select(main(), SYNONYM);
        assertEquals("Goods", text(entry(main(), 1)));
    }

    @Test
    void treeIsHierarchicalThenFlatAndFiltersBySearchText()
        throws Exception
    {
        open(IWorkbenchPage.MATCH_INPUT);
        Tree tree = find(main(), Tree.class, 0);
        // The resource's first child is the first path segment, shown expanded in the hierarchical
        // tree.
        TreeItem catalog = tree.getItems()[0].getItems()[0];
        assertEquals("Catalog", catalog.getText());
        assertTrue(catalog.getExpanded());

        Button flat = find(main(), Button.class, 1);
        assertEquals("Flat", flat.getToolTipText());
        // Button.setSelection sends no event in SWT, so Selection is sent by hand, as a click
        // would send it.
        flat.setSelection(true);
        flat.notifyListeners(SWT.Selection, new Event());
        Event expand = new Event();
        expand.item = tree.getItems()[0];
        // Sent as a user's expand would be, so the viewer fills in the resource item's children.
        tree.notifyListeners(SWT.Expand, expand);
        // Flat items show the whole path, sorted by text; under Products, Form.Title comes before
        // Name, then Presentation, then Synonym.
        assertEquals(List.of("Catalog.Customers.Synonym", "Catalog.Products.Form.Title", "Catalog.Products.Name",
            "Catalog.Products.Presentation", "Catalog.Products.Synonym"), texts(tree.getItems()[0].getItems()));

        find(main(), Text.class, 0).setText("товар");
        // Товары, Список товаров, Товар and ТоварыНаСкладе contain товар when case is ignored, and
        // Клиенты does not, so 4 of the 5 items stay. The filter applies only after the search
        // field's pause, so the event loop runs until the count changes.
        Workbench.waitFor(() -> tree.getItems()[0].getItems().length == 4);
        find(main(), Text.class, 0).setText("");
        Workbench.waitFor(() -> tree.getItems()[0].getItems().length == 5);
    }

    @Test
    void boxesShowTheSelectedStringEditableByLanguageOptionOrInterfaceKind()
        throws Exception
    {
        open(IWorkbenchPage.MATCH_INPUT);
        MainPage main = main();
        select(main, SYNONYM);
        assertEquals("Товары", text(entry(main, 0)));
        // The source box shows the ru text and is read-only. For the model Synonym only en is
        // editable, because PREFS marks de as INTERFACE.
        assertEquals(List.of(false, true, false), editable(main));
        StyledText english = entry(main, 1).textViewer.getTextWidget();
        // The en box keeps focus while the selection moves on.
        english.notifyListeners(SWT.FocusIn, new Event());
        select(main, TITLE);
        // The interface Title makes the de box editable too.
        assertEquals(List.of(false, true, true), editable(main));
        // Catalog is a group, not a string, so the source box empties and the en box is disabled;
        // focus reaching that box afterwards must log nothing.
        select(main, "catalog.strings", "Catalog");
        assertEquals("", text(entry(main, 0)));
        assertFalse(english.isEnabled());
        List<IStatus> logged = Workbench.logged(() -> english.notifyListeners(SWT.FocusIn, new Event()));
        assertTrue(logged.isEmpty(), logged.toString());
    }

    @Test
    void editorClosedAtOnceLeavesNoErrorAndReleasesTheFontsOfItsBoxes()
        throws Exception
    {
        // Closing the editor at once and then settling lets any job or queued event the editor
        // left behind run after the close; none of them may log.
        List<IStatus> logged = Workbench.logged(() -> {
            page().closeEditor(page().openEditor(new FileEditorInput(source), TranslationEditor.ID), false);
            settle();
        });
        assertTrue(logged.isEmpty(), logged.toString());

        open(IWorkbenchPage.MATCH_INPUT);
        select(main(), SYNONYM);
        Font font = entry(main(), 0).textViewer.getTextWidget().getFont();
        page().closeAllEditors(false);
        // The boxes' fonts are disposed together with the editor.
        assertTrue(font.isDisposed());
    }

    @Test
    void focusedBoxPublishesAQueryWhoseApplyFillsTheBox()
        throws Exception
    {
        IEditorPart editor = open(IWorkbenchPage.MATCH_INPUT);
        MainPage main = main();
        List<Object> selections = listenToSelections();
        select(main, SYNONYM);
        // The de box of the model Synonym is read-only; the list also stayed empty through the
        // tree selection above.
        entry(main, 2).textViewer.getTextWidget().notifyListeners(SWT.FocusIn, new Event());
        assertTrue(selections.isEmpty(), "the de box of a model string is read-only");
        entry(main, 1).textViewer.getTextWidget().notifyListeners(SWT.FocusIn, new Event());
        // The en box publishes a query that asks for the source text in ru to be translated into
        // en.
        ISingleTranslationQuery query = (ISingleTranslationQuery)selections.get(selections.size() - 1);
        assertEquals(List.of("Товары", "ru", "en"),
            List.of(query.getText(), query.getSourceLanguage(), query.getTargetLanguage()));
        ((IApplicable)query).apply("Goods");
        // apply wrote Goods into the en box that the query came from, and that counts as an edit.
        assertEquals("Goods", text(entry(main, 1)));
        assertTrue(editor.isDirty());
    }

    @Test
    void saveTakesTheTextOfTheFocusedBox()
        throws Exception
    {
        IEditorPart editor = open(IWorkbenchPage.MATCH_INPUT);
        MainPage main = main();
        select(main, TITLE);
        // type leaves the de box, which hands that edit on through FocusOut.
        type(entry(main, 2), "Warenliste");
        StyledText english = entry(main, 1).textViewer.getTextWidget();
        english.notifyListeners(SWT.FocusIn, new Event());
        // The en text is set while the box keeps focus, with no FocusOut afterwards.
        entry(main, 1).textViewer.getDocument().set("Product list");
        editor.doSave(new NullProgressMonitor());
        String saved = Workbench.read(project.getFile("translations/common_en.dict"));
        // Save took the text of the box that still had focus.
        assertTrue(saved.contains("Product list"), saved);
    }

    @Test
    void treeItemsOfASingleLanguageProjectAreQueriesIntoThatLanguage()
        throws Exception
    {
        // Only en is a language here, so selecting a string publishes its tree item as a query
        // into en.
        project = Workbench.project("single", "defaultLanguage=ru\nlanguages=en\n");
        source = Workbench.write(project.getFile("catalog.strings"), SOURCE);
        IEditorPart editor = open(IWorkbenchPage.MATCH_INPUT);
        List<Object> selections = listenToSelections();
        select(main(), SYNONYM);
        SingleLanguageFeatureValueItem item = (SingleLanguageFeatureValueItem)selections.get(selections.size() - 1);
        assertEquals("en", item.getTargetLanguage());
        // Applying through the tree item fills the en box and makes the editor dirty.
        item.apply("Goods");
        assertEquals("Goods", text(entry(main(), 1)));
        assertTrue(editor.isDirty());
    }

    @Test
    void translationSavedInOneEditorReachesItsCloneUnlessEditedThere()
        throws Exception
    {
        IEditorPart first = open(IWorkbenchPage.MATCH_INPUT);
        MainPage firstMain = main();
        select(firstMain, SYNONYM);
        // MATCH_NONE opens a second editor on the same file instead of activating the first one.
        IEditorPart clone = open(IWorkbenchPage.MATCH_NONE);
        assertNotEquals(first, clone);
        MainPage cloneMain = main();
        select(cloneMain, SYNONYM);
        // The clone gets an unsaved en edit on Title, then shows Synonym again, so the box that
        // the save must update is the one showing.
        select(cloneMain, TITLE);
        type(entry(cloneMain, 1), "Unsaved");
        select(cloneMain, SYNONYM);

        page().activate(first);
        type(entry(firstMain, 1), "Goods");
        select(firstMain, TITLE);
        type(entry(firstMain, 1), "Product list");
        first.doSave(new NullProgressMonitor());
        // The saved Synonym text reaches the clone, which had no edit for that string.
        assertEquals("Goods", text(entry(cloneMain, 1)));
        select(cloneMain, TITLE);
        // The clone's unsaved Title edit wins over the saved text.
        assertEquals("Unsaved", text(entry(cloneMain, 1)));
    }

    @Test
    void toolbarTogglesKeepTheirStateWhenTheEditorIsReopened()
        throws Exception
    {
        IEditorPart editor = open(IWorkbenchPage.MATCH_INPUT);
        IAction model = toggle(editor, "com.e1c.langtool.ui.editor.showModelFeatures");
        boolean checked = !model.isChecked();
        // Calling setChecked and then run does what a toolbar click does: the item sets the
        // checked state, then runs the action.
        model.setChecked(checked);
        model.run();
        page().closeAllEditors(false);
        // A new editor on the same file reads the state back.
        assertEquals(checked, toggle(open(IWorkbenchPage.MATCH_INPUT), "com.e1c.langtool.ui.editor.showModelFeatures")
            .isChecked());
    }

    @Test
    void fileTheCollectorDoesNotReadIsRefusedWithTheEditorsMessage()
        throws Exception
    {
        // The collector does not read notes.txt, so another part opens in its place and the
        // platform logs the editor's PartInitException, which is matched by its message prefix.
        List<IStatus> logged = Workbench.logged(() -> assertFalse(
            IDE.openEditor(page(), Workbench.write(project.getFile("notes.txt"), "text"), TranslationEditor.ID)
                instanceof TranslationEditor));
        assertTrue(logged.stream().anyMatch(status -> status.getException() instanceof PartInitException
            && status.getException().getMessage().startsWith("Invalid Input: mast be at least one")), logged.toString());
    }

    private IEditorPart open(int match)
        throws PartInitException
    {
        // MATCH_INPUT brings back an editor already open on the file.
        IEditorPart editor = page().openEditor(new FileEditorInput(source), TranslationEditor.ID, true, match);
        assertTrue(editor instanceof TranslationEditor, editor.getClass().getName());
        // Lets the editor's jobs and queued events finish before the test looks at the editor.
        settle();
        return editor;
    }

    /** @return the main page of the active editor, the only one showing */
    private static MainPage main()
    {
        // Every open editor's pages sit under the window's shell, a clone's included; visibility
        // picks the active editor's page.
        return Workbench.all(page().getWorkbenchWindow().getShell(), MainPage.class).stream()
            .filter(MainPage::isVisible)
            .findFirst()
            .orElseThrow(() -> new AssertionError("no main page showing"));
    }

    private static TranslationEntryComposite entry(MainPage main, int index)
    {
        // Depth-first order: 0 is the source box, 1 is en and 2 is de.
        return find(main, TranslationEntryComposite.class, index);
    }

    private static String text(TranslationEntryComposite entry)
    {
        return entry.textViewer.getDocument().get();
    }

    private static List<Boolean> editable(MainPage main)
    {
        List<Boolean> result = new ArrayList<>();
        for (int i = 0; i < 3; i++)
            result.add(entry(main, i).textViewer.getTextWidget().getEditable());
        return result;
    }

    /** Types the text into the box and leaves it. */
    private static void type(TranslationEntryComposite entry, String text)
    {
        // Enters the box, replaces its text and leaves it, through the same events a user causes.
        StyledText box = entry.textViewer.getTextWidget();
        box.notifyListeners(SWT.FocusIn, new Event());
        entry.textViewer.getDocument().set(text);
        box.notifyListeners(SWT.FocusOut, new Event());
    }

    private static List<Object> listenToSelections()
    {
        List<Object> selections = new ArrayList<>();
        ISelectionListener listener = (part, selection) -> {
            // Keeps the first element of each non-empty structured selection, which is the
            // published query or tree item.
            if (selection instanceof IStructuredSelection && !selection.isEmpty())
                selections.add(((IStructuredSelection)selection).getFirstElement());
        };
        page().addSelectionListener(listener);
        return selections;
    }

    private static IAction toggle(IEditorPart editor, String id)
    {
        // Looks up the toolbar item by its action id.
        return ((ActionContributionItem)editor.getEditorSite().getActionBars().getToolBarManager().find(id)).getAction();
    }

    private static List<String> texts(TreeItem[] items)
    {
        return Arrays.stream(items).map(TreeItem::getText).toList();
    }

    /** Selects the tree item at the path of item texts, as a click does. */
    static void select(MainPage main, String... path)
    {
        Tree tree = find(main, Tree.class, 0);
        TreeItem[] items = tree.getItems();
        TreeItem item = null;
        for (String text : path)
        {
            // Searches only the items the Tree has created, one text per level, so the path must
            // run through expanded items; a missing text throws.
            item = Arrays.stream(items).filter(i -> text.equals(i.getText())).findFirst().orElseThrow();
            items = item.getItems();
        }
        tree.setSelection(item);
        // Tree.setSelection sends no Selection event either, so one is sent with the item for the
        // viewer to pick up.
        Event event = new Event();
        event.item = item;
        tree.notifyListeners(SWT.Selection, event);
        assertNotNull(item);
    }
}
