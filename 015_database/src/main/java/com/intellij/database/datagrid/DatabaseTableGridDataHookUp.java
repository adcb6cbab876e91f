// Stand-in for the data grid platform: the hook-up of a table's data editor (the table of a database file).
package com.intellij.database.datagrid;

import com.intellij.database.console.session.DatabaseSession;
import com.intellij.database.dataSource.connection.DatabaseDepartment;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.DasTable;
import com.intellij.database.run.ui.grid.editors.DbGridCellEditorHelper;
import com.intellij.database.vfs.DatabaseElementVirtualFileImpl;
import com.intellij.database.util.GridTablesModel;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DatabaseTableGridDataHookUp extends DatabaseGridDataHookUp {
  protected final VirtualFile myFile;
  private final GridFilteringModel myFilteringModel = new FilteringModel();
  private DatabaseSortingModel mySortingModel;

  public DatabaseTableGridDataHookUp(@NotNull Project project, @NotNull DatabaseSession session, @NotNull VirtualFile file,
                                     @NotNull DatabaseDepartment department) {
    super(project, session, department, (o1, o2, col) -> DbGridCellEditorHelper.areValuesEqual(o1, o2, col),
          DatabaseTableGridDataHookUp::createDatabaseMutationsStorage);
    myFile = file;
    myMutator = new DatabaseMutator(this);
  }

  public static @NotNull MutationsStorage createDatabaseMutationsStorage(@NotNull DataGridListModel model) {
    return new MutationsStorage(model);
  }

  @Override
  public @NotNull GridFilteringModel getFilteringModel() {
    return myFilteringModel;
  }

  /** The ORDER BY of the table's rows (made on first use). */
  @Override
  public synchronized @NotNull DatabaseSortingModel getSortingModel() {
    if (mySortingModel == null) mySortingModel = new DatabaseSortingModel(this);
    return mySortingModel;
  }

  public @NotNull VirtualFile getVirtualFile() {
    return myFile;
  }

  public @NotNull String getDisplayName() {
    return myFile.getName();
  }

  @Override
  public @Nullable DasObject getDatabaseTable() {
    DasObject table = super.getDatabaseTable();
    if (table != null) return table;
    if (myFile instanceof DatabaseElementVirtualFileImpl f) {
      Object element = f.findElement(getProject());
      if (element instanceof DasTable t) {
        setGridTablesModel(new GridTablesModelBuilder().buildForSingleTable(t));
        return t;
      }
    }
    return null;
  }
}
