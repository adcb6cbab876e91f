/*
 * A constructor reference that creates TestInfo instances through a function value.
 */
package com.intellij.database.dataSource.ui

private val testInfoFactory = DataSourceTestConnectionManager::TestInfo
