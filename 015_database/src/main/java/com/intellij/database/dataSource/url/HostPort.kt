package com.intellij.database.dataSource.url

/**
 * A server's host and port, as a connection URL or an SSH tunnel's local end names them.
 */
data class HostPort(val host: String, val port: String) {
  constructor(host: String, port: Int) : this(host, port.toString())
}
