// Stand-in for the host platform's client downloader: "downloads" clients from a local folder and starts them as child processes.
package com.intellij.remoteDev.downloader

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.util.BuildNumber
import com.intellij.remoteDev.connection.JetBrainsClientDownloadInfo
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.FileNotFoundException
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardCopyOption

/** A client on disk: its folder, with the start script bin/client. */
class FrontendInstallation(val home: Path)

object CodeWithMeClientDownloader {
  /** The setting naming the folder clients are "downloaded" from: one sub-folder per build number. */
  const val DOWNLOAD_FOLDER_SETTING = "idea.client.download.folder"
  private val productCode = Regex("^[A-Z]+-")

  /** Builds match when their numbers without the product code are equal. */
  @JvmStatic
  fun versionsMatch(hostBuildNumber: BuildNumber, clientBuildNumber: BuildNumber): Boolean =
    hostBuildNumber.asString().replace(productCode, "") == clientBuildNumber.asString().replace(productCode, "")

  /** Copies the client for the host's build from the download folder into the temp folder. */
  suspend fun downloadFrontendAndJdk(downloadInfo: JetBrainsClientDownloadInfo): FrontendInstallation = withContext(Dispatchers.IO) {
    val build = downloadInfo.hostBuildNumber.asString()
    val folder = System.getProperty(DOWNLOAD_FOLDER_SETTING) ?: throw FileNotFoundException("No client download folder: the $DOWNLOAD_FOLDER_SETTING setting is not set")
    val source = Path.of(folder, build)
    if (!Files.isDirectory(source)) throw FileNotFoundException("No client for build $build in $folder")
    val target = Path.of(System.getProperty("java.io.tmpdir"), "frontend-clients", build)
    Files.walk(source).use { paths ->
      for (path in paths) {
        val copy = target.resolve(source.relativize(path).toString())
        if (Files.isDirectory(path)) Files.createDirectories(copy)
        else Files.copy(path, copy, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES)
      }
    }
    FrontendInstallation(target)
  }

  /**
   * Starts the client's bin/client with "thinClient", the join link and the extra arguments, its output going to
   * client.log in its folder. The returned lifetime ends when the process exits; the process is stopped when [lifetime] ends.
   */
  fun runFrontendProcess(lifetime: Lifetime, url: String, installation: FrontendInstallation, extraArguments: List<String> = emptyList()): Lifetime {
    val command = listOf(installation.home.resolve("bin/client").toString(), "thinClient", url) + extraArguments
    val process = ProcessBuilder(command)
      .directory(installation.home.toFile())
      .redirectErrorStream(true)
      .redirectOutput(installation.home.resolve("client.log").toFile())
      .start()
    Logger.getInstance(CodeWithMeClientDownloader::class.java).info("Started client process ${process.pid()}: ${command.joinToString(" ")}")
    lifetime.onTermination { process.destroy() }
    val processLifetime = LifetimeDefinition()
    process.onExit().thenRun { processLifetime.terminate() }
    return processLifetime
  }
}
