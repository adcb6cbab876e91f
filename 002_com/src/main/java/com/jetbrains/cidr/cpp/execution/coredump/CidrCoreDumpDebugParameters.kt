/*
 * Paths and remote mappings for a core-dump debug session, where empty strings mean unset;
 * mappings without a driver form are dropped on conversion.
 */
package com.jetbrains.cidr.cpp.execution.coredump

import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriver
import com.jetbrains.cidr.execution.debugger.remote.CidrRemotePathMapping

data class CidrCoreDumpDebugParameters(
  val coreDump: String = "",
  val symbolFile: String = "",
  val sysroot: String = "",
  val pathMappings: List<CidrRemotePathMapping> = listOf()
) {
  fun driverPathMapping(): List<DebuggerDriver.PathMapping> = pathMappings.mapNotNull { it.driverPathMapping }
}
