/*
 * Records usage statistics for embedded debug targets under one event log group: gdbserver help
 * and validate runs, conversions to generic targets, MCU console connects, and the lifecycle of
 * gdbserver, debugger and upload processes. Each start method builds a ProcessFusData holding the
 * project and a list of field values, logs those values at once and returns the object. The caller
 * must later pass that same object to the matching stop or finished method, which logs the start
 * values again plus exit code, success or elapsed time since its startTime. DebuggerType.detect
 * supplies the debugger kind and a CPU guess for the debugger and upload events.
 */
package com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.eventLog.events.VarargEventId
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.cpp.execution.debugger.CLionDebuggerKind
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.DebugTargetsCounterUsagesCollector.CpuType.*
import com.jetbrains.cidr.cpp.execution.remote.DebuggerData
import com.jetbrains.cidr.cpp.toolchains.CPPDebugger

internal object DebugTargetsCounterUsagesCollector : CounterUsagesCollector() {
  /**
   * Group id with version 2; every event below is registered in this group, and getGroup hands it
   * to the statistics framework.
   */
  private val GROUP = EventLogGroup("cidr.debug.servers", 2)

  /**
   * Values logged in the cpu_type field. UNDETERMINED covers LLDB-based custom or toolchain
   * debuggers and GDB names with no recognised marker, while SUPPORTED_BY_BUNDLED is used for both
   * bundled debuggers.
   */
  enum class CpuType {
    UNDETERMINED,
    UNDETERMINED_MULTIARCH,
    SUPPORTED_BY_BUNDLED,
    RISCV,
    RISCV32,
    RISCV64,
    XTENSA,
    ARM,
    AARCH64
  }

  enum class DebuggerType {
    BUNDLED_GDB,
    BUNDLED_LLDB,
    TOOLCHAIN,
    CUSTOM;

    companion object {
      /**
       * Bundled debuggers need no name inspection. For custom and toolchain debuggers, LLDB gets
       * UNDETERMINED, and anything else gets a CPU guessed from the GDB executable path.
       */
      fun detect(kind: CLionDebuggerKind): Pair<DebuggerType, CpuType> {
        return when (kind) {
          is CLionDebuggerKind.Bundled.GDB -> BUNDLED_GDB to SUPPORTED_BY_BUNDLED
          is CLionDebuggerKind.Bundled.LLDB -> BUNDLED_LLDB to SUPPORTED_BY_BUNDLED
          is CLionDebuggerKind.Custom.AdHocSpecified -> {
            // For an ad hoc debugger only the CUSTOM_LLDB kind counts as LLDB; every other kind
            // goes through name-based detection.
            if (kind.kind == CPPDebugger.Kind.CUSTOM_LLDB) CUSTOM to UNDETERMINED
            else CUSTOM to detectCpuTypeFromGdbName(kind.path)
          }
          is CLionDebuggerKind.Custom.ToolchainOriginated -> {
            // The path examined comes from the toolchain's debugger, while the LLDB test uses
            // cppDebugger.
            if (kind.cppDebugger.kind.isLLDB) TOOLCHAIN to UNDETERMINED
            else TOOLCHAIN to detectCpuTypeFromGdbName(kind.toolchain.debugger.gdbExecutablePath)
          }
        }
      }

      // Guesses the target CPU from the GDB executable name; more specific names are checked before their prefixes
      private fun detectCpuTypeFromGdbName(path: String?): CpuType {
        if (path == null) return UNDETERMINED
        val shortName = shortLowercaseName(path)
        // A name without "gdb" is UNDETERMINED even if it contains an architecture marker.
        if ("gdb" !in shortName) return UNDETERMINED
        // Checked before any architecture, so "gdb-multiarch" gives UNDETERMINED_MULTIARCH.
        if ("multiarch" in shortName) return UNDETERMINED_MULTIARCH
        if ("riscv32" in shortName) return RISCV32
        if ("riscv64" in shortName) return RISCV64
        // "riscv32-esp-elf-gdb" already returned RISCV32 above, while "riscv-none-elf-gdb" reaches
        // this check and gives RISCV.
        if ("riscv" in shortName) return RISCV
        if ("xtensa" in shortName) return XTENSA
        if ("arm" in shortName) return ARM
        // "aarch64-none-elf-gdb" holds no "arm", so it passes the ARM check and lands here.
        if ("aarch64" in shortName) return AARCH64
        return UNDETERMINED
      }
    }
  }

  /**
   * Help and validate events carry only the gdbserver type detected from the command line.
   */
  private val DEBUG_TARGET_HELP_RUN = GROUP.registerEvent("help.run", EventFields.Enum<GDBServerType>("gdbserver_type"))
  private val DEBUG_TARGET_VALIDATE_RUN = GROUP.registerEvent("validate.run", EventFields.Enum<GDBServerType>("gdbserver_type"))
  private val DEBUG_TARGET_CONVERT_TO_GENERIC = GROUP.registerEvent("convert.to.generic", EventFields.Enum<SourceConvertedToGenericType>("source_type"))

  enum class SourceConvertedToGenericType {
    GDBSERVER_RUN_CONFIGURATION, STM32, JLINK, ESPIDF, QEMU, PYOCD, PE_MICRO, ST_UTIL
  }

  /**
   * The field objects are shared by several events, so values stored at start can be logged again
   * in the matching stop or finished event.
   */
  private val TYPE = EventFields.Enum<DebugTargetType>("type")
  private val GDB_SERVER_TYPE = EventFields.Enum<GDBServerType>("gdbserver_type")
  private val CONSOLE_TYPE = EventFields.Enum<DebugTargetParameters.Console>("console_type")
  private val GDB_TYPE = EventFields.Enum<DebuggerType>("gdb_type")
  private val CPU_TYPE = EventFields.Enum<CpuType>("cpu_type")
  private val GDB_SERVER_ENABLED = EventFields.Boolean("gdbserver_enabled")
  private val CUSTOM_SCRIPT_ENABLED = EventFields.Boolean("custom_script_enabled")
  private val PERSISTENT_SESSION = EventFields.Boolean("persistent_session")
  private val WARMUP_MS = EventFields.Int("warmup_ms")
  private val PROCESS_SUCCESS = EventFields.Boolean("success")
  private val PROCESS_EXIT_CODE = EventFields.Int("exit_code")
  private val PROCESS_ELAPSED_MS = EventFields.Long("elapsed_time")

  private val DEBUG_TARGET_START = GROUP.registerVarargEvent("gdbserver.start", TYPE, GDB_SERVER_TYPE, CONSOLE_TYPE, PERSISTENT_SESSION, WARMUP_MS)
  /**
   * The field list repeats gdbserver.start's and adds elapsed time and exit code, because
   * stopDebugTarget logs the start values plus those two.
   */
  private val DEBUG_TARGET_STOP = GROUP.registerVarargEvent("gdbserver.stop", TYPE, GDB_SERVER_TYPE, CONSOLE_TYPE, PERSISTENT_SESSION, WARMUP_MS, PROCESS_ELAPSED_MS, PROCESS_EXIT_CODE)
  /**
   * Only the debugger events register the gdbserver flag; startDebuggerOrUpload leaves that value
   * out for uploads.
   */
  private val DEBUGGER_START = GROUP.registerVarargEvent("debugger.start", TYPE, GDB_TYPE, CPU_TYPE, GDB_SERVER_ENABLED, CUSTOM_SCRIPT_ENABLED)
  private val DEBUGGER_FINISHED = GROUP.registerVarargEvent("debugger.finished", TYPE, GDB_TYPE, CPU_TYPE, GDB_SERVER_ENABLED, CUSTOM_SCRIPT_ENABLED, PROCESS_ELAPSED_MS)
  private val UPLOAD_START = GROUP.registerVarargEvent("upload.start", TYPE, GDB_TYPE, CPU_TYPE, CUSTOM_SCRIPT_ENABLED)
  private val UPLOAD_FINISHED = GROUP.registerVarargEvent("upload.finished", TYPE, GDB_TYPE, CPU_TYPE, CUSTOM_SCRIPT_ENABLED, PROCESS_SUCCESS, PROCESS_EXIT_CODE, PROCESS_ELAPSED_MS)
  private val CONSOLE_CONNECT = GROUP.registerEvent("mcu.console.connect", EventFields.Boolean("success"))

  override fun getGroup(): EventLogGroup {
    return GROUP
  }

  fun runValidateGdbServer(project: Project, cmdLine: GeneralCommandLine) {
    DEBUG_TARGET_VALIDATE_RUN.log(project, GDBServerType.detect(cmdLine))
  }

  fun runHelpGdbServer(project: Project, cmdLine: GeneralCommandLine) {
    DEBUG_TARGET_HELP_RUN.log(project, GDBServerType.detect(cmdLine))
  }

  fun startDebugTarget(project: Project, parameters: DebugTargetParameters, gdbServerCommandLine: GeneralCommandLine) : ProcessFusData {
    return ProcessFusData(
      project,
      listOf(
        TYPE with parameters.fusDebugTargetType,
        GDB_SERVER_TYPE with GDBServerType.detect(gdbServerCommandLine),
        CONSOLE_TYPE with parameters.consoleType,
        PERSISTENT_SESSION with parameters.gdbConnectionExtendedMode,
        WARMUP_MS with parameters.warmUpMs
      )
    ).also {
      // The logged values are the same list kept in the returned object, so the stop event repeats
      // them.
      DEBUG_TARGET_START.log(project, *(it.data.toTypedArray()))
    }
  }

  fun stopDebugTarget(fusData: ProcessFusData, exitCode: Int) {
    // Elapsed time is now minus startTime; a start at 1000 ms and a stop at 4500 ms logs 3500.
    DEBUG_TARGET_STOP.log(
      fusData.project,
      *(fusData.data + listOf(PROCESS_ELAPSED_MS with System.currentTimeMillis() - fusData.startTime, PROCESS_EXIT_CODE with exitCode)).toTypedArray()
    )
  }

  /**
   * Shared by the debugger and upload start events; only the debugger events carry the gdbserver
   * flag. Their finish events reuse the returned fields.
   */
  private fun startDebuggerOrUpload(event: VarargEventId, project: Project, debuggerData: DebuggerData, parameters: DebugTargetParameters) : ProcessFusData {
    val (type, cpu) = DebuggerType.detect(debuggerData.kind)
    // For UPLOAD_START the takeIf gives null and listOfNotNull drops it, so upload events carry
    // four start fields instead of five.
    return ProcessFusData(
      project,
      listOfNotNull(
        TYPE with parameters.fusDebugTargetType,
        GDB_TYPE with type,
        CPU_TYPE with cpu,
        (GDB_SERVER_ENABLED with parameters.isGdbServerEnabled).takeIf { event == DEBUGGER_START },
        CUSTOM_SCRIPT_ENABLED with parameters.gdbUseConnectionCustomScript
      )
    ).also {
      event.log(project, *(it.data.toTypedArray()))
    }
  }

  fun startDebugger(project: Project, debuggerData: DebuggerData, parameters: DebugTargetParameters) = startDebuggerOrUpload(DEBUGGER_START, project, debuggerData, parameters)

  fun startUpload(project: Project, debuggerData: DebuggerData, parameters: DebugTargetParameters) = startDebuggerOrUpload(UPLOAD_START, project, debuggerData, parameters)

  fun uploadFinished(fusData: ProcessFusData?, success: Boolean, exitCode: Int) {
    // A null value means no upload start was recorded, so nothing is logged.
    if (fusData == null) return
    UPLOAD_FINISHED.log(
      fusData.project,
      *(fusData.data + listOf(PROCESS_SUCCESS with success, PROCESS_EXIT_CODE with exitCode, PROCESS_ELAPSED_MS with System.currentTimeMillis() - fusData.startTime)).toTypedArray()
    )
  }

  fun stopDebugger(fusData: ProcessFusData) {
    // Only the elapsed time is added here; debugger finish events carry no exit code or success
    // flag.
    DEBUGGER_FINISHED.log(
      fusData.project,
      *(fusData.data + listOf(PROCESS_ELAPSED_MS with System.currentTimeMillis() - fusData.startTime)).toTypedArray()
    )
  }

  fun consoleConnect(project: Project, success: Boolean) {
    CONSOLE_CONNECT.log(project, success)
  }

  /**
   * Callable from Java without the INSTANCE reference; this event is logged without a project.
   */
  @JvmStatic
  fun logConvertToGeneric(sourceType: SourceConvertedToGenericType) {
    DEBUG_TARGET_CONVERT_TO_GENERIC.log(sourceType)
  }
}
