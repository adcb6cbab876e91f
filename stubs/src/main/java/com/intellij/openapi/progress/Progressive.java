// Stand-in for the host platform.
package com.intellij.openapi.progress;

/** Work that reports to a progress indicator. */
@FunctionalInterface
public interface Progressive {
  void run(ProgressIndicator indicator);
}
