package com.intellij.database.view.ui;

// SKELETON S: createDownloadActions():1 AZURE:1 AWS:1
// SKELETON I: pluginId:2 providerName:1
public interface KnownCloudProviderPlugins {
}
