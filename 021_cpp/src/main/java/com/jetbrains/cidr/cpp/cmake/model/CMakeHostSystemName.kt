/*
 * Maps the host machine's OS, as reported by a CPPEnvironment, to the system name CMake uses.
 */
package com.jetbrains.cidr.cpp.cmake.model

import com.intellij.util.system.OS
import com.jetbrains.cidr.cpp.toolchains.CPPEnvironment

enum class CMakeHostSystemName {
    Linux,
    Windows,
    Darwin,
    FreeBSD;

    companion object {
        fun fromCppEnvironment(env: CPPEnvironment) = when (val os = env.hostMachine.os) {
            OS.Linux -> Linux
            OS.macOS -> Darwin
            OS.Windows -> Windows
            OS.FreeBSD -> FreeBSD
            // Any OS outside the four supported ones throws, so callers must handle this failure.
            OS.Other -> {
                throw IllegalArgumentException("Unknown host OS: $os")
            }
        }
    }
}
