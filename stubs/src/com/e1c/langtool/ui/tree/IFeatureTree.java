// Stand-in for the host installation's bundle that supplies this type (see README).
package com.e1c.langtool.ui.tree;

import java.util.List;

/** The key tree: its top items and its selection. */
public interface IFeatureTree
{
    /** @return the live list of top items */
    List<ITreeItem> getChildren();

    ITreeItem getSelection();

    /** Selects the item (null for none) and tells the delta listeners. */
    void setSelection(ITreeItem item);

    void addDeltaListener(IDeltaListener listener);
}
