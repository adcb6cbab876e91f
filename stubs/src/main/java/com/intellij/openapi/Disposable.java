// Stand-in for the host platform.
package com.intellij.openapi;

public interface Disposable {
  void dispose();

  /** A disposable told before its children are disposed. */
  interface Parent extends Disposable {
    void beforeTreeDispose();
  }

  /** A disposable with nothing of its own to release. */
  interface Default extends Disposable {
    @Override
    default void dispose() {}
  }
}
