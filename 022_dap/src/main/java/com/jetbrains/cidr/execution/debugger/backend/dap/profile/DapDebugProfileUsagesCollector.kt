/*
 * Summarises DAP debug profiles as usage-statistics events. Profile states are filtered to
 * DapDebugProfileState, and each is reduced to four fields: the debugger kind guessed from the
 * executable name, the communication kind, and the request types found in the launch and attach
 * JSON. Profiles with equal field lists are merged into one entry carrying a count, and the scope
 * is added to each entry. The resulting lists are shaped to match the fields registered on
 * DEBUGGER_EVENT.
 */
package com.jetbrains.cidr.execution.debugger.backend.dap.profile

import com.intellij.cidr.debugger.profiles.CidrDebugProfile
import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.eventLog.events.EventPair
import java.nio.file.InvalidPathException
import java.nio.file.Path
import kotlin.io.path.name

val GROUP = EventLogGroup("cidr.dap.debuggers", 4, "FUS")
private val COUNT_FIELD = EventFields.Int("count")
private val SCOPE_FIELD = EventFields.Enum<DebuggerScope>("scope", "Scope of the DAP debugger")
private val KIND_FIELD = EventFields.Enum<DebuggerKind>("kind", "DAP debugger kind detected from the debugger executable")
private val COMMUNICATION_FIELD = EventFields.Enum<CommunicationKind>("communication", "Kind of communication with debugger")
private val LAUNCH_REQUEST_FIELD = EventFields.Enum<Request>("launch_request", "Request type specified in the launch JSON")
private val ATTACH_REQUEST_FIELD = EventFields.Enum<Request>("attach_request", "Request type specified in the attach JSON")

internal val DEBUGGER_EVENT = GROUP.registerVarargEvent("debugger", SCOPE_FIELD, KIND_FIELD, COMMUNICATION_FIELD, LAUNCH_REQUEST_FIELD, ATTACH_REQUEST_FIELD, COUNT_FIELD)

private const val APPLICATION_SETTINGS_REPORT_KEY = "cidr.dap.debuggers.lastReportedMs"

internal fun List<CidrDebugProfile<*>>.getDapDebuggerSettings(): List<DapDebugProfileState> {
  // Profiles whose state is not a DapDebugProfileState are dropped, so an empty result is
  // possible.
  return mapNotNull { it.state as? DapDebugProfileState }
}

internal fun getFields(scope: DebuggerScope, dapDebuggers: List<DapDebugProfileState>): List<List<EventPair<*>>> {
  // Debuggers with identical reported fields are counted together
  val mergedByFields = HashMap<List<EventPair<*>>, Int>()
  for (debugger in dapDebuggers) {
    val fields = getDebuggerFields(debugger)
    // The field list itself is the map key, so two GDB profiles over STDIO with the same request
    // kinds end up as a single entry with count 2.
    mergedByFields.merge(fields, 1, Int::plus)
  }
  return buildList {
    for ((fields, count) in mergedByFields) {
      // Scope and count are added only after merging, so they never split or join groups.
      add(fields + EventPair(SCOPE_FIELD, scope) + EventPair(COUNT_FIELD, count))
    }
  }
}

private fun getDebuggerFields(debugger: DapDebugProfileState): MutableList<EventPair<*>> {
  return mutableListOf(
    EventPair(KIND_FIELD, getDebuggerKind(debugger.debuggerExecutable)),
    EventPair(COMMUNICATION_FIELD, debugger.communication),
    EventPair(LAUNCH_REQUEST_FIELD, getRequest(debugger.launchParameters)),
    EventPair(ATTACH_REQUEST_FIELD, getRequest(debugger.attachParameters)),
  )
}

private fun getDebuggerKind(debuggerPath: String?): DebuggerKind {
  if (debuggerPath.isNullOrEmpty()) {
    return DebuggerKind.INVALID_PATH
  }

  return try {
    val path = Path.of(debuggerPath)
    // Only the last path component is matched, with a trailing ".exe" removed, so
    // "/opt/bin/arm-none-eabi-gdb" becomes "arm-none-eabi-gdb" and matches GDB through "-gdb".
    val executableName = path.name.removeSuffix(".exe")

    when {
      // Branches are tried in order and are case-sensitive, so "GDB" or "CodeLLDB" fall through to
      // OTHER.
      executableName == "gdb" || executableName.contains("-gdb") -> DebuggerKind.GDB
      executableName.contains("lldb-dap") -> DebuggerKind.LLDB_DAP
      executableName == "codelldb" -> DebuggerKind.CODELLDB
      executableName == "t32debugadapter" -> DebuggerKind.LAUTERBACH
      executableName == "probe-rs" -> DebuggerKind.PROBE_RS
      else -> DebuggerKind.OTHER
    }
  } catch (e: InvalidPathException) {
    // A string that Path.of rejects is reported in the same way as a missing path instead of
    // propagating the exception.
    return DebuggerKind.INVALID_PATH
  }
}

/**
 * A null or blank text gives NOT_SPECIFIED, and any parse exception gives FAILED_TO_PARSE. A
 * "request" value that is not a string also gives NOT_SPECIFIED through the safe cast, so
 * {"request":5} is NOT_SPECIFIED while {"request":"custom"} is OTHER.
 */
fun getRequest(jsonText: String?): Request {
  val json = jsonText?.trim() ?: ""
  if (json.isEmpty()) {
    return Request.NOT_SPECIFIED
  }
  val map = try {
    parseJson(json)
  }
  catch (e: Exception) {
    return Request.FAILED_TO_PARSE
  }
  return when (map["request"] as? String) {
    "launch" -> Request.LAUNCH
    "attach" -> Request.ATTACH
    null -> Request.NOT_SPECIFIED
    else -> Request.OTHER
  }
}
