package com.jetbrains.cidr.cpp.cmake

import com.jetbrains.cidr.system.HostMachine
import java.nio.file.Path

/** A path on the machine CMake runs on (this one, or a remote host or container). */
data class MachinePath(val hostMachine: HostMachine, val path: Path) {
  fun resolve(other: String): MachinePath = MachinePath(hostMachine, path.resolve(other))
}
