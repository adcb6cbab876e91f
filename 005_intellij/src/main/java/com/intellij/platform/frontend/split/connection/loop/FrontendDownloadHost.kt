/*
 * Downloads and launches a separate frontend process behind a cancellable modal progress dialog,
 * using the URL, download info and build numbers stored here. Failures other than cancellation
 * become a terminal connection state.
 */
package com.intellij.platform.frontend.split.connection.loop

import com.intellij.openapi.diagnostic.thisLogger
import com.intellij.openapi.util.BuildNumber
import com.intellij.platform.frontend.split.connection.ConnectionCode
import com.intellij.platform.frontend.split.connection.state.ClientConnectionStateService
import com.intellij.platform.ide.progress.ModalTaskOwner
import com.intellij.platform.ide.progress.TaskCancellation
import com.intellij.platform.ide.progress.withModalProgress
import com.intellij.remoteDev.RemoteDevUtilBundle
import com.intellij.remoteDev.connection.JetBrainsClientDownloadInfo
import com.jetbrains.thinclient.PlatformFrontendSplitBundle
import java.net.URI
import java.util.concurrent.CancellationException

internal class FrontendDownloadHost(
  internal val url: URI,
  internal val downloadInfo: JetBrainsClientDownloadInfo,
  val requiredBuildNumber: BuildNumber,
  val actualBuildNumber: BuildNumber,
) : ConnectionFlow {

  override val connectionName: String = "Separate Process"

  override suspend fun start() {
    try {
      withModalProgress(ModalTaskOwner.guess(), RemoteDevUtilBundle.message("launcher.get.client.info"), TaskCancellation.cancellable()) {
        // Hands over this host so the download step can read its URL, download info and build
        // numbers.
        FrontendDownloadAndLaunch(this@FrontendDownloadHost).run()
      }
    }
    catch (e: CancellationException) {
      LOG.info("Downloading a new client was cancelled. Rethrow")
      throw e
    } catch (e: Throwable) {
      LOG.error("Unexpected exception", e)
      ClientConnectionStateService.setTerminalState(ConnectionCode.UNEXPECTED_ERROR.value, PlatformFrontendSplitBundle.message("connection.error.failed.download.new.client"))
      return
    }
  }

  companion object {
    private val LOG = thisLogger()
  }
}
