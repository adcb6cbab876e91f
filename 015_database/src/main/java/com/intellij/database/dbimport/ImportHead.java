package com.intellij.database.dbimport;

import com.intellij.database.ConnDatabaseNotifications;
import com.intellij.database.DatabaseBundle;
import com.intellij.database.remote.dbimport.BatchRecords;
import com.intellij.database.remote.dbimport.ErrorRecord;
import com.intellij.database.statistic.ImportActivity;
import com.intellij.database.statistic.Result;
import com.intellij.database.util.ErrorHandler;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

import java.util.List;
import java.util.concurrent.atomic.DoubleAdder;

/**
 * Runs one import: reads the source's batches, writes them into the target, hands the rows that fail to the error
 * handler, shows the progress, and tells the user the result in a notification with links to the errors and the table.
 */
public class ImportHead {
  private final Project myProject;
  private final ImportInfo myInfo;
  private final ReaderTask.Source mySource;
  private final ImportErrorHandler myErrorHandler;
  private final ImportNotificationListenerFactory myListenerFactory;

  public ImportHead(@NotNull Project project, @NotNull ImportInfo info, @NotNull ReaderTask.Source source,
                    @NotNull ImportErrorHandler errorHandler, @NotNull ImportNotificationListenerFactory listenerFactory) {
    myProject = project;
    myInfo = info;
    mySource = source;
    myErrorHandler = errorHandler;
    myListenerFactory = listenerFactory;
  }

  /** Runs the import into the target; false when it failed as a whole (the error is added to the handler). */
  public boolean start(@NotNull ProgressIndicator indicator, @NotNull ImportTarget target, @NotNull ErrorHandler errorHandler) throws Exception {
    ImportIndicatorUpdater updater = mySource.getIndicatorUpdater(indicator, new DoubleAdder(), myInfo);
    // the import's usage activity, as one of no dialog's
    ImportActivity activity = new ImportActivity(null);
    activity.started(myProject);
    mySource.calculateSize(updater::setTotalSize);
    long[] lastDone = {System.currentTimeMillis()};
    long[] rowNumber = {0};
    try (ReaderTask.Source source = mySource; ImportErrorHandler errors = myErrorHandler) {
      target.beforeImportStart(myInfo);
      try {
        target.combine(source).run(source, result -> {
          BatchRecords records = result.getRecords();
          long read = System.currentTimeMillis();
          updater.batchRead(read - lastDone[0], records.getLinesCount(), records.getSize());
          rowNumber[0] += result.getSkipped();
          List<ErrorRecord> failed = target.importBatch(myInfo, records);
          for (ErrorRecord record : failed) {
            errors.recordError(record.line() >= 0 ? record : new ErrorRecord(rowNumber[0] - record.line(), record.values(), record.message()));
          }
          rowNumber[0] += records.getLinesCount();
          lastDone[0] = System.currentTimeMillis();
          updater.batchInserted(lastDone[0] - read, records.getLinesCount() - failed.size(), failed.size());
          indicator.checkCanceled();
        });
      }
      finally {
        target.afterImportEnd(myInfo);
      }
    }
    catch (Exception e) {
      activity.finished(updater, myInfo, mySource, e instanceof com.intellij.openapi.progress.ProcessCanceledException ? Result.CANCELLED : Result.FAILED);
      errorHandler.addError(DatabaseBundle.message("import.failed", myInfo.getProducerName()), e);
      notify(NotificationType.ERROR, DatabaseBundle.message("import.failed", myInfo.getProducerName()) + ": " + e.getMessage());
      return false;
    }
    activity.finished(updater, myInfo, mySource, Result.OK);
    Long inserted = target.getInsertedRows();
    long failed = myErrorHandler.getErrorCount();
    String path = failed == 0 ? null : myInfo.getErrorTaskInfo().getErrorRecordsPath();
    notify(failed == 0 ? NotificationType.INFORMATION : NotificationType.WARNING,
           DatabaseBundle.message("import.done", myInfo.getProducerName(), myInfo.getTablePath().getDisplayName(),
                                  inserted == null ? updater.getLines() : inserted, failed) +
           (path == null ? "" : " " + DatabaseBundle.message("import.done.errors.link")) +
           " " + DatabaseBundle.message("import.done.table.link"));
    return true;
  }

  private void notify(@NotNull NotificationType type, @NotNull String content) {
    Notification notification = ConnDatabaseNotifications.DATABASE_EXECUTION_GROUP().createNotification(content, type);
    String path = myInfo.getErrorTaskInfo().getErrorRecordsPath();
    notification.setListener(myListenerFactory.createNotificationListener(myProject, myInfo.getContext().getDataSource(),
                                                                          myErrorHandler.getErrorCount() == 0 ? null : path,
                                                                          myInfo.getTablePath()));
    notification.notify(myProject);
  }
}
