package com.jetbrains.cidr.cpp.toolchains

/**
 * The debugger of a toolchain: a bundled GDB or LLDB, or one at a custom path.
 */
class CPPDebugger private constructor(val kind: Kind, val customPath: String?) {
  enum class Kind(val isBundled: Boolean, val isLLDB: Boolean) {
    BUNDLED_GDB(true, false),
    CUSTOM_GDB(false, false),
    BUNDLED_LLDB(true, true),
    CUSTOM_LLDB(false, true),
    CUSTOM_DEBUGGER(false, false);
  }

  /** The id of a custom debugger (the path field holds it); null for the other kinds. */
  val customDebuggerId: String?
    get() = if (kind == Kind.CUSTOM_DEBUGGER) customPath else null

  /** The GDB executable of a GDB kind: the custom path, or the bundled GDB's name; null for the other kinds. */
  val gdbExecutablePath: String?
    get() = when (kind) {
      Kind.CUSTOM_GDB -> customPath
      Kind.BUNDLED_GDB -> "gdb"
      else -> null
    }

  /** A bundled debugger is always usable; a custom one needs its path. */
  val isValid: Boolean
    get() = kind.isBundled || !customPath.isNullOrBlank()

  override fun equals(other: Any?): Boolean = other is CPPDebugger && other.kind == kind && other.customPath == customPath

  override fun hashCode(): Int = kind.hashCode() * 31 + customPath.hashCode()

  override fun toString(): String = if (kind.isBundled) kind.name else "${kind.name}($customPath)"

  companion object {
    /** A debugger of that kind; a bundled kind keeps no path. */
    @JvmStatic
    fun create(kind: Kind, customPath: String?): CPPDebugger = CPPDebugger(kind, if (kind.isBundled) null else customPath)

    @JvmStatic
    fun bundledGdb(): CPPDebugger = CPPDebugger(Kind.BUNDLED_GDB, null)

    @JvmStatic
    fun bundledLldb(): CPPDebugger = CPPDebugger(Kind.BUNDLED_LLDB, null)
  }
}
