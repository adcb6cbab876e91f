package com.intellij.database.run.actions

import com.intellij.database.DatabaseBundle

/**
 * Size label for saved LOB data counted in characters; count fills the message.
 */
class CharsUnit(private val count: Long) : SaveLobAsAction.Units(count) {
  override val name: String
    get() = DatabaseBundle.message("export.unit.char", count)
}
