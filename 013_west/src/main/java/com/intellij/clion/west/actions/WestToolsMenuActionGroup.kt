/*
 * Binds the shared CMake flavor Tools menu group to the West flavor and adds nothing else.
 */
package com.intellij.clion.west.actions

import com.intellij.clion.west.CMakeWestFlavor
import com.jetbrains.cidr.cpp.cmake.actions.CMakeFlavorToolsMenuActionGroup

class WestToolsMenuActionGroup : CMakeFlavorToolsMenuActionGroup(CMakeWestFlavor.INSTANCE)
