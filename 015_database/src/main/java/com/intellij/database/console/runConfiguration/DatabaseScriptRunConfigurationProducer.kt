/*
 * Builds database script run configurations from the current selection. Selected script files
 * become the file list, and selected database elements become targets, each a data source id with
 * an optional serialized namespace path. Files and elements are read from the data context, with
 * arrays taking priority over single items, and are filtered before use. The same helpers serve
 * creation, the canCreate checks and matching against existing configurations. When looking for an
 * existing match, the run manager's selected configuration is tried first.
 */
package com.intellij.database.console.runConfiguration

import com.intellij.database.console.runConfiguration.DatabaseScriptRunConfigurationOptions.Mode
import com.intellij.database.console.runConfiguration.DatabaseScriptRunConfigurationOptions.Target
import com.intellij.database.model.DasObject
import com.intellij.database.psi.DbDataSource
import com.intellij.database.psi.DbElement
import com.intellij.database.psi.DbNamespace
import com.intellij.database.util.DasUtil
import com.intellij.database.util.DbImplUtil
import com.intellij.database.util.ObjectPaths
import com.intellij.database.vfs.DbVFSUtils
import com.intellij.execution.RunManager
import com.intellij.execution.RunnerAndConfigurationSettings
import com.intellij.execution.actions.ConfigurationContext
import com.intellij.execution.actions.ConfigurationFromContext
import com.intellij.execution.actions.LazyRunConfigurationProducer
import com.intellij.execution.configurations.ConfigurationFactory
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.LangDataKeys
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Ref
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.util.containers.JBIterable

class DatabaseScriptRunConfigurationProducer: LazyRunConfigurationProducer<DatabaseScriptRunConfiguration>() {
  override fun getConfigurationFactory(): ConfigurationFactory {
    return DatabaseScriptRunConfigurationType.getInstance().configurationFactories[0]
  }

  override fun createConfigurationFromContext(context: ConfigurationContext): ConfigurationFromContext? {
    return super.createConfigurationFromContext(context)?.also {
      // Configurations produced from a context are set to open their settings before the first
      // run.
      it.configurationSettings.isEditBeforeRun = true
    }
  }

  /**
   * Switches the options to FILE mode with the selected paths and targets. Returns false without
   * touching the configuration only when no usable script file is selected. An empty target list
   * does not block setup, though canCreate requires a target.
   */
  override fun setupConfigurationFromContext(configuration: DatabaseScriptRunConfiguration, context: ConfigurationContext, sourceElement: Ref<PsiElement>): Boolean {
    val psiFile = sourceElement.get()?.containingFile
    val files = getSelectedFiles(context.project, getVirtualFilesFromContext(context)) ?: return false
    val targets = getSelectedTargets(getPsiElements(context))
    configuration.options.let {
      it.mode = Mode.FILE
      it.files = files.toMutableList()
      it.targets = targets.toMutableList()
    }
    configuration.setGeneratedName()
    // The containing file, when there is one, replaces the selected element as the configuration's
    // source element.
    psiFile?.let { sourceElement.set(it) }
    return true
  }

  fun canCreate(context: ConfigurationContext): Boolean {
    return canCreate(context.project, getVirtualFilesFromContext(context), getPsiElements(context))
  }

  /**
   * Needs at least one script file and at least one target. A null file list from getSelectedFiles
   * fails the check just like an empty one.
   */
  fun canCreate(project: Project?, virtualFiles: List<VirtualFile>?, psiElements: List<PsiElement>?): Boolean {
    val files = getSelectedFiles(project, virtualFiles)
    return !files.isNullOrEmpty() && getSelectedTargets(psiElements).isNotEmpty()
  }

  private fun getVirtualFilesFromContext(context: ConfigurationContext): List<VirtualFile>? {
    // When an array is present, its non-DDL files are returned even if none remain, with no
    // fallback to the single file. A lone DDL file falls through to null.
    LangDataKeys.VIRTUAL_FILE_ARRAY.getData(context.dataContext)?.let { return it.filter { vf -> !DbVFSUtils.isDdlVirtualFile(vf) } }
    CommonDataKeys.VIRTUAL_FILE.getData(context.dataContext)?.let { if (!DbVFSUtils.isDdlVirtualFile(it)) return listOf(it) }
    return null
  }

  /**
   * Keeps script files that are not consoles and maps them to paths. Returns null for null input,
   * and for an empty result. For example, a script file plus a console file gives one path, and a
   * console file alone gives null.
   */
  private fun getSelectedFiles(project: Project?, virtualFiles: List<VirtualFile>?): List<String>? {
    if (virtualFiles == null) return null
    return virtualFiles
      .filter { vf -> DbImplUtil.isScriptFile(project, vf) && !DbVFSUtils.isConsoleFile(vf) }
      .map { it.path }
      .ifEmpty { null }
  }

  /**
   * Returns the element array when present, otherwise a single element wrapped in a list,
   * otherwise null.
   */
  private fun getPsiElements(context: ConfigurationContext): List<PsiElement>? {
    LangDataKeys.PSI_ELEMENT_ARRAY.getData(context.dataContext)?.asList()?.let { return it }
    CommonDataKeys.PSI_ELEMENT.getData(context.dataContext)?.let { return listOf(it) }
    return null
  }

  // Each selected element is reduced to its data source or enclosing namespace.
  private fun getSelectedTargets(psi: List<PsiElement>?) =
    JBIterable.from(psi).filter(DbElement::class.java)
      .filterMap { e: DbElement -> if (e is DbDataSource) e else DasUtil.getParentOfClass(e, DbNamespace::class.java, false) }
      .map(::asTarget)

  /**
   * A data source yields a target with a null namespace. Any other element is cast to DasObject,
   * and its object path is serialized as the namespace.
   */
  private fun asTarget(e: DbElement): Target {
    val dataSource = e.dataSource
    val path = ObjectPaths.of(if (e == dataSource) null else e as DasObject)
    return Target(dataSource.uniqueId, path?.serialize())
  }

  override fun isConfigurationFromContext(configuration: DatabaseScriptRunConfiguration, context: ConfigurationContext): Boolean {
    val options = configuration.options
    val files = getSelectedFiles(context.project, getVirtualFilesFromContext(context)) ?: return false
    val targets = getSelectedTargets(getPsiElements(context)).toList()
    // Matching needs FILE mode and the same file paths in any order. If the selection has no
    // targets, any stored targets match. For example, stored files [a, b] with a selection of [b,
    // a] and no database element match.
    return options.mode == Mode.FILE && files.size == options.files.size && files.containsAll(options.files)
           && (targets.isEmpty() || targets.size == options.targets.size && targets.containsAll(options.targets))
  }

  override fun findExistingConfiguration(context: ConfigurationContext): RunnerAndConfigurationSettings? {
    // The selected configuration is reused only when it is a database script configuration
    // matching this context. Otherwise the default search runs.
    return RunManager.getInstance(context.project).selectedConfiguration?.takeIf {
      (it.configuration as? DatabaseScriptRunConfiguration)?.let { configuration -> isConfigurationFromContext(configuration, context) } == true
    } ?: super.findExistingConfiguration(context)
  }
}
