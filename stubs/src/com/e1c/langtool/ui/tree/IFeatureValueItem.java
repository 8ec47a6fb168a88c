// Stand-in for the host installation's bundle that supplies this type (see README).
package com.e1c.langtool.ui.tree;

import com.e1c.langtool.collector.FeatureValue;

/** A tree item of one collected value. */
public interface IFeatureValueItem
    extends ITreeItem
{
    FeatureValue getFeatureValue();
}
