// Stand-in for the host platform: tree helpers (paths, user objects, expanding and selecting, visiting models that load later).
package com.intellij.util.ui.tree;

import com.intellij.ui.tree.TreeVisitor;
import org.jetbrains.concurrency.AsyncPromise;
import org.jetbrains.concurrency.Promise;
import org.jetbrains.concurrency.Promises;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.plaf.TreeUI;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;

public final class TreeUtil {
  private TreeUtil() {}

  public static Object getUserObject(Object node) {
    return node instanceof DefaultMutableTreeNode n ? n.getUserObject() : node;
  }

  public static <T> T getUserObject(Class<T> type, Object node) {
    Object o = getUserObject(node);
    return type.isInstance(o) ? type.cast(o) : null;
  }

  public static Object getLastUserObject(TreePath path) {
    return path == null ? null : getUserObject(path.getLastPathComponent());
  }

  public static <T> T getLastUserObject(Class<T> type, TreePath path) {
    return path == null ? null : getUserObject(type, path.getLastPathComponent());
  }

  /** The nearest component of the path (from its end) whose user object is of the class. */
  public static <T> T findObjectInPath(TreePath path, Class<T> type) {
    for (TreePath p = path; p != null; p = p.getParentPath()) {
      T o = getUserObject(type, p.getLastPathComponent());
      if (o != null) return o;
    }
    return null;
  }

  public static TreePath getPathFromRoot(TreeNode node) {
    List<Object> nodes = new ArrayList<>();
    for (TreeNode n = node; n != null; n = n.getParent()) nodes.add(0, n);
    return new TreePath(nodes.toArray());
  }

  /** The nodes of the tree's model, each before its children. */
  public static List<Object> treeTraverser(JTree tree) {
    return treePathTraverser(tree).stream().map(TreePath::getLastPathComponent).toList();
  }

  /** The paths of the tree's model's nodes, each before its children's. */
  public static List<TreePath> treePathTraverser(JTree tree) {
    List<TreePath> result = new ArrayList<>();
    TreeModel model = tree.getModel();
    if (model.getRoot() != null) addPaths(model, new TreePath(model.getRoot()), result);
    return result;
  }

  private static void addPaths(TreeModel model, TreePath path, List<TreePath> result) {
    result.add(path);
    Object node = path.getLastPathComponent();
    for (int i = 0; i < model.getChildCount(node); i++) addPaths(model, path.pathByAddingChild(model.getChild(node, i)), result);
  }

  public static List<TreePath> collectExpandedPaths(JTree tree) {
    List<TreePath> result = new ArrayList<>();
    for (TreePath path : treePathTraverser(tree)) if (tree.isExpanded(path)) result.add(path);
    return result;
  }

  public static void restoreExpandedPaths(JTree tree, List<? extends TreePath> paths) {
    for (TreePath path : paths) tree.expandPath(path);
  }

  /** Orders the node's children by the comparator. */
  @SuppressWarnings("unchecked")
  public static <T extends DefaultMutableTreeNode> void sortChildren(T node, java.util.Comparator<? super T> comparator) {
    List<T> children = new ArrayList<>();
    for (int i = 0; i < node.getChildCount(); i++) children.add((T)node.getChildAt(i));
    children.sort(comparator);
    node.removeAllChildren();
    children.forEach(node::add);
  }

  /** Selects the node (rejected when there is none). */
  public static com.intellij.openapi.util.ActionCallback selectInTree(DefaultMutableTreeNode node, boolean requestFocus, JTree tree) {
    if (node == null) return com.intellij.openapi.util.ActionCallback.REJECTED;
    selectPath(tree, getPathFromRoot(node));
    if (requestFocus) tree.requestFocusInWindow();
    return com.intellij.openapi.util.ActionCallback.DONE;
  }

  public static void expandAll(JTree tree) {
    for (int row = 0; row < tree.getRowCount(); row++) tree.expandRow(row);
  }

  /** Collapses every row deeper than keepLevels (all for -1). */
  public static void collapseAll(JTree tree, int keepLevels) {
    for (int row = tree.getRowCount() - 1; row >= 0; row--) {
      TreePath path = tree.getPathForRow(row);
      int level = path.getPathCount() - (tree.isRootVisible() ? 1 : 2);
      if (level >= Math.max(keepLevels, 0) && !(level == 0 && !tree.isRootVisible())) tree.collapseRow(row);
    }
  }

  public static void expandPaths(JTree tree, Collection<? extends TreePath> paths) {
    for (TreePath p : paths) tree.expandPath(p);
  }

  public static void selectPath(JTree tree, TreePath path) {
    if (path == null) return;
    tree.setSelectionPath(path);
    tree.scrollPathToVisible(path);
  }

  public static void selectPaths(JTree tree, Collection<? extends TreePath> paths) {
    tree.setSelectionPaths(paths.toArray(new TreePath[0]));
  }

  public static void selectPaths(JTree tree, TreePath... paths) {
    tree.setSelectionPaths(paths);
  }

  public static void scrollToVisible(JTree tree, TreePath path, boolean centered) {
    tree.scrollPathToVisible(path);
  }

  public static void invalidateCacheAndRepaint(TreeUI ui) {
    if (ui instanceof BasicTreeUI b) {
      b.setLeftChildIndent(b.getLeftChildIndent());
    }
  }

  public static void installActions(JTree tree) {}

  /** Visits the tree's model (loading what it must, when it is a TreeVisitor.Acceptor), then hands the path found to the consumer on the event thread. */
  public static void visit(JTree tree, TreeVisitor visitor, Consumer<? super TreePath> consumer) {
    promiseVisit(tree, visitor).onSuccess(path -> SwingUtilities.invokeLater(() -> consumer.accept(path)));
  }

  public static Promise<TreePath> promiseVisit(JTree tree, TreeVisitor visitor) {
    TreeModel model = tree.getModel();
    if (model instanceof TreeVisitor.Acceptor acceptor) return acceptor.accept(visitor);
    return Promises.resolvedPromise(visitPlain(model, new TreePath(model.getRoot()), visitor));
  }

  private static TreePath visitPlain(TreeModel model, TreePath path, TreeVisitor visitor) {
    TreeVisitor.Action action = visitor.visit(path);
    if (action == TreeVisitor.Action.INTERRUPT) return path;
    if (action != TreeVisitor.Action.CONTINUE) return null;
    Object node = path.getLastPathComponent();
    for (int i = 0; i < model.getChildCount(node); i++) {
      TreePath found = visitPlain(model, path.pathByAddingChild(model.getChild(node, i)), visitor);
      if (found != null) return found;
    }
    return null;
  }

  /** Expands the path the visitor finds; the promise gives that path. */
  public static Promise<TreePath> promiseExpand(JTree tree, TreeVisitor visitor) {
    AsyncPromise<TreePath> result = new AsyncPromise<>();
    promiseVisit(tree, visitor).onProcessed(path -> SwingUtilities.invokeLater(() -> {
      if (path != null) tree.expandPath(path);
      result.setResult(path);
    }));
    return result;
  }

  public static void expand(JTree tree, TreeVisitor visitor, Consumer<? super TreePath> consumer) {
    promiseExpand(tree, visitor).onSuccess(consumer::accept);
  }

  /** Loads and expands every node; done when all are expanded. */
  public static Promise<?> promiseExpandAll(JTree tree) {
    List<TreePath> paths = new ArrayList<>();
    AsyncPromise<Object> result = new AsyncPromise<>();
    promiseVisit(tree, path -> {
      paths.add(path);
      return TreeVisitor.Action.CONTINUE;
    }).onProcessed(ignored -> SwingUtilities.invokeLater(() -> {
      for (TreePath p : paths) tree.expandPath(p);
      result.setResult(null);
    }));
    return result;
  }

  /** The nodes under root (root first), depth first. */
  public static com.intellij.util.containers.JBTreeTraverser<TreeNode> treeNodeTraverser(TreeNode root) {
    return com.intellij.util.containers.JBTreeTraverser.<TreeNode>from(node -> java.util.Collections.list(node.children())).withRoot(root);
  }

  /** Moves the selected row of a tree of DefaultMutableTreeNodes up (-1) or down (1) among its siblings. */
  public static void moveSelectedRow(JTree tree, int direction) {
    TreePath path = tree.getSelectionPath();
    if (path == null || !(path.getLastPathComponent() instanceof DefaultMutableTreeNode node)) return;
    DefaultMutableTreeNode parent = (DefaultMutableTreeNode)node.getParent();
    int index = parent.getIndex(node) + direction;
    if (index < 0 || index >= parent.getChildCount()) return;
    javax.swing.tree.DefaultTreeModel model = (javax.swing.tree.DefaultTreeModel)tree.getModel();
    model.removeNodeFromParent(node);
    model.insertNodeInto(node, parent, index);
    tree.setSelectionPath(new TreePath(node.getPath()));
  }
}
