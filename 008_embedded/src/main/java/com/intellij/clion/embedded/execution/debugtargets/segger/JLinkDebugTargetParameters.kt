/*
 * Holds the settings of a SEGGER J-Link GDB server debug target and turns them into the server
 * command line, the GDB remote address and extra connection-script commands. J-Link server exit
 * codes, narrowed to a signed byte, are matched against JLinkExitCode to pick a termination
 * message and a hint. Settings are read and written as XML through a shared EntityXmliser grouped
 * by section. The same settings also feed the session data attached to a process handler, and the
 * target can be converted to a generic one.
 */
package com.intellij.clion.embedded.execution.debugtargets.segger

import com.intellij.clion.embedded.EmbeddedBundle
import com.intellij.clion.embedded.execution.debugtargets.DEBUG_TARGET_SYMBOL_FILE
import com.intellij.clion.embedded.execution.debugtargets.DebugTargetParametersBase
import com.intellij.clion.embedded.execution.debugtargets.generic.GenericDebugTargetParameters.Companion.cloneToGeneric
import com.intellij.clion.embedded.execution.wizard.GdbWizardOptions.Companion.TransportInterface
import com.intellij.execution.Executor
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.execution.executors.DefaultDebugExecutor
import com.intellij.execution.executors.DefaultRunExecutor
import com.intellij.execution.process.ProcessHandler
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.cpp.execution.gdbserver.DownloadType
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.CustomXmlizer
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.DebugTargetEditorBase
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.DebugTargetParameters
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.DebugTargetParameters.Console
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.DebugTargetType
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.DebugTargetsCounterUsagesCollector
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.DebuggerXmlizer
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.EntityXmliser
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.ExportableToGenericDebugTarget
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.NamedDebugTargetConfigurable
import org.jdom.Element

open class JLinkDebugTargetParameters : DebugTargetParametersBase(), ExportableToGenericDebugTarget {
  /**
   * Used in three places: the remote address, the -port server argument and the hint shown for
   * PORT_ERROR.
   */
  open var gdbServerPort: Int = 4444
  open var device: String = ""
  /**
   * Kept as text and passed unchanged to -speed and into the session data.
   */
  open var frequency: String = "8000"
  open var interfaceType: TransportInterface = TransportInterface.SWD
  override val groupName: String get() = EmbeddedBundle.message("segger.jlink")

  // A non-positive port falls back to the default port of the selected console type
  override var consolePort: Int = 2334
    get() = when {
      // Example: a stored value of 0 with consoleType SWO reads back as 2332, and with RTT as
      // 19021; a value of 5000 is returned as is.
      field > 0 -> field
      else -> when (consoleType) {
        Console.SEMIHOSTING -> 2333
        Console.SWO -> 2332
        Console.RTT -> 19021
        else -> 2334
      }
    }
  override var isResetAfterLoad: Boolean = true
  override var isConsoleEnabled = false
  override var consoleType: Console = Console.RTT
  /**
   * The three SWO values are used only in the SWO EnableTarget command built in
   * prepareConnectionScript.
   */
  open var swoCpuFreq: Int = 0
  open var swoFreq: Int = 0
  /**
   * Written as uppercase hex in the monitor command, so 1u gives 0x1 and 255u gives 0xFF.
   */
  open var swoPortMask: UInt = 1u

  override var isLiveWatchesEnabled = true

  override val gdbRemoteString: String get() = "tcp:localhost:$gdbServerPort"
  /**
   * Builds a single space-joined argument string. With the console enabled, consoleType RTT and a
   * stored port of 0, the last part is "-RTTTelnetPort 19021". With the console disabled, that
   * part is empty. Extended mode selects -nosinglerun instead of -singlerun.
   */
  override val gdbServerParameters: String
    get() = listOf(
      "-nogui -select USB -halt",
      "-device $device",
      "-if $interfaceType",
      "-noir",
      "-port $gdbServerPort",
      "-speed $frequency",
      if (gdbConnectionExtendedMode) "-nosinglerun" else "-singlerun",
      when (consoleType) {
        Console.SEMIHOSTING, Console.SWO -> "-telnetport $consolePort"
        Console.RTT -> "-RTTTelnetPort $consolePort"
        else -> ""
      }.takeIf { isConsoleEnabled }.orEmpty()
    ).joinToString(" ")

  override val fusDebugTargetType: DebugTargetType get() = DebugTargetType.SEGGER

  /**
   * Exit codes are stored as signed bytes, so the negative values match the low byte of the
   * server's process exit status.
   */
  enum class JLinkExitCode(val code: Byte) {
    NO_ERROR(0),
    UNKNOWN_ERROR(-1),
    PORT_ERROR(-2),
    TARGET_ERROR(-3),
    GDB_ERROR(-4),
    ARGUMENT_ERROR(-5),
    DEVICE_ERROR(-6),
    JLINK_ERROR(-7);

    companion object {
      /**
       * Returns null for any byte that is not listed, which the callers treat as "not a J-Link
       * specific code".
       */
      fun fromCode(code: Byte): JLinkExitCode? = entries.firstOrNull { it.code == code }
    }
  }

  /**
   * toByte keeps only the low 8 bits, so an exit code of 254 becomes -2 and is reported as
   * PORT_ERROR. NO_ERROR and unknown codes leave through the early return to the base message,
   * without the "debug.server.terminated" wrapper.
   */
  override fun getProcessTerminatedMessage(exitCode: Int): String {
    val message = when (JLinkExitCode.fromCode(exitCode.toByte())) {
      JLinkExitCode.UNKNOWN_ERROR -> EmbeddedBundle.message("jlink.exitcode.m1.message")
      JLinkExitCode.PORT_ERROR -> EmbeddedBundle.message("jlink.exitcode.m2.message")
      JLinkExitCode.TARGET_ERROR -> EmbeddedBundle.message("jlink.exitcode.m3.message")
      JLinkExitCode.GDB_ERROR -> EmbeddedBundle.message("jlink.exitcode.m4.message")
      JLinkExitCode.ARGUMENT_ERROR -> EmbeddedBundle.message("jlink.exitcode.m5.message")
      JLinkExitCode.DEVICE_ERROR -> EmbeddedBundle.message("jlink.exitcode.m6.message")
      JLinkExitCode.JLINK_ERROR -> EmbeddedBundle.message("jlink.exitcode.m7.message")
      else -> return super.getProcessTerminatedMessage(exitCode)
    }
    return EmbeddedBundle.message("debug.server.terminated", message)
  }

  /**
   * UNKNOWN_ERROR, NO_ERROR and unlisted codes have no hint and yield null.
   */
  override fun getProcessTerminatedHint(exitCode: Int): String? = when (JLinkExitCode.fromCode(exitCode.toByte())) {
    JLinkExitCode.PORT_ERROR -> EmbeddedBundle.message("jlink.exitcode.m2.hint", gdbServerPort)
    JLinkExitCode.TARGET_ERROR -> EmbeddedBundle.message("jlink.exitcode.m3.hint")
    JLinkExitCode.GDB_ERROR -> EmbeddedBundle.message("jlink.exitcode.m4.hint")
    JLinkExitCode.ARGUMENT_ERROR -> EmbeddedBundle.message("jlink.exitcode.m5.hint")
    // A device error gets one hint naming the configured device, or another asking for a device
    // when the field is blank.
    JLinkExitCode.DEVICE_ERROR -> when {
      device.isNotBlank() -> EmbeddedBundle.message("jlink.exitcode.m6.hint.unknown", device)
      else -> EmbeddedBundle.message("jlink.exitcode.m6.hint.empty")
    }
    JLinkExitCode.JLINK_ERROR -> EmbeddedBundle.message("jlink.exitcode.m7.hint")
    else -> null
  }

  /**
   * The copy is made into a fresh instance that receives the new unique id and name.
   */
  override fun clone(name: String, newUniqueID: String): JLinkDebugTargetParameters =
    jDomClone(JLinkDebugTargetParameters(), newUniqueID, name)

  override fun createEditor(parent: NamedDebugTargetConfigurable, newItem: Boolean): DebugTargetEditorBase =
    JLinkDebugTargetEditor(parent, this, newItem)

  /**
   * Adds commands only when the console is enabled. RTT adds nothing here because its port is
   * already passed to the server as -RTTTelnetPort.
   */
  override fun prepareConnectionScript(script: MutableList<String>) {
    if (!isConsoleEnabled) return
    when (consoleType) {
      Console.SEMIHOSTING -> {
        script.add("monitor semihosting enable")
      }
      Console.SWO -> {
        // The trailing 0 and the hex mask are part of the J-Link SWO EnableTarget monitor command.
        script.add("monitor SWO EnableTarget $swoCpuFreq $swoFreq 0x${swoPortMask.toString(16).uppercase()} 0")
      }
      else -> {}
    }
  }

  override fun attachDebugSessionData(processHandler: ProcessHandler) {
    // Session data is stored only when a device is set and the process handler already carries a
    // symbol file; otherwise the handler is left untouched.
    if (device.isBlank()) return
    val symbolFile = processHandler.getUserData(DEBUG_TARGET_SYMBOL_FILE) ?: return
    processHandler.putUserData(JLINK_SESSION_DATA, JLinkSessionData(device, interfaceType, frequency, symbolFile))
  }

  override fun exportToGenericDebugTargetParameters(project: Project): DebugTargetParameters {
    // The usage event is logged only after the generic copy has been created.
    val newDebugTargetParameters = cloneToGeneric()
    DebugTargetsCounterUsagesCollector.logConvertToGeneric(DebugTargetsCounterUsagesCollector.SourceConvertedToGenericType.JLINK)
    return newDebugTargetParameters
  }

  /**
   * Settings go into a new "jlink-debug-target" child appended to the parent, and that child is
   * returned.
   */
  override fun writeExternal(parentElement: Element): Element {
    val result = Element("jlink-debug-target")
    serializer.serialize(this, result)
    parentElement.addContent(result)
    return result
  }

  /**
   * Deserializes from the element it is given, so the caller must pass the element that holds the
   * sections, such as the one writeExternal returns.
   */
  override fun readExternal(element: Element) {
    serializer.deserialize(element, this)
  }

  /**
   * Tooltip text names the configuration and device for the run and debug executors; other
   * executors get null.
   */
  override fun getStartActionText(executor: Executor, configuration: RunConfiguration): String? = when (executor.id) {
    DefaultRunExecutor.EXECUTOR_ID -> EmbeddedBundle.message("run.tooltip.jlink", configuration.name, device)
    DefaultDebugExecutor.EXECUTOR_ID -> EmbeddedBundle.message("debug.tooltip.jlink", configuration.name, device)
    else -> null
  }

  companion object {
    /**
     * Maps section names to the xmlizers for each property, with the empty key holding name and
     * uniqueID. The third argument of field accompanies the property in each entry. Both port
     * entries pass -1, while the properties themselves start at 4444 and 2334.
     */
    private val serializer = EntityXmliser(mapOf(
      "" to arrayOf(
        CustomXmlizer.field("name", JLinkDebugTargetParameters::name),
        CustomXmlizer.field("uniqueID", JLinkDebugTargetParameters::uniqueID)
      ),
      "debugger" to CustomXmlizer.utilityParameters(JLinkDebugTargetParameters::debuggerWorkingDir,
                                                    null,
                                                    JLinkDebugTargetParameters::debuggerEnvVars,
                                                    JLinkDebugTargetParameters::isDebuggerEnvPassParent,
                                                    DebuggerXmlizer(JLinkDebugTargetParameters::debuggerData),
                                                    CustomXmlizer.field("live-watches-enabled", JLinkDebugTargetParameters::isLiveWatchesEnabled, true)),
      "gdbserver" to arrayOf(
        CustomXmlizer.field("exe", JLinkDebugTargetParameters::gdbServerExecutable)
      ),
      "console" to arrayOf(
        CustomXmlizer.field("enabled", JLinkDebugTargetParameters::isConsoleEnabled, true),
        CustomXmlizer.field("port", JLinkDebugTargetParameters::consolePort, -1),
        CustomXmlizer.field("type", JLinkDebugTargetParameters::consoleType, Console.RTT),
      ),
      "target" to arrayOf(
        CustomXmlizer.field("device", JLinkDebugTargetParameters::device, ""),
        CustomXmlizer.field("download-type", JLinkDebugTargetParameters::downloadType, DownloadType.ALWAYS),
        CustomXmlizer.field("reset-command", JLinkDebugTargetParameters::resetCommand, "monitor reset"),
        CustomXmlizer.field("reset-before", JLinkDebugTargetParameters::isResetBeforeLoad, true),
        CustomXmlizer.field("reset-after", JLinkDebugTargetParameters::isResetAfterLoad, true),
        CustomXmlizer.field("interface", JLinkDebugTargetParameters::interfaceType, TransportInterface.SWD),
        CustomXmlizer.field("frequency", JLinkDebugTargetParameters::frequency, "8000")
      ),
      "connection" to arrayOf(
        CustomXmlizer.field("extended-remote", JLinkDebugTargetParameters::gdbConnectionExtendedMode, true),
        CustomXmlizer.field("use-custom-script", JLinkDebugTargetParameters::gdbUseConnectionCustomScript, false),
        CustomXmlizer.field("port", JLinkDebugTargetParameters::gdbServerPort, -1),
        CustomXmlizer.field("custom-script", JLinkDebugTargetParameters::gdbCustomConnectionScript),
        CustomXmlizer.field("warmup-ms", JLinkDebugTargetParameters::warmUpMs, 0)
      ),
      "swo" to arrayOf(
        CustomXmlizer.field("cpu-freq", JLinkDebugTargetParameters::swoCpuFreq, 0),
        CustomXmlizer.field("freq", JLinkDebugTargetParameters::swoFreq, 0),
        CustomXmlizer.field("port-mask", JLinkDebugTargetParameters::swoPortMask, 1u)
      )
    ))
  }
}
