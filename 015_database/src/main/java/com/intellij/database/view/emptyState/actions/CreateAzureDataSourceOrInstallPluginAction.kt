/*
 * Binds the shared cloud create-or-install action to the Azure plugin entry.
 */
package com.intellij.database.view.emptyState.actions

import com.intellij.database.view.ui.KnownCloudProviderPlugins

class CreateAzureDataSourceOrInstallPluginAction : CreateCloudDataSourceOrInstallPluginAction(KnownCloudProviderPlugins.AZURE)
