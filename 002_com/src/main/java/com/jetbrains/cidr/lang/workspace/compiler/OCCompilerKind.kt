package com.jetbrains.cidr.lang.workspace.compiler

import com.jetbrains.cidr.lang.toolchains.CidrCompilerSwitches
import com.jetbrains.cidr.lang.toolchains.CidrSwitchBuilder

/**
 * A kind of C/C++ compiler: how its switches are written, and how a command line too long for the system is made
 * shorter.
 */
interface OCCompilerKind {
  val name: String

  val displayName: String
    get() = name

  val commandLineShortener: OCResponseFileShortener
    get() = OCResponseFileShortener.DEFAULT

  /** Whether the compiler takes MSVC's switches (/D, /I) rather than the POSIX ones (-D, -I). */
  val isMSVCLike: Boolean
    get() = false

  /** The switches without those that use or make a precompiled header the IDE does not have. */
  fun fixPchSwitches(switches: MutableList<String>): List<String> = switches

  /** A builder of this compiler's switches, starting from the builder's. */
  fun getSwitchBuilder(builder: CidrSwitchBuilder): CompilerSpecificSwitchBuilder =
    CompilerSpecificSwitchBuilder.getBuilder(this).withSwitches(builder.build().getList(CidrCompilerSwitches.Format.RAW))
}

/** A compiler no provider recognizes: its switches are read as POSIX ones. */
object UnknownCompilerKind : OCCompilerKind {
  override val name: String = "Unknown"
}

/** NVIDIA's CUDA compiler. */
object NVCCCompilerKind : OCCompilerKind {
  override val name: String = "NVCC"
}

/** NVCC's host-compiler switch (-ccbin, --compiler-bindir). */
object NVCCCompiler {
  private val CCBIN = listOf("-ccbin", "--compiler-bindir")

  /** The host compiler the switches give NVCC, or null. */
  @JvmStatic
  fun getCCBinOption(switches: List<String>): String? {
    for ((i, switch) in switches.withIndex()) {
      for (name in CCBIN) {
        if (switch == name) return switches.getOrNull(i + 1)
        if (switch.startsWith("$name=")) return switch.substring(name.length + 1)
      }
    }
    return null
  }

  @JvmStatic
  fun getHostCompilerFlag(hostCompiler: String): String = "-ccbin=$hostCompiler"
}

/** Finds the compiler kind of a CMake compiler id (`GNU`, `Clang`, `MSVC`, ...); null: not this provider's. */
interface OCCompilerKindProvider {
  fun compilerByCmakeId(cmakeId: String, project: com.intellij.openapi.project.Project?, compilerPath: String?): OCCompilerKind?

  companion object {
    @JvmField
    val EP_NAME: com.intellij.openapi.extensions.ExtensionPointName<OCCompilerKindProvider> =
      com.intellij.openapi.extensions.ExtensionPointName.create("cidr.lang.compilerKindProvider")
  }
}

/** The compilers CMake names itself: GCC, Clang, Apple's Clang, MSVC, clang-cl and NVCC. */
class CMakeIdCompilerKindProvider : OCCompilerKindProvider {
  override fun compilerByCmakeId(cmakeId: String, project: com.intellij.openapi.project.Project?, compilerPath: String?): OCCompilerKind? =
    when (cmakeId) {
      "GNU" -> GCCCompilerKind
      "Clang" -> ClangCompilerKind
      "AppleClang" -> AppleClangCompilerKind
      "MSVC" -> MSVCCompilerKind
      "clang-cl" -> ClangClCompilerKind
      "NVIDIA" -> NVCCCompilerKind
      else -> null
    }
}

object GCCCompilerKind : OCCompilerKind {
  override val name: String = "GCC"
}

object ClangCompilerKind : OCCompilerKind {
  override val name: String = "Clang"
}

object AppleClangCompilerKind : OCCompilerKind {
  override val name: String = "AppleClang"
}

object MSVCCompilerKind : OCCompilerKind {
  override val name: String = "MSVC"

  override val isMSVCLike: Boolean
    get() = true

  override fun fixPchSwitches(switches: MutableList<String>): List<String> = switches.filterNot { isPchSwitch(it) }
}

object ClangClCompilerKind : OCCompilerKind {
  override val name: String = "ClangCl"

  override val isMSVCLike: Boolean
    get() = true

  override fun fixPchSwitches(switches: MutableList<String>): List<String> = switches.filterNot { isPchSwitch(it) }
}

/** MSVC's switches that use (/Yu), make (/Yc) or name (/Fp) a precompiled header. */
private fun isPchSwitch(switch: String): Boolean =
  listOf("/Yu", "/Yc", "/Fp", "-Yu", "-Yc", "-Fp").any { switch.startsWith(it) }
