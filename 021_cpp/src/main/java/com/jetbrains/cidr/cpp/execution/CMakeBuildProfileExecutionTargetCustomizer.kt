/*
 * An extension point that supplies the externally-managed flag for CMake profile execution
 * targets.
 */
package com.jetbrains.cidr.cpp.execution

import com.intellij.openapi.extensions.ExtensionPointName

interface CMakeBuildProfileExecutionTargetCustomizer {
  companion object {
    private val EP = ExtensionPointName.create<CMakeBuildProfileExecutionTargetCustomizer>("com.intellij.cmake.execution.executionTargetCustomizer")

    fun getEP(): ExtensionPointName<CMakeBuildProfileExecutionTargetCustomizer> = EP

    /**
     * Uses only the first registered extension, and `first()` throws when none is registered.
     */
    fun getInstance() = EP.getExtensionList().first()
  }

  fun isExternallyManaged(): Boolean

  class DEFAULT : CMakeBuildProfileExecutionTargetCustomizer {
    /**
     * Returns the private field, which starts as false.
     */
    override fun isExternallyManaged(): Boolean = isExternallyManaged
    private var isExternallyManaged: Boolean = false
  }
}
