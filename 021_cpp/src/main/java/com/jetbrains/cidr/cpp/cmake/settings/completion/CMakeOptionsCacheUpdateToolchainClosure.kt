/*
 * A suspend function of a coroutine scope that asks the given cache to update for its one changed
 * toolchain, ignoring the scope.
 */
package com.jetbrains.cidr.cpp.cmake.settings.completion

import com.jetbrains.cidr.cpp.toolchains.CPPToolchains
import kotlinx.coroutines.CoroutineScope

internal class CMakeOptionsCacheUpdateToolchainClosure(
  private val cache: CMakeOptionsCache,
  private val changedToolchain: CPPToolchains.Toolchain,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    cache.update(changedToolchain)
  }
}
