package com.jetbrains.cidr.cpp.cmake.settings

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.components.StoragePathMacros
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.cpp.cmake.CMakeSettings

/** The CMake profiles kept for this machine only, and the auto-reload switch (.idea/workspace.xml). */
@Service(Service.Level.PROJECT)
@State(name = "CMakeSettings", storages = [Storage(StoragePathMacros.WORKSPACE_FILE)])
class CMakeWorkspaceSettingsStorage(project: Project) : CMakeSettingsStorage(project, CMakeSettings.State.Location.NOT_SHARED)
