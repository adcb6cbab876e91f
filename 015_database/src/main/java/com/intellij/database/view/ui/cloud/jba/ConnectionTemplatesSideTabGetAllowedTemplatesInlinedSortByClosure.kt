/*
 * Orders data source templates by name after casting both arguments, so a non-template element
 * throws a ClassCastException.
 */
package com.intellij.database.view.ui.cloud.jba

import com.intellij.database.cloud.jba.DataSourceTemplate
import java.util.Comparator

class ConnectionTemplatesSideTabGetAllowedTemplatesInlinedSortByClosure<T> : Comparator<T> {
  override fun compare(o1: T, o2: T): Int {
    return compareValues((o1 as DataSourceTemplate<*>).name, (o2 as DataSourceTemplate<*>).name)
  }
}
