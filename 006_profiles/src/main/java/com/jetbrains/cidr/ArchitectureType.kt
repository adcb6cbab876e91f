package com.jetbrains.cidr

import com.intellij.util.system.CpuArch
import java.util.Locale

/**
 * The CPU architecture a debugged program or a toolchain's target runs on.
 */
enum class ArchitectureType {
  X86, X86_64, ARM32, ARM64, UNKNOWN;

  companion object {
    /** The architecture of the machine this program itself runs on. */
    @JvmStatic
    fun forVmCpuArch(arch: CpuArch): ArchitectureType = when (arch) {
      CpuArch.X86 -> X86
      CpuArch.X86_64 -> X86_64
      CpuArch.ARM32 -> ARM32
      CpuArch.ARM64 -> ARM64
      else -> UNKNOWN
    }

    /** The architecture an architecture name stands for (as tools print it: "amd64", "aarch64", "i686", ...). */
    @JvmStatic
    fun forArchitecture(name: String?): ArchitectureType = when (name?.lowercase(Locale.ROOT)) {
      null -> UNKNOWN
      "x86_64", "amd64", "x64" -> X86_64
      "x86", "i386", "386", "i486", "i586", "i686" -> X86
      "arm64", "aarch64" -> ARM64
      "arm", "arm32", "armv7", "armv7l" -> ARM32
      else -> UNKNOWN
    }
  }
}
