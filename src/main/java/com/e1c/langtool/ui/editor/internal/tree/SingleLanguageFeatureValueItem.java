/*
 * Wraps a feature value as a tree item that also answers translation queries and accepts an
 * applied result, for projects with one interface language. The constructor captures the project's
 * default language as the source and its first interface language as the target. The query methods
 * report those language codes, the context key's text and its camel-case setting. apply writes the
 * given text as the target-language translation through the editing context.
 */
package com.e1c.langtool.ui.editor.internal.tree;

import com.e1c.langtool.collector.FeatureValue;
import com.e1c.langtool.platform.TranslateLanguage;
import com.e1c.langtool.query.IApplicable;
import com.e1c.langtool.query.IContextTranslationQuery;
import com.e1c.langtool.storage.StorageID;
import com.e1c.langtool.ui.TranslationEditingContext;
import com.e1c.langtool.ui.editor.StorageMediator;
import com.e1c.langtool.ui.tree.FeatureValueItem;
import com.e1c.langtool.ui.tree.ITreeItem;

import org.eclipse.core.resources.IProject;

/**
 * Элемент дерева для проекта с одним языком интерфейса
 *
 */
public class SingleLanguageFeatureValueItem extends FeatureValueItem implements IContextTranslationQuery, IApplicable {

	/** Контекст редактирования */
	private final TranslationEditingContext context;

	/** Исходный язык */
	private final TranslateLanguage sourceLanguage;

	/** Целевой язык */
	private final TranslateLanguage targetLanguage;

	/** Имя проекта */
	private final String projectName;

	/**
	 * Конструктор
	 * 
	 * @param parent          Узел родителя
	 * @param value           Значение ресурса
	 * @param skipKeySegments Пропуск сегментов в ключе
	 * @param storageMediator Медиатор редактора
	 */
	public SingleLanguageFeatureValueItem(ITreeItem parent, FeatureValue value, int skipKeySegments,
			StorageMediator storageMediator) {
		super(parent, value, skipKeySegments);

		// The mediator doubles as the editing context, so apply writes through the same object
		// that supplied the languages.
		this.context = storageMediator;
		this.sourceLanguage = storageMediator.getProject().getDefaultLanguage();
		// get(0) needs a non-empty list; the factory creates this item only when the project has
		// exactly one interface language, so index 0 is that language.
		this.targetLanguage = storageMediator.getProject().getInterfaceLanguages().get(0);

		if (storageMediator.getProject() != null) {
			IProject project = storageMediator.getProject().getProject();
			// The name stays null when no workspace project is attached.
			projectName = project != null ? project.getName() : null;
		} else {
			projectName = null;
		}
	}

	@Override
	public String getSourceLanguage() {
		return sourceLanguage.getLanguageCode();
	}

	@Override
	public String getTargetLanguage() {
		return targetLanguage.getLanguageCode();
	}

	@Override
	public boolean isProcessingNeeded() {
		// Processing is requested only when the key's feature settings mark it as camel case.
		return value.getContextKey().getFeatureSettings().isCamelCase();
	}

	@Override
	public String getText() {
		return value.getContextKey().getValue();
	}

	@Override
	public void apply(String text) {
		context.setTranslation(value, targetLanguage, text);
	}

	@Override
	public StorageID getStorageId() {
		// This item reports no storage id.
		return null;
	}

	@Override
	public String getProjectName() {
		return projectName;
	}

}
