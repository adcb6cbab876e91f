/*
 * Registers a CMake group of four file templates with the IDE: CMakeLists.txt for a C library, a C
 * executable, a C++ library and a C++ executable. getFileTemplatesDescriptor builds each entry
 * through CMakeProjectTemplateUtils.createDescriptor, pairing a localized display name with one of
 * the template file names held in the companion object.
 */
package com.jetbrains.cidr.cpp.cmake.templates

import com.intellij.ide.fileTemplates.FileTemplateGroupDescriptor
import com.intellij.ide.fileTemplates.FileTemplateGroupDescriptorFactory
import com.jetbrains.cidr.cpp.CMakeBundle
import icons.CMakeIcons

class CMakeProjectTemplateFactory :
  FileTemplateGroupDescriptorFactory {
  companion object {
    /**
     * Template file names; each is passed as the fileName of one descriptor below, and the display
     * text comes separately from CMakeBundle.
     */
    const val CMakeListsTemplateForCLibraryName: String = "c.library.CMakeLists.txt"
    const val CMakeListsTemplateForCExecutableName: String = "c.executable.CMakeLists.txt"
    const val CMakeListsTemplateForCPPLibraryName: String = "cpp.library.CMakeLists.txt"
    const val CMakeListsTemplateForCPPExecutableName: String = "cpp.executable.CMakeLists.txt"
  }

  /**
   * A new group descriptor is built on every call, and every entry uses the same CMake icon as the
   * group.
   */
  override fun getFileTemplatesDescriptor(): FileTemplateGroupDescriptor =
    FileTemplateGroupDescriptor(
      CMakeBundle.message("cmake"),
      CMakeIcons.CMake,
      arrayOf(
        CMakeProjectTemplateUtils.createDescriptor(
          CMakeBundle.message("cmakelists.txt.for.c.library"),
          CMakeListsTemplateForCLibraryName,
          CMakeIcons.CMake
        ),
        CMakeProjectTemplateUtils.createDescriptor(
          CMakeBundle.message("cmakelists.txt.for.c.executable"),
          CMakeListsTemplateForCExecutableName,
          CMakeIcons.CMake
        ),
        CMakeProjectTemplateUtils.createDescriptor(
          CMakeBundle.message("cmakelists.txt.for.cpp.library"),
          CMakeListsTemplateForCPPLibraryName,
          CMakeIcons.CMake
        ),
        CMakeProjectTemplateUtils.createDescriptor(
          CMakeBundle.message("cmakelists.txt.for.cpp.executable"),
          CMakeListsTemplateForCPPExecutableName,
          CMakeIcons.CMake
        ))
    )
}
