package com.jetbrains.cidr.cpp.cmake.model

import com.intellij.openapi.extensions.ExtensionPointName
import com.jetbrains.cidr.lang.CLanguageKind
import com.jetbrains.cidr.lang.CUDALanguageKind
import com.jetbrains.cidr.lang.OCLanguageKind

/** Tells the language of a File API compile group from its language id (`C`, `CXX`, `CUDA`, ...); null: not this recognizer's. */
interface CMakeLanguageKindRecognizer {
  fun getLanguageKind(langId: String): OCLanguageKind?

  companion object {
    @JvmField
    val EP_NAME: ExtensionPointName<CMakeLanguageKindRecognizer> = ExtensionPointName.create("com.intellij.cmake.languageKindRecognizer")
  }
}

/** The languages CMake itself names: C, C++, Objective-C(++) and CUDA. */
class CMakeCLanguageKindRecognizer : CMakeLanguageKindRecognizer {
  override fun getLanguageKind(langId: String): OCLanguageKind? = when (langId) {
    "C" -> CLanguageKind.C
    "CXX" -> CLanguageKind.CPP
    "OBJC" -> CLanguageKind.OBJ_C
    "OBJCXX" -> CLanguageKind.OBJ_CPP
    "CUDA" -> CUDALanguageKind.CUDA
    else -> null
  }
}
