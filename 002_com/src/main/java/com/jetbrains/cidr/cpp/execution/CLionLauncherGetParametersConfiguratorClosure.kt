/*
 * Picks the program's working directory: the run path's parent folder when absolute, else the
 * launcher's default for that path, else the base configurator's default.
 */
package com.jetbrains.cidr.cpp.execution

import com.intellij.openapi.project.Project
import com.jetbrains.cidr.execution.CidrProgramParametersConfigurator
import java.nio.file.Path

class CLionLauncherGetParametersConfiguratorClosure internal constructor(private val runPath: Path, private val outer: CLionLauncher)
  : CidrProgramParametersConfigurator() {

  override fun getDefaultWorkingDir(project: Project): String {
    val runDirectory = runPath.parent
    // For example, /home/u/build/app gives /home/u/build, while a bare app has a null parent and
    // falls through to the launcher.
    return if (runDirectory != null && runDirectory.isAbsolute()) {
      runDirectory.toString()
    }
    else (outer.getDefaultWorkingDir(runPath)
          ?: super.getDefaultWorkingDir(project))
  }
}
