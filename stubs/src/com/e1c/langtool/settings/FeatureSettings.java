// Stand-in for the host installation's bundle that supplies this type (see README).
package com.e1c.langtool.settings;

/** The kind of a translatable feature. */
public interface FeatureSettings
{
    boolean isInterface();

    boolean isUnique();

    boolean isCamelCase();
}
