package com.intellij.database.cloud.jba

import com.intellij.openapi.util.NlsSafe

/**
 * Represents a result of the attempt to update the data source templates.
 */
sealed class DatabaseCloudUpdateResult {
  /**
   * If update of data source templates has been successful.
   *
   * @param serverVersion template file version
   * @param data collection of the updated data
   */
  class Success<T>(
    val serverVersion: String,
    val data: Collection<T>
  ) : DatabaseCloudUpdateResult()

  /**
   * There is no template file on the server.
   */
  object NoFileOnServer : DatabaseCloudUpdateResult()

  /**
   * The absence of the template file is treated as success, all data templates have to be deleted
   */
  object FileDeletedFromServer : DatabaseCloudUpdateResult()

  /**
   * There were an error during the template update process.
   *
   * @param message human-readable message that describes the error
   */
  data class Error(@NlsSafe val message: String) : DatabaseCloudUpdateResult()
}
