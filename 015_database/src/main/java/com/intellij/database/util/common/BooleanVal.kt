package com.intellij.database.util.common

/** A boolean read when needed. */
interface BooleanVal {
  val value: Boolean
}

/** A boolean that can be changed. */
interface BooleanVar : BooleanVal {
  override var value: Boolean
}

/** A boolean kept in the object. */
class BooleanHolder(override var value: Boolean) : BooleanVar

object BooleanTrueVal : BooleanVal {
  override val value: Boolean get() = true
}

object BooleanFalseVal : BooleanVal {
  override val value: Boolean get() = false
}
