// Stand-in for the host installation's bundle that supplies this type (see README).
package com.e1c.langtool.storage.regex;

import com.e1c.langtool.platform.TranslateLanguage;
import com.e1c.langtool.storage.regex.model.RegExItem;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;

/** Regular-expression helpers. */
public final class RegExUtil
{
    private static final String GROUP_PREFIX = "$"; //$NON-NLS-1$

    private RegExUtil()
    {
    }

    /** @return {@code $1} ... {@code $n} for the capturing groups of the item's expression */
    public static List<String> getRegExGroups(RegExItem item)
    {
        List<String> groups = new ArrayList<>();
        Pattern pattern = item.getPattern();
        int count = pattern == null ? 0 : pattern.matcher("").groupCount(); //$NON-NLS-1$
        for (int i = 1; i <= count; i++)
            groups.add(GROUP_PREFIX + i);
        return groups;
    }

    /** @return the text of group {@code $k} when the matcher's whole input matches, else "" */
    public static String getGroupSource(Matcher matcher, String groupName)
    {
        if (!matcher.matches())
            return ""; //$NON-NLS-1$
        String source = matcher.group(Integer.parseInt(groupName.substring(GROUP_PREFIX.length())));
        return source == null ? "" : source; //$NON-NLS-1$
    }

    public static RegExFile createRegExFile(TranslateLanguage language, IFile file, String storageId)
    {
        return new YamlRegExFile(language.getLanguageCode(), file, storageId);
    }
}
