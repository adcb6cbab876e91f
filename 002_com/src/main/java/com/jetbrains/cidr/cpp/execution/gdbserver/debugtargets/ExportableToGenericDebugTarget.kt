/*
 * Marks run configurations that can be turned into generic debug target parameters;
 * copyDebuggerData copies DebuggerData by writing it to a scratch element and reading that into a
 * new instance of the same kind.
 */
package com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets

import com.intellij.openapi.project.Project
import com.jetbrains.cidr.cpp.execution.remote.DebuggerData
import org.jdom.Element

interface ExportableToGenericDebugTarget {
  fun exportToGenericDebugTargetParameters(project: Project): DebugTargetParameters

  companion object {
    @JvmStatic
    fun copyDebuggerData(data: DebuggerData): DebuggerData {
      val element = Element("clone")
      data.writeExternal(element)
      return DebuggerData(data.kind).also { it.readExternal(element) }
    }
  }
}
