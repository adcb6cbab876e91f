package com.intellij.clion.embedded.debugger.peripheralview;

import com.intellij.clion.embedded.EmbeddedBundle;
import com.intellij.ui.treeStructure.treetable.TreeTableModel;
import org.jetbrains.annotations.NotNull;

import javax.swing.JTree;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/** The peripheral tree as the table shows it: only the active nodes, in three columns (name, value, description). */
public class SvdTreeTableModel implements TreeTableModel {
  private final SvdRoot myRoot;
  private final List<TreeModelListener> myListeners = new ArrayList<>();
  private final Map<Object, List<SvdNode<?>>> myActiveChildren = new IdentityHashMap<>();

  SvdTreeTableModel(@NotNull SvdRoot root) {
    myRoot = root;
  }

  /** Forgets which children are shown, after the active nodes changed. */
  public void resetActiveCache() {
    myActiveChildren.clear();
  }

  /** The nodes shown changed: the tree is built again. */
  public void notifyTreeUpdated() {
    resetActiveCache();
    TreeModelEvent event = new TreeModelEvent(this, new TreePath(myRoot));
    for (TreeModelListener listener : new ArrayList<>(myListeners)) listener.treeStructureChanged(event);
  }

  /** The values changed (a read or a write): the rows show them again. */
  public void notifyValuesChanged() {
    TreeModelEvent event = new TreeModelEvent(this, new TreePath(myRoot));
    for (TreeModelListener listener : new ArrayList<>(myListeners)) listener.treeNodesChanged(event);
  }

  private List<SvdNode<?>> activeChildren(Object parent) {
    return myActiveChildren.computeIfAbsent(parent, p -> {
      List<SvdNode<?>> shown = new ArrayList<>();
      for (SvdNode<?> child : ((SvdNode<?>)p).getChildren()) {
        if (myRoot.getActiveNodes().contains(child)) shown.add(child);
      }
      return shown;
    });
  }

  @Override
  public Object getRoot() {
    return myRoot;
  }

  @Override
  public Object getChild(Object parent, int index) {
    return activeChildren(parent).get(index);
  }

  @Override
  public int getChildCount(Object parent) {
    return activeChildren(parent).size();
  }

  @Override
  public boolean isLeaf(Object node) {
    return node instanceof SvdField || getChildCount(node) == 0 && !(node instanceof SvdRoot);
  }

  @Override
  public void valueForPathChanged(TreePath path, Object newValue) {
  }

  @Override
  public int getIndexOfChild(Object parent, Object child) {
    return activeChildren(parent).indexOf(child);
  }

  @Override
  public void addTreeModelListener(TreeModelListener l) {
    myListeners.add(l);
  }

  @Override
  public void removeTreeModelListener(TreeModelListener l) {
    myListeners.remove(l);
  }

  @Override
  public int getColumnCount() {
    return 3;
  }

  @Override
  public String getColumnName(int column) {
    return switch (column) {
      case 0 -> EmbeddedBundle.message("svd.column.name");
      case 1 -> EmbeddedBundle.message("svd.column.value");
      default -> EmbeddedBundle.message("svd.column.description");
    };
  }

  @Override
  public Class<?> getColumnClass(int column) {
    return column == 0 ? TreeTableModel.class : String.class;
  }

  @Override
  public Object getValueAt(Object node, int column) {
    return switch (column) {
      case 0 -> node;
      case 1 -> node instanceof SvdValue<?> value ? value.getDisplayValue()
                                                  : node instanceof SvdPeripheral peripheral ? SvdRoot.addressToString(peripheral.getBaseAddress()) : "";
      default -> ((SvdNode<?>)node).getDescription();
    };
  }

  @Override
  public boolean isCellEditable(Object node, int column) {
    return column == 1 && node instanceof SvdValue<?> value && value.getAccess().isWritable();
  }

  @Override
  public void setValueAt(Object value, Object node, int column) {
  }

  @Override
  public void setTree(JTree tree) {
  }
}
