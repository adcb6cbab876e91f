package com.jetbrains.cidr.cpp.cmake.console

import com.intellij.execution.impl.ConsoleViewImpl
import com.intellij.openapi.project.Project

/** The console of one CMake profile's tab in the CMake tool window. */
class CMakeConsoleViewImpl(project: Project, val profileName: String) : ConsoleViewImpl(project, true)
