package com.intellij.database.loaders;

import com.intellij.database.extensions.DataConsumer;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

/** A script that reads files of a format into rows; registered with its id in the data loader manager. */
public abstract class DataLoader<T> {
  public abstract @NotNull String getId();

  /** Reads the file, handing its rows to the consumer as it goes. */
  public abstract void loadFromFile(@NotNull Project project, @NotNull VirtualFile file, @NotNull DataConsumer consumer) throws Exception;
}
