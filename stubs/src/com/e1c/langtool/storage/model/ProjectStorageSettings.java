// Stand-in for the host installation's bundle that supplies this type (see README).
package com.e1c.langtool.storage.model;

import com.e1c.langtool.storage.StorageID;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/** The storage segments of a project and the one the translation editor edits. */
public class ProjectStorageSettings
{
    private final Map<String, DictionaryStorageSettings> dictionary = new LinkedHashMap<>();
    private final Map<String, ContextStorageSettings> context = new LinkedHashMap<>();
    private final EditSettings edit = new EditSettings();

    public Map<String, DictionaryStorageSettings> getDictionary()
    {
        return dictionary;
    }

    public Map<String, ContextStorageSettings> getContext()
    {
        return context;
    }

    public Collection<DictionaryStorageSettings> getDictionarySettings()
    {
        return dictionary.values();
    }

    public Map<StorageID, StorageSettings> allStorageSettings()
    {
        Map<StorageID, StorageSettings> all = new LinkedHashMap<>();
        dictionary.forEach((id, settings) -> all.put(new StorageID(id), settings));
        context.forEach((id, settings) -> all.put(new StorageID(id), settings));
        return all;
    }

    public EditSettings getEdit()
    {
        return edit;
    }

    /** Which segment the translation editor edits. */
    public static class EditSettings
    {
        private String id;

        public String getId()
        {
            return id;
        }

        public void setId(String id)
        {
            this.id = id;
        }

        public StorageID getStorageId()
        {
            return new StorageID(id);
        }
    }
}
