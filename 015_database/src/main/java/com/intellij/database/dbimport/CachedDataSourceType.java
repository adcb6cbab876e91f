/*
 * Supplies import data from rows already held in memory instead of reading them from the database
 * again. Both constructors pass the producer's metadata to AbstractDataSourceType and keep the
 * given row list. createSource then wraps that list in an ObjectsSource.
 */
package com.intellij.database.dbimport;

import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.extractors.FormatterCreator;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.psi.DbTable;
import com.intellij.database.util.SearchPath;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Data source import type: data from the {@link #myProducerLocalDataSource} associated with {@link #myProducerSource}
 * cached in {@link #myRows}
 */
public class CachedDataSourceType extends AbstractDataSourceType {

  /**
   * Held as passed in. getRows returns this same list, and every ObjectsSource built by
   * createSource reads it too.
   */
  private final List<Object[]> myRows;

  public CachedDataSourceType(@NotNull DbDataSource producerSource,
                              @NotNull LocalDataSource producerLocalDataSource,
                              @NotNull String name,
                              @NotNull List<Object[]> rows,
                              @NotNull DbTable table,
                              @NotNull FormatterCreator creator) {
    // The query text comes from the table and the local data source. The table doubles as origin,
    // and no search path is given.
    super(producerSource, producerLocalDataSource, name, getQueryText(table, producerLocalDataSource), table, null, creator);
    myRows = rows;
  }

  public CachedDataSourceType(@NotNull DbDataSource producerSource,
                              @NotNull LocalDataSource producerLocalDataSource,
                              @NotNull String name,
                              @NotNull List<Object[]> rows,
                              @Nullable DbTable origin,
                              @NotNull String queryText,
                              @Nullable SearchPath path,
                              @NotNull FormatterCreator creator) {
    // Here the caller supplies the query text and the search path, and the origin table may be
    // null.
    super(producerSource, producerLocalDataSource, name, queryText, origin, path, creator);
    myRows = rows;
  }

  @NotNull
  public List<Object[]> getRows() {
    return myRows;
  }

  @NotNull
  @Override
  public ReaderTask.Source createSource(@NotNull ImportInfo info) {
    // The import info is not used. Each call creates a new ObjectsSource over the same list.
    return new ObjectsSource(myRows);
  }
}
