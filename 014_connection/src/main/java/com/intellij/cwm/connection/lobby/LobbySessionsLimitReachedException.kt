package com.intellij.cwm.connection.lobby

/**
 * The lobby refused a new session because the maximum number of concurrent sessions is open; the limit, when it
 * said it.
 */
class LobbySessionsLimitReachedException(message: String?, val sessionsLimit: Int?) : LobbyClientException(message)
