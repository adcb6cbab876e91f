// Stand-in for the host platform.
package com.intellij.openapi.util;

/** A runnable that may no longer be wanted by the time it would run. */
public interface ExpirableRunnable extends Runnable {
  boolean isExpired();

  static ExpirableRunnable forProject(com.intellij.openapi.project.Project project, Runnable runnable) {
    return new ExpirableRunnable() {
      @Override
      public boolean isExpired() {
        return project.isDisposed();
      }

      @Override
      public void run() {
        runnable.run();
      }
    };
  }
}
