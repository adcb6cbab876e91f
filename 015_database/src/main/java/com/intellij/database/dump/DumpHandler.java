// Stand-in for the data grid platform: dumps (exports) the rows of sources with an extractor, in a background task: each source's
// query is run (or its loaded rows taken), its result written by the extractor to where the helper puts it (a file, the clipboard).
package com.intellij.database.dump;

import com.intellij.database.ConnDatabaseNotifications;
import com.intellij.database.datagrid.DataProducer;
import com.intellij.database.datagrid.DataRequest;
import com.intellij.database.datagrid.GridColumn;
import com.intellij.database.datagrid.GridDataRequest;
import com.intellij.database.datagrid.ModelIndexSet;
import com.intellij.database.extractors.DataExtractor;
import com.intellij.database.extractors.DataExtractorFactory;
import com.intellij.database.extractors.ExtractionConfig;
import com.intellij.database.extractors.ExtractorConfig;
import com.intellij.database.extractors.ObjectFormatter;
import com.intellij.database.run.actions.DumpSourceNameProvider;
import com.intellij.database.util.Out;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.MessageType;
import com.intellij.util.NotNullFunction;
import com.intellij.util.containers.JBIterable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.concurrency.AsyncPromise;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

public abstract class DumpHandler<T> {
  protected final Project myProject;
  protected final JBIterable<T> mySources;
  protected final DumpSourceNameProvider<T> myNameProvider;
  protected final ExtractionHelper myManager;
  protected final String myDisplayName;
  protected final DataExtractorFactory myFactory;
  protected final ExtractionConfig myConfig;
  protected int myRowsCount;

  protected DumpHandler(@NotNull Project project, @NotNull JBIterable<T> sources, @NotNull DumpSourceNameProvider<T> nameProvider,
                        @NotNull ExtractionHelper manager, @NotNull String displayName, @NotNull DataExtractorFactory factory,
                        @NotNull ExtractionConfig config) {
    myProject = project;
    mySources = sources;
    myNameProvider = nameProvider;
    myManager = manager;
    myDisplayName = displayName;
    myFactory = factory;
    myConfig = config;
  }

  protected abstract @NotNull ExtractorConfig createExtractorConfig(@NotNull T source, @Nullable Project project);

  protected abstract @NotNull GridDataRequest createDumpRequest(@NotNull GridDataRequest.GridDataRequestOwner owner, @NotNull DataExtractor extractor,
                                                                @NotNull Out out, @Nullable String name, @NotNull DumpHandlerParameters dumpParameters);

  protected abstract int getSubQueryIndex(@NotNull T source);

  protected abstract int getResultSetIndex(@NotNull T source);

  protected abstract @Nullable ModelIndexSet<GridColumn> getSelectedColumns(@NotNull T source);

  protected @Nullable String getDatabaseSystemName() {
    return null;
  }

  protected abstract @Nullable String getProducerName();

  /** The name of what is dumped, by how many sources there are. */
  protected abstract @Nullable String getSourceName(int count);

  /** Reads the source's rows into the extractor, writing to out; the promise is done when they are all written. */
  protected abstract @Nullable AsyncPromise<Void> run(@NotNull T source, @NotNull DataExtractor extractor, @NotNull Out out,
                                                      @NotNull DumpHandlerParameters dumpParameters);

  /** The formatter of the values of the source; null for the extractor config's own. */
  protected @Nullable ObjectFormatter getFormatter(@NotNull T source) {
    return null;
  }

  protected boolean isSingleSource() {
    return mySources.skip(1).isEmpty();
  }

  /** A dump request of the owner, processed by the producer. */
  protected @NotNull NotNullFunction<DataExtractor, GridDataRequest> newSimpleRunner(@NotNull DataProducer producer,
                                                                                      @NotNull GridDataRequest.GridDataRequestOwner owner,
                                                                                      @NotNull Out out, @NotNull DumpHandlerParameters dumpParameters) {
    return extractor -> {
      GridDataRequest request = createDumpRequest(owner, extractor, out, null, dumpParameters);
      producer.processRequest(request);
      return request;
    };
  }

  /** Dumps every source, one after the other, in a background task; then the user is told how many rows went where, or why not. */
  public void performDump(@NotNull Project project) {
    String title = Objects.requireNonNullElse(getSourceName(mySources.size()), myDisplayName);
    ProgressManager.getInstance().run(new Task.Backgroundable(project, title, true) {
      @Override
      public void run(@NotNull ProgressIndicator indicator) {
        try {
          for (T source : mySources) dump(source);
          notify("Exported " + myRowsCount + " rows of " + myDisplayName + " to " + myManager.after(), MessageType.INFO);
        }
        catch (Exception e) {
          Throwable cause = e;
          while (cause.getCause() != null) cause = cause.getCause();
          notify("Export of " + myDisplayName + " failed: " + (cause.getMessage() == null ? cause.toString() : cause.getMessage()), MessageType.ERROR);
        }
      }

      private void notify(@NotNull String text, @NotNull MessageType type) {
        ConnDatabaseNotifications.DATABASE_EXECUTION_GROUP().createNotification(text, type).notify(myProject);
      }
    });
  }

  private void dump(@NotNull T source) throws Exception {
    DataExtractor extractor = myFactory.createExtractor(createExtractorConfig(source, myProject));
    if (extractor == null) throw new IllegalStateException("no " + myFactory.getName() + " extractor");
    String query = Objects.requireNonNullElse(myNameProvider.getQueryText(source), "");
    Out out = myManager.createOut(myNameProvider.getName(source), extractor, isSingleSource());
    try {
      AsyncPromise<Void> promise = run(source, extractor, out, new DumpHandlerParameters(query, getSubQueryIndex(source), getResultSetIndex(source),
                                                                                        getSelectedColumns(source)));
      if (promise != null) promise.blockingGet(1, TimeUnit.HOURS);
    }
    finally {
      myManager.sourceDumped(out);
    }
  }
}
