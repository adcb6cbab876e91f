package com.jetbrains.cidr.execution

/**
 * Starts the process of a C/C++ run or debug session.
 */
abstract class CidrLauncher
