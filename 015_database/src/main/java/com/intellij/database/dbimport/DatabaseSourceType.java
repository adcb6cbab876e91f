/*
 * Describes an import that reads its rows from a live database. The constructors store the
 * producer data source, name, query text, search path, origin and formatter creator in
 * AbstractDataSourceType, and keep the project. createSource then combines these into a
 * DatabaseTableSource.
 */
package com.intellij.database.dbimport;

import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.extractors.DatabaseFormatterCreator;
import com.intellij.database.extractors.FormatterCreator;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.psi.DbTable;
import com.intellij.database.util.SearchPath;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DatabaseSourceType extends AbstractDataSourceType {

  /**
   * Kept only so it can be handed to each DatabaseTableSource.
   */
  private final Project myProject;

  public DatabaseSourceType(@NotNull LocalDataSource producerLocalDataSource,
                            @NotNull DbDataSource producerDataSource,
                            @NotNull DbTable table,
                            @NotNull Project project) {
    // The table name becomes the producer name and the query text is derived from the table. No
    // search path is set, and formatting follows the local data source's DBMS.
    this(producerLocalDataSource, producerDataSource, table.getName(),
         getQueryText(table, producerLocalDataSource), project, null, table,
         new DatabaseFormatterCreator(producerLocalDataSource.getDbms()));
  }

  public DatabaseSourceType(@NotNull LocalDataSource producerLocalDataSource,
                            @NotNull DbDataSource source,
                            @NotNull String producerName,
                            @NotNull String queryText,
                            @NotNull Project project,
                            @Nullable SearchPath path,
                            @Nullable DbTable origin,
                            @NotNull FormatterCreator creator) {
    super(source, producerLocalDataSource, producerName, queryText, origin, path, creator);
    myProject = project;
  }

  @NotNull
  @Override
  public ReaderTask.Source createSource(@NotNull ImportInfo info) {
    // The import info is not used. Search path and query text are read back from the superclass
    // for each new source.
    return new DatabaseTableSource(myProducerSource, myProducerLocalDataSource, getSearchPath(), getQueryText(), myProject);
  }
}
