/*
 * Exposes a J-Link debug profile's persisted JLinkState through the JLinkDebugTargetParameters
 * interface, holding no values of its own. Each property reads and writes one field of the server,
 * device or gdb sub-state, so changes made here show up in the shared state object, and changes
 * made elsewhere show up here. String properties delegate to a state field through an orEmpty()
 * property-reference wrapper, while the other properties use explicit get/set pairs.
 */
package com.intellij.clion.embedded.execution.debugtargets.segger

import com.intellij.clion.embedded.execution.wizard.GdbWizardOptions
import com.intellij.clion.embedded.orEmpty
import com.jetbrains.cidr.cpp.execution.gdbserver.DownloadType
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.DebugTargetParameters
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.parseUint

class JLinkDebugTargetParametersFromDebugProfile(val state: JLinkState) : JLinkDebugTargetParameters() {
    /**
     * The sub-state references are taken once, at construction. Most properties go through these
     * cached references, but swoPortMask and debuggerEnvVars read state.device and state.gdb again
     * on each access.
     */
    private val serverState = state.server
    private val deviceState = state.device
    private val gdbState = state.gdb

    /**
     * These get/set pairs pass values through unchanged, with no validation or range checks. A
     * warm-up or port of 0 is stored exactly as given.
     */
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

    override var consoleType: DebugTargetParameters.Console
        get() = deviceState.consoleType
        set(value) {
            deviceState.consoleType = value
        }

    override var consolePort: Int
        get() = deviceState.consolePort
        set(value) {
            deviceState.consolePort = value
        }

    override var swoFreq: Int
        get() = deviceState.swoFreq
        set(value) {
            deviceState.swoFreq = value
        }

    override var swoCpuFreq: Int
        get() = deviceState.swoCpuFreq
        set(value) {
            deviceState.swoCpuFreq = value
        }

    // Stored as a hex string; an unparsable value falls back to a mask of 1
    override var swoPortMask: UInt
        get() = parseUint(state.device.swoPortMask) ?: 0x01U
        set(value) {
            // Writes lowercase hex with a 0x prefix. For example, 5U is stored as "0x5" and 255U
            // as "0xff".
            state.device.swoPortMask = "0x${value.toString(16)}"
        }

    override var resetCommand: String by deviceState::resetCommand.orEmpty()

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

    override var debuggerWorkingDir: String by gdbState::workingDir.orEmpty()

    override var debuggerEnvVars: Map<String, String>
        get() = state.gdb.env
        set(value) {
            // The setter copies the map into a new mutable map, so later changes to the caller's
            // map do not alter the stored environment.
            state.gdb.env = value.toMutableMap()
        }

    override var isDebuggerEnvPassParent: Boolean
        get() = gdbState.passSystemEnv
        set(value) {
            gdbState.passSystemEnv = value
        }

    override var gdbServerExecutable: String by serverState::executable.orEmpty()

    override var device: String by serverState::device.orEmpty()

    override var interfaceType: GdbWizardOptions.Companion.TransportInterface
        get() = serverState.interfaceType
        set(value) {
            serverState.interfaceType = value
        }

    override var frequency: String by serverState::frequency.orEmpty()

    /**
     * Extended mode is stored in the gdb sub-state's persistentSession field.
     */
    override var gdbConnectionExtendedMode: Boolean
        get() = gdbState.persistentSession
        set(value) {
            gdbState.persistentSession = value
        }

    /**
     * The GDB server port lives in the gdb sub-state, not in the server sub-state.
     */
    override var gdbServerPort: Int
        get() = gdbState.gdbServerPort
        set(value) {
            gdbState.gdbServerPort = value
        }

    override var gdbUseConnectionCustomScript: Boolean
        get() = gdbState.useCustomConnectionScript
        set(value) {
            gdbState.useCustomConnectionScript = value
        }

    override var gdbCustomConnectionScript: String by gdbState::customConnectionScript.orEmpty()

    override var isLiveWatchesEnabled: Boolean
        get() = gdbState.isLiveWatchesEnabled
        set(value) {
            gdbState.isLiveWatchesEnabled = value
        }
}
