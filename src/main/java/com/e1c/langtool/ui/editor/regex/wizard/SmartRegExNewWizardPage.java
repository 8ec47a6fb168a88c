/*
 * Lets the user pick a translating workspace project, one of its interface languages and a
 * "dict-regex" dictionary storage segment, which is either an existing segment or a new one
 * described by ID, presentation, file path and extension. Every choice is held in an observable
 * value, and all of them are bound through one DataBindingContext that createControl builds
 * section by section. A computed value turns project, language and segment into the full workspace
 * path of the target file. The file section shows that path, reports an error when the file
 * already exists and offers to open it instead. The wizard reads the results through the getters.
 */
package com.e1c.langtool.ui.editor.regex.wizard;

import com.e1c.langtool.common.StringUtils;
import com.e1c.langtool.platform.ITranslatingProject;
import com.e1c.langtool.platform.ITranslatingProjectManager;
import com.e1c.langtool.platform.TranslateLanguage;
import com.e1c.langtool.storage.IStorageSettingsManager;
import com.e1c.langtool.storage.TranslationStorageUtils;
import com.e1c.langtool.storage.model.ContextStorageSettings;
import com.e1c.langtool.storage.model.DictionaryStorageSettings;
import com.e1c.langtool.storage.model.ResourceStorageSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.databinding.Binding;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.UpdateValueStrategy;
import org.eclipse.core.databinding.ValidationStatusProvider;
import org.eclipse.core.databinding.beans.typed.PojoProperties;
import org.eclipse.core.databinding.observable.list.ComputedList;
import org.eclipse.core.databinding.observable.list.IObservableList;
import org.eclipse.core.databinding.observable.value.ComputedValue;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.databinding.observable.value.SelectObservableValue;
import org.eclipse.core.databinding.observable.value.WritableValue;
import org.eclipse.core.databinding.validation.IValidator;
import org.eclipse.core.databinding.validation.ValidationStatus;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.databinding.fieldassist.ControlDecorationSupport;
import org.eclipse.jface.databinding.swt.typed.WidgetProperties;
import org.eclipse.jface.databinding.viewers.ViewerSupport;
import org.eclipse.jface.databinding.viewers.typed.ViewerProperties;
import org.eclipse.jface.databinding.wizard.WizardPageSupport;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

public class SmartRegExNewWizardPage extends WizardPage 
{	
	/**
	 * Used to list the workspace's translating projects and to resolve the language project that
	 * holds the generated file.
	 */
	private final ITranslatingProjectManager translatingProjectManager;
	/**
	 * Supplies each project's storage settings, both for the segment list and for the ID and file
	 * path uniqueness checks.
	 */
	private final IStorageSettingsManager storageSettingsManager;
	
	/**
	 * Preset by the constructor and later driven by the project list; the segment list, language
	 * list and file path all recompute from it.
	 */
	private final IObservableValue<ITranslatingProject> translatingProject = new WritableValue<>();
	private final IObservableValue<TranslateLanguage> language = new WritableValue<>();
	/**
	 * False means an existing segment is selected and true means a new one is being created; the
	 * validators and the enabled state of the fields read it.
	 */
	private final IObservableValue<Boolean> createNewSettings = new WritableValue<>();
	
	/**
	 * Holds the selected existing segment or, in create mode, a freshly built object; the detail
	 * observables below follow whichever object it holds.
	 */
	private final IObservableValue<DictionaryStorageSettings> dictionarySettings = new WritableValue<>();
	/**
	 * Reads and writes go to the fileExtension property of the object currently in
	 * dictionarySettings, not to a fixed object.
	 */
	private final IObservableValue<String> fileExtensionValue = PojoProperties.value(ResourceStorageSettings.class, "fileExtension", String.class).observeDetail(dictionarySettings); 
	private final IObservableValue<String> filePathValue = PojoProperties.value(DictionaryStorageSettings.class, "filePath", String.class).observeDetail(dictionarySettings);
	/**
	 * Full workspace path of the file to create, or an empty string while any input is missing.
	 */
	private final IObservableValue<String> file = new FilePathComputer();
	/**
	 * Null until createControl runs, so no binding or validator exists before the page's control
	 * is created.
	 */
	private DataBindingContext dbc;
	
	public SmartRegExNewWizardPage(ITranslatingProject translatingProject, ITranslatingProjectManager translatingProjectManager, IStorageSettingsManager storageSettingsManager)
	{
		// The page name is the simple class name.
		super(SmartRegExNewWizardPage.class.getSimpleName());
		setTitle(Messages.SmartRegExNewWizardPage_title);
		setDescription(Messages.SmartRegExNewWizardPage_description);

		this.translatingProject.setValue(translatingProject);
		// Starting in select-existing mode lets getCreateNewSettings return false even before any
		// control exists.
		this.createNewSettings.setValue(false);
		this.translatingProjectManager = translatingProjectManager;
		this.storageSettingsManager = storageSettingsManager;
	}
	
	public ITranslatingProject getTranslatingProject()
	{
		return translatingProject.getValue();
	}
	
	/**
	 * Null until a language is picked by the user or preselected because the project has only one.
	 */
	public TranslateLanguage getLanguage()
	{
		return language.getValue();
	}
	
	/**
	 * In create mode this is the new, unsaved segment object, not one taken from the project
	 * settings.
	 */
	public ResourceStorageSettings getResourceSettings()
	{
		return dictionarySettings.getValue();
	}
	
	public boolean getCreateNewSettings()
	{
		return createNewSettings.getValue();
	}
	
	@Override
	public void createControl(Composite parent)
	{
		// Created before the sections because each section builder registers its bindings in this
		// context.
		dbc = new DataBindingContext();
		// Main Composite
		final Composite composite = new Composite(parent, SWT.NONE);
		final GridLayout layout = new GridLayout();
		composite.setLayout(layout);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).applyTo(composite);
		
		addProjectSection(composite);		
		addSeparator(composite);
		addSettingsSection(composite);
		addSeparator(composite);
		addFileSection(composite);

		// The project preset by the wizard was set before the page listened to it; setting it
		// again preselects its single language and dict-regex segment, as for a project picked in
		// the list.
		ITranslatingProject preset = translatingProject.getValue();
		// Writing the same object again fires no change, so the value is cleared first to make the
		// second write a real change.
		translatingProject.setValue(null);
		translatingProject.setValue(preset);

		// Feeds the context's validation statuses into the page's messages and its completion
		// state.
		WizardPageSupport.create(this, dbc);
		
		// Puts the first failing status into the error line at once; the loop stops at that one,
		// so later errors stay hidden until it is resolved.
		for (ValidationStatusProvider provider : dbc.getValidationStatusProviders()) {
			IStatus status = provider.getValidationStatus().getValue();
			if (!status.isOK()) {
				setErrorMessage(status.getMessage());
				break;
			}
		}
		
		setControl(composite);
	}
	
	/**
	 * Two-column grid filling its cell; the project and settings sections use it as is, and the
	 * file section widens it to three columns.
	 */
	private Composite createDefaultComposite(Composite parent)
	{
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		composite.setLayout(layout);
		GridData data = new GridData();
		data.verticalAlignment = GridData.FILL;
		data.horizontalAlignment = GridData.FILL;
		composite.setLayoutData(data);
		return composite;
	}
	
	/**
	 * Horizontal line spanning the full width between two sections.
	 */
	private void addSeparator(Composite parent) 
	{
		Label separator = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		separator.setLayoutData(gridData);
	}
	
	/**
	 * The two labels head the two columns, so the project list sits under the first and the
	 * language list under the second.
	 */
	private void addProjectSection(Composite composite) 
	{
		final Composite top = createDefaultComposite(composite);
		Label label = new Label(top, SWT.NONE);
		label.setText(Messages.SmartRegExNewWizardPage_Translating_project);
		label = new Label(top, SWT.NONE);
		label.setText(Messages.SmartRegExNewWizardPage_Language);
		
		final ListViewer projectViewer = new ListViewer(top, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(projectViewer.getControl());
		projectViewer.setContentProvider(ArrayContentProvider.getInstance());
		projectViewer.setLabelProvider(new ProjectLabelProvider());
		// The input is computed once here, so projects that become translating later are not
		// listed until the page is rebuilt.
		projectViewer.setInput(getProjectInput());
		
		UpdateValueStrategy<ITranslatingProject, ITranslatingProject> updateStrategy = new UpdateValueStrategy<ITranslatingProject, ITranslatingProject>();
		// An empty selection yields an error status, which the decoration beside the list shows.
		updateStrategy.setAfterGetValidator(project -> {
			
			if (project == null)
				return ValidationStatus.error(Messages.SmartRegExNewWizardPage_Select_translating_project);
			return ValidationStatus.ok();
		});
		
		// A null model-to-target strategy means the default one, so the preset project written in
		// createControl also selects it in the viewer.
		Binding binding = dbc.bindValue(ViewerProperties.singlePostSelection(ITranslatingProject.class).observe(projectViewer), 
				translatingProject, updateStrategy, null);
		ControlDecorationSupport.create(binding, SWT.LEFT | SWT.TOP);
		
		final ListViewer languageViewer = new ListViewer(top, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(languageViewer.getControl());
		// Follows the interfaceLanguages list of whatever project translatingProject holds, so
		// picking another project swaps the list's contents.
		IObservableList<TranslateLanguage> languageInput = PojoProperties.list(ITranslatingProject.class, "interfaceLanguages", TranslateLanguage.class).observeDetail(translatingProject);
		ViewerSupport.bind(languageViewer, languageInput, PojoProperties.value(TranslateLanguage.class, "name"));
		
		UpdateValueStrategy<TranslateLanguage, TranslateLanguage> languageStrategy = new UpdateValueStrategy<TranslateLanguage, TranslateLanguage>();
		languageStrategy.setAfterGetValidator(lang -> {
			
			if (lang == null)
				return ValidationStatus.error(Messages.SmartRegExNewWizardPage_Select_translate_language);
			return ValidationStatus.ok();
		});
		
		binding = dbc.bindValue(ViewerProperties.singlePostSelection(TranslateLanguage.class).observe(languageViewer), 
				language, languageStrategy, null);
		
		ControlDecorationSupport.create(binding, SWT.LEFT | SWT.TOP);

		// A list change listener runs after the viewer has taken the new languages, so the viewer
		// can select the lone one.
		languageInput.addListChangeListener(e ->
		{
			// Preselection happens only for exactly one language; with none or several, the user
			// has to choose.
			if (translatingProject.getValue() != null && languageInput.size() == 1)
			{
				languageViewer.setSelection(new StructuredSelection(languageInput.get(0)), true);
				// The model is set as well as the viewer, so FilePathComputer sees the language
				// right away.
				language.setValue(languageInput.get(0));
			}
		});
	}
	
	/**
	 * Asks the manager about every workspace project and keeps, in workspace order, those it
	 * reports as translating.
	 */
	private List<ITranslatingProject> getProjectInput() 
	{
		List<ITranslatingProject> result = new ArrayList<ITranslatingProject>();
		
		IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
		for (int i=0; i < projects.length; i++) 
		{
			IProject project = projects[i];
			ITranslatingProject translating = translatingProjectManager.getProject(project);
			if (translating.isTranslating())
			{
				result.add(translating);
			}
		}
		
		return result;
	}
	
	/**
	 * Builds the segment choice: the mode radio buttons, the list of existing segments and the
	 * fields of a segment, and wires the mode switch that swaps the settings object.
	 */
	private void addSettingsSection(Composite composite) 
	{
		Composite top = createDefaultComposite(composite);
		
		Group createNewSettingsGroup = new Group(top, SWT.SHADOW_IN);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		createNewSettingsGroup.setLayout(layout);
		GridDataFactory.fillDefaults().span(2, 1).grab(true, false).applyTo(createNewSettingsGroup);
		createNewSettingsGroup.setText(Messages.SmartRegExNewWizardPage_Storage_segment);

		// Takes the value false while the select-existing button is selected and true while the
		// create-new button is selected.
		SelectObservableValue<Boolean> selectRadioButtons = new SelectObservableValue<Boolean>();
		
		Button selectExistingButton = new Button(createNewSettingsGroup, SWT.RADIO);
		selectExistingButton.setText(Messages.SmartRegExNewWizardPage_select_existing);
		selectRadioButtons.addOption(false, WidgetProperties.buttonSelection().observe(selectExistingButton));

		Button createNewButton = new Button(createNewSettingsGroup, SWT.RADIO);
		createNewButton.setText(Messages.SmartRegExNewWizardPage_create_new_segment);
		selectRadioButtons.addOption(true, WidgetProperties.buttonSelection().observe(createNewButton));
		
		dbc.bindValue(selectRadioButtons, createNewSettings);
		dbc.bindValue(WidgetProperties.buttonSelection().observe(createNewButton), createNewSettings);
		
		final Label label = new Label(top, SWT.NONE);
		label.setText(Messages.SmartRegExNewWizardPage_Dictionary_segments);
		
		final ListViewer settingsViewer = new ListViewer(top, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(settingsViewer.getControl());
		// Recalculated whenever translatingProject changes because calculate reads it; with no
		// project it yields an empty list, otherwise the project's dictionary segments whose
		// format is "dict-regex".
		IObservableList<DictionaryStorageSettings> computableList = new ComputedList<DictionaryStorageSettings>()
		{
			@Override
            protected List<DictionaryStorageSettings> calculate()
			{
				ITranslatingProject project = translatingProject.getValue();
				if (project == null)
					return new ArrayList<>();
				return storageSettingsManager.getSettingsOrDefault(project.getProject())
						.getDictionarySettings().stream().filter(s -> "dict-regex".equals(s.getFormat())).collect(Collectors.toList());
            }
		};
		// Each segment is shown by its presentation text.
		ViewerSupport.bind(settingsViewer, computableList, PojoProperties.value(ResourceStorageSettings.class, "presentation", String.class));
		
		IValidator<DictionaryStorageSettings> settingValidator = settings -> {
			
			// A missing selection is an error only in select-existing mode; in create mode the
			// list is disabled and no selection is needed.
			if (!createNewSettings.getValue() && settings == null)
				return ValidationStatus.error(Messages.SmartRegExNewWizardPage_Select_storage_settings);
			else
				return ValidationStatus.ok();
		};
				
		UpdateValueStrategy<DictionaryStorageSettings, DictionaryStorageSettings> updateStorageStrategy = new UpdateValueStrategy<DictionaryStorageSettings, DictionaryStorageSettings>();
		updateStorageStrategy.setAfterGetValidator(settingValidator);
		// Model-to-target never runs, so placing a new object in dictionarySettings in code leaves
		// the viewer's selection alone.
		Binding settingsBinding = dbc.bindValue(
			ViewerProperties.singlePostSelection(DictionaryStorageSettings.class).observe(settingsViewer), dictionarySettings,
			updateStorageStrategy,
			new UpdateValueStrategy<>(UpdateValueStrategy.POLICY_NEVER));
		ControlDecorationSupport.create(settingsBinding, SWT.LEFT | SWT.TOP);

		// A list change listener runs after the viewer has taken the new segments, so the viewer
		// can select the lone one.
		computableList.addListChangeListener(e -> 
		{
			// Auto-selection applies only in select-existing mode, so a new segment being edited
			// is never replaced by a list refresh.
			if (translatingProject.getValue() != null && !createNewSettings.getValue() && computableList.size() == 1)
			{
				settingsViewer.setSelection(new StructuredSelection(computableList.get(0)), true);
				dictionarySettings.setValue(computableList.get(0));
			}
		});
		
		// Entering create mode builds a new segment, using the previously selected one as a
		// template; leaving it restores a selection from the list.
		createNewSettings.addValueChangeListener(e -> {
			if (createNewSettings.getValue())
			{
				DictionaryStorageSettings oldSettings = dictionarySettings.getValue();
				// The old object is removed before the field writes, so those writes cannot reach
				// the existing segment taken from the project settings.
				dictionarySettings.setValue(null);
				filePathValue.setValue(null);
				fileExtensionValue.setValue(null);
				DictionaryStorageSettings newSettings = new DictionaryStorageSettings();
				if (oldSettings != null)
				{
					// The new ID is the old ID plus the list size plus one as text; for example,
					// "regex" with two listed segments gives "regex3".
					newSettings.setId(oldSettings.getId() + (computableList.size() + 1));
					newSettings.setPresentation(oldSettings.getPresentation());
					newSettings.setFormat(oldSettings.getFormat());
					newSettings.setFileExtension(oldSettings.getFileExtension());
					newSettings.setFilePath(oldSettings.getFilePath());
				}
				// The format is forced to "dict-regex" even when there was no template to copy it
				// from.
				newSettings.setFormat("dict-regex");
				dictionarySettings.setValue(newSettings);
				// The copied path and extension are written again through the detail observables,
				// so their text fields refer to the new object.
				filePathValue.setValue(newSettings.getFilePath());
				fileExtensionValue.setValue(newSettings.getFileExtension());
			}
			else if (computableList.size() == 1)
			{
				// Back in select-existing mode, a lone segment is taken without asking.
				dictionarySettings.setValue(computableList.get(0));
			}
			else if (!settingsViewer.getStructuredSelection().isEmpty())
			{
				// Otherwise whatever the viewer still shows as selected becomes the model again.
				dictionarySettings.setValue((DictionaryStorageSettings)settingsViewer.getStructuredSelection().getFirstElement());
			}
			else
			{
				// With no selection the model is emptied, and the revalidation below then reports
				// the missing segment.
				dictionarySettings.setValue(null);
			}
			// The validators depend on the mode, so the fields are checked again in the new one.
			dbc.getBindings().forEach(Binding::validateTargetToModel);
		});			
		
		// The list is enabled only while select-existing is chosen; target-to-model never runs, so
		// the enabled state cannot change the button.
		dbc.bindValue(WidgetProperties.enabled().observe(settingsViewer.getControl()), WidgetProperties.buttonSelection().observe(selectExistingButton), 
		              new UpdateValueStrategy<>(UpdateValueStrategy.POLICY_NEVER),
		              null);
		
		Label segmentIdLabel = new Label(top, SWT.NONE);
		segmentIdLabel.setText(Messages.SmartRegExNewWizardPage_Segment_ID);
		
		final Text segmentIdText= new Text(top, SWT.BORDER);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(segmentIdText);

		UpdateValueStrategy<String, String> updateStrategy = new UpdateValueStrategy<String, String>();
		// Only in create mode with a project is the ID checked: it must be non-empty and must not
		// already be a key in the project's dictionary settings.
		updateStrategy.setAfterGetValidator(id -> {
			
			if (createNewSettings.getValue() && translatingProject.getValue() != null)
			{
				if (StringUtils.isNullOrEmpty(id))
					return ValidationStatus.error(Messages.SmartRegExNewWizardPage_Segment_ID_cannot_be_empty);
				else if (storageSettingsManager.getSettingsOrDefault(translatingProject.getValue().getProject()).getDictionary().containsKey(id))
					return ValidationStatus.error(Messages.SmartRegExNewWizardPage_Segment_ID_already_exists_in_project_settings);
				else
					return ValidationStatus.ok();
			}
			else
			{
				return ValidationStatus.ok();
			}
		});
	
		// The same strategy is used in both directions, so the ID is validated when it is typed
		// and also when the model supplies one, such as the ID copied into a new segment.
		Binding bindValue = dbc.bindValue(
			WidgetProperties.text(SWT.Modify).observe(segmentIdText),
			PojoProperties.value(ResourceStorageSettings.class, "id", String.class).observeDetail(dictionarySettings),
			updateStrategy,
			updateStrategy);
		ControlDecorationSupport.create(bindValue, SWT.LEFT | SWT.TOP);
		
		Label segmentPresentationLabel = new Label(top, SWT.NONE);
		segmentPresentationLabel.setText(Messages.SmartRegExNewWizardPage_Segment_presentation);
		
		final Text segmentPresentationText= new Text(top, SWT.BORDER);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(segmentPresentationText);
		
		// Presentation is bound without validation, so an empty text is accepted.
		dbc.bindValue(
			WidgetProperties.text(SWT.Modify).observe(segmentPresentationText),
			PojoProperties.value(ResourceStorageSettings.class, "presentation", String.class).observeDetail(dictionarySettings));
		
		Label segmentFilePathLabel = new Label(top, SWT.NONE);
		segmentFilePathLabel.setText(Messages.SmartRegExNewWizardPage_file_path);
		
		final Text segmentFilePathText= new Text(top, SWT.BORDER);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(segmentFilePathText);
		
		UpdateValueStrategy<String, String> filePathStrategy = new UpdateValueStrategy<String, String>();
		// In create mode, checks that the entered path, combined with the chosen language, does
		// not resolve to the same file as any existing dictionary segment of the project.
		filePathStrategy.setAfterGetValidator(filePath -> {
			
			if (!createNewSettings.getValue())
			{
				return ValidationStatus.ok();
			}
			else
			{
				// file is empty while the language, path or extension is missing, and in that case
				// no uniqueness check is done.
				if (StringUtils.isNotEmpty(file.getValue()) && translatingProject.getValue() != null)
				{
					// The check also runs only when the segment being edited already has a
					// non-empty stored path.
					if (StringUtils.isNotEmpty(dictionarySettings.getValue().getFilePath()))
					{
						TranslateLanguage lang = getLanguage();
						String oldPath = dictionarySettings.getValue().getFilePath();
						IPath path, newPath;
						// Temporarily apply the entered path to compare the resulting file against existing segments
						try 
						{
							// getDictionaryFilePath works from a settings object, so the candidate
							// path is written into the live object and restored in the finally
							// block whether or not the check fails.
							dictionarySettings.getValue().setFilePath(filePath);
							newPath = TranslationStorageUtils.getDictionaryFilePath(dictionarySettings.getValue(), lang);
							// Compares against every dictionary segment in the project's settings,
							// not only the "dict-regex" ones shown in the list.
							for (DictionaryStorageSettings settings : storageSettingsManager.getSettingsOrDefault(translatingProject.getValue().getProject()).getDictionarySettings())
							{
								path = TranslationStorageUtils.getDictionaryFilePath(settings, lang);
								if (newPath.equals(path))
									return ValidationStatus.error(Messages.SmartRegExNewWizardPage_File_path_is_not_unique);
							}
						}
						finally
						{
							dictionarySettings.getValue().setFilePath(oldPath);
						}
					}
				}
				return ValidationStatus.ok();
			}
		});
		// Typed paths go to the model through the validator, and the default model-to-target
		// strategy shows the path copied into a new segment.
		bindValue = dbc.bindValue(
			WidgetProperties.text(SWT.Modify).observe(segmentFilePathText),
			filePathValue,
			filePathStrategy,
			null);
		ControlDecorationSupport.create(bindValue, SWT.LEFT | SWT.TOP);
		
		Label segmentExtensionLabel = new Label(top, SWT.NONE);
		segmentExtensionLabel.setText(Messages.SmartRegExNewWizardPage_file_extension);
		
		final Text segmentExtensionText= new Text(top, SWT.BORDER);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(segmentExtensionText);

		// A changed extension is applied to the live settings just long enough for the file path
		// validator to repeat its uniqueness check on the resulting file with the current path. An
		// unchanged one changes no file.
		UpdateValueStrategy<String, String> fileExtensionStrategy = new UpdateValueStrategy<String, String>();
		fileExtensionStrategy.setAfterGetValidator(value -> {
			
			DictionaryStorageSettings settings = dictionarySettings.getValue();
			// No check is needed outside create mode, without a segment, or when the extension is
			// unchanged.
			if (!createNewSettings.getValue() || settings == null || value.equals(settings.getFileExtension()))
				return ValidationStatus.ok();
			String oldExtension = settings.getFileExtension();
			try
			{
				settings.setFileExtension(value);
				// Reuses the path validator with the current path; it changes and restores the
				// path inside this changed-extension window, so both values are restored in
				// reverse order.
				return filePathStrategy.validateAfterGet(settings.getFilePath());
			}
			finally
			{
				settings.setFileExtension(oldExtension);
			}
		});
		bindValue = dbc.bindValue(
				WidgetProperties.text(SWT.Modify).observe(segmentExtensionText),
				fileExtensionValue,
				fileExtensionStrategy,
				null);
		ControlDecorationSupport.create(bindValue, SWT.LEFT | SWT.TOP);

		// The four segment fields are editable only in create mode; the mode flag drives the
		// enabled state one way.
		dbc.bindValue(WidgetProperties.enabled().observe(segmentIdText), createNewSettings,
			              new UpdateValueStrategy<>(UpdateValueStrategy.POLICY_NEVER),
			              null);
		
		dbc.bindValue(WidgetProperties.enabled().observe(segmentPresentationText), createNewSettings,
	              new UpdateValueStrategy<>(UpdateValueStrategy.POLICY_NEVER),
	              null);
		
		dbc.bindValue(WidgetProperties.enabled().observe(segmentFilePathText), createNewSettings,
	              new UpdateValueStrategy<>(UpdateValueStrategy.POLICY_NEVER),
	              null);
		
		dbc.bindValue(WidgetProperties.enabled().observe(segmentExtensionText), createNewSettings,
	              new UpdateValueStrategy<>(UpdateValueStrategy.POLICY_NEVER),
	              null);
	}

	/**
	 * Third row: a label, the read-only computed path and an Open button that is enabled when that
	 * file exists.
	 */
	private void addFileSection(Composite composite) 
	{
		Composite top = createDefaultComposite(composite);
		((GridLayout)top.getLayout()).numColumns = 3;
		Label fileLabel = new Label(top, SWT.NONE);
		fileLabel.setText(Messages.SmartRegExNewWizardPage_Create_file);

		final Text fileText= new Text(top, SWT.BORDER | SWT.READ_ONLY);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(fileText);
		
		// Recomputed when file changes; changes in the workspace alone do not trigger a
		// recomputation.
		IObservableValue<Boolean> fileExists = ComputedValue.create(() ->
        {
			String fullPath = file.getValue();
			if (StringUtils.isNullOrEmpty(fullPath))
				return false;
			
			IFile resourceFile = ResourcesPlugin.getWorkspace().getRoot().getFile(new Path(fullPath));
			return resourceFile.exists();
        });
		IObservableValue<String> fileTextValue = WidgetProperties.text().observe(fileText);
		// Shows the computed path one way only, since the text is read-only.
		dbc.bindValue(fileTextValue, file,
	              UpdateValueStrategy.never(),
	              null);
		
		final Button button = new Button(top, SWT.PUSH);
		button.setText(Messages.SmartRegExNewWizardPage_Open);
		button.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				// Resolved on each click; the button is enabled only while fileExists is true, so
				// the path is non-empty here.
				IFile resourceFile = ResourcesPlugin.getWorkspace().getRoot().getFile(new Path(file.getValue()));

				// Opening is queued on the UI thread, so it runs after this handler has returned
				// and the wizard has closed; any PartInitException is caught and ignored.
				getShell().getDisplay().asyncExec(() -> 
				{
					IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
					try 
					{
						IDE.openEditor(page, resourceFile, "com.e1c.langtool.ui.editor.RegEx", true);
					} 
					catch (PartInitException e1) {}
				});
				// Closes the wizard's window without finishing it when the container is a Window.
				IWizardContainer container = getWizard().getContainer();
				if (container instanceof Window)
					((Window)container).close();
			}
		});
		dbc.bindValue(WidgetProperties.enabled().observe(button), fileExists, 
		              UpdateValueStrategy.never(),
		              null);
		
		UpdateValueStrategy<String, String> fileStrategy = new UpdateValueStrategy<String, String>();
		fileStrategy.setAfterGetValidator(fullPath -> {
			
			// A non-empty path to an existing file is an error, so the page cannot complete and
			// the user is pointed to the Open button.
			if (StringUtils.isNotEmpty(fullPath) && Boolean.TRUE.equals(fileExists.getValue()))
				return ValidationStatus.error(Messages.SmartRegExNewWizardPage_File_already_exist_Open_the_file);
			else
				return ValidationStatus.ok();
		});
	
		// Validation-only binding: reports an error when the target file already exists
		Binding fileBinding = dbc.bindValue(
			fileTextValue, 
			new WritableValue<String>(),
			fileStrategy,
			UpdateValueStrategy.never());
		// Shows the existing-file error beside the path text.
		ControlDecorationSupport.create(fileBinding, SWT.LEFT | SWT.TOP);
	}
	
	/**
	 * Shows the message as an error and marks the page complete only when the message is null.
	 */
	private void updateStatus(String message)
	{
		setErrorMessage(message);
		setPageComplete(message == null);
	}
	
	/**
	 * Lists each translating project by the name of its workspace project.
	 */
	private static class ProjectLabelProvider extends LabelProvider
	{
		@Override
		public String getText(Object element) 
		{
			if (element instanceof ITranslatingProject)
			{
				ITranslatingProject project = (ITranslatingProject)element;
				return project.getProject().getName();
			}

			return super.getText(element);
		}
	}
	
	/**
	 * Reads project, language and segment through the getters, and the path and extension through
	 * the detail observables, so a change in any of them triggers a recalculation.
	 */
	private class FilePathComputer extends ComputedValue<String>
	{
		@Override
		protected String calculate() 
		{
			ITranslatingProject translating = getTranslatingProject();
			TranslateLanguage language = getLanguage();
			ResourceStorageSettings settings = getResourceSettings();
			
			if (translating != null &&
				language != null &&
				settings != null)
			{
				IProject external = translatingProjectManager.getLanguageProject(translating, language);
				if (settings instanceof DictionaryStorageSettings)
				{
					// An empty path or extension gives an empty string; for example, a new segment
					// copied from no template yields "" until both are typed.
					if (StringUtils.isNullOrEmpty(filePathValue.getValue()) ||
						StringUtils.isNullOrEmpty(fileExtensionValue.getValue()))
					{
						return "";
					}
					// The dictionary file path for the language is resolved inside the language
					// project, and its full workspace path is returned as text.
					IPath path = TranslationStorageUtils.getDictionaryFilePath((DictionaryStorageSettings)settings, language);
					return external.getFile(path).getFullPath().toString();
				}
				else if (settings instanceof ContextStorageSettings)
				{

				}
			}
			// Reached when any input is missing or when the settings are not a
			// DictionaryStorageSettings, for example a ContextStorageSettings.
			return "";
		}

		/**
		 * The written value is ignored; a write only marks the value dirty, so the next read
		 * recalculates the path.
		 */
		@Override
		protected void doSetValue(String value)
		{
			makeDirty();
		}
		
	}
}
