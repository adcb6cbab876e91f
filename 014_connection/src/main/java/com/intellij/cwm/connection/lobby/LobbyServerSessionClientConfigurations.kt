package com.intellij.cwm.connection.lobby

/**
 * The configuration of a client of one session: its base URL is the session's URL.
 */
interface LobbyServerSessionClientConfigurations : LobbyServerClientConfiguration
