package com.intellij.database.dataSource.ui

/**
 * Constructor reference, so each call creates a new TestInfo.
 */
private val testConnectionManagerGetInfo1 = DataSourceTestConnectionManager::TestInfo
