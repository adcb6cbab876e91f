package com.intellij.database.cloud.explorer

import com.intellij.database.util.DbUtil
import com.intellij.openapi.diagnostic.Logger
import java.lang.invoke.MethodHandles

private val log = Logger.getInstance(MethodHandles.lookup().lookupClass())

/**
 * Returns fresh connection data whose name differs from every stored connection name.
 */
internal fun CloudDataSourceProvider.createConnectionDataWithUniqueName(): CloudConnectionData {
  val data = createConnectionData()
  // Names come from the storage snapshot at call time, so two unsaved results can still share a
  // name.
  val existingNames = CloudConnectionDataStorage.getInstance().connectionsData.asSequence().map { it.name }.toSet()
  data.name = DbUtil.generateUniqueName(data.name, existingNames)
  return data
}
