/*
 * A checkbox tree node that holds a display label, an optional icon and an optional saved
 * three-state checkbox state.
 */
package com.intellij.database.console.migration.view

import com.intellij.ui.CheckedTreeNode
import com.intellij.util.ui.ThreeStateCheckBox

import javax.swing.Icon

import org.jetbrains.annotations.Nls

open class CheckBoxNode(
  @Nls open val label: String,
  open val icon: Icon?,
  var savedState: ThreeStateCheckBox.State? = null
) : CheckedTreeNode()
