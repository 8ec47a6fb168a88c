// Stand-in for the host installation's bundle that supplies this type (see README).
package com.e1c.langtool.platform;

/** Which strings a language translates. */
public enum TranslationOption
{
    MODEL_AND_INTERFACE, INTERFACE
}
