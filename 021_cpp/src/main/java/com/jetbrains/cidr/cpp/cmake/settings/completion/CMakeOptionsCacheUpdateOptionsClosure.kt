/*
 * A suspend function that hands CMake output text to CMakeOptionsParser.parseOptions and returns
 * the parsed options.
 */
package com.jetbrains.cidr.cpp.cmake.settings.completion

internal class CMakeOptionsCacheUpdateOptionsClosure(private val parser: CMakeOptionsParser) :
  suspend (String) -> List<CMakeOptionsParser.CMakeOption> {
  override suspend fun invoke(text: String): List<CMakeOptionsParser.CMakeOption> = parser.parseOptions(text)
}
