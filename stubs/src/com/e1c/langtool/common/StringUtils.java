// Stand-in for the host installation's bundle that supplies this type (see README).
package com.e1c.langtool.common;

/** Null-safe string checks. */
public final class StringUtils
{
    private StringUtils()
    {
    }

    public static boolean isNullOrEmpty(String value)
    {
        return value == null || value.isEmpty();
    }

    public static boolean isNotEmpty(String value)
    {
        return !isNullOrEmpty(value);
    }

    public static boolean isBlank(String value)
    {
        return value == null || value.isBlank();
    }
}
