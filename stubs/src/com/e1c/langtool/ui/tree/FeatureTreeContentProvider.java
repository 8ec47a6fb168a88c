// Stand-in for the host installation's bundle that supplies this type (see README).
package com.e1c.langtool.ui.tree;

import org.eclipse.jface.viewers.ITreeContentProvider;

/** Walks a key tree; the input is the {@link IFeatureTree}. */
public class FeatureTreeContentProvider
    implements ITreeContentProvider
{
    @Override
    public Object[] getElements(Object inputElement)
    {
        return inputElement instanceof IFeatureTree ? ((IFeatureTree)inputElement).getChildren().toArray()
            : new Object[0];
    }

    @Override
    public Object[] getChildren(Object parentElement)
    {
        return ((ITreeItem)parentElement).getChildren().toArray();
    }

    @Override
    public Object getParent(Object element)
    {
        return ((ITreeItem)element).getParent();
    }

    @Override
    public boolean hasChildren(Object element)
    {
        return !((ITreeItem)element).getChildren().isEmpty();
    }
}
