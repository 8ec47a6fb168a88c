// Stand-in for the host installation's bundle that supplies this type (see README).
package com.e1c.langtool.ui.tree;

import java.util.List;

/** An item of the key tree. */
public interface ITreeItem
{
    String getPresentation();

    ITreeItem getParent();

    /** @return the live list of child items */
    List<ITreeItem> getChildren();
}
