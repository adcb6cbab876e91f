/*
 * Maps CMakeExecutableTool to the plugin id "com.intellij.cmake", and any other class to null.
 */
package com.jetbrains.cidr.cpp.cmake

import com.jetbrains.cidr.CidrPluginPathMapper
import com.jetbrains.cidr.cpp.toolchains.CMakeExecutableTool

private class CMakePluginPathMapper : CidrPluginPathMapper {
  override fun getPluginId(clazz: Class<*>): String? {
    if (clazz == CMakeExecutableTool::class.java) {
      return "com.intellij.cmake"
    }
    return null
  }
}
