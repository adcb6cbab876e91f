/*
 * A suspend function that turns CMake output text into an option list through
 * CMakeOptionsParser.parseOptions.
 */
package com.jetbrains.cidr.cpp.cmake.settings.completion

internal class CMakeOptionsCacheUpdateBuildOptionsClosure(private val parser: CMakeOptionsParser) :
  suspend (String) -> List<CMakeOptionsParser.CMakeOption> {
  override suspend fun invoke(text: String): List<CMakeOptionsParser.CMakeOption> = parser.parseOptions(text)
}
