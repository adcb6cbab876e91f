package com.intellij.database.view.ui;

import com.intellij.icons.AllIcons;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.extensions.PluginId;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.updateSettings.impl.pluginsAdvertisement.PluginsAdvertiser;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

/** The cloud providers whose data source plugins the data sources dialog offers to install: each plugin's id and provider name. */
public enum KnownCloudProviderPlugins {
  AWS("com.intellij.database.aws", "AWS"),
  AZURE("com.intellij.database.azure", "Azure");

  public static final Companion Companion = new Companion();

  private final String myPluginId;
  private final String myProviderName;

  KnownCloudProviderPlugins(@NotNull String pluginId, @NotNull String providerName) {
    myPluginId = pluginId;
    myProviderName = providerName;
  }

  public @NotNull String getPluginId() {
    return myPluginId;
  }

  public @NotNull String getProviderName() {
    return myProviderName;
  }

  public static final class Companion {
    private Companion() {
    }

    /** Actions that install the plugins of the known providers whose plugin is not among the present ones (by plugin id). */
    public @NotNull List<AnAction> createDownloadActions(@NotNull Collection<String> presentPluginIds) {
      List<AnAction> actions = new ArrayList<>();
      for (KnownCloudProviderPlugins plugin : values()) {
        if (presentPluginIds.contains(plugin.myPluginId)) continue;
        actions.add(new DumbAwareAction(plugin.myProviderName, null, AllIcons.Actions.Download) {
          @Override
          public void actionPerformed(@NotNull AnActionEvent e) {
            if (e.getProject() != null) PluginsAdvertiser.installAndEnable(e.getProject(), Set.of(PluginId.getId(plugin.myPluginId)), true, () -> {});
          }
        });
      }
      return actions;
    }
  }
}
