package com.intellij.cwm.connection.lobby

import com.intellij.openapi.diagnostic.Logger

/**
 * File-level logger, registered under the LobbySessionTokenHandler class name.
 */
private val logger = Logger.getInstance(LobbySessionTokenHandler::class.java)
