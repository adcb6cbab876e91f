/*
 * Downloads the frontend and JDK described by the host's download info, then launches that
 * installation against the host URL and returns the resulting lifetime.
 */
package com.intellij.platform.frontend.split.connection.loop

import com.intellij.remoteDev.downloader.CodeWithMeClientDownloader
import com.jetbrains.rd.util.lifetime.Lifetime

internal class FrontendDownloadAndLaunch(private val host: FrontendDownloadHost) {
  suspend fun run(): Lifetime {
    val downloadInfo = host.downloadInfo
    val frontendInstallation = CodeWithMeClientDownloader.downloadFrontendAndJdk(
      downloadInfo,
    )
    // Eternal never terminates, so no caller scope bounds the lifetime given to the launched
    // process.
    val lifetime = Lifetime.Eternal
    // The last parameter of runFrontendProcess keeps its default value.
    return CodeWithMeClientDownloader.runFrontendProcess(lifetime, host.url.toString(), frontendInstallation)
  }
}
