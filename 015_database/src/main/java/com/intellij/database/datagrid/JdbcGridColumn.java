// Stand-in for the data grid platform: a grid column read from a JDBC result set.
package com.intellij.database.datagrid;

public interface JdbcGridColumn extends GridColumn, JdbcColumnDescriptor {
}
