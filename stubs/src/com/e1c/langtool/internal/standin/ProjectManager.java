// Stand-in for the host installation's bundle that supplies this type (see README).
package com.e1c.langtool.internal.standin;

import com.e1c.langtool.platform.ITranslatingProject;
import com.e1c.langtool.platform.ITranslatingProjectManager;
import com.e1c.langtool.platform.TranslateLanguage;
import com.e1c.langtool.platform.TranslationOption;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;

/**
 * Translating projects from project preferences ({@code .settings/com.e1c.langtool.standin.prefs}):
 * {@code defaultLanguage=ru}, {@code languages=en,de} and, for a language that translates interface
 * strings only, {@code option.de=INTERFACE}. Each language keeps its files in the project itself.
 */
public class ProjectManager
    implements ITranslatingProjectManager
{
    @Override
    public ITranslatingProject getProject(IProject project)
    {
        return new TranslatingProject(project);
    }

    @Override
    public Optional<TranslatingProject> getTranslatingForExternalProject(IProject external)
    {
        // The Optional is empty unless the preferences name a default language and at least one
        // listed language.
        return Optional.of(new TranslatingProject(external)).filter(TranslatingProject::isTranslating);
    }

    @Override
    public Collection<TranslateLanguage> getLanguagesForExternalProject(IProject external)
    {
        return new TranslatingProject(external).getInterfaceLanguages();
    }

    @Override
    public IProject getLanguageProject(ITranslatingProject project, TranslateLanguage language)
    {
        return project.getProject();
    }

    static IEclipsePreferences preferences(IProject project)
    {
        return new ProjectScope(project).getNode(Activator.BUNDLE_ID);
    }

    /** A project read from its preferences; equal by project. */
    static final class TranslatingProject
        implements ITranslatingProject
    {
        private final IProject project;
        private final TranslateLanguage defaultLanguage;
        private final List<TranslateLanguage> languages = new ArrayList<>();

        TranslatingProject(IProject project)
        {
            this.project = project;
            // A closed or missing project reads as having no preferences, so it has no languages
            // and is not translating.
            IEclipsePreferences preferences = project.isAccessible() ? preferences(project) : null;
            String code = preferences == null ? "" : preferences.get("defaultLanguage", ""); //$NON-NLS-1$ //$NON-NLS-2$
            defaultLanguage = code.isBlank() ? null : new TranslateLanguage(code.trim(), TranslationOption.MODEL_AND_INTERFACE);
            for (String language : (preferences == null ? "" : preferences.get("languages", "")).split(",")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            {
                if (!language.isBlank())
                    languages.add(new TranslateLanguage(language.trim(), TranslationOption.valueOf(
                        preferences.get("option." + language.trim(), TranslationOption.MODEL_AND_INTERFACE.name())))); //$NON-NLS-1$
            }
        }

        @Override
        public IProject getProject()
        {
            return project;
        }

        @Override
        public boolean isTranslating()
        {
            return defaultLanguage != null && !languages.isEmpty();
        }

        @Override
        public TranslateLanguage getDefaultLanguage()
        {
            return defaultLanguage;
        }

        @Override
        public List<TranslateLanguage> getInterfaceLanguages()
        {
            return languages;
        }

        @Override
        public boolean equals(Object obj)
        {
            return obj instanceof TranslatingProject && project.equals(((TranslatingProject)obj).project);
        }

        @Override
        public int hashCode()
        {
            return project.hashCode();
        }
    }
}
