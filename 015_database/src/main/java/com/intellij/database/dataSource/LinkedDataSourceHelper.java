package com.intellij.database.dataSource;

import com.intellij.database.Dbms;
import com.intellij.database.DbmsExtension;
import com.intellij.database.model.ObjectKind;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * How a database system links data sources: the kind of object of its model that stands for another data source (a linked
 * server, a foreign data wrapper's server...). Database systems contribute one through the extension point.
 */
public abstract class LinkedDataSourceHelper {
  public static final DbmsExtension<LinkedDataSourceHelper> EP = new DbmsExtension<>("com.intellij.database.linkedDataSourceHelper");

  /** The kind of the objects that link another data source. */
  public abstract @NotNull ObjectKind getLinkedDataSourceKind();

  /** A new data source (not added yet) to the server that the object of the data source links. */
  public abstract @NotNull LocalDataSource createLinkedDataSource(@NotNull com.intellij.database.model.DasObject link,
                                                                  @NotNull LocalDataSource dataSource,
                                                                  @NotNull com.intellij.openapi.project.Project project);

  /** The helper of the database system, or null when it links no data sources. */
  public static @Nullable LinkedDataSourceHelper of(@NotNull Dbms dbms) {
    return EP.forDbms(dbms);
  }
}
