// Stand-in for the host platform.
package com.intellij.execution.configurations;

/** The settings a runner keeps for a configuration. */
public interface RunnerSettings {
}
