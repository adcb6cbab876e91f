/*
 * Saves a debugger choice to an XML element, reads it back, and reports whether that choice is
 * LLDB or GDB. writeExternal always writes version 1 with a child "debugger" element. readExternal
 * sends version 1 to fromDataV1 and every other version to fromDataV0, and both readers end in
 * fromData. The mutable kind field is replaced by reading and read by the query properties.
 */
package com.jetbrains.cidr.cpp.execution.remote

import com.intellij.openapi.util.InvalidDataException
import com.jetbrains.cidr.cpp.execution.debugger.CLionDebuggerKind
import com.jetbrains.cidr.cpp.toolchains.CPPDebugger
import com.jetbrains.cidr.cpp.toolchains.CPPToolchains
import org.jdom.Element

class DebuggerData(var kind: CLionDebuggerKind) {

  fun writeExternal(element: Element) {
    element.setAttribute("version", "1")

    val debugger = Element("debugger")
    // A toolchain-originated kind stores only toolchainName and no kind attribute, so on reading,
    // fromData resolves it through the toolchain lookup.
    when (val kind = kind) {
      CLionDebuggerKind.Bundled.GDB -> {
        debugger.setAttribute("kind", "GDB")
        debugger.setAttribute("isBundled", "true")
      }
      CLionDebuggerKind.Bundled.LLDB -> {
        debugger.setAttribute("kind", "LLDB")
        debugger.setAttribute("isBundled", "true")
      }
      is CLionDebuggerKind.Custom.ToolchainOriginated -> debugger.setAttribute("toolchainName", kind.toolchain.name)
      is CLionDebuggerKind.Custom.AdHocSpecified -> {
        // Any ad hoc kind other than CUSTOM_LLDB is stored as "GDB".
        val kindValue = if (kind.kind == CPPDebugger.Kind.CUSTOM_LLDB) "LLDB" else "GDB"
        debugger.setAttribute("kind", kindValue)
        debugger.text = kind.path
      }
    }

    element.addContent(debugger)
  }

  fun readExternal(element: Element) {
    // A missing or non-numeric version counts as 0, and so does "2", so all three go to
    // fromDataV0.
    kind = when (element.getAttributeValue("version")?.toIntOrNull() ?: 0) {
      // If the child "debugger" element is absent, return leaves kind unchanged.
      1 -> fromDataV1(element) ?: return
      else -> fromDataV0(element)
    }
  }

  private fun fromDataV1(element: Element): CLionDebuggerKind? {
    val debugger = element.getChild("debugger") ?: return null
    return fromData(
      debugger.getAttributeValue("kind"),
      debugger.getAttributeBooleanValue("isBundled"),
      debugger.getAttributeValue("toolchainName"),
      debugger.text
    )
  }

  private fun fromDataV0(element: Element): CLionDebuggerKind {
    // Unversioned data is read as GDB: bundled when no debugger path is stored, custom otherwise
    val path = element.getAttributeValue("debugger")
    val toolchainName = element.getAttributeValue("toolchainName")
    val isBundled = path == null
    return fromData("GDB", isBundled, toolchainName, path)
  }

  private fun fromData(debuggerKind: String?, isBundled: Boolean, toolchainName: String?, path: String?): CLionDebuggerKind {
    // A kind attribute wins over a toolchain name when both are present.
    if (debuggerKind != null) {
      // A custom debugger with no stored path gets an empty path, and any unknown kind string
      // throws.
      return when (debuggerKind) {
        "GDB" -> if (isBundled) CLionDebuggerKind.Bundled.GDB else CLionDebuggerKind.Custom.AdHocSpecified(CPPDebugger.Kind.CUSTOM_GDB, path ?: "")
        "LLDB" -> if (isBundled) CLionDebuggerKind.Bundled.LLDB else CLionDebuggerKind.Custom.AdHocSpecified(CPPDebugger.Kind.CUSTOM_LLDB, path ?: "")
        else -> throw InvalidDataException("Unknown debugger kind")
      }
    }

    // With no toolchain name, or when the lookup returns null, the result is bundled GDB.
    return toolchainName?.let { CPPToolchains.getInstance().getToolchainByNameOrDefault(it) }
      ?.let { CLionDebuggerKind.Custom.ToolchainOriginated(it) } ?: CLionDebuggerKind.Bundled.GDB
  }


  fun getOrCreateDebuggerToolchain() = kind.getOrCreateDebuggerToolchain()

  val isLLDB: Boolean get() {
    return when(val kind = kind) {
      is CLionDebuggerKind.Custom.AdHocSpecified -> kind.kind.isLLDB
      CLionDebuggerKind.Bundled.GDB -> false
      CLionDebuggerKind.Bundled.LLDB -> true
      is CLionDebuggerKind.Custom.ToolchainOriginated -> kind.toolchain.debuggerKind.isLLDB
    }
  }

  /**
   * Any kind that is not LLDB counts as GDB.
   */
  val isGDB: Boolean get() = !isLLDB
}
