/*
 * A CheckBoxNode for a data source, passing its label and optional icon up unchanged.
 */
package com.intellij.database.console.migration.view

import javax.swing.Icon
import org.jetbrains.annotations.Nls

internal class DataSourceNode(@Nls override val label: String, override val icon: Icon?) : CheckBoxNode(label, icon)
