// Stand-in for the host platform: the persisted options of a run configuration.
package com.intellij.execution.configurations

import com.intellij.openapi.components.BaseState

open class RunConfigurationOptions : BaseState()
