package com.intellij.database.console.session;

import com.intellij.ide.util.PropertiesComponent;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A named attribute of the files of a project, kept with the project's properties (one value a file and version). */
public class PerProjectFileAttributes {
  private final String myName;
  private final int myVersion;

  public PerProjectFileAttributes(@NotNull String name, int version) {
    myName = name;
    myVersion = version;
  }

  private @NotNull String keyOf(@NotNull VirtualFile file) {
    return myName + "." + myVersion + ":" + file.getUrl();
  }

  /** The value saved for the file, or null. */
  public @Nullable String readAttribute(@NotNull Project project, @NotNull VirtualFile file) {
    return PropertiesComponent.getInstance(project).getValue(keyOf(file));
  }

  /** Saves the value for the file; null forgets it. */
  public void writeAttribute(@NotNull Project project, @NotNull VirtualFile file, @Nullable String value) {
    PropertiesComponent.getInstance(project).setValue(keyOf(file), value);
  }
}
