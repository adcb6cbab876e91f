// Stand-in for the host platform: the product's wording of the host's texts (the stand-in's are the host's own).
package com.intellij.ui;

import com.intellij.ide.IdeBundle;
import org.jetbrains.annotations.NotNull;

public class IdeUICustomization {
  private static final IdeUICustomization INSTANCE = new IdeUICustomization();

  public static @NotNull IdeUICustomization getInstance() {
    return INSTANCE;
  }

  /** A text that names the project. */
  public @NotNull String projectMessage(@NotNull String key, Object @NotNull ... params) {
    return IdeBundle.message(key, params);
  }
}
