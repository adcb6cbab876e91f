/*
 * Helpers for the mod model. The two new extensions create an element from its family, set the
 * name for naming families, then run the init block. findReferencingForeignKeys scans the tables
 * of each schema in the schema's parent family and keeps foreign keys that refsTo matches to this
 * table.
 */
package com.intellij.database.model

import com.intellij.database.model.basic.BasicForeignKey
import com.intellij.database.model.basic.BasicModElement
import com.intellij.database.model.basic.BasicModNamedElement
import com.intellij.database.model.basic.BasicTable
import com.intellij.database.model.families.ModFamily
import com.intellij.database.model.families.ModNamingFamily
import com.intellij.util.asSafely
import com.intellij.util.containers.JBIterable

inline fun <reified E : BasicModElement> ModFamily<E>.new(init : E.() -> Unit) : E {
  val element = createNewOne()
  element.init()
  return element
}

inline fun <reified E : BasicModNamedElement> ModNamingFamily<E>.new(name : String, init : E.() -> Unit): E {
  val element = createNewOne()
  // The name is set before init, so the block can read or overwrite it.
  element.name = name
  element.init()
  return element
}

fun BasicTable.findReferencingForeignKeys(): JBIterable<BasicForeignKey> {
  // A table without a schema has no referencing keys.
  val schema = schema ?: return JBIterable.empty()

  // without a parent family only the table's own schema is searched
  val schemata = schema.parentFamily ?: setOf(schema)

  return JBIterable.from(schemata)
    .flatten { it.familyOf(ObjectKind.TABLE) }
    .filter(BasicTable::class.java)
    .flatten { it.foreignKeys }
    .filter { it.refsTo(this) }
}

fun BasicForeignKey.refsTo(table: BasicTable): Boolean {
  // A key whose owner is not a BasicTable never matches.
  val fkTable = this.table.asSafely<BasicTable>() ?: return false
  val schemaName = refSchemaName
  // Without an explicit referenced schema name, the key must sit in the target's own schema.
  if (schemaName == null && fkTable.schema != table.schema) return false
  if (schemaName != null && schemaName != table.schemaName) return false
  // Matching ends with the referenced table name equalling the target's name.
  return refTableName == table.name
}
