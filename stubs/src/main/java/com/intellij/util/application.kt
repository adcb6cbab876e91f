// Stand-in for the host platform.
@file:JvmName("ApplicationUtilKt")
package com.intellij.util

import com.intellij.openapi.application.Application
import com.intellij.openapi.application.ApplicationManager

val application: Application get() = ApplicationManager.getApplication()

@JvmName("applicationInstance")
fun getApplication(): Application = ApplicationManager.getApplication()
