package com.jetbrains.cidr.cpp.toolchains

import com.intellij.execution.ExecutionException
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.cpp.CLionExecutionBundle
import com.jetbrains.cidr.cpp.execution.debugger.backend.CLionGDBDriverConfiguration
import com.jetbrains.cidr.cpp.execution.debugger.backend.CLionLLDBDriverConfiguration
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriverConfiguration

import kotlin.jvm.JvmOverloads

import org.jetbrains.annotations.TestOnly

// Replaces the regular driver creation while running in unit test mode.
@Volatile
private var driverConfigurationCreatorForTest: DriverConfigurationCreatorForTest? = null

/**
 * Chooses the debugger driver for the toolchain: the test hook first, then a custom provider, then
 * LLDB or GDB by debugger kind.
 */
@JvmOverloads
fun createDriverConfiguration(project: Project,
                              environment: CPPEnvironment,
                              isElevated: Boolean = false,
                              isEmulateTerminal: Boolean = false): DebuggerDriverConfiguration {
    // The test creator is consulted only in unit test mode; when it is null, the normal selection
    // below runs.
    if (ApplicationManager.getApplication().isUnitTestMode) {
        driverConfigurationCreatorForTest?.let {
            return it.createDriverConfiguration(project, environment, isElevated, isEmulateTerminal)
        }
    }

    // A custom debugger is looked up by id and must be registered, otherwise this throws
    // ExecutionException naming the missing id.
    if (environment.toolchain.debuggerKind == CPPDebugger.Kind.CUSTOM_DEBUGGER) {
        val debuggerId = environment.toolchain.debugger.customDebuggerId
        val provider = CLionToolchainDebuggerProvider.findDebugger(debuggerId)
        if (provider == null) {
            throw ExecutionException(CLionExecutionBundle.message("debugger.not.found", debuggerId))
        }
        return provider.createDriverConfiguration(project, environment, isElevated, isEmulateTerminal)
    }

    // Every non-custom kind that is not LLDB falls through to GDB.
    return if (environment.toolchain.debuggerKind.isLLDB) {
        CLionLLDBDriverConfiguration(project, environment, isElevated, isEmulateTerminal)
    } else {
        CLionGDBDriverConfiguration(project, environment, isElevated, isEmulateTerminal)
    }
}

/**
 * Passing null clears the hook; the field is volatile so a creator set from the test thread is
 * seen by other threads.
 */
@TestOnly
fun setDriverConfigurationCreatorForTests(creator: DriverConfigurationCreatorForTest?) {
    driverConfigurationCreatorForTest = creator
}
