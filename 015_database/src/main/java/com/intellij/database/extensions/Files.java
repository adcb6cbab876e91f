package com.intellij.database.extensions;

import com.intellij.openapi.util.NlsContexts;
import com.intellij.util.Consumer;
import org.jetbrains.annotations.NotNull;

import java.io.File;

/** The files a script writes: chosen by the user, then refreshed and announced. */
public interface Files {
  void chooseFileAndSave(@NlsContexts.DialogTitle @NotNull String title, @NlsContexts.Label @NotNull String description,
                         @NotNull Consumer<File> saveAction);

  void chooseDirectoryAndSave(@NlsContexts.DialogTitle @NotNull String title, @NlsContexts.Label @NotNull String description,
                              @NotNull Consumer<File> saveAction);

  void refresh(@NotNull File file);
}
