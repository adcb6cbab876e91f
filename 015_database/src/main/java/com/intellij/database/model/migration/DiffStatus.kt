/*
 * Classifies how an element or property differs between the origin and target sides.
 */
package com.intellij.database.model.migration

enum class DiffStatus {
  SAME, ADDED, DELETED, MODIFIED
}
