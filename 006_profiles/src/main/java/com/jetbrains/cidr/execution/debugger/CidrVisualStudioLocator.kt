package com.jetbrains.cidr.execution.debugger

import com.intellij.openapi.extensions.ExtensionPointName
import java.nio.file.Path

/** Finds the Visual Studio installation a debug session's toolchain belongs to (registered as `cidr.debugger.visualStudioLocator`). */
interface CidrVisualStudioLocator {
  fun getVisualStudioRoot(debugProcess: CidrDebugProcess): Path?

  companion object {
    @JvmField
    val EP_NAME: ExtensionPointName<CidrVisualStudioLocator> = ExtensionPointName.create("cidr.debugger.visualStudioLocator")

    /** The first root a locator finds, or null. */
    fun getVisualStudioRoot(debugProcess: CidrDebugProcess): Path? = EP_NAME.extensionList.firstNotNullOfOrNull { it.getVisualStudioRoot(debugProcess) }
  }
}
