/*
 * Gives true at once for a trusted project; otherwise shows the untrusted-project dialog and
 * returns the user's answer.
 */
@file:JvmName("GdbServerActionsKt")

package com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets

import com.intellij.ide.IdeBundle
import com.intellij.ide.trustedProjects.TrustedProjects
import com.intellij.ide.trustedProjects.TrustedProjectsDialog
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.cpp.CLionExecutionBundle

/**
 * Because of the short-circuit, the dialog appears only for projects that are not yet trusted.
 */
suspend fun isTrusted(project: Project): Boolean =
  TrustedProjects.isProjectTrusted(project) || TrustedProjectsDialog.confirmLoadingUntrustedProjectAsync(
    project,
    IdeBundle.message("untrusted.project.general.dialog.title"),
    CLionExecutionBundle.message("gdbserver.untrusted.project.dialog.text")
  )
