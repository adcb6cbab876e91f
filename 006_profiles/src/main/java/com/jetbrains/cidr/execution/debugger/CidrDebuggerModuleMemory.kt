package com.jetbrains.cidr.execution.debugger

import com.intellij.openapi.util.Key

/** What the debugger keeps with the disassembly it shows. */
object CidrDebuggerModuleMemory {
  /** The architecture ("x86_64", "arm64", ...) of the instructions a disassembly file holds. */
  @JvmField
  val DISASM_ARCH: Key<String> = Key.create("CidrDebuggerModuleMemory.DISASM_ARCH")
}
