/*
 * Declares a GDB-server debug run configuration that launches the project's active west profile's
 * westExecutable as its server.
 */
package com.intellij.clion.west.execution

import com.intellij.clion.west.CLionWestBundle
import com.intellij.clion.west.settings.activeWestProfile
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.cpp.execution.gdbserver.GdbServerRunConfiguration

/**
 * The factory and type are new instances on each construction, and the display name comes from the
 * bundle.
 */
internal class WestDebugConfiguration(project: Project) :
    GdbServerRunConfiguration(
        project,
        WestRunConfigurationFactory(WestRunConfigurationType()),
        CLionWestBundle.message("west.debug.configuration.name"),
    ) {
    override fun getServerExecutable(): String = project.activeWestProfile().westExecutable
}
