/*
 * Shows database schema nodes as a checkbox tree in which checking a kind's "all" node (object
 * "*") disables the same-kind nodes under that parent and their subtrees. The model is a
 * SearchTreeModel that maps each CheckedTreeNode to its schema node. Checks made on schema nodes
 * reach the tree through the root reporter. Check changes in the tree go through
 * onNodeStateChanged into updateEnabled, which recomputes enabled flags recursively and then
 * repaints. The nested renderer draws a separator line between an "all" node and the non-"all"
 * sibling that follows it.
 */
package com.intellij.database.view.ui;

import com.intellij.database.DatabaseBundle;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.database.view.DbSchemaNode;
import com.intellij.database.view.DbSchemaNodeReporter;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys;
import com.intellij.ui.CheckboxTree;
import com.intellij.ui.CheckedTreeNode;
import com.intellij.ui.ClientProperty;
import com.intellij.ui.ColoredTextContainer;
import com.intellij.ui.ColoredTreeCellRenderer;
import com.intellij.ui.ExpandableItemsHandler;
import com.intellij.ui.FilteringTree.SearchTreeModel;
import com.intellij.ui.SimpleColoredText;
import com.intellij.ui.speedSearch.SpeedSearchUtil;
import com.intellij.ui.treeStructure.Tree;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.JBIterable;
import com.intellij.util.containers.JBTreeTraverser;
import com.intellij.util.ui.JBUI;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.KeyEvent;
import java.util.Set;

import javax.swing.JTree;
import javax.swing.border.Border;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DbCheckBoxTree<N extends DbSchemaNode<N>> extends CheckboxTree {

  public DbCheckBoxTree(@NotNull CheckedTreeNode root, @NotNull CheckboxTreeCellRenderer renderer) {
    super(renderer, root, new CheckPolicy(false, true, true, false));
    installReporter(root);
    // Renders the root once to measure the row height; a fixed row height combined with
    // setLargeModel spares JTree from measuring every row.
    Component component = renderer.getTreeCellRendererComponent(this, root, true, true, false, 0, true);
    setRowHeight(component.getPreferredSize().height);
    setLargeModel(true);
  }

  private void installReporter(@NotNull CheckedTreeNode root) {
    // Unchecked cast, so the root's user object must be an N.
    N rootNode = (N)root.getUserObject();
    rootNode.setRootReporter(new DbSchemaNodeReporter<N>() {
      @Override
      public void onNodeChecked(@NotNull N node) {
        // The search model maps the schema node to its tree node so the checkbox follows the
        // node's own checked flag.
        setNodeState(getSearchModel().getNode(node), node.isChecked());
      }
    });
  }

  @Override
  public void setModel(TreeModel newModel) {
    super.setModel(newModel);
  }

  /** disable default search on the tree */
  protected void installSpeedSearch() {}

  @Override
  protected void processKeyEvent(KeyEvent e) {
    // Every enabled selected node gets the inverse of the lead node's state, so a mixed selection
    // ends up uniform: with a checked lead and three nodes selected, all three become unchecked.
    // When nothing is selected the key press is dropped and is not passed to the superclass.
    if (e.getID() == KeyEvent.KEY_PRESSED && e.getKeyCode() == KeyEvent.VK_SPACE && e.getModifiers() == 0) {
      TreePath path = getLeadSelectionPath();
      CheckedTreeNode node = path == null ? null : ObjectUtils.tryCast(path.getLastPathComponent(), CheckedTreeNode.class);
      boolean state = node != null && node.isChecked();
      var sel = getSelectedNodes(CheckedTreeNode.class, (n) -> n.isEnabled());
      if (sel.length != 0) {
        for (CheckedTreeNode treeNode : sel) {
          setNodeState(treeNode, !state);
        }
        updateFromNodes();
        e.consume();
      }
    } else if (e.getID() == KeyEvent.KEY_TYPED && e.getKeyChar() == ' ') {
      return;
    } else {
      super.processKeyEvent(e);
    }
  }

  public void updateFromNodes() {
    updateEnabled(this, null);
  }

  @SuppressWarnings("unchecked")
  @NotNull
  public SearchTreeModel<CheckedTreeNode, N> getSearchModel() {
    // Throws ClassCastException unless the model is a SearchTreeModel.
    return (SearchTreeModel<CheckedTreeNode, N>) getModel();
  }

  @Override
  protected void onNodeStateChanged(CheckedTreeNode node) {
    super.onNodeStateChanged(node);
    SearchTreeModel<CheckedTreeNode, N> model = getSearchModel();
    N n = model.getUserObject(node);
    // Only tree nodes that map to a schema node trigger a recomputation.
    if (n != null) {
      updateEnabled(this, n);
    }
  }

  private <N extends DbSchemaNode<N>> void updateEnabled(Tree tree, N node) {
    SearchTreeModel<CheckedTreeNode, N> model = (SearchTreeModel<CheckedTreeNode, N>)tree.getModel();
    // A null node means the whole tree is recomputed from the root.
    if (node == null) node = model.getRootObject();
    updateEnabledRec(node, model);
    // An "all" node is recognised by identity with the "*" literal. Its same-kind siblings depend
    // on its checked state, so they are recomputed as well.
    if (node.getObject() == "*") {
      N parent = node.getParent();
      if (parent != null) {
        for (N sibling : parent.getSimpleChildNodes()) {
          if (sibling.getKind() != node.getKind()) continue;
          updateEnabledRec(sibling, model);
        }
      }
    }
    tree.repaint();
    tree.revalidate();
  }

  private <N extends DbSchemaNode<N>> void updateEnabledRec(N node, SearchTreeModel<CheckedTreeNode, N> model) {
    boolean enabled = shouldBeEnabled(node, model);
    // Recursion stops at any node whose flag is already correct or that has no cached tree node,
    // so only subtrees that flipped are revisited.
    if (!setEnabled(model, node, enabled)) return;
    for (N o : node.getChildNodes()) {
      updateEnabledRec(o, model);
    }
  }

  /**
   * The rules apply in order. A disabled parent disables the node. Otherwise an "all" node is
   * always enabled. With unblockByAll, a node that has its own "all" nodes stays enabled. Any
   * other node is disabled when its parent's "all" node of the same kind is checked. For example,
   * a checked "all tables" node disables each table beside it but not itself.
   */
  private <N extends DbSchemaNode<N>> boolean shouldBeEnabled(N node, SearchTreeModel<CheckedTreeNode, N> model) {
    N parent = node.getParent();
    if (parent != null && !isEnabled(model, parent)) return false;
    if (node.getObject() == "*") return true;
    if (unblockByAll() && node.getAllNodes() != null) return true;
    N allNode = parent == null ? null : parent.getAllNode(node.getKind());
    return allNode == null || !allNode.isChecked();
  }

  private static <N extends DbSchemaNode<N>> void disableAllChildren(N node, SearchTreeModel<CheckedTreeNode, N> model) {
    // The pre-order traversal includes the given node itself.
    for (N n : JBTreeTraverser.<N>from((data) -> data.getChildNodes()).withRoot(node)) {
      setEnabled(model, n, false);
    }
  }

  private <N extends DbSchemaNode<N>> Iterable<N> enabledChildren(N node) {
    Set<ObjectKind> disabled = getDisabledKinds(node);
    // A child is kept if its kind has no checked "all" node here, or, under unblockByAll, if it
    // has "all" nodes of its own.
    return node.getChildNodes().filter(o -> unblockByAll() && o.getAllNodes() != null || !disabled.contains(o.getKind()));
  }

  @NotNull
  private static <N extends DbSchemaNode<N>> Set<ObjectKind> getDisabledKinds(N node) {
    // Collects the kinds whose "all" node under this node is checked.
    return JBIterable.from(node.getAllNodes()).filter(DbSchemaNode::isChecked)
      .map(DbSchemaNode::getKind).toSet();
  }

  /**
   * Subclasses can return false so that nodes with their own "all" nodes are blocked too.
   */
  protected boolean unblockByAll() {
    return true;
  }

  /** @noinspection SameParameterValue*/
  private static boolean isAllChecked(@Nullable DbSchemaNode<? extends DbSchemaNode<?>> node,
                                      @Nullable BasicMetaObject<?> kind,
                                      boolean def) {
    DbSchemaNode<? extends DbSchemaNode<?>> all = node == null ? null : node.getAllNode(kind);
    // Returns def when there is no node or it has no "all" node of that kind.
    return all == null ? def : all.isChecked();
  }

  /**
   * Returns true only when the flag actually changed; a node with no cached tree node yields
   * false.
   */
  private static <N extends DbSchemaNode<N>> boolean setEnabled(@NotNull SearchTreeModel<CheckedTreeNode, N> m, @Nullable N n, boolean e) {
    CheckedTreeNode node = m.getCachedNode(n);
    if (node != null && node.isEnabled() != e) {
      node.setEnabled(e);
      return true;
    }
    return false;
  }

  private static <N extends DbSchemaNode<N>> boolean isEnabled(@NotNull SearchTreeModel<CheckedTreeNode, N> m, @Nullable N n) {
    CheckedTreeNode node = m.getCachedNode(n);
    // A node with no cached tree node counts as disabled.
    return node != null && node.isEnabled();
  }

  @Nullable
  public static <T extends DbCheckBoxTree<?>> T getTree(@NotNull DataContext dataContext, @NotNull Class<T> clazz) {
    // Returns null when the context component is not a T.
    return ObjectUtils.tryCast(PlatformCoreDataKeys.CONTEXT_COMPONENT.getData(dataContext), clazz);
  }

  public static abstract class CellWithUnderlinedAllRenderer<N extends DbSchemaNode<N>> extends CheckboxTreeCellRenderer {
    private final Color SEP_COLOR = JBUI.CurrentTheme.CustomFrameDecorations.separatorForeground();
    private final Border OVERLINE = JBUI.Borders.customLine(SEP_COLOR, 1, 0, 0, 0);
    private final Border UNDERLINE = JBUI.Borders.customLine(SEP_COLOR, 0, 0, 1, 0);

    public CellWithUnderlinedAllRenderer() {
      super(true, false);
    }

    @SuppressWarnings("unchecked")
    public void customizeRenderer(JTree baseTree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
      DbCheckBoxTree<N> tree = ObjectUtils.tryCast(baseTree, DbCheckBoxTree.class);
      CheckedTreeNode treeNode = ObjectUtils.tryCast(value, CheckedTreeNode.class);
      // Leaves the cell unchanged unless it belongs to a DbCheckBoxTree backed by a
      // SearchTreeModel.
      if (tree == null || !(tree.getModel() instanceof SearchTreeModel) || treeNode == null) {
        return;
      }
      ColoredTreeCellRenderer renderer = getTextRenderer();

      N node = tree.getSearchModel().getUserObject(treeNode);
      if (node != null) {
        customizeCheckboxRenderer(tree, node);

        // Enabled rows get an empty tooltip; disabled rows explain that a checked "all" box blocks
        // editing.
        setToolTipText(treeNode.isEnabled() ? "" : DatabaseBundle.message("not.editable.because.all.check.box.is.selected"));
        // The expanded renderer shown for truncated rows is drawn without a separator.
        if (ClientProperty.isTrue(baseTree, ExpandableItemsHandler.EXPANDED_RENDERER)) {
          setBorder(null);
        }
        else {
          updateBorder(baseTree, treeNode, node);
        }
      }

      SpeedSearchUtil.applySpeedSearchHighlighting(tree, renderer, true, selected);
    }

    @SuppressWarnings("unchecked")
    protected void updateBorder(JTree baseTree, @NotNull TreeNode treeNode, @NotNull N node) {
      TreeNode parent = treeNode.getParent();
      int idx = parent != null ? parent.getIndex(treeNode) : -1;
      // c0 is meant to be the "all" node and c1 the sibling that follows it. When the current node
      // is not "all", the pair shifts one row up so the current node becomes c1.
      N c0 = idx == -1 ? null : node;
      N c1;
      if (node.getObject() == "*") {
        c1 = idx == -1 ? null : getChild(parent, idx + 1);
      }
      else {
        c1 = c0;
        c0 = idx > 0 ? getChild(parent, idx - 1) : null;
      }
      // A separator is drawn only between an "all" node and a following non-"all" sibling.
      if (c0 == null || c1 == null || c0.getObject() != "*" || c1.getObject() == "*") {
        setBorder(null);
      }
      else {
        // draw the separator along the node with the longer text
        SimpleColoredText text = new SimpleColoredText();
        renderText(baseTree, c0, text); // 'all' node
        String t0 = text.toString();
        text.clear();
        renderText(baseTree, c1, text); // candidate node
        String t1 = text.toString();
        // Exactly one row of the pair gets the line. For example, "All tables" (10 chars) against
        // "users" (5) gives the "all" row an underline and "users" no border; if "users" were the
        // longer text, its row would get an overline instead.
        boolean useFirst = t0.length() > t1.length();
        boolean isFirst = node == c0;
        setBorder(useFirst == isFirst ? isFirst ? UNDERLINE : OVERLINE : null);
      }
    }

    @Nullable
    protected N getChild(@Nullable TreeNode parent, int idx) {
      // Out-of-range indexes yield null; callers pass idx - 1 only when idx > 0.
      if (parent == null || idx >= parent.getChildCount()) return null;
      CheckedTreeNode treeNode = ObjectUtils.tryCast(parent.getChildAt(idx), CheckedTreeNode.class);
      return treeNode == null ? null : (N)treeNode.getUserObject();
    }

    /**
     * Subclasses set the checkbox part of the cell for the given node.
     */
    protected abstract void customizeCheckboxRenderer(DbCheckBoxTree<N> tree, N node);

    /**
     * Subclasses write the node's label into text; updateBorder compares these label lengths.
     */
    protected abstract void renderText(JTree tree, N c1, ColoredTextContainer text);
  }
}
