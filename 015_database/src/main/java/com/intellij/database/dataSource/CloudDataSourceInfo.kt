package com.intellij.database.dataSource

/**
 * What ties a data source to a cloud account: the metadata (account and region) it was found with and the cloud's id of its
 * connection. Kept in the data source's additional properties.
 */
class CloudDataSourceInfo(val cloudInternalMetadata: String, val connectionDataId: String?) {
  companion object {
    const val METADATA_PROPERTY: String = "com.intellij.database.cloud.metadata"
    const val CONNECTION_ID_PROPERTY: String = "com.intellij.database.cloud.connection.id"

    @JvmStatic
    fun getCloudInfo(dataSource: LocalDataSource): CloudDataSourceInfo? {
      val metadata = dataSource.getAdditionalProperty(METADATA_PROPERTY) ?: return null
      return CloudDataSourceInfo(metadata, dataSource.getAdditionalProperty(CONNECTION_ID_PROPERTY))
    }
  }
}
