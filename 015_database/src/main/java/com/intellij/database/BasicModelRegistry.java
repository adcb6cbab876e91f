package com.intellij.database;

import com.intellij.database.dataSource.AbstractDataSource;
import com.intellij.database.model.DasModel;
import com.intellij.database.model.RawDataSource;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.view.DataSourceNode;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/** The data sources that exist, their explorer nodes and the models they hold. */
public final class BasicModelRegistry {
  private static final BasicModelRegistry INSTANCE = new BasicModelRegistry();

  private final Set<AbstractDataSource> myDataSources = java.util.Collections.newSetFromMap(new java.util.WeakHashMap<>());

  public static @NotNull BasicModelRegistry instance() {
    return INSTANCE;
  }

  /** Called by each data source when it is made. */
  public void register(@NotNull AbstractDataSource dataSource) {
    synchronized (myDataSources) {
      myDataSources.add(dataSource);
    }
  }

  public @NotNull List<AbstractDataSource> getDataSources() {
    synchronized (myDataSources) {
      return new ArrayList<>(myDataSources);
    }
  }

  /** The data source whose model is the model, or null. */
  public @Nullable RawDataSource getDataSource(@Nullable DasModel model) {
    if (model == null) return null;
    for (AbstractDataSource ds : getDataSources()) {
      if (ds.isModelLoaded() && ds.getModel() == model) return ds;
    }
    return null;
  }

  /** The local data source whose model this is, or null. */
  public @Nullable com.intellij.database.dataSource.LocalDataSource getLocalDataSource(@Nullable DasModel model) {
    return getDataSource(model) instanceof com.intellij.database.dataSource.LocalDataSource lds ? lds : null;
  }

  public @Nullable RawDataSource getDataSource(@Nullable BasicElement element) {
    return element == null ? null : getDataSource(element.getModel());
  }

  /** The nodes of the project's data sources. */
  public @NotNull List<DataSourceNode> listDataSourceNodesForProject(@NotNull com.intellij.openapi.project.Project project) {
    List<DataSourceNode> result = new ArrayList<>();
    for (com.intellij.database.psi.DbDataSource dataSource : com.intellij.database.psi.DbPsiFacade.getInstance(project).getDataSources()) {
      if (dataSource.getDelegate() instanceof AbstractDataSource delegate) result.add(delegate.node);
    }
    return result;
  }

  public @NotNull DataSourceNode getDataSourceNode(@NotNull RawDataSource dataSource) {
    return ((AbstractDataSource)dataSource).node;
  }

  public @Nullable DataSourceNode getDataSourceNode(@Nullable DasModel model) {
    RawDataSource ds = getDataSource(model);
    return ds == null ? null : getDataSourceNode(ds);
  }

  public @Nullable DataSourceNode getDataSourceNodeIfExists(@Nullable Object dataSource) {
    return dataSource instanceof AbstractDataSource ds ? ds.node : null;
  }
}
