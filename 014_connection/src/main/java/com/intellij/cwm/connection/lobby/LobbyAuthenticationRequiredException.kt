/*
 * A LobbyClientException subtype with a message and optional cause, adding no state.
 */
package com.intellij.cwm.connection.lobby

class LobbyAuthenticationRequiredException(message: String?, cause: Throwable? = null) : LobbyClientException(message, cause)
