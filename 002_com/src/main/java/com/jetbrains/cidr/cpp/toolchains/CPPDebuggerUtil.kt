package com.jetbrains.cidr.cpp.toolchains

import com.intellij.cidr.debugger.profiles.ConvertedAppDebugProfile
import com.intellij.execution.ExecutionException
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.cpp.CLionExecutionBundle
import com.jetbrains.cidr.cpp.execution.debugger.backend.CLionGDBDriverConfiguration
import com.jetbrains.cidr.cpp.execution.debugger.backend.CLionLLDBDriverConfiguration
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriverConfiguration

import java.io.File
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

/** Makes the driver configuration in place of the toolchain's debugger, in tests. */
fun interface DriverConfigurationCreatorForTest {
  @Throws(ExecutionException::class)
  fun createDriverConfiguration(project: Project, environment: CPPEnvironment, isElevated: Boolean, isEmulateTerminal: Boolean): DebuggerDriverConfiguration
}

/**
 * A debugger a toolchain can name as its custom debugger (by [id]), registered as `clion.toolchainDebuggerProvider`.
 */
interface CLionToolchainDebuggerProvider {
  val id: String

  val displayName: String

  @Throws(ExecutionException::class)
  fun createDriverConfiguration(project: Project, environment: CPPEnvironment, isElevated: Boolean, isEmulateTerminal: Boolean): DebuggerDriverConfiguration

  companion object {
    @JvmField
    val EP_NAME: ExtensionPointName<CLionToolchainDebuggerProvider> = ExtensionPointName.create("clion.toolchainDebuggerProvider")

    /** The provider of that id, or null. */
    fun findDebugger(id: String?): CLionToolchainDebuggerProvider? = EP_NAME.extensionList.firstOrNull { it.id == id }
  }
}

/** Makes the debug profile a toolchain's debugger stands for (a converter of the toolchains' debuggers does). */
interface CLionToolchainDebugProfileSuggester {
  fun createDebugProfile(toolchain: CPPToolchains.Toolchain): ConvertedAppDebugProfile?
}

/**
 * What keeps a toolchain's debugger from debugging, or null: an invalid debugger, a custom debugger without its file
 * ([checkFileExists] where the file would be on this machine), an unknown custom debugger. [brief] gives the short form.
 */
fun getCustomGdbProblemString(debugger: CPPDebugger, checkFileExists: Boolean, brief: Boolean, toolchainName: String): String? {
  if (!debugger.isValid) {
    return if (brief) CLionExecutionBundle.message("debugger.problem.invalid.brief")
    else CLionExecutionBundle.message("debugger.problem.invalid", toolchainName)
  }
  if (debugger.kind == CPPDebugger.Kind.CUSTOM_DEBUGGER) {
    val id = debugger.customDebuggerId
    return if (CLionToolchainDebuggerProvider.findDebugger(id) != null) null else CLionExecutionBundle.message("debugger.not.found", id ?: "")
  }
  val path = debugger.customPath ?: return null
  if (!checkFileExists || File(path).isFile) return null
  return if (brief) CLionExecutionBundle.message("debugger.problem.not.found.brief")
  else CLionExecutionBundle.message("debugger.problem.not.found", path, toolchainName)
}
