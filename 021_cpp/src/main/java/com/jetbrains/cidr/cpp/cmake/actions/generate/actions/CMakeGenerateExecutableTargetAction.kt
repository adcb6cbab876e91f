/*
 * Supplies the executable-target handler to the generate-target action, which gets it only through
 * getTargetHandler.
 */
package com.jetbrains.cidr.cpp.cmake.actions.generate.actions

import com.jetbrains.cidr.cpp.cmake.actions.generate.handlers.CMakeGenerateExecutableTargetHandler
import com.jetbrains.cidr.cpp.cmake.actions.generate.handlers.CMakeGenerateTargetHandler

/**
 * One file-level instance, returned on every call.
 */
private val HANDLER = CMakeGenerateExecutableTargetHandler()

class CMakeGenerateExecutableTargetAction : CMakeGenerateTargetAction() {
  override fun getTargetHandler(): CMakeGenerateTargetHandler = HANDLER
}
