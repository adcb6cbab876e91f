/*
 * Base column for live watch tables: each cell's value is the row item itself, and subclasses
 * render its text.
 */
package com.intellij.clion.embedded.execution.debugtargets.live

import com.intellij.util.ui.ColumnInfo

import org.jetbrains.annotations.PropertyKey

abstract class LiveWatchesColumnInfo(@param:PropertyKey(resourceBundle = "messages.EmbeddedBundle") nameKey: String) : ColumnInfo<LiveWatchesItem, LiveWatchesItem>(nameKey) {

  override fun valueOf(item: LiveWatchesItem): LiveWatchesItem {
    return item
  }

  /**
   * Subclasses supply the displayed text.
   */
  abstract fun getText(variable: LiveWatchesItem): String
  }
