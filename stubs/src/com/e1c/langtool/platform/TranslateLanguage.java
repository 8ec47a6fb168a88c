// Stand-in for the host installation's bundle that supplies this type (see README).
package com.e1c.langtool.platform;

import java.util.Locale;

/** A language of a translating project; equal by code. */
public class TranslateLanguage
{
    private final String languageCode;
    private final TranslationOption option;

    public TranslateLanguage(String languageCode, TranslationOption option)
    {
        this.languageCode = languageCode;
        this.option = option;
    }

    public String getLanguageCode()
    {
        return languageCode;
    }

    public TranslationOption getOption()
    {
        return option;
    }

    /** @return the English name of the language */
    public String getName()
    {
        return Locale.forLanguageTag(languageCode).getDisplayLanguage(Locale.ENGLISH);
    }

    /** @return the name of the language in itself */
    public String getPresentation()
    {
        Locale locale = Locale.forLanguageTag(languageCode);
        return locale.getDisplayLanguage(locale);
    }

    @Override
    public boolean equals(Object obj)
    {
        return obj instanceof TranslateLanguage && languageCode.equals(((TranslateLanguage)obj).languageCode);
    }

    @Override
    public int hashCode()
    {
        return languageCode.hashCode();
    }
}
