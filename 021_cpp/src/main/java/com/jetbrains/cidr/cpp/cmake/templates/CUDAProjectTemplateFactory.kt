/*
 * Registers a separate CUDA template group with library and executable CMakeLists.txt templates.
 * It is built the same way as the C/C++ group, through CMakeProjectTemplateUtils.createDescriptor,
 * with localized display names and the template file names kept in the companion object.
 */
package com.jetbrains.cidr.cpp.cmake.templates

import com.intellij.ide.fileTemplates.FileTemplateGroupDescriptor
import com.intellij.ide.fileTemplates.FileTemplateGroupDescriptorFactory
import com.jetbrains.cidr.cpp.CMakeBundle
import icons.CMakeIcons

class CUDAProjectTemplateFactory : FileTemplateGroupDescriptorFactory {
  companion object {
    const val CMakeListsTemplateForCUDALibraryName: String = "cuda.library.CMakeLists.txt"
    const val CMakeListsTemplateForCUDAExecutableName: String = "cuda.executable.CMakeLists.txt"
  }

  /**
   * The group shows the CUDA icon, while both of its entries use the CMake icon.
   */
  override fun getFileTemplatesDescriptor(): FileTemplateGroupDescriptor =
    FileTemplateGroupDescriptor(
      CMakeBundle.message("cmake.cuda"),
      CMakeIcons.Cuda,
      arrayOf(CMakeProjectTemplateUtils.createDescriptor(
        CMakeBundle.message("cmakelists.txt.for.cuda.library"),
        CMakeListsTemplateForCUDALibraryName,
        CMakeIcons.CMake
      ),
              CMakeProjectTemplateUtils.createDescriptor(
                CMakeBundle.message("cmakelists.txt.for.cuda.executable"),
                CMakeListsTemplateForCUDAExecutableName,
                CMakeIcons.CMake
              ))
    )
}
