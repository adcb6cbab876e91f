/*
 * Parses JSON object text into a map of its non-null values. Any parse failure becomes an
 * ExecutionException with a shortened message, taken from the deepest cause in the exception chain
 * that has a message.
 */
package com.jetbrains.cidr.execution.debugger.backend.dap.profile

import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.ToNumberPolicy
import com.intellij.execution.ExecutionException

@Throws(ExecutionException::class)
internal fun parseJson(json: String): Map<String, Any> {
  val parsed: Map<*, *>?
  try {
    // With LONG_OR_DOUBLE, 3 stays a Long and 3.5 a Double, instead of both becoming Double.
    parsed = Gson().newBuilder()
      .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE) // parse integers as Long instead of Double
      .create()
      .fromJson(json, Map::class.java)
  }
  catch (e: Exception) {
    // Any exception, not only a Gson one, is rethrown as ExecutionException. For non-Gson errors
    // the message is passed on as it is.
    val parsingError = extractJsonParsingError(e)
    throw ExecutionException(parsingError)
  }

  // filter out null values
  val result = LinkedHashMap<String, Any>()
  // Empty input parses to null here and yields an empty map.
  if (parsed == null) return result
  for ((k, v) in parsed) {
    // Keys become strings through toString, and entries keep their input order; {"a":1,"b":null}
    // gives {a=1}.
    if (v != null) result[k.toString()] = v
  }
  return result
}

private fun extractJsonParsingError(e: Exception): String? {
  return when (e) {
    is JsonParseException -> {
      var t: Throwable? = e
      var rootCauseMessage = e.message
      // Walks to the end of the cause chain, keeping the last non-null message seen.
      while (t != null) {
        if (t.message != null) rootCauseMessage = t.message
        t = t.cause
      }
      // Cuts the message before Gson's appended troubleshooting reference and trims it, leaving
      // only the parser's own text.
      val i = rootCauseMessage?.indexOf("See https://github.com/google")
      if (rootCauseMessage != null && i != null && i != -1) {
        rootCauseMessage.take(i).trim()
      }
      else {
        rootCauseMessage
      }
    }
    else -> e.message
  }
}
