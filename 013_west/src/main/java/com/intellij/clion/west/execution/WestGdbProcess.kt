/*
 * Stops the remote side of a GDB-with-gdbserver debug session before the inherited disconnect
 * runs. The launchOnQemu flag, fixed at construction, decides which gdb monitor command is sent
 * through the GDB driver's console: quit for QEMU, shutdown otherwise.
 */
package com.intellij.clion.west.execution

import com.intellij.execution.ExecutionException
import com.intellij.execution.filters.TextConsoleBuilder
import com.intellij.openapi.diagnostic.logger
import com.intellij.xdebugger.XDebugSession
import com.jetbrains.cidr.cpp.execution.gdbserver.GdbWithGdbServerProcess
import com.jetbrains.cidr.execution.RunParameters
import com.jetbrains.cidr.execution.debugger.backend.DebuggerCommandException
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriver
import com.jetbrains.cidr.execution.debugger.backend.gdb.GDBDriver
import com.jetbrains.cidr.execution.debugger.remote.CidrRemoteDebugParameters

internal class WestGdbProcess(
    runParameters: RunParameters,
    remoteParameters: CidrRemoteDebugParameters,
    session: XDebugSession,
    consoleBuilder: TextConsoleBuilder,
    private val launchOnQemu: Boolean,
) : GdbWithGdbServerProcess(runParameters, remoteParameters, session, consoleBuilder) {
    override fun doDisconnectTarget(inferior: DebuggerDriver.Inferior, shouldDestroy: Boolean) {
        val gdbDriver = inferior.driver as GDBDriver
        try {
            // Only the shutdown path catches errors here. An exception from monitor quit leaves
            // this method once the finally block has run.
            if (launchOnQemu) {
                // A brute force way to terminate QEMU session.
                gdbDriver.interruptAndExecuteConsole("monitor quit")
            } else {
                // Using the gdb "monitor" command to execute arbitrary monitor commands.
                try {
                    gdbDriver.interruptAndExecuteConsole("monitor shutdown")
                } catch (e: ExecutionException) {
                    // Command and debugger errors are logged and not rethrown, so the disconnect
                    // carries on.
                    logger<WestGdbProcess>().infoWithDebug(e)
                } catch (e: DebuggerCommandException) {
                    logger<WestGdbProcess>().infoWithDebug(e)
                }
            }
        } finally {
            // Runs whether either command succeeds or fails, so the base disconnect is never
            // skipped once the try is entered.
            super.doDisconnectTarget(inferior, shouldDestroy)
        }
    }
}
