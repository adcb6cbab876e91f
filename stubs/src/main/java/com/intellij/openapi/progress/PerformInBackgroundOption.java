// Stand-in for the host platform.
package com.intellij.openapi.progress;

/** Whether a background task's progress starts in the background. */
public interface PerformInBackgroundOption {
  PerformInBackgroundOption ALWAYS_BACKGROUND = () -> true;

  boolean shouldStartInBackground();
}
