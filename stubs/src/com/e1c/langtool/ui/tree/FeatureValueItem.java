// Stand-in for the host installation's bundle that supplies this type (see README).
package com.e1c.langtool.ui.tree;

import com.e1c.langtool.collector.FeatureValue;

import java.util.Arrays;
import java.util.List;

/** A value's item; it shows the path segments left after the skipped ones. */
public class FeatureValueItem
    implements IFeatureValueItem
{
    private final ITreeItem parent;
    protected final FeatureValue value;
    private final int skipKeySegments;

    public FeatureValueItem(ITreeItem parent, FeatureValue value, int skipKeySegments)
    {
        this.parent = parent;
        this.value = value;
        this.skipKeySegments = skipKeySegments;
    }

    @Override
    public FeatureValue getFeatureValue()
    {
        return value;
    }

    @Override
    public String getPresentation()
    {
        String[] segments = value.getPath().split("\\."); //$NON-NLS-1$
        return String.join(".", Arrays.copyOfRange(segments, Math.min(skipKeySegments, segments.length - 1), //$NON-NLS-1$
            segments.length));
    }

    @Override
    public ITreeItem getParent()
    {
        return parent;
    }

    @Override
    public List<ITreeItem> getChildren()
    {
        return List.of();
    }
}
