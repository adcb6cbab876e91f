/*
 * Describes a program variable by name, kind, direction, type and optional nested fields.
 */
package com.intellij.database.debugger

import com.intellij.database.model.ArgumentDirection
import com.intellij.database.types.DasType

data class SqlVariable(
  val name: String,
  val qname: String,
  val packageName: String?,
  val schemaName: String?,
  val kind: SqlVariableKind,
  val rootKind: SqlVariableKind,
  val direction: ArgumentDirection?,
  val dasType: DasType,
  val fields: List<SqlVariable>? = null
) {
  override fun toString(): String {
    // A null direction leaves its slot empty, e.g. "local x:  " followed by the type
    // specification.
    return "${kind.displayName} $name: ${direction?.code?.let { "$it " } ?: ""} ${dasType.specification}"
  }
}
