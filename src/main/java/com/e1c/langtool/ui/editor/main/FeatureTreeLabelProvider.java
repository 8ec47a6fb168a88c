/*
 * Supplies viewer text and icons for tree nodes. Text comes from each item's own presentation. The
 * icon is chosen by node kind, and for value items by the value's computed, unknown, interface and
 * unique flags.
 */
package com.e1c.langtool.ui.editor.main;

import com.e1c.langtool.collector.FeatureValue;
import com.e1c.langtool.ui.TransSharedImages;
import com.e1c.langtool.ui.tree.GroupItem;
import com.e1c.langtool.ui.tree.IFeatureValueItem;
import com.e1c.langtool.ui.tree.ITreeItem;
import com.e1c.langtool.ui.tree.ResourceItem;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Текст и иконки элементов дерева ключей.
 *
 */
public class FeatureTreeLabelProvider extends LabelProvider {
	
	/**
	 * Конструктор по умолчанию.
	 * 
	 */
	public FeatureTreeLabelProvider() {
		super();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getText(Object element) {
		// Every element is cast to ITreeItem, so any other object put into the viewer fails here.
		return ((ITreeItem) element).getPresentation();
    }
	
	/**
	 * Получает иконку 
	 * 
	 */
	@Override
	public Image getImage(Object element) {
		
		if (element instanceof ResourceItem) {
			return TransSharedImages.getImage("com.e1c.langtool.ui/obj16/model_resource_obj.png");
		} else if (element instanceof GroupItem) {
			return TransSharedImages.getImage("com.e1c.langtool.ui/obj16/model_group_obj.png");
		} else if (element instanceof IFeatureValueItem) {
			FeatureValue value = ((IFeatureValueItem) element).getFeatureValue();
			
			// The order decides the icon. Computed is tested first, so a computed interface value
			// gets the computed-interface icon rather than the plain interface one; unknown comes
			// next, then interface, then unique.
			if (value.isComputedValue() && !value.getContextKey().getFeatureSettings().isInterface()) {
				return TransSharedImages.getImage("com.e1c.langtool.ui/obj16/model_model_computed_obj.png");
			} else if (value.isComputedValue() && value.getContextKey().getFeatureSettings().isInterface()) {
				return TransSharedImages.getImage("com.e1c.langtool.ui/obj16/model_interface_computed_obj.png");
			} else if (value.isUnknown()) {
				return TransSharedImages.getImage("com.e1c.langtool.ui/obj16/model_model_unknown_obj.png");
			} else if (value.getContextKey().getFeatureSettings().isInterface()) {
				return TransSharedImages.getImage("com.e1c.langtool.ui/obj16/model_interface_obj.png");
			} else if (value.getContextKey().getFeatureSettings().isUnique()) {
				return TransSharedImages.getImage("com.e1c.langtool.ui/obj16/model_model_key_obj.png");
			} else if (!value.getContextKey().getFeatureSettings().isInterface()) {
				// By this point the interface flag has already tested false, so every remaining
				// value gets the plain model icon.
				return TransSharedImages.getImage("com.e1c.langtool.ui/obj16/model_model_obj.png");
			}
		}
	        
        // Elements that are neither resources, groups nor value items get no icon.
        return null;
	}
	
}
