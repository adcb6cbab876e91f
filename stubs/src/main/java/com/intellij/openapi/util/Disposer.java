// Stand-in for the host platform.
package com.intellij.openapi.util;

import com.intellij.openapi.Disposable;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the parent-to-children tree of disposables; disposing a parent tells it first (a {@link Disposable.Parent}), then disposes its
 * children, newest first, then itself.
 */
public final class Disposer {
  private static final Map<Disposable, List<Disposable>> children = new IdentityHashMap<>();
  private static final Map<Disposable, Boolean> disposed = new IdentityHashMap<>();

  private Disposer() {}

  public static Disposable newDisposable() {
    return newDisposable("newDisposable");
  }

  public static Disposable newDisposable(String debugName) {
    return new Disposable() {
      @Override public void dispose() {}
      @Override public String toString() { return debugName; }
    };
  }

  public static Disposable newDisposable(Disposable parent) {
    return newDisposable(parent, "newDisposable");
  }

  public static Disposable newDisposable(Disposable parent, String debugName) {
    Disposable d = newDisposable(debugName);
    register(parent, d);
    return d;
  }

  public static synchronized void register(Disposable parent, Disposable child) {
    children.computeIfAbsent(parent, p -> new ArrayList<>()).add(child);
  }

  public static boolean isDisposed(Disposable d) {
    synchronized (Disposer.class) {
      return disposed.containsKey(d);
    }
  }

  public static void dispose(Disposable d) {
    List<Disposable> own;
    synchronized (Disposer.class) {
      if (disposed.put(d, true) != null) return;
      own = children.remove(d);
      children.values().forEach(list -> list.remove(d));
    }
    if (d instanceof Disposable.Parent parent) parent.beforeTreeDispose();
    if (own != null) {
      for (int i = own.size() - 1; i >= 0; i--) dispose(own.get(i));
    }
    d.dispose();
  }
}
