package com.jetbrains.cidr.cpp.cmake.model

import com.jetbrains.cidr.cpp.cmake.CMakeException
import java.io.File
import java.io.IOException
import java.nio.charset.Charset
import java.nio.file.Path

/** A build directory's CMakeCache.txt: `NAME:TYPE=VALUE` lines, comments (`#`, `//`) and blank lines skipped. */
class CMakeCacheFile @Throws(CMakeException::class) constructor(file: File, encoding: String) {
  @Throws(CMakeException::class)
  constructor(file: Path, encoding: String) : this(file.toFile(), encoding)

  private val variables: Map<String, CMakeVariable> = try {
    file.readLines(Charset.forName(encoding)).mapNotNull(CMakeCacheFileParser::parseLine).associateBy { it.name }
  }
  catch (e: IOException) {
    throw CMakeException.cannotReadFile(file, e)
  }

  fun getVariable(name: String): CMakeVariable? = variables[name]

  fun getVariableValue(name: String): String? = variables[name]?.value

  /** Every variable of the cache. */
  val allVariables: Collection<CMakeVariable> get() = variables.values
}

object CMakeCacheFileParser {
  private val ENTRY = Regex("""^("[^"]*"|[^:=]+)(?::([^=]*))?=(.*)$""")

  fun parseLine(line: String): CMakeVariable? {
    val trimmed = line.trim()
    if (trimmed.isEmpty() || trimmed.startsWith("#") || trimmed.startsWith("//")) return null
    val match = ENTRY.matchEntire(trimmed) ?: return null
    return CMakeVariable(match.groupValues[1].trim('"'), match.groupValues[3], match.groupValues[2].ifEmpty { null })
  }

  /** The items of a CMake list value (`Debug;Release`). */
  @JvmStatic
  fun parseListValue(value: String): List<String> = value.split(';').filter { it.isNotEmpty() }
}
