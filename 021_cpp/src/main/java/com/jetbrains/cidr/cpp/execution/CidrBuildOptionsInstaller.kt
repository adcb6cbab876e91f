package com.jetbrains.cidr.cpp.execution

import com.intellij.execution.configurations.RunConfigurationBase
import com.intellij.openapi.project.Project

/**
 * Makes the build of a run configuration use some compiler options (a profile of the build system with them, made or
 * enabled, becomes the configuration's).
 */
interface CidrBuildOptionsInstaller {
  /** Whether the configuration's build lacks the options and can get them. */
  fun canInstall(configuration: RunConfigurationBase<*>?, project: Project): Boolean

  /** Gives the configuration's build the options; the callback runs once the build system took them. False when nothing changed. */
  fun install(onInstallCallback: () -> Unit, configuration: RunConfigurationBase<*>?, project: Project): Boolean
}
