// Stand-in for the host installation's bundle that supplies this type (see README).
package com.e1c.langtool.ui.tree;

/** Told when the key tree's selection changes. */
public interface IDeltaListener
{
    void selectionChanged(DeltaChangedEvent event);
}
