/*
 * Property reference for DataSourceNode.dataSource; get casts the receiver to DataSourceNode, so
 * any other receiver throws ClassCastException.
 */
package com.intellij.database.view

import kotlin.jvm.internal.PropertyReference1Impl

private object DataSourceNodeDataSourceProperty :
  PropertyReference1Impl(DataSourceNode::class.java, "dataSource", "getDataSource()Lcom/intellij/database/model/RawDataSource;", 0) {
  override fun get(receiver: Any?): Any? = (receiver as DataSourceNode).dataSource
}
