package com.jetbrains.cidr.cpp.toolchains

/** The Visual Studio options of a tool set: its target architecture. */
data class MSVCOptions(val arch: String?)
