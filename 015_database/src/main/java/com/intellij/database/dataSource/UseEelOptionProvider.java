package com.intellij.database.dataSource;

import com.intellij.database.DatabaseBundle;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.project.Project;
import com.intellij.ui.components.JBCheckBox;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Whether the data source's driver runs in the project's environment (a container or a remote machine the project lives on)
 * instead of on this machine. Projects here are always on this machine, so the option applies to none of them.
 */
public final class UseEelOptionProvider extends DbOptionProvider<LocalDataSource, Boolean> {
  public static final String PROPERTY = "com.intellij.database.use.eel";

  public UseEelOptionProvider() {
    super(LocalDataSource.class);
  }

  @Override
  public @NotNull String getDisplayName() {
    return DatabaseBundle.message("datasource.use.eel.description");
  }

  @Override
  public @NotNull UiLocation getLocation() {
    return UiLocation.GENERAL;
  }

  @Override
  public boolean isApplicable(@NotNull Project project, @Nullable LocalDataSource target) {
    return false;
  }

  @Override
  public Boolean load(@Nullable LocalDataSource target) {
    return target != null && Boolean.parseBoolean(target.getAdditionalProperty(PROPERTY));
  }

  @Override
  public void store(@NotNull LocalDataSource target, Boolean value) {
    target.setAdditionalProperty(PROPERTY, Boolean.TRUE.equals(value) ? "true" : null);
  }

  @Override
  public @NotNull EditorDesc<Boolean> getEditor(@Nullable LocalDataSource target, @NotNull DataContext dataContext) {
    JBCheckBox box = new JBCheckBox(getDisplayName());
    EditorDesc<Boolean> desc = new EditorDesc<>(box, box::setSelected, box::isSelected);
    box.addActionListener(e -> desc.fireChanged());
    return desc;
  }
}
