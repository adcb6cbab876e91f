package com.jetbrains.cidr.cpp.cmake

import com.intellij.ide.macro.Macro

/** A macro a CMake profile's fields (its options) may hold; the profile page's macros dialog offers only these. */
abstract class CMakeProfileMacro : Macro()
