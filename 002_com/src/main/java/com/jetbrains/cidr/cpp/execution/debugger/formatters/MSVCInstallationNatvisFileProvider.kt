/*
 * Supplies Natvis visualizer files from the local Visual Studio installation to the debugger. It
 * acts only for a debug process with Visual Studio search enabled. It lists the system visualizers
 * directory of the installation, adds the files of the per-user directory, and returns every file
 * as an absolute path string.
 */
package com.jetbrains.cidr.cpp.execution.debugger.formatters

import com.jetbrains.cidr.execution.debugger.CidrDebugProcess
import com.jetbrains.cidr.execution.debugger.CidrVisualStudioLocator
import com.jetbrains.cidr.execution.debugger.formatters.natvis.NatvisContext
import com.jetbrains.cidr.execution.debugger.formatters.natvis.NatvisFileProvider
import com.jetbrains.cidr.execution.debugger.formatters.natvis.NatvisSettings
import com.jetbrains.cidr.execution.debugger.formatters.natvis.getVisualStudioSystemVisualizersDir
import com.jetbrains.cidr.execution.debugger.formatters.natvis.getVisualStudioUserVisualizersDir

class MSVCInstallationNatvisFileProvider : NatvisFileProvider {
  override fun getNatvisPaths(context: NatvisContext): List<String> {
    if (context is CidrDebugProcess && NatvisSettings.getInstance().searchInVS) {
      // system visualizers of the Visual Studio installation
      val visualStudioRoot = CidrVisualStudioLocator.getVisualStudioRoot(context) ?: return emptyList()
      // If the system directory is missing, the search returns nothing, so the user visualizers
      // are not read in that case either.
      val visualizersDirVS = getVisualStudioSystemVisualizersDir(visualStudioRoot) ?: return emptyList()
      val foundNatvisFiles = NatvisFileProvider.listNatvisFilesInDirectory(visualizersDirVS).toMutableList()

      // per-user visualizers, if present
      val visualizersDirUser = getVisualStudioUserVisualizersDir(visualStudioRoot)
      if (visualizersDirUser != null) {
        foundNatvisFiles += NatvisFileProvider.listNatvisFilesInDirectory(visualizersDirUser)
      }
      // System files come first in the result, followed by user files.
      return foundNatvisFiles.map { it.toAbsolutePath().toString() }
    }
    return emptyList()
  }
}
