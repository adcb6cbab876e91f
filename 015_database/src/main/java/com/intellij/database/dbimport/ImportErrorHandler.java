package com.intellij.database.dbimport;

import com.intellij.database.remote.dbimport.ErrorRecord;
import org.jetbrains.annotations.NotNull;

import java.io.IOException;

/** Takes the rows of an import that fail: counts them and keeps them where the import says. */
public interface ImportErrorHandler extends AutoCloseable {
  void recordError(@NotNull ErrorRecord record) throws IOException;

  long getErrorCount();

  @Override
  void close() throws IOException;
}
