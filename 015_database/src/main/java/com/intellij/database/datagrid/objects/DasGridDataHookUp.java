// Stand-in for the data grid platform: a hook-up whose rows are objects of a database model (the tables of a schema, say):
// one row per object, its name, kind and comment.
package com.intellij.database.datagrid.objects;

import com.intellij.database.datagrid.DataBusGridDataHookUp;
import com.intellij.database.datagrid.DataConsumer;
import com.intellij.database.datagrid.DataGridListModel;
import com.intellij.database.datagrid.GridColumn;
import com.intellij.database.datagrid.GridDataHookUpBase;
import com.intellij.database.datagrid.GridLoader;
import com.intellij.database.datagrid.GridRequestSource;
import com.intellij.database.datagrid.GridRow;
import com.intellij.database.model.DasModel;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.util.DbImplUtilCore;
import com.intellij.database.util.ObjectPath;
import com.intellij.openapi.project.Project;
import com.intellij.util.containers.JBIterable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

public class DasGridDataHookUp extends GridDataHookUpBase {
  private final String myDataSourceId;
  private final Supplier<Iterable<BasicElement>> myProvider;
  private final List<DasObject> myObjects = new ArrayList<>();
  private final GridLoader myLoader;

  public DasGridDataHookUp(@NotNull Project project, @NotNull String dataSourceId, @NotNull Supplier<Iterable<BasicElement>> provider,
                           @NotNull DataBusGridDataHookUp.ValuesEquality equality) {
    super(project, new DataGridListModel((o1, o2) -> equality.areEqual(o1, o2, null)));
    myDataSourceId = dataSourceId;
    myProvider = provider;
    myLoader = loadingAll(this::reload);
  }

  /** The objects of the family under the path in the data source's model. */
  public static @NotNull Supplier<Iterable<BasicElement>> createProvider(@NotNull Project project, @NotNull String dataSourceId,
                                                                       @Nullable ObjectPath path, @Nullable ObjectKind family) {
    return () -> {
      DbDataSource ds = DbImplUtilCore.findDataSource(project, dataSourceId);
      if (ds == null) return List.of();
      DasModel model = ds.getModel();
      JBIterable<? extends DasObject> parents = model.getModelRoots();
      List<ObjectPath> chain = new ArrayList<>();
      for (ObjectPath p = path; p != null && p.getKind() != ObjectKind.ROOT; p = p.getParent()) chain.add(0, p);
      for (ObjectPath p : chain) {
        String name = p.getName();
        parents = parents.flatten(o -> o.getDasChildren(null)).filter(o -> name.equals(o.getName()));
      }
      return parents.flatten(o -> o.getDasChildren(family)).filter(BasicElement.class).toList();
    };
  }

  public @NotNull String getDataSourceId() {
    return myDataSourceId;
  }

  private void reload() {
    myObjects.clear();
    List<GridRow> rows = new ArrayList<>();
    for (BasicElement e : myProvider.get()) {
      DasObject o = e;
      myObjects.add(o);
      rows.add(DataConsumer.Row.create(rows.size() + 1, new Object[]{o.getName(), o.getKind().toString(), o.getComment()}));
    }
    List<GridColumn> columns = List.of(new DataConsumer.Column(0, "name", Types.VARCHAR, "TEXT", String.class.getName()),
                                       new DataConsumer.Column(1, "kind", Types.VARCHAR, "TEXT", String.class.getName()),
                                       new DataConsumer.Column(2, "comment", Types.VARCHAR, "TEXT", String.class.getName()));
    myModel.setColumns(columns);
    myModel.addRows(rows);
    myPageModel.update(1, rows.size(), rows.size(), true);
  }

  @Override
  public @NotNull GridLoader getLoader() {
    return myLoader;
  }

  public @Nullable DasObject getDatabaseObject(@Nullable GridRow row) {
    if (row == null) return null;
    int i = row.getRowNum() - 1;
    return i >= 0 && i < myObjects.size() ? myObjects.get(i) : null;
  }
}
