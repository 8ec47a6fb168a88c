// Stand-in for the host installation's bundle that supplies this type (see README).
package com.e1c.langtool.ui.tree;

import java.util.ArrayList;
import java.util.List;

/** A path segment that groups items. */
public class GroupItem
    implements ITreeItem
{
    private final ITreeItem parent;
    private final String name;
    private final List<ITreeItem> children = new ArrayList<>();

    public GroupItem(ITreeItem parent, String name)
    {
        this.parent = parent;
        this.name = name;
    }

    @Override
    public String getPresentation()
    {
        return name;
    }

    @Override
    public ITreeItem getParent()
    {
        return parent;
    }

    @Override
    public List<ITreeItem> getChildren()
    {
        return children;
    }
}
