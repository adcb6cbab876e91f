/*
 * Outcome of a send: success with the server version, rejection, or an error message.
 */
package com.intellij.database.cloud.jba

import com.intellij.openapi.util.NlsSafe

sealed class DatabaseCloudSendResult {
  data class Success(val serverVersion: String) : DatabaseCloudSendResult()
  object Rejected : DatabaseCloudSendResult()
  data class Error(@NlsSafe val message: String) : DatabaseCloudSendResult()
}
