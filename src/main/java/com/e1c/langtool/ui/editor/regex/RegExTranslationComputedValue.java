/*
 * Computes the translated template text by replacing each group name in the selected item's
 * translation template with that group's translation, in table order. setValue stores nothing; it
 * only fires a change event whose new value is computed on demand, so setting any value refreshes
 * the bindings.
 */
package com.e1c.langtool.ui.editor.regex;

import com.e1c.langtool.common.StringUtils;
import com.e1c.langtool.storage.regex.model.RegExItem;

import org.eclipse.core.databinding.observable.list.IObservableList;
import org.eclipse.core.databinding.observable.value.AbstractObservableValue;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.databinding.observable.value.ValueDiff;

public class RegExTranslationComputedValue extends AbstractObservableValue<String> {
	
	private final IObservableList<RegExGroup> groups;
	private final IObservableValue<RegExItem> item;
	
	public RegExTranslationComputedValue(IObservableList<RegExGroup> groups, IObservableValue<RegExItem> item) {
		this.groups = groups;
		this.item = item;
	}
	
	@Override
	public Object getValueType() {
		return String.class;
	}
	
	@Override
	protected void doSetValue(String value) {
		this.fireValueChange(new ValueDiff<String>() {

			@Override
			public String getOldValue() {
				// The previous result is not kept, so a fixed placeholder stands for the old
				// value.
				return "<was computed>"; //$NON-NLS-1$
			}

			@Override
			public String getNewValue() {
				return RegExTranslationComputedValue.this.getValue();
			}
			
		});
	}
	
	@Override
	protected String doGetValue() {
		
		// The result is "" when no item is selected, when the template is blank, or when any group
		// has an empty name or an empty translation.
		if(this.item.getValue() == null) {
			return ""; //$NON-NLS-1$
		}
		
		String translation = this.item.getValue().getTranslation();
		if(StringUtils.isBlank(translation)) {
			return ""; //$NON-NLS-1$
		}
		
		for(RegExGroup group : this.groups) {
			
			if(StringUtils.isNullOrEmpty(group.getName()) || StringUtils.isNullOrEmpty(group.getTranslation())) {
				return ""; //$NON-NLS-1$
			}
			
			// The replacement is plain text and runs in sequence: with template "A-B", A→"x" and
			// B→"y" the result is "x-y", but if A→"B", the later pass also rewrites that "B".
			translation = translation.replace(group.getName(), group.getTranslation());
		}
		
		return translation;
	}

}
