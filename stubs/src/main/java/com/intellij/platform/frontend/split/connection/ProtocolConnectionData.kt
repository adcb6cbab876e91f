// Stand-in for the host platform.
package com.intellij.platform.frontend.split.connection

import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.util.lifetime.Lifetime
import java.net.URI

/** A live connection to a host: its link, its protocol, and the lifetime that ends when the connection does. */
class ProtocolConnectionData(val connectionData: ConnectionData, val protocol: IProtocol, val lifetime: Lifetime)

class ConnectionData(val originalUrl: URI)
