package com.jetbrains.cidr.cpp.toolchains

import com.jetbrains.cidr.lang.toolchains.CidrToolEnvironment

/**
 * The environment of a C/C++ toolchain that builds, runs and debugs a project's targets.
 */
open class CPPEnvironment : CidrToolEnvironment()
