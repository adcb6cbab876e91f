package com.intellij.database.dataSource.url.ui;

import com.intellij.database.dataSource.DatabaseConnectionConfig;
import com.intellij.database.dataSource.DatabaseConnectionPoint;
import com.intellij.database.dataSource.url.template.MutableParametersHolder;
import com.intellij.database.dataSource.url.template.ParametersHolder;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;

/** The editor of one parameter of an authentication provider in its widget. */
public abstract class Control {
  public abstract @Nullable String getLabel();

  public abstract @Nullable JComponent getUiComponent();

  public abstract void onChanged(@NotNull Runnable r);

  public abstract void save(@NotNull DatabaseConnectionConfig config, boolean copyCredentials);

  public abstract void reset(@NotNull DatabaseConnectionPoint point, boolean resetCredentials);

  public abstract void updateFromUrl(@NotNull ParametersHolder holder);

  public abstract void updateUrl(@NotNull MutableParametersHolder model);
}
