/*
 * Names a count of bytes as a localized unit label for LOB saving.
 */
package com.intellij.database.run.actions

import com.intellij.database.DatabaseBundle

internal class BytesUnit(count: Long) : SaveLobAsAction.Units(count) {
  override fun getName(): String =
    DatabaseBundle.message("export.unit.byte", count)
}
