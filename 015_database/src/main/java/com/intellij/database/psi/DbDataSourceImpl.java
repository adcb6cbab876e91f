package com.intellij.database.psi;

import com.intellij.database.Dbms;
import com.intellij.database.model.DasModel;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.RawDataSource;
import com.intellij.database.util.Version;
import com.intellij.openapi.project.Project;
import com.intellij.util.containers.JBIterable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The element of a data source. The elements of its model's objects are made once each and kept while the model is. */
public final class DbDataSourceImpl extends DbElementImpl implements DbDataSource {
  private final Project myProject;
  private final RawDataSource myDataSource;
  private final DataSourceManager<?> myManager;
  private final Map<DasObject, DbElement> myElements = new ConcurrentHashMap<>();
  private DasModel myModel;

  DbDataSourceImpl(@NotNull Project project, @NotNull RawDataSource dataSource, @NotNull DataSourceManager<?> manager) {
    super(null, null, ROOT);
    myProject = project;
    myDataSource = dataSource;
    myManager = manager;
  }

  /** The manager that keeps the data source. */
  @SuppressWarnings("unchecked")
  public @NotNull DataSourceManager<RawDataSource> getDbManager() {
    return (DataSourceManager<RawDataSource>)myManager;
  }

  /** Valid while its manager keeps its data source: a new one, not added yet, is not. */
  @Override
  public boolean isValid() {
    return super.isValid() && myManager.getDataSources().contains(myDataSource);
  }

  /** Stands for the data source where the base class wants a model object. */
  private static final DasObject ROOT = new DasObject() {
    @Override
    public @NotNull String getName() {
      return "";
    }

    @Override
    public @NotNull ObjectKind getKind() {
      return ObjectKind.ROOT;
    }

    @Override
    public @Nullable String getComment() {
      return null;
    }

    @Override
    public @Nullable DasObject getDasParent() {
      return null;
    }

    @Override
    public @NotNull JBIterable<? extends DasObject> getDasChildren(@Nullable ObjectKind kind) {
      return JBIterable.empty();
    }
  };

  @NotNull DbElement element(@NotNull DbElement parent, @NotNull DasObject object) {
    syncModel();
    return myElements.computeIfAbsent(object, o -> DbObjectImpl.create(this, parent, o));
  }

  /** Forgets the elements made so far; they are made anew when asked (after the data source's settings are applied). */
  public void clearCaches() {
    myElements.clear();
  }

  private void syncModel() {
    DasModel model = myDataSource.getModel();
    if (model != myModel) {
      myElements.clear();
      myModel = model;
    }
  }

  @Override
  public @NotNull DbDataSource getDataSource() {
    return this;
  }

  @Override
  public @NotNull RawDataSource getDelegate() {
    return myDataSource;
  }

  @Override
  public @NotNull Project getProject() {
    return myProject;
  }

  @Override
  public @NotNull String getName() {
    return myDataSource.getName();
  }

  @Override
  public void setName(@NotNull String name) {
    if (myDataSource instanceof com.intellij.database.dataSource.LocalDataSource local) {
      local.setName(name);
      com.intellij.database.dataSource.LocalDataSourceManager.getInstance(myProject).fireDataSourceUpdated(local);
    }
  }

  @Override
  public @Nullable String getComment() {
    return myDataSource.getComment();
  }

  @Override
  public @NotNull String getUniqueId() {
    return myDataSource.getUniqueId();
  }

  @Override
  public @NotNull Dbms getDbms() {
    return myDataSource.getDbms();
  }

  @Override
  public @NotNull Version getVersion() {
    return myDataSource.getVersion();
  }

  @Override
  public @NotNull DasModel getModel() {
    return myDataSource.getModel();
  }

  @Override
  public @NotNull JBIterable<? extends DbElement> getDasChildren(@Nullable ObjectKind kind) {
    JBIterable<? extends DasObject> roots = getModel().getModelRoots();
    // The model's root stands for the server: its children are the data source's children.
    JBIterable<? extends DasObject> top = roots.flatMap(r -> r.getKind() == ObjectKind.ROOT ? r.getDasChildren(null) : JBIterable.of(r));
    return top.filter(o -> kind == null || o.getKind() == kind).map(o -> element(this, o));
  }

  @Override
  public @Nullable DbElement findElement(@Nullable DasObject object) {
    if (object == null) return null;
    if (object.getKind() == ObjectKind.ROOT) return this;
    List<DasObject> path = new ArrayList<>();
    for (DasObject o = object; o != null && o.getKind() != ObjectKind.ROOT; o = o.getDasParent()) path.add(0, o);
    DbElement current = this;
    for (DasObject o : path) {
      current = current.getDasChildren(o.getKind()).find(e -> e.getDelegate() == o);
      if (current == null) return null;
    }
    return current;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof DbDataSourceImpl d && d.myDataSource == myDataSource;
  }

  @Override
  public int hashCode() {
    return myDataSource.hashCode();
  }

  @Override
  public String toString() {
    return "data source " + getName();
  }
}
