// Stand-in for the host platform: a tree model listener that hands every event to one method.
package com.intellij.util.ui.tree;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import java.util.function.BiConsumer;

public class TreeModelAdapter implements TreeModelListener {
  public enum EventType { StructureChanged, NodesChanged, NodesInserted, NodesRemoved }

  public static TreeModelListener create(BiConsumer<? super TreeModelEvent, ? super EventType> consumer) {
    return new TreeModelAdapter() {
      @Override
      protected void process(TreeModelEvent event, EventType type) {
        consumer.accept(event, type);
      }
    };
  }

  protected void process(TreeModelEvent event, EventType type) {}

  @Override
  public void treeNodesChanged(TreeModelEvent event) {
    process(event, EventType.NodesChanged);
  }

  @Override
  public void treeNodesInserted(TreeModelEvent event) {
    process(event, EventType.NodesInserted);
  }

  @Override
  public void treeNodesRemoved(TreeModelEvent event) {
    process(event, EventType.NodesRemoved);
  }

  @Override
  public void treeStructureChanged(TreeModelEvent event) {
    process(event, EventType.StructureChanged);
  }
}
