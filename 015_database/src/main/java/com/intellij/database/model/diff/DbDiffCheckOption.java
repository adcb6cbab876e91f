package com.intellij.database.model.diff;

import com.intellij.ide.util.PropertiesComponent;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CustomShortcutSet;
import com.intellij.openapi.actionSystem.ToggleAction;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.util.NlsActions;
import org.jetbrains.annotations.NotNull;

/** A schema diff's option (ignore case, order, ...) in its options menu: a flag kept in the application's properties under its key. */
public class DbDiffCheckOption extends ToggleAction implements DumbAware {
  private static final String PREFIX = "database.schema.diff.";
  private final String myKey;

  public DbDiffCheckOption(@NotNull String key, @NlsActions.ActionText String text, @NotNull String shortcut) {
    super(text);
    myKey = key;
    setShortcutSet(CustomShortcutSet.fromString(shortcut));
  }

  public static boolean getOption(@NotNull String key) {
    return PropertiesComponent.getInstance().getBoolean(PREFIX + key);
  }

  @Override
  public @NotNull ActionUpdateThread getActionUpdateThread() {
    return ActionUpdateThread.BGT;
  }

  @Override
  public boolean isSelected(@NotNull AnActionEvent e) {
    return getOption(myKey);
  }

  @Override
  public void setSelected(@NotNull AnActionEvent e, boolean state) {
    PropertiesComponent.getInstance().setValue(PREFIX + myKey, state);
  }
}
