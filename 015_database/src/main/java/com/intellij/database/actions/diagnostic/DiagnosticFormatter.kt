package com.intellij.database.actions.diagnostic

import java.io.PrintWriter
import java.io.StringWriter
import java.time.Instant
import java.util.logging.Formatter
import java.util.logging.LogRecord

/** One line a record of the diagnostic refresh's log: time, level, message, and the stack of a throwable. */
internal object DiagnosticFormatter : Formatter() {
  override fun format(record: LogRecord): String {
    val sb = StringBuilder()
    sb.append(Instant.ofEpochMilli(record.millis)).append(' ').append(record.level).append(' ').append(formatMessage(record)).append('\n')
    record.thrown?.let { t -> StringWriter().also { t.printStackTrace(PrintWriter(it)) }.let { sb.append(it) } }
    return sb.toString()
  }
}
