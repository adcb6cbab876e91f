// Stand-in for the host platform.
package com.intellij.openapi.project;

/** Marks what may run while indexes are being built. */
public interface DumbAware {
}
