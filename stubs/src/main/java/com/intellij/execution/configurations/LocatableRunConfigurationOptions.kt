// Stand-in for the host platform: the persisted options of a run configuration that is about a location (a file).
package com.intellij.execution.configurations

open class LocatableRunConfigurationOptions : RunConfigurationOptions()
