/*
 * Overrides all three handler operations with empty bodies, so no statement runs and the consumer
 * is never called.
 */
package com.intellij.database.actions

import com.intellij.database.dataSource.DatabaseConnection

object DbmsOutputHandlerStub : DbmsOutputHandler() {
  override fun enable(connection: DatabaseConnection, buf: Int) {}



  override fun disable(connection: DatabaseConnection) {}



  override fun processOutput(connection: DatabaseConnection, consumer: (String) -> Unit) {}


}
