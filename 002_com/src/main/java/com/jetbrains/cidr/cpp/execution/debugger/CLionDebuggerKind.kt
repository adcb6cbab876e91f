/*
 * Describes which debugger a run uses and whether it can be used: either a bundled GDB or LLDB, a
 * debugger given directly by kind and path, or the debugger of an existing toolchain. Each kind
 * exposes a CPPDebugger and a display string. Validity checks need a toolchain, which is built
 * from the debugger for the OS unless the kind already carries one. Custom kinds also require the
 * debugger path to exist locally, except on remote-like toolchains.
 */
package com.jetbrains.cidr.cpp.execution.debugger

import com.intellij.util.system.OS
import com.jetbrains.cidr.cpp.ToolchainsBundle
import com.jetbrains.cidr.cpp.toolchains.CPPDebugger
import com.jetbrains.cidr.cpp.toolchains.CPPToolchains
import com.jetbrains.cidr.cpp.toolchains.CPPToolchainsUIUtils
import com.jetbrains.cidr.cpp.toolchains.TrivialNativeToolchain
import java.io.File

sealed class CLionDebuggerKind {
  abstract val cppDebugger: CPPDebugger

  /**
   * Fails fast on an invalid debugger before building a toolchain; otherwise the answer is
   * whatever that toolchain reports for debugger support.
   */
  open fun isValidAndSupported(osType: OS = CPPToolchains.getInstance().os): Boolean {
    if (!cppDebugger.isValid) {
      return false
    }

    val debuggerToolchain = getOrCreateDebuggerToolchain(osType)
    return debuggerToolchain.isDebuggerSupported
  }

  /**
   * The default wraps the debugger in a minimal native toolchain for the given OS;
   * toolchain-originated kinds return their own toolchain instead.
   */
  open fun getOrCreateDebuggerToolchain(osType: OS = CPPToolchains.getInstance().os): CPPToolchains.Toolchain {
    return TrivialNativeToolchain.forDebugger(cppDebugger, osType)
  }

  abstract val displayString: String

  override fun toString(): String {
    return displayString
  }

  sealed class Custom : CLionDebuggerKind() {
    override fun isValidAndSupported(os: OS): Boolean {
      if (!super.isValidAndSupported(os)) {
        return false
      }

      // Remote-like toolchains keep the debugger on the other side, so the local file need not exist
      val path = cppDebugger.customPath
      // A null custom path always fails, even if the base check passed.
      if (path != null) {
        return getOrCreateDebuggerToolchain(os).toolSetKind.isRemoteLike || File(path).exists()
      }

      return false
    }

    data class AdHocSpecified(
      val kind: CPPDebugger.Kind,
      val path: String,
    ) : Custom() {
      /**
       * A path alone is treated as custom GDB.
       */
      constructor(path: String) : this(CPPDebugger.Kind.CUSTOM_GDB, path)

      override val cppDebugger: CPPDebugger = CPPDebugger.create(kind, path)
      override val displayString: String get() = path
    }

    data class ToolchainOriginated(val toolchain: CPPToolchains.Toolchain) : Custom() {
      override val cppDebugger: CPPDebugger get() = toolchain.debugger

      /**
       * The OS argument is ignored; the wrapped toolchain is returned as is.
       */
      override fun getOrCreateDebuggerToolchain(os: OS) = toolchain

      val asBundled: Bundled?
        get() {
          when (cppDebugger.kind) {
            CPPDebugger.Kind.BUNDLED_GDB -> return Bundled.GDB
            CPPDebugger.Kind.BUNDLED_LLDB -> return Bundled.LLDB
            else -> return null
          }
        }

      /**
       * A toolchain that points at a bundled debugger is checked like the bundled kind, so no
       * custom-path existence check applies.
       */
      override fun isValidAndSupported(os: OS): Boolean = asBundled?.isValidAndSupported(os) ?: super.isValidAndSupported(os)

      override val displayString: String
        get() {
          // Order matters: the invalid check comes first, then bundled titles, and only then is
          // the custom path read.
          if (!cppDebugger.isValid) return "INVALID"

          asBundled?.let { return it.displayString }

          // The !! throws if a valid, non-bundled debugger has no custom path.
          val customPath = cppDebugger.customPath!!
          when {
            // A custom GDB path that matches the tool set's own GDB shows the tool set's GDB
            // title; any other path is shown raw.
            cppDebugger.kind == CPPDebugger.Kind.CUSTOM_GDB && CPPToolchainsUIUtils.isToolSetGdb(toolchain.toolSet, File(customPath)) ->
              return CPPToolchainsUIUtils.getToolSetGdbTitle(toolchain.toolSet)
            else ->
              return customPath
          }
        }
    }
  }

  sealed class Bundled(val title: String, override val cppDebugger: CPPDebugger) : CLionDebuggerKind() {
    override val displayString: String
      get() = title

    object GDB : Bundled(ToolchainsBundle.message("cpp.toolchains.bundled.gdb.item"), CPPDebugger.bundledGdb())
    object LLDB : Bundled(ToolchainsBundle.message("cpp.toolchains.bundled.lldb.item"), CPPDebugger.bundledLldb())

    companion object {
      /**
       * LLDB is the default on an OS where showLLDBFirst is true, otherwise GDB.
       */
      fun defaultForOS(osType: OS = OS.CURRENT): Bundled = if (CPPToolchainsUIUtils.showLLDBFirst(osType)) LLDB else GDB

      /**
       * The first element always matches defaultForOS for the same OS.
       */
      @JvmStatic
      @JvmOverloads
      fun valuesInPreferredOrder(osType: OS = OS.CURRENT): List<Bundled> = if (CPPToolchainsUIUtils.showLLDBFirst(osType)) listOf(LLDB, GDB) else listOf(GDB, LLDB)
    }
  }
}
