// Stand-in for the host installation's bundle that supplies this type (see README).
package com.e1c.langtool.platform;

import java.util.List;

/** A workspace project with its translation languages. */
public interface ITranslatingProject
    extends ITranslateProject
{
    /** @return whether the project names a default language and interface languages */
    boolean isTranslating();

    TranslateLanguage getDefaultLanguage();

    List<TranslateLanguage> getInterfaceLanguages();
}
