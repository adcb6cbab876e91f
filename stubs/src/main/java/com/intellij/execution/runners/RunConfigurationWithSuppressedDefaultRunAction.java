// Stand-in for the host platform.
package com.intellij.execution.runners;

/** A run configuration that the default run action does not offer. */
public interface RunConfigurationWithSuppressedDefaultRunAction {
}
