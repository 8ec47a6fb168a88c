/*
 * Supplies tree items for the editor, and puts a single-language value item in place of the
 * inherited one whenever the mediator's project has exactly one interface language.
 */
package com.e1c.langtool.ui.editor.internal.tree;

import com.e1c.langtool.collector.FeatureValue;
import com.e1c.langtool.ui.editor.StorageMediator;
import com.e1c.langtool.ui.tree.AbstractTreeFactory;
import com.e1c.langtool.ui.tree.IFeatureValueItem;
import com.e1c.langtool.ui.tree.ITreeItem;

/**
 * Фабрика деревьев
 *
 */
public class EditorTreeFactory extends AbstractTreeFactory {
	
	/** Медиатор */
	private final StorageMediator storageMediator;
	
	/**
	 * Конструктор
	 * 
	 * @param storageMediator Медиатор редактора
	 */
	public EditorTreeFactory(StorageMediator storageMediator) {
		this.storageMediator = storageMediator;
	}

	@Override
	public IFeatureValueItem createFeatureValueItem(ITreeItem parent, FeatureValue value, int skipKeySegments) {
		return isSingleLanguage() 
				? new SingleLanguageFeatureValueItem(parent, value, skipKeySegments, storageMediator)
				: super.createFeatureValueItem(parent, value, skipKeySegments);
	}

	private boolean isSingleLanguage() {
		// Включить функцию одного языка
		if (storageMediator.getProject().getInterfaceLanguages().size() == 1) {
			return true;
		}
		
		return false;
	}

}
