package com.intellij.database.psi;

import com.intellij.database.model.DasDataSource;
import com.intellij.database.model.DasModel;
import com.intellij.database.model.DasObject;
import com.intellij.database.connectivity.dataSource.BasicDataSourceManager;
import com.intellij.database.model.RawDataSource;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.concurrency.Promise;
import org.jetbrains.concurrency.Promises;

/** A data source as an element: the root of its model's elements. */
public interface DbDataSource extends DbElement, DasDataSource {
  @Override
  @NotNull RawDataSource getDelegate();

  /** The data source the settings are in (see {@link RawDataSource#getDelegate()}). */
  default @NotNull RawDataSource getDelegateDataSource() {
    return getDelegate().getDelegate();
  }

  @Override
  @NotNull String getName();

  /** Renames the data source and saves it. */
  void setName(@NotNull String name);

  @Override
  @NotNull com.intellij.database.Dbms getDbms();

  /** Its model's objects by name, as the model is now. */
  default @NotNull DbNameIndex getNameIndex() {
    return new DbNameIndex(getModel());
  }

  /** The icon of its database system. */
  default @NotNull javax.swing.Icon getIcon() {
    return getDbms().getIcon();
  }

  /** The icon, open or closed in a tree (one icon for both). */
  @Override
  default @NotNull javax.swing.Icon getIcon(int flags) {
    return getIcon();
  }

  default @NotNull javax.swing.Icon getIcon(boolean open) {
    return getIcon();
  }

  /** The language its queries are written in: the SQL dialect of its database system. */
  default @NotNull com.intellij.lang.Language getQueryLanguage() {
    return com.intellij.database.util.DbSqlUtilCore.getSqlDialect(getDbms());
  }

  /** The element of a model object of this data source, or null when the object isn't in its model. */
  @Nullable DbElement findElement(@Nullable DasObject object);

  /** The element of the object the path names (the data source itself for the root), or null. */
  default @Nullable DbElement findElement(@Nullable com.intellij.database.util.ObjectPath path) {
    return com.intellij.database.util.DbSqlUtilCore.findElement(this, path);
  }

  /** The end of the reading of this data source's model that runs now; a done promise when none runs. */
  @SuppressWarnings("unchecked")
  default @NotNull Promise<?> getLoadingPromise() {
    RawDataSource delegate = getDelegate();
    DataSourceManager<RawDataSource> manager = DataSourceManager.byDataSource(getProject(), delegate);
    Promise<?> promise = manager instanceof BasicDataSourceManager<?> basic ? ((BasicDataSourceManager<RawDataSource>)basic).getLoadingPromise(delegate) : null;
    return promise != null ? promise : Promises.resolvedPromise();
  }
}
