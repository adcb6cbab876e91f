/*
 * Holds the compilers and Xcode details of a CMake environment, assembled through a builder whose
 * methods all lock on the builder. Callers add compilers, decide Xcode mode (checkIsXcode only
 * computes the answer and withIsXcode stores it), optionally record the xcode-select path, then
 * call build.
 */
package com.jetbrains.cidr.cpp.cmake.model

import com.intellij.util.system.OS
import com.jetbrains.cidr.XcodeUtil
import com.jetbrains.cidr.cpp.toolchains.CPPEnvironment
import java.io.Serializable

/**
 * Stores environment-specific information such as specified compilers and Xcode specific information.
 */
data class CMakeEnvironmentState(
  val compilers: List<String>,
  val isXcode: Boolean,
  val osxRoot: String?,
  val xcodeSelectPath: String?
) : Serializable {
  class Builder {
    private val compilers: MutableSet<String> = HashSet()
    private var osxRoot: String? = null
    private var isXcode = false
    var xcodeSelectPath: String? = null
      private set

    @Synchronized
    fun build(): CMakeEnvironmentState {
      // Xcode-only fields are dropped unless isXcode is set, so osxRoot and xcodeSelectPath are
      // null in a non-Xcode state even if recorded; compilers come from a set, so duplicates
      // vanish and insertion order is not kept.
      return CMakeEnvironmentState(compilers.toList(), isXcode, if (isXcode) osxRoot else null, if (isXcode) xcodeSelectPath else null)
    }

    @Synchronized
    fun withCompiler(compiler: String?): Builder {
      if (compiler != null) {
        compilers.add(compiler)
      }
      return this
    }

    @Synchronized
    fun withOsxRoot(osxRoot: String?): Builder {
      this.osxRoot = osxRoot
      return this
    }

    @Synchronized
    fun withIsXcode(isXcode: Boolean): Builder {
      this.isXcode = isXcode
      return this
    }

    @Synchronized
    fun checkIsXcode(environment: CPPEnvironment, generatorType: CMakeGeneratorType): Boolean {
      val isMacOS = environment.hostMachine.os == OS.macOS
      val isXcodeGenerator = generatorType == CMakeGeneratorType.XCODE
      // Compilers shipped with Xcode or the Command Line Tools live under a "Developer" directory
      val hasXCodeCompiler = compilers.any { str: String -> str.contains("Developer", true) && (str.contains("Xcode", true) || str.contains("CommandLineTools", true)) }
      // Example: on macOS with a non-Xcode generator and a compiler under
      // Xcode.app/Contents/Developer this returns true; on any other host OS it is false.
      return isMacOS && (isXcodeGenerator || hasXCodeCompiler)
    }

    @Synchronized
    fun queryXcodeSelect(): Builder {
      val find = XcodeUtil.getXcodeSelect()
      xcodeSelectPath = find?.path
      return this
    }

    @Synchronized
    fun withXcodeSelect(path: String?): Builder {
      xcodeSelectPath = path
      return this
    }
  }
}
