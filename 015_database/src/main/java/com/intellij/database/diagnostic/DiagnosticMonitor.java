package com.intellij.database.diagnostic;

import com.intellij.database.introspection.DBIntrospectionContext;
import com.intellij.database.model.DasDataSource;
import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.diagnostic.Logger;
import org.jetbrains.annotations.NotNull;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

/**
 * Records what the database tools do with a data source, in the log: verbose records when its debug level is on, the others always.
 * While a data source is recorded (Record Diagnostics), every record of it, verbose or not, goes to its recording's file too.
 */
public class DiagnosticMonitor {
  private static final Logger LOG = Logger.getInstance(DiagnosticMonitor.class);
  private static final Map<String, Recording> RECORDINGS = new ConcurrentHashMap<>();

  private record Recording(@NotNull Path file, @NotNull DBIntrospectionContext.UserNotifier notifier) {
  }

  public static void record(@NotNull String dataSourceId, boolean verbose, @NotNull String message) {
    record(dataSourceId, verbose, () -> message);
  }

  public static void record(@NotNull String dataSourceId, boolean verbose, @NotNull Supplier<String> message) {
    Recording recording = RECORDINGS.get(dataSourceId);
    if (recording != null) write(recording.file(), message.get());
    if (!verbose) LOG.info("[" + dataSourceId + "] " + message.get());
    else if (LOG.isDebugEnabled()) LOG.debug("[" + dataSourceId + "] " + message.get());
  }

  public static boolean isRecordingDataSource(@NotNull String dataSourceId) {
    return RECORDINGS.containsKey(dataSourceId);
  }

  /** Starts a recording of the data source in a new file of the log folder's diagnostic folder; the context's notifier names it. */
  public static void startRecordingDataSource(@NotNull DasDataSource dataSource, @NotNull DBIntrospectionContext context) {
    String stamp = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss-SSS"));
    Path file = Path.of(PathManager.getLogPath(), "diagnostic", dataSource.getName().replaceAll("[^\\w.-]", "_") + "-" + stamp + ".log");
    Recording recording = new Recording(file, context.getUserNotifier(dataSource));
    if (RECORDINGS.putIfAbsent(dataSource.getUniqueId(), recording) != null) return;
    record(dataSource.getUniqueId(), false, "recording started: data source " + dataSource.getName());
    recording.notifier().notifyDiagnosticMonitorFile(DBIntrospectionContext.DiagnosticNotificationEventType.DIAGNOSTIC_STARTED, file);
  }

  public static void stopRecordingDataSource(@NotNull DasDataSource dataSource) {
    Recording recording = RECORDINGS.get(dataSource.getUniqueId());
    if (recording == null) return;
    record(dataSource.getUniqueId(), false, "recording stopped: data source " + dataSource.getName());
    RECORDINGS.remove(dataSource.getUniqueId());
    recording.notifier().notifyDiagnosticMonitorFile(DBIntrospectionContext.DiagnosticNotificationEventType.DIAGNOSTIC_STOPPED, recording.file());
  }

  private static synchronized void write(@NotNull Path file, @NotNull String message) {
    try {
      Files.createDirectories(file.getParent());
      Files.writeString(file, LocalDateTime.now() + " " + message + "\n", StandardCharsets.UTF_8,
                        StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }
    catch (IOException e) {
      LOG.warn("cannot write the diagnostic recording " + file, e);
    }
  }
}
