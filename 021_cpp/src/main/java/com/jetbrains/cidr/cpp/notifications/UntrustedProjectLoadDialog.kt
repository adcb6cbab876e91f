@file:JvmName("UntrustedProjectLoadDialog")

package com.jetbrains.cidr.cpp.notifications

import com.intellij.ide.IdeBundle
import com.intellij.ide.trustedProjects.TrustedProjects
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.jetbrains.cidr.cpp.CMakeBundle

/** Whether the project's build scripts may run: a trusted project may; an untrusted one asks, and a yes trusts it. */
fun showUntrustedProjectLoadDialog(project: Project): Boolean {
  if (TrustedProjects.isProjectTrusted(project)) return true
  val trusted = Messages.showYesNoDialog(project, CMakeBundle.message("cmake.untrusted.project.dialog.text"),
                                         IdeBundle.message("untrusted.project.general.dialog.title"), null) == Messages.YES
  if (trusted) TrustedProjects.setProjectTrusted(project, true)
  return trusted
}
