/*
 * Tests StorageMediator against the running workspace services that the Translation editor gets.
 * Each test starts from a fresh project whose catalog.strings holds one model string and one
 * interface string. The mediator has its storage set and its values collected before the change
 * listener is added, so events holds only what a test causes. The storage is a proxy, so a test
 * can take the mediator's storage listener and feed it events directly.
 */
package com.e1c.langtool.ui.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.e1c.langtool.TranslationUtils;
import com.e1c.langtool.collector.FeatureValue;
import com.e1c.langtool.collector.IFeatureValueCollectingService;
import com.e1c.langtool.platform.ITranslatingProject;
import com.e1c.langtool.platform.ITranslatingProjectManager;
import com.e1c.langtool.platform.TranslateLanguage;
import com.e1c.langtool.storage.IStorageSettingsManager;
import com.e1c.langtool.storage.IStorageValueChangedListener;
import com.e1c.langtool.storage.ITranslationStorageManager;
import com.e1c.langtool.storage.ITranslationStorageProvider.Storage;
import com.e1c.langtool.storage.StorageID;
import com.e1c.langtool.storage.StorageValueChangeEvent;
import com.e1c.langtool.storage.model.DictionaryStorageSettings;
import com.e1c.langtool.storage.model.ProjectStorageSettings;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.ui.part.FileEditorInput;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** StorageMediator with the services the Translation editor is given. */
class StorageMediatorTest
{
    private IProject project;
    private Storage storage;
    private StorageMediator mediator;
    private TranslateLanguage en;
    private TranslateLanguage de;
    /**
     * Set by the proxy each time the mediator calls addValueChangedListener on it, so each such
     * call overwrites it.
     */
    private IStorageValueChangedListener storageListener;
    private final List<ChangeEvent> events = new ArrayList<>();

    @BeforeEach
    void createMediator()
        throws Exception
    {
        // Workbench.project deletes and recreates the project, so nothing written by an earlier
        // test remains in it.
        project = Workbench.project("mediator", Workbench.PREFS);
        IFile source = Workbench.write(project.getFile("catalog.strings"),
            "model:\n  Catalog.Products.Synonym: Товары\ninterface:\n  Catalog.Products.Form.Title: Список товаров\n");
        ITranslatingProject translating = Workbench.service(ITranslatingProjectManager.class).getProject(project);
        // PREFS lists languages=en,de, so index 0 is en and index 1 is de.
        en = translating.getInterfaceLanguages().get(0);
        de = translating.getInterfaceLanguages().get(1);
        storage = storage("common");
        mediator = new StorageMediator(translating, Workbench.service(IFeatureValueCollectingService.class),
            TranslationUtils.getTranslationSource(new FileEditorInput(source)));
        mediator.setStorage(storage);
        mediator.collectValues(new NullProgressMonitor());
        mediator.addChangeListener(events::add);
    }

    @Test
    void editedValueWinsOverTheStoredOneUntilSetBackToIt()
    {
        // The false flag leaves this write unannounced: the two events counted below both come
        // from mediator edits. The mediator still returns Goods because it reads what the storage
        // holds.
        storage.setTranslation(value("Synonym"), en, "Goods", false);
        assertEquals("Goods", mediator.getTranslation(value("Synonym"), en));
        mediator.setTranslation(value("Synonym"), en, "Wares");
        assertEquals("Wares", mediator.getTranslation(value("Synonym"), en));
        assertTrue(mediator.isDirty());
        // Going back to the stored text leaves no edit, so dirty clears; each setTranslation call
        // still sent one event, which gives 2.
        mediator.setTranslation(value("Synonym"), en, "Goods");
        assertFalse(mediator.isDirty());
        assertEquals(2, events.size());

        assertNull(mediator.getTranslation(value("Title"), en));
        // Title has no stored text, and an empty text counts as no change from that.
        mediator.setTranslation(value("Title"), en, "");
        assertFalse(mediator.isDirty(), "an untranslated string left empty is no edit");
    }

    @Test
    void saveWritesEveryEditAndAsksForAFullRefresh()
    {
        mediator.setTranslation(value("Synonym"), en, "Goods");
        mediator.setTranslation(value("Title"), de, "Warenliste");
        mediator.save(new NullProgressMonitor());
        assertFalse(mediator.isDirty());
        assertEquals("Goods", storage.getTranslation(value("Synonym"), en));
        assertEquals("Warenliste", storage.getTranslation(value("Title"), de));
        // A save ends with an event that has neither key nor language, which is the full-refresh
        // signal.
        ChangeEvent last = events.get(events.size() - 1);
        assertNull(last.getTranslationKey());
        assertNull(last.getLanguage());
    }

    @Test
    void switchingToAnotherStorageDropsUnsavedEditsAndReadValues()
        throws Exception
    {
        // Read through the mediator, so the mediator holds a read value of Title that the switch
        // below must drop.
        storage.setTranslation(value("Title"), en, "Product list", false);
        assertEquals("Product list", mediator.getTranslation(value("Title"), en));
        mediator.setTranslation(value("Synonym"), en, "Goods");
        // Setting the same proxy again is no switch, because the proxy's equals is identity, so
        // the unsaved Synonym edit stays.
        mediator.setStorage(storage);
        assertTrue(mediator.isDirty());

        IStorageSettingsManager settingsManager = Workbench.service(IStorageSettingsManager.class);
        ProjectStorageSettings settings = settingsManager.getSettingsOrDefault(project);
        // The second storage is added to the project's saved storage settings before
        // storage("second") asks the manager for it.
        DictionaryStorageSettings second = new DictionaryStorageSettings();
        second.setId("second");
        second.setFormat("dict");
        second.setFilePath("translations/second");
        second.setFileExtension("dict");
        second.setPresentation("Second");
        settings.getDictionary().put("second", second);
        settingsManager.saveSettings(project, settings, null);
        mediator.setStorage(storage("second"));
        // The switch drops the edit and the read Title text; second has nothing for Title, and the
        // last event is a full refresh.
        assertFalse(mediator.isDirty());
        assertNull(mediator.getTranslation(value("Title"), en));
        assertNull(events.get(events.size() - 1).getTranslationKey());
    }

    @Test
    void storageEventsUpdateReadValuesOnlyOfThisStorageCollectedAndNotEdited()
    {
        assertNull(mediator.getTranslation(value("Synonym"), en));
        assertNull(mediator.getTranslation(value("Title"), en));
        // With true, the storage tells its listeners, so the mediator updates its read value and
        // sends an event keyed by the string.
        storage.setTranslation(value("Synonym"), en, "Goods", true);
        assertEquals("Goods", mediator.getTranslation(value("Synonym"), en));
        assertEquals(value("Synonym"), events.get(0).getTranslationKey());

        // Fed straight to the captured listener: one event from another storage id, and one from
        // this storage for a value the mediator never collected. The count below shows that both
        // are ignored.
        storageListener.changed(new StorageValueChangeEvent(new StorageID("other"), value("Title"), en, "Other"));
        storageListener.changed(new StorageValueChangeEvent(storage.getId(),
            new FeatureValue("catalog.strings", "Catalog.Other", "Другое", null, false, false), en, "Other"));
        mediator.setTranslation(value("Title"), en, "Mine");
        // The mediator keeps its own edit of Title over the storage's later update.
        storage.setTranslation(value("Title"), en, "Theirs", true);
        assertEquals("Mine", mediator.getTranslation(value("Title"), en));
        // Only the Synonym update and the Title edit sent events.
        assertEquals(2, events.size());
    }

    private FeatureValue value(String name)
    {
        // Finds a collected value by its last path segment; for example, Title matches
        // Catalog.Products.Form.Title. It throws when nothing matches.
        return mediator.getValues().stream().filter(v -> v.getPath().endsWith("." + name)).findFirst().orElseThrow();
    }

    /** @return the project's storage, recording the listener the mediator adds */
    private Storage storage(String id)
    {
        Storage real = Workbench.service(ITranslationStorageManager.class).getStorage(project, new StorageID(id));
        return (Storage)Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Storage.class },
            (proxy, method, args) -> {
                if (method.getName().equals("addValueChangedListener"))
                    storageListener = (IStorageValueChangedListener)args[0];
                // equals answers identity, so setStorage with this same proxy finds it equal to
                // the current storage. If equals were forwarded, it would compare the real storage
                // with the proxy.
                if (method.getName().equals("equals"))
                    return proxy == args[0];
                return method.invoke(real, args);
            });
    }
}
