package com.intellij.database.run.actions

import com.intellij.database.DatabaseBundle
import com.intellij.ide.actions.RevealFileAction
import com.intellij.openapi.client.ClientSystemInfo
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.SystemInfo
import java.net.URL
import java.nio.file.Path
import kotlin.io.path.notExists

class LocalFileUrlResolver : URLResolver {
  /**
   * Drive letter, colon and backslash, then backslash-separated names free of reserved characters.
   */
  private val windowsPathRegex = Regex("""^[a-zA-Z]:\\(?:[^\\:*?"<>|\r\n]+\\)*[^\\:*?"<>|\r\n]*$""")
  private val unixPathRegex = Regex("""^/(?:[^/:*?"<>|\r\n]+/)*[^/:*?"<>|\r\n]*$""")
  override fun tryParseUrl(value: String?): URL? {
    val urlStr = value ?: return null
    val modifiedUrl = if (!urlStr.contains("://") && looksLikeLocalFilePath(urlStr)) "file:///$urlStr"
    else urlStr
    val url = DataGridUrlNavigationActionHelper.buildUrlIfValid(modifiedUrl) ?: return null
    // Other protocols and file URLs that name a host are rejected.
    if (url.protocol != "file" || url.host.isEmpty().not()) return null
    return url
  }

  private fun looksLikeLocalFilePath(urlString: String): Boolean {
    return when {
      // Mac clients and Unix systems use the slash pattern; systems other than these and Windows
      // match nothing.
      ClientSystemInfo.isMac() || SystemInfo.isUnix ->
        unixPathRegex.matches(urlString)
      SystemInfo.isWindows ->
        windowsPathRegex.matches(urlString)
      else -> false
    }
  }

  override fun navigateUrl(url: URL, project: Project) {
    val rawPath = url.path
    val path = Path.of(
      if (SystemInfo.isWindows && Regex("""^/[a-zA-Z]:.*""").matches(rawPath)) rawPath.substring(1) else rawPath
    )
    if (path.notExists()) {
      val s = DatabaseBundle.message("notification.content.url.file.not.exist", path.toAbsolutePath())
      showNotification(s, project)
      return
    }
    RevealFileAction.openFile(path)
  }
}
