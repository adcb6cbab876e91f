// Stand-in for the data grid platform: PSI elements standing for a grid, its cells and its columns (for navigation and documentation).
package com.intellij.database.datagrid;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.FakePsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DataGridPomTarget {
  private DataGridPomTarget() {
  }

  /** A PSI element wrapping something of a grid. */
  public static class Wrapper extends FakePsiElement {
    private final Project myProject;
    public final Object target;

    Wrapper(@NotNull Project project, @NotNull Object target) {
      myProject = project;
      this.target = target;
    }

    @Override
    public Project getProject() {
      return myProject;
    }

    @Override
    public PsiElement getParent() {
      return null;
    }

    @Override
    public com.intellij.lang.Language getLanguage() {
      return com.intellij.lang.Language.ANY;
    }

    @Override
    public boolean isValid() {
      return true;
    }

    @Override
    public String getPresentableText() {
      return target.toString();
    }
  }

  public static final class Cell {
    public final DataGrid dataGrid;
    public final ModelIndexSet<GridRow> rows;
    public final ModelIndexSet<GridColumn> columns;

    public Cell(@NotNull DataGrid dataGrid, @NotNull ModelIndexSet<GridRow> rows, @NotNull ModelIndexSet<GridColumn> columns) {
      this.dataGrid = dataGrid;
      this.rows = rows;
      this.columns = columns;
    }
  }

  public static final class Column {
    public final DataGrid dataGrid;
    public final ModelIndex<GridColumn> column;

    public Column(@NotNull DataGrid dataGrid, @NotNull ModelIndex<GridColumn> column) {
      this.dataGrid = dataGrid;
      this.column = column;
    }
  }

  public static @NotNull PsiElement wrapDataGrid(@NotNull Project project, @NotNull DataGrid grid) {
    return new Wrapper(project, grid);
  }

  public static @NotNull PsiElement wrapCell(@NotNull Project project, @NotNull DataGrid grid, @NotNull ModelIndexSet<GridRow> rows,
                                             @NotNull ModelIndexSet<GridColumn> columns) {
    return new Wrapper(project, new Cell(grid, rows, columns));
  }

  public static @NotNull PsiElement wrapColumn(@NotNull Project project, @NotNull DataGrid grid, @NotNull ModelIndex<GridColumn> column) {
    return new Wrapper(project, new Column(grid, column));
  }

  public static @Nullable DataGrid unwrapDataGrid(@Nullable PsiElement element) {
    return element instanceof Wrapper w && w.target instanceof DataGrid g ? g : null;
  }

  public static @Nullable Cell unwrapCell(@Nullable PsiElement element) {
    return element instanceof Wrapper w && w.target instanceof Cell c ? c : null;
  }

  public static @Nullable Column unwrapColumn(@Nullable PsiElement element) {
    return element instanceof Wrapper w && w.target instanceof Column c ? c : null;
  }
}
