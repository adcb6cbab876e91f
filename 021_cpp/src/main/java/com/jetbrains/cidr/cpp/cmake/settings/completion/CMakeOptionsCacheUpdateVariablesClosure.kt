/*
 * A suspend function that parses CMake output text into variable names with
 * CMakeOptionsParser.parseVariableList.
 */
package com.jetbrains.cidr.cpp.cmake.settings.completion

internal class CMakeOptionsCacheUpdateVariablesClosure(private val parser: CMakeOptionsParser) :
  suspend (String) -> List<String> {
  override suspend fun invoke(text: String): List<String> = parser.parseVariableList(text)
}
