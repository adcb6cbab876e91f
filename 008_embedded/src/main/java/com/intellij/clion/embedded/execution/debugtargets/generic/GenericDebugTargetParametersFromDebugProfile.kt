/*
 * Presents one stored GenericServerState as a set of generic debug-target parameters. Reads and
 * writes go straight through to the state's server, device and gdb sections, so any edit lands in
 * the profile state itself. Scalar settings use explicit getters and setters on cached section
 * references. String settings are bound through orEmpty() property delegates. Map settings are
 * copied into a fresh mutable map on write.
 */
package com.intellij.clion.embedded.execution.debugtargets.generic

import com.intellij.clion.embedded.orEmpty
import com.jetbrains.cidr.cpp.execution.gdbserver.DownloadType

class GenericDebugTargetParametersFromDebugProfile(val state: GenericServerState) : GenericDebugTargetParameters() {
    /**
     * These section references are captured once, at construction. The env accessors below read
     * state.server and state.gdb again on each access instead.
     */
    private val gdbServerState = state.server
    private val deviceState = state.device
    private val gdbState = state.gdb


    override var isGdbServerEnabled: Boolean
        get() = gdbServerState.isEnabled
        set(value) {
            gdbServerState.isEnabled = value
        }
    /**
     * The bound reference state.server::executable evaluates state.server when the object is
     * built, so this delegate stays tied to that server object.
     */
    override var gdbServerExecutable by state.server::executable.orEmpty()
    override var gdbServerParameters by state.server::arguments.orEmpty()
    override var gdbServerWorkingDirectory by state.server::workingDir.orEmpty()
    override var gdbServerEnvVariables: Map<String, String>
        get() = state.server.env
        set(value) {
            // Copying makes later changes to the caller's map stay out of the stored state, and
            // the state gets a mutable map even when handed a read-only one. The getter hands back
            // the stored map itself, not a copy.
            state.server.env = value.toMutableMap()
        }
    override var isGdbServerEnvPassParent: Boolean
        get() = gdbServerState.passSystemEnv
        set(value) {
            gdbServerState.passSystemEnv = value
        }
    override var downloadType: DownloadType
        get() = deviceState.downloadType
        set(value) {
            deviceState.downloadType = value
        }
    override var warmUpMs: Int
        get() = deviceState.warmUpMs
        set(value) {
            deviceState.warmUpMs = value
        }
    override var isConsoleEnabled: Boolean
        get() = deviceState.isConsoleEnabled
        set(value) {
            deviceState.isConsoleEnabled = value
        }
    override var consolePort: Int
        get() = deviceState.consolePort
        set(value) {
            deviceState.consolePort = value
        }
    /**
     * The reset command lives in the device section, beside the before-load and after-load reset
     * flags below.
     */
    override var resetCommand by state.device::resetCommand.orEmpty()
    override var isResetBeforeLoad: Boolean
        get() = deviceState.isResetBeforeLoad
        set(value) {
            deviceState.isResetBeforeLoad = value
        }
    override var isResetAfterLoad: Boolean
        get() = deviceState.isResetAfterLoad
        set(value) {
            deviceState.isResetAfterLoad = value
        }

    // debugger config
    override var debuggerWorkingDir by state.gdb::workingDir.orEmpty()
    override var debuggerEnvVars: Map<String, String>
        get() = state.gdb.env
        set(value) {
            state.gdb.env = value.toMutableMap()
        }
    override var isDebuggerEnvPassParent: Boolean
        get() = gdbState.passSystemEnv
        set(value) {
            gdbState.passSystemEnv = value
        }
    /**
     * Extended mode is stored as the gdb section's persistentSession flag, so both names refer to
     * one setting.
     */
    override var gdbConnectionExtendedMode: Boolean
        get() = gdbState.persistentSession
        set(value) {
            gdbState.persistentSession = value
        }
    override var gdbRemoteString by state.gdb::gdbRemoteString.orEmpty()
    override var gdbUseConnectionCustomScript: Boolean
        get() = gdbState.useCustomConnectionScript
        set(value) {
            gdbState.useCustomConnectionScript = value
        }
    override var gdbCustomConnectionScript: String by state.gdb::customConnectionScript.orEmpty()

    /**
     * The live-watches switch is kept in the gdb section, not the device section.
     */
    override var isLiveWatchesEnabled: Boolean
      get() = gdbState.isLiveWatchesEnabled
      set(value) {
        gdbState.isLiveWatchesEnabled = value
      }
}
