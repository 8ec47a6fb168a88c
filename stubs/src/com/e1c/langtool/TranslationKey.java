// Stand-in for the host installation's bundle that supplies this type (see README).
package com.e1c.langtool;

/** A key that a translation is stored under; implementations compare by value. */
public interface TranslationKey
{
}
