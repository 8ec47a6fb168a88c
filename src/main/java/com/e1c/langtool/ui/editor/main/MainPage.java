/*
 * Builds the translation editor page: a scrollable sash split between a feature tree on the left
 * and a scrolled column of per-language entry composites on the right. When the tree's selection
 * changes, the delta listener fetches the selected feature value and refreshes every entry
 * composite with it. When a query entry gains focus, it becomes the active entry and its
 * translation query is pushed through the shared QuerySelectionProvider, which is also the editor
 * site's selection provider. Four toolbar check actions store their checked state in a dialog
 * settings section and are taken off the toolbar again on dispose.
 */
package com.e1c.langtool.ui.editor.main;

import com.e1c.langtool.collector.FeatureValue;
import com.e1c.langtool.platform.TranslateLanguage;
import com.e1c.langtool.query.ISingleTranslationQuery;
import com.e1c.langtool.ui.editor.EditorPreferences;
import com.e1c.langtool.ui.editor.StorageMediator;
import com.e1c.langtool.ui.internal.editor.EditorPlugin;
import com.e1c.langtool.ui.tree.DeltaChangedEvent;
import com.e1c.langtool.ui.tree.IDeltaListener;
import com.e1c.langtool.ui.tree.IFeatureValueItem;
import com.e1c.langtool.ui.tree.ITreeItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorSite;

public class MainPage extends ScrolledComposite {
	
	/**
	 * Dialog settings keys for the four toggle actions; each is read once when its action is built
	 * and written on every toggle.
	 */
	private static final String SETTINGS_SHOW_COMPUTED_NAME = "showComputedName"; //$NON-NLS-1$

	private static final String SETTINGS_SHOW_MODEL_FEATURES = "showModelFeatures"; //$NON-NLS-1$

	private static final String SETTINGS_SHOW_INTERFACE_FEATURES = "showInterfaceFeatures"; //$NON-NLS-1$

	private static final String SETTINGS_SHOW_TRANSLATED_FEATURES = "showTranslatedFeatures"; //$NON-NLS-1$

	private final StorageMediator storageMediator;
	
	private final IEditorSite site;
	
	private final FeatureTreeComposite keysComposite;
	private final ScrolledComposite editingComposite;

	/**
	 * Entries in display order: index 0 is the read-only default-language entry, then one query
	 * entry per language from the storage mediator; cleared and refilled whenever the editing part
	 * is rebuilt.
	 */
	private final List<TranslationEntryComposite> entryComposites = new ArrayList<>();
	
	/**
	 * Entry that currently has focus, or null once focus leaves it; refreshEditorOnChanges acts
	 * only on this one.
	 */
	TranslationEntryComposite activeEntry;
	/**
	 * Most recently focused entry; unlike activeEntry it is kept when focus is lost.
	 */
	TranslationEntryComposite lastActiveEntry;
	
	private Composite _rightComposite;

	private QuerySelectionProvider selectionProvider;

	private IDeltaListener listener = new FeatureValueSelectionChangedListener();

	private FocusListener focusListener = new EntryCompositeSelectionListener();

	private IAction interfaceAction;

	private IAction modelAction;

	private IAction translatedAction;

	private IAction computedNameAction;
	
	public MainPage(Composite parent, int style, final StorageMediator storageMediator, IEditorSite site) {
		super(parent, style);
		this.storageMediator = storageMediator;
		this.site = site;
		
		SashForm sashForm = new SashForm(this, SWT.NULL);
		setContent(sashForm);
		
		// Must exist before createSashRightSide runs, because every query entry composite is
		// handed this provider.
		this.selectionProvider = new QuerySelectionProvider(storageMediator.getFeatureTree(), this.getDisplay());
				
		this.site.setSelectionProvider(selectionProvider);
		
		this.keysComposite = new FeatureTreeComposite(sashForm, storageMediator);
		this.editingComposite = new ScrolledComposite(sashForm, SWT.V_SCROLL | SWT.H_SCROLL);		
		// Scroll steps in pixels: 10 per arrow click, 100 per page.
		editingComposite.getVerticalBar().setIncrement(10);
		editingComposite.getVerticalBar().setPageIncrement(100);
		editingComposite.setShowFocusedControl(true);
		
		createSashRightSide();		
		
		// Splits the width 25:75, so the tree gets a quarter of it and the entries three quarters.
		sashForm.setWeights(new int[]{25,75});
		
		setExpandHorizontal(true);
		setExpandVertical(true);
		// With horizontal expansion on, the content is stretched to the page width but not below
		// 400 pixels; a narrower page scrolls horizontally instead.
		setMinWidth(400);
		
		// Registered after the entries exist, so every later tree selection change refreshes a
		// filled list.
		storageMediator.getFeatureTree().addDeltaListener(listener);
		
		// actions
		IToolBarManager tbm = site.getActionBars().getToolBarManager();
		
		// Toolbar items appear in call order: interface, model, translated, computed name.
		createInterfaceAction(tbm);		
		createModelAction(tbm);
		createTranslatedStringAction(tbm);		
		createComputedNameAction(tbm);
	}

	/**
	 * Removes the four actions by id because they were added to the site's toolbar manager, not to
	 * this control, so disposing the widget alone would leave them there.
	 */
	@Override
	public void dispose() {
		if (keysComposite != null) {
			keysComposite.dispose();
		}		
		
		for (Iterator<TranslationEntryComposite> iter = entryComposites.iterator(); iter.hasNext();) {
			TranslationEntryComposite entryComposite = iter.next();
			entryComposite.dispose();			
		}
		
		// actions
		{
			IToolBarManager tbm = site.getActionBars().getToolBarManager();
			tbm.remove(interfaceAction.getId());		
			tbm.remove(modelAction.getId());		
			tbm.remove(computedNameAction.getId());		
			tbm.remove(translatedAction.getId());		
		}
		
		super.dispose();
	}

	private void createSashRightSide() {
		editingComposite.setExpandHorizontal(true);
		editingComposite.setExpandVertical(true);
		editingComposite.setSize(-1, 100);
		createEditingPart(editingComposite);
	}
	
	/**
	 * Rebuilds the right pane from scratch: old children are disposed and a fresh bordered
	 * composite becomes the scroll content. Minimum height is the language count times the
	 * preferred entry height, e.g. 3 languages at 60 gives 180, below which the pane scrolls
	 * vertically.
	 */
	private void createEditingPart(final ScrolledComposite parent) {
		for (Control cntrl: parent.getChildren()) {
			cntrl.dispose();
		}
		
		this._rightComposite = new Composite(parent, SWT.BORDER);
		
		parent.setContent(_rightComposite);
		parent.setMinSize(_rightComposite.computeSize(SWT.DEFAULT, storageMediator.getLanguages().size()*EditorPreferences.getMinHeight()));
		_rightComposite.setLayout(new GridLayout(1, false));
		
		// Emptied so the list holds only the composites created below, not disposed ones.
		entryComposites.clear();
		
		TranslationEntryComposite defaultEntryComposite = new TranslationEntryComposite(_rightComposite, storageMediator, storageMediator.getProject().getDefaultLanguage());
		// The default-language entry gets no focus listener, so focusing it neither sets
		// activeEntry nor fires a query.
		defaultEntryComposite.setReadOnly(true);
		entryComposites.add(defaultEntryComposite);
		
		for (TranslateLanguage language: storageMediator.getLanguages()) {
			final TranslationEntryComposite entryComposite = new TranslationEntryQueryComposite(_rightComposite, storageMediator, selectionProvider, language);
			entryComposite.addFocusListener(focusListener);
			entryComposites.add(entryComposite);
		}		
	}

	public void refreshEditorOnChanges() {
		if (activeEntry != null) {
			activeEntry.updateTranslationOnChanges();
		}
	}
	
	/**
	 * Pushes the selected feature value into every entry, including the read-only default one;
	 * entries receive null when nothing or a non-value item is selected.
	 */
	public void refreshTextBoxes() {
		
		FeatureValue value = getSelectedValue();
		
		for (Iterator<TranslationEntryComposite> iter = entryComposites.iterator(); iter.hasNext();) {
			TranslationEntryComposite entryComposite = iter.next();
			entryComposite.refresh(value);
		}
		
	}

	
	private FeatureValue getSelectedValue() {
		ITreeItem sel = storageMediator.getFeatureTree().getSelection();
		
		// Only feature value items carry a value; any other tree item, or no selection, yields
		// null.
		if (sel != null && sel instanceof IFeatureValueItem) {
			return ((IFeatureValueItem)sel).getFeatureValue();
		}
		
		return null;
	}

	/**
	 * Section named after this class's fully qualified name inside the plugin's dialog settings,
	 * created on first use, so all MainPage instances share the same toggle states.
	 */
	public IDialogSettings getDialogSettings() {
		return DialogSettings.getOrCreateSection(EditorPlugin.getDefault().getDialogSettings(), MainPage.class.getName());
	}

	private void createComputedNameAction(IToolBarManager tbm) {
		// For a check-box action JFace flips the checked state before calling run, so isChecked
		// here is already the new value.
		computedNameAction = new DefaultToggleAction("Show computed strings") { //$NON-NLS-1$
			@Override
			public void run() {
				getDialogSettings().put(SETTINGS_SHOW_COMPUTED_NAME, isChecked());
			}
		};
		
		// getBoolean yields false for a key never stored, so each toggle starts unchecked on first
		// use.
		computedNameAction.setChecked(getDialogSettings().getBoolean(SETTINGS_SHOW_COMPUTED_NAME));
		// Dispose removes the toolbar item by this id, so each action needs its own id.
		computedNameAction.setId("com.e1c.langtool.ui.editor.showComputedName"); //$NON-NLS-1$ 
		computedNameAction.setImageDescriptor(EditorPlugin.getImageDescriptor("com.e1c.langtool.ui.editor/obj16/group_obj.png"));		 //$NON-NLS-1$
		
		tbm.add(computedNameAction);		
	}

	private void createTranslatedStringAction(IToolBarManager tbm) {
		translatedAction = new DefaultToggleAction("Show translated strings") { //$NON-NLS-1$
			@Override
			public void run() {
				getDialogSettings().put(SETTINGS_SHOW_TRANSLATED_FEATURES, isChecked());
			}
		};
		
		translatedAction.setChecked(getDialogSettings().getBoolean(SETTINGS_SHOW_TRANSLATED_FEATURES));
		translatedAction.setId("com.e1c.langtool.ui.editor.showTranslatedFeatures"); //$NON-NLS-1$ 
		translatedAction.setImageDescriptor(EditorPlugin.getImageDescriptor("com.e1c.langtool.ui.editor/obj16/group_obj.png"));		 //$NON-NLS-1$
		
		tbm.add(translatedAction);		
	}

	private void createModelAction(IToolBarManager tbm) {
		modelAction = new DefaultToggleAction("Show model strings") { //$NON-NLS-1$
			@Override
			public void run() {
				getDialogSettings().put(SETTINGS_SHOW_MODEL_FEATURES, isChecked());
			}
		};
		
		modelAction.setChecked(getDialogSettings().getBoolean(SETTINGS_SHOW_MODEL_FEATURES));
		modelAction.setId("com.e1c.langtool.ui.editor.showModelFeatures"); //$NON-NLS-1$ 
		modelAction.setImageDescriptor(EditorPlugin.getImageDescriptor("com.e1c.langtool.ui.editor/obj16/model_feature_obj.png"));		 //$NON-NLS-1$
		
		tbm.add(modelAction);		
	}

	private void createInterfaceAction(IToolBarManager tbm) {	
		interfaceAction = new DefaultToggleAction("Show interface strings") { //$NON-NLS-1$
			@Override
			public void run() {
				getDialogSettings().put(SETTINGS_SHOW_INTERFACE_FEATURES, isChecked());
			}
		};
		
		interfaceAction.setChecked(getDialogSettings().getBoolean(SETTINGS_SHOW_INTERFACE_FEATURES));
		interfaceAction.setId("com.e1c.langtool.ui.editor.showInterfaceFeatures"); //$NON-NLS-1$ 
		interfaceAction.setImageDescriptor(EditorPlugin.getImageDescriptor("com.e1c.langtool.ui.editor/obj16/interface_feature_obj.png"));		 //$NON-NLS-1$
		
		tbm.add(interfaceAction);		
	}
	
	/**
	 * Fired by the feature tree on selection change.
	 */
	private class FeatureValueSelectionChangedListener implements IDeltaListener {
		
		@Override
		public void selectionChanged(DeltaChangedEvent event) {
			refreshTextBoxes();
		}
		
		
	}

	private class EntryCompositeSelectionListener implements FocusListener {
		
		

		@Override
		public void focusGained(FocusEvent e) {
			// Cast holds because this listener is attached only to entries created in
			// createEditingPart.
			activeEntry = (TranslationEntryComposite) e.widget;
			lastActiveEntry = activeEntry;
					
			// A query carried in the event data wins over the widget itself being a query; if
			// neither, only the active entry changes and no query is fired.
			if (e.data instanceof ISingleTranslationQuery) {
				selectionProvider.fireQuery((ISingleTranslationQuery) e.data);
			}
			else if (e.widget instanceof ISingleTranslationQuery) {
				selectionProvider.fireQuery((ISingleTranslationQuery) e.widget);
			}
		}		

		@Override
		public void focusLost(FocusEvent e) {
			activeEntry = null;
		}		
		
	}
	
	
	/**
	 * AS_CHECK_BOX style makes each contribution a toggle button whose checked state feeds the
	 * settings above.
	 */
	private static class DefaultToggleAction extends Action {

		public DefaultToggleAction(String text) {
			super(text, AS_CHECK_BOX);
		}
		
	}
	
	
}
