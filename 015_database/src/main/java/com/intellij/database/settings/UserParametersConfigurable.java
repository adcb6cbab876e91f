package com.intellij.database.settings;

import com.intellij.database.DatabaseBundle;
import com.intellij.openapi.options.ConfigurableBase;
import org.jetbrains.annotations.NotNull;

/** The settings page of the user parameters: it hosts {@link UserParametersComponent} over the database settings. */
public final class UserParametersConfigurable extends ConfigurableBase<UserParametersComponent, DatabaseSettings> {
  public UserParametersConfigurable() {
    super("database.user.parameters", DatabaseBundle.message("settings.user.parameters.display.name"), null);
  }

  @Override
  protected @NotNull DatabaseSettings getSettings() {
    return DatabaseSettings.getSettings();
  }

  @Override
  protected UserParametersComponent createUi() {
    return new UserParametersComponent();
  }
}
