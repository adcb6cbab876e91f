package com.intellij.database.dbimport;

import com.intellij.database.remote.dbimport.ErrorRecord;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

import java.io.IOException;
import java.io.Writer;

/**
 * Writes each failed row to the import's errors file (opened at the first one), a line of the row's source line and error
 * and a line of its values; without an errors file the rows are only counted.
 */
public class ImportErrorHandlerImpl implements ImportErrorHandler {
  private final ImportInfo myInfo;
  private Writer myWriter;
  private boolean myOpened;
  private long myCount;

  public ImportErrorHandlerImpl(@NotNull Project project, @NotNull ImportInfo info) {
    myInfo = info;
  }

  @Override
  public synchronized void recordError(@NotNull ErrorRecord record) throws IOException {
    myCount++;
    if (!myOpened) {
      myOpened = true;
      myWriter = myInfo.getErrorTaskInfo().createWriter();
    }
    if (myWriter == null) return;
    myWriter.write("-- line " + record.line() + ": " + record.message().replace('\n', ' ') + "\n");
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < record.values().length; i++) {
      if (i > 0) sb.append(',');
      sb.append(record.values()[i]);
    }
    myWriter.write(sb.append('\n').toString());
  }

  @Override
  public synchronized long getErrorCount() {
    return myCount;
  }

  @Override
  public synchronized void close() throws IOException {
    if (myWriter != null) myWriter.close();
    myWriter = null;
  }
}
