/*
 * Opens a YAML regex file in RegExEditor inside a fresh project and drives its widgets with SWT
 * events. Each check of a save reloads the file through a new RegExFile adapter, so the assertions
 * see what is on disk. Before each test a project is set up with languages ru, en and de, a German
 * dictionary mapping List to Liste, and lists_de.yaml holding one item; after each test every
 * editor is closed without saving. Widgets are picked by position: text(control, i) counts Text
 * fields but skips table cell editors, Table 0 is the item list and Table 1 is the group table.
 */
package com.e1c.langtool.ui.editor.regex;

import static com.e1c.langtool.ui.editor.Workbench.button;
import static com.e1c.langtool.ui.editor.Workbench.find;
import static com.e1c.langtool.ui.editor.Workbench.page;
import static com.e1c.langtool.ui.editor.Workbench.settle;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.e1c.langtool.storage.regex.RegExFile;
import com.e1c.langtool.storage.regex.model.RegExItem;
import com.e1c.langtool.ui.editor.Workbench;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorMatchingStrategy;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.FileEditorInput;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class RegExEditorTest
{
    /**
     * The single item's pattern has two capture groups, while its stored groups list is [$1, $3];
     * the group table at 180 still shows $1 and $2.
     */
    private static final String REGEX = "comment: Lists\nitems:\n- description: Lists\n  model: true\n"
        + "  interface: true\n  regEx: (\\w+) of (\\w+)\n  testString: List of Goods\n  translation: $1 der $2\n"
        + "  groups: [$1, $3]\n";

    private IProject project;
    private IFile file;

    @BeforeEach
    void createFiles()
        throws Exception
    {
        // The project settings make ru the default language and en and de the other languages.
        project = Workbench.project("regex", "defaultLanguage=ru\nlanguages=en,de\n");
        // This entry is where "Liste" in the group table and in the result of the German template
        // comes from.
        Workbench.write(project.getFile("translations/common_de.dict"), "List=Liste\n");
        // The _de suffix of the file name is what gives the language code "de" (see
        // languageCodeIsTheLastUnderscorePartOfTheFileName).
        file = Workbench.write(project.getFile("regex/lists_de.yaml"), REGEX);
    }

    @AfterEach
    void closeEditors()
    {
        page().closeAllEditors(false);
    }

    @Test
    void itemAddedInTheEditorIsSavedToTheYamlFile()
        throws Exception
    {
        IEditorPart editor = IDE.openEditor(page(), file, RegExEditor.ID);
        settle();
        Control control = control();
        assertEquals("Deutsch", text(control, 0).getText());
        assertEquals("Lists", text(control, 5).getText());
        // Add appends an item whose default description is "RegEx 2", with model and interface
        // both set, as the assertions after the save show; adding it marks the editor dirty.
        button(control, "Add").notifyListeners(SWT.Selection, new Event());
        assertTrue(editor.isDirty());
        editor.doSave(new NullProgressMonitor());
        assertFalse(editor.isDirty());

        // A fresh adapter is used rather than the editor's model, so the assertions read what
        // doSave actually wrote.
        RegExFile saved = new FileEditorInput(file).getAdapter(RegExFile.class);
        saved.load();
        assertEquals("de", saved.getData().getLanguageCode());
        assertEquals(List.of("Lists", "RegEx 2"), saved.getItems().stream().map(RegExItem::getDescription).toList());
        assertTrue(saved.getItems().get(1).isModel() && saved.getItems().get(1).isInterface());
    }

    @Test
    void failedSaveIsCancelledAndLeavesTheEditorDirty()
        throws Exception
    {
        IEditorPart editor = IDE.openEditor(page(), file, RegExEditor.ID);
        settle();
        button(control(), "Add").notifyListeners(SWT.Selection, new Event());
        // Deleting the regex folder and putting a plain file at its path leaves nowhere to write
        // lists_de.yaml, so saveEditor reports failure and the editor stays dirty.
        file.getParent().delete(true, null);
        Workbench.write(project.getFile("regex"), "a file where the folder was");
        assertFalse(page().saveEditor(editor, false));
        assertTrue(editor.isDirty());
    }

    @Test
    void groupsTakeCheckedTranslationsFromTheDictionaryAndFillTheTemplate()
        throws Exception
    {
        IEditorPart editor = IDE.openEditor(page(), file, RegExEditor.ID);
        settle();
        Control control = control();
        RegExItem item = selectItem(control);
        // Each row reads group|matched text|translation for the test string "List of Goods": List
        // is in the dictionary and becomes Liste, while Goods has no entry and stays Goods.
        assertEquals(List.of("$1|List|Liste", "$2|Goods|Goods"), rows(find(control, Table.class, 1)));
        // The template "$1 der $2" with these rows gives "Liste der Goods".
        assertEquals("Liste der Goods", text(control, 4).getText());

        text(control, 1).setText("(\\w+) of \\w+");
        settle();
        // With only one capture group left there is a single row, and the unmatched $2 stays
        // literal in the result.
        assertEquals(List.of("$1|List|Liste"), rows(find(control, Table.class, 1)));
        assertEquals("Liste der $2", text(control, 4).getText());
        text(control, 2).setText("Box of Toys");
        assertEquals("", text(control, 4).getText(), "a group without translation empties the result");
        // The "->" button appends the selected group to the translation template: "$1 der $2"
        // followed by "$1".
        button(control, "->").notifyListeners(SWT.Selection, new Event());
        assertEquals("$1 der $2$1", item.getTranslation());
        editor.doSave(new NullProgressMonitor());
        RegExFile saved = new FileEditorInput(file).getAdapter(RegExFile.class);
        saved.load();
        assertEquals("(\\w+) of \\w+", saved.getItems().get(0).getRegEx());
        // The stored groups now follow the edited pattern, so the earlier [$1, $3] becomes ["$1"].
        assertEquals(List.of("$1"), saved.getItems().get(0).getGroupsFromStorage());
    }

    @Test
    void removeUpAndDownActOnTheSelectionAndEnableOnlyWhenTheyCan()
        throws Exception
    {
        IDE.openEditor(page(), file, RegExEditor.ID);
        settle();
        Control control = control();
        button(control, "Add").notifyListeners(SWT.Selection, new Event());
        // After Add, the new item is at the end and selected, so Up and Remove are enabled and
        // Down is not.
        assertEquals(List.of(true, false, true), List.of(button(control, "Up").isEnabled(),
            button(control, "Down").isEnabled(), button(control, "Remove").isEnabled()));
        selectItem(control);
        // The first item cannot move up, only down.
        assertEquals(List.of(false, true), List.of(button(control, "Up").isEnabled(), button(control, "Down").isEnabled()));
        button(control, "Down").notifyListeners(SWT.Selection, new Event());
        Table table = find(control, Table.class, 0);
        assertEquals("RegEx 2", table.getItem(0).getText(0));
        // setSelection fires no event, so a Selection is sent by hand for the editor to pick up
        // the new selection.
        table.setSelection(1);
        table.notifyListeners(SWT.Selection, new Event());
        // Removing the moved "Lists" item at index 1 leaves only "RegEx 2".
        button(control, "Remove").notifyListeners(SWT.Selection, new Event());
        assertEquals(1, table.getItemCount());
        assertEquals("RegEx 2", table.getItem(0).getText(0));
    }

    @Test
    void expressionAndTestStringAreValidatedBeforeTheyAreStored()
        throws Exception
    {
        IDE.openEditor(page(), file, RegExEditor.ID);
        settle();
        Control control = control();
        RegExItem item = selectItem(control);
        // The unbalanced parenthesis makes this an invalid pattern, so the item keeps its previous
        // expression.
        text(control, 1).setText("(\\w+ of");
        assertEquals("(\\w+) of (\\w+)", item.getRegEx());
        // "Lists" does not match the pattern and is not stored; "Box of Toys" matches and is.
        text(control, 2).setText("Lists");
        assertEquals("List of Goods", item.getTestString());
        text(control, 2).setText("Box of Toys");
        assertEquals("Box of Toys", item.getTestString());
        text(control, 1).setText("");
        assertEquals("", item.getRegEx(), "an empty expression is only a warning");
    }

    @Test
    void openingTheSameFileAgainActivatesTheOpenEditor()
        throws Exception
    {
        IEditorPart editor = IDE.openEditor(page(), file, RegExEditor.ID);
        settle();
        assertSame(editor, IDE.openEditor(page(), file, RegExEditor.ID));
        IEditorMatchingStrategy strategy = PlatformUI.getWorkbench().getEditorRegistry().findEditor(RegExEditor.ID)
            .getEditorMatchingStrategy();
        IEditorReference reference = page().getEditorReferences()[0];
        assertTrue(strategy.matches(reference, new FileEditorInput(file)));
        assertFalse(strategy.matches(reference, new FileEditorInput(project.getFile("regex/lists_en.yaml"))));
    }

    @Test
    void languageCodeIsTheLastUnderscorePartOfTheFileName()
        throws Exception
    {
        // The code is the part after the last underscore; with no underscore, or nothing after it,
        // the whole base name "lists" is used.
        assertEquals("en", code("regex/my_lists_en.yaml"));
        assertEquals("lists", code("regex/lists.yaml"));
        assertEquals("lists", code("regex/lists_.yaml"));
    }

    private String code(String path)
        throws Exception
    {
        RegExFile regExFile = new FileEditorInput(project.getFile(path)).getAdapter(RegExFile.class);
        // None of these files is written, yet load still gives a code derived from the name alone.
        regExFile.load();
        return regExFile.getData().getLanguageCode();
    }

    private static Control control()
    {
        // The editor's top control is three parents above the Add button, so this depends on how
        // the editor nests its composites.
        return button(page().getWorkbenchWindow().getShell(), "Add").getParent().getParent().getParent();
    }

    private static RegExItem selectItem(Control control)
    {
        Table table = find(control, Table.class, 0);
        table.setSelection(0);
        table.notifyListeners(SWT.Selection, new Event());
        settle();
        // Each table row's data is the RegExItem itself, so tests can check the model right after
        // editing the widgets.
        return (RegExItem)table.getItem(0).getData();
    }

    private static Text text(Control control, int index)
    {
        // Text widgets whose parent is a Table are cell editors; leaving them out keeps the field
        // indices stable.
        return Workbench.all(control, Text.class).stream()
            .filter(text -> !(text.getParent() instanceof Table))
            .toList()
            .get(index);
    }

    private static List<String> rows(Table table)
    {
        List<String> rows = new ArrayList<>();
        for (TableItem item : table.getItems())
            rows.add(item.getText(0) + '|' + item.getText(1) + '|' + item.getText(2));
        return rows;
    }
}
