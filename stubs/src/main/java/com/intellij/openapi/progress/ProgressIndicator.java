// Stand-in for the host platform.
package com.intellij.openapi.progress;

/** Shows a long task's progress and lets the user cancel it. */
public interface ProgressIndicator {
}
