/*
 * Lobby client error raised when the requested session cannot be found.
 */
package com.intellij.cwm.connection.lobby

internal class LobbySessionNotFoundException(message: String?, cause: Throwable? = null) : LobbyClientException(message, cause)
