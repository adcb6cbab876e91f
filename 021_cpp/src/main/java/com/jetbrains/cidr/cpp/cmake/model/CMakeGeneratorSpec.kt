package com.jetbrains.cidr.cpp.cmake.model

import com.jetbrains.cidr.cpp.toolchains.CPPToolSet
import java.io.Serializable

/**
 * The generator CMake writes the build with (`-G`): its type, and the extra generator of the legacy project files
 * (`CodeBlocks - Unix Makefiles`).
 */
data class CMakeGeneratorSpec @JvmOverloads constructor(val generator: CMakeGeneratorType, val extraGenerator: String? = null) : Serializable {
  val generatorType: CMakeGeneratorType get() = generator

  fun asCommandLineOption(): String = if (extraGenerator.isNullOrEmpty()) generator.name else "$extraGenerator - ${generator.name}"

  /** A build directory made with one generator can be reused with another only when both are the same generator. */
  fun isCompatibleWith(other: CMakeGeneratorSpec): Boolean = generator.name == other.generator.name

  override fun toString(): String = asCommandLineOption()

  companion object {
    /** No generator given: CMake is not run with `-G`. */
    @JvmField
    val NONE: CMakeGeneratorSpec = CMakeGeneratorSpec(CMakeGeneratorType.NONE)

    private const val EXTRA_GENERATOR_SEPARATOR = " - "
    private const val CODE_BLOCKS = "CodeBlocks"

    @JvmStatic
    fun createDefaultAPIGeneratorSpec(): CMakeGeneratorSpec = CMakeGeneratorSpec(CMakeGeneratorType.UNIX_MAKEFILES)

    /** The make-based generator of the tool set: MinGW's, NMake for Visual Studio, Unix Makefiles else; with CodeBlocks project files when asked. */
    @JvmStatic
    fun createDefaultLegacyGeneratorSpec(toolSet: CPPToolSet, withCodeBlocks: Boolean): CMakeGeneratorSpec {
      val type = when (toolSet.kind) {
        CPPToolSet.Kind.MINGW -> CMakeGeneratorType.MINGW_MAKEFILES
        CPPToolSet.Kind.MSVC -> CMakeGeneratorType.NMAKE_MAKEFILES
        else -> CMakeGeneratorType.UNIX_MAKEFILES
      }
      return CMakeGeneratorSpec(type, if (withCodeBlocks) CODE_BLOCKS else null)
    }

    @JvmStatic
    fun createFromGeneratorName(name: String?, extraGeneratorName: String?): CMakeGeneratorSpec =
      CMakeGeneratorSpec(CMakeGeneratorType.fromGeneratorSpec(name), extraGeneratorName)

    /** The generator of a `-G` value, `Ninja` or `CodeBlocks - Unix Makefiles`. */
    @JvmStatic
    fun createFromCommandLineOption(option: String): CMakeGeneratorSpec {
      val separator = option.indexOf(EXTRA_GENERATOR_SEPARATOR)
      return if (separator < 0) createFromGeneratorName(option, null)
      else createFromGeneratorName(option.substring(separator + EXTRA_GENERATOR_SEPARATOR.length), option.substring(0, separator))
    }

    /** The generator a build directory was made with, or null when its cache names none. */
    @JvmStatic
    fun readGeneratorFromCMakeCache(cache: CMakeCacheFile): CMakeGeneratorSpec? =
      cache.getVariableValue("CMAKE_GENERATOR")?.let { createFromGeneratorName(it, cache.getVariableValue("CMAKE_EXTRA_GENERATOR")?.ifEmpty { null }) }
  }
}
