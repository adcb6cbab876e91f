package com.jetbrains.cidr.cpp.execution

import com.jetbrains.cidr.cpp.toolchains.CPPEnvironment
import com.jetbrains.cidr.execution.CidrLauncher
import java.io.File

/**
 * Launches a C/C++ target: the file to run and the toolchain environment it runs in.
 */
abstract class CLionLauncher : CidrLauncher() {
  abstract val runFileAndEnvironment: Pair<File, CPPEnvironment>
}
