/*
 * Keeps the editor's group table in step with the selected item. Setting any value rebuilds the
 * observable group list from the item's named groups, fills each row with the text that group
 * captured from the test string, and then looks up the row's translation. doSetValue ignores its
 * argument and doGetValue always returns null, so the value serves only as a refresh trigger.
 * Translations come from the common storage of the translating project linked to the file's
 * project. The lookup key uses feature settings that are built once per instance from the matching
 * regex dictionary settings, so a later change of file or language does not rebuild them.
 */
package com.e1c.langtool.ui.editor.regex;

import com.e1c.langtool.DictionaryTranslationKey;
import com.e1c.langtool.TranslationKey;
import com.e1c.langtool.common.StringUtils;
import com.e1c.langtool.platform.ITranslateProject;
import com.e1c.langtool.platform.ITranslatingProjectManager;
import com.e1c.langtool.platform.TranslateLanguage;
import com.e1c.langtool.settings.CommonFeatureSettings;
import com.e1c.langtool.settings.FeatureSettings;
import com.e1c.langtool.storage.IProjectTranslationReader;
import com.e1c.langtool.storage.IStorageSettingsManager;
import com.e1c.langtool.storage.ITranslationStorageManager;
import com.e1c.langtool.storage.ITranslationStorageProvider;
import com.e1c.langtool.storage.StorageID;
import com.e1c.langtool.storage.TranslationStorageUtils;
import com.e1c.langtool.storage.model.DictionaryStorageSettings;
import com.e1c.langtool.storage.model.StorageSettings;
import com.e1c.langtool.storage.model.StorageSettingsUtils;
import com.e1c.langtool.storage.regex.RegExFile;
import com.e1c.langtool.storage.regex.RegExUtil;
import com.e1c.langtool.storage.regex.model.RegExItem;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.databinding.observable.list.IObservableList;
import org.eclipse.core.databinding.observable.value.AbstractObservableValue;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;

/**
 * Computes {@link RegExGroup} table.
 * 
 */
public class RegExGroupComputer extends AbstractObservableValue<Object> {

	private final IObservableValue<RegExFile> currentFile;
	private final IObservableList<RegExGroup> groupsModel;
	private final IObservableValue<RegExItem> currentItem;
	private final IObservableValue<TranslateLanguage> currentLanguage;
	private final ITranslationStorageManager storageManager;
	private final ITranslatingProjectManager translatingProjectManager;
	private final IStorageSettingsManager storageSettingsManager;
	/**
	 * Stays null, and is searched for again on each call, until matching dictionary settings are
	 * found.
	 */
	private DictionaryStorageSettings settings;
	/**
	 * Built on the first model lookup and then kept, even when it was built without storage
	 * settings because none matched.
	 */
	private FeatureSettings modelFeatureSettings;
	private FeatureSettings interfaceFeatureSettings;
	private static final String FEATURE_SETTINGS_NAME = "name"; //$NON-NLS-1$
	
	/**
	 * Create instance of RegExGroupComputer class.
	 * @param currentFile reference to {@link RegExFile}
	 * @param groups reference to {@link IObservableList}
	 * @param currentItem reference to {@link RegExItem}
	 * @param currentLanguage reference to {@link TranslateLanguage}
	 * @param storageManager reference to {@link ITranslationStorageManager}
	 * @param translatingProjectManager reference to {@link ITranslatingProjectManager}
	 * @param storageSettingsManager reference to {@link IStorageSettingsManager}
	 */
	public RegExGroupComputer(IObservableValue<RegExFile> currentFile, IObservableList<RegExGroup> groups,
			IObservableValue<RegExItem> currentItem, IObservableValue<TranslateLanguage> currentLanguage,
			ITranslationStorageManager storageManager, ITranslatingProjectManager translatingProjectManager,
			IStorageSettingsManager storageSettingsManager) {
		this.currentFile = currentFile;
		this.groupsModel = groups;
		this.currentItem = currentItem;
		this.currentLanguage = currentLanguage;
		this.storageManager = storageManager;
		this.translatingProjectManager = translatingProjectManager;
		this.storageSettingsManager = storageSettingsManager;
	}
	
	@Override
	public Object getValueType() {
		return Object.class;
	}
	
	@Override
	protected Object doGetValue() {
		return null;
	}
	
	@Override
	protected void doSetValue(Object value) {
		// With no selected item, the table is emptied and the stored group list is left unchanged.
		if(currentItem.getValue() == null) {
			this.groupsModel.clear();
			return;
		}
		
		// The order of these names decides each group's row index in the table.
		List<String> groupNames = RegExUtil.getRegExGroups(currentItem.getValue());
		
		Pattern pattern = currentItem.getValue().getPattern();
		// The matcher stays null when the item has no pattern or no test string, and then every
		// row gets "" as its test source.
		Matcher matcher = null;
		if(pattern != null && currentItem.getValue().getTestString() != null) {
			matcher = pattern.matcher(currentItem.getValue().getTestString());
		}
		
		// first part of update process
		int i = 0;
		// Existing rows are reused by position and refilled rather than recreated. For example,
		// with 2 rows and 4 names, rows 0 and 1 are updated and rows 2 and 3 are appended.
		for(; i < groupNames.size(); i++) {
			String groupName = groupNames.get(i);
			RegExGroup element = getOrCreateElement(i);
			element.setName(groupName);
			element.setTestSource(getTestSource(matcher, groupName));
			// This runs after the name and test source are set, because the translation lookup
			// reads both of them.
			updateTranslation(element);
		}
		
		// second part of update process
		for (; i < this.groupsModel.size();) {
			this.groupsModel.remove(i);
		}
		
		//third part of update process . Remove which are absent
		
		Iterator<String> iterator = currentItem.getValue().getGroupsFromStorage().iterator();
		// Prunes stored group names that the pattern no longer defines, editing the item's list in
		// place through its iterator.
		while (iterator.hasNext()) {
			String group = iterator.next();
			if(!groupNames.contains(group)) {
				iterator.remove();
			}
		}
	}
	
	/**
	 * Updates translation for specified {@link RegExGroup}
	 * @param element
	 */
	public void updateTranslation(RegExGroup element) {
		// Recomputes only this row from the current language, item and file; other rows are not
		// touched.
		element.setTranslation(getTranslation(element));
	}
	
	private RegExGroup getOrCreateElement(int i) {
		// The first loop calls this with i rising from 0, so a new row is appended only when i
		// equals the current size, and indexes stay contiguous.
		if (i < this.groupsModel.size()) {
			return groupsModel.get(i);
		} else {
			RegExGroup element = new RegExGroup();
			this.groupsModel.add(element);
			return element;
		}
	}
	
	private String getTestSource(Matcher matcher, String groupName) {
		// Returns "" when there is no matcher or no name; otherwise RegExUtil extracts the text
		// the group captured.
		if(matcher != null && groupName != null)
			return RegExUtil.getGroupSource(matcher, groupName);
		else 
			return ""; //$NON-NLS-1$
	}
	
	private String getTranslation(RegExGroup element) {
		
		TranslateLanguage language = currentLanguage.getValue();
		RegExItem item = currentItem.getValue();
		RegExFile regExFile = currentFile.getValue();
		
		// Without a language, an item or a file, there is nothing to look up, so the translation
		// is "".
		if (language == null || item == null || regExFile == null) {
			return ""; //$NON-NLS-1$
		}			
		
		// A group that is not checked keeps its captured text as its translation, so that text
		// passes into the template as it is.
		if (!item.getGroupsFromStorage().contains(element.getName())) {
			return element.getTestSource();
		}			

		DictionaryTranslationKey key = null;
		// The key pairs the model or interface feature settings with the captured text; an item
		// that is neither model nor interface gets no key and yields "".
		if (item.isModel()) {
			key = new DictionaryTranslationKey(getModelFeatureSettings(), element.getTestSource());
		} else if (item.isInterface()) {
			key = new DictionaryTranslationKey(getInterfaceFeatureSettings(), element.getTestSource());
		}

		if (key != null) {
			IProject external = regExFile.getFile().getProject();
			// The file's project is mapped to its translating project when one exists; otherwise
			// the file's own project is used.
			IProject project = translatingProjectManager.getTranslatingForExternalProject(external)
					.map(ITranslateProject::getProject).orElse(external);

			IProjectTranslationReader reader = storageManager.getTranslationReader(project);
			
			// Only the COMMON storage type is consulted, and a null or empty stored translation
			// falls through to "".
			String translation = reader.getStoredTranslation((TranslationKey) key, language, 
					new ITranslationStorageProvider.Storage.Type[] { 
							ITranslationStorageProvider.Storage.Type.COMMON });
			
			if(StringUtils.isNotEmpty(translation)) {
				return translation;
			}
		}
		
		return ""; //$NON-NLS-1$
	}
	
	/**
	 * Searches all storage settings of the resolved project for dictionary settings in the
	 * "dict-regex" format whose dictionary file path for the current language equals this file's
	 * project-relative path; the first match wins. Nothing is cached while the file or the
	 * language is missing.
	 */
	private DictionaryStorageSettings getSettings() {
		if(settings == null) {
			
			RegExFile regExFile = currentFile.getValue();
			TranslateLanguage language = currentLanguage.getValue();
			
			if(regExFile != null && language != null) {
				IFile file = regExFile.getFile();
				IPath path = file.getProjectRelativePath();
				IProject external = file.getProject();
				IProject  project = translatingProjectManager.getTranslatingForExternalProject(external).map(ITranslateProject::getProject).orElse(external);
				for(Map.Entry<StorageID, StorageSettings> entry : storageSettingsManager.getSettingsOrDefault(project).allStorageSettings().entrySet()) {
					if(entry.getValue() instanceof DictionaryStorageSettings && 
							"dict-regex".equals(((DictionaryStorageSettings)entry.getValue()).getFormat()) ) { //$NON-NLS-1$
						
						DictionaryStorageSettings currentSettings = (DictionaryStorageSettings)entry.getValue();
						IPath settingsPath = TranslationStorageUtils.getDictionaryFilePath(currentSettings, language);
						if(path.equals(settingsPath)) {
							settings = currentSettings;
							break;
						}
					}
				}
			}
		}
		
		return settings;
	}
	
	private FeatureSettings getModelFeatureSettings() {
		if(modelFeatureSettings == null) {
			
			// The settings name the feature "name" and mark it as model; when matching storage
			// settings exist, they add their storage-specific settings to the builder.
			CommonFeatureSettings.Builder builder = new CommonFeatureSettings.Builder()
					.setFeature(FEATURE_SETTINGS_NAME).setModel();
			
			DictionaryStorageSettings current = getSettings();
			
			if(current != null) {
				StorageSettingsUtils.appendFeatureSettingsByStorage(builder, current);
			}
			
			modelFeatureSettings = builder.build();
		}
		return this.modelFeatureSettings;
	}
	
	private FeatureSettings getInterfaceFeatureSettings() {
		if(interfaceFeatureSettings == null) {
			
			// Same as the model settings, but marked as interface, and cached separately.
			CommonFeatureSettings.Builder builder = new CommonFeatureSettings.Builder()
					.setFeature(FEATURE_SETTINGS_NAME).setInterface();
			
			DictionaryStorageSettings current = getSettings();
			
			if(current != null) {
				StorageSettingsUtils.appendFeatureSettingsByStorage(builder, current);
			}
			
			interfaceFeatureSettings = builder.build();
		}
		return this.interfaceFeatureSettings;
	}

}
