/*
 * Binds the shared CMake unload action to the West flavor and adds nothing else.
 */
package com.intellij.clion.west.actions

import com.intellij.clion.west.CMakeWestFlavor
import com.jetbrains.cidr.cpp.cmake.actions.base.AbstractUnloadCMakeProjectAction

class UnloadWestProjectAction : AbstractUnloadCMakeProjectAction(CMakeWestFlavor.INSTANCE)
