package com.jetbrains.cidr.cpp.execution.debugger

import com.intellij.openapi.components.Service
import kotlinx.coroutines.CoroutineScope

/** Holds the project's scope that the CMake script debugger's runs and sessions live in. */
@Service(Service.Level.PROJECT)
class CMakeDapDebugService(val coroutineScope: CoroutineScope)
