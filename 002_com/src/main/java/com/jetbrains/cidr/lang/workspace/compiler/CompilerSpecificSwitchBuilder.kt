package com.jetbrains.cidr.lang.workspace.compiler

/**
 * Collects compiler switches as the compiler kind writes them.
 */
class CompilerSpecificSwitchBuilder private constructor(val compilerKind: OCCompilerKind, private val hostCompilerKind: OCCompilerKind? = null) {
  private val switches = ArrayList<String>()

  fun withSwitch(switch: String): CompilerSpecificSwitchBuilder = also { switches.add(switch) }

  fun withSwitches(list: List<String>): CompilerSpecificSwitchBuilder = also { switches.addAll(list) }

  /** The switches as they are. */
  fun buildRaw(): List<String> = switches.toList()

  fun build(): com.jetbrains.cidr.lang.toolchains.CidrCompilerSwitches = com.jetbrains.cidr.lang.toolchains.CidrCompilerSwitches(switches)

  private var posixSearchPaths = false

  /** Search paths are written the POSIX way (-I, -isystem) even for an MSVC-like compiler. */
  fun withPosixSearchPathFlags(): CompilerSpecificSwitchBuilder = also { posixSearchPaths = true }

  private val msvc: Boolean get() = compilerKind.isMSVCLike

  fun withMacro(macro: String): CompilerSpecificSwitchBuilder = withSwitch(if (msvc) "/D$macro" else "-D$macro")

  fun withIncludePath(path: String): CompilerSpecificSwitchBuilder =
    if (msvc && !posixSearchPaths) withSwitch("/I$path") else withSwitch("-I$path")

  fun withSystemIncludePath(path: String): CompilerSpecificSwitchBuilder =
    if (msvc && !posixSearchPaths) withSwitches(listOf("/external:I", path)) else withSwitches(listOf("-isystem", path))

  fun withFrameworkSearchPath(path: String): CompilerSpecificSwitchBuilder = withSwitch("-F$path")

  fun withSystemFrameworkSearchPath(path: String): CompilerSpecificSwitchBuilder = withSwitches(listOf("-iframework", path))

  fun withSysroot(sysroot: String): CompilerSpecificSwitchBuilder = withSwitch("--sysroot=$sysroot")

  /** Checks the syntax only (no object file); a compiler driver passes the switch on to its host compiler. */
  fun withSyntaxOnly(): CompilerSpecificSwitchBuilder {
    val switch = if ((hostCompilerKind ?: compilerKind).isMSVCLike) "/Zs" else "-fsyntax-only"
    return if (hostCompilerKind != null) withSwitches(listOf("-Xcompiler", switch)) else withSwitch(switch)
  }

  /** The target triple; none when null. */
  fun withTarget(target: String?): CompilerSpecificSwitchBuilder = if (target == null) this else withSwitch("--target=$target")

  companion object {
    /** A builder for the compiler; [hostCompilerKind] is the compiler a compiler driver (nvcc) hands C/C++ to. */
    @JvmStatic
    @JvmOverloads
    fun getBuilder(compilerKind: OCCompilerKind, hostCompilerKind: OCCompilerKind? = null): CompilerSpecificSwitchBuilder =
      CompilerSpecificSwitchBuilder(compilerKind, hostCompilerKind)
  }
}
