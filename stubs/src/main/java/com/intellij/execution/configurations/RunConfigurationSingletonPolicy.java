// Stand-in for the host platform.
package com.intellij.execution.configurations;

/** How many runs of one configuration may run at the same time. */
public enum RunConfigurationSingletonPolicy {
  SINGLE_INSTANCE, MULTIPLE_INSTANCE, SINGLE_INSTANCE_ONLY, MULTIPLE_INSTANCE_ONLY
}
