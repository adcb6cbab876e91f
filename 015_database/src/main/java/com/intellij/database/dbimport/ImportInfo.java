package com.intellij.database.dbimport;

import com.intellij.database.actions.ImportEditorContext;
import com.intellij.database.actions.ImportSourceType;
import com.intellij.database.csv.CsvFormat;
import com.intellij.database.datagrid.GridRow;
import com.intellij.database.datagrid.mutating.ColumnDescriptor;
import com.intellij.database.model.DasObject;
import com.intellij.database.util.DbSqlUtilCore;
import com.intellij.database.util.ObjectPath;
import com.intellij.database.util.ObjectPaths;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * One import: what it reads (the source's columns, its name and, for CSV, the format), where it writes (the target table
 * and its columns in the context's data source), which source column each target column takes, and what is done with rows
 * that fail.
 */
public final class ImportInfo {
  private final Builder myData;
  private final ImportSourceType myInputType;
  private final ObjectPath myTablePath;
  private final ImportType myType;

  private ImportInfo(@NotNull Builder data, @NotNull ImportSourceType inputType) {
    myData = data;
    myInputType = inputType;
    myTablePath = Objects.requireNonNull(ObjectPaths.of(data.myConsumer), "no target table");
    myType = DbSqlUtilCore.findElement(data.myContext.getDataSource(), myTablePath) == null ? ImportType.NEW_TABLE : ImportType.EXISTING_TABLE;
  }

  public @NotNull ImportEditorContext getContext() {
    return myData.myContext;
  }

  public @NotNull ImportSourceType getInputType() {
    return myInputType;
  }

  public @NotNull ImportType getType() {
    return myType;
  }

  /** The path of the target table in the context's data source. */
  public @NotNull ObjectPath getTablePath() {
    return myTablePath;
  }

  public @NotNull String getProducerName() {
    return myData.myProducerName;
  }

  public @NotNull List<? extends ColumnDescriptor> getProducers() {
    return myData.myProducers;
  }

  public @NotNull List<? extends ColumnDescriptor> getConsumers() {
    return myData.myConsumers;
  }

  /** The target columns that take values, each with the source column it takes them from, in the target's order. */
  public @NotNull Map<? extends ColumnDescriptor, ? extends ColumnDescriptor> getMapping() {
    return myData.myMapping;
  }

  public @Nullable CsvFormat getCsvFormat() {
    return myData.myCsvFormat;
  }

  public @NotNull ErrorTaskInfo getErrorTaskInfo() {
    return myData.myErrorTaskInfo;
  }

  /** Whether a value that doesn't convert to its column's type is inserted as null rather than failing its row. */
  public boolean isInsertAsNull() {
    return myData.myInsertAsNull;
  }

  /** Whether the target table is locked for the import, which then runs in one transaction. */
  public boolean shouldLockTable() {
    return myData.myLockTable;
  }

  /** Collects what an import is, in any order; {@link #build} makes the import once the target is known. */
  public static final class Builder {
    private String myProducerName = "";
    private List<? extends ColumnDescriptor> myProducers = Collections.emptyList();
    private List<? extends ColumnDescriptor> myVisibleProducers;
    private List<? extends GridRow> myRows;
    private CsvFormat myCsvFormat;
    private DasObject myConsumer;
    private List<? extends ColumnDescriptor> myConsumers = Collections.emptyList();
    private Map<? extends ColumnDescriptor, ? extends ColumnDescriptor> myMapping = Collections.emptyMap();
    private ImportEditorContext myContext;
    private ErrorTaskInfo myErrorTaskInfo = new ErrorTaskInfo(() -> null, null);
    private boolean myInsertAsNull;
    private boolean myLockTable;

    public @NotNull Builder producerName(@NotNull String name) {
      myProducerName = name;
      return this;
    }

    public @NotNull Builder producers(@NotNull List<? extends ColumnDescriptor> producers) {
      myProducers = producers;
      return this;
    }

    public @NotNull List<? extends ColumnDescriptor> getProducers() {
      return myProducers;
    }

    public @NotNull Builder visibleProducers(@Nullable List<? extends ColumnDescriptor> producers) {
      myVisibleProducers = producers;
      return this;
    }

    public @Nullable List<? extends ColumnDescriptor> getVisibleProducers() {
      return myVisibleProducers;
    }

    public @NotNull Builder rows(@Nullable List<? extends GridRow> rows) {
      myRows = rows;
      return this;
    }

    public @Nullable List<? extends GridRow> getRows() {
      return myRows;
    }

    public @NotNull Builder csvFormat(@Nullable CsvFormat format) {
      myCsvFormat = format;
      return this;
    }

    public @NotNull Builder consumer(@NotNull DasObject table) {
      myConsumer = table;
      return this;
    }

    public @NotNull Builder consumers(@NotNull List<? extends ColumnDescriptor> consumers) {
      myConsumers = consumers;
      return this;
    }

    public @NotNull Builder mapping(@NotNull Map<? extends ColumnDescriptor, ? extends ColumnDescriptor> mapping) {
      myMapping = new LinkedHashMap<>(mapping);
      return this;
    }

    public @NotNull Builder context(@NotNull ImportEditorContext context) {
      myContext = context;
      return this;
    }

    public @NotNull Builder errorTaskInfo(@NotNull ErrorTaskInfo info) {
      myErrorTaskInfo = info;
      return this;
    }

    public @NotNull Builder insertAsNull(boolean insertAsNull) {
      myInsertAsNull = insertAsNull;
      return this;
    }

    public @NotNull Builder lockTable(boolean lockTable) {
      myLockTable = lockTable;
      return this;
    }

    /** The import of what was collected; the target table and the context must have been given. */
    public @NotNull ImportInfo build(@NotNull ImportSourceType inputType) {
      Objects.requireNonNull(myContext, "no import context");
      return new ImportInfo(this, inputType);
    }
  }
}
