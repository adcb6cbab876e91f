/*
 * Describes one debug target: GDB server and debugger settings, console and reset options,
 * defaults subclasses may override and abstract members they must supply. Identity rests on
 * uniqueID alone, while isSameAs compares the persisted settings without name and uniqueID. Copies
 * go through XML via writeExternal and readExternal.
 */
package com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets

import com.intellij.execution.CommonProgramRunConfigurationParameters
import com.intellij.execution.Executor
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.JDOMUtil
import com.jetbrains.cidr.cpp.CLionExecutionBundle
import com.jetbrains.cidr.cpp.execution.gdbserver.DownloadType
import com.jetbrains.cidr.execution.CidrCommandLineState
import com.jetbrains.cidr.execution.CidrLauncher
import org.jdom.Element
import org.jetbrains.annotations.Nls
import java.util.UUID

abstract class DebugTargetParameters {
    open val debuggerWorkingDir: String = ""
    open val debuggerEnvVars: Map<String, String> = emptyMap()
    open val isDebuggerEnvPassParent: Boolean = true
    var name: String = ""
    /**
     * Each instance gets a fresh random UUID. Because equals and hashCode use only this field,
     * changing it while the object sits in a hash set or map breaks lookups.
     */
    var uniqueID: String = UUID.randomUUID().toString()
    open val isGdbServerEnabled: Boolean = true
    open val gdbServerWorkingDirectory: String = ""
    open val gdbServerEnvVariables: Map<String, String> = emptyMap()
    open val isGdbServerEnvPassParent: Boolean = true
    open var downloadType: DownloadType = DownloadType.ALWAYS
    open var warmUpMs: Int = 500
    open var resetCommand: String = "monitor reset"

    @get:Nls abstract val groupName: String

    abstract val gdbConnectionExtendedMode: Boolean
    abstract val gdbUseConnectionCustomScript: Boolean
    abstract val gdbRemoteString: String
    abstract val gdbCustomConnectionScript: String

    abstract val isConsoleEnabled: Boolean
    abstract val consolePort: Int

    abstract var isResetBeforeLoad: Boolean
    abstract var isResetAfterLoad: Boolean

    abstract fun clone(name: String, newUniqueID: String): DebugTargetParameters

    abstract fun createEditor(parent: NamedDebugTargetConfigurable, newItem: Boolean): DebugTargetEditorBase

    abstract fun buildGdbServerRunParameters(project: Project): GdbServerProgramRunConfigurationParameters

    interface GdbServerProgramRunConfigurationParameters : CommonProgramRunConfigurationParameters {
        val executablePath: String
    }

    /**
     * Hook for adding lines to a connection script; the base adds none.
     */
    open fun prepareConnectionScript(script: MutableList<String>) {}

    abstract fun getStartActionText(executor: Executor, configuration: RunConfiguration): String?

    enum class Console {
        UNDETERMINED,
        RTT,
        SEMIHOSTING,
        SWO,
        UART
    }

    abstract val consoleType: Console

    /**
     * The default message fills the bundle text with the exit code, and there is no hint by
     * default.
     */
    open fun getProcessTerminatedMessage(exitCode: Int): String {
        return CLionExecutionBundle.message("process.terminated", exitCode)
    }

    open fun getProcessTerminatedHint(exitCode: Int): String? = null

    abstract val fusDebugTargetType: DebugTargetType

    /**
     * Objects are equal only when they share the runtime class and the uniqueID, so a clone with a
     * new ID differs from its source.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as DebugTargetParameters

        if (uniqueID != other.uniqueID) return false

        return true
    }

    override fun hashCode(): Int {
        return uniqueID.hashCode()
    }

    abstract fun writeExternal(parentElement: Element): Element
    abstract fun readExternal(element: Element)

    abstract fun launcher(state: CidrCommandLineState, environment: ExecutionEnvironment): CidrLauncher

    /**
     * Copies the settings from this into newInstance through XML, then sets the ID and name
     * afterwards so any values read from the source are replaced; returns newInstance.
     */
    protected fun <T : DebugTargetParameters> T.jDomClone(newInstance: T, newUniqueID: String, name: String): T {
        copyDebugTargetParameters(newInstance, this)
        newInstance.uniqueID = newUniqueID
        newInstance.name = name
        return newInstance
    }

    /**
     * Indicates whether debug target supports Live Watches
     */
    abstract val isLiveWatchesPossible: Boolean

    /**
     * Indicates whether debug target enabled Live Watches
     */
    abstract val isLiveWatchesEnabled: Boolean

    /**
     * Writes params under a throwaway root and strips name and uniqueID from the returned element,
     * leaving only the settings.
     */
    private fun settingsElement(params: DebugTargetParameters) =
      params.writeExternal(Element("root")).apply {
        removeAttribute("name")
        removeAttribute("uniqueID")
      }

    /**
     * Returns true for the same object and false for null; otherwise it compares the stripped
     * elements. A clone with a new name and ID can therefore be isSameAs its source yet not equal
     * to it.
     */
    fun isSameAs(that: DebugTargetParameters?): Boolean =
      this === that || that != null && JDOMUtil.areElementsEqual(settingsElement(this), settingsElement(that))
}
