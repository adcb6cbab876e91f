package com.jetbrains.cidr.cpp.execution

import com.jetbrains.cidr.cpp.cmake.model.CMakeTarget
import com.jetbrains.cidr.ui.InvalidItem
import java.awt.Component
import javax.swing.DefaultListCellRenderer
import javax.swing.Icon
import javax.swing.JList

/**
 * Equality and hashing use only targetName, so items with different text or icon compare equal.
 */
sealed class ExplicitTargetItemBase(
  val targetName: String?,
  val icon: Icon? = null,
  val text: String = targetName ?: "",
) {
  override fun toString() = text

  /**
   * [targetName] is the unique key for any explicit target item;
   * [text] is only used for displaying and does not take part in equality.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (javaClass != other?.javaClass) return false

    other as ExplicitTargetItemBase
    if (targetName != other.targetName) return false

    return true
  }

  override fun hashCode(): Int {
    return targetName?.hashCode() ?: 0
  }
}

/** CMake's `all` target: everything the project builds by default. */
object AllTargetItem : ExplicitTargetItemBase("all", text = "all targets")

/** CMake's `install` target. */
object InstallTargetItem : ExplicitTargetItemBase("install")

/** CMake's `clean` target. */
object CleanTargetItem : ExplicitTargetItemBase("clean")

/** A target given by its name (typed in, or none yet). */
class ExplicitTargetItem(targetName: String?) : ExplicitTargetItemBase(targetName)

/** A project target a task names that the project no longer has. */
data class InvalidPredefinedTargetItem(val predefinedTarget: String) {
  override fun toString(): String = predefinedTarget
}

/**
 * Shows the target items: their text, a project target by its name (with its project when it is another than the
 * helper's), a target that is gone marked so.
 */
internal class Renderer(private val configurationHelper: CMakeBuildConfigurationHelper) : DefaultListCellRenderer() {
  override fun getListCellRendererComponent(list: JList<*>?, value: Any?, index: Int, isSelected: Boolean, cellHasFocus: Boolean): Component {
    val text = when (value) {
      null -> ""
      is ExplicitTargetItemBase -> value.text
      is CMakeTarget -> if (value.projectName == configurationHelper.projectName) value.name else "${value.name} (${value.projectName})"
      is InvalidItem<*> -> "${value.value} (not found)"
      else -> value.toString()
    }
    val component = super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus)
    if (value is ExplicitTargetItemBase) icon = value.icon
    return component
  }
}
