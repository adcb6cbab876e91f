// Stand-in for the host platform: a tree whose nodes have check boxes; checking a node checks or unchecks its
// children and parents as the policy says.
package com.intellij.ui;

import com.intellij.ui.treeStructure.Tree;
import com.intellij.util.EventDispatcher;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class CheckboxTreeBase extends Tree {
  private final EventDispatcher<CheckboxTreeListener> myEventDispatcher = EventDispatcher.create(CheckboxTreeListener.class);
  private final CheckPolicy myCheckPolicy;

  public static class CheckPolicy {
    final boolean checkChildrenWithCheckedParent;
    final boolean uncheckChildrenWithUncheckedParent;
    final boolean checkParentWithCheckedChild;
    final boolean uncheckParentWithUncheckedChild;

    public CheckPolicy(boolean checkChildrenWithCheckedParent, boolean uncheckChildrenWithUncheckedParent,
                       boolean checkParentWithCheckedChild, boolean uncheckParentWithUncheckedChild) {
      this.checkChildrenWithCheckedParent = checkChildrenWithCheckedParent;
      this.uncheckChildrenWithUncheckedParent = uncheckChildrenWithUncheckedParent;
      this.checkParentWithCheckedChild = checkParentWithCheckedChild;
      this.uncheckParentWithUncheckedChild = uncheckParentWithUncheckedChild;
    }
  }

  public CheckboxTreeBase() {
    this(new CheckboxTreeCellRenderer(), null, new CheckPolicy(true, true, false, false));
  }

  public CheckboxTreeBase(CheckboxTreeCellRenderer cellRenderer, CheckedTreeNode root, CheckPolicy checkPolicy) {
    super(root == null ? new DefaultTreeModel(new CheckedTreeNode()) : new DefaultTreeModel(root));
    myCheckPolicy = checkPolicy;
    setRootVisible(false);
    setShowsRootHandles(true);
    setCellRenderer(cellRenderer);
    addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        int row = getRowForLocation(e.getX(), e.getY());
        if (row < 0) return;
        java.awt.Rectangle bounds = getRowBounds(row);
        TreePath path = getPathForRow(row);
        if (path.getLastPathComponent() instanceof CheckedTreeNode node && e.getX() < bounds.x + 22 && node.isEnabled()) {
          setNodeState(node, !node.isChecked());
        }
      }
    });
    addKeyListener(new KeyAdapter() {
      @Override
      public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() != KeyEvent.VK_SPACE) return;
        TreePath path = getSelectionPath();
        if (path != null && path.getLastPathComponent() instanceof CheckedTreeNode node && node.isEnabled()) {
          setNodeState(node, !node.isChecked());
          e.consume();
        }
      }
    });
    installSpeedSearch();
  }

  protected void installSpeedSearch() {}

  public void addCheckboxTreeListener(CheckboxTreeListener listener) {
    myEventDispatcher.addListener(listener);
  }

  /** Checks or unchecks the node, then its children and parents as the policy says; the listeners hear of it. */
  public void setNodeState(CheckedTreeNode node, boolean checked) {
    myEventDispatcher.getMulticaster().beforeNodeStateChanged(node);
    node.setChecked(checked);
    if (checked ? myCheckPolicy.checkChildrenWithCheckedParent : myCheckPolicy.uncheckChildrenWithUncheckedParent) {
      setChildren(node, checked);
    }
    TreeNode parent = node.getParent();
    while (parent instanceof CheckedTreeNode p) {
      boolean all = true, any = false;
      for (int i = 0; i < p.getChildCount(); i++) {
        if (p.getChildAt(i) instanceof CheckedTreeNode c) {
          all &= c.isChecked();
          any |= c.isChecked();
        }
      }
      if (checked && myCheckPolicy.checkParentWithCheckedChild && any) p.setChecked(true);
      else if (!checked && myCheckPolicy.uncheckParentWithUncheckedChild && !any) p.setChecked(false);
      else break;
      parent = p.getParent();
    }
    onNodeStateChanged(node);
    myEventDispatcher.getMulticaster().nodeStateChanged(node);
    repaint();
  }

  private void setChildren(CheckedTreeNode node, boolean checked) {
    for (int i = 0; i < node.getChildCount(); i++) {
      if (node.getChildAt(i) instanceof CheckedTreeNode c) {
        c.setChecked(checked);
        setChildren(c, checked);
      }
    }
  }

  protected void onNodeStateChanged(CheckedTreeNode node) {}

  /** The user objects of the checked nodes of the class that the filter accepts. */
  @SuppressWarnings("unchecked")
  public <T> T[] getCheckedNodes(Class<? extends T> nodeType, NodeFilter<? super T> filter) {
    List<T> result = new ArrayList<>();
    Object root = getModel().getRoot();
    if (root instanceof CheckedTreeNode r) collect(r, nodeType, filter, result);
    return result.toArray((T[])Array.newInstance(nodeType, 0));
  }

  @SuppressWarnings("unchecked")
  private static <T> void collect(CheckedTreeNode node, Class<? extends T> type, NodeFilter<? super T> filter, List<T> result) {
    Object o = node.getUserObject();
    if (node.isChecked() && type.isInstance(o) && (filter == null || filter.accept((T)o))) result.add((T)o);
    for (Enumeration<TreeNode> e = node.children(); e.hasMoreElements(); ) {
      if (e.nextElement() instanceof CheckedTreeNode c) collect(c, type, filter, result);
    }
  }

  /** Renders a node as its check box before a coloured text. */
  public static class CheckboxTreeCellRenderer extends JPanel implements TreeCellRenderer {
    private final ColoredTreeCellRenderer myTextRenderer;
    public final com.intellij.util.ui.ThreeStateCheckBox myCheckbox = new com.intellij.util.ui.ThreeStateCheckBox();
    private final boolean myUsePartialStatusForParentNodes;

    public CheckboxTreeCellRenderer() {
      this(true);
    }

    public CheckboxTreeCellRenderer(boolean opaque) {
      this(opaque, true);
    }

    public CheckboxTreeCellRenderer(boolean opaque, boolean usePartialStatusForParentNodes) {
      super(new BorderLayout());
      myUsePartialStatusForParentNodes = usePartialStatusForParentNodes;
      myTextRenderer = new ColoredTreeCellRenderer() {
        @Override
        public void customizeCellRenderer(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row,
                                          boolean hasFocus) {}
      };
      myCheckbox.setOpaque(false);
      add(myCheckbox, BorderLayout.WEST);
      add(myTextRenderer, BorderLayout.CENTER);
      setOpaque(opaque);
    }

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row,
                                                  boolean hasFocus) {
      myTextRenderer.clear();
      if (value instanceof CheckedTreeNode node) {
        myCheckbox.setSelected(node.isChecked());
        myCheckbox.setEnabled(node.isEnabled());
        myCheckbox.setVisible(true);
      }
      else myCheckbox.setVisible(false);
      customizeRenderer(tree, value, selected, expanded, leaf, row, hasFocus);
      return this;
    }

    public void customizeRenderer(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
      if (value instanceof CheckedTreeNode node && node.getUserObject() != null) myTextRenderer.append(node.getUserObject().toString());
    }

    public ColoredTreeCellRenderer getTextRenderer() {
      return myTextRenderer;
    }

    public JCheckBox getCheckbox() {
      return myCheckbox;
    }

    public com.intellij.util.ui.ThreeStateCheckBox getThreeStateCheckBox() {
      return myCheckbox;
    }
  }
}
