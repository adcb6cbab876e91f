// Stand-in for the host platform: visits the paths of a tree, deciding at each whether to go on, skip or stop.
package com.intellij.ui.tree;

import org.jetbrains.concurrency.Promise;

import javax.swing.tree.TreePath;
import java.util.Objects;
import java.util.function.Function;

public interface TreeVisitor {
  enum Action { INTERRUPT, CONTINUE, SKIP_CHILDREN, SKIP_SIBLINGS }

  Action visit(TreePath path);

  /** A model that can be visited, loading what it has not loaded yet. */
  interface Acceptor {
    Promise<TreePath> accept(TreeVisitor visitor);
  }

  /** Finds the path whose components, converted, equal those of a given path. */
  class ByTreePath<T> implements TreeVisitor {
    private final TreePath myPath;
    private final Function<Object, ? extends T> myConverter;
    private final boolean myIgnoreRoot;

    public ByTreePath(TreePath path, Function<Object, ? extends T> converter) {
      this(false, path, converter);
    }

    public ByTreePath(boolean ignoreRoot, TreePath path, Function<Object, ? extends T> converter) {
      myIgnoreRoot = ignoreRoot;
      myPath = path;
      myConverter = converter;
    }

    @Override
    public Action visit(TreePath path) {
      int count = path.getPathCount() - (myIgnoreRoot ? 1 : 0);
      if (count <= 0) return Action.CONTINUE;
      if (count > myPath.getPathCount()) {
        return visit(path, myConverter.apply(path.getLastPathComponent()), count - myPath.getPathCount());
      }
      Object expected = myPath.getPathComponent(count - 1);
      T actual = myConverter.apply(path.getLastPathComponent());
      if (!matches(actual, expected)) return Action.SKIP_CHILDREN;
      return count == myPath.getPathCount() ? visit(path, actual, 0) : Action.CONTINUE;
    }

    /** What to do at the found path (depth 0) and the paths under it (depth: how far below): stop there by default. */
    protected Action visit(TreePath path, T component, int depth) {
      return depth == 0 ? Action.INTERRUPT : Action.SKIP_CHILDREN;
    }

    protected boolean matches(T pathComponent, Object thisComponent) {
      return Objects.equals(pathComponent, thisComponent);
    }
  }
}
