/*
 * Exposes the current translation query as a workbench selection. A query is set by fireQuery from
 * a focused entry, or when the feature tree selects an item that is itself a query. Each set
 * notifies ordinary listeners at once and post-selection listeners later through an async run on
 * the display thread. setSelection works the other way and selects a tree item rather than a
 * query.
 */
package com.e1c.langtool.ui.editor.main;

import com.e1c.langtool.query.ISingleTranslationQuery;
import com.e1c.langtool.ui.tree.DeltaChangedEvent;
import com.e1c.langtool.ui.tree.IDeltaListener;
import com.e1c.langtool.ui.tree.IFeatureTree;
import com.e1c.langtool.ui.tree.ITreeItem;

import java.util.Iterator;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.util.SafeRunnable;
import org.eclipse.jface.viewers.IPostSelectionProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;

public class QuerySelectionProvider implements IPostSelectionProvider {

	private final IFeatureTree tree;
	private final Display display;

	/**
	 * ListenerList skips a listener that is already registered, so adding it twice still notifies
	 * it once.
	 */
	private ListenerList<ISelectionChangedListener> selectionChangedListeners = new ListenerList<>();
	private ListenerList<ISelectionChangedListener> postSelectionChangedListeners = new ListenerList<>();
	private IDeltaListener deltaListener = new DeltaListener();
	
	/**
	 * Last query fired; null until the first one, which keeps getSelection empty.
	 */
	private ISingleTranslationQuery query;

	public QuerySelectionProvider(IFeatureTree featureTree, Display display) {
		this.tree = featureTree;
		this.display = display;
		tree.addDeltaListener(deltaListener);
	}
	
	@Override
	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		selectionChangedListeners.add(listener);		
	}

	@Override
	public ISelection getSelection() {
		if (query == null) {
			return StructuredSelection.EMPTY;
		}		
		
		return new StructuredSelection(query);
	}

	@Override
	public void removeSelectionChangedListener(ISelectionChangedListener listener) {
		selectionChangedListeners.remove(listener);
	}

	/**
	 * Leaves the query untouched and selects the first ITreeItem found, e.g. [text, itemA, itemB]
	 * selects itemA; a non-structured selection or one without tree items clears the tree
	 * selection. If the chosen item is a query, DeltaListener then fires it.
	 */
	@Override
	public void setSelection(ISelection selection) {
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection ss = (IStructuredSelection) selection;
			for(Iterator<?> iterator = ss.iterator(); iterator.hasNext();) {
				Object item = iterator.next();
				if (item instanceof ITreeItem) {
					tree.setSelection((ITreeItem) item);
					return;
				}				
			}
		}
		tree.setSelection(null);
	}

	@Override
	public void addPostSelectionChangedListener(ISelectionChangedListener listener) {
		postSelectionChangedListeners.add(listener);		
	}

	@Override
	public void removePostSelectionChangedListener(ISelectionChangedListener listener) {
		postSelectionChangedListeners.remove(listener);
	}

	public void fireQuery(ISingleTranslationQuery query) {
		this.query = query;		
		handleSet();		
	}
	
	protected void fireSelectionChanged(final SelectionChangedEvent event) {
		// Iterates a snapshot array, so listeners may add or remove themselves mid-notification;
		// SafeRunnable logs an exception from one listener and still runs the rest.
		Object[] listeners = selectionChangedListeners.getListeners();
		for(Object listener : listeners) {					
			final ISelectionChangedListener l = (ISelectionChangedListener) listener; 			
			SafeRunnable.run(new SafeRunnable() {
				@Override
				public void run() {
					l.selectionChanged(event);
				}
			});
			
		}
	}
	
	protected void firePostSelectionChanged(SelectionChangedEvent event) {
		Object[] listeners = postSelectionChangedListeners.getListeners();
		for (int i = 0; i < listeners.length; i++) {
			final ISelectionChangedListener l = (ISelectionChangedListener) listeners[i];
			SafeRunnable.run(new SafeRunnable() {
					@Override
					public void run() {
						l.selectionChanged(event);
					}
				}
			);
		}
	}
	
	private void handleSet() {
		SelectionChangedEvent event = new SelectionChangedEvent(this, getSelection());
		fireSelectionChanged(event);
		// Post listeners are skipped once the display is disposed.
		if (!display.isDisposed()) {
			display.asyncExec(new Runnable() {				
				@Override
				public void run() {
					// The event is rebuilt when the async run executes, so if another query was
					// fired in between it carries the newer selection.
					SelectionChangedEvent event = new SelectionChangedEvent(QuerySelectionProvider.this, getSelection());
					firePostSelectionChanged(event);						
				}
			});
		}
	}
	
	private class DeltaListener implements IDeltaListener {

		@Override
		public void selectionChanged(DeltaChangedEvent event) {
			ITreeItem item = event.getSelection();
			// Selecting a tree item that is not a query leaves the previous query as the
			// selection.
			if (item instanceof ISingleTranslationQuery) {
				fireQuery((ISingleTranslationQuery) item);
			}
		}
		
	}

}
