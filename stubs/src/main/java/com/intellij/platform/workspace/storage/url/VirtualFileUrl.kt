// Stand-in for the host platform: a file's URL as the workspace model keeps it (the file need not exist).
package com.intellij.platform.workspace.storage.url

interface VirtualFileUrl {
  val url: String
}

/** Gives one URL object a URL. */
class VirtualFileUrlManager {
  private val urls = java.util.concurrent.ConcurrentHashMap<String, VirtualFileUrl>()

  fun getOrCreateFromUrl(uri: String): VirtualFileUrl = urls.computeIfAbsent(uri) { Url(it) }

  private data class Url(override val url: String) : VirtualFileUrl
}
