package com.intellij.database;

import com.intellij.database.model.DasObject;
import com.intellij.database.model.RawDataSource;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.psi.DbElement;
import com.intellij.database.psi.DbPsiFacade;
import com.intellij.database.view.DataSourceNode;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The PSI elements of a project's data sources and of the elements of their models. */
@Service(Service.Level.PROJECT)
public final class DbModelRegistry {
  public final @NotNull Project project;

  public DbModelRegistry(@NotNull Project project) {
    this.project = project;
  }

  public @NotNull Project getProject() {
    return project;
  }

  public @Nullable DbDataSource findDbDataSource(@Nullable DataSourceNode node) {
    return node == null ? null : DbPsiFacade.getInstance(project).findDataSource(node.getUniqueId());
  }

  /** The PSI data source of the object's model (or of the data source the object is). */
  public @Nullable DbDataSource findDbDataSource(@Nullable DasObject object) {
    if (object instanceof BasicElement e) {
      RawDataSource ds = BasicModelRegistry.instance().getDataSource(e);
      return ds == null ? null : DbPsiFacade.getInstance(project).findDataSource(ds.getUniqueId());
    }
    return null;
  }

  /** The data source whose model it is, or null. */
  public @Nullable RawDataSource findDataSource(@Nullable com.intellij.database.model.DasModel model) {
    return BasicModelRegistry.instance().getDataSource(model);
  }

  /** The data source whose model holds the element (the root of its model, say), or null. */
  public @Nullable RawDataSource findDataSource(@Nullable BasicElement element) {
    return element == null ? null : BasicModelRegistry.instance().getDataSource(element);
  }

  public @Nullable DbElement findDbElement(@Nullable DasObject element) {
    DbDataSource ds = findDbDataSource(element);
    return ds == null ? null : ds.findElement(element);
  }
}
