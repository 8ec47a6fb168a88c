// Stand-in for the host installation's bundle that supplies this type (see README).
package com.e1c.langtool.storage.model;

import com.e1c.langtool.settings.CommonFeatureSettings;

/** Storage settings helpers. */
public final class StorageSettingsUtils
{
    private StorageSettingsUtils()
    {
    }

    /**
     * Adds what a segment's storage defines to feature settings. The stand-in's segments define no
     * feature settings of their own, so there is nothing to add.
     */
    public static void appendFeatureSettingsByStorage(CommonFeatureSettings.Builder builder,
        DictionaryStorageSettings settings)
    {
        // nothing to add: see above
    }
}
