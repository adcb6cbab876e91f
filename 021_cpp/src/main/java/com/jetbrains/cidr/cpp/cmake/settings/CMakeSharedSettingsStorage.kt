package com.jetbrains.cidr.cpp.cmake.settings

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.cpp.cmake.CMakeSettings

/** The CMake profiles shared with the project (.idea/cmake.xml). */
@Service(Service.Level.PROJECT)
@State(name = "CMakeSharedSettings", storages = [Storage("cmake.xml")])
class CMakeSharedSettingsStorage(project: Project) : CMakeSettingsStorage(project, CMakeSettings.State.Location.SHARED)
