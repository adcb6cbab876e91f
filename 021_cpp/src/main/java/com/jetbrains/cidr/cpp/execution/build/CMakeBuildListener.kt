/*
 * Turns standard output of a Make or Ninja build into progress on a ProgressIndicator.
 * onTextAvailable joins partial Make chunks into lines, skips lines not starting with '[', and
 * passes complete lines to matchLine, whose fraction and message update the indicator. The buffer
 * and ignore flag persist between calls, so chunks must arrive in order.
 */
package com.jetbrains.cidr.cpp.execution.build

import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.process.ProcessListener
import com.intellij.execution.process.ProcessOutputType
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.text.StringUtil

open class CMakeBuildListener(
  private val indicator: ProgressIndicator,
  private val isNinja: Boolean = false,
) : ProcessListener {
  private data class FractionWithMessage(val fraction: Double, val message: String)

  /**
   * Set while a Make line not starting with '[' is still arriving; its chunks go to chunkIgnored.
   */
  private var ignoreLine = false
  private val lineBuffer = StringBuilder()
  private var setToDeterminate = false

  override fun onTextAvailable(event: ProcessEvent, outputType: Key<*>) {
    val eventText = event.text
    onTextAvailable(eventText, outputType)
  }

  fun onTextAvailable(chunk: String, outputType: Key<*>) {
    if (ProcessOutputType.isSystem(outputType) || ProcessOutputType.isStderr(outputType)) {
      return
    }

    // Ninja uses carriage returns to do in-place updating. For Make, we make the assumption
    // that each new carriage return line is an independent status update.
    if (isNinja || chunk.startsWith('\r')) {
      // Such chunks count as whole lines, dropping any pending ignore.
      ignoreLine = false
    }
    else {
      if (!chunk.endsWith('\n')) {
        // Only a line's first chunk decides whether it is ignored.
        if (!ignoreLine && lineBuffer.isEmpty()) {
          ignoreLine = !chunk.startsWith('[')
        }
        if (!ignoreLine) {
          lineBuffer.append(chunk)
        }
        else {
          chunkIgnored(chunk)
        }
        return
      }
    }

    // A newline-ended chunk finishes an ignored line, so the flag resets for the next one.
    if (ignoreLine) {
      chunkIgnored(chunk)
      ignoreLine = false
      return
    }

    // With buffered chunks, appending gives the whole line.
    val line = if (lineBuffer.isEmpty()) chunk else lineBuffer.append(chunk)
    val fractionWithMessage = matchLine(line.trim())
    if (fractionWithMessage != null) {
      if (!setToDeterminate) {
        indicator.isIndeterminate = false
        setToDeterminate = true
      }

      indicator.fraction = fractionWithMessage.fraction
      indicator.text2 = fractionWithMessage.message
    }

    lineBuffer.setLength(0)
  }

  /**
   * Receives chunks of lines not used for progress; does nothing unless overridden.
   */
  protected open fun chunkIgnored(chunk: String) {}

  private fun matchLine(line: CharSequence): FractionWithMessage? {
    // The Make form needs the bracket at index 5, as in "[ 42%]", which gives fraction 0.42.
    if (line.length > 5 && line[0] == '[') {
      // [ 42%] This is an update
      if (line[5] == ']') {
        val makeMatchResult = MAKEFILE_PATTERN.matchEntire(line)
        if (makeMatchResult != null) {
          val fraction = StringUtil.parseInt(makeMatchResult.groupValues[1].trim(), -1) / 100.0
          if (fraction != -1.0) {
            return FractionWithMessage(fraction, makeMatchResult.groupValues[2].trim())
          }
        }
      }

      // [1/42] This is an update
      val ninjaMatchResult = NINJA_PATTERN.matchEntire(line)
      if (ninjaMatchResult != null) {
        val n = StringUtil.parseInt(ninjaMatchResult.groupValues[1].trim(), -1)
        val d = StringUtil.parseInt(ninjaMatchResult.groupValues[2].trim(), -1)
        // "[3/12]" gives 3/12 = 0.25; a zero total is rejected so no infinite or NaN fraction is
        // set.
        if (n != -1 && d != -1 && d != 0) {
          return FractionWithMessage((n.toDouble() / d.toDouble()), ninjaMatchResult.groupValues[3].trim())
        }
      }
    }

    return null
  }

  private companion object {
    /** `[ 42%] Building C object ...`: the percentage and the message. */
    val MAKEFILE_PATTERN = Regex("""\[\s*(\d+)%]\s*(.*)""")

    /** `[3/12] Building C object ...`: the steps done, the steps in all and the message. */
    val NINJA_PATTERN = Regex("""\[\s*(\d+)\s*/\s*(\d+)]\s*(.*)""")
  }
}
