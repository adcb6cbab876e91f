package com.intellij.platform.frontend.split.connection.loop

import java.net.URI

/**
 * A request to the connection loop, handled in the order it was sent.
 */
internal sealed interface ConnectionEvent

internal object DisconnectRequest : ConnectionEvent

internal class NewConnectionRequest(val url: URI) : ConnectionEvent
