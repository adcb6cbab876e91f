/*
 * Reports true only on macOS running on an ARM64 CPU.
 */
package com.jetbrains.cidr.cpp.execution.docker.profile

import com.intellij.util.system.CpuArch
import com.intellij.util.system.OS

fun isRosettaSupported(): Boolean = OS.CURRENT == OS.macOS && CpuArch.isArm64()
