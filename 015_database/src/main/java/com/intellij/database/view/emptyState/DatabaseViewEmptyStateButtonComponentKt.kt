/*
 * Holds the ids of the action groups that the empty-state panel looks up, plus its section and
 * button gaps in unscaled pixels.
 */
package com.intellij.database.view.emptyState

internal const val CREATE_DATA_SOURCE = "DatabaseView.EmptyState.CreateDataSource"

internal const val CREATE_CLOUD_DATA_SOURCE = "DatabaseView.EmptyState.CreateCloudDataSource"

internal const val CREATE_DEMO_DATA_SOURCE = "DatabaseView.EmptyState.CreateDemoDataSource"

internal const val SECTION_GAP_SIZE = 12

internal const val BUTTON_GAP_SIZE = 4
