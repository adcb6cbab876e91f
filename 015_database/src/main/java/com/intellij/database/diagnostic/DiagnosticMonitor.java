package com.intellij.database.diagnostic;

// SKELETON S: record():4 isRecordingDataSource():3 startRecordingDataSource():1 stopRecordingDataSource():1
// SKELETON I: 

import com.intellij.openapi.diagnostic.Logger;
import org.jetbrains.annotations.NotNull;

import java.util.function.Supplier;

/** Records what the database tools do with a data source, in the log: verbose records when its debug level is on, the others always. */
public class DiagnosticMonitor {
  private static final Logger LOG = Logger.getInstance(DiagnosticMonitor.class);

  public static void record(@NotNull String dataSourceId, boolean verbose, @NotNull String message) {
    record(dataSourceId, verbose, () -> message);
  }

  public static void record(@NotNull String dataSourceId, boolean verbose, @NotNull Supplier<String> message) {
    if (!verbose) LOG.info("[" + dataSourceId + "] " + message.get());
    else if (LOG.isDebugEnabled()) LOG.debug("[" + dataSourceId + "] " + message.get());
  }
}
