/*
 * Resolves a ToolchainData to a configured toolchain, or throws an ExecutionException with a
 * localized message when none is found.
 */
@file:JvmName("ToolchainDataKt")

package com.jetbrains.cidr.cpp.execution.remote

import com.intellij.execution.ExecutionException
import com.jetbrains.cidr.cpp.CLionExecutionBundle
import com.jetbrains.cidr.cpp.toolchains.CPPToolchains

@Throws(ExecutionException::class)
fun ToolchainData.findToolchainOrThrow(): CPPToolchains.Toolchain {
  // Data-class equality, so any value with an empty name and a null toolchain takes the
  // default-toolchain branch.
  return if (this != ToolchainData.getDefaultToolchain()) {
    CPPToolchains.getInstance().toolchains.find { it.name == toolchainName }
    ?: throw ExecutionException(CLionExecutionBundle.message("error.cannotFindToolchain", toolchainName))
  }
  else {
    CPPToolchains.getInstance().getDefaultToolchain()
    ?: throw ExecutionException(CLionExecutionBundle.message("error.cannotFindDefaultToolchain"))
  }
}
