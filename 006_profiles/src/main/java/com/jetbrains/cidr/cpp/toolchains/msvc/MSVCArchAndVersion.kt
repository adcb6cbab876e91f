package com.jetbrains.cidr.cpp.toolchains.msvc

/** The Visual Studio target architecture and toolset version asked for (e.g. by a CMake preset), null when not given. */
data class MSVCArchAndVersion(val architecture: String?, val toolset: String?)
