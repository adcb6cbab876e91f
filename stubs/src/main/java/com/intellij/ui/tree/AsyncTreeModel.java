// Stand-in for the host platform: a tree model that computes another model's children on that model's invoker thread
// (or through its AsyncChildrenProvider), keeps them, and tells its listeners when they arrive; until then a node
// shows no children. Changes of the other model drop what was kept below the changed path.
package com.intellij.ui.tree;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;
import com.intellij.util.concurrency.Invoker;
import com.intellij.util.concurrency.InvokerSupplier;
import org.jetbrains.concurrency.AsyncPromise;
import org.jetbrains.concurrency.Promise;
import org.jetbrains.concurrency.Promises;

import javax.swing.SwingUtilities;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class AsyncTreeModel extends AbstractTreeModel implements Searchable, TreeVisitor.Acceptor {
  /** A model that gives a node's children later. */
  public interface AsyncChildrenProvider<T> {
    Promise<? extends List<? extends T>> getChildrenAsync(Object parent);
  }

  private final TreeModel myModel;
  private final Invoker myInvoker;
  private final Map<Object, List<Object>> myChildren = new IdentityHashMap<>();
  private final Map<Object, Promise<List<Object>>> myLoading = new IdentityHashMap<>();
  private volatile Object myRoot;
  private final TreeModelListener myListener = new TreeModelListener() {
    @Override
    public void treeNodesChanged(TreeModelEvent e) {
      SwingUtilities.invokeLater(() -> AsyncTreeModel.this.treeNodesChanged(e.getTreePath(), e.getChildIndices(), e.getChildren()));
    }

    @Override
    public void treeNodesInserted(TreeModelEvent e) {
      invalidate(e.getTreePath());
    }

    @Override
    public void treeNodesRemoved(TreeModelEvent e) {
      invalidate(e.getTreePath());
    }

    @Override
    public void treeStructureChanged(TreeModelEvent e) {
      invalidate(e.getTreePath());
    }
  };

  public AsyncTreeModel(TreeModel model, Disposable parent) {
    this(model, true, parent);
  }

  public AsyncTreeModel(TreeModel model, boolean showLoadingNode, Disposable parent) {
    myModel = model;
    myInvoker = model instanceof InvokerSupplier s ? s.getInvoker() : Invoker.forBackgroundThreadWithoutReadAction(this);
    model.addTreeModelListener(myListener);
    Disposer.register(parent, this);
  }

  public TreeModel getModel() {
    return myModel;
  }

  @Override
  public void dispose() {
    super.dispose();
    myModel.removeTreeModelListener(myListener);
  }

  /** Drops what was kept at and below the path (everything for null), then tells the listeners. */
  public void invalidate(TreePath path, boolean structure) {
    invalidate(path);
  }

  private void invalidate(TreePath path) {
    // The kept children are dropped on the EDT only, never between a tree's reads of a node's child count and its children.
    if (!SwingUtilities.isEventDispatchThread()) {
      SwingUtilities.invokeLater(() -> invalidate(path));
      return;
    }
    Object node = path == null ? null : path.getLastPathComponent();
    synchronized (myChildren) {
      if (node == null || node == myRoot) {
        myChildren.clear();
        myLoading.clear();
        myRoot = null;
      }
      else dropBelow(node);
    }
    SwingUtilities.invokeLater(() -> treeStructureChanged(node == null || path.getPathCount() == 1 ? null : path, null, null));
  }

  private void dropBelow(Object node) {
    List<Object> children = myChildren.remove(node);
    myLoading.remove(node);
    if (children != null) for (Object child : children) dropBelow(child);
  }

  @Override
  public Object getRoot() {
    Object root = myRoot;
    if (root == null) {
      try {
        root = myInvoker.isValidThread() ? myModel.getRoot() : myInvoker.compute(myModel::getRoot).blockingGet(10, TimeUnit.SECONDS);
      }
      catch (Exception e) {
        root = null;
      }
      myRoot = root;
    }
    return root;
  }

  /** The kept children, or none while they load (the listeners hear when they arrive). */
  private List<Object> children(Object parent) {
    synchronized (myChildren) {
      List<Object> kept = myChildren.get(parent);
      if (kept != null) return kept;
    }
    load(parent);
    return List.of();
  }

  /** Loads a node's children once; the promise gives them. */
  @SuppressWarnings("unchecked")
  public Promise<List<Object>> load(Object parent) {
    synchronized (myChildren) {
      List<Object> kept = myChildren.get(parent);
      if (kept != null) return Promises.resolvedPromise(kept);
      Promise<List<Object>> loading = myLoading.get(parent);
      if (loading != null) return loading;
      AsyncPromise<List<Object>> promise = new AsyncPromise<>();
      myLoading.put(parent, promise);
      myInvoker.invoke(() -> {
        if (myModel instanceof AsyncChildrenProvider<?> provider) {
          ((Promise<List<?>>)provider.getChildrenAsync(parent))
            .onSuccess(list -> loaded(parent, new ArrayList<>(list), promise))
            .onError(e -> loaded(parent, new ArrayList<>(), promise));
        }
        else {
          List<Object> list = new ArrayList<>();
          int count = myModel.getChildCount(parent);
          for (int i = 0; i < count; i++) list.add(myModel.getChild(parent, i));
          loaded(parent, list, promise);
        }
      });
      return promise;
    }
  }

  private void loaded(Object parent, List<Object> children, AsyncPromise<List<Object>> promise) {
    synchronized (myChildren) {
      if (myLoading.get(parent) != promise) {
        promise.setResult(children);
        return;
      }
      myLoading.remove(parent);
      myChildren.put(parent, children);
    }
    promise.setResult(children);
    SwingUtilities.invokeLater(() -> {
      TreePath path = pathOf(parent);
      if (path != null) treeStructureChanged(path.getPathCount() == 1 ? null : path, null, null);
    });
  }

  /** The path of a node whose parents were loaded, or null. */
  private TreePath pathOf(Object node) {
    Object root = myRoot;
    if (root == null) return null;
    if (node == root) return new TreePath(root);
    synchronized (myChildren) {
      for (Map.Entry<Object, List<Object>> e : myChildren.entrySet()) {
        if (e.getValue().contains(node)) {
          TreePath parent = pathOf(e.getKey());
          return parent == null ? null : parent.pathByAddingChild(node);
        }
      }
    }
    return null;
  }

  @Override
  public Object getChild(Object parent, int index) {
    List<Object> children = children(parent);
    return 0 <= index && index < children.size() ? children.get(index) : null;
  }

  @Override
  public int getChildCount(Object parent) {
    return children(parent).size();
  }

  @Override
  public boolean isLeaf(Object node) {
    return myModel.isLeaf(node);
  }

  @Override
  public int getIndexOfChild(Object parent, Object child) {
    return children(parent).indexOf(child);
  }

  /** The path, once the children of each of its nodes are loaded. */
  public Promise<TreePath> resolve(TreePath path) {
    if (path == null) return Promises.resolvedPromise(null);
    Object[] nodes = path.getPath();
    Promise<?> loaded = Promises.resolvedPromise(null);
    for (int i = 0; i < nodes.length - 1; i++) {
      Object node = nodes[i];
      loaded = loaded.thenAsync(ignored -> load(node));
    }
    return loaded.then(ignored -> path);
  }

  @Override
  public Promise<TreePath> getTreePath(Object object) {
    return myModel instanceof Searchable s ? s.getTreePath(object) : Promises.resolvedPromise(null);
  }

  /** Visits the tree in depth-first order on a pooled thread, loading children as it goes; gives the path it stopped at. */
  @Override
  public Promise<TreePath> accept(TreeVisitor visitor) {
    AsyncPromise<TreePath> result = new AsyncPromise<>();
    Thread t = new Thread(() -> {
      try {
        Object root = getRoot();
        result.setResult(root == null ? null : visit(new TreePath(root), visitor));
      }
      catch (Throwable e) {
        result.setError(e);
      }
    }, "AsyncTreeModel visitor");
    t.setDaemon(true);
    t.start();
    return result;
  }

  private TreePath visit(TreePath path, TreeVisitor visitor) throws Exception {
    TreeVisitor.Action action = visitor.visit(path);
    if (action == TreeVisitor.Action.INTERRUPT) return path;
    if (action == TreeVisitor.Action.SKIP_CHILDREN || action == TreeVisitor.Action.SKIP_SIBLINGS) return null;
    Object node = path.getLastPathComponent();
    if (myModel.isLeaf(node)) return null;
    for (Object child : load(node).blockingGet(60, TimeUnit.SECONDS)) {
      TreePath found = visit(path.pathByAddingChild(child), visitor);
      if (found != null) return found;
    }
    return null;
  }
}
