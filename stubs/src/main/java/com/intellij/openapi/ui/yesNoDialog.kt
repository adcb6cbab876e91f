// Stand-in for the host platform: a yes/no question.
@file:JvmName("YesNoDialogKt")
package com.intellij.openapi.ui

import com.intellij.openapi.project.Project

/** Asks the question; true when the answer is yes. */
fun showYesNoDialog(title: String, message: String, project: Project?): Boolean =
  Messages.showYesNoDialog(project, message, title, null) == Messages.YES
