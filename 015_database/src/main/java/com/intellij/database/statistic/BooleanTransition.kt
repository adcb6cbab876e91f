package com.intellij.database.statistic

/** How an option of a selection changed, logged as an enum field. */
internal enum class BooleanTransition {
  STAYS_OFF,
  TURNED_ON,
  TURNED_OFF,
  STAYS_ON;

  companion object {
    fun of(old: Boolean, new: Boolean): BooleanTransition = when {
      !old && !new -> STAYS_OFF
      !old -> TURNED_ON
      !new -> TURNED_OFF
      else -> STAYS_ON
    }
  }
}
