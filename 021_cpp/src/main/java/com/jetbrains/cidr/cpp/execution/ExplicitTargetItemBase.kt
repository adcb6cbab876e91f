package com.jetbrains.cidr.cpp.execution

import javax.swing.Icon

/**
 * Equality and hashing use only targetName, so items with different text or icon compare equal.
 */
sealed class ExplicitTargetItemBase(
  val targetName: String?,
  val icon: Icon? = null,
  val text: String = targetName ?: "",
) {
  override fun toString() = text

  /**
   * [targetName] is the unique key for any explicit target item;
   * [text] is only used for displaying and does not take part in equality.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (javaClass != other?.javaClass) return false

    other as ExplicitTargetItemBase
    if (targetName != other.targetName) return false

    return true
  }

  override fun hashCode(): Int {
    return targetName?.hashCode() ?: 0
  }
}
