// Stand-in for the host installation's bundle that supplies this type (see README).
package com.e1c.langtool.storage.regex;

import com.e1c.langtool.internal.standin.Files;
import com.e1c.langtool.storage.regex.model.RegExItem;
import com.e1c.langtool.storage.regex.model.RegExSettings;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/** A regular-expression file in YAML: a comment and a list of items. */
public class YamlRegExFile
    extends RegExFile
{
    public YamlRegExFile(String languageCode, IFile file, String storageId)
    {
        super(languageCode, file, storageId);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void load()
        throws CoreException
    {
        items.clear();
        data = new RegExSettings(languageCode);
        if (file.exists())
        {
            Map<String, Object> map;
            try (InputStream in = file.getContents(true))
            {
                map = new Yaml().load(in);
            }
            catch (IOException e)
            {
                throw new CoreException(Status.error(e.getMessage(), e));
            }
            if (map != null)
            {
                data.setComment((String)map.get("comment")); //$NON-NLS-1$
                for (Map<String, Object> entry : (List<Map<String, Object>>)map.getOrDefault("items", List.of())) //$NON-NLS-1$
                {
                    RegExItem item = new RegExItem();
                    item.setDescription((String)entry.get("description")); //$NON-NLS-1$
                    item.setModel(Boolean.TRUE.equals(entry.get("model"))); //$NON-NLS-1$
                    item.setInterface(Boolean.TRUE.equals(entry.get("interface"))); //$NON-NLS-1$
                    item.setRegEx((String)entry.get("regEx")); //$NON-NLS-1$
                    item.setTestString((String)entry.get("testString")); //$NON-NLS-1$
                    item.setTranslation((String)entry.get("translation")); //$NON-NLS-1$
                    item.getGroupsFromStorage().addAll((List<String>)entry.getOrDefault("groups", List.of())); //$NON-NLS-1$
                    items.add(item);
                }
            }
        }
        clearDirty();
    }

    @Override
    public void save(IProgressMonitor monitor)
        throws IOException
    {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("comment", data.getComment()); //$NON-NLS-1$
        List<Map<String, Object>> list = new ArrayList<>();
        for (RegExItem item : items)
        {
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("description", item.getDescription()); //$NON-NLS-1$
            entry.put("model", item.isModel()); //$NON-NLS-1$
            entry.put("interface", item.isInterface()); //$NON-NLS-1$
            entry.put("regEx", item.getRegEx()); //$NON-NLS-1$
            entry.put("testString", item.getTestString()); //$NON-NLS-1$
            entry.put("translation", item.getTranslation()); //$NON-NLS-1$
            entry.put("groups", new ArrayList<>(item.getGroupsFromStorage())); //$NON-NLS-1$
            list.add(entry);
        }
        map.put("items", list); //$NON-NLS-1$
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        byte[] bytes = new Yaml(options).dump(map).getBytes(StandardCharsets.UTF_8);
        try
        {
            Files.write(file, bytes, monitor);
        }
        catch (CoreException e)
        {
            throw new IOException(e.getMessage(), e);
        }
        clearDirty();
    }
}
