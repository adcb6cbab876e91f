package com.intellij.database.dataSource

import java.util.function.Consumer

/** Helpers of the parameters of authentication providers. */
object DatabaseAuthParameterBuilderHelper {
  /** Gives the values a text parameter may take for a data source, reporting a failure to the consumer. */
  fun interface CompletionProvider {
    fun getItems(point: DatabaseConnectionPoint, onError: Consumer<String?>): List<String>
  }
}
