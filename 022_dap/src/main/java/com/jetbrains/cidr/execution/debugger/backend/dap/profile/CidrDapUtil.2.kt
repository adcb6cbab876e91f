package com.jetbrains.cidr.execution.debugger.backend.dap.profile

import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.ToNumberPolicy
import com.intellij.execution.ExecutionException

/**
 * Any Gson failure is rethrown as ExecutionException. JSON null values are dropped, so callers
 * never see null map values.
 */
@Throws(ExecutionException::class)
fun parseJson(json: String): Map<String, Any> {
  val parsed =
    try {
      Gson()
        .newBuilder()
        .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
        .create()
        .fromJson(json, MutableMap::class.java)
    } catch (e: Exception) {
      throw ExecutionException(e.extractJsonParsingError())
    }

  return mutableMapOf<String, Any>().apply {
    // Input "null" or empty text makes Gson return null, which yields an empty map.
    parsed?.forEach { entry ->
      val value = entry.value ?: return@forEach
      put(entry.key.toString(), value)
    }
  }
}

private fun Exception.extractJsonParsingError() =
  when (this) {
    is JsonParseException -> {
      // The deepest cause with a message wins, since Gson wraps the underlying reader error.
      var causeMessage = message
      var cause = getCause()
      while (cause != null) {
        cause.message?.let { causeMessage = it }
        cause = cause.getCause()
      }
      causeMessage?.let {
        // Drops the trailing troubleshooting link so the user sees only the parse error.
        val index = it.indexOf("See https://github.com/google")
        if (index != -1) {
          it.substring(0, index).trim()
        } else {
          it
        }
      }
    }
    else -> message
  }
