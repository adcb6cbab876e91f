package com.intellij.database.view;

import com.intellij.database.DbModelRegistry;
import com.intellij.database.Dbms;
import com.intellij.database.dataSource.AbstractDataSource;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.model.RawDataSource;
import com.intellij.database.model.basic.BasicModel;
import com.intellij.database.model.basic.BasicNode;
import com.intellij.database.model.basic.BasicRoot;
import com.intellij.database.psi.DbElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The node of a data source in the explorer: its children are the namespaces of the data source's model. */
public final class DataSourceNode implements com.intellij.database.model.basic.BasicUniqueBush {
  public final @NotNull RawDataSource dataSource;

  public DataSourceNode(@NotNull AbstractDataSource dataSource) {
    this.dataSource = (RawDataSource)dataSource;
  }

  public @NotNull String getUniqueId() {
    return dataSource.getUniqueId();
  }

  public @NotNull String getName() {
    return dataSource.getName();
  }

  public @Nullable String getGroupName() {
    return ((AbstractDataSource)dataSource).getGroupName();
  }

  public @NotNull Dbms getDbms() {
    return dataSource.getDbms();
  }

  public @Nullable LocalDataSource getLocalDataSource() {
    return dataSource instanceof LocalDataSource lds ? lds : null;
  }

  /**
   * Whether its model can be read again, so that it can be refreshed: from the database's metadata (a local data source) or from the
   * files of a DDL data source (the refresh's callers handle both).
   */
  public boolean isIntrospectable() {
    return dataSource instanceof LocalDataSource || dataSource instanceof com.intellij.sql.database.SqlDataSource;
  }

  /** The model of the data source, or null while it has none. */
  @Override
  public @Nullable BasicModel getModel() {
    return dataSource.isModelLoaded() && dataSource.getModel() instanceof BasicModel m ? m : null;
  }

  public @Nullable BasicRoot getModelRoot() {
    BasicModel model = getModel();
    return model == null ? null : model.getRoot();
  }

  @Override
  public @NotNull String getDisplayName() {
    return getName();
  }

  @Override
  public @Nullable DbElement getDbWrapperFor(@NotNull DbModelRegistry registry) {
    return registry.findDbDataSource(this);
  }

  @Override
  public String toString() {
    return getName();
  }
}
