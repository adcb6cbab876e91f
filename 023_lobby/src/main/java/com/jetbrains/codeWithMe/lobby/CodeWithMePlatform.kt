package com.jetbrains.codeWithMe.lobby

import kotlinx.serialization.Serializable

/**
 * The operating system and CPU of a host or client; serialized by constant name.
 */
@Serializable
enum class CodeWithMePlatform {
  MacArm64,
  MacIntel64,
  Linux64,
  LinuxArm64,
  Windows64,
  WindowsArm64,
}
