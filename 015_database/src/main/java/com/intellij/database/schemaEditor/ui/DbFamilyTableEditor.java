/*
 * Shows the collection held in a family model state as a data grid inside a schema editor. The
 * grid is built lazily the first time the component is requested while the editor is registered
 * with its controller. It is torn down again on unregister. resetImpl feeds the state's collection
 * into the data hookup that backs the grid. A nested action lets the user jump from the selected
 * grid rows to editing the matching element in the enclosing structure editor.
 */
package com.intellij.database.schemaEditor.ui;

import com.intellij.database.DatabaseDataKeys;
import com.intellij.database.dataSource.url.FieldSize;
import com.intellij.database.datagrid.CoreGrid;
import com.intellij.database.datagrid.DataGrid;
import com.intellij.database.datagrid.DataGridAppearance;
import com.intellij.database.datagrid.DataGridUtil;
import com.intellij.database.datagrid.GridColumn;
import com.intellij.database.datagrid.GridHelper;
import com.intellij.database.datagrid.GridHelperImpl;
import com.intellij.database.datagrid.GridRow;
import com.intellij.database.datagrid.GridUtil;
import com.intellij.database.datagrid.ModelIndexSet;
import com.intellij.database.extractors.DatabaseObjectFormatterConfig;
import com.intellij.database.extractors.ObjectFormatter;
import com.intellij.database.extractors.ObjectFormatterMode;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.run.ui.DataAccessType;
import com.intellij.database.run.ui.grid.GridRowComparator;
import com.intellij.database.schemaEditor.ElementIdentity;
import com.intellij.database.schemaEditor.MultiElementIdentity;
import com.intellij.database.schemaEditor.model.DbModelRef;
import com.intellij.database.schemaEditor.model.state.DbStructureFamilyModelState;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataSink;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys;
import com.intellij.openapi.actionSystem.UiDataProvider;
import com.intellij.openapi.actionSystem.ex.ActionUtil;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.Disposer;
import com.intellij.util.containers.JBIterable;
import com.intellij.util.ui.JBUI;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

public class DbFamilyTableEditor<E extends BasicElement, C extends BasicElement> extends DbVisualEditorBase<E, DbStructureFamilyModelState<C>> {
  /**
   * Data source for the grid, created once per editor and reused by every grid that initGrid
   * builds, so data pushed by reset stays in place when the grid is re-created.
   */
  private final DbFamilyGridDataHookup<C> myHookup;
  private final JComponent myWrapperPanel;
  private final JComponent myComponent;
  /**
   * Null until initGrid runs and again after disposeGrid; each user of the field checks for null
   * first.
   */
  private DataGrid myGrid;

  protected DbFamilyTableEditor(@NotNull DbEditorController controller, @NotNull DbModelRef<E, DbStructureFamilyModelState<C>> modelRef) {
    super(controller, modelRef);
    myHookup = new DbFamilyGridDataHookup<>(getController());
    myWrapperPanel = new JPanel(new BorderLayout());
    // The lambda reads myGrid on each snapshot, so the exposed data always follows the grid that
    // currently exists.
    myComponent = UiDataProvider.wrapComponent(myWrapperPanel, sink -> uiDataSnapshot(sink));
  }

  private void uiDataSnapshot(@NotNull DataSink sink) {
    // Before the grid exists there is nothing to expose, so the sink is left empty.
    if (myGrid == null) return;
    DataGridUtil.uiDataSnapshot(sink, myGrid);
    // Publishes the grid as a file editor so editor-level actions can work on it, titled by this
    // editor's getTitle.
    sink.set(PlatformCoreDataKeys.FILE_EDITOR, GridUtil.getOrCreateEditorWrapper(
      myGrid, getController().getProject(), this::getTitle));
  }

  @Override
  public boolean isEmpty() {
    return false;
  }

  @Override
  protected void applyImpl() {

  }

  @Override
  protected void resetImpl() {
    // Pushes the state's current collection into the hookup that feeds the grid.
    myHookup.reset(getState().getCollection());
  }

  @Override
  public @NotNull JComponent getComponent() {
    // The grid is built only for an editor its controller has registered; an unregistered editor
    // returns the empty wrapper panel.
    if (myGrid == null && getController().isEditorRegistered(this)) {
      initGrid();
    }
    return myComponent;
  }

  @Override
  public @NotNull FieldSize getFieldSize() {
    return FieldSize.LARGE;
  }

  @Override
  public boolean unregister(boolean keepModel) {
    // The grid is disposed only when the base class accepts the unregister; a false result leaves
    // it untouched.
    if (!super.unregister(keepModel)) return false;
    disposeGrid();
    return true;
  }

  private void initGrid() {
    if (myGrid == null) {
      myGrid = GridUtil.createDataGrid(
        getController().getProject(), myHookup, new DefaultActionGroup(), DbFamilyTableEditor::configureGrid);
      // Ties the grid's lifetime to the controller, so the grid is also disposed with the
      // controller if disposeGrid never runs.
      Disposer.register(getController(), myGrid);
      myWrapperPanel.add(myGrid.getPanel().getComponent());
    }
  }

  private static void configureGrid(@NotNull DataGrid grid, @NotNull DataGridAppearance appearance) {
    DataGridUtil.configure(grid, appearance);
    grid.getPanel().getComponent().setPreferredSize(JBUI.size(100, 100));
    // Every grid uses the hookup's shared formatter, whatever grid is passed in.
    grid.setObjectFormatterProvider(g -> DbFamilyGridDataHookup.FORMATTER);
    // Binds the navigate action's shortcuts to this grid's component only.
    new NavigateAction().registerCustomShortcutSet(grid.getPanel().getComponent(), null);
    // Sorting compares values by their display text rather than their raw objects, so the order
    // matches what the user sees, e.g. cells shown as "b" and "a" sort as "a", "b". The formatter
    // is read once, when the comparator is created.
    GridHelper.set((CoreGrid)grid, new GridHelperImpl() {
      @Override
      public GridRowComparator createComparator(@NotNull GridColumn column) {
        ObjectFormatter formatter = grid.getObjectFormatter();
        return new GridRowComparator(column) {
          @Override
          public int compareObjects(Object v1, Object v2) {
            return Comparing.compare(
              formatter.objectToString(v1, myColumn, DatabaseObjectFormatterConfig.get(ObjectFormatterMode.DISPLAY)),
              formatter.objectToString(v2, myColumn, DatabaseObjectFormatterConfig.get(ObjectFormatterMode.DISPLAY)));
          }
        };
      }
    });
  }

  private static class NavigateAction extends DumbAwareAction {
    private NavigateAction() {
      // Copies presentation and shortcuts from the EditSource action, so the usual jump-to-source
      // shortcut triggers navigation in the grid.
      ActionUtil.copyFrom(this, "EditSource");
    }

    @Override
    public @NotNull ActionUpdateThread getActionUpdateThread() {
      // update only reads values from the data context, so it may run on a background thread.
      return ActionUpdateThread.BGT;
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
      DbStructureEditor<?> structureEditor = e.getData(DbStructureEditor.KEY);
      DataGrid grid = e.getData(DatabaseDataKeys.DATA_GRID_KEY);
      // Shown only inside a structure editor and only when at least one row is selected.
      e.getPresentation().setEnabledAndVisible(structureEditor != null && grid != null && !grid.getSelectionModel().isSelectionEmpty());
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
      DbStructureEditor<?> structureEditor = e.getData(DbStructureEditor.KEY);
      DataGrid grid = e.getData(DatabaseDataKeys.DATA_GRID_KEY);
      // Re-checked because the context may differ from what update saw.
      if (grid == null || structureEditor == null) return;
      ModelIndexSet<GridRow> selectedRows = grid.getSelectionModel().getSelectedRows();
      if (selectedRows.size() == 0) return;
      //noinspection unchecked
      List<GridRow> rows = grid.getDataModel(DataAccessType.DATABASE_DATA).getRows(selectedRows);
      //noinspection unchecked,rawtypes
      ElementIdentity<?> id = MultiElementIdentity.asSingleIdentityFiltered(JBIterable.from(rows)
        .filterMap(row -> row instanceof DbFamilyGridDataHookup.DbFamilyGridRow ? ((DbFamilyGridDataHookup.DbFamilyGridRow<?>)row).getIdentity() : null));
      // Rows that are not family rows are dropped, and the remaining identities are merged into
      // one; a null result means no edit is started.
      if (id == null) return;
      structureEditor.edit(id);
    }
  }

  private void disposeGrid() {
    if (myGrid != null) {
      // The component is removed before disposal so the panel does not keep a disposed grid.
      // Nulling the field lets getComponent build a fresh grid later.
      myWrapperPanel.removeAll();
      Disposer.dispose(myGrid);
      myGrid = null;
    }
  }
}
