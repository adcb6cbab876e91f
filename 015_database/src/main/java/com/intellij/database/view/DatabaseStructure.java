/*
 * Adapts a DvTreeStructure into a Swing tree model whose queries run on a background invoker.
 * Root, leaf tests and paths come straight from the structure, while child lists are copied out of
 * the structure's sequences, with the copy retried if the nodes change during iteration. For a
 * data source node whose manager is still loading it, the async child request waits on the loading
 * promise, tells the structure the source changed, and only then builds the children.
 */
package com.intellij.database.view;

import com.intellij.database.connectivity.dataSource.BasicDataSourceManager;
import com.intellij.database.explorer.structure.DvTreeStructure;
import com.intellij.database.model.RawDataSource;
import com.intellij.database.model.basic.BasicNode;
import com.intellij.database.psi.DataSourceManager;
import com.intellij.database.util.sequences.SequenceFun;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.ui.tree.AsyncTreeModel;
import com.intellij.ui.tree.BaseTreeModel;
import com.intellij.ui.tree.Searchable;
import com.intellij.util.ArrayUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.concurrency.Invoker;
import com.intellij.util.concurrency.InvokerSupplier;
import com.intellij.util.containers.JBIterable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.List;

import javax.swing.tree.TreePath;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.concurrency.Promise;
import org.jetbrains.concurrency.Promises;

public class DatabaseStructure extends BaseTreeModel<BasicNode> implements InvokerSupplier, Searchable, AsyncTreeModel.AsyncChildrenProvider<BasicNode> {
  private static final Logger ourLog = Logger.getInstance(DatabaseStructure.class);
  @NotNull private final DvTreeStructure myStructure;
  /**
   * Handed out by getInvoker so the async tree model calls this model on a background thread that
   * holds no read action.
   */
  @NotNull private final Invoker myInvoker = Invoker.forBackgroundThreadWithoutReadAction(this);

  public DatabaseStructure(@NotNull DvTreeStructure structure) {
    myStructure = structure;
  }

  public void refreshAll() {
    // Null path, indices and children report a change to the whole structure instead of a single
    // subtree.
    treeStructureChanged(null, null, null);
  }

  @Override
  public BasicNode getRoot() {
    return myStructure.getRootNode();
  }

  @Override
  public boolean isLeaf(Object object) {
    // Anything that is not a BasicNode counts as a leaf, so the tree never asks for its children.
    return object instanceof BasicNode ? myStructure.isAlwaysLeaf((BasicNode)object) : true;
  }

  @NotNull
  @Override
  public Invoker getInvoker() {
    return myInvoker;
  }

  @Override
  @NotNull
  public Promise<TreePath> getTreePath(@Nullable Object object) {
    if (object == null) {
      return Promises.resolvedPromise(null);
    }else {
      Object[] path = object instanceof BasicNode ? myStructure.getPath((BasicNode)object) : ArrayUtil.EMPTY_OBJECT_ARRAY;
      // With no path from the structure, or for a non-BasicNode, the path falls back to the object
      // alone as a one-element path.
      TreePath treePath = path.length > 0  ? new TreePath(path) : new TreePath(object);
      return Promises.resolvedPromise(treePath);
    }
  }

  @Override
  @NotNull
  public List<? extends BasicNode> getChildren(Object parent) {
    if (parent instanceof BasicNode) {
      JBIterable<? extends BasicNode> children = getChildrenImpl((BasicNode)parent);
      return collectNodesToListSafely(children);
    }
    return Collections.emptyList();
  }

  @NotNull
  protected JBIterable<? extends BasicNode> getChildrenImpl(BasicNode entry) {
    return SequenceFun.jbi(myStructure.childrenOf(entry));
  }

  @NotNull
  @Override
  public Promise<? extends List<? extends BasicNode>> getChildrenAsync(Object parent) {
    if (parent instanceof DataSourceNode) {
      DataSourceNode dsn = (DataSourceNode)parent;
      Project project = myStructure.getContext().project;
      // tryCast gives null for other manager types, so those sources skip the loading wait and
      // resolve at once.
      BasicDataSourceManager<RawDataSource> dsManager = ObjectUtils.tryCast(DataSourceManager.byDataSource(project, dsn.dataSource), BasicDataSourceManager.class);
      if (dsManager != null && dsManager.isLoading(dsn.dataSource)) {
        Promise<?> loadingPromise = dsManager.getLoadingPromise(dsn.dataSource);
        return loadingPromise.then(o -> {
          // Notifying the structure before getChildren lets the child list reflect the freshly
          // loaded model.
          myStructure.dataSourceChanged(dsn.dataSource);
          return getChildren(parent);
        });
      }
    }
    return Promises.resolvedPromise(getChildren(parent));
  }

  // Retries the iteration when the underlying nodes are modified concurrently
  @NotNull
  private static List<BasicNode> collectNodesToListSafely(@NotNull JBIterable<? extends BasicNode> nodes) {
    if (nodes.isEmpty())
      return Collections.emptyList();

    List<BasicNode> container = new ArrayList<>();
    // Counts attempts from 1, so the loop makes at most three passes.
    int count = 1;
    Exception ex = null;
    while (count <= 3) {
      try {
        int i = 0;
        for (BasicNode child : nodes) {
          container.add(child);
          // Checks cancellation once every ten children, e.g. after the 10th and the 20th.
          if (++i % 10 == 0)
            ProgressManager.checkCanceled();
        }
        return container;
      }
      catch (ConcurrentModificationException e) {
        // Only the first failure is kept for the warning.
        if (ex == null)
          ex = e;
        // Partial results are dropped so the next pass does not add nodes twice.
        container.clear();
        count++;
      }
    }
    // ex is non-null here, since leaving the loop without returning takes three caught exceptions.
    String simpleName = ex.getClass().getSimpleName();
    String message = ex.getMessage();
    ourLog.warn("Unable to collect nodes from 3 attempts; the first exception: " + simpleName + ": " + message);
    return Collections.emptyList();
  }
}
