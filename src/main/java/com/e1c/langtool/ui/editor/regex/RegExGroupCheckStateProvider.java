/*
 * Marks a group row as checked when its name is in the current item's list of groups from storage,
 * and never marks a row as grayed. The item is read from the observable on each call, so a viewer
 * refresh reflects a newly selected item.
 */
package com.e1c.langtool.ui.editor.regex;

import com.e1c.langtool.storage.regex.model.RegExItem;

import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.viewers.ICheckStateProvider;

/**
 * Check state provider for RegExGroup table
 *
 */
public class RegExGroupCheckStateProvider implements ICheckStateProvider {
	
	private final IObservableValue<RegExItem> item;
	
	/**
	 * Creates instance of RegExGroupCheckStateProvider
	 * @param item reference to {@link RegExItem}
	 */
	public RegExGroupCheckStateProvider(IObservableValue<RegExItem> item) {
		this.item = item;
	}

	@Override
	public boolean isChecked(Object element) {
		
		// Rows that aren't groups are unchecked, and so are all rows when no item is selected or
		// the item's stored list is null.
		if(element instanceof RegExGroup && item.getValue() != null && item.getValue().getGroupsFromStorage() != null)
			return  item.getValue().getGroupsFromStorage().contains(((RegExGroup)element).getName());
		
		return false;
	}

	@Override
	public boolean isGrayed(Object element) {
		return false;
	}

}
