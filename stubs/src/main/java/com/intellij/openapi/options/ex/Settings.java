// Stand-in for the host platform: the settings dialog as its pages see it (find a page, select it).
package com.intellij.openapi.options.ex;

import com.intellij.openapi.actionSystem.DataKey;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.util.ActionCallback;

public abstract class Settings {
  public static final DataKey<Settings> KEY = DataKey.create("settings.editor");

  public abstract Configurable find(String id);

  /** The dialog's page of that class, or null. */
  public abstract <T extends Configurable> T find(Class<T> type);

  public abstract ActionCallback select(Configurable configurable);
}
