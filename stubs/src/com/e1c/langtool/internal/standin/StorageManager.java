// Stand-in for the host installation's bundle that supplies this type (see README).
package com.e1c.langtool.internal.standin;

import com.e1c.langtool.ContextTranslationKey;
import com.e1c.langtool.TranslationKey;
import com.e1c.langtool.collector.FeatureValue;
import com.e1c.langtool.platform.TranslateLanguage;
import com.e1c.langtool.storage.IProjectTranslationReader;
import com.e1c.langtool.storage.IStorageValueChangedListener;
import com.e1c.langtool.storage.ITranslationStorageManager;
import com.e1c.langtool.storage.ITranslationStorageProvider;
import com.e1c.langtool.storage.StorageID;
import com.e1c.langtool.storage.StorageValueChangeEvent;
import com.e1c.langtool.storage.TranslationStorageUtils;
import com.e1c.langtool.storage.model.DictionaryStorageSettings;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

/**
 * Dictionary storages: one file per language in {@link Properties} form (UTF-8), source text =
 * translation. One storage object per project and segment, so its listeners hear every write.
 */
public class StorageManager
    implements ITranslationStorageManager
{
    private final StorageSettingsManager settingsManager;
    private final Map<List<Object>, DictionaryStorage> storages = new ConcurrentHashMap<>();

    public StorageManager(StorageSettingsManager settingsManager)
    {
        this.settingsManager = settingsManager;
    }

    @Override
    public ITranslationStorageProvider.Storage getStorage(IProject project, StorageID id)
    {
        // Only segment ids named in the project's dictionary settings get a storage; any other id
        // gives null.
        if (!settingsManager.getSettingsOrDefault(project).getDictionary().containsKey(id.toString()))
            return null;
        return storages.computeIfAbsent(List.of(project, id), key -> new DictionaryStorage(project, id));
    }

    @Override
    public IProjectTranslationReader getTranslationReader(IProject project)
    {
        // looks the source text up in the project's plain dictionaries
        return (key, language, types) -> {
            for (DictionaryStorageSettings settings : settingsManager.getSettingsOrDefault(project)
                .getDictionarySettings())
            {
                if (!StorageSettingsManager.PLAIN_FORMAT.equals(settings.getFormat()))
                    continue;
                // Plain dictionaries are tried in settings order, and the first one that holds the
                // source text gives the translation.
                String translation = read(project.getFile(TranslationStorageUtils.getDictionaryFilePath(settings,
                    language))).getProperty(sourceText(key));
                if (translation != null)
                    return translation;
            }
            return null;
        };
    }

    private static String sourceText(TranslationKey key)
    {
        return ((ContextTranslationKey)key).getValue();
    }

    private static Properties read(IFile file)
    {
        Properties properties = new Properties();
        if (file.exists())
        {
            try (Reader reader = new InputStreamReader(file.getContents(true), StandardCharsets.UTF_8))
            {
                properties.load(reader);
            }
            catch (IOException | CoreException e)
            {
                throw new IllegalStateException(e);
            }
        }
        return properties;
    }

    /** A plain dictionary segment of a project. */
    private class DictionaryStorage
        implements ITranslationStorageProvider.DictionaryStorage
    {
        private final IProject project;
        private final StorageID id;
        private final List<IStorageValueChangedListener> listeners = new CopyOnWriteArrayList<>();

        DictionaryStorage(IProject project, StorageID id)
        {
            this.project = project;
            this.id = id;
        }

        private IFile file(TranslateLanguage language)
        {
            DictionaryStorageSettings settings = settingsManager.getSettingsOrDefault(project)
                .getDictionary()
                .get(id.toString());
            return project.getFile(TranslationStorageUtils.getDictionaryFilePath(settings, language));
        }

        @Override
        public StorageID getId()
        {
            return id;
        }

        @Override
        public String getTranslation(FeatureValue value, TranslateLanguage language)
        {
            return read(file(language)).getProperty(value.getValue());
        }

        @Override
        public void setTranslation(FeatureValue value, TranslateLanguage language, String translation,
            boolean notify)
        {
            setTranslation((TranslationKey)value, language, translation, notify);
        }

        @Override
        public void setTranslation(TranslationKey key, TranslateLanguage language, String translation,
            boolean notify)
        {
            IFile file = file(language);
            Properties properties = read(file);
            // A null translation removes the entry from the file instead of storing an empty
            // value.
            if (translation == null)
                properties.remove(sourceText(key));
            else
                properties.setProperty(sourceText(key), translation);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (Writer writer = new OutputStreamWriter(bytes, StandardCharsets.UTF_8))
            {
                properties.store(writer, null);
                // Closing flushes the writer, so the byte array holds the whole file before it is
                // written.
                writer.close();
                Files.write(file, bytes.toByteArray(), null);
            }
            catch (IOException | CoreException e)
            {
                throw new IllegalStateException(e);
            }
            // Listeners hear the change only after the file is written; a failed write throws
            // before any event is sent.
            if (notify)
            {
                StorageValueChangeEvent event = new StorageValueChangeEvent(id, key, language, translation);
                listeners.forEach(listener -> listener.changed(event));
            }
        }

        @Override
        public void addValueChangedListener(IStorageValueChangedListener listener)
        {
            listeners.add(listener);
        }

        @Override
        public void removeValueChangedListener(IStorageValueChangedListener listener)
        {
            listeners.remove(listener);
        }
    }
}
