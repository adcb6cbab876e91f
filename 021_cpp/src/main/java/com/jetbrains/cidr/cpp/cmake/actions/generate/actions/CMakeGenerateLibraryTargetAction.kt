/*
 * Supplies the library-target handler to the generate-target action, which gets it only through
 * getTargetHandler.
 */
package com.jetbrains.cidr.cpp.cmake.actions.generate.actions

import com.jetbrains.cidr.cpp.cmake.actions.generate.handlers.CMakeGenerateLibraryTargetHandler
import com.jetbrains.cidr.cpp.cmake.actions.generate.handlers.CMakeGenerateTargetHandler

/**
 * Created once per file and reused on every call.
 */
private val HANDLER = CMakeGenerateLibraryTargetHandler()

class CMakeGenerateLibraryTargetAction : CMakeGenerateTargetAction() {
  override fun getTargetHandler(): CMakeGenerateTargetHandler = HANDLER
}
