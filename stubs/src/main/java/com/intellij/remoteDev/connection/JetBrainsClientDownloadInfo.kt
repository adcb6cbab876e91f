// Stand-in for the host platform.
package com.intellij.remoteDev.connection

import com.intellij.openapi.util.BuildNumber

/** What a host says about the client it needs: its own build number. */
class JetBrainsClientDownloadInfo(val hostBuildNumber: BuildNumber)
