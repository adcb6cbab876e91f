// Stand-in for the host platform.
@file:JvmName("UriPaths")
package com.intellij.remoteDev.util

import java.net.URI

/** The URI without its path, query and fragment: scheme, host and port only. */
fun URI.trimPath(): String = URI(scheme, userInfo, host, port, null, null, null).toString()
