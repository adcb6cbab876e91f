/*
 * Defines a run configuration that executes SQL, either inline text or a list of files, against
 * one or more stored data sources, each with an optional namespace. The options keep the mode, the
 * text, the file paths and the targets as ids and serialized paths. getTargetPairs and
 * getVirtualFiles resolve these against the project's data-source storage and the local file
 * system, and yield null when any entry fails to resolve. checkConfiguration reports those
 * failures as errors, and getState uses the same resolution to choose a text state for text with
 * one target and a files state for every other case.
 */
package com.intellij.database.console.runConfiguration

import com.intellij.database.DatabaseBundle
import com.intellij.database.console.RemoteConsoleProcessSupport
import com.intellij.database.dataSource.DataSourceStorage
import com.intellij.database.dataSource.LocalDataSource
import com.intellij.database.util.DbSqlUtil
import com.intellij.database.util.DbeTierUtilCore
import com.intellij.database.util.ObjectPath
import com.intellij.database.util.SearchPath
import com.intellij.execution.Executor
import com.intellij.execution.configurations.LocatableConfigurationBase
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.execution.configurations.RuntimeConfigurationError
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.runners.RunConfigurationWithSuppressedDefaultRunAction
import com.intellij.openapi.options.SettingsEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Pair
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.testFramework.LightVirtualFile
import com.intellij.util.PathUtil
import com.intellij.util.containers.JBIterable

class DatabaseScriptRunConfiguration(
  type: DatabaseScriptRunConfigurationType,
  project: Project,
  name: String? = null,
) : LocatableConfigurationBase<DatabaseScriptRunConfigurationOptions>(project, type, name),
    RunConfigurationWithSuppressedDefaultRunAction {
  override fun getOptions(): DatabaseScriptRunConfigurationOptions {
    return super.getOptions() as DatabaseScriptRunConfigurationOptions
  }

  override fun getConfigurationEditor(): SettingsEditor<out RunConfiguration> {
    return DatabaseScriptRunConfigurationSettingsEditor(project) { DatabaseScriptRunConfiguration(factory as DatabaseScriptRunConfigurationType, project) }
  }

  override fun checkConfiguration() {
    super.checkConfiguration()
    val state = options
    // The free-tier check comes first, so on that tier no other error is reported.
    if (DbeTierUtilCore.isFreeTier()) throw RuntimeConfigurationError(DatabaseBundle.message("dialog.message.pro.subscription.is.necessary"))
    if (state.mode == DatabaseScriptRunConfigurationOptions.Mode.TEXT) {
      if (state.text.isNullOrBlank()) throw RuntimeConfigurationError(DatabaseBundle.message("dialog.message.missing.code.to.execute"))
    } else {
      // Null means at least one stored path does not resolve to a file.
      if (getVirtualFiles() == null) throw RuntimeConfigurationError(DatabaseBundle.message("dialog.message.missing.files.to.execute"))
    }
    // Null means some target's data source id is missing from the project storage; an empty list
    // means no targets are configured.
    val pairs = getTargetPairs() ?: throw RuntimeConfigurationError(DatabaseBundle.message("dialog.message.missing.target.data.sources"))
    if (pairs.isEmpty()) throw RuntimeConfigurationError(DatabaseBundle.message("dialog.message.no.configured.target.data.sources"))
  }

  override fun getState(executor: Executor, environment: ExecutionEnvironment): DatabaseScriptRunProfileState? {
    val state = options
    // Here the same cases that checkConfiguration reports return null instead of throwing.
    val targetPairs = getTargetPairs() ?: return null
    if (targetPairs.isEmpty()) return null
    // Text with two or more targets falls through to the files branch, where getVirtualFiles wraps
    // the text in an in-memory file.
    val singleState = targetPairs.singleOrNull()
    val scriptState =
      if (state.mode == DatabaseScriptRunConfigurationOptions.Mode.TEXT && singleState != null) {
        var text = state.text ?: return null
        // A trailing newline is ensured, so "select 1" becomes "select 1\n".
        if (!text.endsWith('\n')) text += "\n"
        DatabaseScriptTextRunProfileState(name, project, singleState.first, SearchPath.of(singleState.second), text)
      }
      else {
        val virtualFiles = getVirtualFiles() ?: return null
        DatabaseScriptFilesRunProfileState(name, project, virtualFiles.toList(), targetPairs, environment)
      }
    // Copies the environment's before-run context onto the new state when the environment carries
    // one.
    RemoteConsoleProcessSupport.BEFORE_RUN_CONTEXT.get(environment)?.let { RemoteConsoleProcessSupport.BEFORE_RUN_CONTEXT.set(scriptState, it) }
    return scriptState
  }

  override fun clone(): DatabaseScriptRunConfiguration {
    return super.clone() as DatabaseScriptRunConfiguration
  }

  private fun getTargetPairs(): List<Pair<LocalDataSource, ObjectPath?>>? {
    val storage = DataSourceStorage.getProjectStorage(project)
    // The result is all or nothing: one missing data source makes the whole result null instead of
    // dropping that target, and a null namespace stays a null ObjectPath.
    return JBIterable.from(options.targets)
      .map {
        val dataSource = storage.getDataSourceById<LocalDataSource>(it.dataSourceId) ?: return@map null
        Pair.create(dataSource, it.namespace?.let { ObjectPath.deserialize(it) })
      }
      .toList()
      .takeIf { !it.contains(null) }
      ?.filterNotNull()
  }

  private fun getVirtualFiles(): JBIterable<VirtualFile>? {
    val state = options
    if (state.mode == DatabaseScriptRunConfigurationOptions.Mode.TEXT) {
      // Null text yields an empty, non-null iterable.
      val text = state.text ?: return JBIterable.empty()
      val storage = DataSourceStorage.getProjectStorage(project)
      // The dialect comes from the first target whose data source resolves; first() throws if no
      // target resolves.
      val dataSource = state.targets.asSequence().mapNotNull { storage.getDataSourceById(it.dataSourceId) }.first()
      val virtualFile = LightVirtualFile(name, DbSqlUtil.getSqlDialect(dataSource), text)
      return JBIterable.of(virtualFile)
    }
    // As in getTargetPairs, one unresolved path makes the whole result null.
    return JBIterable.from(state.files)
      .map<VirtualFile> { LocalFileSystem.getInstance().findFileByPath(it) }
      .collect()
      .takeIf { !it.contains(null) }
  }

  /**
   * True while the name still equals the name suggestedName computes now, including when both are
   * null.
   */
  override fun isGeneratedName(): Boolean = name == suggestedName()

  override fun suggestedName(): String? {
    // Text mode gets no suggested name.
    if (options.mode != DatabaseScriptRunConfigurationOptions.Mode.FILE) return null
    val files = options.files
    // With files a.sql, b.sql and c.sql, the bundle message receives "a.sql" and 2.
    return when (files.size) {
      0 -> null
      1 -> PathUtil.getFileName(files[0])
      else -> DatabaseBundle.message("sql.run.configuration.few.files.to.run.default.name", PathUtil.getFileName(files[0]), files.size - 1)
    }
  }
}
