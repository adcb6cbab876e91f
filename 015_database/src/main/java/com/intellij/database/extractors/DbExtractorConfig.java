package com.intellij.database.extractors;

import com.intellij.database.Dbms;
import com.intellij.database.model.DasObject;
import com.intellij.database.util.Version;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** What an extractor of a database's rows is made for: the database system and its version, the table the rows are of (if any). */
public class DbExtractorConfig implements ExtractorConfig {
  private final Project myProject;
  private final Dbms myDbms;
  private final ObjectFormatter myFormatter;
  private final DasObject myTable;
  private final Version myVersion;

  public DbExtractorConfig(@Nullable Project project, @NotNull Dbms dbms, @NotNull ObjectFormatter formatter, @Nullable DasObject table,
                           @Nullable Version version) {
    myProject = project;
    myDbms = dbms;
    myFormatter = formatter;
    myTable = table;
    myVersion = version;
  }

  @Override
  public @Nullable Project getProject() {
    return myProject;
  }

  @Override
  public @NotNull ObjectFormatter getObjectFormatter() {
    return myFormatter;
  }

  public @NotNull Dbms getDbms() {
    return myDbms;
  }

  public @Nullable DasObject getTable() {
    return myTable;
  }

  public @Nullable Version getVersion() {
    return myVersion;
  }
}
