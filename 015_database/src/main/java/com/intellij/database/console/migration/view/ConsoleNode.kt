/*
 * A checkbox tree node for one console, linking its virtual file to its local data source;
 * savedState starts as null.
 */
package com.intellij.database.console.migration.view

import com.intellij.database.dataSource.LocalDataSource
import com.intellij.openapi.vfs.VirtualFile

import javax.swing.Icon

import org.jetbrains.annotations.Nls

class ConsoleNode(
  @Nls override val label: String,
  override val icon: Icon?,
  val consoleVirtualFile: VirtualFile,
  val dataSource: LocalDataSource
) : CheckBoxNode(label, icon)
