/*
 * A no-argument function object returning the wrapped class's name.
 */
package com.intellij.database.model.migration

internal class DbMigrationOptionsServiceGetOptionsStateStringClosure(private val receiver: Class<*>) : () -> String {
  override fun invoke(): String = receiver.name
}
