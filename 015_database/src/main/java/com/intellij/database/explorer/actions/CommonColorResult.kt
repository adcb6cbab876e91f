/*
 * Holds a color id, where null prints as inherited.
 */
package com.intellij.database.explorer.actions

import kotlin.jvm.JvmField

class CommonColorResult(@JvmField val colorId: String?) {
  override fun toString(): String = colorId ?: "(inherited)"
}
