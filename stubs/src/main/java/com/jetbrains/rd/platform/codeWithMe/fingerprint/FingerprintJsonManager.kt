// Stand-in for the host platform: keeps the last session's fingerprint as JSON in the system folder.
package com.jetbrains.rd.platform.codeWithMe.fingerprint

import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import java.nio.file.Files
import java.nio.file.Path

class FingerprintJsonManager {
  /** The file: session-fingerprint.json in the folder the idea.system.path setting names, else in the temp folder. */
  val sessionFingerprintFile: Path =
    Path.of(System.getProperty("idea.system.path", System.getProperty("java.io.tmpdir"))).resolve("session-fingerprint.json")

  fun writeSessionFingerprint(fingerprint: ClientFingerprint) {
    val json = buildJsonObject {
      put("link", fingerprint.link)
      put("hostName", fingerprint.hostName)
      put("createdAt", fingerprint.createdAt)
    }
    Files.createDirectories(sessionFingerprintFile.parent)
    Files.writeString(sessionFingerprintFile, json.toString())
  }
}
