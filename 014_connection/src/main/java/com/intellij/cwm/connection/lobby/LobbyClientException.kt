/*
 * Sealed base exception, so its subclasses must live in this package and module.
 */
package com.intellij.cwm.connection.lobby

sealed class LobbyClientException(message: String?, cause: Throwable? = null) : Exception(message, cause)
