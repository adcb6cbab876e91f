/*
 * Passes a launched job to DbStructureEditorActions.report for the event, returning it.
 */
@file:JvmName("DbCreateObjectActionKt")

package com.intellij.database.schemaEditor.ui

import com.intellij.openapi.actionSystem.AnActionEvent
import kotlinx.coroutines.Job

fun Job.reportTo(e: AnActionEvent): Job = also {
  DbStructureEditorActions.report(e, it)
}
