// Stand-in for the host installation's bundle that supplies this type (see README).
package com.e1c.langtool.platform;

import java.util.Collection;
import java.util.Optional;

import org.eclipse.core.resources.IProject;

/** OSGi service that gives the translating view of workspace projects. */
public interface ITranslatingProjectManager
{
    /** @return the translating view of the project, never null */
    ITranslatingProject getProject(IProject project);

    Optional<? extends ITranslateProject> getTranslatingForExternalProject(IProject external);

    Collection<TranslateLanguage> getLanguagesForExternalProject(IProject external);

    /** @return the project that holds the files of the language, or null */
    IProject getLanguageProject(ITranslatingProject project, TranslateLanguage language);
}
