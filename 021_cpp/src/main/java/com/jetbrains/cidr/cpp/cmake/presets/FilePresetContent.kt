/*
 * Loads a preset file's text lazily, decoding it as UTF-8 without a byte order mark and dropping
 * each line's "//" comment outside double quotes. Every line keeps its newline.
 */
package com.jetbrains.cidr.cpp.cmake.presets

import org.apache.commons.io.input.BOMInputStream
import java.io.BufferedReader
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.InputStreamReader
import java.nio.charset.StandardCharsets
import java.nio.file.Path

class FilePresetContent(override val file: Path) : PresetContent {

  /**
   * Built on first access only; later reads reuse the cached string.
   */
  override val data: String by lazy {
    try {
      val asFile = file.toFile()
      val builder = StringBuilder()
      // The BOM stream removes a leading byte order mark before decoding.
      BufferedReader(InputStreamReader(BOMInputStream(FileInputStream(asFile)), StandardCharsets.UTF_8))
        .use { reader ->
          reader.lineSequence().forEach { line ->
            val commentIdx = getCommentIdx(line)
            if (commentIdx >= 0) {
              val s = line.substring(0, commentIdx)
              // Example: `"a": 1 // x` keeps `"a": 1 `, so line numbering stays intact.
              builder.append(s).append('\n')
            } else {
              builder.append(line).append('\n')
            }
          }
        }
      builder.toString()
    } catch (ex: FileNotFoundException) {
      // A missing file is reported as InvalidSchemaException.
      throw InvalidSchemaException(ex)
    }
  }

  companion object {
    // Index of a "//" comment that lies outside a string literal, or -1 if there is none
    private fun getCommentIdx(string: String): Int {
      var inString = false
      // Stopping one short keeps `string[i + 1]` in range; shorter strings return -1.
      for (i in 0 until string.length - 1) {
        if (string[i] == '"') inString = !inString

        if (string[i] == string[i + 1] && string[i] == '/' && !inString) {
          return i
        }
      }
      return -1
    }
  }
}
