/*
 * Sets up an ESP-IDF debug session as the suspend closure that EspIdfLauncher.createDebugProcess
 * runs blocking. It resolves the GDB command line and connection scripts from the CMake profile
 * and builds a custom-GDB driver configuration and the target data. It then starts the GDB server
 * and creates the debug process on the EDT through EspIdfLauncherDebugProcessCreator. The listener
 * disposable it receives ends up owned by the returned process, so the session-stopping listener
 * lives as long as that process.
 */
package com.intellij.clion.embedded.execution.debugtargets.espidf

import com.intellij.clion.embedded.EmbeddedBundle
import com.intellij.clion.embedded.execution.debugtargets.DebugTargetProcess
import com.intellij.execution.ExecutionException
import com.intellij.execution.configuration.EnvironmentVariablesData
import com.intellij.execution.configurations.CommandLineState
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.EDT
import com.intellij.openapi.util.Disposer
import com.intellij.xdebugger.XDebugSession
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeProfileInfo
import com.jetbrains.cidr.cpp.execution.debugger.CLionDebuggerKind
import com.jetbrains.cidr.cpp.execution.debugger.backend.CLionGDBDriverConfiguration
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.DebugTargetData
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.DebugTargetsCounterUsagesCollector
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.GdbServerService
import com.jetbrains.cidr.cpp.execution.remote.DebuggerData
import com.jetbrains.cidr.cpp.toolchains.CPPDebugger
import com.jetbrains.cidr.cpp.toolchains.TrivialNativeToolchain
import com.jetbrains.cidr.execution.CidrConsoleBuilder
import com.intellij.util.system.OS
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class EspIdfLauncherDebugProcessStarter(
	private val cmakeProfileInfo: CMakeProfileInfo,
	private val state: CommandLineState,
	private val launcher: EspIdfLauncher,
	private val symbolFile: File,
	private val gdbServerService: GdbServerService,
	private val listenerDisposable: Disposable,
	private val session: XDebugSession,
) : suspend (CoroutineScope) -> DebugTargetProcess {

	override suspend fun invoke(scope: CoroutineScope): DebugTargetProcess {
		// Fails with the same message as EspIdfLauncher when the profile has no environment,
		// before anything has been started.
		val environment = cmakeProfileInfo.environment ?: throw ExecutionException(EmbeddedBundle.message("dialog.message.cmake.profile.not.defined"))
		state.consoleBuilder = CidrConsoleBuilder(launcher.project, environment, null, false)

		val debuggerCommandAndScripts = EspIdfDebugTargetParameters.debuggerCommandAndScripts(cmakeProfileInfo)
		val debuggerWorkingDirectory = debuggerCommandAndScripts.gdbCommandLine.workingDirectory?.toString()
		// The debugger toolchain is built for the IDE's own OS, around the GDB executable named by
		// the resolved command line.
		val debuggerToolchain = TrivialNativeToolchain.forDebugger(CPPDebugger.create(CPPDebugger.Kind.CUSTOM_GDB, debuggerCommandAndScripts.gdbCommandLine.exePath), OS.CURRENT)
		val debuggerConfiguration = CLionGDBDriverConfiguration(launcher.project, debuggerToolchain).apply {
			gdbWorkingDirectory = debuggerWorkingDirectory
			// GDB's working directory and environment variables are copied from the resolved
			// command line; a missing working directory stays null.
			gdbEnvironmentVars = EnvironmentVariablesData.create(debuggerCommandAndScripts.gdbCommandLine.environment, true)
		}

		val debugTargetData = DebugTargetData(
			launcher.debugTargetParameters.name,
			launcher.debugTargetParameters.uniqueID,
			symbolFile,
			launcher.debugTargetParameters.warmUpMs,
			launcher.debugTargetParameters.gdbConnectionExtendedMode,
			true,
			debuggerCommandAndScripts.connectionScript,
			debuggerCommandAndScripts.liveConnectionScript,
		)

		// The server is started before the debugger is created. Its termination stops the debug
		// session through a listener registered against listenerDisposable.
		gdbServerService.start(launcher.debugTargetParameters)
		gdbServerService.addTerminatedListener(launcher.debugTargetParameters.uniqueID, listenerDisposable, session::stop)

		val debuggerData = DebuggerData(CLionDebuggerKind.Custom.AdHocSpecified(debuggerCommandAndScripts.gdbCommandLine.exePath))
		// The result is handed on to the debug process creator together with the driver
		// configuration and target data.
		val processData = DebugTargetsCounterUsagesCollector.startDebugger(launcher.project, debuggerData, launcher.debugTargetParameters)
		val process = withContext(Dispatchers.EDT, EspIdfLauncherDebugProcessCreator(debuggerConfiguration, session, state, debugTargetData, processData))
		// From here on, the process's disposable owns listenerDisposable; before this point, only
		// the caller's catch disposes it on failure.
		Disposer.register(process.processDisposable, listenerDisposable)
		return process
	}
}
