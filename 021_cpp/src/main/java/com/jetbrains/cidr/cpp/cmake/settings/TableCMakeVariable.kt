package com.jetbrains.cidr.cpp.cmake.settings

import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.Task
import com.intellij.openapi.project.Project
import com.intellij.util.execution.ParametersListUtil
import com.intellij.util.ui.ColumnInfo
import com.jetbrains.cidr.cpp.CMakeBundle
import com.jetbrains.cidr.cpp.cmake.CMakeSettings
import com.jetbrains.cidr.cpp.cmake.model.CMakeCacheFile
import com.jetbrains.cidr.cpp.cmake.model.CMakeCacheFileParser
import com.jetbrains.cidr.cpp.cmake.model.CMakeVariable
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeWorkspace
import javax.swing.JCheckBox
import javax.swing.RowFilter

/**
 * A row of a profile's CMake cache table: the cache variable; whether only the profile's options gave it ([isUser]);
 * its value in the options now and when the page was loaded (null: the options do not set it); whether CMake marks it
 * advanced.
 */
class TableCMakeVariable(
  val variable: CMakeVariable,
  val isUser: Boolean,
  var currentOptionsValue: String?,
  var originalOptionsValue: String?,
  val isAdvanced: Boolean = false,
)

private val MACRO = Regex("\\$[A-Za-z][A-Za-z0-9_]*\\$")

/** Whether a value holds an IDE macro (`$ProjectFileDir$`), which the table shows unexpanded. */
internal val String.containsMacro: Boolean get() = MACRO.containsMatchIn(this)

/** The cache variable a `-DNAME[:TYPE]=VALUE` option sets; null for other options. */
internal fun getVariable(option: String): CMakeVariable? =
  option.takeIf { it.startsWith("-D") }?.let { CMakeCacheFileParser.parseLine(it.substring(2)) }

/** The variable's name. */
class CMakeVariableNameColumnInfo : ColumnInfo<TableCMakeVariable, String>("Name") {
  override fun valueOf(item: TableCMakeVariable): String = item.variable.name
}

/** The variable's value: the options' value if they set it, else the cache's; an edit writes `-DNAME=VALUE` into the options. */
class CMakeVariableValueColumnInfo(private val configurable: CMakeProfileConfigurable) : ColumnInfo<TableCMakeVariable, String>("Value") {
  override fun valueOf(item: TableCMakeVariable): String? = item.currentOptionsValue ?: item.variable.value

  override fun isCellEditable(item: TableCMakeVariable): Boolean = true

  override fun setValue(item: TableCMakeVariable, value: String?) {
    val others = CMakeSettings.getOptionsList(configurable.cmakeOptions).filter { getVariable(it)?.name != item.variable.name }
    configurable.cmakeOptions = ParametersListUtil.join(if (value == null) others else others + "-D${item.variable.name}=$value")
  }
}

/** Hides the advanced variables unless the check box is selected. */
internal class CMakeProfileConfigurableCmakeOptionsTableFilterClosure(private val showAdvanced: JCheckBox) :
  RowFilter<Any?, Int>() {
  override fun include(entry: Entry<out Any?, out Int>): Boolean {
    val model = entry.model as? com.intellij.util.ui.ListTableModel<*> ?: return true
    val row = model.getItem(entry.identifier) as? TableCMakeVariable ?: return true
    return showAdvanced.isSelected || !row.isAdvanced
  }
}

/**
 * Reads the cache of the profile's last generation (CMakeCache.txt in its build directory) off the UI thread: a row for
 * each variable a user may set (not INTERNAL or STATIC), those CMake marks `NAME-ADVANCED` flagged advanced.
 */
abstract class LoadCMakeCacheIntoTableTask(project: Project, private val profileName: String) :
  Task.Backgroundable(project, CMakeBundle.message("cmake.settings.splitter.cache.variables")) {
  private var rows: MutableList<TableCMakeVariable> = mutableListOf()

  override fun run(indicator: ProgressIndicator) {
    val data = CMakeWorkspace.getInstance(project).modelConfigurationData.firstOrNull { it.configName == profileName } ?: return
    if (!data.cacheFile.isFile) return
    val variables = CMakeCacheFile(data.cacheFile, data.cacheFileEncoding).allVariables
    val advanced = variables.filter { it.name.endsWith("-ADVANCED") && it.value == "1" }.map { it.name.removeSuffix("-ADVANCED") }.toSet()
    rows = variables.filter { it.type != "INTERNAL" && it.type != "STATIC" && !it.name.endsWith("-ADVANCED") }
      .sortedBy { it.name }
      .mapTo(mutableListOf()) { TableCMakeVariable(it, false, null, null, it.name in advanced) }
  }

  final override fun onSuccess() = onSuccess(rows)

  abstract fun onSuccess(valuesList: MutableList<TableCMakeVariable>)
}
