/*
 * Draws a boolean attribute of table rows as an image-only column: a checked icon when the
 * observed map holds true for the row, and nothing otherwise. A map listener turns each map change
 * into a label-changed event for only the changed keys, so the viewer redraws just those rows.
 * dispose detaches the listener and clears both references.
 */
package com.e1c.langtool.ui.editor.regex;

import com.e1c.langtool.ui.internal.editor.EditorPlugin;

import java.util.Set;

import org.eclipse.core.databinding.observable.map.IMapChangeListener;
import org.eclipse.core.databinding.observable.map.IObservableMap;
import org.eclipse.core.databinding.observable.map.MapChangeEvent;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.swt.graphics.Image;

public class CheckBoxLabelProvider extends ColumnLabelProvider {
	
	private IMapChangeListener mapChangeListener = new IMapChangeListener() {
		
		@Override
		public void handleMapChange(MapChangeEvent event) {
			// The changed keys are the row elements whose attribute value changed, so they serve
			// directly as the elements to refresh.
			Set<?> affectedElements = event.diff.getChangedKeys();
			LabelProviderChangedEvent newEvent = new LabelProviderChangedEvent(CheckBoxLabelProvider.this,
					affectedElements.toArray());
			fireLabelProviderChanged(newEvent);
		}
	};
	
	protected IObservableMap attributeMap;
	
	public CheckBoxLabelProvider(ColumnViewer viewer, IObservableMap attributeMap) {
		this.attributeMap = attributeMap;
		this.attributeMap.addMapChangeListener(this.mapChangeListener);
	}
	
	@Override
	public Image getImage(Object element) {
		// A value of false, null or any non-Boolean leaves the cell without an image, so the row
		// looks unchecked.
		Object value = attributeMap.get(element);
		if (value instanceof Boolean) {
			if((Boolean)value) {
				return EditorPlugin.getImage("com.e1c.langtool.ui.editor/obj16/checked.png"); //$NON-NLS-1$
			}
		}
		return null;
	}
	
	@Override
	public String getText(Object element) {
		// The text is always empty, so the state shows only through the image.
		return ""; //$NON-NLS-1$
	}
	
	@Override
	public void dispose() {
		// The listener is detached while the map reference is still set; after dispose the map is
		// null, so the provider must not be used again.
		attributeMap.removeMapChangeListener(this.mapChangeListener);
		super.dispose();
		this.attributeMap = null;
		this.mapChangeListener = null;
	}

}
