package com.intellij.database.model.migration

import com.intellij.database.model.basic.BasicElement

/** Which elements a schema diff shows, set by whoever opens it under the diff settings' `DB_DIFF_FILTER`. */
fun interface DbDiffElementFilter {
  fun filter(element: BasicElement): Boolean
}
