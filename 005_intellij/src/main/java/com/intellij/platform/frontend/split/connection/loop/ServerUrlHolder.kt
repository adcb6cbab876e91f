/*
 * Holds a server URL as a ConnectionTarget.
 */
package com.intellij.platform.frontend.split.connection.loop

import java.net.URI

private class ServerUrlHolder(val url: URI) : ConnectionTarget
