package com.jetbrains.cidr.cpp.toolchains

import java.nio.file.Path

/** The Ninja build tool of an environment: its executable. */
class Ninja(val executablePath: String) {
  companion object {
    /** The Ninja that comes with the IDE's installation: this one brings none. */
    @JvmStatic
    fun getBundledNinja(environment: CPPEnvironment): Path? = null
  }
}

/** The Make build tool of an environment: its executable. */
class Make(val executablePath: String)
