/*
 * Lists three kinds of change: created, modified in a dialog, removed.
 */
package com.intellij.database.statistic

internal enum class ModificationType {
  CREATED,
  MODIFIED_IN_DIALOG,
  REMOVED
}
