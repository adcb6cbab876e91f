// Stand-in for the host platform.
package com.intellij.platform.frontend.split.connection.link

import java.net.URI

/** What a connection flow starts from: the user's name and the join link. */
data class ConnectionFlowArguments(val userName: String, val url: URI)
