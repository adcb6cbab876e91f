package com.jetbrains.cidr.lang.toolchains

/**
 * The environment (toolchain and its settings) the C/C++ tools of a run or debug session start in.
 */
abstract class CidrToolEnvironment
