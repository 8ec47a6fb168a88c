// Stand-in for the host installation's bundle that supplies this type (see README).
package com.e1c.langtool.ui.tree;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;

/** Orders groups before values, then by presentation. */
public class FeatureTreeComparator
    extends ViewerComparator
{
    @Override
    public int category(Object element)
    {
        return element instanceof IFeatureValueItem ? 1 : 0;
    }

    @Override
    public int compare(Viewer viewer, Object e1, Object e2)
    {
        int category = category(e1) - category(e2);
        return category != 0 ? category
            : String.valueOf(((ITreeItem)e1).getPresentation()).compareTo(String.valueOf(((ITreeItem)e2).getPresentation()));
    }
}
