/*
 * Binds the shared add-file-to-CMake-project action to the West flavor and adds nothing else.
 */
package com.intellij.clion.west.actions

import com.intellij.clion.west.CMakeWestFlavor
import com.jetbrains.cidr.cpp.cmake.actions.base.AbstractAddFileToCMakeProjectAction

class WestAddFileToProjectAction : AbstractAddFileToCMakeProjectAction(CMakeWestFlavor.INSTANCE)
