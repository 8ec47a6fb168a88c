// Stand-in for the host installation's bundle that supplies this type (see README).
package com.e1c.langtool.ui.tree;

/** The key tree's selection changed. */
public class DeltaChangedEvent
{
    private final ITreeItem selection;

    public DeltaChangedEvent(ITreeItem selection)
    {
        this.selection = selection;
    }

    public ITreeItem getSelection()
    {
        return selection;
    }
}
