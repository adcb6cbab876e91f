package com.jetbrains.cidr.lang

import com.intellij.openapi.components.service
import com.intellij.openapi.components.serviceOrNull
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.vfs.VirtualFile

/**
 * The C/C++ language support, an application service registered in plugin.xml; absent when no
 * C/C++ language support is installed.
 */
open class LanguageUtils {
  /** C, C++ and Objective-C sources and headers, by extension. */
  open fun isSupportedFile(file: VirtualFile): Boolean =
    !file.isDirectory && file.extension?.lowercase() in SOURCE_EXTENSIONS

  /** C, C++ and Objective-C source and header types (the host names a type without registration after its extension). */
  open fun isSupportedFileType(fileType: FileType): Boolean = fileType.name.lowercase() in SOURCE_EXTENSIONS

  companion object {
    private val SOURCE_EXTENSIONS = setOf("c", "cc", "cpp", "cxx", "c++", "cp", "h", "hh", "hpp", "hxx", "h++", "inl", "ipp", "tcc",
                                          "m", "mm", "cu", "cuh")

    @JvmStatic
    fun getInstanceOrNull(): LanguageUtils? = serviceOrNull()

    @JvmStatic
    fun getInstance(): LanguageUtils = service()
  }
}
