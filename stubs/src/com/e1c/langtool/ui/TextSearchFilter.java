// Stand-in for the host installation's bundle that supplies this type (see README).
package com.e1c.langtool.ui;

import com.e1c.langtool.ui.tree.IFeatureValueItem;
import com.e1c.langtool.ui.tree.ITreeItem;

import java.util.Locale;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * Keeps a tree item whose presentation or source text contains the search text, ignoring case, or
 * that has such a descendant. An empty search keeps everything.
 */
public class TextSearchFilter
    extends ViewerFilter
{
    private String searchText = ""; //$NON-NLS-1$

    public void setSearchText(String searchText)
    {
        this.searchText = searchText == null ? "" : searchText.toLowerCase(Locale.ROOT); //$NON-NLS-1$
    }

    @Override
    public boolean select(Viewer viewer, Object parentElement, Object element)
    {
        return searchText.isEmpty() || !(element instanceof ITreeItem) || matches((ITreeItem)element);
    }

    private boolean matches(ITreeItem item)
    {
        if (contains(item.getPresentation()) || item instanceof IFeatureValueItem
            && contains(((IFeatureValueItem)item).getFeatureValue().getContextKey().getValue()))
            return true;
        return item.getChildren().stream().anyMatch(this::matches);
    }

    private boolean contains(String text)
    {
        return text != null && text.toLowerCase(Locale.ROOT).contains(searchText);
    }
}
