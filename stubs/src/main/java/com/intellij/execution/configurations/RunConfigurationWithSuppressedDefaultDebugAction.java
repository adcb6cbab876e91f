// Stand-in for the host platform.
package com.intellij.execution.configurations;

/** A run configuration that the default debug action does not offer. */
public interface RunConfigurationWithSuppressedDefaultDebugAction {
}
