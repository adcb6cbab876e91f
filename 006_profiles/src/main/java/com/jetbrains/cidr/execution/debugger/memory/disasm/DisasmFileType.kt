package com.jetbrains.cidr.execution.debugger.memory.disasm

import com.intellij.openapi.fileTypes.FileType

/** The file type of disassembly and of a compiler's assembly output. */
object DisasmFileType : FileType {
  /** The file type, for callers that ask for the instance by name. */
  val INSTANCE: DisasmFileType get() = this

  override fun getName(): String = "Disassembly"
}
