// Stand-in for the host platform.
package com.intellij.execution.configurations;

/** What running a configuration starts. */
public interface RunProfileState {
}
