package com.intellij.database.util.common

import java.time.DateTimeException
import java.time.ZoneId

/** The zone of an id such as `Europe/Berlin` or `+02:00`, or null when the text names none. */
fun zoneIdOrNull(id: String?): ZoneId? =
  if (id.isNullOrBlank()) null
  else try {
    ZoneId.of(id.trim())
  }
  catch (e: DateTimeException) {
    null
  }
