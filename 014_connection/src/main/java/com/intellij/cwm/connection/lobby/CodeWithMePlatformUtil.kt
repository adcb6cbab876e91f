/*
 * Maps the running OS and CPU architecture to a platform value, covering macOS, Linux and Windows,
 * each on x86-64 or ARM64.
 */
package com.intellij.cwm.connection.lobby

import com.intellij.openapi.util.SystemInfo
import com.intellij.util.system.CpuArch
import com.jetbrains.codeWithMe.lobby.CodeWithMePlatform

internal object CodeWithMePlatformUtil {
  fun currentPlatform(): CodeWithMePlatform {
    // Any other combination, such as 32-bit x86, throws IllegalStateException naming the OS and
    // architecture.
    return when {
      SystemInfo.isMac && CpuArch.isArm64() -> CodeWithMePlatform.MacArm64
      SystemInfo.isMac && CpuArch.isIntel64() -> CodeWithMePlatform.MacIntel64
      SystemInfo.isLinux && CpuArch.isIntel64() -> CodeWithMePlatform.Linux64
      SystemInfo.isLinux && CpuArch.isArm64() -> CodeWithMePlatform.LinuxArm64
      SystemInfo.isWindows && CpuArch.isIntel64() -> CodeWithMePlatform.Windows64
      SystemInfo.isWindows && CpuArch.isArm64() -> CodeWithMePlatform.WindowsArm64
      else -> error("Unsupported OS type: ${SystemInfo.OS_NAME}, CpuArch: ${CpuArch.CURRENT}")
    }
  }
}
