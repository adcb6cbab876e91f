package com.intellij.database.dbimport;

import com.intellij.openapi.util.ThrowableComputable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;
import java.io.Writer;

/** Where the rows an import can't insert are written: the errors file path and the factory of its writer. */
public class ErrorTaskInfo {
  private final ThrowableComputable<? extends @Nullable Writer, IOException> myWriterFactory;
  private final String myErrorRecordsPath;

  public ErrorTaskInfo(@NotNull ThrowableComputable<? extends @Nullable Writer, IOException> writerFactory, @Nullable String errorRecordsPath) {
    myWriterFactory = writerFactory;
    myErrorRecordsPath = errorRecordsPath;
  }

  public @Nullable String getErrorRecordsPath() {
    return myErrorRecordsPath;
  }

  /** A new writer of the errors file, or null when the rows that fail are not written anywhere. */
  public @Nullable Writer createWriter() throws IOException {
    return myWriterFactory.compute();
  }
}
