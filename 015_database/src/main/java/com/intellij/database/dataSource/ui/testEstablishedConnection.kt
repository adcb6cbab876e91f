/*
 * Passes an established connection to DataSourceTestConnectionManager.testConnection;
 * performTestConnectionInner uses this as its async callback.
 */
package com.intellij.database.dataSource.ui

import com.intellij.database.dataSource.DatabaseConnection
import com.intellij.openapi.project.Project

internal suspend fun testEstablishedConnection(project: Project, connection: DatabaseConnection) = DataSourceTestConnectionManager.testConnection(project, connection)
