package com.e1c.langtool.ui.editor;

import com.e1c.langtool.ContextTranslationKey;
import com.e1c.langtool.TranslationKey;
import com.e1c.langtool.TranslationSource;
import com.e1c.langtool.collector.CollectingParameters;
import com.e1c.langtool.collector.FeatureValue;
import com.e1c.langtool.collector.ICollectingParameters;
import com.e1c.langtool.collector.IFeatureValueCollectingService;
import com.e1c.langtool.common.Pair;
import com.e1c.langtool.platform.ITranslatingProject;
import com.e1c.langtool.platform.TranslateLanguage;
import com.e1c.langtool.storage.IStorageValueChangedListener;
import com.e1c.langtool.storage.ITranslationStorageProvider;
import com.e1c.langtool.storage.StorageValueChangeEvent;
import com.e1c.langtool.ui.TranslationEditingContext;
import com.e1c.langtool.ui.editor.internal.tree.EditorTreeFactory;
import com.e1c.langtool.ui.tree.IFeatureTree;
import com.google.common.base.Strings;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.util.SafeRunnable;

/**
 * Медиатор хранилища для редактора переводов
 * Позволяет безопасно для хранилища редактировать его
 * Т.е. если данные в хранилище поменяются, то он об этом узнает и обновит свои данные, аналогично локальные изменения не
 * попадут в хранилище до сохранения в ручную в редакторе
 *
 */
public class StorageMediator implements TranslationEditingContext {

    private final ITranslatingProject project;
    private final IFeatureValueCollectingService collectingService;
    private final TranslationSource source;
    private Set<FeatureValue> values;
    private ITranslationStorageProvider.Storage storage;
    private ListenerList<TranslationChangeListener> changeListeners = new ListenerList<>();
    /**
     * Cache of values read from storage, filled lazily by getTranslation and refreshed by storage
     * events.
     */
    private Map<Pair<TranslationKey, TranslateLanguage>, String> translations = Maps.newHashMap();
    /**
     * Unsaved local edits. They take priority over the cache and are written to storage only in
     * save.
     */
    private Map<Pair<TranslationKey, TranslateLanguage>, String> modified = Maps.newHashMap();
    private IFeatureTree tree;
    private boolean isSaving = false;
    private StorageChangeListener listener = new StorageChangeListener();
    private EditorTreeFactory treeFactory;

    public StorageMediator(ITranslatingProject project,
            IFeatureValueCollectingService collectingService, TranslationSource source) {
        super();
        this.project = project;
        this.collectingService = collectingService;
        this.source = source;
        this.treeFactory = new EditorTreeFactory(this);
    }

    public void setStorage(ITranslationStorageProvider.Storage storage) {
        if (this.storage != null) {
            this.storage.removeValueChangedListener(listener);
            // Switching to a different storage drops unsaved edits and the values read from the old
            // one, and fires an all-null event so listeners reload. Setting the same storage again
            // keeps them.
            if (!this.storage.equals(storage)) {
                getModified().clear();
                getTranslations().clear();
                ChangeEvent event = new ChangeEvent(null, null, null);
                fireTranslationChange(event);
            }
        }
        this.storage = storage;
        // The storage must be non-null. The listener is re-added because it was removed above.
        this.storage.addValueChangedListener(listener);
    }

    /**
     * Возвращает языки перевода для медиатора (те же что и у проекта)
     *
     * @return языки
     */
    public List<TranslateLanguage> getLanguages() {
        return this.project.getInterfaceLanguages();
    }

    /**
     * Возвращает проект
     *
     * @return проект
     */
    public ITranslatingProject getProject() {
        return project;
    }

    /**
     * Добавляет слушателя изменения переводов
     *
     * @param listener слушатель
     */
    public void addChangeListener(TranslationChangeListener listener) {
        this.changeListeners.add(listener);
    }

    /**
     * Отключает слушателя изменения переводов
     *
     */
    public void removeChangeListener(TranslationChangeListener listener) {
        this.changeListeners.remove(listener);
    }

    /**
     * Собирает значения для редактирования
     */
    public void collectValues(IProgressMonitor monitor) {
        ICollectingParameters parameters = CollectingParameters.builder().collectChildObjects().collectModel()
                .collectInterface().collectComputedStrings().setLanguages(Sets.newHashSet(getLanguages())).enableCache()
                .build();

        // A concurrent set, so the callback can add values even if the collector calls it from
        // several threads.
        values = Sets.newConcurrentHashSet();

        collectingService.forEachCollected(source, parameters, monitor, (sourceObject, feature) -> {
            values.add(feature);
        });
    }

    /**
     * Возвращает значения для редактирования
     *
     * @return значения
     */
    public Set<FeatureValue> getValues() {
        // Before collectValues runs, this returns an empty set, which collectValues later replaces
        // rather than fills.
        if (values == null)
            values = Sets.newHashSet();
        return values;
    }

    /**
     * @param value значение
     * @param language язык
     * @return перевод
     */
    public String getTranslation(FeatureValue value, TranslateLanguage language) {
        Pair<TranslationKey, TranslateLanguage> key = new Pair<TranslationKey, TranslateLanguage>(
                value.getContextKey(), language);
        if (getModified().containsKey(key))
            return getModified().get(key);

        if (getTranslations().containsKey(key))
            return getTranslations().get(key);

        // The storage result is cached even when it is null, so the storage is asked only once per
        // key until a save removes the entry.
        String translation = storage.getTranslation(value, language);
        getTranslations().put(key, translation);
        return translation;
    }

    @Override
    public void setTranslation(FeatureValue value, TranslateLanguage language, String translation) {
        String translationString = translation;
        Pair<TranslationKey, TranslateLanguage> key = new Pair<TranslationKey, TranslateLanguage>(
                value.getContextKey(), language);

        // Null is compared as an empty string, but the fired event still carries the original
        // argument.
        if (translationString == null)
            translationString = ""; //$NON-NLS-1$

        // Setting a value back to the cached stored one drops the edit, so isDirty can return to
        // false. A key never read has no cached value, so any text counts as modified. A cached
        // null (no stored translation) is shown as empty text, so it compares as an empty string.
        if (getTranslations().containsKey(key)
                && translationString.equals(Strings.nullToEmpty(getTranslations().get(key)))) {
            getModified().remove(key);
        } else
            getModified().put(key, translationString);

        ChangeEvent event = new ChangeEvent(value.getContextKey(), language, translation);
        fireTranslationChange(event);
    }

    /**
     * @return дерево
     */
    public IFeatureTree getFeatureTree() {
        if (tree == null)
            tree = treeFactory.createFeatureTree();
        return tree;
    }

    /**
     * Обновляет дерево фич
     *
     * @param isHierarchical - признак необходимости рисовать дерево иерархически, иначе эмулировать плоским
     */
    public void updateTree(boolean isHierarchical) {
        getFeatureTree().getChildren().clear();
        treeFactory.fillUpTree(getFeatureTree(), getValues(), isHierarchical);
    }

    /**
     * Метод проверяет наличие модифицированных фич
     *
     * @return true если изменилось хотя бы одно значение
     */
    public boolean isDirty() {
        return !getModified().isEmpty();
    }

    /**
     * Сохранение перевода
     */
    public void save(IProgressMonitor monitor) {
        SubMonitor subMonitor = SubMonitor.convert(monitor, Messages.StorageMediator_Saving_translations,
                getModified().size());
        // While this flag is set, StorageChangeListener ignores events, including those caused by
        // the writes below. It is reset however the save ends, a failed write included.
        setSaving(true);
        try {
            for (Map.Entry<Pair<TranslationKey, TranslateLanguage>, String> entry : getModified().entrySet()) {

                // On cancel nothing is cleared. Entries already written stay in modified and are
                // written again on the next save.
                if (subMonitor.isCanceled()) {
                    return;
                }

                TranslationKey translationKey = entry.getKey().getKey();

                // The key type and storage kind choose the write. A key matching no branch is not
                // written but is still cleared from modified below.
                if (translationKey instanceof FeatureValue)
                    storage.setTranslation((FeatureValue) translationKey, entry.getKey().getValue(), entry.getValue(), true);
                else if (translationKey instanceof ContextTranslationKey
                        && this.storage instanceof ITranslationStorageProvider.ContextStorage)
                    ((ITranslationStorageProvider.ContextStorage) this.storage)
                            .setTranslation((ContextTranslationKey) translationKey, entry.getKey().getValue(),
                                    entry.getValue(), true);
                else if (this.storage instanceof ITranslationStorageProvider.DictionaryStorage) {
                    ((ITranslationStorageProvider.DictionaryStorage) this.storage).setTranslation(translationKey,
                            entry.getKey().getValue(), entry.getValue(), true);
                }

                // Dropping the cached value makes the next getTranslation read the saved value back
                // from storage.
                getTranslations().remove(entry.getKey()); //еще не сохраненные изменения хранятся в свойстве modified
                subMonitor.worked(1);
            }
            getModified().clear();
            ChangeEvent event = new ChangeEvent(null, null, null);
            fireTranslationChange(event);

            subMonitor.done();
        } finally {
            setSaving(false);
        }
    }

    /**
     * Each listener runs through SafeRunnable, so an exception in one is reported and the rest
     * still get the event.
     */
    protected void fireTranslationChange(ChangeEvent event) {
        for (TranslationChangeListener l : changeListeners) {
            SafeRunnable.run(new SafeRunnable() {
                @Override
                public void run() {
                    l.changed(event);
                }
            });
        }
    }

    @Override
    protected void finalize() throws Throwable {
        if (storage != null)
            storage.removeValueChangedListener(listener);
        super.finalize();
    }

    protected synchronized Map<Pair<TranslationKey, TranslateLanguage>, String> getModified() {
        return modified;
    }

    protected synchronized Map<Pair<TranslationKey, TranslateLanguage>, String> getTranslations() {
        return translations;
    }

    protected synchronized boolean isSaving() {
        return isSaving;
    }

    protected synchronized void setSaving(boolean saving) {
        this.isSaving = saving;
    }

    /**
     * Слушатель изменений в хранилище.
     *
     */
    private class StorageChangeListener implements IStorageValueChangedListener {
        @Override
        public void changed(StorageValueChangeEvent event) {
            // Ignores events caused by this mediator's own save, events from another storage, keys
            // outside the collected values, and events without a language.
            if (isSaving() || !storage.getId().equals(event.getStorageID())
                    || !values.contains(event.getTranslationKey()) || event.getLanguage() == null)
                return;

            TranslateLanguage language = null;
            // Maps the event's language onto the project's own instance so it can be used in cache
            // keys.
            for (TranslateLanguage lang : getProject().getInterfaceLanguages()) {
                if (event.getLanguage().equals(lang)) {
                    language = lang;
                    break;
                }
            }
            if (language == null)
                return;

            Pair<TranslationKey, TranslateLanguage> key = new Pair<TranslationKey, TranslateLanguage>(
                    event.getTranslationKey(), language);
            // An unsaved local edit wins over the storage change. Keys never read are skipped and
            // will load lazily from storage.
            if (getModified().containsKey(key) || !getTranslations().containsKey(key))
                return;

            getTranslations().put(key, event.getNewTranslation());

            ChangeEvent mediatorEvent = new ChangeEvent(event.getTranslationKey(), language, event.getNewTranslation());
            fireTranslationChange(mediatorEvent);
        }
    }

    public ITranslationStorageProvider.Storage getStorage() {
        return storage;
    }
}
