/*
 * Stops the GDB server that belongs to a debug profile when this inline action fires.
 */
package com.intellij.clion.embedded.execution.debugtargets

import com.intellij.clion.profiles.CLionProfileDataKeys
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.components.service
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.GdbServerService
import org.jetbrains.annotations.NonNls

internal class StopServerInlineAction : AnAction() {
    override fun actionPerformed(e: AnActionEvent) {
        val project = e.project ?: return
        // Both a project and a profile id from the data context are needed; if either is missing
        // the action does nothing.
        val profileId = e.dataContext.getData(CLionProfileDataKeys.PROFILE_ID) ?: return

        project.service<GdbServerService>().stop(profileId)
    }

    companion object {
        const val ACTION_ID: @NonNls String = "DebugProfiles.StopServer.Inline"
    }
}
