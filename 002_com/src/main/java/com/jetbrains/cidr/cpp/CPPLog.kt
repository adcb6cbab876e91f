package com.jetbrains.cidr.cpp

import com.intellij.openapi.diagnostic.Logger

/** The log of the C/C++ run, debug and build tools. */
object CPPLog {
  @JvmField
  val LOG: Logger = Logger.getInstance("#com.jetbrains.cidr.cpp")
}
