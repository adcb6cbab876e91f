package com.jetbrains.cidr.cpp.cmake

import com.jetbrains.cidr.cpp.toolchains.msvc.MSVCArchAndVersion

/**
 * The Visual Studio architecture and toolset a configure preset leaves to the IDE (the "external" strategy), as the
 * preset gives them; the toolchain of that name is the one they are for.
 */
fun parseArchitectureAndVersion(toolchainName: String?, architecture: String?, toolset: String?): MSVCArchAndVersion =
  MSVCArchAndVersion(architecture, toolset)
