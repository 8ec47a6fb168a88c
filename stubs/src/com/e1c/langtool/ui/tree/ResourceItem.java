// Stand-in for the host installation's bundle that supplies this type (see README).
package com.e1c.langtool.ui.tree;

/** The top item of a translation source. */
public class ResourceItem
    extends GroupItem
{
    public ResourceItem(String name)
    {
        super(null, name);
    }
}
