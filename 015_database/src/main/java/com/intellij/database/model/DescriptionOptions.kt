package com.intellij.database.model

/**
 * What a model's description tells: the surrogate names, ids and positions of objects, their levels of introspection and of details,
 * the properties that have their default values, and the families of an object sorted by kind (else in the object's order).
 */
data class DescriptionOptions(
  val withSurrogates: Boolean,
  val withLevels: Boolean,
  val withDefaults: Boolean,
  val ordered: Boolean,
) {
  companion object {
    @JvmField
    val EMPTY = DescriptionOptions(false, false, false, false)
  }
}
