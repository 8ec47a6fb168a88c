/*
 * Builds the editor panel of localization keys: a search field and hierarchical/flat toggle
 * buttons above a single-selection tree viewer whose input is the mediator's feature tree. On
 * construction a background job collects values through the mediator. A task posted back to the
 * display thread then rebuilds the tree in the preferred mode and refreshes the viewer. Viewer
 * selection is copied into the feature tree, search text drives a viewer filter, and each mode
 * toggle rebuilds through the mediator. Mode switches and searches show the wait cursor while they
 * run.
 */
package com.e1c.langtool.ui.editor.main;

import com.e1c.langtool.collector.FeatureValue;
import com.e1c.langtool.common.StringUtils;
import com.e1c.langtool.ui.SearchText;
import com.e1c.langtool.ui.TextSearchFilter;
import com.e1c.langtool.ui.TransSharedImages;
import com.e1c.langtool.ui.editor.EditorPreferences;
import com.e1c.langtool.ui.editor.StorageMediator;
import com.e1c.langtool.ui.tree.FeatureTreeComparator;
import com.e1c.langtool.ui.tree.FeatureTreeContentProvider;
import com.e1c.langtool.ui.tree.IFeatureTree;
import com.e1c.langtool.ui.tree.IFeatureValueItem;
import com.e1c.langtool.ui.tree.ITreeItem;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 * Дерево значений локализации
 *
 */
public class FeatureTreeComposite extends Composite {
	
	/** Медиатор данных */
	private final StorageMediator storageMediator;
	
	/** Курсор ожидания */
	private Cursor waitCursor;
	
	/** Обычный курсор */
	private Cursor defaultCursor;
	
	/** Просмоторщик дерева */
	private TreeViewer treeViewer;
	
	/** Дерево ключей */
	private IFeatureTree featureTree;

	/** Один или многоуровневое отображение 
	 *  (ключа с разделителями или в виде иерархии) **/
	private boolean featureTreeHierarchical = EditorPreferences.getKeyTreeHierarchical();
	
	/** Поставщик меток */
	private FeatureTreeLabelProvider labelProvider;
	
	/** Панель поиска в дереве */
	private SearchText searchText;
	
	/** Фильтрация дерева по поиску */
	private TextSearchFilter searchFilter;

	/** Конструктор */
	public FeatureTreeComposite(Composite parent, StorageMediator storageMediator) {
		super(parent, SWT.BORDER);
		this.storageMediator = storageMediator;
		// The viewer keeps this object as its input for good; every later rebuild only calls
		// refresh and never setInput.
		this.featureTree = storageMediator.getFeatureTree();
		
		setLayout(new GridLayout(1, false));

		// Must run before createTreeSection, which adds a listener to searchText and would
		// otherwise find it null.
		createTopSection();
		createTreeSection();
		
		// Курсоры
		this.waitCursor = parent.getDisplay().getSystemCursor(SWT.CURSOR_WAIT);
		// System cursors belong to the display, so this composite never disposes them.
		this.defaultCursor = parent.getDisplay().getSystemCursor(SWT.CURSOR_ARROW);
	}
	
	/**
	 * Создает верхнюю часть
	 *  
	 */
	private void createTopSection() {
		Composite topComposite = new Composite(this, SWT.NONE);
		
		// Two columns: the search field stretches on the left, and the button group sits at the
		// right end.
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		topComposite.setLayout(gridLayout);
		topComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		searchText = new SearchText(topComposite);
		searchText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		
		// Вторая группировка
		Composite topRightComposite = new Composite(topComposite, SWT.NONE);
		
		gridLayout = new GridLayout(2, false);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		topRightComposite.setLayout(gridLayout);
		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.END;
		topRightComposite.setLayoutData(gridData);
		
		Button hierModeButton = new Button(topRightComposite, SWT.TOGGLE);
		hierModeButton.setImage(TransSharedImages.getImage("com.e1c.langtool.ui/elcl16/hierarchical_mode.png"));
		hierModeButton.setToolTipText("Tree");
		
		Button flatModeButton = new Button(topRightComposite, SWT.TOGGLE);
		flatModeButton.setImage(TransSharedImages.getImage("com.e1c.langtool.ui/elcl16/flat_mode.png"));
		flatModeButton.setToolTipText("Flat");
		
		// The button for the active mode starts pressed and disabled, so only the other mode's
		// button can be clicked.
		if (featureTreeHierarchical) {
			hierModeButton.setSelection(true);
			hierModeButton.setEnabled(false);
		} else {
			flatModeButton.setSelection(true);
			flatModeButton.setEnabled(false);
		}
		
		hierModeButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
            	// Clicking the enabled button turns it on; the handler then swaps the enabled
            	// states so exactly one mode stays selected.
            	if(hierModeButton.getSelection()) {
            		flatModeButton.setSelection(false);
            		flatModeButton.setEnabled(true);
            		hierModeButton.setEnabled(false);
            		setCursor(waitCursor);
            		// The composite is hidden while the mediator rebuilds and the viewer
            		// refreshes, so the intermediate state is not painted.
            		FeatureTreeComposite.this.setVisible(false);
        			// true asks the mediator for the hierarchical layout; the flat button passes
        			// false.
        			storageMediator.updateTree(true);
        			treeViewer.refresh();
                	if (EditorPreferences.getKeyTreeExpanded()) {
                		// Redraw is suspended around expandAll so that expanding every node paints
                		// only once.
                		treeViewer.getControl().setRedraw(false);
                		treeViewer.expandAll();
                		treeViewer.getControl().setRedraw(true);
                	}
                	FeatureTreeComposite.this.setVisible(true);
            		setCursor(defaultCursor);
            	}
            }
        });
		
		flatModeButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
            	if(flatModeButton.getSelection()) {
            		hierModeButton.setSelection(false);
            		hierModeButton.setEnabled(true);
            		flatModeButton.setEnabled(false);
            		setCursor(waitCursor);
            		FeatureTreeComposite.this.setVisible(false);
        			storageMediator.updateTree(false);
        			// Unlike the hierarchical switch, the flat switch does not expand nodes after
        			// the refresh.
        			treeViewer.refresh();
        			FeatureTreeComposite.this.setVisible(true);
            		setCursor(defaultCursor);
            	}
            }
        });
	}
	
	
	/**
	 * Создает элементы дерева
	 * 
	 */
	private void createTreeSection() {
		
		GridData gridData = new GridData();
		gridData.verticalAlignment = GridData.FILL;
		gridData.grabExcessVerticalSpace = true;
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		
		// Создаем дерево
		treeViewer = new TreeViewer(this, 
				SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		treeViewer.setContentProvider(new FeatureTreeContentProvider());
		labelProvider =  new FeatureTreeLabelProvider();
		treeViewer.setLabelProvider(labelProvider);
		// Hash lookup maps elements to widgets quickly, which relies on tree items having
		// consistent equals and hashCode.
		treeViewer.setUseHashlookup(true);
		treeViewer.setInput(featureTree);
		
		if (EditorPreferences.getKeyTreeExpanded())
			treeViewer.expandAll();
				
		treeViewer.getTree().setLayoutData(gridData);
		
		// Обрабатываем события изменения
		treeViewer.addSelectionChangedListener(new ISelectionChangedListener() {

			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				// Keeps the feature tree's selection in step with the viewer; it receives null
				// when nothing is selected.
				featureTree.setSelection(getSelection());
			}
			
		});
		
		// Обрабатываем двойной клик (разягиваем/сворачиваем узел)
		treeViewer.getTree().addMouseListener(new MouseAdapter() {
			public void mouseDoubleClick(MouseEvent event) {
				Object element = getSelection();
				// Only nodes that have children react. Level 1 opens or closes just this node and
				// not its subtree.
				if (treeViewer.isExpandable(element)) {
					if (treeViewer.getExpandedState(element))
						treeViewer.collapseToLevel(element, 1);
					else
						treeViewer.expandToLevel(element, 1);
				}
			}
		});
		
		treeViewer.setComparator(new FeatureTreeComparator());
		
		searchFilter = new TextSearchFilter();
		treeViewer.addFilter(searchFilter);
		searchText.addPostSearchModifyListener(e -> {
			Display display = treeViewer.getControl().getDisplay();
			// asyncExec on a disposed display would throw, so the post is skipped once the display
			// is gone.
			if (!display.isDisposed()) {
				display.asyncExec(() -> {
					setCursor(waitCursor);
					treeViewer.getControl().setRedraw(false);
					searchFilter.setSearchText(e.getText());
					treeViewer.refresh();
					// A non-empty search expands every node so that deep matches are visible. An
					// empty search leaves nodes collapsed unless the expand preference is on.
					if (StringUtils.isNotEmpty(e.getText()) || EditorPreferences.getKeyTreeExpanded()) {
						treeViewer.expandAll();
					}
					treeViewer.getControl().setRedraw(true);
					setCursor(defaultCursor);
				});
			}
		});
		
		setCursor(waitCursor);
		// The display is captured here, on the UI thread, so run can post back later without
		// touching any widget.
		CollectingJob job = new CollectingJob(treeViewer.getTree().getDisplay());
		job.schedule();
	}
	
	/**
	 * Collects values off the UI thread; the tree, which the UI thread also reads and rebuilds, and
	 * every widget are touched only in the task posted back to the display thread.
	 */
	private class CollectingJob extends Job {
		private final Display display;

		public CollectingJob(Display display) {
			super("Collecting feature values");
			this.display = display;
		}

		@Override
		protected IStatus run(IProgressMonitor monitor) {
			// The amount of work is unknown, so the monitor shows indeterminate progress.
			monitor.beginTask(getName(), IProgressMonitor.UNKNOWN);
			storageMediator.collectValues(monitor);
			// Cancellation is read once, before posting, so the UI task and the returned status
			// always agree.
			boolean isCanceled = monitor.isCanceled();
			if (!display.isDisposed()) {
				display.asyncExec(() -> {
					// The editor may have been closed while the values were collected.
					if (isDisposed())
						return;
					// A canceled run leaves the tree as it was and only resets the cursor.
					if (!isCanceled) {
						// Заново наполняем дерево (updateTree clears it first)
						storageMediator.updateTree(featureTreeHierarchical);
						treeViewer.refresh();
						if (EditorPreferences.getKeyTreeExpanded()) {
							treeViewer.getControl().setRedraw(false);
							treeViewer.expandAll();
							treeViewer.getControl().setRedraw(true);
						}
					}
					// Reached whether or not collection was canceled, so a live composite is never
					// left with the wait cursor.
					setCursor(defaultCursor);
				});
			}
			return isCanceled ? Status.CANCEL_STATUS : Status.OK_STATUS;
		}
	}
	
	
	public ITreeItem getSelection() {
		IStructuredSelection selection = (IStructuredSelection) treeViewer.getSelection();
		// In a single-selection tree the first element is the only one, or null when nothing is
		// selected. The cast expects every tree element to be an ITreeItem.
		return (ITreeItem) selection.getFirstElement();
	}

	public FeatureValue getSelectedValue() {
		FeatureValue value = null;
		ITreeItem item = getSelection();
		// Stays null when nothing is selected or when the selected node is not a value item.
		if (item != null && item instanceof IFeatureValueItem) {
			value = ((IFeatureValueItem)item).getFeatureValue();
		}
		return value;
	}
	
	/**
	 * @see org.eclipse.swt.widgets.Widget#dispose()
	 */
	@Override
	public void dispose() {
		super.dispose();
		// The reference is dropped after the widgets are disposed, so the composite no longer
		// holds the tree.
		this.featureTree = null;
	}
	
}
