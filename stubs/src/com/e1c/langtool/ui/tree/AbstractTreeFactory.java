// Stand-in for the host installation's bundle that supplies this type (see README).
package com.e1c.langtool.ui.tree;

import com.e1c.langtool.collector.FeatureValue;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.runtime.ListenerList;

/**
 * Builds key trees: a resource item per source, then a group item per path segment
 * (hierarchical) or none (flat); every value's item comes from
 * {@link #createFeatureValueItem(ITreeItem, FeatureValue, int)}.
 */
public class AbstractTreeFactory
{
    public IFeatureTree createFeatureTree()
    {
        return new FeatureTree();
    }

    public void fillUpTree(IFeatureTree tree, Set<FeatureValue> values, boolean hierarchical)
    {
        Map<List<String>, GroupItem> groups = new LinkedHashMap<>();
        for (FeatureValue value : values)
        {
            List<String> key = new ArrayList<>(List.of(value.getResource()));
            ITreeItem parent = groups.computeIfAbsent(List.copyOf(key), k -> add(tree.getChildren(), new ResourceItem(k.get(0))));
            String[] segments = value.getPath().split("\\."); //$NON-NLS-1$
            int skip = hierarchical ? segments.length - 1 : 0;
            for (int i = 0; i < skip; i++)
            {
                key.add(segments[i]);
                ITreeItem groupParent = parent;
                String name = segments[i];
                parent = groups.computeIfAbsent(List.copyOf(key), k -> add(groupParent.getChildren(), new GroupItem(groupParent, name)));
            }
            parent.getChildren().add(createFeatureValueItem(parent, value, skip));
        }
    }

    public IFeatureValueItem createFeatureValueItem(ITreeItem parent, FeatureValue value, int skipKeySegments)
    {
        return new FeatureValueItem(parent, value, skipKeySegments);
    }

    private static GroupItem add(List<ITreeItem> siblings, GroupItem item)
    {
        siblings.add(item);
        return item;
    }

    private static class FeatureTree
        implements IFeatureTree
    {
        private final List<ITreeItem> children = new CopyOnWriteArrayList<>();
        private final ListenerList<IDeltaListener> listeners = new ListenerList<>();
        private ITreeItem selection;

        @Override
        public List<ITreeItem> getChildren()
        {
            return children;
        }

        @Override
        public ITreeItem getSelection()
        {
            return selection;
        }

        @Override
        public void setSelection(ITreeItem item)
        {
            selection = item;
            DeltaChangedEvent event = new DeltaChangedEvent(item);
            listeners.forEach(listener -> listener.selectionChanged(event));
        }

        @Override
        public void addDeltaListener(IDeltaListener listener)
        {
            listeners.add(listener);
        }
    }
}
