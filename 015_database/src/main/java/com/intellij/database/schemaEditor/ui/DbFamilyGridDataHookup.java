package com.intellij.database.schemaEditor.ui;

import com.intellij.database.datagrid.DataConsumer;
import com.intellij.database.datagrid.DataGridListModel;
import com.intellij.database.datagrid.GridColumn;
import com.intellij.database.datagrid.GridDataHookUpBase;
import com.intellij.database.datagrid.GridLoader;
import com.intellij.database.extractors.BaseObjectFormatter;
import com.intellij.database.extractors.ObjectFormatter;
import com.intellij.database.extractors.ObjectFormatterConfig;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.meta.BasicMetaId;
import com.intellij.database.schemaEditor.ElementIdentity;
import com.intellij.database.schemaEditor.model.DbModelRef;
import com.intellij.database.schemaEditor.model.state.DbSingleValueModelState;
import com.intellij.database.schemaEditor.model.state.DbStructureObjectModelState;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.sql.Types;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The rows of a family editor's grid: one a child of the family, one column a property its object state holds. */
public class DbFamilyGridDataHookup<C extends BasicElement> extends GridDataHookUpBase {
  /** Elements by name, other values as the grid shows them. */
  public static final ObjectFormatter FORMATTER = new BaseObjectFormatter() {
    @Override
    public @Nullable String objectToString(@Nullable Object o, @NotNull GridColumn column, @NotNull ObjectFormatterConfig config) {
      return o instanceof BasicElement e ? e.getName() : super.objectToString(o, column, config);
    }
  };

  private final GridLoader myLoader;
  private List<DbModelRef<C, DbStructureObjectModelState<C>>> myChildren = List.of();

  public DbFamilyGridDataHookup(@NotNull DbEditorController controller) {
    super(controller.getProject(), new DataGridListModel());
    myLoader = loadingAll(this::load);
  }

  /** Shows these children, from their object states. */
  public void reset(@NotNull List<DbModelRef<C, DbStructureObjectModelState<C>>> children) {
    myChildren = List.copyOf(children);
    load();
  }

  private void load() {
    Map<BasicMetaId, Integer> columns = new LinkedHashMap<>();
    List<Map<BasicMetaId, Object>> values = new ArrayList<>();
    for (DbModelRef<C, DbStructureObjectModelState<C>> child : myChildren) {
      Map<BasicMetaId, Object> row = new LinkedHashMap<>();
      for (DbModelRef<?, ?> sub : child.getState().getObjectRef().getState().getSubStates()) {
        if (!(sub.getState() instanceof DbSingleValueModelState<?> value)) continue;
        columns.putIfAbsent(sub.getModelInternalKey(), columns.size());
        row.put(sub.getModelInternalKey(), value.getValue());
      }
      values.add(row);
    }
    List<GridColumn> gridColumns = new ArrayList<>();
    columns.forEach((id, i) -> gridColumns.add(new DataConsumer.Column(i, id.getName(), Types.OTHER, null, Object.class.getName())));
    List<DbFamilyGridRow<C>> rows = new ArrayList<>();
    for (int r = 0; r < myChildren.size(); r++) {
      Object[] cells = new Object[columns.size()];
      values.get(r).forEach((id, v) -> cells[columns.get(id)] = v);
      rows.add(new DbFamilyGridRow<>(r + 1, cells, myChildren.get(r).getIdentity()));
    }
    myModel.setColumns(gridColumns);
    myModel.addRows(rows);
    myPageModel.update(1, rows.size(), rows.size(), true);
  }

  @Override
  public @NotNull GridLoader getLoader() {
    return myLoader;
  }

  /** A child's row, which knows the child it shows. */
  public static final class DbFamilyGridRow<C extends BasicElement> extends DataConsumer.Row {
    private final ElementIdentity<C> myIdentity;

    DbFamilyGridRow(int rowNum, Object @NotNull [] values, @NotNull ElementIdentity<C> identity) {
      super(rowNum, values);
      myIdentity = identity;
    }

    public @NotNull ElementIdentity<C> getIdentity() {
      return myIdentity;
    }
  }
}
