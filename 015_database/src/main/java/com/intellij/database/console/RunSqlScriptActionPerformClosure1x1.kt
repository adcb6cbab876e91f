package com.intellij.database.console

import com.intellij.database.dataSource.LocalDataSource
import com.intellij.database.datagrid.DataAuditors.PrintingAdapter
import com.intellij.database.util.ObjectPath
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.Task
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Pair
import com.intellij.openapi.util.Ref
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.containers.JBIterable
import java.util.concurrent.atomic.AtomicReference

/** The background task of a script run: runs the files on the targets, its indicator kept for the run console's stop. */
internal class RunSqlScriptActionPerformClosure1x1(
  project: Project,
  taskName: String,
  private val indicatorRef: AtomicReference<ProgressIndicator>,
  private val files: JBIterable<VirtualFile>,
  private val targets: List<Pair<LocalDataSource, ObjectPath?>>,
  private val reporter: Ref<PrintingAdapter>,
) : Task.Backgroundable(project, taskName, true) {
  override fun run(indicator: ProgressIndicator) {
    indicatorRef.set(indicator)
    try {
      RunSqlScriptAction.performImpl(project, files, targets, reporter.get(), indicator)
    }
    finally {
      indicatorRef.compareAndSet(indicator, null)
    }
  }
}
