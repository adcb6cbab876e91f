// Stand-in for the host platform.
package com.intellij.util.containers;

import com.intellij.util.Function;

import java.util.*;

/** The orders in which a tree is walked. */
public enum TreeTraversal {
  PRE_ORDER_DFS, POST_ORDER_DFS, LEAVES_DFS, PLAIN_BFS, LEAVES_BFS;

  /** The nodes under the roots in this order; children(node) gives a node's children. */
  public <T> JBIterable<T> traversal(Iterable<? extends T> roots, Function<? super T, ? extends Iterable<? extends T>> children) {
    return JBIterable.from(() -> {
      List<T> out = new ArrayList<>();
      switch (this) {
        case PLAIN_BFS, LEAVES_BFS -> {
          Deque<T> queue = new ArrayDeque<>();
          for (T r : roots) if (r != null) queue.add(r);
          while (!queue.isEmpty()) {
            T node = queue.poll();
            boolean leaf = true;
            Iterable<? extends T> cs = children.fun(node);
            if (cs != null) for (T c : cs) if (c != null) { queue.add(c); leaf = false; }
            if (this == PLAIN_BFS || leaf) out.add(node);
          }
        }
        default -> { for (T r : roots) if (r != null) dfs(r, children, out); }
      }
      return out.iterator();
    });
  }

  private <T> void dfs(T node, Function<? super T, ? extends Iterable<? extends T>> children, List<T> out) {
    if (this == PRE_ORDER_DFS) out.add(node);
    boolean leaf = true;
    Iterable<? extends T> cs = children.fun(node);
    if (cs != null) {
      for (T c : cs) {
        if (c == null) continue;
        leaf = false;
        dfs(c, children, out);
      }
    }
    if (this == POST_ORDER_DFS || this == LEAVES_DFS && leaf) out.add(node);
  }
}
