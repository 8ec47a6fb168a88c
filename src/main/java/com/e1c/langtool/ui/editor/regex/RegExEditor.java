/*
 * Eclipse editor for a file of regular-expression items, each with a description, a test string, a
 * translation template, model and interface flags and a list of stored group names. The file is
 * loaded in a background runnable during init, and the UI built in createPartControl then talks to
 * it through shared observables: currentFile, settings, currentLanguage and detail values of the
 * table's single selection. Sections must be built in order, because the edit and translation
 * sections observe regExViewer, and the translation section binds to currentRegEx,
 * currentTestSource, currentModel and currentInterface. Any item, settings or list change marks
 * the file dirty and fires PROP_DIRTY. Saving first drops stored group names that the expression
 * no longer defines.
 */
package com.e1c.langtool.ui.editor.regex;

import com.e1c.langtool.common.StringUtils;
import com.e1c.langtool.platform.ITranslatingProjectManager;
import com.e1c.langtool.platform.TranslateLanguage;
import com.e1c.langtool.storage.IStorageSettingsManager;
import com.e1c.langtool.storage.ITranslationStorageManager;
import com.e1c.langtool.storage.regex.RegExFile;
import com.e1c.langtool.storage.regex.RegExUtil;
import com.e1c.langtool.storage.regex.model.RegExItem;
import com.e1c.langtool.storage.regex.model.RegExSettings;
import com.e1c.langtool.ui.internal.editor.EditorPlugin;
import com.google.inject.Inject;

import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.eclipse.core.databinding.Binding;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.UpdateValueStrategy;
import org.eclipse.core.databinding.beans.IBeanValueProperty;
import org.eclipse.core.databinding.beans.typed.BeanProperties;
import org.eclipse.core.databinding.conversion.IConverter;
import org.eclipse.core.databinding.observable.Diffs;
import org.eclipse.core.databinding.observable.list.IObservableList;
import org.eclipse.core.databinding.observable.list.ListDiffEntry;
import org.eclipse.core.databinding.observable.list.WritableList;
import org.eclipse.core.databinding.observable.map.IObservableMap;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.databinding.observable.value.WritableValue;
import org.eclipse.core.databinding.validation.IValidator;
import org.eclipse.core.databinding.validation.ValidationStatus;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.databinding.fieldassist.ControlDecorationSupport;
import org.eclipse.jface.databinding.swt.typed.WidgetProperties;
import org.eclipse.jface.databinding.viewers.ObservableListContentProvider;
import org.eclipse.jface.databinding.viewers.ObservableValueEditingSupport;
import org.eclipse.jface.databinding.viewers.ViewerSupport;
import org.eclipse.jface.databinding.viewers.typed.ViewerProperties;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnPixelData;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorRegistry;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.ISaveablePart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.EditorPart;

/**
 * Editor part whose dirty state and saving are delegated to the loaded RegExFile; it holds no copy
 * of the data, and every binding reads and writes the file's own objects.
 */
public class RegExEditor extends EditorPart {

	public static final String ID = "com.e1c.langtool.ui.editor.RegEx";

	/**
	 * Width, in average characters of the parent font, given to each single-line text field; it is
	 * turned into pixels through fontMetrics.
	 */
	private static final int TEXT_FIELD_WIDTH = 50;
	
	/**
	 * Injected services used to find the project's languages in loadLanguages and passed on to the
	 * group computer in the translation section.
	 */
	@Inject
	private ITranslatingProjectManager translatingProjectManager;
	@Inject
	private IStorageSettingsManager storageSettingsManager;
	@Inject
	private ITranslationStorageManager storageManager;
	
    /**
     * Language whose code equals the file's language code, or null when none matches or no file is
     * loaded; it drives the language field and whether Add is enabled.
     */
    private final IObservableValue<TranslateLanguage> currentLanguage = new WritableValue<>();
    private TableViewer regExViewer;
    /**
     * Set once in the realm after loading succeeds; RegExItemInputList and every dirty-marking
     * listener read the file through this value.
     */
    private final IObservableValue<RegExFile> currentFile = new WritableValue<>();
    /**
     * Holds the file's settings data, so the comment field can bind to its comment property and
     * follow whatever object is set here.
     */
    private final IObservableValue<RegExSettings> settings = new WritableValue<>();
    
    /**
     * Created in createPartControl; a method that reads any of these before that call meets null.
     */
    private IObservableList<RegExItem> itemsInput;
    private DataBindingContext dbc;
    private IObservableList<RegExGroup> groupInput;
    /**
     * Detail observables of the selected item, built in the edit section and later bound into the
     * group computer in the translation section.
     */
    private IObservableValue<String> currentRegEx;
    private IObservableValue<String> currentTestSource;
    private IObservableValue<Boolean> currentModel;
    private IObservableValue<Boolean> currentInterface;

    /**
     * Measured from the parent font in createPartControl; until then, both pixel conversions
     * return 0.
     */
    private FontMetrics fontMetrics;
	/**
	 * Image owned by this editor; it is disposed when replaced in initializeTitle and again in
	 * dispose.
	 */
	private Image titleImage;

	@Override
	public void doSave(IProgressMonitor monitor) {
		// With no loaded file, nothing is saved and no dirty event is fired.
		if (currentFile.getValue() != null)
		{
			try {
				// Stale group names are removed before writing, so the saved file lists only
				// groups the expression defines.
				fixRemoveUnknownGroupsFromStorage(currentFile.getValue(), monitor);
				currentFile.getValue().save(monitor);
			} catch (IOException e) {
				// Only IOException is caught here; the dirty event below still fires, and isDirty
				// still reports the file's own flag.
				EditorPlugin.logError(e);
				// Tells the workbench that the save did not happen, so the editor stays open and dirty.
				monitor.setCanceled(true);
			}
			firePropertyChange(ISaveablePart.PROP_DIRTY);
		}
	}

    /**
     * For each item, RegExUtil supplies the group names the expression defines, and any stored
     * name not among them is removed through the iterator, which avoids a concurrent-modification
     * error. For example, stored [a, b] with expression groups [a] leaves [a].
     */
    private void fixRemoveUnknownGroupsFromStorage(RegExFile file, IProgressMonitor monitor) {
    	for (RegExItem item : file.getItems())
    	{
    		// Cancellation is checked per item and per group, so a cancelled run leaves earlier
    		// items pruned and later ones untouched.
    		if (monitor.isCanceled()) return;

    		List<String> groupNames = RegExUtil.getRegExGroups(item);
    		Iterator<String> iterator = item.getGroupsFromStorage().iterator();
    		while (iterator.hasNext())
    		{
    			if (monitor.isCanceled())
    				return;
    			
    			String group = iterator.next();
    			if (!groupNames.contains(group))
    			{
    				iterator.remove();
    			}
    		}
    	}
	}

	/**
	 * Left empty because isSaveAsAllowed returns false.
	 */
	@Override
	public void doSaveAs() {
	}

	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		// The site must be set before internalInit, since initializeTitle looks up the editor
		// descriptor through getSite().getId().
		setSite(site);
		internalInit(site.getWorkbenchWindow(), site, input);
	}

	@Override
	public boolean isDirty() {
		// Dirty state belongs entirely to the file; with no file loaded, the editor is never
		// dirty.
		if (currentFile.getValue() != null && currentFile.getValue().isDirty())
		{
			return true;
		}
		return false;
	}

	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}

	@Override
	public void createPartControl(Composite parent) {
        // A temporary GC measures the parent font and is disposed at once; the metrics then size
        // the buttons and text fields.
        GC gc = new GC(parent);        
        gc.setFont(parent.getFont());
        fontMetrics = gc.getFontMetrics();
        gc.dispose();
        
        Composite composite = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        composite.setLayout(layout);
        
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).applyTo(composite);
        
        // The context must exist before the section builders run, since each of them adds bindings
        // to it.
        dbc = new DataBindingContext();
        
        // Order matters: the table section creates regExViewer, the edit section observes its
        // selection and creates currentRegEx and the other detail values, and the translation
        // section binds to those.
        addTopSection(composite);
        addSeparator(composite);

        addRegExTableSection(composite);
        
        addSeparator(composite);
        addRegExEditSection(composite);
        
        addRegExTranslationSection(composite);

        addCommentSection(composite);
        
        // Runs again after the widgets are bound, resetting currentLanguage to null and then to
        // any match, so the language field and Add button get a fresh change.
        loadLanguages();
	}

	@Override
	public void setFocus() {
		// Assumes createPartControl has already created the viewer.
		regExViewer.getControl().setFocus();
	}

    @Override
    public void dispose() {
    	// dbc is null if the part control was never created.
    	if (dbc != null)
    	{
    		dbc.dispose();
    	}
    	if (titleImage != null)
    	{
    		titleImage.dispose();
    	}
    	super.dispose();
    }

	private final void internalInit(IWorkbenchWindow window, IEditorSite site, IEditorInput input) throws PartInitException {
		// The input must adapt to RegExFile; any other input fails initialization.
		final RegExFile regExFile = input.getAdapter(RegExFile.class);
		if (regExFile == null) {
			throw new PartInitException(Messages.RegExEditor_Editor_could_not_be_initialized);
		}
		
		// Loading runs in the runnable, and the observable updates are sent through currentFile's
		// realm, so listeners bound to these values run in that realm.
		IRunnableWithProgress runnable = (monitor) -> {
			try {
				regExFile.load();
				currentFile.getRealm().exec(() -> {
					currentFile.setValue(regExFile);
					settings.setValue(regExFile.getData());
				});
				
				doSetInput(input);
				loadLanguages();
				
			} catch (CoreException e) {
				// CoreException cannot cross the runnable boundary directly, so it is wrapped here
				// and unwrapped below into a PartInitException that carries the cause.
				throw new InvocationTargetException(e);
			}
		};
		
		try {
			// Forked and cancelable: the load runs off the calling thread, and the user can cancel
			// it.
			window.run(true, true, runnable);
		} catch (final InterruptedException e) {
			// ignore 
		} catch (final InvocationTargetException e) {
			Throwable t = e.getTargetException();
			throw new PartInitException(new Status(IStatus.ERROR, "com.e1c.langtool.ui.editor", 0, Messages.RegExEditor_Editor_could_not_be_initialized, t)); //$NON-NLS-1$
		}
	}

	private void doSetInput(IEditorInput input) throws CoreException {
		super.setInput(input);
		initializeTitle(input);
	}

	private void initializeTitle(IEditorInput input) {
		// The old image is kept until the new one is created and the part name is updated, and
		// only then disposed.
		final Image oldImage = titleImage;
		titleImage = null;
		
		String title = ""; //$NON-NLS-1$
		if (input != null) {
			IEditorRegistry editorRegistry = PlatformUI.getWorkbench().getEditorRegistry();
			IEditorDescriptor editorDesc = editorRegistry.findEditor(getSite().getId());
			ImageDescriptor imageDesc = editorDesc != null ? editorDesc.getImageDescriptor() : null;
			titleImage = imageDesc != null ? imageDesc.createImage() : null;
			title = input.getName();
		}

		// The title image is applied asynchronously on the viewer's display only when the viewer
		// exists and neither it nor its display is disposed; the lambda reads the titleImage field
		// at the time it runs.
		if (regExViewer != null 
				&& !regExViewer.getControl().isDisposed()
				&& !regExViewer.getControl().getDisplay().isDisposed()
				)
		{
			regExViewer.getControl().getDisplay().asyncExec(() -> {
				setTitleImage(titleImage);
			});
		}
		
		setPartName(title);
		firePropertyChange(ISaveablePart.PROP_DIRTY);
		
		if (oldImage != null && !oldImage.isDisposed()) {
			oldImage.dispose();
		}
	}

	/**
	 * Two-column grid that fills its cell; several callers reset numColumns to 1 on the returned
	 * layout.
	 */
	private Composite createDefaultComposite(Composite parent) {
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

	private void addSeparator(Composite parent) {
		  Label separator = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);

		  GridData gridData = new GridData();
		  gridData.horizontalAlignment = GridData.FILL;
		  gridData.grabExcessHorizontalSpace = true;
		  
		  separator.setLayoutData(gridData);
		}
	
    private void addTopSection(Composite parent) {
        Composite top= createDefaultComposite(parent);
        
        Label langLabel = new Label(top, SWT.NONE);
        langLabel.setText(Messages.RegExEditor_Selected_language);
        langLabel.pack();
        
        Text language = new Text(top, SWT.BORDER | SWT.READ_ONLY);
        language.setText(Messages.RegExEditor_Not_found);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(language);
        
        // One-way binding: the widget never writes back (POLICY_NEVER), and each currentLanguage
        // change is converted to text for the read-only field.
        dbc.bindValue(
        		WidgetProperties.text().observe(language), 
        		currentLanguage, 
        		new UpdateValueStrategy(UpdateValueStrategy.POLICY_NEVER), 
        		new UpdateValueStrategy(UpdateValueStrategy.POLICY_UPDATE).setConverter(IConverter.create(lang ->
        		{
        			if (lang == null)
        			{
        				return Messages.RegExEditor_Not_found;
        			}
        			// Shows the presentation when it is non-empty and falls back to the name
        			// otherwise.
        			return StringUtils.isNullOrEmpty(((TranslateLanguage)lang).getPresentation()) ? ((TranslateLanguage)lang).getName() : ((TranslateLanguage)lang).getPresentation();
        		}))
        );
      
    }
    
    private void addCommentSection(Composite parent)
    {
        Group group= new Group(parent, SWT.SHADOW_ETCHED_IN);
        group.setText(Messages.RegExEditor_File_comment);
        group.setLayout(new GridLayout(1, false));
        GridDataFactory.fillDefaults().grab(true, true).minSize(50, 70).applyTo(group);
        
        Text commentText = new Text(group, SWT.MULTI | SWT.BORDER | SWT.WRAP | SWT.V_SCROLL);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(commentText);
        
        // observeDetail follows the settings value, so the text field moves to the new object
        // whenever settings is replaced.
        dbc.bindValue(WidgetProperties.text(SWT.Modify).observe(commentText), BeanProperties.value(RegExSettings.class, "comment", String.class).observeDetail(settings));
        
        // Any property change on the settings object marks the file dirty and updates the editor's
        // dirty state.
        PropertyChangeListener itemChange = (event) -> 
        {
        	if (currentFile.getValue() != null) {
        		currentFile.getValue().markDirty();
			}
	    	firePropertyChange(ISaveablePart.PROP_DIRTY);
        };
        
        // The listener is moved from the old settings object to the new one, so only the current
        // object can mark the file dirty.
        settings.addValueChangeListener(event -> {
        	RegExSettings old = event.diff.getOldValue();
        	if (old != null) {
            	old.removePropertyChangeListener(itemChange);
			}
        	RegExSettings newValue = event.diff.getNewValue();
        	if (newValue != null) {
        		newValue.addPropertyChangeListener(itemChange);
			}
        });
        
        // Covers the case where settings was already set before this section was built, when no
        // value-change event would ever arrive.
        if (settings.getValue() != null)
        {
        	settings.getValue().addPropertyChangeListener(itemChange);
        }
    }

	private void loadLanguages() {
		
		// Runs in currentLanguage's realm; the reset to null first means a file whose code matches
		// no project language leaves the value null, which keeps Add disabled.
		currentLanguage.getRealm().exec(() -> {
			currentLanguage.setValue(null);
			RegExFile regExFile = currentFile.getValue();
			if (regExFile == null) {
				return;
			}
			Collection<TranslateLanguage> languages = translatingProjectManager.getLanguagesForExternalProject(regExFile.getFile().getProject());
			
			for (TranslateLanguage language : languages) {
				// The first language whose code equals the file's language code wins, and the
				// search stops there.
				if (language.getLanguageCode().equals(regExFile.getData().getLanguageCode()))
				{
					currentLanguage.setValue(language);
					break;
				}
			}
		});	
		
	}

	private void addRegExTableSection(Composite parent)
	{
		Font font = parent.getFont();		
        Composite composite= createDefaultComposite(parent);
        composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        
       	Composite tableComposite = createDefaultComposite(composite);
       	((GridLayout)tableComposite.getLayout()).numColumns = 1;
       	tableComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		regExViewer = new TableViewer(tableComposite, SWT.FULL_SELECTION | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		Table table = regExViewer.getTable();
		table.setLayoutData(new GridData(GridData.FILL_BOTH));
		table.setFont(font);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		
		// The table's parent uses TableColumnLayout: text columns get weight 10 with a 150-pixel
		// minimum, and the two flag columns get a fixed 30 pixels.
		TableColumnLayout tableColumnLayout = new TableColumnLayout();
		tableComposite.setLayout(tableColumnLayout);
		
		TableViewerColumn column =  new TableViewerColumn(regExViewer, SWT.NONE);
		column.getColumn().setText(Messages.RegExEditor_Description);
		tableColumnLayout.setColumnData(column.getColumn(), new ColumnWeightData(10, 150));
		column.getColumn().setMoveable(true);
		// Only the description column can be edited inline; the other columns are edited through
		// the sections below.
		column.setEditingSupport(new InlineEditingSupport(regExViewer, dbc));
		
		TableViewerColumn column2 =  new TableViewerColumn(regExViewer, SWT.CENTER);
		column2.getColumn().setText(Messages.RegExEditor_Model_title);
		column2.getColumn().setToolTipText(Messages.RegExEditor_If_checked_regular_expression_available_for_model_features);
		column2.getColumn().setResizable(false);
		tableColumnLayout.setColumnData(column2.getColumn(), new ColumnPixelData(30, false));
		column2.getColumn().setMoveable(true);
		
		TableViewerColumn column3 =  new TableViewerColumn(regExViewer, SWT.CENTER);
		column3.getColumn().setText(Messages.RegExEditor_Interface_title);
		column3.getColumn().setToolTipText(Messages.RegExEditor_If_checked_regular_expression_available_for_interface_features);
		column3.getColumn().setResizable(false);
		tableColumnLayout.setColumnData(column3.getColumn(), new ColumnPixelData(30, false));
		column3.getColumn().setMoveable(true);
		
		TableViewerColumn column4 =  new TableViewerColumn(regExViewer, SWT.NONE);
		column4.getColumn().setText(Messages.RegExEditor_RegEx);
		tableColumnLayout.setColumnData(column4.getColumn(), new ColumnWeightData(10, 150));
		column4.getColumn().setMoveable(true);

		TableViewerColumn column5 =  new TableViewerColumn(regExViewer, SWT.NONE);
		column5.getColumn().setText(Messages.RegExEditor_Translation_template);
		tableColumnLayout.setColumnData(column5.getColumn(), new ColumnWeightData(10, 150));
		column5.getColumn().setMoveable(true);
		
		// The list wraps the file's own item list, so adding, removing or moving rows here changes
		// the file's items directly.
		itemsInput = new RegExItemInputList(currentFile);
		// Property order matches column order; entries 1 and 2 (model and interface) are reused
		// below for the checkbox columns.
		IBeanValueProperty[] labelProperties = BeanProperties.values("description", "model", "interface", "regEx", "translation");

		ViewerSupport.bind(regExViewer, itemsInput, labelProperties);
		ObservableListContentProvider<RegExItem> provider = (ObservableListContentProvider<RegExItem>) regExViewer.getContentProvider();
		
		// The flag values are observed for every element the viewer knows, so the checkbox cells
		// redraw when a flag changes on any item.
		IObservableMap<?,?> attribute = labelProperties[1].observeDetail(provider.getKnownElements());
		column2.setLabelProvider(new CheckBoxLabelProvider(regExViewer, attribute));
		
		IObservableMap<?,?> attribute2 = labelProperties[2].observeDetail(provider.getKnownElements());
		column3.setLabelProvider(new CheckBoxLabelProvider(regExViewer, attribute2));
		
		if (!itemsInput.isEmpty())
		{
			regExViewer.setInput(itemsInput);
		}
		
		Composite buttons = createDefaultComposite(composite);
		((GridLayout)buttons.getLayout()).numColumns = 1;
		
        Button addButton = createButton(buttons, Messages.RegExEditor_Add);
        addButton.setEnabled(false);
        addButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
            	if (addButton.isEnabled()) {
            		addNewRegExItem();
				}
            }
        });

        // Add is enabled only while currentLanguage is non-null; the converter maps the language
        // to a boolean, and the button never writes back.
        dbc.bindValue(
        		WidgetProperties.enabled().observe(addButton), 
        		currentLanguage, 
        		new UpdateValueStrategy(UpdateValueStrategy.POLICY_NEVER), 
        		new UpdateValueStrategy().setConverter(IConverter.create(obj -> { 
                	return obj != null;
                	})));

        
        Button removeButton = createButton(buttons, Messages.RegExEditor_Remove);
        removeButton.setEnabled(false);
        removeButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
            	if (removeButton.isEnabled()) {
            		removeRegExItem(regExViewer.getStructuredSelection());	
				}
            }
        });
        // Remove is enabled whenever at least one row is selected.
        regExViewer.addSelectionChangedListener(event -> {
        	IStructuredSelection sel = event.getStructuredSelection();
        	removeButton.setEnabled(sel != null && !sel.isEmpty());
        });

        Button upButton = createButton(buttons, Messages.RegExEditor_Up);
        upButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
            	if (upButton.isEnabled()) {
            		moveItem(regExViewer.getStructuredSelection(), true); 
            	}
            }
        });
        
        Button downButton = createButton(buttons, Messages.RegExEditor_Down);
        downButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
            	if (downButton.isEnabled()) {
            		moveItem(regExViewer.getStructuredSelection(), false);
            	}
            }
        });
        // Up depends on the first selected element and Down on the last one. For example, with 3
        // items and rows 1 and 2 selected, Up is enabled (1 > 0) and Down is disabled (2 is not <
        // 2).
        regExViewer.addSelectionChangedListener(event -> {
        	IStructuredSelection sel = event.getStructuredSelection();
        	boolean up = false;
        	boolean down = false;
        	if (sel != null && !sel.isEmpty() && currentFile.getValue() != null)
        	{
        		Object obj = sel.getFirstElement();
        		RegExFile file =  currentFile.getValue();
    			up = file.getItems().indexOf(obj) > 0;
    			
    			Iterator<?> iterator = sel.iterator();
    			while (iterator.hasNext()) {
					obj = iterator.next();
				}
    			down = file.getItems().indexOf(obj) < file.getItems().size() - 1;
        	}
        	upButton.setEnabled(up);
        	downButton.setEnabled(down);
        });        
	}

	private void addNewRegExItem() {
		if (currentFile.getValue() != null)
		{
			RegExItem item = new RegExItem();
			// The description number is the current item count plus one; with 2 items, the text is
			// formatted with 3.
			item.setDescription(MessageFormat.format(Messages.RegExEditor_Reg_ex, currentFile.getValue().getItems().size() +1));
			item.setModel(true);
			item.setInterface(true);
			// Adding through itemsInput writes into the file's list and, through the list's change
			// listener, marks the file dirty.
			itemsInput.add(item);
	    	firePropertyChange(ISaveablePart.PROP_DIRTY);
			// Selecting the new row fills the edit and translation sections with it.
			regExViewer.setSelection(new StructuredSelection(item));
		}
	}
	/**
	 * Moves only the first selected element by one place; the buttons' enabled state keeps it
	 * within the list's bounds. PROP_DIRTY is fired even when nothing moved.
	 */
	private void moveItem(IStructuredSelection ss, boolean up) {
		int index = itemsInput.indexOf(ss.getFirstElement());
		if (up && index > 0) {
			itemsInput.move(index, index-1);
		}
		else if (!up && index < itemsInput.size()-1) {
			itemsInput.move(index, index+1);
		}
    	firePropertyChange(ISaveablePart.PROP_DIRTY);
	}
	
	/**
	 * Removes every selected RegExItem; each removal goes through itemsInput, whose change
	 * listener marks the file dirty.
	 */
	private void removeRegExItem(IStructuredSelection selection) {
		if (currentFile.getValue() != null)
		{
			Iterator<?> iterator = selection.iterator();
			while (iterator.hasNext()) {
				Object item = iterator.next();
				if (item instanceof RegExItem)
				{
					itemsInput.remove(item);						
				}
			}
		}
	}
	
    private Button createButton(Composite parent, String label) {
        Button button= new Button(parent, SWT.PUSH);
        button.setFont(parent.getFont());
        button.setText(label);
        // Buttons start disabled; selection listeners or bindings enable them later.
        button.setEnabled(false);

        GridData data= new GridData(GridData.FILL_HORIZONTAL);
        data.grabExcessHorizontalSpace= true;
        button.setLayoutData(data);
        
        int widthHint= convertHorizontalDLUsToPixels(61);
        // The width hint is 61 horizontal dialog units or the button's preferred width, whichever
        // is larger; it is 0 DLUs' worth before fontMetrics is set.
        data.widthHint= Math.max(widthHint, button.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x);
        return button;
    }
	   
    private void addRegExEditSection(Composite parent) {
        Composite composite= createDefaultComposite(parent);
        
        // Tracks the single selected item, or null when there is no selection or more than one row
        // is selected.
        IObservableValue<RegExItem> selection = ViewerProperties.singleSelection(RegExItem.class).observe(regExViewer);
        // Attached to whichever item is selected, so any property edit on it marks the file dirty;
        // edits to items that are not selected are not seen by this listener.
        PropertyChangeListener itemChange = (event) -> 
        {
        	if (currentFile.getValue() != null) {
        		currentFile.getValue().markDirty();
			}
	    	firePropertyChange(ISaveablePart.PROP_DIRTY);
        };
        
        selection.addValueChangeListener(event -> {
        	RegExItem old = event.diff.getOldValue();
        	if (old != null) {
        		old.removePropertyChangeListener(itemChange);
			}
        	RegExItem newItem = event.diff.getNewValue();
        	if (newItem != null) {
        		newItem.addPropertyChangeListener(itemChange);
			}
        });
        
        // The whole edit section is disabled while nothing is selected.
        regExViewer.addSelectionChangedListener(event -> {
        	IStructuredSelection sel = event.getStructuredSelection();
        	composite.setEnabled(sel != null && !sel.isEmpty());
        });
        
        Composite fields = createDefaultComposite(composite);
        ((GridLayout)fields.getLayout()).numColumns = 1;
        
        Label regExLabel = new Label(fields, SWT.NONE);
        regExLabel.setText(Messages.RegExEditor_Regular_expression);
        
        Text regExText  = new Text(fields, SWT.SINGLE | SWT.BORDER);
        GridData  gd = new GridData();
        gd.widthHint = convertWidthInCharsToPixels(TEXT_FIELD_WIDTH);               
        regExText.setLayoutData(gd);
        
        currentRegEx = BeanProperties.value(RegExItem.class, "regEx", String.class).observeDetail(selection);
        
        // Non-empty text must compile, or the error status blocks the value from reaching the
        // model. Empty text with a selected item only warns, so the empty value is still stored.
        // With no selection, the text is accepted.
        IValidator<String> validator1 = text ->
        {
        	if (StringUtils.isNotEmpty(text)) {
				try {
					Pattern.compile(text);
				}
				catch (PatternSyntaxException e){
					return ValidationStatus.error(e.getLocalizedMessage());
				}
			} else if (selection.getValue() != null)
			{
				return ValidationStatus.warning(Messages.RegExEditor_Regular_expression_cannot_be_empty);
			}
        	return ValidationStatus.ok();
        };
        
        UpdateValueStrategy<String, String> targetToModel1 = new UpdateValueStrategy<>();
        targetToModel1.setBeforeSetValidator(validator1);
        
        // Model-to-target uses the default strategy (null), so selecting another item refreshes
        // the field; the decoration shows this validator's status.
        Binding bindValue1 = dbc.bindValue(WidgetProperties.text(SWT.Modify).observe(regExText), currentRegEx, targetToModel1, null);
		ControlDecorationSupport.create(bindValue1, SWT.TOP | SWT.LEFT);
		
		Label testStringLabel = new Label(fields, SWT.NONE);
		testStringLabel.setText(Messages.RegExEditor_Test_source_string);
        
        Text testStringText  = new Text(fields, SWT.SINGLE | SWT.BORDER);
        GridData  gd2 = new GridData();
        gd2.widthHint = convertWidthInCharsToPixels(TEXT_FIELD_WIDTH);               
        testStringText.setLayoutData(gd2);
        
        currentTestSource = BeanProperties.value(RegExItem.class, "testString", String.class).observeDetail(selection);
        UpdateValueStrategy<String, String> targetToModel2 = new UpdateValueStrategy<>();
		IValidator<String> validator2 = text ->
        {
        	// A blank test string only warns. Otherwise, the whole string must match the item's
        	// compiled pattern, when it has one: with pattern a\d, a1 passes and xa1 fails,
        	// because matches() anchors at both ends.
        	if (StringUtils.isBlank(text) && selection.getValue() != null) {
				return ValidationStatus.warning(Messages.RegExEditor_Test_string_cannot_be_empty);
			} else if (selection.getValue() != null && selection.getValue().getPattern() != null)
			{
				Matcher matcher = selection.getValue().getPattern().matcher(text);
				if (!matcher.matches()) {
					return ValidationStatus.error(Messages.RegExEditor_Test_string_is_not_valid_for_expression);
				}
			}
        	return ValidationStatus.ok();
        };
        targetToModel2.setBeforeSetValidator(validator2);
        
        Binding bindValue2 = dbc.bindValue(WidgetProperties.text(SWT.Modify).observe(testStringText), currentTestSource, targetToModel2, null);
		ControlDecorationSupport.create(bindValue2, SWT.TOP | SWT.LEFT);
		
        Group usesCheckBoxes = new Group(composite, SWT.SHADOW_ETCHED_IN);
        usesCheckBoxes.setText(Messages.RegExEditor_Use_Regular_expression_for);
        usesCheckBoxes.setLayout(new GridLayout(2, false));
        usesCheckBoxes.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
 
        Button modelButton = createCheckbox(usesCheckBoxes, Messages.RegExEditor_Model_strings, "model", false);
        Button interfaceButton = createCheckbox(usesCheckBoxes, Messages.RegExEditor_Interface_strings, "interface", false);
        
        currentModel = BeanProperties.value(RegExItem.class, "model", Boolean.class).observeDetail(selection);
        
        // Maps null to false in both directions, so a missing flag shows as unchecked and an
        // unchecked box stores false.
        IConverter<Boolean, Boolean> converter = IConverter.create(Boolean.class, Boolean.class, value -> 
		{
				if (value == null) {
					return false;
				}
				return value;
		});
		
        dbc.bindValue(WidgetProperties.buttonSelection().observe(modelButton), 
        		currentModel, 
        		new UpdateValueStrategy().setConverter(converter), 
        		new UpdateValueStrategy().setConverter(converter));
        
        currentInterface = BeanProperties.value(RegExItem.class, "interface", Boolean.class).observeDetail(selection);

        dbc.bindValue(WidgetProperties.buttonSelection().observe(interfaceButton), 
				currentInterface, 
				new UpdateValueStrategy().setConverter(converter), 
				new UpdateValueStrategy().setConverter(converter));        
    }

		/**
		 * The key is stored as widget data, and the initial state comes from isCheck.
		 */
		private Button createCheckbox(Composite parent, String label, String key, boolean isCheck) {			
			Button but = new Button(parent, SWT.CHECK);
			but.setData(key);
			but.setSelection(isCheck);
			but.pack();
		
			// Create the label
			final Label buttonLabel = new Label(parent, SWT.NONE);
			buttonLabel.setText(label);
			// Clicking the label toggles the box and sends a Selection event, so the selection
			// binding picks up the change just as if the box itself had been clicked.
			buttonLabel.addMouseListener(new MouseAdapter() {
			    @Override
			    public void mouseUp(MouseEvent e) {
			    	but.setSelection(!but.getSelection());
			    	but.notifyListeners(SWT.Selection, new Event());
			    }
			});
			buttonLabel.pack();
			return but;
		}    

	private void addRegExTranslationSection(Composite parent) {
		Font font = parent.getFont();
		// A second selection observable on the same viewer, used by the group list, the check
		// listener and the translation field.
		IObservableValue<RegExItem> selection = ViewerProperties.singleSelection(RegExItem.class).observe(regExViewer);
		Composite composite = createDefaultComposite(parent);
		GridDataFactory.fillDefaults().grab(true, false).minSize(100, 50).applyTo(composite);
		
		regExViewer.addSelectionChangedListener(event -> {
    		IStructuredSelection sel = event.getStructuredSelection();
    		// The translation section is disabled while nothing is selected.
    		composite.setEnabled(sel != null && !sel.isEmpty());
	    });
		
		Group groups= new Group(composite, SWT.SHADOW_ETCHED_IN); 
		groups.setText(Messages.RegExEditor_Get_Regular_expression_groups_form_dictionary);
		groups.setToolTipText(Messages.RegExEditor_Get_Regular_expression_groups_form_dictionary);
		GridLayout layout = new GridLayout();
		layout.marginTop = 4;
		groups.setLayout(layout);
		GridDataFactory.fillDefaults().grab(true, true).minSize(50, 80).applyTo(groups);
		
		Composite tableComposite = new Composite(groups, SWT.NONE);
		TableColumnLayout tableColumnLayout = new TableColumnLayout();
		tableComposite.setLayout(tableColumnLayout);
		GridDataFactory.fillDefaults().grab(true, true).minSize(50, 100).applyTo(tableComposite);
		
		CheckboxTableViewer groupViewer = CheckboxTableViewer.newCheckList(tableComposite, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		// Checked rows are decided by the provider, which is given the selected item.
		groupViewer.setCheckStateProvider(new RegExGroupCheckStateProvider(selection));
		
		Table table = groupViewer.getTable();
		table.setFont(font);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		table.setToolTipText(Messages.RegExEditor_Get_Regular_expression_groups_form_dictionary);
		
		TableViewerColumn column =  new TableViewerColumn(groupViewer, SWT.NONE);
		column.getColumn().setText(Messages.RegExEditor_Group);
		tableColumnLayout.setColumnData(column.getColumn(), new ColumnWeightData(10, 100));
		column.getColumn().setMoveable(true);
		
		TableViewerColumn column2 =  new TableViewerColumn(groupViewer, SWT.NONE);
		column2.getColumn().setText(Messages.RegExEditor_Test_source);
		tableColumnLayout.setColumnData(column2.getColumn(), new ColumnWeightData(10, 100));
		column2.getColumn().setMoveable(true);
		
		TableViewerColumn column3 =  new TableViewerColumn(groupViewer, SWT.NONE);
		column3.getColumn().setText(Messages.RegExEditor_Translation);
		tableColumnLayout.setColumnData(column3.getColumn(), new ColumnWeightData(10, 100));
		column3.getColumn().setMoveable(true);
		
		// Filled by the group computer below; the viewer shows each group's name, test source and
		// translation.
		groupInput = new WritableList<>();
		ViewerSupport.bind(groupViewer, groupInput, 
			BeanProperties.values("name", "testSource", "translation"));
		
        final RegExGroupComputer groupsComputer = new RegExGroupComputer(
        		currentFile, groupInput, selection, currentLanguage, 
        		storageManager, 
        		translatingProjectManager, 
        		storageSettingsManager);
        // Each binding pushes changes to the item's expression, test string and flags into
        // groupsComputer, and nothing ever flows back into those properties.
        dbc.bindValue(groupsComputer, currentRegEx, new UpdateValueStrategy(false, UpdateValueStrategy.POLICY_NEVER), null);
        dbc.bindValue(groupsComputer, currentTestSource, new UpdateValueStrategy(false, UpdateValueStrategy.POLICY_NEVER), null);
        dbc.bindValue(groupsComputer, currentModel, new UpdateValueStrategy(false, UpdateValueStrategy.POLICY_NEVER), null);
        dbc.bindValue(groupsComputer, currentInterface, new UpdateValueStrategy(false, UpdateValueStrategy.POLICY_NEVER), null);
        groupViewer.addCheckStateListener(event -> {
        	
        	// Checking a group stores its name on the item once, with no duplicates, and
        	// unchecking removes it. The list is then sorted, the file is marked dirty, and the
        	// computer is asked to update that group's translation.
        	if (selection.getValue() != null && event.getElement() instanceof RegExGroup)
        	{
        		RegExItem item =  selection.getValue();
        		RegExGroup element =  (RegExGroup) event.getElement();
        		if (event.getChecked())
        		{
        			if (!item.getGroupsFromStorage().contains(element.getName())) 
        			{
        				item.getGroupsFromStorage().add(element.getName());        				
        			}
        		}
        		else
        		{
        			item.getGroupsFromStorage().remove(element.getName());
        		}
        		Collections.sort(item.getGroupsFromStorage());
        		currentFile.getValue().markDirty();
 		    	firePropertyChange(ISaveablePart.PROP_DIRTY);
        		groupsComputer.updateTranslation(element);
        	}
        });
        
        Composite translations= createDefaultComposite(composite); 
        ((GridLayout)translations.getLayout()).numColumns = 1;
        GridDataFactory.fillDefaults().grab(true, true).minSize(50, 200).applyTo(translations);
        
        Label translationLabel =  new Label(translations, SWT.NONE);
        translationLabel.setText(Messages.RegExEditor_Translation_template);
        
        Composite translationField = createDefaultComposite(translations);
        
        Button button = new Button(translationField, SWT.PUSH);
        button.setFont(translationField.getFont());
        button.setText("->"); //$NON-NLS-1$
        button.setToolTipText(Messages.RegExEditor_Add_all_or_selected_RegEx_groups_to_translation_template);
        button.setEnabled(false);
        // The arrow button is enabled only while at least one group is listed.
        groupInput.addChangeListener(event -> {button.setEnabled(!groupInput.isEmpty());});
        button.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
            	if (!groupInput.isEmpty() && selection.getValue() != null) {
            		
            		// A null or empty template starts as an empty string.
            		String translation = selection.getValue().getTranslation();
            		if (StringUtils.isNullOrEmpty(translation))
            		{
            			translation = ""; //$NON-NLS-1$
            		}
            		StringBuilder sb = new StringBuilder(translation);
            		IStructuredSelection ss = groupViewer.getStructuredSelection();
            		// The selected group names are appended, or all listed names if none are
            		// selected. For example, template T with groups g1 and g2 and no selection
            		// becomes Tg1g2.
            		if (ss != null && !ss.isEmpty())
            		{
            			Iterator<?> iterator = ss.iterator();
            			while (iterator.hasNext()) 
            			{
            				RegExGroup group = (RegExGroup) iterator.next();
            				sb.append(group.getName());
							
						}
            		} else
            		{
            			for (RegExGroup group : groupInput)
            			{
            				sb.append(group.getName());
            			}
            		}
					selection.getValue().setTranslation(sb.toString());
				}
            }
        });
        Text translationText  = new Text(translationField, SWT.SINGLE | SWT.BORDER);
        GridData  gd = new GridData();
        gd.widthHint = convertWidthInCharsToPixels(TEXT_FIELD_WIDTH);               
        translationText.setLayoutData(gd);
        
        IObservableValue<String> translationObservable = BeanProperties.value(RegExItem.class, "translation", String.class).observeDetail(selection); //$NON-NLS-1$
        dbc.bindValue(WidgetProperties.text(SWT.Modify).observe(translationText), translationObservable);
        
        Label resultLabel = new Label(translations, SWT.NONE);
        resultLabel.setText(Messages.RegExEditor_Test_string_translation_result);
        
        Text resultText = new Text(translations, SWT.SINGLE | SWT.READ_ONLY | SWT.BORDER);
        GridData  gd2 = new GridData();
        gd2.widthHint = convertWidthInCharsToPixels(TEXT_FIELD_WIDTH);               
        resultText.setLayoutData(gd2);
        
        // Result field value for the selected item; the two bindings below push the group
        // computer's value and the template into it one way.
        IObservableValue<String> translation = new RegExTranslationComputedValue(groupInput, selection);
        dbc.bindValue(translation, groupsComputer, new UpdateValueStrategy(false, UpdateValueStrategy.POLICY_NEVER), null);
        dbc.bindValue(translation, translationObservable, new UpdateValueStrategy(false, UpdateValueStrategy.POLICY_NEVER), null);
        
        // When any listed group's translation property changes, the result is set to null.
        PropertyChangeListener listener = event -> {
        	if (event.getPropertyName().equals("translation")) { //$NON-NLS-1$
				translation.setValue(null);
			}
        };
        
        // A listener is attached to each group as it is added; any removal in the change also sets
        // the result to null.
        groupInput.addListChangeListener(event -> {
        	boolean hasdeletion = false;
        	for (int i=0;i<event.diff.getDifferences().length;++i) {
        		ListDiffEntry<? extends RegExGroup> diff = event.diff.getDifferences()[i];
				if (diff.isAddition()) {
					diff.getElement().addPropertyChangeListener(listener);
				}
				else {
					hasdeletion = true;
				};
			}
        	if (hasdeletion)
        	{
        		translation.setValue(null);
        	}
        });
        
        // The result field only displays; it never writes back.
        dbc.bindValue(WidgetProperties.text().observe(resultText), translation, new UpdateValueStrategy(false, UpdateValueStrategy.POLICY_NEVER), null);
	}    
	
	private int convertWidthInCharsToPixels(int chars) {
		// Returns 0 until createPartControl has measured the font.
		if (fontMetrics == null)
			return 0;
		else 
			return Dialog.convertWidthInCharsToPixels(fontMetrics, chars);
	}

    private int convertHorizontalDLUsToPixels(int dlus) {
    	if (fontMetrics == null)
    		return 0;
    	else 
    		return Dialog.convertHorizontalDLUsToPixels(fontMetrics, dlus);
    }
	    
	/**
	 * Observable list whose backing list is the current file's item list. isUpdate is true while
	 * the list is being swapped, so that swap does not mark the file dirty.
	 */
	private class RegExItemInputList extends WritableList<RegExItem> {

		private final IObservableValue<RegExFile> file;
		private AtomicBoolean isUpdate = new AtomicBoolean(false); 
		
		public RegExItemInputList(IObservableValue<RegExFile> file) {
			this.file = file;
			
			// A null file gives a fresh empty backing list; otherwise the file's items become the
			// backing list in one diff.
			this.file.addValueChangeListener(event -> {
				isUpdate.set(true);
				if (event.getObservableValue().getValue() == null)
				{
					wrappedList = new ArrayList<>();
					clear();
				}
				else
				{
					setNewList(file.getValue().getItems());
				}
				isUpdate.set(false);
			});
			
			// Every user-driven change (add, remove or move) marks the file dirty and fires the
			// editor's PROP_DIRTY.
			addChangeListener(event -> {
				if (!isUpdate.get() && file.getValue() != null) {
					file.getValue().markDirty();
			    	firePropertyChange(ISaveablePart.PROP_DIRTY);
				}
			});
			
			// Covers a file that was loaded before this list was created.
			if (file.getValue() != null)
			{
				isUpdate.set(true);
				setNewList(file.getValue().getItems());
				isUpdate.set(false);
			}
		};
		
		/**
		 * The whole list is replaced with a single diff: every old element is removed at index 0,
		 * then every new element is added at indices 0 to n-1. For example, going from 2 old items
		 * to 3 new ones gives the removals (0, a), (0, b) and the additions (0, x), (1, y), (2,
		 * z).
		 */
		private void setNewList(List<RegExItem> list) {
			List<ListDiffEntry<RegExItem>> entries  = new ArrayList<>(this.wrappedList.size() + list.size());
			for (RegExItem element : this.wrappedList) {
				entries.add(Diffs.createListDiffEntry(0, false, element));				
			}
			// The given list itself becomes the backing list, so later edits go straight into it.
			wrappedList = list;
			int addIndex = 0;
			for (RegExItem element : this.wrappedList) {
				entries.add(Diffs.createListDiffEntry(addIndex++, true, element));				
			}
			fireListChange(Diffs.createListDiff(entries));
		}
	}
	
    /**
     * Inline editor for the description column: one shared TextCellEditor serves every row, and
     * its text is bound on Modify to the row item's description.
     */
    private static class InlineEditingSupport extends ObservableValueEditingSupport<RegExItem, String, String> {
        private CellEditor cellEditor;

        public InlineEditingSupport(ColumnViewer viewer, DataBindingContext dbc) {
            super(viewer, dbc);
			cellEditor = new TextCellEditor((Composite) viewer.getControl());
        }
		
		@Override
		protected CellEditor getCellEditor(Object element) {
			return cellEditor;
		}

		@Override
		protected IObservableValue<String> doCreateCellEditorObservable(CellEditor cellEditor) {
			return WidgetProperties.text(SWT.Modify).observe(cellEditor.getControl());
		}

		@SuppressWarnings("unchecked")
		@Override
		protected IObservableValue<String> doCreateElementObservable(RegExItem element, ViewerCell cell) {
			return BeanProperties.value(RegExItem.class, "description", String.class).observe(element); //$NON-NLS-1$
		}
    }
    
}
