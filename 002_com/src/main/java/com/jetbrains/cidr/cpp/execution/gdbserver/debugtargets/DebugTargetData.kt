/*
 * Bundles the settings for one debug target: its display name, an identifier of any type, the
 * binary to debug, a millisecond warm-up value, session and custom-script flags, and connection
 * script lines. The companion builds three shared status icons from one controller icon.
 */
package com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets

import com.intellij.icons.AllIcons
import com.intellij.ui.IconManager
import com.intellij.util.ui.JBUI
import icons.ClionExecutionIcons
import java.io.File

/**
 * As a data class, equality and hashCode cover all eight constructor properties, including the
 * File and both script lists.
 */
data class DebugTargetData(val name: String,
                           val debugTargetUniqueId: Any,
                           val binaryFile: File,
                           val warmUpMs: Int,
                           val persistentSession: Boolean,
                           val useConnectionCustomScript: Boolean,
                           val connectionScript: List<String>,
                           val liveWatchesConnectionScript: List<String>?) {

  companion object {
    /**
     * Companion values are created once and shared by every instance.
     */
    val debugTargetRunningIcon = IconManager.getInstance().withIconBadge(ClionExecutionIcons.DebugTargetController, JBUI.CurrentTheme.IconBadge.SUCCESS)
    val debugTargetFailedIcon = IconManager.getInstance().withIconBadge(ClionExecutionIcons.DebugTargetController, JBUI.CurrentTheme.IconBadge.WARNING)
    val debugTargetBrokenIcon = IconManager.getInstance().createLayered(ClionExecutionIcons.DebugTargetController, AllIcons.RunConfigurations.InvalidConfigurationLayer)
  }
}
