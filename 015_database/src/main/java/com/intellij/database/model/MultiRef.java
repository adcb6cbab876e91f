package com.intellij.database.model;

import com.intellij.util.containers.JBIterable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A reference to several model objects, such as the columns of a key. */
public interface MultiRef<T extends DasObject> {
  /** The objects referred to, in the reference's order; names that no longer resolve are skipped. */
  @NotNull JBIterable<T> resolveObjects();

  /** Walks the names referred to, each resolved on request. */
  default @NotNull It<T> iterate() {
    java.util.Iterator<T> objects = resolveObjects().iterator();
    return new It<>() {
      private T current;

      @Override
      public boolean hasNext() {
        return objects.hasNext();
      }

      @Override
      public String next() {
        current = objects.next();
        return current.getName();
      }

      @Override
      public T resolve() {
        return current;
      }
    };
  }

  /** A walk over a reference's names: next gives a name, resolve the object of the last one. */
  interface It<T> extends java.util.Iterator<String> {
    @Nullable T resolve();
  }

  /** The names of the objects referred to, in the reference's order. */
  default @NotNull JBIterable<String> names() {
    return resolveObjects().map(DasObject::getName);
  }
}
