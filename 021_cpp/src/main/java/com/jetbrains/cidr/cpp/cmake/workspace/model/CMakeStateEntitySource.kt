package com.jetbrains.cidr.cpp.cmake.workspace.model

import com.intellij.platform.workspace.storage.EntitySource

/**
 * Source for CMake state entities, distinct from the exclude source so each set can be replaced on
 * its own.
 */
object CMakeStateEntitySource : EntitySource
